package com.fenbetia.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: app strings by id, coloured keywords, byte lengths.
 */
public class StringMatchesUtils {

    public static String getString(int resId) {
        return WifiApplication.getInstance().getResources().getString(resId);
    }

    /**
     * text with every occurrence of keyword drawn in color (e.g. "#23BCFA"); start and end move
     * the start and the end of each coloured range by that many characters.
     */
    public static SpannableStringBuilder highlight(Context context, String text, String keyword, String color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(text);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                    matcher.start() + start, matcher.end() + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * UTF-8 bytes of the string (Wi-Fi names and passwords may hold at most 32).
     */
    public static byte[] string2Bytes(String str) {
        return str.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Whether every character of chars occurs somewhere in str, in any order
     * ("1234560" contains "0123456").
     */
    public static boolean containstr(String str, String chars) {
        for (int i = 0; i < chars.length(); i++) {
            if (str.indexOf(chars.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
