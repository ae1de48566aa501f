package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;

import com.fenbetia.common.aispeech.AISpeechListActivity;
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

    /**
     * The search screen's AI mode: the AI track list searching for txt.
     */
    @Override
    public void startAISpeechListActivity(Context context, String txt) {
        context.startActivity(new Intent(context, AISpeechListActivity.class).putExtra("searchname", txt));
    }

    /**
     * Home starts ChatService, which keeps the family chat's socket and stores new messages for
     * the chat screen (its "chat_updata_msgsonghan" broadcast carries this flavor's name).
     */
    @Override
    public boolean isChatGlobal() {
        return true;
    }
}
