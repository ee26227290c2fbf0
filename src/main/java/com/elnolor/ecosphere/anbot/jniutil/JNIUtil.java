/*
 * Loads the same ecoanbot library and exposes one native send taking a handler and string data.
 */
package com.elnolor.ecosphere.anbot.jniutil;

public class JNIUtil
{
  static
  {
    System.loadLibrary("ecoanbot");
  }

  public static native int nativeSend(Object handler, String data);
}
