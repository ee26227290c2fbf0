package com.elnolor.ecosphere.dg726;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dg726.ui.Clean_mode_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Consumables_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.DoNotDisturb_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Rename_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.WorkLog_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.YuYue_Update_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.YuYue_lieBiao_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Yuyue_Add_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Controller_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.FirmwareVersion_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.More_dg726Activity;
import com.elnolor.ecosphere.dg726.ui.Warning_dg726Activity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.util.XmppTool;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Issue 9 for the DG726 (class 130): its controller and settings screens against the stand-in's DG726. */
@RunWith(RobolectricTestRunner.class)
public class Dg726ControllerTest {
    private Application app;
    private Device device;
    private Controller_dg726Activity controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000130000001", "130", "DEEBOT DG726");
        controller = StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(10000, () -> !"- -".equals(text(controller, R.id.current_statue))));
        if (!"h".equals(cleanState().status.getValue())) robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        waitFor(3000, () -> text(controller, R.id.current_statue).equals(app.getString(R.string.random_deebot_state_standby)));
    }

    private EcoAllRobot robot() {
        return DeviceManager.getDevice(device.getPrivateData().getJid()).getmRobot();
    }

    private CleanState cleanState() throws InterruptedException {
        final AtomicReference<CleanState> state = new AtomicReference<>();
        robot().GetCleanState(new EcoRobotResponseListener<CleanState>() {
            @Override
            public void onResult(CleanState s) {
                state.set(s);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        assertTrue(waitFor(5000, () -> state.get() != null));
        return state.get();
    }

    private boolean statusBecomes(int res) throws InterruptedException {
        return waitFor(8000, () -> app.getString(res).equals(text(controller, R.id.current_statue)));
    }

    /** the showing dialog with this message, or null */
    private static Dialog dialogWith(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && message.equals(content(d))) return d;
        return null;
    }

    private static String content(Dialog d) {
        TextView content = d.findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** how many dialogs with this message were shown so far */
    private static int shown(String message) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (message.equals(content(d))) n++;
        return n;
    }

    /** job 1: battery, status and warning row come from the robot; a clean it reports is shown */
    @Test
    public void statusFollowsTheRobotsReports() throws Exception {
        assertTrue(controller.findViewById(R.id.deebot_battery_statues).getLayoutParams().width > 0);
        assertTrue(text(controller, R.id.warn_tip).startsWith(app.getString(R.string.random_deebot_sidebrush_low_hint1)));
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        assertTrue(statusBecomes(R.string.dg726_clean_mode_water_box));
    }

    /** job 1: while another session drives the robot by hand it is occupied; a robot that does not answer is offline */
    @Test
    public void occupiedAndOfflineNotices() throws Exception {
        // the same account on a second phone holds the arrow pad: its own session sends the robot a move
        XMPPConnection phone2 = new XMPPConnection(new ConnectionConfiguration(XmppTool.HOST, XmppTool.PORT, IotService.realm));
        phone2.connect();
        phone2.login(ParamKey.getParam(app, ParamKey.USERIDKEY), "0/phone2/" + ParamKey.getParam(app, ParamKey.USERTOKENKEY), "phone2");
        IQ move = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\"><ctl td=\"Move\"><move action=\"forward\"/></ctl></query>";
            }
        };
        move.setType(IQ.Type.SET);
        move.setTo(device.getPrivateData().getJid());
        phone2.sendPacket(move);
        waitFor(500, () -> false);   // the move reaches the robot before this phone asks it anything
        String occupied = app.getString(R.string.random_deebot_occupied,
                DeviceManager.getDevice(device.getPrivateData().getJid()).getmDeviceInfo().getPrivateData().getNickName() + "(DEEBOT)");
        Controller_dg726Activity again = StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(4000, () -> dialogWith(occupied) != null));
        phone2.disconnect();
        dialogWith(occupied).findViewById(R.id.sure).performClick();
        assertTrue(again.isFinishing());

        Device gone = StandInSession.device("E0000130999999", "130", "DEEBOT DG726");
        StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", gone));
        // no robot answers its pings: the second ping, 90 s after the first, finds it offline
        assertTrue(waitFor(100000, () -> dialogWith(app.getString(R.string.random_deebot_device_offline_hint)) != null));
    }

    /** job 2: auto clean start, pause, resume, then go charge */
    @Test
    public void autoCleanStartsPausesResumesAndGoesCharging() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.dg726_state_pause));
        assertEquals("p", cleanState().status.getValue());
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.charge).performClick();
        StandInSession.idle();
        Dialog ask = dialogWith(app.getString(R.string.dg726_change_mode_tip));
        if (ask != null) ask.findViewById(R.id.sure).performClick();
        assertTrue(waitFor(8000, () -> {
            final AtomicReference<ChargeState> charge = new AtomicReference<>();
            robot().GetChargeState(new EcoRobotResponseListener<ChargeState>() {
                @Override
                public void onResult(ChargeState c) {
                    charge.set(c);
                }

                @Override
                public void onErr(int code, String msg) {
                }
            });
            try {
                return waitFor(3000, () -> charge.get() != null) && charge.get() == ChargeState.GOING;
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** job 3: water level and suction while cleaning; random/planned clean mode */
    @Test
    public void waterSuctionAndCleanModeAreSet() throws Exception {
        controller.findViewById(R.id.auto).performClick();
        assertTrue(statusBecomes(R.string.dg726_clean_mode_water_box));
        controller.findViewById(R.id.tv_daShuiLiang).performClick();
        TextView high = controller.findViewById(R.id.tv_daShuiLiang);
        assertTrue(waitFor(5000, () -> shadowOf(high.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.dg726_da_1));
        controller.findViewById(R.id.strong).performClick();
        assertTrue(waitFor(5000, () -> {
            try {
                return cleanState().speed == CleanSpeed.STRONG;
            } catch (InterruptedException e) {
                return false;
            }
        }));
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

    /** job 4: the arrow pad drives the robot while held and stops it on release */
    @Test
    public void arrowPadDrivesWhileHeld() throws Exception {
        controller.findViewById(R.id.controller_small).performClick();
        StandInSession.idle();
        View up = controller.findViewById(R.id.ctl_top);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        StandInSession.idle();
        assertEquals(app.getString(R.string.random_deebot_state_control), text(controller, R.id.current_statue));
        assertTrue(up.isSelected());
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        StandInSession.idle();
        assertTrue(!up.isSelected());
    }

    /** job 5: the worn side brush pops up once per part and level and is listed in the warnings */
    @Test
    public void wornSideBrushIsWarnedOnceAndListed() throws Exception {
        String worn = app.getString(R.string.random_deebot_sidebrush_low_hint1);
        assertTrue(waitFor(5000, () -> shown(worn) == 1));
        Controller_dg726Activity again = StandInSession.open(Controller_dg726Activity.class, new Intent().putExtra("data", device));
        waitFor(3000, () -> false);
        assertEquals(1, shown(worn));
        again.findViewById(R.id.warn_tip).performClick();
        Warning_dg726Activity warnings = next(again);
        assertTrue(waitFor(3000, () -> ((android.widget.ListView) warnings.findViewById(R.id.warn_listview)).getCount() == 1));
    }

    /** job 6: settings show do-not-disturb; find the robot; five taps on the title show the firmware */
    @Test
    public void settingsFindRobotAndHiddenFirmware() throws Exception {
        controller.title_right(null);
        More_dg726Activity more = next(controller);
        assertTrue(waitFor(5000, () -> !text(more, R.id.tv_block_status).isEmpty()));
        more.findViewById(R.id.locate_robot).performClick();
        assertTrue(waitFor(5000, () -> app.getString(R.string.random_deebot_find_robot_hint).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, more.findViewById(R.id.firmware_version).getVisibility());
        for (int i = 0; i < 6; i++) more.findViewById(R.id.titleContent).performClick();
        assertEquals(View.VISIBLE, more.findViewById(R.id.firmware_version).getVisibility());
        more.findViewById(R.id.firmware_version).performClick();
        FirmwareVersion_dg726Activity firmware = next(more);
        assertTrue(waitFor(5000, () -> text(firmware, R.id.tv_version).endsWith("1.0.0")));
        assertTrue(text(firmware, R.id.tv_SN).contains("E0000130000001"));
    }

    /** job 7: a schedule is added, a clash at the same time is refused, the schedule is edited and deleted */
    @Test
    public void schedulesAreAddedClashCheckedAndDeleted() throws Exception {
        controller.title_right(null);
        More_dg726Activity more = next(controller);
        more.findViewById(R.id.appointment_time).performClick();
        YuYue_lieBiao_dg726Activity list = next(more);
        int minute = (int) (System.currentTimeMillis() / 60000 % 60);
        for (int round = 0; round < 2; round++) {
            list.title_right(null);
            Yuyue_Add_dg726Activity add = next(list);
            waitFor(3000, () -> false);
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

    /** job 8: the work log totals; a consumable is reset; do-not-disturb is switched on with its window; rename */
    @Test
    public void workLogConsumablesDoNotDisturbAndRename() throws Exception {
        controller.title_right(null);
        More_dg726Activity more = next(controller);
        more.findViewById(R.id.work_log).performClick();
        WorkLog_dg726Activity log = next(more);
        assertTrue(waitFor(5000, () -> !text(log, R.id.tv_totalmin).isEmpty()));
        assertTrue(((ListView) log.findViewById(R.id.lv_log)).getCount() > 0);

        more.findViewById(R.id.consumable_timing).performClick();
        Consumables_dg726Activity parts = next(more);
        // the main brush: the worn side brush stays for the warning tests of later runs against the same stand-in
        parts.findViewById(R.id.btn_gunShua).performClick();
        parts.findViewById(R.id.btn_reset).performClick();
        StandInSession.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(8000, () -> "100".equals(text(parts, R.id.tv_remain))));

        more.findViewById(R.id.do_not_disturb).performClick();
        DoNotDisturb_dg726Activity dnd = next(more);
        waitFor(3000, () -> false);
        dnd.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> dnd.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE));
        dnd.onBackPressed();
        assertTrue(waitFor(5000, dnd::isFinishing));
        more.findViewById(R.id.do_not_disturb).performClick();
        DoNotDisturb_dg726Activity again = next(more);
        assertTrue(waitFor(5000, () -> "22:00".equals(text(again, R.id.tv_start))));
        again.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> again.findViewById(R.id.ll_content).getVisibility() == View.GONE));

        more.findViewById(R.id.rename).performClick();
        Rename_dg726Activity rename = next(more);
        String name = "DG726 " + System.currentTimeMillis() % 100000;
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
        assertEquals(app.getResources().getStringArray(R.array.dg726_guide_first_enter_second_titles)[1],
                ((TextView) pages.findViewById(R.id.txt_guide_title)).getText().toString());
    }
}
