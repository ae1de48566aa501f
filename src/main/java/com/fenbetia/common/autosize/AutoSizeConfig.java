/*
 * Holds adaptation settings as one process-wide instance. getInstance creates it on first use, and
 * the volatile field with the locked second null check keeps two threads from each building one.
 */
package com.fenbetia.common.autosize;

/**
 * 适配的设置; WrapperAutoAdaptStrategy reads the listener to notify before and after each adaptation.
 */
public class AutoSizeConfig {
    private static volatile AutoSizeConfig sInstance;
    private onAdaptListener mOnAdaptListener;

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    public onAdaptListener getOnAdaptListener() {
        return mOnAdaptListener;
    }
}
