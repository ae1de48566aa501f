/*
 * Builds Intents for the app's screens. Each method creates and returns a new Intent without
 * starting anything, so the caller decides how and when to launch it. Most targets get no data.
 * jumpLeadActivity adds a fixed flag, jumpUserGuide adds a page address, and jumpSearch derives a
 * flag from the pin code stored in preferences at call time.
 */
package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenbetia.common.aispeech.HomeAISpeechActivity;
import com.fenbetia.common.diff.MoreActivity;
import com.fenbetia.common.ui.baidu.AlbumActivity;
import com.fenbetia.common.ui.baidu.MusicListActivity;
import com.fenbetia.common.ui.baidu.TypeActivity;
import com.fenbetia.common.ui.chat.ChatGlobalActivity;
import com.fenbetia.common.ui.chomp_resource_list.ClassesListActivity;
import com.fenbetia.common.ui.chomp_resource_list.SearchActivity;
import com.fenbetia.common.ui.clock.BiologyClockActivity;
import com.fenbetia.common.ui.device.BindDeviceActivity;
import com.fenbetia.common.ui.device.BindingDeviceActivity;
import com.fenbetia.common.ui.device.WalkingControlActivity;
import com.fenbetia.common.ui.login_register.ResetPasswordActivity2;
import com.fenbetia.common.ui.login_register.login4.Login4Activity;
import com.fenbetia.common.ui.other.CollectionActivity;
import com.fenbetia.common.ui.other.MemoryManageActivity;
import com.fenbetia.common.ui.other.UserGuideActivity;
import com.fenbetia.common.ui.personal.InfoUserOrToyActivity;
import com.fenbetia.common.ui.splash.SplashActivity;
import com.fenbetia.common.ui.textbook.DisplayAllBooksActivity;
import com.fenbetia.common.ui.textbook.DisplayTextBookActivity;
import com.fenbetia.common.ui.textbook.LearningRecordsActivity;
import com.fenbetia.common.ui.wifi.newwifi.NewWifi1Activity;
import com.fenbetia.common.ui.wifi.newwifi.ReadboySelectBindActivity;

public class JumpActivityUtil {
    /**
     * 闪屏
     *
     * @param context
     * @return
     */
    public static Intent jumpSplashActivity(Context context) {
        return new Intent(context, SplashActivity.class);

    }
    /**
     * 登录
     *
     * @param context
     * @return
     */
    public static Intent jumpLoginActivity(Context context) {
        // Nothing starts here. The caller passes the result to startActivity, and a caller that is
        // not an Activity context needs FLAG_ACTIVITY_NEW_TASK for that to work.
        return new Intent(context, Login4Activity.class);

    }
    /**
     * 重置密码
     *
     * @param context
     * @return
     */
    public static Intent jumpResetPasswordActivity(Context context){
        return new Intent(context, ResetPasswordActivity2.class);

    }

    /**
     * 注册
     *
     * @param context
     * @return
     */
    public static Intent jumpRegistActivity(Context context) {
        // Targets the same Login4Activity class as jumpLoginActivity and adds no extra, so the two
        // Intents are identical.
        return new Intent(context, Login4Activity.class);

    }

    /**
     * 连接wifi
     *
     * @param context
     * @return
     */
    public static Intent jumpLeadActivity(Context context) {
        Intent intent = new Intent(context, ReadboySelectBindActivity.class);
        // The value is always true here. The key "regist" must match the key the receiving screen
        // reads, or the flag is lost.
        intent.putExtra("regist", true);
        return intent;

    }
    /**
     * 跳转主页
     *
     * @param context
     * @return
     */
    public static Intent jumpHomeActivity(Context context) {
        return new Intent(context, HomeAISpeechActivity.class);

    }

    /**
     * 配置wifi
     *
     * @param context
     * @return
     */
    public static Intent jumpConfigWifi(Context context) {
        return new Intent(context, NewWifi1Activity.class);

    }
    /**
     * 跳转趣味课堂列表
     *
     * @param context
     * @return
     */
    public static Intent jumpChompClassesList(Context context) {
        return new Intent(context, ClassesListActivity.class);
    }

    /**
     * 跳转教材课堂列表
     *
     * @param context
     * @return
     */
    public static Intent jumpTextBookList(Context context) {
        return new Intent(context, DisplayTextBookActivity.class);
    }

    /**
     * 跳转搜索
     *
     * @param context
     * @return
     */
    public static Intent jumpSearch(Context context) {
        boolean isaispeech;
        String pincode = PreferenceUtil.getPinCode(context);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing pin code gives false
        // without a null check.
        if (TextUtils.isEmpty(pincode)) {
            isaispeech = false;
        } else {
            // The offset of 1 tests the second character. For example, "AS12" gives true and
            // "SA12" gives false. A one-character code such as "S" gives false without throwing,
            // because startsWith returns false when the offset leaves too little room.
            isaispeech = pincode.startsWith("S", 1);
        }

        Intent intent = new Intent(context, SearchActivity.class);
        // Computed fresh on every call from preferences, so the flag reflects the pin code at the
        // moment the Intent is built, not when the screen later opens.
        intent.putExtra("isaispeech", isaispeech);
        return intent;
    }
    /**
     * 使用指南
     *
     * @param context
     * @return
     */
    public static Intent jumpUserGuide(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        // The address is a fixed string in code and travels as a string extra under "adurl".
        intent.putExtra("adurl", "https://guide.example/wxpage/others/userguide.aspx");
        return intent;

    }
    /**
     * 跳转 教材课堂 所有教材列表
     *
     * @param context
     * @return
     */
    public static Intent jumpAllBookList(Context context) {
        return new Intent(context, DisplayAllBooksActivity.class);
    }
    /**

     *  绑定设备
     * @param context
     * @return
     */
    public static Intent jumpBindDevice(Context context) {
        // BindDeviceActivity, not the BindingDeviceActivity that jumpBindingDevice opens.
        return new Intent(context, BindDeviceActivity.class);
    }

    /**
     * 跳转百度Album
     *
     * @param context
     * @return
     */
    public static Intent jumpBaiduAlbum(Context context) {
        return new Intent(context, AlbumActivity.class);

    }

    /**
     * 跳转百度type
     *
     * @param context
     * @return
     */
    public static Intent jumpBaiduType(Context context) {
        return new Intent(context, TypeActivity.class);

    }
    /**
     * 跳转百度music
     *
     * @param context
     * @return
     */
    public static Intent jumpBaiduMusic(Context context) {
        return new Intent(context, MusicListActivity.class);
    }
    /**
     * 关于我们界面
     * @param context
     * @return
     */
    public static Intent jumpAboutMe(Context context){

        return new Intent(context, MoreActivity.class);

    }
    /**
     * 用户信息/宝贝信息界面
     * @param context
     * @return
     */
    public static Intent jumpInfoUserOrToy(Context context){
        return new Intent(context, InfoUserOrToyActivity.class);
    }
    /**
     * 启蒙早教 页面
     * @param context
     * @return
     */
    public static Intent jumpBiologyClock(Context context){
        return new Intent(context, BiologyClockActivity.class);
    }
    /**
     * 收藏夹界面
     * @param context
     * @return
     */
    public static Intent jumpCollection(Context context){
        return new Intent(context, CollectionActivity.class);
    }
    /**
     * 内存管理界面
     * @param context
     * @return
     */
    public static Intent jumpMemoryManage(Context context){
        return new Intent(context, MemoryManageActivity.class);
    }
    /**
     * Plain Intent with no extras, like most methods here. Only jumpLeadActivity, jumpSearch and
     * jumpUserGuide attach data.
     */
    public static Intent jumpLearningRecords(Context context) {
        return new Intent(context, LearningRecordsActivity.class);
    }

    /**
     * 跳转绑定设备界面 蓝牙
     *
     * @param context
     * @return
     */
    public static Intent jumpBindingDevice(Context context) {
        return new Intent(context, BindingDeviceActivity.class);

    }
    // 聊天界面
    public static Intent jumpConversationListAES(Context context){
        return new Intent(context, ChatGlobalActivity.class);

    }
    // 遛娃界面
    public static Intent jumpWalkingContronlActivity(Context context){
        // Each call returns a new Intent, so a caller may add its own flags or extras without
        // affecting any other caller.
        return new Intent(context, WalkingControlActivity.class);

    }
}
