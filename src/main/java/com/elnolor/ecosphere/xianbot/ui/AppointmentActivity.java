/*
 * Shows the robot's timed cleaning schedules in a pull-to-refresh list and lets the user add,
 * edit, delete and switch them on or off. On each resume, the device manager is rebuilt with
 * absListener and the schedule list is requested. A handler re-asks every 3 seconds until a reply
 * arrives, and a timeout timer closes the screen if no reply comes at all. Replies reach
 * absListener, which sorts them by time and fills the static appointmentdata list behind the
 * QuickAdapter. Delete and toggle requests record their row first, so the success or failure
 * callback can apply or undo the change. Results from AppointmentAddActivity are merged by
 * matching schedule names.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.ecosphere.view.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.view.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AppointmentActivity extends CommonActivity {
	private final static String TAG_LOG = AppointmentActivity.class.getCanonicalName();
	private final static String TAG = AppointmentActivity.class.getName();
	private DeebotManager deebotManager;
	private PullToRefreshListView listView_appointment;
	private QuickAdapter<CleanScheduleInfo> appointmentAdapter;
	private static final int RESULT_CODE_ADD = 0;
	private static final int RESULT_CODE_EDIT = 1;
	/**
	 * Backing list for the adapter, static and shared across instances; onDestroy sets it to null
	 * so the next open starts from the device's list.
	 */
	public static List<CleanScheduleInfo> appointmentdata;
	private TextView usernone;
	/**
	 * Row index of a delete or toggle sent to the device and not yet answered; -1 means none is
	 * pending, and the operation callbacks reset it to -1.
	 */
	private int delPostion = -1;
	private int tooglePostion = -1;
	/**
	 * The on/off value requested by the pending toggle, applied on success and inverted on
	 * failure.
	 */
	private boolean isToOpen = false;
	private Context mContext;
	private ThinnerDeebotTilteView thinnerDeebotTilteView;
	/**
	 * True from the first schedule request until a reply or timeout; the timeout task only acts
	 * while it is still true.
	 */
	private boolean getAction = false;
	/**
	 * Set by the first accepted schedule reply; later replies and retries check it.
	 */
	private boolean hasResponse = false;
	/**
	 * Counts retries sent by handler since the last initXmppControl.
	 */
	private int repeatCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		mContext = this;
		initializes_Ccomponent();
		// The progress dialog stays up until a schedule reply, a schedule error, the retry handler
		// seeing a response, or the timeout.
		AnimationDialog.getInstance().showProgress(mContext);
	}

	@Override
	public void initializes_Ccomponent() {
		usernone = (TextView) findViewById(R.id.usernone);
		thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
		// Looks up listView_appointment, which initListView and the listener callbacks use later.
		toogleDefault();
		diffrentTypeUI();
	}

	private void diffrentTypeUI(){
		// Only the two listed device types get the white title bar, dark title text and alternate
		// back and plus icons; others keep the layout defaults.
		if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
				|| MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance()
						.getDeviceType()) {
			findViewById(R.id.title).setBackgroundResource(android.R.color.white);
			((ImageView)findViewById(R.id.title_back)).setImageResource(R.drawable.marvelbot_back_selector);
			TextView mTitleRight = (TextView) findViewById(R.id.right);
			Drawable add = getResources().getDrawable(R.drawable.marvelbot_plus_selector);
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable's own
			// minimum size is used.
			add.setBounds(0, 0, add.getMinimumWidth(), add.getMinimumHeight());
			mTitleRight.setCompoundDrawables(add, null, null, null);

			((TextView)findViewById(R.id.titleContent)).setTextColor(getResources().getColor(R.color.black_233745));
			findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dropping the static list makes the next instance rebuild it from the device reply
		// instead of reusing stale rows.
		appointmentdata = null;
		// Stopping the timer keeps its task from finishing or prompting on an activity that is
		// already destroyed.
		if (timeoutTimer != null) {
			timeoutTimer.stopTimer();
		}
		super.onDestroy();
	}
	
	private TimeoutTimer timeoutTimer = new TimeoutTimer();
	public void initXmppControl() {
		// The current manager is closed before a new one is created with absListener. onPause
		// closes it again, so every onResume rebuilds it.
		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
		deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext,  absListener);
		// Flags are reset before the request so that its reply is accepted and the retry count
		// starts again from zero.
		hasResponse = false;
		repeatCnt = 0;
		getAction = true;
		deebotManager.getCleanSchdule();
		deebotManager.syncTime();
		// First retry check three seconds after the initial request; see handler for the loop.
		handler.sendEmptyMessageDelayed(10, 3000);
		timeoutTimer.startTimer(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// getAction is cleared by onGetSchdules, so once a reply has arrived
							// the timer firing does nothing; otherwise the screen shows GetFail
							// and closes.
							if(getAction){
								getAction = false;
								AnimationDialog.getInstance().cancle(mContext);
								InteractivePrompt.tip(mContext, getString(R.string.GetFail));
								((Activity) mContext).finish();
							}
						}
					});
				}
			});
    }

	// Re-requests the schedule list every 3 seconds until a response arrives, with a retry limit
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 10 drives the retry loop. With repeatCnt starting at 0, checks at 3, 6, … 18
			// s each resend and count up to 6, and the check at 21 s sees 6 > 5 and stops, so at
			// most six retries follow the first request.
			if (msg.what == 10) {
				if (hasResponse) {
					AnimationDialog.getInstance().cancle(mContext);
					handler.removeMessages(10);
				} else {
					if (repeatCnt > 5) {
						handler.removeMessages(10);
						return;
					} else {
						deebotManager.getCleanSchdule();
						handler.sendEmptyMessageDelayed(10, 3000);
						repeatCnt++;
					}
				}
			}
			
		}
	};

	AbstractDeebotListener absListener = new AbstractDeebotListener() {

        @Override
        public void onGetSchdules(ArrayList<CleanScheduleInfo> cleanScheduleInfos) {
			// Only the first schedule list after each connect or refresh is used. Later replies, including ones from the retry
			// handler, are dropped while hasResponse stays true.
			if (hasResponse) {
				return;
			}
			hasResponse = true;
        	AnimationDialog.getInstance().cancle(mContext);
            getAction = false;
            if (!ListUtils.isEmpty(cleanScheduleInfos)) {
            	LogUtil.e(TAG, "cleanScheduleInfos="+new Gson().toJson(cleanScheduleInfos));
            	// Sorts ascending by hour, then minute, using ComparatorTime before the rows are
            	// shown.
            	Collections.sort(cleanScheduleInfos, new ComparatorTime()); 
            	freshdataList(cleanScheduleInfos);
			} else {
				// An empty or null reply shows the "none" text and hides the list.
				usernone.setVisibility(View.VISIBLE);
				listView_appointment.setVisibility(View.GONE);
			}
        }

        @Override
        public void onOperateSuccess() {
        	AnimationDialog.getInstance().cancle(mContext);
			// A success reply applies whichever operation is pending; both indices are checked, so
			// each one is cleared only after its own change is made.
			if (delPostion>=0) {
				freshdataRemove(delPostion);
				delPostion = -1;
			}
			if (tooglePostion>=0) {
				// The row's on flag changes only now, when the device has accepted it; replaceAll
				// then redraws the switch in its new state.
				appointmentdata.get(tooglePostion).setOn(isToOpen);
				appointmentAdapter.replaceAll(appointmentdata);
				tooglePostion = -1;
			}
        }

        @Override
        public void onOperateFail() {
        	AnimationDialog.getInstance().cancle(mContext);
        	if (delPostion>=0) {
				InteractivePrompt.tip(mContext, getString(R.string.OperFail));
				delPostion = -1;
			}
        	if (tooglePostion>=0) {
        		// The switch listener already put the switch back, so storing !isToOpen keeps the
        		// row at its value from before the tap.
        		appointmentdata.get(tooglePostion).setOn(!isToOpen);
        		appointmentAdapter.replaceAll(appointmentdata);
        		tooglePostion = -1;
			}
        }

        @Override
        public void onSchduleErr(DeebotManager.SchduleErr err) {
        	handler.removeMessages(10);
        	AnimationDialog.getInstance().cancle(mContext);
        	// An error value not matched below leaves this empty, and an empty tip is shown.
        	String errString = "";
        	if (err == DeebotManager.SchduleErr.UNKNOW) {
				errString = getString(R.string.UNKNOWERROR);
			}else if (err == DeebotManager.SchduleErr.SCHDULE_NAME_ALREADY_EXIST) {
				errString = getString(R.string.SCHDULE_NAME_ALREADY_EXIST);
			}else if (err == DeebotManager.SchduleErr.TIME_INTEERVAL_TOO_SHORT) {
				errString = getString(R.string.TIME_INTEERVAL_TOO_SHORT);
			}else if (err == DeebotManager.SchduleErr.OVER_LIMTED_ONE_DAY) {
				errString = getString(R.string.OVER_LIMTED_ONE_DAY);
			}else if (err == DeebotManager.SchduleErr.OVER_LIMTED_TOTAL) {
				errString = getString(R.string.OVER_LIMTED_TOTAL);
			}
        	InteractivePrompt.tip(mContext,errString);
        }

        @Override
        public void onGetWorkMode(String s) {

        }

        @Override
        public void onModSchduleSuccess() {

        }

        @Override
        public void onDelSchduleSuccess() {

        }
    };

	public void back(View v) {
		finish();
		ActivityTrans.rightOutAnimation(this);
	}

	/**
	 * Appends one schedule; if no list exists yet it creates one and builds the adapter around it
	 * instead of calling adapter.add.
	 */
	private void freshdata(CleanScheduleInfo addinfo) {
		usernone.setVisibility(View.GONE);
		listView_appointment.setVisibility(View.VISIBLE);
		if (appointmentdata != null) {
			appointmentdata.add(addinfo);
			appointmentAdapter.add(addinfo);
		} else {
			appointmentdata = new ArrayList<CleanScheduleInfo>();
			appointmentdata.add(addinfo);
			initListView();
		}
	}

	/**
	 * Replaces the whole list with a fresh reply, creating the list or adapter when either is
	 * missing; an empty reply only switches to the "none" view.
	 */
	private void freshdataList(List<CleanScheduleInfo> cleanScheduleInfos) {
		if (ListUtils.isEmpty(cleanScheduleInfos)) {
			usernone.setVisibility(View.VISIBLE);
			listView_appointment.setVisibility(View.GONE);
		}else {
			usernone.setVisibility(View.GONE);
			listView_appointment.setVisibility(View.VISIBLE);
			if (appointmentdata != null) {
				appointmentdata.clear();
				appointmentdata.addAll(cleanScheduleInfos);
				if (appointmentAdapter != null) {
					appointmentAdapter.replaceAll(cleanScheduleInfos);
				}else {
					initListView();
				}
			} else {
				appointmentdata = new ArrayList<CleanScheduleInfo>();
				appointmentdata.addAll(cleanScheduleInfos);
				initListView();
			}
		}
	}

	private void freshdataRemove(int postion) {
		if (appointmentdata == null) {
			return;
		}
		// Removing the only row (index 0 of size 1) also switches to the "none" view. An index
		// past the end is ignored; for example, postion 3 with 3 rows gives 4 > 3 and returns.
		if (postion == 0 && (postion + 1) == appointmentdata.size()) {
			appointmentdata.remove(postion);
			appointmentAdapter.remove(postion);
			usernone.setVisibility(View.VISIBLE);
			listView_appointment.setVisibility(View.GONE);
		} else if ((postion + 1) > appointmentdata.size()) {
			return;
		} else {
			appointmentdata.remove(postion);
			appointmentAdapter.remove(postion);
		}
	}

	public void title_right(View V) {
		Intent intent = new Intent(AppointmentActivity.this,AppointmentAddActivity.class);
		// Sends a null "data" extra for a new schedule, unlike the edit path, which passes the
		// tapped row.
		intent.putExtra("data", (Serializable) null);
		startActivityForResult(intent, RESULT_CODE_ADD);
	}

	PullToRefreshListView.OnRefreshListener myOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (deebotManager != null) {
				// Clearing hasResponse lets onGetSchdules accept this refresh's reply; otherwise
				// it would be dropped as a repeat.
				hasResponse = false;
				deebotManager.getCleanSchdule();
				// The refresh header is closed after two seconds with a timestamp, whether or not
				// the reply has come yet.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView_appointment.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ DateFormat.format("yyyy-MM-dd HH:mm:ss",new Date()));
						listView_appointment.setSelection(0);
					}
				}, 2000);
			}
		}
	};

	private void toogleDefault() {
		listView_appointment = (PullToRefreshListView) findViewById(R.id.listView_share);
		listView_appointment.setOnItemClickListener(null);
		// With no cached rows the adapter is built now and the "none" text is hidden until a reply
		// decides; with cached rows the list stays hidden.
		if (ListUtils.isEmpty(appointmentdata)) {
			initListView();
			usernone.setVisibility(View.GONE);
		} else {
			listView_appointment.setVisibility(View.GONE);
		}
	}

	private void changeOpen(CleanScheduleInfo cleanScheduleInfo, boolean isOpen) {
		AnimationDialog.getInstance().showProgress(mContext);
		// Resends the schedule's current hour, minute, days and name with the new on flag; the
		// local row is updated only in onOperateSuccess.
		deebotManager.modifyCleanSchdule(cleanScheduleInfo.getHour(),
				cleanScheduleInfo.getMinute(),
				cleanScheduleInfo.getWeekDay(), cleanScheduleInfo.getSchduleName(), isOpen);
	}

	private void initListView() {
		listView_appointment.setVisibility(View.VISIBLE);
		appointmentAdapter = new QuickAdapter<CleanScheduleInfo>(mContext, R.layout.item_appointment, appointmentdata) {
			@Override
			protected void convert(final BaseAdapterHelper helper,
					final CleanScheduleInfo cleanScheduleInfo) {
				// Zero-pads each part to two digits; for example, hour 7 and minute 5 give
				// "07:05", and hour 14 and minute 30 give "14:30".
				String time = ((cleanScheduleInfo.getHour()>=10?"":"0")+cleanScheduleInfo.getHour()) + ":" + ((cleanScheduleInfo.getMinute()>=10?"":"0")+cleanScheduleInfo.getMinute());
				helper.setText(R.id.time, time);
				String weekToSet = cleanScheduleInfo.getWeekDay();
				StringBuffer weekSb = new StringBuffer();
				if (weekToSet != null) {
					// The day string holds one '0' or '1' per position. Four whole patterns map to
					// named labels; any other pattern lists the weeks array entry at each '1'
					// position, so "0101000" gives entries 1 and 3, each followed by a space.
					if (weekToSet.equalsIgnoreCase("0000000")) {
						weekSb.append(getString(R.string.nerve));
					} else if (weekToSet.equalsIgnoreCase("1111111")) {
						weekSb.append(getString(R.string.everyday));
					} else if (weekToSet.equalsIgnoreCase("0111110")) {
						weekSb.append(getString(R.string.workday));
					} else if (weekToSet.equalsIgnoreCase("1000001")) {
						weekSb.append(getString(R.string.weekday));
					} else {
						String[] weeksArray = getResources().getStringArray(
								R.array.weeks);
						for (int i = 0; i < weekToSet.length(); i++) {
							char c = weekToSet.charAt(i); 
							if (c=='1'){
								weekSb.append(weeksArray[Integer.valueOf(i)]+" ");
							}
						}
					}
				}
				helper.setText(R.id.replytime, weekSb.toString());
				helper.getView(R.id.alarmicon).setEnabled(cleanScheduleInfo.isOn());
				if (cleanScheduleInfo.isOn()){
					helper.setTextColor(R.id.replytime, getResources().getColor(R.color.black_233745));	
					helper.setTextColor(R.id.titleContent, getResources().getColor(R.color.black_233745));	
					helper.setTextColor(R.id.time, getResources().getColor(R.color.black_233745));	
				}else {
					helper.setTextColor(R.id.replytime, getResources().getColor(R.color.gray_a7a9ac));	
					helper.setTextColor(R.id.titleContent, getResources().getColor(R.color.gray_a7a9ac));	
					helper.setTextColor(R.id.time, getResources().getColor(R.color.gray_a7a9ac));	
				}
				Switch switch_appoint=(Switch) helper.getView(R.id.switch_appoint);
				// isManual is false while the switch is set in code, so a listener left on a
				// recycled row ignores this setChecked.
				isManual = false;
				switch_appoint.setChecked(cleanScheduleInfo.isOn());
				if (cleanScheduleInfo.isOn()) {
					switch_appoint.setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_open_switch));	
				}else{
					switch_appoint.setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_close_switch));
				}
				isManual = true;
				switch_appoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!isManual) {
							return;
						}
						isManual = false;
						// The tap is undone at once, so the switch keeps its old state until the
						// device answers. isManual stops this setChecked from re-entering the
						// listener, and the track drawable matches the restored state.
						buttonView.setChecked(!isChecked);
						if (!isChecked) {
							((Switch) buttonView).setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_open_switch));	
						}else {
							((Switch) buttonView).setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_close_switch));	
						}
						isManual = true;
						// The adapter position indexes appointmentdata directly in the operation
						// callbacks.
						tooglePostion = helper.getPosition();
						isToOpen = isChecked;
                        changeOpen(cleanScheduleInfo, isChecked);
						
					}
				});
			}
		};
		listView_appointment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int postion, long arg3) {
				new DialogHelper(mContext).show_Dialog_choice(
						getString(R.string.drop_this_timer_item_tit),
						getString(R.string.drop_this_timer_item),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								// Position 0 is the pull-to-refresh header, so list positions are
								// one ahead of the data; for example, long-pressing the first
								// schedule gives postion 1 and data index 0.
								if (postion == 0) {
									return;
								}
								String deviceClass = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
								String mJid = MyDeebotManager.getInstance().getJid();

								// The serial number is the part of the JID before '@'; it is
								// reported with the device class as an APPOINTMENT_DEL event.
								String sn = mJid.substring(0, mJid.indexOf("@"));// 获取sn
								BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, sn);
								// Recorded before the request so that onOperateSuccess removes
								// this row or onOperateFail shows OperFail.
								delPostion = postion-1;
								CleanScheduleInfo cleanScheduleInfo = appointmentdata.get(delPostion);
								AnimationDialog.getInstance().showProgress(mContext);
								deebotManager.removeCleanSchdule(cleanScheduleInfo.getHour(),
                                        cleanScheduleInfo.getMinute(),
                                        cleanScheduleInfo.getWeekDay(), cleanScheduleInfo.getSchduleName());
							}
						});
				return true;
			}
		});
		//刷新
		listView_appointment.setOnRefreshListener(myOnRefreshListener);
		listView_appointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 0) {
					return;
				}
				// Same header offset as the long-press handler: position n opens appointmentdata[n
				// - 1] for editing.
				CleanScheduleInfo cleanScheduleInfo = appointmentdata.get(position-1);
				Intent intent = new Intent(AppointmentActivity.this,AppointmentAddActivity.class);
				intent.putExtra("data", cleanScheduleInfo);
				startActivityForResult(intent, RESULT_CODE_EDIT);
			}
		});
		listView_appointment.setAdapter(appointmentAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == RESULT_CODE_ADD) {
			try {
				// A missing intent or extras throws NullPointerException, which the catch below
				// absorbs, leaving the list unchanged.
				CleanScheduleInfo addCS = (CleanScheduleInfo) data.getExtras().get("data");
				if (addCS != null) {
					String schduleNameAdd = addCS.getSchduleName();
					int addFlag = -1;
					if (appointmentdata != null) {
						for (int i = 0; i < appointmentdata.size(); i++) {
							// Matches by schedule name; any match, with the last one winning,
							// shows Time_exist instead of adding a duplicate.
							if (schduleNameAdd.equals(appointmentdata.get(i).getSchduleName())) {
								addFlag = i;
							}
						}
					}	
					if (addFlag == -1) {
						freshdata(addCS);
					}else {
						InteractivePrompt.tip(mContext, getString(R.string.Time_exist));
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (requestCode == RESULT_CODE_EDIT) {
			try {
				CleanScheduleInfo updCS = (CleanScheduleInfo) data.getExtras().get("data");
				if (updCS != null) {
					String schduleNameUpd = updCS.getSchduleName();
					int updFlag = -1;
					for (int i = 0; i < appointmentdata.size(); i++) {
						if (schduleNameUpd.equals(appointmentdata.get(i).getSchduleName())) {
							// Collections.replaceAll swaps every element equal to the matched one
							// for the edited copy.
							Collections.replaceAll(appointmentdata, appointmentdata.get(i), updCS); 
							updFlag = i;
						}
					}
					if (updFlag != -1) {
						appointmentAdapter.replaceAll(appointmentdata);
					}
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
			try {
				// The edit screen may also return removeId, a schedule name whose row is then
				// removed locally.
				String removeId = (String) data.getExtras().get("removeId");
				if (removeId != null) {
					int removeFlag = -1;
					for (int i = 0; i < appointmentdata.size(); i++) {
						if (removeId.equals(appointmentdata.get(i).getSchduleName())) {
							removeFlag = i;
						}
					}
					if (removeFlag != -1) {
						freshdataRemove(removeFlag);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gate used by the switch listener in initListView; false only while code is setting the
	 * switch.
	 */
	private boolean isManual = true;
	@Override
	protected void onResume() {
		super.onResume();
		// Pending operations are forgotten because the manager is rebuilt below; late answers to
		// them will not change any row.
		delPostion = -1;
		tooglePostion = -1;
		isToOpen = false;
		initXmppControl();
	}
	
	@Override
	protected void onPause() {
		// The manager is closed whenever the screen leaves the foreground; onResume creates a new
		// one.
		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
		super.onPause();
	}

	/**
	 * Orders schedules by hour, then minute; equal times or a null element give 0. For example,
	 * 8:30 against 8:15 returns 1, so 8:15 sorts first.
	 */
	class ComparatorTime implements Comparator<CleanScheduleInfo> {
		@Override
		public int compare(CleanScheduleInfo arg0, CleanScheduleInfo arg1) {
			if (arg0 != null && arg1 != null) {
				int hour0 = arg0.getHour(), minute0 = arg0.getMinute();
				int hour1 = arg1.getHour(), minute1 = arg1.getMinute();
				if (hour0 == hour1 && minute0 == minute1) {
					return 0;
				} else if (hour0 > hour1 || (hour0 == hour1 && minute0 >= minute1)) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		}
	}
}
