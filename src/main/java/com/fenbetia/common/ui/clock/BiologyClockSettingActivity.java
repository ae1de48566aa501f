/*
 * Lets the user create or edit a named "biology clock" alarm with a name, a repeat label and an
 * hour and minute. onCreate reads the launching intent: a "clock_state" of "clock_edit" pre-fills
 * the fields and the time, and any other value starts a new clock at the current time. The repeat
 * row opens SelectWeekDialog with a digit code built from the current label, and its ensure
 * callback turns the returned digits back into a label. Confirming sends either an edit or a save
 * request through HttpUtils2, tagged so that mOkCallBack can route the reply. A successful reply
 * ends the screen with result code 1102.
 */
package com.fenbetia.common.ui.clock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BiologyClockSettingActivity extends BaseActivity implements SelectWeekDialog.SelectWeekI {

    private TimePicker mPicker;
    private Intent mIntent;
    private TextView mRepeat;
    private TextView mViewById;
    private SelectWeekDialog mSelectWeekDialog;
    /**
     * Reused buffer for getRepeatString; it is cleared at the start of every call.
     */
    private StringBuffer mRepeatStringBuffer = new StringBuffer();
    /**
     * Reused buffer for getWeekString; it is cleared at the start of every call.
     */
    private StringBuffer mWeekBuffer = new StringBuffer();
    private String mName = "";
    /**
     * For a new clock this default makes the first week dialog open with "every day" checked,
     * because getWeekString maps 每天 to "0123456".
     */
    private String mWeek = "每天";
    private EditText mEditText;
    private String mHour;
    private String mMinute;
    /**
     * Set once in onCreate. It chooses between the edit and save requests and decides whether the
     * picker starts at the passed time or at the current time.
     */
    private boolean isEdit;
    private String mId;
    private String mOnoff;
    /**
     * Created lazily on the first request and reused for later ones.
     */
    private Object mLoadingDialog;

    /**
     * Request tags. onResponse dispatches on them and onDestroy cancels by them.
     */
    private static final String SAVENEWBIOLOGYCLOCK = "savenewbiologyclock";
    private static final String EDITBIOLOGYCLOCK = "editbiologyclock";
    /**
     * Result code passed to setResult when a request succeeds.
     */
    private static final int BIOLOGYCLOCKSETTINGACTIVITY= 1102;
    /**
     * Read from Sp under "pincode" with a null default and sent only with new-clock requests.
     */
    private String PINCODE_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biology_clock_setting);
        LogUtils.e("BiologyClockSettingActivity");
        setTitle(getString(R.string.biology_clock_setting));
        initLeftAndRight();
        PINCODE_ID = Sp.getString("pincode", null);
        // Must run before the edit branch below, which writes into mEditText and mRepeat.
        initView();
        mIntent = getIntent();
        String state = mIntent.getStringExtra("clock_state");
        // Only the exact state "clock_edit" counts as editing; a missing or different extra means
        // a new clock.
        if ("clock_edit".equals(state)) {
            isEdit = true;
            mName = mIntent.getStringExtra("name");
            mId = mIntent.getStringExtra("id");
            mWeek = mIntent.getStringExtra("week");
            mHour = mIntent.getStringExtra("hour");
            mMinute = mIntent.getStringExtra("min");
            mOnoff = mIntent.getStringExtra("onoff");
            mEditText.setText(mName);
            mRepeat.setText(mWeek);
        }
        // Runs after the extras are read because it depends on isEdit, mHour and mMinute.
        initTimePicker();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mRepeat = (TextView) findViewById(R.id.repeat_tv);
        mEditText = (EditText) findViewById(R.id.et_name);

    }

    /**
     * 初始化选择器
     */
    private void initTimePicker() {
        // 3: 24-hour mode
        mPicker = new TimePicker(this, 3);

        // Allows the whole day, 00:00 to 23:59.
        mPicker.setRangeStart(0, 0);//00:00
        mPicker.setRangeEnd(23, 59);//23:59
        mPicker.setTextPadding(30);
        mPicker.setTextSize(30);
        if (isEdit) {
            // The hour and minute arrive as strings and are parsed, so "07" and "30" select 7:30;
            // a non-numeric extra would throw NumberFormatException here.
            mPicker.setSelectedItem(Integer.valueOf(mHour), Integer.valueOf(mMinute));
        } else {
            // A new clock starts at the device's current local hour and minute.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            LogUtils.e("小时="+hour+"分钟="+minute);
            mPicker.setSelectedItem(hour, minute);
        }
        mPicker.setOffset(2);
        mPicker.setTopLineVisible(false);
        mPicker.setLineVisible(false);
        mPicker.getContentView();

        FrameLayout add_fl = (FrameLayout) findViewById(R.id.add_fl);
        // The picker's wheel view is embedded in the layout's frame rather than shown as a popup.
        add_fl.addView(mPicker.getContentView());
    }

    /**
     * 初始化标题栏
     */
    private void initLeftAndRight() {
        ImageView left = (ImageView) findViewById(R.id.img_left);
        // The left image acts as confirm and the right one as cancel; both are handled in onClick.
        left.setOnClickListener(this);
        left.setImageResource(R.drawable.btn_ensure_selector);
        ImageView right = (ImageView) findViewById(R.id.img_right);
        right.setImageResource(R.drawable.btn_cancal_selector);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                // Takes a snapshot of the inputs. The repeat value is read from the displayed
                // label, so the server receives the label text (such as 每天) and not the digit
                // code.
                mName = mEditText.getText().toString().trim();
                mWeek = mRepeat.getText().toString().trim();
                mHour = mPicker.getSelectedHour();
                mMinute = mPicker.getSelectedMinute();
                // A name that is empty after trimming only shows a message, and no request is
                // sent.
                if (TextUtils.isEmpty(mName)) {
                    MessageUtil.showMessage(this,R.string.clock_no_name);
                }else{
                    if (isEdit) {
                        editBiologyClock();
                    } else {
                        saveNewBiologyClock();
                    }

                }
                break;
            case R.id.img_right:
                finish();
                break;
            case R.id.repeat_ll:
                // The dialog works with digit codes, so the current label is converted first; for
                // example, "周一,周三" becomes "13".
                mSelectWeekDialog = new SelectWeekDialog(this, getWeekString(mWeek));
                mSelectWeekDialog.setSelectWeekI(this);
                mSelectWeekDialog.show();
                break;
        }
    }

    /**
     * 处理返回的请求
     * @param intent
     */
    private void setResultIntent(Intent intent) {
        MessageUtil.showMessage(this,R.string.handle_success);
        // The callers shown always pass a null intent, so the caller only receives result code
        // 1102.
        setResult(BIOLOGYCLOCKSETTINGACTIVITY, intent);
        finish();
    }

    /**
     * 保存服务器数据
     */
    private void saveNewBiologyClock() {
        // Creates the clock under the stored pincode. The tag lets mOkCallBack tell this reply
        // apart from an edit reply.
        HttpUtils2.saveNewBiologyClock(PINCODE_ID, mName, mWeek, mHour, mMinute,
                this, SAVENEWBIOLOGYCLOCK, mOkCallBack);
    }

    /**
     * 编辑服务器数据生物闹钟
     */
    private void editBiologyClock() {
        // Updates the existing clock by mId; no pincode is sent with edits.
        HttpUtils2.editBiologyClock(mId, mName, mWeek, mHour, mMinute,
                this, EDITBIOLOGYCLOCK, mOkCallBack);
    }

    /**
     * 选择星期结果回调
     * @param result
     */
    @Override
    public void ensure(String result) {
        mSelectWeekDialog.dismiss();
        // Converts the dialog's digit code into the label that is shown and later sent to the
        // server.
        mWeek = getRepeatString(result);
        mRepeat.setText(mWeek);

    }

    /**
     * Builds the label from digit codes. An empty code gives 永不 and exactly "0123456" gives 每天;
     * otherwise each day present is appended in Monday-to-Sunday order with a comma, so "160"
     * gives "周一,周六,周日". A non-empty code must contain at least one digit from 0 to 6, or the
     * trailing-comma removal has no character to delete.
     */
    private String getRepeatString(String result) {
        mRepeatStringBuffer.delete(0, mRepeatStringBuffer.length());
        if (TextUtils.isEmpty(result))
            mRepeatStringBuffer.append("永不");
        else if (result.equals("0123456")) {
            mRepeatStringBuffer.append("每天");
        } else {
            if (result.contains("1"))
                mRepeatStringBuffer.append("周一,");
            if (result.contains("2"))
                mRepeatStringBuffer.append("周二,");
            if (result.contains("3"))
                mRepeatStringBuffer.append("周三,");
            if (result.contains("4"))
                mRepeatStringBuffer.append("周四,");
            if (result.contains("5"))
                mRepeatStringBuffer.append("周五,");
            if (result.contains("6"))
                mRepeatStringBuffer.append("周六,");
            // the week dialog reports Sunday as "0"
            if (result.contains("0"))
                mRepeatStringBuffer.append("周日,");
            // Removes the comma left after the last day.
            mRepeatStringBuffer.deleteCharAt(mRepeatStringBuffer.length() - 1);
        }
        return mRepeatStringBuffer.toString();
    }

    /**
     * Converts a label back into the digit code for the dialog. 每天 gives "0123456", and 永不 gives
     * "8", which matches no day in the dialog.
     */
    private String getWeekString(String cycle) {
        // Each day label is tested independently, with Monday to Saturday first and Sunday last,
        // so "周一,周日" gives "10". A label naming no known day gives an empty string.
        mWeekBuffer.delete(0, mWeekBuffer.length());
        if (cycle.contains("每天")) {
            mWeekBuffer.append("0123456");
        } else {
            if (cycle.contains("周一")) {
                mWeekBuffer.append("1");
            }
            if (cycle.contains("周二")) {
                mWeekBuffer.append("2");
            }
            if (cycle.contains("周三")) {
                mWeekBuffer.append("3");
            }
            if (cycle.contains("周四")) {
                mWeekBuffer.append("4");
            }
            if (cycle.contains("周五")) {
                mWeekBuffer.append("5");
            }
            if (cycle.contains("周六")) {
                mWeekBuffer.append("6");
            }
            if (cycle.contains("周日")) {
                mWeekBuffer.append("0");
            }
            if (cycle.contains("永不")) {
                mWeekBuffer.append("8");
            }

        }
        return mWeekBuffer.toString();
    }


    /**
     * 服务器请求回调
     */
    OkHttpUtils2.OkCallBack mOkCallBack = new OkHttpUtils2.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            if (null == mLoadingDialog) {
                mLoadingDialog = DialogUtil.CreateLoadingDialog(BiologyClockSettingActivity.this);
            }
            DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
        }

        @Override
        public void onAfter(Object tag) {
            DialogUtil.DismissLoadingDialog(mLoadingDialog);
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            MessageUtil.showMessage(BiologyClockSettingActivity.this, R.string.request_error);
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // A null reply is ignored, with no message and no result.
            if (response == null) {
                return;
            }
            LogUtils.e("response:" + response.toString() + "----tag:" + tag);
            if (tag.toString().equals(SAVENEWBIOLOGYCLOCK)) {
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                // Only a code of "success" finishes the screen. A reply that fails to parse
                // reaches showMessage as null and shows the generic request error.
                if (null != responseBean && responseBean.getCode().equals("success")) {
                    setResultIntent(null);
                } else {
                    showMessage(responseBean);
                }
            } else if (tag.toString().equals(EDITBIOLOGYCLOCK)) {
                ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                if (null != responseBean && responseBean.getCode().equals("success")) {
                    setResultIntent(null);
                } else if(null != responseBean && responseBean.getCode().equals("10002")){
                    MessageUtil.showMessage(BiologyClockSettingActivity.this,R.string.clock_no_exist);
                    setResultIntent(null);
                }else{

                    showMessage(responseBean);
                }
            }

        }

        // The raw-response overload is left empty; replies are handled in the Object overload
        // above.
        @Override
        public void onResponse(Call call, Response response, Object tag) {
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight save or edit request for this screen by its tag when the activity
        // is destroyed.
        OkHttpUtils2.getInstance().cancelTag(SAVENEWBIOLOGYCLOCK);
        OkHttpUtils2.getInstance().cancelTag(EDITBIOLOGYCLOCK);
    }

    protected void showMessage(Object result){
        // A null bean shows the generic request error; otherwise the server's message text is
        // shown.
        BaseResponseBean responseBean = (BaseResponseBean) result;
        if (responseBean == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else {
            MessageUtil.showMessage(this, responseBean.getMessage());
        }
    }
}
