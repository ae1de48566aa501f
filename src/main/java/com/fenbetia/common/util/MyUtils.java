package com.fenbetia.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Small checks and conversions used across the screens.
 */
public class MyUtils {

    /**
     * A toy is bound when a pin code is stored that is neither empty nor "0".
     */
    public static boolean isBindDevice(Context context) {
        String pincode = getPinCode(context);
        return !TextUtils.isEmpty(pincode) && !"0".equals(pincode);
    }

    /**
     * Pin code of the bound toy, as stored by Sp.setPincode; empty when none.
     */
    public static String getPinCode(Context context) {
        return PreferenceUtil.getPinCode(context);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13x-19x.
     */
    public static boolean checkPhoneNum(String phoneNum) {
        return phoneNum != null && phoneNum.matches("^1[3-9]\\d{9}$");
    }

    /**
     * True when the text has no letter or digit at all (only symbols, emoji or spaces).
     */
    public static boolean checkIsSymbol(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether Wi-Fi is switched on.
     */
    public static boolean getWifiState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
