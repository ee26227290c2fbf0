/*
 * Lets the user pick one of three purifier fan levels and keeps the three level buttons in step
 * with reports from the device. A click first checks the battery through the activity's shared
 * Purify3DataManager. If the battery allows it, the click sends a power command built by
 * AirPurifierCommand and stores the chosen level as a preference. A broadcast receiver is
 * registered once the activity exists and removed with the view. It reads the reported power and
 * the data manager's purify state, then either highlights the matching button or greys out and
 * disables all three.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;

public class Purify3ViewPage2Fragment extends Fragment implements View.OnClickListener {

    private AirPurifierCommand air;

    private ImageButton ibtMute;

    private ImageButton ibtNormal;

    private ImageButton ibtStrong;
    
    private TextView tv_mute;
    
    private TextView tv_normal;
    
    private TextView tv_strong;

    /**
     * Levels sent to the device. Each falls inside one band of updatePowerUI: 15 lights mute (30
     * or less), 45 lights normal (31 to 60) and 80 lights strong (above 60).
     */
    public final static String WIND_LEVEL_MUTE = "15";

    public final static String WIND_LEVEL_NORMAL = "45";

    public final static String WIND_LEVEL_STRONG = "80";
    
    /**
     * Preference key under which onClick stores the string of the last chosen level.
     */
    public final static String PURIFY3_WIND_POWER = "PURIFY3_WIND_POWER";
    
    /**
     * Taken from the hosting activity in onActivityCreated. It supplies the battery level and
     * purify state, and it sends the commands.
     */
    private Purify3DataManager mDataManager;
	
	/**
	 * Battery level at or below which a click shows a tip dialog instead of sending a command; a
	 * value of 5 blocks the click, 6 lets it through.
	 */
	private final int LOW_BATTERY = 5;
    
    private final String TAG = getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purify3_viewpage_2, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	air = new AirPurifierCommand();
    	if(getActivity() instanceof Purify3Callback){
    		mDataManager = ((Purify3Activity)getActivity()).getDataManager();
    	}
    	
    	// Buttons and labels are looked up through the activity's view tree rather than the
    	// fragment's own view, so these ids must be findable there once the activity is created.
    	ibtMute = (ImageButton) getActivity().findViewById(R.id.mute);
        ibtMute.setOnClickListener(this);
        ibtNormal = (ImageButton) getActivity().findViewById(R.id.normal);
        ibtNormal.setOnClickListener(this);
        ibtStrong = (ImageButton) getActivity().findViewById(R.id.strong);
        ibtStrong.setOnClickListener(this);
        
        tv_mute = (TextView) getActivity().findViewById(R.id.tv_mute);
        tv_normal = (TextView) getActivity().findViewById(R.id.tv_normal);
        tv_strong = (TextView) getActivity().findViewById(R.id.tv_strong);
        
        IntentFilter filter = new IntentFilter();
        // This action string must match the one compared in onReceive exactly, letter case
        // included, or reports are never handled.
        filter.addAction("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");
        getActivity().registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onDestroyView() {
    	// Pairs with the registration in onActivityCreated so the receiver is not left registered
    	// on the activity after this view is gone.
    	getActivity().unregisterReceiver(mReceiver);
    	super.onDestroyView();
    }
    
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        
        // 判断电量
        if(mDataManager.getBatteryValue() <= LOW_BATTERY){
        	String tip = getResources().getString(R.string.tip_manager_purify_point_low_battery);
        	String buttonText = getResources().getString(R.string.i_know);
        	Purify3Utils.showDialogTip(getActivity(), tip, buttonText, null, null, null);
        	// Returning here means no level is sent or stored while the battery is low.
        	return;
        }
        
        // The command is sent before the preference is written. The buttons are not restyled here;
        // they change only when the next report arrives through mReceiver.
        if (vId == R.id.mute) {
        	mDataManager.sendCommand(air.setPowerPurify(WIND_LEVEL_MUTE));
        	GlobalApplication.instance().setPreference(PURIFY3_WIND_POWER, WIND_LEVEL_MUTE);
        } else if(vId == R.id.normal){
        	mDataManager.sendCommand(air.setPowerPurify(WIND_LEVEL_NORMAL));
        	GlobalApplication.instance().setPreference(PURIFY3_WIND_POWER, WIND_LEVEL_NORMAL);
        }else if(vId == R.id.strong){
        	mDataManager.sendCommand(air.setPowerPurify(WIND_LEVEL_STRONG));
        	GlobalApplication.instance().setPreference(PURIFY3_WIND_POWER, WIND_LEVEL_STRONG);
        }
    }
    
    /**
     * Last state read from the data manager by the receiver; it only chooses which UI update runs.
     */
    private Purify3DataManager.PurifyState mPurifyState;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("BROADCAST_RECEIVE_AIR_ClEAN_REPORT")){
            	String power = intent.getStringExtra("EXTRA_AIR_POWER");
            	// The state comes from the data manager on each broadcast, not from the intent, so
            	// the same power value can lead to different UI.
            	mPurifyState = mDataManager.getPurifyState();
            	switch (mPurifyState) {
				// STOP and CONTROLLING both grey out and disable the buttons, while SPOT and
				// AUTO_PURIFY highlight the level that matches power. Any other state leaves the
				// buttons as they are.
				case STOP:
					recoveryPowerUI();
					break;
				case SPOT:
				case AUTO_PURIFY:
					updatePowerUI(power);
					break;
				case CONTROLLING:
					recoveryPowerUI();
					break;
				default:
					break;
				}
            }
        }
    };
    
    /**
     * Highlights exactly one button by the reported power and sets the other two to their plain
     * image and black text. It also makes all three clickable again after recoveryPowerUI. Null or
     * empty power changes nothing; otherwise power must be decimal integer text for parseInt. For
     * example, "45" is above 30 and at most 60, so normal gets the focus image and blue text.
     */
    private void updatePowerUI(String power){
    	if(!TextUtils.isEmpty(power)){
    		int value = Integer.parseInt(power);
    		if(value <= 30){
    			//静音
    			ibtMute.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_mute_focus));
                ibtMute.setClickable(true);
                tv_mute.setTextColor(Color.rgb(85, 155, 230));
                
                ibtStrong.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_strong));
                ibtStrong.setClickable(true);
                tv_strong.setTextColor(Color.rgb(0, 0, 0));
                
                ibtNormal.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_normal));
                ibtNormal.setClickable(true);
                tv_normal.setTextColor(Color.rgb(0, 0, 0));
    		}else if(value <= 60 && value > 30){
    			//中等
    			ibtNormal.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_normal_focus));
                ibtNormal.setClickable(true);
                tv_normal.setTextColor(Color.rgb(85, 155, 230));
                
                ibtStrong.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_strong));
                ibtStrong.setClickable(true);
                tv_strong.setTextColor(Color.rgb(0, 0, 0));
                
                ibtMute.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_mute));
                ibtMute.setClickable(true);
                tv_mute.setTextColor(Color.rgb(0, 0, 0));
    		}else if(value > 60){
    			//强
    			ibtStrong.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_strong_focus));
                ibtStrong.setClickable(true);
                tv_strong.setTextColor(Color.rgb(85, 155, 230));
                
                ibtMute.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_mute));
                ibtMute.setClickable(true);
                tv_mute.setTextColor(Color.rgb(0, 0, 0));
                
                ibtNormal.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_normal));
                ibtNormal.setClickable(true);
                tv_normal.setTextColor(Color.rgb(0, 0, 0));
    		}
    	}
    }
    
    /**
     * Puts every button on its initial image, makes all three unclickable and greys all three
     * labels. Only updatePowerUI makes them clickable again.
     */
    private void recoveryPowerUI(){
    	ibtMute.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_mute_init));
        ibtMute.setClickable(false);
        tv_mute.setTextColor(getResources().getColor(R.color.gray_item_checked));
        
        ibtStrong.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_strong_init));
        ibtStrong.setClickable(false);
        tv_strong.setTextColor(getResources().getColor(R.color.gray_item_checked));
        
        ibtNormal.setImageDrawable(getResources().getDrawable(R.drawable.purify3_air_level_normal_init));
        ibtNormal.setClickable(false);
        tv_normal.setTextColor(getResources().getColor(R.color.gray_item_checked));
    }

}
