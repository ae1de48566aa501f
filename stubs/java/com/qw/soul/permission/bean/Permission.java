// Stand-in for SoulPermission 1.x (com.qw:soulpermission), not served by any registry here.
package com.qw.soul.permission.bean;

import android.content.pm.PackageManager;

/**
 * One permission and the state the system reported for it.
 */
public class Permission {

    public String permissionName;

    public int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String toString() {
        return permissionName + (isGranted() ? " granted" : " denied");
    }
}
