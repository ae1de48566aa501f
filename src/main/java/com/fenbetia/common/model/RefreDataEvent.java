/*
 * Carries a type that stays -1 unless the sender sets it.
 */
package com.fenbetia.common.model;

/**
 * Description:刷新数据事件
 */
public class RefreDataEvent {

    public RefreDataEvent() {
    }
    public int type = -1;
}
