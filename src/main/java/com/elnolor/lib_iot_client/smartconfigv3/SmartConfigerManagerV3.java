/*
 * Provisions a device's Wi-Fi through its access point, using native send routines inherited from
 * SmartConfigUtil, then confirms the device is online and registers it. startSmartConfig sends the
 * credentials plus a framed SetSlkParam command. The native result callback passes the device's
 * decoded JSON reply to the handler, which parses it and, on success, starts a once-per-second
 * reachability poll. After six consecutive good polls the client connection starts and the device
 * is pinged; a reply leads to a device update request and, five seconds after it succeeds, the OK
 * callback. Every failure path ends in onWIFI_CONFIG_FAIL, so the listener must be registered
 * before startSmartConfig.
 */
package com.elnolor.lib_iot_client.smartconfigv3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.SmartConfigListener;
import com.elnolor.lib_iot_client.SmartConfigerCtx;
import com.elnolor.lib_iot_client.WifiConfigStep;
import com.elnolor.lib_iot_client.api.IOTDiscoveryDevicesApi;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo_Private;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfig.remoteNet_config.SmartConfigPingDevice;
import com.elnolor.lib_iot_client.smartconfigv3.jni.SmartConfigUtil;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.EcoCRC8;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class SmartConfigerManagerV3 extends SmartConfigUtil implements SmartConfigerCtx {
    String ssid;
    String password;
    String id;
    String deviceType;
    SmartConfigListener smartConfigListener;
    SmartConfigPingDevice smartConfigPingDevice;
    /**
     * Byte lengths of the credentials, not character counts; they are passed to the native send
     * alongside the strings.
     */
    int ssidLen;
    int pswLen;
    /**
     * Random value in 1..127 chosen per start and passed to the native send.
     */
    private int flag;
    private static String TAG = SmartConfigerManagerV3.class.getSimpleName();
    Context context;
    Timer timer;
    TimerTask checkNetTask;
    String domain;

    DeviceInfo deviceInfo;
    IOTXmppDevice iotXmppDevice;
    IOTDeviceType iotDeviceType;

    public SmartConfigerManagerV3(Context context) {
        this.context = context;
    }

    @Override
    public void PreSmartConfig(String ssid, String pwd, String deviceType, EcoRobotResponseListener<String> listener) {
        if (listener != null) {
            listener.onResult("");
        }
    }

    @Override
    public void startSmartConfig(String id, String ssid, String password, String deviceType) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
        this.deviceType = deviceType;
        // ssid must be non-null here. getBytes uses the platform default charset, so an ASCII name
        // like "home" gives 4, while each multi-byte character adds more than one.
        ssidLen = ssid.getBytes().length;
        if (!TextUtils.isEmpty(password)) {
            pswLen = password.getBytes().length;
        } else {
            pswLen = 0;
        }

        //	init
        smartConfigPingDevice = new SmartConfigPingDevice();
        // The host can be overridden by the iot.lan.host system property; otherwise the default
        // address is used with a fixed port for the native layer.
        String ip = System.getProperty("iot.lan.host", "192.168.0.1");  //	local IP
        int port = 9876;  //          local port
        ScpaJavaInit(ip, port);

        // An empty or null password clears the encrypt flag, so an open network is configured
        // without encryption.
        if (password == null || password.length() == 0) {
            encrypt = false;
        }
        Random random = new Random();
        // nextInt(127) yields 0..126, so adding 1 keeps the flag in 1..127 and never zero.
        flag = random.nextInt(127) + 1;
        startApConfig();
    }

    @Override
    public void stopSmartConfig() {
        ScpaJavaExit();
        stopTask();
        if (iotXmppDevice != null) {
            iotXmppDevice.Destroy();
            iotXmppDevice = null;
        }
    }

    @Override
    public void registSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * native and timer callbacks are moved onto that thread before touching the listener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reports the sn and the DEV_CLASS parsed from the device reply, since
                    // initApRobot overwrites deviceType.
                    smartConfigListener.onWIFI_CONFIG_OK(null, sn, deviceType);
                    break;
                case 2: //        extra SN and other data
                    ScpaJavaExit();// over control
                    initApRobot((String) msg.obj);
                    break;
                case 3:
                    pingRobot(30);
                    break;
                case 4:  //        ap smart config failed
                    ScpaJavaExit();// over control
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_Connect_Ap_FAIL, "ap config failed", null,
                            null, sn, iotDeviceType);
                    break;
            }

        }
    };


    boolean encrypt = true; //        is ap password encrypt

    @Override
    public void ScpaJavaOnResult(int type, int result, String jsondata) {
        if (type == 1) {
            if (result == 1) {
                SLog.i(TAG, "please use AP config\n");
            } else if (result == 2) {
                SLog.i(TAG, "smart config is success\n");
            } else if (result == 3) {
                SLog.i(TAG, "smart config  is canceled\n");
            } else {
                SLog.i(TAG, "smart config internal error,please call MltTryExit() first,then call MltInit() to restart\n");
            }
        } else if (type == 2) {
            if (result == 1) {
                SLog.i(TAG, "this should not happen,please set durationSeconds longer\n");
                handler.sendEmptyMessage(4);
            } else if (result == 2) {
                // The payload arrives Base64 encoded and is decoded with the platform default
                // charset before being handed to the handler as message 2.
                final String data = new String(Base64.decode(jsondata, Base64.NO_WRAP));
                SLog.i(TAG, "ap config is success\n" + data);
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (result == 3) {
                SLog.i(TAG, "ap config is canceled\n");
            } else {
                SLog.i(TAG, "ap internal error,please call MltTryExit() first,then call MltInit() to restart\n");
            }
        }
    }

    @Override
    public void ScpaJavaOnExit() {
    }

    /**
     * Stays empty until the device reply is parsed, so failures reported earlier carry an empty sn
     * and a null iotDeviceType.
     */
    String sn = "";

    private void initApRobot(String jsondata) {
        // expects SN, DEV_TYPE, DEV_ID, DEV_CLASS and a SET_SLK_RET object with result / err_code / error
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            sn = jsonObject.getString("SN");
            String deviceType2 = jsonObject.getString("DEV_TYPE");
            iotDeviceType = IOTDeviceType.getEnumFromRealm(deviceType2);
            deviceInfo = new DeviceInfo();
            // The jid is built as SN@DEV_TYPE/DEV_ID; for SN "abc", type "t1" and id "7" it
            // becomes "abc@t1/7".
            deviceInfo.setJid(sn + "@" + deviceType2 + "/" + jsonObject.getString("DEV_ID"));
            deviceType = jsonObject.getString("DEV_CLASS");
            deviceInfo.setDeviceType(deviceType);
            JSONObject SET_SLK_RET = jsonObject.getJSONObject("SET_SLK_RET");
            String result = SET_SLK_RET.getString("result");
            if ("ok".equals(result)) {
                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_DEVICE_CONFIG_OK);
                checkNetWork();
            } else {
                int errCode = SET_SLK_RET.getInt("err_code");
                String error = SET_SLK_RET.getString("error");
                // A non-ok result forwards the device's own error code and text rather than a
                // local error code.
                smartConfigListener.onWIFI_CONFIG_FAIL(errCode, error, null, null,
                        sn, iotDeviceType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing key or malformed JSON throws, and every such case is reported as a
            // generic AP failure.
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_Connect_Ap_FAIL, "ap config failed", null,
                    null, sn, iotDeviceType);
        }
    }

    int checkTimes = 0;
    int successTimes = 0;

    private void checkNetWork() {
        // Cancels any earlier poll first; stopTask also nulls the timer, so a fresh Timer is
        // created below.
        stopTask();
        if (timer == null) {
            timer = new Timer();
        }
        domain = DataParseUtil.getLbUrl(context);
        checkTimes = 0;
        successTimes = 0;
        checkNetTask = new TimerTask() {
            @Override
            public void run() {
                // Responses arrive asynchronously and may outlive the task. The checkNetTask null
                // checks below let only the first response that stops the poll act.
                NetRequestUtil.getInstance(context).checkNetWork(domain + ":8006", new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        checkTimes++;
                        if (aBoolean) {
                            // Successes must be consecutive: five successes, then one failure,
                            // reset the count, so six more are needed. At one poll per second that
                            // takes at least about six seconds.
                            successTimes++;
                            if (successTimes == 6) {
                                if (checkNetTask != null) {
                                    stopTask();
                                    IotService.getInst(context).startConn();
                                    smartConfigPingDevice.stopTask();//              联网成功，停止定时检查WIFI任务
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        } else {
                            successTimes = 0;
                            // checkTimes counts every response, but it is only tested on a
                            // failure. The poll gives up at the first failed response from the
                            // 180th onward, roughly three minutes in.
                            if (checkTimes >= 180) {
                                if (checkNetTask != null) {
                                    stopTask();
                                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "ping generate_204 failed", null, null, sn, iotDeviceType);
                                }
                            }
                        }

                    }
                });
            }
        };
        // The poll first runs after one second and then repeats every second until stopTask.
        timer.schedule(checkNetTask, 1000, 1000);
    }

    /**
     * The timer is only torn down when a task exists, so calling this twice or before any poll is
     * harmless.
     */
    private void stopTask() {
        if (checkNetTask != null) {
            checkNetTask.cancel();
            checkNetTask = null;
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Replaces any earlier ping device so that only one request is outstanding, then sends a
     * GetWKVer control with a fresh request id.
     */
    private void pingRobot(int timeOut) {
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.sn = sn;
        iotDeviceInfo.iotDeviceType = iotDeviceType;
        if (iotXmppDevice != null) {
            iotXmppDevice.Destroy();
            iotXmppDevice = null;
        }
        iotXmppDevice = new IOTXmppDevice(IOTClient.getInstance(context), iotDeviceInfo, context);
        Element ctl = DomUtils.getInstance().getDocument().createElement("ctl");
        ctl.setAttribute("td", "GetWKVer");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(ctl, "", "", 6000, timeOut, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element message) {
                SLog.i(TAG, "###########ping 成功");
                // The null check makes the first callback win: a later callback, or one arriving
                // after stopSmartConfig, finds the field null and does nothing.
                if (iotXmppDevice != null) {
                    iotXmppDevice.Destroy();
                    iotXmppDevice = null;
                    addDevice(deviceInfo);
                }

            }

            @Override
            public void onErr(int code, String msg) {
                SLog.i(TAG, "###########ping 失败");
                if (iotXmppDevice != null) {
                    iotXmppDevice.Destroy();
                    iotXmppDevice = null;
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_PingTimeOut, "ping device timeout," + msg, null, null, sn, iotDeviceType);
                }
            }
        });
    }

    private void startApConfig() {
        // Calls the listener immediately, so registSmartConfigListener must have been called
        // beforehand.
        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP);

        String user = ParamKey.getParam(context, ParamKey.USERIDKEY);
        user += "@ecouser.net";
        String lb = DataParseUtil.getLbUrl(context);

        // The user is the stored user id with a fixed domain suffix. It is sent with the lb
        // address so the device can reach the service after joining Wi-Fi.
        String command = "<ctl td='SetSlkParam'  user='" + user + "' lb='" + lb + "'/>";
        // The command is wrapped by EcoCRC8.getConfigBuffer and then Base64 encoded, because the
        // native send takes the payload as text.
        byte[] buffer = EcoCRC8.getConfigBuffer(command);
        final String data = Base64.encodeToString(buffer, Base64.NO_WRAP);
        // The duration is 24 * 60 * 60 = 86400 seconds, so the native layer keeps sending until a
        // result arrives or stopSmartConfig exits it.
        ScpaJavaSartSend(ssid, password, ssidLen, pswLen, true, flag, 24 * 60 * 60, AP_CMD, data);
    }

    private void addDevice(DeviceInfo device) {
        IOTDiscoveryDevicesApi addDeviceApi = new IOTDiscoveryDevicesApi();
        DeviceInfo_Private iotDevice = new DeviceInfo_Private();
        iotDevice.id = device.getJid();
        iotDevice.cls = device.getDeviceType();
        // The entity is built from the jid and the device class, then parseSN fills in the
        // remaining fields before the update request is sent.
        DataParseUtil.parseSN(iotDevice);
        addDeviceApi.updateDevice(context, iotDevice, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String o) {
                // Success is reported five seconds later through message 1, which calls
                // onWIFI_CONFIG_OK on the handler's thread.
                handler.sendEmptyMessageDelayed(1, 5000);
            }

            @Override
            public void onFail(int _errno, String errstr) {
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_AddDeviceFail, errstr, null, null, sn, iotDeviceType);
            }
        });
    }


}
