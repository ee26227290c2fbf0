/*
 * Builds big-data endpoint URLs from a domain held in memory and in shared preferences.
 * getDomain() returns the cached value, reading it from preferences while memory is empty.
 * getDomain(Context) posts the language and country as JSON to the lookup URL, then stores the
 * WebAPIUrl of the first array element in both places. After storing it, it asks BigdataManager to
 * send its cache. reset clears the domain from memory and from preferences.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataConstants {

    public static String BIGDATA_SHAREDP_FILE = "big_data_file";
    public static String BIGDATA_DOMAIN_LOG = "domain_log";

    //获取web域名
    public static String GED_BIG_DATA_DOMAIN = "https://bigdata.vendor.example/ESTIntEd/ESTCloud_Inte_BigDataDomainForwardAPI";
    private static String DOMAIN = "";
    /**
     * URLs are rebuilt on every call, so they follow the latest domain.
     */
    public static String getIntEdCloud_ActivateAndConfigNet() {
        return getDomain() + "/ESTIntEd/IntEdCloud_ActivateAndConfigNet";
    }

    public static String getIntEdCloud_ActivateAndConfigNetList() {
        return getDomain() + "/ESTIntEd/IntEdCloud_ActivateAndConfigNetList";
    }

    public static String getBigdataUrl() {
        return getDomain() + "/ESTIntEd_APPBuried/api/";
    }

    public static String getDomain() {
        // The preferences are read again on each call while the domain is empty, so a domain
        // stored later is picked up.
        if (TextUtils.isEmpty(DOMAIN)) {
            DOMAIN = SharedPreHelper.getInstance(GlobalApplication.instance(), BIGDATA_SHAREDP_FILE).getValue(BIGDATA_DOMAIN_LOG, "");
        }
        return DOMAIN;
    }

    /**
     * 重置
     */
    public static void reset() {
        // Clearing both copies means the next getDomain() finds nothing until a lookup succeeds
        // again.
        DOMAIN = "";
        SharedPreHelper.getInstance(GlobalApplication.instance(), BIGDATA_SHAREDP_FILE).removeItem(BIGDATA_DOMAIN_LOG);
    }

    public static void getDomain(Context context) {
        String cc = CountrySelectHelper.getCountrySelectedCode();
        String lang = LanguageSelectHelper.getLangueType();

        String params = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Lang", lang);
            jsonObject.put("Country", cc);
            // If building the JSON fails, params stays empty and the request is still sent.
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkThread.getInstance().commitjsonObject(context, GlobalApplication.instance().getmQueue(), 1,
                GED_BIG_DATA_DOMAIN, params, false, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String result) {
                        LogUtil.i("BigDataConstants", "getDomain success:" + result);
                        try {
                            // The response must be a JSON array whose first element is an object.
                            // A parse error or an empty array is swallowed, and the domain is left
                            // as it was.
                            JSONArray jsnoArray = new JSONArray(result);
                            JSONObject object = (JSONObject) jsnoArray.get(0);
                            String domain = object.optString("WebAPIUrl");
                            // An empty or missing WebAPIUrl leaves the previous domain in place.
                            if (!TextUtils.isEmpty(domain)) {
                                DOMAIN = domain;
                                SharedPreHelper.getInstance(GlobalApplication.instance(), BIGDATA_SHAREDP_FILE).putValue(BIGDATA_DOMAIN_LOG, DOMAIN);
                                // The cached data is sent only once a usable domain has been
                                // stored.
                                BigdataManager.getInstance().sendCache();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void fail(String result) {
                        // A failed request is only logged and changes nothing.
                        LogUtil.i("BigDataConstants", "getDomain fail");
                    }
                });
    }
}
