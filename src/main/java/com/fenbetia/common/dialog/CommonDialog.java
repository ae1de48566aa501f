/*
 * Static helpers that build and show AlertDialogs with custom top-gravity layouts. One sends the
 * user to the system Wi-Fi settings, two overloads offer to open device binding, and one lets the
 * user choose between changing the admin and unbinding, reported as broadcasts. Each helper calls
 * show() before getWindow().setContentView(), because an AlertDialog installs its own content when
 * it is first shown and would replace a layout set earlier. After wiring the buttons, each one
 * sets the window height to MATCH_PARENT and scales its width attribute by 0.95. Only the binding
 * helpers return the dialog.
 */
package com.fenbetia.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.JumpActivityUtil;

public class CommonDialog {

    /**
     * btn_set opens the system Wi-Fi settings screen and closes the dialog; text_back only closes
     * it.
     */
    public static void WIFIUnableDialogBase(final Context context) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_wifi_unable);
        Button btn_set = (Button) window.findViewById(R.id.btn_set);
        TextView back = (TextView) window.findViewById(R.id.text_back);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        // Width comes from the window's current width attribute times 0.95, cast to int, not from
        // the screen size; the other helpers size their windows the same way.
        params.width = (int) (params.width * 0.95);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /***
     * 显示去绑定设备的对话框
     *
     * @param context
     * @return 已显示的对话框
     */
    public static Dialog GoToBindDialog(final Context context) {
        Resources mRes = context.getResources();
        // Uses the holo light theme, unlike the Wi-Fi and unbind dialogs, which use the builder's
        // default.
        final Dialog mUpDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        mUpDialog.show();
        Window window = mUpDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.goto_bind_dialog);
        Button oneBtn = (Button) window.findViewById(R.id.button10);
        Button ignoreBtn = (Button) window.findViewById(R.id.button11);
        TextView tvupdate = (TextView) window.findViewById(R.id.text_loading);

        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ControlUtils.newWifi() chooses the binding screen: false starts the intent from
                // JumpActivityUtil.jumpBindingDevice, and true opens the select-bind activity
                // directly.
                if (!ControlUtils.getInstance().newWifi()) {
                    context.startActivity(JumpActivityUtil.jumpBindingDevice(context));
                } else {
                    context.startActivity(new Intent(context, ReadboySelectBindActivity.class));
                }
                // Dismissed after either launch, so the dialog does not stay behind the new
                // screen.
                mUpDialog.dismiss();
            }
        });
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpDialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (params.width * 0.95);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Returned already showing, so a caller can keep a reference and dismiss it later.
        return mUpDialog;
    }

    /***
     * 显示去绑定设备的对话框，并把 firstShow 传给绑定页
     *
     * @param context
     * @return 已显示的对话框
     */
    public static Dialog GoToBindDialog(final Context context, boolean firstShow) {
        // Same flow as the one-argument overload, except that firstShow is passed to the
        // select-bind screen.
        Resources mRes = context.getResources();
        final Dialog mUpDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        mUpDialog.show();
        Window window = mUpDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.goto_bind_dialog);
        Button oneBtn = (Button) window.findViewById(R.id.button10);
        Button ignoreBtn = (Button) window.findViewById(R.id.button11);
        TextView tvupdate = (TextView) window.findViewById(R.id.text_loading);

        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ControlUtils.getInstance().newWifi()) {
                    context.startActivity(JumpActivityUtil.jumpBindingDevice(context));
                } else {
                    Intent intent = new Intent(context, ReadboySelectBindActivity.class);
                    // firstShow travels as the FIRSTSHOW extra only on the newWifi branch; the
                    // jumpBindingDevice intent starts without it.
                    intent.putExtra("FIRSTSHOW", firstShow);
                    context.startActivity(intent);
                }
                mUpDialog.dismiss();
            }
        });
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpDialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (params.width * 0.95);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return mUpDialog;
    }

    /***
     * 选择更换管理员或解绑设备，结果以广播发出
     *
     * @param context
     */
    public static void GoToUnBindDialog(final Context context) {
        Resources mRes = context.getResources();
        final Dialog mUpDialog = new AlertDialog.Builder(context).create();
        mUpDialog.show();
        Window window = mUpDialog.getWindow();
        window.setGravity(Gravity.TOP);
        // Returns nothing; the choice leaves this method only as a broadcast.
        window.setContentView(R.layout.gsj_dialog_unbind);
        TextView change = (TextView) window.findViewById(R.id.change);
        TextView unbind = (TextView) window.findViewById(R.id.unbind);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before broadcasting change_admin_user; any receiver registered for that
                // action handles the change, and this dialog does nothing more.
                mUpDialog.dismiss();
                context.sendBroadcast(new Intent("change_admin_user"));
            }
        });
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern with the unbind_device action.
                mUpDialog.dismiss();
                context.sendBroadcast(new Intent("unbind_device"));
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (params.width * 0.95);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }


}
