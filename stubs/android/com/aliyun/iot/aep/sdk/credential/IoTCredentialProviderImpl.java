/*
 * Stand-in for IoTCredentialProviderImpl of the Aliyun/Alibaba IoT credential SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.credential;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

public class IoTCredentialProviderImpl {
    private final IoTCredentialManageImpl manager;

    public IoTCredentialProviderImpl(IoTCredentialManageImpl manager) {
        this.manager = manager;
    }
}
