/*
 * Pauses other apps' music by taking transient audio focus and later hands the focus back. One
 * shared instance holds the AudioManager and a focus listener that only logs changes.
 */
package com.fenbetia.common.ui.chat;

import android.content.Context;
import android.media.AudioManager;

import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.WifiApplication;

public class PauseOtherMusic {
    private static PauseOtherMusic mInstance;
    private AudioManager mAudioManager;

    private PauseOtherMusic(){

    }

    /**
     * Creates the shared instance lazily and checks again inside the class lock, so two threads
     * cannot both create one.
     */
    public static PauseOtherMusic getInstance() {
        if (mInstance == null) {
            synchronized (PauseOtherMusic.class) {
                if (mInstance == null) {
                    mInstance = new PauseOtherMusic();
                }
            }
        }
        return mInstance;
    }

    public void pauseMusic() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) WifiApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
        // Focus is requested only while music is playing. AUDIOFOCUS_GAIN_TRANSIENT asks the
        // current player to pause until the focus is abandoned.
        if (mAudioManager.isMusicActive()) {
            int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            LogUtils.e("requestAudioFocus" + result);
        }
    }

    /**
     * Requires pauseMusic to have run at least once, since that is the only place the AudioManager
     * is obtained.
     */
    public void startMusic() {
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }
    /* 音频焦点变化回调 */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new  AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            LogUtils.e("停止有了一个回调" + focusChange);
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.e("停止有了一个回调临时失焦");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.e("获取焦点");

                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.e("失去焦点");


            }
        }

    };
}
