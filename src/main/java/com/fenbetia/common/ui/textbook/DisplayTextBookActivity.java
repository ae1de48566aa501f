/*
 * Hosts a three-tab screen for point-read books: onCreate reads a sort id, a title and a boolean
 * flag from the launching intent, then initView wires the three tab TextViews and shows the first
 * page. Clicking a tab highlights it through setDisplayMode and, unless it is already the current
 * page, swaps in a new fragment through updateFragment and records the new index in
 * currtPageIndex. The sort id is kept in a static field so PressFragment can read it when it
 * builds its request, which relies on onCreate having set it before the fragment loads.
 */
package com.fenbetia.common.ui.textbook;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;

/**
 * 点读读物详情列表
 */

public class DisplayTextBookActivity extends BaseActivity {
    /**
     * Static so the hosted fragments can read it directly; PressFragment passes it to its book
     * list request. Each onCreate overwrites it, so the most recently created instance's value is
     * the one seen.
     */
    public static String sortid;
    public static String mTitle;
    private TextView mPress, mRank, mCollect, title;
    private FrameLayout frameLayout;
    /**
     * -1 means no page has been shown yet; initView sets it to TEXTBOOK_PRESS right after showing
     * the first fragment.
     */
    private int currtPageIndex = -1;
    private Boolean mIs_textbookpress=false;//是否显示点读下载的点读书内容


    /**
     * Intent extra keys and tab indices; the indices are the values passed to setDisplayMode and
     * stored in currtPageIndex.
     */
    interface TextBookUntil {
        String SORTID = "sortid";
        String TEXTBOOKPRESS = "textbook_press";
        int TEXTBOOK_PRESS = 0;
        int TEXTBOOK_RANK = 1;
        int TEXTBOOK_COLLECT = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_alltextbook);

        Intent intent=getIntent();
        // A missing boolean extra gives false, and missing string extras leave sortid and mTitle
        // null.
        mIs_textbookpress=intent.getBooleanExtra(TextBookUntil.TEXTBOOKPRESS,false);
        sortid=intent.getStringExtra(TextBookUntil.SORTID);
        mTitle=intent.getStringExtra("title");
        setTitle(mTitle);
        initView();
    }

    private void initView() {
        frameLayout = findViewById(R.id.layout_fragment);
        setBack();

        mPress = findViewById(R.id.press);
        mPress.setOnClickListener(this);
        mRank = findViewById(R.id.rank);
        mRank.setOnClickListener(this);
        mCollect = findViewById(R.id.collect);
        mCollect.setOnClickListener(this);
        // The press tab is the initial page. The index is recorded after the fragment is shown, so
        // a first click on press only re-applies the highlight and does not rebuild the page.
        setDisplayMode(TextBookUntil.TEXTBOOK_PRESS);
        updateFragment(new PressFragment());
        currtPageIndex = TextBookUntil.TEXTBOOK_PRESS;
    }

    /**
     * 设置不同点读书的样式
     */
    private void setDisplayMode(int index) {
        // All backgrounds are cleared first so that only the tab matching index keeps the
        // highlight; an index outside the three cases leaves every tab unhighlighted.
        mPress.setBackgroundDrawable(null);
        mRank.setBackgroundDrawable(null);
        mCollect.setBackgroundDrawable(null);
        mPress.setBackgroundDrawable(null);
        mRank.setBackgroundDrawable(null);
        mCollect.setBackgroundDrawable(null);
        switch (index) {
            case TextBookUntil.TEXTBOOK_PRESS:
                mPress.setBackgroundResource(R.drawable.press_rank_collect_textview_bg);
                break;
            case TextBookUntil.TEXTBOOK_RANK:
                mRank.setBackgroundResource(R.drawable.press_rank_collect_textview_bg);
                break;
            case TextBookUntil.TEXTBOOK_COLLECT:
                mCollect.setBackgroundResource(R.drawable.press_rank_collect_textview_bg);
                break;
        }

    }

    /**
     * replace drops whatever fragment is in the container and adds a new instance, so a page's
     * state is not kept when switching tabs and coming back.
     */
    private void updateFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_fragment,fragment);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The highlight is set before the current-page check, so clicking the tab already shown
        // re-applies its style but does not recreate its fragment.
        switch (view.getId()){
            case R.id.press:
                setDisplayMode(TextBookUntil.TEXTBOOK_PRESS);
                if (currtPageIndex == TextBookUntil.TEXTBOOK_PRESS) {
                    return;
                }
                updateFragment(new PressFragment());
                currtPageIndex = TextBookUntil.TEXTBOOK_PRESS;
                break;
            case R.id.rank:
                setDisplayMode(TextBookUntil.TEXTBOOK_RANK);
                if (currtPageIndex == TextBookUntil.TEXTBOOK_RANK) {
                    return;
                }
                updateFragment(new RankFragment());
                currtPageIndex = TextBookUntil.TEXTBOOK_RANK;
                break;
            case R.id.collect:
                setDisplayMode(TextBookUntil.TEXTBOOK_COLLECT);
                if (currtPageIndex == TextBookUntil.TEXTBOOK_COLLECT) {
                    return;
                }
                updateFragment(new CollectFragment());
                currtPageIndex = TextBookUntil.TEXTBOOK_COLLECT;
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
