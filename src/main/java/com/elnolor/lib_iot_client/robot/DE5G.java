/*
 * Drives one robot model over an MQ device connection, with a JSON protocol for time zone, version
 * and network queries. The constructor builds both protocol objects on the same IOTMqDevice, so
 * every command goes through that one connection. Adding or changing a schedule first pushes the
 * time zone with SetTZ and sends the schedule only if that call succeeds. Map monitoring and time
 * setting do nothing here, and clean logs are fetched from the server.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTLB;
import com.elnolor.lib_iot_client.IOTMqDevice;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongMqProtocol_json;

import java.util.ArrayList;
import java.util.Calendar;

public class DE5G extends DR930{
    /**
     * JSON protocol built on the same MQ device as ecoRobotProtocol.
     */
    EcoRobotWuKongMqProtocol_json ecoCommonRobot_json;

    public DE5G(IOTClient client, IOTDeviceInfo _iotDeviceInfo, Context context) {
        super(client, _iotDeviceInfo, context);
        // Reassigns the inherited device and protocol after super, so both protocol objects share
        // this MQ connection.
        iotDevice = new IOTMqDevice(client,_iotDeviceInfo, context);
        ecoRobotProtocol = new EcoRobotProtocol(iotDevice,context);
        ecoCommonRobot_json = new EcoRobotWuKongMqProtocol_json(iotDevice,context);
    }


    @Override
    public void StartMonitorMapChange() {

    }

    @Override
    public void StopMonitorMapChange() {

    }

    @Override
    public void AddSched(final Schedule sched , final EcoRobotResponseListener<Object> ecoRobotResponseListener) {

        // The time zone is sent in minutes east of UTC: a fixed 480 when the stored host key
        // matches the China entry, otherwise taken from the phone.
        int timeZone ;
        if(IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
            timeZone = 480;
        }else {
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.getTimeZone().getRawOffset();
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            // Raw offset plus current DST offset, both in milliseconds, divided down to minutes;
            // for example 3600000 + 3600000 = 7200000 gives 120.
            timeZone = (zoneOffset + dstOffset)/60000;
        }

        // The schedule is sent only after the time zone is accepted; a time zone error goes
        // straight to the caller and no schedule request is made.
        ecoCommonRobot_json.SetTZ("",timeZone,null,new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                ecoRobotProtocol.AddSched_Protocol(sched,ecoRobotResponseListener);
            }

            @Override
            public void onErr(int code, String status) {
                ecoRobotResponseListener.onErr(code,status);
            }
        });
    }

    @Override
    public void ModSched(final String name, final Schedule modSched, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {

        int timeZone ;
        if(IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
            timeZone = 480;
        }else {
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.getTimeZone().getRawOffset();
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            timeZone = (zoneOffset + dstOffset)/60000;
        }

        // Same order as AddSched: time zone first, then the modification by name.
        ecoCommonRobot_json.SetTZ("",timeZone,null,new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                ecoRobotProtocol.ModSched_Protocol(name, modSched, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int code, String status) {
                ecoRobotResponseListener.onErr(code,status);
            }
        });

    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> ecoRobotResponseListener){
        ecoCommonRobot_json.GetWKVer(ecoRobotResponseListener);
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotResponseListener){
        ecoCommonRobot_json.GetNetInfo(ecoRobotResponseListener);
    }

    /**
     * Both SetTime overloads are empty, so their listeners never receive a result or an error.
     */
    @Override
    public void SetTime(long timeStamp,int tz, EcoRobotResponseListener<Object> ecoRobotResponseListener) {

    }

    @Override
    public void SetTime(long timeutcmillis,int deviceUntil, int localUntil, EcoRobotResponseListener<Object> ecoRobotResponseListener) {

    }
    @Override
    public void GetCleanLogsFromServer(final EcoRobotResponseListener<ArrayList<CleanLog>> ecoRobotResponseListener) {
       // A new CleanDataUtil is made on each call and looks the logs up by the device info's sn
       // and resource.
       new CleanDataUtil(context).GetCleanLogsFromServer(getIotDeviceInfo().sn, getIotDeviceInfo().resource, ecoRobotResponseListener);
    }

    @Override
    public void GetLastCleanLogFromServer(final EcoRobotResponseListener<CleanLog> ecoRobotResponseListener) {
       new CleanDataUtil(context).GetLastCleanLogFromServer(getIotDeviceInfo().sn, getIotDeviceInfo().resource, ecoRobotResponseListener);
    }
}
