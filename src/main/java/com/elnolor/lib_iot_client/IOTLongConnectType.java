/*
 * Names the two long-connection protocols, XMPP and MQTT.
 */
package com.elnolor.lib_iot_client;

/**
 * 连接协议类型
 */
public enum IOTLongConnectType {
    XMPP,
    MQTT;
}
