/*
 * Static date helpers that convert between slash-separated date strings and Date values, shift a
 * date by days, and list the days in a range. Each call builds its own SimpleDateFormat, so no
 * state is shared between calls.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeUtils {


    /**
     * Parses time as yyyy/MM/dd, moves it back day days and formats it as yyyy-MM-dd. A negative
     * day moves forward. If parsing fails, the current date and time are used instead.
     */
    public static String getTmies(int day, String time) {
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            currentDate.setTime(sf.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentDate.add(Calendar.DATE, -day);
        Date d = currentDate.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(d);
    }

    //计算选择时间之间的值
    public static List getDatesBetweenTwoDate(Date beginDate, Date endDate) {
        List lDate = new ArrayList();
        lDate.add(beginDate);//把开始时间加入集合
        Calendar cal = Calendar.getInstance();
        //使用给定的 Date 设置此 Calendar 的时间
        cal.setTime(beginDate);
        boolean bContinue = true;
        while (bContinue) {
            //根据日历的规则，为给定的日历字段添加或减去指定的时间量
            cal.add(Calendar.DAY_OF_MONTH, 1);
            // 测试此日期是否在指定日期之后
            if (endDate.after(cal.getTime())) {
                lDate.add(cal.getTime());
            } else {
                break;
            }
        }
        lDate.add(endDate);//把结束时间加入集合
        return lDate;
    }

    //换成date
    public static Date stringToDate(String text) {
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        // Returns null when text does not match yyyy/MM/dd.
        Date date = null;
        try {
            date = sf.parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * @Description:     换成String
     */
    public static String DateToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd");
        return df.format(date);
    }
    public static String DateToStrings(Date date) {
        // Uses the same pattern that stringToDate parses.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        return df.format(date);
    }
}
