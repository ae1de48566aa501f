/*
 * Adapter for one page of a paged grid over a list shared by all pages: page mIndex maps local
 * position p to global index p + mIndex * mPargerSize. getView stores the local position in each
 * row's ViewHolder tag. The one shared touch listener reads it back to dim the icon on press and
 * undim it on release or cancel. On release it also posts message what 1 carrying the global index
 * to the handler.
 */
package com.fenbetia.common.adpter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.ProdctBean;

import java.util.List;

/**
 * One page of a paged grid of icon tiles over a shared list: page mIndex shows up to mPargerSize
 * entries from mIndex * mPargerSize. Pressing a tile dims it; releasing sends the handler what 1
 * with obj = the entry's index in the whole list.
 */
public class MyGridViewAdpter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<ProdctBean> lists;
    private int mIndex;
    private int mPargerSize;
    private int mLayoutRes;

    public MyGridViewAdpter(Context context, Handler handler, List<ProdctBean> lists, int mIndex, int mPargerSize, int layoutRes) {
        this.context = context;
        this.handler = handler;
        this.lists = lists;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        // Full pages hold mPargerSize and the last page holds the rest. Example: 10 entries with
        // page size 8 give page 0 8 tiles (10 > 8) and page 1 10 - 8 = 2. With exactly 16 entries,
        // page 1 takes the second branch and still gets 16 - 8 = 8.
        return lists.size() > (mIndex + 1) * mPargerSize ? mPargerSize : (lists.size() - mIndex * mPargerSize);
    }

    @Override
    public ProdctBean getItem(int position) {
        // Shifts the local position into the shared list; with page size 8, page 1 maps position 2
        // to entry 10.
        return lists.get(position + mIndex * mPargerSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPargerSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, mLayoutRes, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.iv_nul = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, since a recycled row shows another entry.
        holder.position = position;
        ProdctBean bean = getItem(position);
        holder.tv_name.setText(bean.getName());
        // url holds a drawable resource id, so it is set directly as the image.
        holder.iv_nul.setImageResource(bean.url);
        // The same listener instance serves every row and tells rows apart only through the tag
        // set above.
        convertView.setOnTouchListener(onTouchListener);
        return convertView;
    }

    /**
     * Adds brightness to the red, green and blue channels and leaves alpha unchanged; -80 darkens
     * the icon and 0 restores its original colours.
     */
    private void changeLight(ImageView imageView, int brightness) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[]
                {1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_nul;
        private int position;
    }

    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Relies on the view having been inflated by getView, whose tag is a ViewHolder.
            ViewHolder holder = (ViewHolder) v.getTag();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeLight(holder.iv_nul, -80);
                    break;
                case MotionEvent.ACTION_UP:
                    changeLight(holder.iv_nul, 0);
                    Message msg = new Message();
                    msg.what = 1;
                    // Global index; for example, page 2 with size 8 and local position 3 gives 19.
                    msg.obj = holder.position + mIndex * mPargerSize;
                    handler.sendMessage(msg);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight(holder.iv_nul, 0);
                    break;
            }
            // Consuming the event after DOWN is what makes UP and CANCEL arrive here, and it also
            // keeps the row from receiving ordinary clicks.
            return true;
        }
    };
}
