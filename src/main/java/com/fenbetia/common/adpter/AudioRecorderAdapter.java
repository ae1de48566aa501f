package com.fenbetia.common.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.db.Recorder;
import com.fenbetia.common.dao.db.RecorderDao;
import com.fenbetia.common.ui.chat.PauseOtherMusic;
import com.fenbetia.common.ui.personal.ZQImageViewRoundOval;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语音录制适配器
 */
public class AudioRecorderAdapter extends ArrayAdapter<Recorder> {
	/**
	 * Matches a bracketed token of non-whitespace characters, shortest first, so "[a1][a2]" yields
	 * two matches, not one.
	 */
	public static final Pattern EMOTION_URL = Pattern
			.compile("\\[(\\S+?)\\]");
	 /**
	  * Index of the row now playing, or -1 when nothing plays; tapping that same row again stops
	  * playback.
	  */
	 public int mPlayingPosition = -1;
	private Context mContext;
	private List<Recorder> mDatas;
	private LayoutInflater mInflater;
	private AnimationDrawable anim;
	private int mMinItemWidth;
	private int mMaxItemWidth;
	private View right_mAnimView;
	public View left_mAnimView;
	private PopupWindow mPopWindow;
	private View mContentView;
	public CopyListener copyListener;
	private RestartSend mRestartSend;
	private String mUserid;
	private ModeListener mListener;
	/**
	 * "更多" is the selection mode: checkboxes show and taps or long presses no longer play sounds
	 * or open the popup. Any other value acts as the normal mode.
	 */
	public String MODE="默认";
	private Handler handler =new Handler();
	public AudioRecorderAdapter(Context context, List<Recorder> datas,String id) {
		super(context, -1, datas);
		mContext = context;
		mDatas = datas;
		mUserid=id;
		mInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
         
		// Voice bubbles range from 15% to 50% of screen width; on a 1080 px screen that is 162 to
		// 540 px.
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voicenotes_recorder_item,
					parent, false);
			holder = new ViewHolder(convertView);
			holder.currentTime = (TextView) convertView
					.findViewById(R.id.currentTime_text);
			holder.seconds = (TextView) convertView
					.findViewById(R.id.right_recorder_time);
			holder.secondsLift = (TextView) convertView
					.findViewById(R.id.left_recorder_time);
			holder.right_mLength = convertView
					.findViewById(R.id.right_recorder_length);
			holder.left_mLength = convertView
					.findViewById(R.id.left_recorder_length);
			holder.rightView = convertView.findViewById(R.id.right_recorder_anim);
			holder.leftView = convertView.findViewById(R.id.left_recorder_anim);
			holder.rightViewoval = convertView.findViewById(R.id.right_recorder_oval);
			holder.leftViewoval = convertView.findViewById(R.id.left_recorder_oval);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mCurrentTime=getItem(position).getmCurrentTime();
		
		holder.currentTime.setText(CurrentTime.getRecorderTime(mCurrentTime));
		final Recorder rl = mDatas.get(position);

		// An empty noread marks a recording not yet played and shows the unread dot; playSound
		// sets it to "1".
		if (TextUtils.isEmpty(rl.noread)){
			holder.leftViewoval.setVisibility(View.VISIBLE);
		}
		else{
			holder.leftViewoval.setVisibility(View.GONE);
		}

		// A row is treated as voice only when it has a file path and neither text side; anything
		// else is laid out as text.
		if (!TextUtils.isEmpty(rl.getFilePath()) && TextUtils.isEmpty(rl.getLeft_text()) && TextUtils.isEmpty(rl.getRight_text())) {
			holder.seconds.setText(Math.round(getItem(position).getTime())
					+ "\"");
			holder.secondsLift.setText(Math.round(getItem(position).getTime())
					+ "\"");
			ViewGroup.LayoutParams lp = holder.right_mLength.getLayoutParams();
			// Width grows by max/60 per second and is capped at max. On a 1080 px screen: 162 + 9
			// × 10 s = 252 px; 44 s gives 558 px, clamped to 540.
			lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
					* getItem(position).getTime());
			if (lp.width > mMaxItemWidth) {
				lp.width = mMaxItemWidth;
			}
			ViewGroup.LayoutParams lp2 = holder.left_mLength.getLayoutParams();
			lp2.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
					* getItem(position).getTime());
			if (lp2.width > mMaxItemWidth) {
				lp2.width = mMaxItemWidth;
			}
			holder.right_text.setVisibility(View.GONE);
			holder.left_text.setVisibility(View.GONE);
			holder.rightView.setVisibility(View.VISIBLE);
			holder.leftView.setVisibility(View.VISIBLE);
			holder.seconds.setVisibility(View.VISIBLE);
			holder.secondsLift.setVisibility(View.VISIBLE);
			// Paths containing "bb" but not "app_" are shown on the left. rl.left keeps that row's
			// layout so auto-play can pass it to playSound.
			if (rl.getFilePath().contains("bb") && !rl.getFilePath().contains("app_")) {
				rl.left = holder.left;
				holder.left.setVisibility(View.VISIBLE);
				holder.right.setVisibility(View.INVISIBLE);
			} else {
				rl.left = null;
				holder.right.setVisibility(View.VISIBLE);
				holder.left.setVisibility(View.INVISIBLE);
			}
		} else {
			// 文本
			holder.rightView.setVisibility(View.GONE);
			holder.leftView.setVisibility(View.GONE);
			holder.seconds.setVisibility(View.GONE);
			holder.secondsLift.setVisibility(View.GONE);
			holder.right_text.setVisibility(View.VISIBLE);
			holder.left_text.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(rl.getLeft_text())) {
				LayoutParams params=holder.left_mLength.getLayoutParams();
				params.width=LayoutParams.WRAP_CONTENT;
				holder.left_text.setMaxWidth(mMaxItemWidth);
				
				
				rl.left = holder.left;
				holder.left.setVisibility(View.VISIBLE);
				holder.right.setVisibility(View.GONE);
				holder.leftViewoval.setVisibility(View.GONE);
				String leftText=rl.getLeft_text();
				// Only text containing "[a" goes through emoticon conversion; other text is set as
				// is.
				if(leftText.contains("[a"))
				{
					 CharSequence text =convertNormalStringToSpannableString(leftText);
					 holder.left_text.setText(text, BufferType.SPANNABLE); 
				}
				else
				{
					// Type "1" rows show fixed text; their left_text is passed as the id to
					// getVideoinfo when tapped.
					if("1".equals(rl.type)){
						holder.left_text.setText("我点播了一个学习视频,点击查看详情.");
					}else{
						holder.left_text.setText(rl.getLeft_text());
					}
					
				}
				
			} else {
				LayoutParams params=holder.right_mLength.getLayoutParams();
				params.width=LayoutParams.WRAP_CONTENT;
				
				holder.right_text.setMaxWidth(mMaxItemWidth);
				
				rl.left = null;
				holder.right.setVisibility(View.VISIBLE);
				holder.left.setVisibility(View.GONE);
				String rightText=rl.getRight_text();
				if(rightText.contains("[a"))
				{
					 CharSequence text =convertNormalStringToSpannableString(rightText);
					 holder.right_text.setText(text, BufferType.SPANNABLE); 
				}
				else
				{
					holder.right_text.setText(rightText);
				}
			}

		}
		LayoutParams params=holder.mBox.getLayoutParams();
		// Outside selection mode the checkbox stays in the layout but is only 1 px wide.
		params.width=MODE.equals("更多")?LayoutParams.WRAP_CONTENT:1;
		holder.mBox.setOnCheckedChangeListener(null);
		if(MODE.equals("更多")){
			holder.mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mDatas.get(position).check=isChecked;
				}
			});
		}
		
		// Recycled rows take their checked state from the item, so ticks follow the data rather
		// than the view.
		holder.mBox.setChecked(rl.check);
		holder.right_mLength.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!MODE.equals("更多")){
					showPopupWindow(v, position, true);
				}
				// Returning true consumes the long press, so no click follows on the right bubble.
				return true;
			}
		});
		holder.left_mLength.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!MODE.equals("更多")){
					showPopupWindow(v, position, false);
				}
				return true;
			}
		});
		
		holder.right_mLength.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!MODE.equals("更多")){
				playSound(position, arg0);}
			}
		});
		holder.left_mLength.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Recorder rl = mDatas.get(position);
				if("1".equals(rl.type)){
					// 视频
					getVideoinfo(rl.left_text);
				}else{
					if(!MODE.equals("更多")){
						playSound(position, arg0);
					}
				}
				
			}
		});
		
		if(rl.imag!=null)
		{
			ImageLoaderUtils.getInstance().getImgFromNetByUrl(rl.imag, holder.child,
					R.drawable.girl);
			if(!TextUtils.isEmpty(rl.nick))
			{
				holder.nick.setText(rl.nick);
			}
			else
			{
				holder.nick.setText("小贝");
			}
			
		}
		else
		{
			// An empty URL cancels a load still running for this recycled view and shows girl.
			ImageLoaderUtils.getInstance().getImgFromNetByUrl(null, holder.child,
					R.drawable.girl);
		}
		if(!TextUtils.isEmpty(rl.nick))
		{
			holder.nick.setText(rl.nick);
		}
		else
		{
			holder.nick.setText("小贝");
		}
		holder.send_iv.setVisibility("1".equals(rl.send)?View.VISIBLE:View.GONE);
		holder.send_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mRestartSend!=null){
					// If an item has both a file path and right text, both are resent.
					if(!TextUtils.isEmpty(mDatas.get(position).filePath)){
						mRestartSend.send(mDatas.get(position).filePath);
					}
					if(!TextUtils.isEmpty(mDatas.get(position).right_text)){
						mRestartSend.send(mDatas.get(position).right_text,mDatas.get(position).mCurrentTime);
					}
				}
			}
		});
		
		return convertView;

	}

	private class ViewHolder {
		// time
		public TextView currentTime;
		// voice
		public TextView seconds;
		public TextView secondsLift;
		public View rightView;
		public View leftView;
		public View rightViewoval;
		public View leftViewoval;

		public View right_mLength;
		public View left_mLength;
		public LinearLayout left;
		public LinearLayout right;
		public TextView nick;
		public TextView qiqi;
		ZQImageViewRoundOval child;// 机器人头像
		public CheckBox mBox;
		ImageView send_iv;
		ZQImageViewRoundOval user;// 用户头像
		public TextView right_text;
		public TextView left_text;
		public View text_right;
		public View rootView;
		/**
		 * Avatar and nickname come from preferences once per inflated row, not per bind.
		 */
		public ViewHolder(View rootView) {
			this.rootView = rootView;
			left = (LinearLayout) this.rootView.findViewById(R.id.left);
			right = (LinearLayout) this.rootView.findViewById(R.id.right);
			nick = (TextView) this.rootView.findViewById(R.id.nick);
			qiqi = (TextView) this.rootView.findViewById(R.id.qiqi);
			child = (ZQImageViewRoundOval) this.rootView.findViewById(R.id.left_voice_robot);
			mBox = (CheckBox) this.rootView.findViewById(R.id.cb);
			send_iv = (ImageView) this.rootView.findViewById(R.id.send_iv);
			right_text = (TextView) this.rootView.findViewById(R.id.right_text);
			left_text = (TextView) this.rootView.findViewById(R.id.left_text);
			String sex = PreferenceUtil.getString(WifiApplication.getInstance(),"userimg");// 头像地址;
			if(!TextUtils.isEmpty(sex)){
				user = (ZQImageViewRoundOval) this.rootView.findViewById(R.id.right_voice_robot);
				ImageLoaderUtils.getInstance().getImgFromNetByUrl(sex, user,
					R.drawable.default_icon);
			}
			
			String nickname = PreferenceUtil.getString(WifiApplication.getInstance(),
					"unickname");// 昵称
			
			if(!TextUtils.isEmpty(nickname)){
				qiqi.setText(nickname);}
		}
}
	
	/**
	 * @Description: 播放录音
	 */
	public void playSound(int position, View view) {
		 if(mDatas.get(position).filePath==null)
		 {
			return;
		 }
			
		// Stops the previous animation and restores the idle icons before either stopping or
		// starting playback.
		if (anim != null) {
			anim.stop();
			if (right_mAnimView != null) {
				right_mAnimView.setBackgroundResource(R.drawable.voice_left);
			}
			if (left_mAnimView != null) {
				left_mAnimView.setBackgroundResource(R.drawable.voice_right);
			}
			anim = null;
		}
		// 停止播放
		if (mPlayingPosition == position) {
			mPlayingPosition = -1;
			handler.removeCallbacks(play_next);
			MediaManage.release();
			PauseOtherMusic.getInstance().startMusic();
			return;
		}
		mPlayingPosition = position;
		right_mAnimView = view.findViewById(R.id.right_recorder_anim);
		if (right_mAnimView != null)
			right_mAnimView.setBackgroundResource(R.drawable.audio_play_left_anim);
		left_mAnimView = view.findViewById(R.id.left_recorder_anim);
		if (left_mAnimView != null)
			left_mAnimView.setBackgroundResource(R.drawable.audio_play_anim);
		// The left animation wins when visible; otherwise the right one runs.
		if (left_mAnimView != null && left_mAnimView.getVisibility()==View.VISIBLE) {
			anim = (AnimationDrawable) left_mAnimView.getBackground();
			anim.start();
		} else if (right_mAnimView != null && right_mAnimView.getVisibility()==View.VISIBLE) {
			anim = (AnimationDrawable) right_mAnimView.getBackground();
			anim.start();
		}
		// Other music is paused before playback and resumed on stop, completion or the timer.
		PauseOtherMusic.getInstance().pauseMusic();
		MediaManage
				.playSound(mDatas.get(position).filePath,
						new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mPlayingPosition = -1;
								if (right_mAnimView != null)
									right_mAnimView.setBackgroundResource(R.drawable.voice_left);
								if (left_mAnimView != null)
									left_mAnimView.setBackgroundResource(R.drawable.voice_right);
								PauseOtherMusic.getInstance().startMusic();
								LogUtils.e("循环播放下一条录音");
								
				                // Auto-play only follows a "bb" recording. It looks from this
				                // position onward for the first unread left-side row. The row just
				                // played already has noread "1", so in effect the search starts
				                // after it.
				                if(mDatas!=null&&position<mDatas.size()&&
				                		mDatas.get(position).filePath.contains("bb")){
				                	int t=position;
				                	int curr_position=-1;
				                	for (int i = t; i < mDatas.size(); i++) {
				                		Recorder mRecorder=mDatas.get(i);
										if(TextUtils.isEmpty(mRecorder.noread)){
											if(mRecorder.left!=null){
												curr_position=i;
												break;
											}
										}
									}
				                	
				                	if(curr_position!=-1){
				                		playSound(curr_position,mDatas.get(curr_position).left);
				                	}
				                }
							}
						});
		// play_next reads this field to know which row the timer belongs to.
		curr_position=position;
		// Only one timer is pending at a time; del_next cancels it.
		handler.removeCallbacks(play_next);
		// Fires one second past the whole-second length: a 3.6 s clip gives (3 + 1) × 1000 = 4000
		// ms.
		handler.postDelayed(play_next, (((int)mDatas.get(position).time)+1)*1000);
		Recorder mDdatums=mDatas.get(position);
		// The row is marked read and saved at once, not on completion, which also keeps the
		// auto-play search from picking it again.
		mDdatums.noread="1";
		notifyDataSetChanged();
		RecorderDao.getInfoDao().updateRecorder(mDdatums, mUserid);
	}
	
	private int curr_position=-1;
	
	private Runnable play_next=new Runnable() {
		
		@Override
		public void run() {
			if(curr_position>=mDatas.size()||mDatas.get(curr_position).filePath==null)
			 {
				return;
			 }
				
			mPlayingPosition = -1;
			if (right_mAnimView != null)
				right_mAnimView.setBackgroundResource(R.drawable.voice_left);
			if (left_mAnimView != null)
				left_mAnimView.setBackgroundResource(R.drawable.voice_right);
			PauseOtherMusic.getInstance().startMusic();
			LogUtils.e("循环播放下一条录音");
			
            if(mDatas!=null&&curr_position<mDatas.size()&&
            		mDatas.get(curr_position).filePath.contains("bb")){
            	int t=curr_position;
            	// This local shadows the field, so the field still holds the position just played.
            	int curr_position=-1;
            	for (int i = t; i < mDatas.size(); i++) {
            		Recorder mRecorder=mDatas.get(i);
					if(TextUtils.isEmpty(mRecorder.noread)){
						if(mRecorder.left!=null){
							curr_position=i;
							break;
						}
					}
				}
            	
            	if(curr_position!=-1){
            		playSound(curr_position,mDatas.get(curr_position).left);
            	}
            }
		}
	};
	
	public void del_next(){
		 handler.removeCallbacks(play_next);
	}
	private void showPopupWindow(View anchor, final int position, boolean left) {

		mContentView = View.inflate(WifiApplication.getInstance(),
				R.layout.popupwindow_del, null);
		if(!TextUtils.isEmpty(mDatas.get(position).getFilePath()))
		{
			LogUtils.e("不等于空");
			// Copy is offered only for text rows; voice rows have a file path.
			mContentView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
		}
		mPopWindow = new PopupWindow(mContentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(mContentView);
		// A background drawable is needed for setOutsideTouchable to dismiss the popup on outside
		// taps.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mContentView.findViewById(R.id.copy_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(copyListener!=null){
							copyListener.CopyRecorder(position);
						}
						mPopWindow.dismiss();
					}
				});
		mContentView.findViewById(R.id.del_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						delRecorder(position);
						mPopWindow.dismiss();
					}
				});
		mContentView.findViewById(R.id.more_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Selection mode is entered only when a listener is registered.
						if(mListener!=null){
							MODE="更多";
							mListener.moreMode(position);
							mPopWindow.dismiss();
						}
					}
				});
		// Measuring with unspecified specs gives the width before the popup is shown; getWidth is
		// still 0 here.
		mContentView.measure(0, 0);
		int w = mContentView.getMeasuredWidth();// 得到pop的宽度，为了计算X坐标
		LogUtils.e(w+"=====" +mContentView.getWidth());
		 // Centres the popup over the anchor and lifts it above. For an anchor of 300 × 100 and a
		 // popup 200 wide, x = 50 and y = -230.
		 mPopWindow.showAsDropDown(anchor,(anchor.getWidth() - w) / 2, (int) (-anchor.getHeight()*2.3));

	}
	/**
	 * Voice rows are deleted from storage by file path (kind 0), after the file is removed. Text
	 * rows are deleted by timestamp (kind 1).
	 */
	private void delRecorder(int position){
		if(!TextUtils.isEmpty(mDatas.get(position).getFilePath()))
		{
			File file=new File(mDatas.get(position).getFilePath());
			if(file.exists())
			{
				file.delete();
			}
			RecorderDao.getInfoDao().deleteRecorder(0, mDatas.get(position).getFilePath());
		}else
		{
			RecorderDao.getInfoDao().deleteRecorder(1, mDatas.get(position).getmCurrentTime());
		}
		
		// The list is shared with ArrayAdapter, so removing here and notifying refreshes the view.
		mDatas.remove(position);
		notifyDataSetChanged();
		
	}
	public void setMode(String moude){
		MODE=moude;
	}
	private CharSequence convertNormalStringToSpannableString(
			String message) {
		SpannableString value = SpannableString.valueOf(message);

		Matcher localMatcher = EMOTION_URL.matcher(value);

		while (localMatcher.find()) {

			String str2 = localMatcher.group(0);

			int k = localMatcher.start();

			int m = localMatcher.end();

			// Only short tokens, under 8 characters including the brackets, are checked against
			// the face map; "[a12]" is 5.
			if (m - k < 8) {
				if (ControlUtils.getInstance().getFaceMap()
						.containsKey(str2)) {
					int face = ControlUtils.getInstance().getFaceMap().get(str2);
					
					Bitmap bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), face);
					

					if (bitmap != null && !bitmap.equals(" ")) {
						ImageSpan localImageSpan = new ImageSpan(mContext,
								bitmap, ImageSpan.ALIGN_BASELINE);

						// The image span covers the whole bracketed token, brackets included, so
						// the text itself is hidden.
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
			}

		}

		return value;

	}
	
	public void getVideoinfo(String uuid) {
		ControlUtils.getInstance().gotoVideo(uuid, mContext);
	}
	public void setMoreModeListener(ModeListener listener){
		mListener=listener;
	}
	public void setCopyListener(CopyListener copyListener) {
		this.copyListener = copyListener;
	}
	public void setRestartListener(RestartSend restartSend) {
		mRestartSend=restartSend;
	}
	/**
	 * 更多
	 */
	public interface ModeListener{
		public void moreMode(int position);
	}
	/**
	 * 复制
	 */
	public interface CopyListener{
		public void CopyRecorder(int position);
	}
	/**
	 * 重发
	 */
	public interface RestartSend{
		public void send(String msg);
		public void send(String msg,String time);
	}
}
