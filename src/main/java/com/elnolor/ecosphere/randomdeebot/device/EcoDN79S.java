/*
 * Binds one DN79S cleaning robot to the app's common device layer: the constructor derives the
 * serial from the JID, creates the DN79S robot with the field-initialized push listener, and picks
 * a default action state that later commands delegate to. Remote-control moves repost a command on
 * the caller's Handler, while cleaning and charging commands first check battery and charge state
 * in the shared model and may show a toast or dialog instead. getInitData chains queries whose
 * results, like the pushed events in mListener, write into the same model and then ask the
 * attached controller view, when present, to refresh.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.randomdeebot.helper.DN79SAction;
import com.elnolor.ecosphere.randomdeebot.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DN79S;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.Slim;
import com.elnolor.lib_iot_client.robot.SwitchType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EcoDN79S extends CommonDevice {
	/**
	 * Log tag used by every LogUtil and Log call in this class, including those inside the
	 * anonymous listeners.
	 */
	private String TAG = "EcoDN79S";
	/**
	 * modele
	 */
	public DN79SModel mDN79SModel = new DN79SModel();


	/**
	 * Holds the text of the most recent down-sensor error dialog; it stays empty until the delayed
	 * task in mListener.onErr first runs and picks the charging or non-charging message.
	 */
	public String donwSensorWarnHint ="";

	/**
	 * Kept so the push callbacks and showBatteryLowHint, which receive no Context of their own,
	 * can build toasts and read string resources.
	 */
	private Context mContext;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param mDeviceInfo
	 */
	public EcoDN79S(Context context, Device mDeviceInfo) {
		// The JID must contain "@": the part before the first "@" becomes the serial, so "abc@r/x"
		// gives sn "abc", and a JID without "@" gives the whole string.
		this.mContext = context;
		this.mDeviceInfo = mDeviceInfo;
		this.mJID = mDeviceInfo.getPrivateData().getJid();
		String[] deviceInfos = mJID.split("@");
		IOTDeviceInfo deviceInfo = new IOTDeviceInfo();

		deviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DN79S;

		deviceInfo.sn = deviceInfos[0];
		deviceInfo.nickName = mDeviceInfo.getPrivateData().getNickName();
		mDeviceType = deviceInfo.iotDeviceType;
		IOTClient client = IOTClient.getInstance(context);
		// mListener is already set here because field initializers run before the constructor
		// body; initListener itself does nothing, so the listener passed on the next step is the
		// one declared below.
		this.mRobot = new DN79S(client, deviceInfo, context);
		initListener();
		this.mRobot.setListener(this.mListener);

		initOthers();
		// 设置执行者默认的状态
		mAction = DN79SAction.createState(this);
	}

	/**
	 * Returns the robot cast to Slim only when it implements that interface; otherwise callers get
	 * null and must check for it.
	 */
	public Slim getIOTlimClient() {
		if (this.mRobot instanceof Slim) {
			return (Slim) mRobot;
		}
		return null;
	}

	/**
	 * Returns the DN79S-specific model; every read and write of battery, charge, clean and error
	 * state in this class goes through this accessor.
	 */
	@Override
	public CommonDeviceModel getmDeviceModule() {
		return mDN79SModel;
	}

	/**
	 * Releases the underlying robot; the listener and model are not reset here.
	 */
	@Override
	public void destroy() {
		this.mRobot.Destroy();
	}

	/**
	 * 特有的初始化
	 */
	public void initOthers() {
		// Order of the bottom buttons shown for this robot; the consumables array lists the same
		// three component types that getDataDelay queries.
		mBottomButtonConfig = new Command[] { Command.AUTO, Command.BORDER,
				Command.FIXED, Command.SINGLEROOM, Command.CHARGE };
		mConsumable = new ComponentType[] { ComponentType.SIDEBRUSH,
				ComponentType.BRUSH, ComponentType.DUSTCASEHEAP };
	}

	/**
	 * 控制后退
	 * 
	 * @param context
	 * @param handler
	 */
	@Override
	public void performBottom(final Context context, final Handler handler) {
		// A false result means a low-battery return-to-charge confirmation dialog was shown
		// instead, so no move is started.
		if (!checkCouldOp(context))
			return;
		if (handler == null)
			return;
		// Cancels a move runnable still posted from an earlier direction, so only one repeating
		// move command is ever queued through this field.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		// The backward move repeats every 2000 ms, while the other three directions use 3000 ms;
		// the runnable reposts itself until another caller removes it from the Handler.
		mControllerDaley = 2000L;
		runnable = new Runnable() {

			public void run() {
				mAction.moveBackward(context);
				handler.postDelayed(this, mControllerDaley);
			}
		};
		handler.post(runnable);
		// 设置遥控模式
		getmDeviceModule().setmCleanState(new CleanState());
		getmDeviceModule().getmCleanState().type = CleanType.STOP;
		this.mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
	}

	/**
	 * 控制前进
	 * 
	 * @param context
	 * @param handler
	 */
	@Override
	public void performTop(final Context context, final Handler handler) {
		if (!checkCouldOp(context))
			return;
		if (handler == null)
			return;
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		// Same pattern as performBottom: cancel any earlier move, then resend forward every 3000
		// ms until the runnable is removed.
		mControllerDaley = 3000L;
		runnable = new Runnable() {

			public void run() {
				mAction.moveForward(context);
				handler.postDelayed(this, mControllerDaley);
			}
		};
		handler.post(runnable);
		// 设置遥控模式
		getmDeviceModule().setmCleanState(new CleanState());
		getmDeviceModule().getmCleanState().type = CleanType.STOP;
		this.mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
	}

	/**
	 * 控制左转
	 * 
	 * @param context
	 * @param handler
	 */
	@Override
	public void performLeft(final Context context, final Handler handler) {
		if (!checkCouldOp(context))
			return;
		if (handler == null)
			return;
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		// Same pattern as performBottom with a 3000 ms repeat for left turns.
		mControllerDaley = 3000L;
		runnable = new Runnable() {

			public void run() {
				mAction.moveLeft(context);
				handler.postDelayed(this, mControllerDaley);
			}
		};
		handler.post(runnable);
		// 设置遥控模式
		getmDeviceModule().setmCleanState(new CleanState());
		getmDeviceModule().getmCleanState().type = CleanType.STOP;
		this.mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
	}

	/**
	 * 控制右转
	 * 
	 * @param context
	 * @param handler
	 */
	@Override
	public void performRight(final Context context, final Handler handler) {
		if (!checkCouldOp(context))
			return;
		if (handler == null)
			return;
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		// Same pattern as performBottom with a 3000 ms repeat for right turns.
		mControllerDaley = 3000L;
		runnable = new Runnable() {

			public void run() {
				mAction.moveRight(context);
				handler.postDelayed(this, mControllerDaley);
			}
		};
		handler.post(runnable);
		// 设置遥控模式
		getmDeviceModule().setmCleanState(new CleanState());
		getmDeviceModule().getmCleanState().type = CleanType.STOP;
		this.mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
	}

	/**
	 * 控制自动清扫
	 * 
	 * @param context
	 */
	@Override
	public void performAuto(Context context, boolean showDialog,
			CommonRespListener listener) {
		// First guard: while slot or wire charging with battery at or below the low threshold,
		// only a charging hint is shown; this check does not need a controller view.
		if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
				&& getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
			Toast.makeText(context,
					context.getString(R.string.random_deebot_charging_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The next two guards apply only with a controller view attached: a robot already
		// returning gets the go-charge hint, any other low-battery state gets the charge hint.
		// With no view attached, a low battery that is not charging falls through to the action.
		if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
			Toast.makeText(context,
					context.getString(R.string.random_deebot_go_charge),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			Toast.makeText(context,
					context.getString(R.string.random_deebot_charge_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		mAction.performAuto(context,showDialog, listener);
	}

	/**
	 * 控制边沿清扫
	 * 
	 * @param Context
	 * @param listener
	 */
	@Override
	public void performBorder(Context Context, boolean showDialog,
			CommonRespListener listener) {

		// Same three battery guards as performAuto; the duration 0 used below equals
		// Toast.LENGTH_SHORT.
		if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
				&& getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
			Toast.makeText(Context,
					Context.getString(R.string.random_deebot_charging_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& getmDeviceModule().getmChargeState() == ChargeState.GOING
				&& null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_charge_hint), 0).show();
			return;
		}
		mAction.performBorder(Context, showDialog, listener);
	}

	/**
	 * 控制房间清扫
	 * 
	 * @param Context
	 * @param listener
	 */
	@Override
	public void performSingleRoom(Context Context, boolean showDialog,
			CommonRespListener listener) {

		// Same three battery guards as performAuto, then room cleaning is delegated to the action
		// state.
		if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
				&&getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
			Toast.makeText(Context,
					Context.getString(R.string.random_deebot_charging_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&&getmDeviceModule().getmChargeState() == ChargeState.GOING
				&&null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_charge_hint), 0).show();
			return;
		}
		mAction.performSingleRoom(Context, showDialog, listener);
	}

	/**
	 * 控制点扫
	 * 
	 * @param Context
	 * @param listener
	 */
	@Override
	public void performSpot(Context Context, boolean showDialog,
			CommonRespListener listener) {
		// Same three battery guards as performAuto, then spot cleaning is delegated to the action
		// state.
		if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
				&& getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
			Toast.makeText(Context,
					Context.getString(R.string.random_deebot_charging_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& getmDeviceModule().getmChargeState() == ChargeState.GOING
				&& null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			Toast.makeText(Context, Context.getString(R.string.random_deebot_charge_hint), 0).show();
			return;
		}
		mAction.performSpot(Context, showDialog, listener);
	}

	/**
	 * 点击下面键时，先判断是否需要回去充电
	 */
	@Override
	public boolean checkCouldOp(final Context context) {
		// Only a robot returning to charge with a nonzero battery reading at or below the
		// threshold, and a controller view to show the dialog, is blocked; a reading of 0 skips
		// the check and returns true.
		if (getmDeviceModule().mChargeState == ChargeState.GOING
				&& (getmDeviceModule().getBattery() != 0)) {
			if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
					&& null != mControllerView) {

				// Confirming re-creates the action state, sends the go-charge command with no
				// dialog and no listener, then refreshes the view; cancelling does nothing, and
				// the caller has already been told false.
				mControllerView.showDialogMsg("",
						context.getString(R.string.random_deebot_confirm_go_charge),
						context.getResources().getString(R.string.determine),
						context.getResources().getString(R.string.cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mAction = DN79SAction.createState(EcoDN79S.this);
								mAction.performGoCharge(context, false, null);
								mControllerView.refreshUI();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				return false;
			}
		}

		return true;
	}

	/**
	 * 控制回充
	 * 
	 * @param context
	 * @param listener
	 */
	@Override
	public void performGoCharge(final Context context, final boolean showDialog,
			final CommonRespListener listener) {
		// A robot already on a slot or wire charger gets a toast and no command.
		if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
				|| getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
			Toast.makeText(context,
					context.getString(R.string.random_deebot_already_incharge),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// When the robot is already returning on low battery and a controller view is attached,
		// this asks for confirmation instead of sending the command at once. Confirming
		// re-creates the action state first.
		if (getmDeviceModule().mChargeState == ChargeState.GOING
				&& getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			mControllerView.showDialogMsg("",
					context.getString(R.string.random_deebot_confirm_go_charge),
					context.getResources().getString(R.string.determine),
					context.getResources().getString(
							R.string.random_deebot_btn_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mAction = DN79SAction.createState(EcoDN79S.this);
							mAction.performGoCharge(context, showDialog,
									listener);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			return;
		}

		mAction.performGoCharge(context, showDialog, listener);
	}

	/**
	 * Same branches as the perform guards, except the first uses strictly below the threshold; the
	 * two low-battery branches show a dialog with a single acknowledge button and also a toast.
	 */
	private void showBatteryLowHint () {
		if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
				&& getmDeviceModule().getBattery() < CommonDeviceModel.LOW_BATTERY_VALUE) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_charging_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&&null != mControllerView && getmDeviceModule().getmChargeState() == ChargeState.GOING) {

			mControllerView.showDialogMsg("",
					mContext.getResources().getString(R.string.random_deebot_go_charge),
					mContext.getResources().getString(
							R.string.random_deebot_btn_known), null,null,null);

			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.random_deebot_go_charge),
					Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
				&& null != mControllerView) {
			mControllerView.showDialogMsg("",
					mContext.getResources().getString(R.string.random_deebot_charge_hint),
					mContext.getResources().getString(
							R.string.random_deebot_btn_known), null,null,null);
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.random_deebot_go_charge),
					Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}




	/**
	 * 设置时间
	 */
	@Override
	public void setTime() {

		// The time sent is in whole seconds since the epoch, plus the zone offset split into hours
		// and minutes, daylight saving included.
		final Calendar calendar= Calendar.getInstance();
		long timeInMillis= calendar.getTimeInMillis();
		long timestamp= timeInMillis / 1000L;
		// Offset in hours as a float: for UTC+5:30, 19800000 ms / 3600000 = 5.5, giving hour 5 and
		// minute 30; for UTC-3:30 the cast truncates toward zero, giving hour -3 and minute -30.
		float f= (float) (calendar.getTimeZone().getRawOffset()+calendar.get(Calendar.DST_OFFSET))/(60*60*1000);

		int hourOfTimeZone= (int) f;
		int minOfTimeZone= (int) ((f-hourOfTimeZone)*60);
		mRobot.SetTime(timestamp, hourOfTimeZone, minOfTimeZone,
				new EcoRobotResponseListener<Object>() {

					@Override
					public void onResult(Object object) {
						LogUtil.i(TAG, "=== SetTime success");

					}

					@Override
					public void onErr(int i, String s) {
						LogUtil.e(TAG, "=== SetTime  onErr  i=" + i + ",s=" + s);
						// Code 103 leads to an occupied notice naming the robot; the nickname
						// falls back to the configured device name for the realm, which is the JID
						// text between "@" and the first "/", and any exception while resolving it
						// leaves the name empty.
						if (i==103) {
							if (mControllerView != null) {
								String nickName = "";
								try {
									String name = getmDeviceInfo().getPrivateData().getNickName();
									if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
										name=mContext.getResources().getString(NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName);
									}
									nickName = name;
								} catch (Exception e) {
								}
								if (mControllerView != null) {
									mControllerView.onNoticeTip(mContext.getResources().getString(R.string.random_deebot_occupied,nickName));
								}

							}
						}
					}
				});

	}

	@Override
	public void getInitData() {

		// The charge state is only requested after a successful battery read, so a failed battery
		// read leaves the charge state in the model unchanged.
		mRobot.GetBatteryInfo(new EcoRobotResponseListener<String>() {

			@Override
			public void onResult(String batter) {
				LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + batter);
				getmDeviceModule().mBattery = batter;
				if (null != mControllerView) {
					mControllerView.refreshUI();
				}
				getChargeStates();
			}

			@Override
			public void onErr(int i, String s) {
				LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
			}
		});

		// Runs in parallel with the battery request; neither chain waits for the other.
		getCleanState();

	}



	/**
	 * 获取
	 */
	private void getCleanState() {

		// Errors, do-not-disturb switch, schedules and clean speed are only requested once a
		// non-null clean state arrives; a null state or a failure skips all four.
		mRobot.GetCleanState(new EcoRobotResponseListener<CleanState>() {

			@Override
			public void onResult(CleanState cleanState) {
				if (cleanState == null) {
					return;
				}
				LogUtil.i(TAG, "=== GetCleanState mCleanState = "
						+ cleanState.type + "\t" + cleanState.status + "\t"
						+ cleanState.speed + "\t" + cleanState.areaSize);
				getmDeviceModule().mCleanState = cleanState;
				if (null != mControllerView) {
					mControllerView.refreshUI();
				}

				getErrors();

				mRobot.GetOnOff(SwitchType.BLOCK,
						new EcoRobotResponseListener<Boolean>() {

							@Override
							public void onResult(Boolean aBoolean) {
								LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean="
										+ aBoolean);
								// A null switch value keeps the previous do-not-disturb flag but
								// still refreshes the view.
								if (aBoolean != null) {
									getmDeviceModule().mHasDoNotDisturb = aBoolean;
								}

								if (null != mControllerView) {
									mControllerView.refreshUI();
								}

							}

							@Override
							public void onErr(int i, String s) {
								LogUtil.e(TAG, "=== GetOnOff BLOCK onErr  i=" + i + ",s="
										+ s);
							}
						});

				mRobot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {

					@Override
					public void onResult(ArrayList<Schedule> schedules) {
						LogUtil.i(TAG, "=== GetSched success schedules.size="
								+ (schedules != null ? schedules.size() : 0));
						if (schedules != null) {
							// Any non-empty schedule list marks the robot as having an
							// appointment; a null or empty list clears the flag.
							getmDeviceModule().mHasAppointment = schedules.size() > 0 ? true: false;
						} else {
							getmDeviceModule().mHasAppointment = false;
						}
						if (null != mControllerView) {
							mControllerView.refreshUI();
						}

					}

					@Override
					public void onErr(int i, String s) {
						LogUtil.e(TAG, "=== GetSched  onErr  i=" + i + ",s=" + s);
					}
				});

				mRobot.GetCleanSpeed(new EcoRobotResponseListener<CleanSpeed>() {

					@Override
					public void onResult(CleanSpeed batter) {
						LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + batter);
						((DN79SModel) getmDeviceModule()).setmCleanSpeed(batter);

						if (null != mControllerView) {
							mControllerView.refreshUI();
						}
					}

					@Override
					public void onErr(int i, String s) {
						LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
					}
				});

			}

			@Override
			public void onErr(int i, String s) {
				LogUtil.e(TAG, "=== GetCleanState failure i=" + i + ",s=" + s);
			}
		});
	}

	private void getChargeStates() {
		// Stores whatever charge state the robot returns, including null, and refreshes the view
		// on success only.
		mRobot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {

			@Override
			public void onResult(ChargeState chargeState) {
				LogUtil.i(TAG, "=== GetChargeState success batter=" + chargeState);
				getmDeviceModule().mChargeState = chargeState;
				if (null != mControllerView) {
					mControllerView.refreshUI();
				}
			}

			@Override
			public void onErr(int i, String s) {
				LogUtil.e(TAG, "=== GetChargeState  onErr  i=" + i + ",s=" + s);
			}
		});
	}


	@Override
	public void getDataDelay(Context context) {
		// One listener is shared by all three queries, so the view refreshes once per successful
		// answer; failures are ignored.
		CommonRespListener listener = new CommonRespListener() {
			@Override
			public void onSuccess(Object result) {
				if (null != mControllerView) {
					mControllerView.refreshUI();
				}
			}

			@Override
			public void onFail(int resultsCode, String error) {
			}
		};
		((DN79SAction) mAction).getConsumableStatue(ComponentType.SIDEBRUSH, listener);
		((DN79SAction) mAction).getConsumableStatue(ComponentType.BRUSH, listener);
		((DN79SAction) mAction).getConsumableStatue(ComponentType.DUSTCASEHEAP, listener);
	}

	/**
	 * Receives pushes from the robot and writes them into the same model the queries fill. toast
	 * suppresses repeated event toasts for 10 s, and isInLoop marks a delayed down-sensor dialog
	 * that is still pending.
	 */
	protected EcoRobotListener mListener = new DeviceDataChangedListener() {
		private Toast toast;
		private boolean isInLoop=false;

		@Override
		public void offLine() {
			LogUtil.i(TAG, "=== offLine");
			if (null != mControllerView) {
				mControllerView.onOffline();
			}
		}

		/**
		 * 电量变化
		 */
		@Override
		public void onBatteryInfo(String mBattery) {
			// getBattery parses the raw string just stored, so the comparison uses the new
			// reading.
			int batteryInt;

			LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + mBattery);

			getmDeviceModule().mBattery = mBattery;
			batteryInt = getmDeviceModule().getBattery();

			// A low reading while cleaning sends the robot home with no response listener; every
			// later low report that still finds the model cleaning repeats the toast and the
			// command.
			if (batteryInt <= CommonDeviceModel.LOW_BATTERY_VALUE && getmDeviceModule().isCleaning()) {
				Log.i(TAG,"弹框     end");
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.random_deebot_go_charge),
						Toast.LENGTH_SHORT).show();
				mRobot.Charge(true, null);
			}

			if (null != mControllerView) {
				mControllerView.refreshUI();
			}
		}

		/**
		 * 断电通知
		 */
		@Override
		public void onPowerOff(String mBattery, PowerOffReason mPowerOffReason) {
			// Only a toast is shown; the model keeps its last battery and charge values.
			LogUtil.i(TAG, "=== onPowerOff=" + mBattery);
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.random_deebot_battery_empty),
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * 充电状态变化
		 */
		@Override
		public void onChargeState(ChargeState mcs, ChargeGoingReason mChargeGoingReason) {

			LogUtil.i(TAG, "=== EcoRobotListener onChargeState=" + mcs + " chargeGoingReason="
					+ mChargeGoingReason);

			// Returning or charging always means the robot is not cleaning, so the clean state is
			// replaced with a new stopped one.
			getmDeviceModule().mChargeState = mcs;
			if (mcs == ChargeState.GOING || mcs == ChargeState.SLOT_CHARGING || mcs == ChargeState.WIRE_CHARGING) {
				getmDeviceModule().setmCleanState(new CleanState());
				getmDeviceModule().getmCleanState().type = CleanType.STOP;
			}

			// Only a return caused by low battery sets the low-battery flag; reaching a slot or
			// wire charger clears it, while other states leave it as it is.
			if (mcs == ChargeState.GOING && mChargeGoingReason == ChargeGoingReason.LOW_BATTERY) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.random_deebot_go_charge),
						Toast.LENGTH_SHORT).show();
				getmDeviceModule().setBatterLow(true);
			}

			if (mcs == ChargeState.WIRE_CHARGING || mcs == ChargeState.SLOT_CHARGING) {
				getmDeviceModule().setBatterLow(false);
			}

			if (null != mControllerView) {
				mControllerView.refreshUI();
			}
		}

		/**
		 * 寿命报告
		 */
		@Override
		public void onLifeSpan(ComponentLifespan lifeSpan) {

			LogUtil.i(TAG, "===> GetLifeSpan----->" + lifeSpan.type + " " + lifeSpan.left
					+ lifeSpan.total);

			// Keeps each component in at most one list: left at or below 0 goes to timed-out, 1 to
			// 5 goes to due, and above 5 removes it from both. For example, left = 3 moves it into
			// due and out of timed-out.
			if (lifeSpan.left <= 0) {
				// 已经超时
				getmDeviceModule().addConsmable(
						getmDeviceModule().getmConsumableTimeOut(),
						lifeSpan.type);
				getmDeviceModule().getmConsumableDue().remove(lifeSpan.type);
			} else if (lifeSpan.left <= 5) {
				// 即将到期
				getmDeviceModule().addConsmable(
						getmDeviceModule().getmConsumableDue(),
						lifeSpan.type);
				getmDeviceModule().getmConsumableTimeOut().remove(
						lifeSpan.type);
			} else {
				// 不在消耗品范围内
				getmDeviceModule().getmConsumableTimeOut().remove(
						lifeSpan.type);
				getmDeviceModule().getmConsumableDue().remove(lifeSpan.type);
			}

			// Passes null for the device errors so only the consumable part of the tip is updated.
			if (null != mControllerView) {
				mControllerView.updateErrorTip(null,
						getmDeviceModule().getmConsumableDue(),
						getmDeviceModule().getmConsumableTimeOut());
			}

		}

		/**
		 * 清扫报表回调
		 */
		@Override
		public void onCleanReport(CleanState mCleanState) {
			if(mCleanState ==null) return;
			// Reports arriving while the model says the robot is returning to charge are dropped,
			// so they cannot overwrite the stopped state set in onChargeState.
			if(getmDeviceModule().getmChargeState() ==ChargeState.GOING) return;
			LogUtil.i(TAG, "=== EcoRobotListener onCleanReport  = " + (mCleanState.type) + "\t"
					+ (mCleanState.status) + "\t" + (mCleanState.speed) + "\t"
					+ (mCleanState.areaSize) + "\t"+(mCleanState.startReason));
			getmDeviceModule().mCleanState = mCleanState;
			// Any report marks the charge state idle, except a stop report while on a slot or wire
			// charger, which keeps the charging state.
			if(!((getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING || getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING)
			&&((mCleanState.type ==CleanType.STOP)))){
				getmDeviceModule().setmChargeState(ChargeState.IDLE);
			}
			if (null != mControllerView) {
				mControllerView.refreshUI();
			}
			// Cleaning started by an app or device schedule also gets a toast, after the view has
			// refreshed.
			if (mCleanState.startReason == CleanStartReason.APP_SCHED||mCleanState.startReason == CleanStartReason.DEVICE_SCHED){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * 预约相关信息。
		 */
		@Override
		public void onSched(ArrayList<Schedule> schedules) {

			if (schedules != null) {
				LogUtil.i(TAG, "===> onSched =" + schedules.size());
			} else {
				LogUtil.i(TAG, "=== onSched=" + schedules);
			}

			// The model's schedule list is cleared and refilled rather than replaced, so holders
			// of that list see the new entries.
			if (schedules == null || schedules.size()==0) {
				getmDeviceModule().setmHasAppointment(false);
				getmDeviceModule().getmSchedules().clear();
			} else {
				getmDeviceModule().setmHasAppointment(true);
				getmDeviceModule().getmSchedules().clear();
				getmDeviceModule().getmSchedules().addAll(schedules);
			}

			if (null != mControllerView) {
				mControllerView.refreshUI();
			}
		}

		/**
		 * 错误通知。
		 */
		@Override
		public void onErr(ArrayList<DeviceErr> errors) {
			// The base listener handles the errors first; the code below then stops any remote
			// move if a real error is present.
			super.onErr(errors);

			LogUtil.i(TAG, "=== onErr=" + errors);

			for (DeviceErr err : errors != null ? errors : new ArrayList<DeviceErr>()) {
				if (err != DeviceErr.NO_ERROR) {
					mAction.moveStop(null);
					break;
				}
			}

			// While a down-sensor dialog is pending, a report containing NO_ERROR returns here,
			// leaving the model's errors and the error tip unchanged until the delayed task runs.
			if(isInLoop && errors != null) {
				for (DeviceErr err : errors) {
					if (err == DeviceErr.NO_ERROR) {
						return;
					}
				}
			}
			for (DeviceErr err : errors != null ? errors : new ArrayList<DeviceErr>()) {
				// The first down-sensor error starts a 2000 ms delay before its dialog; a second
				// one while it is pending fails the isInLoop test and falls through to the general
				// handling below.
				if(err.equals(DeviceErr.DOWN_SENSOR_ABNORMAL)&&(!isInLoop)){
					LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL");
					isInLoop=true;
					// new Handler() binds to the current thread's Looper, so this callback must
					// run on a thread that has one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL TimerTask");
							isInLoop=false;
							if (null != mControllerView) {
								View.OnClickListener clickListener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								};
								// The dialog text depends on whether the robot is on a charger at
								// the moment the delay ends, not when the error arrived.
								if(getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING || getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING){
									donwSensorWarnHint=mContext.getString(R.string.dn622_xiaShi_dianyuan_err);
									mControllerView.showDialogMsg(
											mContext.getString(R.string.random_deebot_state_error),
											donwSensorWarnHint,
											mContext.getString(R.string.determine),
											null, clickListener, clickListener);
								}else {
									donwSensorWarnHint=mContext.getString(R.string.dn622_xiaShi_caShi_err);
									mControllerView.showDialogMsg(mContext.getString(R.string.random_deebot_state_error),
											donwSensorWarnHint,
											mContext.getString(R.string.determine),
											null, clickListener, clickListener);

								}
								getmDeviceModule().setmDeviceError(errors);
								mControllerView.refreshUI();
							}
						}
					},2000);
					// Returning skips the general path, so the error tip is not updated for this
					// report; the delayed task stores the errors and refreshes instead.
					return;
				}

			}
			String error = "";

			// Error titles are concatenated only to test whether any error has a title; a
			// non-empty result also forces the clean state to stopped.
			if (errors != null && errors.size() > 0) {

				for (DeviceErr de : errors) {
					error += DeviceErrUtil.getErrorTitleString(de, getmDeviceType().getCls());
				}
				if (!TextUtils.isEmpty(error)) {
					getmDeviceModule().mCleanState = new CleanState();
					getmDeviceModule().mCleanState.type = CleanType.STOP;
				}
				// A null or empty list leaves the stored errors as they were, but the tip below is
				// still updated from the model.
				getmDeviceModule().setmDeviceError(errors);
			}


			if (null != mControllerView) {
				mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(),
						null, null);
			}
		}

		@Override
		public void onActionError(int code, String s, String s1) {
			LogUtil.i(TAG, "=== onActionError=" + code+" "+s+" "+s1);
			// Same occupied notice as in setTime's code 103 path, with the same nickname fallback
			// and empty name on any exception.
			if (code == 103) {
				if (null != mControllerView) {
					String nickName = "";
					try {
						String name = getmDeviceInfo().getPrivateData().getNickName();
						if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
							name = mContext.getResources().getString(NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName);
						}
						nickName = name;
					} catch (Exception e) {
					}
					if (null != mControllerView) {
						mControllerView.onNoticeTip(mContext.getResources().getString(R.string.random_deebot_occupied,nickName));
					}
				}

			}
		}

		@Override
		public void onEvent(EventType eventType) {
			LogUtil.i(TAG, "=== EcoRobotListener onEvent="+eventType);
			// Any event within 10 s of one that produced a toast is dropped; events that match no
			// branch leave toast null, so they never start that window.
			if(toast != null) return;
			final Timer clearTimer = new Timer();
			TimerTask timer = new TimerTask() {
				@Override
				public void run() {
					toast = null;
					clearTimer.cancel();
				}
			};
			// Each call starts a new Timer, whose thread clears toast after 10000 ms and then ends.
			clearTimer.schedule(timer,10000);
			// A schedule skipped for low battery also sets the model's low-battery flag; the other
			// four reasons only pick a message.
			if (eventType == EventType.SCHED_START_LOW_BATTERY){
				toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_battery), Toast.LENGTH_SHORT);
				getmDeviceModule().setBatterLow(true);
			} else if (eventType == EventType.SCHED_START_IN_BLOCK) {
				toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
			} else if (eventType == EventType.SCHED_START_IN_CLEANING) {
				toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
			} else if (eventType == EventType.SCHED_START_IN_ERROR) {
				toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_error), Toast.LENGTH_SHORT);
			} else if (eventType == EventType.SCHED_START_IN_IR) {
				toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_in_control), Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.show();
			}
		}

	};

	/**
	 * Empty on purpose for this device: the listener is the mListener field, already built when
	 * the constructor calls this.
	 */
	@Override
	public void initListener() {
	}
}
