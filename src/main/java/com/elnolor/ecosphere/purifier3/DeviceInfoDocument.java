/*
 * Builds small XML command documents, mostly a single root ctl element whose td attribute names
 * the device command, with attributes or child elements carrying its arguments. Each constructor
 * stores the JID and picks one builder method, either by an int type code in a switch or by which
 * overload its argument types match, and keeps the result in the public doc field for the caller
 * to read. Every builder makes a fresh Document through DocumentBuilderFactory, so builders share
 * no DOM state; setDataAndTime is the only one that also writes the doc field itself. The relyUdp,
 * ip and receiveFromBosh values are plain per-instance settings with accessors, and the shown code
 * sets relyUdp only for the device-info request.
 */
package com.elnolor.ecosphere.purifier3;

import android.util.Log;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;

/**
 * Instances are mutable holders: JID and doc are public fields and the flags have setters, so a
 * built document can be replaced or re-targeted after construction without rebuilding the object.
 */
public class DeviceInfoDocument {

	/**
	 * Used only by the Log.e calls in setSensitivity, getLightStatus, getMapInfo, getMapSet,
	 * pullMap and pullMap3; the other builders only print the stack trace when the parser cannot
	 * be configured.
	 */
	private final String LOG_TAG = "hjy-DeviceInfoDocument";

	/**
	 * Type codes for the (String, int) constructor; only these three have names, and every other
	 * code in the switches (4 up to 58) is written as a bare number, so the switch bodies are the
	 * reference for which number builds which command.
	 */
	public static final int GET_DEVICE_INFO = 1;
	public static final int JUDGE_IF_REMOTE_ONLINE = 2;
	public static final int GET_BATTERY_LEVEL = 3;

	/**
	 * Set by every constructor except the no-argument one and the PrivateData-list one, which
	 * leave it null; no builder reads it, so it never appears inside the generated XML.
	 */
	public String JID;
	/**
	 * Null when a constructor's switch finds no matching code, when the parser cannot be
	 * configured, or after the no-argument constructor until a caller assigns it.
	 */
	public Document doc;
	/**
	 * Read only by creatIqDoc, which turns each entry into a device element.
	 */
	ArrayList<PrivateData> deviceList;
	/**
	 * Defaults to false; among the constructors only the GET_DEVICE_INFO branch turns it on, and
	 * after that only setRelyUdp changes it.
	 */
	private boolean relyUdp=false;
	/**
	 * Held only for callers through getIp and setIp; nothing else in the class reads or writes it.
	 */
	private String ip;
	/**
	 * Defaults to false and is touched only by its getter and setter.
	 */
	private boolean receiveFromBosh;

	/**
	 * Leaves JID and doc null, so a caller using this constructor must assign doc before it is of
	 * any use.
	 */
	public DeviceInfoDocument() {
		deviceList =new ArrayList<PrivateData>();
	}

	/**
	 * 根据命令类型生成不带参数的控制文档
	 */
	public DeviceInfoDocument(String JID, int type) {
		// Serves the commands that need no argument beyond the JID; the code chooses the builder.
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		// There is no default branch, so an unlisted code, including one that belongs to another
		// overload such as 6 or 51, leaves doc null with no exception or log.
		switch (type) {
		
		case GET_DEVICE_INFO:
			doc = getDeviceInfo();
			// Only this command marks the instance as relying on UDP; every other code here keeps
			// relyUdp false.
			relyUdp=true;
			break;
		case JUDGE_IF_REMOTE_ONLINE:
			doc = IsOnLine();
			break;
		case GET_BATTERY_LEVEL:
			doc = getCapacity();
			break;
		case 4:
			doc = controlCharge();
			break;
		case 5:
			doc = resetDeebot();
			break;
		case 11:
			doc = getDeebotLocation();
			break;
		case 12:
			doc = getDeebootTime();
			break;
		case 13:
			doc = getCleanTime();
			break;
		case 20:
			doc = AccessControl();
			break;
		case 21:
			doc = GetALLUserInfo();
			break;
		case 26:
			doc = locationAndBarrierOn();
			break;
		case 27:
			doc = locationAndBarrierOff();
			break;
		case 30:
			doc = getCleanState();
			break;
		case 31:
			doc = getLog();
			break;
		case 32:
			doc = deleteLog();
			break;
		case 33:
			doc = connect2Service();
			break;
		case 34:
			doc = disconnect2Service();
			break;
		case 35:
			doc = udpPong();
			break;
		case 36:
			doc = xmppPong();
			break;
		case 37:
			doc = udpPing();
			break;
		case 38:
			doc = GetDCStatus();
			break;
		case 39:
			doc = stopCharge();
			break;
		case 40:
			doc = getFirmwareVersion();
			break;
		case 41:
			doc = getChargeState();
			break;
		case 42:
			doc = getWifiConfig();
			break;
		case 43:
			doc = getSensitivity();
			break;
		case 47:
			doc = getLightStatus();
			break;
		case 49:
			doc = getMapInfo();
			break;
		case 57:
			doc = getSchedInfo();
			break;
		case 58:
			doc = getLogInfo();
			break;
		
		}
		
	}

	/**
	 * 根据命令类型生成带一个参数的控制文档
	 */
	public DeviceInfoDocument(String JID, int type, String searchAID) {
		// Serves the commands that take one string; searchAID is passed straight through as
		// whatever that command needs, such as a clean type, map type, move action, map id, jid,
		// enable flag or light state.
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		// Codes not listed here, including the no-argument ones like 1, leave doc null.
		switch (type) {
		case 6:
			doc = startClean(searchAID);
			break;
		case 7:
			doc = getMap(searchAID);
			break;
		case 10:
			doc = controlMove(searchAID);
			break;
		case 14:
			doc = cleanZone(searchAID);
			break;
		case 22:
			doc = addUser(searchAID);
			break;
		case 23:
			doc = GetUserInfo(searchAID);
			break;	
		case 24:
			doc = SetAccessControl(searchAID);
			break;
		case 25:
			doc = deleteUser(searchAID);
			break;
		case 28:
			doc = clearMap(searchAID);
			break;
		case 44:
			// The group is the number modulo 2 and v is the number itself, so "5" gives group "1"
			// and v "5", "4" gives group "0", and "-3" gives group "-1" because Java keeps the
			// sign; a non-numeric value throws NumberFormatException out of the constructor.
			doc = setSensitivity(String.valueOf(Integer.parseInt(searchAID)%2),searchAID);
			break;
		case 48:
			doc = setLightStatus(searchAID);
			break;
		case 53:
			doc = getMapSet(searchAID);
			break;
		case 56:
			doc = locationAndBarrierOn(searchAID);
			break;
		}
	}

	/**
	 * Only code 51 is handled; any other code leaves doc null.
	 */
	public DeviceInfoDocument(String JID, int type, String mid, String seq) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		switch (type) {
		case 51:
			// seq may be null, in which case pullMap leaves the seq attribute off.
			doc = pullMap(mid, seq);
			break;
		}
	}

	/**
	 * Only code 55 is handled; mid and seq may be null to omit those attributes.
	 */
	public DeviceInfoDocument(String JID, int type, String tp, String msid,
			String mid, String seq) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		switch (type) {
		case 55:
			doc = pullMap3(tp, msid, mid, seq);
			break;
		}

	}

	/**
	 * Chosen by the (String, int, int, String, String) signature; builds an AddSched request whose
	 * scheduled action is an automatic clean.
	 */
	public DeviceInfoDocument(String JID,int hour, int minute, String repeat,String name){
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=setTimeClean(hour, minute, repeat,name);
	}
	
	/**
	 * The last argument is never read and only gives this overload a different signature from the
	 * five-argument schedule constructor; the schedule is always sent with on set to "1".
	 */
	public DeviceInfoDocument(String JID, int hour, int minute, String repeat,
			String name, String unused) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc = ModSchedTimeClean(hour, minute, repeat, name, true);
	}

	/**
	 * Chosen by three arguments (String, int, int), unlike the (String, int) type-code
	 * constructor; the two ints become the goto target.
	 */
	public DeviceInfoDocument(String JID, int centerX, int centerY) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=controlMoveToPoint(centerX,centerY);
	}

	/**
	 * The type string is ignored; index picks the command (17 deletes a spot area, 18 deletes a
	 * virtual wall) and id names the item, and any other index leaves doc null.
	 */
	public DeviceInfoDocument(String JID, String type, int index, int id) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		switch (index) {
		case 17:
			doc = deleteZone(id);
			break;
		case 18:
			doc = deleteVWall(id);
			break;
		}
	}

	/**
	 * The type string is ignored; the four ints become the spot-clean centre and size.
	 */
	public DeviceInfoDocument(String JID, String type, int centerX, int centerY,
			int wide, int length) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc = setPointClean(centerX, centerY, wide, length);
	}
	
	/**
	 * Only name is used, as the schedule name to delete; type, wide, length and type2 are ignored
	 * and only shape the signature.
	 */
	public DeviceInfoDocument(String JID, String type, int wide, int length,
			String type2, String name) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc = deleteDataAndTime(name);
	}

	/**
	 * Chosen by a JID plus four ints; the ints are the two end points written into one MVWall add
	 * request.
	 */
	public DeviceInfoDocument(String JID, int startCoordinateX, int startCoordinateY,
			int endCoordinateX, int endCoordinateY) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=setVWall(startCoordinateX, startCoordinateY, endCoordinateX, endCoordinateY);
	}

	/**
	 * The type string is ignored; the eight ints are four coordinate pairs passed in order to
	 * setZoonClean.
	 */
	public DeviceInfoDocument(String JID, String name, String type, int startCoordinateXT,
			int startCoordinateYT, int endCoordinateXT, int endCoordinateYT,
			int startCoordinateXL, int startCoordinateYL, int endCoordinateXL,
			int endCoordinateYL) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=setZoonClean(name, startCoordinateXT, startCoordinateYT, endCoordinateXT, endCoordinateYT, startCoordinateXL,
				startCoordinateYL, endCoordinateXL, endCoordinateYL);
	}
	

	/**
	 * Two strings select setZoneClean, not the network setup, which needs three or four strings.
	 */
	public DeviceInfoDocument(String JID, String name) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=setZoneClean(name);
	}
	
	/**
	 * Three strings send a ConfigWifi request without a passType attribute; the four-string
	 * overload below adds it.
	 */
	public DeviceInfoDocument(String JID, String wifiName, String wifiNumber) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=configurationNetwork1(wifiName, wifiNumber);
	}

	/**
	 * Four strings add encryption as the passType attribute of the WifiConfig element.
	 */
	public DeviceInfoDocument(String JID,String wifiName, String wifiNumber, String encryption) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=configurationNetwork(wifiName, wifiNumber,encryption);
	}

	/**
	 * Five strings build a SetAC request; the last three become the allow values for userman,
	 * setting and clean, in that order.
	 */
	public DeviceInfoDocument(String JID, String userID, String userman, String setting, String clean) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		doc = SetUserAC(userID, userman, setting, clean);
	}

	/**
	 * Six strings build SetTime; setDataAndTime already stores its document in this.doc, so this
	 * assignment writes the same object again.
	 */
	public DeviceInfoDocument(String JID, String year, String month,
			String date, String hour, String minute) {
		deviceList =new ArrayList<PrivateData>();
		this.JID=JID;
		
		doc=setDataAndTime(year, month, date, hour, minute);
	}

	/**
	 * Stores the given Document reference as it is, without building or copying anything.
	 */
	public DeviceInfoDocument(String JID, Document iot) {
		deviceList =new ArrayList<PrivateData>();
		
		this.JID=JID;
		doc = iot;
	}

	public DeviceInfoDocument(ArrayList<PrivateData> nickname) {
		deviceList =new ArrayList<PrivateData>();
		// The list created just above is replaced by the argument, so this instance shares the
		// caller's list; a null argument makes creatIqDoc throw NullPointerException at size(),
		// and JID stays null.
		deviceList=nickname;
		doc=creatIqDoc();
	}
	
	/**
	 * 获取设备信息
	 * @return
	 */
	public Document getDeviceInfo() {
		// Every builder follows this pattern: create a new empty Document, add the ctl element
		// with its td command, and return it; if the parser cannot be configured the exception is
		// printed and null is returned because doc is assigned only after newDocumentBuilder
		// succeeds.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetDeviceInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 设备工作状态查询
	 * @return
	 */
	public Document getCleanState() {
		// Same single-element pattern with td GetCleanState and no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetCleanState");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Reached only through code 43; sends GetSensitivity with no arguments.
	 */
	private Document getSensitivity() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetSensitivity");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * sid is fixed at "0"; group and v come from the code-44 branch, which derives group from v
	 * modulo 2.
	 */
	private Document setSensitivity(String group,String v) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetSensitivity");
			ctl.setAttribute("sid","0");
			ctl.setAttribute("group",group);
			ctl.setAttribute("v", v);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "setSensitivity exception");
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Each build takes a fresh value from CommunicationUtil.getSequenceId() for req_id, so two
	 * documents built for the same command carry different ids; idx is fixed at "0".
	 */
	private Document getLightStatus() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("req_id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "GetGIO");
			ctl.setAttribute("idx","0");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Same req_id and idx as getLightStatus, with mode fixed at "1" and the caller's string
	 * written unchanged as is.
	 */
	private Document setLightStatus(String is) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("req_id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "SetGIO");
			ctl.setAttribute("idx","0");
			ctl.setAttribute("mode","1");
			ctl.setAttribute("is",is);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "setLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Puts the sequence value in an id attribute, unlike the light builders that use req_id.
	 */
	public Document getMapInfo() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "GetMapInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Same id scheme as getMapInfo, plus the caller's tp string.
	 */
	private Document getMapSet(String tp) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "GetMapSet");
			ctl.setAttribute("tp", tp);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * mid is written every time; the caller decides whether a seq is sent.
	 */
	private Document pullMap(String mid, String seq) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "PullMap");
			ctl.setAttribute("mid", mid);
			// A null seq leaves the attribute out entirely rather than writing an empty one.
			if (seq != null) {
				ctl.setAttribute("seq", seq);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * tp and msid are written every time, while mid and seq are each left out when null, so a
	 * caller can send any of the four combinations.
	 */
	private Document pullMap3(String pattern, String msid, String mid, String seq) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("id", CommunicationUtil.getSequenceId());
			ctl.setAttribute("td", "PullMap3");
			ctl.setAttribute("tp", pattern);
			ctl.setAttribute("msid",msid);
			if (mid != null) {
				ctl.setAttribute("mid", mid);
			}
			if (seq != null) {
				ctl.setAttribute("seq", seq);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}
	
	
	/**
	 * 错误日志查询
	 * @return
	 */
	public Document getLog() {
		// Requests the log with td GetLog and no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetLog");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 删除错误日志
	 * @return
	 */
	public Document deleteLog() {
		// Clears the log; the td value is EmptyLog, not a Delete-style name.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "EmptyLog");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 开启xmpp通道连接
	 * @return
	 */
	public Document connect2Service() {
		// The command is SetDCStatus with a DC child naming the xmpp channel and on="1";
		// disconnect2Service builds the same shape with on="0".
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetDCStatus");
			Element DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on", "1");
			ctl.appendChild(DC);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Asks for the channel state set by connect2Service and disconnect2Service.
	 */
	public Document GetDCStatus() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetDCStatus");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 关闭xmpp通道连接
	 * @return
	 */
	public Document disconnect2Service() {
		// Identical to connect2Service except that on is "0".
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetDCStatus");
			Element DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on", "0");
			ctl.appendChild(DC);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * UDP连接测试
	 * @return
	 */
	public Document udpPong() {
		// Differs from xmppPong only by lacking the Channel attribute, so the receiver can tell
		// which channel the reply answers.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "pong");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * xmpp通道连接测试
	 * @return
	 */
	public Document xmppPong() {
		// Adds Channel="xmpp" to the same pong command built by udpPong.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "pong");
			ctl.setAttribute("Channel", "xmpp");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Unlike every other builder the root element is ping itself, with no ctl wrapper and no td
	 * attribute.
	 */
	public Document udpPing() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element xml = doc.createElement("ping");
			doc.appendChild(xml);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 设备在线测试
	 * @return
	 */
	public Document IsOnLine() {
		// Wraps ping in a ctl element as td, unlike udpPing's bare ping root.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ping");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取设备时间信息
	 * @return
	 */
	public Document getDeebootTime() {
		// Asks for the device clock with td GetTime.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetTime");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 定时信息查询
	 * @return
	 */
	public Document getCleanTime() {
		// Sends GetSched; getSchedInfo sends the separate GetSchedInfo command.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetSched");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取定时信息
	 * @return
	 */
	public Document getSchedInfo() {
		// Reached through code 57; sends GetSchedInfo with no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetSchedInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取日志信息
	 * @return
	 */
	public Document getLogInfo() {
		// Reached through code 58; sends GetLogInfo, distinct from getLog's GetLog.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetLogInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取电池信息
	 * @return
	 */
	public Document getCapacity() {
		// Requests battery data with td GetBatteryInfo.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetBatteryInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 设置定时
	 * @param hour
	 * @param minute
	 * @param repeat
	 * @param name
	 * @return
	 */
	public Document setTimeClean(int hour,
			int minute,String repeat,String name) {
		// The time is joined without zero padding, so hour 9 and minute 5 give "9:5" while 14 and
		// 30 give "14:30".
		String strHour = String.valueOf(hour);
		String strMinute = String.valueOf(minute);
		String time=strHour+":"+strMinute;
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddSched");
			// The schedule nests a full command: sched holds an inner ctl with td Clean and a
			// clean child of type auto, and is created with on set to "1".
			Element sched = doc.createElement("sched");
			sched.setAttribute("name", name);
			sched.setAttribute("on", "1");
			sched.setAttribute("time", time);
			sched.setAttribute("repeat", repeat);
			Element ctltime = doc.createElement("ctl");
			Element clean = doc.createElement("clean");
			ctltime.setAttribute("td", "Clean");
			clean.setAttribute("type", "auto");
			
			ctltime.appendChild(clean);
			sched.appendChild(ctltime);
			ctl.appendChild(sched);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * 更新定时修改
	 * @param hour
	 * @param minute
	 * @param repeat
	 * @param name
	 * @param on
	 * @return
	 */

	public Document ModSchedTimeClean(int hour,
			int minute,String repeat,String name,boolean on) {
		// Builds the time string the same unpadded way as setTimeClean, for example 7 and 0 giving
		// "7:0".
		String strHour = String.valueOf(hour);
		String strMinute = String.valueOf(minute);
		String time=strHour+":"+strMinute;
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched");
			// The name appears twice, on the ModSched wrapper and on the sched inside it, so both
			// carry the same value.
			Element ModSched = doc.createElement("ModSched");
			ModSched.setAttribute("name",name);
			
			Element sched = doc.createElement("sched");
			sched.setAttribute("name", name);
			// The boolean becomes "1" or "0"; the only shown caller passes true.
			if (on) {
				sched.setAttribute("on", "1");
			}
			else {
				sched.setAttribute("on", "0");
			}
			sched.setAttribute("time", time);
			sched.setAttribute("repeat", repeat);
			Element ctltime = doc.createElement("ctl");
			Element clean = doc.createElement("clean");
			ctltime.setAttribute("td", "Clean");
			clean.setAttribute("type", "auto");
			
			ctltime.appendChild(clean);
			sched.appendChild(ctltime);
			ModSched.appendChild(sched);
			ctl.appendChild(ModSched);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * 设备复位
	 * @return
	 */
	public Document resetDeebot() {
		// Sends Reset with no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Reset");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 设备移动
	 * @param action
	 * @return
	 */
	public Document controlMove(String action) {
		// The action string goes unchanged into the move element, which has no text content,
		// unlike controlMoveToPoint.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Move");
			Element move = doc.createElement("move");
			move.setAttribute("action", action);
			ctl.appendChild(move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Cleans a spot area chosen by the caller's mid, with clean type fixed to SpotArea.
	 */
	public Document cleanZone(String mid) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element clean = doc.createElement("clean");
			clean.setAttribute("type", "SpotArea");
			clean.setAttribute("mid", mid);
			ctl.appendChild(clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 通过JID添加用户
	 * @param userID
	 * @return
	 */
	public Document addUser(String userID) {
		// The jid attribute sits on ctl itself, not on a child element.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddUser");
			ctl.setAttribute("jid", userID);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 通过JID删除已添加的用户
	 * @param userID
	 * @return
	 */
	public Document deleteUser(String userID) {
		// Same layout as addUser with td DelUser.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "DelUser");
			ctl.setAttribute("jid", userID);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 删除地图
	 * @param type
	 * @return
	 */
	public Document clearMap(String type) {
		// The caller's string becomes the type attribute of ClearMap.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ClearMap");
			ctl.setAttribute("type", type);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 移动到特定位置
	 * @param centerX
	 * @param centerY
	 * @return
	 */
	public Document controlMoveToPoint(int centerX, int centerY) {
		String strCenterX = String.valueOf(centerX);
		String strCenterY = String.valueOf(centerY);
		// The point is written as a bracketed pair, so 120 and -40 become "[120,-40]".
		String moveAttribute="[" + strCenterX + "," + strCenterY+"]";
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Move");
			Element move = doc.createElement("move");
			move.setAttribute("action", "goto");
			// The coordinates go into the move element's text content while action is fixed to
			// goto.
			move.appendChild(doc.createTextNode(moveAttribute));
			ctl.appendChild(move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 启动清理
	 * @param type
	 * @return
	 */
	public Document startClean(String type) {
		// The caller's string becomes the clean element's type attribute.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element clean = doc.createElement("clean");
			clean.setAttribute("type", type);
			ctl.appendChild(clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 控制充电
	 * @return
	 */
	public Document controlCharge() {
		// Charge command with type go; stopCharge sends the same shape with stopGo.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Charge");
			Element charge = doc.createElement("charge");
			charge.setAttribute("type", "go");
			ctl.appendChild(charge);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 停止充电
	 * @return
	 */
	public Document stopCharge() {
		// Same layout as controlCharge, only the charge type differs.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Charge");
			Element charge = doc.createElement("charge");
			charge.setAttribute("type", "stopGo");
			ctl.appendChild(charge);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取固件版本信息
	 * @return
	 */
	public Document getFirmwareVersion() {
		// name is fixed to FW, so only that version is requested.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetVersion");
			ctl.setAttribute("name","FW");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取充电信息
	 * @return
	 */
	public Document getChargeState() {
		// Sends GetChargeState with no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetChargeState");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 查询Wifi配置信息
	 * @return
	 */
	public Document getWifiConfig() {
		// Sends GetWifiConfig with no arguments.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetWifiConfig");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取地图消息
	 * @param mapID
	 * @return
	 */
	public Document getMap(String mapID) {
		// Despite the parameter name, the value is sent as the type attribute of a GetMapAvai
		// request.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetMapAvai");
			ctl.setAttribute("type", mapID);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取设备位置信息
	 * @return
	 */
	public Document getDeebotLocation() {
		// Asks for the position with td GetPos.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetPos");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 按照坐标位置清理
	 * @param centerX
	 * @param centerY
	 * @param wide
	 * @param length
	 * @return
	 */
	public Document setPointClean(int centerX, int centerY, int wide,int length) {
		String type = "spot";
		String strCenterX = String.valueOf(centerX);
		String strCenterY = String.valueOf(centerY);
		String strWide = String.valueOf(wide);
		String strLength = String.valueOf(length);
		// The four values are joined in centre-then-size order, so (100, 200, 50, 80) becomes
		// "[100,200,50,80]" as the clean element's text.
		String pointClean = "[" + strCenterX + "," + strCenterY + ","
							+ strWide + "," + strLength + "]";
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element clean = doc.createElement("clean");
			clean.setAttribute("type", type);
			clean.appendChild(doc.createTextNode(pointClean));
			ctl.appendChild(clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 按照区域清理 
	 * @param name
	 * @return
	 */
	public Document setZoneClean(String name) {
		// Uses the same spot type as setPointClean but names the area instead of sending
		// coordinates.
		String type = "spot";
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element clean = doc.createElement("clean");
			clean.setAttribute("type", type);
			clean.setAttribute("name", name);
			
			ctl.appendChild(clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 添加区域清理区
	 * @param name
	 * @param startCoordinateXT
	 * @param startCoordinateYT
	 * @param endCoordinateXT
	 * @param endCoordinateYT
	 * @param startCoordinateXL
	 * @param startCoordinateYL
	 * @param endCoordinateXL
	 * @param endCoordinateYL
	 * @return
	 */
	public Document setZoonClean(String name, int startCoordinateXT, int startCoordinateYT, int endCoordinateXT, int endCoordinateYT, int startCoordinateXL, int startCoordinateYL,
			int endCoordinateXL, int endCoordinateYL) {
		// The string serves as both the child element's tag and ctl's type attribute, so the two
		// always match.
		String type = "MSpotArea";
		String strStartCoordinateXT = String.valueOf(startCoordinateXT);
		String strStartCoordinateYT = String.valueOf(startCoordinateYT);
		String strEndCoordinateXT = String.valueOf(endCoordinateXT);
		String strEndCoordinateYT = String.valueOf(endCoordinateYT);
		String strStartCoordinateLT = String.valueOf(startCoordinateXL);
		String strStartCoordinateYL = String.valueOf(startCoordinateYL);
		String strEndCoordinateXL = String.valueOf(endCoordinateXL);
		String strEndCoordinateYL = String.valueOf(endCoordinateYL);
		// Each pair gets its own brackets, so points (1,2), (3,4), (5,6), (7,8) become
		// "[1,2],[3,4],[5,6],[7,8]".
		String startAttribute = "[" + strStartCoordinateXT + ","+ strStartCoordinateYT + "],[" + strEndCoordinateXT + ","
				+ strEndCoordinateYT + "],[" + strStartCoordinateLT + ","+ strStartCoordinateYL + "],[" + strEndCoordinateXL
				+ "," + strEndCoordinateYL + "]";
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			Element spotArea = doc.createElement(type);
			ctl.setAttribute("type", type);
			// action add pairs with the del action in deleteZone, which refers to an area by sid.
			spotArea.setAttribute("action", "add");
			spotArea.setAttribute("name", name);
			spotArea.appendChild(doc.createTextNode(startAttribute));
			ctl.appendChild(spotArea);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 设置虚拟墙区域
	 * @param startCoordinateX
	 * @param startCoordinateY
	 * @param endCoordinateX
	 * @param endCoordinateY
	 * @return
	 */
	public Document setVWall(int startCoordinateX, int startCoordinateY, int endCoordinateX, int endCoordinateY) {
		// The tag and ctl type are both MVWall, as in deleteVWall.
		String type = "MVWall";
		String strStartCoordinateX = String.valueOf(startCoordinateX);
		String strStartCoordinateY = String.valueOf(startCoordinateY);
		String strEndCoordinateX = String.valueOf(endCoordinateX);
		String strEndCoordinateY = String.valueOf(endCoordinateY);
		// Unlike setZoonClean all four numbers share one bracket, so (0,10,50,10) becomes
		// "[0,10,50,10]".
		String startAttribute = "[" + strStartCoordinateX + "," + strStartCoordinateY + ","
								+ strEndCoordinateX + "," + strEndCoordinateY + "]";
		
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			Element mapLine = doc.createElement(type);
			ctl.setAttribute("type", type);
			mapLine.setAttribute("action", "add");
			mapLine.appendChild(doc.createTextNode(startAttribute));
			ctl.appendChild(mapLine);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 设置时间日期信息
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param minute
	 * @return
	 */
	public Document setDataAndTime(String year, String month, String date,
			String hour, String minute) {
		// Writes this.doc directly instead of a local, so calling it on an existing instance
		// replaces that instance's document; if the parser cannot be configured it returns
		// whatever doc already held.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			this.doc = db.newDocument();
			Element ctl = this.doc.createElement("ctl");
			ctl.setAttribute("td", "SetTime");
			Element e_time = this.doc.createElement("time");
			// The five strings are written unchanged, with no range or format check.
			e_time.setAttribute("year", year);
			e_time.setAttribute("month", month);
			e_time.setAttribute("date", date);
			e_time.setAttribute("hour", hour);
			e_time.setAttribute("minute", minute);
			ctl.appendChild(e_time);
			this.doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return this.doc;
	}
	
	public Document deleteDataAndTime(String type){
		// The parameter is the schedule name and is written as the name attribute of the DelSched
		// child.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "DelSched");
			Element DelSched = doc.createElement("DelSched");
			DelSched.setAttribute("name",type);
			ctl.appendChild(DelSched);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document deleteVWall(int id) {
		// The wall is identified by a vid attribute, whereas deleteZone uses sid.
		String virID = String.valueOf(id);
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "MVWall");
			Element mapLine = doc.createElement("MVWall");
			mapLine.setAttribute("action", "del");
			mapLine.setAttribute("vid", virID);
			ctl.appendChild(mapLine);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document deleteZone(int id) {
		// Removes a spot area by its sid, mirroring the add action in setZoonClean.
		String ID = String.valueOf(id);
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "MSpotArea");
			Element mapLine = doc.createElement("MSpotArea");
			mapLine.setAttribute("action", "del");
			mapLine.setAttribute("sid", ID);
			ctl.appendChild(mapLine);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 设备联网加密连网
	 * @param wifiName
	 * @param wifiNumber
	 * @param encryption
	 * @return
	 */
	public Document configurationNetwork(String wifiName, String wifiNumber, String encryption) {
		// Writes ssid, passphrase and passType onto one WifiConfig child of a ConfigWifi command.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ConfigWifi");
			Element move = doc.createElement("WifiConfig");
			move.setAttribute("ssid", wifiName);
			move.setAttribute("passphrase", wifiNumber);
			move.setAttribute("passType", encryption);
			ctl.appendChild(move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Same as configurationNetwork but with no passType attribute at all.
	 */
	public Document configurationNetwork1(String wifiName, String wifiNumber) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ConfigWifi");
			Element move = doc.createElement("WifiConfig");
			move.setAttribute("ssid", wifiName);
			move.setAttribute("passphrase", wifiNumber);
			ctl.appendChild(move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 根据设备列表生成私有数据文档
	 * @return
	 */
	public Document creatIqDoc() {
		// Reads the deviceList field, so it must be set before this runs; the list constructor
		// does that first.
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();

			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "iqPrivateDate");

			// Devices are written in list order, each with jid, class and nickname; an empty list
			// yields a ctl element with no children.
			for (int i = 0; i < deviceList.size(); i++) {
				Element device = doc.createElement("device");
				device.setAttribute("jid", deviceList.get(i).getJid());
				device.setAttribute("class", deviceList.get(i).getDeviceClass());
				device.setAttribute("nickname", deviceList.get(i).getNickName());
				ctl.appendChild(device);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Sends GetAccessControl with no arguments.
	 */
	public Document AccessControl(){
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetAccessControl");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * The enable string goes unchanged onto ctl.
	 */
	public Document SetAccessControl(String enable) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetAccessControl");
			ctl.setAttribute("enable", enable);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Sends the same GetUserInfo command as GetUserInfo(String) but without a jid, which is the
	 * only difference between the two.
	 */
	public Document GetALLUserInfo() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetUserInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * SetAutoReport with on="1"; the overload below adds a last attribute and
	 * locationAndBarrierOff sends on="0".
	 */
	public Document locationAndBarrierOn() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "1");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Same as the no-argument form plus the caller's last value.
	 */
	public Document locationAndBarrierOn(String last) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "1");
			ctl.setAttribute("last", last);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Same layout as locationAndBarrierOn with on="0".
	 */
	public Document locationAndBarrierOff() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "0");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Adds the jid attribute to the GetUserInfo command built by GetALLUserInfo.
	 */
	public Document GetUserInfo(String jid) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetUserInfo");
			ctl.setAttribute("jid", jid);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * The jid goes on ctl and the three permissions become separate ac children of one acs
	 * element.
	 */
	public Document SetUserAC(String jid,String userman,String setting,String clean) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
			Element ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetAC");
			ctl.setAttribute("jid", jid);
			Element acs = doc.createElement("acs");
			Element ac1 = doc.createElement("ac");
			ac1.setAttribute("name", "userman");
			ac1.setAttribute("allow", userman);
			Element ac2 = doc.createElement("ac");
			ac2.setAttribute("name", "setting");
			ac2.setAttribute("allow", setting);
			Element ac3 = doc.createElement("ac");
			ac3.setAttribute("name", "clean");
			ac3.setAttribute("allow", clean);
			// Children are appended in the fixed order userman, setting, clean.
			acs.appendChild(ac1);
			acs.appendChild(ac2);
			acs.appendChild(ac3);
			ctl.appendChild(acs);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Reports true only after the GET_DEVICE_INFO constructor branch or a setRelyUdp(true) call.
	 */
	public boolean isRelyUdp() {
		return relyUdp;
	}
	public void setRelyUdp(boolean relyUdp) {
		this.relyUdp = relyUdp;
	}
	public boolean isReceiveFromBosh() {
		return receiveFromBosh;
	}

	public void setReceiveFromBosh(boolean receiveFromBosh) {
		this.receiveFromBosh = receiveFromBosh;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
		
}
