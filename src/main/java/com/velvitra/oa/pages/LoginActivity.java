/*
 * Runs the login screen, where a user signs in with a mobile number and either an SMS code or a
 * password, then signs in to Tencent IM and opens the home page. onCreate binds the views and
 * sends every click to onClick. Which mode is active is never stored in a field: it is read back
 * from the text of tvChangeLoginType, and the agreement checkbox state is read from the icon text
 * of tvSelectState. A login goes through loginMaiYa, which calls the business server's login API,
 * then loginTencentIM with the returned user, and only then saves the session.
 */
package com.velvitra.oa.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.velvitra.oa.tencent.bean.UserInfo;
import com.velvitra.oa.tencent.utils.TUIUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import okhttp3.RequestBody;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatEditText evLoginPhone, evLoginCodeOrPwd;
    private AppCompatTextView tvQueryCode, tvChangeLoginType, tvForgetPassword;
    private FontIconTextView tvInputLook, tvSelectState;
    private AppCompatButton btnLogin;
    /**
     * Created on the first successful SMS request and reused for later ones; cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Adds top margin to the ivThumb view so it sits below the status bar, and uses dark
        // status bar icons.
        ImmersionBar.with(this).titleBarMarginTop(findViewById(R.id.ivThumb)).statusBarDarkFont(true).init();
        evLoginPhone = findViewById(R.id.evLoginPhone);
        evLoginCodeOrPwd = findViewById(R.id.evLoginCodeOrPwd);
        tvQueryCode = findViewById(R.id.tvQueryCode);
        tvChangeLoginType = findViewById(R.id.tvChangeLoginType);
        btnLogin = findViewById(R.id.btnLogin);
        tvInputLook = findViewById(R.id.tvInputLook);
        tvForgetPassword = findViewById(R.id.tvForgetPassword);
        tvSelectState = findViewById(R.id.tvSelectState);
        tvChangeLoginType.setOnClickListener(this);
        tvQueryCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvInputLook.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        // The whole protocol row toggles the agreement checkbox, while the two protocol links
        // inside it open their own pages.
        findViewById(R.id.lvProtocolGroup).setOnClickListener(this);
        findViewById(R.id.tvServeProtocol).setOnClickListener(this);
        findViewById(R.id.tvpPrivacyProtocol).setOnClickListener(this);
    }

    /**
     * 开始时间的倒计时器
     */
    private void startCountDownTime() {
        // Built lazily and then restarted with start(), so repeated SMS requests share one
        // 60-second timer.
        if (this.countDownTimer == null) {
            this.countDownTimer = new CountDownTimer(60000L, 1000L) {
                public void onTick(long msUntilFinished) {
                    // Shows whole seconds left by integer division, so 59,400 ms left reads as 59.
                    tvQueryCode.setText((msUntilFinished / 1000L) + "S后重新获取");
                }

                public void onFinish() {
                    // The button is disabled in sendSms; on success it is enabled again only here,
                    // once the 60 seconds are over.
                    tvQueryCode.setEnabled(true);
                    tvQueryCode.setText(getString(R.string.login_query_code));
                }
            };
        }
        this.countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvProtocolGroup:
                // The checkbox state lives only in the icon glyph, and loginMaiYa checks the same
                // glyph, so both must use the same string resources.
                if (tvSelectState.getText().toString().equals(getString(R.string.icon_select_all_normal))) {
                    tvSelectState.setText(R.string.icon_select_all);
                } else {
                    tvSelectState.setText(R.string.icon_select_all_normal);
                }
                break;
            case R.id.tvChangeLoginType:
                // The label names the mode the user can switch to. When it reads
                // login_type_password, the field is in code mode, so this branch switches to
                // password mode: masked text up to 20 characters, with the forgot-password link
                // and the show/hide toggle visible.
                if (tvChangeLoginType.getText().toString().equals(getString(R.string.login_type_password))) {
                    // The field is cleared on every switch so a code is never sent as a password,
                    // or the reverse.
                    evLoginCodeOrPwd.setText("");
                    evLoginCodeOrPwd.setHint(R.string.login_password_hint);
                    evLoginCodeOrPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    evLoginCodeOrPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    evLoginCodeOrPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    tvForgetPassword.setVisibility(View.VISIBLE);
                    tvInputLook.setVisibility(View.VISIBLE);
                    tvQueryCode.setVisibility(View.GONE);
                    tvChangeLoginType.setText(R.string.login_type_code);
                } else {
                    evLoginCodeOrPwd.setText("");
                    evLoginCodeOrPwd.setHint(R.string.login_code_hint);
                    evLoginCodeOrPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    evLoginCodeOrPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    evLoginCodeOrPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tvForgetPassword.setVisibility(View.GONE);
                    tvInputLook.setVisibility(View.GONE);
                    tvQueryCode.setVisibility(View.VISIBLE);
                    tvChangeLoginType.setText(R.string.login_type_password);
                }
                break;
            case R.id.tvForgetPassword:
                // Prefills the verify screen only when the trimmed number has exactly 11
                // characters; otherwise it passes an empty string.
                VerifyMobileActivity.startActivity(this, evLoginPhone.getText().toString().trim().length() == 11
                        ? evLoginPhone.getText().toString().trim() : "");
                break;
            case R.id.tvInputLook:
                // Toggles between masked and plain display, with the icon showing the current
                // state.
                if (tvInputLook.getText().toString().equals(getString(R.string.icon_input_hide))) {
                    tvInputLook.setText(R.string.icon_input_show);
                    evLoginCodeOrPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tvInputLook.setText(R.string.icon_input_hide);
                    evLoginCodeOrPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the trimmed text once the display has been switched.
                evLoginCodeOrPwd.setSelection(evLoginCodeOrPwd.getText().toString().trim().length());
                break;
            case R.id.btnLogin:
                //点击登录
                loginMaiYa();
                break;
            case R.id.tvQueryCode:
                // Unlike loginMaiYa, this number is not trimmed, so spaces count toward the
                // 11-character check.
                String phone = evLoginPhone.getText().toString();
                if (phone.isEmpty()) {
                    ToastUtil.toastShortMessage(getString(R.string.login_user_hint));
                    return;
                }
                if (phone.length() != 11) {
                    ToastUtil.toastShortMessage("请输入正确的手机号码");
                    return;
                }
                sendSms(phone);
                break;
            case R.id.tvServeProtocol:
                // 10000 and 10001 are the page codes passed to WebActivity for the service and
                // privacy protocols.
                WebActivity.startActivity(LoginActivity.this, WebActivity.TYPE_SERVE);
                break;
            case R.id.tvpPrivacyProtocol:
                WebActivity.startActivity(LoginActivity.this, WebActivity.TYPE_PRIVACY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views after the activity is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * 登录腾讯IMSDK
     */
    private void loginTencentIM(UserInfoBean userInfoBean) {
        // The IM id and signature are stored in UserInfo before the login call, whatever its
        // outcome.
        UserInfo.getInstance().setUserId(userInfoBean.getId());
        UserInfo.getInstance().setUserSig(userInfoBean.getChatAuthToken());
        TUIUtils.login(userInfoBean.getId(), userInfoBean.getChatAuthToken(), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                dismissLoading();
                ToastUtil.toastShortMessage("登录失败请重试");
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                UserHelper.setUserInfo(userInfoBean);
                UserHelper.setLoginToken(userInfoBean.getToken());
                UserInfo.getInstance().setAutoLogin(true);
                UserHelper.setLoginStatus(true);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void sendSms(String phone) {
        // Disabled before the request to block repeat taps. It is enabled again by onError, or by
        // the countdown's onFinish after a success.
        tvQueryCode.setEnabled(false);
        showLoading();
        ApiService.create(Api.class).sendSms(Api.toRequestBody("mobile", phone)).enqueue(new CustomCallback<ApiResponse>() {
            @Override
            protected void onCompile() {
                super.onCompile();
                dismissLoading();
            }

            @Override
            protected void onSuccess(ApiResponse response) {
                startCountDownTime();
            }

            @Override
            protected void onError(String msg) {
                super.onError(msg);
                tvQueryCode.setEnabled(true);
            }
        });
    }

    /**
     * 登录业务服务器
     */
    private void loginMaiYa() {
        // The number is trimmed and the code or password is sent as typed.
        String phone = evLoginPhone.getText().toString().trim();
        String codeOrPassword = evLoginCodeOrPwd.getText().toString();
        if (phone.isEmpty()) {
            ToastUtil.toastShortMessage(getString(R.string.login_user_hint));
            return;
        }
        RequestBody body;
        // The same label test as onClick: a label reading login_type_password means code mode, so
        // the body carries verifyCode; otherwise it carries password. Both send type 0, deviceType
        // "1" and the device's unique id.
        if (tvChangeLoginType.getText().toString().equals(getString(R.string.login_type_password))) {
            //验证码登录
            if (codeOrPassword.isEmpty()) {
                ToastUtil.toastShortMessage(getString(R.string.login_code_hint));
                return;
            }
            body = Api.toRequestBody("mobile", phone, "type", 0, "deviceId",
                    DeviceUtils.getUniqueDeviceId(), "deviceType", "1", "verifyCode", codeOrPassword);
        } else {
            //密码登录
            if (codeOrPassword.isEmpty()) {
                ToastUtil.toastShortMessage(getString(R.string.login_password_hint));
                return;
            }
            body = Api.toRequestBody("mobile", phone, "type", 0, "deviceId",
                    DeviceUtils.getUniqueDeviceId(), "deviceType", "1", "password", codeOrPassword);
        }
        // The agreement check comes after the input checks, so an empty field is reported before a
        // missing agreement.
        if (tvSelectState.getText().toString().equals(getString(R.string.icon_select_all_normal))) {
            ToastUtil.toastShortMessage("请勾选同意后再进行登录");
            return;
        }
        // The loading indicator stays up through the IM login and is dismissed in loginTencentIM's
        // callbacks, or here on a server error.
        showLoading();
        ApiService.create(Api.class).login(body).enqueue(new CustomCallback<ApiResponse<UserInfoBean>>() {
            @Override
            protected void onSuccess(ApiResponse<UserInfoBean> response) {
                loginTencentIM(response.getData());
            }

            @Override
            protected void onError(String msg) {
                super.onError(msg);
                dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the app to the launcher instead of finishing, so the login screen stays under
        // the next launch. super is not called.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
