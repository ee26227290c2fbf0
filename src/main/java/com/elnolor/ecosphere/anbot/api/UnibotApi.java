/*
 * Holds XML command strings for several robot device families, each family a nested interface that
 * extends GeneralApi so it inherits the shared ping, version, log and time commands. Templates
 * containing %s are filled by String.format, with arguments in the order their placeholders
 * appear. getRequestId hands out increasing numeric strings from one static counter, and
 * getSyncTimeApi builds a complete SetTime command from the current clock. The counter is the only
 * mutable state.
 */
package com.elnolor.ecosphere.anbot.api;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Silences the Android lint warning about SimpleDateFormat built without an explicit Locale, which
 * getSyncTimeApi does six times.
 */
@SuppressLint("SimpleDateFormat")
public class UnibotApi {
	/**
	 * Every nested interface here extends this one, so these constants can be reached through any
	 * of them, as getSyncTimeApi does through DeebotApi.
	 */
	public static interface GeneralApi {
		public final static String UDPPING = "<ping/>";
		public final static String GETVERSION = "<ctl td=\"GetVersion\" name=\"FW\"/>";
		public final static String GETVERSIONWIFI = "<ctl td=\"GetWKVer\" id=\"%s\"/>";
		public final static String UNIBOT_GETLOG = "<ctl td=\"GetLog\"/>";
		/**
		 * Six placeholders in order: year, month, day of month, hour, minute, second. The tz value
		 * is written into the template as +8 and is not filled from any argument.
		 */
		public final static String UNIBOT_SET_TIME = "<ctl td=\"SetTime\"><time year=\"%s\" month=\"%s\" date=\"%s\" hour=\"%s\" minute=\"%s\" second=\"%s\" tz=\"+8\" /></ctl>";
	}
	
	public static interface DeebotApi extends GeneralApi{
		// robot move api
		public final static String UNIBOT_MOVE ="<ctl td='Move'><move action='%s'/></ctl>";
		public final static String UNIBOT_CHARGE = "<ctl td=\"Charge\"><charge type=\"go\"/></ctl>";
		// get battery info
		public final static String UNIBOT_GET_BATTERYINFO = "<ctl td=\"GetBatteryInfo\"/>";
		public final static String UNIBOT_GET_WORKSTATE = "<ctl td=\"GetWorkState\"/>";
		//  map command
		public final static String UNIBOT_GET_MAPINFO="<ctl id=\"%s\" td=\"GetMapInfo\"/>";
		public final static String UNIBOT_GET_MAPAVAI="<ctl td=\"GetMapAvai\" type=\"%s\"/>";
		public final static String UNIBOT_GET_MAPAVAI_LINES="<ctl td='GetMapAvai' type='Lines' linesType='%s'/>";
		/**
		 * The first argument is the request id and the second goes into the clean type attribute.
		 */
		public final static String UNIBOT_SET_CLEAN="<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>";
		/**
		 * This template puts the id into a random_id attribute instead of id.
		 */
		public final static String UNIBOT_GET_PIDS="<ctl random_id=\"%s\" td=\"GetWorkPoints\" type=\"%s\"/>";
		/**
		 * Takes only an id and a map id, and leaves out the seq attribute that the two templates
		 * below carry.
		 */
		public final static String UNIBOT_PULL_MAP_ALL="<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>";
		/**
		 * Arguments are id, map id and sequence; UNIBOT_PULL_MAP_SEQ below has exactly the same
		 * text.
		 */
		public final static String UNIBOT_PULL_MAP="<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>";
		public final static String UNIBOT_PULL_MAP_SEQ="<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>";
		/**
		 * Two arguments fill the on and last attributes.
		 */
		public final static String UNIBOT_SET_AUTOREPORT="<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>";
		//map set api
		public final static String UNIBOT_GET_MAPSET="<ctl td='GetMapSet' id='%s' tp='%s'/>";
		/**
		 * Four arguments in order: id, tp, msid, mid.
		 */
		public final static String UNIBOT_GET_MAPSET_INFO = "<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>";
		
		//customize area api
		public final static String UNIBOT_AUTO_CHECKPOINT="<ctl id='%s' td ='AutoCheckPoint' type='%s'/>";
		public final static String UNIBOT_STOP_CHECKPOINT="<ctl id='%s' td ='StopCheckPoint' type='%s'/>";
		
		//watSate
		public final static String UNIBOT_WATERBOXSTATE = "<ctl td='WaterBoxState' id='%s'/>";
		
		//clean appointment api
		public final static String UNIBOT_CLEAN_ADDAPPOINTMENT = "<ctl td='AddSched2' class='CoC'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheClean'><clean type='auto'/></ctl></s></ctl>";
		/**
		 * Wraps the same s element as the add template inside a Mod element. The first argument
		 * names the schedule being changed, followed by n, o, t and r.
		 */
		public final static String UNIBOT_CLEAN_ModAPPOINTMENT = "<ctl td='ModSched2' class='CoC'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheClean'><clean type='auto'/></ctl></s></Mod></ctl>";
		//Delete Clean appointment api
		public final static String UNIBOT_DELETE_SCHED="<ctl td='DelSched'><DelSched name='%s'/></ctl>";
		
		//purify api
		public final static String UNIBOT_PURIFY_GETAPPOINTMENT = "<ctl td='GetSched' id='%s' class='CoC.CoP'/>";
		public final static String UNIBOT_PURIFY_EDIT_SCHED = "<ctl td='ModSched2' class='CoC.CoP'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></Mod></ctl>";
		/**
		 * Same shape as the cleaning schedule, but the class is CoC.CoP and the inner action is
		 * ScheAirClean.
		 */
		public final static String UNIBOT_PURIFY_ADDAPPOINTMENT = "<ctl td='AddSched2' class='CoC.CoP'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></ctl>";
		public final static String UNIBOT_PURIFY_AUTO = "<ctl id='%s' td='AirClean'><AirClean type='auto' power='%s'/></ctl>";
		/**
		 * Same as UNIBOT_PURIFY_AUTO without the power attribute, so it takes only the id.
		 */
		public final static String UNIBOT_PURIFY_AUTO_DEFAULT = "<ctl id='%s' td='AirClean'><AirClean type='auto'/></ctl>";
		/**
		 * The third argument is placed as raw element content. String.format does no escaping, so
		 * the caller must pass well-formed XML.
		 */
		public final static String UNIBOT_PURIFY_SPOT = "<ctl id='%s' td='AirClean'><AirClean type='spot' power='%s'>%s</AirClean></ctl>";
		public final static String UNIBOT_PURIFY_SPOT_DEFAULT = "<ctl id='%s' td='AirClean'><AirClean type='spot'>%s</AirClean></ctl>";
		public final static String UNIBOT_PURIFY_CHANGE_SPEED = "<ctl id='%s' td='SetAirSpeed' power='%s'/>";
		/**
		 * The Pose content comes from the caller. The _LIUGOU variant below instead sends
		 * ps='Current' and needs only the id.
		 */
		public final static String UNIBOT_PURIFY_ADDPOINT = "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose>%s</Pose></Ap></ctl>";
		public final static String UNIBOT_PURIFY_ADDPOINT_LIUGOU = "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose ps='Current'/></Ap></ctl>";
		public final static String UNIBOT_PURIFY_GETPOINTS = "<ctl td='GetAirCleanPoints' id='%s'/>";
		/**
		 * Arguments are the id and the pid of the point being replaced, and the new pose is
		 * ps='Current'.
		 */
		public final static String UNIBOT_PURIFY_SETPOINT = "<ctl td='SaveAirCleanPoints2' id='%s' type='Mod'><Ap pid='%s'><Pose ps='Current'/></Ap></ctl>";
		public final static String UNIBOT_PURIFY_DELETE_POINTS = "<ctl td='DelAirCleanPoints' id='%s' IsDelPath ='No'/>";
		
		/**
		 * Start and end commands form a pair, and both take only an id.
		 */
		public final static String UNIBOT_PURIFY_WALKDOG = "<ctl id='%s' td='startWalkDog'/>";
		public final static String UNIBOT_PURIFY_WALKDOG_END = "<ctl id='%s' td='endWalkDog'/>";
		
		// Humidify api
		public final static String UNIBOT_HUMIDIFY_WALKDOG = "<ctl id='%s' td='startWalkDog' type='Humidity'/>";
		public final static String UNIBOT_HUMIDIFY_WALKDOG_END = "<ctl id='%s' td='endWalkDog' type='Humidity'/>";
		/**
		 * Has no placeholder, so it is sent as is, without formatting.
		 */
		public final static String UNIBOT_HUMIDIFY_RESET_POINTS = "<ctl td='DelHumidityPoints' IsDelPath ='No'/>";
		public final static String UNIBOT_HUMIDIFY_WALKDOG_SAVE_POINT = "<ctl id='%s' td='SaveHumidityPoints' type='Add'><Hp><Pose ps='Current'/></Hp></ctl>";
		/**
		 * Takes only the pid and has no id attribute, unlike the add variants.
		 */
		public final static String UNIBOT_HUMIDIFY_MOB_WORKPOINTS = "<ctl td='SaveHumidityPoints' type='Mod'><Hp pid='%s'><Pose ps='Current'/></Hp></ctl>";
		public final static String UNIBOT_HUMIDIFY_ADD_WORKPOINTS = "<ctl td='SaveHumidityPoints' type='Add' id='%s'><Hp><Pose>%s</Pose></Hp></ctl>";
		public final static String UNIBOT_HUMIDIFY_ADD_WORKPOINTS_LIUGOU = "<ctl id='%s' td='SaveHumidityPoints' type='Add'><Hp><Pose ps='Current'/></Hp></ctl>";
		/**
		 * Three arguments: id, power, H.
		 */
		public final static String UNIBOT_HUMIDIFY_SETHUMIDITY = "<ctl id='%s' td='SetHumidity' power='%s' H='%s'/>";
		/**
		 * The caller chooses the Humidity type, whereas the next template fixes it to auto and
		 * adds power and H.
		 */
		public final static String UNIBOT_HUMIDIFY_AUTOHUMIDIFY = "<ctl id='%s' td='Humidity'><Humidity type='%s'/></ctl>";
		public final static String UNIBOT_HUMIDIFY_AUTOHUMIDITY = "<ctl id='%s' td='Humidity'><Humidity type='auto' power='%s' H='%s'/></ctl>";
		/**
		 * The fourth argument is raw XML content placed inside the Humidity element.
		 */
		public final static String UNIBOT_HUMIDIFY_FIXED_HUMIDITY = "<ctl id='%s' td='Humidity'><Humidity type='spot' power='%s' H='%s'>%s</Humidity></ctl>";
		public final static String UNIBOT_HUMIDIFY_GETPOINTS = "<ctl td='GetHumidityPoints' id='%s'/>";
		
		/**
		 * Humidify schedules follow the clean and purify schedule shape under class CoC.CoW.
		 */
		public final static String UNIBOT_HUMIDIFY_ADDAPPOINTMENT = "<ctl td='AddSched2' class='CoC.CoW'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheHumidity'><Humidity type='auto'/></ctl></s></ctl>";
		public final static String UNIBOT_HUMIDIFY_GETAPPOINTMENT = "<ctl td='GetSched' id='%s' class='CoC.CoW'/>";
		public final static String UNIBOT_HUMIDIFY_ModAPPOINTMENT = "<ctl td='ModSched2' class='CoC.CoW'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheHumidity'><Humidity type='auto'/></ctl></s></Mod></ctl>";
	}
	
	/**
	 * Starts at a random value from 10000 to 19999 when the class is initialised. For example,
	 * nextInt returning 2345 gives 12345.
	 */
	public static int requestId = 10000 + (new Random()).nextInt(10000);

	/**
	 * Post-increment returns the current value and then advances the counter, so the first call
	 * yields "12345" and the next yields "12346".
	 */
	public static String getRequestId() {
		return String.valueOf(requestId ++);
	}
	
	public static interface AnbotApi extends GeneralApi{
		/**
		 * Asks for the version by request id rather than with name="FW" as GETVERSION does.
		 */
		public final static String ANBOT_GETWKVER = "<ctl td='GetVersion' id='%s'/>";
		/**
		 * The second argument fills the on attribute for DevEnabledStatus.
		 */
		public final static String ANBOT_CHANGE_DEVICE_STATUS = "<ctl td='tiot' id='%s' act='DevEnabledStatus' on='%s'/>";
		public final static String ANBOT_GETDEVICE_STATUS = "<ctl td='tiot' id='%s' act='GetDevEnabledStatus'/>";
		public final static String ANBOT_GETDEVICE_LIST = "<ctl td='tiot' id='%s' act='GetDevList'/>";
	}
	public static interface PurifyApi extends GeneralApi{
		
		/**
		 * All three purifier queries take only a request id.
		 */
		public final static String PURIFY_AIRFILTER_LIFESPAN = "<ctl td='GetAirFilterLifespan' id='%s'/>";
		public final static String PURIFY_AIRQUALITY = "<ctl td='GetAirQuality' id='%s'/>";
		public final static String PURIFY_AIRCLEANSTAT = "<ctl td='GetAirCleanStat' id='%s'/>";
	}
	public static interface HumidifyApi extends GeneralApi{
		/**
		 * None of these humidifier templates except HUMIDIFY_SETFILTERLIFESPAN contain
		 * placeholders.
		 */
		public final static String HUMIDIFY_GETHUMIDITYSTATE = "<ctl td='GetHumidityState'/>";
		public final static String HUMIDIFY_GETHUMIDITY = "<ctl td='GetHumidity'/>";
		
		
		public final static String HUMIDIFY_GETFILTERLIFESPAN = "<ctl td='GetHumidityFilterLifespan'/>";
		/**
		 * Three arguments: type, humidityset and level. The stop variant on the next line takes
		 * none.
		 */
		public final static String HUMIDIFY_SETFILTERLIFESPAN = "<ctl td='HumidityWork'><Humidity type='%s'  humidityset='%s' level='%s'/></ctl>";
		public final static String HUMIDIFY_SETHUMIDITYWORK = "<ctl td='HumidityWork'><Humidity type='stop'/></ctl>";
		
	}
	/**
	 * Repeats several DeebotApi templates under names without the UNIBOT_ prefix and adds
	 * GET_BLOCKTIMESTATE.
	 */
	public static interface DR95Api extends GeneralApi{
		public final static String GET_BATTERYINFO = "<ctl td=\"GetBatteryInfo\"/>";
		public final static String GET_WORKSTATE = "<ctl td=\"GetWorkState\"/>";
		//  map command
		public final static String GET_MAPINFO="<ctl id=\"%s\" td=\"GetMapInfo\"/>";
		public final static String GET_MAPAVAI="<ctl td=\"GetMapAvai\" type=\"%s\"/>";
		
		public final static String PULL_MAP_ALL="<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>";
		public final static String PULL_MAP_SEQ="<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>";
		public final static String SET_AUTOREPORT="<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>";
		
		public final static String GET_BLOCKTIMESTATE = "<ctl td=\"GetBlockTimeState\"/>";
		
		public final static String GET_MAPSET="<ctl td='GetMapSet' id='%s' tp='%s'/>";
		public final static String GET_MAPSET_INFO = "<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>";
		
	}
	
	/**
	 * Formats each field of one instant with its own pattern in the default locale and zone,
	 * always zero-padded. For example, 2:05:09 PM gives hour "14", minute "05" and second "09",
	 * and HH gives 24-hour values.
	 */
	public static String getSyncTimeApi(){
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormate = new SimpleDateFormat("dd");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
        // One Date is captured and shared by all six formatters, so every field comes from the
        // same instant. Reading the clock separately per field could mix values across a second,
        // minute or day rollover.
        Date date = new Date();
        // The arguments follow the template's placeholder order exactly, so changing either one
        // requires changing the other.
        String xmlCmd = String.format(UnibotApi.DeebotApi.UNIBOT_SET_TIME, yearFormat.format(date),
            monthFormat.format(date), dateFormate.format(date), hourFormat.format(date), minuteFormat.format(date),
            secondFormat.format(date));
        return xmlCmd;
	}
	
	
}
