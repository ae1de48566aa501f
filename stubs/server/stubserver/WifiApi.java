package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the toy's Wi-Fi setup. The toy (ToyDevice) reports here when it has
 * joined a Wi-Fi with the user id the phone gave it; the server then marks it online, binds it to
 * that user if it has no admin yet, and leaves the user a message that the setup screens poll
 * (getApplyManageList) and acknowledge (disposeMeagsee). msgtype "3": bound now; "4": the user was
 * bound already; "2": the toy has another admin. Kept in Toy.state "online" ("1") and "wifi"
 * (ssid, pwd, ip, port), and in User.state "messages".
 */
class WifiApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("getApplyManageList", req -> Answer.ok(new ArrayList<>(messages(store.userById(req.get("userid"))))));
        server.route("disposeMeagsee", req -> {
            messages(store.userById(req.get("userid"))).removeIf(message ->
                    message.get("fromuser").equals(req.get("fromuser")) && message.get("pcode").equals(req.get("pcode")));
            return Answer.ok("ok");
        });
    }

    static void toyOnline(Store store, String pincode, String ssid, String password, String ip, int port, String uid) {
        Store.Toy toy = store.toys.get(pincode);
        if (toy == null) {
            toy = new Store.Toy();
            toy.pincode = pincode;
            toy.udid = "udid-" + pincode;
            store.toys.put(pincode, toy);
        }
        Map<String, String> wifi = new LinkedHashMap<>();
        wifi.put("ssid", ssid);
        wifi.put("pwd", password);
        wifi.put("ip", ip);
        wifi.put("port", String.valueOf(port));
        toy.state.put("wifi", wifi);
        toy.state.put("online", "1");
        Store.User user = store.userById(uid);
        if (user == null) {
            return;
        }
        Map<String, String> message = new LinkedHashMap<>();
        if (toy.admin.isEmpty()) {
            toy.admin = uid;
            toy.members.add(uid);
            user.pincode = pincode;
            message.put("msgtype", "3");
            message.put("msg", "配网成功，设备已绑定到您的账号");
        } else if (toy.members.contains(uid)) {
            user.pincode = pincode;
            message.put("msgtype", "4");
            message.put("msg", "配网成功，设备已连上" + ssid);
        } else {
            message.put("msgtype", "2");
            message.put("msg", "配网成功，该设备已有管理员，请扫描管理员的邀请二维码绑定");
        }
        message.put("fromuser", uid);
        message.put("pcode", pincode);
        message.put("udid", toy.udid);
        message.put("type", "0");
        message.put("creattime", String.valueOf(System.currentTimeMillis() / 1000));
        messages(user).add(message);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> messages(Store.User user) {
        if (user == null) {
            return new ArrayList<>();
        }
        return (List<Map<String, String>>) user.state.computeIfAbsent("messages", key -> new ArrayList<Map<String, String>>());
    }
}
