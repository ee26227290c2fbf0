/*
 * Sends control commands to one cleaning robot and passes its replies to a listener. Each command
 * is an XML control string built by DeviceInfoDocument and sent through a BroadcastMessager,
 * addressed to the jid held in currentDeebotInfo. Both constructors start a timer that resends the
 * current move command every three seconds while direction holds a movement value, so manual
 * driving continues until it is stopped. The jid constructor also parses incoming broadcasts and
 * hands their control part to the registered AtombotListener, keeping messages from this robot
 * apart from those of other senders. resetStatus maps engine state strings onto the Status enum
 * that getCurrentStatus returns, and close frees both messagers and stops the timer.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.DeviceInfoDocumentConst;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.LogUtil;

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
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AtombotManager {
    public enum SchduleErr {
        UNKNOW,
        SCHDULE_NAME_ALREADY_EXIST,// 计划存在
        TIME_INTEERVAL_TOO_SHORT,// 时间间隔过短
        OVER_LIMTED_ONE_DAY,// 同一天超过上限
        OVER_LIMTED_TOTAL, // 总数超过上限
    }

    /**
     * Broadcast action names and extra keys for battery, charge and clean status, given in pairs
     * of action then extra key.
     */
    public static final String BROADCAST_BATTERY_ACTION = "deebot_broadcast_action_battery";
    public static final String BROADCAST_BATTERY_EXTRA_KEY = "deebot_broadcast_key_battery";
    public static final String BROADCAST_CHARGESTATUS_ACTION = "deebot_broadcast_action_chargestatus";
    public static final String BROADCAST_CHARGESTATUS_EXTRA_KEY = "deebot_broadcast_key_chargestatus";
    public static final String BROADCAST_CLEANSTATUS_ACTION = "deebot_broadcast_action_cleanstatus";
    public static final String BROADCAST_CLEANSTATUSY_EXTRA_KEY = "deebot_broadcast_key_cleanstatus";

    private final String LOG_TAG = "hjy-AtombotManager";
    /**
     * 改变状态的方法
     */
    public enum MoveAction {
        STOP, LEFT, UP, RIGHT, DOWN, LEFT_ALONG, UP_ALONG, RIGHT_ALONG, DOWN_ALONG
    }

    /**
     * 前向
     */
    public enum MoveDirection {
        PAUSE, // 停止走
        UP, // 向上走
        DOWN, // 向下走
        LEFT, // 向左
        RIGHT// 向右
    }

    public enum CleanType {
        UNKNOWN, AUTO, SPOT, LEFT, BORDER, SINGLE_ROOM
    }

    public enum CleanSpeed {
        UNKNOWN, STANDARD, STRONG;

    }

    public enum SpanType {
        SIDE_BRUSH, DUST_CASE_HEPA
    }

    public enum Status {
        WAITING, // 操作状态
        AUTOCLEAN, // 自动清扫
        AREACLEAN, // 区域清扫
        CHARGING, // 充电状态
        GOCHARGING, // 正在回充
        BUILDMAP, // 地图构建状态
        SPOTCLEAN, // 定点清扫
        RESETMAP, // 重置地图,正在加载
        NOTIFY, // 定时提醒
        PATROL, // 定时巡逻
        IR, // 定时点检
        WARNCHECKING, // 警告检测中
        MANUAL, // 控制中
        BUILDMAPAUSE, // 地图构建状态的暂停
        PREPARE// 准备出发 ，等待作业
    }

    /**
     * Last engine state string accepted by resetStatus; it stays empty until a type gets past that
     * method's early returns.
     */
    private String currentType = "";
    private Context context;
    /**
     * Its single background thread runs moveTask; once close cancels the timer, nothing can be
     * scheduled on it again.
     */
    private Timer timer;
    private TimerTask moveTask;
    /**
     * Created when the first broadcast is received, then reused for parsing and ctl extraction of
     * later ones.
     */
    private DocumentHelper documentHelper;
    private DeviceInfo currentDeviceInfo;
    private DeebotInfo currentDeebotInfo;
    /**
     * Only the jid constructor creates this; it stays null with the DeviceInfo constructor, which
     * is why close checks it for null.
     */
    private BroadcastMessager toUIMessager;
    private BroadcastMessager toEnginMessager;
    private ArrayList<CleanRecord> cleanRecords = new ArrayList<CleanRecord>();; // 清理记录
    /**
     * Receiver of parsed incoming messages; while it is null, received messages are parsed and
     * then dropped.
     */
    private AtombotListener atombotListener;
    /**
     * Passed unchanged with every outgoing broadcast; no method in this class assigns it.
     */
    private int currentTransferChannel = BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP; // 当前消息传输通道
    /**
     * Read by the timer thread to decide which move command to repeat; PAUSE repeats nothing.
     */
    private MoveDirection direction = MoveDirection.PAUSE;
    private Status currentStatus = Status.WAITING;
    /**
     * Starts as AUTO, and setCleanSpeed reads it to pick the mode string; no method in this class
     * assigns it.
     */
    private CleanType currentCleanType = CleanType.AUTO;
    /**
     * Read by the do*Clean methods to pick the speed string; setCleanSpeed does not write it.
     */
    private CleanSpeed currentCleanSpeed = CleanSpeed.STANDARD;

    /**
     * Builds a send-only manager for the robot in deviceInfo, whose jid goes into a new
     * DeebotInfo, so deviceInfo must not be null. No UI messager is created and incoming
     * broadcasts are ignored, but the move timer starts right away.
     */
    public AtombotManager(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.currentDeviceInfo = deviceInfo;
        this.currentDeebotInfo = new DeebotInfo(deviceInfo.getJid());
        toEnginMessager = new BroadcastMessager(context, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER",
                new BroadcastMessager.BroadcastMessagerListener() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Used for sending only: replies are handled by the jid constructor alone.
                    }
                });
        timer = new Timer();
        moveTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread. DOWN is normally not seen here, because
                // moveDownStraight calls moveBack, which sets direction back to PAUSE at once.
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
        };
        // First run after 100 ms, then with a fixed delay of 3000 ms, so a held direction resends
        // its command about every three seconds.
        timer.schedule(moveTask, 100, 3000);

    }

    /**
     * Builds a manager that both sends to and listens for the robot with this jid. Its listener on
     * the engine broadcast channel turns each received XML string into calls on atombotListener.
     */
    public AtombotManager(Context context, String jid) {
        this.context = context;
        this.currentDeebotInfo = new DeebotInfo(jid);
        toUIMessager = new BroadcastMessager(context, "ACTION_REFRESH_UI", null);
        toEnginMessager = new BroadcastMessager(context, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER",
                new BroadcastMessager.BroadcastMessagerListener() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (currentDeebotInfo == null) {
                            LogUtil.w(LOG_TAG,
                                    "null currentDeebotInfo,can not process");
                            return;
                        }
                        // The payload is the raw XML text stored under the BROADCAST_MESSAGE
                        // extra.
                        String xmlString = intent.getStringExtra("BROADCAST_MESSAGE");
                        Document doc = null;

                        if (documentHelper == null) {
                            try {
                                documentHelper = new DocumentHelper();
                            } catch (TransformerConfigurationException e) {
                                e.printStackTrace();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                        }
                        // A parse failure is printed and leaves doc null, so the message is
                        // dropped below with no callback.
                        try {
                            doc = documentHelper.createDocument(xmlString);
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (doc != null) {

                            // Sender address from the root element's from attribute; if the
                            // attribute is absent, DOM returns an empty string, which never equals
                            // a non-empty jid.
                            String from = doc.getDocumentElement().getAttribute("from");
                            LogUtil.i(LOG_TAG,".........from="+from);
                            String jid = currentDeebotInfo.getJid();
                            // Messages from any sender other than this robot (compared ignoring
                            // case), and all messages when no jid is stored, go to the
                            // two-argument callback together with the sender.
                            if (TextUtils.isEmpty(jid) || !jid.equalsIgnoreCase(from)) {
                                if (atombotListener != null) {
                                    Document temp = documentHelper.getCtlDoc(doc);
                                    if (temp != null) {// 可能是协议中ctl字段为空
                                        atombotListener.onReceiveMessage(from, temp);
                                    }
                                }
                                
                            } else {

                                // Messages from this robot itself go to the one-argument callback,
                                // without the sender.
                                if (atombotListener != null) {
                                    Document temp = documentHelper.getCtlDoc(doc);
                                    if (temp != null) {// 可能是协议中ctl字段为空
                                        atombotListener.onReceiveMessage(temp);
                                    }
                                }

                            }

                        }

                    }

                });
        timer = new Timer();
        moveTask = new TimerTask() {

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
        };
        // Same repeating schedule as the other constructor: 100 ms initial delay and a 3000 ms
        // period.
        timer.schedule(moveTask, 100, 3000);

    }

    /**
     * 立即清理
     */
    public void doClean() {
        // Sends the clean-control command with the auto argument. This is a different command
        // constant from doAutoClean's clean-set message, and it carries no speed.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL,
                "auto").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 
     * 普通自动清扫
     */
    public void doAutoClean() {
        // The speed comes from the stored currentCleanSpeed: STRONG sends strong, and STANDARD or
        // UNKNOWN send standard.
        String speedType = "standard";
        if (currentCleanSpeed == CleanSpeed.STRONG) {
            speedType = "strong";
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "auto", speedType).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 定点清扫
     */
    public void doSpotClean() {
        // Same speed rule as doAutoClean; only the mode string, spot, differs.
        String speedType = "standard";
        if (currentCleanSpeed == CleanSpeed.STRONG) {
            speedType = "strong";
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "spot", speedType).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 沿边清扫
     */
    public void doBorderClean() {
        // Same speed rule as doAutoClean, with the border mode string.
        String speedType = "standard";
        if (currentCleanSpeed == CleanSpeed.STRONG) {
            speedType = "strong";
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "border", speedType).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 单间区域清扫
     */
    public void doSingleRoomClean() {
        // Same speed rule as doAutoClean, with the singleRoom mode string.
        String speedType = "standard";
        if (currentCleanSpeed == CleanSpeed.STRONG) {
            speedType = "strong";
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, "singleRoom", speedType).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 改变清扫的速度
     * 
     * @param speed
     */
    public void setCleanSpeed(CleanSpeed speed) {
        // Resends a clean-set message for the current mode with the given speed. For example,
        // currentCleanType SPOT with speed STRONG sends spot and strong, while the LEFT and
        // UNKNOWN types keep the auto default. Only the message carries the new speed;
        // currentCleanSpeed keeps its old value.
        String cleanModeStr = "auto";
        String speedType = "standard";
        if (speed == CleanSpeed.STRONG) {
            speedType = "strong";
        }
        if (currentCleanType == CleanType.AUTO) {
            cleanModeStr = "auto";
        } else if (currentCleanType == CleanType.SPOT) {
            cleanModeStr = "spot";
        } else if (currentCleanType == CleanType.BORDER) {
            cleanModeStr = "border";
        } else if (currentCleanType == CleanType.SINGLE_ROOM) {
            cleanModeStr = "singleRoom";
        }

        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, cleanModeStr, speedType).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 停止清扫
     */
    public void doStopClean() {
        // Stop goes through the same clean-control command as doClean, with stop as its argument.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL, "stop").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 回充
     */
    public void doReturnCharge() {
        // Return-to-charger and the call that stops it use separate command constants, and neither
        // takes an argument.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_RETURN)
                .getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 暂停回充
     */
    public void doStopReturnCharge() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_STOP_REUTN).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 左转
     */
    private void moveLeft() {
        // Private one-shot move commands. The *Straight methods call them once, and the timer
        // repeats them while direction stays set.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                "SpinLeft").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 右转
     */
    private void moveRight() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                "SpinRight").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 前进
     */
    private void moveForward() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                "forward").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 后退
     */
    public void moveBack() {
        // Public, and also reachable from the timer. It sets status to WAITING and direction to
        // PAUSE before sending, so backward is sent once and not repeated.
        this.currentStatus = Status.WAITING;
        direction = MoveDirection.PAUSE;
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                "backward").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 停止
     */
    private void moveStop() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                "stop").getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 左转
     */
    public void moveLeftStraight() {
        // Sets status to WAITING and direction to LEFT before the first send, so the timer keeps
        // sending SpinLeft every three seconds until moveStopStraight runs or another direction is
        // set.
        this.currentStatus = Status.WAITING;
        direction = MoveDirection.LEFT;
        moveLeft();
        LogUtil.i(LOG_TAG, "move left");
    }

    /**
     * 右转
     */
    public void moveRightStraight() {
        // Same pattern as moveLeftStraight, with RIGHT and SpinRight.
        this.currentStatus = Status.WAITING;
        direction = MoveDirection.RIGHT;
        moveRight();
        LogUtil.i(LOG_TAG, "move right");
    }

    /**
     * 前进
     */
    public void moveUpStraight() {
        // Same pattern, with UP and forward; the log shows the status, which is WAITING at this
        // point.
        this.currentStatus = Status.WAITING;
        direction = MoveDirection.UP;
        moveForward();
        LogUtil.i(LOG_TAG, "move up" + this.currentStatus);
    }

    /**
     * 后退
     */
    public void moveDownStraight() {
        // direction is set to DOWN, but moveBack replaces it with PAUSE at once, so only one
        // backward command goes out.
        this.currentStatus = Status.WAITING;
        direction = MoveDirection.DOWN;
        moveBack();
        LogUtil.i(LOG_TAG, "move down");
    }

    /**
     * 停止
     */
    public void moveStopStraight() {
        // Clears direction first so the timer stops repeating, then sends a single stop; the
        // status is left as it was.
        direction = MoveDirection.PAUSE;
        moveStop();
        LogUtil.i(LOG_TAG, "move stop");
    }

    /**
     * 设备连接成功后同步时间
     */
    public void syncTime() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formaterYEAR = new SimpleDateFormat("yyyy");
        SimpleDateFormat formaterMONTH = new SimpleDateFormat("MM");
        SimpleDateFormat formaterDAY = new SimpleDateFormat("dd");
        SimpleDateFormat formaterHOUR = new SimpleDateFormat("HH");
        SimpleDateFormat formaterMINUTE = new SimpleDateFormat("mm");
        SimpleDateFormat formaterSECOND = new SimpleDateFormat("ss");
        // One Date is formatted field by field, so every part comes from the same instant in the
        // default time zone.
        Date date = new Date();
        String yearString = formaterYEAR.format(date);
        String monthString = formaterMONTH.format(date);
        String dayString = formaterDAY.format(date);
        String hourString = formaterHOUR.format(date);
        String minuteString = formaterMINUTE.format(date);
        String secondString = formaterSECOND.format(date);
        
        // Raw offset in minutes, without daylight saving; integer division then cuts it to whole
        // hours toward zero. For example, UTC+8 is 480 minutes and gives "8", UTC-5 is -300 and
        // gives "-5", and UTC+5:30 is 330 and gives "5".
        long timeZone = TimeZone.getDefault().getRawOffset()/(1000*60);
        long timeZoneHour = timeZone/60;
        String timeZoneString = "";
        // The sign is taken from the minutes, not the hours, so an offset between -59 and -1
        // minutes gives "-0".
        if (timeZone < 0){
        	timeZoneString = "-" + Math.abs(timeZoneHour);
        }else{
        	timeZoneString = "" + timeZoneHour;
        }

        LogUtil.i(LOG_TAG, "sync >>>>" + yearString + " " + monthString + " " + dayString + " " + hourString + " " + minuteString
                + " " + secondString + " " + timeZoneString);

        // The seven strings are passed in the order year, month, day, hour, minute, second and
        // zone hours.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), yearString, monthString, dayString,
                hourString, minuteString, secondString, timeZoneString).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 获取固件版本号
     */
    public void getFirmwareVersion() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_GET_FIRMWARE_VERSION).getCtlString();
        sendMessage(xmlStr);
    }

    /** 重置边刷 */
    public void resetSideBrushLife() {
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE).getCtlString();
        sendMessage(xmlStr);
    }

    /** 获得边刷寿命 */
    public void getSideBrushLife() {

    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_GET_SIDEBRUSH_LIFE).getCtlString();
        sendMessage(xmlStr);

    }

    /** 重置hepa过滤器 */
    public void resetHepaLife() {

    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_HEPA_LIFE).getCtlString();
        sendMessage(xmlStr);

    }

    /** 获得hepa过滤器 */
    public void getHepaLife() {
    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.SLIM_DEEBOT_GET_HEPA_LIFE).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 获取电池状态
     */
    public void getBattery() {

    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_GET_BATTERY).getCtlString();
        sendMessage(xmlStr);

    }

    /**
     * 获取清洁状态
     */
    public void getCleanStatus() {

    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_STATUS).getCtlString();
        sendMessage(xmlStr);

    }

    /**
     * 获取充电状态
     */
    public void getChargeStatus() {
    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_GET_CHARGE_STATUS).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 获取清洁记录
     */
    public void getCleanRecords() {

    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(),
                DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_RECORDS).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 获取定时计划
     */
    public void getCleanSchdule() {
        
    	String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_SCHDULE)
                .getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 新增定时计划
     * 
     * @param id
     * @param time
     * @param weekday
     * @param type
     */
    public void addCleanSchdule(int id, int time, String weekday, String type) {
        // weekday must not be null. Seven zeros are refused with a log entry and nothing is sent;
        // any other string passes through unchecked.
        if (weekday.equals("0000000")) {
            LogUtil.e(LOG_TAG, "###### error weekDay,addCleanSchdule failed ");
            return;
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), id, time, weekday, type).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 删除定时
     * 
     * @param id
     * @param time
     * @param weekday
     * @param type
     */
    public void removeCleanSchdule(int id, int time, String weekday, String type) {
        // Same weekday check as addCleanSchdule; the delete request carries the full schedule
        // fields, with delete as the first argument.
        if (weekday.equals("0000000")) {
            LogUtil.e(LOG_TAG, "###### error weekDay,modifyCleanSchdule failed");
            return;
        }
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), "delete", id,
                time, weekday, type).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 修改某个定时
     * 
     * @param id
     * @param time
     * @param weekday
     * @param type
     * @param enable
     */
    public void modifyCleanSchdule(int id, int time, String weekday, String type, boolean enable) {
        if (weekday.equals("0000000")) {
            LogUtil.e(LOG_TAG, "###### error weekDay,modifyCleanSchdule failed");
            return;
        }
        // Modification reuses the add fields, plus ModSchedTime and the enable flag.
        String xmlStr = new DeviceInfoDocument(this.currentDeebotInfo.getJid(), id, time, weekday, type, "ModSchedTime",
                enable).getCtlString();
        sendMessage(xmlStr);
    }

    /**
     * 初始化一些数据
     */
    public void initData() {
        // Sends four requests in this order: map info, the request built from 66, battery, then
        // charge status, and ends with syncTime. These documents are built with an empty jid, but
        // sendMessage still addresses each broadcast to currentDeebotInfo's jid.
        String xmlStr = new DeviceInfoDocument("", DeviceInfoDocumentConst.DEEBOT_GET_MAP_INFO).getCtlString();
        sendMessage(xmlStr);

        xmlStr = new DeviceInfoDocument("", 66).getCtlString();
        sendMessage(xmlStr);

        xmlStr = new DeviceInfoDocument("", DeviceInfoDocumentConst.DEEBOT_GET_BATTERY).getCtlString();
        sendMessage(xmlStr);

        xmlStr = new DeviceInfoDocument("", DeviceInfoDocumentConst.DEEBOT_GET_CHARGE_STATUS).getCtlString();
        sendMessage(xmlStr);

        syncTime();

    }

    /**
     * 根据引擎状态进行重置操作状态
     * 
     * @param type
     */
    public void resetStatus(String type) {
        // Warning types, idle, and any type that arrives while a manual direction is set are
        // ignored, so currentType and currentStatus stay unchanged.
        if (type.startsWith("Warning")) {
            return;
        }
        if ("idle".equals(type)) {
            return;
        }
        if (direction != MoveDirection.PAUSE) {
            return;
        }
        // The checks run in order, so exact names tested earlier win over the later suffix and
        // prefix tests. For example, ExplorePause matches its own branch before the Pause suffix
        // test, and CleanPause matches the suffix test before the startsWith Clean test.
        currentType = type;
        if ("CleanAuto".equals(type)) {
            currentStatus = Status.AUTOCLEAN;
        } else if ("ExploreAuto".equals(type)) {
            currentStatus = Status.BUILDMAP;
        } else if ("ExploreComplete".equals(type)) {
            // Keeps the current status, or WAITING if it was null.
            currentStatus = this.getCurrentStatus();
        } else if ("ExplorePause".equals(type)) {
            currentStatus = Status.BUILDMAPAUSE;

        } else if ("AreaCleanAuto".equals(type)) {
            currentStatus = Status.AREACLEAN;
        } else if ("pause".equals(type) || type.endsWith("Pause")) {
            currentStatus = Status.WAITING;
        } else if ("GoBackChargeGo".equals(type) || "GoBackChargeGoWithContinue".equals(type)) {
            currentStatus = Status.GOCHARGING;
        } else if ("SlotCharging".equals(type) || "GoBackChargeCharging".equals(type)) {
            currentStatus = Status.CHARGING;
        } else if ("RecoverMapLoading".equals(type)) {
            currentStatus = Status.RESETMAP;
        } else if ("ScheNotify".equals(type)) {
            currentStatus = Status.NOTIFY;
        } else if ("SchePatrol".equals(type)) {
            currentStatus = Status.PATROL;
        } else if ("ScheIr".equals(type)) {
            currentStatus = Status.IR;
        } else if ("DevWarningWarinigCheck".equals(type)) {
            currentStatus = Status.WARNCHECKING;
        } else if ("SpotCleanauto".equals(type) || "SpotCleanAuto".equals(type)) {
            currentStatus = Status.SPOTCLEAN;

        } else if (type.startsWith("GoBackCharge") || type.startsWith("Clean") || type.startsWith("AreaClean")
                || type.startsWith("Explore")) {
            // Any other type with one of these prefixes that matched no exact name above becomes
            // WAITING.
            currentStatus = Status.WAITING;

        } else if ("UserCtlAuto".equals(type)) {
            currentStatus = Status.WAITING;

        } else if ("WaitrunBackFromCharger".equals(type)) {
            currentStatus = Status.PREPARE;

        } else if ("CleanComplete".equals(type)) {
            currentStatus = this.getCurrentStatus();
        } else if ("StopStop".equals(type) || "StopOK".equals(type)) {
            currentStatus = Status.WAITING;
        } else {
            // Unrecognised types are only printed; currentType has already been updated, but
            // currentStatus keeps its previous value.
            System.out.println("========atombotmanager unknow type:" + type);

        }

    }

    public Status getCurrentStatus() {
        // Replaces null with WAITING on read, so callers never receive null.
        if (currentStatus == null) {
            currentStatus = Status.WAITING;
        }
        return currentStatus;
    }

    public String getCurrentType() {
        return this.currentType;
    }

    public MoveDirection getDirection() {
        return this.direction;
    }

    /**
     * 发送操作请求
     * 
     * @param ctlMsg
     */
    private void sendMessage(String ctlMsg) {
        // Each outgoing request goes to currentDeebotInfo's jid, with a random number string from
        // 0 to 100 inclusive as the second argument and the current transfer channel.
        LogUtil.i(LOG_TAG, "sendMessage ctlMsg=" + ctlMsg);
        // Null is logged and dropped; an empty string is still sent.
        if (ctlMsg == null) {
            LogUtil.e(LOG_TAG, "#########  null message can not send");
            return;
        }
        toEnginMessager.broadcastXmppSend(this.currentDeebotInfo.getJid(), "" + new Random().nextInt(101), ctlMsg,
                "ACTION_FROM_STATEFLOW", this.currentTransferChannel);

    }

    /**
     * 发送其他消息
     * 
     * @param ctlMsg
     */
    public void sendCtlMessage(String ctlMsg) {
        // Public twin of sendMessage for callers that already have a control string, with the same
        // null check, addressing and random number.
        LogUtil.i(LOG_TAG, "sendMessage ctlMsg=" + ctlMsg);
        if (ctlMsg == null) {
            LogUtil.e(LOG_TAG, "#########  null message can not send");
            return;
        }
        toEnginMessager.broadcastXmppSend(this.currentDeebotInfo.getJid(), "" + new Random().nextInt(101), ctlMsg,
                "ACTION_FROM_STATEFLOW", this.currentTransferChannel);
    }

    public void sendCtlMessage(String destJid, String ctlMsg) {
        // Unlike the one-argument form, this refuses both null and empty values for either
        // argument, and sends to destJid instead of the stored robot.
        if (TextUtils.isEmpty(destJid) || TextUtils.isEmpty(ctlMsg)) {
            LogUtil.e(LOG_TAG, "#########  null message can not send");
            return;
        }
        toEnginMessager.broadcastXmppSend(destJid, "" + new Random().nextInt(101), ctlMsg, "ACTION_FROM_STATEFLOW",
                this.currentTransferChannel);
    }

    /**
     * 
     * @Title: close
     * 
     */
    public void close() {
        // Frees both messagers, then cancels the repeating task and the timer; purge removes
        // cancelled tasks from the timer queue.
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

    public void registerAtombotListener(AtombotListener listener) {
        // Only one listener is kept; registering a new one replaces the previous one.
        this.atombotListener = listener;
    }

    public void unregisterAtombotListener() {
        this.atombotListener = null;
    }

    public void getEnvironmentSetting() {

    }

    private String formateTime(String hm) {
        // Expects hour and minute separated by a colon and pads one-digit parts, so "9:5" becomes
        // "09:05"; input without a colon throws ArrayIndexOutOfBoundsException.
        String[] temp = hm.split(":");
        String tempH = temp[0];
        String tempM = temp[1];
        if (1 == tempH.length()) {
            tempH = "0" + tempH;
        }
        if (1 == tempM.length()) {
            tempM = "0" + tempM;
        }
        return tempH + ":" + tempM;
    }

    private String toStringFromDoc(Document document) {
        String result = null;

        // Serialises the root element to UTF-8 XML indented by four spaces; a null document gives
        // null.
        if (document != null) {
            StringWriter strWtr = new StringWriter();
            StreamResult strResult = new StreamResult(strWtr);
            TransformerFactory tfac = TransformerFactory.newInstance();
            Transformer t;
            try {
                t = tfac.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty(OutputKeys.METHOD, "xml"); // 可选XML,HTML,TEXT
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

                t.transform(new DOMSource(document.getDocumentElement()), strResult);
            } catch (Exception e) {
                System.err.println("XML.toString(Document): " + e);
            }
            result = strResult.getWriter().toString();
            try {
                strWtr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Callbacks for incoming messages: the one-argument form is for messages from this robot, and
     * the two-argument form for other senders.
     */
    public interface AtombotListener {

        public void onReceiveMessage(Document document);

        public void onReceiveMessage(String from, Document document);

        public void onContextCastException(Exception e);

    }

}
