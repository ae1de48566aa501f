/*
 * Holds a pid string and a udid string.
 */
package com.fenbetia.common.model;

public class BindResultBean {
	public String pid;
	public String udid;
}
