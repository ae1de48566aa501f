package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;

import com.fenbetia.common.R;
import com.fenbetia.common.aispeech.AISpeechListActivity;
import com.fenbetia.common.diff.video.DetailPlayer;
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
     * The device tab's modules: the common ones, then the toy's light and child-lock switches and
     * its walking-control and programming screens.
     */
    public ControlUtils() {
        modulenameArr = new String[]{
                HXG, WLPZ, BDSB, SWZ, PH, CC, YCLB, KQYL, SBYL,
                YHZN, NCGL, SBSJ, XXJL, JJHJ, FXQ, DGKZ, TSKG, XZKZ, BC
        };
        moduleUrl = new int[]{
                R.drawable.haoxiguan_icon, R.drawable.wangloupeizi_icon,
                R.drawable.bangdingshebei_icon, R.drawable.shengwuzhong_icon,
                R.drawable.paihang_icon, R.drawable.shouchang_icon,
                R.drawable.jianting_icon, R.drawable.kaiqiyuliao_icon,
                R.drawable.shebeiyingliang_icon, R.drawable.yonghuzhinan_icon,
                R.drawable.neicunguanli_icon, R.drawable.ruanjianshengji_icon,
                R.drawable.record_icon, R.drawable.icon_emergencycall, R.drawable.icon_share_corridors,
                R.drawable.dengguangkongzhi_icon, R.drawable.tongsuokaiguan_icon,
                R.drawable.xingzoukongzhi_icon, R.drawable.biancheng_icon
        };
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

    /**
     * Opens the video screen for a video code (sent in a chat message); the screen looks the video
     * up itself. Callers include a Service, hence a new task.
     */
    @Override
    public void gotoVideo(String vcode, Context ctx) {
        Intent intent = new Intent(ctx, DetailPlayer.class);
        intent.putExtra("VCODE", vcode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
