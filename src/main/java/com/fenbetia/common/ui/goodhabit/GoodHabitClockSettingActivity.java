/*
 * Adds a new alarm clock or edits an existing one, taking its settings from the HXG_BUNDLE extra
 * and sending them to the server. When sortid is "5" the screen works in birthday mode and picks a
 * calendar date instead of repeating weekdays. The fields act as shared state: the time wheel, the
 * date picker and the week, bell and recording dialogs write into them, and saveClock reads them
 * back. The bell and the recording are two sound sources, and the checkbox selected state marks
 * which one is in use. A successful save returns resultCode and closes the screen.
 */
package com.fenbetia.common.ui.goodhabit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseActivity;
import com.fenbetia.common.dialog.BellsDialog;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.ui.clock.SelectWeekDialog;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.BellsBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.model.GoodHabitClockList;
import com.fenbetia.talkypenlibrary.model.GoodHabitNewClockBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Description：新增闹钟/编辑闹钟
 */
public class GoodHabitClockSettingActivity extends OkminBaseActivity {
    /**
     * Tags passed with each request and then given to addTagtoOkhttp, one per kind of call.
     */
    private static final String HXGNEWCLOCK = "hxgNewclock";
    private static final String HXGUPDATECLOCK = "hxgUpdateclock";
    private static final String HXGSORTBELLS = "hxgSortBells";
    private EditText mClockName;
    private View mLltime;

    private Button mMBtnAdd;
    private LinearLayout mLLweek;
    private LinearLayout mLlBell;
    private CheckBox mCbBells;
    private TextView mMTvSelectBells;
    private LinearLayout mLlRecorder;
    private CheckBox mCbRecorder;
    private TextView mTvRecorder;
    private TextView mMTmon;
    private TextView mMTue;
    private TextView mMWed;
    private TextView mMThur;
    private TextView mMFir;
    private TextView mMSat;
    private TextView mMSun;
    private SelectWeekDialog mSelectWeekDialog;
    private TextView mMTvTimeRecord;
    private RelativeLayout mMRlHasRecord;
    private TextView mMTvTime;
    private LinearLayout mLlBirthday;
    private TextView mTvDate;
    private DatePicker mDateTimePicker;
    private TimePicker mPicker;
    /**
     * Bell list cached by getBellsList. It stays null until the first successful fetch, so the
     * first tap on the bell row fetches the list instead of opening the dialog. initBellsList
     * never fills it.
     */
    ArrayList<BellsBean> mData;
    private BellsDialog mBellsDialog;
    private RecordBellDialog mRecordBellDialog;
    private LinearLayout mLlSelectBells;//选择铃声背景
    /**
     * Result code passed to setResult only after a successful add or update.
     */
    public static final int resultCode = 1234;
    private LinearLayout mLl_recorder_select;//选择录音
    private String mSortid;
    /**
     * Repeat days as digit characters: "1" to "6" mark Monday to Saturday and "0" marks Sunday, as
     * mapped in parseWeekDay. While empty, saving is refused outside birthday mode.
     */
    private String mWeekday = "";
    /**
     * Recording length as a whole number in text, taken from the rounded recorder callback value.
     * It is sent with every save.
     */
    private String mPlayTime = "0";
    private String mYear;
    private String mMon;
    private String mDay;
    private boolean mIsEdit;
    private String id;
    private String mHour;
    private String mMinute;
    private String clockName;
    private String mRecordUrl;//录音的本地文件路径/上传后服务器
    private String mVoiceid;
    /**
     * True only when sortid is "5". It hides the week row, shows the date row and makes the save
     * send a date.
     */
    private boolean mIsBirthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_habit_clock_setting);
        // The launching intent must carry this bundle; without it the next line throws a
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("HXG_BUNDLE");
        mSortid = bundle.getString("sortid");
        mIsEdit = bundle.getBoolean("clock_edit", false);
        if ("5".equals(mSortid)) {
            mIsBirthDay = true;
        }
        setBack();
        setTitle(mIsEdit ? "编辑" : "添加");


        // The edit fields must be filled before initView and initTimePicker, because both read
        // mHour, mMinute, the date and the name.
        if (mIsEdit) {
            //编辑 参数回填
            parseIntent(bundle);
        } else {
            // A new birthday clock defaults to today. Calendar.MONTH counts from 0, so March comes
            // back as 2 and is stored as "3".
            if (mIsBirthDay) {
                //如果是生日 而且没有编辑 默认日期选择今天
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR) + "";
                mMon = (c.get(Calendar.MONTH) + 1) + "";
                mDay = c.get(Calendar.DAY_OF_MONTH) + "";
            }
        }
        // initView must run before parseWeekDay and the checkbox lines below, because they use the
        // views it looks up. mVoiceid and mRecordUrl only have values in edit mode.
        initView();
        initTimePicker();
        parseWeekDay(mWeekday);
        // An empty voice id or "0" means no bell is set.
        if (!TextUtils.isEmpty(mVoiceid) && !"0".equals(mVoiceid)) {
            mCbBells.setSelected(true);
        }
        if (!TextUtils.isEmpty(mRecordUrl)) {
            mCbRecorder.setSelected(true);
            setRecord2Text();
        }
        // In birthday mode the name is fixed. This runs after initView, so it overrides any name
        // filled in during edit mode.
        if (mIsBirthDay) {
            mClockName.setText("生日提醒");
        }
    }

    /**
     * Copies every editable value from the serialized list item into the fields, including the
     * clock id that updateClock needs.
     */
    private void parseIntent(Bundle bundle) {
        GoodHabitClockList data = (GoodHabitClockList) bundle.getSerializable("HXG_BEAN");
        id = data.clockid;
        clockName = data.clockname;
        mHour = data.clockhour;
        mMinute = data.clockmin;
        mWeekday = data.weekday;
        mVoiceid = data.voiceid;
        mRecordUrl = data.uservoice;
        mPlayTime = data.playtime;
        mYear = data.cyear;
        mMon = data.cmon;
        mDay = data.cday;
    }

    /**
     * Builds a new date wheel on every tap of the date row. The range runs from the first day of
     * 2000 to the end of the current year. The start position comes from the stored date strings
     * via DataUtils.parseInt. A pick stores the strings as returned and shows them with spaces
     * around 年, 月 and 日.
     */
    private void initDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        //滚轮选择日期
        mDateTimePicker = new DatePicker(this);
        mDateTimePicker.setRangeStart(2000, 1, 1);
        //绑定结束时间
        mDateTimePicker.setRangeEnd(year, 12, 31);
        int parseInt = DataUtils.parseInt(mYear);
        int parseInt1 = DataUtils.parseInt(mMon);
        int parseInt2 = DataUtils.parseInt(mDay);
        mDateTimePicker.setLabel("年", "月", "日");
        mDateTimePicker.setCycleDisable(false);
        mDateTimePicker.setTextSize(20);
        mDateTimePicker.setOffset(2);
        mDateTimePicker.setSelectedItem(parseInt, parseInt1, parseInt2);
        mDateTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                mYear = year;
                mMon = month;
                mDay = day;
                mMTvTime.setText(mYear + " 年 " + mMon + " 月 " + mDay + " 日");
            }
        });
        mDateTimePicker.show();
    }


    /**
     * Builds the hour and minute wheel over 0:00 to 23:59 and embeds its view in add_fl instead of
     * showing it as a dialog. saveClock reads the time from this wheel.
     */
    private void initTimePicker() {
        mPicker = new TimePicker(this, 3);
        mPicker.setLabelTextColor(mContext.getResources().getColor(R.color.color_black));
        mPicker.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mPicker.setRangeStart(0, 0);//开始时间点
        mPicker.setRangeEnd(23, 59);//结束时间点
        mPicker.setUseWeight(false);
        mPicker.setTextPadding(50);//文字间隔
        mPicker.setTextSize(20);
        mPicker.setCycleDisable(false);
        mPicker.setDividerVisible(false);

        mPicker.setOffset(2);//分界线之间显示的数量，改数字的两倍为正中间可视数量;
        mPicker.setLabel("时", "分");
        // In edit mode the saved hour and minute must be numeric strings, because Integer.valueOf
        // throws NumberFormatException on null or non-numeric text. A new clock starts at the
        // current time, so 14:05 selects 14 and 5.
        if (mIsEdit) {
            mPicker.setSelectedItem(Integer.valueOf(mHour), Integer.valueOf(mMinute));
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int min = Calendar.getInstance().get(Calendar.MINUTE);
            mPicker.setSelectedItem(hour, min);
        }

        mPicker.getContentView();
        FrameLayout mFl = (FrameLayout) findViewById(R.id.add_fl);
        mFl.addView(mPicker.getContentView());

    }

    /**
     * Handles the rows registered in initView. ll_time is registered only in birthday mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In birthday mode the week row is hidden, and a tap is also ignored here.
            case R.id.LLweek:
                if (mIsBirthDay) {
                    break;
                }
                initSelectWeekDialog();
                mSelectWeekDialog.show();
                break;
            case R.id.ll_SelectBells:
                if (mData != null) {
                    initBellsDialog();
                    mBellsDialog.show();
                } else {
                    getBellsList();
                }
                break;
            case R.id.ll_recorder_select:
                initRecordBellDialog();
                mRecordBellDialog.show();
                break;
            // Switches the source to the bell only when a bell id exists and the recording is
            // currently selected. For example, with mVoiceid "3" and the recorder selected, the
            // bell becomes selected. If neither source is selected, the tap changes nothing.
            case R.id.ll_bell:
                if (TextUtils.isEmpty(mVoiceid) || "0".equals(mVoiceid)) {
                    break;
                }
                if (mCbRecorder.isSelected()) {
                    mCbRecorder.setSelected(false);
                    mCbBells.setSelected(true);
                }
                break;
            // Mirror of the bell case: switches to the recording only when a recording exists and
            // the bell is selected.
            case R.id.ll_recorder:
                if (TextUtils.isEmpty(mRecordUrl)) {
                    break;
                }
                if (mCbBells.isSelected()) {
                    mCbBells.setSelected(false);
                    mCbRecorder.setSelected(true);
                }
                break;
            case R.id.mBtnSave:
                saveClock();
                break;
            case R.id.ll_time:
                initDatePicker();
                break;
        }
    }

    /**
     * Checks three things in order and stops at the first failure with a toast: a name, repeat
     * days outside birthday mode, and a selected sound source. The request carries only the
     * selected source's value, voiceid or uservoice, because the two selections exclude each
     * other.
     */
    private void saveClock() {
        String name = mClockName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastInThread("还没有设置闹钟名称");
            return;
        }
        if (!mIsBirthDay) {
            if (TextUtils.isEmpty(mWeekday)) {
                ToastUtils.showToastInThread("还没有设置闹钟重复周期");
                return;
            }
        }
        if (!mCbBells.isSelected() && !mCbRecorder.isSelected()) {
            ToastUtils.showToastInThread("还没有设置闹钟铃声");
            return;
        }
        GoodHabitNewClockBean newClockBean = new GoodHabitNewClockBean();
        newClockBean.sortid = mSortid;
        // The hour and minute come from the wheel, not from mHour and mMinute, so changes on the
        // wheel are saved.
        newClockBean.chour = mPicker.getSelectedHour();
        newClockBean.cmin = mPicker.getSelectedMinute();
        newClockBean.name = name;
        newClockBean.weekday = mWeekday;

        if (mCbBells.isSelected()) {
            newClockBean.voiceid = mVoiceid;
        }
        if (mCbRecorder.isSelected()) {
            newClockBean.uservoice = mRecordUrl;
        }
        newClockBean.playtime = mPlayTime;
        // Logged before the birthday fields are added, so the log line has no date.
        LogUtils.e(newClockBean.toString());
        //生日需要上传年月日
        if (mIsBirthDay) {
            newClockBean.cyear = mYear;
            newClockBean.cmon = mMon;
            newClockBean.cday = mDay;
            // Birthday clocks send "T" as the weekday. This stands in for mWeekday, which may be
            // empty, and explains why the week check above is skipped.
            newClockBean.weekday ="T";
        }
        //修改闹钟
        if (mIsEdit) {
            newClockBean.id = id;
            updateClock(newClockBean);
        } else {
            newClock(newClockBean);
        }
    }

    /**
     * Fetches the bells only to show the name of the saved bell id in mMTvSelectBells. The list is
     * not stored, so the select flags set here do not reach the dialog. When DataUtils.noBells
     * matches, a single built-in bell with id "1" is used instead. Other failures show nothing.
     */
    private void initBellsList() {
        HttpUtils2.hxgSortBells(WifiApplication.getInstance(), mSortid, HXGSORTBELLS, new OkminOkhttpCallBack<BaseDataResponse<BellsBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<BellsBean> data, String message) {
                if (DataUtils.isSuccess(data)) {
                    for (int i = 0; i < data.data.size(); i++) {
                        BellsBean bellsBean = data.data.get(i);
                        if (bellsBean.ringid.equals(mVoiceid)) {
                            bellsBean.select = true;
                            mMTvSelectBells.setText(bellsBean.ringname);
                            break;
                        }
                    }
                } else if (DataUtils.noBells(data)) {
                    ArrayList<BellsBean> arrayList = new ArrayList<>();
                    BellsBean bellsBean1 = new BellsBean();
                    bellsBean1.ringid = "1";
                    bellsBean1.ringname = "Alarm_1";
                    bellsBean1.ringurl = "http://media.example:89/app/hxgring/Alarm_1.mp3";
                    arrayList.add(bellsBean1);

                    for (int i = 0; i < arrayList.size(); i++) {
                        BellsBean bellsBean = arrayList.get(i);
                        if (bellsBean.ringid.equals(mVoiceid)) {
                            bellsBean.select = true;
                            mMTvSelectBells.setText(bellsBean.ringname);
                            break;
                        }
                    }
                }
            }
        });
        addTagtoOkhttp(HXGSORTBELLS);
    }

    /**
     * Fetches the bells, caches them in mData, creates the dialog, marks the saved bell and passes
     * its index to the dialog's mSelectPosition, then shows the dialog. The noBells branch uses
     * the same single built-in bell as initBellsList. Other failures show the server message.
     */
    private void getBellsList() {
        HttpUtils2.hxgSortBells(WifiApplication.getInstance(), mSortid, HXGSORTBELLS, new OkminOkhttpCallBack<BaseDataResponse<BellsBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<BellsBean> data, String message) {
                if (DataUtils.isSuccess(data)) {
                    mData = data.data;
                    initBellsDialog();
                    for (int i = 0; i < mData.size(); i++) {
                        BellsBean bellsBean = mData.get(i);
                        if (bellsBean.ringid.equals(mVoiceid)) {
                            bellsBean.select = true;
                            mBellsDialog.mSelectPosition = i;
                            break;
                        }
                    }
                    mBellsDialog.show();
                } else if (DataUtils.noBells(data)) {
                    mData = new ArrayList<>();
                    BellsBean bellsBean = new BellsBean();
                    bellsBean.ringid = "1";
                    bellsBean.ringname = "Alarm_1";
                    bellsBean.ringurl = "http://media.example:89/app/hxgring/Alarm_1.mp3";
                    mData.add(bellsBean);
                    initBellsDialog();
                    for (int i = 0; i < mData.size(); i++) {
                        BellsBean bellsBean1 = mData.get(i);
                        if (bellsBean1.ringid.equals(mVoiceid)) {
                            bellsBean1.select = true;
                            mBellsDialog.mSelectPosition = i;
                            break;
                        }
                    }
                    mBellsDialog.show();

                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
        addTagtoOkhttp(HXGSORTBELLS);
    }

    /**
     * Sends a new clock. On success it returns resultCode and finishes. A failure reply shows its
     * message, and the screen stays open so the user can retry.
     */
    private void newClock(GoodHabitNewClockBean newClockBean) {
        HttpUtils2.hxgNewclock(newClockBean, WifiApplication.getInstance(), HXGNEWCLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse data, String message) {
                if (DataUtils.isSuccess(data)) {
                    ToastUtils.showToastInThread("闹钟添加成功");
                    setResult(resultCode);
                    finish();
                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
        addTagtoOkhttp(HXGNEWCLOCK);
    }

    /**
     * Same flow as newClock, but for the update call. It needs newClockBean.id, which saveClock
     * sets from the edited clock.
     */
    private void updateClock(GoodHabitNewClockBean newClockBean) {
        HttpUtils2.hxgUpdateclock(newClockBean, WifiApplication.getInstance(), HXGUPDATECLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse data, String message) {
                if (DataUtils.isSuccess(data)) {
                    ToastUtils.showToastInThread("闹钟修改成功");
                    setResult(resultCode);
                    finish();
                } else {
                    DataUtils.showMsg(data);
                }
            }
        });
        addTagtoOkhttp(HXGUPDATECLOCK);
    }

    /**
     * Creates the dialog only once, bound to mData as it is at that moment. A pick sets mVoiceid
     * and the label, clears the recorder selection and selects the bell.
     */
    private void initBellsDialog() {
        if (mBellsDialog == null) {
            mBellsDialog = new BellsDialog(mContext, mData);
            mBellsDialog.setOnBellsDialogListener(new BellsDialog.onBellsDialogListener() {
                @Override
                public void selectBells(int position) {
                    BellsBean bellsBean = mData.get(position);
                    mVoiceid = bellsBean.ringid;
                    mMTvSelectBells.setText(bellsBean.ringname);
                    if (mCbRecorder.isSelected()) {
                        mCbRecorder.setSelected(false);
                    }
                    mCbBells.setSelected(true);
                }
            });
        }
    }

    /**
     * On first use, an existing recording with its length opens the dialog prefilled, otherwise
     * the dialog starts empty. A finished recording stores its path and length, selects the
     * recorder and clears the bell. When the dialog already exists, the current recording is
     * loaded back into it before it is shown again.
     */
    private void initRecordBellDialog() {
        if (mRecordBellDialog == null) {
            if (!TextUtils.isEmpty(mRecordUrl) && !TextUtils.isEmpty(mPlayTime)) {
                mRecordBellDialog = new RecordBellDialog(mContext, mRecordUrl, mPlayTime);
            } else {
                mRecordBellDialog = new RecordBellDialog(mContext, "goodhabit");
            }

            mRecordBellDialog.setOnRecorderListener(new RecordBellDialog.OnRecorderListener() {
                @Override
                public void onRecorder(String filePath, float time) {
                    // Math.round on the float duration gives whole units, so 4.6 becomes "5".
                    mPlayTime = "" + Math.round(time);
                    LogUtils.e("录音时长上传" + mPlayTime);
                    mRecordUrl = filePath;
                    //录音的本地文件路径/上传后服务器
                    if (mCbBells.isSelected()) {
                        mCbBells.setSelected(false);
                    }
                    mCbRecorder.setSelected(true);

                    setRecord2Text();
                }
            });
        } else {
            // 再次打开时回填已有录音
            if (!TextUtils.isEmpty(mRecordUrl) && !TextUtils.isEmpty(mPlayTime)) {
                mRecordBellDialog.setFilePathandTime(mRecordUrl, mPlayTime, true);
            }
        }
    }

    //显示已有录音时长
    private void setRecord2Text() {
        mTvRecorder.setVisibility(View.GONE);
        mMRlHasRecord.setVisibility(View.VISIBLE);
        mMTvTimeRecord.setText(mPlayTime);
    }

    /**
     * Created once with the repeat days known at that time. Confirming replaces mWeekday, then
     * clears all highlights before drawing them again, because parseWeekDay only adds highlights.
     */
    private void initSelectWeekDialog() {
        if (mSelectWeekDialog == null) {
            mSelectWeekDialog = new SelectWeekDialog(mContext, mWeekday);
            mSelectWeekDialog.setSelectWeekI(new SelectWeekDialog.SelectWeekI() {
                @Override
                public void ensure(String weekday) {
                    mWeekday = weekday;
                    clearWeekBgAll();
                    parseWeekDay(mWeekday);
                }
            });
        }
    }

    //解析星期
    private void parseWeekDay(String weekday) {
        // Tests each digit with contains, so order, separators and repeats do not matter. For
        // example, "1,3,0" highlights Monday, Wednesday and Sunday. A null or empty value leaves
        // every day unmarked.
        if (!TextUtils.isEmpty(weekday)) {
            if (weekday.contains("1")) {
                setWeekBg(mMTmon);
            }
            if (weekday.contains("2")) {
                setWeekBg(mMTue);
            }
            if (weekday.contains("3")) {
                setWeekBg(mMWed);
            }
            if (weekday.contains("4")) {
                setWeekBg(mMThur);
            }

            if (weekday.contains("5")) {
                setWeekBg(mMFir);
            }
            if (weekday.contains("6")) {
                setWeekBg(mMSat);
            }

            if (weekday.contains("0")) {
                setWeekBg(mMSun);
            }
        }
    }

    /**
     * Looks up the views, fills the initial texts and visibility, registers the click rows and
     * starts the request that labels the saved bell.
     */
    private void initView() {
        mMTvTime = findViewById(R.id.mTvTime);
        // A birthday edit shows the stored date, and a new birthday shows today. Other clocks show
        // CurrentTime.getTime() in its default format.
        if (mIsBirthDay) {
            if (mIsEdit) {
                mMTvTime.setText(mYear + " 年 " + mMon + " 月 " + mDay + " 日");
            } else {
                mMTvTime.setText(CurrentTime.getTime("yyyy 年 MM 月 dd 日"));
            }
        } else {
            mMTvTime.setText(CurrentTime.getTime());
        }

        mLLweek = findViewById(R.id.LLweek);
        //初始化星期

        mMTmon = findViewById(R.id.mTmon);
        mMTue = findViewById(R.id.mTue);
        mMWed = findViewById(R.id.mWed);
        mMThur = findViewById(R.id.mThur);
        mMFir = findViewById(R.id.mFir);
        mMSat = findViewById(R.id.mSat);
        mMSun = findViewById(R.id.mSun);

        mClockName = (EditText) findViewById(R.id.clock_name);
        // Puts the cursor after any text already in the name field.
        mClockName.setSelection(mClockName.getText().toString().length());
        // Tapping the name field clears all of its text.
        mClockName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClockName.setText("");
            }
        });
        mLlBell = (LinearLayout) findViewById(R.id.ll_bell);
        mCbBells = (CheckBox) findViewById(R.id.cb);
        mMTvSelectBells = (TextView) findViewById(R.id.mTvSelectBells);

        mLlRecorder = (LinearLayout) findViewById(R.id.ll_recorder);
        mCbRecorder = (CheckBox) findViewById(R.id.cb_recorder);
        mTvRecorder = (TextView) findViewById(R.id.tv_recorder);

        mMBtnAdd = (Button) findViewById(R.id.mBtnSave);
        mMTvTimeRecord = (TextView) findViewById(R.id.mTvTime_record);
        mMRlHasRecord = (RelativeLayout) findViewById(R.id.mRl_has_Record);
        mLlSelectBells = (LinearLayout) findViewById(R.id.ll_SelectBells);
        mLl_recorder_select = (LinearLayout) findViewById(R.id.ll_recorder_select);
        mLltime = findViewById(R.id.ll_time);

        setOnClickListener(mLLweek, mLlBell, mLlRecorder, mMBtnAdd, mLlSelectBells, mLl_recorder_select);
        // This must run after mMTvSelectBells is looked up, because its callback writes the bell
        // name there.
        initBellsList();
        if (mIsEdit) {
            mClockName.setText(clockName);
            mClockName.setSelection(mClockName.getText().toString().length());
        }
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mLlBirthday = (LinearLayout) findViewById(R.id.ll_birthday);
        // Birthday mode swaps the week row for the date row.
        mLlBirthday.setVisibility(mIsBirthDay ? View.VISIBLE : View.GONE);
        mLLweek.setVisibility(mIsBirthDay ? View.GONE : View.VISIBLE);
        if (mIsBirthDay) {
            mTvDate.setText("生日");

            setOnClickListener(mLltime);
            if (mIsEdit) {
                // In birthday edit mode this replaces the spaced date text set earlier with a form
                // without spaces around 年, 月 and 日.
                mMTvTime.setText(mYear + "年" + mMon + "月" + mDay + "日");
            }
        }
    }

    /**
     * Runs on every exit, saved or not. If mRecordUrl names a file that exists on disk, that file
     * is deleted, so an unsaved recording is discarded. A successful save calls finish only from
     * its request callback, so the file is removed after that request has completed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出页面 处理本地音频文件
        if (!TextUtils.isEmpty(mRecordUrl)) {
            File file = new File(mRecordUrl);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    //清除星期选择背景
    private void clearWeekBgAll() {
        // Sets a null background on all seven day views, removing every highlight.
        mMTmon.setBackground(null);
        mMTue.setBackground(null);
        mMWed.setBackground(null);
        mMThur.setBackground(null);
        mMFir.setBackground(null);
        mMSat.setBackground(null);
        mMSun.setBackground(null);
    }

    /**
     * Gives every view passed in the selected-day background. The callers here pass one view at a
     * time.
     */
    private void setWeekBg(View... view) {
        for (View view1 : view) {
            view1.setBackgroundResource(R.drawable.bg_week_select);
        }
    }
}
