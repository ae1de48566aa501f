/*
 * Base callback through which socket worker threads report a failure.
 */
package com.fenbetia.common.ui.chat.socket;

public interface SocketBaseI{
	public void exception(Exception e);
}
