/*
 * Sends JSON requests to one device over the IIOTDevice channel and turns each reply into a typed
 * result for an EcoRobotResponseListener. Each public method builds a request whose "td" key
 * repeats the command name. It passes that request to SendRequestWithCb with the shared timeout
 * and maxRetry values. In the reply callback it first runs isOK, and only when isOK returns true
 * does it read its own payload keys and call onResult. Failures raised by the device layer go
 * straight to the listener's onErr, while error replies are reported by isOK itself, so a reply
 * leads to either onResult or onErr.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTMessage;
import com.elnolor.lib_iot_client.IOTMessageListener;
import com.elnolor.lib_iot_client.robot.EcoRobotNetInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EcoRobotSysInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotWKVer;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class EcoRobotWuKongMqProtocol_json {
    protected IIOTDevice iotMqDevice;
    protected Context context;
    protected Document doc;
    /**
     * Passed as the timeout argument of every SendRequestWithCb call below, so changing it affects
     * all five requests at once.
     */
    protected long timeout = 10000;
    /**
     * Passed as the retry argument of every SendRequestWithCb call below, alongside timeout.
     */
    protected int maxRetry = 2;

    public EcoRobotWuKongMqProtocol_json(IIOTDevice iotMqDevice,Context context) {
        this.iotMqDevice = iotMqDevice;
        // Keeps the application context rather than the caller's, so this object does not hold on
        // to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        doc = DomUtils.getInstance().getDocument();
    }

    /**
     * 获取悟空版本号
     */
    public void GetWKVer(final EcoRobotResponseListener<EcoRobotWKVer> ecoRobotListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("td","GetWKVer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first argument and the "td" value carry the same command name; the reply is handled
        // asynchronously in the listener below.
        iotMqDevice.SendRequestWithCb("GetWKVer", request, timeout, maxRetry,
                new IOTMessageListener<JSONObject>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<JSONObject> message) {
                        // Without a listener the reply is dropped unparsed; this check must come
                        // before isOK, which calls onErr on the listener it is given.
                        if (ecoRobotListener == null) return;
                        if (isOK(message.payload,ecoRobotListener)) {
                            EcoRobotWKVer response = new EcoRobotWKVer();
                            try {
                                // If "ver" is missing, getString throws, the stack trace is
                                // printed, and the result is still delivered with ver left unset.
                                response.ver = message.payload.getString("ver");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ecoRobotListener.onResult(response);
                        }
                    }

                    @Override
                    public void onErr(int resultCode, String resultMsg) {
                        // Failures reported by SendRequestWithCb are forwarded with their code and
                        // message unchanged.
                        if (ecoRobotListener != null)
                            ecoRobotListener.onErr(resultCode,resultMsg);
                    }
                });
    }

    /**
     * 获取设备信息
     */
    public void GetDeviceInfo(final EcoRobotResponseListener<Object> ecoRobotListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("td","GetDeviceInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iotMqDevice.SendRequestWithCb("GetDeviceInfo", request, timeout, maxRetry,
                new IOTMessageListener<JSONObject>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<JSONObject> message) {
                        if (ecoRobotListener == null)
                            return;
                        if (isOK(message.payload,ecoRobotListener)) {
                            // The whole reply, including its "ret" field, is delivered as a JSON
                            // string rather than as a parsed object.
                            ecoRobotListener.onResult(message.payload.toString());
                        }
                    }
                    @Override
                    public void onErr(int resultCode, String resultMsg) {
                        if (ecoRobotListener != null)
                            ecoRobotListener.onErr(resultCode,resultMsg);
                    }
                });
    }

    /**
     * 获取系统信息
     */
    public void GetSysInfo(final EcoRobotResponseListener ecoRobotListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("td","GetSysInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iotMqDevice.SendRequestWithCb("GetSysInfo", request, timeout, maxRetry,
                new IOTMessageListener<JSONObject>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<JSONObject> message) {
                        if (ecoRobotListener == null)
                            return;
                        if (isOK(message.payload,ecoRobotListener)) {
                            EcoRobotSysInfo response = new EcoRobotSysInfo();
                            try {
                                // The keys "am", "lm" and "t" are copied as strings into
                                // totalMemory, memory and time in that order; the first missing
                                // key stops the copy and leaves later fields unset, but the result
                                // is still delivered.
                                response.totalMemory = message.payload.getString("am");
                                response.memory = message.payload.getString("lm");
                                response.time = message.payload.getString("t");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ecoRobotListener.onResult(response);
                        }
                    }

                    @Override
                    public void onErr(int resultCode, String resultMsg) {
                        if (ecoRobotListener != null)
                            ecoRobotListener.onErr(resultCode,resultMsg);
                    }
                });
    }

    /**
     * 获取网络信息
     */
    public void GetNetInfo(final EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("td","GetNetInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iotMqDevice.SendRequestWithCb("GetNetInfo", request, timeout, maxRetry,
                new IOTMessageListener<JSONObject>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<JSONObject> message) {
                        if (ecoRobotListener == null)
                            return;
                        if (isOK(message.payload,ecoRobotListener)) {
                            EcoRobotNetInfo response = new EcoRobotNetInfo();
                            try {
                                // Five keys are copied in order into ssid, passphrase, address,
                                // mac and strength; if, for example, "wi" is missing, address, mac
                                // and strength stay unset while ssid and passphrase are filled.
                                response.ssid = message.payload.getString("s");
                                response.passphrase = message.payload.getString("p");
                                response.address = message.payload.getString("wi");
                                response.mac = message.payload.getString("wm");
                                response.strength = message.payload.getString("st");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ecoRobotListener.onResult(response);
                        }
                    }

                    @Override
                    public void onErr(int resultCode, String resultMsg) {
                        if (ecoRobotListener != null)
                            ecoRobotListener.onErr(resultCode,resultMsg);
                    }
                });
    }

    /**
     * 同步时区
     */
    public void SetTZ(String timeZone, int offset, Boolean NotOverwrite,final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        JSONObject request = new JSONObject();
        try {
            request.put("td","SetTZ");
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the "TZ" key out
            // entirely.
            if (!TextUtils.isEmpty(timeZone))
                request.put("TZ",timeZone);
            // offset is always sent, including 0.
            request.put("offset",offset);
            // The boxed Boolean allows three cases: null leaves "NotOverwrite" out, while true or
            // false is sent as given.
            if (NotOverwrite != null)
                request.put("NotOverwrite",NotOverwrite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iotMqDevice.SendRequestWithCb("SetTZ", request, timeout, maxRetry,
                new IOTMessageListener<JSONObject>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<JSONObject> message) {
                        if (ecoRobotResponseListener == null)
                            return;
                        if (isOK(message.payload,ecoRobotResponseListener)) {
                            // SetTZ has no reply data, so success is signalled with an empty
                            // string.
                            ecoRobotResponseListener.onResult("");
                        }
                    }

                    @Override
                    public void onErr(int resultCode, String resultMsg) {
                        if (ecoRobotResponseListener != null)
                            ecoRobotResponseListener.onErr(resultCode,resultMsg);
                    }
                });
    }

    /**
     * Checks a reply's "ret" field and reports any failure to the listener itself, returning true
     * only for "ret":"ok". For example, {"ret":"fail","errno":"3","error":"busy"} calls onErr(3,
     * "busy") and returns false, and with "errno":"" the code becomes ErrCode.comErr instead. The
     * listener must be non-null, which each of the five callers checks beforehand.
     */
    private boolean isOK(JSONObject responseDoc, EcoRobotResponseListener listener) {
        boolean ret = false;

        // A null payload is reported as ErrCode.comErr.
        if (responseDoc == null) {
            listener.onErr(ErrCode.comErr,"response is null");
            return ret;
        }

        try {
            String status = responseDoc.getString("ret");
            // The comparison is case-sensitive, so "OK" counts as a failure.
            if ("ok".equals(status))
            {
                ret = true;
            }
            else
            {
                // A failure reply must carry both "errno" and "error"; if either is missing,
                // getString throws and the catch reports jsonDataErr instead.
                String errno = responseDoc.getString("errno");
                String error = responseDoc.getString("error");
                listener.onErr(TextUtils.isEmpty(errno)?ErrCode.comErr:Integer.valueOf(errno), error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply with no "ret" key also lands here, reported as ErrCode.jsonDataErr with the
            // parser's message appended.
            listener.onErr(ErrCode.jsonDataErr, "jsonDataErr：" + e.getMessage());
        }
        return ret;
    }
}
