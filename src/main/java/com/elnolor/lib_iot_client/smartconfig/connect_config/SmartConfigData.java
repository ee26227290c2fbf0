/*
 * Holds the network name and password to hand to a device, together with random verification bytes
 * made at construction, and packs them as text or bytes. getString joins the name, password and
 * both verification bytes as characters; SmartConfiger reads this text and splits it into packets.
 * getBytes builds the same layout as UTF-8 bytes, and the hex getters render the keys as
 * hexadecimal text.
 */
package com.elnolor.lib_iot_client.smartconfig.connect_config;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class SmartConfigData {
    private String ssid;
    private String password;
    private int base;
    /**
     * Filled by generateVerifyCode when the object is created, so each instance starts with its
     * own pair in 1..126 until setVerifyKey replaces it.
     */
    private byte[] verifyKey = generateVerifyCode();// 验证码,两个字节均为非0随机值
    private byte verifySingleKey=generateSingleVerifyCode();
    /**
     * Stays -1 until setDelay is called.
     */
    private int delay = -1;

    private byte[] generateVerifyCode() {
        Random random = new Random();
        byte[] tmpCode = new byte[2];
        // nextInt(127) yields 0..126 and each loop redraws on 0, so both bytes land in 1..126 and
        // stay single ASCII characters when getString casts them to char.
        int c = random.nextInt(127);
        while (c == 0)
            c = random.nextInt(127);
        tmpCode[0] = (byte) c;

        c = random.nextInt(127);
        while (c == 0)
            c = random.nextInt(127);
        tmpCode[1] = (byte) c;
        return tmpCode;
    }

    private byte generateSingleVerifyCode() {
        // Math.random()*26 lies in [0, 26), so the cast gives 97..122 inclusive.
        return (byte) (Math.random()*26+97);
    }


    public String getVerifyHexStr() {
        String a = Integer.toHexString(verifyKey[0]);
        String b = Integer.toHexString(verifyKey[1]);
        // Pads values below 16 to two digits, so bytes 5 and 58 give "05" + "3a" = "053a".
        a = a.length() == 1 ? "0" + a : a;
        b = b.length() == 1 ? "0" + b : b;
        return a + b;
    }
    public String getSingleVerifyHexStr(){
        // Masking with 0xff keeps the value unsigned; the default range 97..122 always prints two
        // digits, e.g. 97 gives "61".
        return Integer.toHexString(verifySingleKey&0xff);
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

    public void setSingleVerifyKey(byte verifyKey){this.verifySingleKey=verifyKey;};

    public String getString() {
        // The key bytes are appended as chars, so ssid "ab", password "cd" and key {5, 58} give
        // "ab\ncd\n" followed by chars 5 and 58, nine characters in all.
        return ssid + "\n" + password + "\n" + (char) verifyKey[0] + (char) verifyKey[1];
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public byte[] getBytes() throws UnsupportedEncodingException {
        // Returns null instead of an array when either field is null or empty.
        if (ssid == null || ssid.equals("") || password == null || password.equals("")) {
            return null;
        }
        byte[] SSID_SP = ssid.getBytes("UTF-8");
        byte[] PWD_SP = password.getBytes("UTF-8");
        int ssidLen = SSID_SP.length;
        int pwdLen = PWD_SP.length;
        // The four extra slots hold two newline separators and two verification bytes; ssid "ab"
        // and password "cd" give 2 + 2 + 4 = 8 bytes.
        byte rawDATA[] = new byte[ssidLen + pwdLen + 4];

        for (int i = 0; i < ssidLen; i++) {
            rawDATA[i] = SSID_SP[i];
        }

        rawDATA[ssidLen] = '\n';

        for (int i = 0; i < pwdLen; i++) {
            rawDATA[ssidLen + 1 + i] = PWD_SP[i];
        }

        rawDATA[ssidLen + 1 + pwdLen] = '\n';
        rawDATA[ssidLen + 1 + pwdLen + 1] = verifyKey[0];
        rawDATA[ssidLen + 1 + pwdLen + 2] = verifyKey[1];

        return rawDATA;
    }
}
