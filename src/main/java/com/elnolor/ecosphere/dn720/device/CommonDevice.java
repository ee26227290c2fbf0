/*
 * Keeps the app's view of one cleaning robot in step with the device and gates user commands on
 * that view. Device identity, the robot client and a shared CommonDeviceModel cache are held here.
 * getInitData sends independent queries, and the mListener push callbacks receive reports; both
 * write into the same model and then ask mControllerView to refresh. The perform* methods read
 * charge state and the low-battery flag from that model before passing a command to mAction, or
 * they show a toast or dialog instead. mRobot, mDeviceType and, for some paths, mControllerView
 * must be set before queries or commands run.
 */
package com.elnolor.ecosphere.dn720.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.dn720.DeviceErrUtil;
import com.elnolor.ecosphere.dn720.Utils;
import com.elnolor.ecosphere.dn720.helper.ActionCommon;
import com.elnolor.ecosphere.dn720.helper.Command;
import com.elnolor.ecosphere.dn720.helper.CommonRespListener;
import com.elnolor.ecosphere.dn720.helper.ControllerContact;
import com.elnolor.ecosphere.dn720.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.ui.CleanLogAdapter;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DeviceTime;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must implement destroy and can replace the protected arrays mBottomButtonConfig and
 * mConsumable to change what the two contains methods report.
 */
public abstract class CommonDevice implements ControllerContact.Presenter {

    protected static final String TAG = "CommonDevice";

    public ControllerContact.View getmControllerView() {
        return mControllerView;
    }

    public void setmControllerView(ControllerContact.View mControllerView) {
        this.mControllerView = mControllerView;
    }

    /**
     * Query and push callbacks check this for null before refreshing, but the low-battery dialogs
     * in the perform* guards and checkCouldOp call it directly, so those paths need a view to be
     * set.
     */
    protected ControllerContact.View mControllerView;
    /**
     * One model is shared by the query callbacks, the push listener and the command guards, so a
     * value written by any of them changes what the guards decide next.
     */
    protected CommonDeviceModel mDeviceModule = new CommonDeviceModel();//存储设备相关的数据

    public CommonDeviceModel getmDeviceModule() {
        return mDeviceModule;
    }

    /**
     * Used as part of the SharedPreferences keys for consumable hints, and showPermissionHint
     * reads the text between the '@' and the first '/' after it.
     */
    protected String mJID;

    public String getmJID() {
        return mJID;
    }

    public void setmJID(String mJID) {
        this.mJID = mJID;
    }

    /**
     * Must be set before getInitData, getError, testHelper or any movement command, because each
     * calls it without a null check.
     */
    protected EcoAllRobot mRobot;

    public EcoAllRobot getmRobot() {
        return mRobot;
    }


    public void setmRobot(EcoAllRobot mRobot) {
        this.mRobot = mRobot;
    }

    protected Device mDeviceInfo;

    public Device getmDeviceInfo() {
        return mDeviceInfo;
    }

    public void setmDeviceInfo(Device mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
    }

    /**
     * Needs mDeviceInfo and its private data to be non-null, or it throws a NullPointerException.
     */
    public String getDeviceClass() {
        return mDeviceInfo.getPrivateData().getDeviceClass();
    }

    /**
     * Its getCls value decides which reported errors have a title and are kept, so it must be set
     * before any error reply arrives.
     */
    protected IOTDeviceType mDeviceType;

    public IOTDeviceType getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(IOTDeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * Built during field initialisation with this passed in, so it exists before any constructor
     * body runs; the go-charge confirmations replace it with a fresh createState result.
     */
    protected ActionCommon mAction = ActionCommon.createState(this);
    /**
     * The commands this device offers on its bottom bar: AUTO, BORDER, FIXED and CHARGE unless a
     * subclass replaces the array.
     */
    protected Command[] mBottomButtonConfig = {
            Command.AUTO,
            Command.BORDER,
            Command.FIXED,
            Command.CHARGE
    };

    /**
     * Linear scan that compares enum constants by identity; returns false for null or for any
     * command not in the array.
     */
    public boolean contains(Command command) {
        for (Command item : mBottomButtonConfig) {
            if (item == command)
                return true;
        }
        return false;
    }

    /**
     * Consumables this device tracks for display; contains(ComponentType) checks against it.
     */
    protected ComponentType[] mConsumable = {
            ComponentType.SIDEBRUSH,
            ComponentType.DUSTCASEHEAP
    };

    /**
     * Same identity scan as contains(Command), over mConsumable instead of the bottom-bar array.
     */
    public boolean contains(ComponentType type) {
        for (ComponentType item : mConsumable) {
            if (item == type)
                return true;
        }
        return false;
    }

    /**
     * Empty hook; subclasses may override it to attach listeners.
     */
    public void initListener() {

    }

    @Override
    public void getInitData() {
        //电池容量
        mRobot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String mBattery) {
                // The battery value is kept as the raw string the device returns, with no parsing.
                LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + mBattery);
                getmDeviceModule().mBattery = mBattery;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + code + ",s=" + msg);
                // Only error code 103 produces a visible hint; every other code is just logged.
                showPermissionHint(code);
            }
        });

        //充电状态
        mRobot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState mChargeState) {
                LogUtil.i(TAG, "=== GetChargeState success batter=" + mChargeState);
                getmDeviceModule().mChargeState = mChargeState;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetChargeState  onErr  i=" + code + ",s=" + msg);
            }
        });

        //清扫状态
        mRobot.GetCleanState(new EcoRobotResponseListener<CleanState>() {
            @Override
            public void onResult(CleanState mCleanState) {
                // A null reply is ignored, so the earlier clean state stays in the model.
                if (mCleanState == null)
                    return;
                LogUtil.i(TAG, "=== GetCleanState mCleanState = " + mCleanState.type + "\t" + mCleanState.status + "\t" + mCleanState.speed + "\t" + mCleanState.areaSize);
                getmDeviceModule().mCleanState = mCleanState;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }

            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetCleanState failure i=" + code + ",s=" + msg);
            }
        });

        //免打扰状态
        mRobot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
                // A null reply leaves the earlier do-not-disturb flag unchanged but still
                // refreshes the view.
                if (aBoolean != null) {
                    getmDeviceModule().mHasDoNotDisturb = aBoolean.booleanValue();
                }
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetOnOff BLOCK onErr  i=" + code + ",s=" + msg);
            }
        });
        //设置时区和时间
        TimeZone tz = TimeZone.getDefault();
        // Logs the raw offset in hours only, without daylight saving; the value actually sent is
        // computed separately below.
        LogUtil.i(TAG, "时区----->" + tz.getRawOffset() / 1000 / 3600);
        Calendar a = Calendar.getInstance();
        long time = a.getTimeInMillis();
        // Converts milliseconds since the epoch to whole seconds, which is the unit passed to
        // SetTime.
        long times = time / 1000;
        // Offset in whole hours including daylight saving, truncated by integer division: a raw
        // offset of 28,800,000 ms with DST 0 gives 28800000 / 1000 / 3600 = 8, and a +5:30 zone
        // gives 5.
        int timeZone = (a.getTimeZone().getRawOffset() + a.get(Calendar.DST_OFFSET)) / 1000 / 3600;
        mRobot.SetTime(times, timeZone, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                LogUtil.i(TAG, "=== SetTime success");
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== SetTime  onErr  i=" + code + ",s=" + msg);
                // Code 103 is the occupied case that showPermissionHint reports to the user; other
                // SetTime errors are only logged.
                if (code == 103) {//被占用
                    if (mControllerView != null) {
                        showPermissionHint(code);
                    }
                }
            }
        });

        //预约拿全部
        mRobot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> schedules) {
                LogUtil.i(TAG, "=== GetSched success schedules.size=" + (schedules != null ? schedules.size() : 0));
                // A null or empty schedule list both count as no appointment.
                if (schedules != null) {
                    getmDeviceModule().mHasAppointment = schedules.size() > 0;
                } else {
                    getmDeviceModule().mHasAppointment = false;
                }
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetSched  onErr  i=" + code + ",s=" + msg);
            }
        });

        //设备故障
        mRobot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
            @Override
            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                LogUtil.i(TAG, "=== GetError=" + deviceErrs);
                String cleanModeString = "";
                // A null or empty error list leaves the stored device errors as they were.
                if (deviceErrs != null && deviceErrs.size() > 0) {
                    // Removing through the iterator drops, in place, any error with no title for
                    // this device class, so the list stored below holds only displayable errors.
                    for (Iterator<DeviceErr> iter = deviceErrs.iterator(); iter.hasNext(); ) {
                        DeviceErr value = iter.next();
                        if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls()))) {
                            iter.remove();
                        } else {
                            cleanModeString = cleanModeString + DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls());
                        }
                    }
                    // If any error kept a title, the cached clean state is forced to STOP, so the
                    // UI stops showing the robot as cleaning.
                    if (!TextUtils.isEmpty(cleanModeString)) {
                        getmDeviceModule().mCleanState = new CleanState();
                        getmDeviceModule().mCleanState.type = CleanType.STOP;
                    }
                    getmDeviceModule().setmDeviceError(deviceErrs);
                }

                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int code, String msg) {
                LogUtil.e(TAG, "=== GetError  onErr  i=" + code + ",s=" + msg);

            }
        });

        // The boolean is mapped to "1" or "0" so the view receives the same string form that the
        // push listener's onWaterBoxInfo passes.
        mRobot.GetWaterBoxInfo(new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (mControllerView != null) {
                    mControllerView.onWaterBoxInfo(aBoolean ? "1" : "0");
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetError  onErr  i=" + i + ",s=" + s);

            }
        });


        //获取耗材状态
        ArrayList<ComponentType> items = new ArrayList<ComponentType>() {
            {
                add(ComponentType.BRUSH);
                add(ComponentType.SIDEBRUSH);
                add(ComponentType.DUSTCASEHEAP);
            }
        };
        // Sends one lifespan request per component; each reply is handled on its own, and the
        // final type is captured only so the error log can name the component.
        for (int i = 0; i < items.size(); i++) {
            final ComponentType type = items.get(i);
            mRobot.GetLifeSpan(type, new EcoRobotResponseListener<ComponentLifespan>() {
                @Override
                public void onResult(ComponentLifespan componentLifespan) {
                    LogUtil.i(TAG, "===> GetLifeSpan----->" + componentLifespan.type + " " + componentLifespan.left + componentLifespan.total);
                    // percent stays 0 when total is 0, so a component reporting zero total life is
                    // treated as timed out.
                    int percent = 0;
                    ArrayList<ComponentType> dueCompents = new ArrayList<>();
                    ArrayList<ComponentType> timeOutCompents = new ArrayList<>();
                    if (componentLifespan.total != 0) {
                        percent = Utils.getPercent(componentLifespan.left, componentLifespan.total);
                    }

                    // At or below 0 % the component moves to the time-out set, from 1 to 5 % it
                    // moves to the due set, and above 5 % it is taken out of both. For example, a
                    // percent of 4 puts it in the due set.
                    if (percent <= 0) {//超出使用时间
                        getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), componentLifespan.type);
                        getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                        timeOutCompents.add(componentLifespan.type);
                    } else if (percent <= 5) {//使用寿命低于5%
                        getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), componentLifespan.type);
                        getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                        dueCompents.add(componentLifespan.type);

                    } else {
                        getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                        getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);

                    }
                    // The lists passed here hold only the component from this reply, not the full
                    // due and time-out sets in the model.
                    if (mControllerView != null) {
                        mControllerView.updateErrorTip(null, dueCompents, timeOutCompents);
                    }
                }

                @Override
                public void onErr(int i, String s) {
                    LogUtil.i(TAG, "===> GetLifeSpan错误 " + type + " i-------->" + i + "s-------->" + s);
                }
            });

        }
    }

    /**
     * Re-fetches errors with the same filtering and STOP handling as the startup query; the push
     * listener calls it when a NO_ERROR report arrives.
     */
    public void getError() {
        mRobot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {

            @Override
            public void onResult(ArrayList<DeviceErr> errList) {
                LogUtil.i(TAG, "=== GetError=" + errList);
                String cleanModeString = "";
                if (errList != null && errList.size() > 0) {
                    for (Iterator<DeviceErr> iter = errList.iterator(); iter.hasNext(); ) {
                        DeviceErr value = iter.next();
                        if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls()))) {
                            iter.remove();
                        } else {
                            cleanModeString = cleanModeString + DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls());
                        }
                    }
                    if (!TextUtils.isEmpty(cleanModeString)) {
                        getmDeviceModule().mCleanState = new CleanState();
                        getmDeviceModule().mCleanState.type = CleanType.STOP;
                    }
                    getmDeviceModule().setmDeviceError(errList);
                }
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }

            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetError  onErr  i=" + i + ",s=" + s);
            }
        });
    }

    /**
     * Interval in milliseconds between repeated movement commands while a direction is held: 3000
     * ms means one command every three seconds.
     */
    protected Long mControllerDaley = 3000l;

    @Override
    public void getDataDelay(final Context context) {
        //获取常用耗材的使用详情
        mAction.getConsumableStatue(ComponentType.SIDEBRUSH);
        mAction.getConsumableStatue(ComponentType.BRUSH);
        mAction.getConsumableStatue(ComponentType.DUSTCASEHEAP);

    }

    @Override
    public void performAuto(final Context context, boolean onOff, CommonRespListener listener) {

        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                    .getString(R.string.random_deebot_charge_hint), GlobalApplication.instance()
                    .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        } else {
            mAction.performAuto(context, onOff, listener);
        }
    }

    @Override
    public void performBorder(final Context context, boolean onOff, CommonRespListener listener) {

        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                    .getString(R.string.random_deebot_charge_hint), GlobalApplication.instance()
                    .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        } else {
            mAction.performBorder(context, onOff, listener);
        }
    }

    @Override
    public void performSingleRoom(Context context, boolean onOff, CommonRespListener listener) {
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                    .getString(R.string.random_deebot_charge_hint), GlobalApplication.instance()
                    .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        } else {
            mAction.performSingleRoom(context, onOff, listener);
        }
    }

    @Override
    public void performSpot(Context context, boolean onOff, CommonRespListener listener) {
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                    .getString(R.string.random_deebot_charge_hint), GlobalApplication.instance()
                    .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        } else {
            mAction.performSpot(context, onOff, listener);
        }
    }

    @Override
    public void performGoCharge(final Context context, final boolean onOff, final CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge), Toast.LENGTH_SHORT).show();
            return;
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", context
                    .getString(R.string.random_deebot_confirm_go_charge), context.getResources()
                    .getString(R.string.determine), context.getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new action object is created before re-sending the go-charge command, so
                    // the command goes through a fresh createState result rather than the old
                    // mAction.
                    mAction = ActionCommon.createState(CommonDevice.this);
                    mAction.performGoCharge(context, onOff, listener);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return;
        } else {
            mAction.performGoCharge(context, onOff, listener);
        }
    }

    @Override
    public void performStrong(Context context, boolean onOff, CommonRespListener listener) {
        // Strong and standard share one speed command; strong passes onOff unchanged.
        mAction.performCleanSpeed(context, onOff, listener);
    }

    @Override
    public void performStandard(Context context, boolean onOff, CommonRespListener listener) {
        // Standard passes the negated flag, so turning standard on sends the same value as turning
        // strong off.
        mAction.performCleanSpeed(context, !onOff, listener);
    }

    /**
     * The one repeating movement task; starting a new direction or stopping removes it first, so
     * at most one repeat loop is posted through this field.
     */
    protected Runnable runnable = null;

    /**
     * Returns false and shows a go-charge confirmation only while the robot heads to the dock with
     * low battery; every other state allows manual control. Confirming sends go-charge with onOff
     * false and no listener, then refreshes the view.
     */
    public boolean checkCouldOp(final Context context) {
        if (getmDeviceModule().mChargeState == ChargeState.GOING
                && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg(
                    "",
                    context.getString(R.string.random_deebot_confirm_go_charge),
                    context.getResources()
                            .getString(R.string.determine),
                    context.getResources().getString(R.string.random_deebot_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAction = ActionCommon.createState(CommonDevice.this);
                            mAction.performGoCharge(context, false, null);
                            mControllerView.refreshUI();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    @Deprecated
    public void performCenter(Context context, boolean onOff, CommonRespListener listener) {
        if (getmDeviceModule().mCleanState != null
                && (getmDeviceModule().mCleanState.type == CleanType.BORDER
                || getmDeviceModule().mCleanState.type == CleanType.AUTO
                || getmDeviceModule().mCleanState.type == CleanType.SPOT
                || getmDeviceModule().mCleanState.type == CleanType.SINGLE_ROOM
                || getmDeviceModule().mCleanState.type == CleanType.SPOT_AREA)) {
            mAction.performPause(context, onOff, listener);
        } else {
            mAction.performStart(context, onOff, listener);
        }
    }

    @Override
    public void performBottom(final Context context, Handler handler) {
        if (checkCouldOp(context)) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            mAction.moveBackward(context);

        }
    }

    /**
     * Separate from runnable, so the time poller below never cancels or is cancelled by movement
     * commands.
     */
    private Runnable helperRunnable;

    /**
     * Polls the device time and shows the offset and the formatted time in the given TextView.
     * Calling it again replaces the earlier poller on the same handler, and a null handler does
     * nothing.
     */
    public void testHelper(final Context context, final Handler handler, final TextView textView) {
        if (handler == null) {
            return;
        }
        if (helperRunnable != null) {
            handler.removeCallbacks(helperRunnable);
            helperRunnable = null;
        }
        helperRunnable = new Runnable() {
            @Override
            public void run() {
                mRobot.GetTime(new EcoRobotResponseListener<DeviceTime>() {
                    @Override
                    public void onResult(DeviceTime deviceTime) {
                        LogUtil.e(TAG, "=== GetTime onResult  tz:" + deviceTime.tz + " time:" + deviceTime.time);
                        // The device time is in seconds, so it is multiplied by 1000L to give the
                        // milliseconds the formatter takes.
                        textView.setText("tz:" + deviceTime.tz + " time:" + CleanLogAdapter.dateFormater(deviceTime.time * 1000L, "yyyy-MM-dd HH：mm"));
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetTime  onErr  i=" + i + ",s=" + s);
                    }
                });
                // Reposts itself every 1 × 10 × 1000 = 10000 ms, so polling goes on until the
                // callbacks are removed from the handler.
                handler.postDelayed(this, 1 * 10 * 1000);
            }
        };
        handler.post(helperRunnable);

    }

    @Override
    public void performTop(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            runnable = new Runnable() {

                @Override
                public void run() {
                    mAction.moveForward(context);
                    handler.postDelayed(this, mControllerDaley);
                }
            };
            handler.post(runnable);
            // Manual driving marks the cached clean state STOP and the charge state UNKNOWN, so
            // the UI leaves both cleaning and charging displays.
            getmDeviceModule().setmCleanState(new CleanState());
            getmDeviceModule().getmCleanState().type = CleanType.STOP;
            mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
        }
    }

    @Override
    public void performLeft(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            runnable = new Runnable() {

                @Override
                public void run() {
                    mAction.moveLeft(context);
                    handler.postDelayed(this, mControllerDaley);
                }
            };
            handler.post(runnable);
            getmDeviceModule().setmCleanState(new CleanState());
            getmDeviceModule().getmCleanState().type = CleanType.STOP;
            mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
        }
    }

    @Override
    public void performRight(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            runnable = new Runnable() {

                @Override
                public void run() {
                    mAction.moveRight(context);
                    handler.postDelayed(this, mControllerDaley);
                }
            };
            handler.post(runnable);
            getmDeviceModule().setmCleanState(new CleanState());
            getmDeviceModule().getmCleanState().type = CleanType.STOP;
            mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
        }
    }

    @Override
    public void performStop(final Context context, final Handler handler, boolean isMove) {
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // When isMove is true the loop is only cancelled, and no stop command is sent to the
        // robot.
        if (!isMove) {
            mAction.moveStop(context);
        }
    }

    /**
     * Applies the same STOP and UNKNOWN reset that the movement commands apply, without sending
     * anything to the robot.
     */
    public void refreshBottomState() {
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * Returns true only the first time it is called for a given user, device, component and level,
     * and stores true under that key so later calls return false. For example, the SIDEBRUSH value
     * with level 1 gets its own key, separate from level 2.
     */
    public boolean needShowConsumablesDialog(ComponentType type, int level) {
        if (type == null) {
            return false;
        }
        String userID = GlobalInfo.getInstance().getIOTUserId();
        SharedPreferences preferences = GlobalApplication.instance().getSharedPreferences("rconsumables_dialog_hint", Context.MODE_PRIVATE);
        // The key is plain concatenation of user id, JID, component value and level, so each user
        // and device pair has its own flags in the file.
        boolean need = !preferences.getBoolean(userID + getmJID() + type.getValue() + level, false);
        if (need) {
            preferences.edit().putBoolean(userID + getmJID() + type.getValue() + level, true).apply();
        }
        return need;
    }

    /**
     * Clears the stored flags for levels 1 and 2 only, so needShowConsumablesDialog returns true
     * again for those two levels; other levels are not touched.
     */
    public void resetConsumablesDialogLog(ComponentType type) {
        String userID = GlobalInfo.getInstance().getIOTUserId();
        SharedPreferences preferences = GlobalApplication.instance().getSharedPreferences("rconsumables_dialog_hint", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(userID + getmJID() + type.getValue() + 1, false).apply();
        preferences.edit().putBoolean(userID + getmJID() + type.getValue() + 2, false).apply();
    }

    /**
     * Subclasses release their own resources here.
     */
    public abstract void destroy();

    /**
     * Reacts only to code 103, showing an occupied notice with the device name. A usable nickname
     * gets a "(DEEBOT)" suffix; otherwise the configured default name for the device class is
     * used. Any exception while building the name leaves it empty, and the notice is still shown.
     */
    public void showPermissionHint(int code) {
        if (code == 103) {//被占用
            if (mControllerView != null) {
                String name = "";
                try {
                    String nickName = getmDeviceInfo().getPrivateData().getNickName();
                    // The literal text "null" in any letter case is treated the same as a missing
                    // nickname.
                    if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                        // From a JID such as "a@b/c", the realm "b" is taken and used to look up
                        // the device type and its default name resource.
                        int deviceName = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName;
                        name = GlobalApplication.instance().getResources().getString(deviceName);
                    } else {
                        name = nickName + "(DEEBOT)";
                    }
                } catch (Exception e) {
                    // 取不到设备名称时名称留空
                }
                if (mControllerView != null) {
                    mControllerView.onNoticeTip(GlobalApplication.instance().getResources().getString(R.string.random_deebot_occupied, name));
                }
            }
        }
    }


    /**
     * Push handler for device reports. Each callback writes into the same model as getInitData, so
     * pushed values overwrite queried ones and the other way round.
     */
    protected EcoRobotListener mListener = new DeviceDataChangedListener() {
        // Acts as a throttle for onEvent: while it is non-null, further event toasts are skipped.
        private Toast toast;

        /**
         * 设备离线
         */
        @Override
        public void offLine() {
            LogUtil.i(TAG, "=== offLine");
            if (mControllerView != null) {
                mControllerView.onOffline();
            }

        }

        /**
         * 电池电量变化
         */
        @Override
        public void onBatteryInfo(String mCharge) {
            LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + mCharge);
            // Stored as the raw string, the same form GetBatteryInfo stores.
            getmDeviceModule().mBattery = mCharge;
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onWaterBoxInfo(String waterBox) {
            // The base class handling runs first, then the view gets the same string.
            super.onWaterBoxInfo(waterBox);
            if (mControllerView != null) {
                mControllerView.onWaterBoxInfo(waterBox);
            }
        }

        /**
         * 设备充电状态变化
         */
        @Override
        public void onChargeState(ChargeState mChargeState, ChargeGoingReason chargeGoingReason) {
            LogUtil.i(TAG, "=== EcoRobotListener onChargeState=" + mChargeState + " chargeGoingReason=" + chargeGoingReason);
            // Heading to the dock or charging on either source marks cleaning STOP. A low-battery
            // trip to the dock sets the low flag, and actual charging clears it, which re-enables
            // the perform* commands.
            getmDeviceModule().mChargeState = mChargeState;
            if (mChargeState == ChargeState.GOING || mChargeState == ChargeState.SLOT_CHARGING || mChargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setmCleanState(new CleanState());
                getmDeviceModule().getmCleanState().type = CleanType.STOP;
            }
            if (mChargeState == ChargeState.GOING && chargeGoingReason == ChargeGoingReason.LOW_BATTERY) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                getmDeviceModule().setBatterLow(true);
            }
            if (mChargeState == ChargeState.SLOT_CHARGING || mChargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setBatterLow(false);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        /**
         * 设备耗材使用信息
         */
        @Override
        public void onLifeSpan(ComponentLifespan componentLifespan) {
            // Uses the same 0 % and 5 % thresholds as the lifespan query in getInitData, so pushed
            // and queried lifespans update the due and time-out sets the same way.
            LogUtil.i(TAG, "===> GetLifeSpan----->" + componentLifespan.type + " " + componentLifespan.left + componentLifespan.total);
            int percent = 0;
            ArrayList<ComponentType> dueCompents = new ArrayList<>();
            ArrayList<ComponentType> timeOutCompents = new ArrayList<>();
            if (componentLifespan.total != 0) {
                percent = Utils.getPercent(componentLifespan.left, componentLifespan.total);
            }

            if (percent <= 0) {//超出使用时间
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), componentLifespan.type);
                getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                timeOutCompents.add(componentLifespan.type);
            } else if (percent <= 5) {//使用寿命低于5%
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), componentLifespan.type);
                getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                dueCompents.add(componentLifespan.type);

            } else {
                getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);

            }
            if (mControllerView != null) {
                mControllerView.updateErrorTip(null, dueCompents, timeOutCompents);
            }
        }

        /**
         * 设备清扫状态变化
         */
        @Override
        public void onCleanReport(CleanState state) {
            if (state == null)
                return;
            LogUtil.i(TAG, "=== EcoRobotListener onCleanReport  = " + state.type + "\t" + state.status + "\t" + state.speed + "\t" + state.areaSize + "\t" + state.startReason);
            getmDeviceModule().mCleanState = state;
            if (state.type == CleanType.AUTO || state.type == CleanType.SINGLE_ROOM || state.type == CleanType.SPOT || state.type == CleanType.SPOT_AREA || state.type == CleanType.BORDER || state.type == CleanType.STOP) {
                getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
            // A toast is shown when the clean was started by an app or device schedule.
            if (state.startReason == CleanStartReason.APP_SCHED || state.startReason == CleanStartReason.DEVICE_SCHED) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT).show();
            }
            // A toast also confirms a clean that ended successfully.
            if (state.stopReason == CleanStopReason.CLEAN_SUCCESSFUL) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.dn720_successful_clean), Toast.LENGTH_SHORT).show();

            }
        }


        @Override
        public void onPowerOff(String originCode, PowerOffReason reason) {
            LogUtil.i(TAG, "=== onPowerOff=" + originCode);
            Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                    .getResources().getString(R.string.random_deebot_battery_empty), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSched(ArrayList<Schedule> schedules) {
            if (schedules != null) {
                LogUtil.i(TAG, "===> onSched =" + schedules.size());
            } else {
                LogUtil.i(TAG, "=== onSched=" + schedules);
            }

            if (schedules != null && schedules.size() != 0) {
                getmDeviceModule().setmHasAppointment(true);
                getmDeviceModule().getmSchedules().clear();
                getmDeviceModule().getmSchedules().addAll(schedules);
            } else {
                getmDeviceModule().setmHasAppointment(false);
                getmDeviceModule().getmSchedules().clear();
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onErr(ArrayList<DeviceErr> deviceErrs) {
            super.onErr(deviceErrs);
            LogUtil.i(TAG, "=== onErr=" + deviceErrs);
            String cleanModeString = "";
            if (deviceErrs != null && deviceErrs.size() > 0) {
                for (Iterator<DeviceErr> iter = deviceErrs.iterator(); iter.hasNext(); ) {
                    DeviceErr value = iter.next();
                    if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls()))) {
                        iter.remove();
                    } else {
                        cleanModeString = cleanModeString + DeviceErrUtil.getErrorTitleString(value, getmDeviceType().getCls());
                    }
                }
                if (!TextUtils.isEmpty(cleanModeString)) {
                    getmDeviceModule().mCleanState = new CleanState();
                    getmDeviceModule().mCleanState.type = CleanType.STOP;
                    getmDeviceModule().setmChargeState(ChargeState.IDLE);
                }
                getmDeviceModule().setmDeviceError(deviceErrs);
                // The scan runs over the list after filtering, so a NO_ERROR or BATTERY_LOW with
                // no title for this device class never reaches it.
                for (DeviceErr item : deviceErrs) {
                    if (item == DeviceErr.BATTERY_LOW) {
                        getmDeviceModule().setBatterLow(true);
                        showBatteryLowHint();
                        break;
                    } else if (item == DeviceErr.NO_ERROR) {
                        CommonDevice.this.getError();
                    }
                }

            }
            if (mControllerView != null) {
                // The view gets the model's stored error list, which stays the earlier one when
                // the pushed list was null or empty.
                mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(), null, null);

            }

        }

        // Checks are tried in order and only the first match is shown: charging gives a toast,
        // heading to the dock gives a go-charge dialog, and a plain low battery gives a
        // charge-hint dialog.
        private void showBatteryLowHint() {
            if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            } else if (getmDeviceModule().isBatterLow && mControllerView != null && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                        .getString(R.string.random_deebot_go_charge), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            } else if (getmDeviceModule().isCleaning() && mControllerView != null && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                        .getString(R.string.random_deebot_go_charge), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            } else if (getmDeviceModule().isBatterLow && mControllerView != null) {
                mControllerView.showDialogMsg("", GlobalApplication.instance().getResources()
                        .getString(R.string.random_deebot_charge_hint), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            }
        }

        @Override
        public void onActionError(int code, String msg, String actionName) {
            LogUtil.i(TAG, "=== onActionError=" + code + " " + msg + " " + actionName);
            //被占用
            CommonDevice.this.showPermissionHint(code);
        }

        @Override
        public void onEvent(EventType eventType) {
            LogUtil.i(TAG, "=== EcoRobotListener onEvent=" + eventType);
            if (toast != null) {
                return;
            }
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    toast = null;
                    timer.cancel();
                }
            };
            timer.schedule(task, 10 * 1000);
            // A cancelled schedule due to low battery also sets the low-battery flag, which then
            // gates the perform* commands.
            if (eventType == EventType.SCHED_START_LOW_BATTERY) {
                toast = Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_cancel_battery), Toast.LENGTH_SHORT);
                getmDeviceModule().setBatterLow(true);
            } else if (eventType == EventType.SCHED_START_IN_BLOCK) {
                toast = Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources()
                        .getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_CLEANING) {
                toast = Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_ERROR) {
                toast = Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_appointment_cancel_error), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_IR) {
                toast = Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_appointment_cancel_in_control), Toast.LENGTH_SHORT);
            }
            // An event type that matches no branch leaves the field null, so the next event is not
            // throttled even though a timer was scheduled.
            if (toast != null) {
                toast.show();
            }
        }

    };
}
