/*
 * Thin static wrappers that create and show loading dialogs and the shared dialogs in
 * CommonDialog. Loading dialogs are passed around as Object: callers keep the value from
 * CreateLoadingDialog and hand it back to ShowLoadingDialog_text and DismissLoadingDialog, which
 * cast it to LoadingDialog.
 */
package com.fenbetia.common.util;

import android.app.Dialog;
import android.content.Context;

import com.fenbetia.common.dialog.CommonDialog;
import com.fenbetia.common.dialog.LoadingDialog;

public class DialogUtil {

	public static Object CreateLoadingDialog(Context context){
		return new LoadingDialog(context);
	}

	/**
	 * Passes false to LoadingDialog's two-argument constructor; unlike CreateLoadingDialog, it
	 * returns a Dialog rather than an Object.
	 */
	public static Dialog CreateLoadingDialogNOCancel(Context context){
		Dialog dialog =  new LoadingDialog(context,false);
		return dialog;
	}

	public static void ShowLoadingDialog_text(Object dialog, String message) {
		// A null dialog is ignored here and in DismissLoadingDialog; any non-null object that is
		// not a LoadingDialog throws ClassCastException.
		if(null==dialog){
			return;
		}
		((LoadingDialog)dialog).showLoading(message);
	}
	
	public static void DismissLoadingDialog(Object dialog){
		if(null==dialog){
			return;
		}
		((LoadingDialog)dialog).dismiss();
	}

	/**
	 * wifi
     */
	public static void showWIFIUnableDialogBase(Context context){
		CommonDialog.WIFIUnableDialogBase(context);
	}

	/**
	 * 绑定设备
     */
	public static Dialog showBindDeviceDialod(Context context){
		return CommonDialog.GoToBindDialog(context);

	}

    public static Dialog showBindDeviceDialod(Context context,boolean isFinish){
        return CommonDialog.GoToBindDialog(context,isFinish);

    }

    public static void showUnBindDeviceDialod(Context context){
        CommonDialog.GoToUnBindDialog(context);
    }

}
