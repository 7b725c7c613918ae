/*
 * The office backend's group endpoints (tuigroup's GroupApi) in the stand-in server, on the groups that the chat
 * service holds (ChatStore), so that the backend and the chat SDK see the same groups.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import standin.StandInServer.ApiError;

class GroupOfficeApi {

    static void register(StandInServer server) {
        ChatStore chat = server.store.chat;
        // 群成员：IM 的成员资料 (Role "Owner"/"Member", 成员自定义字段) 加上用户资料
        server.route("POST", "group/getGroupMemberInfo", false, call -> {
            JsonArray list = new JsonArray();
            synchronized (chat) {
                for (ChatStore.Member member : chat.memberGroup(call.userId, call.str("groupId")).members.values()) {
                    JsonArray defined = new JsonArray();
                    for (Map.Entry<String, String> entry : member.customInfo.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("Key", entry.getKey());
                        item.addProperty("Value", entry.getValue());
                        defined.add(item);
                    }
                    JsonObject user = chat.user(member.userID);
                    JsonObject userInfo = new JsonObject();
                    userInfo.addProperty("userId", member.userID);
                    userInfo.addProperty("nick", user.get("nickName").getAsString());
                    String face = user.get("faceUrl").getAsString();
                    userInfo.addProperty("image", face.startsWith("files/") ? server.baseUrl + face : face);
                    userInfo.addProperty("sign", user.get("selfSignature").getAsString());
                    userInfo.addProperty("role", user.get("role").getAsInt());
                    JsonObject item = new JsonObject();
                    item.addProperty("Member_Account", member.userID);
                    item.addProperty("Role", member.role == ChatStore.ROLE_OWNER ? "Owner" : "Member");
                    item.addProperty("JoinTime", member.joinTime);
                    item.add("AppMemberDefinedData", defined);
                    item.add("UserInfo", userInfo);
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("MemberList", list);
            return data;
        });
        // 移除群成员：群主移除任何人，管理员只移除普通成员；有人已不在群里时一个也不移除
        server.route("POST", "group/deleteGroupMember", false, call -> {
            List<String> memberIds = ChatStore.strings(call.body, "memberIds");
            synchronized (chat) {
                for (String id : memberIds) {
                    if (!chat.memberGroup(call.userId, call.str("groupId")).members.containsKey(id)) {
                        throw new ApiError(ChatStore.INVALID_PARAMETERS, "不是群成员: " + id);
                    }
                }
                for (JsonElement result : chat.kick(call.userId, call.str("groupId"), memberIds)) {
                    if (result.getAsJsonObject().get("result").getAsInt() != 1) {
                        throw new ApiError(ChatStore.NO_PERMISSION, "不能移除成员: " + result.getAsJsonObject().get("memberID").getAsString());
                    }
                }
            }
            return null;
        });
        // 解散群：只有群主可以
        server.route("POST", "group/destroyGroup", false, call -> {
            chat.dismiss(call.userId, call.str("groupId"));
            return null;
        });
    }
}
