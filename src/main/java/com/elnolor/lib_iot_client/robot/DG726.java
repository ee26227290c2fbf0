/*
 * Adapts one robot model to the EcoAllRobot API by passing most commands to an EcoRobotProtocol,
 * and the network and version queries to an EcoRobotWuKongProtocol; both are built over one
 * IOTXmppDevice. Device reports arrive through the listener installed by setListener. It forwards
 * them to the app and also caches charge, clean and error states, from which parseAppWorkMode
 * derives a single app work mode. Map data comes from three sources: a full fetch in RefreshMap
 * that pulls only pieces whose CRC differs, incremental MapS point updates in the control handler,
 * and a timer that keeps re-enabling the robot's map auto-report while monitoring runs. Destroy
 * stops the timer and the XMPP device.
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

public class DG726 extends EcoAllRobot {
    /**
     * Owned by this class and shared by both protocol objects, so every command and report goes
     * over this one connection; Destroy tears it down.
     */
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol ecoRobotProtocol;
    EcoRobotWuKongProtocol ecoCommonRobot;
    private EcoRobotListener ecoRobotListener;

    /**
     * Map state shared by RefreshMap, the piece download and MapS control reports. RefreshMap
     * replaces the instance, and callbacks read the field when they run, so updates that arrive
     * after a refresh land in the new map.
     */
    private MapInfo mapInfo = new MapInfo();
    private MapChangeListener mapChangeListener;

    /**
     * Cached result of parseAppWorkMode over the three cached inputs below; it starts at UNKNOW,
     * and GetAppWorkMode answers from it unless it is still UNKNOW.
     */
    protected AppWorkMode _appWorkMode =AppWorkMode.UNKNOW;

    protected ChargeState _chargeState=ChargeState.UNKNOWN;

    /**
     * Starts as UNKNOW, which keeps the derived mode UNKNOW until the first error report. After
     * that it holds null for "no error" and HOST_HANG for any reported error.
     */
    protected DeviceErr _deviceErr=DeviceErr.UNKNOW;

    protected CleanState _cleanState = new CleanState();

    /**
     * Set to null by stopTimer, and startTimer creates a fresh Timer when it finds null, because a
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private MyTimerTask timerTask;

    Context context;

    public DG726(IOTClient ioTClient, IOTDeviceInfo ioTDeviceInfo, Context context) {
        super(ioTClient, ioTDeviceInfo, context);
        this.context=context;
        // A device object of its own is created here, separate from anything the superclass keeps,
        // so both protocols below talk through the same instance.
        this.iotXmppDevice = new IOTXmppDevice(ioTClient,ioTDeviceInfo,context);
        ecoRobotProtocol = new EcoRobotProtocol(iotXmppDevice,context);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotXmppDevice,context);
    }

    @Override
    public void setListener(EcoAllRobotListener listener) {
        // The cast throws ClassCastException if the generic listener is not an EcoRobotListener.
        setListener((EcoRobotListener)listener);
    }

    @Override
    public void setListener(EcoRobotListener ecoRobotListener) {
        // The wrapper captures the ecoRobotListener parameter, which shadows the field, so it
        // forwards to the listener passed in this call. It also updates the cached state even when
        // that listener is null.
        ecoRobotProtocol.SetListener(new EcoRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> schedules) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onSched(schedules);
                }
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosition) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onRobotPosionChange(devicePosition);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onRecevieCtl(Element ctlElement) {
                // Only MapS controls are handled here; the whole parse is wrapped in a try block,
                // so a malformed attribute stops processing of this report but leaves any points
                // already applied in place.
                String td = DomUtils.getInstance().getNodeAttribute(ctlElement, "td");
                try{
                    if("MapS".equals(td)){
                        // Without a map listener, MapS reports are dropped entirely and mapInfo is
                        // not updated.
                        if(mapChangeListener!=null){
                            // A missing or non-numeric "i" attribute makes Integer.valueOf throw,
                            // which the catch below absorbs, so no part of the report is applied.
                            int id = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctlElement, "i"));
                            String o_str = DomUtils.getInstance().getNodeAttribute(ctlElement,"o");
                            // "o" is a comma-separated list whose first four numbers are the
                            // top-left x, y and bottom-right x, y of the map box; fewer than four
                            // values leave the box unchanged.
                            if(!TextUtils.isEmpty(o_str)){
                                String[] arr = o_str.split(",");
                                if(arr.length>=4){
                                    Float top_x = Float.valueOf(arr[0]);
                                    Float top_y = Float.valueOf(arr[1]);
                                    mapInfo.boxTopLeft =new Position(top_x,top_y);

                                    Float buttom_x = Float.valueOf(arr[2]);
                                    Float buttom_y = Float.valueOf(arr[3]);
                                    mapInfo.boxButtomRight=new Position(buttom_x,buttom_y);
                                }
                            }
                            // each 7-char record: 3 digits x, 3 digits y, 1 digit value
                            String p_str = DomUtils.getInstance().getNodeAttribute(ctlElement,"p");
                            // A "p" value whose length is not a multiple of 7 is ignored as a
                            // whole. For example "0120345" is one record giving x=12, y=34, value
                            // 5.
                            if(!TextUtils.isEmpty(p_str) && p_str.length()%7==0){
                                int len = p_str.length()/7;
                                for (int i = 0; i < len; i++) {
                                    int pos_x = Integer.valueOf(p_str.substring(i*7,i*7+3));
                                    int pos_y = Integer.valueOf(p_str.substring(i*7+3,i*7+6));
                                    byte c = Integer.valueOf(p_str.substring(i*7+6,i*7+7)).byteValue();
                                    mapInfo.UpdateMapBufferWithXY(pos_x,pos_y,c);
                                    // The listener is notified once per record, so a report with n
                                    // points causes n onMapChange calls.
                                    mapChangeListener.onMapChange(mapInfo);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLine() {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onLine();
                }
            }


            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onCleanReport(cleanState);
                }

                // The raw report is forwarded first, then the cache is updated and the mode
                // re-derived. onAppWorkMode fires only when the derived mode differs from the
                // cached one.
                _cleanState =cleanState;
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode!=null
                        && _appWorkMode!=null
                        && _appWorkMode!=appWorkMode){
                    _appWorkMode = appWorkMode;
                    if(ecoRobotListener!=null){
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onChargeState(chargeState,chargeGoingReason);
                }

                _chargeState=chargeState;
                // Same re-derivation as for clean reports; for example a change to SLOT_CHARGING
                // while idle with no error moves the mode from STANDBY to CHARGING and fires
                // onAppWorkMode once.
                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode!=null
                        && _appWorkMode!=null
                        && _appWorkMode!=appWorkMode){
                    _appWorkMode = appWorkMode;
                    if(ecoRobotListener!=null){
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onBatteryInfo(String s) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onBatteryInfo(s);
                }
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onAppWorkMode(appWorkMode);
                }
            }

            @Override
            public void offLine() {
                if(ecoRobotListener!=null){
                    ecoRobotListener.offLine();
                }
            }

            @Override
            public void onErr(ArrayList<DeviceErr> deviceErrs) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onErr(deviceErrs);
                }

                // A null or empty list, or exactly one NO_ERROR entry, means no error. A list such
                // as [NO_ERROR, another error] has size 2 and so maps to HOST_HANG.
                if( deviceErrs==null
                    || deviceErrs.size()==0
                    || (1==deviceErrs.size() &&  deviceErrs.contains(DeviceErr.NO_ERROR))
                ){
                    _deviceErr=null;
                }else{
                    _deviceErr=DeviceErr.HOST_HANG;
                }


                AppWorkMode appWorkMode= parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode!=null
                        && _appWorkMode!=null
                        && _appWorkMode!=appWorkMode){
                    _appWorkMode=appWorkMode;
                    if(ecoRobotListener!=null){
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onActionError(int errId, String errMsg, String td) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onActionError(errId,errMsg,td);
                }
            }

            @Override
            public void onPowerOff(String s, PowerOffReason powerOffReason) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onPowerOff(s,powerOffReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean b) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onChargeGoingFail(b);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onEvent(eventType);
                }
            }

            @Override
            public void onWaterBoxInfo(String value) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onWaterBoxInfo(value);
                }
            }

            @Override
            public void onDustCase(String s) {

            }


            @Override
            public void onMapSt(MapBuildState mapBuildState) {

            }
        });
        this.ecoRobotListener=ecoRobotListener;
    }

    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.FactoryReset_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetTime(long timeMillis, int tz, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetTime_Protocol(timeMillis,tz,ecoRobotResponseListener);
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
        ecoRobotProtocol.GetTime(ecoRobotResponseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol.GetBatteryInfo_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        ecoRobotProtocol.GetChargeState_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Charge(boolean b, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.Charge_Protocol(b,ecoRobotResponseListener);
    }

    @Override
    public void GetVersion(String s, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol.GetVersion_Protocol(s,ecoRobotResponseListener);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        ecoRobotProtocol.GetLifeSpan_Protocol(componentType,ecoRobotResponseListener);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.ResetLifeSpan_Protocol(componentType,ecoRobotResponseListener);
    }

    @Override
    public void GetLogs(int i, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetLogs_Protocol(i,ecoRobotResponseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.EmptyLog_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetSched_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.AddSched_Protocol(schedule,ecoRobotResponseListener);
    }

    @Override
    public void ModSched(String s, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.ModSched_Protocol(s,schedule,ecoRobotResponseListener);
    }

    @Override
    public void DelSched(String s, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.DelSched_Protocol(s,ecoRobotResponseListener);
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetError_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.Clean_Protocol(cleanType,cleanSpeed,cleanAction,ecoRobotResponseListener);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanState_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanLogs(int i, EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanLogs_Protocol(i,ecoRobotResponseListener);
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanStatistics_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanSum_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetAppWorkMode(EcoRobotResponseListener<AppWorkMode> ecoRobotResponseListener) {
        // With no listener there is nothing to answer, so no query is sent.
        if(ecoRobotResponseListener==null){return;}
        // Only an UNKNOW cache triggers the device query chain; any known mode is answered
        // synchronously from the cache.
        if(_appWorkMode== AppWorkMode.UNKNOW){
            getAppWorkMode(ecoRobotResponseListener);
        }else{
            ecoRobotResponseListener.onResult(_appWorkMode);
        }
    }

    @Override
    public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        ecoRobotProtocol.GetDevicePosition_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Locating the robot is done through the protocol's sound request with the argument "0".
        ecoRobotProtocol.PlaySound_Protocol("0",ecoRobotResponseListener);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        ecoRobotProtocol.GetBlockTime_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetBlockTime_Protocol(blockTime,ecoRobotResponseListener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        ecoRobotProtocol.GetOnOff(switchType,ecoRobotResponseListener);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean b, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetOnOff(switchType,b,ecoRobotResponseListener);
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotResponseListener) {
        // Network info and the version below go through the WuKong protocol object; all other
        // commands use ecoRobotProtocol.
        ecoCommonRobot.GetNetInfo(ecoRobotResponseListener);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> ecoRobotResponseListener) {
        ecoCommonRobot.GetWKVer(ecoRobotResponseListener);
    }

    @Override
    public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        ecoRobotProtocol.GetWaterBoxInfo(ecoRobotResponseListener);
    }

    @Override
    public void SetWaterPermeability(int i, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetWaterPermeability(i,ecoRobotResponseListener);
    }

    @Override
    public void GetWaterPermeability(EcoRobotResponseListener<Integer> ecoRobotResponseListener) {
        ecoRobotProtocol.GetWaterPermeability(ecoRobotResponseListener);
    }

    @Override
    public void SetCleanSpeed(CleanSpeed cleanSpeed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetCleanSpeed(cleanSpeed,ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanSpeed(ecoRobotResponseListener);
    }

    @Override
    public void SetWorkMode(CleanMode cleanMode, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetWorkMode(cleanMode,ecoRobotResponseListener);
    }

    @Override
    public void GetWorkMode(EcoRobotResponseListener<CleanMode> ecoRobotResponseListener) {
        ecoRobotProtocol.GetWorkMode(ecoRobotResponseListener);
    }

    /**
     * Queries charge state, then clean state, then errors, each request sent from the previous
     * reply, so they never overlap. A null result or an error at any stage reports onErr and ends
     * the chain. The listener can receive onResult more than once: after a stage that changes the
     * derived mode, and again at the last stage.
     */
    protected void getAppWorkMode(EcoRobotResponseListener<AppWorkMode> dr920Listener) {
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                if(chargeState==null){
                    if (dr920Listener!=null){
                        dr920Listener.onErr(ErrCode.comErr,"chargeState is null");
                    }
                    return;
                }

                _chargeState=chargeState;
                // While _deviceErr is still UNKNOW this derivation yields UNKNOW, which equals the
                // initial cache, so the early stages stay silent until errors are known.
                AppWorkMode appWorkMode= parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if(appWorkMode!=null
                        && _appWorkMode!=null
                        && _appWorkMode!=appWorkMode){
                    _appWorkMode=appWorkMode;
                    if(dr920Listener!=null){
                        dr920Listener.onResult(_appWorkMode);
                    }

                }

                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState cleanState) {
                        if(cleanState==null){
                            if (dr920Listener!=null){
                                dr920Listener.onErr(ErrCode.comErr,"cleanState is null");
                            }
                            return;
                        }
                        _cleanState =cleanState;
                        AppWorkMode appWorkMode= parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                        if(appWorkMode!=null
                                && _appWorkMode!=null
                                && _appWorkMode!=appWorkMode){
                            _appWorkMode=appWorkMode;
                            if(dr920Listener!=null){
                                dr920Listener.onResult(_appWorkMode);
                            }

                        }

                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                                if(deviceErrs==null){
                                    if (dr920Listener!=null){
                                        dr920Listener.onErr(ErrCode.comErr,"deviceErrs is null");
                                    }
                                    return;
                                }
                                if( deviceErrs==null
                                        || deviceErrs.size()==0
                                        || (1==deviceErrs.size() &&  deviceErrs.contains(DeviceErr.NO_ERROR))
                                ){
                                    _deviceErr=null;
                                }else{
                                    _deviceErr=DeviceErr.HOST_HANG;
                                }

                                AppWorkMode appWorkMode= parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                // Unlike the earlier stages, this final stage always reports the
                                // mode, changed or not, so the caller gets an answer even when
                                // nothing changed. That answer can itself be UNKNOW if a cached
                                // input is still unknown.
                                if(appWorkMode!=null
                                        && _appWorkMode!=null){
                                    if(_appWorkMode!=appWorkMode){
                                        _appWorkMode=appWorkMode;
                                        if(dr920Listener!=null){
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    }else{
                                        if(dr920Listener!=null){
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onErr(int code, String error) {
                                if (dr920Listener!=null){
                                    dr920Listener.onErr(code,error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(int code, String error) {
                        if (dr920Listener!=null){
                            dr920Listener.onErr(code,error);
                        }
                    }
                });


            }

            @Override
            public void onErr(int code, String error) {
                if (dr920Listener!=null){
                    dr920Listener.onErr(code,error);
                }
            }
        });
    }

    @Override
    public void SetMapChangeCb(MapChangeListener mapChangeListener) {
        this.mapChangeListener=mapChangeListener;
    }

    @Override
    public void RefreshMap(EcoRobotResponseListener<MapInfo> responseListener) {
        // The old map is discarded before the request, so MapS points and piece downloads from
        // then on go into the fresh instance.
        mapInfo =new MapInfo();
        ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {
            @Override
            public void onResult(MapM mapM) {
                mapInfo.mapId= mapM.mapId;
                // The map is sized from the reply's grid and piece counts before the box and pixel
                // width are copied; listeners are then told once, before any piece data has
                // arrived.
                mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
                mapInfo.pixelWidth =mapM.pixelWidth;
                mapInfo.boxTopLeft =mapM.boxTopLeft;
                mapInfo.boxButtomRight =mapM.boxButtomRight;

                if(mapChangeListener!=null){
                    mapChangeListener.onMapChange(mapInfo);
                }
                if(responseListener!=null){
                    responseListener.onResult(mapInfo);
                }

                // Without a CRC array no pieces are fetched, and the map stays at its freshly
                // initialised content.
                if(mapM.crc==null){
                    return;
                }

                int index=0;
                updataPieceOfBuffer(index, mapM.crc);

            }

            @Override
            public void onErr(int errno, String errstr) {
                if(responseListener!=null){
                    responseListener.onErr(errno,errstr);
                }
            }
        });
    }

    /**
     * Walks the piece CRCs in order and pulls only pieces whose device CRC differs from
     * getPieceCrc16 of the local piece. The next piece is requested only after the current reply
     * or error, so at most one pull is outstanding. Matching pieces recurse at once without a
     * request, so a fully matching map finishes synchronously.
     */
    private void updataPieceOfBuffer(int index, long[] crcs) {
        if(index>=crcs.length){
            return;
        }
        if(crcs[index]!=mapInfo.getPieceCrc16(index)){
            final int idx = index;
            ecoRobotProtocol.PullMP_Protocol(index, new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String value) {
                    // An empty reply leaves the piece as it was, but the walk still moves on and
                    // the listener is still notified.
                    if(!TextUtils.isEmpty(value)){
                        mapInfo.UpdateMapBuffer(idx,hexStr2Str(value));
                    }
                    updataPieceOfBuffer(idx+1,crcs);
                    if(mapChangeListener!=null){
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                @Override
                public void onErr(int errno, String errstr) {
                    // A failed pull skips the piece without notifying the listener and continues
                    // with the next index.
                    updataPieceOfBuffer(idx+1,crcs);
                }
            });
        }else{
            updataPieceOfBuffer(index+1,crcs);
        }
    }

    @Override
    public void StartMonitorMapChange() {
        startTimer();
    }

    @Override
    public void StopMonitorMapChange() {
        // Auto-report is switched off on the device before the timer stops, so no further MapS
        // reports are asked for.
        SetMapAutoReport(0);
        stopTimer();
    }

    /**
     * Both the task and the timer are cancelled and nulled, which also ends the timer's thread;
     * startTimer rebuilds them on demand.
     */
    private void stopTimer(){
        if (timerTask!=null){
            timerTask.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
        timerTask=null;
        timer=null;
    }


    /**
     * Runs on the Timer's background thread and re-sends the enable request each period, so the
     * device keeps auto-reporting while monitoring runs.
     */
    class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            SetMapAutoReport(1);
        }
    }

    private void startTimer(){
        if(timer==null){
            timer=new Timer();
        }
        // The previous task is cancelled so repeated StartMonitorMapChange calls leave only one
        // periodic task.
        if(timerTask!=null){
            timerTask.cancel();
        }
        timerTask =new MyTimerTask();
        // The first enable goes out after 100 ms, then every 10000 ms until stopTimer.
        timer.schedule(timerTask,100,10000);
    }

    /**
     * Builds a one-off ctl element with a random request id and sends it without waiting for or
     * handling a response; on_off 1 enables map auto-reporting and 0 disables it.
     */
    private void SetMapAutoReport(int on_off){
        Document document= DomUtils.getInstance().getDocument();
        Element ctl = document.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetMapAutoReport");
        ctl.setAttribute("on", on_off+"");
        iotXmppDevice.SendCtl(ctl);
    }

    // decodes an upper-case hex string and unpacks each byte into four 2-bit values
    public static byte[] hexStr2Str(String hex)
    {
        char[] hexs = hex.toCharArray();
        // An odd-length string drops its last character, since length / 2 rounds down.
        byte[] bytes = new byte[hex.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++)
        {
            // Only the upper-case digits in this table are recognised.
            n = "0123456789ABCDEF".indexOf(hexs[2 * i]) * 16;
            n += "0123456789ABCDEF".indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte)(n & 0xff);
        }

        // Each byte yields four values, most significant bit pair first. For example "1B" gives
        // byte 0x1B = 00 01 10 11, so the pieces are [0, 1, 2, 3].
        byte[] pieces = new byte[bytes.length*4];
        for (int i = 0; i < pieces.length; i++) {
            // The shift is applied before the & 3 mask, which also clears the sign bits that the
            // shift of a negative byte brings in.
            int piece = bytes[i/4]>>(6 - 2 * (i % 4))&3;
            pieces[i]=(byte)piece;
        }

        return pieces;
    }

    /**
     * Precedence order: any unknown input gives UNKNOW; any non-null error gives ERROR; non-IR
     * cleaning or paused gives CLEANING or CLEAN_PAUSE; charging or going to charge comes next; IR
     * cleaning or paused gives IR; anything else is STANDBY. For example SLOT_CHARGING with a
     * non-IR CLEANNING status and no error gives CLEANING, because the cleaning check comes before
     * the charge check.
     */
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState, DeviceErr deviceErr) {
        // The initial UNKNOW values of the cached fields all land here, so the mode stays UNKNOW
        // until every input has been reported at least once.
        if(deviceErr == DeviceErr.UNKNOW || chargeState == ChargeState.UNKNOWN || cleanState.status == CleanStatus.UNKNOW || cleanState.type == CleanType.UNKNOWN){
            return AppWorkMode.UNKNOW;
        }

        if (deviceErr != null && deviceErr != null) {
            return AppWorkMode.ERROR;
        }

        if (cleanState != null && cleanState.type!= CleanType.IR) {
            if (cleanState.status == CleanStatus.CLEANNING) {
                return AppWorkMode.CLEANING;
            } else if (cleanState.status == CleanStatus.PAUSED) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }

        if(chargeState!=null){
            if(chargeState==ChargeState.SLOT_CHARGING || chargeState==ChargeState.WIRE_CHARGING){
                return AppWorkMode.CHARGING;
            }else if (chargeState==ChargeState.GOING){
                return AppWorkMode.GOING_CHARGE;
            }
        }

        if (cleanState != null) {
            // IR cleaning is checked after charging, so an IR run while SLOT_CHARGING reports
            // CHARGING rather than IR.
            if(( cleanState.status == CleanStatus.CLEANNING || cleanState.status == CleanStatus.PAUSED) && CleanType.IR== cleanState.type){
                return AppWorkMode.IR;
            }
        }

        return AppWorkMode.STANDBY;
    }

    @Override
    public void Destroy() {
        // The timer is stopped before the device is destroyed; unlike StopMonitorMapChange, this
        // does not send the auto-report off request.
        stopTimer();
        iotXmppDevice.Destroy();
    }
}
