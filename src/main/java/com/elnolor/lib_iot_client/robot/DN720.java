/*
 * Drives one robot model by passing commands to two protocol objects that share a single
 * IOTXmppDevice, and by merging pushed and polled status into a derived work mode. setListener
 * wraps the caller's listener so that device reports are forwarded and also update the cached
 * charge, clean and error state, which parseAppWorkMode turns into an AppWorkMode. Map data flows
 * from RefreshMap's header request into a piece-by-piece CRC comparison that pulls only the pieces
 * that differ, while MapS pushes patch single cells. Between StartMonitorMapChange and
 * StopMonitorMapChange a Timer keeps asking the device to auto-report map changes. With isDebug
 * set, most commands answer with canned values, and a Handler replays sample ctl messages.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

/**
 * Most public methods either forward to ecoRobotProtocol or, in debug mode, answer at once with a
 * fixed value or a Sim variant. The work-mode fields declared near the end are read and written by
 * both the pushed callbacks and the polling chain in getAppWorkMode.
 */
public class DN720 extends EcoAllRobot {

    /**
     * Chooses canned answers over real protocol calls in each method that checks it, and keeps the
     * five-second replay loop running. It is changed only through EnableDebug.
     */
    protected boolean isDebug = false;

    private EcoRobotListener ecoRobotListener;

    /**
     * Receives MapS cell updates and map refresh notifications. While it is null, MapS pushes are
     * not parsed at all.
     */
    private MapChangeListener mapChangeListener;
    /**
     * Only one MapInfo instance exists here: it is re-initialised and patched in place, and the
     * same object is handed to each listener call and to RefreshMap's callback.
     */
    private MapInfo mapInfo = new MapInfo();

    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol ecoRobotProtocol;
    EcoRobotWuKongProtocol ecoCommonRobot;

    Context context;

    public DN720(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);
        this.context = context;
        // This one device is shared by both protocol objects and by SetMapAutoReport, and Destroy
        // tears it down.
        iotXmppDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, context);
        ecoRobotProtocol = new EcoRobotProtocol(iotXmppDevice, context);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotXmppDevice, context);
    }

    @Override
    public void setListener(EcoAllRobotListener ecoRobotListener) {
        // The argument must be an EcoRobotListener; a listener of any other type makes the cast
        // throw ClassCastException.
        setListener((EcoRobotListener) ecoRobotListener);
    }

    @Override
    public void setListener(final EcoRobotListener ecoRobotListener) {
        // The adapter forwards each event to the listener passed in here, not to the field.
        // Charge, clean and error events also refresh the cached state and raise onAppWorkMode
        // when the derived mode changes.
        ecoRobotProtocol.SetListener(new EcoRobotListener() {

            @Override
            public void onSched(ArrayList<Schedule> scheduleList) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onSched(scheduleList);
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotPosionChange(devicePosition);
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotChargePosionChange(position);
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // Only td="MapS" is handled here; other td values are ignored.
                String td = DomUtils.getInstance().getNodeAttribute(ctl, "td");
                try {
                    if ("MapS".equals(td)) {
                        if (mapChangeListener != null) {
                            String i = DomUtils.getInstance().getNodeAttribute(ctl, "i");
                            // A non-numeric i throws here, and the catch below drops the whole
                            // message before any box or cell is applied.
                            int indexOfCompent = Integer.valueOf(i).intValue();
                            String o = DomUtils.getInstance().getNodeAttribute(ctl, "o");
                            if (!TextUtils.isEmpty(o)) {
                                String[] temps = o.split(",");
                                // With fewer than four comma-separated values, the previous
                                // bounding box is kept unchanged.
                                if (temps.length >= 4) {

                                    Float boxTopLeft_X = Float.valueOf(temps[0]);
                                    Float boxTopLeft_Y = Float.valueOf(temps[1]);
                                    mapInfo.boxTopLeft = new Position(boxTopLeft_X, boxTopLeft_Y);

                                    Float boxButtomRight_X = Float.valueOf(temps[2]);
                                    Float boxButtomRight_Y = Float.valueOf(temps[3]);
                                    mapInfo.boxButtomRight = new Position(boxButtomRight_X,
                                            boxButtomRight_Y);

                                }
                            }
                            String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                            // p is a run of fixed-width 7-character records: three digits X, three
                            // digits Y, one digit value. A length that is not a multiple of 7
                            // skips the whole run.
                            if (!TextUtils.isEmpty(p) && (p.length() % 7 == 0)) {
                                // For example, p="0120345" is one record: substring(0,3)="012"
                                // gives x 12, substring(3,6)="034" gives y 34, and
                                // substring(6,7)="5" gives value 5.
                                for (int k = 0; k < (p.length() / 7); k++) {
                                    int beginIndex = 7 * k;
                                    int endIndex = beginIndex + 3;
                                    String SubX = p.substring(beginIndex, endIndex);
                                    int newX = Integer.valueOf(SubX);
                                    beginIndex = endIndex;
                                    endIndex = beginIndex + 3;
                                    String SubY = p.substring(beginIndex, endIndex);
                                    int newY = Integer.valueOf(SubY);
                                    beginIndex = endIndex;
                                    endIndex = beginIndex + 1;
                                    String SubValue = p.substring(beginIndex, endIndex);
                                    byte newValue = Integer.valueOf(SubValue).byteValue();

                                    mapInfo.UpdateMapBufferWithXY(newX, newY, newValue);
                                    // The listener is called once per record, so a run of n cells
                                    // triggers n onMapChange calls on the same mapInfo.
                                    mapChangeListener.onMapChange(mapInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure partway through keeps the cells already written and drops
                    // the rest.
                    e.printStackTrace();
                }

            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null)
                    ecoRobotListener.onLine();
            }

            @Override
            public void onLifeSpan(ComponentLifespan ll) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onLifeSpan(ll);

            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanReport(cleanState);
                // The new state is stored before the mode is derived, so parseAppWorkMode sees it
                // together with the last known charge and error state.
                _cleanState = cleanState;
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                // onAppWorkMode fires only when the derived mode differs from the cached one;
                // _appWorkMode starts as UNKNOW, never null, so the first real mode counts as a
                // change.
                if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onChargeState(ChargeState state, ChargeGoingReason reason) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeState(state, reason);
                _chargeState = state;

                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onBatteryInfo(String batteryInfo) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onBatteryInfo(batteryInfo);
            }

            @Override
            public void onAppWorkMode(AppWorkMode state) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onAppWorkMode(state);
            }

            @Override
            public void offLine() {
                if (ecoRobotListener != null)
                    ecoRobotListener.offLine();
            }

            @Override
            public void onErr(ArrayList<DeviceErr> errs) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errs);
                // Reduces the list to one flag: null, empty or exactly [NO_ERROR] clears it to
                // null, and any other list, such as [NO_ERROR, X] or [X], becomes HOST_HANG.
                if (errs != null && errs.size() != 0 && (1 != errs.size() || !errs.contains(DeviceErr.NO_ERROR))) {
                    _deviceErr = DeviceErr.HOST_HANG;
                } else {
                    _deviceErr = null;
                }
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onActionError(int OnAction, String state, String error) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onActionError(OnAction, state, error);
            }

            @Override
            public void onPowerOff(String reason, PowerOffReason type) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onPowerOff(reason, type);
            }

            @Override
            public void onChargeGoingFail(boolean bFail) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeGoingFail(bFail);
            }

            @Override
            public void onWaterBoxInfo(String on) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onWaterBoxInfo(on);
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onEvent(eventType);
            }

            // Dust-case and map-build-state events are not forwarded to the caller.
            @Override
            public void onDustCase(String boxInfo) {
            }

            @Override
            public void onMapSt(MapBuildState state) {
            }
        });
        // The field is stored only for the debug replay, which passes it to parseCtl; the adapter
        // above captured the parameter instead.
        this.ecoRobotListener = ecoRobotListener;
    }

    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // This pattern repeats through the class: in debug mode the listener gets an empty-string
        // success without any message being sent to the device.
        if (isDebug) {
            if (ecoRobotResponseListener != null) {
                ecoRobotResponseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.FactoryReset_Protocol(ecoRobotResponseListener);
        }
    }

    @Override
    public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null) {
                ecoRobotResponseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.SetTime_Protocol(time, timeZone, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
        // GetTime has no debug branch and always goes to the device; so do Move, GetNetInfo,
        // GetWKVer and GetWaterBoxInfo.
        ecoRobotProtocol.GetTime(ecoRobotResponseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("88");
        } else {
            ecoRobotProtocol.GetBatteryInfo_Protocol(ecoRobotResponseListener);
        }
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult(ChargeState.GOING);
        } else {
            ecoRobotProtocol.GetChargeState_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void Charge(boolean charge, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.Charge_Protocol(charge, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetVersion(String type, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("0.16.22");
        } else {
            ecoRobotProtocol.GetVersion_Protocol(type, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        if (isDebug) {
            // The Sim variants on the protocol object build the canned result instead of sending a
            // request.
            ecoRobotProtocol.GetLifeSpanSim(componentType, ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetLifeSpan_Protocol(componentType, ecoRobotResponseListener);
        }

    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.ResetLifeSpan_Protocol(componentType, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetLogsSim(count, ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetLogs_Protocol(count, ecoRobotResponseListener);
        }
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.EmptyLog_Protocol(ecoRobotResponseListener);
        }
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetSchedSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetSched_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void AddSched(Schedule schedType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.AddSched_Protocol(schedType, ecoRobotResponseListener);
        }
    }

    @Override
    public void ModSched(String old, Schedule schedType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.ModSched_Protocol(old, schedType, ecoRobotResponseListener);
        }
    }

    @Override
    public void DelSched(String delString, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.DelSched_Protocol(delString, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetErrorSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetError_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.Clean_Protocol(cleanType, cleanSpeed, cleanAction, ecoRobotResponseListener);
        }
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStateSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetCleanState_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> resp) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanLogsSim(count, resp);
        } else {
            ecoRobotProtocol.GetCleanLogs_Protocol(count, resp);
        }
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStatisticsSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetCleanStatistics_Protocol(ecoRobotResponseListener);
        }
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanSumSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetCleanSum_Protocol(ecoRobotResponseListener);
        }
    }

    @Override
    public void GetAppWorkMode(EcoRobotResponseListener<AppWorkMode> ecoRobotResponseListener) {
        // A null listener returns early, so no query is sent in that case.
        if (ecoRobotResponseListener == null) {
            return;
        }
        if (isDebug) {
            ecoRobotResponseListener.onResult(AppWorkMode.CLEANING);
        } else {
            // The cached mode is answered directly unless it is still UNKNOW; only then are the
            // three device queries run.
            if (_appWorkMode == AppWorkMode.UNKNOW) {
                getAppWorkMode(ecoRobotResponseListener);
            } else {
                ecoRobotResponseListener.onResult(_appWorkMode);
            }

        }
    }

    @Override
    public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetDevicePositionSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetDevicePosition_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            // Locating the robot is done by asking it to play sound "0".
            ecoRobotProtocol.PlaySound_Protocol("0", ecoRobotResponseListener);
        }
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetBlockTimeSim(ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.GetBlockTime_Protocol(ecoRobotResponseListener);
        }

    }

    @Override
    public void SetBlockTime(BlockTime time, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.SetBlockTime_Protocol(time, ecoRobotResponseListener);
        }

    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult(false);
        } else {
            ecoRobotProtocol.GetOnOff(switchType, ecoRobotResponseListener);
        }

    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean on, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            ecoRobotProtocol.SetOnOff(switchType, on, ecoRobotResponseListener);
        }

    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotResponseListener) {
        // Network info and version come from the WuKong protocol object rather than
        // ecoRobotProtocol.
        ecoCommonRobot.GetNetInfo(ecoRobotResponseListener);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> ecoRobotResponseListener) {
        ecoCommonRobot.GetWKVer(ecoRobotResponseListener);
    }

    @Override
    public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> listener) {
        ecoRobotProtocol.GetWaterBoxInfo(listener);
    }

    //依次查询充电状态、清扫状态和错误，得出工作模式
    protected void getAppWorkMode(final EcoRobotResponseListener<AppWorkMode> dr920Listener) {

        // The three queries run strictly one after another, each started from the previous one's
        // onResult. A null result or an error at any step ends the chain with onErr.
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                if (chargeState == null) {
                    if (dr920Listener != null) {
                        dr920Listener.onErr(ErrCode.comErr, "chargeState is null");
                    }
                    return;
                }
                _chargeState = chargeState;
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                // After the charge or clean step the listener hears only about a change, so it may
                // get onResult more than once in a single chain.
                if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if (dr920Listener != null) {
                        dr920Listener.onResult(_appWorkMode);
                    }
                }

                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState cleanState) {
                        if (cleanState == null) {
                            if (dr920Listener != null) {
                                dr920Listener.onErr(ErrCode.comErr, "cleanState is null");
                            }
                            return;
                        }
                        _cleanState = cleanState;
                        AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                        if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                            _appWorkMode = appWorkMode;
                            if (dr920Listener != null) {
                                dr920Listener.onResult(_appWorkMode);
                            }
                        }

                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                                if (deviceErrs == null) {
                                    if (dr920Listener != null) {
                                        dr920Listener.onErr(ErrCode.comErr, "deviceErrs is null");
                                    }
                                    return;
                                }
                                // Same reduction as the pushed onErr: only a non-empty list other
                                // than [NO_ERROR] sets HOST_HANG.
                                if (deviceErrs != null && deviceErrs.size() != 0 && (1 != deviceErrs.size() || !deviceErrs.contains(DeviceErr.NO_ERROR))) {
                                    _deviceErr = DeviceErr.HOST_HANG;
                                } else {
                                    _deviceErr = null;
                                }
                                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                // The last step reports the mode whether or not it changed, so a
                                // completed chain always ends with an onResult.
                                if (appWorkMode != null && _appWorkMode != null) {
                                    if (_appWorkMode != appWorkMode) {
                                        _appWorkMode = appWorkMode;
                                        if (dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    } else {
                                        if (dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onErr(int error, String errmsg) {
                                if (dr920Listener != null) {
                                    dr920Listener.onErr(error, errmsg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(int error, String errmsg) {
                        if (dr920Listener != null) {
                            dr920Listener.onErr(error, errmsg);
                        }
                    }
                });
            }

            @Override
            public void onErr(int error, String errmsg) {
                if (dr920Listener != null) {
                    dr920Listener.onErr(error, errmsg);
                }
            }
        });
    }

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs this
     * object.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A random entry from ctls[0..6] is replayed through the protocol parser as if
                    // the device had sent it. nextInt(7) never reaches the last three entries.
                    // testData re-arms the message only while debug is on, so the 5 s loop stops
                    // once debug is switched off.
                    if (isDebug) {
                        Random random = new Random();
                        int index = random.nextInt(7);
                        ecoRobotProtocol.parseCtl(ctls[index], ecoRobotListener);
                        testData();
                    }
                    break;
                // Message 0 is sent by RefreshMap's debug branch and is received here with no
                // action.
                case 0:

                    break;
            }
        }
    };

    /**
     * Built once, when the object is created, so the random battery power in the first entry stays
     * fixed for the object's lifetime.
     */
    Element ctls[] = {
            DomUtils.getInstance().xml2Element("<ctl td='BatteryInfo'><battery power='" + new Random().nextInt(100) + "'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='ChargeState'><charge type='going'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='LifeSpan' type='SideBrush' left='100' total='365'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanReport'><clean type='spot' speed='standard' st='s'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='Sched'><s n='sched1' o='0' t='12:10' r='0000001'><ctl td='clean' type='auto'/></s></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='error' errno='102' error='102'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='Map' type='MapSt' st='built' method='liugou'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='Pos' t='p' p='100,100' a='45'/>"),
    };

    // 5秒后发出一条模拟的状态通知
    private void testData() {
        // Each call queues exactly one message 2; handleMessage queues the next one only while
        // isDebug is still true.
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    public void SetMapChangeCb(MapChangeListener mapChangeListener) {
        // Replaces any previous listener; null stops MapS handling and map notifications.
        this.mapChangeListener = mapChangeListener;
    }

    @Override
    public void RefreshMap(final EcoRobotResponseListener<MapInfo> l) {
        if (isDebug) {
            // In debug mode the map gets fixed dimensions and is filled from the map.bin asset
            // instead of coming from the device.
            mapInfo.init(40, 40, 20, 20);
            mapInfo.pixelWidth = 1;
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("map.bin");
                // available() is taken as the asset's full size, and the single read call is
                // expected to fill the whole array.
                int len = is.available();
                byte[] b = new byte[len];
                is.read(b);
                int k = 0;
                // Bytes are copied row by row into the buffer; the asset needs at least as many
                // bytes as the buffer holds cells.
                for (int i = 0; i < mapInfo.buffer.length; i++) {
                    for (int j = 0; j < mapInfo.buffer[i].length; j++) {
                        mapInfo.buffer[i][j] = b[k];
                        k++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // RefreshMap is the only place that starts the debug replay loop; EnableDebug alone
            // does not start it.
            testData();
            handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {
                @Override
                public void onResult(MapM mapM) {
                    // Width is column_grid times column_piece and height is row_grid times
                    // row_piece: 8 grids of 100 give 800. Only a size change re-initialises the
                    // buffer and takes the new id, pixel width and box.
                    if (mapInfo.width != mapM.column_grid * mapM.column_piece || mapInfo.height != mapM.row_grid * mapM.row_piece) {
                        int oldWidth = mapInfo.width;
                        mapInfo.mapId = mapM.mapId;
                        mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
                        mapInfo.pixelWidth = mapM.pixelWidth;
                        mapInfo.boxTopLeft = mapM.boxTopLeft;
                        mapInfo.boxButtomRight = mapM.boxButtomRight;

                        if (mapChangeListener != null) {
                            // 通知地图变化
                            mapChangeListener.onMapChange(mapInfo);
                        }
                    }
                    // The caller gets mapInfo before the piece sync starts, so its contents may
                    // still change through later onMapChange calls.
                    if (l != null) {
                        l.onResult(mapInfo);
                    }
                    if (mapM.crc != null) {
                        updataPieceOfBuffer(0, mapM.crc);
                    }

                }

                @Override
                public void onErr(int error, String errmsg) {
                    if (l != null) {
                        l.onErr(error, errmsg);
                    }
                }
            });
        }
    }

    /**
     * 只有crc 与车机上的crc不一样才会去pullmp
     *
     * @param crcIndex
     * @param crc
     */
    private void updataPieceOfBuffer(final int crcIndex, final long crc[]) {
        // Stops once every index in crc has been visited; an empty crc array does nothing.
        if (crcIndex >= crc.length) {
            return;
        }
        // A matching piece moves to the next index synchronously, so a long run of matches
        // recurses that many frames deep.
        if (crc[crcIndex] == mapInfo.getPieceCrc16(crcIndex)) {
            updataPieceOfBuffer(crcIndex + 1, crc);
        } else {
            // Only one pull is in flight at a time; the next index is visited from inside this
            // callback.
            ecoRobotProtocol.PullMP_Protocol(crcIndex, new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        mapInfo.UpdateMapBuffer(crcIndex, hexStr2Str(s));
                    }
                    // The next piece is requested before the listener is told about this one.
                    updataPieceOfBuffer(crcIndex + 1, crc);
                    if (mapChangeListener != null) {
                        // 通知地图变化
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                @Override
                public void onErr(int error, String errmsg) {
                    // A failed pull skips the piece and moves on, so the sync still reaches the
                    // end of the array.
                    updataPieceOfBuffer(crcIndex + 1, crc);
                }
            });
        }
    }

    @Override
    public void StartMonitorMapChange() {
        startTimer();
    }

    @Override
    public void StopMonitorMapChange() {
        // Auto-report is switched off on the device before the local timer stops.
        SetMapAutoReport(0);
        stopTimer();
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        // A cancelled Timer cannot schedule again, so it is cleared here and startTimer creates a
        // new one.
        if (timer != null) {
            timer.cancel();
        }

        timerTask = null;
        timer = null;
    }

    /**
     * Starts non-null; StopMonitorMapChange and Destroy set it to null.
     */
    private Timer timer = new Timer();
    private MyTimerTask timerTask;

    /**
     * Each run tells the device to keep auto-reporting map changes.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            SetMapAutoReport(1);
        }
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        // Cancelling the old task means repeated starts leave only one task running.
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new MyTimerTask();
        // The first report request goes out after 100 ms and is repeated every 10 seconds until
        // stopTimer.
        timer.schedule(timerTask, 100, 10000);
    }

    private void SetMapAutoReport(int on) {
        Element ele = DomUtils.getInstance().getDocument().createElement("ctl");
        // Each request carries a fresh id from RandomUtil.
        ele.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ele.setAttribute("td", "SetMapAutoReport");
        ele.setAttribute("on", on + "");
        iotXmppDevice.SendCtl(ele);
    }

    // Hex的字符转换成字节，再把每个字节拆成4个2位的值
    public static byte[] hexStr2Str(String hex) {
        // Only uppercase hex digits are accepted: indexOf returns -1 for any other character.
        String str = "0123456789ABCDEF";
        char[] hexs = hex.toCharArray();
        // Two characters make one byte; with an odd length the last character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        int iTmp = 0x00;
        for (int i = 0; i < bytes.length; i++) {
            iTmp = str.indexOf(hexs[2 * i]) * 16;
            iTmp += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (iTmp & 0xFF);
        }

        byte[] dstBuffer = new byte[bytes.length * 4];
        for (int i = 0; i < dstBuffer.length; i++) {
            byte b = bytes[i / 4];
            // Shift binds looser than minus, so this is b >> (6 - 2*(i%4)): shifts of 6, 4, 2, 0
            // take the pairs from high to low. "B4" is 10110100, giving 2, 3, 1, 0.
            int value = b >> 6 - (i % 4) * 2;
            // The mask keeps two bits, so sign extension of negative bytes has no effect.
            dstBuffer[i] = (byte) (value & 0x03);
        }
        return dstBuffer;
    }

    /**
     * Starts as UNKNOW and changes only when a newly derived mode differs from it.
     */
    protected AppWorkMode _appWorkMode = AppWorkMode.UNKNOW;
    protected ChargeState _chargeState = ChargeState.UNKNOWN;
    /**
     * Holds UNKNOW until the first error report; after that only HOST_HANG or null, where null
     * means no error.
     */
    protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
    protected CleanState _cleanState = new CleanState();

    //解析工作模式
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState, DeviceErr deviceErr) {
        // The mode stays UNKNOW until all three inputs are known. Since _deviceErr starts as
        // UNKNOW, this holds until an error report has arrived.
        if (deviceErr == DeviceErr.UNKNOW || chargeState == ChargeState.UNKNOWN || cleanState.status == CleanStatus.UNKNOW || cleanState.type == CleanType.UNKNOWN) {
            return AppWorkMode.UNKNOW;
        }
        // Any known error outranks cleaning and charging.
        if (deviceErr != null && deviceErr != DeviceErr.UNKNOW) {
            return AppWorkMode.ERROR;
        }

        // Cleaning or paused with a type other than IR comes before charge state.
        if (cleanState != null && cleanState.type != CleanType.IR) {
            if (cleanState.status == CleanStatus.CLEANNING) {
                return AppWorkMode.CLEANING;
            } else if (cleanState.status == CleanStatus.PAUSED) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }

        // Charging in the slot or on the wire gives CHARGING; GOING gives GOING_CHARGE.
        if (chargeState != null) {
            if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
                return AppWorkMode.CHARGING;
            } else if (chargeState == ChargeState.GOING) {
                return AppWorkMode.GOING_CHARGE;
            }
        }

        // IR cleaning ranks below the charge checks. For example, IR cleaning while GOING yields
        // GOING_CHARGE.
        if (cleanState != null && (cleanState.status == CleanStatus.CLEANNING || cleanState.status == CleanStatus.PAUSED)) {
            if (CleanType.IR == cleanState.type) {
                return AppWorkMode.IR;
            }
        }
        // For example, no error, charge neither charging nor going, and clean status neither
        // cleaning nor paused yields STANDBY.
        return AppWorkMode.STANDBY;
    }

    public void EnableDebug(boolean enable) {
        // Turning debug off ends the replay loop at its next tick; turning it on does not start
        // the loop.
        this.isDebug = enable;
    }

    @Override
    public void Destroy() {
        // Clears all queued debug messages and the timer before closing the shared device.
        // Auto-report is not switched off on the device here.
        handler.removeCallbacksAndMessages(null);
        stopTimer();
        iotXmppDevice.Destroy();
    }
}
