/*
 * Shows a grid of habit categories loaded from the server and opens the matching screen when one
 * is tapped. onCreate builds the adapter and the click handler, then calls getData. The callback
 * of getData fills the adapter and reveals the banner image, so the grid stays empty until the
 * first successful response. The click handler reads the bean back from the same adapter, so a tap
 * always acts on the list from the most recent successful load.
 */
package com.fenbetia.common.ui.goodhabit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.OkminBaseActivity;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.ClockTypeBean;
import com.fenbetia.common.ui.goodhabit.timetable.TimetableActivity;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

/**
 * 爱习惯
 *
 */

public class GoodHabitActivity extends OkminBaseActivity {

    private GridView mGridView;
    private ImageView mIvBanner3;
    private TextView mToyName;
    private BaseViewHolderAdapter<ClockTypeBean> mBaseViewHolderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_habit);
        setBack();
        setTitle(StringMatchesUtils.getString(R.string.good_habit));

        mGridView = (GridView) findViewById(R.id.mGv);

        mIvBanner3 = (ImageView) findViewById(R.id.iv_banner3);
        // Each cell binds only the category image from img2x; the category name is used only when
        // the cell is tapped.
        mBaseViewHolderAdapter = new BaseViewHolderAdapter<ClockTypeBean>(WifiApplication.getInstance(), R.layout.item_good_habit) {
            @Override
            protected void bindData(int position, ClockTypeBean bean) {
                ImageView ivItem = (ImageView) getViewFromHolder(R.id.item_image);
                ImgUils.setDafault(bean.img2x, ivItem);

            }
        };
        mGridView.setAdapter(mBaseViewHolderAdapter);


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockTypeBean item = (ClockTypeBean) mBaseViewHolderAdapter.getItem(position);
                Intent intent;
                // The third cell (position 2) opens the timetable screen and passes only sortid.
                // Every other cell opens the clock list with both title and sortid.
                if (position == 2) {
                    intent = new Intent(GoodHabitActivity.this, TimetableActivity.class);
                } else {
                    intent = new Intent(GoodHabitActivity.this, GoodHabitClockActivity.class);
                    intent.putExtra("title", item.sortname);
                }
                intent.putExtra("sortid", item.sortid);
                startActivity(intent);
            }
        });
        getData();
    }

    /**
     * The same string is passed as the request tag and to addTagtoOkhttp, so the two uses must
     * stay equal.
     */
    private static final String HXGSORTLIST = "hxgsortlistType";

    private void getData() {
        HttpUtils2.hxgsortlistType(mContext, HXGSORTLIST, new OkminOkhttpCallBack<BaseDataResponse<ClockTypeBean>>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse<ClockTypeBean> response, String msg) {
                if (DataUtils.isSuccess(response)) {
                    // The banner becomes visible only after a successful load. On a failed
                    // response the server message is shown, and the grid and banner keep their
                    // previous state.
                    mBaseViewHolderAdapter.update(response.data);
                    mIvBanner3.setVisibility(View.VISIBLE);

                } else {
                    DataUtils.showMsg(response);
                }
            }
        });
        addTagtoOkhttp(HXGSORTLIST);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
