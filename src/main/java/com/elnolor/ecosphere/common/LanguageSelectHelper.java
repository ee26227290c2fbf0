/*
 * Converts between the app's short language codes (such as "cn", "la", "iw") and the other forms
 * the program needs: server codes, standard tags, Java Locales and the IOTLanguage enum of the IoT
 * client library. It also keeps the chosen short code in a private SharedPreferences file. The
 * code is written through setLanguageType, directly or via matchSystemLanguage, and read back by
 * getLangueType, getIOTLanguage and switchLanguage, so those readers see whatever was stored last.
 * The string mappers fall back to English for unknown codes, getLocaleByLanguage to the system
 * default locale, and getLanguageCode to the system language.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elnolor.ecosphere.ui.bean.LanguageModel;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.IOTLanguage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class LanguageSelectHelper {
    private static final String TAG = LanguageSelectHelper.class.getSimpleName();
    public static String HASSETLANGUAGE = "ecosetLang";

    /**
     * Short local codes used as the key in every mapping method below; the value stored under
     * language_type is expected to be one of these, and anything else falls to each method's
     * default.
     */
    @Deprecated
    public static final String LANGUAGE_CN = "cn";// 中文
    @Deprecated
    public static final String LANGUAGE_EN = "en";// 英语
    @Deprecated
    public static final String LANGUAGE_JP = "jp";
    @Deprecated
    public static final String LANGUAGE_DE = "de";// 德文
    @Deprecated
    public static final String LANGUAGE_CA = "ca";// 法语加拿大
    @Deprecated
    public static final String LANGUAGE_TW = "tw";// 台湾
    @Deprecated
    public static final String LANGUAGE_LA = "la";// 拉丁美洲
    @Deprecated
    public static final String LANGUAGE_ES = "es";// 西班牙
    @Deprecated
    public static final String LANGUAGE_TH = "th"; // Thailand
    @Deprecated
    public static final String LANGUAGE_MY = "my"; // Malaysia
    @Deprecated
    public static final String LANGUAGE_BR = "br"; // Brasil
    @Deprecated
    public static final String LANGUAGE_HK = "hk"; // hongkong
    @Deprecated
    public static final String LANGUAGE_UK = "uk"; //United Kingdom
    @Deprecated
    public static final String LANGUAGE_RU = "ru"; // RU
    @Deprecated
    public static final String LANGUAGE_FA = "fa"; // Iran
    @Deprecated
    public static final String LANGUAGE_IW = "iw"; // 服务端对应HE
    @Deprecated
    public static final String LANGUAGE_FR = "fr"; //Frence
    @Deprecated
    public static final String LANGUAGE_KO = "ko"; //Korean
    @Deprecated
    public static final String LANGUAGE_IT = "it"; //Italy
    @Deprecated
    public static final String LANGUAGE_PT = "pt"; //葡萄牙

    /**
     * Name of the private SharedPreferences file that saveString and getString share.
     */
    public static final String SETTING_INFOS = "SETTING_Infos";
    /**
     * Preference key holding the current short language code.
     */
    public final static String language_type = "language_type";
    /**
     * Opened lazily by the first saveString or getString call and then reused for the life of the
     * process.
     */
    private static SharedPreferences settings;

    /**
     * Returns the stored short code, or an empty string when none has been saved, which
     * getIOTLanguage treats as English and getLocaleByLanguage as the system default locale.
     */
    public static String getLangueType() {
        return getString(language_type);
    }

    /**
     * Persists the code as given, with no check that it is one of the known constants.
     */
    public static void setLanguageType(String languageType) {
        saveString(language_type, languageType);

    }

    public static void saveString(String name, String value) {
        if (settings == null) {
            // Relies on GlobalApplication.instance() returning a usable Context on the first call.
            settings = GlobalApplication.instance().getSharedPreferences(
                    SETTING_INFOS, Context.MODE_PRIVATE);
        }
        // commit() writes synchronously on the calling thread, so the value is stored when this
        // returns; its boolean result is not checked.
        settings.edit().putString(name, value).commit();
    }

    public static String getString(String name) {
        if (settings == null) {
            settings = GlobalApplication.instance().getSharedPreferences(
                    SETTING_INFOS, Context.MODE_PRIVATE);
        }
        // Missing keys read as "" rather than null, so callers can compare the result without a
        // null check.
        return settings.getString(name, "");
    }


    /**
     * 得到所有语言code
     *
     * @param context
     * @return
     */
    public static ArrayList<LanguageModel> getLanguageList(Context context) {
        // Lines are joined without separators, which keeps JSON meaning intact because line breaks
        // are only whitespace between tokens.
        String result = "";
        ArrayList<LanguageModel> mContactses = null;
        // try-with-resources closes both readers even when reading or parsing throws.
        try (InputStreamReader in = new InputStreamReader(context.getResources().getAssets()
                    .open("languageCode.json"));
             BufferedReader br = new BufferedReader(in)) {
            String line;
            while ((line = br.readLine()) != null) {
                result += line;
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the generic type, so Gson builds
            // LanguageModel elements instead of plain maps.
            mContactses = gson.fromJson(result,
                    new TypeToken<ArrayList<LanguageModel>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContactses;
    }

    /**
     * 本地语言code转换为服务端code
     *
     * @param selectLanguage
     * @return
     */
    public static String transLocalLan2ServerCode(String selectLanguage) {

        // selectLanguage must not be null because equals is called on it. Unmatched codes leave
        // this empty and the return turns that into "en"; for example "xx" gives "en", "iw" gives
        // "he" and "la" gives "es-419".
        String languageCode = "";
        if (selectLanguage.equals(LANGUAGE_CN)) {
            languageCode = "zh-CN";
        } else if (selectLanguage.equals(LANGUAGE_EN)) {
            languageCode = "en";
        } else if (selectLanguage.equals(LANGUAGE_JP)) {
            languageCode = "ja";
        } else if (selectLanguage.equals(LANGUAGE_DE)) {
            languageCode = "de";
        } else if (selectLanguage.equals(LANGUAGE_CA)) {
            languageCode = "fr-CA";
        } else if (selectLanguage.equals(LANGUAGE_TW)) {
            languageCode = "zh-TW";
        } else if (selectLanguage.equals(LANGUAGE_LA)) {
            languageCode = "es-419";
        } else if (selectLanguage.equals(LANGUAGE_ES)) {
            languageCode = "es";
        } else if (selectLanguage.equals(LANGUAGE_TH)) {
            languageCode = "th";
        } else if (selectLanguage.equals(LANGUAGE_MY)) {
            languageCode = "ms";
        } else if (selectLanguage.equals(LANGUAGE_BR)) {
            languageCode = "pt-BR";
        } else if (selectLanguage.equals(LANGUAGE_HK)) {
            languageCode = "zh-HK";
        } else if (selectLanguage.equals(LANGUAGE_UK)) {
            languageCode = "uk";
        } else if (selectLanguage.equals(LANGUAGE_RU)) {
            languageCode = "ru";
        } else if (selectLanguage.equals(LANGUAGE_FA)) {
            languageCode = "fa";
        } else if (selectLanguage.equals(LANGUAGE_IW)) {
            languageCode = "he";
        } else if (selectLanguage.equals(LANGUAGE_FR)) {
            languageCode = "fr";
        } else if (selectLanguage.equals(LANGUAGE_IT)) {
            languageCode = "it";
        } else if (selectLanguage.equals(LANGUAGE_PT)) {
            languageCode = "pt";
        } else if (selectLanguage.equals(LANGUAGE_KO)){
            languageCode = "ko";
        }

        // Logged at error level on every call, matched or not.
        Log.e(TAG, "transLocalLan2ServerCode " + selectLanguage + " to " + languageCode);
        return TextUtils.isEmpty(languageCode) ? "en" : languageCode;
    }

    /**
     * 服务端code转换为本地语言code
     *
     * @param languageCode
     * @return
     */
    public static String transServerCode2LocalLan(String languageCode) {
        // Reverse of transLocalLan2ServerCode for the same tags; languageCode must not be null.
        // Tags outside this list, such as the "zh-Hans" produced by transToStandardLan, come back
        // as "en".
        String selectLanguage = "";
        if (languageCode.equals("zh-CN")) {
            selectLanguage = LANGUAGE_CN;
        } else if (languageCode.equals("en")) {
            selectLanguage = LANGUAGE_EN;
        } else if (languageCode.equals("ja")) {
            selectLanguage = LANGUAGE_JP;
        } else if (languageCode.equals("de")) {
            selectLanguage = LANGUAGE_DE;
        } else if (languageCode.equals("fr-CA")) {
            selectLanguage = LANGUAGE_CA;
        } else if (languageCode.equals("zh-TW")) {
            selectLanguage = LANGUAGE_TW;
        } else if (languageCode.equals("es-419")) {
            selectLanguage = LANGUAGE_LA;
        } else if (languageCode.equals("es")) {
            selectLanguage = LANGUAGE_ES;
        } else if (languageCode.equals("th")) {
            selectLanguage = LANGUAGE_TH;
        } else if (languageCode.equals("ms")) {
            selectLanguage = LANGUAGE_MY;
        } else if (languageCode.equals("pt-BR")) {
            selectLanguage = LANGUAGE_BR;
        } else if (languageCode.equals("zh-HK")) {
            selectLanguage = LANGUAGE_HK;
        } else if (languageCode.equals("uk")) {
            selectLanguage = LANGUAGE_UK;
        } else if (languageCode.equals("ru")) {
            selectLanguage = LANGUAGE_RU;
        } else if (languageCode.equals("fa")) {
            selectLanguage = LANGUAGE_FA;
        } else if (languageCode.equals("he")) {
            selectLanguage = LANGUAGE_IW;
        } else if (languageCode.equals("fr")) {
            selectLanguage = LANGUAGE_FR;
        }  else if (languageCode.equals("it")) {
            selectLanguage = LANGUAGE_IT;
        }  else if (languageCode.equals("pt")) {
            selectLanguage = LANGUAGE_PT;
        } else if (languageCode.equals("ko")) {
            selectLanguage = LANGUAGE_KO;
        }

        Log.e(TAG, "transServerCode2LocalLan " + languageCode + " to " + selectLanguage);
        return TextUtils.isEmpty(selectLanguage) ? "en" : selectLanguage;
    }

    /**
     * 根据国家和系统语言获得语言代号
     *
     * @param resources
     * @param country
     * @return
     */
    public static String getLanguageCode(Resources resources, String country) {

        String countryCode;
        // Only the language part of the default locale is compared, e.g. "zh" for both simplified
        // and traditional Chinese, so the country argument decides between them.
        Locale locale = Locale.getDefault();
        String defaultLanguage = locale.getLanguage();
        LogUtil.i(TAG, country + "-" + defaultLanguage);

        // Each branch needs both the country and the system language to match; e.g. country "MX"
        // with system "es" gives "la", but "MX" with system "en" falls through and returns "en".
        // Several results ("zh", "ae", "cz", "au", "pt_br") are not among the short constants
        // above.
        if ("TW".equals(country) && "zh".equals(defaultLanguage)) {
            countryCode = "zh";
        }  else if ("MY".equals(country) && "zh".equals(defaultLanguage)) {
            countryCode = "cn";
        } else if ("JP".equals(country) && "ja".equals(defaultLanguage)) {
            countryCode = "jp";
        }else if ("SG".equals(country) && "zh".equals(defaultLanguage)) {
            countryCode = "cn";
        } else if ("US".equals(country) && "es".equals(defaultLanguage)) {
            countryCode = "la";
        } else if ("MX".equals(country) && "es".equals(defaultLanguage)) {
            countryCode = "la";
        } else if ("CA".equals(country) && "fr".equals(defaultLanguage)) {
            countryCode = "ca";
        } else if  ("AE".equals(country) && "ar".equals(defaultLanguage)){
            countryCode = "ae";
        }else if ("CZ".equals(country) && "cs".equals(defaultLanguage)) {
            countryCode = "cz";
        } else if ("AU".equals(country) && "en".equals(defaultLanguage)){
            countryCode = "au";
        } else if ("BR".equals(country) && "pt".equals(defaultLanguage)){
            countryCode = "pt_br";
        }else {
            countryCode = defaultLanguage;
        }
        return countryCode;
    }

    /**
     * Same table as transLocalLan2ServerCode except that "cn" becomes "zh-Hans" instead of
     * "zh-CN"; the result starts at "en", so unmatched codes need no empty check. selectLanguage
     * must not be null.
     */
    public static String transToStandardLan(String selectLanguage) {

        String languageCode = "en";
        if (selectLanguage.equals(LANGUAGE_CN)) {
            languageCode = "zh-Hans";
        } else if (selectLanguage.equals(LANGUAGE_EN)) {
            languageCode = "en";
        } else if (selectLanguage.equals(LANGUAGE_JP)) {
            languageCode = "ja";
        } else if (selectLanguage.equals(LANGUAGE_DE)) {
            languageCode = "de";
        } else if (selectLanguage.equals(LANGUAGE_CA)) {
            languageCode = "fr-CA";
        } else if (selectLanguage.equals(LANGUAGE_TW)) {
            languageCode = "zh-TW";
        } else if (selectLanguage.equals(LANGUAGE_LA)) {
            languageCode = "es-419";
        } else if (selectLanguage.equals(LANGUAGE_ES)) {
            languageCode = "es";
        } else if (selectLanguage.equals(LANGUAGE_TH)) {
            languageCode = "th";
        } else if (selectLanguage.equals(LANGUAGE_MY)) {
            languageCode = "ms";
        } else if (selectLanguage.equals(LANGUAGE_BR)) {
            languageCode = "pt-BR";
        } else if (selectLanguage.equals(LANGUAGE_HK)) {
            languageCode = "zh-HK";
        } else if (selectLanguage.equals(LANGUAGE_UK)) {
            languageCode = "uk";
        } else if (selectLanguage.equals(LANGUAGE_RU)) {
            languageCode = "ru";
        } else if (selectLanguage.equals(LANGUAGE_FA)) {
            languageCode = "fa";
        } else if (selectLanguage.equals(LANGUAGE_IW)) {
            languageCode = "he";
        } else if (selectLanguage.equals(LANGUAGE_FR)) {
            languageCode = "fr";
        } else if (selectLanguage.equals(LANGUAGE_IT)) {
            languageCode = "it";
        } else if (selectLanguage.equals(LANGUAGE_PT)) {
            languageCode = "pt";
        } else if (selectLanguage.equals(LANGUAGE_KO)) {
            languageCode = "ko";
        }

        return languageCode;
    }

    public static Locale getLocaleByLanguage(String languageType) {
        // The default locale is kept for null, empty or unrecognized codes, so an unset preference
        // follows the device language.
        Locale locale = Locale.getDefault();
        if (null != languageType) {
            if (languageType.equals(LANGUAGE_CN)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (languageType.equals(LANGUAGE_EN)) {
                locale = Locale.ENGLISH;
            } else if (languageType.equals(LANGUAGE_JP)) {
                locale = Locale.JAPANESE;
            } else if (languageType.equals(LANGUAGE_DE)) {
                locale = Locale.GERMAN;
            } else if (languageType.equals(LANGUAGE_CA)) {
                locale = Locale.CANADA_FRENCH;
            } else if (languageType.equals(LANGUAGE_LA)) {
                // Codes without a ready-made Locale constant are built from a language and country
                // pair.
                locale = new Locale("es", "LA");
            } else if (languageType.equals(LANGUAGE_ES)) {
                locale = new Locale("es", "ES");
            } else if (languageType.equals(LANGUAGE_TH)) {
                locale = new Locale("th", "TH");
            } else if (languageType.equals(LANGUAGE_MY)) {
                locale = new Locale("ms", "MY");
            } else if (languageType.equals(LANGUAGE_BR)) {
                locale = new Locale("pt", "BR");
            } else if (languageType.equals(LANGUAGE_TW)) {
                locale = Locale.TAIWAN;
            } else if (languageType.equals(LANGUAGE_HK)) {
                locale = new Locale("zh", "HK");
            } else if (languageType.equals(LANGUAGE_UK)) {
                locale = new Locale("uk","UA");
            } else if (languageType.equals(LANGUAGE_RU)) {
                locale = new Locale("ru", "RU");
            } else if (languageType.equals(LANGUAGE_FA)) {
                locale = new Locale("fa","IR");
            } else if (languageType.equals(LANGUAGE_IW)) {
                // Uses the legacy "iw" language code, matching the short constant, while the
                // string mappers send "he" for the same code.
                locale = new Locale("iw","IL");
            } else if (languageType.equals(LANGUAGE_FR)) {
                locale = new Locale("fr","FR");
            } else if (languageType.equals(LANGUAGE_KO)) {
                locale = new Locale("ko","KR");
            } else if (languageType.equals(LANGUAGE_IT)) {
                locale = new Locale("it","IT");
            } else if (languageType.equals(LANGUAGE_PT)) {
                locale = new Locale("pt","PT");
            }
        }
        return locale;
    }

    private static void switchLanguage(Context context) {

        Resources resources = context.getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // Applies the stored code to this context's resources; with nothing stored it resolves to
        // the default locale.
        String languageType = getString(language_type);
        LogUtil.i(TAG, "languageType----------->" + languageType);
        Locale locale = getLocaleByLanguage(languageType);
        // setLocale exists from API 17 (JELLY_BEAN_MR1); older releases only have the public
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Pushes the changed locale into this Resources object so later string lookups through it
        // use the new language.
        resources.updateConfiguration(config, dm);

    }


    /**
     * 根据国家和系统语言设置语言类型，未匹配时使用英语
     */
    public static void matchSystemLanguage(String countryCode, String defaultLanguage) {

        // Branch order matters: "en" wins for any country, "zh" only matches HK, CN or TW, and
        // "es", "fr", "pt", "ko" and "it" need a specific country. For example ("BE", "fr") or
        // ("SG", "zh") reaches the final branch and stores English. Either argument may be null
        // because the literals call equals.
        if ("en".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_EN);
        } else if ("es".equals(defaultLanguage) && "ES".equals(countryCode)) {
            setLanguageType(LANGUAGE_ES);
        } else if ("es".equals(defaultLanguage) && "LA".equals(countryCode)) {
            setLanguageType(LANGUAGE_LA);
        } else if ("zh".equals(defaultLanguage) && "HK".equals(countryCode)) {
            setLanguageType(LANGUAGE_HK);
        } else if ("zh".equals(defaultLanguage) && "CN".equals(countryCode)) {
            setLanguageType(LANGUAGE_CN);
        } else if ("zh".equals(defaultLanguage) && "TW".equals(countryCode)) {
            setLanguageType(LANGUAGE_TW);
        } else if ("de".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_DE);
        } else if ("pt".equals(defaultLanguage)&& "BR".equals(countryCode)) {
            setLanguageType(LANGUAGE_BR);
        } else if ("ja".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_JP);
        } else if ("ms".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_MY);
        } else if ("fr".equals(defaultLanguage)&& "CA".equals(countryCode)) {
            setLanguageType(LANGUAGE_CA);
        } else if ("th".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_TH);
        } else if ("uk".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_UK);
        } else if ("ru".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_RU);
        } else if ("fa".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_FA);
        } else if ("iw".equals(defaultLanguage) || "he".equals(defaultLanguage)) {
            setLanguageType(LANGUAGE_IW);
        } else if ("fr".equals(defaultLanguage)&& "FR".equals(countryCode)) {
            setLanguageType(LANGUAGE_FR);
        } else if ("ko".equals(defaultLanguage)&& "KR".equals(countryCode)) {
            setLanguageType(LANGUAGE_KO);
        } else if ("it".equals(defaultLanguage)&& "IT".equals(countryCode)) {
            setLanguageType(LANGUAGE_IT);
        } else if ("pt".equals(defaultLanguage)&& "PT".equals(countryCode)) {
            setLanguageType(LANGUAGE_PT);
        } else {

            setLanguageType(LANGUAGE_EN);
        }
    }
    /**
     * iot语言判断
     */
    public final static IOTLanguage getIOTLanguage() {
        // Reads the stored code on every call, so a later setLanguageType changes the result
        // without any cached state.
        String langueType = getLangueType();
        if(LANGUAGE_CN.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_SIMPLIFIED_CHINESE;
        }else if(LANGUAGE_EN.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_ENGLISH;
        }else if(LANGUAGE_JP.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_JAPANESE;
        }else if(LANGUAGE_DE.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_DE;
        }else if(LANGUAGE_CA.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_FR_CA;
        }else if(LANGUAGE_TW.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_CHINESE_TW;
        }else if(LANGUAGE_LA.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_ES_419;
        }else if(LANGUAGE_ES.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_ES;
        }else if(LANGUAGE_TH.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_TH;
        }else if(LANGUAGE_MY.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_MS;
        }else if(LANGUAGE_BR.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_PT_BR;
        }else if(LANGUAGE_HK.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_CHINESE_HK;
        }else if(LANGUAGE_UK.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_UK;
        }else if(LANGUAGE_RU.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_RU;
        } else if(LANGUAGE_FA.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_FA;
        } else if(LANGUAGE_FR.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_FR;
        } else if(LANGUAGE_IW.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_HE;
        }  else if(LANGUAGE_IT.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_IT;
        }  else if(LANGUAGE_PT.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_PT_PT;
        } else if(LANGUAGE_KO.equals(langueType)){
            return IOTLanguage.IOTCLIENT_LANG_KO;
        }



        // Reached when the stored code is empty or not one of the constants.
        return IOTLanguage.IOTCLIENT_LANG_ENGLISH;
    }
}
