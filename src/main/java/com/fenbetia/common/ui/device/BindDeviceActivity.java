/*
 * Shows a grid of device actions built from two parallel resource arrays and routes each tap,
 * through a Handler message, to the binding, inviting, admin or toy screens. A scanned invitation
 * returns in onActivityResult, where the text before the marker is dropped and the two
 * '*'-separated halves are decrypted into mCode. mCode is sent with an invite-bind request, and
 * okCallBack handles the reply: on success it selects the toy by the first half, saves the pincode
 * and restarts at the home screen. The fields result, mCode and invitation are shared between the
 * scan handler and the callback, and request tags tell the two replies apart.
 */
package com.fenbetia.common.ui.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.MyGridViewAdpter;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BindDeviceActivity extends BaseActivity {
    private GridView gridView;
    private List<ProdctBean> listDatas;
    private AlertDialog dialog;
    private LoadingDialog mLoadingDialog;
    private boolean mRegist;

    /**
     * Tags passed with each HttpUtils2 request and compared in okCallBack to tell the invite-bind
     * reply from the select-toy reply.
     */
    private static final String INVITEBINDDEVICE = "invitebinddevice";
    private static final String SELECTTOY = "selecttoy";

    /**
     * Receives grid taps: a message with what 1 carries the tapped position as an Integer in obj.
     * On SH builds the position is shifted by one, so grid index 0 opens case 1 (inviting) and
     * index 3 becomes 4, which matches no case.
     */
    private Handler gridview_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Integer pos = (Integer) msg.obj;
                if (ControlUtils.getInstance().isSH()) {
                    pos = pos + 1;
                }
                decive_item_mode(pos);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_device_activity);
        if (ControlUtils.getInstance().isYoYo) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(mContext, R.color.color_ljbd));
            setTitleBgColor();
        }
        // Registering here lets exitActivity, called after a successful bind, close this screen
        // together with the others.
        MyApplication.getInstance().addActivity(this);
        if(ControlUtils.getInstance().isSH()) {
            setTitle("我的点读笔");
        }  else {
            setTitle(getString(R.string.home_device));
        }
        mRegist = getIntent().getBooleanExtra("regist", false);
        setBack();
        initView();
    }

    /**
     * Pairs each label in binddevice_item with the icon at the same index in binddevice_item_icon.
     * The icon array must have at least as many entries as the label array, or icon[i] throws for
     * the extra labels.
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        listDatas = new ArrayList<>();
        //获取String数组
        String strs[] = getResources().getStringArray(R.array.binddevice_item);
        //获取图片资源ID类型的数组
        TypedArray intArrayIcon = getResources().obtainTypedArray(R.array.binddevice_item_icon);
        //建立新的int数组
        int icon[] = new int[intArrayIcon.length()];
        //把每个图片的资源id放到int数组里
        for (int i = 0; i < icon.length; i++) {
            // An entry that is not a resource reference yields id 0 here.
            icon[i] = intArrayIcon.getResourceId(i, 0);
        }
        //用完后回收
        intArrayIcon.recycle();
        //然后依次把文字和图片数组添加到listDatas中
        for (int i = 0; i < strs.length; i++) {
            ProdctBean prodctBean_test = new ProdctBean(strs[i], icon[i]);
            listDatas.add(prodctBean_test);
        }
        // Handing gridview_handler to the adapter is how taps reach decive_item_mode, through
        // handleMessage rather than an item click listener.
        MyGridViewAdpter mygridAdapter = new MyGridViewAdpter(this, gridview_handler, listDatas, 0, listDatas.size(), R.layout.item_view) ;
        gridView.setAdapter(mygridAdapter);
    }

    /**
     * Case 0 starts binding with the newer Wi-Fi flow or BindingDeviceActivity. Cases 1 and 2 need
     * a bound device and otherwise show the bind prompt. Case 3 opens toy management, and any
     * other position does nothing.
     */
    private void decive_item_mode(int position) {
        Intent intent;
        switch (position) {
            case 0:
                if(ControlUtils.getInstance().newWifi()) {
                    intent = new Intent(mContext, ReadboySelectBindActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, BindingDeviceActivity.class);
                    startActivity(intent);
                }
                break;
            case 1:
                if (MyUtils.isBindDevice(this)) {
                    intent = new Intent(this, InvitingMembersActivity.class);
                    startActivity(intent);
                } else {
                    ControlUtils.getInstance().showBindDeviceDialog(mContext,false);
                }
                break;
            case 2:
                if(MyUtils.isBindDevice(this)){
                    intent = new Intent(this, AdminActivity.class);
                    startActivity(intent);
                }else{
                    ControlUtils.getInstance().showBindDeviceDialog(mContext,false);
                }
                break;
            case 3:
                intent = new Intent(this, ToyManageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; grid taps go through gridview_handler instead.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
    /**
     * result holds the raw scan, then the text after the marker, then the rejoined decrypted code.
     * mCode is the code actually sent and saved, and invitation records that the scan carried the
     * marker.
     */
    String result;
    private String mCode;
    private boolean invitation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (RESULT_OK == resultCode) {
            // data must be non-null whenever the result is OK, because its extras are read without
            // a check.
            Bundle bundle = data.getExtras();
            result = bundle.getString("result");
            LogUtils.e("result=" + result);
            // Example: "小鸡序列号:X*Y" splits into ["", "X*Y"], so result becomes "X*Y". If the
            // remaining text is 21 characters or fewer, nothing further happens and no request is
            // sent.
            if (result.contains("小鸡")) {
                invitation = true;
                String[] split = result.split("小鸡序列号:");
                int length = split.length;
                if (length > 1) {
                    result = split[1];
                }
                if (result.length() > 21) {
                    // String.split drops trailing empty parts, so both "abc" and "abc*" give a
                    // single part and are rejected with the scan prompt.
                    String[] pincode = result.split("\\*");
                    if (pincode.length < 2) {
                        ToastUtils.showError("请扫描已绑定用户的二维码");
                        return;
                    }
                    // The decrypted halves are rejoined with "*", so mCode has the form "a*b".
                    // If either half fails to decrypt, mCode is empty.
                    String first = AESOperator.getInstance().decrypt(pincode[0]);
                    String second = AESOperator.getInstance().decrypt(pincode[1]);
                    result = (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) ? "" : first + "*" + second;
                    mCode = result;
                    if (TextUtils.isEmpty(mCode)) {
                        ToastUtils.showError("请扫描已绑定用户的二维码");
                        return;
                    }
                    LogUtils.e("mCode=" + result);
                    // invitation was set above, so BindingAccount sends the invite-bind request.
                    BindingAccount(mCode);
                    return;
                }
            } else {
                ToastUtils.showError("请扫描已绑定用户的二维码");
            }
        }
    }

    /**
     * Sends the invite-bind request only when the last scan carried the marker; the reply comes
     * back to okCallBack under INVITEBINDDEVICE.
     */
    private void BindingAccount(String pinCode) {
        if (invitation) {
            HttpUtils2.inviteBindDevice(pinCode, this, INVITEBINDDEVICE, okCallBack);
        } else {
            ToastUtils.showError(StringMatchesUtils.getString(R.string.scan_main_code_place));
        }
    }

    private void selectToy(String pincode) {
        LogUtils.e("定位", "切换设备" + this.getClass().getSimpleName());
        HttpUtils2.selectToy(pincode, this, SELECTTOY, okCallBack);
    }

    /**
     * One callback serves both requests, and each method branches on the tag string the request
     * was sent with.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            String tag2 = tag.toString();
            if (tag2.equals(INVITEBINDDEVICE)) {
                // The loading dialog is built on the first invite request and reused with show()
                // on later ones. Back presses and outside taps cannot cancel it while the request
                // runs.
                if(mLoadingDialog == null){
                    mLoadingDialog = new LoadingDialog(mContext);
                    mLoadingDialog.showLoading("");
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                } else {
                    mLoadingDialog.show();
                }
            }
        }

        @Override
        public void onAfter(Object tag) {
            // Runs for every tag, so the loading dialog is closed after the invite reply and after
            // the select-toy reply.
            mLoadingDialog.dismissLoading();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                LogUtils.e(response.toString() + tag.toString());
                String tag2 = tag.toString();
                if (tag2.equals(INVITEBINDDEVICE)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean!=null && responseBean.getCode() != null) {
                        if (responseBean.getCode().equals("success")) {
                            // Example: with mCode "a*b", toy "a" is selected while the full "a*b"
                            // is saved under pincode.
                            if (mCode.contains("*")) {
                                String[] split = mCode.split("\\*");
                                selectToy(split[0]);
                            } else {
                                selectToy(mCode);
                            }
                            Sp.setString("pincode", mCode);
                            MessageUtil.showMessage(mContext, getString(R.string.binding_succ));
                            // On success the activity stack is cleared and the home screen opens
                            // with simpleconfig_success; any other code shows its message and stays.
                            // The selectToy response can arrive after this screen has finished.
                            MyApplication.getInstance().exitActivity();
                            Intent intent = JumpActivityUtil.jumpHomeActivity(mContext);
                            intent.putExtra("simpleconfig_success",true);
                            startActivity(intent);
                            finish();
                        } else {
                            showMessage(responseBean);
                        }
                    } else {
                        showMessage(responseBean);
                    }
                } else  if (tag2.equals(SELECTTOY) ) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // A successful select-toy reply is silent, and so is one without a code. A
                    // failure code shows the server message, and an unparsable reply shows
                    // request_error.
                    if (responseBean!=null){
                        if (responseBean.getCode()!=null&&!responseBean.getCode().equals("success")){
                            showMessage(responseBean);
                        }
                    }else {
                        showMessage(responseBean);
                    }
                }

            } else {
                // A null response closes only the AlertDialog; the loading dialog is left to
                // onAfter.
                dismissDialog();
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            dismissDialog();
            ToastUtils.Error(e);
        }

    };

    /**
     * The cast requires the argument to be a BaseResponseBean or null. Null shows the generic
     * request_error text, and otherwise the server message is shown.
     */
    private void showMessage(Object response) {
        BaseResponseBean baseResponseBean = (BaseResponseBean) response;
        dismissDialog();
        if (baseResponseBean == null) {
            MessageUtil.showMessage(mContext, R.string.request_error);
        } else {
            MessageUtil.showMessage(mContext, baseResponseBean.getMessage());
        }
    }

    /**
     * Closes only the AlertDialog field; mLoadingDialog is a separate dialog, closed in onAfter.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
