/*
 * Shows a two-button prompt dialog from the layout named in getlayoutId, with one preset method
 * per situation: Bluetooth send or connect failure, deleting a cloud alarm, closing the account,
 * and several permission explanations. Each preset looks up the title, message and two button
 * views by id and overwrites their text, so the last preset called wins. The presets need the
 * layout's views to exist already, because each findViewById result is cast and used without a
 * null check.
 */
package com.fenbetia.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class MsgDialog extends Base2Dialog {

    public MsgDialog(Context context) {
        super(context);
    }

    public MsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Tells Base2Dialog which layout to use; every preset below expects this layout to hold
     * tv_title, tv_content, btn_ensure and btn_cancel as TextView instances, or its casts fail.
     */
    @Override
    protected int getlayoutId() {
        return R.layout.ble_dialog;
    }

    /**
     * Each preset writes all four views (title, message and both button labels), so switching from
     * one preset to another leaves no text behind from the earlier one.
     */
    public void setSendError() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");

        ((TextView) findViewById(R.id.tv_content)).setText("蓝牙多次发送失败,建议重新操作");

        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");

    }

    public void setConnectError() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");

        ((TextView) findViewById(R.id.tv_content)).setText("蓝牙连接失败,建议重新连接");

        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setDel() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");

        ((TextView) findViewById(R.id.tv_content)).setText("删除该云闹钟");

        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");

    }

    /**
     * Only this preset uses a warning title instead of the notice title the others share; its
     * message asks the user to confirm removing all of the account's data.
     */
    public void setDelAccount() {
        ((TextView) findViewById(R.id.tv_title)).setText("注意!!!");

        ((TextView) findViewById(R.id.tv_content)).setText("此操作会删除当前账户的所有信息，确认注销吗？");

        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");

    }

    /**
     * The permission presets from here on only set explanatory text for location, camera, storage
     * or recording access; none of them requests a permission itself.
     */
    public void setWifiInfo() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("配网需要获取您当前连接的WiFi信息,应用需打开GPS,获取到定位权限!");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setCAMERA() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("扫描二维码需要开启您的摄像头,便于获取到二维码信息!");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setCAMERA2() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("拍照上传头像需要访问您的摄像头,并且访问到您保存的图片!需要相机以及文件存储权限");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setCAMERA3() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("从相册访问图片上传,需要开启文件存储权限");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setFile() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("未开启存储权限,文件无法进行存储!建议开启");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }
    public void setFile2() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("未开启存储权限,无法更新APP!建议开启");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }

    public void setRecord() {
        ((TextView) findViewById(R.id.tv_title)).setText("提示");
        ((TextView) findViewById(R.id.tv_content)).setText("需要录音权限进行录音,需要文件存储权限保存音频,立即开启!");
        ((TextView) findViewById(R.id.btn_ensure)).setText("确定");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
    }
}
