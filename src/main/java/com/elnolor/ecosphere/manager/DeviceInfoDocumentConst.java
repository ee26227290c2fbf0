/*
 * Holds int operation codes and string parameter values for device requests covering device info,
 * battery, charging, cleaning, movement, consumable life, work mode and map data. All int codes
 * here are distinct, but they are not in numeric order. Several string values repeat across
 * groups.
 */
package com.elnolor.ecosphere.manager;

public class DeviceInfoDocumentConst {
    public static final int DEEBOT_GET_DEVICEINFO = 1;
    public static final int DEEBOT_GET_BATTERY = 3;
    public static final int DEEBOT_CHARGE_CONTROL_RETURN = 4;
    public static final int DEEBOT_CHARGE_CONTROL_STOP_REUTN = 39;
    public static final int DEEBOT_CLEAN_CONTROL = 6;
    /**
     * This has the same value as DEEBOT_MOVE_CONTROL_STOP, so the string alone does not tell a
     * clean stop from a move stop.
     */
    public static final String DEEBOT_CLEAN_CONTROL_STOP = "stop";
    public static final String DEEBOT_CLEAN_CONTROL_AUTO = "auto";
    public static final int DEEBOT_GET_CLEAN_SCHDULE = 13;
    public static final int DEEBOT_GET_CLEAN_STATUS = 30;
    public static final int DEEBOT_GET_CLEAN_RECORDS = 31;
    public static final int DEEBOT_GET_FIRMWARE_VERSION = 40;
    public static final int DEEBOT_GET_CHARGE_STATUS = 41;
    public static final int DEEBOT_GET_MAP_INFO = 49;
    public static final int DEEBOT_MOVE_CONTROL = 10;
    public static final String DEEBOT_MOVE_CONTROL_STOP = "stop";
    public static final String DEEBOT_MOVE_CONTROL_RIGHT = "SpinRight";
    public static final String DEEBOT_MOVE_CONTROL_LEFT = "SpinLeft";
    public static final String DEEBOT_MOVE_CONTROL_FORWARD = "forward";
    public static final String DEEBOT_MOVE_CONTROL_BACK = "backward";

    /**
     * Consumable codes come in adjacent pairs with the get code first: sidebrush 201/202, hepa
     * 203/204 and roller sidebrush 205/206. The last pair is get/set rather than get/reset.
     */
    public static final int SLIM_DEEBOT_GET_HEPA_LIFE = 203;
    public static final int SLIM_DEEBOT_RESET_HEPA_LIFE = 204;
    public static final int SLIM_DEEBOT_GET_SIDEBRUSH_LIFE = 201;
    public static final int SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE = 202;
    public static final int SLIM_DEEBOT_SET_ROLLER_SIDEBRUSH_LIFE = 206;
    public static final int SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE = 205;
    /**
     * The get and set codes for work mode are also consecutive, 111 and 112.
     */
    public static final int DEEBOT_GET_WORK_MODE = 111;
    public static final int DEEBOT_SET_WORK_MODE = 112;

    public static final int SLIM_DEEBOT_CLEAN_SET=210;
    /**
     * This has the same value, "auto", as DEEBOT_CLEAN_CONTROL_AUTO.
     */
    public static final String SLIM_DEEBOT_CLEAN_TYPE_AUTO="auto";
    public static final String SLIM_DEEBOT_CLEAN_TYPE_RANDOM="random";
    public static final String SLIM_DEEBOT_CLEAN_TYPE_BORDER="border";
    public static final String SLIM_DEEBOT_CLEAN_TYPE_SPOT="spot";
    public static final String SLIM_DEEBOT_CLEAN_TYPE_SINGLEROOM="singleRoom";
    public static final String SLIM_DEEBOT_CLEAN_TYPE_SINGLEROOM_RANDOM="singleauto";
    public static final String SLIM_DEEBOT_CLEAN_SPEED_STRONG="strong";
    public static final String SLIM_DEEBOT_CLEAN_SPEED_STANDARD="standard";

    /**
     * This code sits outside every numeric range used above.
     */
    public static final int DEEBOT_GET_MIDS = 64;

}
