/*
 * Runs a four-step handshake with one device over XMPP broadcasts: pings until one is echoed, then
 * AddUser, SetAC and SetAccessControl, each sent only after the reply carrying the previous step's
 * id arrives. Messages go out through a BroadcastMessager. Its receive callback parses each reply,
 * drops those not from the device's jid, and matches the reply id against per-step id lists to
 * start the next step. A Timer re-pings every five seconds and reports failure once twelve ticks
 * have passed and over a minute has gone by without completion. Callers register a listener, call
 * setPing, and call close to stop the timer and free the messager.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.util.DocumentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DevicePermissionManager {
	private final String LOG_TAG = DevicePermissionManager.class.getName();
	private Context context;
	private BroadcastMessager toEnginMessager;
	private final String TAG = DevicePermissionManager.class.getName();
	private Timer timer;
	/**
	 * Passed with every ping and ctl message; nothing in this class reassigns it.
	 */
	private int currentTransferChannel = BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP;
	private String mJid;
	private String mUserId;
	private DocumentHelper documentHelper;
	private DevicePermissionListener devicePermissionListener;
	/**
	 * Synchronized because the timer thread adds ping ids while the receive callback scans and
	 * clears the list.
	 */
	private List<String> pingIds = Collections.synchronizedList(new ArrayList<String>());
	private List<String> addUserIds = new ArrayList<String>();
	private List<String> setACIds = new ArrayList<String>();
	private List<String> setAccessControlIds = new ArrayList<String>();
	/**
	 * Set on the first echoed ping so that setAddUser is sent once, and so that the timer stops
	 * re-pinging.
	 */
	private volatile boolean ispinged = false;
	private TimerTask myTimerTask;
	/**
	 * Set when the SetAccessControl reply arrives; the timer checks it before reporting failure.
	 */
	private volatile boolean isDone = false;
	/**
	 * Timer tick counter; setPing resets it to 0 and each five-second tick adds one.
	 */
	int count = -1;
	private boolean isAnbot = false;
	long sendTime;

	/**
	 * Null messages are dropped. The id travels with the message so the reply can be matched to
	 * its step.
	 */
	private void sendMessage(String id, String msg) {
		Logger.e(TAG, "sendMessage=" + msg);
		if (msg == null) {
			Logger.e(LOG_TAG, "#########  null message can not send");
			return;
		}

		toEnginMessager.broadcastXmppSend(mJid, id, msg, "ACTION_FROM_STATEFLOW", currentTransferChannel);
	}

	public interface DevicePermissionListener {
		public void onSuccess();

		public void onFail();

		public void onFailAddUser();
	}

	public DevicePermissionManager(Context context, String mJid, String mUid) {
		this.context = context;
		this.mJid = mJid;
		this.mUserId = mUid;
		toEnginMessager = new BroadcastMessager(context, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER", new BroadcastMessager.BroadcastMessagerListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (mJid == null) {
					Logger.w(LOG_TAG, "null currentDeebotInfo,can not process");
					return;
				}
				String recMsg = intent.getStringExtra("BROADCAST_MESSAGE");
				String id = intent.getStringExtra("BROADCAST_ID");
				Logger.i(LOG_TAG, "recMsg:" + recMsg);
				// Created lazily on the first reply. If construction throws, the parse below fails
				// inside the try, and the id matching still runs.
				if (documentHelper == null) {
					try {
						documentHelper = new DocumentHelper();
					} catch (TransformerConfigurationException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}

				Document doc = null;
				Element root;
				try {
					doc = documentHelper.createDocument(recMsg);

					root = doc.getDocumentElement();
					// Replies from any other jid are ignored entirely, including the id matching
					// below.
					if (!root.getAttribute("from").equalsIgnoreCase(mJid)) {
						return;
					}

					Document ctl = documentHelper.getCtlDoc(doc);
					root = ctl.getDocumentElement();

					String td = root.getAttribute("td");
					String errno = root.getAttribute("errno");

					// An error reply with errno 5 reports onFailAddUser and skips the id matching.
					if ("error".equals(td) && "5".equals(errno)) {
						if (devicePermissionListener != null) {
							devicePermissionListener.onFailAddUser();
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Clearing a list on a match sets its size to 0, which ends the loop. For example,
				// ping "42" is sent and a reply with id "42" clears pingIds, then AddUser goes out
				// under a new random id.
				for (int i = 0; i < pingIds.size(); i++) {
					if (pingIds.get(i).equals(id)) {
						Logger.e(TAG, "ping 成功了");
						pingIds.clear();
						if (!ispinged) {
							ispinged = true;
							setAddUser();
						}

					}

				}
				for (int i = 0; i < addUserIds.size(); i++) {
					if (addUserIds.get(i).equals(id)) {
						Logger.e(TAG, "adduser 成功了");
						addUserIds.clear();
						setsetAC();
					}

				}
				for (int i = 0; i < setACIds.size(); i++) {
					if (setACIds.get(i).equals(id)) {
						Logger.e(TAG, "setsetAC 成功了");
						setACIds.clear();
						setAccessControl();
					}

				}
				for (int i = 0; i < setAccessControlIds.size(); i++) {
					if (setAccessControlIds.get(i).equals(id)) {
						isDone = true;
						Logger.e(TAG, "setAccessControlIds 成功了");
						setAccessControlIds.clear();
						if (devicePermissionListener != null) {
							devicePermissionListener.onSuccess();
						}

					}

				}

			}
		});
	}

	public void setPing(boolean isAnbot) {
		this.isAnbot = isAnbot;
		count = 0;
		// Ids are decimal strings from 0 to 1000.
		String pingID = Integer.toString(new Random().nextInt(1001));
		Logger.e(LOG_TAG, "pingId=" + pingID);
		pingIds.add(pingID);
		toEnginMessager.broadcastXmppPing(mJid, pingID, "ACTION_FROM_STATEFLOW", currentTransferChannel);
		sendTime = System.currentTimeMillis();
		// The first tick fires five seconds after the first ping, then every five seconds.
		startTimer(new TimerTask() {

			@Override
			public void run() {
				count++;
				// From tick 12 on, onFail and close fire only if the handshake is unfinished and
				// more than 60 seconds have passed since the first ping. Otherwise the task keeps
				// running.
				if (count >= 12) {
					if ((!isDone) && ((System.currentTimeMillis() - sendTime) > 60 * 1000)) {
						if (devicePermissionListener != null) {
							devicePermissionListener.onFail();
						}
						close();
					}

				} else {
					if (!ispinged) {
						String pingId = Integer.toString(new Random().nextInt(1001));
						Logger.e(LOG_TAG, "pingId=" + pingId);
						pingIds.add(pingId);
						toEnginMessager.broadcastXmppPing(mJid, pingId, "ACTION_FROM_STATEFLOW", currentTransferChannel);
					}

				}

			}

		}, 5000, 5000);

	}

	public void setAddUser() {
		String id = Integer.toString(new Random().nextInt(1001));
		addUserIds.add(id);
		Logger.i(LOG_TAG, "setAddUser=<ctl id=\"%s\" td=\"AddUser\" jid=\"%s\"/>");
		// The target jid is the user id with a fixed domain appended.
		String msgcontent = String.format("<ctl id=\"%s\" td=\"AddUser\" jid=\"%s\"/>", id, mUserId + "@users.example");
		sendMessage(id, msgcontent);
	}

	public void setsetAC() {
		String id = Integer.toString(new Random().nextInt(1001));
		setACIds.add(id);
		String msgcontent = "<ctl id=\"" + id + "\"" + " td=\"SetAC\"" + " jid=\"" + mUserId + "@users.example" + "\"><acs>" + "<ac name=\"userman\" allow=\"1\"/><ac name=\"setting\" allow=\"1\"/>"
				+ "</acs>" + "</ctl>";
		// Without isAnbot the grant also includes the clean permission; with it, only userman and
		// setting are granted.
		if (!isAnbot) {
			msgcontent = "<ctl id=\"" + id + "\"" + " td=\"SetAC\"" + " jid=\"" + mUserId + "@users.example" + "\"><acs>"
					+ "<ac name=\"userman\" allow=\"1\"/><ac name=\"setting\" allow=\"1\"/><ac name=\"clean\" allow=\"1\"/>" + "</acs>" + "</ctl>";
		}
		sendMessage(id, msgcontent);
	}

	public void setAccessControl() {
		String id = Integer.toString(new Random().nextInt(1001));
		setAccessControlIds.add(id);
		String msgcontent = String.format("<ctl id=\"%s\" td=\"SetAccessControl\" enable=\"1\"/>", id);
		sendMessage(id, msgcontent);

	}

	/**
	 * stopTimer nulls both fields first, so the given task is always stored and a new Timer is
	 * always created. delay is the first-run wait and timeout is the period, both in milliseconds.
	 */
	public void startTimer(final TimerTask myTimerTask, int delay, int timeout) {
		stopTimer();
		if (this.myTimerTask == null)
			this.myTimerTask = myTimerTask;
		else {
			this.myTimerTask.cancel();
		}

		if (timer != null) {
			timer.schedule(this.myTimerTask, delay, timeout);

		} else {
			timer = new Timer();
			timer.schedule(this.myTimerTask, delay, timeout);

		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}

	}

	/**
	 * Also called from the timer thread when the handshake times out.
	 */
	public void close() {

		stopTimer();

		if (context != null) {
			context = null;
		}

		if (toEnginMessager != null) {
			toEnginMessager.free();
		}

	}

	/**
	 * May be null; every callback site checks before calling.
	 */
	public void registerDevicePermissionListener(DevicePermissionListener devicePermissionListener) {
		this.devicePermissionListener = devicePermissionListener;
	}

}
