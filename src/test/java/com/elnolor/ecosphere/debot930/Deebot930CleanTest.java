/*
 * Drives the home screen and the settings screens for one robot, checking each action against the
 * robot's own answers. setUp signs in, builds the home activity through an ActivityController,
 * waits for its status, and stops the robot if it is not in status "h". get turns any
 * listener-based query into a blocking call that fails after 8 s without a result; cleanState and
 * switchOn wrap it to give null instead. landscape, turn, touch, pinch and fingers drive the map:
 * the test clicks a button, applies the landscape configuration itself, draws the map once, then
 * sends one-finger or two-finger MotionEvents.
 */
package com.elnolor.ecosphere.debot930;

import static com.elnolor.ecosphere.dg726.StandInSession.next;
import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.bean.IOTAreaPoint;
import com.elnolor.ecosphere.debot930.ui.EcoCleanGridMap;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.MapBuildStatus;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.Position;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.ListView;
import android.widget.TimePicker;
import com.elnolor.ecosphere.debot930.ui.CleanAppointmentActivity;
import com.elnolor.ecosphere.debot930.ui.ConsumableTimeActivity;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumablesBuylistActivity;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.Schedule;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import android.widget.EditText;
import com.elnolor.ecosphere.debot930.ui.AaronLiPatternActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930WaterActivity;
import com.elnolor.ecosphere.debot930.ui.DeebotWarnActivity;
import com.elnolor.ecosphere.debot930.ui.DuandianCLeanActivity;
import com.elnolor.ecosphere.debot930.ui.IntroduceDialogActivity;
import com.elnolor.ecosphere.debot930.ui.RobotNickNameActivity;
import com.elnolor.ecosphere.debot930.ui.WaterDialogActivity;
import com.elnolor.ecosphere.debot930.ui.WifiMapActivity;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowToast;
import android.app.Application;
import android.content.Intent;

import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.debot930.ui.CleanLogActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930CleanActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930VoiceActivity;
import com.elnolor.ecosphere.debot930.ui.FirmwareVersionActivity;
import com.elnolor.ecosphere.debot930.ui.MoreActivity;
import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.SwitchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

/** Tests for the DR930 (class 115): the map home screen and its settings against the stand-in's DR930. */
@RunWith(RobolectricTestRunner.class)
public class Deebot930CleanTest {
    private Application app;
    private Device device;
    /**
     * Kept so that turn can apply configuration changes to the same home activity the tests click
     * on.
     */
    private ActivityController<Deebot930CleanActivity> controller;
    private Deebot930CleanActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000115000001", "115", "DEEBOT DR930");
        controller = Robolectric.buildActivity(Deebot930CleanActivity.class,
                new Intent(app, Deebot930CleanActivity.class).putExtra("data", device)).setup();
        home = controller.get();
        // Lets posted work run, then waits up to 15 s for the status text that shows the robot's
        // state was read.
        StandInSession.idle();
        assertTrue(waitFor(15000, () -> !text(home, R.id.deebot_statues).isEmpty()));
        // A robot not in status "h" is stopped without a listener. The wait below holds each test
        // back until the screen's status text reads the STOP string.
        if (!"h".equals(get(robot()::GetCleanState).status.getValue())) {
            robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
            // the buttons act on the work mode the screen holds: it takes the halt in with the charge state after it
            assertTrue(waitFor(8000, () -> app.getString(R.string.STOP).equals(text(home, R.id.deebot_statues))));
        }
    }

    /**
     * Looked up again on every call through DR930Manager for this app and device, instead of being
     * cached in a field.
     */
    private EcoAllRobot robot() {
        return DR930Manager.getDR930(app, device).robot;
    }

    /**
     * Any robot query that takes a listener fits here as a lambda or method reference, so get can
     * wrap them all.
     */
    private interface Call<T> {
        void send(EcoRobotResponseListener<T> listener);
    }

    /** the robot's clean state, or null while it does not answer */
    private CleanState cleanState() {
        // An AssertionError from get's wait and an interrupt both become null, so polling
        // conditions treat a missing answer as "not yet".
        try {
            return get(robot()::GetCleanState);
        } catch (InterruptedException | AssertionError e) {
            return null;
        }
    }

    /** clicks the button that asks for the landscape map, turns the screen as the host does, and draws the map once */
    private EcoCleanGridMap landscape(int button) throws Exception {
        // Waits up to 15 s for the two rooms and the virtual-wall map set to load before any map
        // button is pressed.
        assertTrue(waitFor(15000, () -> home.getCleanMapData().vAreaList.size() == 2 && home.getCleanMapData().vituralWallmapSet != null));
        // with the first map the screen asks the clean state again and then the charger's place; that state's answer
        // ends any room picking, so it is let in first
        assertTrue(waitFor(8000, () -> home.getCleanMapData().getChargePosition() != null));
        home.findViewById(button).performClick();
        // The click only requests landscape; turn then applies it, because the request alone does
        // not rotate a Robolectric activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        turn("+land");
        // Read from the home activity after the configuration change, so the map view is the one
        // now laid out.
        EcoCleanGridMap map = home.getmDeebotMap();
        assertTrue(waitFor(8000, () -> map.isShown() && map.getWidth() > 0));
        // One draw into an offscreen bitmap of the view's size runs the map's drawing before any
        // touch.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        return map;
    }

    private void turn(String orientation) throws Exception {
        // A qualifier string such as "+land" or "+port" changes only the orientation of the
        // current configuration.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
        // The condition never holds, so a full second passes after the change.
        waitFor(1000, () -> false);
    }

    /** one finger on the map view: down at the first point, through the others, up at the last */
    public static void touch(View v, float... xy) {
        // All events share the down time t. Each pair of floats is one point, so an odd count or
        // fewer than two values fails with an index error.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step by 20 ms per float index. For four points, the down and the moves
            // fall at t, t+40, t+80 and t+120.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20L, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // The up repeats the last point at t plus 20 ms per float, t+160 for four points. With a
        // single point the gesture is a tap.
        MotionEvent up = MotionEvent.obtain(t, t + xy.length * 20L, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
        v.dispatchTouchEvent(up);
        up.recycle();
    }

    /** the robot's answer to one query */
    private static <T> T get(Call<T> call) throws InterruptedException {
        final AtomicReference<T> result = new AtomicReference<>();
        call.send(new EcoRobotResponseListener<T>() {
            @Override
            public void onResult(T value) {
                result.set(value);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        // onErr stores nothing, so an error answer and no answer both fail here after 8 s; a null
        // result fails too.
        assertTrue(waitFor(8000, () -> result.get() != null));
        return result.get();
    }

    /** the home screen loads the robot's map (floor cells of its flat), battery and status */
    @Test
    public void homeShowsTheRobotsMap() throws Exception {
        assertTrue(waitFor(15000, () -> {
            MapInfo map = home.getCleanMapData().getMapInfo();
            return map != null && map.buffer != null && map.buffer[400][400] == 1;
        }));
        // A width above zero shows that the battery bar has been sized from the loaded state.
        assertTrue(home.findViewById(R.id.deebot_battery_statues).getLayoutParams().width > 0);
    }

    /** auto clean starts and pauses from the bottom button; return to dock sends the robot home */
    @Test
    public void autoCleanAndReturnToDock() throws Exception {
        home.findViewById(R.id.deebot_auto).performClick();
        // The robot is asked, not the screen: after the auto button it must report type AUTO with
        // status "s".
        assertTrue(waitFor(8000, () -> {
            try {
                CleanState s = get(robot()::GetCleanState);
                return s.type == CleanType.AUTO && "s".equals(s.status.getValue());
            } catch (InterruptedException e) {
                return false;
            }
        }));
        home.findViewById(R.id.deebot_return).performClick();
        // Return to dock is checked as the robot's status coming back to "h".
        assertTrue(waitFor(8000, () -> {
            try {
                return "h".equals(get(robot()::GetCleanState).status.getValue());
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** the settings show do-not-disturb and the firmware; the firmware screen shows the version */
    @Test
    public void settingsAndFirmwareVersion() throws Exception {
        home.findViewById(R.id.eco_action_more).performClick();
        MoreActivity more = next(home);
        // The typed lambda parameter fixes get's T as String, since GetVersion also takes a first
        // argument and cannot be a plain method reference here.
        String version = get((EcoRobotResponseListener<String> l) -> robot().GetVersion("", l));
        assertTrue(waitFor(8000, () -> version.equals(text(more, R.id.app_version))));
        // The expected text follows the robot's BLOCK switch: switch_on when it is on,
        // dr930_closed when it is off.
        assertEquals(app.getString(get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.BLOCK, l))
                ? R.string.switch_on : R.string.dr930_closed), text(more, R.id.tv_is_disturb));
        more.findViewById(R.id.rly_FirmwareVersion).performClick();
        FirmwareVersionActivity firmware = next(more);
        // The firmware screen's version text has to contain the version the robot reports.
        assertTrue(waitFor(8000, () -> text(firmware, R.id.version_number).contains(version)));
    }

    /** the clean log shows the robot's totals */
    @Test
    public void cleanLogShowsTotals() throws Exception {
        CleanLogActivity log = StandInSession.open(CleanLogActivity.class, new Intent().putExtra("data", device));
        // The expected count is the robot's GetCleanSum total as a decimal string.
        String count = String.valueOf(get(robot()::GetCleanSum).count);
        assertTrue(waitFor(8000, () -> count.equals(text(log, R.id.tv_ciShu))));
        // Accepts forms such as "45 min", "2h 5m" or "3h"; the text itself is the failure message.
        assertTrue(text(log, R.id.tv_shi), text(log, R.id.tv_shi).matches("\\d+ min|\\d+h \\d+m|\\d+h"));
    }

    /** the voice switch turns the robot's silent mode over */
    @Test
    public void voiceSwitchTogglesSilentMode() throws Exception {
        // The silent switch is read before the screen opens, so the check below only needs the new
        // value to differ.
        boolean silent = get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.SILENT, l));
        Deebot930VoiceActivity voice = StandInSession.open(Deebot930VoiceActivity.class, new Intent().putExtra("data", device));
        // the switch flips the state the screen has read
        assertTrue(waitFor(8000, StandInSession::progressClosed));
        voice.findViewById(R.id.img_switch).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                // One press has to leave SILENT opposite to the value read before.
                return get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.SILENT, l)) != silent;
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** two fingers on one line at height y: the first stays at x0 while the second moves from x1 to x2, then both lift */
    private static void pinch(View v, float y, float x0, float x1, float x2) {
        // Pointer index 1 shifted into the action bits marks the second finger on the pointer-down
        // and pointer-up events.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // First finger down, second down at x1, second moved to x2, second up, first up; the first
        // finger stays at x0 throughout.
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, y, x0));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, y, x0, x1));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, y, x0, x2));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, y, x0, x2));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, y, x0));
    }

    private static MotionEvent fingers(int action, float y, float... xs) {
        // Pointer ids equal their index, from 0 to xs.length - 1, and all fingers share the height
        // y.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta and button state are 0, precision is 1 on
        // both axes, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** a room picked on the landscape map zoomed in two times is cleaned; back in portrait the room button pauses and resumes it */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the canvas keeps the zoom, as the device's does
    public void roomCleanOfAPickedRoom() throws Exception {
        EcoCleanGridMap map = landscape(R.id.deebot_erea);
        // the screen turns room picking on 300 ms after it shows the map
        assertTrue(waitFor(8000, () -> map.isSelectArea));
        IOTAreaPoint bedroom = home.getCleanMapData().vAreaList.get(1);
        float x = 0, y = 0;
        // Adds a quarter of each phone-space point of the room at index 1. For corners (0,0),
        // (100,0), (100,80) and (0,80) the sum is their centre, (50,40).
        for (Position p : home.getCleanMapData().convertPhonePosition(bedroom.getPoints())) {
            x += p.x / 4;
            y += p.y / 4;
        }
        // the fingers spread from 100 to 200 px: the map doubles about the view's centre
        pinch(map, map.getHeight() / 2f, 20, 120, 220);
        // Draws again so the canvas takes the new zoom before the tap.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // two touch-downs within 500 ms would reset the zoom
        waitFor(1000, () -> false);
        // Doubling about the centre moves a point x to W/2 + 2(x - W/2) = 2x - W/2. For an 800 px
        // wide view and x = 300, the tap lands at 200.
        touch(map, 2 * x - map.getWidth() / 2f, 2 * y - map.getHeight() / 2f);
        home.findViewById(R.id.save_right_ok).performClick();
        assertTrue(waitFor(8000, () -> {
            CleanState s = cleanState();
            // The robot has to report a running SPOT_AREA clean of exactly one room, whose id is
            // the picked room's map id.
            return s != null && s.type == CleanType.SPOT_AREA && "s".equals(s.status.getValue())
                    && s.mids != null && s.mids.length == 1 && s.mids[0] == bedroom.getMapId();
        }));
        // Starting the clean has already asked for portrait; turn applies it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        turn("+port");
        // Back in portrait, the home's work status has to turn to EREA_CLEAN before the room
        // button is pressed.
        assertTrue(waitFor(8000, () -> home.getCleanMapData().currentWorkStatus == Clean930MapData.WorkStatus.EREA_CLEAN));
        // The first press must give robot status "p" and screen mode CLEAN_PAUSE; the second press
        // must bring status "s" back.
        home.findViewById(R.id.deebot_erea).performClick();
        assertTrue(waitFor(8000, () -> cleanState() != null && "p".equals(cleanState().status.getValue())));
        assertTrue(waitFor(8000, () -> home.getCleanMapData().getAppWorkMode() == AppWorkMode.CLEAN_PAUSE));
        home.findViewById(R.id.deebot_erea).performClick();
        assertTrue(waitFor(8000, () -> cleanState() != null && "s".equals(cleanState().status.getValue())));
    }

    /** a rectangle drawn on the landscape map is cleaned twice over */
    @Test
    public void customRectangleCleanedTwice() throws Exception {
        EcoCleanGridMap map = landscape(R.id.deebot_point);
        // Enters drawing mode, then makes one drag from (500,200) through two points to (700,400).
        home.findViewById(R.id.start_draw_btn).performClick();
        touch(map, 500, 200, 550, 250, 600, 300, 700, 400);
        home.findViewById(R.id.clean_times).performClick();
        // The cleaning-times popup is the latest popup window; its time_2 entry asks for two
        // passes.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.time_2).performClick();
        home.findViewById(R.id.save_right_ok).performClick();
        assertTrue(waitFor(8000, () -> {
            CleanState s = cleanState();
            // deep must be 2 for the two passes, and the rectangle must come back as two corners,
            // the first with the smaller x.
            return s != null && s.type == CleanType.SPOT_AREA && "s".equals(s.status.getValue()) && s.deep == 2
                    && s.point != null && s.point.length == 2 && s.point[0].x < s.point[1].x;
        }));
    }

    /** on the map page a drawn wall is added and deleted on the robot, then the map is reset */
    @Test
    public void virtualWallAndMapReset() throws Exception {
        // The robot's wall count before the test; a null map list counts as zero.
        MapSet before = get(robot()::RefreshVWall);
        int walls = before.maps == null ? 0 : before.maps.size();
        EcoCleanGridMap map = landscape(R.id.manage_map_btn);
        home.findViewById(R.id.deebot_virtualwall_layout).performClick();
        home.findViewById(R.id.virtualwall_rect).performClick();
        // Draws a wall from (500,200) to (700,400) in rectangle mode.
        touch(map, 500, 200, 550, 250, 600, 300, 700, 400);
        // Taps one getImage(4) width to the left of (600,300); the robot must then report one wall
        // more than before.
        touch(map, 600 - home.getCleanMapData().getImage(4).getWidth(), 300);
        assertTrue(waitFor(8000, () -> {
            try {
                return get(robot()::RefreshVWall).maps.size() == walls + 1;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        home.findViewById(R.id.virtualwall_delbtn).performClick();
        // In delete mode, a tap at (600,300), inside the drawn wall, has to bring the count back
        // to where it started.
        touch(map, 600, 300);
        assertTrue(waitFor(8000, () -> {
            try {
                MapSet after = get(robot()::RefreshVWall);
                return (after.maps == null ? 0 : after.maps.size()) == walls;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        home.findViewById(R.id.deebot_virtualwall_layout).performClick();
        // Reset map is reached by pressing the virtual wall layout again.
        home.findViewById(R.id.reset_map_layout).performClick();
        // the dialog asks before the reset (or warns while the screen still holds a cleaning); the toast tells it is done
        String asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is either the reset question or the working_reset_mapdata warning; the text
        // is shown on failure.
        assertTrue(asked, asked.equals("Reset the map? Rooms and virtual boundaries will be deleted.")
                || asked.equals(app.getString(R.string.working_reset_mapdata)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(8000, () -> "The map has been reset".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(8000, () -> {
            try {
                // After the reset, the robot's map status must be anything but BUILT.
                return get(robot()::GetMapSt).mapStatus != MapBuildStatus.BUILT;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        // the next clean builds the map again
        robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null);
        // Waits up to 20 s for the clean started above to bring the map status back to BUILT.
        assertTrue(waitFor(20000, () -> {
            try {
                return get(robot()::GetMapSt).mapStatus == MapBuildStatus.BUILT;
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** a confirmed reset renews the side brush on the robot and the screen shows 100 %; buy opens the shop list */
    @Test
    public void consumableResetAndBuy() throws Exception {
        ConsumableTimeActivity life = StandInSession.open(ConsumableTimeActivity.class,
                new Intent().putExtra("data", device).putExtra("page", 0));
        assertTrue(waitFor(8000, () -> !text(life, R.id.tv_Residue_Day).isEmpty()));
        life.findViewById(R.id.btn_fuWeiHaoCai).performClick();
        // The reset goes through only after the confirm dialog's sure button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(8000, () -> "100".equals(text(life, R.id.tv_Residue_Day))));
        ComponentLifespan side = get((EcoRobotResponseListener<ComponentLifespan> l) -> robot().GetLifeSpan(ComponentType.SIDEBRUSH, l));
        // Left equal to total on the robot shows that the side brush was renewed.
        assertEquals(side.total, side.left);
        assertTrue(waitFor(8000, () -> life.findViewById(R.id.btn_buy).isShown()));
        life.findViewById(R.id.btn_buy).performClick();
        // The buy button must start ConsumablesBuylistActivity, as read from the shadow's record
        // of started activities.
        assertEquals(ConsumablesBuylistActivity.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());
    }

    /** a schedule added at 9:30 on Mondays reaches the robot, its switch turns it off, and its edit page deletes it */
    @Test
    public void scheduleAddSwitchAndDelete() throws Exception {
        Schedule left = schedule();   // from a run that stopped half-way
        // Deletes any 9:30 schedule left by an earlier run, since the checks below find the
        // schedule by its time.
        if (left != null) get((EcoRobotResponseListener<Object> l) -> robot().DelSched(left.name, l));
        CleanAppointmentActivity plans = StandInSession.open(CleanAppointmentActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(8000, () -> plans.findViewById(R.id.add_plan) != null));
        plans.findViewById(R.id.add_plan).performClick();
        StandInSession.idle();
        TimePicker time = plans.findViewById(R.id.timeP_start);
        // 9:30 is the time that schedule() looks for on the robot.
        time.setHour(9);
        time.setMinute(30);
        plans.findViewById(R.id.rly_select).performClick();
        StandInSession.idle();
        View days = plans.getSupportFragmentManager().findFragmentById(R.id.frag).getView();
        ListView dayList = days.findViewById(R.id.pur_listview);
        // Picks position 1 of the day list; the check after saving expects Monday among the repeat
        // days.
        dayList.performItemClick(null, 1, 1);
        // The back button's id comes from com.example.ecosphere.R, not from the app's R.
        days.findViewById(com.example.ecosphere.R.id.back).performClick();
        StandInSession.idle();
        plans.findViewById(R.id.save).performClick();
        // Each call to schedule() queries the robot again; the new schedule must be on, repeat on
        // Monday and be an AUTO clean.
        assertTrue(waitFor(8000, () -> schedule() != null && schedule().on && schedule().repeat.contains(Day.MONDAY)
                && schedule().type == CleanType.AUTO));
        ListView list = plans.findViewById(R.id.listView);
        assertTrue(waitFor(8000, () -> list.isShown() && list.getAdapter() != null && list.getCount() > 0));
        int row = 0;
        while (((Schedule) list.getAdapter().getItem(row)).hour != 9) row++;
        // The row is built through the adapter with no view to reuse, and its switch is clicked on
        // that built view.
        View rowView = list.getAdapter().getView(row, null, list);
        rowView.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(8000, () -> schedule() != null && !schedule().on));
        // Clicking the item opens its edit page, where delete_appointment_tv removes it.
        list.performItemClick(rowView, row, row);
        StandInSession.idle();
        plans.findViewById(R.id.delete_appointment_tv).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                // The robot must return a list that has no 9:30 entry.
                return get(robot()::GetSched) != null && schedule() == null;
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** the robot's schedule at 9:30, or null */
    private Schedule schedule() {
        try {
            // Returns the first schedule at 9:30. An interrupt gives null, while a failed query
            // fails the test through get.
            for (Schedule s : get(robot()::GetSched)) if (s.hour == 9 && s.minute == 30) return s;
        } catch (InterruptedException e) {
            return null;
        }
        return null;
    }

    /** the warnings list shows each warning, and a worn part's row opens its consumable page */
    @Test
    public void warningsListOpensTheWornPart() throws Exception {
        // Two warnings; the second, SIDE_BRUSH_EXHAUSTED, is the worn part.
        ArrayList<DeviceErr> errs = new ArrayList<>(Arrays.asList(DeviceErr.HOST_HANG, DeviceErr.SIDE_BRUSH_EXHAUSTED));
        DeebotWarnActivity warn = StandInSession.open(DeebotWarnActivity.class,
                new Intent().putExtra("data", device).putExtra("devicelist", errs));
        ListView list = warn.findViewById(R.id.warn_listview);
        assertEquals(2, list.getCount());
        // Clicking the row at index 1 must start ConsumableTimeActivity on page 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(warn).getNextStartedActivity();
        assertEquals(ConsumableTimeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("page", -1));
    }

    /** do-not-disturb on/off and its start time, resume after recharge, and mop water level 4 with its guide */
    @Test
    public void doNotDisturbBreakpointAndWaterLevel() throws Exception {
        boolean block = get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.BLOCK, l));
        AaronLiPatternActivity dnd = StandInSession.open(AaronLiPatternActivity.class, new Intent().putExtra("data", device));
        // the switch flips the state the screen has read; once on, the picker starts from the window it read
        assertTrue(waitFor(8000, StandInSession::progressClosed));
        dnd.findViewById(R.id.lly_kaiGuan).performClick();
        // The first press must turn BLOCK opposite to the value read before.
        assertTrue(waitFor(8000, () -> switchOn(SwitchType.BLOCK) == !block && StandInSession.progressClosed()));
        // If BLOCK was on, the first press turned it off, so a second press turns it back on; the
        // wait below needs it on with the start row shown.
        if (block) dnd.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(8000, () -> switchOn(SwitchType.BLOCK) == Boolean.TRUE && dnd.findViewById(R.id.rly_start).isShown()
                && StandInSession.progressClosed()));
        dnd.findViewById(R.id.rly_start).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(21);
        picker.findViewById(R.id.picker_ok).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                return get(robot()::GetBlockTime).startHour == 21;
            } catch (InterruptedException e) {
                return false;
            }
        }));

        boolean resume = switchOn(SwitchType.BREAKPOINT_CONTINUE);
        DuandianCLeanActivity breakpoint = StandInSession.open(DuandianCLeanActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(8000, StandInSession::progressClosed));
        breakpoint.findViewById(R.id.lly_kaiGuan).performClick();
        // One press of the breakpoint switch must turn BREAKPOINT_CONTINUE opposite to the value
        // read before.
        assertTrue(waitFor(8000, () -> switchOn(SwitchType.BREAKPOINT_CONTINUE) == !resume));

        Deebot930WaterActivity water = StandInSession.open(Deebot930WaterActivity.class, new Intent().putExtra("data", device));
        // the level read from the robot would replace a pick made before it came
        assertTrue(waitFor(8000, StandInSession::progressClosed));
        ListView levels = water.findViewById(R.id.pur_listview);
        // Position 3 of the level list, counted from 0, is level 4, which the robot must then
        // report.
        levels.performItemClick(null, 3, 3);
        water.findViewById(R.id.ok_btn).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                return get(robot()::GetWaterPermeability) == 4;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        water.findViewById(R.id.water_link).performClick();
        WaterDialogActivity guide = StandInSession.next(water);
        // The guide opened from the water link must have four pages.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.vPager)).getAdapter().getCount());
    }

    /**
     * Gives null when the robot does not answer within 8 s or the thread is interrupted, so the
     * polling conditions can keep trying.
     */
    private Boolean switchOn(SwitchType type) {
        try {
            return get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(type, l));
        } catch (InterruptedException | AssertionError e) {
            return null;
        }
    }

    /** the update waits for the dock (low-battery/charging tip), then the robot updates and the screen shows the result */
    @Test
    public void firmwareUpdateAfterTheChargingCheck() throws Exception {
        // off the dock: a clean started and stopped leaves the robot standing
        get((EcoRobotResponseListener<Object> l) -> robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, l));
        get((EcoRobotResponseListener<Object> l) -> robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, l));
        FirmwareVersionActivity firmware = StandInSession.open(FirmwareVersionActivity.class, new Intent().putExtra("data", device));
        String version = get((EcoRobotResponseListener<String> l) -> robot().GetVersion("", l));
        assertTrue(waitFor(8000, () -> firmware.findViewById(R.id.update_btn).isShown()));
        // The first press, with the robot off its dock, must bring up the uodate_error_lowbattery
        // tip.
        firmware.findViewById(R.id.update_btn).performClick();
        // the not-charging tip, not the progress
        String notCharging = app.getString(R.string.uodate_error_lowbattery);
        assertTrue(waitFor(8000, () -> StandInSession.dialogWith(notCharging) != null));
        // Closes the tip found by its text; the robot is then sent to charge.
        StandInSession.dialogWith(notCharging).dismiss();
        get((EcoRobotResponseListener<Object> l) -> robot().Charge(true, l));
        // Waits up to 30 s for the robot to report SLOT_CHARGING before the update is tried again.
        assertTrue(waitFor(30000, () -> {
            try {
                return get(robot()::GetChargeState) == ChargeState.SLOT_CHARGING;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        firmware.findViewById(R.id.update_btn).performClick();
        // Waits up to 40 s for the new version text, containing a dot, to show while update_layout
        // is hidden.
        assertTrue(waitFor(40000, () -> text(firmware, R.id.new_version_text).contains(".") && firmware.findViewById(R.id.new_version_text).isShown()
                && !firmware.findViewById(R.id.update_layout).isShown()));
        // The version the robot reports afterwards must differ from the one read before the
        // update.
        assertTrue(!version.equals(get((EcoRobotResponseListener<String> l) -> robot().GetVersion("", l))));
        // the robot now runs the version it was offered: the screen offers no update again
        FirmwareVersionActivity again = StandInSession.open(FirmwareVersionActivity.class, new Intent().putExtra("data", device));
        // Waits until either view shows, then requires the version text to show and the update
        // button not to.
        assertTrue(waitFor(8000, () -> again.findViewById(R.id.new_version_text).isShown() || again.findViewById(R.id.update_btn).isShown()));
        assertTrue(again.findViewById(R.id.new_version_text).isShown() && !again.findViewById(R.id.update_btn).isShown());
    }

    /** the Wi-Fi map shows signal cells, find-the-robot answers, and a new name reaches the cloud's list */
    @Test
    public void wifiMapFindAndRename() throws Exception {
        WifiMapActivity wifi = StandInSession.open(WifiMapActivity.class, new Intent().putExtra("data", device));
        // the screen's progress closes once the signal map is loaded and laid out
        assertTrue(waitFor(15000, () -> !AnimationDialog.myDislog.getDialog().isShowing()));
        MoreActivity more = StandInSession.open(MoreActivity.class, new Intent().putExtra("data", device));
        // The rly_xunZhaoZhuJi row must produce the deebot_responding toast.
        more.findViewById(R.id.rly_xunZhaoZhuJi).performClick();
        assertTrue(waitFor(8000, () -> app.getString(R.string.deebot_responding).equals(ShadowToast.getTextOfLatestToast())));
        RobotNickNameActivity rename = StandInSession.open(RobotNickNameActivity.class, new Intent().putExtra("data", device));
        // The last three digits of the clock, for example 456 at a time ending in 123456, vary the
        // name between runs.
        String nick = "Hall " + System.currentTimeMillis() % 1000;
        ((EditText) rename.findViewById(R.id.edit_nickname)).setText(nick);
        rename.findViewById(R.id.save).performClick();
        assertTrue(waitFor(8000, rename::isFinishing));
        // Reads the cloud's device list through the same get helper, with IOTClient's
        // GetDeviceList as the query.
        ArrayList<IOTDeviceInfo> list = get(IOTClient.getInstance(app)::GetDeviceList);
        boolean renamed = false;
        // The serial is matched ignoring case and the nickname exactly; one matching entry is
        // enough.
        for (IOTDeviceInfo d : list) renamed |= "E0000115000001".equalsIgnoreCase(d.sn) && nick.equals(d.nickName);
        assertTrue(renamed);
    }

    /** the intro opens once on the home screen and its fourth tap closes it */
    @Test
    public void introPagesOnce() throws Exception {
        // The intro is the activity that the home started during setUp.
        IntroduceDialogActivity intro = StandInSession.next(home);
        // Three taps on update_layout leave the intro open; the fourth finishes it.
        for (int page = 0; page < 3; page++) intro.findViewById(R.id.update_layout).performClick();
        assertTrue(!intro.isFinishing());
        intro.findViewById(R.id.update_layout).performClick();
        assertTrue(intro.isFinishing());
        Deebot930CleanActivity again = StandInSession.open(Deebot930CleanActivity.class, new Intent().putExtra("data", device));
        // A second home opened after that starts no activity, so the intro is not shown again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
