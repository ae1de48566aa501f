/*
 * Shows habit categories as a grid of icons and opens a screen for the one tapped. init sets the
 * title, builds the grid adapter and click handler, then calls getData, which fetches the category
 * list and hands it to the adapter. A successful reply fills the grid and reveals the banner; a
 * failed one only shows the server's message. When the view is destroyed, the pending request is
 * cancelled by the same tag it was sent with.
 */
package com.fenbetia.common.ui.goodhabit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.adpter.BaseViewHolderAdapter;
import com.fenbetia.common.base.BaseFragment;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.bean.ClockTypeBean;
import com.fenbetia.common.ui.goodhabit.timetable.TimetableActivity;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

public class GoodHabitFragment extends BaseFragment {
    /**
     * Tag given to the category list request and used again in onDestroyView to cancel it by the
     * same key.
     */
    private static final String HXGSORTLIST = "hxgsortlistType";
    private GridView mGridView;
    private BaseViewHolderAdapter<ClockTypeBean> mBaseViewHolderAdapter;

    private TextView mToyName;
    private ImageView mIvBanner3;
    /**
     * Looks up text_title under the given root and sets its text; with a null title both steps are
     * skipped and mTitle stays unassigned.
     */
    public void setTitle(String title,View view) {

        if (title != null) {
            mTitle = (TextView) view.findViewById(R.id.text_title);
            mTitle.setText(title);
        }
    }

    protected TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_good_habit, container, false);
        init(view);
        return view;
    }

    private void init(View rootView) {
        setTitle(StringMatchesUtils.getString(R.string.good_habit),rootView);
        mGridView = (GridView) rootView.findViewById(R.id.mGv);
        mIvBanner3 = (ImageView) rootView.findViewById(R.id.iv_banner3);
        // The adapter must exist before getData runs because the success callback writes into it;
        // each grid cell only loads its item's img2x icon.
        mBaseViewHolderAdapter = new BaseViewHolderAdapter<ClockTypeBean>(WifiApplication.getInstance(), R.layout.item_good_habit) {
            @Override
            protected void bindData(int position, ClockTypeBean item) {
                ImageView imageView = (ImageView) getViewFromHolder(R.id.item_image);
                ImgUils.setDafault(item.img2x, imageView);
            }
        };
        mGridView.setAdapter(mBaseViewHolderAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockTypeBean item = (ClockTypeBean) mBaseViewHolderAdapter.getItem(position);
                Intent intent;
                // The third grid item, position 2, opens the timetable screen with no title extra;
                // every other item opens the clock screen titled with its sortname. Both screens
                // receive the item's sortid.
                if(position==2){
                    intent = new Intent(mActivityBase,TimetableActivity.class);
                }else{
                    intent = new Intent(mActivityBase,GoodHabitClockActivity.class);
                    intent.putExtra("title",item.sortname);
                }
                intent.putExtra("sortid",item.sortid);

                startActivity(intent);
            }
        });
        getData();
    }

    private void getData() {
        HttpUtils2.hxgsortlistType(WifiApplication.getInstance(), HXGSORTLIST, new OkminOkhttpCallBack<BaseDataResponse<ClockTypeBean>>(getActivity()) {


            @Override
            protected void onSuccess(BaseDataResponse<ClockTypeBean> response, String msg) {
                // The banner stays hidden until a reply succeeds, and then it is shown as the grid
                // is filled; a failed reply leaves both untouched and only shows the message.
                if (DataUtils.isSuccess(response)) {
                    mBaseViewHolderAdapter.update(response.data);
                    mIvBanner3.setVisibility(View.VISIBLE);
                } else {
                    DataUtils.showMsg(response);
                }
            }
        });
    }

    //-----------------------页面回收----------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the tag that was passed to hxgsortlistType, so the list request still pending is
        // matched when the view is torn down.
        OkHttpUtils2.getInstance().cancelTag(HXGSORTLIST);
    }


}
