/*
 * Drives home-screen tab navigation by overriding the parent's tab dispatch and fragment
 * switching, and adds a Wi-Fi listener and a storage-permission prompt. displayUpdate maps a tab
 * index either to a fragment shown through updateFragment or to a separate activity, and some tabs
 * first require a bound device. updateFragment keeps one visible fragment in R.id.layout_fragment
 * and tracks it in mCurFragment. onCreate registers the Wi-Fi listener and onDestroy unregisters
 * it, so those two steps must stay paired.
 */
package com.fenbetia.common.aispeech;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.device.WalkingControlActivity;
import com.fenbetia.common.ui.home.HomeActivity;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JumpActivityUtil;
import com.fenbetia.common.util.MyUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.SeletorFragmentUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.common.util.WifiListener;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.Calendar;

public class HomeAISpeechActivity extends HomeActivity {

    /**
     * Alternate content fragment for tab 0, created lazily only when the stored pin code has 'S'
     * as its second character.
     */
    public Fragment mContentFragment2;
    /**
     * Fragment currently shown; it is null until the first switch and is used to hide the previous
     * fragment and to skip redundant switches.
     */
    private Fragment mCurFragment;
    /**
     * Non-null only between registration in onCreate and unregistration in onDestroy.
     */
    private WifiListener mWifiListener=null;
    private MsgDialog mMsgDialogCAMERA;

    @Override
    public void updateFragment(Fragment targetFragment) {
        // Re-selecting the visible fragment returns early, so no transaction is committed and the
        // fragment is not hidden.
        if (targetFragment.equals(mCurFragment)) {
            return;
        }

        FragmentManager FM = getFragmentManager();
        FragmentTransaction transaction = FM.beginTransaction();
        // A fragment is added once and afterwards only shown or hidden, so its state survives tab
        // switches instead of being recreated.
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.layout_fragment, targetFragment);
        } else {
            transaction.show(targetFragment);
        }
        //第一次切换时 mCurFragment 为 null
        if (mCurFragment != null) {
            transaction.hide(mCurFragment);
        }
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        transaction.commit();
        // Recorded after the commit so that the next call hides this fragment.
        mCurFragment = targetFragment;
    }


    @Override
    public void displayUpdate(int index) {
        // Indices 0, 3 and the non-QWKZ branch of 4 update currentTabIndex and the tab highlight;
        // index 1 and the QWKZ branch of 4 start another activity and leave the highlighted tab
        // unchanged; index 2 switches tabs only when a device is bound. Any other index does
        // nothing.
        switch (index) {
            case 0://AI助理
                currentTabIndex = index;
                setTagBg(currentTabIndex);
                if (mContentFragment == null) {
                    mContentFragment = SeletorFragmentUtil.ContentFragment();
                }
                String pinCodes = PreferenceUtil.getPinCode(mContext);
                // startsWith with offset 1 tests the second character: "AS12" selects
                // mContentFragment2, while "SA12" or an empty code selects mContentFragment.
                // mContentFragment is created in either case.
                if (!TextUtils.isEmpty(pinCodes) && pinCodes.startsWith("S", 1)) {
                    if (mContentFragment2 == null) {
                        mContentFragment2 = SeletorFragmentUtil.ContentFragment2();
                    }
                    updateFragment(mContentFragment2);
                }else {
                    updateFragment(mContentFragment);
                }
                break;
            case 1://随时
                Intent intent;
                if (MyUtils.isBindDevice(this)) {
                    intent=JumpActivityUtil.jumpConversationListAES(mContext);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    DialogUtil.showBindDeviceDialod(this);
                }
                break;
            case 2://本地
                // Without a bound device only a dialog appears, and the current tab stays
                // selected.
                if (!MyUtils.isBindDevice(mContext)) {
                    DialogUtil.showBindDeviceDialod(mContext);
                } else {
                    currentTabIndex = index;
                    setTagBg(currentTabIndex);
                    if (mLocalFragment == null) {
                        mLocalFragment = SeletorFragmentUtil.LocalFragment();
                    }
                    updateFragment(mLocalFragment);
                }
                break;
            case 3://个人
                currentTabIndex = index;
                setTagBg(currentTabIndex);
                if (mPersonalFragment == null) {
                    mPersonalFragment = SeletorFragmentUtil.PersonalFragment();
                }
                updateFragment(mPersonalFragment);
                break;
            case 4://宠物设备
                //先判断设备类型，再判断有没有绑定设备
                String name = device_k.getText().toString();
                // The device label text decides the branch: a value equal to QWKZ opens
                // WalkingControlActivity instead of showing a tab.
                if (name.equals(ControlUtils.getInstance().QWKZ)){
                    if (MyUtils.isBindDevice(this)) {
                        intent = new Intent(mContext, WalkingControlActivity.class);
                        startActivity(intent);
                    } else {
                        DialogUtil.showBindDeviceDialod(this);
                    }
                }else {
                    currentTabIndex = index;
                    setTagBg(currentTabIndex);
                    if (mDeviceFragment == null) {
                        mDeviceFragment = SeletorFragmentUtil.DeviceFragment();
                    }
                    updateFragment(mDeviceFragment);
                }
                break;
        }
    }

    private void reWifiListener(){
        // The null check means a second call does not register another listener while one is
        // active.
        if (mWifiListener==null){
            mWifiListener=new WifiListener(this);
            mWifiListener.register();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises SoulPermission, whose instance is later used by showDialog and
        // setPermissions.
        SoulPermission.init(WifiApplication.getInstance());
        reWifiListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering lets a later reWifiListener call register a fresh
        // listener.
        if (mWifiListener!=null){
            mWifiListener.unregister();
            mWifiListener=null;
        }
    }

    void showDialog(){
        // Returns immediately when READ_EXTERNAL_STORAGE is already granted, so the prompt appears
        // only while that permission is missing.
        boolean granted = SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE).isGranted();
        if (granted)return;
        // A new dialog is built only if none exists or the previous one is no longer showing, so
        // prompts do not stack.
        if (mMsgDialogCAMERA==null || !mMsgDialogCAMERA.isShowing()) {
            mMsgDialogCAMERA = new MsgDialog(this);
            mMsgDialogCAMERA.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialogCAMERA.dismiss();
                    // The permission request starts only after the user confirms; cancel just
                    // closes the dialog.
                    setPermissions();
                }

                @Override
                public void cancel() {
                    mMsgDialogCAMERA.dismiss();
                }
            });
            mMsgDialogCAMERA.show();
            mMsgDialogCAMERA.setFile();
            // Calendar.MONTH is zero-based, hence the +1: in March mymoth is stored as 3. The
            // month and day are saved each time the prompt is shown.
            Calendar ca= Calendar.getInstance();
            int mymoth=ca.get(Calendar.MONTH) + 1;
            int myday=ca.get(Calendar.DAY_OF_MONTH);
            Sp.setInt("mymoth",mymoth);
            Sp.setInt("myday",myday);
        }
    }

    private void setPermissions() {
        // Reached only from the dialog's ensure callback.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                    }
                });
    }


}
