package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: good-habit clocks, the timetable and the biology clock, kept per toy
 * (Store.Toy.state "habit clocks", "timetable", "biology clocks"). The habit sorts and their bells
 * come from data/habits.json and data/bells.json; their pictures and bell sounds are served under
 * files/. It checks no limits: the app counts the clocks itself.
 */
public class ClockApi {

    /** A toy's clocks, kept in its state; each clock is a map of the fields the app reads. */
    static class Clocks {
        final List<Map<String, String>> habits;
        final List<Row> rows;
        final List<Map<String, String>> biology;

        @SuppressWarnings("unchecked")
        Clocks(Store.Toy toy) {
            habits = (List<Map<String, String>>) toy.state.computeIfAbsent("habit clocks", key -> new ArrayList<>());
            rows = (List<Row>) toy.state.computeIfAbsent("timetable", key -> new ArrayList<>());
            biology = (List<Map<String, String>>) toy.state.computeIfAbsent("biology clocks", key -> new ArrayList<>());
        }
    }

    /** A timetable row: a time of day and its clocks by weekday ("7" Sunday, "1".."6"). */
    public static class Row {
        public String timeid;
        public String sortid;
        public String clockhour;
        public String clockmin;
        public final Map<String, Map<String, String>> cells = new LinkedHashMap<>();
    }

    private static final String[] WEEK = {"7", "1", "2", "3", "4", "5", "6"};

    static void register(StubServer server) throws IOException {
        Store store = server.store;
        Gson gson = new Gson();
        List<Map<String, String>> sorts = gson.fromJson(StubServer.data("habits.json"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        Map<String, List<Map<String, String>>> bells = gson.fromJson(StubServer.data("bells.json"), new TypeToken<Map<String, List<Map<String, String>>>>() {
        }.getType());
        for (String folder : new String[]{"habits", "bells"}) {
            for (File file : new File(StubServer.DATA, folder).listFiles()) {
                Files.copy(file.toPath(), new File(server.uploads, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        server.route("hxgsortlistType", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> sort : sorts) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("sortid", sort.get("sortid"));
                item.put("sortname", sort.get("sortname"));
                item.put("img2x", server.url() + "files/" + sort.get("image"));
                item.put("img3x", server.url() + "files/" + sort.get("image"));
                list.add(item);
            }
            return Answer.ok(list);
        });
        server.route("hxgSortBells", req -> {
            List<Map<String, String>> sortBells = bells.get(req.get("sortid"));
            if (sortBells == null) {
                return Answer.fail("10060", "没有铃声");
            }
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> bell : sortBells) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("ringid", bell.get("ringid"));
                item.put("ringname", bell.get("ringname"));
                item.put("ringurl", server.url() + "files/" + bell.get("file"));
                list.add(item);
            }
            return Answer.ok(list);
        });
        server.route("hxgUploadvoice", req -> {
            File file = req.files.get("files");
            if (file == null) {
                return Answer.fail("没有录音");
            }
            Map<String, Object> answer = Answer.ok("上传成功");
            answer.put("url", server.url() + "files/" + file.getName());
            return answer;
        });

        // good-habit clocks
        server.route("hxgSortlist", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> clock : clocks.habits) {
                if (clock.get("sortid").equals(req.get("sortid"))) {
                    list.add(clock);
                }
            }
            return Answer.ok(list);
        });
        server.route("hxgNewclock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = new LinkedHashMap<>();
            clock.put("clockid", store.newId());
            clock.put("sortid", req.get("sortid"));
            clock.put("onoff", "1");
            habitFields(req, clock);
            clocks.habits.add(clock);
            return Answer.ok("添加成功");
        });
        server.route("hxgUpdateclock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = find(clocks.habits, "clockid", req.get("id"));
            if (clock == null) {
                return noClock();
            }
            habitFields(req, clock);
            return Answer.ok("修改成功");
        });
        server.route("hxgSetonoff", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = find(clocks.habits, "clockid", req.get("clockid"));
            if (clock == null) {
                return noClock();
            }
            clock.put("onoff", req.get("onoff"));
            return Answer.ok("1".equals(req.get("onoff")) ? "闹钟已打开" : "闹钟已关闭");
        });
        server.route("hxgDelclock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            String id = req.get("clockid");
            if (clocks.habits.remove(find(clocks.habits, "clockid", id))) {
                return Answer.ok("删除成功");
            }
            for (Row row : clocks.rows) {
                if (row.cells.values().removeIf(cell -> cell.get("clockid").equals(id))) {
                    return Answer.ok("删除成功");
                }
            }
            return noClock();
        });

        // the timetable
        server.route("tableTimeSortlist", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            clocks.rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row.clockhour) * 60 + Integer.parseInt(row.clockmin)));
            for (Row row : clocks.rows) {
                if (!row.sortid.equals(req.get("sortid"))) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("timeid", row.timeid);
                item.put("clockhour", row.clockhour);
                item.put("clockmin", row.clockmin);
                List<Map<String, String>> cells = new ArrayList<>();
                if (!row.cells.isEmpty()) {
                    for (String weekday : WEEK) {
                        Map<String, String> cell = row.cells.get(weekday);
                        if (cell == null) {
                            cell = new LinkedHashMap<>();
                            for (String field : new String[]{"clockid", "clockname", "weekday", "onoff", "voiceid", "uservoice", "playtime"}) {
                                cell.put(field, "");
                            }
                            cell.put("weekday", weekday);
                        }
                        cells.add(cell);
                    }
                }
                item.put("clocks", cells);
                list.add(item);
            }
            return Answer.ok(list);
        });
        server.route("tableTimeAddTime", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Row row = new Row();
            row.timeid = store.newId();
            row.sortid = req.get("sortid");
            row.clockhour = req.get("hour");
            row.clockmin = req.get("minute");
            clocks.rows.add(row);
            Map<String, Object> answer = Answer.ok("添加成功");
            answer.put("timeid", row.timeid);
            return answer;
        });
        server.route("tableTimeEditTime", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Row row = row(clocks, req.get("timeid"));
            if (row == null) {
                return noClock();
            }
            row.clockhour = req.get("hour");
            row.clockmin = req.get("minute");
            Map<String, Object> answer = Answer.ok("修改成功");
            answer.put("timeid", row.timeid);
            return answer;
        });
        server.route("tableTimeRowclock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Row row = row(clocks, req.get("timeid"));
            if (row == null) {
                return noClock();
            }
            clocks.rows.remove(row);
            return Answer.ok("删除成功");
        });
        server.route("tableTimeAddClock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Row row = row(clocks, req.get("timeid"));
            if (row == null) {
                return noClock();
            }
            // The app sends Sunday as "7", or as "0" from a row that had no clocks yet.
            String weekday = "0".equals(req.get("weekday")) ? "7" : req.get("weekday");
            Map<String, String> cell = new LinkedHashMap<>();
            cell.put("clockid", store.newId());
            cell.put("weekday", weekday);
            cell.put("onoff", "1");
            cellFields(req, cell);
            row.cells.put(weekday, cell);
            return Answer.ok("添加成功");
        });
        server.route("tableTimeUpdateclock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            for (Row row : clocks.rows) {
                Map<String, String> cell = find(new ArrayList<>(row.cells.values()), "clockid", req.get("id"));
                if (cell != null) {
                    cellFields(req, cell);
                    return Answer.ok("修改成功");
                }
            }
            return noClock();
        });

        // the biology clock
        StubServer.Api biologyList = req -> {
            Clocks clocks = clocks(store, req);
            return clocks == null ? noToy() : Answer.ok(clocks.biology);
        };
        server.route("getBiologyClockList", biologyList);
        server.route("getBiologyClockListBefor", biologyList);
        server.route("saveNewBiologyClock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = new LinkedHashMap<>();
            clock.put("id", store.newId());
            clock.put("onoff", "1");
            biologyFields(req, clock);
            clocks.biology.add(clock);
            return Answer.ok("保存成功");
        });
        server.route("editBiologyClock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = find(clocks.biology, "id", req.get("id"));
            if (clock == null) {
                return noClock();
            }
            biologyFields(req, clock);
            return Answer.ok("保存成功");
        });
        server.route("delClockList", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            return clocks.biology.remove(find(clocks.biology, "id", req.get("id"))) ? Answer.ok("删除成功") : noClock();
        });
        server.route("onoffClock", req -> {
            Clocks clocks = clocks(store, req);
            if (clocks == null) {
                return noToy();
            }
            Map<String, String> clock = find(clocks.biology, "id", req.get("id"));
            if (clock == null) {
                return noClock();
            }
            clock.put("onoff", req.get("onoff"));
            return Answer.ok("设置成功");
        });
    }

    /** The clocks of the toy the request names (its pincode), or null when there is no such toy. */
    static Clocks clocks(Store store, StubServer.Req req) {
        Store.Toy toy = store.toys.get(req.get("pincode"));
        if (toy == null) {
            return null;
        }
        return new Clocks(toy);
    }

    private static Map<String, Object> noToy() {
        return Answer.fail("设备不存在");
    }

    private static Map<String, Object> noClock() {
        return Answer.fail("10002", "闹钟不存在");
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String id) {
        for (Map<String, String> item : list) {
            if (item.get(key).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Row row(Clocks clocks, String timeid) {
        for (Row row : clocks.rows) {
            if (row.timeid.equals(timeid)) {
                return row;
            }
        }
        return null;
    }

    private static void habitFields(StubServer.Req req, Map<String, String> clock) {
        clock.put("clockname", req.get("name"));
        clock.put("clockhour", req.get("chour"));
        clock.put("clockmin", req.get("cmin"));
        clock.put("weekday", req.get("weekday"));
        clock.put("voiceid", req.get("voiceid"));
        clock.put("uservoice", req.get("uservoice"));
        clock.put("playtime", req.get("playtime"));
        clock.put("cyear", req.get("cyear"));
        clock.put("cmon", req.get("cmon"));
        clock.put("cday", req.get("cday"));
    }

    private static void cellFields(StubServer.Req req, Map<String, String> cell) {
        cell.put("clockname", req.get("name"));
        cell.put("voiceid", req.get("voiceid"));
        cell.put("uservoice", req.get("uservoice"));
        cell.put("playtime", req.get("playtime"));
    }

    private static void biologyFields(StubServer.Req req, Map<String, String> clock) {
        clock.put("name", req.get("name"));
        clock.put("week", req.get("week"));
        clock.put("hour", req.get("hour"));
        clock.put("min", req.get("minute"));
    }
}
