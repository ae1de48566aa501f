package stubserver;

/** Part of the server stand-in: the toy's state and settings, binding, members and admin. */
class DeviceApi {

    static void register(StubServer server) {
    }
}
