/*
 * Wraps two native pinyin converters behind one static call; the encoding exception is logged and
 * swallowed, so callers never see it.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import et.song.jni.ETPyin;
import et.song.jni.ETPyinEx;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音的工具
 * 
 */
public class PingYinUtil {

	/**
	 * 转换为拼音，失败时改用ETPyinEx
	 */
	public static String getPingYin(String CH) {
		try {
			return ETPyin.Pyin(CH, 2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ETPyinEx.Pyin(CH);
		
	}
}
