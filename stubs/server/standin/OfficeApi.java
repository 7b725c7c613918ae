/*
 * The office backend's endpoints in the stand-in server (the app's Retrofit interfaces), on the shared transport.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

class OfficeApi {

    static void register(StandInServer server) {
        Store store = server.store;
        // 登录：手机号 + 密码，或手机号 + 短信验证码
        server.route("POST", "login", true, call -> {
            JsonObject user = store.userByMobile(String.valueOf(call.str("mobile")));
            if (user == null) {
                throw new ApiError(400, "用户不存在");
            }
            if (call.str("verifyCode") != null) {
                // 验证码只在对上时用掉，输错一次后正确的验证码仍可登录
                if (!call.str("verifyCode").equals(store.smsCodes.get(call.str("mobile")))) {
                    throw new ApiError(400, "验证码错误");
                }
                store.smsCodes.remove(call.str("mobile"));
            } else if (call.str("password") == null || !call.str("password").equals(user.get("password").getAsString())) {
                throw new ApiError(400, "密码错误");
            }
            return userInfo(store, user);
        });
        server.route("POST", "refreshToken", false, call -> userInfo(store, store.users.get(call.userId)));
        // 短信验证码：替身服务器把验证码打印在日志里，代替短信网关
        server.route("POST", "sendSms", true, call -> sendCode(store, call.str("mobile")));
        server.route("GET", "sendVerificationCode", true, call -> sendCode(store, call.str("mobile")));
        server.route("GET", "checkVerificationCode", true, call -> {
            String code = store.smsCodes.get(String.valueOf(call.str("mobile")));
            boolean right = code != null && code.equals(call.str("code"));
            return new StandInServer.Reply(right, right ? "success" : "验证码错误");
        });
        // 版本检查：客户端已是最新版本时 isCurrent 为 true；服务端的最新版本更新时为 false (客户端据此弹出更新)
        server.route("GET", "version", true, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("isCurrent",
                    compareVersions(store.version.get("versionNum").getAsString(), String.valueOf(call.str("version"))) <= 0);
            answer.add("versionInfo", store.version);
            return answer;
        });
        server.route("GET", "launchImage", true, call -> {
            // 未设启动图时 data 为空
            if (!store.office.has("launchImage")) {
                return null;
            }
            JsonObject image = store.office.getAsJsonObject("launchImage").deepCopy();
            image.addProperty("start_page_image_url", server.baseUrl + image.get("start_page_image_url").getAsString());
            return image;
        });
        // 通讯录：考勤、组织架构、搜索、部门人员
        server.route("GET", "attendanceCount", false, call -> store.office.getAsJsonArray("attendance").size());
        server.route("GET", "attendanceCountDetails", false, call -> {
            JsonArray people = new JsonArray();
            for (JsonElement id : store.office.getAsJsonArray("attendance")) {
                JsonObject person = person(store.users.get(id.getAsString()));
                person.addProperty("deptName", store.users.get(id.getAsString()).get("deptName").getAsString());
                people.add(person);
            }
            return people;
        });
        server.route("GET", "personSelector", false, call -> {
            String deptId = String.valueOf(call.str("deptId"));
            JsonObject dept = department(store, deptId);
            if (dept == null) {
                throw new ApiError(400, "部门不存在");
            }
            JsonArray breadcrumb = new JsonArray();
            for (JsonObject d = dept; d != null; d = department(store, d.get("parentId").getAsString())) {
                JsonObject crumb = new JsonObject();
                crumb.addProperty("deptId", d.get("id").getAsString());
                crumb.addProperty("deptParentId", d.get("parentId").getAsString());
                crumb.addProperty("name", d.get("name").getAsString());
                breadcrumb.add(crumb);
            }
            JsonArray path = new JsonArray();
            for (int i = breadcrumb.size() - 1; i >= 0; i--) {
                path.add(breadcrumb.get(i));
            }
            JsonArray children = new JsonArray();
            for (JsonElement d : store.office.getAsJsonArray("departments")) {
                if (d.getAsJsonObject().get("parentId").getAsString().equals(deptId)) {
                    String sonId = d.getAsJsonObject().get("id").getAsString();
                    JsonObject child = new JsonObject();
                    child.addProperty("name", d.getAsJsonObject().get("name").getAsString());
                    child.addProperty("sonId", sonId);
                    child.addProperty("userCount", String.valueOf(peopleOf(store, Set.of(sonId)).size()));
                    children.add(child);
                }
            }
            JsonArray people = new JsonArray();
            for (JsonObject user : store.users.values()) {
                if (user.get("deptId").getAsString().equals(deptId)) {
                    people.add(person(user));
                }
            }
            return selector(path, children, people);
        });
        server.route("GET", "personSelectorSearch", false, call -> {
            String keyword = String.valueOf(call.str("keyword")).trim();
            JsonArray people = new JsonArray();
            for (JsonObject user : store.users.values()) {
                if (!keyword.isEmpty() && user.get("nickname").getAsString().contains(keyword)) {
                    people.add(person(user));
                }
            }
            return selector(new JsonArray(), new JsonArray(), people);
        });
        // 多个部门 (以逗号分隔，可带结尾逗号) 及其下级部门的全部人员
        server.route("GET", "getPersonList", false, call -> {
            Set<String> ids = new HashSet<>();
            for (String id : String.valueOf(call.str("deptIds")).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            JsonArray people = new JsonArray();
            for (JsonObject user : peopleOf(store, ids)) {
                people.add(person(user));
            }
            return people;
        });
        // 七牛上传凭证：accessKey:sign:base64url(policy)，policy 里写明上传地址
        server.route("GET", "qiniuToken", false, call -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "oa");
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            policy.addProperty("uploadUrl", server.baseUrl + "upload");
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            // The token keeps Qiniu's three-part shape of access key, sign and URL-safe Base64
            // policy. Here, though, the access key is the fixed "standin" and the sign comes from
            // store.sign. In a Qiniu token, the first part is an account's access key.
            return "standin:" + store.sign(encoded) + ":" + encoded;
        });
    }

    private static Object sendCode(Store store, String mobile) {
        if (store.userByMobile(String.valueOf(mobile)) == null) {
            throw new ApiError(400, "手机号未注册");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        store.smsCodes.put(mobile, code);
        StandInServer.log("SMS code for " + mobile + ": " + code);
        return null;
    }

    /** Compares dotted version numbers: negative, zero or positive. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static JsonObject department(Store store, String id) {
        for (JsonElement d : store.office.getAsJsonArray("departments")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** The users of the departments and of all departments below them. */
    private static List<JsonObject> peopleOf(Store store, Set<String> deptIds) {
        Set<String> all = new HashSet<>(deptIds);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement d : store.office.getAsJsonArray("departments")) {
                if (all.contains(d.getAsJsonObject().get("parentId").getAsString())) {
                    grew |= all.add(d.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject user : store.users.values()) {
            if (all.contains(user.get("deptId").getAsString())) {
                people.add(user);
            }
        }
        return people;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("userId", user.get("id").getAsString());
        person.addProperty("nickname", user.get("nickname").getAsString());
        person.addProperty("avatar", user.get("face").getAsString());
        person.addProperty("position", user.get("position").getAsString());
        person.addProperty("isLeader", user.get("isLeader").getAsInt());
        return person;
    }

    private static JsonObject selector(JsonArray breadcrumb, JsonArray department, JsonArray person) {
        JsonObject answer = new JsonObject();
        answer.add("breadcrumb", breadcrumb);
        answer.add("department", department);
        answer.add("person", person);
        return answer;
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
        // Only the sign, the deadline and the presence of a file part are checked. The policy's
        // scope is never compared with the upload, whereas Qiniu also checks the scope against the
        // bucket and key.
        if (parts.length != 3 || !parts[1].equals(server.store.sign(parts[2]))) {
            throw new ApiError(401, "bad token");
        }
        JsonObject policy = StandInServer.GSON.fromJson(
                new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000 || !form.containsKey("file")) {
            throw new ApiError(401, "expired token or no file");
        }
        String key = new String(form.get("key"), StandardCharsets.UTF_8);
        // An existing key is simply overwritten here. With a bucket-only scope such as "oa", Qiniu
        // refuses to replace an existing file under the same key.
        server.store.files.put(key, form.get("file"));
        StandInServer.log("stored upload " + key + " (" + form.get("file").length + " bytes)");
        // Only the bare key is answered. By default, Qiniu's form upload answers a JSON object
        // holding the stored file's hash and key.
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
