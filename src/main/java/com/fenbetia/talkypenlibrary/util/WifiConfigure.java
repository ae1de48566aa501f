package com.fenbetia.talkypenlibrary.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.nio.charset.Charset;
import java.util.List;

import voice.encoder.VoicePlayerListener;

/**
 * Stand-in for the toy's Wi-Fi provisioning (smart-config broadcast and sound wave), which needs
 * the toy itself. It checks the input as the real one does and keeps the last ssid, password and
 * user id it was given in lastSsid / lastPassword / lastUid; nothing is sent, so the toy never
 * answers on the Handler (what 0 success, -1 timeout, 1..5 acks, 1000 time up).
 */
public class WifiConfigure {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String lastSsid;
    public static String lastPassword;
    public static String lastUid;

    private VoicePlayerListener mVoicePlayerListener;

    public WifiConfigure(Context context, Handler handler) {
    }

    /**
     * -1 when the values can be sent; 1 SSID over 32 bytes, 2 password with a character other than
     * printable ASCII, 3 password over 32 bytes.
     */
    public static int checkWifi(String ssid, String password) {
        if (ssid.getBytes(UTF8).length > 32) {
            return 1;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return 2;
            }
        }
        if (password.getBytes(UTF8).length > 32) {
            return 3;
        }
        return -1;
    }

    /**
     * The BSSID of the network named ssid among the phone's scan results or its current
     * connection; null when the phone does not see it.
     */
    public static String getBSSID(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result.BSSID;
                }
            }
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getSSID() != null && ("\"" + ssid + "\"").equals(info.getSSID())) {
            return info.getBSSID();
        }
        return null;
    }

    private void keep(String ssid, String password, String uid) {
        lastSsid = ssid;
        lastPassword = password;
        lastUid = uid;
    }

    public void init_sclib() {
    }

    /**
     * Same codes as checkWifi; -1 means the configuration started.
     */
    public int start_sclib(String ssid, String password, String uid, int timeout) {
        int result = checkWifi(ssid, password);
        if (result == -1) {
            keep(ssid, password, uid);
        }
        return result;
    }

    public void stop_sclib() {
    }

    public void release_sclib() {
    }

    public void init_soundwave(VoicePlayerListener listener) {
        mVoicePlayerListener = listener;
    }

    /**
     * "Plays" the wave for ssid, password and uid in the given order (0..2): the listener hears
     * the start and the end of the play at once.
     */
    public void start_soundwave(String ssid, String password, String uid, int order) {
        keep(ssid, password, uid);
        if (mVoicePlayerListener != null) {
            mVoicePlayerListener.onPlayStart(null);
            mVoicePlayerListener.onPlayEnd(null);
        }
    }

    public void stop_soundwave() {
    }

    public void release_soundwave() {
        mVoicePlayerListener = null;
    }
}
