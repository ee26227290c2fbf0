/*
 * Helpers for weekly schedules: turn a space-separated string of localized day names into Day
 * values, name today's weekday, and compute a percentage. Both day helpers use the same dg726
 * day-name string resources, so a name produced by is_week is read back correctly by
 * list_fengZhuang_Day.
 */
package com.elnolor.ecosphere.dg726;

import android.app.Activity;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	//把以空格分隔的星期名称转换为Day列表
	public static ArrayList<Day> list_fengZhuang_Day (Activity context, String str, ArrayList<Day> weeks){
		
		// The caller's weeks list is cleared, refilled in token order and returned. Unknown
		// tokens, including empty ones from double spaces, are skipped, and a repeated name adds a
		// duplicate Day.
		String[] incomingList = str.split(" ");
		weeks.clear();
		for(int i=0; i<incomingList.length; i++){
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouRi))){
	    		weeks.add(Day.SUNDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouYi))){
	    		weeks.add(Day.MONDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouEr))){
	    		weeks.add(Day.TUESDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouSan))){
	    		weeks.add(Day.WEDNESDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouSi))){
	    		weeks.add(Day.THURSDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouWu))){
	    		weeks.add(Day.FRIDAY);
	    	}
	    	if(incomingList[i].equals(context.getString(R.string.dg726_zhouLiu))){
	    		weeks.add(Day.SATURDAY);
	    	}
		}
		return weeks;
	}
	
	//判断当前是星期几
	public static String is_week(Activity context){
		
		String strWeek = "";
		Calendar c = Calendar.getInstance();
        // 当前系统的时间
        c.setTime(new Date(System.currentTimeMillis()));
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, in the default time zone. Any
        // value outside that range would leave the result "".
        int dayForWeek = c.get(Calendar.DAY_OF_WEEK);

        if (dayForWeek == 1) {
            strWeek = context.getString(R.string.dg726_zhouRi);

        }
        else if (dayForWeek == 2) {
        	strWeek = context.getString(R.string.dg726_zhouYi);

        }
        else if (dayForWeek == 3) {
        	strWeek = context.getString(R.string.dg726_zhouEr);

        }
        else if (dayForWeek == 4) {
        	strWeek = context.getString(R.string.dg726_zhouSan);

        }
        else if (dayForWeek == 5) {
        	strWeek = context.getString(R.string.dg726_zhouSi);

        }
        else if (dayForWeek == 6) {
        	strWeek = context.getString(R.string.dg726_zhouWu);

        }
        else if (dayForWeek == 7) {
        	strWeek = context.getString(R.string.dg726_zhouLiu);

        }
        
        return strWeek;
		
	}
	
	public static int getPercent(int devicePercent,int wifiPercent) {
		// Returns 0 here instead of letting the float division below produce an infinite or NaN
		// quotient for the cast.
		if(wifiPercent == 0){
			return 0;
		}
        // The result is truncated toward zero and not capped: 3 of 8 gives 37.5, which becomes 37,
        // and 10 of 5 gives 200.
        return (int) (((float)devicePercent/wifiPercent)*100);
    }
}
