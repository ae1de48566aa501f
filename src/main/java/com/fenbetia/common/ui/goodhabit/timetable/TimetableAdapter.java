/*
 * Binds the ExcelPanel timetable. Top headers are week label strings, left headers are ColTitle
 * time labels and cells are ClocksBean entries, each read through the base class accessors
 * getTopItem, getLeftItem and getMajorItem. Each holder type inflates its own layout. Taps on
 * cells and left headers go to a single TimetableListener as row and column positions, which the
 * activity maps back onto its data list. A cell shows its clock name and a bell icon only when a
 * clockid is set, and its background takes a random color on every bind.
 */
package com.fenbetia.common.ui.goodhabit.timetable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.excelpanel.BaseExcelPanelAdapter;
import com.fenbetia.common.R;
import com.fenbetia.common.ui.goodhabit.bean.ColTitle;
import com.fenbetia.common.ui.goodhabit.bean.TabletimeListBean;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.MyUtils;

import java.util.List;

public class TimetableAdapter extends BaseExcelPanelAdapter<String,ColTitle,TabletimeListBean.ClocksBean>{
    /**
     * Set by the activity; while it is null, cells get no click listeners and left header taps do
     * nothing.
     */
    private TimetableListener mTimetableListener;
    public void setTimetableListener(TimetableListener timetableListener) {
        mTimetableListener = timetableListener;
    }
    /**
     * Used to resolve color resources and to size the corner view.
     */
    private Context context;
    public TimetableAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int itemType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_status_normal_cell, parent, false);
        return new CellHolder(view);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition) {
        final TabletimeListBean.ClocksBean item = getMajorItem(verticalPosition, horizontalPosition);

        // Binding is skipped when the holder is not a CellHolder or when there is no item at that
        // position.
        if (holder != null && holder instanceof CellHolder && item != null) {
            final CellHolder itemHolder = (CellHolder) holder;

            // The listeners are set again on every bind, so a recycled holder always reports the
            // row and column it currently shows.
            itemHolder.cellContainer.setTag(item);
            if(mTimetableListener!=null){
                itemHolder.cellContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTimetableListener.cellClick(verticalPosition,horizontalPosition);
                    }
                });
                itemHolder.cellContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mTimetableListener.cellLongClick(verticalPosition,horizontalPosition);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
            // The cast assumes the cell background is a GradientDrawable. mutate gives this cell
            // its own drawable state, so setting its color does not recolor other cells that share
            // the background.
            GradientDrawable drawable = (GradientDrawable)itemHolder.cellContainer.getBackground().mutate();

            // An empty clockid means the cell has no clock: the name is cleared and the bell
            // hidden, which also clears text left over from a recycled holder.
            if(TextUtils.isEmpty(item.clockid)){
                itemHolder.bookingName.setText("");
                itemHolder.ivBellsMusic.setVisibility(View.GONE);

            }else{
                itemHolder.ivBellsMusic.setVisibility(View.VISIBLE);
                itemHolder.bookingName.setText(item.clockname);
            }
            // A new color resource id is drawn on every bind, so a cell can change color whenever
            // it is rebound during scrolling.
            int color = DataUtils.getRandomColor(); //随机颜色
            drawable.setColor(ContextCompat.getColor(context, color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int itemType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_status_top_header_item, parent, false);
        return new TopHolder(view);
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Top items are the week label strings passed to setAllData.
        final String item = getTopItem(position);
        if (holder != null && holder instanceof TopHolder && item != null) {
            final TopHolder itemHolder = (TopHolder) holder;
            itemHolder.roomWeek.setText(item);
        }
    }

    /**
     * Exposes the base class's left header list so the activity can enforce its limit of seven
     * times; the activity checks it for null first.
     */
    public List<ColTitle> getLeftData() {
        return leftData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int itemType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_status_left_header_item, parent, false);
        return new LeftHolder(view);
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position is final so the click listener reports the row this header was bound for.
        final ColTitle item = getLeftItem(position);
        if (holder != null && holder instanceof LeftHolder && item != null) {
            final LeftHolder itemHolder = (LeftHolder) holder;

            itemHolder.roomNumberLabel.setText(item.getTime());

            ViewGroup.LayoutParams params = itemHolder.root.getLayoutParams();
            itemHolder.root.setLayoutParams(params);
            itemHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mTimetableListener!=null){
                        mTimetableListener.leftClick(position);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateTopLeftView() {
        //Simple empty split view
        View emptyView = new View(context);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                MyUtils.dip2px(context,56), MyUtils.dip2px(context,30)));
        return emptyView;
    }

    /**
     * Holds the cell's name text, bell icon and container; the container carries the listeners and
     * the colored background.
     */
    static class CellHolder extends RecyclerView.ViewHolder {

        public final TextView bookingName;
        public final ImageView ivBellsMusic;
        public final LinearLayout cellContainer;
        public CellHolder(View itemView) {
            super(itemView);
            bookingName = (TextView) itemView.findViewById(R.id.booking_name);
            ivBellsMusic = (ImageView) itemView.findViewById(R.id.iv_bells_music);
            cellContainer = (LinearLayout) itemView.findViewById(R.id.pms_cell_container);

        }
    }

    static class TopHolder extends RecyclerView.ViewHolder {
        public final TextView roomWeek;
        public TopHolder(View itemView) {
            super(itemView);
            roomWeek = (TextView) itemView.findViewById(R.id.week_label);
        }
    }

    static class LeftHolder extends RecyclerView.ViewHolder {
        /**
         * root receives the tap on a left header.
         */
        public View root;
        public TextView roomNumberLabel;
        public LeftHolder(View itemView) {
            super(itemView);
            root =  itemView.findViewById(R.id.root);
            roomNumberLabel = (TextView) itemView.findViewById(R.id.room_number_label);
        }
    }
    /**
     * Callbacks from the panel: vertical positions are time rows, horizontal positions are weekday
     * columns, and leftClick receives the row index.
     */
    public interface TimetableListener{
        void cellClick(int verticalPosition,int horizontalPosition);
        void cellLongClick(int verticalPosition,int horizontalPosition);
        void leftClick(int position);
    }
}
