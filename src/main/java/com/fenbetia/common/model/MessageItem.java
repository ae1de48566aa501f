/*
 * Row data with id, name, time, switch, hour, minute, week and repeat fields, plus a reference to
 * a SlideView from the clock UI package.
 */
package com.fenbetia.common.model;

import com.fenbetia.common.ui.clock.SlideView;

public class MessageItem {
	public String id;
    public String name;
    public String time;
    public boolean iv_switch;
    public String onoff;
    public String hour;
    public String min;
    public String week;
    public SlideView slideView;
    public String repeat;
}
