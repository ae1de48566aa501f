/*
 * Lists AIHomeBean categories, one row each, showing the category name above a three-column grid
 * of that category's albums. The grid is filled by a new AISpeechGridAdpter over the category's
 * albumList. Tapping the row's header area opens AISpeechTypeActivity and passes it the full album
 * list and the category title as extras. The category list is kept by reference, not copied.
 */
package com.fenbetia.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechTypeActivity;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.common.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AISpeechListHomeAdpter extends BaseAdapter {

    private Context context;

    private ArrayList<AIHomeBean> baiduItems = new ArrayList<>();
    private Resources res;
    public AISpeechListHomeAdpter(Context context, ArrayList<AIHomeBean> headlist) {
        this.context = context;
        this.baiduItems = headlist;
        // Cached so getView can look up the grid height without fetching Resources on every bind.
        res=context.getResources();
    }
    @Override
    public int getCount() {
        return baiduItems.size();
    }
    @Override
    public Object getItem(int position) {
        return baiduItems.get(position);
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
            convertView = View.inflate(context, R.layout.home_baidu_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.all = (RelativeLayout) convertView.findViewById(R.id.all);
            holder.gridView = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AIHomeBean baiduItem = baiduItems.get(position);
        Integer mLayoutRes=R.layout.item_story_type_ai;
        // Three columns match the three-cell cap in AISpeechGridAdpter, so each category shows one
        // line of albums.
        holder.gridView.setNumColumns(3);
        holder.name.setText(baiduItem.category);
        // The cast needs the gridview's parent in home_baidu_item to be a LinearLayout; otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
        // getDimension converts size_155dp to pixels as a float, and the cast drops the fraction.
        params.height = (int) res.getDimension(R.dimen.size_155dp);
        holder.gridView.setLayoutParams(params);
        // A fresh grid adapter is built on every bind, including for recycled rows.
        holder.gridView.setAdapter(new AISpeechGridAdpter(context, baiduItem.albumList,mLayoutRes));
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String title = baiduItem.category;
                LogUtils.e("定位头部点击"+title);
                startBaiDuType(baiduItem.albumList,title);
            }
        });

        return convertView;
    }
    static  class ViewHolder {
        private TextView name;
        private GridView gridView;
        private RelativeLayout all;
    }


    private void startBaiDuType(List<AIHomeBean.AlbumListBean> lists,String category) {
        Intent i = new Intent(context,AISpeechTypeActivity.class);
        // The cast throws ClassCastException unless the list object itself is Serializable, and
        // the receiving activity reads it back under the key "albumtype".
        i.putExtra("albumtype", (Serializable) lists);
        i.putExtra("category",category);
        context.startActivity(i);
    }

}
