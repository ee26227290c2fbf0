/*
 * Plain data holder for one outgoing message: its body, topic, fields for matching the expected
 * reply, retry and timeout limits, a message listener, a send timestamp, and an error code and
 * message.
 */
package com.elnolor.lib_iot_client.api;

import com.elnolor.lib_iot_client.IOTMessageListener;

public class CtrMq {
    /**
     * 发送的体
     */
    public String mqMessage;
    /**
     * 期望收到的兑的消息
     */
    public String matchid;
    /**
     *  期望收到的兑的消息的 管道
     */
    public int channel = -1;
    /**
     * 期望收到的兑的消息的 名称
     */
    public String name = "";
    /**
     * channel starts at -1, and name and payloadType start as empty strings, so unset values are
     * never null.
     */
    public String payloadType ="";
    /**
     * 最大重试次数
     */
    public int maxRetry;
    /**
     * 消息订阅的回调
     */
    public IOTMessageListener messageListener;

    /**
     * 发送的时间戳
     */
    public long ts;

    /**
     * 超时时间
     */
    public long timeout;

    /**
     * 主题
     */
    public String topic;
    /**
     * 错误代码
     */
    public int errno;
    /**
     * 错误描述
     */
    public String errMsg;
}
