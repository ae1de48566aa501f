/*
 * Holds a user's image, id and nickname strings.
 */
package com.fenbetia.common.model;

public class ShieldBean {
	public String userimg;
	public String userid;
	public String usernick;
}
