package com.fenbetia.common.dao;

/**
 * A folder tile: name, picture url and the drawable shown until (or instead of) the picture.
 */
public class FolderType {
    private String name;
    private String url;
    private Integer default_icon;

    public FolderType(String name, String url, int default_icon) {
        this.name = name;
        this.url = url;
        this.default_icon = default_icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getDefault_icon() {
        return default_icon;
    }
}
