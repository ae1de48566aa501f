// Stand-in for the maker's BLE Wi-Fi provisioning library (com.fenbetia.blewifilib), which no
// registry serves; no BLE toy can be had here.
package com.fenbetia.blewifilib;

/**
 * How the BLE link to the toy went.
 */
public enum ConnectEnum {
    CONNECT_SUCCESS,
    CONNECT_FAIL,
    WRITE_ERROR,
    SUPPORT_ERROR
}
