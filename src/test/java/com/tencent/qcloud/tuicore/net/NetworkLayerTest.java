/*
 * Robolectric tests of the network layer against the StandInServer. They cover login through Api,
 * a signed GET through CoreApi and the refusal of a forged signature. They also check how failures
 * reach CustomCallback's two onError methods and the login-expired EventBus event. Further tests
 * cover UserHelper's session store and UploadFileHelper's compress-then-upload path. run()
 * enqueues a Retrofit call and blocks until Outcome marks it done. The tests share the server and
 * UserHelper state, so each one that needs authorization logs in first.
 */
package com.tencent.qcloud.tuicore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.bean.NotificationBean;
import com.tencent.qcloud.tuicore.event.EventLoginExpired;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.velvitra.oa.net.Api;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What a CustomCallback was handed. */
    static class Outcome<T extends ApiResponse> extends CustomCallback<T> {
        T success;
        String error;
        Integer errorCode;
        boolean done;

        @Override
        protected void onSuccess(T response) {
            success = response;
            done = true;
        }

        @Override
        protected void onError(String msg) {
            error = msg;
            done = true;
        }

        /**
         * A refused password fires both onError methods (message plus code 400). An unknown token
         * fires only this coded one.
         */
        @Override
        protected void onError(String msg, int code) {
            errorCode = code;
            done = true;
        }
    }

    /**
     * enqueue returns at once, and the callback sets done later on another thread.
     */
    private static <T extends ApiResponse> Outcome<T> run(Call<T> call) {
        Outcome<T> outcome = new Outcome<>();
        call.enqueue(outcome);
        Wait.until(() -> outcome.done);
        return outcome;
    }

    /**
     * After login the token is saved through UserHelper.setLoginToken, so later calls carry it as
     * Authorization.
     */
    private static UserInfoBean login(String mobile, String password) {
        Outcome<ApiResponse<UserInfoBean>> outcome = run(ApiService.create(Api.class)
                .login(Api.toRequestBody("mobile", mobile, "type", 0, "deviceType", "1", "password", password)));
        // With the two-argument assertNotNull, a failed login shows the server's error text as the
        // assertion message.
        assertNotNull(outcome.error, outcome.success);
        UserHelper.setLoginToken(outcome.success.getData().getToken());
        return outcome.success.getData();
    }

    @Test
    public void signedGetIsAcceptedAndWrongSignRefused() throws Exception {
        // Logging in first is needed, because the token endpoint requires an authorization token.
        login("13800000001", "123456");
        Outcome<ApiResponse<String>> token = run(ApiService.create(CoreApi.class).getQiNiuToken());
        assertTrue(token.success.getData().startsWith("standin:"));

        // A bare OkHttpClient has none of the app's interceptors, so this request carries a
        // hand-written nonce and sign together with a valid token.
        Request forged = new Request.Builder()
                .url(RetrofitManager.getsBaseUrl() + "qiniuToken?nonce=abcdefgh&sign=0123456789ABCDEF")
                .header("Authorization", UserHelper.getLoginToken()).build();
        String answer = new OkHttpClient().newCall(forged).execute().body().string();
        // The refusal is read from the "code" field of the JSON body, not from the HTTP status.
        assertEquals(403, new Gson().fromJson(answer, JsonObject.class).get("code").getAsInt());
    }

    @Test
    public void encryptedPostCarriesTheJsonAndErrorsReachBothCallbacks() {
        UserInfoBean user = login("13800000002", "123456");
        assertEquals("10002", user.getId());
        assertEquals("李娜", user.getNickname());

        // This body leaves out the type and deviceType fields that login() sends. The wrong
        // password must produce both the message and code 400.
        Outcome<ApiResponse<UserInfoBean>> wrong = run(ApiService.create(Api.class)
                .login(Api.toRequestBody("mobile", "13800000002", "password", "bad")));
        assertEquals("密码错误", wrong.error);
        assertEquals(Integer.valueOf(400), wrong.errorCode);
    }

    public static class ExpiredListener {
        int count;

        @Subscribe
        public void onExpired(EventLoginExpired event) {
            count++;
        }
    }

    @Test
    public void unknownTokenPostsLoginExpiredAndRefusedConnectionMapsToItsMessage() {
        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);
        try {
            // A token the server does not know must give a 401 error code and exactly one
            // login-expired event.
            UserHelper.setLoginToken("no-such-token");
            Outcome<ApiResponse<String>> expired = run(ApiService.create(CoreApi.class).getQiNiuToken());
            assertEquals(1, listener.count);
            assertEquals(Integer.valueOf(401), expired.errorCode);
            assertNull(expired.error);
        } finally {
            // Unregistering in finally keeps the listener out of later tests even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
        // Port 1 on loopback refuses the connection. The two-argument create builds the service
        // for that base URL, and the failure must map to the network-error message.
        Outcome<ApiResponse<String>> refused = run(ApiService.create("http://127.0.0.1:1/", CoreApi.class).getQiNiuToken());
        assertEquals("网络异常", refused.error);
    }

    @Test
    public void sessionStoreKeepsTokenUserEmoticonsAndGroupNotifications() {
        UserInfoBean user = login("13800000001", "123456");
        // The stored user supplies the id that scopes per-user keys such as
        // groupNotification_g1_10001.
        UserHelper.setUserInfo(user);
        AtomicReference<String> chat = new AtomicReference<>();
        V2TIMManager.getInstance().login(user.getId(), user.getChatAuthToken(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                chat.set("ok");
            }

            @Override
            public void onError(int code, String desc) {
                chat.set(desc);
            }
        });
        Wait.until(() -> chat.get() != null);
        assertEquals("ok", chat.get());

        List<EmoticonsGroupBean> groups = new ArrayList<>();
        // The group with id "0" is the one getFavoriteEmotions reads. It starts as [f1], and
        // addEmotions puts f2 in front, giving [f2, f1].
        groups.add(new Gson().fromJson("{\"id\":\"7\",\"emoticons\":[{\"id\":\"a\"}]}", EmoticonsGroupBean.class));
        groups.add(new Gson().fromJson("{\"id\":\"0\",\"emoticons\":[{\"id\":\"f1\"}]}", EmoticonsGroupBean.class));
        UserHelper.setEmotions(groups);
        UserHelper.addEmotions(new Gson().fromJson("{\"id\":\"f2\",\"url\":\"u\"}", EmoticonsBean.class));
        assertEquals("f2", UserHelper.getFavoriteEmotions().get(0).getId());
        assertEquals(2, UserHelper.getFavoriteEmotions().size());
        // Emoticons are stored in the default MMKV instance under KEY_EMOTIONS.
        assertTrue(com.tencent.mmkv.MMKV.defaultMMKV().decodeString(UserHelper.KEY_EMOTIONS).contains("f2"));

        NotificationBean notice = new Gson().fromJson("{\"createdUserId\":\"10002\",\"createdTime\":5}", NotificationBean.class);
        UserHelper.setGroupNotification("g1", notice);
        assertEquals(5, UserHelper.getGroupNotification("g1").getCreatedTime());
        // A group with no stored notification returns null.
        assertNull(UserHelper.getGroupNotification("g2"));
        assertTrue(com.tencent.mmkv.MMKV.defaultMMKV().decodeString("groupNotification_g1_10001") != null);

        // After clear the token reads as an empty string, and the user info and the group
        // notification both read as null.
        UserHelper.clear();
        assertEquals("", UserHelper.getLoginToken());
        assertNull(UserHelper.getUserInfo());
        assertNull(UserHelper.getGroupNotification("g1"));
    }

    @Test
    public void uploadCompressesFetchesTokenAndStoresTheFile() throws Exception {
        login("13800000001", "123456");
        // A 400x400 PNG whose colours vary pixel by pixel, so compression has real content to work
        // on.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
            }
        }
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        UploadFileHelper.OnUploadFileListener listener = new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onSuccess(String u) {
                url.set(u);
            }

            @Override
            public void onError(String msg) {
                error.set(msg);
            }
        };
        new UploadFileHelper(RuntimeEnvironment.getApplication()).setFileInfo(image.getAbsolutePath())
                .setOnUploadFileListener(listener).compressFile();
        Wait.until(() -> url.get() != null || error.get() != null);
        assertNull(error.get());
        String host = RuntimeEnvironment.getApplication().getString(com.tencent.qcloud.tuicore.R.string.files_host);
        assertTrue(url.get().startsWith(host));
        String key = url.get().substring(host.length());
        assertTrue(server.store.files.containsKey(key));

        // uploadFile skips compression. A path that does not exist must reach onError with the
        // upload-failed message.
        new UploadFileHelper(RuntimeEnvironment.getApplication()).setFileInfo("/no/such/file.jpg")
                .setOnUploadFileListener(listener).uploadFile();
        Wait.until(() -> error.get() != null);
        assertEquals("上传失败", error.get());
    }
}
