package com.elnolor.ecosphere.purifier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.ui.singlepurification.airQualityCurvePoint;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The purifier screens as MainPageActivity opens them (extra "jid"). The robot is played at the
 * broadcast boundary the engine relay serves: sent ctl are read from ACTION_FROM_STATEFLOW and the
 * robot's ctl come back as ACTION_FROM_SERVICE_TO_DEVICEMANAGER wrapped with from=jid.
 */
@RunWith(RobolectricTestRunner.class)
public class Purify3ActivityTest {
    private static final String JID = "E00000A3000001@Atmobot3/atom";
    private final List<String> sent = new ArrayList<>();
    private Application app;
    private ActivityController<?> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("BROADCAST_MESSAGE"));
            }
        }, new IntentFilter("ACTION_FROM_STATEFLOW"));
        // what MainPageActivity sets before it opens the purifier
        PrivateData data = new PrivateData();
        data.setJid(JID);
        data.setDeviceClass("Atmobot3");
        data.setOnline(true);
        MyDeebotManager.getInstance().setJid(JID);
        MyDeebotManager.getInstance().setDevice(new Device(null, data));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Purify3DataManager.getInstance(app, JID).close();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void robot(String ctl) {
        app.sendBroadcast(new Intent("ACTION_FROM_SERVICE_TO_DEVICEMANAGER").putExtra("BROADCAST_MESSAGE",
                "<x from=\"" + JID + "\">" + ctl + "</x>"));
        idle();
    }

    /** one sent ctl holds all parts */
    private boolean sentContains(String... parts) {
        idle();
        for (String s : sent) {
            boolean all = s != null;
            for (String p : parts) all = all && s.contains(p);
            if (all) return true;
        }
        return false;
    }

    private void assertSent(String... parts) {
        assertTrue(java.util.Arrays.toString(parts) + " not in " + sent, sentContains(parts));
    }

    private Purify3Activity openMain() {
        ActivityController<Purify3Activity> c = Robolectric.buildActivity(Purify3Activity.class,
                new Intent(app, Purify3Activity.class).putExtra("jid", JID)).setup();
        controller = c;
        idle();
        robot("<ctl td=\"BatteryInfo\"><battery power=\"60\"/></ctl>");
        robot("<ctl td=\"ChargeState\"><charge type=\"idle\"/></ctl>");
        robot("<ctl td=\"AirCleanReport\"><AirClean type=\"stop\" power=\"45\"/></ctl>");
        return c.get();
    }

    private Purify3MoreActivity openMore() {
        ActivityController<Purify3MoreActivity> c = Robolectric.buildActivity(Purify3MoreActivity.class,
                new Intent(app, Purify3MoreActivity.class).putExtra("jid", JID)).setup();
        controller = c;
        idle();
        return c.get();
    }

    private void moreRow(Purify3MoreActivity a, int row) {
        ListView list = a.findViewById(R.id.pur_listview);
        list.performItemClick(null, row, row);
        idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheRobotsState() {
        Purify3Activity a = openMain();
        assertSent("type=\"FinishBuildMap\"");
        assertSent("td=\"SetTime\"");
        robot("<ctl td=\"AirQuality\"><AirQuality val=\"1\" PM=\"42\"/></ctl>");
        robot("<ctl td=\"AirFilterLifespan\"><AirFilterLifespan val=\"300\"/></ctl>");
        assertEquals("60%", text(a, R.id.battery));
        assertEquals("42", text(a, R.id.pm2_5));
        assertTrue(text(a, R.id.airFilterLifespan).contains("300"));
    }

    @Test
    public void historyOfTheLastDaysIsKept() {
        openMain();
        java.time.LocalDate today = java.time.LocalDate.now();
        robot("<ctl td=\"AirQualityHistory\"><aq date=\"" + today + "\" min=\"21\" max=\"80\"/></ctl>");
        airQualityCurvePoint[] days = Purify3DataManager.getInstance(app, JID).getAirQualityCurvePurifyArray();
        assertEquals(21, days[0].minQuality);
    }

    @Test
    public void autoPurifyStartsWithEnoughPoints() {
        Purify3Activity a = openMain();
        robot("<ctl td=\"AirCleanPoints\">[100,100][300,200][0,0]</ctl>");
        a.findViewById(com.example.ecosphere.R.id.auto).performClick();
        assertSent("<AirClean", "type=\"MultiPoint\"", "power=\"60\"");
    }

    @Test
    public void purifyInPlaceTogglesSpot() {
        Purify3Activity a = openMain();
        a.findViewById(R.id.purify).performClick();
        assertSent("type=\"spot\"");
    }

    @Test
    public void backToDockSendsChargeGo() {
        Purify3Activity a = openMain();
        robot("<ctl td=\"AirCleanPoints\">[100,100][0,0]</ctl>");
        a.findViewById(R.id.back_charge).performClick();
        assertSent("<charge type=\"go\"/>");
    }

    @Test
    public void fanLevelIsSent() {
        Purify3Activity a = openMain();
        robot("<ctl td=\"AirCleanReport\"><AirClean type=\"spot\" power=\"45\"/></ctl>");
        a.findViewById(R.id.strong).performClick();
        assertSent("td=\"SetAirSpeed\"", "power=\"80\"");
    }

    @Test
    public void padDrivesTheRobot() throws Exception {
        Purify3Activity a = openMain();
        a.findViewById(R.id.controller_small).performClick();
        idle();
        a.findViewById(R.id.air_purifier_control_direction_up).performClick();
        for (int i = 0; i < 40 && !sentContains("action=\"forward\""); i++) {
            Thread.sleep(50);
            idle();
        }
        assertSent("<move action=\"forward\"/>");
    }

    @Test
    public void buildingTheMapStartsOnTheDock() {
        Purify3Activity a = openMain();
        robot("<ctl td=\"AirCleanPoints\"></ctl>");
        a.findViewById(R.id.build_map).performClick();
        idle();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void resetMapClearsIt() {
        Purify3MoreActivity a = openMore();
        robot("<ctl td=\"BatteryInfo\"><battery power=\"60\"/></ctl>");
        robot("<ctl td=\"ChargeState\"><charge type=\"slotCharging\"/></ctl>");
        robot("<ctl td=\"AirCleanReport\"><AirClean type=\"stop\" power=\"45\"/></ctl>");
        robot("<ctl td=\"AirCleanPoints\">[100,100][0,0]</ctl>");
        moreRow(a, 4);
        a.findViewById(R.id.reset_button).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sure).performClick();
        idle();
        assertSent("td=\"ClearMap\"", "type=\"all\"");
    }

    @Test
    public void bookingsAreListedAndSwitched() {
        Purify3MoreActivity a = openMore();
        robot("<ctl td=\"AirCleanPoints\">[100,100][0,0]</ctl>");
        moreRow(a, 0);
        robot("<ctl td=\"Sched2\"><s n=\"b1\" o=\"1\" t=\"07:05\" r=\"0111110\"/></ctl>");
        ListView list = a.findViewById(R.id.pur_listview);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("7:05", ((TextView) row.findViewById(R.id.start_time)).getText().toString());
        sent.clear();
        ((CheckBox) row.findViewById(R.id.booking_checkbox)).setChecked(false);
        assertSent("td=\"ModSched\"", "on=\"0\"", "<AirClean type=\"MultiPoint\"/>");
    }

    @Test
    public void newBookingIsSentAndARefusalShown() {
        Purify3MoreActivity a = openMore();
        robot("<ctl td=\"AirCleanPoints\">[100,100][0,0]</ctl>");
        moreRow(a, 0);
        a.findViewById(R.id.add_plan).performClick();
        idle();
        a.findViewById(R.id.confirm).performClick();
        assertSent("td=\"AddSched\"", "<AirClean", "type=\"MultiPoint\"");
        robot("<ctl td=\"error\" action=\"AddSched\" errno=\"13\"/>");
        TextView tip = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(app.getString(R.string.schdule_is_more_than8), tip.getText().toString());
    }

    @Test
    public void doNotDisturbIsShownAndSet() {
        Purify3MoreActivity a = openMore();
        moreRow(a, 1);
        assertSent("td=\"GetBlockTime\"");
        robot("<ctl td=\"BlockTime\"><StartTime h=\"22\" m=\"00\"/><EndTime h=\"08\" m=\"30\"/></ctl>");
        assertEquals("08:30", text(a, R.id.end_time_text));
        ((CheckBox) a.findViewById(R.id.disturb_check)).performClick();
        assertSent("td=\"SetBlockTimeState\"");
    }

    @Test
    public void filterResetIsConfirmed() {
        Purify3MoreActivity a = openMore();
        moreRow(a, 2);
        robot("<ctl td=\"AirFilterLifespan\"><AirFilterLifespan val=\"36\"/></ctl>");
        assertTrue(text(a, R.id.filter_text).contains("9"));
        robot("<ctl td=\"AirFilterLifespan\" val=\"365\"/>");
        assertEquals("365", Purify3DataManager.getInstance(app, JID).getLeftFilterLife());
    }

    @Test
    public void workLogListsEntries() {
        Purify3MoreActivity a = openMore();
        moreRow(a, 3);
        assertSent("td=\"GetLog\"");
        robot("<ctl td=\"Log\" time=\"2026-12-15 9:05\" evt=\"12\"/>");
        ListView list = a.findViewById(R.id.pur_listview);
        assertEquals(1, list.getAdapter().getCount());
        String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.log_text)).getText().toString();
        assertTrue(row.contains(app.getString(R.string.warning_purify_stop)));
    }

    @Test
    public void firmwareVersionIsAsked() {
        openMore();
        assertSent("td=\"GetVersion\"", "name=\"FW\"");
        robot("<ctl td=\"version\"><ver name=\"FW\">1.3.2</ver></ctl>");
        assertEquals("1.3.2", Purify3DataManager.getInstance(app, JID).getFwVersion());
    }

    @Test
    public void lowBatteryBlocksPurifying() {
        Purify3Activity a = openMain();
        robot("<ctl td=\"BatteryInfo\"><battery power=\"4\"/></ctl>");
        sent.clear();
        a.findViewById(R.id.purify).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!sentContains("td=\"AirClean\"")); // the screen's own polls (GetAirCleanPoints) go on
    }

    private static AirQualityCurve curve(android.view.View v) {
        if (v instanceof AirQualityCurve) return (AirQualityCurve) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                AirQualityCurve c = curve(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** needs the stand-in (stubs/cloud) running: the outdoor PM2.5 of the robot's last five days */
    @Test
    public void outdoorPm25ComesFromTheWeatherService() throws Exception {
        AirQualityCurve curve = curve(openMain().getWindow().getDecorView());
        for (int t = 0; t < 200 && curve.getPm25DataList() == null; t++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(5, curve.getPm25DataList().getDs().size());
        assertEquals("E00000A3000001", curve.getPm25DataList().getDs().get(0).parent_id);
    }
}
