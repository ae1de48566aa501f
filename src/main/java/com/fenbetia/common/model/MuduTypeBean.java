/*
 * Holds five string settings, among them a client id and client secret pair.
 */
package com.fenbetia.common.model;

public class MuduTypeBean {
	public String invite_dis;
	public String client_id;
	public String client_secret;
	public String modules;
	public String rgbvalue;
}
