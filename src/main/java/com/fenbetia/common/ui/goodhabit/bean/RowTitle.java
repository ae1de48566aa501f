/*
 * Holds one week label string behind a getter and a setter.
 */
package com.fenbetia.common.ui.goodhabit.bean;

public class RowTitle {
    private String weekString;

    public String getWeekString() {
        return weekString;
    }

    public void setWeekString(String weekString) {
        this.weekString = weekString;
    }
}
