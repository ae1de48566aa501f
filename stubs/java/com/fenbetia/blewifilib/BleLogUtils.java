// Stand-in for the maker's BLE Wi-Fi provisioning library (com.fenbetia.blewifilib), which no
// registry serves; no BLE toy can be had here.
package com.fenbetia.blewifilib;

public class BleLogUtils {

    /**
     * Whether the library logs.
     */
    public static boolean sLogSwitch = true;
}
