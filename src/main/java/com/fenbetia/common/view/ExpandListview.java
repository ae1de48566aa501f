/*
 * List view that reports its full content height instead of scrolling within its bounds, for use
 * inside another scrolling container.
 */
package com.fenbetia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandListview extends ListView {
	public ExpandListview(Context context) {
		super(context);
	}

	public ExpandListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 536870911 fills the 30 size bits of a MeasureSpec, so under AT_MOST every row counts
		// toward the measured height.
		final int expandSpec = MeasureSpec.makeMeasureSpec(536870911,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
