/*
 * Stores and reads booleans, ints, longs and strings in MMKV's default instance under string keys,
 * with shorthand accessors for the "uid", "token" and "phoneNum" entries. Every Context parameter
 * is ignored, and all calls go through the one static instance, so values written through any
 * method are visible to all the others.
 */
package com.fenbetia.talkypenlibrary.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class SpUtils
{

    /**
     * defaultMMKV runs when the class loads, so MMKV has to be initialized before SpUtils is first
     * used.
     */
    static MMKV mMMKV = MMKV.defaultMMKV();


    public static void setBoolean(Context context, String key, boolean value)
    {
        mMMKV.encode(key, value);
    }

    public static boolean getBoolean(Context context, String key)
    {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return mMMKV.decodeBool(key, defValue);
    }

    public static void setInt(Context context, String key, int value)
    {
        mMMKV.encode(key, value);
    }

    public static int getInt(Context context, String key)
    {
        // A missing key gives -1 here, false for getBoolean and -1L for getLong, unless a default
        // is passed.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int value)
    {
        return mMMKV.decodeInt(key, value);
    }

    public static void setString(Context context, String key, String value)
    {
        mMMKV.encode(key, value);
    }

    public static String getString(Context context, String key)
    {
        // A missing key gives an empty string rather than null, and the uid, token and phone
        // getters inherit this.
        return mMMKV.decodeString(key, "");
    }

    public static String getString(Context context, String key, String defValue)
    {
        return mMMKV.decodeString(key, defValue);
    }

    public static void setLong(Context context, String key, long value)
    {
        mMMKV.encode(key, value);
    }

    public static long getLong(Context context, String key)
    {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long value)
    {
        return mMMKV.decodeLong(key, value);
    }

    /**
     * Writes replace any earlier value under the same key.
     */
    public static void setUid(Context context, String u_id)
    {
        setString(context, "uid", u_id);
    }

    public static String getUid(Context mContext)
    {
       return getString(mContext,"uid");
    }

    public static void setToken(Context context, String setToken)
    {
        setString(context, "token", setToken);
    }

    public static String getToken(Context mContext)
    {
        return getString(mContext, "token");
    }

    public static void setPhone(Context context, String phone)
    {
        setString(context, "phoneNum", phone);
    }

    public static String getPhone(Context mContext)
    {
        return getString(mContext,"phoneNum");
    }
}
