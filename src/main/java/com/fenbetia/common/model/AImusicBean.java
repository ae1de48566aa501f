/*
 * Track record holding cover URLs, album and track text, two play URLs with their sizes, a
 * duration and ids, plus a toString covering every field.
 */
package com.fenbetia.common.model;

public class AImusicBean {

    public String coverUrlLarge;

    public String artist;

    public String coverUrlSmall;

    public String author;

    public int albumId;

    public String trackIntro;

    public String coverUrlMiddle;

    public String type;

    public String languageName;

    public String trackTitle;

    public String playUrl64;

    public int duration;

    public int playSize32;

    public String playUrl32;

    public int playSize64;

    public String albumTitle;

    public int id;

    public String trackTags;
    /**
     * Lists all eighteen fields in declaration order; int fields print bare and string fields are
     * wrapped in single quotes, so a null string shows as 'null'.
     */
    @Override
    public String toString() {
        return "AImusicBean{" +
                "coverUrlLarge='" + coverUrlLarge + '\'' +
                ", artist='" + artist + '\'' +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", author='" + author + '\'' +
                ", albumId=" + albumId +
                ", trackIntro='" + trackIntro + '\'' +
                ", coverUrlMiddle='" + coverUrlMiddle + '\'' +
                ", type='" + type + '\'' +
                ", languageName='" + languageName + '\'' +
                ", trackTitle='" + trackTitle + '\'' +
                ", playUrl64='" + playUrl64 + '\'' +
                ", duration=" + duration +
                ", playSize32=" + playSize32 +
                ", playUrl32='" + playUrl32 + '\'' +
                ", playSize64=" + playSize64 +
                ", albumTitle='" + albumTitle + '\'' +
                ", id=" + id +
                ", trackTags='" + trackTags + '\'' +
                '}';
    }
}
