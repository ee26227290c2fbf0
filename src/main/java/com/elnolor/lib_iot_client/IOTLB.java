/*
 * A fixed table that pairs each supported region with a load-balancer lookup endpoint. Each
 * constant wraps one IOTCountryLB built from a display name, an HTTPS lookup URL and a short code.
 * Every IOTCountryLB is constructed once, when the enum class initialises, and getValue hands back
 * that same instance on every call. getLbFromCountryCode walks the constants in declaration order
 * and returns the first one whose IOTCountryLB CountryCode field equals the given string, or null
 * when none does. Only the first twenty-five constants name their own host; every constant from
 * LB_WW_BR onward shares a single lookup URL.
 */
package com.elnolor.lib_iot_client;

/**
 * Each constant carries exactly one IOTCountryLB, and the enum adds no other per-region state.
 * Declaration order is meaningful: values() returns constants in this order, so it decides both
 * what getLbFromCountryCode scans first and which entry wins when two entries carry equal codes.
 * Reordering or inserting lines therefore changes lookup results for duplicated codes and shifts
 * every later ordinal. Every URL below uses https, port 8006 and the path /lookup.do, and differs
 * only in the host.
 */
public enum IOTLB {
    /**
     * This first constant passes a display name written in Chinese characters and the word
     * "Chinese" as its third argument, rather than the English name and two-letter form used by
     * every other entry. Whatever IOTCountryLB stores in CountryCode from these arguments is what
     * a caller must pass to getLbFromCountryCode to get this constant back. A caller holding a
     * plain two-letter region string will not reach it through that method.
     */
    LB_China(new IOTCountryLB("中国", "https://lb.iot-cloud.example:8006/lookup.do", "Chinese")),
    /**
     * This constant and the ones down to LB_WW_DK each point at a host of their own, so choosing
     * between them changes which server the lookup request goes to. Adding a region with a
     * dedicated host means adding a constant whose URL carries that host. A new constant placed
     * here also moves the ordinal of every constant after it.
     */
    LB_WW_TW(new IOTCountryLB("Taiwan", "https://lbtw.iot-cloud.example:8006/lookup.do", "TW")),
    LB_WW_MY(new IOTCountryLB("Malaysia", "https://lbmy.iot-cloud.example:8006/lookup.do", "MY")),
    LB_WW_JP(new IOTCountryLB("Japan", "https://lbjp.iot-cloud.example:8006/lookup.do", "JP")),
    LB_WW_SG(new IOTCountryLB("Singapore", "https://lbsg.iot-cloud.example:8006/lookup.do", "SG")),
    LB_WW_DE(new IOTCountryLB("Germany", "https://lbde.iot-cloud.example:8006/lookup.do", "DE")),
    LB_WW_AT(new IOTCountryLB("Austria", "https://lbat.iot-cloud.example:8006/lookup.do", "AT")),
    LB_WW_LI(new IOTCountryLB("Liechtenstein", "https://lbli.iot-cloud.example:8006/lookup.do", "LI")),
    LB_WW_FR(new IOTCountryLB("France", "https://lbfr.iot-cloud.example:8006/lookup.do", "FR")),
    LB_WW_TH(new IOTCountryLB("Thailand", "https://lbth.iot-cloud.example:8006/lookup.do", "TH")),
    LB_WW_US(new IOTCountryLB("United States", "https://lbus.iot-cloud.example:8006/lookup.do", "US")),
    LB_WW_ES(new IOTCountryLB("Spain", "https://lbes.iot-cloud.example:8006/lookup.do", "ES")),
    /**
     * The host in this URL does not contain the same letters as the third argument passed beside
     * it. Anything that builds or checks hosts from the short code, rather than reading the URL
     * stored on the IOTCountryLB, will not reproduce this entry's endpoint. Read the URL from
     * getValue instead of deriving it.
     */
    LB_WW_UK(new IOTCountryLB("United Kingdom", "https://lbgb.iot-cloud.example:8006/lookup.do", "UK")),
    LB_WW_NO(new IOTCountryLB("Norway", "https://lbno.iot-cloud.example:8006/lookup.do", "NO")),
    LB_WW_MX(new IOTCountryLB("Mexico", "https://lbmx.iot-cloud.example:8006/lookup.do", "MX")),
    LB_WW_IN(new IOTCountryLB("India", "https://lbin.iot-cloud.example:8006/lookup.do", "IN")),
    LB_WW_PT(new IOTCountryLB("Portugal", "https://lbpt.iot-cloud.example:8006/lookup.do", "PT")),
    LB_WW_CH(new IOTCountryLB("Switzerland", "https://lbch.iot-cloud.example:8006/lookup.do", "CH")),
    LB_WW_HK(new IOTCountryLB("Hong Kong", "https://lbhk.iot-cloud.example:8006/lookup.do", "HK")),
    LB_WW_IT(new IOTCountryLB("Italy", "https://lbit.iot-cloud.example:8006/lookup.do", "IT")),
    LB_WW_NL(new IOTCountryLB("Netherlands", "https://lbnl.iot-cloud.example:8006/lookup.do", "NL")),
    LB_WW_SE(new IOTCountryLB("Sweden", "https://lbse.iot-cloud.example:8006/lookup.do", "SE")),
    LB_WW_LU(new IOTCountryLB("Luxembourg", "https://lblu.iot-cloud.example:8006/lookup.do", "LU")),
    LB_WW_BE(new IOTCountryLB("Belgium", "https://lbbe.iot-cloud.example:8006/lookup.do", "BE")),
    LB_WW_DK(new IOTCountryLB("Denmark", "https://lbdk.iot-cloud.example:8006/lookup.do", "DK")),
    /**
     * From this constant to the end of the list, every entry passes the identical lookup URL, so
     * these regions differ only in their display name and code. Resolving any of them reaches the
     * same endpoint. Giving one of them its own host means changing only that constant's URL
     * argument; no other code in this enum depends on the shared value.
     */
    LB_WW_BR(new IOTCountryLB("Brazil", "https://lbo.iot-cloud.example:8006/lookup.do", "BR")),
    LB_WW_CA(new IOTCountryLB("Canada", "https://lbo.iot-cloud.example:8006/lookup.do", "CA")),
    LB_WW_AE(new IOTCountryLB("United Arab Emirates", "https://lbo.iot-cloud.example:8006/lookup.do", "AE")),
    LB_WW_UA(new IOTCountryLB("Ukraine", "https://lbo.iot-cloud.example:8006/lookup.do", "UA")),
    LB_WW_AU(new IOTCountryLB("Australia", "https://lbo.iot-cloud.example:8006/lookup.do", "AU")),
    LB_WW_TR(new IOTCountryLB("Turkey", "https://lbo.iot-cloud.example:8006/lookup.do", "TR")),
    LB_WW_CZ(new IOTCountryLB("Czech Republic", "https://lbo.iot-cloud.example:8006/lookup.do", "CZ")),
    LB_WW_LV(new IOTCountryLB("Latvia", "https://lbo.iot-cloud.example:8006/lookup.do", "LV")),
    LB_WW_PL(new IOTCountryLB("Poland", "https://lbo.iot-cloud.example:8006/lookup.do", "PL")),
    LB_WW_LT(new IOTCountryLB("Lithuania", "https://lbo.iot-cloud.example:8006/lookup.do", "LT")),
    LB_WW_KW(new IOTCountryLB("Kuwait", "https://lbo.iot-cloud.example:8006/lookup.do", "KW")),
    LB_WW_EE(new IOTCountryLB("Estonia", "https://lbo.iot-cloud.example:8006/lookup.do", "EE")),
    LB_WW_HU(new IOTCountryLB("Hungary", "https://lbo.iot-cloud.example:8006/lookup.do", "HU")),
    LB_WW_OM(new IOTCountryLB("Oman", "https://lbo.iot-cloud.example:8006/lookup.do", "OM")),
    LB_WW_KR(new IOTCountryLB("South Korea", "https://lbo.iot-cloud.example:8006/lookup.do", "KR")),
    LB_WW_RU(new IOTCountryLB("Russian Federation", "https://lbo.iot-cloud.example:8006/lookup.do", "RU")),
    LB_WW_SK(new IOTCountryLB("Slovakia", "https://lbo.iot-cloud.example:8006/lookup.do", "SK")),
    LB_WW_BH(new IOTCountryLB("Bahrain", "https://lbo.iot-cloud.example:8006/lookup.do", "BH")),
    LB_WW_MA(new IOTCountryLB("Morocco", "https://lbo.iot-cloud.example:8006/lookup.do", "MA")),
    LB_WW_QA(new IOTCountryLB("Qatar", "https://lbo.iot-cloud.example:8006/lookup.do", "QA")),
    LB_WW_IR(new IOTCountryLB("Iran", "https://lbo.iot-cloud.example:8006/lookup.do", "IR")),
    LB_WW_IL(new IOTCountryLB("Israel", "https://lbo.iot-cloud.example:8006/lookup.do", "IL")),
    LB_WW_BZ(new IOTCountryLB("Belize", "https://lbo.iot-cloud.example:8006/lookup.do", "BZ")),
    LB_WW_CR(new IOTCountryLB("Costa Rica", "https://lbo.iot-cloud.example:8006/lookup.do", "CR")),
    LB_WW_SV(new IOTCountryLB("EI Salvador", "https://lbo.iot-cloud.example:8006/lookup.do", "SV")),
    LB_WW_GT(new IOTCountryLB("Guatemala", "https://lbo.iot-cloud.example:8006/lookup.do", "GT")),
    LB_WW_HN(new IOTCountryLB("Honduras", "https://lbo.iot-cloud.example:8006/lookup.do", "HN")),
    LB_WW_NI(new IOTCountryLB("Nicaragua", "https://lbo.iot-cloud.example:8006/lookup.do", "NI")),
    LB_WW_PA(new IOTCountryLB("Panama", "https://lbo.iot-cloud.example:8006/lookup.do", "PA")),
    LB_WW_AI(new IOTCountryLB("Anguilla", "https://lbo.iot-cloud.example:8006/lookup.do", "AI")),
    LB_WW_AG(new IOTCountryLB("Antigua and Barbuda", "https://lbo.iot-cloud.example:8006/lookup.do", "AG")),
    LB_WW_AW(new IOTCountryLB("Aruba", "https://lbo.iot-cloud.example:8006/lookup.do", "AW")),
    LB_WW_BS(new IOTCountryLB("Bahamas", "https://lbo.iot-cloud.example:8006/lookup.do", "BS")),
    LB_WW_BB(new IOTCountryLB("Barbados", "https://lbo.iot-cloud.example:8006/lookup.do", "BB")),
    LB_WW_BM(new IOTCountryLB("Bermuda", "https://lbo.iot-cloud.example:8006/lookup.do", "BM")),
    LB_WW_VG(new IOTCountryLB("British Virgin Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "VG")),
    LB_WW_KY(new IOTCountryLB("Cayman Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "KY")),
    LB_WW_CU(new IOTCountryLB("Cuba", "https://lbo.iot-cloud.example:8006/lookup.do", "CU")),
    LB_WW_DM(new IOTCountryLB("Dominica", "https://lbo.iot-cloud.example:8006/lookup.do", "DM")),
    LB_WW_DO(new IOTCountryLB("Dominican Republic", "https://lbo.iot-cloud.example:8006/lookup.do", "DO")),
    LB_WW_GD(new IOTCountryLB("Grenada", "https://lbo.iot-cloud.example:8006/lookup.do", "GD")),
    LB_WW_GP(new IOTCountryLB("Guadeloupe", "https://lbo.iot-cloud.example:8006/lookup.do", "GP")),
    LB_WW_HT(new IOTCountryLB("Haiti", "https://lbo.iot-cloud.example:8006/lookup.do", "HT")),
    LB_WW_JM(new IOTCountryLB("Jamaica", "https://lbo.iot-cloud.example:8006/lookup.do", "JM")),
    LB_WW_MQ(new IOTCountryLB("Martinique", "https://lbo.iot-cloud.example:8006/lookup.do", "MQ")),
    LB_WW_MS(new IOTCountryLB("Montserrat", "https://lbo.iot-cloud.example:8006/lookup.do", "MS")),
    LB_WW_AN(new IOTCountryLB("Netherlands Antilles", "https://lbo.iot-cloud.example:8006/lookup.do", "AN")),
    LB_WW_PR(new IOTCountryLB("Puerto Rico", "https://lbo.iot-cloud.example:8006/lookup.do", "PR")),
    LB_WW_KN(new IOTCountryLB("Saint Kitts and Nevis", "https://lbo.iot-cloud.example:8006/lookup.do", "KN")),
    LB_WW_LC(new IOTCountryLB("Saint Lucia", "https://lbo.iot-cloud.example:8006/lookup.do", "LC")),
    LB_WW_VC(new IOTCountryLB("Saint Vincent and the Grenadines", "https://lbo.iot-cloud.example:8006/lookup.do", "VC")),
    LB_WW_TT(new IOTCountryLB("Trinidad and Tobago", "https://lbo.iot-cloud.example:8006/lookup.do", "TT")),
    LB_WW_TC(new IOTCountryLB("Turks and Caicos Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "TC")),
    LB_WW_VI(new IOTCountryLB("United States Virgin Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "VI")),
    LB_WW_AR(new IOTCountryLB("Argentina", "https://lbo.iot-cloud.example:8006/lookup.do", "AR")),
    LB_WW_BO(new IOTCountryLB("Bolivia", "https://lbo.iot-cloud.example:8006/lookup.do", "BO")),
    LB_WW_CL(new IOTCountryLB("Chile", "https://lbo.iot-cloud.example:8006/lookup.do", "CL")),
    LB_WW_CO(new IOTCountryLB("Columbia", "https://lbo.iot-cloud.example:8006/lookup.do", "CO")),
    LB_WW_EC(new IOTCountryLB("Ecuador", "https://lbo.iot-cloud.example:8006/lookup.do", "EC")),
    LB_WW_FK(new IOTCountryLB("Falkland Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "FK")),
    LB_WW_GF(new IOTCountryLB("French Guyana", "https://lbo.iot-cloud.example:8006/lookup.do", "GF")),
    LB_WW_GY(new IOTCountryLB("Guyana", "https://lbo.iot-cloud.example:8006/lookup.do", "GY")),
    LB_WW_PY(new IOTCountryLB("Paraguay", "https://lbo.iot-cloud.example:8006/lookup.do", "PY")),
    LB_WW_PE(new IOTCountryLB("Peru", "https://lbo.iot-cloud.example:8006/lookup.do", "PE")),
    LB_WW_SR(new IOTCountryLB("Suriname", "https://lbo.iot-cloud.example:8006/lookup.do", "SR")),
    LB_WW_UY(new IOTCountryLB("Uruguay", "https://lbo.iot-cloud.example:8006/lookup.do", "UY")),
    LB_WW_VE(new IOTCountryLB("Venezuela", "https://lbo.iot-cloud.example:8006/lookup.do", "VE")),
    LB_WW_MO(new IOTCountryLB("Macao", "https://lbo.iot-cloud.example:8006/lookup.do", "MO")),
    LB_WW_KP(new IOTCountryLB("North Korea", "https://lbo.iot-cloud.example:8006/lookup.do", "KP")),
    LB_WW_MN(new IOTCountryLB("Mongolia", "https://lbo.iot-cloud.example:8006/lookup.do", "MN")),
    LB_WW_PH(new IOTCountryLB("Philippines", "https://lbo.iot-cloud.example:8006/lookup.do", "PH")),
    LB_WW_BN(new IOTCountryLB("Brunei Darussalam", "https://lbo.iot-cloud.example:8006/lookup.do", "BN")),
    LB_WW_KH(new IOTCountryLB("Cambodia", "https://lbo.iot-cloud.example:8006/lookup.do", "KH")),
    LB_WW_TP(new IOTCountryLB("East Timor", "https://lbo.iot-cloud.example:8006/lookup.do", "TP")),
    LB_WW_ID(new IOTCountryLB("Indonesia", "https://lbo.iot-cloud.example:8006/lookup.do", "ID")),
    LB_WW_LA(new IOTCountryLB("Laos", "https://lbo.iot-cloud.example:8006/lookup.do", "LA")),
    LB_WW_MM(new IOTCountryLB("Myanmar", "https://lbo.iot-cloud.example:8006/lookup.do", "MM")),
    LB_WW_VN(new IOTCountryLB("Vietnam", "https://lbo.iot-cloud.example:8006/lookup.do", "VN")),
    LB_WW_PK(new IOTCountryLB("Pakistan", "https://lbo.iot-cloud.example:8006/lookup.do", "PK")),
    LB_WW_BD(new IOTCountryLB("Bangladesh", "https://lbo.iot-cloud.example:8006/lookup.do", "BD")),
    LB_WW_BT(new IOTCountryLB("Bhutan", "https://lbo.iot-cloud.example:8006/lookup.do", "BT")),
    LB_WW_MV(new IOTCountryLB("Maldives", "https://lbo.iot-cloud.example:8006/lookup.do", "MV")),
    LB_WW_NP(new IOTCountryLB("Nepal", "https://lbo.iot-cloud.example:8006/lookup.do", "NP")),
    LB_WW_LK(new IOTCountryLB("Sri Lanka", "https://lbo.iot-cloud.example:8006/lookup.do", "LK")),
    LB_WW_KZ(new IOTCountryLB("Kazakhstan", "https://lbo.iot-cloud.example:8006/lookup.do", "KZ")),
    LB_WW_KG(new IOTCountryLB("Kyrgyzstan", "https://lbo.iot-cloud.example:8006/lookup.do", "KG")),
    LB_WW_TJ(new IOTCountryLB("Tajikistan", "https://lbo.iot-cloud.example:8006/lookup.do", "TJ")),
    LB_WW_UZ(new IOTCountryLB("Republic of Uzbekistan", "https://lbo.iot-cloud.example:8006/lookup.do", "UZ")),
    LB_WW_TM(new IOTCountryLB("Turkmenistan", "https://lbo.iot-cloud.example:8006/lookup.do", "TM")),
    LB_WW_AF(new IOTCountryLB("Afghanistan", "https://lbo.iot-cloud.example:8006/lookup.do", "AF")),
    LB_WW_AM(new IOTCountryLB("Armenia", "https://lbo.iot-cloud.example:8006/lookup.do", "AM")),
    LB_WW_AZ(new IOTCountryLB("Azerbaijan", "https://lbo.iot-cloud.example:8006/lookup.do", "AZ")),
    LB_WW_CY(new IOTCountryLB("Cyprus", "https://lbo.iot-cloud.example:8006/lookup.do", "CY")),
    LB_WW_GE(new IOTCountryLB("Georgia", "https://lbo.iot-cloud.example:8006/lookup.do", "GE")),
    LB_WW_IQ(new IOTCountryLB("Iraq", "https://lbo.iot-cloud.example:8006/lookup.do", "IQ")),
    LB_WW_JO(new IOTCountryLB("Jordan", "https://lbo.iot-cloud.example:8006/lookup.do", "JO")),
    LB_WW_LB(new IOTCountryLB("Lebanon", "https://lbo.iot-cloud.example:8006/lookup.do", "LB")),
    LB_WW_PS(new IOTCountryLB("Palestine", "https://lbo.iot-cloud.example:8006/lookup.do", "PS")),
    LB_WW_SA(new IOTCountryLB("Saudi Arabia", "https://lbo.iot-cloud.example:8006/lookup.do", "SA")),
    LB_WW_SY(new IOTCountryLB("Syrian Arab Republic", "https://lbo.iot-cloud.example:8006/lookup.do", "SY")),
    LB_WW_YE(new IOTCountryLB("Yemen", "https://lbo.iot-cloud.example:8006/lookup.do", "YE")),
    LB_WW_IS(new IOTCountryLB("Iceland", "https://lbo.iot-cloud.example:8006/lookup.do", "IS")),
    LB_WW_GL(new IOTCountryLB("Greenland", "https://lbo.iot-cloud.example:8006/lookup.do", "GL")),
    LB_WW_FO(new IOTCountryLB("Faroe Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "FO")),
    LB_WW_FI(new IOTCountryLB("Finland", "https://lbo.iot-cloud.example:8006/lookup.do", "FI")),
    LB_WW_BY(new IOTCountryLB("Belarus", "https://lbo.iot-cloud.example:8006/lookup.do", "BY")),
    LB_WW_MD(new IOTCountryLB("Moldova", "https://lbo.iot-cloud.example:8006/lookup.do", "MD")),
    LB_WW_IE(new IOTCountryLB("Ireland", "https://lbo.iot-cloud.example:8006/lookup.do", "IE")),
    LB_WW_MC(new IOTCountryLB("Monaco", "https://lbo.iot-cloud.example:8006/lookup.do", "MC")),
    LB_WW_AL(new IOTCountryLB("Albania", "https://lbo.iot-cloud.example:8006/lookup.do", "AL")),
    LB_WW_AD(new IOTCountryLB("Andorra", "https://lbo.iot-cloud.example:8006/lookup.do", "AD")),
    LB_WW_BA(new IOTCountryLB("Bosnia Hercegovina", "https://lbo.iot-cloud.example:8006/lookup.do", "BA")),
    LB_WW_BG(new IOTCountryLB("Bulgaria", "https://lbo.iot-cloud.example:8006/lookup.do", "BG")),
    LB_WW_HR(new IOTCountryLB("Croatia", "https://lbo.iot-cloud.example:8006/lookup.do", "HR")),
    LB_WW_GI(new IOTCountryLB("Gibraltar", "https://lbo.iot-cloud.example:8006/lookup.do", "GI")),
    LB_WW_GR(new IOTCountryLB("Greece", "https://lbo.iot-cloud.example:8006/lookup.do", "GR")),
    LB_WW_MK(new IOTCountryLB("Macedonia", "https://lbo.iot-cloud.example:8006/lookup.do", "MK")),
    LB_WW_MT(new IOTCountryLB("Malta", "https://lbo.iot-cloud.example:8006/lookup.do", "MT")),
    LB_WW_RO(new IOTCountryLB("Romania", "https://lbo.iot-cloud.example:8006/lookup.do", "RO")),
    LB_WW_SM(new IOTCountryLB("San Marino", "https://lbo.iot-cloud.example:8006/lookup.do", "SM")),
    LB_WW_RS(new IOTCountryLB("Serbia", "https://lbo.iot-cloud.example:8006/lookup.do", "RS")),
    LB_WW_SI(new IOTCountryLB("Slovenia", "https://lbo.iot-cloud.example:8006/lookup.do", "SI")),
    LB_WW_VA(new IOTCountryLB("Vatican City State", "https://lbo.iot-cloud.example:8006/lookup.do", "VA")),
    LB_WW_DZ(new IOTCountryLB("Algeria", "https://lbo.iot-cloud.example:8006/lookup.do", "DZ")),
    LB_WW_EG(new IOTCountryLB("Egypt", "https://lbo.iot-cloud.example:8006/lookup.do", "EG")),
    LB_WW_LY(new IOTCountryLB("Libya", "https://lbo.iot-cloud.example:8006/lookup.do", "LY")),
    LB_WW_SD(new IOTCountryLB("Sudan", "https://lbo.iot-cloud.example:8006/lookup.do", "SD")),
    LB_WW_TN(new IOTCountryLB("Tunisia", "https://lbo.iot-cloud.example:8006/lookup.do", "TN")),
    LB_WW_BI(new IOTCountryLB("Burundi", "https://lbo.iot-cloud.example:8006/lookup.do", "BI")),
    LB_WW_DJ(new IOTCountryLB("Djibouti", "https://lbo.iot-cloud.example:8006/lookup.do", "DJ")),
    LB_WW_ER(new IOTCountryLB("Eritrea", "https://lbo.iot-cloud.example:8006/lookup.do", "ER")),
    LB_WW_ET(new IOTCountryLB("Ethiopia", "https://lbo.iot-cloud.example:8006/lookup.do", "ET")),
    LB_WW_KE(new IOTCountryLB("Kenya", "https://lbo.iot-cloud.example:8006/lookup.do", "KE")),
    LB_WW_RW(new IOTCountryLB("Rwanda", "https://lbo.iot-cloud.example:8006/lookup.do", "RW")),
    LB_WW_SC(new IOTCountryLB("Seychelles", "https://lbo.iot-cloud.example:8006/lookup.do", "SC")),
    LB_WW_SO(new IOTCountryLB("Somalia", "https://lbo.iot-cloud.example:8006/lookup.do", "SO")),
    LB_WW_TZ(new IOTCountryLB("Tanzania", "https://lbo.iot-cloud.example:8006/lookup.do", "TZ")),
    LB_WW_UG(new IOTCountryLB("Uganda", "https://lbo.iot-cloud.example:8006/lookup.do", "UG")),
    LB_WW_TD(new IOTCountryLB("Chad", "https://lbo.iot-cloud.example:8006/lookup.do", "TD")),
    LB_WW_CM(new IOTCountryLB("Cameroon", "https://lbo.iot-cloud.example:8006/lookup.do", "CM")),
    LB_WW_CF(new IOTCountryLB("Central African Republic", "https://lbo.iot-cloud.example:8006/lookup.do", "CF")),
    LB_WW_CG(new IOTCountryLB("Congo Brazzaville", "https://lbo.iot-cloud.example:8006/lookup.do", "CG")),
    /**
     * Unlike its neighbours, this constant's name ends in a word rather than a two-letter suffix.
     * Its third argument is also not the suffix of its name. Code that rebuilds a constant name by
     * joining "LB_WW_" and a code, for example for valueOf, would not find this entry.
     * getLbFromCountryCode is unaffected because it compares fields rather than names.
     */
    LB_WW_Democratic(new IOTCountryLB("Democratic Republic of the Congo", "https://lbo.iot-cloud.example:8006/lookup.do", "DR")),
    LB_WW_CQ(new IOTCountryLB("Equatorial Guinea", "https://lbo.iot-cloud.example:8006/lookup.do", "CQ")),
    LB_WW_GA(new IOTCountryLB("Gabon", "https://lbo.iot-cloud.example:8006/lookup.do", "GA")),
    LB_WW_ST(new IOTCountryLB("Sao Tome and Principe", "https://lbo.iot-cloud.example:8006/lookup.do", "ST")),
    LB_WW_BJ(new IOTCountryLB("Benin", "https://lbo.iot-cloud.example:8006/lookup.do", "BJ")),
    LB_WW_BF(new IOTCountryLB("Burkina Faso", "https://lbo.iot-cloud.example:8006/lookup.do", "BF")),
    LB_WW_IC(new IOTCountryLB("Canary Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "IC")),
    LB_WW_CV(new IOTCountryLB("Cape Verde", "https://lbo.iot-cloud.example:8006/lookup.do", "CV")),
    LB_WW_GM(new IOTCountryLB("Gambia", "https://lbo.iot-cloud.example:8006/lookup.do", "GM")),
    LB_WW_GH(new IOTCountryLB("Ghana", "https://lbo.iot-cloud.example:8006/lookup.do", "GH")),
    LB_WW_GW(new IOTCountryLB("Guinea-Bissau", "https://lbo.iot-cloud.example:8006/lookup.do", "GW")),
    LB_WW_GN(new IOTCountryLB("Guynea", "https://lbo.iot-cloud.example:8006/lookup.do", "GN")),
    LB_WW_CI(new IOTCountryLB("Ivory Coast", "https://lbo.iot-cloud.example:8006/lookup.do", "CI")),
    LB_WW_LR(new IOTCountryLB("Liberia", "https://lbo.iot-cloud.example:8006/lookup.do", "LR")),
    LB_WW_ML(new IOTCountryLB("Mali", "https://lbo.iot-cloud.example:8006/lookup.do", "ML")),
    LB_WW_MR(new IOTCountryLB("Mauritania", "https://lbo.iot-cloud.example:8006/lookup.do", "MR")),
    LB_WW_NE(new IOTCountryLB("Niger", "https://lbo.iot-cloud.example:8006/lookup.do", "NE")),
    LB_WW_NG(new IOTCountryLB("Nigeria", "https://lbo.iot-cloud.example:8006/lookup.do", "NG")),
    LB_WW_SN(new IOTCountryLB("Senegal", "https://lbo.iot-cloud.example:8006/lookup.do", "SN")),
    LB_WW_SL(new IOTCountryLB("Sierra Leone", "https://lbo.iot-cloud.example:8006/lookup.do", "SL")),
    LB_WW_TG(new IOTCountryLB("Togo", "https://lbo.iot-cloud.example:8006/lookup.do", "TG")),
    LB_WW_EH(new IOTCountryLB("Western Sahara", "https://lbo.iot-cloud.example:8006/lookup.do", "EH")),
    LB_WW_AO(new IOTCountryLB("Angola", "https://lbo.iot-cloud.example:8006/lookup.do", "AO")),
    LB_WW_BW(new IOTCountryLB("Botswana", "https://lbo.iot-cloud.example:8006/lookup.do", "BW")),
    LB_WW_KM(new IOTCountryLB("Comoros", "https://lbo.iot-cloud.example:8006/lookup.do", "KM")),
    LB_WW_LS(new IOTCountryLB("Lesotho", "https://lbo.iot-cloud.example:8006/lookup.do", "LS")),
    LB_WW_MG(new IOTCountryLB("Madagascar", "https://lbo.iot-cloud.example:8006/lookup.do", "MG")),
    LB_WW_MW(new IOTCountryLB("Malawi", "https://lbo.iot-cloud.example:8006/lookup.do", "MW")),
    LB_WW_MU(new IOTCountryLB("Mauritius", "https://lbo.iot-cloud.example:8006/lookup.do", "MU")),
    LB_WW_MZ(new IOTCountryLB("Mozambique", "https://lbo.iot-cloud.example:8006/lookup.do", "MZ")),
    LB_WW_NA(new IOTCountryLB("Namibia", "https://lbo.iot-cloud.example:8006/lookup.do", "NA")),
    LB_WW_RE(new IOTCountryLB("Reunion Island", "https://lbo.iot-cloud.example:8006/lookup.do", "RE")),
    LB_WW_ZA(new IOTCountryLB("South Africa", "https://lbo.iot-cloud.example:8006/lookup.do", "ZA")),
    LB_WW_SH(new IOTCountryLB("St Helena", "https://lbo.iot-cloud.example:8006/lookup.do", "SH")),
    LB_WW_SZ(new IOTCountryLB("Swaziland", "https://lbo.iot-cloud.example:8006/lookup.do", "SZ")),
    LB_WW_ZM(new IOTCountryLB("Zambia", "https://lbo.iot-cloud.example:8006/lookup.do", "ZM")),
    LB_WW_ZW(new IOTCountryLB("Zimbabwe", "https://lbo.iot-cloud.example:8006/lookup.do", "ZW")),
    LB_WW_CX(new IOTCountryLB("Christmas Island", "https://lbo.iot-cloud.example:8006/lookup.do", "CX")),
    LB_WW_CC(new IOTCountryLB("Cocos Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "CC")),
    LB_WW_CK(new IOTCountryLB("Cook Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "CK")),
    /**
     * This constant and LB_WW_Samoa further down pass the same third argument. If that argument is
     * what ends up in CountryCode, the first-match rule in getLbFromCountryCode means this earlier
     * constant is always the one returned for it. LB_WW_Samoa can then only be reached directly,
     * by name or through values(). Both point at the same URL, so the endpoint a caller reaches is
     * the same either way.
     */
    LB_WW_WS(new IOTCountryLB("Eastern Samoa", "https://lbo.iot-cloud.example:8006/lookup.do", "WS")),
    LB_WW_FJ(new IOTCountryLB("Fiji", "https://lbo.iot-cloud.example:8006/lookup.do", "FJ")),
    LB_WW_PF(new IOTCountryLB("French Polynesia", "https://lbo.iot-cloud.example:8006/lookup.do", "PF")),
    LB_WW_GU(new IOTCountryLB("Guam", "https://lbo.iot-cloud.example:8006/lookup.do", "GU")),
    LB_WW_KI(new IOTCountryLB("Kiribati", "https://lbo.iot-cloud.example:8006/lookup.do", "KI")),
    LB_WW_MH(new IOTCountryLB("Marshall Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "MH")),
    LB_WW_FM(new IOTCountryLB("Micronesia", "https://lbo.iot-cloud.example:8006/lookup.do", "FM")),
    LB_WW_NR(new IOTCountryLB("Nauru", "https://lbo.iot-cloud.example:8006/lookup.do", "NR")),
    LB_WW_NC(new IOTCountryLB("New Caledonia", "https://lbo.iot-cloud.example:8006/lookup.do", "NC")),
    LB_WW_NZ(new IOTCountryLB("New Zealand", "https://lbo.iot-cloud.example:8006/lookup.do", "NZ")),
    LB_WW_NU(new IOTCountryLB("Niuē", "https://lbo.iot-cloud.example:8006/lookup.do", "NU")),
    LB_WW_NF(new IOTCountryLB("Norfolk Island", "https://lbo.iot-cloud.example:8006/lookup.do", "NF")),
    LB_WW_PW(new IOTCountryLB("Palau", "https://lbo.iot-cloud.example:8006/lookup.do", "PW")),
    LB_WW_PG(new IOTCountryLB("Papua New Guinea", "https://lbo.iot-cloud.example:8006/lookup.do", "PG")),
    LB_WW_PN(new IOTCountryLB("Pitcairn Island", "https://lbo.iot-cloud.example:8006/lookup.do", "PN")),
    /**
     * This constant shares its third argument with LB_WW_WS declared above. Because the lookup
     * stops at the first equal entry, moving this line above LB_WW_WS would change which constant
     * getLbFromCountryCode returns for that code, though not the URL.
     */
    LB_WW_Samoa(new IOTCountryLB("Samoa", "https://lbo.iot-cloud.example:8006/lookup.do", "WS")),
    LB_WW_SB(new IOTCountryLB("Solomon Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "SB")),
    LB_WW_MP(new IOTCountryLB("The Northern Mariana Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "MP")),
    LB_WW_TK(new IOTCountryLB("Tokelau", "https://lbo.iot-cloud.example:8006/lookup.do", "TK")),
    LB_WW_TO(new IOTCountryLB("Tonga", "https://lbo.iot-cloud.example:8006/lookup.do", "TO")),
    LB_WW_TV(new IOTCountryLB("Tuvalu", "https://lbo.iot-cloud.example:8006/lookup.do", "TV")),
    LB_WW_VU(new IOTCountryLB("Vanuatu", "https://lbo.iot-cloud.example:8006/lookup.do", "VU")),
    /**
     * The semicolon after this last constant ends the constant list, and the field, constructor
     * and methods must follow it. A constant added after this line needs a comma here and the
     * semicolon moved to the new last entry.
     */
    LB_WW_WF(new IOTCountryLB("Wallis and Futuna Islands", "https://lbo.iot-cloud.example:8006/lookup.do", "WF"));

    /**
     * This field is final and set only by the constructor, so each constant keeps the same
     * IOTCountryLB reference for the life of the class. Whether that object's own fields can
     * change is up to IOTCountryLB, not this enum.
     */
    private final IOTCountryLB value;

    /**
     * The constructor runs once per constant during class initialisation and only stores the
     * reference it is given. Because each constant's argument is a fresh new IOTCountryLB
     * expression, no two constants share an IOTCountryLB object, even where their arguments are
     * equal.
     */
    IOTLB(IOTCountryLB value) {
        this.value = value;
    }

    /**
     * This getter returns the stored reference itself, not a copy. Callers therefore share one
     * object per region; two calls on the same constant give the identical instance.
     */
    public IOTCountryLB getValue() {
        return value;
    }

    /**
     * The method resolves a code to a constant by a linear scan. The 230 constants are checked one
     * at a time, so the cost grows with the list, and no index or map is built. It returns null
     * both for a code that matches no entry and for a null argument. Callers must check for null
     * before calling getValue on the result, or they will get a NullPointerException.
     */
    public static IOTLB getLbFromCountryCode(String countryCode) {
        // values() gives a new array in declaration order on each call, so the scan always sees
        // every constant. It also allocates that array every time the method is called.
        for (IOTLB one : values()) {
            // Equality is called on the stored CountryCode with the argument passed in, so a null
            // argument compares unequal rather than throwing, per the equals contract. The match
            // is exact: no trimming or case folding is done here, so a code with different case or
            // surrounding spaces finds nothing. Example: if one entry stores "US" and another
            // stores "us", only the first is returned for "US".
            if (one.getValue().CountryCode.equals(countryCode)) {
                // Returning at the first equal entry means later constants with the same code are
                // never considered. This is why LB_WW_Samoa is shadowed by LB_WW_WS for their
                // shared code.
                return one;
            }
        }
        // The method reaches here only after every constant has been compared without a match.
        // This covers an empty string, an unknown code and a null argument alike. Null, not an
        // exception and not a default region, is the signal that the code is unknown.
        return null;
    }

}
