/*
 * Exercises the biology clock list and its setting screen against the toy's clock list in the stub
 * Store under "biology clocks", which clocks() exposes as maps of id, onoff, name, week, hour and
 * min. Before each test bindToy logs a user in and binds toy P1001; clockOnServer seeds clocks
 * straight into the store. Tests act on rows and the setting screen, then compare the stored maps
 * with what the rows show after the screen is resumed or has its answer. The list's adapter is a
 * HeaderViewListAdapter, so counts come from the wrapped adapter.
 */
package com.fenbetia.common.ui.clock;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BiologyClockActivityTest extends AppTest {

    private Store.Toy toy;

    @Before
    public void bindToy() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "P1001");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> clocks() {
        // computeIfAbsent stores an empty list on first use, so the test and the stub work on the
        // same list object afterwards.
        return (List<Map<String, String>>) toy.state.computeIfAbsent("biology clocks", key -> new ArrayList<>());
    }

    private Map<String, String> clockOnServer(String name) {
        // LinkedHashMap keeps keys in insertion order; each seeded clock is on, daily, at hour "7"
        // minute "5", with a fresh store id.
        Map<String, String> clock = new LinkedHashMap<>();
        clock.put("id", server.store.newId());
        clock.put("onoff", "1");
        clock.put("name", name);
        clock.put("week", "每天");
        clock.put("hour", "7");
        clock.put("min", "5");
        clocks().add(clock);
        return clock;
    }

    private static int shown(ListView list) {
        // Counts only the wrapped adapter, so views the list adds around it are left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void addsAClockForChosenDaysThenSwitchesEditsAndDeletesIt() {
        ActivityController<BiologyClockActivity> controller = Robolectric.buildActivity(BiologyClockActivity.class).setup();
        BiologyClockActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.list);
        // With no clocks, the first shown row carries the add button.
        shownRow(list, 0).findViewById(R.id.item_add_alarm).performClick();
        Intent add = nextScreen();
        assertEquals("clock_add", add.getStringExtra("clock_state"));

        BiologyClockSettingActivity setting = start(BiologyClockSettingActivity.class, add);
        type(setting, R.id.et_name, "起床");
        // The first child of add_fl holds the wheels; children 0 and 2 are set to 6 and 30.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) setting.findViewById(R.id.add_fl)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(6);
        ((NumberPicker) wheels.getChildAt(2)).setValue(30);
        // Monday and Friday are ticked in the week dialog, and confirming writes them into the
        // repeat text joined by a comma.
        click(setting, R.id.repeat_ll);
        SelectWeekDialog week = (SelectWeekDialog) ShadowDialog.getLatestDialog();
        week.findViewById(R.id.activity_alarmcycle_rl_monday).performClick();
        week.findViewById(R.id.activity_alarmcycle_rl_friday).performClick();
        week.findViewById(R.id.iv_ensure).performClick();
        assertEquals("周一,周五", text(setting.getWindow().getDecorView(), R.id.repeat_tv));
        // Pressing img_left saves: the store gains one clock with hour and minute padded to two
        // digits, so 6 is stored as "06", and the screen finishes with a success toast.
        click(setting, R.id.img_left);
        waitFor(() -> clocks().size() == 1);
        Map<String, String> clock = clocks().get(0);
        assertEquals("起床", clock.get("name"));
        assertEquals("周一,周五", clock.get("week"));
        assertEquals("06", clock.get("hour"));
        assertEquals("30", clock.get("min"));
        waitFor(setting::isFinishing);
        assertEquals("处理成功", toast());

        // After the restart cycle the list shows the new clock, with time shown as "06 : 30".
        controller.pause().stop().restart().resume();
        waitFor(() -> shown(list) == 1);
        View row = shownRow(list, 0);
        assertEquals("06 : 30", text(row, R.id.item_alarm_tv_time));
        assertEquals("起床", text(row, R.id.item_alarm_tv_name));
        assertEquals("周一,周五", text(row, R.id.item_alarm_tv_repeat));
        assertTrue(row.findViewById(R.id.item_alarm_iv_switch).isSelected());

        // The switch sets the stored onoff to "0", and the row then shows the switch unselected.
        row.findViewById(R.id.item_alarm_iv_switch).performClick();
        waitFor(() -> "0".equals(clock.get("onoff")));
        waitFor(() -> !shownRow(list, 0).findViewById(R.id.item_alarm_iv_switch).isSelected());

        // a long press opens the clock to edit
        float y = shownRow(list, 0).getTop() + 10;
        // Holding one second between down and up at 10 px into row 0 is a long press, which opens
        // the edit screen.
        touch(list, MotionEvent.ACTION_DOWN, 50, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        Intent edit = nextScreen();
        assertEquals("clock_edit", edit.getStringExtra("clock_state"));
        setting = start(BiologyClockSettingActivity.class, edit);
        assertEquals("起床", text(setting.getWindow().getDecorView(), R.id.et_name));
        // Only the name changes; week, hour and minute keep the saved values.
        type(setting, R.id.et_name, "早起");
        click(setting, R.id.img_left);
        waitFor(() -> "早起".equals(clock.get("name")));
        assertEquals("周一,周五", clock.get("week"));
        assertEquals("06", clock.get("hour"));
        assertEquals("30", clock.get("min"));

        // slide the row open and press delete
        controller.pause().stop().restart().resume();
        waitFor(() -> "早起".equals(text(shownRow(list, 0), R.id.item_alarm_tv_name)));
        View slide = shownRow(list, 0);
        // A leftward drag from x 300 to 20 slides the row open, shown by a positive scrollX;
        // clicking holder then removes the clock from the store and from the list.
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 20, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(slide.getScrollX() > 0);
        slide.findViewById(R.id.holder).performClick();
        waitFor(() -> clocks().isEmpty());
        waitFor(() -> shown(list) == 0);
    }

    @Test
    public void switchesTwoClocksOffTappedBeforeTheFirstAnswer() {
        Map<String, String> first = clockOnServer("起床");
        Map<String, String> second = clockOnServer("午睡");
        BiologyClockActivity screen = Robolectric.buildActivity(BiologyClockActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> shown(list) == 2);
        View firstSwitch = shownRow(list, 0).findViewById(R.id.item_alarm_iv_switch);
        View secondSwitch = shownRow(list, 1).findViewById(R.id.item_alarm_iv_switch);
        // Both switches are tapped back to back, before the list has answered either change; both
        // clocks must end off in the store and in the rows.
        firstSwitch.performClick();
        secondSwitch.performClick();
        waitFor(() -> "0".equals(first.get("onoff")) && "0".equals(second.get("onoff")));
        waitForRequests();
        assertFalse(shownRow(list, 0).findViewById(R.id.item_alarm_iv_switch).isSelected());
        assertFalse(shownRow(list, 1).findViewById(R.id.item_alarm_iv_switch).isSelected());
    }

    @Test
    public void refusesASixthClockAndANamelessOneAndTellsOfAClockDeletedMeanwhile() {
        // Five seeded clocks reach the limit: the add row, at position 5 once setSelection brings
        // it into view, refuses with a toast and opens no screen.
        for (int i = 1; i <= 5; i++) {
            clockOnServer("闹钟" + i);
        }
        BiologyClockActivity screen = Robolectric.buildActivity(BiologyClockActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> shown(list) == 5);
        list.setSelection(5);
        shownRow(list, 5).findViewById(R.id.item_add_alarm).performClick();
        assertEquals("闹钟已达上限", toast());
        assertNull(nextScreen());

        list.setSelection(0);
        float y = shownRow(list, 0).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, 50, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        BiologyClockSettingActivity setting = start(BiologyClockSettingActivity.class, nextScreen());
        // A name of one space counts as empty, so the screen refuses it with a toast and stays
        // open.
        type(setting, R.id.et_name, " ");
        click(setting, R.id.img_left);
        assertEquals("请输入名称", toast());
        assertFalse(setting.isFinishing());

        // Removing the first clock from the store while its edit screen is open makes the save
        // target a missing clock; the screen still finishes, one of the toasts reports the missing
        // clock, and four clocks remain.
        clocks().remove(0);
        type(setting, R.id.et_name, "早起");
        click(setting, R.id.img_left);
        waitFor(setting::isFinishing);
        List<String> toasts = new ArrayList<>();
        // Several toasts may have been shown, so each one's text is read from its custom view.
        for (android.widget.Toast shownToast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            toasts.add(text(shownToast.getView(), R.id.text_result));
        }
        assertTrue(toasts.contains("闹钟不存在"));
        assertEquals(4, clocks().size());
    }
}
