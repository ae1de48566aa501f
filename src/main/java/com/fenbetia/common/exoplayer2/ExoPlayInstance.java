/*
 * Reads a local audio file's duration by preparing one shared ExoPlayer without starting playback.
 * getInstance lazily builds the single object, whose constructor creates the player and the data
 * source factory. getDuration stores the request and listener in fields, prepares a media source
 * for the file and leaves play-when-ready off. The inner listener was registered on the player at
 * creation; when loading stops it reads those stored fields and hands the callback a copy of the
 * request filled with the player's duration. A static helper also turns four bytes into a
 * little-endian int.
 */
package com.fenbetia.common.exoplayer2;

import android.net.Uri;
import android.util.Log;

import com.fenbetia.common.model.ExoPlayDuration;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.WifiApplication;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * 从音乐文件中获取时长
 */
public class ExoPlayInstance {
    private static ExoPlayInstance mInstance;
    /**
     * Created once in the constructor and reused for every duration request; each prepare call
     * replaces the previously prepared source.
     */
    private final SimpleExoPlayer mPlayer;
    /**
     * Assigned inside init, so it is set before getDuration can use it.
     */
    private DataSource.Factory mDataSourceFactory;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it on the player.
     */
    private PlayerEventListener mPlayerEventListener = new PlayerEventListener();
    /**
     * These two fields hold only the latest request and callback; each getDuration call overwrites
     * both, so a load still pending reports against the newest pair.
     */
    private onDurationListener mDurationListener;
    private ExoPlayDuration mExoPlayDuration;

    private ExoPlayInstance() {
        mPlayer = init();
    }

    private SimpleExoPlayer init() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // The player is built with the application context, so it is not tied to any single
        // screen.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(WifiApplication.getInstance(), trackSelector);
        player.addListener(mPlayerEventListener);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mDataSourceFactory = new DefaultDataSourceFactory(WifiApplication.getInstance(),
                Util.getUserAgent(WifiApplication.getInstance(), "yourApplicationName"), bandwidthMeter);
        return player;
    }

    public static ExoPlayInstance getInstance() {
        // Checked again inside the lock so that two threads passing the first check together still
        // create only one instance.
        if (mInstance == null) {
            synchronized (ExoPlayInstance.class) {
                if (mInstance == null) {
                    mInstance = new ExoPlayInstance();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取音乐的时长
     */
    public void getDuration(ExoPlayDuration mExoPlayDuration, onDurationListener mDurationListener) {
        // Both fields are replaced before the URI is built, so an exception below leaves them
        // already updated.
        this.mExoPlayDuration = mExoPlayDuration;
        this.mDurationListener = mDurationListener;
        // Uri.fromFile gives a file URI for the request's file; a null file throws here.
        Uri mFirstSource = Uri.fromFile(mExoPlayDuration.file);
        ExtractorMediaSource firstSource = new ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(mFirstSource);
        mPlayer.prepare(firstSource);
        // Play-when-ready stays false, so the file is only prepared for its duration and never
        // played.
        mPlayer.setPlayWhenReady(false);
    }

    private class PlayerEventListener extends Player.DefaultEventListener {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            super.onLoadingChanged(isLoading);
            // Runs when loading stops; mPlayer.getDuration is in milliseconds in ExoPlayer, or
            // C.TIME_UNSET while the duration is still unknown.
            if (!isLoading) {
                LogUtils.e("准备好了可以播放了");
                if (mDurationListener != null) {
                    // The callback gets a fresh copy rather than the stored request; with no
                    // listener set, nothing is reported.
                    ExoPlayDuration mDuration = new ExoPlayDuration(mExoPlayDuration);
                    mDuration.duration = mPlayer.getDuration();
                    mDurationListener.duration(mDuration);
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e("播放状态", "==" + playWhenReady + "===" + playbackState + "==" + mPlayer.getDuration());
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);
            LogUtils.e( "播放器异常");
        }
    }

    /**
     * Callback that receives the copied request with its duration field filled in.
     */
    public interface onDurationListener {
        void duration(ExoPlayDuration mDuration);
    }

    /**
     * Reads bytes[0..3] as a little-endian int: {0x01, 0x02, 0x00, 0x00} gives 1 + (2 << 8) = 513.
     * Fewer than four bytes throws ArrayIndexOutOfBoundsException, and a last byte of 0x80 or more
     * gives a negative result.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        //由低位到高位（小端序）
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            // Masking with 0xFF stops negative bytes from sign-extending; the shifted bytes never
            // overlap, so adding them equals OR-ing them.
            value += (bytes[i] & 0xFF) << shift;//往高位游
        }
        return value;
    }
}
