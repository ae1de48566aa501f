/*
 * Drives a password-reset screen that collects a phone number, a verification code and a new
 * password typed twice, checks them locally and sends them through ZcHttpServicer. Tapping the
 * get-code button checks the phone number, disables the button and requests an account check. The
 * reset button runs its checks in a fixed order and then calls findpwd. Replies come back on
 * zcServicerHandler, which splits msg.obj into a tag and a result and, by msg.what and tag,
 * toggles the loading dialog and the code button, shows messages or finishes the screen.
 */
package com.fenbetia.common.ui.login_register;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.view.TimeButton;
import com.fenbetia.common.zcservicer.ZcHttpServicer;

public class ResetPasswordActivity2 extends BaseActivity {

    private EditText edit_account;
    private EditText edit_code;
    private EditText edit_password;
    private EditText edit_password_again;
    /**
     * Read again from the trimmed account field on every get-code or reset tap, so it always
     * matches what was on screen at the last tap.
     */
    private String mPhoneNum;
    private String mPasswordMD5;

    private ImageView btn_show_passwd;
    private ImageView btn_show_passwd_again;
    private TimeButton btn_get_code;
    private LinearLayout father;
    private Button mReset;

    /**
     * Created in onCreate and only handed to DialogUtil, which shows or dismisses it from the
     * handler and dismisses it in onPause.
     */
    private Object dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd2);
        setTitle(getString(R.string.reset_psw));
        setBack();
        initview();
        dialog = DialogUtil.CreateLoadingDialog(this);
        // The handler field is already set when the activity is constructed, so the servicer gets
        // a live handler here; clicks arrive only after onCreate, so onClick never sees a null
        // servicer.
        zcHttpServicer = new ZcHttpServicer(getApplicationContext(), zcServicerHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the loading dialog from staying up after the screen leaves the
        // foreground, including after finish().
        DialogUtil.DismissLoadingDialog(dialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                mPhoneNum = edit_account.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    MessageUtil.showMessage(this, R.string.phone_num_empty);
                    return;
                }

                if (MyUtils.checkPhoneNum(mPhoneNum)) {
                    // The button stays disabled until the handler gets a CHECKACCOUNT reply:
                    // message 2 or 4 re-enables it, and message 3 starts its countdown instead.
                    btn_get_code.setEnabled(false);
                    zcHttpServicer.getcheckAccount(mPhoneNum);
                } else {
                    MessageUtil.showMessage(this, R.string.phone_num_wrong);
                }

                break;
            case R.id.btn_reset_passwd:
                mPhoneNum = edit_account.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    MessageUtil.showMessage(this, R.string.phone_num_empty);
                    return;
                }

                // The empty branch lets a valid number fall through to the code check; only an
                // invalid one returns early.
                if (MyUtils.checkPhoneNum(mPhoneNum)) {
                } else {
                    MessageUtil.showMessage(this, R.string.phone_num_wrong);
                    return;
                }
                // Checks run in this order: phone empty, phone format, code empty, either password
                // empty, mismatch, length. The first failure shows its one message and returns.
                final String code = edit_code.getText().toString().trim();
                // 验证码验证
                if (TextUtils.isEmpty(code)) {
                    MessageUtil.showMessage(this, R.string.veri_code_empty);
                    return;
                }

                // Both passwords are trimmed, so surrounding spaces are never compared, counted or
                // sent.
                final String pwd = edit_password.getText().toString().trim();
                final String pwd_again = edit_password_again.getText().toString().trim();
                // 密码
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd_again)) {
                    MessageUtil.showMessage(this, R.string.hint_input_cur_network_password);
                    return;
                }

                // 密码一致性
                if (!pwd.equals(pwd_again)) {
                    MessageUtil.showMessage(this, R.string.reset_psw_again);
                    return;
                }

                // 密码长度
                if (pwd.length() < 6) {
                    MessageUtil.showMessage(this, R.string.psw_shoat);
                    return;
                }
                findpwd(mPhoneNum, code, pwd);

                break;
            case R.id.btn_show_passwd:
                // Identity comparison with the shared HideReturns instance: any other method
                // counts as hidden, so the first tap reveals the text and the next hides it again.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    btn_show_passwd.setSelected(false);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Puts the cursor at the end of the text after the display mode switches.
                    edit_password.setSelection(edit_password.getText().toString().length());
                } else {
                    btn_show_passwd.setSelected(true);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password.setSelection(edit_password.getText().toString().length());
                }
                break;
            case R.id.btn_show_passwd_again:
                if (edit_password_again.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    btn_show_passwd_again.setSelected(false);
                    edit_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edit_password_again.setSelection(edit_password_again.getText().toString().length());
                } else {
                    btn_show_passwd_again.setSelected(true);
                    edit_password_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edit_password_again.setSelection(edit_password_again.getText().toString().length());
                }
                break;

            case R.id.btn_back:
                finish();
                break;
            // A tap on the background layout closes the soft keyboard.
            case R.id.father:
                hideKeyboard();
                break;
            default:
                break;
        }

    }

    private void initview() {
        father = (LinearLayout) findViewById(R.id.father);
        father.setOnClickListener(this);
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_get_code = (TimeButton) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);

        mReset = (Button) findViewById(R.id.btn_reset_passwd);
        mReset.setOnClickListener(this);

        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
        btn_show_passwd.setOnClickListener(this);
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The eye icon is visible only while the field holds text; this runs only on edits, so
            // its state before the first edit comes from the layout.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_show_passwd.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd.setVisibility(View.GONE);
                }
            }
        });

        edit_password_again = (EditText) findViewById(R.id.edit_password_again);
        btn_show_passwd_again = (ImageView) findViewById(R.id.btn_show_passwd_again);
        btn_show_passwd_again.setOnClickListener(this);
        edit_password_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Same rule as the first password field, applied to the confirmation field's own eye
            // icon.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn_show_passwd_again.setVisibility(View.VISIBLE);
                } else {
                    btn_show_passwd_again.setVisibility(View.GONE);
                }
            }
        });

    }

    private void findpwd(String mPhoneNum2, String code2, String pwd2) {
        String model = Build.MODEL;
        // When Build.MODEL is null, the phone number is sent as the device name instead.
        if (null == model) {
            model = mPhoneNum2;
        }
        // Sends the trimmed phone, code, new password and device name; the outcome arrives on
        // zcServicerHandler under the REGISTACCOUNT tag.
        zcHttpServicer.registAccount(mPhoneNum2, code2, pwd2, model);

    }

    public ZcHttpServicer zcHttpServicer;
    /**
     * Created with no Looper during activity construction, so it runs on the main thread and can
     * touch views directly. Tag and result are parsed for every message before the switch.
     */
    public Handler zcServicerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strResult = (String) msg.obj;
            String tag = zcHttpServicer.gettag(strResult);
            String result = zcHttpServicer.getobj(strResult);
            switch (msg.what) {

                // Message 0 shows the loading dialog with no text.
                case 0:
                    DialogUtil.ShowLoadingDialog_text(dialog, null);
                    break;
                // Message 2 closes the dialog and, for an account check, re-enables the code
                // button so the user can retry.
                case 2:
                    DialogUtil.DismissLoadingDialog(dialog);
                    if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        btn_get_code.setEnabled(true);
                    }
                    break;
                // Message 4 closes the dialog and shows the servicer's result text for either
                // request.
                case 4:
                    DialogUtil.DismissLoadingDialog(dialog);
                    if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        btn_get_code.setEnabled(true);
                        MessageUtil.showMessage(ResetPasswordActivity2.this, result);
                    } else if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        MessageUtil.showMessage(ResetPasswordActivity2.this, result);
                    }
                    break;
                // Message 3 for an account check closes the dialog and starts the TimeButton
                // countdown; for REGISTACCOUNT it shows success and finishes, leaving the dialog
                // to onPause. Any other msg.what value is ignored.
                case 3:
                    if (ZcHttpServicer.CHECKACCOUNT.equals(tag)) {
                        DialogUtil.DismissLoadingDialog(dialog);

                        btn_get_code.startCountdown();
                    } else if (ZcHttpServicer.REGISTACCOUNT.equals(tag)) {
                        MessageUtil.showMessage(ResetPasswordActivity2.this, R.string.reset_psw_success);
                        finish();
                    }
                    break;
            }
        }
    };

}
