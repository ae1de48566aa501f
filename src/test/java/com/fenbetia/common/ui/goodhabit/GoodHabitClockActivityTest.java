/*
 * Tests of the habit clock list and its setting screen, run against a stub server that keeps each
 * clock as a string map in the bound toy's state under "habit clocks". Tests either put clocks
 * there through clockOnServer or create them through the UI. They then start the setting activity
 * from the intent the list launched and pass its result code 1234 back to the list with
 * receiveResult, so the list reloads. Assertions read both the server-side maps and the rows the
 * list adapter renders. The tests cover adding, switching off, swipe-deleting, editing to a
 * recorded voice, save validation, a cap of three clocks and the birthday sort.
 */
package com.fenbetia.common.ui.goodhabit;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BellsDialog;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.ui.chat.AudioManage;
import com.fenbetia.common.ui.clock.SelectWeekDialog;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodHabitClockActivityTest extends AppTest {

    /**
     * Set by bindToy before every test; habits() reads its state.
     */
    private Store.Toy toy;

    @Before
    public void bindToy() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "P1001");
    }

    private GoodHabitClockActivity openClocks(String sortid) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GoodHabitClockActivity.class);
        intent.putExtra("sortid", sortid);
        intent.putExtra("title", "生活习惯");
        return start(GoodHabitClockActivity.class, intent);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> habits() {
        // computeIfAbsent stores a new list on first use, so the test and the stub server work on
        // one shared list and clocks saved by the app appear here.
        return (List<Map<String, String>>) toy.state.computeIfAbsent("habit clocks", key -> new ArrayList<>());
    }

    /** A clock the server already holds for the toy. */
    private Map<String, String> clockOnServer(String sortid, String name) {
        Map<String, String> clock = new LinkedHashMap<>();
        // Ids come from the store so that seeded clocks never share an id.
        clock.put("clockid", server.store.newId());
        clock.put("sortid", sortid);
        // "1" marks the clock as on, which the switch test expects as a selected iv_switch;
        // "0123456" holds one digit per weekday, so every day is set.
        clock.put("onoff", "1");
        clock.put("clockname", name);
        clock.put("clockhour", "6");
        clock.put("clockmin", "45");
        clock.put("weekday", "0123456");
        clock.put("voiceid", "11");
        clock.put("uservoice", "");
        clock.put("playtime", "0");
        habits().add(clock);
        return clock;
    }

    private static void setTime(GoodHabitClockSettingActivity screen, int hour, int minute) {
        // The first child of add_fl is taken as the picker group, in which children 0 and 2 are
        // set as the hour and minute wheels; child 1 is not touched.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.add_fl)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(minute);
    }

    @Test
    public void addsAClockWithTimeDaysAndAPreviewedBell() {
        GoodHabitClockActivity clocks = openClocks("1");
        click(clocks, R.id.mBtnAdd);
        Intent add = nextScreen();
        GoodHabitClockSettingActivity setting = start(GoodHabitClockSettingActivity.class, add);
        type(setting, R.id.clock_name, "刷牙");
        setTime(setting, 7, 30);

        click(setting, R.id.LLweek);
        SelectWeekDialog week = dialog(SelectWeekDialog.class);
        week.findViewById(R.id.activity_alarmcycle_rl_monday).performClick();
        week.findViewById(R.id.activity_alarmcycle_rl_friday).performClick();
        week.findViewById(R.id.iv_ensure).performClick();

        String bell = server.url() + "files/bell2.wav";
        // The media player is released and a listener is set before the bells dialog opens, so the
        // shadow recorded last is the player that previews the chosen bell.
        MediaManage.release();
        // The registered info (300 ms duration) lets the shadow player accept this URL as a data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(setting, R.id.ll_SelectBells);
        BellsDialog bells = dialog(BellsDialog.class);
        ListView list = bells.findViewById(R.id.listView);
        // Sort 1 offers two bells; picking index 1 previews bell2.wav, shows as "小鸟" and is saved
        // below as voiceid "12".
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(DataSource.toDataSource(bell), players.get(players.size() - 1).getDataSource());
        bells.findViewById(R.id.ensure_tv).performClick();
        assertEquals("小鸟", ((TextView) setting.findViewById(R.id.mTvSelectBells)).getText().toString());

        click(setting, R.id.mBtnSave);
        waitFor(() -> habits().size() == 1);
        Map<String, String> clock = habits().get(0);
        assertEquals("刷牙", clock.get("clockname"));
        // The picked 7 and 30 are stored zero-padded as "07" and "30".
        assertEquals("07", clock.get("clockhour"));
        assertEquals("30", clock.get("clockmin"));
        // Monday and Friday become the digits "15", which the list later renders as "周一,周五".
        assertEquals("15", clock.get("weekday"));
        assertEquals("12", clock.get("voiceid"));
        assertEquals("1", clock.get("sortid"));
        waitFor(setting::isFinishing);
        // The setting and list activities were started separately, so the test hands this result
        // code to the list itself with receiveResult.
        assertEquals(1234, shadowOf(setting).getResultCode());

        shadowOf(clocks).receiveResult(add, 1234, null);
        ListView rows = clocks.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("07 : 30", text(row, R.id.mTvTime));
        assertEquals("刷牙", text(row, R.id.mTvTitle));
        assertEquals("周一,周五", text(row, R.id.mTvWeek));
    }

    @Test
    public void switchesAClockOffDeletesOneAndEditsOneToARecordedVoice() throws Exception {
        Map<String, String> teeth = clockOnServer("1", "刷牙");
        Map<String, String> face = clockOnServer("1", "洗脸");
        GoodHabitClockActivity clocks = openClocks("1");
        ListView rows = clocks.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        View teethRow = shownRow(rows, 0);
        assertTrue(teethRow.findViewById(R.id.iv_switch).isSelected());
        teethRow.findViewById(R.id.iv_switch).performClick();
        // Pressing the switch is expected to set onoff to "0" on the server and show a toast
        // before the row is redrawn.
        waitFor(() -> "0".equals(teeth.get("onoff")));
        waitFor(() -> "闹钟已关闭".equals(toast()));
        assertFalse(shownRow(rows, 0).findViewById(R.id.iv_switch).isSelected());

        // swipe the second row to the left and press its delete button
        ViewGroup faceRow = (ViewGroup) shownRow(rows, 1);
        // All events use the vertical middle of the second row, and x moves from 300 to 20, a
        // 280-pixel drag to the left that slides the row open.
        float y = faceRow.getTop() + faceRow.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, 300, y);
        touch(rows, MotionEvent.ACTION_MOVE, 200, y);
        touch(rows, MotionEvent.ACTION_MOVE, 20, y);
        touch(rows, MotionEvent.ACTION_UP, 20, y);
        // One second of main-looper time lets the slide settle, and a positive scrollX shows the
        // row has opened.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(faceRow.getScrollX() > 0);
        ((ViewGroup) faceRow.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> habits().size() == 1);
        // Only the first clock must remain, unchanged, as the same map the test created.
        assertEquals(teeth, habits().get(0));
        waitFor(() -> rows.getAdapter().getCount() == 1);

        rows.performItemClick(shownRow(rows, 0), 0, 0);
        Intent edit = nextScreen();
        GoodHabitClockSettingActivity setting = start(GoodHabitClockSettingActivity.class, edit);
        assertEquals("刷牙", ((TextView) setting.findViewById(R.id.clock_name)).getText().toString());
        // An existing clock opens with its name filled in and cb selected, since it was seeded
        // with voiceid "11".
        assertTrue(setting.findViewById(R.id.cb).isSelected());
        type(setting, R.id.clock_name, "早晚刷牙");

        click(setting, R.id.ll_recorder_select);
        RecordBellDialog record = dialog(RecordBellDialog.class);
        View mic = record.findViewById(R.id.mIvRecord);
        // Recording needs a touch down followed by a long click; the mic is released only after
        // 2.8 s of real time, so the saved playtime can be asserted to be at least 2.
        touch(mic, MotionEvent.ACTION_DOWN, 5, 5);
        mic.performLongClick();
        long lifted = System.currentTimeMillis() + 2800;
        waitFor(() -> System.currentTimeMillis() > lifted);
        touch(mic, MotionEvent.ACTION_UP, 5, 5);
        // what the microphone would have written
        File voice = new File(AudioManage.getInstance(null).getCurrentFilePath());
        // Writing a few bytes to the path the audio manager reports gives the save step an
        // existing file to send.
        Files.write(voice.toPath(), new byte[]{35, 33, 65, 77, 82, 10});
        record.findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> !record.isShowing());
        // After a recording is confirmed, the recorder choice is selected and the built-in bell
        // choice cb is cleared.
        assertTrue(setting.findViewById(R.id.cb_recorder).isSelected());
        assertFalse(setting.findViewById(R.id.cb).isSelected());

        click(setting, R.id.mBtnSave);
        waitFor(() -> "早晚刷牙".equals(teeth.get("clockname")));
        // With a recorded voice the clock keeps no voiceid and points uservoice at a file on the
        // server; weekday is untouched by the edit.
        assertEquals("", teeth.get("voiceid"));
        assertTrue(teeth.get("uservoice").startsWith(server.url() + "files/"));
        assertTrue(Integer.parseInt(teeth.get("playtime")) >= 2);
        assertEquals("0123456", teeth.get("weekday"));
        waitFor(setting::isFinishing);
        assertEquals(1234, shadowOf(setting).getResultCode());
    }

    @Test
    public void refusesAFourthClockAndASaveWithoutNameDaysOrBell() {
        clockOnServer("1", "刷牙");
        clockOnServer("1", "洗脸");
        GoodHabitClockActivity clocks = openClocks("1");
        ListView rows = clocks.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        click(clocks, R.id.mBtnAdd);
        Intent add = nextScreen();
        GoodHabitClockSettingActivity setting = start(GoodHabitClockSettingActivity.class, add);
        // Saves are checked in order: name, then repeat days, then bell; each failed save shows
        // its toast, leaves the server's two clocks alone and keeps the screen open.
        click(setting, R.id.mBtnSave);
        assertEquals("还没有设置闹钟名称", toast());
        type(setting, R.id.clock_name, "喝水");
        click(setting, R.id.mBtnSave);
        assertEquals("还没有设置闹钟重复周期", toast());
        click(setting, R.id.LLweek);
        SelectWeekDialog week = dialog(SelectWeekDialog.class);
        week.findViewById(R.id.activity_alarmcycle_rl_monday).performClick();
        week.findViewById(R.id.iv_ensure).performClick();
        click(setting, R.id.mBtnSave);
        assertEquals("还没有设置闹钟铃声", toast());
        assertEquals(2, habits().size());
        assertFalse(setting.isFinishing());

        // A third clock is added straight on the server, and the result replay reloads the list so
        // the screen sees three.
        clockOnServer("1", "喝水");
        shadowOf(clocks).receiveResult(add, 1234, null);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        click(clocks, R.id.mBtnAdd);
        // With three clocks the add button only shows the limit toast and starts no screen.
        assertEquals("已经到达设置的最大数3", toast());
        assertNull(nextScreen());
    }

    @Test
    public void birthdayClockSendsItsDateAndTheBuiltInBellWhenTheSortHasNone() {
        // Sort "5" is the birthday sort: the name comes prefilled and the repeat-days row is
        // hidden.
        GoodHabitClockActivity clocks = openClocks("5");
        click(clocks, R.id.mBtnAdd);
        Intent add = nextScreen();
        GoodHabitClockSettingActivity setting = start(GoodHabitClockSettingActivity.class, add);
        assertEquals("生日提醒", ((TextView) setting.findViewById(R.id.clock_name)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.LLweek).getVisibility());

        click(setting, R.id.ll_time);
        // The date picker is the latest dialog; its NumberPickers are collected in tree order and
        // the first three are set, and the asserts below expect 15, 5 and 0 to be saved as "2015",
        // "06" and "01".
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<>();
        collect(picker, NumberPicker.class, wheels);
        ((NumberPicker) wheels.get(0)).setValue(15);
        ((NumberPicker) wheels.get(1)).setValue(5);
        ((NumberPicker) wheels.get(2)).setValue(0);
        List<View> buttons = new ArrayList<>();
        collect(picker, android.widget.Button.class, buttons);
        // The second Button in tree order is pressed, which must close the picker keeping the set
        // values, as the saved date shows.
        buttons.get(1).performClick();

        click(setting, R.id.ll_SelectBells);
        BellsDialog bells = dialog(BellsDialog.class);
        ListView list = bells.findViewById(R.id.listView);
        // Sort 5 offers a single bell, "Alarm_1", saved as voiceid "1".
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        bells.findViewById(R.id.ensure_tv).performClick();
        assertEquals("Alarm_1", ((TextView) setting.findViewById(R.id.mTvSelectBells)).getText().toString());

        click(setting, R.id.mBtnSave);
        waitFor(() -> habits().size() == 1);
        Map<String, String> clock = habits().get(0);
        // A birthday clock stores "T" in weekday in place of day digits, and the date goes in
        // cyear, cmon and cday.
        assertEquals("T", clock.get("weekday"));
        assertEquals("1", clock.get("voiceid"));
        assertEquals("2015", clock.get("cyear"));
        assertEquals("06", clock.get("cmon"));
        assertEquals("01", clock.get("cday"));

        shadowOf(clocks).receiveResult(add, 1234, null);
        ListView rows = clocks.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The list row shows the stored date where other clocks show their days.
        assertEquals("2015年06月01日", text(shownRow(rows, 0), R.id.mTvWeek));
    }

    /**
     * Depth-first, parent before children and children in index order; the index-based picks above
     * rely on this order.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
