/*
 * Declares the MQTT client operations the SDK uses on top of Paho's callback types: setup,
 * connection, publish, subscribe, unsubscribe and listener registration. initClient,
 * setConnectCallBack and connect return IMqttTool so setup calls can be chained, and the publish,
 * subscribe and unsubscribe calls throw MqttException.
 */
package com.elnolor.lib_iot_client.util;

import com.elnolor.lib_iot_client.IOTClientStatusListener;
import com.elnolor.lib_iot_client.interfaces_private.RmsgDebugListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;

public interface IMqttTool {
    IMqttTool initClient(String url, String userName, String passWard, String clientId);

    IMqttTool setConnectCallBack(IOTClientStatusListener iotClientStatusListener);

    /**
     * qos and retain carry MQTT's delivery level and retained-message flag; the action listener
     * reports how the publish ends.
     */
    void publish(String mSendtopic, byte[] data, int qos, boolean retain, IMqttActionListener iMqttActionListener) throws MqttException;

    void subscribe(String mRecvtopic, int qos, IMqttActionListener iMqttActionListener, IMqttMessageListener iMqttMessageListener) throws MqttException ;

    void subscribe(String[] fullNames, int[] qos, IMqttActionListener iMqttActionListener, IMqttMessageListener[] callback) throws MqttException ;
    void unsubscribe(String fullName) throws MqttException ;

    void setMqttMessageListener(IMqttMessageListener iMqttMessageListener);
    void setRmsgDebugListener(RmsgDebugListener rmsgDebugListener);
    boolean isConnected();
    void disconnect();

    IMqttTool connect(IMqttActionListener iMqttActionListener);

    void unsubscribe(String[] fullNames, IMqttActionListener iMqttActionListener)throws MqttException ;
}
