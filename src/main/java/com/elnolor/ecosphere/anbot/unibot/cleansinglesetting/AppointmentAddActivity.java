/*
 * Lets the user pick a cleaning time on AM/PM, hour and minute wheels, plus a set of repeat
 * weekdays. It then sends an add or modify schedule command and hands an Appointment back to the
 * caller. initComponent sets the wheels to the current time, or to the Appointment passed in the
 * "appointment" extra, which turns the screen into edit mode. The repeat days are kept as
 * comma-separated day indices 0 to 6 in curcheckedStr and, normalised, in repeatTime.
 * AppointmentRepeatActivity edits them, and onActivityResult feeds them back through
 * repeatTime(String). title_right converts the wheels to a 24-hour time and a seven-digit day mask
 * before finishing.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.kankan.OnWheelChangedListener;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class AppointmentAddActivity extends CommonActivity implements View.OnClickListener {
	private final String LOG_TAG = AppointmentAddActivity.class.getSimpleName();
	WheelView appointment_TimeFrame, appointment_Hour, appointment_Minute;
	TimeWheelAdapter timeFrameAdapter, hourAdapter, minuteAdapter;
	private String[] TimeFrameAry, hourAry, minuteAry;
	private int curHour = 0, curminute = 0;
	/**
	 * id stays -1 for a new appointment. The three *Select fields mirror each wheel's current item
	 * so TimeWheelAdapter can highlight that row.
	 */
	private int id = -1, timeFrameSelect = 0, hourSelect = 0, minuteSelect = 0;
	/**
	 * Scratch value shared by all three adapters; getItem overwrites it before each comparison.
	 */
	int select = 0;
	private String curcheckedStr = "";
	private TextView repeatText, delete_appointment_tv;
	/**
	 * Normalised day list with no trailing comma, for example "1,3". When empty, title_right sends
	 * the mask "0000000".
	 */
	private StringBuffer repeatTime = new StringBuffer();
	private String[] arrWeek;
	private boolean isSameTime = false;// 设置的清扫时间是否与现有时间相等
	static String JID;
	private String groupType;
	/**
	 * Set only in edit mode. While null, title_right sends AddSched2 with a new random name
	 * instead of ModSched2.
	 */
	String passSchename;
	private ProgressDialog progress;

	TimerTask isOnlinetask;
	private Timer setTimer;

	/**
	 * Existing appointments from the "time" extra; used only by the overlap check in title_right.
	 */
	ArrayList<Appointment> appointmentdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unibot_appointment_add2);

		JID = this.jid;
		// groupType stays null unless the whole device data chain is present, and then the overlap
		// check in title_right is skipped.
		if (!TextUtils.isEmpty(JID) && device != null && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null ) {
			groupType = device.getPrivateData().getGroupDevice().getDeviceClass();
		}

		Intent intent = getIntent();
		appointmentdata = (ArrayList) intent.getSerializableExtra("time");

		initComponent();
	}


	private CommonTitleView commonTitleView;

	/**
	 * 初始化界面组件
	 */
	@Override
	public void initComponent() {
		commonTitleView = (CommonTitleView) findViewById(R.id.commomTitleView);
		TimeFrameAry = getResources().getStringArray(R.array.timeFrame);
		hourAry = new String[12];
		minuteAry = new String[60];
		// Index i-1 holds label i, so "01" is at index 0 and "12" is at index 11.
		for (int i = 1; i <= 12; i++) {
			if (i <= 9) {
				hourAry[i - 1] = "0" + i;
			} else {
				hourAry[i - 1] = "" + i;
			}
		}

		// The index equals the minute, so a minute value can be used directly as a wheel position.
		for (int i = 0; i <= 59; i++) {
			if (i <= 9) {
				minuteAry[i] = "0" + i;
			} else {
				minuteAry[i] = "" + i;
			}
		}

		Date curDate = new Date(System.currentTimeMillis());
		appointment_TimeFrame = (WheelView) findViewById(R.id.appointment_TimeFrame);
		timeFrameAdapter = new TimeWheelAdapter(this, "timeFrame");
		appointment_TimeFrame.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		appointment_TimeFrame.setViewAdapter(timeFrameAdapter);
		appointment_TimeFrame.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new item is stored before refresh so getItem redraws the dark highlight on
				// the row that just became current.
				timeFrameSelect = wheel.getCurrentItem();
				timeFrameAdapter.refresh();
			}
		});
		// 获取当前系统时间为下午还是上午
		String trimHour = new SimpleDateFormat("HH").format(curDate);
		int intHour = Integer.parseInt(trimHour);
		// Hours 1 through 12 select item 0 of the time-frame wheel; 0 and 13..23 select item 1.
		if (intHour >= 1 && intHour <= 12) {
			appointment_TimeFrame.setCurrentItem(0);
			timeFrameSelect = 0;
		} else {
			appointment_TimeFrame.setCurrentItem(1);
			timeFrameSelect = 1;
		}

		appointment_Hour = (WheelView) findViewById(R.id.appointment_Hour);
		appointment_Hour.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		appointment_Hour.setCyclic(true);
		hourAdapter = new TimeWheelAdapter(this, "hour");
		appointment_Hour.setViewAdapter(hourAdapter);
		appointment_Hour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourSelect = wheel.getCurrentItem();
				hourAdapter.refresh();
			}
		});

		// 显示时间为当前小时
		if (intHour < 13) {
			if (intHour == 0) {
				appointment_Hour.setCurrentItem(11);
				hourSelect = 11;
			} else {
				appointment_Hour.setCurrentItem(intHour - 1);
				hourSelect = intHour - 1;
			}
		} else {
			appointment_Hour.setCurrentItem(intHour - 13);
			hourSelect = intHour - 13;
		}


		appointment_Minute = (WheelView) findViewById(R.id.appointment_Minute);
		// 获取当前系统时间的分钟
		String trimminute = new SimpleDateFormat("m").format(curDate);
		int intMinute = Integer.parseInt(trimminute);
		minuteSelect = intMinute;
		appointment_Minute.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		appointment_Minute.setCyclic(true);
		minuteAdapter = new TimeWheelAdapter(this, "minute");
		appointment_Minute.setViewAdapter(minuteAdapter);
		appointment_Minute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteSelect = wheel.getCurrentItem();
				minuteAdapter.refresh();
			}
		});


		appointment_Minute.setCurrentItem(intMinute);

		repeatText = (TextView) findViewById(R.id.repeatText);
		// Shows the third character of the full weekday name in the default locale.
		repeatText.setText(getString(R.string.week) + getWeek().charAt(2));
		findViewById(R.id.repeatClick).setOnClickListener(this);

		arrWeek = getResources().getStringArray(R.array.weeks);
		// If the intent has no extras, getExtras() is null and the NullPointerException is caught
		// below, so neither branch runs and no default repeat day is set.
		try {
			Intent it = getIntent();
			Appointment appointment = (Appointment) it.getExtras()
					.get("appointment");
			if (appointment != null) {
				id = appointment.getId();
				curHour = appointment.getHour();
				// This is the inverse of title_right's conversion: 12 goes to AM item 11, 14 to PM
				// item 1, and 0 to PM item 11.
				if (curHour >= 1 && curHour <= 12) {
					appointment_TimeFrame.setCurrentItem(0);
					appointment_Hour.setCurrentItem(curHour - 1);
				} else {
					appointment_TimeFrame.setCurrentItem(1);
					if (curHour == 0) {
						appointment_Hour.setCurrentItem(11);
					} else {
						appointment_Hour.setCurrentItem(curHour - 13);
					}
				}
				// The *Select fields are re-read from the wheels after setCurrentItem so the
				// highlight and the values stay consistent.
				timeFrameSelect = appointment_TimeFrame.getCurrentItem();
				timeFrameAdapter.refresh();
				hourSelect = appointment_Hour.getCurrentItem();
				hourAdapter.refresh();
				curminute = appointment.getMinute();
				appointment_Minute.setCurrentItem(curminute);
				minuteSelect = appointment_Minute.getCurrentItem();
				minuteAdapter.refresh();
				curcheckedStr = appointment.getRepeatTime();

				passSchename =  getIntent().getStringExtra("ScheName");
				Log.d("tracy", "passSchename = " + passSchename);
				Log.d("tracy", "passSchename curHour = " + curHour);
				Log.d("tracy", "passSchename curminute = " + curminute);
				Log.d("tracy", "passSchename curcheckedStr = " + curcheckedStr);

				// 0 is View.VISIBLE; the delete row appears only in edit mode.
				findViewById(R.id.delete_appointment).setVisibility(0);
				delete_appointment_tv = (TextView) findViewById(R.id.delete_appointment_tv);
				delete_appointment_tv.setOnClickListener(this);
				commonTitleView.setTitle(getString(R.string.Time_to_edit));
				repeatTime(curcheckedStr);
			} else {// 根据当前日期计算所在的天数
				// A new appointment repeats on today only by default, for example "3,".
				curcheckedStr = stringToChar() + ",";
				repeatTime(curcheckedStr);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}



	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTrans.rightOutAnimation(this);
	}

	public void title_right(View view) {
		String getHour;
		String getTimeFrame;

		// Reads each wheel's current item directly rather than the *Select fields.
		getHour = hourAry[appointment_Hour.getCurrentItem()];
		getTimeFrame = TimeFrameAry[appointment_TimeFrame.getCurrentItem()];

		// Worked values: PM "03" becomes 15, PM "12" becomes 24 and then 0, and AM "12" stays 12.
		// These match the mapping used in initComponent.
		if (getTimeFrame.equals(getString(R.string.forenoon))) {
			curHour = Integer.parseInt(getHour);
		} else {
			curHour = Integer.parseInt(getHour) + 12;
			if (curHour == 24) {
				curHour = 0;
			}
		}
		curminute = Integer
				.parseInt(minuteAry[appointment_Minute.getCurrentItem()]);

		Intent it = new Intent();

		Log.d("tracy", "curminute = " + curminute);
		Log.d("tracy", "curHour = " + curHour);
		Log.d("tracy", "repeatTime.toString() = " + repeatTime.toString());

		// Digit k of the mask is day k. For example, "1,3" gives "0101000" and "1,2,3,4,5,6,0"
		// gives "1111111". Entries outside 0 to 6 set no digit.
		String[] weekarr = repeatTime.toString().split(",");
		String weekBit = "";
		int w0 = 0,w1 = 0,w2 = 0,w3 = 0,w4 = 0,w5 = 0,w6 = 0;
		if(!repeatTime.toString().equalsIgnoreCase("")) {
			for (int i = 0; i < weekarr.length; i++) {
				if (Integer.parseInt( weekarr[i]) == 1) {
					w1 = 1;
				} else if (Integer.parseInt( weekarr[i]) == 2) {
					w2 = 1;
				} else if (Integer.parseInt( weekarr[i]) == 3) {
					w3 = 1;
				} else if (Integer.parseInt( weekarr[i]) == 4) {
					w4 = 1;
				} else if (Integer.parseInt( weekarr[i]) == 5) {
					w5 = 1;
				}else if (Integer.parseInt( weekarr[i]) == 6) {
					w6 = 1;
				}else if (Integer.parseInt( weekarr[i]) == 0) {
					w0 = 1;
				}
			}

			weekBit = String.valueOf( w0) + String.valueOf( w1)+ String.valueOf( w2)+ String.valueOf( w3)+ String.valueOf( w4) + String.valueOf( w5)+ String.valueOf( w6);
		}else{
			weekBit = "0000000";
		}


		// The overlap check runs only for device class "128" and only when an appointment list was
		// passed in.
		if (!TextUtils.isEmpty(groupType) && "128".equalsIgnoreCase(groupType) && appointmentdata != null ) {
			Log.e("tracy" , "cleanTimeList != null");
			for (int i = 0; i < appointmentdata.size(); i++ ) {
				boolean contains = false;
				Appointment appointment = appointmentdata.get(i);
				if (!TextUtils.isEmpty(appointment.repeatTime)) {
					String repeats[] = appointment.repeatTime.split(",");

					// This is a text-containment test against the whole repeatTime string, so one
					// shared day index marks the two as sharing a day.
					for (String s : repeats) {
						if (repeatTime.toString().contains(s)) {
							contains = true;
							break;
						}
					}
				}
				// Both values are minutes since midnight. An existing 8:00 (480) and a new 8:25
				// (505) on a shared day differ by 25, so the method returns with nothing sent and
				// the screen left open. The difference does not wrap past midnight: 23:50 and
				// 00:10 differ by 1420.
				int m = appointment.hour * 60 + appointment.minute;
				int cm = curHour * 60 + curminute;
				Log.e("tracy" , " m " + m +" cm "+ cm + " contains :"+contains);
				// 同一天内与已有预约相差不超过30分钟时不保存
				if (contains && Math.abs(m - cm) <= 30) {
					return;
				}
			}
		}



		if(passSchename == null) {
			// nextInt(1001) gives 0 to 1000, so names run from "sched0" to "sched1000".
			int randSchedNamenumber = new Random().nextInt(1001);
			String schedName = "sched" + randSchedNamenumber;
			String schedtype = "1";
			// Hour and minute are not zero-padded, so 8:05 becomes "8:5".
			String schedTime = String.valueOf(curHour) + ":" + String.valueOf(curminute);
			sendCommands(
					"<ctl td='AddSched2' class='127'>" +
							"<s n='%s' o='%s' t='%s' r='%s'>" +
							"<ctl td='ScheClean'>" +
							"<clean type='auto'/>" +
							"</ctl>" +
							"</s>" +
							"</ctl>",
					schedName, schedtype, schedTime, weekBit);
		}else{
			String schedtype2 = "1";
			String schedTime = String.valueOf(curHour) + ":" + String.valueOf(curminute);
			// The edited schedule's name fills both the Mod name and the s n attribute, so the
			// schedule keeps its name.
			sendCommands(
					"<ctl td='ModSched2' class='127'>" +
							"<Mod name='%s'>" +
							"<s n='%s' o='%s' t='%s' r='%s'>" +
							"<ctl td='ScheClean'>" +
							"<clean type='auto'/>" +
							"</ctl>" +
							"</s>" +
							"</Mod>" +
							"</ctl>",
					passSchename, passSchename, schedtype2, schedTime, weekBit);
		}


		Appointment appointment = null;
		// An edited appointment keeps its id. A new one uses minutes since midnight as its id, so
		// 8:25 gives 505.
		if(id != -1){
			appointment = new Appointment(id , curHour, curminute, repeatTime.toString(),true,passSchename);
		}else{
			appointment = new Appointment(curHour * 60 + curminute, curHour, curminute, repeatTime.toString(),true,passSchename);
		}

		showProgress();

		it.putExtra("appointment", appointment);
		setResult(RESULT_OK, it);
		finish();
		ActivityTrans.rightOutAnimation(this);

	}

	/**
	 * Rebuilds repeatTime and the repeat label from a comma list. For example, "1,3," becomes
	 * repeatTime "1,3" and a label made of arrWeek[1] and arrWeek[3]. A list as long as arrWeek
	 * becomes the everyday label and "1,2,3,4,5,6,0". Null or empty input resets curcheckedStr to
	 * today but leaves repeatTime empty. Any exception, such as an index past arrWeek, is printed
	 * and the remaining steps are skipped.
	 */
	private void repeatTime(String curchecked) {
		try {
			repeatTime = new StringBuffer();
			if (curchecked != null && !"".equals(curchecked)) {
				if (curchecked.endsWith(","))
					curchecked = curchecked.substring(0,
							curchecked.length() - 1);
				StringBuffer weekSB = new StringBuffer();
				String[] checkArr = curchecked.split(",");

				for (int i = 0; i < checkArr.length; i++) {
					if (checkArr.length == arrWeek.length) {
						weekSB = new StringBuffer();
						weekSB.append(getString(R.string.everyday));
						repeatTime = new StringBuffer("1,2,3,4,5,6,0");
					} else {
						if (i + 1 == checkArr.length) {
							weekSB.append(arrWeek[Integer.valueOf(checkArr[i])]);
							repeatTime.append(Integer.valueOf(checkArr[i]));
						} else {
							weekSB.append(arrWeek[Integer.valueOf(checkArr[i])]
									+ ",");
							repeatTime.append(Integer.valueOf(checkArr[i]) + ",");
						}
					}
				}
				repeatText.setText(weekSB);
			} else {
				// 显示当前为星期几
				curcheckedStr = stringToChar() + ",";
				repeatText.setText("\u5468" + getWeek().charAt(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the third character of the Chinese-locale full weekday name and maps 一 to 六 to "1" to
	 * "6", and 日 to "0". Any other character returns "".
	 */
	private String stringToChar() {
		String week = "";
		switch (new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()).charAt(2)) {
			case '一':
				week = "1";
				break;
			case '二':
				week = "2";
				break;
			case '三':
				week = "3";
				break;
			case '四':
				week = "4";
				break;
			case '五':
				week = "5";
				break;
			case '六':
				week = "6";
				break;
			case '日':
				week = "0";
				break;
		}
		return week;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The repeat screen returns its days in "data" as a comma list, which replaces
		// curcheckedStr and the displayed days.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			curcheckedStr = (String) bundle.get("data");
			repeatTime(curcheckedStr);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.repeatClick) {
			Intent intent = new Intent(this, AppointmentRepeatActivity.class);
			// Passes the current days so the repeat screen can pre-check them.
			if (curcheckedStr != null && !curcheckedStr.equals("")) {
				intent.putExtra("appointment", curcheckedStr);
			}
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.delete_appointment_tv) { // 删除预约时间
			showDialogTip(getString(R.string.delete_appointment_hint), getString(R.string.unibot_affirm), getString(R.string.purrify_share_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 确定删除
					// The delete row is shown only in edit mode, so id is the edited appointment's
					// id. No schedule command is sent from here.
					Intent it = new Intent();
					it.putExtra("removeId", id);
					setResult(RESULT_OK, it);
					finish();
				}
			}, null);
		}
	}



	/**
	 * One adapter class serves all three wheels; type picks the label array. An unknown type
	 * yields no items.
	 */
	class TimeWheelAdapter extends AbstractWheelTextAdapter {
		private String type;

		protected TimeWheelAdapter(Context context, String type) {
			super(context);
			this.type = type;
		}

		@Override
		protected CharSequence getItemText(int index) {
			if (type.equals("timeFrame")) {
				return TimeFrameAry[index];
			} else if (type.equals("hour")) {
				return hourAry[index];
			} else if (type.equals("minute")) {
				return minuteAry[index];
			}
			return "";
		}

		protected TimeWheelAdapter(Context context, int itemResource, int itemTextResource) {
			super(context, itemResource, itemTextResource);
		}

		protected TimeWheelAdapter(Context context, int itemResource) {
			super(context, itemResource);
		}

		/**
		 * Fires both change and invalidation events so the wheel rebuilds its rows with the new
		 * highlight colours.
		 */
		public void refresh() {
			notifyDataChangedEvent();
			notifyDataInvalidatedEvent();
		}

		class ViewHold {
			TextView tv;
		}

		@Override
		public int getItemsCount() {
			if (type.equals("timeFrame")) {
				return TimeFrameAry.length;
			} else if (type.equals("hour")) {
				return hourAry.length;
			} else if (type.equals("minute")) {
				return minuteAry.length;
			}
			return 0;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view;
			ViewHold hold;
			// Reuses a recycled row and its ViewHold tag instead of inflating a new one.
			if (cachedView == null) {
				hold = new ViewHold();
				view = LayoutInflater.from(AppointmentAddActivity.this).inflate(
						R.layout.wheel_item, null);
				hold.tv = (TextView) view.findViewById(R.id.textView);
				view.setTag(hold);
			} else {
				view = cachedView;
				hold = (ViewHold) view.getTag();
			}

			hold.tv.setTextSize(25);

			// The selected index is drawn dark and every other row grey.
			if (type.equals("timeFrame")) {
				select = timeFrameSelect;
			} else if (type.equals("hour")) {
				select = hourSelect;
			} else if (type.equals("minute")) {
				select = minuteSelect;
			}
			if (index == select) {
				hold.tv.setTextColor(Color.parseColor("#333333"));
			} else {
				hold.tv.setTextColor(Color.parseColor("#A4A4A4"));
			}

			if (type.equals("timeFrame")) {
				hold.tv.setText(TimeFrameAry[index]);
			} else if (type.equals("hour")) {
				hold.tv.setText(hourAry[index]);
			} else if (type.equals("minute")) {
				hold.tv.setText(minuteAry[index]);
			}
			return view;
		}
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onAfterActivityCreate() {

	}

	@Override
	public void onContextCastException(Exception ex) {

	}

	@Override
	public void onReceiveMessage(Document doc) {

		// The converted text is not used; incoming messages cause no change on this screen.
		toStringFromDoc(doc);
	}

	/**
	 * Full weekday name in the default locale.
	 */
	public String getWeek() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}
}
