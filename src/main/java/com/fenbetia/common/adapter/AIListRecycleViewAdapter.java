/*
 * Shows a list of AImusicBean tracks in a RecyclerView, highlights the row at playingPositon, and
 * can show a selection toggle on every row. mData and selectionStatus are parallel lists that only
 * setData grows, one Boolean per track, so index i in one matches index i in the other.
 * setEnSelector shows or hides the toggles and clears every flag, and setAllSelector flips them
 * all together. The host reads the choices through getSelectionStatus or hasSelect, and row and
 * arrow taps go out through the AIListI listener, which has to be set before rows are bound.
 */
package com.fenbetia.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.AImusicBean;
import com.fenbetia.common.util.WifiApplication;

import java.util.ArrayList;
import java.util.List;

public class AIListRecycleViewAdapter extends
        RecyclerView.Adapter<AIListRecycleViewAdapter.ViewHolder> {

    /**
     * -1 highlights no row, since adapter positions start at 0.
     */
    public int playingPositon=-1;
    private Boolean enSelector=false;
    private Boolean allselector=false;
    ArrayList<Boolean> selectionStatus = new ArrayList();

    List<AImusicBean> mData = new ArrayList<>();

    public List<AImusicBean> getData() {
        return mData;
    }

    public void setData(List<AImusicBean> lists) {
        // Appends rather than replaces: two calls with 3 tracks each leave 6 rows and 6 flags.
        mData.addAll(lists);
        for(int i=0;i<lists.size();i++){
            // New flags copy the current allselector, so rows added after setAllSelector has
            // turned it true start out selected.
            selectionStatus.add(allselector);
        }
        notifyDataSetChanged();
    }

    @Override
    public AIListRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_song_ai, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AImusicBean datas = mData.get(position);
        if(enSelector){
            holder.img_selector.setVisibility(View.VISIBLE);
        }else{
            holder.img_selector.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(datas.trackTitle);
        if (playingPositon==position){
            holder.mIvmusic.setVisibility(View.VISIBLE);
            holder.mTvTitle.setTextColor(WifiApplication.getInstance().getResources().getColor(R.color.red_del));
        }else {
            holder.mIvmusic.setVisibility(View.GONE);
            holder.mTvTitle.setTextColor(WifiApplication.getInstance().getResources().getColor(R.color.color_black));
        }

        // Click handlers and the selector icon are set only inside this block, so with no listener
        // a recycled row keeps whatever icon it last had.
        if (mListener != null) {
            holder.groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });
            holder.mIvArrow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onArrowClick(position);
                }
            });

            holder.img_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag for the position captured at bind time, then rebinds every
                    // row so the icon is redrawn from selectionStatus.
                    boolean isChecked = selectionStatus.get(position);
                    selectionStatus.set(position, !isChecked);
                    AIListRecycleViewAdapter.this.notifyDataSetChanged();
                }
            });

            if(selectionStatus.get(position)){
                holder.img_selector.setImageResource(R.drawable.selection_p);
            }else{
                holder.img_selector.setImageResource(R.drawable.selection_n);
            }
        }
    }

    /**
     * Whether the toggles are being shown or hidden, both allselector and every flag are reset to
     * false, and the new mode is returned.
     */
    public Boolean setEnSelector(Boolean enselector ) {
        enSelector=enselector;
        allselector=false;
        for(int i =0;i<selectionStatus.size();i++){
            selectionStatus.set(i,allselector);
        }
        this.notifyDataSetChanged();
        return enSelector;
    }

    public ArrayList<Boolean> getSelectionStatus(){
        return selectionStatus;
    }

    public Boolean getEnSelector(){
        return enSelector;
    }

    /**
     * Stops at the first true flag; an empty list gives false.
     */
    public boolean hasSelect(){
        boolean hasSelect = false ;
        for(int i =0;i<selectionStatus.size();i++){
            if(selectionStatus.get(i)){
                hasSelect=true;
                break;
            }
        }

        return hasSelect;
    }

    /**
     * Each flag is set to !allselector rather than negated on its own: with flags [true,false] and
     * allselector false, the result is [true,true] and allselector becomes true, and the next call
     * clears all.
     */
    public Boolean setAllSelector() {

        for(int i =0;i<selectionStatus.size();i++){
            selectionStatus.set(i,!allselector);
        }
        this.notifyDataSetChanged();
        allselector=!allselector;
        return allselector;
    }

    public interface AIListI {
        void onItemClick(int postion);
        void onArrowClick(int postion);
    }

    private AIListI mListener;

    public void setAIListI(AIListI listI) {
        mListener = listI;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private ImageView mIvArrow1,mIvmusic;
        private RelativeLayout groups;
        ImageView img_selector;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tvName);
            mIvArrow1 = itemView.findViewById(R.id.img_arrow1);
            mIvmusic=itemView.findViewById(R.id.iv_music);
            groups=itemView.findViewById(R.id.groups);
            img_selector=itemView.findViewById(R.id.selector);
        }
    }
}
