/*
 * Adapts another robot model to the EcoAllRobot API. EcoRobotProtocol2 carries most commands,
 * including the water-box and water-amount ones, and an EcoRobotWuKongProtocol carries the
 * network-info and WKVer queries; both are built over one IOTXmppDevice. Callers must register an
 * EcoAllRobotListener, because the plain EcoRobotListener overload throws. The adapter handed to
 * the protocol forwards pushes after a null check. It also parses two kinds of control element
 * itself: Log entries go to the listener last passed to GetLogs, and WaterPermeability values go
 * to the registered listener.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol2;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;

public class DH43 extends EcoAllRobot {
    Context context;
    /**
     * Shared by both protocol instances; Destroy acts on this object, which ends use of both
     * protocols.
     */
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol2 ecoRobotProtocol2;
    /**
     * Used only for GetNetInfo and GetWKVer.
     */
    EcoRobotWuKongProtocol ecoCommonRobot;

    public DH43(IOTClient iotClient, IOTDeviceInfo iotDevInfo, Context context) {
        super(iotClient, iotDevInfo, context);
        this.context = context;
        // Created first because both protocol constructors take it as their transport.
        iotXmppDevice = new IOTXmppDevice(iotClient, iotDevInfo, context);
        ecoRobotProtocol2 = new EcoRobotProtocol2(iotXmppDevice, context);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotXmppDevice, context);
    }

    @Override
    public void setListener(final EcoAllRobotListener ecoRobotListener) {
        // Registers a fresh adapter on each call, replacing the previous one; the adapter captures
        // the given listener and forwards only when it is non-null, so passing null mutes all
        // events.
        ecoRobotProtocol2.SetListener(new EcoRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> scheduleArr) {
                if(ecoRobotListener != null){ecoRobotListener.onSched(scheduleArr);}
            }

            @Override
            public void onRobotPosionChange(DevicePosition pos) {
                if(ecoRobotListener != null){ecoRobotListener.onRobotPosionChange(pos);}
            }

            @Override
            public void onRobotChargePosionChange(Position pos) {
                if(ecoRobotListener != null){ecoRobotListener.onRobotChargePosionChange(pos);}
            }

            @Override
            public void onRecevieCtl(Element ele) {
                // Read once so both branches compare the same value; DOM getAttribute yields an
                // empty string when td is absent, so neither branch matches and the element is
                // ignored.
                String td = ele.getAttribute("td");
                // Log pushes are answered to logResponseListener, not to the registered listener,
                // so they are only reported after GetLogs has stored a listener.
                if (td.equals("Log")) {
                    ArrayList<DeviceLog> deviceLogArr = new ArrayList<>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(ele,"evt");
                    String time = DomUtils.getInstance().getNodeAttribute(ele,"time");
                    // Minute-precision pattern parsed in the default time zone; a time such as
                    // 08:30 becomes epoch milliseconds with zero seconds and milliseconds.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        Date date = format.parse(time);
                        deviceLog.time = date.getTime();
                        deviceLogArr.add(deviceLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(logResponseListener != null){
                            logResponseListener.onErr(ErrCode.comErr,e.getMessage());
                            return;
                        }
                    }
                    // On success the list holds exactly one entry for this pushed element.
                    if(logResponseListener != null){logResponseListener.onResult(deviceLogArr);}
                }else if("WaterPermeability".equals(td)){
                    try {
                        // The v attribute is parsed only when there is a listener to receive it,
                        // so without one the element is ignored entirely.
                        if(ecoRobotListener != null){
                            // Integer.parseInt accepts only a decimal integer string; for example
                            // "2" becomes 2, while text such as "" throws NumberFormatException.
                            int water = Integer.parseInt(
                                    DomUtils.getInstance()
                                            .getNodeAttribute(ele,"v"));
                            ecoRobotListener.onWaterPermeability(water);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMapSt(MapBuildState state) {
                if(ecoRobotListener != null){ecoRobotListener.onMapSt(state);}
            }

            @Override
            public void onLine() {
                if(ecoRobotListener != null){ecoRobotListener.onLine();}
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifeSpan) {
                if(ecoRobotListener != null){ecoRobotListener.onLifeSpan(componentLifeSpan);}
            }

            @Override
            public void onCleanStatistics(CleanStatistics cs) {
                if(ecoRobotListener != null){ecoRobotListener.onCleanStatistics(cs);}
            }

            @Override
            public void onCleanReport(CleanState state) {
                if(ecoRobotListener != null){ecoRobotListener.onCleanReport(state);}
            }

            @Override
            public void onChargeState(ChargeState state, ChargeGoingReason reason) {
                if(ecoRobotListener != null){ecoRobotListener.onChargeState(state,reason);}
            }

            @Override
            public void onBatteryInfo(String str) {
                if(ecoRobotListener != null){ecoRobotListener.onBatteryInfo(str);}
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if(ecoRobotListener != null){ecoRobotListener.onAppWorkMode(appWorkMode);}
            }

            @Override
            public void offLine() {
                if(ecoRobotListener != null){ecoRobotListener.offLine();}
            }

            @Override
            public void onErr(ArrayList<DeviceErr> deviceErrArr) {
                if(ecoRobotListener != null){ecoRobotListener.onErr(deviceErrArr);}
            }

            @Override
            public void onActionError(int error, String workMode, String policy) {
                if(ecoRobotListener != null){ecoRobotListener.onActionError(error,workMode,policy);}
            }

            @Override
            public void onPowerOff(String reason,PowerOffReason powerOffReason) {
                if(ecoRobotListener != null){ecoRobotListener.onPowerOff(reason,powerOffReason);}
            }

            @Override
            public void onChargeGoingFail(boolean isFail) {
                if(ecoRobotListener != null){ecoRobotListener.onChargeGoingFail(isFail);}
            }

            @Override
            public void onEvent(EventType event) {
                if(ecoRobotListener != null){ecoRobotListener.onEvent(event);}
            }

            @Override
            public void onWaterBoxInfo(String state) {
                if(ecoRobotListener != null){ecoRobotListener.onWaterBoxInfo(state);}
            }

            @Override
            public void onDustCase(String state) {
                if(ecoRobotListener != null){ecoRobotListener.onDustCase(state);}
            }
        });
    }

    @Override
    public void setListener(final EcoRobotListener ecoRobotListener) {
        // Always throws, making the EcoAllRobotListener overload the only way to register events
        // on this model and its subclasses; callers holding a plain EcoRobotListener must adapt it
        // first.
        throw new RuntimeException("please use EcoAllRobotListener");
    }

    @Override
    public void SetTime(long timestramp, int ms, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.SetTime_old(timestramp, ms, responseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> responseListener) {
        ecoRobotProtocol2.GetBatteryInfo(responseListener);
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol2.Move(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> responseListener) {
        ecoRobotProtocol2.GetChargeState(responseListener);
    }

    @Override
    public void Charge(boolean isOn, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.Charge(isOn, responseListener);
    }

    @Override
    public void GetVersion(final String pk, final  EcoRobotResponseListener<String> responseListener) {
        ecoRobotProtocol2.GetVersion(pk,responseListener);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> responseListener) {
        ecoRobotProtocol2.GetLifeSpan(componentType,responseListener);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.ResetLifeSpan(componentType, responseListener);
    }

    /**
     * Written only by GetLogs and kept afterwards, so later Log pushes keep going to the most
     * recent GetLogs caller.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;
    @Override
    public void GetLogs(int getCount, final EcoRobotResponseListener<ArrayList<DeviceLog>> responseListener) {
        // Stored before the request goes out, so that a Log push replying to it finds the listener
        // already set.
        logResponseListener = responseListener;
        ecoRobotProtocol2.GetLogs_old(getCount, responseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.EmptyLog(responseListener);
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> responseListener) {
        ecoRobotProtocol2.GetSched(responseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.AddSched(schedule,responseListener);
    }

    @Override
    public void ModSched(String schId, Schedule schedule, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.ModSched(schId,schedule,responseListener);
    }

    @Override
    public void DelSched(String schId, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.DelSched(schId,responseListener);
    }

    @Override
    public void Clean(CleanType cleanType,CleanSpeed cleanSpeed,CleanAction cleanAction, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.Clean(cleanType,cleanSpeed,cleanAction, responseListener);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> responseListener) {
        ecoRobotProtocol2.GetCleanState(responseListener);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> responseListener) {
        ecoRobotProtocol2.GetCleanSum(responseListener);
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> responseListener) {
        ecoRobotProtocol2.GetCleanLogs(count, responseListener);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> responseListener) {
        // Sends a PlaySound request with the fixed argument "0" and passes the caller's listener
        // through.
        ecoRobotProtocol2.PlaySound("0",responseListener);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> responseListener) {
        ecoRobotProtocol2.GetBlockTime(responseListener);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.SetBlockTime(blockTime,responseListener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> responseListener) {
        ecoRobotProtocol2.GetOnOff(switchType,responseListener);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean on, EcoRobotResponseListener<Object> responseListener) {
        ecoRobotProtocol2.SetOnOff(switchType,on,responseListener);
    }

    @Override
    public void GetLowBatteryValue(EcoRobotResponseListener<Integer> responseListener) {
        // Answered locally with the constant 20, with no device round trip; nothing happens for a
        // null listener.
        if(responseListener != null){responseListener.onResult(20);}
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> responseListener) {
        // Goes through the WuKong protocol object on the shared IOTXmppDevice.
        ecoCommonRobot.GetNetInfo(responseListener);
    }

    @Override
    public void GetWaterBoxInfo(final EcoRobotResponseListener<Boolean> responseListener) {
        ecoRobotProtocol2.GetWaterBoxInfo(responseListener);
    }

    @Override
    public void SetWaterPermeability(int waterAmount, EcoRobotResponseListener<Object> responseListener) {
        // The amount is passed through unchanged, with no range check here; any validation happens
        // in the protocol.
        ecoRobotProtocol2.SetWaterPermeability(waterAmount,responseListener);
    }

    @Override
    public void GetWaterPermeability(EcoRobotResponseListener<Integer> responseListener) {
        // Pulls the value on request. Pushed changes arrive separately through the
        // WaterPermeability branch of the adapter as onWaterPermeability.
        ecoRobotProtocol2.GetWaterPermeability(responseListener);
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> responseListener) {
        ecoCommonRobot.GetWKVer(responseListener);
    }

    @Override
    public void Destroy() {
        // Destroys the shared IOTXmppDevice used by both protocol objects, so no further commands
        // should be made on this instance.
        iotXmppDevice.Destroy();
    }

}
