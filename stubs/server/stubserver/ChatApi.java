package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the family group chat's HTTP calls. A message from a member of the
 * toy's family (the sender's current toy) is kept in the toy's history and queued for every other
 * member, who gets it through the chat socket (ChatServer). Voice files are kept with the uploads
 * and served under files/.
 */
class ChatApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("sendText", req -> {
            String text = req.get("text");
            if (text.trim().isEmpty()) {
                return Answer.fail("内容不能为空");
            }
            // text with emoji (characters beyond the BMP) goes out as C22emoji, other text as C22bd
            boolean emoji = text.codePoints().anyMatch(Character::isSupplementaryCodePoint);
            Object sent = send(store, req, emoji ? "C22emoji" : "C22bd", "text", text);
            return sent != null ? sent : Answer.ok(text);
        });
        StubServer.Api voice = req -> {
            File file = req.files.get("files");
            if (file == null) {
                return Answer.fail("没有语音文件");
            }
            Object sent = send(store, req, "C22", "url", server.url() + "files/" + file.getName());
            return sent != null ? sent : Answer.ok("发送成功");
        };
        server.route("sendVoiceMessage", voice);
        server.route("sendVoiceMessage2Restart", voice);
    }

    /** Keeps the message and queues it for the other members; a failure answer when it can't. */
    @SuppressWarnings("unchecked")
    private static Object send(Store store, StubServer.Req req, String cmd, String key, String value) {
        Store.User user = store.userById(req.get("userid"));
        if (user == null) {
            return Answer.fail("用户不存在");
        }
        Store.Toy toy = store.toys.get(req.get("pincode"));
        if (toy == null || !toy.members.contains(user.userid)) {
            return Answer.fail("请先绑定设备");
        }
        Map<String, String> message = new LinkedHashMap<>();
        message.put("cmd", cmd);
        message.put("msgid", store.newId());
        message.put(key, value);
        message.put("img", user.img);
        message.put("nick", user.nickname);
        message.put("fromuser", user.userid);
        ((List<Map<String, String>>) toy.state.computeIfAbsent("chat", name -> new ArrayList<Map<String, String>>())).add(message);
        for (String member : toy.members) {
            Store.User other = store.userById(member);
            if (other != null && !other.userid.equals(user.userid)) {
                ChatServer.queue(store, other, message);
            }
        }
        return null;
    }
}
