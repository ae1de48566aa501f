package com.fenbetia.common.dao;

import java.util.ArrayList;

/**
 * One Baidu block of the home page: image domain, title, number of columns, the head entries shown
 * and the detail entries behind "more".
 */
public class HomeBaiduItem {
    private String filedomain;
    private String name;
    private int columns;
    private ArrayList<String> headList;
    private ArrayList<String> detailList;

    public HomeBaiduItem(String filedomain, String name, int columns, ArrayList<String> headList,
                         ArrayList<String> detailList) {
        this.filedomain = filedomain;
        this.name = name;
        this.columns = columns;
        this.headList = headList;
        this.detailList = detailList;
    }

    public String getFiledomain() {
        return filedomain;
    }

    public String getName() {
        return name;
    }

    public int getColumns() {
        return columns;
    }

    public ArrayList<String> getHeadList() {
        return headList;
    }

    public ArrayList<String> getDetailList() {
        return detailList;
    }
}
