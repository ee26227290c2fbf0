/*
 * Small Android helpers: one checks whether external storage is mounted, one checks whether the
 * Play Store package is installed, and one opens this app's page in that store.
 */
package com.elnolor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

/**
 * Android下常用方法
 */
public class AndroidUtil {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * 是否存在SD卡
     */
    public static boolean existSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 是否安装了Google Play
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            // Flag 0 asks for no extra package data; NameNotFoundException means the package is
            // absent.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开Google Play中本应用的页面
     */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(PLAY_STORE_PACKAGE);
        // NEW_TASK lets a non-Activity context start the store. Without the store installed,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
