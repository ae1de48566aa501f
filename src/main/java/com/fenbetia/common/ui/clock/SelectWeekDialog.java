/*
 * A dialog for picking which weekdays an alarm repeats on, using the enabled state of eight
 * ImageViews as check marks: seven days plus an "every day" row. It is built with a digit code
 * where 0 is Sunday and 1 to 6 are Monday to Saturday. onCreate clears every mark and then checks
 * marks from that code. "Every day" and the single days exclude each other: checking a day clears
 * "every day", and checking "every day" clears all days. Confirming passes a digit code to the
 * SelectWeekI listener, while cancelling closes the dialog without a callback.
 */
package com.fenbetia.common.ui.clock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbetia.common.R;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.StringMatchesUtils;

public class SelectWeekDialog extends Dialog implements View.OnClickListener {

    private ImageView mIvMonday;
    private ImageView mIvTuesday;
    private ImageView mIvWednesday;
    private ImageView mIvThursday;
    private ImageView mIvFriday;
    private ImageView mIvSaturday;
    private ImageView mIvSunday;
    private ImageView mIvDay;
    private RelativeLayout mRlMonday;
    private RelativeLayout mRlTuesday;
    private RelativeLayout mRlWednesday;
    private RelativeLayout mRlThursday;
    private RelativeLayout mRlFriday;
    private RelativeLayout mRlSaturday;
    private RelativeLayout mRlSunday;
    private RelativeLayout mRlDay;
    /**
     * May be null, in which case confirming only closes the dialog.
     */
    private SelectWeekI mListen;
    /**
     * Digit code set only by the String constructor and read only in initData.
     */
    private String mRepeat;

    public SelectWeekDialog(Context context, String mRepeat) {
        // Uses the R.style.dialog theme.
        this(context, R.style.dialog);
        this.mRepeat = mRepeat;
    }

    public SelectWeekDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setSelectWeekI(SelectWeekI l) {
        mListen = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do nothing, so only the cancel and confirm buttons
        // close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setContentView(R.layout.select_week_dialog);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is sized to its content.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        // initView must come before initData, because initData sets the marks on views that
        // initView finds and clears.
        initView();
        initData();
        initListener();
    }


    private void initView() {
        mRlMonday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_monday);
        mRlTuesday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_tuesday);
        mRlWednesday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_wednesday);
        mRlThursday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_thursday);
        mRlFriday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_friday);
        mRlSaturday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_saturday);
        mRlSunday = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_sunday);
        mRlDay = (RelativeLayout) findViewById(R.id.activity_alarmcycle_rl_day);

        mIvMonday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_monday);
        mIvTuesday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_tuesday);
        mIvWednesday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_wednesday);
        mIvThursday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_thursday);
        mIvFriday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_friday);
        mIvSaturday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_saturday);
        mIvSunday = (ImageView) findViewById(R.id.activity_alarmcycle_iv_sunday);
        mIvDay = (ImageView) findViewById(R.id.activity_alarmcycle_iv_day);
        // setEnabled is the checked flag for every mark, and every mark starts unchecked.
        mIvMonday.setEnabled(false);
        mIvTuesday.setEnabled(false);
        mIvWednesday.setEnabled(false);
        mIvThursday.setEnabled(false);
        mIvFriday.setEnabled(false);
        mIvSaturday.setEnabled(false);
        mIvSunday.setEnabled(false);
        mIvDay.setEnabled(false);
        // Closes the dialog without notifying the listener, so the caller's label stays as it was.
        findViewById(R.id.iv_cancal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.iv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListen) {
                    // A checked "every day" mark always reports "0123456", whatever the day marks
                    // hold.
                    if (mIvDay.isEnabled()) {
                        mListen.ensure("0123456");
                    } else {
                        mListen.ensure(getWeek());
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * 获得星期的字符串
     *
     * @return
     */
    private String getWeek() {
        // Digits are appended from Monday to Saturday and Sunday last, so checking all seven days
        // one by one gives "1234560", not "0123456". With nothing checked it returns an empty
        // string.
        StringBuilder builder = new StringBuilder();
        if (mIvMonday.isEnabled())
            builder.append(1);
        if (mIvTuesday.isEnabled())
            builder.append(2);
        if (mIvWednesday.isEnabled())
            builder.append(3);
        if (mIvThursday.isEnabled())
            builder.append(4);
        if (mIvFriday.isEnabled())
            builder.append(5);
        if (mIvSaturday.isEnabled())
            builder.append(6);
        if (mIvSunday.isEnabled())
            builder.append(0);
        return builder.toString();
    }

    private void initData() {
        LogUtils.e("重复" + mRepeat);
        String repeat = mRepeat;
        // StringMatchesUtils.containstr decides whether the code means every day. Otherwise each
        // digit from 0 to 6 found anywhere in the code checks its day: "13" checks Monday and
        // Wednesday, and "8" checks nothing.
        if (StringMatchesUtils.containstr(repeat, "0123456")) {
            mIvDay.setEnabled(true);
        } else {
            if (repeat.contains("1")) {
                mIvMonday.setEnabled(true);
            }
            if (repeat.contains("2")) {
                mIvTuesday.setEnabled(true);
            }
            if (repeat.contains("3")) {
                mIvWednesday.setEnabled(true);
            }
            if (repeat.contains("4")) {
                mIvThursday.setEnabled(true);
            }
            if (repeat.contains("5")) {
                mIvFriday.setEnabled(true);
            }
            if (repeat.contains("6")) {
                mIvSaturday.setEnabled(true);
            }
            if (repeat.contains("0")) {
                mIvSunday.setEnabled(true);
            }
        }
    }

    private void initListener() {
        mRlMonday.setOnClickListener(this);
        mRlTuesday.setOnClickListener(this);
        mRlWednesday.setOnClickListener(this);
        mRlThursday.setOnClickListener(this);
        mRlFriday.setOnClickListener(this);
        mRlSaturday.setOnClickListener(this);
        mRlSunday.setOnClickListener(this);
        mRlDay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_alarmcycle_rl_monday:
                // Each day row toggles its own mark. Unchecking a day leaves "every day"
                // unchanged, and checking a day clears "every day".
                if (mIvMonday.isEnabled()) {
                    mIvMonday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvMonday.setEnabled(true);
                }
                break;

            case R.id.activity_alarmcycle_rl_tuesday:
                if (mIvTuesday.isEnabled()) {
                    mIvTuesday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvTuesday.setEnabled(true);
                }
                break;
            case R.id.activity_alarmcycle_rl_wednesday:
                if (mIvWednesday.isEnabled()) {
                    mIvWednesday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvWednesday.setEnabled(true);
                }
                break;

            case R.id.activity_alarmcycle_rl_thursday:
                if (mIvThursday.isEnabled()) {
                    mIvThursday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvThursday.setEnabled(true);
                }
                break;
            case R.id.activity_alarmcycle_rl_friday:
                if (mIvFriday.isEnabled()) {
                    mIvFriday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvFriday.setEnabled(true);
                }
                break;
            case R.id.activity_alarmcycle_rl_saturday:
                if (mIvSaturday.isEnabled()) {
                    mIvSaturday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvSaturday.setEnabled(true);
                }
                break;
            case R.id.activity_alarmcycle_rl_sunday:
                if (mIvSunday.isEnabled()) {
                    mIvSunday.setEnabled(false);
                } else {
                    mIvDay.setEnabled(false);
                    mIvSunday.setEnabled(true);
                }
                break;
            case R.id.activity_alarmcycle_rl_day:
                // Checking "every day" clears all seven days. Unchecking it leaves nothing
                // checked, so confirming then reports an empty string.
                if (mIvDay.isEnabled()) {
                    mIvDay.setEnabled(false);
                } else {
                    mIvDay.setEnabled(true);
                    mIvMonday.setEnabled(false);
                    mIvTuesday.setEnabled(false);
                    mIvWednesday.setEnabled(false);
                    mIvThursday.setEnabled(false);
                    mIvFriday.setEnabled(false);
                    mIvSaturday.setEnabled(false);
                    mIvSunday.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Receives the chosen digit code when the user confirms.
     */
    public interface SelectWeekI {
        void ensure(String result);
    }
}
