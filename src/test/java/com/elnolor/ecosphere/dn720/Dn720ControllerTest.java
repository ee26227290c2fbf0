package com.elnolor.ecosphere.dn720;

import static com.elnolor.ecosphere.dg726.StandInSession.ask;
import static com.elnolor.ecosphere.dg726.StandInSession.content;
import static com.elnolor.ecosphere.dg726.StandInSession.next;
import static com.elnolor.ecosphere.dg726.StandInSession.statusBecomes;
import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.dn720.ui.AppointmentActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentAddActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentRepeatActivity;
import com.elnolor.ecosphere.dn720.ui.ControllerActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;

import org.jivesoftware.smack.XMPPConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tests for the DN720 (class 129): its controller, settings and schedule screens against the stand-in's DG720. */
@RunWith(RobolectricTestRunner.class)
public class Dn720ControllerTest {
    private Application app;
    private Device device;
    private ControllerActivity controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        // the mode animations chain into each other for as long as the robot cleans: frames then run only as the
        // clock moves (waitFor), or idling the looper would never end
        ShadowChoreographer.setPaused(true);
        device = StandInSession.device("E0000129000001", "129", "DEEBOT DN720");
        controller = StandInSession.openController(ControllerActivity.class, device);
        boolean halted = ask(5000, robot()::GetCleanState).status == CleanStatus.HALTED;
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        // the buttons act on the state the screen shows: a stopped clean must show as standby first
        assertTrue(waitFor(halted ? 3000 : 8000, () -> app.getString(R.string.random_deebot_state_standby).equals(text(controller, R.id.current_statue))) || halted);
    }

    private EcoAllRobot robot() {
        return DeviceManager.getDevice(device.getPrivateData().getJid()).getmRobot();
    }

    private boolean robotCleans(CleanType type, CleanStatus status) throws InterruptedException {
        return waitFor(8000, () -> {
            CleanState s = ask(3000, robot()::GetCleanState);
            return s != null && s.type == type && s.status == status;
        });
    }

    /** confirms the showing dialog that asks this */
    private static void confirm(String message) {
        StandInSession.idle();
        Dialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && message.equals(content(d))) ask = d;
        assertTrue(ask != null);
        ask.findViewById(R.id.sure).performClick();
    }

    /** battery icon, status and warning row come from the robot; a clean it reports is shown */
    @Test
    public void statusFollowsTheRobotsReports() throws Exception {
        assertEquals("", text(controller, R.id.battery));
        assertTrue(controller.findViewById(R.id.battery).getBackground() != null);
        // the parts' life comes after the status
        assertTrue(waitFor(5000, () -> text(controller, R.id.warn_tip).startsWith(app.getString(R.string.random_deebot_sidebrush_low_hint1))));
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_clean));
        assertEquals(View.VISIBLE, controller.findViewById(R.id.autoview).getVisibility());
    }

    /** auto clean start, pause, resume; switching to spot and edge asks first; go charge and cancel */
    @Test
    public void cleanModesSwitchAfterAskingAndChargeIsCancelled() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_clean));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dn720_state_pause));
        assertTrue(robotCleans(CleanType.AUTO, CleanStatus.PAUSED));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(robotCleans(CleanType.AUTO, CleanStatus.CLEANNING));
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_clean));
        controller.findViewById(R.id.fixed).performClick();
        confirm(app.getString(R.string.dn720_change_mode_tip));
        assertTrue(robotCleans(CleanType.SPOT, CleanStatus.CLEANNING));
        assertTrue(waitFor(5000, () -> controller.findViewById(R.id.fixed).isSelected()));
        controller.findViewById(R.id.border).performClick();
        confirm(app.getString(R.string.dn720_change_mode_tip));
        assertTrue(robotCleans(CleanType.BORDER, CleanStatus.CLEANNING));
        assertTrue(waitFor(5000, () -> controller.findViewById(R.id.border).isSelected()));
        controller.findViewById(R.id.charge).performClick();
        confirm(app.getString(R.string.dn720_change_mode_tip));
        assertTrue(waitFor(8000, () -> ask(3000, robot()::GetChargeState) == ChargeState.GOING));
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_go_charging));
        controller.findViewById(R.id.charge).performClick();
        assertTrue(waitFor(8000, () -> ask(3000, robot()::GetChargeState) == ChargeState.IDLE));
    }

    /** a mode the robot refuses (another phone drives it) leaves its button's waiting state and says so */
    @Test
    public void refusedModeLeavesWaiting() throws Exception {
        XMPPConnection phone2 = StandInSession.secondPhoneDrives(app, device.getPrivateData().getJid());
        // driven by the other phone, the robot refuses this one's commands (103)
        Thread.sleep(500);
        ImageView auto = controller.findViewById(R.id.auto).findViewById(R.id.mode_img);
        controller.findViewById(R.id.auto).performClick();
        assertEquals(R.drawable.robot_dg720_auto_wait, shadowOf(auto.getDrawable()).getCreatedFromResId());
        assertTrue(waitFor(3000, () -> app.getString(R.string.random_deebot_set_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.debot920_auto, shadowOf(auto.getDrawable()).getCreatedFromResId());
        phone2.disconnect();
        // the next test finds the robot free again
        assertTrue(waitFor(8000, () -> ask(1000, robot()::GetCleanState) != null));
    }

    /** going to charge that the robot refuses (another phone drives it) is said so */
    @Test
    public void refusedChargeIsShown() throws Exception {
        XMPPConnection phone2 = StandInSession.secondPhoneDrives(app, device.getPrivateData().getJid());
        try {
            // once the other phone drives, the robot refuses this one (103) and its move takes the robot off its dock
            assertTrue(waitFor(8000, () -> ask(1000, robot()::GetCleanState) == null));
            assertTrue(waitFor(8000, () -> DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceModule().getmChargeState() == ChargeState.IDLE));
            controller.findViewById(R.id.charge).performClick();
            assertTrue(waitFor(5000, () -> app.getString(R.string.random_deebot_set_error).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            phone2.disconnect();
            // the next test finds the robot free again
            waitFor(8000, () -> ask(1000, robot()::GetCleanState) != null);
        }
    }

    /** the arrow pad drives the robot while held, which ends its clean, and stops it on release */
    @Test
    public void arrowPadDrivesWhileHeld() throws Exception {
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_clean));
        controller.findViewById(R.id.controller_small).performClick();
        assertTrue(waitFor(3000, () -> controller.findViewById(R.id.ctl_top) != null));
        View up = controller.findViewById(R.id.ctl_top);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        StandInSession.idle();
        assertEquals(app.getString(R.string.random_deebot_state_control), text(controller, R.id.current_statue));
        assertTrue(up.isSelected());
        assertTrue(robotCleans(CleanType.AUTO, CleanStatus.HALTED));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        StandInSession.idle();
        assertTrue(!up.isSelected());
    }

    /** the worn side brush pops up once per part and level and is listed in the warnings */
    @Test
    public void wornSideBrushIsWarnedOnceAndListed() throws Exception {
        StandInSession.wornSideBrushIsWarnedOnceAndListed(ControllerActivity.class, device);
    }

    /** settings show do-not-disturb; find the robot; five taps on the title show the firmware */
    @Test
    public void settingsFindRobotAndHiddenFirmware() throws Exception {
        Activity firmware = StandInSession.settingsFindRobotAndHiddenFirmware(controller);
        assertTrue(waitFor(5000, () -> text(firmware, R.id.tv_version).matches(".*\\d+\\.\\d+\\.\\d+")));
        assertTrue(text(firmware, R.id.tv_SN).contains("E0000129000001"));
    }


    /** a schedule with repeat days picked on the repeat screen is added, listed, then deleted */
    @Test
    public void scheduleWithRepeatDaysIsAddedAndDeleted() throws Exception {
        String jid = device.getPrivateData().getJid();
        AppointmentActivity list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        // the add screen checks count and clash against the schedules this list reads first
        assertTrue(waitFor(5000, StandInSession::progressClosed));
        list.title_right(null);
        AppointmentAddActivity add = next(list);
        add.findViewById(R.id.repeatClick).performClick();
        AppointmentRepeatActivity repeat = next(add);
        LinearLayout weeks = repeat.findViewById(R.id.weeks);
        weeks.getChildAt(1).performClick();
        weeks.getChildAt(5).performClick();
        StringBuilder picked = new StringBuilder();
        String[] names = app.getResources().getStringArray(R.array.random_deebot_weeks);
        for (int i = 0; i < 7; i++) {
            if (((LinearLayout) weeks.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE) picked.append(" ").append(names[i]);
        }
        repeat.onBackPressed();
        shadowOf(add).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals(picked.toString().trim(), text(add, R.id.repeatText).trim());
        int minute = (int) (System.currentTimeMillis() / 60000 % 60);
        ((TimePicker) add.findViewById(R.id.tp_appointment_start)).setCurrentHour(6);
        ((TimePicker) add.findViewById(R.id.tp_appointment_start)).setCurrentMinute(minute);
        add.title_right(null);
        assertTrue(waitFor(5000, add::isFinishing));

        list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(5000, () -> rows.getCount() > 0));
        String time = String.format("6:%02d", minute);
        int at = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (time.equals(((TextView) row.findViewById(R.id.tv_time)).getText().toString())) at = i;
        }
        assertTrue(at >= 0);
        rows.performItemClick(null, at, at);
        AppointmentAddActivity edit = next(list);
        edit.findViewById(R.id.btn_delete).performClick();
        assertTrue(waitFor(5000, edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** swiping away the last schedule leaves the list empty, and the screen says so */
    @Test
    public void deletingTheLastScheduleShowsTheEmptyList() throws Exception {
        String jid = device.getPrivateData().getJid();
        AppointmentActivity list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        assertTrue(waitFor(5000, StandInSession::progressClosed));
        if (((ListView) list.findViewById(R.id.listView)).getCount() == 0) {
            list.title_right(null);
            AppointmentAddActivity add = next(list);
            ((TimePicker) add.findViewById(R.id.tp_appointment_start)).setCurrentHour(7);
            add.title_right(null);
            assertTrue(waitFor(5000, add::isFinishing));
            list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
            assertTrue(waitFor(5000, StandInSession::progressClosed));
        }
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(rows.getCount() > 0);
        while (rows.getCount() > 0) {
            int count = rows.getCount();
            // the row's swipe menu: its one button deletes
            TextView delete = (TextView) ((ViewGroup) ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1)).getChildAt(0);
            assertEquals(app.getString(R.string.random_deebot_delete), delete.getText().toString());
            delete.performClick();
            assertTrue(waitFor(5000, () -> rows.getCount() < count && StandInSession.progressClosed()));
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_wu).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    /** the work log totals; a consumable is reset; do-not-disturb is switched on with its window; rename */
    @Test
    public void workLogConsumablesDoNotDisturbAndRename() throws Exception {
        String name = "DN720 " + System.currentTimeMillis() % 100000;
        StandInSession.workLogConsumablesDoNotDisturbAndRename(controller, name);
        assertEquals(name, DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceInfo().getPrivateData().getNickName());
    }

    /** while another phone drives the robot, which refuses the work log's query, no total of 0 is shown */
    @Test
    public void workLogOfARefusingRobotShowsNoTotal() throws Exception {
        XMPPConnection phone2 = StandInSession.secondPhoneDrives(app, device.getPrivateData().getJid());
        Thread.sleep(500);
        StandInSession.titleRight(controller);
        Activity more = next(controller);
        more.findViewById(R.id.work_log).performClick();
        Activity log = next(more);
        assertTrue(!waitFor(3000, () -> !text(log, R.id.tv_totalmin).isEmpty()));
        phone2.disconnect();
        // the next test finds the robot free again
        assertTrue(waitFor(8000, () -> ask(1000, robot()::GetCleanState) != null));
    }

    /** the first visit shows the guide, whose detail button pages through the guide pictures */
    @Test
    public void firstVisitShowsTheGuide() throws Exception {
        assertEquals(app.getResources().getStringArray(R.array.dn720_guide_first_enter_second_titles)[1], StandInSession.guideSecondTitle());
    }
}
