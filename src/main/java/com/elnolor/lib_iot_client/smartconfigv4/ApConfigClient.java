/*
 * Polls a device over HTTP: one shared client posts the same JSON body to a set address on a
 * java.util.Timer, first after 100 ms and then every timeout milliseconds. Each tick cancels any
 * pending request tagged requestMark before sending a new one. A reply whose ret is "ok" goes to
 * the listener's onSuccess, and any other reply goes to onFail with the reply's errno or a
 * fallback code. Polling ends on stopConfig, or once the tick count passes maxRepeatCount unless
 * that is -1. getInstance must come before startConfig, which writes through the static instance.
 */
package com.elnolor.lib_iot_client.smartconfigv4;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ApConfigClient {
    private String addr;
    private long timeout = 1000;//间隔请求网络时间
    private int repeadCount;
    private int maxRepeatCount = 120;//-1为无限次请求
    private Context context;
    /**
     * Built from the application context, so the long-lived singleton never holds on to an
     * Activity.
     */
    private static ApConfigClient connManager;
    private IOTCommonListener<JSONObject> apConfigListener;
    private JSONObject data;
    private String tag = "ApConfigClient";
    private String requestMark = "MqAPCONFIG";

    private ApConfigClient(Context context) {
        this.context = context.getApplicationContext();

    }

    /**
     * Only the first call builds the client and keeps its context. Each later call only swaps in
     * the new address and resets the tick count to 0.
     */
    public static ApConfigClient getInstance(Context context, String addr) {
        if (null == connManager) {
            connManager = new ApConfigClient(context);
        }
        connManager.addr = addr;
        connManager.repeadCount = 0;
        return connManager;
    }

    /**
     * The timeout is both the polling period and the base of the per-request timeout. Calling this
     * again cancels the current task and schedules a fresh one.
     */
    public void startConfig(long timeout, int maxRepeatCount, JSONObject data, IOTCommonListener<JSONObject> apConfigListener) {
        connManager.timeout = timeout;
        connManager.maxRepeatCount = maxRepeatCount;
        connManager.data = data;
        connManager.apConfigListener = apConfigListener;
        startTimer();
    }

    /**
     * The listener is cleared first so that a reply still in flight is dropped by the check in
     * onSuccess.
     */
    public void stopConfig() {
        connManager.apConfigListener = null;
        stopTimer();
        NetRequestUtil.getInstance(context).cancle(requestMark);
    }

    Timer _Timer = new Timer();
    MyTimerTask _TimerTask;

    private void startTimer() {

        // A cancelled Timer cannot schedule new tasks, so stopTimer nulls it and a new one is made
        // here.
        if (null == this._Timer) {
            this._Timer = new Timer();
        }

        if (null != this._TimerTask) {
            this._TimerTask.cancel();
        }
        this._TimerTask = new MyTimerTask();
        this._Timer.schedule(this._TimerTask, 100, this.timeout);
    }

    private void stopTimer() {
        if (null != this._TimerTask) {
            this._TimerTask.cancel();
        }

        if (null != this._Timer) {
            this._Timer.cancel();
        }
        this._TimerTask = null;
        this._Timer = null;
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            ApConfigClient.this.startRequest();
            ApConfigClient.this.repeadCount++;
            // The count rises after each request and is compared with >, so with 120 the 121st
            // tick sends a request and then fails.
            if (-1 != ApConfigClient.this.maxRepeatCount && ApConfigClient.this.repeadCount > ApConfigClient.this.maxRepeatCount) {//大于最大请求次数，停止请求
                // A local copy keeps the null check and the call on the same object even if
                // stopConfig clears the field in between.
                IOTCommonListener<JSONObject> listener = ApConfigClient.this.apConfigListener;
                if (listener != null) {
                    listener.onFail(ErrCode.SmartConfigNetTimeout, "time out");
                }
                stopConfig();
            }
        }
    }

    private void startRequest() {
        if (this.data != null) {
            try {
                // Only for the PollSCResult body is auth rewritten on every tick, and put changes
                // the caller's JSONObject in place.
                if (ApConfigClient.this.data.has("td") && "PollSCResult".equals(ApConfigClient.this.data.getString("td"))) {
                    data.put("auth", DataParseUtil.getAuth(context));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetRequestUtil.getInstance(context).cancle(requestMark);
            // 1 = POST
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, ApConfigClient.this.addr, ApConfigClient.this.data, (int) timeout * 6, 0, requestMark, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String result) {
                    if (null == ApConfigClient.this.apConfigListener) {
                        return;
                    }

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject responseData = new JSONObject(result);

                            // If ret is missing, getString throws and the catch only logs it, so
                            // the listener hears nothing for that reply.
                            if ("ok".equals(responseData.getString("ret"))) {//成功
                                ApConfigClient.this.apConfigListener.onSuccess(responseData);
                            } else {//错误
                                // An errno of JSON null turns into the text "null" and falls back
                                // to resultDataErr.
                                if (!"null".equals(String.valueOf(responseData.get("errno")))) {
                                    ApConfigClient.this.apConfigListener.onFail(Integer.valueOf(String.valueOf(responseData.get("errno"))), "Network request error");
                                } else {
                                    ApConfigClient.this.apConfigListener.onFail(ErrCode.resultDataErr, "Network request error");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//错误
                        ApConfigClient.this.apConfigListener.onFail(ErrCode.comErr, "device response data is null");
                    }
                }

                //请求失败
                @Override
                public void onFail(int errCode, String msg) {
                    // A failed request is only logged, and the timer sends the next one on its
                    // next tick.
                    SLog.e(tag, errCode + " , " + msg);
                }
            });

        }
    }
}
