package stubserver;

/** Part of the server stand-in: the home screen's content, playing on the toy and the app update check. */
class HomeApi {

    static void register(StubServer server) {
    }
}
