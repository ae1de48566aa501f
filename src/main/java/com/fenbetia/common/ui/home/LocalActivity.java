package com.fenbetia.common.ui.home;

import android.os.Bundle;
import android.view.View;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;

/**
 * The local story list (LocalFragment) as a screen of its own, with a title bar and back.
 */
public class LocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        setBack();
        setTitle(getString(R.string.home_local_story));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.layout_fragment, new LocalFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
