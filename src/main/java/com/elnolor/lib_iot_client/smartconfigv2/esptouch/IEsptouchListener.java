/*
 * Called once for each new device, on the thread that runs executeForResults.
 */
package com.elnolor.lib_iot_client.smartconfigv2.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
