/*
 * Carries one notification event: its sender, receiver, templates, id, type, timestamp and read
 * flag, plus four JSON objects. It stays Java-serializable by marking the JSON fields transient.
 * Each one is written as a string after the default fields and parsed back in the same order on
 * read.
 */
package com.elnolor.lib_iot_client;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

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
	public transient JSONObject alert = new JSONObject();
//  id：事件消息的唯一id
	public String id;
//	notifyType：应用消息类型
    public IOTNotifyType notifyType;
//	ts:事件时间戳
    public long ts;
//	dis:云端产生的默认值,用来存储补充而外的信息
    public transient JSONObject dis = new JSONObject();
//	readed:消息是否已读
    public boolean readed;
    
    //本地json
    public transient JSONObject payLoad = null;
    
    //回复信息 回复对应的id
    public transient JSONObject comment = null;

	// JSONObject is not serializable, so the four JSON fields travel as their text.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The order alert, dis, payLoad, comment must match the reads in readObject. A null field
		// is written as null and comes back as null.
		for (JSONObject json : new JSONObject[]{alert, dis, payLoad, comment}) {
			out.writeObject(json == null ? null : json.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			alert = toJson(in.readObject());
			dis = toJson(in.readObject());
			payLoad = toJson(in.readObject());
			comment = toJson(in.readObject());
		} catch (JSONException e) {
			// A stored string that no longer parses as JSON fails the whole read with
			// InvalidObjectException.
			throw new InvalidObjectException(e.getMessage());
		}
	}

	private static JSONObject toJson(Object text) throws JSONException {
		return text == null ? null : new JSONObject((String) text);
	}
}
