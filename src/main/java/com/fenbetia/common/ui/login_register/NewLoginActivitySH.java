/*
 * An Android screen that runs four account flows on one layout: password login, registration,
 * password reset and text-message login. MODE_CURRENT picks the flow, and every change to it is
 * followed by switchMode, which rearranges the rows, the title and the text of the single action
 * button btn_regist. Text watchers on the three input fields call checkInputStateLogin or
 * checkInputStateRegist to enable or disable btn_regist. Taps on btn_regist go to login, register,
 * resetPsd or loginSMS. Most of these requests go through ZcHttpServicer, which reports back
 * through zcServicerHandler; text-message login uses HttpUtils2 with its own callback, and a paw
 * animation covers or uncovers eyes depending on which field is touched.
 */
package com.fenbetia.common.ui.login_register;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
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
import com.fenbetia.common.ui.login_register.login4.Login4Utils;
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

public class NewLoginActivitySH extends BaseActivity {


    /**
     * Root layout; a tap on it reaches onClick and hides the keyboard.
     */
    LinearLayout father;
    private EditText edit_account;
    private EditText edit_code;
    private EditText edit_password;
    private TimeButton btn_get_code;
    private Button btn_regist;
    private Button btn_login;
    private ImageView btn_delete;
    private ImageView btn_show_passwd;
    /**
     * Holds the trimmed account from the last request, because the handler reuses it to log in
     * right after a successful registration.
     */
    private String phoneNum;
    /**
     * Built in onCreate with zcServicerHandler, so every request result arrives there; the handler
     * also uses its gettag and getobj to split the message text.
     */
    public ZcHttpServicer zcHttpServicer;


    /**
     * Paw views moved by startAnima: mClawReach and mClawHold are the two poses, and mReachLeft
     * and mReachRight are the parts being translated.
     */
    private RelativeLayout mClawReach;
    private View mClawHold;
    private View mReachLeft;
    private View mReachRight;
    private View mSpace;
    /**
     * Shaken by shakeAnima after every mode change.
     */
    private View mRlSk;
    /**
     * Password row; switchMode makes it INVISIBLE in text-message login so the layout keeps its
     * space.
     */
    private View mRlPsdw;
    /**
     * Row shown only in password-login mode.
     */
    private RelativeLayout mRlLogin;
    /**
     * Verification-code row, hidden only in password-login mode.
     */
    private RelativeLayout mRlcode;
    /**
     * Agreement row, shown or hidden by switchMode only when isSH() is true.
     */
    private View mLLRegist;

    /**
     * Opaque handle from DialogUtil, passed back to its show and dismiss calls; it is created once
     * in onCreate as a dialog the user cannot cancel.
     */
    private Object dialog = null;
    private TextView latx;
    /**
     * Agreement check view, looked up in initView; register reads its selected state as consent
     * when isSH() is true.
     */
    private View mMGou;
    /**
     * Set by login, register and resetPsd before checkPassWord reads it, and reused by the handler
     * for the login that follows registration.
     */
    private String mPassword;//密码

    //登陆模式常量
    private final int MODE_LOGIN = 0;
    private final int MODE_REGIST = 1;
    private final int MODE_RESET_PSD = 3;//重置密码
    private final int MODE_MSM_LOGIN = 4;//短信登录
    /**
     * Starts in login mode; each place that assigns it then calls switchMode so the layout
     * follows.
     */
    private int MODE_CURRENT = MODE_LOGIN;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_login4);
        setTitle(getResources().getString(R.string.login));
        setBack();
        initView();
        // The permission library is initialised with the application before setPermissions uses
        // it.
        SoulPermission.init(WifiApplication.getInstance());
        setPermissions();
        dialog = DialogUtil.CreateLoadingDialogNOCancel(this);
        // Created after initView, so the delayed switchMode and the field watchers see a ready
        // screen.
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);

        // Pre-fills the last saved account; setText fires the account watcher, so btn_regist is
        // enabled or disabled right away from the restored text.
        String accout = PreferenceUtil.getString(WifiApplication.getInstance(), "account");
        edit_account.setText(accout);
    }

    private void setPermissions() {
        // Asks for the whole list in one call; both callbacks are empty, so granting or refusing
        // leaves the screen unchanged.
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build("android.permission.REQUEST_INSTALL_PACKAGES",
                        "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.VIBRATE", "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET",
                        "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.CAMERA",
                        "android.permission.INTERNET",
                        "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.WAKE_LOCK", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MODIFY_AUDIO_SETTINGS",
                        "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.WRITE_SETTINGS"),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {

                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        //权限被拒绝
                    }
                }
        );
    }

    /**
     * 登录，注册，重置密码交给的管理
     */
    private void switchMode() {
        // Clearing these fields fires their text watchers. MODE_CURRENT is already set to the new
        // mode by then, so the enable check for that mode runs, and btn_regist ends up disabled
        // because a field that mode needs is now empty.
        edit_code.setText("");
        edit_password.setText("");
        // Per mode: login shows mRlLogin and the password row and hides the code row; registration
        // and reset show code and password plus btn_login to return; text-message login shows only
        // the code row. When isSH() is true, the agreement row appears in every mode except reset,
        // with mMGou preselected and toggleable only during registration.
        switch (MODE_CURRENT) {
            case MODE_LOGIN://登录
                setTitle(getString(R.string.login));
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                    mMGou.setSelected(true);
                    mMGou.setEnabled(false);
                }
                mRlcode.setVisibility(View.GONE);
                mSpace.setVisibility(View.VISIBLE);
                btn_regist.setText(getString(R.string.login));
                mRlLogin.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
                mRlPsdw.setVisibility(View.VISIBLE);

                break;
            case MODE_REGIST://注册
                setTitle(getString(R.string.regist2));
                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                    mMGou.setSelected(true);
                    mMGou.setEnabled(true);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.regist));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
                mRlPsdw.setVisibility(View.VISIBLE);

                break;
            case MODE_RESET_PSD://重置密码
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
                break;
            case MODE_MSM_LOGIN://短信登录
                setTitle(getString(R.string.msm_login));

                if (ControlUtils.getInstance().isSH()) {
                    mLLRegist.setVisibility(View.VISIBLE);
                    mMGou.setSelected(true);
                    mMGou.setEnabled(false);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.login));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.GONE);
                mRlPsdw.setVisibility(View.INVISIBLE);
                break;
        }
        // Each switch ends with a shake and a request to cover the eyes; when isSH() is true,
        // startAnima only hides btn_login, so in that build btn_login stays hidden even in the
        // registration and reset modes.
        shakeAnima();
        startAnima(true);
    }

    /**
     * 摇晃动画
     */
    public void shakeAnima() {
        // Rotates 0 to 5 degrees about the view centre; CycleInterpolator(2) swings it back and
        // forth twice within the 500 ms.
        RotateAnimation mShakeAnima = new RotateAnimation(0f, 5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mShakeAnima.setInterpolator(new CycleInterpolator(2));// 循环次数
        mShakeAnima.setDuration(500);
        mRlSk.startAnimation(mShakeAnima);
    }


    /**
     * Starts true and is flipped only in onAnimationStart of the set run on mReachLeft, so it
     * changes when that animation begins, not when startAnima is called.
     */
    private boolean mIsCover = true;// 标记是否捂住了眼睛

    /**
     * 开启动画
     *
     * @param isCover true 捂住眼睛
     */
    public void startAnima(boolean isCover) {
        // When isSH() is true there is no paw animation at all; the method only hides btn_login.
        if (ControlUtils.getInstance().isSH()) {
            btn_login.setVisibility(View.GONE);
            return;
        }
        // Touching the same kind of field twice does nothing, because the requested pose already
        // matches mIsCover.
        if (mIsCover == isCover) return;// 状态未变则不执行
        // 右爪 x 轴平移动画
        TranslateAnimation claw_animation_right = getTranslateAnimationXRight();
        // 左爪 x 轴平移动画
        TranslateAnimation claw_animation_left = getTranslateAnimationXLeft();
        // 联合平移动画：在y轴上移动
        TranslateAnimation claw_animation_y = getTranslateAnimationY();

        // This set carries the rightward X move from getTranslateAnimationXRight and runs on
        // mReachRight; it has no listener, so it does not affect mIsCover.
        AnimationSet claw_left_animation_set = new AnimationSet(false); // 右爪联合动画
        claw_left_animation_set.setDuration(2000);
        claw_left_animation_set.addAnimation(claw_animation_right);
        claw_left_animation_set.addAnimation(claw_animation_y);
        // Keeping the end position is needed so the paws stay put after the animation instead of
        // snapping back.
        claw_left_animation_set.setFillAfter(true);

        // Uncovering switches to the reach pose before animating; the opposite switch, showing
        // mClawHold, waits until the animation ends.
        if (!isCover) {

            mClawReach.setVisibility(View.VISIBLE);
            mClawHold.setVisibility(View.GONE);
        }

        // This set carries the leftward X move and runs on mReachLeft; its listener is the only
        // one that updates mIsCover.
        AnimationSet claw_right_animation_set = new AnimationSet(false); // 左爪联合动画
        claw_right_animation_set.setDuration(2000);
        claw_right_animation_set.setRepeatCount(2);
        claw_right_animation_set.addAnimation(claw_animation_left);
        claw_right_animation_set.addAnimation(claw_animation_y);
        claw_right_animation_set.setFillAfter(true);
        claw_right_animation_set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Flipping here means the getters read the old value, which was used to pick the
                // direction of this very run.
                mIsCover = !mIsCover;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a cover run has finished, mIsCover is true again and the hold pose is
                // shown.
                if (mIsCover) {// 捂住眼睛
                    mClawHold.setVisibility(View.VISIBLE);
                }
            }
        });

        mReachLeft.startAnimation(claw_right_animation_set);
        mReachRight.startAnimation(claw_left_animation_set);

    }

    /**
     * Direction follows mIsCover before the flip: while covered, the paw starts 50 dp lower and
     * rises to rest; while uncovered, it drops from rest to 50 dp lower.
     */
    private TranslateAnimation getTranslateAnimationY() {
        TranslateAnimation claw_animation_y = null;// Y 轴需要下落
        if (!mIsCover) {
            claw_animation_y = new TranslateAnimation(0, 0, 0, MyUtils.dip2px(this, 50));
        } else {
            claw_animation_y = new TranslateAnimation(0, 0, MyUtils.dip2px(this, 50), 0);
        }
        return claw_animation_y;
    }

    /**
     * While covered, the paw starts 20 dp to the left and returns to rest; while uncovered, it
     * moves from rest 20 dp to the left.
     */
    private TranslateAnimation getTranslateAnimationXLeft() {
        TranslateAnimation claw_animation_left;
        if (!mIsCover) {
            claw_animation_left = new TranslateAnimation(0, -MyUtils.dip2px(this, 20), 0, 0);
        } else {
            claw_animation_left = new TranslateAnimation(-MyUtils.dip2px(this, 20), 0, 0, 0);
        }
        return claw_animation_left;
    }

    /**
     * Mirror of getTranslateAnimationXLeft: 20 dp to the right, with the direction chosen by
     * mIsCover in the same way.
     */
    private TranslateAnimation getTranslateAnimationXRight() {
        TranslateAnimation claw_animation_right;
        if (!mIsCover) {
            claw_animation_right = new TranslateAnimation(0, MyUtils.dip2px(this, 20), 0, 0);
        } else {
            claw_animation_right = new TranslateAnimation(MyUtils.dip2px(this, 20), 0, 0, 0);
        }
        return claw_animation_right;
    }

    @Override
    public void onBackPressed() {
        // When isSH() is true, back from any non-login mode returns to login mode instead of
        // leaving; the btn_back click follows the same rule.
        if (ControlUtils.getInstance().isSH() && MODE_CURRENT != MODE_LOGIN) {
            MODE_CURRENT = MODE_LOGIN;
            switchMode();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Created while the activity is being built, so it is bound to the main looper and its
     * callbacks may touch views. msg.obj must be a String; its tag tells which request the message
     * refers to.
     */
    public Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            String gettag = zcHttpServicer.gettag(info);
            String getobj = zcHttpServicer.getobj(info);

            LogUtils.e(msg.what + "数值" + info.toString());
            switch (msg.what) {
                // Request started: during registration the dialog text depends on the tag; every
                // other case shows the dialog with no text.
                case 0:

                    if (MODE_CURRENT == MODE_REGIST) {
                        if (ZcHttpServicer.REGISTACCOUNT.equals(gettag)) {
                            DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.registing));
                        } else if (ZcHttpServicer.LOGINREQUEST.equals(gettag)) {
                            DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.registers_succees_logining));
                        } else {
                            DialogUtil.ShowLoadingDialog_text(dialog, null);
                        }
                    } else {
                        DialogUtil.ShowLoadingDialog_text(dialog, null);
                    }
                    break;
                case 3:
                    // Success is routed by tag. LOGINREQUEST goes to the home screen.
                    // LOGINREQUEST2, the login that follows registration, goes to the lead screen
                    // with regist=true. CHECKACCOUNT dismisses the dialog and starts the code
                    // countdown.
                    if (ZcHttpServicer.LOGINREQUEST.equals(gettag)) {
                        //登录成功
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, mContext.getResources().getString(R.string.jump));
                        Intent intent = JumpActivityUtil.jumpHomeActivity(mContext);
                        startActivity(intent);
                        finish();
                    } else if (ZcHttpServicer.LOGINREQUEST2.equals(gettag)) {
                        //登录成功
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, mContext.getResources().getString(R.string.jump));
                        Intent intent = JumpActivityUtil.jumpLeadActivity(mContext);
                        intent.putExtra("regist", true);
                        startActivity(intent);
                        finish();
                    } else if (ZcHttpServicer.CHECKACCOUNT.equals(gettag)) {
                        //短信验证成功
                        DialogUtil.DismissLoadingDialog(dialog);
                        btn_get_code.startCountdown();
                    } else if (MODE_CURRENT == MODE_REGIST && ZcHttpServicer.REGISTACCOUNT.equals(gettag)) {
                        //注册成功登录
                        zcHttpServicer.loginservicer2(phoneNum, mPassword);
                    } else if (ZcHttpServicer.REGISTACCOUNT.equals(gettag)) {
                        DialogUtil.DismissLoadingDialog(dialog);
                        MessageUtil.showMessage(mContext, R.string.reset_psw_success);
                        MODE_CURRENT = MODE_LOGIN;
                        switchMode();
                    }
                    break;
                case 4:
                    //短信验证失败
                    btn_get_code.setEnabled(true);
                    if (MODE_CURRENT == MODE_LOGIN) {
                        checkInputStateLogin();
                    }
                    DialogUtil.DismissLoadingDialog(dialog);
                    MessageUtil.showMessage(NewLoginActivitySH.this, getobj);

                    break;
                case 2:
                    //登录失败
                    DialogUtil.DismissLoadingDialog(dialog);
                    // Re-enables btn_regist after a failed login if the inputs still pass the
                    // login check.
                    if (MODE_CURRENT == MODE_LOGIN) {
                        checkInputStateLogin();
                    }

                    // Failures with other tags only dismiss the dialog and show no message; a
                    // failed account check enables btn_get_code again.
                    if (ZcHttpServicer.REGISTACCOUNT.equals(gettag)) {
                        MessageUtil.showMessage(NewLoginActivitySH.this, R.string.regist_fail);
                    } else if (ZcHttpServicer.LOGINREQUEST.equals(gettag)) {
                        MessageUtil.showMessage(NewLoginActivitySH.this, R.string.login_fail);
                    } else if (ZcHttpServicer.CHECKACCOUNT.equals(gettag)) {
                        btn_get_code.setEnabled(true);
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (ControlUtils.getInstance().isSH() && MODE_CURRENT != MODE_LOGIN) {
                    MODE_CURRENT = MODE_LOGIN;
                    switchMode();
                } else {
                    finish();
                }
                break;
            case R.id.btn_get_code:
                // The button is disabled only after the number passes checkPhoneNum. It stays
                // disabled until a CHECKACCOUNT success starts the countdown, or until a case 4 or
                // a CHECKACCOUNT failure enables it again.
                phoneNum = edit_account.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    MessageUtil.showMessage(this, R.string.phone_num_empty);
                } else if (MyUtils.checkPhoneNum(phoneNum)) {
                    //获取验证码
                    btn_get_code.setEnabled(false);
                    zcHttpServicer.getcheckAccount(phoneNum);
                } else {
                    MessageUtil.showMessage(this, R.string.phone_num_wrong);
                }
                break;
            case R.id.btn_regist:
                // btn_regist is the single action button; which request it sends depends only on
                // MODE_CURRENT, and its label is set by switchMode.
                switch (MODE_CURRENT) {
                    case MODE_LOGIN://登录
                        login();
                        break;
                    case MODE_REGIST://注册
                        register();
                        break;
                    case MODE_RESET_PSD://重置密码
                        resetPsd();
                        break;
                    case MODE_MSM_LOGIN://短信登录
                        loginSMS();
                        break;
                }
                break;

            case R.id.btn_show_passwd:
                // Identity comparison with the HideReturns singleton tells whether the text is
                // shown; each branch swaps the transformation and icon state, then puts the cursor
                // back at the end of the text.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    btn_show_passwd.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    btn_show_passwd.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.Layoutxy:
                // Opens the agreement page in UserGuideActivity, passing the page address, a zoom
                // flag and a title as extras.
                Intent intent = new Intent(mContext, UserGuideActivity.class);
                intent.putExtra("adurl", "http://sites.example/peninfo/");
                intent.putExtra(Constant.ZOOM, true);
                intent.putExtra("title", "《用户协议》和《隐私政策》");
                startActivity(intent);
                break;
            case R.id.btn_delete:
                // Clearing fires the account watcher, which hides btn_delete and disables
                // btn_regist.
                edit_account.setText("");
                break;
        }
    }

    /**
     * Checks run in order: empty phone, phone format, empty code, empty password, then password
     * length. The first failure shows its message and stops, so nothing is sent.
     */
    private void resetPsd() {
        phoneNum = edit_account.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            MessageUtil.showMessage(mContext, R.string.phone_num_empty);
            return;
        } else if (!MyUtils.checkPhoneNum(phoneNum)) {
            MessageUtil.showMessage(mContext, R.string.phone_num_wrong);
            return;
        }
        String code = edit_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            MessageUtil.showMessage(mContext, R.string.veri_code_empty);
            return;
        }
        mPassword = edit_password.getText().toString().trim();
        if (TextUtils.isEmpty(mPassword)) {
            MessageUtil.showMessage(mContext, R.string.hint_input_cur_network_password);
            return;
        }
        // checkPassWord returns true when the password is rejected; it has already shown the hint.
        if (checkPassWord()) return;
        LogUtils.e("重置密码");
        findpwd(phoneNum, code, mPassword);
    }


    /**
     * 登录
     */
    private void login() {
        // There is no separate empty check here; both fields are trimmed, and the phone check and
        // the password length check decide.
        phoneNum = edit_account.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();
        if (MyUtils.checkPhoneNum(phoneNum)) {
            if (checkPassWord()) return;
            // Disabled to stop repeated taps; a handler failure in login mode re-checks the inputs
            // and can enable it again, and a success closes the screen.
            btn_regist.setEnabled(false);
            LogUtils.e("登陆");
            zcHttpServicer.loginservicer(phoneNum, mPassword);
            hideKeyboard();
        } else {
            MessageUtil.showMessage(this, R.string.phone_num_wrong);
        }
    }

    /**
     * 短信登录
     */
    private void loginSMS() {
        // Only the phone format is checked here; the code is not checked, but the watchers keep
        // btn_regist disabled until the code has at least 4 characters.
        phoneNum = edit_account.getText().toString().trim();
        final String code = edit_code.getText().toString().trim();
        if (!MyUtils.checkPhoneNum(phoneNum)) {
            MessageUtil.showMessage(this, R.string.phone_num_wrong);
            return;
        }
        hideKeyboard();
        // Runs outside ZcHttpServicer, so none of the handler's dialog or tag logic applies to
        // this login.
        HttpUtils2.loginSMS(mContext, "loginsms", phoneNum, code, new OkminOkhttpCallBack<ResponseBean>(mContext) {
            @Override
            protected void onSuccess(ResponseBean responseBean, String msg) {
                if (DataUtils.isSuccess(responseBean)) {
                    // The phone number and code are saved before login, so later screens can read
                    // the session.
                    Login4Utils.saveSMSLoginInfo(responseBean, phoneNum, code);
                    ControlUtils.getInstance().login(WifiApplication.getInstance());
                    // As in Login4Activity, only "0" goes home; a new account goes to the lead screen.
                    Intent intent = "0".equals(responseBean.newuser) ? JumpActivityUtil.jumpHomeActivity(mContext)
                            : JumpActivityUtil.jumpLeadActivity(mContext).putExtra("regist", true);
                    startActivity(intent);
                    finish();
                } else {
                    DataUtils.showMsg(responseBean);
                }
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // Reads all three fields before any check, so phoneNum and mPassword are set for the
        // handler's login after registration.
        phoneNum = edit_account.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();
        hideKeyboard();
        // The device model is sent as the device name, with the phone number used if the model is
        // null.
        String mobile_brand = Build.MODEL;
        if (mobile_brand == null) {
            mobile_brand = phoneNum;
        }
        //判断 是否同意服务协议
        if (ControlUtils.getInstance().isSH() && !mMGou.isSelected()) {
            ToastUtils.showToastInThread("请先勾选隐私条款");
            return;
        }
        LogUtils.e("注册");
        if (checkPassWord()) return;
        zcHttpServicer.registAccount(phoneNum, code, mPassword, mobile_brand);
    }

    /**
     * Returns true to reject, accepting 6 to 12 characters after trimming. For example, "12345"
     * (5) and a 13-character password are rejected, while "123456" passes. The watchers require
     * only 6 or more, so a 13-character password enables the button but is refused here.
     */
    boolean checkPassWord() {

        if (mPassword.length() < 6 || mPassword.length() > 12) {
            ToastUtils.showToastInThread(StringMatchesUtils.getString(R.string.login_password_hint));
            return true;
        }
        return false;
    }


    /**
     * Looks up the views and attaches the listeners; btn_regist starts disabled until a watcher
     * finds valid input.
     */
    private void initView() {
        mLLRegist = findViewById(R.id.ll_register);
        father = (LinearLayout) findViewById(R.id.father);
        father.setOnClickListener(this);

        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
        btn_regist.setEnabled(false);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);
        // Touching the account or code field asks for covered eyes, and the password field asks
        // for uncovered eyes. Returning false lets the touch still reach the EditText for focus
        // and the keyboard.
        edit_account.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startAnima(true);
                return false;
            }
        });
        edit_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Password login checks account and password; every other mode, including
                // text-message login, uses checkInputStateRegist.
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else {
                    checkInputStateRegist();
                }
                // The clear button is visible only while the account field has text.
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });

        edit_password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startAnima(false);
                return false;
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
                } else {
                    checkInputStateRegist();
                }
                // The show-password toggle is visible only while the password field has text.
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });
        edit_code.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startAnima(true);
                return false;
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
                } else {
                    checkInputStateRegist();
                }
            }
        });
        // Defers the first switchMode by 300 ms through the view's message queue, so it runs after
        // onCreate has restored the account. It clears only the code and password fields.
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
        // Each of these four listeners sets a mode and then calls switchMode; mSpace, visible only
        // in login mode, leads to text-message login.
        findViewById(R.id.text_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE_CURRENT = MODE_RESET_PSD;
                switchMode();
            }
        });
        findViewById(R.id.tv_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE_CURRENT = MODE_REGIST;
                switchMode();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE_CURRENT = MODE_LOGIN;
                switchMode();
            }
        });
        mSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE_CURRENT = MODE_MSM_LOGIN;
                switchMode();
            }
        });
        // The agreement views are wired only when the layout contains ImgBtnxy; the check view
        // toggles its own selected state on each tap.
        if ((mMGou = findViewById(R.id.ImgBtnxy)) != null) {
            latx = (TextView) findViewById(R.id.Layoutxy);
            latx.setOnClickListener(this);
            // The quoted agreement titles inside the sentence are drawn in #23BCFA; the whole
            // label opens the agreement page through onClick.
            latx.setText(StringMatchesUtils.highlight(mContext, "我已阅读并遵守《示例点读笔用户服务协议》和《隐私政策》", "《示例点读笔用户服务协议》和《隐私政策》", "#23BCFA", 0, 0));
            mMGou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMGou.setSelected(!mMGou.isSelected());
                }
            });
        }
        mRlPsdw = findViewById(R.id.Rl_pasw);

    }

    /**
     * 注册
     */
    private void checkInputStateRegist() {
        // Enables btn_regist only if all of these hold: the trimmed account is non-empty and its
        // raw length is at least ACCOUNT_LENGTH; the code is non-empty with at least 4 characters;
        // and, outside text-message login, the password has at least 6 characters. For example,
        // code "123" keeps it disabled.
        boolean btnClickable = false;
        if (!TextUtils.isEmpty(edit_account.getText().toString().trim())
                && edit_account.getText().length() >= ControlUtils.getInstance().ACCOUNT_LENGTH) {
            btnClickable = true;
        } else {
            btnClickable = false;
        }
        if (btnClickable) {
            if (!TextUtils.isEmpty(edit_code.getText().toString().trim())
                    && edit_code.getText().length() >= 4) {
                btnClickable = true;
            } else {
                btnClickable = false;
            }
        }
        // Text-message login has no password row, so only the account and the code count there.
        if (btnClickable && MODE_CURRENT != MODE_MSM_LOGIN) {
            if (!TextUtils.isEmpty(edit_password.getText().toString().trim())
                    && edit_password.getText().length() >= 6) {
                btnClickable = true;
            } else {
                btnClickable = false;
            }
        }

        if (btnClickable) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /**
     * 登录
     */
    public void checkInputStateLogin() {
        // Unlike the registration check, nothing is trimmed, so spaces count toward the lengths. "
        // a" (six characters) enables the button, but login() trims it to "a" and checkPassWord
        // refuses it.
        boolean btnClickable = false;
        if (!TextUtils.isEmpty(edit_account.getText().toString())
                && edit_account.getText().length() >= ControlUtils.getInstance().ACCOUNT_LENGTH) {
            btnClickable = true;
        } else {
            btnClickable = false;
        }

        if (btnClickable) {
            if (!TextUtils.isEmpty(edit_password.getText().toString())
                    && edit_password.getText().length() >= 6) {
                btnClickable = true;
            } else {
                btnClickable = false;
            }
        }

        if (btnClickable) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /**
     * A reset goes through the same registAccount call as registration; only MODE_CURRENT lets the
     * handler tell the two apart.
     */
    private void findpwd(String phonenumber, String checkcode, String newpas) {
        String name = Build.MODEL;
        if (name == null) {
            name = phonenumber;
        }
        zcHttpServicer.registAccount(phonenumber, checkcode, newpas, name);
    }

}
