/*
 * Adapts an Ali PanelDevice to the IIOTDevice interface. The constructor creates the panel from
 * the device serial number, initialises it through getAliPanelDevice and subscribes to all of its
 * events. Each event goes through parseMsg to the listeners stored by message name in
 * messageListenerMap, where the key "+" receives every event. Outgoing requests wait for the same
 * lazy initialisation; invokeAliDevice then picks a panel call by method name, and parseResponse
 * turns the panel's reply into a byte-array message or an error. Destroy uninitialises the panel
 * and drops all listeners.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IOTAliDevice extends IIOTDevice {

    private static String tag = "IOTAliDevice";
    /**
     * Listeners keyed by message name, or by "+" for all events. Registering the same name again
     * replaces the earlier listener, and Destroy swaps in an empty map.
     */
    private Map<String, IOTMessageListener> messageListenerMap = new HashMap<>();

    public IOTAliDevice(IOTClient client, final IOTDeviceInfo deviceInfo, Context context) {
        super(client, deviceInfo, context);

        // The panel must exist before getAliPanelDevice is called, because that method returns
        // without any callback while panelDevice is null.
        panelDevice = new PanelDevice(deviceInfo.sn);
        getAliPanelDevice(new EcoRobotResponseListener<PanelDevice>() {
            @Override
            public void onResult(PanelDevice result) {
                // Subscribes to every panel event. Each notification is logged when it has a value
                // and is then routed by parseMsg. The subscription's completion result is not
                // examined, so a failed subscription is not reported.
                result.subAllEvents(new IPanelEventCallback() {
                    @Override
                    public void onNotify(String identifier, String type, Object value) {
                        if (value != null) {
                            SLog.d(tag, identifier + "," + type + "," + value.toString());
                        }
                        parseMsg(identifier, type, value);
                    }
                }, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object object) {

                    }
                });
            }

            // If panel initialisation fails here, no event subscription is made and nothing is
            // reported.
            @Override
            public void onErr(int errCode, String errMessage) {

            }
        });
    }

    /**
     * Set in the constructor and cleared by Destroy. getAliPanelDevice checks it before use.
     */
    private PanelDevice panelDevice;

    /**
     * Hands the panel to the listener at once if it is already initialised. Otherwise it
     * initialises the panel with the context and reports either the panel or ErrCode.comErr. When
     * panelDevice is null, for example after Destroy, it returns without calling either callback.
     */
    @Override
    public void getAliPanelDevice(final EcoRobotResponseListener<PanelDevice> responseListener) {
        if (panelDevice == null) return;
        if (panelDevice.isInit()) {
            responseListener.onResult(panelDevice);
            return;
        }
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                // panelDevice is checked again because Destroy can clear it before this init
                // callback arrives.
                if (success && panelDevice != null) {
                    responseListener.onResult(panelDevice);
                } else {
                    responseListener.onErr(ErrCode.comErr, "PanelDevice init fail");
                }
            }
        });
    }

    /**
     * 处理阿里设备的消息
     */
    private void parseMsg(String identifier, String type, Object value) {
        // "+" 为订阅全部消息的监听
        if (messageListenerMap.containsKey("+")) {
            IOTMessageListener messageListener = messageListenerMap.get("+");
            // The message name is the event type, and the payload is String.valueOf(value) marked as
            // JSON.
            messageListener.onReceiveMessage(
                    new IOTMessage<String>(type, String.valueOf(value), IOTPayloadType.JSON));
        }
        // Events whose type has no registered listener stop here. For example, with listeners
        // under "+" and "status", a "status" event is delivered to both, while an "alarm" event
        // goes only to "+".
        if (!messageListenerMap.containsKey(type)) {
            return;
        }
        IOTMessageListener messageListener = messageListenerMap.get(type);
        messageListener.onReceiveMessage(
                new IOTMessage<String>(type, String.valueOf(value), IOTPayloadType.JSON));
    }

    @Override
    public void RegisterMessageListener(final String messageName, int format, final IOTMessageListener<String> messageListener) {
        // An empty name or a null listener is ignored. Otherwise the listener is stored under the
        // name, replacing any earlier one.
        if (TextUtils.isEmpty(messageName) || messageListener == null) return;
        messageListenerMap.put(messageName, messageListener);
    }

    @Override
    public void UnRegisterReportListener(final String messageName) {
        // Removing a name that was never registered has no effect.
        if (TextUtils.isEmpty(messageName)) return;
        messageListenerMap.remove(messageName);
    }

    @Override
    public void SendRequest(String methodName, String message, String contents, long timeout, int retryCount,IOTMessageListener<byte[]> messageListener) {
        // These are copied into final locals so the anonymous callback below can capture them.
        // After the panel is ready, the name, message and listener go to invokeAliDevice. An
        // initialisation error goes to the listener only when one was given.
        final String name = methodName;
        final String msg = message;
        final IOTMessageListener<byte[]> sendListener = messageListener;
        getAliPanelDevice(new EcoRobotResponseListener<PanelDevice>() {
            @Override
            public void onResult(PanelDevice result) {
                invokeAliDevice(name, msg, result, sendListener);
            }

            @Override
            public void onErr(int errCode, String message) {
                if (sendListener != null) {
                    sendListener.onErr(errCode, message);
                }
            }
        });
    }

    @Override
    public void SendMessage(String im, String message, IOTPayloadType payloadType) {
        // Fire-and-forget send that reuses SendRequest with a null listener, so replies and errors
        // are dropped.
        SendRequest(im, message, "j", 0, 0, null);
    }

    /**
     * 调用阿里设备的方法
     *
     * @param methodName      方法名
     * @param message         消息
     * @param device          阿里设备
     * @param messageListener 回复监听，可为null
     */
    private void invokeAliDevice(String methodName, String message, PanelDevice device, final IOTMessageListener<byte[]> messageListener) {
        // The method name selects the panel call. getStatus and getProperties take no message,
        // setProperties sends the message as properties, and any other name sends the message
        // through invokeService. Every branch hands its reply to parseResponse.
        AliPanelDeviceMethodName aliPanelDeviceMethodName = AliPanelDeviceMethodName.getEnum(methodName);
        switch (aliPanelDeviceMethodName) {
            case getStatus:
                device.getStatus(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object object) {
                        parseResponse(isSuccess, object, messageListener);
                    }
                });
                break;
            case getProperties:
                device.getProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        parseResponse(success, result, messageListener);
                    }
                });
                break;
            case setProperties:
                device.setProperties(message, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        parseResponse(success, result, messageListener);
                    }
                });
                break;
            default:
                device.invokeService(message, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        parseResponse(success, result, messageListener);
                    }
                });
                break;
        }
    }

    /**
     * 解析阿里设备的回复
     */
    private void parseResponse(boolean success, Object object, IOTMessageListener<byte[]> messageListener) {
        // A null reply is treated as an error even when success is true.
        if (object == null) {
            if (messageListener != null) {
                messageListener.onErr(ErrCode.comErr, "data is null");
            }
            return;
        }
        try {
            // The reply text must parse as a JSON object. A reply such as "ok" throws here, and
            // the catch branch reports ErrCode.jsonDataErr.
            JSONObject jsonObject = new JSONObject(object.toString());
            // optInt yields 0 when "code" is missing or cannot be read as a number.
            int code = jsonObject.optInt("code");
            if (messageListener == null) {
                return;
            }
            // On success, the whole reply text is sent as bytes in the platform default charset,
            // with an empty message name. On failure, a reply of {"code":460} gives onErr(460,
            // "send message err"), and a reply with no code gives error 0.
            if (success) {
                messageListener.onReceiveMessage(new IOTMessage<byte[]>("", object.toString().getBytes(), IOTPayloadType.JSON));
            } else {
                messageListener.onErr(code, "send message err");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (messageListener != null) {
                messageListener.onErr(ErrCode.jsonDataErr, "data format is error");
            }
        }
    }

    @Override
    public void Destroy() {
        // This acts only while a panel exists, so a second call does nothing. After the field is
        // cleared, getAliPanelDevice returns without callbacks, so later requests get no answer.
        if (panelDevice != null) {
            messageListenerMap = new HashMap<>();
            panelDevice.uninit();
            panelDevice = null;
        }
    }
}
