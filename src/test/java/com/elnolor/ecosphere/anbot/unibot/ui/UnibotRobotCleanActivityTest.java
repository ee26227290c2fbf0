/*
 * Robolectric tests drive the Unibot clean screen, the settings page it shows as a fragment in
 * android.R.id.content, the screens that page's rows start, and the full-screen map. open() starts
 * the activity through RobotLink.start and keeps the controller for tearDown. settings() answers
 * MapInfo and opens the page, and row() taps one of its rows and takes the next started screen.
 * tap() and touch() send real touch events through the window, find() looks a view up by type, and
 * save() sets the schedule wheels and saves. Sent commands are checked with assertSent, and
 * answers are fed in with reply.
 */
package com.elnolor.ecosphere.anbot.unibot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.AppointmentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.AppointmentAddActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.AppointmentRepeatActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.BreakPointContentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.ConsumablesActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.HomeEnvironmentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.NotDisturbModeActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.WorkLogActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.kankan.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Unibot cleaner's screen (class 127 without a group child), opened as MainPageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnibotRobotCleanActivityTest {
    private RobotLink robot;
    /**
     * Set by open(); tearDown passes it to RobotLink.close after every test.
     */
    private ActivityController<UnibotRobotCleanActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000127000001@127.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        RobotLink.close(controller);
    }

    private UnibotRobotCleanActivity open() {
        controller = RobotLink.start(UnibotRobotCleanActivity.class, robot.device("127"));
        return controller.get();
    }

    @Test
    public void mapAndStateAreFetched() {
        UnibotRobotCleanActivity a = open();
        robot.assertSent("td=\"GetMapInfo\"");
        // On opening, the screen asks for the map info and sets the robot's time before any answer
        // comes.
        robot.assertSent("td=\"SetTime\"");
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        // A MapInfo answer naming map 1 makes the screen pull that map by its mid.
        robot.assertSent("td=\"PullMap\"", "mid=\"1\"");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Clean\" act=\"Auto\"/>");
        // A Clean/Auto push sets the status line to the deebot_auto text.
        assertEquals(a.getString(R.string.deebot_auto), ((TextView) a.findViewById(R.id.deebot_statues)).getText().toString());
    }

    @Test
    public void autoCleanAndReturnAreSent() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        // The robot reports that it is charging before the auto button is tapped.
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
        a.findViewById(R.id.deebot_auto).performClick();
        robot.assertSent("<clean type=\"auto\"");
    }

    @Test
    public void returnToChargeAndMapBuildingAreSent() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"0\"/>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Stop\" act=\"Stop\"/>");
        a.findViewById(R.id.deebot_return).performClick();
        robot.assertSent("<charge type=\"go\"/>");
        // IfHaveMap comes back as fail before create_map is tapped, and building the map then goes
        // out as an auto clean.
        robot.reply("<ctl td=\"IfHaveMap\" ret=\"fail\"/>");
        a.findViewById(R.id.create_map).performClick();
        robot.assertSent("<clean type=\"auto\"");
    }

    /** the settings page the clean screen opens, and the screen one of its rows starts */
    private android.view.View settings(UnibotRobotCleanActivity a) {
        // MapInfo is answered before the more button is tapped, and the page is read back from the
        // fragment that now sits in android.R.id.content.
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        a.findViewById(R.id.eco_action_more).performClick();
        RobotLink.idle();
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /**
     * Taps rowId on a freshly opened settings page and returns the screen of type screen that the
     * tap started.
     */
    private <T extends Activity> T row(UnibotRobotCleanActivity a, int rowId, Class<T> screen) {
        settings(a).findViewById(rowId).performClick();
        return RobotLink.next(a, screen);
    }

    @Test
    public void workLogIsListed() {
        WorkLogActivity w = row(open(), R.id.Job_log, WorkLogActivity.class);
        robot.assertSent("td=\"GetLog\"");
        robot.reply("<ctl td=\"Log\" ret=\"ok\" time=\"2026-12-15 09:05\" evt=\"0\"/>");
        assertEquals(1, ((ListView) w.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aConsumableIsReadAndReset() {
        ConsumablesActivity c = row(open(), R.id.Consumable_timing, ConsumablesActivity.class);
        // The page asks for the side brush's lifespan when it opens; choosing the side brush,
        // resetting and confirming sends 100.
        robot.assertSent("td=\"GetLifeSpan\"", "type=\"SideBrush\"");
        c.findViewById(R.id.side_brush_consumables).performClick();
        c.findViewById(R.id.reset_consumables).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"SetLifeSpan\"", "type=\"SideBrush\"", "val=\"100\"");
    }

    @Test
    public void theConsumablesPageHasItsTitleAndBackClosesIt() {
        ConsumablesActivity c = row(open(), R.id.Consumable_timing, ConsumablesActivity.class);
        java.util.ArrayList<android.view.View> title = new java.util.ArrayList<>();
        // Exactly one view under the content frame carries the consumable_warning text, and that
        // view is the title.
        c.findViewById(android.R.id.content).findViewsWithText(title, c.getString(R.string.consumable_warning), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        tap(((android.view.ViewGroup) title.get(0).getParent()).getChildAt(0)); // Back, left of the title
        assertTrue(c.isFinishing());
    }

    @Test
    public void homeEnvironmentSetsTheWallSensor() {
        HomeEnvironmentActivity h = row(open(), R.id.homeSetText, HomeEnvironmentActivity.class);
        robot.assertSent("td=\"GetSensitivity\"");
        ((android.widget.RadioButton) h.findViewById(R.id.wall_dark)).setChecked(true);
        robot.assertSent("td=\"SetSensitivity\"", "v=\"99\"");
    }

    @Test
    public void breakpointResumeIsSwitched() {
        BreakPointContentActivity b = row(open(), R.id.rl_breakpoint_continue, BreakPointContentActivity.class);
        b.findViewById(R.id.alarmOpenToggle).performClick();
        // Switching on sends GoOnClean with on=1, and the toggle shows selected once the robot
        // echoes it.
        robot.assertSent("td=\"SetOnOff\"", "t=\"GoOnClean\"", "on=\"1\"");
        robot.reply("<ctl td=\"SetOnOff\" ret=\"ok\" t=\"GoOnClean\" on=\"1\"/>");
        assertTrue(b.findViewById(R.id.alarmOpenToggle).isSelected());
        b.onBackPressed(); // the state goes back to the settings page as the screen finishes
        // The fallback 2 differs from both 0 and 1, so a missing breakPointOnOff extra fails the
        // check.
        assertEquals(1, shadowOf(b).getResultIntent().getIntExtra("breakPointOnOff", 2));
    }

    @Test
    public void doNotDisturbIsSwitched() {
        NotDisturbModeActivity n = row(open(), R.id.rl_notdisturb_mode, NotDisturbModeActivity.class);
        // The do-not-disturb state is asked for on opening, and tapping the toggle switches it on.
        robot.assertSent("td=\"GetOnOff\"", "t=\"CleanBlockTime\"");
        n.findViewById(R.id.alarmOpenToggle).performClick();
        robot.assertSent("td=\"SetOnOff\"", "t=\"CleanBlockTime\"", "on=\"1\"");
    }

    @Test
    public void doNotDisturbTimesAreSetInTheirRows() {
        NotDisturbModeActivity n = row(open(), R.id.rl_notdisturb_mode, NotDisturbModeActivity.class);
        robot.reply("<ctl td=\"GetOnOff\" ret=\"ok\" t=\"CleanBlockTime\" on=\"1\"/>");
        // The window is switched on and runs from 22:00 to 00:00.
        robot.reply("<ctl td=\"GetBlockTime\" ret=\"ok\" type=\"Clean\"><bt sh=\"22\" sm=\"0\" eh=\"0\" em=\"0\"/></ctl>");
        WheelView hour = (WheelView) n.findViewById(R.id.Time_hour);
        tap(n.findViewById(R.id.rl_start_time)); // the wheels open under the rows
        assertTrue(hour.isShown());
        // Item 21 reads 21:00 in the start row once the wheel closes, so this wheel counts hours
        // from 0.
        hour.setCurrentItem(21);
        tap(n.findViewById(R.id.rl_start_time));
        assertFalse(hour.isShown());
        assertEquals("21:00", ((TextView) n.findViewById(R.id.disturb_start_time)).getText().toString());
        tap(n.findViewById(R.id.rr_disturb_end_time)); // the end wheel opens at midnight and closes unchanged
        tap(n.findViewById(R.id.rr_disturb_end_time));
        // Leaving sends the new window: the start hour goes unpadded as 21, the minutes and the
        // end hour go as two digits, and the result carries the switch state 1.
        n.onBackPressed();
        robot.assertSent("td=\"SetBlockTime\"", "sh=\"21\"", "sm=\"00\"", "eh=\"00\"");
        assertEquals(1, shadowOf(n).getResultIntent().getIntExtra("notDisturbModeOnOff", 2));
    }

    @Test
    public void theMapIsReset() {
        UnibotRobotCleanActivity a = open();
        // The reset row swaps in another page, and its reset_consumables button asks for the map
        // to be cleared.
        settings(a).findViewById(R.id.resetMapText).performClick();
        RobotLink.idle();
        a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.reset_consumables).performClick();
        RobotLink.idle();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // If the screen shows a confirm dialog, it is accepted.
        if (d != null) d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"ClearMap\"", "type=\"all\"");
    }

    @Test
    public void quickTapsOnTheSettingsTitleShowBothVersions() {
        android.view.View page = settings(open());
        robot.assertSent("td=\"GetVersion\"", "name=\"FW\"");
        robot.assertSent("td=\"GetWKVer\"");
        robot.reply("<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.0.4</ver></ctl>");
        robot.reply("<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">2.1</ver></ctl>");
        // RobotLink.quickTaps on the title bar reveals the versions row, which joins the main and
        // WKVer firmware with an em dash.
        RobotLink.quickTaps(page.findViewById(R.id.eco_action_bar));
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.relativeLayou_versions).getVisibility());
        assertEquals("1.0.4\u20142.1", ((TextView) page.findViewById(R.id.tv_versions)).getText().toString());
    }

    /** a user's tap in the middle of v, through its window: it lands on v only where v shows with a size */
    private static void tap(android.view.View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frame lays it out
        int[] at = new int[2];
        // Takes the window coordinates of v's top-left corner and touches the root view at v's
        // centre. For example, an 80x40 view at (100, 200) gets the tap at (140, 220), so anything
        // drawn over v takes the tap instead.
        v.getLocationInWindow(at);
        touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    @Test
    public void buildMapShowsOnlyWithoutAMapAndABuildIsPausedInPortrait() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        // While a map is known, the build button stays hidden.
        assertFalse(a.findViewById(R.id.create_map).isShown());
        // An Explore push puts the robot into map building, which shows stop_build_map; the tap
        // then goes through the window.
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Explore\" act=\"Auto\"/>");
        tap(a.findViewById(R.id.stop_build_map));
        robot.assertSent("<clean type=\"pause\"/>");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-xhdpi") // the runner's screen, turned for the full-screen page
    public void aBuildIsPausedFromTheFullScreenPageWhereItsStopShowsWhole() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Explore\" act=\"Auto\"/>");
        a.findViewById(R.id.goto_full_screen).performClick();
        RobotLink.idle();
        // stop_build_map is looked up inside control_viewgroup, the full-screen page.
        android.view.View page = a.findViewById(R.id.control_viewgroup), stop = page.findViewById(R.id.stop_build_map);
        tap(stop);
        int[] at = new int[2];
        stop.getLocationInWindow(at);
        // Its bottom edge must stay inside the root view, so the stop row is not cut off.
        assertTrue(at[1] + stop.getHeight() <= stop.getRootView().getHeight());
        assertEquals(page.findViewById(R.id.deebot_virtualwall_layout).getHeight(), stop.getHeight()); // a whole row
        robot.assertSent("<clean type=\"pause\"/>");
    }

    @Test
    public void thePadDrivesTheRobot() throws InterruptedException {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        tap(a.findViewById(R.id.goto_full_screen));
        android.view.View top = a.findViewById(R.id.unibot_control_top);
        top.performClick(); // the first tap wakes the dimmed pad
        Thread.sleep(600); // the pad reads the wall clock
        top.performClick();
        // The second tap on the top arrow drives the robot forward.
        robot.assertSent("<move action=\"forward\"/>");
    }

    @Test
    public void aChosenAreaIsCleaned() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        // A Map3 answer with one area, mid 4.
        robot.reply("<ctl td=\"Map3\" ret=\"ok\" tp=\"sa\" mid=\"4\" m=\"-2500,0;-2500,3000;2500,3000;2500,0\"/>");
        a.findViewById(R.id.goto_full_screen).performClick();
        RobotLink.idle();
        a.findViewById(R.id.deebot_cleanarea_layout).performClick();
        RobotLink.idle();
        a.mapData.getSaPoint().get(4).setSelect(true); // as a tap inside the area marks it
        a.findViewById(R.id.confirm_select).performClick();
        // Confirming sends a SpotArea clean that names mid 4.
        robot.assertSent("type=\"SpotArea\"", "mid=\"4\"");
    }

    /** a tap on the map view at (x, y) of the view; a second point makes it a drag */
    private static void touch(android.view.View map, float x, float y, float... to) {
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (to.length > 0) {
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, to[0], to[1], 0));
            x = to[0];
            y = to[1];
        }
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        RobotLink.idle();
    }

    /**
     * Depth-first search from v, checking v itself first, that returns the first view of type or
     * null. The loop test re-checks instanceof, so a leaf view ends the search at once.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land") // the full map is a landscape screen
    public void aFixedPointIsCleanedAndDeletedAndAVirtualWallIsAddedAndDeleted() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"1\"/>");
        // A Map2 outline that closes on its first point, giving a rectangle from -2500 to 2500 by
        // -3000 to 3000.
        robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"0\" m=\"-2500,-3000;-2500,3000;2500,3000;2500,-3000;-2500,-3000\"/>");
        a.findViewById(R.id.goto_full_screen).performClick();
        RobotLink.idle();
        a.findViewById(R.id.deebot_cleanfixed_layout).performClick();
        RobotLink.idle();
        com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap map = find(a.getWindow().getDecorView(), com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap.class);
        // One draw pass onto an off-screen bitmap of the map's size, done before any touch.
        map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // cx, cy is the map's middle, and mark is half the height of map image 13, the step from
        // the point down to its confirm mark.
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f, mark = a.mapData.getImage(13).getHeight() / 2f;
        touch(map, cx, cy); // the point, then its confirm mark below it
        touch(map, cx, cy + mark);
        // The spot clean goes out as a Clean command whose spot body starts a bracketed point
        // list.
        robot.assertSent("td=\"Clean\"", "<clean type=\"spot\">[");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"SpotClean\" act=\"Auto\"/>");
        touch(map, cx - 40, cy - 40); // another spot while cleaning, confirmed in its dialog
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // The spot added while cleaning is kept as one FIXEDADD_DATA entry.
        assertEquals(1, a.mapData.<java.util.List<?>>getMapData(com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData.FIXEDADD_DATA).size());
        a.findViewById(R.id.fixed_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Deleting it after its confirm dialog sends DelCleanSpot.
        robot.assertSent("td=\"DelCleanSpot\"");

        // Leaves fixed-point mode before entering virtual wall mode.
        a.findViewById(R.id.cancle_select).performClick();
        RobotLink.idle();
        a.findViewById(R.id.deebot_virtualwall_layout).performClick();
        RobotLink.idle();
        a.findViewById(R.id.virtualwall_rect).performClick();
        touch(map, cx - 60, cy - 40, cx + 60, cy + 40); // drawn, then confirmed by its mark left of the middle
        touch(map, cx - a.mapData.getImage(10).getWidth(), cy);
        robot.assertSent("type=\"MVWall\"", "action=\"add\"");
        // The add result gives the wall vid 3, which the delete must name.
        robot.reply("<ctl td=\"Map\" type=\"MVWallResult\"><MVWallResult action=\"AddResult\" result=\"ok\" vid=\"3\"/></ctl>");
        a.findViewById(R.id.virtualwall_edit).performClick();
        touch(map, cx, cy); // its delete mark in the middle
        robot.assertSent("type=\"MVWall\"", "action=\"del\"", "vid=\"3\"");
    }

    @Test
    public void anOutlinePieceThatJoinsNoOtherIsKept() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"0\" m=\"-2500,-3000;-2500,3000;2500,3000\"/>");
        // The first piece ends at 2500,3000 and this one starts at 2500,2000, 1000 apart, so they
        // do not join and both outlines stay: 2 pieces.
        robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"1\" m=\"2500,2000;2500,-3000\"/>"); // a gap to the first piece
        assertEquals(2, ((java.util.List<?>) a.mapData.getMapData(com.elnolor.ecosphere.anbot.unibot.model.BaseMapData.TYPE_MAP_OUTLINE_ALL)).size());
    }

    /** the wheels set to hh:mm in the morning, then saved */
    private static void save(AppointmentAddActivity add, int hour, int minute) {
        ((WheelView) add.findViewById(R.id.appointment_TimeFrame)).setCurrentItem(0);
        ((WheelView) add.findViewById(R.id.appointment_Hour)).setCurrentItem(hour - 1);
        ((WheelView) add.findViewById(R.id.appointment_Minute)).setCurrentItem(minute);
        // Hour items start at 1 and minute items at 0, so save(add, 8, 30) sets hour item 7 and
        // minute item 30, then taps right and idles.
        add.findViewById(com.example.ecosphere.R.id.right).performClick();
        RobotLink.idle();
    }

    @Test
    public void aScheduleWithRepeatDaysIsAddedEditedSwitchedAndDeleted() {
        AppointmentActivity list = row(open(), R.id.appointment_time, AppointmentActivity.class);
        // The schedule list asks with class 127 and gets an empty list back.
        robot.assertSent("td=\"GetSched\"", "class=\"127\"");
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"/>");
        list.findViewById(com.example.ecosphere.R.id.right).performClick();
        AppointmentAddActivity add = RobotLink.next(list, AppointmentAddActivity.class);
        add.findViewById(R.id.repeatClick).performClick();
        AppointmentRepeatActivity days = RobotLink.next(add, AppointmentRepeatActivity.class);
        for (int i = 0; i < 7; i++) { // Monday and Wednesday, whatever day the screen ticked first
            android.view.ViewGroup day = (android.view.ViewGroup) ((android.view.ViewGroup) days.findViewById(R.id.weeks)).getChildAt(i);
            // Child 1 of a day row shows when that day is ticked. A row is clicked only when its
            // tick differs from the wanted set, which is indexes 1 and 3.
            if ((day.getChildAt(1).getVisibility() == android.view.View.VISIBLE) != (i == 1 || i == 3)) day.performClick();
        }
        days.onBackPressed();
        // The repeat screen's result is handed to the add screen by hand.
        shadowOf(add).receiveResult(days.getIntent(), Activity.RESULT_OK, shadowOf(days).getResultIntent());
        save(add, 8, 30);
        // Saved at 8:30 with the hour unpadded and the repeat mask 0101000.
        robot.assertSent("td=\"AddSched2\"", "t=\"8:30\"", "r=\"0101000\"");
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"><s n=\"sched7\" o=\"1\" t=\"08:30\" r=\"0101000\"/></ctl>");
        ListView rows = (ListView) list.findViewById(R.id.listView_share);
        assertEquals(1, rows.getAdapter().getCount());

        // A click on row 0 opens the edit screen for sched7.
        rows.performItemClick(null, 0, 0);
        save(RobotLink.next(list, AppointmentAddActivity.class), 9, 15);
        // Editing sends ModSched2 with the same name and the same repeat days.
        robot.assertSent("td=\"ModSched2\"", "name=\"sched7\"", "t=\"9:15\"", "r=\"0101000\"");
        // Toggling a fresh row view switches the schedule off while keeping its repeat days.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarmOpenToggle).performClick();
        RobotLink.idle();
        robot.assertSent("td=\"ModSched2\"", "o=\"0\"", "r=\"0101000\"");
        // A long click opens a menu, then del_event opens the confirm dialog; after confirming,
        // the list is empty.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.del_event).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"DelSched\"", "name=\"sched7\"");
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aNewScheduleRepeatsOnTodayByDefault() {
        AppointmentActivity list = row(open(), R.id.appointment_time, AppointmentActivity.class);
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"/>");
        list.findViewById(com.example.ecosphere.R.id.right).performClick();
        AppointmentAddActivity add = RobotLink.next(list, AppointmentAddActivity.class);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today ends up as an index from
        // 0 to 6.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1; // Sunday first
        assertEquals(add.getResources().getStringArray(R.array.weeks)[today], ((TextView) add.findViewById(R.id.repeatText)).getText().toString());
        save(add, 8, 30);
        // The mask has only today's character set. For example, Tuesday is DAY_OF_WEEK 3, which is
        // index 2, giving r="0010000".
        robot.assertSent("td=\"AddSched2\"", "r=\"" + "0000000".substring(0, today) + "1" + "0000000".substring(today + 1) + "\"");
    }

    @Test
    public void scheduleRowsNameTheirRepeatDays() {
        AppointmentActivity list = row(open(), R.id.appointment_time, AppointmentActivity.class);
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"><s n=\"a\" o=\"1\" t=\"08:00\" r=\"0000000\"/><s n=\"b\" o=\"1\" t=\"09:00\" r=\"0100000\"/>"
                + "<s n=\"c\" o=\"1\" t=\"10:00\" r=\"0101010\"/><s n=\"d\" o=\"1\" t=\"11:00\" r=\"1111111\"/></ctl>");
        ListView rows = (ListView) list.findViewById(R.id.listView_share);
        String[] read = new String[4];
        for (int i = 0; i < 4; i++)
            read[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.replytime)).getText().toString();
        // Mask index 0 is Sunday, so 0000000 reads Never, 0100000 reads Monday and 1111111 reads
        // Every day. 0101010 reads Monday, Wednesday, Friday, and its commas merge into those of
        // Arrays.toString.
        assertEquals("[Never, Monday, Monday, Wednesday, Friday, Every day]", java.util.Arrays.toString(read));
    }

    @Test
    public void aMidnightScheduleIsDeletedFromItsEditScreen() {
        AppointmentActivity list = row(open(), R.id.appointment_time, AppointmentActivity.class);
        // One schedule at 00:00 that repeats on index 0, Sunday.
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"><s n=\"sched3\" o=\"1\" t=\"00:00\" r=\"1000000\"/></ctl>");
        ListView rows = (ListView) list.findViewById(R.id.listView_share);
        rows.performItemClick(null, 0, 0);
        AppointmentAddActivity edit = RobotLink.next(list, AppointmentAddActivity.class);
        edit.findViewById(R.id.delete_appointment_tv).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // The edit screen's result is handed to the list by hand, after which DelSched goes out
        // and the list empties.
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        robot.assertSent("td=\"DelSched\"", "name=\"sched3\"");
        assertEquals(0, rows.getAdapter().getCount());
    }
}
