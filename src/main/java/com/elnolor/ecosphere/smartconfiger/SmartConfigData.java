/*
 * Holds the Wi-Fi SSID and password for the device, and two random verification codes made when
 * the object is created. It lays them out either as text or as UTF-8 bytes: "ssid\npassword\n"
 * followed by the two code bytes. SmartConfiger reads the text form and the send delay from it.
 */
package com.elnolor.ecosphere.smartconfiger;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class SmartConfigData {
	private String ssid;// 熱點名稱
	private String password;// 熱點密碼
	private int base;
	/**
	 * The delay stays -1 until it is set, and it is passed on unchanged to the UDP sender.
	 */
	private int delay = -1;
	/**
	 * These two bytes are drawn once per instance; setVerifyKey can replace them.
	 */
	private byte[] verifyKey = generateVerifyCode();
	private byte verifySingleKey = generateSingleVerifyCode();

	// 生成两字节验证码，决定手机发出的udp广播消息长度
	private byte[] generateVerifyCode() {
		Random random = new Random();
		byte[] bs = new byte[2];
		// nextInt(127) returns 0..126, and a zero is drawn again, so each byte is in 1..126,
		// positive and non-zero.
		int i = random.nextInt(127);
		while (i == 0)
			i = random.nextInt(127);
		bs[0] = (byte) i;
		int j = random.nextInt(127);
		while (j == 0)
			j = random.nextInt(127);
		bs[1] = (byte) j;
		return bs;
	}

	private byte generateSingleVerifyCode() {
		// The random value lies in [97, 123), and the cast truncates it to 97..122, the ASCII
		// codes for 'a' to 'z'.
		double d = Math.random() * 26 + 97;
		return (byte) d;
	}

	public String getVerifyHexStr() {
		// For generated keys (1..126) no sign extension happens, and a single hex digit is padded:
		// bytes 10 and 100 give "0a64".
		String s1 = Integer.toHexString(verifyKey[0]);
		String s2 = Integer.toHexString(verifyKey[1]);
		if (s1.length() == 1)
			s1 = "0" + s1;
		if (s2.length() == 1)
			s2 = "0" + s2;
		return s1 + s2;
	}

	public String getSingleVerifyHexStr() {
		// Masking with 0x00ff keeps the value in 0..255 so a negative byte is not sign-extended;
		// there is no padding, so 97 gives "61".
		return Integer.toHexString(verifySingleKey & 0x00ff);
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(byte[] verifyKey) {
		this.verifyKey = verifyKey;
	}

	public void setSingleVerifyKey(byte key) {
		this.verifySingleKey = key;
	}

	public String getString() {
		return ssid + "\n" + password + "\n" + (char) verifyKey[0] + (char) verifyKey[1];
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public byte[] getBytes() throws UnsupportedEncodingException {
		// An empty or null SSID or password gives null instead of an array.
		if (ssid == null || ssid.equals("")) {
			return null;
		}
		if (password == null || password.equals("")) {
			return null;
		}
		byte[] ssidByte = ssid.getBytes("UTF-8");
		byte[] pswByte = password.getBytes("UTF-8");
		int ssidLength = ssidByte.length;
		int pswLength = pswByte.length;
		// The extra 4 bytes hold two newlines and two key bytes; for SSID "ab" and password "xyz"
		// that is 9 bytes, with newlines at 2 and 6 and the key at 7 and 8.
		int arraySize = ssidLength + pswLength + 4;
		byte[] bs = new byte[arraySize];
		for (int i = 0; i < ssidLength; i++) {
			bs[i] = ssidByte[i];
		}
		bs[ssidLength] = '\n';
		for (int i = 0; i < pswLength; i++) {
			bs[ssidLength + 1 + i] = pswByte[i];
		}
		bs[ssidLength + 1 + pswLength] = '\n';
		bs[ssidLength + 1 + pswLength + 1] = verifyKey[0];
		bs[ssidLength + 1 + pswLength + 1 + 1] = verifyKey[1];
		return bs;
	}
}
