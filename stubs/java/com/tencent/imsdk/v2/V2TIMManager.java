/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves and whose cloud service cannot be
 * had here: a small client of the stand-in server's chat service (POST <server>/im/<call>, JSON in and out, the
 * server address from the app's string resource "server_address"). Callbacks come on the main thread, as the real
 * SDK's do. While a user is logged in, the chat service's group events for him are polled every second and handed to
 * the group listeners.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class V2TIMManager {

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    static final Gson GSON = new Gson();
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String serverUrl;
    private String loginUser;
    private String userSig;
    /** Counts the logins, so that only the poll of the latest one goes on. */
    private int session;
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return instance;
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        int id = context.getResources().getIdentifier("server_address", "string", context.getPackageName());
        serverUrl = context.getString(id);
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", userID);
        body.addProperty("userSig", userSig);
        call("login", body, new Result() {
            @Override
            public void onSuccess(JsonObject data) {
                loginUser = userID;
                V2TIMManager.this.userSig = userSig;
                pollGroupEvents(++session);
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Forgets the logged-in user; later calls are refused until the next login. */
    public void logout(V2TIMCallback callback) {
        loginUser = null;
        userSig = null;
        if (callback != null) {
            main.post(callback::onSuccess);
        }
    }

    /** Adds a listener of group events (once, however often it is added). */
    public void addGroupListener(V2TIMGroupListener listener) {
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    /** A second from now, while the login lasts: takes the user's group events from the chat service, then again. */
    private void pollGroupEvents(int login) {
        main.postDelayed(() -> {
            if (loginUser == null || login != session) {
                return;
            }
            call("getGroupEvents", new JsonObject(), new Result() {
                @Override
                public void onSuccess(JsonObject data) {
                    for (JsonElement element : data.getAsJsonArray("events")) {
                        JsonObject event = element.getAsJsonObject();
                        V2TIMGroupMemberInfo opUser = GSON.fromJson(event.get("opUser"), V2TIMGroupMemberInfo.class);
                        List<V2TIMGroupMemberInfo> members = GSON.fromJson(event.get("memberList"),
                                new TypeToken<List<V2TIMGroupMemberInfo>>() {
                                }.getType());
                        for (V2TIMGroupListener listener : groupListeners) {
                            listener.onMemberKicked(event.get("groupID").getAsString(), opUser, members);
                        }
                    }
                    pollGroupEvents(login);
                }

                @Override
                public void onError(int code, String desc) {
                    pollGroupEvents(login);
                }
            });
        }, 1000);
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        JsonObject body = new JsonObject();
        body.add("userIDList", GSON.toJsonTree(userIDList));
        call("getUsersInfo", body, value(callback, "users", new TypeToken<List<V2TIMUserFullInfo>>() {
        }.getType()));
    }

    /** Runs on the main thread, as the SDK's callbacks do. */
    void post(Runnable runnable) {
        main.post(runnable);
    }

    /** A Result that hands on success or failure to a callback without value (which may be null). */
    static Result plain(V2TIMCallback callback) {
        return new Result() {
            @Override
            public void onSuccess(JsonObject data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
    }

    /** A Result that reads the answer's member (or, with a null name, the whole answer) as the type. */
    static <T> Result value(V2TIMValueCallback<T> callback, String name, Type type) {
        return new Result() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonElement element = name == null ? data : data.get(name);
                if (callback != null) {
                    callback.onSuccess(GSON.fromJson(element, type));
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
    }

    /** The answer of one call to the chat service, on the main thread. */
    interface Result {
        void onSuccess(JsonObject data);

        void onError(int code, String desc);
    }

    /** Sends one call to the chat service as the logged-in user; the service answers {code, desc, data}. */
    void call(String name, JsonObject body, Result result) {
        if (loginUser != null) {
            body.addProperty("loginUser", loginUser);
            body.addProperty("loginSig", userSig);
        }
        new Thread(() -> {
            int code;
            String desc;
            JsonObject data = null;
            try {
                Request request = new Request.Builder().url(serverUrl + "im/" + name)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GSON.toJson(body)))
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    JsonObject answer = GSON.fromJson(response.body().string(), JsonObject.class);
                    code = answer.get("code").getAsInt();
                    desc = answer.has("desc") ? answer.get("desc").getAsString() : "";
                    if (answer.has("data") && answer.get("data").isJsonObject()) {
                        data = answer.getAsJsonObject("data");
                    }
                }
            } catch (IOException | RuntimeException e) {
                code = 6012;
                desc = "request failed: " + e.getMessage();
            }
            int finalCode = code;
            String finalDesc = desc;
            JsonObject finalData = data == null ? new JsonObject() : data;
            main.post(() -> {
                if (finalCode == 0) {
                    result.onSuccess(finalData);
                } else {
                    result.onError(finalCode, finalDesc);
                }
            });
        }).start();
    }
}
