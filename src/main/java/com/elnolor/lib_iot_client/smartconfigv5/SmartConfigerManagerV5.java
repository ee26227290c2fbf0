/*
 * Provisions a device's Wi-Fi through a native library, then finds the device and binds it to the
 * user. startSmartConfig stores the credentials, creates a random sck2 token and starts the native
 * send. The native result arrives in ScpaJavaOnResult and is passed to the Handler, which parses
 * the device reply and starts discoveryRobot. A 90 second timer then asks both the local token
 * lookup and a server endpoint for a bind token, and any token found goes to bindDevice. The bind
 * outcome comes back through the Handler or a failure callback.
 */
package com.elnolor.lib_iot_client.smartconfigv5;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.elnolor.lib_iot_client.AliSdkApiHelper;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.NetRequest;
import com.elnolor.lib_iot_client.SmartConfigListener;
import com.elnolor.lib_iot_client.SmartConfigerCtx;
import com.elnolor.lib_iot_client.WifiConfigStep;
import com.elnolor.lib_iot_client.WifiConfigType;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfigv5.jni.SmartConfigUtil;
import com.elnolor.lib_iot_client.util.EcoCRC8;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.MD5Util;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class SmartConfigerManagerV5 extends SmartConfigUtil implements SmartConfigerCtx {
    Context context;
    private static String TAG = "SmartConfigerManagerV5";
    SmartConfigListener smartConfigListener;
    String ssid;
    String password;
    String id;
    String deviceType;

    int ssidLen;
    int pswLen;

    /**
     * Bound to the looper of the creating thread, so the listener is called on that thread.
     * Message 1 means bind succeeded, 2 means a device reply arrived with its JSON text in obj, 4
     * means the native send timed out, and 5 means the window ended after a bind attempt.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://绑定成功
                    // Cancelling here keeps onFinish from later reporting a failure after a
                    // success.
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    if (smartConfigListener != null)
                        smartConfigListener.onWIFI_CONFIG_OK(WifiConfigType.FY_AP, dn, pk);
                    break;

                case 2: //接收到sck2的响应，开始查询绑定token
                    ScpaJavaExit();
                    if (smartConfigListener != null) {
                        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_DEVICE_CONFIG_OK);
                        try {
                            // Discovery starts only when a listener is registered, and the reply
                            // must be a JSON object.
                            discoveryRobot(new JSONObject((String) msg.obj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.jsonDataErr, e.getMessage(), null, null, dn, null);
                        }
                    }
                    break;
                case 4: //ap 配网失败
                    ScpaJavaExit();
                    if (smartConfigListener != null) {
                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_Connect_Ap_FAIL, "ap config failed", null, null, dn, null);
                    }
                    break;
                // Sent by onFinish when a bind was attempted but no success cancelled the timer.
                case 5:
                    if (smartConfigListener != null)
                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "bind device fail", WifiConfigType.FY_AP, null, dn, null);
                    break;
            }
        }
    };

    public SmartConfigerManagerV5(Context context) {
        this.context = context;
    }

    @Override
    public void PreSmartConfig(String ssid, String psd, String devId, EcoRobotResponseListener<String> listener) {
        if (listener != null)
            listener.onResult("");
    }

    /**
     * Register the listener first, because startApConfig sends nothing without one. Lengths count
     * bytes in the platform charset, so a UTF-8 SSID "café" gives ssidLen 5. A null or empty
     * password gives pswLen 0.
     */
    @Override
    public void startSmartConfig(String id, String ssid, String password, String deviceType) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
        this.deviceType = deviceType;
        isDiscovery = false;
        ssidLen = ssid.getBytes().length;
        if (!TextUtils.isEmpty(password))
            pswLen = password.getBytes().length;
        else
            pswLen = 0;

        ScpaJavaInit(System.getProperty("iot.lan.host", "192.168.0.1"), 9876);
        //自己生成一个token,用于识别本次配网请求的响应
        sck2 = MD5Util.md5(ssid + password + randomHex(16));
        startApConfig();
    }

    /**
     * Returns 2 * byteCount lowercase hex characters, so 16 bytes give 32. Masking with 0xff stops
     * sign extension, so byte -1 prints as ff, not ffffffff.
     */
    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(byteCount * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void stopSmartConfig() {
        // A null listener also halts later work: the next tick cancels the timer, bindDevice
        // returns early and the Handler skips its callbacks.
        ScpaJavaExit();
        smartConfigListener = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void registSmartConfigListener(SmartConfigListener listener) {
        smartConfigListener = listener;
    }

    /**
     * Sent to the device in startApConfig and included in each AliGetSCSync request.
     */
    private String sck2 = "";

    @Override
    public void ScpaJavaOnResult(int type, int result, String reslut) {
        String error;
        // Only type SUCCESSFUL is handled. A successful result carries the device reply in Base64,
        // which is decoded and sent as message 2. TIMEOUT becomes message 4, while CANCELED and
        // unknown results are only logged.
        if (type == SUCCESSFUL) { //AP配网完成
            switch (result) {
                default:
                    error = "ap internal error,please call MltTryExit() first,then call MltInit() to restart\n";
                    SLog.i(TAG, error);
                    break;
                case TIMEOUT:
                    error = "this should not happen,please set durationSeconds longer\n";
                    SLog.i(TAG, error);
                    handler.sendEmptyMessage(4);
                    break;
                case SUCCESSFUL:
                    error = new String(Base64.decode(reslut, 0));
                    SLog.i(TAG, "ap config is success\n" + error);
                    Message msg = Message.obtain();
                    msg.obj = error;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    break;
                case CANCELED:
                    error = "ap config is canceled\n";
                    SLog.i(TAG, error);
                    break;
            }
        }
    }

    /**
     * Set from the device reply on every tick and read by later callbacks; until then they hold
     * empty strings or the previous session's values.
     */
    String pk = "";
    String dn = "";
    int discoveryCount = 0;
    /**
     * Reset by startSmartConfig and set by bindDevice; onFinish uses it to pick which failure to
     * report.
     */
    boolean isDiscovery = false;
    CountDownTimer countDownTimer = null;

    /**
     * Replaces any running timer. CountDownTimer ticks at start and then every 3 seconds for 90
     * seconds, about 30 ticks. Each tick starts a 60 * 500 = 30000 ms local lookup plus a server
     * query. Nothing cancels these, so several binds can run at once, and the first 200 response
     * stops the timer through message 1.
     */
    private void discoveryRobot(final JSONObject msg) {

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.discoveryCount = 0;

        this.countDownTimer = new CountDownTimer(90 * 1000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

                final int timeout = 60;
                if (smartConfigListener == null) {
                    if (SmartConfigerManagerV5.this.countDownTimer != null) {
                        SmartConfigerManagerV5.this.countDownTimer.cancel();
                    }
                    return;
                }
                pk = msg.optString("PRODUCT_KEY");
                dn = msg.optString("DEVICE_NAME");
                LocalDeviceMgr.getInstance().getDeviceToken(context, pk, dn, timeout * 500, new IOnDeviceTokenGetListener() {
                    @Override
                    public void onSuccess(String token) {
                        SLog.d("AliLogin", "get token:" + token);
                        SmartConfigerManagerV5.this.discoveryCount++;
                        if (SmartConfigerManagerV5.this.discoveryCount >= 1) {
                            bindDevice(pk, dn, token);
                        }
                    }

                    @Override
                    public void onFail(String reason) {
                        SLog.d("AliLogin", "get token fail:" + reason);
                    }
                });

                AliGetSCSync(pk, dn);
            }

            @Override
            public void onFinish() {
                // Reached only when no success cancelled the timer. A bind attempt gives message
                // 5; no token at all gives the router-connect failure.
                if (isDiscovery) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (smartConfigListener != null) {
                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_ROUTER_CONNECT_FAIL, "can not get device token", WifiConfigType.FY_AP, null, dn, null);
                            }
                        }
                    });
                }
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Queries the bridge path without auth, with a 10 second timeout. Only code 0 with a non-empty
     * data.SCData.bindtoken leads to bindDevice. Errors, other codes and bad JSON are dropped, and
     * the next tick asks again.
     */
    private void AliGetSCSync(final String pk, final String dn) {
        String msg = "{'td':'AliGetSCSync','data':{'sck2':" + sck2 + "}}";
        NetRequest netRequest = new NetRequest();
        netRequest.setParam(msg);
        netRequest.needAuth = false;
        netRequest.setPath("/api/alibridge/ali.do?ituid=" + ParamKey.getParam(context, ParamKey.itUserId));
        netRequest.setTimeout(10000);
        IOTClient.getInstance(context).SendNetRequest(netRequest, new IOTCommonListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            if (!jsonObject.isNull("data")) {
                                if (!jsonObject.optJSONObject("data").isNull("SCData")) {
                                    String token = jsonObject.optJSONObject("data").optJSONObject("SCData").optString("bindtoken", "");
                                    if (!TextUtils.isEmpty(token)) {
                                        bindDevice(pk, dn, token);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String msg) {

            }
        });

    }

    /**
     * Does nothing without a listener. The JSON {"sck2": token} goes through
     * EcoCRC8.getConfigBuffer and is Base64 encoded, and the native send timeout is 24 * 60 * 60 =
     * 86400 seconds.
     */
    private void startApConfig() {
        if (smartConfigListener != null) {
            smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP);
            JSONObject obj = new JSONObject();
            try {
                obj.put("sck2", this.sck2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String base64;
            base64 = Base64.encodeToString(EcoCRC8.getConfigBuffer(obj.toString()), Base64.DEFAULT);
            this.ScpaJavaSartAPSend(ssid, password, ssidLen, pswLen, 24 * 60 * 60, base64);
        }
    }

    /**
     * Needs non-empty pk, dn and token plus a listener. isDiscovery is set before the request, so
     * a later timeout reports message 5 even if every bind failed.
     */
    private void bindDevice(final String pk, final String dn, final String token) {
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(dn) || TextUtils.isEmpty(token))
            return;
        if (smartConfigListener == null)
            return;
        isDiscovery = true;

        AliSdkApiHelper.getInstance().bindDeviceToUser(pk, dn, token, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A 2064 response reports failure with code 401. A 401 response calls reLogin
                // without telling the listener, leaving retries to later ticks. Other codes and
                // onFailure are ignored, so onFinish reports the end result.
                if (response.getCode() == 200) {
                    handler.sendEmptyMessage(1);
                } else if (response.getCode() == 2064) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (smartConfigListener != null) {
                                smartConfigListener.onWIFI_CONFIG_FAIL(401, response.getMessage(), null, null, SmartConfigerManagerV5.this.dn, null);
                            }
                        }
                    });
                } else if (401 == response.getCode()) { //授权过期
                    AliSdkApiHelper.getInstance().reLogin();
                }
            }
        });
    }

    @Override
    public void ScpaJavaOnExit() {
    }
}
