/*
 * Main tabbed screen: the bottom buttons either swap a fragment into layout_fragment or open other
 * screens, and a delayed background login keeps the session and device state fresh. onResume posts
 * the login runnable 2 s later and onPause cancels it; ZcHttpServicer reports back through
 * zcServicerHandler, where a login result triggers the apply/message list fetch, and that list
 * decides which prompt dialogs appear. info_count is a retry budget shared by the broadcast
 * receiver, onCreate and the handler: it lets failed list fetches schedule another login. The
 * broadcast receiver turns playback requests into FloatService starts and download or device
 * status broadcasts into toast messages. A login started from a notification goes through
 * okCallBackLoad instead, under its own tag.
 */
package com.fenbetia.common.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.ApplyBean;
import com.fenbetia.common.model.RefreDeviceUiBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.chat.ChatService;
import com.fenbetia.common.ui.device.WalkingControlActivity;
import com.fenbetia.common.ui.login_register.login4.Login4Utils;
import com.fenbetia.common.ui.update.UpdateManager;
import com.fenbetia.common.util.BaiduUtils;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.SeletorFragmentUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.zcservicer.FloatService;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.common.Config;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HomeActivity extends BaseActivity {
	private FrameLayout layout_fragment;
	private RelativeLayout btn_device, btn_story, btn_group, btn_user,btn_Local_Story;
	public Fragment mContentFragment, mDeviceFragment, mPersonalFragment,mLocalFragment;
	private Object dialog = null;
	/**
	 * Selected tab: 0 story, 2 local story, 3 personal, 4 device; tab 1 opens another screen and
	 * is never stored here.
	 */
	public int currentTabIndex = 0;
	private ZcHttpServicer zcHttpServicer;
	private boolean mIsnotification;
	/**
	 * Message text for the prompt dialogs; both haszhuhao and wuzhu read this one field, so it
	 * holds the msg of the last matching list entry.
	 */
	private String msg;
	private AlertDialog upApplyDialog;
	private AlertDialog.Builder mMsgDialogBuilder;
	private AlertDialog mMsgDialog;
	private AlertDialog.Builder mMsgWuzhuDialogBuilder;
	private AlertDialog mMsgWuzhuDialog;
	/**
	 * Tag that lets okCallBackLoad pick out the login it started itself from any other response.
	 */
	private final String LOGINREQUEST2 = "login_request2";
	/**
	 * Its text decides whether the device tab opens the walking control screen or the device
	 * fragment, see displayUpdate case 4.
	 */
	public TextView device_k;
	/**
	 * Built with the no-arg Handler constructor, so messages run on the looper of the thread that
	 * creates the activity. Message 3 is handled as a completed request and message 4 as a failed
	 * one; in both, obj is the raw response String whose tag gettag reads.
	 */
	private Handler zcServicerHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 3:
					String response = (String) message.obj;
					String httptag = zcHttpServicer.gettag(response);
					if (ZcHttpServicer.LOGINREQUEST.equals(httptag)) {
						// The bind check runs only while the activity is resumed (show_status) and
						// no retry budget is left, so it doesn't repeat during post-configuration
						// retries.
						if (show_status) {
							if (info_count == 0) {
								MyUtils.isBindDevice(HomeActivity.this);
							}
						}
						// A successful login is always followed by the apply/message list fetch,
						// whose result comes back through this same handler.
						zcHttpServicer.getapplymanagelist();
					} else if (ZcHttpServicer.GETAPPLYMANAGELIST.equals(httptag)) {
						String objresponse = zcHttpServicer.getobj(response);
						ApplyBean applyBean = JsonParseUtil.json2Object(objresponse, ApplyBean.class);
						// hasgroup and haswuzhu let only the first entry of each kind set msg.
						// msgtypes 3, 4 and 5 share haswuzhu, so for entries with msgtype 3 then 5
						// the first sets the flag and the second falls to the final else.
						boolean applybiaoshi = false;
						boolean hasgroup = false;
						boolean haswuzhu = false;
						for (ApplyBean.ApplyBeanList list : applyBean.data) {
							// Type 1 entries only set applybiaoshi, which is used just for the log
							// line below.
							if ("1".equals(list.type)) {//进群列表
								applybiaoshi = true;
							} else if ("2".equals(list.type)) {//留言列表
							}
							if ("2".equals(list.msgtype)&&!hasgroup) {
								hasgroup=true;
								msg = list.msg;
								zcHttpServicer.disposeMeagsee(list.fromuser, list.pcode, "0");
							} else if ("3".equals(list.msgtype)&&!haswuzhu) {//物主
								haswuzhu = true;
								msg = list.msg;
								zcHttpServicer.disposeMeagsee(list.fromuser, list.pcode, "0");
							} else if ("4".equals(list.msgtype)&&!haswuzhu) {
								haswuzhu = true;
								msg = list.msg;
								disposeMeagsee(list.fromuser, list.pcode, "0");
							} else if ("5".equals(list.msgtype)&&!haswuzhu) {
								haswuzhu = true;
								msg = list.msg;
								zcHttpServicer.disposeMeagsee(list.fromuser, list.pcode, "0");
							} else {
								// Every entry that matched no branch, including later duplicates
								// of a kind already seen, is still passed on with status "0".
								disposeMeagsee(list.fromuser, list.pcode, "0");
							}
						}
						if (applybiaoshi) {
							LogUtils.e("设备成员列表弹出");
						}
						// Dialogs are shown only after the loop, so each appears at most once per
						// list response, whatever the number of entries.
						haszhuhao(hasgroup);
						try {
							wuzhu(haswuzhu);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A successful list response uses up the retry budget, so a later failure
						// won't reschedule a login.
						info_count=0;
						// Follow-up refreshes run after the list has been handled; the posted
						// RefreDeviceUiBean event tells EventBus subscribers to redraw device
						// state.
						DataUtils.getMuduType();
						new BaiduUtils().bindBaiDu();
						EventBus.getDefault().post(new RefreDeviceUiBean());
					}
					break;
				case 4:
					String msgh = (String) message.obj;
					String msghttptag = zcHttpServicer.gettag(msgh);
					if (ZcHttpServicer.GETAPPLYMANAGELIST.equals(msghttptag)) {
						// Each failed list fetch uses one unit of info_count and reschedules login
						// 2 s later. With the budget of 5 set after configuration, at most 5 such
						// retries happen before failures are ignored.
						if (info_count > 0) {
							info_count--;
							handler.removeCallbacks(login);
							handler.postDelayed(login, 2 * 1000);
						}
					}
					// A failed login tag clears the activity stack and returns the user to the
					// login screen.
					if (ZcHttpServicer.LOGINREQUEST.equals(msghttptag)) {
						MessageUtil.showMessage(HomeActivity.this, R.string.again_login);
						MyApplication.getInstance().exitActivity();
						startActivity(JumpActivityUtil.jumpLoginActivity(HomeActivity.this));
						HomeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}
					break;
			}
		}
	};

	private void haszhuhao(boolean hasgroup) {
		if (hasgroup) {//返回数据有数据
			// The builder is kept across calls and its title, message and buttons are set again
			// each time, so the dialog always shows the current msg.
			if (mMsgDialogBuilder == null) {
				mMsgDialogBuilder = new AlertDialog.Builder(this, 5);
			}
			mMsgDialogBuilder.setTitle(StringMatchesUtils.getString(R.string.warm_prompt));
			mMsgDialogBuilder.setMessage(msg);
			mMsgDialogBuilder.setPositiveButton(StringMatchesUtils.getString(R.string.entenr_title), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			mMsgDialogBuilder.setNegativeButton(StringMatchesUtils.getString(R.string.msg_go_to_band), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(JumpActivityUtil.jumpBindingDevice(HomeActivity.this));
				}
			});
			// A new dialog is made only when none is showing, so repeated list responses don't
			// stack copies; setCancelable(false) leaves the buttons as the only way to close it.
			if (mMsgDialog == null || !mMsgDialog.isShowing()) {
				mMsgDialog = mMsgDialogBuilder.create();
				mMsgDialog.setCancelable(false);
				mMsgDialog.show();
				Window window = mMsgDialog.getWindow();
				WindowManager.LayoutParams localLayoutParams = window.getAttributes();
				// Sets the width to 95 percent of the screen width. For example, a 1000 px screen
				// gives (int) 950.0 = 950.
				localLayoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
				window.setAttributes(localLayoutParams);
			}
		}
	}

	/**
	 * Owner prompt: the parameter gets haswuzhu from the handler, and unlike haszhuhao the dialog
	 * has only a confirm button.
	 */
	private void wuzhu(boolean hasgroup) {
		if (hasgroup) {//返回数据有数据
			if (mMsgWuzhuDialogBuilder == null) {
				mMsgWuzhuDialogBuilder = new AlertDialog.Builder(this, 5);
			}
			mMsgWuzhuDialogBuilder.setTitle(StringMatchesUtils.getString(R.string.warm_prompt));
			mMsgWuzhuDialogBuilder.setMessage(msg);
			mMsgWuzhuDialogBuilder.setPositiveButton(StringMatchesUtils.getString(R.string.entenr_title), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			if (mMsgWuzhuDialog == null || !mMsgWuzhuDialog.isShowing()) {
				mMsgWuzhuDialog = mMsgWuzhuDialogBuilder.create();
				mMsgWuzhuDialog.setCancelable(false);
				mMsgWuzhuDialog.show();
				Window window = mMsgWuzhuDialog.getWindow();
				WindowManager.LayoutParams localLayoutParams = window.getAttributes();
				localLayoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
				window.setAttributes(localLayoutParams);
			}
		}
	}

	private Button update_updatebtn2, update_later2;

	/**
	 * Dismisses upApplyDialog only if it was created; it does nothing while the field is null.
	 */
	private void dismissApplyDialog() {
		if (upApplyDialog != null) {
			upApplyDialog.dismiss();
		}
	}

	/**
	 * Receives the actions registered in init_broadcast and handles each one on its own.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A Baidu album play request is forwarded to FloatService in start_mode 0, carrying
			// the album, tokens, position and track list.
			if ("baidu_playsonghan".equals(action)) {
				String albumid = intent.getStringExtra("albumid");
				String access_token = intent.getStringExtra("access_token");
				String baidu_deviceuuid = intent.getStringExtra("baidu_deviceuuid");
				String baidu_bindtoken = intent.getStringExtra("baidu_bindtoken");
				int position = intent.getIntExtra("position", 0);
				ArrayList<String> data = intent.getStringArrayListExtra("data");
				Intent floatService = new Intent(HomeActivity.this, FloatService.class);
				floatService.putExtra("start_mode", 0);
				floatService.putExtra("albumid", albumid);
				floatService.putExtra("access_token", access_token);
				floatService.putExtra("baidu_deviceuuid", baidu_deviceuuid);
				floatService.putExtra("baidu_bindtoken", baidu_bindtoken);
				floatService.putExtra("position", position);
				floatService.putStringArrayListExtra("data", data);
				LogUtils.e("sortid==position" + position);
				startService(floatService);
			} else if ("mp3_playsonghan".equals(action)) {

				// A local mp3 play request uses start_mode 1, with the location flag, pincode,
				// sortid and hongenplay passed through as received.
				ArrayList<String> data = intent.getStringArrayListExtra("data");
				int position = intent.getIntExtra("position", 0);
				Boolean mis_location = intent.getBooleanExtra("mis_location", false);
				String pincode = intent.getStringExtra("pincode");
				String sortid = intent.getStringExtra("sortid");
				String hongenplay = intent.getStringExtra("hongenplay");
				LogUtils.e("sortid" + sortid);
				Intent floatService = new Intent(HomeActivity.this, FloatService.class);
				floatService.putExtra("start_mode", 1);
				floatService.putExtra("mis_location", mis_location);
				floatService.putExtra("position", position);
				floatService.putStringArrayListExtra("data", data);
				floatService.putExtra("pincode", pincode);
				floatService.putExtra("sortid", sortid);
				floatService.putExtra("hongenplay", hongenplay);
				startService(floatService);
			} else if ("simpleconfig_success".equals(action)) {
				// Device configuration success grants 5 login retries, the same budget onCreate
				// sets from the launch intent.
				info_count = 5;
			} else if ("broadcast_download_start_success".equals(action)) {
				// The resource string is used as a format string with the broadcast's name extra
				// as its argument.
				String download = getResources().getString(R.string.download_start);
				String name = intent.getStringExtra("name");
				LogUtils.e("下载=" + name);
				MessageUtil.showMessage(getApplicationContext(),(String)String.format(download,name));
			} else if ("broadcast_download_start_fail".equals(action)) {
				MessageUtil.showMessage(HomeActivity.this, "请检测设备网络");
			} else if ("broadcast_download_refuse".equals(action)) {
				MessageUtil.showMessage(HomeActivity.this, R.string.download_refuse);
			} else if ("broadcast_download_exist".equals(action)) {
				String download = getResources().getString(R.string.download_exist);
				String name = intent.getStringExtra("name");
				MessageUtil.showMessage(getApplicationContext(),(String)String.format(download,name));
			} else if ("broadcast_download_finish".equals(action)) {
				String download = getResources().getString(R.string.download_finish);
				String name = intent.getStringExtra("name");
				MessageUtil.showMessage(getApplicationContext(),(String)String.format(download,name));
			} else if ("broadcast_download_http_timeout".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(), "请检测设备网络");
			} else if ("broadcast_download_http_openfail".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(), "网络异常，下载失败");
			}
			else if ("broadcast_download_http_device_nosd".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(), "当前未检测到SD卡");
			}
			else if ("broadcast_download_abort".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(), "取消下载");
			}
			else if ("broadcast_device_no_online".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(),getResources().getString(R.string.device_no_online));
			}
			else if ("broadcast_device_busy".equals(action)) {
				MessageUtil.showMessage(getApplicationContext(),getResources().getString(R.string.device_busy));
			}
			else if ("broadcast_download_cancel".equals(action)) {
				String download = getResources().getString(R.string.download_cancel);
				String name = intent.getStringExtra("name");
				MessageUtil.showMessage(getApplicationContext(),(String)String.format(download,name));
			}
			else if ("broadcast_download_fail".equals(action)) {
				String download = getResources().getString(R.string.download_fail);
				String name = intent.getStringExtra("name");
				MessageUtil.showMessage(getApplicationContext(),(String)String.format(download,name));
			}
			else if ("REMOVE_HXG".equals(action)) {
				// Hides the local story button only; if that tab is selected, its fragment stays
				// displayed.
				btn_Local_Story.setVisibility(View.GONE);
			}
			else if ("ADD_HXG".equals(action)) {
				btn_Local_Story.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Registration happens in onCreate and is undone in onDestroy, so the receiver lives as long
	 * as the activity.
	 */
	private void init_broadcast() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("baidu_playsonghan");
		intentFilter.addAction("mp3_playsonghan");
		intentFilter.addAction("REMOVE_HXG");//移除本地故事
		intentFilter.addAction("ADD_HXG");//增加本地故事
		intentFilter.addAction("simpleconfig_success");
		intentFilter.addAction("broadcast_download_start_success");
		intentFilter.addAction("broadcast_download_start_fail");
		intentFilter.addAction("broadcast_download_refuse");
		intentFilter.addAction("broadcast_download_exist");
		intentFilter.addAction("broadcast_download_finish");
		intentFilter.addAction("broadcast_download_http_timeout");
		intentFilter.addAction("broadcast_download_http_openfail");
		intentFilter.addAction("broadcast_download_http_device_nosd");
		intentFilter.addAction("broadcast_device_no_online");
		intentFilter.addAction("broadcast_device_busy");
		intentFilter.addAction("broadcast_download_cancel");
		intentFilter.addAction("broadcast_download_fail");//下载失败
		intentFilter.addAction("broadcast_download_abort");
		// From API 33 the exported flag is passed; RECEIVER_NOT_EXPORTED keeps other apps from
		// sending these actions to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Stops any playback before the home screen is built.
		sendBroadcast(new Intent("stop_floatservicesonghan"));//停止所有播放
		new BaiduUtils().refreUserInfo();
		try {
			UpdateManager mUpdataManager = new UpdateManager(mContext);
			mUpdataManager.checkUpdate(false, Config.UPDATEAPP_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initview must run before init_broadcast because the receiver touches btn_Local_Story,
		// and before the handler's results can arrive.
		initview();
		init_broadcast();
		// The servicer is created in onCreate, before onResume first schedules the login runnable
		// that uses it.
		zcHttpServicer = new ZcHttpServicer(HomeActivity.this, zcServicerHandler);
		if (!ControlUtils.getInstance().isSH()) {
			switchActivity();
		}
		Intent intent = getIntent();
		if (intent != null) {
			// A launch coming straight from device configuration starts with a retry budget of 5.
			boolean simpleconfig_success = intent.getBooleanExtra("simpleconfig_success", false);
			if (simpleconfig_success) {
				info_count = 5;
			}
		}
		ControlUtils.getInstance().getAlias(WifiApplication.getInstance());
		// A launch from a notification logs in again under LOGINREQUEST2: by SMS login if that was
		// used, otherwise with the stored account and password through getinfo or login depending
		// on isSH.
		mIsnotification = getIntent().getBooleanExtra("isnotification", false);
		if (mIsnotification) {
			if (Login4Utils.isSMSlogin()) {
				Login4Utils.getSMSNetLoginInfo2DeviceInfo(LOGINREQUEST2, okCallBackLoad);
			} else {
				String account = Sp.getString("account");
				String password = Sp.getString("password");
				if (ControlUtils.getInstance().isSH()) {
					HttpUtils2.getinfo(WifiApplication.getInstance(), LOGINREQUEST2, account, password, okCallBackLoad);
				} else {
					HttpUtils2.login(WifiApplication.getInstance(), LOGINREQUEST2, account, password, okCallBackLoad);
				}
			}
		}
		// The chat service is started here only when isChatGlobal is true, and onDestroy stops it
		// under the same check.
		if(ControlUtils.getInstance().isChatGlobal()) {
			startService(new Intent(mContext, ChatService.class));
		}
	}

	/**
	 * Starts FloatService with start_mode -1, position -1 and no track list.
	 */
	private void switchActivity() {
		Intent floatService = new Intent(this, FloatService.class);
		floatService.putExtra("start_mode", -1);
		floatService.putExtra("position", -1);
		floatService.putStringArrayListExtra("data", null);
		startService(floatService);
	}

	private Dialog bindDialog = null;
	/**
	 * Retry budget for failed list fetches, see handler case 4; 0 means no retries.
	 */
	private int info_count = 0;
	/**
	 * True only between onResume and onPause.
	 */
	private Boolean show_status = false;
	private android.os.Handler handler = new Handler();

	/**
	 * Removes its own pending copy first, so at most one login is queued. It uses SMS login when
	 * that is allowed and no password is stored, otherwise shlogin3, whose result reaches
	 * zcServicerHandler.
	 */
	private Runnable login = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(login);
			if (ControlUtils.getInstance().canSMSLogin() && TextUtils.isEmpty(Sp.getString("password"))) {
				Login4Utils.getSMSNetLoginInfo2DeviceInfo();
			} else {
				zcHttpServicer.shlogin3();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		show_status = true;
		handler.removeCallbacks(login);
		// Each resume schedules one login 2 s later; removing the callback first keeps quick
		// resume cycles from queuing several.
		handler.postDelayed(login, 2 * 1000);
		DataUtils.getmoduleName();
	}

	@Override
	protected void onPause() {
		super.onPause();
		show_status = false;
		// Cancels the pending login so none starts while paused; retries posted from handler case
		// 4 can still queue a new one.
		handler.removeCallbacks(login);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in init_broadcast.
		unregisterReceiver(broadcastReceiver);
		if(ControlUtils.getInstance().isChatGlobal()) {
			stopService(new Intent(mContext, ChatService.class));
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs already selected are ignored, except the group tab, which always runs because it
		// never becomes currentTabIndex.
		switch (v.getId()) {
			case R.id.btn_device:
				if (currentTabIndex != 4) {
					displayUpdate(4);
				}
				break;
			case R.id.btn_story://故事
				if (currentTabIndex != 0)
					displayUpdate(0);
				break;
			case R.id.btn_group://群组
				displayUpdate(1);
				break;
			case R.id.btn_Local_Story://本地故事
				if (currentTabIndex != 2)
					displayUpdate(2);
				break;
			case R.id.btn_user://个人
				if (currentTabIndex != 3)
					displayUpdate(3);
				break;
			default:
				break;
		}
	}

	private void initview() {
		layout_fragment = (FrameLayout) this
				.findViewById(R.id.layout_fragment);
		btn_device = (RelativeLayout) this.findViewById(R.id.btn_device);
		btn_device.setOnClickListener(this);
		device_k = this.findViewById(R.id.device_k);
		btn_story = (RelativeLayout) this.findViewById(R.id.btn_story);
		btn_story.setOnClickListener(this);
		btn_group = (RelativeLayout) this.findViewById(R.id.btn_group);
		btn_group.setOnClickListener(this);
		btn_Local_Story= (RelativeLayout) this.findViewById(R.id.btn_Local_Story);
		btn_Local_Story.setOnClickListener(this);
		btn_user = (RelativeLayout) this.findViewById(R.id.btn_user);
		btn_user.setOnClickListener(this);
		// Shows tab 0 at startup; the local story button's visibility is set only afterwards.
		displayUpdate(currentTabIndex);

		//是否显示本地故事
		btn_Local_Story.setVisibility(ControlUtils.getInstance().btn_Local_StoryIsShow() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Marks exactly the button for index as selected; an index outside 0 to 4 clears all of them.
	 */
	public void setTagBg(int index) {
		btn_story.setSelected(index == 0);
		btn_group.setSelected(index == 1);
		btn_Local_Story.setSelected(index == 2);
		btn_user.setSelected(index == 3);
		btn_device.setSelected(index == 4);
	}

	/**
	 * Replaces whatever fragment is in layout_fragment; the old one isn't added to the back stack.
	 */
	public void updateFragment(Fragment newfragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.layout_fragment, newfragment);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		ft.commit();
	}

	/**
	 * Tabs 0, 2 and 3 build a new fragment on every call, while tab 4 reuses mDeviceFragment once
	 * it exists. Tabs 1 and 2, and walking control, first require a bound device and otherwise
	 * show the bind dialog without changing the tab.
	 */
	public void displayUpdate(int index) {
		switch (index) {
			case 0:
				currentTabIndex = index;
				setTagBg(index);
				mContentFragment = SeletorFragmentUtil.ContentFragment();
				updateFragment(mContentFragment);
				break;
			case 1:
				if (MyUtils.isBindDevice(HomeActivity.this)) {
					startActivity(JumpActivityUtil.jumpConversationListAES(mContext));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					DialogUtil.showBindDeviceDialod(HomeActivity.this);
				}
				break;
			case 2:
				if (MyUtils.isBindDevice(HomeActivity.this)) {
					currentTabIndex = index;
					setTagBg(index);
					mLocalFragment = SeletorFragmentUtil.LocalFragment();
					updateFragment(mLocalFragment);
				} else {
					DialogUtil.showBindDeviceDialod(HomeActivity.this);
				}
				break;
			case 3:
				currentTabIndex = index;
				setTagBg(index);
				mPersonalFragment = SeletorFragmentUtil.PersonalFragment();
				updateFragment(mPersonalFragment);
				break;
			case 4:
				// When the device label equals QWKZ, the button opens WalkingControlActivity and
				// the current tab and highlight stay unchanged.
				if(device_k.getText().toString().equals(ControlUtils.getInstance().QWKZ)){
					if (MyUtils.isBindDevice(HomeActivity.this)) {
						startActivity(new Intent(HomeActivity.this,
								WalkingControlActivity.class));
					} else {
						DialogUtil.showBindDeviceDialod(HomeActivity.this);
					}
				}else {
					currentTabIndex = index;
					setTagBg(index);
					if (mDeviceFragment == null) {
						mDeviceFragment = SeletorFragmentUtil.DeviceFragment();
					}
					updateFragment(mDeviceFragment);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is diverted to exit() and never reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		// Two back presses within 1000 ms exit. Example: a press at 5000 ms shows the hint, one at
		// 5600 ms (gap 600) exits, but one at 6200 ms (gap 1200) shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 1000) {
			MessageUtil.showMessage(HomeActivity.this, R.string.exit_program_again);
			exitTime = System.currentTimeMillis();
		} else {
			// Playback is stopped and the app-wide finish broadcast is sent before the service
			// stops and the process is killed.
			sendBroadcast(new Intent("stop_floatservicesonghan"));//停止所有播放
			sendBroadcast(new Intent("finish_karrobot_app"));
			Intent floatService = new Intent(HomeActivity.this, FloatService.class);
			stopService(floatService);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Handles only the notification-triggered login: results with a null body or another tag are
	 * ignored.
	 */
	private OkHttpUtils2.OkCallBack okCallBackLoad = new OkHttpUtils2.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {
		}

		@Override
		public void onAfter(Object tag) {
		}

		@Override
		public void onResponse(Object o, Object tag) {
			if (o != null) {
				LogUtils.e("TAG", "loginLog onResponse:" + o.toString() + "-0----" + tag.toString());
				if (tag.toString().equals(LOGINREQUEST2)) {
					ResponseBean responseBean = JsonParseUtil.json2Object(o.toString(), ResponseBean.class);
					// On success the user id and pcode are stored, the pcode both through
					// setPincode and under the "pincode" key. On any other code, or an unparseable
					// body, the user id is reset to "0" and the user is sent back to the login
					// screen.
					if (responseBean != null && responseBean.getCode().equals("success")) {
						Log.d("zcw", "==Userid=" + responseBean.getUserid());
						Log.d("zcw", "==Pcode=" + responseBean.getPcode());
						Sp.setUserId(responseBean.getUserid());
						Sp.setPincode(responseBean.getPcode());
						Sp.setString("pincode",responseBean.pcode);
					} else {
						Sp.setUserId("0");
						MessageUtil.showMessage(getApplicationContext(), StringMatchesUtils.getString(R.string.again_login));
						MyApplication.getInstance().exitActivity();
						startActivity(JumpActivityUtil.jumpLoginActivity(mContext));
					}
				}
			}
		}

		@Override
		public void onResponse(Call call, Response response, Object tag) {
		}

		@Override
		public void onError(Call call, Response response, Exception e, Object tag) {
		}
	};
}
