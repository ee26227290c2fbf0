/*
 * Stand-in for IoTAPIClientImpl of the Aliyun/Alibaba IoT API client SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Env;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IoTCredentialProviderImpl;

import java.io.IOException;

public class IoTAPIClientImpl implements IoTAPIClient {
    private static final IoTAPIClientImpl instance = new IoTAPIClientImpl();

    public static class InitializeConfig {
        public String host;
        public Env apiEnv;
        public String appKey;
    }

    public static IoTAPIClientImpl getInstance() {
        return instance;
    }

    public void init(Context context, InitializeConfig config) {
    }

    public void registerIoTAuthProvider(String authType, IoTCredentialProviderImpl provider) {
    }

    @Override
    public void send(IoTRequest request, IoTCallback callback) {
        callback.onFailure(request, new IOException("no Aliyun IoT API service for " + request.path));
    }
}
