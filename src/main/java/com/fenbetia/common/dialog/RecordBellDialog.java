/*
 * Lets the user record a voice clip or replay an existing one, then either hands the local file to
 * a listener or uploads it, depending on mType. Playback goes through MediaManage while the
 * mIvRight animation runs, and recorder events from RobotRecordImageView update mFilePath,
 * mRecordTime and mTimef. The confirm button checks the clip length and then routes to
 * shareCirCle, hxgRecord or emergencyCall. Views are bound in initView during onCreate, so
 * setFilePathandTime and setSend must run after the dialog is first shown.
 */
package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.Toaster;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.RobotRecordImageView;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.model.GoodHabitClockList;
import com.fenbetia.talkypenlibrary.util.LogUtils;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import java.io.File;

import okhttp3.Request;

/**
 * 录音对话框, 宽高自适应
 */
public class RecordBellDialog extends Dialog {


	public static final String GOODHABIT = "goodhabit";
	public static final String EMERGENCYCALL = "emergencyCall";
	public static final String SHARE_CIRCLE = "share_circle";

	private String mType;
	private Context mContext;
	private TextView mEnsure_tv;
	private TextView mDel_tv;
	private RobotRecordImageView mRecord;
	private String mFilePath;
	private TextView mTvRecording;
	private ImageView mIvRight;
	private AnimationDrawable mRightBackground;
	private TextView mTvTime;
	private float mRecordTime;
	private OnRecorderListener mListener;
	private GoodHabitClockList mBean;
	private String mFileUrl;
	private boolean mIsNet; // 是否为网络录音
	private String mTime;
	/**
	 * Latest timer tick in seconds; -1 means no tick has arrived, which lets clips that were never
	 * timed pass the minimum-length check on confirm.
	 */
	private float mTimef = -1;
	private LoadingDialog mLoadingDialog;

	public RecordBellDialog(Context context) {
		this(context, R.style.dialog);
	}

	public RecordBellDialog(Context context, int theme) {

		super(context, theme);
		mContext = context;
	}

	public RecordBellDialog(Context context, String type) {
		this(context, R.style.dialog);
		mType = type;

	}

	// 网络录音: fileUrl 和 录音时长
	public RecordBellDialog(Context context, String fileUrl, String time) {

		this(context, R.style.dialog);

		// 保存 网络url
		mFileUrl = fileUrl;
		mTime = time; // 保存网络时长
		mType = GOODHABIT;
		mIsNet = true;
		LogUtils.e("构造传递的时间" + mTime);

	}

	public RecordBellDialog(Context context, GoodHabitClockList beanS) {

		this(context, R.style.dialog);

		mBean = beanS;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.robot_push_dialog);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		initView();

	}

	/**
	 * Reads mTvTime and mDel_tv, which stay null until initView has run in onCreate. With isNet
	 * true the delete button becomes a plain cancel.
	 */
	public void setFilePathandTime(String path, String time, boolean isNet) {


		// 判断是否网络
		mIsNet = isNet;

		mTvTime.setText(time);
		mFilePath = path;

		if (mIsNet)
			mDel_tv.setText("取消");
		LogUtils.e("方法设置的时间");
	}

	public void setSend(String sens) {
		mEnsure_tv.setText(sens);
	}

	private void initView() {

		mTvRecording = (TextView) findViewById(R.id.tv_recording);
		mIvRight = (ImageView) findViewById(R.id.mIvRight);

		findViewById(R.id.mRLTime).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A local recording takes priority over the network url, and the url is used only
				// in network mode. Each branch releases MediaManage before playing and starts the
				// mIvRight background animation, which the completion listener in playSound stops.
				if (!TextUtils.isEmpty(mFilePath)) {
					MediaManage.release();
					playSound(mFilePath);
					mRightBackground = (AnimationDrawable) mIvRight.getBackground();
					mRightBackground.start();
					return;
				}

				if (mIsNet && !TextUtils.isEmpty(mFileUrl)) {
					MediaManage.release();
					playSound(mFileUrl);
					mRightBackground = (AnimationDrawable) mIvRight.getBackground();
					mRightBackground.start();
					return;
				}
			}
		});

		mTvTime = (TextView) findViewById(R.id.mTvTime);

		// The network constructor sets mIsNet and mTime before onCreate, so a cloud clip shows its
		// saved length and a cancel button at once.
		if (mIsNet)
			mTvTime.setText(mTime);

		mRecord = (RobotRecordImageView) findViewById(R.id.mRecord);
		mRecord.setType(mType);
		mRecord.setAudioFinishRecorderListenter(new RobotRecordImageView.AudioFinishRecorderListenter() {

			@Override
			public void onStart() {
				stopSound();
			}

			@Override
			public void onFinish(float recordTime, String mfilePath) {
				// A finished recording replaces any network clip: the dialog switches to local
				// mode and the button becomes delete.
				mIsNet = false;
				mRecordTime = recordTime;
				mFilePath = mfilePath;

				LogUtils.e(recordTime + "录音时长" + mfilePath);
				mDel_tv.setText("删除");

			}
		});

		mRecord.setVoiceTimeListenter(new RobotRecordImageView.VoiceTimeListenter() {
			@Override
			public void voiceTime(float time) {
				mTimef = time;
				LogUtils.e("录音时长计时" + mTimef);
				// Rounds to whole seconds for display, e.g. a tick of 3.6 shows as 4 followed by a
				// double quote.
				mTvTime.setText(Math.round(time) + "\"");
			}
		});

		mDel_tv = (TextView) findViewById(R.id.del_tv);

		if (mIsNet)
			mDel_tv.setText("取消");

		mDel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 删除本地录音
				if (!TextUtils.isEmpty(mFilePath)) {
					// Deletes only a local file that still exists, then closes without reaching
					// the release below. With no such file, the fallthrough closes the dialog and
					// warns only when there is neither a network flag nor a url.
					File file = new File(mFilePath);
					if (file.exists()) {
						file.delete();
						ToastUtils.showError("录音删除成功");
						mTvTime.setText("");
						mFilePath = "";

						dismiss();

						return;

					}
				}

				MediaManage.release();
				dismiss();
				if (!mIsNet && TextUtils.isEmpty(mFileUrl))
					ToastUtils.showError("您还没有录音哦");
			}
		});

		mEnsure_tv = (TextView) findViewById(R.id.ensure_tv);
		mEnsure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Except for share-circle clips, a timed recording shorter than 2.4 seconds is
				// refused: a tick of 1.8 shows the too-short toast and returns, while an mTimef of
				// -1 skips the check.
				if (!mType.equals(SHARE_CIRCLE) && mTimef != -1 && mTimef < 2.4) {

					ToastUtils.showError(StringMatchesUtils.getString(R.string.hxg_recording_time_is_too_short));
					return;

				}

				// A null path means nothing was recorded or set, so confirm just closes. Otherwise
				// mType picks the handler; the upload handlers close the dialog only from their
				// success callback.
				if (mFilePath != null) {
					switch (mType) {
					case SHARE_CIRCLE:

						shareCirCle();
						break;
					case GOODHABIT:

						// 宝贝堂上传录音
						hxgRecord();

						break;
					case EMERGENCYCALL:
						emergencyCall();

						break;
					default:
						break;
					}

					MediaManage.release();

				} else {

					dismiss();
				}
			}

		});
	}

	private void playSound(String url) {
		LogUtils.e("file" + url);

		MediaManage.playSound(url, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				if (mRightBackground != null) {
					mRightBackground.stop();
				}
			}
		});
	}

	private void stopSound() {
		LogUtils.e("file stopSound");

		MediaManage.release();
		if (mRightBackground != null) {
			mRightBackground.stop();
		}
	}

	// 宝贝堂朋友圈发朋友圈上传
	private void shareCirCle() {
		// Does no upload: once the file is found to exist, it closes the dialog and passes the
		// local path and recorded length to the listener.
		File file = new File(mFilePath);
		if (!file.exists()) {

			ToastUtils.showError("不存在录音");
			return;
		}
		dismiss();

		if (mListener != null) {
			LogUtils.e("录音时长" + mRecordTime);
			mListener.onRecorder(mFilePath, mRecordTime);
		}
	}

	// 紧急呼叫上传录音
	private void emergencyCall() {
		// Uploads the local file, with mTvRecording shown by onBefore and hidden by onAfter around
		// the request. On a successful response the local file is deleted and the listener gets
		// response.url; otherwise showMessage reports it and the dialog stays open.
		File file = new File(mFilePath);
		if (!file.exists()) {
			ToastUtils.showError("不存在录音");
			return;
		}
		// 紧急呼叫

		HttpUtils2.emergencyCall(mFilePath, WifiApplication.getInstance(), EMERGENCYCALL, new OkminOkhttpCallBack<BaseDataResponse>() {
			@Override
			public void onBefore(Request request, Object id) {
				mTvRecording.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter(Object id) {
				mTvRecording.setVisibility(View.GONE);
			}

			@Override
			protected void onSuccess(BaseDataResponse response, String msg) {

				if (DataUtils.isSuccess(response)) {

					File file = new File(mFilePath);
					if (file.exists()) {
						file.delete();
					}

					Toaster.showShortToast("上传成功");
					// 关闭当前页面
					dismiss();

					if (mListener != null) {

						mListener.onRecorder(response.url, mRecordTime);
					}

				} else {
					showMessage(response);
				}
			}
		});

	}

	// 宝贝堂上传录音
	private void hxgRecord() {
		// A cloud clip is already stored, so nothing is uploaded and the listener is not called.
		// Unlike emergencyCall, a successful upload here keeps the local file.
		if (mIsNet) {
			ToastUtils.showError("已经保存在云端了");
			dismiss();
			return;
		}

		File file = new File(mFilePath);
		if (!file.exists()) {
			ToastUtils.showError("不存在录音");
			return;
		}

		HttpUtils2.hxgUploadvoice(mFilePath, WifiApplication.getInstance(), GOODHABIT, new OkminOkhttpCallBack<BaseDataResponse>() {
			@Override
			public void onBefore(Request request, Object id) {
				mTvRecording.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter(Object id) {
				mTvRecording.setVisibility(View.GONE);
			}

			@Override
			protected void onSuccess(BaseDataResponse response, String msg) {

				if (DataUtils.isSuccess(response)) {
					dismiss();
					Toaster.showShortToast("铃声上传成功");
					if (mListener != null) {

						mListener.onRecorder(response.url, mRecordTime);
					}

				} else {
					showMessage(response);
				}
			}
		});

	}

	/**
	 * Stops the playback animation whenever the dialog closes, including when the upload callbacks
	 * close it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mRightBackground != null) {
			mRightBackground.stop();
		}
	}

	// 录音成功(监听) 和 上传
	public void setOnRecorderListener(OnRecorderListener listener) {
		mListener = listener;
	}

	/**
	 * url is a local file path for share-circle clips and the server url for uploads; time is
	 * mRecordTime, which is 0 if no recording finished.
	 */
	public interface OnRecorderListener {

		void onRecorder(String url, float time);
	}
}
