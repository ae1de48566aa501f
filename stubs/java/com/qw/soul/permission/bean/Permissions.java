// Stand-in for SoulPermission 1.x (com.qw:soulpermission), not served by any registry here.
package com.qw.soul.permission.bean;

/**
 * The names of the permissions asked for in one request.
 */
public class Permissions {

    private final String[] mPermissionNames;

    private Permissions(String[] permissionNames) {
        mPermissionNames = permissionNames;
    }

    public static Permissions build(String... permissionNames) {
        return new Permissions(permissionNames);
    }

    public String[] getPermissionsString() {
        return mPermissionNames;
    }
}
