package com.fenbetia.common.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.JumpActivityUtil;

/**
 * Launcher: opens home for a logged-in user, otherwise the login screen, and closes itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = Sp.getUserId();
        // Log-out and a rejected re-login store "0".
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            startActivity(JumpActivityUtil.jumpLoginActivity(this));
        } else {
            startActivity(JumpActivityUtil.jumpHomeActivity(this));
        }
        finish();
    }
}
