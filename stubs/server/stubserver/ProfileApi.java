package stubserver;

/** Part of the server stand-in: the user's and the child's profiles, uploads and video. */
class ProfileApi {

    static void register(StubServer server) {
    }
}
