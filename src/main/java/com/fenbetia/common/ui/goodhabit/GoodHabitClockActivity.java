/*
 * Lists the clocks of one habit category, given by the sortid extra, and lets the user add, edit,
 * toggle and swipe-delete them. Adding and editing both open GoodHabitClockSettingActivity for a
 * result, with a bundle under HXG_BUNDLE. The list is refetched through getDataList when that
 * screen returns with the expected code. Toggling and deleting call the server first and, on
 * success, change the adapter's list in place instead of refetching. The adapter's data list is
 * the shared state: the add limit, the click handlers and both server callbacks all read or change
 * it.
 */
package com.fenbetia.common.ui.goodhabit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.OkminBaseActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.model.GoodHabitClockList;

/**
 * 习惯培养二级界面
 *
 */

public class GoodHabitClockActivity extends OkminBaseActivity {

    private SwipeMenuListView mListView;
    private String mTitle;
    private BaseViewHolderAdapter<GoodHabitClockList> mHolderAdapter;
    /**
     * True only when sortid is "5"; rows then show a year-month-day date in place of weekdays.
     */
    private boolean mIsBirthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_habit_clock2);
        setBack();
        mTitle = getIntent().getStringExtra("title");
        mSortid = getIntent().getStringExtra("sortid");

        LogUtils.e("sortid=" + mSortid);

        if ("5".equals(mSortid)) {
            mIsBirthDay = true;
        }

        setTitle(mTitle);

        findViewById(R.id.mBtnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked once three or more clocks are listed. With 3 rows, 3 > 2 shows
                // the limit toast; with 2 rows, the settings screen opens.
                if (mHolderAdapter.getData().size() > 2) {
                    ToastUtils.showError("已经到达设置的最大数3");
                    return;
                }
                Intent intent = new Intent(mContext, GoodHabitClockSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sortid", mSortid);
                // The sortid goes inside a bundle under HXG_BUNDLE, the same key the edit path
                // uses; unlike that path, no clock_edit flag or bean is added.
                intent.putExtra("HXG_BUNDLE", bundle);
                startActivityForResult(intent, 1234);
            }
        });


        mListView = (SwipeMenuListView) findViewById(R.id.mListView);
        initAdapter();
        mListView.setAdapter(mHolderAdapter);
        getDataList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh depends on the result code, not the request code. The list is refetched only
        // when the settings screen finishes with result code 1234.
        if (resultCode == 1234) {
            getDataList();
        }
    }

    /**
     * Each request tag string here is also handed to addTagtoOkhttp, so both uses of a tag must
     * match.
     */
    private static final String HXGSORTLIST = "hxgSortlist";
    private String mSortid;

    private void getDataList() {
        // A successful response replaces the adapter data with response.data. A failed one leaves
        // the current rows in place and shows the server message.
        HttpUtils2.hxgSortlist(WifiApplication.getInstance(), mSortid, HXGSORTLIST, new OkminOkhttpCallBack<BaseDataResponse<GoodHabitClockList>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<GoodHabitClockList> response, String msg) {
                if (DataUtils.isSuccess(response)) {
                    mHolderAdapter.update(response.data);
                } else {
                    DataUtils.showMsg(response);
                }
            }
        });
        addTagtoOkhttp(HXGSORTLIST);

    }

    private void initAdapter() {
        mHolderAdapter = new BaseViewHolderAdapter<GoodHabitClockList>(WifiApplication.getInstance(), R.layout.item_good_habit_clock) {
            @Override
            protected void bindData(final int position, GoodHabitClockList bean) {
                ImageView ivSwitch = (ImageView) getViewFromHolder(R.id.iv_switch);
                TextView tvTime = (TextView) getViewFromHolder(R.id.mTvTime);
                TextView tvTitle = (TextView) getViewFromHolder(R.id.mTvTitle);
                TextView tvWeek = (TextView) getViewFromHolder(R.id.mTvWeek);

                // The switch's selected state mirrors onoff: "1" is selected, and any other value
                // is not.
                ivSwitch.setSelected("1".equals(bean.onoff));
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click sends the opposite of the current state: a selected switch
                        // asks for "0" and an unselected one for "1". The view is not changed
                        // here; it flips only after the server answers in clockSetOff.
                        String clockId = mData.get(position).clockid;
                        String onOff = "1";
                        if (v.isSelected()) {
                            onOff = "0";
                        }
                        clockSetOff(clockId, onOff, position);
                    }
                });
                // Hour and minute are each passed through fillZero and joined with " : ", so the
                // row shows hour, a spaced colon, then minute.
                tvTime.setText(DataUtils.fillZero(bean.clockhour) + " : " + DataUtils.fillZero(bean.clockmin));
                tvTitle.setText(bean.clockname);
                if (mIsBirthDay) {
                    tvWeek.setText(bean.cyear + "年" + bean.cmon + "月" + bean.cday + "日");
                } else {
                    tvWeek.setText(DataUtils.parseWeek(bean.weekday));
                }


            }
        };

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Every row gets the same single delete item, with its 90 dp width converted to
                // pixels for this screen.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MyUtils.dip2px(mContext, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.del_icon_normal);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mListView.setMenuCreator(creator);
// delete
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The clock id is read from the adapter list at the swiped position and handed to
                // clockDel, which removes the row only after the server confirms.
                clockDel(mHolderAdapter.getData().get(position).clockid, position);

                return true;
            }

        });
        mListView.setCloseInterpolator(new BounceInterpolator());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodHabitClockList bean = mHolderAdapter.getData().get(position);
                Intent intent = new Intent(mContext, GoodHabitClockSettingActivity.class);
                Bundle bundle = new Bundle();
                // Edit mode is marked by clock_edit, and the tapped bean goes under HXG_BEAN.
                // putSerializable requires GoodHabitClockList to be Serializable for this line to
                // compile.
                bundle.putBoolean("clock_edit", true);

                bundle.putString("sortid", mSortid);
                bundle.putSerializable("HXG_BEAN", bean);
                intent.putExtra("HXG_BUNDLE", bundle);
                startActivityForResult(intent, 1234);
            }
        });


    }

    private static final String HXGSETONOFF = "hxgSetonoff";

    private void clockSetOff(final String clockId, String onoff, final int position) {
        HttpUtils2.hxgSetonoff(WifiApplication.getInstance(), clockId, onoff, HXGSETONOFF, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse response, String msg) {
                if (DataUtils.isSuccess(response)) {
                    // The row is flipped locally instead of reloading the list, found by its clock
                    // id.
                    for (GoodHabitClockList bean : mHolderAdapter.getData()) {
                        if (!clockId.equals(bean.clockid)) {
                            continue;
                        }
                        // Every row whose clockid matches has onoff inverted; the loop has no
                        // break, so rows sharing an id would all flip.
                        if ("1".equals(bean.onoff)) {
                            bean.onoff = "0";
                        } else {
                            bean.onoff = "1";
                        }
                    }
                    mHolderAdapter.notifyDataSetChanged();
                }
                // The server message is shown on both success and failure of the toggle.
                DataUtils.showMsg(response);
            }
        });

        addTagtoOkhttp(HXGSETONOFF);

    }


    private static final String HXGDELCLOCK = "hxgDelclock";

    private void clockDel(final String clockId, final int position) {

        HttpUtils2.hxgDelclock(WifiApplication.getInstance(), clockId, HXGDELCLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse response, String msg) {
                if (DataUtils.isSuccess(response)) {
                    ToastUtils.showToastInThread("删除成功");
                    // The open swipe menu is closed before the row is removed from the list.
                    mListView.smoothCloseMenu();
                    // The row is removed locally by clock id rather than refetched, so the
                    // three-clock limit counts it as gone at once.
                    for (int i = 0; i < mHolderAdapter.getData().size(); i++) {
                        if (clockId.equals(mHolderAdapter.getData().get(i).clockid)) {
                            // Only the first row with a matching id is removed. The break stops
                            // the loop right after the list has changed size.
                            mHolderAdapter.getData().remove(i);
                            break;
                        }
                    }
                    mHolderAdapter.notifyDataSetChanged();
                } else {
                    DataUtils.showMsg(response);
                }
            }
        });

        addTagtoOkhttp(HXGDELCLOCK);


    }


}
