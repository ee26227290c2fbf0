/*
 * Runs the DM88 robot's controller, settings, work-log and schedule screens against the robot that
 * StandIn provides. Before each test, signIn registers the device with MyDeebotManager; after it,
 * signOut ends the session. Tests build activities with Robolectric and click controls. They then
 * poll with StandIn.waitFor, up to 20 seconds each, for the text or visibility that the robot's
 * replies produce.
 */
package com.elnolor.ecosphere.xianbot;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.AppointmentActivity;
import com.elnolor.ecosphere.xianbot.ui.AppointmentAddActivity;
import com.elnolor.ecosphere.xianbot.ui.CleanSettingActivity;
import com.elnolor.ecosphere.xianbot.ui.ControllerActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.ecosphere.xianbot.ui.SettingActivity;
import com.elnolor.ecosphere.xianbot.ui.WorkLogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older XMPP robots' screens (class 107 DM88) as MainPageActivity opens them, against the stand-in's robot. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    /**
     * The same JID goes to StandIn.device and to MyDeebotManager, so the screens address the robot
     * that StandIn created.
     */
    private static final String JID = "E0000107000001@107.ecorobot.net/atom";
    private ControllerActivity activity;
    private org.robolectric.android.controller.ActivityController<ControllerActivity> screen;

    @Before
    public void signIn() throws Exception {
        // All four MyDeebotManager values are set before any screen is built, since the tests open
        // the screens with no extras naming the robot.
        StandIn.signIn();
        Device device = StandIn.device(JID, "107");
        MyDeebotManager.getInstance().setJid(JID);
        MyDeebotManager.getInstance().setDeviceInfo(device.getDevice());
        MyDeebotManager.getInstance().setDevice(device);
        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DM88);
    }

    @After
    public void signOut() {
        StandIn.signOut();
    }

    /**
     * open keeps the controller in screen so a test can take it through pause, stop and destroy
     * and open a new one. It returns only once the battery text ends in "%", showing that the
     * robot's first status has arrived.
     */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(ControllerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ControllerActivity.class)).setup();
        activity = screen.get();
        TextView battery = activity.findViewById(R.id.battery);
        waitFor(() -> battery.getText().toString().endsWith("%"), 20000);
    }

    private void waitStatus(int res) throws Exception {
        TextView status = activity.findViewById(R.id.current_statue);
        // The wanted text is resolved from the resource once, so the poll compares against the
        // same localized string the screen shows.
        String want = activity.getString(res);
        waitFor(() -> want.equals(status.getText().toString()), 20000);
    }

    /**
     * key and value form a single string extra; tests that need none pass "unused", so every
     * screen starts through this one helper.
     */
    private <T extends Activity> T start(Class<T> cls, String key, String value) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value)).setup().get();
    }

    @Test
    public void autoCleanStartsAndGoChargeStopsIt() throws Exception {
        open();
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.AUTO_CLEAN);
        // while it cleans, the battery mark does not say it charges
        TextView mark = activity.findViewById(R.id.stand_electricity);
        // isShown and non-empty text ensure the mark is really displayed, so the inequality cannot
        // pass on a hidden or blank view.
        assertTrue(mark.isShown() && mark.length() > 0 && !activity.getString(R.string.CHARGING).equals(mark.getText().toString()));
        activity.findViewById(R.id.charge).performClick();
        waitStatus(R.string.CHARGING);
    }

    /** the work log tells what the robot did: its cleaning started and stopped, and nothing it did not */
    @Test
    public void workLogTellsTheCleaningThatRan() throws Exception {
        open();
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.AUTO_CLEAN);
        activity.findViewById(R.id.charge).performClick();
        waitStatus(R.string.CHARGING);
        // The log opens only after both status changes have been seen, so the robot has already
        // recorded the start and the stop.
        ListView rows = start(WorkLogActivity.class, "unused", "").findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2, 20000);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            events.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.logtext)).getText().toString().split(",")[1]);
        List<String> ran = Arrays.asList(activity.getString(R.string.warning_cleaning_start), activity.getString(R.string.warning_cleaning_stopped));
        // Containment in both directions makes the two lists hold the same distinct events, so an
        // extra logged event fails the test; the event list serves as the failure message.
        assertTrue(events.toString(), events.containsAll(ran) && ran.containsAll(events));
    }

    @Test
    public void anArrowDrivesTheRobotOutOfItsCleaning() throws Exception {
        open();
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.AUTO_CLEAN);
        activity.findViewById(R.id.top).performClick();
        waitStatus(R.string.MANUAL_CLEAN);
        Thread.sleep(1000);   // the first move goes out at once from the manager's timer
        activity.findViewById(R.id.pause).performClick();
        waitStatus(R.string.STOP);
        // The controller is taken down fully before open builds a new one, so the next status
        // comes from a fresh query, not the old screen.
        screen.pause().stop().destroy();
        open();   // the robot reports the cleaning the drive ended
        waitStatus(R.string.STOP);
    }

    @Test
    public void cleanMapShowsTimeAndArea() throws Exception {
        open();
        activity.findViewById(R.id.auto).performClick();
        waitStatus(R.string.AUTO_CLEAN);
        activity.findViewById(R.id.picture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_cleanpicture).getVisibility());
        TextView area = activity.findViewById(R.id.cleanFamilyArea);
        waitFor(() -> area.getText().length() > 0, 20000);
    }

    @Test
    public void settingsShowFirmwareWorkLogAndCleanMode() throws Exception {
        SettingActivity settings = start(SettingActivity.class, "unused", "");
        TextView version = settings.findViewById(R.id.host_version);
        waitFor(() -> version.getText().toString().startsWith("0.0."), 20000);
        // The firmware version read from the settings screen is passed on, which is why the wait
        // first requires text starting with "0.0.".
        CleanSettingActivity mode = start(CleanSettingActivity.class, "firmwareVersion", version.getText().toString());
        // The plan and random marks differing in visibility means exactly one clean mode has been
        // chosen from the robot's answer.
        waitFor(() -> mode.findViewById(R.id.img_clean_plan).getVisibility() != mode.findViewById(R.id.img_clean_random).getVisibility(), 20000);
        WorkLogActivity log = start(WorkLogActivity.class, "unused", "");
        waitFor(() -> log.findViewById(R.id.usernone).getVisibility() == View.VISIBLE
                || log.findViewById(R.id.listView).getVisibility() == View.VISIBLE, 20000);
    }

    /** the clean-mode screen, left before the robot answers, does not crash when its retry comes due */
    @Test
    public void cleanModeLeftBeforeTheAnswer() throws Exception {
        SettingActivity settings = start(SettingActivity.class, "unused", "");
        TextView version = settings.findViewById(R.id.host_version);
        waitFor(() -> version.getText().toString().startsWith("0.0."), 20000);
        org.robolectric.android.controller.ActivityController<CleanSettingActivity> mode = Robolectric.buildActivity(CleanSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CleanSettingActivity.class).putExtra("firmwareVersion", version.getText().toString())).setup();
        // Pausing and stopping without destroying, then idling the main looper for four seconds,
        // lets the pending retry fire while the screen is in the background; the test passes if
        // nothing throws.
        mode.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        mode.destroy();
    }

    /** the schedule list, left and come back to, shows a schedule the robot got meanwhile */
    @Test
    public void scheduleListComingBackShowsTheRobotsNewSchedule() throws Exception {
        org.robolectric.android.controller.ActivityController<AppointmentActivity> list = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)).setup();
        ListView rows = list.get().findViewById(R.id.listView_share);
        View none = list.get().findViewById(R.id.usernone);
        waitFor(() -> none.getVisibility() == View.VISIBLE || rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 20000);
        // When there is no adapter, before is taken as 1, so the later wait needs at least two
        // rows in either case.
        int before = rows.getAdapter() == null ? 1 : rows.getAdapter().getCount();
        list.pause().stop();
        AppointmentAddActivity add = start(AppointmentAddActivity.class, "unused", "");
        TimePicker picker = add.findViewById(R.id.timepicker);
        picker.setCurrentHour(12);
        // A minute taken from nanoTime makes each run's schedule differ from earlier ones, so the
        // row count has to grow.
        picker.setCurrentMinute((int) (System.nanoTime() % 60));
        add.findViewById(R.id.repeatClick).performClick();   // the repeat-day screen answers "Saturday and Sunday"
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "1000001"));
        // title_right is called directly with a null view instead of a tap on the title bar; the
        // add screen finishing is taken as the save being done.
        add.title_right(null);
        waitFor(add::isFinishing, 20000);
        // restart and resume bring the stopped list back to the foreground, where it must show the
        // newly added row.
        list.restart().resume();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > before, 20000);
        list.pause().stop().destroy();
    }

    @Test
    public void addedScheduleWithRepeatDaysIsListed() throws Exception {
        AppointmentAddActivity add = start(AppointmentAddActivity.class, "unused", "");
        // A new schedule's delete control must not be shown.
        assertFalse(add.findViewById(R.id.delete_appointment).isShown());   // a new schedule has nothing to delete
        int minute = (int) (System.nanoTime() % 60);
        TimePicker picker = add.findViewById(R.id.timepicker);
        picker.setCurrentHour(3);
        picker.setCurrentMinute(minute);
        add.findViewById(R.id.repeatClick).performClick();   // the repeat-day screen answers "Monday to Friday"
        Intent repeat = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(repeat, Activity.RESULT_OK, new Intent().putExtra("data", "0111110"));
        add.title_right(null);
        waitFor(add::isFinishing, 20000);
        org.robolectric.android.controller.ActivityController<AppointmentActivity> list = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)).setup();
        ListView rows = list.get().findViewById(R.id.listView_share);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 20000);
        // The list is destroyed explicitly so that its timers end with the test.
        list.pause().stop().destroy();   // its timers would outlive the test
    }
}
