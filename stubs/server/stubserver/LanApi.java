package stubserver;

/** Part of the server stand-in: push download and the toy's address on the LAN. */
class LanApi {

    static void register(StubServer server) {
    }
}
