/*
 * Loads home.json once at register time into the static content and copies its app and homeDisplay
 * sections into the server-wide store state. Each listed image is read at startup and then served
 * as fixed bytes. Playback is a per-toy map of list, index and status: play replaces it,
 * getPlayStatus reads it and SetPlayMode edits it. Volume comes from DeviceApi.state, and ListApi
 * supplies the folders, the tracks and the history list.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the home screen's content, the toy's folders, playing on the toy, and
 * the app update check.
 * Content (banner, categories, home display, the newest app) comes from data/home.json; its "images"
 * gives, for each image path of the banner and the home display's heads, the file under data/ served
 * there. Kept for the whole server: "app" (the newest app: versionCode, file, content) and
 * "homeDisplay" (the rows of the home page: filedomain, baiduResult); per toy: "play" (what it plays:
 * list, index, status) and "bdauth" (its Baidu bind token). The toy's folders and what it played
 * ("history") are ListApi's, its being online and its volume DeviceApi's.
 */
class HomeApi {
    /** the largest volume the toy takes (ControlUtils.LEVEL) */
    private static final int MAX_VOLUME = 16;

    static JsonObject content;

    static void register(StubServer server) throws IOException {
        content = new Gson().fromJson(StubServer.data("home.json"), JsonObject.class);
        Store store = server.store;
        store.state.put("app", new Gson().fromJson(content.get("app"), new TypeToken<LinkedHashMap<String, Object>>() {}.getType()));
        store.state.put("homeDisplay", new Gson().fromJson(content.get("homeDisplay"), new TypeToken<LinkedHashMap<String, Object>>() {}.getType()));

        for (Map.Entry<String, JsonElement> image : content.getAsJsonObject("images").entrySet()) {
            byte[] png = Files.readAllBytes(new File(StubServer.DATA, image.getValue().getAsString()).toPath());
            server.route(image.getKey(), req -> png);
        }
        server.route("getBanner", req -> {
            List<Map<String, Object>> banner = new Gson().fromJson(content.get("banner"), new TypeToken<List<LinkedHashMap<String, Object>>>() {}.getType());
            for (Map<String, Object> ad : banner) {
                ad.put("imgurl", server.url() + ad.get("imgurl"));
            }
            return Answer.ok(banner);
        });
        server.route("albumlist", req -> {
            JsonElement list = content.getAsJsonObject("albumlist").get(req.get("type"));
            return list == null ? Answer.fail("类型错误") : Answer.ok(list);
        });
        server.route("GetHomeDisplay", req -> {
            Map<?, ?> display = (Map<?, ?>) store.state.get("homeDisplay");
            Map<String, Object> answer = Answer.ok("ok");
            answer.put("filedomain", server.url() + display.get("filedomain"));
            answer.put("baiduResult", display.get("baiduResult"));
            return answer;
        });
        server.route("getDeviceUuidBindToken", req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            Map<String, Object> answer = Answer.ok("ok");
            answer.put("bdauth", toy.state.computeIfAbsent("bdauth", key -> {
                Map<String, Object> bdauth = new LinkedHashMap<>();
                bdauth.put("bindToken", "bt" + store.newId() + toy.udid);
                bdauth.put("uuid", toy.udid);
                return bdauth;
            }));
            return answer;
        });

        server.route("getLocationList", req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (ListApi.ToyFolder folder : ListApi.folders(toy)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", folder.folder.id);
                row.put("sortid", folder.folder.sortid);
                row.put("sortname", folder.folder.sortname);
                row.put("edittime", String.valueOf(folder.edittime));
                list.add(row);
            }
            return Answer.ok(list);
        });
        StubServer.Api play = req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            if ("0".equals(DeviceApi.state(toy, "online"))) {
                return Answer.fail("设备不在线");
            }
            // play gives fileid and url, hongEnPlay id and the url as name
            String fileid = req.path.equals("play") ? req.get("fileid") : req.get("id");
            String url = req.path.equals("play") ? req.get("url") : req.get("name");
            if (fileid.isEmpty() || url.isEmpty()) {
                return Answer.fail("参数错误");
            }
            String filename = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(file(fileid, filename));
            return play(toy, list, 0);
        };
        server.route("play", play);
        server.route("hongEnPlay", play);
        server.route("localplay", req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            if ("0".equals(DeviceApi.state(toy, "online"))) {
                return Answer.fail("设备不在线");
            }
            for (ListApi.ToyFolder folder : ListApi.folders(toy)) {
                if (String.valueOf(folder.folder.sortid).equals(req.get("sortid"))) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    int index = -1;
                    for (ListApi.Track each : folder.files) {
                        if (String.valueOf(each.fileid).equals(req.get("id"))) {
                            index = list.size();
                        }
                        list.add(file(String.valueOf(each.fileid), each.filetitle));
                    }
                    return index < 0 ? Answer.fail("设备上没有这首歌") : play(toy, list, index);
                }
            }
            return Answer.fail("文件夹不存在");
        });
        server.route("getPlayStatus", req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("10000", "请先绑定设备");
            }
            Map<String, Object> playing = playing(toy);
            if (playing == null) {
                return Answer.fail("10004", "设备当前没有播放");
            }
            Map<String, Object> answer = Answer.ok("ok");
            answer.put("filename", current(playing).get("filename"));
            answer.put("status", playing.get("status"));
            return answer;
        });
        server.route("SetPlayMode", req -> {
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            if ("0".equals(DeviceApi.state(toy, "online"))) {
                return Answer.fail("设备不在线");
            }
            Map<String, Object> playing = playing(toy);
            String mode = req.get("mode");
            if (mode.equals("4") || mode.equals("5")) {
                int volume = Integer.parseInt(DeviceApi.state(toy, "pvolume")) + (mode.equals("5") ? 1 : -1);
                if (volume < 0 || volume > MAX_VOLUME) {
                    return Answer.fail(volume < 0 ? "音量已最小" : "音量已最大");
                }
                toy.state.put("pvolume", String.valueOf(volume));
                return Answer.ok("音量 " + volume);
            }
            if (playing == null) {
                return Answer.fail("10004", "设备当前没有播放");
            }
            List<?> list = (List<?>) playing.get("list");
            int index = (Integer) playing.get("index");
            switch (mode) {
                case "0":
                    playing.put("status", "0");
                    return Answer.ok("已暂停");
                case "1":
                    playing.put("status", "1");
                    return Answer.ok("继续播放");
                case "2":
                case "3":
                    index = (index + (mode.equals("3") ? 1 : list.size() - 1)) % list.size();
                    playing.put("index", index);
                    playing.put("status", "1");
                    return Answer.ok("正在播放" + current(playing).get("filename"));
                default:
                    return Answer.fail("参数错误");
            }
        });

        // the update check GETs this version file; the newest app is served beside it
        server.route("app/update.json", req -> {
            Map<?, ?> app = (Map<?, ?>) store.state.get("app");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("versionCode", ((Number) app.get("versionCode")).intValue());
            answer.put("url", server.url() + "app/" + app.get("file"));
            answer.put("content", app.get("content"));
            return answer;
        });
        // Answers with a line of text naming the version at the URL where the update check points
        // for the APK, so a download from it is not an installable package.
        server.route("app/" + content.getAsJsonObject("app").get("file").getAsString(), req ->
                "stand-in APK of version " + ((Number) ((Map<?, ?>) store.state.get("app")).get("versionCode")).intValue());
    }

    private static Map<String, Object> file(String fileid, String filename) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("fileid", fileid);
        file.put("filename", filename);
        return file;
    }

    /** The toy starts playing list at index; a track of the catalog goes first in what it played. */
    private static Map<String, Object> play(Store.Toy toy, List<Map<String, Object>> list, int index) {
        Map<String, Object> playing = new LinkedHashMap<>();
        playing.put("list", list);
        playing.put("index", index);
        playing.put("status", "1");
        toy.state.put("play", playing);
        ListApi.Track track = ListApi.track(String.valueOf(list.get(index).get("fileid")));
        if (track != null) {
            List<Long> history = ListApi.ids(toy.state, "history");
            history.remove(track.fileid);
            history.add(0, track.fileid);
        }
        return Answer.ok("开始播放");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> playing(Store.Toy toy) {
        return (Map<String, Object>) toy.state.get("play");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> current(Map<String, Object> playing) {
        return ((List<Map<String, Object>>) playing.get("list")).get((Integer) playing.get("index"));
    }
}
