/*
 * Bridges app broadcasts and the IoT client's XMPP channel. On creation it listens for broadcast
 * requests and turns them into outgoing IQs, either a command query or a ping, through the
 * IOTClient singleton. It also installs an IQ listener that re-broadcasts result and set IQs to
 * one of two receivers, chosen by their content. The account supplies the sender address of
 * command IQs and arrives only through onStartCommand, so command requests before that are dropped
 * while pings still go out.
 */
package com.elnolor.ecosphere.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jivesoftware.smack.packet.IQ;
import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.RmsgRecevieListener;

import java.io.File;

/**
 * Bindable and startable service. The account comes from the start intent. The managers' commands
 * (broadcast ACTION_FROM_STATEFLOW) go out as IQs over the IoT client's signed-in XMPP connection,
 * and incoming XMPP content is re-sent as broadcasts.
 */
public class CommunicationEngineService extends Service {
    private final String LOG_TAG = "hjy-CommunicationEngineService";
    private BroadcastReceiver commandReceiver;
    /**
     * Null until a start intent carries the account extra; command sends are skipped while it is
     * null.
     */
    private AccountInfo accountInfo;
    private static final  int NOTIFICATION_FLAG = 1;

    private BroadcastMessager broadcastMessager;
    public CommunicationEngineService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(LOG_TAG,"onBind......");
        // Each bind returns a new binder, but every one hands back this same service instance to
        // clients in the same process.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastMessager = new BroadcastMessager(this, BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
                new BroadcastMessager.BroadcastMessagerListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String jid = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_JID);
                String id = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID);
                // An intent without the action extra reads as 0.
                int action = intent.getIntExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, 0);
                if (action == BroadcastConst.XMPP_ACTION_SEND && accountInfo != null) {
                    // The ctl text may start with an XML declaration, which can't stand inside <query>.
                    String msg = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE).replaceFirst("^<\\?xml[^>]*\\?>", "");
                    IOTClient.getInstance(context).SendIqToNoSdkDevice(generateXmppMessageIq(id, msg, jid));
                } else if (action == BroadcastConst.XMPP_ACTION_PING) {
                    // A ping sets no sender address, so it needs no account.
                    IOTClient.getInstance(context).SendIqToNoSdkDevice(generateXmppPingIq(jid, id));
                }
            }
        });
        // inFrom is the IQ's packet id; it goes out as BROADCAST_ID, by which DevicePermissionManager matches replies.
        IOTClient.getInstance(this).SetNoSdkDeviceIqListener(new RmsgRecevieListener() {
            @Override
            public void onResultMsg(String inFrom, IQ iq) {
                // Result IQs go out with the flag false and set IQs with it true, so receivers can
                // tell replies from incoming set requests.
                onReceiveMessage(inFrom, iq.toXML(), false);
            }

            @Override
            public void onErrMsg(String inFrom, IQ iq) {
            }

            @Override
            public void onSetMsg(String inFrom, IQ iq) {
                onReceiveMessage(inFrom, iq.toXML(), true);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(LOG_TAG,"onStartCommand......");
        if (intent != null) {
            // Each start replaces the account, and a start intent without the extra sets it to
            // null.
            accountInfo = (AccountInfo) intent.getSerializableExtra("account");
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the account comes back.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(LOG_TAG,"onDestroy......");
        if (broadcastMessager != null) {
            broadcastMessager.free();
            // Nulling the field makes later IQ callbacks return early in onReceiveMessage.
            broadcastMessager = null;
        }
    }

    public class MyBinder extends Binder{
        public CommunicationEngineService getService(){
            return CommunicationEngineService.this;
        }
    }

    private void onReceiveMessage(String from, String content, boolean flag) {
        LogUtil.d(LOG_TAG,content+":"+flag);
        if (broadcastMessager == null) {
            return; // destroyed: the IoT client's listener outlives the service
        }
        // This is a plain substring test on the whole XML, so either word anywhere in an element,
        // attribute or text routes the IQ to the scanner action; everything else goes to the
        // device-manager action.
        if (content.contains("DeviceInfo") || content.contains("MIDs")) {
            broadcastMessager.broadcastXmppReceive(from, content, flag, "ACTION_FROM_SERVICE_TO_DEVICESCANNER");
        } else {
            broadcastMessager.broadcastXmppReceive(from, content, flag, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER");
        }

    }

    private IQ generateXmppPingIq(String to, String threadId) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns='urn:xmpp:ping'/>";
            }
        };
        iq.setType(IQ.Type.GET);
        iq.setTo(to);
        // The caller's id becomes the packet id, so the reply carries it back.
        iq.setPacketID(threadId);
        LogUtil.i(LOG_TAG, "iq=" + iq.toXML() + ",id=" + threadId);
        return iq;
    }

    private IQ generateXmppMessageIq(String threadId, String userInput, String to) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {

                StringBuilder xml =new StringBuilder();
                // Only one fixed recipient address gets the com:sf namespace; every other
                // recipient gets com:ctl.
                if ("rl.ecorobot.net".equals(to)) {
                    xml.append("<query xmlns=\"com:sf\">");
                } else {
                    xml.append("<query xmlns=\"com:ctl\">");
                }
                // The caller's text goes in verbatim, so it must already be well-formed XML
                // content.
                xml.append(userInput);
                xml.append("</query>");
                return xml.toString();
            }
        };
        iq.setType(IQ.Type.SET);
        iq.setTo(to);
        String from;
        // On Android File.separator is '/', so this builds user id, a fixed domain, then '/' and
        // the resource id. accountInfo is non-null here only because the send branch checks it
        // first.
        from = accountInfo.getUserId() + "@" + "ecouser.net" + File.separator + accountInfo.getResourceId();
        iq.setFrom(from);
        iq.setPacketID(threadId);
        return iq;
    }

}
