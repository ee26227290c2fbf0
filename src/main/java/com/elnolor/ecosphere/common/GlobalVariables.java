package com.elnolor.ecosphere.common;

/**
 * App-wide constants and the few flags screens share.
 */
public class GlobalVariables {
    /** SDK levels below which views draw in software (compared with Build.VERSION.SDK_INT) */
    public static final int ANDROID5SYSTENLEVEL = 21;
    public static final int ANDROID7SYSTENLEVEL = 24;

    /** preference key: firmware voice switch, "1" or "0" */
    public static final String FIRMVOICE = "firmVoice";

    /** JSON keys of the firmware-version request */
    public static final String KEY_APPTYPE = "appType";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_LANGUAGE = "language";

    /** firmware-version check */
    public static final String firnware_version = "https://app-server.example/ESTIntEd/ESTCloud_FirmwareVersion";

    /** separator of the area lists in schedule and area commands */
    public static final String oneSpace = " ";

    /** request id of the pending area-rename command, and whether one is pending */
    public static String quyu_updata_name = "quyu_updata_name";
    public static boolean is_quyu_updata_name = false;

    /** time (ms) the last confirmation e-mail was asked for; 0 = never */
    public static long old_data_Access_Email = 0;
}
