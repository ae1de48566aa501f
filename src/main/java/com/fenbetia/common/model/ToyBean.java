/*
 * Response with a code and a list of device records.
 */
package com.fenbetia.common.model;

import java.util.List;

public class ToyBean {
	public String code;

	public List<ToyBeanList> data;
	/**
	 * A non-static inner class, so constructing one directly requires a ToyBean instance.
	 */
	public class ToyBeanList{
		public String pcode;
		public String udid;
		public String img;
		public String nick;
		public String childnick;
		public String childimg;
		public String v8711;
		public String v3205;
		public String isactivation;
		public String isadmin;
	}
}
