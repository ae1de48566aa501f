/*
 * Checks that the good-habit screen lists five sorts for a user with a bound toy and routes taps
 * by sort. Position 0 opens the clock list with sortid "1" and its title. Position 2 opens the
 * timetable instead, with sortid "3".
 */
package com.fenbetia.common.ui.goodhabit;

import android.content.Intent;
import android.widget.GridView;

import com.fenbetia.common.AppTest;
import com.fenbetia.common.R;
import com.fenbetia.common.ui.goodhabit.timetable.TimetableActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GoodHabitActivityTest extends AppTest {

    @Test
    public void showsTheSortsAndOpensTheirClocksOrTheTimetable() {
        boundToy(loggedIn("13812345678", "secret1"), "P1001");
        GoodHabitActivity screen = start(GoodHabitActivity.class);
        GridView grid = screen.findViewById(R.id.mGv);
        waitFor(() -> grid.getAdapter().getCount() == 5);

        grid.performItemClick(null, 0, 0);
        Intent clocks = nextScreen();
        assertEquals(GoodHabitClockActivity.class.getName(), clocks.getComponent().getClassName());
        assertEquals("1", clocks.getStringExtra("sortid"));
        assertEquals("生活习惯", clocks.getStringExtra("title"));

        // The third sort goes to a different activity than the first, so the route depends on the
        // sort and not only on opening a clock list.
        grid.performItemClick(null, 2, 2);
        Intent timetable = nextScreen();
        assertEquals(TimetableActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals("3", timetable.getStringExtra("sortid"));
    }
}
