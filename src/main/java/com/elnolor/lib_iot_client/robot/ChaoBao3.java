/*
 * Adapts one robot device to the EcoAllRobot interface by passing commands to two protocol objects
 * that share one XMPP device, or by answering at once with canned or simulated results when debug
 * mode is on. Events pushed by the device reach the caller's listener through a wrapper that
 * setListener installs. Charge, clean and error reports also update cached state, from which an
 * app work mode is derived and announced when it changes. Map data arrives two ways: RefreshMap
 * fetches map metadata and then pulls, one at a time, the pieces whose CRC differs, while a
 * repeating timer asks the device to auto-report "MapS" control messages that are merged into the
 * same MapInfo copy. Destroy stops the timer and then the device.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChaoBao3 extends EcoAllRobot {

    /**
     * When true, most commands skip the device and answer the callback at once with fixed values
     * or the protocol's Sim methods. GetTime, Move, GetNetInfo and GetWKVer still go to the
     * device.
     */
    protected boolean isDebug = false;

    Context context;
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol ecoRobotProtocol;
    EcoRobotWuKongProtocol ecoCommonRobot;
    /**
     * Working copy of the map. RefreshMap replaces it with a new instance, and MapS pushes and
     * piece pulls fill it in place. Listeners receive this same object, so a reference they keep
     * goes on seeing later in-place updates until the next RefreshMap swaps it out.
     */
    private MapInfo mapInfo = new MapInfo();// 副本


    /**
     * Inputs to parseAppWorkMode and its last result. _appWorkMode starts as UNKNOW, which makes
     * GetAppWorkMode query the device. _deviceErr starts as UNKNOW and, once an error list has
     * been seen, is either HOST_HANG or null, where null means no error.
     */
    protected AppWorkMode _appWorkMode = AppWorkMode.UNKNOW;
    protected ChargeState _chargeState = ChargeState.UNKNOWN;
    protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
    protected CleanState _cleanState = new CleanState();


    /**
     * The superclass receives the same client, device info and context, but commands from this
     * class go through the device built here.
     */
    public ChaoBao3(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);

        this.context = context;

        // Both protocol objects and SetMapAutoReport send over this single device instance, so
        // destroying it in Destroy ends all of them together.
        iotXmppDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, context);
        ecoRobotProtocol = new EcoRobotProtocol(iotXmppDevice, context);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotXmppDevice, context);
    }

    /**
     * Casts to EcoRobotListener, so a listener that does not implement that interface throws
     * ClassCastException here.
     */
    @Override
    public void setListener(EcoAllRobotListener listener) {
        setListener((EcoRobotListener) listener);
    }

    /**
     * Holds the listener last passed to setListener.
     */
    private EcoRobotListener ecoRobotListener;

    @Override
    public void setListener(final EcoRobotListener listener) {
        // The wrapper forwards most callbacks when the caller's listener is non-null.
        // onCleanReport, onChargeState and onErr also refresh the cached state, onRecevieCtl
        // parses map pushes, and onDustCase and onMapSt are dropped.
        ecoRobotProtocol.SetListener(new EcoRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> schedules) {
                if (listener != null) {
                    listener.onSched(schedules);
                }
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if (listener != null) {
                    listener.onRobotPosionChange(devicePosition);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if (listener != null) {
                    listener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onRecevieCtl(Element recevieCtlElement) {
                // td names the kind of control message; only "MapS" is handled, and any other kind
                // is ignored.
                String td = DomUtils.getInstance().getNodeAttribute(recevieCtlElement, "td");
                try {
                    if ("MapS".equals(td)) {//透传地图消息
                        // With no map listener set, pushed cells are not merged, so mapInfo keeps
                        // its previous contents.
                        if (mapChangeListener == null) {
                            return;
                        }
                        //piece number of total
                        int i_pieceOfTotal = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(recevieCtlElement, "i"));

                        //piece position
                        String o_devicePosition = DomUtils.getInstance().getNodeAttribute(recevieCtlElement, "o");
                        // "o" carries four comma-separated floats giving the box corners. For
                        // example "0.5,1,20,30.5" sets boxTopLeft to (0.5,1) and boxButtomRight to
                        // (20,30.5). With fewer than four fields the box stays as it was.
                        if (!TextUtils.isEmpty(o_devicePosition)) {
                            String[] positions = o_devicePosition.split(",");
                            if (positions.length >= 4) {
                                Float _x = Float.valueOf(positions[0]);
                                Float _y = Float.valueOf(positions[1]);
                                mapInfo.boxTopLeft = new Position(_x, _y);
                                _x = Float.valueOf(positions[2]);
                                _y = Float.valueOf(positions[3]);
                                mapInfo.boxButtomRight = new Position(_x, _y);
                            }
                        }
                        //piece data of all
                        String p_pieceOfData = DomUtils.getInstance().getNodeAttribute(recevieCtlElement, "p");
                        // "p" is a run of 7-character records: 3 digits for x, 3 for y, 1 for the
                        // cell value. For example "0120345" sets cell (12,34) to 5. If the length
                        // is not a multiple of 7, the whole field is ignored and no change is
                        // reported. A non-digit partway through throws, leaving earlier records
                        // applied.
                        if (!TextUtils.isEmpty(p_pieceOfData) && p_pieceOfData.length() % 7 == 0) {
                            int len = p_pieceOfData.length() / 7;
                            for (int i = 0; i < len; i++) {
                                int _x = Integer.valueOf(p_pieceOfData.substring(i * 7, i * 7 + 3));
                                int _y = Integer.valueOf(p_pieceOfData.substring(i * 7 + 3, i * 7 + 6));
                                byte _data = Integer.valueOf(p_pieceOfData.substring(i * 7 + 6, i * 7 + 7)).byteValue();
                                mapInfo.UpdateMapBufferWithXY(_x, _y, _data);
                            }
                           // Sent once per message, after every record in it has been applied.
                           mapChangeListener.onMapChange(mapInfo);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are printed and swallowed, so one malformed push does not
                    // stop later ones.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLine() {
                if (listener != null) {
                    listener.onLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if (listener != null) {
                    listener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (listener != null) {
                    listener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onDustCase(String dustCase) {

            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if (listener != null) {
                    listener.onCleanReport(cleanState);
                }

                // The caller gets the raw report first, and onAppWorkMode follows only when the
                // mode derived from all three cached inputs differs from the last one.
                _cleanState = cleanState;
                AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (temp != null && _appWorkMode != null) {
                    if (_appWorkMode != temp) {
                        _appWorkMode = temp;
                        if (listener != null) {
                            listener.onAppWorkMode(_appWorkMode);
                        }
                    }
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
                if (listener != null) {
                    listener.onChargeState(chargeState, reason);
                }

                // Same rule as for clean reports: cache the new charge state, re-derive the mode,
                // and announce it only on a change.
                _chargeState = chargeState;
                AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (temp != null && _appWorkMode != null) {
                    if (_appWorkMode != temp) {
                        _appWorkMode = temp;
                        if (listener != null) {
                            listener.onAppWorkMode(_appWorkMode);
                        }
                    }
                }
            }

            @Override
            public void onBatteryInfo(String batteryInfo) {
                if (listener != null) {
                    listener.onBatteryInfo(batteryInfo);
                }
            }

            // A mode pushed directly by the protocol is forwarded unchanged and does not update
            // _appWorkMode.
            @Override
            public void onAppWorkMode(AppWorkMode mode) {
                if (listener != null) {
                    listener.onAppWorkMode(mode);
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {

            }

            @Override
            public void offLine() {
                if (listener != null) {
                    listener.offLine();
                }
            }

            @Override
            public void onErr(ArrayList<DeviceErr> errs) {
                if (listener != null) {
                    listener.onErr(errs);
                }

                // Errors collapse to a single value. An empty list or one holding only NO_ERROR
                // means no error (null), and any other non-empty list becomes HOST_HANG. For
                // example, [NO_ERROR] gives null, while a list with any other single error gives
                // HOST_HANG.
                if (null != errs && errs.size() != 0 && !(errs.size() == 1 && errs.contains(DeviceErr.NO_ERROR))) {
                    _deviceErr = DeviceErr.HOST_HANG;
                } else {
                    _deviceErr = null;
                }

                AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (temp != null && _appWorkMode != null) {
                    if (_appWorkMode != temp) {
                        _appWorkMode = temp;
                        if (listener != null) {
                            listener.onAppWorkMode(_appWorkMode);
                        }
                    }
                }
            }

            @Override
            public void onActionError(int code, String context, String value) {
                if (listener != null) {
                    listener.onActionError(code, context, value);
                }
            }

            @Override
            public void onPowerOff(String value, PowerOffReason powerOffReason) {
                if (listener != null) {
                    listener.onPowerOff(value, powerOffReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean on) {
                if (listener != null) {
                    listener.onChargeGoingFail(on);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if (listener != null) {
                    listener.onEvent(eventType);
                }
            }

            @Override
            public void onWaterBoxInfo(String s) {
                if (listener != null) {
                    listener.onWaterBoxInfo(s);
                }
            }
        });
        ecoRobotListener = listener;
    }

    /**
     * Like most commands below, debug mode reports success with an empty result and sends nothing
     * to the device.
     */
    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.FactoryReset_Protocol(callback);
        }
    }

    @Override
    public void SetTime(long devicetimestamp, int zone, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.SetTime_Protocol(devicetimestamp, zone, callback);
        }
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> callback) {
        // Goes to the device even in debug mode.
        ecoRobotProtocol.GetTime(callback);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> callback) {
        if (isDebug) {
            if (callback != null) {
                // In debug mode a fixed battery string is returned.
                callback.onResult("88");
            }
        } else {
            ecoRobotProtocol.GetBatteryInfo_Protocol(callback);
        }
    }

    @Override
    public void Move(MoveAction action) {
        // Has no callback and no debug branch, so the move is sent even in debug mode.
        ecoRobotProtocol.Move_Protocol(action);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult(ChargeState.GOING);
            }
        } else {
            ecoRobotProtocol.GetChargeState_Protocol(callback);
        }
    }

    @Override
    public void Charge(boolean type, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.Charge_Protocol(type, callback);
        }
    }

    @Override
    public void GetVersion(String type, EcoRobotResponseListener<String> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("0.16.22");
            }
        } else {
            ecoRobotProtocol.GetVersion_Protocol(type, callback);
        }
    }

    @Override
    public void GetLifeSpan(ComponentType type, EcoRobotResponseListener<ComponentLifespan> callback) {
        if (isDebug) {
            // The Sim variants let the protocol object produce simulated answers instead of
            // querying the device.
            ecoRobotProtocol.GetLifeSpanSim(type, callback);
        } else {
            ecoRobotProtocol.GetLifeSpan_Protocol(type, callback);
        }
    }

    @Override
    public void ResetLifeSpan(ComponentType type, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.ResetLifeSpan_Protocol(type, callback);
        }
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetLogsSim(count, callback);
        } else {
            ecoRobotProtocol.GetLogs_Protocol(count, callback);
        }
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.EmptyLog_Protocol(callback);
        }
    }


    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetSchedSim(callback);
        } else {
            ecoRobotProtocol.GetSched_Protocol(callback);
        }
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.AddSched_Protocol(schedule, callback);
        }
    }

    @Override
    public void ModSched(String id, Schedule schedule, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.ModSched_Protocol(id, schedule, callback);
        }
    }

    @Override
    public void DelSched(String id, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.DelSched_Protocol(id, callback);
        }
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetErrorSim(callback);
        } else {
            ecoRobotProtocol.GetError_Protocol(callback);
        }
    }

    @Override
    public void Clean(CleanType type, CleanSpeed speed, CleanAction action, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.Clean_Protocol(type, speed, action, callback);
        }
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStateSim(callback);
        } else {
            ecoRobotProtocol.GetCleanState_Protocol(callback);
        }
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanLogsSim(count, callback);
        } else {
            ecoRobotProtocol.GetCleanLogs_Protocol(count, callback);
        }
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStatisticsSim(callback);
        } else {
            ecoRobotProtocol.GetCleanStatistics_Protocol(callback);
        }
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanSumSim(callback);
        } else {
            ecoRobotProtocol.GetCleanSum_Protocol(callback);
        }
    }

    @Override
    public void GetAppWorkMode(final EcoRobotResponseListener<AppWorkMode> listener) {
        // A null listener ends the call before anything is sent.
        if (null == listener) {
            return;
        }

        if (isDebug) {
            listener.onResult(AppWorkMode.CLEANING);
            return;
        }

        // Once a mode is known it is served from cache and only changes through pushed reports.
        // While it is still UNKNOW, the chained device query runs instead.
        if (_appWorkMode == AppWorkMode.UNKNOW) {
            getAppWorkMode(listener);
        } else {
            listener.onResult(_appWorkMode);
        }
    }

    @Override
    public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetDevicePositionSim(callback);
        } else {
            ecoRobotProtocol.GetDevicePosition_Protocol(callback);
        }
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            // Locating is done by playing a sound on the device, with the argument "0".
            ecoRobotProtocol.PlaySound_Protocol("0", callback);
        }
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> callback) {
        if (isDebug) {
            ecoRobotProtocol.GetBlockTimeSim(callback);
        } else {
            ecoRobotProtocol.GetBlockTime_Protocol(callback);
        }
    }

    @Override
    public void SetBlockTime(BlockTime time, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.SetBlockTime_Protocol(time, callback);
        }
    }

    @Override
    public void GetOnOff(SwitchType type, EcoRobotResponseListener<Boolean> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            ecoRobotProtocol.GetOnOff(type, callback);
        }
    }

    @Override
    public void SetOnOff(SwitchType type, boolean on, EcoRobotResponseListener<Object> callback) {
        if (isDebug) {
            if (callback != null) {
                callback.onResult("");
            }
        } else {
            ecoRobotProtocol.SetOnOff(type, on, callback);
        }
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> callback) {
        // GetNetInfo and GetWKVer use the WuKong protocol object and ignore debug mode.
        ecoCommonRobot.GetNetInfo(callback);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> callback) {
        this.ecoCommonRobot.GetWKVer(callback);
    }

    /**
     * Runs three queries one after another (charge state, then clean state, then errors), caching
     * each answer and re-deriving the mode after each. The listener may get onResult more than
     * once: after any step that changes the mode, and again at the end. On a first run, _deviceErr
     * is still UNKNOW unless an error push has come in, so the first two steps derive UNKNOW and
     * usually only the last step answers. A null answer or an error at any step goes to onErr and
     * stops the chain.
     */
    protected void getAppWorkMode(final EcoRobotResponseListener<AppWorkMode> listener) {
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState result) {
                // A null charge state ends the chain here, so clean state and errors are not
                // queried.
                if (result == null) {
                    if (listener != null) {
                        listener.onErr(ErrCode.comErr, "chargeState is null");
                    }
                    return;
                }
                _chargeState = result;
                AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (temp != null && _appWorkMode != null) {
                    if (_appWorkMode != temp) {
                        _appWorkMode = temp;

                        if (listener != null) {
                            listener.onResult(_appWorkMode);
                        }
                    }
                }
                // Nested inside the charge-state answer, so the clean state is requested only
                // after the charge state arrives.
                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState result) {
                        if (result == null) {
                            if (listener != null) {
                                listener.onErr(ErrCode.comErr, "cleanState is null");
                            }
                            return;
                        }
                        _cleanState = result;
                        AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                        if (temp != null && _appWorkMode != null) {
                            if (_appWorkMode != temp) {
                                _appWorkMode = temp;

                                if (listener != null) {
                                    listener.onResult(_appWorkMode);
                                }
                            }
                        }
                        // Errors are requested last, after both the charge state and the clean
                        // state have been cached.
                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> result) {
                                if (result == null) {
                                    if (listener != null) {
                                        listener.onErr(ErrCode.comErr, "deviceErrs is null");
                                    }
                                    return;
                                }
                                // Same collapse rule as onErr: anything other than an empty list
                                // or only NO_ERROR becomes HOST_HANG.
                                if (null != result && result.size() != 0 && !(result.size() == 1 && result.contains(DeviceErr.NO_ERROR))) {
                                    _deviceErr = DeviceErr.HOST_HANG;
                                } else {
                                    _deviceErr = null;
                                }

                                AppWorkMode temp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                if (temp != null && _appWorkMode != null) {
                                    if (_appWorkMode != temp) {
                                        _appWorkMode = temp;

                                        if (listener != null) {
                                            listener.onResult(_appWorkMode);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onResult(_appWorkMode);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onErr(int code, String error) {
                                if (listener != null) {
                                    listener.onErr(code, error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(int code, String error) {
                        if (listener != null) {
                            listener.onErr(code, error);
                        }
                    }
                });
            }

            @Override
            public void onErr(int code, String error) {
                if (listener != null) {
                    listener.onErr(code, error);
                }
            }
        });
    }


    /**
     * Set through SetMapChangeCb. While it is null, MapS pushes are not merged and no map changes
     * are reported.
     */
    private MapChangeListener mapChangeListener;

    @Override
    public void SetMapChangeCb(MapChangeListener callback) {
        mapChangeListener = callback;
    }

    //piece buffer

    @Override
    public void RefreshMap(final EcoRobotResponseListener<MapInfo> callback) {
        // Each refresh starts from a fresh MapInfo, which discards cells and box data from earlier
        // pushes. The size check below compares against this new object.
        mapInfo = new MapInfo();// 清楚副本

        ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {
            @Override
            public void onResult(MapM map) {

                //如果基础配置数据不一样，则重新初始化mapInfo
                if (mapInfo.width != map.column_grid * map.column_piece || mapInfo.height != map.row_grid * map.row_piece) {

                    int pre_width = mapInfo.width;

                    mapInfo.mapId = map.mapId;// 重要
                    mapInfo.init(map.row_grid, map.column_grid, map.row_piece, map.column_piece);
                    mapInfo.pixelWidth = map.pixelWidth;

                    mapInfo.boxTopLeft = map.boxTopLeft;
                    mapInfo.boxButtomRight = map.boxButtomRight;

                    if (mapChangeListener != null) {
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                // The callback gets mapInfo before any piece is pulled. Pieces filled in
                // afterwards are reported through mapChangeListener, not through this callback.
                if (callback != null) {
                    callback.onResult(mapInfo);
                }

                // One CRC per piece; the walk starts at piece 0.
                if (map.crc != null) {
                    updataPieceOfBuffer(0, map.crc);
                }
            }

            @Override
            public void onErr(int err, String msg) {
                if (callback != null) {
                    callback.onErr(err, msg);
                }
            }
        });
    }

    /**
     * Walks the pieces in order and compares each device CRC with the CRC of the local piece.
     * Matching pieces are skipped at once by recursion. A differing piece is pulled, and the walk
     * continues only when that pull answers or fails, so each walk has at most one pull
     * outstanding. For example, with three CRCs where only piece 1 differs: piece 0 is skipped,
     * piece 1 is pulled, and on its answer piece 2 is compared and the walk ends at index 3.
     */
    private void updataPieceOfBuffer(final int piece_index, final long[] crcs) {
        if (piece_index >= crcs.length) {
            return;
        }
        //crc 16_bit buffer
        if (crcs[piece_index] == mapInfo.getPieceCrc16(piece_index)) {
            updataPieceOfBuffer(piece_index + 1, crcs);
            return;
        } else {
            ecoRobotProtocol.PullMP_Protocol(piece_index, new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        // The hex payload is expanded into 2-bit cell values before it is stored.
                        // An empty answer leaves the piece as it was but is still reported below.
                        mapInfo.UpdateMapBuffer(piece_index, hexStr2Str(result));
                    }
                    // The next piece is requested before listeners hear of this one, and each
                    // pulled piece triggers its own notification.
                    updataPieceOfBuffer(piece_index + 1, crcs);
                    if (mapChangeListener != null) {
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                @Override
                public void onErr(int err, String msg) {
                    // A failed pull skips that piece without notifying anyone and moves on to the
                    // next.
                    updataPieceOfBuffer(piece_index + 1, crcs);
                }
            });
            return;
        }
    }


    @Override
    public void StartMonitorMapChange() {
        // Starts the timer that keeps asking the device to auto-report map pieces.
        startTimer();
    }

    @Override
    public void StopMonitorMapChange() {
        // Turns auto-report off on the device, then cancels the task and timer. The timer is set
        // to null because a cancelled Timer cannot schedule again, so startTimer builds a new one.
        SetMapAutoReport(0);

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }

    private MyTimerTask timerTask;
    private Timer timer = new Timer();

    private void startTimer() {
        if (timer == null)
            timer = new Timer();

        // Cancels any earlier task so that only one repeating request runs.
        if (timerTask != null)
            timerTask.cancel();

        timerTask = new MyTimerTask();
        // The first request goes out after 100 ms and repeats every 10,000 ms.
        timer.schedule(timerTask, 100, 1000 * 10);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            SetMapAutoReport(1);
        }
    }

    /**
     * Builds a ctl element with a fresh request id, td "SetMapAutoReport" and on set to 1 or 0,
     * and sends it without waiting for a reply.
     */
    private void SetMapAutoReport(int on) {
        Document doc = DomUtils.getInstance().getDocument();
        Element ele = doc.createElement("ctl");
        ele.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ele.setAttribute("td", "SetMapAutoReport");
        ele.setAttribute("on", on + "");
        iotXmppDevice.SendCtl(ele);
    }

    /**
     * Works in two passes. First, pairs of hex digits become bytes using the uppercase digit
     * table; an odd trailing character is dropped because the byte count is length / 2. Second,
     * each byte is split into four 2-bit values, most significant first. For example, "B4" is 0xB4
     * = 10110100, which yields 2, 3, 1, 0. The result holds four values per hex pair.
     */
    public static byte[] hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n, j = 0;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[j]) * 16;
            n += str.indexOf(hexs[j + 1]);
            bytes[i] = (byte) (n & 0xff);
            j += 2;
        }


        // 2bit split
        byte[] bytes_2bit = new byte[bytes.length * 4];
        for (int i = 0; i < bytes_2bit.length; i++) {
            byte tmp = bytes[i / 4];
            bytes_2bit[i] = (byte) ((tmp >> (6 - (i % 4) * 2)) & 0x03);
        }
        return bytes_2bit;
    }

    /**
     * Checks run in priority order: any unknown input gives UNKNOW, any error gives ERROR, then a
     * running or paused non-IR clean, then charging or going to charge, then a running or paused
     * IR clean, and otherwise STANDBY. For example, SLOT_CHARGING together with a running non-IR
     * clean gives CLEANING, while the same charge with a running IR clean gives CHARGING.
     */
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState, DeviceErr errCode) {
        // 0.unkown
        if (DeviceErr.UNKNOW == errCode ||
                ChargeState.UNKNOWN == chargeState ||
                CleanStatus.UNKNOW == cleanState.status ||
                CleanType.UNKNOWN == cleanState.type) {
            return AppWorkMode.UNKNOW;
        }

        // 1.error
        if (null != errCode && null != errCode) {
            return AppWorkMode.ERROR;
        }

        // 2.clean state, checked before charge state
        if (null != cleanState && CleanType.IR != cleanState.type) {
            if (CleanStatus.CLEANNING == cleanState.status) {
                return AppWorkMode.CLEANING;
            } else if (CleanStatus.PAUSED == cleanState.status) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }

        // 3.charge state
        if (null != chargeState) {
            if (ChargeState.SLOT_CHARGING == chargeState ||
                    ChargeState.WIRE_CHARGING == chargeState) {
                return AppWorkMode.CHARGING;
            } else if (ChargeState.GOING == chargeState) {
                return AppWorkMode.GOING_CHARGE;
            }
        }

        // 4.remote
        if (null != cleanState &&
                (CleanStatus.CLEANNING == cleanState.status ||
                        CleanStatus.PAUSED == cleanState.status) &&
                CleanType.IR == cleanState.type) {
            return AppWorkMode.IR;
        }

        return AppWorkMode.STANDBY;
    }

    /**
     * Clears the map listener first, so teardown reports no map changes. StopMonitorMapChange
     * still sends "on" 0 over the device, which works only because the device is destroyed after
     * it.
     */
    @Override
    public void Destroy() {
        mapChangeListener = null;
        StopMonitorMapChange();
        iotXmppDevice.Destroy();
    }

    /**
     * Read at the start of each command, so the change applies from the next call.
     */
    public void EnableDebug(boolean enable) {
        isDebug = enable;
    }
}
