/*
 * Draws each schedule as a row showing its time, its repeat days and an on/off switch, and lets
 * the switch toggle the schedule on the robot. Rows read straight from the list passed in, which
 * the activity passes as its device module's list, so removals made there show once
 * notifyDataSetChanged runs. Recycled rows reuse their child views through the Holder kept in the
 * view's tag.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Context;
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
	private ArrayList<Schedule> list;
	private Context context;
	private EcoAllRobot ecoallRobot;
	private String tag = AppointmentAdapter.class.getSimpleName();

	/**
	 * The list is kept by reference, not copied, so later changes to it change what is drawn.
	 */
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
		// The id is the position itself, so it shifts when entries before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Schedule sched = list.get(position);
		Holder holder;
		// A recycled view already carries its Holder, so the lookups below run only for newly
		// inflated rows.
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dn720_listitem_appointment, null);
			holder.lly = (LinearLayout) convertView.findViewById(R.id.lly);
			holder.lly_kaiGuan = (LinearLayout) convertView.findViewById(R.id.lly_kaiGuan);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.img_kaiGuan = (ImageView) convertView.findViewById(R.id.img_kaiGuan);
			convertView.setTag(holder);
		}
		if (sched != null) {
			String minute = String.valueOf(sched.minute);
			// Single-digit minutes get a leading zero, e.g. hour 9 and minute 5 show as "9:05".
			if(minute.length() < 2) {
				minute = "0" + minute;
			}
			holder.tv_time.setText(sched.hour + ":" + minute);
			ArrayList<Day> repeat = sched.repeat;
			StringBuffer buffer = new StringBuffer();
			// The repeat days become a string of '0' and '1' characters; four exact patterns map
			// to named labels.
			String weekStr = Day.getWeekStr(sched.repeat);
			if(!TextUtils.isEmpty(weekStr)){
				if (weekStr.equalsIgnoreCase("0000000")) {
					buffer.append(context.getString(R.string.random_deebot_never));
				} else if(weekStr.equalsIgnoreCase("1111111")) {
					buffer.append(context.getString(R.string.random_deebot_everyday));
				} else if(weekStr.equalsIgnoreCase("0111110")) {
					buffer.append(context.getString(R.string.random_deebot_workday));
				} else if(weekStr.equalsIgnoreCase("1000001")) {
					buffer.append(context.getString(R.string.random_deebot_weekend));
				} else {
					// Other patterns list the weeks-array entry for each '1', each followed by a
					// space, e.g. "0101000" gives entries 1 and 3.
					String[] stringArray = context.getResources().getStringArray(R.array.weeks);
					for(int i = 0; i < weekStr.length(); i++){
						if(weekStr.charAt(i) == '1'){
							buffer.append(stringArray[Integer.valueOf(i)] + " ");
						}
					}
				}
			}
			// An empty week string leaves the buffer empty, so the day text is cleared.
			holder.tv_week.setText(buffer.toString());
			if (sched.on) {
				holder.lly.setBackgroundResource(R.color.all_white);
				holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_checked);
			} else {
				holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_nomal);
			}
		}
		holder.lly_kaiGuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read at click time and its flag is flipped locally before the
				// request is sent. onErr flips the flag back and redraws the row.
				final Schedule item = list.get(position);
				// The flag is set from its current value, so each click inverts it.
				if (item.on) {
					item.on = false;
				} else {
					item.on = true;
				}
				LogUtil.i(tag, "name---->" + sched.name);
				ecoallRobot.ModSched(item.name, item, new EcoRobotResponseListener<Object>() {
					@Override
					public void onResult(Object result) {
						// On success the flag already holds the new value; redrawing updates the
						// switch image.
						notifyDataSetChanged();
					}

					@Override
					public void onErr(int error, String errMsg) {
						item.on = !item.on;
						notifyDataSetChanged();
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so getView avoids repeated lookups.
	 */
	private class Holder {
		LinearLayout lly;
		LinearLayout lly_kaiGuan;
		ImageView img_kaiGuan;
		TextView tv_time;
		TextView tv_week;
	}

}
