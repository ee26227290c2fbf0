/*
 * Presents one robot through EcoAllRobot, passing almost every command straight to an
 * EcoRobotProtocol2 built on its own IOTXmppDevice. The constructor must run first, since it
 * creates both objects. setListener installs an adapter on the protocol. The adapter forwards
 * device events to the caller's listener, except for "Log" control messages. It turns each of
 * those into a DeviceLog list and hands it to the listener saved by the latest GetLogs call. So
 * log replies reach a caller only once setListener has installed the adapter. Destroy ends use of
 * the device.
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

public class Mini2 extends EcoAllRobot{
    IOTXmppDevice iotXmppDevice;
    EcoRobotProtocol2 ecoRobotProtocol2;
    Context context;
    /**
     * Replaced by each GetLogs call and read by the adapter when a Log control arrives, so the
     * parsed log goes to whichever caller asked last.
     */
    EcoRobotResponseListener<ArrayList<DeviceLog>> logResponseListener;

    /**
     * Gives the same arguments to EcoAllRobot, then builds a separate IOTXmppDevice and a protocol
     * bound to it. Every command below goes through that protocol.
     */
    public Mini2(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context){
        super(iotClient,deviceInfo,context);
        this.context = context;
        iotXmppDevice = new IOTXmppDevice(iotClient, deviceInfo, context);
        ecoRobotProtocol2 = new EcoRobotProtocol2(iotXmppDevice, context);

    }

    /**
     * The argument must also implement EcoRobotListener. Otherwise the cast throws
     * ClassCastException before any listener is installed.
     */
    @Override
    public void setListener(EcoAllRobotListener ecoAllRobotListener) {
        this.setListener((EcoRobotListener) ecoAllRobotListener);
    }

    @Override
    public void setListener(EcoRobotListener ecoRobotListener) {
        // Registers an adapter rather than the caller's listener, so that Log controls can be
        // intercepted. Every other callback checks ecoRobotListener for null before forwarding, so
        // passing null simply drops those events.
        ecoRobotProtocol2.SetListener(new EcoRobotListener() {
            @Override
            public void onRecevieCtl(Element element) {
                // DOM getAttribute returns an empty string when td is absent, so such controls
                // fall through without error. Only td "Log" is handled, and all other controls are
                // ignored here.
                String td = element.getAttribute("td");
                if (td.equals("Log")) {
                    // Each Log control yields a list of exactly one entry, built from its evt and
                    // t attributes.
                    ArrayList<DeviceLog> list = new ArrayList<>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(element, "evt");
                    String t = DomUtils.getInstance().getNodeAttribute(element, "t");
                    // Long.valueOf throws NumberFormatException when t is null or not a decimal
                    // number; e.g. t="1500" gives time 1500. Any exception here reports comErr and
                    // returns, so onResult never receives a half-filled entry.
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        deviceLog.time = Long.valueOf(t);
                        list.add(deviceLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (logResponseListener != null) {
                            logResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        }
                        return;
                    }
                    // With no GetLogs listener registered, the parsed entry is discarded.
                    if (logResponseListener != null) {
                        logResponseListener.onResult(list);
                    }
                }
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
            public void onLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLifeSpan(componentLifespan);
                }
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
                }
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onCleanReport(cleanState);
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeState(chargeState,chargeGoingReason);
                }
            }

            @Override
            public void onBatteryInfo(String s) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onBatteryInfo(s);
                }
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onAppWorkMode(appWorkMode);
                }
            }

            @Override
            public void offLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.offLine();
                }
            }

            @Override
            public void onErr(ArrayList<DeviceErr> arrayList) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(arrayList);
                }
            }

            @Override
            public void onActionError(int c, String code, String msg) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onActionError(c,code,msg);
                }
            }

            @Override
            public void onPowerOff(String softVersion, PowerOffReason powerOffReason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onPowerOff(softVersion,powerOffReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean enable) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeGoingFail(enable);
                }
            }

            // Water box and dust case reports stop here and never reach the caller's listener.
            @Override
            public void onWaterBoxInfo(String s) {
                //空实现
            }

            @Override
            public void onDustCase(String s) {
                //空实现
            }

            @Override
            public void onSched(ArrayList<Schedule> arrayList) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onSched(arrayList);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onEvent(eventType);
                }
            }
        });

    }

    /**
     * Calls SetTime_Protocol for this command. The commands that follow hand their arguments to
     * the protocol method of the same name unchanged.
     */
    @Override
    public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetTime_Protocol(time,timeZone,ecoRobotResponseListener);
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetTime(ecoRobotResponseListener);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetBatteryInfo(ecoRobotResponseListener);
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol2.Move(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetChargeState(ecoRobotResponseListener);
    }

    @Override
    public void Charge(boolean isCharge, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.Charge(isCharge,ecoRobotResponseListener);
    }

    @Override
    public void GetVersion(String module, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetVersion(module,ecoRobotResponseListener);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetLifeSpan(componentType,ecoRobotResponseListener);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.ResetLifeSpan(componentType,ecoRobotResponseListener);
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // Saves the listener before sending so the adapter can deliver incoming Log controls to
        // it. The same listener is also passed to the protocol's GetLogs.
        logResponseListener = ecoRobotResponseListener;
        ecoRobotProtocol2.GetLogs(count,ecoRobotResponseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.EmptyLog(ecoRobotResponseListener);

    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetSched(ecoRobotResponseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.AddSched(schedule,ecoRobotResponseListener);
    }

    @Override
    public void ModSched(String schedId, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.ModSched(schedId,schedule,ecoRobotResponseListener);
    }

    @Override
    public void DelSched(String schedId, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.DelSched(schedId,ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.Clean(cleanType,cleanSpeed,cleanAction,ecoRobotResponseListener);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanState(ecoRobotResponseListener);
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetError(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanSum(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetCleanLogs(count,ecoRobotResponseListener);
    }

    /**
     * Implemented as the protocol's PlaySound with the sound argument "0".
     */
    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.PlaySound("0",ecoRobotResponseListener);
    }
    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetBlockTime(ecoRobotResponseListener);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetBlockTime(blockTime,ecoRobotResponseListener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        ecoRobotProtocol2.GetOnOff(switchType,ecoRobotResponseListener);
    }

    @Override
    public void SetOnOff(SwitchType switchType, boolean isOn, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol2.SetOnOff(switchType,isOn,ecoRobotResponseListener);
    }

    /**
     * Destroys the IOTXmppDevice that the protocol uses for every command, so this call belongs at
     * the end of this object's use.
     */
    @Override
    public void Destroy() {
        iotXmppDevice.Destroy();
    }

    /**
     * Answers immediately on the calling thread with the fixed value 20, without contacting the
     * device. A null listener makes this a no-op.
     */
    @Override
    public void GetLowBatteryValue(EcoRobotResponseListener<Integer> ecoRobotResponseListener) {
        if (ecoRobotResponseListener != null) {
            ecoRobotResponseListener.onResult(20);
        }
    }
}
