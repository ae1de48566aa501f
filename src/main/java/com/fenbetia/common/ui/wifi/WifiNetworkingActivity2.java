/*
 * Collects a Wi-Fi name and password and hands them to a WifiConfigure instance, which first tries
 * its start_sclib transmission and can then play the same credentials as a repeating sound wave.
 * Results come back on MsgHandler: code 0 marks success and, two seconds later, makes the main
 * handler reset the screen and show the exit dialog, while code -1 marks a timeout and makes it
 * show an error toast. The screen switches between a form panel (LinearL_top_wifi) and a progress
 * panel with a spinner (RelativeL_wifi), and most handler branches act only while the form is
 * hidden. The fields msg_sta, playStart, order and the last submitted name and password tie the
 * click handlers, the sound loop and the result callbacks together.
 */
package com.fenbetia.common.ui.wifi;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.WifiBean;
import com.fenbetia.common.dao.db.WifiHelper;
import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;

import java.util.List;
import java.util.concurrent.ExecutorService;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class WifiNetworkingActivity2 extends BaseActivity implements OnClickListener {
    private LoadingDialog mLoadingDialog;
    private LinearLayout linear_pin;

    /**
     * What codes for the main handler: 1 shows the progress panel and starts the spinner, 2 resets
     * back to the form; MyHandler also reads 1.
     */
    private static final int MSG_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;

    public static final int configTimeout = 90 * 1000;

    private boolean TimesupFlag_cfg = false;


    private EditText network_name_view;
    private EditText network_password_view;
    private FrameLayout network_connect_btn;
    private Button config_bt;
    private RelativeLayout RelativeL_wifi;
    private LinearLayout LinearL_top_wifi;

    private ImageView iv_link;
    private Animation operatingAnim = null;

    private Dialog exitDialog;

    /**
     * Replays the sound wave when it receives a non-empty MSG_RECG_TEXT; created in initSoundWave.
     */
    private MyHandler myHandler;
    private Thread mThread;
    private boolean isDestroyed;
    private WifiConfigure wifiConfigure;
    /**
     * True when the intent carries "regist"; it makes the skip link visible and makes the success
     * dialog go to the home screen instead of broadcasting.
     */
    private boolean mRegist;
    private TextView skip;
    private Button mBtnsound;
    private ExecutorService mExecutorService;
    private Resources resources;
    private String PINCODE_ID;


    /**
     * wifiConfigure must exist before initView and initSoundWave run, because both call into it;
     * mUserid is read before any config or sound call uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_airkiss_ui);
        setTitle(getString(R.string.wifi_airkiss_ready));
        mRegist = getIntent().getBooleanExtra("regist", false);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        if (mRegist) {
            skip.setVisibility(View.VISIBLE);
        }
        resources = getResources();
        wifiConfigure = new WifiConfigure(getApplicationContext(), new MsgHandler());
        initView();
        LogUtils.e("定位", getClass().getSimpleName() + "");
        setBack();
        initSoundWave();
        mUserid = Sp.getString("userId", "");
        mLocationPermission = new LocationPermission(this);
        // With no cached SSID, a granted location permission calls setWifiResume to read the
        // connected network again; otherwise the cached name seeds mWifiname until onResume
        // refreshes it.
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

    private LocationPermission mLocationPermission;


    /**
     * Binds the views, starts the sclib side of wifiConfigure and wires the text, password-toggle
     * and sound-wave listeners.
     */
    private void initView() {

        linear_pin = (LinearLayout) findViewById(R.id.linear_pin);
        network_name_view = (EditText) findViewById(R.id.network_name_view);
        network_password_view = (EditText) findViewById(R.id.network_password_view);
        network_connect_btn = (FrameLayout) findViewById(R.id.network_connect_btn);
        network_connect_btn.setOnClickListener(this);
        config_bt = (Button) findViewById(R.id.config_bt);
        config_bt.setOnClickListener(this);
        RelativeL_wifi = (RelativeLayout) findViewById(R.id.RelativeL_wifi);
        LinearL_top_wifi = (LinearLayout) findViewById(R.id.LinearL_top_wifi);
        iv_link = (ImageView) findViewById(R.id.iv_link);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);


        String pin = Sp.getString("pincode", null);
        PINCODE_ID = pin;
        if (pin != null && !"0".equals(pin)) {
        }


        LogUtils.e("sclib初始化");
        // Paired with release_sclib in releaseAll, so it runs once per activity instance.
        wifiConfigure.init_sclib();
        LogUtils.e("sclib初始化动画");
        // A LinearInterpolator keeps the spinner turning at a constant speed instead of easing at
        // the start and end of each turn.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        LogUtils.e("sclib初始化动画完毕");
        // Any edit to the name re-evaluates whether the config button may be pressed.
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
                // The show/hide icon appears only while the password field has text.
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });
        // Must be found before the setText below, because that setText fires the watcher above,
        // which touches btn_show_passwd.
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        // Seeds the password from preferences; setWifiResume in onResume then replaces it with the
        // stored password for the current network, or clears it.
        network_password_view.setText(PreferenceUtil.getString(this, "wifipasswd"));
        // The password starts out visible, and the icon's selected state means "visible".
        network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置密码显示
        btn_show_passwd.setSelected(true);
        btn_show_passwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches between the plain and masked transformation and moves the caret back to
                // the end of the text each time.
                if (network_password_view.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) { // 进行密码显示和隐藏的切换
                    btn_show_passwd.setSelected(false);
                    network_password_view.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                } else {
                    btn_show_passwd.setSelected(true);
                    network_password_view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    network_password_view.setSelection(network_password_view.getText().toString().length());
                }
            }
        });

        mBtnsound = (Button) findViewById(R.id.config_sound);
        // Stays hidden until a start_sclib call returns -1, after which soundwaveShow reveals it.
        mBtnsound.setVisibility(View.INVISIBLE);
        mBtnsound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps within 500 ms of the last one: last tap at 1000, tap at 1300 gives
                // 1500 > 1300, so it returns.
                if (lastSoundTime + 500 > System.currentTimeMillis()) {
                    return;
                }
                lastSoundTime = System.currentTimeMillis();
                // The sclib transmission is stopped whichever way the toggle goes, so only the
                // sound wave can run afterwards.
                wifiConfigure.stop_sclib();
                playCount = 0;
                playStart = true;
                // Drops any delayed replay, so turning the sound off cannot leave a queued
                // playSound behind.
                handler.removeCallbacks(playSound);
                boolean selected = mBtnsound.isSelected();
                // Selected means the sound loop is running, so this tap stops it; otherwise the
                // loop starts at order 0 through playSound.
                if (selected) {
                    LogUtils.e("第二次点声波配网按钮");
                    playStart = false;
                    wifiConfigure.stop_soundwave();
                    mBtnsound.setText(resources.getString(R.string.acoustic_networking));
                } else {
                    LogUtils.e("第一次点声波配网按钮");
                    mBtnsound.setText(resources.getString(R.string.closing_sound_waves));
                    order = 0;
                    handler.post(playSound);
                }
                mBtnsound.setSelected(!selected);
            }

        });

    }

    /**
     * Time of the last accepted sound-button tap, used for the 500 ms debounce.
     */
    private long lastSoundTime;

    /**
     * 获取连接wifi的ssid
     */
    private String getConnectWifiSsid() {
        String ssid = null;
        // WifiManager is queried on every call, so a network joined since is picked up; the cached
        // name is returned only when no usable name can be read.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        // WifiInfo reports the SSID wrapped in double quotes, so "\"Home\"" becomes "Home" after
        // these two trims.
        if (ssid != null && ssid.indexOf("\"") == 0) {
            ssid = ssid.substring(1, ssid.length());
        }
        if (ssid != null && ssid.lastIndexOf("\"") == (ssid.length() - 1)) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        // Android reports "<unknown ssid>" when it withholds the name, for example without
        // location permission. A real name refreshes the shared cache. Otherwise the cached name
        // is used, and if there is none the raw value (null or the unknown marker) is returned for
        // onResume to detect.
        if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
            com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid = ssid;
        } else if (!TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
            ssid = com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid;
        }
        return ssid;
    }

    /**
     * Network name last read from the system or the cache; onResume checks it for null or the
     * unknown marker.
     */
    String mWifiname;

    /**
     * Runs on every return to the screen, including after the Wi-Fi settings page opened by
     * network_connect_btn, so the form follows the network that is currently joined.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("sclib设置onResume");
        setWifiResume();
        if (isPermanent) {
            ToastUtils.showToastInThread("当前缺少定位权限,将导致配网异常!请开启");
        } else if (mWifiname == null || mWifiname.contains("unknown ssid")) {
            mLocationPermission.showGPSContacts();
        }
    }

    /**
     * Set by onRequestPermissionsResult when a denied permission can no longer be asked for with a
     * rationale.
     */
    boolean isPermanent = false;

    /**
     * isPermanent is recomputed from scratch on each callback; one permanently denied permission
     * is enough to set it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        isPermanent = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    //拒绝且勾选不再提醒
                    Log.e("tag", "onRequestPermissionsResult: 权限永久被拒绝");
                    isPermanent = true;
                }
            }
        }
    }


    /**
     * Fills the form for the current network: the password comes from the first stored WifiHelper
     * row for that name, or is cleared when there is none, so a password from another network
     * never stays in the field.
     */
    private void setWifiResume() {
        mWifiname = getConnectWifiSsid();

        List<WifiBean> wifiBeans = WifiHelper.getInstance().queryWifi(mWifiname);
        if (wifiBeans != null && wifiBeans.size() > 0) {
            network_password_view.setText(wifiBeans.get(0).getWifiPwd());
        } else {
            network_password_view.setText("");
        }
        network_name_view.setText(mWifiname);
    }

    /**
     * For Back, super is not called, so the default finish never runs and exit alone decides
     * between closing and resetting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Back on the form closes the activity; Back on the progress panel cancels sending and returns
     * to the form.
     */
    public void exit() {
        if (LinearL_top_wifi.getVisibility() == View.VISIBLE) {
            LogUtils.e("退出onBackPressed");
            finish();
        } else if (RelativeL_wifi.getVisibility() == View.VISIBLE) {
            // msg_sta is zeroed before the reset message, so the MSG_RECG_START branch will not
            // open the success dialog.
            msg_sta = 0;
            wifiConfigure.stop_sclib();
            handler.sendEmptyMessage(MSG_RECG_START);
        }
    }

    private LinearLayout btn_back;
    private ImageView btn_show_passwd;

    /**
     * Dispatches the back, settings, skip and config buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 停止发送，重置
                msg_sta = 0;
                wifiConfigure.stop_sclib();
                LogUtils.e("点击了返回发送了2");
                // A hidden form means the progress panel is showing, so this branch repeats the
                // MSG_RECG_START reset inline; otherwise the activity closes.
                if (LinearL_top_wifi.getVisibility() == View.GONE) {
                    if (msg_sta == 2 && !isDestroyed) {
                        initExitDialog();
                    }
                    if (operatingAnim != null) {
                        iv_link.clearAnimation();
                    }
                    RelativeL_wifi.setVisibility(View.GONE);
                    LinearL_top_wifi.setVisibility(View.VISIBLE);
                    // Clears pending soundwaveShow, playSound and delayed result messages, so none
                    // of them fires after the reset.
                    handler.removeCallbacksAndMessages(null);
                    wifiConfigure.stop_soundwave();
                    isExit = true;
                    LogUtils.e("第一次退出");
                    playStart = false;
                    mBtnsound.setSelected(false);
                } else {
                    finish();
                }
                break;
            case R.id.network_connect_btn:
                // Opens the system Wi-Fi settings; onResume reads the network again when the user
                // comes back.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;

            case R.id.skip:
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpHomeActivity(this));
                finish();
                break;
            case R.id.config_bt:

                LogUtils.e("定位", "点击了配网" + getClass().getSimpleName());
                // Stored in fields because playSound and MyHandler later read them, so the sound
                // wave always carries the last submitted pair.
                wifiName = network_name_view.getText().toString();
                wifiPasswd = network_password_view.getText().toString();
                // The pair is saved before any check, so an attempt that is then rejected is still
                // stored.
                WifiHelper.getInstance().updataWifi(wifiName, wifiPasswd);
                // A null BSSID for the typed name means the network was not found, and nothing is
                // sent.
                if (WifiConfigure.getBSSID(WifiApplication.getInstance(), network_name_view.getText().toString()) == null) {
                    MessageUtil.showMessage(mContext, "未搜索到当前WiFi");
                    return;
                }
                // -1 means transmission started; 1, 2 and 3 mean the name is too long, the
                // password has a forbidden character, or the password is too long; any other value
                // does nothing here.
                int result = wifiConfigure.start_sclib(wifiName, wifiPasswd, mUserid, -1);
                switch (result) {
                    case -1:
                        WifiApplication.wifiPasswd = wifiPasswd;
                        mBtnsound.setEnabled(true);
                        mBtnsound.setVisibility(View.INVISIBLE);
                        // Switches to the progress panel, then shows the sound button after one
                        // second; any earlier pending show is removed first so repeated presses do
                        // not queue several.
                        handler.sendEmptyMessage(MSG_RECG_TEXT);
                        handler.removeCallbacks(soundwaveShow);
                        handler.postDelayed(soundwaveShow, 1000);
                        break;
                    case 1:
                        MessageUtil.showMessage(this, R.string.wifi_name_long);
                        break;
                    case 2:
                        MessageUtil.showMessage(this, R.string.wifi_password_forbidden_characte);
                        break;
                    case 3:
                        MessageUtil.showMessage(this, R.string.wifi_password_long);
                        break;
                }


        }
    }

    /**
     * Reveals the sound-wave button once the progress panel is up.
     */
    private Runnable soundwaveShow = new Runnable() {
        public void run() {
            mBtnsound.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Result state: 0 idle or reset, 1 timeout reported, 2 success reported; the handler branches
     * choose their toast or dialog from it.
     */
    private int msg_sta = 0;

    /**
     * Only the network name is required, so an empty password still enables the config button.
     */
    public void checkInputState() {
        // 网络名不为空才能按确定按钮
        if (!TextUtils.isEmpty(network_name_view.getText().toString())) {
            config_bt.setEnabled(true);
        } else {
            config_bt.setEnabled(false);
        }
    }

    /**
     * Builds the success dialog, which touches outside it cannot close; its OK button ends the
     * flow.
     */
    private void initExitDialog() {
        exitDialog = new Dialog(this, R.style.Default_Dialog);
        View exitView = View.inflate(this, R.layout.exit_dialog, null);
        View viewById = exitView.findViewById(R.id.ok_tv);
        viewById.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // In the registration flow the activity stack is cleared and home opens with
                // "simpleconfig_success" set to true; otherwise a broadcast with that action is
                // sent and only this screen closes.
                if (mRegist) {
                    LogUtils.e("定位", getClass().getSimpleName() + "");
                    MyApplication.getInstance().exitActivity();
                    Intent intent = JumpActivityUtil.jumpHomeActivity(WifiNetworkingActivity2.this);
                    intent.putExtra("simpleconfig_success", true);
                    startActivity(intent);
                    finish();
                } else {
                    WifiNetworkingActivity2.this.sendBroadcast(new Intent("simpleconfig_success"));
                    WifiNetworkingActivity2.this.finish();
                }
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(exitView);
        exitDialog.show();
    }

    private final int SENDING_OVER = 1;
    private final int SENDING_ok = 2;
    /**
     * Timeout message; its value 3 differs from MSG_RECG_TEXT and MSG_RECG_START, so only one
     * branch of the main handler matches it.
     */
    private final int SENDING = 3;
    private String wifiPasswd;
    private String wifiName;
    private String mUserid;
    /**
     * Created during construction on the main thread, so it runs its branches on the UI thread;
     * each what value is tested by a separate if.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("接受到新的消息msg=" + msg.what);
            if (msg.what == MSG_RECG_TEXT) {
                if (operatingAnim != null) {
                    iv_link.startAnimation(operatingAnim);
                }
                LinearL_top_wifi.setVisibility(View.GONE);
                RelativeL_wifi.setVisibility(View.VISIBLE);
            }
            if (msg.what == SENDING) {
                // Acts only while the progress panel is showing; a message that arrives after the
                // user has returned to the form is dropped.
                if (LinearL_top_wifi.getVisibility() != View.GONE) {
                    return;
                }
                // msg_sta picks the toast: 1 gives the timeout text and 2 the success text.
                if (msg_sta == 1) {
                    ToastUtils.showError(StringMatchesUtils.getString(R.string.wifi_connect_time_out));
                } else if (msg_sta == 2) {
                    ToastUtils.showError(StringMatchesUtils.getString(R.string.wifi_connect_success));
                }
                if (operatingAnim != null) {
                    iv_link.clearAnimation();
                }
                RelativeL_wifi.setVisibility(View.GONE);
                LinearL_top_wifi.setVisibility(View.VISIBLE);
            }
            // Full reset: the success dialog opens only when msg_sta is 2 and the activity is not
            // being destroyed, then the spinner, queued work and sound loop are stopped.
            if (msg.what == MSG_RECG_START) {
                if (LinearL_top_wifi.getVisibility() != View.GONE) {
                    return;
                }
                if (msg_sta == 2 && !isDestroyed) {
                    initExitDialog();
                }
                if (operatingAnim != null) {
                    iv_link.clearAnimation();
                }
                RelativeL_wifi.setVisibility(View.GONE);
                LinearL_top_wifi.setVisibility(View.VISIBLE);
                handler.removeCallbacksAndMessages(null);
                wifiConfigure.stop_soundwave();
                isExit = true;
                LogUtils.e("第一次退出");
                playStart = false;
                mBtnsound.setSelected(false);
            }

        }
    };

    /**
     * isDestroyed is set first so later reset paths do not open a dialog; both handlers are
     * emptied and both WifiConfigure parts are released.
     */
    private void releaseAll() {
        isDestroyed = true;
        LogUtils.e("定位", "退出了" + getClass().getSimpleName());
        wifiConfigure.release_sclib();
        playStart = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        wifiConfigure.release_soundwave();
    }

    /**
     * The loading dialog is dismissed before release so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        releaseAll();
    }

    /**
     * Keeps the sound loop going; cleared whenever sound is stopped, reset or released.
     */
    private boolean playStart;
    /**
     * Variant index 0 to 2 passed to start_soundwave; it changes on each loop pass.
     */
    int order = 0;

    /**
     * myHandler gets no text view; the volume is set before the sound player is created.
     */
    private void initSoundWave() {
        myHandler = new MyHandler(null);
        autoSetAudioVolumn();
        wifiConfigure.init_soundwave(new VoicePlayerListener() {

            @Override
            public void onPlayStart(VoicePlayer player) {

            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
                if (playStart) {
                    order++;
                    if (order > 2) {
                        order = 0;
                    }
                    handler.postDelayed(playSound, 600);
                }
            }
        });
    }

    /**
     * Plays one pass with the current order, unless the loop was stopped in the meantime.
     */
    private Runnable playSound = new Runnable() {

        @Override
        public void run() {
            playCount = 0;
            if (playStart) {
                Configure_actionSound(wifiName, wifiPasswd);
            }
        }
    };
    /**
     * Counts MyHandler replays; reset to 0 by each playSound run and each sound-button tap.
     */
    int playCount;
    private long startTime;
    private boolean isExit;

    /**
     * Logs the byte lengths and whether both fit in 32 bytes, but calls start_soundwave whatever
     * the result.
     */
    private void Configure_actionSound(String wifiName, String wifiPasswd) {
        LogUtils.e("wifi帐号" + wifiName);
        startTime = System.currentTimeMillis();
        byte[] ssidBytes = StringMatchesUtils.string2Bytes(wifiName);
        byte[] passBytes = StringMatchesUtils.string2Bytes(wifiPasswd);
        LogUtils.e("密码长度大小" + StringMatchesUtils.string2Bytes(wifiPasswd).length + "帐号的长度" + StringMatchesUtils.string2Bytes(wifiName).length + "断言的值" + (ssidBytes.length <= 32 && passBytes.length <= 32));
        wifiConfigure.start_soundwave(wifiName, wifiPasswd, mUserid, order);
    }

    class MyHandler extends Handler {
        public MyHandler(TextView recognisedTextView) {
            this.mRecognisedTextView = recognisedTextView;
        }

        private TextView mRecognisedTextView;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECG_TEXT:
                    String message = (String) msg.obj;
                    // Allows at most two replays at order 0: playCount goes 0 to 1, then 1 to 2,
                    // and a third message only logs.
                    if (message != null && message.length() > 0) {
                        if (playCount < 2) {
                            playCount++;
                            order = 0;
                            Configure_actionSound(wifiName, wifiPasswd);
                            LogUtils.e("data次数增加了" + playCount);
                        } else {
                            LogUtils.e("data超声波" + message);
                            String message3 = wifiName;
                        }
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sets the music stream to half of its maximum with no volume UI; a maximum of 15 gives (int)
     * 7.5 = 7.
     */
    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) this
                .getSystemService(AUDIO_SERVICE);
        int maxVolumn = audioManager
                .getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (maxVolumn * 0.5), 0);
    }

    /**
     * Receives WifiConfigure result codes: 0 success, -1 timeout, and the others are only logged.
     */
    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("zcw", "msg.what: " + msg.what);
            switch (msg.what) {
                case 0:
                    LogUtils.e("配网成功" + msg.what);
                    msg_sta = 2;
                    // what 2 is MSG_RECG_START, so two seconds after success the main handler
                    // resets the screen and, with msg_sta at 2, opens the exit dialog.
                    handler.sendEmptyMessageDelayed(2, 2000);
                    break;
                case -2:
                    LogUtils.e("zcw", "fei Not DiscoverACK" + msg.what);
                    break;
                case 1:
                    LogUtils.e("zcw", "Not DiscoverACK" + msg.what);

                    break;
                case 3:
                    LogUtils.e("zcw", "DelProfACK" + msg.what);
                    break;
                case 4:
                    LogUtils.e("zcw", "RenameDevACK" + msg.what);
                    break;
                case -1:
                    LogUtils.e("zcw", "Config Timeout " + msg.what);
                    msg_sta = 1;
                    // SENDING shows the timeout toast, because msg_sta is now 1, and returns to
                    // the form.
                    handler.sendEmptyMessage(SENDING);
                    break;
            }
        }
    }
}
