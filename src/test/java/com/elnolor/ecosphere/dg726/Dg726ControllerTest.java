package com.elnolor.ecosphere.dg726;

import static com.elnolor.ecosphere.dg726.StandInSession.ask;
import static com.elnolor.ecosphere.dg726.StandInSession.dialogWith;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dg726.ui.Clean_mode_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.YuYue_Update_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.YuYue_lieBiao_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Yuyue_Add_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Controller_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.More_dg726Activity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Tests for the DG726 (class 130): its controller and settings screens against the stand-in's DG726. */
@RunWith(RobolectricTestRunner.class)
public class Dg726ControllerTest {
    private Application app;
    private Device device;
    private Controller_dg726Activity controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        // the random clean's animation repeats for as long as the robot cleans: frames then run only as the clock
        // moves (waitFor), or idling the looper would never end
        ShadowChoreographer.setPaused(true);
        device = StandInSession.device("E0000130000001", "130", "DEEBOT DG726");
        controller = StandInSession.openController(Controller_dg726Activity.class, device);
        boolean halted = "h".equals(cleanState().status.getValue());
        if (!halted) robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        // the buttons act on the state the screen shows: a stopped clean must show as standby first
        assertTrue(waitFor(halted ? 3000 : 8000, () -> text(controller, R.id.current_statue).equals(app.getString(R.string.random_deebot_state_standby))) || halted);
    }

    private EcoAllRobot robot() {
        return DeviceManager.getDevice(device.getPrivateData().getJid()).getmRobot();
    }

    private CleanState cleanState() {
        CleanState state = ask(5000, robot()::GetCleanState);
        assertTrue(state != null);
        return state;
    }

    /** battery, status and warning row come from the robot; a clean it reports is shown */
    @Test
    public void statusFollowsTheRobotsReports() throws Exception {
        assertTrue(controller.findViewById(R.id.deebot_battery_statues).getLayoutParams().width > 0);
        // the parts' life comes after the status
        assertTrue(waitFor(5000, () -> text(controller, R.id.warn_tip).startsWith(app.getString(R.string.random_deebot_sidebrush_low_hint1))));
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
    }

    /** while another session drives the robot by hand it is occupied; a robot that does not answer is offline */
    @Test
    public void occupiedAndOfflineNotices() throws Exception {
        // the same account on a second phone holds the arrow pad: its own session sends the robot a move
        XMPPConnection phone2 = StandInSession.secondPhoneDrives(app, device.getPrivateData().getJid());
        // the move has reached the robot once it refuses this phone (103); the clock stands meanwhile, so the first
        // screen sends none of its own delayed queries, whose refusal would show the notice there
        AtomicInteger refused = new AtomicInteger();
        for (long end = System.currentTimeMillis() + 15000; refused.get() != 103 && System.currentTimeMillis() < end; StandInSession.idle()) {
            robot().GetBatteryInfo(new EcoRobotResponseListener<String>() {
                @Override
                public void onResult(String s) {
                }

                @Override
                public void onErr(int code, String msg) {
                    refused.set(code);
                }
            });
            Thread.sleep(200);
        }
        assertEquals(103, refused.get());
        String occupied = app.getString(R.string.random_deebot_occupied,
                DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceInfo().getPrivateData().getNickName() + "(DEEBOT)");
        Controller_dg726Activity again = StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(10000, () -> dialogWith(occupied) != null));
        phone2.disconnect();
        dialogWith(occupied).findViewById(R.id.sure).performClick();
        assertTrue(again.isFinishing());

        Device gone = StandInSession.device("E0000130999999", "130", "DEEBOT DG726");
        StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", gone));
        // no robot answers its pings: the second ping, 90 s after the first, finds it offline
        assertTrue(waitFor(100000, () -> dialogWith(app.getString(R.string.random_deebot_device_offline_hint)) != null));
    }

    /** auto clean start, pause, resume, then go charge */
    @Test
    public void autoCleanStartsPausesResumesAndGoesCharging() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dg726_state_pause));
        assertEquals("p", cleanState().status.getValue());
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.charge).performClick();
        StandInSession.idle();
        Dialog ask = dialogWith(app.getString(R.string.dg726_change_mode_tip));
        if (ask != null) ask.findViewById(R.id.sure).performClick();
        // from cleaning (not on the dock) the trip takes the robot's own clock 9-12 s: going, or docked already on a slow box
        assertTrue(waitFor(8000, () -> {
            ChargeState s = ask(3000, robot()::GetChargeState);
            return s == ChargeState.GOING || s == ChargeState.SLOT_CHARGING;
        }));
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
            waitFor(10000, () -> ask(1000, robot()::GetCleanState) != null);
        }
    }

    /** water level and suction while cleaning; random/planned clean mode */
    @Test
    public void waterSuctionAndCleanModeAreSet() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.tv_daShuiLiang).performClick();
        TextView high = controller.findViewById(R.id.tv_daShuiLiang);
        assertTrue(waitFor(5000, () -> shadowOf(high.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.dg726_da_1));
        controller.findViewById(R.id.strong).performClick();
        assertTrue(waitFor(5000, () -> cleanState().speed == CleanSpeed.STRONG));
        controller.title_right(null);
        More_dg726Activity more = next(controller);
        more.findViewById(R.id.tv_qingSaoMoShiQieHuan).performClick();
        Clean_mode_dg726Activity mode = next(more);
        assertTrue(waitFor(5000, () -> Controller_dg726Activity.suiJi_guiHua == 0));
        mode.findViewById(R.id.img_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> Controller_dg726Activity.suiJi_guiHua == 1));
        mode.findViewById(R.id.img_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> Controller_dg726Activity.suiJi_guiHua == 0));
    }

    /** Max that the robot refuses (another phone drives it) is not kept: the next auto clean runs at standard */
    @Test
    public void refusedSuctionIsNotKept() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
        XMPPConnection phone2 = StandInSession.secondPhoneDrives(app, device.getPrivateData().getJid());
        // the other phone's move halts the clean; Max is then refused (103)
        assertTrue(statusBecomes(controller, R.string.random_deebot_state_standby));
        controller.findViewById(R.id.strong).performClick();
        assertTrue(waitFor(5000, () -> app.getString(R.string.random_deebot_set_error).equals(ShadowToast.getTextOfLatestToast())));
        phone2.disconnect();
        assertTrue(waitFor(10000, () -> ask(1000, robot()::GetCleanState) != null));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(waitFor(5000, () -> "s".equals(cleanState().status.getValue())));
        assertEquals(CleanSpeed.STANDARD, cleanState().speed);
    }

    /** the arrow pad drives the robot while held, which ends its clean, and stops it on release */
    @Test
    public void arrowPadDrivesWhileHeld() throws Exception {
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(controller, R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.controller_small).performClick();
        assertTrue(waitFor(3000, () -> controller.findViewById(R.id.ctl_top) != null));
        View up = controller.findViewById(R.id.ctl_top);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(app.getString(R.string.random_deebot_state_control), text(controller, R.id.current_statue));
        assertTrue(up.isSelected());
        StandInSession.idle();   // the move goes out; the robot's halted clean then shows as standby
        assertTrue(waitFor(8000, () -> "h".equals(cleanState().status.getValue())));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        StandInSession.idle();
        assertTrue(!up.isSelected());
    }

    /** the worn side brush pops up once per part and level and is listed in the warnings */
    @Test
    public void wornSideBrushIsWarnedOnceAndListed() throws Exception {
        StandInSession.wornSideBrushIsWarnedOnceAndListed(Controller_dg726Activity.class, device);
    }

    /** settings show do-not-disturb; find the robot; five taps on the title show the firmware */
    @Test
    public void settingsFindRobotAndHiddenFirmware() throws Exception {
        Activity firmware = StandInSession.settingsFindRobotAndHiddenFirmware(controller);
        assertTrue(waitFor(5000, () -> text(firmware, R.id.tv_version).endsWith("1.0.0")));
        assertTrue(text(firmware, R.id.tv_SN).contains("E0000130000001"));
    }

    /** a schedule is added, a clash at the same time is refused, the schedule is edited and deleted */
    @Test
    public void schedulesAreAddedClashCheckedAndDeleted() throws Exception {
        YuYue_lieBiao_dg726Activity list = scheduleList();
        int minute = (int) (System.currentTimeMillis() / 60000 % 60);
        for (int round = 0; round < 2; round++) {
            list.title_right(null);
            Yuyue_Add_dg726Activity add = next(list);
            // the clash check needs the robot's schedules, which the screen reads first
            assertTrue(waitFor(5000, StandInSession::progressClosed));
            ((TimePicker) add.findViewById(R.id.tp_shiJian)).setCurrentHour(5);
            ((TimePicker) add.findViewById(R.id.tp_shiJian)).setCurrentMinute(minute);
            add.title_right(null);
            if (round == 0) {
                assertTrue(waitFor(5000, add::isFinishing));
            } else {
                assertTrue(waitFor(5000, () -> dialogWith(app.getString(R.string.random_deebot_appointment_limit_time)) != null));
            }
        }
        list = StandInSession.open(YuYue_lieBiao_dg726Activity.class, new Intent().putExtra("jid", device.getPrivateData().getJid()));
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(5000, () -> rows.getCount() > 0));
        String time = String.format("5:%02d", minute);
        int at = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (time.equals(((TextView) row.findViewById(R.id.tv_time)).getText().toString())) at = i;
        }
        assertTrue(at >= 0);
        rows.performItemClick(null, at, at);
        YuYue_Update_dg726Activity edit = next(list);
        edit.findViewById(R.id.btn_delete).performClick();
        StandInSession.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.sure) != null) confirm.findViewById(R.id.sure).performClick();
        assertTrue(waitFor(5000, edit::isFinishing));
    }

    /** days picked for a schedule the robot refuses, then cleared again: the schedule saved next repeats on no day */
    @Test
    public void clearedRepeatDaysAreNotSentAfterARefusedSchedule() throws Exception {
        YuYue_lieBiao_dg726Activity list = scheduleList();
        int minute = (int) (System.currentTimeMillis() / 60000 % 60);
        Yuyue_Add_dg726Activity add = null;
        for (int round = 0; round < 2; round++) {
            list.title_right(null);
            add = next(list);
            assertTrue(waitFor(5000, StandInSession::progressClosed));
            ((TimePicker) add.findViewById(R.id.tp_shiJian)).setCurrentHour(3);
            ((TimePicker) add.findViewById(R.id.tp_shiJian)).setCurrentMinute(minute);
            if (round == 1) pickMonday(add);
            add.title_right(null);
            if (round == 0) assertTrue(waitFor(5000, add::isFinishing));
        }
        // the robot refuses a schedule at the time of its one-time schedule; the screen stays
        assertTrue(waitFor(5000, () -> app.getString(R.string.random_deebot_set_error).equals(ShadowToast.getTextOfLatestToast())));
        pickMonday(add);
        assertEquals(app.getString(R.string.dg726_yongBu), text(add, R.id.tv_zhou));
        ((TimePicker) add.findViewById(R.id.tp_shiJian)).setCurrentHour(4);
        add.title_right(null);
        assertTrue(waitFor(5000, add::isFinishing));
        for (Schedule s : ask(5000, robot()::GetSched)) {
            if (s.hour == 4 && s.minute == minute) assertTrue(s.repeat == null || s.repeat.isEmpty());
            if (s.hour == 3 || s.hour == 4) ask(5000, (EcoRobotResponseListener<Object> l) -> robot().DelSched(s.name, l));
        }
    }

    /** the schedule list, reached from the controller's settings */
    private YuYue_lieBiao_dg726Activity scheduleList() throws Exception {
        controller.title_right(null);
        More_dg726Activity more = next(controller);
        more.findViewById(R.id.appointment_time).performClick();
        return next(more);
    }

    /** ticks or unticks Monday on the repeat screen, which hands its days back to the add screen */
    private static void pickMonday(Yuyue_Add_dg726Activity add) throws Exception {
        add.findViewById(R.id.rll_chongFu).performClick();
        Activity days = next(add);
        days.findViewById(R.id.lly_zhouYi).performClick();
        days.onBackPressed();
        shadowOf(add).receiveResult(days.getIntent(), shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
    }

    /** deleting the last schedule from the list's swipe menu shows the empty list */
    @Test
    public void deletingTheLastScheduleShowsTheEmptyList() throws Exception {
        Schedule once = new Schedule();
        once.hour = 2;
        once.name = "" + System.currentTimeMillis();
        once.on = true;
        ask(5000, (EcoRobotResponseListener<Object> l) -> robot().AddSched(once, l));
        YuYue_lieBiao_dg726Activity list = scheduleList();
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(5000, () -> rows.getChildCount() > 0));
        while (rows.getCount() > 0) {
            int count = rows.getCount();
            // swipe the first row to the left and tap the Delete it shows
            long t = SystemClock.uptimeMillis();
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 10, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 350, 10, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10, 0));
            ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
            assertTrue(waitFor(5000, () -> rows.getCount() < count && StandInSession.progressClosed()));
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_wu).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    /** the work log totals; a consumable is reset; do-not-disturb is switched on with its window; rename */
    @Test
    public void workLogConsumablesDoNotDisturbAndRename() throws Exception {
        String name = "DG726 " + System.currentTimeMillis() % 100000;
        StandInSession.workLogConsumablesDoNotDisturbAndRename(controller, name);
        assertEquals(name, DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceInfo().getPrivateData().getNickName());
    }

    /** the first visit shows the guide, whose detail button pages through the guide pictures */
    @Test
    public void firstVisitShowsTheGuide() throws Exception {
        assertEquals(app.getResources().getStringArray(R.array.dg726_guide_first_enter_second_titles)[1], StandInSession.guideSecondTitle());
    }
}
