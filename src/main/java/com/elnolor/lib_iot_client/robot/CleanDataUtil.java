/*
 * Fetches cleaning history from the log service. Each public method builds a JSON body with a
 * command name in "td", the device id and the auth value from DataParseUtil, then posts it through
 * the NetRequestUtil singleton to the log.do path on the host that DataParseUtil.getLgUrl returns.
 * Replies arrive as strings in IOTCommonListener callbacks and are parsed into a list of CleanLog,
 * a single CleanLog or a CleanedMap for the caller's listener. Transport failures pass their error
 * number and message through unchanged. The only state kept is the context.
 */
package com.elnolor.lib_iot_client.robot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.CleanedLogsListener;
import com.elnolor.lib_iot_client.CleanedMap;
import com.elnolor.lib_iot_client.CleanedMapListener;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleanDataUtil {
    /**
     * Context used to read the auth and host settings and to get the request queue. It holds the
     * application context, so a short-lived Activity passed in is not kept alive.
     */
    Context context;

    public CleanDataUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Pulls clean records for one device, filtered by optional time bounds, ordered by asc and
     * capped at limit, and reports them already parsed. With a null listener it returns before
     * sending anything, since nothing could receive the result.
     */
    @SuppressLint("DefaultLocale")
    public void GetCleanedLogs(String did, IOTDeviceType model, long mnts, long mxts, boolean asc, int limit, CleanedLogsListener cleanedLogsListener) {
        if (cleanedLogsListener == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "Pull");
            // The device key is lowercased with Locale.ROOT, so the result does not depend on the
            // device language, and is then joined to the model's realm: "AB12" becomes "ab12@"
            // followed by the realm.
            jsonObject.put("did", did.toLowerCase(Locale.ROOT) + "@" + model.getRealm());
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            jsonObject.put("k", "db.CleanF");
            // Each bound is sent only when positive, so passing 0 for mnts or mxts leaves that
            // side of the time range open.
            if (0 < mnts) {
                jsonObject.put("mnts", mnts);
            }
            if (0 < mxts) {
                jsonObject.put("mxts", mxts);
            }
            jsonObject.put("asc", asc);
            jsonObject.put("limit", limit);
            String lgUrl = DataParseUtil.getLgUrl(context);
            // 1 = POST
            NetRequestUtil.getInstance(context).addJSONRequest(1, "https://" + lgUrl + "/log.do", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // The reply is first read into a log holder, and parseCleanLogs turns that
                    // holder's logs array into the records.
                    cleanedLogsListener.onResponse(DataParseUtil.parseCleanLogs(DataParseUtil.parseLog(s).logs));
                }

                @Override
                public void onFail(int err, String errno) {
                    cleanedLogsListener.onErr(err, errno);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request body is reported as jsonDataErr, unlike the
            // comErr that other methods here use for reply parsing.
            cleanedLogsListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    /**
     * 获取清洁记录地图和轨迹
     *
     * @param did
     * @param ets
     * @param cleanedMapListener
     */
    public void GetCleanedMap(long ets, String did, CleanedMapListener cleanedMapListener) {
        // Fetches the map and cleaning trace stored for the clean identified by ets and rebuilds
        // them into a MapInfo and a TraceInfo packed in a CleanedMap. The listener may be null,
        // and every callback checks for that.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetCleanedMap");
            jsonObject.put("k", "map");
            jsonObject.put("did", did);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            // Replaces the last three digits of ets with zeros, so ets needs at least three
            // digits. For example, 987654 becomes "987" + "000" = 987000.
            ets = Long.valueOf(String.valueOf(ets).substring(0, String.valueOf(ets).length() - 3) + "000");
            jsonObject.put("ets", ets);

            String lgUrl = DataParseUtil.getLgUrl(context);
            NetRequestUtil.getInstance(context).addJSONRequest(1, "https://" + lgUrl + "/log.do", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // The map is built with fixed constructor arguments and the fixed id 123.
                        // updateTrace below receives the same 123, which ties the trace to this
                        // map.
                        MapInfo mapInfo = new MapInfo(100, 100, 8, 8);
                        mapInfo.mapId = 123;
                        JSONObject jsonObject1 = new JSONObject(s);
                        JSONObject mapsJsonObject = jsonObject1.getJSONObject("map");
                        // Each key of the "map" object must be a decimal index. Its value is
                        // decoded with decode7zData and written into the buffer slot with that
                        // index, so keys may arrive in any order.
                        Iterator<String> mapKeys = mapsJsonObject.keys();
                        while (mapKeys.hasNext()) {
                            String key = mapKeys.next();
                            String mapValue = mapsJsonObject.getString(key);
                            int k = Integer.valueOf(key).intValue();
                            mapInfo.UpdateMapBuffer(k, DataParseUtil.decode7zData(mapValue));
                        }
                        TraceInfo traceInfo = new TraceInfo();
                        JSONObject traceJsonObject = jsonObject1.getJSONObject("trace");
                        Iterator<String> traceKeys = traceJsonObject.keys();
                        while (traceKeys.hasNext()) {
                            String key = traceKeys.next();
                            String traceValue = traceJsonObject.getString(key);
                            int k = Integer.valueOf(key).intValue();
                            // Trace keys are parsed the same way. updateTrace receives the point
                            // list and its last index: 5 points give 4, and an empty list gives
                            // -1.
                            ArrayList<TracePoint> tracePoints = DataParseUtil.parseTracePoints(traceValue);
                            traceInfo.updateTrace(123, k, tracePoints.size() - 1, tracePoints);
                        }
                        CleanedMap cleanedMap = new CleanedMap();
                        cleanedMap.mapInfo = mapInfo;
                        cleanedMap.traceInfo = traceInfo;
                        // All parsing ends before the listener is called, so a missing "map" or
                        // "trace" object leads to onErr with comErr instead of a partial result.
                        if (cleanedMapListener != null) {
                            cleanedMapListener.onResponse(cleanedMap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (cleanedMapListener != null) {
                            cleanedMapListener.onErr(ErrCode.comErr, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(int err, String errno) {
                    if (cleanedMapListener != null) {
                        cleanedMapListener.onErr(err, errno);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取清洁记录列表
     *
     * @param did
     * @param cleanRecordListener
     */
    public void GetCleanLogsFromServer(String did, String resource, EcoRobotResponseListener<ArrayList<CleanLog>> cleanRecordListener) {
        // Requests the clean log list for one device and resource and turns each entry of the
        // "logs" array into a CleanLog, keeping the order received. The listener must not be null,
        // because it is called without a check.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetCleanLogs");
            jsonObject.put("did", did);
            jsonObject.put("resource", resource);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            String lgUrl = DataParseUtil.getLgUrl(context);
            NetRequestUtil.getInstance(context).addJSONRequest(1, "https://" + lgUrl + "/log.do", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String s) {
                    ArrayList<CleanLog> cleanLogs = new ArrayList<>();
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = new JSONObject(s);
                        JSONArray logsArray = jsonObject1.getJSONArray("logs");
                        if (logsArray != null) {
                            for (int i = 0; i < logsArray.length(); i++) {
                                JSONObject temp = logsArray.getJSONObject(i);
                                CleanLog cleanLog = new CleanLog();
                                cleanLog.ts = Long.valueOf(temp.getString("ts"));
                                // Empty "last" and "area" strings are read as 0. However, ts,
                                // last, area, id and type must each be present: getString throws
                                // for a missing key, and the whole list then fails with comErr.
                                cleanLog.last = Long.valueOf(TextUtils.isEmpty(temp.getString("last")) ? "0" : temp.getString("last"));
                                cleanLog.area = Integer.valueOf(TextUtils.isEmpty(temp.getString("area")) ? "0" : temp.getString("area"));
                                cleanLog.id = temp.getString("id");
                                // imageUrl is optional and stays null when the entry lacks it.
                                if (temp.has("imageUrl"))
                                    cleanLog.imageUrl = temp.getString("imageUrl");
                                // A type string not listed in CleanType leaves cleanType null.
                                cleanLog.cleanType = CleanType.getEnum(temp.getString("type"));
                                cleanLogs.add(cleanLog);
                            }
                        }
                        cleanRecordListener.onResult(cleanLogs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cleanRecordListener.onErr(ErrCode.comErr, e.getMessage());
                    }

                }

                @Override
                public void onFail(int err, String errno) {
                    cleanRecordListener.onErr(err, errno);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最后清洁的记录
     *
     * @param did
     * @param cleanRecordListener
     */
    public void GetLastCleanLogFromServer(String did, String resource, EcoRobotResponseListener<CleanLog> cleanRecordListener) {
        // Requests only the most recent clean log for the device and resource. It parses the "log"
        // object with the same field rules as the list version, and the listener must not be null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetLastCleanLog");
            jsonObject.put("did", did);
            jsonObject.put("resource", resource);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            String lgUrl = DataParseUtil.getLgUrl(context);
            NetRequestUtil.getInstance(context).addJSONRequest(1, "https://" + lgUrl + "/log.do", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        JSONObject log = jsonObject1.getJSONObject("log");
                        CleanLog cleanLog = new CleanLog();
                        if (log != null) {
                            cleanLog.ts = Long.valueOf(log.getString("ts"));
                            cleanLog.last = Long.valueOf(TextUtils.isEmpty(log.getString("last")) ? "0" : log.getString("last"));
                            cleanLog.area = Integer.valueOf(TextUtils.isEmpty(log.getString("area")) ? "0" : log.getString("area"));
                            cleanLog.id = log.getString("id");
                            if (log.has("imageUrl"))
                                cleanLog.imageUrl = log.getString("imageUrl");
                            cleanLog.cleanType = CleanType.getEnum(log.getString("type"));
                        }
                        // Reached only when every required field was read, because a missing "log"
                        // object or field throws first and leads to onErr with comErr.
                        cleanRecordListener.onResult(cleanLog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cleanRecordListener.onErr(ErrCode.comErr, e.getMessage());
                    }
                }

                @Override
                public void onFail(int err, String errno) {
                    cleanRecordListener.onErr(err, errno);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
