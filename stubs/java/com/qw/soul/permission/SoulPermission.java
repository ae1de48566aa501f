// Stand-in for SoulPermission 1.x (com.qw:soulpermission), not served by any registry here.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions with ContextCompat and asks the user through the activity that is
 * current, by way of a headless fragment that receives the system's answer. init must run first;
 * it keeps the application and follows which activity is current.
 */
public class SoulPermission {

    private static final SoulPermission sInstance = new SoulPermission();

    private static final String FRAGMENT_TAG = "soul_permission_request";

    private Application mApplication;

    private Activity mCurrentActivity;

    public static void init(Application application) {
        if (sInstance.mApplication == application) {
            return;
        }
        sInstance.mApplication = application;
        application.registerActivityLifecycleCallbacks(sInstance.mLifecycleCallbacks);
    }

    public static SoulPermission getInstance() {
        return sInstance;
    }

    public Permission checkSinglePermission(String permissionName) {
        return new Permission(permissionName, ContextCompat.checkSelfPermission(context(), permissionName));
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getPermissionsString();
        int[] results = new int[names.length];
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context(), names[i]);
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                missing.add(names[i]);
            }
        }
        Activity activity = mCurrentActivity;
        if (missing.isEmpty() || activity == null || activity.isFinishing()) {
            deliver(names, results, listener);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mNames = names;
        fragment.mListener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private Context context() {
        if (mApplication != null) {
            return mApplication;
        }
        return mCurrentActivity;
    }

    static void deliver(String[] names, int[] results, CheckRequestPermissionsListener listener) {
        List<Permission> refused = new ArrayList<>();
        Permission[] all = new Permission[names.length];
        for (int i = 0; i < names.length; i++) {
            all[i] = new Permission(names[i], results[i]);
            if (!all[i].isGranted()) {
                refused.add(all[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all);
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    /**
     * Asks for the permissions once it is attached and hands the system's answer to the listener.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x50;

        String[] mNames;

        CheckRequestPermissionsListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mNames == null) {
                // Recreated by the system after a restart: the listener is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mNames, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            // An interrupted request comes back empty: every permission counts as refused then.
            int[] results = new int[mNames.length];
            for (int i = 0; i < mNames.length; i++) {
                results[i] = i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
            }
            CheckRequestPermissionsListener listener = mListener;
            mListener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(mNames, results, listener);
        }
    }

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mCurrentActivity == activity) {
                mCurrentActivity = null;
            }
        }
    };
}
