/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: groups and their members, from the chat service. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Unlike the SDK, which talks to its own cloud service, each method here only packs its arguments
 * into JSON and posts them through V2TIMManager.call to the configured server's im/ path.
 */
public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    /** Creates the group (type, name, faceUrl of info) with the logged-in user as owner; answers the new group id. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
                            V2TIMValueCallback<String> callback) {
        JsonObject body = new JsonObject();
        body.add("groupInfo", V2TIMManager.GSON.toJsonTree(info));
        body.add("memberList", V2TIMManager.GSON.toJsonTree(memberList));
        V2TIMManager.getInstance().call("createGroup", body, V2TIMManager.value(callback, "groupID", String.class));
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.getInstance().call("getJoinedGroupList", new JsonObject(),
                V2TIMManager.value(callback, "groups", new TypeToken<List<V2TIMGroupInfo>>() {
                }.getType()));
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        JsonObject body = new JsonObject();
        body.add("groupIDList", V2TIMManager.GSON.toJsonTree(groupIDList));
        V2TIMManager.getInstance().call("getGroupsInfo", body,
                V2TIMManager.value(callback, "results", new TypeToken<List<V2TIMGroupInfoResult>>() {
                }.getType()));
    }

    /** Changes the name, face and custom info that info sets (the others stay). */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        JsonObject body = new JsonObject();
        body.add("groupInfo", V2TIMManager.GSON.toJsonTree(info));
        V2TIMManager.getInstance().call("setGroupInfo", body, V2TIMManager.plain(callback));
    }

    /** Members passing the filter (V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_*), from nextSeq on. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupID", groupID);
        body.addProperty("filter", filter);
        body.addProperty("nextSeq", nextSeq);
        // A null member name reads the whole answer object as the page. This stub's result type
        // gives back no next sequence, so nextSeq can be sent but never learned from an answer.
        V2TIMManager.getInstance().call("getGroupMemberList", body,
                V2TIMManager.value(callback, null, V2TIMGroupMemberInfoResult.class));
    }

    public void inviteUserToGroup(String groupID, List<String> userList,
                                  V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupID", groupID);
        body.add("userList", V2TIMManager.GSON.toJsonTree(userList));
        V2TIMManager.getInstance().call("inviteUserToGroup", body, operationResults(callback));
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupID", groupID);
        body.add("memberList", V2TIMManager.GSON.toJsonTree(memberList));
        body.addProperty("reason", reason);
        V2TIMManager.getInstance().call("kickGroupMember", body, operationResults(callback));
    }

    /** Sets the member's custom info entries (an empty value clears one). */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupID", groupID);
        body.add("member", V2TIMManager.GSON.toJsonTree(info));
        V2TIMManager.getInstance().call("setGroupMemberInfo", body, V2TIMManager.plain(callback));
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupID", groupID);
        body.addProperty("userID", userID);
        V2TIMManager.getInstance().call("transferGroupOwner", body, V2TIMManager.plain(callback));
    }

    private static V2TIMManager.Result operationResults(
            V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        return V2TIMManager.value(callback, "results", new TypeToken<List<V2TIMGroupMemberOperationResult>>() {
        }.getType());
    }
}
