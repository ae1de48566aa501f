/*
 * Builds a settings screen with three rows: one opens an about screen, one opens the personal
 * information protection policy in UserGuideActivity, and one asks for confirmation and then
 * requests account deletion. When the server accepts the deletion, the stored user id is reset,
 * the app's activities are closed and the login screen is opened. The back key and the title-bar
 * back button both go through exit(), which only finishes this activity.
 */
package com.fenbetia.common.diff;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.constants.Constant;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

public class MoreActivity extends BaseActivity {
    /**
     * Recreated on every tap of the delete row, so the listener callbacks dismiss the dialog that
     * was just shown.
     */
    private MsgDialog mConnectDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setBack();
        setTitle("更多");
        findViewById(R.id.rl_aboutme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,AboutMeActivity2.class));
            }
        });
        findViewById(R.id.rl_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserGuideActivity.class);
                // Passes the policy page address, a zoom flag under Constant.ZOOM, and the page
                // title as extras.
                intent.putExtra("adurl", "http://sites.example/peninfo/");
                intent.putExtra(Constant.ZOOM, true);
                intent.putExtra("title", "用户个人信息保护政策");
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_privacy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectDialog = new MsgDialog(mContext);

                mConnectDialog.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                    @Override
                    public void ensure() {
                        mConnectDialog.dismiss();
                        // The dialog is dismissed before the request starts, so it is already gone
                        // when the response callback runs.
                        delAccount();
                    }

                    @Override
                    public void cancel() {
                        mConnectDialog.dismiss();
                    }
                });
                mConnectDialog.show();
                // Called after show(), so the dialog is already on screen when it is switched to
                // its delete-account form.
                mConnectDialog.setDelAccount();

            }
        });
    }

    /**
     * Sends the deletion request with the fixed value "123" and the account saved under the
     * "account" key. showMessage runs for every response that reaches onSuccess. Only a response
     * that DataUtils.isSuccess accepts triggers the logout steps.
     */
    private void delAccount() {
        HttpUtils2.delAccount(WifiApplication.getInstance(), "123", Sp.getString("account"), new OkminOkhttpCallBack<BaseResponseBean>(mContext) {
            @Override
            protected void onSuccess(BaseResponseBean data, String info) {
                showMessage(data);
                if (DataUtils.isSuccess(data)) {
                    // The logout runs in this order: remove the alias, reset userId to "0", close
                    // the tracked activities, start login, then finish this activity. Starting
                    // login before finish() keeps a screen in front.
                    ControlUtils.getInstance().delAlias(WifiApplication.getInstance());
                    Sp.setString("userId", "0");
                    MyApplication.getInstance().exitActivity();
                    Intent intent = JumpActivityUtil.jumpLoginActivity(mContext);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                exit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // super.onKeyDown is skipped for the back key, so the only back handling is the
            // finish() in exit().
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自定义的退出方法
     */
    public void exit() {
        finish();
    }
}
