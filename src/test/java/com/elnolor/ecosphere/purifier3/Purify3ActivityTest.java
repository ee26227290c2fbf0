/*
 * Drives the Atmobot3 dashboard and More screens against a live robot session. setUp signs in,
 * finds the robot's jid by nickname in the IoT device list, and records every
 * ACTION_FROM_STATEFLOW broadcast message in sent. It also sets the jid and device on
 * MyDeebotManager. Screens are built through ActivityControllers kept in screens so that tearDown
 * can destroy them, newest first. Tests change robot state with AirPurifierCommand strings sent
 * through dm() and poll the same Purify3DataManager with waitFor. tearDown also dismisses the
 * shared tip, closes the data manager, drains the main looper and signs out.
 */
package com.elnolor.ecosphere.purifier3;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.xianbot.StandIn;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Atmobot3 screens against the stand-in's Atmobot3 (stubs/cloud), opened as MainPageActivity opens them: a
 * signed-in account with the engine relay running, and the jid MainPageActivity builds from the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class Purify3ActivityTest {
    /**
     * Messages broadcast as the app sends them; the low-battery test clears it and checks for
     * AirClean, and the firmware test checks for GetVersion.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Controllers in build order, so screens.get(0) is the dashboard when a test opens it first,
     * and tearDown can close the More screens before it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final AirPurifierCommand air = new AirPurifierCommand();
    private Application app;
    /**
     * Set in setUp; lowBatteryBlocksPurifying replaces it before opening, and dm() and tearDown
     * then use the replaced jid.
     */
    private String jid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn();
        jid = listedJid("Atmobot 3");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("BROADCAST_MESSAGE"));
            }
        }, new IntentFilter("ACTION_FROM_STATEFLOW"));
        // what MainPageActivity sets before it opens the purifier
        PrivateData data = new PrivateData();
        data.setJid(jid);
        data.setDeviceClass("Atmobot3");
        data.setOnline(true);
        MyDeebotManager.getInstance().setJid(jid);
        MyDeebotManager.getInstance().setDevice(new Device(null, data));
    }

    @After
    public void tearDown() {
        // Walks backwards so each screen is paused, stopped and destroyed before the one that
        // opened it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        // the screens' one tip at a time: a tip left showing would keep the next test's tips away
        if (Purify3Utils.tip != null) Purify3Utils.tip.dismiss();
        // Looks up the data manager by the current jid, so a jid changed in a test closes that
        // robot's manager.
        Purify3DataManager.getInstance(app, jid).close();
        // Runs work posted by the destroys and the close before signing out.
        idle();
        StandIn.signOut();
    }

    /** the jid MainPageActivity builds for the account's Atmobot3 of this nick from the IoT device list */
    private String listedJid(String nick) throws Exception {
        // Null until a device matches; an AtomicReference lets the listener set it and the wait
        // read it.
        AtomicReference<String> found = new AtomicReference<>();
        IOTClient client = IOTClient.getInstance(app);
        client.GetDeviceList(new EcoRobotResponseListener<ArrayList<IOTDeviceInfo>>() {
            @Override
            public void onResult(ArrayList<IOTDeviceInfo> devices) {
                // Needs a non-null type and sn, class "Atmobot3" and the exact nickname; a later
                // match overwrites an earlier one, and an empty resource defaults to "atom".
                for (IOTDeviceInfo d : devices)
                    if (d.iotDeviceType != null && d.sn != null && "Atmobot3".equals(d.iotDeviceType.getCls()) && nick.equals(d.nickName))
                        found.set(client.GetJid(d.sn, d.iotDeviceType.getCls(), TextUtils.isEmpty(d.resource) ? "atom" : d.resource));
            }

            @Override
            public void onErr(int errno, String error) {
            }
        });
        waitFor(() -> found.get() != null, 10000);
        return found.get();
    }

    /**
     * Runs everything queued on the main looper, so posted UI work such as fragment changes and
     * dialogs takes effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up on every call rather than cached, so it follows the current jid.
     */
    private Purify3DataManager dm() {
        return Purify3DataManager.getInstance(app, jid);
    }

    /** the dashboard, once it shows the robot's battery and air quality */
    private Purify3Activity open() throws Exception {
        ActivityController<Purify3Activity> c = Robolectric.buildActivity(Purify3Activity.class,
                new Intent(app, Purify3Activity.class).putExtra("jid", jid)).setup();
        screens.add(c);
        Purify3Activity a = c.get();
        // A battery ending in % and a non-empty PM2.5 level mean the robot's first state has
        // reached the screen.
        waitFor(() -> text(a, R.id.battery).endsWith("%") && !text(a, R.id.pm2_5_level).isEmpty(), 20000);
        return a;
    }

    /** the dashboard, with the robot stopped on its dock */
    private Purify3Activity openMain() throws Exception {
        Purify3Activity a = open();
        // Stop purifying, then send the robot to charge; the wait (up to 30000) means each test
        // starts from a docked, stopped robot.
        dm().sendCommand(air.stopAutoPurify());
        dm().sendCommand(air.controlCharge());
        waitFor(() -> dm().getChargeState() == Purify3DataManager.ChargeState.CHARGING
                && dm().getPurifyState() == Purify3DataManager.PurifyState.STOP, 30000);
        return a;
    }

    /** the More screen the dashboard's right button opens */
    private Purify3MoreActivity openMore(Purify3Activity main) {
        // The right button's id comes from the lottie library's R; the click only records the
        // intent, so the test builds the More screen itself.
        main.findViewById(com.airbnb.lottie.R.id.add).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Purify3MoreActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the More screen gets the extras the dashboard set.
        ActivityController<Purify3MoreActivity> c = Robolectric.buildActivity(Purify3MoreActivity.class, next).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    /**
     * Clicks a row with no view and the same position and id. The tests use row 0 for bookings, 1
     * for do-not-disturb, 2 for the filter, 3 for the work log and 4 for map reset.
     */
    private static void moreRow(Purify3MoreActivity a, int row) {
        ListView list = a.findViewById(R.id.pur_listview);
        list.performItemClick(null, row, row);
        idle();
    }

    /** the robot holds these purify points, the dock last, as the map editor saves them */
    private void points(Point... points) throws Exception {
        // Sends a copy of the points and waits until the data manager holds an equal list in the
        // same order, e.g. (0,-200) then the dock at (0,0).
        dm().sendCommand(air.setPurifyPoint(new ArrayList<>(Arrays.asList(points))));
        waitFor(() -> dm().getPurifyPointArray().equals(Arrays.asList(points)), 10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View in(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * The fragment now in the More screen's R.id.frag container, which changes as rows and buttons
     * swap pages.
     */
    private static Fragment top(Purify3MoreActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frag);
    }

    /**
     * Exact match on both coordinates, so at(dm(), 0, 0) is true only at the dock's point.
     */
    private static boolean at(Purify3DataManager dm, int x, int y) {
        return dm.getDeebootlocation().deebootX == x && dm.getDeebootlocation().deebootY == y;
    }

    /** the showing dialog with this message, or null */
    private static Dialog dialogWith(String message) {
        // Scans every dialog shown so far, not only the latest, and skips dismissed ones and
        // dialogs without a content view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.content);
            if (d.isShowing() && content != null && message.equals(content.getText().toString())) return d;
        }
        return null;
    }

    /**
     * Takes a string resource id, waits up to 5000 for the dialog with that text, presses its sure
     * button, then drains the looper.
     */
    private void sure(int message) throws Exception {
        String m = app.getString(message);
        waitFor(() -> dialogWith(m) != null, 5000);
        dialogWith(m).findViewById(R.id.sure).performClick();
        idle();
    }

    @Test
    public void dashboardShowsTheRobotsState() throws Exception {
        Purify3Activity a = openMain();
        assertTrue(text(a, R.id.battery).matches("\\d+%"));
        // The screen shows the data manager's PM2.5 string unchanged.
        assertEquals(dm().getPM2_5(), text(a, R.id.pm2_5));
        assertTrue(text(a, R.id.pm2_5_level).startsWith(app.getString(R.string.tip_pm_2_5_level)));
        waitFor(() -> text(a, R.id.airFilterLifespan).matches("\\d+"), 10000);
    }

    /** the More screen, opened a second time, tints its own status bar */
    @Test
    public void moreScreenTintsItsStatusBarEachTimeItOpens() throws Exception {
        Purify3Activity main = open();
        openMore(main).finish();
        // The same dashboard opens More again; the assertion is on the second instance's window.
        ViewGroup decor = (ViewGroup) openMore(main).getWindow().getDecorView();
        boolean tinted = false;
        // Looks only at the decor view's direct children for a shown view whose ColorDrawable
        // background has the gray_persional_center color.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            tinted |= v.isShown() && v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == app.getColor(R.color.gray_persional_center);
        }
        assertTrue(tinted);
    }

    @Test
    public void historyOfTheLastDaysIsKept() throws Exception {
        openMain();
        // Passes once the first day of the purify curve has a positive minimum quality.
        waitFor(() -> dm().getAirQualityCurvePurifyArray() != null && dm().getAirQualityCurvePurifyArray()[0].minQuality > 0, 10000);
    }

    @Test
    public void purifyHereRunsAtTheChosenFanSpeed() throws Exception {
        Purify3Activity a = openMain();
        // The purify button toggles: the first press starts spot purifying, the second stops it.
        a.findViewById(R.id.purify).performClick();
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.purify3_work_state_spot)), 10000);
        a.findViewById(R.id.normal).performClick();
        waitFor(() -> text(a, R.id.sub_state).equals(app.getString(R.string.air_level_normal)), 10000);
        a.findViewById(R.id.purify).performClick();
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.purify3_work_state_stop)), 10000);
    }

    @Test
    public void mapEditorSetsTheDockThenAddsAPurifyPoint() throws Exception {
        Purify3Activity a = openMain();
        // Clears every point first, so the editor's own dock point will be the only one.
        dm().sendCommand(air.clearMap("all"));
        waitFor(() -> dm().getPurifyPointArray().isEmpty(), 10000);
        a.findViewById(R.id.build_map).performClick();
        // Robolectric does not rotate by itself, so after the editor asks for landscape the test
        // switches qualifiers and pushes a configuration change through the dashboard's
        // controller.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screens.get(0).configurationChange();
        idle();
        // on the dock the editor sets it: the robot's first point
        waitFor(() -> dm().getPurifyPointArray().size() == 1, 10000);
        View add = a.findViewById(R.id.add_purify_point);
        // Adding a point is disabled while the robot sits on the dock.
        assertFalse(add.isClickable());
        a.findViewById(R.id.air_purifier_control_direction_up).performClick();
        // Driving up takes the robot off the dock: charge state IDLE and no longer at (0,0).
        waitFor(() -> dm().getChargeState() == Purify3DataManager.ChargeState.IDLE && !at(dm(), 0, 0), 10000);
        a.findViewById(R.id.air_purifier_controller_direction_pause).performClick();
        // Pausing off the dock is what makes the add button clickable.
        waitFor(add::isClickable, 10000);
        add.performClick();
        waitFor(() -> dm().getPurifyPointArray().size() == 2
                && text(a, R.id.top_notification).equals(app.getString(R.string.tip_add_purify_point_complete)), 10000);
        // After the add, index 1 holds (0,0), so the dock stays last and the new point goes before
        // it.
        Point dock = dm().getPurifyPointArray().get(1);
        assertEquals(new Point(0, 0), dock);
    }

    /** one press of the Back key in the map editor leaves the editor only, back to the dashboard */
    @Test
    public void backKeyLeavesTheMapEditorForTheDashboard() throws Exception {
        Purify3Activity a = openMain();
        a.findViewById(R.id.build_map).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        screens.get(0).configurationChange();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof Purify3MapFragment_LANDSCAPE);
        idle();
        // Both key down and key up are dispatched, as for one real press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // the pops at once: the test looper would still hand the editor a robot report queued before it unregistered
        a.getSupportFragmentManager().executePendingTransactions();
        // The Back press must be consumed by the editor rather than finishing the dashboard.
        assertFalse(a.isFinishing());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof Purify3MapFragment_PORTRAIT);
    }

    @Test
    public void autoPurifyVisitsThePoints() throws Exception {
        Purify3Activity a = openMain();
        // Two points then the dock, so the visits below are checked in list order.
        points(new Point(0, -200), new Point(200, -200), new Point(0, 0));
        a.findViewById(com.example.ecosphere.R.id.auto).performClick();
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.purify3_work_state_multi_point)), 10000);
        waitFor(() -> at(dm(), 0, -200), 10000);
        waitFor(() -> at(dm(), 200, -200), 10000);
    }

    @Test
    public void backToTheDockIsCancelled() throws Exception {
        Purify3Activity a = openMain();
        // A far point at y = -1400 keeps the robot moving; the wait at y <= -600 catches it
        // midway, before return-to-dock is pressed.
        points(new Point(0, -1400), new Point(0, 0));
        a.findViewById(com.example.ecosphere.R.id.auto).performClick();
        waitFor(() -> dm().getDeebootlocation().deebootY <= -600, 20000);
        a.findViewById(R.id.back_charge).performClick();
        sure(R.string.tip_back_charge_switch);
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.purify3_charge_state_back_charge)), 10000);
        // A second press cancels return-to-dock: the robot goes idle, shows stopped, and stays
        // away from the dock.
        a.findViewById(R.id.back_charge).performClick();
        waitFor(() -> dm().getChargeState() == Purify3DataManager.ChargeState.IDLE, 10000);
        assertEquals(app.getString(R.string.purify3_work_state_stop), text(a, R.id.state));
        assertFalse(at(dm(), 0, 0));
    }

    @Test
    public void remotePadDrivesTheRobot() throws Exception {
        Purify3Activity a = openMain();
        // Opens the remote pad before its direction buttons are used.
        a.findViewById(R.id.controller_small).performClick();
        idle();
        a.findViewById(R.id.air_purifier_control_direction_up).performClick();
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.state_controlling)) && !at(dm(), 0, 0), 10000);
        a.findViewById(R.id.air_purifier_controller_direction_pause).performClick();
        waitFor(() -> text(a, R.id.state).equals(app.getString(R.string.purify3_work_state_stop)), 10000);
    }

    @Test
    public void lowBatteryBlocksPurifying() throws Exception {
        // Switches jid before open, so the dashboard, dm() and tearDown all use the low-battery
        // robot.
        jid = listedJid("Atmobot 3 (low battery)");   // listed with 4 % left, off its dock
        Purify3Activity a = open();
        waitFor(() -> "4%".equals(text(a, R.id.battery)), 10000);
        // Cleared just before the press, so the loop below sees only messages caused by it.
        sent.clear();
        a.findViewById(R.id.purify).performClick();
        idle();
        assertNotNull(dialogWith(app.getString(R.string.tip_manager_purify_point_low_battery)));
        for (String s : sent) assertFalse(s.contains("td=\"AirClean\""));
    }

    @Test
    public void resetMapClearsThePoints() throws Exception {
        Purify3Activity main = openMain();
        points(new Point(0, -200), new Point(0, 0));
        Purify3MoreActivity a = openMore(main);
        // Row 4 opens the map-reset page; the fragment is kept to read its button after the reset.
        moreRow(a, 4);
        Fragment reset = top(a);
        in(reset, R.id.reset_button).performClick();
        idle();
        sure(R.string.purify3_resetmap_tips);
        // The reset button's text turning into go_tocreat marks the reset as finished.
        waitFor(() -> ((TextView) in(reset, R.id.reset_button)).getText().toString().equals(app.getString(R.string.go_tocreat)), 10000);
        assertTrue(dm().getPurifyPointArray().isEmpty());
    }

    private ListView bookings(Purify3MoreActivity a) throws Exception {
        // The list has loaded once the booking list fragment has a view and shows either the list
        // or the empty placeholder.
        waitFor(() -> top(a) instanceof Purify3BookingListFragment && top(a).getView() != null
                && (in(top(a), R.id.pur_listview).getVisibility() == View.VISIBLE || in(top(a), R.id.nodata).getVisibility() == View.VISIBLE), 10000);
        return (ListView) in(top(a), R.id.pur_listview);
    }

    /** the add or edit screen, with its repeat days toggled in the day chooser */
    private Fragment toggleDays(Purify3MoreActivity a, int... days) {
        // Kept before the day chooser covers it; after back, the same edit fragment is returned.
        Fragment edit = top(a);
        in(edit, R.id.repeat_erea).performClick();
        idle();
        Fragment chooser = top(a);
        ListView list = (ListView) in(chooser, R.id.pur_listview);
        // Each click toggles day d, with the position and the id both equal to d.
        for (int d : days) list.performItemClick(null, d, d);
        in(chooser, com.example.ecosphere.R.id.back).performClick();
        idle();
        return edit;
    }

    private CleanScheduleInfo held(String name) {
        // First schedule with that name, or null when the robot no longer holds one.
        for (CleanScheduleInfo s : dm().getSchdules()) if (s.getSchduleName().equals(name)) return s;
        return null;
    }

    @Test
    public void bookingsAreAddedEditedSwitchedAndDeleted() throws Exception {
        Purify3Activity main = openMain();
        points(new Point(0, -200), new Point(0, 0));
        Purify3MoreActivity a = openMore(main);
        moreRow(a, 0);
        int before = bookings(a).getAdapter().getCount();
        // StringData() is used as today's day index; adding one modulo 7 wraps, so 6 gives 0.
        int tomorrow = (Purify3BooklingAddFragment.StringData() + 1) % 7;

        // a booking for today at this minute; the same one again is refused by the robot
        in(top(a), R.id.add_plan).performClick();
        idle();
        // Confirming with the defaults books today at the wheel's time; the new row is at index
        // before.
        in(top(a), R.id.confirm).performClick();
        waitFor(() -> bookings(a).getAdapter().getCount() == before + 1, 10000);
        CleanScheduleInfo first = (CleanScheduleInfo) bookings(a).getAdapter().getItem(before);
        in(top(a), R.id.add_plan).performClick();
        idle();
        TimeWheelView wheels = (TimeWheelView) in(top(a), R.id.wheel_layout);
        // Setting the wheels to the first booking's hour and minute makes a duplicate, which the
        // robot refuses with the appoint_limit dialog.
        wheels.setDefaultHour(first.getHour());
        wheels.setDefaultMin(first.getMinute());
        in(top(a), R.id.confirm).performClick();
        String refused = app.getString(R.string.appoint_limit);
        waitFor(() -> dialogWith(refused) != null, 10000);
        dialogWith(refused).findViewById(R.id.sure).performClick();
        // then for tomorrow as well
        in(toggleDays(a, tomorrow), R.id.confirm).performClick();
        // Only two rows are added, because the refused duplicate never enters the list.
        waitFor(() -> bookings(a).getAdapter().getCount() == before + 2, 10000);

        // edit the second: today is dropped
        ListView list = bookings(a);
        // The second booking is read before editing so its name can be looked up later.
        CleanScheduleInfo second = (CleanScheduleInfo) list.getAdapter().getItem(before + 1);
        list.performItemClick(null, before + 1, before + 1);
        idle();
        // The booking was made with today set, so toggling today clears it and leaves only
        // tomorrow.
        in(toggleDays(a, Purify3BooklingAddFragment.StringData()), R.id.confirm).performClick();
        // The first and last '1' both at tomorrow means exactly one day is set, e.g. tomorrow 3
        // gives "0001000".
        waitFor(() -> held(second.getSchduleName()) != null && held(second.getSchduleName()).getWeekDay().indexOf('1') == tomorrow
                && held(second.getSchduleName()).getWeekDay().lastIndexOf('1') == tomorrow, 10000);

        // switch it off: the robot holds it off
        ListView edited = bookings(a);
        // The row comes from the data manager's schedule order, which the adapter rows are taken
        // to follow.
        int row = dm().getSchdules().indexOf(held(second.getSchduleName()));
        ((CheckBox) edited.getAdapter().getView(row, null, edited).findViewById(R.id.booking_checkbox)).setChecked(false);
        // Asks the robot for its schedules again, so the off state is read back from the robot.
        dm().sendCommand(air.getSchedInfo());
        waitFor(() -> !held(second.getSchduleName()).isOn(), 10000);

        // delete it: the rest of the robot's list stays
        ListView rows = bookings(a);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.purify3_delete).performClick();
        waitFor(() -> held(second.getSchduleName()) == null && rows.getAdapter().getCount() == before + 1, 10000);
        // The first booking is removed with a direct command, bringing the count back to where it
        // started.
        dm().sendCommand(air.deleteDataAndTime(first.getSchduleName()));
        waitFor(() -> rows.getAdapter().getCount() == before, 10000);
    }

    /** a booking on Sunday, Monday and Saturday reads as the three days, not as the weekend */
    @Test
    public void bookingOnTheWeekendAndMondayNamesTheDays() throws Exception {
        Purify3Activity main = openMain();
        points(new Point(0, -200), new Point(0, 0));
        Purify3MoreActivity a = openMore(main);
        moreRow(a, 0);
        bookings(a);
        in(top(a), R.id.add_plan).performClick();
        idle();
        // New bookings start with today set. Days 0, 1 and 6 are toggled unless one is today, and
        // today is toggled off only when it is 2 to 5; for today 3 that toggles 0, 1, 6 and 3,
        // leaving 0, 1 and 6.
        int today = Purify3BooklingAddFragment.StringData();
        List<Integer> toggled = new ArrayList<>();
        for (int d : new int[] {0, 1, 6}) if (d != today) toggled.add(d);
        if (today > 1 && today < 6) toggled.add(today);
        Fragment edit = toggleDays(a, toggled.stream().mapToInt(Integer::intValue).toArray());
        String[] names = app.getResources().getStringArray(R.array.weeks);
        // Expects the three day names joined by commas, in index order.
        assertEquals(names[0] + "," + names[1] + "," + names[6], ((TextView) in(edit, R.id.repeat_time)).getText().toString());
    }

    @Test
    public void doNotDisturbIsShownAndSet() throws Exception {
        Purify3MoreActivity a = openMore(openMain());
        moreRow(a, 1);
        // The end time reads as HH:MM once the robot's block time has loaded.
        waitFor(() -> ((TextView) in(top(a), R.id.end_time_text)).getText().toString().matches("\\d\\d:\\d\\d"), 10000);
        // Reads the current state, then waits for the checkbox to flip it on the robot.
        boolean on = dm().isBlockTimeOn();
        in(top(a), R.id.disturb_check).performClick();
        waitFor(() -> dm().isBlockTimeOn() != on, 10000);
    }

    @Test
    public void filterResetIsConfirmed() throws Exception {
        Purify3MoreActivity a = openMore(openMain());
        moreRow(a, 2);
        in(top(a), R.id.reset_button).performClick();
        idle();
        sure(R.string.dialog_filter_msg);
        // A reset shows as 365 left on the robot and 100% on the filter page.
        waitFor(() -> "365".equals(dm().getLeftFilterLife()) && ((TextView) in(top(a), R.id.filter_text)).getText().toString().contains("100%"), 10000);
    }

    @Test
    public void workLogListsTheRobotsEntries() throws Exception {
        Purify3MoreActivity a = openMore(openMain());
        moreRow(a, 3);
        ListView list = (ListView) in(top(a), R.id.pur_listview);
        // the newest comes as the answer, the older ones as the robot's reports
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000);
        String row = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.log_text)).getText().toString();
        assertTrue(row, row.contains(app.getString(R.string.warning_purify_start)) || row.contains(app.getString(R.string.warning_purify_stop)));
        assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d  .*"));   // the robot's "9:5" reads 09:05
    }

    @Test
    public void firmwareVersionIsShown() throws Exception {
        Purify3MoreActivity a = openMore(openMain());
        // Checked right after opening, so the GetVersion request must already have gone out while
        // the More screen was set up.
        assertTrue(sent.stream().anyMatch(s -> s.contains("td=\"GetVersion\"")));
        ListView list = a.findViewById(R.id.pur_listview);
        // Row 5 shows the data manager's firmware version, once that version is non-empty.
        waitFor(() -> !TextUtils.isEmpty(dm().getFwVersion()) && dm().getFwVersion().equals(
                ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.app_version)).getText().toString()), 10000);
    }

    /**
     * Depth-first search that returns the first AirQualityCurve under v, or null.
     */
    private static AirQualityCurve curve(View v) {
        if (v instanceof AirQualityCurve) return (AirQualityCurve) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                AirQualityCurve c = curve(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** the outdoor PM2.5 of the robot's last five days */
    @Test
    public void outdoorPm25ComesFromTheWeatherService() throws Exception {
        AirQualityCurve curve = curve(openMain().getWindow().getDecorView());
        waitFor(() -> curve.getPm25DataList() != null, 10000);
        assertEquals(5, curve.getPm25DataList().getDs().size());
        // The first entry's parent_id is the jid before '@', the robot's serial.
        assertEquals(jid.substring(0, jid.indexOf('@')), curve.getPm25DataList().getDs().get(0).parent_id);
    }
}
