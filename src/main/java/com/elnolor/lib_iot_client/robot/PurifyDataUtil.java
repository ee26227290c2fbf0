/*
 * Builds JSON requests for air purifier data and posts them through NetRequestUtil, with results
 * arriving later through listener callbacks. The two log methods send the same "Pull" request to
 * the log server's log.do, differing only in the "k" key, and parse the reply through
 * DataParseUtil. GetPM25 posts to air.do on the app server and copies the fields it finds into an
 * AirQuality. A JSONException while building a request is reported at once as jsonDataErr, and no
 * request is sent.
 */
package com.elnolor.lib_iot_client.robot;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.PurifyLogsListener;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PurifyDataUtil {

    Context context;

    /**
     * Keeps the application context instead of the one passed in, so this instance does not hold a
     * shorter-lived context.
     */
    public PurifyDataUtil(Context context){
        this.context = context.getApplicationContext();
    }

    /**
     * 请求空气净化器开始净化的日志
     * @param did 空气净化器ID
     * @param deviceType 空气净化器类型
     * @param limit 日志的条数
     *
     * @param purifyLogsListener 回调监听
     */
    @SuppressLint("DefaultLocale")
    public void GetPurifyStartLogs(String did,  IOTDeviceType deviceType, long mnst, long mxts, boolean asc, int limit, PurifyLogsListener purifyLogsListener){
        // With no listener there is nowhere to deliver results, so no request is made.
        if (purifyLogsListener == null){
            return;
        }
        // 日志拉取请求
        JSONObject requestData= new JSONObject();
        try {
            requestData.put("td","Pull");
            // The id is lowercased with Locale.ROOT so the result does not depend on the device
            // locale, then joined with the type's realm; e.g. "AB12" with realm R becomes
            // "ab12@R".
            requestData.put("did",did.toLowerCase(Locale.ROOT)+"@"+ deviceType.getRealm());
            requestData.put("auth", DataParseUtil.getAuth(context));
            requestData.put("k","StartPurify");

            // A zero time bound is left out of the request entirely, so 0 cannot be sent as an
            // actual bound.
            if (0 != mnst){
                requestData.put("mnts", mnst);
            }
            if (0 != mxts){
                requestData.put("mxts", mxts);
            }

            requestData.put("asc", asc);
            requestData.put("limit", limit);

            String lg_url = DataParseUtil.getLgUrl(context);
            NetRequestUtil netRequestUtil = NetRequestUtil.getInstance(context);
            // 1 = POST
            netRequestUtil.addJSONRequest(1, "https://"+lg_url+"/log.do", requestData, new IOTCommonListener<String>(){
                @Override
                public void onSuccess(String responseData) {
                    // The reply is parsed in two steps: parseLog extracts the logs, and
                    // parsePurifyLogs converts them to the listener's type.
                    purifyLogsListener.onResponse(DataParseUtil.parsePurifyLogs(DataParseUtil.parseLog(responseData).logs));
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    purifyLogsListener.onErr(errorCode, errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            purifyLogsListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    /**
     * 请求空气净化器结束净化的日志
     * @param did 空气净化器ID
     * @param deviceType 空气净化器类型
     * @param limit 日志的条数
     *
     * @param purifyLogsListener 回调监听
     */
    @SuppressLint("DefaultLocale")
    public void GetPurifyFinishedLogs(String did,  IOTDeviceType deviceType, long mnst, long mxts, boolean asc, int limit, PurifyLogsListener purifyLogsListener){
        if (purifyLogsListener == null){
            return;
        }
        // 日志拉取请求
        JSONObject requestData= new JSONObject();
        try {
            requestData.put("td","Pull");
            requestData.put("did",did.toLowerCase(Locale.ROOT)+"@"+ deviceType.getRealm());
            requestData.put("auth", DataParseUtil.getAuth(context));

            // Identical to the start-log request except for this key.
            requestData.put("k","PurifyFinished");

            if (0 != mnst){
                requestData.put("mnts", mnst);
            }
            if (0 != mxts){
                requestData.put("mxts", mxts);
            }

            requestData.put("asc", asc);
            requestData.put("limit", limit);

            String lg_url = DataParseUtil.getLgUrl(context);
            NetRequestUtil netRequestUtil = NetRequestUtil.getInstance(context);
            // 1 = POST
            netRequestUtil.addJSONRequest(1, "https://"+lg_url+"/log.do", requestData, new IOTCommonListener<String>(){
                @Override
                public void onSuccess(String responseData) {
                    purifyLogsListener.onResponse(DataParseUtil.parsePurifyLogs(DataParseUtil.parseLog(responseData).logs));
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    purifyLogsListener.onErr(errorCode, errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            purifyLogsListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }


    /**
     * 获取pm2.5
     */
    public void GetPM25(String did, String productClass, EcoRobotResponseListener<AirQuality> ecoRobotResponseListener) {
        // did is sent as given, without the lowercase "@realm" form used by the log requests, and
        // there is no null check on the listener.
        JSONObject requestData= new JSONObject();
        try {
            requestData.put("todo","GetPM25");
            requestData.put("did", did);
            requestData.put("class", productClass);
            requestData.put("auth", DataParseUtil.getAuth(context));

            NetRequestUtil netRequestUtil = NetRequestUtil.getInstance(context);
            String app_server_url = DataParseUtil.getAppSvrUrl(context);
            // 1 = POST
            netRequestUtil.addJSONRequest(1, "https://" + app_server_url + "/air.do", requestData, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String responseData) {
                    try {
                        AirQuality airQuality = new AirQuality();
                        JSONObject pm25JSONObject = new JSONObject(responseData);
                        // Each field is copied only when present, so missing keys leave the
                        // AirQuality defaults in place; "level" goes to val and "pm25" to PM.
                        if (pm25JSONObject.has("level")) {
                            airQuality.val = pm25JSONObject.getString("level");
                        }
                        if (pm25JSONObject.has("gas")) {
                            airQuality.gas = pm25JSONObject.getString("gas");
                        }
                        if (pm25JSONObject.has("pm25")) {
                            airQuality.PM = pm25JSONObject.getString("pm25");
                        }

                        ecoRobotResponseListener.onResult(airQuality);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    ecoRobotResponseListener.onErr(errorCode, errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }
}
