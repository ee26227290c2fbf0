/*
 * Builds XML ctl requests for a robot device, sends them through the IIOTDevice and turns the
 * replies into typed objects for an EcoRobotResponseListener. Most request methods create their
 * elements from the shared doc, set a td command name and an id from RandomUtil, and pass them to
 * SendCtlWithCb with an anonymous SendCtlListener. Each reply handler calls isOK first, which
 * reports a failed ret through onErr and decides whether onResult may run. Messages the device
 * sends unprompted reach parseCtl through the DeviceListener that SetListener registers, and
 * parseCtl dispatches them on td to EcoRobotListener callbacks. The Sim methods answer at once
 * with fixed sample values and send nothing to the device.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.robot.ActiveLanguage;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.Area;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeSt;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanCommond;
import com.elnolor.lib_iot_client.robot.CleanMode;
import com.elnolor.lib_iot_client.robot.CleanPauseReason;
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
import com.elnolor.lib_iot_client.robot.DownAct;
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
import com.elnolor.lib_iot_client.robot.Progress;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;
import com.elnolor.lib_iot_client.robot.TraceInfo;
import com.elnolor.lib_iot_client.robot.TracePoint;
import com.elnolor.lib_iot_client.robot.Trigger;
import com.elnolor.lib_iot_client.robot.UpdateStatus;
import com.elnolor.lib_iot_client.robot.UpgradeStatus;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此类提供设备的公共指令集，结果通过监听器异步回调
 */
public class EcoRobotProtocol {
    /**
     * Transport that carries every request built here; SetListener also registers its
     * DeviceListener on it.
     */
    IIOTDevice iotDevice;
    /**
     * Holds the adapter most recently built by SetListener, or null before the first call. isOK
     * hands it any reply whose response listener is null, and the adapter routes that reply into
     * parseCtl as if the device had sent it unprompted.
     */
    protected DeviceListener deviceListener;
    Context context;
    /**
     * Shared Document from DomUtils, used only as the factory for the elements created here.
     * Elements are created from it but never appended to it.
     */
    Document doc;
    /**
     * Default wait passed to SendCtlWithCb: 10 * 1000 = 10000. Methods that need a different wait
     * pass a literal instead, such as 8000 in Charge_Protocol and GetMapM_Protocol.
     */
    private long timeout = 10 * 1000L;
    /**
     * Default retry count passed to SendCtlWithCb. Clean_Protocol, AddSched_Protocol,
     * PlaySound_Protocol and PullLMapS_Protocol pass 0 instead, and GetMapM_Protocol passes 3.
     */
    private int maxRetry = 2;

    /**
     * Keeps the application context rather than the caller's, so this object does not hold a
     * shorter-lived context such as an Activity. It also fetches the Document once for all later
     * requests.
     */
    public EcoRobotProtocol(IIOTDevice iotDevice, Context context) {
        this.iotDevice = iotDevice;
        this.context = context.getApplicationContext();
        doc = DomUtils.getInstance().getDocument();
    }

    /**
     * 设置设备监听器
     *
     * @param ecoRobotListener
     */
    public void SetListener(final EcoRobotListener ecoRobotListener) {
        // Replaces deviceListener with a new adapter and registers it on iotDevice, so only the
        // listener from the latest call receives events. Incoming ctl elements go to parseCtl,
        // which ignores a null listener itself. Online and offline events are forwarded only when
        // the listener is non-null.
        deviceListener = new DeviceListener() {
            @Override
            public void onRecevieCtl(Element ctl) {
                parseCtl(ctl, ecoRobotListener);
            }

            @Override
            public void onLine() {
                if (null != ecoRobotListener) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void offLine() {
                if (null != ecoRobotListener) {
                    ecoRobotListener.offLine();
                }
            }

            // Errors reported to this adapter are not forwarded to the EcoRobotListener. Request
            // failures reach callers through the SendCtlListener of each request.
            @Override
            public void onErr(int errno, String error) {

            }
        };
        iotDevice.SetListener(deviceListener);
    }

    /**
     * 设置设备监听器
     *
     * @param ecoRobotListener
     */
    public void SetListener(final EcoAllRobotListener ecoRobotListener) {
        // Same wiring as the EcoRobotListener overload. The call into parseCtl compiles only
        // because EcoAllRobotListener is a subtype of EcoRobotListener. parseCtl's instanceof
        // check then adds the ChargeSt callback for this listener type.
        deviceListener = new DeviceListener() {
            @Override
            public void onRecevieCtl(Element ctl) {
                parseCtl(ctl, ecoRobotListener);
            }

            @Override
            public void onLine() {
                if (null != ecoRobotListener) {
                    ecoRobotListener.onLine();
                }
            }

            @Override
            public void offLine() {
                if (null != ecoRobotListener) {
                    ecoRobotListener.offLine();
                }
            }

            // Errors reported to this adapter are dropped here as well.
            @Override
            public void onErr(int errno, String error) {

            }
        };
        iotDevice.SetListener(deviceListener);
    }
    /*-----------------------------####################Time系列################################----------------------------------*/

    /**
     * 设置设备时间
     *
     * @param t  时间
     * @param tz 设备时区
     */
    public void SetTime_Protocol(long t, int tz, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Sends SetTime with a time child whose t and tz attributes are decimal strings; for
        // example t = 123456 and tz = 8 give t="123456" and tz="8". On success simpleResponse
        // delivers an empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("td", "SetTime");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        Element time = doc.createElement("time");
        time.setAttribute("t", t + "");
        time.setAttribute("tz", tz + "");
        element.appendChild(time);
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 设置设备时间
     *
     * @param t   时间
     * @param tz  时区
     * @param tzm 时区 分钟
     */
    public void SetTime_Protocol(long t, int tz, int tzm, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Same as the two-argument form, plus a tzm attribute; for example tz = 5 and tzm = 30
        // send tz="5" and tzm="30".
        Element element = doc.createElement("ctl");
        element.setAttribute("td", "SetTime");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        Element time = doc.createElement("time");
        time.setAttribute("t", t + "");
        time.setAttribute("tz", tz + "");
        time.setAttribute("tzm", tzm + "");
        element.appendChild(time);
        simpleResponse(element, ecoRobotResponseListener);
    }


    /*-------------------###########################电池###################################----------------------------------*/

    /**
     * 获取电池电量信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetBatteryInfo_Protocol(final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Nothing is sent without a listener, because the result would have nowhere to go.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetBatteryInfo");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Only the first child of the reply is read, and its power attribute is
                    // returned as text. A reply with no children yields an empty string rather
                    // than an error.
                    Node power = ctl.getFirstChild();
                    String p = "";
                    if (null != power) {
                        p = DomUtils.getInstance().getNodeAttribute(power, "power");
                        ecoRobotResponseListener.onResult(p);
                    } else {
                        ecoRobotResponseListener.onResult(p);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*///////////////////////////////////////////////////MOVE系列///////////////////////////////////////////////////*/

    /**
     * @param moveAction
     */
    public void Move_Protocol(MoveAction moveAction) {
        // Sent without waiting for a reply: unlike the other commands, the element has no id
        // attribute and goes through SendCtl, so no reply is matched and no error reaches the
        // caller. moveAction must be non-null because getValue is called on it.
        Element element = doc.createElement("ctl");
        element.setAttribute("td", "Move");
        Element move = doc.createElement("move");
        move.setAttribute("action", moveAction.getValue());
        element.appendChild(move);
        iotDevice.SendCtl(element);
    }
    /*---------------------------系列---------------------回座充-------------------------------------------------------*/

    /**
     * 获取充电状态
     *
     * @param ecoRobotResponseListener
     */
    public void GetChargeState_Protocol(final EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetChargeState");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The state is in the type attribute of the first child and is mapped by
                    // ChargeState.getEnum. A reply without children yields null.
                    Node chargeState = ctl.getFirstChild();
                    String type = "";
                    if (null != chargeState) {
                        type = DomUtils.getInstance().getNodeAttribute(chargeState, "type");
                        ecoRobotResponseListener.onResult(ChargeState.getEnum(type));
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 获取充电状态
     *
     * @param ecoRobotResponseListener
     */
    public void GetChargeSt(final EcoRobotResponseListener<ChargeSt> ecoRobotResponseListener) {
        // Sends the same GetChargeState command as GetChargeState_Protocol, but returns a ChargeSt
        // instead of a bare enum.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetChargeState");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // isContinueClean is true only when the g attribute is exactly "1"; an absent or
                // different value gives false. A reply without children yields null.
                if (isOK(ctl, ecoRobotResponseListener)) {
                    Node chargeState = ctl.getFirstChild();
                    if (null != chargeState) {
                        ChargeSt chargeSt = new ChargeSt();
                        chargeSt.chargeState = ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(chargeState, "type"));
                        chargeSt.isContinueClean = "1".equals(DomUtils.getInstance().getNodeAttribute(chargeState, "g"));
                        ecoRobotResponseListener.onResult(chargeSt);
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 充电
     *
     * @param go
     */
    public void Charge_Protocol(boolean go, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // go = true sends type="go" and false sends "stopGo". The wait is 8000 instead of the
        // timeout field. There is no listener check before sending, so with a null listener the
        // command still goes out and isOK hands the reply to deviceListener.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "Charge");
        Element charge = doc.createElement("charge");
        charge.setAttribute("type", go ? "go" : "stopGo");
        element.appendChild(charge);
        iotDevice.SendCtlWithCb(element, "", "", 8000, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*///////////////////////////////////////////////////Version系列///////////////////////////////////////////////////*/

    /**
     * 获取版本信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetVersion_Protocol(final String name, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetVersion");
        // A null or empty name is replaced by "FW" both here and when matching reply children, so
        // the request and the lookup use the same key.
        element.setAttribute("name", TextUtils.isEmpty(name) ? "FW" : name);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Returns the text content of the first child whose name attribute equals the
                    // requested name. If no child matches, or there are no children, the result is
                    // an empty string. Example: name null with children named FW and other returns
                    // the FW child's text.
                    NodeList list = ctl.getChildNodes();
                    if (null != list && list.getLength() > 0) {
                        for (int i = 0; i < list.getLength(); i++) {
                            String name1 = DomUtils.getInstance().getNodeAttribute(list.item(i), "name");
                            if ((TextUtils.isEmpty(name) ? "FW" : name).equals(name1)) {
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
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*///////////////////////////////////////////////////LifeSPan系列///////////////////////////////////////////////////*/

    /**
     * 模拟获取部件寿命
     *
     * @param componentType
     * @param listener
     */
    public void GetLifeSpanSim(ComponentType componentType, final EcoRobotResponseListener<ComponentLifespan> listener) {
        // Answers at once without contacting the device: the given type with left 33 out of total
        // 100.
        final ComponentLifespan componentLifespan = new ComponentLifespan();
        componentLifespan.type = componentType;
        componentLifespan.left = 33;
        componentLifespan.total = 100;
        if (listener != null) {
            listener.onResult(componentLifespan);
        }
    }

    /**
     * 获取多个部件寿命
     *
     * @param types
     * @param ecoRobotResponseListener
     */
    public void GetMoreLifeSpan_Protocol(final ComponentType[] types, final EcoRobotResponseListener<ArrayList<ComponentLifespan>> ecoRobotResponseListener) {
        // A null or empty type array returns before sending, so the listener gets no callback at
        // all.
        if (types == null || types.length == 0) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetMoreLifeSpan");
        // Joins the type values with commas and no trailing comma; values A, B and C become
        // "A,B,C".
        String type = "";
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                type += ",";
            }
            type += types[i].getValue();
        }
        element.setAttribute("type", type);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Each reply child becomes one entry, and left and total keep their defaults
                    // when empty. The first entry that fails to parse ends the handler with
                    // onErr(ErrCode.comErr, message), and no partial list is delivered.
                    ArrayList<ComponentLifespan> result = new ArrayList<>();
                    NodeList list;
                    // A reply without children still produces onResult with an empty list.
                    if (ctl.hasChildNodes()) {
                        list = ctl.getChildNodes();
                        for (int i = 0; i < list.getLength(); i++) {
                            ComponentLifespan componentLifespan = new ComponentLifespan();
                            try {
                                componentLifespan.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(list.item(i), "type"));
                                String left = DomUtils.getInstance().getNodeAttribute(list.item(i), "left");
                                if (!TextUtils.isEmpty(left)) componentLifespan.left = Integer.valueOf(left);

                                String total = DomUtils.getInstance().getNodeAttribute(list.item(i), "total");
                                if (!TextUtils.isEmpty(total)) componentLifespan.total = Integer.valueOf(total);
                                result.add(componentLifespan);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (null != ecoRobotResponseListener) {
                                    ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                                    return;
                                }
                            }
                        }
                    }
                    ecoRobotResponseListener.onResult(result);
                }

            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 获取单个部件寿命
     *
     * @param type
     * @param ecoRobotResponseListener
     */
    public void GetLifeSpan_Protocol(final ComponentType type, final EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
        // type must be non-null because getValue is called on it. There is no listener check
        // before sending.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetLifeSpan");
        element.setAttribute("type", type.getValue());
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ComponentLifespan componentLifespan = new ComponentLifespan();
                    // Reads type, left and total from the reply element itself, not from child
                    // elements as GetMoreLifeSpan_Protocol does. A value that fails
                    // Integer.valueOf reports onErr(ErrCode.comErr, message) and skips onResult.
                    try {
                        componentLifespan.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                        String left = DomUtils.getInstance().getNodeAttribute(ctl, "left");
                        if (!TextUtils.isEmpty(left)) componentLifespan.left = Integer.valueOf(left);

                        String total = DomUtils.getInstance().getNodeAttribute(ctl, "total");
                        if (!TextUtils.isEmpty(total)) componentLifespan.total = Integer.valueOf(total);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != ecoRobotResponseListener) {
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            return;
                        }
                    }
                    ecoRobotResponseListener.onResult(componentLifespan);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 重置部件寿命
     *
     * @param componentType
     * @param ecoRobotResponseListener
     */
    public void ResetLifeSpan_Protocol(ComponentType componentType, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Resets one component's counter; componentType must be non-null. Success delivers an
        // empty string through simpleResponse.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "ResetLifeSpan");
        element.setAttribute("type", componentType.getValue());
        simpleResponse(element, ecoRobotResponseListener);
    }


    /*///////////////////////////////////////////////////Log系列///////////////////////////////////////////////////*/

    /**
     * 模拟获取日志
     *
     * @param count
     * @param listener
     */
    public void GetLogsSim(int count, final EcoRobotResponseListener<ArrayList<DeviceLog>> listener) {
        // Fixed sample of two entries, HANG and STUCK. Times are whole seconds from the current
        // clock (milliseconds / 1000), and the second entry is 100 seconds later. count is not
        // consulted.
        ArrayList<DeviceLog> logs = new ArrayList<>();
        DeviceLog deviceLog1 = new DeviceLog();
        deviceLog1.event = LogEvent.HANG;
        deviceLog1.time = System.currentTimeMillis() / 1000;

        DeviceLog deviceLog2 = new DeviceLog();
        deviceLog2.event = LogEvent.STUCK;
        deviceLog2.time = System.currentTimeMillis() / 1000 + 100;

        logs.add(deviceLog1);
        logs.add(deviceLog2);

        if (listener != null) {
            listener.onResult(logs);
        }
    }

    /**
     * 获取日志
     *
     * @param count
     * @param ecoRobotResponseListener
     */
    public void GetLogs_Protocol(int count, final EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
        // count is sent as a decimal string, so 20 becomes count="20".
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetLogs");
        element.setAttribute("count", count + "");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceLog> logs = new ArrayList<>();
                    // Each child's evt and t become one DeviceLog, in reply order. t must parse as
                    // a long; the first failure reports onErr(ErrCode.comErr, message) and drops
                    // the whole list.
                    NodeList list = ctl.getChildNodes();
                    for (int i = 0; i < list.getLength(); i++) {
                        Node node = list.item(i);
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
                                return;
                            }
                        }

                    }
                    ecoRobotResponseListener.onResult(logs);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 清空日志
     *
     * @param listener
     */
    public void EmptyLog_Protocol(EcoRobotResponseListener<Object> listener) {
        // Nothing is sent without a listener; success delivers an empty string.
        if (null == listener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "EmptyLog");
        simpleResponse(element, listener);
    }


    /*///////////////////////////////////////////////////Sched系列///////////////////////////////////////////////////*/

    /**
     * 模拟获取计划
     *
     * @param listener
     */
    public void GetSchedSim(final EcoRobotResponseListener<ArrayList<Schedule>> listener) {
        // Fixed single schedule, enabled at 13:50 and repeating on Monday. The listener is called
        // directly.
        ArrayList<Schedule> schedules = new ArrayList<>();
        Schedule schedule = new Schedule();
        schedule.name = "xxxx";
        schedule.on = true;
        schedule.hour = 13;
        schedule.minute = 50;
        ArrayList<Day> days = new ArrayList<>();
        days.add(Day.MONDAY);
        schedule.repeat = days;
        schedules.add(schedule);
        listener.onResult(schedules);
    }

    /**
     * 获取计划
     *
     * @param ecoRobotResponseListener
     */
    public void GetSched_Protocol(final EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetSched");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Each reply child is one schedule. n is the name, and o equal to "1" means
                    // on. h and m default to 0 when empty. r goes through Day.parseWeeks and f
                    // through SchedSource.getEnum.
                    NodeList list = ctl.getChildNodes();
                    ArrayList<Schedule> schedules = new ArrayList<>();
                    for (int i = 0; i < list.getLength(); i++) {
                        Schedule schedule = new Schedule();
                        Node node = list.item(i);
                        schedule.name = DomUtils.getInstance().getNodeAttribute(node, "n");
                        schedule.on = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "o"));
                        schedule.hour = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "h")) ? 0 : Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "h"));
                        schedule.minute = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(node, "m")) ? 0 : Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "m"));
                        schedule.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(node, "r"));
                        schedule.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
                        // The embedded clean command sits two levels down: the schedule node's
                        // first child is a ctl element, and that element's first child is the
                        // clean element with type and, for SPOT_AREA, mid.
                        if (node.hasChildNodes()) {
                            Node ctlNode = node.getFirstChild();
                            if (ctlNode.hasChildNodes()) {
                                Node cleanNode = ctlNode.getFirstChild();
                                CleanType type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(cleanNode, "type"));
                                schedule.type = type;
                                if (type == CleanType.SPOT_AREA) {
                                    // Pieces of mid that are not integers are printed and skipped
                                    // rather than failing the schedule, so "1,x,3" yields {1, 3}.
                                    String mids = DomUtils.getInstance().getNodeAttribute(cleanNode, "mid");
                                    String[] mid = mids.split(",");
                                    List<Integer> result = new ArrayList<>();
                                    for (int j = 0; j < mid.length; j++) {
                                        try {
                                            result.add(Integer.parseInt(mid[j]));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Copies the boxed list into the int array that the Schedule
                                    // field expects.
                                    int[] targetMids = new int[result.size()];
                                    for (int j = 0; j < result.size(); j++) {
                                        targetMids[j] = result.get(j);
                                    }
                                    schedule.mids = targetMids;
                                }
                            }

                        }
                        schedules.add(schedule);
                    }
                    ecoRobotResponseListener.onResult(schedules);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 添加计划
     *
     * @param schedule
     * @param ecoRobotResponseListener
     */
    public void AddSched_Protocol(Schedule schedule, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds ctl td=AddSched, containing an s element, containing ctl td=Clean, containing the
        // clean element. The nested clean element defines what the schedule runs.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "AddSched");

        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        // Any type other than SPOT_AREA, including null, is sent as "auto". A SPOT_AREA schedule
        // needs at least one mid: {2, 5} becomes mid="2,5". A null or empty array throws a
        // RuntimeException before anything is sent.
        if (null == schedule.type || schedule.type != CleanType.SPOT_AREA) {
            clean.setAttribute("type", "auto");
        } else {
            clean.setAttribute("type", CleanType.SPOT_AREA.getValue());
            if (schedule.mids != null && schedule.mids.length != 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < schedule.mids.length; i++) {
                    if (i != 0) buffer.append(",");
                    buffer.append(schedule.mids[i]);
                }
                clean.setAttribute("mid", buffer.toString());
            } else {
                throw new RuntimeException("Cannot add spotArea sched without mids");
            }
        }
        ctl.appendChild(clean);
        Element s = doc.createElement("s");
        s.setAttribute("n", schedule.name);
        // on is sent as "1" or "0", hour and minute as decimal strings, and repeat through
        // Day.getWeekStr. These are the same attributes GetSched_Protocol parses back.
        s.setAttribute("o", schedule.on ? "1" : "0");
        s.setAttribute("h", schedule.hour + "");
        s.setAttribute("m", schedule.minute + "");
        s.setAttribute("r", Day.getWeekStr(schedule.repeat));
        s.appendChild(ctl);
        element.appendChild(s);
        // Sent with 0 retries and its own SendCtlListener rather than through simpleResponse,
        // which would use maxRetry. Success still delivers an empty string.
        iotDevice.SendCtlWithCb(element, "", "", timeout, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 修改计划
     *
     * @param name
     * @param schedule
     * @param ecoRobotResponseListener
     */
    public void ModSched_Protocol(String name, Schedule schedule, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds the same s element as AddSched_Protocol, with the same auto/SPOT_AREA rule and
        // the same exception when mids are missing. Unlike AddSched_Protocol, it is sent through
        // simpleResponse, so maxRetry applies.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "ModSched");

        Element ctl = doc.createElement("ctl");
        ctl.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        if (null == schedule.type || schedule.type != CleanType.SPOT_AREA) {
            clean.setAttribute("type", "auto");
        } else {
            clean.setAttribute("type", CleanType.SPOT_AREA.getValue());
            if (schedule.mids != null && schedule.mids.length != 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < schedule.mids.length; i++) {
                    if (i != 0) buffer.append(",");
                    buffer.append(schedule.mids[i]);
                }
                clean.setAttribute("mid", buffer.toString());
            } else {
                throw new RuntimeException("Cannot add spotArea sched without mids");
            }
        }

        ctl.appendChild(clean);
        Element s = doc.createElement("s");
        s.setAttribute("n", schedule.name);
        s.setAttribute("o", schedule.on ? "1" : "0");
        s.setAttribute("h", schedule.hour + "");
        s.setAttribute("m", schedule.minute + "");
        s.setAttribute("r", Day.getWeekStr(schedule.repeat));
        s.appendChild(ctl);

        // The n attribute of ModSched selects the schedule to change by its current name. The
        // nested s element carries the new values, including schedule.name.
        Element modSched = doc.createElement("ModSched");
        modSched.setAttribute("n", name);
        modSched.appendChild(s);

        element.appendChild(modSched);
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 删除计划
     *
     * @param name
     * @param ecoRobotResponseListener
     */
    public void DelSched_Protocol(String name, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The DelSched child's n attribute selects the schedule by name; success delivers an empty
        // string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "DelSched");
        Element delSched = doc.createElement("DelSched");
        delSched.setAttribute("n", name);
        element.appendChild(delSched);
        simpleResponse(element, ecoRobotResponseListener);
    }

    /*///////////////////////////////////////////////////CLEAN系列///////////////////////////////////////////////////*/

    /**
     * @param cleanType      清扫类型
     * @param cleanSpeed     清扫速度
     * @param cleanAction    清扫动作
     * @param ecoRobotResponseListener
     * @see CleanSpeed
     */
    public void Clean_Protocol(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Delegates with no mids, no points and deep -1, so the longer overload omits the mid, p
        // and deep attributes.
        Clean_Protocol(cleanType, cleanSpeed, cleanAction, null, null, -1, ecoRobotResponseListener);
    }

    /**
     * @param cleanType      清扫类型
     * @param cleanSpeed     清扫速度
     * @param mids           区域
     * @param cleanAction    清扫动作
     * @param ecoRobotResponseListener
     * @see CleanSpeed
     */
    public void Clean_Protocol(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction, int[] mids, Position[] ps, int deep, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // type, speed and act are each written only when non-null, so passing null leaves that
        // attribute off the clean element.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        if (null != cleanType) {
            clean.setAttribute("type", cleanType.getValue());
        }
        if (null != cleanSpeed) {
            clean.setAttribute("speed", cleanSpeed.getValue());
        }
        if (null != cleanAction) {
            clean.setAttribute("act", cleanAction.getValue());
        }
        // 定点清扫需传坐标点，区域清扫也是可选是否传坐标点
        if (CleanType.SPOT_AREA == cleanType) {
            // mid is the id list joined by commas: {1, 4} gives "1,4", and an empty array still
            // writes mid="".
            if (null != mids) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < mids.length; i++) {
                    if (i != 0) buffer.append(",");
                    buffer.append(mids[i]);
                }
                clean.setAttribute("mid", buffer.toString());
            }

            // Null entries are skipped, and each remaining point adds its x and y as a
            // comma-separated pair, so two points give four numbers. p is written only when
            // something was appended.
            if (null != ps && ps.length > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < ps.length; i++) {
                    if (ps[i] != null) {
                        if (i != 0) buffer.append(",");
                        buffer.append(ps[i].x + "," + ps[i].y);
                    }
                }

                if (!TextUtils.isEmpty(buffer.toString())) {
                    clean.setAttribute("p", buffer.toString());
                }
            }
        } else if (CleanType.SPOT == cleanType) {
            // For SPOT only the first point is sent; any later entries are ignored.
            if (null != ps && ps.length > 0 && ps[0] != null) {
                clean.setAttribute("p", ps[0].x + "," + ps[0].y);
            }
        }

        // -1 marks the depth as unset, so deep is omitted; every other value, including 0, is
        // sent.
        if (-1 != deep) {
            clean.setAttribute("deep", deep + "");
        }

        element.appendChild(clean);
        // Sent with 0 retries, unlike the queries that use maxRetry.
        iotDevice.SendCtlWithCb(element, "", "", 10 * 1000L, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 清扫
     *
     * @param cleanCommond
     * @param ecoRobotResponseListener
     */
    public void Clean_Protocol(CleanCommond cleanCommond, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds the same clean element from a CleanCommond, with two differences from the array
        // overload. The full point list is written for every type after the type switch, and deep
        // is sent only when it is above 0.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "Clean");
        Element clean = doc.createElement("clean");
        if (null != cleanCommond.cleanType) {
            clean.setAttribute("type", cleanCommond.cleanType.getValue());
        }
        if (null != cleanCommond.cleanSpeed) {
            clean.setAttribute("speed", cleanCommond.cleanSpeed.getValue());
        }
        if (null != cleanCommond.cleanAction) {
            clean.setAttribute("act", cleanCommond.cleanAction.getValue());
        }

        if (cleanCommond.cleanType == CleanType.SPOT_AREA) {
            if (null != cleanCommond.mids) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < cleanCommond.mids.length; i++) {
                    if (i != 0) buffer.append(",");
                    buffer.append(cleanCommond.mids[i]);
                }
                clean.setAttribute("mid", buffer.toString());
            }
        } else if (cleanCommond.cleanType == CleanType.SPOT) {
            // For SPOT this first writes only point 0. The block below then rewrites p with every
            // non-null point, so two points sent for SPOT end up as four numbers.
            if (null != cleanCommond.p && cleanCommond.p.length > 0 && cleanCommond.p[0] != null) {
                clean.setAttribute("p", cleanCommond.p[0].x + "," + cleanCommond.p[0].y);
            }
        }

        // This block runs for every clean type, including SPOT_AREA and null.
        if (null != cleanCommond.p && cleanCommond.p.length > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < cleanCommond.p.length; i++) {
                if (cleanCommond.p[i] != null) {
                    if (i != 0) buffer.append(",");
                    buffer.append(cleanCommond.p[i].x + "," + cleanCommond.p[i].y);
                }
            }
            if (!TextUtils.isEmpty(buffer.toString())) {
                clean.setAttribute("p", buffer.toString());
            }
        }

        // Zero and negative depths are omitted here, whereas the array overload omits only -1.
        if (cleanCommond.deep > 0) {
            clean.setAttribute("deep", cleanCommond.deep + "");
        }

        element.appendChild(clean);
        iotDevice.SendCtlWithCb(element, "", "", 10 * 1000L, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 模拟获取清扫状态
     *
     * @param listener
     */
    public void GetCleanStateSim(final EcoRobotResponseListener<CleanState> listener) {
        // Fixed sample: AUTO cleaning at STANDARD speed, status CLEANNING, time 3600 and areaSize
        // 20.
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.AUTO;
        cleanState.speed = CleanSpeed.STANDARD;
        cleanState.status = CleanStatus.CLEANNING;
        cleanState.time = 3600;
        cleanState.areaSize = 20;
        listener.onResult(cleanState);
    }

    /**
     * 获取清扫状态
     *
     * @param ecoRobotResponseListener
     */
    public void GetCleanState_Protocol(final EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetCleanState");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The state is carried on the first child; a reply without children yields
                    // null.
                    Node cleanState = ctl.getFirstChild();
                    if (null != cleanState) {
                        CleanState state = new CleanState();
                        state.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "type"));
                        state.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "speed"));
                        state.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "st"));
                        state.mode = CleanMode.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "mode"));
                        // mid parsing: "3,5" yields {3, 5}, and "7" (no comma) takes the
                        // single-value branch. String.split already drops trailing empty pieces,
                        // so "3,5," also yields {3, 5}. A non-integer piece throws
                        // NumberFormatException, which is not caught here.
                        if (state.type == CleanType.SPOT_AREA) {
                            String mids = DomUtils.getInstance().getNodeAttribute(cleanState, "mid");
                            if (!TextUtils.isEmpty(mids)) {
                                if (mids.contains(",")) {
                                    String[] mid = mids.split(",");
                                    int realLength = mid.length;
                                    if (TextUtils.isEmpty(mid[mid.length - 1])) {
                                        realLength = mid.length - 1;
                                    }
                                    int[] ids = new int[realLength];
                                    for (int i = 0; i < realLength; i++) {
                                        ids[i] = Integer.parseInt(mid[i]);
                                    }
                                    state.mids = ids;
                                } else {
                                    state.mids = new int[]{Integer.parseInt(mids)};
                                }
                            }
                        } else if (state.type == CleanType.SPOT) {

                        }
                        String p = DomUtils.getInstance().getNodeAttribute(cleanState, "p");

                        // p holds flat x,y pairs: "1,2,3,4" becomes the two Positions (1,2) and
                        // (3,4). An odd count such as "1,2,3" leaves point unset.
                        if (!TextUtils.isEmpty(p)) {
                            String[] pstring = p.split(",");
                            if (null != pstring && pstring.length > 0 && (pstring.length % 2) == 0) {
                                Position[] ps = new Position[pstring.length / 2];
                                for (int i = 0; i < pstring.length / 2; i++) {
                                    ps[i] = new Position(Float.parseFloat(pstring[2 * i]), Float.parseFloat(pstring[2 * i + 1]));
                                }
                                state.point = ps;
                            }
                        }

                        // t, a and s are parsed inside one try. A bad value is printed, that field
                        // and the ones after it keep their defaults, and the state is still
                        // delivered.
                        try {
                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "t"))) {
                                state.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(cleanState, "t"));
                            }

                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "a"))) {
                                state.areaSize = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(cleanState, "a"));
                            }

                            if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "s"))) {
                                state.startTime = Long.valueOf(DomUtils.getInstance().getNodeAttribute(cleanState, "s"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // tr is read twice: once as the trigger for every state, and again as the
                        // pause reason when the status is PAUSED.
                        state.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "tr"));
                        if (null != state.status) {
                            if (CleanStatus.PAUSED == state.status) {
                                state.pauseReason = CleanPauseReason.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "tr"));
                            }
                        }

                        // deep is parsed outside the try, so a non-integer value is not caught
                        // here.
                        String deep = DomUtils.getInstance().getNodeAttribute(cleanState, "deep");
                        if (!TextUtils.isEmpty(deep)) {
                            state.deep = Integer.valueOf(deep);
                        }
                        ecoRobotResponseListener.onResult(state);
                    } else {
                        ecoRobotResponseListener.onResult(null);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*///////////////////////////////////////////////////Position系列///////////////////////////////////////////////////*/

    /**
     * 模拟获取充电座坐标
     *
     * @param listener
     */
    public void GetChargerPosSim(final EcoRobotResponseListener<Position> listener) {
        // Fixed sample position (100, 100).
        Position p = new Position();
        p.x = 100;
        p.y = 100;
        listener.onResult(p);
    }

    /**
     * 获取充电座坐标
     *
     * @param ecoRobotResponseListener
     */
    public void GetChargerPos_Protocol(final EcoRobotResponseListener<Position> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetChargerPos");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    Position position = new Position();
                    // p holds two integers. Each is divided by 10 with integer truncation and then
                    // offset by 2000, so "-150,325" gives x = -15 + 2000 = 1985 and y = 32 + 2000
                    // = 2032. Any parse failure, including a missing second value, reports
                    // onErr(ErrCode.comErr, message) and gives no result.
                    String infoStr = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                    try {
                        position.x = Integer.valueOf(infoStr.split(",")[0]) / 10 + 2000;
                        position.y = Integer.valueOf(infoStr.split(",")[1]) / 10 + 2000;
                        // The angle is read only when the a attribute exists; otherwise the
                        // Position keeps its default angle.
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
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 模拟获取设备坐标
     *
     * @param listener
     */
    public void GetDevicePositionSim(final EcoRobotResponseListener<DevicePosition> listener) {
        // Fixed sample: position (100, 100) at angle 45.
        DevicePosition devicePosition = new DevicePosition();
        Position p = new Position();
        p.x = 100;
        p.y = 100;
        devicePosition.position = p;
        devicePosition.angle = 45;
        listener.onResult(devicePosition);
    }

    /**
     * 获取设备坐标
     *
     * @param ecoRobotResponseListener
     */
    public void GetDevicePosition_Protocol(final EcoRobotResponseListener<DevicePosition> ecoRobotResponseListener) {
        // Nothing is sent without a listener; the command name on the wire is GetPos.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetPos");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    DevicePosition devicePosition = new DevicePosition();
                    // A fresh Position is assigned before parsing, so the result has a position
                    // object even when p is skipped.
                    devicePosition.position = new Position();
                    try {
                        String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                        // p is parsed only when it is non-empty and contains a comma, using the
                        // same integer /10 + 2000 mapping as GetChargerPos_Protocol. Otherwise the
                        // position keeps its defaults.
                        if (!TextUtils.isEmpty(p) && p.contains(",")) {
                            devicePosition.position.x = Integer.valueOf(p.split(",")[0]) / 10 + 2000;
                            devicePosition.position.y = Integer.valueOf(p.split(",")[1]) / 10 + 2000;
                        }
                        // The a attribute is required here: an empty or non-numeric value throws,
                        // and the catch reports onErr(ErrCode.comErr, message) instead of a
                        // result.
                        devicePosition.angle = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "a"));
                        // device position 是否有效
                        String valid = DomUtils.getInstance().getNodeAttribute(ctl, "valid");
                        // Only an explicit "0" marks the position invalid; a missing or empty
                        // valid attribute counts as valid.
                        if (!TextUtils.isEmpty(valid) && "0".equals(valid)) {
                            devicePosition.isValid = false;
                        } else {
                            devicePosition.isValid = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != ecoRobotResponseListener) {
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            return;
                        }
                    }
                    ecoRobotResponseListener.onResult(devicePosition);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*///////////////////////////////////////////////////NMAP系列///////////////////////////////////////////////////*/

    /** Map系列 ***/

    /**
     * 清除所有地图
     *
     * @param ecoRobotResponseListener
     */
    public void ClearMap_Protocol(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Nothing is sent without a listener. type="all" targets every stored map, and success
        // delivers an empty string.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "ClearMap");
        element.setAttribute("type", "all");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 模拟获取地图信息
     *
     * @param listener
     */
    public void GetMapStSim(final EcoRobotResponseListener<MapBuildState> listener) {
        // Fixed sample: BUILDING with method AUTO.
        final MapBuildState mapBuildState = new MapBuildState();
        mapBuildState.mapStatus = MapBuildStatus.BUILDING;
        mapBuildState.mapMethod = MapBuildMethod.AUTO;
        listener.onResult(mapBuildState);
    }

    /**
     * 获取地图信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetMapSt_Protocol(final EcoRobotResponseListener<MapBuildState> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetMapSt");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    MapBuildState mapBuildState = new MapBuildState();
                    // st, method and info are mapped through their enums' getEnum. reloc is not
                    // read here, although the MapSt push in parseCtl reads it.
                    mapBuildState.mapStatus = MapBuildStatus.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
                    mapBuildState.mapMethod = MapBuildMethod.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "method"));
                    mapBuildState.mapBuildInfo = MapBuildInfo.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "info"));
                    ecoRobotResponseListener.onResult(mapBuildState);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 查询机器是否保存有地图
     *
     * @param ecoRobotResponseListener
     */
    public void IfHaveMap_Protocol(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Uses simpleResponse, so success only delivers an empty string and no reply attribute
        // reaches the caller. A ret other than ok arrives through onErr.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "IfHaveMap");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 下载LMAPS
     *
     * @param f
     * @param ecoRobotResponseListener
     */
    public void PullLMapS_Protocol(String f, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Sends f as given and returns the reply's p attribute unparsed. Retries are 0.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "PullLMapS");
        element.setAttribute("f", f);
        iotDevice.SendCtlWithCb(element, "", "", timeout, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult(DomUtils.getInstance().getNodeAttribute(ctl, "p"));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /*///////////////////////////////////////////////////Sound系列///////////////////////////////////////////////////*/

    /**
     * 播放语音
     *
     * @param sid
     * @param ecoRobotResponseListener
     */
    public void PlaySound_Protocol(String sid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // sid is sent as given; retries are 0, and success delivers an empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "PlaySound");
        element.setAttribute("sid", sid);
        iotDevice.SendCtlWithCb(element, "", "", timeout, 0, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 恢复地图
     *
     * @param ecoRobotResponseListener
     */
    public void RecoverMap_Protocol(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Nothing is sent without a listener; success delivers an empty string.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "RecoverMap");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /*///////////////////////////////////////////语言系列///////////////////////////////////////////////////*/

    /**
     * 模拟获取支持的语言
     *
     * @param listener
     */
    public void GetLanguagesSim(final EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> listener) {
        // Fixed sample: ENGLISH active and JAPANESE left at the default active value.
        ArrayList<DeviceLanguageConfig> languageConfigs = new ArrayList<>();
        DeviceLanguageConfig config = new DeviceLanguageConfig();
        config.language = Language.ENGLISH;
        config.active = true;
        DeviceLanguageConfig config1 = new DeviceLanguageConfig();
        config1.language = Language.JAPANESE;
        languageConfigs.add(config);
        languageConfigs.add(config1);
        listener.onResult(languageConfigs);
    }

    /**
     * 获取支持的语言
     *
     * @param ecoRobotResponseListener
     */
    public void GetLanguages_Protocol(final EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetLanguages");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceLanguageConfig> deviceLanguageConfigs = new ArrayList<>();
                    // One DeviceLanguageConfig per child: n goes through Language.getEnum, and
                    // active is true only when ac is exactly "1".
                    NodeList list = ctl.getChildNodes();
                    for (int i = 0; i < list.getLength(); i++) {
                        Node node = list.item(i);
                        DeviceLanguageConfig config = new DeviceLanguageConfig();
                        config.language = Language.getEnum(DomUtils.getInstance().getNodeAttribute(node, "n"));
                        config.active = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "ac"));
                        deviceLanguageConfigs.add(config);
                    }
                    ecoRobotResponseListener.onResult(deviceLanguageConfigs);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /**
     * 获取当前的语言
     *
     * @param ecoRobotResponseListener
     */
    public void GetActiveLanguage_Protocol(final EcoRobotResponseListener<Language> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetActiveLanguage");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // An empty l yields a null result without calling Language.getEnum.
                    String language = DomUtils.getInstance().getNodeAttribute(ctl, "l");
                    Language result = null;
                    if (!TextUtils.isEmpty(language)) {
                        result = Language.getEnum(language);
                    }
                    ecoRobotResponseListener.onResult(result);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置语言
     *
     * @param language
     * @param ecoRobotResponseListener
     */
    public void SetActiveLanguage_Protocol(Language language, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // l carries language.getLanguageCode(), so language must be non-null. Success delivers an
        // empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetActiveLanguage");
        element.setAttribute("l", language.getLanguageCode());
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取语言
     *
     * @param ecoRobotResponseListener
     */
    public void GetActiveLang_Protocol(final EcoRobotResponseListener<ActiveLanguage> ecoRobotResponseListener) {
        // Sends the same GetActiveLanguage command as GetActiveLanguage_Protocol but returns an
        // ActiveLanguage. It also reads the i attribute and passes l to Language.getEnum even when
        // empty.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetActiveLanguage");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ActiveLanguage activeLanguage = new ActiveLanguage();
                    activeLanguage.language = Language.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "l"));
                    activeLanguage.id = DomUtils.getInstance().getNodeAttribute(ctl, "i");
                    ecoRobotResponseListener.onResult(activeLanguage);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置语言
     *
     * @param activeLanguage
     * @param ecoRobotResponseListener
     */
    public void SetActiveLang_Protocol(ActiveLanguage activeLanguage, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Returns without sending or calling back when the object or its language is null. Past
        // that check all five attributes are written: i, url and md5 become empty strings when
        // null or empty, and size is the decimal form of the field.
        if (null == activeLanguage || activeLanguage.language == null) return;
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetActiveLanguage");
        element.setAttribute("l", activeLanguage.language.getLanguageCode());
        element.setAttribute("i", TextUtils.isEmpty(activeLanguage.id) ? "" : activeLanguage.id);
        element.setAttribute("url", TextUtils.isEmpty(activeLanguage.url) ? "" : activeLanguage.url);
        element.setAttribute("md5", TextUtils.isEmpty(activeLanguage.md5) ? "" : activeLanguage.md5);
        element.setAttribute("size", activeLanguage.size + "");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /////////////////////////////////////////         升级系列        /////////////////////////////
    /**
     * 获取更新固件进度
     *
     * @param ecoRobotResponseListener
     */
    public void GetProgress_Protocol(final DownAct act, final EcoRobotResponseListener<ArrayList<Progress>> ecoRobotResponseListener) {
        // Nothing is sent without a listener; act must be non-null because getValue is called on
        // it.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetProgress");
        element.setAttribute("act", act.getValue());
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<Progress> list = new ArrayList<>();
                    // Each child yields one Progress built from its progress attribute, with
                    // status from UpgradeStatus.getEnum and voiceId from vid. A reply with no
                    // children gives an empty list.
                    NodeList nodeList = ctl.getChildNodes();
                    if (null != nodeList && nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            Progress progress = new Progress(DomUtils.getInstance().getNodeAttribute(node, "progress"));
                            progress.status = UpgradeStatus.getEnum(DomUtils.getInstance().getNodeAttribute(node, "status"));
                            // voice id
                            progress.voiceId = DomUtils.getInstance().getNodeAttribute(node, "vid");
                            list.add(progress);
                        }
                    }
                    ecoRobotResponseListener.onResult(list);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }
    /////////////////////////////////////////         BLOCKTIME系列        /////////////////////////////

    /**
     * 模拟获取pm 勿扰时间段
     *
     * @param listener
     */
    public void GetBlockTimeSim(final EcoRobotResponseListener<BlockTime> listener) {
        // Fixed sample window from 13:30 to 15:30.
        BlockTime blockTime = new BlockTime();
        blockTime.startHour = 13;
        blockTime.startMinute = 30;
        blockTime.endHour = 15;
        blockTime.endMinute = 30;
        listener.onResult(blockTime);
    }

    /**
     * 获取block时间段
     *
     * @param ecoRobotResponseListener
     */
    public void GetBlockTime_Protocol(final EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetBlockTime");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // Every child is parsed, but only the first is delivered. With no children the
                    // result is a BlockTime left at its defaults, so onResult never receives null
                    // here.
                    ArrayList<BlockTime> list = new ArrayList<>();
                    BlockTime blockTimeNull = new BlockTime();
                    NodeList nodeList = ctl.getChildNodes();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        String startHour = DomUtils.getInstance().getNodeAttribute(node, "sh");
                        String startMinute = DomUtils.getInstance().getNodeAttribute(node, "sm");
                        String endHour = DomUtils.getInstance().getNodeAttribute(node, "eh");
                        String endMInute = DomUtils.getInstance().getNodeAttribute(node, "em");
                        BlockTime blockTime = new BlockTime();
                        // All four of sh, sm, eh and em must be integers. The first failure
                        // reports onErr(ErrCode.comErr, message), and no result follows.
                        try {
                            blockTime.startHour = Integer.valueOf(startHour);
                            blockTime.startMinute = Integer.valueOf(startMinute);
                            blockTime.endHour = Integer.valueOf(endHour);
                            blockTime.endMinute = Integer.valueOf(endMInute);
                            list.add(blockTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != ecoRobotResponseListener) {
                                ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                                return;
                            }
                        }
                    }
                    if (list.size() > 0) {
                        ecoRobotResponseListener.onResult(list.get(0));
                    } else {
                        ecoRobotResponseListener.onResult(blockTimeNull);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /**
     * 设置block时间段
     *
     * @param blockTime
     * @param ecoRobotResponseListener
     */
    public void SetBlockTime_Protocol(BlockTime blockTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetBlockTime");
        Element bt = doc.createElement("bt");
        // A null blockTime still sends an empty bt element with no attributes.
        if (null != blockTime) {
            bt.setAttribute("sh", "" + blockTime.startHour);
            bt.setAttribute("sm", "" + blockTime.startMinute);
            bt.setAttribute("eh", "" + blockTime.endHour);
            bt.setAttribute("em", "" + blockTime.endMinute);
        }
        element.appendChild(bt);
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取BlockTime状态
     *
     * @param ecoRobotResponseListener
     */
    public void GetBlockTimeState_Protocol(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetBlockTimeState");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The result is true only when on is exactly "1"; an empty or any other value
                    // gives false.
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean result = !TextUtils.isEmpty(on) && "1".equals(on);
                    ecoRobotResponseListener.onResult(result);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置BLock状态
     *
     * @param state
     * @param ecoRobotResponseListener
     */
    public void SetBlockTimeState_Protocol(Boolean state, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetBlockTimeState");
        // The Boolean is unboxed by the ternary, so state must be non-null.
        element.setAttribute("on", state ? "1" : "0");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /////////////////////////////////////////         ONOFF系列        /////////////////////////////

    /**
     * 获取状态系列值
     *
     * @param type
     * @param ecoRobotResponseListener
     */
    public void GetOnOff(SwitchType type, EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        // t carries the switch type value, and type must be non-null. There is no listener check
        // before sending.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetOnOff");
        element.setAttribute("t", type.getValue());
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The result is true only when on is exactly "1".
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean result = !TextUtils.isEmpty(on) && "1".equals(on);
                    ecoRobotResponseListener.onResult(result);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                ecoRobotResponseListener.onErr(errno, error);
            }
        });
    }


    /**
     * 设置系列switch 值
     *
     * @param type
     * @param state
     * @param ecoRobotResponseListener
     */
    public void SetOnOff(SwitchType type, boolean state, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // t selects the switch, and on is "1" for true and "0" for false. Success delivers an
        // empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetOnOff");
        element.setAttribute("t", type.getValue());
        element.setAttribute("on", state ? "1" : "0");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取SilentModeState状态
     *
     * @param ecoRobotResponseListener
     */
    public void GetSilentModeState_Protocol(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetSilentModeState");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The result is true only when on is exactly "1".
                    String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
                    boolean result = !TextUtils.isEmpty(on) && "1".equals(on);
                    ecoRobotResponseListener.onResult(result);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置SilentModeState状态
     *
     * @param state
     * @param ecoRobotResponseListener
     */
    public void SetSilentModeState_Protocol(boolean state, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetSilentModeState");
        // true sends on="1" and false sends on="0".
        element.setAttribute("on", state ? "1" : "0");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /////////////////////////设备错误系列////////////////////////////////

    /**
     * 模拟获取errors
     *
     * @param listener
     */
    public void GetErrorSim(final EcoRobotResponseListener<ArrayList<DeviceErr>> listener) {
        // Fixed sample list: STUCK and NO_DUST_BOX.
        ArrayList<DeviceErr> deviceErrors = new ArrayList<>();
        deviceErrors.add(DeviceErr.STUCK);
        deviceErrors.add(DeviceErr.NO_DUST_BOX);
        listener.onResult(deviceErrors);
    }

    /**
     * 获取errors
     *
     * @param ecoRobotResponseListener
     */
    public void GetError_Protocol(final EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetError");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<DeviceErr> result = new ArrayList<>();
                    // errs is a comma-separated list of codes. Each code goes through
                    // DeviceErr.getEnum, and null results are dropped, so a list with one unknown
                    // code among two yields one entry. An empty errs gives an empty list.
                    String errs = DomUtils.getInstance().getNodeAttribute(ctl, "errs");
                    if (!TextUtils.isEmpty(errs) && errs.split(",").length > 0) {
                        String[] errStr = errs.split(",");
                        for (String e : errStr) {
                            DeviceErr deviceErr = DeviceErr.getEnum(e);
                            if (null != deviceErr) {
                                result.add(deviceErr);
                            }
                        }
                    }
                    ecoRobotResponseListener.onResult(result);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /////////////////////////恢复出厂设置////////////////////////////////

    /**
     * 恢复出厂设置
     *
     * @param ecoRobotResponseListener
     */
    public void FactoryReset_Protocol(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "FactoryReset");
        simpleResponse(element, ecoRobotResponseListener);
    }


    ///////////////清扫轨迹///////////////////
    /**
     * 模拟获取最近的清扫日志
     *
     * @param count
     * @param listener
     */
    public void GetCleanLogsSim(int count, EcoRobotResponseListener<ArrayList<CleanStatistics>> listener) {
        // One fixed entry. startCleanTimestamp is System.currentTimeMillis() as is, not divided by
        // 1000 as in GetLogsSim.
        ArrayList<CleanStatistics> list = new ArrayList<>();
        CleanStatistics cleanStatistics = new CleanStatistics();
        cleanStatistics.cleanedArea = 15;
        cleanStatistics.startCleanTimestamp = System.currentTimeMillis();
        cleanStatistics.lastTime = 3600;
        cleanStatistics.trigger = Trigger.APP;
        list.add(cleanStatistics);
        if (listener != null) {
            listener.onResult(list);
        }
    }

    /**
     * 获取最近的清扫日志
     *
     * @param count
     * @param ecoRobotResponseListener
     */
    public void GetCleanLogs_Protocol(int count, final EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
        // count is sent as a decimal string. There is no listener check before sending.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetCleanLogs");
        element.setAttribute("count", count + "");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ArrayList<CleanStatistics> list = new ArrayList<>();
                    // Each child becomes one CleanStatistics. a, s and l are parsed only when
                    // non-empty, t goes through Trigger.getEnum and f through
                    // CleanStopReason.getEnum. A non-numeric a, s or l is not caught here.
                    NodeList stList = ctl.getChildNodes();
                    for (int i = 0; i < stList.getLength(); i++) {
                        Node st = stList.item(i);
                        CleanStatistics cleanStatistics = new CleanStatistics();
                        String a = DomUtils.getInstance().getNodeAttribute(st, "a");
                        String s = DomUtils.getInstance().getNodeAttribute(st, "s");
                        String l = DomUtils.getInstance().getNodeAttribute(st, "l");
                        if (!TextUtils.isEmpty(a)) cleanStatistics.cleanedArea = Integer.valueOf(a);
                        if (!TextUtils.isEmpty(s))
                            cleanStatistics.startCleanTimestamp = Long.valueOf(s);
                        if (!TextUtils.isEmpty(l)) cleanStatistics.lastTime = Long.valueOf(l);

                        cleanStatistics.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(st, "t"));
                        cleanStatistics.cleanStopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(st, "f"));

                        list.add(cleanStatistics);
                    }
                    ecoRobotResponseListener.onResult(list);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 清空清扫日志
     *
     * @param responseListener
     */
    public void EmptyCleanLog(EcoRobotResponseListener<Object> responseListener) {
        // Nothing is sent without a listener; success delivers an empty string.
        if (null == responseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "EmptyCleanLog");
        simpleResponse(element, responseListener);
    }

    ///////////////////清洁统计////////////////////

    /**
     * 模拟获取清洁统计
     *
     * @param listener
     */
    public void GetCleanStatisticsSim(EcoRobotResponseListener<CleanStatistics> listener) {
        // Fixed sample: area 15, start time from the current clock, lastTime 3600, trigger APP.
        CleanStatistics cleanStatistics = new CleanStatistics();
        cleanStatistics.cleanedArea = 15;
        cleanStatistics.startCleanTimestamp = System.currentTimeMillis();
        cleanStatistics.lastTime = 3600;
        cleanStatistics.trigger = Trigger.APP;
        listener.onResult(cleanStatistics);
    }


    /**
     * 获取清洁统计
     *
     * @param ecoRobotResponseListener
     */
    public void GetCleanStatistics_Protocol(final EcoRobotResponseListener<CleanStatistics> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetCleanStatistics");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {

                    CleanStatistics cleanStatistics = new CleanStatistics();
                    // Empty a, s and l become 0. type, mids and p are parsed the same way as in
                    // the CleanSt push handled by parseCtl.
                    cleanStatistics.cleanedArea = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "a")) ? 0 : Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "a"));
                    cleanStatistics.startCleanTimestamp = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "s")) ? 0 : Long.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "s"));
                    cleanStatistics.lastTime = TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "l")) ? 0 : Long.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "l"));
                    cleanStatistics.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "t"));
                    //  clean type mids points
                    cleanStatistics.cleanType = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                    String mids = DomUtils.getInstance().getNodeAttribute(ctl, "mids");
                    // mids stays an array of the raw strings: "2,7" gives {"2", "7"}, and an empty
                    // value gives a zero-length array rather than null.
                    cleanStatistics.mids = TextUtils.isEmpty(mids) ? new String[0] : mids.split(",");
                    String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                    // p must hold an even count of numbers: "1,2,3,4" gives (1,2) and (3,4); an
                    // odd count leaves points unset.
                    if (!TextUtils.isEmpty(p)) {
                        String[] pstring = p.split(",");
                        if (null != pstring && pstring.length > 0 && (pstring.length % 2) == 0) {
                            Position[] ps = new Position[pstring.length / 2];
                            for (int i = 0; i < pstring.length / 2; i++) {
                                ps[i] = new Position(Float.parseFloat(pstring[2 * i]), Float.parseFloat(pstring[2 * i + 1]));
                            }
                            cleanStatistics.points = ps;
                        }
                    }
                    ecoRobotResponseListener.onResult(cleanStatistics);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                ecoRobotResponseListener.onErr(errno, error);
            }
        });
    }

    //////////////////清洁统计总量///////////////
    public void GetCleanSumSim(EcoRobotResponseListener<CleanSum> listener) {
        // Fixed sample: count 10, area 50, lastTime 3600. A null listener returns without a
        // callback.
        if (listener == null) return;
        CleanSum cleanSum = new CleanSum();
        cleanSum.count = 10;
        cleanSum.cleanedArea = 50;
        cleanSum.lastTime = 3600;
        listener.onResult(cleanSum);
    }

    /**
     * Queries the cleaning totals: c, a and l fill count, cleanedArea and lastTime.
     */
    public void GetCleanSum_Protocol(final EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetCleanSum");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                // Replies that fail isOK are reported through onErr; every other reply produces a
                // CleanSum. Missing attributes count as 0. A value that fails to parse is logged
                // and leaves that field and the later ones at their defaults, and onResult is
                // still called.
                if (!isOK(ctl, ecoRobotResponseListener)) {
                    return;
                }
                CleanSum cleanSum = new CleanSum();
                try {
                    String c = DomUtils.getInstance().getNodeAttribute(ctl, "c");
                    // Example: c="12", a empty and l="3600" give count 12, cleanedArea 0 and
                    // lastTime 3600.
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
            public void onErr(int errno, String error) {
                ecoRobotResponseListener.onErr(errno, error);
            }
        });
    }
    /////////////////新地图系列 ///////////////////

    /**
     * 获取地图信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetMapM_Protocol(final EcoRobotResponseListener<MapM> ecoRobotResponseListener) {
        // Delegates with a null type, so no tp attribute is sent.
        GetMapM_Protocol(null, ecoRobotResponseListener);
    }

    /**
     * 获取地图信息
     *
     * @param type
     * @param ecoRobotResponseListener
     */
    public void GetMapM_Protocol(MapType type, final EcoRobotResponseListener<MapM> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        // tp is added only for a non-null type. The request waits 8000 with 3 retries instead of
        // the defaults.
        if (null != type) {
            element.setAttribute("tp", type.getValue());
        }
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetMapM");
        iotDevice.SendCtlWithCb(element, "", "", 8000L, 3, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    MapM mapM = new MapM();
                    try {
                        // i, w, h, c, r and p are required integers. Any missing or non-numeric
                        // value reports onErr(ErrCode.comErr, message), and no MapM is delivered.
                        mapM.mapId = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "i"));
                        mapM.column_grid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "w"));
                        mapM.row_grid = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "h"));
                        mapM.column_piece = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "c"));
                        mapM.row_piece = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "r"));
                        mapM.pixelWidth = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "p"));
                        // m is a comma-separated list parsed into a long array of the same length,
                        // with empty pieces left at 0: "5,,9" gives {5, 0, 9}.
                        String mcrc = DomUtils.getInstance().getNodeAttribute(ctl, "m");
                        if (!TextUtils.isEmpty(mcrc)) {
                            String[] arrys = mcrc.split(",");
                            long[] crc = new long[arrys.length];
                            for (int i = 0; i < arrys.length; i++) {
                                if (!TextUtils.isEmpty(arrys[i])) {
                                    crc[i] = Long.valueOf(arrys[i]);
                                }
                            }
                            mapM.crc = crc;
                        }
                        String o = DomUtils.getInstance().getNodeAttribute(ctl, "o");
                        // o needs at least four numbers: the first pair becomes boxTopLeft and the
                        // second boxButtomRight, so "0,0,40,30" gives (0,0) and (40,30). Fewer
                        // than four numbers leave both unset.
                        if (!TextUtils.isEmpty(o)) {
                            String[] arry = o.split(",");
                            if (arry.length >= 4) {
                                Float x = Float.valueOf(arry[0]);
                                Float y = Float.valueOf(arry[1]);
                                mapM.boxTopLeft = new Position(x, y);
                                Float x2 = Float.valueOf(arry[2]);
                                Float y2 = Float.valueOf(arry[3]);
                                mapM.boxButtomRight = new Position(x2, y2);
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
            public void onErr(int errno, String error) {
                ecoRobotResponseListener.onErr(errno, error);
            }
        });
    }

    /**
     * 下载地图碎片
     *
     * @param pid
     * @param ecoRobotResponseListener
     */
    public void PullMP_Protocol(int pid, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Delegates with a null type, so no tp attribute is sent.
        PullMP_Protocol(null, pid, ecoRobotResponseListener);
    }

    /**
     * 下载地图碎片
     *
     * @param type
     * @param pid
     * @param ecoRobotResponseListener
     */
    public void PullMP_Protocol(MapType type, int pid, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Requests piece pid, optionally for one map type, waiting 10000 with maxRetry. The
        // reply's p attribute is returned unparsed.
        Element element = doc.createElement("ctl");
        if (null != type) {
            element.setAttribute("tp", type.getValue());
        }
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "PullMP");
        element.setAttribute("pid", pid + "");
        iotDevice.SendCtlWithCb(element, "", "", 10000, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                    ecoRobotResponseListener.onResult(p);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    //////////////////////////轨迹////////////////////////////

    /**
     * 获取轨迹信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetTrM_Protocol(final EcoRobotResponseListener<TraceInfo> ecoRobotResponseListener) {
        // Nothing is sent without a listener.
        if (null == ecoRobotResponseListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetTrM");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // trid and c must both be integers. onResult is called inside the try, so an
                    // exception thrown by the listener's own onResult is also reported through
                    // onErr(ErrCode.comErr, message).
                    try {
                        TraceInfo traceInfo = new TraceInfo();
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
            public void onErr(int errno, String error) {
                ecoRobotResponseListener.onErr(errno, error);
            }
        });
    }

    /**
     * 获取轨迹信息
     *
     * @param trid
     * @param tf
     * @param tt
     * @param ecoRobotResponseListener
     */
    public void GetTr_Protocol(int trid, int tf, int tt, final EcoRobotResponseListener<ArrayList<TracePoint>> ecoRobotResponseListener) {
        // Sends trid, tf and tt as decimal strings. The reply's tr attribute goes to
        // DataParseUtil.parseTracePoints, and the list it returns is the result.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetTr");
        element.setAttribute("trid", trid + "");
        element.setAttribute("tf", tf + "");
        element.setAttribute("tt", tt + "");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    String tpStrs = DomUtils.getInstance().getNodeAttribute(ctl, "tr");
                    if (null != ecoRobotResponseListener) {
                        //回调数据
                        ecoRobotResponseListener.onResult(DataParseUtil.parseTracePoints(tpStrs));
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    //////////////////地图定制化系列//////////////////

    /**
     * 获取地图集
     *
     * @param type
     * @param ecoRobotResponseListener
     */
    public void GetMapSet(MapSetType type, final EcoRobotResponseListener<MapSet> ecoRobotResponseListener) {
        // type must be non-null because getValue is called on it. The reply's tp and msid are
        // copied into the MapSet.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetMapSet");
        element.setAttribute("tp", type.getValue());
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    MapSet mapSet = new MapSet();
                    mapSet.mapSetType = MapSetType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "tp"));
                    mapSet.msid = DomUtils.getInstance().getNodeAttribute(ctl, "msid");
                    NodeList mapSetList = ctl.getChildNodes();
                    // Each child becomes a MapDetails with name n and integer mid and p. With no
                    // children, maps keeps its default. A non-integer mid or p is not caught here.
                    if (null != mapSetList && mapSetList.getLength() > 0) {
                        ArrayList<MapDetails> mapDetailsList = new ArrayList<>();
                        for (int i = 0; i < mapSetList.getLength(); i++) {
                            Node mapSetNode = mapSetList.item(i);
                            MapDetails mapDetails = new MapDetails();
                            mapDetails.name = DomUtils.getInstance().getNodeAttribute(mapSetNode, "n");
                            mapDetails.mid = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(mapSetNode, "mid"));
                            mapDetails.p = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(mapSetNode, "p"));
                            mapDetailsList.add(mapDetails);
                        }
                        mapSet.maps = mapDetailsList;
                    }
                    ecoRobotResponseListener.onResult(mapSet);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /**
     * 拉取子地图数据 （app定制）
     *
     * @param type
     * @param msid
     * @param mid
     * @param seq
     * @param ecoRobotResponseListener
     */
    public void PullM(MapSetType type, String msid, String mid, int seq, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Requests piece seq of sub-map mid in map set msid and returns the reply's m attribute
        // unparsed.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "PullM");
        element.setAttribute("tp", type.getValue());
        element.setAttribute("msid", msid);
        element.setAttribute("mid", mid);
        element.setAttribute("seq", seq + "");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult(DomUtils.getInstance().getNodeAttribute(ctl, "m"));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /**
     * 删除地图 （app定制）
     *
     * @param type
     * @param msid
     * @param mid
     * @param ecoRobotResponseListener
     */
    public void DelM(MapSetType type, String msid, String mid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Removes sub-map mid from map set msid; success delivers an empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "DelM");
        element.setAttribute("tp", type.getValue());
        element.setAttribute("msid", msid);
        element.setAttribute("mid", mid);
        simpleResponse(element, ecoRobotResponseListener);
    }


    /**
     * 命名地图 （app定制）
     *
     * @param type
     * @param msid
     * @param maps
     * @param ecoRobotResponseListener
     */
    public void RenameM(MapSetType type, String msid, final Map<Integer, String> maps, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "RenameM");
        element.setAttribute("tp", type.getValue());
        element.setAttribute("msid", msid);
        // Adds one m child per map entry, with the key as mid and the value as the new name n, in
        // the map's key-set iteration order. An empty map sends RenameM with no children.
        Set<Integer> midKeys = maps.keySet();
        for (Integer mid : midKeys) {
            Element e = doc.createElement("m");
            e.setAttribute("mid", mid + "");
            e.setAttribute("n", maps.get(mid));
            element.appendChild(e);
        }
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 存储子地图
     *
     * @param type
     * @param msid
     * @param n
     * @param m
     * @param ecoRobotResponseListener
     */
    public void AddM(MapSetType type, String msid, String n, String m, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Sends the name n and the data m, and returns the mid attribute of the reply as text.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "AddM");
        element.setAttribute("tp", type.getValue());
        element.setAttribute("msid", msid);
        element.setAttribute("n", n);
        element.setAttribute("m", m);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult(DomUtils.getInstance().getNodeAttribute(ctl, "mid"));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 修改子地图
     *
     * @param type
     * @param msid
     * @param maps
     * @param ecoRobotResponseListener
     */
    public void UpdateM(MapSetType type, String msid, final List<MapDetails> maps, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "UpdateM");
        element.setAttribute("tp", type.getValue());
        element.setAttribute("msid", msid);
        for (MapDetails map : maps) {
            Element e = doc.createElement("m");
            e.setAttribute("mid", map.mid + "");
            // Each map's points are written as a bracketed flat list, with coordinates truncated
            // by the int cast: points (12.7, 3.2) and (5, 6) give "[12,3,5,6]". An empty pointSet
            // gives "[]". The reply only confirms, with an empty string.
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (int i = 0; i < map.pointSet.size(); i++) {
                Position p = map.pointSet.get(i);
                if (i != 0) buffer.append(",");
                buffer.append((int) p.x);
                buffer.append(",");
                buffer.append((int) p.y);
            }
            buffer.append("]");
            e.setAttribute("m", buffer.toString());
            element.appendChild(e);
        }

        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 手动保存地图集
     *
     * @param mapSet
     * @param ecoRobotResponseListener
     */
    public void SetM(MapSet mapSet, final EcoRobotResponseListener<int[]> ecoRobotResponseListener) {
        // tp and msid come from mapSet, and mapSetType must be non-null.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetM");
        element.setAttribute("tp", mapSet.mapSetType.getValue());
        element.setAttribute("msid", mapSet.msid);
        // Uses the same bracketed, truncated point format as UpdateM but stores it in v, with n
        // added only for a non-empty name. A null or empty maps list sends SetM with no children.
        if (null != mapSet.maps && mapSet.maps.size() > 0) {
            for (MapDetails map1 : mapSet.maps) {
                Element e = doc.createElement("m");
                if (!TextUtils.isEmpty(map1.name))
                    e.setAttribute("n", map1.name);
                List<Position> list = map1.pointSet;
                StringBuffer buffer = new StringBuffer();
                buffer.append("[");
                for (int i = 0; i < list.size(); i++) {
                    Position point = list.get(i);
                    if (i != 0) buffer.append(",");
                    buffer.append((int) point.x);
                    buffer.append(",");
                    buffer.append((int) point.y);
                }
                buffer.append("]");
                e.setAttribute("v", buffer.toString());
                element.appendChild(e);
            }
        }
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    // The reply's mids lists the resulting ids: empty gives int[0], "4,9" gives
                    // {4, 9}, and "6" gives {6}. String.split has already removed trailing empty
                    // pieces before the length check.
                    String mids = DomUtils.getInstance().getNodeAttribute(ctl, "mids");
                    if (TextUtils.isEmpty(mids)) {
                        ecoRobotResponseListener.onResult(new int[0]);
                    } else {
                        try {
                            String[] midArray;
                            int[] targetArray;
                            if (mids.contains(",")) {
                                midArray = mids.split(",");
                                targetArray = new int[midArray.length];
                                if (TextUtils.isEmpty(midArray[midArray.length - 1])) {
                                    targetArray = new int[midArray.length - 1];
                                }

                                for (int i = 0; i < targetArray.length; i++) {
                                    targetArray[i] = Integer.parseInt(midArray[i]);
                                }
                            } else {
                                targetArray = new int[]{Integer.parseInt(mids)};
                            }
                            ecoRobotResponseListener.onResult(targetArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure this SendCtlListener calls its own onErr with -1,
                            // which forwards to the response listener.
                            onErr(-1, "response data is Error");
                        }

                    }

                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }
    ////////////////////////// Time 系列 ///////////////////////////

    /**
     * 获取时间
     *
     * @param ecoRobotResponseListener
     */
    public void GetTime(EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
        // t must parse as a long, and Long.valueOf is not guarded; tz is passed through as text.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetTime");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    DeviceTime time = new DeviceTime();
                    time.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "t"));
                    time.tz = DomUtils.getInstance().getNodeAttribute(ctl, "tz");
                    ecoRobotResponseListener.onResult(time);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }


    /*//////////////////////////水箱系列 ////////////////////////////*/

    /**
     * 获取水箱信息
     *
     * @param ecoRobotResponseListener
     */
    public void GetWaterBoxInfo(EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        // The result is true only when on is exactly "1".
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetWaterBoxInfo");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("1".equals(DomUtils.getInstance().getNodeAttribute(ctl, "on")));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置水箱出水量
     *
     * @param v
     * @param ecoRobotResponseListener
     */
    public void SetWaterPermeability(int v, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // v is sent as a decimal string; success delivers an empty string.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetWaterPermeability");
        element.setAttribute("v", v + "");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取水箱出水量
     *
     * @param ecoRobotResponseListener
     */
    public void GetWaterPermeability(final EcoRobotResponseListener<Integer> ecoRobotResponseListener) {
        // v is parsed with Integer.valueOf without a guard, so a missing or non-numeric value is
        // not caught here.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetWaterPermeability");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult(Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "v")));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /*////////////////////清扫速度 //////////////////////////////*/

    /**
     * 设置清扫速度
     *
     * @param cleanSpeed               清扫速度
     * @param ecoRobotResponseListener
     */
    public void SetCleanSpeed(CleanSpeed cleanSpeed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // cleanSpeed must be non-null because getValue is called on it.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetCleanSpeed");
        element.setAttribute("speed", cleanSpeed.getValue());
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取清扫速度
     *
     * @param ecoRobotResponseListener
     */
    public void GetCleanSpeed(final EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
        // The speed attribute of the reply is mapped through CleanSpeed.getEnum.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetCleanSpeed");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult(CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "speed")));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /*///////////////////////////////////////////////////资源系列///////////////////////////////////////////////////*/
    public void GetResource(final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Returns the reply's r attribute unparsed.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetResource");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener))
                    ecoRobotResponseListener.onResult(DomUtils.getInstance().getNodeAttribute(ctl,"r"));
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno,error);
                }
            }
        });
    }

    ////////////////////////////////模式系列///////////////////
    /**
     * 设置工作模式
     *
     * @param mode
     * @param ecoRobotResponseListener
     */
    public void SetWorkMode(CleanMode mode, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // The mode is sent on a WorkMode child element, in its Mode attribute.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetWorkMode");
        Element workMode = doc.createElement("WorkMode");
        workMode.setAttribute("Mode", mode.getValue());
        element.appendChild(workMode);
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 获取工作模式系列
     *
     * @param ecoRobotResponseListener
     */
    public void GetWorkMode(final EcoRobotResponseListener<CleanMode> ecoRobotResponseListener) {
        // Reads a WorkMode attribute on the reply element itself, not a child element like the one
        // SetWorkMode sends.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetWorkMode");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener))
                    ecoRobotResponseListener.onResult(CleanMode.getEnum(DomUtils.getInstance().getNodeAttribute(ctl,"WorkMode")));
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno,error);
                }
            }
        });
    }

    ///////////////////////////升级系列////////////////////////
    /**
     * 升级固件
     *
     * @param ecoRobotListener
     */
    public void UpdateFirmware(EcoRobotResponseListener<Object> ecoRobotListener) {
        // Nothing is sent without a listener. Both firmware commands share td="fw" and differ only
        // in act. QuickUpgrade answers with a null result on success.
        if (null == ecoRobotListener) {
            return;
        }
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "fw");
        element.setAttribute("act", "QuickUpgrade");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    ecoRobotListener.onResult(null);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 获取固件升级状态
     *
     * @param ecoRobotListener
     */
    public void GetUpdateStatus(EcoRobotResponseListener<UpdateStatus> ecoRobotListener) {
        // Uses td="fw" with act="GetStatus".
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "fw");
        element.setAttribute("act", "GetStatus");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // The status comes from status, or from upgrade_stattus when status is empty,
                    // and is then mapped by UpgradeStatus.getEnum. isforce stays a string, and
                    // progress is wrapped in a Progress.
                    String status = DomUtils.getInstance().getNodeAttribute(ctl, "status");
                    if(TextUtils.isEmpty(status)){
                        status = DomUtils.getInstance().getNodeAttribute(ctl, "upgrade_stattus");
                    }
                    UpdateStatus updateStatus = new UpdateStatus();
                    updateStatus.upgradeStatus = UpgradeStatus.getEnum(status);
                    updateStatus.isforce = DomUtils.getInstance().getNodeAttribute(ctl, "isforce");
                    updateStatus.progress = new Progress(DomUtils.getInstance().getNodeAttribute(ctl, "progress"));
                    ecoRobotListener.onResult(updateStatus);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }
////////////////////////////////音量系列///////////////////////////

    /**
     * 设置语音系列
     *
     * @param volume
     * @param ecoRobotListener
     */
    public void SetVolume(int volume, EcoRobotResponseListener<Object> ecoRobotListener) {
        // The volume is sent on a volume child with unit="percentage"; 40 becomes val="40".
        // Success delivers a null result.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetVolume");
        Element info = doc.createElement("volume");
        info.setAttribute("unit", "percentage");
        info.setAttribute("val", String.valueOf(volume));
        element.appendChild(info);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    ecoRobotListener.onResult(null);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });

    }

    /**
     * 获取声音系列
     *
     * @param ecoRobotListener
     */
    public void GetVolume(EcoRobotResponseListener<Integer> ecoRobotListener) {
        // The request carries a volume child with only the unit attribute.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetVolume");
        Element info = doc.createElement("volume");
        info.setAttribute("unit", "percentage");
        element.appendChild(info);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // getElementsByTagName searches all descendants for volume, and the first
                    // match's val is the result. When no volume element is present this handler
                    // calls neither onResult nor onErr. A non-integer val is not caught here.
                    NodeList infoList = ctl.getElementsByTagName("volume");
                    int volume = -1;
                    if (infoList.getLength() > 0) {
                        volume = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(infoList.item(0), "val"));
                        ecoRobotListener.onResult(volume);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 设置静音
     *
     * @param mute
     * @param ecoRobotListener
     */
    public void SetMute(boolean mute, EcoRobotResponseListener<Object> ecoRobotListener) {
        // true sends val="1" and false sends "0" on a mute child; success delivers a null result.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetMute");
        Element info = doc.createElement("mute");
        info.setAttribute("val", mute ? "1" : "0");
        element.appendChild(info);
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    ecoRobotListener.onResult(null);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 获取静音
     *
     * @param ecoRobotListener
     */
    public void GetMute(EcoRobotResponseListener<Boolean> ecoRobotListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetMute");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    // Same lookup as GetVolume: val 1 gives true and any other integer gives
                    // false. Without a mute element there is no callback from this handler.
                    NodeList infoList = ctl.getElementsByTagName("mute");
                    int mute = -1;
                    if (infoList.getLength() > 0) {
                        mute = Integer.parseInt(DomUtils.getInstance().getNodeAttribute(infoList.item(0), "val"));
                        ecoRobotListener.onResult(mute == 1);
                    }
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    ///////////////////////////////睡眠状态系列///////////////////////////

    /**
     * 获取睡眠状态
     *
     * @param ecoRobotListener
     */
    public void GetSleepStatus(EcoRobotResponseListener<String> ecoRobotListener) {
        // Returns the reply's st attribute unparsed.
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetSleepStatus");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    ecoRobotListener.onResult(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    ///////////////////////////////////区域清扫////////////////////////////////////////////
    public void GetSpotArea(EcoRobotResponseListener<Area> ecoRobotListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "GetSpotArea");
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotListener)) {
                    Area area = new Area();
                    // x and y are parsed as floats only when non-empty; otherwise the Area keeps
                    // its defaults.
                    String x = DomUtils.getInstance().getNodeAttribute(ctl, "x");
                    String y = DomUtils.getInstance().getNodeAttribute(ctl, "y");
                    if (!TextUtils.isEmpty(x))
                        area.x = Float.valueOf(x);
                    if (!TextUtils.isEmpty(y))
                        area.y = Float.valueOf(y);
                    ecoRobotListener.onResult(area);
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * x and y are written by string concatenation of the fields, so area must be non-null.
     */
    public void SetSpotArea(Area area, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Element element = doc.createElement("ctl");
        element.setAttribute("id", RandomUtil.getReq_Resp_Id());
        element.setAttribute("td", "SetSpotArea");
        element.setAttribute("x", area.x + "");
        element.setAttribute("y", area.y + "");
        simpleResponse(element, ecoRobotResponseListener);
    }

    /**
     * 当请求指令无需回调时，只处理该指令本身错误
     *
     * @param element                  请求指令
     * @param ecoRobotResponseListener 请求监听器
     */
    protected void simpleResponse(Element element, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Shared sender for commands whose reply carries no data. It uses timeout and maxRetry and
        // calls onResult("") when isOK accepts the reply. A null listener does not stop the send;
        // isOK then hands the reply to deviceListener.
        iotDevice.SendCtlWithCb(element, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl) {
                if (isOK(ctl, ecoRobotResponseListener)) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onErr(int errno, String error) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, error);
                }
            }
        });
    }

    /**
     * 解析从设备端主动返回的所有指令
     *
     * @param ctl
     */
    public void parseCtl(Element ctl, EcoRobotListener ecoRobotListener) {
        // Dispatches an unsolicited ctl on its td attribute to one EcoRobotListener callback. A
        // null element, a null listener, or a missing or empty td is ignored. A td not listed
        // below reaches onRecevieCtl with the raw element.
        if (ctl == null || ecoRobotListener == null) {
            return;
        }
        String td = "";
        if (ctl.hasAttribute("td")) {
            td = ctl.getAttribute("td");
        }
        if (TextUtils.isEmpty(td)) {
            return;
        }

        // BatteryInfo reads power from the first child and calls back only when a child exists.
        if ("BatteryInfo".equals(td)) {
            Node blt = ctl.getFirstChild();
            if (null != blt) {
                String power = DomUtils.getInstance().getNodeAttribute(blt, "power");
                ecoRobotListener.onBatteryInfo(power);
            }
        } else if ("PowerOff".equals(td)) {
            // PowerOff passes the i attribute as text and the r attribute mapped through
            // PowerOffReason.getEnum.
            String reasonStr = DomUtils.getInstance().getNodeAttribute(ctl, "r");
            PowerOffReason reason = PowerOffReason.getEnum(reasonStr);
            String time = DomUtils.getInstance().getNodeAttribute(ctl, "i");
            ecoRobotListener.onPowerOff(time, reason);
        } else if ("ChargeState".equals(td)) {
            Node chargeState = ctl.getFirstChild();
            String type = "";
            if (null != chargeState) {
                type = DomUtils.getInstance().getNodeAttribute(chargeState, "type");
                // r gives the reason, but s equal to "1" replaces it with
                // ChargeGoingReason.getEnum("s").
                String reason = DomUtils.getInstance().getNodeAttribute(chargeState, "r");
                ChargeGoingReason chargeGoingReason = ChargeGoingReason.getEnum(reason);

                String s = DomUtils.getInstance().getNodeAttribute(chargeState, "s");
                if (!TextUtils.isEmpty(s)) {
                    if ("1".equals(DomUtils.getInstance().getNodeAttribute(chargeState, "s"))) {
                        chargeGoingReason = ChargeGoingReason.getEnum("s");
                    }
                }

                // onChargeState fires first. onChargeGoingFail follows only when h is present,
                // with true for "1". isNeedHelp stays false when h is absent, and that value is
                // copied into the ChargeSt below.
                String h = DomUtils.getInstance().getNodeAttribute(chargeState, "h");
                boolean isNeedHelp = false;
                ecoRobotListener.onChargeState(ChargeState.getEnum(type), chargeGoingReason);
                if (!TextUtils.isEmpty(h)) {
                    isNeedHelp = "1".equals(h);
                    ecoRobotListener.onChargeGoingFail(isNeedHelp);
                }

                // EcoAllRobotListener receivers also get a ChargeSt that combines the same state
                // and reason with isNeedHelp and isContinueClean (g equal to "1").
                if (ecoRobotListener instanceof EcoAllRobotListener) {
                    ChargeSt chargeSt = new ChargeSt();
                    chargeSt.chargeState = ChargeState.getEnum(type);
                    chargeSt.chargeGoingReason = chargeGoingReason;
                    chargeSt.isNeedHelp = isNeedHelp;
                    chargeSt.isContinueClean = "1".equals(DomUtils.getInstance().getNodeAttribute(chargeState, "g")) ? true : false;
                    ((EcoAllRobotListener) ecoRobotListener).onChargeState(chargeSt);
                }
            }
        } else if ("LifeSpan".equals(td)) {
            // LifeSpan fields are read from the element itself. A parse failure is printed, and no
            // callback is made.
            try {
                ComponentLifespan componentLifespan = new ComponentLifespan();
                componentLifespan.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                String left = DomUtils.getInstance().getNodeAttribute(ctl, "left");
                if (!TextUtils.isEmpty(left)) componentLifespan.left = Integer.valueOf(left);

                String total = DomUtils.getInstance().getNodeAttribute(ctl, "total");
                if (!TextUtils.isEmpty(total)) componentLifespan.total = Integer.valueOf(total);
                ecoRobotListener.onLifeSpan(componentLifespan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CleanReport".equals(td)) {
            // CleanReport parses type, speed, status, mode, mids and points like the
            // GetCleanState_Protocol reply. Its reason fields depend on the status and come from
            // rsn, and nothing here is wrapped in a try.
            Node cleanState = ctl.getFirstChild();
            if (null != cleanState) {
                CleanState state = new CleanState();
                state.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "type"));
                state.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "speed"));
                state.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "st"));
                state.mode = CleanMode.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "mode"));

                if (state.type == CleanType.SPOT_AREA) {
                    String mids = DomUtils.getInstance().getNodeAttribute(cleanState, "mid");
                    if (!TextUtils.isEmpty(mids)) {
                        if (mids.contains(",")) {
                            String[] mid = mids.split(",");
                            int realLength = mid.length;
                            if (TextUtils.isEmpty(mid[mid.length - 1])) {
                                realLength = mid.length - 1;
                            }
                            int[] ids = new int[realLength];
                            for (int i = 0; i < realLength; i++) {
                                ids[i] = Integer.parseInt(mid[i]);
                            }
                            state.mids = ids;
                        } else {
                            state.mids = new int[]{Integer.parseInt(mids)};
                        }
                    }
                } else if (state.type == CleanType.SPOT) {

                }
                String p = DomUtils.getInstance().getNodeAttribute(cleanState, "p");

                if (!TextUtils.isEmpty(p)) {
                    String[] pstring = p.split(",");
                    if (null != pstring && pstring.length > 0 && (pstring.length % 2) == 0) {
                        Position[] ps = new Position[pstring.length / 2];
                        for (int i = 0; i < pstring.length / 2; i++) {
                            ps[i] = new Position(Float.parseFloat(pstring[2 * i]), Float.parseFloat(pstring[2 * i + 1]));
                        }
                        state.point = ps;
                    }
                }

                // HALTED reads the stop reason plus a, l and sts, treating empty values as "0".
                // CLEANNING reads rsn as the start reason and PAUSED reads it as the pause reason.
                // Any other status, or a null one, sets no reason.
                if (null != state.status) {
                    if (CleanStatus.HALTED == state.status) {
                        state.stopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "rsn"));
                        state.areaSize = Integer.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "a")) ? "0" : DomUtils.getInstance().getNodeAttribute(cleanState, "a"));
                        state.last_distance = Integer.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "l")) ? "0" : DomUtils.getInstance().getNodeAttribute(cleanState, "l"));
                        state.startTime = Long.valueOf(TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(cleanState, "sts")) ? "0" : DomUtils.getInstance().getNodeAttribute(cleanState, "sts"));

                    } else if (CleanStatus.CLEANNING == state.status) {
                        state.startReason = CleanStartReason.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "rsn"));
                    } else if (CleanStatus.PAUSED == state.status) {
                        state.pauseReason = CleanPauseReason.getEnum(DomUtils.getInstance().getNodeAttribute(cleanState, "rsn"));
                    }
                }

                String deep = DomUtils.getInstance().getNodeAttribute(cleanState, "deep");
                if (!TextUtils.isEmpty(deep)) {
                    state.deep = Integer.valueOf(deep);
                }
                ecoRobotListener.onCleanReport(state);
            }
        } else if ("Sched".equals(td)) {
            // Each Sched child is parsed inside its own try, so a bad entry is skipped and the
            // rest are delivered. Unlike GetSched_Protocol, an empty h or m fails the entry
            // instead of defaulting to 0, and the embedded clean command is not read.
            NodeList list = ctl.getChildNodes();
            ArrayList<Schedule> schedules = new ArrayList<>();
            for (int i = 0; i < list.getLength(); i++) {
                try {
                    Schedule schedule = new Schedule();
                    Node node = list.item(i);
                    schedule.name = DomUtils.getInstance().getNodeAttribute(node, "n");
                    schedule.on = "1".equals(DomUtils.getInstance().getNodeAttribute(node, "o"));
                    schedule.hour = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "h"));
                    schedule.minute = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "m"));
                    schedule.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(node, "r"));
                    schedule.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
                    schedules.add(schedule);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ecoRobotListener.onSched(schedules);
        } else if ("error".equals(td)) {
            // A non-empty errs is split on commas, and every getEnum result is added without the
            // null filter that GetError_Protocol applies.
            String e = DomUtils.getInstance().getNodeAttribute(ctl, "errs");
            if (!TextUtils.isEmpty(e)) {
                String[] errs = e.split(",");
                ArrayList<DeviceErr> deviceErrors = new ArrayList<>();
                for (String er : errs) {
                    deviceErrors.add(DeviceErr.getEnum(er));
                }
                ecoRobotListener.onErr(deviceErrors);
            } else {
                // Without errs, an errno attribute turns the message into onActionError with the
                // action and error text, and errno "5" is passed on as 103. With neither errs nor
                // errno the listener gets onErr(null).
                if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "errno"))) {
                    String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                    if ("5".equals(errno)) {
                        errno = "103";
                    }
                    String action = DomUtils.getInstance().getNodeAttribute(ctl, "action");
                    String error = DomUtils.getInstance().getNodeAttribute(ctl, "error");
                    // Integer.valueOf is not guarded here, so a non-numeric errno is not caught.
                    ecoRobotListener.onActionError(Integer.valueOf(errno), action, error);
                } else {
                    ecoRobotListener.onErr(null);
                }
            }
        } else if ("errors".equals(td)) {
            // errors takes its codes from the new attribute and handles them like errs above; an
            // empty value gives onErr(null).
            String e = DomUtils.getInstance().getNodeAttribute(ctl, "new");
            if (!TextUtils.isEmpty(e)) {
                String[] errs = e.split(",");
                ArrayList<DeviceErr> deviceErrors = new ArrayList<>();
                for (String er : errs) {
                    deviceErrors.add(DeviceErr.getEnum(er));
                }
                ecoRobotListener.onErr(deviceErrors);
            } else {
                ecoRobotListener.onErr(null);
            }
        } else if ("MapSt".equals(td)) {
            // MapSt also reads reloc, which the reply parsing in GetMapSt_Protocol skips.
            MapBuildState mapBuildState = new MapBuildState();
            mapBuildState.mapStatus = MapBuildStatus.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
            mapBuildState.mapBuildReloc = MapBuildReloc.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "reloc"));
            mapBuildState.mapMethod = MapBuildMethod.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "method"));
            mapBuildState.mapBuildInfo = MapBuildInfo.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "info"));
            ecoRobotListener.onMapSt(mapBuildState);
        } else if ("CleanSt".equals(td)) {
            String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
            String s = DomUtils.getInstance().getNodeAttribute(ctl, "s");
            String l = DomUtils.getInstance().getNodeAttribute(ctl, "l");
            String t = DomUtils.getInstance().getNodeAttribute(ctl, "t");
            CleanStatistics cleanStatistics = new CleanStatistics();
            // CleanSt is parsed like the GetCleanStatistics_Protocol reply but inside a try. Any
            // failure prints the trace and skips the callback entirely.
            try {
                cleanStatistics.cleanedArea = TextUtils.isEmpty(a) ? 0 : Integer.valueOf(a);
                cleanStatistics.startCleanTimestamp = TextUtils.isEmpty(s) ? 0 : Long.valueOf(s);
                cleanStatistics.lastTime = TextUtils.isEmpty(l) ? 0 : Long.valueOf(l);
                cleanStatistics.trigger = Trigger.getEnum(t);
                //  clean type mids points
                cleanStatistics.cleanType = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
                String mids = DomUtils.getInstance().getNodeAttribute(ctl, "mids");
                cleanStatistics.mids = TextUtils.isEmpty(mids) ? new String[0] : mids.split(",");
                String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
                if (!TextUtils.isEmpty(p)) {
                    String[] pstring = p.split(",");
                    if (null != pstring && pstring.length > 0 && (pstring.length % 2) == 0) {
                        Position[] ps = new Position[pstring.length / 2];
                        for (int i = 0; i < pstring.length / 2; i++) {
                            ps[i] = new Position(Float.parseFloat(pstring[2 * i]), Float.parseFloat(pstring[2 * i + 1]));
                        }
                        cleanStatistics.points = ps;
                    }
                }
                ecoRobotListener.onCleanStatistics(cleanStatistics);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if ("Pos".equals(td)) {
            // Pos coordinates use float division, unlike the integer division in
            // GetDevicePosition_Protocol: "155,-40" gives x = 15.5 + 2000 = 2015.5 and y = -4 +
            // 2000 = 1996. The angle is read only when p is non-empty. Parse failures are printed,
            // and the partly filled position is still delivered.
            DevicePosition devicePosition = new DevicePosition();
            String t = DomUtils.getInstance().getNodeAttribute(ctl, "t");
            String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
            try {
                if (!TextUtils.isEmpty(p)) {
                    devicePosition.position.x = Float.valueOf(p.split(",")[0]) / 10 + 2000;
                    devicePosition.position.y = Float.valueOf(p.split(",")[1]) / 10 + 2000;
                    String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
                    if (!TextUtils.isEmpty(a)) {
                        devicePosition.angle = Integer.valueOf(a);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same validity rule as GetDevicePosition_Protocol: only an explicit "0" marks the
            // position invalid.
            String valid = DomUtils.getInstance().getNodeAttribute(ctl, "valid");
            if (!TextUtils.isEmpty(valid) && "0".equals(valid)) {
                devicePosition.isValid = false;
            } else {
                devicePosition.isValid = true;
            }
            // t equal to "p" marks a robot position. Any other t, including none, is treated as
            // the charger position, and the angle is copied into the Position because that
            // callback receives only the Position.
            if ("p".equals(t)) {
                ecoRobotListener.onRobotPosionChange(devicePosition);
            } else {
                devicePosition.position.angle = devicePosition.angle;
                ecoRobotListener.onRobotChargePosionChange(devicePosition.position);
            }
        } else if ("AppWorkMode".equals(td)) {
            // AppWorkMode, evt, WaterBoxInfo and DustCaseST each pass a single attribute on,
            // either mapped by an enum's getEnum or as raw text.
            String m = DomUtils.getInstance().getNodeAttribute(ctl, "m");
            ecoRobotListener.onAppWorkMode(AppWorkMode.getEnum(m));
        } else if ("evt".equals(td)) {

            String e = DomUtils.getInstance().getNodeAttribute(ctl, "e");
            ecoRobotListener.onEvent(EventType.getEnum(e));
        } else if ("WaterBoxInfo".equals(td)) {
            ecoRobotListener.onWaterBoxInfo(DomUtils.getInstance().getNodeAttribute(ctl, "on"));
        } else if ("DustCaseST".equals(td)) {
            ecoRobotListener.onDustCase(DomUtils.getInstance().getNodeAttribute(ctl, "st"));
        } else {
            // Unrecognised td values reach the listener as the raw element.
            ecoRobotListener.onRecevieCtl(ctl);
        }
    }

    /**
     * 封装设备发出的响应，统一解析错误码
     *
     * @param ctl
     * @param ecoRobotListener
     * @return
     */
    protected boolean isOK(Element ctl, EcoRobotResponseListener ecoRobotListener) {
        // Gate for every reply. It returns true only when a listener exists and the reply has no
        // ret attribute or ret equals "ok". Any other ret is reported through onErr and returns
        // false, and callers run onResult only on true.
        if (ecoRobotListener != null) {
            if (!ctl.hasAttribute("ret") || "ok".equals(DomUtils.getInstance().getNodeAttribute(ctl, "ret"))) {
                return true;
            } else {
                // A numeric errno is passed on with the message "fail", or with "{'admin':'X'}"
                // when an admin attribute X is present; errno "7" with admin "1" gives onErr(7,
                // "{'admin':'1'}"). A non-numeric errno becomes onErr(ErrCode.comErr, exception
                // message). No errno gives onErr(ErrCode.comErr, "fail").
                String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
                String error = "fail";
                if (!TextUtils.isEmpty(errno)) {
                    if (ctl.hasAttribute("admin")) {
                        error = "{'admin':'" + DomUtils.getInstance().getNodeAttribute(ctl, "admin") + "'}";
                    }
                    try {
                        ecoRobotListener.onErr(Integer.valueOf(errno), error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ecoRobotListener.onErr(ErrCode.comErr, e.getMessage());
                    }
                } else {
                    ecoRobotListener.onErr(ErrCode.comErr, error);
                }
            }
        } else {
            // With no response listener the reply is handed to deviceListener, which in the
            // SetListener adapters means parseCtl. Returning false keeps the caller from calling
            // onResult on the null listener.
            if (deviceListener != null) {
                deviceListener.onRecevieCtl(ctl);
            }
        }
        return false;
    }
}
