package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the user's and the child's profiles, uploads and video, account
 * deletion, and the SH build's book list and video lookup (GETs under "sh/"). The books and videos
 * come from stubs/server/data/sh.json; relative file names there are served under the stand-in's
 * address (files/: a few bytes each).
 */
class ProfileApi {
    /** books per page of the SH book list */
    static final int PAGE_SIZE = 4;

    static class Content {
        List<Map<String, String>> books = new ArrayList<>();
        List<Map<String, String>> videos = new ArrayList<>();
    }

    static void register(StubServer server) throws IOException {
        Store store = server.store;
        Content content = new Gson().fromJson(StubServer.data("sh.json"), Content.class);
        // each book's and video's file: a few bytes, its name
        for (Map<String, String> book : content.books) {
            Files.writeString(new File(server.uploads, book.get("burl").substring(6)).toPath(), book.get("bname"));
        }
        for (Map<String, String> video : content.videos) {
            Files.writeString(new File(server.uploads, video.get("vurl").substring(6)).toPath(), video.get("vname"));
        }
        server.route("getUserInfoOrToy", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("10002", "账户登陆过期");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("unickname", user.nickname);
            data.put("userimg", user.img);
            data.put("usex", user.sex);
            data.put("userarea", user.address);
            data.putAll(child(user));
            return Answer.ok(data);
        });
        server.route("updateUsreInfo", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("10002", "账户登陆过期");
            }
            if (req.get("nickname").isEmpty()) {
                return Answer.fail("昵称不能为空");
            }
            String sex = "0".equals(req.get("sex")) ? "女" : "男";
            if ("2".equals(req.get("type"))) {
                Map<String, String> child = child(user);
                child.put("cnickname", req.get("nickname"));
                child.put("childsex", sex);
                child.put("cbirthday", req.get("birthday"));
            } else {
                user.nickname = req.get("nickname");
                user.sex = sex;
                user.address = req.get("address");
            }
            return Answer.ok("保存成功");
        });
        server.route("uploadFile", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("10002", "账户登陆过期");
            }
            File file = req.files.get("files");
            if (file == null || file.length() == 0) {
                return Answer.fail("没有收到图片");
            }
            String url = server.url() + "files/" + file.getName();
            if ("2".equals(req.get("type"))) {
                child(user).put("childimg", url);
            } else {
                user.img = url;
            }
            Map<String, Object> answer = Answer.ok("上传成功");
            answer.put("url", url);
            return answer;
        });
        server.route("delAccount", req -> {
            Store.User user = store.users.get(req.get("account"));
            if (user == null || !user.userid.equals(req.get("userid"))) {
                return Answer.fail("账号不存在");
            }
            store.users.remove(user.account);
            for (Store.Toy toy : store.toys.values()) {
                toy.members.remove(user.userid);
            }
            return Answer.ok("账号已注销");
        });
        server.route("sh/getHomeList", req -> {
            String filter = req.get("filter");
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> book : content.books) {
                if (book.get("bname").contains(filter) || book.get("bdis").contains(filter)) {
                    found.add(absolute(server, book, "burl", "bimg"));
                }
            }
            // the page after the book whose id the app sends ("0": the first page)
            int from = 0;
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).get("bookid").equals(req.get("page"))) {
                    from = i + 1;
                }
            }
            List<Map<String, String>> page = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
            if (page.isEmpty()) {
                return Answer.fail("10003", "没有更多了");
            }
            return Answer.ok(new ArrayList<>(page));
        });
        server.route("sh/getVideoinfo", req -> {
            for (Map<String, String> video : content.videos) {
                if (video.get("vcode").equals(req.get("vcode"))) {
                    Map<String, Object> answer = Answer.ok("ok");
                    answer.putAll(absolute(server, video, "vurl", "vimg"));
                    return answer;
                }
            }
            return Answer.fail("视频不存在");
        });
    }

    /**
     * The child's profile, kept in Store.User.state under "child", under the names the app reads
     * (cnickname, childsex, cbirthday, childimg).
     */
    @SuppressWarnings("unchecked")
    static Map<String, String> child(Store.User user) {
        return (Map<String, String>) user.state.computeIfAbsent("child", key -> {
            Map<String, String> child = new LinkedHashMap<>();
            child.put("cnickname", "");
            child.put("childsex", "");
            child.put("cbirthday", "");
            child.put("childimg", "");
            return child;
        });
    }

    /** A copy of the entry with its relative file names made into addresses of the stand-in. */
    private static Map<String, String> absolute(StubServer server, Map<String, String> entry, String... keys) {
        Map<String, String> copy = new LinkedHashMap<>(entry);
        for (String key : keys) {
            String value = copy.get(key);
            if (value != null && !value.isEmpty() && !value.contains("://")) {
                copy.put(key, server.url() + value);
            }
        }
        return copy;
    }
}
