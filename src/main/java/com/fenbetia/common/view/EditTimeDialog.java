/*
 * Lets the user pick an hour and minute, then saves it to the server either as a new time under a
 * sort id or as an edit of an existing time id. setTimeid decides the mode. mIsEdit chooses which
 * time the picker preselects when it is built, and a non-empty mTimeid makes the ensure button
 * call editTime instead of addTime. The picker is built in onCreate and rebuilt by setArg, each
 * time replacing the view held in mFlContent. On a successful response, the returned time id goes
 * to onEditTimeListener.save and the dialog dismisses.
 */
package com.fenbetia.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

import java.util.Calendar;

public class EditTimeDialog extends Dialog {

    /**
     * Request tags for the edit call and the add call respectively.
     */
    private static final String TABLETIMEEDITTIME = "tableTimeEditTime";
    private static final String TABLETIMEADDTIME = "tableTimeAddTime";
    private Activity mContext;
    private String mHour, mMinute;
    private onEditTimeListener mListener;
    private String mSortid;
    private FrameLayout mFlContent;
    private TextView mEnsureTv;
    private TextView mDelTv;
    private TimePicker mPicker;
    /**
     * 判断是增加闹钟还是编辑闹钟
     */
    private boolean mIsEdit;
    /**
     * 如果timeId非空,则是编辑
     */
    private String mTimeid;

    public EditTimeDialog(Activity context, String sortId) {
        super(context, R.style.dialog);
        mContext = context;
        mSortid = sortId;
    }

    /**
     * Hour and minute are kept as strings and parsed with Integer.valueOf only in edit mode, so
     * they must be numeric there; for example "07" and "30" select 7:30.
     */
    public EditTimeDialog(Activity context, String sortId, String hour, String minute) {
        this(context, sortId);
        mHour = hour;
        mMinute = minute;
    }

    /**
     * Rebuilds the picker into mFlContent, which initView assigns, so this may run only after
     * onCreate; before that mFlContent is still null.
     */
    public void setArg(String hour, String minute) {
        mHour = hour;
        mMinute = minute;
        initTimePicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, but the dialog stays cancelable, so back still closes it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.edit_time_dialog);
        // 获取当前对话框所在的窗体
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initView();
    }

    public void setOnEditTimeListener(onEditTimeListener listener) {
        mListener = listener;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mFlContent = (FrameLayout) findViewById(R.id.fl_content);
        mEnsureTv = (TextView) findViewById(R.id.ensure_tv);
        mDelTv = (TextView) findViewById(R.id.del_tv);
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is chosen at click time from mTimeid; setTimeid sets it together
                // with mIsEdit, so the two agree.
                if (TextUtils.isEmpty(mTimeid)) {
                    addTime();
                } else {
                    editTime();
                }
            }
        });
        mDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initTimePicker();
    }

    /**
     * 编辑时间
     */
    private void editTime() {
        // Hour and minute come from the current picker, so the value sent is whatever is selected
        // when ensure is tapped.
        HttpUtils2.tableTimeEditTime(mTimeid, mPicker.getSelectedHour(), mPicker.getSelectedMinute(), mContext, TABLETIMEEDITTIME, new OkminOkhttpCallBack<BaseDataResponse>() {
            @Override
            protected void onSuccess(BaseDataResponse bean, String code) {
                // save receives bean.timeid from the response, and either branch ends by
                // dismissing the dialog.
                if (DataUtils.isSuccess(bean) && mListener != null) {
                    mListener.save(bean.timeid);
                    ToastUtils.showError("编辑成功");
                } else {
                    DataUtils.showMsg(bean);
                }
                dismiss();
            }
        });
    }

    /**
     * 添加时间
     */
    private void addTime() {
        HttpUtils2.tableTimeAddTime(mSortid, mPicker.getSelectedHour(), mPicker.getSelectedMinute(), mContext, TABLETIMEADDTIME, new OkminOkhttpCallBack<BaseDataResponse>() {
            @Override
            protected void onSuccess(BaseDataResponse bean, String code) {
                if (DataUtils.isSuccess(bean) && mListener != null) {
                    mListener.save(bean.timeid);
                    ToastUtils.showError("添加成功");
                } else {
                    DataUtils.showMsg(bean);
                }
                dismiss();
            }
        });
    }

    /**
     * 初始化时间选择控件
     */
    private void initTimePicker() {
        // A fresh TimePicker is created on every call, so no earlier selection carries over.
        mPicker = new TimePicker(mContext, 3);
        // The range covers the whole day, 0:00 to 23:59, and cycling stays enabled so scrolling
        // past 23 wraps to 0.
        mPicker.setRangeStart(0, 0);//00:00
        mPicker.setRangeEnd(23, 59);//23:59
        mPicker.setOffset(1);
        mPicker.setCycleDisable(false);//是否禁用循环
        mPicker.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mPicker.setLabelTextColor(mContext.getResources().getColor(R.color.color_black));
        mPicker.setTextSize(20);
        mPicker.setDividerVisible(false);
        mPicker.setTopLineVisible(false);
        mPicker.setLabel(":", "");
        if (mIsEdit) {
            mPicker.setSelectedItem(Integer.valueOf(mHour), Integer.valueOf(mMinute));
        } else {
            //当前时间的小时,分钟
            final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            final int minute = Calendar.getInstance().get(Calendar.MINUTE);
            LogUtils.e("小时=" + hour + "分钟=" + minute);
            mPicker.setSelectedItem(hour, minute);
        }
        // Removing the previous picker view keeps repeated rebuilds from stacking pickers in the
        // frame.
        if (mFlContent.getChildCount() != 0) {
            mFlContent.removeAllViews();
        }
        mFlContent.addView(mPicker.getContentView());
    }

    public interface onEditTimeListener {
        void save(String timeId);
    }

    /**
     * 编辑
     *
     * @param timeId
     */
    public void setTimeid(String timeId) {
        // An empty or null timeId switches to add mode; call this before the picker is built, so
        // the preselected time matches the mode.
        mTimeid = timeId;
        if (!TextUtils.isEmpty(timeId)) {
            mIsEdit = true;
        } else {
            mIsEdit = false;
        }
    }
}
