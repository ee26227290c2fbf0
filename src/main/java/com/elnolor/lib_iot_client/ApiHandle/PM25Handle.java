package com.elnolor.lib_iot_client.ApiHandle;

import android.content.Context;

import com.elnolor.lib_iot_client.APIHandle;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.AirQuality;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PM2.5获取处理
 */
public class PM25Handle extends APIHandle {

    public PM25Handle(Context context) {
        super(context);
    }

    /**
     * 获取PM2.5
     *
     * @param ecoRobotResponseListener 处理结果返回
     */
    public void GetPM25(String did, String resource, final EcoRobotResponseListener<AirQuality> ecoRobotResponseListener) {
        // The request body carries the device id, its resource class and the auth value held for
        // this context.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "GetPM25");
            jsonObject.put("did", did);
            jsonObject.put("class", resource);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            // The host comes from DataParseUtil at call time, so a changed server address takes
            // effect on the next request.
            NetRequestUtil.getInstance(context).addJSONRequest(com.android.volley.Request.Method.POST,  "https://" +
                            DataParseUtil.getAppSvrUrl(context) + "/air.do",
                    jsonObject, new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            AirQuality airQuality;
                            JSONObject jsonObject1;
                            try {
                                airQuality = new AirQuality();
                                jsonObject1 = new JSONObject(s);
                                // Each field is optional in the reply; a missing key leaves that
                                // AirQuality field at its default rather than failing.
                                if (jsonObject1.has("level")) {
                                    airQuality.val = jsonObject1.getString("level");
                                }
                                if (jsonObject1.has("gas")) {
                                    airQuality.gas = jsonObject1.getString("gas");
                                }
                                if (jsonObject1.has("pm25")) {
                                    airQuality.PM = jsonObject1.getString("pm25");
                                }
                                // The onErr call in the catch below is reached only when the reply
                                // is not valid JSON; a valid object with none of the keys still
                                // returns an AirQuality.
                                ecoRobotResponseListener.onResult(airQuality);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String tips) {
                            ecoRobotResponseListener.onErr(errorCode, tips);
                        }
            });
        } catch (JSONException e) {
            // Reached when building the request body fails; no request is queued then, and the
            // error goes to the listener straight away.
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }

    }

    /**
     * 查询历史PM2.5
     *
     * @param ecoRobotResponseListener 处理结果返回
     */
    public void GetPM25History(String did, String resource, final EcoRobotResponseListener<AirQuality[]> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "GetPM25History");
            jsonObject.put("did", did);
            jsonObject.put("class", resource);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addJSONRequest(com.android.volley.Request.Method.POST,  "https://" +
                           DataParseUtil.getAppSvrUrl(context) + "/air.do",
                    jsonObject, new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                // Starts as an empty array, so a reply with no "history" array, or
                                // an empty one, yields a zero-length result rather than null.
                                AirQuality[] airQualities = new AirQuality[0];
                                JSONArray jsonArray = jsonObject1.optJSONArray("history");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    airQualities = new AirQuality[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        AirQuality airQuality = new AirQuality();
                                        // getJSONObject throws JSONException if an entry is not an
                                        // object. This ends the whole parse with jsonDataErr
                                        // instead of skipping that entry.
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        if (object != null) {
                                            // optLong gives 0 when "updateTs" is missing, and
                                            // optString gives an empty string when "pm25" is
                                            // missing.
                                            airQuality.time = object.optLong("updateTs");
                                            airQuality.PM = object.optString("pm25");
                                            airQualities[i] = airQuality;
                                        }
                                    }
                                }
                                // Entries keep the order the server sent, so airQualities[i]
                                // matches history[i].
                                ecoRobotResponseListener.onResult(airQualities);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String tips) {
                            ecoRobotResponseListener.onErr(errorCode, tips);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }

    }

    /**
     * 获取空气清洁统计数据
     *
     * @param did
     * @param resource
     * @param ecoRobotResponseListener
     */
    public void GetAirCleanStatistics(String did, String resource, final EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetCleanStatistics");
            jsonObject.put("did", did);
            jsonObject.put("resource", resource);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addJSONRequest(com.android.volley.Request.Method.POST, "https://" + DataParseUtil.getLgUrl(context) + "/log.do",
                    jsonObject, new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                // If "statistics" is absent, a CleanStatistics with default values
                                // is still returned as a success.
                                JSONObject object = jsonObject1.optJSONObject("statistics");
                                CleanStatistics cleanStatistics = new CleanStatistics();
                                if (object != null) {
                                    // optInt turns a missing or non-numeric value into 0, so a
                                    // value of 0 cannot be told apart from a missing field.
                                    cleanStatistics.lastTime = object.optInt("last");
                                    cleanStatistics.cleanedArea = object.optInt("area");
                                }
                                ecoRobotResponseListener.onResult(cleanStatistics);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String tips) {
                            ecoRobotResponseListener.onErr(errorCode, tips);
                        }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }

    }


}
