/*
 * Holds one textbook parsed from server JSON, where each public field takes the JSON value of the
 * same name. Only iscollection has a setter, so only the collection state can change after
 * parsing.
 */
package com.fenbetia.common.dao;

/**
 * A textbook as the server sends it; field names are the JSON names. iscollection 1 = collected.
 */
public class TextbooksType {
    public String bookid;
    public String booktitle;
    public String bookimg;
    public String downurl;
    public String downnum;
    public String desc;
    /**
     * Being an int, it stays 0, meaning not collected, when the response leaves the value out.
     */
    public int iscollection;

    public String getBookid() {
        return bookid;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public String getBookimg() {
        return bookimg;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getDownnum() {
        return downnum;
    }

    public String getDesc() {
        return desc;
    }

    public int getIscollection() {
        return iscollection;
    }

    public void setIscollection(int iscollection) {
        this.iscollection = iscollection;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a null string prints as null inside the quotes.
        return "TextbooksType{" +
                "bookid='" + bookid + '\'' +
                ", booktitle='" + booktitle + '\'' +
                ", bookimg='" + bookimg + '\'' +
                ", downurl='" + downurl + '\'' +
                ", downnum='" + downnum + '\'' +
                ", desc='" + desc + '\'' +
                ", iscollection=" + iscollection +
                '}';
    }
}
