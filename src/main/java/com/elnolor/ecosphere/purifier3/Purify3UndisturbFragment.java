/*
 * Shows the purifier's do-not-disturb setting: an on/off checkbox plus start and end times edited
 * with a wheel picker. On start it shows a progress dialog and asks the device, through the
 * activity's Purify3DataManager, for the on/off state and the time window. A broadcast receiver
 * then fills the checkbox from the data manager and the time labels from the intent extras, and
 * closes the dialog. Checkbox taps and confirmed time picks send set commands back. The checkbox
 * and the visibility of the time rows change only when a state broadcast arrives.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;

/**
 * 免打扰
 */
public class Purify3UndisturbFragment extends Fragment implements View.OnClickListener {
    private ECOActionBar mECOActionBar;
    private ImageView cancelImage,okImage;
    private CheckBox openCheck;
    private LinearLayout timeChooseLayout;
    private TextView timeText,startTimeText,endTimeText;
    private TimeWheelView timeWheelView;
    /**
     * This is true while the picker edits the start time and false for the end time. It is set
     * when a row is tapped and read when OK is pressed.
     */
    private boolean isStartTime = false;
    private RelativeLayout startTimeLayout,endTimeLayout;
    private AirPurifierCommand air;
    private Purify3DataManager mDataManager;
    /**
     * Holds the last on/off state reported by the device; the checkbox listener sends the opposite
     * of this value.
     */
    private boolean isChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.purify3_disturb_layout,null);
        mECOActionBar= (ECOActionBar) view.findViewById(R.id.eco_action_bar);
        openCheck= (CheckBox) view.findViewById(R.id.disturb_check);
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.end_time_layout);
        startTimeText = (TextView) view.findViewById(R.id.start_time_text);
        endTimeText = (TextView) view.findViewById(R.id.end_time_text);
        timeChooseLayout = (LinearLayout) view.findViewById(R.id.time_choose_layout);
        cancelImage = (ImageView) view.findViewById(R.id.cancel_image);
        okImage = (ImageView) view.findViewById(R.id.ok_btn);
        timeWheelView = (TimeWheelView) view.findViewById(R.id.wheel_layout);
        timeText =(TextView) view.findViewById(R.id.start_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mECOActionBar.setTitle(getActivity().getString(R.string.disturb_title));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        
        // The listener sends the inverse of the last reported state ("1" when it was off, "0" when
        // it was on) instead of reading the checkbox. The checkbox and time rows are then updated
        // from the next state broadcast.
        openCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDataManager.sendCommand(air.setBlockTimeState(!isChecked ? "1" : "0"));
			}
		});
        // The time rows stay hidden until a state broadcast reports the feature as on.
        startTimeLayout.setVisibility(View.GONE);
        endTimeLayout.setVisibility(View.GONE);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        okImage.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        air = new AirPurifierCommand();
        // The host activity must implement Purify3Callback, because the calls below and both
        // listeners use mDataManager without a null check.
        if(getActivity() instanceof Purify3Callback){
        	            mDataManager = ((Purify3Callback)getActivity()).getDataManager();
        }
        
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_UNDISTURBTIME");
        intentFilter.addAction("BROADCAST_RECEIVE_ISUNDISTURB");
        getActivity().registerReceiver(mReceiver, intentFilter);
        // Whichever reply broadcast arrives cancels this dialog.
        AnimationDialog.getInstance().showProgress(getActivity());
        mDataManager.sendCommand(air.getBlockTimeState());
        mDataManager.sendCommand(air.getBlockTime());
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The time extras are shown as sent, joined as "hour:min", which is the format the row
            // click handlers split on.
            if(intent.getAction().equals("BROADCAST_RECEIVE_UNDISTURBTIME")){
                String starttimehour = intent.getStringExtra("starttimehour");
                String starttimemin = intent.getStringExtra("starttimemin");
                String endtimehour = intent.getStringExtra("endtimehour");
                String endtimemin = intent.getStringExtra("endtimemin");
                AnimationDialog.getInstance().cancle(Purify3UndisturbFragment.this.getActivity());
 
                if(startTimeText!=null && endTimeText!=null){
                	startTimeText.setText(starttimehour+":"+starttimemin);
                	endTimeText.setText(endtimehour+":"+endtimemin);
                 }
            }
            else if(intent.getAction().equals("BROADCAST_RECEIVE_ISUNDISTURB")){
            	AnimationDialog.getInstance().cancle(Purify3UndisturbFragment.this.getActivity());
            	if(openCheck!=null){
            		// The state comes from the data manager, not from the intent. The cached
            		// isChecked value feeds the next checkbox tap.
            		isChecked = mDataManager.isBlockTimeOn();
            		openCheck.setChecked(isChecked);
            		startTimeLayout.setVisibility(mDataManager.isBlockTimeOn() ? View.VISIBLE : View.GONE);
            		endTimeLayout.setVisibility(mDataManager.isBlockTimeOn() ? View.VISIBLE : View.GONE);
            	}
            }
        }
    };
    
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.start_time_layout) {
            isStartTime = true;
            startTimeLayout.setBackgroundResource(R.color.gray_persional_center);
            endTimeLayout.setBackgroundResource(R.color.all_white);
            timeChooseLayout.setVisibility(View.VISIBLE);
            // The wheel is preloaded with the row's current "HH:mm" text. A label without a colon
            // leaves the wheel's previous values, and a non-numeric part makes parseInt throw
            // NumberFormatException.
            String[] times = startTimeText.getText().toString().split(":");
            if(times.length > 1) {
                timeWheelView.setDefaultHour(Integer.parseInt(times[0]));
                timeWheelView.setDefaultMin(Integer.parseInt(times[1]));
            }
            timeText.setText(getString(R.string.start_kaishi));

        } else if (id == R.id.end_time_layout) {
            isStartTime = false;
            endTimeLayout.setBackgroundResource(R.color.gray_persional_center);
            startTimeLayout.setBackgroundResource(R.color.all_white);
            String[] times = endTimeText.getText().toString().split(":");
            if(times.length > 1) {
                timeWheelView.setDefaultHour(Integer.parseInt(times[0]));
                timeWheelView.setDefaultMin(Integer.parseInt(times[1]));
            }
            timeChooseLayout.setVisibility(View.VISIBLE);
            timeText.setText(getString(R.string.end_jieshu));
        }  else if (id == R.id.cancel_image) {
            timeChooseLayout.setVisibility(View.GONE);
            startTimeLayout.setBackgroundResource(R.color.all_white);
            endTimeLayout.setBackgroundResource(R.color.all_white);
        }  else if (id == R.id.ok_btn) {
            timeChooseLayout.setVisibility(View.GONE);
            startTimeLayout.setBackgroundResource(R.color.all_white);
            endTimeLayout.setBackgroundResource(R.color.all_white);
            int hour;
            // When timeStamp is 1, the wheel's hour is shifted by 12 and 24 wraps to 0. For
            // example, hour 3 gives 15 and hour 12 gives 0. Any other timeStamp keeps the hour as
            // read.
            int timeStamp = timeWheelView.getTimeStamp();
            if(timeStamp == 1) {
                hour = timeWheelView.getHour() + 12;
                if(hour == 24) {
                    hour = 0;
                }
            } else {
                hour = timeWheelView.getHour();
            }
            String hourString;
            String minString;

            // Both parts are zero-padded to two digits so the label keeps the "HH:mm" form; for
            // example, 7 and 5 become "07:05".
            if(hour < 10) {
                hourString = "0" + hour;
            } else {
                hourString = "" + hour;
            }
            if(timeWheelView.getMin() < 10) {
                minString = "0" + timeWheelView.getMin();
            } else {
                minString = "" + timeWheelView.getMin();
            }
            if(isStartTime) {
                startTimeText.setText(hourString + ":" + minString);
            } else {
                endTimeText.setText(hourString + ":" + minString);

            }
            // Both times are sent together, so the row that was not edited sends its current label
            // too. Nothing is sent while either label is empty.
            if(checkData()){
            String startTimeD[] = startTimeText.getText().toString().split(":");
    		String endTimeD[] = endTimeText.getText().toString().split(":"); 
              mDataManager.sendCommand(air.setBlockTime(startTimeD[0], startTimeD[1], endTimeD[0],endTimeD[1]));
            } 
        }
    }
    /**
     * Returns true when both labels hold any text; the "HH:mm" format is not checked.
     */
    private boolean checkData(){
    	String startTime = startTimeText.getText().toString();
    	String endTime = endTimeText.getText().toString();
    	if(StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime))
    		return false;
    	else
    		return true;
    	
    }
}
