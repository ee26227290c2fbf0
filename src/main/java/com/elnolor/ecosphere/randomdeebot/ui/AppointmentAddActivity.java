/*
 * Lets the user create, edit or delete one cleaning appointment for the robot whose id arrives as
 * the "jid" extra. initViews fills the time picker and the seven-character '0'/'1' repeat mask
 * from a "schedule" extra (edit mode) or from the current time and weekday (add mode). The mask is
 * changed in a separate repeat screen and comes back through onActivityResult. title_right then
 * checks the per-model count limit and time clashes against the device module's cached schedule
 * list before sending AddSched or ModSched. mSchedule is shared state that the picker listener,
 * the save path and the delete callback all change.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AppointmentAddActivity.class.getSimpleName();
	private CommonDevice mDevice;
	private TextView mTVRepeatHint;
	/**
	 * One character per weekday, '1' meaning the day is set; position i matches entry i of the
	 * week name array, and per getWeekOfDate index 0 is Sunday and index 6 Saturday.
	 */
	private String mRepeat = "0000000";
	private Schedule mSchedule;
	private String[] mArrWeek;
	private Button mDelete;
	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_deebot_activity_appointment_add);
		String jid = getIntent().getStringExtra("jid");
		mDevice = DeviceManager.getDevice(jid);
		// Every later step reads mDevice, so an unknown jid closes the screen before any view is
		// set up.
		if(mDevice == null) { finish(); return; }
		initViews();
	}

	public void initViews() {
		findViewById(R.id.repeatClick).setOnClickListener(this);
		ThinnerDeebotTilteView thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
		mTVRepeatHint = (TextView) findViewById(R.id.repeatText);
		mDelete = (Button) findViewById(R.id.btn_delete);
		mTimePicker = (TimePicker) findViewById(R.id.tp_appointment_start);

		Calendar calendar = Calendar.getInstance();



		// Stops the picker's child fields from taking focus.
		mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		mTimePicker.setIs24HourView(true);
		// A non-null "schedule" extra selects edit mode: the title, the visible delete button and
		// the starting values all come from it.
		mSchedule = (Schedule) getIntent().getSerializableExtra("schedule");
		if(mSchedule != null){
			mTimePicker.setCurrentHour(mSchedule.hour);
			mTimePicker.setCurrentMinute(mSchedule.minute);

			mRepeat = Day.getWeekStr(mSchedule.repeat);
			updateRepeatHint();

			thinnerDeebotTilteView.setTitle(getString(R.string.random_deebot_appointment_edit));
			mDelete.setVisibility(View.VISIBLE);
			mDelete.setOnClickListener(this);
		}else {
			mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			thinnerDeebotTilteView.setTitle(getString(R.string.random_deebot_appointment_add));
			// Add mode starts with today only; on a Wednesday DAY_OF_WEEK is 4, giving index 3 and
			// mask "0001000".
			mRepeat = getWeekOfDate(Calendar.getInstance());
			updateRepeatHint();
		}


		//指定小时时的变化监听
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Creates the schedule on the first change in add mode; addOrModifySchedule reads
				// the picker again at save time, so these values are overwritten there anyway.
				if(mSchedule == null) mSchedule = new Schedule();
				mSchedule.hour = hourOfDay;
				mSchedule.minute = minute;
			}
		});

	}

	public void back(View v){
		finish();
		AppointmentAddActivity.this.overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	public void title_right(View v){
		addOrModifySchedule();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_delete:
				//删除预约
				delSched(mSchedule);
				break;
			case R.id.repeatClick:
				// DN622 devices get their own repeat screen; both screens receive the current mask
				// as "data" and answer through onActivityResult.
				if(mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())){
					intent = new Intent(this,DN622AppointmentRepeatActivity.class);
					if(mRepeat != null && !mRepeat.equals("")) intent.putExtra("data", mRepeat);
					startActivityForResult(intent, 1001);
				}else {
					intent = new Intent(this,AppointmentRepeatActivity.class);
					if(mRepeat != null && !mRepeat.equals("")) intent.putExtra("data", mRepeat);
					startActivityForResult(intent, 1001);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Logs a delete event, then asks the robot to remove the schedule by name. On success the
	 * cached entry with the same name replaces mSchedule, so remove(Object), which compares with
	 * equals, gets the list's own instance; the screen then returns RESULT_OK. On error the screen
	 * stays open and shows a toast.
	 */
	public void delSched(Schedule s){
		final String type  = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
		String jid = mDevice.getmJID();
		// The jid must contain '@'; the device id is the part before it.
		String did = jid.substring(0, jid.indexOf("@"));
		BigdataManager.getInstance().send("APPOINTMENT_DEL", type, did);

		showProgressDialog();
		mDevice.getmRobot().DelSched(s.name, new EcoRobotResponseListener<Object>() {

			@Override
			public void onResult(Object result) {
				dismissProcessDialog();

				for(Schedule sc:mDevice.getmDeviceModule().getmSchedules()){
					if(sc.name!= null && sc.name.equals(mSchedule.name)){
						mSchedule = sc;
					}
				}

				mDevice.getmDeviceModule().getmSchedules().remove(mSchedule);

				setResult(RESULT_OK);
				finish();

			}

			@Override
			public void onErr(int i, String s) {
				dismissProcessDialog();
				showToast(getString(R.string.random_deebot_set_error));
				LogUtil.i(TAG, "===> DelSched onErr i="+i+"\t s="+s);
			}
		});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, whatever the request code; the repeat screens always put the
		// new mask in "data".
		switch(resultCode){
			case RESULT_OK:
				mRepeat = (String) data.getExtras().get("data");
				Log.i(TAG,"repeat = "+mRepeat);
				updateRepeatHint();
				break;
			default :
				break;

		}

	}

	/**
	 * Turns the mask into a label. Four fixed patterns get their own strings, and any other mask
	 * lists the names of the set days. For example, "0101000" gives " name1 name3" with a leading
	 * space. The week name array is loaded once and cached. Any exception is caught, which leaves
	 * the previous text in place.
	 */
	private void updateRepeatHint() {
		if(mArrWeek == null){
			mArrWeek = getResources().getStringArray(R.array.random_deebot_weeks);
		}
		try {
			if (mRepeat!=null){
				switch (mRepeat){
					case "0000000":
						mTVRepeatHint.setText(getString(R.string.random_deebot_never));
						break;
					case "1111111":
						mTVRepeatHint.setText(getString(R.string.random_deebot_everyday));
						break;
					case "1000001":
						mTVRepeatHint.setText(getString(R.string.random_deebot_weekend));
						break;
					case "0111110":
						mTVRepeatHint.setText(getString(R.string.random_deebot_workday));
						break;
					default:
						StringBuffer sb = new StringBuffer();
						for(int i=0;i<mRepeat.length();i++){
							if(mRepeat.charAt(i)=='1')
							{
								sb.append(" ").append(mArrWeek[i]);
							}
						}
						mTVRepeatHint.setText(sb);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean checkAppointment(){
		ArrayList<Integer> times = new ArrayList<Integer>();
		//把所有的已经设置的预约的星期几 加 时间 拼出一个每个星期几不重复的不重复的 时间集合
		for(int i=0;i<mDevice.getmDeviceModule().getmSchedules().size();i++){
			Schedule _s = mDevice.getmDeviceModule().getmSchedules().get(i);
			if(!_s.name.equalsIgnoreCase(mSchedule.name)) {
				for (int j = 0; j < _s.repeat.size(); j++) {
					if(Day.SUNDAY == _s.repeat.get(j)){
						Integer time = ((_s.repeat.get(j).ordinal()+7)*24 + _s.hour)*60  + _s.minute;
						times.add(time);
					}
					Integer time = (_s.repeat.get(j).ordinal()*24 + _s.hour)*60  + _s.minute;
					times.add(time);
				}
			}
		}
		Collections.sort(times);
		for(int i=0;i<mSchedule.repeat.size();i++){
			Integer time = (mSchedule.repeat.get(i).ordinal()*24 + mSchedule.hour)*60  + mSchedule.minute;
			for(int j=0;j<times.size();j++){
				if(Math.abs(times.get(j)-time)<3600/60*7){
					return  false;
				}
			}
			if(Day.SUNDAY == mSchedule.repeat.get(i)){
				Integer sundayTime = ((mSchedule.repeat.get(i).ordinal()+7)*24 + mSchedule.hour)*60  + mSchedule.minute;
				for(int j=0;j<times.size();j++){
					if(Math.abs(times.get(j)-sundayTime)<3600/60*7){
						return  false;
					}
				}
			}

		}
		return true;
	}
	/**
	 * Returns false when the edited schedule would start at the same minute as another cached
	 * schedule with a different name (compared ignoring case). With no repeat days, any other
	 * schedule with equal hour and minute clashes. Otherwise each day and time becomes minutes
	 * from the start of the week, ordinal*1440 + hour*60 + minute; ordinal 2 at 08:30 gives
	 * (2*24+8)*60+30 = 3390, and only an exact match clashes.
	 */
	private boolean checkAppointmentClash(){

		if(mSchedule.repeat.size()==0){
			for(Schedule _s:mDevice.getmDeviceModule().getmSchedules()){
				if(!_s.name.equalsIgnoreCase(mSchedule.name)){
					if(_s.hour == mSchedule.hour&&_s.minute==mSchedule.minute)
						return false;
				}
			}
		}

		ArrayList<Integer> times = new ArrayList<Integer>();
		for(int i=0;i<mDevice.getmDeviceModule().getmSchedules().size();i++){
			Schedule _s = mDevice.getmDeviceModule().getmSchedules().get(i);
			if(!_s.name.equalsIgnoreCase(mSchedule.name)) {
				for (int j = 0; j < _s.repeat.size(); j++) {
					Integer time = (_s.repeat.get(j).ordinal()*24 + _s.hour)*60  + _s.minute;
					times.add(time);
				}
			}
		}
		Collections.sort(times);
		for(int i=0;i<mSchedule.repeat.size();i++){
			Integer time = (mSchedule.repeat.get(i).ordinal()*24 + mSchedule.hour)*60  + mSchedule.minute;
			for(int j=0;j<times.size();j++){
				if(times.get(j).equals(time)){
					return  false;
				}
			}

		}
		return true;
	}


	/**
	 * Counts schedules made by the app, treating a null source as app-made; schedules with any
	 * other source do not count toward the per-model cap.
	 */
	private int appScheduleCount(){
		int count = 0;
		for(Schedule _s:mDevice.getmDeviceModule().getmSchedules()){
			if(_s.schedSource == SchedSource.SCHEDULE_FROM_APP||_s.schedSource==null)
				count++;
		}
		return count;
	}

	/**
	 * Reads the picker into mSchedule and uses the presence of the "schedule" extra to choose
	 * between add and edit. Both paths take the repeat days from mRepeat and switch the schedule
	 * on. Only new schedules face the count cap. Both paths must pass checkAppointmentClash before
	 * the progress dialog and the robot call.
	 */
	private void addOrModifySchedule() {
		final String type  = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
		String jid = mDevice.getmJID();
		String did = jid.substring(0, jid.indexOf("@"));
		// The event is sent before validation, so it is logged even when the save is then
		// rejected.
		BigdataManager.getInstance().send("APPOINTMENT_ADD", type, did);

		boolean isDel = false;

		if(mSchedule == null) mSchedule = new Schedule();

		mSchedule.hour = mTimePicker.getCurrentHour();
		mSchedule.minute = mTimePicker.getCurrentMinute();
		String str = mSchedule.hour + "："+mSchedule.minute;
		LogUtil.i(TAG, "当前时间---->"+str);
		if(getIntent().getSerializableExtra("schedule") == null){
			// The name is the millis followed by one random digit 0–9 (millis 123456 and digit 7
			// give "1234567"). DelSched, ModSched and the clash check all use it as the key.
			mSchedule.name = ""+System.currentTimeMillis()+new Random().nextInt(10);
			mSchedule.on = true;
			mSchedule.schedSource = SchedSource.SCHEDULE_FROM_APP;
			mSchedule.repeat = Day.parseWeeks(mRepeat);
			// The cap on app-made schedules is 5 for DN622, DN79S and DN79T, 7 for SLIM, 3 for
			// Mini2 and 10 for other models; reaching it shows a dialog and nothing is sent.
			if(!mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) && !mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls()) && !mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())){
				if(mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_SLIM.getCls())){
					if(appScheduleCount()>=7){
						showDialogMsg("", this.getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
						return ;
					}
				}else if(mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_Mini2.getCls())){
					if(appScheduleCount()>=3){
						showDialogMsg("", this.getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
						return ;
					}
				}else{
					if(appScheduleCount()>=10){
						showDialogMsg("", this.getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
						return ;
					}
				}
			}else{

				if(appScheduleCount()>=5){
					showDialogMsg("", this.getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
					return ;
				}
			}
		}else{
			// isDel marks edit mode and sends the save to ModSched under the existing name.
			isDel = true;
			mSchedule.on = true;
			mSchedule.repeat = Day.parseWeeks(mRepeat);
		}
		if(!checkAppointmentClash()){
			showDialogMsg("", this.getString(R.string.random_deebot_appointment_limit_time), getString(R.string.random_deebot_btn_known), null, null, null);
			return ;
		}

		showProgressDialog();
		if(isDel){
			mDevice.getmRobot().ModSched(mSchedule.name, mSchedule, new EcoRobotResponseListener<Object>() {

				@Override
				public void onResult(Object result) {
					dismissProcessDialog();
					finish();
					AppointmentAddActivity.this.overridePendingTransition(0, android.R.anim.slide_out_right);
					LogUtil.i(TAG, "===> AddSched success o ="+result);
				}

				@Override
				public void onErr(int i, String s) {
					dismissProcessDialog();
					showToast(getString(R.string.random_deebot_set_error));
					LogUtil.i(TAG, "===> AddSched onErr i="+i+"\t s="+s);
				}
			});
		}else{
			mDevice.getmRobot().AddSched(mSchedule, new EcoRobotResponseListener<Object>() {
				@Override
				public void onResult(Object result) {
					dismissProcessDialog();
					AppointmentAddActivity.this.overridePendingTransition(0, android.R.anim.slide_out_right);
					LogUtil.i(TAG, "===> ModSched success o ="+result);

					// The module's appointment flag is set only after the robot accepts the add.
					mDevice.getmDeviceModule().setmHasAppointment(true);
					finish();
				}

				@Override
				public void onErr(int i, String s) {
					dismissProcessDialog();
					showToast(getString(R.string.random_deebot_set_error));
					LogUtil.i(TAG, "===> ModSched onErr i="+i+"\t s="+s);
				}


			});

		}
	}


	/**获取设置日期的周一到周日其中的哪一天
	 * @param c              设置的日期Calendar
	 * @return String       周一到周日其中的哪一天
	 */
	public static String getWeekOfDate(Calendar c) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes this table
		// with Sunday first; Saturday gives index 6 and "0000001". The clamp only acts on values
		// below 1.
		String[] weeks = {"1000000", "0100000", "0010000", "0001000", "0000100", "0000010", "0000001"};
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (week < 0) {
			week = 0;
		}
		return weeks[week];
	}

}
