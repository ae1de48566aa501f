/*
 * Has no fields, so only its type conveys the event.
 */
package com.fenbetia.common.model;

/**
 * Description: 刷新设备连接状态事件
 */
public class ReferDeviceStateEvent {

    public ReferDeviceStateEvent() {
    }
}
