/*
 * Stand-in for IotCredentialManager of the Aliyun/Alibaba IoT credential SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.credential;

import android.app.Application;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public class IotCredentialManager {

    public interface IoTCredentialListener {
        void onRefreshIoTCredentialSuccess(IoTCredentialData data);

        void onRefreshIoTCredentialFailed(IoTCredentialManageError error);
    }

    public static class IoTCredentialManageError {
        public String errorMessage;

        public IoTCredentialManageError(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static class IoTCredentialManageImpl {
        private static IoTCredentialManageImpl instance;

        public static void init(String appKey) {
            instance = new IoTCredentialManageImpl();
        }

        public static IoTCredentialManageImpl getInstance(Application application) {
            return instance;
        }

        public String getIoTToken() {
            return null;
        }

        public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError("no Aliyun credential service"));
        }
    }
}
