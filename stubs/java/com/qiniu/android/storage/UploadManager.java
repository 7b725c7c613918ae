/*
 * Stand-in for Qiniu's Android SDK (com.qiniu:qiniu-android-sdk), which talks only to Qiniu's cloud. It does a
 * form upload (fields token, key, file) to the upload address that the stand-in server names in the upload
 * token's policy ("accessKey:sign:base64url(policy)", policy {"uploadUrl": ...}); the server checks the token and
 * stores the file. The callback comes on the main thread, as the real SDK's does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

    private final OkHttpClient client;

    public UploadManager(Configuration configuration) {
        client = new OkHttpClient.Builder()
                .connectTimeout(configuration.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(configuration.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, Object options) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ResponseInfo info;
            JSONObject body = null;
            try {
                String[] parts = token == null ? new String[0] : token.split(":");
                if (parts.length != 3) {
                    throw new IllegalArgumentException("invalid token");
                }
                String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE), StandardCharsets.UTF_8);
                String uploadUrl = new JSONObject(policy).getString("uploadUrl");
                RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token)
                        .addFormDataPart("key", key)
                        .addFormDataPart("file", key, RequestBody.create(
                                MediaType.parse("application/octet-stream"), new File(filePath)))
                        .build();
                try (Response response = client.newCall(new Request.Builder().url(uploadUrl).post(form).build()).execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    if (response.code() == 200) {
                        body = new JSONObject(text);
                        info = new ResponseInfo(200, null);
                    } else {
                        info = new ResponseInfo(response.code(), text);
                    }
                }
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            ResponseInfo result = info;
            JSONObject response = body;
            main.post(() -> handler.complete(key, result, response));
        }).start();
    }
}
