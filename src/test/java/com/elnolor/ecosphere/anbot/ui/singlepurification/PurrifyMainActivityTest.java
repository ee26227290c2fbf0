/*
 * Robolectric tests for the purifier's main screen and for the settings screens reached from it.
 * open() starts PurrifyMainActivity through RobotLink.start with the robot's device and keeps the
 * controller so that tearDown can close it after each test. settings() builds on open() by tapping
 * ibt_setting and taking the next started screen with RobotLink.next. Each test checks sent
 * commands with assertSent, feeds answers with reply, then reads views or result intents. The log
 * test also sends two commands with tell and waits, signed in through StandInSession, for the log
 * list to fill.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The stand-alone purifier's screen (class 128), opened as MainPageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurrifyMainActivityTest {
    private RobotLink robot;
    /**
     * Set by open(); tearDown passes it to RobotLink.close after every test.
     */
    private ActivityController<PurrifyMainActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000128000001@128.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        RobotLink.close(controller);
    }

    private PurrifyMainActivity open() {
        controller = RobotLink.start(PurrifyMainActivity.class, robot.device("128"));
        return controller.get();
    }

    @Test
    public void airQualityAndChargeStateAreAsked() {
        PurrifyMainActivity a = open();
        robot.assertSent("td=\"GetAirQuality\"");
        robot.assertSent("td=\"GetChargeState\"");
        // Only the PM attribute is checked: 42 must land in tv_air_qualityPM.
        robot.reply("<ctl td=\"AirQuality\" ret=\"ok\"><AirQuality val=\"2\" USEPM=\"1\" PM=\"42\"/></ctl>");
        assertEquals("42", ((TextView) a.findViewById(R.id.tv_air_qualityPM)).getText().toString());
    }

    @Test
    public void purifyingStarts() {
        PurrifyMainActivity a = open();
        // A stopped report with power 60 comes first, so the auto tap starts from a known stopped
        // state.
        robot.reply("<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"stop\" power=\"60\"/></ctl>");
        a.findViewById(R.id.ibt_auto).performClick();
        robot.assertSent("td=\"AirClean\"", "type=\"auto\"");
    }

    @Test
    public void aWifiOnlyTabletKeepsTheControlsWhenTheNetworkChanges() {
        PurrifyMainActivity a = open();
        robot.reply("<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"stop\" power=\"60\"/></ctl>");
        // no mobile radio, on Wi-Fi
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile info is cleared and Wi-Fi is set connected, then CONNECTIVITY_ACTION is broadcast
        // and idled so the screen has reacted before the tap.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RobotLink.idle();
        a.findViewById(R.id.ibt_auto).performClick();
        robot.assertSent("td=\"AirClean\"", "type=\"auto\"");
    }

    @Test
    public void fanSpeedAndSleepModeAreSent() {
        PurrifyMainActivity a = open();
        robot.reply("<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"stop\" power=\"60\"/></ctl>");
        robot.assertSent("td=\"GetAirFilterLifespan\""); // the screen's first queries are out
        a.findViewById(R.id.ibt_auto).performClick();
        robot.assertSent("td=\"AirClean\"", "type=\"auto\"");
        // The strong speed goes out as power 90, and sleep goes out as SleepMode with power 30.
        a.findViewById(R.id.ibt_speed_strong).performClick();
        robot.assertSent("td=\"AirClean\"", "power=\"90\"");
        a.findViewById(R.id.ibt_sleep).performClick();
        robot.assertSent("type=\"SleepMode\"", "power=\"30\"");
    }

    /**
     * Opens the main screen, taps its settings button and returns the screen that the tap started.
     */
    private PurrifySettingActivity settings() {
        PurrifyMainActivity a = open();
        a.findViewById(R.id.ibt_setting).performClick();
        return RobotLink.next(a, PurrifySettingActivity.class);
    }

    @Test
    public void settingsShowBothVersionsAfterQuickTaps() {
        PurrifySettingActivity s = settings();
        robot.assertSent("td=\"AirCleanOffTime\"", "act=\"Get\"");
        robot.assertSent("td=\"GetWKVer\"");
        robot.reply("<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.2.0</ver></ctl>");
        robot.reply("<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">0.9.3</ver></ctl>");
        // Both versions are joined by an em dash (U+2014), with the main firmware first and the
        // WKVer one second.
        assertEquals("1.2.0\u20140.9.3", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
        android.view.View title = s.findViewById(R.id.thinnerDeebotTilteView);
        // Every touch lands in the middle of the title.
        float x = title.getWidth() / 2f, y = title.getHeight() / 2f;
        // Six down-up pairs, all stamped at time 0, so they read as one quick burst; after them
        // the versions row must be visible.
        for (int i = 0; i < 6; i++) {
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.rl_purrify_versions).getVisibility());
    }

    @Test
    public void timedPowerOffIsSwitchedOn() {
        PurrifySettingActivity s = settings();
        // Timed power-off starts switched off, with t of 0.
        robot.reply("<ctl td=\"AirCleanOffTime\" ret=\"ok\" on=\"0\" t=\"0\"/>");
        s.findViewById(R.id.timing_off).performClick();
        TimingOffActivity t = RobotLink.next(s, TimingOffActivity.class);
        t.findViewById(R.id.alarmOpenToggle).performClick();
        // Switching on sends t of 2; once the robot echoes it, the toggle is selected and the time
        // reads 2H.
        robot.assertSent("td=\"AirCleanOffTime\"", "act=\"Set\"", "on=\"1\"", "t=\"2\"");
        robot.reply("<ctl td=\"AirCleanOffTime\" ret=\"ok\" on=\"1\" t=\"2\"/>");
        assertTrue(t.findViewById(R.id.alarmOpenToggle).isSelected());
        assertEquals("2H", ((TextView) t.findViewById(R.id.tv_set_time)).getText().toString());
        t.onBackPressed(); // the state goes back to the settings screen as this one finishes
        // 0 is the fallback, so a missing OnoffStart extra fails the check.
        assertEquals(1, shadowOf(t).getResultIntent().getIntExtra("OnoffStart", 0));
    }

    @Test
    public void filterLifeIsShownAndReset() {
        PurrifySettingActivity s = settings();
        s.findViewById(R.id.rl_life).performClick();
        PurrifySpanLifeActivity l = RobotLink.next(s, PurrifySpanLifeActivity.class);
        // The filter life page asks for the lifespan itself when it opens.
        robot.assertSent("td=\"GetAirFilterLifespan\"");
        // the ring leaves room for the filter life rows below it
        assertTrue(l.findViewById(R.id.tv_spanlife_value).getHeight() > 0);
        l.findViewById(R.id.btn_reset_consumables).performClick();
        // Confirming the reset dialog sends a lifespan of 100.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"SetAirFilterLifespan\"", "val=\"100\"");
    }

    @Test
    public void thePurifyLogShowsWhatThePurifierRecorded() throws Exception {
        // The log is read through StandInSession, so the test signs in first and signs out at its
        // end.
        StandInSession.signIn(RuntimeEnvironment.getApplication());
        // Two commands, auto and then stop, give the purifier something to record.
        robot.tell("<ctl td=\"AirClean\" id=\"71\"><AirClean type=\"auto\" power=\"60\"/></ctl>");
        robot.tell("<ctl td=\"AirClean\" id=\"72\"><AirClean type=\"stop\"/></ctl>");
        PurrifySettingActivity s = settings();
        s.findViewById(R.id.rl_log).performClick();
        PurrifyLogTMPActivity log = RobotLink.next(s, PurrifyLogTMPActivity.class);
        final android.widget.ListView rows = (android.widget.ListView) log.findViewById(R.id.lv_records);
        final String ended = log.getString(R.string.end_work);
        // Waits up to 15000 ms for more than one row, with the first row's tv_content holding the
        // end_work text.
        StandInSession.waitFor(() -> rows.getAdapter().getCount() > 1 && ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(com.elnolor.utils.R.id.tv_content)).getText().toString().contains(ended), 15000); // newest first
        StandInSession.signOut(RuntimeEnvironment.getApplication());
    }
}
