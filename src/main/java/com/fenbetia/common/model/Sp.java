package com.fenbetia.common.model;

import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.SpUtils;

/**
 * Static key/value store of the app. It writes the same store as SpUtils and PreferenceUtil, so
 * "pincode", "userId" and "account" saved here are read there too.
 */
public class Sp {
    private static final String PINCODE = "pincode";
    private static final String USER_ID = "userId";

    /**
     * A missing key reads as an empty string.
     */
    public static String getString(String key) {
        return SpUtils.getString(WifiApplication.getInstance(), key);
    }

    public static String getString(String key, String defValue) {
        return SpUtils.getString(WifiApplication.getInstance(), key, defValue);
    }

    public static void setString(String key, String value) {
        SpUtils.setString(WifiApplication.getInstance(), key, value);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(String key) {
        return SpUtils.getInt(WifiApplication.getInstance(), key, 0);
    }

    public static void setInt(String key, int value) {
        SpUtils.setInt(WifiApplication.getInstance(), key, value);
    }

    public static String getPincode() {
        return getString(PINCODE);
    }

    public static void setPincode(String pincode) {
        setString(PINCODE, pincode);
    }

    public static String getUserId() {
        return getString(USER_ID);
    }

    public static void setUserId(String userId) {
        setString(USER_ID, userId);
    }
}
