/*
 * Plays a video given by intent extras with the GSY player on the Exo2 backend, and reports the
 * URL, title, state and playback position to the VideoInstance singleton as playback goes on. When
 * started with FLOATVIDEO set, it seeks to the position stored there once the player is prepared,
 * so playback continues where another view left off. setUrl builds the whole player setup and runs
 * again whenever a PauseEvent supplies a new URL and title. While this screen exists it stays
 * registered with MyApplication and keeps instancePlay set; onDestroy clears both.
 */
package com.fenbetia.common.diff.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbetia.common.R;
import com.fenbetia.common.autosize.internal.CancelAdapt;
import com.fenbetia.common.model.PauseEvent;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyApplication;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class DetailPlayerActivity extends AppCompatActivity implements CancelAdapt{
    private boolean isPause;
    /**
     * Stays false until onPrepared.
     */
    private boolean isPlay;
    LandLayoutVideo detailPlayer;
    RelativeLayout activityDetailPlayer;
    String mUrl;
    String videoTitle = "测试视频";
    /**
     * True when the screen is opened with the FLOATVIDEO extra, in which case onPrepared seeks to
     * the position saved in VideoInstance. onPauseEvent clears it so that a replacement video
     * starts from the beginning.
     */
    boolean mIsFloatVideo;
    private ImageView imageView;
    private boolean isShowFloat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("wzg","onCreate");
        setContentView(R.layout.activity_detail_player);
        // Registered here and removed by exitActivity2 in onDestroy.
        MyApplication.getInstance().addActivity2(this);
        MyApplication.getInstance().instancePlay=true;
        // The player manager must be chosen before build creates the player inside setUrl.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        EventBus.getDefault().register(this);
        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("URL");
        Log.d("wzg","mUrl="+mUrl);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = getUrl();
        }
        String tempTitle = intent.getStringExtra("VIDEONAME");
        if (!TextUtils.isEmpty(tempTitle)) {
            videoTitle = tempTitle;
        }
        mIsFloatVideo = intent.getBooleanExtra("FLOATVIDEO", false);
        //增加title
        detailPlayer.getTitleTextView().setVisibility(View.VISIBLE);

        //设置返回键
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        setUrl();
    }

    /**
     * Creates a fresh cover view through ImgUils, then applies every player option and listener to
     * detailPlayer through one builder. Because a PauseEvent calls this again, each run replaces
     * the previous URL, title and callbacks on the same view.
     */
    private void setUrl() {
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImgUils.setThumbnail(mUrl, imageView, this);

        detailPlayer.setThumbImageView(imageView);

        // The extra header map is passed with the stream request through setMapHeadData.
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(mUrl)
                .setMapHeadData(header)
                .setCacheWithPlay(true)
                .setVideoTitle(videoTitle)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onStartPrepared(String url, Object... objects) {
                        LogUtils.e("开始加载"+url);
                        // Stores mUrl and videoTitle, not the callback's url argument, before
                        // playback begins, so code reading VideoInstance sees which video this
                        // screen is loading.
                        VideoInstance.getInstance().setPlayUrl(mUrl);
                        VideoInstance.getInstance().setTitle(videoTitle);
                        VideoInstance.getInstance().setCurrentState(detailPlayer.getCurrentState());
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        LogUtils.e("***** onPrepared **** " + objects[0]);
                        LogUtils.e("***** onPrepared **** " + objects[1]);

                        isPlay = true;

                        VideoInstance.getInstance().setCurrentState(detailPlayer.getCurrentState());
                        LogUtils.e("***** onPrepared  detailPlayer.getDuration() **** " + detailPlayer.getDuration());
                        // Example: if progress had stored currentPosition 42000, a FLOATVIDEO
                        // launch seeks to 42000 once prepared, while a launch without the flag
                        // starts at 0.
                        if(mIsFloatVideo){
                            LogUtils.e("传过来的时间到底是多少"+VideoInstance.getInstance().getPosition());
                            detailPlayer.seekTo(VideoInstance.getInstance().getPosition());
                        }
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        LogUtils.e("***** onEnterFullscreen **** " + objects[0]);
                        LogUtils.e("***** onEnterFullscreen **** " + objects[1]);

                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        LogUtils.e(detailPlayer.getCurrentState()+"播放完成");
                        VideoInstance.getInstance().setCurrentState(detailPlayer.getCurrentState());
                        // Resetting to 0 after completion makes a later FLOATVIDEO launch start
                        // from the beginning instead of seeking to the end.
                        VideoInstance.getInstance().setPosition(0);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        LogUtils.e("***** onQuitFullscreen **** " + objects[0]);
                        LogUtils.e("***** onQuitFullscreen **** " + objects[1]);
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                    }
                })
                .setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                        VideoInstance.getInstance().setCurrentState(detailPlayer.getCurrentState());
                        VideoInstance.getInstance().setPosition(currentPosition);
                    }
                }).build(detailPlayer);

        //设置全屏按键功能，切换横竖屏
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.e("点击了全屏按钮");

                // Only the two known orientations toggle: portrait requests landscape and
                // landscape requests portrait, while any other value leaves the requested
                // orientation unchanged.
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        //设置返回按键功能
        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseEvent(PauseEvent event) {
        LogUtils.e("暂停");
        mUrl = event.mUrl;
        videoTitle = event.mVideoTitle;
        mIsFloatVideo = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUrl();
            }
        }, 300);
    }
    @Override
    protected void onPause() {
        // The player is paused before the activity's own onPause; getCurPlay returns the
        // fullscreen player when one exists.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
        Log.d("wzg","onPause()");
    }

    @Override
    protected void onResume() {
        // Passing false resumes without seeking back to a stored position.
        getCurPlay().onVideoResume(false);
        super.onResume();
        isPause = false;
        Log.d("wzg","onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("wzg","onDestroy()");
        // Clears the flag and the registration made in onCreate. The handler is emptied before
        // release, so a queued setUrl cannot rebuild the player after it has been released.
        MyApplication.getInstance().instancePlay=false;
        MyApplication.getInstance().exitActivity2();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        // Released whether or not onPrepared has run.
        getCurPlay().release();
    }

    //当前使用的播放器，全屏时返回全屏播放器
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    Handler mHandler = new Handler();

    private String getUrl() {
        return "http://media.sample-cdn.example/20171026175005_JObCxCE2.mp4";
    }
}
