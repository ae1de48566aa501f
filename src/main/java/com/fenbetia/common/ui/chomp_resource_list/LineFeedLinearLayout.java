/*
 * Arranges a list of views into stacked horizontal rows, wrapping to a new row when the next view
 * would not fit. Callers hand the views to addView(List) or remove one by tag with removeView.
 * Both update the private container list and then call refreshLayout, which throws away the
 * current rows and rebuilds them from the container in list order. The row width is computed once
 * at construction from the default display width minus a fixed dp margin, and is not recomputed
 * later.
 */
package com.fenbetia.common.ui.chomp_resource_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class LineFeedLinearLayout extends FlowLayout {
	private static final int MARGIN_DIMEN = 28; // 控件左右的边距加起来
	private LinkedList<View> container = new LinkedList<View>();
	/**
	 * Row width in pixels, used by every row built in refreshLayout both as its fixed width and as
	 * the wrap threshold.
	 */
	private int mWidth = 0;

	public LineFeedLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public LineFeedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// For example, a 1080 px wide display at density 2.0 gives 1080 - 56 = 1024.
		mWidth = display.getWidth() - dipToPixels(getContext(), MARGIN_DIMEN);
	}

	/**
	 * 一次把所以的View加进来
	 * 
	 * @param list
	 */
	public void addView(List<View> list) {
		// This replaces the set rather than appending to it: the previous views are dropped before
		// the new ones are copied in.
		container.clear();
		for (View view : list) {
			container.add(view);
		}
		refreshLayout();
	}

	/**
	 * 通过View的TAG,进行Remove
	 * 
	 * @param tag
	 */
	public void removeView(String tag) {
		int size = container.size();
		for (int i = 0; i < size; i++) {
			// Only the first view whose tag matches is removed, because the loop stops there;
			// nothing changes when no tag matches.
			if (((String) container.get(i).getTag()).equals(tag)) {
				deleteFromContainer(i);
				break;
			}
		}
	}

	/**
	 * 删除容器中指定索引的View
	 * 
	 * @param index
	 */
	private void deleteFromContainer(int index) {
		if (index >= 0 && index < container.size()) {
			container.remove(index);
			refreshLayout();
		}
	}

	/**
	 * 更新Layout
	 */
	public void refreshLayout() {
		// Each view is first detached from its old row, because Android will not add a view that
		// still has a parent when it is placed into a new row below.
		for (int i = 0; i < getChildCount(); i++) {
			((LinearLayout) getChildAt(i)).removeAllViews();
		}
		removeAllViews();
		int containerSize = container.size();
		LinearLayout layout = null;
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < containerSize; i++) {
			// The first view always opens the first row without being measured, so it is placed
			// even if it is wider than mWidth.
			if (i == 0) {
				layout = new LinearLayout(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(container.get(i));
				super.addView(layout);
				continue;
			}

			container.get(i).measure(width, height);
			int buttonWidth = (int) container.get(i).getMeasuredWidth();
			int chile_width = getChildItemWidth(layout);
			// A view wraps only when the sum is strictly greater than mWidth. With mWidth 1000 and
			// 600 px already in the row, a 400 px view stays (1000), but a 450 px view starts a
			// new row (1050).
			if (buttonWidth + chile_width > mWidth) {
				layout = new LinearLayout(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(container.get(i));
				super.addView(layout);
			} else {
				layout.addView(container.get(i));
			}
		}
	}

	/***
	 * 获得当前ITEM的总长度
	 * 
	 * @param layout
	 * @return
	 */
	private int getChildItemWidth(LinearLayout layout) {
		int size = layout.getChildCount();
		int total_width = 0;
		for (int i = 0; i < size; i++) {
			// Sums the natural measured widths of the views already in the row.
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			layout.getChildAt(i).measure(spec, spec);
			int width = (int) layout.getChildAt(i).getMeasuredWidth();
			// Only measured widths are added, so margins between views do not count toward the
			// wrap test.
			total_width = total_width + width;
		}
		return total_width;
	}

	/**
	 * 清空所有的容器
	 */
	public void clearAllViews() {
		container.clear();
		// Removes the row layouts; a later addView starts again from an empty container.
		removeAllViews();
	}

	/**
	 * DIP转Pixels
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	private int dipToPixels(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 28 dp at density 2.625 gives
		// 73.5 + 0.5 = 74.
		return (int) (dp * scale + 0.5f);
	}

}
