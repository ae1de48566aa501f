/*
 * Response extending BaseResponseBean with a private result object and public url, user and device
 * fields.
 */
package com.fenbetia.common.model;

public class ResponseBean extends BaseResponseBean {
    private ResponseResult result;

    public String url;

    public String newuser;

    public String userid;

    public String pcode;

    public String udid;

    /**
     * userid and pcode are public yet also have getters; neither has a setter here.
     */
    public String getUserid() {
        return userid;
    }

    public String getPcode() {
        return pcode;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }
}
