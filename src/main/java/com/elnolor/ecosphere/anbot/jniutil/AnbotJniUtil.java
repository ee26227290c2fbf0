/*
 * Static Java entry points into the native ecoanbot library for terminal binding, server login,
 * archive listing and download, P2P sessions, file upload and PCM to G.711 audio conversion.
 */
package com.elnolor.ecosphere.anbot.jniutil;

public class AnbotJniUtil
{
  /**
   * Loading happens once, when the class is initialized, so a missing library makes class
   * initialization fail before any native method can run.
   */
  static
  {
    System.loadLibrary("ecoanbot");
  }

  public static native boolean bindTerm(String deviceId, String cmd);
  
	public static native void init();
	
	public static native boolean loginServer(Object  obj_wakeupCallback,String domain, String username, String password);
	public static native int[] getDownLoadProcess(int[] buffer);
	public static native boolean downLoadArchive(String filePath, int archiveId, String deviceId, int timeoutSec);
    public static native void p2pStart(String id,String ip,String rmd);
	public static native void stopP2P();
	public static native boolean exit(String deviceId);
    public static native long startUploadFile(String sourse,String desc);
    public static native int stopUploadFile(String desc);
    public static native int  uploadStatus();
    public static native byte[] getTermOnlineState(byte[] buffer);
    /**
     * Returns nothing, so the passed AnbotArchicesImp is the only channel this signature offers
     * for results.
     */
    public static native void getAnbotArchives(String deviceId, String userId, String passWord, int nBookmark, AnbotArchicesImp anbotArchicesImp, int pageSize);
    public static native int pcm2G711(final byte[] pcm,byte[] g711);
}
