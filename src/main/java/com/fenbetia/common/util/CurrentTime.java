package com.fenbetia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the app.
 */
public class CurrentTime {
    /**
     * Format of getCurrentTime: starts with the hour ("HH:") and goes down to the millisecond, so
     * it also serves as the key of a chat message.
     */
    private static final String CURRENT_PATTERN = "HH:mm:ss.SSS yyyy-MM-dd";

    /**
     * Now, as "HH:mm:ss.SSS yyyy-MM-dd".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(CURRENT_PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * A getCurrentTime value for display: "HH:mm" for today, "yyyy-MM-dd HH:mm" for other days.
     * A value in another format (or none) is shown as it is.
     */
    public static String getRecorderTime(String currentTime) {
        Date date;
        try {
            date = new SimpleDateFormat(CURRENT_PATTERN, Locale.getDefault()).parse(currentTime);
        } catch (Exception e) {
            return currentTime;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Date of a comment older than a year.
     */
    public static String getCommentTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Today with its weekday, e.g. "2024 年 05 月 10 日 星期五".
     */
    public static String getTime() {
        return getTime("yyyy 年 MM 月 dd 日 EEEE");
    }

    public static String getTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Milliseconds of a server time "yyyy-MM-dd HH:mm:ss"; 0 when it cannot be read.
     */
    public static long pareTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
