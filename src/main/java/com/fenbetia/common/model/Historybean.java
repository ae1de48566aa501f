/*
 * Response with a code and a list of type, url and cmd entries.
 */
package com.fenbetia.common.model;

import java.util.List;

public class Historybean {
	public String code;
	public List<HistorybeanList> data;
	public class HistorybeanList{
		public String type;
		public String url;
		public String cmd;
	}
}
