/*
 * A ListView that forwards every touch event to the SlideView of the row last pressed, so a
 * swipeable row can react to the gesture while the list still handles scrolling. On ACTION_DOWN
 * the touched row's adapter item is read as a MessageItem and its slideView becomes the focused
 * view. If the lookup fails, the previous focused view is kept.
 */
package com.fenbetia.common.ui.clock;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbetia.common.model.MessageItem;

public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;
	private static final String TAG = "ListViewCompat";

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 缩小列表item
	 * @param position
	 */
	public void shrinkListItem(int position){
		// The position is used as an index among the currently attached child views. A child that
		// is not a SlideView is caught and its stack trace printed.
		View item=(View) getChildAt(position);
		if(item!=null){
			try {
				((SlideView)item).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x=(int) event.getX();
			int y=(int) event.getY();
			int postion=pointToPosition(x, y);
			Log.e(TAG, "postion="+postion);
			if(postion!=AdapterView.INVALID_POSITION){
				try {
					// Any failure, such as an item that is not a MessageItem, is swallowed, and
					// the earlier focused row stays in place.
					MessageItem data=(MessageItem) getItemAtPosition(postion);
					//获取要关闭的组件
					mFocusedItemView=data.slideView;
					Log.e(TAG, "FocusedItemView="+mFocusedItemView);
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
		
		// Events are forwarded even when the press landed outside every row, to whichever row was
		// focused last.
		if(mFocusedItemView!=null){
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

}
