// Stand-in for the maker's BLE Wi-Fi provisioning library (com.fenbetia.blewifilib), which no
// registry serves; no BLE toy can be had here.
package com.fenbetia.blewifilib;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenbetia.blewifilib.callback.BleConfigResult;
import com.fenbetia.blewifilib.callback.IConnectResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Takes the Wi-Fi name and the password field (the app folds the user id into it: password + "uid"
 * + userId, or "[UDP_CONFIG:]uid" + userId) and, on startBle, writes them to the toy: here the
 * stand-in toy where the system property "toy.air" ("host:port") says it listens, as the JSON line
 * {"via": "ble", "ssid", "password", "softap"}. It reports on the main thread: SUPPORT_ERROR if the
 * phone has no Bluetooth, CONNECT_FAIL if no toy answers, else CONNECT_SUCCESS and the toy's
 * config result (joined: SUCCESS, no-network: NOSEARCH_WiFi, wrong-password: FAIL; none when the
 * password comes by the smart-config broadcast).
 */
public class BleWifiLib {

    private static final String TAG = "BleWifiLib";

    private static final BleWifiLib sInstance = new BleWifiLib();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    private boolean mSoftAp = true;

    private String mSsid;

    private String mWifiPasswd;

    private IConnectResult mConnectResult;

    private BleConfigResult mBleConfigResult;

    public static BleWifiLib getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setIConnectResult(IConnectResult connectResult) {
        mConnectResult = connectResult;
    }

    public void setBleConfigResult(BleConfigResult bleConfigResult) {
        mBleConfigResult = bleConfigResult;
    }

    /**
     * Whether the toy should open its own access point after BLE (true) or not.
     */
    public void setSoftAp(boolean softAp) {
        mSoftAp = softAp;
    }

    public void setSSID(String ssid) {
        mSsid = ssid;
    }

    public void setWifiPasswd(String wifiPasswd) {
        mWifiPasswd = wifiPasswd;
    }

    public void startBle() {
        mHandler.removeCallbacksAndMessages(null);
        BluetoothManager bluetooth = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetooth == null || bluetooth.getAdapter() == null) {
            report(ConnectEnum.SUPPORT_ERROR, null);
            return;
        }
        if (BleLogUtils.sLogSwitch) {
            Log.i(TAG, "ssid=" + mSsid + " softAp=" + mSoftAp);
        }
        final String ssid = mSsid;
        final String field = mWifiPasswd == null ? "" : mWifiPasswd;
        final boolean softAp = mSoftAp;
        new Thread() {
            @Override
            public void run() {
                String answer;
                String air = System.getProperty("toy.air");
                try {
                    if (air == null) {
                        throw new IOException("no toy in reach");
                    }
                    int colon = air.lastIndexOf(':');
                    try (Socket socket = new Socket(air.substring(0, colon), Integer.parseInt(air.substring(colon + 1)))) {
                        JSONObject write = new JSONObject();
                        write.put("via", "ble");
                        write.put("ssid", ssid);
                        write.put("password", field);
                        write.put("softap", softAp);
                        new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true).println(write);
                        answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    }
                } catch (IOException | JSONException e) {
                    report(ConnectEnum.CONNECT_FAIL, null);
                    return;
                }
                if ("joined".equals(answer)) {
                    report(ConnectEnum.CONNECT_SUCCESS, BleConfigResultEnum.SUCCESS);
                } else if ("no-network".equals(answer)) {
                    report(ConnectEnum.CONNECT_SUCCESS, BleConfigResultEnum.NOSEARCH_WiFi);
                } else if ("wrong-password".equals(answer)) {
                    report(ConnectEnum.CONNECT_SUCCESS, BleConfigResultEnum.FAIL);
                } else {
                    report(ConnectEnum.CONNECT_SUCCESS, null);
                }
            }
        }.start();
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mConnectResult = null;
        mBleConfigResult = null;
    }

    private void report(final ConnectEnum connect, final BleConfigResultEnum config) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectResult != null) {
                    mConnectResult.onConnectResult(connect);
                }
                if (config != null && mBleConfigResult != null) {
                    mBleConfigResult.onBleConfigResult(config);
                }
            }
        });
    }
}
