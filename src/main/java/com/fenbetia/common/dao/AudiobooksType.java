package com.fenbetia.common.dao;

/**
 * A story/textbook category (or publisher) as the server sends it; field names are the JSON names.
 */
public class AudiobooksType {
    public String id;
    public int sortid;
    public String sortname;
    public String sortimg;
    public String collection;
    public String edittime;

    public int getSortid() {
        return sortid;
    }

    public String getSortname() {
        return sortname;
    }

    public String getSortimg() {
        return sortimg;
    }

    public String getCollection() {
        return collection;
    }

    public String getEdittime() {
        return edittime;
    }
}
