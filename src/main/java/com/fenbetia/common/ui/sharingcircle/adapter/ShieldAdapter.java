/*
 * Shows the shield list and lets a row be removed from it. initData fetches the whole list in one
 * request and replaces mData, with load-more disabled. A row tap stores the position in mPosition
 * and shows one reused MaskDialog. Its ensure button calls ensureCancel, which sends
 * shareCirCleShield with "2" for that row's userid. On success, ensureCancel drops the row, posts
 * an UpdateMusicEvent and reloads the list.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MaskDialog;
import com.fenbetia.common.model.ShieldBean;
import com.fenbetia.common.model.UpdateMusicEvent;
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
 * 蔽名单
 */

public class ShieldAdapter extends BaseRecyclerViewAdapter<ShieldBean, ShieldAdapter.ViewHolder> {
    public ShieldAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Tag for the list request, also passed to addTagtoOkhttp after the request is sent.
     */
    String SHARECIRCLESHIELDLIST = "shareCirCleShieldList";
    /**
     * Row chosen by the last tap. The dialog's listener is built only once, so it reads this field
     * at confirm time rather than a captured position.
     */
    private int mPosition;
    private RefreshLayout mRefreshLayout;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            this.mRootView = itemView;
            mTvName = mRootView.findViewById(R.id.tv_name_from);
            mTvLick = mRootView.findViewById(R.id.tv_lick);
            mIvPlay = mRootView.findViewById(R.id.iv_icon_play);
            mIvTouxing = mRootView.findViewById(R.id.fl_play_bg);
        }

        private View mRootView;
        private TextView mTvName, mTvLick;
        private final ImageView mIvPlay;
        private final CircleImageView mIvTouxing;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_sharing_shield, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ShieldBean data = mData.get(position);
        holder.mTvName.setText(data.usernick);
        ImgUils.setDafault(data.userimg, holder.mIvTouxing, R.drawable.default_icon);

        // The tap is wired only while an item listener is set, yet it opens the dialog instead of
        // calling that listener.
        if (null != mOnItenClickLisener) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initMaskDialog(position);
                }
            });
        }
    }

    private void ensureCancel(int position) {
        // Returns without a request for a position past the end; for example, a list of 3 with
        // position 3.
        if (position >= mData.size()) {
            return;
        }
        ShieldBean shield = mData.get(position);
        final String shieldid = shield.userid;
        HttpUtils2.shareCirCleShield(shieldid, "2", WifiApplication.getInstance(), "shareCirCleShield",
                new OkminOkhttpCallBack<BaseDataResponse>(mContext) {

                    @Override
                    protected void onSuccess(BaseDataResponse responses, String toastMsg) {
                        // The server message is shown whether or not the call succeeded.
                        DataUtils.showMsg(responses);
                        if (DataUtils.isSuccess(responses)) {
                            if (null != mMaskDialog) {
                                mMaskDialog.dismiss();
                            }
                            // Removes the row at mPosition, the one last tapped, and then reloads
                            // the whole list from the server.
                            mData.remove(mPosition);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new UpdateMusicEvent());
                            initData(null);
                        }
                    }

                });
    }

    private MaskDialog mMaskDialog;

    /**
     * 创建并初始化遮罩层
     */
    private void initMaskDialog(int position) {
        mPosition = position;
        // The dialog and its listener are created on first use and reused for every later tap.
        // setShile runs after show on each call.
        if (mMaskDialog == null) {
            mMaskDialog = new MaskDialog(mContext);
            mMaskDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {

                @Override
                public void ensure() {
                    ensureCancel(mPosition);
                }


                @Override
                public void cancel() {
                    mMaskDialog.dismiss();
                }
            });
        }
        mMaskDialog.show();
        mMaskDialog.setShile();
    }

    @Override
    public void initData(RefreshLayout refreshLayout) {
        // Only a non-null layout is stored and has load-more disabled. A null one, as passed after
        // a removal, keeps the stored layout and leaves load-more unchanged.
        if (null != refreshLayout) {
            mRefreshLayout = refreshLayout;
            refreshLayout.setEnableLoadMore(false);
        }
        HttpUtils2.shareCirCleShieldList(WifiApplication.getInstance(), SHARECIRCLESHIELDLIST, new OkminOkhttpCallBack<BaseDataResponse<ShieldBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<ShieldBean> response, String showStr) {
                if (DataUtils.isSuccess(response)) {
                    // On success, mData is replaced by the response list rather than appended to.
                    mData = response.data;
                    notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                } else {
                    DataUtils.showMsg(response);
                    mRefreshLayout.finishRefresh();
                    // When DataUtils.loadNoComment accepts the response, the remaining rows are
                    // cleared, so the list does not keep rows from the previous load.
                    if (DataUtils.loadNoComment(response)&&mData.size()>0){
                        mData.clear();
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onBefore(Request request, Object id) {
                super.onBefore(request, id);
                // The load-state hooks wrap the request, as in the other adapters.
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
        addTagtoOkhttp(SHARECIRCLESHIELDLIST);
    }

}
