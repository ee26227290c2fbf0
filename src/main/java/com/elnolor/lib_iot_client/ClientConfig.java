/*
 * Configuration holder that carries a single IOTLB value for the client.
 */
package com.elnolor.lib_iot_client;

public class ClientConfig {
    public IOTLB iotlb;
}
