/*
 * Shows toasts with a custom layout centred on screen, inflated from the application context. A
 * single static sToast is shared by every entry point, and each call cancels the one still showing
 * before creating a new one. In the isdushulang mode both public methods switch to a second layout
 * through show. If inflating or showing fails, the public methods fall back to
 * ToastUtils.showToastInThread. The fixed message that ToastUtils suppresses is also dropped here.
 */
package com.fenbetia.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetia.common.R;

public class Toaster {


    private static Toast sToast;

    public static void showShortToast(Context mContext, String msg) {
        if (msg != null && msg.contains("暂时没有专辑分类列表")) {
            return;
        }
        if (ControlUtils.getInstance().isdushulang) {
            show(msg);
            return;
        }
        // The passed context is not used; the layout always comes from the application instance.
        Context mContext1 = WifiApplication.getInstance();
        try {
            // The layout must provide a TextView with id text_result, which receives the message.
            View layout = View.inflate(mContext1, R.layout.toast_tips, null);

            TextView tv = (TextView) layout.findViewById(R.id.text_result);
            tv.setText(msg);
            // Cancelling and clearing the shared toast first means only the newest message stays
            // visible.
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }

            if (sToast == null) {
                sToast = new Toast(mContext1.getApplicationContext());
            }
            sToast.setGravity(Gravity.CENTER, 0, 0);
            // Unlike the single-argument version, this variant shows for the long duration.
            sToast.setDuration(Toast.LENGTH_LONG);
            sToast.setView(layout);
            sToast.show();
        } catch (Exception e) {
            // On failure the message still reaches the user as a plain system toast.
            ToastUtils.showToastInThread(msg);
            e.printStackTrace();
        }
    }

    /**
     * Same display steps as the public methods but with the alternate layout and short duration; a
     * failure here is only printed, with no fallback.
     */
    private static  void show(String msg){
        try {
            View layout = View.inflate(WifiApplication.getInstance(), com.fenbetia.common.R.layout.toast_tips2_dushulang, null);

            TextView tv = layout.findViewById(R.id.text_result);
            tv.setText(msg);
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }

            if (sToast == null) {
                sToast = new Toast(WifiApplication.getInstance());
            }
            sToast.setGravity(Gravity.CENTER, 0, 0);
            sToast.setDuration(Toast.LENGTH_SHORT);
            sToast.setView(layout);
            sToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument version except that it uses the short duration.
     */
    public static void showShortToast(String msg) {
        if (msg != null && msg.contains("暂时没有专辑分类列表")) {
            return;
        }
        if (ControlUtils.getInstance().isdushulang) {
            show(msg);
            return;
        }
        try {
            View layout = View.inflate(WifiApplication.getInstance(), com.fenbetia.common.R.layout.toast_tips, null);

            TextView tv = (TextView) layout.findViewById(R.id.text_result);
            tv.setText(msg);
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }

            if (sToast == null) {
                sToast = new Toast(WifiApplication.getInstance());
            }
            sToast.setGravity(Gravity.CENTER, 0, 0);
            sToast.setDuration(Toast.LENGTH_SHORT);
            sToast.setView(layout);
            sToast.show();
        } catch (Exception e) {
            ToastUtils.showToastInThread(msg);
            e.printStackTrace();
        }
    }
}
