/*
 * Second step of the device Wi-Fi setup flow, where the user confirms the network name and
 * password to send to the device. The name is read from WifiManager and cached in
 * talkypenlibrary's LogUtils.WifiSsid. The password is filled from WifiHelper entries stored under
 * that name. onResume reloads both each time, so coming back from the system Wi-Fi settings
 * refreshes the form. Next saves the pair, checks it with WifiConfigure.checkWifi and, on -1,
 * opens NewWifi3Activity with name, password and "regist". Like the first step, it finishes on a
 * "simpleconfig_success" broadcast or a BleExitEvent.
 */
package com.fenbetia.common.ui.wifi.newwifi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.WifiBean;
import com.fenbetia.common.dao.db.WifiHelper;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.BleDialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewWifi2PasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btn_back;
    private EditText network_name_view;
    private EditText network_password_view;
    private FrameLayout network_connect_btn;

    private ImageView btn_show_passwd;
    private Button config_bt;
    private BleDialog mBleDialog;

    private boolean mRegist;
    private LocationPermission mLocationPermission;
    private MsgDialog mMsgDialog;
    private TextView skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wifi2_wifipassword);
        setTitle("配置设备网络");
        // False when the extra is absent; exit() and the next step both depend on it.
        mRegist = getIntent().getBooleanExtra("regist", false);
        skip = findViewById(R.id.skip);
        skip.setOnClickListener(this);
        initView();
        LogUtils.e("定位", "" + getClass().getSimpleName());
        setBack();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("simpleconfig_success");
        // Paired with unregisterReceiver in onDestroy; both are needed so the receiver is not
        // leaked.
        registerReceiver(broadcastReceiver, intentFilter);

        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode keeps finish() on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleExit(BleExitEvent event) {
        finish();
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("simpleconfig_success".equals(intent.getAction())) {
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
    }


    private String wifiName;
    private String wifiPasswd;

    View mWificonfig1;

    private void initView() {

        network_name_view = (EditText) findViewById(R.id.network_name_view);
        network_password_view = (EditText) findViewById(R.id.network_password_view);
        network_connect_btn = (FrameLayout) findViewById(R.id.network_connect_btn);
        network_connect_btn.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // Any edit to the name re-evaluates whether Next is enabled.
        network_name_view.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();

            }
        });
        network_password_view.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide toggle only appears while there is password text.
                checkInputState();
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });

        config_bt = (Button) findViewById(R.id.wificonfig2_next);
        config_bt.setOnClickListener(this);

        // Must be assigned before the setText below, because that setText fires the password
        // watcher, which touches btn_show_passwd and config_bt.
        btn_show_passwd = findViewById(R.id.btn_show_passwd);

        // Only an initial value: onResume runs after onCreate and setWifiResume then replaces it
        // with the stored password for the current network, or with an empty string.
        network_password_view.setText(PreferenceUtil.getString(this, "wifipasswd"));
        // The password starts in plain text, and the selected state of the toggle marks that it is
        // visible.
        network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btn_show_passwd.setSelected(true);
        btn_show_passwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An identity check is enough, since getInstance hands back one shared object for
                // each method.
                if (network_password_view.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    btn_show_passwd.setSelected(false);
                    network_password_view.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor to the end of the text after the display mode changes.
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                } else {
                    btn_show_passwd.setSelected(true);
                    network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                }
            }
        });


        mWificonfig1 = findViewById(R.id.wificonfig1);

        mLocationPermission = new LocationPermission(this);
        // With no cached name yet, granting location permission re-runs setWifiResume to read the
        // name; with a cached name it is used at once.
        if (TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            mLocationPermission.setOnLocationPermissonResult(new LocationPermission.onLocationPermissonResult() {
                @Override
                public void error() {
                    MessageUtil.showMessage(mContext, "缺少定位权限无法正常配网,请给于应用定位权限");
                }

                @Override
                public void success() {
                    setWifiResume();
                }
            });
        } else {
            mWifiname = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }
    }

    /**
     * Stays null until a name is read; onResume shows the Wi-Fi dialog while it is null.
     */
    String mWifiname = null;

    /**
     * Read from WifiManager with the quotes stripped, e.g. "\"HomeNet\"" becomes HomeNet; the
     * cached SSID is returned only when no usable name can be read. The result can be null or
     * contain "unknown".
     */
    private String getConnectWifiSsid() {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        // Strip the surrounding quotes the system adds to the SSID
        if (ssid != null && ssid.indexOf("\"") == 0) {
            ssid = ssid.substring(1, ssid.length());
        }
        if (ssid != null && ssid.lastIndexOf("\"") == ssid.length() - 1) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        // A good name replaces the cache. An empty name or one containing "unknown" falls back to
        // the cache, and if there is no cache the raw value (null, empty or "unknown") is returned
        // as is.
        if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
            com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = ssid;
        } else if (!TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            ssid = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }
        return ssid;
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // Refreshing first means the check below tests the newly read name. gotoNext then
        // re-applies the panel visibility kept in isGotoNext, which starts false and so shows the
        // panel.
        setWifiResume();
        gotoNext(isGotoNext);
        // The dialog is shown when there is no name, or when the name contains "unknown ssid"
        // while checkWifiIsEnable reports true.
        if (mWifiname == null || (mWifiname.contains("unknown ssid") && mLocationPermission.checkWifiIsEnable())) {
            showDialog();
        }
    }

    void showDialog(){
        // Builds a new dialog only when none is showing, so repeated resumes do not stack dialogs.
        if (mMsgDialog == null || !mMsgDialog.isShowing()) {
            mMsgDialog = new MsgDialog(this);
            mMsgDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialog.dismiss();
                    // Confirming hands off to LocationPermission's showGPSContacts.
                    mLocationPermission.showGPSContacts();
                }

                @Override
                public void cancel() {
                    mMsgDialog.dismiss();
                }
            });
            mMsgDialog.show();
            mMsgDialog.setWifiInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset on every result, then set if any denied permission can no longer show a rationale,
        // which ActivityCompat reports after the user picks "don't ask again".
        isPermanent = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Log.e("tag", "onRequestPermissionsResult: 权限永久被拒绝");
                    isPermanent = true;
                }
            }
        }

    }

    private void setWifiResume() {
        mWifiname = getConnectWifiSsid();
        // Only the first match is used; no match clears the password so it cannot carry over from
        // another network.
        List<WifiBean> wifiBeans = WifiHelper.getInstance().queryWifi(mWifiname);
        if (wifiBeans != null && wifiBeans.size() > 0) {
            network_password_view.setText(wifiBeans.get(0).getWifiPwd());
        } else {
            network_password_view.setText("");
        }
        // Setting the name also fires its watcher, so the Next button state follows the new name.
        network_name_view.setText(mWifiname);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void exit() {

        if (mRegist) {
            LogUtils.e("定位", "" + getClass().getSimpleName());
            // Registration mode calls MyApplication's exitActivity, then starts the home intent
            // before finishing.
            MyApplication.getInstance().exitActivity();
            Intent intent2 = JumpActivityUtil.jumpHomeActivity(mContext);
            startActivity(intent2);
            finish();
        } else {
            // Outside registration, back works in two stages: if mWificonfig1 is hidden it is
            // shown again, and only a back press while it is visible finishes the screen.
            if (mWificonfig1.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                mWificonfig1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设备有蓝牙但未打开时返回 true
     */
    protected boolean getBleEnabled() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gives null and so returns false.
        return mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled();
    }

    final static protected int ENABLE_BT_REQUEST_ID = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exit();
                break;
            case R.id.network_connect_btn:
                // Opens the system Wi-Fi settings; returning triggers onResume, which reloads the
                // name and password.
                Intent intent3 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent3);
                break;

            case R.id.wificonfig2_next:
                wifiName = network_name_view.getText().toString().trim();
                // Both values are trimmed, so leading or trailing spaces in a password are dropped
                // before saving and sending.
                wifiPasswd = network_password_view.getText().toString().trim();

                if (TextUtils.isEmpty(wifiName)) {
                    MessageUtil.showMessage(mContext, R.string.wifi_name_error);
                    // The break leaves the outer switch, so an empty name is neither saved nor
                    // checked.
                    break;
                }

                // Stored before validation, so a pair that checkWifi then rejects is still saved
                // under that name.
                WifiHelper.getInstance().updataWifi(wifiName, wifiPasswd);
                // -1 means the pair is accepted. 1, 2 and 3 each show a specific error message,
                // and any other code does nothing.
                int flag = WifiConfigure.checkWifi(wifiName, wifiPasswd);
                switch (flag) {
                    case -1:
                        Intent intent2 = new Intent(mContext, NewWifi3Activity.class);
                        intent2.putExtra("wifipasswd", wifiPasswd);
                        intent2.putExtra("wifiname", wifiName);
                        intent2.putExtra("regist", mRegist);
                        startActivity(intent2);
                        break;
                    case 1:
                        MessageUtil.showMessage(mContext, R.string.wifi_name_long);
                        break;
                    case 2:
                        MessageUtil.showMessage(mContext, R.string.wifi_password_forbidden_characte);
                        break;
                    case 3:
                        MessageUtil.showMessage(mContext, R.string.wifi_password_long);
                        break;

                    default:
                        break;
                }

                break;

            case R.id.skip:
                // Skip ignores mRegist and always goes home.
                Intent intent4 = null;
                MyApplication.getInstance().exitActivity();
                intent4 = JumpActivityUtil.jumpHomeActivity(this);
                startActivity(intent4);

                finish();

                break;
            default:
                break;
        }

    }

    private boolean isGotoNext;
    boolean isPermanent = false;

    /**
     * True hides mWificonfig1 and false shows it; the value is kept so onResume can re-apply it.
     */
    private void gotoNext(boolean bool) {
        isGotoNext = bool;
        mWificonfig1.setVisibility(bool ? View.GONE : View.VISIBLE);
    }


    /**
     * Only the name is required, so an empty password still enables Next, as open networks need no
     * password.
     */
    public void checkInputState() {
        if (!TextUtils.isEmpty(network_name_view.getText().toString())) {
            config_bt.setEnabled(true);
        } else {
            config_bt.setEnabled(false);
        }
    }

    /**
     * Logs whether coarse location is granted, then asks for it through SoulPermission and logs
     * the first permission in whichever callback runs.
     */
    private void setPermissions() {
        LogUtils.w("权限="+SoulPermission.getInstance().checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION).isGranted());
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.ACCESS_COARSE_LOCATION),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        LogUtils.w(allPermissions[0].toString());
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        LogUtils.w(refusedPermissions[0].toString());
                    }
                });
    }
}
