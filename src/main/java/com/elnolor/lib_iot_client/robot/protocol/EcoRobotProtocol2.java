/*
 * Builds XML ctl control requests for a cleaning robot, sends them through an IOTXmppDevice, and
 * turns the replies into typed results for an EcoRobotResponseListener. Each request method
 * creates its elements from one shared DOM document and usually tags them with a td command name
 * and a request id. It then sends them with a timeout and a retry count; most reply callbacks
 * check the reply with isOK before reading attributes, and transport errors go to onErr.
 * SetListener registers a DeviceListener whose incoming ctl elements parseCtl dispatches on their
 * td attribute. isOK joins the two paths by handing a reply to that listener when its request had
 * no response listener.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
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
import com.elnolor.lib_iot_client.robot.DeviceLog;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.DeviceTime;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.LogEvent;
import com.elnolor.lib_iot_client.robot.MoveAction;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;
import com.elnolor.lib_iot_client.robot.Trigger;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EcoRobotProtocol2 {
	/**
	 * Passed as the timeout argument of every SendCtlWithCb call here; 5 * 1000 gives 5000.
	 */
	private long timeout = 5 * 1000;
	/**
	 * Retry count for most callback requests; EmptyLog, AddSched, Clean and PlaySound pass 0
	 * instead, and Move uses SendCtl with no callback at all.
	 */
	private int maxRetry = 4;

	IOTXmppDevice iotXmppDevice;
	/**
	 * Used only as an element factory: every request element is created from it and then sent on
	 * its own, never appended to the document itself.
	 */
	Document doc;
	/**
	 * Set by SetListener and read by isOK, which forwards a reply here when its request had no
	 * response listener; null until SetListener runs.
	 */
	protected DeviceListener deviceListener;
	Context context;

	public EcoRobotProtocol2(IOTXmppDevice iotXmppDevice, Context context) {
		this.iotXmppDevice = iotXmppDevice;
		// Only the application context is kept, so this object does not hold on to the activity or
		// service that created it.
		this.context = context.getApplicationContext();
		doc = DomUtils.getInstance().getDocument();
	}

	/**
	 * Wraps the caller's EcoRobotListener in a DeviceListener, stores it in deviceListener and
	 * registers it on the device. A null ecoRobotListener is allowed: online and offline events
	 * are then dropped, and parseCtl returns at once.
	 */
	public void SetListener(EcoRobotListener ecoRobotListener) {
		deviceListener = new DeviceListener() {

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

			// Device-level errors stop here and never reach the EcoRobotListener.
			@Override
			public void onErr(int errCode, String errDes) {

			}

			@Override
			public void onRecevieCtl(Element ctl) {
				// Every unsolicited ctl from the device, and every reply that isOK forwards, goes
				// through parseCtl.
				parseCtl(ctl, ecoRobotListener);
			}
		};
		// Until this runs, isOK finds deviceListener null and discards replies that have no
		// response listener.
		iotXmppDevice.SetListener(deviceListener);
	}

	/*************************************************************
	 * 1.接口说明： 设置设备时间
	 * 
	 * 2.参数说明：@t 单位为秒，从1970年起。 @tz：时区
	 *************************************************************/
	public void SetTime_Protocol(long t, int tz, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// Sends t in seconds and tz as plain decimal strings on a time child; the listener gets an
		// empty-string result once isOK accepts the reply.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetTime");
		Element time = doc.createElement("time");
		time.setAttribute("t", t + "");

		time.setAttribute("tz", tz + "");
		ctl.appendChild(time);
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				// onResult is reached only when isOK returns true, and isOK returns true only with
				// a non-null listener.
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/**
	 * Same request as the three-argument form plus a tzm attribute, but it is sent through
	 * simpleResponse, sharing the reply handling of the other status-only commands.
	 */
	public void SetTime_Protocol(long t, int tz, int tzm, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "SetTime");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		Element time = doc.createElement("time");
		time.setAttribute("t", t + "");
		time.setAttribute("tz", tz + "");
		time.setAttribute("tzm", tzm + "");
		ctl.appendChild(time);
		simpleResponse(ctl, ecoRobotResponseListener);
	}
	
	/*设置年，月，日，时，分*/
	public void SetTime_old(long t, int tz, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// Sends calendar fields instead of a raw timestamp; tz is still sent but plays no part in
		// the conversion.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetTime");
		Calendar calendar = Calendar.getInstance();
		// t is in seconds and Calendar works in milliseconds, so it is scaled by 1000; the fields
		// are then read in the default time zone, not in tz.
		calendar.setTimeInMillis(t * 1000);
		Element time = doc.createElement("time");
		time.setAttribute("year", calendar.get(Calendar.YEAR) + "");
		// Calendar.MONTH counts from zero, hence the +1. Every field is padded to two digits, so
		// month index 2 becomes "03", hour 9 becomes "09" and hour 10 stays "10".
		time.setAttribute("month", (calendar.get(Calendar.MONTH)+1)<10?"0"+(calendar.get(Calendar.MONTH)+1):(calendar.get(Calendar.MONTH)+1)+"");
		time.setAttribute("date", calendar.get(Calendar.DATE)<10?"0"+calendar.get(Calendar.DATE):calendar.get(Calendar.DATE)+"");
		time.setAttribute("hour", calendar.get(Calendar.HOUR_OF_DAY)>9?calendar.get(Calendar.HOUR_OF_DAY)+"":"0"+calendar.get(Calendar.HOUR_OF_DAY));
		time.setAttribute("minute", calendar.get(Calendar.MINUTE)>9?calendar.get(Calendar.MINUTE)+"":"0"+calendar.get(Calendar.MINUTE));
		time.setAttribute("tz", tz + "");
		ctl.appendChild(time);
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取时间
	 * 
	 * 2.参数说明：@t 单位为秒，从1970年起。 @tz 时区
	 *************************************************************/
	public void GetTime(final EcoRobotResponseListener<DeviceTime> ecoRobotResponseListener) {
		// The reply carries t and tz as attributes of the ctl itself, not of a child.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetTime");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					DeviceTime time = new DeviceTime();
					// t must be a decimal number of seconds for Long.valueOf; tz is passed on as
					// the raw string.
					time.time = Long.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "t"));
					time.tz = DomUtils.getInstance().getNodeAttribute(ctl, "tz");
					ecoRobotResponseListener.onResult(time);
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取电池信息
	 * 
	 * 2.参数说明：
	 *       2.1  @power 电池电量
	 *************************************************************/
	public void GetBatteryInfo(final EcoRobotResponseListener<String> ecoRobotResponseListener) {
		// getCtlWithTd builds the ctl, and "BatteryInfo" is passed where the id-tagged requests
		// pass an empty string.
		Element ctl = DomUtils.getInstance().getCtlWithTd("GetBatteryInfo");
		iotXmppDevice.SendCtlWithCb(ctl, "", "BatteryInfo", timeout, maxRetry,
				new SendCtlListener() {

					@Override
					public void onReceiveCtl(Element ctl) {
						// There is no isOK check here: power is read from the reply's first child,
						// and the listener is called without a null check, so callers must pass
						// one.
						String power = DomUtils.getInstance()
								.getNodeAttribute(ctl.getFirstChild(), "power");
						ecoRobotResponseListener.onResult(power);
					}

					@Override
					public void onErr(int errCode, String errDes) {
						ecoRobotResponseListener.onErr(errCode, errDes);
					}
				});
	}

	/*************************************************************
	 * 1.接口说明： 设备移动
	 * 
	 * 2.参数说明：@action：动作名称
	 *************************************************************/
	public void Move(MoveAction moveAction) {
		// No id, callback or retry: the caller gets no result or error for this command.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "Move");
		Element move = doc.createElement("move");
		move.setAttribute("action", moveAction.getValue());
		ctl.appendChild(move);
		iotXmppDevice.SendCtl(ctl);
	}

	/*************************************************************
	 * 1.接口说明： 获取充电状态
	 * 
	 * 2.参数说明：
	 *          2.1  @type 状态类型
	 *************************************************************/
	public void GetChargeState(final EcoRobotResponseListener<ChargeState> ecoRobotResponseListener) {
		Element ctl = DomUtils.getInstance().getCtlWithTd("GetChargeState");
		iotXmppDevice.SendCtlWithCb(ctl, "", "ChargeState", timeout, maxRetry,
				new SendCtlListener() {

					@Override
					public void onReceiveCtl(Element ctl) {

						// The state is the type attribute of the reply's first child, mapped
						// through ChargeState.getEnum; as in GetBatteryInfo, the listener is used
						// without a null check.
						ecoRobotResponseListener.onResult(ChargeState.getEnum((DomUtils.getInstance()
								.getNodeAttribute(ctl.getFirstChild(), "type"))));
					}

					@Override
					public void onErr(int errCode, String errDes) {
						ecoRobotResponseListener.onErr(errCode, errDes);
					}
				});
	}

	/*************************************************************
	 * 1.接口说明： 控制机器人回充，停止回充
	 * 
	 * 2.参数说明：
	 *          2.1  @go true:回充 false:停止回充
	 *************************************************************/
	public void Charge(boolean go, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = DomUtils.getInstance().getCtlWithTd("Charge");
		Element charge = doc.createElement("charge");
		// true sends type "go" and false sends "stopGo".
		charge.setAttribute("type", go ? "go" : "stopGo");
		ctl.appendChild(charge);
		iotXmppDevice.SendCtlWithCb(ctl, "", "ChargeState", timeout, maxRetry,
				new SendCtlListener() {

					@Override
					public void onReceiveCtl(Element ctl) {
						// Any reply counts as success because ret is not checked, so only
						// transport errors reach onErr.
						if (ecoRobotResponseListener != null) {
							ecoRobotResponseListener.onResult("");
						}
					}

					@Override
					public void onErr(int errCode, String errDes) {
						if (ecoRobotResponseListener != null) {
							ecoRobotResponseListener.onErr(errCode, errDes);
						}
					}
				});
	}

	/*************************************************************
	 * 1.接口说明： 软件版本号
	 * 
	 * 2.参数说明：@name 软件名字，为空时为 FW(固件版本)
	 *************************************************************/
	public void GetVersion(final String name, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
		Element ctl = DomUtils.getInstance().getCtlWithTd("GetVersion");
		// An empty or null name asks for "FW"; the callback recomputes the same default to match
		// the reply.
		ctl.setAttribute("name", TextUtils.isEmpty(name) ? "FW" : name);
		iotXmppDevice.SendCtlWithCb(ctl, "", "version", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				// Scans the reply's children for the first whose name attribute equals the
				// requested name and returns its text content. If none matches, or there are no
				// children, the result is an empty string rather than an error. Asking for "FW"
				// with children named "HW" and "FW" returns the second child's text.
				NodeList nodeList = ctl.getChildNodes();
				if (nodeList != null && nodeList.getLength() > 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						if ((TextUtils.isEmpty(name) ? "FW" : name).equals(DomUtils.getInstance().getNodeAttribute(
								nodeList.item(i), "name"))) {
							ecoRobotResponseListener.onResult(nodeList.item(i).getTextContent());
							return;
						}
					}
					ecoRobotResponseListener.onResult("");
				} else {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}

		});
	}

	/*************************************************************
	 * 1.接口说明： 获取组件生命周期
	 * 
	 * 2.参数说明： @ComponentType：组件类型
	 *************************************************************/
	public void GetLifeSpan(ComponentType componentType,
			final EcoRobotResponseListener<ComponentLifespan> ecoRobotResponseListener) {
		// Sent without an id attribute; "LifeSpan" is passed where the id-tagged requests pass an
		// empty string.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "GetLifeSpan");
		ctl.setAttribute("type", componentType.getValue());
		iotXmppDevice.SendCtlWithCb(ctl, "", "LifeSpan", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ComponentLifespan spaninfo = new ComponentLifespan();
					try {
						// Spaces are stripped from the reply's type before the enum lookup, so "a
						// b" is looked up as "ab". val fills left and total fills total; a
						// non-numeric value becomes a comErr carrying the exception message, and
						// no result is sent.
						spaninfo.type = ComponentType.getEnum(DomUtils.getInstance()
								.getNodeAttribute(ctl, "type").replace(" ", ""));
						spaninfo.left = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "val"));
						spaninfo.total = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
					} catch (Exception e) {
						e.printStackTrace();
						if (ecoRobotResponseListener != null) {
							ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
						}
						return;
					}
					ecoRobotResponseListener.onResult(spaninfo);
				}

			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 重置组件生命周期
	 * 
	 * 2.参数说明：返回组件生命周期 @ComponentType 组件类型
	 *************************************************************/
	public void ResetLifeSpan(final ComponentType componentType,
			final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "SetLifeSpan");
		ctl.setAttribute("type", componentType.getValue());
		// val is always 100 here. The reply is parsed into a ComponentLifespan as in GetLifeSpan,
		// except that spaces are not stripped from type.
		ctl.setAttribute("val", 100 + "");
		iotXmppDevice.SendCtlWithCb(ctl, "", "LifeSpan", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				// The reply is not checked with isOK. Parse failures are reported as comErr.
				ComponentLifespan spaninfo = new ComponentLifespan();
				try {
					spaninfo.type = ComponentType
							.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
					spaninfo.left = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "val"));
					spaninfo.total = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
				} catch (Exception e) {
					e.printStackTrace();
					if (ecoRobotResponseListener != null) {
						ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
					}
					return;
				}
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onResult(spaninfo);
				}

			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 重置组件生命周期
	 * 
	 * 2.参数说明：@ComponentType 组件类型
	 *************************************************************/
	public void ResetLifeSpan_with_id(final ComponentType componentType,
			final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// Same SetLifeSpan command with val 100, but tagged with an id and checked through isOK;
		// the listener receives an empty string rather than a parsed lifespan.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetLifeSpan");
		ctl.setAttribute("type", componentType.getValue());
		ctl.setAttribute("val", 100 + "");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}

			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取设备日志
	 * 
	 * 2.参数说明： @count 日志条数
	 *************************************************************/
	public void GetLogs(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
		// count is sent as given, but the reply is read as one entry from the ctl's own evt and t
		// attributes, so the list holds at most one element.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "GetLog");
		ctl.setAttribute("count", count + "");
		iotXmppDevice.SendCtlWithCb(ctl, "", "Log", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				ArrayList<DeviceLog> logs = new ArrayList<DeviceLog>();
				DeviceLog w = new DeviceLog();
				String evt = DomUtils.getInstance().getNodeAttribute(ctl, "evt");
				String time = DomUtils.getInstance().getNodeAttribute(ctl, "t");
				try {
					w.event = LogEvent.getEnum(evt);
					// t is taken directly as a number; if parsing fails and a listener exists, it
					// gets comErr and no result.
					w.time = Long.valueOf(time);
					logs.add(w);
				} catch (Exception e) {
					e.printStackTrace();
					if (ecoRobotResponseListener != null) {
						ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
						return;
					}
				}
				ecoRobotResponseListener.onResult(logs);

			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/**
	 * Differs from GetLogs only in the time field: it reads "time" as a "yyyy-MM-dd HH:mm" string
	 * instead of "t" as a number.
	 */
	public void GetLogs_old(int count, EcoRobotResponseListener<ArrayList<DeviceLog>> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "GetLog");
		ctl.setAttribute("count", count + "");
		iotXmppDevice.SendCtlWithCb(ctl, "", "Log", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				ArrayList<DeviceLog> logs = new ArrayList<DeviceLog>();
				DeviceLog w = new DeviceLog();
				String evt = DomUtils.getInstance().getNodeAttribute(ctl, "evt");
				String time = DomUtils.getInstance().getNodeAttribute(ctl, "time");
				// SimpleDateFormat parses in the default time zone, and getTime() yields
				// milliseconds, whereas GetLogs stores t exactly as received.
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					w.event = LogEvent.getEnum(evt);
					w.time = format.parse(time).getTime();
					logs.add(w);
				} catch (Exception e) {
					e.printStackTrace();
					if (ecoRobotResponseListener != null) {
						ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
						return;
					}
				}
				ecoRobotResponseListener.onResult(logs);

			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 清除设备日志
	 * 
	 * 2.参数说明：
	 *************************************************************/
	public void EmptyLog(EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "EmptyLog");
		// Sent with a retry count of 0 rather than maxRetry.
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取定时表
	 * 
	 * 2.参数说明：
	 * 
	 *************************************************************/
	public void GetSched(final EcoRobotResponseListener<ArrayList<Schedule>> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetSched");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				// A reply with a failing ret stops here; isOK has already reported it.
				if (!isOK(ctl, ecoRobotResponseListener)) return;
				NodeList nodeList = ctl.getChildNodes();
				ArrayList<Schedule> stimeinfos = new ArrayList<Schedule>();
				// Each child becomes one Schedule read from the short attributes n, o, t, r and f,
				// which differ from the name, on, time and repeat attributes that AddSched sends.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Schedule stimeinfo = new Schedule();
					Node item = nodeList.item(i);
					stimeinfo.name = DomUtils.getInstance().getNodeAttribute(item, "n");
					// Only "1" reads as on; any other value, including a missing attribute, gives
					// false.
					stimeinfo.on = "1".equals(DomUtils.getInstance().getNodeAttribute(item, "o"));
					String time = DomUtils.getInstance().getNodeAttribute(item, "t");
					try {
						// t is split on ":", so "07:30" gives hour 7 and minute 30. A malformed
						// time only prints the stack trace, and the entry is still added with hour
						// and minute at their defaults.
						stimeinfo.hour = Integer.valueOf(time.split(":")[0]);
						stimeinfo.minute = Integer.valueOf(time.split(":")[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					stimeinfo.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(item, "r"));
					stimeinfo.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(item, "f"));
					stimeinfos.add(stimeinfo);
				}
				ecoRobotResponseListener.onResult(stimeinfos);
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 增加定时表
	 * 
	 * 2.参数说明：
	 * 
	 *************************************************************/
	public void AddSched(Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// Builds ctl(AddSched) > sched > ctl(td Clean) > clean(type auto), so every schedule added
		// here carries an embedded auto Clean command; it is sent with a retry count of 0.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "AddSched");
		Element child = doc.createElement("ctl");
		child.setAttribute("td", "Clean");
		Element clean = doc.createElement("clean");
		clean.setAttribute("type", "auto");
		child.appendChild(clean);// 增加子节点

		Element sched = doc.createElement("sched");
		sched.setAttribute("name", schedule.name);
		sched.setAttribute("on", schedule.on ? "1" : "0");
		// Hour and minute are zero-padded to two digits, so 7 and 5 become "07:05"; repeat is
		// encoded by Day.getWeekStr.
		sched.setAttribute("time", (schedule.hour < 10 ? "0" + schedule.hour : String.valueOf(schedule.hour)) + ":"
				+ (schedule.minute < 10 ? "0" + schedule.minute : String.valueOf(schedule.minute)));
		sched.setAttribute("repeat", Day.getWeekStr(schedule.repeat));
		sched.appendChild(child);

		ctl.appendChild(sched);

		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 修改定时表
	 * 
	 * 2.参数说明：
	 * 
	 *************************************************************/
	public void ModSched(String name, Schedule schedule, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// name goes on the outer ModSched element and schedule.name on the inner sched, so the two
		// can differ. The sched body is built as in AddSched, but sending goes through
		// simpleResponse with maxRetry.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "ModSched");

		Element child = doc.createElement("ctl");
		child.setAttribute("td", "Clean");
		Element clean = doc.createElement("clean");
		clean.setAttribute("type", "auto");
		child.appendChild(clean);// 增加子节点

		Element sched = doc.createElement("sched");
		sched.setAttribute("name", schedule.name);
		sched.setAttribute("on", schedule.on ? "1" : "0");
		sched.setAttribute("time", (schedule.hour < 10 ? "0" + schedule.hour : schedule.hour + "") + ":"
				+ (schedule.minute < 10 ? "0" + schedule.minute : schedule.minute + ""));
		sched.setAttribute("repeat", Day.getWeekStr(schedule.repeat));
		sched.appendChild(child);// 增加子节点

		// The ModSched wrapper sits between the ctl and the sched, unlike AddSched, where sched is
		// a direct child of the ctl.
		Element modSched = doc.createElement("ModSched");
		modSched.setAttribute("name", name);
		modSched.appendChild(sched);
		ctl.appendChild(modSched);
		simpleResponse(ctl, ecoRobotResponseListener);
	}

	/*************************************************************
	 * 1.接口说明： 删除定时表
	 * 
	 * 2.参数说明：
	 * 
	 *************************************************************/
	public void DelSched(String name, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		// Only the name is sent, on a DelSched child, and simpleResponse handles the reply.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "DelSched");
		Element del = doc.createElement("DelSched");
		del.setAttribute("name", name);
		ctl.appendChild(del);
		simpleResponse(ctl, ecoRobotResponseListener);
	}

	/*************************************************************
	 * 1.接口说明： 设备清洁
	 * 
	 * 2.参数说明： 2.1：@type 清洁类型 2.2：@speed 清洁速度
	 *************************************************************/
	public void Clean(CleanType cleanType, CleanSpeed cleanSpeed, CleanAction cleanAction,
			final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "Clean");
		Element clean = doc.createElement("clean");

		// A null type, speed or action leaves that attribute out of the clean element, rather than
		// sending an empty value.
		if (cleanType != null) {
			clean.setAttribute("type", cleanType.getValue());
		}

		if (cleanSpeed != null) {
			clean.setAttribute("speed", cleanSpeed.getValue());
		}

		if (cleanAction != null) {
			clean.setAttribute("act", cleanAction.getValue());
		}
		ctl.appendChild(clean);
		// Sent without an id and with a retry count of 0; "CleanReport" is passed where the
		// id-tagged requests pass an empty string.
		iotXmppDevice.SendCtlWithCb(ctl, "", "CleanReport", timeout, 0, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					// Only type and speed are read from the first child. Status and reasons, which
					// parseCtl reads from CleanReport messages, stay unset, and a reply with no
					// child yields an empty CleanState.
					Node firstChild = ctl.getFirstChild();
					CleanState cleanState = new CleanState();
					if (firstChild != null) {
						cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(
								firstChild, "type"));
						cleanState.speed = CleanSpeed.getEnum(DomUtils
								.getInstance().getNodeAttribute(firstChild, "speed"));
					}
					if (ecoRobotResponseListener != null) {
						ecoRobotResponseListener.onResult(cleanState);
					}
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}

			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取设备清洁状态
	 * 
	 * 2.参数说明： 2.1：@type 清洁类型 2.2：@speed 清洁速度
	 *************************************************************/
	public void GetCleanState(final EcoRobotResponseListener<CleanState> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("td", "GetCleanState");
		iotXmppDevice.SendCtlWithCb(ctl, "", "CleanReport", timeout, maxRetry,
				new SendCtlListener() {

					@Override
					public void onReceiveCtl(Element ctl) {
						if (!isOK(ctl, ecoRobotResponseListener)) return;
						// Parses the reply the same way Clean does: type and speed from the first
						// child, or an empty CleanState when there is none.
						Node firstChild = ctl.getFirstChild();
						CleanState cleanState = new CleanState();
						if (firstChild != null) {
							cleanState.type = CleanType.getEnum(DomUtils.getInstance()
									.getNodeAttribute(firstChild, "type"));
							cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance()
									.getNodeAttribute(firstChild, "speed"));
						}
						if (ecoRobotResponseListener != null) {
							ecoRobotResponseListener.onResult(cleanState);
						}
					}

					@Override
					public void onErr(int errCode, String errDes) {
						if (ecoRobotResponseListener != null) {
							ecoRobotResponseListener.onErr(errCode, errDes);
						}

					}
				});
	}

	/*************************************************************
	 * 1.接口说明： 获取设备统计数据
	 *************************************************************/
	public void GetCleanSum(final EcoRobotResponseListener<CleanSum> ecoRobotResponseListener) {
		// Without a listener the request is not sent at all.
		if (ecoRobotResponseListener == null) {
			return;
		}
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetCleanSum");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (!isOK(ctl, ecoRobotResponseListener)) return;
				CleanSum cleanSum = new CleanSum();
				try {
					// A missing or empty c, a or l counts as 0, so c="12" with no a gives count 12
					// and cleanedArea 0. A non-numeric value only prints the stack trace; fields
					// parsed before it keep their values, the rest keep their defaults, and the
					// result is still delivered.
					String c = DomUtils.getInstance().getNodeAttribute(ctl, "c");
					cleanSum.count = Integer.valueOf(TextUtils.isEmpty(c) ? "0": c);
					String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
					cleanSum.cleanedArea = Integer.valueOf(TextUtils.isEmpty(a) ? "0": a);
					String l = DomUtils.getInstance().getNodeAttribute(ctl, "l");
					cleanSum.lastTime = Long.valueOf(TextUtils.isEmpty(l) ? "0": l);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ecoRobotResponseListener.onResult(cleanSum);
			}

			@Override
			public void onErr(int errCode, String errDes) {
				ecoRobotResponseListener.onErr(errCode, errDes);
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取设备清洁日志状态
	 * 
	 * 2.参数说明： 
	 *************************************************************/
	public void GetCleanLogs(int count, final EcoRobotResponseListener<ArrayList<CleanStatistics>> ecoRobotResponseListener) {
		// count is sent as given, and the reply holds one child per clean record.
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetCleanLogs");
		ctl.setAttribute("count", count + "");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ArrayList<CleanStatistics> logs = new ArrayList<CleanStatistics>();
					NodeList childNodes = ctl.getChildNodes();
					for (int i = 0; i < childNodes.getLength(); i++) {
						Node node = childNodes.item(i);
						CleanStatistics cleanStatistics = new CleanStatistics();
						// a, s and l are parsed in that order, so a bad a leaves s and l unparsed
						// too. Only NumberFormatException is caught, and the record is still added
						// with t and f mapped through their enums.
						try {
							cleanStatistics.cleanedArea = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(node, "a"));
							cleanStatistics.startCleanTimestamp = Long.valueOf(DomUtils.getInstance().getNodeAttribute(node, "s"));
							cleanStatistics.lastTime = Long.valueOf(DomUtils.getInstance().getNodeAttribute(node, "l"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						cleanStatistics.trigger = Trigger.getEnum(DomUtils.getInstance().getNodeAttribute(node, "t"));
						cleanStatistics.cleanStopReason = CleanStopReason.getEnum(DomUtils.getInstance().getNodeAttribute(node, "f"));
						logs.add(cleanStatistics);
					}
					ecoRobotResponseListener.onResult(logs);
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取设备错误
	 * 
	 * 2.参数说明：
	 * 
	 *************************************************************/
	public void GetError(final EcoRobotResponseListener<ArrayList<DeviceErr>> ecoRobotResponseListener) {
		// Returns before sending when there is no listener, as GetCleanSum and GetBlockTime also
		// do.
		if (ecoRobotResponseListener == null) {
			return;
		}
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetError");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
			
			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ArrayList<DeviceErr> errs=new ArrayList<DeviceErr>();
					// errs is a comma-separated list. Each part goes through DeviceErr.getEnum,
					// and parts that map to null are dropped, so "x,y" with only x known yields
					// one entry; an empty or missing errs yields an empty list, not an error.
					String err=DomUtils.getInstance().getNodeAttribute(ctl, "errs");
					if (!TextUtils.isEmpty(err)&&err.split(",").length>0) {
						for (String string : err.split(",")) {
							DeviceErr deviceErr=DeviceErr.getEnum(string);
							if (deviceErr!=null) {
								errs.add(deviceErr);
							}
						}
					}
					ecoRobotResponseListener.onResult(errs);
				}
			}
			
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 播放声音
	 * 
	 * 2.参数说明：@sid：音频ID
	 *************************************************************/
	public void PlaySound(String sid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "PlaySound");
		ctl.setAttribute("sid", sid);
		// sid is sent unchanged, with a retry count of 0.
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, 0, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 获取机器人的禁区时间
	 * 
	 * 2.参数说明：返回第一个时间段，没有时返回空的 BlockTime
	 *************************************************************/
	public void GetBlockTime(final EcoRobotResponseListener<BlockTime> ecoRobotResponseListener) {
		if (ecoRobotResponseListener == null) {
			return;
		}
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetBlockTime");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					// Every child is parsed, but only the first period is returned; with no
					// children the listener gets a new BlockTime with its default fields.
					ArrayList<BlockTime> blockTimes = new ArrayList<BlockTime>();
					BlockTime blockTime=new BlockTime();
					NodeList Bts = ctl.getChildNodes();
					for (int i = 0; i < Bts.getLength(); i++) {
						Node node = Bts.item(i);
						String sh = DomUtils.getInstance().getNodeAttribute(node, "sh");
						String sm = DomUtils.getInstance().getNodeAttribute(node, "sm");
						String eh = DomUtils.getInstance().getNodeAttribute(node, "eh");
						String em = DomUtils.getInstance().getNodeAttribute(node, "em");
						BlockTime bt = new BlockTime();
						// One non-numeric sh, sm, eh or em in any child ends the whole reply with
						// comErr, and no result is delivered.
						try {
							bt.startHour = Integer.valueOf(sh);
							bt.startMinute = Integer.valueOf(sm);
							bt.endHour = Integer.valueOf(eh);
							bt.endMinute = Integer.valueOf(em);
							blockTimes.add(bt);
						} catch (Exception e) {
							e.printStackTrace();
							if (ecoRobotResponseListener != null) {
								ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
							}
							return;
						}
					}
					if (blockTimes.size()>0) {
						blockTime=blockTimes.get(0);
					}
					ecoRobotResponseListener.onResult(blockTime);
				}
			}

			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 设置机器人禁区时间
	 * 
	 * 2.参数说明：@ blockTime 开始、结束的时和分
	 *************************************************************/
	public void SetBlockTime(BlockTime blockTime, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetBlockTime");

		Element bt = doc.createElement("bt");
		// A null blockTime still sends an empty bt element. Values are not zero-padded, so hour 8
		// is sent as "8".
		if (blockTime != null) {
			bt.setAttribute("sh", blockTime.startHour + "");
			bt.setAttribute("sm", blockTime.startMinute + "");
			bt.setAttribute("eh", blockTime.endHour + "");
			bt.setAttribute("em", blockTime.endMinute + "");
		}

		ctl.appendChild(bt);
		simpleResponse(ctl, ecoRobotResponseListener);
	}

	/*************************************************************
	 * 1.接口说明： 获取机器人开关
	 * 
	 * 2.参数说明：@ type 开关类型，返回 on 为 1 时为开
	 *************************************************************/
	public void GetOnOff(SwitchType type, final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetOnOff");
		ctl.setAttribute("t", type.getValue());
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {

			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					// Only "1" maps to true; a missing, empty or other value gives false.
					String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
					boolean result=false;
					if (!TextUtils.isEmpty(on)) {
						if ("1".equals(on)) {
							result=true;
						}
					}
					ecoRobotResponseListener.onResult(result);
				}
			}

			// Transport errors for this request, including a timeout, are passed to the listener.
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/*************************************************************
	 * 1.接口说明： 设置机器人开关
	 * 
	 * 2.参数说明：@ type 开关类型 @ bOn 1开 0关
	 *************************************************************/
	public void SetOnOff(SwitchType type, boolean bOn, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "SetOnOff");
		ctl.setAttribute("t", type.getValue());
		// bOn is sent as "1" or "0", the same encoding GetOnOff reads back.
		ctl.setAttribute("on", bOn ? "1" : "0");
		simpleResponse(ctl, ecoRobotResponseListener);
	}

	/**
	 * 获取水箱信息
	 * @param ecoRobotResponseListener
	 */
	public void GetWaterBoxInfo(final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
		Element ctl = doc.createElement("ctl");
		ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ctl.setAttribute("td", "GetWaterBoxInfo");
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
			
			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
					// TextUtils.equals accepts a null on and returns false for it; only "1" gives
					// true.
					ecoRobotResponseListener.onResult(TextUtils.equals("1", on));
				}
			}
			
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/**
	 * 设置水量
	 * @param permeabilityValue
	 * @param ecoRobotResponseListener
	 */
	public void SetWaterPermeability(int permeabilityValue, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ecoRobotCtl = doc.createElement("ctl");
		ecoRobotCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ecoRobotCtl.setAttribute("td", "SetWaterPermeability");
		// permeabilityValue is sent as a decimal string in v, the attribute GetWaterPermeability
		// reads back.
		ecoRobotCtl.setAttribute("v", permeabilityValue+"");
		simpleResponse(ecoRobotCtl, ecoRobotResponseListener);
	}
	
	/**
	 * 获取水量
	 * @param ecoRobotResponseListener
	 */
	public void GetWaterPermeability(final EcoRobotResponseListener<Integer> ecoRobotResponseListener) {
		Element ecoRobotCtl = doc.createElement("ctl");
		ecoRobotCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ecoRobotCtl.setAttribute("td", "GetWaterPermeability");
		iotXmppDevice.SendCtlWithCb(ecoRobotCtl, "", "", timeout, maxRetry, new SendCtlListener() {
			
			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					// v must hold a decimal integer for Integer.valueOf.
					int permeabilityValue = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "v"));
					ecoRobotResponseListener.onResult(permeabilityValue);
				}
			}
			
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}

	/**
	 * 设置清洁速度
	 * @param cleanSpeed
	 * @param ecoRobotResponseListener
	 */
	public void SetCleanSpeed(CleanSpeed cleanSpeed, EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		Element ecoRobotCtl = doc.createElement("ctl");
		ecoRobotCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ecoRobotCtl.setAttribute("td", "SetCleanSpeed");
		// cleanSpeed must be non-null, since getValue() is called on it directly.
		ecoRobotCtl.setAttribute("speed", cleanSpeed.getValue());
		simpleResponse(ecoRobotCtl, ecoRobotResponseListener);
	}
	
	/**
	 * 获取清洁速度
	 * @param ecoRobotResponseListener
	 */
	public void GetCleanSpeed(final EcoRobotResponseListener<CleanSpeed> ecoRobotResponseListener) {
		Element ecoRobotCtl = doc.createElement("ctl");
		ecoRobotCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
		ecoRobotCtl.setAttribute("td", "GetCleanSpeed");
		iotXmppDevice.SendCtlWithCb(ecoRobotCtl, "", "", timeout, maxRetry, new SendCtlListener() {
			
			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					// speed is read from the ctl itself, whereas GetCleanState reads it from the
					// first child.
					CleanSpeed cleanSpeed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "speed"));
					ecoRobotResponseListener.onResult(cleanSpeed);
				}
			}
			
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
	}
	
	/**
	 * Shared sender for commands whose reply only reports success or failure. It uses timeout and
	 * maxRetry, delivers an empty-string result once isOK accepts the reply, and passes transport
	 * errors to onErr when a listener exists.
	 */
	protected void simpleResponse(Element ctl, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		iotXmppDevice.SendCtlWithCb(ctl, "", "", timeout, maxRetry, new SendCtlListener() {
			
			@Override
			public void onReceiveCtl(Element ctl) {
				if (isOK(ctl, ecoRobotResponseListener)) {
					ecoRobotResponseListener.onResult("");
				}
			}
			
			@Override
			public void onErr(int errCode, String errDes) {
				if (ecoRobotResponseListener != null) {
					ecoRobotResponseListener.onErr(errCode, errDes);
				}
			}
		});
		
	}

	/**
	 * Decides whether a reply may be parsed. With a listener, a reply passes unless it has a ret
	 * attribute other than "ok", so a reply without ret counts as success. Without a listener, the
	 * reply is forwarded and false is returned, so callers that call onResult after true always
	 * have a non-null listener.
	 */
	protected boolean isOK(Element ctl, EcoRobotResponseListener ecoRobotResponseListener) {
		if (ecoRobotResponseListener != null) {
			if (ctl.hasAttribute("ret")) {
				if (!"ok".equals(DomUtils.getInstance().getNodeAttribute(ctl, "ret"))) {
					String errno = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
					// No errno gives onErr(comErr, "fail"). With errno, the code is parsed as an
					// integer and the text is "fail", or "{'admin':'x'}" when admin="x" is
					// present.
					String errStr = "fail";
					if (TextUtils.isEmpty(errno)) {
						ecoRobotResponseListener.onErr(ErrCode.comErr, errStr);
					} else {
						if (ctl.hasAttribute("admin")) {
							errStr = "{'admin':'" + DomUtils.getInstance().getNodeAttribute(ctl, "admin")
									+ "'}";
						}
						// A non-numeric errno only prints the stack trace, so the listener gets no
						// callback for that reply, though false is still returned.
						try {
							ecoRobotResponseListener.onErr(Integer.valueOf(errno), errStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			}
		} else {
			// 没有回调时交给设备监听处理
			if (deviceListener != null) {
				// This runs the reply through parseCtl, so a reply whose td matches one of its
				// branches reaches the EcoRobotListener as an event.
				deviceListener.onRecevieCtl(ctl);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Dispatches a ctl on its td attribute to the matching EcoRobotListener callback. A null ctl,
	 * a null listener, or a missing or empty td is ignored, and an unmatched td goes to
	 * onRecevieCtl unchanged.
	 */
	public void parseCtl(Element ctl, EcoRobotListener ecoRobotListener) {
		if (ctl == null || ecoRobotListener == null) {
			return;
		}
		String action = "";
		if (ctl.hasAttribute("td")) {
			action = ctl.getAttribute("td");
		}
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if ("BatteryInfo".equals(action)) {
			// 收到电池信息
			Node firstChild = ctl.getFirstChild();
			// Battery and charge-state messages carry their data on the first child; a message
			// without one produces no callback.
			if (firstChild != null) {
				String power = DomUtils.getInstance().getNodeAttribute(firstChild, "power");
				ecoRobotListener.onBatteryInfo(power);
			}
		} else if ("PowerOff".equals(action)) {
			// 收到关机事件报告
			PowerOffReason powerOffReason = PowerOffReason.getEnum(DomUtils.getInstance().getNodeAttribute(
					ctl, "r"));
			// r is mapped through PowerOffReason, while i is passed on as the raw string.
			ecoRobotListener.onPowerOff(DomUtils.getInstance().getNodeAttribute(ctl, "i"), powerOffReason);
		} else if (action.equals("ChargeState")) {
			// 充电状态
			Node firstChild = ctl.getFirstChild();
			if (firstChild != null) {
				// type maps to ChargeState and r to ChargeGoingReason, both read from the same
				// first child.
				ecoRobotListener
						.onChargeState(ChargeState.getEnum(DomUtils.getInstance().getNodeAttribute(firstChild,
								"type")), ChargeGoingReason.getEnum(DomUtils.getInstance()
								.getNodeAttribute(firstChild, "r")));
			}
		} else if ("LifeSpan".equals(action)) {
			// Parsed like a GetLifeSpan reply but without stripping spaces from type; a
			// non-numeric val or total drops the message after printing the stack trace.
			try {
				ComponentLifespan spaninfo = new ComponentLifespan();
				spaninfo.type = ComponentType.getEnum(DomUtils.getInstance().getNodeAttribute(ctl, "type"));
				spaninfo.left = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "val"));
				spaninfo.total = Integer.valueOf(DomUtils.getInstance().getNodeAttribute(ctl, "total"));
				ecoRobotListener.onLifeSpan(spaninfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("CleanReport".equals(action)) {
			// 收到作业状态报告
			Node firstChild = ctl.getFirstChild();
			if (firstChild != null) {
				CleanState cleanState = new CleanState();
				cleanState.type = CleanType.getEnum(DomUtils.getInstance().getNodeAttribute(firstChild, "type"));
				cleanState.speed = CleanSpeed.getEnum(DomUtils.getInstance().getNodeAttribute(firstChild,
						"speed"));
				cleanState.status = CleanStatus.getEnum(DomUtils.getInstance().getNodeAttribute(
						firstChild, "st"));
				// rsn is read as a stop reason only for HALTED and as a start reason only for
				// CLEANNING; for any other or unknown status, neither reason is set.
				if (cleanState.status != null) {
					if (CleanStatus.HALTED == cleanState.status) {
						cleanState.stopReason = CleanStopReason.getEnum(DomUtils.getInstance()
								.getNodeAttribute(firstChild, "rsn"));
					} else if (CleanStatus.CLEANNING == cleanState.status) {
						cleanState.startReason = CleanStartReason.getEnum(DomUtils.getInstance()
								.getNodeAttribute(firstChild, "rsn"));
					}
				}
				ecoRobotListener.onCleanReport(cleanState);
			}
		} else if ("Sched2".equals(action)) {
			NodeList nodeList = ctl.getChildNodes();
			ArrayList<Schedule> stimeinfos = new ArrayList<Schedule>();
			// GetSched keeps an entry with a malformed t at default hour and minute, but here the
			// whole item sits inside the try, so such an entry is left out of the list.
			for (int i = 0; i < nodeList.getLength(); i++) {
				// 解析失败的定时项跳过
				try {
					Schedule stimeinfo = new Schedule();
					Node item = nodeList.item(i);
					stimeinfo.name = DomUtils.getInstance().getNodeAttribute(item, "n");
					stimeinfo.on = "1".equals(DomUtils.getInstance().getNodeAttribute(item, "o"));
					String time = DomUtils.getInstance().getNodeAttribute(item, "t");
					stimeinfo.hour = Integer.valueOf(time.split(":")[0]);
					stimeinfo.minute = Integer.valueOf(time.split(":")[1]);
					stimeinfo.repeat = Day.parseWeeks(DomUtils.getInstance().getNodeAttribute(item, "r"));
					stimeinfo.schedSource = SchedSource.getEnum(DomUtils.getInstance().getNodeAttribute(
							item, "f"));
					stimeinfos.add(stimeinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ecoRobotListener.onSched(stimeinfos);
		} else if ("error".equals(action)) {
			// 设备错误
			String error = DomUtils.getInstance().getNodeAttribute(ctl, "errno");

			// errno without an action attribute is a comma-separated list for onErr; errno with
			// action is a single code for onActionError; a message without errno calls
			// onErr(null).
			if (!TextUtils.isEmpty(error) && ctl.hasAttribute("action")==false) {
				String[] errArray = error.split(",");
				ArrayList<DeviceErr> errs = new ArrayList<DeviceErr>();
				for (String strings : errArray) {
					// Every part is added as whatever DeviceErr.getEnum returns, whereas GetError
					// drops null entries.
					errs.add(DeviceErr.getEnum(strings));
				}
				ecoRobotListener.onErr(errs);
			} else if (!TextUtils.isEmpty(DomUtils.getInstance().getNodeAttribute(ctl, "errno")) && ctl.hasAttribute("action")) {
				String errorCode = DomUtils.getInstance().getNodeAttribute(ctl, "errno");
				// An errno of "5" is reported as 103, and every other code passes unchanged; the
				// code must be a decimal integer for Integer.valueOf.
				errorCode = "5".equals(errorCode)?"103":errorCode;
				String action1 = DomUtils.getInstance().getNodeAttribute(ctl, "action");
				String errorMsg = DomUtils.getInstance().getNodeAttribute(ctl, "error");
				ecoRobotListener.onActionError(Integer.valueOf(errorCode), action1, errorMsg);
			} else {
				ecoRobotListener.onErr(null);
			}
		} else if ("CleanSt".equals(action)) {
			String ca = DomUtils.getInstance().getNodeAttribute(ctl, "a");
			String cs = DomUtils.getInstance().getNodeAttribute(ctl, "s");
			String cl = DomUtils.getInstance().getNodeAttribute(ctl, "l");
			String ct = DomUtils.getInstance().getNodeAttribute(ctl, "t");
			CleanStatistics cleanStatistics = new CleanStatistics();
			// Missing or empty a, s or l become 0, and t goes through Trigger.getEnum even when
			// empty.
			cleanStatistics.cleanedArea = TextUtils.isEmpty(ca) ? 0 : Integer.valueOf(ca);
			cleanStatistics.startCleanTimestamp = TextUtils.isEmpty(cs) ? 0 : Long.valueOf(cs);
			cleanStatistics.lastTime = TextUtils.isEmpty(cl) ? 0 : Long.valueOf(cl);
			cleanStatistics.trigger = Trigger.getEnum(ct);
			
			ecoRobotListener.onCleanStatistics(cleanStatistics);
		} else if ("Pos".equals(action)) {
			// 机器人坐标位置变化
			DevicePosition devicePosition = new DevicePosition();
			String type = DomUtils.getInstance().getNodeAttribute(ctl, "t");
			String p = DomUtils.getInstance().getNodeAttribute(ctl, "p");
			if (!TextUtils.isEmpty(p)) {
				// p holds "x,y"; each part is divided by 10 and offset by 2000, so p="150,-40"
				// gives x 2015.0 and y 1996.0. The angle a is read only when p is present.
				devicePosition.position.x = Float.valueOf(p.split(",")[0]) / 10 + 2000;
				devicePosition.position.y = Float.valueOf(p.split(",")[1]) / 10 + 2000;
				String a = DomUtils.getInstance().getNodeAttribute(ctl, "a");
				if (!TextUtils.isEmpty(a)) {
					devicePosition.angle = Integer.valueOf(a);
				}
			}
			// A t of "p" reports the robot's position. Any other t, including none, reports the
			// charger position, with the angle first copied onto the position object.
			if ("p".equals(type)) {
				ecoRobotListener.onRobotPosionChange(devicePosition);
			} else {
				devicePosition.position.angle = devicePosition.angle;
				ecoRobotListener.onRobotChargePosionChange(devicePosition.position);
			}
		} else if ("evt".equals(action)) {
			// 事件
			String eventType = DomUtils.getInstance().getNodeAttribute(ctl, "e");
			
			// e is mapped through EventType.getEnum and passed on with no further checks.
			ecoRobotListener.onEvent(EventType.getEnum(eventType));
		} else if ("WaterBoxInfo".equals(action)) {
			String on = DomUtils.getInstance().getNodeAttribute(ctl, "on");
			// on is passed as the raw string, whereas GetWaterBoxInfo turns it into a boolean.
			ecoRobotListener.onWaterBoxInfo(on);
		} else {
			// Everything not matched above, including replies forwarded by isOK, reaches
			// onRecevieCtl unchanged.
			ecoRobotListener.onRecevieCtl(ctl);
		}
	}
}
