/*
 * Public handle for one device that hides the vendor transport. The constructor picks an
 * IIOTDevice from the info's vendor, and each method that needs it checks that one was chosen
 * before delegating. Requests and messages are routed by payload type: JSON goes through the
 * transport's message calls, and XML goes through control elements built with DomUtils. Replies
 * are turned back into IOTPayload strings for the caller's listener.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

/**
 * IOTDevice是用户获取到设备后操作设备的接口
 * 由IOTDeviceInfo组装而成
 */

public class IOTDevice {

    /**
     * Null when the vendor is neither ng nor living. Each method that uses it then returns early
     * or reports "not supported vendor".
     */
    private IIOTDevice iiotDevice;
    private IOTDeviceInfo deviceInfo;

    public IOTDevice(IOTClient client, IOTDeviceInfo deviceInfo, Context context) {
        this.deviceInfo = deviceInfo;
        switch (deviceInfo.vendor) {
            case ng:
                iiotDevice = new IOTMqDevice(client, deviceInfo, context);
                break;
            case living:
                iiotDevice = new IOTAliDevice(client, deviceInfo, context);
                break;
            default:
                break;
        }
    }

    public IOTDeviceInfo GetIOTDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 向用户提供关注某些指定消息的接口
     */
    public void RegisterReportListener(String[] messageNames, final IOTReportListener reportListener) {
        // Registers one wrapper listener per name, with format 0. Each received message becomes an
        // IOTPayload of its message type and payload and is passed on together with the message
        // name. Transport errors are dropped. On an Ali device, the name "+" subscribes to every
        // event.
        if (iiotDevice == null) return;
        for (String messageName : messageNames) {
            iiotDevice.RegisterMessageListener(messageName, 0, new IOTMessageListener<String>() {
                @Override
                public void onReceiveMessage(IOTMessage<String> iotMessage) {
                    IOTPayload iotPayload = new IOTPayload<String>(iotMessage.messageType, iotMessage.payload);
                    reportListener.onReceivePayload(iotMessage.name, iotPayload);
                }

                @Override
                public void onErr(int errCode, String errMessage) {

                }
            });
        }
    }

    /**
     * 向用户提供取消关注某些指定消息的接口
     */
    public void UnRegisterReportListener(String[] messageNames) {
        if (iiotDevice == null) return;
        for (String messageName : messageNames) {
            iiotDevice.UnRegisterReportListener(messageName);
        }
    }

    //向用户提供有返回的请求的接口
    public void SendRequest(String messageName, IOTPayload<String> iotPayload, long timeout, final IOTResponseListener<IOTPayload<String>> responseListener) {
        // Nothing is sent without a response listener, since there would be no one to report the
        // reply to.
        if (responseListener == null) { // 无需处理
            return;
        }
        if (iiotDevice == null) {
            responseListener.onErr(ErrCode.comErr, "not supported vendor");
            return;
        }
        String payloadStr = "";
        if (iotPayload == null || iotPayload.getPayloadType() == null) { // 无法处理
            responseListener.onErr(ErrCode.comErr, "invalid payload");
            return;
        } else {
            payloadStr = iotPayload.getPayload();
        }
        // A payload type other than JSON or XML matches no case, so nothing is sent and the
        // listener is not called.
        switch (iotPayload.getPayloadType()) {
            case JSON:
                // The JSON request uses body format "j", the caller's timeout and no retries. The
                // byte reply is decoded as UTF-8 into a JSON payload.
                iiotDevice.SendRequest(messageName, payloadStr, "j", timeout, 0, new IOTMessageListener<byte[]>() {
                    @Override
                    public void onReceiveMessage(IOTMessage<byte[]> iotMessage) {
                        //处理回执
                        try {
                            IOTPayload<String> payload = new IOTPayload<String>(IOTPayloadType.JSON, new String(iotMessage.payload, "utf-8"));
                            responseListener.onResponse(payload);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            responseListener.onErr(ErrCode.comErr, e.getMessage());
                        }
                    }

                    @Override
                    public void onErr(int errCode, String errMessage) {
                        //处理错误码
                        responseListener.onErr(errCode, errMessage);
                    }
                });
                break;
            case XML:
                // The message name travels as the element's td attribute, and the separate td and
                // id arguments are passed as empty strings. The reply element is serialised back
                // to XML text.
                Element element = DomUtils.getInstance().xml2Element(payloadStr);
                element.setAttribute("td", messageName);
                iiotDevice.SendCtlWithCb(element, "", "", timeout, 0, new SendCtlListener() {
                    @Override
                    public void onReceiveCtl(Element response) {
                        String str = DomUtils.getInstance().element2Str(response);
                        IOTPayload<String> payload = new IOTPayload<String>(IOTPayloadType.XML, str);
                        responseListener.onResponse(payload);
                    }

                    @Override
                    public void onErr(int errCode, String errMessage) {
                        responseListener.onErr(errCode, errMessage);
                    }
                });
                break;
        }
    }

    //向用户提供无返回值的发送接口
    public void SendMessage(String im, IOTPayload<String> iotPayload) {
        // Fire-and-forget send: an invalid payload is dropped with no error. For XML, the im name
        // is not sent; the parsed payload element goes to SendCtl as it is.
        if (iiotDevice == null) return;
        String payloadStr = "";
        if (iotPayload == null || iotPayload.getPayloadType() == null) { // 无法处理
            return;
        } else {
            payloadStr = iotPayload.getPayload();
        }
        switch (iotPayload.getPayloadType()) {
            case JSON:
                iiotDevice.SendMessage(im, payloadStr, IOTPayloadType.JSON);
                break;
            case XML:
                iiotDevice.SendCtl(DomUtils.getInstance().xml2Element(payloadStr));
                break;
        }
    }

    /**
     * 只有阿里设备使用
     */
    public void GetAliPanelDevice(EcoRobotResponseListener<PanelDevice> responseListener) {
        // Without a transport, the listener gets ErrCode.comErr. Otherwise the transport answers;
        // of the subclasses shown, only IOTAliDevice overrides this.
        if (iiotDevice == null) {
            responseListener.onErr(ErrCode.comErr, "not supported vendor");
            return;
        }
        iiotDevice.getAliPanelDevice(responseListener);
    }

    /**
     * 销毁设备
     */
    public void Destroy() {
        if (iiotDevice != null) {
            iiotDevice.Destroy();
        }
    }
}
