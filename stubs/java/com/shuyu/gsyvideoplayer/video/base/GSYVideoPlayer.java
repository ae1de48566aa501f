// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java), not served by any registry here.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * A video player view without a decoder (no video renderer runs here). It holds what is played
 * (url, title, headers), the play state and the position, moves the position on with the clock
 * while playing and reports to the callbacks as the real player does: onStartPrepared on start,
 * onPrepared once the duration has been read (MediaMetadataRetriever, on a worker thread; 0 when
 * it cannot be read), onClickStartError without a url, progress once a second, onAutoComplete
 * when a known duration is reached. It shows the cover, a title bar with a back button, a
 * start/pause button and a full-screen button.
 */
public class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;

    public static final int CURRENT_STATE_PREPAREING = 1;

    public static final int CURRENT_STATE_PLAYING = 2;

    public static final int CURRENT_STATE_PAUSE = 5;

    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;

    private static final int PROGRESS_INTERVAL = 1000;

    protected String mUrl;

    protected String mTitle;

    protected Map<String, String> mMapHeadData;

    protected int mCurrentState = CURRENT_STATE_NORMAL;

    protected long mPosition;

    protected int mDuration;

    protected VideoAllCallBack mVideoAllCallBack;

    protected GSYVideoProgressListener mGSYVideoProgressListener;

    private long mPlayingSince;

    /**
     * Counts starts, so that a duration read for an earlier start is dropped.
     */
    private int mPrepareId;

    private final FrameLayout mThumbImageViewLayout;

    private final TextView mTitleTextView;

    private final ImageView mBackButton;

    private final ImageView mStartButton;

    private final ImageView mFullscreenButton;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        titleBar.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        titleBar.addView(mTitleTextView);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });

        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * @param cacheWithPlay nothing is downloaded here, so there is nothing to cache
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        removeCallbacks(mProgressTick);
        GSYVideoManager.setCurrentPlayer(this);
        mPosition = 0;
        mDuration = 0;
        setState(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        final int prepareId = ++mPrepareId;
        final String url = mUrl;
        final Map<String, String> headers = mMapHeadData;
        new Thread("GSYVideoPlayer-prepare") {
            @Override
            public void run() {
                // The duration is read by MediaMetadataRetriever instead of preparing a decoder. A
                // source it cannot read gives 0, yet onPrepared is still called and the clock
                // still runs, whereas the real player could not play such a source.
                final int duration = readDuration(url, headers);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepareId != mPrepareId || mCurrentState != CURRENT_STATE_PREPAREING) {
                            return;
                        }
                        mDuration = duration;
                        startClock();
                        if (mVideoAllCallBack != null) {
                            mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYVideoPlayer.this);
                        }
                    }
                });
            }
        }.start();
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPosition = getCurrentPositionWhenPlaying();
            removeCallbacks(mProgressTick);
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            startClock();
        }
    }

    public void release() {
        mPrepareId++;
        removeCallbacks(mProgressTick);
        mPosition = 0;
        setState(CURRENT_STATE_NORMAL);
    }

    public void seekTo(long position) {
        mPosition = position;
        mPlayingSince = SystemClock.uptimeMillis();
    }

    /**
     * The position is counted from uptime since the clock started, not taken from a decoder. It
     * can pass the duration by up to one tick, and it grows without end when the duration is 0.
     */
    public int getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            return (int) (mPosition + SystemClock.uptimeMillis() - mPlayingSince);
        }
        return (int) mPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * No full-screen window is ever opened here.
     */
    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Touch gestures (seek, volume, brightness) need a renderer; this player takes none.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressTick);
        super.onDetachedFromWindow();
    }

    private void clickStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else {
            startPlayLogic();
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void startClock() {
        mPlayingSince = SystemClock.uptimeMillis();
        setState(CURRENT_STATE_PLAYING);
        removeCallbacks(mProgressTick);
        postDelayed(mProgressTick, PROGRESS_INTERVAL);
    }

    private static int readDuration(String url, Map<String, String> headers) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, headers == null ? new HashMap<String, String>() : headers);
            } else {
                retriever.setDataSource(url);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) {
                return;
            }
            int position = getCurrentPositionWhenPlaying();
            if (mDuration > 0 && position >= mDuration) {
                mPosition = mDuration;
                setState(CURRENT_STATE_AUTO_COMPLETE);
                if (mGSYVideoProgressListener != null) {
                    mGSYVideoProgressListener.onProgress(100, 100, mDuration, mDuration);
                }
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYVideoPlayer.this);
                }
                return;
            }
            if (mGSYVideoProgressListener != null) {
                int progress = mDuration > 0 ? (int) (position * 100L / mDuration) : 0;
                // secProgress is always 0 here because nothing is buffered; the real player passes
                // the buffered percent.
                mGSYVideoProgressListener.onProgress(progress, 0, position, mDuration);
            }
            postDelayed(mProgressTick, PROGRESS_INTERVAL);
        }
    };
}
