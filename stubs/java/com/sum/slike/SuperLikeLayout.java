// Stand-in for SuperLike 0.2 (com.sum.slike:library), not served by any registry here.
package com.sum.slike;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An overlay that shows each like of a run: launch(x, y) puts "+n" (n counting the likes since
 * clearCount) centred on the point, floats it up and fades it out, then removes it. It never takes
 * touches, so it can lie over a list.
 */
public class SuperLikeLayout extends FrameLayout {

    private static final long DURATION = 800;

    private int mCount;

    public SuperLikeLayout(Context context) {
        this(context, null);
    }

    public SuperLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    public void launch(int x, int y) {
        mCount++;
        final TextView text = new TextView(getContext());
        text.setText("+" + mCount);
        text.setTextColor(Color.RED);
        text.setTextSize(18);
        text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = x - text.getMeasuredWidth() / 2;
        params.topMargin = y - text.getMeasuredHeight() / 2;
        addView(text, params);
        text.animate()
                .translationY(-3 * text.getMeasuredHeight())
                .alpha(0)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(text);
                    }
                });
    }

    public void clearCount() {
        mCount = 0;
    }
}
