package com.elnolor.lib_iot_client;

/**
 * 消息发送监听
 */
public abstract class IOTMessageListener<T> {
    // 接收消息超时或内部错误回调错误码
    // code：错误码
    // msg：错误信息
    public void onErr(int code, String msg) {

    }

    // 发送消息回调
    // message：消息体
    public void onReceiveMessage(IOTMessage<T> message) {

    }
}
