/*
 * Adapts a cleaning robot's commands to two protocol objects that share one XMPP device
 * connection, and turns pushed "ctl" XML messages into listener callbacks. Beyond delegation it
 * keeps local state. There is a cached map whose pieces are compared by CRC32, pulled one at a
 * time and saved to a per-serial file. There is a trace fetched in chunks of 200 points, and the
 * latest charge, clean and error states, from which one work mode is derived. Two timers drive map
 * auto-report requests and post-update version polling, and a thread pool handles map pushes. Map
 * pushes that arrive before SetMapChangeCb are ignored, and Destroy stops timers, pool and device.
 */
package com.elnolor.lib_iot_client.robot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnolor.lib_iot_client.CleanedLogsListener;
import com.elnolor.lib_iot_client.CleanedMapListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTLanguage;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.FileUtil;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most public methods either forward straight to ecoRobotProtocol or ecoCommonRobot. When isDebug
 * is set, many of them instead answer at once with a canned value or a protocol "Sim" helper,
 * without sending anything to the device.
 */
public class DR930 extends EcoAllRobot {
    /**
     * The repeating task that startTimer schedules to re-send the map auto-report request. Each
     * start cancels the previous task and builds a new one, and StopMonitorMapChange cancels and
     * clears it.
     */
    private MyTimerTask timerTask;
    /**
     * Built by startTimer when monitoring starts. StopMonitorMapChange cancels and clears it, and
     * the next start builds a new one.
     */
    private Timer timer;
    /**
     * Separate timer used only for firmware update polling. startCheckUpdateResult creates it and
     * stopCheckUpdateResult cancels and clears it, so update polling and map monitoring can be
     * stopped independently of each other.
     */
    private Timer mTimer;
    /**
     * Target of every map change notification. While it is null, MapP pushes are ignored entirely
     * and mapInfo is not updated from them, though RefreshMap still fetches and fills the map.
     */
    private MapChangeListener mapChangeListener;
    /**
     * Caller listener stored at the end of setListener. The adapter inside setListener uses its
     * own captured copy of the argument; this field is read by the debug push simulation and by
     * update polling, which call it without a null check.
     */
    private EcoAllRobotListener ecoRobotListener;
    private TraceChangeListener traceChangeListener;
    /**
     * Cached map for the default (null) map type. MapP pushes on executor threads and RefreshMap
     * callbacks both change it, and onMapSt replaces it with an empty one when a new map starts
     * building.
     */
    private MapInfo mapInfo = new MapInfo();
    /**
     * Trace being assembled. Non-debug RefreshTrace replaces it with a fresh object, while trace
     * pushes and chunked fetches merge ranges of points into it.
     */
    private TraceInfo traceInfo = new TraceInfo();
    /**
     * Caller waiting on the current RefreshTrace. notifyTraceResult takes and clears it, so each
     * stored listener receives at most one result.
     */
    private EcoRobotResponseListener<TraceInfo> traceResponseListener;
    /**
     * Appended to the device serial to name the saved map buffer file, e.g. serial "S1" gives
     * "S1_map.bin"; the same name is used for writing, reading and deleting it.
     */
    private static String mapFileName = "_map.bin";
    /**
     * When true, many commands reply locally with canned values or simulated data instead of
     * talking to the device; EnableDebug sets it.
     */
    protected boolean isDebug = false;
    /**
     * Current polling task of startCheckUpdateResult, cancelled and cleared by
     * stopCheckUpdateResult.
     */
    private TimerTask checkUpdateTask;
    /**
     * Firmware version recorded by the first successful poll after an update starts; later polls
     * compare against it. stopCheckUpdateResult clears it, so every path that reports it copies it
     * first.
     */
    private String lastVersion;
    /**
     * Poll interval in milliseconds. Together with checkCount 120 the polling window is 120 × 5000
     * = 600000 ms, ten minutes, ended either by poll count or by elapsed time.
     */
    private static int period = 5 * 1000;
    private static int checkCount = 120;
    /**
     * Number of polls sent since the last reset, incremented on the timer thread.
     */
    private int checkTimes;
    /**
     * Start of the current polling window in milliseconds; 0 means no window, and the elapsed-time
     * test is skipped while it is 0.
     */
    private long startCheckTime = 0L;

    /**
     * Holds the application context taken from the argument, so this long-lived object does not
     * keep an Activity reachable.
     */
    Context context;

    /**
     * One device connection shared by both protocol objects, so commands from either travel over
     * the same channel, and Destroy tears it down once.
     */
    IIOTDevice iotDevice;
    EcoRobotProtocol ecoRobotProtocol;
    /**
     * Handles the user, sharing, access-control, network info and WK version requests; everything
     * else goes through ecoRobotProtocol.
     */
    EcoRobotWuKongProtocol ecoCommonRobot;

    /**
     * Package-private, so instances are created from code in this package; the base class receives
     * the same client, info and context.
     */
    DR930(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context applicationContext) {
        super(iotClient, iotDeviceInfo, applicationContext);
        this.context = applicationContext.getApplicationContext();


        iotDevice = new IOTXmppDevice(iotClient, iotDeviceInfo, applicationContext);
        ecoRobotProtocol = new EcoRobotProtocol(iotDevice, applicationContext);
        ecoCommonRobot = new EcoRobotWuKongProtocol(iotDevice, applicationContext);
    }

    @Override
    public void setListener(EcoRobotListener ecoRobotListener) {
        // This overload is refused with an unchecked exception; callers must pass an
        // EcoAllRobotListener so the extended callbacks are available.
        throw new RuntimeException("please use EcoAllRobotListener");
    }

    @Override
    public void setListener(final EcoAllRobotListener ecoRobotListener) {
        ecoRobotProtocol.SetListener(new EcoAllRobotListener() {
            @Override
            public void onSched(ArrayList<Schedule> sched) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onSched(sched);
                }
            }

            @Override
            public void onRobotPosionChange(DevicePosition position) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onRobotPosionChange(position);
                }
            }

            @Override
            public void onRobotChargePosionChange(Position posion) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onRobotChargePosionChange(posion);
                }
            }

            // Dispatches on the td attribute of the pushed element. All parsing runs inside one
            // try block, so a missing or non-numeric attribute ends handling of that push with a
            // printed stack trace and no callback.
            @Override
            public void onRecevieCtl(final Element ctl) {
                String td = DomUtils.getInstance().getNodeAttribute(ctl, "td");
                try {
                    if ("MapP".equals(td)) {
                        if (mapChangeListener == null)
                            return;
                        // Map pushes go to the executor so decoding, CRC work and file writing
                        // stay off the thread that delivered the push. If all ten pool threads are
                        // busy, execute throws RejectedExecutionException, which the surrounding
                        // catch absorbs, and that push is dropped.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String i = DomUtils.getInstance().getNodeAttribute(ctl, "i");
                                int mapID = Integer.valueOf(i);
                                // A different map id means the device now holds another map: the
                                // id is stored and the whole map and trace are fetched again
                                // instead of patching one piece.
                                if (mapID != mapInfo.mapId) {
                                    mapInfo.mapId = mapID;
                                    if (mapChangeListener == null)
                                        return;
                                    // 通过mapID重新拉取地图及轨迹数据，回调到mapChangeListener
                                    RefreshMap(null);
                                    RefreshTrace(null);
                                } else {
                                    // 更新mapInfo中的buffer
                                    int pid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "pid"));
                                    String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                                    byte[] buffer = DataParseUtil.decode7zData(p);
                                    if (buffer != null) {
                                        CRC32 crc32 = new CRC32();
                                        crc32.update(buffer);
                                        long lastCrc32 = mapInfo.getPieceCrc32(pid);
                                        // The piece is applied only when a non-zero CRC is already
                                        // stored for it and the new data's CRC differs; unchanged
                                        // data causes no file write and no callback.
                                        if (0 != lastCrc32 && lastCrc32 != crc32.getValue()) {
                                            // Buffer update and file write are locked together on
                                            // this object, so two MapP tasks running at once
                                            // cannot interleave their writes of the buffer and the
                                            // saved file.
                                            synchronized (DR930.this) {
                                                mapInfo.UpdateMapBuffer(pid, buffer);
                                                FileUtil.writeFile(iotDevice.getDeviceInfo().sn + mapFileName, mapInfo.GetBuffer(), context);
                                            }
                                            if (mapChangeListener != null)
                                                mapChangeListener.onMapChange(mapInfo);
                                        }
                                    }
                                }
                            }
                        });
                    } else if ("trace".equals(td)) {
                        // Trace push: tr holds encoded points for indices tf to tt of trace trid.
                        // They are merged into traceInfo and the trace listener is told at once,
                        // on the delivering thread rather than the executor.
                        String tr = DomUtils.getInstance().getNodeAttribute(ctl, "tr");
                        int trid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "trid"));
                        int tf = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tf"));
                        int tt = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "tt"));
                        ArrayList<TracePoint> points = DataParseUtil.parseTracePoints(tr);
                        traceInfo.updateTrace(trid, tf, tt, points);
                        if (traceChangeListener != null)
                            traceChangeListener.onTraceChange(traceInfo);
                    } else if ("CleanedMap".equals(td)) {
                        // CleanedMap push: sts and ts are parsed as start and end times and total
                        // as an integer, while p and pid are passed through as text.
                        CleanInfo cleanInfo = new CleanInfo();
                        cleanInfo.startTime = Long.parseLong(DomUtils.getInstance().getNodeAttribute(ctl, "sts"));
                        cleanInfo.endTime = Long.parseLong(DomUtils.getInstance().getNodeAttribute(ctl, "ts"));
                        cleanInfo.p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                        cleanInfo.pid = DomUtils.getInstance().getNodeAttribute(ctl, "pid");
                        cleanInfo.total = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
                        ecoRobotListener.onCleanFinished(cleanInfo);
                    } else if ("MapSet".equals(td)) {
                        // MapSet push: each child node becomes a MapDetails with name n, id mid
                        // and p. The point data of each area is then pulled before the map set is
                        // reported.
                        final MapSet mapSet = new MapSet();
                        mapSet.mapSetType = MapSetType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "tp"));
                        mapSet.msid = DomUtils.getInstance().getNodeAttribute(ctl, "msid");
                        NodeList mNodeList = ctl.getChildNodes();
                        if (mNodeList != null && mNodeList.getLength() > 0) {
                            ArrayList<MapDetails> arrayList = new ArrayList<>();
                            for (int i = 0; i < mNodeList.getLength(); i++) {
                                Node mChildNode = mNodeList.item(i);
                                MapDetails mapDetails = new MapDetails();
                                mapDetails.name = DomUtils.getInstance().getNodeAttribute(mChildNode, "n");
                                mapDetails.mid = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(mChildNode, "mid"));
                                mapDetails.p = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(mChildNode, "p"));
                                arrayList.add(mapDetails);
                            }
                            mapSet.maps = arrayList;
                        }
                        if (mapSet.maps != null && mapSet.maps.size() > 0) {
                            // Inside this loop mapInfo names the MapDetails being filled, not the
                            // cached map field.
                            for (final MapDetails mapInfo : mapSet.maps) {
                                // One PullM per area, all in flight together. Each reply stores
                                // points on its own area, and checkMapSetData lets onMapSet fire
                                // only once every area has a point list, which is when the last
                                // reply lands. An error reply does nothing here, leaving that area
                                // without points, so onMapSet is not called for this push.
                                ecoRobotProtocol.PullM(mapSet.mapSetType, mapSet.msid,
                                        mapInfo.mid + "", 0, new EcoRobotResponseListener<String>() {
                                            @Override
                                            public void onResult(String str) {
                                                List<Position> mList = new ArrayList<>();
                                                if (!TextUtils.isEmpty(str)) {
                                                    // Virtual wall data arrive as "[x1,y1,x2,y2,...]":
                                                    // brackets are stripped and values read in pairs,
                                                    // e.g. "[10,20,30,40]" gives (10,20) and (30,40). An
                                                    // odd trailing value is dropped because the loop
                                                    // runs length / 2 times.
                                                    if (mapSet.mapSetType == MapSetType.vw) {
                                                        String mStr = str.replace("[", "")
                                                                .replace("]", "");
                                                        String mArray[] = mStr.split(",");
                                                        for (int i = 0; i < mArray.length / 2; i++) {
                                                            Position mPosition = new Position();
                                                            mPosition.x = Integer.parseInt(mArray[2 * i]);
                                                            mPosition.y = Integer.parseInt(mArray[2 * i + 1]);
                                                            mList.add(mPosition);
                                                        }
                                                    } else {
                                                        // Other set types use "x,y;x,y": each part
                                                        // containing a comma becomes one point, e.g.
                                                        // "1,2;3,4;" gives (1,2) and (3,4), and the empty
                                                        // part after the last semicolon is skipped.
                                                        String mArray[] = str.split(";");
                                                        for (String mStr : mArray) {
                                                            if (!TextUtils.isEmpty(mStr) && mStr.contains(",")) {
                                                                String xy[] = mStr.split(",");
                                                                Position mPosition = new Position();
                                                                mPosition.x = Integer.parseInt(xy[0]);
                                                                mPosition.y = Integer.parseInt(xy[1]);
                                                                mList.add(mPosition);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Assigned even for an empty reply, so an area with
                                                // no data still counts as finished, with an empty
                                                // point list.
                                                mapInfo.pointSet = mList;
                                                if (checkMapSetData(mapSet)) {
                                                    ecoRobotListener.onMapSet(mapSet);
                                                }
                                            }

                                            @Override
                                            public void onErr(int err, String errstr) {

                                            }
                                        });
                            }
                        } else {
                            // No child areas: the map set is reported as parsed, without any pull.
                            ecoRobotListener.onMapSet(mapSet);
                        }
                    } else if ("UpdateResult".equals(td)) {
                        // Update result push. The previous version is copied before
                        // stopCheckUpdateResult clears lastVersion. On "ok" the listener hears
                        // success twice: first with an empty new version, then again once
                        // GetVersion returns the running FW version; if that query fails, only the
                        // first report is made.
                        String ret = DomUtils.getInstance().getNodeAttribute(ctl, "ret");
                        if ("ok".equals(ret)) {
                            final String previousVersion = lastVersion;
                            stopCheckUpdateResult();
                            if (ecoRobotListener != null) {
                                ecoRobotListener.onUpdateResult(0);
                                ecoRobotListener.onUpdateResult(0, previousVersion, "");
                            }
                            GetVersion("FW", new EcoRobotResponseListener<String>() {
                                @Override
                                public void onResult(String result) {
                                    if (ecoRobotListener != null) {
                                        ecoRobotListener.onUpdateResult(0);
                                        ecoRobotListener.onUpdateResult(0, previousVersion, result);
                                    }
                                }

                                @Override
                                public void onErr(int err, String errstr) {

                                }
                            });
                        } else {
                            // Failure: the errno attribute becomes the result code, reported once
                            // with an empty new version.
                            int errno = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(ctl, "errno"));
                            String previousVersion = lastVersion;
                            stopCheckUpdateResult();
                            if (ecoRobotListener != null) {
                                ecoRobotListener.onUpdateResult(errno);
                                ecoRobotListener.onUpdateResult(errno, previousVersion, "");
                            }
                        }
                    } else if ("SleepStatus".equals(td)) {
                        // SleepStatus and WaterPermeability pushes pass st and the parsed v value
                        // straight to the listener.
                        String st = DomUtils.getInstance().getNodeAttribute(ctl, "st");
                        ecoRobotListener.onSleepStatus(st);
                    } else if ("WaterPermeability".equals(td)) {
                        int level = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(ctl, "v"));
                        ecoRobotListener.onWaterPermeability(level);
                    } else if ("Progress".equals(td)) {
                        // Progress push: the progress text plus the act, status and vid
                        // attributes, converted to enums or kept as text, are reported as one
                        // Progress.
                        final String progress = DomUtils.getInstance().getNodeAttribute(ctl, "progress");
                        final DownAct downAct = DownAct.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "act"));
                        final UpgradeStatus upgradeStatus = UpgradeStatus.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "status"));
                        final String voiceId = DomUtils.getInstance().getNodeAttribute(ctl, "vid");
                        Progress p = new Progress(progress);
                        p.downAct = downAct;
                        p.status = upgradeStatus;
                        p.voiceId = voiceId;
                        ecoRobotListener.onProgress(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onMapSt(mapBuildState);
                }
                // When the device reports a map being built, the cached map is swapped for an
                // empty one and both map and trace are fetched again, so pieces of the old map are
                // not mixed into the new one.
                if (mapBuildState != null && mapBuildState.mapStatus != null && mapBuildState.mapStatus == MapBuildStatus.BUILDING) {
                    mapInfo = new MapInfo();
                    RefreshMap(null);
                    RefreshTrace(null);
                }
            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void onLifeSpan(ComponentLifespan lifespan) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLifeSpan(lifespan);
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
                // Clean, charge and error reports each store their part of the state and recompute
                // the work mode from all three; onAppWorkMode fires only when the mode actually
                // changes.
                _cleanState = cleanState;
                AppWorkMode tmp = parseAppWorkMode(_chargeState, cleanState, _deviceErr);
                if (_appWorkMode != tmp) {
                    _appWorkMode = tmp;
                    if (ecoRobotListener != null)
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeState(chargeState, reason);
                }
                _chargeState = chargeState;
                AppWorkMode tmp = parseAppWorkMode(chargeState, _cleanState, _deviceErr);
                if (_appWorkMode != tmp) {
                    _appWorkMode = tmp;
                    ecoRobotListener.onAppWorkMode(_appWorkMode);
                }

            }

            @Override
            public void onChargeState(ChargeSt chargeState) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeState(chargeState);
                }
            }

            @Override
            public void onBatteryInfo(String battery) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onBatteryInfo(battery);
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
            public void onErr(ArrayList<DeviceErr> errs) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errs);
                }
                // Runs after the caller has received the list and removes entries from that same
                // list object. remove(Object) drops only the first occurrence, so a duplicated
                // entry survives once.
                if (errs != null) {
                    errs.remove(DeviceErr.HOST_HANG);
                    errs.remove(DeviceErr.STUCK);
                    errs.remove(DeviceErr.SIDE_BRUSH_EXHAUSTED);
                    errs.remove(DeviceErr.DUST_CASE_EXHAUSTED);
                    errs.remove(DeviceErr.NO_DUST_BOX);
                }

                // No entries left, or only NO_ERROR, means no error (null); anything else is
                // stored as HOST_HANG, which parseAppWorkMode turns into ERROR. Example: [STUCK]
                // becomes [] and gives null, while [STUCK, STUCK] becomes [STUCK] and gives
                // HOST_HANG.
                if (errs == null || errs.size() == 0 || (1 == errs.size() && errs.contains(DeviceErr.NO_ERROR)))
                    //no error
                    _deviceErr = null;
                else
                    _deviceErr = DeviceErr.HOST_HANG;

                AppWorkMode tmp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (_appWorkMode != tmp) {
                    _appWorkMode = tmp;
                    ecoRobotListener.onAppWorkMode(_appWorkMode);
                }
            }

            @Override
            public void onActionError(int err, String func, String msg) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onActionError(err, func, msg);
                }
            }

            @Override
            public void onPowerOff(String message, PowerOffReason reason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onPowerOff(message, reason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean isFail) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeGoingFail(isFail);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onEvent(eventType);
                }
            }

            @Override
            public void onWaterBoxInfo(String waterBoxInfo) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onWaterBoxInfo(waterBoxInfo);
            }

            @Override
            public void onDustCase(String dustCase) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onDustCase(dustCase);
            }
        });

        this.ecoRobotListener = ecoRobotListener;
    }

    @Override
    public void FactoryReset(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The pattern used by most commands below: in debug mode reply with a canned result, here
        // an empty string, and send nothing.
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.FactoryReset_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetTime(long timestamp, int timezone, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.SetTime_Protocol(timestamp, timezone, ecoRobotResponseListener);
    }

    /**
     * Unlike the two-argument overload, this one has no debug branch and always sends the command.
     */
    @Override
    public void SetTime(long timestamp, int timezone, int dstoffset, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetTime_Protocol(timestamp, timezone, dstoffset, ecoRobotResponseListener);
    }

    @Override
    public void GetTime(EcoRobotResponseListener<DeviceTime> listener) {
        ecoRobotProtocol.GetTime(listener);
    }


    @Override
    public void GetBatteryInfo(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Debug reply is the fixed text "88".
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("88");
            return;
        }
        ecoRobotProtocol.GetBatteryInfo_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Move(MoveAction moveAction) {
        ecoRobotProtocol.Move_Protocol(moveAction);
    }

    @Override
    public void GetChargeState(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult(ChargeState.GOING);
            return;
        }
        ecoRobotProtocol.GetChargeState_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Charge(boolean isTurntoCharge, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.Charge_Protocol(isTurntoCharge, ecoRobotResponseListener);
    }

    @Override
    public void GetVersion(String name, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Debug reply is the fixed text "0.16.22". The UpdateResult handler and GetNewestFwVersion
        // also go through this method, so in debug mode they see that value too.
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("0.16.22");
            return;
        }
        ecoRobotProtocol.GetVersion_Protocol(name, ecoRobotResponseListener);
    }

    @Override
    public void GetLifeSpan(ComponentType componentType, EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        // In debug mode the protocol's simulated lifespan helper supplies the answer instead of a
        // fixed value; GetLogs, GetSched, GetError and several other getters follow the same
        // shape.
        if (isDebug) {
            ecoRobotProtocol.GetLifeSpanSim(componentType, ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetLifeSpan_Protocol(componentType, ecoRobotResponseListener);
    }

    @Override
    public void ResetLifeSpan(ComponentType componentType, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.ResetLifeSpan_Protocol(componentType, ecoRobotResponseListener);
    }

    @Override
    public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetLogsSim(count, ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetLogs_Protocol(count, ecoRobotResponseListener);
    }

    @Override
    public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.EmptyLog_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetSchedSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetSched_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.AddSched_Protocol(schedule, ecoRobotResponseListener);
    }

    @Override
    public void ModSched(String s, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.ModSched_Protocol(s, schedule, ecoRobotResponseListener);
    }

    @Override
    public void DelSched(String s, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.DelSched_Protocol(s, ecoRobotResponseListener);
    }

    @Override
    public void GetError(EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetErrorSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetError_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed speed, CleanAction cleanAction, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.Clean_Protocol(cleanType, speed, cleanAction, ecoRobotResponseListener);
    }

    @Override
    public void Clean(CleanType cleanType, CleanSpeed speed, CleanAction cleanAction, int[] mids, Position point, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The debug branch comes before the argument checks, so in debug mode invalid arguments
        // are not rejected.
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
        } else {
            // SPOT_AREA needs non-null mids and SPOT a non-null point. Violations throw an
            // unchecked exception on the caller's thread rather than reaching the listener.
            if (cleanType == CleanType.SPOT_AREA) {
                if (mids == null)
                    throw new RuntimeException("SpotArea Clean must appoint area's mids or position");
            }
            if (cleanType == CleanType.SPOT) {
                if (point == null) {
                    throw new RuntimeException("Spot Clean must appoint point");
                }
            }
            // A given point is wrapped in a one-element array; without one, null is passed. The
            // last numeric argument is fixed at -1.
            Position[] ps = null;
            if (point != null) {
                ps = new Position[1];
                ps[0] = point;
            }
            ecoRobotProtocol.Clean_Protocol(cleanType, speed, cleanAction, mids, ps, -1, ecoRobotResponseListener);
        }
    }

    @Override
    public void Clean(CleanCommond cleanCommond, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // A null command returns without calling the listener. SPOT_AREA must carry exactly one of
        // mids or p, and SPOT must carry p; violations throw. There is no debug branch here.
        if (cleanCommond == null)
            return;
        if (cleanCommond.cleanType == CleanType.SPOT_AREA) {
            if (cleanCommond.mids == null && cleanCommond.p == null)
                throw new RuntimeException("SpotArea Clean must appoint area's mids or position");
            if (cleanCommond.mids != null && cleanCommond.p != null)
                throw new RuntimeException("SpotArea Clean must appoint area's mids or position,choice one");
        }
        if (cleanCommond.cleanType == CleanType.SPOT) {
            if (cleanCommond.p == null) {
                throw new RuntimeException("Spot Clean must appoint point");
            }
        }
        ecoRobotProtocol.Clean_Protocol(cleanCommond, ecoRobotResponseListener);
    }

    @Override
    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStateSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetCleanState_Protocol(ecoRobotResponseListener);
    }


    @Override
    public void GetChargerPos(EcoRobotResponseListener<Position> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetChargerPosSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetChargerPos_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetDevicePosition(EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetDevicePositionSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetDevicePosition_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void ClearMap(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.ClearMap_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetMapSt(EcoRobotResponseListener<MapBuildState> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetMapStSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetMapSt_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void RecoverMap(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.RecoverMap_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void IfHaveMap(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.IfHaveMap_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void LocateMe(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        // Locating the robot reuses the sound command with the fixed id "30".
        ecoRobotProtocol.PlaySound_Protocol("30", ecoRobotResponseListener);
    }

    @Override
    public void PlaySound(String resId, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.PlaySound_Protocol(resId, ecoRobotResponseListener);
    }

    @Override
    public void GetLanguages(EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> ecoRobotResponseListener) {
        if (isDebug) {
            ecoRobotProtocol.GetLanguagesSim(ecoRobotResponseListener);
            return;
        }
        ecoRobotProtocol.GetLanguages_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void GetActiveLanguage(EcoRobotResponseListener<Language> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult(Language.ENGLISH);
            return;
        }
        ecoRobotProtocol.GetActiveLanguage_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetActiveLanguage(Language language, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (isDebug) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult("");
            return;
        }
        ecoRobotProtocol.SetActiveLanguage_Protocol(language, ecoRobotResponseListener);
    }

    @Override
    public void GetActiveLang(EcoRobotResponseListener<ActiveLanguage> ecoRobotResponseListener) {
        ecoRobotProtocol.GetActiveLang_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetActiveLang(ActiveLanguage activeLang, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetActiveLang_Protocol(activeLang, ecoRobotResponseListener);
    }

    @Override
    public void GetProgress(DownAct downAct, EcoRobotResponseListener<ArrayList<Progress>> ecoRobotResponseListener) {
        ecoRobotProtocol.GetProgress_Protocol(downAct, ecoRobotResponseListener);
    }

    @Override
    public void GetBlockTime(EcoRobotResponseListener<BlockTime> listener) {
        if (isDebug) {
            ecoRobotProtocol.GetBlockTimeSim(listener);
            return;
        }
        ecoRobotProtocol.GetBlockTime_Protocol(listener);
    }

    @Override
    public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> listener) {
        if (isDebug) {
            if (listener != null)
                listener.onResult("");
            return;
        }
        ecoRobotProtocol.SetBlockTime_Protocol(blockTime, listener);
    }

    @Override
    public void GetOnOff(SwitchType switchType, EcoRobotResponseListener<Boolean> listener) {
        // Debug reply is false for every switch type.
        if (isDebug) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        ecoRobotProtocol.GetOnOff(switchType, listener);
    }


    @Override
    public void SetOnOff(SwitchType switchType, boolean isopen, EcoRobotResponseListener<Object> listener) {
        if (isDebug) {
            if (listener != null) {
                listener.onResult("");
            }
            return;
        }
        ecoRobotProtocol.SetOnOff(switchType, isopen, listener);
    }

    @Override
    public void GetCleanLogs(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> listener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanLogsSim(count, listener);
            return;
        }
        ecoRobotProtocol.GetCleanLogs_Protocol(count, listener);
    }

    @Override
    public void EmptyCleanLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.EmptyCleanLog(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> listener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanStatisticsSim(listener);
            return;
        }
        ecoRobotProtocol.GetCleanStatistics_Protocol(listener);
    }

    @Override
    public void GetCleanSum(EcoRobotResponseListener<CleanSum> listener) {
        if (isDebug) {
            ecoRobotProtocol.GetCleanSumSim(listener);
            return;
        }
        ecoRobotProtocol.GetCleanSum_Protocol(listener);
    }

    /**
     * Cached inputs and output of parseAppWorkMode. The UNKNOW and UNKNOWN start values keep the
     * derived mode at UNKNOW until real charge, clean and error data arrive; _deviceErr later
     * holds null for no error or HOST_HANG for any error.
     */
    protected AppWorkMode _appWorkMode = AppWorkMode.UNKNOW;

    protected ChargeState _chargeState = ChargeState.UNKNOWN;
    protected DeviceErr _deviceErr = DeviceErr.UNKNOW;
    protected CleanState _cleanState = new CleanState();

    @Override
    public void GetAppWorkMode(EcoRobotResponseListener<AppWorkMode> ecoRobotResponseListener) {
        // With no listener nothing is queried. While the cached mode is still UNKNOW, charge,
        // clean and error states are queried through getAppWorkMode; otherwise the cached mode is
        // returned at once.
        if (ecoRobotResponseListener == null)
            return;
        if (isDebug) {
            ecoRobotResponseListener.onResult(AppWorkMode.CLEANING);
            return;
        }
        if (_appWorkMode == AppWorkMode.UNKNOW) {
            getAppWorkMode(ecoRobotResponseListener);
            return;
        }
        ecoRobotResponseListener.onResult(_appWorkMode);
    }

    /**
     * Core 5, maximum 10 threads, and a SynchronousQueue that holds no tasks: each execute needs a
     * free or new thread, so an eleventh concurrent map push is rejected. Idle threads above the
     * core count end after 200 ms.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 200,
            TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so these callbacks run there. What 0 notifies the map listener, 1 the trace
     * listener, and 2 drives the debug push simulation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mapChangeListener != null)
                        mapChangeListener.onMapChange(mapInfo);
                    break;
                case 1:
                    if (traceChangeListener != null)
                        traceChangeListener.onTraceChange(traceInfo);
                    break;
                case 2:
                    if (isDebug) {
                        // nextInt(7) picks one of the first seven canned elements, indices 0 to 6,
                        // which the protocol parses as if pushed. testData then queues the next
                        // round, so this repeats every 5 s while isDebug stays true.
                        ecoRobotProtocol.parseCtl(ctls[new Random().nextInt(7)], ecoRobotListener);
                        testData();
                    }
                    break;
            }
        }
    };
    /**
     * Canned push messages built once per instance; the battery power in the first one is a random
     * value fixed at construction.
     */
    Element[] ctls = {
            DomUtils.getInstance().xml2Element("<ctl td='BatteryInfo'><battery power='" + new Random().nextInt(100) + "'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='ChargeState'><charge type='going'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='LifeSpan' type='SideBrush' left='100' total='365'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanReport'><clean type='spot' speed='standard' st='s'/></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='Sched'><s n='sched1' o='0' t='12:10' r='0000001'><ctl td='clean' type='auto'/></s></ctl>"),
            DomUtils.getInstance().xml2Element("<ctl td='error' errno='102' error='102'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='Map' type='MapSt' st='built' method='liugou'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='CleanSt' a='45' s='1234567895645' l='1234567898645'/>"),
            DomUtils.getInstance().xml2Element("<ctl td='Pos' t='p' p='100,100' a='45'/>")
    };

    private void testData() {
        // Queues message 2 after 5000 ms.
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }

    @Override
    public void SetMapChangeCb(MapChangeListener mapChangeListener) {
        // Only stores the listener; MapP pushes are processed from the next one onward.
        this.mapChangeListener = mapChangeListener;
    }

    @Override
    public void RefreshMap(final EcoRobotResponseListener<MapInfo> ecoRobotResponseListener) {
        // A null map type selects the cached default map.
        RefreshMap(null, ecoRobotResponseListener);
    }

    @Override
    public void RefreshMap(final MapType mapType, final EcoRobotResponseListener<MapInfo> ecoRobotResponseListener) {
        // Fetches map metadata first, then lays out the target MapInfo, restores saved data for
        // the default map, notifies the listener and pulls the pieces whose CRC differs. A given
        // map type gets its own MapInfo and never touches the cached field or the saved file.
        ecoRobotProtocol.GetMapM_Protocol(mapType, new EcoRobotResponseListener<MapM>() {
            @Override
            public void onResult(MapM mapM) {
                MapInfo mapInfo;
                if (mapType == null) {
                    mapInfo = DR930.this.mapInfo;
                    mapInfo.mapType = null;
                } else {
                    mapInfo = new MapInfo();
                    mapInfo.mapType = mapType;
                }
                mapInfo.mapId = mapM.mapId;
                // init applies the grid and piece layout from the metadata; the pieces are filled
                // afterwards from the file or the device.
                mapInfo.init(mapM.row_grid, mapM.column_grid, mapM.row_piece, mapM.column_piece);
                mapInfo.pixelWidth = mapM.pixelWidth;
                mapInfo.boxTopLeft = mapM.boxTopLeft;
                mapInfo.boxButtomRight = mapM.boxButtomRight;
                // The CRC32 of a zero-filled piece of row_grid × column_grid bytes is compared
                // with each reported piece CRC. If any piece differs, the saved file, read at full
                // map size, seeds the buffer; if every piece matches, the saved file is deleted.
                // Example: a 100 × 100 grid in 8 × 8 pieces reads 640000 bytes.
                if (mapType == null && mapM.crc != null) {
                    //尝试从文件中读取地图偏移数据(只更新原始地图)
                    CRC32 crc32 = new CRC32();
                    crc32.update(new byte[mapM.row_grid * mapM.column_grid]);
                    long offsetCrc32 = crc32.getValue();
                    for (int i = 0; i < mapM.crc.length; i++) {
                        if (mapM.crc[i] != offsetCrc32) {
                            mapInfo.UpdateMapBuffer(FileUtil.readMapFile(iotDevice.getDeviceInfo().sn + mapFileName, mapM.row_grid * mapM.column_grid * mapM.row_piece * mapM.column_piece, context));
                            break;
                        } else if (i == mapM.crc.length - 1) {
                            context.deleteFile(iotDevice.getDeviceInfo().sn + mapFileName);
                        }
                    }
                }
                // Notified before any piece is pulled, so the layout and restored data appear
                // while the pull continues. Without a CRC list the map is reported to the caller
                // as it stands.
                if (mapChangeListener != null) {
                    mapChangeListener.onMapChange(mapInfo);
                }
                // 更新地图数据
                if (mapM.crc != null)
                    updataPieceOfBuffer(mapInfo, mapType, 0, mapM.crc, ecoRobotResponseListener);
                else if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onResult(mapInfo);
            }

            @Override
            public void onErr(int err, String errstr) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(err, errstr);
                }
            }
        });
    }

    /**
     * Walks the CRC list one index at a time: matching pieces are skipped by a direct recursive
     * call, differing ones are pulled and the walk resumes in the reply. Pulls run one after
     * another, never in parallel, and the final onResult comes after the last index. Example: CRCs
     * for 4 pieces with pieces 1 and 3 changed give two pulls, two onMapChange calls and one
     * result.
     */
    private void updataPieceOfBuffer(final MapInfo mapInfo, final MapType mapType, final int index, final long[] crc, final EcoRobotResponseListener<MapInfo> ecoRobotResponseListener) {
        if (index >= crc.length) {
            if (ecoRobotResponseListener != null)
                ecoRobotResponseListener.onResult(mapInfo);
            return;
        }
        long lastCrc32 = mapInfo.getPieceCrc32(index);
        if (crc[index] == lastCrc32) {
            updataPieceOfBuffer(mapInfo, mapType, index + 1, crc, ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.PullMP_Protocol(mapType, index, new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String s) {
                    // An empty reply leaves the piece unchanged, but the listener is still
                    // notified and the walk moves on.
                    if (!TextUtils.isEmpty(s)) {
                        byte[] buffer = DataParseUtil.decode7zData(s);
                        mapInfo.UpdateMapBuffer(index, buffer);
                        // Only the default map is saved, so the file mirrors the cached field and
                        // never a typed map.
                        if (mapType == null) {
                            FileUtil.writeFile(iotDevice.getDeviceInfo().sn + mapFileName, mapInfo.GetBuffer(), context);
                        }
                    }
                    if (mapChangeListener != null) {
                        mapChangeListener.onMapChange(mapInfo);
                    }
                    updataPieceOfBuffer(mapInfo, mapType, index + 1, crc, ecoRobotResponseListener);
                }

                @Override
                public void onErr(int err, String errstr) {
                    // A failed pull keeps the old piece and continues, so one error neither stops
                    // the walk nor reaches the caller.
                    updataPieceOfBuffer(mapInfo, mapType, index + 1, crc, ecoRobotResponseListener);
                }
            });
        }
    }

    /**
     * Runs on the Timer thread and re-sends the auto-report request each period.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            SetMapAutoReport(1);
        }
    }

    @Override
    public void StartMonitorMapChange() {
        // Each call restarts the schedule, so the first request goes out again after 100 ms.
        startTimer();
    }

    @Override
    public void StopMonitorMapChange() {
        // The device is told to stop reporting before the local timer is cancelled. A cancelled
        // java.util.Timer cannot take new tasks, so it is cleared and startTimer builds a fresh
        // one.
        SetMapAutoReport(0);

        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        timerTask = null;
        timer = null;
    }

    private void startTimer() {
        // Reuses the timer if present and cancels any previous task, so only one repeating task
        // exists; the request is sent after 100 ms and then every 10000 ms.
        if (this.timer == null) {
            this.timer = new Timer();
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
        }

        this.timerTask = new MyTimerTask();
        this.timer.schedule(this.timerTask, 100, 10 * 1000);
    }

    private void SetMapAutoReport(int open) {
        // Builds a SetMapAutoReport ctl with a fresh request id and the given on value, and sends
        // it without waiting for a reply. While monitoring runs, a request that fails is simply
        // sent again at the next 10 s tick.
        Document doc = DomUtils.getInstance().getDocument();
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetMapAutoReport");
        ctl.setAttribute("on", "" + open);
        iotDevice.SendCtl(ctl);
    }

    @Override
    public void RefreshTrace(final EcoRobotResponseListener<TraceInfo> ecoRobotResponseListener) {
        // Debug mode reads space-separated "x y" lines from the asset trace.txt, skipping lines
        // that fail to parse, and appends to the current traceInfo without clearing it. The trace
        // listener is told 4 s later through the handler, and the caller's listener is not called
        // on this path.
        if (isDebug) {
            BufferedReader bufReader = null;
            try {
                InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("trace.txt"));
                bufReader = new BufferedReader(inputReader);
                String line = "";
                traceInfo.traceID = 123456;
                while ((line = bufReader.readLine()) != null) {
                    try {
                        TracePoint tracePoint = new TracePoint();
                        tracePoint.x = Integer.valueOf(line.split(" ")[0]);
                        tracePoint.y = Integer.valueOf(line.split(" ")[1]);
                        tracePoint.connectedWithPrevious = true;
                        traceInfo.points.add(tracePoint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            handler.sendEmptyMessageDelayed(1, 4 * 1000);
            return;
        }
        // A fresh TraceInfo per request. The caller is parked in traceResponseListener and
        // answered by notifyTraceResult once all chunks are in, or straight away when the trace is
        // empty.
        traceInfo = new TraceInfo();
        traceResponseListener = ecoRobotResponseListener;
        ecoRobotProtocol.GetTrM_Protocol(new EcoRobotResponseListener<TraceInfo>() {
            @Override
            public void onResult(TraceInfo trace) {
                // Only id and count come from the header; the points themselves come from the
                // chunked fetch for indices 0 to count − 1.
                traceInfo.traceID = trace.traceID;
                traceInfo.count = trace.count;
                if (traceInfo.count > 0) {
                    updatePointsOfTrace(0, traceInfo.count - 1);
                } else {
                    if (traceChangeListener != null)
                        traceChangeListener.onTraceChange(traceInfo);
                    notifyTraceResult();
                }
            }

            @Override
            public void onErr(int err, String errstr) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(err, errstr);
                }
            }
        });
    }

    /**
     * One less than the chunk size: a chunk spans index f to f + 199, that is 200 points.
     */
    int oneTimeTracePointCount = 199;

    /**
     * Fetches one chunk and continues from the reply until traceTo is covered. Example: count 450
     * gives traceTo 449 and chunks 0–199, 200–399 and 400–449, each followed by onTraceChange,
     * then the final result.
     */
    private void updatePointsOfTrace(final int traceFrom, final int traceTo) {
        ecoRobotProtocol.GetTr_Protocol(traceInfo.traceID,
                traceFrom,
                traceTo - traceFrom > oneTimeTracePointCount ? traceFrom + oneTimeTracePointCount : traceTo,
                new EcoRobotResponseListener<ArrayList<TracePoint>>() {
                    @Override
                    public void onResult(ArrayList<TracePoint> points) {
                        traceInfo.updateTrace(traceInfo.traceID,
                                traceFrom,
                                traceTo - traceFrom > oneTimeTracePointCount ? traceFrom + oneTimeTracePointCount : traceTo,
                                points);
                        if (traceChangeListener != null)
                            traceChangeListener.onTraceChange(traceInfo);
                        // More than 200 points remain in the range, so the next chunk starts right
                        // after this one's end, at traceFrom + 200.
                        if (traceTo - traceFrom > oneTimeTracePointCount) {
                            updatePointsOfTrace(traceFrom + oneTimeTracePointCount + 1,
                                    traceTo);
                        } else {
                            notifyTraceResult();
                        }
                    }

                    @Override
                    public void onErr(int err, String errstr) {
                        // On failure the chunk is filled with nulls of the requested size, e.g.
                        // 200 for a full chunk or 50 for 400–449, so later indices stay aligned,
                        // and the walk continues; no onTraceChange is sent for this chunk.
                        int count = traceTo - traceFrom > oneTimeTracePointCount ?
                                oneTimeTracePointCount + 1 : traceTo - traceFrom + 1;
                        ArrayList<TracePoint> points = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            points.add(null);
                        }
                        traceInfo.updateTrace(traceInfo.traceID,
                                traceFrom,
                                traceTo - traceFrom > oneTimeTracePointCount ? traceFrom + oneTimeTracePointCount : traceTo,
                                points);
                        if (traceTo - traceFrom > oneTimeTracePointCount) {
                            updatePointsOfTrace(traceFrom + oneTimeTracePointCount + 1,
                                    traceTo);
                        } else {
                            notifyTraceResult();
                        }
                    }
                });
    }

    private void notifyTraceResult() {
        // Reads and clears the stored listener before calling it, so a result for this request is
        // delivered only once.
        EcoRobotResponseListener<TraceInfo> listener = traceResponseListener;
        traceResponseListener = null;
        if (listener != null)
            listener.onResult(traceInfo);
    }

    @Override
    public void SetTraceChangeCb(TraceChangeListener traceChangeListener) {
        this.traceChangeListener = traceChangeListener;
    }

    @Override
    public void Destroy() {
        // Removes pending handler messages, which also ends the debug push loop, and clears
        // listeners so late replies notify no one. It then stops both timers and shuts the
        // executor down, letting running tasks finish while refusing new ones; later pushes hit
        // the catch in onRecevieCtl. Finally the shared device is destroyed.
        handler.removeCallbacksAndMessages(null);
        mapChangeListener = null;
        traceChangeListener = null;
        StopMonitorMapChange();
        stopCheckUpdateResult();
        executor.shutdown();
        iotDevice.Destroy();
    }

    public void EnableDebug(boolean enable) {
        // Only switches the flag; no timer or handler message is started here.
        isDebug = enable;
    }

    /**
     * Queries charge, then clean, then error state in sequence, each step storing its value and
     * recomputing the mode. The first two steps report only when the mode changes; the last
     * reports either way, so the listener may hear up to three results. A null value at any step
     * ends the chain with onErr(comErr).
     */
    protected void getAppWorkMode(final EcoRobotResponseListener<AppWorkMode> dr920Listener) {
        GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                if (chargeState == null) {
                    if (dr920Listener != null) {
                        dr920Listener.onErr(ErrCode.comErr, "chargeState is null");
                    }
                    return;
                }
                _chargeState = chargeState;
                AppWorkMode tmp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (tmp != null && _appWorkMode != null && _appWorkMode != tmp) {
                    _appWorkMode = tmp;
                    if (dr920Listener != null) {
                        dr920Listener.onResult(_appWorkMode);
                    }
                }
                GetCleanState(new EcoRobotResponseListener<CleanState>() {
                    @Override
                    public void onResult(CleanState cleanState) {
                        if (cleanState == null) {
                            if (dr920Listener != null) {
                                dr920Listener.onErr(ErrCode.comErr, "cleanState is null");
                            }
                            return;
                        }
                        _cleanState = cleanState;
                        AppWorkMode tmp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                        if (tmp != null && _appWorkMode != null && _appWorkMode != tmp) {
                            _appWorkMode = tmp;
                            if (dr920Listener != null) {
                                dr920Listener.onResult(_appWorkMode);
                            }
                        }
                        GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
                            @Override
                            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                                if (deviceErrs == null) {
                                    if (dr920Listener != null) {
                                        dr920Listener.onErr(ErrCode.comErr, "deviceErrs is null");
                                    }
                                    return;
                                }
                                // Same filtering and mapping as the error push: the listed errors
                                // are removed and the rest collapse into null or HOST_HANG.
                                ArrayList<DeviceErr> errs = deviceErrs;

                                if (errs != null) {
                                    errs.remove(DeviceErr.HOST_HANG);
                                    errs.remove(DeviceErr.STUCK);
                                    errs.remove(DeviceErr.SIDE_BRUSH_EXHAUSTED);
                                    errs.remove(DeviceErr.DUST_CASE_EXHAUSTED);
                                    errs.remove(DeviceErr.NO_DUST_BOX);
                                }

                                if (errs == null || errs.size() == 0 || (1 == errs.size() && errs.contains(DeviceErr.NO_ERROR)))
                                    //no error
                                    _deviceErr = null;
                                else
                                    _deviceErr = DeviceErr.HOST_HANG;
                                AppWorkMode tmp = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                                if (tmp != null && _appWorkMode != null) {
                                    if (_appWorkMode != tmp) {
                                        _appWorkMode = tmp;
                                        if (dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    } else {
                                        if (dr920Listener != null) {
                                            dr920Listener.onResult(_appWorkMode);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onErr(int err, String errstr) {
                                if (dr920Listener != null) {
                                    dr920Listener.onErr(err, errstr);
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(int err, String errstr) {
                        if (dr920Listener != null) {
                            dr920Listener.onErr(err, errstr);
                        }
                    }
                });
            }

            @Override
            public void onErr(int err, String errstr) {
                if (dr920Listener != null) {
                    dr920Listener.onErr(err, errstr);
                }
            }
        });
    }

    /**
     * Precedence: any unknown input gives UNKNOW, then an error gives ERROR, then non-IR cleaning
     * or paused, then charging or heading to charge, then IR cleaning or paused, else STANDBY.
     * Example: a running non-IR clean while SLOT_CHARGING gives CLEANING because the clean check
     * comes first. An err of null means no error, while UNKNOW means not yet known.
     */
    protected AppWorkMode parseAppWorkMode(ChargeState chargeState, CleanState cleanState, DeviceErr err) {
        if (err == DeviceErr.UNKNOW ||
                chargeState == ChargeState.UNKNOWN ||
                cleanState.status == CleanStatus.UNKNOW ||
                cleanState.type == CleanType.UNKNOWN)
            return AppWorkMode.UNKNOW;
        if (err != null && err != null)
            return AppWorkMode.ERROR;
        // IR cleaning is left out here, so for IR runs the charge states take precedence and IR is
        // only chosen when the robot is neither charging nor heading to charge.
        if (cleanState != null && cleanState.type != CleanType.IR) {
            if (cleanState.status == CleanStatus.CLEANNING)
                return AppWorkMode.CLEANING;
            if (cleanState.status == CleanStatus.PAUSED) {
                return AppWorkMode.CLEAN_PAUSE;
            }
        }
        if (chargeState != null) {
            if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING)
                return AppWorkMode.CHARGING;
            else if (chargeState == ChargeState.GOING)
                return AppWorkMode.GOING_CHARGE;
        }
        if (cleanState != null) {
            if ((cleanState.status == CleanStatus.CLEANNING || cleanState.status == CleanStatus.PAUSED)
                    && CleanType.IR == cleanState.type)
                return AppWorkMode.IR;
        }

        return AppWorkMode.STANDBY;
    }

    public void AddUser(String userId, EcoRobotResponseListener<Element> ecoRobotResponseListener) {
        // User management goes through ecoCommonRobot rather than the main protocol object.
        ecoCommonRobot.AddUser(userId, ecoRobotResponseListener);
    }

    public void DelUser(String userId, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoCommonRobot.DelUser(userId, ecoRobotResponseListener);
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> listener) {
        ecoCommonRobot.GetNetInfoFromFw(listener);
    }

    @Override
    public void GetUserInfo(final String uid, final EcoRobotResponseListener<UserInfo> ecoRobotResponseListener) {
        // Treats the user as admin only when every returned entry has allow "1"; the loop stops at
        // the first other value. Example: ["1","1"] gives true and ["1","0"] gives false, while a
        // null or empty list leaves isAdmin at its default.
        ecoCommonRobot.GetUserInfo_with_id(uid, new EcoRobotResponseListener<ArrayList<EcoRobotAC>>() {
            @Override
            public void onResult(ArrayList<EcoRobotAC> acs) {
                UserInfo userInfo = new UserInfo();
                userInfo.uid = uid;
                //权限里是否有管理员权限
                if (acs != null) {
                    for (EcoRobotAC i : acs) {
                        if ("1".equals(i.allow)) {
                            userInfo.isAdmin = true;
                            continue;
                        } else {
                            userInfo.isAdmin = false;
                            break;
                        }
                    }
                }
                ecoRobotResponseListener.onResult(userInfo);
            }

            @Override
            public void onErr(int err, String errstr) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(err, errstr);
                }
            }
        });
    }

    @Override
    public void GetShareUsers(final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
        // First gets the user list from the device, keyed by uid, then fills in profile details
        // from the cloud in pages of ten. An empty or missing list ends with onErr(comErr).
        GetUsersInfo(new EcoRobotResponseListener<ArrayList<UserInfo>>() {
            @Override
            public void onResult(ArrayList<UserInfo> userInfos) {
                if (userInfos != null && userInfos.size() > 0) {
                    final Map<String, UserInfo> map = new HashMap<>();
                    final ArrayList<String> uids = new ArrayList<>();
                    for (UserInfo i : userInfos) {
                        map.put(i.uid, i);
                        uids.add(i.uid);
                    }
                    //查询用户详细信息
                    getUserInfoFromCloud(1, uids, map, ecoRobotResponseListener);
                } else {
                    ecoRobotResponseListener.onErr(ErrCode.comErr, "users is null");
                }
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    private void getUserInfoFromCloud(final int page, final ArrayList<String> uids, final Map<String, UserInfo> map, final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
        try {
            JSONObject data = new JSONObject();
            data.put("todo", "GetUsersInfo");
            JSONArray users = new JSONArray();
            int end = uids.size() > page * 10 ? page * 10 : uids.size();
            for (int i = (page - 1) * 10; i < end; i++) {
                users.put(uids.get(i));
            }
            data.put("users", users);
            JSONObject auths = new JSONObject();
            auths.put("with", "password");
            auths.put("userid", "IOTSDK");
            auths.put("password", "PASSWORD_PLACEHOLDER");
            data.put("auth", auths);
            NetRequestUtil.getInstance(context).addJSONRequest(1,
                    DataParseUtil.getUsersUrl(context),
                    data,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                // A missing userInfos array or any missing field raises
                                // JSONException, which ends the whole chain with onErr(comErr).
                                JSONObject receiveData = new JSONObject(t);
                                JSONArray userInfos = receiveData.getJSONArray("userInfos");
                                if (userInfos != null) {
                                    for (int i = 0; i < userInfos.length(); i++) {
                                        JSONObject userinfo = userInfos.getJSONObject(i);
                                        // The entry created by GetShareUsers is updated in place;
                                        // the put stores the same object under the same uid again.
                                        UserInfo userInfo = map.get(userinfo.getString("userid"));
                                        userInfo.nick = userinfo.getString("nick");
                                        userInfo.mail = userinfo.getString("mail");
                                        userInfo.mobile = userinfo.getString("mobile");
                                        userInfo.avatar = userinfo.getString("avatar");
                                        map.put(userInfo.uid, userInfo);
                                    }
                                }

                                // More uids left: fetch the next page. Otherwise the result is
                                // built from map.keySet(), so its order follows the HashMap, not
                                // the device's list.
                                if (uids.size() > page * 10) {
                                    getUserInfoFromCloud(page + 1, uids, map, ecoRobotResponseListener);
                                } else {
                                    ArrayList<UserInfo> list = new ArrayList<>();
                                    for (String i : map.keySet()) {
                                        list.add(map.get(i));
                                    }
                                    ecoRobotResponseListener.onResult(list);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int err, String errstr) {
                            ecoRobotResponseListener.onErr(err, errstr);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    /**
     * Fetches all access-control entries first; their count is the yardstick for admin status in
     * isAdmin.
     */
    public void GetUsersInfo(final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
        //先获取ACS节列表
        ecoCommonRobot.GetACS_with_id(new EcoRobotResponseListener<ArrayList<EcoRobotAC>>() {
            @Override
            public void onResult(ArrayList<EcoRobotAC> ecoRobotACs) {
                isAdmin(ecoRobotACs, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int err, String errstr) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(err, errstr);
                }
            }
        });
    }

    /**
     * Builds UserInfo entries from the device's user list. The uid is the part of the id before
     * "@", e.g. "u1@host" gives "u1", and ids without "@" leave uid unset. A user whose access
     * array has as many entries as the full ACS list is marked admin.
     */
    private void isAdmin(final ArrayList<EcoRobotAC> ecoRobotACs, final EcoRobotResponseListener<ArrayList<UserInfo>> ecoRobotResponseListener) {
        ecoCommonRobot.GetUsersInfo(new EcoRobotResponseListener<ArrayList<EcoRobotUserInfo>>() {
            @Override
            public void onResult(ArrayList<EcoRobotUserInfo> ecoRobotUserInfos) {
                ArrayList<UserInfo> userInfos = new ArrayList<>();
                for (EcoRobotUserInfo i : ecoRobotUserInfos) {
                    UserInfo userInfo = new UserInfo();
                    if (!TextUtils.isEmpty(i.id) && i.id.contains("@"))
                        userInfo.uid = i.id.split("@")[0];
                    //根据其ACS节点个数，如果与所有ACS节点数相等，则是管理员
                    if (i.access != null && i.access.length == ecoRobotACs.size()) {
                        userInfo.isAdmin = true;
                    } else {
                        userInfo.isAdmin = false;
                    }
                    userInfos.add(userInfo);
                }
                ecoRobotResponseListener.onResult(userInfos);
            }

            @Override
            public void onErr(int err, String errstr) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(err, errstr);
                }
            }
        });
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> listener) {
        ecoCommonRobot.GetWKVer(listener);
    }

    @Override
    public void GetLowBatteryValue(EcoRobotResponseListener<Integer> listener) {
        // Answers locally with the constant 25; the device is not asked.
        if (listener != null)
            listener.onResult(25);
    }

    @Override
    public void ShareDevice(String userId, EcoRobotResponseListener<Object> listener) {
        ecoCommonRobot.ShareDevice(userId, listener);
    }

    @Override
    public void RemoveShare(String userId, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Wraps the caller's listener and forwards both outcomes, so the caller's listener must
        // not be null here.
        ecoCommonRobot.DelUser(userId, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                ecoRobotResponseListener.onResult(o);
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void GetCleanedLogs(String deviceId, IOTDeviceType deviceType, long startTime, long endTime, boolean isDesc, int startIndex, CleanedLogsListener cleanedLogsListener) {
        // A null listener returns at once; a new CleanDataUtil is made for every call.
        if (cleanedLogsListener == null)
            return;
        CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
        cleanDataUtil.GetCleanedLogs(deviceId, deviceType, startTime, endTime, isDesc, startIndex, cleanedLogsListener);
    }

    @Override
    public void GetCleanedMap(long trackId, CleanedMapListener cleanedMapListener) {
        CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
        // The device id has "/atom" removed and is lower-cased with Locale.ROOT, so the key does
        // not change with the phone's language settings.
        cleanDataUtil.GetCleanedMap(trackId, iotDevice.getDeviceId().replace("/atom", "").toLowerCase(Locale.ROOT).toString(), cleanedMapListener);
    }

    @Override
    public void GetChargeSt(EcoRobotResponseListener<ChargeSt> ecoRobotResponseListener) {
        ecoRobotProtocol.GetChargeSt(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanLogsFromServer(final EcoRobotResponseListener<ArrayList<CleanLog>> ecoRobotResponseListener) {
        // Fetches a resource string from the device first, then passes it with the lower-cased
        // serial to CleanDataUtil. GetLastCleanLogFromServer uses the same two-step flow for a
        // single log.
        ecoRobotProtocol.GetResource(new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
                cleanDataUtil.GetCleanLogsFromServer(getIotDeviceInfo().sn.toLowerCase(Locale.ROOT), s, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    @Override
    public void GetLastCleanLogFromServer(final EcoRobotResponseListener<CleanLog> ecoRobotResponseListener) {
        ecoRobotProtocol.GetResource(new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
                cleanDataUtil.GetLastCleanLogFromServer(getIotDeviceInfo().sn.toLowerCase(Locale.ROOT), s, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    public void CheckConnection(int timeoutSeconds, int retryCount, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        iotDevice.CheckConnection(timeoutSeconds, retryCount, ecoRobotResponseListener);
    }

    @Override
    public void RefreshVWall(EcoRobotResponseListener<MapSet> listener) {
        // Virtual walls, spot areas and carpets share GetMapSet and differ only in the set type.
        GetMapSet(MapSetType.vw, listener);
    }

    @Override
    public void RefreshSpotArea(EcoRobotResponseListener<MapSet> listener) {
        GetMapSet(MapSetType.sa, listener);
    }

    @Override
    public void RefreshCarpet(EcoRobotResponseListener<MapSet> listener) {
        GetMapSet(MapSetType.cp, listener);
    }

    /**
     * Fetches the set list, then pulls the points of every area in parallel, parsing them as in
     * the MapSet push. The result fires once all areas have points. Each failed pull calls onErr,
     * so one request can produce several errors and no result.
     */
    private void GetMapSet(final MapSetType mapSetType, final EcoRobotResponseListener<MapSet> ecoRobotResponseListener) {
        ecoRobotProtocol.GetMapSet(mapSetType, new EcoRobotResponseListener<MapSet>() {
            @Override
            public void onResult(final MapSet mapSet) {
                if (mapSet.maps != null && mapSet.maps.size() > 0) {
                    for (final MapDetails mapInfo : mapSet.maps) {
                        ecoRobotProtocol.PullM(mapSet.mapSetType, mapSet.msid,
                                mapInfo.mid + "", 0, new EcoRobotResponseListener<String>() {
                                    @Override
                                    public void onResult(String str) {
                                        List<Position> mList = new ArrayList<>();
                                        if (!TextUtils.isEmpty(str)) {
                                            if (mapSet.mapSetType == MapSetType.vw) {
                                                String mStr = str.replace("[", "")
                                                        .replace("]", "");
                                                String mArray[] = mStr.split(",");
                                                for (int i = 0; i < mArray.length / 2; i++) {
                                                    Position mPosition = new Position();
                                                    mPosition.x = Integer.parseInt(mArray[2 * i]);
                                                    mPosition.y = Integer.parseInt(mArray[2 * i + 1]);
                                                    mList.add(mPosition);
                                                }
                                            } else {
                                                String mArray[] = str.split(";");
                                                for (String mStr : mArray) {
                                                    if (!TextUtils.isEmpty(mStr) && mStr.contains(",")) {
                                                        String xy[] = mStr.split(",");
                                                        Position mPosition = new Position();
                                                        mPosition.x = Integer.parseInt(xy[0]);
                                                        mPosition.y = Integer.parseInt(xy[1]);
                                                        mList.add(mPosition);
                                                    }
                                                }
                                            }
                                        }
                                        mapInfo.pointSet = mList;
                                        if (checkMapSetData(mapSet)) {
                                            ecoRobotResponseListener.onResult(mapSet);
                                        }
                                    }

                                    @Override
                                    public void onErr(int err, String errstr) {
                                        ecoRobotResponseListener.onErr(err, errstr);
                                    }
                                });
                    }
                } else {
                    ecoRobotResponseListener.onResult(mapSet);
                }
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    private boolean checkMapSetData(final MapSet mapSet) {
        // True when there are no areas or every area already has a point list.
        if (mapSet.maps != null && mapSet.maps.size() > 0) {
            for (final MapDetails mapInfo : mapSet.maps) {
                if (mapInfo.pointSet == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void DelVWall(String msid, String mid, EcoRobotResponseListener<Object> listener) {
        ecoRobotProtocol.DelM(MapSetType.vw, msid, mid, listener);
    }

    @Override
    public void RenameSpotAreas(String msid, Map<Integer, String> map, EcoRobotResponseListener<Object> listener) {
        ecoRobotProtocol.RenameM(MapSetType.sa, msid, map, listener);
    }

    @Override
    public void AddVWall(String msid, String mid, List<Position> point, EcoRobotResponseListener<String> listener) {
        // Serialises the points as "[x1,y1,x2,y2,...]", the format the vw parsing reads back,
        // casting each coordinate to int; e.g. (10,20) and (30,40) give "[10,20,30,40]", and an
        // empty list gives "[]".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (int i = 0; i < point.size(); i++) {
            Position position = point.get(i);
            if (i != 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append((int) position.x);
            stringBuffer.append(",");
            stringBuffer.append((int) position.y);
        }
        stringBuffer.append("]");
        ecoRobotProtocol.AddM(MapSetType.vw, msid, mid, stringBuffer.toString(), listener);
    }

    @Override
    public void UpdateVWall(String msid, List<MapDetails> pathInfoList, EcoRobotResponseListener<String> listener) {
        ecoRobotProtocol.UpdateM(MapSetType.vw, msid, pathInfoList, listener);
    }

    @Override
    public void AddVWalls(MapSet mapSet, EcoRobotResponseListener<int[]> listener) {
        // Only virtual wall sets are accepted; any other type throws before anything is sent.
        if (mapSet.mapSetType != MapSetType.vw) {
            throw new RuntimeException("mapSet's mapSetType is not vwall");
        }
        ecoRobotProtocol.SetM(mapSet, listener);
    }


    private void startCheckUpdateResult() {
        // Stopping first resets counters, baseline and timers, so each start opens a fresh
        // ten-minute window.
        stopCheckUpdateResult();
        startCheckTime = System.currentTimeMillis();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Every 5 s after an initial 500 ms, asks for the FW version with a 15 s reply timeout.
        // Replies arrive asynchronously, so several requests can be outstanding. The first ok
        // reply sets the baseline, a later different version reports success with old and new
        // versions, and reaching 120 polls or 600000 ms reports code 1000.
        checkUpdateTask = new TimerTask() {
            @Override
            public void run() {
                checkTimes++;
                Document doc = DomUtils.getInstance().getDocument();
                Element ctl = doc.createElement("ctl");
                ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
                ctl.setAttribute("td", "GetVersion");
                ctl.setAttribute("name", "FW");
                iotDevice.SendCtlWithCb(ctl, "", "", 15 * 1000, 0, new SendCtlListener() {
                    @Override
                    public void onReceiveCtl(Element ctl) {
                        String ret = DomUtils.getInstance().getNodeAttribute(ctl, "ret");
                        if ("ok".equals(ret)) {
                            NodeList vers = ctl.getChildNodes();

                            String newVer = null;
                            // Takes the text of the first child whose name attribute is FW.
                            for (int i = 0; i < vers.getLength(); i++) {
                                Node ver = vers.item(i);
                                String name = DomUtils.getInstance().getNodeAttribute(ver, "name");
                                if ("FW".equals(name)) {
                                    newVer = ver.getTextContent();
                                    break;
                                }
                            }
                            // The first successful reply only records the baseline version for
                            // later comparison.
                            if (lastVersion == null) {
                                lastVersion = newVer;
                                return;
                            }
                            if (!lastVersion.equals(newVer)) {
                                String previousVersion = lastVersion;
                                stopCheckUpdateResult();
                                ecoRobotListener.onUpdateResult(0);
                                ecoRobotListener.onUpdateResult(0, previousVersion, newVer);
                                return;
                            }
                        }

                        // Checked after every reply that did not end polling, ok or not, and again
                        // on errors below, so the window still closes when the device stops
                        // answering.
                        if (checkTimes >= checkCount || (0 != startCheckTime && System.currentTimeMillis() - startCheckTime >= checkCount * period)) {
                            stopCheckUpdateResult();
                            ecoRobotListener.onUpdateResult(1000);
                            ecoRobotListener.onUpdateResult(1000, lastVersion, "");
                        }
                    }

                    @Override
                    public void onErr(int error, String msg) {
                        if (checkTimes >= checkCount || (0 != startCheckTime && System.currentTimeMillis() - startCheckTime >= checkCount * period)) {
                            stopCheckUpdateResult();
                            ecoRobotListener.onUpdateResult(1000);
                            ecoRobotListener.onUpdateResult(1000, lastVersion, "");
                        }
                    }
                });
            }
        };
        mTimer.schedule(checkUpdateTask, 500, period);
    }

    private void stopCheckUpdateResult() {
        // Each step checks for null, so this can be called when no polling is running.
        if (checkUpdateTask != null) {
            checkUpdateTask.cancel();
            checkUpdateTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        lastVersion = null;
        checkTimes = 0;
        startCheckTime = 0;
    }


    @Override
    public void StartFirmwareUpdate(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Polling starts only after the device accepts the update command, and the caller hears
        // the acceptance first.
        ecoRobotProtocol.UpdateFirmware(new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                ecoRobotResponseListener.onResult(result);
                startCheckUpdateResult();
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    @Override
    public void GetUpdateStatus(final EcoRobotResponseListener<UpdateStatus> ecoRobotResponseListener) {
        ecoRobotProtocol.GetUpdateStatus(new EcoRobotResponseListener<UpdateStatus>() {
            @Override
            public void onResult(UpdateStatus updateStatus) {
                ecoRobotResponseListener.onResult(updateStatus);
                // Each status reply in DOWNLOADING or UPGRADING restarts polling, which resets the
                // baseline and the ten-minute window.
                if (updateStatus.upgradeStatus == UpgradeStatus.DOWNLOADING || updateStatus.upgradeStatus == UpgradeStatus.UPGRADING)
                    startCheckUpdateResult();
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(err, errstr);
            }
        });
    }

    @Override
    public void SetVolume(int volume, EcoRobotResponseListener<Object> listener) {
        ecoRobotProtocol.SetVolume(volume, listener);
    }

    @Override
    public void GetVolume(EcoRobotResponseListener<Integer> listener) {
        ecoRobotProtocol.GetVolume(listener);
    }

    @Override
    public void SetMute(boolean isOpen, EcoRobotResponseListener<Object> listener) {
        ecoRobotProtocol.SetMute(isOpen, listener);
    }

    @Override
    public void GetMute(EcoRobotResponseListener<Boolean> listener) {
        ecoRobotProtocol.GetMute(listener);
    }

    @Override
    public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> listener) {
        ecoRobotProtocol.GetWaterBoxInfo(listener);
    }

    @Override
    public void SetWaterPermeability(int level, EcoRobotResponseListener<Object> listener) {
        ecoRobotProtocol.SetWaterPermeability(level, listener);
    }

    @Override
    public void GetWaterPermeability(EcoRobotResponseListener<Integer> listener) {
        ecoRobotProtocol.GetWaterPermeability(listener);
    }

    @Override
    public void GetNewestFwVersion(final IOTLanguage iotLanguage, final EcoRobotResponseListener<NewVersionInfo> ecoRobotResponseListener) {
        // Reads the running FW version first; any failure there becomes onErr(comErr).
        GetVersion("FW", new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String version) {
                GetNewestFwVersion(iotLanguage, version, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int err, String errstr) {
                ecoRobotResponseListener.onErr(ErrCode.comErr, errstr);
            }
        });
    }

    @Override
    public void GetNewestFwVersion(IOTLanguage iotLanguage, String firmwareVersion, final EcoRobotResponseListener<NewVersionInfo> ecoRobotResponseListener) {

        // Query URL: the host comes from DataParseUtil, and the class from the device type, or
        // from mid when the type is null. The did parameter carries the serial field, sn the name
        // field, ver the given version, module fw0 and ts the current time in ms. lang is appended
        // only when a language is given.
        String url= String.format("https://%s/products/wukong/class/%s/firmware/latest.json?did=%s&sn=%s&ver=%s&module=%s&ts=%s",
                DataParseUtil.getDlUrl(context),
                iotDevice.getDeviceInfo().iotDeviceType == null ? iotDevice.getDeviceInfo().mid : iotDevice.getDeviceInfo().iotDeviceType.getCls(), iotDevice.getDeviceInfo().sn,
                iotDevice.getDeviceInfo().name, firmwareVersion, "fw0", System.currentTimeMillis() + "");
        if(iotLanguage!=null){
            url+="&lang="+iotLanguage.getValue();
        }
        SLog.i("OTA", url);
        NetRequestUtil.getInstance(context).addStringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SLog.i("NewVersion", response);
                        try {
                            NewVersionInfo versionInfo = new NewVersionInfo();
                            // version is required, and a missing key gives onErr(jsonDataErr).
                            // fw0.changeLog is Base64-decoded and read in the platform default
                            // charset, and force defaults to false.
                            JSONObject jsonObject = new JSONObject(response);
                            versionInfo.version = jsonObject.getString("version");
                            if (jsonObject.has("fw0")) {
                                JSONObject fw0 = jsonObject.getJSONObject("fw0");
                                if (fw0.has("changeLog"))
                                    versionInfo.changeLog = new String(DataParseUtil.getFromBase64(fw0.getString("changeLog")));
                            }
                            versionInfo.force = jsonObject.optBoolean("force", false);
                            ecoRobotResponseListener.onResult(versionInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures become onErr(comErr) carrying Volley's error message.
                        error.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.comErr, error.getMessage());
                    }
                });
    }

    @Override
    public void GetSleepStatus(EcoRobotResponseListener<String> listener) {
        ecoRobotProtocol.GetSleepStatus(listener);
    }

    @Override
    public void SetCleanSpeed(CleanSpeed cleanSpeed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetCleanSpeed(cleanSpeed, ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanSpeed(ecoRobotResponseListener);
    }
}
