/*
 * Keeps the app-side state of one purifier robot and turns its XML control replies into stored
 * fields and local broadcasts. getInstance creates a single shared instance. Its constructor sets
 * up a BroadcastMessager listener that parses each message, drops those whose from attribute
 * differs from the device jid, copies the first ctl element into its own Document and routes it on
 * the td attribute to an analyse method. Each analyse method updates fields such as purify state,
 * charge state, battery, points, path, schedules or PM2.5 history, then sends an Intent; readers
 * then fetch the values through the getters. Outgoing commands take the reverse path: sendCommand
 * serializes a Document, strips the declaration and indentation, and broadcasts it with the jid
 * and a random id.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.anbot.ui.singlepurification.airQualityCurvePoint;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Purify3DataManager {
	/**
	 * Tag for every log call, taken from the runtime class name.
	 */
	private final String TAG = this.getClass().getName();
	
	
	
	/**
	 * Shared instance handed out by getInstance; close sets it back to null.
	 */
	private static Purify3DataManager purify3DataManager;
	private Context mContext;
	private String jid;
	private DeebotInfo currentDeebotInfo;
	/**
	 * Carries the device messages handled in the constructor's listener; close frees it.
	 */
	private BroadcastMessager toEnginMessager;
	
	//当前位置信息
	private DeebootLocation deebootlocation=new DeebootLocation();
	//历史路径
	private String linesInfos="";
	/**
	 * Trace built by analyseMapLines; the current list object is cleared and refilled when a final
	 * chunk arrives, which after setPurifyPath is the list passed in.
	 */
	private ArrayList<Point> purifyPath = new ArrayList();
	/**
	 * Purify points from the last AirCleanPoints reply; the getter returns this very list, which
	 * analyseAirCleanPoints clears and refills in place.
	 */
	private ArrayList<Point> purifyPointArray = new ArrayList();
	/**
	 * Changed only through the setter; no reply handler here touches it.
	 */
	private boolean isDeletePurifyPoint=false;
	/**
	 * Cleared and rebuilt by getBookingList on each Sched2 reply.
	 */
	ArrayList<CleanScheduleInfo> schdules=new ArrayList<CleanScheduleInfo>();
	private boolean isNewlyAddPurifyPoint = false;
	private DocumentHelper documentHelper;
	private boolean isSetChargeSlot;
	/**
	 * Raw val number from the last AirQuality element; it is zero until one arrives, which
	 * getPM2_5Level reports as -1.
	 */
	private int PM2_5_Level;
	private String PM2_5;
	/**
	 * Starts as STOP and changes only on an AirCleanReport with a known type.
	 */
	private PurifyState mPurifyState = PurifyState.STOP;
	private int mBatteryValue;
	private ChargeState mChargeState = ChargeState.IDLE;
	private String leftFilterLife;
    private String fwVersion = "";
    private boolean isBlockTimeOn = false;//免打扰

	private DocumentBuilderFactory dbf;

	/**
	 * Static, yet reassigned by every constructor call; createDocument uses it to build the copy
	 * of each ctl element.
	 */
	private static DocumentBuilder db;

	// air quality
	public static final byte PM_LEVEL_HIGH = 0;
	public static final byte PM_LEVEL_LOW = 2;
	public static final byte PM_LEVEL_NORMAL = 1;
	/**
	 * Five day slots for the PM2.5 curve, null until the first message that has aq elements.
	 */
	private airQualityCurvePoint[] airQualityCurvePurifyArray;

    /**
     * Purify modes set by analyseAirCleanReport from the AirClean type attribute.
     */
    public enum PurifyState {
        AUTO_PURIFY,
        SPOT,
        STOP,
        CONTROLLING,
    }

    /**
     * Charge modes set by analyseChargeState from the charge type attribute.
     */
    public enum ChargeState {
        BACK_CHARGE,
        CHARGING,
        IDLE,
        WIRE_CHARGING,
    }
    
	/**
	 * Only the first call's context and jid are used; later calls return the existing instance and
	 * ignore their arguments, even a different jid, until close clears it.
	 */
	public static Purify3DataManager getInstance(Context context,String jid)
	{
		if(purify3DataManager==null)
		{
			purify3DataManager= new Purify3DataManager(context,jid);
		}
		return purify3DataManager;
	}


	public String getLeftFilterLife() {
		return leftFilterLife;
	}

	public void setLeftFilterLife(String leftFilterLife) {
		this.leftFilterLife = leftFilterLife;
	}
	
    public DeebootLocation getDeebootlocation() {
		return deebootlocation;
	}
    public ArrayList<Point> getPurifyPointArray() {
		return purifyPointArray;
	}

	public void setPurifyPath(ArrayList<Point> purifyPath) {
		this.purifyPath = purifyPath;
	}

	public ArrayList<Point> getPurifyPath() {
		return purifyPath;
	}


	public void setDeletePurifyPointState(boolean b) {
		isDeletePurifyPoint=b;
	}

	public airQualityCurvePoint[] getAirQualityCurvePurifyArray() {
		return airQualityCurvePurifyArray;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public boolean getDeletePurifyPointState()
	{
		return isDeletePurifyPoint;
	}
	public String getPM2_5() {
		return PM2_5;
	}


	public String getJid() {
		return jid;
	}


	/**
	 * Buckets the raw level: 1 to 30 gives PM_LEVEL_HIGH (0), 31 to 60 gives PM_LEVEL_NORMAL (1),
	 * above 60 gives PM_LEVEL_LOW (2), and zero or negative gives -1. For example a val of 45
	 * returns 1, and before any AirQuality reply the field is 0, so -1 comes back.
	 */
	public int getPM2_5Level()
	{
		int level;
		if(PM2_5_Level>0&&PM2_5_Level<=30)
		{
			level = PM_LEVEL_HIGH;
		}
		else if(PM2_5_Level>30&&PM2_5_Level<=60)
		{
			level = PM_LEVEL_NORMAL;
		}
		else if(PM2_5_Level>60)
		{
			level = PM_LEVEL_LOW;
		}
		else {
			level = -1;
		}

		return level;
	}

	public PurifyState getPurifyState() {
		return mPurifyState;
	}

	public ChargeState getChargeState() {
		return mChargeState;
	}

	public int getBatteryValue() {
		return mBatteryValue;
	}

	public void setAddPurifyPointState(boolean isNewlyAddPurifyPoint) {
		this.isNewlyAddPurifyPoint = isNewlyAddPurifyPoint;
	}

	public boolean getAddPurifyPointState() {
		return isNewlyAddPurifyPoint;
	}

	
	/**
	 * Builds the DeebotInfo for the jid and the shared DocumentBuilder, then installs the listener
	 * that parses and routes incoming messages. A parser configuration failure is only logged,
	 * which leaves db unset.
	 */
	private Purify3DataManager(Context context,String jid) {
		super();
		this.mContext=context;
		this.jid=jid;
		
				currentDeebotInfo = new DeebotInfo(jid);
				try {
					dbf = DocumentBuilderFactory.newInstance();
					db = dbf.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					Log.e(TAG, "Can't create document instance");

				}
				// The listener checks in this order: parse the text, match the sender, find a ctl
				// element, dispatch on td, then run the td-independent scans at the end.
				toEnginMessager = new BroadcastMessager(mContext,"ACTION_FROM_SERVICE_TO_DEVICEMANAGER",new BroadcastMessager.BroadcastMessagerListener() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						if (currentDeebotInfo == null) {
							LogUtil.w(TAG, "null currentDeebotInfo,can not process");
							return;
						}
						String recMsg = intent.getStringExtra("BROADCAST_MESSAGE");
						Log.i(TAG, "recMsg:"+recMsg);
						// The helper is created on the first message and kept for later ones.
						if(documentHelper == null){
							try {
								documentHelper = new DocumentHelper();
							} catch (TransformerConfigurationException e) {
								e.printStackTrace();
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
						}
						Document msgDoc = null;
						try {
							msgDoc = documentHelper.createDocument(recMsg);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Text that fails to parse leaves msgDoc null, and the message is dropped.
						if (msgDoc == null) {
							return;
						}
		                String from = msgDoc.getDocumentElement().getAttribute("from");
		    			
		    			LogUtil.i(TAG, ".........from="+from);
						// Messages from any other sender, compared without regard to case, are
						// ignored. When the device jid is empty, every message is ignored.
						String myJid = currentDeebotInfo.getJid();
		    			if (TextUtils.isEmpty(myJid)) {
		    				return;
		    			}
		    			if (!myJid.equalsIgnoreCase(from)) {
		    				return;
		    			}
		    			
		    			Element rootEle = msgDoc.getDocumentElement();
		    			if (rootEle == null) {
		    				return;
		    			}
		    			
		    			//robot command
		    			// The relay hands on the whole IQ (iq > query > ctl), so the first ctl below the root is the command.
		    			Node ctlNode = rootEle.getElementsByTagName("ctl").item(0);
		    			if (ctlNode == null) {
		    				return;
		    			}
		    			String nodeName = ctlNode.getNodeName();
		    			if ((nodeName == null) || !nodeName.equals("ctl")) {
		    				return;
		    			}

						// getCtlDoc deep-copies the first ctl into a fresh Document, so the
						// analyse methods read a tree whose root is the ctl element and whose
						// attributes are the command fields.
						Document xmlDoc = getCtlDoc(msgDoc);
						Element xmlEle = xmlDoc.getDocumentElement();
						
						// Position reports are left out of this second log line; every other
						// message body is logged twice.
						if(!xmlEle.getAttribute("td").equals("Pos"))
						{
							Log.i(TAG, "recMsg:"+recMsg);
						}

						// Only one branch runs per message, chosen by td and, for Map, also by
						// type. td values with no branch, and the Temperature and AirSpeed
						// branches, change nothing here.
						if(xmlEle.getAttribute("td").equals("version"))
		    			{
		    				analyseAnbotVersion(xmlEle);
		    			}else if(xmlEle.getAttribute("td").equals("AirCleanPoints"))
		    			{
		    				analyseAirCleanPoints(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("AirCleanReport"))
		    			{
		    				analyseAirCleanReport(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Temperature"))
		    			{
		    			}
		    			else if(xmlEle.getAttribute("td").equals("BatteryInfo"))
		    			{
		    				analyseBatteryInfo(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Log"))
		    			{
		    				analyseLogInfo(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Map") && xmlEle.getAttribute("type").equals("Point"))
		    			{
		    				analysePoint(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Map") && xmlEle.getAttribute("type").equals("Lines"))
		    			{
		    				analyseMapLines(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Pos") )
		    			{
		    				analysePos(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("AirSpeed"))//风速上报
		    			{
		    				
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Sched2"))
		    			{
		    				getBookingList(xmlEle);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("Sched"))
		    			{
		    				// Sched and ModSchedResult replies both send the same add-schedule
		    				// broadcast, with no extras.
		    				Intent intent2=new Intent("BROADCAST_RECEIVE_ADD_SCHEDULE");
		    				mContext.sendBroadcast(intent2);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("ModSchedResult"))
		    			{
		    				Intent intent2=new Intent("BROADCAST_RECEIVE_ADD_SCHEDULE");
		    				mContext.sendBroadcast(intent2);
		    			}
		    			else if(xmlEle.getAttribute("td").equals("DelSchedResult"))
		    			{
		    				// The deleted schedule name comes from the name attribute of the ctl's
		    				// first child node. If that child is text or lacks the attribute, no
		    				// broadcast is sent.
		    				Node delNode = xmlEle.getFirstChild();
		    				Node nameNode = (delNode == null || delNode.getAttributes() == null) ? null : delNode.getAttributes().getNamedItem("name");
		    				if (nameNode != null) {
		    					sendScheduleDelMsg(nameNode.getNodeValue());
		    				}
		    			}
						else if (xmlEle.getAttribute("td").equals("AirFilterLifespan")) {// 滤芯寿命改变
							// xmlDoc.getChildNodes() holds only the ctl root here, so
							// analyseAirFilterLifespan reads val from the ctl element itself;
							// without val the branch does nothing.
							if (xmlEle.hasAttribute("val")) analyseAirFilterLifespan(xmlDoc.getChildNodes());
						}
		    			else if(xmlEle.getAttribute("td").equals("error"))
		    			{	
		    				Log.d(TAG,"error");
		    				// The message stays empty unless an AddSched or ModSched errno matches
		    				// one of the codes below; for example AddSched with errno 12 picks
		    				// schdule_is_more_than2_1day.
		    				String errorMsg = "";
		    				if (
		    						xmlEle.getAttribute("action").equals("AddSched")
		    						&& xmlEle.getAttribute("errno").equals("11")
		    						)
		    				{// 预约次数限制
		    					errorMsg = context.getString(R.string.appoint_limit);
		    				}else if(
		    						xmlEle.getAttribute("action").equals("AddSched")
		    						&& xmlEle.getAttribute("errno").equals("12")
		    						)
		    				{// 预约在1天以上
		    					errorMsg = context.getString(R.string.schdule_is_more_than2_1day);
		    				}
		    				else if(
		    						xmlEle.getAttribute("action").equals("AddSched")
		    						&& xmlEle.getAttribute("errno").equals("13")
		    						)
		    				{
		    					errorMsg = context.getString(R.string.schdule_is_more_than8);
		    				}// 预约相关的error
		    				else if (
		    						xmlEle.getAttribute("action").equals("ModSched")
		    						&& xmlEle.getAttribute("errno").equals("10")
		    						)
		    				{
		    					errorMsg = context.getString(R.string.appoint_limit);
		    				}else if(
		    						xmlEle.getAttribute("action").equals("ModSched")
		    						&& xmlEle.getAttribute("errno").equals("11")
		    						)
		    				{
		    					errorMsg = context.getString(R.string.appoint_limit);
		    				}
		    				else if(
		    						xmlEle.getAttribute("action").equals("ModSched")
		    						&& xmlEle.getAttribute("errno").equals("12")
		    						)
		    				{// 预约在两天以上
		    					errorMsg = context.getString(R.string.schdule_is_more_than2_1day);
		    				}
		    				else if(
		    						xmlEle.getAttribute("action").equals("ModSched")
		    						&& xmlEle.getAttribute("errno").equals("13")
		    						)
		    				{// 已经存在多个预约
		    					errorMsg = context.getString(R.string.schdule_is_more_than8);
		    				}// 回充相关的error
		    				else if(
		    						xmlEle.getAttribute("action").equals("Move")
		    						&& xmlEle.getAttribute("errno").equals("21")
		    						)
		    				{// 已经充上电，不能再回充
		    					// Move errors 21, 22 and 23 each send their own broadcast and
		    					// leave errorMsg empty.
		    					mContext.sendBroadcast(new Intent("BROADCAST_CONTROLLER_ERROR_ADP_CONNECTED"));
		    				}else if(
		    						xmlEle.getAttribute("action").equals("Move")
		    						&& xmlEle.getAttribute("errno").equals("22")
		    						)
		    				 {// 定位中，不能操作（回充）
		    					mContext.sendBroadcast(new Intent( "BROADCAST_CONTROLLER_ERROR_IN_RELOCATION"));
		    				}else if(
		    						xmlEle.getAttribute("action").equals("Move")
		    						&& xmlEle.getAttribute("errno").equals("23")
		    						)
		    				{// 准备中，不能操作（回充）
		    					mContext.sendBroadcast(new Intent( "BROADCAST_CONTROLLER_ERROR_IN_PREPARING"));
		    				}
		    				// Runs for every error reply, so Move errors and unmatched codes also
		    				// send the add-schedule-failed broadcast, with an empty errormsg.
		    				sendScheduleFailMsg(errorMsg);
		    			}// 充电状态
						else if (xmlEle.getAttribute("td").equals("ChargeState")) {
							analyseChargeState(xmlEle);
						}
						else if (xmlEle.getAttribute("td").equals("AddAirCleanPointRes")) {
							Log.d(TAG,"\u589e\u52a0\u51c0\u5316\u70b9");
						} else if (xmlEle.getAttribute("td").equals("BlockTimeState")) {
                            analyseBlockTimeState(xmlEle);
                        } else if (xmlEle.getAttribute("td").equals("BlockTime")) {
                            analyseBlockTime(xmlEle);
                        }

		    			// These scans run after the td branch for every message and look at
		    			// descendants of the ctl element. Any reply carrying AirQuality, aq or
		    			// AirFilterLifespan children therefore also updates those values.
		    			NodeList qualityInfo = xmlEle.getElementsByTagName("AirQuality");

		    			if (qualityInfo.getLength() != 0) {
		    				analyseAirQuality(qualityInfo);
		    			}
		    			NodeList nodecurveValueList = xmlEle.getElementsByTagName("aq");
		    			
		    			if (nodecurveValueList.getLength() != 0 ) {
		    				
		    				analysePM25History(nodecurveValueList);
		    			}

						xmlEle.getElementsByTagName("battery").getLength();
		    			// 滤芯寿命
						NodeList airFilterDayCount = xmlEle.getElementsByTagName("AirFilterLifespan");
		    			if (airFilterDayCount.getLength() != 0) {
		    				analyseAirFilterLifespan(airFilterDayCount);
		    			}
					}
                });
	}

	/**
	 * Frees the messager and drops the shared instance. The fields of this object are not reset;
	 * the next getInstance builds a new instance.
	 */
	public void close()
	{
		if(toEnginMessager!=null)
		{
			toEnginMessager.free();
		}
		purify3DataManager=null;
	}
	/**
	 * Serializes the command and broadcasts it to the stored jid. The split keeps the text after
	 * the declaration's closing quote and ?>. The replaceAll then joins tags that the indenting
	 * split across lines: <ctl td="A">, a newline, four spaces and <x/> become <ctl td="A"><x/>.
	 */
	public void sendCommand(Document xmlDoc) 
	{
		if (xmlDoc == null) {
			Log.e(TAG, "null doc,can not send");
			return;
		}
		if (TextUtils.isEmpty(jid) ) {
			Log.e(TAG, "null jid,can not send");
			return;
		}
		String xmlString = toStringFromDoc(xmlDoc);
		String data=xmlString.split("\"\\?>")[1].replaceAll(">\n[^<]*<", "><");
		Log.i(TAG,"ctl="+data);

		sendCtlMessage(jid, data);
	}
	
	/**
	 * Returns a new Document whose root is a deep copy of the first ctl element anywhere in inDoc.
	 * It returns null when there is no ctl or a document cannot be made; the input is left as it
	 * was.
	 */
	private Document getCtlDoc(Document inDoc) {// remove "resp", get "ctl"
		NodeList nodeList = inDoc.getElementsByTagName("ctl");
		if (nodeList.getLength() > 0) {
			Node ctlNode = nodeList.item(0);
			try {
				Document outDoc = createDocument();
				// cloneNode followed by adoptNode is needed because a node owned by one Document
				// cannot be appended to another.
				outDoc.appendChild(outDoc.adoptNode(ctlNode.cloneNode(true)));
				return outDoc;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private Document createDocument() throws ParserConfigurationException {
		
		return db.newDocument();
	}
	
	// Return a formatted string from the XML DOM Document
	private String toStringFromDoc(Document doc) {
		// Writes the root element as UTF-8 XML with four-space indenting, declaration included. A
		// transform failure is printed to standard error, and whatever reached the writer,
		// possibly nothing, is returned. A null doc gives null.
		String xmlOut = null;
		if (doc != null) {
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;   
			try {
				transformer = tf.newTransformer();

				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");

				transformer.setOutputProperty(

				"{http://xml.apache.org/xslt}indent-amount", "4");

				transformer.transform(new DOMSource(doc.getDocumentElement()),

				result);
			} catch (Exception ex) {
				System.err.println("XML.toString(Document): " + ex);
			}

			xmlOut = result.getWriter().toString();
			try {
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlOut;
	}
	
	/**
	 * Drops the send when the jid or body is empty. The id is a random number from 0 to 100,
	 * turned into text.
	 */
	private void sendCtlMessage(String userJid, String ctl) {
		if (TextUtils.isEmpty(userJid) || TextUtils.isEmpty(ctl)) {
			Log.e(TAG, "null message can not send");
			return;
		}
		Random random = new Random();	
	
		String msgId= ""
				+ random.nextInt(101);

		broadcastXmppSend(userJid, msgId, ctl, "ACTION_FROM_STATEFLOW", 101);
	}

	/**
	 * Packs the target jid, the id, the body and the fixed XMPP_ACTION and CHANNEL_TYPE codes into
	 * one broadcast Intent for the given action.
	 */
	private void broadcastXmppSend(String userJid, String msgId, String ctlMessage, String action, int channelType){
		Intent intent = new Intent(action);
		intent.putExtra("BROADCAST_JID", userJid);
		intent.putExtra("BROADCAST_ID", msgId);
		intent.putExtra("BROADCAST_MESSAGE", ctlMessage);
		intent.putExtra("XMPP_ACTION", 1010);
		intent.putExtra("CHANNEL_TYPE", channelType);
		mContext.sendBroadcast(intent);
	}
	
	//启动或关闭净化
	private void analyseAirCleanReport(Element xmlEle)
	{
		// Maps the first AirClean element's type to mPurifyState: spot to SPOT, stop to STOP,
		// MultiPoint to AUTO_PURIFY, remote to CONTROLLING. recovering, any other value and a
		// missing type keep the previous state.
		Log.i(TAG, "Get AirCleanReport");
		Node airCleanNode = xmlEle.getElementsByTagName("AirClean").item(0);
		if (airCleanNode == null) {
			Log.w(TAG, "no AirClean node");
			return;
		}
		String mCleanState = ((Element) airCleanNode).getAttribute("type");
		String mPurifyPower = ((Element) airCleanNode).getAttribute("power");
		if (!TextUtils.isEmpty(mCleanState)) {
			if (mCleanState.equals("spot")) {// 块状净化
				mPurifyState = PurifyState.SPOT;
			} else if (mCleanState.equals("stop")) {
				mPurifyState = PurifyState.STOP;
			} else if (mCleanState.equals("MultiPoint")) {// 区域净化
				mPurifyState = PurifyState.AUTO_PURIFY;
			} else if (mCleanState.equals("recovering")) {

			} else if (mCleanState.equals("remote")) {// 手动控制
				mPurifyState = PurifyState.CONTROLLING;
			}
		}

		// The broadcast goes out whenever an AirClean element exists and carries the raw power
		// attribute, which is empty if absent.
		Intent intent=new Intent("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");

		intent.putExtra("EXTRA_AIR_POWER", mPurifyPower);
		mContext.sendBroadcast(intent);
	}
	
	//版本号
	private void analyseAnbotVersion(Element xmlEle)
	{
		// Stores the text of the first ver element. No ver, or a ver with no child, ends the
		// method without a broadcast.
		NodeList verlist = xmlEle.getElementsByTagName("ver");
		if(verlist.getLength()!=0)
		{
			Node verNode = verlist.item(0);
			Node verValue = verNode.getFirstChild();
			if (verValue == null) {
				return;
			}
			fwVersion = verValue.getNodeValue();
			Intent intent=new Intent("BROADCAST_RECEIVE_VERSIONNUM");
			mContext.sendBroadcast(intent);
		}

	}

	//净化点
	private void analyseAirCleanPoints(Element xmlEle)
	{
		// Parses the coordinate text into points after clearing the list, so a reply with no text
		// leaves the list empty. Brackets become commas, the text is split on spaces and commas,
		// and non-empty tokens alternate x then y. For example [[10,20],[30,40]] yields (10,20)
		// and (30,40).
		Log.i(TAG, "Get AirCleanPoints");
		String points = "";
		if(xmlEle.getFirstChild()!=null)
		{
			points = xmlEle.getFirstChild().getNodeValue();
		}

		purifyPointArray.clear();
		if(points!=null && points!=""){
			points = points.replace('[', ',');
			points = points.replace(']', ',');
			String[] pointArray = points.split(" |,|\"\" ");
			int x = 0;
			int y = 0;
			int xy = 0;
			try {
				for (String str: pointArray){
					if(str.equals("")){
						continue;
					}
					// xy counts only non-empty tokens, so the x/y pairing survives the empty
					// tokens left by adjacent separators; an odd last number is dropped.
					if(xy%2==0){
						x = Integer.parseInt(str);
					} else if(xy%2==1){
						y = Integer.parseInt(str);
						Point mPoint = new Point();
						mPoint.x = x;
						mPoint.y = y;
						purifyPointArray.add(mPoint);
					}
					xy++;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Intent intent=new Intent("BROADCAST_RECEIVE_AIR_CLEAN_POINTS");
		mContext.sendBroadcast(intent);
	}
	//预约
	public void getBookingList(Element xmlEle){
		// Rebuilds the list from the s elements of the reply, reading name n, on flag o, time t
		// and weekday string r. The broadcast is sent even when there is no s element, leaving the
		// list empty.
		schdules.clear();
		NodeList list = xmlEle.getElementsByTagName("s");
		int len=list.getLength();
		if(len!=0)
		{
			for (int i = 0; i < len; i++)
			{
				Element element=(Element)list.item(i);
				String name=element.getAttribute("n");//预约名字
				String open=element.getAttribute("o");//是否打开预约
				String tStrTime=element.getAttribute("t");//预约时间

				// A time such as 08:30 splits into 08 and 30, loses the leading zeros and gives
				// hour 8, minute 30. A split that does not yield exactly two parts leaves both at
				// 0. A failed parse keeps whatever was set before it.
				String[] temp1 = tStrTime.split(" |:| ");
				int strTimeHourint=0;
				int strTimeMinint=0;
				if(temp1.length==2)
				{
					String strTimeHour=temp1[0];
					String strTimeMin=temp1[1];
					if(temp1[0].length()==2)
					{
						if(temp1[0].startsWith("0"))
							strTimeHour = temp1[0].substring(1);
						else
							strTimeHour = temp1[0];
					}
					if(temp1[1].length()==2)
					{
						if(temp1[1].startsWith("0"))
							strTimeMin = temp1[1].substring(1);
						else
							strTimeMin = temp1[1];
					}

					try {
						strTimeHourint=Integer.parseInt(strTimeHour);
						strTimeMinint = Integer.parseInt(strTimeMin);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String weekday=element.getAttribute("r");//星期
				CleanScheduleInfo cleanScheduleInfo=new CleanScheduleInfo();
				cleanScheduleInfo.setSchduleName(name);
				// Only 1 turns the schedule on; any other value, including a missing attribute,
				// turns it off.
				if(open.equalsIgnoreCase("1"))
				{
					cleanScheduleInfo.setOn(true);
				}
				else {
					cleanScheduleInfo.setOn(false);
				}
				cleanScheduleInfo.setHour(strTimeHourint);
				cleanScheduleInfo.setMinute(strTimeMinint);
				cleanScheduleInfo.setWeekDay(weekday);
				schdules.add(cleanScheduleInfo);
			}
		}
		Intent intent2=new Intent("BROADCAST_RECEIVE_SCHEDULE_LIST");
		mContext.sendBroadcast(intent2);
	}
	public    void sendScheduleFailMsg(String  error)
	{
		Intent intent2=new Intent("BROADCAST_RECEIVE_ADD_SCHEDULE_FAILED");
		intent2.putExtra("errormsg", error);
		mContext.sendBroadcast(intent2);
	}
	public    void sendScheduleDelMsg(String  schename)
	{
		Intent intent2=new Intent("BROADCAST_RECEIVE_DEL_SCHEDULE_SUCESS");
		intent2.putExtra("delschename", schename);
		mContext.sendBroadcast(intent2);
	}

	//电池电量
	private void analyseBatteryInfo(Element xmlEle)
	{
		// Stores the power attribute of the first battery element as an int when it parses. The
		// raw string is broadcast whenever it is non-empty, even when parsing failed; in that case
		// mBatteryValue keeps its old value.
		Log.i(TAG, "Receive BatteryInfo success");
		Node batteryNode = xmlEle.getElementsByTagName("battery").item(0);
		if (batteryNode == null) {
			Log.w(TAG, "parse Battery power failed");
			return;
		}
		String purifyBatteryPower = ((Element) batteryNode).getAttribute("power");
		if (!TextUtils.isEmpty(purifyBatteryPower)) {
			try {
				mBatteryValue = Integer.parseInt(purifyBatteryPower);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (purifyBatteryPower.length() > 0) {
			Intent intent = new Intent(
					"BROADCAST_RECEIVE_BATTERY");
			intent.putExtra("EXTRA_BATTERY_POWER", purifyBatteryPower);
			mContext.sendBroadcast(intent);
		} else {
			Log.w(TAG, "parse Battery power failed");
		}
	}

	//日记
	private void analyseLogInfo(Element xmlEle)
	{
		// The time attribute needs at least two space-separated parts, the second being
		// hour:minute. For 7:5 the parts are padded to 07 and 05. The line reads: first part, two
		// spaces, 07:05, two spaces, then the text Purify3HelperUtil.LogString.getName returns for
		// the evt number.
		if(xmlEle.getAttribute("td").equals("Log")){
			String[] str=xmlEle.getAttribute("time").split(" ");
			if (str.length < 2) {
				Log.w(TAG, "invalid log time");
				return;
			}
			String[] str1=str[1].split(":");
			if (str1.length < 2) {
				Log.w(TAG, "invalid log time");
				return;
			}
			// A non-numeric hour, minute or evt lands in the catch, and no broadcast is sent.
			try {
				if(Integer.parseInt(str1[0])>=0&&Integer.parseInt(str1[0])<10)
				{
					str1[0]="0"+str1[0];
				}
				if(Integer.parseInt(str1[1])>=0&&Integer.parseInt(str1[1])<10)
				{
					str1[1]="0"+str1[1];
				}
				String time=str1[0]+"."+str1[1];

				String evt=xmlEle.getAttribute("evt");
				String logstring=(str[0]+"  "+str1[0]+":"+str1[1]+"  "+Purify3HelperUtil.LogString.getName(mContext,Integer.valueOf(evt).intValue()));
				Intent intent=new Intent("BROADCAST_RECEIVE_GETLOG");
				intent.putExtra("logstring", logstring);
				mContext.sendBroadcast(intent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	//历史线路
	private void analyseMapLines(Element xmlEle)
	{
		// Lines text arrives in chunks, and each chunk is appended to linesInfos. Only a chunk
		// whose goon attribute is N parses the whole buffer into purifyPath and empties the
		// buffer. Earlier chunks leave the previous path in place, yet the broadcast goes out
		// after every Lines message.
		Log.i(TAG, "Receive Lines info success");
		Node pathPoints = xmlEle.getElementsByTagName("Lines").item(0);
		if(pathPoints!=null && pathPoints.getFirstChild()!=null)
		{
			linesInfos=linesInfos+pathPoints.getFirstChild().getNodeValue();
			if(linesInfos!=null)
			{

				if(((Element) pathPoints).getAttribute("goon").equals("N")){

					purifyPath.clear();
					// Each closing brace ends one segment. Braces and brackets become commas, and
					// numbers pair up as x, y within a segment. For example {[1,2][3,4]}{[5,6]}
					// yields (1,2), (3,4) and (5,6).
					String[] str=linesInfos.split("\\}");
					for(int i=0;i<str.length;i++)
					{
						String line=str[i];
						line = line.replace('{', ',');
						line = line.replace('[', ',');
						line = line.replace(']', ',');
						String[] pointArray = line.split(" |,| ");
						int x = 0;
						int y = 0;
						int xy = 0;
						try {
							for (String s : pointArray) {
								if (s.equals("")) {
									continue;
								}
								if (xy % 2 == 0) {
									x = Integer.parseInt(s);
								} else if (xy % 2 == 1) {
									y = Integer.parseInt(s);
									Point mPoint = new Point();
									mPoint.x = x;
									mPoint.y = y;
									purifyPath.add(mPoint);
								}
								xy++;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}
					linesInfos="";
				}
			}

		}
		Intent intent=new Intent("BROADCAST_RECEIVE_MAP_LINE");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Only an on value of 0 means off; any other value, including a missing attribute, sets the
	 * flag on. The broadcast carries no extras, so readers call isBlockTimeOn.
	 */
	private void analyseBlockTimeState(Element xmlEle ){
        String on =  xmlEle.getAttribute("on");
        if("0".equals(on)){
            isBlockTimeOn = false;
        }else{
            isBlockTimeOn = true;
        }

        Intent intent=new Intent("BROADCAST_RECEIVE_ISUNDISTURB");
        mContext.sendBroadcast(intent);
    }

	/**
	 * Needs both a StartTime and an EndTime element and returns before broadcasting if either is
	 * missing. One-character h or m values are padded, so h 7 and m 5 become 07 and 05; longer or
	 * empty values pass unchanged.
	 */
	private void analyseBlockTime(Element xmlEle){
        NodeList startTimeArrayList = xmlEle.getElementsByTagName("StartTime");
        Element startTime = null;
        if(startTimeArrayList.getLength()!=0){
            startTime = (Element) startTimeArrayList.item(0);
        }
        if(startTime == null){
            return;
        }
        String startHour = startTime.getAttribute("h");
        String startMinute = startTime.getAttribute("m");
        Log.i(TAG,"\u5f00\u59cb\u65f6\u95f4\u5c0f\u65f6---->"+startHour+"----\u5f00\u59cb\u65f6\u95f4\u5206\u949f---->"+startMinute);

        NodeList endTimeArrayList = xmlEle.getElementsByTagName("EndTime");
        Element endTime = null;
        if(endTimeArrayList.getLength()!=0){
            endTime = (Element) endTimeArrayList.item(0);
        }
        if(endTime == null){
            return;
        }
        String endHour = endTime.getAttribute("h");
        String endMinute = endTime.getAttribute("m");
        Log.i(TAG,"\u7ed3\u675f\u65f6\u95f4\u5c0f\u65f6---->"+endHour+"----\u7ed3\u675f\u65f6\u95f4\u5206\u949f---->"+endMinute);

        if(startHour.length() == 1){
            startHour = "0"+startHour;
        }
        if(startMinute.length() == 1){
            startMinute = "0"+startMinute;
        }
        if(endHour.length() == 1){
            endHour = "0"+endHour;
        }
        if(endMinute.length() == 1){
            endMinute = "0"+endMinute;
        }

        // 免打扰
        Intent intent = new Intent("BROADCAST_RECEIVE_UNDISTURBTIME");
        intent.putExtra("starttimehour",startHour );
        intent.putExtra("starttimemin", startMinute);
        intent.putExtra("endtimehour",endHour );
        intent.putExtra("endtimemin", endMinute);
        mContext.sendBroadcast(intent);
    }

    public boolean isBlockTimeOn() {
        return isBlockTimeOn;
    }

    public void setBlockTimeOn(boolean blockTimeOn) {
        isBlockTimeOn = blockTimeOn;
    }

    //位置与角度
	private void analysePos(Element xmlEle)
	{
		// The pos attribute is split on spaces and commas: the first token is x, the second y, and
		// extra tokens are ignored, so 120,-45 gives x 120 and y -45. Both fields are written on
		// each pass, and empty tokens are not skipped. A failure on the second token therefore
		// leaves x updated, y at 0, and sends no broadcast.
		Node posnode = xmlEle.getElementsByTagName("pos").item(0);
		if (posnode == null) {
			return;
		}
		String pos=((Element) posnode).getAttribute("pos");
		String[] poses = pos.split(" |,| ");
		int x = 0;
		int y = 0;
		int xy = 0;
		try {
			for (String str: poses){
				if(xy==0)
					x = Integer.parseInt(str);
				if(xy==1)
					y = Integer.parseInt(str);
				xy++;
				deebootlocation.deebootX=x;
				deebootlocation.deebootY=y;
			}
			String angle=((Element) posnode).getAttribute("angle");
			// Only the first space-separated token of angle is used. An empty angle reaches
			// parseInt as an empty string and ends in the catch without a broadcast.
			String[] angles = angle.split(" | ");
			if (angles.length == 0) {
				return;
			}
			int mangle = Integer.parseInt(angles[0]);
			deebootlocation.deebootAngle=mangle;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		Intent intent=new Intent("BROADCAST_RECEIVE_POSITION");
		mContext.sendBroadcast(intent);
	}
	//充电状态
	private void analyseChargeState(Element xmlEle){
		// Maps the first charge element's type: going to BACK_CHARGE, idle to IDLE, slotCharging
		// to CHARGING, wireCharging to WIRE_CHARGING. Any other value keeps the previous state.
		// The broadcast carries the raw type string.
		Log.i(TAG, "Get charge state");
		Node chargeNode = xmlEle.getElementsByTagName("charge").item(0);
		if (chargeNode == null) {
			Log.w(TAG, "no charge node");
			return;
		}
		String chargeState = ((Element) chargeNode).getAttribute("type");
		if (!TextUtils.isEmpty(chargeState)) {
			if (chargeState.equals("going")) {// 回充中
				mChargeState = ChargeState.BACK_CHARGE;
			} else if (chargeState.equals("idle")) {// 闲置
				mChargeState = ChargeState.IDLE;
			} else if (chargeState.equals("slotCharging")) {// 充电座充电
				mChargeState = ChargeState.CHARGING;
			} else if (chargeState.equals("wireCharging")) {// 有线充电
				mChargeState = ChargeState.WIRE_CHARGING;
			}
		}
		Intent intent = new Intent("BROADCAST_RECEIVE_CHARGE_STATE");
		intent.putExtra("EXTRA_CHARGE_TYPE", chargeState);
		mContext.sendBroadcast(intent);
	}

	public ArrayList<CleanScheduleInfo> getSchdules() {
		return schdules;
	}

	public void setSchdules(ArrayList<CleanScheduleInfo> schdules) {
		this.schdules = schdules;
	}

	//空气质量
	private void analyseAirQuality(NodeList infoNodeList)
	{
		// Reads only the first AirQuality element: PM is kept as text in PM2_5, and val is parsed
		// into PM2_5_Level for getPM2_5Level. Empty attributes and an unparsable val keep the
		// earlier values, and the broadcast is sent either way.
		Log.i(TAG, "Get AirQuality info");
		Node infoNode=infoNodeList.item(0);
		String val=((Element) infoNode).getAttribute("val");
		String pm2_5=((Element) infoNode).getAttribute("PM");
		if (!TextUtils.isEmpty(pm2_5)) {
			PM2_5 = pm2_5;
		}
		if (!TextUtils.isEmpty(val)) {
			try {
				PM2_5_Level = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Intent intent=new Intent("BROADCAST_RECEIVE_AIR_QUALITY");
		mContext.sendBroadcast(intent);
	}


	//滤芯寿命 
	private void analyseAirFilterLifespan(NodeList afldNodes)
	{
		// Takes val from the first node of the list. From the td branch that node is the ctl
		// element itself; from the final scan it is the first AirFilterLifespan child. A missing
		// val is stored as an empty string.
		Log.i(TAG, "Receive air filter life span");
		Node chargeNode = afldNodes.item(0);
		leftFilterLife = ((Element) chargeNode).getAttribute("val");
		Log.d(TAG, "\u6ee4\u82af\u5bff\u547d \uff1a " + leftFilterLife);
		Intent intent = new Intent("BROADCAST_RECEIVE_AIR_FILTER_LIFE_SPAN");
		intent.putExtra("EXTRA_FILTER_LIFE", leftFilterLife);
		mContext.sendBroadcast(intent);

	}

	//充电位置
	private void analysePoint(Element xmlEle)
	{
		// Tracks whether a charge slot position is known from the text of the first Point element.
		// Non-empty text sets the flag; no Point element, or one with no child node, clears it;
		// empty or null text leaves it unchanged. The broadcast always carries the resulting flag.
		Node PointNode=null;

		PointNode = xmlEle.getElementsByTagName("Point").item(0);
		Node node=null;

		if(PointNode!=null) {
			node = PointNode.getFirstChild();
		}
		if(node!=null)
		{
			String pointLoc=PointNode.getFirstChild().getNodeValue();
			Log.i(TAG, "pointLoc="+pointLoc);
			if(pointLoc!=null)
			{
				if((pointLoc.length())==0)
					Log.i(TAG, "pointLoc="+"\"\"");
				else
				{
					isSetChargeSlot = true;
				}
			}else {
				Log.i(TAG, "null pointLoc");
			}
		}
		else {
			isSetChargeSlot = false;
		}
		Intent intent=new Intent("BROADCAST_RECEIVE_CHARGE_SLOT_STATE");
		intent.putExtra("EXTRA_CHARGE_SLOT_STATE", isSetChargeSlot);
		mContext.sendBroadcast(intent);
	}


	//PM2.5历史 
	private void analysePM25History(NodeList Nodes)
	{
		// Fills day slots for the curve from aq elements that carry date, min and max attributes.
		Calendar cal = Calendar.getInstance();
		int selectYear = cal.get(Calendar.YEAR);//获取年份
		int selectMonth=cal.get(Calendar.MONTH)+1;//获取月份

		// The slots are built once per instance, for today and the four days before it, with both
		// qualities set to -1. They are not moved forward on later days.
		if(airQualityCurvePurifyArray == null){
			int Days = 5;
			airQualityCurvePurifyArray = new airQualityCurvePoint[Days];
			List<Calendar> listDays = getProDate(Days);
			for(int i=0;i< listDays.size() ;i++){
				airQualityCurvePoint curvePoint  = new airQualityCurvePoint();
				curvePoint.year = listDays.get(i).get(Calendar.YEAR);
				curvePoint.month = listDays.get(i).get(Calendar.MONTH)+1;
				curvePoint.day = listDays.get(i).get(Calendar.DAY_OF_MONTH);
				curvePoint.minQuality = -1;
				curvePoint.maxQuality =-1;
				airQualityCurvePurifyArray[i] = curvePoint;
			}
		}

		// daylist holds only the day of month of each slot and serves as a first filter; the loop
		// further down still checks year and month before replacing a slot.
		List<Integer> daylist = new ArrayList<Integer>();
		for(int m=0;m<airQualityCurvePurifyArray.length;m++){
			daylist.add(airQualityCurvePurifyArray[m].day);
		}

		// Nodes are walked from last to first. When two entries share a date, the one nearer the
		// start of the list is written last and kept.
		for(int i=Nodes.getLength()-1; i>=0; i--)
		{
			Node item=Nodes.item(i);

			airQualityCurvePoint curvePoint  = new airQualityCurvePoint();
			// date must split on hyphens into at least three numeric parts, read as year, month
			// and day; anything else is skipped.
			String curDate = ((Element) item).getAttribute("date");
			String[] dates = curDate.split("-");
			if (dates.length < 3) {
				Log.e(TAG, "invalid date value");
				continue;
			}
			curvePoint.date = curDate;
			try {
				curvePoint.year = Integer.parseInt(dates[0]);
				curvePoint.month =Integer.parseInt(dates[1]);
				curvePoint.day = Integer.parseInt(dates[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}
			// Only entries whose date matches one of the slots are applied. Any other entry is
			// skipped.
			if(daylist.contains(curvePoint.day)){
				try {
					// getAttribute returns an empty string for a missing attribute, which is only
					// logged; the new point then keeps its constructed value for that field and
					// still replaces the slot. A non-numeric value skips the entry.
					String min=((Element) item).getAttribute("min");
					if (min != null) {
						if (min.length() > 0)
							curvePoint.minQuality = Integer.parseInt(min);
						else
							Log.e(TAG, "invalid min value \"\"");
					} else {
						Log.e(TAG, "null min value ");
					}
					String max=((Element) item).getAttribute("max");
					if (max != null) {
						if (max.length() > 0)
							curvePoint.maxQuality = Integer.parseInt(max);
						else
							Log.e(TAG, "invalid max value \"\"");
					} else {
						Log.e(TAG, "null max value ");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
				// The matching slot is replaced by the new point object, not updated in place.
				for(int k=0; k< airQualityCurvePurifyArray.length;k++){
					airQualityCurvePoint point = airQualityCurvePurifyArray[k];
					if(point.day ==  curvePoint.day && point.month ==  curvePoint.month && point.year ==  curvePoint.year){
						airQualityCurvePurifyArray[k] = curvePoint;
						break;
					}
				}
			}
		}
		// Sent after every aq batch, whether or not any slot changed.
		Intent intent=new Intent("BROADCAST_RECEIVE_PURIFY_HISTORY");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Returns proDateNum calendars, the i-th set to now minus i days, so 5 gives today back to
	 * four days ago. Zero or a negative count gives an empty list.
	 */
	private List<Calendar> getProDate(int proDateNum) {
		List<Calendar> listCalendar = new ArrayList<Calendar>();
		if (proDateNum < 0) {
			return listCalendar;
		}
		Calendar calendar;
		for (int i = 0; i < proDateNum; i++) {
			calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -i);
			listCalendar.add(calendar);
		}
		return listCalendar;
	}
}
