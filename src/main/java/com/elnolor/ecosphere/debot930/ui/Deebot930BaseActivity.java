/*
 * Base activity for a robot control screen, and the listener for that robot's reports. On
 * creation, initIOTClient gets a DR930Manager for the inherited device, keeps its robot and
 * registers this activity as its listener. It also registers a receiver that shows a toast when
 * neither Wi-Fi nor mobile data is connected. Most listener callbacks are empty defaults for
 * subclasses to override; offLine and onCleanReport show toasts. Subclasses create the shared map
 * view and map data that the getters, setters and view helpers here expose. Listener removal is
 * split between finish and onDestroy so that it runs once.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.IotBaseActivity;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.debot930.manager.RobotIOTListener;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanInfo;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

import org.w3c.dom.Element;

public abstract class Deebot930BaseActivity extends IotBaseActivity implements RobotIOTListener {
	
	/**
	 * Created by subclasses; addMapView and removeMapView dereference it, so it must be set before
	 * either is called.
	 */
	protected EcoCleanGridMap mDeebotMap;//地图
	public Clean930MapData cleanMapData;
	protected DR930Manager dr930DeviceManager;
	protected EcoAllRobot robot;
	/**
	 * Stays null until initIOTClient registers it, which is why onDestroy checks it.
	 */
	ConnectionChangeReceiver myReceiver;

	@Override
	protected int getLayoutId() {
		return R.layout.deebot930_baseactivity_layout;
	}


	@Override
	protected void onAfterActivityCreate() {
		// Subclasses that override this must call super before touching dr930DeviceManager or
		// robot, because both are set only here.
		initIOTClient();
	}

	private void registerReceiver() {

        // This is the platform's connectivity-change broadcast, sent when the active network
        // changes.
        IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver=new ConnectionChangeReceiver();

        registerReceiver(myReceiver, mFilter);
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo wifiNetInfo = connectivityManager
				    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    NetworkInfo mobNetInfo = connectivityManager
				    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		    // The toast appears only when both transports are missing or disconnected. A null
		    // NetworkInfo, as on a device without that radio, counts as disconnected. For example,
		    // Wi-Fi connected with mobile null shows no toast, while both disconnected shows it.
		    if ((wifiNetInfo == null || !wifiNetInfo.isConnected()) && (mobNetInfo == null || !mobNetInfo.isConnected())) {
			    // getString here is the enclosing activity's method, reached because the receiver
			    // is an inner, non-static class.
			    PublicMethodUtil.Toast(context,getString(R.string.network_error_tips));
		    }
	    }
}

@Override
public void finish() {
	super.finish();
	// The null check covers finishing before initIOTClient ran. Callbacks stop at finish, or at
	// onDestroy when the activity is destroyed without finish.
	if (dr930DeviceManager != null) {
		dr930DeviceManager.unregisterListener(this);
	}
}
protected void initIOTClient() {
	// Everything below reads dr930DeviceManager, so this call must come first.
	dr930DeviceManager = DR930Manager.getDR930(getApplicationContext(), device);
	robot = dr930DeviceManager.robot;
	// From here on, the robot callbacks below can start arriving on this activity.
	dr930DeviceManager.registerListener(this);
	// The connectivity receiver is registered only after the manager is set up, so an activity
	// that never got here has myReceiver null.
	registerReceiver();
}

public EcoCleanGridMap getmDeebotMap() {
	return mDeebotMap;
}

public void setmDeebotMap(EcoCleanGridMap mDeebotMap) {
	this.mDeebotMap = mDeebotMap;
}

public Clean930MapData getCleanMapData() {
	return cleanMapData;
}

public void setCleanMapData(Clean930MapData eco920CleanMapData) {
	this.cleanMapData = eco920CleanMapData;
}

/**
 * A View can have only one parent and addView throws IllegalStateException otherwise, so the map
 * is detached from any earlier container first. It is then added to fill the new container in both
 * directions.
 */
public void addMapView(ViewGroup view) {
	ViewParent parent = mDeebotMap.getParent();
	if (parent != null) {
		((ViewGroup) parent).removeView(mDeebotMap);
	}
	
	view.addView(mDeebotMap, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
}

/**
 * Does nothing when the map is not attached to any container.
 */
public void removeMapView() {
	ViewParent parent = mDeebotMap.getParent();
	if (parent != null) {
		((ViewGroup) parent).removeView(mDeebotMap);
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
	if (myReceiver != null) {
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the null check above.
		unregisterReceiver(myReceiver);
	}
	// finish has already unregistered a finishing activity.
	if (dr930DeviceManager != null && !isFinishing()) {
		dr930DeviceManager.unregisterListener(this);
	}
	

}

public DR930Manager getDr930DeviceManager() {
	return dr930DeviceManager;
}

/**
 * Default callbacks do nothing; subclasses override the reports they show.
 */
@Override
public void onErr(ArrayList<DeviceErr> errs) {

}

@Override
public void onEvent(EventType event) {

}

@Override
public void offLine() {
	 // Shown on every offline report unless a subclass overrides this with a body that does not
	 // call super.
	 Toast.makeText(this, getString(R.string.robot_is_offline), Toast.LENGTH_LONG).show();
}

@Override
public void onLine() {
	
}

@Override
public void onChargeState(ChargeState charging, ChargeGoingReason reason) {
	
}

@Override
public void onChargeGoingFail(boolean isFail) {
	
}

@Override
public void onPowerOff(String hour, PowerOffReason reason) {
	
}

@Override
public void onBatteryInfo(String level) {
	
}

@Override
public void onDustCase(String level) {
	
}

@Override
public void onWaterBoxInfo(String level) {
	
}

@Override
public void onSleepStatus(String stus) {
	
}

@Override
public void onCleanStatistics(CleanStatistics cStatistics) {
	
}

@Override
public void onRobotPosionChange(DevicePosition pos) {
	
}

@Override
public void onRobotChargePosionChange(Position pos) {
	
}

@Override
public void onMapSt(MapBuildState mapSt) {
	
}

@Override
public void onCleanReport(CleanState state) {
	 // Only cleans started by an app schedule or a device schedule produce the toast; every other
	 // start reason is silent. Subclasses keep this only if they call super.
	 if (state.startReason == CleanStartReason.APP_SCHED ||
             state.startReason == CleanStartReason.DEVICE_SCHED)
     {
         Toast.makeText(this, getString(R.string.schel_task_start), Toast.LENGTH_LONG).show();
     }
}

@Override
public void onSched(ArrayList<Schedule> list) {
	
}

@Override
public void onCleanFinished(CleanInfo info) {

}

@Override
public void onActionError(int errCode, String errType, String errDescription) {
    
}

@Override
public void onUpdateResult(int result) {
	

}

@Override
public void onAppWorkMode(AppWorkMode mode) {
	
	
}


@Override
public void onLifeSpan(ComponentLifespan lifespan) {
	
}

@Override
public void onMapSet(MapSet set) {
	
}

@Override
public void onRecevieCtl(Element resp) {
	
}
}
