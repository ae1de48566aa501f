/*
 * Wraps another AutoAdaptStrategy and surrounds each applyAdapt call with onAdaptBefore and
 * onAdaptAfter calls to the global listener from AutoSizeConfig.
 */
package com.fenbetia.common.autosize;

import android.app.Activity;

/**
 * 装饰模式
 * 在被包装的适配策略前后通知 {@link onAdaptListener}
 */

public class WrapperAutoAdaptStrategy implements AutoAdaptStrategy {
    private final AutoAdaptStrategy mAutoAdaptStrategy;

    public WrapperAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        mAutoAdaptStrategy = autoAdaptStrategy;
    }

    @Override
    public void applyAdapt(Object target, Activity activity) {
        // The listener is read once per call, so both notifications go to the same listener; a
        // null listener or a null wrapped strategy is skipped.
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        //适配开始前通知监听
        if (listener != null) {
            listener.onAdaptBefore(target, activity);
        }
        //执行被包装的策略
        if (mAutoAdaptStrategy != null) {
            mAutoAdaptStrategy.applyAdapt(target, activity);
        }
        //适配结束后通知监听
        if (listener != null) {
            listener.onAdaptAfter(target, activity);
        }
    }
}
