/*
 * Plain album record with public string fields for covers, credits, language and tags, plus an int
 * track count and an int id.
 */
package com.fenbetia.common.model;

public class AIalbumBean {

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


}
