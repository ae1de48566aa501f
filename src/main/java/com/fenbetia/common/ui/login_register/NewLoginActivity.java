/*
 * Drives one screen that switches between logging in, registering with a verification code and
 * resetting a password, showing or hiding rows and relabelling a single submit button for each
 * mode. The click handlers read the fields and send requests through a ZcHttpServicer. Its replies
 * come back as messages to zcServicerHandler, which reads the request tag and MODE_CURRENT to show
 * progress, report a failure, chain a follow-up login or open the next activity. MODE_CURRENT,
 * phoneNum and mPassword are shared between the click handlers and the reply handler, so they must
 * be set before a request goes out. Text watchers keep the submit button enabled only while the
 * fields meet minimum lengths, and touches on the fields run a small translate animation whose
 * state is tracked in mIsCover.
 */
package com.fenbetia.common.ui.login_register;

import android.content.Intent;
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
import android.widget.Space;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.fenbetia.common.util.ControlUtils;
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
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

/**
 * Clicks on the views that initView registers with this activity as listener arrive in onClick;
 * other views get their own anonymous listeners.
 */
public class NewLoginActivity extends BaseActivity {

    private EditText edit_account;
    private TextView latx;
    private EditText edit_code;
    private EditText edit_password;
    private TimeButton btn_get_code;
    private Button btn_login;
    private Button btn_regist;
    private ImageView btn_delete;
    private ImageView btn_show_passwd;
    LinearLayout father;
    public ZcHttpServicer zcHttpServicer;
    /**
     * Loading dialog, created in onCreate after initView and only ever handed to DialogUtil to
     * show or dismiss.
     */
    private Object dialog = null;
    /**
     * Captured when a request is submitted; after a successful registration the reply handler
     * reuses phoneNum and mPassword to log in, so they must not change between the request and its
     * reply.
     */
    private String phoneNum;
    private String mPassword;
    private RelativeLayout mClawReach;
    private View mReachRight;
    private View mReachLeft;

    private View mClawHold;

    /**
     * Mode values held in MODE_CURRENT; switchMode, onClick, the text watchers and the reply
     * handler all branch on them.
     */
    private final int MODE_LOGIN = 0;//当前是登录
    private final int MODE_REGIST = 1;//当前是注册
    private final int MODE_RESET_PSD = 3;//当前是重置密码
    private View mLLRegist;
    private int MODE_CURRENT = MODE_LOGIN;
    private View mRlSk;
    private RelativeLayout mRlcode;
    private RelativeLayout mRlLogin;
    private Space mSpace;

    /**
     * Receives ZcHttpServicer results; msg.obj is a string from which the servicer extracts a
     * request tag and a payload. what 0 shows the loading dialog, 2 handles a failure, 3 handles a
     * success by tag, and 4 shows the payload text as a message.
     */
    public Handler zcServicerHandler = new Handler() {
        public void handleMessage(Message msg) {
            String string = (String) msg.obj;
            String tag = zcHttpServicer.gettag(string);
            String obj1 = zcHttpServicer.getobj(string);
            LogUtils.e(msg.what + "数值" + string.toString());
            switch (msg.what) {
                case 0:
                    // During registration the dialog text follows the step: first the registration
                    // request, then the automatic login that follows it.
                    if (MODE_CURRENT == MODE_REGIST) {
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
                case 2:
                    DialogUtil.DismissLoadingDialog(dialog);
                    // login() disabled the submit button before sending; rechecking the fields
                    // re-enables it when the input is still long enough.
                    if (MODE_CURRENT == MODE_LOGIN) {
                        checkInputStateLogin();
                    }
                    if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        MessageUtil.showMessage(NewLoginActivity.this, R.string.regist_fail);
                    } else if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {
                        MessageUtil.showMessage(NewLoginActivity.this, R.string.login_fail);
                    } else if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        btn_get_code.setEnabled(true);
                    }
                    break;
                case 3:
                    if (ZcHttpServicer.LOGINREQUEST.equals(tag)) {

                        // A plain login succeeded: ControlUtils records the login, then the home
                        // activity replaces this screen.
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.jump));

                        Intent intent = JumpActivityUtil.jumpHomeActivity(mContext);
                        startActivity(intent);
                        finish();

                    } else if (ZcHttpServicer.LOGINREQUEST2.equals(tag)) {
                        ControlUtils.getInstance().login(WifiApplication.getInstance());
                        DialogUtil.ShowLoadingDialog_text(dialog, getResources().getString(R.string.jump));
                        Intent intent = JumpActivityUtil.jumpLeadActivity(mContext);
                        intent.putExtra("regist", true);//从登录界面跳转过
                        startActivity(intent);
                        finish();
                    } else if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        DialogUtil.DismissLoadingDialog(dialog);
                        btn_get_code.startCountdown();
                    } else if ( MODE_CURRENT == MODE_REGIST && ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        //注册成功 执行登录操作
                        zcHttpServicer.loginservicer2(phoneNum, mPassword);
                    }else if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        DialogUtil.DismissLoadingDialog(dialog);

                        MessageUtil.showMessage(mContext, R.string.reset_psw_success);
                        MODE_CURRENT=MODE_LOGIN;
                        switchMode();
                    }
                    break;
                case 4:
                    // A message reply ends the pending request, so both the code button and, in
                    // login mode, the submit button become usable again before the text is shown.
                    btn_get_code.setEnabled(true);
                    if (MODE_CURRENT == MODE_LOGIN) {
                        checkInputStateLogin();
                    }
                    DialogUtil.DismissLoadingDialog(dialog);
                    MessageUtil.showMessage(NewLoginActivity.this, obj1);
                    break;
            }
        }


    };
    /**
     * Agreement checkbox; stays null when the layout has no ImgBtnxy.
     */
    private View mMGou;
    /**
     * Starts true; startAnima returns early when asked for the state already held, and flips this
     * when a move begins.
     */
    private boolean mIsCover=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView attaches the watchers and posts switchMode, then the dialog and
        // servicer are created, and last the saved account is filled in; that setText runs the
        // account watcher, so the delete icon and button state match the restored number.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        setTitle(getResources().getString(R.string.login));
        setBack();
        initView();

        // SoulPermission is initialised with the application before setPermissions asks for
        // anything.
        SoulPermission.init(WifiApplication.getInstance());
        setPermissions();

        dialog = DialogUtil.CreateLoadingDialogNOCancel(this);
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
        String number = PreferenceUtil.getString(WifiApplication.getInstance(), "account");
        edit_account.setText(number);
    }

    /**
     * Checks and requests the listed permissions in one batch through SoulPermission.
     */
    private void setPermissions() {
        SoulPermission.getInstance()
                .checkAndRequestPermissions(Permissions.build("android.permission.REQUEST_INSTALL_PACKAGES"
                                , "android.permission.SYSTEM_ALERT_WINDOW"
                                , "android.permission.RECORD_AUDIO"
                                , "android.permission.WRITE_EXTERNAL_STORAGE"
                                , "android.permission.VIBRATE"
                                , "android.permission.ACCESS_NETWORK_STATE"
                                , "android.permission.ACCESS_WIFI_STATE"
                                , "android.permission.INTERNET"
                                , "android.permission.RECEIVE_BOOT_COMPLETED"
                                , "android.permission.CAMERA"
                                , "android.permission.INTERNET"
                                , "android.permission.ACCESS_WIFI_STATE"
                                , "android.permission.CHANGE_WIFI_STATE"
                                , "android.permission.WAKE_LOCK"
                                , "android.permission.WRITE_EXTERNAL_STORAGE"
                                , "android.permission.READ_EXTERNAL_STORAGE"
                                , "android.permission.MODIFY_AUDIO_SETTINGS"
                                , "android.permission.CHANGE_NETWORK_STATE"
                                , "android.permission.ACCESS_COARSE_LOCATION"
                                , "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
                                , "android.permission.WRITE_SETTINGS"
                                , "android.permission.SYSTEM_ALERT_WINDOW"
                                , "android.permission.READ_PHONE_STATE"
                        ),
                        new CheckRequestPermissionsListener() {
                            @Override
                            public void onAllPermissionOk(Permission[] allPermissions) {
                            }

                            @Override
                            public void onPermissionDenied(Permission[] refusedPermissions) {

                            }
                        });
    }

    /**
     * 切换模式， 登陆注册重设密码
     */
    private void switchMode() {
        edit_code.setText("");
        edit_password.setText("");
        switch (MODE_CURRENT) {
            case MODE_LOGIN:
                setTitle(getString(R.string.login));

                // Under isSH the agreement row is shown and ticked in login mode but can't be
                // changed; in register mode it is ticked and editable, and in reset mode it is
                // hidden.
                if (ControlUtils.getInstance().isSH()){
                    mLLRegist.setVisibility(View.VISIBLE);
                    mMGou.setSelected(true);
                    mMGou.setEnabled(false);
                }
                mRlcode.setVisibility(View.GONE);
                mSpace.setVisibility(View.VISIBLE);
                // In login mode btn_regist is the login button, and btn_login, which only switches
                // back to login mode, is hidden.
                btn_regist.setText(getString(R.string.login));
                mRlLogin.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);

                break;
            case MODE_REGIST:
                setTitle(getString(R.string.regist2));
                if (ControlUtils.getInstance().isSH()){
                    mLLRegist.setVisibility(View.VISIBLE);
                    mMGou.setSelected(true);
                    mMGou.setEnabled(true);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.regist));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
                break;
            case MODE_RESET_PSD:
                setTitle(getString(R.string.reset_psw));
                if (ControlUtils.getInstance().isSH()){
                    mLLRegist.setVisibility(View.GONE);
                }
                mRlcode.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.GONE);
                btn_regist.setText(getString(R.string.reset));
                mRlLogin.setVisibility(View.GONE);
                btn_login.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
        // Each switch shakes the form and asks for the covered state; startAnima skips when it is
        // already covered.
        shakeAnima();
        startAnima(true);
    }

    /**
     * 摇晃动画
     */
    public void shakeAnima() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(2);
        rotateAnimation.setInterpolator(cycleInterpolator);
        rotateAnimation.setDuration(500);
        mRlSk.startAnimation(rotateAnimation);
    }

    /**
     * isCover 是否是遮住   @param cover 是否遮住
     */
    public void startAnima(boolean cover) {
        // Under isSH nothing animates, and btn_login is hidden on every call, so after switchMode
        // it never stays visible; returning to login mode then goes through onBackPressed or
        // btn_back.
        if (ControlUtils.getInstance().isSH()){
            btn_login.setVisibility(View.GONE);
            return;
        }
        // Already in the requested state; for example, with mIsCover true, startAnima(true)
        // returns here.
        if (mIsCover == cover) {
            return;
        }
        final TranslateAnimation translateAnimationXRight = getTranslateAnimationXRight();

        final TranslateAnimation translateAnimationXLeft = getTranslateAnimationXLeft();
        final TranslateAnimation translateAnimationY = getTranslateAnimationY();
        final AnimationSet animationSetRight = new AnimationSet(false);
        animationSetRight.setDuration(2000);

        animationSetRight.addAnimation(translateAnimationXRight);
        animationSetRight.addAnimation(translateAnimationY);
        animationSetRight.setFillAfter(true);

        // Opening shows the reach layout and hides the holding layout before the move; closing
        // leaves them until onAnimationEnd shows the holding layout again.
        if (!cover) {
            mClawReach.setVisibility(View.VISIBLE);
            mClawHold.setVisibility(View.GONE);
        }

        AnimationSet animationSetLeft = new AnimationSet(false);
        animationSetLeft.setDuration(2000);
        animationSetLeft.setRepeatCount(2);
        animationSetLeft.addAnimation(translateAnimationXLeft);
        animationSetLeft.addAnimation(translateAnimationY);
        animationSetLeft.setFillAfter(true);
        animationSetLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Flipped at the start rather than the end, so the state already names the target
                // while the views move and repeated touches on the same field return early.
                mIsCover =!mIsCover;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mIsCover) {
                    mClawHold.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mReachLeft.startAnimation(animationSetLeft);
        mReachRight.startAnimation(animationSetRight);
    }

    /**
     * With mIsCover false the move runs from rest down 50 dp; with it true it runs from 50 dp back
     * to rest. The same instance is added to both the left and the right set.
     */
    private TranslateAnimation getTranslateAnimationY() {
        TranslateAnimation translateAnimationY;
        if (!mIsCover) {
            translateAnimationY = new TranslateAnimation(0,0,0, MyUtils.dip2px(this,50));
        }else {
            translateAnimationY= new TranslateAnimation(0,0, MyUtils.dip2px(this,50),0);
        }
        return translateAnimationY;
    }

    /**
     * Same pattern on X with 20 dp to the left, negative, so with the right helper the two views
     * spread apart or come together.
     */
    private TranslateAnimation getTranslateAnimationXLeft() {
        TranslateAnimation translateAnimationXLeft;
        if (!mIsCover){
            translateAnimationXLeft = new TranslateAnimation(0, -MyUtils.dip2px(this,20),0,0);
        }else {
            translateAnimationXLeft = new TranslateAnimation(-MyUtils.dip2px(this,20),0,0,0);
        }
        return translateAnimationXLeft;
    }

    /**
     * Mirror of the left helper with a positive 20 dp offset.
     */
    private TranslateAnimation getTranslateAnimationXRight() {
        TranslateAnimation translateAnimationXRight;
        if (!mIsCover){
            translateAnimationXRight = new TranslateAnimation(0, MyUtils.dip2px(this,20),0,0);
        }else {
            translateAnimationXRight = new TranslateAnimation(MyUtils.dip2px(this,20),0,0,0);
        }
        return translateAnimationXRight;
    }

    @Override
    public void onBackPressed() {
        if (ControlUtils.getInstance().isSH() && MODE_CURRENT != MODE_LOGIN){
            MODE_CURRENT = MODE_LOGIN;
            switchMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens UserGuideActivity with a page address, the zoom flag under Constant.ZOOM and a
            // title for the agreement pages.
            case R.id.Layoutxy:
                Intent intent2 = new Intent(mContext, UserGuideActivity.class);
                intent2.putExtra("adurl", "http://sites.example/peninfo/");
                intent2.putExtra(Constant.ZOOM, true);
                intent2.putExtra("title", "《用户协议》和《隐私政策》");
                startActivity(intent2);
                break;
            case R.id.btn_back:

                // Same rule as onBackPressed for the on-screen back button.
                if (ControlUtils.getInstance().isSH() && MODE_CURRENT != MODE_LOGIN){
                    MODE_CURRENT = MODE_LOGIN;
                    switchMode();
                    return;
                }
                finish();
                break;
            case R.id.btn_delete:

                edit_account.setText("");
                break;
            case R.id.btn_get_code:

                // Kept in phoneNum so later replies and a registration can use the same number.
                phoneNum = edit_account.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {

                    MessageUtil.showMessage(this, R.string.phone_num_empty);
                    return;
                } else {
                    if (MyUtils.checkPhoneNum(phoneNum)) {

                        // Disabled before the request so it cannot be sent twice. It is re-enabled
                        // by what 4 in the handler, or by a failed account check.
                        btn_get_code.setEnabled(false);
                        zcHttpServicer.getcheckAccount(phoneNum);

                    } else {
                        MessageUtil.showMessage(this, R.string.phone_num_wrong);
                    }
                }
                break;
            case R.id.btn_regist:
                // btn_regist is the single submit button; the request it sends depends on the
                // current mode.
                switch (MODE_CURRENT) {
                    case MODE_LOGIN:
                        login();
                        break;
                    case MODE_REGIST:
                        register();
                        break;
                    case MODE_RESET_PSD:
                        resetPsd();
                        break;
                    default:
                }
                break;
            case R.id.btn_show_passwd:

                // The password is visible while HideReturnsTransformationMethod is set; each tap
                // swaps the method, flips the icon's selected state and puts the cursor back at
                // the end of the text.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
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
            default:

                break;
        }
    }

    /**
     * Validates in order and stops at the first failure with its own message: empty number, number
     * format, empty code, empty password, then the 6 to 12 character rule in checkPassWord. Only
     * then does findpwd send the request.
     */
    private void resetPsd() {
        phoneNum = edit_account.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {

            MessageUtil.showMessage(mContext, R.string.phone_num_empty);
            return;
        } else {
            if (!MyUtils.checkPhoneNum(phoneNum)) {

                MessageUtil.showMessage(mContext, R.string.phone_num_wrong);
                return;
            }
        }
        String vericode = edit_code.getText().toString().trim();
        if (TextUtils.isEmpty(vericode)) {
            MessageUtil.showMessage(mContext, R.string.veri_code_empty);
            return;
        }
        mPassword = edit_password.getText().toString().trim();
        if (TextUtils.isEmpty(mPassword)) {
            MessageUtil.showMessage(mContext, R.string.hint_input_cur_network_password);
            return;
        }

        if (checkPassWord()) {
            return;
        }

        LogUtils.e("重置密码");
        findpwd(phoneNum, vericode, mPassword);
    }

    // 登录
    private void login() {
        phoneNum = edit_account.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();
        if (MyUtils.checkPhoneNum(phoneNum)) {
            if (checkPassWord()) {
                return;
            }
            btn_regist.setEnabled(false);

            LogUtils.e("登陆");
            zcHttpServicer.loginservicer(phoneNum, mPassword);

            hideKeyboard();

        } else {

            MessageUtil.showMessage(this, R.string.phone_num_wrong);
        }
    }

    /**
     * Reads all three fields, then requires the agreement tick under isSH and a valid password
     * length before sending; the device model is sent as the alias, or the phone number when
     * Build.MODEL is null.
     */
    private void register() {
        phoneNum = edit_account.getText().toString().trim();
        String verification = edit_code.getText().toString().trim();
        mPassword = edit_password.getText().toString().trim();

        hideKeyboard();

        String aliasOrModel = android.os.Build.MODEL;
        if (aliasOrModel == null) {
            aliasOrModel = phoneNum;
        }
        if (ControlUtils.getInstance().isSH() && !mMGou.isSelected()){
            ToastUtils.showToastInThread("请先勾选隐私条款");
            return;
        }

        LogUtils.e("注册");
        if (checkPassWord()) {
            return;
        }

        zcHttpServicer.registAccount(phoneNum, verification, mPassword, aliasOrModel);
    }

    /**
     * Returns true when mPassword is unusable, so callers return on true; mPassword must already
     * be read from the field. The allowed length is 6 to 12 inclusive: "abc12" (5) returns true
     * and shows the hint, "abc123" (6) returns false.
     */
    boolean checkPassWord() {
        if (mPassword.length() >= 6 && mPassword.length() <= 12) {
            return false;
        } else {
            ToastUtils.showToastInThread(StringMatchesUtils.getString(R.string.login_password_hint));
            return true;
        }
    }

    /**
     * Looks up the views, wires the listeners and posts the first switchMode. Each text watcher
     * rechecks the submit button with the login check or, in register and reset mode, the register
     * check. Every touch listener returns false so the EditText still handles the touch.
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
        // Stays disabled until a watcher finds the fields long enough.
        btn_regist.setEnabled(false);

        btn_login = (Button) findViewById(R.id.btn_login);

        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);

        edit_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startAnima(true);
                return false;
            }
        });
        edit_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else {
                    checkInputStateRegist();
                }


                if (editable.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });


        edit_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startAnima(false);
                return false;
            }
        });
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else {
                    checkInputStateRegist();
                }
                if (editable.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });
        edit_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startAnima(true);
                return false;
            }
        });
        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (MODE_CURRENT == MODE_LOGIN) {
                    checkInputStateLogin();
                } else {
                    checkInputStateRegist();
                }
            }
        });
        // Posted rather than called so switchMode runs after onCreate returns, when mRlcode,
        // mRlSk, mSpace and the other views it uses, looked up further down, are assigned.
        edit_code.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchMode();
            }
        }, 300);
        mClawReach = findViewById(R.id.rl_claw_reach);
        mReachLeft = findViewById(R.id.iv_reach_left);
        mReachRight = findViewById(R.id.iv_reach_right);
        mClawHold = findViewById(R.id.rl_claw_hold);

        mRlSk = findViewById(R.id.rl_sk);

        mRlcode = (RelativeLayout) findViewById(R.id.rl_code);
        mRlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        mSpace = (Space) findViewById(R.id.space);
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
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE_CURRENT = MODE_LOGIN;
                switchMode();
            }
        });

        // Only wired when the layout has the checkbox; the link text then opens the agreement
        // pages through onClick.
        mMGou = findViewById(R.id.ImgBtnxy);
        if (mMGou != null) {
            latx = (TextView) findViewById(R.id.Layoutxy);
            latx.setOnClickListener(this);
            // The second string is a part of the first and is shown in the given colour.
            latx.setText(StringMatchesUtils.highlight(mContext,
                    "我已阅读并遵守《示例点读笔用户服务协议》和《隐私政策》",
                    "《示例点读笔用户服务协议》和《隐私政策》",
                    "#23BCFA", 0, 0));

            mMGou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the selected state that register reads as agreement; switchMode
                    // disables the checkbox in login mode under isSH, so taps there are ignored.
                    mMGou.setSelected(!mMGou.isSelected());
                }

            });
        }

    }

    /**
     * 检测注册界面输入状态
     */
    private void checkInputStateRegist() {
        boolean a = !TextUtils.isEmpty(edit_account.getText().toString().trim()) && edit_account.getText().length() >= ControlUtils.getInstance().ACCOUNT_LENGTH;
        boolean b = !TextUtils.isEmpty(edit_code.getText().toString().trim()) && edit_code.getText().length() >= 4;
        boolean c = !TextUtils.isEmpty(edit_password.getText().toString().trim()) && edit_password.getText().length() >= 6;

        if (a && b && c) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /**
     * 检查登录界面输入状态
     */
    public void checkInputStateLogin() {
        boolean a = !TextUtils.isEmpty(edit_account.getText().toString()) && edit_account.getText().length() >= ControlUtils.getInstance().ACCOUNT_LENGTH;
        boolean c = !TextUtils.isEmpty(edit_password.getText().toString()) && edit_password.getText().length() >= 6;
        if (a && c) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }


    /**
     * A reset goes through registAccount, the same request as registration; the reply handler
     * tells the two apart by MODE_CURRENT, so the mode must stay MODE_RESET_PSD until the reply
     * arrives.
     */
    private void findpwd(String phone_num, String vericode, String password) {

        String aliasOrModel = android.os.Build.MODEL;
        if (aliasOrModel == null) {
            aliasOrModel = phone_num;
        }
        zcHttpServicer.registAccount(phone_num, vericode, password, aliasOrModel);
    }


}
