/*
 * Enumerates the known device types, each binding a class string, a realm string and an
 * IOTDeviceMarketType fixed at declaration. Two static lookups turn a string received elsewhere
 * back into a constant: getEnumFromRealm matches the realm and getEnumFromCls matches the class
 * string. Each lookup is a linear, case-sensitive scan in declaration order that returns null for
 * empty input or no match. The market type is reached only from a constant through getMarketType,
 * so there is no reverse lookup by market type here.
 */
package com.elnolor.lib_iot_client;

import android.text.TextUtils;

/**
 * Constant order matters only to the lookups below, which return the first match. Reordering
 * changes nothing while every cls and every realm stays distinct, but a duplicate would make the
 * earlier constant win.
 */
public enum IOTDeviceType {

    /**
     * The test device carries the DR930 market type, which ECO_DEVICE_DR930 also carries, so one
     * market type can belong to more than one constant.
     */
    ECO_DEVICE_IOTTestDevice("8b0u60", "8b0u60", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR930),
    /**
     * Class and realm differ here: getEnumFromCls("Deepo9") and
     * getEnumFromRealm("gcb9.ecorobot.net") both yield this constant, while
     * getEnumFromRealm("Deepo9") yields null.
     */
    ECO_DEVICE_gcb9("Deepo9", "gcb9.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_gcb9),
    ECO_DEVICE_A650("Atmobot3", "acb1.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_A650),
    ECO_DEVICE_ZJ1472("CoM", "com.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_ZJ1472),
    /**
     * The realm is not just the class string lower-cased: class "CoP" has realm
     * "cop.ecorobot.net", so each lookup must be given its own form.
     */
    ECO_DEVICE_ZJ1470("CoP", "cop.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_ZJ1470),
    ECO_DEVICE_ZJ1471("CoW", "cow.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_ZJ1471),
    ECO_DEVICE_ZJ1469("CoC", "coc.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_ZJ1469),
    ECO_DEVICE_DG710("XianBao", "xb.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG710),
    ECO_DEVICE_DA611_1("MV1", "mv1.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DA611_1),
    ECO_DEVICE_DA611_2("MV2", "mv2.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DA611_2),
    /**
     * Numbered entries such as this one use the realm "<cls>.ecorobot.net", for example class
     * "101" with realm "101.ecorobot.net".
     */
    ECO_DEVICE_DW700("101", "101.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DW700),
    ECO_DEVICE_DM86G("102", "102.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM86G),
    ECO_DEVICE_DG711("103", "103.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG711),
    ECO_DEVICE_104("104", "104.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_104),
    /**
     * Entries like this one use the same string for class and realm, so both
     * getEnumFromCls("qqy0di") and getEnumFromRealm("qqy0di") return ECO_DEVICE_AA30.
     */
    ECO_DEVICE_AA30("qqy0di", "qqy0di", IOTDeviceMarketType.ECO_DEVICE_MARKET_AA30),
    ECO_DEVICE_106("106", "106.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_106),
    ECO_DEVICE_DM88("107", "107.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM88),
    ECO_DEVICE_DG716("108", "108.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG716),
    ECO_DEVICE_DG708("109", "109.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG708),
    ECO_DEVICE_DR98("110", "110.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR98),
    ECO_DEVICE_DR95("111", "111.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR95),
    ECO_DEVICE_112("112", "112.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_112),
    ECO_DEVICE_DR95_International("113", "113.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR95_International),
    ECO_DEVICE_DN630("114", "114.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN630),
    ECO_DEVICE_DR930("115", "115.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR930),
    ECO_DEVICE_DR920("116", "116.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR920),
    ECO_DEVICE_DR98_International("117", "117.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR98_International),
    ECO_DEVICE_DR96_International("118", "118.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR96_International),
    ECO_DEVICE_DG720("119", "119.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG720),
    ECO_DEVICE_DS620("120", "120.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DS620),
    ECO_DEVICE_DM87("121", "121.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM87),
    ECO_DEVICE_DR97("122", "122.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR97),
    ECO_DEVICE_SLIM("123", "123.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_SLIM),
    ECO_DEVICE_DG718("124", "124.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG718),
    ECO_DEVICE_DM80i("125", "125.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM80i),
    ECO_DEVICE_DN622("126", "126.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN622),
    ECO_DEVICE_unibot_clean_x1("127", "127.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_unibot_clean_x1),
    ECO_DEVICE_unibot_purify_x1("128", "128.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_unibot_purify_x1),
    ECO_DEVICE_DN720("129", "129.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN720),
    ECO_DEVICE_DG726("130", "130.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG726),
    ECO_DEVICE_DE33("131", "131.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DE33),
    ECO_DEVICE_DG622("132", "132.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG622),
    ECO_DEVICE_DH43("133", "133.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DH43),
    ECO_DEVICE_DD30("134", "134.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD30),
    ECO_DEVICE_DH36("135", "135.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DH36),
    ECO_DEVICE_CHAOBAO3("136", "136.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_CHAOBAO3),
    ECO_DEVICE_D36E("137", "137.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_D36E),
    ECO_DEVICE_DW701("138", "138.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DW701),
    ECO_DEVICE_DR930_China("139", "139.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DR930_China),
    ECO_DEVICE_SLIM_Neo("140", "140.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_SLIM_Neo),
    ECO_DEVICE_DM81_Pro("141", "141.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM81_Pro),
    ECO_DEVICE_Mini2("142", "142.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_Mini2),
    ECO_DEVICE_DD53("143", "143.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD53),
    ECO_DEVICE_DH45("144", "144.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DH45),
    ECO_DEVICE_DD56("145", "145.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD56),
    ECO_DEVICE_DF35("146", "146.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DF35),
    ECO_DEVICE_DB53("148", "148.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DB53),
    ECO_DEVICE_CEN558("149", "149.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_CEN558),
    ECO_DEVICE_DD36("150", "150.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD36),
    ECO_DEVICE_DD35E("151", "151.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD35E),
    ECO_DEVICE_DEEBOT_OZMO_600("152", "152.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DEEBOT_OZMO_600),
    ECO_DEVICE_DE5G("lbw54s", "lbw54s", IOTDeviceMarketType.ECO_DEVICE_MARKET_DE5G),
    ECO_DEVICE_DE5G_International("ls1ok3", "ls1ok3", IOTDeviceMarketType.ECO_DEVICE_MARKET_DE5G_International),
    ECO_DEVICE_DT87G("153", "153.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DT87G),
    ECO_DEVICE_AC310("154", "154.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_AC310),
    ECO_DEVICE_DN79S("155", "155.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN79S),
    ECO_DEVICE_DD37("156", "156.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DD37),
    ECO_DEVICE_DF43("157", "157.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DF43),
    ECO_DEVICE_DF45("158", "158.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DF45),
    ECO_DEVICE_OZMO601("159", "159.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_OZMO601),
    ECO_DEVICE_D36S("160", "160.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_D36S),
    ECO_DEVICE_CEN556("161", "161.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_CEN556),
    ECO_DEVICE_DB30("162", "162.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DB30),
    ECO_DEVICE_DG711_JD("164", "164.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG711_JD),
    ECO_DEVICE_DN79T("165", "165.ecorobot.net", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN79T),
    ECO_DEVICE_SLIM4("wbueya", "wbueya", IOTDeviceMarketType.ECO_DEVICE_MARKET_SLIM4),
    ECO_DEVICE_SLIM4_Intl("02uwxm", "02uwxm", IOTDeviceMarketType.ECO_DEVICE_MARKET_SLIM4_Intl),
    ECO_DEVICE_DO3("5kr3fj", "5kr3fj", IOTDeviceMarketType.ECO_DEVICE_MARKET_DO3),
    ECO_DEVICE_D500("vsc5ia", "vsc5ia", IOTDeviceMarketType.ECO_DEVICE_MARKET_D500),
    ECO_DEVICE_D501("emzppx", "emzppx", IOTDeviceMarketType.ECO_DEVICE_MARKET_D501),
    ECO_DEVICE_D502("r8ead0", "r8ead0", IOTDeviceMarketType.ECO_DEVICE_MARKET_D502),
    ECO_DEVICE_D505("9akc61", "9akc61", IOTDeviceMarketType.ECO_DEVICE_MARKET_D505),
    ECO_DEVICE_D600("dl8fht", "dl8fht", IOTDeviceMarketType.ECO_DEVICE_MARKET_D600),
    ECO_DEVICE_DN3("2vxvjm", "2vxvjm", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN3),
    ECO_DEVICE_A680("oxandq", "oxandq", IOTDeviceMarketType.ECO_DEVICE_MARKET_A680),
    ECO_DEVICE_A660("uj3nxy", "uj3nxy", IOTDeviceMarketType.ECO_DEVICE_MARKET_A660),
    ECO_DEVICE_DK39("d2i688", "d2i688", IOTDeviceMarketType.ECO_DEVICE_MARKET_DK39),
    ECO_DEVICE_DS43("r5ry4y", "r5ry4y", IOTDeviceMarketType.ECO_DEVICE_MARKET_DS43),
    ECO_DEVICE_DS35("l5j1rh", "l5j1rh", IOTDeviceMarketType.ECO_DEVICE_MARKET_DS35),
    ECO_DEVICE_DS36("qdbjuh", "qdbjuh", IOTDeviceMarketType.ECO_DEVICE_MARKET_DS36),
    ECO_DEVICE_DS37("byahsh", "byahsh", IOTDeviceMarketType.ECO_DEVICE_MARKET_DS37),
    ECO_DEVICE_D705("jr3pqa", "jr3pqa", IOTDeviceMarketType.ECO_DEVICE_MARKET_D705),
    ECO_DEVICE_D710("uv242z", "uv242z", IOTDeviceMarketType.ECO_DEVICE_MARKET_D710),
    ECO_DEVICE_D715("eyi9jv", "eyi9jv", IOTDeviceMarketType.ECO_DEVICE_MARKET_D715),
    ECO_DEVICE_DE53("dqc0nv", "dqc0nv", IOTDeviceMarketType.ECO_DEVICE_MARKET_DE53),
    ECO_DEVICE_DN55("q5ez2q", "q5ez2q", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN55),
    ECO_DEVICE_DN55_Intl("y79a7u", "y79a7u", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN55_Intl),
    ECO_DEVICE_DT88("0z6o6u", "0z6o6u", IOTDeviceMarketType.ECO_DEVICE_MARKET_DT88),
    ECO_DEVICE_A670("ts10lm", "ts10lm", IOTDeviceMarketType.ECO_DEVICE_MARKET_A670),
    ECO_DEVICE_SLIM11("eifibd", "eifibd", IOTDeviceMarketType.ECO_DEVICE_MARKET_SLIM11),
    ECO_DEVICE_DN30("s4ggsn", "s4ggsn", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN30),
    ECO_DEVICE_DN39("7gc1lj", "7gc1lj", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN39),
    ECO_DEVICE_DC68("dgc6uh", "dgc6uh", IOTDeviceMarketType.ECO_DEVICE_MARKET_DC68),
    ECO_DEVICE_DM65("1jxkw1", "1jxkw1", IOTDeviceMarketType.ECO_DEVICE_MARKET_DM65),
    ECO_DEVICE_DH56("evk9d0", "evk9d0", IOTDeviceMarketType.ECO_DEVICE_MARKET_DH56),
    ECO_DEVICE_DG36_JB("6c81hg", "6c81hg", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG36_JB),
    ECO_DEVICE_DG3G_JB("qnbuzr", "qnbuzr", IOTDeviceMarketType.ECO_DEVICE_MARKET_DG3G_JB),
    ECO_DEVICE_DN2("1uzq8d", "1uzq8d", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN2),
    /**
     * New constants are appended here. Each new one needs a cls and a realm not used by an earlier
     * constant, or the lookups will return the earlier constant instead.
     */
    ECO_DEVICE_DN2_Intl("4zfacv", "4zfacv", IOTDeviceMarketType.ECO_DEVICE_MARKET_DN2_Intl);

    /**
     * Class string matched by getEnumFromCls; it is non-null for every declared constant.
     */
    private final String cls;
    /**
     * Realm string matched by getEnumFromRealm; it is non-null for every declared constant, which
     * lets the lookup call equals on it without a null check.
     */
    private final String realm;
    /**
     * Market variant, assigned only in the constructor and read through getMarketType.
     */
    private IOTDeviceMarketType deviceMarketType;


    /**
     * Enum constructors run once per constant when the class initializes; the arguments are stored
     * as given, with no validation.
     */
    IOTDeviceType(String cls, String realm, IOTDeviceMarketType deviceMarketType) {
        this.cls = cls;
        this.realm = realm;
        this.deviceMarketType = deviceMarketType;
    }

    public String getCls() {
        return cls;
    }

    public String getRealm() {
        return realm;
    }

    public IOTDeviceMarketType getMarketType() {
        return deviceMarketType;
    }

    /**
     * Resolves a realm string to its constant. It returns null when realm is null or empty, or
     * when no constant's realm equals it exactly, so callers must handle null.
     */
    public static IOTDeviceType getEnumFromRealm(String realm) {
        // TextUtils.isEmpty covers both null and "", so the scan never compares against a null
        // argument.
        if (TextUtils.isEmpty(realm)) {
            return null;
        }
        // values() returns a new copy of the constant array on each call, so every lookup
        // allocates one array.
        IOTDeviceType[] deviceTypes = IOTDeviceType.values();
        for (IOTDeviceType enu : deviceTypes) {
            // Equals is called on the stored realm, which is never null, so the argument may be
            // any string. The match is exact and case-sensitive: "cop.ecorobot.net" finds
            // ECO_DEVICE_ZJ1470, while "CoP.ecorobot.net" finds nothing.
            if (enu.getRealm().equals(realm)) {
                return enu;
            }
        }
        // Reached when no constant matches, for example for the realm of a device not listed
        // above.
        return null;
    }

    /**
     * Same contract as getEnumFromRealm but keyed on the class string: null or empty input and
     * unknown strings give null.
     */
    public static IOTDeviceType getEnumFromCls(String cls) {
        if (TextUtils.isEmpty(cls)) {
            return null;
        }
        // A fresh copy of the constants is scanned here as well, in declaration order.
        IOTDeviceType[] deviceTypes = IOTDeviceType.values();
        for (IOTDeviceType enu : deviceTypes) {
            // Exact, case-sensitive match: getEnumFromCls("CoM") returns ECO_DEVICE_ZJ1472, while
            // "com" returns null even though it begins that device's realm.
            if (enu.getCls().equals(cls)) {
                return enu;
            }
        }
        // No constant has this class string; returning null rather than throwing leaves the
        // handling of an unknown device to the caller.
        return null;
    }

}
