/*
 * Response extending BaseResponseBean with six string fields for a video entry.
 */
package com.fenbetia.common.model;

public class SHVideoBean extends BaseResponseBean {
	public String vsize;
	public String vimg;
	public String vname;
	public String vdis;
	public String vurl;
	public String playcount;
}
