/*
 * Holds per-flavor app configuration: feature labels, icon and category tables, connection
 * settings and a set of hooks a subclass can override. The base class gives fixed defaults: flags
 * that are mostly false with a few true, no-op actions, and null lookups. A subclass therefore
 * overrides only what its flavor changes. getHomelocalData joins the three classes_ arrays index
 * by index into ProdctBean rows for the home list, and modulenameArr pairs with moduleUrl in the
 * same way.
 */
package com.fenbetia.common.porjectsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenbetia.common.R;
import com.fenbetia.common.dao.ProdctBean;
import com.fenbetia.common.model.SHVideoBean;
import com.fenbetia.common.ui.baidu.AlbumActivity;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.WifiApplication;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseControlUtils {

    public static final String FLAVOR = "yoyo";
    public boolean isdushulang;
    public boolean mIsHeart;
    public int LEVEL = 16;
    public String HXG = "好习惯";
    public int ACCOUNT_LENGTH = 11;
    public String WLPZ = "网络配置";
    public String BDSB = "绑定设备";
    public String SWZ = "生物钟";
    public String PH = "排行";
    public String CC = "收藏";
    public String YCLB = "远程录播";
    public String KQYL = "开启语聊";
    public String SBYL = "设备音量";
    public String XZKZ = "行走控制";
    public String NCGL = "内存管理";
    public String SBSJ = "设备升级";
    public String YHZN = "用户指南";
    public String BC = "编程";
    public String XXJL = "学习记录";
    public String JJHJ = "紧急呼叫";
    public String FXQ = "分享圈";
    public String DGKZ = "灯光控制";
    public String TSKG = "童锁开关";
    
    public String BFQ = "播放球";

    public String LYPW = "蓝牙配网";
    public String YNZ = "云闹钟";
    public boolean isHongEn = false;
    public boolean isYoYo = false;
    public String DDKB = "点读课本";

    public String QWKZ = "趣味控制";
    /**
     * Built from the label fields when the instance is created. Instance initializers run in
     * source order, so each label used here must be declared above this array, or it would be
     * stored as null. Entry i pairs with moduleUrl[i], and both arrays hold 15 entries.
     */
    public String[] modulenameArr =

    {
            HXG, WLPZ, BDSB, SWZ, PH, CC, YCLB, KQYL, SBYL,
            YHZN, NCGL, SBSJ, XXJL, JJHJ, FXQ
    };
    /**
     * Icon for the modulenameArr entry at the same index; for example, index 0 pairs HXG with
     * haoxiguan_icon. Adding a module means inserting into both arrays at the same position.
     */
    public int[] moduleUrl = {

            R.drawable.haoxiguan_icon, R.drawable.wangloupeizi_icon,
            R.drawable.bangdingshebei_icon, R.drawable.shengwuzhong_icon,
            R.drawable.paihang_icon, R.drawable.shouchang_icon,
            R.drawable.jianting_icon, R.drawable.kaiqiyuliao_icon,
            R.drawable.shebeiyingliang_icon, R.drawable.yonghuzhinan_icon,
            R.drawable.neicunguanli_icon, R.drawable.ruanjianshengji_icon,
            R.drawable.record_icon, R.drawable.icon_emergencycall, R.drawable.icon_share_corridors
    };
    public boolean sanheyi = false;
    public BaseControlUtils() {
    }

    /**
     * Field initializers run before the empty constructor body even though they are declared after
     * it, so these settings are already set once construction finishes.
     */
    public String BASEURL = "http://media.example:833/";
    /**
     * 视频地址的IP/...
     */
    public String VIDEO_IP_ADDRESS = "media.example";

    public int PUB_PORT = 8784;
    public String sKey = "aaaaaaaa";
    public String ivParameter = "cccccccc";// 向量
    
    /**
     * Home-list categories; classes_icon and classes_sortid are read with the same index, so all
     * three arrays must keep 17 entries in matching order.
     */
    protected String[] classes_name = {"优选课堂", "语言启蒙", "健康安全", "童话乐园", "情商培养", "睡眠音乐", "宝贝英语", "小小科学", "成语课堂", "智慧故事", "观察思考", "经典国学", "历史故事", "自然科普", "知识疑问", "生活习惯", "宝宝巴士"};

    protected int[] classes_icon = {R.drawable.youxuanketang, R.drawable.yuyanqimeng, R.drawable.jiankanganquan, R.drawable.tonghualeyuan, R.drawable.qingshangpeiyang, R.drawable.shuimianyinyue, R.drawable.yinyuyuandi, R.drawable.xiaoxiaokexue, R.drawable.chengyuxuetang, R.drawable.zhihuigushi, R.drawable.guangchashikao, R.drawable.jingdianguoxue, R.drawable.lishigushi, R.drawable.ziyankepu, R.drawable.zishiyiwen, R.drawable.shenghuoxiguan, R.drawable.baby_basi_icon};

    /**
     * Sort ids do not follow list position: 语言启蒙, the second category, carries 2, and the last one
     * carries 22.
     */
    protected int[] classes_sortid = {0, 2, 3, 4, 6, 7, 8, 9, 14, 17, 13, 15, 16, 12, 18, 5,22};


    /**
     * 获取主页listview的数据
     */
    public ArrayList<ProdctBean> getHomelocalData() {
        // The loop runs to classes_name's length, so a subclass that supplies a shorter
        // classes_icon or classes_sortid causes an ArrayIndexOutOfBoundsException. For example, i
        // = 0 yields the name 优选课堂, the icon youxuanketang and sortid 0.
        ArrayList<ProdctBean> prodctBeens = new ArrayList<>();
        for (int i = 0; i < classes_name.length; i++) {
            ProdctBean prodctBean = new ProdctBean();
            prodctBean.url = classes_icon[i];
            prodctBean.name = classes_name[i];
            prodctBean.sortid = classes_sortid[i];
            prodctBeens.add(prodctBean);
        }
        return prodctBeens;
    }

    public Intent getBanner(Context context) {

        // Only builds the explicit Intent for AlbumActivity; the caller must start it.
        Intent it = new Intent(context, AlbumActivity.class);
        return it;
    }

    /**
     * 是否显示分享二维码
     */
    public boolean isShowShareQr() {
        // Feature flags in the base class return fixed answers, and a subclass overrides the ones
        // its flavor changes.
        return false;
    }

    public boolean newWifi() {
        return false;
    }

    public boolean smartWifihidden() {
        return true;
    }


    public boolean showBleWifi() {
        return false;
    }

    public boolean hasFFQ() {
        return false;
    }

    public boolean isDTYS() {
        return false;
    }

    public boolean isLJKJ() {
        return false;
    }

    public boolean isShowDianDuKeBen() {
        return true;
    }

    /**
     * Does nothing in the base class; the name and time affect no state unless a subclass
     * overrides this method.
     */
    public void setCloseTime(String name, String time) {
    }

    public boolean addDiyToList() {
        return false;
    }

    public void shStartWx(Context context) {
    }

    public Map<String, Integer> getFaceMap() {
        // Null by default, so callers need a null check unless a subclass supplies a map.
        return null;
    }

    public boolean getIsGotoLocal() {
        return false;
    }

    /**
     * home_btn_local_story 是否显示，是则为true
     */
    public boolean btn_Local_StoryIsShow() {
        return true;
    }

    public boolean isSH() {
        return false;
    }

    public Class<?> getBleConfigClass() {
        // Null by default, so callers must check it before use.
        return null;
    }

    public void startAISpeechListActivity(Context context, String txt) {
    }

    public boolean startMatchPattern() {
        return false;
    }

    public void login(Context context) {
    }

    public boolean canSMSLogin() {
        return false;
    }

    /**
     * 清除指定alise
     */
    public void delAlias(Context context) {
    }

    public void getAlias(Context context) {
    }

    public boolean isChatGlobal() {
        return false;
    }

    public void gotoStudy(Context ctx) {
    }

    public void gotoVideo(String url, Context ctx) {
    }

    public void gotoVideo(SHVideoBean bean, Context context) {
    }

    public void initBle(Activity context) {
    }

    public void appInit(WifiApplication wifiApplication) {
    }

    public void startCloudClockActivity(Activity context) {
    }

    public void showBindDeviceDialog(Context context, boolean hasBind) {
        // hasBind is ignored here, so the same dialog is shown whether or not a device is bound.
        DialogUtil.showBindDeviceDialod(context);
    }

    public boolean startDarkMode() {
        return false;
    }
}
