/*
 * Feeds a RecyclerView with share-circle entries fetched page by page through HttpUtils2. It works
 * in one of two modes picked by mType: 2 pages the play history by historyid, and any other value
 * pages the share list by shareid and tabletag. initData and loadMoreData store the RefreshLayout
 * and send a request whose callback passes the response to disposeResult. disposeResult fills or
 * extends mData and finishes that layout's refresh or load-more. The id "0" marks a first page:
 * initData sends it, and disposeResult uses it to clear the list and to choose what to finish.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.CircleImageView;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享圈
 */

public class SharingCircleListAdapter extends BaseRecyclerViewAdapter<SharingcircleLiseBean, SharingCircleListAdapter.ViewHolder> implements SharingListDataI {

    /**
     * View type for entries whose rtype is "1"; it selects item_sharing_circle_list in
     * onCreateViewHolder.
     */
    private final int TPYE_MY_CLOUD = 0;
    /**
     * View type for every other rtype, including null; it selects item_sharing_circle_list2.
     */
    private final int TPYE_MY_SHARE = 1;
    /**
     * Set only by the two-argument constructor. The one-argument constructor leaves the default 0,
     * which uses the share list.
     */
    private int mType;
    /**
     * Tags given to the two requests, and passed again to addTagtoOkhttp right after each request
     * is sent.
     */
    private static final String SHARECIRCLELIST = "shareCirCleList";
    private static final String SHARECIRCLEPLAYHISTORY = "shareCirClePlayHistory";
    /**
     * Holds whichever layout was stored last, and a response finishes that one, so it has to be
     * set before any request goes out.
     */
    private RefreshLayout mRefreshLayout;

    public SharingCircleListAdapter(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);
    }

    public SharingCircleListAdapter(Activity activity, int type) {
        this(activity);
        this.mType = type;
    }

    /**
     * Looks up the row views once. Both layouts are bound through it, so each needs every id that
     * onBindViewHolder touches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            this.mRootView = itemView;
            mTvName = mRootView.findViewById(R.id.tv_name_from);
            mTvLick = mRootView.findViewById(R.id.tv_lick);
            mTvPinglun = mRootView.findViewById(R.id.tv_pinglun);
            mTvResName = mRootView.findViewById(R.id.tv_res_name);
            mTvResTime = mRootView.findViewById(R.id.tv_res_time);
            mTvDate = mRootView.findViewById(R.id.tv_day);
            mTvShare = mRootView.findViewById(R.id.tv_share);
            mTvDataBm = mRootView.findViewById(R.id.tv_data_bm);
            mTvDel = mRootView.findViewById(R.id.tv_del);
            mIvTouxiang = mRootView.findViewById(R.id.iv_touxiang);
            mFlPlayBg = mRootView.findViewById(R.id.fl_play_bg);
            mRlsk = mRootView.findViewById(R.id.rl_sk);
            mLlsk = mRootView.findViewById(R.id.ll_sk);
            mLlsk2 = mRootView.findViewById(R.id.ll_sk2);
            mPlay = mRootView.findViewById(R.id.iv_icon_play);

        }

        private View mRootView;
        private TextView mTvName, mTvLick;
        private final TextView mTvPinglun, mTvResName, mTvResTime, mTvDate, mTvShare, mTvDataBm, mTvDel;
        private final CircleImageView mIvTouxiang;
        private final FrameLayout mFlPlayBg;
        private final RelativeLayout mRlsk;
        private final LinearLayout mLlsk;
        private final View mPlay;
        private final LinearLayout mLlsk2;

    }

    @Override
    public int getItemViewType(int position) {
        // Comparing with "1".equals lets a null rtype fall through to TPYE_MY_SHARE instead of
        // throwing.
        if ("1".equals(mData.get(position).rtype)) {
            return TPYE_MY_CLOUD;
        }
        return TPYE_MY_SHARE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TPYE_MY_CLOUD) {
            view = View.inflate(parent.getContext(), R.layout.item_sharing_circle_list, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_sharing_circle_list2, null);

        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SharingcircleLiseBean data = mData.get(position);
        // rtype "2" removes the background because a recycled holder may still carry one from an
        // rtype "1" row. Any other rtype leaves the name view and background as the holder last
        // had them.
        if ("1".equals(data.rtype)) {
            holder.mTvResName.setText(data.rtitle);
            holder.mRlsk.setBackgroundResource(DataUtils.getSharingCircle(data.likenum));
        } else if ("2".equals(data.rtype)) {
            holder.mTvResName.setText(data.ucontent);
            holder.mRlsk.setBackgroundDrawable(null);
        }
        ImgUils.setDafault(data.userimg, holder.mIvTouxiang, R.drawable.default_icon);
        holder.mTvName.setText(data.usernick);
        holder.mTvLick.setText(data.likenum);
        // The like view is drawn selected only when containuser equals 1.
        holder.mTvLick.setSelected(1 == data.containuser);
        holder.mTvPinglun.setText(data.commentnum);
        holder.mTvResTime.setText(data.rtime);
        holder.mTvShare.setText(data.playnum);
        // Mode 2 shows the second info block with playtime as the date. For rtype "1", its line is
        // edittime, "来自 ", then rfrom, with rfrom tinted #3EC1FD; for example, "10:30" and "X"
        // give "10:30来自 X" with "X" colored.
        if (mType == 2) {
            holder.mLlsk2.setVisibility(View.VISIBLE);
            holder.mLlsk.setVisibility(View.GONE);
            holder.mTvDate.setText(data.playtime);
            if ("1".equals(data.rtype)) {
                holder.mTvDataBm.setText(StringMatchesUtils.highlight(WifiApplication.getInstance(), (data.edittime + "来自 " + data.rfrom), data.rfrom, "#3EC1FD", 0, 0));
            } else if ("2".equals(data.rtype)) {
                // Cleared so that a recycled holder does not keep the line of an earlier rtype "1"
                // row.
                holder.mTvDataBm.setText("");
            }
        } else {
            holder.mLlsk2.setVisibility(View.GONE);
            holder.mLlsk.setVisibility(View.VISIBLE);
            holder.mTvDate.setText(data.edittime);
            holder.mLlsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Row and comment-count taps both report the position captured at bind time. They are
        // wired only while an item listener is set.
        if (null != mOnItenClickLisener) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
            holder.mTvPinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
        }
        // Play, like, share and delete taps pass the bound position to base-adapter methods.
        // selectPlay decides the play view's selected look.
        holder.mPlay.setSelected(data.selectPlay);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound(position);
            }
        });
        holder.mTvLick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLickView(v, position);
            }
        });
        holder.mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play2Device(position);
            }
        });
        holder.mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delResource(position);
            }
        });
    }

    @Override
    public void initData(RefreshLayout refreshLayout) {
        // Kept so disposeResult can finish refresh or load-more. Clearing the no-more-data flag
        // and turning load-more back on let paging resume after an earlier end of list.
        mRefreshLayout = refreshLayout;
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableLoadMore(true);
        // Both first-page calls send "0" as the id so that disposeResult treats the response as a
        // refresh. The count of 20 is a String for the history call and an int for the share call.
        if (mType == 2) {
            loadMorePush("0", "20");
        } else {
            loadMore("0", 20, "");
        }
    }

    @Override
    public void loadMoreData(RefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
        // The last loaded row supplies the next request's id: historyid in mode 2, otherwise
        // shareid together with its tabletag. For example, a last row with shareid "57" and
        // tabletag "a" sends loadMore("57", 20, "a").
        if (mData != null && mData.size() > 0) {
            if (mType == 2) {
                SharingcircleLiseBean data = mData.get(mData.size() - 1);
                loadMorePush(data.historyid, "20");
            } else {
                SharingcircleLiseBean data = mData.get(mData.size() - 1);
                loadMore(data.shareid, 20, data.tabletag);
            }
        } else {
            // With nothing loaded there is no row to page from, so load-more is finished at once
            // and no request is sent.
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * The callback captures shareid so that disposeResult can tell a first page ("0") from a later
     * one.
     */
    private void loadMore(final String shareid, int count, String tabletag) {
        HttpUtils2.shareCirCleList(shareid, count, tabletag, WifiApplication.getInstance(), SHARECIRCLELIST, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {
            @Override
            protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> result, String showStr) {
                disposeResult(result, shareid);
            }

            @Override
            public void onBefore(Request request, Object id) {
                super.onBefore(request, id);
                // The before and after hooks forward to the optional load-state listener around
                // each request.
                if (null != mLoadStateListence) {
                    mLoadStateListence.before();
                }
            }

            @Override
            public void onAfter(Object id) {
                super.onAfter(id);
                if (null != mLoadStateListence) {
                    mLoadStateListence.after();
                }
            }
        });
        addTagtoOkhttp(SHARECIRCLELIST);
    }

    /**
     * Follows the same flow as loadMore, but against the play-history request, keyed by historyid.
     */
    private void loadMorePush(final String historyid, String count) {
        HttpUtils2.shareCirClePlayHistory(historyid, count, WifiApplication.getInstance(), SHARECIRCLEPLAYHISTORY, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {
            @Override
            protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> result, String showStr) {
                disposeResult(result, historyid);
            }

            @Override
            public void onBefore(Request request, Object id) {
                super.onBefore(request, id);
                if (null != mLoadStateListence) {
                    mLoadStateListence.before();
                }
            }

            @Override
            public void onAfter(Object id) {
                super.onAfter(id);
                if (null != mLoadStateListence) {
                    mLoadStateListence.after();
                }
            }
        });
        addTagtoOkhttp(SHARECIRCLEPLAYHISTORY);
    }


    private void disposeResult(BaseDataResponse<SharingcircleLiseBean> result, String historyid) {
        // On success, a first page empties mData first, so a refresh replaces the list and a later
        // page is appended.
        if (DataUtils.isSuccess(result)) {
            if ("0".equals(historyid)) {
                mData.clear();
            }
            // ucontent is decoded in place before the rows are added, so binding shows the decoded
            // text.
            for (SharingcircleLiseBean data : result.data) {
                data.ucontent = DataUtils.decode(data.ucontent);
            }
            mData.addAll(result.data);
            notifyDataSetChanged();
            if ("0".equals(historyid)) {
                mRefreshLayout.finishRefresh();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            // When DataUtils.loadMore or DataUtils.loadNoComment accepts the response, load-more
            // ends in the no-more-data state. On a first page the refresh also ends and load-more
            // is switched off until initData turns it back on. The rows already in mData are kept.
            if (DataUtils.loadMore(result)||DataUtils.loadNoComment(result)) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                if ("0".equals(historyid)) {
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.setEnableLoadMore(false);
                }
            } else {
                // Any other failure ends both refresh and load-more, so no indicator is left
                // running.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
            DataUtils.showMsg(result);
        }
    }

}
