/*
 * Each instance represents one remote device reached through a process-wide MQTT connection from
 * MqttTool and through HTTP requests built by NetRequestUtil. Requests are stored in the pending
 * map under a random 4-character matchid and sent. A one-second timer then resends them or fails
 * them until a reply arrives. A reply is taken either from the HTTP body or from an iot/p2p/ topic
 * whose second-to-last segment is the matchid. Device reports arrive on iot/atr/ topics, and every
 * subscribed topic is recorded so Destroy can unsubscribe it. MQTT callbacks are moved onto the
 * handler's thread through Message codes 0 to 4 before listeners run.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.api.CtrMq;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.MqttTool;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class IOTMqDevice extends IIOTDevice {

    private String TAG = "IOTMqDevice";
    private String requestTag = "mqDeviceRequestTag";
    private IOTClient client;
    protected Context context;

    /**
     * Pending requests keyed by matchid. Senders, the timer thread and the handler all read and
     * remove entries, hence the concurrent map. It is volatile because Destroy swaps in a fresh
     * map.
     */
    volatile ConcurrentHashMap<String, CtrMq> map = new ConcurrentHashMap<>();
    private IOTDeviceInfo deviceInfo;
    /**
     * The handler loops over every listener for online and offline events, but a control report
     * from an iot/atr/ topic reaches only the most recently added one.
     */
    private Vector<DeviceListener> deviceListeners = new Vector<>();
    /**
     * Topic filters recorded at subscribe time so unSubTopics can release them in bulk.
     * reportTopics is kept free of duplicates; p2pTopics is not.
     */
    private List<String> p2pTopics = new ArrayList<>();
    private List<String> reportTopics = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this device, so
     * every listener callback below runs there rather than on MQTT or timer threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Codes 0 and 1 fan offline and online out to every listener in registration order.
            // Code 2 is a p2p reply, 3 a request timeout built by IQTimerTask, and 4 an attribute
            // report.
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < deviceListeners.size(); i++) {
                        deviceListeners.get(i).offLine();
                    }
                    break;
                case 1:
                    for (int i = 0; i < deviceListeners.size(); i++) {
                        deviceListeners.get(i).onLine();
                    }
                    break;
                case 2:
                    Bundle data = msg.getData();
                    String topic = data.getString("topic");
                    byte[] payload = data.getByteArray("payload");
                    // The matchid is read back from the topic. For example, ".../q/ab12/j" yields
                    // "ab12", which parseMq uses to find and complete the pending request.
                    parseMq(getTopicRandom(topic), payload);

                    break;
                case 3:
                    // msg.obj carries the CtrMq that the timer already removed from the map, with
                    // errno and errMsg filled in.
                    CtrMq ctrMq = (CtrMq) msg.obj;
                    if (ctrMq.messageListener != null) {
                        ctrMq.messageListener.onErr(ctrMq.errno, ctrMq.errMsg);
                    }
                    break;
                case 4:
                    Bundle data2 = msg.getData();
                    String topic2 = data2.getString("topic");
                    byte[] payload2 = data2.getByteArray("payload");
                    if (TextUtils.isEmpty(topic2)
                            || payload2 == null) {
                        return;
                    }
                    String td2 = getTdFromTopic(topic2);
                    String typeFromTopic2 = getPayloadTypeFromTopic(topic2);
                    // Only XML reports are forwarded here; JSON and other payload types on this
                    // path are dropped. The command name is the third topic segment, so
                    // "iot/atr/Pos/..." puts td="Pos" on the root element.
                    if ("x".equals(typeFromTopic2)) {
                        Element doc = DomUtils.getInstance().xml2Element(new String(payload2));
                        if (doc == null) {
                            return;
                        }
                        doc.setAttribute("td", td2);
                        if (deviceListeners != null && deviceListeners.size() > 0) {
                            deviceListeners.get(deviceListeners.size() - 1).onRecevieCtl(doc);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Registers this device with the client under its serial number, then starts the shared MQTT
     * connection with one reconnect attempt and a status listener that ignores every event.
     */
    public IOTMqDevice(IOTClient client, IOTDeviceInfo deviceInfo, Context applicationContext) {
        super(client, deviceInfo, applicationContext);
        this.client = client;
        this.deviceInfo = deviceInfo;
        this.context = applicationContext.getApplicationContext();
        if (client != null) {
            client.OnRecevieRmsg(deviceInfo.sn, this);
        }
        initMqttConn(1, new IOTClientStatusListener() {
            @Override
            public void connecting() {

            }

            @Override
            public void connected() {

            }

            @Override
            public void unLogin(UnLoginType type) {

            }
        });
        // Assigned only after initMqttConn, so nothing that sends a request may run before the
        // constructor finishes.
        netRequestUtil = new NetRequestUtil(6, true, false, applicationContext);
    }

    /**
     * Each call adds a listener and subscribes again to the wildcard report filter
     * iot/atr/+/<sn>/<type>/+/+. Arriving messages are posted to the handler as code 4. The filter
     * is stored once in reportTopics, but the subscribe itself repeats on every call.
     */
    @Override
    public void SetListener(DeviceListener listener) {
        deviceListeners.add(listener);
        setAllReportListener("+", new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                SLog.i(TAG, "----------setAllReportListener ok");

            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                SLog.i(TAG, "----------setAllReportListener fail");

            }
        }, new IMqttMessageListener() {
            @Override
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                Bundle tdata = new Bundle();
                tdata.putString("topic", s);
                tdata.putByteArray("payload", mqttMessage.getPayload());
                Message msg = new Message();
                msg.setData(tdata);
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a filter for p2p messages that this device sends to the current user and resource,
     * with the last three segments (kind, matchid, payload type) left as wildcards. The filter is
     * recorded in p2pTopics before subscribing, so it stays listed even when subscribe throws.
     */
    private void subscribeP2PAllTopic(IMqttActionListener listener, IMqttMessageListener messageListener) {
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        p2pAlltopicFilter = "iot/p2p/+/" + deviceInfo.sn + "/" + deviceInfo.iotDeviceType.getCls() + "/" + deviceInfo.resource +
                "/" + userId + "/" + IotService.UserTypeID + "/" + resource + "/+/+/+";
        try {
            p2pTopics.add(p2pAlltopicFilter);
            MqttTool.getInstance().subscribe(p2pAlltopicFilter, 0, listener, messageListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private String p2pAlltopicFilter;

    /**
     * The element is changed in place: its td attribute names the command, and both td and id are
     * stripped before serializing. The result is sent fire-and-forget as an XML "m" message over
     * HTTP.
     */
    @Override
    public void SendCtl(Element element) {
        if (element == null) {
            return;
        }
        String td = DomUtils.getInstance().getNodeAttribute(element, "td");
        element.removeAttribute("td");
        element.removeAttribute("id");
        SendMessage(td, DomUtils.getInstance().element2Str(element), IOTPayloadType.XML);
    }

    /**
     * Adapts the element-based request to SendCtlListener. Like SendCtl, it takes td as the
     * command name and removes td and id from the caller's element. The element must not be null,
     * because its attribute is read before any check.
     */
    @Override
    public void SendCtlWithCb(Element element, String payload, String destId, long timeout, int retry, SendCtlListener listener) {
        String td = DomUtils.getInstance().getNodeAttribute(element, "td");
        element.removeAttribute("td");
        element.removeAttribute("id");
        SendRequestWithCb(td, element, timeout, retry, new IOTMessageListener<Element>() {
            @Override
            public void onReceiveMessage(IOTMessage<Element> message) {
                listener.onReceiveCtl(message.payload);
            }

            @Override
            public void onErr(int errno, String errMsg) {
                listener.onErr(errno, errMsg);
            }
        });
    }

    /**
     * Serializes the element, sends it as payload type "x", and parses the reply bytes back into
     * an Element. A parse failure, or any exception thrown by the caller's onReceiveMessage, is
     * reported through onErr with comErr.
     */
    public void SendRequestWithCb(final String id, final Element ctl, long timeout, int maxRetry, final IOTMessageListener<Element> listener) {
        SendRequest(id, DomUtils.getInstance().element2Str(ctl), "x", timeout, maxRetry, new IOTMessageListener<byte[]>() {
            @Override
            public void onReceiveMessage(IOTMessage<byte[]> message) {
                try {
                    String s = new String(message.payload);
                    Element doc = DomUtils.getInstance().xml2Element(s);
                    if (doc == null) {
                        listener.onErr(ErrCode.comErr, "xml parse error");
                        return;
                    }
                    IOTMessage<Element> response = new IOTMessage<>();
                    response.payload = doc;
                    listener.onReceiveMessage(response);
                } catch (Exception e) {
                    listener.onErr(ErrCode.comErr, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onErr(int errno, String errMsg) {
                listener.onErr(errno, errMsg);
            }
        });
    }

    /**
     * JSON counterpart of the XML request: sends ctl.toString() as payload type "j". The reply is
     * parsed with JSONObject, and malformed JSON is reported as jsonDataErr.
     */
    @Override
    public void SendRequestWithCb(final String id, final JSONObject ctl, long timeout, int maxRetry, final IOTMessageListener<JSONObject> listener) {
        SendRequest(id, ctl.toString(), "j", timeout, maxRetry, new IOTMessageListener<byte[]>() {
            @Override
            public void onReceiveMessage(IOTMessage<byte[]> message) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(message.payload));
                    IOTMessage<JSONObject> response = new IOTMessage<>();
                    response.payload = jsonObject;
                    listener.onReceiveMessage(response);
                } catch (JSONException e) {
                    listener.onErr(ErrCode.jsonDataErr, "数据格式错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onErr(int errno, String errMsg) {
                listener.onErr(errno, errMsg);
            }
        });
    }

    /**
     * MQTT variant of a request, marked as channel 0 so the timer republishes it on the same
     * topic. The topic has the layout
     * iot/p2p/<id>/<userId>/<userType>/<resource>/<sn>/<cls>/<deviceResource>/q/<matchid>/<payloadType>.
     */
    private void sendRequestWithCb_mqtt(final String id, String ctl, String payloadType, long timeout, int maxRetry, final IOTMessageListener<byte[]> messageListener) {
        CtrMq ctrMq = new CtrMq();
        ctrMq.channel = 0;
        // The matchid is the second-to-last topic segment. A reply topic carrying the same value
        // lets getTopicRandom and parseMq match it; a duplicate value replaces the earlier map
        // entry.
        ctrMq.matchid = RandomUtil.getRandomStr(4);
        ctrMq.mqMessage = ctl;
        ctrMq.timeout = timeout;
        ctrMq.maxRetry = maxRetry;
        ctrMq.messageListener = messageListener;

        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        StringBuilder sb = new StringBuilder();
        sb.append("iot/p2p/")
                .append(id).append("/")
                .append(userId).append("/")
                .append(IotService.UserTypeID).append("/")
                .append(resource).append("/")
                .append(deviceInfo.sn).append("/")
                .append(deviceInfo.iotDeviceType.getCls()).append("/")
                .append(deviceInfo.resource)
                .append("/q/")
                .append(ctrMq.matchid).append("/")
                .append(payloadType);
        ctrMq.topic = sb.toString();
        map.put(ctrMq.matchid, ctrMq);
        try {
            // ts is set before publishing. The timer is started in finally, so a publish that
            // throws is still retried, and still times out, like a lost message.
            ctrMq.ts = System.currentTimeMillis();
            MqttTool.getInstance().publish(ctrMq.topic, ctl.getBytes(), 0, false, null);
        } catch (MqttException e) {
            e.printStackTrace();
        } finally {
            startIqTimer();
        }
    }

    /**
     * HTTP request path, marked as channel 1 so the timer resends it through sendHttpP2PMessage.
     * The name travels in the request body and also forms the network tag.
     */
    @Override
    public void SendRequest(String name, String ctl, String payloadType, long timeout, int maxRetry, IOTMessageListener<byte[]> messageListener) {
        CtrMq ctrMq = new CtrMq();
        ctrMq.channel = 1;
        ctrMq.matchid = RandomUtil.getRandomStr(4);
        ctrMq.mqMessage = ctl;
        ctrMq.name = name;
        ctrMq.payloadType = payloadType;
        ctrMq.timeout = timeout;
        ctrMq.maxRetry = maxRetry;
        ctrMq.messageListener = messageListener;
        ctrMq.ts = System.currentTimeMillis();
        // Without a listener the request is never tracked, so it gets no retry, no timeout error
        // and no reply delivery. The timer is still restarted.
        if (messageListener != null) {
            map.put(ctrMq.matchid, ctrMq);
        }
        sendHttpP2PMessage(ctrMq);
        startIqTimer();
    }

    NetRequestUtil netRequestUtil;

    /**
     * The tag combines the device resource and command name, so a timer resend of the same command
     * shares the tag with the first send.
     */
    private void sendHttpP2PMessage(CtrMq ctrMq) {
        final String tag = "p2p_" + deviceInfo.resource + "_" + ctrMq.name;
        if (MqttTool.debugListener != null) {
            MqttTool.debugListener.onSend("[" + ctrMq.name + "]  " + ctrMq.mqMessage);
        }
        // The HTTP timeout is twice the request timeout; for example, 1000 ms becomes 2000. The
        // cast applies to timeout before the multiplication. A failed HTTP call is only logged,
        // leaving retry and timeout to IQTimerTask.
        netRequestUtil.addJSONRequest(1, DataParseUtil.getIotUrl(context) + "?mid=" + deviceInfo.mid + "&did=" + deviceInfo.sn,
                DataParseUtil.getRequest("q", deviceInfo, ctrMq.name, ctrMq.payloadType, ctrMq.mqMessage, context),
                (int) ctrMq.timeout * 2, 0, tag, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        netRequestUtil.cancle(tag);
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.has("resp")) {
                                String resp = json.getString("resp");
                                SLog.i("NetRequestUtil", "  " + ctrMq.name + " 指令结果： " + resp);
                                SLog.i("NetRequestUtil", "   ");
                                if (MqttTool.debugListener != null) {
                                    MqttTool.debugListener.onReceive(resp);
                                }
                                // An HTTP reply completes the request exactly as an MQTT p2p reply
                                // would: parseMq removes the matchid entry, so any later reply for
                                // it is ignored.
                                parseMq(ctrMq.matchid, resp.getBytes());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errno, String errMsg) {
                        SLog.e(tag, "sendHttpP2PMessage,errno:" + errno + ",errMsg:" + errMsg);
                    }
                });
    }

    /**
     * Publishes an XML control over MQTT with a fresh random matchid that is never stored, so no
     * reply can be matched to it and nothing retries it.
     */
    private void _SendRequest(final String id, final Element element) {
        StringBuilder sb = new StringBuilder();
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        sb.append("iot/p2p/")
                .append(id).append("/")
                .append(userId).append("/")
                .append(IotService.UserTypeID).append("/")
                .append(resource).append("/")
                .append(deviceInfo.sn).append("/")
                .append(deviceInfo.iotDeviceType.getCls()).append("/")
                .append(deviceInfo.resource)
                .append("/q/")
                .append(RandomUtil.getRandomStr(4)).append("/")
                .append("x");
        try {
            MqttTool.getInstance().publish(sb.toString(), DomUtils.getInstance().element2Str(element).getBytes(), 0, false, null);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-way "m" message over HTTP with a fixed 5000 ms timeout and an empty tag. Any payload
     * type other than JSON is labelled "x". A "resp" in the reply goes only to the debug listener,
     * and failures are ignored.
     */
    @Override
    public void SendMessage(String type, String m, IOTPayloadType datatype) {
        if (m == null) {
            return;
        }

        if (MqttTool.debugListener != null) {
            MqttTool.debugListener.onSend("[" + type + "]  " + m);
        }

        netRequestUtil.addJSONRequest(1, DataParseUtil.getIotUrl(context) + "?mid=" + deviceInfo.mid + "&did=" + deviceInfo.sn,
                DataParseUtil.getRequest("m", deviceInfo, type, datatype == IOTPayloadType.JSON ? "j" :
                        "x", m, context),
                5000, 0, "", new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.has("resp")) {
                                String resp = json.getString("resp");
                                if (MqttTool.debugListener != null) {
                                    MqttTool.debugListener.onReceive(resp);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errno, String errMsg) {

                    }
                });
    }


    /**
     * ids and payloadType are parallel arrays, and payloadType must be at least as long as ids.
     * For example, ids {"Pos"} with payloadType {"j"} gives iot/atr/Pos/<sn>/<cls>/<resource>/j.
     * All topics are subscribed at QoS 0 in one call.
     */
    public void setReportListener(String[] ids, String[] payloadType, IMqttActionListener listener, IMqttMessageListener[] messageListeners) {
        StringBuilder sb;
        String[] topics = new String[ids.length];
        for (int i = 0; i < topics.length; i++) {
            sb = new StringBuilder();

            sb.append("iot/atr/")
                    .append(ids[i]).append("/")
                    .append(deviceInfo.sn).append("/")
                    .append(deviceInfo.iotDeviceType.getCls()).append("/")
                    .append(deviceInfo.resource)
                    .append("/")
                    .append(payloadType[i]);
            topics[i] = sb.toString();
        }

        try {
            for (int i = 0; i < topics.length; i++) {
                if (!reportTopics.contains(topics[i])) {
                    reportTopics.add(topics[i]);
                }
            }
            MqttTool.getInstance().subscribe(topics, new int[topics.length], listener, messageListeners);
        } catch (MqttException e) {
            // Subscribe failures reach the caller as onFailure with a null token.
            listener.onFailure(null, e);
            e.printStackTrace();
        }
    }

    /**
     * Uses the model id when no device type is set. The attribute name and resource stay
     * wildcards, so one subscription covers every report from this serial number with the given
     * payload type.
     */
    private void setAllReportListener(String payloadType, IMqttActionListener listener, IMqttMessageListener messageListener) {
        String type = "";
        if (deviceInfo.iotDeviceType != null) {
            type = deviceInfo.iotDeviceType.getCls();
        } else {
            type = deviceInfo.mid;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("iot/atr/")
                .append("+").append("/")
                .append(deviceInfo.sn).append("/")
                .append(type).append("/")
                .append("+").append("/")
                .append(payloadType);

        String topic = sb.toString();
        try {
            if (!reportTopics.contains(topic)) {
                reportTopics.add(topic);
            }
            MqttTool.getInstance().subscribe(topic, 0, listener, messageListener);
        } catch (MqttException e) {
            listener.onFailure(null, e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to every resource and payload type of one attribute name. Messages are delivered
     * straight from the MQTT callback thread rather than through the handler, so msglistener must
     * be safe to call off the UI thread.
     */
    @Override
    public void RegisterMessageListener(String name, int paytype, IOTMessageListener<String> msglistener) {
        String type = "";
        if (deviceInfo.iotDeviceType != null) {
            type = deviceInfo.iotDeviceType.getCls();
        } else {
            type = deviceInfo.mid;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("iot/atr/")
                .append(name).append("/")
                .append(deviceInfo.sn).append("/")
                .append(type).append("/")
                .append("+").append("/")
                .append("+");

        String topic = sb.toString();
        try {
            if (!reportTopics.contains(topic)) {
                reportTopics.add(topic);
            }
            MqttTool.getInstance().subscribe(topic, 0, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            SLog.i(TAG, "topic:" + name + " subscribe ok");
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            SLog.i(TAG, "topic:" + name + " subscribe fail");
                        }
                    },
                    new IMqttMessageListener() {
                        @Override
                        public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                            // The last topic segment selects the type. Binary "b" payloads are
                            // still decoded as UTF-8 text, and any other type is dropped silently.
                            String typeFromTopic = getPayloadTypeFromTopic(s);
                            IOTMessage iotMessage = new IOTMessage<String>();
                            iotMessage.name = getTdFromTopic(s);
                            if ("j".equals(typeFromTopic)) {
                                iotMessage.messageType = IOTPayloadType.JSON;
                                iotMessage.payload = new String(mqttMessage.getPayload(), "utf-8");
                                msglistener.onReceiveMessage(iotMessage);
                            } else if ("x".equals(typeFromTopic)) {
                                iotMessage.messageType = IOTPayloadType.XML;
                                iotMessage.payload = new String(mqttMessage.getPayload(), "utf-8");
                                msglistener.onReceiveMessage(iotMessage);
                            } else if ("b".equals(typeFromTopic)) {
                                iotMessage.messageType = IOTPayloadType.BYTE;
                                iotMessage.payload = new String(mqttMessage.getPayload(), "utf-8");
                                msglistener.onReceiveMessage(iotMessage);
                            }
                        }
                    });
        } catch (MqttException e) {
            e.printStackTrace();
            msglistener.onErr(ErrCode.comErr, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same topic string that RegisterMessageListener stored for this name, because
     * unSubTopic removes the entry from reportTopics by exact string match.
     */
    @Override
    public void UnRegisterReportListener(String topic) {
        String type = "";
        if (deviceInfo.iotDeviceType != null) {
            type = deviceInfo.iotDeviceType.getCls();
        } else {
            type = deviceInfo.mid;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("iot/atr/")
                .append(topic).append("/")
                .append(deviceInfo.sn).append("/")
                .append(type).append("/")
                .append("+").append("/")
                .append("+");
        unSubTopic(sb.toString());
    }

    /**
     * Timer that drives request retries and timeouts. stopTimer sets it to null, and startIqTimer
     * then creates a new one.
     */
    Timer iqTimer = new Timer();
    IQTimerTask iqTimerTask;

    /**
     * Every send replaces the running task with a new one that first runs 1 s later and then every
     * second, so a busy sender pushes the first check back. The method is synchronized because
     * callers on different threads share the timer fields.
     */
    private synchronized void startIqTimer() {
        if (iqTimer == null) {
            iqTimer = new Timer();
        }
        if (iqTimerTask != null) {
            iqTimerTask.cancel();
        }
        iqTimerTask = new IQTimerTask();
        iqTimer.schedule(iqTimerTask, 1000, 1000);
    }

    /**
     * Each tick resends timed-out requests that still have retries left and fails the rest. The
     * task cancels itself once the map is empty, and the next send schedules a new task.
     */
    class IQTimerTask extends TimerTask {
        @Override
        public void run() {
            if (map == null
                    || map.size() == 0) {
                cancel();
                return;
            }
            for (Map.Entry<String, CtrMq> entry : map.entrySet()) {
                if (map == null || map.size() == 0) {
                    cancel();
                    return;
                }
                String key = entry.getKey();
                CtrMq ctrMq = entry.getValue();
                // For example, with timeout 1000 and maxRetry 2, the request is resent roughly
                // every 2 s on the one-second ticks. When maxRetry reaches 0, the next timeout
                // fails it.
                if (isTimeOut(ctrMq)) {//是否超时
                    if (ctrMq.maxRetry > 0) {//是否可以重发
                        // An empty message is not resent, but it still uses up a retry and gets a
                        // new timestamp below.
                        if (!TextUtils.isEmpty(ctrMq.mqMessage)) {
                            switch (ctrMq.channel) {
                                case 0:
                                    try {
                                        MqttTool.getInstance().publish(ctrMq.topic, ctrMq.mqMessage.getBytes(), 0, false, null);
                                    } catch (MqttPersistenceException e) {
                                        e.printStackTrace();
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    sendHttpP2PMessage(ctrMq);
                                    break;
                            }
                        }
                        // Resetting ts restarts the full timeout for the resend.
                        ctrMq.ts = System.currentTimeMillis();
                        ctrMq.maxRetry = --ctrMq.maxRetry;
                        SLog.i(TAG, "##########maxRetry:" + ctrMq.maxRetry);
                        map.replace(key, ctrMq);
                    } else {
                        // The two-argument remove succeeds only if this exact entry is still
                        // present. If a reply has already removed it through parseMq, the request
                        // is not also reported as timed out.
                        if (!map.remove(key, ctrMq)) {
                            continue;
                        }
                        removeCtlIQ(map, ctrMq);
                        Message msg = new Message();
                        msg.what = 3;
                        ctrMq.errno = ErrCode.ctlSendTimeout;
                        ctrMq.errMsg = "send ctl timeout";
                        msg.obj = ctrMq;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * A null entry counts as timed out. abs keeps a clock that moves backwards from holding a
     * request forever.
     */
    private boolean isTimeOut(CtrMq ctrMq) {
        if (ctrMq != null) {
            long ts = ctrMq.ts;
            if (Math.abs((System.currentTimeMillis() - ts)) > ctrMq.timeout) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes every other key still mapped to an object equal to this CtrMq. After each removal it
     * recurses to rescan, and it stops when a scan finds no match or the map is empty.
     */
    private void removeCtlIQ(ConcurrentHashMap<String, CtrMq> ctlMap, CtrMq ctrMq) {
        if (ctlMap == null
                || ctlMap.size() == 0) {
            return;
        }
        SLog.i(TAG, "---------- map.size()" + ctlMap.size());
        for (Map.Entry<String, CtrMq> entry : ctlMap.entrySet()) {
            if (entry.getValue().equals(ctrMq)) {
                ctlMap.remove(entry.getKey());
                removeCtlIQ(ctlMap, ctrMq);
            }
        }
    }


    /**
     * Removing before dispatching makes each request complete only once, whether the reply comes
     * from HTTP or MQTT. Exceptions from the listener are swallowed so a reply can never break the
     * caller.
     */
    private void parseMq(String id, byte[] payload) {
        CtrMq ctrMq = map != null ? map.remove(id) : null;
        if (ctrMq != null) {
            try {
                IOTMessage iotMessage = new IOTMessage<byte[]>();
                iotMessage.payload = payload;
                ctrMq.messageListener.onReceiveMessage(iotMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeCtlIQ(map, ctrMq);
        }
    }

    /**
     * Cancels both the task and the timer, then clears the fields so the next startIqTimer builds
     * a new Timer; a cancelled Timer cannot schedule.
     */
    private void stopTimer() {
        if (iqTimerTask != null) {
            iqTimerTask.cancel();
        }
        if (iqTimer != null) {
            iqTimer.cancel();
        }
        iqTimerTask = null;
        iqTimer = null;
    }

    /**
     * The timer stops before the map is replaced, so pending requests are dropped without timeout
     * callbacks. The handler reads the listener field, so it sees the new empty vector.
     */
    @Override
    public void Destroy() {
        stopTimer();
        if (client != null) {
            client.unRegOnReceiveMsg(deviceInfo.sn);
        }
        map = new ConcurrentHashMap<>();
        deviceListeners = new Vector<>();
        unSubTopics(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {

            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

            }
        });
        if (netRequestUtil != null) {
            netRequestUtil.getRequestQueue().stop();
        }
    }

    /**
     * Both lists are released with the same callback, which can therefore fire twice. If the first
     * unsubscribe throws, the second list is skipped.
     */
    private void unSubTopics(IMqttActionListener lis) {
        try {
            if (reportTopics != null && reportTopics.size() > 0) {
                MqttTool.getInstance().unsubscribe(reportTopics.toArray(new String[reportTopics.size()]), lis);
            }
            if (p2pTopics != null && p2pTopics.size() > 0) {
                MqttTool.getInstance().unsubscribe(p2pTopics.toArray(new String[p2pTopics.size()]), lis);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is removed from reportTopics even if the unsubscribe then throws.
     */
    private void unSubTopic(String topic) {
        try {
            if (reportTopics != null) {
                reportTopics.remove(topic);
            }
            MqttTool.getInstance().unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes raw MQTT deliveries by topic prefix: iot/p2p/ becomes a reply (code 2) and iot/atr/ a
     * report (code 4). Empty topics and any other prefix are ignored.
     */
    @Override
    public IMqttMessageListener getMqttMessageListener() {
        return messageListener;
    }

    private IMqttMessageListener messageListener = new IMqttMessageListener() {
        @Override
        public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            Bundle data = new Bundle();
            data.putString("topic", s);
            data.putByteArray("payload", mqttMessage.getPayload());
            Message msg = new Message();
            msg.setData(data);
            if (s.startsWith("iot/p2p/")) {
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (s.startsWith("iot/atr/")) {
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Returns the second-to-last "/" segment. For example, "iot/p2p/a/q/ab12/x" yields "ab12". A
     * topic with fewer than two segments throws ArrayIndexOutOfBoundsException.
     */
    private String getTopicRandom(String topic) {
        String[] split = topic.split("/");
        return split[split.length - 2];
    }

    /**
     * Third segment, which holds the command or attribute name in both iot/p2p/ and iot/atr/
     * topics.
     */
    private String getTdFromTopic(String topic) {
        String[] split = topic.split("/");
        return split[2];
    }

    /**
     * Last segment, which holds the payload type such as "j", "x" or "b".
     */
    private String getPayloadTypeFromTopic(String topic) {
        String[] split = topic.split("/");
        return split[split.length - 1];
    }

    /**
     * Builds sn@type/resource, using the model id when no device type is set. For example, sn
     * "S1", type "c1" and resource "r" give "S1@c1/r". It returns an empty string when deviceInfo
     * is null.
     */
    @Override
    public String getDeviceId() {
        String deviceId = "";
        if (deviceInfo != null) {
            String type = deviceInfo.mid;
            if (deviceInfo.iotDeviceType != null) {
                type = deviceInfo.iotDeviceType.getCls();
            }
            deviceId = deviceInfo.sn
                    + "@" + type
                    + "/" + deviceInfo.resource;
        }

        return deviceId;
    }

    @Override
    public IOTDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Sends GetWKVer requests with a 1000 ms timeout and no retries. quality + 1 successful
     * replies are needed before onResult(""), and each failure uses up one unit of
     * timeout_seconds. For example, (2, 1) succeeds after two replies if fewer than two attempts
     * fail. Once timeout_seconds reaches 0, the listener gets onErr.
     */
    @Override
    public void CheckConnection(final int timeout_seconds, final int quality, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        JSONObject check = new JSONObject();
        try {
            check.put("td", "GetWKVer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (timeout_seconds > 0) {
            SendRequestWithCb("GetWKVer", check, 1000, 0, new IOTMessageListener<JSONObject>() {
                @Override
                public void onReceiveMessage(IOTMessage<JSONObject> message) {
                    if (quality <= 0) {
                        if (ecoRobotResponseListener != null) {
                            ecoRobotResponseListener.onResult("");
                        }
                    } else {
                        CheckConnection(timeout_seconds, quality - 1, ecoRobotResponseListener);
                    }
                }

                @Override
                public void onErr(int errno, String errMsg) {
                    CheckConnection(timeout_seconds - 1, quality, ecoRobotResponseListener);
                }
            });
        } else {
            if (ecoRobotResponseListener != null) {
                ecoRobotResponseListener.onErr(ErrCode.comErr, "checkconnect timeout");
            }
        }
    }

    private void initMqttConn(final int retry, final IOTClientStatusListener iotClientStatusListener) {
        // Returns early if the shared connection is already up or the client is logged out, so
        // building several devices opens only one connection.
        if (MqttTool.getInstance(context.getApplicationContext()).isConnected()
                || IOTClientStatus.UNLOGIN == client.GetClientStatus()) {
            return;
        }
        // The callback is installed before initClient and connect so that no status event is
        // missed. The client id, user name and token are built from the user id, user type id and
        // resource stored in ParamKey.
        MqttTool.getInstance(context.getApplicationContext()).setConnectCallBack(new IOTClientStatusListener() {
            @Override
            public void connecting() {
                SLog.i(TAG, "--------connecting");
            }

            @Override
            public void connected() {
                SLog.i(TAG, "--------connected");
                iotClientStatusListener.connected();
            }

            @Override
            public void unLogin(UnLoginType unLoginType) {
                SLog.i(TAG, "--------unLogin");
                // An auth failure hands recovery to the client's handler after 5 s with code 5.
                // Other logout types reconnect while retry stays above 0, and each attempt
                // re-checks the early-return conditions.
                if (UnLoginType.AUTH_FAIL == unLoginType) {
                    IOTClient.handler.sendEmptyMessageDelayed(5, 5000);
                } else if (retry > 0) {
                    initMqttConn(retry - 1, iotClientStatusListener);
                }
            }
        })
                .initClient("ssl://" + DataParseUtil.getMsgMqUrl(context),
                        ParamKey.getParam(context.getApplicationContext(), ParamKey.USERIDKEY) + "@" + IotService.UserTypeID +
                                "/" + ParamKey.getParam(context.getApplicationContext(), ParamKey.RESOURCEKEY),
                        ParamKey.getParam(context.getApplicationContext(), ParamKey.USERIDKEY) + "@" + IotService.UserTypeID,
                        ParamKey.getParam(context.getApplicationContext(), ParamKey.USERTOKENKEY))
                .connect(null);
    }
}
