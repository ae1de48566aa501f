package com.fenbetia.common.ui.sharingcircle.base;

/**
 * An audio file on the phone, as read from the media store; isSelect and selectPlay are the list's
 * checked and playing marks.
 */
public class Music {
    private String title;
    private String artist;
    private String url;
    private int duration;
    private long size;
    public boolean isSelect;
    public boolean selectPlay;

    /**
     * url is the file's path, duration in ms, size in bytes.
     */
    public Music(int id, String title, String artist, String url, String album, int duration, long size) {
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.duration = duration;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public int getTotalTime() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return title;
    }

    public String getSingerName() {
        return artist;
    }
}
