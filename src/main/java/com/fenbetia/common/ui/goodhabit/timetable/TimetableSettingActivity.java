/*
 * Lets the user add a new timetable alarm or edit an existing one, choosing a name and one sound
 * source: a preset ring from a server list or a voice recording. Intent extras supply the time
 * slot, weekday, sort id and, when editing, the clock id and its current ring id, recording path,
 * play time and name. The selected state of the two check boxes records which source is active,
 * and the row click handlers and dialog callbacks keep at most one of them selected. Saving
 * validates the form, builds a GoodHabitNewClockBean and sends an add or update request. The first
 * flag blocks repeat saves until a request fails, and success sets result code 4321 and closes the
 * screen.
 */
package com.fenbetia.common.ui.goodhabit.timetable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseActivity;
import com.fenbetia.common.dialog.BellsDialog;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.BellsBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.model.GoodHabitNewClockBean;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 闹钟设置页
 */
public class TimetableSettingActivity extends OkminBaseActivity {

    /**
     * Request tag shared by the two ring-list fetches, getBellsList and initBellsList.
     */
    private static final String HXGSORTBELLS = "HXGSORTBELLS";
    private LinearLayout mLlBell;
    private CheckBox mCbBells;
    private LinearLayout mLlRecorder;
    private CheckBox mCbRecorder;
    private ImageView mMIvRight;
    private TextView mMTvSelectBells;
    private Button mMBtnAdd;
    private TextView mTvRecorder;
    private View mLl_recorder_select;
    private String mId;
    private String mTimeId;
    private String mWeekday;
    private String mSortid;
    private View mLlSelectBells;
    private String mVoiceid;
    private BellsDialog mBellsDialog;
    /**
     * Ring list cached only by getBellsList; it stays null until that succeeds, and the
     * select-ring click uses null to decide whether to fetch.
     */
    private ArrayList<BellsBean> mData;
    private boolean mIsEdit;
    private String mName;
    private EditText mClockName;
    private RecordBellDialog mRecordBellDialog;
    private String mRecordUrl;
    /**
     * Save guard: saveClock clears it once validation passes, and only the failure paths of
     * newClock and updateClock set it back, so extra taps while a request is in flight do nothing.
     */
    private boolean first = true;
    /**
     * Recording length as text, rounded from the dialog's float; in edit mode it is replaced by
     * the HXG_PLAYTIME extra.
     */
    private String mPlayTime = "0";
    private TextView mMTvTime;
    private static final String TABLETIMEADDCLOCK = "TABLETIMEADDCLOCK";
    /**
     * Result passed to setResult after a successful add or update.
     */
    public static final int resultCode = 4321;
    private RelativeLayout mMRlHasRecord;
    private RelativeLayout mMRLTime;
    private TextView mMTvTimeRecord;
    private static final String TABLETIMEUPDATECLOCK = "tableTimeUpdateclock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_setting);
        Intent intent = this.getIntent();
        mTimeId = intent.getStringExtra("HXG_TIMEID");
        mWeekday = intent.getStringExtra("HXG_WEEKDAY");
        // Must be read before initView, which immediately starts a ring-list request using this
        // sort id.
        mSortid = intent.getStringExtra("sortid");
        mId = intent.getStringExtra("HXG_ID");
        setBack();
        initView();
        // A non-empty HXG_ID means edit mode, which also makes saveClock send an update instead of
        // an add.
        if (!TextUtils.isEmpty(mId)) {
            mIsEdit = true;
            mVoiceid = intent.getStringExtra("HXG_VOICEID");
            mRecordUrl = intent.getStringExtra("HXG_USERVOICE");
            mPlayTime = intent.getStringExtra("HXG_PLAYTIME");
            mName = intent.getStringExtra("HXG_NAME");
            mClockName.setText(mName);
            mClockName.setSelection(mClockName.getText().toString().length());
            // A recording wins over a ring: if both extras are present, only the recorder box is
            // selected.
            if (!TextUtils.isEmpty(mRecordUrl)) {
                mCbRecorder.setSelected(true);
                setRecord2Text();
            } else if (!TextUtils.isEmpty(mVoiceid)) {
                mCbBells.setSelected(true);
            }
        }
        setTitle(mIsEdit ? "编辑" : "添加");

    }

    private void initView() {
        mMTvTime = (TextView) findViewById(R.id.mTvTime);
        // Shows the current time from CurrentTime.
        mMTvTime.setText(CurrentTime.getTime());
        mClockName = (EditText) findViewById(R.id.clock_name);
        mClockName.setSelection(mClockName.getText().toString().length());
        // Tapping the name field clears the whole name rather than moving the cursor.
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
        mMRlHasRecord = (RelativeLayout) findViewById(R.id.mRl_has_Record);
        mMRLTime = (RelativeLayout) findViewById(R.id.mRLTime);
        mMIvRight = (ImageView) findViewById(R.id.mIvRight);
        mMTvTimeRecord = (TextView) findViewById(R.id.mTvTime_record);
        mTvRecorder = (TextView) findViewById(R.id.tv_recorder);
        mMBtnAdd = (Button) findViewById(R.id.mBtnSave);
        mLlSelectBells = findViewById(R.id.ll_SelectBells);
        mLl_recorder_select = findViewById(R.id.ll_recorder_select);
        setOnClickListener(mLlBell, mLlRecorder, mMBtnAdd, mMRlHasRecord, mLlSelectBells, mLl_recorder_select);
        // Fetches the ring list only to label the ring matching mVoiceid; this list is not cached
        // in mData.
        initBellsList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bell://选过铃声才能切换到铃声
                // Only a known ring id can be switched to; "0" counts as no ring.
                if (TextUtils.isEmpty(mVoiceid) || "0".equals(mVoiceid)) {
                    return;
                }
                // Switches only away from a selected recorder; when neither box is selected,
                // tapping the row changes nothing.
                if (mCbRecorder.isSelected()) {
                    mCbRecorder.setSelected(false);
                    mCbBells.setSelected(true);
                }
                break;
            case R.id.ll_recorder://有录音才能选择录音
                // Same rule for recordings: without a recording path the row cannot be selected.
                if (TextUtils.isEmpty(mRecordUrl)) {
                    return;
                }
                if (mCbBells.isSelected()) {
                    mCbBells.setSelected(false);
                    mCbRecorder.setSelected(true);
                }
                break;
            case R.id.ll_SelectBells:
                // Reuses the cached list, otherwise fetches it; getBellsList shows the dialog
                // itself once the list arrives.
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
            case R.id.mBtnSave://保存数据
                if (first) {
                    saveClock();
                }
                break;
        }
    }

    private void initBellsDialog() {
        // The dialog is built once, with the list held at that moment.
        if (mBellsDialog == null) {
            mBellsDialog = new BellsDialog(mContext, mData);
            mBellsDialog.setOnBellsDialogListener(new BellsDialog.onBellsDialogListener() {
                @Override
                public void selectBells(int result) {
                    // The index points into mData; choosing a ring stores its id, shows its name
                    // and makes the ring the active source.
                    BellsBean bellsBean = mData.get(result);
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

    private void getBellsList() {
        HttpUtils2.hxgSortBells(WifiApplication.getInstance(), mSortid, HXGSORTBELLS, new OkminOkhttpCallBack<BaseDataResponse<BellsBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<BellsBean> response, String from) {
                if (DataUtils.isSuccess(response)) {
                    mData = response.data;
                    initBellsDialog();
                    // Marks the current ring and preselects its position, stopping at the first id
                    // match; with no match nothing is preselected.
                    for (int i = 0; i < mData.size(); i++) {
                        BellsBean bellsBean = mData.get(i);
                        if (bellsBean.ringid.equals(mVoiceid)) {
                            bellsBean.select = true;
                            mBellsDialog.mSelectPosition = i;
                            break;
                        }
                    }
                    mBellsDialog.show();
                } else {
                    DataUtils.showMsg(response);
                }
            }
        });
        addTagtoOkhttp(HXGSORTBELLS);
    }

    /**
     * 录音对话框
     */
    private void initRecordBellDialog() {
        if (mRecordBellDialog == null) {
            // With an existing recording and play time, the dialog opens on them; otherwise it
            // starts empty with the "goodhabit" argument.
            if (!TextUtils.isEmpty(mRecordUrl) && !TextUtils.isEmpty(mPlayTime)) {
                mRecordBellDialog = new RecordBellDialog(mContext, mRecordUrl, mPlayTime);
            } else {
                mRecordBellDialog = new RecordBellDialog(mContext, "goodhabit");
            }
            mRecordBellDialog.setOnRecorderListener(new RecordBellDialog.OnRecorderListener() {
                @Override
                public void onRecorder(String mFileName, float playTime) {
                    // For example, a recording of 3.6 becomes "4".
                    mPlayTime = "" + Math.round(playTime);
                    mRecordUrl = mFileName;
                    if (mCbBells.isSelected()) {
                        mCbBells.setSelected(false);
                    }
                    mCbRecorder.setSelected(true);
                    setRecord2Text();
                }
            });
        } else {
            // A reused dialog is refreshed with the latest recording path and play time.
            if (!TextUtils.isEmpty(mRecordUrl) && !TextUtils.isEmpty(mPlayTime)) {
                mRecordBellDialog.setFilePathandTime(mRecordUrl, mPlayTime, true);
            }
        }
    }


    /**
     * Replaces the placeholder text with the recorded row and shows its play time.
     */
    private void setRecord2Text() {
        mTvRecorder.setVisibility(View.GONE);
        mMRlHasRecord.setVisibility(View.VISIBLE);
        mMTvTimeRecord.setText(mPlayTime);
    }

    private void saveClock() {
        LogUtils.e("按钮被点击了");
        GoodHabitNewClockBean bean = new GoodHabitNewClockBean();
        // The name is trimmed, so a name of only spaces fails the check below.
        String name = mClockName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastInThread("还没有设置闹钟名称");
            return;
        }
        // At least one sound source must be selected before saving.
        if (!mCbBells.isSelected() && !mCbRecorder.isSelected()) {
            ToastUtils.showToastInThread("还没有设置闹钟铃声");
            return;
        }
        // Cleared only after both checks pass, so a rejected form leaves saving enabled.
        first = false;
        bean.sortid = mSortid;
        bean.name = name;
        bean.weekday = mWeekday;
        // Only the active source's field is filled, but playtime is sent in either case, for a
        // ring as well.
        if (mCbBells.isSelected()) {
            bean.voiceid = mVoiceid;
        }
        if (mCbRecorder.isSelected()) {
            bean.uservoice = mRecordUrl;
        }
        bean.playtime = mPlayTime;
        LogUtils.e(bean.toString());
        // Edits carry the clock id; new clocks get the time slot id in newClock instead.
        if (mIsEdit) {
            bean.id = mId;
            updateClock(bean);
        } else {
            newClock(bean);
        }
    }

    private void initBellsList() {
        HttpUtils2.hxgSortBells(WifiApplication.getInstance(), mSortid, HXGSORTBELLS, new OkminOkhttpCallBack<BaseDataResponse<BellsBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<BellsBean> response, String from) {

                // A failed response leaves the ring label unchanged, and no message is shown.
                if (DataUtils.isSuccess(response)) {
                    for (int i = 0; i < response.data.size(); i++) {
                        BellsBean bellsBean = response.data.get(i);
                        if (bellsBean.ringid.equals(mVoiceid)) {
                            bellsBean.select = true;
                            mMTvSelectBells.setText(bellsBean.ringname);
                            break;
                        }
                    }
                } else {
                    return;
                }
            }
        });
        addTagtoOkhttp(HXGSORTBELLS);
    }

    /**
     * 新建闹钟
     */
    private void newClock(GoodHabitNewClockBean bean) {
        // The time slot id is sent only when creating a clock.
        bean.timeid = mTimeId;
        HttpUtils2.tableTimeAddClock(bean, WifiApplication.getInstance(), TABLETIMEADDCLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse response, String from) {

                if (DataUtils.isSuccess(response)) {
                    ToastUtils.showToastInThread("闹钟添加成功");
                    // On success the caller receives resultCode and this screen closes; on failure
                    // first is reset so the user can retry.
                    setResult(resultCode);
                    finish();
                } else {
                    first = true;
                    DataUtils.showMsg(response);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object from) {
                super.onError(call, response, e, from);
                // Runs the base error handling, then re-enables saving.
                first = true;
            }
        });
        addTagtoOkhttp(TABLETIMEADDCLOCK);
    }

    /**
     * 更新闹钟
     */
    private void updateClock(GoodHabitNewClockBean bean) {
        HttpUtils2.tableTimeUpdateclock(bean, WifiApplication.getInstance(), TABLETIMEUPDATECLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse response, String from) {
                // Mirrors newClock: success returns resultCode and finishes, failure shows the
                // server message and re-enables saving.
                if (DataUtils.isSuccess(response)) {
                    ToastUtils.showToastInThread("闹钟修改成功");
                    setResult(resultCode);
                    finish();
                } else {
                    first = true;
                    DataUtils.showMsg(response);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object from) {
                super.onError(call, response, e, from);
                // Runs the base error handling, then re-enables saving after a failed update
                // request.
                first = true;
            }
        });
        addTagtoOkhttp(TABLETIMEUPDATECLOCK);
    }

}
