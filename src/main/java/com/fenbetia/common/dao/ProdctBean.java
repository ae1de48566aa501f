package com.fenbetia.common.dao;

/**
 * A home grid tile: title, icon drawable id (url) and the category sortid it opens.
 */
public class ProdctBean {
    public String name;
    public int url;
    public int sortid;

    public ProdctBean() {
    }

    public ProdctBean(String name, int url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }
}
