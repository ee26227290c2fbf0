/*
 * Adapts the air-clean robot to the EcoAllRobot API. Every robot command is forwarded to a single
 * EcoRobotAirCleanProtocol built on an IOTMqDevice, except the PM2.5 and purify-log queries, which
 * go to a PurifyDataUtil instead. The constructor wires the device, the protocol and the data
 * helper once, and they stay in place until Destroy releases the device. No call returns its
 * outcome; each one reports through the EcoRobotResponseListener or PurifyLogsListener it is
 * given, either with onResult or with onErr and an error code.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTMqDevice;
import com.elnolor.lib_iot_client.PurifyLogsListener;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotAirCleanProtocol;

import java.util.ArrayList;

/**
 * 空气净化机器人: an MQ device (commands over devmanager.do, reports over MQTT) speaking the
 * air-clean protocol; PM2.5 and purify logs come from the cloud through PurifyDataUtil.
 */
public class AA30 extends EcoAllRobot {
    /**
     * Holds the application context taken from the constructor's argument, while the helpers below
     * are handed that argument as given.
     */
    Context context;
    /**
     * The MQ transport that airCleanProtocol is built on; Destroy releases it and nothing else.
     */
    IIOTDevice iotDevice;
    /**
     * Receives every robot command of this class as well as both kinds of listener set here.
     */
    EcoRobotAirCleanProtocol airCleanProtocol;
    /**
     * Serves GetPM25 and the two purify-log queries, which do not pass through iotDevice or the
     * protocol.
     */
    PurifyDataUtil purifyDataUtil;

    /**
     * The order is required: super runs first, and the device must exist before the protocol that
     * wraps it. GetPM25 later reads the serial number and device type from _deviceInfo.
     */
    public AA30(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);
        this.context = context.getApplicationContext();
        // Each AA30 object gets its own IOTMqDevice, so two robots built from the same device info
        // hold separate transports.
        iotDevice = new IOTMqDevice(iotClient, iotDeviceInfo, context);
        airCleanProtocol = new EcoRobotAirCleanProtocol(iotDevice, context);
        purifyDataUtil = new PurifyDataUtil(context);
    }

    /**
     * Both listener overloads hand the object to the protocol's SetListener, so device reports
     * reach the caller through the protocol rather than through this class.
     */
    @Override
    public void setListener(EcoAllRobotListener listener) {
        airCleanProtocol.SetListener(listener);
    }

    @Override
    public void setListener(EcoRobotListener listener) {
        airCleanProtocol.SetListener(listener);
    }

    /**
     * infoId is passed to the protocol unchanged, and the version text arrives in callBack.
     */
    @Override
    public void GetVersion(String infoId, EcoRobotResponseListener<String> callBack) {
        airCleanProtocol.GetVersion_Protocol(infoId, callBack);
    }

    /**
     * All six arguments go to the protocol as given, so how empty or null cleanPoints and
     * roomNames are treated is decided there.
     */
    @Override
    public void AirClean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction,
                         String[] cleanPoints, ArrayList<Position> roomNames, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.AirClean_Protocol(cleanType, cleanSpeed, cleanAction, cleanPoints, roomNames, callBack);
    }

    @Override
    public void GetAirCleanState(EcoRobotResponseListener<CleanState> callBack) {
        airCleanProtocol.GetAirCleanState_Protocol(callBack);
    }

    /**
     * For both log queries, page is forwarded unchanged.
     */
    @Override
    public void GetAirCleanLogs(int page, EcoRobotResponseListener<ArrayList<CleanStatistics>> callBack) {
        airCleanProtocol.GetAirCleanLogs_Protocol(page, callBack);
    }

    @Override
    public void GetAirQualityLogs(int page, EcoRobotResponseListener<ArrayList<AirQuality>> callBack) {
        airCleanProtocol.GetAirQualityLogs_Protocol(page, callBack);
    }

    @Override
    public void GetAirQuality(EcoRobotResponseListener<AirQuality> callBack) {
        airCleanProtocol.GetAirQuality_Protocol(callBack);
    }

    @Override
    public void GetAirCleanSum(EcoRobotResponseListener<CleanSum> callBack) {
        airCleanProtocol.GetAirCleanSum(callBack);
    }

    @Override
    public void SetAirCleanSpeed(CleanSpeed v, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetAirCleanSpeed(v, callBack);
    }

    @Override
    public void GetAirCleanSpeed(EcoRobotResponseListener<CleanSpeed> callBack) {
        airCleanProtocol.GetAirCleanSpeed(callBack);
    }

    /**
     * Judging by their listener types, SetAirCleanPoint and AddAirCleanPoint answer with a point
     * list, while UpdateAirCleanPoint and DelAirCleanPoint only report success or an error.
     */
    @Override
    public void SetAirCleanPoint(ArrayList<AirCleanPoint> v, EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
        airCleanProtocol.SetAirCleanPoint(v, callBack);
    }

    @Override
    public void AddAirCleanPoint(ArrayList<AirCleanPoint> v, EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
        airCleanProtocol.AddAirCleanPoint(v, callBack);
    }

    @Override
    public void GetAirCleanPoint(EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
        airCleanProtocol.GetAirCleanPoint(callBack);
    }

    /**
     * GetAirCleanPointState and DelAirCleanPoint name points by a String array, while the set, add
     * and update calls take whole AirCleanPoint objects.
     */
    @Override
    public void GetAirCleanPointState(String[] v, EcoRobotResponseListener<ArrayList<AirCleanPoint>> callBack) {
        airCleanProtocol.GetAirCleanPointState(v, callBack);
    }

    @Override
    public void UpdateAirCleanPoint(ArrayList<AirCleanPoint> v, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.UpdateAirCleanPoint(v, callBack);
    }

    @Override
    public void DelAirCleanPoint(String[] v, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.DelAirCleanPoint(v, callBack);
    }

    @Override
    public void GetIonSterilizeState(EcoRobotResponseListener<WorkInfo> callBack) {
        airCleanProtocol.GetIonSterilizeState(callBack);
    }

    /**
     * autoCharge is forwarded unchanged, and the charge state is read separately with
     * GetChargeState.
     */
    @Override
    public void Charge(boolean autoCharge, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.Charge_Protocol(autoCharge, callBack);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> callBack) {
        airCleanProtocol.GetChargeState_Protocol(callBack);
    }

    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> callBack) {
        airCleanProtocol.GetBatteryInfo_Protocol(callBack);
    }

    /**
     * This is the only command here without a callback, so the caller learns of neither success
     * nor an error.
     */
    @Override
    public void Move(MoveAction moveAction) {
        airCleanProtocol.Move_Protocol(moveAction);
    }

    /**
     * GetLifeSpan and ResetLifeSpan each address one component per call, chosen by componentType.
     */
    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> callBack) {
        airCleanProtocol.GetLifeSpan_Protocol(componentType, callBack);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.ResetLifeSpan_Protocol(componentType, callBack);
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> callBack) {
        airCleanProtocol.GetError_Protocol(callBack);
    }

    @Override
    public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> callBack) {
        airCleanProtocol.GetDevicePosition_Protocol(callBack);
    }

    @Override
    public void GetChargerPos(EcoRobotResponseListener<Position> callBack) {
        airCleanProtocol.GetChargerPos_Protocol(callBack);
    }

    @Override
    public void GetMapSt(EcoRobotResponseListener<MapBuildState> callBack) {
        airCleanProtocol.GetMapSt_Protocol(callBack);
    }

    @Override
    public void ClearMap(EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.ClearMap_Protocol(callBack);
    }

    @Override
    public void IfHaveMap(EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.IfHaveMap_Protocol(callBack);
    }

    @Override
    public void GetLogs(int page, EcoRobotResponseListener<ArrayList<DeviceLog>> callBack) {
        airCleanProtocol.GetLogs_Protocol(page, callBack);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.EmptyLog_Protocol(callBack);
    }

    /**
     * AddSched takes a new Schedule, while ModSched and DelSched name an existing schedule by the
     * key k.
     */
    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> callBack) {
        airCleanProtocol.GetSched_Protocol(callBack);
    }

    @Override
    public void AddSched(Schedule v, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.AddSched_Protocol(v, callBack);
    }

    @Override
    public void ModSched(String k, Schedule v, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.ModSched_Protocol(k, v, callBack);
    }

    @Override
    public void DelSched(String k, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.DelSched_Protocol(k, callBack);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> callBack) {
        airCleanProtocol.GetBlockTime_Protocol(callBack);
    }

    @Override
    public void SetBlockTime(BlockTime block, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetBlockTime_Protocol(block, callBack);
    }

    /**
     * GetOnOff and SetOnOff each address one switch per call, chosen by its SwitchType.
     */
    @Override
    public void GetOnOff(SwitchType type, EcoRobotResponseListener<Boolean> callBack) {
        airCleanProtocol.GetOnOff(type, callBack);
    }

    @Override
    public void SetOnOff(SwitchType type, boolean on, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetOnOff(type, on, callBack);
    }

    @Override
    public void GetTimeOffState(EcoRobotResponseListener<TimeOffState> callBack) {
        airCleanProtocol.GetTimeOffState(callBack);
    }

    @Override
    public void SetTimeOffState(TimeOffState state, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetTimeOffState(state, callBack);
    }

    @Override
    public void PlaySound(String id, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.PlaySound_Protocol(id, callBack);
    }

    @Override
    public void SetVolume(int value, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetVolume(value, callBack);
    }

    @Override
    public void GetVolume(EcoRobotResponseListener<Integer> callBack) {
        airCleanProtocol.GetVolume(callBack);
    }

    @Override
    public void SetMute(boolean isEnable, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetMute(isEnable, callBack);
    }

    @Override
    public void GetMute(EcoRobotResponseListener<Boolean> callBack) {
        airCleanProtocol.GetMute(callBack);
    }

    @Override
    public void GetActiveLanguage(EcoRobotResponseListener<Language> callBack) {
        airCleanProtocol.GetActiveLanguage_Protocol(callBack);
    }

    @Override
    public void SetActiveLanguage(Language language, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetActiveLanguage_Protocol(language, callBack);
    }

    @Override
    public void GetLanguages(EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> callBack) {
        airCleanProtocol.GetLanguages_Protocol(callBack);
    }

    /**
     * time and timeZone go to the protocol unchanged, and GetTime reads the device time back as a
     * DeviceTime.
     */
    @Override
    public void SetTime(long time, int timeZone, EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.SetTime_Protocol(time, timeZone, callBack);
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> callBack) {
        airCleanProtocol.GetTime(callBack);
    }

    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.FactoryReset_Protocol(callBack);
    }

    @Override
    public void GetUpdateStatus(EcoRobotResponseListener<UpdateStatus> cb) {
        airCleanProtocol.GetUpdateStatus(cb);
    }

    /**
     * The public name differs from the protocol method it uses, UpdateFirmware; GetUpdateStatus
     * above reads the update status.
     */
    @Override
    public void StartFirmwareUpdate(EcoRobotResponseListener<Object> callBack) {
        airCleanProtocol.UpdateFirmware(callBack);
    }

    /**
     * Bypasses the protocol: purifyDataUtil looks the value up by this robot's serial number and
     * the class of its device type, both taken from _deviceInfo.
     */
    @Override
    public void GetPM25(String cCleanLevel, String cPM25, EcoRobotResponseListener<AirQuality> callBack) {
        purifyDataUtil.GetPM25(_deviceInfo.sn, _deviceInfo.iotDeviceType.getCls(), callBack);
    }

    /**
     * Unlike GetPM25, the id and type come from the caller rather than from _deviceInfo, and the
     * logs go to a PurifyLogsListener.
     */
    @Override
    public void GetPurifyStartLogs(String id, IOTDeviceType type, long startTime, long endTime, boolean asc, int count, PurifyLogsListener callBack) {
        purifyDataUtil.GetPurifyStartLogs(id, type, startTime, endTime, asc, count, callBack);
    }

    /**
     * Takes the same arguments as GetPurifyStartLogs and is served by the same helper, but for
     * finished logs.
     */
    @Override
    public void GetPurifyFinishedLogs(String id, IOTDeviceType type, long startTime, long endTime, boolean asc, int count, PurifyLogsListener callBack) {
        purifyDataUtil.GetPurifyFinishedLogs(id, type, startTime, endTime, asc, count, callBack);
    }

    /**
     * Only iotDevice is released here; airCleanProtocol and purifyDataUtil are left as they are.
     */
    @Override
    public void Destroy() {
        iotDevice.Destroy();
    }
}
