/*
 * Holds a user's image, nickname and id strings.
 */
package com.fenbetia.common.model;

public class ShareCircleLickBean {
	public String userimg;
	public String usernick;
	public String userid;
}
