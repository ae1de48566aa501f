/*
 * Book time record with id, title, start, end and total strings plus a long time value, built
 * through three constructors.
 */
package com.fenbetia.common.model;

public class LearningbooksSort {
    /**
     * Sets only the id; every other string stays null and time stays 0.
     */
    public LearningbooksSort(String bid) {
        this.bookid = bid;
    }

    public LearningbooksSort() {

    }

    /**
     * Sets all five string fields; time is left at 0.
     */
    public LearningbooksSort(String bookid, String booktitle, String timebegin, String timeend, String timetotal) {
        this.bookid = bookid;
        this.booktitle = booktitle;
        this.timebegin = timebegin;
        this.timeend = timeend;
        this.timetotal = timetotal;
    }
    /**
     * bookid, booktitle and timebegin can only be reached through their accessors, while timeend
     * and timetotal are public and also have accessors.
     */
    private String bookid;
    private String booktitle;
    private String timebegin;
    public String timeend;
    public String timetotal;
    /**
     * Has no accessor in this class and is not included in toString.
     */
    public long time;
    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }

    public String getTimebegin() {
        return timebegin;
    }

    public void setTimebegin(String timebegin) {
        this.timebegin = timebegin;
    }

    public String getTimeend() {
        return timeend;
    }

    public void setTimeend(String timeend) {
        this.timeend = timeend;
    }

    public String getTimetotal() {
        return timetotal;
    }

    public void setTimetotal(String timetotal) {
        this.timetotal = timetotal;
    }

    @Override
    public String toString() {
        return "LearningbooksSort{" +
                " bookid='" + bookid + '\'' +
                ", booktitle='" + booktitle + '\'' +
                ", timebegin='" + timebegin + '\'' +
                ", timeend='" + timeend + '\'' +
                ", timetotal='" + timetotal + '\'' + '}';
    }
}
