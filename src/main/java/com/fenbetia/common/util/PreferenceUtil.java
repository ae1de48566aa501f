package com.fenbetia.common.util;

import android.content.Context;

import com.fenbetia.talkypenlibrary.util.SpUtils;

/**
 * Static key/value access with a Context first. Same store as Sp and SpUtils.
 */
public class PreferenceUtil {

    /**
     * A missing key reads as an empty string, never null.
     */
    public static String getString(Context context, String key) {
        return SpUtils.getString(context, key);
    }

    public static String getString(Context context, String key, String defValue) {
        return SpUtils.getString(context, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SpUtils.setString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return SpUtils.getBoolean(context, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SpUtils.setBoolean(context, key, value);
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(Context context, String key) {
        return SpUtils.getLong(context, key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        SpUtils.setLong(context, key, value);
    }

    /**
     * The pin code of the bound device, written through Sp.setPincode; empty when none.
     */
    public static String getPinCode(Context context) {
        return getString(context, "pincode");
    }

    /**
     * The logged-in user id, written through Sp.setUserId; empty when none.
     */
    public static String getUserid(Context context) {
        return getString(context, "userId");
    }

    public static void setClientId(Context context, String clientId) {
        setString(context, "client_id", clientId);
    }
}
