/*
 * Shows a weekly timetable in an ExcelPanel: each row is a time of day from the server, each
 * column a weekday, and each cell a clock entry. onCreate reads the category sortid, then wires up
 * the add button and the adapter's click callbacks, and finally loads the list. getDataList
 * rebuilds the left labels and cells from the reply and keeps the rows in mData, which the click
 * handlers index by row and column. Tapping a cell opens the settings screen for a result, a long
 * press opens the delete dialog, and tapping a left header opens the time editor. Each save, each
 * delete and a returned result code of 4321 all reload the list.
 */
package com.fenbetia.common.ui.goodhabit.timetable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.excelpanel.ExcelPanel;
import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.ColTitle;
import com.fenbetia.common.ui.goodhabit.bean.TabletimeListBean;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.view.DelCellDialog;
import com.fenbetia.common.view.EditTimeDialog;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

import java.util.ArrayList;
import java.util.List;

public class TimetableActivity extends OkminBaseActivity {
    /**
     * Tag shared by the list request and the addTagtoOkhttp call that follows it.
     */
    private static final String TABLETIMESORTLIST = "tableTimeSortlist";
    private ExcelPanel excelPanel;
    private ProgressBar progress;
    private TimetableAdapter adapter;
    /**
     * Rows as last loaded. It is null before a successful load and after a failed one, and the
     * cell handlers check for that before indexing into it.
     */
    private ArrayList<TabletimeListBean> mData;
    /**
     * Category id from the launching intent; it is sent with the list request and passed on to the
     * dialogs and the settings screen.
     */
    private String mSortid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        mSortid = getIntent().getStringExtra("sortid");
        setBack();
        setTitle("课程表");
        TextView tvCurrTime = (TextView) findViewById(R.id.tv_curr_time);
        tvCurrTime.setText(CurrentTime.getTime());
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left header rows count the times already set. With 7 rows (size greater than
                // 6) a new time is refused, while 6 rows still allow it. A new time opens with an
                // empty timeid.
                if (adapter != null&&adapter.getLeftData()!=null&&adapter.getLeftData().size()>6) {
                    MessageUtil.showMessage(mContext,"最多只能新建7个时间");
                } else {
                    initEditTimeDialog();
                    mEditTimeDialog.setTimeid("");
                    mEditTimeDialog.show();
                }
            }
        });
        progress = (ProgressBar) findViewById(R.id.progress);
        excelPanel = (ExcelPanel) findViewById(R.id.content_container);
        adapter = new TimetableAdapter(mContext);
        excelPanel.setAdapter(adapter);
        adapter.setTimetableListener(new TimetableAdapter.TimetableListener() {
            @Override
            public void cellClick(int verticalPosition, int horizontalPosition) {
                if (mData == null) {
                    ToastUtils.showToastInThread("还没有设置课程时间,请先编辑时间");
                    return;
                }
                // verticalPosition picks the time row in mData and horizontalPosition picks the
                // weekday in its clocks, which getDataList has already rotated in place.
                TabletimeListBean tabletimeListBean = mData.get(verticalPosition);
                TabletimeListBean.ClocksBean clocksBean = tabletimeListBean.clocks.get(horizontalPosition);
                Intent intent = new Intent(mContext, TimetableSettingActivity.class);

                intent.putExtra("HXG_TIMEID", tabletimeListBean.timeid);
                intent.putExtra("HXG_WEEKDAY", clocksBean.weekday);
                intent.putExtra("sortid", mSortid);
                // Clock details are sent only when the cell already holds a clock; an empty cell
                // passes just the time id, the weekday and the sortid.
                if (!TextUtils.isEmpty(clocksBean.clockid)) {
                    intent.putExtra("HXG_ID", clocksBean.clockid);
                    intent.putExtra("HXG_VOICEID", clocksBean.voiceid);
                    intent.putExtra("HXG_USERVOICE", clocksBean.uservoice);
                    intent.putExtra("HXG_PLAYTIME", clocksBean.playtime);
                    intent.putExtra("HXG_NAME", clocksBean.clockname);
                }
                LogUtils.e(clocksBean.toString());
                // Opened for a result; onActivityResult reloads the list when this screen returns
                // result code 4321.
                startActivityForResult(intent, 4321);
            }

            @Override
            public void cellLongClick(int verticalPosition, int horizontalPosition) {
                if (mData == null) {
                    ToastUtils.showToastInThread("还没有设置课程时间,请先编辑时间");
                    return;
                }
                TabletimeListBean tabletimeListBean = mData.get(verticalPosition);
                // The cell's clockid is passed even when it is empty, together with the row's
                // timeid.
                String clockid = tabletimeListBean.clocks.get(horizontalPosition).clockid;
                initDelCellDialog();
                mDelCellDialog.setArg(tabletimeListBean.timeid, clockid);
                mDelCellDialog.show();
            }

            @Override
            public void leftClick(int verticalPosition) {

                // The dialog is rebuilt and shown before its timeid, hour and minute are set; with
                // no data loaded, it edits a new time with an empty timeid.
                initEditTimeDialog();
                mEditTimeDialog.show();

                if (mData != null) {

                    TabletimeListBean tabletimeListBean = mData.get(verticalPosition);
                    String timeid = mData.get(verticalPosition).timeid;

                    LogUtils.e("timeid==" + timeid);
                    mEditTimeDialog.setTimeid(timeid);

                    mEditTimeDialog.setArg(tabletimeListBean.clockhour,tabletimeListBean.clockmin);
                }else{
                    mEditTimeDialog.setTimeid("");
                }
            }
        });
        getDataList();
    }

    private EditTimeDialog mEditTimeDialog;

    /**
     * Creates a fresh dialog on each call, unlike initDelCellDialog, and reloads the grid after
     * any save.
     */
    private void initEditTimeDialog() {
        mEditTimeDialog = new EditTimeDialog(mContext, mSortid);
        mEditTimeDialog.setOnEditTimeListener(new EditTimeDialog.onEditTimeListener() {
            @Override
            public void save(String clockid) {
                getDataList();
            }
        });
    }

    private DelCellDialog mDelCellDialog;

    /**
     * Built once and then reused; deleting a single cell and deleting a whole row both reload the
     * list.
     */
    private void initDelCellDialog() {
        if (mDelCellDialog == null) {
            mDelCellDialog = new DelCellDialog(mContext);
            mDelCellDialog.setDelCellListener(new DelCellDialog.DelCellListener() {
                @Override
                public void delOne() {
                    getDataList();
                }

                @Override
                public void delRow() {
                    getDataList();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when the returning screen set result code 4321, the same number this activity
        // uses as its request code.
        if (resultCode == 4321) {
            getDataList();
        }
    }

    private void getDataList() {
        HttpUtils2.tableTimeSortlist(mContext, mSortid, TABLETIMESORTLIST, new OkminOkhttpCallBack<BaseDataResponse<TabletimeListBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<TabletimeListBean> response, String msg) {
                if (DataUtils.isSuccess(response)) {
                    mData = response.data;
                    List<ColTitle> rowTitleList = new ArrayList<>();
                    List<List<TabletimeListBean.ClocksBean>> cellData = new ArrayList<>();
                    // Each row becomes one left header label and one row of cells, in the order
                    // the server sent them.
                    for (TabletimeListBean bean : mData) {
                        rowTitleList.add(new ColTitle(DataUtils.fillZero(bean.clockhour) + ":" + DataUtils.fillZero(bean.clockmin)));
                        // A row with no clocks gets its cells from DataUtils.getCell7. Otherwise
                        // the first clock is moved to the end, so the sample order 7,1,…,6 becomes
                        // 1,…,6,7. The change is made in the lists held by mData, so later clicks
                        // see the same order.
                        if (bean.clocks.size() == 0) {
                            bean.clocks.addAll(DataUtils.getCell7());
                        } else {
                            bean.clocks.add(bean.clocks.remove(0));//将数据第0位转移到最后一位
                        }
                        cellData.add(bean.clocks);
                    }
                    LogUtils.e(cellData.toString());
                    // The left labels, the week header and the cells are set together; both the
                    // success branch and the failure branch use DataUtils.getWeekData for the week
                    // header.
                    adapter.setAllData(rowTitleList, DataUtils.getWeekData(), cellData);
                } else {
                    // On failure mData is cleared so that cell taps show a toast, and the panel
                    // receives the default layout from DataUtils.
                    mData = null;
                    setSimulationData();
                    DataUtils.showMsg(response);
                }
                // The progress bar is hidden whichever branch ran.
                progress.setVisibility(View.GONE);
            }
        });
        addTagtoOkhttp(TABLETIMESORTLIST);
    }
    /**
     * Fills the panel with DataUtils' default titles, week header and cells, then hides the
     * progress bar; it leaves mData as it is.
     */
    private void setSimulationData(){
        adapter.setAllData(DataUtils.getColTitleData(), DataUtils.getWeekData(), DataUtils.getCellData());
        progress.setVisibility(View.GONE);
    }
}
