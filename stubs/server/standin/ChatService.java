/*
 * The chat service behind the chat SDK stand-in (com.tencent.imsdk), in the stand-in server: POST im/<call> with a
 * JSON body, answered {code, desc, data} with code 0 for success. Login checks the signature that the office backend
 * issued; every other call names the logged-in user (loginUser, loginSig) and is checked the same way.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

class ChatService {

    /** One call of the chat service: answers its data, or throws ApiError with the SDK's code. */
    interface ChatCall {
        Object handle(Store store, String loginUser, JsonObject body);
    }

    private static final Map<String, ChatCall> CALLS = new HashMap<>();

    static {
        CALLS.put("login", (store, loginUser, body) -> new JsonObject());
    }

    static Map<String, Object> answer(StandInServer server, String name, Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject body = StandInServer.GSON.fromJson(new String(call.raw, StandardCharsets.UTF_8), JsonObject.class);
        Store store = server.store;
        try {
            String user = name.equals("login") ? body.get("userID").getAsString() : string(body, "loginUser");
            String sig = name.equals("login") ? body.get("userSig").getAsString() : string(body, "loginSig");
            if (user == null || !store.users.containsKey(user) || !store.sign("chat:" + user).equals(sig)) {
                throw new ApiError(70001, "userSig is invalid");
            }
            ChatCall chatCall = CALLS.get(name);
            if (chatCall == null) {
                throw new ApiError(6017, "unknown call " + name);
            }
            answer.put("data", chatCall.handle(store, user, body));
            answer.put("code", 0);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("desc", e.getMessage());
        }
        return answer;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString() : null;
    }
}
