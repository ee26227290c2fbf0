package com.elnolor.lib_iot_client;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a country entry with its LB value, ISO 3166 code and name, and lazily builds its
 * IOTCountryDomain. getCountryDomain reads the bundled app_config_domain.json and picks its
 * "Chinese" or "default" section depending on the stored entry host. It copies each known key it
 * finds into a new domain object and caches that object in countryDomain for later calls.
 */
public class IOTCountryLB {

    public String LB;
    /**
     * 国家ISO3166标准简写
     */
    public String CountryCode;
    public String CountryName;

    /**
     * Cache filled by getCountryDomain. Once it is set, it is returned without rereading the file,
     * even if the stored host parameter changes later.
     */
    IOTCountryDomain countryDomain = null;

    public IOTCountryLB(String countryname, String LB, String countryCode) {
        this.CountryName = countryname;
        this.LB = LB;
        this.CountryCode = countryCode;
    }

    /**
     * Returns null when CountryCode is empty and nothing is cached. It also returns null when the
     * file fails to parse before the domain object is made; in that case the next call tries
     * again. An exception after the object is created leaves a partly filled domain cached.
     */
    public IOTCountryDomain getCountryDomain(Context context) {
        if (countryDomain != null) {
            return countryDomain;
        }
        if (!TextUtils.isEmpty(this.CountryCode)) {
            // 读取app_config_domain.json
            String domainString = FileUtil.inputStreamToString(IOTClient.class, "app_config_domain.json", context);
            try {
                JSONObject domainsJSONObject = new JSONObject(domainString);
                JSONObject domainJSONObject = null;
                // The "Chinese" section is used only when the stored enterHostKey parameter equals
                // the LB of IOTLB.LB_China's value. A null parameter compares unequal and falls
                // back to "default".
                if (IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
                    domainJSONObject = domainsJSONObject.getJSONObject("Chinese");
                } else {
                    domainJSONObject = domainsJSONObject.getJSONObject("default");

                }
                // Each key is optional, and a missing key leaves its field untouched. For example,
                // a section with only "users" and "lg" fills just USERS_HTTPS and lg_https.
                countryDomain = new IOTCountryDomain();
                if (domainJSONObject.has("users")) {
                    countryDomain.USERS_HTTPS = domainJSONObject.getString("users");
                }
                if (domainJSONObject.has("lg")) {
                    countryDomain.lg_https = domainJSONObject.getString("lg");
                }
                if (domainJSONObject.has("ne")) {
                    countryDomain.ne_https = domainJSONObject.getString("ne");
                }
                if (domainJSONObject.has("dl")) {
                    countryDomain.download_https = domainJSONObject.getString("dl");
                }
                if (domainJSONObject.has("iot")) {
                    countryDomain.iot_https = domainJSONObject.getString("iot");
                }
                if (domainJSONObject.has("msg")) {
                    countryDomain.MessageNew = domainJSONObject.getString("msg");
                }
                if (domainJSONObject.has("msg_mq")) {
                    countryDomain.msg_mq = domainJSONObject.getString("msg_mq");
                }
                if (domainJSONObject.has("lb")) {
                    countryDomain.lb = domainJSONObject.getString("lb");
                }
                if (domainJSONObject.has("AppServer")) {
                    countryDomain.AppServer_https = domainJSONObject.getString("AppServer");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return countryDomain;
    }
}
