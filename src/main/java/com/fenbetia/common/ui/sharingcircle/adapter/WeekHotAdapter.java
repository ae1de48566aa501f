/*
 * Shows a ranked list of shared items from the weekly-rank request, with medal icons on the first
 * three rows and numbers on the rest. initData calls loadMore with shareid "0", which the callback
 * treats as a refresh: it clears the list and finishes the refresh. loadMoreData passes the last
 * item's shareid, and the callback appends and finishes the load-more. Taps on a row go to the
 * item listener, taps on the like view go to clickLickView, and taps on the play view go to
 * playSound, all in the base class. The adapter registers with EventBus when built, and the base
 * class's releaceTag undoes this.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.SharingcircleLiseBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.CircleImageView;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 周热门
 *
 */

public class WeekHotAdapter extends BaseRecyclerViewAdapter<SharingcircleLiseBean, WeekHotAdapter.ViewHolder> {

    /**
     * Used as the request tag and also recorded through addTagtoOkhttp, so releaceTag can cancel
     * the request.
     */
    private String SHARECIRCLELISTWEEKRANK = "shareCirCleListWeekRank";
    /**
     * Set by initData or loadMoreData before each loadMore, because the response callback finishes
     * refresh or load-more on whichever layout was stored last.
     */
    private RefreshLayout mRefreshLayout;

    public WeekHotAdapter(Activity context) {
        super(context);
        // Registration lets the base class's synPlayState receive SynPlayStateEvent; releaceTag
        // must run later to unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public WeekHotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_sharing_week_hot, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SharingcircleLiseBean bean = mData.get(position);
        // Views are recycled, so the text is cleared first; otherwise a row that showed "4" and is
        // rebound to position 0 would keep the number beside the medal.
        holder.mTvRanking.setText("");
        // Positions 0 to 2 get medal drawables; position 5, for example, clears the drawables and
        // shows "6".
        if (position == 0) {
            holder.mTvRanking.setCompoundDrawables(getDrawable(R.drawable.icon_number1), null, null, null);
        } else if (position == 1) {
            holder.mTvRanking.setCompoundDrawables(getDrawable(R.drawable.icon_number2), null, null, null);
        } else if (position == 2) {
            holder.mTvRanking.setCompoundDrawables(getDrawable(R.drawable.icon_number3), null, null, null);
        } else {
            holder.mTvRanking.setCompoundDrawables(null, null, null, null);
            holder.mTvRanking.setText("" + (position + 1));
        }
        // likenum is a string that clickLick updates locally after a like toggles.
        holder.mTvLick.setText(bean.likenum);
        // rtype "1" shows the title and "2" shows the user content decoded in loadMore; any other
        // value leaves whatever text the recycled row had.
        if ("1".equals(bean.rtype)) {
            holder.mTvResName.setText(bean.rtitle);
        } else if ("2".equals(bean.rtype)) {
            holder.mTvResName.setText(bean.ucontent);
        }

        holder.mTvUserNick.setText(bean.usernick);
        ImgUils.setDafault(bean.userimg, holder.mTvTouxing, R.drawable.default_icon);

        // The click listener captures the position at bind time and is attached only if a listener
        // was set by then.
        if (mOnItenClickLisener != null) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
        }

        // Selected means the current user has liked the item; clickLick flips containuser between
        // 0 and 1.
        holder.mTvLick.setSelected(1 == bean.containuser);
        holder.mTvLick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLickView(v, position);
            }
        });

        // selectPlay is written through changePlayState while sound plays, so the icon follows
        // playback after each notifyDataSetChanged.
        holder.mPlay.setSelected(bean.selectPlay);

        holder.mPlay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                playSound(position);
                                            }
                                        }

        );
    }

    /**
     * setCompoundDrawables draws with the drawable's bounds, so the bounds are set to its minimum
     * size or the medal would not appear.
     */
    private Drawable getDrawable(int resId) {
        Drawable drawable = WifiApplication.getInstance().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    public void initData(RefreshLayout mRefreshLayout) {
        this.mRefreshLayout = mRefreshLayout;
        // Load-more is switched off for this list, so loadMoreData only runs if something turns it
        // back on.
        mRefreshLayout.setEnableLoadMore(false);
        loadMore("0", 20, "");
    }

    @Override
    public void loadMoreData(RefreshLayout mRefreshLayout) {
        this.mRefreshLayout = mRefreshLayout;
        // With an empty list no request is sent, and the layout's load-more is not finished here.
        if (mData != null && mData.size() > 0) {
            SharingcircleLiseBean sharingcircleLiseBean = mData.get(mData.size() - 1);
            loadMore(sharingcircleLiseBean.shareid, 20, sharingcircleLiseBean.tabletag);
        }
    }

    /**
     * Only shareid is read again, in the callback, to choose between refresh and append handling.
     */
    private void loadMore(final String shareid, int pageSize, String tabletag) {
        HttpUtils2.shareCirCleListWeekRank(WifiApplication.getInstance(), SHARECIRCLELISTWEEKRANK,
                new OkminOkhttpCallBack<BaseDataResponse<SharingcircleLiseBean>>() {

                    @Override
                    protected void onSuccess(BaseDataResponse<SharingcircleLiseBean> data, String json) {
                        if (DataUtils.isSuccess(data)) {
                            // A first load replaces the old rows instead of appending to them.
                            if ("0".equals(shareid)) {
                                mData.clear();
                            }
                            // ucontent is decoded before the items join mData, so binding shows
                            // readable text for rtype "2".
                            for (SharingcircleLiseBean datum : data.data) {
                                datum.ucontent = DataUtils.decode(datum.ucontent);
                            }
                            mData.addAll(data.data);
                            notifyDataSetChanged();
                            if ("0".equals(shareid)) {
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }
                        } else {
                            // When DataUtils.loadMore reports true, load-more is also marked as
                            // having no more data; otherwise both refresh and load-more are simply
                            // finished.
                            if (DataUtils.loadMore(data)) {
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                            }
                            DataUtils.showMsg(data);
                        }
                    }

                    @Override
                    public void onBefore(Request request, Object id) {
                        super.onBefore(request, id);
                        // Request start and end are forwarded to mLoadStateListence.
                        if (mLoadStateListence != null) {
                            mLoadStateListence.before();
                        }
                    }

                    @Override
                    public void onAfter(Object element) {
                        super.onAfter(element);
                        if (mLoadStateListence != null) {
                            mLoadStateListence.after();
                        }
                    }
                });
        // Each call adds the tag again, so the list can hold duplicates, and cancelling the same
        // tag twice is repeated work.
        addTagtoOkhttp(SHARECIRCLELISTWEEKRANK);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mPlay;
        private View mRootView;
        private TextView mTvResName;
        private final TextView mTvUserNick;
        private TextView mTvLick;
        private final TextView mTvRanking;
        private final CircleImageView mTvTouxing;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mTvResName = (TextView) itemView.findViewById(R.id.tv_res_name);
            // The nickname goes into the view with id tv_res_content.
            mTvUserNick = (TextView) itemView.findViewById(R.id.tv_res_content);
            mTvLick = (TextView) itemView.findViewById(R.id.tv_lick);
            mTvRanking = (TextView) itemView.findViewById(R.id.iv_ranking);
            mTvTouxing = (CircleImageView) itemView.findViewById(R.id.iv_touxiang);
            mPlay = itemView.findViewById(R.id.iv_icon_play);
        }
    }
}
