/*
 * Keeps one robot controller per device serial and routes every event from every controller to a
 * single listener that all of them share. getDR95 parses an identifier of the form serial@class.
 * It returns the cached controller for the serial, or builds a new one whose device type comes
 * from the class prefix and stores it. Each new controller gets an anonymous listener that
 * forwards each callback to the static mListener when set, so setmListener on any instance
 * redirects events from all cached devices. clear empties the cache, the listener and currentSn
 * for all instances at once.
 */
package com.elnolor.ecosphere.anbot.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DR95a;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class DR95Manager extends DR95a {
    /**
     * Static, so it is shared by all controllers; callbacks that arrive while it is null are
     * dropped.
     */
    private static EcoRobotListener mListener;
    /**
     * Serial of the most recently created controller; a cache hit in getDR95 does not update it.
     */
    public static String currentSn;

    public EcoRobotListener getmListener() {
        return mListener;
    }

    /**
     * Setting it through any controller replaces the listener set earlier through another one.
     */
    public void setmListener(EcoRobotListener mListener) {
        DR95Manager.mListener = mListener;
    }

    /**
     * Keyed by the part of the identifier before '@', so identifiers that differ only after it
     * share one controller.
     */
    private static Map<String, DR95Manager> devices = new HashMap<String, DR95Manager>();

    public static DR95Manager getDR95(Context context, String sn) {

        if (devices == null) {
            devices = new HashMap<String, DR95Manager>();
        }

        DR95Manager dr95;
        // An empty or null identifier yields null instead of a controller.
        if (TextUtils.isEmpty(sn)) {
            return null;
        }
        String[] tmpSns = sn.split("@");
        dr95 = devices.get(tmpSns[0]);
        if (dr95 == null) {
            IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
            // The part after '@' picks the type by prefix, e.g. "ABC@113x" gives the DR95
            // international type under key "ABC". A prefix matching none of the three leaves the
            // type at whatever IOTDeviceInfo holds by default.
            if (tmpSns[1].startsWith("113")) {
                iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DR95_International;
            } else if (tmpSns[1].startsWith("118")) {
                iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DR96_International;
            } else if (tmpSns[1].startsWith("117")) {
                iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DR98_International;
            }
            iotDeviceInfo.sn = tmpSns[0];
            currentSn = iotDeviceInfo.sn;
            // The client is taken from IOTClient.getInstance for the given context and passed with
            // the device info to the constructor.
            IOTClient iotClient = IOTClient.getInstance(context);
            dr95 = new DR95Manager(iotClient, iotDeviceInfo,
                    new EcoRobotListener() {
                        // Each forwarding method reads mListener at call time, so a listener set
                        // after the controller was built still receives its events.
                        @Override
                        public void onLine() {
                            if (mListener != null)
                                mListener.onLine();
                        }

                        @Override
                        public void offLine() {
                            if (mListener != null)
                                mListener.offLine();
                        }

                        @Override
                        public void onRecevieCtl(Element xml) {
                            if (mListener != null)
                                mListener.onRecevieCtl(xml);

                        }

                        @Override
                        public void onBatteryInfo(String battery) {
                            if (mListener != null)
                                mListener.onBatteryInfo(battery);
                        }

                        @Override
                        public void onPowerOff(String sn, PowerOffReason reason) {
                            if (mListener != null)
                                mListener.onPowerOff(sn, reason);
                        }

                        @Override
                        public void onChargeGoingFail(boolean isFail) {
                            if (mListener != null)
                                mListener.onChargeGoingFail(isFail);
                        }

                        @Override
                        public void onChargeState(ChargeState cs, ChargeGoingReason reason) {
                            if (mListener != null)
                                mListener.onChargeState(cs, reason);
                        }

                        @Override
                        public void onLifeSpan(ComponentLifespan lifespan) {
                            if (mListener != null)
                                mListener.onLifeSpan(lifespan);
                        }

                        @Override
                        public void onCleanReport(CleanState cs) {
                            if (mListener != null)
                                mListener.onCleanReport(cs);
                        }

                        @Override
                        public void onSched(ArrayList<Schedule> sched) {
                            if (mListener != null)
                                mListener.onSched(sched);
                        }

                        @Override
                        public void onErr(ArrayList<DeviceErr> err) {
                            if (mListener != null)
                                mListener.onErr(err);
                        }

                        @Override
                        public void onMapSt(MapBuildState mapSt) {
                            if (mListener != null)
                                mListener.onMapSt(mapSt);
                        }

                        @Override
                        public void onCleanStatistics(
                                CleanStatistics cleanStatistics) {
                            if (mListener != null)
                                mListener
                                        .onCleanStatistics(cleanStatistics);
                        }

                        @Override
                        public void onRobotPosionChange(
                                DevicePosition devicePosition) {
                            if (mListener != null)
                                mListener
                                        .onRobotPosionChange(devicePosition);

                        }

                        @Override
                        public void onRobotChargePosionChange(Position position) {
                            if (mListener != null)
                                mListener
                                        .onRobotChargePosionChange(position);

                        }

                        @Override
                        public void onAppWorkMode(AppWorkMode appWorkMode) {
                            if (mListener != null)
                                mListener.onAppWorkMode(appWorkMode);
                        }

                        // Action failures pass through with their id, type and error text
                        // unchanged.
                        @Override
                        public void onActionError(int actionId,
                                                  String actionType, String error) {
                            if (mListener != null)
                                mListener.onActionError(actionId, actionType,
                                        error);
                        }

                        @Override
                        public void onEvent(EventType eventType) {
                            if (mListener != null)
                                mListener.onEvent(eventType);
                        }

                        @Override
                        public void onWaterBoxInfo(String waterBoxInfo) {
                            if (mListener != null) {
                                mListener.onWaterBoxInfo(waterBoxInfo);
                            }
                        }

                        // Dust and water-box reports are forwarded as plain strings, like battery
                        // info.
                        @Override
                        public void onDustCase(String dust){
                            if(mListener != null){
                                mListener.onDustCase(dust);
                            }
                        }

                    }, context);
            // Reached only on a cache miss, so later calls with the same serial return this object
            // and their context is not used.
            devices.put(tmpSns[0], dr95);
        }
        return dr95;
    }


    public DR95Manager(IOTClient client, IOTDeviceInfo iotDeviceInfo,
                       EcoRobotListener iecoRobotListener, Context context) {
        // The listener is handed to the base class through setListener after super has received
        // the client, device info and context.
        super(client, iotDeviceInfo, context);
        setListener(iecoRobotListener);
    }

    /**
     * This instance method resets static state, so it empties the cache and the listener for every
     * controller, and the next getDR95 builds fresh ones.
     */
    public void clear() {
        if (devices != null)
            devices.clear();
        if (mListener != null) {
            mListener = null;
        }
        currentSn = null;

    }

}
