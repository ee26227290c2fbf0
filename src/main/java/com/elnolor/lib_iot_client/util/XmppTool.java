/*
 * Manages one shared Smack XMPP connection for the IoT client. initConn builds the connection from
 * HOST, PORT and IotService.realm and attaches the packet listeners, connServer opens it, and
 * login authenticates, registers the custom IQ parsers and sends a bind request. Incoming IQs are
 * routed by type to the result and ping listeners, to the debug listener or, for notification
 * payloads, parsed from JSON and passed to the NotifyListener. Connection state is reported only
 * as numbered empty messages on IOTClient.handler. The order is connServer then login; pingSend
 * and sendPacket do nothing until the connection is connected and authenticated.
 */
package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.NotifyListener;
import com.elnolor.lib_iot_client.RmsgRecevieListener;
import com.elnolor.lib_iot_client.interfaces_private.ConnectionStatusListener;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.interfaces_private.RmsgDebugListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmppTool {
	/**
	 * HOST must be non-empty and PORT non-zero before connServer is called, or initConn returns
	 * false and leaves con null.
	 */
	public static String HOST = "";
	public static int PORT = 0;
	public final static String DOMAIN = "";
	static ConnectionConfiguration connConfig;
	private XMPPConnection con;
	private static volatile XmppTool instance;
	private String tag = "XmppTool";
	private PacketListener iqPacketListener;
	private PacketTypeFilter iqPacketFilter;
	private boolean onceLock;// 确保只被执行一次
	ConnectionCreationListener connectionCreationListener;
	private static ConnectionStatusListener xmppConnectListener;
	private static NotifyListener notifyListener;

	private RmsgDebugListener debugListener;
	RmsgRecevieListener rmsgRecevieListener, pingRecevieListener;
	ConnectionListener connectionListener;

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		xmppConnectListener = listener;
	}

	public void NotifySetHandler(NotifyListener listener) {
		notifyListener = listener;
	}

	public void setRmsgDebugListener(RmsgDebugListener listener) {
		this.debugListener = listener;
	}

	/**
	 * Checked and set under the XmppTool class lock in login, so only one login runs at a time;
	 * every exit path of login clears it again.
	 */
	public static volatile boolean isLoginingRmsg;

	public XmppTool() {
		try {
			// Loading the class runs its static initialization before any connection is created; a
			// missing class is only printed.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
		onceLock = false;
		// A single listener instance is kept so initConn can detach it from the old connection and
		// connServer can attach it to each new one.
		connectionListener = new ConnectionListener() {
			@Override
			public void reconnectionSuccessful() {
				SLog.i(tag, "重连成功");
				IOTClient.handler.sendEmptyMessage(1);
			}

			@Override
			public void reconnectionFailed(Exception arg0) {
				SLog.i(tag, "重连失败");
				IOTClient.handler.sendEmptyMessage(2);
			}

			@Override
			public void reconnectingIn(int arg0) {
				SLog.i(tag, "重连中");
				IOTClient.handler.sendEmptyMessage(0);
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				SLog.i(tag, "连接出错");
				// A message containing "conflict" is only logged on its own line; both cases post
				// message 4.
				if (e.getMessage() != null && e.getMessage().contains("conflict")) {
					SLog.i(tag, "被挤掉了");
				}
				IOTClient.handler.sendEmptyMessage(4);
			}

			@Override
			public void connectionClosed() {
				SLog.i(tag, "连接关闭");
				// Message 3 is posted only when the connection no longer counts as online by
				// isLine's test.
				if (!isLine()) {
					IOTClient.handler.sendEmptyMessage(3);
				}
			}
		};
	}

	private void doBind() {
		// The send runs on its own thread, so login does not wait for it; the SET IQ carries a
		// query in the com:sf namespace, which is also the namespace PublishIqProvider is
		// registered for.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IQ packet = new IQ() {
					@Override
					public String getChildElementXML() {
						return "<query xmlns=\"com:sf\"><sf td=\"bind\" dt=\"Android\" token=\"" + "" + "\" app=\"STQ\"/></query>";
					}
				};
				packet.setType(IQ.Type.SET);
				packet.setTo("xmpp.iot-service.example");
				con.sendPacket(packet);
			}
		}).start();

	}

	public synchronized boolean initConn() {
		// The listener is detached before disconnecting so this deliberate teardown does not reach
		// connectionClosed and post message 3.
		if (con != null) {
			con.removeConnectionListener(connectionListener);
			con.disconnect();
		}
		con = null;
		connConfig = null;
		// Message 0 is posted before the host check, so it goes out even when this call then
		// returns false.
		IOTClient.handler.sendEmptyMessage(0);
		if (!TextUtils.isEmpty(HOST) && PORT != 0) {
			connConfig = new ConnectionConfiguration(HOST, PORT, IotService.realm);
			connConfig.setReconnectionAllowed(true);// 连接失败自动重连
			connConfig.setSendPresence(true);// true回复接受 type为 available,false回复接收type为 unavailable;
			if (connectionCreationListener == null) {
				connectionCreationListener = new ConnectionCreationListener() {

					@Override
					public void connectionCreated(Connection arg0) {
						SLog.i(tag, "=====xmpp连接成功！");
					}

				};
			}
			connConfig.setSendPresence(true);
			con = new XMPPConnection(connConfig);
			try {
				// 添加listener用来处理收到的IQ消息
				iqPacketListener = new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						SLog.i(tag, "+++++++++++++++processPacket()++++++++++++++++");
						SLog.i(tag, "packet==>>" + packet.toXML());
						// Every IQ, of any type, sets isOnlineTag to 1, re-arms onceLock for
						// checkOnlinePing and posts message 1 before dispatch; GET IQs are not
						// dispatched further.
						if (packet instanceof IQ) {
							IotService.isOnlineTag = 1;
							onceLock = true;
							IOTClient.handler.sendEmptyMessage(1);
							IQ iq = (IQ) packet;
							String id = iq.getPacketID();
							String childXml = iq.getChildElementXML();
							// ERROR and RESULT IQs go to both listeners with the packet ID, so
							// each listener has to pick out the IDs it sent itself.
							if (iq.getType() == IQ.Type.ERROR) {
								SLog.i(tag, "it is a ERROR IQ");
								SLog.i(tag, "getError:" + iq.getError());
								if (rmsgRecevieListener != null) {
									rmsgRecevieListener.onErrMsg(id, iq);
								}
								if (pingRecevieListener != null) {
									pingRecevieListener.onErrMsg(id, iq);
								}
							} else if (iq.getType() == IQ.Type.RESULT) {
								SLog.i(tag, "it is a RESULT IQ");
								SLog.i(tag, "childXml=" + childXml);
								if (rmsgRecevieListener != null) {
									rmsgRecevieListener.onResultMsg(id, iq);
								}
								if (pingRecevieListener != null) {
									pingRecevieListener.onResultMsg(id, iq);
								}
							} else if (iq.getType() == IQ.Type.SET) {
								SLog.i(tag, "it is a SET IQ");
								SLog.i(tag, "childXml=" + childXml);
								if (debugListener != null) {
									debugListener.onReceive(childXml);
								}
								// A child starting with "<nms>" is treated as a notification: its
								// element text is read as JSON; any other SET child goes to both
								// listeners instead.
								if (!TextUtils.isEmpty(childXml) && childXml.startsWith("<nms>")) {
									// 取出消息体文本，解析为通知数据
									String content = DomUtils.getInstance().xml2Element(childXml).getTextContent();
									if (notifyListener != null) {
										// An empty text or missing listener skips parsing;
										// malformed JSON is printed and the notification is
										// dropped.
										if (!TextUtils.isEmpty(content)) {
											try {
												notifyListener.onNotify(DataParseUtil.parseNotifyData(new JSONObject(content)));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									if (rmsgRecevieListener != null) {
										rmsgRecevieListener.onSetMsg(id, iq);
									}
									if (pingRecevieListener != null) {
										pingRecevieListener.onSetMsg(id, iq);
									}
								}
							}
						}
						SLog.i(tag, "-----------processPacket() end-----------");
					}
				};
				iqPacketFilter = new PacketTypeFilter(IQ.class);
				// Restricting the filter to IQ means presence and message stanzas never reach this
				// listener.
				con.addPacketListener(iqPacketListener, iqPacketFilter);

				con.addPacketSendingListener(new PacketListener() {

					@Override
					public void processPacket(Packet packet) {
						SLog.i(tag, "send packet>>>>>>:" + packet.toXML());
						try {
							if (debugListener != null) {
								if (packet != null) {
									// The cast assumes an IQ; a non-IQ packet throws here and the
									// catch below absorbs it, so only children of outgoing SET IQs
									// reach onSend.
									if (((IQ) packet).getType() == IQ.Type.SET) {
										debugListener.onSend(((IQ) packet).getChildElementXML());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, // 监听所有发送的数据包
						new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								return true;
							}
						}

				);
				// True only means the connection object and its packet listeners exist. No network
				// connect happens in this method.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				IOTClient.handler.sendEmptyMessage(2);
				SLog.e(tag, Log.getStackTraceString(e));
			}
		}
		return false;
	}

	public XMPPConnection getCon() {
		return con;
	}

	public static XmppTool getInstance() {
		// The volatile field plus a second null check inside the class lock means racing first
		// callers still share one instance.
		if (instance == null) {
			synchronized (XmppTool.class) {
				if (instance == null) {
					instance = new XmppTool();
				}
			}
		}

		return instance;
	}

	/**
	 * 是否已认证
	 * 
	 * @return
	 */
	public boolean isLine() {
		try {
			// Connected alone is not enough; authentication is also required, and any exception
			// from the connection counts as offline.
			if (getCon() != null && getCon().isConnected() && getCon().isAuthenticated()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean connServer() {
		// The connection is always rebuilt first, so a live one is dropped; the isConnected check
		// below only sees the freshly built connection.
		initConn();
		if (con == null) {
			return false;
		}
		if (con.isConnected()) {
			return true;
		}
		try {
			con.connect();
			// 给新建立的建立连接添加监听器 (Smack takes it only once connected)
			con.addConnectionListener(connectionListener);
			return true;
		} catch (XMPPException e) {
			IOTClient.handler.sendEmptyMessage(2);
			SLog.e(tag, Log.getStackTraceString(e));
		} catch (Exception e1) {
			e1.printStackTrace();
			IOTClient.handler.sendEmptyMessage(2);
		}
		return false;
	}

	public void disConnectServer() {
		disConnectServer(null);
	}

	public synchronized void disConnectServer(IOTCommonListener<String> listener) {
		// Only a connected connection is closed and cleared; the listener is told onSuccess with
		// an empty string in every case, including when nothing was connected.
		if (con != null && con.isConnected()) {
			con.disconnect();
			con = null;
		}
		if (listener != null) {
			listener.onSuccess("");
		}
	}

	/**
	 * 登陆
	 * 
	 * @param uid
	 * @param token
	 * @param resource
	 * @return 0 未登录, 1 登录成功, 2 正在登录中, 3 登录失败
	 */
	public int login(String uid, String token, String resource) {
		// Check and set happen in one locked block; a second caller arriving mid-login gets 2 at
		// once instead of waiting.
		synchronized (XmppTool.class) {
			if (isLoginingRmsg) {
				return 2;
			}
			isLoginingRmsg = true;
		}
		try {
			// Login is attempted only on a connection that exists, is connected and is not yet
			// authenticated; anything else posts message 3 and returns 0.
			if ((con != null && !con.isAuthenticated()) && con.isConnected()) {
				SLog.i(tag, "=====执行登录 " + uid + "   " + resource);
				// Providers are registered before login so custom IQs arriving right after
				// authentication are already parsed by them; the bind IQ follows a successful
				// login.
				registerIqProvider();
				con.login(uid, token, resource);
				doBind();
				IOTClient.handler.sendEmptyMessage(1);
				isLoginingRmsg = false;
				return 1;
			} else {
				IOTClient.handler.sendEmptyMessage(3);
				isLoginingRmsg = false;
				return 0;
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			// A rejected login closes the connection and schedules message 5 for 5000 ms later,
			// then returns 3.
			if (con != null) {
				con.disconnect();
			}
			IOTClient.handler.sendEmptyMessageDelayed(5, 5000L);
			isLoginingRmsg = false;
			return 3;
		} catch(Exception e) {
			// Other exceptions post message 4 and fall through to the final return 0.
			IOTClient.handler.sendEmptyMessage(4);
			e.printStackTrace();
			isLoginingRmsg = false;
		}
		isLoginingRmsg = false;
		return 0;
	}

	public void checkOnlinePing(Context context, String id, String from, String to) {
		// A restart happens only when the service is marked offline and an IQ has arrived since
		// the last restart; clearing onceLock here stops repeated restarts until processPacket
		// sets it again. Otherwise a ping is sent.
		if (IotService.isOnlineTag == 0 && onceLock) {
			onceLock = false;
			IotService.isStartingService = true;
			IotService.getInst(context).startConn();
		} else {
			pingSend(id, from, to);
		}
	}

	public void pingSend(String id, String from, String to) {
		if (isLine()) {
			IQ iq = getXmppPingIq(id, from, to);
			con.sendPacket(iq);
		}
	}

	public void sendPacket(IQ iq) {
		if (isLine()) {
			con.sendPacket(iq);
		}
	}

	// 构造xmpp心跳包
	private IQ getXmppPingIq(String id, String from, String to) {
		// Builds a GET IQ whose child is the XMPP ping element; the caller's id is set as the
		// packet ID so the reply can be matched in onResultMsg or onErrMsg.
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return new StringBuilder().append("<ping xmlns='urn:xmpp:ping'/>").toString();
			}
		};
		iq.setType(IQ.Type.GET);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setPacketID(id);
		return iq;
	}

	public void setRmsgRecevieListener(RmsgRecevieListener listener) {
		this.rmsgRecevieListener = listener;
	}

	public void setPingRecevieListener(RmsgRecevieListener listener) {
		this.pingRecevieListener = listener;
	}

	// 注册数据发布解析Provider
	private void registerIqProvider() {
		// Providers are registered with the process-wide ProviderManager, keyed by element name
		// "query" and namespace; calling again on a later login registers the same keys again.
		ProviderManager providerManager = ProviderManager.getInstance();
		providerManager.addIQProvider("query", "com:sf", new PublishIqProvider());
		providerManager.addIQProvider("query", "nms", new NotifyIqProvider());
		providerManager.addIQProvider("query", "com:ctl", new CtlIQProvider());
	}

	/**
	 * 自定义的IQProvider，用来处理XML并且创建IQ，在这里你也可以处理任意的XML
	 */
	class PublishIqProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			String xml = "";
			boolean done = false;
			int eventType = 0;
			while (!done) {
				// eventType starts at 0, which is XmlPullParser.START_DOCUMENT, so on the first
				// pass the element the parser sits on is written only if it is named "ctl";
				// otherwise it is skipped.
				if (eventType == XmlPullParser.START_DOCUMENT && "ctl".equals(parser.getName())) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + parser.getAttributeValue(i) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.START_TAG) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + StringUtils.escapeForXML(parser.getAttributeValue(i)) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is appended as given here, unescaped, while attribute values above are
					// escaped.
					xml += parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					// The closing query tag ends the loop without being copied, so the parser is
					// left on that end tag.
					if ("query".equals(parser.getName())) {
						parser = null;
						done = true;
					} else {
						xml += "</" + parser.getName() + ">";
					}
				}
				if (!done) {
					eventType = parser.next();
				}
			}
			return new PublishIq(xml);
		}
	}

	/**
	 * 自定义的IQ，里面的内容就是得到的xml
	 */
	class PublishIq extends IQ {
		/**
		 * Holds the rebuilt inner XML, which getChildElementXML returns as-is in place of a
		 * generated child element.
		 */
		public String content;

		public PublishIq(String content) {
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			return content;
		}
	}

	/**
	 * 通知消息解析Provider
	 */
	class NotifyIqProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			String xml = "";
			boolean done = false;
			int eventType = 0;
			while (!done) {
				// Same walk as PublishIqProvider, except the first-pass element must be named "nm"
				// and text is escaped as well as attribute values.
				if (eventType == XmlPullParser.START_DOCUMENT && "nm".equals(parser.getName())) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + parser.getAttributeValue(i) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.START_TAG) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + StringUtils.escapeForXML(parser.getAttributeValue(i)) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is escaped, so a "&" in the text comes back as "&amp;" in the rebuilt
					// XML.
					xml += StringUtils.escapeForXML(parser.getText());
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						parser = null;
						done = true;
					} else {
						xml += "</" + parser.getName() + ">";
					}
				}
				if (!done) {
					eventType = parser.next();
				}
			}
			return new NotifyIq(xml);
		}
	}

	/**
	 * 自定义的IQ，里面的内容就是得到的xml
	 */
	class NotifyIq extends IQ {
		public String content;

		public NotifyIq(String content) {
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			return content;
		}

	}

	/**
	 * Carries the rebuilt inner XML from CtlIQProvider and returns it unchanged as its child
	 * element.
	 */
	public class CtlIQ extends IQ {

		private String mContent;

		public CtlIQ(String content) {
			mContent = content;
		}

		@Override
		public String getChildElementXML() {
			return mContent;
		}

	}

	public class CtlIQProvider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			String xml = "";
			boolean done = false;
			int eventType = 0;
			while (!done) {
				if (eventType == XmlPullParser.START_DOCUMENT && "ctl".equals(parser.getName())) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + parser.getAttributeValue(i) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.START_TAG) {
					xml += "<" + parser.getName();
					int size = parser.getAttributeCount();
					for (int i = 0; i < size; i++) {
						// As in the other two providers, attribute values are escaped, here through
						// DataParseUtil.strSpecialMg, before being written back out.
						xml += " " + parser.getAttributeName(i) + "=" + "\"" + DataParseUtil.strSpecialMg(parser.getAttributeValue(i)) + "\"";
					}
					xml += ">";
				} else if (eventType == XmlPullParser.TEXT) {
					xml += parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						parser = null;
						done = true;
					} else {
						xml += "</" + parser.getName() + ">";
					}
				}
				if (!done) {
					eventType = parser.next();
				}
			}
			return new CtlIQ(xml);

		}

	}
}
