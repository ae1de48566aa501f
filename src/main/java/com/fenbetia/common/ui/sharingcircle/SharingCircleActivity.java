/*
 * Two-tab screen for browsing shared content, set up from intent extras: a title, two tab labels
 * and a mode number. Mode 1 shows list fragments 2 and 3, and its avatar opens a mode 2 copy of
 * this same activity. Mode 2 hides search and voice, shows fragments 0 and 1, and its avatar opens
 * the user-info page. The voice button opens a popup with two choices: record a clip in a dialog,
 * or pick a file in LocalVoiceUploadActivity. Both lead to the edit-content dialog for sharing.
 * The activity stays registered with EventBus from initView to onDestroy so it receives refresh
 * requests.
 */
package com.fenbetia.common.ui.sharingcircle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.OkminBaseCompatActivity;
import com.fenbetia.common.dialog.RecordBellDialog;
import com.fenbetia.common.dialog.SharingCircleEditContentDialog;
import com.fenbetia.common.model.CloseMusicEvent;
import com.fenbetia.common.model.RefreDataEvent;
import com.fenbetia.common.model.SynPlayStateEvent;
import com.fenbetia.common.ui.goodhabit.utils.ImgUils;
import com.fenbetia.common.ui.personal.ZQImageViewRoundOval;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.util.MediaManage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharingCircleActivity extends OkminBaseCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private ImageView mSearch;
    private ImageView mVoice;
    private PopupWindow mPopupWindow;

    private String mType1;
    private String mType2;
    /**
     * Defaults to 0 when absent. Mode 0 gets the same tabs as mode 2 but keeps search and voice
     * visible, and tapping the avatar does nothing.
     */
    private int mType3;
    private TextView mNickName;
    private ZQImageViewRoundOval mTouxiang;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharing_circle;
    }

    @Override
    protected void onDestroy() {
        // Stops any playing music when the screen goes away. The registration made in initView is
        // dropped here, so refreData receives no more events.
        EventBus.getDefault().post(new CloseMusicEvent());
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new CloseMusicEvent());
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mType1 = intent.getStringExtra("type1");
        mType2 = intent.getStringExtra("type2");
        mType3 = intent.getIntExtra("type3",0);
        setTitle(title);
        mSearch = (ImageView) findViewById(R.id.iv_search);
        mSearch.setOnClickListener(this);
        mVoice = (ImageView) findViewById(R.id.iv_voice);
        mVoice.setOnClickListener(this);
        if (mType3 == 2) {
            mSearch.setVisibility(View.GONE);
            mVoice.setVisibility(View.GONE);
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs, so
        // their lists are not rebuilt.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        TabLayout.Tab tab = mTabLayout.newTab();
        mTabLayout.addTab(tab.setText(mType1));
        mTabLayout.addTab(mTabLayout.newTab().setText(mType2));
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The two listeners keep tabs and pager in step both ways: swiping selects the tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mNickName = (TextView) findViewById(R.id.tv_nick_name);
        mTouxiang = (ZQImageViewRoundOval)findViewById(R.id.iv_touxiang);
        mTouxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType3==1) {
                    // Opens a nested copy of this activity in mode 2 with the personal title and
                    // tab labels.
                    Intent intent = new Intent(mContext, SharingCircleActivity.class);
                    intent.putExtra("title", StringMatchesUtils.getString(R.string.my_photo));
                    intent.putExtra("type1", StringMatchesUtils.getString(R.string.my_resources));
                    intent.putExtra("type2", StringMatchesUtils.getString(R.string.push_resources));
                    intent.putExtra("type3", 2);
                    startActivity(intent);
                } else if (mType3 == 2) {
                    Intent intent = JumpActivityUtil.jumpInfoUserOrToy(mContext);
                    //个人信息
                    intent.putExtra("is_child", false);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than initView, so a nickname or avatar changed on another screen
        // shows up when the user returns.
        mNickName.setText(PreferenceUtil.getString(WifiApplication.getInstance(),"unickname"));
        ImgUils.setDafault(PreferenceUtil.getString(WifiApplication.getInstance(),"userimg"),mTouxiang,R.drawable.default_icon);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent(mContext, SharingCircleSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_voice:
                initUploadVoice(view);
                break;
            case R.id.tv_recording:
                // These two views get their listener only in initUploadVoice, which assigns
                // mPopupWindow before showing the popup, so it is non-null when they are clicked.
                mPopupWindow.dismiss();
                initRecordBellDialog();
                // Releases the media player and posts SynPlayStateEvent so subscribers learn that
                // playback state changed.
                MediaManage.release();
                EventBus.getDefault().post(new SynPlayStateEvent());
                break;
            case R.id.tv_upload:
                mPopupWindow.dismiss();
                startActivity(new Intent(mContext, LocalVoiceUploadActivity.class));
                break;
        }
    }

    private void initRecordBellDialog() {
        RecordBellDialog recordBellDialog = new RecordBellDialog(mContext, "share_circle");
        recordBellDialog.show();
        recordBellDialog.setOnRecorderListener(new RecordBellDialog.OnRecorderListener() {
            @Override
            public void onRecorder(String path, float duration) {
                // The duration is rounded to a whole number before sharing; for example, 3.6
                // becomes 4 and 3.4 becomes 3.
                SharingCircleEditContentDialog sharingCircleEditContentDialog = new SharingCircleEditContentDialog(mContext, path, Math.round(duration), "2");
                sharingCircleEditContentDialog.show();
            }
        });
    }

    private void initUploadVoice(View anchor) {
        View contentView = View.inflate(mContext, R.layout.sharing_record_updata, null);
        contentView.findViewById(R.id.tv_recording).setOnClickListener(this);
        contentView.findViewById(R.id.tv_upload).setOnClickListener(this);
        // Creates a 167 × 100 dp popup anchored below the tapped button. The flags let it take
        // focus and close on an outside tap.
        mPopupWindow = new PopupWindow(contentView, MyUtils.dip2px(mContext, 167), MyUtils.dip2px(mContext, 100));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(anchor, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on dismiss, undoing the 0.3 dimming applied just below.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 30% while the popup is open. Because the dismiss listener
        // resets it, both an outside tap and a menu choice restore the window.
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Mode 1 shifts the fragment type by 2, so its tabs show types 2 and 3; every other
            // mode uses 0 and 1.
            if (mType3==1) {
                return SharingCircleListFragment.newInstance(position + 2);
            } else {
                return SharingCircleListFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreData(RefreDataEvent event) {
        // Only in mode 1 does a type 3 event switch to the second tab, and setCurrentItem is
        // skipped when that tab is already showing.
        if (mType3==1) {
            if (event.type == 3) {
                int currentItem = mViewPager.getCurrentItem();
                if (currentItem != 1) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }
    }
}
