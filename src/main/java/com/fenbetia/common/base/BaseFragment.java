package com.fenbetia.common.base;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/**
 * Base of the tab and list fragments: keeps the host activity and is the click listener of its
 * views (subclasses override onClick when they register themselves).
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivityBase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivityBase = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
