package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server stand-in: textbooks and learning records. Publishers, books and the stand-in
 * toy's reading sessions come from data/textbooks.json; each user's collected books are kept in
 * Store.User.state. Covers and book files are served under "files/textbooks/".
 */
class TextbookApi {
    private static final String COLLECTED = "textbook_collect";

    static void register(StubServer server) throws IOException {
        JsonObject data = new JsonParser().parse(StubServer.data("textbooks.json")).getAsJsonObject();
        Store store = server.store;
        server.route("textbookpresslist", req -> {
            if (store.userById(req.get("userid")) == null) {
                return Answer.fail("用户不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("presses")) {
                JsonObject press = element.getAsJsonObject();
                int count = 0;
                for (JsonElement book : data.getAsJsonArray("books")) {
                    if (book.getAsJsonObject().get("press").getAsInt() == press.get("sortid").getAsInt()) {
                        count++;
                    }
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("sortid", press.get("sortid").getAsInt());
                entry.put("sortname", press.get("sortname").getAsString());
                entry.put("sortimg", file(server, press.get("sortimg").getAsString()));
                entry.put("collection", String.valueOf(count));
                list.add(entry);
            }
            return Answer.ok(list);
        });
        server.route("textbooklist", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("用户不存在");
            }
            JsonObject press = null;
            for (JsonElement element : data.getAsJsonArray("presses")) {
                if (element.getAsJsonObject().get("sortid").getAsString().equals(req.get("id"))) {
                    press = element.getAsJsonObject();
                }
            }
            if (press == null) {
                return Answer.fail("出版社不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("books")) {
                if (element.getAsJsonObject().get("press").getAsInt() == press.get("sortid").getAsInt()) {
                    list.add(book(server, data, user, element.getAsJsonObject()));
                }
            }
            return Answer.ok(list);
        });
        server.route("textbookranklist", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("用户不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("books")) {
                list.add(book(server, data, user, element.getAsJsonObject()));
            }
            list.sort((a, b) -> Integer.parseInt((String) b.get("downnum")) - Integer.parseInt((String) a.get("downnum")));
            return Answer.ok(list);
        });
        server.route("textbookcollectlist", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("用户不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String bookid : collected(user)) {
                list.add(book(server, data, user, bookById(data, bookid)));
            }
            return Answer.ok(list);
        });
        server.route("textbookcollect", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("用户不存在");
            }
            String bookid = req.get("bookid");
            if (bookById(data, bookid) == null) {
                return Answer.fail("课本不存在");
            }
            if ("1".equals(req.get("type"))) {
                collected(user).add(bookid);
                return Answer.ok("收藏成功");
            } else if ("2".equals(req.get("type"))) {
                collected(user).remove(bookid);
                return Answer.ok("已取消收藏");
            }
            return Answer.fail("参数错误");
        });
        server.route("learningrecords", req -> {
            if (store.userById(req.get("userid")) == null) {
                return Answer.fail("用户不存在");
            }
            if (!store.toys.containsKey(req.get("pincode"))) {
                return Answer.fail("请先绑定设备");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("records")) {
                JsonObject record = element.getAsJsonObject();
                String begin = record.get("timebegin").getAsString();
                String end = record.get("timeend").getAsString();
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("bookid", record.get("bookid").getAsString());
                entry.put("booktitle", bookById(data, record.get("bookid").getAsString()).get("booktitle").getAsString());
                entry.put("timebegin", begin);
                entry.put("timeend", end);
                entry.put("timetotal", String.valueOf(seconds(format, begin, end)));
                list.add(entry);
            }
            return Answer.ok(list);
        });
    }

    @SuppressWarnings("unchecked")
    private static Set<String> collected(Store.User user) {
        return (Set<String>) user.state.computeIfAbsent(COLLECTED, key -> new LinkedHashSet<String>());
    }

    private static JsonObject bookById(JsonObject data, String bookid) {
        for (JsonElement element : data.getAsJsonArray("books")) {
            if (element.getAsJsonObject().get("bookid").getAsString().equals(bookid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A book as the app reads it (TextbooksType), iscollection 1 when this user collected it. */
    private static Map<String, Object> book(StubServer server, JsonObject data, Store.User user, JsonObject book) throws IOException {
        String cover = "";
        for (JsonElement press : data.getAsJsonArray("presses")) {
            if (press.getAsJsonObject().get("sortid").getAsInt() == book.get("press").getAsInt()) {
                cover = file(server, press.getAsJsonObject().get("sortimg").getAsString());
            }
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("bookid", book.get("bookid").getAsString());
        entry.put("booktitle", book.get("booktitle").getAsString());
        entry.put("bookimg", cover);
        entry.put("downurl", bookFile(server, book.get("file").getAsString()));
        entry.put("downnum", book.get("downnum").getAsString());
        entry.put("desc", book.get("desc").getAsString());
        entry.put("iscollection", collected(user).contains(book.get("bookid").getAsString()) ? 1 : 0);
        return entry;
    }

    /** The URL of a cover from data/textbook-covers, copied into the served files on first use. */
    private static String file(StubServer server, String name) throws IOException {
        File served = new File(server.uploads, "textbooks/" + name);
        if (!served.exists()) {
            served.getParentFile().mkdirs();
            Files.copy(new File(StubServer.DATA, "textbook-covers/" + name).toPath(), served.toPath());
        }
        return server.url() + "files/textbooks/" + name;
    }

    /** The URL of a book's file: an empty zip archive, written on first use. */
    private static String bookFile(StubServer server, String name) throws IOException {
        File served = new File(server.uploads, "textbooks/" + name);
        if (!served.exists()) {
            served.getParentFile().mkdirs();
            byte[] emptyZip = new byte[22];
            emptyZip[0] = 0x50;
            emptyZip[1] = 0x4b;
            emptyZip[2] = 0x05;
            emptyZip[3] = 0x06;
            Files.write(served.toPath(), emptyZip);
        }
        return server.url() + "files/textbooks/" + name;
    }

    private static long seconds(SimpleDateFormat format, String begin, String end) throws ParseException {
        return (format.parse(end).getTime() - format.parse(begin).getTime()) / 1000;
    }
}
