/*
 * Implements one robot model on top of EcoAllRobot by passing almost every command straight to an
 * EcoRobotProtocol2 that talks through its own IOTXmppDevice. The constructor builds the XMPP
 * device first and then the protocol on top of it, and Destroy tears that device down. Reports
 * from the robot reach the caller through a wrapper listener installed on the protocol, which
 * null-checks the caller's listener and forwards most callbacks unchanged. Log replies arrive as
 * control messages, so GetLogs stores its callback in a field where the wrapper can find it when a
 * Log message is parsed.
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
 * Robot driven over XMPP with protocol 2.
 */
public class DM81 extends EcoAllRobot{

    Context context;
    /**
     * Created per instance in the constructor; the protocol is built on it and Destroy releases
     * it.
     */
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol2 ecoRobotProtocol2;
    /**
     * Callback from the latest GetLogs call, read by the Log branch of onRecevieCtl. It is null
     * until GetLogs runs, so Log messages before that are parsed and dropped. It is not cleared
     * after a reply, so every later Log message also reaches it until GetLogs stores a new one.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;

    public DM81(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);

        this.context = context;

        // Must be created before the protocol below, which takes this device in its constructor.
        iotXmppDevice = new IOTXmppDevice(iotClient,iotDeviceInfo,context);

        // The protocol receives the Android context along with the device.
        ecoRobotProtocol2 = new EcoRobotProtocol2(iotXmppDevice,context);

    }
    @Override
    public void setListener(EcoAllRobotListener listener) {
        // The cast throws ClassCastException unless the listener also implements EcoRobotListener;
        // a null listener passes the cast and yields a wrapper that forwards nothing.
        setListener((EcoRobotListener )listener);
    }

    @Override
    public void setListener(EcoRobotListener listener) {
        // The anonymous wrapper captures the listener passed to this call and checks it for null
        // in each forwarding callback, so callers may pass null.
        ecoRobotProtocol2.SetListener(new EcoRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> schedules) {
                if(listener!=null){
                    listener.onSched(schedules);
                }
            }

            @Override
            public void onRobotPosionChange(DevicePosition position) {
                if(listener!=null){
                    listener.onRobotPosionChange(position);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if(listener!=null){
                    listener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onRecevieCtl(Element element) {

                // Log entries arrive as control messages and are passed to the pending GetLogs listener
                if(element.getAttribute("td").equals("Log")){
                    // Each Log message yields a list holding at most one entry.
                    ArrayList<DeviceLog> deviceLogs = new ArrayList<>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(element, "evt");
                    String t = DomUtils.getInstance().getNodeAttribute(element, "t");
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        // Long.valueOf throws NumberFormatException when t is null or not a whole
                        // number, for example "12a", which sends control to the catch below.
                        deviceLog.time = Long.valueOf(t);

                        deviceLogs.add(deviceLog);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // With a callback set, the error is reported and the method returns so no
                        // result follows it; with none, control falls through and the null check
                        // below skips onResult as well.
                        if(logResponseListener!=null){
                            logResponseListener.onErr(ErrCode.comErr,e.getMessage());
                            return;
                        }
                    }
                    if(logResponseListener!=null){
                        logResponseListener.onResult(deviceLogs);
                    }
                }


            }

            // Dust-case reports are not forwarded to the caller's listener.
            @Override
            public void onDustCase(String dustcaseptype) {
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {
                if(listener!=null){
                    listener.onMapSt(mapBuildState);
                }
            }

            @Override
            public void onLine() {
                if(listener!=null){
                    listener.onLine();

                }
            }

            @Override
            public void offLine() {
                if(listener!=null){
                    listener.offLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if(listener!=null){
                    listener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if(listener!=null){
                    listener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if(listener!=null){
                    listener.onCleanReport(cleanState);
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
                if(listener!=null){
                    listener.onChargeState(chargeState,chargeGoingReason);
                }
            }

            @Override
            public void onBatteryInfo(String power) {
                if(listener!=null){
                    listener.onBatteryInfo(power);
                }
            }

            @Override
            public void onAppWorkMode(AppWorkMode mode) {
                if(listener!=null){
                    listener.onAppWorkMode(mode);
                }
            }

            // Water-box reports are not forwarded either.
            @Override
            public void onWaterBoxInfo(String waterpercent) {

            }

            @Override
            public void onErr(ArrayList<DeviceErr> deviceErrs) {
                if(listener!=null){
                    listener.onErr(deviceErrs);
                }
            }

            @Override
            public void onActionError(int errno, String msg, String evt) {

                if(listener!=null){
                    listener.onActionError(errno,msg,evt);
                }
            }

            @Override
            public void onPowerOff(String powerValue, PowerOffReason powerOffReason) {
                if(listener!=null){
                    listener.onPowerOff(powerValue,powerOffReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean cangoing) {
                if(listener!=null){
                    listener.onChargeGoingFail(cangoing);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if(listener!=null){
                    listener.onEvent(eventType);
                }
            }
        });
    }

    @Override
    public void SetTime(long l,int timeZone, EcoRobotResponseListener<Object> r) {
        // The timestamp and time zone reach the protocol unchanged.
        ecoRobotProtocol2.SetTime_Protocol(l, timeZone,r);
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> r) {
        ecoRobotProtocol2.GetTime(r);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> r) {
        ecoRobotProtocol2.GetBatteryInfo(r);
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol2.Move( moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> r) {
        ecoRobotProtocol2.GetChargeState( r);
    }

    @Override
    public void Charge(boolean cv, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.Charge(cv, r);
    }

    @Override
    public void GetVersion(String objct, EcoRobotResponseListener<String> r) {
        ecoRobotProtocol2.GetVersion(objct, r);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> r) {
        ecoRobotProtocol2.GetLifeSpan(componentType, r);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.ResetLifeSpan(componentType,r);
    }

    @Override
    public void GetLogs(int months,EcoRobotResponseListener<ArrayList<DeviceLog>> r) {
        logResponseListener = r;
        // The field is set before the request goes out, so a Log reply arriving as a control
        // message already finds the callback.
        ecoRobotProtocol2.GetLogs(months,logResponseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.EmptyLog(r);
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> r) {
        ecoRobotProtocol2.GetSched(r);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.AddSched(schedule, r);
    }

    @Override
    public void ModSched(String oldSchedId, Schedule newSchedule, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.ModSched(oldSchedId, newSchedule, r);
    }

    @Override
    public void DelSched(String schedId, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.DelSched(schedId, r);
    }

    @Override
    public void Clean(CleanType ctype, CleanSpeed cleanSpeed, CleanAction action, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.Clean(ctype, cleanSpeed, action, r);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> r) {
        ecoRobotProtocol2.GetCleanState(r);
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> r) {
        ecoRobotProtocol2.GetError(r);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> r) {
        ecoRobotProtocol2.GetCleanSum(r);
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> r) {
        // The count is passed through unchanged.
        ecoRobotProtocol2.GetCleanLogs(count, r);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> r) {
        // Carried out by asking the protocol to play the sound with id "0".
        ecoRobotProtocol2.PlaySound("0",r);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> r) {
        ecoRobotProtocol2.GetBlockTime(r);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.SetBlockTime(blockTime,r);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> r) {
        ecoRobotProtocol2.GetOnOff(switchType,r);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean cv, EcoRobotResponseListener<Object> r) {
        ecoRobotProtocol2.SetOnOff(switchType,cv,r);
    }

    // The low-battery threshold is fixed for this model
    @Override
    public void GetLowBatteryValue(EcoRobotResponseListener<Integer> r) {
        // Answers synchronously with the fixed value 20 and never contacts the robot; with a null
        // callback the call does nothing.
        if(r!=null){
            r.onResult(20);
        }
    }


    @Override
    public void Destroy() {
        // Tears down the XMPP device built in the constructor; the protocol object gets no
        // teardown call here.
        iotXmppDevice.Destroy();
    }
}
