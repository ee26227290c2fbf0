/*
 * Page of device messages: a list that starts empty, plus a hasNext flag.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public class DeviceMsgData {

    public ArrayList<IOTDeviceMessage> deviceMessages = new ArrayList<IOTDeviceMessage>();
    public boolean hasNext;

}
