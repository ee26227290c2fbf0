/*
 * Abstract base for a vendor-specific device transport that IOTDevice delegates to. Only Destroy
 * must be implemented. Every other operation defaults to a no-op or a null result, so a subclass
 * overrides just the calls its protocol supports, and calls it does not support are ignored
 * without error. The constructor keeps only the Android context, which subclasses use, for
 * example, to initialise the Ali panel device.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.json.JSONObject;
import org.w3c.dom.Element;

public abstract class IIOTDevice {
    public Context context;

    public IIOTDevice(IOTClient client, IOTDeviceInfo deviceInfo, Context context) {
        this.context = context;
    }

    public abstract void Destroy();

    /**
     * Returns null unless a subclass supplies an MQTT listener, so callers must handle null.
     */
    public IMqttMessageListener getMqttMessageListener() {
        return null;
    }

    public RmsgRecevieListener getRmsgRecevieListener() {
        return null;
    }

    public void SetListener(DeviceListener deviceListener) {
    }

    public void SendCtl(Element element) {
    }

    public void SendCtlWithCb(Element element, String td, String id, long timeout, int retrytimes, SendCtlListener ctlListener) {
    }

    public void CheckConnection(int format, int timeout, EcoRobotResponseListener<Object> socketListener) {
    }

    public void RegisterMessageListener(String messageName, int format, IOTMessageListener<String> messageListener) {
    }

    public void UnRegisterReportListener(String messageName) {
    }

    public void SendRequestWithCb(String messageName, JSONObject jsonObject, long timeout, int retrytimes, IOTMessageListener<JSONObject> messageListener) {
    }

    public void SendRequest(String messageName, String message, String bodyFormat, long timeout, int retrytimes, IOTMessageListener<byte[]> messageListener) {
    }

    public void SendMessage(String messageName, String message, IOTPayloadType payloadType) {
    }

    /**
     * Both getters return null by default, so a subclass that does not override them exposes no
     * device id or info.
     */
    public String getDeviceId() {
        return null;
    }

    public IOTDeviceInfo getDeviceInfo() {
        return null;
    }

    /**
     * 阿里IOT设备调用该方法来获取PanelDevice
     */
    public void getAliPanelDevice(EcoRobotResponseListener<PanelDevice> responseListener) {
    }
}
