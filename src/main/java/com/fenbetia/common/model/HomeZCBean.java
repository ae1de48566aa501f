/*
 * Sort entry with collection, edit time, image and layer strings plus an id and a title.
 */
package com.fenbetia.common.model;

public class HomeZCBean {

	public String collection;
	public String edittime;
	public String sortimg;
	public String layernumber;
	/**
	 * 排序id
	 */
	public String sortid;
	/**
	 * 排序标题
	 */
	public String sortname;

}
