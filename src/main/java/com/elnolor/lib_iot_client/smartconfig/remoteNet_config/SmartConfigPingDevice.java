/*
 * Pings a device over XMPP on a repeating timer until a reply arrives whose id matches one this
 * run sent, or until the attempt limit runs out, then reports one outcome to the caller's
 * listener. pingDevice installs a result listener on the XmppTool singleton and starts
 * PingTimerTask. Each tick records a fresh id in ids and sends it, and checkPing matches incoming
 * result ids against that list. Both outcomes end through stopTask, and the shared state is
 * guarded by the instance lock.
 */
package com.elnolor.lib_iot_client.smartconfig.remoteNet_config;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import com.elnolor.lib_iot_client.RmsgRecevieListener;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.XmppTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmartConfigPingDevice {

    /**
     * Set from a pingDevice call until stopTask; while it is set, further pingDevice calls return
     * without calling their listener.
     */
    private boolean isPing = false;
    /**
     * Request ids sent in the current run; set to null after the first matching reply, so later
     * duplicates are ignored.
     */
    private List<String> ids;
    IOTCommonListener<String> commonListener;

    String jid;
    /**
     * 操作间隔和超时次数
     */
    private long loopDelay = 1500;
    private int loopCount = 80;

    /**
     * 设置轮询ping 设备
     */
    public void setLoopConfig(long loopDelay,int loopCount){

        // loopDelay is read only when the timer is scheduled, so it applies from the next
        // pingDevice; loopCount is read on every tick and takes effect at once.
        this.loopDelay = loopDelay;
        this.loopCount = loopCount;

    }

    public synchronized void pingDevice(String jid, final IOTCommonListener<String> commonListener){
        if (isPing){
            return;
        }
        isPing = true;

        this.jid = jid;

        this.commonListener =  commonListener;
        // Starts at -1 so the first tick brings it to 0; with the default loopCount of 80 the task
        // sends 81 pings and fails on the tick at about 100 + 80 × 1500 = 120100 ms.
        operationCount = -1;
        ids = new ArrayList<String>();
        if(TextUtils.isEmpty(jid)){
            isPing = false;
            commonListener.onFail(ErrCode.comErr, "ping jid is null");
            return;
        }

        // Replaces any ping listener on the shared XmppTool instance; only result messages are
        // acted on, and error and set messages are ignored.
        XmppTool.getInstance().setPingRecevieListener(new RmsgRecevieListener() {
            @Override
            public void onResultMsg(String id, IQ iq) {
                checkPing(id);
            }

            @Override
            public void onErrMsg(String id, IQ iq) {

            }

            @Override
            public void onSetMsg(String id, IQ iq) {

            }
        });
        startLockWindowTimer();
    }

    private void checkPing(String pingId){

        IOTCommonListener<String> listener;
        synchronized (this) {
            if(!isPing || TextUtils.isEmpty(pingId) || ids == null || !ids.contains(pingId)){
                return;
            }
            ids = null;
            stopTask();
            // The listener is captured under the lock and called outside it, so the callback runs
            // without holding this object's lock.
            listener = commonListener;
        }
        listener.onSuccess("ping success");

    }


    public synchronized void stopTask(){
        // Clears the shared XmppTool ping listener, so replies that arrive later are no longer
        // delivered here.
        XmppTool.getInstance().setPingRecevieListener(null);
        isPing = false;
        if(pingTimerTask!=null){
            pingTimerTask.cancel();
        }
        if(pingTimer!=null){
            pingTimer.cancel();
        }
        pingTimerTask  = null;
        // A cancelled Timer cannot take new tasks, so startLockWindowTimer creates a fresh one for
        // the next run.
        pingTimer = null;
    }



    Timer pingTimer = new Timer();
    PingTimerTask pingTimerTask;
    int operationCount = -1;
    class PingTimerTask extends TimerTask{
        @Override
        public void run() {
            String pingId = RandomUtil.getReq_Resp_Id();
            IOTCommonListener<String> listener;
            synchronized (SmartConfigPingDevice.this) {
                // A task that fires after being cancelled or replaced finds pingTimerTask changed
                // and exits without sending.
                if (!isPing || pingTimerTask != this) {
                    return;
                }
                ids.add(pingId);
                XmppTool.getInstance().pingSend(pingId,  "", jid);
                operationCount++;
                if(operationCount<loopCount){
                    return;
                }
                stopTask();
                listener = commonListener;
            }
            listener.onFail(ErrCode.SmartConfigNetPermisionDenied_PingTimeOut,"ping timeout");
        }
    }

    private void startLockWindowTimer() {
        if(pingTimer==null){
            pingTimer = new Timer();
        }
        if(pingTimerTask!=null){
            pingTimerTask.cancel();
        }
        pingTimerTask = new PingTimerTask();
        // First tick after 100 ms, then one every loopDelay ms.
        pingTimer.schedule(pingTimerTask, 100, loopDelay);
    }
}
