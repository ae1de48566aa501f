/*
 * Binds a list of FolderType entries to rows that each show a network image and a name, and turns
 * a completed touch on a row into a Handler message carrying that row's position. getView fills a
 * recycled ViewHolder, stores the row's position in it and attaches one shared touch listener. The
 * listener reads the position back from the view's tag, darkens the image while pressed through
 * changeLight, and on release restores it and posts message what 1. upDataAdpter swaps in a new
 * list and refreshes the attached view.
 */
package com.fenbetia.common.adpter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.FolderType;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.WifiApplication;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdpter extends BaseAdapter {
	/**
	 * Replaced by reference in the constructor and in upDataAdpter, so the caller's list is read
	 * directly.
	 */
	List<FolderType> folderTypes = new ArrayList<FolderType>();
	private Handler handler;

	public FolderListAdpter(List<FolderType> folderTypes, Handler handler) {
		this.folderTypes = folderTypes;
		this.handler = handler;
	}

	public void upDataAdpter(List<FolderType> folderTypes) {
		this.folderTypes = folderTypes;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return folderTypes.size();
	}

	/**
	 * Returns the boxed position rather than the FolderType.
	 */
	public Object getItem(int position) {
		return (Object) position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(WifiApplication.getInstance(),
					R.layout.item_special_all, null);
			viewHolder.storyPicture = (ImageView) convertView
					.findViewById(R.id.layout_story);
			viewHolder.storyName = (TextView) convertView
					.findViewById(R.id.text_story_type_name);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FolderType folderType = folderTypes.get(position);
		String url = folderType.getUrl();
		if (!TextUtils.isEmpty(url) && !url.contains("http")) {
			url = "http:" + url;
		}
		// getDefault_icon is unboxed here, so a null default icon throws NullPointerException.
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(url,
				viewHolder.storyPicture,
				folderType.getDefault_icon().intValue());
		viewHolder.storyName.setText(folderType.getName());
		// The position is refreshed on every bind because recycled views move between rows and the
		// shared touch listener reads it from here.
		viewHolder.position = position;
		// Setting the tag after the branch also covers a freshly inflated view, whose holder has
		// not been tagged yet.
		convertView.setTag(viewHolder);
		convertView.setOnTouchListener(onTouchListener);
		return convertView;
	}

	/**
	 * Returning true consumes every event, so the row keeps receiving the gesture's later UP and
	 * CANCEL events and any click listener on it does not run.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			int position = viewHolder.position;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				FolderType folderType = folderTypes.get(position);
				String url = folderType.getUrl();
				if (!TextUtils.isEmpty(url) && !url.contains("http")) {
					url = "http:" + url;
				}
				ImageLoaderUtils.getInstance().getImgFromNetByUrl(
						url,
						((ViewHolder) v.getTag()).storyPicture,
						folderType.getDefault_icon().intValue());
				// On press the image is reloaded and its red, green and blue values are shifted by
				// -80, so a red value of 200 shows as 120.
				changeLight(((ViewHolder) v.getTag()).storyPicture, -80);
				break;
			case MotionEvent.ACTION_UP:
				changeLight(((ViewHolder) v.getTag()).storyPicture, 0);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				// Message what 1 with obj set to the boxed row position goes to the owner's
				// Handler; CANCEL only restores brightness and sends nothing.
				handler.sendMessage(msg);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight(((ViewHolder) v.getTag()).storyPicture, 0);
				break;
			}
			return true;
		}
	};

	/**
	 * Builds a 4x5 color matrix that keeps each channel and adds brightness to red, green and blue
	 * while leaving alpha alone; a brightness of 0 gives the identity and restores the image.
	 */
	private void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	class ViewHolder {
		ImageView storyPicture;
		TextView storyName;
		int position;
	}

}
