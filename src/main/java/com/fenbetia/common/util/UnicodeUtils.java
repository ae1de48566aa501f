package com.fenbetia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtils {
    /**
     * 字符串转unicode
     */
    public static String unicodeEncode(String string) {
        char[] utfBytes = string.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        return unicodeBytes;
    }

    /**
     * unicode 转字符串
     */
    public static String unicodeDecode(String string) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(string);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // The matcher scans the original input while replace edits the copy, and replace
            // substitutes every occurrence of that escape at once.
            string = string.replace(matcher.group(1), ch + "");

        }
        return string;
    }
}
