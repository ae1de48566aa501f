/*
 * Left header label for one timetable row; TimetableActivity stores the row's formatted hour and
 * minute in time.
 */
package com.fenbetia.common.ui.goodhabit.bean;

public class ColTitle {
    private String time;

    public ColTitle(String time) {
        this.time = time;
    }

    public ColTitle() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
