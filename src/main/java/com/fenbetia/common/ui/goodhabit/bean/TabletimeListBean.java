/*
 * One timetable row from the server: a time of day, given by timeid, clockhour and clockmin, plus
 * its clocks, one per weekday. TimetableActivity turns each row into a left header label and a row
 * of cells. It moves the first clock to the end of the list, which turns the sample order above,
 * weekday 7,1,…,6, into 1,…,6,7.
 */
package com.fenbetia.common.ui.goodhabit.bean;

import java.util.ArrayList;

public class TabletimeListBean {

    /**
     * timeid : 8
     * clockhour : 6
     * clockmin : 40
     * clocks : [{"clockid":"8-7-5-2","clockname":"洗脸","weekday":"7","onoff":"1","voiceid":"5","uservoice":"","playtime":""},{"clockid":"8-1-5-2","clockname":"洗脸","weekday":"1","onoff":"1","voiceid":"5","uservoice":"","playtime":""},{"clockid":"","clockname":"","weekday":"2","onoff":"","voiceid":"","uservoice":"","playtime":""},{"clockid":"","clockname":"","weekday":"3","onoff":"","voiceid":"","uservoice":"","playtime":""},{"clockid":"","clockname":"","weekday":"4","onoff":"","voiceid":"","uservoice":"","playtime":""},{"clockid":"","clockname":"","weekday":"5","onoff":"","voiceid":"","uservoice":"","playtime":""},{"clockid":"","clockname":"","weekday":"6","onoff":"","voiceid":"","uservoice":"","playtime":""}]
     */

    public String timeid;
    /**
     * Hour and minute are kept as strings; the activity pads each one with DataUtils.fillZero and
     * joins them with a colon for the row label.
     */
    public String clockhour;
    public String clockmin;
    /**
     * Indexed by column in the timetable; if the list is empty, it is filled from
     * DataUtils.getCell7 before display.
     */
    public ArrayList<ClocksBean> clocks;

    @Override
    public String toString() {
        return "TabletimeListBean{" +
                "timeid='" + timeid + '\'' +
                ", clockhour='" + clockhour + '\'' +
                ", clockmin='" + clockmin + '\'' +
                ", clocks=" + clocks +
                '}';
    }

    /**
     * One cell of a row. An empty clockid marks a weekday with no clock set, as for weekdays 2 to
     * 6 in the sample. For such a cell the adapter shows blank text and hides the bell icon.
     */
    public static class ClocksBean {
        /**
         * clockid : 8-7-5-2
         * clockname : 洗脸
         * weekday : 7
         * onoff : 1
         * voiceid : 5
         * uservoice :
         * playtime :
         */

        public String clockid;
        public String clockname;
        public String weekday;
        public String onoff;
        public String voiceid;
        public String uservoice;
        public String playtime;

        /**
         * The only constructor sets the weekday and leaves every other field null.
         */
        public ClocksBean(String weekday) {
            this.weekday = weekday;
        }

        @Override
        public String toString() {
            return "ClocksBean{" +
                    "clockid='" + clockid + '\'' +
                    ", clockname='" + clockname + '\'' +
                    ", weekday='" + weekday + '\'' +
                    ", onoff='" + onoff + '\'' +
                    ", voiceid='" + voiceid + '\'' +
                    ", uservoice='" + uservoice + '\'' +
                    ", playtime='" + playtime + '\'' +
                    '}';
        }
    }
}
