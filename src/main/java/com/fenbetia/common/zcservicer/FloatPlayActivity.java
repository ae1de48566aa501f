/*
 * Shows a remote playback control screen that asks ZcHttpServicer for the play status every 3
 * seconds while the activity is resumed. Replies come back on zcServicerHandler, which updates the
 * song name, the play/pause icon and the location flag. Button taps go through setPlayMode, which
 * sends a command only when a status reply has set location, and then blocks further commands for
 * 2 seconds. A "stop_floatservicesonghan" broadcast finishes the screen, and exit() sends its own
 * stop broadcast before finishing.
 */
package com.fenbetia.common.zcservicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatPlayActivity extends BaseActivity {

	private ImageView image_link;
	private Animation operatingAnim = null;
	private TextView textView;
	private LinearLayout text_layout;
	private Boolean location = false;
	private ImageView prev,play,next,volume_add,volume_sub;
	private Boolean isPlay = false,en = false;
	private ZcHttpServicer zcHttpServicer;
	/**
	 * Receives replies from ZcHttpServicer: str is the raw reply and tag names the request it
	 * answers, so only GETPLAYSTATUS replies change the screen.
	 */
	private Handler zcServicerHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			String str = (String) msg.obj;
			String tag = zcHttpServicer.gettag(str);
			
			switch (msg.what) {
			
			case 3:
				
				if(ZcHttpServicer.GETPLAYSTATUS.equals(tag)){
					
					String obj = zcHttpServicer.getobj(str);
					// Only a what-3 status reply sets location; setPlayMode refuses every command
					// while it is false.
					location = true;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(obj);
					 
						String filename = jsonObject.getString("filename");
						// Strips the extensions anywhere in the name, e.g. "song.mp3" shows as
						// "song".
						textView.setText(filename.replace(".zce", "").replace(".mp3", ""));
						text_layout.setVisibility(View.VISIBLE);
						
						int status = Integer.parseInt(jsonObject.getString("status"));
						// A status of 1 means playing and any other integer means stopped; a
						// non-numeric status throws NumberFormatException, which the JSONException
						// catch does not handle.
						isPlay = status==1?true:false;
						play.setImageResource(isPlay?R.drawable.remotecontrol2_pause:R.drawable.btn_play);
						 
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
				}
				break;
				
				
			case 4:
				
				if(ZcHttpServicer.GETPLAYSTATUS.equals(tag)){
					
					String obj = zcHttpServicer.getobj(str);
					// A what-4 status reply resets the screen to the stopped, not-located state
					// before its error code is read.
					location = false;
					isPlay = false;
					play.setImageResource(R.drawable.btn_play);
					textView.setText("");
					text_layout.setVisibility(View.INVISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(obj);
					 
						String code = jsonObject.getString("code");
						LogUtils.e("str="+obj+",code="+code);
						// Codes 10004 and 10000 show the reply's message to the user, 10002 only
						// clears location again, and any other code is just logged.
						if(code.equals("10004") || code.equals("10000") ){
							MessageUtil.showMessage(FloatPlayActivity.this, jsonObject.getString("message"));
						}else if(code.equals("10002")){
							location = false;
						}
						 
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
				}
				
				break;
				
				
			default:
				
				break;
				
			}
			
		}
		
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the screen closes whenever the stop
	 * action arrives in between.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if("stop_floatservicesonghan".equals(action)){
				
				FloatPlayActivity.this.finish();
				
			}
			
		}
		
	};
	
	private Handler handler = new Handler();
	private int delay_time = 3000;
	/**
	 * Removing pending copies first keeps at most one poll queued, and reposting itself gives one
	 * status request per delay_time until onPause removes it.
	 */
	private Runnable locate_play_status = new Runnable() {
		
		@Override
		public void run() {
			
			handler.removeCallbacks(locate_play_status);
			
			zcHttpServicer.getPlayStatus();
			
			handler.postDelayed(locate_play_status, delay_time);
			
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back key: exit() sends the stop broadcast first, and returning false skips the default
		// back handling.
		if(4==keyCode){
			
			exit();
			 
			return false;
			 
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	public void exit(){
		Intent intent = new Intent();
		intent.setAction("stop_floatplayactivitysonghan");
		this.sendBroadcast(intent);
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_play_layout);
		setBack();setTitle("播放");
		
		
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin); 
		image_link = (ImageView) findViewById(R.id.image_link);
		prev = (ImageView) findViewById(R.id.prev);
		play = (ImageView) findViewById(R.id.play);
		next = (ImageView) findViewById(R.id.next);
		prev.setOnClickListener(this);
		play.setOnClickListener(this);
		next.setOnClickListener(this);
		
		volume_add = (ImageView) findViewById(R.id.volume_add);
		volume_add.setOnClickListener(this);
		volume_sub = (ImageView) findViewById(R.id.volume_sub);
		volume_sub.setOnClickListener(this);
		
		textView = (TextView) findViewById(R.id.name);
		text_layout = (LinearLayout) findViewById(R.id.text_layout);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("stop_floatservicesonghan");
		registerReceiver(broadcastReceiver, intentFilter);
		
		
		// Created after the views are bound, because zcServicerHandler writes to textView, play
		// and text_layout.
		zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		image_link.startAnimation(operatingAnim);
		
		// Removing first keeps a repeated onResume from starting a second polling loop next to the
		// first.
		handler.removeCallbacks(locate_play_status);
		handler.post(locate_play_status);
		
	}  
	
	@Override
	protected void onPause() {
		super.onPause();	
		image_link.clearAnimation();
		
		handler.removeCallbacks(locate_play_status);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Also drops a pending clear_deal or a delayed exit posted by setPlayMode.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			
			exit();
			
			break;
		case R.id.prev:
			
			setPlayMode(ZcHttpServicer.prev);
			
			break;
		case R.id.play:
			
			// Sends pause while the last status said playing, and play otherwise.
			setPlayMode(isPlay?ZcHttpServicer.pause:ZcHttpServicer.play);
			
			break;
		case R.id.next:
			
			setPlayMode(ZcHttpServicer.next);
			
			break;
			
		case R.id.volume_add:
			
			setPlayMode(ZcHttpServicer.volume_add);
			
			break;
			
		case R.id.volume_sub:
			
			setPlayMode(ZcHttpServicer.volume_sub);
			
			break;
			
		default:
			
			break;
			
		}
		 
	}
	
	/**
	 * Stays false for 2 seconds after each accepted command, so taps 500 ms apart send only the
	 * first.
	 */
	private Boolean en_deal = true;
	private Runnable clear_deal = new Runnable() {
		
		@Override
		public void run() {
			
			en_deal = true;
			
		}
	};
	
	/**
	 * When location is false, no command is sent: a message is shown, en_deal stays false and the
	 * screen exits after 2000 ms.
	 */
	private void setPlayMode(int mode){
		
		if(!en_deal)
			return;
		
		if(!location){
			
			MessageUtil.showMessage(FloatPlayActivity.this, "当前没有播放本地歌曲");
			en_deal = false;
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					exit();
					
				}
			}, 2000);
			
			
			return;
			
		}
		
		zcHttpServicer.setPlayMode(mode);
		en_deal = false;
		handler.postDelayed(clear_deal, 2000);
		
	}
	
}
