/*
 * Album record with the same fields as AIalbumBean, plus a toString that prints all of them.
 */
package com.fenbetia.common.model;

public class AIalbumDetailsBean {

    public String coverUrlLarge;
    public String releaseTime;
    public String artist;
    public String coverUrlSmall;
    public String author;
    public String title;
    public String coverUrlMiddle;
    public String type;
    public String languageName;
    public String tags;
    public int trackCount;
    public String intro;
    public int id;

    @Override
    public String toString() {
        // Prints every field in declaration order and wraps each string in single quotes, so a
        // null string shows as 'null'; the two int fields print bare.
        return "AIalbumDetailsBean{" +
                "coverUrlLarge='" + coverUrlLarge + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                ", artist='" + artist + '\'' +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", author='" + author + '\'' +
                ", title='" + title + '\'' +
                ", coverUrlMiddle='" + coverUrlMiddle + '\'' +
                ", type='" + type + '\'' +
                ", languageName='" + languageName + '\'' +
                ", tags='" + tags + '\'' +
                ", trackCount=" + trackCount +
                ", intro='" + intro + '\'' +
                ", id=" + id +
                '}';
    }

}
