package com.elnolor.ecosphere.common;

import com.elnolor.lib_iot_client.IOTLanguage;

/**
 * Country and language sent with the IoT portal requests.
 */
public class IOTRequestHelper {

    /** the country the user chose ("US" until one is chosen) */
    public static String getCountry() {
        return CountrySelectHelper.getCountrySelectedCode();
    }

    public static String getDefaultCountry() {
        return "US";
    }

    public static String getLang() {
        return LanguageSelectHelper.getIOTLanguage().getValue();
    }

    public static String getDefaultLang() {
        return IOTLanguage.IOTCLIENT_LANG_ENGLISH.getValue();
    }
}
