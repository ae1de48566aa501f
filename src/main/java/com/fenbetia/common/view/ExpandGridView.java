/*
 * Grid view that takes the full height of all its rows instead of the parent's limit, so it shows
 * every item inside a scrolling container.
 */
package com.fenbetia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 fills the 30 size bits of a MeasureSpec, and with AT_MOST the grid grows to
        // whatever height its content needs.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911,
                MeasureSpec.AT_MOST);

        // Adding 50 to the packed spec changes only the size: 0x9FFFFFFF plus 50 is 0xA0000031,
        // still AT_MOST, with size 536870961.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec+50);
    }
}
