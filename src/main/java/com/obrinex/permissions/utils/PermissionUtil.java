/*
 * Static helpers for Android runtime permissions. They check whether one or several permissions
 * are granted, whether the manifest declares a permission, and whether the three must-have
 * permissions from PermissionConstants are all granted. They also open this app's system details
 * screen so the user can change permissions, check whether any location provider is on, and test
 * the platform version.
 */
package com.obrinex.permissions.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import static com.obrinex.permissions.utils.PermissionConstants.PERMISSION_MUST_HAVE;

/**
 * 权限工具类
 *
 */
public class PermissionUtil {

    /**
     * 单个权限是否授予
     */
    public static boolean isPermissionGranted(Context context, String permissionName) {
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否拥有此权限,传入的权限集中只要有任意一个权限被拒绝，则返回false
     *
     * @param context         上下文
     * @param permissionNames 权限集
     * @return true 拥有，false 不拥有
     */
    public static boolean isPermissionGranted(Context context, String... permissionNames) {
        boolean isGranted = true;
        // Stops at the first denied permission. An empty array returns true.
        for (String permission : permissionNames) {
            if (TextUtils.isEmpty(permission)) {
                // An empty or null name throws only if it comes before any denied permission.
                throw new NullPointerException("permissionNames cannot be null");
            }
            if (PackageManager.PERMISSION_DENIED == context.checkSelfPermission(permission)) {//被拒绝
                isGranted = false;
                break;
            }
        }
        return isGranted;
    }


    /**
     * 检测清单中是否声明了此权限
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        // Any exception, such as the package not being found, is swallowed, and the method returns
        // false.
        try {
            // GET_PERMISSIONS is needed, because it fills requestedPermissions with the
            // permissions the manifest asks for.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 判断最基本的3个权限是否授予
     */
    public static boolean isPermissionMustHaveGranted(Context context){
        // The array is passed straight in as the varargs, so the result is true only when all
        // three are granted.
        return isPermissionGranted(context,PERMISSION_MUST_HAVE);
    }

    /**
     * 跳转到应用详情设置页
     */
    public static void goIntentSettingForResult(Activity targetActivity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI aims the details screen at this app, not at the general settings list.
        Uri uri = Uri.fromParts("package", targetActivity.getPackageName(), null);
        intent.setData(uri);
        // The user's return comes back through the activity's onActivityResult with requestCode.
        targetActivity.startActivityForResult(intent,requestCode);
    }


    public static boolean checkGPSIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either the GPS or the network location provider is enabled, so network location
        // alone counts as open.
        return isGpsProvider || isNetworkProvider;
    }

    //判断版本是否不低于 Android O
    public static boolean versionCodeLargetO(){
        return android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O;
    }
}
