/*
 * Activity where the user picks how to push Wi-Fi credentials to a device: Bluetooth, the default
 * simple config, or sound wave. The Wi-Fi name, password and regist flag arrive as intent extras
 * and are forwarded unchanged to the chosen networking screen. The two Bluetooth-based options
 * first check the adapter and can ask the user to switch it on. The page closes itself on a
 * "simpleconfig_success" broadcast or a BleExitEvent, both registered in onCreate and removed in
 * onDestroy. On each resume it re-reads the current SSID into a static cache and runs the location
 * permission checks.
 */
package com.fenbetia.common.ui.wifi.newwifi;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.BleDialog;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.ui.wifi.diff.BleWifiNetworkingActivity2;
import com.fenbetia.common.ui.wifi.diff.WifiNetworking3Activity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.Rom;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.talkypenlibrary.constants.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新连接wifi第三步，选择配网方式
 */
public class NewWifi3Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btn_back;
    /**
     * Read once from the launching intent and only forwarded as extras to the next screen; null if
     * the extra was absent.
     */
    private String wifiName, wifiPasswd;
    private TextView skip;
    private BleDialog mBleDialog;
    /**
     * Request code passed with ACTION_REQUEST_ENABLE when the user agrees to turn Bluetooth on.
     */
    protected static final int ENABLE_BT_REQUEST_ID = 1;
    /**
     * When true, leaving this page by back or the back button clears the activity stack and opens
     * the home screen instead of just finishing.
     */
    private boolean mRegist;
    private ImageView btn_show_passwd;

    /**
     * 广播用以接受随心配发送过来的配网成功广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored; only this one was added to
            // the filter.
            if ("simpleconfig_success".equals(action)) {
                finish();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_wifi3);
        setTitle("进入联网模式");
        Intent intent = getIntent();
        wifiName = intent.getStringExtra("wifiname");
        wifiPasswd = intent.getStringExtra("wifipasswd");
        // Defaults to false, so without the extra exit() simply finishes this page.
        mRegist = getIntent().getBooleanExtra("regist", false);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);

        // Must run before onResume, which uses mLocationPermission and mWificonfig1 created here.
        initView();
        LogUtils.e("定位", "" + this.getClass().getSimpleName());
        setBack();
        // Receiver and EventBus subscription are paired with the unregister calls in onDestroy;
        // removing either side would leak the registration or throw on unregister.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("simpleconfig_success");
        registerReceiver(broadcastReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * 蓝牙配网退出时关闭该页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleExit(BleExitEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    private LocationPermission mLocationPermission;
    // 第一步的总view
    View mWificonfig1;

    private void initView() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        mWificonfig1 = findViewById(R.id.wificonfig1);
        mLocationPermission = new LocationPermission(this);
        // The permission result listener is only attached when no SSID is cached yet; with a
        // cached name it is reused directly and no listener is set.
        if (TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            mLocationPermission.setOnLocationPermissonResult(new LocationPermission.onLocationPermissonResult() {
                @Override
                public void error() {
                    MessageUtil.showMessage(mContext, "缺少定位权限无法正常配网,请给于应用定位权限");
                }

                @Override
                public void success() {
                    // Once permission is granted the SSID can be read, so it is refreshed into
                    // mWifiname.
                    setWifiResume();
                }
            });
        } else {
            mWifiname = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }


        findViewById(R.id.btn_ble).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        View view = findViewById(R.id.btn_simple_config);

        // When hidden, the button and its time hint disappear; the click listener is still
        // attached but cannot be reached.
        if (ControlUtils.getInstance().smartWifihidden()) {
            view.setVisibility(View.GONE);
            findViewById(R.id.iv_config_time).setVisibility(View.GONE);
        }
        view.setOnClickListener(this);
    }

    /**
     * 获取手机当前连接wifi名称
     */
    private String getConnectWifiSsid() {
        String w = null;
        // The SSID is read from WifiManager on every call and cached in a static field, which is
        // returned only when no usable name can be read.
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.getWifiState();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiId = null;
        if (wifiInfo != null) {
            wifiId = wifiInfo.getSSID();
        }

        w = wifiId;
        // 去掉SSID两端的引号
        if (!TextUtils.isEmpty(w)) {
            // For example a raw SSID of "Home" wrapped in quotes loses the leading quote here and
            // the trailing one below, yielding Home.
            if (w.indexOf("\"") == 0) {
                w = w.substring(1, w.length());
            }

            if (w.lastIndexOf("\"") == (w.length() - 1)) {
                w = w.substring(0, w.length() - 1);
            }
        }
        // Names containing "unknown" (the platform's placeholder when the SSID is unavailable)
        // are never cached, so a later call can still pick up the real name.
        if (!TextUtils.isEmpty(w) && !w.contains("unknown")) {
            com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = w;
        } else if (!TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            w = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }
        return w;
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e("onResume");
        setWifiResume();

        // Re-applies the stored flag; with its default false the first-step view stays visible.
        gotoNext(isGotoNext);
        // A permanent denial is recorded by onRequestPermissionsResult, so only a toast is shown
        // rather than asking again.
        if (isPermanent) {
            ToastUtils.showToastInThread("当前缺少定位权限,将导致配网异常!请开启");
        } else {
            // A readable name leads to the normal permission check, except on ROMs matched by
            // either Rom test; a null or placeholder name always goes to showGPSContacts.
            if (mWifiname != null && !mWifiname.contains("unknown ssid")) {
                if (Rom.isOppo() || Rom.isVivo()) {
                    mLocationPermission.showGPSContacts();
                } else {
                    mLocationPermission.checkLocationPermission();
                }

            } else {
                mLocationPermission.showGPSContacts();
            }
        }

    }

    /**
     * Set by setWifiResume, or from the static cache in initView; null until either runs with a
     * usable value.
     */
    String mWifiname = null;
    /**
     * True when at least one permission in the latest result was denied with no rationale to show,
     * meaning the user chose not to be asked again.
     */
    boolean isPermanent = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset on each result, so a later result without a permanent denial clears an earlier
        // one; e.g. one granted and one permanently denied permission leaves it true.
        isPermanent = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                //是否询问了 永不提示
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                // A denied permission whose rationale may still be shown is treated as a normal
                // refusal and does not set the flag.
                if (!shouldShowRequestPermissionRationale) {
                    Log.e("tag", "onRequestPermissionsResult: 权限永久被拒绝");
                    isPermanent = true;
                }
            }

        }
    }

    private void setWifiResume() {
        mWifiname = getConnectWifiSsid();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exit() and the superclass is skipped, so the regist flag decides where
        // the user lands.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Registration flow: all activities are closed via exitActivity and home is started before
        // this page finishes.
        if (mRegist) {
            LogUtils.e("定位", "" + this.getClass().getSimpleName());
            MyApplication.getInstance().exitActivity();
            startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
            finish();
        } else {
            finish();
        }
    }

    /**
     * 设备支持蓝牙但蓝牙未开启时返回true
     */
    protected boolean getBleEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth; false here lets the click go straight on
        // to the next screen.
        if (bluetoothAdapter == null) {
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                //退出，跳回主界面
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpHomeActivity(this));
                finish();
                break;
            case R.id.network_connect_btn:// 打开手机wifi设置
                Intent startWifiSetting = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(startWifiSetting);
                break;
            case R.id.btn_back:
                exit();
                break;
            case R.id.btn_ble:
                // Only an existing but switched-off adapter stops the flow and shows the dialog.
                if (getBleEnabled()) {
                    // The dialog is built once and shared with the simple config branch, so
                    // whichever branch creates it first fixes its listener; both listeners behave
                    // the same.
                    if (mBleDialog == null) {
                        mBleDialog = new BleDialog(mContext);
                        mBleDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {

                            @Override
                            public void ensure() {
                                mBleDialog.dismiss();
                                Intent enableBtIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // After Bluetooth is enabled the user has to tap the option again
                                // to continue.
                                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
                            }

                            @Override
                            public void cancel() {
                                mBleDialog.dismiss();
                            }

                        });
                    }
                    mBleDialog.show();
                } else {
                    // Extras use the same keys this page reads in onCreate: wifiname, wifipasswd
                    // and regist.
                    Intent intent = new Intent(mContext, BleWifiNetworkingActivity2.class);
                    intent.putExtra("wifiname", wifiName);
                    intent.putExtra("wifipasswd", wifiPasswd);
                    intent.putExtra("regist", mRegist);
                    startActivity(intent);
                }
                break;
            case R.id.btn_simple_config://默认的随心配
                LogUtils.e("btn_simple_config");

                // Simple config also requires Bluetooth on, so it goes through the same dialog as
                // the Bluetooth option.
                if (getBleEnabled()) {
                    if (mBleDialog == null) {
                        mBleDialog = new BleDialog(mContext);
                        mBleDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {

                            @Override
                            public void ensure() {
                                mBleDialog.dismiss();
                                Intent enableBtIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
                            }

                            @Override
                            public void cancel() {
                                mBleDialog.dismiss();
                            }

                        });
                    }
                    mBleDialog.show();
                } else {
                    Intent intent = new Intent(mContext, WifiNetworking3Activity.class);
                    intent.putExtra("wifipasswd", wifiPasswd);
                    intent.putExtra("wifiname", wifiName);
                    intent.putExtra("regist", mRegist);
                    startActivity(intent);
                }

                break;
            case R.id.btn_sound://声波
                LogUtils.e("声波");

                // Sound wave skips the Bluetooth check and opens the same screen as simple config,
                // told apart by the ISPLAYSOUND extra.
                Intent intent = new Intent(mContext, WifiNetworking3Activity.class);
                intent.putExtra("wifipasswd", wifiPasswd);
                intent.putExtra("wifiname", wifiName);
                intent.putExtra("regist", mRegist);
                intent.putExtra(Constant.ISPLAYSOUND, true);// 判断是否是声波配网

                startActivity(intent);
                break;

        }
    }

    private boolean isGotoNext;

    /**
     * Stores the flag so onResume can restore it, then hides the first-step view when true and
     * shows it when false.
     */
    private void gotoNext(boolean isGotoNext) {
        this.isGotoNext = isGotoNext;
        mWificonfig1.setVisibility(isGotoNext ? View.GONE : View.VISIBLE);
    }

}
