package com.elnolor.lib_iot_client;

/**
 * Payload kind; on the wire (payloadType, last topic segment) JSON is j, XML is x and BYTE is b.
 */
public enum IOTPayloadType {
    JSON, XML, BYTE;
}
