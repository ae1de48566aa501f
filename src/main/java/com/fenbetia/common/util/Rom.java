/*
 * Checks the phone's maker against one fixed name per method, ignoring case; a null
 * Build.MANUFACTURER gives false.
 */
package com.fenbetia.common.util;

import android.os.Build;

/**
 * Tells the phone's maker from Build.MANUFACTURER.
 */
public class Rom {

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
