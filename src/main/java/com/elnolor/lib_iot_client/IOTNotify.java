package com.elnolor.lib_iot_client;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * alert and dis start as empty JSON objects. payLoad and comment stay null until assigned, so
 * readers must check them.
 */
public class IOTNotify implements Serializable{
//	from：触发事件的来源【from 相当于物模型里的deviceId】
	public String from;
//	to：事件的接收方【to 相当于 from】
	public String to;
//	templateName：类型魔板名
	public String templateName;
//	app：应用模板名
	public String app;
//	alert：应用消息模板对应的字段内容
	public JSONObject alert = new JSONObject();
//  id：事件消息的唯一id
	public String id;
//	notifyType：应用消息类型
    public IOTNotifyType notifyType;
//	ts:事件时间戳
    public long ts;
//	dis:云端产生的默认值,用来存储补充而外的信息
    public JSONObject dis = new JSONObject();
//	readed:消息是否已读
    public boolean readed;
    
    //本地json
    public JSONObject payLoad = null;
    
    //回复信息 回复对应的id
    public JSONObject comment = null;
}
