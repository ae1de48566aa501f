package com.fenbetia.common.model;

import java.util.ArrayList;

/**
 * Category title and its data list, exposed both as public fields and through getters and setters.
 */
public class HomeBean {

    public String categoryTitle;//查询标题

    public ArrayList<HomeDataBean> data;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /**
     * Getters and setters read and write the same public fields, so changes made through either
     * path are seen by the other.
     */
    public ArrayList<HomeDataBean> getData() {
        return data;
    }

    public void setData(ArrayList<HomeDataBean> data) {
        this.data = data;
    }
}
