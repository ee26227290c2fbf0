/*
 * A screen for adding or editing a robot's timed cleaning schedule: a time picker, a weekday row,
 * a clean-type row and an area row feed the fields `hour`, `minute`, `chooselist`/`repeatDays` and
 * `cleanType`. If arguments are present, the screen loads an existing `Schedule` and asks the
 * robot for its spot areas to label the saved area ids; otherwise it starts at the current time.
 * Each row opens a child fragment targeted back at this one, and `onActivityResult` dispatches the
 * reply by request code. Area selections travel through the host activity's shared `cleanMapData`
 * rather than through intents. Saving or deleting first logs an analytics event, then calls
 * `AddSched`, `ModSched` or `DelSched` on the robot, and pops the back stack on success.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.bean.IOTAreaPoint;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 930预约增加和修改
 */

public class AddAppointmentFrament extends Deebot930BaseFragment implements
		View.OnClickListener {

	/**
	 * Log tag used by every `LogUtil` call in this class.
	 */
	private String tag = "AddAppointmentFrament";

	private RelativeLayout rly_weekDay, cleanTypeLayout, cleanEreaLayout;
	/**
	 * Seven characters of '1' or '0', index 0 being Sunday, rebuilt only by `updateUI(boolean[])`
	 * and parsed by `Day.parseWeeks` when saving.
	 */
	private String repeatDays = "";
	private LinearLayout deleteLayout;
	private TextView cleanTypeText, delBtn, tvWeek, ereaText;
	public final static String INTENT_EXTRA_CHOOSE_WEEKS = "choose_weeklist";
	public final static String INTENT_EXTRA_CHOOSE_CLEANTYPE= "choose_cleantype";
	/**
	 * Static, so it is shared by all instances; it is reloaded from resources in each
	 * `onActivityCreated` and indexed the same way as `chooselist`.
	 */
	private static String[] daysofWeeksNames;
	public static final int CLEANTYPE_AUTO = 0;
	public static final int CLEANTYPE_EREA = 1;
	private int cleanType = CLEANTYPE_AUTO;
	/**
	 * The three `RESULTCODE` values are used as request codes for `setTargetFragment` and matched
	 * against `requestCode` in `onActivityResult`.
	 */
	public static final int RESULTCODE_CHOOSE_WEEKS = 0;
	public static final int RESULTCODE__CHOOSE_CLEANTYPE = 1;
	public static final int RESULTCODE__CHOOSE_EREASELECTED = 2;
	/**
	 * Index 0 is Sunday through index 6 Saturday, matching `setChooselistFromdayList`; it starts
	 * all false, which that method relies on.
	 */
	protected boolean[] chooselist = { false, false, false, false, false,
			false, false };// 星期列表
	private TimePicker timePicker;
	protected CleanAppointmentActivity mActivity;
	/**
	 * `hour` and `minute` mirror the picker through `timePickerListener` and are what
	 * `saveAppointment` sends.
	 */
	private int hour;
	private int minute;
	private Schedule schedule;
	/**
	 * Set when a schedule arrives in the arguments; it selects `ModSched` over `AddSched` and
	 * skips the ten-schedule limit.
	 */
	private boolean isEdit = false;
	private DR930Manager dr930DeviceManager;
	private ProgressBar progressBar;

	private ArrayList<Day> dayArrayList;

	private ECOActionBar mECOActionBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a `CleanAppointmentActivity`, since its robot manager, map data and
		// schedule list are used throughout.
		mActivity = (CleanAppointmentActivity) getActivity();
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dr930DeviceManager = mActivity.dr930DeviceManager;
		// A fresh map-data object replaces any earlier area selection; `AreaSelectFragment` and
		// `saveAppointment` read it through the activity.
		mActivity.cleanMapData = new Clean930MapData(
				mActivity);

		mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		mECOActionBar.addRightButton(R.drawable.fangdarao_queren,
				R.id.save, this);
		mECOActionBar.setTitleStyleBold(true);

		daysofWeeksNames = mActivity.getResources().getStringArray(
				R.array.weeks);
		rly_weekDay = (RelativeLayout) findViewById(R.id.rly_select);
		cleanTypeLayout = (RelativeLayout) findViewById(R.id.rly_clean_type);
		cleanEreaLayout = (RelativeLayout) findViewById(R.id.rly_clean_erea);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_ereaselect);
		cleanTypeText = (TextView) findViewById(R.id.appoint_name);
		ereaText = (TextView) findViewById(R.id.erea_naming);

		// In 5g mode the clean type cannot be changed, so the row gets no listener, its arrow is
		// hidden and the text is moved to the right edge in the arrow's place.
		if(!mActivity.isDe5g()){
			cleanTypeLayout.setOnClickListener(this);
		}else {
			findViewById(R.id.arrow_right).setVisibility(View.GONE);

			RelativeLayout.LayoutParams cleanTextParam = (android.widget.RelativeLayout.LayoutParams) cleanTypeText.getLayoutParams();
			cleanTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cleanTypeLayout.updateViewLayout(cleanTypeText, cleanTextParam);
		}


		cleanEreaLayout.setOnClickListener(this);
		rly_weekDay.setOnClickListener(this);

		tvWeek = (TextView) findViewById(R.id.tv_zhou);
		timePicker = (TimePicker) findViewById(R.id.timeP_start);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_appointment);
		delBtn = (TextView) findViewById(R.id.delete_appointment_tv);
		delBtn.setOnClickListener(this);

		// Blocks focus on the picker's child fields, so they do not take focus when the screen
		// opens.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setIs24HourView(true);
		Bundle argument = getArguments();
		// Any non-null arguments are treated as an edit, and the bundle is expected to hold a
		// `Schedule` under "clicked_schedule".
		if (argument != null) {
			schedule = (Schedule) argument.get("clicked_schedule");
			hour = schedule.hour;
			minute = schedule.minute;
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
			// Marks the schedule's days in `chooselist`; `updateUI` then also fills `repeatDays`,
			// which saving depends on.
			setChooselistFromdayList(schedule.repeat);
			updateUI(chooselist);
			isEdit = true;
			mECOActionBar.setTitle(getString(R.string.edit_schedule_task));

			// Any type other than AUTO is shown as area cleaning; its map ids are put into the
			// shared map data and their names are fetched from the robot.
			if (schedule.type == CleanType.AUTO){
				cleanType = CLEANTYPE_AUTO;
				cleanTypeText.setText(getString(R.string.auto_cleaning));
			}else{
				cleanType = CLEANTYPE_EREA;
				cleanTypeText.setText(getString(R.string.quYu_qingSao));
				cleanEreaLayout.setVisibility(View.VISIBLE);
				mActivity.cleanMapData
						.setMids(schedule.mids);
				getDeebotErea();
			}
			delBtn.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.setOnClickListener(this);
		} else {
			mECOActionBar.setTitle(getString(R.string.add_an_930appointment));
			// A new schedule defaults to the current device time, and `hour`/`minute` are read
			// back from the picker because the listener is not attached yet.
			Calendar calendar = Calendar.getInstance();
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			hour =timePicker .getCurrentHour();
			minute = timePicker.getCurrentMinute();
		}
		// Registered after the initial values are set, so those setters do not go through the
		// listener.
		timePicker.setOnTimeChangedListener(new timePickerListener());

	}

	/**
	 * Shows a spinner in place of the area label, then asks the robot for its spot areas and
	 * labels the schedule's ids with their names.
	 */
	private void getDeebotErea(){

		progressBar.setVisibility(View.VISIBLE);
		ereaText.setVisibility(View.GONE);

		mActivity.dr930DeviceManager.robot.RefreshSpotArea(new EcoRobotResponseListener<MapSet>() {

			@Override
			public void onResult(MapSet mapSet) {
				progressBar.setVisibility(View.GONE);
				ereaText.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				// A result without maps just ends, with the spinner hidden and the label left as
				// it was.
				if (mapSet.maps == null){
					return;
				}
				mActivity.cleanMapData
						.setEreaMapSet(mapSet);
				// Names follow the order of `schedule.mids`, and unnamed areas are skipped. For
				// example, mids {1,3} with area 1 "Kitchen" and area 3 unnamed give "Kitchen,",
				// which becomes "Kitchen".
				for (int mid : schedule.mids) {
					for (IOTAreaPoint point : mActivity.cleanMapData.vAreaList) {
						if (point.getMapId() == mid) {
							if (!TextUtils.isEmpty(point.getName())) {
								sb.append(point.getName());
								sb.append(",");
							}
						}
					}
				}
				// If no id had a named area, the label keeps its previous text.
				if (sb.length() <= 0 || sb.lastIndexOf(",")==-1) {
					return;
				}
				sb.deleteCharAt(sb.lastIndexOf(","));
				ereaText.setVisibility(View.VISIBLE);
				setEreaText(sb.toString());
			}

			@Override
			public void onErr(int code, String error) {
				// On error, only the loading state is cleared; the label is not changed.
				progressBar.setVisibility(View.GONE);
				ereaText.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A child that returns no intent leaves every field unchanged.
		if (null != intent) {
			switch (requestCode) {
			case RESULTCODE_CHOOSE_WEEKS:
				// Replaces the whole weekday array with the child's copy, then rebuilds
				// `repeatDays` and the label.
				chooselist = intent.getBooleanArrayExtra(INTENT_EXTRA_CHOOSE_WEEKS);
				updateUI(chooselist);
				break;
			case RESULTCODE__CHOOSE_CLEANTYPE:
				cleanType = intent.getIntExtra(INTENT_EXTRA_CHOOSE_CLEANTYPE,CLEANTYPE_AUTO);
				updateUI(cleanType);
				break;
				// Rebuilds the label from the `isSelect` flags on `vAreaList`, in list order, and
				// shows "unselect" when nothing is picked.
				case RESULTCODE__CHOOSE_EREASELECTED:
				if (mActivity.cleanMapData != null) {
					StringBuilder sb = new StringBuilder();
					for(IOTAreaPoint point:mActivity.cleanMapData.vAreaList){
						if(point.isSelect()){
							sb.append(point.getName());
							sb.append(",");
						}
					}
					if(0 == sb.length()){
						ereaText.setText(R.string.unselect);
						return;
					}
					sb.deleteCharAt(sb.lastIndexOf(","));
					ereaText.setVisibility(View.VISIBLE);
					setEreaText(sb.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * 设置区域text
     * @param str
     */
    protected void setEreaText(String str){
        // Empty or null input falls back to the "unselect" text, so the label never ends up blank
        // through this method.
        if (TextUtils.isEmpty(str)) {
            str = mActivity.getString(R.string.unselect);
        }
        ereaText.setText(str);
    }

	/**
	 * Keeps the fields in step with the picker. The qualified `this.minute` is needed because the
	 * parameter shadows the field.
	 */
	private class timePickerListener implements TimePicker.OnTimeChangedListener {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			hour =hourOfDay;
			AddAppointmentFrament.this.minute =minute;
		}
	}

	// 初始化星期点击状态
	private void setChooselistFromdayList(ArrayList<Day> dayList) {
		// Only sets entries to true and never clears them, so days from an earlier call would stay
		// marked.
		for (Day day2 : dayList) {
			if (day2 == Day.SUNDAY) {
				chooselist[0] = true;
			} else if (day2 == Day.MONDAY) {
				chooselist[1] = true;
			} else if (day2 == Day.TUESDAY) {
				chooselist[2] = true;
			} else if (day2 == Day.WEDNESDAY) {
				chooselist[3] = true;
			} else if (day2 == Day.THURSDAY) {
				chooselist[4] = true;
			} else if (day2 == Day.FRIDAY) {
				chooselist[5] = true;
			} else if (day2 == Day.SATURDAY) {
				chooselist[6] = true;
			}
		}
	}

	//cleanType UI updating
	private void updateUI(int cleanType){
		// Called after the clean-type child returns; the area row is shown only for area cleaning.
		if(cleanType == CLEANTYPE_AUTO){
			cleanTypeText.setText(getString(R.string.auto_cleaning));
			cleanEreaLayout.setVisibility(View.GONE);
		}else if(cleanType == CLEANTYPE_EREA){
			cleanTypeText.setText(getString(R.string.quYu_qingSao));
			cleanEreaLayout.setVisibility(View.VISIBLE);

			if (mActivity.cleanMapData != null) {
                StringBuilder sb = new StringBuilder();
                for(IOTAreaPoint point:mActivity.cleanMapData.vAreaList){
                    if(point.isSelect()){
                        sb.append(point.getName());
                        sb.append(",");
                    }
                }
			    // Guards `deleteCharAt`, because `lastIndexOf` returns -1 on an empty builder and
			    // would throw.
			    if(0 != sb.length()){
                    sb.deleteCharAt(sb.lastIndexOf(","));
				}
			    ereaText.setVisibility(View.VISIBLE);
				// Writes the label only while it is empty, so text already set by `getDeebotErea`
				// or an area result is kept.
				if (ereaText.getText().length() == 0) {
					setEreaText(sb.toString());
				}
			}
		}
	}

	// Weekday UI updating
	private void updateUI(boolean[] chooselist) {
		// Builds `repeatDays` and a readable label. `hasZeroDay` means some day is unchecked;
		// `hasRepeatDay` means Sunday or Saturday is checked or some weekday is unchecked.
		if (chooselist.length > 0) {
			repeatDays = "";
			StringBuilder sb = new StringBuilder();
			boolean hasZeroDay = false;
			boolean hasRepeatDay = false;
			for (int i = 0; i < chooselist.length; i++) {
				if (chooselist[i]) {
					sb.append(daysofWeeksNames[i]);
					sb.append(",");
					repeatDays += "1";
					if (i == 0 || i == 6) {
						hasRepeatDay = true;
					}
				} else {
					repeatDays += "0";
					if (i > 0 && i < 6) {
						hasZeroDay = true;
						hasRepeatDay = true;
					}
					hasZeroDay = true;
				}
			}
			// 没有进行星期点击选择
			if (sb.length() == 0) {
				sb.append(",");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			String week = sb.toString();
			// All seven checked gives "everyday". Monday to Friday only, "0111110", sets neither
			// weekend flag, so it shows working days. "1000001" shows weekend, "0000000" shows the
			// never-repeat text, and anything else keeps the comma-joined names.
			if (!hasZeroDay) {
				// 每天
				week = mActivity.getString(R.string.everyday);
			} else if (!hasRepeatDay) {
				// 工作日
				week = mActivity.getString(R.string.working_days);
			} else if (repeatDays.equals("1000001")) {
				// 周末
				week = mActivity.getString(R.string.random_deebot_weekend);
			} else if (repeatDays.equals("0000000")) {
				// 仅一次
				week = getNeverText();
			}

			if (tvWeek != null) {
				if (!StringUtil.isEmpty(week)) {
					tvWeek.setText(week);
				} else {
					tvWeek.setText("");
				}
			}
		}
	}

	/**
	 * 周视图中永不重复时显示的名称
	 * */
	protected String getNeverText() {
		// Subclasses can override this to change the label used when no day repeats.
		return mActivity.getString(R.string.only_one);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			// Leaves the screen without saving.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.save:
			saveAppointment();
			break;
		case R.id.delete_appointment_tv:
			// The analytics event carries the device class, the part of the jid before "@", the
			// stored time and the weekday string. It is sent before the delete is attempted.
			String model = MyDeebotManager.getInstance().getDevice()
					.getPrivateData().getDeviceClass();
			String name = MyDeebotManager.getInstance().getJid();
			name = name.substring(0, name.indexOf("@"));
			BigdataManager.getInstance().sendOperate("ROBOT_SCHEDULE_DELETE", model, name,
					schedule.hour + ":" + schedule.minute,
					Day.getWeekStr(schedule.repeat));

			AnimationDialog.getInstance().showProgress(mActivity);
			// Deletes by schedule name. On failure, only a log line is written and the screen
			// stays open.
			dr930DeviceManager.robot.DelSched(schedule.name,
					new EcoRobotResponseListener<Object>() {
						@Override
						public void onResult(Object result) {
							AnimationDialog.getInstance().cancle(mActivity);
							LogUtil.i(tag, "UpdateYuYueActivity"
									+ "预约删除----成功");
							mActivity.getSupportFragmentManager().popBackStack();
						}

						@Override
						public void onErr(int code, String error) {
							AnimationDialog.getInstance().cancle(mActivity);
							LogUtil.i(tag, "UpdateYuYueActivity"
									+ "预约删除----失败--------" + PublicMethodUtil.server_code(code));
						}
					});
			break;
		case R.id.rly_select:
			// Passes the current weekdays; the child's reply comes back under
			// `RESULTCODE_CHOOSE_WEEKS`.
			ChooseDayFragment dayFragment = new ChooseDayFragment();
			Bundle bundle = new Bundle();
			bundle.putBooleanArray(INTENT_EXTRA_CHOOSE_WEEKS, chooselist);
			dayFragment.setArguments(bundle);
			dayFragment.setTargetFragment(this, RESULTCODE_CHOOSE_WEEKS);
			FragmentTransferControl.addFragment(mActivity,
					"ChooseDayFragment", dayFragment);
			break;
		case R.id.rly_clean_erea:
			// No arguments are passed, because the selection state lives in
			// `mActivity.cleanMapData`.
			AreaSelectFragment areaSelectFragment = new AreaSelectFragment();
			areaSelectFragment.setTargetFragment(this, RESULTCODE__CHOOSE_EREASELECTED);
			FragmentTransferControl.addFragment(mActivity,
					"AreaSelectFragment", areaSelectFragment);
			break;
		case R.id.rly_clean_type:
			// Passes the current type so the child can show it selected.
			AppointmentTypeFragment typeFragment = new AppointmentTypeFragment();
			Bundle bund = new Bundle();
			bund.putInt(INTENT_EXTRA_CHOOSE_CLEANTYPE, cleanType);
			typeFragment.setArguments(bund);
			typeFragment.setTargetFragment(this, RESULTCODE__CHOOSE_CLEANTYPE);
			FragmentTransferControl.addFragment(mActivity,
					"AppointmentTypeFragment", typeFragment);
			break;
		}
	}

	/**
	 * 保存预约任务
	 */
	private void saveAppointment() {
		String model = MyDeebotManager.getInstance().getDevice()
				.getPrivateData().getDeviceClass();
		String jid = MyDeebotManager.getInstance().getJid();
		String name = jid.substring(0, jid.indexOf("@"));
		// `getRandomNum` must return a String for this to compile, so `sum` is the seconds value
		// followed by that text. For example, 8:30 gives 28800+1800 = 30600, so the name becomes
		// "timing_name_30600" plus the random part.
		String sum = hour*60*60+ minute*60 + PublicMethodUtil.getRandomNum();
		Schedule sched = null;

		if(!isEdit){
			// At most ten schedules may be added; edits are not counted against the limit.
			if (mActivity.getScheduleList().size() >= 10) {
				showDialogTip(getString(R.string.appoint_max),
						getString(R.string.i_know_tips), null, null, null);
				LogUtil.i(tag, "清扫预约已超上限");
				return;
		}
			sched = new Schedule();
			sched.name = "timing_name_" + sum;
			LogUtil.i(tag, "sched.name-------------->" + sched.name);
			sched.on = true;
		}else{
			// Editing reuses the old name so that `ModSched` targets the same schedule. Its repeat
			// value is overwritten below.
			sched = new Schedule();
			sched.name = this.schedule.name;
			sched.on = true;
			sched.repeat = this.schedule.repeat;
		}
		
		if(cleanType == CLEANTYPE_AUTO ){
			sched.type = CleanType.AUTO;
		}else if(cleanType == CLEANTYPE_EREA){
			sched.type = CleanType.SPOT_AREA;

			// Area cleaning needs at least one map id in the shared map data; otherwise a toast is
			// shown and saving stops before any dialog or request.
			if (mActivity.cleanMapData == null ||
				mActivity.cleanMapData.getMids() == null ||
					mActivity.cleanMapData.getMids().length == 0) {
				Toast.makeText(mActivity, getString(R.string.erea_tips), Toast.LENGTH_LONG).show();
				return;
			}

			sched.mids = mActivity.cleanMapData.getMids();
		}
		// Uses the string from the last `updateUI(boolean[])` call, rather than the copied repeat
		// value.
		sched.repeat = Day.parseWeeks(repeatDays);
		sched.hour =hour;
		sched.minute = minute;
		// Uses a full-width colon and unpadded minutes, so 8:05 is logged and reported as "8：5".
		String str = hour+"：" + minute;
		LogUtil.i(tag, "当前时间---->" + str);
		LogUtil.i(tag, "sched.repeat.size()----->" + sched.repeat.size());

		// Each robot callback below cancels this progress dialog.
		AnimationDialog.getInstance().showProgress(mActivity);

		if (!isEdit) {
			BigdataManager.getInstance().sendOperate("ROBOT_SCHEDULE_NEW", model, name,
					str, Day.getWeekStr(sched.repeat));
			dr930DeviceManager.robot.AddSched(sched,new EcoRobotResponseListener<Object>() {

				@Override
				public void onResult(Object result) {
					AnimationDialog.getInstance().cancle(mActivity);
					mActivity.getSupportFragmentManager().popBackStack();
					LogUtil.i(tag, "add sched--------success");
				}

				@Override
				public void onErr(int code, String error) {
					AnimationDialog.getInstance().cancle(mActivity);
					// Error code 1 is treated as a time conflict and shown in a dialog; any other
					// code shows a generic commit-error toast.
					if (code == 1) {
						LogUtil.i(tag, "----失败------预约时间冲突，请重新设定");
						showConfitDialog();
						LogUtil.i(tag, "错误信息--------" + PublicMethodUtil.server_code(code));
					} else {
						Toast.makeText(mActivity, getString(R.string.data_commit_error),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			BigdataManager.getInstance().sendOperate("ROBOT_SCHEDULE_EDIT", model, name, str,
					Day.getWeekStr(sched.repeat));
			// `ModSched` is keyed by the reused name, and the callbacks handle errors exactly as
			// adding does.
			dr930DeviceManager.robot.ModSched(sched.name, sched,new EcoRobotResponseListener<Object>() {

				@Override
				public void onResult(Object result) {
					AnimationDialog.getInstance().cancle(mActivity);
					mActivity.getSupportFragmentManager().popBackStack();
					LogUtil.i(tag, "add sched--------success");
				}

				@Override
				public void onErr(int code, String error) {
					AnimationDialog.getInstance().cancle(mActivity);
					if (code == 1) {
						LogUtil.i(tag, "----失败------预约时间冲突，请重新设定");
						showConfitDialog();
						LogUtil.i(tag, "错误信息--------" + PublicMethodUtil.server_code(code));
					} else {
						Toast.makeText(mActivity, getString(R.string.data_commit_error),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void showConfitDialog() {
		// Only shows the dialog while the fragment is still attached, since this runs from a robot
		// callback.
		if(getActivity() != null){
			((BaseActivity) getActivity()).showDialogTip(
					getString(R.string.add_schuele_failed),
					getString(R.string.i_know_tips), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null);

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.clean_appointment_add;
	}
}
