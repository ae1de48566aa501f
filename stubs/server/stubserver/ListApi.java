package stubserver;

/** Part of the server stand-in: category lists, search, the play list, collections and the toy's memory. */
class ListApi {

    static void register(StubServer server) {
    }
}
