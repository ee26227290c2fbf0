/*
 * Shows a device's stored schedules, reloaded from the robot each time the screen resumes, and
 * lets the user delete one by swiping its row or edit one by tapping it. The device is found
 * through the "jid" extra, and its module's schedule list is the single store: getAppointList
 * refills it and hands it to a new AppointmentAdapter, the swipe and tap handlers index into it by
 * row position, and delSched removes from it once the robot confirms. Adding and editing both
 * happen in AppointmentAddActivity, which receives the same "jid".
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuCreator;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuItem;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class AppointmentActivity extends BaseActivity {

	private static final String TAG = AppointmentActivity.class.getSimpleName();
	
	private SwipeMenuListView mSwipeListView;
	private AppointmentAdapter mAppointmentAdapter;
	private LinearLayout mLLEmpty;
	/**
	 * Resolved once in onCreate; every handler reaches the schedule list and the robot through it.
	 */
	private CommonDevice mDevice;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_deebot_activity_appointment);
		mLLEmpty = (LinearLayout) findViewById(R.id.lly_wu);
		initSwipeView();
		// If no device matches the extra, the screen closes.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if(null == mDevice) {
			finish();
		}
	}

	public void back(View v) {
		finish();
		// Passing 0 gives the screen underneath no enter animation while this one slides out to
		// the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	public void title_right(View v) {
		// Unlike a row tap, no "schedule" extra is sent, so the add screen starts with no existing
		// entry.
		Intent in = new Intent(this, AppointmentAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("jid", getIntent().getStringExtra("jid"));
		in.putExtras(bundle);
		startActivity(in);
	}

	private void initSwipeView() {
		mSwipeListView = (SwipeMenuListView) findViewById(R.id.listView);

		// Each row gets one red button 65 dp wide; being the only item, it arrives as index 0 in
		// the menu click handler.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(AppointmentActivity.this);
				item.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				item.setWidth(DensityUtil.dip2px(getApplicationContext(), 65));
				item.setTitle(getString(R.string.random_deebot_delete));
				item.setTitleColor(getResources().getColor(R.color.white_common));
				item.setTitleSize(14);
				menu.addMenuItem(item);
			}
		};

		mSwipeListView.setMenuCreator(creator);
		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// The position indexes the module's list, which is the same object the adapter
				// draws from, so row and entry match.
				ArrayList<Schedule> schedules = mDevice.getmDeviceModule().getmSchedules();
				final Schedule schedule = schedules.get(position);
				switch (index) {
					case 0:
						delSched(schedule, position);
						break;
				}
				return false;
			}
		});

		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tap passes the chosen schedule as a Serializable with the "jid", so the add
				// screen opens on that entry.
				Intent in = new Intent(AppointmentActivity.this, AppointmentAddActivity.class);
				ArrayList<Schedule> schedules = mDevice.getmDeviceModule().getmSchedules();
				Schedule schedule = schedules.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("schedule", schedule);
				bundle.putString("jid", getIntent().getStringExtra("jid"));
				in.putExtras(bundle);
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes changes saved in the add screen appear on return.
		getAppointList();
	}

	/**
	 * Shows progress, asks the robot for its schedules and, on success, either fills the list or
	 * shows the empty view; the dialog is dismissed on both paths.
	 */
	public void getAppointList(){
		showProgressDialog();
		mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
			@Override
			public void onResult(ArrayList<Schedule> result) {
				if(result != null) {
					LogUtil.i(TAG, "===> GetSched onResult schedules =" + result.size());
				} else {
					LogUtil.i(TAG, "===> GetSched onResult schedules = null");
				}
				// A null and an empty result both lead to the empty view; that branch leaves the
				// module list and its has-appointment flag as they were.
				if(result != null && result.size() != 0){
					mDevice.getmDeviceModule().setmHasAppointment(true);
					mLLEmpty.setVisibility(View.GONE);
					mSwipeListView.setVisibility(View.VISIBLE);
					// Clearing and refilling keeps the same list object that the handlers read by
					// position.
					mDevice.getmDeviceModule().getmSchedules().clear();
					mDevice.getmDeviceModule().getmSchedules().addAll(result);
					// A fresh adapter is built on every successful load, bound to the module's
					// list and the robot.
					mAppointmentAdapter = new AppointmentAdapter(AppointmentActivity.this,
							mDevice.getmDeviceModule().getmSchedules(), mDevice.getmRobot());
					mSwipeListView.setAdapter(mAppointmentAdapter);
				} else {
					mLLEmpty.setVisibility(View.VISIBLE);
					mSwipeListView.setVisibility(View.GONE);
				}
				dismissProcessDialog();
			}

			@Override
			public void onErr(int error, String errMsg) {
				dismissProcessDialog();
				// On failure the list already shown stays, and only a short load-error toast
				// appears.
				Toast.makeText(AppointmentActivity.this,
						AppointmentActivity.this.getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a usage event, then asks the robot to delete the schedule by name, and removes the row
	 * only after success.
	 */
	public void delSched(final Schedule schedule, final int position) {
		showProgressDialog();
		String jid = getIntent().getStringExtra("jid");
		CommonDevice device = DeviceManager.getDevice(jid);
		String cls = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
		String jidA = mDevice.getmJID();
		// The id is the "jid" text before its first '@', e.g. "abc@host" gives "abc".
		String did = jidA.substring(0, jidA.indexOf("@"));
		// The event is sent before the delete request, so it is recorded even if the delete then
		// fails.
		BigdataManager.getInstance().send("APPOINTMENT_DEL", cls, did);
		device.getmRobot().DelSched(schedule.name, new EcoRobotResponseListener<Object>() {
			@Override
			public void onResult(Object result) {
				// Removes by the row position captured at swipe time from the list the adapter
				// shows.
				mDevice.getmDeviceModule().getmSchedules().remove(position);
				mAppointmentAdapter.notifyDataSetChanged();
				// When the last entry goes, the flag is cleared and the empty view replaces the
				// list.
				if (mDevice.getmDeviceModule().getmSchedules().isEmpty()) {
					mDevice.getmDeviceModule().setmHasAppointment(false);
					mLLEmpty.setVisibility(View.VISIBLE);
					mSwipeListView.setVisibility(View.GONE);
				}
				dismissProcessDialog();
			}

			@Override
			public void onErr(int error, String errMsg) {
				// A failed delete only closes the dialog; the list keeps the row.
				dismissProcessDialog();
			}
		});
	}
}
