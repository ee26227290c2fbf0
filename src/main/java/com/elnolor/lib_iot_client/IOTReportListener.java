package com.elnolor.lib_iot_client;

/**
 * 设备上报事件监听
 */
public abstract class IOTReportListener {
    // 上报错误回调
    // code：上报错误码
    // msg：错误信息
    public void onErr(int code, String msg) {

    }

    // 收到设备上报事件回调
    // method：上报事件名称
    // message：上报事件内容
    public abstract void onReceivePayload(String method, IOTPayload<String> message);
}
