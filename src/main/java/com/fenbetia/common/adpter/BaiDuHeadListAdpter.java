/*
 * Binds a list of category names to rows of a caller-chosen layout. Each row shows the name and an
 * image loaded from filedomain followed by the name and ".png". The list, domain, layout and token
 * are fixed at construction and read on every bind. A row tap passes the row's position to
 * startBaiDuAlbum, which builds an intent from JumpActivityUtil, adds the name and token as extras
 * and starts it; subclasses may override it to change the tap.
 */
package com.fenbetia.common.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.JumpActivityUtil;

import java.util.ArrayList;

/**
 * Grid of the head categories of a Baidu home row: the name under the image filedomain + name +
 * ".png". A tap calls startBaiDuAlbum, which by default opens the category's albums.
 */
public class BaiDuHeadListAdpter extends BaseAdapter {
    protected Context context;
    protected ArrayList<String> headlist;
    protected String filedomain;
    /**
     * Row layout; it must contain the views item_name and item_image, because getView looks both
     * up by id and uses them directly.
     */
    protected int mLayoutRes;
    /**
     * Passed on unchanged to the album screen as the extra "access_token".
     */
    protected String access_token;

    public BaiDuHeadListAdpter(Context context, ArrayList<String> headlist, String filedomain, int layoutRes, String access_token) {
        this.context = context;
        this.headlist = headlist;
        this.filedomain = filedomain;
        this.mLayoutRes = layoutRes;
        this.access_token = access_token;
    }

    @Override
    public int getCount() {
        return headlist.size();
    }

    @Override
    public String getItem(int position) {
        return headlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its text, image and click listener are all overwritten
        // below, so nothing from its previous position stays visible.
        if (convertView == null) {
            convertView = View.inflate(context, mLayoutRes, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.item_name);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.item_image);
        String name = headlist.get(position);
        tv_name.setText(name);
        // Example: name Songs gives filedomain followed by Songs.png, so filedomain must end with
        // whatever separator the image paths need; banner is the placeholder drawable.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(filedomain + name + ".png", iv_image, R.drawable.banner);
        // A new listener on each bind captures this call's position and replaces the one left on a
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiDuAlbum(position);
            }
        });
        return convertView;
    }

    /**
     * Opens the albums of the category at position.
     */
    protected void startBaiDuAlbum(int position) {
        Intent intent = JumpActivityUtil.jumpBaiduAlbum(context);
        Bundle bundle = new Bundle();
        bundle.putString("category", headlist.get(position));
        bundle.putString("access_token", access_token);
        intent.putExtras(bundle);
        // Needed because context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
