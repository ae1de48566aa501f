/*
 * Serves fixed catalogues read from data/ai.json once, when register runs, so changes to that file
 * need a restart; nothing is fetched from the real AI speech or Baidu services.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the AI speech content service (paths "aispeech/<call>", as
 * util.AispeechUtils sends them) and Baidu's open content API (paths "baidu/<call>", as
 * talkypenlibrary.baidu.BaiduOpenApi sends them). Both are outside servers that can't be had here.
 * Content comes from data/ai.json; covers and track files are served under "files/ai/". Baidu knows
 * the toys by their udid (the uuid the app server hands out); what Baidu keeps of a toy, bound to the
 * account (thirdPartBind) and what it plays, is in Store.Toy.state "baidu".
 */
class AiApi {
    /** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz) is 417 bytes; 38 of them make a second. */
    private static final int FRAME = 417;
    private static final int FRAMES = 38;

    static void register(StubServer server) throws IOException {
        JsonObject data = new JsonParser().parse(StubServer.data("ai.json")).getAsJsonObject();
        JsonObject ai = data.getAsJsonObject("aispeech");
        JsonObject baiduData = data.getAsJsonObject("baidu");
        Store store = server.store;
        server.route("aispeech/getHome", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : ai.getAsJsonArray("home")) {
                JsonObject item = element.getAsJsonObject();
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("sortid", item.get("sortid").getAsString());
                entry.put("sortname", item.get("sortname").getAsString());
                entry.put("sortimg", file(server, "ai/" + item.get("sortimg").getAsString()));
                entry.put("layernumber", item.get("layernumber").getAsString());
                entry.put("collection", "0");
                entry.put("edittime", ai.get("version").getAsString());
                list.add(entry);
            }
            return Answer.ok(list);
        });
        server.route("aispeech/getHomeList", req -> {
            String version = ai.get("version").getAsString();
            // the phone's copy is current: no data, the phone keeps its cache
            Map<String, Object> answer = Answer.ok(version);
            if (version.equals(req.get("cache"))) {
                answer.put("data", null);
                return answer;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement element : ai.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject();
                List<Map<String, Object>> albumList = new ArrayList<>();
                for (JsonElement id : category.getAsJsonArray("albums")) {
                    JsonObject album = album(ai, id.getAsInt());
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("album_id", id.getAsInt());
                    entry.put("coverUrlSmall", file(server, "ai/" + album.get("cover").getAsString()));
                    entry.put("title", album.get("title").getAsString());
                    albumList.add(entry);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("category", category.get("category").getAsString());
                row.put("albumList", albumList);
                rows.add(row);
            }
            answer.put("data", rows);
            return answer;
        });
        server.route("aispeech/albumDetails", req -> {
            JsonObject album = album(ai, intParam(req, "album_id"));
            if (album == null) {
                return aiResult(0, 0, "专辑不存在", null);
            }
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("id", album.get("id").getAsInt());
            details.put("title", album.get("title").getAsString());
            details.put("intro", album.get("intro").isJsonNull() ? null : album.get("intro").getAsString());
            details.put("tags", album.get("tags").getAsString());
            details.put("author", album.get("author").getAsString());
            details.put("releaseTime", album.get("releaseTime").getAsString());
            details.put("coverUrlSmall", file(server, "ai/" + album.get("cover").getAsString()));
            details.put("trackCount", album.getAsJsonArray("tracks").size());
            List<Object> list = new ArrayList<>();
            list.add(details);
            return aiResult(1, 1, "ok", list);
        });
        server.route("aispeech/searchByAlbumId", req -> {
            JsonObject album = album(ai, intParam(req, "album_id"));
            if (album == null) {
                return aiResult(0, 0, "专辑不存在", null);
            }
            List<Map<String, Object>> tracks = new ArrayList<>();
            for (int i = 0; i < album.getAsJsonArray("tracks").size(); i++) {
                tracks.add(track(server, album, i));
            }
            return page(req, tracks);
        });
        server.route("aispeech/musicSearch", req -> {
            String keyword = req.get("keyword").trim();
            if (keyword.isEmpty()) {
                return aiResult(0, 0, "请输入搜索内容", null);
            }
            List<Map<String, Object>> tracks = new ArrayList<>();
            for (JsonElement element : ai.getAsJsonArray("albums")) {
                JsonObject album = element.getAsJsonObject();
                for (int i = 0; i < album.getAsJsonArray("tracks").size(); i++) {
                    Map<String, Object> track = track(server, album, i);
                    if (((String) track.get("trackTitle")).contains(keyword)) {
                        tracks.add(track);
                    }
                }
            }
            return page(req, tracks);
        });

        server.route("baidu/getAlbum", req -> {
            // Only an empty access_token is refused; any other value passes, where the real Baidu
            // API checks the token itself.
            if (req.get("access_token").isEmpty()) {
                return baiduError(110, "access_token invalid");
            }
            String category = req.get("category");
            int psize = baiduData.get("psize").getAsInt();
            int page = Math.max(1, intParam(req, "page"));
            JsonArray albums = baiduData.getAsJsonObject("categories").getAsJsonArray(category);
            List<Map<String, Object>> list = new ArrayList<>();
            int total = albums == null ? 0 : albums.size();
            for (int i = (page - 1) * psize; i < Math.min(total, page * psize); i++) {
                JsonObject album = albums.get(i).getAsJsonObject();
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("album_id", album.get("album_id").getAsString());
                entry.put("album_name", album.get("album_name").getAsString());
                entry.put("track_num", album.getAsJsonArray("tracks").size());
                entry.put("cover_url", cover(server, album));
                list.add(entry);
            }
            Map<String, Object> pageAnswer = new LinkedHashMap<>();
            pageAnswer.put("tags", category);
            pageAnswer.put("page", String.valueOf(page));
            pageAnswer.put("psize", String.valueOf(psize));
            pageAnswer.put("total", String.valueOf(total));
            pageAnswer.put("list", list);
            return baiduOk(pageAnswer);
        });
        server.route("baidu/getTrack", req -> {
            if (req.get("access_token").isEmpty()) {
                return baiduError(110, "access_token invalid");
            }
            JsonObject album = baiduAlbum(baiduData, req.get("album_id"));
            if (album == null) {
                return baiduError(404, "album not found");
            }
            int psize = intParam(req, "psize");
            List<Map<String, Object>> list = new ArrayList<>();
            JsonArray tracks = album.getAsJsonArray("tracks");
            for (int i = 0; i < tracks.size() && i < psize; i++) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", tracks.get(i).getAsJsonArray().get(0).getAsString());
                entry.put("name", tracks.get(i).getAsJsonArray().get(1).getAsString());
                entry.put("cover_url", cover(server, album));
                list.add(entry);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("list", list);
            return baiduOk(body);
        });
        server.route("baidu/isHasedBind", req -> {
            if (req.get("access_token").isEmpty()) {
                return baiduError(110, "access_token invalid");
            }
            Map<String, Object> device = baiduDevice(store, req.get("device_uuid"));
            if (device == null) {
                return baiduError(4, "设备不存在");
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("bind", device.containsKey("bound"));
            return baiduOk(body);
        });
        server.route("baidu/thirdPartBind", req -> {
            Map<String, Object> device = baiduDevice(store, req.get("device_uuid"));
            if (req.get("access_token").isEmpty() || device == null || req.get("bind_token").isEmpty()) {
                return baiduError(2, "绑定失败");
            }
            // Any non-empty bind_token is stored as the binding without being checked with Baidu.
            device.put("bound", req.get("bind_token"));
            return baiduOk(new LinkedHashMap<>());
        });
        server.route("baidu/play", req -> {
            if (req.get("access_token").isEmpty()) {
                return baiduError(110, "access_token invalid");
            }
            Map<String, Object> device = baiduDevice(store, req.get("device_uuid"));
            if (device == null || !device.containsKey("bound")) {
                return baiduError(3, "设备未绑定");
            }
            if ("0".equals(DeviceApi.state(baiduToy(store, req.get("device_uuid")), "online"))) {
                return baiduError(5, "设备不在线");
            }
            JsonObject album = baiduAlbum(baiduData, req.get("album_id"));
            String name = album == null ? null : baiduTrackName(album, req.get("track_id"));
            if (name == null) {
                return baiduError(-2, "track not found");
            }
            Map<String, Object> playing = new LinkedHashMap<>();
            playing.put("album_id", req.get("album_id"));
            playing.put("track_id", req.get("track_id"));
            playing.put("name", name);
            // The play is only recorded in the toy's state; no toy is told to start, where the
            // real call starts playback on the device.
            device.put("playing", playing);
            return baiduOk(playing);
        });
    }

    private static Store.Toy baiduToy(Store store, String uuid) {
        for (Store.Toy toy : store.toys.values()) {
            if (toy.udid != null && toy.udid.equals(uuid)) {
                return toy;
            }
        }
        return null;
    }

    /** What Baidu keeps of the toy with this udid, or null when there is no such toy. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> baiduDevice(Store store, String uuid) {
        Store.Toy toy = baiduToy(store, uuid);
        return toy == null ? null : (Map<String, Object>) toy.state.computeIfAbsent("baidu", key -> new LinkedHashMap<String, Object>());
    }

    private static int intParam(StubServer.Req req, String name) {
        try {
            return Integer.parseInt(req.get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject album(JsonObject ai, int id) {
        for (JsonElement element : ai.getAsJsonArray("albums")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Track i of an album as the AI service lists it; its file is served by the stand-in. */
    private static Map<String, Object> track(StubServer server, JsonObject album, int i) throws IOException {
        JsonArray track = album.getAsJsonArray("tracks").get(i).getAsJsonArray();
        int albumId = album.get("id").getAsInt();
        int id = albumId * 100 + i + 1;
        String albumTitle = album.get("title").getAsString();
        String url = audio(server, "ai/" + id + ".mp3");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("albumId", albumId);
        entry.put("albumTitle", albumTitle);
        entry.put("trackTitle", albumTitle + "——" + track.get(0).getAsString());
        entry.put("author", album.get("author").getAsString());
        entry.put("duration", track.get(1).getAsInt());
        entry.put("playUrl64", url);
        entry.put("playSize64", FRAME * FRAMES);
        entry.put("playUrl32", url);
        entry.put("playSize32", FRAME * FRAMES);
        entry.put("coverUrlSmall", file(server, "ai/" + album.get("cover").getAsString()));
        return entry;
    }

    /** One page (from 1, "pagesize" long) of a track list; total counts the whole list. */
    private static Map<String, Object> page(StubServer.Req req, List<Map<String, Object>> tracks) {
        int page = Math.max(1, intParam(req, "page"));
        int size = Math.max(1, intParam(req, "pagesize"));
        int from = Math.min(tracks.size(), (page - 1) * size);
        return aiResult(1, tracks.size(), "ok", new ArrayList<Object>(tracks.subList(from, Math.min(tracks.size(), from + size))));
    }

    private static Map<String, Object> aiResult(int code, int total, String msg, List<?> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("total", total);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    /** The URL of a cover from data/ai-covers, copied into the served files on first use. */
    private static String file(StubServer server, String name) throws IOException {
        File served = new File(server.uploads, name);
        if (!served.exists()) {
            served.getParentFile().mkdirs();
            Files.copy(new File(StubServer.DATA, "ai-covers/" + served.getName()).toPath(), served.toPath());
        }
        return server.url() + "files/" + name;
    }

    /** The URL of a track's file: a second of silence, written on first use. */
    private static String audio(StubServer server, String name) throws IOException {
        File served = new File(server.uploads, name);
        if (!served.exists()) {
            served.getParentFile().mkdirs();
            // Every track file is the same second of silence, 417 × 38 = 15846 bytes, which is
            // also the size track() reports for both bitrates, in place of real audio.
            byte[] bytes = new byte[FRAME * FRAMES];
            for (int i = 0; i < bytes.length; i += FRAME) {
                bytes[i] = (byte) 0xFF;
                bytes[i + 1] = (byte) 0xFB;
                bytes[i + 2] = (byte) 0x90;
                bytes[i + 3] = (byte) 0x64;
            }
            Files.write(served.toPath(), bytes);
        }
        return server.url() + "files/" + name;
    }

    private static JsonObject baiduAlbum(JsonObject baiduData, String albumId) {
        for (Map.Entry<String, JsonElement> category : baiduData.getAsJsonObject("categories").entrySet()) {
            for (JsonElement element : category.getValue().getAsJsonArray()) {
                if (element.getAsJsonObject().get("album_id").getAsString().equals(albumId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String baiduTrackName(JsonObject album, String trackId) {
        for (JsonElement element : album.getAsJsonArray("tracks")) {
            if (element.getAsJsonArray().get(0).getAsString().equals(trackId)) {
                return element.getAsJsonArray().get(1).getAsString();
            }
        }
        return null;
    }

    private static Map<String, Object> cover(StubServer server, JsonObject album) throws IOException {
        Map<String, Object> cover = new LinkedHashMap<>();
        cover.put("small", file(server, "ai/" + album.get("cover").getAsString()));
        cover.put("middle", "");
        cover.put("large", "");
        return cover;
    }

    private static Map<String, Object> baiduOk(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("msg", "success");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> baiduError(int status, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        return answer;
    }
}
