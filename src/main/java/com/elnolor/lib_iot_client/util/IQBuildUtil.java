/*
 * Builds a Smack IQ of type SET that carries a ctl string inside a com:ctl query element.
 */
package com.elnolor.lib_iot_client.util;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

import java.util.Random;

/**
 * 封装工具集
 */
public class IQBuildUtil {
    static String tag = "IQBuildUtil";

    public static IQ generateRmsgIq(String ctl, String to, String from) {
        IQ rmsPkg = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\">" + ctl + "</query>";
            }
        };
        rmsPkg.setType(IQ.Type.SET);
        rmsPkg.setTo(to);
        if (!TextUtils.isEmpty(from)) {
            rmsPkg.setFrom(from);
        }
        // ctl is inserted as raw XML text; the packet id is a random number from 0 to 10000, so
        // ids can repeat.
        rmsPkg.setPacketID(Integer.toString(new Random().nextInt(10001)));
        return rmsPkg;
    }
}
