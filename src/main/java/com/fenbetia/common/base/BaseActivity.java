/*
 * Provides a portrait-locked base activity for other screens to extend. onCreate registers it with
 * MyApplication, listens for the app-wide finish broadcast and tints the status bar; onDestroy
 * undoes the registration, clears the handler and dismisses any dialog. A subclass can start a
 * polling loop by posting getDeviceIsBandRun to mHandler. Each run calls getDeviceIsBand, whose
 * successful reply may acknowledge messages through disposeMeagsee and raise one or both
 * non-cancelable prompt dialogs that end in peiwangback. The isDestroyed flag lets replies that
 * arrive late be dropped after the screen is gone.
 */
package com.fenbetia.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.model.ApplyBean;
import com.fenbetia.common.model.BleExitEvent;
import com.fenbetia.common.model.RefreDeviceUiBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.util.BaiduUtils;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyApplication;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends Activity implements View.OnClickListener {

    private final static String DISPOSEMEAGSEE2 = "DISPOSEMEAGSEE2";

    protected TextView mTitle;
    protected RelativeLayout mTitleBg;
    /**
     * Set to this in onCreate and null before that, so helpers that use it must run after
     * onCreate. OkminBaseActivity hides this field with its own Activity-typed one.
     */
    protected Context mContext;


    /**
     * Chooses the path peiwangback takes: true returns to the home screen, false posts
     * BleExitEvent and broadcasts instead. It is public and never assigned in this class, so it
     * stays false unless a subclass or caller sets it.
     */
    public boolean mRegist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with delActivity in onDestroy.
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
        LogUtils.e("定位当前类为=", getClass().getSimpleName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_karrobot_app");
        // 动态注册广播
        registerReceiver(finishReceiver, intentFilter);
        // Uses getStatusBarColor, which subclasses may override; it reads mContext, so mContext
        // must already be set by this point.
        StatusBarUtil.setColor(this, getStatusBarColor());
        if (ControlUtils.getInstance().startDarkMode()) {
            StatusBarUtil.setLightMode(this);
        }
    }


    /**
     * Overridable hook for the status bar tint, which defaults to R.color.color_header.
     */
    protected int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.color_header);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first one after onCreate; the action string is the
        // only payload.
        Intent intent = new Intent("app_not_onforegroundsonghan");
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().delActivity(this);
        try {
            // Removes every queued callback, including a self-reposting getDeviceIsBandRun, so
            // polling stops with the activity.
            mHandler.removeCallbacksAndMessages(null);
            //不用的时候销毁
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
        // Checked by the success callback in getDeviceIsBand, so a reply that arrives after
        // destruction shows no dialog.
        isDestroyed = true;
        // Showing dialogs are dismissed here because a dialog still attached to a destroyed
        // activity's window causes a leaked-window error.
        if (mMsgDialog != null && mMsgDialog.isShowing()) {
            mMsgDialog.dismiss();
        }
        if (mMsgWuzhuDialog != null && mMsgWuzhuDialog.isShowing()) {
            mMsgWuzhuDialog.dismiss();
        }
    }

    /**
     * Needs a layout containing R.id.title_bg_color, because the method is called on the found
     * view without a null check.
     */
    public void setTitleBgColor() {
        mTitleBg = (RelativeLayout) findViewById(R.id.title_bg_color);
        mTitleBg.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ljbd));
    }

    /**
     * A null title is ignored and leaves mTitle unassigned.
     */
    public void setTitle(String title) {
        if (title != null) {
            mTitle = (TextView) findViewById(R.id.text_title);
            mTitle.setText(title);
        }
    }

    /**
     * Requires setTitle to have run with a non-null title first, since mTitle is only assigned
     * there. setBounds is needed because setCompoundDrawables draws a drawable at its own bounds,
     * which are empty until set.
     */
    public void setTitleDrawable(int id) {
        Drawable drawable = WifiApplication.getInstance().getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitle.setCompoundDrawables(drawable, null, null, null);
    }

    public void setIvTitle(int id) {
        ImageView ivTitle = (ImageView) findViewById(R.id.iv_title);
        ivTitle.setImageResource(id);
    }

    /**
     * Clicks on the back area go to this activity's onClick, which does nothing here, so a
     * subclass must override onClick to react. OkminBaseActivity instead overrides setBack so the
     * button finishes directly.
     */
    public void setBack() {
        LinearLayout linear = (LinearLayout) findViewById(R.id.btn_back);
        linear.setVisibility(View.VISIBLE);
        linear.setOnClickListener(this);
    }

    /**
     * 收起软键盘
     */
    public void hideKeyboard() {
        // Any exception is caught and printed, so a failure to hide the keyboard never reaches the
        // caller; when no view has focus, nothing happens.
        try {
            View v = getCurrentFocus();
            if (null != v) {
                InputMethodManager mInputMethodManager = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager
                        .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Call this right after startActivity or finish so the given slide animations replace the
     * default transition.
     */
    public void rightToLeft() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void leftToRight() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Text shared by both dialogs. For entries [msgtype "2" with msg A, msgtype "3" with msg B],
     * getDeviceIsBand sets A and then B, so both dialogs show B.
     */
    private String msg;

    /**
     * Builders are created once and reused; each prompt call resets their title, message and
     * buttons.
     */
    private AlertDialog mMsgDialog;
    private AlertDialog.Builder mMsgDialogBuilder;
    private AlertDialog mMsgWuzhuDialog;
    private AlertDialog.Builder mMsgWuzhuDialogBuilder;



    /**
     * 收到关闭应用的广播时结束当前页面
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "finish_karrobot_app":
                    // Finishes only this activity, but every BaseActivity instance registers its
                    // own receiver, so one broadcast closes all of them that are alive.
                    BaseActivity.this.finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Same call that getDeviceIsBand makes after a successful reply.
     */
    public void getType() {
        DataUtils.getMuduType();
    }


    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; posted
     * runnables and the dialogs they lead to run there.
     */
    public Handler mHandler = new Handler();
    /**
     * Self-rescheduling poll that nothing in this class posts, so a subclass must post it to
     * start. Each run issues a request and queues itself again 2000 ms later, until onDestroy
     * clears the handler.
     */
    public Runnable getDeviceIsBandRun = new Runnable() {
        public void run() {
            getDeviceIsBand();
            mHandler.postDelayed(this, 2000);//每两秒执行一次runnable.
        }
    };

    private boolean isDestroyed;

    /**
     * Request tag for the query in getDeviceIsBand.
     */
    private static final String GETDEVICEISBAND = "getDeviceIsBand";

    /**
     * 查询设备主号
     */
    public void getDeviceIsBand() {
        // Errors are ignored; when this is driven by getDeviceIsBandRun, the next attempt simply
        // comes two seconds later.
        HttpUtils2.getApplyManageList(mContext, GETDEVICEISBAND, new OkminOkhttpCallBack<ApplyBean>() {
            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {

            }

            @Override
            protected void onSuccess(ApplyBean applyBean, String message) {
                if (isDestroyed) {
                    return;
                }
                // An unsuccessful reply ends here, which skips the dialogs and the refresh steps
                // below.
                if (!DataUtils.isSuccess(applyBean)) {
                    return;
                }
                // These flags record which kinds of entry were seen. Their use in the conditions
                // below also makes disposeMeagsee run at most once per kind, however many matching
                // entries the list holds.
                boolean hasapplymember = false, haszhuhao = false, haswuzhu = false;
                for (ApplyBean.ApplyBeanList list : applyBean.data) {
                    if ("1".equals(list.type)) {
                        hasapplymember = true;
                    } else if ("2".equals(list.type)) {
                    }
                    if ("2".equals(list.msgtype) && !haszhuhao) {
                        msg = list.msg;
                        disposeMeagsee(list.fromuser, list.pcode, "0");
                        haszhuhao = true;
                    }
                    // Msgtype "3" and "4" share the haswuzhu flag, so only the first entry of
                    // either type is handled; for entries [4, 3, 4], only the leading 4 is
                    // processed.
                    if ("3".equals(list.msgtype) && !haswuzhu) {
                        msg = list.msg;
                        disposeMeagsee(list.fromuser, list.pcode, "0");
                        haswuzhu = true;
                    }
                    if ("4".equals(list.msgtype) && !haswuzhu) {
                        msg = list.msg;
                        disposeMeagsee(list.fromuser, list.pcode, "0");
                        haswuzhu = true;
                    }
                }

                // Only logged; no member list is opened here.
                if (hasapplymember) {
                    //设备成员列表弹出
                    LogUtils.e("设备成员列表弹出");

                }
                // Both prompt methods run on every successful reply, and each one shows nothing
                // when its flag is false.
                haszhuhao(haszhuhao);
                // A failure while showing the second dialog is caught and printed, so the refresh
                // steps after it still run.
                try {
                    wuzhu(haswuzhu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Overridable hook, empty here, called after the dialogs on every successful
                // reply.
                wifiConfigSuccess();
                DataUtils.getMuduType();
                new BaiduUtils().bindBaiDu();
                // Posted on each successful reply so that EventBus subscribers for this event type
                // are notified.
                RefreDeviceUiBean refreDeviceUiBean = new RefreDeviceUiBean();
                EventBus.getDefault().post(refreDeviceUiBean);
            }
        });
    }


    /**
     * 处理消息
     */
    public void disposeMeagsee(String applyUser, String devno, String type) {
        // Every callback is empty, so neither success nor failure changes anything here;
        // getDeviceIsBand always passes "0" as type.
        HttpUtils2.disposeMeagsee(applyUser, devno, type, mContext, DISPOSEMEAGSEE2, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
            }

            @Override
            public void onResponse(Object o, Object tag) {

            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {

            }

        });
    }
    /**
     * When the flag is set, shows a prompt with the msg text and two buttons: confirm goes to
     * hasZhuHaoClick, and the other opens the device binding screen and finishes.
     */
    private void haszhuhao(boolean haszhuhao) {
        if (haszhuhao) {
            if (mMsgDialogBuilder == null) {
                mMsgDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            mMsgDialogBuilder.setTitle(StringMatchesUtils.getString(R.string.warm_prompt));

            mMsgDialogBuilder.setMessage(msg);

            mMsgDialogBuilder.setPositiveButton(StringMatchesUtils.getString(R.string.entenr_title),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hasZhuHaoClick();
                        }
                    });

            mMsgDialogBuilder.setNegativeButton(StringMatchesUtils.getString(R.string.msg_go_to_band),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(JumpActivityUtil.jumpBindingDevice(mContext));
                            finish();
                        }
                    });

            // While a dialog from an earlier poll is still showing, no new one is created, so
            // two-second polling does not stack dialogs; the visible dialog keeps its old message
            // even though the builder was updated.
            if (mMsgDialog == null || !mMsgDialog.isShowing()) {
                mMsgDialog = mMsgDialogBuilder.create();
                // Not cancelable, so back presses and outside taps do not close it; only a button
                // does.
                mMsgDialog.setCancelable(false);
                mMsgDialog.show();
                Window dialogWindow = mMsgDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // Scales the screen width in pixels; for example, 1000 px becomes
                // 950 px.
                p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95); // 宽度缩小为原来的0.95
                dialogWindow.setAttributes(p);
            }
        }

    }

    /**
     * Both branches finish this activity. When mRegist is true, exitActivity runs and then the
     * home screen starts with simpleconfig_success set to true; otherwise a BleExitEvent is posted
     * and the simpleconfig_success action is broadcast.
     */
    private void peiwangback() {
        if (mRegist) {
            LogUtils.e("定位", mContext.getClass().getSimpleName() + "");
            MyApplication.getInstance().exitActivity();
            Intent intentha = JumpActivityUtil.jumpHomeActivity(mContext);
            intentha.putExtra("simpleconfig_success", true);
            startActivity(intentha);

            finish();
        } else {
            EventBus.getDefault().post(new BleExitEvent());
            Intent intent = new Intent("simpleconfig_success");
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Overridable, and the default calls peiwangback; a subclass that overrides it without calling
     * super skips that step.
     */
    protected void hasZhuHaoClick() {
        LogUtils.e("-- hasZhuHaoClick----");
        peiwangback();
    }

    /**
     * 提示框确定按钮点击事件
     */
    protected void wuZhuHaoClick() {
        LogUtils.e("-- wuZhuHaoClickwuZhuHaoClick----");
        peiwangback();
    }

    /**
     * Empty hook that subclasses can override to act after each successful device query.
     */
    protected void wifiConfigSuccess() {

    }

    /**
     * Same flow as haszhuhao but with a single button that calls wuZhuHaoClick. The width again
     * becomes 95% of the screen: for example, 1080 px gives 1026.
     */
    private void wuzhu(boolean haswuzhu) {
        if (haswuzhu) {
            if (mMsgWuzhuDialogBuilder == null) {
                mMsgWuzhuDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            mMsgWuzhuDialogBuilder.setTitle(StringMatchesUtils.getString(R.string.warm_prompt));

            mMsgWuzhuDialogBuilder.setMessage(msg);
            mMsgWuzhuDialogBuilder.setPositiveButton(StringMatchesUtils.getString(R.string.entenr_title),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wuZhuHaoClick();
                        }
                    });

            if (mMsgWuzhuDialog == null || !mMsgWuzhuDialog.isShowing()) {
                mMsgWuzhuDialog = mMsgWuzhuDialogBuilder.create();
                mMsgWuzhuDialog.setCancelable(false);
                mMsgWuzhuDialog.show();
                Window dialogWindow = mMsgWuzhuDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95); // 宽度缩小为原来的0.95
                dialogWindow.setAttributes(p);
            }
        }
    }
}
