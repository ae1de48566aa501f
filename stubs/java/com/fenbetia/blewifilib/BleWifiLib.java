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

/**
 * Takes the Wi-Fi name and the password field (the app folds the user id into it: password + "uid"
 * + userId) and, on startBle, keeps what it was given in lastSsid, lastPassword and lastUid, where
 * a stand-in toy can read it, as the toy would have received it over BLE. It then reports on the
 * main thread: SUPPORT_ERROR if the phone has no Bluetooth, otherwise CONNECT_SUCCESS and the
 * config result SUCCESS.
 */
public class BleWifiLib {

    private static final String TAG = "BleWifiLib";

    private static final String UID_MARK = "uid";

    private static final BleWifiLib sInstance = new BleWifiLib();

    public static volatile String lastSsid;

    /**
     * The password field before the last "uid" (for the simple-config mode "[UDP_CONFIG:]").
     */
    public static volatile String lastPassword;

    public static volatile String lastUid;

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
            reportConnect(ConnectEnum.SUPPORT_ERROR);
            return;
        }
        String field = mWifiPasswd == null ? "" : mWifiPasswd;
        int mark = field.lastIndexOf(UID_MARK);
        lastSsid = mSsid;
        lastPassword = mark < 0 ? field : field.substring(0, mark);
        lastUid = mark < 0 ? null : field.substring(mark + UID_MARK.length());
        if (BleLogUtils.sLogSwitch) {
            Log.i(TAG, "ssid=" + lastSsid + " uid=" + lastUid + " softAp=" + mSoftAp);
        }
        reportConnect(ConnectEnum.CONNECT_SUCCESS);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBleConfigResult != null) {
                    mBleConfigResult.onBleConfigResult(BleConfigResultEnum.SUCCESS);
                }
            }
        });
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mConnectResult = null;
        mBleConfigResult = null;
    }

    private void reportConnect(final ConnectEnum result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectResult != null) {
                    mConnectResult.onConnectResult(result);
                }
            }
        });
    }
}
