/*
 * Shows the point-read learning-record screen: a title plus two tabs, recent reads and total study
 * time, linked both ways to a ViewPager. The pager's adapter builds one LearningRecordsFragment
 * per page and passes the page position as that fragment's ordering type. initData shows a
 * no-SD-card message when the stored "HAS_TH" preference is false. The preference defaults to
 * true, so nothing is shown if it was never written. The back button finishes the activity.
 */
package com.fenbetia.common.ui.textbook;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;

/**
 * 学习记录
 */

public class LearningRecordsActivity extends OkminBaseCompatActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView text_title;
    private TextView mRight;
    private PagerAdapter mPagerAdapter;

    private static String LEARNRECORD = "learning_record";//学习记录，请求标记

    private static String TAG = "LearningRecordsActivity";

    @Override
    public void initView(){
        text_title = findViewById(R.id.text_title);
        text_title.setText("点读学习记录");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab order must match the adapter positions: tab 0 is position 0, which the fragment
        // orders by start time, and tab 1 is position 1, which it orders by total duration.
        mTabLayout.addTab(mTabLayout.newTab().setText("最近点读"));
        mTabLayout.addTab(mTabLayout.newTab().setText("学习总时长"));

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The two listeners keep tabs and pages in step: swiping selects the matching tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }
    @Override
    protected void initData(){
        if (!PreferenceUtil.getBoolean(WifiApplication.getInstance(),"HAS_TH", true)) {
            MessageUtil.showMessage(WifiApplication.getInstance(),"当前未检测到SD卡");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_records;
    }


    /**
     * FragmentPagerAdapter calls getItem only when the fragment for a position does not already
     * exist in the manager, so each page's fragment is created once and then reused.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return LearningRecordsFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two tabs added in initView.
            return 2;
        }
    }//PagerAdapter结束
}
