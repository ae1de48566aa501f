/*
 * Bottom-sheet action dialog for one AImusicBean track. setData fills in the cover, the title and
 * a duration/size line. Four rows (audition, play to device, download and share) each pass the
 * current bean to an AIListSelectListener. Views are looked up in onCreate through initView, so
 * setData and the click handlers depend on the dialog having been created first. Without a
 * listener, every row ignores taps, including the audition icon toggle.
 */
package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.AImusicBean;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.CircleImageView;
import com.fenbetia.talkypenlibrary.util.MediaManage;

public class AIListSelectDialog extends Dialog {
	private String real_path = null;
	private ImageView Ivaudition, rlDownload;
	/**
	 * URL of the track currently marked as auditioning, or null when none; each audition tap
	 * compares it with bean.playUrl32 to choose between stop and start.
	 */
	private String play_path = null;
	private CircleImageView mFace;
	/**
	 * Set by setData and read again on every tap, so each callback gets whichever track was set
	 * last.
	 */
	public AImusicBean bean;
	private TextView mTvName, mTvSongTime;

	public AIListSelectDialog(Context context) {
		this(context, R.style.LoadingDialog);
	}

	public AIListSelectDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so subclasses can adjust cancel behaviour ahead of the
		// layout.
		initContentViewBefor();
		setContentView(R.layout.dialog_ailist_select);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Full width plus bottom gravity makes the window a bottom sheet, and setAttributes must
		// follow the width change for it to apply.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.BOTTOM);
		initView();
		// 初始化数据
		initData();
	}

	protected void initView() {
		initSelectView();
		mFace = (CircleImageView) findViewById(R.id.iv_face);
		mTvName = (TextView) findViewById(R.id.tv_title);
		mTvSongTime = (TextView) findViewById(R.id.tv_song_time);
	}

	/**
	 * Needs onCreate to have run first, because mFace, mTvName and mTvSongTime are only assigned
	 * in initView.
	 */
	public void setData(AImusicBean bean) {
		this.bean = bean;
		ImgUils.setNoDafault(bean.coverUrlSmall, mFace);
		mTvName.setText(this.bean.trackTitle);
		String songd = this.bean.duration + "秒";
		// Size uses integer division, so playSize64 = 52000 gives 52000 / 1024 = 50, shown as 50K;
		// duration is shown as is with 秒 appended, so 180 becomes 180秒.
		String songsize = this.bean.playSize64 / 1024 + "K";
		mTvSongTime.setText(String.format(WifiApplication.getInstance().getResources().getString(R.string.song_duration),
				songd, songsize));
	}

	private void initSelectView() {
		Ivaudition = (ImageView) findViewById(R.id.imageView1);
		findViewById(R.id.rl_audition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Runs before the toggle check, so both the stop and the start paths go
					// through MediaManage.release().
					MediaManage.release();
					String playUrl32 = bean.playUrl32;
					// 再次点击正在试听的曲目时停止试听
					if (play_path != null && play_path.equals(playUrl32)) {
						play_path = null;
						real_path = null;
						Ivaudition.setImageDrawable(null);
						Ivaudition.setBackgroundResource(R.drawable.btn_audition_icon);
						return;
					}
					// Starting a new track replaces any earlier play_path, so switching tracks
					// never takes the stop branch.
					real_path = playUrl32;
					play_path = playUrl32;
					Ivaudition.setImageDrawable(null);
					Ivaudition.setBackgroundResource(R.drawable.btn_audition_icon_s);
					mListener.audition(bean);
				}
			}
		});
		findViewById(R.id.rl_play2device).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.play2Device(bean);
				}
			}
		});
		rlDownload = (ImageView) findViewById(R.id.download);
		findViewById(R.id.rl_download_song).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Flips the icon's selected state on every tap before calling the listener, so
					// the icon follows taps rather than any download result.
					rlDownload.setSelected(!rlDownload.isSelected());
					mListener.download(bean);
				}
			}
		});
		findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.share(bean);
				}

			}
		});
	}

	protected void initData() {
	}

	protected void initContentViewBefor() {
		// Both outside touches and the back key cancel the dialog.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	private AIListSelectListener mListener;

	public void setOnAIListSelectListener(AIListSelectListener mListener) {
		this.mListener = mListener;
	}

	public interface AIListSelectListener {
		void audition(AImusicBean bean);

		void play2Device(AImusicBean bean);

		void download(AImusicBean bean);

		void share(AImusicBean bean);
	}

}
