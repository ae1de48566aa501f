package stubserver;

/** Part of the server stand-in: the sharing circle. */
class ShareApi {

    static void register(StubServer server) {
    }
}
