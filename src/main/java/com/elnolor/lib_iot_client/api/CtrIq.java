/*
 * Plain data holder for one outgoing control request: the DOM element to send, fields for matching
 * its reply, timeout and retry limits, a result listener, caller data, a send timestamp, and an
 * error code and message.
 */
package com.elnolor.lib_iot_client.api;

import com.elnolor.lib_iot_client.SendCtlListener;

import org.w3c.dom.Element;

/**
 * 组装IQ对象
 */
public class CtrIq {
    /**
     * 发送的报文信息
     */
    public Element ctl;
    /**
     * 期望收到的响应报文
     */
    public String td;
    /**
     * 期望收到的响应报文
     */
    public String matchid;
    /**
     * 超时时间
     */
    public long timeout;
    /**
     * 最大重试次数
     */
    public int maxRetry;
    /**
     * 结果回调
     */
    public SendCtlListener sendCtlListener;
    /**
     * 用户数据携带
     */
    public Object userData;
    /**
     * 发送时间戳
     */
    public long ts;
    public String matchtd;


    /**
     * 错误代码
     */
    public int errno;
    /**
     * 错误描述
     */
    public String errMsg;


}
