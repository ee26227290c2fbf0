/*
 * A generic message that pairs a name with a typed payload and the payload's type, all held in
 * public mutable fields.
 */
package com.elnolor.lib_iot_client;

/**
 * App发送消息实体类
 * 
 */
public class IOTMessage<T> {
	// 消息名
	public String name;
	// 消息体
	public T payload;
	// 消息类型
	public IOTPayloadType messageType;

	public IOTMessage() {
		super();
	}

	public IOTMessage(String name, T payload, IOTPayloadType messageType) {
		super();
		this.name = name;
		this.payload = payload;
		this.messageType = messageType;
	}
}
