/*
 * Translates robot commands into XML ctl elements and turns the device's XML replies and pushed
 * events into typed callbacks. Each request method builds a ctl element from the shared DOM
 * document, usually with a random id and a td command name. It hands the element to the
 * IIOTDevice, either one-way through SendCtl or through SendCtlWithCb with a timeout and retry
 * count. Replies pass through isOK, which turns a ret failure into onErr before any per-request
 * parsing runs. Unsolicited messages arrive through the DeviceListener installed by SetListener,
 * and parseCtl dispatches them on td to EcoRobotListener callbacks; until SetListener runs,
 * replies that have no response listener are dropped.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DeviceLog;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.LogEvent;
import com.elnolor.lib_iot_client.robot.MoveAction;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no per-request state: every call builds its own ctl element and anonymous SendCtlListener,
 * so overlapping requests share only the document, the timing settings and deviceListener.
 */
public class DN79SProtocol {
    IIOTDevice iotDevice;
    Context context;
    /**
     * Null until SetListener runs; isOK hands it replies whose caller passed no response listener.
     */
    protected DeviceListener deviceListener;
    /**
     * Every element built here is created by this one document, but none is appended to it; each
     * request is a detached tree rooted at its own ctl element.
     */
    Document doc;
    /**
     * Used by every SendCtlWithCb call except Charge_Protocol, which passes 8000 ms.
     */
    private long timeout = 10000; // 默认10S
    /**
     * AddSched, Clean and PlaySound pass 0 retries instead of this value.
     */
    private int maxRetry = 2; //默认超时重发2次
    public DN79SProtocol(IIOTDevice iotDevice, Context context) {
        this.iotDevice = iotDevice;
        // Keeps the application context rather than the caller's, so this object does not hold a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        doc = DomUtils.getInstance().getDocument();
    }

    /**
     * Each call builds a new DeviceListener around the given EcoRobotListener, stores it in
     * deviceListener and registers it with the device, replacing the earlier one on both sides.
     */
    public void SetListener(EcoRobotListener ecoRobotListener) {
        deviceListener = new DeviceListener() {
            @Override
            public void onRecevieCtl(Element ctl) {
                // parseCtl returns at once when ecoRobotListener is null, so a listener set to
                // null silences pushed events; online and offline are null-checked separately
                // below.
                parseCtl(ctl, ecoRobotListener);
            }

            @Override
            public void onLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void offLine() {
                if (ecoRobotListener != null) {
                    ecoRobotListener.offLine();
                }
            }

            @Override
            public void onErr(int errno, String err) {

            }

        };
        iotDevice.SetListener(deviceListener);
    }

    /**
     * Writes seconds, tzone and tzm as decimal strings into the t, tz and tzm attributes of a time
     * child; for example 1000, 8 and 480 give t="1000" tz="8" tzm="480". The reply carries no
     * data, so simpleResponse reports success as an empty string.
     */
    public void SetTime_Protocol(long seconds, int tzone, int tzm, EcoRobotResponseListener<Object> listener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "SetTime");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        Element timeEl = doc.createElement("time");
        timeEl.setAttribute("t", seconds + "");
        timeEl.setAttribute("tz", tzone + "");
        timeEl.setAttribute("tzm", tzm + "");
        ctl.appendChild(timeEl);
        simpleResponse(ctl, listener);
    }

    /**
     * 获取机器电量
     *
     * @param ecoRobotResponseListener
     */
    public void GetBatteryInfo_Protocol(EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Without a listener nothing is sent at all, because there would be nobody to receive the
        // power value.
        if (ecoRobotResponseListener == null) {
            return;
        }
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetBatteryInfo");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The power value is read from the reply's first child; a successful reply
                    // without children yields an empty string rather than null.
                    Node n = ctl.getFirstChild();
                    if (n != null) {
                        ecoRobotResponseListener.onResult(DomUtils.getInstance().getNodeAttribute(n, "power"));
                    } else {
                        ecoRobotResponseListener.onResult("");
                    }
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * 移动（遥控方向）
     *
     * @param action 方向
     */
    public void Move_Protocol(MoveAction action) {
        // The move carries no id attribute and goes through SendCtl without a callback, so the
        // caller sees no reply and no error.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "Move");
        Element moveEl = doc.createElement("move");
        moveEl.setAttribute("action", action.getValue());
        ctl.appendChild(moveEl);
        iotDevice.SendCtl(ctl);
    }


    /**
     * 获取充电状态信息，例如是否正在充电等
     *
     * @param ecoRobotResponseListener
     */
    public void GetChargeState_Protocol(EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        // As with the battery query, the request is skipped entirely when there is no listener to
        // receive it.
        if (ecoRobotResponseListener == null) {
            return;
        }
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetChargeState");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    // The first child's type attribute is mapped through ChargeState.getEnum; a
                    // successful reply with no child delivers null.
                    Node n = ctl.getFirstChild();
                    if (n != null) {
                        ecoRobotResponseListener.onResult(ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(n, "type")));
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * 充电（回充或退出充电），go为true时回充，否则退出充电。
     */
    public void Charge_Protocol(boolean go, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The listener is not null-checked here; when it is null, isOK hands the reply to
        // deviceListener and no result is produced.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "Charge");
        Element eleType = doc.createElement("charge");
        // true sends type="go", false sends type="stopGo".
        eleType.setAttribute("type", go ? "go" : "stopGo");
        ctl.appendChild(eleType);

        // Uses a fixed 8000 ms timeout instead of the 10000 ms default, with the usual maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", 8 * 1000, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * 获取机器版本号
     *
     * @param name
     * @param ecoRobotResponseListener
     */
    public void GetVersion_Protocol(String name, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Without a listener the request is not sent.
        if (ecoRobotResponseListener == null) {
            return;
        }
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetVersion");
        // A null or empty name falls back to "FW"; the reply handler repeats the same fallback so
        // it looks for the name actually sent.
        ctl.setAttribute("name", TextUtils.isEmpty(name) ? "FW" : name);
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    // Scans the reply's children and delivers the text content of the first whose
                    // name attribute equals the requested name. For a null name it looks for
                    // name="FW"; no match, or no children, delivers an empty string.
                    NodeList list = ctl.getChildNodes();
                    if (list != null && list.getLength() > 0) {
                        for (int i = 0; i < list.getLength(); i++) {
                            if ((TextUtils.isEmpty(name) ? "FW" : name).equals(DomUtils.getInstance().getNodeAttribute(list.item(i), "name"))) {
                                ecoRobotResponseListener.onResult(list.item(i).getTextContent());
                                return;
                            }
                        }
                        ecoRobotResponseListener.onResult("");
                    } else {
                        ecoRobotResponseListener.onResult("");
                    }

                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * 获取组件寿命
     *
     * @param type 组件类型
     * @param ecoRobotResponseListener
     */
    public void GetLifeSpan_Protocol(ComponentType type, EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        // Asks for one component; the reply's type, val and total are read from the ctl element
        // itself, not from a child.
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetLifeSpan");
        ctl.setAttribute("type", type.getValue());
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    // An empty val or total leaves that ComponentLifespan field at its default. A
                    // non-numeric value such as "abc" throws NumberFormatException, which is
                    // reported as ErrCode.comErr, and no result is delivered.
                    ComponentLifespan info = new ComponentLifespan();
                    try {
                        info.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));

                        String tempStr = DomUtils.getInstance().getNodeAttribute(ctl, "val");
                        if (!TextUtils.isEmpty(tempStr)) {
                            info.left = Integer.valueOf(tempStr);
                        }
                        tempStr = DomUtils.getInstance().getNodeAttribute(ctl, "total");
                        if (!TextUtils.isEmpty(tempStr)) {
                            info.total = Integer.valueOf(tempStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ecoRobotResponseListener != null) {
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                        }
                        return;
                    }

                    ecoRobotResponseListener.onResult(info);
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * 重置组件寿命，设置为100
     *
     * @param type 组件类型
     * @param ecoRobotResponseListener
     */
    public void ResetLifeSpan_Protocol(ComponentType type, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetLifeSpan");
        ctl.setAttribute("type", type.getValue());
        // Sends SetLifeSpan with val fixed to "100"; no separate reset command exists in this
        // class.
        ctl.setAttribute("val", "100");
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    /**
     * 获取设备日志信息，例如日期等
     *
     * @param count                    指定查询日志条数
     * @param ecoRobotResponseListener
     */
    public void GetLogs_Protocol(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetLogs");
        // count is sent as a decimal string; each child of the reply becomes one DeviceLog.
        ctl.setAttribute("count", count + "");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    ArrayList<DeviceLog> logs = new ArrayList<>();
                    NodeList children = ctl.getChildNodes();
                    // A single child whose evt or t cannot be converted aborts the whole list with
                    // ErrCode.comErr, so the caller gets no partial result. A successful reply
                    // with no children delivers an empty list.
                    for (int i = 0; i < children.getLength(); i++) {
                        Node n = children.item(i);
                        DeviceLog log = new DeviceLog();
                        String evt = DomUtils.getInstance().getNodeAttribute(n, "evt");
                        String t = DomUtils.getInstance().getNodeAttribute(n, "t");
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
                    ecoRobotResponseListener.onResult(logs);
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);

                }
            }
        });
    }

    /**
     * 清空机器日志
     *
     * @param ecoRobotResponseListener
     */
    public void EmptyLog_Protocol(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Unlike the other simpleResponse callers, this returns without sending when the listener
        // is null.
        if (ecoRobotResponseListener == null) {
            return;
        }
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "EmptyLog");
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    /**
     * Reads schedules from the reply's children using the short attribute names n, o, t, r and f,
     * while AddSched and ModSched write them as name, on, time and repeat.
     */
    public void GetSched(EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetSched");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element ctl) {
                if (!isOK(ctl, ecoRobotResponseListener)) return;
                NodeList list = ctl.getChildNodes();
                ArrayList<Schedule> sds = new ArrayList<>();
                // Every child node becomes a Schedule, even one whose time cannot be parsed. In
                // that case hour and minute keep their defaults, and the entry is still added with
                // its other fields. A failure reply is reported through isOK and not parsed.
                for (int i = 0; i < list.getLength(); i++) {

                    Schedule sd = new Schedule();
                    Node n = list.item(i);
                    sd.name = DomUtils.getInstance().getNodeAttribute(n, "n");
                    // Only the exact string "1" marks a schedule as enabled; "0", an empty value
                    // or anything else leaves it off.
                    sd.on = "1".equals(DomUtils.getInstance().getNodeAttribute(n, "o"));
                    String t = DomUtils.getInstance().getNodeAttribute(n, "t");
                    try {
                        // The time is split on the colon; "07:30" gives hour 7 and minute 30. For
                        // "7" the hour is set to 7, then index 1 throws, so the minute keeps its
                        // default while the hour stays set.
                        sd.hour = Integer.valueOf(t.split(":")[0]);
                        sd.minute = Integer.valueOf(t.split(":")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The r value goes through Day.parseWeeks and f through SchedSource.getEnum
                    // for every child, whether or not the time parsed.
                    sd.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(n, "r"));
                    sd.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(n, "f"));
                    sds.add(sd);
                }
                ecoRobotResponseListener.onResult(sds);
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);

                }
            }
        });
    }

    /**
     * The sched element carries a nested ctl td="Clean" with clean type="auto", which is the
     * command the schedule holds; the clean type is auto whatever the Schedule contains.
     */
    public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "AddSched");
        Element ctl2 = doc.createElement("ctl");
        ctl2.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        clean.setAttribute("type", "auto");
        ctl2.appendChild(clean);

        Element sched = doc.createElement("sched");
        sched.setAttribute("name", schedule.name);
        sched.setAttribute("on", schedule.on ? "1" : "0");
        // Hour and minute are zero-padded to two digits when below 10; hour 7 and minute 5 give
        // "07:05", hour 14 and minute 30 give "14:30".
        String hour = schedule.hour < 10 ? "0" + schedule.hour : String.valueOf(schedule.hour);
        String min = schedule.minute < 10 ? "0" + schedule.minute : String.valueOf(schedule.minute);
        sched.setAttribute("time", hour + ":" + min);
        // The repeat days are serialized by Day.getWeekStr, which GetSched's Day.parseWeeks reads
        // back from the r attribute.
        sched.setAttribute("repeat", Day.getWeekStr(schedule.repeat));
        sched.appendChild(ctl2);
        ctl.appendChild(sched);

        // Passes 0 as the retry count rather than maxRetry, so unlike ModSched it has its own
        // callback instead of simpleResponse.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {

            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }


    /**
     * Builds the same sched element as AddSched but wraps it in a ModSched element. The outer name
     * attribute carries the name argument and the inner sched carries schedule.name, so the two
     * may differ.
     */
    public void ModSched(String name, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "ModSched");

        Element ctl2 = doc.createElement("ctl");
        ctl2.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        clean.setAttribute("type", "auto");
        ctl2.appendChild(clean);

        Element sched = doc.createElement("sched");
        sched.setAttribute("name", schedule.name);
        sched.setAttribute("on", schedule.on ? "1" : "0");
        String hour = schedule.hour < 10 ? "0" + schedule.hour : String.valueOf(schedule.hour);
        String min = schedule.minute < 10 ? "0" + schedule.minute : String.valueOf(schedule.minute);
        sched.setAttribute("time", hour + ":" + min);
        sched.setAttribute("repeat", Day.getWeekStr(schedule.repeat));
        sched.appendChild(ctl2);

        // The ModSched child, not the ctl element, holds the name argument along with the new
        // sched content.
        Element modSched = doc.createElement("ModSched");
        modSched.setAttribute("name", name);
        modSched.appendChild(sched);

        ctl.appendChild(modSched);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    /**
     * The name goes into a DelSched child element; success carries no data.
     */
    public void DelSched(String name, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "DelSched");
        Element delSched = doc.createElement("DelSched");
        delSched.setAttribute("name", name);
        ctl.appendChild(delSched);
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    /**
     * Each null argument simply leaves its attribute out, so for example only speed can be sent
     * with type and act omitted.
     */
    public void Clean(CleanType type, CleanSpeed speed, CleanAction action, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "Clean");
        Element cleanEl = doc.createElement("clean");
        if (type != null) {
            cleanEl.setAttribute("type", type.getValue());
        }
        if (speed != null) {
            cleanEl.setAttribute("speed", speed.getValue());
        }
        if (action != null) {
            cleanEl.setAttribute("act", action.getValue());
        }
        ctl.appendChild(cleanEl);
        // Sent with 0 retries instead of maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    // Only type and speed are read from the reply's first child; status is left
                    // unset here. A successful reply without a child still delivers an empty
                    // CleanState.
                    Node clean = ctl.getFirstChild();
                    CleanState cleanState = new CleanState();
                    if (clean != null) {
                        cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "type"));
                        cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "speed"));
                    }
                    if (ecoRobotResponseListener != null) {
                        ecoRobotResponseListener.onResult(cleanState);
                    }
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    //错误提示
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    public void GetCleanState(EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetCleanState");
        // Passes "CleanReport" as the third argument; the same td is what parseCtl handles for
        // pushed clean reports.
        iotDevice.SendCtlWithCb(ctl, "", "CleanReport", timeout, maxRetry, new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element ctl) {
                if (!isOK(ctl, ecoRobotResponseListener)) return;
                Node clean = ctl.getFirstChild();
                CleanState cleanState = new CleanState();
                if (clean != null) {
                    cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "type"));
                    cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "speed"));
                    // Unlike Clean, this also reads the st attribute into status.
                    cleanState.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "st"));
                }
                // Both numbers share one try block. With t="120" and a="abc", time becomes 120,
                // areaSize keeps its default and the state is still delivered; if t fails, a is
                // not read at all.
                try {
                    if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(clean, "t"))) {
                        cleanState.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(clean, "t"));
                    }
                    if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(clean, "a"))) {
                        cleanState.areaSize = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(clean, "a"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onResult(cleanState);
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    //错误提示
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    public void SetCleanSpeed(CleanSpeed speed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "SetCleanSpeed");
        // The speed goes on the ctl element itself rather than on a child.
        ctl.setAttribute("speed", speed.getValue());
        simpleResponse(ctl, ecoRobotResponseListener);
    }

    public void GetCleanSpeed(EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "GetCleanSpeed");
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    // The reply's speed is read from the ctl element itself, not from a child.
                    ecoRobotResponseListener.onResult(CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "speed")));
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    //错误提示
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * @param id 音频id
     */
    public void PlaySound(String id, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        ctl.setAttribute("td", "PlaySound");
        // The sound id is sent as-is in the sid attribute.
        ctl.setAttribute("sid", id);
        // Sent with 0 retries instead of maxRetry.
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    //错误提示
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }

    /**
     * Common sender for commands whose successful reply carries no data. It is used by SetTime,
     * ResetLifeSpan, EmptyLog, ModSched, DelSched and SetCleanSpeed with the default timeout and
     * maxRetry, and success is reported as an empty string.
     */
    protected void simpleResponse(Element ctl, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        iotDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int ret, String err) {
                if (ecoRobotResponseListener != null) {
                    //错误提示
                    ecoRobotResponseListener.onErr(ret, err);
                }
            }
        });
    }


    /**
     * Dispatches a pushed ctl element on its td attribute. A missing or empty td, or a td not
     * matched below, produces no callback. It also receives replies that isOK forwards through
     * deviceListener.
     */
    public void parseCtl(Element ctl, EcoRobotListener ecoRobotListener) {

        if (ctl == null) {
            return;
        }

        if (ecoRobotListener == null) {
            return;
        }
        String td = "";
        //设备事件
        if (ctl.hasAttribute("td")) {
            td = ctl.getAttribute("td");
        }
        if (!TextUtils.isEmpty(td)) {
            // Battery pushes carry the power value on the first child; a push without a child is
            // ignored.
            if ("BatteryInfo".equals(td)) {
                //电池电量信息
                Node power = ctl.getFirstChild();
                if (power != null) {
                    ecoRobotListener.onBatteryInfo(DomUtils.getInstance().getNodeAttribute(power, "power"));
                }
            } else if ("PowerOff".equals(td)) {
                //关机原因通知
                PowerOffReason reason = PowerOffReason.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "r"));
                ecoRobotListener.onPowerOff(DomUtils.getInstance().getNodeAttribute(ctl, "i"), reason);
            } else if (td.equals("ChargeState")) {
                //充电状态通知
                Node n = ctl.getFirstChild();
                if (n != null) {
                    // Both the charge type and the reason r come from the first child; a push
                    // without a child is ignored.
                    ecoRobotListener.onChargeState(
                            ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(n, "type")),
                            ChargeGoingReason.getEnum(DomUtils.getInstance().getNodeAttribute(n, "r")));
                }
            } else if ("LifeSpan".equals(td)) {
                // Unlike GetLifeSpan_Protocol, an empty or non-numeric val or total throws here,
                // and the whole event is dropped without any callback.
                try {
                    ComponentLifespan info = new ComponentLifespan();
                    info.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                    info.left = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "val"));
                    info.total = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
                    ecoRobotListener.onLifeSpan(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("CleanReport".equals(td)) {
                //清扫状态通知
                Node clean = ctl.getFirstChild();
                if (clean != null) {
                    CleanState cleanState = new CleanState();
                    cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "type"));
                    cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "speed"));
                    cleanState.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "st"));
                    // The same rsn attribute means a stop reason when the status is HALTED and a
                    // start reason when it is CLEANNING; for any other status, or none, neither
                    // reason is set.
                    if (cleanState.status != null) {
                        if (CleanStatus.HALTED == cleanState.status) {
                            cleanState.stopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "rsn"));
                        } else if (CleanStatus.CLEANNING == cleanState.status) {
                            cleanState.startReason = CleanStartReason.getEnum(DomUtils.getInstance().getNodeAttribute(clean, "rsn"));
                        }
                    }
                    ecoRobotListener.onCleanReport(cleanState);
                }
            } else if ("Sched2".equals(td)) {
                //设备主动推送预约信息
                NodeList children = ctl.getChildNodes();
                ArrayList<Schedule> sds = new ArrayList<>();
                // Each child has its own try block, so a schedule whose time fails to parse is
                // left out and the rest are kept. GetSched instead keeps such an entry with
                // default time fields.
                for (int i = 0; i < children.getLength(); i++) {
                    try {
                        Schedule sd = new Schedule();
                        Node n = children.item(i);
                        sd.name = DomUtils.getInstance().getNodeAttribute(n, "n");
                        sd.on = "1".equals(DomUtils.getInstance().getNodeAttribute(n, "o"));
                        String t = DomUtils.getInstance().getNodeAttribute(n, "t");
                        sd.hour = Integer.valueOf(t.split(":")[0]);
                        sd.minute = Integer.valueOf(t.split(":")[1]);
                        sd.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(n, "r"));
                        sd.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(n, "f"));
                        sds.add(sd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The list is delivered even when it is empty or every child was skipped.
                ecoRobotListener.onSched(sds);

            } else if ("error".equals(td)) {
                String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                // Without an action attribute, errno is split on commas into DeviceErr values;
                // "102,104" gives a list of two entries.
                if (!TextUtils.isEmpty(errno) && !ctl.hasAttribute("action")) {
                    String[] errs = errno.split(",");
                    ArrayList<DeviceErr> restults = new ArrayList<>();
                    for (String err : errs) {
                        restults.add(DeviceErr.getEnum(err));
                    }
                    ecoRobotListener.onErr(restults);
                } else if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "errno")) && ctl.hasAttribute("action")) {
                    String sErrno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                    // errno 5 上报为 103
                    Integer errorno = Integer.valueOf("5".equals(sErrno) ? "103" : sErrno);
                    ecoRobotListener.onActionError(errorno, DomUtils.getInstance().getNodeAttribute(ctl, "action"), DomUtils.getInstance().getNodeAttribute(ctl, "error"));
                } else {
                    // Any other error push, such as one with no errno, calls onErr with null
                    // instead of a list, so listeners must accept null.
                    ecoRobotListener.onErr(null);
                }


            }
        }
    }

    /**
     * Returns true only when the reply may be parsed as a success. A reply without a response
     * listener is passed to deviceListener and thus to parseCtl, so it can surface as a pushed
     * event, and false skips the caller's own parsing.
     */
    protected boolean isOK(Element ctl, EcoRobotResponseListener ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null) {
            if (deviceListener != null) {
                deviceListener.onRecevieCtl(ctl);
            }
            return false;
        }
        // 失败格式如 <ctl ret="fail" errno="...">，无 ret 属性视为成功
        if (ctl.hasAttribute("ret")) {
            // Any ret other than "ok", including an empty value, is handled as a failure below.
            String ret = DomUtils.getInstance().getNodeAttribute(ctl, "ret");
            if ("ok".equals(ret)) {
                return true;
            } else {
                String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                if (!TextUtils.isEmpty(errno)) {
                    // The error message is "fail" unless an admin attribute exists; admin="x"
                    // gives the message {'admin':'x'}.
                    String admin = "fail";
                    if (ctl.hasAttribute("admin")) {
                        //附带机器上报的 admin 信息
                        admin = "{'admin':'" + DomUtils.getInstance().getNodeAttribute(ctl, "admin") + "'}";
                    }
                    try {
                        // A non-numeric errno such as "E1" throws NumberFormatException, which is
                        // reported as ErrCode.comErr with the exception message instead.
                        ecoRobotResponseListener.onErr(Integer.valueOf(errno), admin);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                    }

                } else {
                    // A failure reply without errno is reported as ErrCode.comErr with the message
                    // "fail".
                    ecoRobotResponseListener.onErr(ErrCode.comErr, "fail");
                }
                return false;
            }
        }
        return true;
    }
}
