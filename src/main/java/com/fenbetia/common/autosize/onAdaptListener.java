package com.fenbetia.common.autosize;

import android.app.Activity;

/**
 * 页面适配前后的监听器
 */

public interface onAdaptListener {

    /**
     * 适配结束后调用
     *
     * @param target   需要适配的页面, 可能是 Activity 或 Fragment
     * @param activity target 所在的 Activity
     */
    void onAdaptAfter(Object target, Activity activity);

    /**
     * 适配开始前调用
     *
     * @param target   需要适配的页面, 可能是 Activity 或 Fragment
     * @param activity target 所在的 Activity
     */
    void onAdaptBefore(Object target, Activity activity);

}
