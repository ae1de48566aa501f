/*
 * Base for client callbacks: subclasses supply init(), called after each successful connect, and
 * successMessage, while exception does nothing here.
 */
package com.fenbetia.common.ui.chat.socket;

/**
 * 和客户端交互的回调
 */
public abstract class SocketClientLience implements ReceiveIntface {

    /**
     * 给服务器发第一条消息
     */
    public abstract void init();

    @Override
    public void exception(Exception e) {

    }

}
