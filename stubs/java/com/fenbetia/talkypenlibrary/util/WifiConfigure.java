package com.fenbetia.talkypenlibrary.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Stand-in for the toy's Wi-Fi provisioning (smart-config broadcast and sound wave), which needs
 * the toy itself. It checks the input as the real one does and hands ssid, password and user id to
 * the stand-in toy where the system property "toy.air" ("host:port") says it listens: the
 * smart-config broadcast as one JSON line {"via": "sclib", "ssid", "password", "uid"}, whose answer
 * comes back on the Handler (what 0 the toy joined the Wi-Fi, -1 it did not: config timeout); the
 * sound wave through VoicePlayer, as the text ssid, password and user id, one a line.
 */
public class WifiConfigure {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler mHandler;
    private volatile boolean mSending;
    private final VoicePlayer mVoicePlayer = new VoicePlayer();

    public WifiConfigure(Context context, Handler handler) {
        mHandler = handler;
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

    public void init_sclib() {
    }

    /**
     * Same codes as checkWifi; -1 means the configuration started.
     */
    public int start_sclib(final String ssid, final String password, final String uid, int timeout) {
        int result = checkWifi(ssid, password);
        if (result != -1) {
            return result;
        }
        mSending = true;
        new Thread() {
            @Override
            public void run() {
                String answer = null;
                try {
                    JSONObject message = new JSONObject();
                    message.put("via", "sclib");
                    message.put("ssid", ssid);
                    message.put("password", password);
                    message.put("uid", uid);
                    answer = toToy(message);
                } catch (IOException | JSONException e) {
                    // no toy listens: nothing answers before the timeout
                }
                if (mSending) {
                    mSending = false;
                    mHandler.sendEmptyMessage("joined".equals(answer) ? 0 : -1);
                }
            }
        }.start();
        return result;
    }

    public void stop_sclib() {
        mSending = false;
    }

    public void release_sclib() {
        mSending = false;
    }

    public void init_soundwave(VoicePlayerListener listener) {
        mVoicePlayer.setListener(listener);
    }

    /**
     * Plays the wave for ssid, password and uid once; order (0..2) picks the variant, which the
     * toy hears alike.
     */
    public void start_soundwave(String ssid, String password, String uid, int order) {
        mVoicePlayer.play(ssid + "\n" + password + "\n" + uid, 1, 0);
    }

    public void stop_soundwave() {
    }

    public void release_soundwave() {
        mVoicePlayer.setListener(null);
    }

    /**
     * Sends one message to the stand-in toy and returns its one-line answer.
     */
    private static String toToy(JSONObject message) throws IOException {
        String air = System.getProperty("toy.air");
        if (air == null) {
            throw new IOException("no toy in reach");
        }
        int colon = air.lastIndexOf(':');
        try (Socket socket = new Socket(air.substring(0, colon), Integer.parseInt(air.substring(colon + 1)))) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), UTF8), true);
            out.println(message.toString());
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8)).readLine();
        }
    }
}
