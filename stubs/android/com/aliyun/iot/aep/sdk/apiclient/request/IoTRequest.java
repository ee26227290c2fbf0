/*
 * Stand-in for IoTRequest of the Aliyun/Alibaba IoT API client SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

import java.util.Map;

public class IoTRequest {
    public String path;
    public String apiVersion;
    public String authType;
    public Map<String, Object> params;
}
