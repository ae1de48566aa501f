/*
 * Shows short system toasts built on the application context. One fixed message is always
 * suppressed. When ControlUtils reports the isdushulang mode, showToastInThread hands the text to
 * Toaster instead. showError maps exception text to localized network messages, and Error turns an
 * Exception into such text first.
 */
package com.fenbetia.common.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.fenbetia.common.R;

public class ToastUtils {
    private static Toast toast;

    public static void showToastInThread(String info) {
        if (info != null && info.contains("暂时没有专辑分类列表")) {
            return;
        }
        // In that mode Toaster's custom layout is used instead of the plain system toast.
        if (ControlUtils.getInstance().isdushulang) {
            Toaster.showShortToast(info);
            return;
        }
        try {

            // Any toast still on screen is cancelled first, so a new message replaces it instead
            // of queueing behind it.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (toast == null) {
                toast = Toast.makeText(WifiApplication.getInstance(), info, Toast.LENGTH_SHORT);
            } else {
                toast.setText(info);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastInThreadLong(String info) {
        if (info != null && info.contains("暂时没有专辑分类列表")) {
            return;
        }
        // This path shows the same short toast as showToastInThread.
        showToastInThread(info);
    }

    public static void showError(String error) {
        if (error != null && error.contains("暂时没有专辑分类列表")) {
            return;
        }
        // Exception text is matched by substring: unknown host means no connection, timeout its
        // own message, and a cancelled IOException is shown as nothing.
        if (error.contains("Exception")) {
            if (error.contains("UnknownHostException")) {
                showToastInThread(StringMatchesUtils.getString(R.string.net_no_connect));
            } else if (error.contains("TimeoutException")) {
                showToastInThread(StringMatchesUtils.getString(R.string.net_connect_time_out));
            } else if (error.contains("IOException") && error.contains("Canceled")) {
                // 忽略
            } else {
                showToastInThread(StringMatchesUtils.getString(R.string.net_connect_error));
            }
        } else {
            showToastInThread(error);
        }
    }

    public static void Error(Exception e) {
        String error = null;
        if (e != null) {
            // toString includes the exception class name, which is what showError's substring
            // checks look for.
            error = e.toString();
            if (!TextUtils.isEmpty(error)) {
                showError(error);
                return;
            }
        }
        // A null exception, or one with empty text, falls back to the generic request-error
        // string.
        showError(StringMatchesUtils.getString(R.string.request_error));
    }

}
