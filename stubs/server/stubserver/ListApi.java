package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: category lists, the play list, collections, the toy's files and its memory.
 * Content (categories, their tracks, the files a new toy holds) comes from data/lists.json; each file is
 * served under files/. Kept per user: "collections"; per toy: "folders" (its files), "playlist"
 * (queued to play) and "history" (played), all lists of file ids.
 */
class ListApi {

    static class Content {
        List<Category> categories;
        List<Integer> youxuanketang;
        ToyContent toy;
    }

    static class Category {
        int sortid;
        String sortname;
        List<Track> tracks;
    }

    static class Track {
        long fileid;
        String filetitle;
        String file;
        String filetime;
        long size;
    }

    static class ToyContent {
        long sdtotal;
        List<Folder> folders;
    }

    static class Folder {
        String id;
        int sortid;
        String sortname;
        List<Track> files;
    }

    /** One folder on one toy: its files, the ones the toy is deleting, and when it last changed. */
    static class ToyFolder {
        Folder folder;
        final List<Track> files = new ArrayList<>();
        final List<Long> deleting = new ArrayList<>();
        long edittime = 1;
    }

    static Content content;

    static void register(StubServer server) throws IOException {
        content = new Gson().fromJson(StubServer.data("lists.json"), Content.class);
        for (Category category : content.categories) {
            for (Track track : category.tracks) {
                sound(new File(server.uploads, track.file));
            }
        }
        for (Folder folder : content.toy.folders) {
            for (Track file : folder.files) {
                sound(new File(server.uploads, file.file));
            }
        }
        Store store = server.store;

        server.route("getDataByAlbum", req -> {
            Category category = category(req.get("albumid"));
            if (category == null) {
                return Answer.fail("分类不存在");
            }
            return Answer.ok(rows(server, category.tracks, store.userById(req.get("userid"))));
        });
        server.route("getDataByOnDemand", req -> Answer.ok(rows(server, ranking(store), store.userById(req.get("userid")))));
        server.route("getYXKT", req -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (int sortid : content.youxuanketang) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("sortid", sortid);
                row.put("sortname", category(String.valueOf(sortid)).sortname);
                data.add(row);
            }
            return Answer.ok(data);
        });

        server.route("collection", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            Track track = track(req.get("fileid"));
            if (track == null) {
                return Answer.fail("文件不存在");
            }
            List<Long> collections = ids(user.state, "collections");
            if ("2".equals(req.get("type"))) {
                collections.remove(track.fileid);
                return Answer.ok("取消收藏成功");
            }
            if (!collections.contains(track.fileid)) {
                collections.add(track.fileid);
            }
            return Answer.ok("收藏成功");
        });
        server.route("addtolist", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            Track track = track(req.get("fileid"));
            if (track == null) {
                return Answer.fail("文件不存在");
            }
            List<Long> playlist = ids(toy.state, "playlist");
            if (!playlist.contains(track.fileid)) {
                playlist.add(track.fileid);
            }
            return Answer.ok("已加入播放列表");
        });
        server.route("batchplay", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            String sortid = req.get("sortid");
            List<Track> tracks = new ArrayList<>();
            if ("-1".equals(sortid)) {
                Store.User user = store.userById(req.get("userid"));
                for (long fileid : user == null ? new ArrayList<Long>() : ids(user.state, "collections")) {
                    tracks.add(track(String.valueOf(fileid)));
                }
            } else if ("0".equals(sortid)) {
                tracks = ranking(store);
            } else if (category(sortid) != null) {
                tracks = category(sortid).tracks;
            }
            if (tracks.isEmpty()) {
                return Answer.fail("没有可推送的内容");
            }
            List<Long> playlist = ids(toy.state, "playlist");
            for (Track track : tracks) {
                if (!playlist.contains(track.fileid)) {
                    playlist.add(track.fileid);
                }
            }
            return Answer.ok("推送成功");
        });
        server.route("getHistorylist", req -> {
            List<Long> list = history(store, req);
            if (list == null) {
                return Answer.fail("请先绑定设备");
            }
            if (list.isEmpty()) {
                return Answer.fail("10092", "没有数据");
            }
            List<Track> tracks = new ArrayList<>();
            for (long fileid : list) {
                tracks.add(track(String.valueOf(fileid)));
            }
            return Answer.ok(rows(server, tracks, store.userById(req.get("userid"))));
        });
        server.route("delHistoryList", req -> {
            List<Long> list = history(store, req);
            if (list == null) {
                return Answer.fail("请先绑定设备");
            }
            if ("-1".equals(req.get("fileids"))) {
                list.clear();
            } else {
                for (String fileid : req.get("fileids").split(",")) {
                    list.remove(Long.valueOf(fileid.trim()));
                }
            }
            return Answer.ok("删除成功");
        });

        server.route("localfilecheck", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            ToyFolder folder = folder(toy, req.get("sortid"));
            if (folder == null) {
                return Answer.fail("文件夹不存在");
            }
            Map<String, Object> answer = folder.files.isEmpty() ? Answer.fail("10007", "没有文件") : Answer.ok("ok");
            answer.put("edittime", String.valueOf(folder.edittime));
            List<Map<String, Object>> data = new ArrayList<>();
            for (Track file : folder.files) {
                Map<String, Object> row = row(server, file, null);
                row.put("delstatus", folder.deleting.contains(file.fileid) ? "1" : "0");
                data.add(row);
            }
            answer.put("data", data);
            // the toy goes on with what it was told to delete: gone at the next check
            if (!folder.deleting.isEmpty()) {
                folder.files.removeIf(file -> folder.deleting.contains(file.fileid));
                folder.deleting.clear();
                folder.edittime++;
            }
            return answer;
        });
        server.route("dellocatFile", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            ToyFolder folder = null;
            for (ToyFolder each : folders(toy)) {
                if (each.folder.id.equals(req.get("id")) || each.folder.sortname.equals(req.get("sortname"))) {
                    folder = each;
                }
            }
            if (folder == null) {
                return Answer.fail("文件夹不存在");
            }
            List<String> sids = Arrays.asList(req.get("sid").split(","));
            for (Track file : folder.files) {
                if ((sids.contains("-1") || sids.contains(String.valueOf(file.fileid))) && !folder.deleting.contains(file.fileid)) {
                    folder.deleting.add(file.fileid);
                }
            }
            if (folder.deleting.isEmpty()) {
                return Answer.fail("文件不存在");
            }
            return Answer.ok("正在删除");
        });

        // the toy's memory: asked to report, then what it holds (KB)
        server.route("loadData_Electricity_Temperature_Signal_Befor", req ->
                store.toys.containsKey(req.get("pincode")) ? Answer.ok("ok") : Answer.fail("请先绑定设备"));
        server.route("loadData_Electricity_Temperature_Signal", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            long used = 0;
            for (ToyFolder folder : folders(toy)) {
                for (Track file : folder.files) {
                    used += file.size;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sdtotal", content.toy.sdtotal);
            data.put("sdfree", content.toy.sdtotal - used);
            return Answer.ok(data);
        });
    }

    static ToyFolder folder(Store.Toy toy, String sortid) {
        for (ToyFolder folder : folders(toy)) {
            if (String.valueOf(folder.folder.sortid).equals(sortid)) {
                return folder;
            }
        }
        return null;
    }

    static Category category(String sortid) {
        for (Category category : content.categories) {
            if (String.valueOf(category.sortid).equals(sortid)) {
                return category;
            }
        }
        return null;
    }

    static Track track(String fileid) {
        for (Category category : content.categories) {
            for (Track track : category.tracks) {
                if (String.valueOf(track.fileid).equals(fileid)) {
                    return track;
                }
            }
        }
        return null;
    }

    /** Every track, the most collected first (by how many users hold it). */
    static List<Track> ranking(Store store) {
        List<Track> tracks = new ArrayList<>();
        for (Category category : content.categories) {
            tracks.addAll(category.tracks);
        }
        tracks.sort(Comparator.comparingInt(track -> {
            int count = 0;
            for (Store.User user : store.users.values()) {
                if (ids(user.state, "collections").contains(track.fileid)) {
                    count--;
                }
            }
            return count;
        }));
        return tracks;
    }

    /** The list getHistorylist's type names: "0" the toy's play list, "1" what it played, "2" the user's collections. */
    static List<Long> history(Store store, StubServer.Req req) {
        if ("2".equals(req.get("type"))) {
            Store.User user = store.userById(req.get("userid"));
            return user == null ? null : ids(user.state, "collections");
        }
        Store.Toy toy = store.toys.get(req.get("pincode"));
        return toy == null ? null : ids(toy.state, "1".equals(req.get("type")) ? "history" : "playlist");
    }

    @SuppressWarnings("unchecked")
    static List<Long> ids(Map<String, Object> state, String name) {
        return (List<Long>) state.computeIfAbsent(name, key -> new ArrayList<Long>());
    }

    /** The toy's folders; a toy first seen holds the files of the data file. */
    @SuppressWarnings("unchecked")
    static List<ToyFolder> folders(Store.Toy toy) {
        return (List<ToyFolder>) toy.state.computeIfAbsent("folders", key -> {
            List<ToyFolder> folders = new ArrayList<>();
            for (Folder folder : content.toy.folders) {
                ToyFolder toyFolder = new ToyFolder();
                toyFolder.folder = folder;
                toyFolder.files.addAll(folder.files);
                folders.add(toyFolder);
            }
            return folders;
        });
    }

    static List<Map<String, Object>> rows(StubServer server, List<Track> tracks, Store.User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Track track : tracks) {
            rows.add(row(server, track, user));
        }
        return rows;
    }

    static Map<String, Object> row(StubServer server, Track track, Store.User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("fileid", track.fileid);
        row.put("filetitle", track.filetitle);
        row.put("url", server.url() + "files/" + track.file);
        row.put("filetime", track.filetime);
        row.put("iscollection", user != null && ids(user.state, "collections").contains(track.fileid) ? "1" : "0");
        return row;
    }

    /** A track's file: a quarter second of silence (WAV, 8 kHz, 8 bit, mono). */
    static void sound(File file) throws IOException {
        int samples = 2000;
        byte[] wav = new byte[44 + samples];
        byte[] header = ("RIFF....WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, wav, 0, header.length);
        int[][] fields = {{4, 36 + samples, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, samples, 4}};
        for (int[] field : fields) {
            for (int i = 0; i < field[2]; i++) {
                wav[field[0] + i] = (byte) (field[1] >> (8 * i));
            }
        }
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        Files.write(file.toPath(), wav);
    }
}
