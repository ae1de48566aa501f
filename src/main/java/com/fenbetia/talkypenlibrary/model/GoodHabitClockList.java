package com.fenbetia.talkypenlibrary.model;

import java.io.Serializable;

/**
 * One good-habit clock as the server lists it; field names are the JSON names. onoff "1" = on.
 */
public class GoodHabitClockList implements Serializable {
    public String clockid;
    public String clockname;
    public String clockhour;
    public String clockmin;
    public String weekday;
    public String onoff;
    public String voiceid;
    public String uservoice;
    public String playtime;
    public String cyear;
    public String cmon;
    public String cday;
}
