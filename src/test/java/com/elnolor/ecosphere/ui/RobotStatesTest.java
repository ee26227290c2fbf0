package com.elnolor.ecosphere.ui;

import static com.elnolor.ecosphere.dg726.StandInSession.dialogWith;
import static com.elnolor.ecosphere.dg726.StandInSession.statusBecomes;
import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elnolor.ecosphere.de5g.ui.DeebotDe5gCleanActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930CleanActivity;
import com.elnolor.ecosphere.dg726.DeviceErrUtil;
import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.dg726.ui.Controller_dg726Activity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.ui.DN622ControllerActivity;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The stand-in's robots whose robots.txt line gives them a state (a worn part, a standing error, a low battery), opened as
    MainPageActivity opens them: their screens show that state. */
@RunWith(RobolectricTestRunner.class)
public class RobotStatesTest {
    /**
     * Shared by the tests to look up strings and error texts.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
    }

    @Test
    public void wornOutMainBrushIsTheDr930sWarning() throws Exception {
        // The device goes under the extra data, the key MainPageActivity uses when it opens a
        // robot.
        Deebot930CleanActivity home = StandInSession.open(Deebot930CleanActivity.class,
                new Intent().putExtra("data", StandInSession.device("E0000115000002", "115", "DEEBOT DR930 (brush worn out)")));
        String worn = PublicMethodUtil.getErrorTitleString(app, DeviceErr.MAIN_BRUSH_EXHAUSTED);
        // The expected title is worked out once before the wait, so each poll only reads the warn
        // view.
        assertTrue(waitFor(15000, () -> worn.equals(text(home, R.id.warn))));
    }

    @Test
    public void de5gWarnsOfItsErrorAndPopsItUpWhenAskedToClean() throws Exception {
        DeebotDe5gCleanActivity home = StandInSession.open(DeebotDe5gCleanActivity.class,
                new Intent().putExtra("data", StandInSession.device("E0000LS1OK30003", "ls1ok3", "DEEBOT DE5G (wheel error)")));
        // The DE5G's wheel error must first appear as the warning text before auto is pressed.
        assertTrue(waitFor(15000, () -> PublicMethodUtil.getErrorTitleString(app, DeviceErr.WHEEL_ABNORMAL).equals(text(home, R.id.warn))));
        home.findViewById(R.id.deebot_auto).performClick();
        assertTrue(waitFor(8000, () -> dialogWith(PublicMethodUtil.getErrorBobyString(app, DeviceErr.WHEEL_ABNORMAL)) != null));
        // deebot_errorbody_110 must not be shown, so the only error dialog is the wheel one.
        assertTrue(dialogWith(app.getString(R.string.deebot_errorbody_110)) == null);   // no other error than the robot's
    }

    @Test
    public void dg726ShowsItsErrorAndPopsItUpWhenAskedToClean() throws Exception {
        // openController takes the device itself rather than an intent.
        Controller_dg726Activity controller = StandInSession.openController(Controller_dg726Activity.class,
                StandInSession.device("E0000130000002", "130", "DEEBOT DG726 (wheel error)"));
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_error));
        controller.findViewById(R.id.auto).performClick();
        // The DG726's title comes from its own DeviceErrUtil, which takes the class 130 along with
        // the error.
        assertTrue(waitFor(8000, () -> dialogWith(DeviceErrUtil.getErrorTitleString(DeviceErr.WHEEL_ABNORMAL, "130")) != null));
    }

    @Test
    public void dn720ShowsItsErrorAndPopsItUpWhenAskedToClean() throws Exception {
        ShadowChoreographer.setPaused(true);   // the DN720's mode animations run only as the clock moves
        com.elnolor.ecosphere.dn720.ui.ControllerActivity controller = StandInSession.openController(com.elnolor.ecosphere.dn720.ui.ControllerActivity.class,
                StandInSession.device("E0000129000002", "129", "DEEBOT DN720 (wheel error)"));
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_error));
        controller.findViewById(R.id.auto).performClick();
        // The DN720 uses its own package's DeviceErrUtil with class 129.
        assertTrue(waitFor(8000, () -> dialogWith(com.elnolor.ecosphere.dn720.DeviceErrUtil.getErrorTitleString(DeviceErr.WHEEL_ABNORMAL, "129")) != null));
    }

    /** at 20 % the cleaning DN622 heads for its dock by itself; stopping that trip asks first */
    @Test
    public void dn622LowOnBatteryGoesToChargeAndStoppingTheTripAsks() throws Exception {
        // openController takes the device itself; its name marks the low-battery robot.
        DN622ControllerActivity controller = StandInSession.openController(DN622ControllerActivity.class,
                StandInSession.device("E0000126000003", "126", "DEEBOT DN622 (low battery)"));
        // Cleaning must start first; the status then has to reach the go-charging text within
        // 90000.
        controller.findViewById(R.id.auto).performClick();
        assertTrue(waitFor(90000, () -> app.getString(R.string.random_deebot_state_go_charging).equals(text(controller, R.id.current_statue))));
        // Pressing charge during the trip must bring up the confirm-go-charge dialog.
        controller.findViewById(R.id.charge).performClick();
        assertTrue(waitFor(8000, () -> dialogWith(app.getString(R.string.random_deebot_confirm_go_charge)) != null));
    }
}
