/*
 * Holds the string keys, intent action names and integer codes that the app's broadcast messaging
 * shares. String keys name the extras put into each Intent, and action strings name which receiver
 * a broadcast targets. Int codes fill those extras to say which XMPP operation, outcome or
 * transfer channel is meant. BroadcastMessager reads these constants when it builds its intents,
 * so a sender and a receiver agree only if both use the same constant.
 */
package com.elnolor.ecosphere;

public class BroadcastConst {
	
	/**
	 * xmpp server 对外的行为广播
	 */
	public static final String BROADCAST_KEY_XMPP_ACTION = "XMPP_ACTION";
	
	/**
	 * 登陆时的用户信息
	 */
	public static final String BROADCAST_KEY_XMPP_ACCOUNT = "XMPP_LOGIN_ACCOUNT";
	
	/**
	 * 登陆时的config信息
	 */
	public static final String BROADCAST_KEY_XMPP_CONFIG = "XMPP_LOGIN_CONFIG";

	/**
	 * xmpp server 对外的回调错误代码
	 */
	public static final String BROADCAST_KEY_XMPP_ERR_CODE = "XMPP_ERR_CODE";

	/**
	 * xmpp server 对外的回调信息
	 */
	public static final String BROADCAST_KEY_XMPP_RESPONSE = "XMPP_RESPONSE";
	
	
	/**
	 * 对外的广播
	 */
	public static final String BROADCAST_FROM_ANBOT_RECEIVE_RESPOND = "BROADCAST_FROM_ANBOT_RECEIVE_RESPOND";// 接受返回信息广播
	public static final String BROADCAST_FROM_ANBOT_RECEIVE_WARN_INFO = "BROADCAST_FROM_ANBOT_RECEIVE_WARN_INFO";// 接收警告/故障信息发出的广播
	public static final String BROADCAST_FROM_ANBOT_GET_DEVICE_LIST = "BROADCAST_FROM_ANBOT_GET_DEVICE_LIST";//查询设备列表返回数据
	public static final String BROADCAST_FROM_ANBOT_DELETE_DEVICE = "BROADCAST_FROM_ANBOT_DELETE_DEVICE";//删除设备
	public static final String BROADCAST_FROM_ANBOT_ADD_DEVICE = "BROADCAST_FROM_ANBOT_ADD_DEVICE";

	/**
	 * Action codes go in the XMPP_ACTION extra. BroadcastMessager sets SEND for both outgoing
	 * sends and incoming message deliveries, OPEN for login, CLOSE for logout, and PING and
	 * RECONNECT for their own requests.
	 */
	public static final int XMPP_ACTION_SEND = 1010;//发送消息的广播编码
	public static final int XMPP_ACTION_OPEN = 1011;//打开连接的广播编码
	public static final int XMPP_ACTION_CLOSE = 1012;//关闭连接的广播编码
	public static final int XMPP_ACTION_PING = 1013;//ping的广播编码
	public static final int XMPP_ACTION_RECONNECT = 1014;//主动重连的广播编码

	/**
	 * Response codes go in the XMPP_RESPONSE extra, next to an error code in XMPP_ERR_CODE, and
	 * their range does not overlap the action codes 1010 to 1014.
	 */
	public static final int XMPP_RESPONSE_OPEN_SUCCESS = 10111;//登陆成功的code
	public static final int XMPP_RESPONSE_OPEN_FAILED = 10112;//登陆失败的code
	public static final int XMPP_RESPONSE_CLOSE_ON_ERR = 10113;//被动退出的code
	public static final int XMPP_RESPONSE_CONNECTION_ERROR = 10114;//链接错误
	public static final int XMPP_RESPONSE_SERVICE_ISLIVING = 10115;//服务存活

	/**
	 * 内部的广播
	 */
	public static final String BROADCAST_KEY_JID = "BROADCAST_JID";
	public static final String BROADCAST_KEY_MESSAGE = "BROADCAST_MESSAGE";
	public static final String BROADCAST_KEY_SET = "BROADCAST_KEY_SET";
	public static final String BROADCAST_KEY_ID = "BROADCAST_ID";
	public static final String BROADCAST_KEY_ACCOUNT = "BROADCAST_OBJECT";
	public static final String BROADCAST_KEY_CHANNEL_TYPE = "CHANNEL_TYPE";
	/**
	 * Channel codes fill the CHANNEL_TYPE extra to pick the transport; login and logout broadcasts
	 * store their action argument under this same key.
	 */
	public static final int TANSFER_CHANNEL_SEND_BY_XMPP = 101;//使用xmpp消息通道传输的广播编码
	public static final int TRANSFER_CHANNEL_SEND_BY_BOSH = 102;//使用bosh消息通道传输的广播编码
	public static final int TRANSFER_CHANNEL_SEND_BY_UDP = 103;//使用udp消息通道传输的广播编码

	public static final String ACTION_FROM_SERVICE_TO_DEVICESCANNER = "ACTION_FROM_SERVICE_TO_DEVICESCANNER";
	public static final String ACTION_FROM_SERVICE_TO_USERMANAGER = "ACTION_FROM_SERVICE_TO_USERMANAGER";
	public static final String ACTION_FROM_SERVICE_TO_DEVICEMANAGER = "ACTION_FROM_SERVICE_TO_DEVICEMANAGER";
	public static final String ACTION_FROM_SERVICE_TO_DEVICELIST = "ACTION_FROM_SERVICE_TO_DEVICELIST";
	/**
	 * Receivers must match the string value, which differs from the constant's name.
	 */
	public static final String ACTION_FROM_DEEBOTMANAGER = "ACTION_FROM_STATEFLOW";
	public static final String ACTION_FROM_NICKNAMECHANGE = "ACTION_FROM_NICKNAMECHANGE";

	public static final String NOTIFICATION_UPDATE_PERIPHERAL_UI = "NOTIFICATION_UPDATE_PERIPHERAL_UI";
	public static final String ACTION_REFRESH_UI="ACTION_REFRESH_UI";
	public static final String RESET_MATERIAL = "reset_material";// 更换耗材后刷新界面
	public static final String WATER_CHANGED="water_changed";//拖布更换耗材后刷新界面
}
