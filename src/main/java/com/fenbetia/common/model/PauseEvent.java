/*
 * Carries a title, a URL and a vcode string with the event.
 */
package com.fenbetia.common.model;

/**
 * 停止播放事件
 */
public class PauseEvent {

    public String mVideoTitle;
    public String mUrl;
    public String vcode;
}
