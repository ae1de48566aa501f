package com.fenbetia.common.util;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.fenbetia.common.dao.DaoMaster;
import com.fenbetia.common.dao.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qw.soul.permission.SoulPermission;
import com.tencent.mmkv.MMKV;

/**
 * The Application of the app (named in the manifest). Sets up the key/value store, image loading,
 * permissions and the two greenDAO databases, and is the app-wide Context.
 */
public class WifiApplication extends Application {
    private static WifiApplication sInstance;

    /**
     * Password of the last Wi-Fi sent to the toy.
     */
    public static String wifiPasswd;

    private Handler mHandler;
    private DaoSession mWifiDaoSession;
    private DaoSession mAudioListDaoSession;

    public static WifiApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        // Before anything touches SpUtils, whose static field opens the default MMKV.
        MMKV.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SoulPermission.init(this);
        mWifiDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "wifi.db").getWritableDb()).newSession();
        mAudioListDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "audiolist.db").getWritableDb()).newSession();
        ControlUtils.getInstance().appInit(this);
    }

    /**
     * Handler on the main looper.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Whether the play overlay service may run: it draws over other apps, which needs the
     * "display over other apps" permission from Android 6 on.
     */
    public boolean checkService() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    /**
     * Session of "wifi.db" (saved Wi-Fi passwords).
     */
    public DaoSession getWifiDaoInstant() {
        return mWifiDaoSession;
    }

    /**
     * Session of "audiolist.db" (cached file lists per category).
     */
    public DaoSession getAudioListDaoInstant() {
        return mAudioListDaoSession;
    }
}
