package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the server stand-in: the JSON envelope the app reads (code, message, data, extras). */
class Answer {

    static Map<String, Object> ok(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "success");
        answer.put("message", message);
        return answer;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = ok("ok");
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> fail(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    static Map<String, Object> fail(String message) {
        return fail("error", message);
    }
}
