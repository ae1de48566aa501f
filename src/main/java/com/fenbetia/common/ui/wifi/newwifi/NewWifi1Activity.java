/*
 * First step of a device Wi-Fi setup flow. Next opens NewWifi2PasswordActivity and hands on the
 * "regist" flag read from the launching intent. The screen finishes itself when a
 * "simpleconfig_success" broadcast arrives or a BleExitEvent is posted on EventBus; both listeners
 * are registered in onCreate and removed in onDestroy. Back goes home only when the flag is true,
 * while skip always goes home.
 */
package com.fenbetia.common.ui.wifi.newwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewWifi1Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btn_back;


    private boolean mRegist;
    private TextView skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wifi1);
        setTitle("设备启动");
        // Defaults to false when the extra is absent; exit() uses it to choose between going home
        // and just finishing.
        mRegist = getIntent().getBooleanExtra("regist", false);
        skip = findViewById(R.id.skip);
        skip.setOnClickListener(this);
        initView();
        LogUtils.e("定位", "" + getClass().getSimpleName());
        setBack();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("simpleconfig_success");
        // Registered at runtime, so the matching unregisterReceiver in onDestroy is needed to
        // avoid leaking the receiver.
        registerReceiver(broadcastReceiver, intentFilter);

        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode makes finish() run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleExit(BleExitEvent event) {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the default back handling does not also run after
        // exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void exit() {

        // Registration mode calls MyApplication's exitActivity, then starts the home intent before
        // finishing.
        if (mRegist) {
            LogUtils.e("定位", "" + getClass().getSimpleName());
            MyApplication.getInstance().exitActivity();
            Intent intent2 = JumpActivityUtil.jumpHomeActivity(mContext);
            startActivity(intent2);
            finish();
        } else {
            finish();
        }
    }

    /**
     * A field initializer, so the receiver exists before onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("simpleconfig_success".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }


    View mWificonfig1;

    private void initView() {

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        findViewById(R.id.wificonfig1_next).setOnClickListener(this);
        mWificonfig1 = findViewById(R.id.wificonfig1);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exit();
                break;

            case R.id.wificonfig1_next:
                // This screen stays on the back stack; the next step gets the same flag so it
                // makes the same exit choice.
                Intent intent2 = new Intent(mContext, NewWifi2PasswordActivity.class);
                intent2.putExtra("regist", mRegist);
                startActivity(intent2);
                break;

            // Unlike back, skip ignores mRegist and always goes home.
            case R.id.skip:
                Intent intent3 = null;
                MyApplication.getInstance().exitActivity();
                intent3 = JumpActivityUtil.jumpHomeActivity(this);
                startActivity(intent3);

                finish();
                break;
        }

    }


}
