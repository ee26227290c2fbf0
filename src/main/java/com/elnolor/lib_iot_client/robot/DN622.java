/*
 * Implements another robot model on EcoAllRobot by handing commands to an EcoRobotProtocol2 built
 * over a private IOTXmppDevice, using the same null-tolerant listener wrapper and Log parsing as
 * DM81. SetTime adjusts the timestamp for negative time zones before sending it, and ResetLifeSpan
 * uses the protocol's id-based reset. Operations not overridden here fall back to EcoAllRobot.
 * Destroy releases the XMPP device made in the constructor.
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
public class DN622 extends EcoAllRobot{

    Context context;
    /**
     * Created per instance; every protocol call below goes through it, and Destroy releases it.
     */
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol2 ecoRobotProtocol2;
    /**
     * Callback from the most recent GetLogs call. It stays null until GetLogs runs and is never
     * cleared, so each later Log control message is delivered to it.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;

    public DN622(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);

        this.context = context;

        // Built before the protocol because the protocol constructor takes it.
        iotXmppDevice = new IOTXmppDevice(iotClient,iotDeviceInfo,context);

        ecoRobotProtocol2 = new EcoRobotProtocol2(iotXmppDevice,context);

    }

    @Override
    public void setListener(EcoAllRobotListener listener) {
        // A listener that does not also implement EcoRobotListener makes this cast throw
        // ClassCastException; null passes and gives a wrapper that forwards nothing.
        setListener((EcoRobotListener )listener);
    }

    @Override
    public void setListener(EcoRobotListener listener) {
        // Each forwarding callback in the wrapper checks the captured listener for null before
        // calling it.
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
                    // At most one DeviceLog is produced per control message.
                    ArrayList<DeviceLog> deviceLogs = new ArrayList<>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(element, "evt");
                    String t = DomUtils.getInstance().getNodeAttribute(element, "t");
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        // A null or non-numeric t makes Long.valueOf throw and jumps to the catch.
                        deviceLog.time = Long.valueOf(t);

                        deviceLogs.add(deviceLog);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning after onErr keeps the callback from also getting an empty
                        // onResult; without a callback nothing is reported at all.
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

            // Dust-case reports stop here and are not forwarded.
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

            // Water-box reports stop here and are not forwarded.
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
    public void SetTime(long l, int timeZone, EcoRobotResponseListener<Object> r) {
        // For negative time zones the timestamp is shifted by twice the offset before sending
        if(timeZone<0){
            // The shift is computed in int and then added to the long. With timeZone -8 it is
            // 2*(-8)*3600 = -57600, so l drops by 57600; zero or positive zones leave l unchanged.
            l = l+2*timeZone*3600;
        }
        // The time zone itself is sent unchanged, even after l has been shifted.
        ecoRobotProtocol2.SetTime_Protocol(l,timeZone, r);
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
        // Uses the protocol's ResetLifeSpan_with_id call for this model.
        ecoRobotProtocol2.ResetLifeSpan_with_id(componentType,r);
    }

    @Override
    public void GetLogs(int count,EcoRobotResponseListener<ArrayList<DeviceLog>> r) {
        // Stored before sending, so the Log reply handled in onRecevieCtl can find it.
        logResponseListener = r;
        // The count is handed to the protocol as is.
        ecoRobotProtocol2.GetLogs(count,logResponseListener);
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
    public void LocateMe(EcoRobotResponseListener<Object> r) {
        // Located by having the protocol play the sound with id "0".
        ecoRobotProtocol2.PlaySound("0",r);
    }


    @Override
    public void Destroy() {
        // Only the XMPP device is torn down here; the protocol object gets no separate call.
        iotXmppDevice.Destroy();
    }
}
