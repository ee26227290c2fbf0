/*
 * Builds the XML command documents sent to a device. Each builder makes a fresh DOM Document,
 * mostly with one ctl root whose td attribute names the command, and whose attributes or child
 * elements carry the arguments. The constructors pick one builder, either by their parameter types
 * or by an integer command code, and store its result in the public field doc beside the target
 * JID. getCtlString serializes doc through XmlUtil, or gives null when doc was never filled.
 * Static factories return standalone documents without an instance, and relyUdp, receiveFromBosh
 * and ip are plain flags that callers set and read beside the document.
 */
package com.elnolor.ecosphere.manager;

import android.text.TextUtils;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.util.XmlUtil;

import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 获取装备信息文档
 */
public class DeviceInfoDocument {
	// 命令类型
	public static final int GET_DEVICE_INFO = 1;
	/**
	 * Codes 1 to 3 are named here and matched in the (String, int) constructor. Every other code
	 * in that switch and in the other switching constructors is a bare literal, so a new code must
	 * not reuse a value already taken in the same switch.
	 */
	public static final int JUDGE_IF_REMOTE_ONLINE = 2;
	public static final int GET_BATTERY_LEVEL = 3;

	/**
	 * Tag passed to LogUtil by the builders that log, such as cleanZone, setSensitivity and the
	 * map and light requests.
	 */
	private static final String LOG_TAG = "hjy-DeviceInfoDocument";

	/**
	 * Target JID of the command, set by most constructors. It stays null for the no-argument
	 * constructor, the six-argument schedule constructor without a jid and the device-list
	 * constructor. addTimeClean and modifyTimeClean also overwrite it.
	 */
	public String JID;

	/**
	 * True only after the (String, int) constructor ran with GET_DEVICE_INFO, or after a caller
	 * used setRelyUdp. Every other constructor leaves it at its false default.
	 */
	public boolean isRelyUdp() {
		return relyUdp;
	}

	/**
	 * Lets the caller mark or clear the flag after construction. Nothing in this class reads it
	 * except the getter.
	 */
	public void setRelyUdp(boolean relyUdp) {
		this.relyUdp = relyUdp;
	}

	/**
	 * Leaves doc and JID null, so a caller must either assign doc directly or keep the Document
	 * returned by one of the public instance builders.
	 */
	public DeviceInfoDocument() {

	}

	/**
	 * Builds a ModSched2 edit through ModSched, with an unpadded hour:minute time and a random id.
	 * JID is not set by this overload.
	 */
	public DeviceInfoDocument(int hour, int minute, String rere, String mapId,
			String clean, String what) {
		doc = ModSched(hour, minute, rere, mapId, what);
	}

	/**
	 * The point is written as text, e.g. (3, 4) becomes "[3,4]" inside a move element with action
	 * goto.
	 */
	public DeviceInfoDocument(String jid, int x, int y) {
		JID = jid;
		doc = controlMoveToPoint(x, y);
	}

	/**
	 * Two endpoints become one bracketed list, e.g. (0, 0, 5, 5) becomes "[0,0,5,5]" in an MVWall
	 * add.
	 */
	public DeviceInfoDocument(String jid, int x1, int y1, int x2, int y2) {
		JID = jid;
		doc = setVWall(x1, y1, x2, y2);
	}

	/**
	 * Produces an AddSched request with a zero-padded time, the schedule always on, and a
	 * Clean/random action.
	 */
	public DeviceInfoDocument(String jid, int hour, int minute, String rere,
			String mapId) {
		JID = jid;
		doc = setTimeClean(hour, minute, rere, mapId);
	}

	/**
	 * Produces a ModSched2 request switched on (o="1") with an unpadded time and an auto ScheClean
	 * action.
	 */
	public DeviceInfoDocument(String jid, int hour, int minute, String rere,
			String mapId, String clean) {
		JID = jid;
		doc = ModSchedTimeClean(hour, minute, rere, mapId);
	}

	/**
	 * Same shape as the previous overload, but the o attribute takes the caller's what string
	 * verbatim instead of "1".
	 */
	public DeviceInfoDocument(String jid, int hour, int minute, String rere,
			String mapId, String clean, String what) {
		JID = jid;
		doc = ModSchedOpenClean(hour, minute, rere, mapId, what);
	}

	/**
	 * Uses the older ModSched/sched schema with a padded time. The open flag maps to on="1" or
	 * on="0".
	 */
	public DeviceInfoDocument(String jid, int hour, int minute, String rere,
			String mapId, String clean, boolean open) {
		JID = jid;
		doc = ModSchedTimeClean(hour, minute, rere, mapId, open);
	}

	/**
	 * Dispatches on a command code and passes logoId to the chosen builder as its single argument.
	 * A code not listed here leaves doc null, so getCtlString then returns null.
	 */
	public DeviceInfoDocument(String jid, int control, String logoId) {
		JID = jid;
		switch (control) {
		case 6:
			doc = startClean(logoId);
			break;
		case 7:
			doc = getMap(logoId);
			break;
		case 10:
			doc = controlMove(logoId);
			break;
		case 14:
			doc = cleanZone(logoId);
			break;
		case 22:
			doc = addUser(logoId);
			break;
		case 23:
			doc = GetUserInfo(logoId);
			break;
		case 24:
			doc = SetAccessControl(logoId);
			break;
		case 25:
			doc = deleteUser(logoId);
			break;
		case 28:
			doc = clearMap(logoId);
			break;
		case 44:
			// group is the number modulo 2 and v is the raw string: "7" gives group "1" and v "7",
			// while "-3" gives group "-1" because Java's % keeps the sign of the dividend. A
			// non-numeric logoId throws NumberFormatException out of the constructor.
			doc = setSensitivity(String.valueOf(Integer.parseInt(logoId) % 2), logoId);
			break;
		// 避障 定位状态的下发
		case 48:
			// logoId becomes the is attribute of a SetGIO request on index 0.
			doc = setLightStatus(logoId);
			break;
		case 53:
			// logoId is sent as the tp attribute of GetMapSet.
			doc = getMapSet(logoId);
			break;
		case 56:
			// logoId becomes the last attribute of a SetAutoReport request with on="1".
			doc = startAutoReport(logoId);
			break;
		case 112:
			// logoId is written as the Mode attribute of the WorkMode child.
			doc = setWorkMode(logoId);
			break;
		default:
			break;
		}
	}

	/**
	 * Two-string dispatch. The meaning of deviceId and functionId depends on the code, and an
	 * unlisted code leaves doc null.
	 */
	public DeviceInfoDocument(String jid, int control, String deviceId,
			String functionId) {
		JID = jid;
		switch (control) {
		case 51:
			// functionId becomes the seq attribute, which is left out when it is null.
			doc = pullMap(deviceId, functionId);
			break;
		case 60:
			// functionId is the text of the code element in an irda Send.
			doc = setAirRemote(deviceId, functionId);
			break;
		case 210:
			// deviceId is the clean type and functionId the speed, written only when it is
			// non-null and non-empty.
			doc = setClean(deviceId, functionId);
			break;
		case 211:
			doc = sendRemote(deviceId, functionId);
			break;
		case 212:
			// Only deviceId is used for this code, as the irda id.
			doc = getRemote(deviceId);
			break;
		case 213:
			doc = deletRemote(deviceId, functionId);
			break;
		default:
			break;
		}
	}

	// 远红外修改控制指令
	public DeviceInfoDocument(String jid, int control, String deviceId,
			String functionId, String key) {
		// Codes 214 and 215 both write an irda request with id deviceId. 214 sends index and fun
		// children for ModifyFun, and 215 sends code and fun children for SetIdx.
		JID = jid;
		switch (control) {
		case 214:
			doc = anewRemote(deviceId, functionId, key);
			break;
		case 215:
			doc = sendRemotEvent(deviceId, functionId, key);
			break;
		default:
			break;
		}
	}

	public DeviceInfoDocument(String jid, int control, String tp, String msid,
			String mid, String seq) {
		JID = jid;
		// Only code 55 builds anything here. Any other value leaves doc null.
		if (control == 55) {
			doc = pullMap3(tp, msid, mid, seq);
		}
	}

	/**
	 * value becomes the name attribute of a spot clean, with no coordinates.
	 */
	public DeviceInfoDocument(String jid, String value) {
		JID = jid;
		doc = setZoneClean(value);
	}

	/**
	 * The result depends only on logoId, which becomes the text of a spot clean element.
	 */
	public DeviceInfoDocument(String jid, String logoId, int type) {
		JID = jid;
		doc = setDingDian(logoId);
	}

	/**
	 * number is turned into a string and sent as sid for code 17 (area delete) or as vid for code
	 * 18 (virtual wall delete). Other codes leave doc null.
	 */
	public DeviceInfoDocument(String jid, String id, int control, int number) {
		JID = jid;
		switch (control) {
		case 17:
			doc = deleteZone(number);
			break;
		case 18:
			doc = deleteVWall(number);
			break;
		default:
			break;
		}
	}

	/**
	 * The four ints become one bracketed list, e.g. (1, 2, 3, 4) becomes "[1,2,3,4]" in a spot
	 * clean.
	 */
	public DeviceInfoDocument(String jid, String id, int x1, int y1, int x2,
			int y2) {
		JID = jid;
		doc = setPointClean(x1, y1, x2, y2);
	}

	/**
	 * The result is a DelSched whose name attribute is the name argument.
	 */
	public DeviceInfoDocument(String jid, String id, int control, int number,
			String repeat, String name) {
		JID = jid;
		doc = deleteDataAndTime(name);
	}

	/**
	 * Overload resolution by static type matters: three String arguments select this ConfigWifi
	 * constructor, while (String, int, String) selects the command-code one and (String, String,
	 * int) selects the spot clean.
	 */
	public DeviceInfoDocument(String jid, String ssid, String passPhrase) {
		JID = jid;
		doc = configurationNetwork1(ssid, passPhrase);
	}

	/**
	 * Builds an MSpotArea add named id from the four corner points, which are listed in the order
	 * given.
	 */
	public DeviceInfoDocument(String jid, String id, String mapId,
			int locationX1, int locationY1, int locationX2, int locationY2,
			int locationX3, int locationY3, int locationX4, int locationY4) {
		JID = jid;
		doc = setZoonClean(id, locationX1, locationY1, locationX2, locationY2,
				locationX3, locationY3, locationX4, locationY4);
	}

	/**
	 * Like the three-string overload, but it also writes passType on WifiConfig.
	 */
	public DeviceInfoDocument(String jid, String ssid, String passPhrase,
			String passType) {
		JID = jid;
		doc = configurationNetwork(ssid, passPhrase, passType);
	}

	/**
	 * The three permission strings become the allow values of the userman, setting and clean
	 * access entries.
	 */
	public DeviceInfoDocument(String jid, String userJid, String userman,
			String setting, String clean) {
		JID = jid;
		doc = SetUserAC(userJid, userman, setting, clean);
	}

	/**
	 * Date, time and tz are written as strings exactly as given, with no padding or validation.
	 */
	public DeviceInfoDocument(String jid, String year, String month,
			String date, String hour, String min, String sec, String tz) {
		JID = jid;
		doc = setDataAndTime(year, month, date, hour, min, sec, tz);
	}

	/**
	 * Wraps a document built elsewhere, e.g. by one of the static factories, so it can travel with
	 * a JID.
	 */
	public DeviceInfoDocument(String jid, Document doc) {
		JID = jid;
		this.doc = doc;
	}

	public DeviceInfoDocument(ArrayList<PrivateData> deviceList) {
		// The list must be assigned before creatIqDoc runs, because that builder reads the field.
		// A null list would make creatIqDoc throw NullPointerException when it calls size().
		this.deviceList = deviceList;
		doc = creatIqDoc();
	}

	/**
	 * Read-only query with no arguments, reached through command code 67.
	 */
	private Document getVoice() {

		Document doc = null;
		try {
			// A failure to create the builder is only printed, so the method returns null. The
			// same pattern repeats in the builders below.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSilentModeState");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * No-argument GetCleanType query, reached through command code 68.
	 */
	private Document getCleanType() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetCleanType");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * type is passed through unchanged as the on attribute of SetSilentModeState.
	 */
	public static Document setVoice(String type) {

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetSilentModeState");
			root.setAttribute("on", type);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * No-argument GetRobotWorkTime query, reached through command code 216.
	 */
	private Document getLogTime() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetRobotWorkTime");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Adds one Lines entry whose type is id and whose text content is the lines string unchanged,
	 * under a Map request of type Lines.
	 */
	public static Document createEditLines(String id, String lines) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "Lines");

			Element es = doc.createElement("Lines");
			es.setAttribute("type", id);
			es.setAttribute("action", "add");
			Text line = doc.createTextNode(lines);
			es.appendChild(line);
			root.appendChild(es);

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}




	/**
	 * Bare IfHaveMap query with no arguments or id.
	 */
	public static Document createIfHaveMapRequest() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "IfHaveMap");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Bare GetWorkState query, also reached through command code 66.
	 */
	public static Document createWorkStateRequest() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetWorkState");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}



	/**
	 * Bare RecoverMap request with no arguments.
	 */
	public static Document createResetMapRequest() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "RecoverMap");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}


	/**
	 * 瞄点
	 */
	public static Document createCruisePointRequest(String Pose) {
		// Adds one cruise point: the Pose string is the text of Cp/Pose. No pid is written, unlike
		// the Mod variant below.
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SaveCruisePoints");
			root.setAttribute("type", "Add");

			Element Cp = doc.createElement("Cp");
			Element gp = doc.createElement("Pose");
			Text ps = doc.createTextNode(Pose);
			gp.appendChild(ps);
			Cp.appendChild(gp);
			root.appendChild(Cp);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}


	/**
	 * Modifies the cruise point pid. An explicit pose is sent as text, otherwise the device is
	 * told to use its current pose.
	 */
	public static Document createUpdateCruisePointRequest(String pid, String Pose) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SaveCruisePoints");
			root.setAttribute("type", "Mod");

			Element Cp = doc.createElement("Cp");
			Cp.setAttribute("pid", pid);
			Element gp = doc.createElement("Pose");
			// TextUtils.isEmpty treats both null and "" as empty, so either gives ps="Current"
			// with no text node.
			if (!TextUtils.isEmpty(Pose)) {
				Text ps = doc.createTextNode(Pose);
				gp.appendChild(ps);
			} else {
				gp.setAttribute("ps", "Current");
			}
			Cp.appendChild(gp);
			root.appendChild(Cp);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}


	public static Document createAutoCheckPointRequest(String type) {
		// Delegates with explode false, so the result is an AutoCheckPoint request.
		return createChangeWorkNodeStaus(false, type);
	}

	/**
	 * Same shape as the cruise point Mod request, but under SaveWorkPoints with a Wp element that
	 * always carries pid and type.
	 */
	public static Document createUpdateWorkPointRequest(String pid, String Pose, String type) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SaveWorkPoints");

			Element Wp = doc.createElement("Wp");
			Wp.setAttribute("pid", pid);
			Wp.setAttribute("type", type);
			Element gp = doc.createElement("Pose");
			// A null or empty Pose falls back to ps="Current" rather than an empty text node.
			if (!TextUtils.isEmpty(Pose)) {
				Text ps = doc.createTextNode(Pose);
				gp.appendChild(ps);
			} else {
				gp.setAttribute("ps", "Current");
			}
			Wp.appendChild(gp);
			root.appendChild(Wp);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Unlike the update variant, pid, type and idx are each optional and dropped when empty, while
	 * Pose is always written as text.
	 */
	public static Document createWorkPointRequest(String pid, String type, String Pose,String idx) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SaveWorkPoints");

			Element Wp = doc.createElement("Wp");
			if(!TextUtils.isEmpty(pid)){
				Wp.setAttribute("pid", pid);
			}
			if(!TextUtils.isEmpty(type)){
				Wp.setAttribute("type", type);
			}
			if(!TextUtils.isEmpty(idx)){
				Wp.setAttribute("idx", idx);
			}

			Element gp = doc.createElement("Pose");
			Text ps = doc.createTextNode(Pose);
			gp.appendChild(ps);

			Wp.appendChild(gp);
			root.appendChild(Wp);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Both attributes are optional: with both empty the request is a bare DelWP with neither type
	 * nor pid.
	 */
	public static Document createDelWorkPointRequest(String type, String pid) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "DelWP");

			if(!TextUtils.isEmpty(type)){
				root.setAttribute("type", type);
			}

			if(!TextUtils.isEmpty(pid)){
				root.setAttribute("pid", pid);
			}
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * An empty pid gives a DelCruisePoints request with no pid attribute.
	 */
	public static Document createDelCruisePointRequest(String pid) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "DelCruisePoints");

			if(!TextUtils.isEmpty(pid)){
				root.setAttribute("pid", pid);
			}
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * explode selects the command: true gives StopCheckPoint, false gives AutoCheckPoint.
	 */
	public static Document createChangeWorkNodeStaus(boolean explode, String type) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			if(explode){
				root.setAttribute("td", "StopCheckPoint");
			} else {
				root.setAttribute("td", "AutoCheckPoint");
			}

			// This checks only for null, so an empty string is still written as type="". This
			// differs from the TextUtils checks used elsewhere.
			if(type!=null){
				root.setAttribute("type", type);
			}

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document createCleanEventRequest(String time, String rere,
			String name) {
		// Convenience overload that creates the schedule enabled, i.e. o="1".
		return createCleanEventRequest(time, rere, name, true);
	}

	public static Document createCleanEventRequest(String time, String rere,
			String name, boolean on) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			// Resulting tree: ctl(AddSched2, id, class) > s(n, t, r, o) > ctl(ScheClean) >
			// clean(type=auto).
			root.setAttribute("td", "AddSched2");
			// Each request takes a new id from StringUtil, so two calls give documents that differ
			// in id even with equal arguments.
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);
			root.setAttribute("class", "CoC.CoM");

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			// The boolean maps to "1" or "0", which is the form the o attribute uses throughout
			// this class.
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "ScheClean");
			Element cleanElement = doc.createElement("clean");
			cleanElement.setAttribute("type", "auto");
			scheClenElement.appendChild(cleanElement);
			schedElement.appendChild(scheClenElement);
			root.appendChild(schedElement);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Same as the AddSched2 event, but under ModSched2, with the s element wrapped in a Mod
	 * element whose name selects the schedule to replace.
	 */
	public static Document createEditCleanEventRequest(String time, String rere,
			String name, boolean on) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched2");
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);
			root.setAttribute("class", "CoC.CoM");

			Element file = doc.createElement("Mod");
			// name is written both here, to identify the existing schedule, and on s, so the
			// edited schedule keeps the same name.
			file.setAttribute("name", name);

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "ScheClean");
			Element cleanElement = doc.createElement("clean");
			cleanElement.setAttribute("type", "auto");
			scheClenElement.appendChild(cleanElement);

			schedElement.appendChild(scheClenElement);
			file.appendChild(schedElement);
			root.appendChild(file);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 巡航任务创建
	public static Document createPatrolEventRequest(String time, String rere,
			String name, boolean on) {
		// Shares the AddSched2 envelope with the clean event, but its action is a Patrol ctl with
		// type auto and no clean child.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "AddSched2");
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);
			root.setAttribute("class", "CoC.CoM");

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "Patrol");
			scheClenElement.setAttribute("type", "auto");

			schedElement.appendChild(scheClenElement);
			root.appendChild(schedElement);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * ModSched2 counterpart of the patrol event: the same Patrol action, wrapped in Mod keyed by
	 * name.
	 */
	public static Document createEditPatrolEventRequest(String time,
			String rere, String name, boolean on) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched2");
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);
			root.setAttribute("class", "CoC.CoM");

			Element file = doc.createElement("Mod");
			file.setAttribute("name", name);

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "Patrol");
			scheClenElement.setAttribute("type", "auto");

			schedElement.appendChild(scheClenElement);
			file.appendChild(schedElement);
			root.appendChild(file);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 通知动作
	 */
	public static Document createNotifyEventRequest(String time, String rere,
			String name, String pid, String voice, boolean on) {
		// Fixes type to "notify", which makes the inner action a ctl with td="voice" whose i
		// attribute is the voice argument.
		return createStartWorkEventRequest("notify", time, rere, name, pid,
				voice, on);
	}

	/**
	 * Schedules a StartWork action of the given type for point pid. The act child holds one ctl
	 * whose td is "voice" for notify and the type itself otherwise, and whose i attribute is id.
	 */
	public static Document createStartWorkEventRequest(String type,
			String time, String rere, String name, String pid, String id,
			boolean on) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "AddSched2");
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);
			root.setAttribute("class", "CoC.CoM");

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "StartWork");

			scheClenElement.setAttribute("type", type);
			scheClenElement.setAttribute("pid", pid);

			Element action = doc.createElement("act");
			Element voice = doc.createElement("ctl");
			// type.equals is called on the argument, so a null type throws NullPointerException
			// here. The edit variant below compares against the literal and does not.
			if (type.equals("notify")) {
				voice.setAttribute("td", "voice");
			} else {
				voice.setAttribute("td", type);
			}

			voice.setAttribute("i", id);
			action.appendChild(voice);

			scheClenElement.appendChild(action);
			schedElement.appendChild(scheClenElement);
			root.appendChild(schedElement);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Builds the same tree as ModSched: ModSched2 with a random int id, Mod name and s n both set
	 * to mapId, o from what, and an auto ScheClean action.
	 */
	public Document ModSchedOpenClean(int hour, int minute, String rere,
			String mapId, String what) {
		// The time is not padded, so hour 7 and minute 5 become "7:5".
		String time = String.valueOf(hour) + ":" + String.valueOf(minute);
		Document doc = null;
		Random rand = new Random();
		try {
			// Random.nextInt covers the whole int range, so the id may be negative, e.g.
			// "-123456".
			int nextInt = rand.nextInt();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element element = doc.createElement("ctl");
			element.setAttribute("td", "ModSched2");
			element.setAttribute("id", "" + nextInt);
			Element element2 = doc.createElement("Mod");

			element2.setAttribute("name", mapId);

			Element element3 = doc.createElement("s");
			element3.setAttribute("n", mapId);
			element3.setAttribute("o", what);
			element3.setAttribute("t", time);
			element3.setAttribute("r", rere);

			Element element9 = doc.createElement("ctl");
			Element element5 = doc.createElement("clean");
			element9.setAttribute("td", "ScheClean");
			element5.setAttribute("type", "auto");

			element9.appendChild(element5);
			element3.appendChild(element9);

			element2.appendChild(element3);
			element.appendChild(element2);

			doc.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document createEditNotifyEventRequest(String time,
			String rere, String name, String pid, String voice, boolean on) {
		// Edit counterpart of createNotifyEventRequest: the same notify-to-voice mapping, under
		// ModSched2.
		return createEditStartWorkEventRequest("notify", time, rere, name, pid,
				voice, on);
	}

	/**
	 * Mirrors createStartWorkEventRequest with a Mod wrapper keyed by name. Unlike the add
	 * variant, no class attribute is set on the root.
	 */
	public static Document createEditStartWorkEventRequest(String type,
			String time, String rere, String name, String pid, String id,
			boolean on) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched2");
			String sequenceId = StringUtil.getSequenceId();
			root.setAttribute("id", sequenceId);

			Element fileElement = doc.createElement("Mod");
			fileElement.setAttribute("name", name);

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", name);
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);
			schedElement.setAttribute("o", on ? "1" : "0");

			Element scheClenElement = doc.createElement("ctl");
			scheClenElement.setAttribute("td", "StartWork");

			scheClenElement.setAttribute("type", type);
			scheClenElement.setAttribute("pid", pid);

			Element action = doc.createElement("act");
			Element voice = doc.createElement("ctl");
			// With the literal first, a null type falls to the else branch instead of throwing.
			if ("notify".equals(type)) {
				voice.setAttribute("td", "voice");
			} else {
				voice.setAttribute("td", type);
			}

			voice.setAttribute("i", id);
			action.appendChild(voice);

			scheClenElement.appendChild(action);
			schedElement.appendChild(scheClenElement);
			fileElement.appendChild(schedElement);
			root.appendChild(fileElement);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Deletes the schedule named name through a DelSched child. deleteDataAndTime builds the same
	 * tree.
	 */
	public static Document createDelEvent(String name) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "DelSched");

			Element dele = doc.createElement("DelSched");
			dele.setAttribute("name", name);

			root.appendChild(dele);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Lists schedules under class CoC.CoM with no id. getCleanTime asks for GetSched with class
	 * CoC and a random id instead.
	 */
	public static Document createEventListRequest() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSched");
			root.setAttribute("class", "CoC.CoM");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 获取 滚轴刷信息
	private Document getRollBrush() {
		// Queries the Brush life span. getBrush builds an identical document and is the one used
		// by command code 207.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element element1 = doc.createElement("ctl");
			element1.setAttribute("td", "GetLifeSpan");
			element1.setAttribute("type", "Brush");
			doc.appendChild(element1);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;

	}

	// 设置 滚轴刷寿命为100
	private Document RollBrush() {
		// Sets the Brush life span value to the constant "100". Brush builds the identical
		// request.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element element1 = doc.createElement("ctl");
			element1.setAttribute("td", "SetLifeSpan");
			element1.setAttribute("type", "Brush");
			element1.setAttribute("val", "100");
			doc.appendChild(element1);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	// 设置 滚轴刷 重置
	private Document Brush() {
		// Same document as RollBrush: a SetLifeSpan request for Brush with val "100". Command code
		// 208 reaches it.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element element1 = doc.createElement("ctl");
			element1.setAttribute("td", "SetLifeSpan");
			element1.setAttribute("type", "Brush");
			element1.setAttribute("val", "100");
			doc.appendChild(element1);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Map GetMapSt query with a fresh sequence id, reached through command code 63.
	 */
	private Document getMapStatues() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "Map");
			root.setAttribute("type", "GetMapSt");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Map request whose type is the argument and whose method is a constant. Codes 61 and 62 pass
	 * StartBuildMap and FinishBuildMap.
	 */
	private Document createMapControl(String type) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "Map");
			root.setAttribute("type", type);
			root.setAttribute("method", "liugou");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}
		return doc;
	}


	/**
	 * @param mIndex
	 *            远红外遥控id
	 * @param mKey
	 *            点击的按钮值
	 * @param key_num
	 *            按钮的索引值
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Document sendRemotEvent(String mIndex, String mKey, String key_num) {
		// IR key send: the root carries id and act=SetIdx, code holds the key value mKey, and fun
		// holds the key index key_num.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "irda");
			root.setAttribute("id", mIndex);
			root.setAttribute("act", "SetIdx");

			Element code = doc.createElement("code");
			Text value = doc.createTextNode(mKey);

			Element fun = doc.createElement("fun");
			Text value1 = doc.createTextNode(key_num);

			// The root is attached before its children, which DOM allows, so the serialized order
			// is still code then fun.
			doc.appendChild(root);
			root.appendChild(code);
			code.appendChild(value);

			root.appendChild(fun);
			fun.appendChild(value1);

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * @param mIndex
	 *            远红外遥控id
	 * @param mKey
	 *            按钮的索引值
	 * @param key_num
	 *            按钮的功能值
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Document anewRemote(String mIndex, String mKey, String key_num) {
		// IR key rewrite with act ModifyFun. Unlike sendRemotEvent, the first child is named index
		// instead of code.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "irda");
			root.setAttribute("id", mIndex);
			root.setAttribute("act", "ModifyFun");

			Element code = doc.createElement("index");
			Text value = doc.createTextNode(mKey);

			Element fun = doc.createElement("fun");
			Text value1 = doc.createTextNode(key_num);

			doc.appendChild(root);
			root.appendChild(code);
			code.appendChild(value);

			root.appendChild(fun);
			fun.appendChild(value1);

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}
		return doc;

	}

	/**
	 *
	 * @param index
	 *            :红外 id
	 * @param fun
	 *            ： 按键的索引值
	 * @return
	 */
	private Document deletRemote(String index, String fun) {

		// Removes one key from IR remote index: fun is sent as the text of an index child under
		// act DelIdx.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "irda");
			root.setAttribute("id", index);
			root.setAttribute("act", "DelIdx");

			Element code = doc.createElement("index");
			Text value = doc.createTextNode(fun);
			code.appendChild(value);
			root.appendChild(code);

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}

		return doc;
	}

	/* 获取设备信息 */
	public Document getDeviceInfo() {
		// Plain GetDeviceInfo query, built for command code GET_DEVICE_INFO, the only code that
		// also sets relyUdp.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetDeviceInfo");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * GetMIDs query with no arguments, reached through command code 64.
	 */
	public Document getMIDs() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "GetMIDs");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;

	}


	// 获取清理状态
	public Document getCleanState() {
		// GetCleanState query with no arguments, reached through command code 30.
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetCleanState");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * No-argument GetSensitivity query. getHomeEnvironment builds the same document and is the one
	 * wired to command code 100.
	 */
	private Document getSensitivity() {

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSensitivity");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * 生成 <ctl td="SetSensitivity" sid="0" group="..." v="..."/>
	 */
	private Document setSensitivity(String group, String value) {
		// sid is always "0". group and value come from the caller, which in the command-code
		// constructor derives group as value modulo 2.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetSensitivity");
			root.setAttribute("sid", "0");
			root.setAttribute("group", group);
			root.setAttribute("v", value);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "setSensitivity exception");
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取 开关情况
	 */
	private Document getLightStatus() {
		// Reads GPIO index 0. Its sequence id goes in req_id, not in the id attribute the map
		// requests use.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("req_id", StringUtil.getSequenceId());
			root.setAttribute("td", "GetGIO");
			root.setAttribute("idx", "0");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}

		return doc;
	}

	// SetGIO 开关情况和 GetGIO
	private Document setLightStatus(String is) {
		// Writes GPIO index 0 in mode 1, with the caller's is value.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("req_id", StringUtil.getSequenceId());
			root.setAttribute("td", "SetGIO");
			root.setAttribute("idx", "0");
			root.setAttribute("mode", "1");
			root.setAttribute("is", is);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "setLightStatus exception");
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * 获取地图信息
	 */
	private Document getMapInfo() {
		// GetMapInfo query tagged with a fresh sequence id, reached through command code 49.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "GetMapInfo");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}

		return doc;

	}

	// 根据type获取地图信息
	private Document getMapSet(String type) {
		// Requests the map set of the given type, with a fresh sequence id.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "GetMapSet");
			root.setAttribute("tp", type);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}

		return doc;

	}

	// 拉取地图
	private Document pullMap(String mid, String s) {
		// mid is always written. The seq attribute is added only for a non-null s, so a null s
		// asks for the map without a sequence.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "PullMap");
			root.setAttribute("mid", mid);
			if (s != null) {
				root.setAttribute("seq", s);
			}

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}

		return doc;

	}

	// 拉取地图
	private Document pullMap3(String tp, String msid, String mid, String s) {
		// Version 3 pull: tp and msid are always written, while mid and seq are each added only
		// when non-null.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", StringUtil.getSequenceId());
			root.setAttribute("td", "PullMap3");
			root.setAttribute("tp", tp);
			root.setAttribute("msid", msid);
			if (mid != null)
				root.setAttribute("mid", mid);
			if (s != null)
				root.setAttribute("seq", s);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			LogUtil.e(LOG_TAG, "getLightStatus exception");
			e.printStackTrace();
		}

		return doc;

	}

	/** 获取日志 */
	public Document getLog() {
		// GetLog query, reached through command code 31.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "GetLog");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/** 删除日志 */
	public Document deleteLog() {
		// EmptyLog request, reached through command code 32.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "EmptyLog");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * SetDCStatus with one DC child for xmpp turned on. disconnect2Service differs only in on="0".
	 */
	public Document connect2Service() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetDCStatus");
			Element DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on", "1");

			root.appendChild(DC);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Queries the DC status set by connect2Service and disconnect2Service. Command code 38 reaches
	 * it.
	 */
	public Document GetDCStatus() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "GetDCStatus");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Turns the xmpp DC off, mirroring connect2Service.
	 */
	public Document disconnect2Service() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetDCStatus");
			Element DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on", "0");

			root.appendChild(DC);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * ctl pong with no channel attribute. xmppPong adds Channel="xmpp".
	 */
	public Document udpPong() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "pong");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Same pong as udpPong, tagged with Channel="xmpp".
	 */
	public Document xmppPong() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "pong");
			root.setAttribute("Channel", "xmpp");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * This document's root is a bare ping element, not a ctl wrapper. IsOnLine sends ctl td="ping"
	 * instead.
	 */
	public Document udpPing() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ping");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 预约清扫
	public Document ModSched(int hour, int minute, String rere, String mapId,
			String what) {
		// The time is built without padding, e.g. 8 and 0 give "8:0". setTimeClean pads instead.
		String time = String.valueOf(hour) + ":" + String.valueOf(minute);
		Document doc = null;
		Random rand = new Random();
		try {
			int nextInt = rand.nextInt();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element element = doc.createElement("ctl");
			element.setAttribute("td", "ModSched2");
			element.setAttribute("id", "" + nextInt);
			Element element2 = doc.createElement("Mod");

			element2.setAttribute("name", mapId);

			Element element3 = doc.createElement("s");
			element3.setAttribute("n", mapId);
			element3.setAttribute("o", what);
			element3.setAttribute("t", time);
			element3.setAttribute("r", rere);

			Element element9 = doc.createElement("ctl");
			Element element5 = doc.createElement("clean");
			element9.setAttribute("td", "ScheClean");
			element5.setAttribute("type", "auto");

			element9.appendChild(element5);
			element3.appendChild(element9);

			element2.appendChild(element3);
			element.appendChild(element2);

			doc.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// ping 设备，判断是否在线
	public Document IsOnLine() {
		// Online check sent as a ctl with td="ping", reached through JUDGE_IF_REMOTE_ONLINE.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ping");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetTime query, reached through command code 12.
	 */
	public Document getDeebootTime() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetTime");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Schedule query with class CoC and a random int id. The result does not depend on the jID
	 * argument.
	 */
	public Document getCleanTime(String jID) {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSched");
			root.setAttribute("id", "" + new Random().nextInt());
			root.setAttribute("class", "CoC");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetSchedInfo query, reached through command code 57.
	 */
	public Document getSchedInfo() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSchedInfo");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetLogInfo query, reached through command code 58.
	 */
	public Document getLogInfo() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetLogInfo");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Battery query built for GET_BATTERY_LEVEL.
	 */
	public Document getCapacity() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetBatteryInfo");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 设置定时

	public Document setTimeClean(int hour, int minute, String rere,
			String mapId) {
		String hor = "";
		String min = "";
		// Zero-pads each part to two digits: 9 and 5 give "09:05", while 14 and 30 stay "14:30". A
		// negative value takes the prefix too, so -1 gives "0-1".
		if (hour >= 10) {
			hor = "";
		} else {
			hor = "0";
		}
		if (minute >= 10) {
			min = "";
		} else {
			min = "0";
		}
		hor = hor + hour;
		min = min + minute;
		String time = hor + ":" + min;

		Document doc = null;
		try {

			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			// Older schedule schema: a sched element with name, on, time and repeat, and a Clean
			// action of type random.
			root.setAttribute("td", "AddSched");

			Element schedElement = doc.createElement("sched");
			schedElement.setAttribute("name", mapId);
			schedElement.setAttribute("on", "1");
			schedElement.setAttribute("time", time);
			schedElement.setAttribute("repeat", rere);

			Element one = doc.createElement("ctl");
			Element two = doc.createElement("clean");
			one.setAttribute("td", "Clean");
			two.setAttribute("type", "random");
			one.appendChild(two);
			schedElement.appendChild(one);
			root.appendChild(schedElement);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * ModSched2 edit with o fixed at "1" and an unpadded time, so 9 and 5 give "9:5". mapId names
	 * both the Mod target and the schedule.
	 */
	public Document ModSchedTimeClean(int hour, int minute, String rere,
			String mapId) {
		String time = String.valueOf(hour) + ":" + String.valueOf(minute);
		Document doc = null;
		try {

			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched2");

			Element file = doc.createElement("Mod");
			file.setAttribute("name", mapId);

			Element schedElement = doc.createElement("s");
			schedElement.setAttribute("n", mapId);
			schedElement.setAttribute("o", "1");
			schedElement.setAttribute("t", time);
			schedElement.setAttribute("r", rere);

			Element one = doc.createElement("ctl");
			one.setAttribute("td", "ScheClean");
			Element two = doc.createElement("clean");
			two.setAttribute("type", "auto");
			one.appendChild(two);
			schedElement.appendChild(one);
			file.appendChild(schedElement);
			root.appendChild(file);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Older ModSched schema with a padded time, using the same padding rule as setTimeClean. isOn
	 * chooses on="1" or on="0".
	 */
	public Document ModSchedTimeClean(int hour, int minute, String rere,
			String mapId, boolean isOn) {
		String hor = "";
		String min = "";
		if (hour >= 10) {
			hor = "";
		} else {
			hor = "0";
		}
		if (minute >= 10) {
			min = "";
		} else {
			min = "0";
		}
		hor = hor + hour;
		min = min + minute;
		String time = hor + ":" + min;

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched");

			Element file = doc.createElement("ModSched");
			file.setAttribute("name", mapId);

			Element schedElement = doc.createElement("sched");
			schedElement.setAttribute("name", mapId);
			if (isOn) {
				schedElement.setAttribute("on", "1");
			} else {
				schedElement.setAttribute("on", "0");
			}
			schedElement.setAttribute("time", time);
			schedElement.setAttribute("repeat", rere);

			Element one = doc.createElement("ctl");
			one.setAttribute("td", "Clean");
			Element two = doc.createElement("clean");
			two.setAttribute("type", "random");
			one.appendChild(two);
			schedElement.appendChild(one);
			file.appendChild(schedElement);
			root.appendChild(file);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Reset request with no arguments, reached through command code 5.
	 */
	public Document resetDeebot() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Reset");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * logo is copied unchanged into the move action attribute.
	 */
	public Document controlMove(String logo) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element element = doc.createElement("ctl");
			element.setAttribute("td", "Move");

			Element element2 = doc.createElement("move");
			element2.setAttribute("action", logo);
			element.appendChild(element2);
			doc.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Area clean of the map area logo, sent as a SpotArea clean whose mid is logo. The argument is
	 * logged first.
	 */
	public Document cleanZone(String logo) {
		LogUtil.i(LOG_TAG, "quyu----->" + logo);
		Document deviceinfo = null;
		try {
			deviceinfo = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element element = deviceinfo.createElement("ctl");
			element.setAttribute("td", "Clean");

			Element element2 = deviceinfo.createElement("clean");
			element2.setAttribute("type", "SpotArea");
			element2.setAttribute("mid", logo);
			element.appendChild(element2);
			deviceinfo.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return deviceinfo;
	}

	/**
	 * AddUser for the given jid, reached through command code 22.
	 */
	public Document addUser(String jid) {

		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "AddUser");

			root.setAttribute("jid", jid);

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * DelUser for the given jid, reached through command code 25.
	 */
	public Document deleteUser(String jid) {

		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "DelUser");

			root.setAttribute("jid", jid);

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * ClearMap with the caller's type, reached through command code 28.
	 */
	public Document clearMap(String type) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ClearMap");
			root.setAttribute("type", type);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	public Document controlMoveToPoint(int locationX, int locationY) {
		// Example: (12, -3) gives "[12,-3]".
		String locationStr = "[" + String.valueOf(locationX) + ","
				+ String.valueOf(locationY) + "]";
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Move");
			Element element2 = doc.createElement("move");
			element2.setAttribute("action", "goto");

			Text value = doc.createTextNode(locationStr);
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * type is written directly as the clean type, e.g. the logoId given for command code 6.
	 */
	public Document startClean(String type) {

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element el = doc.createElement("ctl");
			el.setAttribute("td", "Clean");
			Element two = doc.createElement("clean");
			two.setAttribute("type", type);
			el.appendChild(two);
			doc.appendChild(el);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Charge go. stopCharge differs only in type="stopGo".
	 */
	public Document controlCharge() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Charge");
			Element element = doc.createElement("charge");
			element.setAttribute("type", "go");
			root.appendChild(element);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document stopCharge() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Charge");
			Element element = doc.createElement("charge");
			element.setAttribute("type", "stopGo");
			root.appendChild(element);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Asks for the FW version. getHostVersion builds the identical document.
	 */
	public Document getFirmwareVersion() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetVersion");
			root.setAttribute("name", "FW");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Asks for the FwArm version with a random int id, which may be negative.
	 */
	public Document getGuanjiaVersion() {
		Document doc = null;
		try {
			Random rand = new Random();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetVersion");
			root.setAttribute("id", "" + rand.nextInt());
			root.setAttribute("name", "FwArm");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Same FW version query as getFirmwareVersion. The JID argument is not written into the
	 * document.
	 */
	public Document getHostVersion(String JID) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetVersion");
			root.setAttribute("name", "FW");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetChargeState query, reached through command code 41.
	 */
	public Document getChargeState() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetChargeState");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetWifiConfig query, reached through command code 42.
	 */
	public Document getWifiConfig() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetWifiConfig");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 远红外控制
	@SuppressWarnings("deprecation")
	public Document setAirRemote(String id, String keys) {
		// Sends IR code keys, written as text, through remote id with act Send.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "irda");
			root.setAttribute("id", id);
			root.setAttribute("act", "Send");
			Element code = doc.createElement("code");
			Text value = doc.createTextNode(keys);
			code.appendChild(value);
			root.appendChild(code);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// get map avail
	public Document getMap(String type) {
		// GetMapAvai query of the given type, reached through command code 7.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetMapAvai");
			root.setAttribute("type", type);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetPos query, reached through command code 11.
	 */
	public Document getDeebotLocation() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetPos");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document setPointClean(int locationX1, int locationY1,
			int locationX2, int locationY2) {
		// Example: (1, 2, 3, 4) gives "[1,2,3,4]" as the text of a spot clean.
		String locationStr = "[" + String.valueOf(locationX1) + ","
				+ String.valueOf(locationY1) + "," + String.valueOf(locationX2)
				+ "," + String.valueOf(locationY2) + "]";
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Clean");
			Element element2 = doc.createElement("clean");
			element2.setAttribute("type", "spot");
			Text value = doc.createTextNode(locationStr);
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Named spot clean with no coordinate text, which differs from setPointClean and setDingDian.
	 */
	public Document setZoneClean(String value) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Clean");
			Element element2 = doc.createElement("clean");
			element2.setAttribute("type", "spot");
			element2.setAttribute("name", value);
			root.appendChild(element2);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 设置多边形区域
	public Document setZoonClean(String id, int locationX1, int locationY1,
			int locationX2, int locationY2, int locationX3, int locationY3,
			int locationX4, int locationY4) {
		// Each corner is its own bracket pair: (0,0), (10,0), (10,10), (0,10) give
		// "[0,0],[10,0],[10,10],[0,10]".
		String locationStr = "[" + String.valueOf(locationX1) + ","
				+ String.valueOf(locationY1) + "],[" + String.valueOf(locationX2)
				+ "," + String.valueOf(locationY2) + "],["
				+ String.valueOf(locationX3) + "," + String.valueOf(locationY3)
				+ "],[" + String.valueOf(locationX4) + ","
				+ String.valueOf(locationY4) + "]";
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MSpotArea");

			Element element2 = doc.createElement("MSpotArea");
			element2.setAttribute("action", "add");
			element2.setAttribute("name", id);
			Text value = doc.createTextNode(locationStr);
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document setVWall(int locationX1, int locationY1, int locationX2,
			int locationY2) {
		// Both endpoints go into a single flat bracket, so (0, 0, 5, 5) gives "[0,0,5,5]".
		String locationStr = "[" + String.valueOf(locationX1) + ","
				+ String.valueOf(locationY1) + "," + String.valueOf(locationX2)
				+ "," + String.valueOf(locationY2) + "]";
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MVWall");

			Element element2 = doc.createElement("MVWall");
			element2.setAttribute("action", "add");
			Text value = doc.createTextNode(locationStr);
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 创建虚拟墙
	public Document setVWall(String type, String id) {

		// Adds a wall whose text is type unchanged. An id attribute is written only when id is
		// non-empty.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			if (!TextUtils.isEmpty(id)) {
				root.setAttribute("id", id);
			}
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MVWall");

			Element element2 = doc.createElement("MVWall");
			element2.setAttribute("action", "add");
			Text value = doc.createTextNode(type);
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 设置 添加的虚拟墙
	public Document setVWall(String type) {
		// Same MVWall add as the overload above without an id, and it also logs the serialized
		// document.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			// <ctl/>
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MVWall");

			// <MVWall/>
			Element element2 = doc.createElement("MVWall");
			element2.setAttribute("action", "add");
			Text value = doc.createTextNode(type);
			// Xml str is
			// <ctl td="Map" type="MVWall">
			// <MVWall action="add">...</MVWall>
			// </ctl>
			element2.appendChild(value);
			root.appendChild(element2);
			doc.appendChild(root);
			LogUtil
					.e("vwall", "vwall : " + XmlUtil.doc2String(doc));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document setDataAndTime(String year, String month, String data,
			String hour, String min, String sec, String tz) {
		// Builds a SetTime request with every part copied as a string and no padding or checks.
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetTime");
			Element time = doc.createElement("time");
			time.setAttribute("year", year);
			time.setAttribute("month", month);
			time.setAttribute("date", data);
			time.setAttribute("hour", hour);
			time.setAttribute("minute", min);
			time.setAttribute("second", sec);
			time.setAttribute("tz", tz);
			root.appendChild(time);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Same DelSched tree as createDelEvent, with id used as the schedule name.
	 */
	public Document deleteDataAndTime(String id) {

		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "DelSched");

			Element delete = doc.createElement("DelSched");
			delete.setAttribute("name", id);

			root.appendChild(delete);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	public Document deleteVWall(int vid) {
		// The int wall id is sent as the vid of an MVWall del, e.g. 3 gives vid="3".
		String id = String.valueOf(vid);
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MVWall");

			Element mTwall = doc.createElement("MVWall");
			mTwall.setAttribute("action", "del");
			mTwall.setAttribute("vid", id);

			root.appendChild(mTwall);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	// 删除区域
	public Document deleteZone(int mids) {
		// The int area id is sent as the sid of an MSpotArea del, e.g. 2 gives sid="2".
		String id = String.valueOf(mids);
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "MSpotArea");

			Element delte = doc.createElement("MSpotArea");
			delte.setAttribute("action", "del");
			delte.setAttribute("sid", id);

			root.appendChild(delte);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	public Document configurationNetwork(String ssid, String passPhrase,
			String passType) {
		// ConfigWifi with ssid, passphrase and passType all written as given.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ConfigWifi");

			Element wifi = doc.createElement("WifiConfig");
			wifi.setAttribute("ssid", ssid);
			wifi.setAttribute("passphrase", passPhrase);
			wifi.setAttribute("passType", passType);

			root.appendChild(wifi);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document configurationNetwork1(String ssid, String passPhrase) {
		// ConfigWifi without a passType attribute.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ConfigWifi");

			Element wifi = doc.createElement("WifiConfig");
			wifi.setAttribute("ssid", ssid);
			wifi.setAttribute("passphrase", passPhrase);

			root.appendChild(wifi);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document creatIqDoc() {
		// Lists deviceList as device children of a ctl with td iqPrivateDate. An empty list gives
		// a root with no children.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "iqPrivateDate");

			for (int i = 0; i < deviceList.size(); i++) {
				Element device = doc.createElement("device");
				// Each entry contributes its jid, device class and nickname, in list order.
				device.setAttribute("jid", deviceList.get(i).getJid());
				device.setAttribute("class", deviceList.get(i).getDeviceClass());
				device.setAttribute("nickname", deviceList.get(i)
						.getNickName());

				root.appendChild(device);
			}
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 获取访问控制
	public Document AccessControl() {
		// GetAccessControl query, reached through command code 20.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetAccessControl");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * enable is copied as given into SetAccessControl, reached through command code 24.
	 */
	public Document SetAccessControl(String enable) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "SetAccessControl");
			root.setAttribute("enable", enable);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * GetUserInfo without a jid, so it asks about all users. GetUserInfo(jid) narrows the query.
	 */
	public Document GetALLUserInfo() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetUserInfo");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * SetAutoReport turned on with no last attribute. startAutoReport adds last, and
	 * locationAndBarrierOff sends on="0".
	 */
	public Document locationAndBarrierOn() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "SetAutoReport");
			root.setAttribute("on", "1");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Clean of the given type. speed is added only when mode is non-null and non-empty.
	 */
	public Document setClean(String type, String mode) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Clean");

			Element file = doc.createElement("clean");
			file.setAttribute("type", type);
			if (mode != null && !mode.equals("")) {
				file.setAttribute("speed", mode);
			}
			root.appendChild(file);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Sets the SideBrush life span to the constant "100", reached through command code 202.
	 */
	public Document resetSideBrushLife() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetLifeSpan");
			root.setAttribute("type", "SideBrush");
			root.setAttribute("val", "100");

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * GetLifeSpan query for SideBrush, reached through command code 201.
	 */
	public Document sideBrushLife() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetLifeSpan");
			root.setAttribute("type", "SideBrush");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Sets the DustCaseHeap life span to "100", reached through command code 204.
	 */
	public Document resetHepaLife() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetLifeSpan");
			root.setAttribute("type", "DustCaseHeap");
			root.setAttribute("val", "100");

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * GetLifeSpan query for DustCaseHeap, reached through command code 203.
	 */
	public Document hepaLife() {
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetLifeSpan");
			root.setAttribute("type", "DustCaseHeap");
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Turns auto report on and passes last unchanged.
	 */
	public Document startAutoReport(String last) {

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "SetAutoReport");
			root.setAttribute("on", "1");
			root.setAttribute("last", last);

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * SetAutoReport with on="0", reached through command code 27.
	 */
	public Document locationAndBarrierOff() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "Map");
			root.setAttribute("type", "SetAutoReport");
			root.setAttribute("on", "0");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * User info query for a single jid, reached through command code 23.
	 */
	public Document GetUserInfo(String jid) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetUserInfo");
			root.setAttribute("jid", jid);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 获取遥控的索引列表
	private Document getRemote(String id) {
		// Lists the key indices stored for IR remote id through act GetIdxs.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "irda");
			root.setAttribute("id", id);
			root.setAttribute("act", "GetIdxs");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	private Document sendRemote(String indx, String fun) {
		// SetIdx with an empty code text and fun as the key index. sendRemotEvent supplies a real
		// code value instead.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "irda");
			root.setAttribute("id", indx);
			root.setAttribute("act", "SetIdx");

			Element code = doc.createElement("code");
			Text value = doc.createTextNode("");

			Element fun1 = doc.createElement("fun");
			Text value1 = doc.createTextNode(fun);

			doc.appendChild(root);
			root.appendChild(code);
			code.appendChild(value);
			root.appendChild(fun1);
			fun1.appendChild(value1);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document SetUserAC(String jid, String userman, String setting,
			String clean) {
		// Always writes three ac entries, in the order userman, setting, clean, each with its
		// allow value taken verbatim.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetAC");
			root.setAttribute("jid", jid);

			Element element = doc.createElement("acs");

			Element element2 = doc.createElement("ac");
			element2.setAttribute("name", "userman");
			element2.setAttribute("allow", userman);

			Element element3 = doc.createElement("ac");
			element3.setAttribute("name", "setting");
			element3.setAttribute("allow", setting);

			Element element4 = doc.createElement("ac");
			element4.setAttribute("name", "clean");
			element4.setAttribute("allow", clean);

			element.appendChild(element2);
			element.appendChild(element3);
			element.appendChild(element4);
			root.appendChild(element);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/* 收没收到 udp 回复的标识 */
	private boolean relyUdp = false;

	/*
	 * 生成cmd命令
	 *
	 * @param JID 指令被发送的客户端 JID
	 *
	 * @param cmd 指令序列代码
	 */
	public DeviceInfoDocument(String JID, int cmd) {
		this.JID = JID;
		// Main command-code dispatch. An unlisted code leaves doc null, and only GET_DEVICE_INFO
		// changes relyUdp.
		switch (cmd) {
			case GET_DEVICE_INFO:
				doc = getDeviceInfo();
				relyUdp = true;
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
				doc = getCleanTime(JID);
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
			case 59:
				doc = getHostVersion(this.JID);
				break;
			case 60:
				doc = getGuanjiaVersion();
				break;
			case 61:
				doc = createMapControl("StartBuildMap");
				break;
			case 62:
				doc = createMapControl("FinishBuildMap");
				break;
			case 63:
				doc = getMapStatues();
				break;
			case 64:
				doc = getMIDs();
				break;
			case 66:
				doc = createWorkStateRequest();
				break;
			case 67:
				doc = getVoice();
				break;
			case 68:
				doc = getCleanType();
				break;
			case 100:
				doc = getHomeEnvironment();
				break;
			case 111:
				doc = getWorkMode();
				break;
			case 201:
				doc = sideBrushLife();
				break;
			case 202:
				doc = resetSideBrushLife();
				break;
			case 203:
				doc = hepaLife();
				break;
			case 204:
				doc = resetHepaLife();
				break;
			case 205:
				doc = getRollBrush();
				break;
			case 206:
				doc = RollBrush();
				break;
			case 207:
				doc = getBrush();
				break;
			case 208:
				doc = Brush();
				break;
			case 216:
				doc = getLogTime();
				break;
			case 900:
				doc = GetLanguages();
				break;
			case 901:
				doc = getActiveLanguage();
				break;
			case 902:
				// Fixed arguments: code 902 always sets language "1". To send another value, call
				// the static setActiveLanguage directly.
				doc = setActiveLanguage("1");
				break;
			case 903:
				doc = getBlockTime();
				break;
			case 904:
				// Code 904 always sends a StartTime of h 08, m 30 and an EndTime of h 12, m 30.
				doc = setBlockTime("08", "30", "12", "30");
				break;
			case 905:
				doc = getBlockTimeState();
				break;
			case 906:
				// Code 906 always sends on="1". For other states, call setBlockTimeState directly.
				doc = setBlockTimeState("1");
				break;
			default:
				break;
		}
	}


	public void addTimeClaen() {

	}

	/**
	 * Changed only through setReceiveFromBosh. No constructor or builder touches it.
	 */
	private boolean receiveFromBosh;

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

	/**
	 * Address held for callers through getIp and setIp. No builder reads it.
	 */
	private String ip;
	/**
	 * Starts empty and is replaced by the list constructor. creatIqDoc reads it.
	 */
	ArrayList<PrivateData> deviceList = new ArrayList<PrivateData>();

	/**
	 * Command built by the constructor, or assigned by a caller. It stays null when dispatch
	 * matched no code.
	 */
	public Document doc;

	public String getCtlString() {
		// Returns the whole string produced by XmlUtil.doc2String for doc, or null when doc is
		// null.
		if (this.doc != null) {
			String ctl = XmlUtil.doc2String(this.doc).split("[?]>")[1];
			return XmlUtil
					.doc2String(this.doc);
		}
		return null;
	}



	// 获取环境
	private Document getHomeEnvironment() {
		// Builds a GetSensitivity query, the same document as getSensitivity. Command code 100
		// uses this one.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetSensitivity");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;

	}

	// 获取语言列表
	public static Document GetLanguages() {
		// Lists the available languages. Static, so it needs no instance.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetLanguages");

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/*
	 * GET ACTIVE LANGUAGE
	 */
	public static Document getActiveLanguage() {
		// GetActiveLanguage query, reached through command code 901.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetActiveLanguage");

			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/*
	 * SET ACTIVE LANGUAGE
	 */
	public static Document setActiveLanguage(String language) {
		// language is written unchanged as the l attribute.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");

			root.setAttribute("td", "SetActiveLanguage");
			root.setAttribute("l", language);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/*
	 * 获取定时免打扰时间段
	 */
	public static Document getBlockTime() {
		// GetBlockTime query, reached through command code 903.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetBlockTime");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/*
	 * 修改免打扰时间
	 */
	public static Document setBlockTime(String manyshour, String manymin,
			String nightHour, String nightMin) {
		// The start hour and minute go on StartTime and the end pair on EndTime, as strings with
		// no padding or range check.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetBlockTime");

			Element start = doc.createElement("StartTime");
			start.setAttribute("h", manyshour);
			start.setAttribute("m", manymin);
			root.appendChild(start);

			Element end = doc.createElement("EndTime");
			end.setAttribute("h", nightHour);
			end.setAttribute("m", nightMin);
			root.appendChild(end);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/*
	 * getBlockTimeState
	 */
	public static Document getBlockTimeState() {
		// GetBlockTimeState query, reached through command code 905.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetBlockTimeState");

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * Renames map mid in map set msid to name. tp is fixed to "sa", and the caller supplies the
	 * request id.
	 */
	public static Document RenameMap3(String id, String msid, String mid,
			String name) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("id", id);
			root.setAttribute("td", "RenameMap3");
			root.setAttribute("tp", "sa");
			root.setAttribute("msid", msid);
			root.setAttribute("mid", mid);
			root.setAttribute("n", name);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * type is written unchanged as the on attribute.
	 */
	public static Document setBlockTimeState(String type) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetBlockTimeState");
			root.setAttribute("on", type);

			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * logoId is the text of a spot clean, the same shape setPointClean uses for its coordinate
	 * list.
	 */
	public static Document setDingDian(String logoId) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element el = doc.createElement("ctl");
			el.setAttribute("td", "Clean");

			Element two = doc.createElement("clean");
			two.setAttribute("type", "spot");

			Text value = doc.createTextNode(logoId);
			two.appendChild(value);
			el.appendChild(two);
			doc.appendChild(el);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Sets this.JID as a side effect and returns the document without storing it in doc. isAuto
	 * selects an auto clean, otherwise a SpotArea clean of mid.
	 */
	public Document addTimeClean(String jid, String time, String week, String name, String mid, boolean checkeOn, boolean isAuto) {
		this.JID = jid;
		Document doc = null;

		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "AddSched");
			// The id is a random int that may be negative, so it does not follow StringUtil's
			// sequence.
			root.setAttribute("id", "" + new Random().nextInt());

			Element schedElement = doc.createElement("sched");
			schedElement.setAttribute("name", name);
			if (checkeOn) {
				schedElement.setAttribute("on", "1");
			} else {
				schedElement.setAttribute("on", "0");
			}
			schedElement.setAttribute("time", time);
			schedElement.setAttribute("repeat", week);
			Element one = doc.createElement("ctl");
			one.setAttribute("td", "Clean");
			Element two = doc.createElement("clean");
			if (isAuto) {
				two.setAttribute("type", "auto");
			} else {
				two.setAttribute("type", "SpotArea");
				two.setAttribute("mid", mid);
			}
			one.appendChild(two);
			schedElement.appendChild(one);

			root.appendChild(schedElement);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Edit counterpart of addTimeClean under ModSched. on is copied as a string rather than mapped
	 * from a boolean.
	 */
	public Document modifyTimeClean(String jid, String time, String week, String name, String on, String mid, boolean isAuto) {
		this.JID = jid;
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "ModSched");

			Element mode = doc.createElement("ModSched");
			mode.setAttribute("name", name);

			Element schedElement = doc.createElement("sched");
			schedElement.setAttribute("name", name);
			schedElement.setAttribute("time", time);
			schedElement.setAttribute("repeat", week);
			schedElement.setAttribute("on", on);

			Element one = doc.createElement("ctl");
			one.setAttribute("td", "Clean");
			Element two = doc.createElement("clean");
			if (isAuto) {
				two.setAttribute("type", "auto");
			} else {
				two.setAttribute("type", "SpotArea");
				two.setAttribute("mid", mid);
			}
			one.appendChild(two);
			schedElement.appendChild(one);

			mode.appendChild(schedElement);
			root.appendChild(mode);
			doc.appendChild(root);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * The password argument is written as the Mode attribute of WorkMode, and the root gets a
	 * random int id.
	 */
	public Document setWorkMode(String password) {
		Document doc = null;
		try {
			Random rrand = new Random();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "SetWorkMode");
			root.setAttribute("id", "" + rrand.nextInt());

			Element mode = doc.createElement("WorkMode");
			mode.setAttribute("Mode", password);

			root.appendChild(mode);
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * GetWorkMode query with a random int id, reached through command code 111.
	 */
	public Document getWorkMode() {
		Document doc = null;
		try {
			Random rrand = new Random();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetWorkMode");
			root.setAttribute("id", "" + rrand.nextInt());
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Builds an sf pull request in which f is sf, t is mxtid, k is title, mxtid is videoId and
	 * limit is mnts. Every other range attribute is sent empty.
	 */
	public static Document getPurificationLogTmp(String sf, String mxtid,
			String title, String videoId, String mnts) {
		Document doc = null;

		try {
			Random rand = new Random();
			int nextInt = rand.nextInt();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element element = doc.createElement("sf");
			element.setAttribute("td", "pull");
			element.setAttribute("f", sf);
			element.setAttribute("t", mxtid);
			element.setAttribute("k", title);
			element.setAttribute("mnptid", "");
			element.setAttribute("mxptid", "");
			element.setAttribute("mnpts", "");
			element.setAttribute("mxpts", "");
			element.setAttribute("mntid", "");
			element.setAttribute("mxtid", videoId);
			element.setAttribute("mnts", "");
			element.setAttribute("mxts", "");
			element.setAttribute("limit", mnts);

			doc.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 获取滚轴刷信息
	private Document getBrush() {
		// GetLifeSpan query for Brush, the same document as getRollBrush. Command code 207 uses
		// this one.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();

			Element root = doc.createElement("ctl");
			root.setAttribute("td", "GetLifeSpan");
			root.setAttribute("type", "Brush");
			doc.appendChild(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;

	}

}
