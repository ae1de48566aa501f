/*
 * Callback for received text, adding successMessage to the shared failure callback.
 */
package com.fenbetia.common.ui.chat.socket;

public interface ReceiveIntface extends SocketBaseI{
	public void successMessage(String result);
}
