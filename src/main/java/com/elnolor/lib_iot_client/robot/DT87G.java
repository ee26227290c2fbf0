/*
 * Wraps a robot device, adding map building and map monitoring to the inherited Slim behavior.
 * Incoming messages arrive through a wrapper listener installed on the inherited
 * ecoRobotProtocol2. Most events pass straight to the caller's listener, while Log and MapS ctl
 * messages are decoded here. RefreshMap fetches the map layout, then walks the per-piece checksums
 * one at a time and pulls only the pieces whose local checksum differs, writing into the shared
 * mapInfo. StartMonitorMapChange repeatedly asks the device to auto-report, and those reports come
 * back as MapS messages that patch mapInfo point by point.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongProtocol;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

public class DT87G extends Slim {

    /**
     * The map being built. RefreshMap replaces this instance, and MapS points and pulled pieces
     * write into whichever instance is current, so a listener holding an older instance sees no
     * further changes.
     */
    private MapInfo mapInfo = new MapInfo();
    /**
     * Created on the first start and dropped on stop, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer timer;
    /**
     * Receives the current mapInfo after each change; while it is null, MapS messages are ignored.
     */
    private MapChangeListener mapChangeListener;
    private MyTimerTask timerTask;
    /**
     * Serves the position, map layout, piece pull and statistics requests; ecoCommonRobot serves
     * only GetWKVer.
     */
    EcoRobotProtocol ecoRobotProtocol;
    EcoRobotWuKongProtocol ecoCommonRobot;

    public DT87G(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context) {
        super(iotClient, deviceInfo, context);
        ecoRobotProtocol = new EcoRobotProtocol(this.iotXmppDevice, context);
        ecoCommonRobot = new EcoRobotWuKongProtocol(this.iotXmppDevice, context);
    }

    @Override
    public void setListener(EcoAllRobotListener ecoAllRobotListener) {
        // Delegates to the EcoRobotListener overload; the cast throws ClassCastException if the
        // argument does not also implement EcoRobotListener.
        setListener((EcoRobotListener) ecoAllRobotListener);
    }

    @Override
    public void setListener(final EcoRobotListener ecoRobotListener) {
        // Each callback reaches the caller only when a listener was given. Passing null still
        // installs this wrapper, so Log and MapS handling keeps running.
        ecoRobotProtocol2.SetListener(new EcoRobotListener() {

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
            public void onRobotChargePosionChange(Position position) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onRobotChargePosionChange(position);
                }
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // Unlike the other callbacks, ctl messages are never forwarded; only the Log and
                // MapS kinds, chosen by the td attribute, are handled.
                String nodename = ctl.getAttribute("td");
                if (nodename.equals("Log")) {
                    ArrayList<DeviceLog> deviceLogs = new ArrayList<DeviceLog>();
                    DeviceLog deviceLog = new DeviceLog();
                    String evt = DomUtils.getInstance().getNodeAttribute(ctl, "evt");
                    String t = DomUtils.getInstance().getNodeAttribute(ctl, "t");
                    // Each Log message yields a list of exactly one entry. A missing or
                    // non-numeric t makes Long.valueOf throw, which is reported as comErr instead
                    // of a result.
                    try {
                        deviceLog.event = LogEvent.getEnum(evt);
                        deviceLog.time = Long.valueOf(t);
                        deviceLogs.add(deviceLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (logResponseListener != null) {
                            logResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            return;
                        }
                    }
                    if (logResponseListener != null) {
                        logResponseListener.onResult(deviceLogs);
                    }
                }

                // Any parse failure below, such as a non-numeric i or point field, is only
                // printed, so the listener gets no update for that message.
                try {
                    if (nodename.equals("MapS")) {
                        // Points are not stored while no map listener is set, so mapInfo misses
                        // those changes.
                        if (mapChangeListener == null) {
                            return;
                        }
                        String i = DomUtils.getInstance().getNodeAttribute(ctl, "i");
                        int index = Integer.valueOf(i);
                        String o = DomUtils.getInstance().getNodeAttribute(ctl, "o");
                        // o holds four comma-separated floats: top-left x and y, then bottom-right
                        // x and y. For "1.5,2,30,40" the box runs from (1.5,2) to (30,40); fewer
                        // than four values leave the box unchanged.
                        if (!TextUtils.isEmpty(o)) {
                            String xs[] = o.split(",");
                            if (xs.length >= 4) {
                                Float mapBorderTopm_left_x = Float.valueOf(xs[0]);
                                Float mapBorderTopm_left_y = Float.valueOf(xs[1]);
                                mapInfo.boxTopLeft = new Position(mapBorderTopm_left_x, mapBorderTopm_left_y);

                                Float mapBorderButtomm_left_x = Float.valueOf(xs[2]);
                                Float mapBorderButtomm_left_y = Float.valueOf(xs[3]);
                                mapInfo.boxButtomRight = new Position(mapBorderButtomm_left_x, mapBorderButtomm_left_y);
                            }
                        }

                        String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                        if (TextUtils.isEmpty(p)) {
                            return;
                        }

                        // p packs fixed seven-character records, so any other length drops the
                        // whole point list.
                        if (p.length() % 7 != 0) {
                            return;
                        }

                        // Each record is three digits of x, three of y and one value digit;
                        // "0120340" sets cell (12,34) to 0. Points written before a bad record
                        // stay in the buffer.
                        for (int j = 0; j < p.length() / 7; j++) {
                            String x = p.substring(j * 7, j * 7 + 3);
                            int m = Integer.valueOf(x);
                            String y = p.substring(j * 7 + 3, j * 7 + 3 + 3);
                            int n = Integer.valueOf(y);
                            String d = p.substring(j * 7 + 3 + 3, j * 7 + 3 + 3 + 1);
                            byte val = Integer.valueOf(d).byteValue();
                            mapInfo.UpdateMapBufferWithXY(m, n, val);
                        }

                        mapChangeListener.onMapChange(mapInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMapSt(MapBuildState state) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onMapSt(state);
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
                    ecoRobotListener.onChargeState(chargeState, chargeGoingReason);
                }
            }

            @Override
            public void onBatteryInfo(String power) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onBatteryInfo(power);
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
            public void onErr(ArrayList<DeviceErr> errors) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errors);
                }
            }

            @Override
            public void onActionError(int domain, String name, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onActionError(domain, name, error);
                }
            }

            @Override
            public void onPowerOff(String s, PowerOffReason powerOffReason) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onPowerOff(s, powerOffReason);
                }
            }

            @Override
            public void onChargeGoingFail(boolean result) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onChargeGoingFail(result);
                }
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onEvent(eventType);
                }
            }

            @Override
            public void onWaterBoxInfo(String s) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onWaterBoxInfo(s);
                }
            }

            @Override
            public void onDustCase(String dustCase) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onDustCase(dustCase);
                }
            }
        });
    }

    @Override
    public void GetDevicePosition(final EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        ecoRobotProtocol.GetDevicePosition_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void SetMapChangeCb(MapChangeListener mapChangeListener) {
        this.mapChangeListener = mapChangeListener;
    }

    @Override
    public void RefreshMap(final EcoRobotResponseListener<MapInfo> ecoRobotResponseListener) {
        // Starting from a fresh MapInfo discards all earlier points, so the map is rebuilt from
        // the layout below.
        mapInfo = new MapInfo();
        ecoRobotProtocol.GetMapM_Protocol(new EcoRobotResponseListener<MapM>() {
            @Override
            public void onResult(MapM map) {
                mapInfo.mapId = map.mapId;
                // The layout is applied and announced before any piece is checked, so the listener
                // first sees the map with only its layout set.
                mapInfo.init(map.row_grid, map.column_grid, map.row_piece, map.column_piece);
                mapInfo.pixelWidth = map.pixelWidth;
                mapInfo.boxTopLeft = map.boxTopLeft;
                mapInfo.boxButtomRight = map.boxButtomRight;
                if (mapChangeListener != null) {
                    mapChangeListener.onMapChange(mapInfo);
                }

                // Piece checking only happens when the device sent checksums; without them the
                // caller gets the layout alone.
                if (map.crc != null) {
                    updataPieceOfBuffer(0, map.crc, ecoRobotResponseListener);
                } else if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onResult(mapInfo);
                }
            }

            @Override
            public void onErr(int errcode, String errmag) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errcode, errmag);
                }
            }
        });
    }

    /**
     * Checks piece crcIndex and moves to the next one only after the current one is settled. This
     * keeps at most one pull in flight and visits the pieces in order. Running past the end of
     * crcs delivers mapInfo to the caller.
     */
    private void updataPieceOfBuffer(final int crcIndex, final long crcs[], final EcoRobotResponseListener<MapInfo> ecoRobotResponseListener) {
        if (crcIndex >= crcs.length) {
            if (ecoRobotResponseListener != null) {
                ecoRobotResponseListener.onResult(mapInfo);
            }
            return;
        }

        //截取单元格刷新
        if (crcs[crcIndex] == mapInfo.getPieceCrc16(crcIndex)) {
            updataPieceOfBuffer(crcIndex + 1, crcs, ecoRobotResponseListener);
        } else {
            ecoRobotProtocol.PullMP_Protocol(crcIndex, new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String mb) {
                    // An empty reply leaves the piece as it was, but the walk still moves on.
                    if (!TextUtils.isEmpty(mb)) {
                        mapInfo.UpdateMapBuffer(crcIndex, DataParseUtil.hexStr2Str(mb));
                    }
                    // The next piece is handled before the listener hears of this one. After the
                    // last piece, the caller's onResult therefore fires before the matching
                    // onMapChange.
                    updataPieceOfBuffer(crcIndex + 1, crcs, ecoRobotResponseListener);
                    if (mapChangeListener != null) {
                        mapChangeListener.onMapChange(mapInfo);
                    }
                }

                @Override
                public void onErr(int errcode, String errmag) {
                    // A failed pull skips the piece rather than stopping the walk, so the caller
                    // still gets a result with that piece unchanged.
                    updataPieceOfBuffer(crcIndex + 1, crcs, ecoRobotResponseListener);
                }
            });
        }
    }

    @Override
    public void StartMonitorMapChange() {
        startTimer();
    }

    @Override
    public void StopMonitorMapChange() {
        // Switching auto-report off before cancelling tells the device to stop sending MapS
        // updates.
        SetMapAutoReport(0);
        stopTimer();
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Nulling both fields makes the next startTimer build a new Timer.
        timerTask = null;
        timer = null;
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // Cancelling the old task keeps repeated starts from stacking several ten-second loops on
        // one timer.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();
        // The first request goes out after 100 ms and then every 10 s, so the device keeps being
        // asked to auto-report while monitoring lasts.
        timer.schedule(timerTask, 100, 1000 * 10);
    }

    /**
     * Runs on the Timer's background thread, not the caller's thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            SetMapAutoReport(1);
        }
    }

    private void SetMapAutoReport(int on) {
        // Each request gets a fresh id, and on is sent as "1" or "0".
        Element ctl = DomUtils.getInstance().getDocument().createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetMapAutoReport");
        ctl.setAttribute("on", on + "");
        iotXmppDevice.SendCtl(ctl);
    }

    @Override
    public void GetWKVer(final EcoRobotResponseListener<EcoRobotWKVer> ecoRobotResponseListener) {
        ecoCommonRobot.GetWKVer(ecoRobotResponseListener);
    }

    @Override
    public void GetCleanStatistics(EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanStatistics_Protocol(ecoRobotResponseListener);
    }

    @Override
    public void Destroy() {
        // Stops the periodic task before the base class is torn down.
        stopTimer();
        super.Destroy();
    }
}
