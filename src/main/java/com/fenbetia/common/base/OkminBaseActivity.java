/*
 * Extends BaseActivity with cleanup of tagged HTTP requests: each tag collected through
 * addTagtoOkhttp is cancelled through OkHttpUtils2 once the activity is destroyed. It also makes
 * the back button simply finish the screen and lets many views route their clicks to onClick at
 * once.
 */
package com.fenbetia.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenbetia.common.R;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.ArrayList;

public class OkminBaseActivity extends BaseActivity {

    /**
     * Hides the Context-typed mContext in BaseActivity with an Activity-typed field; both point to
     * this after onCreate.
     */
    protected Activity mContext;
    private ArrayList<String> mTag = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the BaseActivity teardown; a duplicate tag in the list just cancels the same
        // tag again.
        for (String tag : mTag) {
            OkHttpUtils2.getInstance().cancelTag(tag);
        }
    }

    public void addTagtoOkhttp(String tag) {
        mTag.add(tag);
    }

    @Override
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

    /**
     * Clicks from each passed view go to onClick, which stays empty until a subclass overrides it.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }
}
