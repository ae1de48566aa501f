package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the sharing circle. Users post recordings and resources (shares),
 * like them, comment on them, have them played on their toy and shield other users. The shares,
 * their likes and comments and the search counts are kept here; per user, "shareplays" (the shares
 * played on the toy, newest last) and "shielded" (user ids); per toy, "shareplaying" (the url it
 * was last told to play). data/shares.json holds the circle's first shares, by two other parents,
 * and the first hot keywords. Text goes out URL-encoded, as the app decodes ucontent and ctext.
 * A share's tabletag is its type ("1" resource, "2" voice).
 */
class ShareApi {

    static class Content {
        List<Author> authors;
        List<Seed> shares;
        List<String> hot;
    }

    static class Author {
        String userid;
        String nickname;
        String img;
    }

    static class Seed {
        String userid;
        String rtype;
        String rtitle;
        String rfrom;
        String file;
        String rtime;
        String ucontent;
        int daysago;
    }

    static class Share {
        long shareid;
        String userid;
        String rtype;
        String rtitle;
        String rfrom;
        /** where it plays: a file of the data file (under files/) or a url the app gave */
        String file;
        String rurl;
        String rtime;
        String ucontent;
        long time;
        int plays;
        final List<String> likes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        long commentid;
        String userid;
        String text;
        long time;
    }

    static class Play {
        long historyid;
        long shareid;
        long time;
    }

    private static final int WEEK_RANK_SIZE = 20;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    static void register(StubServer server) throws IOException {
        Store store = server.store;
        Content content = new Gson().fromJson(StubServer.data("shares.json"), Content.class);
        Map<String, Author> authors = new LinkedHashMap<>();
        for (Author author : content.authors) {
            authors.put(author.userid, author);
        }
        List<Share> shares = new ArrayList<>();
        for (Seed seed : content.shares) {
            ListApi.sound(new File(server.uploads, seed.file));
            Share share = new Share();
            share.shareid = Long.parseLong(store.newId());
            share.userid = seed.userid;
            share.rtype = seed.rtype;
            share.rtitle = seed.rtitle;
            share.rfrom = seed.rfrom;
            share.file = seed.file;
            share.rtime = seed.rtime;
            share.ucontent = seed.ucontent;
            share.time = System.currentTimeMillis() - seed.daysago * DAY;
            shares.add(share);
        }
        // how often each keyword was searched; the data file's keywords start at 0
        Map<String, Integer> searches = new LinkedHashMap<>();
        for (String keyword : content.hot) {
            searches.put(keyword, 0);
        }

        server.route("shareCirCleUploadvoice", req -> {
            File file = req.files.get("files");
            if (file == null || file.length() == 0) {
                return Answer.fail("上传失败");
            }
            Map<String, Object> answer = Answer.ok("上传成功");
            answer.put("url", server.url() + "files/" + file.getName());
            return answer;
        });
        server.route("shareCirCleUpContent", req -> {
            if (store.userById(req.get("userid")) == null) {
                return Answer.fail("请先登录");
            }
            if (req.get("fileid").isEmpty()) {
                return Answer.fail("请选择要分享的内容");
            }
            Share share = new Share();
            share.shareid = Long.parseLong(store.newId());
            share.userid = req.get("userid");
            share.rtype = "1".equals(req.get("ftype")) ? "1" : "2";
            share.rtitle = req.get("rtitle");
            share.rfrom = req.get("rfrom");
            share.rurl = req.get("fileid");
            share.rtime = req.get("filetime");
            share.ucontent = req.get("content");
            share.time = System.currentTimeMillis();
            shares.add(share);
            return Answer.ok("分享成功");
        });

        server.route("shareCirCleList", req -> {
            List<Share> visible = visible(store, shares, req.get("userid"));
            return page(server, store, authors, req.get("userid"), after(visible, req.get("shareid")), req.get("shareid"), req.get("pagesize"));
        });
        server.route("shareCirCleListMyResource", req -> {
            List<Share> own = new ArrayList<>();
            for (Share share : newestFirst(shares)) {
                if (share.userid.equals(req.get("userid"))) {
                    own.add(share);
                }
            }
            return page(server, store, authors, req.get("userid"), after(own, req.get("shareid")), req.get("shareid"), req.get("pagesize"));
        });
        server.route("shareCirCleListWeekRank", req -> {
            long weekAgo = System.currentTimeMillis() - 7 * DAY;
            List<Share> week = new ArrayList<>();
            for (Share share : visible(store, shares, req.get("userid"))) {
                if (share.time >= weekAgo) {
                    week.add(share);
                }
            }
            week.sort(Comparator.comparingInt((Share share) -> -share.likes.size()).thenComparingInt(share -> -share.plays));
            return page(server, store, authors, req.get("userid"), week, "0", String.valueOf(WEEK_RANK_SIZE));
        });
        server.route("shareCirCleSearch", req -> {
            String keyword = req.get("keyword").trim();
            if (keyword.isEmpty()) {
                return Answer.fail("请输入搜索内容");
            }
            if ("0".equals(req.get("shareid"))) {
                searches.merge(keyword, 1, Integer::sum);
            }
            List<Share> found = new ArrayList<>();
            for (Share share : visible(store, shares, req.get("userid"))) {
                String text = share.rtitle + "\n" + share.ucontent + "\n" + nickname(store, authors, share.userid);
                if (text.toLowerCase().contains(keyword.toLowerCase())) {
                    found.add(share);
                }
            }
            if (found.isEmpty()) {
                return Answer.fail("10003", "没有找到相关的分享");
            }
            return page(server, store, authors, req.get("userid"), after(found, req.get("shareid")), req.get("shareid"), req.get("pagesize"));
        });
        server.route("shareCirCleSearchHot", req -> {
            List<String> hot = new ArrayList<>(searches.keySet());
            hot.sort(Comparator.comparingInt(keyword -> -searches.get(keyword)));
            return Answer.ok(hot.subList(0, Math.min(10, hot.size())));
        });

        server.route("shareCirCleListLike", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("分享已删除");
            }
            if (store.userById(req.get("userid")) == null) {
                return Answer.fail("请先登录");
            }
            if (share.likes.remove(req.get("userid"))) {
                return Answer.ok("取消点赞成功");
            }
            share.likes.add(req.get("userid"));
            return Answer.ok("点赞成功");
        });
        server.route("shareCirCleListLikeUserList", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("分享已删除");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (String userid : share.likes) {
                data.add(person(store, authors, userid));
            }
            return Answer.ok(data);
        });

        server.route("shareCirCleCommentUp", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("分享已删除");
            }
            if (store.userById(req.get("userid")) == null) {
                return Answer.fail("请先登录");
            }
            String text = req.get("content").trim();
            if (text.isEmpty()) {
                return Answer.fail("评论内容不能为空");
            }
            if (text.length() > 200) {
                return Answer.fail("长度不能超过200");
            }
            Comment comment = new Comment();
            comment.commentid = Long.parseLong(store.newId());
            comment.userid = req.get("userid");
            comment.text = text;
            comment.time = System.currentTimeMillis();
            share.comments.add(comment);
            return Answer.ok("评论成功");
        });
        server.route("shareCirCleCommentList", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("分享已删除");
            }
            long cursor = number(req.get("commentid"));
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = share.comments.size() - 1; i >= 0 && data.size() < size(req.get("pagesize")); i--) {
                Comment comment = share.comments.get(i);
                if (cursor == 0 || comment.commentid < cursor) {
                    Map<String, Object> row = person(store, authors, comment.userid);
                    row.put("commentid", String.valueOf(comment.commentid));
                    row.put("ctext", encode(comment.text));
                    row.put("edittime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(comment.time)));
                    data.add(row);
                }
            }
            Map<String, Object> answer = data.isEmpty() ? Answer.fail("10003", cursor == 0 ? "暂无评论" : "没有更多评论了") : Answer.ok(data);
            answer.put("commentnum", String.valueOf(share.comments.size()));
            answer.put("likenum", String.valueOf(share.likes.size()));
            answer.put("playnum", String.valueOf(share.plays));
            return answer;
        });

        server.route("shareCirClePlayToDevice", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("分享已删除");
            }
            Store.Toy toy = DeviceApi.toyOf(store, req);
            if (toy == null) {
                return Answer.fail("请先绑定设备");
            }
            if ("0".equals(DeviceApi.state(toy, "online"))) {
                return Answer.fail("设备不在线");
            }
            Store.User user = store.userById(req.get("userid"));
            share.plays++;
            Play play = new Play();
            play.historyid = Long.parseLong(store.newId());
            play.shareid = share.shareid;
            play.time = System.currentTimeMillis();
            plays(user).add(play);
            toy.state.put("shareplaying", rurl(server, share));
            return Answer.ok("已推送到设备播放");
        });
        server.route("shareCirClePlayHistory", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            long cursor = number(req.get("historyid"));
            List<Map<String, Object>> data = new ArrayList<>();
            List<Play> plays = plays(user);
            for (int i = plays.size() - 1; i >= 0 && data.size() < size(req.get("pagesize")); i--) {
                Play play = plays.get(i);
                Share share = share(shares, String.valueOf(play.shareid));
                if (share != null && (cursor == 0 || play.historyid < cursor)) {
                    Map<String, Object> row = row(server, store, authors, user.userid, share);
                    row.put("historyid", String.valueOf(play.historyid));
                    row.put("playtime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(play.time)));
                    data.add(row);
                }
            }
            return listAnswer(data, cursor == 0);
        });
        server.route("shareCirCleListDelMyResource", req -> {
            Share share = share(shares, req.get("shareid"));
            if (share == null) {
                return Answer.fail("10005", "分享已删除");
            }
            if (!share.userid.equals(req.get("userid"))) {
                return Answer.fail("10005", "只能删除自己的分享");
            }
            shares.remove(share);
            return Answer.ok("删除成功");
        });
        server.route("shareCirCleListDelHisPush", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            if (!plays(user).removeIf(play -> String.valueOf(play.shareid).equals(req.get("shareid")))) {
                return Answer.fail("10005", "记录已删除");
            }
            return Answer.ok("删除成功");
        });

        server.route("shareCirCleShield", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            String other = req.get("shieldid");
            List<String> shielded = shielded(user);
            if ("2".equals(req.get("type"))) {
                if (!shielded.remove(other)) {
                    return Answer.fail("该用户未被屏蔽");
                }
                return Answer.ok("已解除屏蔽");
            }
            if (other.equals(user.userid)) {
                return Answer.fail("您不能屏蔽自己哦");
            }
            if (store.userById(other) == null && !authors.containsKey(other)) {
                return Answer.fail("用户不存在");
            }
            if (!shielded.contains(other)) {
                shielded.add(other);
            }
            return Answer.ok("屏蔽成功");
        });
        server.route("shareCirCleShieldList", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (String userid : shielded(user)) {
                data.add(person(store, authors, userid));
            }
            return data.isEmpty() ? Answer.fail("10003", "没有屏蔽的用户") : Answer.ok(data);
        });
    }

    /** The shares the user sees, newest first: none of the users they shield. */
    private static List<Share> visible(Store store, List<Share> shares, String userid) {
        Store.User user = store.userById(userid);
        List<Share> visible = new ArrayList<>();
        for (Share share : newestFirst(shares)) {
            if (user == null || !shielded(user).contains(share.userid)) {
                visible.add(share);
            }
        }
        return visible;
    }

    private static List<Share> newestFirst(List<Share> shares) {
        List<Share> sorted = new ArrayList<>(shares);
        sorted.sort(Comparator.comparingLong((Share share) -> -share.shareid));
        return sorted;
    }

    /** The shares that come after the page cursor (the last shareid the app holds; "0" for the first page). */
    private static List<Share> after(List<Share> shares, String cursor) {
        long last = number(cursor);
        List<Share> rest = new ArrayList<>();
        for (Share share : shares) {
            if (last == 0 || share.shareid < last) {
                rest.add(share);
            }
        }
        return rest;
    }

    private static Map<String, Object> page(StubServer server, Store store, Map<String, Author> authors, String userid, List<Share> shares, String cursor, String pagesize) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < shares.size() && i < size(pagesize); i++) {
            data.add(row(server, store, authors, userid, shares.get(i)));
        }
        return listAnswer(data, number(cursor) == 0);
    }

    /** An empty first page: "10003"; an empty later page: "10002" (no more). */
    private static Map<String, Object> listAnswer(List<Map<String, Object>> data, boolean firstPage) {
        if (data.isEmpty()) {
            return firstPage ? Answer.fail("10003", "暂无数据") : Answer.fail("10002", "没有更多数据了");
        }
        return Answer.ok(data);
    }

    private static Map<String, Object> row(StubServer server, Store store, Map<String, Author> authors, String userid, Share share) {
        Map<String, Object> row = person(store, authors, share.userid);
        row.put("shareid", String.valueOf(share.shareid));
        row.put("tabletag", share.rtype);
        row.put("rtype", share.rtype);
        row.put("rtitle", share.rtitle);
        row.put("rfrom", share.rfrom);
        row.put("rurl", rurl(server, share));
        row.put("rtime", share.rtime);
        row.put("ucontent", encode(share.ucontent));
        row.put("edittime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(share.time)));
        row.put("likenum", String.valueOf(share.likes.size()));
        row.put("commentnum", String.valueOf(share.comments.size()));
        row.put("playnum", String.valueOf(share.plays));
        row.put("containuser", share.likes.contains(userid) ? 1 : 0);
        return row;
    }

    /** userid, usernick and userimg of a user of the app or an author of the data file. */
    private static Map<String, Object> person(Store store, Map<String, Author> authors, String userid) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("userid", userid);
        person.put("usernick", nickname(store, authors, userid));
        Store.User user = store.userById(userid);
        Author author = authors.get(userid);
        person.put("userimg", user != null ? user.img : author != null ? author.img : "");
        return person;
    }

    private static String nickname(Store store, Map<String, Author> authors, String userid) {
        Store.User user = store.userById(userid);
        if (user != null) {
            return DeviceApi.nick(user);
        }
        Author author = authors.get(userid);
        return author == null ? "" : author.nickname;
    }

    private static String rurl(StubServer server, Share share) {
        return share.file == null ? share.rurl : server.url() + "files/" + share.file;
    }

    private static Share share(List<Share> shares, String shareid) {
        for (Share share : shares) {
            if (String.valueOf(share.shareid).equals(shareid)) {
                return share;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Play> plays(Store.User user) {
        return (List<Play>) user.state.computeIfAbsent("shareplays", key -> new ArrayList<Play>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> shielded(Store.User user) {
        return (List<String>) user.state.computeIfAbsent("shielded", key -> new ArrayList<String>());
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int size(String pagesize) {
        long size = number(pagesize);
        return size > 0 ? (int) size : 20;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
