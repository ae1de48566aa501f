/*
 * Carries an int type that defaults to 0 when unset.
 */
package com.fenbetia.common.model;

/**
 * 同步播放状态事件
 */
public class SynPlayStateEvent {
    public int type;
}
