/*
 * Static helpers for the UI layer. They map DeviceErr values to localized title and body strings,
 * start activities that carry the current device, and format durations, clock times and epoch
 * values as text. They also translate numeric server result codes into fixed Chinese messages. No
 * method keeps state between calls.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PublicMethodUtil {

	public static final String FINISH_ACTIVITY = "FINISH_ACTIVITY";

	public static void Toast(Context context, String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * Any DeviceErr not listed here yields an empty title, so callers must treat "" as no known
	 * error.
	 */
	public static String getErrorTitleString(Context context,DeviceErr errstr){
		String errStrTitle= "";
		if(errstr==DeviceErr.HOST_HANG){
			errStrTitle=context.getString(R.string.deebot_error_102);
		}else if(errstr==DeviceErr.WHEEL_ABNORMAL){
			errStrTitle=context.getString(R.string.deebot_error_103);
		}else if(errstr==DeviceErr.DOWN_SENSOR_ABNORMAL){
			errStrTitle=context.getString(R.string.deebot_error_104);
		}else if(errstr== DeviceErr.STUCK){
			errStrTitle=context.getString(R.string.deebot_error_105);
		}else if(errstr== DeviceErr.SIDE_BRUSH_ABNORMAL){
			errStrTitle=context.getString(R.string.deebot_error_108);
		}else if(errstr==DeviceErr.MAIN_BRUSH_EXHAUSTED){
			// The three wear cases, main brush, side brush and dust case, return due-hint strings
			// instead of deebot_error titles.
			errStrTitle = context.getString(R.string.random_deebot_mainbrush_due_hint2);
		}else if(errstr==DeviceErr.SIDE_BRUSH_EXHAUSTED){
			errStrTitle = context.getString(R.string.random_deebot_sidebrush_due_hint2);
		}else if(errstr==DeviceErr.DUST_CASE_EXHAUSTED){
			errStrTitle = context.getString(R.string.random_deebot_filter_due_hint2);
		}else if(errstr==DeviceErr.ROLL_ABNORMAL){
			errStrTitle = context.getString(R.string.deebot_error_109);
		}else if(errstr==DeviceErr.NO_DUST_BOX){
			errStrTitle = context.getString(R.string.deebot_error_110);
		}else if(errstr==DeviceErr.LDS){
			errStrTitle = context.getString(R.string.deebot_error_112);
		}else{
			errStrTitle= "";
		}
		return errStrTitle;
	}

	public static void startIntentActivity(BaseActivity activity, Class<?> clazz){
		Intent intent = new Intent();
		// The device is passed under the extra key "data", so the started activity must read it
		// back with that same key.
		intent.putExtra("data", activity.device);
		intent.setClass(activity, clazz);
		activity.startActivity(intent);
	}

	/**
	 * Same as startIntentActivity, but the result comes back to the caller's onActivityResult
	 * under RequestCode.
	 */
	public static void startIntentForResultActivity(BaseActivity activity, Class<?> clazz, int RequestCode){
		Intent intent = new Intent();
		intent.putExtra("data", activity.device);
		intent.setClass(activity, clazz);
		activity.startActivityForResult(intent, RequestCode);
	}
	/**
	 * 获取错误正文
	 **/
	public static String getErrorBobyString(Context context,DeviceErr errcode){
		// Matches getErrorTitleString case for case, except that the three wear errors get dialog
		// tip texts; unlisted values return "".
		String errbody="";
		if(errcode==DeviceErr.HOST_HANG){
			errbody=context.getString(R.string.deebot_errorbody_102);
		}else if( errcode==DeviceErr.WHEEL_ABNORMAL){
			errbody=context.getString(R.string.deebot_errorbody_103);
		}else if(errcode==DeviceErr.DOWN_SENSOR_ABNORMAL){
			errbody=context.getString(R.string.deebot_errorbody_104);
		}else if(errcode==DeviceErr.STUCK){
			errbody=context.getString(R.string.deebot_errorbody_105);
		}else if(errcode==DeviceErr.SIDE_BRUSH_EXHAUSTED){
			errbody= context.getString(R.string.dialog_tips_span_bs_0);
		}else if(errcode==DeviceErr.DUST_CASE_EXHAUSTED){
			errbody= context.getString(R.string.dialog_tips_span_hepa_0);
		}else if(errcode==DeviceErr.MAIN_BRUSH_EXHAUSTED){
			errbody=context.getString(R.string.dialog_tips_span_gs_0);
		}else if(errcode==DeviceErr.SIDE_BRUSH_ABNORMAL){
			errbody=context.getString(R.string.deebot_errorbody_108);
		}else if(errcode==DeviceErr.ROLL_ABNORMAL){
			errbody=context.getString(R.string.deebot_errorbody_109);
		}else if(errcode==DeviceErr.NO_DUST_BOX){
			errbody=context.getString(R.string.deebot_errorbody_110);
		}else if(errcode==DeviceErr.LDS){
			errbody=context.getString(R.string.deebot_errorbody_112);
		}else{
			errbody="";
		}
		return errbody;
	}

	/**
	 * 生成以"100"结尾的随机数字串
	 */
	public static  String getRandomNum(){
		Random random=new Random();
		// nextInt(10000) gives 0..9999, and % 9901 folds 9901..9999 back onto 0..98, so ranNum1
		// ranges over 0..9900 and is not zero-padded; for example 42 becomes "42100".
		int ranNum1=random.nextInt(10000)%9901;
		return ""+ranNum1+""+100;
	}
	/**
	 * 将秒转换为时间
	 * 小于1小时显示:***min
	 * 大于1小时小于100小时:**h **m
	 * 大于100小时:**h
	 */
	public static String getTimeFormat(long time){
		// Input is in seconds and the division truncates: 59 gives "0 min", 3725 gives hour 1 and
		// (3725-3600)/60 = 2, so "1h 2m", and 360000 gives "100h". Negative input falls into the
		// first branch.
		String timeStr = "";
		long hour;
		hour = time / 3600;
		if (time < 60 * 60) {
			timeStr = time / 60 + " min";
		} else if (time < 60 * 60 * 100) {
			timeStr = hour + "h " + (time - hour * 60 * 60) / 60 + "m";
		} else {
			timeStr = hour + "h";
		}
		return timeStr;
	}

	/**
	 * 转换错误代码	server_code
	 * 2  指令格式错误
	 * 10 定时预约重复
	 * 11 定时预约短时间内有两个预约
	 * 12 一天之内定时预约太多
	 * 13 总的定时预约太多
	 * 33 未能找到充电座
	 * 50 主机正在执行其他任务，无法响应操作
	 * 52   错误的指令
	 * 10000 数据不合法错误
	 * 10004 消息发送超时
	 */
	public static String server_code(int server_code){
		server_code = Integer.parseInt((""+server_code).trim());
		// The table is rebuilt on every call and searched in order; a code not in it returns an
		// empty string.
		List<HashMap<String, String>> server_codelist = new ArrayList<HashMap<String,String>>();

		HashMap<String, String> server_code2 = new HashMap<String, String>();
		server_code2.put("id", "2");
		server_code2.put("name", "指令格式错误");
		HashMap<String, String> server_code10 = new HashMap<String, String>();
		server_code10.put("id", "10");
		server_code10.put("name", "定时预约重复");
		HashMap<String, String> server_code11 = new HashMap<String, String>();
		server_code11.put("id", "11");
		server_code11.put("name", "定时预约短时间内有两个预约");
		HashMap<String, String> server_code12 = new HashMap<String, String>();
		server_code12.put("id", "12");
		server_code12.put("name", "一天之内定时预约太多");
		HashMap<String, String> server_code13 = new HashMap<String, String>();
		server_code13.put("id", "13");
		server_code13.put("name", "总的定时预约太多");
		HashMap<String, String> server_code33 = new HashMap<String, String>();
		server_code33.put("id", "33");
		server_code33.put("name", "未能找到充电座");
		HashMap<String, String> server_code50 = new HashMap<String, String>();
		server_code50.put("id", "50");
		server_code50.put("name", "主机正在执行其他任务，无法响应操作");
		HashMap<String, String> server_code52 = new HashMap<String, String>();
		server_code52.put("id", "52");

		server_code52.put("name", "错误的指令");
		HashMap<String, String> server_code10000 = new HashMap<String, String>();
		server_code10000.put("id", "10000");
		server_code10000.put("name", "数据不合法错误");
		HashMap<String, String> server_code10004 = new HashMap<String, String>();
		server_code10004.put("id", "10004");
		server_code10004.put("name", "消息发送超时");

		server_codelist.add(server_code2);
		server_codelist.add(server_code10);
		server_codelist.add(server_code11);
		server_codelist.add(server_code12);
		server_codelist.add(server_code13);
		server_codelist.add(server_code33);
		server_codelist.add(server_code50);
		server_codelist.add(server_code52);
		server_codelist.add(server_code10000);
		server_codelist.add(server_code10004);
		String err = "";
		for (int n = 0; n < server_codelist.size(); n++) {
			HashMap<String, String> hashMap = server_codelist.get(n);
			// The int is compared as its decimal text against each stored id string, so 52 matches
			// only the "52" entry.
			if(hashMap.get("id").trim().equals(""+server_code)){ //非常重要，否则永远找不到id
				err = hashMap.get("name");
				break;
			}
		}
		return err;
	}


	/**
	 * 时间格式化
	 */
	public static String time_geShiHua(String hour,String minute){
		// Null or empty parts return "". Single-character parts get a leading zero ("7","5" gives
		// "07:05"), and longer strings pass through unchanged.
		if(hour!=null&&minute!=null&&!"".equals(hour)&&!"".equals(minute)){
			if(hour.length()==1){
				hour = "0"+hour;
			}
			if(minute.length()==1){
				minute ="0"+minute;
			}
			return hour + ":" + minute;
		}
		return "";
	}

	/**
	 * 将秒值转化成日期
	 */
	public static String miao_zhuan_RiQi(long data,String geShi){
		GregorianCalendar gc = new GregorianCalendar();
		// Seconds are scaled to milliseconds. The pattern geShi is applied in the default time
		// zone and locale, and an invalid pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		gc.setTimeInMillis(data*1000);
		return new SimpleDateFormat(geShi).format(gc.getTime());
	}

	/**
	 * 将毫秒值转化成日期
	 */
	public static String miao_zhuan_RiQi2(long data,String geShi){
		// Same as miao_zhuan_RiQi, but data is already in milliseconds, so no scaling is done.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(data);
		return new SimpleDateFormat(geShi).format(gc.getTime());
	}
	/**
	 * 时长显示转化
	 * 小于1分钟，则显示**分钟
	 * 大于1分钟小于1小时，则显示*分钟
	 * 大于1小时，则显示**小时**分钟
	 */
	public static String timeHourToMin(long time){

		// The input is in seconds and the result always starts with "时长". Under 60 s it gives
		// "0分钟", and under an hour it gives whole minutes. From an hour up, 7200 gives "2小时", 3725
		// gives "1小时2分钟", and 3630 gives "1小时0分钟", because a nonzero remainder under 60 still
		// takes the minutes branch.
		long tmpMin = time/60;
		String dis = "时长";
		if(tmpMin>=1){
			long tmpH = time / 3600;
			if(tmpH>=1){
				long tmpM = time%3600;
				if(tmpM==0){
					dis += tmpH+"小时";
				}else{
					dis += tmpH+"小时"+ (tmpM/60) + "分钟";
				}
			}else{
				dis += tmpMin+"分钟";
			}
		}else{
			dis += tmpMin+"分钟";
		}
		return dis;
	}
}
