/*
 * Groups permission names into two fixed arrays: three for phone state and external storage, and
 * two for coarse and fine location.
 */
package com.obrinex.permissions.utils;

import android.Manifest;

public class PermissionConstants {
    //筑牢3个权限
    public static final String[] PERMISSION_MUST_HAVE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //wifi设置的 2个权限
    public static final String[] PERMISSION_NETCONFIG = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
}
