/*
 * Declares the entry points of the native smartconfig library, loaded by the static block when the
 * class is first initialised, and two abstract callbacks that each concrete subclass must supply.
 * The int fields hold command, status and result codes as plain numbers; only the two command
 * codes are not final.
 */
package com.elnolor.lib_iot_client.smartconfigv3.jni;

public abstract class SmartConfigUtil {

  public int MLT_CMD = 0;
  public int AP_CMD = 1;

  public final int IDLE_STATUS = 0;
  public final int MLT_STATUS = 1;
  public final int AP_STATUS = 2;

  public final int INVALID = 0;
  public final int TIMEOUT = 1;
  public final int SUCCESSFUL = 2;
  public final int CANCELED = 3;

  public native int ScpaJavaInit(String type, int mode);

  public native int ScpaJavaSartSend(String ssid, String password, int timeout, int intval,
      boolean encrypted, int maxLoop, int cmd, int configNumber, String feedbackNumber);

  public native int ScpaJavaCancelSend();

  public native int ScpaJavaExit();

  public abstract void ScpaJavaOnExit();

  public abstract void ScpaJavaOnResult(int status, int code, String device);

  static {
    System.loadLibrary("smartconfig");
  }
}
