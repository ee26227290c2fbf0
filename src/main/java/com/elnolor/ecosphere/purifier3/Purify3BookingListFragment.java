/*
 * Lists the purifier's schedules and lets the user switch each one on or off, delete it, open it
 * for editing or add a new one. onActivityCreated sets up the action bar, registers a receiver,
 * gets the data manager from a Purify3Callback host, sends two query commands and shows a progress
 * dialog. The list arrives only through the schedule list broadcast, which replaces the held list,
 * swaps between the empty view and the list and refreshes the adapter. Deleting sends a command
 * and waits for the success broadcast before the row goes away; tapping a row or the add button
 * opens Purify3BooklingAddFragment.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.view.DrawerListVew;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;

/**
 * 空气净化器预约列表Fragment
 */
public class Purify3BookingListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PurifyBookingListAdapter purifyBookingListAdapter;
	private FragmentActivity mActivity;
	private LinearLayout noData;
	private DrawerListVew schduleListView;
	/**
	 * Replaced by the data manager's list on each broadcast; the adapter reads this field on every
	 * call, so it follows the new list after notifyDataSetChanged.
	 */
	private ArrayList<CleanScheduleInfo> schdules = new ArrayList<CleanScheduleInfo>();
	private AirPurifierCommand air;
	private ECOActionBar mECOActionBar;
	private Purify3DataManager mDataManager;
	private String[] arrWeek;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"BROADCAST_RECEIVE_SCHEDULE_LIST")) {
				// Each arriving list ends the progress dialog shown in onActivityCreated or by a
				// delete.
				AnimationDialog.getInstance().cancle(mActivity);
				schdules = mDataManager.getSchdules();
				// An empty list shows the noData view in place of the list; otherwise the list is
				// shown again.
				if(schdules.size()==0){
					noData.setVisibility(View.VISIBLE);
					schduleListView.setVisibility(View.GONE);
				}else{
					noData.setVisibility(View.GONE);
					schduleListView.setVisibility(View.VISIBLE);
				}
				purifyBookingListAdapter.notifyDataSetChanged();			
			}else if(intent.getAction().equals("BROADCAST_RECEIVE_DEL_SCHEDULE_SUCESS")){
				AnimationDialog.getInstance().cancle(mActivity);
				schdules = mDataManager.getSchdules();
				String del_scheName=intent.getStringExtra("delschename");
				int index=-1;
				// The last entry with the deleted name wins if names repeat. The robot's new list may
				// already have replaced the held one (it follows the answer), and then holds no such row.
				for (int i = 0; i < schdules.size(); i++) {
					if(schdules.get(i).getSchduleName().equals(del_scheName)){
						index=i;
					}
				}
				if (index >= 0) schdules.remove(index);
				// Only the empty case switches views here; a list that still has rows is already
				// visible.
				if(schdules.size()==0){
					noData.setVisibility(View.VISIBLE);
					schduleListView.setVisibility(View.GONE);
				}
				// Closes any open delete control on the rows before redrawing.
				schduleListView.setDeleteShown(false);
				purifyBookingListAdapter.notifyDataSetChanged();
			}
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.purify3_booking_layout,
				null);
		mECOActionBar = (ECOActionBar) v.findViewById(R.id.eco_action_bar);
		noData = (LinearLayout) v.findViewById(R.id.nodata);
		schduleListView = (DrawerListVew) v.findViewById(R.id.pur_listview);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mECOActionBar.setTitle(mActivity.getString(R.string.booking_list_title));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.addRightButton(R.drawable.add, R.id.add_plan, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECEIVE_SCHEDULE_LIST");
		filter.addAction("BROADCAST_RECEIVE_DEL_SCHEDULE_SUCESS");
		getActivity().registerReceiver(mReceiver, filter);
		air = new AirPurifierCommand();
		arrWeek = getResources().getStringArray(R.array.weeks);
		// The host must implement Purify3Callback; otherwise mDataManager stays null and the next
		// sendCommand throws NullPointerException.
		if (getActivity() instanceof Purify3Callback) {
			mDataManager = ((Purify3Callback) getActivity()).getDataManager();
		}
		// Two queries go out here, and the list fills only when BROADCAST_RECEIVE_SCHEDULE_LIST
		// comes back.
		mDataManager.sendCommand(air.getCleanTime());
		mDataManager.sendCommand(air.getSchedInfo());
		purifyBookingListAdapter = new PurifyBookingListAdapter();
		// The list stays hidden until the first result decides between it and the noData view.
		schduleListView.setVisibility(View.GONE);
		schduleListView.setAdapter(purifyBookingListAdapter);
		AnimationDialog.getInstance().showProgress(mActivity);
		schduleListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, through the cached activity.
		mActivity.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		int vId=v.getId();
		if(vId==com.example.ecosphere.R.id.back){
			mActivity.getSupportFragmentManager().popBackStack();
		}
		// A separate if, not else-if; the ids differ, so at most one branch runs.
		if(vId==R.id.add_plan){
			Purify3BooklingAddFragment purify3BooklingAddFragment=new Purify3BooklingAddFragment();
			FragmentTransferControl.openFragment(mActivity, "booking_add", purify3BooklingAddFragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Clicks are ignored while canClick is false; position indexes schdules directly, so the
		// adapter and this lookup must read the same list.
		if (schduleListView.canClick()) {
			
			CleanScheduleInfo info = schdules.get(position);
			Purify3BooklingAddFragment purify3BooklingAddFragment=new Purify3BooklingAddFragment();
			Bundle bundle = new Bundle();
			// The chosen schedule goes to the add fragment under "scheduleinfo"; the add button
			// passes no arguments.
			bundle.putSerializable("scheduleinfo", info);
			purify3BooklingAddFragment.setArguments(bundle);
			FragmentTransferControl.openFragment(mActivity, "booking_add", purify3BooklingAddFragment);
		}
	}

		
	/**
	 * Reads the outer schdules field on every call, so replacing that field and notifying is
	 * enough to redraw.
	 */
	public class PurifyBookingListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schdules.size();
		}
		@Override
		public Object getItem(int position) {
			return schdules.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell schedules apart.
			return 0;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final CleanScheduleInfo scheduleInfo = (CleanScheduleInfo)getItem(position);
			Log.i("wxkly","getView called "+getCount());
			
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own schedule.
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.purify3_bookingitem_layout, null);
			final TextView starttime = (TextView) convertView
					.findViewById(R.id.start_time);
			final TextView repeat_time = (TextView) convertView
					.findViewById(R.id.repeat_time);
			TextView purify3_delete=(TextView) convertView
					.findViewById(R.id.purify3_delete);
			purify3_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v){
					String deviceClass = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
					String userId = MyDeebotManager.getInstance().getJid();
					// The client id is the Jid up to '@', e.g. "name@domain" gives "name"; a Jid
					// without '@' makes indexOf return -1 and substring throw.
					String clientId = userId.substring(0, userId.indexOf("@"));
					BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, clientId);
					AnimationDialog.getInstance().showProgress(mActivity);
					// Schedules are deleted by name; the row stays until the success broadcast
					// removes it.
					mDataManager.sendCommand(air.deleteDataAndTime(scheduleInfo.getSchduleName()));
				}
			});
			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.booking_checkbox);
			// The row's state is set before the listener, so binding a row sends no modify command.
			cb.setChecked(scheduleInfo.isOn());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The same name is sent as both old and new name, with the held hour, minute
					// and weekdays, and "1" for on or "0" for off.
					mDataManager.sendCommand(air.ModSchedTimeClean(scheduleInfo.getHour(),scheduleInfo.getMinute(), scheduleInfo.getWeekDay(),scheduleInfo.getSchduleName(),scheduleInfo.getSchduleName(),isChecked ? "1" : "0"));
					
				}
				
			});
			String minute="";
			// Minutes below ten get a leading zero while hours do not: 7 and 5 show as "7:05", 14
			// and 30 as "14:30".
			if(scheduleInfo.getMinute()>=0 && scheduleInfo.getMinute()<10){
				minute="0"+scheduleInfo.getMinute();
			}else{
				minute=scheduleInfo.getMinute()+"";
			}
			starttime.setText(scheduleInfo.getHour() + ":" + minute);
			repeat_time.setText(Purify3HelperUtil.repeatTime(mActivity, scheduleInfo.getWeekDay()));
			return convertView;
		}
	}


	
}
