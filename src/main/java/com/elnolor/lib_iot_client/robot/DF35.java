/*
 * Adapts a cleaning robot to the EcoAllRobot interface. Most commands go to an EcoRobotProtocol,
 * and network and WuKong version queries go to an EcoRobotWuKongProtocol; both are built on one
 * shared IOTXmppDevice. Device pushes reach an adapter that setListener installs, which forwards
 * them to the caller's EcoAllRobotListener. For charge, clean and error reports, the adapter also
 * updates cached inputs and recomputes a derived AppWorkMode. GetAppWorkMode serves that cached
 * mode or, while it is still UNKNOW, queries charge state, clean state and errors in sequence to
 * build it. With debug enabled, many commands answer with canned or simulated results instead of
 * contacting the device.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 地宝DF35
 */

public class DF35 extends EcoAllRobot {

    /**
     * Single device connection shared by both protocol objects; Destroy tears it down.
     */
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol ecoRobotProtocol;
    /**
     * Used only by GetNetInfo and GetWKVer; every other command goes through ecoRobotProtocol.
     */
    EcoRobotWuKongProtocol ecoCommonRobot;
    Context context;


    /**
     * Both protocol wrappers are built on the same new IOTXmppDevice, so they share one
     * connection. Pushes only reach a caller after setListener installs its adapter.
     */
    DF35(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context ctx) {

        super(iotClient, iotDeviceInfo, ctx);
        this.context = ctx;
        iotXmppDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, ctx);
        ecoRobotProtocol = new EcoRobotProtocol(iotXmppDevice, ctx);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotXmppDevice, ctx);
    }

    /**
     * When true, most commands skip the device and answer directly with fixed values or the
     * protocol's ...Sim results. GetTime, Move, work mode, water, network and WuKong calls ignore
     * this flag.
     */
    protected boolean isDebug = false;

    public void EnableDebug(boolean enable) {
        this.isDebug = enable;
    }


    /**
     * Cached inputs and output of parseAppWorkMode. _deviceErr starts as UNKNOW, which forces an
     * UNKNOW mode until an error push or GetError sets it to null (no error) or HOST_HANG.
     */
    protected AppWorkMode _appWorkMode = AppWorkMode.UNKNOW;
    protected ChargeState _chargeState = ChargeState.UNKNOWN;
    protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
    /**
     * Starts as a fresh CleanState; parseAppWorkMode reads its status and type.
     */
    protected CleanState _cleanState = new CleanState();

    /**
     * Caller's listener, read by the adapter on every push. It may be null; pushes then still
     * update the cached state but are not forwarded.
     */
    private EcoAllRobotListener ecoRobotListener;
    /**
     * Each call installs a fresh adapter on ecoRobotProtocol and only then stores inListener. A
     * push arriving between those two steps goes to whichever listener was stored before.
     */
    @Override
    public void setListener(EcoAllRobotListener inListener) {
        ecoRobotProtocol.SetListener(new EcoRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> scheds) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onSched(scheds);
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotPosionChange(devicePosition);
            }

            @Override
            public void onRobotChargePosionChange(Position pos) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotChargePosionChange(pos);
            }

            // Only control messages whose td attribute is WaterPermeability are forwarded, with
            // the v attribute parsed as an int. A non-numeric v makes parseInt throw, which is
            // caught and printed, so that push is dropped.
            @Override
            public void onRecevieCtl(Element e) {
                try {
                    String td = DomUtils.getInstance().getNodeAttribute(e, "td");
                    if ("WaterPermeability".equals(td)) {
                        if (ecoRobotListener != null)
                            ecoRobotListener.onWaterPermeability(Integer.parseInt(DomUtils.getInstance().getNodeAttribute(e, "v")));
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan life) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLifeSpan(life);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanStatistics(cleanStatistics);

            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {

            }

            // Forwards the report first, then caches it and recomputes the mode. onAppWorkMode
            // fires only when the new mode differs from the cached one, so repeated identical
            // reports produce no mode event.
            @Override
            public void onCleanReport(CleanState cleanState) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanReport(cleanState);
                _cleanState = cleanState;
                AppWorkMode nAppWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                // Example: cached CLEANING plus a report with status PAUSED on a non-IR type gives
                // CLEAN_PAUSE, so the cache is updated and onAppWorkMode(CLEAN_PAUSE) fires.
                if (nAppWorkMode != null && _appWorkMode != null && _appWorkMode != nAppWorkMode) {
                    _appWorkMode = nAppWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            // Same update pattern as onCleanReport, applied to the charge input. chargeGoingReason
            // is forwarded but plays no part in the mode.
            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeState(chargeState, chargeGoingReason);
                _chargeState = chargeState;
                AppWorkMode nAppWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (nAppWorkMode != null && _appWorkMode != null && _appWorkMode != nAppWorkMode) {
                    _appWorkMode = nAppWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onBatteryInfo(String battery) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onBatteryInfo(battery);
            }

            // A mode pushed by the device is forwarded as is and does not overwrite _appWorkMode,
            // which stays derived from the three cached inputs.
            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {

                if (ecoRobotListener != null)
                    ecoRobotListener.onAppWorkMode(appWorkMode);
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

                // Collapses the list to one cached value. A null or empty list, or one holding
                // only NO_ERROR, becomes null (no error). Anything else, e.g. [NO_ERROR, X] of
                // size 2, becomes HOST_HANG, which parseAppWorkMode turns into ERROR.
                if (errs == null || errs.size() == 0 || (1 == errs.size() && errs.contains(DeviceErr.NO_ERROR))) {
                    _deviceErr = null;
                } else {
                    //任何错误都按HOST_HANG处理
                    _deviceErr = DeviceErr.HOST_HANG;
                }
                AppWorkMode nAppWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (nAppWorkMode != null && _appWorkMode != null && _appWorkMode != nAppWorkMode) {
                    _appWorkMode = nAppWorkMode;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onActionError(int i, String s, String s1) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onActionError(i, s, s1);
            }

            @Override
            public void onPowerOff(String s, PowerOffReason powerOffReason) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onPowerOff(s, powerOffReason);
            }

            @Override
            public void onChargeGoingFail(boolean b) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeGoingFail(b);
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onEvent(eventType);
            }

            @Override
            public void onWaterBoxInfo(String s) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onWaterBoxInfo(s);
            }

            @Override
            public void onDustCase(String s) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onDustCase(s);
            }

        });
        this.ecoRobotListener = inListener;
    }

    /**
     * This overload for the narrower listener type always throws, so callers must pass an
     * EcoAllRobotListener.
     */
    public void  setListener(EcoRobotListener inListener){
        throw  new RuntimeException("please use EcoAllRobotListener");
    }

    @Override
    public void FactoryReset(final EcoRobotResponseListener<Object> responseListener) {
        // Debug pattern repeated by most setters below: a non-null listener gets an empty-string
        // placeholder at once and no command is sent.
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.FactoryReset_Protocol(responseListener);
    }

    @Override
    public void SetTime(long tm, int timezoneOffset, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.SetTime_Protocol(tm, timezoneOffset, responseListener);
    }

    @Override
    public void GetTime(final EcoRobotResponseListener<DeviceTime> responseListener) {

        // Always queries the device, even in debug mode.
        ecoRobotProtocol.GetTime(responseListener);
    }


    @Override
    public void GetBatteryInfo(final EcoRobotResponseListener<String> responseListener) {
        // Debug mode answers with the fixed battery string "88".
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("88");
            return;
        }
        ecoRobotProtocol.GetBatteryInfo_Protocol(responseListener);
    }

    @Override
    public void Move(MoveAction moveAction) {
        // Takes no listener and bypasses debug mode, so the action is always sent.
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(final EcoRobotResponseListener<ChargeState> responseListener) {
        if (isDebug) {
            // Debug mode always reports GOING, which parseAppWorkMode maps to GOING_CHARGE when no
            // clean or error takes priority.
            if (responseListener != null)
                responseListener.onResult(ChargeState.GOING);
            return;
        }
        ecoRobotProtocol.GetChargeState_Protocol(responseListener);
    }


    @Override
    public void Charge(boolean isGoCharge, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.Charge_Protocol(isGoCharge, responseListener);
    }




    @Override
    public void GetVersion(String module, final EcoRobotResponseListener<String> responseListener) {

        // Debug mode answers with one fixed version string whatever module is asked for.
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("0.16.22");
            return;
        }
        ecoRobotProtocol.GetVersion_Protocol(module, responseListener);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, final EcoRobotResponseListener<ComponentLifespan> responseListener) {

        if (isDebug) {
            // Unlike the setters, debug mode here returns the protocol's simulated lifespan for
            // componentType rather than a placeholder.
            ecoRobotProtocol.GetLifeSpanSim(componentType, responseListener);
            return;
        }

        ecoRobotProtocol.GetLifeSpan_Protocol(componentType, responseListener);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.ResetLifeSpan_Protocol(componentType, responseListener);

    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> responseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetSchedSim(responseListener);
            return;
        }
        ecoRobotProtocol.GetSched_Protocol(responseListener);
    }

    @Override
    public void AddSched(Schedule cmd, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.AddSched_Protocol(cmd, responseListener);
    }

    @Override
    public void ModSched(String schedId, Schedule newSched, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.ModSched_Protocol(schedId, newSched, responseListener);

    }

    @Override
    public void DelSched(String schedId, final EcoRobotResponseListener<Object> responseListener) {

        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.DelSched_Protocol(schedId, responseListener);
    }

    @Override
    public void GetError(final EcoRobotResponseListener<ArrayList<DeviceErr>> responseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetErrorSim(responseListener);
            return;
        }
        ecoRobotProtocol.GetError_Protocol(responseListener);
    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.Clean_Protocol(cleanType, cleanSpeed, cleanAction, responseListener);
    }

    @Override
    public void SetWorkMode(CleanMode cleanMode, final EcoRobotResponseListener<Object> responseListener) {
        // Both work mode calls bypass debug mode and always reach the protocol.
        ecoRobotProtocol.SetWorkMode(cleanMode, responseListener);
    }

    @Override
    public void GetWorkMode(EcoRobotResponseListener<CleanMode> responseListener) {
        ecoRobotProtocol.GetWorkMode(responseListener);
    }

    @Override
    public void GetCleanState(final EcoRobotResponseListener<CleanState> responseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStateSim(responseListener);
            return;
        }
        ecoRobotProtocol.GetCleanState_Protocol(responseListener);
    }

    @Override
    public void GetCleanLogs(int maxCount, EcoRobotResponseListener<ArrayList<CleanStatistics>> responseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanLogsSim(maxCount, responseListener);
            return;
        }
        ecoRobotProtocol.GetCleanLogs_Protocol(maxCount, responseListener);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> responseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanSumSim(responseListener);
            return;
        }
        ecoRobotProtocol.GetCleanSum_Protocol(responseListener);
    }

    @Override
    public void GetLowBatteryValue(final EcoRobotResponseListener<Integer> responseListener) {
        // Answers the constant 10 synchronously, without contacting the device or checking debug
        // mode.
        if (responseListener != null)
            responseListener.onResult(10);
    }

    @Override
    public void GetAppWorkMode(EcoRobotResponseListener<AppWorkMode> responseListener) {
        // A null listener returns early, so no device query runs at all.
        if (responseListener == null) {
            return;
        }
        if (isDebug) {
            responseListener.onResult(AppWorkMode.CLEANING);
            return;
        }
        // The cached mode is served unless it is UNKNOW; any later UNKNOW derivation makes the
        // next call run the device query chain again.
        if (_appWorkMode == AppWorkMode.UNKNOW) {
            getAppWorkMode(responseListener);
        } else {
            responseListener.onResult(_appWorkMode);
        }
    }


    /**
     * 获取AppWorkMode.
     */
    protected void getAppWorkMode(EcoRobotResponseListener<AppWorkMode> dr920Listener) {
        // Chains GetChargeState, GetCleanState and GetError, each issued from the previous one's
        // result, caching each input and recomputing the mode after each. A null value or onErr at
        // any step reports onErr and ends the chain. The listener can get onResult up to three
        // times. On a first call _deviceErr is still UNKNOW, so the first two recomputations yield
        // UNKNOW, match the cache and stay silent; the listener then hears once, after GetError.
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                if (chargeState == null) {
                    if (dr920Listener != null)
                        dr920Listener.onErr(ErrCode.comErr, "chargeState is null");
                    return;
                }
                _chargeState = chargeState;
                AppWorkMode nAppWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                // Intermediate steps answer only when the mode changed.
                if (nAppWorkMode != null && _appWorkMode != null && _appWorkMode != nAppWorkMode) {
                    _appWorkMode = nAppWorkMode;
                    if (dr920Listener != null)
                        dr920Listener.onResult(_appWorkMode);
                }
                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState cleanState) {
                        if (cleanState == null) {
                            if (dr920Listener != null)
                                dr920Listener.onErr(ErrCode.comErr, "cleanState is null");
                            return;
                        }
                        _cleanState = cleanState;
                        AppWorkMode nAppWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                        if (nAppWorkMode != null && _appWorkMode != null && _appWorkMode != nAppWorkMode) {
                            _appWorkMode = nAppWorkMode;
                            if (dr920Listener != null)
                                dr920Listener.onResult(_appWorkMode);
                        }
                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                                if (deviceErrs == null) {
                                    if (dr920Listener != null)
                                        dr920Listener.onErr(ErrCode.comErr, "deviceErrs is null");
                                    return;
                                }
                                // Same collapse as the onErr push: no errors or only NO_ERROR
                                // gives null, anything else HOST_HANG.
                                if (deviceErrs == null || deviceErrs.size() == 0 || (1 == deviceErrs.size() && deviceErrs.contains(DeviceErr.NO_ERROR))) {
                                    _deviceErr = null;
                                } else {
                                    //任何错误都按HOST_HANG处理
                                    _deviceErr = DeviceErr.HOST_HANG;
                                }
                                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                // Unlike the earlier steps, this final step answers whether or not
                                // the mode changed, so the caller gets a result whenever all three
                                // queries succeed.
                                if (appWorkMode != null && _appWorkMode != null) {
                                    if (_appWorkMode != appWorkMode) {
                                        _appWorkMode = appWorkMode;
                                        if (dr920Listener != null)
                                            dr920Listener.onResult(_appWorkMode);
                                    } else {
                                        if (dr920Listener != null)
                                            dr920Listener.onResult(_appWorkMode);
                                    }
                                }
                            }

                            @Override
                            public void onErr(int i, String s) {
                                if (dr920Listener != null)
                                    dr920Listener.onErr(i, s);
                            }
                        });
                    }

                    @Override
                    public void onErr(int i, String s) {
                        if (dr920Listener != null)
                            dr920Listener.onErr(i, s);
                    }
                });
            }

            @Override
            public void onErr(int i, String s) {
                if (dr920Listener != null)
                    dr920Listener.onErr(i, s);
            }
        });
    }

    /**
     * Priority order: any unknown input gives UNKNOW; then an error; then a non-IR clean that is
     * running or paused; then charging or returning to the dock; then an IR clean; otherwise
     * STANDBY.
     */
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState, DeviceErr deviceErr) {
        if (deviceErr == DeviceErr.UNKNOW || chargeState == ChargeState.UNKNOWN || cleanState.status == CleanStatus.UNKNOW || cleanState.type == CleanType.UNKNOWN) {
            return AppWorkMode.UNKNOW;
        }
        //判断顺序 错误 -- 清扫 -- 充电 -- 待命
        if (deviceErr != null && deviceErr != null) {
            return AppWorkMode.ERROR;
        }
        // IR cleans are skipped here so charging outranks them. Example: SLOT_CHARGING with an IR
        // clean in CLEANNING and no error returns CHARGING; the same IR clean while not charging
        // falls through to IR.
        if (cleanState != null && cleanState.type != CleanType.IR) {
            if (cleanState.status == CleanStatus.CLEANNING) {
                return AppWorkMode.CLEANING;
            }
            if (cleanState.status == CleanStatus.PAUSED) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }
        if (chargeState != null) {
            if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
                return AppWorkMode.CHARGING;
            }
            // Other charge states fall through to the IR and standby checks.
            if (chargeState == ChargeState.GOING) {
                return AppWorkMode.GOING_CHARGE;
            }
        }

        if (cleanState != null && (cleanState.status == CleanStatus.CLEANNING || cleanState.status == CleanStatus.PAUSED) && CleanType.IR == cleanState.type) {
            return AppWorkMode.IR;
        }
        // Covers, for example, a known, non-charging state with a clean that is neither running
        // nor paused.
        return AppWorkMode.STANDBY;
    }

    @Override
    public void LocateMe(final EcoRobotResponseListener<Object> responseListener) {

        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        // Locating is done by asking the protocol to play sound "0".
        ecoRobotProtocol.PlaySound_Protocol("0", responseListener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, final EcoRobotResponseListener<Boolean> responseListener) {
        if (isDebug) {
            // Debug mode reports every switch as off.
            if (responseListener != null)
                responseListener.onResult(false);
            return;
        }
        ecoRobotProtocol.GetOnOff(switchType, responseListener);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean isOn, final EcoRobotResponseListener<Object> responseListener) {
        if (isDebug) {
            if (responseListener != null)
                responseListener.onResult("");
            return;
        }
        ecoRobotProtocol.SetOnOff(switchType, isOn, responseListener);
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> responseListener) {
        // Both WuKong-side queries go through ecoCommonRobot instead of ecoRobotProtocol and
        // ignore debug mode.
        ecoCommonRobot.GetNetInfo(responseListener);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> responseListener) {
        ecoCommonRobot.GetWKVer(responseListener);
    }

    @Override
    public  void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> responseListener){
        // The water box and water permeability calls bypass debug mode and always reach the
        // protocol.
        ecoRobotProtocol.GetWaterBoxInfo(responseListener);
    }

    @Override
    public void SetWaterPermeability(int level, final EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol.SetWaterPermeability(level, responseListener);
    }

    @Override
    public void GetWaterPermeability(EcoRobotResponseListener<Integer> responseListener) {
        ecoRobotProtocol.GetWaterPermeability(responseListener);
    }

    @Override
    public void Destroy() {
        // Destroys only the shared device connection that both protocol objects were built on.
        iotXmppDevice.Destroy();
    }
}
