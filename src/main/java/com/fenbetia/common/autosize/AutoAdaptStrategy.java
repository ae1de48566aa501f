package com.fenbetia.common.autosize;

import android.app.Activity;

/**
 * 自动适配策略, 配合 {@link FragmentLifecycleCallbacksImpl} 使用
 */

public interface AutoAdaptStrategy {
    /**
     * 为页面提供一种适配方案
     * @param target 需要适配的页面, 可能是 Activity 或 Fragment
     * @param activity target 所在的 Activity
     */
    void applyAdapt(Object target, Activity activity);
}
