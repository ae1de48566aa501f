package com.fenbetia.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.fenbetia.talkypenlibrary.util.LogUtils;

/**
 * Listens for Wi-Fi changes and drops the cached connection info and SSID (LogUtils.wifiinfo,
 * LogUtils.WifiSsid), so the next reader takes those of the network the phone is on now.
 */
public class WifiListener extends BroadcastReceiver {
    private final Context mContext;

    public WifiListener(Context context) {
        mContext = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public void unregister() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.wifiinfo = null;
        LogUtils.WifiSsid = null;
    }
}
