/*
 * Wraps one app-local broadcast receiver and a set of senders so that parts of the app can
 * exchange XMPP commands, incoming messages and connection results as Intents within this package.
 * The constructor registers a receiver for one action string and forwards each matching Intent to
 * the given listener. Each send method builds an Intent whose action is the caller's key, limits
 * it to this package and fills extras named in BroadcastConst. free unregisters the receiver when
 * the object is no longer needed.
 */
package com.elnolor.ecosphere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elnolor.ecosphere.engine.xmpp.XmppConfig;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.LogUtil;

public class BroadcastMessager {

	/** 广播接收类 */
	private BroadcastReceiver receiver;

	/** 上下文句柄 */
	private Context context;

	private final String LOG_TAG = "hjy-BroadcastMessager";

	/**
	 * 构造函数
	 *
	 * @param context
	 */
	public BroadcastMessager(Context context, String keyServer,
							 BroadcastMessagerListener listener) {
		// Kept so that the send methods and free use the same context the receiver was registered
		// on.
		this.context = context;
		this.receiver = new BroadcastReceiver() {
			/**
			 * 执行广播
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				// 执行接口函数
				LogUtil.i(LOG_TAG, "Receive Broadcast......");
				// A receiver registered without a handler is called on the main thread, so work
				// done in the listener should stay short.
				listener.onReceive(context, intent);
			}
		};
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(keyServer);
		// From API 33 the export flag is passed explicitly, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, localIntentFilter);
		}
	}

	public void broadcastXmppSend(String jid, String id, String msg, String keyServer, int channelType) {

		Intent intent = new Intent(keyServer);
		// Limiting the Intent to this package keeps it inside the app and lets it reach the
		// non-exported receiver registered in the constructor.
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_JID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, id);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_MESSAGE, msg);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_SEND);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, channelType);
		this.context.sendBroadcast(intent);
	}

	public void broadcastXmppPing(String jid, String id, String keyServer, int channelType) {
		Intent intent = new Intent(keyServer);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_JID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, id);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_PING);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, channelType);
		this.context.sendBroadcast(intent);
	}

	public void broadcastXmppReconnect(String jid, String id, String keyServer, int channelType) {
		Intent intent = new Intent(keyServer);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_JID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, id);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_RECONNECT);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, channelType);
		this.context.sendBroadcast(intent);
	}

	public void broadcastXmppReceive(String jid, String msg, boolean set,
			String keyClient) {
		Intent intent = new Intent(keyClient);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_MESSAGE, msg);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_SEND);
		// The jid is stored under the ID key here, not the JID key, so a receiver of incoming
		// messages reads it from BROADCAST_KEY_ID; the set flag travels under BROADCAST_KEY_SET.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_SET, set);
		this.context.sendBroadcast(intent);
		LogUtil.i(
				LOG_TAG,
				"<<<<<<<<receive message:" + msg + ",context="
						+ this.context);
	}
	
	public void loginBroadcast(XmppConfig config, AccountInfo accountInfo, String keyClient, int action) {
		Intent intent = new Intent(keyClient);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_OPEN);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, action);
		// Because these objects ride in the Intent as extras, their types must be Parcelable or
		// Serializable for putExtra to compile.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACCOUNT, accountInfo);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_CONFIG, config);
		this.context.sendBroadcast(intent);
	}

	public void logoutBroadcast(String keyClient, int action) {
		Intent intent = new Intent(keyClient);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, BroadcastConst.XMPP_ACTION_CLOSE);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, action);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Carries no XMPP_ACTION extra, so a receiver reading that key gets its default value. The
	 * outcome is in XMPP_RESPONSE, for example XMPP_RESPONSE_OPEN_FAILED together with its
	 * errCode.
	 */
	public void responseBroadcast(String keyClient, int channelType, int response, int errCode) {
		Intent intent = new Intent(keyClient);
		intent.setPackage(this.context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_RESPONSE, response);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE, channelType);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ERR_CODE, errCode);
		this.context.sendBroadcast(intent);
	}

	/**
	 * 释放广播接收者
	 */
	public void free() {
		// Clearing the field makes a second call do nothing, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if (this.receiver != null) {
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}

	public interface BroadcastMessagerListener {
		void onReceive(Context context, Intent intent);
	}
}
