package com.fenbetia.common.dao;

/**
 * A HongEn banner entry as the server sends it: image name and the link it opens.
 */
public class HongEnDataMsg {
    private String imgname;
    private String url;

    public String getImgname() {
        return imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
