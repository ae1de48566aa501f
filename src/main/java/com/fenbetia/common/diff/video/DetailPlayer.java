/*
 * Shows one video with its title and description: the screen opens behind a loading view, asks
 * SHDataUtils for the record keyed by the VCODE extra, and on a successful answer fills the texts,
 * cover and player, then starts playback after a short delay. Pausing, resuming and releasing the
 * player follow the activity lifecycle through getCurPlay, which prefers the fullscreen player
 * when one exists. A PauseEvent or a new intent does not reload this screen; it hands the given
 * code to ControlUtils and closes this one.
 */
package com.fenbetia.common.diff.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbetia.common.R;
import com.fenbetia.common.autosize.internal.CancelAdapt;
import com.fenbetia.common.model.PauseEvent;
import com.fenbetia.common.model.SHVideoBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.SHDataUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailPlayer extends AppCompatActivity implements CancelAdapt{
    /**
     * Makes the layout's back bar visible and closes the screen when it is tapped.
     */
    public void setBack(){
        LinearLayout left_btn = (LinearLayout) findViewById(R.id.btn_back);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private TextView mTitle;
    private TextView mTvContent;
    private TextView mTitle2;
    private View mLoadView;

    /**
     * A null title leaves both text views unchanged; otherwise the same text goes to the header
     * and to the title above the description.
     */
    public void setTitle(String title){
        if(title!=null){
            mTitle.setText(title);
            mTitle2.setText(title);
        }
    }
    private boolean isPause;
    /**
     * Starts true and is not changed in this class, so onDestroy always takes the release branch.
     */
    private boolean isPlay = true;
    private OrientationUtils3 orientationUtils;
    LandLayoutVideo detailPlayer;
    NestedScrollView postDetailNestedScroll;
    RelativeLayout activityDetailPlayer;
    String mUrl;
    /**
     * Default title, kept when the intent has no VIDEONAME; a successful info request replaces it
     * with the server's name.
     */
    String videoTitle = "测试视频";
    String mUrl2;
    /**
     * Code of the video to load, read from the VCODE extra and read again from each new intent.
     */
    private String mVcode;
    /**
     * Description shown under the player; it stays empty until the info request succeeds.
     */
    private String mTextContent="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_player);
        EventBus.getDefault().register(this);
        postDetailNestedScroll = (NestedScrollView) findViewById(R.id.post_detail_nested_scroll);
        detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
        activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
        mLoadView = findViewById(R.id.loading_view);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTitle2 = (TextView) findViewById(R.id.tv_title2);
        mTitle = (TextView) findViewById(R.id.text_title);
        Debuger.printfLog(" progressDetailPlayerDetailPlayerDetailPlayer DetailPlayer ");
        LogUtils.e("定位", "无语了=" + getClass().getSimpleName());
        Intent intent = getIntent();

        // The URL extra, or the fallback when it is missing or empty, is only a starting value:
        // setUrl runs only from the info request's success path, which first overwrites mUrl with
        // the server's address.
        mUrl = intent.getStringExtra("URL");
        Log.d("wzg", "mUrl=" + mUrl);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = getUrl();
        }
        String tempTitle = intent.getStringExtra("VIDEONAME");
        if (!TextUtils.isEmpty(tempTitle)) {
            videoTitle = tempTitle;
        }

        resolveNormalVideoUI();

        //设置旋转
        orientationUtils = new OrientationUtils3(this, detailPlayer);

        // The fullscreen button closes this screen rather than switching the player to fullscreen.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("getFullscreenButton");
                finish();
            }
        });
        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("getBackButton");
                finish();
            }
        });
        //是否可以滑动调整
        detailPlayer.setIsTouchWiget(true);
        // The request is sent only after every view is bound, because its onBefore callback
        // immediately toggles mLoadView and activityDetailPlayer.
        mVcode = intent.getStringExtra("VCODE");
        getVideoinfo(mVcode);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("定位", "无语了=onNewIntent" + getClass().getSimpleName());
        mVcode = intent.getStringExtra("VCODE");
        ControlUtils.getInstance().gotoVideo(mVcode,this);
        finish();
    }

    /**
     * Fills the description and titles and sets a cover that shows a bundled drawable until Glide
     * replaces it with the image at mUrl2. It then configures the player with mUrl and posts
     * startPlayLogic 300 ms later through mHandler, so playback starts only after this setup has
     * finished.
     */
    private void setUrl() {

        mTvContent.setText(mTextContent);
        setTitle(videoTitle);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.ic_lau);

        loadCover(imageView, mUrl2);

        detailPlayer.setThumbImageView(imageView);

        // The second argument asks the library to cache the stream while it plays.
        detailPlayer.setUp(mUrl, true, videoTitle);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detailPlayer.startPlayLogic();
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        // The player is paused before the activity's own onPause; getCurPlay picks the fullscreen
        // player if one is showing.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // Passing false resumes without seeking back to a saved position.
        getCurPlay().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors while releasing are printed and ignored, so the orientation listener, the
        // event-bus registration and the pending handler tasks below are still cleaned up.
        if (isPlay) {
            try{
                getCurPlay().release();
                getCurPlay().setVideoAllCallBack(null);
                GSYVideoManager.releaseAllVideos();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();

        EventBus.getDefault().unregister(this);
        // Dropping every pending message stops a delayed startPlayLogic from running on a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 普通播放模式设置
     */
    private void resolveNormalVideoUI() {
        //增加title
        detailPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
    }

    //当前使用的播放器，全屏时返回全屏播放器
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    private Handler mHandler = new Handler();

    /**
     * Delivered on the main thread; like onNewIntent, it opens the event's code through
     * ControlUtils and closes this screen instead of switching the current player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseEvent(PauseEvent event) {
        LogUtils.e("暂停----------");
        ControlUtils.getInstance().gotoVideo(event.vcode,this);
        finish();
    }

    /**
     * onBefore hides the player area behind the loading view. Only a response that
     * DataUtils.isSuccess accepts shows the player again; any other response goes to
     * DataUtils.showMsg, and the loading view stays up.
     */
    public void getVideoinfo(String vcode) {
        SHDataUtils.getVideoinfo(vcode, new OkminOkhttpCallBack<SHVideoBean>() {

            @Override
            public void onBefore(Request request, Object id) {
                super.onBefore(request, id);
                mLoadView.setVisibility(View.VISIBLE);
                activityDetailPlayer.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(SHVideoBean data, String tip) {
                // A screen closed before the answer came has released its player: nothing is set up.
                if (isDestroyed()) {
                    return;
                }
                if (DataUtils.isSuccess(data)) {
                    mUrl2 = data.vimg;
                    mUrl = data.vurl;
                    videoTitle = data.vname;
                    LogUtils.e("videoTitle=" + videoTitle);
                    // Two full-width spaces indent the first line of the description.
                    mTextContent ="　　"+data.vdis;
                    setUrl();
                    activityDetailPlayer.setVisibility(View.VISIBLE);
                    mLoadView.setVisibility(View.GONE);

                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
    }


    /**
     * Glide is bound to the application context, so the image load is not tied to this activity's
     * lifecycle.
     */
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getApplicationContext())
                .load(url)
                .into(imageView);
    }

    /**
     * Fallback stream address, used when the URL extra is empty.
     */
    private String getUrl() {
        return "https://media.sample-videos.example/pen/video/sanzijing/2c87606df6a441b84ba7eccf6a20def6.mp4";
    }
}
