/*
 * Changes how a cleaning schedule's repeat days are shown in the list. The weekday names are
 * loaded once in the constructor. A schedule with exactly one day shows that day's localized name,
 * and an empty repeat set shows a one-time label. Any other set is formatted by the parent
 * adapter.
 */
package com.elnolor.ecosphere.de5g.adapter;

import android.content.Context;

import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.debot930.ListViewAdapter.CleanAppointmentAdapter;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class De5gCleanAppointmentAdapter extends CleanAppointmentAdapter {
    /**
     * Localized weekday names, read by index from Sunday (0) to Saturday (6), so the per_weeks
     * array needs at least seven entries.
     */
    private String [] mWeekStr;

    public De5gCleanAppointmentAdapter(Context mContext, ArrayList<Schedule> mSchelues, DR930Manager dr930DeviceManager) {
        super(mContext, mSchelues, dr930DeviceManager);
         mWeekStr = mContext.getResources().getStringArray(R.array.per_weeks);
    }

    @Override
    protected void displayRepeat(Schedule schedule) {
        // Exactly one day is present, so exactly one branch below matches. For example, {MONDAY}
        // gives mWeekStr[1] followed by one space, and that trailing space stays in the text.
        if(schedule.repeat.size() == 1){  //单天
            String week = "";
            if(schedule.repeat.contains(Day.SUNDAY)){
                week += mWeekStr[0]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.MONDAY)) {
                week += mWeekStr[1]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.TUESDAY)) {
                week += mWeekStr[2]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.WEDNESDAY)) {
                week += mWeekStr[3]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.THURSDAY)) {
                week += mWeekStr[4]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.FRIDAY)) {
                week += mWeekStr[5]+ GlobalVariables.oneSpace;
            }
            if(schedule.repeat.contains(Day.SATURDAY)) {
                week += mWeekStr[6]+ GlobalVariables.oneSpace;
            }
            holder.tv_week.setText(week);

        } else if(schedule.repeat.isEmpty()){
            holder.tv_week.setText(holder.tv_week.getContext().getString(R.string.only_one));
        } else {
            // Two or more days use the parent's formatting.
            super.displayRepeat(schedule);
        }
    }
}
