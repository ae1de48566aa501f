/*
 * Turns a past Date into a Chinese relative age by picking the largest unit the elapsed time
 * exceeds; once the age passes the year constant, it defers to CurrentTime.getCommentTime.
 */
package com.fenbetia.common.util;

import java.util.Date;

public class TimeUtil {
	private static final long year = 32140800000L;
	private static final long month = 2678400000L;
	/**
	 * month is 31 of these days and year is 12 of those months.
	 */
	private static final long day = 86400000L;
	private static final long hour = 3600000L;
	private static final long minute = 60000L;

	public static String getTimeFormatText(Date date) {
		if (date == null) {
			return null;
		}
		// Integer division floors, e.g. a 25-hour difference of 90,000,000 ms gives 90000000 /
		// 86400000 = 1 day. A future date gives a negative difference and falls through to the
		// final case.
		long diff = new Date().getTime() - date.getTime();

		if (diff > year) {
			return CurrentTime.getCommentTime(date);
		}
		if (diff > month) {
			return (diff / month + "个月前");
		}
		if (diff > day) {
			return (diff / day + "天前");
		}
		if (diff > hour) {
			return (diff / hour + "个小时前");
		}
		if (diff > minute) {
			return (diff / minute + "分钟前");
		}
		return "刚刚";
	}

}
