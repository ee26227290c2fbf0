/*
 * One device answer, or the single failure entry returned when no device answered.
 */
package com.elnolor.lib_iot_client.smartconfigv2.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
