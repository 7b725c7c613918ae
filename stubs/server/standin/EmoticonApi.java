/*
 * The emoticon endpoints of the chat backend (ChatApi) in the stand-in server: the emoticon groups and each user's
 * favourites (group "0"), seeded from stubs/data/emoticons.json with the images in stubs/data/emoticons.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.ApiError;

class EmoticonApi {

    static void register(StandInServer server, Path data) throws Exception {
        JsonObject seed = StandInServer.GSON.fromJson(Files.readString(data.resolve("emoticons.json")), JsonObject.class);
        try (var images = Files.newDirectoryStream(data.resolve("emoticons"))) {
            for (Path image : images) {
                server.store.files.put("emoticons/" + image.getFileName(), Files.readAllBytes(image));
            }
        }
        // 表情分组 (封面和表情的地址为服务器文件地址) 和所有表情按 id
        JsonArray groups = new JsonArray();
        Map<String, JsonObject> emoticons = new HashMap<>();
        for (JsonElement element : seed.getAsJsonArray("groups")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("id", item.get("id").getAsString());
            group.addProperty("cover", url(server, item.get("cover").getAsString()));
            JsonArray list = new JsonArray();
            for (JsonElement face : item.getAsJsonArray("emoticons")) {
                JsonObject emoticon = emoticon(face.getAsJsonObject().get("id").getAsString(),
                        url(server, face.getAsJsonObject().get("file").getAsString()));
                emoticons.put(emoticon.get("id").getAsString(), emoticon);
                list.add(emoticon);
            }
            group.add("emoticons", list);
            groups.add(group);
        }
        // 每个用户的收藏表情，最新收藏的在前
        Map<String, List<JsonObject>> favorites = new HashMap<>();
        JsonObject seedFavorites = seed.getAsJsonObject("favorites");
        for (String userId : seedFavorites.keySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : seedFavorites.getAsJsonArray(userId)) {
                list.add(emoticons.get(id.getAsString()).deepCopy());
            }
            favorites.put(userId, list);
        }
        String favoriteCover = url(server, seed.get("favoriteCover").getAsString());
        int[] nextId = {1};

        server.route("GET", "emoticons", false, call -> {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", "0");
            favorite.addProperty("cover", favoriteCover);
            JsonArray list = new JsonArray();
            synchronized (favorites) {
                favorites.getOrDefault(call.userId, List.of()).forEach(list::add);
            }
            favorite.add("emoticons", list);
            JsonArray answer = new JsonArray();
            answer.add(favorite);
            answer.addAll(groups.deepCopy());
            return answer;
        });
        // 收藏：url 为上传的图片 (新 id)，或 url + id 为一个已有表情 (用它的 id)
        server.route("POST", "emoticons/favorite", false, call -> {
            String url = call.str("url");
            if (url == null || url.isEmpty()) {
                throw new ApiError(400, "缺少表情地址");
            }
            synchronized (favorites) {
                List<JsonObject> list = favorites.computeIfAbsent(call.userId, user -> new ArrayList<>());
                String id = call.str("id") != null ? call.str("id") : "f" + nextId[0]++;
                for (JsonObject favorite : list) {
                    if (favorite.get("id").getAsString().equals(id)) {
                        throw new ApiError(400, "表情已收藏");
                    }
                }
                JsonObject favorite = emoticon(id, url);
                list.add(0, favorite);
                return favorite;
            }
        });
        // 删除收藏：ids 以逗号分隔 (可带结尾逗号)
        server.route("DELETE", "emoticons/favorite/{ids}", false, call -> {
            List<String> ids = Arrays.asList(call.query.get("ids").split(","));
            synchronized (favorites) {
                favorites.getOrDefault(call.userId, new ArrayList<>()).removeIf(favorite -> ids.contains(favorite.get("id").getAsString()));
            }
            return null;
        });
        // 排序：emoticonsIds 为新的顺序 (JSON 数组，或装着 JSON 数组的字符串)；没列出的收藏按原顺序排在后面
        server.route("PUT", "emoticons/favorite/sort", false, call -> {
            JsonElement given = call.body.get("emoticonsIds");
            if (given == null) {
                throw new ApiError(400, "缺少排序");
            }
            JsonArray ids = given.isJsonArray() ? given.getAsJsonArray()
                    : StandInServer.GSON.fromJson(given.getAsString(), JsonArray.class);
            synchronized (favorites) {
                List<JsonObject> list = favorites.getOrDefault(call.userId, new ArrayList<>());
                List<JsonObject> sorted = new ArrayList<>();
                for (JsonElement id : ids) {
                    for (JsonObject favorite : list) {
                        if (favorite.get("id").getAsString().equals(id.getAsString()) && !sorted.contains(favorite)) {
                            sorted.add(favorite);
                        }
                    }
                }
                if (sorted.size() < ids.size()) {
                    throw new ApiError(400, "表情不在收藏中");
                }
                list.removeAll(sorted);
                list.addAll(0, sorted);
            }
            return null;
        });
    }

    private static String url(StandInServer server, String file) {
        return server.baseUrl + "files/emoticons/" + file;
    }

    private static JsonObject emoticon(String id, String url) {
        JsonObject emoticon = new JsonObject();
        emoticon.addProperty("id", id);
        emoticon.addProperty("url", url);
        return emoticon;
    }
}
