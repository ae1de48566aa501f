/*
 * Lists the user's own sharing-circle entries in a RecyclerView with two row layouts and
 * cursor-based paging through a RefreshLayout. initData loads the first page with cursor "0", and
 * loadMoreData continues from the last item already held. Both use the play-history request when
 * mType is 2 and the my-resource request otherwise, and both requests feed disposeResult, which
 * replaces or appends mData and closes the matching refresh or load-more state. getItemViewType
 * picks the row kind from each item's rtype, and onCreateViewHolder and onBindViewHolder branch on
 * that same value, so the three must stay in step.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class MyResourceAdapter extends BaseRecyclerViewAdapter<SharingcircleLiseBean, RecyclerView.ViewHolder> {

    /**
     * Row kind for items whose rtype is "1"; it is created as a MyShareViewHolder and bound by
     * dataMyShare.
     */
    private static final int TPYE_MY_CLOUD = 0;
    /**
     * Row kind for every other rtype; it is created as a MyResourceViewHolder and bound by
     * dataMyResource.
     */
    private static final int TPYE_MY_SHARE = 1;

    /**
     * Request tag for the my-resource list call, passed both to HttpUtils2 and to addTagtoOkhttp;
     * the play-history tag below is used the same way.
     */
    private static final String SHARECIRCLELISTMYRESOURCE = "shareCirCleListMyResource";

    private static final String SHARECIRCLEPLAYHISTORY = "shareCirClePlayHistory";
    /**
     * Selects the data source: 2 pages through play history by historyid, and any other value (0
     * when the one-argument constructor is used) pages through the resource list by shareid and
     * tabletag.
     */
    public int mType;
    /**
     * Refresh control last passed to initData or loadMoreData; disposeResult finishes its states,
     * so a load must go through one of those two methods first.
     */
    private RefreshLayout mRefreshLayout;

    public MyResourceAdapter(Activity mActivity,int type) {
        this(mActivity);
        mType=type;
    }

    public MyResourceAdapter(Activity mActivity) {
        super(mActivity);
        // Registers this adapter with the default EventBus when it is built, so both constructors
        // subscribe it.
        EventBus.getDefault().register(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two constants, but getItemViewType only
        // returns those two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TPYE_MY_SHARE) {
            View view = View.inflate(parent.getContext(), R.layout.item_sharing_circle_my_resource, null);
            holder = new MyResourceViewHolder(view);
        } else if (viewType == TPYE_MY_CLOUD) {
            View view = View.inflate(parent.getContext(), R.layout.item_sharing_circle_my_resource_share, null);
            holder = new MyShareViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        SharingcircleLiseBean bean = mData.get(position);
        // Only the exact string "1" gives the cloud kind; a null or any other rtype falls to the
        // share kind.
        return "1".equals(bean.rtype) ? TPYE_MY_CLOUD : TPYE_MY_SHARE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the kind from the item, so the cast below matches the holder that
        // onCreateViewHolder built for the same kind.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TPYE_MY_SHARE) {
            dataMyResource(position, (MyResourceViewHolder) holder);
        } else if (itemViewType == TPYE_MY_CLOUD) {
            dataMyShare(position, (MyShareViewHolder) holder);
        }
    }

    @Override
    public void initData(RefreshLayout refresh) {
        this.mRefreshLayout = refresh;
        // Clears any earlier no-more-data flag so a fresh first page can be followed by further
        // pages.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableLoadMore(true);
        if(mType==2){
            // Cursor "0" marks the first page; disposeResult uses it to clear the list and finish
            // the refresh rather than the load-more.
            loadMorePush("0", "20");
        }else{
            loadMore("0", 20,"");
        }

    }

    @Override
    public void loadMoreData(RefreshLayout refresh) {
        this.mRefreshLayout = refresh;
        // With nothing loaded there is no last item to page from, so the load-more spinner is just
        // closed.
        if (mData == null || mData.size() <= 0) {
            mRefreshLayout.finishLoadMore();
            return;
        }
        // The last item supplies the cursor: if its shareid is "57", the next list request sends
        // "57", its tabletag and a page size of 20.
        SharingcircleLiseBean bean = mData.get(mData.size() - 1);

        if(mType==2){
            loadMorePush(bean.historyid, "20");
        }else{
            loadMore(bean.shareid, 20,bean.tabletag);
        }


    }

    private void loadMorePush(final String historyid, String pagesize) {
        // Requests a page of play history; onBefore and onAfter drive the optional load-state
        // listener, and onSuccess hands the response and cursor to disposeResult.
        HttpUtils2.shareCirClePlayHistory( historyid, pagesize, WifiApplication.getInstance(), SHARECIRCLEPLAYHISTORY, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {
            @Override
            public void onBefore(Request request, Object optional) {
                super.onBefore(request, optional);
                if (mLoadStateListence != null) {
                    mLoadStateListence.before();
                }
            }

            @Override
            public void onAfter(Object optional) {
                super.onAfter(optional);
                if (mLoadStateListence != null) {
                    mLoadStateListence.after();

                }
            }
            @Override
            protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> bade, String msg) {
                disposeResult(bade, historyid);

            }


        });
        addTagtoOkhttp(SHARECIRCLEPLAYHISTORY);
    }


    private void loadMore(final String shareid, int pagesize,String tableTag) {
        // Same flow as loadMorePush, but for the resource list, with the paging key made of
        // shareid and tableTag.
        HttpUtils2.shareCirCleListMyResource( shareid, pagesize,tableTag, WifiApplication.getInstance(), SHARECIRCLELISTMYRESOURCE, new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {
            @Override
            public void onBefore(Request request, Object optional) {
                super.onBefore(request, optional);
                if (mLoadStateListence != null) {
                    mLoadStateListence.before();
                }
            }

            @Override
            public void onAfter(Object optional) {
                super.onAfter(optional);
                if (mLoadStateListence != null) {
                    mLoadStateListence.after();

                }
            }
            @Override
            protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> bade, String msg) {
                disposeResult(bade, shareid);

            }

        });
        addTagtoOkhttp(SHARECIRCLELISTMYRESOURCE);
    }

    /**
     * Shared result handler for both requests; shareid is whichever cursor was sent, historyid
     * included, and only "0" counts as a first page.
     */
    private void disposeResult(BaseDataResponse<SharingcircleLiseBean> bade, String shareid) {
        if (DataUtils.isSuccess(bade)) {


            // A first page replaces the list instead of appending to it.
            if ("0".equals(shareid)) {
                mData.clear();
            }
            for (SharingcircleLiseBean bean : bade.data) {
                // ucontent is decoded in place before the items are stored; other fields are kept
                // as received.
                bean.ucontent = DataUtils.decode(bean.ucontent);
            }
            mData.addAll(bade.data);

            notifyDataSetChanged();
            if ("0".equals(shareid)) {
                mRefreshLayout.finishRefresh();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            // An end-of-data or no-comment status stops further load-more; on a first page it also
            // empties the list and disables load-more.
            if (DataUtils.loadMore(bade) || DataUtils.loadNoComment(bade)) {
                //没有更多数据了
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                if ("0".equals(shareid)) {
                    mData.clear();
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.setEnableLoadMore(false);
                    notifyDataSetChanged();
                }
            } else {
                // Any other failure closes both spinners so neither stays running.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
            // Every failure path shows the response message.
            DataUtils.showMsg(bade);
        }
    }

    private void dataMyResource(final int position, MyResourceViewHolder holder) {
        final SharingcircleLiseBean bean = mData.get(position);
        // edittime must have at least three "/"-separated parts: the second is shown as the month,
        // the third up to its first space as the day; fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] split = bean.edittime.split("/");
        holder.mTvday.setText(DataUtils.fillZero(split[2].split(" ")[0]));
        holder.mTvMon.setText(DataUtils.fillZero(split[1]));

        holder.mTvName.setText(bean.ucontent);
        holder.mTvResTime.setText(bean.rtime);
        // The row click is wired only if a listener is set at bind time; the captured position is
        // the bound one, and notifyDataSetChanged rebinds rows after every load.
        if (mOnItenClickLisener != null) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
        }
        holder.mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delResource(position);
            }
        });

        // The play button's selected state mirrors the item's selectPlay flag, so a rebind after
        // selectPlay changes updates it.
        holder.mPlay.setSelected(bean.selectPlay);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(position);

            }
        });

    }

    private void dataMyShare(final int position, MyShareViewHolder holder) {
        final SharingcircleLiseBean bean = mData.get(position);
        String[] split = bean.edittime.split("/");
        holder.mTvday.setText(DataUtils.fillZero(split[2].split(" ")[0]));
        holder.mTvMon.setText(DataUtils.fillZero(split[1]));

        // Shows edittime followed by the source, with the rfrom text highlighted in the given
        // colour.
        holder.mTvData.setText(StringMatchesUtils.highlight(WifiApplication.getInstance(), bean.edittime + "来自 " + bean.rfrom, bean.rfrom, "#3EC1FD", 0, 0));

        if (mOnItenClickLisener != null) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
        }
        holder.mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delResource(position);
            }
        });
        holder.mPlay.setSelected(bean.selectPlay);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(position);

            }
        });

        // The first line is fixed text with "我" highlighted, and the item's rtitle follows on the
        // next line.
        holder.mTvName.setText(StringMatchesUtils.highlight(WifiApplication.getInstance(), "我分享了一个歌曲\n" + bean.rtitle, "我", "#3EC1FD", 0, 0));
        // The background drawable is chosen from likenum by DataUtils.getSharingCircle.
        holder.mLLsk.setBackgroundResource(DataUtils.getSharingCircle(bean.likenum));
    }


    /**
     * Holder for rows of any rtype other than "1"; views are looked up once here and reused on
     * every bind.
     */
    public class MyResourceViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private TextView mTvName;
        private TextView mTvday;
        private TextView mTvMon;
        private TextView mTvResTime;
        private TextView mTvDel;
        private View mPlay;

        public MyResourceViewHolder(View rootView) {
            super(rootView);
            mRootView = rootView;
            mTvName = (TextView) rootView.findViewById(R.id.tv_name_from);
            mTvDel = (TextView) rootView.findViewById(R.id.tv_del);
            mTvday = (TextView) rootView.findViewById(R.id.iv_day);
            mTvMon = (TextView) rootView.findViewById(R.id.iv_month);
            mTvResTime = (TextView) rootView.findViewById(R.id.tv_res_time);
            mPlay = rootView.findViewById(R.id.fl_play_bg);

        }

    }

    /**
     * Holder for rtype "1" rows; its play target is iv_icon_play, and it adds the tv_data text and
     * the ll_sk container.
     */
    public class MyShareViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private final TextView mTvData;
        private TextView mTvName;
        private TextView mTvday;
        private TextView mTvMon;
        private TextView mTvDel;
        private final LinearLayout mLLsk;

        private View mPlay;

        public MyShareViewHolder(View rootView) {
            super(rootView);
            mRootView = rootView;
            mTvName = (TextView) rootView.findViewById(R.id.tv_name_from);
            mTvDel = (TextView) rootView.findViewById(R.id.tv_del);
            mTvday = (TextView) rootView.findViewById(R.id.iv_day);
            mTvMon = (TextView) rootView.findViewById(R.id.iv_month);
            mTvData = (TextView) rootView.findViewById(R.id.tv_data);
            mLLsk = (LinearLayout) rootView.findViewById(R.id.ll_sk);
            mPlay = rootView.findViewById(R.id.iv_icon_play);

        }

    }

}
