package stubserver;

/** Part of the server stand-in: textbooks and learning records. */
class TextbookApi {

    static void register(StubServer server) {
    }
}
