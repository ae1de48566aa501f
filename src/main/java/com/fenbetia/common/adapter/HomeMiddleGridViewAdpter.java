/*
 * Shows one page of a paged grid over a shared HomeZCBean list: page mIndex covers list indices
 * from mIndex*mPargerSize up to the start of the next page. getItem, getItemId, getView and the
 * touch listener each add that offset to map a cell position to a list index. Each cell shows
 * sortname and the image that ImgUils.setDafault sets. Pressing a cell darkens its image;
 * releasing restores it and sends the handler a Message whose what is 1 and whose obj is the
 * absolute list index, while cancel only restores the image.
 */
package com.fenbetia.common.adapter;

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
import com.fenbetia.common.model.HomeZCBean;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;

import java.util.List;

public class HomeMiddleGridViewAdpter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<HomeZCBean> lists;
    private int mIndex;
    private int mPargerSize;
    protected int mLayoutRes;

    public HomeMiddleGridViewAdpter(Context context, Handler handler,List<HomeZCBean> lists, int mIndex, int mPargerSize,int layoutRes) {
        this.context = context;
        this.handler = handler;
        this.lists = lists;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
        this.mLayoutRes=layoutRes;
    }

    @Override
    public int getCount() {
        // Full pages hold mPargerSize cells and the last page holds the remainder: with 10 items
        // and a page size of 8, page 0 gives 8 and page 1 gives 10-8=2; with 16 items, page 1
        // gives 16-8=8.
        return lists.size() > (mIndex + 1) * mPargerSize ? mPargerSize : (lists.size() - mIndex * mPargerSize);
    }

    @Override
    public HomeZCBean getItem(int position) {
        return lists.get(position + mIndex * mPargerSize);
    }

    @Override
    public long getItemId(int position) {
        // Returns the absolute list index, so ids stay distinct across pages.
        return position + mIndex * mPargerSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, mLayoutRes, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.iv_nul = (ImageView) convertView.findViewById(R.id.item_image);
            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because recycled views keep the position of their earlier cell,
        // and the touch listener reads it.
        holder.position = position;
        int i= position + mIndex * mPargerSize;
        holder.tv_name.setText(lists.get(i).sortname);
        ImgUils.setDafault(lists.get(i).sortimg,holder.iv_nul);
        convertView.setOnTouchListener(onTouchListener);
        return convertView;
    }
    /**
     * 修改图片亮度
     *
     * @param imageView 要修改的 ImageView
     * @param brightness 要增加的亮度
     */
    private void changeLight(ImageView imageView, int brightness) {
        // Offsets red, green and blue by brightness and leaves alpha alone: -80 darkens the image,
        // and 0 is the identity matrix that restores it.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]
                { 1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0 });
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_nul;
        private int position;
    }
    public  View.OnTouchListener onTouchListener =  new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, -80);
                    break;
                case MotionEvent.ACTION_UP:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, 0);
                    // obj is an autoboxed Integer holding the absolute index: cell 2 on page 1
                    // with a page size of 8 sends 10, and the handler must treat what == 1 as a
                    // cell tap.
                    Message msg= new Message();
                    msg.what=1;
                    msg.obj=((ViewHolder) v.getTag()).position + mIndex * mPargerSize;
                    handler.sendMessage(msg);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, 0);
                    break;
            }
            // Consuming every event keeps the gesture coming to this cell through ACTION_UP, and
            // the view's own click handling never runs.
            return true;
        }
    };

}
