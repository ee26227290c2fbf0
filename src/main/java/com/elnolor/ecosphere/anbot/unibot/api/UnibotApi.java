/*
 * Holds XML command templates for a device control protocol, as String constants with %s slots
 * that callers fill with String.format, grouped in nested interfaces by device type. Each device
 * interface extends GeneralApi, so the shared commands are reachable through any of them.
 * getSyncTimeApi is the only method that fills a template itself: it builds the SetTime command
 * from the current clock. getRequestId hands out ids from the one piece of mutable shared state,
 * the static requestId counter, which every caller in the process advances.
 */
package com.elnolor.ecosphere.anbot.unibot.api;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Silences the lint warning about SimpleDateFormat without an explicit Locale, so every formatter
 * below uses the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class UnibotApi {
    /**
     * Starts between 10000 and 19999 inclusive, because nextInt(10000) returns 0 to 9999. It is
     * public and static, so the value is shared and can be reset from outside. Each getRequestId
     * call raises it by one with no upper bound, and past Integer.MAX_VALUE it wraps to a negative
     * number.
     */
    public static int requestId = new Random().nextInt(10000) + 10000;

    /**
     * Uses one formatter per field instead of a single pattern because the SetTime template takes
     * each date and time part as its own attribute. Every field is zero-padded to the width of its
     * pattern letters.
     */
    public static String getSyncTimeApi() {
        SimpleDateFormat simpleDateFormat_year = new SimpleDateFormat("yyyy");
        // Capital MM is the month from 01 to 12, not the minutes pattern used for the minute
        // field.
        SimpleDateFormat simpleDateFormat_month = new SimpleDateFormat("MM");
        // The day of the month, so the 5th becomes "05".
        SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat("dd");

        // HH is the 24-hour clock, so nine in the evening becomes "21" rather than "09".
        SimpleDateFormat simpleDateFormat_hour = new SimpleDateFormat("HH");
        // Lowercase mm is minutes, so 7 minutes past the hour becomes "07".
        SimpleDateFormat simpleDateFormat_minute = new SimpleDateFormat("mm");
        // Seconds are formatted the same way, so 3 seconds becomes "03".
        SimpleDateFormat simpleDateFormat_second = new SimpleDateFormat("ss");

        // All six fields are read from this one Date. Reading the clock separately for each field
        // could mix two instants across a minute or hour boundary.
        Date curDate = new Date();
        // The six values fill the template's slots in order: year, month, date, hour, minute,
        // second. The fields follow the default time zone, while the template always sends the
        // fixed tz value written into it.
        return String.format(GeneralApi.UNIBOT_SET_TIME, simpleDateFormat_year.format(curDate),
                simpleDateFormat_month.format(curDate), simpleDateFormat_date.format(curDate),
                simpleDateFormat_hour.format(curDate), simpleDateFormat_minute.format(curDate),
                simpleDateFormat_second.format(curDate));
    }

    /**
     * Returns the counter as a decimal string.
     */
    public static String getRequestId() {
        // The post-increment returns the current value and then advances the field. For example,
        // if requestId is 12345, the call returns "12345" and leaves 12346 for the next caller.
        return String.valueOf(requestId++);
    }

    /**
     * These templates are inherited by every device interface below. Each %s must get one argument
     * in order, and too few arguments make String.format throw MissingFormatArgumentException.
     * Some templates quote attributes with double quotes and others with single quotes, so values
     * with quotes inside are not escaped by the templates.
     */
    public interface GeneralApi {

        // 获取固件版本号
        String GETVERSION = "<ctl td=\"GetVersion\" name=\"FW\"/>";
        // 获取wifi版本号
        String GETVERSIONWIFI = "<ctl td=\"GetWKVer\" id=\"%s\"/>";
        // 设置时间
        String UNIBOT_SET_TIME = "<ctl td=\"SetTime\"><time year=\"%s\" month=\"%s\" date=\"%s\" hour=\"%s\" minute=\"%s\" second=\"%s\" tz=\"+8\" /></ctl>";
        // 获取日志
        String UNIBOT_GETLOG = "<ctl td=\"GetLog\"/>";

        // 设置开关状态
        String UNIBOT_SET_SWITCH = "<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>";
        // 获取开关状态
        String UNIBOT_GET_SWITCH = "<ctl id='%s' td='GetOnOff' t='%s'/>";

        // 获取是否自动关闭开关机状态
        String UNIBOT_GET_CLEANOFFTIME = "<ctl id='%s' td='AirCleanOffTime' act='Get'/>";
        // 获取勿扰时间
        String UNIBOT_GET_NOTDISTURB_TIME = "<ctl id='%s' td='GetBlockTime' type='%s'/>";
        // 设置勿扰时间
        String UNIBOT_SET_NOTDISTURB_TIME = "<ctl id='%s' td='SetBlockTime' type='%s'><bt sh='%s' sm='%s' eh='%s' em='%s'/></ctl>";

        // UDP协议 ping
        String UDPPING = "<ping/>";

        // 开始定点清扫
        String UNIBOT_SPOT_START_Clean = "<ctl id='%s' td='Clean'><clean type='spot'>%s</clean></ctl>";
    }

    /**
     * Most of these commands share td='tiot' and differ only in the act attribute, with the id as
     * their first slot. ANBOT_GETWKVER is a plain GetVersion command that takes an id.
     */
    public interface AnbotApi extends GeneralApi {
        // 获取设备列表
        String ANBOT_GETDEVICE_LIST = "<ctl td='tiot' id='%s' act='GetDevList'/>";
        // 修改设备状态
        String ANBOT_CHANGE_DEVICE_STATUS = "<ctl td='tiot' id='%s' act='DevEnabledStatus' on='%s'/>";
        // 获取设备状态
        String ANBOT_GETDEVICE_STATUS = "<ctl td='tiot' id='%s' act='GetDevEnabledStatus'/>";
        // 获取版本号
        String ANBOT_GETWKVER = "<ctl td='GetVersion' id='%s'/>";
    }

    /**
     * The schedule templates take n, o, t and r in that order. Their Mod variants put the existing
     * schedule name first. Cleaning schedules use class '127', while humidify and purify schedules
     * use '127.128'. Templates with no slot, such as GetBatteryInfo and Charge, can be sent
     * without formatting.
     */
    public interface DeebotApi extends GeneralApi {
        // 清扫
        String UNIBOT_SET_CLEAN = "<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>";
        // 设置地图自动上报
        String UNIBOT_SET_AUTOREPORT = "<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>";
        // 获取子地图
        String UNIBOT_GET_MAPSET = "<ctl td='GetMapSet' id='%s' tp='%s'/>";
        // 获取子地图信息
        String UNIBOT_GET_MAPSET_INFO = "<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>";
        // 获取地图信息
        String UNIBOT_GET_MAPINFO = "<ctl id=\"%s\" td=\"GetMapInfo\"/>";
        // 全量获取当前地图数据
        String UNIBOT_PULL_MAP_ALL = "<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>";
        // 增量获取当前地图数据
        String UNIBOT_PULL_MAP_SEQ = "<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>";
        // 获取工作点
        String UNIBOT_GET_PIDS = "<ctl random_id=\"%s\" td=\"GetWorkPoints\" type=\"%s\"/>";
        // 获取地图可用区域数据
        String UNIBOT_GET_MAPAVAI = "<ctl td=\"GetMapAvai\" type=\"%s\"/>";
        // 获取地图可用区域线数据
        String UNIBOT_GET_MAPAVAI_LINES = "<ctl td='GetMapAvai' type='Lines' linesType='%s'/>";
        // 增量拉取地图数据
        String UNIBOT_PULL_MAP = "<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>";
        // 获取电池电量
        String UNIBOT_GET_BATTERYINFO = "<ctl td=\"GetBatteryInfo\"/>";
        // 获取工作状态
        String UNIBOT_GET_WORKSTATE = "<ctl td=\"GetWorkState\"/>";
        // 返回充电桩
        String UNIBOT_CHARGE = "<ctl td=\"Charge\"><charge type=\"go\"/></ctl>";
        // 移动
        String UNIBOT_MOVE = "<ctl td='Move'><move action='%s'/></ctl>";

        // 清扫
        String UNIBOT_CLEAN_STARTSPOT = "<ctl id='%s' td='Clean'><clean type='spot'>%s</clean></ctl> ";
        /**
         * The two arguments are the id and then the type.
         */
        String UNIBOT_AUTO_CHECKPOINT = "<ctl id='%s' td ='AutoCheckPoint' type='%s'/>";
        /**
         * Takes the same id-then-type arguments as the AutoCheckPoint command above.
         */
        String UNIBOT_STOP_CHECKPOINT = "<ctl id='%s' td ='StopCheckPoint' type='%s'/>";

        // 添加预约
        String UNIBOT_CLEAN_ADDAPPOINTMENT = "<ctl td='AddSched2' class='127'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheClean'><clean type='auto'/></ctl></s></ctl>";
        // 添加预约（加湿）
        String UNIBOT_HUMIDIFY_ADDAPPOINTMENT = "<ctl td='AddSched2' class='127.128'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheHumidity'><Humidity type='auto'/></ctl></s></ctl>";
        // 添加预约（净化）
        String UNIBOT_PURIFY_ADDAPPOINTMENT = "<ctl td='AddSched2' class='127.128'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></ctl>";
        // 获取预约
        String UNIBOT_CLEAN_GETAPPOINTMENT = "<ctl td='GetSched' id='%s' class='127'/>";
        // 获取预约（加湿）
        String UNIBOT_HUMIDIFY_GETAPPOINTMENT = "<ctl td='GetSched' id='%s' class='127.128'/>";
        // 获取预约（净化）
        String UNIBOT_PURIFY_GETAPPOINTMENT = "<ctl td='GetSched' id='%s' class='127.128'/>";
        // 删除预约
        String UNIBOT_DELETE_SCHED = "<ctl td='DelSched'><DelSched name='%s'/></ctl>";

        // 修改预约
        String UNIBOT_CLEAN_ModAPPOINTMENT = "<ctl td='ModSched2' class='127'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheClean'><clean type='auto'/></ctl></s></Mod></ctl>";
        // 修改预约（加湿）
        String UNIBOT_HUMIDIFY_ModAPPOINTMENT = "<ctl td='ModSched2' class='127.128'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheHumidity'><Humidity type='auto'/></ctl></s></Mod></ctl>";
        // 修改预约（净化）
        String UNIBOT_PURIFY_EDIT_SCHED = "<ctl td='ModSched2' class='127.128'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></Mod></ctl>";

        // 删除清扫点
        String UNIBOT_CLEAN_DELETESPOTPOINT = "<ctl id='%s' td='DelCleanSpot'></ctl>";

        // 加湿在进入遛狗状态之后保存当前的坐标为站点
        String UNIBOT_HUMIDIFY_WALKDOG_SAVE_POINT = "<ctl id='%s' td='SaveHumidityPoints' type='Add'><Hp><Pose ps='Current'/></Hp></ctl>";


        /**
         * 加湿协议
         */

        // 添加工作点（加湿）
        String UNIBOT_HUMIDIFY_ADD_WORKPOINTS = "<ctl td='SaveHumidityPoints' type='Add' id='%s'><Hp><Pose>%s</Pose></Hp></ctl>";
        // 添加工作点（加湿）遛狗
        String UNIBOT_HUMIDIFY_ADD_WORKPOINTS_LIUGOU = "<ctl id='%s' td='SaveHumidityPoints' type='Add'><Hp><Pose ps='Current'/></Hp></ctl>";
        // 添加工作点对已设置完成的站点的覆盖
        String UNIBOT_HUMIDIFY_MOB_WORKPOINTS = "<ctl td='SaveHumidityPoints' type='Mod'><Hp pid='%s'><Pose ps='Current'/></Hp></ctl>";
        // 获取工作点（加湿）
        String UNIBOT_HUMIDIFY_GETPOINTS = "<ctl td='GetHumidityPoints' id='%s'/>";
        // 获取水箱状态
        String UNIBOT_WATERBOXSTATE = "<ctl td='WaterBoxState' id='%s'/>";
        // 设置自动加湿
        String UNIBOT_HUMIDIFY_AUTOHUMIDITY = "<ctl id='%s' td='Humidity'><Humidity type='auto' power='%s' H='%s'/></ctl>";
        // 设置指定区域加湿
        String UNIBOT_HUMIDIFY_FIXED_HUMIDITY = "<ctl id='%s' td='Humidity'><Humidity type='spot' power='%s' H='%s'>%s</Humidity></ctl>";
        // 设置加湿模式
        String UNIBOT_HUMIDIFY_AUTOHUMIDIFY = "<ctl id='%s' td='Humidity'><Humidity type='%s'/></ctl>";
        // 设置加湿功率和湿度
        String UNIBOT_HUMIDIFY_SETHUMIDITY = "<ctl id='%s' td='SetHumidity' power='%s' H='%s'/>";
        // 触发加湿遛狗程序
        String UNIBOT_HUMIDIFY_WALKDOG = "<ctl id='%s' td='startWalkDog' type='Humidity'/>";
        // 加湿，停止遛狗程序
        String UNIBOT_HUMIDIFY_WALKDOG_END = "<ctl id='%s' td='endWalkDog' type='Humidity'/>";
        // 加湿删除点位
        String UNIBOT_HUMIDIFY_RESET_POINTS = "<ctl td='DelHumidityPoints' IsDelPath ='No'/>";


        /**
         * 净化协议
         */

        // 添加工作点（净化）遛狗
        String UNIBOT_PURIFY_ADDPOINT_LIUGOU = "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose ps='Current'/></Ap></ctl>";
        // 添加工作点（净化）
        String UNIBOT_PURIFY_ADDPOINT = "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose>%s</Pose></Ap></ctl>";
        // 获取工作点（净化）
        String UNIBOT_PURIFY_GETPOINTS = "<ctl td='GetAirCleanPoints' id='%s'/>";
        // 删除工作点（净化）
        String UNIBOT_PURIFY_DELETE_POINTS = "<ctl td='DelAirCleanPoints' id='%s' IsDelPath ='No'/>";
        // 净化触发遛狗程序
        String UNIBOT_PURIFY_WALKDOG = "<ctl id='%s' td='startWalkDog'/>";
        // 净化停止遛狗程序
        String UNIBOT_PURIFY_WALKDOG_END = "<ctl id='%s' td='endWalkDog'/>";
        // 空气净化（自动,默认）
        String UNIBOT_PURIFY_AUTO_DEFAULT = "<ctl id='%s' td='AirClean'><AirClean type='auto'/></ctl>";
        // 空气净化（自动,附带转速）
        String UNIBOT_PURIFY_AUTO = "<ctl id='%s' td='AirClean'><AirClean type='auto' power='%s'/></ctl>";
        // 空气净化（指定区域,默认）
        String UNIBOT_PURIFY_SPOT_DEFAULT = "<ctl id='%s' td='AirClean'><AirClean type='spot'>%s</AirClean></ctl>";
        // 空气净化（指定区域，附带转速）
        String UNIBOT_PURIFY_SPOT = "<ctl id='%s' td='AirClean'><AirClean type='spot' power='%s'>%s</AirClean></ctl>";
        // 空气净化 更改风速
        String UNIBOT_PURIFY_CHANGE_SPEED = "<ctl id='%s' td='SetAirSpeed' power='%s'/>";
        // 空气净化，添加工作点对已设置完成的站点的覆盖
        String UNIBOT_PURIFY_SETPOINT = "<ctl td='SaveAirCleanPoints2' id='%s' type='Mod'><Ap pid='%s'><Pose ps='Current'/></Ap></ctl>";
    }

    /**
     * Of these commands, only HUMIDIFY_SETFILTERLIFESPAN has slots. The others are complete
     * strings that can be sent as they are.
     */
    public interface HumidifyApi extends GeneralApi {
        /**
         * A fixed HumidityWork command whose Humidity type is always stop.
         */
        String HUMIDIFY_SETHUMIDITYWORK = "<ctl td='HumidityWork'><Humidity type='stop'/></ctl>";
        /**
         * Has no slots; it asks for the humidity reading.
         */
        String HUMIDIFY_GETHUMIDITY = "<ctl td='GetHumidity'/>";
        /**
         * Despite its name, this builds a HumidityWork command. It takes the type, the humidityset
         * value and the level, in that order.
         */
        String HUMIDIFY_SETFILTERLIFESPAN = "<ctl td='HumidityWork'><Humidity type='%s'  humidityset='%s' level='%s'/></ctl>";
        /**
         * Has no slots; it asks for the humidifier state.
         */
        String HUMIDIFY_GETHUMIDITYSTATE = "<ctl td='GetHumidityState'/>";

        /**
         * Has no slots; it sends the GetHumidityFilterLifespan query.
         */
        String HUMIDIFY_GETFILTERLIFESPAN = "<ctl td='GetHumidityFilterLifespan'/>";
    }

    /**
     * The three AirCleanOffTime templates share one td and choose the operation through the act
     * slot. They take id and act; then id, act and t; then id, act, on and t. PURIFY_AIRWORKSTART
     * has no id slot and takes only the type and power.
     */
    public interface PurifyApi extends GeneralApi {
        // 查询空气净化关机状态
        String PURIFU_GET_AIRONOFFSTATE = "<ctl id='%s' td='AirCleanOffTime' act='%s' />";
        // 设置定时开关机
        String PURIFY_AIRCLEANOFFTIME = "<ctl id='%s' td='AirCleanOffTime' act='%s' t='%s'/>";
        // 设置定时开关机状态
        String PURIFU_SET_AIRONOFFSTATE = "<ctl id='%s' td='AirCleanOffTime' act='%s' on='%s' t='%s'/>";
        // 获取空气净化器状态
        String PURIFY_AIRCLEANSTAT = "<ctl td='GetAirCleanStat' id='%s'/>";
        // 获取空气净化滤网寿命
        String PURIFY_AIRFILTER_LIFESPAN = "<ctl td='GetAirFilterLifespan' id='%s'/>";
        // 获取空气净化质量信息
        String PURIFY_AIRQUALITY = "<ctl td='GetAirQuality' id='%s'/>";
        // 开始空气净化
        String PURIFY_AIRWORKSTART = "<ctl td='AirClean'><AirClean type='%s' power='%s'/></ctl>";
    }
}
