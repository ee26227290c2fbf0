/*
 * Provisions a device onto a Wi-Fi network, mainly through the device's own access point. A key is
 * built as the MD5 of SSID, password and a random two-character string, optionally registered with
 * the cloud service by PreSmartConfig. startSmartConfig then posts the credentials to the device's
 * local HTTP endpoint and polls the cloud service with the same key until the device reports in,
 * an error code arrives or a time window closes. The Handler drives every retry and delay (message
 * 2 resends the AP data, 3 repeats the poll, 0 reports a timeout, 1 retries an MQTT subscription).
 * registSmartConfigListener must be called before startSmartConfig, and stopSmartConfig ends the
 * loops by clearing the key and the listener.
 */
package com.elnolor.lib_iot_client.smartconfigv4;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.SmartConfigListener;
import com.elnolor.lib_iot_client.SmartConfigerCtx;
import com.elnolor.lib_iot_client.WifiConfigStep;
import com.elnolor.lib_iot_client.WifiConfigType;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.EspWifiAdminSimple;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.EsptouchTask;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchListener;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchResult;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchTask;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.MD5Util;
import com.elnolor.lib_iot_client.util.MqttTool;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartConfigerManagerV4 implements SmartConfigerCtx {
    private static String TAG = "SmartConfigerManagerV4";
    private Context context;

    private WifiManager mWifiManager;//wifi manager
    private EspWifiAdminSimple mWifiAdmin;
    private IEsptouchTask mEsptouchTask;
    WifiConfigType configType;
    private SmartConfigListener smartConfigListener;
    private String _ssid;
    private String _password;
    private String _random;
    /**
     * Start of the AP send phase; static, so it is shared by every instance and compared against
     * apConfigTimeout on each resend.
     */
    private static long apConfigStartts = 0;
    /**
     * Start of the polling phase, set only once the device has accepted the credentials, so the 90
     * s poll window excludes the AP phase.
     */
    private static long pullscStartts = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, the limit for resending credentials to the device.
     */
    private static long apConfigTimeout = 5 * 60 * 1000;//5分钟
    private static long pullscTimeout = 90 * 1000;//90秒
    /**
     * Given in seconds and multiplied by 1000 when the timeout message 0 is scheduled, giving
     * 90000 ms.
     */
    private static int smartConfigTimeout = 90;//秒
    private int repeadCount = 0;
    private boolean _isConnectedDeebot = false;
    private IOTDeviceType iotDeviceType;

    /**
     * Built without an explicit Looper, so messages run on the thread that created this instance;
     * each case reacts to a delayed message posted elsewhere in this class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the MQTT and Esptouch path once smartConfigTimeout has passed without
                // a result.
                case 0:
                    if(smartConfigListener != null){
                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "SmartConfigNetTimeout", null, null, sn, iotDeviceType);
                    }
                    break;
                // Posted by subTopicRetry 5 s before its own subscribe attempt; the listeners come
                // back from the Bundle, and arg1 is decremented so the attempts run out.
                case 1:
                    Bundle bundle = msg.getData();
                    SubListeners subListeners = (SubListeners) bundle.getSerializable("subListeners");
                    subTopicRetry(smartConfigTopic, msg.arg1 - 1, subListeners.iMqttActionListener, subListeners.iMqttMessageListener);
                    break;
                case 2:
                    // Drops any other queued resend, so overlapping failure callbacks cannot start
                    // parallel send loops.
                    handler.removeMessages(2);
                    sendApConfigData(_ssid, _password, _random);
                    break;
                case 3:
                    // Same dedupe for the polling loop, so one poll is scheduled at a time.
                    handler.removeMessages(3);
                    startCheckConfigResult();
                    break;
            }
        }
    };

    /**
     * Holder that lets both MQTT listeners travel in a message Bundle to the Handler's case 1.
     */
    class SubListeners implements Serializable {
        public IMqttActionListener iMqttActionListener;
        public IMqttMessageListener iMqttMessageListener;
    }

    /**
     * Never reassigned in this class, so failure callbacks that pass it always receive an empty
     * string.
     */
    private String sn = "";
    /**
     * Assigned only by the MQTT path; unsubTopic skips the unsubscribe while it is still empty.
     */
    String smartConfigTopic = "";
    /**
     * Key shared by PreSmartConfig, startSmartConfig and every PollSCResult request; cleared by
     * stopSmartConfig.
     */
    String sckey = "";

    public SmartConfigerManagerV4(Context context, WifiConfigType wifiConfigType) {
        this.context = context;
        this.configType = wifiConfigType;
    }

    /**
     * Creates a fresh random and key and sends a PreWifiConfig request so the service knows the
     * key before the device reports. Success and failure go straight to the given listener, which
     * must not be null. A JSONException is only printed, and the listener is never called.
     */
    @Override
    public void PreSmartConfig(final String SSID, final String Password,final String sn, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Replaces any earlier random, so each call yields a new key, and startSmartConfig then
        // reuses that key.
        this._random = RandomUtil.getRandomStr(2);

        sckey = MD5Util.md5(SSID + Password + _random);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "PreWifiConfig");
            jsonObject.put("sck", sckey);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            // 15 * 1000 = 15 s request timeout.
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getIotUrl(context), jsonObject,  15 * 1000, 0, "", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String param) {
                    ecoRobotResponseListener.onResult(param);
                }
                @Override
                public void onFail(int errCode, String msg) {
                    ecoRobotResponseListener.onErr(errCode, msg);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param productKey 未使用
     * @param SSID       WIFI名称
     * @param Password   WIFI密码
     * @param mid        机器的mid
     */
    @Override
    public void startSmartConfig(String productKey, String SSID, String Password,String mid) {
        // A new random and key are made only when both are empty (new instance or after
        // stopSmartConfig); otherwise the values from PreSmartConfig are kept, so the device and
        // the poll use the key the service already has.
        if (TextUtils.isEmpty(_random) && TextUtils.isEmpty(sckey)) {
            _random = RandomUtil.getRandomStr(2);
            sckey = MD5Util.md5(SSID + Password + _random);
        }
        // The device type resolved here is attached to every later failure callback.
        iotDeviceType = IOTDeviceType.getEnumFromRealm(mid);
        // Only MQ_AP starts anything; any other config type leaves this call with no effect.
        switch (configType) {
            case MQ_AP:
                repeadCount = 0;
                _isConnectedDeebot = false;
                startApConfig(SSID, Password, _random);
                break;
        }
    }

    /**
     * MQTT and Esptouch variant: the result topic is derived from the key, its retained message is
     * cleared, and a subscription is tried up to 5 times. Once subscribed, the credentials are
     * broadcast with Esptouch and the timeout message is armed. A message on the topic reports
     * success and stops configuration.
     */
    private void startSmartConfig_old(final String productKey, final String SSID, final String Password,
                                      final String mid) {
        String random = RandomUtil.getRandomStr(2);

        //初始化需要监听的topic
        sckey = MD5Util.md5(SSID + Password + random);
        // For example, a key "abc" gives the topic "iot/scsync/abc", which the device publishes
        // its result to.
        this.smartConfigTopic = "iot/scsync/" + this.sckey;
        SLog.i(TAG, "----------random:" + random + "  smartConfigTopic:" + smartConfigTopic);

        final String finalRandom = random;

        IMqttActionListener iMqttActionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                SLog.i(TAG, "-----------connect服务器成功");
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                SLog.i(TAG, "-----------connect服务器失败");
            }
        };
        //清除锁定
        pubEmptyMsg();

        subTopicRetry(smartConfigTopic, 5, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                SLog.i(TAG, "---------订阅成功开始配网   ");
                switch (configType) {
                    case MQ_SP:

                        // Argument order matches doInBackground: SSID, BSSID, password with the
                        // random appended, hidden flag "YES", and "1" expected result.
                        new EsptouchAsyncTask3().execute(SSID, mWifiAdmin.getWifiConnectedBssid(),
                                Password + finalRandom, "YES", "1");
                        handler.removeMessages(0);
                        // 90 * 1000 = 90000 ms before message 0 reports SmartConfigNetTimeout,
                        // unless it is removed first.
                        handler.sendEmptyMessageDelayed(0, smartConfigTimeout * 1000);
                        break;
                }

            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                if(smartConfigListener != null){
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "配网订阅失败", null, null, "", null);
                }
            }
        }, new IMqttMessageListener() {
            @Override
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                SLog.i(TAG, "---------模块配网成功 " + s + "----" + new String(mqttMessage.getPayload()));
                // Empty payloads are ignored and the subscription keeps waiting.
                if (mqttMessage == null || mqttMessage.getPayload() == null || mqttMessage.getPayload().length <= 0) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(new String(mqttMessage.getPayload()));
                if(smartConfigListener != null){
                    // The payload must be JSON with "name" and "type"; a missing field throws out
                    // of messageArrived before stop is reached.
                    smartConfigListener.onWIFI_CONFIG_OK(null, jsonObject.getString("name"), IOTDeviceType.getEnumFromCls(jsonObject.getString("type")));
                }
                //清除锁定
                pubEmptyMsg();
                stopSmartConfig();
            }
        });

        mWifiAdmin = new EspWifiAdminSimple(context);
        // A null BSSID means the phone is not on a Wi-Fi network, so no connect is made and a "no
        // bssid" failure is reported.
        if (mWifiAdmin.getWifiConnectedBssid() != null) {
            MqttTool.getInstance().connect(iMqttActionListener);
        }else {
            if(smartConfigListener != null){
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "no bssid", null, null, sn, iotDeviceType);
            }
        }

    }

    /**
     * Saves the credentials in fields because every Handler retry (message 2) resends from them.
     * The listener must already be registered, since it is called here without a null check.
     */
    private void startApConfig(String SSID, String Password, String random) {
        this._ssid = SSID;
        this._password = Password;
        this._random = random;
        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        apConfigStartts = System.currentTimeMillis();
        // Removes a resend still queued from an earlier run, so only the loop begun here
        // continues.
        handler.removeMessages(2);
        sendApConfigData(_ssid, _password, _random);
    }

    /**
     * One step of the send loop. It posts SetApConfig to the device's LAN endpoint; "ok" moves on
     * to polling and any other ret reports the device's errno. Network failures and unparsable
     * replies schedule another try 1 s later. For example, if the device is unreachable, each try
     * costs up to 6 s plus 1 s, and this repeats until 300000 ms have passed since startApConfig.
     */
    private void sendApConfigData(final String ssid, final String pwd, String random) {
        // A null listener means stopSmartConfig ran, so returning here ends the resend loop.
        if (smartConfigListener == null){
            return;
        }
        if (System.currentTimeMillis() - apConfigStartts >= apConfigTimeout) {
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_DEVICE_CONFIG_FAIL, "time out", null, null, "", iotDeviceType);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "SetApConfig");
            jsonObject.put("s", ssid);
            jsonObject.put("p", pwd);
            jsonObject.put("u", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("sc", random);
            String apUrl = "http://" + System.getProperty("iot.lan.host", "192.168.0.1") + ":8888/rcp.do";
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, apUrl, jsonObject, 6 * 1000, 0, "", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String param) {
                    try {
                        JSONObject subJsonObject = new JSONObject(param);
                        if ("ok".equals(subJsonObject.getString("ret"))) {
                            if(smartConfigListener != null){
                                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_DEVICE_CONFIG_OK);
                            }
                            // The poll window is timed from the moment the device accepted the
                            // credentials.
                            pullscStartts = System.currentTimeMillis();
                            startCheckConfigResult();
                        } else {
                            if(smartConfigListener != null){
                                smartConfigListener.onWIFI_CONFIG_FAIL(Integer.valueOf(String.valueOf(subJsonObject.get("errno"))), "SetApConfig", null, null, "", iotDeviceType);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
                @Override
                public void onFail(int errCode, String msg) {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * One poll step. It cancels any in-flight request tagged "PollSCResult" so only one is
     * outstanding, then asks the service for the result under sckey. Each reply either ends the
     * loop (success or a hard errno) or schedules message 3 one second later. When the 90 s window
     * expires, it reports checkConfigErr, the last failure cause recorded by earlier polls.
     */
    private void startCheckConfigResult() {
        if (smartConfigListener == null){
            return;
        }
        NetRequestUtil.getInstance(context).cancle("PollSCResult");
        if (System.currentTimeMillis() - pullscStartts >= pullscTimeout) {
            smartConfigListener.onWIFI_CONFIG_FAIL(checkConfigErr, "time out", null, null, "", iotDeviceType);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "PollSCResult");
            jsonObject.put("sck", sckey);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getIotUrl(context), jsonObject, 15 * 1000, 0, "PollSCResult", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String param) {
                    if (smartConfigListener == null){
                        return;
                    }
                    // An empty body counts as "no result yet" and the poll continues.
                    if (TextUtils.isEmpty(param)) {
                        handler.sendEmptyMessageDelayed(3, 1000);
                        return;
                    }
                    try {
                        JSONObject subJsonObject = new JSONObject(param);
                        if ("ok".equals(subJsonObject.getString("ret"))) {
                            //停止服务
                            ApConfigClient.getInstance(context,null).stopConfig();
                            IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
                            iotDeviceInfo.sn = subJsonObject.optString("did");
                            iotDeviceInfo.name = subJsonObject.optString("name");
                            iotDeviceInfo.mid = subJsonObject.optString("type");
                            iotDeviceInfo.resource = subJsonObject.optString("resource");
                            // The result goes out through two listener overloads: a full
                            // IOTDeviceInfo, and just the name and type strings.
                            smartConfigListener.onWIFI_CONFIG_OK(null, iotDeviceInfo);
                            smartConfigListener.onWIFI_CONFIG_OK(null, subJsonObject.optString("name"), subJsonObject.optString("type"));
                        }else if ("600".equals(String.valueOf(subJsonObject.get("errno")))) {
                            handler.sendEmptyMessageDelayed(3, 1000);
                            if(!subJsonObject.isNull("subCode")){
                                if(subJsonObject.optInt("subCode",-1) == 0){
                                    checkConfigErr = ErrCode.ConfigAnotherRequestArr;
                                }else if(1 == (subJsonObject.optInt("subCode",-1))){
                                    checkConfigErr = ErrCode.ConfigRequestEnd;
                                }
                            }
                        }else {
                            // Any other errno ends polling and is passed to the listener as the
                            // failure code.
                            smartConfigListener.onWIFI_CONFIG_FAIL(Integer.valueOf(String.valueOf(subJsonObject.get("errno"))), "CheckConfigResult", null, null, "", iotDeviceType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is remembered as jsonDataErr and the poll continues.
                        checkConfigErr = ErrCode.jsonDataErr;
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                }

                @Override
                public void onFail(int errCode, String msg) {
                    // Only connection-level errors replace the recorded cause; other request
                    // failures retry and keep the previous one.
                    if(errCode == ErrCode.NoConnectionError || errCode == ErrCode.NetworkError){
                        checkConfigErr = errCode;
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    Timer _Timer = new Timer();
    MyTimerTask _TimerTask;
    /**
     * Default cause reported at poll timeout unless a poll reply records a more specific one.
     */
    int checkConfigErr = ErrCode.SmartConfigNetTimeout;

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            sendApConfigData(_ssid, _password, _random);
        }
    }

    private void startTimer() {
        if (_Timer == null) {
            _Timer = new Timer();
        }
        if (_TimerTask != null) {
            _TimerTask.cancel();
        }
        _TimerTask = new MyTimerTask();
        _Timer.schedule(_TimerTask, 100, 1000);
    }

    private void stopTimer() {
        if (_TimerTask != null) {
            _TimerTask.cancel();
        }
        if (_Timer != null) {
            _Timer.cancel();
        }
        // Nulling both lets startTimer build a new Timer, since a cancelled java.util.Timer
        // rejects new tasks.
        _TimerTask = null;
        _Timer = null;
    }

    /**
     * 订阅结果
     */
    private void subTopicRetry(final String topic, int retryCount, final IMqttActionListener iMqttActionListener, final IMqttMessageListener iMqttMessageListener) {
        SLog.i(TAG, "----------subTopicRetry");
        if (retryCount <= 0) {
            iMqttActionListener.onFailure(null, new MqttException(new Throwable("subscribe smartconfig_Topic fail")));
            return;
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        SubListeners subListeners = new SubListeners();
        subListeners.iMqttActionListener = iMqttActionListener;
        subListeners.iMqttMessageListener = iMqttMessageListener;
        bundle.putSerializable("subListeners",subListeners);
        message.setData(bundle);
        message.arg1 = retryCount;
        message.what = 1;
        handler.sendMessageDelayed(message, 5000);
        try {
            MqttTool.getInstance().subscribe(topic, 1, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    iMqttActionListener.onSuccess(iMqttToken);
                    // Removes every pending message 1, which ends the retry chain.
                    handler.removeMessages(1);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                }
            }, new IMqttMessageListener() {
                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                    iMqttMessageListener.messageArrived(s, mqttMessage);
                }
            });
        } catch (MqttException e) {
            // The retry armed above still fires, so a thrown subscribe is retried like a failed
            // one.
            SLog.i(TAG, "--------配网订阅失败");
            e.printStackTrace();
        }
    }


    /**
     * 发空值，清除保留消息
     */
    private void pubEmptyMsg() {
        try {
            // Publishes an empty retained payload at QoS 1; under MQTT this deletes the retained
            // message on the topic.
            MqttTool.getInstance().publish(smartConfigTopic, "".getBytes(), 1, true, null);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅配网topic
     */
    private void unsubTopic() {
        if (!TextUtils.isEmpty(smartConfigTopic)) {
            try {
                MqttTool.getInstance().unsubscribe(smartConfigTopic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止配网
     */
    @Override
    public void stopSmartConfig() {
        // Clearing the random and key makes the next startSmartConfig create fresh ones.
        _random = "";
        sckey = "";
        stopTimer();
        //AP配网停止
        ApConfigClient.getInstance(context,null).stopConfig();
        //模块配网停止
        if(mEsptouchTask != null){
            mEsptouchTask.interrupt();
        }
        // Queued messages 2 and 3 are not removed, but sendApConfigData and startCheckConfigResult
        // return early on a null listener, which ends both loops.
        smartConfigListener = null;
        handler.removeMessages(0);
        unsubTopic();
    }

    @Override
    public void registSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }

    /**
     * Results are not handled one by one; onPostExecute handles the finished list.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
        }
    };


    /**
     * Runs an Esptouch broadcast off the main thread. Parameters are SSID, BSSID, password, a
     * "YES" hidden flag and the expected result count as a string.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

        private final Object mLock = new Object();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            // Guards the creation of mEsptouchTask, which stopSmartConfig may interrupt from
            // another thread.
            synchronized (mLock) {
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                if (params[3].equals("YES")) {
                    isSsidHidden = true;
                }
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, context);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Blocks until the requested number of devices respond or the task ends or is
            // interrupted.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    // max results to be displayed, if it is more than maxDisplayCount,
                    // just show the count of redundant ones
                    int maxDisplayCount = 5;
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = " + resultInList.getBssid()
                                + ",InetAddress = " + resultInList.getInetAddress().getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }
                }
            }
        }
    }
}
