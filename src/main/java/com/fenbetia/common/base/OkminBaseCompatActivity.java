/*
 * Gives AppCompat screens a fixed setup sequence: onCreate locks portrait, inflates the layout
 * from getLayoutId, tints the status bar, wires the back button and then calls initView before
 * initData. Subclasses must supply those three abstract methods, and their layout must contain the
 * views that setBack and the title helpers look up. HTTP tags added through addTagtoOkhttp are
 * cancelled in onDestroy.
 */
package com.fenbetia.common.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.sharingcircle.util.StatusBarUtil;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;

public abstract class OkminBaseCompatActivity extends AppCompatActivity implements View.OnClickListener {

    protected Activity mContext;
    private ArrayList<String> mTag = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
        LogUtils.e(getClass().getSimpleName());
        // Set before setStatusBar runs, because getStatusBarColor reads mContext.
        mContext = this;
        // Must come before setBack and initView, since both look up views in this layout; setBack
        // calls methods on R.id.btn_back, so the layout needs that view.
        setContentView(getLayoutId());
        //沉浸式状态栏
        setStatusBar();
        if (ControlUtils.getInstance().startDarkMode()) {
            StatusBarUtil.setLightMode(this);
        }
        setBack();
        // initView runs before initData, so data loading can use the views found there.
        initView();
        initData();
    }

    /**
     * Overridable: a subclass can replace the tint entirely, or change only the color through
     * getStatusBarColor.
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getStatusBarColor());
    }

    protected int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.color_header);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (String tag : mTag) {
            OkHttpUtils2.getInstance().cancelTag(tag);
        }
    }

    public void addTagtoOkhttp(String tag) {
        mTag.add(tag);
    }

    /**
     * Called from onCreate for every screen, so a subclass whose layout lacks a back button must
     * override this.
     */
    public void setBack() {
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }


    public void setTitle(String headTitle) {
        ((TextView) findViewById(R.id.text_title)).setText(headTitle);
    }

    /**
     * Clicks on the R.id.skip view go to rightTextClick, which is an empty hook here.
     */
    public void setRightText(String headTitle) {
        TextView skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightTextClick();
            }
        });
        skip.setVisibility(View.VISIBLE);
        skip.setText(headTitle);
    }

    public void setRightVisible(int visible) {
       ((TextView) findViewById(R.id.skip)).setVisibility(visible);
    }

    protected void rightTextClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same broadcast as BaseActivity.onResume on each resume.
        Intent intent = new Intent("app_not_onforegroundsonghan");
        sendBroadcast(intent);
    }
}
