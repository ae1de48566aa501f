/*
 * Lists audio files found by AudioUtils.getMusicFile, with single selection and play toggles.
 * initData loads them synchronously, with no request and with load-more off. The check view keeps
 * at most one item's isSelect set and records the tapped row in selectPosition. Play taps go to
 * the base playSound. getUrl supplies an item's path, and changePlayState sets the selectPlay flag
 * that binding shows on the play view.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.sharingcircle.base.BaseRecyclerViewAdapter;
import com.fenbetia.common.ui.sharingcircle.base.Music;
import com.fenbetia.common.ui.sharingcircle.util.AudioUtils;
import com.fenbetia.common.util.WifiApplication;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UploadFileAdapter extends BaseRecyclerViewAdapter<Music, UploadFileAdapter.ViewHolder> {

    public UploadFileAdapter() {
        EventBus.getDefault().register(this);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            this.mRootView = itemView;
            mResName = mRootView.findViewById(R.id.tv_res_name);
            mRestime = mRootView.findViewById(R.id.tv_res_time);
            mIvCheck = mRootView.findViewById(R.id.iv_touxiang);
            mPlay = mRootView.findViewById(R.id.fl_play_bg);
        }

        private View mRootView;
        private TextView mResName, mRestime;
        private ImageView mIvCheck;
        private final View mPlay;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_sharing_circle_uploadfile, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Music music = mData.get(position);
        // The shown name is the last path segment of the item's url. The time is totalTime
        // formatted by AudioUtils.getDuration.
        File file = new File(music.getUrl());
        String name = file.getName();
        holder.mResName.setText(name);
        holder.mRestime.setText(AudioUtils.getDuration(music.getTotalTime()));
        holder.mIvCheck.setSelected(music.isSelect);
        holder.mIvCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap toggles the tapped item and clears all the others, so at most one stays
                // selected. For example, with item 1 selected, tapping item 2 leaves only item 2
                // selected, and tapping item 1 again leaves none selected.
                for (int i = 0; i < mData.size(); i++) {
                    Music it = mData.get(i);
                    if (i == position) {
                        it.isSelect = !it.isSelect;
                    } else {
                        it.isSelect = false;
                    }
                }
                notifyDataSetChanged();
                // Set to the tapped position even when the tap only cleared that item's selection.
                selectPosition = position;
            }
        });
        if (null != mOnItenClickLisener) {
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItenClickLisener.onItemClickL(position);
                }
            });
        }
        holder.mPlay.setSelected(music.selectPlay);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound(position);
            }
        });
    }

    @Override
    protected String getUrl(int position) {
        return mData.get(position).getUrl();
    }

    @Override
    protected void changePlayState(boolean open, int position) {
        mData.get(position).selectPlay = open;
    }

    /**
     * Stays -1 until a check view is tapped.
     */
    public int selectPosition = -1;

    @Override
    public void initData(RefreshLayout refreshLayout) {
        // The local list is loaded whole in one call, so load-more is off and the refresh is
        // finished as soon as the data is replaced.
        refreshLayout.setEnableLoadMore(false);
        if (null != mLoadStateListence) {
            mLoadStateListence.before();
        }
        mData = AudioUtils.getMusicFile(WifiApplication.getInstance());
        notifyDataSetChanged();
        refreshLayout.finishRefresh();
        if (null != mLoadStateListence) {
            mLoadStateListence.after();
        }
    }

}
