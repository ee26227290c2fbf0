/*
 * Tests each settings screen under Robolectric against StandIn's robots, with a sign-in before and
 * a sign-out after every test. A test first calls control, which opens a controller for one robot,
 * stores its jid and waits until DeviceManager holds the robot's battery. It then calls open,
 * which builds a settings activity with only the "jid" extra, so control must come first. Checks
 * are made on the screen's views or on DeviceManager's cached module, and the schedule tests
 * delete what they add.
 */
package com.elnolor.ecosphere.randomdeebot;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.device.DN79SModel;
import com.elnolor.ecosphere.randomdeebot.ui.AppointmentActivity;
import com.elnolor.ecosphere.randomdeebot.ui.AppointmentAddActivity;
import com.elnolor.ecosphere.randomdeebot.ui.ConsumablesActivity;
import com.elnolor.ecosphere.randomdeebot.ui.ControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.DN622ControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.DN79SControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.DN79S_clean_XiLi_Activity;
import com.elnolor.ecosphere.randomdeebot.ui.DoNotDisturbActivity;
import com.elnolor.ecosphere.randomdeebot.ui.FirmwareVersionActivity;
import com.elnolor.ecosphere.randomdeebot.ui.MoreActivity;
import com.elnolor.ecosphere.randomdeebot.ui.RenameActivity;
import com.elnolor.ecosphere.randomdeebot.ui.WorkLogActivity;
import com.elnolor.ecosphere.xianbot.StandIn;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.Schedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens reached from a random-path controller's settings hub, each as the hub opens it (extra "jid"). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Set by control and read by open and the DeviceManager lookups; it stays null until control
     * runs in the test.
     */
    private String jid;

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void signOut() {
        StandIn.signOut();
    }

    /** the controller registers the robot's device, as it does when MainPageActivity opens it */
    private ControllerActivity control(Class<? extends ControllerActivity> cls, String sn, String robotClass) throws Exception {
        jid = sn + "@" + robotClass + ".ecorobot.net/atom";
        ControllerActivity c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("data", StandIn.device(jid, robotClass))).setup().get();
        // Waiting for a battery value in DeviceManager means the robot's device is registered and
        // has answered before any settings screen opens.
        waitFor(() -> DeviceManager.getDevice(jid).getmDeviceModule().getmBattery() != null, 15000);
        return c;
    }

    /**
     * The screen receives nothing but the jid, so the robot must already be set up by control.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("jid", jid)).setup().get();
    }

    @Test
    public void settingsHubShowsTheRowsOfTheClass() throws Exception {
        control(DN622ControllerActivity.class, "E0000126000002", "126");
        MoreActivity more = open(MoreActivity.class);
        // For class 126 the hub hides the work-log and do-not-disturb rows and shows locate-robot.
        assertEquals(View.GONE, more.findViewById(R.id.work_log).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.do_not_disturb).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.locate_robot).getVisibility());
        // The firmware-version row is checked only after five clicks on the title.
        for (int i = 0; i < 5; i++) more.findViewById(R.id.titleContent).performClick();
        assertEquals(View.VISIBLE, more.findViewById(R.id.firmware_version).getVisibility());
    }

    @Test
    public void addedScheduleIsListed() throws Exception {
        control(ControllerActivity.class, "E0000141000001", "141");
        AppointmentAddActivity add = open(AppointmentAddActivity.class);
        // The minute changes between runs, so the new row can be told apart from earlier
        // schedules; for example, a remainder of 7 gives the time text "5:07".
        int minute = (int) (System.nanoTime() % 60);
        TimePicker picker = add.findViewById(R.id.tp_appointment_start);
        picker.setCurrentHour(5);
        picker.setCurrentMinute(minute);
        // title_right saves the schedule, and the activity finishing is taken as the sign that the
        // save completed.
        add.title_right(null);
        waitFor(add::isFinishing, 15000);
        String time = String.format("5:%02d", minute);
        AppointmentActivity list = open(AppointmentActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        // The adapter may still be null while the list loads, so the lambda checks it before
        // matching rows by their time text.
        waitFor(() -> rows.getAdapter() != null && listed(rows, time), 15000);
        // and deleted again from its edit screen
        Schedule added = null;
        // The schedule is found by hour and minute in the cached list, so it can be passed to the
        // edit screen as the "schedule" extra.
        for (Schedule s : DeviceManager.getDevice(jid).getmDeviceModule().getmSchedules()) if (s.hour == 5 && s.minute == minute) added = s;
        AppointmentAddActivity edit = Robolectric.buildActivity(AppointmentAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppointmentAddActivity.class).putExtra("jid", jid).putExtra("schedule", added)).setup().get();
        // Deleting the schedule keeps repeated runs from piling up schedules on the robot.
        edit.findViewById(R.id.btn_delete).performClick();
        waitFor(edit::isFinishing, 15000);
    }

    @Test
    public void deletingTheLastScheduleShowsTheEmptyList() throws Exception {
        control(ControllerActivity.class, "E0000141000001", "141");
        AppointmentAddActivity add = open(AppointmentAddActivity.class);
        // The schedule is saved with the picker's default time, which guarantees at least one row
        // before the deletion loop runs.
        add.title_right(null);
        waitFor(add::isFinishing, 15000);
        AppointmentActivity list = open(AppointmentActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 15000);
        // each row swiped open and its delete button tapped, until the last schedule is gone
        while (rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() > 0) {
            int count = rows.getAdapter().getCount();
            // In the row view, child 1 is taken as the swipe menu and its child 0 as the delete
            // button that gets clicked.
            ViewGroup menu = (ViewGroup) ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1);
            menu.getChildAt(0).performClick();
            waitFor(() -> rows.getAdapter().getCount() < count, 15000);
        }
        // With no schedules left, the screen shows lly_wu and sets the list to GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_wu).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    /**
     * Passing a null convertView inflates a fresh row for each index, so its tv_time text reflects
     * the adapter's current data.
     */
    private static boolean listed(ListView rows, String time) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView t = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_time);
            if (t.getText().toString().contains(time)) return true;
        }
        return false;
    }

    @Test
    public void workLogListsTheCleanings() throws Exception {
        ControllerActivity c = control(ControllerActivity.class, "E0000123000001", "123");
        TextView status = c.findViewById(R.id.current_statue);
        c.findViewById(R.id.auto).performClick();
        // Starting a clean and then pausing it should give the robot a cleaning for the work log
        // to list.
        waitFor(() -> c.getString(R.string.random_deebot_state_clean).equals(status.getText().toString()), 15000);
        c.findViewById(R.id.ctl_pause).performClick();
        waitFor(() -> c.getString(R.string.random_deebot_state_standby).equals(status.getText().toString()), 15000);
        WorkLogActivity log = open(WorkLogActivity.class);
        ListView rows = log.findViewById(R.id.lv_log);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 15000);
    }

    @Test
    public void consumableLifeIsShown() throws Exception {
        control(ControllerActivity.class, "E0000125000001", "125");
        ConsumablesActivity c = open(ConsumablesActivity.class);
        TextView remain = c.findViewById(R.id.tv_remain);
        // The check passes once the text is non-empty and is not "0", meaning a remaining life has
        // been filled in.
        waitFor(() -> !"0".equals(remain.getText().toString()) && remain.getText().length() > 0, 15000);
    }

    @Test
    public void doNotDisturbSwitchFollowsTheRobot() throws Exception {
        control(ControllerActivity.class, "E0000125000001", "125");
        DoNotDisturbActivity dnd = open(DoNotDisturbActivity.class);
        View onOff = dnd.findViewById(R.id.img_kaiGuan);
        // The resource id stays 0 until the switch image is set from the robot's state, so the
        // value recorded next is the robot's current setting.
        waitFor(() -> shadowOf(((android.widget.ImageView) onOff).getDrawable()).getCreatedFromResId() != 0, 15000);
        int before = shadowOf(((android.widget.ImageView) onOff).getDrawable()).getCreatedFromResId();
        dnd.findViewById(R.id.lly_kaiGuan).performClick();
        // A click passes only when the image changes from the recorded resource, showing the
        // switch followed the new state.
        waitFor(() -> shadowOf(((android.widget.ImageView) onOff).getDrawable()).getCreatedFromResId() != before, 15000);
    }

    @Test
    public void renameChangesTheNickname() throws Exception {
        control(ControllerActivity.class, "E0000125000001", "125");
        RenameActivity rename = open(RenameActivity.class);
        ((TextView) rename.findViewById(R.id.edit_nickname)).setText("Hall " + System.nanoTime() % 1000);
        rename.title_right(null);
        waitFor(rename::isFinishing, 15000);
        assertTrue(DeviceManager.getDevice(jid).getmDeviceInfo().getPrivateData().getNickName().startsWith("Hall "));
    }

    @Test
    public void firmwareVersionIsShown() throws Exception {
        control(ControllerActivity.class, "E0000140000001", "140");
        FirmwareVersionActivity fw = open(FirmwareVersionActivity.class);
        TextView version = fw.findViewById(R.id.tv_version);
        // The check waits until the version text contains "1.", as reported by the class 140
        // robot.
        waitFor(() -> version.getText().toString().contains("1."), 15000);
    }

    @Test
    public void suctionIsSavedOnTheRobotAndCached() throws Exception {
        control(DN79SControllerActivity.class, "E0000165000001", "165");
        DN79S_clean_XiLi_Activity s = open(DN79S_clean_XiLi_Activity.class);
        // Exactly one of the two marks differs in visibility once the current speed has loaded, so
        // the click happens after the screen reflects the robot.
        waitFor(() -> s.findViewById(R.id.img_biaoZhun).getVisibility() != s.findViewById(R.id.img_qiangJin).getVisibility(), 15000);
        s.findViewById(R.id.rll_qiangJin).performClick();
        s.findViewById(R.id.tv_save).performClick();
        waitFor(s::isFinishing, 15000);
        // The cached DN79SModel is read after save finishes, so this confirms that the STRONG
        // choice reached the device module.
        assertEquals(CleanSpeed.STRONG, ((DN79SModel) DeviceManager.getDevice(jid).getmDeviceModule()).getmCleanSpeed());
    }
}
