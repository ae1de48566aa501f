package stubserver;

/** Part of the server stand-in: the AI speech albums and Baidu's content (both servers that can't be had). */
class AiApi {

    static void register(StubServer server) {
    }
}
