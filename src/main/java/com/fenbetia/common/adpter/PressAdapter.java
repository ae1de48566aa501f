/*
 * Binds AudiobooksType categories to rows showing an image, a sort name and a collection value,
 * and reports a completed touch on a row to the owner's Handler. setData swaps in a new list and
 * refreshes the view. getView fills a recycled ViewHolder with the row's data and position and
 * attaches one shared touch listener. The listener darkens the image while pressed through
 * changeLight, and on release restores it and posts message what 1 with the position; a cancelled
 * gesture only restores the image.
 */
package com.fenbetia.common.adpter;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.AudiobooksType;
import com.fenbetia.common.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class PressAdapter extends BaseAdapter {
	/**
	 * Static, so every PressAdapter shares one inflater, which each constructor call reassigns.
	 */
	private static LayoutInflater layoutInflater = null;
	private Activity activity;
	/**
	 * Starts empty, so getCount returns 0 before the first setData call.
	 */
	private List<AudiobooksType> audiobooksTypes = new ArrayList<AudiobooksType>();
	private Handler handler;

	public PressAdapter(Activity activity, Handler handler) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}

	public void setData(List<AudiobooksType> audiobooksTypes) {
		this.audiobooksTypes = audiobooksTypes;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return audiobooksTypes.size();
	}

	/**
	 * Returns the boxed position rather than the AudiobooksType.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView num;
		int position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.adapter_press, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AudiobooksType bookInStory = audiobooksTypes.get(position);
		// A null entry leaves the recycled row's previous text and image in place.
		if (bookInStory != null) {
			viewHolder.name.setText(bookInStory.getSortname());
			viewHolder.num.setText(bookInStory.getCollection());
			ImageLoaderUtils.getInstance().getImgFromNetByUrl(
					bookInStory.sortimg, viewHolder.img,
					R.drawable.guoxuejindian);
		}
		// Updated on each bind, since recycled views change rows and the touch listener reads the
		// position from this holder.
		viewHolder.position = position;
		// Tagging after the branch also covers newly inflated views.
		convertView.setTag(viewHolder);
		convertView.setOnTouchListener(onTouchListener);
		return convertView;
	}

	/**
	 * Returning true consumes the whole gesture, so later events reach this listener and no click
	 * listener on the row runs.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			int position = viewHolder.position;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AudiobooksType folderType = audiobooksTypes.get(position);
				ImageLoaderUtils.getInstance().getImgFromNetByUrl(
						folderType.sortimg,
						((ViewHolder) v.getTag()).img, R.drawable.guoxuejindian);
				// Pressing reloads the image and lowers red, green and blue by 80, so a channel
				// value of 100 shows as 20.
				changeLight(((ViewHolder) v.getTag()).img, -80);
				break;
			case MotionEvent.ACTION_UP:
				changeLight(((ViewHolder) v.getTag()).img, 0);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				handler.sendMessage(msg);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight(((ViewHolder) v.getTag()).img, 0);
				break;
			}
			return true;
		}
	};

	/**
	 * Adds brightness to the offset column of the red, green and blue rows of an otherwise
	 * identity 4x5 matrix; alpha is untouched, and a brightness of 0 restores the original colors.
	 */
	private void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
}
