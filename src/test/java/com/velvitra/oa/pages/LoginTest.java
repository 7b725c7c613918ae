package com.velvitra.oa.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.net.UserHelper;
import com.velvitra.oa.R;
import com.velvitra.oa.tencent.bean.UserInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** Login by password and by SMS code, forgot password, and the agreement pages, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSession() {
        UserHelper.clear();
    }

    private static LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginChecksEachInputThenOpensHome() {
        LoginActivity login = openLogin();
        // The screen opens in code mode; this toggle switches the second field to password entry,
        // as its changed hint shows.
        App.click(login, R.id.tvChangeLoginType);
        EditText field = login.findViewById(R.id.evLoginCodeOrPwd);
        assertEquals(login.getString(R.string.login_password_hint), field.getHint().toString());
        // Inputs are checked in a fixed order, phone, then password, then the agreement box; each
        // step fills one more input and expects the next message as a toast.
        App.click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_user_hint), App.toast());
        App.type(login, R.id.evLoginPhone, "13800000001");
        App.click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_password_hint), App.toast());
        App.type(login, R.id.evLoginCodeOrPwd, "wrong");
        App.click(login, R.id.btnLogin);
        assertEquals("请勾选同意后再进行登录", App.toast());
        // Only with the box ticked does the request reach the server, whose wrong-password answer
        // comes back asynchronously.
        App.click(login, R.id.lvProtocolGroup);
        App.click(login, R.id.btnLogin);
        Wait.until(() -> "密码错误".equals(App.toast()));

        // Typing replaces the wrong password with the right one for this phone, which belongs to
        // user 10001.
        App.type(login, R.id.evLoginCodeOrPwd, "123456");
        App.click(login, R.id.btnLogin);
        App.next(HomePageActivity.class);
        assertEquals("10001", UserHelper.getUserInfo().getId());
        assertTrue(UserInfo.getInstance().isAutoLogin());
    }

    @Test
    public void smsCodeLoginWithTheCodeFromTheServerAlsoAfterAWrongOne() {
        LoginActivity login = openLogin();
        assertEquals(login.getString(R.string.login_code_hint), ((EditText) login.findViewById(R.id.evLoginCodeOrPwd)).getHint().toString());
        App.type(login, R.id.evLoginPhone, "13800000002");
        App.click(login, R.id.tvQueryCode);
        // The code is sent asynchronously; waiting for the server's record makes sure a code
        // exists before it is read.
        Wait.until(() -> server.store.smsCodes.containsKey("13800000002"));
        App.click(login, R.id.lvProtocolGroup);
        // The box is ticked but the code field is still empty, so the code hint comes back as a
        // toast.
        App.click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_code_hint), App.toast());
        String code = server.store.smsCodes.get("13800000002");
        // Picks a code that cannot equal the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        App.type(login, R.id.evLoginCodeOrPwd, code.equals("000000") ? "111111" : "000000");
        App.click(login, R.id.btnLogin);
        Wait.until(() -> "验证码错误".equals(App.toast()));
        App.type(login, R.id.evLoginCodeOrPwd, code);
        App.click(login, R.id.btnLogin);
        App.next(HomePageActivity.class);
        assertEquals("10002", UserHelper.getUserInfo().getId());
    }

    @Test
    public void forgotPasswordSendsAndChecksTheCodeThenOpensThePasswordScreen() {
        LoginActivity login = openLogin();
        App.click(login, R.id.tvChangeLoginType);
        App.type(login, R.id.evLoginPhone, "13800000003");
        App.click(login, R.id.tvForgetPassword);
        VerifyMobileActivity verify = App.next(VerifyMobileActivity.class);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tvQueryCode).getVisibility());
        App.click(verify, R.id.tvQueryCode);
        Wait.until(() -> server.store.smsCodes.containsKey("13800000003"));
        String code = server.store.smsCodes.get("13800000003");
        String wrong = code.equals("000000") ? "111111" : "000000";
        App.type(verify, R.id.inputCodeView, wrong);
        // A wrong code empties the input; waiting for the empty field means the server's answer
        // has been handled before the toast is read.
        Wait.until(() -> ((EditText) verify.findViewById(R.id.inputCodeView)).getText().length() == 0);
        assertEquals("验证码错误", App.toast());
        App.type(verify, R.id.inputCodeView, code);
        // A complete right code moves on without any button press, and the verify screen finishes
        // itself.
        SettingPasswordActivity password = App.next(SettingPasswordActivity.class);
        assertTrue(verify.isFinishing());

        EditText field = password.findViewById(R.id.evPassword);
        App.type(password, R.id.evPassword, "abc123");
        assertEquals(View.VISIBLE, password.findViewById(R.id.tvInputClear).getVisibility());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Switches the field between hidden and plain text; the clear button, shown once text is
        // typed, then empties it.
        App.click(password, R.id.tvInputLook);
        assertTrue(!(field.getTransformationMethod() instanceof PasswordTransformationMethod));
        App.click(password, R.id.tvInputClear);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void agreementPagesLoadTheirAddresses() {
        LoginActivity login = openLogin();
        App.click(login, R.id.tvServeProtocol);
        WebActivity serve = App.next(WebActivity.class);
        // Each agreement link opens WebActivity with its own address and toolbar title; the
        // WebView shadow records the last address loaded.
        assertEquals("https://api.example/agreement.html", shadowOf((WebView) serve.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("用户服务协议", ((TextView) serve.findViewById(R.id.tv_toolbar_title)).getText().toString());
        App.click(login, R.id.tvpPrivacyProtocol);
        WebActivity privacy = App.next(WebActivity.class);
        assertNotNull(shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://api.example/privac.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
