/*
 * Keeps one manager per device name in a static cache, each wrapping a robot object built from the
 * device's jid plus a relay listener. getDR930 derives the device info from the jid, creates the
 * robot and caches the manager. Callers then add watchers with registerListener. Robot callbacks
 * reach the relay, which finds the watcher list kept for it in the static listener map and calls
 * each watcher in order. Removing the last watcher, or calling Destroy directly, empties that
 * list, drops the manager from both maps and destroys the robot, so a later getDR930 builds a
 * fresh one.
 */
package com.elnolor.ecosphere.debot930.manager;

import android.content.Context;

import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanInfo;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoAllRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotFactory;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 *
 * DR930管理类
 *
 */
public class DR930Manager {
    /**
     * Copied from the device info's name, which is the same string getDR930 uses as the devices
     * key. Destroy removes the cache entry by this value, so the two must stay equal.
     */
    private String sn;
    /**
     * Created by EcoRobotFactory in the constructor and released by Destroy. It is public, so
     * callers can send commands to it directly.
     */
    public EcoAllRobot robot;
    private IOTClient currentClient;
    private IOTDeviceInfo currentDeviceInfo;
    /**
     * The relay built in getDR930. It serves as this manager's key in mapListeners and as the
     * monitor that registerListener and unregisterListener lock.
     */
    private EcoAllRobotListener ecoAllRobotListener;

    /**
     * The listener is attached right after the robot is created, so every event the robot reports
     * goes through the relay. The sn field comes from the info's name, not from its sn field.
     */
    private DR930Manager(IOTClient currentClient, IOTDeviceInfo currentDeviceInfo, EcoAllRobotListener ecoAllRobotListener, Context context) {
        robot = EcoRobotFactory.createEcoRobot(currentDeviceInfo, context);
        this.ecoAllRobotListener = ecoAllRobotListener;
        robot.setListener(this.ecoAllRobotListener);
        sn = currentDeviceInfo.name;
        this.currentDeviceInfo = currentDeviceInfo;
        this.currentClient = currentClient;
    }

    /**
     * A single static lock shared by every manager. The later relay callbacks lock it instead of
     * the relay itself.
     */
    private static final Object object = new Object();
    /**
     * A static map from each manager's relay to its watchers. registerListener creates each list
     * as a CopyOnWriteArrayList, so a dispatch loop walks a snapshot even if a watcher is added or
     * removed meanwhile.
     */
    private static Map<EcoAllRobotListener, List<RobotIOTListener>> mapListeners = new HashMap<>();
    /**
     * Created lazily on the first getDR930 call and keyed by device name; it is never reset to
     * null afterwards.
     */
    private static Map<String, DR930Manager> devices;

    /**
     * Returns the cached manager for the device's name, or builds one. For a device named "r1"
     * with jid "abc@x/y", a first call caches a new manager under "r1"; later calls return that
     * same object and ignore the context passed in.
     */
    public static DR930Manager getDR930(Context context, Device device) {

        // An empty or missing name becomes "", so every unnamed device shares the same cache key
        // and therefore the same manager.
        String resource = device.getPrivateData().getName();
        String path = device.getPrivateData().getJid();
        if (StringUtil.isEmpty(resource))
            resource = "";
        // Keeps the text before the first "@", for example "abc" from "abc@x/y". A jid with no "@"
        // is kept whole, and a null jid throws NullPointerException here.
        String realm = path.split("@")[0];
        if (devices == null)
            devices = new HashMap<>();

        // The lookup uses the name, not the jid, so two devices with equal names get the same
        // manager.
        DR930Manager manager = devices.get(resource);
        if (manager == null) {
            IOTDeviceInfo currentDeviceInfo = new IOTDeviceInfo();
            // The type is chosen by checking whether the jid contains the DE5G realm. Every other
            // class handed here (115, 8b0u60, ...) is driven as a DR930 and resource stays unset.
            if (!path.contains(IOTDeviceType.ECO_DEVICE_DE5G_International.getRealm())) {
                currentDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DR930;
            } else if (path.contains(IOTDeviceType.ECO_DEVICE_DE5G_International.getRealm())) {
                currentDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DE5G_International;
                // Takes the text after the last "/", so "abc@x/y" gives "y". A jid with no "/"
                // makes lastIndexOf return -1, and the whole jid is used.
                currentDeviceInfo.resource = path.substring(path.lastIndexOf("/") + 1);
            }
            // The info's name holds the cache key, while its sn holds the part of the jid before
            // "@". getSn returns the former.
            currentDeviceInfo.name = resource;
            currentDeviceInfo.sn = realm;
            IOTClient currentClient = IOTClient.getInstance(context);
            // Each callback of this anonymous relay forwards its arguments unchanged to the
            // watchers registered for this manager.
            manager = new DR930Manager(currentClient, currentDeviceInfo, new EcoAllRobotListener() {

                @Override
                public void onLine() {
                    // Inside the relay, this is the same object the manager keeps as
                    // ecoAllRobotListener, so the lookup finds the list that registerListener
                    // filled. An empty list returns before any lock is taken.
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        // Locking the relay shares a monitor with registerListener and
                        // unregisterListener, so adds and removes cannot interleave with this
                        // loop.
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onLine();
                            }
                        }
                    }
                }

                @Override
                public void offLine() {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.offLine();
                            }
                        }
                    }
                }

                // The raw DOM Element from the robot is handed on unparsed; each watcher reads it
                // itself.
                @Override
                public void onRecevieCtl(Element element) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onRecevieCtl(element);
                            }
                        }
                    }
                }

                @Override
                public void onBatteryInfo(String batteryInfo) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onBatteryInfo(batteryInfo);
                            }
                        }
                    }
                }

                // Both the power-off time text and the reason enum are passed through as received.
                @Override
                public void onPowerOff(String powerOffTime, PowerOffReason powerOffReason) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onPowerOff(powerOffTime, powerOffReason);
                            }
                        }
                    }
                }

                @Override
                public void onChargeGoingFail(boolean isChargeGoingFail) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onChargeGoingFail(isChargeGoingFail);
                            }
                        }
                    }
                }

                // The charge state and the reason for heading to the charger arrive together and
                // are forwarded as one call.
                @Override
                public void onChargeState(ChargeState state, ChargeGoingReason chargeGoingReason) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onChargeState(state, chargeGoingReason);
                            }
                        }
                    }
                }

                @Override
                public void onLifeSpan(ComponentLifespan componentLifespan) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onLifeSpan(componentLifespan);
                            }
                        }
                    }
                }

                @Override
                public void onCleanReport(CleanState cleanState) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onCleanReport(cleanState);
                            }
                        }
                    }
                }

                @Override
                public void onCleanFinished(CleanInfo cleanInfo) {
                    // Only the base class handles this event; registered watchers are not called,
                    // although RobotIOTListener declares onCleanFinished.
                    super.onCleanFinished(cleanInfo);
                }


                @Override
                public void onSched(ArrayList<Schedule> scheduleList) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onSched(scheduleList);
                            }
                        }
                    }
                }

                @Override
                public void onErr(ArrayList<DeviceErr> deviceErr) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onErr(deviceErr);
                            }
                        }
                    }
                }

                @Override
                public void onMapSt(MapBuildState mapSt) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (this) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onMapSt(mapSt);
                            }
                        }
                    }
                }

                @Override
                public void onCleanStatistics(CleanStatistics cleanStatistics) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        // From this callback on, the relay locks the static object shared by all
                        // managers rather than itself, so these loops are not serialised with
                        // registerListener or unregisterListener.
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onCleanStatistics(cleanStatistics);
                            }
                        }
                    }
                }

                @Override
                public void onRobotPosionChange(DevicePosition robotPosionChange) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onRobotPosionChange(robotPosionChange);
                            }
                        }
                    }
                }

                @Override
                public void onRobotChargePosionChange(Position robotChargePosionChange) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onRobotChargePosionChange(robotChargePosionChange);
                            }
                        }
                    }
                }

                @Override
                public void onAppWorkMode(AppWorkMode appWorkMode) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onAppWorkMode(appWorkMode);
                            }
                        }
                    }
                }

                // Forwards the error number, its text and the id of the failed action.
                @Override
                public void onActionError(int errorNumber, String error, String actionId) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onActionError(errorNumber, error, actionId);
                            }
                        }
                    }
                }

                @Override
                public void onEvent(EventType eventType) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onEvent(eventType);
                            }
                        }
                    }
                }

                @Override
                public void onWaterBoxInfo(String waterBoxInfo) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onWaterBoxInfo(waterBoxInfo);
                            }
                        }
                    }
                }

                @Override
                public void onDustCase(String dustCase) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onDustCase(dustCase);
                            }
                        }
                    }
                }

                // onUpdateResult, onSleepStatus and onMapSet are declared in RobotIOTListener, so
                // watchers receive them by their names there.
                @Override
                public void onUpdateResult(int result) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onUpdateResult(result);
                            }
                        }
                    }
                }

                @Override
                public void onSleepStatus(String sleepStatus) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onSleepStatus(sleepStatus);
                            }
                        }
                    }
                }

                @Override
                public void onMapSet(MapSet mapSet) {
                    if (mapListeners != null && mapListeners.get(this) != null) {
                        if (mapListeners.get(this).size() == 0)
                            return;
                        synchronized (object) {
                            List<RobotIOTListener> listeners = mapListeners.get(this);
                            for (RobotIOTListener listener : listeners) {
                                listener.onMapSet(mapSet);
                            }
                        }
                    }
                }


            }, context);
            // Cached under the same name that the constructor copied into sn, which lets Destroy
            // remove the right entry.
            devices.put(resource, manager);
        }
        return manager;
    }

    /**
     * Returns the device name used as the cache key, not the jid part that the device info stores
     * in its sn field.
     */
    public String getSn() {
        return sn;
    }

    public IOTDeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }

    /**
     * Creates the watcher list on first use, outside the lock, then adds the watcher under the
     * relay's monitor. Adding the same watcher twice makes it receive each event twice.
     */
    public void registerListener(RobotIOTListener robotIOTListener) {
        List<RobotIOTListener> list = mapListeners.get(ecoAllRobotListener);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mapListeners.put(ecoAllRobotListener, list);
        }
        synchronized (ecoAllRobotListener) {
            list.add(robotIOTListener);
        }
    }

    /**
     * Tears the manager down when there is no list or it is already empty, even if this watcher
     * was never registered.
     */
    public void unregisterListener(RobotIOTListener robotIOTListener) {
        List<RobotIOTListener> list = mapListeners.get(ecoAllRobotListener);
        if (list == null || list.size() == 0) {
            Destroy();
        } else {
            synchronized (ecoAllRobotListener) {
                // list.remove drops only the first matching entry, so a listener added twice
                // needs two unregister calls.
                list.remove(robotIOTListener);
                // Removing the last watcher destroys the manager and its robot, so a watcher that
                // later needs the device must call getDR930 again and register again.
                if (list.size() == 0)
                    Destroy();
            }
        }
    }

    /**
     * Clears the watcher list first, then drops the cache entry and the listener-map entry, and
     * finally destroys the robot. A caller still holding this manager has a destroyed robot
     * afterwards.
     */
    public void Destroy() {
        List<RobotIOTListener> list = mapListeners.get(ecoAllRobotListener);
        if (list != null) {
            list.clear();
        }
        if (devices != null) {
            // Removes by sn, which equals the name key, so the next getDR930 for this device
            // builds a new manager.
            devices.remove(sn);
            mapListeners.remove(ecoAllRobotListener);
        }
        robot.Destroy();
    }

    /**
     * Reads the static cache, so any manager can look up another manager's client. The argument
     * must be the device name that getDR930 used as the key. An empty or null argument throws
     * IllegalArgumentException, and an unknown one throws NullPointerException.
     */
    public IOTClient getClient(String realm) {
        if (realm == null || realm.length() == 0)
            throw new IllegalArgumentException("sn is empty");
        DR930Manager manager = devices.get(realm);
        if (manager == null) {
            throw new NullPointerException("there is no device!!!");
        }
        return manager.currentClient;
    }

    /**
     * Follows the same lookup and exceptions as getClient, but returns that manager's device info,
     * whose sn field holds the jid part before "@".
     */
    public IOTDeviceInfo getDeviceInfo(String realm) {
        if (realm == null || realm.length() == 0) {
            throw new IllegalArgumentException("sn is empty");
        }
        DR930Manager manager = devices.get(realm);
        if (manager == null) {
            throw new NullPointerException("there is no device!!!");
        }
        return manager.currentDeviceInfo;
    }

    private void getDeviceData() {

    }
}
