package com.elnolor.utils;

import com.elnolor.utils.security.MD5Util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 密码摘要: the same MD5 that registration sends, so the account can sign in with it
     */
    public static String createSign(String password) {
        return MD5Util.md5(password);
    }
}
