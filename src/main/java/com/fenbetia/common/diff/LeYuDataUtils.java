/*
 * Picks the personal center banner drawable for the time of day. It reads the hour from
 * CurrentTime: 6 to 11 gives the morning banner, 12 to 18 the noon banner, and 19 to 5 the night
 * banner.
 */
package com.fenbetia.common.diff;

import com.fenbetia.common.R;
import com.fenbetia.common.util.CurrentTime;
import com.fenbetia.common.util.LogUtils;

public class LeYuDataUtils {
    private static int[] personbgArr = new int[]{
            R.drawable.banner_center_morning,
            R.drawable.banner_center_noon,
            R.drawable.banner_center_night
    };

    /**
     * description：获取个人中心背景
     */
    public static int getPersonalBg() {
        String currentTime = CurrentTime.getCurrentTime();
        LogUtils.e(currentTime);
        // Takes the text before the first colon as the hour; for example "14:05" gives 14 and so
        // the noon banner.
        String substring = currentTime.split(":")[0];
        int i = Integer.parseInt(substring);
        if (i >= 6 && i < 19) {
            if (i >= 6 && i < 12) {//早晨
                return personbgArr[0];
            } else {//中午
                return personbgArr[1];
            }
        } else {//晚上
            return personbgArr[2];
        }
    }
}
