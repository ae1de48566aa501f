/*
 * Registers handlers on the server's route table that answer the toy's calls from each toy's state
 * map, falling back to the device.properties defaults, which are loaded once. register must run
 * after a handler for loadData_Electricity_Temperature_Signal is already routed, because it
 * captures that handler and calls it on every request. Toy handlers go through toyOf's membership
 * check. order also refuses a toy whose online state is "0".
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the server stand-in: the toy's state and settings, binding, members and admin.
 * The toy itself can't be had: its state (battery, volume, online, switches, firmware...) lives in
 * Store.Toy.state under the names the app reads, starting from stubs/server/data/device.properties;
 * orders to the toy change that state as the toy would.
 */
class DeviceApi {
    /** what the toy reports of itself, as the device tab reads it */
    private static final String[] STATUS_NAMES = {"pvolume", "online", "childkey", "light", "pbattery"};
    /** how long an invite code ("pincode*seconds") can be used */
    private static final long INVITE_SECONDS = 30 * 60;
    private static Properties defaults;

    static void register(StubServer server) {
        Store store = server.store;
        // ListApi answers the same call with the toy's memory (sdtotal, sdfree, for 内存管理) and
        // the "_Befor" call (the toy asked to report): one answer holds both parts
        StubServer.Api memory = server.routes.get("loadData_Electricity_Temperature_Signal");
        server.route("loadData_Electricity_Temperature_Signal", req -> {
            Store.Toy toy = toyOf(store, req);
            if (toy == null) {
                return notBound();
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) ((Map<String, Object>) memory.handle(req)).get("data"));
            for (String name : STATUS_NAMES) {
                data.put(name, state(toy, name));
            }
            return Answer.ok(data);
        });
        server.route("loadData_Volume_Down", req -> order(store, req, toy -> {
            int volume;
            try {
                volume = Integer.parseInt(req.get("volume"));
            } catch (NumberFormatException e) {
                return Answer.fail("音量错误");
            }
            if (volume < 0) {
                return Answer.fail("音量错误");
            }
            toy.state.put("pvolume", String.valueOf(volume));
            return Answer.ok("音量已设置");
        }));
        server.route("setDeviceSwitch", req -> order(store, req, toy -> {
            String name = "1".equals(req.get("type")) ? "childkey" : "2".equals(req.get("type")) ? "light" : null;
            String onoff = req.get("onoff");
            if (name == null || !(onoff.equals("0") || onoff.equals("1"))) {
                return Answer.fail("参数错误");
            }
            toy.state.put(name, onoff);
            return Answer.ok("操作成功");
        }));
        server.route("loadData_Monitor", req -> order(store, req, toy -> {
            toy.state.put("monitor", String.valueOf(System.currentTimeMillis()));
            return Answer.ok("远程录播指令已发送");
        }));
        server.route("load_Monitor_yuliao", req -> order(store, req, toy -> {
            toy.state.put("yuliao", "1");
            return Answer.ok("语聊已开启");
        }));
        server.route("getVersionNumber", req -> {
            Store.Toy toy = toyOf(store, req);
            if (toy == null) {
                return notBound();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("v8711", state(toy, "v8711"));
            data.put("v3205", state(toy, "v3205"));
            data.put("v8711new", defaults().getProperty("v8711new"));
            data.put("v3205new", defaults().getProperty("v3205new"));
            return Answer.ok(data);
        });
        server.route("sendUpdateVersion", req -> order(store, req, toy -> {
            String v8711 = defaults().getProperty("v8711new");
            String v3205 = defaults().getProperty("v3205new");
            if (Double.parseDouble(v8711) <= Double.parseDouble(state(toy, "v8711"))
                    && Double.parseDouble(v3205) <= Double.parseDouble(state(toy, "v3205"))) {
                return Answer.fail("已是最新版本");
            }
            // the toy downloads and installs the newest firmware
            toy.state.put("v8711", v8711);
            toy.state.put("v3205", v3205);
            return Answer.ok("升级指令已发送");
        }));
        server.route("emergencyCall", req -> {
            Store.Toy toy = toyOf(store, req);
            File file = req.files.get("files");
            if (toy == null) {
                return notBound();
            }
            if (file == null) {
                return Answer.fail("没有录音");
            }
            String url = server.url() + "files/" + file.getName();
            toy.state.put("emergencyCall", url);
            Map<String, Object> answer = Answer.ok("上传成功");
            answer.put("url", url);
            return answer;
        });

        server.route("getFamilyInfo", req -> {
            Store.Toy toy = toyOf(store, req);
            if (toy == null) {
                return notBound();
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (String userid : toy.members) {
                Store.User member = store.userById(userid);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("userid", userid);
                entry.put("nick", nick(member));
                entry.put("img", member.img);
                entry.put("isadmin", userid.equals(toy.admin) ? "True" : "False");
                entry.put("yzsuserid", userid);
                members.add(entry);
            }
            Map<String, Object> answer = Answer.ok(members);
            answer.put("usernick", nick(store.userById(req.get("userid"))));
            answer.put("pcode", toy.pincode);
            answer.put("mac", mac(toy));
            return answer;
        });
        server.route("unbindDeviceAdmin", req -> {
            Store.Toy toy = toyOf(store, req);
            if (toy == null) {
                return notBound();
            }
            Store.User user = store.userById(req.get("userid"));
            String touserid = req.get("touserid");
            if (touserid.equals(user.userid)) {
                exit(store, toy, user);
                return exited(store, user);
            }
            if (!user.userid.equals(toy.admin)) {
                return Answer.fail("只有管理员可以删除成员");
            }
            if (!toy.members.contains(touserid)) {
                return Answer.fail("该用户不是家庭成员");
            }
            leave(store, toy, store.userById(touserid));
            return Answer.ok("删除成功");
        });
        server.route("TransferAdmin", req -> {
            Store.User user = store.userById(req.get("userid"));
            Store.Toy toy = store.toys.get(req.get("pcode"));
            if (user == null || toy == null || !toy.members.contains(user.userid)) {
                return notBound();
            }
            if (!user.userid.equals(toy.admin) || !req.get("fromuserid").equals(toy.admin)) {
                return Answer.fail("只有管理员可以转让");
            }
            String touserid = req.get("touserid");
            if (touserid.equals(toy.admin) || !toy.members.contains(touserid)) {
                return Answer.fail("该用户不是家庭成员");
            }
            toy.admin = touserid;
            return Answer.ok("转让成功");
        });
        server.route("inviteBindDevice", req -> {
            Store.User user = store.userById(req.get("userid"));
            if (user == null) {
                return Answer.fail("请先登录");
            }
            String[] code = req.get("code").split("\\*");
            if (code.length > 1) {
                long seconds;
                try {
                    seconds = Long.parseLong(code[1].trim());
                } catch (NumberFormatException e) {
                    return Answer.fail("二维码无效");
                }
                if (System.currentTimeMillis() / 1000 - seconds > INVITE_SECONDS) {
                    return Answer.fail("二维码已过期");
                }
            }
            Store.Toy toy = store.toys.get(code[0].trim());
            if (toy == null || toy.admin.isEmpty()) {
                return Answer.fail("二维码无效");
            }
            if (!toy.members.contains(user.userid)) {
                toy.members.add(user.userid);
            }
            // the toy just bound is the one the user works with now
            user.pincode = toy.pincode;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pid", toy.pincode);
            data.put("udid", toy.udid);
            Map<String, Object> answer = Answer.ok(data);
            answer.put("message", "绑定成功");
            return answer;
        });
        server.route("selectToy", req -> {
            Store.User user = store.userById(req.get("userid"));
            Store.Toy toy = toyOf(store, req);
            if (toy == null) {
                return Answer.fail("未绑定该设备");
            }
            user.pincode = toy.pincode;
            return Answer.ok("切换成功");
        });
        server.route("getProductList", req -> {
            Store.User user = store.userById(req.get("userid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Toy toy : store.toys.values()) {
                if (user != null && toy.members.contains(user.userid)) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("pcode", toy.pincode);
                    entry.put("udid", toy.udid);
                    entry.put("img", user.img);
                    entry.put("nick", nick(user));
                    entry.put("childnick", ProfileApi.child(user).get("cnickname"));
                    entry.put("childimg", ProfileApi.child(user).get("childimg"));
                    entry.put("v8711", state(toy, "v8711"));
                    entry.put("v3205", state(toy, "v3205"));
                    entry.put("isactivation", toy.pincode.equals(user.pincode) ? "1" : "0");
                    entry.put("isadmin", user.userid.equals(toy.admin) ? "1" : "0");
                    list.add(entry);
                }
            }
            return list.isEmpty() ? notBound() : Answer.ok(list);
        });
        server.route("unbindDevice", req -> {
            Store.User user = store.userById(req.get("userid"));
            Store.Toy toy = store.toys.get(req.get("pcode"));
            if (user == null || toy == null || !toy.members.contains(user.userid)) {
                return Answer.fail("未绑定该设备");
            }
            exit(store, toy, user);
            return exited(store, user);
        });
    }

    /** The toy the request names (its pincode), when the requesting user belongs to its family. */
    static Store.Toy toyOf(Store store, StubServer.Req req) {
        Store.User user = store.userById(req.get("userid"));
        Store.Toy toy = store.toys.get(req.get("pincode"));
        return user == null || toy == null || !toy.members.contains(user.userid) ? null : toy;
    }

    private interface Order {
        Object send(Store.Toy toy);
    }

    /** An order to the toy: it needs a bound toy that is online. */
    private static Object order(Store store, StubServer.Req req, Order order) {
        Store.Toy toy = toyOf(store, req);
        if (toy == null) {
            return notBound();
        }
        if ("0".equals(state(toy, "online"))) {
            return Answer.fail("设备不在线");
        }
        return order.send(toy);
    }

    private static Map<String, Object> notBound() {
        return Answer.fail("10002", "暂时没有绑定设备");
    }

    static String state(Store.Toy toy, String name) {
        Object value = toy.state.get(name);
        if (value == null) {
            value = defaults().getProperty(name);
            toy.state.put(name, value);
        }
        return String.valueOf(value);
    }

    static synchronized Properties defaults() {
        if (defaults == null) {
            defaults = new Properties();
            try {
                defaults.load(new StringReader(StubServer.data("device.properties")));
            } catch (IOException e) {
                throw new IllegalStateException("can't read stubs/server/data/device.properties", e);
            }
        }
        return defaults;
    }

    /** The toy's Wi-Fi MAC; a toy that never reported one gets one made from its pincode. */
    private static String mac(Store.Toy toy) {
        Object mac = toy.state.get("mac");
        if (mac == null) {
            int hash = toy.pincode.hashCode();
            mac = String.format("A0:2C:%02X:%02X:%02X:%02X", (hash >> 24) & 0xff, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
            toy.state.put("mac", mac);
        }
        return mac.toString();
    }

    static String nick(Store.User user) {
        return user == null ? "" : user.nickname.isEmpty() ? user.account : user.nickname;
    }

    /** The user leaves the toy's family; an admin leaving dissolves it. */
    private static void exit(Store store, Store.Toy toy, Store.User user) {
        if (user.userid.equals(toy.admin)) {
            for (String userid : new ArrayList<>(toy.members)) {
                leave(store, toy, store.userById(userid));
            }
            toy.admin = "";
        } else {
            leave(store, toy, user);
        }
    }

    private static void leave(Store store, Store.Toy toy, Store.User user) {
        toy.members.remove(user.userid);
        if (toy.pincode.equals(user.pincode)) {
            user.pincode = "";
            for (Store.Toy other : store.toys.values()) {
                if (other.members.contains(user.userid)) {
                    user.pincode = other.pincode;
                    break;
                }
            }
        }
    }

    /** After leaving: the toy the user works with now (pcode, udid), "" when none is left. */
    private static Map<String, Object> exited(Store store, Store.User user) {
        Map<String, Object> answer = Answer.ok("解绑成功");
        Store.Toy now = store.toys.get(user.pincode);
        answer.put("pcode", user.pincode);
        answer.put("udid", now == null ? "" : now.udid);
        return answer;
    }
}
