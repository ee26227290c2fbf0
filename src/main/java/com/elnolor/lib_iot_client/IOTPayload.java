/*
 * Pairs a payload value with the IOTPayloadType for its encoding; both fields are set once, in the
 * constructor.
 */
package com.elnolor.lib_iot_client;

public class IOTPayload<T> {
    private IOTPayloadType payloadType;
    private T payload;

    public IOTPayload(IOTPayloadType payloadType, T payload) {
        this.payloadType = payloadType;
        this.payload = payload;
    }

    public IOTPayloadType getPayloadType() {
        return payloadType;
    }

    public T getPayload() {
        return payload;
    }
}
