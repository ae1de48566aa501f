/*
 * Lets the user bind a device, either by opening the Wi-Fi configuration screen or by scanning
 * another user's QR code. In the scan path, showDialog checks the camera permission and either
 * starts CaptureActivity or asks for the permission through setPermissions. onActivityResult then
 * decrypts the two '*'-separated parts of the scanned text and sends an inviteBindDevice request.
 * The shared okCallBack tells responses apart by their tag string. On success it calls selectToy,
 * saves the code as the "pincode" preference and restarts at the home screen. Both the back key
 * and the back button go through exit, which also goes home when mRegist is set.
 */
package com.fenbetia.common.ui.wifi.newwifi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.gym.zxingdemo.zxing.app.CaptureActivity;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

public class ReadboySelectBindActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Both tags are passed as the request tag object and compared in okCallBack to tell which
     * request a callback belongs to.
     */
    private static final String INVITEBINDDEVICE = "inviteBindDevice";    //绑定用户
    private static final String SELECTTOY = "selectToy";                            //选择小鸡账号

    private String PINCODE_ID;
    private AlertDialog dialog;
    View firstView;
    /**
     * Set to true only when the scanned text contains the marker; BindingAccount sends the bind
     * request only while this is true.
     */
    private boolean invitation;
    private LinearLayout layout_loading;
    /**
     * Holds the decrypted "name*pincode" pair. okCallBack splits it for selectToy and stores the
     * whole string as the pincode preference.
     */
    private String mCode;
    private TextView mFirstTv;
    private LoadingDialog mLoadingDialog;
    private MsgDialog mMsgDialog;
    private TextView mScan_hint_tv;
    private TextView mScan_tv;
    private Button mScan_wifi_btn;
    private Button mWifiBtn;
    private TextView text_loading;
    private TextView text_result;
    /**
     * Holds the raw scan text, then the part after the serial-number prefix, then the re-joined
     * decrypted pair.
     */
    String result;

    String mPcode = null;
    private String mLogin = "";
    //首次加载时显示
    private boolean mFirstShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bind_readboy);
        // This flag is forwarded to the Wi-Fi configuration screen and decides whether exit
        // returns to the home screen.
        mRegist = getIntent().getBooleanExtra("regist", false);
        mFirstShow = getIntent().getBooleanExtra("FIRSTSHOW", true);
        // Must run after setContentView, because initView looks up views in that layout.
        initView();
        LogUtils.e("-定位-");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("-定位-");
    }

    protected void initView() {
        mLogin = getIntent().getStringExtra("login");
        firstView = findViewById(R.id.ll_first);
        firstView.setVisibility(mFirstShow ? View.VISIBLE : View.GONE);

        setTitle("绑定");
        // SoulPermission must be initialised before showDialog calls getInstance to check the
        // camera permission.
        SoulPermission.init(WifiApplication.getInstance());
        mPcode = Sp.getString("pincode", null);
        mFirstTv = (TextView) findViewById(R.id.first_tv);
        mScan_tv = (TextView) findViewById(R.id.scan_tv);
        mScan_hint_tv = (TextView) findViewById(R.id.scan_hint_tv);

        mWifiBtn = (Button) findViewById(R.id.first_wifi_btn);
        mScan_wifi_btn = (Button) findViewById(R.id.scan_wifi_btn);
        mWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the regist flag on so the configuration screen knows this is the
                // registration flow.
                Intent intent = JumpActivityUtil.jumpConfigWifi(mContext);
                intent.putExtra("regist", mRegist);
                startActivity(intent);
            }
        });
        mScan_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        PINCODE_ID = Sp. getString("pincode", null);
        setBack();
    }


    /**
     * If the camera permission is granted, the scanner starts at once with request code 0.
     * Otherwise an explanation dialog is shown, but only when none is already showing, so repeated
     * taps do not stack dialogs.
     */
    void showDialog() {
        //已有相机权限则直接扫码
        if (SoulPermission.getInstance().checkSinglePermission("android.permission.CAMERA").isGranted()) {
            startActivityForResult(new Intent(mContext, CaptureActivity.class), 0);
        } else if (null == mMsgDialog || !mMsgDialog.isShowing()) {
            mMsgDialog = new MsgDialog(this);
            mMsgDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialog.dismiss();
                    setPermissions();
                }

                @Override
                public void cancel() {
                    mMsgDialog.dismiss();
                }
            });
            mMsgDialog.show();
            mMsgDialog.setCAMERA();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        //如果是注册的话则跳转到主页
        if (mRegist) {
            LogUtils.e("定位", this.getClass().getSimpleName() + "");
            MyApplication.getInstance().exitActivity();
            startActivity(JumpActivityUtil.jumpHomeActivity(mContext));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled scan is ignored. The result extra "result"
        // carries the decoded text.
        if (-1 == resultCode) {
            Bundle bundle = data.getExtras();
            result = bundle.getString("result");
            LogUtils.e("result=" + result);
            // For example, "小鸡序列号:X*Y" becomes "X*Y". Without the prefix, split returns one
            // element and the text is kept whole.
            if (result.contains("小鸡")) {//二维码内容以"小鸡序列号:"开头，后接两段以*分隔的加密内容
                invitation = true;
                if (result.split("小鸡序列号:").length > 1) {
                    result = result.split("小鸡序列号:")[1];
                }
                // Text of 21 characters or fewer that contains the marker falls through here
                // without any message.
                if (result.length() > 21) {
                    // The '*' is escaped because split takes a regex. Fewer than two parts is
                    // rejected, and any parts after the second are ignored.
                    String[] split = result.split("\\*");
                    if (split.length < 2) {
                        ToastUtils.showError("请扫描已绑定用户的二维码");
                        return;
                    }
                    String name = AESOperator.getInstance()
                                             .decrypt(split[0]);
                    String pincode = AESOperator.getInstance()
                                                .decrypt(split[1]);
                    // For example, parts that decrypt to "N" and "P" give mCode "N*P". If either
                    // part is empty, the bind request is not sent.
                    result = name + "*" + pincode;
                    mCode = result;
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pincode)) {
                        ToastUtils.showError("请扫描已绑定用户的二维码");
                        return;
                    }
                    LogUtils.e("mCode=" + result);
                    BindingAccount(mCode);
                    return;
                }
            } else ToastUtils.showError("请扫描已绑定用户的二维码");
        }
    }

    private void BindingAccount(String code) {
        // On the shown path, invitation was set to true in onActivityResult just before this call,
        // so the request is sent.
        if (invitation) {//登录状态绑定
            HttpUtils2.inviteBindDevice(code, this, INVITEBINDDEVICE, okCallBack);
        } else {
            ToastUtils.showError(StringMatchesUtils.getString(R.string.scan_main_code_place));
        }
    }

    /**
     * The response comes back through okCallBack under SELECTTOY, which reports only failures.
     */
    private void selectToy(String code) {
        LogUtils.e("定位", "切换设备" + this.getClass().getSimpleName());
        HttpUtils2.selectToy(code, this, SELECTTOY, okCallBack);
    }


    /**
     * One callback serves both requests, and the tag object passed with each request selects the
     * branch.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(okhttp3.Request request, Object object) {
            // The loading dialog is shown only for the bind request. It is created on the first
            // call and shown again on later calls.
            if (object.toString()
                      .equals(INVITEBINDDEVICE)) {
                if (mLoadingDialog == null) {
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
        public void onAfter(Object o) {
            mLoadingDialog.dismissLoading();
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response, Object object) {

        }

        @Override
        public void onError(okhttp3.Call call, okhttp3.Response response, Exception exception, Object object) {
            // Closes the dialog created by showLoginDialog, if one exists, and shows the exception
            // as a toast.
            dismissDialog();
            ToastUtils.Error(exception);
        }

        @Override
        public void onResponse(Object response, Object type) {

            if (response != null) {
                LogUtils.e(response.toString() + type.toString());
                if (type.toString()
                        .equals(INVITEBINDDEVICE)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // Only a code of exactly "success" counts as bound. A null bean or null code
                    // goes to showMessage, which shows the generic request error when the bean is
                    // null.
                    if (bean != null && bean.getCode() != null) {
                        if (bean.getCode()
                                .equals("success")) {
                            //切换至刚绑定的账号
                            if (mCode.contains("*")) {
                                String pincode = mCode.split("\\*")[0];
                                selectToy(pincode);
                            } else {
                                selectToy(mCode);
                            }
                            //切换主码
                            Sp.setString("pincode", mCode);
                            MessageUtil.showMessage(mContext, getString(R.string.binding_succ));
                            // Clears the activity stack and opens the home screen with
                            // simpleconfig_success set to true.
                            MyApplication.getInstance()
                                    .exitActivity();
                            Intent intent1 = JumpActivityUtil.jumpHomeActivity(mContext);
                            intent1.putExtra("simpleconfig_success", true);
                            startActivity(intent1);
                            finish();
                        } else {
                            showMessage(bean);
                        }
                    } else {
                        showMessage(bean);
                    }
                } else if (type.toString()
                               .equals(SELECTTOY)) {
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (bean != null) {
                        // A switch response with a null code is ignored. Any other code except
                        // "success" is shown to the user.
                        if (bean.getCode() != null && !bean.getCode()
                                 .equals("success")) {
                            showMessage(bean);
                        }
                    } else showMessage(bean);
                }
            } else {
                dismissDialog();
            }
        }
    };

    /**
     * Builds a top-aligned dialog with a spinning image and message, and keeps its views in fields
     * for showResult. setContentView on the window is called after show, so the custom layout
     * replaces the one the dialog installs when shown.
     */
    private void showLoginDialog(String s) {
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_loading);
        layout_loading = (LinearLayout) window.findViewById(R.id.layout_loading);
        ImageView img_loading = (ImageView) window.findViewById(R.id.img_loading);
        text_loading = (TextView) window.findViewById(R.id.text_loading);
        text_result = (TextView) window.findViewById(R.id.text_result);
        img_loading.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_360_anim));
        text_loading.setText(s);
    }

    private void dismissDialog() {
        if (dialog != null) dialog.dismiss();

    }


    /**
     * dialog is assigned only in showLoginDialog, so when it is non-null the result views are set.
     * After 1000 ms the dialog is closed, and if isFinish is true the home screen opens with a
     * slide animation.
     */
    private void showResult(String result, final boolean isFinish) {
        if (dialog != null) {
            layout_loading.setVisibility(View.GONE);
            text_result.setText(result);
            text_result.setVisibility(View.VISIBLE);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (isFinish) {
                    Intent intent = JumpActivityUtil.jumpHomeActivity(mContext);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

            }
        }, 1000);
    }

    /**
     * The argument must be a BaseResponseBean or null, because the cast would otherwise throw.
     */
    private void showMessage(Object response) {
        BaseResponseBean responseBean = (BaseResponseBean) response;
        dismissDialog();
        if (responseBean == null) {
            MessageUtil.showMessage(mContext, R.string.request_error);
        } else {
            MessageUtil.showMessage(mContext, responseBean.getMessage());
        }
    }


    /**
     * Initialises SoulPermission again, then requests the camera. A grant starts the scanner with
     * request code 0, the same as the already-granted path in showDialog, and a refusal shows a
     * toast.
     */
    private void setPermissions() {
        SoulPermission.init(WifiApplication.getInstance());
        SoulPermission.getInstance()
                      .checkAndRequestPermissions(
                              Permissions.build(android.Manifest.permission.CAMERA),//打开相机
                              new CheckRequestPermissionsListener() {
                                  @Override
                                  public void onAllPermissionOk(Permission[] allPermissions) {
                                      //这里做所有权限通过的操作
                                      Intent intent = new Intent(mContext, CaptureActivity.class);
                                      startActivityForResult(intent, 0);
                                      LogUtils.w("定位", "权限onAllPermissionOk=" + allPermissions[0].toString());
                                  }

                                  @Override
                                  public void onPermissionDenied(Permission[] refusedPermissions) {
                                      //对没权限的权限请求处理
                                      LogUtils.w("定位", "权限onPermissionDenied=" + refusedPermissions[0].toString());
                                      ToastUtils.showError("缺少相机权限,无法扫描二维码");
                                  }
                              });
    }
}
