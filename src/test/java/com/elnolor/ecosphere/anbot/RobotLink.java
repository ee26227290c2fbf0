package com.elnolor.ecosphere.anbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.util.XmppTool;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The robot's side of the engine relay for the anbot screens: the ctl the app sends (ACTION_FROM_STATEFLOW)
 * are collected, and the robot's ctl are handed back as the relay does (ACTION_FROM_SERVICE_TO_DEVICEMANAGER,
 * the IQ from the robot's jid).
 */
public class RobotLink {
    public final String jid;
    public final List<String> sent = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** the send queues of the screens opened here: RobotBase.BaseActivity sends one queued ctl per 90 ms */
    private static final List<List<?>> queues = new ArrayList<>();

    public RobotLink(String jid) {
        this.jid = jid;
        queues.clear();
        try { // a manager left by an earlier test is bound to that test's Application
            java.lang.reflect.Field f = MyDeebotManager.class.getDeclaredField("myDeebotManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("BROADCAST_MESSAGE"));
            }
        }, new IntentFilter("ACTION_FROM_STATEFLOW"));
    }

    /** the "data" extra MainPageActivity passes, after setting MyDeebotManager the same way */
    public Device device(String cls) {
        PrivateData data = new PrivateData();
        data.setJid(jid);
        data.setDeviceClass(cls);
        data.setOnline(true);
        Device device = new Device(null, data);
        MyDeebotManager.getInstance().setJid(jid);
        MyDeebotManager.getInstance().setDevice(device);
        return device;
    }

    /** the screen started with the device in "data", as MainPageActivity starts it */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", device);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        queue(controller.get());
        return controller;
    }

    public static void close(ActivityController<?> controller) {
        if (controller != null) controller.pause().stop().destroy();
        idle();
    }

    /** the screen that from started last, set up */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T s = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return queue(s);
    }

    private static <T extends Activity> T queue(T screen) {
        if (screen instanceof com.elnolor.ecosphere.RobotBase.BaseActivity) try {
            java.lang.reflect.Field f = com.elnolor.ecosphere.RobotBase.BaseActivity.class.getDeclaredField("msgs");
            f.setAccessible(true);
            queues.add((List<?>) f.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return screen;
    }

    /** six quick taps in the middle of a title */
    public static void quickTaps(View title) {
        for (int i = 0; i < 6; i++) {
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, title.getWidth() / 2f, title.getHeight() / 2f, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, title.getWidth() / 2f, title.getHeight() / 2f, 0));
        }
    }

    /** a ctl straight to the stand-in's robot over the signed-in XMPP link, as the engine relays one; waits for its answer */
    public void tell(final String ctl) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\">" + ctl + "</query>";
            }
        };
        iq.setTo(jid);
        iq.setType(IQ.Type.SET);
        PacketCollector answer = XmppTool.getInstance().getCon().createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        IOTClient.getInstance(app).SendIqToNoSdkDevice(iq);
        boolean answered = answer.nextResult(10000) != null;
        answer.cancel();
        assertTrue("no answer from " + jid + " to " + ctl, answered);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void reply(String ctl) {
        app.sendBroadcast(new Intent("ACTION_FROM_SERVICE_TO_DEVICEMANAGER").putExtra("BROADCAST_MESSAGE",
                "<iq type=\"set\" from=\"" + jid + "\"><query xmlns=\"com:ctl\">" + ctl + "</query></iq>"));
        idle();
    }

    /** one sent ctl holds all parts, quotes aside (the screens send from a queue thread: waits 3 s, and while
     *  a screen's queue still holds ctl until 0.5 s after it ran empty) */
    public boolean sent(String... parts) {
        long until = System.currentTimeMillis() + 3000;
        for (int i = 0; i < 600 && System.currentTimeMillis() < until; i++) {
            for (List<?> q : queues) if (!q.isEmpty()) until = Math.max(until, System.currentTimeMillis() + 500);
            idle();
            for (String s : new ArrayList<>(sent)) {
                boolean all = s != null;
                for (String p : parts) all = all && s.replace('\'', '"').contains(p);
                if (all) return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void assertSent(String... parts) {
        assertTrue(Arrays.toString(parts) + " not in " + sent, sent(parts));
    }
}
