/*
 * The office backend's endpoints in the stand-in server (the app's Retrofit interfaces), on the shared transport.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

class OfficeApi {

    static void register(StandInServer server) {
        Store store = server.store;
        // 登录：手机号 + 密码
        server.route("POST", "login", true, call -> {
            JsonObject user = store.userByMobile(String.valueOf(call.str("mobile")));
            if (user == null) {
                throw new ApiError(400, "用户不存在");
            }
            if (call.str("password") == null || !call.str("password").equals(user.get("password").getAsString())) {
                throw new ApiError(400, "密码错误");
            }
            return userInfo(store, user);
        });
        // 七牛上传凭证：accessKey:sign:base64url(policy)，policy 里写明上传地址
        server.route("GET", "qiniuToken", false, call -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "oa");
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            policy.addProperty("uploadUrl", server.baseUrl + "upload");
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            return "standin:" + store.sign(encoded) + ":" + encoded;
        });
    }

    /** The logged-in user as the app stores it (UserInfoBean), with a new token and the chat signature. */
    static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject info = new JsonObject();
        String id = user.get("id").getAsString();
        info.addProperty("id", id);
        info.addProperty("nickname", user.get("nickname").getAsString());
        info.addProperty("deptId", user.get("deptId").getAsString());
        info.addProperty("deptName", user.get("deptName").getAsString());
        info.addProperty("token", store.issueToken(id));
        info.addProperty("chatAuthToken", store.sign("chat:" + id));
        return info;
    }

    /** A form upload (token, key, file): checks the upload token and stores the file; answers its key. */
    static String upload(StandInServer server, Call call) {
        Map<String, byte[]> form = multipart(call);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[1].equals(server.store.sign(parts[2]))) {
            throw new ApiError(401, "bad token");
        }
        JsonObject policy = StandInServer.GSON.fromJson(
                new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000 || !form.containsKey("file")) {
            throw new ApiError(401, "expired token or no file");
        }
        String key = new String(form.get("key"), StandardCharsets.UTF_8);
        server.store.files.put(key, form.get("file"));
        StandInServer.log("stored upload " + key + " (" + form.get("file").length + " bytes)");
        return key;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = call.contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] boundary = ("--" + call.contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = call.raw;
        int start = indexOf(raw, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(raw, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(raw, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
