package com.elnolor.ecosphere.dn720;

import static com.elnolor.ecosphere.dg726.StandInSession.next;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.dn720.ui.AppointmentActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentAddActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentRepeatActivity;
import com.elnolor.ecosphere.dn720.ui.ConsumablesActivity;
import com.elnolor.ecosphere.dn720.ui.ControllerActivity;
import com.elnolor.ecosphere.dn720.ui.DoNotDisturbActivity;
import com.elnolor.ecosphere.dn720.ui.FirmwareVersionActivity;
import com.elnolor.ecosphere.dn720.ui.MoreActivity;
import com.elnolor.ecosphere.dn720.ui.RenameActivity;
import com.elnolor.ecosphere.dn720.ui.WarningActivity;
import com.elnolor.ecosphere.dn720.ui.WorkLogActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Issue 9 for the DN720 (class 129): its controller, settings and schedule screens against the stand-in's DG720. */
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
        controller = StandInSession.open(ControllerActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(10000, () -> !"- -".equals(text(controller, R.id.current_statue))));
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        waitFor(3000, () -> app.getString(R.string.random_deebot_state_standby).equals(text(controller, R.id.current_statue)));
    }

    private EcoAllRobot robot() {
        return DeviceManager.getDevice(device.getPrivateData().getJid()).getmRobot();
    }

    /** the robot's answer to a query, or null */
    private static <T> T ask(Consumer<EcoRobotResponseListener<T>> query) {
        final AtomicReference<T> answer = new AtomicReference<>();
        query.accept(new EcoRobotResponseListener<T>() {
            @Override
            public void onResult(T t) {
                answer.set(t);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        try {
            waitFor(3000, () -> answer.get() != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return answer.get();
    }

    private boolean robotCleans(CleanType type, CleanStatus status) throws InterruptedException {
        return waitFor(8000, () -> {
            CleanState s = ask(robot()::GetCleanState);
            return s != null && s.type == type && s.status == status;
        });
    }

    private boolean statusBecomes(int res) throws InterruptedException {
        return waitFor(8000, () -> app.getString(res).equals(text(controller, R.id.current_statue)));
    }

    /** confirms the showing dialog that asks this */
    private static void confirm(String message) {
        StandInSession.idle();
        Dialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && message.equals(content(d))) ask = d;
        assertTrue(ask != null);
        ask.findViewById(R.id.sure).performClick();
    }

    private static String content(Dialog d) {
        TextView content = d.findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** job 1: battery icon, status and warning row come from the robot; a clean it reports is shown */
    @Test
    public void statusFollowsTheRobotsReports() throws Exception {
        assertEquals("", text(controller, R.id.battery));
        assertTrue(controller.findViewById(R.id.battery).getBackground() != null);
        assertTrue(text(controller, R.id.warn_tip).startsWith(app.getString(R.string.random_deebot_sidebrush_low_hint1)));
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(R.string.random_deebot_state_clean));
        assertEquals(View.VISIBLE, controller.findViewById(R.id.autoview).getVisibility());
    }

    /** job 2: auto clean start, pause, resume; switching to spot and edge asks first; go charge and cancel */
    @Test
    public void cleanModesSwitchAfterAskingAndChargeIsCancelled() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.random_deebot_state_clean));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.dn720_state_pause));
        assertTrue(robotCleans(CleanType.AUTO, CleanStatus.PAUSED));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(robotCleans(CleanType.AUTO, CleanStatus.CLEANNING));
        assertTrue(statusBecomes(R.string.random_deebot_state_clean));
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
        assertTrue(waitFor(8000, () -> ask(robot()::GetChargeState) == ChargeState.GOING));
        assertTrue(statusBecomes(R.string.random_deebot_state_go_charging));
        controller.findViewById(R.id.charge).performClick();
        assertTrue(waitFor(8000, () -> ask(robot()::GetChargeState) == ChargeState.IDLE));
    }

    /** job 4: the arrow pad drives the robot while held, which ends its clean, and stops it on release */
    @Test
    public void arrowPadDrivesWhileHeld() throws Exception {
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(R.string.random_deebot_state_clean));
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

    /** job 5: the worn side brush pops up once per part and level and is listed in the warnings */
    @Test
    public void wornSideBrushIsWarnedOnceAndListed() throws Exception {
        String worn = app.getString(R.string.random_deebot_sidebrush_low_hint1);
        assertTrue(waitFor(5000, () -> shown(worn) == 1));
        ControllerActivity again = StandInSession.open(ControllerActivity.class, new Intent().putExtra("data", device));
        waitFor(3000, () -> false);
        assertEquals(1, shown(worn));
        again.findViewById(R.id.warn_tip).performClick();
        WarningActivity warnings = next(again);
        assertTrue(waitFor(3000, () -> ((ListView) warnings.findViewById(R.id.warn_listview)).getCount() == 1));
    }

    private static int shown(String message) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (message.equals(content(d))) n++;
        return n;
    }

    /** job 6: settings show do-not-disturb; find the robot; five taps on the title show the firmware */
    @Test
    public void settingsFindRobotAndHiddenFirmware() throws Exception {
        controller.title_right(null);
        MoreActivity more = next(controller);
        assertTrue(waitFor(5000, () -> !text(more, R.id.tv_block_status).isEmpty()));
        more.findViewById(R.id.locate_robot).performClick();
        assertTrue(waitFor(5000, () -> app.getString(R.string.random_deebot_find_robot_hint).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, more.findViewById(R.id.firmware_version).getVisibility());
        for (int i = 0; i < 6; i++) more.findViewById(R.id.titleContent).performClick();
        assertEquals(View.VISIBLE, more.findViewById(R.id.firmware_version).getVisibility());
        more.findViewById(R.id.firmware_version).performClick();
        FirmwareVersionActivity firmware = next(more);
        assertTrue(waitFor(5000, () -> text(firmware, R.id.tv_version).matches(".*\\d+\\.\\d+\\.\\d+")));
        assertTrue(text(firmware, R.id.tv_SN).contains("E0000129000001"));
    }


    /** job 7: a schedule with repeat days picked on the repeat screen is added, listed, then deleted */
    @Test
    public void scheduleWithRepeatDaysIsAddedAndDeleted() throws Exception {
        String jid = device.getPrivateData().getJid();
        AppointmentActivity list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        list.title_right(null);
        AppointmentAddActivity add = next(list);
        waitFor(2000, () -> false);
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

    /** job 8: the work log totals; a consumable is reset; do-not-disturb is switched on with its window; rename */
    @Test
    public void workLogConsumablesDoNotDisturbAndRename() throws Exception {
        controller.title_right(null);
        MoreActivity more = next(controller);
        more.findViewById(R.id.work_log).performClick();
        WorkLogActivity log = next(more);
        assertTrue(waitFor(5000, () -> !text(log, R.id.tv_totalmin).isEmpty()));
        assertTrue(((ListView) log.findViewById(R.id.lv_log)).getCount() > 0);

        more.findViewById(R.id.consumable_timing).performClick();
        ConsumablesActivity parts = next(more);
        // the main brush: the worn side brush stays for the warning tests of later runs against the same stand-in
        parts.findViewById(R.id.btn_gunShua).performClick();
        parts.findViewById(R.id.btn_reset).performClick();
        StandInSession.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(8000, () -> "100".equals(text(parts, R.id.tv_remain))));

        more.findViewById(R.id.do_not_disturb).performClick();
        DoNotDisturbActivity dnd = next(more);
        waitFor(3000, () -> false);
        dnd.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> dnd.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE));
        dnd.onBackPressed();
        assertTrue(waitFor(5000, dnd::isFinishing));
        more.findViewById(R.id.do_not_disturb).performClick();
        DoNotDisturbActivity again = next(more);
        assertTrue(waitFor(5000, () -> "22:00".equals(text(again, R.id.tv_start))));
        again.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> again.findViewById(R.id.ll_content).getVisibility() == View.GONE));

        more.findViewById(R.id.rename).performClick();
        RenameActivity rename = next(more);
        String name = "DN720 " + System.currentTimeMillis() % 100000;
        ((EditText) rename.findViewById(R.id.edit_nickname)).setText(name);
        rename.title_right(null);
        assertTrue(waitFor(5000, rename::isFinishing));
        assertEquals(name, DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceInfo().getPrivateData().getNickName());
    }

    /** job 9: the first visit shows the guide, whose detail button pages through the guide pictures */
    @Test
    public void firstVisitShowsTheGuide() throws Exception {
        Dialog guide = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.detail) != null) guide = d;
        assertTrue(guide != null);
        guide.findViewById(R.id.detail).performClick();
        StandInSession.idle();
        Dialog pages = ShadowDialog.getLatestDialog();
        ((android.support.v4.view.ViewPager) pages.findViewById(R.id.viewpager_guide)).setCurrentItem(1);
        assertEquals(app.getResources().getStringArray(R.array.dn720_guide_first_enter_second_titles)[1],
                ((TextView) pages.findViewById(R.id.txt_guide_title)).getText().toString());
    }
}
