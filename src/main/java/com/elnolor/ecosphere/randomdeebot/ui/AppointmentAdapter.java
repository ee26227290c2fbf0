/*
 * Renders each schedule as a row with its start time, a text form of its repeat days and an on/off
 * switch, and lets the switch change the schedule on the robot. The ArrayList is kept by
 * reference, so positions match the list that the activity reads and edits. A switch tap flips the
 * schedule's on flag first and sends the whole schedule with ModSched. If the robot reports an
 * error, the flag is flipped back, and the row is redrawn in both cases.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class AppointmentAdapter extends BaseAdapter {
    private String tag = AppointmentAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Schedule> list;
    private EcoAllRobot ecoallRobot;


    public AppointmentAdapter(Context context, ArrayList<Schedule> list, EcoAllRobot ecoallRobot) {
        this.context = context;
        this.list = list;
        this.ecoallRobot = ecoallRobot;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when an earlier schedule is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        Schedule sched = list.get(position);
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.random_deebot_listitem_appointment, null);
            holder.lly = convertView.findViewById(R.id.lly);
            holder.lly_kaiGuan = convertView.findViewById(R.id.lly_kaiGuan);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_week = convertView.findViewById(R.id.tv_week);
            holder.img_kaiGuan = convertView.findViewById(R.id.img_kaiGuan);
            // The layout's own background is saved once per inflated row, so a recycled row last
            // drawn as enabled can get it back when it shows a disabled schedule.
            holder.llyBackground = holder.lly.getBackground();
            convertView.setTag(holder);
        }


        // A null entry skips all binding, so a recycled row would keep the previous schedule's
        // text; the switch listener below is still attached.
        if (sched != null) {
            String min = String.valueOf(sched.minute);
            // Only minutes are zero-padded: hour 9 and minute 5 show "9:05", hour 14 and minute 30
            // show "14:30".
            if (min.length() < 2) {
                min = "0" + min;
            }
            holder.tv_time.setText(sched.hour + ":" + min);

            //week
            ArrayList<Day> list_days = sched.repeat;
            StringBuffer strbuff = new StringBuffer();
            // The result is a string of 0s and 1s indexed like the weeks array; four fixed
            // patterns each get a single word, and any other pattern lists the matching names. An
            // empty result leaves the week text blank.
            String des = Day.getWeekStr(sched.repeat);
            if (!TextUtils.isEmpty(des)) {
                if (des.equalsIgnoreCase("0000000")) {
                    strbuff.append(context.getString(R.string.random_deebot_never));
                } else if (des.equalsIgnoreCase("1111111")) {
                    strbuff.append(context.getString(R.string.random_deebot_everyday));
                } else if (des.equalsIgnoreCase("0111110")) {
                    strbuff.append(context.getString(R.string.random_deebot_workday));
                } else if (des.equalsIgnoreCase("1000001")) {
                    strbuff.append(context.getString(R.string.random_deebot_weekend));
                } else {
                    //1和0 计算位置
                    String[] weeks = context.getResources().getStringArray(R.array.weeks);
                    // Example: "0101000" appends weeks[1] and weeks[3], each followed by a space,
                    // so the text ends with a trailing space.
                    for (int i = 0; i < des.length(); i++) {
                        if (des.charAt(i) == '1') {
                            strbuff.append(weeks[Integer.valueOf(i)] + " ");
                        }
                    }
                }
            }

            holder.tv_week.setText(strbuff.toString());


            if (sched.on) {
                // Enabled schedules get a white background; others keep the layout's own background.
                holder.lly.setBackgroundResource(R.color.all_white);
                holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_checked);
            } else {
                holder.lly.setBackgroundDrawable(holder.llyBackground);
                holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_nomal);
            }
        }

        // A new listener is set on every bind, replacing the one from the row's earlier position.
        holder.lly_kaiGuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry at the bound position when the click happens, not when the row
                // was bound.
                Schedule schedule = list.get(position);
                if (schedule.on) {
                    schedule.on = false;
                } else {
                    schedule.on = true;
                }

                // sched is the entry captured at bind time; it is the same object as schedule
                // unless the list changed since.
                LogUtil.i(tag, "name---->" + sched.name);
                ecoallRobot.ModSched(schedule.name, schedule, new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object schedule) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onErr(int code, String error) {
                        // Restores the previous flag after the flip above; no message is shown to
                        // the user.
                        schedule.on = !schedule.on;
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return convertView;
    }

    private class Holder {
        LinearLayout lly;
        Drawable llyBackground;
        TextView tv_time;
        TextView tv_week;
        LinearLayout lly_kaiGuan;
        ImageView img_kaiGuan;
    }

}
