/*
 * Shared base for the sharing-circle list adapters. It holds the item list, the item click
 * listener and the request tags, plus the like, delete, play-to-device and local playback actions
 * that subclasses call from their rows. Network actions send tagged HttpUtils2 requests; on
 * success they update the SharingcircleLiseBean at the position, post a RefreDataEvent and redraw.
 * Playback tracks mSelectPosition and mBeforePosition, so a second tap on the playing row stops
 * it. When a track stops, a SynPlayStateEvent carrying the adapter's type is posted so registered
 * adapters clear their playing flags. The actions cast items to SharingcircleLiseBean, so T must
 * be that type wherever they are used.
 */
package com.fenbetia.common.ui.sharingcircle.base;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.HintDialog;
import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.model.SynPlayStateEvent;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.adapter.MyResourceAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.SharingCircleListAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.SharingListDataI;
import com.fenbetia.common.ui.sharingcircle.adapter.UploadFileAdapter;
import com.fenbetia.common.ui.sharingcircle.adapter.WeekHotAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.fenbetia.talkypenlibrary.util.NativeMP3DecoderUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sum.slike.SuperLikeLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 适配器的基类
 */

public abstract class BaseRecyclerViewAdapter<T, H extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<H> implements SharingListDataI {

    public onItemClickListener mOnItenClickLisener;
    /**
     * Tags of requests sent by this adapter; releaceTag cancels them all, and duplicates are kept.
     */
    private ArrayList<String> mTag = new ArrayList<>();
    protected Activity mContext;
    public List<T> mData = new ArrayList<>();
    /**
     * Row most recently passed to playSound, or -1 for none; playState changes only this row's
     * flag.
     */
    private int mSelectPosition = -1;
    /**
     * Row treated as currently playing, or -1; if playSound gets this row again, playback stops
     * instead of restarting.
     */
    private int mBeforePosition = -1;
    private static final String SHARECIRCLELISTLIKE = "shareCirCleListLike";
    private static final String SHARECIRCLELISTDELMYRESOURCE = "shareCirCleListDelMyResource";
    private static final String SHARECIRCLEPLAYTODEVICE = "shareCirClePlayToDevice";
    /**
     * Created on the first ".zce" url and reused for later ones.
     */
    private NativeMP3DecoderUtils mNativeMP3DecoderUtils;
    private HintDialog mHintDialog;

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(Activity context) {
        this();
        this.mContext = context;
    }

    /**
     * The list is stored by reference, not copied, and the view is redrawn.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setItemClickListener(onItemClickListener onItenClickLisener) {
        this.mOnItenClickLisener = onItenClickLisener;
    }

    public interface onItemClickListener {
        void onItemClickL(int position);
    }


    public void addTagtoOkhttp(String tag) {
        mTag.add(tag);
    }

    /**
     * mTag is not cleared, so a later call cancels the same tags again; the isRegistered check
     * skips unregistering an adapter that never registered.
     */
    public void releaceTag() {
        for (String s : mTag) {
            OkHttpUtils2.getInstance().cancelTag(s);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * lastClickTime, duration and lastPostiton throttle like requests to one per row within a 2000
     * ms window of taps.
     */
    long lastClickTime;
    long duration = 2 * 1000;
    int lastPostiton = -1;

    protected void clickLick(final int position) {
        final SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(position);
        HttpUtils2.shareCirCleListLike(sharingcircleLiseBean.shareid, sharingcircleLiseBean.tabletag,
                WifiApplication.getInstance(), SHARECIRCLELISTLIKE, new OkminOkhttpCallBack<BaseDataResponse>() {
                    @Override
                    protected void onSuccess(BaseDataResponse data, final String json) {
                        if (DataUtils.isSuccess(data)) {
                            SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(position);
                            // The server toggles the like, and this message text tells which way;
                            // for example, likenum "10" becomes "9" with containuser 0.
                            // Integer.parseInt throws if likenum is not numeric.
                            if (data.message.contains("取消点赞")) {
                                sharingcircleLiseBean.likenum = "" + (Integer.parseInt(sharingcircleLiseBean.likenum) - 1);
                                sharingcircleLiseBean.containuser = 0;
                            } else {
                                sharingcircleLiseBean.likenum = "" + (Integer.parseInt(sharingcircleLiseBean.likenum) + 1);
                                sharingcircleLiseBean.containuser = 1;
                            }
                            RefreDataEvent refreDataEvent = new RefreDataEvent();
                            // Type 6 is posted after a like change; type 5 is used for deletes.
                            refreDataEvent.type = 6;
                            EventBus.getDefault().post(refreDataEvent);
                            notifyDataSetChanged();
                        }
                        DataUtils.showMsg(data);
                    }
                });
        addTagtoOkhttp(SHARECIRCLELISTLIKE);
    }

    /**
     * Example: a tap on row 3 after row 1 resets lastClickTime to 0, so the request is sent; a tap
     * 1000 ms later only plays the animation, and a tap 2500 ms after that one sends again. Each
     * tap moves lastClickTime, but without a SuperLikeLayout the method returns before that
     * update, so every tap sends.
     */
    protected void clickLickView(View v, int position) {
        final SharingcircleLiseBean bean = (SharingcircleLiseBean) mData.get(position);
        if (position != lastPostiton) {
            lastClickTime = 0;
        }
        if ((System.currentTimeMillis() - lastClickTime) > duration) {
            lastPostiton = position;
            clickLick(position);
            if (mSuperLikeLayout != null) mSuperLikeLayout.clearCount();
        }
        if (mSuperLikeLayout == null) return;
        Log.e("最后的", toString());
        LogUtils.e("最后的时间" + lastClickTime);
        lastClickTime = System.currentTimeMillis();
        int w = v.getWidth();
        int h = v.getHeight();
        int[] topLeft = new int[2];
        int[] parentTopLeft = new int[2];
        v.getLocationOnScreen(topLeft);
        mSuperLikeLayout.getLocationOnScreen(parentTopLeft);
        int xOffset = w / 2;
        int yOffset = h / 2;
        // x is the view's centre in screen coordinates, and y is its centre measured from the top
        // of the like layout.
        int x = topLeft[0] + xOffset;
        int y = topLeft[1] - parentTopLeft[1] + yOffset;
        mSuperLikeLayout.launch(x, y);
    }

    private SuperLikeLayout mSuperLikeLayout;

    public void setSuperLikeLayout(SuperLikeLayout superLikeLayout) {
        this.mSuperLikeLayout = superLikeLayout;
    }


    /**
     * Cancel dismisses the dialog, but ensure does not; the dialog closes only when the delete
     * succeeds.
     */
    protected void delResource(final int position) {
        mHintDialog = new HintDialog(mContext);
        mHintDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
            @Override
            public void ensure() {
                del(position);
            }

            @Override
            public void cancel() {
                mHintDialog.dismiss();
            }
        });
        mHintDialog.show();
    }

    private void del(int position) {
        SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(position);
        // A MyResourceAdapter with mType 2 deletes through the push-history call, and every other
        // adapter deletes its own resource; both use the same tag.
        if (!(this instanceof MyResourceAdapter && ((MyResourceAdapter) this).mType == 2)) {
            HttpUtils2.shareCirCleListDelMyResource(
                    sharingcircleLiseBean.shareid,
                    sharingcircleLiseBean.tabletag,
                    WifiApplication.getInstance(),
                    SHARECIRCLELISTDELMYRESOURCE,
                    new OkminOkhttpCallBack<BaseDataResponse>() {
                        @Override
                        protected void onSuccess(BaseDataResponse data, String json) {
                            disDelData(data);
                        }
                    });
        } else {
            HttpUtils2.shareCirCleListDelHisPush(
                    sharingcircleLiseBean.shareid,
                    sharingcircleLiseBean.tabletag,
                    WifiApplication.getInstance(),
                    SHARECIRCLELISTDELMYRESOURCE,
                    new OkminOkhttpCallBack<BaseDataResponse>() {
                        @Override
                        protected void onSuccess(BaseDataResponse data, String json) {
                            disDelData(data);
                        }
                    });
        }
    }

    /**
     * mData is not changed here. Success closes the dialog, posts type 5 and redraws; a delError
     * result posts and redraws but leaves the dialog open.
     */
    private void disDelData(BaseDataResponse data) {
        if (DataUtils.isSuccess(data)) {
            if (mHintDialog != null) mHintDialog.dismiss();
            refreDelData();
            notifyDataSetChanged();
        } else if (DataUtils.delError(data)) {
            refreDelData();
            notifyDataSetChanged();
        }
        DataUtils.showMsg(data);
    }

    private void refreDelData() {
        RefreDataEvent refreDataEvent = new RefreDataEvent();
        refreDataEvent.type = 5;
        EventBus.getDefault().post(refreDataEvent);
    }

    protected void play2Device(final int position) {
        String pinCode = PreferenceUtil.getPinCode(mContext);
        // Without a stored pin code, only the bind-device dialog is shown and no request is sent.
        if (TextUtils.isEmpty(pinCode)) {
            DialogUtil.showBindDeviceDialod(mContext);
        } else {
            SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(position);
            HttpUtils2.shareCirClePlayToDevice(sharingcircleLiseBean.shareid, sharingcircleLiseBean.tabletag, sharingcircleLiseBean.rurl,
                    WifiApplication.getInstance(), SHARECIRCLEPLAYTODEVICE, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
                        @Override
                        protected void onSuccess(BaseDataResponse data, String json) {
                            if (DataUtils.isSuccess(data)) {
                                SharingcircleLiseBean sharingcircleLiseBean = (SharingcircleLiseBean) mData.get(position);
                                // DataUtils.parseInt is used here, while likes use
                                // Integer.parseInt.
                                sharingcircleLiseBean.playnum = "" + (DataUtils.parseInt(sharingcircleLiseBean.playnum) + 1);
                                notifyDataSetChanged();
                            }
                            DataUtils.showMsg(data);
                        }
                    });
            addTagtoOkhttp(SHARECIRCLEPLAYTODEVICE);
        }
    }

    /**
     * Example: a tap on row 2 with nothing playing stops media, then plays row 2 and stores it in
     * mBeforePosition. A second tap on row 2 stops it and resets mBeforePosition to -1. A tap on
     * row 4 sends playState(false) to row 4, because mSelectPosition has already moved. Row 2's
     * flag is then cleared by synPlayState, once the posted stop event reaches this adapter.
     */
    protected void playSound(int position) {
        mSelectPosition = position;
        ReleaseMedia();
        if (mBeforePosition == mSelectPosition) {
            mBeforePosition = -1;
            return;
        }
        mBeforePosition = mSelectPosition;
        playSoundbyUrl(getUrl(mSelectPosition));
    }

    /**
     * Subclasses can override where the url comes from.
     */
    protected String getUrl(int position) {
        return ((SharingcircleLiseBean) mData.get(position)).rurl;
    }

    /**
     * Subclasses can override where the playing flag is stored.
     */
    protected void changePlayState(boolean isStar,int position) {
        ((SharingcircleLiseBean) mData.get(position)).selectPlay = isStar;
    }

    protected void playSoundbyUrl(String url) {
        // For ".zce" urls, the decoder's start and stop callbacks drive playState. Other urls are
        // marked playing at once and cleared when MediaManage reports completion. The url must not
        // be null.
        if (url.endsWith(".zce")) {
            if (mNativeMP3DecoderUtils == null) {
                mNativeMP3DecoderUtils = new NativeMP3DecoderUtils(mContext);
                mNativeMP3DecoderUtils.setOnPlayStateListener(new NativeMP3DecoderUtils.PlayStateAdapter() {
                    @Override
                    public void star() {
                        playState(true);
                    }

                    @Override
                    public void stop() {
                        playState(false);
                    }
                });
            }
            mNativeMP3DecoderUtils.playUrl(url);
        } else {
            playState(true);
            MediaManage.playSound(url, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playState(false);
                }
            });
        }
    }

    private void playState(boolean playing) {
        // Nothing happens when no row is selected or when the selected index is past the list end,
        // for example after a refresh returns fewer items.
        if (mData != null && mSelectPosition != -1) {
            if (mSelectPosition >= mData.size()) return;
            changePlayState(playing,mSelectPosition);
            notifyDataSetChanged();
            // Only a stop posts the sync event, so other lists clear their playing icons.
            if (!playing) {
                SynPlayStateEvent synPlayStateEvent = new SynPlayStateEvent();
                synPlayStateEvent.type = getType();
                EventBus.getDefault().post(synPlayStateEvent);
            }
        }
    }

    /**
     * Adapters not listed here get type 0, the same as a MyResourceAdapter whose mType is not 2.
     */
    private int getType() {
        int type = 0;
        if (this instanceof MyResourceAdapter) { //我的资源
            if (((MyResourceAdapter) this).mType == 2) {
                type = 1;
            } else {
                type = 0;
            }
        } else if (this instanceof SharingCircleListAdapter) {
            type = 3;
        } else if (this instanceof WeekHotAdapter) {
            type = 2;
        } else if (this instanceof UploadFileAdapter) {
            type = 4;
        }
        return type;
    }

    //收到同步播放事件的时候，当前播放的歌曲暂停
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void synPlayState(SynPlayStateEvent synPlayStateEvent) {
        // The playing flag of mBeforePosition is cleared for every event, including this adapter's
        // own.
        if (mBeforePosition != -1) {
            if (mData != null && mBeforePosition < mData.size()) {
                changePlayState(false,mBeforePosition);
                notifyDataSetChanged();
            }
            // mBeforePosition is kept only for events from the same adapter type, so the stop
            // toggle still works within this list; an event from another list makes the next tap
            // on the old row play again.
            if (getType() != synPlayStateEvent.type) {
                mBeforePosition = -1;
            }
        }
        LogUtils.e(mBeforePosition + "接收到同步事件" + mSelectPosition);
    }

    /**
     * mBeforePosition is kept, so a following playSound on that row is still treated as a stop.
     */
    public void ReleaseMedia() {
        playState(false);
        MediaManage.release();
        if (mNativeMP3DecoderUtils != null) {
            mNativeMP3DecoderUtils.releaseMusic();
        }
    }


    /**
     * Also forgets the playing row, so the next tap on any row starts playback.
     */
    public void closeMusice() {
        ReleaseMedia();
        mBeforePosition = -1;
    }

    public LoadStateListence mLoadStateListence;

    public void setLoadStateListence(LoadStateListence loadStateListence) {
        this.mLoadStateListence = loadStateListence;
    }

    public interface LoadStateListence {
        void success();

        void error();

        void before();

        void after();
    }

    /**
     * Gives empty success and error methods; before and after must still be written by the user of
     * this adapter.
     */
    public static abstract class LoadStateListenceAdapter implements LoadStateListence {

        @Override
        public void success() {

        }

        @Override
        public void error() {

        }

    }

    /**
     * Empty defaults from SharingListDataI, for adapters that load nothing themselves.
     */
    @Override
    public void initData(RefreshLayout mRefreshLayout) {

    }

    @Override
    public void loadMoreData(RefreshLayout mRefreshLayout) {

    }
}
