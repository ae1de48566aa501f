package stubserver;

/** Part of the server stand-in: the family group chat's HTTP calls. */
class ChatApi {

    static void register(StubServer server) {
    }
}
