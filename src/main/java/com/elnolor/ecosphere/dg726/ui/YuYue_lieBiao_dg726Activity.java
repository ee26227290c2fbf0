/*
 * Shows the cleaning appointments of the robot picked by the "jid" extra, swipe to delete them,
 * and opens the add or edit screens. onCreate resolves the device, and every onResume fetches the
 * schedules again through GetSched. The fetched schedules are copied into the device module's
 * schedule list. That same list backs the adapter, and list positions index straight into it.
 * Deleting an entry removes it from that list after the robot confirms, so the screen and the
 * cached module state change together.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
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

/**
 * Sweeping robot appointment list.
 */
public class YuYue_lieBiao_dg726Activity extends BaseActivity {
	
	private static final String TAG = YuYue_lieBiao_dg726Activity.class.getSimpleName();
	/**
	 * Resolved once from the "jid" extra. Its device module holds the schedule list that the
	 * adapter and both click listeners share.
	 */
	private CommonDevice mDevice;
	private SwipeMenuListView mSwipeListView;
	/**
	 * Rebuilt on every non-empty fetch; delSched only calls notifyDataSetChanged on it.
	 */
	private YuYue_ListView_Adapter mAppointmentAdapter;
	/**
	 * Empty-state layout, shown instead of the list whenever no schedules remain.
	 */
	private LinearLayout mLLEmpty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_liebiao_dg726);
		mLLEmpty = (LinearLayout) findViewById(R.id.lly_wu);
		initSwipeView();
		
		// A jid unknown to DeviceManager closes the screen at once, since every later step
		// dereferences mDevice.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if (mDevice == null) {
			finish();
			return;
		}
	}

	public void back(View view) {
		finish();
		// 0 means no enter animation for the screen underneath; this one slides out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	public void title_right(View view) {
		// The add screen gets the same jid, so it works on the same robot.
		Intent intent = new Intent(this, Yuyue_Add_dg726Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("jid", getIntent().getStringExtra("jid"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Initialize the slide-to-delete function of the list.
	 */
	private void initSwipeView() {
		mSwipeListView = (SwipeMenuListView) findViewById(R.id.listView);

		// Slide menu creation listener
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// Add delete button.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						YuYue_lieBiao_dg726Activity.this);
				// The single delete button is red-orange and 65 dp wide, converted to pixels for
				// the current screen density.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(DensityUtil.dip2px(
						getApplicationContext(), 65));
				deleteItem.setTitle(getString(R.string.random_deebot_delete));
				deleteItem.setTitleColor(getResources().getColor(R.color.white_common));
				deleteItem.setTitleSize(14);
				// Only this one item is added, so it always arrives as index 0 in the click
				// listener.
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeListView.setMenuCreator(creator);
		// The slide menu click listener.
		mSwipeListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
												   int index) {
						// Position matches the module list because getAppointList filled that list
						// with exactly the items the adapter shows.
						Schedule schedule = mDevice.getmDeviceModule().getmSchedules().get(position);
						switch (index) {
							case 0:
								// Delete
								delSched(schedule,position);
								break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});

		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "position--->" + position);
				Intent intent = new Intent(YuYue_lieBiao_dg726Activity.this, YuYue_Update_dg726Activity.class);
				Schedule schedule = mDevice.getmDeviceModule().getmSchedules().get(position);
				Bundle bundle = new Bundle();
				// The edit screen gets the schedule itself, the jid and the position as a string;
				// for example, row 2 is sent as "2".
				bundle.putSerializable("schedule", schedule);
				bundle.putString("jid", getIntent().getStringExtra("jid"));
				bundle.putString("item", position + "");
				intent.putExtras(bundle);
				startActivity(intent);

			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching again on every resume makes entries added or edited on the other screens show
		// up on return.
		getAppointList();
	}

	/**
	 * Get the appointment list.
	 */
	public void getAppointList() {
		showProgressDialog();
		mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
			@Override
			public void onResult(ArrayList<Schedule> schedules) {
				if (schedules!=null){
					LogUtil.i(TAG,"===> GetSched onResult schedules ="+schedules.size());
				}else{
					LogUtil.i(TAG,"===> GetSched onResult schedules = null");
				}
				// A null or empty result only swaps in the empty view. The cached module list and
				// the appointment flag stay as they were.
				if (schedules == null || schedules.size() == 0) {
					mLLEmpty.setVisibility(View.VISIBLE);
					mSwipeListView.setVisibility(View.GONE);
				} else {
					mDevice.getmDeviceModule().setmHasAppointment(true);
					mLLEmpty.setVisibility(View.GONE);
					mSwipeListView.setVisibility(View.VISIBLE);
					// Clearing before addAll makes the module list mirror the latest fetch instead
					// of piling up duplicates.
					mDevice.getmDeviceModule().getmSchedules().clear();
					mDevice.getmDeviceModule().getmSchedules().addAll(schedules);
					// The adapter wraps the module's list itself, so delSched can remove from that
					// list and just notify.
					mAppointmentAdapter = new YuYue_ListView_Adapter(
							YuYue_lieBiao_dg726Activity.this, mDevice.getmDeviceModule().getmSchedules(),
							mDevice.getmRobot());
					mSwipeListView.setAdapter(mAppointmentAdapter);
				}
				dismissProcessDialog();
			}
			@Override
			public void onErr(int err, String errDescribe) {
				// On failure the list keeps whatever it showed before, and only a toast reports
				// the load error.
				dismissProcessDialog();
				Toast.makeText(YuYue_lieBiao_dg726Activity.this,
						getString(R.string.random_deebot_load_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Delete Schedule
	 * @param item
	 * @param pos
     */
	public void delSched(Schedule item, final int pos) {
		String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
		// The product id is the JID up to the '@'; for example, "abc@host" gives "abc". The JID
		// must contain '@'.
		String productId = mDevice.getmJID().substring(0,mDevice.getmJID().indexOf("@"));
		BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass,productId);
		showProgressDialog();
		// The robot deletes the schedule by its name; the local list changes only in onResult.
		DeviceManager.getDevice(getIntent().getStringExtra("jid")).getmRobot().DelSched(item.name, new EcoRobotResponseListener<Object>() {
			@Override
			public void onResult(Object o) {
				// Position pos is removed only after the robot confirms, so the row and the
				// schedule stay aligned.
				mDevice.getmDeviceModule().getmSchedules().remove(pos);
				mAppointmentAdapter.notifyDataSetChanged();
				// Once the last entry is gone, the appointment flag is cleared and the empty view
				// replaces the list.
				if (mDevice.getmDeviceModule().getmSchedules().isEmpty()) {
					mDevice.getmDeviceModule().setmHasAppointment(false);
					mLLEmpty.setVisibility(View.VISIBLE);
					mSwipeListView.setVisibility(View.GONE);
				}
				dismissProcessDialog();
			}

			@Override
			public void onErr(int i, String s) {
				// A failed delete leaves the list and the module state untouched.
				dismissProcessDialog();
			}
		});

	}

}
