/*
 * Tests the timetable screen for sort "3" against a stub server that keeps rows as ClockApi.Row
 * objects in the toy's state under "timetable", each holding a time and a cells map keyed by
 * weekday digit. The grid is read by collecting views with a given id under content_container in
 * depth-first order, so index 0 is the first cell or label. The first test adds a time, sets a
 * Monday lesson through the setting screen, passes result code 4321 back, changes the time, clears
 * the lesson and then the whole row. The second checks the cap of seven times and the placeholder
 * rows shown when the listing fails.
 */
package com.fenbetia.common.ui.goodhabit.timetable;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BellsDialog;
import com.fenbetia.common.view.DelCellDialog;
import com.fenbetia.common.view.EditTimeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ClockApi;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TimetableActivityTest extends AppTest {

    private Store.Toy toy;

    @Before
    public void bindToy() {
        toy = boundToy(loggedIn("13812345678", "secret1"), "P1001");
    }

    @SuppressWarnings("unchecked")
    private List<ClockApi.Row> rows() {
        // computeIfAbsent stores the list in the toy's state on first use, so rows the app saves
        // through the stub server appear in this same list.
        return (List<ClockApi.Row>) toy.state.computeIfAbsent("timetable", key -> new ArrayList<>());
    }

    private TimetableActivity openTimetable() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimetableActivity.class);
        intent.putExtra("sortid", "3");
        TimetableActivity screen = start(TimetableActivity.class, intent);
        // Waiting for the progress view to go means the list request has finished before the grid
        // is read.
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        return screen;
    }

    /** The views with this id in the grid, row by row. */
    private static List<View> grid(TimetableActivity screen, int id) {
        List<View> found = new ArrayList<>();
        collect(screen.findViewById(R.id.content_container), id, found);
        return found;
    }

    /**
     * Matches by view id only, in depth-first order; views without an id are still searched
     * through.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void pickTime(EditTimeDialog dialog, int hour, int minute) {
        // As on the clock setting screen, children 0 and 2 of the picker group are set as hour and
        // minute; ensure_tv confirms the dialog.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.fl_content)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(minute);
        dialog.findViewById(R.id.ensure_tv).performClick();
    }

    @Test
    public void addsATimeSetsALessonChangesTheTimeAndDeletesLessonAndRow() {
        TimetableActivity screen = openTimetable();
        click(screen, R.id.btn_add);
        pickTime(dialog(EditTimeDialog.class), 8, 0);
        waitFor(() -> rows().size() == 1);
        ClockApi.Row row = rows().get(0);
        // The picked 8 and 0 are stored zero-padded as "08" and "00" and shown as "08:00".
        assertEquals("08", row.clockhour);
        assertEquals("00", row.clockmin);
        waitFor(() -> grid(screen, R.id.room_number_label).size() == 1);
        assertEquals("08:00", text(grid(screen, R.id.room_number_label).get(0)));

        grid(screen, R.id.pms_cell_container).get(0).performClick();
        Intent lesson = nextScreen();
        // The first cell hands the setting screen its row's timeid and weekday "1".
        assertEquals(row.timeid, lesson.getStringExtra("HXG_TIMEID"));
        assertEquals("1", lesson.getStringExtra("HXG_WEEKDAY"));
        TimetableSettingActivity setting = start(TimetableSettingActivity.class, lesson);
        type(setting, R.id.clock_name, "语文");
        click(setting, R.id.ll_SelectBells);
        BellsDialog bells = dialog(BellsDialog.class);
        ((ListView) bells.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        bells.findViewById(R.id.ensure_tv).performClick();
        click(setting, R.id.mBtnSave);
        waitFor(() -> row.cells.containsKey("1"));
        Map<String, String> monday = row.cells.get("1");
        assertEquals("语文", monday.get("clockname"));
        // The first bell of the timetable sort is saved as voiceid "31".
        assertEquals("31", monday.get("voiceid"));
        waitFor(setting::isFinishing);
        assertEquals(4321, shadowOf(setting).getResultCode());

        shadowOf(screen).receiveResult(lesson, 4321, null);
        waitFor(() -> "语文".equals(text(grid(screen, R.id.booking_name).get(0))));
        // Only Monday's cell gets the lesson name; the cell collected at index 6 is expected to
        // stay empty.
        assertEquals("", text(grid(screen, R.id.booking_name).get(6)));

        // Clicking the row's root opens the time dialog again, and the new time is written to the
        // same server row.
        grid(screen, R.id.root).get(0).performClick();
        pickTime(dialog(EditTimeDialog.class), 9, 15);
        waitFor(() -> "09".equals(row.clockhour));
        assertEquals("15", row.clockmin);
        waitFor(() -> "09:15".equals(text(grid(screen, R.id.room_number_label).get(0))));

        // A long click opens DelCellDialog: tv_clear_one empties that cell but keeps the row,
        // while tv_clear_row deletes the row from the server and the grid.
        grid(screen, R.id.pms_cell_container).get(0).performLongClick();
        dialog(DelCellDialog.class).findViewById(R.id.tv_clear_one).performClick();
        waitFor(() -> row.cells.isEmpty());
        grid(screen, R.id.pms_cell_container).get(0).performLongClick();
        dialog(DelCellDialog.class).findViewById(R.id.tv_clear_row).performClick();
        waitFor(() -> rows().isEmpty());
        waitFor(() -> grid(screen, R.id.room_number_label).isEmpty());
    }

    @Test
    public void refusesAnEighthTimeAndShowsPlaceholderRowsWhenTheListFails() {
        // Seven rows, for hours 8 to 14, reach the limit; their values are left unpadded as the
        // server might hold them.
        for (int hour = 8; hour < 15; hour++) {
            ClockApi.Row row = new ClockApi.Row();
            row.timeid = server.store.newId();
            row.sortid = "3";
            row.clockhour = String.valueOf(hour);
            row.clockmin = "0";
            rows().add(row);
        }
        TimetableActivity screen = openTimetable();
        assertEquals(7, grid(screen, R.id.room_number_label).size());
        click(screen, R.id.btn_add);
        assertEquals("最多只能新建7个时间", toast());
        // Refusal means no time dialog opens, so the latest dialog must not be an EditTimeDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof EditTimeDialog);

        // "P9999" is not in the stub store, so listing fails with "设备不存在"; the screen then shows
        // four placeholder rows labelled "点击设置", and tapping a cell without a time only shows a
        // toast.
        com.fenbetia.common.model.Sp.setString("pincode", "P9999");
        TimetableActivity failed = openTimetable();
        waitFor(() -> "设备不存在".equals(toast()));
        List<View> labels = grid(failed, R.id.room_number_label);
        assertEquals(4, labels.size());
        assertEquals("点击设置", text(labels.get(0)));
        grid(failed, R.id.pms_cell_container).get(3).performClick();
        assertEquals("还没有设置课程时间,请先编辑时间", toast());
        assertNull(nextScreen());
    }
}
