/*
 * Holds a code, udid, pcode, message and appkey string set.
 */
package com.fenbetia.common.model;

public class UdidBean {

	public String code;

    public String udid;

    public String pcode;

    public String message;

    public String appkey;

}
