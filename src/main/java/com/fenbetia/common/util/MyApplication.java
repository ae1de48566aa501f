package com.fenbetia.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so they can all be closed at once (log-out, re-login). The second
 * list is for the video player screens.
 */
public class MyApplication {
    private static MyApplication sInstance;

    private final List<Activity> mActivities = new ArrayList<>();
    private final List<Activity> mActivities2 = new ArrayList<>();

    public boolean instancePlay;

    public static synchronized MyApplication getInstance() {
        if (sInstance == null) {
            sInstance = new MyApplication();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void delActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every activity added with addActivity and empties the list.
     */
    public void exitActivity() {
        finishAll(mActivities);
    }

    public void addActivity2(Activity activity) {
        mActivities2.add(activity);
    }

    public void exitActivity2() {
        finishAll(mActivities2);
    }

    private static void finishAll(List<Activity> activities) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
