/*
 * Plain holder of user and child profile values, all public Strings that callers read and write
 * directly.
 */
package com.fenbetia.common.model;

public class UserInfo {

	public String unickname;
	public String childsex;
	public String usex;
	public String cbirthday;
	public String cnickname;
	public String childimg;
	public String userimg;
	public String userarea;

}
