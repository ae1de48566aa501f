/*
 * Fills a grid with at most three album cells, each showing the album title and a cover loaded
 * from coverUrlSmall. The list passed to the constructor is kept by reference, not copied. One
 * touch listener serves every cell: it darkens the cover on press, restores it on release or
 * cancel, and on release starts the intent that AispeechUtils.jumpListActivit builds for that
 * album. That listener reads the ViewHolder from the view tag and its position to find the album,
 * so getView must keep both current.
 */
package com.fenbetia.common.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.util.AispeechUtils;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AISpeechGridAdpter extends BaseAdapter {

    private Context context;

    private List<AIHomeBean.AlbumListBean> headlist = new ArrayList<>();

    protected int mLayoutRes;

    public AISpeechGridAdpter(Context context, List<AIHomeBean.AlbumListBean> headlist,int layoutRes) {
        this.context = context;
        this.headlist = headlist;
        this.mLayoutRes=layoutRes;
    }

    /**
     * Shows at most three cells, fewer when headlist is shorter.
     */
    @Override
    public int getCount() {
        return Math.min(3, headlist.size());
    }
    @Override
    public Object getItem(int position) {
        // Returns no item, so callers must read albums from headlist themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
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
            // Set on every bind because a recycled view still carries the holder of an earlier
            // position, and onTouch uses this value to pick the album.
            holder.position = position;
            final AIHomeBean.AlbumListBean datas = headlist.get(position);
            holder.tv_name.setText(datas.title);
            ImageLoaderUtils.getInstance()
                    .getRadiusImgFromNetByUrl(datas.coverUrlSmall, holder.iv_nul,R.drawable.banner,10);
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
        // Adds brightness to the red, green and blue offsets and leaves alpha alone: -80 lowers
        // each channel by 80 out of 255, and 0 gives the identity matrix, which restores the
        // image.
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
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // Looked up on every event, moves included, before the action is checked.
            final AIHomeBean.AlbumListBean datas = headlist.get(viewHolder.position);
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, -80);
                    break;
                case MotionEvent.ACTION_UP:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, 0);
                    // Opens the album only on ACTION_UP, so a gesture that ends in ACTION_CANCEL
                    // restores the cover without opening anything.
                    startBaiDuAlbum(datas);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight(((ViewHolder) v.getTag()).iv_nul, 0);
                    break;
            }
            // Returning true consumes every event, so the cell keeps receiving the gesture through
            // ACTION_UP and the view's own onTouchEvent click handling never runs.
            return true;
        }
    };


    private void startBaiDuAlbum(AIHomeBean.AlbumListBean albumListBean) {
        LogUtils.e("定位图片点击");
        context.startActivity(AispeechUtils.jumpListActivit(context,albumListBean));
    }

}
