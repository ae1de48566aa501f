/*
 * Family response with owner fields and a list of member records.
 */
package com.fenbetia.common.model;

import java.util.List;

public class FamilyInfoBean {

	public String code;
	public String usernick;
	public String pcode;
	public String mac;
	public List<FamilyInfoBeanList> data;
	/**
	 * A static nested class, so members can be created without an enclosing FamilyInfoBean.
	 */
	public static class FamilyInfoBeanList{
		public String yzsuserid;
		public String nick;
		public String img;
		public String isadmin;
		public String userid;

		@Override
		public String toString() {
			// Prints all five member fields, each wrapped in single quotes.
			return "FamilyInfoBeanList{" +
					"yzsuserid='" + yzsuserid + '\'' +
					", nick='" + nick + '\'' +
					", img='" + img + '\'' +
					", isadmin='" + isadmin + '\'' +
					", userid='" + userid + '\'' +
					'}';
		}
	}
}
