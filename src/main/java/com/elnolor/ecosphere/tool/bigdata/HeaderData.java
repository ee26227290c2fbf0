/*
 * Builds the JSON header sent with every analytics batch and refreshes its changing fields.
 * getHeader creates the full header once, with fixed transport fields and a custom_params object
 * of phone and app details; updateHeader later rewrites the time, language, network and SSID
 * entries in place on that same object. The private helpers read system services through the
 * stored context to supply those values.
 */
package com.elnolor.ecosphere.tool.bigdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elnolor.ecosphere.network.Constants;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header data
 */

public class HeaderData {
     /**
      * Used for every system service and package lookup, so it must stay valid for the object's
      * whole life.
      */
     private Context mContext;
     public HeaderData(Context context) {
        mContext = context;
    }

    public JSONObject getHeader() {
        JSONObject json = new JSONObject();
        try {
            // Only a default value; BigdataManager overwrites data_category on each send.
            json.put("data_category", "International-App-Event");
            json.put("data_method", "ADD");
            json.put("data_charset", "utf-8");
            json.put("data_encrypt", "false");

            JSONObject nj = new JSONObject();
            nj.put("app_name", "InternationalApp");
            nj.put("phone_model", android.os.Build.MODEL);
            nj.put("phone_system", "Android");
            nj.put("phone_system_version", android.os.Build.VERSION.RELEASE);
            nj.put("phone_system_language", getCountry());
            nj.put("phone_city", "未知");
            nj.put("app_version", getPackageInfo(mContext).versionName);
            nj.put("app_language", Constants.lang);
            nj.put("app_channel", "GooglePlay");
            nj.put("phone_sn", getSN());
            nj.put("phone_networkstandard", getNetworkstandard());
            nj.put("phone_ssid", getSSID());
            json.put("custom_params", nj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Expects the object returned by getHeader, since it writes into the existing custom_params
     * object rather than creating one.
     */
    public void updateHeader(JSONObject json) {
        try {
            // Time in milliseconds since the epoch, set fresh for each envelope.
            json.put("request_time", System.currentTimeMillis());
            JSONObject nj = json.optJSONObject("custom_params");
            nj.put("phone_system_language", getCountry());
            nj.put("app_language", Constants.lang);
            nj.put("phone_networkstandard", getNetworkstandard());
            nj.put("phone_ssid", getSSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null if the package lookup fails.
     */
    private PackageInfo getPackageInfo(Context context) {
         try {
             return context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
         } catch (Exception e) {
             e.printStackTrace();
         }
         return null;
    }

    /**
     * Prefers the SIM serial number and falls back to the device id; when both are empty or null
     * the result is an empty string, never null.
     */
    private String getSN() {
         TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
         String str = tm.getSimSerialNumber();
         if (TextUtils.isEmpty(str)) {
             str = tm.getDeviceId();
         }
         if (TextUtils.isEmpty(str)) {
             str = "";
         }
         return str;
    }

    /**
     * Returns "Unknown" with no active network or for types other than mobile and Wi-Fi, "WIFI"
     * for Wi-Fi, and the generation label from getNetworkClass for mobile.
     */
    private String getNetworkstandard() {
         ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = cm.getActiveNetworkInfo();
         if (null == info) {
             return "Unknown";
         }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return getNetworkClass();
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            default:
                break;
        }
        return "Unknown";
    }

    /**
     * Buckets the reported network type code into "2G", "3G" or "4G"; for example 13 gives "4G"
     * and 7 gives "2G", and any unlisted code gives "Unknown".
     */
    public String getNetworkClass() {
         TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        switch (manager.getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                return "Unknown";
        }
    }

    /**
     *
     * @return lower-case country code, or the language code if no country is set
     */
    private String getCountry() {
        Locale locale;
        // On newer releases the first entry of the user's locale list is used, and on older ones
        // the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry().toLowerCase();
        // For example, en-US gives "us", while a locale with only a language, such as fr, gives
        // "fr".
        if (TextUtils.isEmpty(country)) {
            country = locale.getLanguage().toLowerCase();
        }
        return country;
    }

    /**
     * Removes every double quote, so a name reported as "HomeNet" in quotes is stored as HomeNet.
     */
    private String getSSID() {
         WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
         WifiInfo wifiInfo = wifiManager.getConnectionInfo();
         return wifiInfo.getSSID().replaceAll("\"","");
     }
}
