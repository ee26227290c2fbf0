/*
 * Drives CleanPurifyMainActivity with two RobotLinks, one for the cleaning robot and one for the
 * purifier, after the purifier is attached as the group device on the robot's device record. open
 * answers the map info and one air-clean point, so every test starts with a map and a stored
 * point. The screen swaps fragments in its content view between portrait, landscape,
 * point-setting, appointment and settings pages; top idles and returns the current one. Assertions
 * check which link a command went out on: air quality and filter life go to the purifier, map,
 * motion and scheduling go to the robot. row opens a settings row and returns the activity that
 * row starts, for the sub-screen tests.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.ui.singlepurification.PurrifyLogTMPActivity;
import com.elnolor.ecosphere.anbot.ui.singlepurification.PurrifySpanLifeActivity;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Unibot with its purifier (class 127 whose group child is 128), opened as MainPageActivity opens it: the
 * device in "data" carries the purifier as its group device.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanPurifyMainActivityTest {
    private RobotLink robot, purifier;
    private ActivityController<CleanPurifyMainActivity> controller;

    @Before
    public void setUp() {
        purifier = new RobotLink("E0000128000002@128.ecorobot.net/atom");
        robot = new RobotLink("E0000127000002@127.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        RobotLink.close(controller);
    }

    private CleanPurifyMainActivity open() {
        Device device = robot.device("127");
        // The purifier is described by its jid and class 128 and set as the group device before
        // start, so the screen has it when it is created.
        PrivateData child = new PrivateData();
        child.setJid(purifier.jid);
        child.setDeviceClass("128");
        device.getPrivateData().setGroupDevice(child);
        controller = RobotLink.start(CleanPurifyMainActivity.class, device);
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        // One stored point, pid 1 at pose [1000,-1500]; the spot test expects these coordinates
        // back.
        robot.reply("<ctl td=\"AirCleanPoints\" ret=\"ok\"><Ap pid=\"1\"><Pose>[1000,-1500]</Pose></Ap></ctl>");
        return controller.get();
    }

    private BasePurifyModeFragment top(CleanPurifyMainActivity a) {
        RobotLink.idle();
        return (BasePurifyModeFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void confirmTip() {
        // Confirms the latest tip dialog and lets its follow-up work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        RobotLink.idle();
    }

    @Test
    public void airQualityFilterLifeStatusAndMapAreShown() {
        CleanPurifyMainActivity a = open();
        purifier.assertSent("td=\"GetAirQuality\"");
        purifier.assertSent("td=\"GetAirFilterLifespan\"");
        robot.assertSent("td=\"GetMapAvai\"", "linesType=\"AirCleanRoute\"");
        robot.assertSent("td=\"GetMapSet\"", "tp=\"wf\"");
        purifier.reply("<ctl td=\"AirQuality\" ret=\"ok\"><AirQuality val=\"50\" USEPM=\"1\" PM=\"48\"/></ctl>");
        purifier.reply("<ctl td=\"AirFilterLifespan\" ret=\"ok\"><AirFilterLifespan val=\"80\"/></ctl>");
        purifier.reply("<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"auto\" power=\"90\"/></ctl>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"AirClean\" act=\"Auto\"/>");
        robot.reply("<ctl td=\"Map\" ret=\"ok\" type=\"Lines\"><Lines type=\"AirCleanRoute\" goon=\"N\">{0,-2800;1000,-1500}</Lines></ctl>");
        robot.reply("<ctl td=\"MapSet\" ret=\"ok\" tp=\"wf\" msid=\"1\"><m id=\"0\" msid=\"1\" quality=\"3\"/></ctl>");
        // The MapSet lists wifi area id 0, which the screen then pulls with PullMap3.
        robot.assertSent("td=\"PullMap3\"", "tp=\"wf\"", "mid=\"0\"");
        BasePurifyModeFragment f = top(a);
        // With USEPM="1" the room reading shown is PM 48, not val 50.
        assertEquals("48", ((TextView) f.getView().findViewById(R.id.tv_airinroom)).getText().toString());
        assertEquals(a.getString(R.string.filter_life, "80"), ((TextView) f.getView().findViewById(R.id.tv_title_filerlife)).getText().toString());
        assertEquals(a.getString(R.string.auto_purify), ((TextView) f.getView().findViewById(R.id.tv_status)).getText().toString());
        // A reported power of 90 selects the strong speed button.
        assertTrue(f.ibtStrong.isSelected());
        // The set-point prompt stays hidden because open supplied a stored point.
        assertEquals(View.GONE, f.getView().findViewById(R.id.ly_set_point).getVisibility());
        // The single Lines entry becomes one route line in the fragment's data.
        assertEquals(1, f.data.getLinePoints().size());
        assertTrue(!f.data.isWifiAreaEmpty());
    }

    @Test
    public void autoPurifyFanSpeedAndReturnToCharge() {
        BasePurifyModeFragment f = top(open());
        // A charging state first, so the start button sends an auto purify.
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
        f.ibtStartOrStop.performClick();
        robot.assertSent("td=\"AirClean\"", "<AirClean type=\"auto\"/>");
        f.ibtQuiet.performClick();
        // The quiet speed maps to power 30.
        robot.assertSent("td=\"SetAirSpeed\"", "power=\"30\"");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"AirClean\" act=\"Auto\"/>");
        f.ibtReturnChargeOrNot.performClick();
        // Return to charge waits for the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("<charge type=\"go\"/>");
    }

    @Test
    public void spotPurifyGoesToTheChosenPoint() {
        CleanPurifyMainActivity a = open();
        a.findViewById(R.id.goto_full_screen).performClick();
        BasePurifyModeFragment land = top(a);
        assertTrue(land instanceof PurifyModeLandFragment);
        land.getView().findViewById(R.id.ly_spotPoint).performClick();
        confirmTip();
        // The tapped node is Point(-1500, 1000) while the command carries [1000,-1500,0], the pose
        // of point pid 1 with a trailing zero.
        land.mDeebotMap.getmOnMapChangeListener().onWorkNodeSelecterListener(new Point(-1500, 1000)); // a confirmed tap on the route
        robot.assertSent("<AirClean type=\"spot\"", "[1000,-1500,0]");
    }

    @Test
    public void purifyPointsAreSetByDrivingAndReset() {
        CleanPurifyMainActivity a = open();
        a.findViewById(R.id.tv_set_by_telecontrol).performClick();
        BasePurifyModeFragment set = top(a);
        assertTrue(set instanceof PurifyModeSetPointFragment);
        // Entering the point-setting page by driving starts walk mode on the robot.
        robot.assertSent("td=\"startWalkDog\"");
        set.getView().findViewById(R.id.set_worknode_layout).performClick();
        // A new point is saved at the robot's current pose.
        robot.assertSent("td=\"SaveAirCleanPoints2\"", "type=\"Add\"", "<Pose ps=\"Current\"/>");
        robot.reply("<ctl td=\"AirCleanPoints2\" ret=\"ok\" type=\"Add\"><Ap pid=\"7\">[200,-2800]</Ap></ctl>");
        // Two points: pid 1 from open plus pid 7 from the Add reply.
        assertEquals(2, set.data.getWorkPoints().size());
        set.getView().findViewById(R.id.btn_confirm).performClick();
        // Confirming ends walk mode and returns to the landscape page.
        robot.assertSent("td=\"endWalkDog\"");
        BasePurifyModeFragment land = top(a);
        land.getView().findViewById(R.id.deebot_resetworknode_layout).performClick();
        confirmTip();
        // Deleting points keeps the route (IsDelPath No); once the robot confirms, the set-point
        // prompt shows again.
        robot.assertSent("td=\"DelAirCleanPoints\"", "\" IsDelPath =\"No\"");
        robot.reply("<ctl td=\"DelAirCleanPoints\" ret=\"ok\"/>");
        assertEquals(View.VISIBLE, land.getView().findViewById(R.id.ly_set_point).getVisibility());
    }

    /** the points screen opened for driving is still in driving mode when the system recreates the activity */
    @Test
    public void pointsByDrivingStayInDrivingModeWhenRecreated() {
        CleanPurifyMainActivity a = open();
        a.findViewById(R.id.tv_set_by_telecontrol).performClick();
        top(a);
        controller.recreate();
        RobotLink.idle();
        // After recreation the tip dialog still carries the driving-mode text.
        assertEquals(a.getString(R.string.unibot_set_purify_point2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }

    private View settings(CleanPurifyMainActivity a) {
        a.findViewById(R.id.eco_action_more).performClick();
        return top(a).getView();
    }

    /**
     * Taps the given settings row and returns the started activity as the given type.
     */
    private <T extends Activity> T row(CleanPurifyMainActivity a, int rowId, Class<T> screen) {
        settings(a).findViewById(rowId).performClick();
        return RobotLink.next(a, screen);
    }

    @Test
    public void purifyAppointmentsAreListedAndAdded() {
        CleanPurifyMainActivity a = open();
        settings(a).findViewById(R.id.appointment_time).performClick();
        BasePurifyModeFragment list = top(a);
        // Schedules are asked for under the joined class "127.128".
        robot.assertSent("td=\"GetSched\"", "class=\"127.128\"");
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\" class=\"127.128\"><s n=\"ab12cd34\" o=\"1\" t=\"08:30\" r=\"0000000\"><ctl td=\"ScheAirClean\"/></s></ctl>");
        ListView rows = (ListView) list.getView().findViewById(R.id.listView_appointment);
        assertEquals(1, rows.getAdapter().getCount());
        // One schedule at 08:30 with td ScheAirClean is listed as a start row.
        assertEquals("Start 08:30", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.event_name)).getText().toString());
        // The first tap opens the add page, the second saves it as an AddSched2 with an air-clean
        // action.
        a.findViewById(R.id.eco_action_more).performClick();
        top(a);
        a.findViewById(R.id.eco_action_more).performClick();
        robot.assertSent("td=\"AddSched2\"", "class=\"127.128\"", "td=\"ScheAirClean\"");
    }

    @Test
    public void thePurifyLogShowsWhatThePurifierRecorded() throws Exception {
        // Signs in, then records two commands on the robot link before the screen opens, so the
        // log has entries to load.
        StandInSession.signIn(RuntimeEnvironment.getApplication());
        robot.tell("<ctl td=\"AirClean\" id=\"81\"><AirClean type=\"auto\" power=\"60\"/></ctl>");
        robot.tell("<ctl td=\"Clean\" id=\"82\"><clean type=\"pause\"/></ctl>");
        PurrifyLogTMPActivity log = row(open(), R.id.Job_log, PurrifyLogTMPActivity.class);
        final ListView rows = (ListView) log.findViewById(R.id.lv_records);
        final String ended = log.getString(R.string.end_work);
        // Waits up to 15000 ms for more than one row, the first ending in the end-work text and a
        // minute count.
        StandInSession.waitFor(() -> rows.getAdapter().getCount() > 1 && ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(com.elnolor.utils.R.id.tv_content)).getText().toString().matches(".*" + ended + "\\d+ min"), 15000); // newest first
        // Signs out so later tests start signed out.
        StandInSession.signOut(RuntimeEnvironment.getApplication());
    }

    @Test
    public void filterLifeOfThePurifierIsReset() {
        PurrifySpanLifeActivity l = row(open(), R.id.Consumable_timing, PurrifySpanLifeActivity.class);
        purifier.assertSent("td=\"GetAirFilterLifespan\"");
        l.findViewById(R.id.btn_reset_consumables).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resetting the filter sends a lifespan of 100 to the purifier, not the robot.
        purifier.assertSent("td=\"SetAirFilterLifespan\"", "val=\"100\"");
    }

    @Test
    public void breakpointResumeIsSwitched() {
        BreakPointPurifyActivity b = row(open(), R.id.rl_unbiot_breakpoint, BreakPointPurifyActivity.class);
        // The toggle state is read on open and, once the robot's SetOnOff reply confirms on="1",
        // the toggle shows selected.
        robot.assertSent("td=\"GetOnOff\"", "t=\"GoOnAirClean\"");
        b.findViewById(R.id.alarmOpenToggle).performClick();
        robot.assertSent("td=\"SetOnOff\"", "t=\"GoOnAirClean\"", "on=\"1\"");
        robot.reply("<ctl td=\"SetOnOff\" ret=\"ok\" t=\"GoOnAirClean\" on=\"1\"/>");
        assertTrue(b.findViewById(R.id.alarmOpenToggle).isSelected());
    }

    @Test
    public void doNotDisturbIsSwitchedOnAndItsWindowSaved() {
        DoNotDisturbModeActivity d = row(open(), R.id.rl_unbiot_donotdisturb, DoNotDisturbModeActivity.class);
        d.findViewById(R.id.alarmOpenToggle).performClick();
        robot.assertSent("td=\"SetOnOff\"", "t=\"AirCleanBlockTime\"", "on=\"1\"");
        robot.reply("<ctl td=\"SetOnOff\" ret=\"ok\" t=\"AirCleanBlockTime\" on=\"1\"/>");
        // The block-time window is fetched only after the switch is on.
        robot.assertSent("td=\"GetBlockTime\"", "type=\"AirClean\"");
        robot.reply("<ctl td=\"GetBlockTime\" ret=\"ok\" type=\"AirClean\"><bt sh=\"21\" sm=\"30\" eh=\"0\" em=\"0\"/></ctl>");
        // An end of 0:00 in the reply is shown as "00:00".
        assertEquals("00:00", ((TextView) d.findViewById(R.id.disturb_end_time)).getText().toString());
        d.findViewById(R.id.rr_disturb_end_time).performClick(); // the end wheel opens at midnight and closes unchanged
        d.findViewById(R.id.rr_disturb_end_time).performClick();
        d.onBackPressed();
        // Leaving by back saves the window, hours and minutes zero-padded to two digits.
        robot.assertSent("td=\"SetBlockTime\"", "sh=\"21\"", "sm=\"30\"", "eh=\"00\"", "em=\"00\"");
    }

    @Test
    public void quickTapsTurnOnTestModeAndShowBothUnitsVersions() {
        CleanPurifyMainActivity a = open();
        View page = settings(a);
        // Quick taps on the settings action bar switch test mode on.
        RobotLink.quickTaps(page.findViewById(R.id.eco_action_bar));
        robot.assertSent("td=\"SetOnOff\"", "t=\"TestMode\"", "on=\"1\"");
        page.findViewById(R.id.host_Settings).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        CleanPurifyVersionActivity v = Robolectric.buildActivity(CleanPurifyVersionActivity.class, intent).setup().get();
        RobotLink.idle();
        robot.assertSent("td=\"GetWKVer\"");
        robot.reply("<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.0.1</ver></ctl>");
        purifier.reply("<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">2.0.3</ver></ctl>");
        // Each unit's line shows its own version and 0 for the other, the robot's first and the
        // purifier's second.
        assertEquals("1.0.1\u20140", ((TextView) v.findViewById(R.id.tv_clean_version)).getText().toString());
        assertEquals("0\u20142.0.3", ((TextView) v.findViewById(R.id.tv_airclean_version)).getText().toString());
        // The serial is the purifier jid's part before the @.
        assertEquals("SN:E0000128000002", ((TextView) v.findViewById(R.id.tv_purify_sn)).getText().toString());
    }

    @Test
    public void theMapIsReset() {
        RestMapActivity r = row(open(), R.id.resetMapText, RestMapActivity.class);
        r.findViewById(R.id.reset_consumables).performClick();
        // The map reset goes to the robot as a clear of all maps.
        robot.assertSent("td=\"ClearMap\"", "type=\"all\"");
    }
}
