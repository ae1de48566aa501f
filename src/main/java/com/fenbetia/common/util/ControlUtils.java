package com.fenbetia.common.util;

import com.fenbetia.common.porjectsetting.BaseControlUtils;
import com.fenbetia.common.ui.wifi.diff.BleWifiNetworkingActivity2;

/**
 * Flavor switches of this build ("songhan"). Everything not overridden keeps the defaults of
 * BaseControlUtils.
 */
public class ControlUtils extends BaseControlUtils {
    private static ControlUtils sInstance;

    public static synchronized ControlUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ControlUtils();
        }
        return sInstance;
    }

    /**
     * Screen opened by the "蓝牙配网" module.
     */
    @Override
    public Class<?> getBleConfigClass() {
        return BleWifiNetworkingActivity2.class;
    }
}
