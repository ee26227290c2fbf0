/*
 * Holds the country and language codes passed to every ApiService built by Network.getApiService.
 * Both are computed once when the class loads and are recomputed only by the two update methods.
 * The country code is lower-cased; the language goes through the server-code translation.
 */
package com.elnolor.ecosphere.network;

import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.LanguageSelectHelper;

/**
 * 接口用到的常量通用类 方便全局改变
 */

public class Constants {
    public static String country = CountrySelectHelper.getCountrySelectedCode().toLowerCase();
    public static String lang = LanguageSelectHelper.transLocalLan2ServerCode(LanguageSelectHelper.getLangueType());

    /**
     * 修改country
     */
    public static void updateCountry() {
        // Call this after the selected country changes so that later getApiService calls pass the
        // new code. Services obtained earlier were given the old string.
        country = CountrySelectHelper.getCountrySelectedCode().toLowerCase();
    }

    /**
     * 修改lang
     */
    public static void updateLang() {
        lang = LanguageSelectHelper.transLocalLan2ServerCode(LanguageSelectHelper.getLangueType());
    }

}
