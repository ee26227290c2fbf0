/*
 * Turns robot operations into XML ctl elements, sends them through an IIOTDevice and converts the
 * device's replies into model objects for EcoRobotResponseListener callbacks. Each request is
 * built on the one Document taken from DomUtils in the constructor and gets a td naming the
 * command; all but Move_Protocol also get a fresh id. Most go out through SendCtlWithCb with the
 * shared timeout and maxRetry, and every reply callback runs isOK first, so a non-ok ret becomes
 * an error. Pushed messages reach parseCtl through the listener SetListener registers, and are
 * dispatched on td.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.robot.AirCleanPoint;
import com.elnolor.lib_iot_client.robot.AirCleanPointState_Enum;
import com.elnolor.lib_iot_client.robot.AirQuality;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.BuildMapAction;
import com.elnolor.lib_iot_client.robot.BuildMapState;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeSt;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DeviceLanguageConfig;
import com.elnolor.lib_iot_client.robot.DeviceLog;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.DeviceTime;
import com.elnolor.lib_iot_client.robot.EcoAllRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.Language;
import com.elnolor.lib_iot_client.robot.LogEvent;
import com.elnolor.lib_iot_client.robot.MapBuildInfo;
import com.elnolor.lib_iot_client.robot.MapBuildMethod;
import com.elnolor.lib_iot_client.robot.MapBuildReloc;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapBuildStatus;
import com.elnolor.lib_iot_client.robot.MapDetails;
import com.elnolor.lib_iot_client.robot.MapM;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.MapSetType;
import com.elnolor.lib_iot_client.robot.MapType;
import com.elnolor.lib_iot_client.robot.MoveAction;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;
import com.elnolor.lib_iot_client.robot.TimeOffState;
import com.elnolor.lib_iot_client.robot.TraceInfo;
import com.elnolor.lib_iot_client.robot.TracePoint;
import com.elnolor.lib_iot_client.robot.Trigger;
import com.elnolor.lib_iot_client.robot.UpdateStatus;
import com.elnolor.lib_iot_client.robot.UpgradeStatus;
import com.elnolor.lib_iot_client.robot.WorkInfo;
import com.elnolor.lib_iot_client.robot.WorkState;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each call builds its own element tree and handles its reply in its own anonymous
 * SendCtlListener, so the fields below are the only state shared between calls. Methods whose
 * names end in Sim send nothing and answer at once with fixed values.
 */
public class EcoRobotAirCleanProtocol {
    /**
     * Wrapper that SetListener builds around the caller's EcoRobotListener. It receives pushed
     * messages, and isOK also hands it any reply whose request was sent without a response
     * listener. It is assigned only in SetListener.
     */
    protected DeviceListener deviceListener;
    IIOTDevice iotDevice;
    Context context;
    /**
     * Reply timeout that most requests pass to SendCtlWithCb. AirClean_Protocol, PullMP_Protocol
     * and GetTrM_Protocol pass 10 * 1000 instead (twice this value), and GetMapM_Protocol passes 8
     * * 1000.
     */
    private long timeout = 5000;
    /**
     * Retry count passed alongside timeout. PlaySound_Protocol, AirClean_Protocol and
     * AddAirCleanPoint pass 0 instead, and GetMapM_Protocol passes 3.
     */
    private int maxRetry = 4;
    /**
     * Element factory for every request. Elements are created on it but never appended to it, so
     * each request tree stays detached and is handed to iotDevice as a standalone element.
     */
    Document doc;

    /**
     * context must be non-null, because getApplicationContext is called on it at once. iotDevice
     * is stored without a check, but every request method uses it.
     */
    public EcoRobotAirCleanProtocol(IIOTDevice iotDevice, Context context) {
        this.iotDevice = iotDevice;
        // Keeping the application context, rather than the context passed in, means this object
        // does not hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        DomUtils dom = DomUtils.getInstance();
        // The Document comes from the DomUtils singleton, so every instance of this class creates
        // its elements on the same factory.
        doc = dom.getDocument();
    }

    /**
     * Registers one DeviceListener on iotDevice. It forwards online and offline changes to the
     * given EcoRobotListener and routes every pushed ctl through parseCtl. Calling this again
     * overwrites the field, so isOK then forwards listener-less replies to the newest wrapper.
     * Call it before sending requests with a null response listener, or their replies are dropped.
     */
    public void SetListener(final EcoRobotListener deviceListener) {
        this.deviceListener = new DeviceListener() {
            // Device-level errors end here; nothing is passed on to the EcoRobotListener.
            @Override
            public void onErr(int errno, String codes) {
            }

            @Override
            public void onRecevieCtl(Element ctl) {
                // The parameter shadows the field, so this is the caller's EcoRobotListener, not
                // the wrapper. parseCtl returns at once when it is null, so SetListener(null)
                // still registers a wrapper that silently ignores pushes.
                parseCtl(ctl, deviceListener);
            }

            @Override
            public void onLine() {
                // Because of these null checks, a wrapper built from a null listener swallows
                // online and offline changes instead of throwing.
                if (deviceListener != null)
                    deviceListener.onLine();
            }

            @Override
            public void offLine() {
                if (deviceListener != null)
                    deviceListener.offLine();
            }
        };
        iotDevice.SetListener(this.deviceListener);
    }

    //region setTime
    public void SetTime_Protocol(final long timestamp, final int timezone, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The time goes as a time child rather than as attributes on ctl. t and tz are the plain
        // decimal strings of the arguments, e.g. timezone -5 becomes tz="-5". A null listener is
        // allowed, because simpleResponse passes it to isOK, which then routes the reply to
        // deviceListener.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "SetTime");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        Element time = doc.createElement("time");
        time.setAttribute("t", timestamp + "");
        time.setAttribute("tz", timezone + "");
        ctl.appendChild(time);
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setTime

    //region getBatteryInfo
    public void GetBatteryInfo_Protocol(final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Nothing is sent when there is no listener to receive the result.
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetBatteryInfo");
        // On success, the reply's first child carries a power attribute, which is delivered as the
        // raw string without numeric parsing. A reply with no children gives "" rather than an
        // error.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // When isOK returns false it has already reported the failure, so nothing else is
                // delivered for this reply.
                if (isOK(ctl, ecoRobotResponseListener)) {
                    Node node = ctl.getFirstChild();
                    if (node != null) {
                        String power = DomUtils.getInstance().getNodeAttribute(node, "power");
                        ecoRobotResponseListener.onResult(power);
                    } else {
                        ecoRobotResponseListener.onResult("");
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                // Errors from SendCtlWithCb itself are forwarded with their number and codes
                // unchanged.
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getBatteryInfo

    //region Move
    public void Move_Protocol(MoveAction moveAction) {
        // Move is sent with SendCtl, without an id or callback, so no reply is matched or reported
        // to the caller. A null moveAction throws NullPointerException from getValue before
        // anything is sent.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "Move");
        Element move = doc.createElement("move");
        move.setAttribute("action", moveAction.getValue());
        ctl.appendChild(move);

        iotDevice.SendCtl(ctl);
    }
    //endregion Move

    //region getChargeState
    public void GetChargeState_Protocol(final EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        // Same early return as for battery info. The state is the type attribute of the reply's
        // first child, mapped with ChargeState.getEnum.
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetChargeState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    Node node = ctl.getFirstChild();
                    if (node != null) {
                        // A reply without children delivers null, so callers must handle a null
                        // ChargeState as well as whatever getEnum returns for an unknown type.
                        ecoRobotResponseListener.onResult(ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(node, "type")));
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getChargeState

    //region charge
    public void Charge_Protocol(boolean isGoCharge, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "Charge");
        Element charge = doc.createElement("charge");
        // isGoCharge true sends type "go" and false sends "stopGo". Both use the shared timeout
        // and maxRetry.
        charge.setAttribute("type", isGoCharge ? "go" : "stopGo");
        ctl.appendChild(charge);
        // There is no null check on the listener. With a null listener, isOK hands the reply to
        // deviceListener and returns false, so the onResult call below is never reached.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The success result is the empty string, matching what simpleResponse
                    // delivers.
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion charge

    //region getVersion
    public void GetVersion_Protocol(String type, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        // A null or empty type falls back to "FW". The name is final so the reply callback can
        // compare each child against it.
        final String name = (TextUtils.isEmpty(type)) ? "FW" : type;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetVersion");
        ctl.setAttribute("name", name);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The reply may list several versions as children, each with a name attribute
                    // and the version as text.
                    NodeList nodeList = ctl.getChildNodes();
                    if (nodeList == null || nodeList.getLength() <= 0) {
                        ecoRobotResponseListener.onResult("");
                    } else {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            // Children are scanned in order, and the first whose name equals the
                            // requested one wins. For name "FW", children name="HW" and name="FW"
                            // with text "1.0.3" deliver "1.0.3".
                            String s = DomUtils.getInstance().getNodeAttribute(nodeList.item(i), "name");
                            if (name.equals(s)) {

                                ecoRobotResponseListener.onResult(nodeList.item(i).getTextContent());
                                // Returning here makes sure the listener is called exactly once,
                                // either with the match or with "" below.
                                return;
                            }
                        }
                        // The reply had children but none with the requested name.
                        ecoRobotResponseListener.onResult("");
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getVersion

    //region getLifeSpan
    public void GetLifeSpan_Protocol(ComponentType type, final EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        // type must be non-null, because getValue runs before sending. The listener may be null,
        // as isOK then diverts the reply. Unlike most replies, this one keeps type, left and total
        // as attributes of ctl itself, not of a child.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetLifeSpan");
        ctl.setAttribute("type", type.getValue());
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ComponentLifespan componentLifespan = new ComponentLifespan();
                    try {
                        // ComponentType.getEnum runs inside the try, so anything it throws is
                        // reported in the same way as a failed number.
                        componentLifespan.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));

                        String left = DomUtils.getInstance().getNodeAttribute(ctl, "left");
                        // An empty left or total leaves the field at its default. A non-numeric
                        // value throws NumberFormatException, which goes to onErr with
                        // ErrCode.comErr, and the callback ends without a result.
                        if (!TextUtils.isEmpty(left)) {
                            componentLifespan.left = Integer.valueOf(left);
                        }
                        String total = DomUtils.getInstance().getNodeAttribute(ctl, "total");
                        if (!TextUtils.isEmpty(total)) {
                            componentLifespan.total = Integer.valueOf(total);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ecoRobotResponseListener != null) {
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        }
                        return;
                    }

                    // Reached only when every parse in the try succeeded.
                    ecoRobotResponseListener.onResult(componentLifespan);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getLifeSpan

    //region resetLifeSpan
    public void ResetLifeSpan_Protocol(ComponentType type, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Uses the same type attribute on ctl as GetLifeSpan_Protocol. The reply carries no data,
        // only success or failure.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "ResetLifeSpan");
        ctl.setAttribute("type", type.getValue());
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion resetLifeSpan

    //region getLogsSim
    public void GetLogsSim(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // Sends nothing. It builds two fixed entries: HANG at the current time and STUCK 100
        // seconds later, both in seconds since the epoch (System.currentTimeMillis() / 1000).
        ArrayList<DeviceLog> arrayList = new ArrayList<>();
        DeviceLog log_1 = new DeviceLog();
        log_1.event = LogEvent.HANG;
        log_1.time = System.currentTimeMillis() / 1000;
        DeviceLog log_2 = new DeviceLog();
        log_2.event = LogEvent.STUCK;
        log_2.time = System.currentTimeMillis() / 1000 + 100;
        arrayList.add(log_1);
        arrayList.add(log_2);
        // Only this Sim method and GetCleanLogsSim check the listener for null before calling it.
        if (ecoRobotResponseListener != null)
            ecoRobotResponseListener.onResult(arrayList);
    }
    //endregion getLogsSim

    //region getLogs
    public void GetLogs_Protocol(int count, final EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // The requested count goes out as a decimal count attribute. The reply lists one child per
        // entry, each with evt and t attributes.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetLogs");
        ctl.setAttribute("count", "" + count);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceLog> logs = new ArrayList<>();
                    NodeList nodeList = ctl.getChildNodes();
                    // Entries are parsed in reply order. The first entry whose t is missing or
                    // non-numeric (Long.valueOf throws NumberFormatException) aborts the whole
                    // reply: onErr gets ErrCode.comErr, and the entries parsed so far are dropped.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        DeviceLog log = new DeviceLog();
                        String evt = DomUtils.getInstance().getNodeAttribute(node, "evt");
                        String t = DomUtils.getInstance().getNodeAttribute(node, "t");
                        try {
                            log.event = LogEvent.getEnum(evt);
                            log.time = Long.valueOf(t);
                            logs.add(log);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ecoRobotResponseListener != null) {
                                ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            }
                            return;
                        }

                    }
                    // A reply with no children yields an empty list, not null.
                    ecoRobotResponseListener.onResult(logs);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getLogs


    //region EmptyLog
    public void EmptyLog_Protocol(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Unlike most simpleResponse callers, this one returns without sending when the listener
        // is null, so the device receives no EmptyLog.
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "EmptyLog");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion

    //region getSchedsSim
    public void GetSchedSim(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        // Sends nothing. It delivers one fixed schedule named "xxxx": enabled, at hour 13 and
        // minute 50, repeating on Monday only.
        ArrayList<Schedule> arrayList = new ArrayList<Schedule>();
        Schedule schedule = new Schedule();
        schedule.name = "xxxx";
        schedule.on = true;
        schedule.hour = 13;
        schedule.minute = 50;
        ArrayList<Day> days = new ArrayList<Day>();
        days.add(Day.MONDAY);
        schedule.repeat = days;
        arrayList.add(schedule);
        ecoRobotResponseListener.onResult(arrayList);
    }
    //endregion getSchedsSim

    //region getScheds
    public void GetSched_Protocol(final EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetSched");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Each child of the reply is one schedule, with n, o, h, m, r and f as name,
                    // enabled flag, hour, minute, repeat days and source. The enabled flag is set
                    // only when o is exactly "1"; "0", "true" or a missing o all give false.
                    NodeList nodeList = ctl.getChildNodes();
                    ArrayList<Schedule> Scheds = new ArrayList<>();
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Schedule schedule = new Schedule();

                        Node node = nodeList.item(i);

                        schedule.name = DomUtils.getInstance().getNodeAttribute(node, "n");

                        schedule.on = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "o"));

                        // A missing or empty h or m becomes 0. A non-numeric value throws
                        // NumberFormatException inside this callback, and nothing in this method
                        // catches it.
                        schedule.hour = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "h")) ? 0 : Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "h"));
                        schedule.minute = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "m")) ? 0 : Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "m"));
                        // Repeat days come from Day.parseWeeks on r. This is the inverse direction
                        // of the Day.getWeekStr call in AddSched_Protocol.
                        schedule.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(node, "r"));
                        schedule.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
                        // The nesting mirrors what AddSched_Protocol writes: a ctl child carrying
                        // the action's td, whose own first child carries type, speed, pid and p. A
                        // schedule missing either level keeps those fields at their defaults.
                        Node e1 = node.getFirstChild();
                        if (e1 != null) {
                            schedule.td = DomUtils.getInstance().getNodeAttribute(e1, "td");

                            Node e2 = e1.getFirstChild();
                            if (e2 != null) {
                                schedule.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(e2, "type"));
                                schedule.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(e2, "speed"));
                                if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(e2, "pid"))) {
                                    // pid is split on commas as is, e.g. "3,7" becomes {"3","7"}.
                                    // An empty pid leaves pids untouched instead of producing
                                    // {""}.
                                    schedule.pids = DomUtils.getInstance().getNodeAttribute(e2, "pid").split(",");
                                }
                                schedule.locations = DataParseUtil.getLocationsFromStr(DomUtils.getInstance().getNodeAttribute(e2, "p"));
                            }
                        }
                        Scheds.add(schedule);
                    }
                    ecoRobotResponseListener.onResult(Scheds);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getScheds

    //region addSched
    public void AddSched_Protocol(final Schedule schedule, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds ctl(td AddSched) > s > ctl(td = schedule.td) > airClean. s holds the timing, and
        // the inner ctl and airClean describe the action; this is the shape GetSched_Protocol
        // reads back. schedule must be non-null.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "AddSched");
        Element _ctl = doc.createElement("ctl");
        _ctl.setAttribute("td", schedule.td);
        Element airClean = doc.createElement("airClean");
        // type and speed are written only when set, so an unset one is simply absent from the
        // message.
        if (schedule.type != null) {
            airClean.setAttribute("type", schedule.type.getValue());
        }
        if (schedule.speed != null) {
            airClean.setAttribute("speed", schedule.speed.getValue());
        }

        // Joins pids with commas and no trailing comma: {"2","5","9"} gives "2,5,9", and an empty
        // array gives "". A null array leaves pid out entirely.
        if (schedule.pids != null) {
            String pid = "";
            for (int i = 0; i < schedule.pids.length; i++) {
                if (i > 0) {
                    pid += ",";
                }
                pid += schedule.pids[i];
            }
            airClean.setAttribute("pid", pid);
        }
        // Unlike AirClean_Protocol, p is written even when locations is null. Its text is whatever
        // DataParseUtil.getStrFromLocation returns for the list.
        airClean.setAttribute("p", DataParseUtil.getStrFromLocation(schedule.locations));

        _ctl.appendChild(airClean);
        Element s = doc.createElement("s");
        s.setAttribute("n", schedule.name);
        // o becomes "1" or "0". Hour and minute are plain decimals with no padding, e.g. 7 and 5
        // become "7" and "5", not "07" and "05".
        s.setAttribute("o", schedule.on ? "1" : "0");
        s.setAttribute("h", schedule.hour + "");
        s.setAttribute("m", schedule.minute + "");
        // r is produced by Day.getWeekStr from the repeat list and is parsed back by
        // Day.parseWeeks.
        s.setAttribute("r", Day.getWeekStr(schedule.repeat));
        s.appendChild(_ctl);
        ctl.appendChild(s);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion addSched

    //region modSched
    public void ModSched_Protocol(String savePattern,
                                  Schedule schedule,
                                  final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds the same s subtree as AddSched_Protocol, then wraps it in a ModSched element
        // whose n is savePattern. The replacement's own name goes in the n of s, so the two names
        // can differ.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "ModSched");


        Element _ctl = doc.createElement("ctl");
        _ctl.setAttribute("td", schedule.td);
        Element airClean = doc.createElement("airClean");
        if (schedule.type != null) {
            airClean.setAttribute("type", schedule.type.getValue());
        }
        if (schedule.speed != null) {
            airClean.setAttribute("speed", schedule.speed.getValue());
        }

        if (schedule.pids != null) {
            String pid = "";
            for (int i = 0; i < schedule.pids.length; i++) {
                if (i > 0) {
                    pid += ",";
                }
                pid += schedule.pids[i];
            }
            airClean.setAttribute("pid", pid);
        }

        // The schedule fields are read without null checks on schedule itself, so schedule must be
        // non-null here as in AddSched_Protocol.
        airClean.setAttribute("p", DataParseUtil.getStrFromLocation(schedule.locations));

        _ctl.appendChild(airClean);
        Element s = doc.createElement("s");
        s.setAttribute("n", schedule.name);
        s.setAttribute("o", schedule.on ? "1" : "0");
        s.setAttribute("h", schedule.hour + "");
        s.setAttribute("m", schedule.minute + "");
        s.setAttribute("r", Day.getWeekStr(schedule.repeat));
        s.appendChild(_ctl);

        // The ModSched child sits directly under the outer ctl, and its n carries the schedule
        // name passed in as savePattern.
        Element modSched = doc.createElement("ModSched");
        modSched.setAttribute("n", savePattern);
        modSched.appendChild(s);
        ctl.appendChild(modSched);
        // The reply goes through simpleResponse. AddSched_Protocol handles its reply inline, but
        // both deliver "" on success.
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion modSched

    //region delSched
    public void DelSched_Protocol(String name, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The schedule to delete is identified only by name, sent as the n attribute of a DelSched
        // child.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "DelSched");
        Element delSched = doc.createElement("DelSched");
        delSched.setAttribute("n", name);
        ctl.appendChild(delSched);
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion delSched

    //region airClean
    public void AirClean_Protocol(CleanType type,
                                  CleanSpeed speed,
                                  CleanAction action,
                                  String[] pids,
                                  ArrayList<Position> locations,
                                  final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Sends only the parts that are given: each null argument leaves its attribute out of the
        // airClean element. This lets the same command carry a full start request or a single
        // change such as act alone.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "AirClean");
        Element airClean = doc.createElement("airClean");
        if (type != null) {
            airClean.setAttribute("type", type.getValue());
        }
        if (speed != null) {
            airClean.setAttribute("speed", speed.getValue());
        }
        if (action != null) {
            airClean.setAttribute("act", action.getValue());
        }

        // Same comma join as the schedule builders: {"1","4"} gives pid="1,4", and a null array
        // omits pid.
        if (pids != null) {
            String pid = "";
            for (int i = 0; i < pids.length; i++) {
                if (i > 0) {
                    pid += ",";
                }
                pid += pids[i];
            }
            airClean.setAttribute("pid", pid);
        }
        // Unlike the schedule builders, p is added only when locations is non-null.
        if (locations != null) {
            airClean.setAttribute("p", DataParseUtil.getStrFromLocation(locations));
        }
        ctl.appendChild(airClean);
        // Waits 10 * 1000 rather than timeout, and passes 0 as the retry count instead of
        // maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", 10 * 1000, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion airClean

    //region getAirCleanStateSim
    public void GetAirCleanStateSim(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        // Sends nothing. It delivers a fixed AUTO, STANDARD, CLEANNING state with time 3600 and
        // areaSize 20.
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.AUTO;
        cleanState.speed = CleanSpeed.STANDARD;
        cleanState.status = CleanStatus.CLEANNING;
        cleanState.time = 3600;
        cleanState.areaSize = 20;
        ecoRobotResponseListener.onResult(cleanState);
    }
    //endregion getAirCleanStateSim

    //region getAirCleanState
    public void GetAirCleanState_Protocol(final EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        // Nothing is sent without a listener.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The state lives on the reply's first child. A reply without children
                    // delivers null instead of an error.
                    Node node = ctl.getFirstChild();
                    if (node != null) {
                        CleanState cleanState = new CleanState();
                        cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(node, "type"));
                        cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(node, "speed"));
                        cleanState.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(node, "st"));
                        // The numeric fields share one try. An empty value is skipped. A
                        // non-numeric one stops the remaining numeric parses and prints the stack
                        // trace, but a partly filled state is still delivered. For t="120" a="x",
                        // time becomes 120, while areaSize and startTime stay at their defaults.
                        try {
                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "t"))) {
                                cleanState.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(node, "t"));
                            }
                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "a"))) {
                                cleanState.areaSize = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "a"));
                            }
                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "s"))) {
                                cleanState.startTime = Long.valueOf(DomUtils.getInstance().getNodeAttribute(node, "s"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // These lines run after the try whatever happened inside it, so trigger,
                        // pids and locations are filled even when a number failed.
                        cleanState.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(node, "tr"));
                        // The pid attribute is split without an emptiness check, so an empty pid
                        // produces the one-element array {""} rather than an empty array.
                        cleanState.pids = DomUtils.getInstance().getNodeAttribute(node, "pid").split(",");
                        cleanState.locations = DataParseUtil.getLocationsFromStr(DomUtils.getInstance().getNodeAttribute(node,
                                "p"));
                        ecoRobotResponseListener.onResult(cleanState);
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getAirCleanState

    //region getChargerPosSim
    public void GetChargerPosSim(EcoRobotResponseListener<Position> ecoRobotResponseListener) {
        // Sends nothing. It delivers the fixed position 100, 100.
        Position position = new Position();
        position.x = 100;
        position.y = 100;
        ecoRobotResponseListener.onResult(position);
    }
    //endregion getChargerPosSim

    //region getChargerPos
    public void GetChargerPos_Protocol(final EcoRobotResponseListener<Position> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetChargerPos");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // p holds "x,y" on ctl itself. Each coordinate is integer-divided by 10, and then
                // 2000 is added. For p="1235,-450", x = 123 + 2000 = 2123 and y = -45 + 2000 =
                // 1955, since integer division truncates toward zero.
                if (isOK(ctl, ecoRobotResponseListener)) {
                    Position position = new Position();
                    String s = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                    try {
                        // A missing p, a p without a comma or a non-numeric part throws inside the
                        // try. This is reported as ErrCode.comErr, and no position is delivered.
                        position.x = (Integer.valueOf(s.split(",")[0]) / 10 + 2000);
                        position.y = (Integer.valueOf(s.split(",")[1]) / 10 + 2000);
                        // The angle is read only when an a attribute is present. If a is present
                        // but does not parse, the whole reply fails, even though x and y were
                        // fine.
                        if (ctl.hasAttribute("a")) {
                            position.angle = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "a"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        return;
                    }

                    ecoRobotResponseListener.onResult(position);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getChargerPos

    //region getDevicePositionSim
    public void GetDevicePositionSim(EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        // Sends nothing. It delivers position 100, 100 with angle 45.
        DevicePosition devicePosition = new DevicePosition();
        Position position = new Position();
        position.x = 100;
        position.y = 100;
        devicePosition.position = position;
        devicePosition.angle = 45;
        ecoRobotResponseListener.onResult(devicePosition);
    }
    //endregion getDevicePositionSim

    //region getDevicePosition
    public void GetDevicePosition_Protocol(final EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // The command sent to the device is GetPos.
        ctl.setAttribute("td", "GetPos");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    DevicePosition devicePosition = new DevicePosition();
                    devicePosition.position = new Position();
                    try {
                        String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                        // x and y are parsed only when p is non-empty and contains a comma;
                        // otherwise they keep the defaults of the new Position. The scaling is the
                        // same as in GetChargerPos_Protocol, e.g. "1235,-450" gives 2123 and 1955.
                        if (!TextUtils.isEmpty(p)&&p.contains(",")) {
                            devicePosition.position.x = (Integer.valueOf(p.split(",")[0]) / 10 + 2000);
                            devicePosition.position.y = (Integer.valueOf(p.split(",")[1]) / 10 + 2000);
                        }
                        // a is required: Integer.valueOf throws NumberFormatException on a missing
                        // or non-numeric angle. This fails the whole reply with ErrCode.comErr,
                        // even when p was parsed.
                        String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                        devicePosition.angle = Integer.valueOf(a);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ecoRobotResponseListener != null)
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        return;
                    }
                    ecoRobotResponseListener.onResult(devicePosition);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getDevicePosition

    //region clearMap
    public void ClearMap_Protocol(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "ClearMap");
        // type is always "all", so this method offers no way to name a single map.
        ctl.setAttribute("type", "all");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion clearMap

    //region getMapStSim
    public void GetMapStSim(EcoRobotResponseListener<MapBuildState> ecoRobotResponseListener) {
        // Sends nothing. It delivers a fixed BUILDING state with the AUTO method.
        MapBuildState mapBuildState = new MapBuildState();
        mapBuildState.mapStatus = MapBuildStatus.BUILDING;
        mapBuildState.mapMethod = MapBuildMethod.AUTO;
        ecoRobotResponseListener.onResult(mapBuildState);
    }
    //endregion getMapStSim

    //region getMapSt
    public void GetMapSt_Protocol(final EcoRobotResponseListener<MapBuildState> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetMapSt");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Four attributes on ctl are each mapped by their own getEnum. parseCtl builds
                    // the identical object for pushed MapSt messages.
                    MapBuildState mapBuildState = new MapBuildState();
                    mapBuildState.mapStatus = MapBuildStatus.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
                    mapBuildState.mapBuildReloc = MapBuildReloc.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "reloc"));
                    mapBuildState.mapMethod = MapBuildMethod.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "method"));
                    mapBuildState.mapBuildInfo = MapBuildInfo.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "info"));
                    ecoRobotResponseListener.onResult(mapBuildState);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getMapSt

    //region ifHaveMap
    public void IfHaveMap_Protocol(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "IfHaveMap");
        // The reply is not parsed. Only a non-ok ret, which isOK reports as an error,
        // distinguishes the outcomes; success delivers "".
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion ifHaveMap

    //region playSound
    public void PlaySound_Protocol(String sid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "PlaySound");
        ctl.setAttribute("sid", sid);
        // PlaySound passes 0 as the retry count instead of maxRetry. sid goes to the device
        // exactly as given.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion playSound

    //region recoverMap
    public void RecoverMap_Protocol(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "RecoverMap");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion recoverMap

    //region getLanguagesSim
    public void GetLanguagesSim(final EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> ecoRobotResponseListener) {
        // Sends nothing. It delivers ENGLISH marked active and JAPANESE left at the default active
        // value.
        ArrayList<DeviceLanguageConfig> deviceLanguageConfigs = new ArrayList<>();
        DeviceLanguageConfig deviceLanguageConfig_ENGLISH = new DeviceLanguageConfig();
        deviceLanguageConfig_ENGLISH.language = Language.ENGLISH;
        deviceLanguageConfig_ENGLISH.active = true;
        DeviceLanguageConfig deviceLanguageConfig_JAPANESE = new DeviceLanguageConfig();
        deviceLanguageConfig_JAPANESE.language = Language.JAPANESE;
        deviceLanguageConfigs.add(deviceLanguageConfig_ENGLISH);
        deviceLanguageConfigs.add(deviceLanguageConfig_JAPANESE);
        ecoRobotResponseListener.onResult(deviceLanguageConfigs);
    }
    //endregion getLanguagesSim

    //region getLanguages
    public void GetLanguages_Protocol(final EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetLanguages");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceLanguageConfig> deviceLanguageConfigs = new ArrayList<>();
                    // One child per language: n is mapped with Language.getEnum, and active is
                    // true only when ac is exactly "1".
                    NodeList nodeList = ctl.getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        DeviceLanguageConfig deviceLanguageConfig = new DeviceLanguageConfig();
                        deviceLanguageConfig.language = Language.getEnum(DomUtils.getInstance().getNodeAttribute(node, "n"));
                        // A reply with no children yields an empty list.
                        deviceLanguageConfig.active = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "ac"));
                        deviceLanguageConfigs.add(deviceLanguageConfig);
                    }
                    ecoRobotResponseListener.onResult(deviceLanguageConfigs);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getLanguages

    //region getActiveLanguage
    public void GetActiveLanguage_Protocol(final EcoRobotResponseListener<Language> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetActiveLanguage");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // An empty or missing l delivers null without calling Language.getEnum.
                    String language_param = DomUtils.getInstance().getNodeAttribute(ctl, "l");
                    Language activeLanguage = null;
                    if (!TextUtils.isEmpty(language_param)) {
                        activeLanguage = Language.getEnum(language_param);
                    }
                    ecoRobotResponseListener.onResult(activeLanguage);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getActiveLanguage

    //region setActiveLanguage
    public void SetActiveLanguage_Protocol(Language language, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetActiveLanguage");
        // The code sent comes from getLanguageCode rather than getValue, which the other enums
        // use. language must be non-null.
        ctl.setAttribute("l", language.getLanguageCode());
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setActiveLanguage

    //region getBlockTimeSim
    public void GetBlockTimeSim(EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        // Sends nothing. It delivers a fixed block from 13:30 to 15:30.
        BlockTime blockTime = new BlockTime();
        blockTime.startHour = 13;
        blockTime.startMinute = 30;
        blockTime.endHour = 15;
        blockTime.endMinute = 30;
        ecoRobotResponseListener.onResult(blockTime);
    }
    //endregion getBlockTimeSim

    //region getBlockTime
    public void GetBlockTime_Protocol(final EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetBlockTime");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Every child is parsed and checked, but only the first is delivered. A reply
                    // with no children delivers a freshly constructed BlockTime with default
                    // fields.
                    ArrayList<BlockTime> blockTimes = new ArrayList<>();
                    BlockTime blockTime_default = new BlockTime();
                    NodeList nodeList = ctl.getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        String sh = DomUtils.getInstance().getNodeAttribute(node, "sh");
                        String sm = DomUtils.getInstance().getNodeAttribute(node, "sm");
                        String eh = DomUtils.getInstance().getNodeAttribute(node, "eh");
                        String em = DomUtils.getInstance().getNodeAttribute(node, "em");
                        BlockTime blockTime = new BlockTime();
                        // All four values must be numeric. A single missing or non-numeric value
                        // in any child fails the whole reply with ErrCode.comErr, even when an
                        // earlier child was fine.
                        try {
                            blockTime.startHour = Integer.valueOf(sh);
                            blockTime.startMinute = Integer.valueOf(sm);
                            blockTime.endHour = Integer.valueOf(eh);
                            blockTime.endMinute = Integer.valueOf(em);
                            blockTimes.add(blockTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ecoRobotResponseListener != null) {
                                ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            }
                            return;
                        }
                    }
                    // For children sh=22 sm=0 eh=7 em=30 followed by a second valid child, the
                    // result is 22:00 to 7:30, and the second child is discarded.
                    BlockTime blockTime = blockTimes.size() > 0 ? blockTimes.get(0) : blockTime_default;
                    ecoRobotResponseListener.onResult(blockTime);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getBlockTime

    //region setBlockTime
    public void SetBlockTime_Protocol(final BlockTime blockTime, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetBlockTime");
        Element bt = doc.createElement("bt");
        // A null blockTime still sends an empty bt element, not an error.
        if (blockTime != null) {
            bt.setAttribute("sh", "" + blockTime.startHour);
            bt.setAttribute("sm", "" + blockTime.startMinute);
            bt.setAttribute("eh", "" + blockTime.endHour);
            bt.setAttribute("em", "" + blockTime.endMinute);
        }
        ctl.appendChild(bt);
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setBlockTime

    //region getBlockTimeState
    public void GetBlockTimeState_Protocol(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetBlockTimeState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // on counts as true only when it is exactly "1"; anything else, including a
                    // missing attribute, gives false. GetOnOff and GetSilentModeState_Protocol
                    // read their replies the same way.
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean state = false;
                    if (!TextUtils.isEmpty(on) && "1".equals(on)) {
                        state = true;
                    }
                    ecoRobotResponseListener.onResult(state);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getBlockTimeState

    //region setBlockTimeState
    public void SetBlockTimeState_Protocol(Boolean state, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetBlockTimeState");
        // state is a Boolean, so null throws NullPointerException on unboxing before anything is
        // sent.
        ctl.setAttribute("on", state ? "1" : "0");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setBlockTimeState

    //region getOnOff
    public void GetOnOff(SwitchType type, final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetOnOff");
        // The switch is named by type.getValue() in t, and SetOnOff uses the same attribute. A
        // null type throws before sending.
        ctl.setAttribute("t", type.getValue());
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean state = false;
                    if (!TextUtils.isEmpty(on) && "1".equals(on)) {
                        state = true;
                    }
                    ecoRobotResponseListener.onResult(state);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getOnOff

    //region setOnOff
    public void SetOnOff(SwitchType type, boolean onOff, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetOnOff");
        ctl.setAttribute("t", type.getValue());
        // on is "1" or "0", and t carries the same switch value that GetOnOff sends.
        ctl.setAttribute("on", onOff ? "1" : "0");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setOnOff


    //region getSilentModeState
    public void GetSilentModeState_Protocol(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // Same request shape as GetBlockTimeState_Protocol, with the same reading of on.
        ctl.setAttribute("td", "GetSilentModeState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean state = false;
                    if (!TextUtils.isEmpty(on) && "1".equals(on)) {
                        state = true;
                    }
                    ecoRobotResponseListener.onResult(state);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getSilentModeState

    //region setSilentModeState
    public void SetSilentModeState_Protocol(boolean on, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetSilentModeState");
        // on is sent as "1" or "0" on ctl itself, with no child element.
        ctl.setAttribute("on", on ? "1" : "0");
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion setSilentModeState


    //region getError sim
    public void GetErrorSim(EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        // Sends nothing. It delivers the fixed pair STUCK and NO_DUST_BOX.
        ArrayList<DeviceErr> deviceErrs = new ArrayList<>();
        deviceErrs.add(DeviceErr.STUCK);
        deviceErrs.add(DeviceErr.NO_DUST_BOX);
        ecoRobotResponseListener.onResult(deviceErrs);
    }
    //endregion getError sim

    //region getError
    public void GetError_Protocol(final EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetError");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceErr> deviceErrs = new ArrayList<>();
                    // errs is a comma list of codes. A missing or empty errs delivers an empty
                    // list.
                    String s = DomUtils.getInstance().getNodeAttribute(ctl, "errs");
                    if (!TextUtils.isEmpty(s)) {
                        String[] strings = s.split(",");
                        if (strings != null && strings.length > 0) {
                            for (String _index : strings) {
                                // Codes that DeviceErr.getEnum does not map are dropped. For errs
                                // "a,b" with only a known, the list has one entry.
                                DeviceErr deviceErr = DeviceErr.getEnum(_index);
                                if (deviceErr != null) {
                                    deviceErrs.add(deviceErr);
                                }
                            }
                        }
                    }
                    ecoRobotResponseListener.onResult(deviceErrs);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getError

    //region factoryReset
    public void FactoryReset_Protocol(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "FactoryReset");
        // Nothing is sent without a listener.
        simpleResponse(ctl, ecoRobotResponseListener);
    }
    //endregion factoryReset

    //region getCleanLogsSim
    public void GetCleanLogsSim(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        // Sends nothing. It delivers one fixed entry. Its start time is System.currentTimeMillis()
        // in milliseconds, whereas GetLogsSim uses seconds.
        ArrayList<CleanStatistics> arrayList = new ArrayList<CleanStatistics>();
        CleanStatistics cleanStatistics = new CleanStatistics();
        cleanStatistics.cleanedArea = 15;
        cleanStatistics.startCleanTimestamp = System.currentTimeMillis();
        cleanStatistics.lastTime = 3600;
        cleanStatistics.trigger = Trigger.APP;
        arrayList.add(cleanStatistics);
        if (ecoRobotResponseListener != null)
            ecoRobotResponseListener.onResult(arrayList);
    }
    //endregion getCleanLogsSim

    //region getAirCleanLogs
    public void GetAirCleanLogs_Protocol(int count, final EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanLogs");
        ctl.setAttribute("count", "" + count);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<CleanStatistics> cleanStatistics = new ArrayList<>();
                    NodeList nodeList = ctl.getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        CleanStatistics cleanStatistic = new CleanStatistics();
                        // Each child is one cleaning record, with a, s, l, t and f as area, start,
                        // duration, trigger and stop reason.
                        String a = DomUtils.getInstance().getNodeAttribute(node, "a");
                        String s = DomUtils.getInstance().getNodeAttribute(node, "s");
                        String l = DomUtils.getInstance().getNodeAttribute(node, "l");


                        // Empty numeric attributes keep their defaults. These parses have no try,
                        // so a non-numeric value throws NumberFormatException out of the callback.
                        if (!TextUtils.isEmpty(a)) {
                            cleanStatistic.cleanedArea = Integer.valueOf(a);
                        }
                        if (!TextUtils.isEmpty(s)) {
                            cleanStatistic.startCleanTimestamp = Long.valueOf(s);
                        }
                        if (!TextUtils.isEmpty(l)) {
                            cleanStatistic.lastTime = Long.valueOf(l);
                        }

                        cleanStatistic.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(node, "t"));

                        // f is read only here; GetCleanStatistics_Protocol and AirCleanSt pushes
                        // do not set a stop reason.
                        cleanStatistic.cleanStopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
                        cleanStatistics.add(cleanStatistic);
                    }
                    ecoRobotResponseListener.onResult(cleanStatistics);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getAirCleanLogs

    //region getCleanStatisticsSim
    public void GetCleanStatisticsSim(EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        CleanStatistics cleanStatistic = new CleanStatistics();
        cleanStatistic.cleanedArea = 15;
        cleanStatistic.startCleanTimestamp = System.currentTimeMillis();
        cleanStatistic.lastTime = 3600;
        cleanStatistic.trigger = Trigger.APP;
        ecoRobotResponseListener.onResult(cleanStatistic);
    }
    //endregion getCleanStatisticsSim

    //region getCleanStatistics
    public void GetCleanStatistics_Protocol(final EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetCleanStatistics");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {//<ctl td="GetCleanStatistics" a="" t="" s="" l="" />
                    CleanStatistics cleanStatistic = new CleanStatistics();
                    String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                    String s = DomUtils.getInstance().getNodeAttribute(ctl, "s");
                    String l = DomUtils.getInstance().getNodeAttribute(ctl, "l");
                    // The values live on ctl itself, and empty ones are set to 0 explicitly rather
                    // than left at the defaults.
                    if (!TextUtils.isEmpty(a)) {
                        cleanStatistic.cleanedArea = Integer.valueOf(a);
                    } else {
                        cleanStatistic.cleanedArea = 0;
                    }
                    if (!TextUtils.isEmpty(s)) {
                        cleanStatistic.startCleanTimestamp = Long.valueOf(s);
                    } else {
                        cleanStatistic.startCleanTimestamp = 0;
                    }
                    if (!TextUtils.isEmpty(l)) {
                        cleanStatistic.lastTime = Long.valueOf(l);
                    } else {
                        cleanStatistic.lastTime = 0;
                    }
                    cleanStatistic.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "t"));
                    ecoRobotResponseListener.onResult(cleanStatistic);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getCleanStatistics

    //region getAirCleanSum
    public void GetAirCleanSumSim(final EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        // Sends nothing. It delivers count 10, area 50 and time 3600.
        CleanSum cleanSum = new CleanSum();
        cleanSum.count = 10;
        cleanSum.cleanedArea = 50;
        cleanSum.lastTime = 3600;
        ecoRobotResponseListener.onResult(cleanSum);
    }

    //endregion getAirCleanSum

    //region getAirQuality
    public void GetAirQuality_Protocol(final EcoRobotResponseListener<AirQuality> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirQuality");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    AirQuality airQuality = new AirQuality();
                    // The reading lives on the first child. val, PM and gas are kept as the raw
                    // strings, with no numeric parsing.
                    Node node = ctl.getFirstChild();
                    airQuality.val = DomUtils.getInstance().getNodeAttribute(node, "val");
                    airQuality.PM = DomUtils.getInstance().getNodeAttribute(node, "PM");
                    airQuality.gas = DomUtils.getInstance().getNodeAttribute(node, "gas");
                    ecoRobotResponseListener.onResult(airQuality);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getAirQuality

    //region getAirQualityLogs
    public void GetAirQualityLogs_Protocol(int count, final EcoRobotResponseListener<ArrayList<AirQuality>> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirQualityLogs");
        // The count goes in c here, while GetLogs_Protocol and GetAirCleanLogs_Protocol send
        // count.
        ctl.setAttribute("c", "" + count);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    ArrayList<AirQuality> arrayList = new ArrayList<>();
                    NodeList nodeList = ctl.getChildNodes();
                    if (nodeList != null && nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            AirQuality airQuality = new AirQuality();
                            Node node = nodeList.item(i);
                            String t = DomUtils.getInstance().getNodeAttribute(node, "t");
                            // A missing time becomes "0" before parsing, so an absent t gives time
                            // 0. A non-numeric t still throws NumberFormatException.
                            t = TextUtils.isEmpty(t) ? "0" : t;
                            airQuality.time = Long.valueOf(t);
                            airQuality.val = DomUtils.getInstance().getNodeAttribute(node, "val");
                            airQuality.PM = DomUtils.getInstance().getNodeAttribute(node, "PM");
                            airQuality.gas = DomUtils.getInstance().getNodeAttribute(node, "gas");
                            arrayList.add(airQuality);
                        }
                    }
                    ecoRobotResponseListener.onResult(arrayList);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }
    //endregion getAirQualityLogs

    //区域
    //获取净化点位
    public void GetAirCleanPoint(final EcoRobotResponseListener<ArrayList<AirCleanPoint>> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanPoint");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<AirCleanPoint> arrayList = new ArrayList<>();
                    // Each child is one point: id, c, n, s and ad as attributes, with the
                    // coordinates as the text "x,y". "12.5,30" gives Position(12.5, 30).
                    if (ctl.hasChildNodes()) {
                        NodeList nodeList = ctl.getChildNodes();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            AirCleanPoint airCleanPoint = new AirCleanPoint();
                            airCleanPoint.pid = DomUtils.getInstance().getNodeAttribute(node, "id");
                            airCleanPoint.isCharge = DomUtils.getInstance().getNodeAttribute(node, "c");
                            airCleanPoint.name = DomUtils.getInstance().getNodeAttribute(node, "n");
                            airCleanPoint.airCleanPointState_enum = AirCleanPointState_Enum.getEnum(DomUtils.getInstance().getNodeAttribute(node, "s"));
                            // The text is split twice, once per coordinate. Text without a comma
                            // throws ArrayIndexOutOfBoundsException at index 1, which nothing here
                            // catches. An empty x or y part leaves loction null.
                            if (!TextUtils.isEmpty(node.getTextContent())) {
                                String x = node.getTextContent().split(",")[0];
                                String y = node.getTextContent().split(",")[1];
                                if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                                    airCleanPoint.loction = new Position(Float.valueOf(x), Float.valueOf(y));
                                }
                            }
                            // ad is copied as the raw string.
                            airCleanPoint.ad = DomUtils.getInstance().getNodeAttribute(node, "ad");
                            arrayList.add(airCleanPoint);
                        }
                    }
                    ecoRobotResponseListener.onResult(arrayList);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }


    //设置净化点位
    public void SetAirCleanPoint(ArrayList<AirCleanPoint> airCleanPointList, final EcoRobotResponseListener<ArrayList<AirCleanPoint>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetAirCleanPoint");
        // Each point becomes a p element. c is added only when non-empty, the coordinates come
        // from loction as text, and ad is added as given. No id is written. loction must be
        // non-null.
        for (int i = 0; i < airCleanPointList.size(); i++) {
            Element point = doc.createElement("p");
            if (!TextUtils.isEmpty(airCleanPointList.get(i).isCharge)) {
                point.setAttribute("c", airCleanPointList.get(i).isCharge);
            }
            // Float concatenation always prints a decimal part, so x 30 and y 12.5 become
            // "30.0,12.5". The readers above parse that back with Float.valueOf.
            point.setTextContent(airCleanPointList.get(i).loction.x + "," + airCleanPointList.get(i).loction.y);
            point.setAttribute("ad", airCleanPointList.get(i).ad);
            ctl.appendChild(point);
        }
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // The reply is parsed like GetAirCleanPoint's, but without n and s, so the
                // returned points have no name or state.
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<AirCleanPoint> arrayList = new ArrayList<>();
                    if (ctl.hasChildNodes()) {
                        NodeList nodeList = ctl.getChildNodes();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            AirCleanPoint airCleanPoint = new AirCleanPoint();
                            airCleanPoint.pid = DomUtils.getInstance().getNodeAttribute(node, "id");
                            airCleanPoint.isCharge = DomUtils.getInstance().getNodeAttribute(node, "c");
                            airCleanPoint.ad = DomUtils.getInstance().getNodeAttribute(node, "ad");
                            if (!TextUtils.isEmpty(node.getTextContent())) {
                                String x = node.getTextContent().split(",")[0];
                                String y = node.getTextContent().split(",")[1];
                                if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                                    airCleanPoint.loction = new Position(Float.valueOf(x), Float.valueOf(y));
                                }
                            }
                            arrayList.add(airCleanPoint);
                        }
                    }
                    ecoRobotResponseListener.onResult(arrayList);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //增加净化点位
    public void AddAirCleanPoint(ArrayList<AirCleanPoint> airCleanPointList, final EcoRobotResponseListener<ArrayList<AirCleanPoint>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "AddAirCleanPoint");
        for (int i = 0; i < airCleanPointList.size(); i++) {
            // Points without a loction are skipped rather than sent. Unlike SetAirCleanPoint, ad
            // is not written.
            if (airCleanPointList.get(i).loction != null) {
                Element point = doc.createElement("p");
                if (!TextUtils.isEmpty(airCleanPointList.get(i).isCharge)) {
                    point.setAttribute("c", airCleanPointList.get(i).isCharge);
                }
                point.setTextContent(airCleanPointList.get(i).loction.x + "," + airCleanPointList.get(i).loction.y);
                ctl.appendChild(point);
            }
        }
        // Passes 0 as the retry count instead of maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The reply lists the points with their id values, which is how callers learn
                    // the id of each new point.
                    ArrayList<AirCleanPoint> arrayList = new ArrayList<AirCleanPoint>();
                    if (ctl.hasChildNodes()) {
                        NodeList nodeList = ctl.getChildNodes();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            AirCleanPoint airCleanPoint = new AirCleanPoint();
                            airCleanPoint.pid = DomUtils.getInstance().getNodeAttribute(node, "id");
                            airCleanPoint.isCharge = DomUtils.getInstance().getNodeAttribute(node, "c");
                            if (!TextUtils.isEmpty(node.getTextContent())) {
                                String x = node.getTextContent().split(",")[0];
                                String y = node.getTextContent().split(",")[1];
                                if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                                    airCleanPoint.loction = new Position(Float.valueOf(x), Float.valueOf(y));
                                }
                            }
                            airCleanPoint.ad = DomUtils.getInstance().getNodeAttribute(node, "ad");
                            arrayList.add(airCleanPoint);
                        }
                    }
                    ecoRobotResponseListener.onResult(arrayList);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //修改净化点位
    public void UpdateAirCleanPoint(ArrayList<AirCleanPoint> airCleanPointList, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // A null or empty list returns without sending anything and without calling the listener
        // at all.
        if (airCleanPointList == null || airCleanPointList.size() == 0) {
            return;
        }
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "UpdateAirCleanPoint");
        for (AirCleanPoint airCleanPoint : airCleanPointList) {
            Element point = doc.createElement("p");
            point.setAttribute("id", airCleanPoint.pid);
            // n and ad are written only when non-null, so a point may carry its id alone. The null
            // fallbacks inside never apply because of these checks.
            if (airCleanPoint.name != null) {
                point.setAttribute("n", airCleanPoint.name == null ? "" : airCleanPoint.name);
            }
            if (airCleanPoint.ad != null) {
                point.setAttribute("ad", airCleanPoint.ad == null ? "" : airCleanPoint.ad);
            }
            ctl.appendChild(point);
        }

        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //删除净化点位
    public void DelAirCleanPoint(String[] pids, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "DelAirCleanPoint");
        // pids are joined with commas as in AirClean_Protocol. A null array sends pid="" rather
        // than omitting the attribute.
        String pidele = "";
        if (pids != null) {
            for (int i = 0; i < pids.length; i++) {
                if (i > 0) {
                    pidele += ",";
                }
                pidele += pids[i];
            }
        }
        ctl.setAttribute("pid", pidele);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //获取净化点位状态
    public void GetAirCleanPointState(String[] pids, final EcoRobotResponseListener<ArrayList<AirCleanPoint>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanPointState");
        // Same join as DelAirCleanPoint: {"3","8"} gives "3,8", and null gives "".
        String pidele = "";
        if (pids != null) {
            for (int i = 0; i < pids.length; i++) {
                if (i > 0) {
                    pidele += ",";
                }
                pidele += pids[i];
            }
        }
        ctl.setAttribute("pid", pidele);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // The list is created before isOK, but it is delivered only when the reply is ok.
                ArrayList<AirCleanPoint> arrayList = new ArrayList<AirCleanPoint>();
                if (isOK(ctl, ecoRobotResponseListener)) {
                    if (ctl.hasChildNodes()) {
                        NodeList nodeList = ctl.getChildNodes();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            AirCleanPoint airCleanPoint = new AirCleanPoint();
                            airCleanPoint.pid = DomUtils.getInstance().getNodeAttribute(node, "id");
                            airCleanPoint.isCharge = DomUtils.getInstance().getNodeAttribute(node, "c");
                            airCleanPoint.airCleanPointState_enum = AirCleanPointState_Enum.getEnum(DomUtils.getInstance().getNodeAttribute(node, "s"));
                            // The text is split into x and y and passed straight to Float.valueOf.
                            // Unlike the other point readers, there is no check for an empty x or
                            // y part.
                            String pt = node.getTextContent();
                            if (!TextUtils.isEmpty(pt)) {
                                airCleanPoint.loction = new Position(Float.valueOf(pt.split(",")[0]), Float.valueOf(pt.split(",")[1]));
                            }
                            airCleanPoint.ad = DomUtils.getInstance().getNodeAttribute(node, "ad");
                            arrayList.add(airCleanPoint);
                        }
                    }
                    ecoRobotResponseListener.onResult(arrayList);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //getAirCleanSum
    public void GetAirCleanSum(final EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanSum");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // A reply whose "ret" is not "ok" is reported through isOK and not parsed. Empty
                // attributes count as 0, and a non-numeric one stops parsing there: the fields
                // read before it are kept and the rest stay at their defaults.
                if (!isOK(ctl, ecoRobotResponseListener))
                    return;
                CleanSum cleanSum = new CleanSum();
                try {
                    String c = DomUtils.getInstance().getNodeAttribute(ctl, "c");
                    // For c="4", a="" and l="x": count is 4, cleanedArea is 0, lastTime keeps its
                    // default, and the sum is still delivered.
                    cleanSum.count = Integer.valueOf(TextUtils.isEmpty(c) ? "0" : c);
                    String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                    cleanSum.cleanedArea = Integer.valueOf(TextUtils.isEmpty(a) ? "0" : a);
                    String l = DomUtils.getInstance().getNodeAttribute(ctl, "l");
                    cleanSum.lastTime = Long.valueOf(TextUtils.isEmpty(l) ? "0" : l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ecoRobotResponseListener.onResult(cleanSum);
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取定时关机状态
    public void GetTimeOffState(final EcoRobotResponseListener<TimeOffState> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetTimeOffState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    TimeOffState timeOffState = new TimeOffState();
                    // The state lives on the first child st. on is kept as a string, and s and t
                    // become seconds and total_seconds when they are non-empty.
                    Node st = ctl.getFirstChild();
                    timeOffState.on = DomUtils.getInstance().getNodeAttribute(st, "on");
                    if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(st, "s"))) {
                        timeOffState.seconds = Long.valueOf(DomUtils.getInstance().getNodeAttribute(st, "s"));
                    }
                    if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(st, "t"))) {
                        timeOffState.total_seconds = Long.valueOf(DomUtils.getInstance().getNodeAttribute(st, "t"));
                    }
                    ecoRobotResponseListener.onResult(timeOffState);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }


    //设置定时关机
    public void SetTimeOffState(TimeOffState timeOffState, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetTimeOffState");
        Element st = doc.createElement("st");
        // Only on and s are sent; total_seconds is not written. timeOffState must be non-null.
        st.setAttribute("on", timeOffState.on);
        st.setAttribute("s", "" + timeOffState.seconds);
        ctl.appendChild(st);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //获取地图管理状态
    public void GetMapM_Protocol(MapType type, final EcoRobotResponseListener<MapM> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");

        // tp is added only for a non-null type. Otherwise the request carries no map type.
        if (type != null) {
            ctl.setAttribute("tp", type.getValue());
        }
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetMapM");
        // Waits 8 * 1000 with 3 retries, rather than timeout and maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", 8 * 1000, 3, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    MapM mapM = new MapM();
                    try {
                        // i, w, h, c, r and p are required integers. Any one missing or
                        // non-numeric fails the reply with ErrCode.comErr, and no MapM is
                        // delivered.
                        mapM.mapId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "i"));
                        mapM.column_grid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "w"));
                        mapM.row_grid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "h"));
                        mapM.column_piece = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "c"));
                        mapM.row_piece = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "r"));
                        mapM.pixelWidth = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "p"));

                        String m = DomUtils.getInstance().getNodeAttribute(ctl, "m");
                        if (!TextUtils.isEmpty(m)) {
                            // m is a comma list of longs, and empty entries stay 0: "12,,34" gives
                            // [12, 0, 34]. String.split drops trailing empty strings, so "12,34,"
                            // gives [12, 34].
                            String[] cs = m.split(",");
                            long[] cl = new long[cs.length];
                            for (int j = 0; j < cs.length; j++) {
                                if (!TextUtils.isEmpty(cs[j])) {
                                    cl[j] = Long.valueOf(cs[j]);
                                }
                            }
                            mapM.crc = cl;
                        }
                        // o needs at least four values: the first two give the top-left corner and
                        // the next two the bottom-right. Fewer than four leaves both corners
                        // unset, and values beyond the fourth are ignored.
                        String o = DomUtils.getInstance().getNodeAttribute(ctl, "o");
                        if (!TextUtils.isEmpty(o)) {
                            String[] _o = o.split(",");
                            if (_o.length >= 4) {
                                mapM.boxTopLeft = new Position(Float.valueOf(_o[0]), Float.valueOf(_o[1]));
                                mapM.boxButtomRight = new Position(Float.valueOf(_o[2]), Float.valueOf(_o[3]));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        return;
                    }

                    ecoRobotResponseListener.onResult(mapM);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //拉取地图内容
    public void PullMP_Protocol(MapType mapType, int pid, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        if (mapType != null) {
            ctl.setAttribute("tp", mapType.getValue());
        }
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "PullMP");
        // pid is sent in decimal. The reply's p is delivered as the raw string, unparsed.
        ctl.setAttribute("pid", "" + pid);
        iotDevice.SendCtlWithCb(ctl, "", "", 10 * 1000, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                    ecoRobotResponseListener.onResult(p);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取轨迹管理状态
    public void GetTrM_Protocol(final EcoRobotResponseListener<TraceInfo> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null)
            return;
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetTrM");
        iotDevice.SendCtlWithCb(ctl, "", "", 10 * 1000, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    try {
                        TraceInfo traceInfo = new TraceInfo();
                        // trid and c are both required. A missing or non-numeric value delivers
                        // onErr with ErrCode.comErr instead of a result, without printing a stack
                        // trace.
                        traceInfo.traceID = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "trid"));
                        traceInfo.count = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "c"));
                        ecoRobotResponseListener.onResult(traceInfo);
                    } catch (Exception e) {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        return;
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //拉取清扫轨迹
    public void GetTr_Protocol(int traceID, int tf, int tt, final EcoRobotResponseListener<ArrayList<TracePoint>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetTr");
        ctl.setAttribute("trid", "" + traceID);
        ctl.setAttribute("tf", "" + tf);
        ctl.setAttribute("tt", "" + tt);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The tr string is decoded by DataParseUtil.parseTracePoints; this method does
                    // no parsing of its own.
                    String tr = DomUtils.getInstance().getNodeAttribute(ctl, "tr");
                    if (ecoRobotResponseListener != null) {
                        ecoRobotResponseListener.onResult(DataParseUtil.parseTracePoints(tr));
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取地图构建状态
    public void GetBuildMapState(final EcoRobotResponseListener<BuildMapState> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetBuildMapState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    BuildMapState buildMapState = new BuildMapState();
                    // act and tr on ctl are each mapped by their own getEnum.
                    buildMapState.buildMapAction = BuildMapAction.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "act"));
                    buildMapState.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "tr"));
                    ecoRobotResponseListener.onResult(buildMapState);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取地图集信息
    public void GetMapSet(MapSetType mapSetType, final EcoRobotResponseListener<MapSet> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetMapSet");
        // mapSetType must be non-null, because getValue runs before sending.
        ctl.setAttribute("tp", mapSetType.getValue());
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    MapSet mapSet = new MapSet();
                    mapSet.mapSetType = MapSetType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "tp"));
                    mapSet.msid = DomUtils.getInstance().getNodeAttribute(ctl, "msid");
                    // One child per map, with n, mid and p. maps is assigned only when the reply
                    // has children.
                    NodeList nodeList = ctl.getChildNodes();
                    if (nodeList != null && nodeList.getLength() > 0) {
                        ArrayList<MapDetails> mapDetails = new ArrayList<>();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            MapDetails mapDetail = new MapDetails();
                            mapDetail.name = DomUtils.getInstance().getNodeAttribute(node, "n");
                            // mid and p are parsed without a try, so a missing or non-numeric
                            // value throws NumberFormatException out of the callback.
                            mapDetail.mid = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(node, "mid"));
                            mapDetail.p = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "p"));
                            mapDetails.add(mapDetail);
                        }
                        mapSet.maps = mapDetails;
                    }
                    ecoRobotResponseListener.onResult(mapSet);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //拉取地图信息
    public void PullM(MapSetType mapSetType, String msid, String mid, int seq, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "PullM");
        ctl.setAttribute("tp", mapSetType.getValue());
        // msid and mid are sent as given, and seq in decimal.
        ctl.setAttribute("msid", msid);
        ctl.setAttribute("mid", mid);
        ctl.setAttribute("seq", "" + seq);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The reply's m is delivered as the raw string, with no decoding here.
                    String m = DomUtils.getInstance().getNodeAttribute(ctl, "m");
                    ecoRobotResponseListener.onResult(m);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //删除地图信息
    public void DelM(MapSetType mapSetType, String msid, String mid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "DelM");
        ctl.setAttribute("tp", mapSetType.getValue());
        ctl.setAttribute("msid", msid);
        ctl.setAttribute("mid", mid);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //重命名地图
    public void RenameM(MapSetType mapSetType, String msid, Map<Integer, String> nameList, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "RenameM");
        ctl.setAttribute("tp", mapSetType.getValue());
        ctl.setAttribute("msid", msid);
        // Writes one m element per entry, in the iteration order of the map's keySet.
        // {3:"Kitchen"} gives m with mid "3" and n "Kitchen".
        for (Integer _index : nameList.keySet()) {
            Element element = doc.createElement("m");
            element.setAttribute("mid", "" + _index);
            element.setAttribute("n", nameList.get(_index));
            ctl.appendChild(element);
        }
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //增加地图
    public void AddM(MapSetType mapSetType, String msid, String n, String m, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "AddM");
        ctl.setAttribute("tp", mapSetType.getValue());
        ctl.setAttribute("msid", msid);
        ctl.setAttribute("n", n);
        ctl.setAttribute("m", m);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The reply's mid, the identifier assigned to the new map, is delivered as a
                    // string.
                    String mid = DomUtils.getInstance().getNodeAttribute(ctl, "mid");
                    ecoRobotResponseListener.onResult(mid);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //设置地图信息
    public void SetM(MapSet mapSet, final EcoRobotResponseListener<int[]> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetM");
        ctl.setAttribute("tp", mapSet.mapSetType.getValue());
        ctl.setAttribute("msid", mapSet.msid);
        // Each map becomes an m element with an optional n and a v. With null or empty maps, the
        // request carries only tp and msid.
        if (mapSet.maps != null && mapSet.maps.size() > 0) {
            for (MapDetails mapDetails : mapSet.maps) {
                Element m = doc.createElement("m");
                // n is written only when non-empty, so an unnamed map sends no n attribute.
                if (!TextUtils.isEmpty(mapDetails.name)) {
                    m.setAttribute("n", mapDetails.name);
                }
                // pointSet must be non-null for every map, because its size is read without a
                // check.
                List<Position> list = mapDetails.pointSet;
                // v lists the coordinates flattened inside brackets, each cast to int, which
                // truncates toward zero. Points (10.7, 20.2) and (30, -4.9) give "[10,20,30,-4]",
                // and an empty pointSet gives "[]".
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                for (int i = 0; i < list.size(); i++) {
                    Position position = list.get(i);
                    if (i != 0) {
                        sb.append(",");
                    }
                    sb.append((int) position.x);
                    sb.append(",");
                    sb.append((int) position.y);
                }
                sb.append("]");
                m.setAttribute("v", sb.toString());
                ctl.appendChild(m);
            }
        }
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // mids lists the map ids in the reply. A missing or empty value delivers an
                    // empty array.
                    String mids = DomUtils.getInstance().getNodeAttribute(ctl, "mids");
                    if (TextUtils.isEmpty(mids)) {
                        ecoRobotResponseListener.onResult(new int[0]);
                        return;
                    }
                    try {
                        int[] result;
                        // "3,5" gives [3, 5] and "7" gives [7]. Because String.split drops
                        // trailing empty strings, "3,5," also gives [3, 5].
                        if (mids.contains(",")) {
                            String[] strings = mids.split(",");
                            if (TextUtils.isEmpty(strings[strings.length - 1])) {
                                result = new int[strings.length - 1];
                            } else {
                                result = new int[strings.length];
                            }
                            for (int i = 0; i < result.length; i++) {
                                result[i] = Integer.parseInt(strings[i]);
                            }
                        } else {
                            result = new int[]{Integer.parseInt(mids)};
                        }
                        ecoRobotResponseListener.onResult(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure goes through this SendCtlListener's own onErr, so the
                        // caller sees -1 and the fixed message.
                        onErr(-1, "response data is Error");
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取设备时间
    public void GetTime(final EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetTime");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    DeviceTime deviceTime = new DeviceTime();
                    // t is a required long: a missing or non-numeric value throws
                    // NumberFormatException out of the callback. tz is kept as the raw string.
                    deviceTime.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "t"));
                    deviceTime.tz = DomUtils.getInstance().getNodeAttribute(ctl, "tz");
                    ecoRobotResponseListener.onResult(deviceTime);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //获取水箱信息
    public void GetWaterBoxInfo(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetWaterBoxInfo");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    // The result is true only when on is exactly "1".
                    ecoRobotResponseListener.onResult("1".equals(on));
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //设置出水量
    public void SetWaterPermeability(int v, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetWaterPermeability");
        // v is sent in decimal on ctl itself.
        ctl.setAttribute("v", "" + v);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //获取出水量
    public void GetWaterPermeability(final EcoRobotResponseListener<Integer> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetWaterPermeability");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String v = DomUtils.getInstance().getNodeAttribute(ctl, "v");
                    // v is required: Integer.valueOf throws NumberFormatException when it is
                    // missing or non-numeric.
                    ecoRobotResponseListener.onResult(Integer.valueOf(v));
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //设置速度
    public void SetAirCleanSpeed(CleanSpeed speed, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetAirCleanSpeed");
        // speed must be non-null, because getValue runs before sending.
        ctl.setAttribute("speed", speed.getValue());
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    //获取速度
    public void GetAirCleanSpeed(final EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetAirCleanSpeed");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String speed = DomUtils.getInstance().getNodeAttribute(ctl, "speed");
                    // The speed attribute is mapped with CleanSpeed.getEnum, and the result is
                    // delivered without a null check.
                    ecoRobotResponseListener.onResult(CleanSpeed.getEnum(speed));
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }

    //建图
    public void BuildMap(BuildMapAction buildMapAction, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "BuildMap");
        // buildMapAction must be non-null. The act value comes from getValue.
        ctl.setAttribute("act", buildMapAction.getValue());
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    /**
     * Firmware commands share td "fw" and differ only in act. Success delivers null here, while
     * simpleResponse delivers "".
     */
    public void UpdateFirmware(final EcoRobotResponseListener<Object> ecoRobotListener) {
        if (ecoRobotListener == null)
            return;

        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // Nothing is sent without a listener.
        ctl.setAttribute("td", "fw");
        ctl.setAttribute("act", "QuickUpgrade");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener))
                    ecoRobotListener.onResult(null);
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //获取升级状态
    public void GetUpdateStatus(final EcoRobotResponseListener<UpdateStatus> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // Same td as UpdateFirmware, but with act GetStatus.
        ctl.setAttribute("td", "fw");
        ctl.setAttribute("act", "GetStatus");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // status is mapped with UpgradeStatus.getEnum, and isforce is kept as the raw
                    // string.
                    String status = DomUtils.getInstance().getNodeAttribute(ctl, "status");
                    UpdateStatus updateStatus = new UpdateStatus();
                    updateStatus.upgradeStatus = UpgradeStatus.getEnum(status);
                    updateStatus.isforce = DomUtils.getInstance().getNodeAttribute(ctl, "isforce");
                    ecoRobotListener.onResult(updateStatus);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //设置声音播报
    public void SetVolume(int volume, final EcoRobotResponseListener<Object> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetVolume");
        // The level goes in a volume child with unit "percentage" and the value in decimal, e.g.
        // 40 gives val="40".
        Element _volume = doc.createElement("volume");
        _volume.setAttribute("unit", "percentage");
        _volume.setAttribute("val", String.valueOf(volume));
        ctl.appendChild(_volume);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener))
                    ecoRobotListener.onResult(null);
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //获取声音播报状态
    public void GetVolume(final EcoRobotResponseListener<Integer> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetVolume");
        // Sends the same volume child with the unit but no val.
        Element _volume = doc.createElement("volume");
        _volume.setAttribute("unit", "percentage");
        ctl.appendChild(_volume);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // getElementsByTagName searches all descendants, not just direct children, and
                    // the first match is used.
                    NodeList volumes = ctl.getElementsByTagName("volume");
                    if (volumes.getLength() > 0) {
                        String val = DomUtils.getInstance().getNodeAttribute(volumes.item(0), "val");
                        // val is parsed with Integer.parseInt, so a missing or non-numeric value
                        // throws out of the callback. If the reply has no volume element, the
                        // listener is never called.
                        ecoRobotListener.onResult(Integer.parseInt(val));
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //设置静音按钮状态
    public void SetMute(boolean isMute, final EcoRobotResponseListener<Object> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetMute");
        // The state goes in a mute child as "1" or "0".
        Element mute = doc.createElement("mute");
        mute.setAttribute("val", isMute ? "1" : "0");
        ctl.appendChild(mute);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener))
                    ecoRobotListener.onResult(null);
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //获取静音按钮状态
    public void GetMute(final EcoRobotResponseListener<Boolean> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetMute");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // As in GetVolume, the first mute element among all descendants is used. If
                    // there is none, no callback is made.
                    NodeList mutes = ctl.getElementsByTagName("mute");
                    if (mutes.getLength() > 0) {
                        String val = DomUtils.getInstance().getNodeAttribute(mutes.item(0), "val");
                        // The result is true only when val parses to exactly 1.
                        ecoRobotListener.onResult(Integer.parseInt(val) == 1);
                    }
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }

    //获取工作状态
    public void GetIonSterilizeState(final EcoRobotResponseListener<WorkInfo> ecoRobotListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetIonSterilizeState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // state is mapped with WorkState.getEnum and wrapped in a new WorkInfo; no
                    // other WorkInfo field is filled.
                    String state = DomUtils.getInstance().getNodeAttribute(ctl, "state");
                    WorkState workState = WorkState.getEnum(state);
                    WorkInfo workInfo = new WorkInfo();
                    workInfo.workState = workState;
                    ecoRobotListener.onResult(workInfo);
                }
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotListener != null)
                    ecoRobotListener.onErr(errno, codes);
            }
        });
    }


    /**
     * Shared sender for commands whose reply carries no data. It uses timeout and maxRetry,
     * delivers "" on success, and reports failures through isOK or onErr. The listener may be
     * null, in which case isOK forwards the reply to deviceListener.
     */
    protected void simpleResponse(Element ctl, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener))
                    ecoRobotResponseListener.onResult("");
            }

            @Override
            public void onErr(int errno, String codes) {
                if (ecoRobotResponseListener != null)
                    ecoRobotResponseListener.onErr(errno, codes);
            }
        });
    }


    /**
     * Dispatches a pushed ctl on its td to exactly one EcoRobotListener callback. A missing or
     * empty td drops the message silently, and an unknown td is passed whole to onRecevieCtl. Some
     * branches read from ctl and others from its first child, matching where each push keeps its
     * data.
     */
    public void parseCtl(Element ctl, EcoRobotListener ecoRobotListener) {
        if (ctl == null || ecoRobotListener == null)
            return;
        String td = "";
        if (ctl.hasAttribute("td")) {
            td = ctl.getAttribute("td");
        }
        if (!TextUtils.isEmpty(td)) {
            // The power attribute is passed on raw. A BatteryInfo push without a child triggers no
            // callback.
            if ("BatteryInfo".equals(td)) {
                Node node = ctl.getFirstChild();
                if (node != null) {
                    String power = DomUtils.getInstance().getNodeAttribute(node, "power");
                    ecoRobotListener.onBatteryInfo(power);
                }
            } else if ("PowerOff".equals(td)) {
                // r is mapped to a PowerOffReason, while i is passed as the raw string in the
                // first argument.
                PowerOffReason powerOffReason = PowerOffReason.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "r"));
                ecoRobotListener.onPowerOff(DomUtils.getInstance().getNodeAttribute(ctl, "i"), powerOffReason);
            } else if ("ChargeState".equals(td)) {
                Node node = ctl.getFirstChild();
                if (node != null) {
                    ChargeState chargeState = ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(node, "type"));
                    ChargeGoingReason chargeGoingReason = ChargeGoingReason.getEnum(DomUtils.getInstance().getNodeAttribute(node, "r"));
                    // When s is exactly "1", the reason from r is replaced by
                    // ChargeGoingReason.getEnum("s").
                    if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "s")) && "1".equals(DomUtils.getInstance().getNodeAttribute(node, "s"))) {
                        chargeGoingReason = ChargeGoingReason.getEnum("s");
                    }
                    String h = DomUtils.getInstance().getNodeAttribute(node, "h");
                    boolean needhelp = false;
                    // onChargeState fires before the going-fail check, so listeners see the new
                    // state before any failure notice.
                    ecoRobotListener.onChargeState(chargeState, chargeGoingReason);
                    // onChargeGoingFail is called only for GOING with a non-empty h, and needhelp
                    // is true only for h "1". type GOING with h="0" gives
                    // onChargeGoingFail(false).
                    if (chargeState != null && chargeState == ChargeState.GOING && !TextUtils.isEmpty(h)) {
                        needhelp = "1".equals(h);
                        ecoRobotListener.onChargeGoingFail(needhelp);
                    }

                    // An EcoAllRobotListener also gets everything in one ChargeSt, with
                    // isContinueClean true only for g "1". isNeedHelp stays false outside the
                    // GOING-with-h case.
                    if (ecoRobotListener instanceof EcoAllRobotListener) {
                        ChargeSt chargeSt = new ChargeSt();
                        chargeSt.chargeState = chargeState;
                        chargeSt.chargeGoingReason = chargeGoingReason;
                        chargeSt.isNeedHelp = needhelp;
                        chargeSt.isContinueClean = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "g"));
                        ((EcoAllRobotListener) ecoRobotListener).onChargeState(chargeSt);
                    }

                }
            } else if ("LifeSpan".equals(td)) {
                // All three parses share one try, so any missing or non-numeric value means no
                // onLifeSpan call at all. GetLifeSpan_Protocol, by contrast, skips empty left and
                // total.
                try {
                    ComponentLifespan componentLifespan = new ComponentLifespan();
                    componentLifespan.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                    componentLifespan.left = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "left"));
                    componentLifespan.total = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
                    ecoRobotListener.onLifeSpan(componentLifespan);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("CleanReport".equals(td)) {
                // CleanReport data lives on the first child. Without one, the push is dropped.
                Node node = ctl.getFirstChild();
                if (node == null)
                    return;
                CleanState cleanState = new CleanState();
                cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(node, "type"));
                cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(node, "speed"));
                cleanState.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(node, "st"));
                // Only SPOT_AREA reports are read for mid: "2,4" gives [2, 4] and "6" gives [6]. A
                // non-numeric entry throws NumberFormatException out of parseCtl.
                if (cleanState.type == CleanType.SPOT_AREA) {
                    String mid = DomUtils.getInstance().getNodeAttribute(node, "mid");
                    if (!TextUtils.isEmpty(mid)) {
                        if (mid.contains(",")) {
                            String[] strings = mid.split(",");
                            int size = strings.length;
                            // a trailing comma leaves an empty last entry
                            if (TextUtils.isEmpty(strings[size - 1])) {
                                size--;
                            }
                            int[] ints = new int[size];
                            for (int i = 0; i < size; i++) {
                                ints[i] = Integer.parseInt(strings[i]);
                            }
                            cleanState.mids = ints;
                        } else {
                            cleanState.mids = new int[]{Integer.parseInt(mid)};
                        }
                    }
                } else if (cleanState.type == CleanType.SPOT) {

                }
                // p is read as flat coordinate pairs for every type. "1,2,3,4" gives (1,2) and
                // (3,4), while an odd count such as "1,2,3" leaves point unset.
                String _locations = DomUtils.getInstance().getNodeAttribute(node, "p");
                if (!TextUtils.isEmpty(_locations)) {
                    String[] strings = _locations.split(",");
                    if (strings != null && strings.length > 0 && strings.length % 2 == 0) {
                        Position[] positions = new Position[(strings.length / 2)];
                        for (int i = 0; i < (strings.length / 2); i++) {
                            positions[i] = new Position(Float.parseFloat(strings[i * 2]), Float.parseFloat(strings[i * 2 + 1]));
                        }
                        cleanState.point = positions;
                    }
                }
                // HALTED adds the stop reason, plus area, distance and start time with empty
                // values as 0. CLEANNING adds only the start reason, and other statuses add
                // neither. The same rsn attribute is read against a different enum depending on
                // the status.
                if (cleanState.status != null) {
                    if (CleanStatus.HALTED == cleanState.status) {
                        cleanState.stopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(node, "rsn"));
                        cleanState.areaSize = Integer.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "a")) ? "0" : DomUtils.getInstance().getNodeAttribute(node, "a"));
                        cleanState.last_distance = Integer.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "l")) ? "0" : DomUtils.getInstance().getNodeAttribute(node, "l"));
                        cleanState.startTime = Long.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "sts")) ? "0" : DomUtils.getInstance().getNodeAttribute(node, "sts"));
                    } else if (CleanStatus.CLEANNING == cleanState.status) {
                        cleanState.startReason = CleanStartReason.getEnum(DomUtils.getInstance().getNodeAttribute(node, "rsn"));
                    }
                }

                // deep is optional, but if present it must be numeric.
                String deep = DomUtils.getInstance().getNodeAttribute(node, "deep");
                if (!TextUtils.isEmpty(deep)) {
                    cleanState.deep = Integer.valueOf(deep);
                }
                ecoRobotListener.onCleanReport(cleanState);
            } else if ("Sched".equals(td)) {   // 定时清扫 的特定返回
                NodeList nodeList = ctl.getChildNodes();
                ArrayList<Schedule> scheduleArrayList = new ArrayList<Schedule>();
                // Each schedule has its own try, so a bad entry is printed and skipped while the
                // rest are still delivered. Only the timing fields are read, not the nested
                // action.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    try {
                        Schedule schedule = new Schedule();
                        Node node = nodeList.item(i);
                        schedule.name = DomUtils.getInstance().getNodeAttribute(node, "n");

                        schedule.on = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "o"));
                        // Here h and m are required: an empty value throws and skips the entry.
                        // GetSched_Protocol instead turns an empty h or m into 0.
                        schedule.hour = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "h"));
                        schedule.minute = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "m"));
                        schedule.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(node, "r"));
                        schedule.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
                        scheduleArrayList.add(schedule);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ecoRobotListener.onSched(scheduleArrayList);

            } else if ("error".equals(td)) {   //异常情况的特定返回
                // errs is checked first, then errno, and otherwise onErr(null). Each code's
                // getEnum result is added without the null filter that GetError_Protocol applies.
                String errs = DomUtils.getInstance().getNodeAttribute(ctl, "errs");
                if (!TextUtils.isEmpty(errs)) {
                    String[] codes = errs.split(",");
                    ArrayList<DeviceErr> deviceErrs = new ArrayList<>();
                    for (String code : codes) {
                        deviceErrs.add(DeviceErr.getEnum(code));
                    }
                    ecoRobotListener.onErr(deviceErrs);
                } else if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "errno"))) {
                    // errno must be numeric for this call, and action and error are passed on raw.
                    ecoRobotListener.onActionError(Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "errno")),
                            DomUtils.getInstance().getNodeAttribute(ctl, "action"),
                            DomUtils.getInstance().getNodeAttribute(ctl, "error"));

                } else {
                    ecoRobotListener.onErr(null);
                }
            } else if ("errors".equals(td)) {
                // errors pushes carry their codes in new rather than errs, but are delivered
                // through the same onErr.
                String _new = DomUtils.getInstance().getNodeAttribute(ctl, "new");
                if (!TextUtils.isEmpty(_new)) {
                    String[] codes = _new.split(",");
                    ArrayList<DeviceErr> deviceErrs = new ArrayList<>();
                    for (String code : codes) {
                        deviceErrs.add(DeviceErr.getEnum(code));
                    }
                    ecoRobotListener.onErr(deviceErrs);
                } else {
                    ecoRobotListener.onErr(null);
                }

            } else if ("MapSt".equals(td)) {
                MapBuildState mapBuildState = new MapBuildState();
                // Builds the same MapBuildState as GetMapSt_Protocol, from the same four
                // attributes.
                mapBuildState.mapStatus = MapBuildStatus.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
                mapBuildState.mapBuildReloc = MapBuildReloc.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "reloc"));
                mapBuildState.mapMethod = MapBuildMethod.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "method"));
                mapBuildState.mapBuildInfo = MapBuildInfo.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "info"));
                ecoRobotListener.onMapSt(mapBuildState);
            } else if ("AirCleanSt".equals(td)) {
                // Empty a, s and l become 0, and a non-numeric value throws out of parseCtl.
                // Unlike GetAirCleanLogs_Protocol, no stop reason is read.
                String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                String s = DomUtils.getInstance().getNodeAttribute(ctl, "s");
                String l = DomUtils.getInstance().getNodeAttribute(ctl, "l");
                String t = DomUtils.getInstance().getNodeAttribute(ctl, "t");

                CleanStatistics cleanStatistic = new CleanStatistics();
                cleanStatistic.cleanedArea = !TextUtils.isEmpty(a) ? Integer.valueOf(a) : 0;
                cleanStatistic.startCleanTimestamp = TextUtils.isEmpty(s) ? 0 : Long.valueOf(s);
                cleanStatistic.lastTime = !TextUtils.isEmpty(l) ? Long.valueOf(l) : 0;
                cleanStatistic.trigger = Trigger.getEnum(t);
                ecoRobotListener.onCleanStatistics(cleanStatistic);
            } else if ("Pos".equals(td)) {
                // The coordinates are parsed as Float, so unlike GetPos replies nothing is
                // truncated: p="1235,-450" gives 2123.5 and 1955.0. The angle is read only when p
                // is non-empty.
                DevicePosition devicePosition = new DevicePosition();
                String nodeAttribute_T = DomUtils.getInstance().getNodeAttribute(ctl, "t");
                String s = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                if (!TextUtils.isEmpty(s)) {
                    devicePosition.position.x = Float.valueOf(s.split(",")[0]) / 10 + 2000;
                    devicePosition.position.y = Float.valueOf(s.split(",")[1]) / 10 + 2000;
                    String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                    if (!TextUtils.isEmpty(a)) {
                        devicePosition.angle = Integer.valueOf(a);
                    }
                }
                // t exactly "p" reports the robot's own position. Any other t, including a missing
                // one, is treated as a charger position.
                if ("p".equals(nodeAttribute_T)) {
                    ecoRobotListener.onRobotPosionChange(devicePosition);
                } else {
                    // A charger update passes only the Position, so the angle is copied into it
                    // first.
                    devicePosition.position.angle = devicePosition.angle;
                    ecoRobotListener.onRobotChargePosionChange(devicePosition.position);
                }
            } else if ("AppWorkMode".equals(td)) {
                // m is mapped with AppWorkMode.getEnum and delivered without a null check.
                AppWorkMode appWorkMode = AppWorkMode.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "m"));
                ecoRobotListener.onAppWorkMode(appWorkMode);
            } else if ("evt".equals(td)) {
                // e is mapped with EventType.getEnum and delivered without a null check.
                EventType e = EventType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "e"));
                ecoRobotListener.onEvent(e);
            } else if ("WaterBoxInfo".equals(td)) {
                String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                // on is passed as the raw string, unlike GetWaterBoxInfo, which turns it into a
                // boolean.
                ecoRobotListener.onWaterBoxInfo(on);
            } else if ("DustCaseST".equals(td)) {
                String st = DomUtils.getInstance().getNodeAttribute(ctl, "st");
                ecoRobotListener.onDustCase(st);
            } else {
                // Unknown td values are passed whole to the listener for its own parsing.
                ecoRobotListener.onRecevieCtl(ctl);
            }
        }
    }

    /**
     * Decides whether a reply may be used. A missing ret counts as success. A ret other than "ok"
     * is reported and yields false: ret="fail" errno="3" admin="x" gives onErr(3,
     * "{'admin':'x'}"), and the same without admin gives onErr(3, "fail"). A null listener also
     * yields false, so callers can call onResult after true without a null check.
     */
    protected boolean isOK(Element ctl, EcoRobotResponseListener responseListener) {
        if (responseListener != null) {
            // admin is consulted only when errno is non-empty. Without errno, the error is
            // ErrCode.comErr with "fail".
            if (ctl.hasAttribute("ret") && !"ok".equals(DomUtils.getInstance().getNodeAttribute(ctl, "ret"))) {
                String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                String codes = "fail";
                if (!TextUtils.isEmpty(errno)) {
                    if (ctl.hasAttribute("admin"))
                        codes = "{'admin':'" + DomUtils.getInstance().getNodeAttribute(ctl, "admin") + "'}";
                    try {
                        // If errno is not numeric, the exception is caught and printed, no onErr
                        // is delivered, and the method still returns false.
                        responseListener.onErr(Integer.valueOf(errno), codes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    responseListener.onErr(ErrCode.comErr, "fail");
                }
                return false;
            }
        } else {
            // without a response listener the ctl is handed to the device listener
            if (deviceListener != null) {
                deviceListener.onRecevieCtl(ctl);
            }
            return false;
        }
        return true;
    }
}
