/*
 * Runs a Wi-Fi provisioning screen that takes a network name and password from the starting Intent
 * and sends them to a device. When the ISPLAYSOUND extra is true it plays the data as sound waves;
 * otherwise it starts a BLE transfer through the BleWifiLib singleton and an sclib transfer
 * through WifiConfigure at the same time. WifiConfigure reports results to MsgHandler, which
 * records the outcome in msg_sta and forwards SENDING or MSG_RECG_START to the UI handler, which
 * stops the rotation animation and sound playback. Sound playback loops itself: playSound starts a
 * transmission, and onPlayEnd reposts playSound while playStart stays true. onDestroy releases
 * sclib, the sound player, both handlers and BLE.
 */
package com.fenbetia.common.ui.wifi.diff;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.blewifilib.BleLogUtils;
import com.fenbetia.blewifilib.BleWifiLib;
import com.fenbetia.blewifilib.ConnectEnum;
import com.fenbetia.blewifilib.callback.IConnectResult;
import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LocationPermission;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.fenbetia.talkypenlibrary.util.WifiConfigure;

import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 配网页面，支持蓝牙、sclib 与声波配网
 */
public class WifiNetworking3Activity extends BaseActivity implements View.OnClickListener {

	private LinearLayout btn_back;

	private TextView skip;
	private Resources resources;
	private Dialog exitDialog;
	private Button mBtnsound;
	private ImageView btn_show_passwd;

	private ImageView iv_link;
	private RelativeLayout RelativeL_wifi;

	private boolean TimesupFlag_cfg = false;

	private Animation operatingAnim = null;

	private final int SENDING_OVER = 0x0001;
	private final int SENDING_ok = 0x0002;
	private final int SENDING = 0x0003;

	/**
	 * These two codes are shared by handler and MyHandler, and each handler gives them its own
	 * meaning.
	 */
	private static final int MSG_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;

	private Thread mThread;

	private ExecutorService mExecutorService;

	private boolean isExit, isDestroyed;

	private String PINCODE_ID;

	private boolean mIsplaySound;// 是否播放声波开关

	private LoadingDialog mLoadingDialog;

	private long startTime;// 记录音波开始发送信息的时间
	private long lastSoundTime;// 记录点击声波配网按钮的时间

	private LocationPermission mLocationPermission;

	/**
	 * Milliseconds, so 90000 is 90 seconds.
	 */
	public static final int configTimeout = 90000;

	private View mRight;

	private View mBtnExit;
	/**
	 * 0 初始，1 配网超时，2 配网成功
	 */
	private int msg_sta = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_airkiss_ui3_new);
		setTitle(getString(R.string.wifi_airkiss_ready));
		Intent intent = getIntent();
		mRegist = getIntent().getBooleanExtra("regist", false);
		skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(this);
		if (mRegist) {
			skip.setVisibility(View.VISIBLE);
		}
		resources = getResources();
		// wifiConfigure must exist before initView, which calls init_sclib, and before
		// initSoundWave, so this line has to stay ahead of both; its results are delivered to
		// MsgHandler.
		wifiConfigure = new WifiConfigure(getApplicationContext(), new MsgHandler());
		initView();
        LogUtils.e("定位", getClass().getSimpleName() + "");
        setBack();
		initSoundWave();
		mUserid = Sp.getString("userId", "");
		mLocationPermission = new LocationPermission(this);
		// The location-permission result callback is registered only while the library's WifiSsid
		// is empty.
		if (TextUtils.isEmpty(com.fenbetia.talkypenlibrary.util.LogUtils.WifiSsid)) {
			mLocationPermission.setOnLocationPermissonResult(new LocationPermission.onLocationPermissonResult() {

				@Override
				public void error() {
					MessageUtil.showMessage(mContext, "缺少定位权限无法正常配网,请给于应用定位权限");
				}

				@Override
				public void success() {

				}
			});
		}

		wifiName = intent.getStringExtra("wifiname");
		wifiPasswd = intent.getStringExtra("wifipasswd");


		mRegist = intent.getBooleanExtra("regist", false);
		mIsplaySound = intent.getBooleanExtra(Constant.ISPLAYSOUND, false);

        LogUtils.e("定位", wifiName + "点击了配网");

		mBtnExit = findViewById(R.id.btn_ble_exit);
		mBtnExit.setOnClickListener(this);


		// Sound mode shows the sound button and starts playing at once; the other mode starts BLE
		// and sclib together and shows the exit button.
		if (mIsplaySound) {
			mBtnsound.setVisibility(View.VISIBLE);
			mBtnExit.setVisibility(View.GONE);
			gotoSound();
			iv_link.startAnimation(operatingAnim);
			skip.setVisibility(View.VISIBLE);
		} else {
			mBtnExit.setVisibility(View.VISIBLE);
			initBle();
			gotoWificonfig();
		}

		// Runs getDeviceIsBandRun after a 2000 ms (2 second) delay.
		mHandler.postDelayed(getDeviceIsBandRun, 2000);

	}

	/**
	 * The value given to setWifiPasswd is the literal prefix followed by "uid" and the user id, so
	 * a user id of 42 gives "[UDP_CONFIG:]uid42"; soft-AP mode is switched off before the SSID is
	 * set.
	 */
	private void startBLe() {
		BleWifiLib.getInstance().setSoftAp(false);
		LogUtils.e(wifiName + "=startBLe=");
		BleWifiLib.getInstance().setSSID(wifiName);
		BleWifiLib.getInstance().setWifiPasswd("[UDP_CONFIG:]" + "uid" + mUserid);
		BleWifiLib.getInstance().startBle();
	}

	/**
	 * A WRITE_ERROR or CONNECT_FAIL callback restarts BLE while bleCount is below 5. The count is
	 * reset to 0 before the first start, so there can be one attempt plus up to five retries.
	 * onDestroy sets the count to 100 so that a late failure callback cannot restart BLE.
	 */
	private void initBle() {
		BleWifiLib.getInstance().init(WifiApplication.getInstance());
		BleWifiLib.getInstance().setIConnectResult(new IConnectResult() {
			@Override
			public void onConnectResult(ConnectEnum connectEnum) {
				switch (connectEnum) {
				case WRITE_ERROR:
					if (bleCount < 5) {
						bleCount++;
						startBLe();
					}
					break;
				case CONNECT_FAIL:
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
		BleLogUtils.sLogSwitch = false;
		bleCount = 0;
		startBLe();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		RelativeL_wifi = (RelativeLayout) this.findViewById(R.id.RelativeL_wifi);
		iv_link = (ImageView) this.findViewById(R.id.iv_link);

		btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// 获取初始化的Pincode值
		PINCODE_ID = (String) Sp.getString("pincode", null);
		if (PINCODE_ID != null) {
			boolean bGetDefaultPincode = PINCODE_ID.equals("0");
		}
		LogUtils.e("sclib初始化");

		// Needs wifiConfigure, which onCreate builds before calling initView.
		wifiConfigure.init_sclib();

		LogUtils.e("sclib初始化动画");

		// 获取动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		LogUtils.e("sclib初始化动画完毕");

		// 声波按钮默认不显示
		mBtnsound = (Button) findViewById(R.id.config_sound);
		mBtnsound.setVisibility(View.INVISIBLE);
		mBtnsound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSound();
			}
		});
	}

	/**
	 * 播放声波
	 */
	private void gotoSound() {
		// Taps less than 500 ms after the previous one are ignored, so a double tap cannot start
		// and stop playback at once.
		if (lastSoundTime + 500 > System.currentTimeMillis()) {
			return;
		}
		lastSoundTime = System.currentTimeMillis();
		// sclib is stopped before every toggle, so sound waves never run alongside it after the
		// button is used.
		wifiConfigure.stop_sclib();
		playCount = 0;
		playStart = true;
		handler.removeCallbacks(playSound);
		// The button's selected state is the on/off flag: a selected button means playback is
		// running, and this tap stops it.
		boolean selected = mBtnsound.isSelected();
		if (selected) {
			LogUtils.e("第二次点声波配网按钮");
			playStart = false;
			wifiConfigure.stop_soundwave();
			mBtnsound.setText(resources.getString(R.string.acoustic_networking));
		} else {
			LogUtils.e("第一次点声波配网按钮");
			mBtnsound.setText(resources.getString(R.string.closing_sound_waves));
			// Each new session starts from segment 0 of the three that the onPlayEnd loop cycles
			// through.
			order = 0;
			handler.post(playSound);
		}
		mBtnsound.setSelected(!selected);
	}

	/**
	 * 获取当前wifi
	 * 
	 * @return
	 */
	private String getConnectWifiSsid() {
		// WifiInfo.getSSID wraps the name in double quotes; the two checks below strip one leading
		// and one trailing quote, so "\"Home\"" becomes Home.
		String sssid = null;
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			sssid = wifiInfo.getSSID();
		}
		if (sssid.indexOf("\"") == 0) {
			// 去掉第一个“"”
			sssid = sssid.substring(1, sssid.length());
		}
		if (sssid.lastIndexOf("\"") == sssid.length() - 1) {
			// 去掉最后一个“"”
			sssid = sssid.substring(0, sssid.length() - 1);
		}
		return sssid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly, without the stop steps of the back button;
		// cleanup then happens in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		WifiNetworking3Activity.this.finish();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_back:

			// Stops sclib, the animation, pending handler work and sound playback before
			// finishing, so no queued playSound runs after the screen closes.
			msg_sta = 0;
			wifiConfigure.stop_sclib();
			LogUtils.e("点击了返回发送了2");
			if (operatingAnim != null) {
				iv_link.clearAnimation();
			}
			handler.removeCallbacksAndMessages(null);
			wifiConfigure.stop_soundwave();
			isExit = true;
			LogUtils.e("第一次退出");
			playStart = false;
			mBtnsound.setSelected(false);
			this.exit();
			break;
		case R.id.btn_ble_exit:
			LogUtils.e("==退出配网");
			// From the registration flow this returns to the home activity; otherwise it posts
			// BleExitEvent for listeners on the EventBus.
			if (mRegist) {
				//注册入口
				MyApplication.getInstance().exitActivity();
				startActivity(JumpActivityUtil.jumpHomeActivity(this));
				this.finish();
			} else {
				EventBus.getDefault().post(new BleExitEvent());
				this.finish();
			}
			break;
		case R.id.config_bt:// 点Wifi配网
			gotoWificonfig();
			break;
		case R.id.network_connect_btn:// 更改网络
			// Opens the system Wi-Fi settings screen so the user can change network.
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			startActivity(wifiSettingsIntent);
			break;
		case R.id.skip:
			if (mRegist) {
				//注册入口
				MyApplication.getInstance().exitActivity();
				startActivity(JumpActivityUtil.jumpHomeActivity(this));
				this.finish();
			} else {
				EventBus.getDefault().post(new BleExitEvent());
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	private void gotoWificonfig() {
		LogUtils.e("定位", wifiName + "点击了配网");
		// A null BSSID means the named network was not found by WifiConfigure.getBSSID, and
		// provisioning is not started.
		if (WifiConfigure.getBSSID(WifiApplication.getInstance(), wifiName) == null) {
			MessageUtil.showMessage(mContext, "未搜索到当前WiFi");
			return;
		}
		// The return value -1 means the sclib thread started; 1, 2 and 3 select the messages for a
		// name that is too long, forbidden password characters and a password that is too long;
		// any other value is ignored.
		int start_sclib = wifiConfigure.start_sclib(wifiName, wifiPasswd, mUserid, -1);
		switch (start_sclib) {
		case -1:
			// 开启配网线程成功
			WifiApplication.wifiPasswd = wifiPasswd;
			mBtnsound.setEnabled(true);
			mBtnsound.setVisibility(View.INVISIBLE);
			// Makes handler start the rotation and show RelativeL_wifi.
			handler.sendEmptyMessage(MSG_RECG_TEXT);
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

	// 自定義退出dialog
	private void initExitDialog() {
		// The dialog cannot be closed by touching outside it; its OK button either goes home with
		// the simpleconfig_success extra (registration flow) or broadcasts a simpleconfig_success
		// Intent before finishing.
		exitDialog = new Dialog(this, R.style.Default_Dialog);
		View exitView = View.inflate(this, R.layout.exit_dialog, null);
		exitView.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				if (mRegist) {
                    LogUtils.e("定位", getClass().getSimpleName() + "");
					MyApplication.getInstance().exitActivity();
					Intent intent = JumpActivityUtil.jumpHomeActivity(WifiNetworking3Activity.this);
					intent.putExtra("simpleconfig_success", true);
					startActivity(intent);
					WifiNetworking3Activity.this.finish();
				} else {
					WifiNetworking3Activity.this.sendBroadcast(new Intent("simpleconfig_success"));
					WifiNetworking3Activity.this.finish();
				}

			}
		});
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setContentView(exitView);
		exitDialog.show();
	}

	private String wifiName;
	private String wifiPasswd;

	/**
	 * Counts BLE restarts, compared against 5 in the IConnectResult callback.
	 */
	int bleCount;

	private Runnable soundwaveShow = new Runnable() {

		@Override
		public void run() {
			mBtnsound.setVisibility(View.VISIBLE);

		}
	};

	private void releaseAll() {
		// playStart is cleared before the handler callbacks are removed so that a later onPlayEnd
		// does not post playSound again.
		isDestroyed = true;
		LogUtils.e("定位", "退出了" + getClass().getSimpleName());
		wifiConfigure.release_sclib();
		playStart = false;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
		}
		wifiConfigure.release_soundwave();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
		releaseAll();
		try {
			// 控制停止 跳转
			bleCount = 100;
			if (operatingAnim != null) {
				iv_link.clearAnimation();
			}
			BleWifiLib.getInstance().release();
		} catch (Exception e) {
		}
	}

	/**
	 * The no-argument constructor binds this handler to the thread that creates the activity, the
	 * UI thread, so MsgHandler results update views safely here.
	 */
	private Handler handler = new Handler() {
		// 我更新界面
		@Override
		public void handleMessage(Message msg) {
			LogUtils.e("接受到新的消息msg=" + msg.what);
			if (msg.what == MSG_RECG_TEXT) {
				if (operatingAnim != null) {
					iv_link.startAnimation(operatingAnim);
				}
				RelativeL_wifi.setVisibility(View.VISIBLE);
			}
			// SENDING carries the timeout outcome: msg_sta 1 shows the timeout toast, 2 the
			// success toast, and either way the animation stops and the Wi-Fi panel is hidden.
			if (msg.what == SENDING) {
				if (msg_sta == 1) {
					ToastUtils.showError(StringMatchesUtils.getString(R.string.wifi_connect_time_out));
				} else if (msg_sta == 2) {
					ToastUtils.showError(StringMatchesUtils.getString(R.string.wifi_connect_success));
				}
				if (operatingAnim != null) {
					iv_link.clearAnimation();
				}
				RelativeL_wifi.setVisibility(View.GONE);
			}
			if (msg.what == MSG_RECG_START) {
				if (msg_sta == 2) {
					boolean destroyed = isDestroyed;
				}
				if (operatingAnim != null) {
					iv_link.clearAnimation();
				}
				// Removing every pending callback also cancels a queued playSound, and clearing
				// playStart afterwards stops onPlayEnd from queuing another.
				handler.removeCallbacksAndMessages(null);
				wifiConfigure.stop_soundwave();
				isExit = true;
				LogUtils.e("第一次退出");
				playStart = false;
				mBtnsound.setSelected(false);
			}

		};
	};
	/**
	 * Segment index passed to start_soundwave; onPlayEnd cycles it 0, 1, 2, 0.
	 */
	int order = 0;

	private boolean playStart;

	private MyHandler myHandler;

	/**
	 * Built with a null text view in initSoundWave. On MSG_RECG_TEXT with a non-empty string, it
	 * replays the sound from segment 0 while playCount is below 2, so at most two replays per
	 * count.
	 */
	class MyHandler extends Handler {
		private TextView mRecognisedTextView;

		public MyHandler(TextView recognisedTextView) {
			mRecognisedTextView = recognisedTextView;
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
						String ssid = wifiName;
					}
				}
			} else if (msg.what == MSG_RECG_START) {
			}
			super.handleMessage(msg);
		}

	}

	int playCount;

	/**
	 * 播放声波
	 */
	private Runnable playSound = new Runnable() {
		@Override
		public void run() {
			// playCount is reset on every run, so the replay limit in MyHandler counts from zero
			// after each scheduled play.
			playCount = 0;
			if (playStart) {
				Configure_actionSound(wifiName, wifiPasswd);
			}
		}
	};

	/**
	 * 初始化声波，播放结束后继续循环播放
	 */
	private void initSoundWave() {
		// The media volume is set before the sound player is initialised so that transmissions
		// play at a fixed level.
		myHandler = new MyHandler(null);
		autoSetAudioVolumn();
		wifiConfigure.init_soundwave(new VoicePlayerListener() {
			@Override
			public void onPlayStart(VoicePlayer arg0) {
				// 播放开始回调
			}

			@Override
			public void onPlayEnd(VoicePlayer arg0) {
				// While playStart is true, each finished play advances order, wrapping 2 back to
				// 0, and schedules the next play 600 ms later, giving an endless 0-1-2 cycle until
				// playback is stopped.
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
	 * 调用声波
	 * 
	 * @param wifiId
	 * @param passwd
	 */
	private void Configure_actionSound(String wifiId, String passwd) {
		LogUtils.e("wifi帐号" + wifiId);
		startTime = System.currentTimeMillis();// 记录发送开始时间
		// The byte lengths and the 32-byte check are only written to the log; start_soundwave is
		// called whatever their values.
		int iWifiLen = StringMatchesUtils.string2Bytes(wifiId).length;
		int iPasswdLen = StringMatchesUtils.string2Bytes(passwd).length;
		LogUtils.e("密码长度大小" + iPasswdLen + "帐号的长度" + iWifiLen + "断言的值" + ((iWifiLen <= 32) && (iPasswdLen <= 32)));
		wifiConfigure.start_soundwave(wifiId, passwd, mUserid, order);
	}

	/**
	 * 自动调整媒体音量。
	 */
	public void autoSetAudioVolumn() {
		// Sets the music stream to 40% of its maximum, truncated: a maximum of 15 gives (int) 6.0
		// = 6. Flag 0 changes the volume without showing the system volume UI.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		double ratio = 0.4;
		int setVolumn = (int) (max * ratio);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolumn, 0);
	}

	private WifiConfigure wifiConfigure;

	private String mUserid;

	/**
	 * Receives WifiConfigure result codes. Only -1 (timeout, msg_sta 1, SENDING) and 0 (success,
	 * msg_sta 2, MSG_RECG_START) change state or reach handler; every other code, 1000 included,
	 * is only logged.
	 */
	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.e("zcw", "msg.what: " + msg.what);
			switch (msg.what) {
			case -2:
				LogUtils.e("zcw", "fei Not DiscoverACK" + msg.what);
				break;
			case -1:
				LogUtils.e("zcw", "Config Timeout " + msg.what);
				msg_sta = 1;
				handler.sendEmptyMessage(SENDING);
				break;
			case 0:
				LogUtils.e("配网成功" + msg.what);
				// Result 0 marks success and routes to MSG_RECG_START on
				// the UI handler to stop sound and animation.
				msg_sta = 2;
				handler.sendEmptyMessage(MSG_RECG_START);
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
			case 5:
				LogUtils.e("zcw", "RenameDevACK555555555555555555" + msg.what);
				break;
			case 1000: // 配网时间到了
				LogUtils.e("zcw", "传输时间到了超时");
				break;
			default:
				break;
			}
		}
	}

}
