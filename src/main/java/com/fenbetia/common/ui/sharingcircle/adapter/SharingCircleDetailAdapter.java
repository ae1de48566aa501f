/*
 * Shows the comments for one shared item in a RecyclerView and pages through them with a
 * RefreshLayout. setShareId must supply the share id, tag and author id before initData, since
 * every request sends the first two and binding compares each commenter with the third. initData
 * and referData fetch from cursor "0", and loadMoreData fetches from the last comment's commentid.
 * The request callback replaces or appends mData, stores the counters from the response and closes
 * the matching refresh state.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.CommentBean;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.TimeUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.CircleImageView;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Date;

import okhttp3.Request;

public class SharingCircleDetailAdapter extends BaseRecyclerViewAdapter<CommentBean, SharingCircleDetailAdapter.ViewHolder> {
    /**
     * Set by initData and loadMoreData; the request callback finishes its states, so a load must
     * pass through one of them first.
     */
    private RefreshLayout mRefreshLayout;

    private String mShareId;
    /**
     * The comment, like and play counts are copied from the latest successful response, whichever
     * page it was.
     */
    public String mCommentNum;
    public String mLikeNum;
    public String mPlayNum;
    private String mTag;
    private String mUserid;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= View.inflate(parent.getContext(), R.layout.item_sharing_circle_detail,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CommentBean bean = mData.get(position);
        holder.mTvName.setText(bean.usernick);
        // Shows the badge only for comments by the author id given to setShareId; a null userid on
        // a comment makes equals throw.
        if(bean.userid.equals(mUserid)){
            holder.mTvIsAuthor.setVisibility(View.VISIBLE);
        }else{
            holder.mTvIsAuthor.setVisibility(View.GONE);
        }
        holder.mTvContent.setText(bean.ctext);
        ImgUils.setDafault(bean.userimg,holder.mIvTouxiang, R.drawable.default_icon);
        holder.mTvTime.setText(TimeUtil.getTimeFormatText(new Date(bean.edittime)));
    }


    @Override
    public void initData(RefreshLayout refresh){
        this.mRefreshLayout=refresh;
        mRefreshLayout.setEnableLoadMore(true);
        // Clears a previous end-of-list flag so that later pages can load again.
        mRefreshLayout.setNoMoreData(false);
        loadMore("0","20");


    }

    @Override
    public void loadMoreData(RefreshLayout refresh){
        this.mRefreshLayout=refresh;
        // There is no last comment to page from, so only the spinner is closed.
        if(mData==null||mData.size()<=0){
            mRefreshLayout.finishLoadMore();
            return;
        }
        CommentBean bean = mData.get(mData.size() - 1);
        // Pages on from the last comment's id, asking for 20 at a time.
        loadMore(bean.commentid,"20");
    }
    /**
     * 重新加载评论
     */
    public void referData() {
        // Restarts from the first page, replacing the list and clearing an end-of-list state.
        initData(mRefreshLayout);
    }


    private void loadMore(final String commentid, final String pagesize) {
        HttpUtils2.shareCirCleCommentList(mShareId, mTag,  commentid,pagesize, WifiApplication.getInstance(), "shar", new OkminOkhttpCallBack<BaseDataResponse<CommentBean>>() {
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
            protected void onSuccess(BaseDataResponse<CommentBean> bade, String msg) {
                if (DataUtils.isSuccess(bade)) {

                    // A first page replaces the list rather than extending it.
                    if ("0".equals(commentid)) {
                        mData.clear();
                    }

                    for (CommentBean bean : bade.data) {
                        bean.ctext = DataUtils.decode(bean.ctext);
                    }
                    mCommentNum=bade.commentnum;
                    mLikeNum=bade.likenum;
                    mPlayNum=bade.playnum;
                    mData.addAll(bade.data);
                    notifyDataSetChanged();
                    if ("0".equals(commentid)) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                } else {
                    // Only the no-comment status ends paging; on a first page it also disables
                    // load-more but leaves mData as it was.
                    if(DataUtils.loadNoComment(bade)){
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        if ("0".equals(commentid)) {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.setEnableLoadMore(false);
                        }
                    }else{
                        // Any other failure closes both spinners.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                    DataUtils.showMsg(bade);
                }
            }

        });


    }

    /**
     * Call before initData: the share id and tag go into every comment request, and userid decides
     * which rows show the author badge.
     */
    public void setShareId(String shareId, String tag, String userid) {
        this.mShareId=shareId;
        this.mTag=tag;
        this.mUserid =userid;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        private View mRootView;
        private final TextView mTvContent,mTvIsAuthor;
        private TextView mTvName,mTvTime;
        private final CircleImageView mIvTouxiang;

        public ViewHolder(View rootView) {
            super(rootView);
            mRootView=rootView;
             mTvName = (TextView) rootView.findViewById(R.id.tv_name_from);
            mTvContent = (TextView) rootView.findViewById(R.id.tv_pinglun_content);
            // The view with id tv_data is used as the author badge that onBindViewHolder shows or
            // hides.
            mTvIsAuthor = (TextView) rootView.findViewById(R.id.tv_data);
             mTvTime = (TextView) rootView.findViewById(R.id.tv_time);
             mIvTouxiang = (CircleImageView) rootView.findViewById(R.id.iv_touxiang);
        }
    }
}
