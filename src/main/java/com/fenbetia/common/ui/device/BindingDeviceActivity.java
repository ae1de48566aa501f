/*
 * Lets the user scan a device QR code and bind to it with an invite-bind request, while refreshing
 * the stored login info in the background. onCreate starts login(), and its reply in
 * okCallBackLoad saves userId and pincode. The scan button opens CaptureActivity, and
 * onActivityResult parses the returned text into result and invitation and shows it in the input
 * field. The bind button sends result through okCallBack, which on success selects the toy, saves
 * the pincode and shows a success message in the loading dialog. One second later it opens the
 * lead or home screen, and request tags keep the replies of the two callbacks apart.
 */
package com.fenbetia.common.ui.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.BindResultBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.login_register.login4.Login4Utils;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.util.BaiduUtils;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.google.gson.Gson;
import com.gym.zxingdemo.zxing.app.CaptureActivity;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingDeviceActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private FrameLayout network_pincord_btn;
    private EditText network_pincord_view;
    private boolean mRegist;
    private LinearLayout btn_back;
    private Button Binding_btn;
    private String mCode;
    private AlertDialog dialog;
    private boolean invitation;

    /**
     * Tags name each request so that callbacks can route replies and onDestroy can cancel pending
     * ones.
     */
    private final String BINDINGACCOUNT = "binding_account";
    private final String LOGINREQUEST = "login_request";
    private static final String INVITEBINDDEVICE = "inviteBindDevice";
    private static final String SELECTTOY = "selectToy";
    private String PINCODE_ID;
    private LinearLayout layout_loading;
    private TextView text_loading;
    private TextView text_result;
    private String TAG = "BindingDeviceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        if (ControlUtils.getInstance().isYoYo) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(mContext, R.color.color_ljbd));
            setTitleBgColor();
        }
        MyApplication.getInstance().addActivity(this);
        setTitle(getString(R.string.binding_toy));
        mRegist = getIntent().getBooleanExtra("regist", false);
        setBack();
        initView();
        initData();
    }

    /**
     * Startup only refreshes the login data; the scan and bind steps wait for the user.
     */
    private void initData() {
        login();
    }


    private void initView() {
        network_pincord_view = (EditText) findViewById(R.id.network_pincord_view);
        network_pincord_btn = (FrameLayout) findViewById(R.id.network_pincord_btn);
        network_pincord_btn.setOnClickListener(this);
        Binding_btn = (Button) findViewById(R.id.Binding_btn);
        Binding_btn.setOnClickListener(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        // When opened from registration (extra regist true), the title back button is hidden and
        // the user is steered toward binding.
        if (mRegist) {
            btn_back.setVisibility(View.GONE);
        }
        // PINCODE_ID is read from the same pincode key that a successful bind and the login reply
        // write.
        PINCODE_ID = Sp.getString("pincode", null);
        boolean noDeviceId = TextUtils.isEmpty(PINCODE_ID);
        if (!noDeviceId) {
            boolean DefaultPincode = "0".equals(PINCODE_ID);
            if (!DefaultPincode) {
            }
        }
    }

    /**
     * The button is enabled only when the field holds at least one non-whitespace character; the
     * length check passes whenever the first one does.
     */
    private void checkInputState() {
        boolean account = !TextUtils.isEmpty(network_pincord_view.getText().toString().trim());
        boolean pinCode = network_pincord_view.getText().length() >= 1;
        if (account && pinCode) {
            Binding_btn.setEnabled(true);
        } else {
            Binding_btn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.network_pincord_btn) {
            // Request code 0. onActivityResult does not check it, so any OK result that reaches
            // this screen is treated as a scan.
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.Binding_btn) {
            // The bind button sends the stored result, not the field text. Typing in the field
            // does not change the code that is sent, and a decrypted scan sends the full "a*b"
            // while the field shows only "a".
            mCode = result;
            if (TextUtils.isEmpty(mCode)) {
                MessageUtil.showMessage(this, R.string.scan_main_code_place);
            } else {
                LogUtils.e("mCode=" + result);
                BindingAccount(mCode);
            }
        }
    }

    String result;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            result = bundle.getString("result");
            LogUtils.e("result=" + result);
            // Reset on every scan, so a plain scan after an invitation scan is not sent;
            // BindingAccount then shows the scan prompt instead.
            invitation = false;
            if (result.contains("小鸡")) {
                invitation = true;
                String[] split = result.split("小鸡序列号:");
                int length = split.length;
                if (length > 1) {
                    result = split[1];
                }
                // Only marker scans longer than 21 characters that contain a '*' are decrypted.
                // Shorter text, or text without a second part, falls through and is shown as it
                // stands.
                if (result.length() > 21) {
                    String[] pincode = result.split("\\*");
                    if (pincode.length > 1) {
                        // If either half fails to decrypt, `result` is empty.
                        String decrypted = AESOperator.getInstance().decrypt(pincode[0]);
                        String second = AESOperator.getInstance().decrypt(pincode[1]);
                        result = (TextUtils.isEmpty(decrypted) || TextUtils.isEmpty(second)) ? "" : decrypted + "*" + second;
                        // The field shows the decrypted first half, or empty text if it failed.
                        // When either half fails, result is "", so pressing bind shows the scan
                        // prompt.
                        network_pincord_view.setText(decrypted);
                        return;
                    }
                }
            }
            // Reached for scans without the marker, and for marker scans that were too short or
            // had no '*'. The field then shows the same text that result holds.
            network_pincord_view.setText(result);
        }
    }

    /**
     * Each call builds a new AlertDialog at the top of the screen. show() runs before the window's
     * content is replaced with dialog_loading, and the views kept here are the ones showResult
     * later swaps.
     */
    private void showLoginDialog(String msg) {
        dialog = new AlertDialog.Builder(BindingDeviceActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.dialog_loading);
        layout_loading = (LinearLayout) window.findViewById(R.id.layout_loading);
        ImageView img_loading = (ImageView) window.findViewById(R.id.img_loading);
        text_loading = (TextView) window.findViewById(R.id.text_loading);
        text_result = (TextView) window.findViewById(R.id.text_result);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_360_anim);
        img_loading.startAnimation(loadAnimation);
        text_loading.setText(msg);
    }

    /**
     * Sends the invite-bind request only when the last scan carried the marker; otherwise it shows
     * the scan prompt.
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
     * Callback for the invite-bind and select-toy requests. It branches on the tag, and onBefore
     * opens the loading dialog only for the invite-bind request.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            String tag2 = tag.toString();
            if (tag2.equals(INVITEBINDDEVICE)) {
                showLoginDialog(getString(R.string.Toylink_loading3));
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                LogUtils.e(response.toString() + tag.toString());
                String tag2 = tag.toString();
                if (tag2.equals(INVITEBINDDEVICE)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode() != null) {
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
                            // If the reply has no "data" object, JSONException is caught and
                            // printed. The success message, the Baidu bind and the type lookup are
                            // then skipped, and the loading dialog stays open.
                            try {
                                JSONObject jsonObject = null;
                                jsonObject = new JSONObject(response.toString()).getJSONObject("data");
                                Gson gson = new Gson();
                                final BindResultBean bindResultBean = gson.fromJson(jsonObject.toString(), BindResultBean.class);
                                showResult(getString(R.string.binding_succ), true);
                                new BaiduUtils().bindBaiDu();
                                DataUtils.getMuduType();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showMessage(responseBean);
                        }
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag2.equals(SELECTTOY)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null) {
                        // A successful select-toy reply is silent, and so is one without a code. A
                        // failure code shows the server message, and an unparsable reply shows
                        // request_error.
                        if (responseBean.getCode() != null && !responseBean.getCode().equals("success")) {
                            showMessage(responseBean);
                        }
                    } else {
                        showMessage(responseBean);
                    }
                }
            } else {
                dismissDialog();
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Failures only close the dialog and show no message. onAfter is empty, so the dialog
            // closes only here, on a null response, in showMessage or in showResult.
            dismissDialog();
        }

        @Override
        public void onAfter(Object tag) {
        }
    };

    /**
     * If the dialog exists, its spinner is swapped for msg. After 1000 ms the dialog is closed,
     * and when skpi is true the lead screen (registration flow) or the home screen opens with a
     * slide animation. This activity is not finished here.
     */
    private void showResult(String msg, final boolean skpi) {
        if (dialog != null) {
            layout_loading.setVisibility(View.GONE);
            text_result.setText(msg);
            text_result.setVisibility(View.VISIBLE);
        }
        // A Handler created on the main thread posts to its looper, so the delayed code runs on
        // the UI thread after the message has been visible for one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (skpi) {
                    Intent intent;
                    if (mRegist) {
                        intent = JumpActivityUtil.jumpLeadActivity(BindingDeviceActivity.this);
                    } else {
                        intent = JumpActivityUtil.jumpHomeActivity(BindingDeviceActivity.this);
                    }
                    startActivity(intent);
                    BindingDeviceActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }, 1000);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The cast requires the argument to be a BaseResponseBean or null. The dialog is closed first,
     * then either request_error or the server message is shown.
     */
    private void showMessage(Object response) {
        BaseResponseBean baseResponseBean = (BaseResponseBean) response;
        dismissDialog();
        if (baseResponseBean == null) {
            MessageUtil.showMessage(BindingDeviceActivity.this, R.string.request_error);
        } else {
            MessageUtil.showMessage(BindingDeviceActivity.this, baseResponseBean.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils2.getInstance().cancelTag(BINDINGACCOUNT);
        OkHttpUtils2.getInstance().cancelTag(INVITEBINDDEVICE);
        OkHttpUtils2.getInstance().cancelTag(LOGINREQUEST);
    }

    /**
     * 登陆
     */
    private void login() {
        // SMS-login users refresh through Login4Utils. Others resend the stored account and
        // password, SH builds with getinfo and the rest with login, all under LOGINREQUEST to
        // okCallBackLoad.
        if (Login4Utils.isSMSlogin()) {
            Login4Utils.getSMSNetLoginInfo2DeviceInfo(LOGINREQUEST, okCallBackLoad);
        } else {
            final String account = Sp.getString("account");
            final String password = Sp.getString("password");
            if (ControlUtils.getInstance().isSH()) {
                HttpUtils2.getinfo(BindingDeviceActivity.this, LOGINREQUEST, account, password, okCallBackLoad);
            } else {
                HttpUtils2.login(BindingDeviceActivity.this, LOGINREQUEST, account, password, okCallBackLoad);
            }
        }
    }

    private OkHttpUtils2.OkCallBack okCallBackLoad = new OkHttpUtils2.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {

            // Only LOGINREQUEST replies are handled. On success, userId and pincode are
            // overwritten even when pcode is empty, and getType runs only for a non-empty pcode.
            if (response != null && tag.toString().equals(LOGINREQUEST)) {
                Log.i("TAG", "loginLog onResponse:" + response.toString());
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (responseBean != null) {
                    if (responseBean.getCode().equals("success")) {
                        Sp.setString("userId", responseBean.getUserid());
                        String pcode = responseBean.getPcode();
                        Sp.setString("pincode", pcode);
                        if (!TextUtils.isEmpty(pcode)) {
                            getType();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {

        }
    };
}
