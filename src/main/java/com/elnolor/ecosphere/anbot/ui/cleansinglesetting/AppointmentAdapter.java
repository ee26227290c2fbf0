/*
 * ListView adapter over a list of Appointment entries held by reference, so callers change the
 * list and then call notifyDataSetChanged. Each row shows the zero-padded time, the area name, a
 * repeat summary and an on/off switch. Tapping the switch updates the entry's openAlarm and sends
 * the local broadcast "com.elnolor.anbot.clean_switch". The broadcast carries a string array with
 * the jid, hour, minute, seven-digit week mask, name, the action "ModSchedTime", the new on/off
 * value and mid.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import java.util.List;

public class AppointmentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Appointment> mlist;
    private Context mcontext;

    public AppointmentAdapter(Context mContext, List<Appointment> mlist) {
        super();
        this.mcontext = mContext;
        this.mlist = mlist;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (mlist != null && mlist.size() > 0) {
            return mlist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null list yields null; an out-of-range position still throws from List.get.
        if (mlist != null) {
            return mlist.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView edit_logo;
        TextView time;
        TextView replytime;
        Switch switch_appoint;
        TextView tvAreas;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new holder is made only for a fresh row, and each bind rewrites the
        // switch, area, time and summary and replaces the listener, so none of these keep values
        // from the row's previous entry.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_appointment_internation, null);
            holder.time = (TextView) convertView.findViewById(com.airbnb.lottie.R.id.time);
            holder.tvAreas = (TextView) convertView.findViewById(R.id.tvAreas);
            holder.replytime = (TextView) convertView.findViewById(R.id.replytime);
            holder.switch_appoint = (Switch) convertView.findViewById(R.id.switch_appoint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Appointment appointment = mlist.get(position);
        if (appointment != null) {
            if (appointment.isOpenAlarm()) {
                holder.switch_appoint.setChecked(true);
            } else {
                holder.switch_appoint.setChecked(false);
            }


            holder.tvAreas.setText(appointment.areaName);
            // A new listener is attached on every bind, replacing the one from the row's earlier
            // entry; setChecked above does not fire it.
            holder.switch_appoint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean ischecbox = ((Switch) v).isChecked();
                    String scheName;
                    int hour;
                    int minute;
                    String mid;
                    String week = "";
                    String open;
                    if (ischecbox) {
                        appointment.setOpenAlarm(true);
                        open = "1";
                    } else {
                        appointment.setOpenAlarm(false);
                        open = "0";
                    }
                    // Values are read again from mlist by the bound position at click time, not
                    // from the captured appointment, so they reflect whatever entry sits at that
                    // position when tapped.
                    hour = mlist.get(position).hour;
                    minute = mlist.get(position).minute;
                    scheName = mlist.get(position).ScheName;
                    mid = mlist.get(position).mid;
                    // Example: repeatTime "1,3,0" sets mon, wed and sun, giving week "1101000" in
                    // Sunday-first order, while an empty string gives "0000000". Entries outside 0
                    // to 6 are ignored and non-numeric ones throw NumberFormatException.
                    String mRepeats[] = mlist.get(position).repeatTime.toString().split(",");
                    if (!mlist.get(position).repeatTime.toString().equalsIgnoreCase("")) {
                        int sun = 0;
                        int mon = 0;
                        int tue = 0;
                        int wed = 0;
                        int thu = 0;
                        int fri = 0;
                        int sat = 0;
                        for (int j = 0; j < mRepeats.length; j++) {
                            if (Integer.parseInt(mRepeats[j]) == 1) {
                                mon = 1;//月
                            } else if (Integer.parseInt(mRepeats[j]) == 2) {
                                tue = 1;//火
                            } else if (Integer.parseInt(mRepeats[j]) == 3) {
                                wed = 1;//水
                            } else if (Integer.parseInt(mRepeats[j]) == 4) {
                                thu = 1;//木
                            } else if (Integer.parseInt(mRepeats[j]) == 5) {
                                fri = 1;//金
                            } else if (Integer.parseInt(mRepeats[j]) == 6) {
                                sat = 1;//土
                            } else if (Integer.parseInt(mRepeats[j]) == 0) {
                                sun = 1;//日
                            }
                        }
                        week = String.valueOf(sun) + String.valueOf(mon) + String.valueOf(tue) + String.valueOf(wed) + String.valueOf(thu) + String.valueOf(fri) + String.valueOf(sat);
                    } else {
                        week = "0000000";
                    }
                    // JID is a static field of AppointmentAddActivity, so the target is whatever
                    // that field holds at click time.
                    String jids = AppointmentAddActivity.JID;
                    // Hour and minute go out unpadded, e.g. 7 becomes "7".
                    String hours = String.valueOf(hour);
                    String minutes = String.valueOf(minute);
                    String weeks = week;
                    String scheNames = scheName;
                    String action = "ModSchedTime";
                    String opens = open;
                    String mids = mid;
                    String deviceinfo[] = {jids, hours, minutes, weeks, scheNames, action, opens, mids};
                    Intent intent = new Intent();
                    intent.setAction("com.elnolor.anbot.clean_switch");
                    intent.putExtra("deviceinfo", deviceinfo);
                    LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);

                }
            });
            String time_hour;
            String time_minute;
            // Pads to two digits: hour 7 and minute 5 show as "07:05", while values of 10 and
            // above are used as they are.
            if (appointment.getHour() >= 10) {
                time_hour = "" + appointment.getHour();
            } else {
                time_hour = "0" + appointment.getHour();
            }

            if (appointment.getMinute() >= 10) {
                time_minute = "" + appointment.getMinute();
            } else {
                time_minute = "0" + appointment.getMinute();
            }
            holder.time.setText(time_hour + ":" + time_minute);
            String day = appointment.getRepeatTime();
            StringBuffer dateString = new StringBuffer();
            String[] four = null;
            // One trailing comma is dropped before splitting, and each remaining entry is used as
            // an index into R.array.weeks, so every value must be a valid index; e.g. "1,2," lists
            // the names at 1 and 2, separated by spaces.
            if (day != null && !TextUtils.isEmpty(day) && !(day.equalsIgnoreCase(""))) {
                if (day.endsWith(",")) {
                    day = day.substring(0, day.length() - 1);
                }
                four = day.split(",");
                String[] weekDays = mcontext.getResources().getStringArray(R.array.weeks);
                for (int i = 0; i < four.length; i++) {
                    dateString.append(weekDays[Integer.valueOf(four[i])] + " ");
                }
            } else {
                dateString.append(mcontext.getString(R.string.appointment_frequency_never));
            }
            // The summary is chosen in this order: isWeekEnd, then isWorkDay, then exactly seven
            // entries for every day, and otherwise the built list of day names or the never text.
            if (appointment.isWeekEnd) {
                holder.replytime.setText(mcontext.getString(R.string.weekday));
            } else if (appointment.isWorkDay) {
                holder.replytime.setText(mcontext.getString(R.string.workday));
            } else if (four != null && four.length == 7) {
                holder.replytime.setText(mcontext.getString(R.string.everyday));
            } else {
                holder.replytime.setText(dateString.toString());
            }


        }
        return convertView;
    }

}
