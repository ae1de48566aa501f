// Stand-in for the maker's BLE Wi-Fi provisioning library (com.fenbetia.blewifilib), which no
// registry serves; no BLE toy can be had here.
package com.fenbetia.blewifilib;

/**
 * What the toy reported about joining the Wi-Fi.
 */
public enum BleConfigResultEnum {
    SUCCESS,
    NOSEARCH_WiFi,
    FAIL,
    OVERTIME
}
