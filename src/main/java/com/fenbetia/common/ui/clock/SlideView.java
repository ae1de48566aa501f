/*
 * The constructor inflates a content container and the holder side by side into this horizontal
 * layout, and setContentView puts the row's own view into the container. onRequireTouchEvent
 * scrolls the content between 0 and the holder width while the finger moves, and on release snaps
 * it fully open or closed through the Scroller, which computeScroll drives frame by frame. mLastX
 * and mLastY keep the previous event's position for the next move's delta.
 */
package com.fenbetia.common.ui.clock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenbetia.common.R;

/**
 * A list row that slides left under the finger to show its delete area (R.id.holder) on the
 * right. The list forwards the row's touches through onRequireTouchEvent; the listener hears
 * SLIDE_STATUS_START_SCROLL on press, then SLIDE_STATUS_ON (open) or SLIDE_STATUS_OFF (closed).
 */
public class SlideView extends LinearLayout {

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final LinearLayout mViewContent;
    private final View mHolder;
    private final Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mLastX;
    private int mLastY;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Slides the row back closed.
     */
    public void shrink() {
        // A row that is already closed starts no animation.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Read before this event changes anything, so on release the decision uses the position
        // left by the last move.
        int scrollX = getScrollX();
        int holderWidth = mHolder.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops a snap still running, so the finger takes over from the current
                // position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // Mostly vertical moves belong to the list.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // Example: with a holder 120 px wide, scrollX 100 and a leftward move of 40 px
                    // give 140, held to 120; a rightward move past closed stays at 0.
                    int newScrollX = Math.max(0, Math.min(holderWidth, scrollX - deltaX));
                    scrollTo(newScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half the holder opens the row: with a 120 px holder, scrollX 61 opens
                // and 60 closes.
                boolean open = scrollX > holderWidth / 2;
                smoothScrollTo(open ? holderWidth : 0);
                notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                break;
        }
        // Saved for every action, including ACTION_DOWN, so the first move measures from the press
        // point.
        mLastX = x;
        mLastY = y;
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel: closing from 120 px takes 360 ms, and a zero distance
        // gives zero duration.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        // The redraw calls computeScroll, which advances the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current point and posts another redraw until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
