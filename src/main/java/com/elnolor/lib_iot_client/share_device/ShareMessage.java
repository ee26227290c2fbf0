/*
 * Gson target for the "data" object of a GetShareMsgs reply.
 */
package com.elnolor.lib_iot_client.share_device;

public class ShareMessage {
    public boolean hasNext;
    public ShareMsg[] msgs;
}
