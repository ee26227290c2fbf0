/*
 * Binds a list of Appointment objects to list rows that show a time, the repeat days, an alarm
 * toggle and an optional edit icon, and turns taps on the toggle into schedule-change broadcasts.
 * getView inflates a row only when no recycled view is passed in, and ViewHolder caches that row's
 * views in the view's tag so later binds reuse them. A toggle tap flips the appointment's
 * openAlarm flag in the list this adapter holds. It then sends a local broadcast with action
 * com.elnolor.anbot.clean_switch carrying a string array: the JID from AppointmentAddActivity,
 * hour, minute, seven day flags, the schedule name, ModSchedTime, then 1 for on or 0 for off, and
 * a trailing null.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor is stored as given, so toggle taps change the caller's
	 * Appointment objects in place; a null list makes the adapter report zero rows.
	 */
	private List<Appointment> mlist;

	private Context mcontext;

	/**
	 * When true, every row shows the edit icon; it is set only by the constructor.
	 */
	private boolean isedit = false;
	
	public AppointmentAdapter(Context context, List<Appointment> list , boolean flag) {

		this.mcontext = context;
		this.mlist = list;
		this.isedit = flag;
	}

	public int getCount() {

		if (mlist != null) {
			return mlist.size();
		}

		return 0;
	}

	public Object getItem(int position) {
		if (mlist != null) {

			return mlist.get(position);
		}

		return null;
	}

	public long getItemId(int position) {
		// Uses the row position as the id.
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(mcontext, R.layout.unibot_item_appointment_01, null);

			// The ViewHolder constructor stores itself as the view's tag, so the new object need
			// not be kept here; getTag below reads it back.
			new ViewHolder(convertView);

        }

		// Any exception while binding a row is printed, and the row is returned as far as it was
		// filled in.
		try {

			 Appointment appointment = mlist.get(position);

			final ViewHolder holder = (ViewHolder) convertView.getTag();

			if (appointment.isOpenAlarm()) {

				holder.alarmOpenToggle.setSelected(true);
			} else {
				holder.alarmOpenToggle.setSelected(false);
			}
			// Storing the position on the toggle lets the listener read back the row it currently
			// shows, even after the view has been recycled for another position.
			holder.alarmOpenToggle.setTag(position);

			holder.alarmOpenToggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = (Integer)holder.alarmOpenToggle.getTag();
					if (!mlist.get(position).isOpenAlarm()) {

						mlist.get(position).setOpenAlarm(true);
						
						//修改服务器闹钟
						int hour =	mlist.get(position).hour;
						int min =	mlist.get(position).minute;
						String jid = AppointmentAddActivity.JID;
						String jid2 = mlist.get(position).ScheName;
						String str[] = mlist.get(position).repeatTime.toString().split(",");
						int zero = 0,one = 0,two = 0,three = 0,four = 0,five = 0,six = 0;
						// Every comma-separated entry must parse as an integer, or parseInt throws
						// inside this listener; the catch in getView does not cover it, since the
						// listener runs later on a tap. Entries 0 and 7 both set the Sunday flag,
						// and values outside 0 to 7 set no flag.
						if(!mlist.get(position).repeatTime.toString().equalsIgnoreCase("")){
						   for (int i = 0; i < str.length; i++) {
							   if(Integer.parseInt(str[i]) == 1){
								   one = 1;
							   }else if(Integer.parseInt(str[i]) ==2){
								   two = 1;
							   }else if(Integer.parseInt(str[i]) ==3){
								   three = 1;
							   }else if(Integer.parseInt(str[i]) == 4){
								   four = 1;
							   }else if(Integer.parseInt(str[i]) == 5){
								   five = 1;
							   }else if(Integer.parseInt(str[i]) == 6){
								   six = 1;
							   }else if(Integer.parseInt(str[i]) == 0 || Integer.parseInt(str[i]) == 7){
								   zero = 1;
							   }
						    }
						 // Seven flags, Sunday (day 0) first, then days 1 to 6. For example, repeatTime
						 // "1,3,0" gives "1101000".
						 String strNumber = String.valueOf(zero) +String.valueOf(one)+String.valueOf(two)+
								 String.valueOf(three) +String.valueOf(four)+String.valueOf(five)+
								 String.valueOf(six);
						 String[] deviceinfo = new String[]{jid,String.valueOf(hour),
								 String.valueOf(min),strNumber,jid2,"ModSchedTime","1",null};
						 Intent intent = new Intent();
					     intent.setAction("com.elnolor.anbot.clean_switch");
					     intent.putExtra("deviceinfo", deviceinfo);
						 LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
					  }else{
						  // With no repeat days, all seven flags are sent cleared.
						  String strNumber = "0000000";
						  String[] deviceinfo = new String[]{jid,String.valueOf(hour),
								 String.valueOf(min),strNumber,jid2,"ModSchedTime","1",null};
						 Intent intent = new Intent();
					     intent.setAction("com.elnolor.anbot.clean_switch");
					     intent.putExtra("deviceinfo", deviceinfo);
						 LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
					  }
						// The toggle's selected state is updated directly, without
						// notifyDataSetChanged.
						holder.alarmOpenToggle.setSelected(true);

					} else {
						// Builds the same payload as the branch above, except that it ends with
						// "0" to switch the schedule off.
						mlist.get(position).setOpenAlarm(false);
						//修改服务器闹钟
						int hour =	mlist.get(position).hour;
						int min =	mlist.get(position).minute;
						String jid = AppointmentAddActivity.JID;
						String jid2 = mlist.get(position).ScheName;
                        String str[] = mlist.get(position).repeatTime.toString().split(",");
                        int zero = 0,one = 0,two = 0,three = 0,four = 0,five = 0,six = 0;
						if(!mlist.get(position).repeatTime.toString().equalsIgnoreCase("")){
						   for (int i = 0; i < str.length; i++) {
							   if(Integer.parseInt(str[i]) == 1){
								   one = 1;
							   }else if(Integer.parseInt(str[i]) ==2){
								   two = 1;
							   }else if(Integer.parseInt(str[i]) ==3){
								   three = 1;
							   }else if(Integer.parseInt(str[i]) == 4){
								   four = 1;
							   }else if(Integer.parseInt(str[i]) == 5){
								   five = 1;
							   }else if(Integer.parseInt(str[i]) == 6){
								   six = 1;
							   }else if(Integer.parseInt(str[i]) == 0 || Integer.parseInt(str[i]) == 7){
								   zero = 1;
							   }
						    }
						 String strNumber = String.valueOf(zero) +String.valueOf(one)+String.valueOf(two)+
								 String.valueOf(three) +String.valueOf(four)+String.valueOf(five)+
								 String.valueOf(six);
						 String[] deviceinfo = new String[]{jid,String.valueOf(hour),
								 String.valueOf(min),strNumber,jid2,"ModSchedTime","0",null};
						 Intent intent = new Intent();
					     intent.setAction("com.elnolor.anbot.clean_switch");
					     intent.putExtra("deviceinfo", deviceinfo);
						 LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
					  }else{
						  String strNumber = "0000000";
						  String[] deviceinfo = new String[]{jid,String.valueOf(hour),
								 String.valueOf(min),strNumber,jid2,"ModSchedTime","0",null};
						 Intent intent = new Intent();
					     intent.setAction("com.elnolor.anbot.clean_switch");
					     intent.putExtra("deviceinfo", deviceinfo);
						 LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
					  }
						
						holder.alarmOpenToggle.setSelected(false);
					}

				}
			});
			
 

			String hour;
			// Pads single digits with a zero, so hour 7 and minute 5 show as "07:05".
			if (appointment.getHour() >= 10) {
				hour = appointment.getHour() + "";
			} else {
				hour = "0" + appointment.getHour();
			}

			String min;
			if (appointment.getMinute() >= 10) {

				min = appointment.getMinute() + "";

			} else {
				min = "0" + appointment.getMinute();
			}
			holder.time.setText(hour + ":" + min);

			String temp = appointment.getRepeatTime();
			StringBuffer repeat = new StringBuffer();
			int days = 0;
			if (temp == null || temp.equalsIgnoreCase("")) {

				// Null or empty repeat text shows the R.string.nerve label instead of day names.
				repeat.append(mcontext.getString(R.string.nerve));

			} else {
				
				if (temp.endsWith(",")) {
					temp = temp.substring(0, temp.length() - 1);
				}

				String[] repeatTime = temp.split(",");
				// days counts the split entries, not distinct days, so the every-day text appears
				// only when there are exactly seven entries.
				days = repeatTime.length;

				String[] weekname = mcontext.getResources().getStringArray(
						R.array.weeks);

				for (int i = 0; i < repeatTime.length; i++) {
				// day 7 maps to the first entry of the week names
					if(repeatTime[i].equals("7")){
						
						String ssid=weekname[Integer.valueOf(0)]+", ";
						repeat.append(ssid);
					}else{
						
						// Other entries index the week-name array directly, so "1,3" shows
						// weekname[1] and weekname[3] joined by ", ".
						String ssidtwo=weekname[Integer.valueOf(repeatTime[i])]+", ";
						repeat.append(ssidtwo);
					}
					
				}
				// Drops the ", " after the last day.
				repeat.setLength(repeat.length() - 2);
			}

			// All seven days read as every day.
			if (days == 7) {
				holder.replytime.setText(mcontext.getString(R.string.everyday));
			} else {
				holder.replytime.setText(repeat.toString());
			}
			
			// Sets visibility both ways, because a recycled view may still carry the state from
			// its previous row.
			if (isedit) {
				holder.edit_logo.setVisibility(View.VISIBLE);
			}else{
				holder.edit_logo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		
		}

		return convertView;
	}

	/**
	 * Holds the four views of one row; it is created once per inflated view and attached to that
	 * view as its tag.
	 */
	class ViewHolder {

		ImageView alarmOpenToggle;
		TextView time;
		TextView replytime;
		ImageView edit_logo;
		

		public ViewHolder(View itemView) {

			alarmOpenToggle = (ImageView) itemView
					.findViewById(R.id.alarmOpenToggle);

			time = (TextView) itemView.findViewById(R.id.time);

			replytime = (TextView) itemView.findViewById(R.id.replytime);
			
			edit_logo = (ImageView) itemView.findViewById(R.id.edit_logo);

			itemView.setTag(this);
		}
	}

}
