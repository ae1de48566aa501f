/*
 * An OrientationEventListener built in the constructor maps each sensor angle to portrait or one
 * of the two landscape sides and asks the activity for that orientation. mScreenType remembers the
 * last request, so repeated readings in the same band cause no new call. The listener is enabled
 * at once, so sensing starts on construction and lasts until releaseListener() disables it.
 */
package com.fenbetia.common.diff.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Turns the activity with the phone: follows the sensor between portrait and the two landscape
 * sides and keeps the orientation last set, until releaseListener(). The player is not needed for
 * that.
 */
public class OrientationUtils3 {

    private Activity mActivity;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Starts as portrait, so a first reading in the portrait band requests nothing.
     */
    private int mScreenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils3(Activity activity, GSYVideoPlayer videoPlayer) {
        mActivity = activity;
        mOrientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int screenType;
                // Bands: 0 to 30 and 330 to 359 give portrait, 240 to 300 landscape, 60 to 120
                // reverse landscape; angles in the gaps, such as 45 or 200, return early and keep
                // the last orientation.
                if (rotation <= 30 || rotation >= 330) {
                    screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (rotation >= 240 && rotation <= 300) {
                    screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (rotation >= 60 && rotation <= 120) {
                    screenType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    return;
                }
                if (screenType != mScreenType) {
                    mScreenType = screenType;
                    mActivity.setRequestedOrientation(screenType);
                }
            }
        };
        mOrientationEventListener.enable();
    }

    public void releaseListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }
}
