/*
 * Shows a vertical list of HomeBaiduItem sections, each with a title and an embedded GridView fed
 * by its own BaiDuHeadListAdpter. getView picks a four-column or two-column grid from the item's
 * getColumns value and sizes the grid height to fit its rows. It also wires the section's "all"
 * area to open a detail screen. startBaiDuType packs the section's detail list, name, file domain
 * and the adapter's access token into the Intent from JumpActivityUtil and starts it.
 */
package com.fenbetia.common.adpter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.HomeBaiduItem;
import com.fenbetia.common.util.JumpActivityUtil;

import java.util.ArrayList;

public class HomeBaiDuAdpter extends BaseAdapter {
	private ArrayList<HomeBaiduItem> baiduItems = new ArrayList<HomeBaiduItem>();
	private Context context;
	private Resources res;
	/**
	 * Passed on unchanged to every child grid adapter and to each detail screen Intent.
	 */
	private String access_token = null;

	public HomeBaiDuAdpter(Context context,
			ArrayList<HomeBaiduItem> baiduItems, String access_toke) {
		this.context = context;
		this.baiduItems = baiduItems;
		res = context.getResources();
		this.access_token = access_toke;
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

	static class ViewHolder {
		private TextView name;
		private GridView gridView;
		private RelativeLayout all;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.home_baidu_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.all = (RelativeLayout) convertView.findViewById(R.id.all);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.gridview);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeBaiduItem homeBaiduItem = baiduItems.get(position);
		holder.name.setText(homeBaiduItem.getName());
		Integer itemRes = 0;
		// The cast requires the grid's parent in home_baidu_item to be a LinearLayout; any other
		// parent type throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.gridView
				.getLayoutParams();
		// A columns value of 1 means one fixed-height row of four cells; every other value,
		// including 0, uses two columns whose height grows with the item count.
		if (homeBaiduItem.getColumns() == 1) {
			holder.gridView.setNumColumns(4);
			itemRes = R.layout.item_story_type_4;
			layoutParams.height = (int) res.getDimension(R.dimen.dimen_135_dip);
		} else {
			holder.gridView.setNumColumns(2);
			itemRes = R.layout.item_story_type_2;
			layoutParams.height = (int) res.getDimension(R.dimen.dimen_155_dip);
			// The row count is rounded up. For example, 6 items give 3 × dimen_155_dip and 5 items
			// give 3 × dimen_155_dip. An empty list gives a height of 0.
			layoutParams.height = layoutParams.height
					* ((homeBaiduItem.getHeadList().size() + 1) / 2);
		}
		holder.gridView.setLayoutParams(layoutParams);
		// A new child adapter is built on each bind, so a recycled row's grid always shows the
		// current item's head list.
		BaiDuHeadListAdpter baiDuHeadListAdpter = new BaiDuHeadListAdpter(
				context, homeBaiduItem.getHeadList(),
				homeBaiduItem.getFiledomain(), itemRes, access_token);
		holder.gridView.setAdapter(baiDuHeadListAdpter);
		// The listener is replaced on each bind and looks the item up again by the captured
		// position when clicked.
		holder.all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeBaiduItem homeBaiduItem = baiduItems.get(position);
				startBaiDuType(homeBaiduItem.getDetailList(),
						homeBaiduItem.getName(), homeBaiduItem.getFiledomain());
			}
		});
		return convertView;
	}

	/**
	 * The started screen receives the values under the keys filedomain, title, list and
	 * access_token, so these names must match what it reads.
	 */
	private void startBaiDuType(ArrayList<String> list, String title,
			String filedomain) {
		Intent intent = JumpActivityUtil.jumpBaiduType(context);
		Bundle bundle = new Bundle();
		bundle.putString("filedomain", filedomain);
		bundle.putString("title", title);
		bundle.putStringArrayList("list", list);
		bundle.putString("access_token", access_token);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
