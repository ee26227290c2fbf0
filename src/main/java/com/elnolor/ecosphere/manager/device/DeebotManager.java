/*
 * Drives one robot, identified by a JID, over broadcast messages. The public do, get, set and move
 * methods build XML ctl commands, mostly through DeviceInfoDocument, and pass them to sendMessage,
 * which broadcasts them for XMPP sending with a random id. Replies come in through the receiver
 * set up in the constructor, are filtered by sender JID, reduced to a ctl document and dispatched
 * by processCtl to the one registered DeebotListener by the root's ret and td attributes. Two
 * Timers run in the background: one repeats an auto-report request every 15 seconds from
 * construction, the other repeats a move command every 2 seconds while a direction is held.
 * CleanReport replies update the cached clean type and speed that the no-argument clean methods
 * read.
 */
package com.elnolor.ecosphere.manager.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.DeviceInfoDocumentConst;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo.ChargerStatus;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo.CleanStatus;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance serves the single JID given to the constructor; every outgoing command is addressed
 * to currentDeebotInfo.getJid(), and incoming messages from any other sender are dropped.
 */
public class DeebotManager {

	private final String LOG_TAG = "qrs-DeebotManager";

	public static final String BROADCAST_BATTERY_ACTION = "deebot_broadcast_action_battery";

	public static final String BROADCAST_BATTERY_EXTRA_KEY = "deebot_broadcast_key_battery";

	public static final String BROADCAST_CHARGESTATUS_ACTION = "deebot_broadcast_action_chargestatus";

	public static final String BROADCAST_CHARGESTATUS_EXTRA_KEY = "deebot_broadcast_key_chargestatus";

	public static final String BROADCAST_CLEANSTATUS_ACTION = "deebot_broadcast_action_cleanstatus";

	public static final String BROADCAST_CLEANSTATUSY_EXTRA_KEY = "deebot_broadcast_key_cleanstatus";

	/**
	 * Interval value sent with every auto-report request; it is a string because
	 * DeviceInfoDocument takes it as a command argument.
	 */
	private final String AUTO_REPORT_INTERVAL = "30";

	private final String TAG = DeebotManager.class.getName();

	private Context context;

	/**
	 * Holds the JID plus the last battery, clean, charger and version values parsed from replies;
	 * processCtl writes into it before notifying the listener.
	 */
	private DeebotInfo currentDeebotInfo;

	private BroadcastMessager toUIMessager;

	/**
	 * Both sends and receives go through this messager: sendMessage broadcasts on it, and its
	 * listener receives every reply, so it must exist before the auto-report timer first fires.
	 */
	private BroadcastMessager toEnginMessager;

	private ArrayList<CleanRecord> cleanRecords = new ArrayList<CleanRecord>();

	/**
	 * Only one listener is kept; registering again replaces it. Until one is registered,
	 * processCtl discards every ctl reply after logging it.
	 */
	private DeebotListener deebotListener;

	/**
	 * Created lazily on the first received message rather than in the constructor.
	 */
	private DocumentHelper documentHelper;

	/**
	 * No method in this class changes it, so every send uses the XMPP channel constant.
	 */
	private int currentTransferChannel = BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP;

	/**
	 * Runs startAutoReport on timer_autoReport's thread, so auto-report sends happen off the
	 * caller's thread.
	 */
	private TimerTask startAutoReportTask;

	private Timer timer_autoReport;

	/**
	 * Read by MyTimeTask on every tick, so changing it alters the command sent on the next tick
	 * without rescheduling.
	 */
	private MoveDirection direction = MoveDirection.PAUSE;

	/**
	 * A cancelled TimerTask cannot be scheduled again, so startDirection always gets a fresh
	 * MyTimeTask after stopDirection has cleared this field.
	 */
	private TimerTask moveTask;

	private Timer timer;

	private CleanType currentCleanType = CleanType.AUTO;

	private CleanSpeed currentCleanSpeed = CleanSpeed.STANDARD;

	public DeebotManager(Context context, String jid) {
		this.context = context;
		this.currentDeebotInfo = new DeebotInfo(jid);
		this.toUIMessager = new BroadcastMessager(context, "ACTION_REFRESH_UI", null);
		// The receiver parses each broadcast, keeps only messages whose root from attribute
		// matches this JID (case-insensitive), hands the raw text to the listener, then extracts
		// the ctl part for processCtl.
		this.toEnginMessager = new BroadcastMessager(context, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER",
				new BroadcastMessager.BroadcastMessagerListener() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (currentDeebotInfo == null) {
							LogUtil.w(LOG_TAG, "null currentDeebotInfo,can not process");
							return;
						}
						// The payload is read from the BROADCAST_MESSAGE extra; a parse failure is
						// printed and leaves recDoc null, which skips all further handling.
						String recMsg = intent.getStringExtra("BROADCAST_MESSAGE");
						LogUtil.i(LOG_TAG, "recMsg:" + recMsg);
						if (documentHelper == null) {
							try {
								documentHelper = new DocumentHelper();
							} catch (TransformerConfigurationException e) {
								e.printStackTrace();
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
						}
						Document recDoc = null;
						try {
							recDoc = documentHelper.createDocument(recMsg);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (recDoc != null) {
							String from = recDoc.getDocumentElement().getAttribute("from");
							LogUtil.i(LOG_TAG,".........from="+from);
							// The JID is lowercased and compared ignoring case, so "Bot@Host" and
							// "bot@host" both match; an empty from attribute never matches a
							// non-empty JID.
							if (currentDeebotInfo.getJid().toLowerCase().equalsIgnoreCase(from)) {
								if (deebotListener != null) {
									// onReceiveMessage sees every message from this robot,
									// including ones with no ctl part, before processCtl runs.
									deebotListener.onReceiveMessage(recMsg);
								}
								// A null result means the message carried no ctl content, so
								// nothing is dispatched beyond onReceiveMessage.
								Document ctlDoc = documentHelper.getCtlDoc(recDoc);
								if (ctlDoc != null) {
									processCtl(ctlDoc);
								}
							} else {
								LogUtil.i(LOG_TAG, from + " is not current deebot, need not process");
							}
						}
					}
				});
		// Scheduled with no delay, so the first auto-report request is sent during construction's
		// timer start and then every 15000 ms until close() cancels it.
		startAutoReportTask = new TimerTask() {
			@Override
			public void run() {
				startAutoReport();
			}
		};
		// The field is always null in a freshly built object, so this always creates the timer
		// here.
		if (timer_autoReport == null) {
			timer_autoReport = new Timer();
		}
		timer_autoReport.schedule(startAutoReportTask, 0, (long) (15 * 1000));
	}

	/**
	 * Restarts the repeating move: stopDirection cancels and nulls both the timer and task, so a
	 * new Timer and MyTimeTask are always created, because a cancelled Timer rejects new tasks.
	 * With delay 0 and period 2000 ms, the first move command goes out at once and then every 2 s.
	 */
	private void startDirection() {
		stopDirection();
		if (moveTask == null) {
			moveTask = new MyTimeTask();
		} else {
			moveTask.cancel();
		}
		if (timer != null) {
			timer.schedule(moveTask, 0, 2 * 1000);
		} else {
			timer = new Timer();
			timer.schedule(moveTask, 0, 2 * 1000);
		}

	}

	/**
	 * Cancelling the Timer also discards its queued tasks; nulling both fields is what makes
	 * startDirection build new ones. It sends nothing to the robot by itself.
	 */
	private void stopDirection() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (moveTask != null) {
			moveTask.cancel();
			moveTask = null;
		}
	}

	/**
	 * Sends a plain clean-control "auto" command with no speed, unlike doAutoClean, which sends a
	 * clean-set command carrying the cached speed.
	 */
	public void doClean() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL, "auto");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * Speed comes from the last CleanReport. UNKNOWN matches neither branch and keeps the
	 * "standard" default, so after a report with an empty speed the command still says "standard".
	 */
	public void doAutoClean() {
		String speed = "standard";
		if (currentCleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (currentCleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "auto", speed);
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * Same speed rule as doAutoClean, with clean type "spot".
	 */
	public void doSpotClean() {
		String speed = "standard";
		if (currentCleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (currentCleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "spot", speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * Same speed rule as doAutoClean, with clean type "border".
	 */
	public void doBorderClean() {
		String speed = "standard";
		if (currentCleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (currentCleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "border", speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * Same speed rule as doAutoClean, with clean type "singleRoom".
	 */
	public void doSingleRoomClean() {
		String speed = "standard";
		if (currentCleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (currentCleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "singleRoom", speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * Unlike the no-argument form, speed starts as null, so a null or UNKNOWN cleanSpeed passes a
	 * null speed to DeviceInfoDocument. A null or empty cleanType becomes "auto".
	 */
	public void doAutoClean(CleanSpeed cleanSpeed, String cleanType) {

		if (TextUtils.isEmpty(cleanType)) {
			cleanType = "auto";
		}

		String speed = null;
		if (cleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (cleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, cleanType, speed);
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * Null or UNKNOWN cleanSpeed leaves speed null in the command arguments.
	 */
	public void doSpotClean(CleanSpeed cleanSpeed) {
		String speed = null;
		if (cleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (cleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "spot", speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * Null or UNKNOWN cleanSpeed leaves speed null in the command arguments.
	 */
	public void doBorderClean(CleanSpeed cleanSpeed) {
		String speed = null;
		if (cleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (cleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "border", speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * An empty cleanType falls back to "singleRoom"; speed follows the same null rule as the other
	 * speed-argument variants.
	 */
	public void doSingleRoomClean(CleanSpeed cleanSpeed, String cleanType) {
		String speed = null;
		if (cleanSpeed == CleanSpeed.STRONG) {
			speed = "strong";
		} else if (cleanSpeed == CleanSpeed.STANDARD) {
			speed = "standard";
		}

		if (TextUtils.isEmpty(cleanType)) {
			cleanType = "singleRoom";
		}
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, cleanType, speed);
		sendMessage(document.getCtlString());
	}

	/**
	 * Uses the same clean-control command as doClean, with "stop" in place of "auto".
	 */
	public void doStopClean() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL, "stop");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	public void doReturnCharge() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_RETURN);
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	public void doStopReturnCharge() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_STOP_REUTN);
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * The command is picked by a numeric code passed straight to DeviceInfoDocument instead of a
	 * DeviceInfoDocumentConst name, with AUTO_REPORT_INTERVAL as its argument.
	 */
	private void startAutoReport() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), 56, AUTO_REPORT_INTERVAL);
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * The move helpers each send one move-control command; MyTimeTask calls them repeatedly, and
	 * "SpinLeft" and "SpinRight" turn in place rather than travel.
	 */
	private void moveLeft() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, "SpinLeft");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	private void moveRight() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, "SpinRight");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	private void moveForward() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, "forward");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	private void moveBack() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, "backward");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * Sends an explicit stop; only moveStopStraight calls it, so the timer-only stop leaves the
	 * robot's last move in effect.
	 */
	private void moveStop() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, "stop");
		String ctlString = document.getCtlString();
		sendMessage(ctlString);
	}

	/**
	 * The direction must be set before startDirection, because the new task sends its first
	 * command at once and reads direction when it runs.
	 */
	public void moveLeftStraight() {
		direction = MoveDirection.LEFT;
		startDirection();
		LogUtil.i(LOG_TAG, "move left");
	}

	public void moveRightStraight() {
		direction = MoveDirection.RIGHT;
		startDirection();
		LogUtil.i(LOG_TAG, "move right");
	}

	public void moveUpStraight() {
		direction = MoveDirection.UP;
		startDirection();
		LogUtil.i(LOG_TAG, "move up");
	}

	public void moveDownStraight() {
		direction = MoveDirection.DOWN;
		startDirection();
		LogUtil.i(LOG_TAG, "move down");
	}

	/**
	 * Stops the repeat first and then sends stop, so no queued tick can send a move after the stop
	 * command.
	 */
	public void moveStopStraight() {
		direction = MoveDirection.PAUSE;
		stopDirection();
		moveStop();
		LogUtil.i(LOG_TAG, "move stop");
	}

	/**
	 * Stops repeating locally without sending a stop command to the robot.
	 */
	public void moveStopStraightTimer() {
		direction = MoveDirection.PAUSE;
		stopDirection();
		LogUtil.i(LOG_TAG, "move stop");
	}

	public void getEnvironmentSetting() {
	}

	/**
	 * Sent as a fixed raw ctl string with a literal id, bypassing DeviceInfoDocument; replies with
	 * td "Map2" reach onGetCleanPicture.
	 */
	public void getCleanPicture() {
		String request = "<ctl id=\"req_id\" td=\"GetMapInfo2\"/>";
		sendMessage(request);
	}

	@SuppressLint("SimpleDateFormat")
	public void syncTime() {
		// sdf is not used below; each date part is formatted separately in the default time zone,
		// with two-digit zero-padded month, day, hour, minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minFormat = new SimpleDateFormat("mm");
		SimpleDateFormat secFormat = new SimpleDateFormat("ss");
		Date nowCal = new Date();
		String y = yearFormat.format(nowCal).toString();
		String m = monthFormat.format(nowCal).toString();
		String d = dayFormat.format(nowCal).toString();
		String h = hourFormat.format(nowCal).toString();
		String min = minFormat.format(nowCal).toString();
		String s = secFormat.format(nowCal).toString();
		// raw offset in minutes, without daylight saving time
		long timeZoneBySecond = TimeZone.getDefault().getRawOffset() / (1000 * 60);
		// Whole hours by integer division, made positive so the sign is added once in text. UTC+8:
		// 28800000 ms gives 480 minutes, 8, "8". UTC-5: -300 minutes gives -5, negated to 5, then
		// "-5". UTC+5:30: 330 / 60 truncates to 5, so "5" is sent.
		long timeZone = timeZoneBySecond / 60;
		if (timeZoneBySecond < 0) {
			timeZone = 0 - timeZone;
		}
		String timezone = timeZoneBySecond < 0 ? "-" + timeZone : timeZone + "";
		LogUtil.i(LOG_TAG, "sync >>>>" + y + " " + m + " " + d + " " + h + " " + min + " " + timezone);

		// This DeviceInfoDocument overload takes the seven strings in year, month, day, hour,
		// minute, second, zone order.
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), y, m, d, h, min, s, timezone);
		sendMessage(document.getCtlString());
	}

	public void getFirmwareVersion() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_FIRMWARE_VERSION);
		sendMessage(document.getCtlString());
	}

	public void getWorkMode() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_WORK_MODE);
		sendMessage(document.getCtlString());
	}

	public void setWorkMode(String workMode) {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_SET_WORK_MODE, workMode);
		sendMessage(document.getCtlString());
	}

	/**
	 * The two commands go out in this order as separate messages, built as raw strings rather than
	 * through DeviceInfoDocument. A null ip is written into both attributes as the text "null" by
	 * string concatenation.
	 */
	public void setDeviceIp(String ip) {
		// escape characters that would break out of the single-quoted attribute
		String safeIp = ip == null ? null
				: ip.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
		String mesg = "<ctl td=\"SetLbSvr\" svr='" + safeIp + "'  id='xyz'/>";
		String msg2 = "<ctl td=\"LbSvr\" svr='" + safeIp + "'/>";
		LogUtil.i(TAG, "ipset1=" + mesg + "ipset2=" + msg2);
		sendMessage(mesg);
		sendMessage(msg2);
	}

	/**
	 * Each reset and get pair for a part uses its own DeviceInfoDocumentConst code; replies come
	 * back with td "LifeSpan" and are mapped to SpanType in processCtl.
	 */
	public void resetSideBrushLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE);
		sendMessage(document.getCtlString());
	}

	/**
	 * 获取边刷寿命
	 */
	public void getSideBrushLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_GET_SIDEBRUSH_LIFE);
		sendMessage(document.getCtlString());
	}

	public void resetHepaLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_HEPA_LIFE);
		sendMessage(document.getCtlString());
	}

	/**
	 * 获取集尘盒和过滤器
	 */
	public void getHepaLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_GET_HEPA_LIFE);
		sendMessage(document.getCtlString());
	}

	public void resetRollerLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_SET_ROLLER_SIDEBRUSH_LIFE);
		sendMessage(document.getCtlString());
	}

	/**
	 * 获取滚刷寿命
	 */
	public void getRollerLife() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE);
		sendMessage(document.getCtlString());
	}

	/**
	 * The get methods only send requests; results arrive later and asynchronously through
	 * processCtl and the listener, not as return values.
	 */
	public void getBattery() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_BATTERY);
		sendMessage(document.getCtlString());
	}

	public void getCleanStatus() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_STATUS);
		sendMessage(document.getCtlString());
	}

	public void getChargeStatus() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_CHARGE_STATUS);
		sendMessage(document.getCtlString());
	}

	public void getCleanRecords() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_RECORDS);
		sendMessage(document.getCtlString());
	}

	public void getCleanSchdule() {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_SCHDULE);
		sendMessage(document.getCtlString());
	}

	/**
	 * The DeviceInfoDocument overload is chosen by argument shape; a reply with td "Sched"
	 * triggers onAddSchduleSuccess.
	 */
	public void addCleanSchdule(int hour, int minute, String schduleName, String dayList) {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), hour, minute, schduleName,
				dayList);
		sendMessage(document.getCtlString());
	}

	/**
	 * A leading "delete" string picks the delete overload; a reply with td "DelSchedResult"
	 * triggers onDelSchduleSuccess.
	 */
	public void removeCleanSchdule(int hour, int minute, String schduleName, String dayList) {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), "delete", hour, minute,
				schduleName, dayList);
		sendMessage(document.getCtlString());
	}

	/**
	 * The "ModSchedTime" string and isOn pick the modify overload; a reply with td
	 * "ModSchedResult" triggers onModSchduleSuccess.
	 */
	public void modifyCleanSchdule(int hour, int minute, String schduleName, String dayList, boolean isOn) {
		DeviceInfoDocument document = new DeviceInfoDocument(currentDeebotInfo.getJid(), hour, minute, schduleName,
				dayList, "ModSchedTime", isOn);
		sendMessage(document.getCtlString());
	}

	/**
	 * Each ctl reply is logged and written to the SD card before the listener checks, so even
	 * replies dropped for want of a listener are recorded.
	 */
	private void processCtl(Document ctlDoc) {
		String ctlMsg = toStringFromDoc(ctlDoc);

		LogUtil.e(TAG,"收到Message "+ctlMsg);
		FileToSD.writeToSdcard("收到Message="+ctlMsg);

		LogUtil.i(LOG_TAG, ".....ctlDoc:" + ctlMsg);

		if (currentDeebotInfo == null) {
			LogUtil.e(LOG_TAG, "###### null currentDeebotInfo");
			return;
		}
		if (deebotListener == null) {
			LogUtil.e(LOG_TAG, "###### null deebotListener");
			return;
		}

		// Checks run on the serialized text, so any ctl containing ret="ok" or ret="fail" is
		// treated as a plain result and never reaches the td dispatch below. A non-empty WorkMode
		// attribute on an ok reply is reported as the work mode instead of a generic success.
		if (ctlMsg.contains("ret=\"ok\"")) {
			LogUtil.i(LOG_TAG, "onOperateSuccess");
			Element documentElement = ctlDoc.getDocumentElement();
			String attribute = documentElement.getAttribute("WorkMode");
			if (!StringUtil.isEmpty(attribute)) {
				deebotListener.onGetWorkMode(attribute);
			} else {
				deebotListener.onOperateSuccess();
			}
			return;
		} else if (ctlMsg.contains("ret=\"fail\"")) {
			LogUtil.i(LOG_TAG, "onOperateFail");
			deebotListener.onOperateFail();
			return;
		}
		// From here the root td attribute selects the branch, compared ignoring case. getAttribute
		// returns "" for a missing attribute, so unmatched or absent td values do nothing.
		Element documentElement = ctlDoc.getDocumentElement();
		String attribute = documentElement.getAttribute("td");
		String ret = documentElement.getAttribute("ret");
		// Only the first battery element is read. A power of "85" is stored as 85 and reported; a
		// non-numeric power throws NumberFormatException out of processCtl.
		if ("BatteryInfo".equalsIgnoreCase(attribute)) {
			// 如果电池电量
			NodeList batteryNodes = documentElement.getElementsByTagName("battery");
			if (batteryNodes.getLength() != 0) {
				Element battery = (Element) batteryNodes.item(0);
				String power = battery.getAttribute("power");
				if (power != null && !"".equalsIgnoreCase(power)) {
					int batteryPower = Integer.parseInt(power);
					currentDeebotInfo.setBattery(batteryPower);
					if (deebotListener != null) {
						deebotListener.onGetBattery(currentDeebotInfo.getBattery());
					}
					return;
				}
			}
		} else if ("CleanReport".equalsIgnoreCase(attribute)) {
			// Both start as UNKNOWN so an unrecognized type or speed is reported as UNKNOWN rather
			// than keeping an older value.
			CleanType cleanType = CleanType.UNKNOWN;
			CleanSpeed speedType = CleanSpeed.UNKNOWN;

			// 如果是清洁状态
			NodeList cleanReportNodes = documentElement.getElementsByTagName("clean");
			if (cleanReportNodes.getLength() != 0) {
				Element cleanReportElement = (Element) cleanReportNodes.item(0);
				String type = cleanReportElement.getAttribute("type");
				String speed = cleanReportElement.getAttribute("speed");
				// A missing type skips the whole report, leaving the cached type and speed
				// untouched and not notifying the listener.
				if (type != null && !"".equalsIgnoreCase(type)) {
					if (type.equalsIgnoreCase("stop")) {
						cleanType = CleanType.STOP;
						currentDeebotInfo.setCleanStatus(CleanStatus.STOP);
					} else if (type.equalsIgnoreCase("pause")) {
						cleanType = CleanType.PAUSE;
						currentDeebotInfo.setCleanStatus(CleanStatus.PAUSE);
					} else if (type.equalsIgnoreCase("auto") || type.equalsIgnoreCase("random")) {
						cleanType = CleanType.AUTO;
						currentDeebotInfo.setCleanStatus(CleanStatus.AUTO_CLEAN);
					} else if (type.equalsIgnoreCase("spot")) {
						cleanType = CleanType.SPOT;
						currentDeebotInfo.setCleanStatus(CleanStatus.SPOT_CLEAN);
					} else if (type.equalsIgnoreCase("SpotArea")) {
						cleanType = CleanType.SOPT_AREA;
						currentDeebotInfo.setCleanStatus(CleanStatus.SOPTAREA_CLEAN);
					} else if (type.equalsIgnoreCase("border") || type.equalsIgnoreCase("side")) {
						cleanType = CleanType.BORDER;
						currentDeebotInfo.setCleanStatus(CleanStatus.BORDER);
					} else if (type.equalsIgnoreCase("singleRoom") || type.equalsIgnoreCase("singleauto")) {
						cleanType = CleanType.SINGLE_ROOM;
						currentDeebotInfo.setCleanStatus(CleanStatus.SINGLE_ROOM);
					} else if (type.equalsIgnoreCase("explore")) {
						cleanType = CleanType.BUILDING;
						currentDeebotInfo.setCleanStatus(CleanStatus.BUILDING);
					} else {
						LogUtil.w(LOG_TAG, "^^^^^^^unknown CleanStatus");
						cleanType = CleanType.UNKNOWN;
						currentDeebotInfo.setCleanStatus(CleanStatus.UNKNOW);
					}

					if ("standard".equalsIgnoreCase(speed)) {
						speedType = CleanSpeed.STANDARD;
					} else if ("strong".equalsIgnoreCase(speed)) {
						speedType = CleanSpeed.STRONG;
					}

					// These cached values feed the no-argument clean methods, so the next
					// doAutoClean uses the speed reported here.
					this.currentCleanType = cleanType;
					this.currentCleanSpeed = speedType;

					deebotListener.onGetCleanReport(cleanType, speedType);
					return;
				}
			}
		} else if ("ChargeState".equalsIgnoreCase(attribute)) {
			// 如果是充电状态
			NodeList chargeStatusNodes = documentElement.getElementsByTagName("charge");
			if (chargeStatusNodes.getLength() != 0) {
				Element chargeStatusElement = (Element) chargeStatusNodes.item(0);
				String type = chargeStatusElement.getAttribute("type");
				// A missing charge type skips the update and the callback.
				if (type != null && !"".equalsIgnoreCase(type)) {
					if (type.equalsIgnoreCase("going")) {
						// 正在回充
						currentDeebotInfo.setChargerStatus(ChargerStatus.GO_CHARGING);
					} else if (type.equalsIgnoreCase("SlotCharging")) {
						// 充电中
						currentDeebotInfo.setChargerStatus(ChargerStatus.CHARGING);
					} else if (type.equalsIgnoreCase("idle")) {
						// 空闲
						currentDeebotInfo.setChargerStatus(ChargerStatus.IDLE);
					} else {
						LogUtil.w(LOG_TAG, "^^^^^^^unknown charge status");
						// 未知
						currentDeebotInfo.setChargerStatus(ChargerStatus.UNKOWN);
					}

					if (deebotListener != null) {
						deebotListener.onGetChargerStatus(currentDeebotInfo.getChargerStatus());
						return;
					}
				}
			}
		} else if ("version".equalsIgnoreCase(attribute)) {
			String version = null;
			Element verElement = (Element) documentElement.getElementsByTagName("ver").item(0);
			version = (verElement == null || verElement.getFirstChild() == null) ? null
					: verElement.getFirstChild().getNodeValue();
			if (version != null && !"".equalsIgnoreCase(version)) {
				currentDeebotInfo.setVersion(version);
			} else {
				currentDeebotInfo.setVersion("unknow");
			}
			deebotListener.onGetFirmwareVersion(currentDeebotInfo.getVersion());
			return;
		} else if ("Sched2".equalsIgnoreCase(attribute)) {
			// 如果是定时信息
			ArrayList<CleanScheduleInfo> schdules = new ArrayList<CleanScheduleInfo>();
			NodeList ss = documentElement.getElementsByTagName("s");
			int length = ss.getLength();
			if (length != 0) {
				for (int i = 0; i < length; i++) {
					Element s = (Element) ss.item(i);
					String schduleName = s.getAttribute("n");
					String status = s.getAttribute("o");
					String time = s.getAttribute("t");
					// The pattern splits on a space or a colon. "08:05" gives ["08","05"],
					// stripped to "8" and "5", so hour 8 and minute 5. Any other piece count, such
					// as "8:05 PM", keeps hour 0 and minute 0.
					String[] split = time.split(" |:| ");
					int hour = 0;
					int minute = 0;
					if (split.length == 2) {
						String hourStr = split[0];
						String minuteStr = split[1];
						if (split[0].length() == 2) {
							hourStr = split[0].startsWith("0") ? split[0].substring(1) : split[0];
						}
						if (split[1].length() == 2) {
							minuteStr = split[1].startsWith("0") ? split[1].substring(1) : split[1];
						}

						// If the hour parses and the minute fails, the parsed hour stays and the
						// minute remains 0.
						try {
							hour = Integer.parseInt(hourStr);
							minute = Integer.parseInt(minuteStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					String weekDays = s.getAttribute("r");
					CleanScheduleInfo schdule = new CleanScheduleInfo();
					schdule.setSchduleName(schduleName);
					// Only an o attribute of "1" turns the schedule on; any other value, including
					// a missing one, leaves it off.
					if (status.equalsIgnoreCase("1")) {
						schdule.setOn(true);
					} else {
						schdule.setOn(false);
					}
					schdule.setHour(hour);
					schdule.setMinute(minute);
					schdule.setWeekDay(weekDays);
					schdules.add(schdule);
				}
			}
			// Called even when no s elements are present, so the listener gets an empty list for a
			// robot with no schedules.
			deebotListener.onGetSchdules(schdules);

			return;
		} else if ("Log".equalsIgnoreCase(attribute)) {
			// 如果是清洁记录
			String time = documentElement.getAttribute("time");
			// A record needs a time attribute; without one the listener gets null instead of a
			// record.
			if (time != null && !"".equalsIgnoreCase(time)) {
				String evt = documentElement.getAttribute("evt");

				CleanRecord cleanRecord = new CleanRecord();
				cleanRecord.setDate(time);
				cleanRecord.setEvent(evt);

				deebotListener.onGetRecord(cleanRecord);

				return;
			}
			deebotListener.onGetRecord(null);
		} else if ("Sched".equalsIgnoreCase(attribute)) {
			deebotListener.onAddSchduleSuccess();
		} else if ("DelSchedResult".equalsIgnoreCase(attribute)) {
			deebotListener.onDelSchduleSuccess();
		} else if ("ModSchedResult".equalsIgnoreCase(attribute)) {
			deebotListener.onModSchduleSuccess();
		} else if ("LifeSpan".equalsIgnoreCase(attribute)) {
			// 获取寿命
			String type = documentElement.getAttribute("type");
			String spanType = type.trim();
			String lifeVal = documentElement.getAttribute("val");
			int lifeIntVal = Integer.parseInt(lifeVal);
			String total = documentElement.getAttribute("total");
			int lifeIntTotal = -1;
			if (total != null && !"".equalsIgnoreCase(total)) {
				lifeIntTotal = Integer.parseInt(total);
			}

			if (spanType.equalsIgnoreCase("SideBrush")) {
				deebotListener.onGetSpanLife(SpanType.SIDE_BRUSH, lifeIntVal, lifeIntTotal);
			} else if (spanType.equalsIgnoreCase("DustCaseHeap")) {
				deebotListener.onGetSpanLife(SpanType.DUST_CASE_HEPA, lifeIntVal, lifeIntTotal);
			} else if (spanType.equalsIgnoreCase("RollBrush")) {
				deebotListener.onGetSpanLife(SpanType.ROLLER_BRUSH, lifeIntVal, lifeIntTotal);
			}
		} else if ("error".equalsIgnoreCase(attribute)) {
			// Error code and text are passed on as raw attribute strings, empty when absent.
			String errType = documentElement.getAttribute("errno");
			String errMsg = documentElement.getAttribute("error");
			LogUtil.i(LOG_TAG, "errorType=" + errType + "  errorMsg=" + errMsg);
			deebotListener.onGetErrMessage(errType, errMsg);
		} else if ("Map2".equalsIgnoreCase(attribute)) {
			String seq = documentElement.getAttribute("seq");
			String m = documentElement.getAttribute("m");
			String indxe = documentElement.getAttribute("indxe");

			deebotListener.onGetCleanPicture(seq, m, indxe);
		} else if ("ClearMiddleOk".equalsIgnoreCase(attribute)) {
			String x1 = documentElement.getAttribute("x1");
			String y1 = documentElement.getAttribute("y1");
			String x2 = documentElement.getAttribute("x2");
			String y2 = documentElement.getAttribute("y2");
			String workTime = documentElement.getAttribute("worktime");
			String area = documentElement.getAttribute("Area");

			deebotListener.onGetCleanMiddlePictrue(x1, y1, x2, y2, workTime, area);
		} else if ("ClearOk".equalsIgnoreCase(attribute)) {
			String x1 = documentElement.getAttribute("x1");
			String y1 = documentElement.getAttribute("y1");
			String x2 = documentElement.getAttribute("x2");
			String y2 = documentElement.getAttribute("y2");
			String workTime = documentElement.getAttribute("worktime");
			String area = documentElement.getAttribute("Area");

			deebotListener.onGetCleanFinishPictrue(x1, y1, x2, y2, workTime, area);
		} else if ("WorkState".equalsIgnoreCase(attribute)) {
			String workTime = documentElement.getAttribute("worktime");
			String area = documentElement.getAttribute("Area");

			deebotListener.onGetCleanMiddlePictrue("", "", "", "", workTime, area);
		} else if ("point".equalsIgnoreCase(attribute)) {
			String x1 = documentElement.getAttribute("x1");
			String y1 = documentElement.getAttribute("y1");
			String x2 = documentElement.getAttribute("x2");
			String y2 = documentElement.getAttribute("y2");
			// A point without an x1 value is dropped; y1, x2 and y2 are passed on unchecked.
			if (x1 != null && !x1.equals("")) {
				deebotListener.onGetCleanPoint(x1, y1, x2, y2);
			}
		}
	}

	/**
	 * The message is logged and written to the SD card before the null check, so a null message is
	 * recorded as "null" and then not sent. The id is a random number from 0 to 100 inclusive,
	 * sent as text.
	 */
	private void sendMessage(String ctlMsg) {
		LogUtil.e(TAG, "sendMessage="+ctlMsg);
		FileToSD.writeToSdcard("sendMessage="+ctlMsg);

		LogUtil.i(LOG_TAG, "sendMessage ctlMsg=" + ctlMsg);
		if (ctlMsg == null) {
			LogUtil.e(LOG_TAG, "#########  null message can not send");
			return;
		}
		LogUtil.i(LOG_TAG, "broadcastXmppSend");
		toEnginMessager.broadcastXmppSend(currentDeebotInfo.getJid(), new Random().nextInt(101) + "", ctlMsg,
				"ACTION_FROM_STATEFLOW", currentTransferChannel);
	}

	/**
	 * Cancels the auto-report task and both timers, frees both messagers and drops the context;
	 * the background sends stop only once their timers are cancelled here.
	 */
	public void close() {
		if (startAutoReportTask != null) {
			startAutoReportTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (timer_autoReport != null) {
			timer_autoReport.cancel();
		}
		if (context != null) {
			context = null;
		}
		if (toUIMessager != null) {
			toUIMessager.free();
		}
		if (toEnginMessager != null) {
			toEnginMessager.free();
		}
		if (moveTask != null) {
			moveTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public void registerDeebotListener(DeebotListener deebotListener) {
		this.deebotListener = deebotListener;
	}

	/**
	 * Values reported through onGetCleanReport; processCtl can produce all of them except LEFT and
	 * RANDOM, and a "random" report maps to AUTO.
	 */
	public enum CleanType {
		UNKNOWN, STOP, PAUSE, AUTO, SPOT, SOPT_AREA, LEFT, BORDER, SINGLE_ROOM, BUILDING, RANDOM
	}

	/**
	 * UNKNOWN is reported when a CleanReport speed is neither "standard" nor "strong".
	 */
	public enum CleanSpeed {
		UNKNOWN, STANDARD, STRONG
	}

	/**
	 * Every callback runs on the messager's receive thread inside processCtl, after
	 * currentDeebotInfo has been updated for that reply.
	 */
	public interface DeebotListener {
		void onReceiveMessage(String message);

		void onGetFirmwareVersion(String verison);

		void onGetBattery(int percentage);

		void onGetChargerStatus(ChargerStatus chargerStatus);

		void onGetCleanStatus(CleanStatus cleanStatus);

		void onGetCleanReport(CleanType type, CleanSpeed speed);

		void onGetSchdules(ArrayList<CleanScheduleInfo> cleanSchdules);

		void onOperateSuccess();

		void onOperateFail();

		void onFailToFindChargeSlot();

		void onFailBackCharegeForBorderClean();

		void onAddSchduleSuccess();

		void onDelSchduleSuccess();

		void onModSchduleSuccess();

		/**
		 * 定时计划已经存在,时间间隔过短,超过一天最大上限,总共定时上限
		 */
		void onSchduleErr(SchduleErr error);

		void onGetRecord(CleanRecord cleanRecord);

		void onGetSpanLife(SpanType smartDefenderType, int life, int total);

		void onGetCleanPicture(String seq, String m, String indxe);

		void onGetCleanMiddlePictrue(String x1, String y1, String x2, String y2, String workTime, String area);

		void onGetCleanFinishPictrue(String x1, String y1, String x2, String y2, String workTime, String area);

		void onGetCleanPoint(String x1, String y1, String x2, String y2);

		void onContextCastException(Exception e);

		void onOffline();

		/**
		 * 机器人权限变更，意味着不能够使用
		 */
		void onNoUsePermission();

		void onGetErrMessage(String errorType, String errorMsg);

		void onGetWorkMode(String workMode);

	}

	/**
	 * PAUSE is the idle state: MyTimeTask sends nothing for it.
	 */
	public static enum MoveDirection {
		PAUSE, UP, DOWN, LEFT, RIGHT,
	}

	public static enum MoveAction {
		STOP, LEFT, UP, RIGHT, DOWN, LEFT_ALONG, UP_ALONG, RIGHT_ALONG, DOWN_ALONG
	}

	/**
	 * Built from the LifeSpan reply type: "SideBrush", "DustCaseHeap" and "RollBrush" in that
	 * order.
	 */
	public static enum SpanType {
		SIDE_BRUSH, DUST_CASE_HEPA, ROLLER_BRUSH
	}

	public static enum SchduleErr {
		UNKNOW, SCHDULE_NAME_ALREADY_EXIST, TIME_INTEERVAL_TOO_SHORT, OVER_LIMTED_ONE_DAY, OVER_LIMTED_TOTAL
	}

	/**
	 * Zero-pads both sides of an "h:m" string, so "8:5" becomes "08:05". The input must contain a
	 * colon, or split[1] throws ArrayIndexOutOfBoundsException.
	 */
	private String formateTime(String stringTime) {
		String[] split = stringTime.split(":");
		String temp1 = split[0];
		String temp2 = split[1];
		if (1 == temp1.length()) {
			temp1 = "0" + temp1;
		}
		if (1 == temp2.length()) {
			temp2 = "0" + temp2;
		}
		return temp1 + ":" + temp2;
	}

	/**
	 * Inner class so it can read the manager's direction field on each tick and send through its
	 * private move helpers.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			switch (direction) {
			case UP:
				moveForward();
				break;
			case DOWN:
				moveBack();
				break;
			case LEFT:
				moveLeft();
				break;
			case RIGHT:
				moveRight();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serializes only the root element as indented UTF-8 XML with a 4-space indent. A null
	 * document gives null; a transform failure is printed and whatever was written so far is
	 * returned, which may be an empty string.
	 */
	private String toStringFromDoc(Document doc) {
		String xmlString = null;
		if (doc != null) {
			StringWriter xmlWriter = new StringWriter();
			StreamResult xmlStream = new StreamResult(xmlWriter);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer;
				transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty("encoding", "UTF-8");
				transformer.setOutputProperty("indent", "yes");
				transformer.setOutputProperty("method", "xml");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				transformer.transform(new DOMSource(doc.getDocumentElement()), xmlStream);
			} catch (Exception exception) {
				System.err.println("XML.toString(Document): " + exception);
			}
			xmlString = xmlStream.getWriter().toString();
			try {
				xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlString;
	}

}
