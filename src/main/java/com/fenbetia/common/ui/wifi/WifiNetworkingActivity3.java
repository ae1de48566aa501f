/*
 * Sends a Wi-Fi name, password and stored user id to a device, first through WifiConfigure's sclib
 * channel and then, on request, as a repeating sound wave. onCreate reads the intent extras and
 * builds WifiConfigure with a MsgHandler. initView and initSoundWave then set up both channels.
 * Tapping wificonfig3_next switches panels and calls startConfig. When MsgHandler receives result
 * code 0, it sets msg_sta and posts message 2 to handler, which stops everything and shows the
 * success dialog. The sound loop runs through playSound, the onPlayEnd listener and the shared
 * playStart and order fields, and releaseAll clears both handlers when the activity is destroyed.
 */
package com.fenbetia.common.ui.wifi;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class WifiNetworkingActivity3 extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes read only by MyHandler; handler below uses the literals 1 and 2 for its own
     * meanings.
     */
    private static final int MSG_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;
    private LinearLayout btn_back;
    private Button mBtnsound;
    private Animation operatingAnim = null;
    private String wifiName;
    private String wifiPasswd;
    private Dialog exitDialog;
    private TextView skip;
    private Button config_bt;
    private ImageView iv_link;
    /**
     * Set by releaseAll so that a late success message does not open a dialog on an activity that
     * is being destroyed.
     */
    private boolean isDestroyed;
    View mWificonfig3, mWificonfig4;
    private WifiConfigure wifiConfigure;
    private final int SENDING_OVER=1;
    private final int SENDING_ok=2;
    /**
     * Stays 0 until MsgHandler gets result code 0 and stores SENDING_ok; the back button resets it
     * to 0.
     */
    private int msg_sta=0;
    private boolean isExit;
    private Resources resources;
    /**
     * Reveals the sound-wave button; startConfig schedules it 3000 ms after starting sclib, so the
     * button appears three seconds into a run.
     */
    private Runnable soundwaveShow = new Runnable() {

        @Override
        public void run() {
            mBtnsound.setVisibility(View.VISIBLE);
        }
    };
    private boolean mRegist;
    /**
     * Time of the last accepted tap on the sound button, used for the 500 ms debounce.
     */
    private long lastSoundTime;
    /**
     * Message 1 starts the rotating link animation; message 2 ends a run after success has been
     * reported.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.e("接受到新的消息msg=" + msg.what);
            if (msg.what == 1) {
                if (operatingAnim != null) {
                    iv_link.startAnimation(operatingAnim);
                }
            }

            if (msg.what == 2) {
                // Acts only once panel 3 is hidden, that is after the user tapped next and
                // configuration began.
                if (mWificonfig3.getVisibility() == View.GONE) {
                    if (msg_sta == SENDING_ok&&!isDestroyed) {
                        initExitDialog();
                    }
                    if (operatingAnim != null) {
                        iv_link.clearAnimation();
                    }
                    // Clears every pending callback, including playSound and soundwaveShow, so
                    // neither the sound loop nor the button reveal fires after the run ends.
                    handler.removeCallbacksAndMessages(null);
                    wifiConfigure.stop_soundwave();
                    isExit = true;
                    LogUtils.e("第一次退出");
                    // With playStart false, onPlayEnd no longer reposts playSound, so the sound
                    // loop stops.
                    playStart = false;
                    mBtnsound.setSelected(false);
                }
            }

        }
    };
    private String mUserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wificonfig3);
        setTitle("进入联网模式");
        Intent intent=getIntent();
        wifiName=intent.getStringExtra("wifiname");
        wifiPasswd=intent.getStringExtra("wifipasswd");
        mRegist=intent.getBooleanExtra("regist",false);
        skip= (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        resources = getResources();
        wifiConfigure = new WifiConfigure(getApplicationContext(), new MsgHandler());
        mWificonfig4 = findViewById(R.id.wificonfig4);
        mWificonfig3 = findViewById(R.id.wificonfig3);
        findViewById(R.id.wificonfig3_next).setOnClickListener(this);
        initView();
        setBack();
        initSoundWave();
        mUserid=Sp.getString("userId","");
    }

    private void initView() {
        config_bt = (Button) findViewById(R.id.config_bt);
        config_bt.setOnClickListener(this);
        iv_link = (ImageView) findViewById(R.id.iv_link);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        LogUtils.e("sclib初始化");
        wifiConfigure.init_sclib();
        LogUtils.e("sclib初始化动画");
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        LogUtils.e("sclib初始化动画完毕");
        mBtnsound=(Button) findViewById(R.id.config_sound);
        mBtnsound.setVisibility(View.INVISIBLE);
        mBtnsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with the last accepted tap at 1000 ms, a tap at 1400 ms is dropped
                // because 1500 > 1400.
                if(lastSoundTime+500>System.currentTimeMillis()){
                    return;
                }
                lastSoundTime=System.currentTimeMillis();
                // sclib is stopped before any sound work, so both channels never transmit together
                // from this button.
                wifiConfigure.stop_sclib();
                playCount=0;
                playStart=true;
                handler.removeCallbacks(playSound);
                boolean selected = mBtnsound.isSelected();
                // Selected means the sound loop is running, so this tap stops it; otherwise the
                // loop starts from order 0.
                if (selected) {
                    LogUtils.e("第二次点声波配网按钮");
                    playStart=false;
                    wifiConfigure.stop_soundwave();
                    mBtnsound.setText(resources.getString(R.string.acoustic_networking));
                }else{
                    LogUtils.e("第一次点声波配网按钮");
                    mBtnsound.setText(resources.getString(R.string.closing_sound_waves));
                    order = 0;
                    handler.post(playSound);
                }
                // Flips the state so the next accepted tap takes the other branch.
                mBtnsound.setSelected(!selected);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键时退出当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false after exit() keeps the default back handling from running as well.
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // mRegist comes from the "regist" extra; when true, the activity stack is cleared through
        // exitActivity and home is opened instead of just finishing.
        if(mRegist){
            LogUtils.e("定位", "" + getClass().getSimpleName());
            MyApplication.getInstance().exitActivity();
            startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
            finish();
        }else{
        finish();}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                msg_sta = 0;
                // Stops both channels, the animation and all pending callbacks before leaving, so
                // nothing keeps playing after exit.
                wifiConfigure.stop_sclib();
                if (msg_sta == SENDING_ok&&!isDestroyed) {
                    initExitDialog();
                }
                if (operatingAnim != null) {
                    iv_link.clearAnimation();
                }
                handler.removeCallbacksAndMessages(null);
                wifiConfigure.stop_soundwave();
                isExit = true;
                LogUtils.e("第一次退出");
                playStart = false;
                mBtnsound.setSelected(false);
                exit();
                break;
            case R.id.config_bt:
                // Only logs the target network and user id, with the password masked.
                LogUtils.e(wifiName+"=="+"******"+"=="+mUserid);
                break;
            case R.id.skip:
                // Skipping clears the activity stack and goes straight to the home screen without
                // configuring.
                MyApplication.getInstance().exitActivity();
                startActivity(JumpActivityUtil.jumpHomeActivity(this));
                finish();
                break;
            case R.id.wificonfig3_next:
                mWificonfig4.setVisibility(View.VISIBLE);
                mWificonfig3.setVisibility(View.GONE);
                setTitle("设备配网");
                // If no BSSID is found for the chosen network name, a message is shown and
                // startConfig is not called, although the panels have already switched.
                if (WifiConfigure.getBSSID(WifiApplication.getInstance(),wifiName) == null){
                    MessageUtil.showMessage(mContext,"未搜索到当前WiFi");
                    return;
                }
                startConfig();
                break;
        }
    }

    /**
     * Starts sclib, posts message 1 to begin the animation, and reschedules soundwaveShow after
     * removing any earlier post so repeated calls do not stack. It also disables config_bt.
     */
    private void startConfig() {

            wifiConfigure.start_sclib(wifiName, wifiPasswd, mUserid, -1);
            mBtnsound.setEnabled(true);
            mBtnsound.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(1);
            handler.removeCallbacks(soundwaveShow);
            handler.postDelayed(soundwaveShow, 3000);
            config_bt.setEnabled(false);



    }


    /**
     * Builds a dialog that cannot be dismissed by touching outside it. OK either opens home with
     * the extra simpleconfig_success set to true (when mRegist is set), or broadcasts the action
     * "simpleconfig_success", and then finishes.
     */
    private void initExitDialog() {
        exitDialog = new Dialog(this, R.style.Default_Dialog);
        View contentView = View.inflate(this, R.layout.exit_dialog, null);
        contentView.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                if(mRegist){
                    LogUtils.e("定位", "" + getClass().getSimpleName());
                    MyApplication.getInstance().exitActivity();
                    Intent intent=JumpActivityUtil.jumpHomeActivity(WifiNetworkingActivity3.this);
                    intent.putExtra("simpleconfig_success",true);
                    startActivity(intent);
                    finish();

                }else{sendBroadcast(new Intent("simpleconfig_success"));
                finish();}
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(contentView);
        exitDialog.show();

    }

    /**
     * Marks the activity destroyed first, releases sclib, ends the sound loop flag, and clears
     * both handlers before releasing the sound-wave player.
     */
    private void releaseAll() {
        isDestroyed=true;
        LogUtils.e("定位","退出了"+getClass().getSimpleName());
        wifiConfigure.release_sclib();
        playStart=false;




        if(handler!=null){
            handler.removeCallbacksAndMessages(null);

        }

        if(myHandler!=null){
            myHandler.removeCallbacksAndMessages(null);

        }
        wifiConfigure.release_soundwave();

    }

    /**
     * Receives result codes from WifiConfigure; only code 0 changes state, and the other listed
     * codes are just logged.
     */
    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("zcw", "msg.what: " + msg.what);
            switch (msg.what) {
                case -1: /* Config Timeout */
                    LogUtils.e("zcw", "Config Timeout " + msg.what);
                    break;
                case 1:
                    LogUtils.e("zcw", "Not DiscoverACK" + msg.what);
                    break;
                case 3: /* DelProfACK */
                    LogUtils.e("zcw", "DelProfACK" + msg.what);
                    break;
                case 4: /* RenameDevACK */
                    LogUtils.e("zcw", "RenameDevACK" + msg.what);
                    break;
                case -2:
                    LogUtils.e("zcw", "fei Not DiscoverACK" + msg.what);
                    break;
                case 0:
                    LogUtils.e("配网成功"+msg.what);
                    msg_sta=SENDING_ok;
                    // Waits 2000 ms before handler's message 2 stops the run and shows the dialog.
                    handler.sendEmptyMessageDelayed(2,2000);
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All WifiConfigure resources and pending messages are released here, after the superclass
        // teardown.
        releaseAll();
    }

    /**
     * Reset by the button and by each playSound run; MyHandler counts extra replays up to 2.
     */
    int playCount;
    private boolean playStart;
    int order = 0;// 声波配网顺序,0~2循环
    /**
     * Plays one sound-wave pass for the current order, but only while playStart is true, so a
     * stale post after stopping does nothing.
     */
    private Runnable playSound = new Runnable() {
        public void run() {
            playCount = 0;
            if (playStart) {
                Configure_actionSound(wifiName, wifiPasswd);
            }
        };
    };
    private MyHandler myHandler;

    //声波配网组件初始化
    private void initSoundWave() {
        // Created with a null TextView; it is kept so that releaseAll can clear its queue.
        myHandler = new MyHandler(null);
        autoSetAudioVolumn();

        wifiConfigure.init_soundwave(new VoicePlayerListener() {

            @Override
            public void onPlayStart(VoicePlayer voicePlayer) {

            }

            @Override
            public void onPlayEnd(VoicePlayer voicePlayer) {
                // Cycles order through 0, 1, 2 and back to 0: order 2 becomes 3 and is reset to 0.
                // The next pass starts after a 600 ms gap.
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

    private void Configure_actionSound(String wifiName, String wifiPasswd) {
        // The order value chooses which pass of the sequence start_soundwave sends.
        wifiConfigure.start_soundwave(wifiName, wifiPasswd,mUserid, order);
    }

    /**
     * 自适应设置音量大小
     */
    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sets music volume to half of the maximum, truncated: a maximum of 15 gives 7. Flag 0
        // shows no volume UI.
        double max=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(max * 0.5), 0);
    }

    /**
     * On MSG_RECG_TEXT with a non-empty string, it replays the sound from order 0 while playCount
     * is below 2. Starting from 0, two messages trigger replays and a third is only logged.
     */
    class MyHandler extends Handler {
        private TextView mRecognisedTextView;

        public MyHandler(TextView recognisedTextView) {
            this.mRecognisedTextView = recognisedTextView;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECG_TEXT) {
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
            } else if (msg.what == MSG_RECG_START) {

            }
            // Passes the message on to Handler's default handling after the custom branches.
            super.handleMessage(msg);
        }
    }




}
