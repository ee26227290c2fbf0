/*
 * Drives one robot model over an MQ-backed device on top of an inherited robot class. Commands go
 * out through two protocol objects that share that device: an XML-style protocol for most calls
 * and a JSON one for time zone and version queries. Incoming ctl elements reach a wrapper listener
 * installed by setListener. The wrapper forwards them to the app's listener, rebuilds the
 * fragmented map from MapS pushes and reports firmware-update results. After an update starts, a
 * timer polls the firmware version until it changes or a time limit passes. A short sorted list of
 * recent map fragment indices decides which fragments to request again.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTLB;
import com.elnolor.lib_iot_client.IOTLanguage;
import com.elnolor.lib_iot_client.IOTMqDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongMqProtocol_json;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares only the update-polling state and the fragment index list; mapInfo, mapChangeListener
 * and the cached charge, clean and error states are not declared here, so they come from the
 * parent class.
 */
public class Slim4 extends DG720 {

    //定时器相关参数
    private Timer     mTimer;
    /**
     * Null whenever no check is running, so stopCheckUpdateResult can be called at any time
     * without harm.
     */
    private TimerTask checkUpdateTask;
    /**
     * Incremented once per timer tick and reset to 0 by stopCheckUpdateResult.
     */
    private int checkTimes = 0;                //定时次数
    /**
     * Set from the first successful poll and used as the baseline to compare against;
     * stopCheckUpdateResult sets it to null, so callers copy it before stopping.
     */
    private String               lastVersion;               //升级前的版本号
    /**
     * Zero means no check is running, and the elapsed-time part of the timeout test is skipped
     * while it is 0.
     */
    private long startCheckTime = 0;    //开始检测升级的时间
    /**
     * Together with checkCount this bounds a check: 120 ticks of 5000 ms, or 120 * 5000 = 600000
     * ms of wall time, whichever comes first.
     */
    private static int           period = 5 * 1000;         //间隔时间 默认5s
    private static int checkCount = 120;      //检测次数

    /**
     * Sends JSON commands over the same iotDevice as ecoRobotProtocol; here it is used for the
     * time zone before schedule changes and for the WK version and network info queries.
     */
    EcoRobotWuKongMqProtocol_json ecoCommonRobot_json;

    /**
     * Kept in ascending order and trimmed to at most five entries by insertAndBubbleSort;
     * duplicates are not filtered out. Both the MapS handler and the calLostMap callbacks change
     * it under the Slim4.class lock.
     */
    ArrayList<Integer> mapInds = new ArrayList<>();  //排好顺序的碎片地图序号数组

    public Slim4(IOTClient client, IOTDeviceInfo deviceInfo, Context context) {
        super(client, deviceInfo, context);
        // The parent constructor has already set a device, and it is replaced here. Both protocols
        // are built afterwards, so they send and receive through the IOTMqDevice.
        iotDevice = new IOTMqDevice(client, deviceInfo, context);
        ecoRobotProtocol = new EcoRobotProtocol(iotDevice, context);
        ecoCommonRobot_json = new EcoRobotWuKongMqProtocol_json(iotDevice, context);
    }

    @Override
    public void setListener(EcoRobotListener ecoRobotListener) {
        // Callers must pass an EcoAllRobotListener; this overload always throws.
        throw new RuntimeException("please use EcoAllRobotListener");
    }

    @Override
    public void setListener(final EcoAllRobotListener ecoRobotListener) {
        // Wraps the caller's listener: most callbacks are forwarded after a null check, while ctl
        // pushes, map status, clean, charge and error reports also update state held by this
        // robot.
        ecoRobotProtocol.SetListener(new EcoAllRobotListener() {

            @Override
            public void onSched(ArrayList<Schedule> proSchedList) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onSched(proSchedList);
            }

            @Override
            public void onRobotPosionChange(DevicePosition devicePosion) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotPosionChange(devicePosion);
            }

            @Override
            public void onRobotChargePosionChange(Position position) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onRobotChargePosionChange(position);
            }

            @Override
            public void onRecevieCtl(Element element) {
                // The td attribute picks the branch below; the MapS branch runs first inside its
                // own try, and the remaining td values are checked after it.
                String td = DomUtils.getInstance().getNodeAttribute(element, "td");
                try {
                    if ("MapS".equals(td) && mapChangeListener != null) {
                        //碎片化地图
                        int mapIndex = Integer.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(element, "i")) ? "-1" : DomUtils.getInstance().getNodeAttribute(element, "i"));
                        // For example, if mapId is 3 and a push carries i="4", mapId becomes 4 and
                        // the whole map is requested again; the fragment in this push is not
                        // applied.
                        if (mapIndex != -1 && mapIndex != mapInfo.mapId) {
                            //发送的地图，新mapId
                            mapInfo.mapId = mapIndex;
                            RefreshMap(null);
                            return;
                        }

                        String boxT = DomUtils.getInstance().getNodeAttribute(element, "o");
                        // The o attribute holds four comma-separated numbers x1,y1,x2,y2 for the
                        // top-left and bottom-right corners of the map box; with fewer than four
                        // values the box is left as it was.
                        if (!TextUtils.isEmpty(boxT)) {
                            String[] boxValues = boxT.split(",");
                            if (boxValues.length >= 4) {
                                Float x1 = Float.valueOf(boxValues[0]);
                                Float y1 = Float.valueOf(boxValues[1]);
                                mapInfo.boxTopLeft = new Position(x1, y1);

                                Float x2 = Float.valueOf(boxValues[2]);
                                Float y2 = Float.valueOf(boxValues[3]);
                                mapInfo.boxButtomRight = new Position(x2, y2);
                            }
                        }

                        //碎片地图的序号
                        String f = DomUtils.getInstance().getNodeAttribute(element, "f");

                        // p is a run of 7-character cells: three digits of x, three digits of y,
                        // one digit of value. For example, "0120341" sets the cell at (12, 34) to
                        // 1.
                        String p = DomUtils.getInstance().getNodeAttribute(element, "p");
                        // A length that is not a multiple of 7 drops the whole fragment, including
                        // its index tracking.
                        if (!TextUtils.isEmpty(p) && p.length() % 7 == 0) {
                            for (int i = 0; i < p.length() / 7; i++) {
                                int  posx  = Integer.valueOf(p.substring(i * 7, i * 7 + 3));
                                int  posy  = Integer.valueOf(p.substring(i * 7 + 3, i * 7 + 6));
                                byte value = Integer.valueOf(p.substring(i * 7 + 6, i * 7 + 7)).byteValue();
                                mapInfo.UpdateMapBufferWithXY(posx, posy, value);
                            }
                            // The listener is notified once per fragment, after all of its cells
                            // are written.
                            mapChangeListener.onMapChange(mapInfo);

                            // If f is empty or not a number, Integer.valueOf throws and the
                            // exception is swallowed here, so the cells stay applied but the index
                            // is not tracked and no missing fragments are requested.
                            try {
                                insertAndBubbleSort(Integer.valueOf(f), mapInds);
                                calLostMap(mapInds);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches number-format errors from the i, o and p attributes, so a bad MapS
                    // push is logged and the checks below still run.
                    e.printStackTrace();
                }
                if ("SpotArea".equals(td)) {
                    // An empty x or y leaves that coordinate at the Area default.
                    Area area = new Area();

                    String x = DomUtils.getInstance().getNodeAttribute(element, "x");
                    String y = DomUtils.getInstance().getNodeAttribute(element, "y");
                    if (!TextUtils.isEmpty(x))
                        area.x = Float.valueOf(x);
                    if (!TextUtils.isEmpty(y))
                        area.y = Float.valueOf(y);

                    ecoRobotListener.onSpotArea(area);
                } else if ("UpdateResult".equals(td)) {
                    String ret = DomUtils.getInstance().getNodeAttribute(element, "ret");
                    // On success the saved version is copied before stopCheckUpdateResult clears
                    // it. The listener then hears success twice: first right away with an empty
                    // new version, then again with the version returned by GetVersion.
                    if ("ok".equals(ret)) {
                        final String oldVersion = lastVersion;
                        stopCheckUpdateResult();

                        if (ecoRobotListener != null) {
                            ecoRobotListener.onUpdateResult(0);
                            ecoRobotListener.onUpdateResult(0, oldVersion, "");
                        }
                        GetVersion("FW", new EcoRobotResponseListener<String>() {
                            @Override
                            public void onResult(String data) {
                                if (ecoRobotListener != null) {
                                    ecoRobotListener.onUpdateResult(0);
                                    ecoRobotListener.onUpdateResult(0, oldVersion, data);
                                }
                            }

                            @Override
                            public void onErr(int err, String errdes) {

                            }
                        });
                    } else {
                        // On failure the errno attribute becomes the result code; the old version
                        // is copied before polling stops.
                        String err = DomUtils.getInstance().getNodeAttribute(element, "errno");
                        int errno = Integer.parseInt(err);
                        String oldVersion = lastVersion;
                        stopCheckUpdateResult();
                        if (ecoRobotListener != null) {
                            ecoRobotListener.onUpdateResult(errno);
                            ecoRobotListener.onUpdateResult(errno, oldVersion, "");
                        }
                    }
                } else if ("SleepStatus".equals(td)) {
                    String st = DomUtils.getInstance().getNodeAttribute(element, "st");
                    ecoRobotListener.onSleepStatus(st);
                } else if ("WorkMode".equals(td)) {
                    String cleanMode = DomUtils.getInstance().getNodeAttribute(element, "WorkMode");
                    // The raw WorkMode string is mapped through CleanMode.getEnum.
                    ecoRobotListener.onWorkMode(CleanMode.getEnum(cleanMode));
                } else if ("Progress".equals(td)) {
                    String progress = DomUtils.getInstance().getNodeAttribute(element, "progress");
                    ecoRobotListener.onProgress(new Progress(progress));
                }
            }

            @Override
            public void onMapSt(MapBuildState mapBuildState) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onMapSt(mapBuildState);
                // While the map is being built, every status report triggers a full map refresh.
                if (mapBuildState != null && mapBuildState.mapStatus != null && mapBuildState.mapStatus == MapBuildStatus.BUILDING)
                    RefreshMap(null);
            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null)
                    ecoRobotListener.onLine();
            }

            @Override
            public void onLifeSpan(ComponentLifespan componentLifespan) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onLifeSpan(componentLifespan);
            }

            @Override
            public void onCleanStatistics(CleanStatistics cleanStatistics) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanStatistics(cleanStatistics);
            }

            @Override
            public void onCleanReport(CleanState cleanState) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onCleanReport(cleanState);

                // The latest clean report is cached so that charge and error reports can derive
                // the app work mode from all three states.
                _cleanState = cleanState;

                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, cleanState, _deviceErr);
                if (appWorkMode != null) {
                    // A new work mode is stored and reported only when one was already set and it
                    // differs; while _appWorkMode is null it stays unset here.
                    if (_appWorkMode != null && _appWorkMode != appWorkMode) {
                        _appWorkMode = appWorkMode;
                        if (ecoRobotListener != null)
                            ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeState(chargeState, reason);

                _chargeState = chargeState;

                // Uses the incoming chargeState together with the cached clean state and error.
                AppWorkMode appWorkMode = parseAppWorkMode(chargeState, _cleanState, _deviceErr);
                if (appWorkMode != null) {
                    if (_appWorkMode != null && _appWorkMode != appWorkMode) {
                        _appWorkMode = appWorkMode;
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onChargeState(ChargeSt chargeSt) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeState(chargeSt);
            }

            @Override
            public void onBatteryInfo(String bettryStr) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onBatteryInfo(bettryStr);
            }

            @Override
            public void onAppWorkMode(AppWorkMode appWorkMode) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onAppWorkMode(appWorkMode);
            }

            @Override
            public void offLine() {
                if (ecoRobotListener != null)
                    ecoRobotListener.offLine();
            }

            @Override
            public void onErr(ArrayList<DeviceErr> errs) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errs);

                // An empty list, or a list holding only NO_ERROR, clears the error; any other list
                // is reduced to HOST_HANG for the work-mode calculation.
                if (errs == null || errs.size() == 0 || (1 == errs.size() && errs.contains(DeviceErr.NO_ERROR))) {
                    _deviceErr = null;
                } else {
                    _deviceErr = DeviceErr.HOST_HANG;
                }

                AppWorkMode appWorkMode = parseAppWorkMode(_chargeState, _cleanState, _deviceErr);
                if (appWorkMode != null) {
                    if (_appWorkMode != null && _appWorkMode != appWorkMode) {
                        _appWorkMode = appWorkMode;
                        ecoRobotListener.onAppWorkMode(_appWorkMode);
                    }
                }
            }

            @Override
            public void onActionError(int stateCode, String actionCode, String actionValue) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onActionError(stateCode, actionCode, actionValue);
            }

            @Override
            public void onPowerOff(String message, PowerOffReason reason) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onPowerOff(message, reason);
            }

            @Override
            public void onChargeGoingFail(boolean isFail) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onChargeGoingFail(isFail);
            }

            @Override
            public void onEvent(EventType eventType) {
                if (ecoRobotListener!=null)
                    ecoRobotListener.onEvent(eventType);
            }

            @Override
            public void onWaterBoxInfo(String data) {
                if(ecoRobotListener!=null){
                    ecoRobotListener.onWaterBoxInfo(data);
                }

            }

            @Override
            public void onDustCase(String dustCase) {
                if(ecoRobotListener!=null)
                    ecoRobotListener.onDustCase(dustCase);
            }
        });

        // The raw listener is also kept, because the polling task casts it directly to report
        // update results.
        this.ecoRobotListener = ecoRobotListener;
    }

    @Override
    public void GetSpotArea(EcoRobotResponseListener<Area> ecoRobotResponseListener) {
        ecoRobotProtocol.GetSpotArea(ecoRobotResponseListener);
    }

    @Override
    public void SetSpotArea(Area area, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetSpotArea(area, ecoRobotResponseListener);
    }

    @Override
    public void GetSleepStatus(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        ecoRobotProtocol.GetSleepStatus(ecoRobotResponseListener);
    }

    @Override
    public void SetTime(long seconds, int timeZone, int summerTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {

    }

    @Override
    public void SetTime(long seconds, int timeZone, EcoRobotResponseListener<Object> ecoRobotResponseListener) {

    }


    @Override
    public void StartMonitorMapChange() {

    }

    @Override
    public void StopMonitorMapChange() {

    }

    @Override
    public void AddSched(final Schedule sched, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The time zone is sent in minutes from UTC. The China host uses a fixed 480 (8 * 60).
        // Elsewhere it is the raw offset plus the current DST offset in ms, divided by 60000; for
        // example, 3600000 + 3600000 = 7200000 gives 120.
        int timeZone = 0;
        if (IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
            timeZone = 480;
        } else {
            Calendar cal = Calendar.getInstance();
            int offset = cal.getTimeZone().getRawOffset();
            timeZone = (cal.get(Calendar.DST_OFFSET) + offset) / (60 * 1000);
        }

        // The schedule is sent only after the device accepts the time zone; if that fails, the
        // caller gets the SetTZ error and the schedule is never sent.
        ecoCommonRobot_json.SetTZ("", timeZone, null, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                ecoRobotProtocol.AddSched_Protocol(sched, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int i, String s) {
                ecoRobotResponseListener.onErr(i, s);
            }
        });
    }

    @Override
    public void ModSched(final String schedKey, final Schedule modSched, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Same time-zone calculation as AddSched, repeated so that a changed schedule also runs in
        // the current offset.
        int timeZone = 0;
        if (IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
            timeZone = 480;
        } else {
            Calendar cal = Calendar.getInstance();
            int offset = cal.getTimeZone().getRawOffset();
            timeZone = (cal.get(Calendar.DST_OFFSET) + offset) / (60 * 1000);
        }

        // ModSched_Protocol is called only from the success callback, so the time zone is always
        // set before the change is made.
        ecoCommonRobot_json.SetTZ("", timeZone, null, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                ecoRobotProtocol.ModSched_Protocol(schedKey, modSched, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int i, String s) {
                ecoRobotResponseListener.onErr(i, s);
            }
        });
    }

    @Override
    public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> ecoRobotResponseListener) {
        ecoCommonRobot_json.GetWKVer(ecoRobotResponseListener);
    }

    @Override
    public void GetNetInfo(EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotResponseListener) {
        ecoCommonRobot_json.GetNetInfo(ecoRobotResponseListener);
    }

    @Override
    public void SetCleanSpeed(CleanSpeed cleanSpeed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.SetCleanSpeed(cleanSpeed, ecoRobotResponseListener);
    }

    @Override
    public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        ecoRobotProtocol.GetCleanSpeed(ecoRobotResponseListener);
    }

    /**
     * 启动一个定时任务，每隔{@link #period}毫秒发送GetVersion指令获取一次固件版本号，
     * 最多检测{@link #checkCount}次。
     * <p>一般在发送升级指令后启动
     *
     */
    private void startCheckUpdateResult() {
        // Stops any earlier check first, so only one timer exists and the counters, baseline
        // version and start time begin fresh.
        stopCheckUpdateResult();
        startCheckTime = System.currentTimeMillis();
        // A new Timer is needed each time, because stopCheckUpdateResult cancels and discards the
        // old one.
        if (mTimer == null)
            mTimer = new Timer();
        checkUpdateTask = new TimerTask() {
            @Override
            public void run() {
                // Counts attempts, not replies, so ticks whose request is still pending also count
                // toward checkCount.
                checkTimes++;
                Document doc = DomUtils.getInstance().getDocument();
                // Builds a GetVersion ctl asking for the FW component, with a fresh request id
                // each tick.
                Element qctl = doc.createElement("ctl");
                qctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
                qctl.setAttribute("td", "GetVersion");
                qctl.setAttribute("name", "FW");

                // Each request waits up to 15000 ms, which is longer than the 5000 ms period, so
                // replies from different ticks can overlap.
                iotDevice.SendCtlWithCb(qctl, "", "", 15000L, 0, new SendCtlListener() {
                    @Override
                    public void onReceiveCtl(Element element) {
                        String ret = DomUtils.getInstance().getNodeAttribute(element, "ret");
                        if ("ok".equals(ret)) {
                            NodeList nodeList = element.getChildNodes();
                            String version = null;
                            // Takes the text of the first child whose name attribute is FW;
                            // version stays null if there is none.
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                String name = DomUtils.getInstance().getNodeAttribute(node, "name");
                                if ("FW".equals(name)) {
                                    version = node.getTextContent();
                                    break;
                                }
                            }
                            // The first successful reply only records the baseline and skips the
                            // timeout test on that tick.
                            if (lastVersion == null) {
                                lastVersion = version;
                                return;
                            }
                            // A version different from the baseline means the update finished:
                            // result 0 carries the old and new versions.
                            if (!lastVersion.equals(version)) {
                                String oldVersion = lastVersion;
                                stopCheckUpdateResult();
                                ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(0);
                                ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(0, oldVersion, version);
                                return;
                            }
                        }
                        // Gives up with code 1000 after checkCount ticks or checkCount * period ms
                        // since the start; the startCheckTime test stops an already-stopped check
                        // from timing out on elapsed time.
                        if (checkTimes >= checkCount || (0 != startCheckTime && System.currentTimeMillis() - startCheckTime >= checkCount * period)) {
                            stopCheckUpdateResult();
                            ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(1000);
                            ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(1000, lastVersion, "");
                        }
                    }

                    @Override
                    public void onErr(int err, String errdes) {
                        // A failed request does not end the check; it only applies the same
                        // timeout test, so transient errors during a reboot are retried on the
                        // next tick.
                        if (checkTimes >= checkCount || (0 != startCheckTime && System.currentTimeMillis() - startCheckTime >= checkCount * period)) {
                            stopCheckUpdateResult();
                            ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(1000);
                            ((EcoAllRobotListener) ecoRobotListener).onUpdateResult(1000, lastVersion, "");
                        }
                    }
                });
            }
        };
        // The first poll runs after 500 ms, then one runs every period ms.
        mTimer.schedule(checkUpdateTask, 500, (long) period);
    }

    //结束定时任务，重置相关参数
    private void stopCheckUpdateResult() {
        if (checkUpdateTask != null) {
            // The task and the timer are both cancelled so no further ticks run, and the fields
            // are set to null so that startCheckUpdateResult builds new ones.
            checkUpdateTask.cancel();
            checkUpdateTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Resetting these three makes the next start take a new baseline and a full time budget.
        lastVersion = null;
        checkTimes = 0;
        startCheckTime = 0;
    }

    /**
     * 开始升级操作，并开启定时任务{@link #startCheckUpdateResult()}
     *
     */
    @Override
    public void StartFirmwareUpdate(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        ecoRobotProtocol.UpdateFirmware(new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object data) {
                // The caller is answered before polling starts; polling begins only once the
                // device accepts the update command.
                ecoRobotResponseListener.onResult(data);
                startCheckUpdateResult();
            }

            @Override
            public void onErr(int err, String errdes) {
                ecoRobotResponseListener.onErr(err, errdes);
            }
        });
    }

    /**
     * 查询更新状态的操作，并根据返回的更新状态决定是否开启定时任务{@link #startCheckUpdateResult()}
     *
     */
    @Override
    public void GetUpdateStatus(final EcoRobotResponseListener<UpdateStatus> ecoRobotResponseListener) {
        ecoRobotProtocol.GetUpdateStatus(new EcoRobotResponseListener<UpdateStatus>() {
            @Override
            public void onResult(UpdateStatus updateStatus) {
                ecoRobotResponseListener.onResult(updateStatus);
                // If the device is already downloading or upgrading, for example after the app
                // restarts mid-update, polling resumes so the result is still reported.
                if (updateStatus.upgradeStatus == UpgradeStatus.DOWNLOADING ||
                        updateStatus.upgradeStatus == UpgradeStatus.UPGRADING) {
                    startCheckUpdateResult();
                }
            }

            @Override
            public void onErr(int err, String errdes) {
                ecoRobotResponseListener.onErr(err, errdes);
            }
        });
    }

    //获取最新固件版本号
    @Override
    public void GetNewestFwVersion(final IOTLanguage iotLanguage, final EcoRobotResponseListener<NewVersionInfo> ecoRobotResponseListener) {
        //获取当前版本号，再调用下面的方法
        GetVersion("FW", new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String version) {
                // Passes the current firmware version to the overload below, which asks the server
                // for the latest one.
                GetNewestFwVersion(iotLanguage, version, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int err, String errdes) {
                //当前设备版本号获取失败
                ecoRobotResponseListener.onErr(ErrCode.comErr, errdes);
            }
        });
    }

    @Override
    public void GetNewestFwVersion(final IOTLanguage iotLanguage, String version, final EcoRobotResponseListener<NewVersionInfo> ecoRobotResponseListener) {
        //平台获取
        String getNewFwBasePath = "https://%s/products/wukong/class/%s/firmware/latest.json?did=%s&sn=%s&ver=%s&module=%s&ts=%s";
        // The placeholders are filled in order: download host, device class (the mid when no
        // device type is set), sn, name, current version, module fw0 and a millisecond timestamp.
        String httpUrl = String.format(getNewFwBasePath,
                DataParseUtil.getDlUrl(context),
                iotDevice.getDeviceInfo().iotDeviceType == null ? iotDevice.getDeviceInfo().mid : (iotDevice.getDeviceInfo().iotDeviceType.getCls()),
                iotDevice.getDeviceInfo().sn,
                iotDevice.getDeviceInfo().name,
                version,
                "fw0",
                "" + System.currentTimeMillis()
        );
        // The lang parameter is added only when a language is given.
        if (iotLanguage != null) {
            httpUrl += "&lang=" + iotLanguage.getValue();
        }
        NetRequestUtil.getInstance(context).addStringRequest(
                httpUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        SLog.i("NewVersion", data);
                        try {
                            NewVersionInfo newVersionInfo = new NewVersionInfo();
                            JSONObject object = new JSONObject(data);
                            // version is required: getString throws if it is missing, and that is
                            // reported as jsonDataErr.
                            newVersionInfo.version = object.getString("version");
                            if (object.has("fw0")) {
                                JSONObject fw0Object = object.getJSONObject("fw0");
                                if (fw0Object.has("changeLog")) {
                                    // The change log is read only from the fw0 object and is
                                    // Base64-decoded into text.
                                    newVersionInfo.changeLog = new String(DataParseUtil.getFromBase64(fw0Object.getString("changeLog")));//change log
                                }
                            }
                            // A missing force flag counts as not forced.
                            newVersionInfo.force = object.optBoolean("force", false);
                            ecoRobotResponseListener.onResult(newVersionInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // Network and HTTP errors from the request queue are reported as comErr
                        // with the volley message.
                        ecoRobotResponseListener.onErr(ErrCode.comErr, volleyError.getMessage());
                    }
                });
    }

    @Override
    public void GetMapSt(final EcoRobotResponseListener<MapBuildState> ecoRobotResponseListener) {
        ecoRobotProtocol.GetMapSt_Protocol(ecoRobotResponseListener);
    }

    public void calLostMap(ArrayList<Integer> mapInds) {
        // Locks on the class rather than the instance, the same lock insertAndBubbleSort uses. The
        // fragment requests below answer later, outside this lock.
        synchronized (Slim4.class) {
            if (mapInds == null || mapInds.size() == 0)
                return;
            // Drops the oldest indices until at most five remain; the recursive call trims one
            // more each time.
            if (mapInds.size() > 5) {
                mapInds.remove(0);
                calLostMap(mapInds);
            }
            // Checks the values from the newest index down, one step per list entry. For example,
            // with [3, 4, 6] it tests 6, 5 and 4, and requests only 5.
            for (int i = 0; i < mapInds.size(); i++) {
                Integer lostIndex = mapInds.get(mapInds.size() - 1) - i;
                if (!mapInds.contains(lostIndex)) {
                    //序号补齐为5位
                    String subIndex = lostIndex.toString();
                    // Pads the index with leading zeros to five digits, so 5 becomes "00005".
                    int b = 5 - subIndex.length();
                    for (int j = 0; j < b; j++) {
                        subIndex = 0 + subIndex;
                    }

                    final String finalSubIndex = subIndex;
                    ecoRobotProtocol.PullLMapS_Protocol(subIndex, new EcoRobotResponseListener<String>() {
                        @Override
                        public void onResult(String data) {
                            // A returned fragment is decoded with the same 7-character cell layout
                            // as the p attribute of a MapS push.
                            if (!TextUtils.isEmpty(data) && data.length() % 7 == 0) {
                                for (int i = 0; i < data.length() / 7; i++) {
                                    int x = Integer.valueOf(data.substring(i * 7, i * 7 + 3));
                                    int y = Integer.valueOf(data.substring(i * 7 + 3, i * 7 + 6));
                                    byte value = Integer.valueOf(data.substring(i * 7 + 6, i * 7 + 7)).byteValue();
                                    mapInfo.UpdateMapBufferWithXY(x, y, value);
                                }
                                mapChangeListener.onMapChange(mapInfo);
                                try {
                                    // Records the fetched index so later checks no longer treat it
                                    // as missing; a parse failure is swallowed.
                                    insertAndBubbleSort(Integer.valueOf(finalSubIndex), mapInds);
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onErr(int i, String s) {

                        }
                    });
                }
            }
        }
    }

    private synchronized void insertAndBubbleSort(Integer fragmentIndex, ArrayList<Integer> inds) {
        synchronized (Slim4.class) {
            if (fragmentIndex == null)
                return;
            // An index more than 5 past the newest tracked one means too many fragments were
            // missed, so the whole map is refreshed and this index is not stored. For example, the
            // newest is 10 and 16 arrives.
            if (!inds.isEmpty() && fragmentIndex - inds.get(inds.size() - 1) > 5) {
                RefreshMap(null);
                return;
            }
            inds.add(fragmentIndex);
            Integer temp = 0;
            // A bubble sort over at most six items keeps the list ascending after the new index is
            // appended.
            for (int i = 0; i < inds.size() - 1; i++) {
                for (int j = 0; j < inds.size() - 1 - i; j++) {
                    if (inds.get(j) > inds.get(j + 1)) {
                        temp = inds.get(j);
                        inds.set(j, inds.get(j + 1));
                        inds.set(j + 1, temp);
                    }
                }
            }
            // The list holds at most six items here, so removing the smallest leaves the five
            // newest indices.
            if (inds.size() > 5) {
                inds.remove(0);
            }
        }
    }
}
