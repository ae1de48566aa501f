/*
 * Runs a floating playback control that stays above other apps and steps through one of two track
 * lists. onStart reads a start mode from the intent. Mode 0 keeps a JSON track list and starts a
 * BaiduOpenApi.play worker for the chosen entry. Mode 1 keeps a JSON mp3 list and sends a play
 * request whose callback may then show the overlay, and any other mode shows the overlay at once.
 * A background thread ticks once a second into HandlerUI, which re-adds or re-lays the overlay
 * while viewHide is false and screen_on is true; the receiver, overlay buttons and
 * playNext/playPrev all share position and mode.
 */
package com.fenbetia.common.zcservicer;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.baidu.BaiduOpenApi;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.qw.soul.permission.SoulPermission;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatService extends Service{

	private String TAG = "FloatService";
	private View view;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;



	/**
	 * Created in createFloatView on the calling thread's looper; UpdateUI posts to it, so it must
	 * exist before that thread starts.
	 */
	private HandlerUI handler = null;
	private static final int UPDATE_PIC = 256;
	/**
	 * Non-null from the first createFloatView until onDestroy; createFloatView returns early while
	 * it is set, so the overlay is built at most once per run.
	 */
	private Thread updateThread = null;
	private ImageView float_play,prev,play,next;
	/**
	 * Tells refresh whether to call addView or updateViewLayout, and keeps removeView from
	 * removing a view that is not attached.
	 */
	private boolean viewAdded = false;
	/**
	 * Set while the full player activity is shown or the service is ending; it blocks the
	 * once-a-second re-add.
	 */
	private boolean viewHide = false;
	/**
	 * Cleared when the screen turns off or system dialogs close, and set again on unlock or on the
	 * app-not-on-foreground action.
	 */
	private boolean screen_on = true;

	/**
	 * Mode 0 entries are JSON with id and name; arraylist_mp3 holds mode 1 entries with id, url
	 * and name. onStart fills one list and nulls the other.
	 */
	private ArrayList<String> trackid;
	private ArrayList<String> arraylist_mp3;
	private Boolean mIs_location;
	private String albumid,access_token,deviceUuid,bindToken;

	/**
	 * Index into the list of the current mode; mode stays -1 until onStart reads start_mode, and
	 * it decides which list playNext and playPrev step through.
	 */
	private int position,mode = -1;
	private BaiduOpenApi.play baiDuPlay;

	private MyBinder binder = new MyBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The prev and next actions call the same playPrev/playNext as the overlay buttons, so
			// both move the same position.
			String act = intent.getAction();
			
			if("stop_floatservicesonghan".equals(act)){//关闭浮标
				
				stopSelf();
				
			}else if("floatplayactivity_prevsonghan".equals(act)){//上一首（点击的是浮标）
				
				playPrev();
				
			}else if("floatplayactivity_playsonghan".equals(act)){//播放（点击）

			}else if("floatplayactivity_nextsonghan".equals(act)){//下一首（点击过浮标）
				
				playNext();
				
			}else if("stop_floatplayactivitysonghan".equals(act)){//播放界面退出
				
				// Clearing viewHide lets the next tick add the overlay back once the player screen
				// has closed.
				viewHide = false;
				
			}else if(Intent.ACTION_SCREEN_ON.equals(act)){
				// Only logs whether the keyguard is still up; the overlay comes back on
				// ACTION_USER_PRESENT instead.
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				boolean flag = km.inKeyguardRestrictedInputMode();
				Log.e(TAG,"screen on= "+flag);
			}else if(Intent.ACTION_SCREEN_OFF.equals(act)){
				Log.e(TAG,"screen off");
				// screen_on is cleared before removal so the next tick does not add the view back
				// while the screen is off.
				screen_on = false;
				removeView();
			}else if(Intent.ACTION_USER_PRESENT.equals(act)) {
				Log.e(TAG,"screen unlock");
				// Only the flag changes here; the next UPDATE_PIC tick re-adds the view.
				screen_on = true;
			}else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) { 
				Log.e(TAG," receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
				screen_on = false;
				removeView();
			}
			else if("app_not_onforegroundsonghan".equals(act)){
				Log.e(TAG,"app_not_onforeground");
				screen_on = true;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver stays registered for the whole service life and is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop_floatservicesonghan");
		filter.addAction("stop_floatplayactivitysonghan");
		filter.addAction("floatplayactivity_prevsonghan");
		filter.addAction("floatplayactivity_playsonghan");
		filter.addAction("floatplayactivity_nextsonghan");		
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("app_not_onforegroundsonghan");
		this.registerReceiver(broadcastReceiver,filter);	
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Without an intent there is no mode or list to act on, so the service stops.
		if(intent==null){
			stopSelf();
			return;
		}
		// When checkService reports false the intent is ignored, and mode and both lists keep
		// their earlier values.
		if(WifiApplication.getInstance().checkService() == false){
			return;
		}
		// Example: start_mode 1 with position 2 plays the third mp3 entry; an intent without
		// start_mode gives -1 and only shows the overlay.
		mode = intent.getIntExtra("start_mode", -1);
		LogUtils.e(TAG,FloatService.this+"=="+mode+"==onstart");
		switch (mode) {
		case 0:
			albumid = intent.getStringExtra("albumid");
			access_token = intent.getStringExtra("access_token");
			deviceUuid = intent.getStringExtra("baidu_deviceuuid");
			bindToken = intent.getStringExtra("baidu_bindtoken");
			position = intent.getIntExtra("position",0);
			trackid = intent.getStringArrayListExtra("data");
			arraylist_mp3 = null;
			playBaiDu(position);
			break;
		case 1:
			trackid = null;
			arraylist_mp3 = intent.getStringArrayListExtra("data");
			position = intent.getIntExtra("position",0);
			mIs_location = intent.getBooleanExtra("mis_location", false);
			pincode = intent.getStringExtra("pincode");
			sortid = intent.getStringExtra("sortid");
			mHongenPlay = intent.getStringExtra("hongenplay");
			if(mHongenPlay==null)
				mHongenPlay = "0";
			LogUtils.e(TAG,"sortid"+sortid);
			// The overlay is not created here; the request callback creates it after a local play
			// succeeds.
			playMp3(position);
			break;
		default:
			try {
				createFloatView();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// SystemClock.sleep keeps the interrupt flag, so the UpdateUI loop ends at its next check,
		// within about a second.
		if(updateThread!=null)
			updateThread.interrupt();
		updateThread =null;
		// viewHide is set before removal so a tick already queued cannot add the view again.
		viewHide = true;
		removeView();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * After the first call viewAdded is false, so later calls do nothing.
	 */
	public void removeView(){
		if(viewAdded){
			windowManager.removeView(view);
			viewAdded = false;		
		}
	}

	/**
	 * Adds brightness to each of R, G and B through a 4x5 color matrix and leaves alpha as it is.
	 * Example: -80 turns a pixel of (200,200,200) into (120,120,120) to mark the press, and 0
	 * gives the identity matrix, which restores the icon.
	 */
	private void changeLight(ImageView imageView, int brightness) {   
		ColorMatrix cMatrix = new ColorMatrix();
		float[] marray = new float[] { 
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 };

		cMatrix.set(marray);
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));   
	}   

	private void createFloatView()
	{
		//Check whether the Drawing over other apps permission has been granted
		SoulPermission.getInstance().checkSinglePermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
		if(updateThread!=null){
			return;
		}
		LogUtils.e(TAG,"createFloatView");
		viewHide = false;
		// The handler is built before the thread starts because UpdateUI reads it on its first
		// pass.
		handler = new HandlerUI();
		UpdateUI uui = new UpdateUI();
		updateThread = new Thread(uui);
		updateThread.start();

		view = LayoutInflater.from(this).inflate(R.layout.float_layout, null);
		prev = view.findViewById(R.id.prev);
		play = view.findViewById(R.id.play);
		next = view.findViewById(R.id.next);
		float_play = view.findViewById(R.id.float_play);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; earlier
		// versions take the system type. FLAG_NOT_FOCUSABLE leaves key input with the window
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSPARENT);
		} else {
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSPARENT);
		}
		// This gravity holds only until the first refreshView, which switches to top-left absolute
		// coordinates.
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		float_play.setOnTouchListener(new View.OnTouchListener() {
			// Offset of the finger inside the icon at press time, subtracted on each move so the
			// icon keeps its place under the finger.
			float temp[] = {0f,0f};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					temp[0] = event.getX();
					temp[1] = event.getY();
					touch_down = System.currentTimeMillis();
					long_tounch = false;
					changeLight(float_play, -80);
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves in the first 1000 ms after the press are ignored; after that the press
					// counts as long and each move drags the window. Example: raw (500,900) with a
					// press offset of (30,40) gives (470,860) before the status bar offset.
					if(long_tounch==false){
						if((System.currentTimeMillis()-touch_down)<=1000){
							long_tounch = false;
							break;
						}
						else{
							long_tounch = true;
						}
					}
					refreshView((int)(event.getRawX()-temp[0]), (int)(event.getRawY()-temp[1]));
					break;
				case MotionEvent.ACTION_UP:
					changeLight(float_play, 0);
					// A release that never turned into a drag counts as a tap: the overlay is
					// hidden and FloatPlayActivity opens 100 ms later with NEW_TASK, which
					// starting an activity from a service context requires.
					if(long_tounch==false){
						viewHide = true;
						removeView();
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(getBaseContext(),FloatPlayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplication().startActivity(intent);
							}
						}, 100);
					}
					
					long_tounch = false;
					break;

				default:
					break;
				}
				return true;
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View view) {
				playPrev();
			}
		});

		play.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View view) {
			}
		});

		next.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View view) {
				playNext();
			}
		});

		// The view is added first so that refreshView can read the window's visible frame for the
		// status bar height.
		refresh();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Starting spot: x is the full screen width and y is one third of the width above the
		// bottom. Example: on a 1080x1920 screen refreshView gets (1080, 1560).
		refreshView(dm.widthPixels, dm.heightPixels-dm.widthPixels/3);
	}

	private int statusBarHeight = 0;
	private long touch_down;
	private Boolean long_tounch =false ;

	/**
	 * Turns raw screen coordinates into window coordinates under top-left gravity; statusBarHeight
	 * is measured once from the top of the visible display frame and then reused.
	 */
	private void refreshView(int x,int y){
		if (statusBarHeight == 0) {
			View rootView = view.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = x;
		layoutParams.y = y-statusBarHeight;
		LogUtils.e(TAG,layoutParams.x+"=x--"+layoutParams.y+"==y");
		refresh();
	}

	/**
	 * A WindowManager failure, such as a missing overlay grant, is dropped; viewAdded then stays
	 * false and the next tick tries addView again.
	 */
	private void refresh(){
		try{
			if(viewAdded){
				windowManager.updateViewLayout(view, layoutParams);
			}else{
				windowManager.addView(view, layoutParams);
				viewAdded = true;
			}
		}catch (Exception e) {
		}
	}

	/**
	 * The running worker is interrupted before a new one is built, so only one plays at a time. If
	 * the entry is not JSON with id and name, the failure is logged and nothing plays.
	 */
	private void playBaiDu(int position){
		clearPlay();
		if(trackid==null){
			stopSelf();
			return;
		}
		try {
			JSONObject jobj = new JSONObject(trackid.get(position));
			String id = jobj.getString("id");
			String name = jobj.getString("name");
			baiDuPlay = new BaiduOpenApi.play(WifiApplication.getInstance(), messageHandler, albumid, access_token, id, name, deviceUuid);
			baiDuPlay.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private String pincode,sortid;
	private final String GET_STORY_QUERY_FL = "get_story_queryFL",
			GET_STORY_QUERY_FL_LOC = "get_story_queryfl_loc";
	/**
	 * Static, so a value carries into a later service instance; onStart sets it to "0" when the
	 * extra is missing.
	 */
	private static String mHongenPlay="0";
	/**
	 * Sends a play request rather than playing here; the reply reaches okCallBack with tag
	 * GET_STORY_QUERY_FL or GET_STORY_QUERY_FL_LOC. Local entries go through localplay with
	 * sortid; other entries send url and pincode to hongEnPlay when mHongenPlay is "1", or to play
	 * otherwise.
	 */
	public void playMp3(int position){
		if(arraylist_mp3==null){
			return;
		}
		try {
			JSONObject jobj = new JSONObject(arraylist_mp3.get(position));
			String id = jobj.getString("id");
			if(mIs_location){
				HttpUtils2.localplay(WifiApplication.getInstance(), sortid, id, "1", GET_STORY_QUERY_FL_LOC, okCallBack);
			}else{
				String name = jobj.getString("url");
				if(mHongenPlay.equals("1")) {
					HttpUtils2.hongEnPlay(id, name, pincode, getApplicationContext(), GET_STORY_QUERY_FL, okCallBack);
				}else {
					HttpUtils2.play(id, name, pincode, getApplicationContext(), GET_STORY_QUERY_FL, okCallBack);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handed to each BaiduOpenApi.play worker; code 9 shows a failure message, 8 a success
	 * message, and 11 shows its text as it is.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 9:
				MessageUtil.showMessage(WifiApplication.getInstance(),"播放"+(String)msg.obj+"失败");
				break;
			case 8:
				MessageUtil.showMessage(WifiApplication.getInstance(),"成功播放"+(String)msg.obj);
				break;
			case 11:
				MessageUtil.showMessage(WifiApplication.getInstance(),(String)msg.obj);
				break;
			}
		};
	};

	/**
	 * Shared by every playMp3 request; onBefore shows a single reused loading dialog, and onError
	 * or onResponse dismisses it.
	 */
	OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {
			LogUtils.w("onBefore"+tag.toString());
			if(mLoadingDialog == null){
				// Created once; an overlay window type lets a dialog show from a service context
				// without an activity window.
				mLoadingDialog = DialogUtil.CreateLoadingDialog(getApplicationContext());
				((Dialog)mLoadingDialog).getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
		}

		@Override
		public void onAfter(Object tag) {
			LogUtils.w("onAfter"+tag.toString());
		}

		@Override
		public void onError(Call call, Response response, Exception e, Object tag) {
			// showMessage gets null here, so a failed request shows the generic request_error
			// text.
			DialogUtil.DismissLoadingDialog(mLoadingDialog);
			showMessage(null);
		}

		@Override
		public void onResponse(Call call, Response response, Object tag) {}

		@Override
		public void onResponse(Object data, Object tag) {
			LogUtils.e(TAG,"response:" + data.toString()+"----tag:"+tag);
			DialogUtil.DismissLoadingDialog(mLoadingDialog);
			if(data != null){
				String responseTag = tag.toString();
				if("get_story_queryFL".equals(responseTag) || GET_STORY_QUERY_FL_LOC.equals(responseTag)){
					ResponseBean responseBean = JsonParseUtil.json2Object(data.toString(),ResponseBean.class);
					if(responseBean!= null && responseBean.getCode().equals("success")){
						try {
							// The name is read again from arraylist_mp3 at the current position
							// when the reply arrives.
							String name = new JSONObject(arraylist_mp3.get(position)).getString("name");
							if (name.contains("-")) {
								// Keeps the part after the first dash and strips the file
								// extensions. Example: "03-Story.zce" becomes "Story".
								name = name.substring(name.indexOf("-") + 1);
							}
							MessageUtil.showMessage(WifiApplication.getInstance(),StringMatchesUtils.getString(R.string.play_what) +
									name.replaceAll(".zce", "").replaceAll(".ZCE", "").replaceAll(".bnl", "").replaceAll(".BNL", ""));
							screen_on = true;
							// Only a successful local play brings up the overlay; screen_on is set
							// first so the first tick does not skip it.
							if(mIs_location){
								createFloatView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else
						showMessage(responseBean);
				}
			}
		}
	};

	private Object mLoadingDialog;
	/**
	 * Casts its argument to BaseResponseBean; null shows request_error, otherwise the server's
	 * message is shown.
	 */
	private void showMessage(Object data){
		BaseResponseBean responseBean= (BaseResponseBean)data;
		if(responseBean == null){
			MessageUtil.showMessage(WifiApplication.getInstance(),R.string.request_error);
		}else{
			MessageUtil.showMessage(WifiApplication.getInstance(),responseBean.getMessage());
		}
	}

	/**
	 * Drops the reference after the interrupt, so playBaiDu always builds a fresh worker.
	 */
	private void clearPlay(){
		if(baiDuPlay!=null){
			baiDuPlay.interrupt();
		}
		baiDuPlay = null;
	}

	class HandlerUI extends Handler{
		public HandlerUI() {
			super();
		}
		public HandlerUI(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PIC:
				// Each tick re-adds the overlay if it was removed, or else re-applies its layout;
				// this is how it returns after unlock or after the player activity closes.
				if(viewHide==false && screen_on){
					refresh();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	class UpdateUI implements Runnable{
		@Override
		public void run() {
			// Posts UPDATE_PIC once a second until onDestroy interrupts the thread.
			while (!Thread.currentThread().isInterrupted()) {
				Message message = handler.obtainMessage();
				message.what = UPDATE_PIC;
				handler.sendMessage(message);
				SystemClock.sleep(1000);
			}
		}
	};

	private void playNext()
	{
		// Mode 1 without an mp3 list does nothing. Example: with 5 entries at position 4, the next
		// index 5 wraps to 0.
		if(mode!=0 && arraylist_mp3==null){
			return;
		}
		position++;
		if(mode==0){
			if(position>=trackid.size()){
				position = 0;
			}
			playBaiDu(position);
		}else{
			if(position>=arraylist_mp3.size()){
				position = 0;
			}
			playMp3(position);
		}
	}

	private void playPrev()
	{
		if(mode!=0 && arraylist_mp3==null){
			return;
		}
		// Example: at position 0 with 5 entries the index becomes -1 and wraps to 4.
		position--;
		if(mode==0){
			if(position<0){
				position = trackid.size()-1;
			}
			playBaiDu(position);
		}else{
			if(position<0){
				position = arraylist_mp3.size()-1;
			}
			playMp3(position);
		}
	}

	/**
	 * Gives a bound caller the running service instance.
	 */
	public class MyBinder extends Binder {

		public FloatService getService(){
			return FloatService.this;
		}
	}
}
