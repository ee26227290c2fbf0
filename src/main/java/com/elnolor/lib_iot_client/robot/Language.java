/*
 * Pairs each supported language with a two-letter code and a display name written in that
 * language; getEnum turns a code back into its constant.
 */
package com.elnolor.lib_iot_client.robot;

public enum Language {

    ARABIC("ar", "العربية"),
    CZECH("cs", "český"),
    DANISH("da", "Dansk"),
    DUTCH("nl", "Nederlands"),
    CHINESE("zh", "普通话"),
    ENGLISH("en", "English"),
    ESTONIAN("et", "Eesti"),
    HEBREW("he", "עברי"),
    HUNGARIAN("hu", "Magyar"),
    INDONESIAN("id", "Indonesia"),
    LATVIAN("lv", "Latvijas"),
    LITHUANIAN("lt", "Lietuvos"),
    NORWEGIAN("no", "Norsk språk"),
    FARSI("fa", "فارسی"),
    POLISH("pl", "Polski"),
    PORTUGUESE("pt", "Português"),
    SWEDISH("sv", "Svenska"),
    CANTONESE("hk", "粤語"),
    MANDARIN("tw", "國語"),
    THAI("th", "ไทย"),
    BAHASAMALAY("my", "Malay"),
    GERMAN("de", "Deutsch"),
    FRENCH("fr", "Français"),
    SPANISH("es", "Español"),
    ITALIAN("it", "Lingua italiana"),
    RUSSIAN("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439"),
    SLOVAKIAN("sk", "Slovenský jazyk"),
    KOREAN("ko", "한국어"),
    JAPANESE("ja", "日本語");


    private final String languageCode;
    private final String languageName;

    Language(String langeuageCode, String languageName) {
        this.languageCode = langeuageCode;
        this.languageName = languageName;
    }

    /**
     * The code is stored lowercase but uppercased on every call, so ENGLISH yields "EN";
     * toUpperCase uses the default locale.
     */
    public String getLanguageCode() {
        return this.languageCode.toUpperCase();
    }

    public String getLanguageName() {
        return this.languageName;
    }

    /**
     * Compares the uppercased code ignoring case, so "zh", "ZH" and "Zh" all return CHINESE; an
     * unknown code or null returns null.
     */
    public static Language getEnum(String value){
        for(Language l: Language.values()){
            if(l.getLanguageCode().equalsIgnoreCase(value)){
                return l;
            }
        }
        return null;  
    }
}
