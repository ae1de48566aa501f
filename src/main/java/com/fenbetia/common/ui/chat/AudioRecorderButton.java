/*
 * A long press, once RECORD_AUDIO is granted, marks the button ready and starts the shared
 * AudioManage recorder. Its wellPrepared() callback posts MSG_AUDIO_PREPARED, whose handler sets
 * isRecordering and starts a thread that counts mTime. On ACTION_UP or ACTION_CANCEL the button
 * either hands the file to AudioFinishRecorderListenter.onFinish or deletes it. The timer thread
 * and the touch handling share mTime, isRecordering and mReady through volatile fields, and
 * reset() clears them after every gesture and after the 60 s limit.
 */
package com.fenbetia.common.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenbetia.common.R;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;

import java.io.File;

/**
 * Hold to record a voice message: a long press starts recording, lifting the finger sends it,
 * moving out of the button cancels it. Same logic as view/RobotRecordImageView.
 */
public class AudioRecorderButton extends Button implements AudioManage.AudioStateListenter {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDERING = 2;
    private static final int STATE_WANT_TO_CALCEL = 3;
    /**
     * Pixels a finger may go above or below the button while it still counts as inside; see
     * wantToCancel.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Recording limit in seconds, compared against mTime in the timer thread.
     */
    private static final int TIME_OUT = 60;
    /** The request code the chat screens check in onRequestPermissionsResult. */
    private static final int REQUECT_CODE_SDCARD = 2;
    private int mCurState = STATE_NORMAL;

    /**
     * Seconds recorded, advanced in 0.1 s steps by the timer thread and read on the UI thread.
     */
    private volatile float mTime;
    private volatile boolean isRecordering = false;
    private volatile boolean mReady;
    private AudioManage mAudioManage;
    private Activity mActivity;

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_TIME_OUT = 0x113;

    /**
     * Created while the view is constructed, so its messages run on that thread; the timer thread
     * reaches the UI only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    isRecordering = true;
                    // Each prepared recording starts a new timer thread, which ends once reset()
                    // clears isRecordering or mReady.
                    new Thread(mTimeRunnable).start();
                    break;
                case MSG_VOICE_TIME_OUT:
                    ToastUtils.showError("最多只能录制60s哦~");
                    // reset() clears mReady here, so the later ACTION_UP takes the !mReady branch
                    // and the recording is not handled a second time.
                    recorderStop();
                    reset();
                    break;
            }
        }
    };

    /**
     * Counts the recording time in 0.1 s ticks until recording ends or the limit is reached.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecordering && mReady) {
                try {
                    Thread.sleep(100);
                    // The time is added only after the sleep and a second isRecordering check, so
                    // a gesture that ended during the sleep adds nothing.
                    if (isRecordering) {
                        mTime += 0.1f;
                        if (mTime >= TIME_OUT) {
                            mHandler.sendEmptyMessage(MSG_VOICE_TIME_OUT);
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        String dir = context.getFilesDir().toString();
        LogUtils.e("AudioRecorderButton", "AudioRecorderButton=dir=" + dir);
        mAudioManage = AudioManage.getInstance(dir);
        mAudioManage.setOnAudioStateListenter(this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without the permission the press only asks for it and records nothing; mReady
                // stays false, so lifting the finger just resets. A null mActivity skips the
                // check.
                if (mActivity != null && ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.RECORD_AUDIO}, REQUECT_CODE_SDCARD);
                    return true;
                }
                // The previous recording's file is deleted here, so a file passed to onFinish is
                // removed at the next long press.
                String currentFilePath = mAudioManage.getCurrentFilePath();
                if (currentFilePath != null) {
                    File file = new File(currentFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Set before prepareAudio because wellPrepared() is called from inside it and
                // posts MSG_AUDIO_PREPARED only when mReady is true.
                mReady = true;
                mAudioManage.prepareAudio(getContext());
                return true;
            }
        });
    }

    /**
     * The activity that is asked for the record permission when it is missing.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the time and state are reset on press; recording itself waits for the long
                // click.
                mTime = 0.0f;
                mCurState = STATE_RECORDERING;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecordering) {
                    // Moves before the recorder is prepared leave the state unchanged.
                    mCurState = wantToCancel(x, y) ? STATE_WANT_TO_CALCEL : STATE_RECORDERING;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mReady) {
                    reset();
                    break;
                }
                // A release before the prepared message arrived, or under 2.4 s, is discarded:
                // mTime 1.8 deletes the file. Otherwise the state set by the last move decides
                // between sending and deleting.
                if (!isRecordering || mTime < 2.4f) {
                    ToastUtils.showError(StringMatchesUtils.getString(R.string.hxg_recording_time_is_too_short));
                    mAudioManage.cancel();
                } else if (mCurState == STATE_RECORDERING) {
                    recorderStop();
                } else if (mCurState == STATE_WANT_TO_CALCEL) {
                    mAudioManage.cancel();
                }
                reset();
                break;
        }
        // The superclass still sees every event, which keeps the long-click detection that starts
        // recording working.
        return super.onTouchEvent(event);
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
    录音结束与开始的回调
     */
    public interface AudioFinishRecorderListenter {
        void onFinish(float seconds, String filePath);

        void prepared();
    }

    /**
     * release() keeps the file, so getCurrentFilePath() still names it when onFinish receives the
     * length in seconds.
     */
    private void recorderStop() {
        mAudioManage.release();
        if (mListenter != null) {
            mListenter.onFinish(mTime, mAudioManage.getCurrentFilePath());
        }
    }

    private void reset() {
        isRecordering = false;
        mReady = false;
        mTime = 0.0f;
        mCurState = STATE_NORMAL;
    }

    /**
     * Example: on a 100 by 40 button, y = -60 or y = 91 means cancel, while y = -50 or x = 100
     * does not.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth())
            return true;
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL)
            return true;
        return false;
    }

    @Override
    public void wellPrepared() {
        // prepared() is reported even when mReady is false, but only a ready button starts the
        // timer.
        if (mListenter != null) {
            mListenter.prepared();
        }
        if (mReady) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }
}
