/*
 * Adapts a list of Schedule entries to a ListView, one row per schedule. Each row shows the start
 * time, a text for the repeat days and an on/off switch image, and the row's views are cached in a
 * Holder kept in the view's tag. Tapping the switch area flips the schedule's on flag in the
 * adapter's list, sends the changed schedule to the robot with ModSched, and redraws when the
 * reply comes.
 */
package com.elnolor.ecosphere.dg726.ui;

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

public class YuYue_ListView_Adapter extends BaseAdapter{
	private Context context;
	private ArrayList<Schedule> list;
    private String tag = YuYue_ListView_Adapter.class.getSimpleName();
	private EcoAllRobot ecoallRobot;
	/**
	 * The list is kept by reference, so any change to it, including the switch taps below, shows
	 * on the next redraw.
	 */
	public YuYue_ListView_Adapter(Context context,ArrayList<Schedule> list,EcoAllRobot ecoallRobot){
		this.context = context;
		this.list = list;
		this.ecoallRobot= ecoallRobot;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Schedule sched = list.get(position);
		Holder holder;
		// A recycled view already carries its Holder in its tag. A new view is inflated and gets
		// its Holder attached, so later reuse finds it.
		if (convertView!=null) {
			holder=(Holder)convertView.getTag();
		}else{
			holder=new Holder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.yuyue_listview_adapter, null);
			holder.lly = (LinearLayout) convertView.findViewById(R.id.lly);
			holder.lly_kaiGuan=(LinearLayout) convertView.findViewById(R.id.lly_kaiGuan);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_week=(TextView) convertView.findViewById(R.id.tv_week);
			holder.img_kaiGuan=(ImageView) convertView.findViewById(R.id.img_kaiGuan);
			
			convertView.setTag(holder);
		}
		if(sched!=null){
			// Only the minute is padded: hour 9 and minute 5 give "9:05".
			String m = String.valueOf(sched.minute);
			if (m.length()<2) {
				m="0"+m;
			}
			holder.tv_time.setText(sched.hour+":"+m);
			
			
			ArrayList<Day> repeat = sched.repeat;
			StringBuffer sb_week = new StringBuffer();
			// One char per day, Sunday first; '1' marks a repeat day
			String week = Day.getWeekStr(sched.repeat);
        	// An empty week string leaves the day text blank. Four patterns map to fixed texts.
        	// Any other string lists weeks[j] plus a space for each '1' at index j, so "0101000"
        	// gives the names at indexes 1 and 3.
        	if(!TextUtils.isEmpty(week)){
	            if(week.equalsIgnoreCase("0000000")){
	            	sb_week.append(context.getString(R.string.dg726_yongBu));
	            }else if(week.equalsIgnoreCase("1111111")){
	            	sb_week.append(context.getString(R.string.random_deebot_everyday));
	            }else if(week.equalsIgnoreCase("0111110")){
					sb_week.append(context.getString(R.string.random_deebot_workday));
	            }else if(week.equalsIgnoreCase("1000001")){
					sb_week.append(context.getString(R.string.random_deebot_weekend));
	            }else{
					String[] weeks = context.getResources().getStringArray(R.array.weeks);
		            for(int j=0;j<week.length();j++){
		        		char c = week.charAt(j);
		        		if(c=='1'){
		        			sb_week.append(weeks[Integer.valueOf(j)]+" ");
		        		}
		            }
	            }
        	}			
			holder.tv_week.setText(sb_week.toString());
			// An enabled schedule gets a white row background and the checked switch, while a
			// disabled one only gets the normal switch image.
			if(sched.on==true){
				holder.lly.setBackgroundResource(R.color.all_white);
				holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_checked);
			}else{
				holder.img_kaiGuan.setBackgroundResource(R.drawable.switch_nomal);
			}
		}
		// The listener is set on every call and replaces the one from the row's previous use, so a
		// recycled view acts on its current position.
		holder.lly_kaiGuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag flips in the shared list before the request is sent. A success only
				// redraws the rows, and an error flips it back and redraws the rows.
				final Schedule sChanged=list.get(position);
				if(sChanged.on==true){
					sChanged.on=false;
				}else{
					sChanged.on=true;
				}
				LogUtil.i(tag, "name---->"+sched.name);
				ecoallRobot.ModSched(sChanged.name, sChanged, new EcoRobotResponseListener<Object>() {
					@Override
					public void onResult(Object info) {
						notifyDataSetChanged();
					}
					
					@Override
					public void onErr(int err, String msg) {
						sChanged.on=!sChanged.on;
						notifyDataSetChanged();
					}
				});
			}
		});
		return convertView;
	}
	
	private class Holder{
		LinearLayout lly;
		LinearLayout lly_kaiGuan;
		TextView tv_time,tv_week;
		ImageView img_kaiGuan;
	}
	
}
