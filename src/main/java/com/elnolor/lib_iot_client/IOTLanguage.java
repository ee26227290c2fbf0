/*
 * Maps each supported client language to its language tag string, such as "en" or "zh-hk", and
 * looks a constant up again from that string.
 */
package com.elnolor.lib_iot_client;

/**
 * 语言类
 */
public enum IOTLanguage {
    IOTCLIENT_LANG_ENGLISH("en"),// 英
    IOTCLIENT_LANG_SIMPLIFIED_CHINESE("zh"),// 简体中文
    IOTCLIENT_LANG_CHINESE_HK("zh-hk"),// 繁体中文（香港）
    IOTCLIENT_LANG_CHINESE_TW("zh-tw"),// 繁体中文（台湾）
    IOTCLIENT_LANG_JAPANESE("ja"),// 日
    IOTCLIENT_LANG_DE("de"),// 德
    IOTCLIENT_LANG_ES("es"),// 西班牙（西班牙）
    IOTCLIENT_LANG_ES_419("es-419"),// 西班牙（拉丁美洲）
    IOTCLIENT_LANG_FA("fa"),// 波斯
    IOTCLIENT_LANG_FR("fr"),// 法（法国）
    IOTCLIENT_LANG_FR_CA("fr-ca"),// 法（加拿大）
    IOTCLIENT_LANG_HE("he"),// 希伯来
    IOTCLIENT_LANG_IT("it"),// 义（意大利）
    IOTCLIENT_LANG_KO("ko"),// 韩
    IOTCLIENT_LANG_MS("ms"),// 马来
    IOTCLIENT_LANG_PT_BR("pt"),// 葡（巴西）
    IOTCLIENT_LANG_PT_PT("pt"),// 葡（葡萄牙）
    IOTCLIENT_LANG_RU("ru"),// 俄罗斯语
    IOTCLIENT_LANG_TH("th"),// 泰
    IOTCLIENT_LANG_UK("uk"),// 乌克兰
    IOTCLIENT_LANG_AR("ar"),// 阿拉伯语
    IOTCLIENT_LANG_ID("id");// 印尼


    private final String value;

    IOTLanguage(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * 从枚举值转换成枚举
     */
    public static IOTLanguage getEnum(String value) {
        IOTLanguage[] enums = IOTLanguage.values();
        for (IOTLanguage iotLanguage : enums) {
            // The match is exact and case-sensitive and runs in declaration order, so a null or
            // unknown value falls through to null. Both Portuguese constants carry "pt", so "pt"
            // always returns IOTCLIENT_LANG_PT_BR, which is declared first.
            if (iotLanguage.getValue().equals(value)) {
                return iotLanguage;
            }
        }
        return null;
    }

}
