/*
 * Shows a list of audio tracks, either for one album or for a search term, and lets the user play,
 * preview, share or download them. Album mode starts from a serializable "albumtype" extra:
 * `initData` requests the album header details and, at the same time, the first page of tracks.
 * Search mode starts from a "searchname" extra and only requests search pages. Both modes fetch
 * further pages on load-more, sending the current `mPage` and a page size of "20". Tapping a row
 * broadcasts the whole current list with the tapped position for playback on a device. The arrow
 * opens a per-track dialog, and multi-select mode collects checked rows into one JSON batch for
 * `DownLoadService`.
 */
package com.fenbetia.common.aispeech;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adapter.AIListRecycleViewAdapter;
import com.fenbetia.common.appbar.AppBarStateChangeListener;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.dialog.AIListSelectDialog;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.model.AIBaseResult;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.model.AIalbumDetailsBean;
import com.fenbetia.common.model.AImusicBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.AispeechUtils;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.MediaManage;
import com.http.download.DownLoadService;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AISpeechListActivity extends OkminBaseCompatActivity {
    /**
     * Set only in album mode and null in search mode; `getSong2List` and the album-details request
     * dereference it, so they must only run when `searchname` is null.
     */
    private AIHomeBean.AlbumListBean mIntData;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private View mTextTitle;
    private ImageView mIvFace;
    private TextView mTvSongAuth;
    private TextView mTvSongReleaseTime;
    private ImageView mIvBg;
    private TextView mTvTitleBYList;
    private TextView mTvTitleDetail;
    private RecyclerView mRecyclerView;
    private AIListRecycleViewAdapter mAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty successful page, so
     * a failed or empty reply makes the next load-more ask for the same page again.
     */
    private int mPage = 1;
    private View mFlContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aispeech_list;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.immersive(this);
    }


    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextTitle = findViewById(R.id.text_title);
        StatusBarUtil.setPaddingSmart(this, mToolbar);
        // Read before `initRecycle` and `initData` run, because both pick between album and search
        // requests by whether this is null.
        searchname = getIntent().getStringExtra("searchname");
        mIvFace = (ImageView) findViewById(R.id.iv_face);
        mIvBg = (ImageView) findViewById(R.id.iv_banner_bg);
        mTvTitleBYList = (TextView) findViewById(R.id.tv_title_by_list);
        mTvTitleDetail = (TextView) findViewById(R.id.tv_title_detail);
        mTvSongAuth = (TextView) findViewById(R.id.tv_song_auth);
        mTvSongReleaseTime = (TextView) findViewById(R.id.tv_song_release_time);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Must be assigned before `initRecycle`, which registers the load-more listener on it.
        mRefre = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        initRecycle();
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        download_selector = (LinearLayout) findViewById(R.id.download_selector);
        download_selector.setOnClickListener(this);
        more_selector = (TextView) findViewById(R.id.more_selector);
        more_selector.setOnClickListener(this);
        download_layout = (RelativeLayout) findViewById(R.id.download_layout);
        push_download = (RelativeLayout) findViewById(R.id.push_download);
        download_cancel = (TextView) findViewById(R.id.download_cancel);
        download_cancel.setOnClickListener(this);
        download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(this);
        download_text = (TextView) findViewById(R.id.download_text);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            private int lastScrollY = 0;
            private int maxh;
            private int mScrollY = 0;
            // Masking with 0x00FFFFFF clears the header colour's alpha byte so a computed alpha
            // can be ORed into the top 8 bits.
            private int color = ContextCompat.getColor(getApplicationContext(), R.color.color_header) & 0x00FFFFFF;

            @Override
            public void onVerticalOffset(int verticalOffset) {
                // Fades the title in and the toolbar background up as the app bar collapses. For
                // example, with a total scroll range of 300 and an offset of -150, `off` is 150,
                // the title alpha is 0.5 and the background alpha is 255*150/300 = 127 (integer
                // division).
                int off = Math.abs(verticalOffset);
                maxh = mAppBarLayout.getTotalScrollRange();
                // When the previous offset already reached the full range, this update is skipped
                // and only `lastScrollY` is recorded.
                if (lastScrollY < maxh) {
                    off = Math.min(maxh, off);
                    // Since `off` was just clamped to `maxh`, this always equals `off`.
                    mScrollY = off <= maxh ? off : maxh;
                    mTextTitle.setAlpha(mScrollY * 1.0f / maxh);
                    int alpha = 255 * mScrollY / maxh;
                    // Shifting alpha by 24 puts it in the ARGB alpha byte, above the masked RGB
                    // colour.
                    mToolbar.setBackgroundColor((alpha << 24) | color);
                }
                lastScrollY = off;
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }
        });
        // A null search term means album mode: the album bean must be present in the intent, and
        // its title becomes the screen title.
        if (searchname == null) {
            mIntData = (AIHomeBean.AlbumListBean) getIntent().getSerializableExtra("albumtype");
            setTitle(mIntData.title);
        } else {
            title_search_none = (RelativeLayout) findViewById(R.id.title_search_none);
            title_search_none.setVisibility(View.GONE);
            setTitle(getString(R.string.title_activity_search_fragment));
            // In search mode there is no album header, so the app bar is shrunk to a fixed 200
            // (layout params are in pixels).
            ViewGroup.LayoutParams layoutParams = mAppBarLayout.getLayoutParams();
            layoutParams.height = 200;
            mAppBarLayout.setLayoutParams(layoutParams);
        }

    }
    private SmartRefreshLayout mRefre;

    private void initRecycle() {
        // Loading overlay, hidden in `onAfter` of both list requests.
        mFlContent = findViewById(R.id.ll_loading);

        // Load-more repeats whichever request `initData` used, picking it again from `searchname`
        // and sending the current `mPage`.
        mRefre.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (searchname == null) {
                    getSong2List();
                } else { //搜索情况
                    getSongSList();
                }
            }
        });
        mAdapter = new AIListRecycleViewAdapter();
        // A row tap sends the list to the device, starting at that row; the arrow opens the
        // per-track action dialog.
        mAdapter.setAIListI(new AIListRecycleViewAdapter.AIListI() {
            @Override
            public void onItemClick(int position) {
                paly2Device(position);

            }

            @Override
            public void onArrowClick(int position) {
                LogUtils.e("条目点击");
                selectDialog(position);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_selector://全选
                // `setAllSelector` returns a boolean that picks the label: when it returns true
                // the label offers "deselect all", otherwise "select all".
                download_text.setText(mAdapter.setAllSelector() ? R.string.dis_all_selection_title : R.string.all_selection_title);
                break;
            case R.id.more_selector://多选下载
                // Entering multi-select shows the selection bar, turns on checkboxes in the
                // adapter, resets the label to "select all" and hides `push_download`; cancel
                // reverses each of these.
                download_layout.setVisibility(View.VISIBLE);
                mAdapter.setEnSelector(true);
                download_text.setText(R.string.all_selection_title);
                push_download.setVisibility(View.GONE);

                break;
            case R.id.download_cancel://关闭多选
                download_layout.setVisibility(View.GONE);
                mAdapter.setEnSelector(false);
                push_download.setVisibility(View.VISIBLE);
                break;
            case R.id.download://下载
                // The icon's selected state flips only when something is checked, but `download()`
                // always runs; with nothing checked it queues nothing.
                if (mAdapter.hasSelect()) {
                    v.setSelected(!v.isSelected());
                }
                download();
                break;
        }
    }

    private AIListSelectDialog mAiListSelectDialog;

    /**
     * A new dialog is built on each arrow tap, bound to the row at `position`; `position` is
     * captured so the dialog's device-play action uses the same row.
     */
    private void selectDialog(final int position) {
        mAiListSelectDialog = new AIListSelectDialog(mContext);
        mAiListSelectDialog.show();
        mAiListSelectDialog.setData(mAdapter.getData().get(position));
        mAiListSelectDialog.setOnAIListSelectListener(new AIListSelectDialog.AIListSelectListener() {
            @Override//试听
            public void audition(AImusicBean bean) {
                // Previews locally from `playUrl64` through `auditions`, not on the device.
                auditions(bean.playUrl64);
            }

            @Override//发送到设备播放
            public void play2Device(AImusicBean bean) {
                paly2Device(position);
            }

            @Override//下载
            public void download(AImusicBean bean) {
                // The album id is converted to a string here; `downloadgo` turns "0" into "-1".
                downloadgo(bean.playUrl64, bean.albumId + "", bean.trackTitle);
            }

            @Override//分享
            public void share(AImusicBean bean) {
                // The action dialog is dismissed before the share dialog opens, so the two are not
                // stacked.
                mAiListSelectDialog.dismiss();
                SharingCircleEditContentDialog tEditContentDialog = new SharingCircleEditContentDialog(mContext, bean.playUrl64, bean.duration + "", bean.albumTitle, bean.trackTitle);
                tEditContentDialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        if (searchname == null) {
            // The album header request and the first track page (`getSong2List` below) are fired
            // together, so either reply may arrive first.
            AispeechUtils.albumDetails(mIntData.album_id, "albumsearch", new OkminOkhttpCallBack<AIBaseResult<AIalbumDetailsBean>>() {
                @Override
                protected void onSuccess(AIBaseResult<AIalbumDetailsBean> reply, String msg) {
                    LogUtils.e("data=" + reply.data);
                    // Three outcomes: a success with data fills the header from the first element;
                    // a success with an empty list shows a toast; anything else is passed to
                    // `showMsg`.
                    if (AISpeechDataUtils.isSuccess(reply) && !AISpeechDataUtils.isListEmpty(reply.data)) {
                        AIalbumDetailsBean aIalbumDetailsBean = reply.data.get(0);
                        mTvTitleBYList.setText(aIalbumDetailsBean.title);
                        // Falls back to tags only when `intro` is null, not when it is empty.
                        mTvTitleDetail.setText(aIalbumDetailsBean.intro == null ? aIalbumDetailsBean.tags : aIalbumDetailsBean.intro);
                        String author = aIalbumDetailsBean.author;
                        if (TextUtils.isEmpty(author)) {
                            author = "未知";
                        }
                        mTvSongAuth.setText(String.format(StringMatchesUtils.getString(R.string.song_auth), author));
                        mReleaseTime = aIalbumDetailsBean.releaseTime;
                        // `mTotal` may still be 0 here if the track page has not arrived yet;
                        // `getSong2List` rewrites this line once it knows the total.
                        mTvSongReleaseTime.setText(String.format(StringMatchesUtils.getString(R.string.song_release_time), mTotal, mReleaseTime));

                        // After the small cover loads into the face image, a blurred copy of it
                        // (sampling 2, done asynchronously) becomes the banner background.
                        ImageLoaderUtils.getInstance().getImgFromNetByUrl(aIalbumDetailsBean.coverUrlSmall, mIvFace, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Blurry.with(mContext).sampling(2).async().from(loadedImage).into(mIvBg);
                            }
                        });
                    } else if (AISpeechDataUtils.isSuccess(reply)) {
                        ToastUtils.showError("当前没有专辑数据");
                    } else {
                        AISpeechDataUtils.showMsg(reply);
                    }
                }
            });
            getSong2List();
        } else {
            getSongSList();
        }
    }

    //搜索音乐
    private void getSongSList() {
        AispeechUtils.musicSearch(searchname, mPage, "20", "searchByAlbumId", new OkminOkhttpCallBack<AIBaseResult<AImusicBean>>() {
            @Override
            public void onAfter(Object o) {
                // Whatever the outcome, hides the loading overlay and ends the load-more
                // animation.
                super.onAfter(o);
                mFlContent.setVisibility(View.GONE);
                mRefre.finishLoadMore();
            }

            @Override
            protected void onSuccess(AIBaseResult<AImusicBean> reply, String msg) {
                LogUtils.e("data=" + reply.data);
                if (AISpeechDataUtils.isSuccess(reply) && !AISpeechDataUtils.isListEmpty(reply.data)) {
                    ++mPage;
                    for (AImusicBean pAImusicBean : reply.data) {
                        // Titles are rewritten through `getSongName` from the album and track
                        // titles before the adapter sees them; device play, download names and
                        // sharing all use the rewritten titles.
                        pAImusicBean.trackTitle = AISpeechDataUtils.getSongName(pAImusicBean.albumTitle, pAImusicBean.trackTitle);
                    }
                    mAdapter.setData(reply.data);
                } else if (AISpeechDataUtils.isSuccess(reply)) {
                    // An empty page after the first disables load-more with a "no more data"
                    // toast; an empty first page only shows "no data" and leaves load-more
                    // enabled.
                    if (mPage > 1) {
                        ToastUtils.showError("没有更多数据");
                        mRefre.setEnableLoadMore(false);
                    } else {
                        ToastUtils.showError("当前没有数据");
                    }
                } else {
                    AISpeechDataUtils.showMsg(reply);
                }
            }
        });
    }

    //专辑详情->专辑id接口分类搜索
    private void getSong2List() {
        // Album-mode listing by album id; it relies on `mIntData`, so it is valid only when
        // `searchname` is null.
        AispeechUtils.searchByAlbumId(mIntData.album_id, mPage, "20", "searchByAlbumId", new OkminOkhttpCallBack<AIBaseResult<AImusicBean>>() {
            @Override
            public void onAfter(Object o) {
                super.onAfter(o);
                mFlContent.setVisibility(View.GONE);
                mRefre.finishLoadMore();
            }

            @Override
            protected void onSuccess(AIBaseResult<AImusicBean> reply, String msg) {
                LogUtils.e("data=" + reply.data);
                if (AISpeechDataUtils.isSuccess(reply) && !AISpeechDataUtils.isListEmpty(reply.data)) {
                    ++mPage;
                    for (AImusicBean pAImusicBean : reply.data) {
                        pAImusicBean.trackTitle = AISpeechDataUtils.getSongName(pAImusicBean.albumTitle, pAImusicBean.trackTitle);
                    }
                    mAdapter.setData(reply.data);
                    // The reply's total replaces `mTotal` on each non-empty page and refreshes the
                    // count and release-time line.
                    mTotal = reply.total;
                    mTvSongReleaseTime.setText(String.format(StringMatchesUtils.getString(R.string.song_release_time), mTotal, mReleaseTime));
                } else if (AISpeechDataUtils.isSuccess(reply)) {
                    if (mPage > 1) {
                        ToastUtils.showError("没有更多数据");
                        mRefre.setEnableLoadMore(false);
                    } else {
                        ToastUtils.showError("当前没有数据");
                    }

                } else {
                    AISpeechDataUtils.showMsg(reply);
                }
            }
        });
    }


    private void auditions(String url) {
        // Releases whatever `MediaManage` was playing before starting the new URL; the completion
        // listener does nothing.
        MediaManage.release();
        MediaManage.playSound_1(WifiApplication.getInstance(), url, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

    }

    /**
     * Shared by the album-details and track-list callbacks, which may finish in either order. Each
     * one re-formats the same line with the latest pair, and the empty default keeps the formatted
     * text from showing "null".
     */
    private int mTotal;
    private String mReleaseTime = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases preview playback when the screen is destroyed.
        MediaManage.release();

    }

    /**
     * Builds one JSON string per loaded row (id, url and name) and broadcasts them with the tapped
     * index. For example, with 3 rows loaded and row 1 tapped, "data" holds 3 strings and
     * "position" is 1. "sortid" comes from the tapped row's album id.
     */
    private void paly2Device(int position) {
        AImusicBean pAImusicBean = mAdapter.getData().get(position);
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            JSONObject object = new JSONObject();
            try {
                AImusicBean musicBean = mAdapter.getData().get(i);
                object.put("id", musicBean.id);
                object.put("url", musicBean.playUrl64);
                object.put("name", musicBean.trackTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.add(object.toString());
        }
        Intent intent = new Intent("mp3_playsonghan");
        intent.putExtra("mis_location", false);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("data", data);
        intent.putExtra("pincode", Sp.getPincode());
        intent.putExtra("sortid", pAImusicBean.albumId + "");
        sendBroadcast(intent);
    }

    private ImageView download;
    private TextView download_cancel;
    private RelativeLayout download_layout;
    private LinearLayout download_selector;
    private TextView download_text;
    private TextView more_selector;
    private RelativeLayout push_download;
    private RelativeLayout title_search_none;

    /**
     * Queues one track for download. An id of "0" is sent as "-1". The file name is the title plus
     * the URL's extension: for example, a URL ending "/b.mp3" with the title "Song" gives
     * "Song.mp3". The URL must contain a '.', otherwise `substring(-1)` throws an exception that
     * the JSON catch does not handle.
     */
    public void downloadgo(String playUrl64, String Id, String trackTitle) {
        if ("0".equals(Id)) {
            Id = "-1";
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject obj2 = new JSONObject();
        try {
            obj2.put(DownLoadService.DOWNDIR, "云端下载");
            obj2.put(DownLoadService.DOWNURL, playUrl64);
            obj2.put(DownLoadService.DOWNID, Id);
            int beginIndex = playUrl64.lastIndexOf(".");
            String prefix = playUrl64.substring(beginIndex);
            Log.d("wzg", "prefix=" + prefix);
            obj2.put(DownLoadService.DOWNNAME, trackTitle + prefix);
            jsonArray.put(obj2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The service is started only when the single entry was built without a JSON error.
        if (jsonArray.length() > 0) {
            LogUtils.e("数据=" + jsonArray.toString());
            DownLoadService.startDownLoadService(mContext, jsonArray.toString(), true);
        }
    }

    /**
     * Walks the adapter's selection flags, treating index i as the same row in the data list. Each
     * checked row becomes one JSON entry with its album id unconverted (no "0" mapping here). All
     * checked rows go to `DownLoadService` in a single call.
     */
    public void download() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mAdapter.getSelectionStatus().size(); i++) {
            if (mAdapter.getSelectionStatus().get(i)) {
                JSONObject obj2 = new JSONObject();
                try {
                    obj2.put(DownLoadService.DOWNDIR, "云端下载");
                    AImusicBean musicBean = mAdapter.getData().get(i);
                    String playUrl64 = musicBean.playUrl64;
                    obj2.put(DownLoadService.DOWNURL, playUrl64);
                    obj2.put(DownLoadService.DOWNID, musicBean.albumId);
                    int beginIndex = playUrl64.lastIndexOf(".");
                    String prefix = playUrl64.substring(beginIndex);
                    Log.d("wzg", "prefix=" + prefix);
                    obj2.put(DownLoadService.DOWNNAME, musicBean.trackTitle + prefix);
                    jsonArray.put(obj2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The flag is cleared even if building that row's entry failed, so every checked
                // row is unchecked after a download attempt.
                mAdapter.getSelectionStatus().set(i, false);
            }
        }
        if (jsonArray.length() > 0) {
            LogUtils.e("数据=" + jsonArray.toString());
            DownLoadService.startDownLoadService(mContext, jsonArray.toString(), true);
            // Redraws the rows so the cleared checkboxes show; this only happens when at least one
            // entry was queued.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search term from the intent; null selects album mode throughout the screen.
     */
    String searchname = null;
}
