/*
 * Shows the avatar of each user in mData as a row of item_userhead, loading userimg into a
 * ZQImageViewRoundOval. There are no click handlers and no view types, so every row is built the
 * same way.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenbetia.common.R;
import com.fenbetia.common.model.ShareCircleLickBean;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.personal.ZQImageViewRoundOval;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;

/**
 * 点赞人头像
 */

public class UserHeadAdapter extends BaseRecyclerViewAdapter<ShareCircleLickBean, UserHeadAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            this.mRootView = itemView;
            mTouxiang = mRootView.findViewById(R.id.iv_touxiang);
        }

        private View mRootView;
        private ZQImageViewRoundOval mTouxiang;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_userhead, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // ImgUils.setDafault is given R.drawable.default_icon along with userimg, the same call
        // the other adapters use for avatars.
        ImgUils.setDafault(mData.get(position).userimg, holder.mTouxiang, R.drawable.default_icon);
    }
}
