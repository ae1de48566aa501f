package stubserver;

/** Part of the server stand-in: the toy's Wi-Fi setup. */
class WifiApi {

    static void register(StubServer server) {
    }
}
