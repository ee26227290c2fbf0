/*
 * Adapts this robot model to the EcoAllRobot API. Each command method hands its work to a
 * DN79SProtocol running over its own IOTXmppDevice, and protocol events are relayed to the
 * caller's listener. Two events are changed on the way through. "Log" control messages become a
 * one-entry DeviceLog list, which is sent to the listener stored by GetLogs. The last clean report
 * is cached so that a following idle charge-state event can be swallowed. No event reaches the
 * caller until setListener has installed the forwarding wrapper, and GetLogs must be called before
 * the log message arrives for its result to be delivered.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.DN79SProtocol;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class DN79S extends EcoAllRobot {

    /**
     * Every command below is delegated to this object, which uses the connection held in
     * iotXmppDevice.
     */
    DN79SProtocol ecoRobotProtocol;
    IOTXmppDevice iotXmppDevice;
    Context context;
    /**
     * Listener of the latest GetLogs call; the Log branch of onRecevieCtl reports to it, so each
     * new GetLogs call replaces the receiver of later log messages.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;
    /**
     * Last clean report received from the robot, or null; set by onCleanReport and cleared when it
     * is used to suppress an idle charge-state event.
     */
    CleanState cleanState = null;

    public DN79S(IOTClient iotClient,IOTDeviceInfo iotDeviceInfo,Context context){
        super(iotClient, iotDeviceInfo, context);
        this.context = context;
        // This device instance carries all traffic for the protocol and is the one Destroy shuts
        // down.
        iotXmppDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, context);
        ecoRobotProtocol = new DN79SProtocol(iotXmppDevice,context);
    }

    @Override
    public void setListener(EcoAllRobotListener ecoRobotListener){
        // Narrows the combined listener type so both overloads install the same forwarding
        // wrapper; the cast throws ClassCastException if the object does not also implement
        // EcoRobotListener.
        setListener((EcoRobotListener)ecoRobotListener);
    }

    @Override
    public void setListener(final EcoRobotListener ecoRobotListener){
        // The wrapper forwards events to the caller's listener and skips each call when that
        // listener is null, so passing null silences events without failing.
        ecoRobotProtocol.SetListener(new EcoRobotListener() {
            @Override
            public void onChargeGoingFail(boolean isStart) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onChargeGoingFail(isStart);
            }

            @Override
            public void onWaterBoxInfo(String json) {

            }

            @Override
            public void onDustCase(String json) {

            }

            @Override
            public void onSched(ArrayList<Schedule> schedules) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onSched(schedules);
            }

            @Override
            public void onRobotPosionChange(DevicePosition robotPosion) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onRobotPosionChange(robotPosion);
            }

            @Override
            public void onRobotChargePosionChange(Position robotChargePosion) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onRobotChargePosionChange(robotChargePosion);
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // Only controls whose td attribute is "Log" are handled; every other control is
                // dropped here. Each such message yields exactly one DeviceLog, so the reported
                // list always has one element.
                if(ctl.getAttribute("td").equals("Log")) {
                    ArrayList<DeviceLog> logList = new ArrayList<>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(ctl,"evt");
                    String time = DomUtils.getInstance().getNodeAttribute(ctl,"t");

                    // A missing or non-numeric t attribute makes Long.valueOf throw, as does any
                    // exception from LogEvent.getEnum; either way the listener gets ErrCode.comErr
                    // with the exception message and no result.
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        deviceLog.time = Long.valueOf(time);
                        logList.add(deviceLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(logResponseListener!=null)
                            logResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        return;
                    }
                    if(logResponseListener!=null)
                        logResponseListener.onResult(logList);
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onMapSt(mapBuildState);
            }

            @Override
            public void onLine() {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onLine();
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onLifeSpan(componentLifespan);
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
            }

            @Override
            public void onCleanReport(CleanState report) {
                // Cached before forwarding so that onChargeState can compare the next charge event
                // against the latest clean type.
                cleanState = report;
                if(ecoRobotListener!=null)
                    ecoRobotListener.onCleanReport(report);
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason goingReason) {
                // An IDLE charge state that arrives while the cached report has any type other
                // than STOP is consumed, not forwarded, and the cache is cleared, so only the
                // first such idle event is dropped. Example: a non-STOP report arrives, then IDLE
                // is dropped, and a second IDLE finds cleanState null and is forwarded. A null
                // chargeState is always forwarded.
                if(cleanState!=null && CleanType.STOP!=cleanState.type && chargeState!=null && ChargeState.IDLE == chargeState) {
                    cleanState = null;
                    return;
                }
                if(ecoRobotListener!=null)
                    ecoRobotListener.onChargeState(chargeState,goingReason);
            }

            @Override
            public void onBatteryInfo(String battery) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onBatteryInfo(battery);
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onAppWorkMode(appWorkMode);
            }

            @Override
            public void offLine() {
                if(ecoRobotListener!=null)
                    ecoRobotListener.offLine();
            }

            @Override
            public void onErr(ArrayList<DeviceErr> errList) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onErr(errList);
            }

            @Override
            public void onActionError(int code, String action, String errMsg) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onActionError(code, action, errMsg);
            }

            @Override
            public void onPowerOff(String status, PowerOffReason reason) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onPowerOff(status, reason);
            }

            @Override
            public void onEvent(EventType event_type) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onEvent(event_type);
            }
        });
    }



    @Override
    public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> ecoRobotResponseListener){
        // Always throws, so callers must use the overload that also takes tzm.
        throw new RuntimeException("please use another SetTime with tzm param");
    }

    @Override
    public void SetTime(long time, int timeZone, int tzm, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Time, zone and tzm are passed through unchanged; any reply or error arrives on the given
        // listener.
        ecoRobotProtocol.SetTime_Protocol(time, timeZone,tzm, ecoRobotResponseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol.GetBatteryInfo_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Move(MoveAction moveAction){
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener){
        ecoRobotProtocol.GetChargeState_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Charge(boolean isGoing,EcoRobotResponseListener<Object> ecoRobotResponseListener){
        ecoRobotProtocol.Charge_Protocol(isGoing,ecoRobotResponseListener);
    }

    @Override
    public void GetVersion(String devId, EcoRobotResponseListener<String> ecoRobotResponseListener){
        ecoRobotProtocol.GetVersion_Protocol(devId,ecoRobotResponseListener);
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
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // Stored before the request is sent, so the Log control handled in setListener's wrapper
        // can deliver the parsed entry to this same listener.
        logResponseListener = ecoRobotResponseListener;
        ecoRobotProtocol.GetLogs_Protocol(count, ecoRobotResponseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.EmptyLog_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetSched(ecoRobotResponseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.AddSched(schedule,ecoRobotResponseListener);
    }

    @Override
    public void ModSched(String id, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.ModSched(id,schedule,ecoRobotResponseListener);
    }

    @Override
    public void DelSched(String id, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.DelSched(id,ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType type, CleanSpeed speed, CleanAction action,EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.Clean(type,speed,action,ecoRobotResponseListener);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanState(ecoRobotResponseListener);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The robot is located by asking it to play a sound, with "0" passed through unchanged as
        // the sound argument.
        ecoRobotProtocol.PlaySound("0",ecoRobotResponseListener);
    }


    @Override
    public void Destroy(){
        // Only the device connection is shut down; the wrapper installed on the protocol is not
        // removed here.
        iotXmppDevice.Destroy();
    }

    @Override
    public void SetCleanSpeed(CleanSpeed speed, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol.SetCleanSpeed(speed, responseListener);
    }

    @Override
    public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> responseListener) {
        ecoRobotProtocol.GetCleanSpeed(responseListener);
    }
}
