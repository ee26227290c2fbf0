/*
 * Adapts one robot model to the EcoAllRobot interface by sending commands through an XMPP device
 * and handing results back through listener callbacks. Most commands go to EcoRobotProtocol, and
 * when the debug flag is set they instead answer at once with fixed or simulated data. An
 * app-level work mode is worked out from cached charge, clean and error state. That cache is
 * updated both by pushed events, through the listener wrapper installed in setListener, and by a
 * chain of three queries when the mode is still unknown. A shared MapInfo is filled by a full
 * refresh, then by pulling only the pieces whose CRC differs, and then by incremental MapS pushes.
 * Those pushes stay enabled through a timer that resends the auto-report switch every 10 s.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

public class DG720 extends EcoAllRobot{

    Context context;
    /**
     * Shared by both protocol objects and by SetMapAutoReport, so every message this class sends
     * itself goes over this one device, which Destroy tears down last.
     */
    IIOTDevice iotDevice;
    EcoRobotProtocol ecoRobotProtocol;
    /**
     * Used only by GetNetInfo and GetWKVer; every other command goes through ecoRobotProtocol.
     */
    EcoRobotWuKongProtocol ecoCommonRobot;

    protected AppWorkMode _appWorkMode; // app工作模式
    /**
     * These start at their unknown values, and parseAppWorkMode returns UNKNOW while either is
     * unchanged, so no real mode can be derived until a charge report and an error report have
     * arrived. For _deviceErr, null means no error, HOST_HANG means some error and UNKNOW means
     * not yet known.
     */
    protected ChargeState _chargeState = ChargeState.UNKNOWN;
    protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
    /**
     * Replaced as a whole by each clean report; starting with an instance lets parseAppWorkMode
     * read its fields before any report arrives.
     */
    protected CleanState _cleanState = new CleanState();
    /**
     * When true, most commands answer with canned values or the protocol's ...Sim methods instead
     * of contacting the robot. GetTime, Move, PlaySound, the network, water and map methods ignore
     * it.
     */
    protected boolean isDebug = false;

    /**
     * The protocol objects must be built after iotDevice because both are bound to it.
     * _appWorkMode starts as UNKNOW, so the first GetAppWorkMode runs the query chain.
     */
    public DG720(IOTClient client, IOTDeviceInfo deviceInfo, Context contex) {
        super(client, deviceInfo, contex);
        context = contex;
        iotDevice = new IOTXmppDevice(client, deviceInfo, contex);
        ecoRobotProtocol = new EcoRobotProtocol(iotDevice, contex);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotDevice, contex);

        _appWorkMode = AppWorkMode.UNKNOW;
    }

    @Override
    public void setListener(EcoAllRobotListener eRobotListener){
        // The cast throws ClassCastException unless the argument is an EcoRobotListener, so
        // callers of the generic overload must pass that subtype.
        setListener((EcoRobotListener) eRobotListener);
    }

    /**
     * Holds the last listener passed in; the wrapper callbacks use the captured parameter, not
     * this field.
     */
    EcoRobotListener ecoRobotListener;
    @Override
    public void setListener(EcoRobotListener eRobotListener) {
        // The wrapper forwards most callbacks unchanged, with a null check on each, so a null
        // listener is allowed and just mutes them. It also keeps the work-mode cache and applies
        // MapS pushes to mapInfo. onMapSt and onDustCase are not passed on.
        this.ecoRobotProtocol.SetListener(new EcoRobotListener() {
            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if(null != eRobotListener) {
                    eRobotListener.onAppWorkMode(appWorkMode);
                }
            }

            @Override
            public void onSched(ArrayList<Schedule> arrayList) {
                if(null != eRobotListener) {
                    eRobotListener.onSched(arrayList);
                }
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if(null != eRobotListener) {
                    eRobotListener.onRobotPosionChange(devicePosition);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if(null != eRobotListener) {
                    eRobotListener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // Only ctl messages with td MapS are handled here, and only while a map change
                // listener is set; anything else is ignored.
                String td = DomUtils.getInstance().getNodeAttribute(ctl, "td");
                try {
                    if("MapS".equals(td)) {
                        if(null != mapChangeListener) {
                            // A non-numeric "i" makes Integer.valueOf throw NumberFormatException.
                            // The catch below then skips the whole update, and the listener is not
                            // called.
                            int mapId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "i"));
                            String box_range = DomUtils.getInstance().getNodeAttribute(ctl, "o");
                            // "o" carries top-left x,y then bottom-right x,y. For example
                            // "1.5,2,30,40" sets boxTopLeft to (1.5,2) and boxButtomRight to
                            // (30,40). Fewer than four values leave the box as it was, and values
                            // after the fourth are ignored.
                            if(!TextUtils.isEmpty(box_range)) {
                                String [] temp = box_range.split(",");
                                if(temp.length >= 4) {
                                    Float box_top_left_x = Float.valueOf(temp[0]);
                                    Float box_top_left_y = Float.valueOf(temp[1]);
                                    mapInfo.boxTopLeft = new Position(box_top_left_x, box_top_left_y);
                                    Float box_button_right_x = Float.valueOf(temp[2]);
                                    Float box_button_right_y = Float.valueOf(temp[3]);
                                    mapInfo.boxButtomRight = new Position(box_button_right_x, box_button_right_y);
                                }
                            }

                            String map_change_data = DomUtils.getInstance().getNodeAttribute(ctl, "p");

                            if(!TextUtils.isEmpty(map_change_data)) {
                                // each 7-char record: 3-digit x, 3-digit y, 1-digit grid value
                                if(map_change_data.length() % 7 == 0) {
                                    // Example: "0120345" gives x=12 from chars 0-2, y=34 from
                                    // chars 3-5 and value 5 from char 6; a 14-char string gives
                                    // two records. If the length is not a multiple of 7, the whole
                                    // payload is dropped and no listener is called.
                                    for(int i = 0; i < map_change_data.length() / 7; i ++) {
                                        int _x = i * 7;
                                        int _y = _x + 3;
                                        int _v = _y + 3;
                                        int index_x = Integer.valueOf(map_change_data.substring(_x, _y));
                                        int index_y = Integer.valueOf(map_change_data.substring(_y, _v));
                                        // The value comes from a single decimal digit, so grid
                                        // values arriving this way lie in 0..9.
                                        byte grid_value = Integer.valueOf(map_change_data.substring(_v, _v + 1)).byteValue();
                                        mapInfo.UpdateMapBufferWithXY(index_x, index_y, grid_value);
                                    }
                                    // Fires once after all records are applied, not once per cell.
                                    mapChangeListener.onMapChange(mapInfo);
                                }

                            }

                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLine() {
                if(null != eRobotListener) {
                    eRobotListener.onLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if(null != eRobotListener) {
                    eRobotListener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {

            }

            @Override
            public void onErr(ArrayList<DeviceErr> arrayList) {
                if(null != eRobotListener) {
                    eRobotListener.onErr(arrayList);
                }
                // Reduces the list to one flag. Null, empty or exactly [NO_ERROR] means no error
                // (null). Anything else, such as [NO_ERROR, X], becomes HOST_HANG.
                if(arrayList != null && arrayList.size() != 0
                        && !( 1 == arrayList.size() && arrayList.contains(DeviceErr.NO_ERROR))){
                    _deviceErr = DeviceErr.HOST_HANG;
                } else {
                    _deviceErr = null;
                }
                // The raw onErr is forwarded first, and then the mode is recomputed and reported
                // only when it differs from the cached one. The same pattern follows clean and
                // charge reports below.
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if(null != eRobotListener) {
                        eRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if(null != eRobotListener) {
                    eRobotListener.onEvent(eventType);
                }
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if(null != eRobotListener) {
                    eRobotListener.onCleanReport(cleanState);
                }
                // Stored before recomputing so parseAppWorkMode sees the new clean state together
                // with the cached charge and error state.
                _cleanState = cleanState;
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if(null != eRobotListener) {
                        eRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }

            }

            @Override
            public void onBatteryInfo(String s) {
                if(null != eRobotListener) {
                    eRobotListener.onBatteryInfo(s);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if(null != eRobotListener) {
                    eRobotListener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
                if(null != eRobotListener) {
                    eRobotListener.onChargeState(chargeState, reason);
                }
                // Same ordering as the clean report: cache first, then derive the mode from all
                // three cached values.
                _chargeState = chargeState;
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode) {
                    _appWorkMode = appWorkMode;
                    if(null != eRobotListener) {
                        eRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onChargeGoingFail(boolean flag) {
                if(null != eRobotListener) {
                    eRobotListener.onChargeGoingFail(flag);
                }
            }

            @Override
            public void onWaterBoxInfo(String s) {
                if(null != eRobotListener) {
                    eRobotListener.onWaterBoxInfo(s);
                }
            }

            @Override
            public void onDustCase(String s) {

            }

            @Override
            public void onPowerOff(String s, PowerOffReason powerOffReason) {
                if(null != eRobotListener) {
                    eRobotListener.onPowerOff(s, powerOffReason);
                }
            }

            @Override
            public void offLine() {
                if(null != eRobotListener) {
                    eRobotListener.offLine();
                }
            }

            @Override
            public void onActionError(int i, String s, String s1) {
                if(null != eRobotListener) {
                    eRobotListener.onActionError(i, s, s1);
                }
            }
        });
        ecoRobotListener = eRobotListener;
    }

    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> responseListener) {
        // In debug mode the listener gets an empty-string result at once and nothing is sent; most
        // void-style commands below follow this pattern.
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.FactoryReset_Protocol(responseListener);
        }
    }

    @Override
    public void SetTime(long tm, int tmZone, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.SetTime_Protocol(tm, tmZone, responseListener);
        }
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> responseListener) {
        // No debug branch: this always goes to the device.
        ecoRobotProtocol.GetTime(responseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                // Debug answers with a fixed battery string.
                responseListener.onResult("88");
            }
        } else {
            ecoRobotProtocol.GetBatteryInfo_Protocol(responseListener);
        }
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                // Debug reports GOING, which parseAppWorkMode maps to GOING_CHARGE if nothing of
                // higher precedence applies.
                responseListener.onResult(ChargeState.GOING);
            }
        } else {

            ecoRobotProtocol.GetChargeState_Protocol(responseListener);
        }
    }

    @Override
    public void Charge(boolean bool, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.Charge_Protocol(bool, responseListener);
        }
    }

    @Override
    public void GetVersion(String type, EcoRobotResponseListener<String> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("0.16.22");
            }
        } else {
            ecoRobotProtocol.GetVersion_Protocol(type, responseListener);
        }
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> responseListener) {
        if(isDebug) {
            // The ...Sim protocol methods supply simulated data through the same listener, so
            // callers cannot tell debug results apart by type.
            ecoRobotProtocol.GetLifeSpanSim(componentType, responseListener);
        } else {
            ecoRobotProtocol.GetLifeSpan_Protocol(componentType, responseListener);
        }
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.ResetLifeSpan_Protocol(componentType, responseListener);
        }
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetLogsSim(count, responseListener);
        } else {
            ecoRobotProtocol.GetLogs_Protocol(count, responseListener);
        }
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.EmptyLog_Protocol(responseListener);
        }
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetSchedSim(responseListener);
        } else {
            ecoRobotProtocol.GetSched_Protocol(responseListener);
        }
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.AddSched_Protocol(schedule, responseListener);
        }
    }

    @Override
    public void ModSched(String id, Schedule schedule, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {

            ecoRobotProtocol.ModSched_Protocol(id, schedule, responseListener);
        }
    }

    @Override
    public void DelSched(String id, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        }else {
            ecoRobotProtocol.DelSched_Protocol(id, responseListener);
        }
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetErrorSim(responseListener);
        } else {
            ecoRobotProtocol.GetError_Protocol(responseListener);
        }

    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.Clean_Protocol(cleanType, cleanSpeed, cleanAction, responseListener);
        }
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetCleanStateSim(responseListener);
        } else {
            ecoRobotProtocol.GetCleanState_Protocol(responseListener);
        }
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetCleanLogsSim(count, responseListener);
        } else {
            ecoRobotProtocol.GetCleanLogs_Protocol(count, responseListener);
        }
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetCleanStatisticsSim(responseListener);
        } else {
            ecoRobotProtocol.GetCleanStatistics_Protocol(responseListener);
        }
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetCleanSumSim(responseListener);
        }  else {
            ecoRobotProtocol.GetCleanSum_Protocol(responseListener);
        }
    }

    @Override
    public void GetAppWorkMode( EcoRobotResponseListener<AppWorkMode> dr920Listener)
    {
        // With no listener the method returns without querying, so the cache is not refreshed
        // either.
        if(dr920Listener == null) {
            return;
        }
        if(isDebug) {
            dr920Listener.onResult(AppWorkMode.CLEANING);
            return;
        }
        // An unknown cache triggers the charge/clean/error query chain. Otherwise the cached mode
        // is returned without contacting the robot. The cache is kept current only by the
        // setListener wrapper and by that chain.
        if(_appWorkMode == AppWorkMode.UNKNOW) {
            getAppWorkMode(dr920Listener);
            return;
        }
        dr920Listener.onResult(_appWorkMode);
    }

    @Override
    public void GetDevicePosition( EcoRobotResponseListener<DevicePosition> dr920Listener)
    {
        if(isDebug) {
            ecoRobotProtocol.GetDevicePositionSim(dr920Listener);
        } else {
            ecoRobotProtocol.GetDevicePosition_Protocol(dr920Listener);
        }
    }

    @Override
    public void LocateMe( EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            // Outside debug this is the same as PlaySound with id "0", but unlike PlaySound it
            // honours the debug flag.
            ecoRobotProtocol.PlaySound_Protocol("0", responseListener);
        }
    }

    @Override
    public void PlaySound(String Id, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol.PlaySound_Protocol(Id, responseListener);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> responseListener) {
        if(isDebug) {
            ecoRobotProtocol.GetBlockTimeSim(responseListener);
        } else {
            ecoRobotProtocol.GetBlockTime_Protocol(responseListener);
        }
    }

    @Override
    public void SetBlockTime(BlockTime blockTimeutil, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.SetBlockTime_Protocol(blockTimeutil, responseListener);
        }
    }

    @Override
    public void GetOnOff(SwitchType SwitchType, EcoRobotResponseListener<Boolean> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult(false);
            }
        } else {
            ecoRobotProtocol.GetOnOff(SwitchType, responseListener);
        }
    }

    @Override
    public void SetOnOff(SwitchType type, boolean bool, EcoRobotResponseListener<Object> responseListener) {
        if(isDebug) {
            if(null != responseListener) {
                responseListener.onResult("");
            }
        } else {
            ecoRobotProtocol.SetOnOff(type, bool, responseListener);
        }
    }

    @Override
    public void GetNetInfo(
            EcoRobotResponseListener<EcoRobotNetInfo> responseListener) {
        // Net info and WK version go through the WuKong protocol object rather than
        // EcoRobotProtocol.
        ecoCommonRobot.GetNetInfo(responseListener);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> arg1) {
        ecoCommonRobot.GetWKVer(arg1);
    }

    @Override
    public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> responseListener) {
        ecoRobotProtocol.GetWaterBoxInfo(responseListener);
    }

    @Override
    public void SetWaterPermeability(int permeability, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol.SetWaterPermeability(permeability, responseListener);
    }

    @Override
    public void GetWaterPermeability(EcoRobotResponseListener<Integer> responseListener) {
        ecoRobotProtocol.GetWaterPermeability(responseListener);
    }

    /**
     * Checks run in precedence order, and every path returns a non-null mode. Example: no error,
     * SLOT_CHARGING and a PAUSED non-IR clean give CLEAN_PAUSE, because cleaning is checked before
     * charging.
     */
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState,
                                           DeviceErr deviceErr)
    {
        // Any input still at its unknown value forces UNKNOW, which also stops the change checks
        // elsewhere from reporting a new mode.
        if (deviceErr == DeviceErr.UNKNOW ||
                chargeState == ChargeState.UNKNOWN ||
                cleanState.status == CleanStatus.UNKNOW ||
                cleanState.type == CleanType.UNKNOWN) {
            return AppWorkMode.UNKNOW;
        }
        // Any non-null error, which here can only be HOST_HANG, outranks both cleaning and
        // charging.
        if (deviceErr != null && deviceErr != null) {
            return AppWorkMode.ERROR;
        }
        if (cleanState != null && cleanState.type != CleanType.IR) {
            if (cleanState.status == CleanStatus.CLEANNING) {
                return AppWorkMode.CLEANING;
            }
            if (cleanState.status == CleanStatus.PAUSED) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }
        if (chargeState != null) {
            if (chargeState == ChargeState.SLOT_CHARGING ||
                    chargeState == ChargeState.WIRE_CHARGING) {
                return AppWorkMode.CHARGING;
            }
            if (chargeState ==
                    ChargeState.GOING) {
                return AppWorkMode.GOING_CHARGE;
            }
        }
        // IR is checked after charging, so an IR clean that is running while the robot reports
        // SLOT_CHARGING yields CHARGING.
        if (cleanState != null &&
                (cleanState.status == CleanStatus.CLEANNING ||
                        cleanState.status == CleanStatus.PAUSED) && CleanType.IR == cleanState.type) {
            return AppWorkMode.IR;
        }
        // Reached when nothing is cleaning or paused, charging or heading to charge, and there is
        // no error.
        return AppWorkMode.STANDBY;
    }

    /**
     * Queries charge state, then clean state, then errors, and each step starts only from the
     * previous step's success callback. A null result or an onErr at any step ends the chain and
     * reports the error. The listener can get onResult up to three times: after the first two
     * steps only when the mode changed, and always after the last step.
     */
    protected void getAppWorkMode(final EcoRobotResponseListener<AppWorkMode> dr920Listener)
    {
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                if(chargeState == null) {
                    if(dr920Listener != null) {
                        dr920Listener.onErr(ErrCode.comErr, "chargeState is null");
                    }
                    return;
                }
                // The cache is updated even though the mode derived here still uses the older
                // cached clean state and error.
                _chargeState = chargeState;
                AppWorkMode appWorkMode = parseAppWorkMode(chargeState, _cleanState,
                        _deviceErr);
                if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode)
                {
                    _appWorkMode = appWorkMode;
                    if(dr920Listener != null) {
                        dr920Listener.onResult(_appWorkMode);
                    }
                }
                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState cleanState) {
                        if(cleanState == null) {
                            if(dr920Listener != null) {
                                dr920Listener.onErr(ErrCode.comErr, "cleanState is null");
                            }
                            return;
                        }
                        _cleanState = cleanState;
                        AppWorkMode appWorkMode = parseAppWorkMode(_chargeState,cleanState,
                                _deviceErr);
                        if (appWorkMode != null && _appWorkMode != null && _appWorkMode != appWorkMode)
                        {
                            _appWorkMode = appWorkMode;
                            if(dr920Listener != null) {
                                dr920Listener.onResult(_appWorkMode);
                            }
                        }
                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                                if(deviceErrs == null) {
                                    if(dr920Listener != null) {
                                        dr920Listener.onErr(ErrCode.comErr, "deviceErrs is null");
                                    }
                                    return;
                                }
                                if(deviceErrs.size() != 0
                                        && !( 1 == deviceErrs.size() && deviceErrs.contains(DeviceErr.NO_ERROR))){
                                    _deviceErr = DeviceErr.HOST_HANG;
                                } else {
                                    _deviceErr = null;
                                }
                                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                // parseAppWorkMode never returns null and _appWorkMode is never
                                // set to null, so this step always answers. A chain that completes
                                // therefore gives the caller at least one result, even when the
                                // mode is unchanged.
                                if(appWorkMode != null && _appWorkMode != null) {
                                    if(_appWorkMode != appWorkMode) {
                                        _appWorkMode = appWorkMode;
                                        if(dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    } else {
                                        if(dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onErr(int i, String s) {
                                if(dr920Listener != null) {
                                    dr920Listener.onErr(i, s);
                                }
                            }
                        });

                    }

                    @Override
                    public void onErr(int i, String s) {
                        if(dr920Listener != null) {
                            dr920Listener.onErr(i, s);
                        }
                    }
                });

            }

            @Override
            public void onErr(int i, String s) {
                if(dr920Listener != null) {
                    dr920Listener.onErr(i, s);
                }
            }
        });
    }

    public void EnableDebug(boolean b) {
        // Read at the start of each command, so the switch affects only later calls; requests
        // already sent still complete against the robot.
        isDebug = b;
    }

    /**
     * One instance is changed in place by RefreshMap, MapS pushes and piece pulls. Listeners get
     * the same object each time, so any reference they keep sees later changes.
     */
    MapInfo mapInfo = new MapInfo();

    @Override
    public void SetMapChangeCb(MapChangeListener listener) {
        // Destroy sets this back to null, which stops both MapS handling and piece-pull
        // notifications.
        mapChangeListener = listener;

    }

    @Override
    public void RefreshMap(EcoRobotResponseListener<MapInfo> responseListener) {

        // Order inside the callback: size the buffer with init, copy the geometry, notify the map
        // listener, answer the caller, and only then start the CRC sync. Callers therefore first
        // see the map before any piece data has been pulled.
        ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {
            @Override
            public void onResult(MapM mapM) {
                mapInfo.mapId = mapM.mapId;
                mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
                mapInfo.pixelWidth = mapM.pixelWidth;
                mapInfo.boxTopLeft = mapM.boxTopLeft;
                mapInfo.boxButtomRight = mapM.boxButtomRight;
                if(mapChangeListener != null) {
                    mapChangeListener.onMapChange(mapInfo);
                }
                if(responseListener != null) {
                    responseListener.onResult(mapInfo);
                }

                if(mapM.crc != null) {
                    // Starts the piece sync at index 0; with no crc array, no pieces are pulled.
                    updataPieceOfBuffer(0,mapM.crc);
                }
            }


            @Override
            public void onErr(int i, String s) {
                if(responseListener != null) {
                    responseListener.onErr(i, s);
                }
            }
        });
    }

    // pulls every map piece whose crc differs from the local buffer, one after another
    private void updataPieceOfBuffer(final int dex, final long [] crc) {
        // The sync ends once every index in the device's CRC array has been visited.
        if(dex >= crc.length) {
            return;
        }
        // A piece whose local CRC already matches is skipped without a request, moving straight on
        // to the next index.
        if(crc[dex] == mapInfo.getPieceCrc16(dex)) {
            updataPieceOfBuffer(dex + 1, crc);
        } else {
            // The next index is requested only from inside this callback, so at most one piece
            // pull is outstanding at a time.
            ecoRobotProtocol.PullMP_Protocol(dex, new EcoRobotResponseListener<String>() {

                @Override
                public void onResult(String s) {
                    if(!TextUtils.isEmpty(s)) {
                        // The reply is hex text that is decoded before being stored. An empty
                        // reply leaves the piece untouched but the sync still moves on.
                        mapInfo.UpdateMapBuffer(dex, DataParseUtil.hexStr2Str(s));
                    }
                    // The next pull is issued before the listener is told about this piece.
                    updataPieceOfBuffer(dex + 1, crc);
                    if(mapChangeListener != null) {
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                @Override
                public void onErr(int i, String s) {
                    // A failed pull is skipped with no callback to anyone, and the sync continues
                    // with the next piece.
                    updataPieceOfBuffer(dex + 1, crc);
                }
            });
        }
    }

    @Override
    public void StartMonitorMapChange() {
        // Calling this again while already monitoring replaces the running task instead of adding
        // a second one.
        startTimer();

    }

    @Override
    public void StopMonitorMapChange() {

        // Auto-report is switched off on the robot before the local timer is stopped.
        SetMapAutoReport(0);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if(timer != null) {
            timer.cancel();
        }
        // Clearing both lets startTimer build a fresh Timer, since a cancelled Timer refuses new
        // tasks with IllegalStateException.
        timerTask = null;
        timer = null;
    }

    MapChangeListener mapChangeListener;
    private Timer timer;
    private MyTimerTask timerTask;

    private void startTimer() {

        // An existing Timer is reused, keeping a single background thread across restarts.
        if (timer == null) {
            timer = new Timer();
        }
        // Cancelling the previous task keeps repeated starts from stacking several 10 s senders on
        // the same timer.
        if (timerTask != null) {
            timerTask.cancel(); // 将原任务从队列中移除
        }
        // With the schedule below, the switch is sent about 100 ms after the start and then every
        // 10 s, so at about 0.1 s, 10.1 s, 20.1 s and so on.
        timerTask = new MyTimerTask();
        //延迟100ms，重复间隔10s
        timer.schedule(timerTask, 100, 10000);
    }

    /**
     * Runs on the Timer's own background thread, so SetMapAutoReport and iotDevice.SendCtl are
     * called off the thread that started monitoring.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            DG720.this.SetMapAutoReport(1);
        }
    }

    /**
     * Builds a ctl element with a fresh request id and on set to 1 or 0 and sends it directly on
     * the device. No reply is awaited or handled.
     */
    private void SetMapAutoReport(int on) {
        Element ctl = DomUtils.getInstance().getDocument().createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetMapAutoReport");
        ctl.setAttribute("on", "" + on);
        iotDevice.SendCtl(ctl);
    }

    @Override
    public void Destroy(){
        // Clearing the listener first stops map callbacks during teardown. StopMonitorMapChange
        // must run before iotDevice.Destroy because it still sends the switch-off message through
        // the device.
        mapChangeListener = null;
        StopMonitorMapChange();
        iotDevice.Destroy();
    }

}
