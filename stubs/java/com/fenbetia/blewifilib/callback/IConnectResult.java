// Stand-in for the maker's BLE Wi-Fi provisioning library (com.fenbetia.blewifilib), which no
// registry serves; no BLE toy can be had here.
package com.fenbetia.blewifilib.callback;

import com.fenbetia.blewifilib.ConnectEnum;

public interface IConnectResult {

    void onConnectResult(ConnectEnum result);
}
