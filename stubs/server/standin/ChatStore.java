/*
 * The chat service's state (in memory, seeded from stubs/data/chat.json and its media in stubs/data/chat): groups with
 * their members, one-to-one and group messages, what each user has deleted, the group events not yet taken by each
 * user (removals of members, told to everyone who was in the group), and chat profile faces for users whose
 * office data has none (profiles otherwise come from Store.users). Media files live in Store.files
 * (served as GET files/<key>); answers carry their urls as "files/<key>", which ChatService makes absolute.
 * Every method works for one user (the caller) and throws ApiError with the chat SDK's codes when it may not.
 * Callers from other threads synchronize on this object.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.StandInServer.ApiError;

class ChatStore {

    static final int ELEM_TEXT = 1;
    static final int ELEM_CUSTOM = 2;
    static final int ELEM_IMAGE = 3;
    static final int ELEM_VIDEO = 5;
    static final int ROLE_MEMBER = 200;
    static final int ROLE_ADMIN = 300;
    static final int ROLE_OWNER = 400;
    static final int INVALID_PARAMETERS = 6017;
    static final int NO_PERMISSION = 10007;
    static final int NOT_FOUND = 10010;

    static class Member {
        final String userID;
        int role;
        final long joinTime;
        final Map<String, String> customInfo = new HashMap<>();

        Member(String userID, int role, long joinTime) {
            this.userID = userID;
            this.role = role;
            this.joinTime = joinTime;
        }

        /** An admin of a Work group: marked by the member custom info "role" = "ADMIN". */
        boolean isAdmin() {
            return "ADMIN".equals(customInfo.get("role"));
        }
    }

    static class Group {
        final String id;
        final String type;
        String name;
        String faceUrl = "";
        final long createTime;
        final Map<String, String> customInfo = new HashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();

        Group(String id, String type, String name, long createTime) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.createTime = createTime;
        }

        String owner() {
            for (Member member : members.values()) {
                if (member.role == ROLE_OWNER) {
                    return member.userID;
                }
            }
            return "";
        }
    }

    static class Message {
        final long seq;
        final String msgID;
        final String sender;
        /** The receiving user of a one-to-one message, or null. */
        final String receiver;
        /** The group of a group message, or null. */
        final String groupID;
        final long timestamp;
        final int elemType;
        /** The element: textElem, customElem, imageElem or videoElem, as the SDK names it. */
        final JsonObject elem;

        Message(long seq, String msgID, String sender, String receiver, String groupID, long timestamp, int elemType,
                JsonObject elem) {
            this.seq = seq;
            this.msgID = msgID;
            this.sender = sender;
            this.receiver = receiver;
            this.groupID = groupID;
            this.timestamp = timestamp;
            this.elemType = elemType;
            this.elem = elem;
        }

        String conversationOf(String user) {
            return groupID != null ? "group_" + groupID : "c2c_" + (sender.equals(user) ? receiver : sender);
        }
    }

    private final Store store;
    final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** User → key in Store.files of the chat profile face, used where the office data has no face. */
    private final Map<String, String> faces = new HashMap<>();
    /** User → conversation id → the last message seq that the user deleted with the conversation. */
    private final Map<String, Map<String, Long>> deleted = new HashMap<>();
    /** User → the group events that his chat SDK has not taken yet. */
    private final Map<String, JsonArray> events = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq;

    ChatStore(Store store, Path data) throws Exception {
        this.store = store;
        JsonObject seed = StandInServer.GSON.fromJson(Files.readString(data.resolve("chat.json")), JsonObject.class);
        long now = now();
        JsonObject seedFaces = seed.getAsJsonObject("faces");
        for (String id : seedFaces.keySet()) {
            faces.put(id, putFile(Files.readAllBytes(data.resolve("chat").resolve(seedFaces.get(id).getAsString()))));
        }
        for (JsonElement element : seed.getAsJsonArray("groups")) {
            JsonObject item = element.getAsJsonObject();
            long created = now - item.get("ago").getAsLong();
            Group group = new Group(item.get("id").getAsString(), "Work", item.get("name").getAsString(), created);
            putAll(group.customInfo, item.getAsJsonObject("customInfo"));
            for (JsonElement id : item.getAsJsonArray("members")) {
                group.members.put(id.getAsString(), new Member(id.getAsString(), ROLE_MEMBER, created));
            }
            group.members.get(item.get("owner").getAsString()).role = ROLE_OWNER;
            JsonObject memberCustomInfo = item.getAsJsonObject("memberCustomInfo");
            for (String id : memberCustomInfo.keySet()) {
                putAll(group.members.get(id).customInfo, memberCustomInfo.getAsJsonObject(id));
            }
            groups.put(group.id, group);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("messages")) {
            items.add(element.getAsJsonObject());
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("ago").getAsLong()).reversed());
        for (JsonObject item : items) {
            JsonObject elem = new JsonObject();
            int type;
            if (item.has("text")) {
                type = ELEM_TEXT;
                elem.addProperty("text", item.get("text").getAsString());
            } else if (item.has("custom")) {
                type = ELEM_CUSTOM;
                elem.addProperty("data", StandInServer.GSON.toJson(item.get("custom")));
                elem.addProperty("description", item.get("description").getAsString());
            } else if (item.has("image")) {
                type = ELEM_IMAGE;
                elem = image(Files.readAllBytes(data.resolve("chat").resolve(item.get("image").getAsString())));
            } else {
                type = ELEM_VIDEO;
                elem = video(Files.readAllBytes(data.resolve("chat").resolve(item.get("video").getAsString())),
                        item.get("duration").getAsInt(),
                        Files.readAllBytes(data.resolve("chat").resolve(item.get("snapshot").getAsString())));
            }
            messages.add(new Message(++seq, UUID.randomUUID().toString(), item.get("sender").getAsString(),
                    item.has("receiver") ? item.get("receiver").getAsString() : null,
                    item.has("group") ? item.get("group").getAsString() : null,
                    now - item.get("ago").getAsLong(), type, elem));
        }
    }

    private static void putAll(Map<String, String> map, JsonObject values) {
        if (values != null) {
            for (String key : values.keySet()) {
                map.put(key, values.get(key).getAsString());
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- users

    JsonObject user(String id) {
        JsonObject user = store.users.get(id);
        JsonObject info = new JsonObject();
        info.addProperty("userID", id);
        if (user == null) {
            // a deleted account: its chats and messages stay, named by its id, and lookups of profiles leave it out
            info.addProperty("nickName", id);
            info.addProperty("faceUrl", "");
            return info;
        }
        info.addProperty("nickName", user.get("nickname").getAsString());
        String face = user.get("face").getAsString();
        info.addProperty("faceUrl", face.isEmpty() && faces.containsKey(id) ? "files/" + faces.get(id) : face);
        info.addProperty("selfSignature", user.get("signature").getAsString());
        info.addProperty("role", user.get("role").getAsInt());
        return info;
    }

    /** The profiles of the known users among the ids. */
    JsonArray users(List<String> ids) {
        if (ids.isEmpty()) {
            throw new ApiError(INVALID_PARAMETERS, "userIDList is empty");
        }
        JsonArray users = new JsonArray();
        for (String id : ids) {
            if (store.users.containsKey(id)) {
                users.add(user(id));
            }
        }
        return users;
    }

    private void checkUser(String id) {
        if (id == null || !store.users.containsKey(id)) {
            throw new ApiError(INVALID_PARAMETERS, "unknown user " + id);
        }
    }

    // ---- groups

    Group group(String groupID) {
        Group group = groups.get(groupID);
        if (group == null) {
            throw new ApiError(NOT_FOUND, "group not found: " + groupID);
        }
        return group;
    }

    /** The group, of which the user must be a member. */
    Group memberGroup(String user, String groupID) {
        Group group = group(groupID);
        if (!group.members.containsKey(user)) {
            throw new ApiError(NO_PERMISSION, "not a member of " + groupID);
        }
        return group;
    }

    private Group ownedGroup(String user, String groupID) {
        Group group = memberGroup(user, groupID);
        if (group.members.get(user).role != ROLE_OWNER) {
            throw new ApiError(NO_PERMISSION, "only the owner may do this");
        }
        return group;
    }

    JsonObject groupInfo(Group group, String user) {
        JsonObject info = new JsonObject();
        info.addProperty("groupID", group.id);
        info.addProperty("groupType", group.type);
        info.addProperty("groupName", group.name);
        info.addProperty("faceUrl", group.faceUrl);
        info.addProperty("owner", group.owner());
        info.addProperty("createTime", group.createTime);
        info.addProperty("memberCount", group.members.size());
        Member member = group.members.get(user);
        info.addProperty("role", member == null ? 0 : member.role);
        info.add("customInfo", StandInServer.GSON.toJsonTree(group.customInfo));
        return info;
    }

    synchronized String createGroup(String user, JsonObject info, List<String> memberIDs) {
        String name = string(info, "groupName");
        if (name == null || name.isEmpty()) {
            throw new ApiError(INVALID_PARAMETERS, "groupName is empty");
        }
        for (String id : memberIDs) {
            checkUser(id);
        }
        String type = string(info, "groupType");
        Group group = new Group("@TGS#2" + randomId(), type == null ? "Work" : type, name, now());
        group.members.put(user, new Member(user, ROLE_OWNER, group.createTime));
        for (String id : memberIDs) {
            group.members.putIfAbsent(id, new Member(id, ROLE_MEMBER, group.createTime));
        }
        setGroupInfo(group, info);
        groups.put(group.id, group);
        return group.id;
    }

    private String randomId() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            id.append(letters.charAt(random.nextInt(letters.length())));
        }
        return id.toString();
    }

    synchronized JsonArray joinedGroups(String user) {
        JsonArray list = new JsonArray();
        for (Group group : groups.values()) {
            if (group.members.containsKey(user)) {
                list.add(groupInfo(group, user));
            }
        }
        return list;
    }

    synchronized JsonArray groupsInfo(String user, List<String> groupIDs) {
        JsonArray results = new JsonArray();
        for (String id : groupIDs) {
            JsonObject result = new JsonObject();
            Group group = groups.get(id);
            result.addProperty("resultCode", group == null ? NOT_FOUND : 0);
            result.addProperty("resultMessage", group == null ? "group not found" : "");
            JsonObject info = group == null ? new JsonObject() : groupInfo(group, user);
            info.addProperty("groupID", id);
            result.add("groupInfo", info);
            results.add(result);
        }
        return results;
    }

    /** Name, face and custom info, where the info sets them; any member of a Work group may. */
    synchronized void setGroupInfo(String user, JsonObject info) {
        setGroupInfo(memberGroup(user, string(info, "groupID")), info);
    }

    private static void setGroupInfo(Group group, JsonObject info) {
        String name = string(info, "groupName");
        if (name != null && !name.isEmpty()) {
            group.name = name;
        }
        String face = string(info, "faceUrl");
        if (face != null) {
            group.faceUrl = face;
        }
        if (info.has("customInfo") && info.get("customInfo").isJsonObject()) {
            putAll(group.customInfo, info.getAsJsonObject("customInfo"));
        }
    }

    JsonObject memberInfo(Member member) {
        JsonObject info = user(member.userID);
        info.remove("selfSignature");
        info.remove("role");
        info.addProperty("role", member.role);
        info.addProperty("joinTime", member.joinTime);
        info.add("customInfo", StandInServer.GSON.toJsonTree(member.customInfo));
        return info;
    }

    /** Members by filter (0 all, 1 owner, 2 admin, 4 common; by the SDK role), 100 a page from nextSeq. */
    synchronized JsonObject memberList(String user, String groupID, int filter, long nextSeq) {
        Group group = memberGroup(user, groupID);
        List<Member> passing = new ArrayList<>();
        for (Member member : group.members.values()) {
            if (filter == 0 || (filter & 1) != 0 && member.role == ROLE_OWNER
                    || (filter & 2) != 0 && member.role == ROLE_ADMIN || (filter & 4) != 0 && member.role == ROLE_MEMBER) {
                passing.add(member);
            }
        }
        JsonArray page = new JsonArray();
        int end = (int) Math.min(passing.size(), nextSeq + 100);
        for (int i = (int) nextSeq; i < end; i++) {
            page.add(memberInfo(passing.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextSeq", end < passing.size() ? end : 0);
        result.add("memberInfoList", page);
        return result;
    }

    private static JsonObject operation(String id, int result) {
        JsonObject item = new JsonObject();
        item.addProperty("memberID", id);
        item.addProperty("result", result);
        return item;
    }

    /** Any member may invite: unknown users fail (0), members already in are invalid (2), the rest join (1). */
    synchronized JsonArray invite(String user, String groupID, List<String> ids) {
        Group group = memberGroup(user, groupID);
        JsonArray results = new JsonArray();
        for (String id : ids) {
            if (!store.users.containsKey(id)) {
                results.add(operation(id, 0));
            } else if (group.members.containsKey(id)) {
                results.add(operation(id, 2));
            } else {
                group.members.put(id, new Member(id, ROLE_MEMBER, now()));
                results.add(operation(id, 1));
            }
        }
        return results;
    }

    /** The owner removes anyone but himself, an admin removes common members; others fail (0). */
    synchronized JsonArray kick(String user, String groupID, List<String> ids) {
        Group group = memberGroup(user, groupID);
        Member operator = group.members.get(user);
        if (operator.role != ROLE_OWNER && !operator.isAdmin()) {
            throw new ApiError(NO_PERMISSION, "only the owner or an admin may remove members");
        }
        Set<String> told = new HashSet<>(group.members.keySet());
        JsonArray results = new JsonArray();
        JsonArray removed = new JsonArray();
        for (String id : ids) {
            Member member = group.members.get(id);
            boolean allowed = member != null && member.role != ROLE_OWNER
                    && (operator.role == ROLE_OWNER || !member.isAdmin());
            if (allowed) {
                group.members.remove(id);
                removed.add(memberInfo(member));
            }
            results.add(operation(id, allowed ? 1 : 0));
        }
        if (!removed.isEmpty()) {
            JsonObject event = new JsonObject();
            event.addProperty("groupID", groupID);
            event.add("opUser", memberInfo(operator));
            event.add("memberList", removed);
            for (String id : told) {
                events.computeIfAbsent(id, key -> new JsonArray()).add(event.deepCopy());
            }
        }
        return results;
    }

    /** The user's group events since he last took them. */
    synchronized JsonArray takeEvents(String user) {
        // The chat SDK hands member removals to a group listener as they happen; here they wait in
        // events until the user's client asks for them, and each call takes and clears the user's
        // whole queue at once.
        JsonArray taken = events.remove(user);
        return taken == null ? new JsonArray() : taken;
    }

    synchronized void dismiss(String user, String groupID) {
        ownedGroup(user, groupID);
        groups.remove(groupID);
        messages.removeIf(message -> groupID.equals(message.groupID));
    }

    synchronized void transferOwner(String user, String groupID, String newOwner) {
        Group group = ownedGroup(user, groupID);
        Member member = group.members.get(newOwner);
        if (member == null || newOwner.equals(user)) {
            throw new ApiError(INVALID_PARAMETERS, "not another member: " + newOwner);
        }
        member.role = ROLE_OWNER;
        group.members.get(user).role = ROLE_MEMBER;
    }

    /** Sets a member's custom info (an empty value removes the key): the member himself, the owner or an admin. */
    synchronized void setMemberInfo(String user, String groupID, JsonObject info) {
        Group group = memberGroup(user, groupID);
        Member member = group.members.get(string(info, "userID"));
        if (member == null) {
            throw new ApiError(INVALID_PARAMETERS, "not a member: " + string(info, "userID"));
        }
        Member operator = group.members.get(user);
        if (operator != member && operator.role != ROLE_OWNER && !operator.isAdmin()) {
            throw new ApiError(NO_PERMISSION, "only the owner or an admin may set another member");
        }
        JsonObject custom = info.has("customInfo") && info.get("customInfo").isJsonObject()
                ? info.getAsJsonObject("customInfo") : new JsonObject();
        for (String key : custom.keySet()) {
            String value = custom.get(key).getAsString();
            if (value.isEmpty()) {
                member.customInfo.remove(key);
            } else {
                member.customInfo.put(key, value);
            }
        }
    }

    // ---- conversations

    private boolean visible(Message message, String user) {
        boolean party = message.groupID != null
                ? groups.containsKey(message.groupID) && groups.get(message.groupID).members.containsKey(user)
                : message.sender.equals(user) || message.receiver.equals(user);
        return party && message.seq > deleted.getOrDefault(user, Map.of()).getOrDefault(message.conversationOf(user), 0L);
    }

    /** The user's conversations newest first, count of them from nextSeq. */
    synchronized JsonObject conversations(String user, long nextSeq, int count) {
        Map<String, Message> last = new LinkedHashMap<>();
        for (Message message : messages) {
            if (visible(message, user)) {
                last.put(message.conversationOf(user), message);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        Map<String, Long> order = new HashMap<>();
        for (Group group : groups.values()) {
            String id = "group_" + group.id;
            if (group.members.containsKey(user) && !last.containsKey(id)
                    && !deleted.getOrDefault(user, Map.of()).containsKey(id)) {
                list.add(conversation(user, id, null));
                order.put(id, group.members.get(user).joinTime);
            }
        }
        for (Map.Entry<String, Message> entry : last.entrySet()) {
            list.add(conversation(user, entry.getKey(), entry.getValue()));
            order.put(entry.getKey(), entry.getValue().timestamp);
        }
        list.sort(Comparator.comparingLong(
                (JsonObject item) -> order.get(item.get("conversationID").getAsString())).reversed());
        JsonArray page = new JsonArray();
        int end = (int) Math.min(list.size(), nextSeq + count);
        for (int i = (int) nextSeq; i < end; i++) {
            page.add(list.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextSeq", end);
        result.addProperty("finished", end >= list.size());
        result.add("conversationList", page);
        return result;
    }

    private JsonObject conversation(String user, String id, Message last) {
        JsonObject conversation = new JsonObject();
        conversation.addProperty("conversationID", id);
        if (id.startsWith("group_")) {
            Group group = groups.get(id.substring(6));
            conversation.addProperty("type", 2);
            conversation.addProperty("groupID", group.id);
            conversation.addProperty("groupType", group.type);
            conversation.addProperty("showName", group.name);
            conversation.addProperty("faceUrl", group.faceUrl);
        } else {
            JsonObject peer = user(id.substring(4));
            conversation.addProperty("type", 1);
            conversation.addProperty("userID", peer.get("userID").getAsString());
            conversation.addProperty("showName", peer.get("nickName").getAsString());
            conversation.addProperty("faceUrl", peer.get("faceUrl").getAsString());
        }
        if (last != null) {
            conversation.add("lastMessage", message(last, user));
        }
        return conversation;
    }

    /** Hides the conversation and its messages so far from the user; a newer message brings it back. */
    synchronized void deleteConversation(String user, String conversationID) {
        checkConversation(user, conversationID);
        deleted.computeIfAbsent(user, key -> new HashMap<>()).put(conversationID, seq);
    }

    private void checkConversation(String user, String conversationID) {
        if (conversationID != null && conversationID.startsWith("group_")) {
            memberGroup(user, conversationID.substring(6));
        } else if (conversationID == null || !conversationID.startsWith("c2c_")) {
            throw new ApiError(INVALID_PARAMETERS, "invalid conversationID " + conversationID);
        } else {
            checkUser(conversationID.substring(4));
        }
    }

    // ---- messages

    JsonObject message(Message message, String user) {
        JsonObject json = new JsonObject();
        JsonObject sender = user(message.sender);
        json.addProperty("msgID", message.msgID);
        json.addProperty("timestamp", message.timestamp);
        json.addProperty("sender", message.sender);
        json.addProperty("nickName", sender.get("nickName").getAsString());
        json.addProperty("faceUrl", sender.get("faceUrl").getAsString());
        if (message.groupID != null) {
            json.addProperty("groupID", message.groupID);
        } else {
            json.addProperty("userID", message.sender.equals(user) ? message.receiver : message.sender);
        }
        json.addProperty("elemType", message.elemType);
        json.addProperty("status", 2);
        json.add(elemName(message.elemType), message.elem.deepCopy());
        return json;
    }

    private static String elemName(int type) {
        return type == ELEM_TEXT ? "textElem" : type == ELEM_CUSTOM ? "customElem" : type == ELEM_IMAGE ? "imageElem" : "videoElem";
    }

    /** Stores a seed file for download; answers its key in Store.files. */
    private String putFile(byte[] data) {
        String key = "im/" + UUID.randomUUID().toString().replace("-", "");
        store.files.put(key, data);
        return key;
    }

    private static BufferedImage readImage(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("not an image file");
        }
        return image;
    }

    /** An image element: the one stored picture as original, thumb and large. */
    private JsonObject image(byte[] data) throws IOException {
        BufferedImage picture = readImage(data);
        String key = putFile(data);
        JsonArray list = new JsonArray();
        // The chat service stores scaled-down thumb (type 1) and large (type 2) copies of an
        // image, each with its own size and dimensions; here all three entries point at the same
        // stored file and carry the original's size, width and height.
        for (int type = 0; type < 3; type++) {
            JsonObject image = new JsonObject();
            image.addProperty("uuid", key.substring(3));
            image.addProperty("type", type);
            image.addProperty("size", data.length);
            image.addProperty("width", picture.getWidth());
            image.addProperty("height", picture.getHeight());
            image.addProperty("url", "files/" + key);
            list.add(image);
        }
        JsonObject elem = new JsonObject();
        elem.add("imageList", list);
        return elem;
    }

    private JsonObject video(byte[] data, int duration, byte[] snapshot) throws IOException {
        BufferedImage picture = readImage(snapshot);
        String videoKey = putFile(data);
        String snapshotKey = putFile(snapshot);
        JsonObject elem = new JsonObject();
        elem.addProperty("videoUUID", videoKey.substring(3));
        elem.addProperty("videoSize", data.length);
        elem.addProperty("duration", duration);
        elem.addProperty("videoUrl", "files/" + videoKey);
        elem.addProperty("snapshotUUID", snapshotKey.substring(3));
        elem.addProperty("snapshotSize", snapshot.length);
        elem.addProperty("snapshotWidth", picture.getWidth());
        elem.addProperty("snapshotHeight", picture.getHeight());
        elem.addProperty("snapshotUrl", "files/" + snapshotKey);
        return elem;
    }

    private Message byId(String msgID) {
        for (Message message : messages) {
            if (message.msgID.equals(msgID)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Stores a message (text or custom) from the user to the receiver or the group. A forward copies the element of a
     * message that the user can see, media included.
     */
    synchronized JsonObject send(String user, JsonObject message, String receiver, String groupID) {
        if (groupID != null) {
            memberGroup(user, groupID);
        } else {
            checkUser(receiver);
        }
        String msgID = string(message, "msgID");
        if (msgID == null || byId(msgID) != null) {
            throw new ApiError(INVALID_PARAMETERS, "invalid msgID " + msgID);
        }
        int type = message.get("elemType").getAsInt();
        JsonObject elem;
        String forwardID = string(message, "forwardMsgID");
        if (forwardID != null) {
            Message source = byId(forwardID);
            if (source == null || !visible(source, user)) {
                throw new ApiError(INVALID_PARAMETERS, "no message " + forwardID + " to forward");
            }
            type = source.elemType;
            elem = source.elem.deepCopy();
        } else if (type == ELEM_TEXT || type == ELEM_CUSTOM) {
            JsonObject given = message.has(elemName(type)) ? message.getAsJsonObject(elemName(type)) : null;
            if (given == null || type == ELEM_TEXT && (string(given, "text") == null || string(given, "text").isEmpty())) {
                throw new ApiError(INVALID_PARAMETERS, "empty message");
            }
            elem = given;
        } else {
            throw new ApiError(INVALID_PARAMETERS, "unsupported message of type " + type);
        }
        long time = Math.max(now(), messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp);
        Message stored = new Message(++seq, msgID, user, groupID == null ? receiver : null, groupID, time, type, elem);
        messages.add(stored);
        return message(stored, user);
    }

    /** The messages with the ids that the user can see, in the order asked. */
    synchronized JsonArray find(String user, List<String> msgIDs) {
        JsonArray list = new JsonArray();
        for (String msgID : msgIDs) {
            Message message = byId(msgID);
            if (message != null && visible(message, user)) {
                list.add(message(message, user));
            }
        }
        return list;
    }

    /** count messages of the conversation before lastMsgID (null: from the newest), newest first. */
    synchronized JsonArray history(String user, String conversationID, int count, String lastMsgID) {
        checkConversation(user, conversationID);
        long before = Long.MAX_VALUE;
        if (lastMsgID != null) {
            Message last = byId(lastMsgID);
            if (last == null) {
                throw new ApiError(INVALID_PARAMETERS, "unknown lastMsg " + lastMsgID);
            }
            before = last.seq;
        }
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message message = messages.get(i);
            if (message.seq < before && visible(message, user) && message.conversationOf(user).equals(conversationID)) {
                list.add(message(message, user));
            }
        }
        return list;
    }

    /**
     * Local search of the user's messages, newest first: in one conversation (a page of its hits, totalCount = hits)
     * or in all (a page of conversations with their hits, totalCount = conversations). A message matches when it has one of the types (if any) and contains one of the
     * keywords (if any) in its text or custom description, within the time window.
     */
    synchronized JsonObject search(String user, JsonObject param) {
        String conversationID = string(param, "conversationID");
        List<String> keywords = strings(param, "keywordList");
        Set<Integer> types = new HashSet<>();
        if (param.has("messageTypeList")) {
            for (JsonElement type : param.getAsJsonArray("messageTypeList")) {
                types.add(type.getAsInt());
            }
        }
        if (keywords.isEmpty() && types.isEmpty()) {
            throw new ApiError(INVALID_PARAMETERS, "keywordList and messageTypeList are both empty");
        }
        if (conversationID != null) {
            checkConversation(user, conversationID);
        }
        long position = param.has("searchTimePosition") ? param.get("searchTimePosition").getAsLong() : 0;
        long period = param.has("searchTimePeriod") ? param.get("searchTimePeriod").getAsLong() : 0;
        long end = position == 0 ? Long.MAX_VALUE : position;
        long start = period == 0 ? Long.MIN_VALUE : (position == 0 ? now() : position) - period;
        int pageIndex = param.has("pageIndex") ? param.get("pageIndex").getAsInt() : 0;
        int pageSize = param.has("pageSize") ? param.get("pageSize").getAsInt() : 100;

        Map<String, List<Message>> hits = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            String conversation = message.conversationOf(user);
            if (visible(message, user) && (conversationID == null || conversationID.equals(conversation))
                    && message.timestamp <= end && message.timestamp >= start
                    && (types.isEmpty() || types.contains(message.elemType)) && matches(message, keywords)) {
                hits.computeIfAbsent(conversation, key -> new ArrayList<>()).add(message);
            }
        }
        JsonArray items = new JsonArray();
        int total;
        if (conversationID != null) {
            List<Message> found = hits.getOrDefault(conversationID, List.of());
            total = found.size();
            List<Message> page = found.subList(Math.min(total, pageIndex * pageSize),
                    Math.min(total, (pageIndex + 1) * pageSize));
            if (!page.isEmpty()) {
                items.add(item(user, conversationID, total, page));
            }
        } else {
            List<String> conversations = new ArrayList<>(hits.keySet());
            total = conversations.size();
            for (String id : conversations.subList(Math.min(total, pageIndex * pageSize),
                    Math.min(total, (pageIndex + 1) * pageSize))) {
                items.add(item(user, id, hits.get(id).size(), hits.get(id)));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalCount", total);
        result.add("messageSearchResultItems", items);
        return result;
    }

    private static boolean matches(Message message, List<String> keywords) {
        if (keywords.isEmpty()) {
            return true;
        }
        String text = message.elemType == ELEM_TEXT ? string(message.elem, "text")
                : message.elemType == ELEM_CUSTOM ? string(message.elem, "description") : null;
        if (text == null) {
            return false;
        }
        for (String keyword : keywords) {
            if (text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject item(String user, String conversationID, int count, List<Message> list) {
        JsonObject item = new JsonObject();
        item.addProperty("conversationID", conversationID);
        item.addProperty("messageCount", count);
        JsonArray messageList = new JsonArray();
        for (Message message : list) {
            messageList.add(message(message, user));
        }
        item.add("messageList", messageList);
        return item;
    }

    // ---- helpers

    static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    static List<String> strings(JsonObject object, String name) {
        List<String> list = new ArrayList<>();
        if (object.has(name) && object.get(name).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(name)) {
                if (!element.getAsString().isEmpty()) {
                    list.add(element.getAsString());
                }
            }
        }
        return list;
    }
}
