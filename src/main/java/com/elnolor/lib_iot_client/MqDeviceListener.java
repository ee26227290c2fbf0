package com.elnolor.lib_iot_client;

/**
 * MQ服务器数据监听器
 *
 */
public interface MqDeviceListener {
    /**
     * 服务器数据转发
     */
    void onMessage(String content);
}
