/*
 * Holds the values of one clock to create or change as public strings with no checks, so any field
 * may be null or any text, and toString renders them for logs.
 */
package com.fenbetia.talkypenlibrary.model;

/**
 * A good-habit / timetable clock to create or change, sent to the server field by field.
 */
public class GoodHabitNewClockBean {
    public String id;
    public String timeid;
    public String sortid;
    public String name;
    public String chour;
    public String cmin;
    public String weekday;
    public String voiceid;
    public String uservoice;
    public String playtime;
    public String cyear;
    public String cmon;
    public String cday;

    @Override
    public String toString() {
        // Lists every field in declaration order inside single quotes; a null field shows as
        // 'null', since string concatenation turns null into that text.
        return "GoodHabitNewClockBean{" +
                "id='" + id + '\'' +
                ", timeid='" + timeid + '\'' +
                ", sortid='" + sortid + '\'' +
                ", name='" + name + '\'' +
                ", chour='" + chour + '\'' +
                ", cmin='" + cmin + '\'' +
                ", weekday='" + weekday + '\'' +
                ", voiceid='" + voiceid + '\'' +
                ", uservoice='" + uservoice + '\'' +
                ", playtime='" + playtime + '\'' +
                ", cyear='" + cyear + '\'' +
                ", cmon='" + cmon + '\'' +
                ", cday='" + cday + '\'' +
                '}';
    }
}
