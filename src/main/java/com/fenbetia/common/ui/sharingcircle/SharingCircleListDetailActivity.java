/*
 * Shows one shared item from a sharing circle in detail: a header filled from a serialized bean
 * passed in the launching intent, a pageable comment list driven by SharingCircleDetailAdapter
 * inside a pull-to-refresh layout, and a six-column grid of the users who liked it. Taps on the
 * header views toggle a like, send the item to a bound device, play its audio with an animated
 * icon, or open a popup for shielding the poster. The bean and the count TextViews hold the
 * screen's state: server callbacks and child-activity results update the text, and on exit the
 * counts are read back from that text into the result intent. initData relies on the adapter,
 * refresh layout and views that initView creates, so initView has to run first.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MaskDialog;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.model.ShareCircleLickBean;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.model.UpdateMusicEvent;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.adapter.SharingCircleDetailAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.UserHeadAdapter;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.CircleImageView;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.fenbetia.talkypenlibrary.util.NativeMP3DecoderUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

public class SharingCircleListDetailActivity extends OkminBaseCompatActivity {
    private SharingCircleDetailAdapter mAdapter;
    private RecyclerView              mRecyclerViewLike;
    private CircleImageView           mTouxiang;
    private TextView                  mTvForm;
    private TextView                  mTvAuthor;
    private TextView                  mTvShareContent;
    private TextView                  mTvLick;
    private TextView                  mTvPush;
    private TextView                  mTvResTime;
    private TextView                  mTvPinglun;
    private TextView                  mTvPinglun2;
    /**
     * Share id, table tag and poster's user id from the launching intent; the adapter receives all
     * three and mUserid is also the target of shielding.
     */
    private String                    mShareId;
    private String                    mTag;
    private View                      mBtnGotoSendContent;
    private View mFlContent;
    private UserHeadAdapter mUserHeadAdapter;
    private String mUserid;
    private MaskDialog mMaskDialog;
    private PopupWindow mPopupWindow;
    /**
     * Request tag passed both to the liker-list call and to addTagtoOkhttp.
     */
    private static final String SHARECIRCLELISTLIKEUSERLIST ="shareCirCleListLikeUserList" ;
    private SmartRefreshLayout mRefre;
    /**
     * Result code set in setResultData for the caller to match.
     */
    public static final int REFRENUM = 1233;
    private static final String SHARECIRCLEPLAYTODEVICE = "shareCirClePlayToDevice";
    /**
     * Serialized bean from the "data" extra; initData dereferences it without a null check, so
     * callers must supply it, and clickLick updates its containuser so the returned result shows
     * the current like state.
     */
    private SharingcircleLiseBean mSharingcircleLiseBean;
    private NativeMP3DecoderUtils mNativeMP3DecoderUtils;
    /**
     * Animated icon taken from the time view when it is tapped; playback starts and stops it, and
     * onPause stops it.
     */
    private AnimationDrawable mDrawable;
    private static final String SHARECIRCLELISTLIKE = "SHARECIRCLELISTLIKE";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharing_circle_list_detail;
    }

    @Override
    protected void initView() {
        // Broadcasts a CloseMusicEvent on the default EventBus as soon as the screen is built.
        EventBus.getDefault().post(new CloseMusicEvent());
        setTitle("分享内容");
        setRightVisible(View.GONE);
        Intent intent = getIntent();
        mShareId = intent.getStringExtra("shareid");
        mTag = intent.getStringExtra("tag");
        mUserid = intent.getStringExtra("userid");
        mSharingcircleLiseBean = (SharingcircleLiseBean) intent.getSerializableExtra("data");

        mRefre = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerViewLike = (RecyclerView) findViewById(R.id.recyclerview);
        mBtnGotoSendContent = findViewById(R.id.btn_goto_share_contect);
        mTouxiang = (CircleImageView) findViewById(R.id.iv_touxiang);
        mTvForm = (TextView) findViewById(R.id.tv_name_from);
        mTvShareContent = (TextView) findViewById(R.id.tv_share_connect);
        mTvLick = (TextView) findViewById(R.id.tv_lick);
        mTvPinglun = (TextView) findViewById(R.id.tv_pinglun);
        mTvPinglun2 = (TextView) findViewById(R.id.tv_pinglun2);
        mTvPush = (TextView) findViewById(R.id.tv_push);
        mTvResTime = (TextView) findViewById(R.id.tv_res_time);
        mTvAuthor = (TextView) findViewById(R.id.tv_author);
        // The "more" button opens the shield popup anchored under itself.
        findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initShield(view);
            }
        });
        mBtnGotoSendContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ShareContentActivity.class);
                intent.putExtra("shareid", mShareId);
                intent.putExtra("tag", mTag);
                // Request code 1 is what onActivityResult checks to count a newly posted comment.
                startActivityForResult(intent, 1);
            }
        });

        // A pull refresh reloads the comment pages and the liker grid; load more only pages the
        // adapter.
        mRefre.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                mAdapter.loadMoreData(refreshlayout);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mAdapter.initData(refreshlayout);
                getClickLickList();
            }
        });

        mFlContent = findViewById(R.id.ll_loading);
        mAdapter = new SharingCircleDetailAdapter();
        mAdapter.setShareId(mShareId, mTag, mUserid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewLike.setLayoutManager(mLayoutManager);
        mRecyclerViewLike.setAdapter(mAdapter);
        // When a load finishes, the loading overlay is hidden and the counts the adapter exposes
        // are copied in; an empty adapter field leaves the value shown from the bean.
        mAdapter.setLoadStateListence(new BaseRecyclerViewAdapter.LoadStateListenceAdapter() {
            @Override
            public void before() {

            }

            @Override
            public void after() {
                LogUtils.e("网络请求加载完毕");
                mFlContent.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(mAdapter.mCommentNum)){
                    mTvPinglun.setText(mAdapter.mCommentNum);
                    mTvPinglun2.setText(mAdapter.mCommentNum+"条评论");
                }
                if(!TextUtils.isEmpty(mAdapter.mLikeNum)){
                    mTvLick.setText(mAdapter.mLikeNum);
                }
                if(!TextUtils.isEmpty(mAdapter.mPlayNum)){
                    mTvPush.setText(mAdapter.mPlayNum);
                }
            }
        });
        // The field now points at the liker grid; the comment list keeps the adapter set above,
        // and every later use of the field works on the grid.
        mRecyclerViewLike = (RecyclerView) findViewById(R.id.recyclerviewlike);
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(mContext,6);
        mLayoutManager2.setAutoMeasureEnabled(true);
        mRecyclerViewLike.setLayoutManager(mLayoutManager2);
        // Hidden until getClickLickList returns at least one liker.
        mRecyclerViewLike.setVisibility(View.GONE);

    }

    /**
     * Opens LocalVoiceUploadActivity with isLocalFile false, which is the target of the popup's
     * shield-list entry.
     */
    private void gotoShieldList() {
        Intent intent = new Intent(mContext, LocalVoiceUploadActivity.class);
        intent.putExtra("isLocalFile", false);
        startActivity(intent);
    }
    @Override
    protected void initData() {
        // Starts the first comment load with the refresh layout, then fills the header from the
        // bean.
        mAdapter.initData(mRefre);
        ImgUils.setDafault(mSharingcircleLiseBean.userimg, mTouxiang, R.drawable.default_icon);
        // rtype "1" shows the item's title and "2" a fixed voice-file label; any other value
        // leaves the view as the layout set it.
        if (("1").equals(mSharingcircleLiseBean.rtype)) {
            mTvForm.setText(mSharingcircleLiseBean.rtitle);
        } else if (("2").equals(mSharingcircleLiseBean.rtype)) {
            mTvForm.setText("语音分享文件");
        }
        mTvAuthor.setText(mSharingcircleLiseBean.usernick);
        mTvLick.setText(mSharingcircleLiseBean.likenum);
        // The like view is drawn selected only when containuser is exactly 1.
        mTvLick.setSelected(mSharingcircleLiseBean.containuser==1);
        mTvPush.setText(mSharingcircleLiseBean.playnum);
        mTvResTime.setText(mSharingcircleLiseBean.rtime);
        mTvShareContent.setText(mSharingcircleLiseBean.ucontent);
        mTvPinglun.setText(mSharingcircleLiseBean.commentnum);
        mTvPinglun2.setText(mSharingcircleLiseBean.commentnum+"条评论");
        mTvResTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable; the cast requires the layout to give it an
                // AnimationDrawable, and it must be set before playSound uses it.
                mDrawable = (AnimationDrawable) mTvResTime.getCompoundDrawables()[2];

                playSound();
            }
        });
        mTvLick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLick();
            }
        });
        mTvPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play2Device();

            }
        });
        // Fetches the liker grid, whose size then replaces the like count from the bean.
        getClickLickList();
    }
    @Override
    public void setBack() {
        View  backView = findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultData();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so leaving always goes through setResultData, like the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            setResultData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts are read from the TextViews as strings, so the caller receives exactly what the
     * screen showed, including local increments from likes, plays and new comments.
     */
    protected void setResultData() {
        LogUtils.e("开始设置数据");
        Intent intent1 = new Intent();
        intent1.putExtra("commentnum",mTvPinglun.getText().toString());
        intent1.putExtra("playnum",mTvPush.getText().toString());
        intent1.putExtra("licknum",mTvLick.getText().toString());
        intent1.putExtra("containuser",mSharingcircleLiseBean.containuser);
        setResult(REFRENUM, intent1);
        finish();
    }

    private void getClickLickList() {
        // Loads the users who liked the item; on success the grid gets the list and the like count
        // becomes its size, so three likers give "3" whatever the count was before.
        HttpUtils2.shareCirCleListLikeUserList(mSharingcircleLiseBean.shareid,mSharingcircleLiseBean.tabletag,WifiApplication.getInstance(),SHARECIRCLELISTLIKEUSERLIST, new OkminOkhttpCallBack<BaseDataResponse<ShareCircleLickBean>>() {
            @Override
            protected void onSuccess(BaseDataResponse<ShareCircleLickBean> response, String message) {
                if(DataUtils.isSuccess(response)){
                    // Created once and reused on every refresh, being re-set as the grid's adapter
                    // each time.
                    if (mUserHeadAdapter == null) {
                        mUserHeadAdapter = new UserHeadAdapter();
                    }
                    // Both branches hand the list to the adapter; only visibility differs, so an
                    // empty list hides the grid.
                    if(response.data.size()>0){
                        mUserHeadAdapter.setData(response.data);
                        mRecyclerViewLike.setAdapter(mUserHeadAdapter);
                        mRecyclerViewLike.setVisibility(View.VISIBLE);
                    }else if (response.data.size() == 0) {
                        mUserHeadAdapter.setData(response.data);
                        mRecyclerViewLike.setAdapter(mUserHeadAdapter);
                        mRecyclerViewLike.setVisibility(View.GONE);
                    }
                    mTvLick.setText("" + response.data.size());
                }
            }
        });
        addTagtoOkhttp(SHARECIRCLELISTLIKEUSERLIST);
    }


    /**
     * //分享点赞
     */
    protected void clickLick() {

        // Toggles the like on the server; the direction is read from the response message, since
        // the request itself carries no like or unlike flag.
        HttpUtils2.shareCirCleListLike(mSharingcircleLiseBean.shareid,mSharingcircleLiseBean.tabletag,WifiApplication.getInstance(),SHARECIRCLELISTLIKE, new OkminOkhttpCallBack<BaseDataResponse>() {
            @Override
            protected void onSuccess(BaseDataResponse response, String message) {
                if(DataUtils.isSuccess(response)){
                    // A message containing the unlike phrase means the like was removed: the count
                    // drops by one (for example "5" becomes "4") and the selection and containuser
                    // are cleared; any other success adds one and sets them.
                    if(response.message.contains("取消点赞")){
                        mTvLick.setText("" +(DataUtils.parseInt(mTvLick.getText().toString())-1));
                        mTvLick.setSelected(false);
                        mSharingcircleLiseBean.containuser=0;
                    }else{

                        mTvLick.setText("" +(DataUtils.parseInt(mTvLick.getText().toString())+1));
                        mTvLick.setSelected(true);
                        mSharingcircleLiseBean.containuser=1;
                    }
                    // Either direction posts a RefreDataEvent of type 6 on the default EventBus.
                    RefreDataEvent refreDataEvent = new RefreDataEvent();
                    refreDataEvent.type = 6;
                    EventBus.getDefault().post(refreDataEvent);
                    // Re-fetches the likers, whose list size then overwrites the locally adjusted
                    // count.
                    getClickLickList();
                }

            }
        });

        addTagtoOkhttp(SHARECIRCLELISTLIKE);
    }

    /**
     * 分享到设备
     */
    protected void play2Device() {
        // Without a stored pin code no request is sent and the bind-device dialog is shown
        // instead.
        if(TextUtils.isEmpty( PreferenceUtil.getPinCode(mContext))){
            DialogUtil.showBindDeviceDialod(mContext);
            return;
        }
        // Sends the item's audio URL with its share id and tag to the device-play endpoint.
        HttpUtils2.shareCirClePlayToDevice(mSharingcircleLiseBean.shareid,mSharingcircleLiseBean.tabletag,mSharingcircleLiseBean.rurl,WifiApplication.getInstance(),SHARECIRCLEPLAYTODEVICE, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse response, String message) {
                if(DataUtils.isSuccess(response)){
                    // The play count goes up by one only on success, for example "12" to "13"; the
                    // response message is shown in either case.
                    mTvPush.setText("" +(DataUtils.parseInt(mTvPush.getText().toString())+1));
                }
                DataUtils.showMsg(response);
            }
        });

        addTagtoOkhttp(SHARECIRCLEPLAYTODEVICE);
    }

    /**
     * Acts as a toggle: every tap first releases both players, and if the icon was still animating
     * the tap only stops it, so a second tap during playback ends it.
     */
    protected void playSound() {
        ReleaseMedia();
        if(mDrawable.isRunning()){
            mDrawable.stop();
            return;
        }

        String url = mSharingcircleLiseBean.rurl;
        // URLs ending in ".zce" go to NativeMP3DecoderUtils, created on first use and handed the
        // drawable; other URLs play through MediaManage, with the animation started here and
        // stopped on completion.
        if(url.endsWith(".zce")){
            if (mNativeMP3DecoderUtils == null) {
                mNativeMP3DecoderUtils = new NativeMP3DecoderUtils(mContext);
            }
            mNativeMP3DecoderUtils.playUrl(url,mDrawable);
        }else {
            mDrawable.start();
            MediaManage.playSound(url, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mDrawable.stop();
                }
            });
        }
    }

    /**
     * Leaving the foreground releases both players and stops the icon so audio does not continue
     * behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ReleaseMedia();
        if (mDrawable != null) {
            mDrawable.stop();
        }
    }

    /**
     * Releases MediaManage and, if it was ever created, the native decoder player.
     */
    public void ReleaseMedia() {
        MediaManage.release();
        if (mNativeMP3DecoderUtils != null) {
            mNativeMP3DecoderUtils.releaseMusic();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 233 counts; the comment count is parsed,
        // incremented (for example "7" becomes "8" and "8条评论"), and the adapter is told to reload.
        if(requestCode==1){
            if(resultCode==233){
                String s = "" + (Integer.parseInt(mTvPinglun.getText().toString()) + 1);
                mTvPinglun.setText(s);
                mTvPinglun2.setText(s + "条评论");
                mAdapter.referData();
            }
        }

    }

    /**
     * Builds a 167 by 100 dp popup under the given view with shield and shield-list entries, and
     * dims the window to alpha 0.3 while it is shown.
     */
    private void initShield(final View v) {
        View contentView = View.inflate(mContext, R.layout.sharing_mask_popupwindow, null);
        contentView.findViewById(R.id.tv_shield).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                // Compares the logged-in user id with the poster's; shielding oneself shows a
                // toast and opens no dialog.
                if(PreferenceUtil.getUserid(WifiApplication.getInstance()).equals(mUserid)){
                    ToastUtils.showToastInThread("您不能屏蔽自己哦");
                    return;
                }
                initMaskDialog();
            }
        });
        contentView.findViewById(R.id.tv_shield_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                gotoShieldList();
            }
        });

        mPopupWindow = new PopupWindow(contentView, MyUtils.dip2px(mContext, 167), MyUtils.dip2px(mContext, 100));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        //这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //下面几行代码是为了标明 一旦Popupwindow消失了，还原原来的背景色
        mPopupWindow.showAsDropDown(v, 0, 0);
        // Undoes the dimming applied below by restoring full alpha and clearing the dim flag
        // whenever the popup closes, by either entry or an outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            }
        });

        // Dims the rest of the window while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    /**
     * The dialog and its listener are built once and reused on later calls; each call only shows
     * it again.
     */
    private void initMaskDialog() {
        if(mMaskDialog == null){
            mMaskDialog = new MaskDialog(mContext);
            mMaskDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {



                    // Shields the poster by mUserid with type "1"; the message is shown either
                    // way, but the dialog closes and an UpdateMusicEvent is posted only on
                    // success.
                    HttpUtils2.shareCirCleShield(mUserid,"1",WifiApplication.getInstance(),"shareCirCleShield", new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
                        @Override
                        protected void onSuccess(BaseDataResponse response, String message) {
                            DataUtils.showMsg(response);
                            if(DataUtils.isSuccess(response)){
                                mMaskDialog.dismiss();
                                EventBus.getDefault().post(new UpdateMusicEvent());
                            }
                        }
                    });

                    addTagtoOkhttp("shareCirCleShield");
                }

                @Override
                public void cancel() {
                    // Cancel just closes the dialog; nothing is sent.
                    mMaskDialog.dismiss();
                }
            });
        }
        mMaskDialog.show();
    }
}
