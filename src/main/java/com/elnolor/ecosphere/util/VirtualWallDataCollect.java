/*
 * Builds a JSON record of one virtual-wall operation together with app, phone and robot details,
 * logs it, and posts it through NetworkThread to a fixed endpoint. Both callbacks only log the
 * reply. The host comes from the system property iot.lan.host, with a built-in fallback. One
 * Volley RequestQueue is created on first use and shared by later posts.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.network.NetworkThread;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟墙数据收集
 */

public class VirtualWallDataCollect {

    private static String TAG = "VirtualWallDataCollect";

    /**
     * The endpoint is resolved once, when the class is initialized, so changing the system
     * property afterwards has no effect.
     */
    private static String  url = "http://" + System.getProperty("iot.lan.host", "203.0.113.10") + ":8082/ESTCloudV2/Cloud_VirtualWall_V2New";

    private static RequestQueue mQueue;

    /**
     * 上传虚拟墙操作日志
     * @param context
     * @param account        取"@"之前的部分作为RobotNo
     * @param OperateSeriaNo     操作流水
     * @param wallType       设置的虚拟墙类型
     * @param operateType       操作类型
     * @param robotType     主机类型
     * @param firmwareVersion   主机固件版本
     */
    public static void pushNetConfigLog(final Context context, String account, String OperateSeriaNo, String wallType, String operateType
            , String robotType, String firmwareVersion) {

        JSONObject jsonObject = new JSONObject();
        String account_ = "";
        // RobotNo is the account text before the first '@': "abc@x" gives "abc". An account
        // without '@' is used whole, and null or empty gives "".
        if (!TextUtils.isEmpty(account)) {
            account_ = account.contains("@") ? account.substring(0, account.indexOf("@")) : account;
        }
        try {
            jsonObject.put("OperateSeriaNo", OperateSeriaNo);
            jsonObject.put("WallType", wallType);
            jsonObject.put("OperateType", operateType);
            // The operation time is taken on the phone at send time, formatted in the default time
            // zone.
            jsonObject.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // The Account field is filled from GlobalInfo's IoT user id, not from the account
            // parameter, which feeds only RobotNo.
            jsonObject.put("Account", GlobalInfo.getInstance().getIOTUserId() );
            jsonObject.put("AppType", "1");
            jsonObject.put("AppVersion", getCurrentVersion(context));
            jsonObject.put("PhoneType", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            jsonObject.put("PhoneVersion", android.os.Build.VERSION.RELEASE);
            jsonObject.put("RobotNo", account_);
            jsonObject.put("RobotType", robotType);
            jsonObject.put("FirmwareVersionNO", firmwareVersion);

            jsonObject.put("IP", "");
            jsonObject.put("Country", "ja_JP");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i("VirtualWallDataCollect", jsonObject.toString());
        NetworkThread.getInstance().commitjsonObject(context, getmQueue(context), 1, url, jsonObject.toString(),  false, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String result) {
                Logger.i(TAG, "success::" + result);
            }

            @Override
            public void fail(String result) {
                Logger.i(TAG, "fail::" + result);
            }
        });
    }

    /**
     * Returns the installed package's versionName, or "" if the package lookup fails.
     */
    private static String getCurrentVersion(Context context) {
        PackageInfo info;
        String versionName = "";
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static RequestQueue getmQueue(Context context) {

        // The queue is created from the first context passed in and reused on every later call.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        return  mQueue;
    }
}
