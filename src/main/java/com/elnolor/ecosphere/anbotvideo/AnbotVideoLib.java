/*
 * Exposes the video, voice, recording, photo and connection functions of the ecoanbot native
 * library as static methods. Most of them take an Object handle as their first argument.
 */
package com.elnolor.ecosphere.anbotvideo;

public class AnbotVideoLib {

	static {
		// Runs once, when the class is first initialised. If the library cannot be loaded, an
		// UnsatisfiedLinkError is thrown and none of these methods can be used.
		System.loadLibrary("ecoanbot");
	}
	
	public static native void RetsetFFmpegHandler();
	public static native boolean setVideoQual(Object obj, String resId, int x, int y, int qual);
	
	public static native int takePhoto(Object obj, String resId, int qual, String imgname);
	
	public static native boolean Exit(Object obj);
	public static native boolean getVideo(Object obj, byte[] pic, int length);
	public static native boolean getVideo2(Object obj, byte[] pic, int length);
	public static native boolean openVoice(Object obj, String resid);
	public static native void SendVoiceData(int channel, byte[] buffer);
	public static native void recVoice(int channelId, byte[] buffer, Object WXparam);
	public static native boolean stopVoice(Object obj, String resid);
	public static native boolean stopVideo(Object obj, String resid);
	public static native byte[] getTermOnlineState(Object obj, byte[] data);
	
	public static native boolean startRecord(Object obj, String path);
	public static native boolean stopRecord(Object obj, String path);
	public static native boolean openVideo(Object obj, String resid, int QVL);
	public static native int[] getSize(int[] optionsData);
	public static native void stopP2P(Object obj);
}
