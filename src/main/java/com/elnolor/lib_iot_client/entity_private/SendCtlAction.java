package com.elnolor.lib_iot_client.entity_private;

/**
 * IsSend defaults to true, so an untouched instance sends directly instead of only adding.
 */
public class SendCtlAction {
    /**
     * true 直接发送
     * false 只添加
     */
    public boolean IsSend = true;
}
