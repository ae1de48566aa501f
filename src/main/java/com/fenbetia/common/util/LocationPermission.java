/*
 * Wraps one Activity to check whether location app-ops are blocked, whether Wi-Fi is on, and
 * whether the GPS provider is enabled, and reports through a single success/error listener.
 * checkLocationPermission reads app-op modes through reflection. showGPSContacts does one of three
 * things: it opens location settings, requests runtime permissions, or reads the last known
 * location. Only the last of these reports to the listener. Results are dropped while no listener
 * is set, so setOnLocationPermissonResult should come first.
 */
package com.fenbetia.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.List;

public class LocationPermission {
    /**
     * 定位权限设置操作成功与失败
     */
    public interface onLocationPermissonResult {
        /**
         * Fired when no checked app-op is ignored, or when a last known position exists.
         */
        void success();

        /**
         * Fired when either app-op is ignored, or when no last known position is available.
         */
        void error();
    }

    /**
     * Serves as the context for system services, permission checks and launching settings, and is
     * held for the life of this object.
     */
    private Activity mActivity;

    public LocationPermission(Activity activity) {
        mActivity = activity;
    }

    private LocationManager  lm;
    private onLocationPermissonResult mOnLocationPermissonResult;


    /**============================= 定位相关      ================================================ **/
    private static final int PRIVATE_CODE = 1315; //开启GPS权限
    //定位权限
    static final String[] LOCATIONGPS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The request code passed to requestPermissions. The Activity sees this value in
     * onRequestPermissionsResult.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;

    /**
     * 检测定位权限是否开启
     */
    public void checkLocationPermission() {
        // 2 = OP_GPS, 1 = OP_FINE_LOCATION
        int op = checkOp(mActivity,
                2, "android:fine_location");
        // Both calls pass the same string. checkOp uses it only in its fallback path.
        int op2 = checkOp(mActivity,
                1, "android:fine_location");
        // 1 = MODE_IGNORED
        if (1 == op || 1 == op2) {
            LogUtils.e("无定位权限");
            if (mOnLocationPermissonResult != null) {
                mOnLocationPermissonResult.error();
            }
        } else {
            // Any mode other than 1 counts as success, including the -1 that checkOp returns when
            // it cannot run the check.
            if (mOnLocationPermissonResult != null) {
                mOnLocationPermissonResult.success();
            }
            LogUtils.e("有定位权限");
        }
    }

    /**
     * 获取定位权限是否开启
     *
     * @param context
     * @param op
     * @param opStr
     * @return
     */
    private int checkOp(Context context, int op, String opStr) {
        // Below API 19 no check runs and -1 comes back, which checkLocationPermission treats as
        // allowed.
        if (Build.VERSION.SDK_INT >= 19) {
            Object mAppOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            Class mAppOpsManagerClass = mAppOpsManager.getClass();
            Method checkOp = null;
            try {
                // Reaches the hidden int-based checkOp through reflection. If the method is absent
                // or blocked, control passes to the catch.
                checkOp = mAppOpsManagerClass.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int invoke = (Integer) checkOp.invoke(mAppOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return invoke;
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // noteOp records the access as well as checking it, and it takes the uid from
                    // ApplicationInfo rather than from Binder.
                    return AppOpsManagerCompat.noteOp(context, opStr, context.getApplicationInfo().uid, context.getPackageName());
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }
    /**
     * @Description 检测wifi是否打开
     */
    public boolean checkWifiIsEnable(){
        // The WifiManager is cached in a static field of another class, so all instances reuse the
        // first one fetched. The application context keeps that cache from holding an Activity.
        if (com.fenbetia.talkypenlibrary.util.LogUtils.wifiManager==null) {
            com.fenbetia.talkypenlibrary.util.LogUtils.wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return com.fenbetia.talkypenlibrary.util.LogUtils.wifiManager != null
                && com.fenbetia.talkypenlibrary.util.LogUtils.wifiManager.isWifiEnabled();
    }
    /**
     * 开启定位
     */

    //查看开启定位服务的界面
    public void showGPSContacts() {
        //获取开启gps定位服务的链接，并处理相关逻辑
        lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as off here.
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) {//开了定位服务
            if (Build.VERSION.SDK_INT >= 23) {//判断是否为android6.0系统版本，如果是，需要动态添加权限
                // requestPermissions returns at once and notifies no listener. The answer arrives
                // later in the Activity's onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// 没有权限，申请权限。
                    ActivityCompat.requestPermissions(mActivity, LOCATIONGPS, BAIDU_READ_PHONE_STATE);
                } else {
                    getLocation();//此方法就是定位后要进行的操作
                }
            } else {
                getLocation();
            }
        } else {
            ToastUtils.showError("配网需要开启GPS定位服务,请开启");
            Intent getAlarm = new Intent();
            getAlarm.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // No listener call here either. The return from settings reaches the Activity's
            // onActivityResult with request code 1315.
            mActivity.startActivityForResult(getAlarm, PRIVATE_CODE); //此为设置完成后返回到获取界面
        }
    }

    /**
     * 获取GPS位置信息
     */
    private void getLocation() {
        LogUtils.e("定位服务已开启");
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        String provider;
        // The first enabled provider in the order getProviders returns is used. The Criteria path
        // runs only when none are enabled.
        if (providers.size() > 0) {
            provider = providers.get(0);
        } else {
            //如果找不到，选择一个提供器
            Criteria criteria = new Criteria();
            //要求低耗电
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            //要求高精度
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            //不要求海拔
            criteria.setAltitudeRequired(false);
            //不要求方位
            criteria.setBearingRequired(false);
            //允许产生资费
            criteria.setCostAllowed(true);
            provider = locationManager.getBestProvider(criteria, true);
        }

        Location location;
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission it returns silently, and the listener is not
            // called.
            return;
        }
        LogUtils.e("provider===" + provider);
        // Only the cached last fix is read and no updates are requested. A device with no stored
        // fix gives null, and the listener gets error().
        location = locationManager.getLastKnownLocation(provider);
        updateLocation(location);
    }

    /**
     * 更新位置信息
     *
     * @param location
     */
    private void updateLocation(Location location) {
        if (location != null) {
            LogUtils.e("维度：" + location.getLatitude() + "\n" + "经度" + location.getLongitude());
            if (mOnLocationPermissonResult != null) {
                mOnLocationPermissonResult.success();
            }
        } else {
            LogUtils.e("无法获取到位置信息");
            if (mOnLocationPermissonResult != null) {
                mOnLocationPermissonResult.error();
            }
        }
    }


    /**============================= 定位相关      ================================================ **/


    /**
     * 设置监听事件
     * @param onLocationPermissonResultListener
     */
    public void setOnLocationPermissonResult(onLocationPermissonResult onLocationPermissonResultListener) {
        // A new listener affects only later reports. Passing null silences them.
        mOnLocationPermissonResult = onLocationPermissonResultListener;
    }

}
