/*
 * Drives a phone-number account screen with four modes: password login, SMS-code login,
 * registration and password reset. MODE_CURRENT is the shared state behind it all. switchMode lays
 * out the fields for the mode, the text watchers pick which checkInputState method enables
 * btn_regist, and onClick sends a btn_regist tap to login, loginSMS, register or resetPsd.
 * Requests through zcHttpServicer report back as Messages to zcServicerHandler, keyed by msg.what
 * and a tag parsed from the reply. SMS login instead uses its own HttpUtils2 callback.
 * ControlUtils.isSH() decides whether the privacy checkbox must be ticked and whether back returns
 * to login or leaves.
 */
package com.fenbetia.common.ui.login_register.login4;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.view.TimeButton;
import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

public class Login4Activity extends BaseActivity {
    /**
     * Loading dialog made in onCreate. zcServicerHandler shows it with text on what=0 and
     * dismisses it on the failure, success and message replies.
     */
    private Object dialog = null;
    private Button btn_regist;
    private Button btn_login;
    private TimeButton btn_get_code;
    private ImageView btn_show_passwd;
    private EditText edit_account;
    private EditText edit_password;
    private EditText edit_code;
    private ImageView btn_delete;
    private String phoneNum;
    private String mPassword;
    /**
     * Mode codes stored in MODE_CURRENT. They are compared in switchMode, onClick, onBackPressed,
     * the text watchers and zcServicerHandler, so a new mode needs a branch in each of those
     * places.
     */
    private final int MODE_LOGIN = 0;
    private final int MODE_REGIST = 1;
    private final int MODE_RESET_PSD = 3;
    private final int MODE_MSM_LOGIN = 4;
    private int MODE_CURRENT = MODE_LOGIN;
    /**
     * Created in onCreate with zcServicerHandler, so every reply from its requests arrives on that
     * handler.
     */
    public ZcHttpServicer zcHttpServicer;
    /**
     * Chooses the direction of the translate animations: true plays them inward to the resting
     * place, false plays them outward.
     */
    private boolean mIsCover;
    private RelativeLayout mClawReach;
    private View mReachLeft;
    private View mReachRight;
    private View mClawHold;
    private RelativeLayout mRlcode;
    private RelativeLayout mRlLogin;
    private View mSpace;
    private Button mBtnPasswdLogin;
    private Button mBtnCodeLogin;
    private TextView latx;
    /**
     * Root layout. A tap on empty space here hides the keyboard through onClick.
     */
    LinearLayout father;
    private View mRlPsdw;
    private View mRlSk;
    private View mLLRegist;
    /**
     * Privacy-agreement checkbox. Its ticked state is kept as the view's selected flag and toggled
     * by its own click listener in initView.
     */
    private View mMGou;

    {
        // Runs before the constructor body, so the animation getters start in the inward
        // direction.
        mIsCover = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView, since it looks up every view in this layout. It
        // also posts the first switchMode call.
        setContentView(R.layout.activity_login4);
        setTitle(getResources().getString(R.string.login));
        setBack();
        initView();
        dialog = DialogUtil.CreateLoadingDialogNOCancel(this);
        // zcServicerHandler is a field initializer, so it already exists when the servicer is
        // built here.
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
        String ac = PreferenceUtil.getString(WifiApplication.getInstance(), "account");
        // Prefills the last saved account. setText fires the account watcher, which rechecks
        // btn_regist for the starting password-login mode; the password is still empty, so the
        // button stays disabled.
        edit_account.setText(ac);
        mBtnPasswdLogin = findViewById(R.id.btn_passwd_login);
        mBtnCodeLogin = findViewById(R.id.btn_code_login);
        // The selected states of the two tab buttons mark which login mode is active. mRlSk is
        // enabled only while password login is shown.
        mBtnPasswdLogin.setSelected(true);
        mRlSk.setEnabled(true);
        mBtnCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already active does nothing, so the code and password
                // the user typed are not cleared.
                if (MODE_CURRENT == MODE_MSM_LOGIN)
                    return;
                // Sets MODE_CURRENT before calling switchMode. The watchers fired by switchMode's
                // field clearing then validate against the new mode.
                mRlSk.setEnabled(false);
                mBtnPasswdLogin.setSelected(false);
                mBtnCodeLogin.setSelected(true);
                MODE_CURRENT = MODE_MSM_LOGIN;
                switchMode();
            }
        });
        mBtnPasswdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MODE_CURRENT == MODE_LOGIN)
                    return;
                mRlSk.setEnabled(true);
                mBtnPasswdLogin.setSelected(true);
                mBtnCodeLogin.setSelected(false);
                MODE_CURRENT = MODE_LOGIN;
                switchMode();
            }
        });
    }

    /**
     * Asks for a fixed set of permissions in one batch. Both listener methods are empty, so the
     * screen behaves the same whether the permissions are granted or refused.
     */
    private void setPermissions() {
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                Manifest.permission.VIBRATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_SETTINGS, //修改系统设置
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE
        ), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {

            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {

            }
        });
    }

    private void switchMode() {
        // Clearing these fields fires their watchers with the already-updated MODE_CURRENT.
        // btn_regist is therefore disabled after any switch until the new mode's required fields
        // are filled again.
        edit_code.setText("");
        edit_password.setText("");
        switch (MODE_CURRENT) {
            // btn_regist is the single submit button in every mode; only its label changes here.
            // btn_login is a way back to password login, shown for register and reset.
            case MODE_LOGIN:
                setTitle(getString(R.string.login));
                Log.w("登录=","登录="+mMGou.isSelected());
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.login));
                mRlLogin.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                mRlPsdw.setVisibility(View.VISIBLE);
                mBtnPasswdLogin.setText("密码登录");
                break;
            case MODE_REGIST:
                setTitle(getString(R.string.regist2));
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.regist));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
                mRlPsdw.setVisibility(View.VISIBLE);
                mBtnPasswdLogin.setText("注册");
                break;
            // Only the reset mode hides mLLRegist, and only when isSH() is true.
            case MODE_RESET_PSD:
                setTitle(getString(R.string.reset_psw));
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.GONE);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.reset));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
                mRlPsdw.setVisibility(View.VISIBLE);
                mBtnPasswdLogin.setText("重置密码");
                break;
            // INVISIBLE rather than GONE keeps the password row's space, so the layout does not
            // jump. This branch leaves mBtnPasswdLogin's label as it was.
            case MODE_MSM_LOGIN:
                setTitle(getString(R.string.msm_login));
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.login));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.GONE);
                mRlPsdw.setVisibility(View.INVISIBLE);
                break;
        }
        // With isSH() true, btn_login is hidden in every mode, overriding the per-mode choices
        // above. Back navigation then leads to login instead.
        if (ControlUtils.getInstance().isSH()) {
            btn_login.setVisibility(View.GONE);
        }
    }

    public void shakeAnima(){
        // Rotates between 0 and 5 degrees around the view's centre. CycleInterpolator(2f) makes
        // the rotation swing out and back twice within the 500 ms.
        RotateAnimation rotate = new RotateAnimation(0f,5f,Animation.RELATIVE_TO_SELF,0.5f
                ,Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new CycleInterpolator(2f));
        rotate.setDuration(500);
        mRlSk.startAnimation(rotate);
    }
    private TranslateAnimation getTranslateAnimationY() {
        if (!mIsCover) {
            // Arguments are fromX, toX, fromY, toY. With mIsCover false the view slides 50 dp
            // downward out of place; with mIsCover true it slides up from 50 dp below into place.
            return new TranslateAnimation(0, 0, 0, MyUtils.dip2px(this, 50));
        } else {
            return new TranslateAnimation(0, 0, MyUtils.dip2px(this, 50), 0);
        }
    }

    private TranslateAnimation getTranslateAnimationXLeft() {
        // Same pattern horizontally: a 20 dp shift to the left, played outward or inward depending
        // on mIsCover.
        if (!mIsCover)
            return new TranslateAnimation(0, -MyUtils.dip2px(this, 20), 0, 0);
        else return new TranslateAnimation(-MyUtils.dip2px(this, 20), 0, 0, 0);
    }

    private TranslateAnimation getTranslateAnimationXRight() {
        if (!mIsCover)
            return new TranslateAnimation(0, MyUtils.dip2px(this, 20), 0, 0);
        else return new TranslateAnimation(MyUtils.dip2px(this, 20), 0, 0, 0);

    }

    @Override
    public void onBackPressed() {
        // Leaves the screen from either login mode, or from any mode when isSH() is false. For
        // example, in registration with isSH() true, back shows the password-login form instead of
        // closing.
        if ((MODE_CURRENT == MODE_MSM_LOGIN || MODE_CURRENT == MODE_LOGIN) || ControlUtils.getInstance().isSH() == false)
            super.onBackPressed();
        else {
            MODE_CURRENT = MODE_LOGIN;
            switchMode();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Mirrors onBackPressed, so the on-screen back button and the system back key
                // behave the same way.
                if ((MODE_CURRENT == MODE_MSM_LOGIN || MODE_CURRENT == MODE_LOGIN) || ControlUtils.getInstance().isSH() == false)
                    finish();
                else {
                    MODE_CURRENT = MODE_LOGIN;
                    switchMode();
                }
                break;
            case R.id.btn_regist:
                // The single submit button runs the action that matches the current mode.
                switch (MODE_CURRENT) {
                    case MODE_LOGIN:
                        login();
                        break;
                    case MODE_MSM_LOGIN:
                        loginSMS();
                        break;
                    case MODE_REGIST:
                        register();
                        break;
                    case MODE_RESET_PSD:
                        resetPsd();
                        break;
                }
                break;
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.btn_get_code:
                // phoneNum is stored in a field here and again in every submit method, so the last
                // one of them to run decides its value.
                phoneNum = edit_account.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    MessageUtil.showMessage(this, R.string.phone_num_empty);
                } else {
                    if (MyUtils.checkPhoneNum(phoneNum)) {
                        // Stays disabled until the server answers. A what=4 reply or a failed
                        // account check enables it again, and a CHECKACCOUNT success starts its
                        // countdown.
                        btn_get_code.setEnabled(false);
                        zcHttpServicer.getcheckAccount(phoneNum);
                    } else {
                        MessageUtil.showMessage(this, R.string.phone_num_wrong);
                    }
                }

                break;
            case R.id.btn_show_passwd:
                // HideReturnsTransformationMethod means the password is currently visible.
                // Comparing the instance tells which way to toggle, and the selected state of the
                // eye icon follows the choice.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    btn_show_passwd.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());// 所需
                    // cursor
                    // 移动到EditText的最后
                } else {
                    btn_show_passwd.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());// 所需
                    // cursor
                    // 移动到EditText的最后
                }
                break;
            case R.id.btn_delete:
                edit_account.setText("");
                break;
            case R.id.Layoutxy:
                // Opens the privacy-policy page in UserGuideActivity with its link, a zoom flag
                // and the title as extras.
                Intent tr = new Intent(mContext, UserGuideActivity.class);
                tr.putExtra("adurl", "http://sites.example/peninfo/");
                tr.putExtra(Constant.ZOOM, true);
                tr.putExtra("title", "《示例点读笔用户个人信息保护政策》");
                startActivity(tr);
                break;
        }
    }

    /** 重置密码*/
    private void resetPsd() {
        // Checks run in this order: phone empty, phone format, code empty, password empty, then
        // password length. The first failure shows its message and stops the method.
        phoneNum = edit_account.getText().toString().trim();
        String code = "";
        if (TextUtils.isEmpty(phoneNum)) {
            MessageUtil.showMessage(mContext, R.string.phone_num_empty);
            return;
        } else {
            if (MyUtils.checkPhoneNum(phoneNum)) {
            } else {
                MessageUtil.showMessage(mContext, R.string.phone_num_wrong);
                return;
            }
        }

        code = edit_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            MessageUtil.showMessage(mContext, R.string.veri_code_empty);
            return;
        }

        mPassword = edit_password.getText().toString().trim();
        if (TextUtils.isEmpty(mPassword)) {
            MessageUtil.showMessage(mContext, R.string.hint_input_cur_network_password);
            return;
        }
        // checkPassWord returns true when the password is unacceptable. A 5-character password
        // such as "12345" is stopped here with a toast.
        if (checkPassWord()){
            return;
        }
        LogUtils.e("重置密码");
        findpwd(phoneNum, code, mPassword);
    }

    /** 登录 */
    private void login() {
        // Password login also sends the verification code, so all three fields are read up front.
        phoneNum = edit_account.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();
        String codename = edit_code.getText().toString().trim();

        // checkPassWord runs only once the phone format passes. A wrong phone number reports that
        // error first and never the password one.
        if (MyUtils.checkPhoneNum(phoneNum)) {
            if (checkPassWord()){
                return;
            }
        }else {
            MessageUtil.showMessage(this, R.string.phone_num_wrong);
            return;
        }
        // The agreement is required only when isSH() is true. ToastUtils.showToastInThread is used
        // as in the other submit methods.
        if (ControlUtils.getInstance().isSH() && !mMGou.isSelected()) {
            ToastUtils.showToastInThread("请先阅读隐私协议!");
            return;
        }
        if (TextUtils.isEmpty(codename))
        {
            MessageUtil.showMessage(mContext,"请输入验证码!");
            return;
        }
        // Disabled to stop a second tap while the request is pending. zcServicerHandler enables it
        // again only for a LOGINREQUEST failure (what=2) or a LOGINREQUEST message reply (what=4).
        btn_regist.setEnabled(false);
        LogUtils.e("登陆");
        zcHttpServicer.shlogin(phoneNum, mPassword,codename);
        hideKeyboard();
    }
    /** 验证码登录 */
    private void loginSMS() {
        // Unlike login, btn_regist is not disabled here, so each tap sends another SMS-login
        // request.
        phoneNum = edit_account.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        if (MyUtils.checkPhoneNum(phoneNum)) {
        }else {
            MessageUtil.showMessage(this, R.string.phone_num_wrong);
            return;
        }
        if (TextUtils.isEmpty(code))
        {
            MessageUtil.showMessage(mContext,"请输入验证码!");
            return;
        }
        if (ControlUtils.getInstance().isSH() && !mMGou.isSelected()) {
            ToastUtils.showToastInThread("请先阅读隐私协议!");
            return;
        }
        LogUtils.e("登陆");
        // SMS login does not go through zcServicerHandler. Its result arrives in this callback,
        // which handles both outcomes itself.
        HttpUtils2.loginSMS(mContext, "loginsms",phoneNum,code,new OkminOkhttpCallBack<ResponseBean>(mContext){

            @Override
            protected void onSuccess(ResponseBean responseBean, String msg) {
                if (DataUtils.isSuccess(responseBean)) {
                    // Saves the login data before ControlUtils marks the app as logged in, then
                    // shows the jump text on the loading dialog.
                    Login4Utils.saveSMSLoginInfo(responseBean, phoneNum, code);
                    ControlUtils.getInstance().login(WifiApplication.getInstance());
                    DialogUtil.ShowLoadingDialog_text(Login4Activity.this.dialog, Login4Activity.this.mContext.getResources().getString(R.string.jump));
                    Intent intent;
                    // newuser "0" means an existing account, which goes straight home. Any other
                    // value opens the lead screen with regist=true, as the LOGINREQUEST2 branch
                    // does. Both paths finish this activity.
                    if ("0".equals(responseBean.newuser)) {
                        intent = JumpActivityUtil.jumpHomeActivity(Login4Activity.this.mContext);
                        startActivity(intent);
                    } else {
                        intent = JumpActivityUtil.jumpLeadActivity(Login4Activity.this.mContext);
                        intent.putExtra("regist", true);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    DataUtils.showMsg(responseBean);
                }
            }
        });

        hideKeyboard();
    }
    /** 注册 */
    private void register() {

        phoneNum = edit_account.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();
        // Hides the keyboard before validating, so it closes even when a check below stops the
        // request.
        hideKeyboard();
        String deviceName = android.os.Build.MODEL;
        // Build.MODEL is sent as the device name, with the phone number used if it is null.
        if (deviceName == null){
            deviceName = phoneNum;
        }
        if (ControlUtils.getInstance().isSH() && !mMGou.isSelected()) {
            ToastUtils.showToastInThread("请先阅读隐私协议!");
            return;
        }
        LogUtils.e("注册");
        // No phone or code check is done here. This relies on checkInputStateRegist having enabled
        // btn_regist only with an account of at least ACCOUNT_LENGTH characters and a code of at
        // least 4.
        if (checkPassWord()){
            return;
        }
        zcHttpServicer.registAccount(phoneNum, code, mPassword, deviceName);
    }

    /**
     * Precondition: mPassword must already be set, since it is read without a null check. Lengths
     * 6 to 12 inclusive pass (returns false); for example, 13 characters returns true after
     * showing the length hint.
     */
    boolean checkPassWord(){
        if (mPassword.length() < 6 || mPassword.length() > 12){
            ToastUtils.showToastInThread(StringMatchesUtils.getString(R.string.login_password_hint));
            return true;
        }else {
            return false;
        }
    }

    private void initView() {
        mLLRegist = findViewById(R.id.ll_register);
        father = findViewById(R.id.father);
        father.setOnClickListener(this);
        edit_account = findViewById(R.id.edit_account);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
        btn_regist =  (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
        // Starts disabled. Only the checkInputState methods enable it, and they run on each field
        // edit or checkbox tap.
        btn_regist.setEnabled(false);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);
        edit_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Registration and reset both fall into the else branch, so they share the same
                // enabling rules in checkInputStateRegist.
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else if (MODE_CURRENT == MODE_MSM_LOGIN) {
                    checkInputStateLoginSMS();

                } else {
                    checkInputStateRegist();
                }
                // The clear-account button appears only when there is text to clear.
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });
        edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else if (MODE_CURRENT == MODE_MSM_LOGIN) {
                    checkInputStateLoginSMS();

                } else {
                    checkInputStateRegist();
                }
                // The show-password toggle is hidden while the password field is empty.
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });
        edit_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else if (MODE_CURRENT == MODE_MSM_LOGIN) {
                    checkInputStateLoginSMS();

                } else {
                    checkInputStateRegist();
                }
            }
        });
        // The first layout pass runs on a later main-thread turn. By then onCreate has found
        // mBtnPasswdLogin and initView has found mRlPsdw, both of which switchMode uses.
        edit_code.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchMode();
            }
        }, 300);
        mClawReach = (RelativeLayout) findViewById(R.id.rl_claw_reach);
        mReachLeft = findViewById(R.id.iv_reach_left);
        mReachRight = findViewById(R.id.iv_reach_right);
        mClawHold = findViewById(R.id.rl_claw_hold);
        mRlSk = findViewById(R.id.rl_sk);
        mRlcode = (RelativeLayout) findViewById(R.id.rl_code);
        mRlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        mSpace = findViewById(R.id.space);

        // Entering reset or registration only changes MODE_CURRENT and the layout. Going back to
        // login happens through btn_login, the back handlers or a success reply.
        findViewById(R.id.text_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE_CURRENT = MODE_RESET_PSD;
                switchMode();
            }
        });
        findViewById(R.id.tv_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE_CURRENT = MODE_REGIST;
                switchMode();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE_CURRENT = MODE_LOGIN;
                switchMode();
            }
        });
        mMGou = findViewById(R.id.ImgBtnxy);
        // The agreement row is set up only if the checkbox exists in this layout. The checkbox
        // starts unticked.
        if (mMGou != null) {
            mMGou.setSelected(false);
            latx = findViewById(R.id.Layoutxy);
            latx.setOnClickListener(this);
            // Colours just the policy title part of the sentence, which is the tappable link
            // handled by onClick.
            latx.setText(StringMatchesUtils.highlight(mContext, "我已阅读并遵守《示例点读笔用户个人信息保护政策》", "《示例点读笔用户个人信息保护政策》", "#23BCFA", 0, 0));
            mMGou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the checkbox reruns the current mode's check, so btn_regist reacts
                    // at once to the agreement.
                    mMGou.setSelected(!mMGou.isSelected());
                    if (MODE_CURRENT == MODE_LOGIN) {
                        checkInputStateLogin();
                    } else if (MODE_CURRENT == MODE_MSM_LOGIN) {
                        checkInputStateLoginSMS();

                    } else {
                        checkInputStateRegist();
                    }
                }
            });
        }
        mRlPsdw = findViewById(R.id.Rl_pasw);
    }

    /** 更新注册状态 */
    private void checkInputStateRegist() {
        boolean canCommit = true;
        // 判断帐号格式
        if (TextUtils.isEmpty(edit_account.getText().toString().trim()) || edit_account.getText().length() < ControlUtils.getInstance().ACCOUNT_LENGTH) {
            canCommit = false;
        }

        // 判断验证码
        if (TextUtils.isEmpty(edit_code.getText().toString().trim()) || edit_code.getText().length() < 4) {
            canCommit = false;
        }

        // 判断密码
        if (TextUtils.isEmpty(edit_password.getText().toString().trim()) || edit_password.getText().length() < 6) {
            canCommit = false;
        }

        // The agreement counts only when isSH() is true and the checkbox is visible. Otherwise it
        // is ignored.
        if (ControlUtils.getInstance().isSH() && mMGou.getVisibility() == View.VISIBLE) {
            if (!mMGou.isSelected())
                canCommit = false;
        }


        if (canCommit) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /**
     * Same as the registration check without the password rule, because the password row is hidden
     * in SMS mode.
     */
    private void checkInputStateLoginSMS() {
        boolean canCommit = true;
        // 判断帐号格式
        if (TextUtils.isEmpty(edit_account.getText().toString().trim()) || edit_account.getText().length() < ControlUtils.getInstance().ACCOUNT_LENGTH) {
            canCommit = false;
        }

        // 判断验证码
        if (TextUtils.isEmpty(edit_code.getText().toString().trim()) || edit_code.getText().length() < 4) {
            canCommit = false;
        }


        if (ControlUtils.getInstance().isSH() && mMGou.getVisibility() == View.VISIBLE) {
            if (!mMGou.isSelected())
                canCommit = false;
        }


        if (canCommit) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /** 更新登录状态 */
    public void checkInputStateLogin() {
        // Does not look at the code field. The button can therefore enable with an empty code, and
        // login() then asks for it.
        boolean canCommit = true;
        // 判断帐号格式
        if (TextUtils.isEmpty(edit_account.getText().toString()) || edit_account.getText().length() < ControlUtils.getInstance().ACCOUNT_LENGTH) {
            canCommit = false;
        }

        // 判断密码
        if (TextUtils.isEmpty(edit_password.getText().toString()) || edit_password.getText().length() < 6) {
            canCommit = false;
        }
        if (ControlUtils.getInstance().isSH() && mMGou.getVisibility() == View.VISIBLE) {
            if (!mMGou.isSelected())
                canCommit = false;
        }
        if (canCommit) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /** 重置密码 */
    private void findpwd(final String phoneNum, final String code, final String mPassword) {
        // Sends the same registAccount request as registration. zcServicerHandler treats a
        // REGISTACCOUNT success outside MODE_REGIST as a password reset.
        String deviceName = android.os.Build.MODEL;
        if (deviceName == null) {
            deviceName = phoneNum;
        }
        zcHttpServicer.registAccount(phoneNum, code, mPassword, deviceName);
    }

    /** 服务端返回状态监听 */
    public Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is expected to be the raw reply String. The servicer extracts the request
            // tag, which the branches below compare, and the message text, which what=4 displays.
            String result = (String) msg.obj;
            String tag = zcHttpServicer.gettag(result);
            String message = zcHttpServicer.getobj(result);
            LogUtils.e(msg.what + "数值" + result.toString());
            switch (msg.what) {
                // what=0 marks a request in progress. Custom dialog text is shown only during
                // registration; every other case shows the dialog with no text.
                case 0:
                    if (MODE_CURRENT == MODE_REGIST) {// 注册状态
                        if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                            DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.registing));
                        } else if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {
                            DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.registers_succees_logining));
                        } else {
                            DialogUtil.ShowLoadingDialog_text(dialog, null);
                        }
                    } else {
                        DialogUtil.ShowLoadingDialog_text(dialog, null);
                    }

                    break;
                // Only registration and login failures get a message. Other tags just close the
                // dialog; a failed account check enables btn_get_code again.
                case 2:// 接口调用失败
                    DialogUtil.DismissLoadingDialog(dialog);
                    if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        MessageUtil.showMessage(Login4Activity.this, R.string.regist_fail);
                    } else if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {
                        btn_regist.setEnabled(true);
                        MessageUtil.showMessage(Login4Activity.this, R.string.login_fail);
                    } else if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        btn_get_code.setEnabled(true);
                    }

                    break;
                case 3:// 接口调用成功
                    // Branch order matters. REGISTACCOUNT is first tested with MODE_REGIST for
                    // registration, and otherwise treated as a completed reset.
                    if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {// 检查帐号有效性成功
                        DialogUtil.DismissLoadingDialog(dialog);
                        btn_get_code.startCountdown();
                    } else if (MODE_CURRENT == MODE_REGIST && ZcHttpServicer.REGISTACCOUNT.equals(tag)) {// 注册成功逻辑
                        // A successful registration does not log in. It resets the code button and
                        // returns to the password-login mode, whose cleared fields need filling
                        // again.
                        btn_get_code.reset();
                        DialogUtil.DismissLoadingDialog(dialog);
                        ToastUtils.showToastInThread("注册成功!");
                        MODE_CURRENT = MODE_LOGIN;
                        switchMode();
                    } else if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {// 修改密码成功逻辑
                        DialogUtil.DismissLoadingDialog(dialog);
                        MessageUtil.showMessage(mContext, R.string.reset_psw_success);
                        // 返回登录界面
                        MODE_CURRENT = MODE_LOGIN;
                        switchMode();
                    } else if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {// 登录成功逻辑
                        // Marks the app logged in, then goes home and finishes, so back cannot
                        // return to this screen.
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, mContext.getResources().getString(R.string.jump));
                        Intent  intent = JumpActivityUtil.jumpHomeActivity(mContext);
                        startActivity(intent);
                        finish();
                    } else if (ZcHttpServicer.LOGINREQUEST2.equals(tag)) {// 注册并登录成功
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, mContext.getResources().getString(R.string.jump));
                        final Intent intent = JumpActivityUtil.jumpLeadActivity(mContext);
                        intent.putExtra("regist", true);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // what=4 carries a server message to show as-is. It also enables btn_get_code
                // again.
                case 4:
                    btn_get_code.setEnabled(true);
                    // Only a login reply enables btn_regist again, undoing the disable done in
                    // login().
                    if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {
                        btn_regist.setEnabled(true);
                    }
                    DialogUtil.DismissLoadingDialog(dialog);
                    MessageUtil.showMessage(Login4Activity.this, message);
                    break;
                default:

                    break;
            }
        }
    };
}
