/*
 * Declares two shared string constants; TITLE holds "category".
 */
package com.fenbetia.common.aispeech;

public interface AIConstant {
	public static final String ALBUMTYPE = "albumtype";
	public static final String TITLE = "category";
}
