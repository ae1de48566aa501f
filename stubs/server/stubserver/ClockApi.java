package stubserver;

/** Part of the server stand-in: good-habit clocks, the timetable and the biology clock. */
class ClockApi {

    static void register(StubServer server) {
    }
}
