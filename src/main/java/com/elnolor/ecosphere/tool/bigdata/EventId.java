/*
 * Event id constants, grouped by area: user account, app, robot control, and Wi-Fi network setup.
 * Each value equals its constant's name. createBodyItem looks up that value in the totalbody
 * resource to find the names of the event's extra parameters, and it is also reported as event_id.
 * Changing a value therefore changes both the lookup key and the id the server receives.
 */
package com.elnolor.ecosphere.tool.bigdata;

/**
 * Event id
 */

public class EventId {
    // 用户事件
    public static final String LOGIN_OPER_PREPARE = "LOGIN_OPER_PREPARE";
    /**
     * LOGIN_OPER_PREPARE, LOGIN_OPER, LOGIN_REG_PREPARE, LOGIN_REG and USER_PASSWORD_FORGET are
     * checked in createBodyItem, which reports them with login_whether "N" and userid "0" even
     * when a user is signed in.
     */
    public static final String LOGIN_OPER = "LOGIN_OPER";
    public static final String LOGIN_REG_PREPARE = "LOGIN_REG_PREPARE";
    public static final String LOGIN_REG = "LOGIN_REG";
    /**
     * The password-modify and forgot-password success ids are not in that list, so they carry the
     * stored user when one is present.
     */
    public static final String USER_PASSWORD_MODIFY = "USER_PASSWORD_MODIFY";
    public static final String USER_PASSWORD_MODIFY_SUCCESS = "USER_PASSWORD_MODIFY_SUCCESS";
    public static final String USER_PASSWORD_FORGET = "USER_PASSWORD_FORGET";
    public static final String USER_PASSWORD_FORGET_EMAIL_SUCCESS = "USER_PASSWORD_FORGET_EMAIL_SUCCESS";
    /**
     * The remaining user ids here get no special handling and report the stored user when present.
     */
    public static final String USER_LOGOUT = "USER_LOGOUT";
    public static final String USER_BETA_USER = "USER_BETA_USER";
    public static final String USER_CONTACT_US = "USER_CONTACT_US";
    public static final String USER_SETTING = "USER_SETTING";
    public static final String USER_SETTING_LANGUAGE = "USER_SETTING_LANGUAGE";
    public static final String USER_SETTING_LANGUAGE_SUCCESS = "USER_SETTING_LANGUAGE_SUCCESS";
    public static final String USER_SETTING_ABOUT = "USER_SETTING_ABOUT";
    public static final String USER_SETTING_HELP = "USER_SETTING_HELP";

    // APP事件
    public static final String OPEN_APP = "OPEN_APP";
    /**
     * App-level ids; each needs a matching totalbody entry whose parameter count equals the number
     * of arguments passed, or its extra parameters are dropped.
     */
    public static final String LAUNCH_AMAZON_ACTIVITY = "LAUNCH_AMAZON_ACTIVITY";
    public static final String CLICK_PICTURE_BUTTON = "CLICK_PICTURE_BUTTON";
    public static final String NETWORK_OPERATION = "NETWORK_OPERATION";
    public static final String NETWORK_OPERATION_SUCCESS = "NETWORK_OPERATION_SUCCESS";

    // 机器人事件
    public static final String ROBOT_CONTROL = "ROBOT_CONTROL";
    public static final String ROBOT_WATER_CHANGE = "ROBOT_WATER_CHANGE";
    public static final String ROBOT_WIND_CHANGE = "ROBOT_WIND_CHANGE";
    public static final String ROBOT_CHARGE = "ROBOT_CHARGE";
    public static final String ROBOT_FIND_DEVICE = "ROBOT_FIND_DEVICE";
    /**
     * The appointment ids keep this form without the robot prefix; the value, not the group, is
     * what the lookup uses.
     */
    public static final String APPOINTMENT_ADD = "APPOINTMENT_ADD";
    public static final String APPOINTMENT_DEL = "APPOINTMENT_DEL";
    public static final String ROBOT_CLEAN_LOG = "ROBOT_CLEAN_LOG";
    public static final String ROBOT_CLEAN_AREA = "ROBOT_CLEAN_AREA";
    /**
     * The spelling of these values must match the keys in totalbody exactly, since the lookup is
     * by string.
     */
    public static final String ROBOT_CLEAN_AREA_COMFIRM = "ROBOT_CLEAN_AREA_COMFIRM";
    public static final String ROBOT_CLEAN_CUSTOM = "ROBOT_CLEAN_CUSTOM";
    public static final String ROBOT_CLEAN_CUSTOM_COMFIRM = "ROBOT_CLEAN_CUSTOM_COMFIRM";
    /**
     * Error-center ids, in the robot group like those above.
     */
    public static final String ROBOT_ERROR_CENTER = "ROBOT_ERROR_CENTER";
    public static final String ROBOT_ERROR_DETAIL = "ROBOT_ERROR_DETAIL";
    public static final String ROBOT_ERROR_IGNORE = "ROBOT_ERROR_IGNORE";
    public static final String ROBOT_MAP_MANAGE = "ROBOT_MAP_MANAGE";
    public static final String ROBOT_MAP_RESET = "ROBOT_MAP_RESET";
    public static final String ROBOT_RENAME = "ROBOT_RENAME";
    public static final String ROBOT_SUPPLY_RESET = "ROBOT_SUPPLY_RESET";
    public static final String ROBOT_SUPPLY_INFO = "ROBOT_SUPPLY_INFO";
    public static final String ROBOT_SUPPLY_BUY_NOW = "ROBOT_SUPPLY_BUY_NOW";
    public static final String ROBOT_SUPPLY_BUY_NOW_DETAIL = "ROBOT_SUPPLY_BUY_NOW_DETAIL";
    public static final String ROBOT_VIRTUAL_WALL = "ROBOT_VIRTUAL_WALL";
    public static final String ROBOT_VIRTUAL_WALL_RECTANGLE = "ROBOT_VIRTUAL_WALL_RECTANGLE";
    public static final String ROBOT_VIRTUAL_WALL_LINE = "ROBOT_VIRTUAL_WALL_LINE";
    public static final String ROBOT_VIRTUAL_WALL_DELETE = "ROBOT_VIRTUAL_WALL_DELETE";
    /**
     * Version ids, kept in the same robot group.
     */
    public static final String ROBOT_DEVICE_VERSION_UPDATE = "ROBOT_DEVICE_VERSION_UPDATE";
    public static final String ROBOT_DEVICE_VERSION_SN = "ROBOT_DEVICE_VERSION_SN";
    public static final String ROBOT_MORE = "ROBOT_MORE";
    /**
     * Switch-style settings have separate open and close ids rather than one id with an argument.
     */
    public static final String ROBOT_DISTURB_OPEN = "ROBOT_DISTURB_OPEN";
    public static final String ROBOT_DISTURB_CLOSE = "ROBOT_DISTURB_CLOSE";
    public static final String ROBOT_DISTURB_TIME_SET = "ROBOT_DISTURB_TIME_SET";
    public static final String ROBOT_VOICE_OPEN = "ROBOT_VOICE_OPEN";
    public static final String ROBOT_VOICE_CLOSE = "ROBOT_VOICE_CLOSE";
    public static final String ROBOT_VOICE_SELECT = "ROBOT_VOICE_SELECT";
    public static final String ROBOT_BREAK_CLEAN_OPEN = "ROBOT_BREAK_CLEAN_OPEN";
    public static final String ROBOT_BREAK_CLEAN_CLOSE = "ROBOT_BREAK_CLEAN_CLOSE";
    public static final String ROBOT_CLEAN_AUTO = "ROBOT_CLEAN_AUTO";
    public static final String ROBOT_MOP_GUIDE = "ROBOT_MOP_GUIDE";
    public static final String ROBOT_SCHEDULE_NEW = "ROBOT_SCHEDULE_NEW";
    public static final String ROBOT_SCHEDULE_EDIT = "ROBOT_SCHEDULE_EDIT";
    public static final String ROBOT_SCHEDULE_DELETE = "ROBOT_SCHEDULE_DELETE";
    /**
     * Update-prompt ids, still part of the robot group.
     */
    public static final String UPDATE_ROBOT_PROMPT = "UPDATE_ROBOT_PROMPT";
    public static final String UPDATE_ROBOT_UPDATE = "UPDATE_ROBOT_UPDATE";
    public static final String UPDATE_ROBOT_CANCEL = "UPDATE_ROBOT_CANCEL";

    /**
     * This id stands outside the commented groups but is looked up in the same way.
     */
    public static final String CLICK_CLOSE_BUTTON = "CLICK_CLOSE_BUTTON";
    // 配网事件
    public static final String ROBOT_WIFI_ADD_BTN = "ROBOT_WIFI_ADD_BTN";
    public static final String ROBOT_WIFI_ADD_ELNOLOR = "ROBOT_WIFI_ADD_ELNOLOR";
    public static final String ROBOT_WIFI_ADD_IMG = "ROBOT_WIFI_ADD_IMG";
    public static final String ROBOT_WIFI_ADD_ELNOLOR_HOME = "ROBOT_WIFI_ADD_ELNOLOR_HOME";
    /**
     * Guide step ids pair each screen with the action taken on it, such as replay, next, enter or
     * back.
     */
    public static final String ROBOT_WIFI_GUIDE_ONE_REPLAY = "ROBOT_WIFI_GUIDE_ONE_REPLAY";
    public static final String ROBOT_WIFI_GUIDE_ONE_NEXT = "ROBOT_WIFI_GUIDE_ONE_NEXT";
    public static final String ROBOT_WIFI_GUIDE_ONE_ENTER = "ROBOT_WIFI_GUIDE_ONE_ENTER";
    public static final String ROBOT_WIFI_GUIDE_ONE_BACK = "ROBOT_WIFI_GUIDE_ONE_BACK";
    public static final String ROBOT_WIFI_GUIDE_ONE_RESET_REPLAY = "ROBOT_WIFI_GUIDE_ONE_RESET_REPLAY";
    public static final String ROBOT_WIFI_GUIDE_ONE_RESET_NEXT = "ROBOT_WIFI_GUIDE_ONE_RESET_NEXT";
    public static final String ROBOT_WIFI_GUIDE_ONE_RESET_ENTER = "ROBOT_WIFI_GUIDE_ONE_RESET_ENTER";
    public static final String ROBOT_WIFI_GUIDE_ONE_RESET_BACK = "ROBOT_WIFI_GUIDE_ONE_RESET_BACK";
    public static final String ROBOT_WIFI_GUIDE_TWO_ENTER = "ROBOT_WIFI_GUIDE_TWO_ENTER";
    public static final String ROBOT_WIFI_GUIDE_TWO_CONNECT = "ROBOT_WIFI_GUIDE_TWO_CONNECT";
    public static final String ROBOT_WIFI_GUIDE_TWO_REPLAY = "ROBOT_WIFI_GUIDE_TWO_REPLAY";
    public static final String ROBOT_WIFI_GUIDE_TWO_BACK = "ROBOT_WIFI_GUIDE_TWO_BACK";
    /**
     * Wi-Fi settings screen ids, including the password visibility toggles.
     */
    public static final String ROBOT_WIFI_WIFICONFIGE_ENTER = "ROBOT_WIFI_WIFICONFIGE_ENTER";
    public static final String ROBOT_WIFI_WIFICONFIGE_CHANGE_WIFI = "ROBOT_WIFI_WIFICONFIGE_CHANGE_WIFI";
    public static final String ROBOT_WIFI_WIFICONFIGE_PASSWORD_INVISIABLE = "ROBOT_WIFI_WIFICONFIGE_PASSWORD_INVISIABLE";
    public static final String ROBOT_WIFI_WIFICONFIGE_PASSWORD_VISIABLE = "ROBOT_WIFI_WIFICONFIGE_PASSWORD_VISIABLE";
    public static final String ROBOT_WIFI_WIFICONFIGE_NEXT = "ROBOT_WIFI_WIFICONFIGE_NEXT";
    public static final String ROBOT_WIFI_WIFICONFIGE_BACK = "ROBOT_WIFI_WIFICONFIGE_BACK";
    public static final String ROBOT_WIFI_CONNECTWIFI_ENTER = "ROBOT_WIFI_CONNECTWIFI_ENTER";
    public static final String ROBOT_WIFI_CONNECTWIFI_TO_CONNECT = "ROBOT_WIFI_CONNECTWIFI_TO_CONNECT";
    public static final String ROBOT_WIFI_CONNECTWIFI_CONNECTED = "ROBOT_WIFI_CONNECTWIFI_CONNECTED";
    public static final String ROBOT_WIFI_CONNECTWIFI_CONNECTED_I_KNOW = "ROBOT_WIFI_CONNECTWIFI_CONNECTED_I_KNOW";
    /**
     * Ids for the configuring screen, covering enter, cancel and the two result outcomes.
     */
    public static final String ROBOT_WIFI_CONFIGING_ENTER = "ROBOT_WIFI_CONFIGING_ENTER";
    public static final String ROBOT_WIFI_CONFIGING_CANCEL = "ROBOT_WIFI_CONFIGING_CANCEL";
    public static final String ROBOT_WIFI_CONFIGING_RESULT = "ROBOT_WIFI_CONFIGING_RESULT";
    public static final String ROBOT_WIFI_CONFIGING_CONNECTWIFI_RESULT = "ROBOT_WIFI_CONFIGING_CONNECTWIFI_RESULT";
    /**
     * Failure-screen ids, for cancel and retry.
     */
    public static final String ROBOT_WIFI_CONFIG_FAILED_CANNEL = "ROBOT_WIFI_CONFIG_FAILED_CANNEL";
    public static final String ROBOT_WIFI_CONFIG_FAILED_RETRY = "ROBOT_WIFI_CONFIG_FAILED_RETRY";


}
