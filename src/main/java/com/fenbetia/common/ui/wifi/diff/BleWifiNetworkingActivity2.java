/*
 * Runs a device network-setup screen that sends Wi-Fi credentials to a device over Bluetooth and
 * can also send them as an acoustic sound wave. onCreate reads the SSID and password from the
 * launching Intent, registers the Bluetooth library callbacks and prepares the sound-wave encoder.
 * The first onStart then starts the Bluetooth send and the progress animations. Failed Bluetooth
 * connects or writes are retried through bleCount. The sound-wave path is toggled by a button and
 * loops through three modes through order, playStart and the main-thread handler until it is
 * stopped.
 */
package com.fenbetia.common.ui.wifi.diff;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.blewifilib.BleConfigResultEnum;
import com.fenbetia.blewifilib.BleLogUtils;
import com.fenbetia.blewifilib.BleWifiLib;
import com.fenbetia.blewifilib.ConnectEnum;
import com.fenbetia.blewifilib.callback.BleConfigResult;
import com.fenbetia.blewifilib.callback.IConnectResult;
import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 蓝牙+wifi配网界面
 */
public class BleWifiNetworkingActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "wifiname" and "wifipasswd" Intent extras in onCreate, and used by both the
     * Bluetooth and the sound-wave sends.
     */
    private String wifiName;
    private String wifiPasswd;
    /**
     * Read from Sp under "userId", defaulting to an empty string. It is appended to the Bluetooth
     * password and passed to every sound-wave send.
     */
    private String mUserid;

    private Resources resources;

    View mWificonfig4;
    View mWificonfig3;
    private ImageView mBleAnim;
    /**
     * Both animation fields stay null until startConfig runs on the first onStart, so cleanup code
     * checks them before use.
     */
    private AnimationDrawable mBleAnimBackground;
    private AnimationDrawable mBleAnimCentre;
    private TextView mTvBleCentre;
    
    private Button btn_ble_exit;
 
    private Button mBtnsound;

    private Dialog exitDialog;
    private boolean isExit;
    /**
     * Time in milliseconds of the last accepted tap on the sound button, used for the 500 ms
     * debounce.
     */
    private long lastSoundTime;
    private LinearLayout btn_back;

    /**
     * Gate read by playSound and onPlayEnd; clearing it stops the sound-wave loop after the
     * current play ends.
     */
    private boolean playStart;

    private TextView skip;
    private ImageView iv_link;

    /**
     * Set in releaseAll so the back path does not show a dialog on a destroyed activity.
     */
    private boolean isDestroyed;

    // 发送消息
    private final int SENDING_OVER = 0X1;
    private final int SENDING_ok = 0X2;



    // 声波配网
    private WifiConfigure wifiConfigure;
    private MyHandler myHandler;
    private static final int MSG_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;
    private LocationPermission mLocationPermission;
    private MsgDialog mSendDialog;
    private int msg_sta = 0;
    private MsgDialog mConnectDialog;
    /**
     * Makes startConfig run only on the first onStart, not again when the activity returns from
     * another screen such as the Bluetooth enable prompt.
     */
    private boolean isFist = true;
    /**
     * Number of Bluetooth retries used so far; startConfig resets it to 0 and onDestroy raises it
     * to 100 to block further retries.
     */
    int bleCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_wificonfig);
        setTitle("设备配网");
        Intent intent = getIntent();
        wifiName = intent.getStringExtra("wifiname");
        wifiPasswd = intent.getStringExtra("wifipasswd");
        mRegist = intent.getBooleanExtra("regist", false);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        resources = getResources();
        wifiConfigure = new WifiConfigure(getApplicationContext(), new MsgHandler());
        mWificonfig4 = findViewById(R.id.wificonfig4);
        mWificonfig3 = findViewById(R.id.wificonfig3);
        mBleAnim = (ImageView) findViewById(R.id.iv_ble_anim);
        mTvBleCentre = (TextView) findViewById(R.id.ble_centre);
        initView();
        setBack();
        initSoundWave();

        mUserid = Sp.getString("userId", "");
        EventBus.getDefault().register(this);
        BleWifiLib.getInstance().init(WifiApplication.getInstance());
        // Each CONNECT_FAIL or WRITE_ERROR restarts startBLe while bleCount is below 5. Counting
        // up from 0 to 4, that allows five retries after the first attempt, and the sixth failure
        // is ignored. SUPPORT_ERROR only shows a toast and does not retry.
        BleWifiLib.getInstance().setIConnectResult(new IConnectResult() {
            @Override
            public void onConnectResult(ConnectEnum results) {
                switch (results) {
                    case CONNECT_FAIL:
                        if (bleCount < 5) {
                            bleCount++;
                            startBLe();
                        }
                        break;
                    case WRITE_ERROR:
                        if (bleCount < 5) {
                            bleCount++;
                            startBLe();
                        }
                        break;
                    case SUPPORT_ERROR:
                        ToastUtils.showError("该手机不支持蓝牙配网模式");
                        break;
                    default:
                        break;
                }
            }
        });
        mHandler.postDelayed(getDeviceIsBandRun, 2000);

        // Configuration outcomes are only logged here and do not change the screen.
        BleWifiLib.getInstance().setBleConfigResult(new BleConfigResult() {
            @Override
            public void onBleConfigResult(BleConfigResultEnum result) {
                switch (result) {
                    case SUCCESS:
                        LogUtils.e("配网成功");
                        break;
                    case NOSEARCH_WiFi:
                        LogUtils.e("设备未搜索到当前WiFi");
                        break;
                    case FAIL:
                        LogUtils.e("配网失败");
                        break;
                    case OVERTIME:
                        LogUtils.e("配网超时");
                        break;
                }
            }
        });

        // Turns off the Bluetooth library's own logging; startConfig repeats this.
        BleLogUtils.sLogSwitch = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleExit(BleExitEvent bleExitEvent) {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (isFist) {
            isFist = false;
            startConfig();
        }
    }


    private void initView() {
        btn_ble_exit = (Button) findViewById(R.id.btn_ble_exit);
        btn_ble_exit.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        LogUtils.e("sclib初始化动画完毕");
        mBtnsound = (Button) findViewById(R.id.config_sound);
        mBtnsound.setVisibility(View.INVISIBLE);
        mBtnsound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 防止500ms内重复点击
                if (lastSoundTime + 500 > System.currentTimeMillis()) {
                    return;
                }
                lastSoundTime = System.currentTimeMillis();
                playCount = 0;
                playStart = true;
                // Drops any replay that onPlayEnd has already scheduled, so toggling the button
                // cannot leave a stray playSound pending.
                handler.removeCallbacks(playSound);
                // The selected state means the sound wave is currently running, so each tap flips
                // between starting and stopping it.
                boolean currentState = mBtnsound.isSelected();
                if (currentState) {
                    LogUtils.e("第二次点声波配网按钮");
                    playStart = false;
                    wifiConfigure.stop_soundwave();
                    mBtnsound.setText(resources.getString(R.string.acoustic_networking));

                } else {
                    LogUtils.e("第一次点声波配网按钮");
                    mBtnsound.setText(resources.getString(R.string.closing_sound_waves));
                    // Each new start begins at mode 0 of the three-mode cycle.
                    order = 0;
                    handler.post(playSound);

                }
                mBtnsound.setSelected(!currentState);

            }
        });

        mLocationPermission =  new LocationPermission(this);
        // Only a refused location permission is handled, by showing a message; success needs no
        // action.
        mLocationPermission.setOnLocationPermissonResult(new LocationPermission.onLocationPermissonResult() {
            @Override
            public void success() {

            }

            @Override
            public void error() {
                MessageUtil.showMessage(mContext, "缺少定位权限无法正常配网,请给于应用定位权限");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key only calls finish. Pending sound callbacks are cleared later in
        // onDestroy, not here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {

        finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // During registration, the exit button clears the activity stack and opens home. Otherwise
        // it posts BleExitEvent, which onBleExit and any other subscribers receive.
        if (id == R.id.btn_ble_exit) {
            LogUtils.e("==退出配网");
            if (mRegist) {
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpHomeActivity(BleWifiNetworkingActivity2.this));
                finish();
            }else{
                EventBus.getDefault().post(new BleExitEvent());
                finish();
            }
        } else if (id == R.id.btn_back) {
            // 停止广播
            msg_sta = 0;
            if (msg_sta == 2) {
                if (!isDestroyed) {
                    initExitDialog();
                }
            }
            // Both animations are assigned together in startConfig, so checking one of them is
            // enough to know both exist.
            if (mBleAnimBackground != null) {
                mBleAnim.clearAnimation();
                mBleAnimCentre.stop();
            }
            // Clears every pending playSound before stopping the encoder, so no new sound-wave
            // play starts after leaving.
            handler.removeCallbacksAndMessages(null);
            wifiConfigure.stop_soundwave();
            isExit = true;
            LogUtils.e("第一次退出");
            playStart = false;
            mBtnsound.setSelected(false);
            exit();
        } else if (id == R.id.skip) {
            MyApplication.getInstance().exitActivity();
            startActivity(JumpActivityUtil.jumpHomeActivity(BleWifiNetworkingActivity2.this));
            finish();
        }
    }


    /**
     * Resets the retry count, starts the Bluetooth send, and starts two frame animations. These
     * come from the background of iv_ble_anim and the top compound drawable (index 1) of
     * ble_centre, and both casts require those drawables to be AnimationDrawables.
     */
    private void startConfig() {
        bleCount = 0;
        startBLe();
        mBtnsound.setEnabled(true);
        mBtnsound.setVisibility(View.INVISIBLE);
        mBleAnimBackground = (AnimationDrawable) mBleAnim.getBackground();
        mBleAnimBackground.start();
        mBleAnimCentre = (AnimationDrawable) mTvBleCentre.getCompoundDrawables()[1];
        mBleAnimCentre.start();
        LogUtils.e("开始配网");
        BleLogUtils.sLogSwitch = false;
    }

    private void startBLe() {
        LogUtils.e("" + wifiName + "=startBLe=");
        BleWifiLib.getInstance().setSSID(wifiName);
        // The user id is carried inside the password field. For example, password "abc" and user
        // id "42" are sent as "abcuid42".
        BleWifiLib.getInstance().setWifiPasswd(wifiPasswd + "uid" + (mUserid));
        BleWifiLib.getInstance().startBle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the enable prompt reappears each time Bluetooth is found
        // switched off.
        checkBle();
    }

    public void checkBle() {
        if (getBleEnabled()) {
            Intent bleEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to turn Bluetooth on, using request code 333.
            startActivityForResult(bleEnable, 333);
        }
    }

    /**
     * 判断蓝牙是否需要开启
     *
     * @return 有蓝牙但未开启 返回true
     */
    protected boolean getBleEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false when the device has no Bluetooth adapter, so no prompt is shown in that
        // case.
        return mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled();
    }


    /**
     * The dialog cannot be dismissed by touching outside it. Confirming either opens home with the
     * extra simpleconfig_success set to true, or broadcasts an Intent with the action
     * "simpleconfig_success" and finishes.
     */
    private void initExitDialog() {
        exitDialog = new Dialog(this, R.style.Default_Dialog);
        View dialogView = View.inflate(this, R.layout.exit_dialog, null);
        View ok_tv = dialogView.findViewById(R.id.ok_tv);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                //停止广播 并且配网成功 返回数据
                if (mRegist) {
                    LogUtils.e("定位", "" + getClass().getSimpleName());
                    MyApplication.getInstance().exitActivity();
                    Intent intent = JumpActivityUtil.jumpHomeActivity(BleWifiNetworkingActivity2.this);
                    intent.putExtra("simpleconfig_success", true);
                    startActivity(intent);
                    finish();
                } else {
                    sendBroadcast(new Intent("simpleconfig_success"));
                    finish();
                }
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(dialogView);
        exitDialog.show();
    }


    private void releaseAll() {
        // playStart is cleared before the handlers are emptied, so an onPlayEnd arriving
        // afterwards does not schedule another play.
        isDestroyed = true;
        LogUtils.e("定位", "退出了" + getClass().getSimpleName());
        playStart = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }

        wifiConfigure.release_soundwave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAll();
        try {
            // Raising the counter above 5 keeps any failure callback that arrives during or after
            // release from calling startBLe. The release call is wrapped so that an exception from
            // the library does not escape onDestroy.
            bleCount = 100;
            BleWifiLib.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

////////////////////////////////////声波 start//////////////////////////////////////////

    int playCount;

    /**
     * 开始发射声波之前，初始化声波相关工具类
     *
     */
    private void initSoundWave() {
        // Built with no TextView, so mRecognisedTextView stays null.
        myHandler = new MyHandler(null);
        autoSetAudioVolumn();
        // 初始化声波
        wifiConfigure.init_soundwave(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer player) {

            }

            /**
             * 发射音频声波一次结束之后回调到此
             * 若仍在播放，则切换模式并延时继续发送
             *
             * @param player
             */
            @Override
            public void onPlayEnd(VoicePlayer player) {
                // While playing, the mode advances 0, 1, 2 and then wraps back to 0, and the next
                // play is scheduled 600 ms later. The loop continues until playStart is cleared.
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

    private Runnable soundwaveShow = new Runnable() {

        @Override
        public void run() {
            mBtnsound.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Created during field initialisation with the no-argument constructor, so it uses the Looper
     * of the thread creating the activity.
     */
    private Handler handler = new Handler();

    int order = 0;
    private Runnable playSound = new Runnable() {
        @Override
        public void run() {
            // Resets the replay counter that MyHandler uses, then sends in the current mode only
            // if playStart is still set.
            playCount = 0;
            if (BleWifiNetworkingActivity2.this.playStart) {
                Configure_actionSound(wifiName, wifiPasswd);
            }
        }
    };


    /**
     * 声波配网 Handler
     */
    class MyHandler extends Handler {

        private TextView mRecognisedTextView;

        public MyHandler(TextView tv) {
            mRecognisedTextView = tv;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // A non-empty text message triggers an immediate resend in mode 0, at most twice
                // until playSound resets playCount. Later messages are only logged.
                case MSG_RECG_TEXT:
                    String data = (String) msg.obj;
                    if (data != null && data.length() > 0) {
                        if (playCount < 2) {
                            playCount++;
                            order = 0;
                            Configure_actionSound(wifiName, wifiPasswd);
                            LogUtils.e("data次数增加了" + playCount);
                        } else {
                            LogUtils.e("data超声波" + data);
                        }
                    }
                    break;
                case MSG_RECG_START:
                    break;
                default:
                    break;
            }
            // Falls through to the base Handler after each message.
            super.handleMessage(msg);
        }
    }

    // 按当前模式 order 发送声波
    private void Configure_actionSound(String wifiSsid, String wifiPassWrod) {
        // Each send passes the SSID, password, user id and current order mode to the encoder.
        wifiConfigure.start_soundwave(wifiSsid, wifiPassWrod, mUserid, order);
    }


    /**
     * 自动将媒体音量设为最大音量的一半
     *
     */
    public void autoSetAudioVolumn() {
        // 获取音量管理服务
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        // 获取到当前程序运行的最大音量值
        double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The value is truncated toward zero, so a maximum of 15 gives 7. Flag 0 changes the
        // volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (0.5 * maxVolume), 0);
    }

    private class MsgHandler extends Handler {
    }



    ////////////////////////////////////声波 end//////////////////////////////////////////
}
