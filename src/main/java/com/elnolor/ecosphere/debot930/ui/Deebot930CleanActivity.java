/*
 * Cleaning screen built on the base robot activity. It sets up the map view and map data, shows
 * the clean fragment, and listens for in-app broadcasts that close the screen, rename the device,
 * reset a material or change the water level. Robot reports and map changes are passed on to the
 * clean fragment, most only while is930FragmentAlive holds. Turning to landscape pushes a land
 * fragment over the clean page, and going back to portrait pops it. parseError turns numeric error
 * codes into entries in deviceErrList, dialogs or toasts.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.purifier3.StatusBarCompat;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapChangeListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Deebot930CleanActivity extends Deebot930BaseActivity implements MapChangeListener {
	private String LOG_TAG = Deebot930CleanActivity.class.getName();
	
	private int schedSize;
	private MapInfo mapInfo;
	private String pathNum;
	public boolean isFirstOpen = true;
	/**
	 * Created by new930Fragment, which subclasses can override to supply their own fragment;
	 * setDeebot930CleanFragment can replace it later.
	 */
	protected Deebot930CleanFragment deebot930CleanFragment;
	private Deebot930LandFragment deebot930LandFragment;
	private Handler handler;
	/**
	 * Filled by parseError without duplicates; errors are never removed from it in this class.
	 */
	public ArrayList<DeviceErr> deviceErrList = new ArrayList<>();
	@Override
	protected void onAfterActivityCreate() {
		// Must run first: it sets dr930DeviceManager, which the map-change registration below
		// uses.
		super.onAfterActivityCreate();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.initSystemBar(Deebot930CleanActivity.this, R.color.blue_08538c);
		mDeebotMap = new EcoCleanGridMap(this);
		cleanMapData = new Clean930MapData(this);
		// The view and the data object are linked before map info and flags are applied, and both
		// are reachable through the base class getters.
		mDeebotMap.setMapData(cleanMapData);
		cleanMapData.setMapInfo(mapInfo);
		cleanMapData.setDE5G(false);
		// Makes this activity the robot's map-change callback, so onMapChange below receives map
		// updates.
		dr930DeviceManager.robot.SetMapChangeCb(this);
		
		handler = new Handler();
		
		//默认进入清扫页面，横屏切换为地图铺满全屏的页面
		new930Fragment();
		commitFragment(R.id.fragment_layout, (Fragment) deebot930CleanFragment, "Deebot930CleanFragment", true);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FINISH_ACTIVITY");
		intentFilter.addAction("ACTION_FROM_NICKNAMECHANGE");
		intentFilter.addAction("reset_material");
		intentFilter.addAction("water_changed");
		// On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of
		// this receiver; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}
	}
	
	protected void new930Fragment() {
		deebot930CleanFragment = new Deebot930CleanFragment();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only the four actions registered above, so one of these branches
			// always matches.
			if (intent.getAction().equals("FINISH_ACTIVITY")) {
				finish();
			} else if (intent.getAction().equals("ACTION_FROM_NICKNAMECHANGE")) {
				LogUtil.i("Deebot930CleanFragment", "receive nicknamechange");
				// The device is replaced before the title is rebuilt.
				device = (Device) intent.getSerializableExtra("device");
				deebot930CleanFragment.initBarTitle();
			} else if (intent.getAction().equals("reset_material")) {
				LogUtil.i("Deebot930CleanFragment", "receive reset_material");
				// A missing extra gives material type 0; the same default applies to water_level
				// below.
				int materialType= intent.getIntExtra("material_type",0);
				if (is930FragmentAlive()) {
					deebot930CleanFragment.receiveMaterialResetMsg(materialType);
				}
			} else if (intent.getAction().equals("water_changed")) {
				LogUtil.i("Deebot930CleanFragment", "receive reset_material");
				int level = intent.getIntExtra("water_level",0);
				if (is930FragmentAlive()) {
					// The level is stored before the text view is refreshed, so the refresh shows
					// the new value.
					deebot930CleanFragment.setWaterLevel(level);
					deebot930CleanFragment.updateWaterTextView();
				}
			}
		}
	};
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The fragment now in the container decides whether to push the land page, so a repeated
		// landscape change while the land page shows does not push it again.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		
		mDeebotMap.resetScale();
		
		// The branch is picked by the orientation the activity requested, not by newConfig.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			cleanMapData.setLandscape(true);
			if (fragment!=null && fragment instanceof Deebot930CleanFragment) {
				// Created once and reused on every later switch to landscape.
				if (deebot930LandFragment == null) {
					deebot930LandFragment = new Deebot930LandFragment();
				}
				StatusBarCompat.initSystemBar(this, Color.WHITE);
				commitFragment(R.id.fragment_layout, (Fragment) deebot930LandFragment, true);
				cleanMapData.setLandscape(true);
			}
		} else {
			LogUtil.i("EcoClean920Map","activity callback called");
			cleanMapData.setLandscape(false);
			AnimationDialog.getInstance().showProgress(this);
			StatusBarCompat.initSystemBar(Deebot930CleanActivity.this, R.color.blue_08538c);
			// Pops the land page back to the clean page, or finishes the activity if the back
			// stack holds at most one entry.
			onBackPressed();
		}
	}
	
	/**
	 * Passes false and null to the live clean fragment's getErrorSuccess; does nothing while the
	 * fragment is not alive.
	 */
	public void clearError(){
		if (is930FragmentAlive()) {
			deebot930CleanFragment.getErrorSuccess(false, null);
		}
	}
	/**
	 * Codes 2 and 3 record an error and show a dialog, 6 shows the water box tip, 10000 shows a
	 * timeout toast, and any other code is ignored. Example: errcode 3 arriving twice leaves
	 * NO_DUST_BOX in deviceErrList once but shows the dialog both times.
	 */
	public void parseError( int errcode) {
		if (errcode == 2) {
			
			if (!deviceErrList.contains(DeviceErr.HOST_HANG)) {
				deviceErrList.add(DeviceErr.HOST_HANG);
			}
			if (deebot930CleanFragment != null) {
				deebot930CleanFragment.updateErrorUI(false);
			}
			// Clicking the listener's button reports the ignored error value to BigdataManager;
			// the list entry stays.
			showDialogTip(getString(R.string.deebot_errorbody_102), getString(R.string.i_know_tips), null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE", DeviceErr.HOST_HANG.getValue());
				}
			},null);
		} else if (errcode == 3) {
			if (!deviceErrList.contains(DeviceErr.NO_DUST_BOX)) {
				deviceErrList.add(DeviceErr.NO_DUST_BOX);
			}
			if (deebot930CleanFragment != null) {
				deebot930CleanFragment.updateErrorUI(false);
			}
			showDialogTip(getString(R.string.deebot_errorbody_110), getString(R.string.i_know_tips), null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE", DeviceErr.NO_DUST_BOX.getValue());
				}
			}, null);
			
		} else if (errcode == 6) {
			showWaterboxTips();
		}
		else if (errcode == 10000){
			responseTimeoutToast();
		}
	}
	public void responseTimeoutToast() {
		Toast.makeText(Deebot930CleanActivity.this, getString(R.string.data_commit_error), Toast.LENGTH_LONG).show();
	}
	
	public void setDeebot930CleanFragment(Deebot930CleanFragment deebotN79CleanFragment) {
		this.deebot930CleanFragment = deebotN79CleanFragment;
	}

	public void showWaterboxTips() {
		showDialogWithImgTip(getString(R.string.build_tips), R.drawable.mug_tips_bg, getString(R.string.i_know_tips), null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE", DeviceErr.WATERBOX_ERROR.getValue());
			}
		}, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onBackPressed() {
		// With one back-stack entry or none, the activity closes instead of popping. With more,
		// such as the land page pushed above, the normal back behaviour pops the top page.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. In landscape it goes to the land page's backScreen, and
		// if no land page exists yet it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (deebot930LandFragment != null) {
					deebot930LandFragment.backScreen();
				}
			} else {
				onBackPressed();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onSched(ArrayList<Schedule> arrayList) {
        // Schedules are only logged by count here; the list is not passed on to the fragment.
        Log.i(Deebot930CleanFragment.class.getSimpleName(), "receive onSched=" + arrayList.size());
	}
	
	@Override
	public void onErr(ArrayList<DeviceErr> errs) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onErr(errs);
		}
	}
	
	
	@Override
	 public void onBatteryInfo(String level) {
		LogUtil.i(Deebot930CleanFragment.class.getSimpleName(), "onBatteryInfo received="+level);
		if (is930FragmentAlive()) {
			deebot930CleanFragment.initBattery(level);
		}
	}
	
	/**
	 * Dust case, life span, online, control and action-error reports are ignored on this screen.
	 */
	@Override
	public void onDustCase(String info) {
		
	}
	
	@Override
	public void onMapChange(MapInfo mapR) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onMapChange(mapR);
		}
	}
	
	@Override
	public void onCleanStatistics(CleanStatistics cStatistics) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onCleanStatistics(cStatistics);
		}
	}
	
	@Override
	public void onRobotPosionChange(DevicePosition pos) {
		// Position updates need only a created fragment, so unlike most reports they are delivered
		// even while it is detached.
		if (deebot930CleanFragment != null) {
			deebot930CleanFragment.onRobotPosionChange(pos);
		}
		
	}
	
	@Override
	public void onRobotChargePosionChange(Position pos) {
		if (deebot930CleanFragment != null) {
			deebot930CleanFragment.onRobotChargePosionChange(pos);
		}
	}

	@Override
	public void onMapSt(MapBuildState mapSt) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onMapSt(mapSt);
		}
	}
	
	@Override
	public void onCleanReport(CleanState cleanState) {
		// super first, so a scheduled start still shows its toast before the fragment gets the
		// report.
		super.onCleanReport(cleanState);
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onCleanReport(cleanState);
		}
	}
	
	@Override
	public void onLifeSpan(ComponentLifespan lifespan) {

	}
	
	@Override
	public void onChargeState(ChargeState stat, ChargeGoingReason reason) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onChargeState(stat, reason);
		}
	}
	
	
	@Override
	public void onPowerOff(String time, PowerOffReason reason) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onPowerOff(time, reason);
		}
	}
	
	@Override
	public void onEvent(EventType event) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onEvent(event);
		}
	}
	
	@Override
	public void onChargeGoingFail(boolean isFail) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onChargeGoingFail(isFail);
		}
	}
	
	@Override
	public void onWaterBoxInfo(String level) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onWaterBoxInfo(level);
		}
	}
	
	/**
	 * Overrides the base toast, so an offline report shows nothing on this screen.
	 */
	@Override
	public void offLine() {
		
	}
	
	@Override
	public void onLine() {
		
	}
	
	@Override
	public void onRecevieCtl(Element resp) {
		
	}
	
	@Override
	public void onActionError(int errCode, String errType, String errDescription) {
	}
	
	@Override
	public void onMapSet(MapSet mapSet) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onMapSet(mapSet);
		}
	}
	
	@Override
	public void onSleepStatus(String sleep) {
		if (is930FragmentAlive()) {
			deebot930CleanFragment.onSleepStatus(sleep);
		}
	}
	
	/**
	 * True while the fragment is attached, also while it waits on the back stack under the land
	 * page, so the reports of that time keep its state. Forwarded callbacks are dropped otherwise,
	 * so they never reach a detached fragment.
	 */
	public boolean is930FragmentAlive() {
		return deebot930CleanFragment != null && deebot930CleanFragment.getActivity() != null;
	}
	
	
	@Override
	protected void onDestroy() {
		// The base class also unregisters the connectivity receiver here and, when the activity is
		// not finishing, the robot listener.
		super.onDestroy();
		// mReceiver is set when the activity is constructed, so the activity must have been
		// created before it is destroyed, or this call throws.
		if (mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		StatusBarCompat.close();
	}
}
