package com.elnolor.ecosphere.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jivesoftware.smack.packet.IQ;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.LogUtil;

import java.io.File;

/**
 * Bindable and startable service. The account comes from the start intent, and incoming XMPP
 * content is re-sent as local broadcasts.
 */
public class CommunicationEngineService extends Service {
    private final String LOG_TAG = "hjy-CommunicationEngineService";
    private BroadcastReceiver commandReceiver;
    private AccountInfo accountInfo;
    private static final  int NOTIFICATION_FLAG = 1;

    private BroadcastMessager broadcastMessager;
    public CommunicationEngineService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(LOG_TAG,"onBind......");
        return new MyBinder();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(LOG_TAG,"onStartCommand......");
        if (intent != null) {
            // A null intent keeps the previously stored account.
            accountInfo = intent.getParcelableExtra("account");
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so accountInfo is set again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(LOG_TAG,"onDestroy......");
        broadcastMessager.free();
    }

    /**
     * Returns the service instance itself, so clients in the same process call its methods
     * directly.
     */
    public class MyBinder extends Binder{
        public CommunicationEngineService getService(){
            return CommunicationEngineService.this;
        }
    }

    private void onReceiveMessage(String from, String content, boolean flag) {
        LogUtil.d(LOG_TAG,content+":"+flag);
        // This is a substring match on the raw content. Anything mentioning "DeviceInfo" or "MIDs"
        // goes to the scanner action, and everything else goes to the device manager.
        if (content.contains("DeviceInfo") || content.contains("MIDs")) {
            broadcastMessager.broadcastXmppReceive(from, content, flag, "ACTION_FROM_SERVICE_TO_DEVICESCANNER");
        } else {
            broadcastMessager.broadcastXmppReceive(from, content, flag, "ACTION_FROM_SERVICE_TO_DEVICEMANAGER");
        }

    }

    /**
     * XMPP ping IQ of type GET. The packet id is threadId, so the reply can be matched to it.
     */
    private IQ generateXmppPingIq(String to, String threadId) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns='urn:xmpp:ping'/>";
            }
        };
        iq.setType(IQ.Type.GET);
        iq.setTo(to);
        iq.setPacketID(threadId);
        LogUtil.i(LOG_TAG, "iq=" + iq.toXML() + ",id=" + threadId);
        return iq;
    }

    private IQ generateXmppMessageIq(String threadId, String userInput, String to) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {

                StringBuilder xml =new StringBuilder();
                // Only the target rl.ecorobot.net gets the com:sf namespace. userInput is inserted
                // verbatim, so it must already be well-formed XML.
                if ("rl.ecorobot.net".equals(to)) {
                    xml.append("<query xmlns=\"com:sf\">");
                } else {
                    xml.append("<query xmlns=\"com:ctl\">");
                }
                xml.append(userInput);
                xml.append("</query>");
                return xml.toString();
            }
        };
        iq.setType(IQ.Type.SET);
        iq.setTo(to);
        String from;
        from = accountInfo.getUserId() + "@" + "ecouser.net" + File.separator + accountInfo.getResourceId();
        iq.setFrom(from);
        iq.setPacketID(threadId);
        return iq;
    }

}
