package com.fenbetia.talkypenlibrary.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Log output of the library, and the Wi-Fi state the download service and the Wi-Fi screens
 * share (filled in by them, read back while set).
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static WifiManager wifiManager;
    public static WifiInfo wifiinfo;
    public static String WifiSsid;

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
