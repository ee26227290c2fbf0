/*
 * Exercises the random-path controller screens under Robolectric against StandIn's robots. Every
 * test is wrapped by StandIn.signIn and StandIn.signOut, then calls open, which builds the
 * activity from a "data" extra and waits until the status text reads standby. The test then clicks
 * buttons or dispatches touches, and waitStatus polls the same status view until the expected
 * state string appears. The activity field is shared state: each open call replaces it, and status
 * and waitStatus read it afterwards. The side-brush test changes the robot's life-span value and
 * resets it to 100 in a finally block.
 */
package com.elnolor.ecosphere.randomdeebot;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.ui.ControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.ConsumablesActivity;
import com.elnolor.ecosphere.randomdeebot.ui.DN622ControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.WarningActivity;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.ecosphere.xianbot.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The random-path controller as MainPageActivity opens it, against the stand-in's robots of classes 125 and 126. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    /**
     * Holds the activity from the latest open call; status() and waitStatus read it, so they only
     * work after open has run in the test.
     */
    private ControllerActivity activity;

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void signOut() {
        StandIn.signOut();
    }

    /**
     * Looks the view up again on every call, so it always reads the activity that open stored most
     * recently.
     */
    private TextView status() {
        return activity.findViewById(R.id.current_statue);
    }

    private void open(Class<? extends ControllerActivity> cls, String sn, String robotClass) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("data", StandIn.device(sn + "@" + robotClass + ".ecorobot.net/atom", robotClass));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the status text is read.
        activity = Robolectric.buildActivity(cls, intent).setup().get();
        String standby = activity.getString(R.string.random_deebot_state_standby);
        // Waiting for standby first gives every test a known starting state, so a later wait for
        // another state can only match after the test's own action.
        waitFor(() -> standby.equals(status().getText().toString()), 15000);
    }

    /**
     * After the poll, the assertion fails with both the expected and the actual text if the wait
     * ended without a match.
     */
    private void waitStatus(int res) throws Exception {
        String want = activity.getString(res);
        waitFor(() -> want.equals(status().getText().toString()), 15000);
        assertEquals(want, status().getText().toString());
    }

    @Test
    public void showsTheRobotsStateAndBattery() throws Exception {
        open(ControllerActivity.class, "E0000125000001", "125");
        // The battery is polled in DeviceManager's cached module, and the icon visibility is
        // checked only after the robot has reported it.
        waitFor(() -> DeviceManager.getDevice("E0000125000001@125.ecorobot.net/atom").getmDeviceModule().getmBattery() != null, 15000);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.img_dn622_dianChi).getVisibility());
    }

    @Test
    public void autoCleanStartsAndTheCentreButtonPausesIt() throws Exception {
        open(ControllerActivity.class, "E0000125000001", "125");
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.random_deebot_state_clean);
        activity.findViewById(R.id.ctl_pause).performClick();
        waitStatus(R.string.random_deebot_state_standby);
    }

    @Test
    public void goChargeSendsTheRobotToItsDock() throws Exception {
        // A robot of class 126 is opened through the DN622 subclass, so the charge button is
        // tested on that variant.
        open(DN622ControllerActivity.class, "E0000126000002", "126");
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.random_deebot_state_clean);
        activity.findViewById(R.id.charge).performClick();
        waitStatus(R.string.random_deebot_state_go_charging);
    }

    @Test
    public void holdingAnArrowDrivesTheRobot() throws Exception {
        open(ControllerActivity.class, "E0000125000001", "125");
        TextView top = activity.findViewById(R.id.ctl_top);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the downTime t, and UP arrives 500 later, so the pair forms one
        // continuous press at point (1,1); the state reads control while the arrow is held and
        // returns to standby after release.
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitStatus(R.string.random_deebot_state_control);
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        waitStatus(R.string.random_deebot_state_standby);
    }

    /** the robot's side brush wears down to val % (a command to the stand-in's robot, as its use would; the replies go astray) */
    private static void wearSideBrush(String jid, int val) throws Exception {
        // A detached DOM element is enough here, because only its tag and attributes are passed to
        // SendCtl.
        org.w3c.dom.Element ctl = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("ctl");
        ctl.setAttribute("td", "SetLifeSpan");
        ctl.setAttribute("type", ComponentType.SIDEBRUSH.getValue());
        ctl.setAttribute("val", String.valueOf(val));
        // A separate IOTXmppDevice is built from the robot's IotDeviceInfo, so the command goes
        // out without passing through the open activity.
        new IOTXmppDevice(IOTClient.getInstance(RuntimeEnvironment.getApplication()),
                DeviceManager.getDevice(jid).getmRobot().getIotDeviceInfo(), RuntimeEnvironment.getApplication()).SendCtl(ctl);
    }

    @Test
    public void aWornSideBrushIsListedInTheWarningsAndLeadsToConsumables() throws Exception {
        // No other test in these classes uses class 142, so wearing this robot's brush leaves the
        // other tests' robots untouched.
        String jid = "E0000142000001@142.ecorobot.net/atom";
        open(ControllerActivity.class, "E0000142000001", "142");
        wearSideBrush(jid, 3);
        // The finally block restores the brush to 100 even when an assertion fails, so later runs
        // start with no warning.
        try {
            activity.onBackPressed();   // a fresh visit, whose robot takes the replies again
            open(ControllerActivity.class, "E0000142000001", "142");
            TextView tip = activity.findViewById(R.id.warn_tip);
            waitFor(() -> tip.getVisibility() == android.view.View.VISIBLE, 15000);
            tip.performClick();
            // getNextStartedActivity returns the intent fired by the tip click, and
            // WarningActivity is built from that same intent.
            WarningActivity warnings = Robolectric.buildActivity(WarningActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            android.widget.ListView rows = warnings.findViewById(R.id.warn_listview);
            // Only the side brush is worn, so exactly one warning row is expected.
            assertEquals(1, rows.getAdapter().getCount());
            rows.getAdapter().getView(0, null, rows).performClick();
            Intent consumables = shadowOf(warnings).getNextStartedActivity();
            assertEquals(ConsumablesActivity.class.getName(), consumables.getComponent().getClassName());
            // The "page" extra carries the component type value, which selects the side-brush page
            // in ConsumablesActivity.
            assertEquals(ComponentType.SIDEBRUSH.getValue(), consumables.getStringExtra("page"));
        } finally {
            wearSideBrush(jid, 100);
        }
    }
}
