/*
 * Shows a short toast for a request failure. Text naming an exception becomes a localized message
 * chosen by exception type; any other text is shown as is.
 */
package com.fenbetia.common.util;

import android.content.Context;

import com.fenbetia.common.R;

public class MessageUtil {

	/** 网络请求失败时候的提示语 */
	public static void showMessage(Context context, String message) {
		if (message == null) {
			return;
		}
		// Matching is by substring, so "SocketTimeoutException" also picks the timeout message.
		if (message.contains("Exception")) {
			if (message.contains("UnknownHostException")) {
				Toaster.showShortToast(context, StringMatchesUtils.getString(R.string.net_no_connect));
			} else if (message.contains("TimeoutException")) {
				Toaster.showShortToast(context, StringMatchesUtils.getString(R.string.net_connect_time_out));
			} else if (message.contains("IOException") && message.contains("Canceled")) {
				Toaster.showShortToast(context, StringMatchesUtils.getString(R.string.net_connect_error));
			} else {
				Toaster.showShortToast(context, StringMatchesUtils.getString(R.string.net_connect_error));
			}
		}else {
			Toaster.showShortToast(context, message);
		}
	}
	
	/** 网络请求失败时候的提示语 */
	public static void showMessage(Context context, int resId) {
		// The resource is resolved first, then goes through the same matching as a plain string.
		showMessage(context, context.getResources().getString(resId));
	}

}
