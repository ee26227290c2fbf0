/*
 * Loads the jni-scpa native library when the class is initialised and declares the native calls a
 * subclass uses for provisioning. Results come back through the two abstract callbacks, which the
 * subclass implements.
 */
package com.elnolor.lib_iot_client.smartconfigv5.jni;

public abstract class SmartConfigUtil {
    public abstract void ScpaJavaOnResult(int type, int result, String reason);

    public abstract void ScpaJavaOnExit();

    static {
        System.loadLibrary("jni-scpa");
    }

    public native int ScpaJavaInit(String signaturestring, int signaturelen);

    /**
     * 发送配网信息.
     */
    public native int ScpaJavaSartAPSend(String ap_ssid, String ap_pwd, int ap_ssid_len, int ap_pwd_len, int time_out_s, String user_data);

    public native int ScpaJavaSartMLTSend(int device_id, String deviceinfo);

    public native int ScpaJavaCancelSend();

    public native int ScpaJavaExit();


    public final int IDLE_STATUS = 0;
    public final int MLT_STATUS = 1;
    public final int AP_STATUS = 2;


    /**
     * ScpaJavaOnResult checks both its type and result against these values.
     */
    public final int INVALID = 0;
    public final int TIMEOUT = 1;
    public final int SUCCESSFUL = 2;
    public final int CANCELED = 3;
}
