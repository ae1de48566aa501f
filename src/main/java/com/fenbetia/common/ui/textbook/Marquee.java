/*
 * A TextView that always reports itself as focused, so a marquee ellipsize set in XML keeps
 * scrolling even when the view does not hold input focus.
 */
package com.fenbetia.common.ui.textbook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终保持标题跑马灯的效果
 * 需要在xml文件中加入如下属性
 android:singleLine="true"
 android:ellipsize="marquee"
 android:marqueeRepeatLimit ="marquee_forever"
 android:focusable="true"
 android:focusableInTouchMode="true"
 */


public class Marquee extends TextView {
    public Marquee(Context context) {
        super(context);
    }

    public Marquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Marquee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        //只要你重写这个方法，并且return true。跑马灯就会表现的和在获取焦点一样。
        return true;
    }
}
