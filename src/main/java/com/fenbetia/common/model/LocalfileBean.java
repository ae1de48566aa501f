/*
 * Response with a code, an edit time and a list of AudiobooksSort records.
 */
package com.fenbetia.common.model;

import com.fenbetia.common.dao.AudiobooksSort;

import java.util.List;

public class LocalfileBean {
	public String code;
	public String edittime;
	public List<AudiobooksSort> data;
}
