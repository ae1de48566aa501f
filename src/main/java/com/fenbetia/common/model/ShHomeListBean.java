/*
 * Book list entry of six string fields, with a toString that prints all of them.
 */
package com.fenbetia.common.model;

public class ShHomeListBean {

    public String bookid;
    public String bname;
    public String bimg;
    public String bdis;
    public String burl;
    public String bsize;

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so null values show as 'null'.
        return "ShHomeListBean{" +
                "bookid='" + bookid + '\'' +
                ", bname='" + bname + '\'' +
                ", bimg='" + bimg + '\'' +
                ", bdis='" + bdis + '\'' +
                ", burl='" + burl + '\'' +
                ", bsize='" + bsize + '\'' +
                '}';
    }
}
