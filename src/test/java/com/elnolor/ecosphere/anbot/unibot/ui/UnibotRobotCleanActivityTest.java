package com.elnolor.ecosphere.anbot.unibot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.BreakPointContentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.ConsumablesActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.HomeEnvironmentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.NotDisturbModeActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.WorkLogActivity;
import com.elnolor.ecosphere.intl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Unibot cleaner's screen (class 127 without a group child), opened as MainPageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnibotRobotCleanActivityTest {
    private RobotLink robot;
    private ActivityController<UnibotRobotCleanActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000127000001@127.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        RobotLink.idle();
    }

    private UnibotRobotCleanActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnibotRobotCleanActivity.class).putExtra("data", robot.device("127"));
        controller = Robolectric.buildActivity(UnibotRobotCleanActivity.class, intent).setup();
        RobotLink.idle();
        return controller.get();
    }

    @Test
    public void mapAndStateAreFetched() {
        UnibotRobotCleanActivity a = open();
        robot.assertSent("td=\"GetMapInfo\"");
        robot.assertSent("td=\"SetTime\"");
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.assertSent("td=\"PullMap\"", "mid=\"1\"");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Clean\" act=\"Auto\"/>");
        assertEquals(a.getString(R.string.deebot_auto), ((TextView) a.findViewById(R.id.deebot_statues)).getText().toString());
    }

    @Test
    public void autoCleanAndReturnAreSent() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
        a.findViewById(R.id.deebot_auto).performClick();
        robot.assertSent("<clean type=\"auto\"");
    }

    @Test
    public void returnToChargeAndMapBuildingAreSent() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"0\"/>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Stop\" act=\"Stop\"/>");
        a.findViewById(R.id.deebot_return).performClick();
        robot.assertSent("<charge type=\"go\"/>");
        robot.reply("<ctl td=\"IfHaveMap\" ret=\"fail\"/>");
        a.findViewById(R.id.create_map).performClick();
        robot.assertSent("<clean type=\"auto\"");
    }

    /** the settings page the clean screen opens, and the screen one of its rows starts */
    private android.view.View settings(UnibotRobotCleanActivity a) {
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        a.findViewById(R.id.eco_action_more).performClick();
        RobotLink.idle();
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private <T extends Activity> T row(UnibotRobotCleanActivity a, int rowId, Class<T> screen) {
        settings(a).findViewById(rowId).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T s = Robolectric.buildActivity(screen, intent).setup().get();
        RobotLink.idle();
        return s;
    }

    @Test
    public void workLogIsListed() {
        WorkLogActivity w = row(open(), R.id.Job_log, WorkLogActivity.class);
        robot.assertSent("td=\"GetLog\"");
        robot.reply("<ctl td=\"Log\" ret=\"ok\" time=\"2026-12-15 09:05\" evt=\"0\"/>");
        assertEquals(1, ((ListView) w.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aConsumableIsReadAndReset() {
        ConsumablesActivity c = row(open(), R.id.Consumable_timing, ConsumablesActivity.class);
        robot.assertSent("td=\"GetLifeSpan\"", "type=\"SideBrush\"");
        c.findViewById(R.id.side_brush_consumables).performClick();
        c.findViewById(R.id.reset_consumables).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"SetLifeSpan\"", "type=\"SideBrush\"", "val=\"100\"");
    }

    @Test
    public void homeEnvironmentSetsTheWallSensor() {
        HomeEnvironmentActivity h = row(open(), R.id.homeSetText, HomeEnvironmentActivity.class);
        robot.assertSent("td=\"GetSensitivity\"");
        ((android.widget.RadioButton) h.findViewById(R.id.wall_dark)).setChecked(true);
        robot.assertSent("td=\"SetSensitivity\"", "v=\"99\"");
    }

    @Test
    public void breakpointResumeIsSwitched() {
        BreakPointContentActivity b = row(open(), R.id.rl_breakpoint_continue, BreakPointContentActivity.class);
        b.findViewById(R.id.alarmOpenToggle).performClick();
        robot.assertSent("td=\"SetOnOff\"", "t=\"GoOnClean\"", "on=\"1\"");
        robot.reply("<ctl td=\"SetOnOff\" ret=\"ok\" t=\"GoOnClean\" on=\"1\"/>");
        assertTrue(b.findViewById(R.id.alarmOpenToggle).isSelected());
    }

    @Test
    public void doNotDisturbIsSwitched() {
        NotDisturbModeActivity n = row(open(), R.id.rl_notdisturb_mode, NotDisturbModeActivity.class);
        robot.assertSent("td=\"GetOnOff\"", "t=\"CleanBlockTime\"");
        n.findViewById(R.id.alarmOpenToggle).performClick();
        robot.assertSent("td=\"SetOnOff\"", "t=\"CleanBlockTime\"", "on=\"1\"");
    }

    @Test
    public void theMapIsReset() {
        UnibotRobotCleanActivity a = open();
        settings(a).findViewById(R.id.resetMapText).performClick();
        RobotLink.idle();
        a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.reset_consumables).performClick();
        RobotLink.idle();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (d != null) d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"ClearMap\"", "type=\"all\"");
    }

    @Test
    public void quickTapsOnTheSettingsTitleShowBothVersions() {
        android.view.View page = settings(open());
        robot.assertSent("td=\"GetVersion\"", "name=\"FW\"");
        robot.assertSent("td=\"GetWKVer\"");
        robot.reply("<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.0.4</ver></ctl>");
        robot.reply("<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">2.1</ver></ctl>");
        android.view.View title = page.findViewById(R.id.eco_action_bar);
        for (int i = 0; i < 6; i++) {
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, title.getWidth() / 2f, title.getHeight() / 2f, 0));
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, title.getWidth() / 2f, title.getHeight() / 2f, 0));
        }
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.relativeLayou_versions).getVisibility());
        assertEquals("1.0.4\u20142.1", ((TextView) page.findViewById(R.id.tv_versions)).getText().toString());
    }

    @Test
    public void thePadDrivesTheRobot() throws InterruptedException {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        a.findViewById(R.id.goto_full_screen).performClick();
        RobotLink.idle();
        android.view.View top = a.findViewById(R.id.unibot_control_top);
        top.performClick(); // the first tap wakes the dimmed pad
        Thread.sleep(600); // the pad reads the wall clock
        top.performClick();
        robot.assertSent("<move action=\"forward\"/>");
    }

    @Test
    public void aChosenAreaIsCleaned() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.reply("<ctl td=\"Map3\" ret=\"ok\" tp=\"sa\" mid=\"4\" m=\"-2500,0;-2500,3000;2500,3000;2500,0\"/>");
        a.findViewById(R.id.goto_full_screen).performClick();
        RobotLink.idle();
        a.findViewById(R.id.deebot_cleanarea_layout).performClick();
        RobotLink.idle();
        a.mapData.getSaPoint().get(4).setSelect(true); // as a tap inside the area marks it
        a.findViewById(R.id.confirm_select).performClick();
        robot.assertSent("type=\"SpotArea\"", "mid=\"4\"");
    }
}
