/*
 * The chat service behind the chat SDK stand-in (com.tencent.imsdk), in the stand-in server: POST im/<call> with a
 * JSON body, answered {code, desc, data} with code 0 for success. Login checks the signature that the office backend
 * issued; every other call names the logged-in user (loginUser, loginSig) and is checked the same way. The work is
 * ChatStore's; file urls in answers ("files/<key>") are made absolute with the server's address.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.ApiError;
import standin.StandInServer.Call;

class ChatService {

    /** One call of the chat service: answers its data, or throws ApiError with the SDK's code. */
    interface ChatCall {
        JsonObject handle(Store store, String loginUser, JsonObject body);
    }

    private static final Map<String, ChatCall> CALLS = new HashMap<>();
    private static final Set<String> URL_NAMES = Set.of("url", "videoUrl", "snapshotUrl", "faceUrl");

    static {
        CALLS.put("login", (store, loginUser, body) -> new JsonObject());
        CALLS.put("getUsersInfo", (store, loginUser, body) ->
                data("users", store.chat.users(ChatStore.strings(body, "userIDList"))));
        CALLS.put("getConversationList", (store, loginUser, body) ->
                store.chat.conversations(loginUser, body.get("nextSeq").getAsLong(), body.get("count").getAsInt()));
        CALLS.put("deleteConversation", (store, loginUser, body) -> {
            store.chat.deleteConversation(loginUser, ChatStore.string(body, "conversationID"));
            return new JsonObject();
        });
        CALLS.put("createGroup", (store, loginUser, body) -> {
            List<String> members = new ArrayList<>();
            for (JsonElement member : body.getAsJsonArray("memberList")) {
                members.add(member.getAsJsonObject().get("userID").getAsString());
            }
            String id = store.chat.createGroup(loginUser, body.getAsJsonObject("groupInfo"), members);
            JsonObject data = new JsonObject();
            data.addProperty("groupID", id);
            return data;
        });
        CALLS.put("getJoinedGroupList", (store, loginUser, body) -> data("groups", store.chat.joinedGroups(loginUser)));
        CALLS.put("getGroupsInfo", (store, loginUser, body) ->
                data("results", store.chat.groupsInfo(loginUser, ChatStore.strings(body, "groupIDList"))));
        CALLS.put("setGroupInfo", (store, loginUser, body) -> {
            store.chat.setGroupInfo(loginUser, body.getAsJsonObject("groupInfo"));
            return new JsonObject();
        });
        CALLS.put("getGroupMemberList", (store, loginUser, body) -> store.chat.memberList(loginUser,
                ChatStore.string(body, "groupID"), body.get("filter").getAsInt(), body.get("nextSeq").getAsLong()));
        CALLS.put("inviteUserToGroup", (store, loginUser, body) -> data("results",
                store.chat.invite(loginUser, ChatStore.string(body, "groupID"), ChatStore.strings(body, "userList"))));
        CALLS.put("kickGroupMember", (store, loginUser, body) -> data("results",
                store.chat.kick(loginUser, ChatStore.string(body, "groupID"), ChatStore.strings(body, "memberList"))));
        CALLS.put("getGroupEvents", (store, loginUser, body) -> data("events", store.chat.takeEvents(loginUser)));
        CALLS.put("transferGroupOwner", (store, loginUser, body) -> {
            store.chat.transferOwner(loginUser, ChatStore.string(body, "groupID"), ChatStore.string(body, "userID"));
            return new JsonObject();
        });
        CALLS.put("setGroupMemberInfo", (store, loginUser, body) -> {
            store.chat.setMemberInfo(loginUser, ChatStore.string(body, "groupID"), body.getAsJsonObject("member"));
            return new JsonObject();
        });
        CALLS.put("sendMessage", (store, loginUser, body) -> data("message", store.chat.send(loginUser,
                body.getAsJsonObject("message"), ChatStore.string(body, "receiver"), ChatStore.string(body, "groupID"))));
        CALLS.put("getHistoryMessageList", (store, loginUser, body) -> data("messages", store.chat.history(loginUser,
                ChatStore.string(body, "conversationID"), body.get("count").getAsInt(),
                ChatStore.string(body, "lastMsgID"))));
        CALLS.put("findMessages", (store, loginUser, body) ->
                data("messages", store.chat.find(loginUser, ChatStore.strings(body, "messageIDList"))));
        // The chat SDK's searchLocalMessages searches only the messages stored on the device and
        // makes no call to the chat service; here the search runs in the service, over the
        // messages in ChatStore that the logged-in user can see.
        CALLS.put("searchLocalMessages", (store, loginUser, body) ->
                store.chat.search(loginUser, body.getAsJsonObject("param")));
    }

    private static JsonObject data(String name, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(name, value);
        return data;
    }

    /** Makes the file urls (url, videoUrl, snapshotUrl, faceUrl) that name a stored file absolute. */
    private static void absoluteUrls(JsonElement element, String baseUrl) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                absoluteUrls(item, baseUrl);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : object.keySet()) {
                JsonElement value = object.get(key);
                if (URL_NAMES.contains(key) && value.isJsonPrimitive() && value.getAsString().startsWith("files/")) {
                    object.addProperty(key, baseUrl + value.getAsString());
                } else {
                    absoluteUrls(value, baseUrl);
                }
            }
        }
    }

    static Map<String, Object> answer(StandInServer server, String name, Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject body = StandInServer.GSON.fromJson(new String(call.raw, StandardCharsets.UTF_8), JsonObject.class);
        Store store = server.store;
        try {
            String user = name.equals("login") ? body.get("userID").getAsString() : ChatStore.string(body, "loginUser");
            String sig = name.equals("login") ? body.get("userSig").getAsString() : ChatStore.string(body, "loginSig");
            if (user == null || !store.users.containsKey(user) || !store.sign("chat:" + user).equals(sig)) {
                throw new ApiError(70001, "userSig is invalid");
            }
            ChatCall chatCall = CALLS.get(name);
            if (chatCall == null) {
                throw new ApiError(6017, "unknown call " + name);
            }
            JsonObject data;
            synchronized (store.chat) {
                data = chatCall.handle(store, user, body);
            }
            absoluteUrls(data, server.baseUrl);
            answer.put("data", data);
            answer.put("code", 0);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("desc", e.getMessage());
        } catch (RuntimeException e) {
            answer.put("code", ChatStore.INVALID_PARAMETERS);
            answer.put("desc", "invalid parameters: " + e);
        }
        return answer;
    }
}
