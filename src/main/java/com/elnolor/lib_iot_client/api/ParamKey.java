/*
 * Holds the preference key names under which the user id, name, password, token, message-server
 * address, resource and related URLs are stored, and reads one stored value by key through
 * SharedConfiger.
 */
package com.elnolor.lib_iot_client.api;

import android.content.Context;

import com.elnolor.lib_iot_client.util.SharedConfiger;

public class ParamKey {
    public static String USERIDKEY = "IOTuserIdKey";
    public static String countryCode = "IOTCountryCode";
    public static String USERNAMEKEY = "IOTuserNameKey";
    public static String USERPASSWORDKEY = "IOTuserPasswordKey";
    public static String USERTOKENKEY = "IOTuserTokenKey";
    public static String BESTRMSGIPKEY = "IOTbestRmsgIpKey";
    public static String BESTRMSGPORTKEY = "IOTbestRmsgPortKey";
    public static String RESOURCEKEY = "IOTresourceKey";

    //client链接
    public static String bestUserUrl = "IOTbestUserUrl";
    /**
     * welcome url
     */
    public static String enterHostKey="IOTenterHost";

    public static String tokenLast = "tokenLast";
    public static String tokenStartTime = "tokenStartTime";

    public static String itUserId = "itUserId";


    /**
     * Returns "" rather than null when context is null or the key has no stored value, so callers
     * can test the result with TextUtils.isEmpty.
     */
    public static String getParam(Context context, String key) {
        String userId = "";
        if (context != null) {
            userId = SharedConfiger.getString(context, key, "");
        }
        return userId;
    }


}
