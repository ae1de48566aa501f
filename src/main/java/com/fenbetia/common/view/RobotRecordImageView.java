/*
 * A press-and-hold voice recorder control. A long press deletes any previous recording file, marks
 * the view ready and asks the shared AudioManage to prepare. When it reports wellPrepared, the
 * handler starts a background thread that adds 0.1 s to mTime every 100 ms and posts volume and
 * elapsed-time updates back to the handler. Releasing the touch decides the outcome: a short
 * recording is cancelled, a release in the recording state stops it and reports time and file
 * path, and a release in the cancel state discards it. reset clears the flags and time after every
 * outcome.
 */
package com.fenbetia.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.chat.AudioManage;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;

import java.io.File;

public class RobotRecordImageView extends RelativeLayout implements AudioManage.AudioStateListenter {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDERING = 2;
    private static final int STATE_WANT_TO_CALCEL = 3;
    /**
     * Pixels a finger may stray above or below the view before a move counts as a cancel gesture;
     * there is no horizontal margin.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Recording limit in seconds; setType can lower it to 50.
     */
    private int timeOut = 60;
    private int mCurState = STATE_NORMAL;

    /**
     * Elapsed seconds, advanced by the level thread and zeroed on the UI thread, hence volatile.
     */
    private volatile float mTime;
    /**
     * True from the prepared message until reset; the level thread loops only while it holds.
     */
    private volatile boolean isRecordering = false;
    private Context mContext;
    private String mType;

    /**
     * Set by the long press and cleared by reset; it decides whether wellPrepared starts recording
     * and whether a release has anything to finish.
     */
    private volatile boolean mReady;
    private AudioManage mAudioManage;

    private ImageView mIvRecord,mIvRecordLev;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_VOICE_TIME_OUT = 0x113;

    /**
     * A touch release removes any pending copy of this runnable from the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_VOICE_TIME_OUT);
        }
    };

    /**
     * Messages posted by the level thread are handled here, so view and listener updates stay off
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    showRecorderingDialog();
                    // The flag is set before the thread starts so its while loop runs at least
                    // once.
                    isRecordering = true;
                    LogUtils.e("标志位为true");
                    //线程开启，获取音量进出的大小
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    // The listener hears elapsed time only while the long press flag is still set.
                    if (mTimeListenter != null && mReady) {
                        mTimeListenter.voiceTime(mTime);
                    }
                    updateVoiceLevel(mAudioManage.getVoiceLevel(4));
                    break;
                case MSG_DIALOG_DIMISS:
                    mIvRecordLev.setImageResource(R.drawable.v1);
                    break;
                case MSG_VOICE_TIME_OUT:
                    LogUtils.e("时间到了");
                    if (timeOut == 60) {
                        ToastUtils.showError("最多只能录制60s哦~");
                    } else {
                        ToastUtils.showError("最多只能录制50s哦~");
                    }
                    // Stopping before reset lets the finish listener receive mTime and the path
                    // before reset zeroes mTime.
                    recorderStop();
                    reset();
                    break;
            }
        }
    };

    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Each 100 ms step adds 0.1 s, so with timeOut 60 the limit arrives after about 600
            // steps; float rounding can shift that by a step.
            while (isRecordering) {
                try {
                    Thread.sleep(100);
                    LogUtils.e("时间" + mTime);
                    if (isRecordering) {
                        mTime += 0.1f;
                        // Returning right after posting means this thread sends the time-out
                        // message once.
                        if (mTime >= timeOut) {
                            mHandler.sendEmptyMessage(MSG_VOICE_TIME_OUT);
                            return;
                        } else {
                            mHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                        }
                    } else {
                        LogUtils.e("开始-----------");
                        mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
                    }
                    // Once reset clears mReady, the loop ends on this check.
                    if (!mReady) {
                        LogUtils.e("循环被停止了");
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public RobotRecordImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        // Inflating into this layout makes the record button and level image children, so
        // findViewById finds them right after.
        LayoutInflater.from(context).inflate(R.layout.robot_record_image_view, this);
        mIvRecord = (ImageView) findViewById(R.id.mIvRecord);
        mIvRecordLev = (ImageView) findViewById(R.id.recorder_lev);
        String dir =context.getFilesDir().toString();//获取录音保存路径的目录
        LogUtils.e("AudioRecorderButton", "AudioRecorderButton=dir=" + dir);
        //录音相关
        mAudioManage = AudioManage.getInstance(dir);
        // Registering this view as the listener is what routes wellPrepared calls here.
        mAudioManage.setOnAudioStateListenter(this);
        mIvRecord.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                LogUtils.e("开始真正的计时");
                //如果已经存在录音删除,多次按!
                String currentFilePath = mAudioManage.getCurrentFilePath();
                // Removes the file left by an earlier press so repeated long presses do not pile
                // up recordings.
                if (currentFilePath != null) {
                    File file = new File(currentFilePath);
                    if (file.exists()) {
                        file.delete();
                        LogUtils.e("删除了,原来的文件");
                    }
                }
                mReady = true;
                // Recording proceeds through wellPrepared, which this view receives as the state
                // listener.
                mAudioManage.prepareAudio(getContext());
                return true;
            }
        });

        mIvRecord.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press restarts the clock at zero; the long press fires only if the
                        // finger stays down.
                        mTime=0.0f;
                        LogUtils.e("开始倒计时");
                        changeState(STATE_RECORDERING);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isRecordering) {
                            // Leaving the view sideways, or going more than 50 px above or below
                            // it, switches to the cancel state; moving back returns to recording.
                            if (wantToCancel(x, y)) {
                                changeState(STATE_WANT_TO_CALCEL);
                            } else {
                                changeState(STATE_RECORDERING);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(runnable);
                        // A release before the long press fired means nothing was prepared, so
                        // only the flags are cleared.
                        if (!mReady) {
                            reset();
                            return false;
                        }
                        //松开手太快也不行，所以按键按住时间为2.4s
                        if (!isRecordering || mTime < 2.4f) {
                            Log.e("RecordView", "11111111111录音时长" + mTime);
                            mTime=0.0f;
                            // With mTime already zeroed, this update shows the listener zero and
                            // refreshes the level image.
                            mHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                            tooShort();
                            mAudioManage.cancel();
                            mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                        } else if (mCurState == STATE_RECORDERING) {
                            Log.d("RecordView", "222222222");
                            recorderStop();
                        } else if (mCurState == STATE_WANT_TO_CALCEL) {
                            Log.d("RecordView", "333333333");
                            mAudioManage.cancel();
                        }
                        // Every path ends here, so mReady and isRecordering are false and the
                        // level thread exits at its next check.
                        reset();
                        break;
                }
                return false;
            }
        });
    }

    public void setType(String type) {
        mType = type;
        // A Java switch on a null string throws, so type must not be null; an unlisted value
        // leaves timeOut unchanged.
        switch (mType) {
            case "emergencyCall":
                timeOut = 50;
                break;
            case "share_circle":
                timeOut = 60;
                break;
            case "goodhabit":
                timeOut = 50;
                break;
        }
    }

    public void setVoiceTimeListenter(VoiceTimeListenter listenter) {
        mTimeListenter = listenter;
    }

    private VoiceTimeListenter mTimeListenter;

    public interface VoiceTimeListenter {
        void voiceTime(float time);
    }


    //录音结束后的回调
    private AudioFinishRecorderListenter mListenter;

    public void setAudioFinishRecorderListenter(AudioFinishRecorderListenter listenter) {
        this.mListenter = listenter;
    }

    public void remoreAudioStateListenter() {
        mAudioManage.setOnAudioStateListenter(null);
    }

    /*
    录音开始与结束的回调
     */
    public interface AudioFinishRecorderListenter {
        void onStart();
        void onFinish(float time, String filePath);
    }

    /**
     * Releases the recorder, then reports the current mTime and file path; callers run reset
     * afterwards.
     */
    private void recorderStop() {
        mAudioManage.release();
        if (mListenter != null) {
            mListenter.onFinish(mTime, mAudioManage.getCurrentFilePath());
        }
    }

    private void reset() {
        LogUtils.e("标志位为false");
        isRecordering = false;
        mReady = false;
        mTime = 0.0f;
        changeState(STATE_NORMAL);
    }

    /**
     * Example: with a view height of 100, y from -50 to 150 keeps recording, while any x outside 0
     * to the width cancels.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth())
            return true;
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL)
            return true;
        return false;
    }

    /**
     * Only a switch to STATE_RECORDERING while isRecordering is true calls recording(); other
     * states are only stored.
     */
    private void changeState(int state) {
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case STATE_RECORDERING:
                    if (isRecordering) {
                        recording();
                    }
                    break;
            }
        }
    }

    public void wantToCancel() {
    }

    public void recording() {
    }

    @Override
    public void wellPrepared() {
        LogUtils.e("准备ok");
        if (mListenter != null) {
            mListenter.onStart();
        }
        if (mReady) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

    /*
    时长太短，显示提示信息
     */
    public void tooShort() {
        ToastUtils.showError(StringMatchesUtils.getString(R.string.hxg_recording_time_is_too_short));
    }

    //变化音量图标
    public void updateVoiceLevel(int level) {
        LogUtils.e("等级" + level);
        // The drawable name is built from the level, so level 3 looks up vh3; getIdentifier
        // returns 0 when no such name exists.
        int resId = mContext.getResources().getIdentifier("vh" + level, "drawable", mContext.getPackageName());//按音量等级取图标
        mIvRecordLev.setImageResource(resId);
    }

    public void showRecorderingDialog() {
    }

    public void dimissDialog() {
    }
}
