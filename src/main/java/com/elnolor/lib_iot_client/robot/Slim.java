/*
 * Cleaning-robot implementation that passes all commands and queries to an EcoRobotProtocol2
 * object, which sends them through its own IOTXmppDevice. The constructor builds that device and
 * protocol pair, and each command method hands its arguments and response listener straight to the
 * matching protocol method. setListener installs an adapter on the protocol that forwards device
 * callbacks to the caller's listener. The adapter also turns incoming "Log" ctl elements into
 * DeviceLog results for the listener saved by the most recent GetLogs call. So log replies only
 * arrive if setListener has been called. Destroy tears down the XMPP device.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol2;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 扫地机器人的实现类
 */

public class Slim extends EcoAllRobot
{
    /**
     * Connection that this class creates and owns; the protocol sends through it, and Destroy
     * releases it.
     */
    IOTXmppDevice iotXmppDevice;

    /**
     * Target of every command in this class; it also receives the listener adapter built in
     * setListener.
     */
    EcoRobotProtocol2 ecoRobotProtocol2;

    /**
     * Saved by GetLogs and read by the adapter's ctl handler. It is never cleared, so every later
     * "Log" ctl goes to the most recent GetLogs caller. While it is null, parsed logs and parse
     * errors are dropped.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;

    Context context;

    /**
     * The XMPP device must be built before the protocol, because the protocol takes it as an
     * argument; the context is also kept in a field of this class.
     */
    public Slim(IOTClient client, IOTDeviceInfo deviceInfo, Context context) {
        super(client, deviceInfo, context);

        this.context = context;

        iotXmppDevice = new IOTXmppDevice(client, deviceInfo, context);

        ecoRobotProtocol2 = new EcoRobotProtocol2(iotXmppDevice, context);
    }

    @Override
    public void setListener(final EcoAllRobotListener ecoAllRobotListener) {
        // The cast needs the object to be an EcoRobotListener at runtime, so both overloads
        // install the same adapter.
        setListener((EcoRobotListener) ecoAllRobotListener);
    }

    @Override
    public void setListener(final EcoRobotListener ecoRobotListener) {
        // Each forwarding callback checks the captured listener for null, so passing null still
        // installs the adapter. Callbacks are then dropped, but "Log" ctl parsing and delivery
        // keep working.
        ecoRobotProtocol2.SetListener(new EcoRobotListener() {
            @Override
            public void onBatteryInfo(String battery) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onBatteryInfo(battery);
                }
            }

            @Override
            public void onChargeState(ChargeState chargestate, ChargeGoingReason chargeGoingReason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeState(chargestate, chargeGoingReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean isFail) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeGoingFail(isFail);
                }
            }

            @Override
            public void onCleanReport(CleanState cleanstate) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onCleanReport(cleanstate);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // Only ctl elements whose td is "Log" are handled; any other ctl is ignored here
                // and is not forwarded to the caller's listener.
                String td = ctl.getAttribute("td");
                if (td.equals("Log")) {
                    ArrayList<DeviceLog> logs = new ArrayList<DeviceLog>();
                    DeviceLog deviceLog = new DeviceLog();
                    // Each ctl element carries exactly one log entry, so the result list always
                    // has one element. For example, t="1500000000" gives one DeviceLog whose time
                    // is 1500000000.
                    String evtstr = DomUtils.getInstance().getNodeAttribute(ctl, "evt");
                    String timestr = DomUtils.getInstance().getNodeAttribute(ctl, "t");
                    try {
                        deviceLog.event = LogEvent.getEnum(evtstr);
                        // A missing or non-numeric t makes Long.valueOf throw, which sends control
                        // to the catch below.
                        deviceLog.time = Long.valueOf(timestr);
                        logs.add(deviceLog);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Parse failures are reported to the GetLogs listener as ErrCode.comErr
                        // with the exception message.
                        if (logResponseListener != null) {
                            logResponseListener.onErr(ErrCode.comErr, ex.getMessage());
                        }
                        // Returning here keeps onResult from also firing after onErr for the same
                        // ctl.
                        return;
                    }
                    if (logResponseListener != null) {
                        logResponseListener.onResult(logs);
                    }
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onEvent(eventType);
                }
            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void offLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.offLine();
                }
            }

            @Override
            public void onErr(ArrayList<DeviceErr> deviceErrs) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(deviceErrs);
                }
            }

            @Override
            public void onActionError(int err, String msg, String from) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onActionError(err, msg, from);
                }
            }

            @Override
            public void onSched(ArrayList<Schedule> schedules) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onSched(schedules);
                }
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onAppWorkMode(appWorkMode);
                }
            }

            // Water-box and dust-case reports are dropped here and never reach the caller's
            // listener.
            @Override
            public void onWaterBoxInfo(String value) {
            }

            @Override
            public void onDustCase(String value) {
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onRobotPosionChange(devicePosition);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onMapSt(mapBuildState);
                }
            }

            @Override
            public void onPowerOff(String timeLeft, PowerOffReason reason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onPowerOff(timeLeft, reason);
                }
            }
        });
    }

    @Override
    public void SetTime(long timestamp, int timeZone, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetTime_Protocol(timestamp,timeZone, ecoRobotResponseListener);
    }

    @Override
    public void GetBatteryInfo(final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetBatteryInfo(ecoRobotResponseListener);
    }

    @Override
    public void Move(MoveAction act) {
        ecoRobotProtocol2.Move(act);
    }

    @Override
    public void GetChargeState(final EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetChargeState(ecoRobotResponseListener);
    }

    @Override
    public void Charge(boolean isOn, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.Charge(isOn, ecoRobotResponseListener);
    }

    @Override
    public void GetVersion(final String type, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetVersion(type, ecoRobotResponseListener);
    }

    @Override
    public void GetLifeSpan(final ComponentType c, final EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetLifeSpan(c, ecoRobotResponseListener);
    }

    @Override
    public void ResetLifeSpan(final ComponentType c, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.ResetLifeSpan(c, ecoRobotResponseListener);
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // The listener is stored before the request is sent, so a "Log" ctl reply that comes back
        // is routed to it. The same listener is also passed to the protocol call.
        logResponseListener = ecoRobotResponseListener;
        ecoRobotProtocol2.GetLogs(count, ecoRobotResponseListener);
    }

    @Override
    public void EmptyLog(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.EmptyLog(ecoRobotResponseListener);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Locating the robot is done with a PlaySound request; the caller's listener gets that
        // request's result.
        ecoRobotProtocol2.PlaySound("0", ecoRobotResponseListener);
    }

    @Override
    public void GetSched(final EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetSched(ecoRobotResponseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.AddSched(schedule, ecoRobotResponseListener);
    }

    @Override
    public void ModSched(String schedID, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.ModSched(schedID, schedule, ecoRobotResponseListener);
    }

    @Override
    public void DelSched(String schedID, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.DelSched(schedID, ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType ct, CleanSpeed cs,
                      CleanAction act, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.Clean(ct, cs, act, ecoRobotResponseListener);
    }

    @Override
    public void GetCleanState(final EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanState(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSum(final EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanSum(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanLogs(count, ecoRobotResponseListener);
    }

    @Override
    public void GetBlockTime(final EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetBlockTime(ecoRobotResponseListener);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetBlockTime(blockTime, ecoRobotResponseListener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetOnOff(switchType, ecoRobotResponseListener);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean isOn, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetOnOff(switchType, isOn, ecoRobotResponseListener);
    }

    @Override
    public void Destroy() {
        // Only the XMPP device is destroyed; the protocol object and the saved log listener stay
        // referenced.
        iotXmppDevice.Destroy();
    }
}
