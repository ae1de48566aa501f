/*
 * Runs a two-page Wi-Fi setup screen: the first page leads to a second where the current network's
 * SSID and a saved password are filled in, checked and passed to WifiNetworkingActivity3. On every
 * resume the SSID is read from WifiManager, cached in the library's static LogUtils.WifiSsid, and
 * used to look up a stored password through WifiHelper. The result of the location permission
 * request decides whether onResume prompts again or only warns. A receiver registered in onCreate
 * and removed in onDestroy closes the screen when a "simpleconfig_success" broadcast arrives.
 */
package com.fenbetia.common.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;

import java.util.List;

/**
 * 配置网络界面
 */
public class WifiPasswordActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout network_connect_btn;
    private EditText network_name_view;
    private EditText network_password_view;
    private LinearLayout btn_back;
    private Button config_bt;

    /**
     * Filled from the trimmed inputs only when the second page's next button is clicked.
     */
    private String wifiName;
    private String wifiPasswd;
    private ImageView btn_show_passwd;
    private TextView skip;
    /**
     * Comes from the "regist" intent extra. It decides where exit() leads and is forwarded
     * unchanged to WifiNetworkingActivity3.
     */
    private boolean mRegist;

    /**
     * Root views of the two pages; wificonfig1_next hides the first and shows the second, and
     * nothing in this class switches back.
     */
    View mWificonfig1 ;
    View mWificonfig2;

    /**
     * Lets a later screen close this one once setup succeeds, since launching
     * WifiNetworkingActivity3 does not finish this activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("simpleconfig_success".equals(action)) {// 配网成功,结束当前界面

                finish();
            }

        }
    };
    private LocationPermission mLocationPermission;
    /**
     * SSID detected from the system, or the cached value; null means nothing has been read yet,
     * which makes onResume ask for location access.
     */
    String mWifiname=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifipassword);
        setTitle("设备启动");
        mRegist = getIntent().getBooleanExtra("regist", false);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        initView();
        LogUtils.e("定位",getClass().getSimpleName()+"");
        setBack();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("simpleconfig_success");
        // Must be paired with the unregisterReceiver call in onDestroy, or the activity's receiver
        // registration would leak.
        registerReceiver(broadcastReceiver, intentFilter);

        mLocationPermission = new LocationPermission(this);
        // The permission callback is only attached when no SSID has been cached yet; once it
        // succeeds it refills the name and password fields.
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
            // This value is replaced by the setWifiResume call in onResume, which runs before the
            // screen is shown.
            mWifiname = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }

    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);

    }


    private void initView() {
        network_name_view = (EditText) this.findViewById(R.id.network_name_view);
        network_password_view = (EditText) this.findViewById(R.id.network_password_view);
        network_connect_btn = (FrameLayout) findViewById(R.id.network_connect_btn);
        network_connect_btn.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        network_name_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
        // Besides checkInputState, this watcher shows the eye icon only while the password field
        // has text.
        network_password_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
        // Assigned before the setText call below because that call fires the password watcher,
        // which uses btn_show_passwd.
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);

        // Fills the field with the password stored under "wifipasswd"; setWifiResume overwrites it
        // on every resume with the WifiHelper entry or an empty string.
        String cachedPasswd = PreferenceUtil.getString(this, "wifipasswd");
        network_password_view.setText(cachedPasswd);

        // The password starts in plain text, and the selected state of the eye icon marks that
        // visible mode.
        network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btn_show_passwd.setSelected(true);
        btn_show_passwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares against the shared singleton, so the check works only because the same
                // getInstance() object is installed in both branches.
                if (network_password_view.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {// 隐藏密码
                    btn_show_passwd.setSelected(false);
                    network_password_view.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the caret back to the end after the transformation method is swapped.
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                } else {// 显示密码
                    btn_show_passwd.setSelected(true);
                    network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                }
            }
        });
        findViewById(R.id.wificonfig1_next).setOnClickListener(this);
        mWificonfig1 =  findViewById(R.id.wificonfig1);
        mWificonfig2 = findViewById(R.id.wificonfig2);

    }

    /**
     * Reads the connected network's SSID and strips its quotes; "\"Home\"" becomes "Home". A
     * readable name refreshes the static cache, otherwise the cached name is used, and null can
     * still come back when neither is available.
     */
    private String getConnectWifiSsid() {

        String connectWifiSsid;
        String toString = null;
        // The SSID is kept in the static LogUtils.WifiSsid. WifiManager is read on every call, and
        // the stored value is only returned when no usable name can be read.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        wifiManager.getWifiState();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            toString = wifiInfo.getSSID();
        }
        connectWifiSsid = toString;
        if (connectWifiSsid != null) {
            // 去掉SSID两端的引号
            if (connectWifiSsid.indexOf("\"") == 0) {
                connectWifiSsid = connectWifiSsid.substring(1, connectWifiSsid.length());
            }
            if (connectWifiSsid.lastIndexOf("\"") == connectWifiSsid.length() - 1) {
                connectWifiSsid = connectWifiSsid.substring(0, connectWifiSsid.length() - 1);
            }
        }
        // Without location permission the system reports "<unknown ssid>". That placeholder is
        // never cached, so a later call can still pick up the real name.
        if (!TextUtils.isEmpty(connectWifiSsid)&& !connectWifiSsid.contains("unknown")){
            com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid= connectWifiSsid;
        } else if (!TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            connectWifiSsid = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }

        return connectWifiSsid;

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("sclib设置"+"onResume");
        // Runs on every resume, so returning from the system Wi-Fi settings opened by
        // network_connect_btn refreshes the name and password.
        setWifiResume();
        if (isPermanent) {
            ToastUtils.showToastInThread("当前缺少定位权限,将导致配网异常!请开启");
        }else{
            // Checks the value just set by setWifiResume, so a missing or placeholder SSID always
            // leads to the location prompt unless the permission was permanently refused.
            if (mWifiname == null || mWifiname.contains("unknown ssid")) {
                mLocationPermission.showGPSContacts();
            }
        }
    }

    /**
     * True when the last permission result held a denial whose rationale the system would no
     * longer show.
     */
    boolean isPermanent = false;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset first so that only the latest result counts; one permanent denial among several
        // results is enough to set it.
        isPermanent = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//选择已拒绝
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Log.e("tag", "onRequestPermissionsResult: 权限永久被拒绝");
                    isPermanent =true;
                }
            }
        }

    }

    /**
     * Looks up stored entries for the detected SSID and uses the first entry's password; with none
     * found the password is cleared, which also hides the eye icon through the watcher.
     */
    private void setWifiResume() {

        mWifiname = getConnectWifiSsid();
        List<WifiBean> wifiBeans = WifiHelper.getInstance().queryWifi(mWifiname);

        if (wifiBeans != null && wifiBeans.size() > 0 ){
            network_password_view.setText(wifiBeans.get(0).getWifiPwd());
        }else{
            network_password_view.setText("");
        }

        // Setting the name fires the name watcher, so the next button is enabled or disabled to
        // match.
        network_name_view.setText(mWifiname);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled by exit() and super is not called for it, so the default back handling
        // in onKeyDown does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // When reached from registration, the other activities are closed through MyApplication
        // and the home screen is opened instead of just returning.
        if (mRegist) {
            LogUtils.e("定位",getClass().getSimpleName()+"");
            MyApplication.getInstance().exitActivity();
            startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
            finish();
        } else {
            finish();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_connect_btn:// 连接网络
                // Opens the system Wi-Fi settings by its action string; the new SSID is read again
                // in onResume.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.btn_back:
                exit();
                break;
            case R.id.wificonfig1_next:
                mWificonfig1.setVisibility(View.GONE);
                mWificonfig2.setVisibility(View.VISIBLE);
                setTitle("配置设备网络");

                break;
            case R.id.wificonfig2_next:
                LogUtils.e("定位", "点击了配网"+getClass().getSimpleName());
                // Both values are trimmed, so "  MyNet " is sent as "MyNet", and a name of only
                // spaces fails the empty check below.
                wifiName = network_name_view.getText().toString().trim();
                wifiPasswd = network_password_view.getText().toString().trim();


                if (TextUtils.isEmpty(wifiName)) {
                    MessageUtil.showMessage(mContext, R.string.wifi_name_error);
                    return;
                }

                // The pair is saved before validation, so values rejected by checkWifi are still
                // stored.
                WifiHelper.getInstance().updataWifi(wifiName,wifiPasswd);


                // A code not listed below matches no case and shows no message.
                int wifi = WifiConfigure.checkWifi(wifiName, wifiPasswd);
                // -1: 检测通过; 1: 名称过长; 2: 密码含非法字符; 3: 密码过长
                switch (wifi) {
                    case 1:
                        MessageUtil.showMessage(mContext, R.string.wifi_name_long);
                        break;
                    case 3:
                        MessageUtil.showMessage(mContext, R.string.wifi_password_long);
                        break;
                    case 2:
                        MessageUtil.showMessage(mContext, R.string.wifi_password_forbidden_characte);
                        break;

                    // WifiApplication.wifiPasswd and the intent extras carry the typed values,
                    // while the cached SSID follows the rule below.
                    case -1:
                        // The detected SSID in mWifiname is cached; only when it could not be read
                        // (null or the "<unknown ssid>" placeholder) is the trimmed typed name
                        // cached instead.
                        com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = (TextUtils.isEmpty(mWifiname) || mWifiname.contains("unknown")) ? wifiName : mWifiname;
                        WifiApplication.wifiPasswd = wifiPasswd;
                        Intent intent = new Intent(mContext, WifiNetworkingActivity3.class);
                        intent.putExtra("wifipasswd", wifiPasswd);
                        intent.putExtra("wifiname", wifiName);
                        intent.putExtra("regist",mRegist);
                        // This activity stays open; the "simpleconfig_success" receiver finishes
                        // it later.
                        startActivity(intent);
                        break;
                }

                break;
            case R.id.skip:

                // Skip always leaves for the home screen, whatever the value of mRegist.
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpHomeActivity(this));
                finish();
                break;
        }
    }

    /**
     * 监听输入框输入，返回是否合法
     */
    public void checkInputState() {
        // Only the name is checked, without trimming, so an empty password is allowed and a name
        // of only spaces still enables the button.
        String name = network_name_view.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            config_bt.setEnabled(true);
        } else {
            config_bt.setEnabled(false);
        }
    }

}
