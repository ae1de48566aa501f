package stubserver;

import java.util.Map;

/**
 * Part of the server stand-in: the toy's address on the LAN and push download. getDeviceWifiInfo
 * tells the app the Wi-Fi the toy is on and its LAN address and port (Toy.state "wifi", set when the
 * toy came online), whether it is online and its download state; download2 (the phone is on the
 * toy's Wi-Fi) tells the toy to take the file over its LAN socket, download3 (it is not) has the toy
 * fetch the file itself (ToyDevice.fetch).
 */
class LanApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("getDeviceWifiInfo", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null) {
                return Answer.fail("设备不存在");
            }
            Map<String, Object> answer = Answer.ok("ok");
            answer.put("isonline", online(toy) ? "1" : "0");
            answer.put("downstatus", toy.pincode.equals(server.toy.pincode) ? server.toy.downstatus : "1");
            @SuppressWarnings("unchecked")
            Map<String, String> wifi = (Map<String, String>) toy.state.getOrDefault("wifi", Map.of());
            for (String key : new String[]{"ssid", "pwd", "ip", "port"}) {
                answer.put(key, wifi.getOrDefault(key, ""));
            }
            return answer;
        });
        server.route("APPNotifiesDeviceOpen_LAN", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            return toy != null && online(toy) ? Answer.ok("设备已打开局域网连接") : Answer.fail("设备不在线");
        });
        server.route("download2", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            return toy != null && online(toy) ? Answer.ok("设备等待接收" + req.get("name")) : Answer.fail("设备不在线");
        });
        server.route("download3", req -> {
            Store.Toy toy = store.toys.get(req.get("pincode"));
            if (toy == null || !online(toy) || !toy.pincode.equals(server.toy.pincode)) {
                return Answer.fail("设备不在线");
            }
            server.toy.fetch(req.get("url"), req.get("name"), "1".equals(req.get("isdiandu")) ? "d" : "y", req.get("fileid"));
            return Answer.ok("已通知设备下载" + req.get("name"));
        });
    }

    private static boolean online(Store.Toy toy) {
        return "1".equals(toy.state.get("online"));
    }
}
