package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** Part of the server stand-in: accounts, verification codes and logging in. */
class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        Store store = server.store;
        server.route("checkAccount", req -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            store.codes.put(req.get("account"), code);
            System.out.println("[stub] verification code for " + req.get("account") + ": " + code);
            return Answer.ok("验证码已发送");
        });
        server.route("registAccount", req -> {
            String account = req.get("account");
            if (!codeMatches(store, account, req.get("code"))) {
                return Answer.fail("验证码错误");
            }
            Store.User user = store.users.get(account);
            if (user == null) {
                user = new Store.User();
                user.userid = store.newId();
                user.account = account;
                store.users.put(account, user);
            }
            user.password = req.get("password");
            return Answer.ok("ok");
        });
        server.route("login421", req -> {
            Store.User user = store.users.get(req.get("account"));
            if (user == null) {
                return Answer.fail("账号不存在");
            }
            if (!user.password.equals(req.get("password"))) {
                return Answer.fail("密码错误");
            }
            if (!codeMatches(store, user.account, req.get("verifycode"))) {
                return Answer.fail("验证码错误");
            }
            return loggedIn(store, user, "0");
        });
        server.route("loginSMS", req -> {
            String phone = req.get("phone");
            if (!codeMatches(store, phone, req.get("code"))) {
                return Answer.fail("验证码错误");
            }
            Store.User user = store.users.get(phone);
            String newuser = "0";
            if (user == null) {
                user = new Store.User();
                user.userid = store.newId();
                user.account = phone;
                user.password = "";
                store.users.put(phone, user);
                newuser = "1";
            }
            return loggedIn(store, user, newuser);
        });
        StubServer.Api password = req -> {
            Store.User user = store.users.get(req.get("account"));
            if (user == null) {
                return Answer.fail("账号不存在");
            }
            // getinfo also takes an SMS login: the code stands where the password goes
            if (!user.password.equals(req.get("password")) && !(req.path.equals("getinfo") && codeMatches(store, user.account, req.get("password")))) {
                return Answer.fail("密码错误");
            }
            Map<String, Object> answer = loggedIn(store, user, "0");
            answer.put("token", "t" + user.userid + "-" + System.currentTimeMillis());
            return answer;
        };
        server.route("login", password);
        server.route("login2", password);
        server.route("getinfo", password);
        server.route("gettoken", password);
        server.route("getMuduType", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("modules", "");
            data.put("client_id", req.get("userid"));
            data.put("invite_dis", "扫描二维码加入家庭");
            return Answer.ok(data);
        });
    }

    private static boolean codeMatches(Store store, String account, String code) {
        String sent = store.codes.get(account);
        return sent != null && sent.equals(code);
    }

    private static Map<String, Object> loggedIn(Store store, Store.User user, String newuser) {
        Map<String, Object> answer = Answer.ok("登录成功");
        answer.put("userid", user.userid);
        answer.put("pcode", user.pincode);
        Store.Toy toy = store.toys.get(user.pincode);
        answer.put("udid", toy == null ? "" : toy.udid);
        answer.put("newuser", newuser);
        return answer;
    }
}
