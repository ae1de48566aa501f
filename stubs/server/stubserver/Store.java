package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the server stand-in: everything it keeps, in memory, computed from the requests. */
public class Store {

    public static class User {
        public String userid;
        public String account;
        public String password;
        public String nickname = "";
        public String sex = "";
        public String address = "";
        public String img = "";
        /** the toy this user works with now ("" when none is bound) */
        public String pincode = "";
        /** what each area of the server keeps per user */
        public final Map<String, Object> state = new LinkedHashMap<>();
    }

    public static class Toy {
        public String pincode;
        public String udid;
        public String admin = "";
        public final List<String> members = new ArrayList<>();
        /** what each area of the server keeps per toy (its play state, settings, files, clocks...) */
        public final Map<String, Object> state = new LinkedHashMap<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** the last verification code made for each phone number */
    public final Map<String, String> codes = new LinkedHashMap<>();
    public final Map<String, Toy> toys = new LinkedHashMap<>();
    /** what each area of the server keeps for the whole server */
    public final Map<String, Object> state = new LinkedHashMap<>();
    private int nextId = 1000;

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public User userById(String userid) {
        for (User user : users.values()) {
            if (user.userid.equals(userid)) {
                return user;
            }
        }
        return null;
    }
}
