/*
 * Response extending BaseResponseBean with a list of ten-field string records.
 */
package com.fenbetia.common.model;

import java.util.ArrayList;

public class ApplyBean extends BaseResponseBean {

	public ArrayList<ApplyBeanList> data;
	/**
	 * A non-static inner class, so creating one in code needs an enclosing ApplyBean instance.
	 */
	public class ApplyBeanList{
		public String msgtype;
		public String msg;
		public String pcode;
		public String creattime;
		public String fromphone;
		public String frompwd;
		public String fromuseryzs;
		public String udid;
		public String type;
		public String fromuser;
	}
}
