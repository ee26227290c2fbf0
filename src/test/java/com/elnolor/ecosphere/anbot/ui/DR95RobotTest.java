package com.elnolor.ecosphere.anbot.ui;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.AppointmentActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.AppointmentAddActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.DuoLanguageActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.DuoLanguageEntity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.WorkLogActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.ecosphere.xianbot.StandIn;
import com.elnolor.ecosphere.xianbot.ui.DuanDianXuSaoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The DR95's screens (class 113) as MainPageActivity and its settings page open them, against the stand-in's DR95 over
 * the signed-in account's engine relay: what they show is what the robot answers and holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DR95RobotTest {
    /**
     * A new RobotLink is made for every test; its sent list collects only the ctl broadcast during
     * that test.
     */
    private RobotLink robot;

    @Before
    public void signIn() throws Exception {
        // It is built before sign-in so that the receiver its constructor registers already
        // catches ctl that a screen sends as soon as it opens.
        robot = new RobotLink("E0000113000001@113.ecorobot.net/atom");
        StandIn.signIn();
    }

    @After
    public void signOut() {
        // Signs out after every test, so the next test starts from a fresh sign-in.
        StandIn.signOut();
    }

    /**
     * Builds and sets up the screen with the device in "data" and the jid in "jid"; robot.device
     * also points MyDeebotManager at this robot. Unlike RobotLink.start, this does not register
     * the screen's send queue, so assertSent only waits its base 3 s.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("data", robot.device("113")).putExtra("jid", robot.jid)).setup().get();
    }

    @Test
    public void everyLanguageOfTheRobotIsNamed() throws Exception {
        ListView list = open(DuoLanguageActivity.class).findViewById(R.id.listView);
        // The list fills only from the robot's answer, so this waits up to 20 s for more than one
        // language.
        waitFor(() -> list.getAdapter().getCount() > 1, 20000);
        // Every language must have a non-empty full name; the failure message is that entry's getN
        // value.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(((DuoLanguageEntity) list.getAdapter().getItem(i)).getN(), !((DuoLanguageEntity) list.getAdapter().getItem(i)).getQuanCheng().isEmpty());
    }

    /** the robot's worked time (minutes) reads in hours, not days */
    @Test
    public void workedTimeIsTheRobots() throws Exception {
        WorkLogActivity log = open(WorkLogActivity.class);
        TextView time = log.findViewById(R.id.tv_counttiem);
        // Waits for the hour unit to appear, then requires the day unit to be absent, so the
        // worked minutes read in hours.
        waitFor(() -> time.getText().toString().contains(log.getString(R.string.hour)), 20000);
        assertTrue(time.getText().toString(), !time.getText().toString().contains(log.getString(R.string.day)));
    }

    @Test
    public void quietWindowIsTheRobots() throws Exception {
        DuanDianXuSaoActivity quiet = open(DuanDianXuSaoActivity.class);
        TextView start = quiet.findViewById(R.id.tv_kaishi_date), end = quiet.findViewById(R.id.tv_jieshu_date);
        // Both start and end must read as two digits, the full-width colon, then two digits, e.g.
        // 22：00.
        waitFor(() -> start.getText().toString().matches("\\d\\d：\\d\\d") && end.getText().toString().matches("\\d\\d：\\d\\d"), 20000);
    }

    /** a schedule 3 hours after another on the same day is refused by the robot, and the schedules page says why */
    @Test
    public void aScheduleThreeHoursAfterAnotherIsRefused() throws Exception {
        // Built directly, not through start, with the map and clean extras the schedules list
        // takes beside data and jid.
        AppointmentActivity list = Robolectric.buildActivity(AppointmentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppointmentActivity.class).putExtra("data", robot.device("113")).putExtra("jid", robot.jid).putExtra("mapInfoType", 2)
                .putExtra("hasData", true).putExtra("pathNum", 0).putExtra("cleanTypeNum", 2)).setup().get();
        // Adds two schedules, 08:00 and 11:00, which are three hours apart on the same day.
        for (int hour : new int[]{8, 11}) {
            list.findViewById(R.id.add_appointment).performClick();
            // Each add tap starts a new add screen; next checks that it is AppointmentAddActivity
            // and sets it up.
            AppointmentAddActivity add = RobotLink.next(list, AppointmentAddActivity.class);
            add.findViewById(R.id.tvAreaAll).performClick();
            add.findViewById(R.id.llStartTime).performClick();
            // The start time picker opens as a popup window, found as the application's latest
            // popup.
            View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((TimePicker) picker.findViewById(R.id.timepicker)).setHour(hour);
            ((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(0);
            picker.findViewById(R.id.ok_btn).performClick();
            // The right title button saves the schedule; assertSent then waits for an AddSched ctl
            // with this hour, e.g. time="11:00".
            add.findViewById(R.id.right).performClick();
            robot.assertSent("td=\"AddSched\"", String.format("time=\"%02d:00\"", hour));
        }
        // The robot's refusal appears as the toast with the interval-too-short text.
        waitFor(() -> list.getString(R.string.TIME_INTEERVAL_TOO_SHORT).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** once the map has come the spinner is gone, also after Settings was opened and left */
    @Test
    public void noSpinnerOnceTheMapLoaded() throws Exception {
        // Started through RobotLink, so the screen's send queue is tracked and close can tear it
        // down.
        ActivityController<UnibotCleanActivity> screen = RobotLink.start(UnibotCleanActivity.class, robot.device("113"));
        UnibotCleanActivity a = screen.get();
        // Both must hold: the map data has points and the spinner is hidden.
        waitFor(() -> a.getCleanMapData().pointlists != null && !a.getCleanMapData().pointlists.isEmpty()
                && !a.findViewById(R.id.loading_bar).isShown(), 20000);
        // Opens the more button and backs out, the path after which the spinner must stay hidden.
        a.findViewById(R.id.eco_action_more).performClick();
        RobotLink.idle();
        a.onBackPressed();
        RobotLink.idle();
        // The full-screen button shows again after returning, and the spinner must still be
        // hidden.
        assertTrue(a.findViewById(R.id.goto_full_screen).isShown());
        assertFalse(a.findViewById(R.id.loading_bar).isShown());
        // Pauses, stops and destroys the screen, then idles the main looper, so the screen is
        // finished before the next test.
        RobotLink.close(screen);
    }

    /** line walls drawn inside the landscape map (the runner's screen) and confirmed are kept and go to the robot,
     *  whatever part of a pixel they fall on: a vertical one, and horizontal ones 1 px apart */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the map's regions as the device draws them
    public void lineWallsInsideTheMapAreKept() throws Exception {
        ActivityController<UnibotCleanActivity> screen = RobotLink.start(UnibotCleanActivity.class, robot.device("113"));
        // fullMap waits for the map, then switches to landscape; with the @Config screen at xhdpi,
        // 2 px per dp, that is about 1280 x 720 px.
        UnibotCleanActivity a = fullMap(screen);
        // Opens the virtual wall panel before the map view is searched.
        a.findViewById(R.id.deebot_virtualwall_layout).performClick();
        RobotLink.idle();
        // Finds the DeebotGridMap in the decor view that is shown; find skips hidden ones.
        DeebotGridMap map = find(a.getWindow().getDecorView());
        // Drawing once at the map's own size sets up the regions the touches below must fall
        // inside.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));   // fits the map
        // getVWallConfim is private; it returns the confirm button's rectangle for a given wall.
        Method confirm = DeebotGridMap.class.getDeclaredMethod("getVWallConfim", VirtualWall.class);
        confirm.setAccessible(true);
        // Each row is x1, y1, x2, y2 in view pixels: horizontal walls at y 500 and y 501, 1 px
        // apart, and a vertical wall at x 450.
        int[][] lines = {{200, 500, 400, 500}, {200, 501, 400, 501}, {450, 450, 450, 600}};
        for (int[] l : lines) {
            // The line tool is picked again before every wall.
            a.findViewById(R.id.virtualwall_line).performClick();
            // Down at the start, a move through the midpoint, up at the end; e.g. the first wall
            // goes 200,500 then 300,500 then 400,500.
            touch(map, l[0], l[1], (l[0] + l[2]) / 2f, (l[1] + l[3]) / 2f, l[2], l[3]);
            // The wall just drawn is the last entry in vWallAdd.
            VirtualWall wall = a.getCleanMapData().vWallAdd.get(a.getCleanMapData().vWallAdd.size() - 1);
            RectF ok = (RectF) confirm.invoke(map, wall);
            // Tapping the centre of its confirm rectangle confirms the wall.
            touch(map, ok.centerX(), ok.centerY());
            // A kept wall is still in vWallAdd and has a non-zero add time.
            assertTrue(java.util.Arrays.toString(l) + " refused", a.getCleanMapData().vWallAdd.contains(wall) && wall.getAddTime() != 0);
            RobotLink.idle();
        }
        // At least one sent ctl must be an MVWall add.
        robot.assertSent("type=\"MVWall\"", "<MVWall action=\"add\">");
        RobotLink.close(screen);
    }

    /** the full map's panels show their own controls: the wall buttons only for walls, the wall guide until Got it;
     *  each under the clean screen's title */
    @Test
    public void theFullMapPanelsShowTheirOwnControls() throws Exception {
        ActivityController<UnibotCleanActivity> screen = RobotLink.start(UnibotCleanActivity.class, robot.device("113"));
        // The clean screen's title must already show on the full map before any panel opens.
        UnibotCleanActivity a = fullMap(screen);
        assertTrue(titled(a));
        a.findViewById(R.id.deebot_cleanarea_layout).performClick();
        RobotLink.idle();
        // The clean area panel shows its map tip and still shows the title.
        assertTrue(a.findViewById(R.id.map_tip).isShown() && titled(a));
        // The area panel shows neither the line-wall button nor the wall guide.
        assertFalse(a.findViewById(R.id.virtualwall_line).isShown() || a.findViewById(R.id.vwall_guide_close).isShown());
        // Cancelling the area selection returns to the plain full map before the wall panel opens.
        a.findViewById(R.id.cancle_select).performClick();
        RobotLink.idle();
        a.findViewById(R.id.deebot_virtualwall_layout).performClick();
        RobotLink.idle();
        // Got it closes the guide; after that the line-wall button shows and the guide stays
        // hidden.
        a.findViewById(R.id.vwall_guide_close).performClick();
        assertTrue(a.findViewById(R.id.virtualwall_line).isShown());
        assertFalse(a.findViewById(R.id.vwall_guide_close).isShown());
        RobotLink.close(screen);
    }

    /** the clean screen once its map has come, turned to the full map as its button asks */
    private static UnibotCleanActivity fullMap(ActivityController<UnibotCleanActivity> screen) throws Exception {
        // a is taken before the orientation change and returned after it, so this assumes
        // configurationChange keeps the same Activity.
        UnibotCleanActivity a = screen.get();
        waitFor(() -> a.getCleanMapData().pointlists != null && !a.getCleanMapData().pointlists.isEmpty(), 20000);
        a.findViewById(R.id.goto_full_screen).performClick();
        // Adding the land qualifier before configurationChange hands the screen a landscape
        // configuration, as turning the device would.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        RobotLink.idle();
        return a;
    }

    /** the full map's panel shows the title "Deebot" that the clean screen has */
    private static boolean titled(Activity a) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches only control_viewgroup for views whose text is the deebot string; the first
        // match must be on screen.
        a.findViewById(R.id.control_viewgroup).findViewsWithText(found, a.getString(R.string.deebot), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    private static DeebotGridMap find(View v) {
        // Depth first; a hidden DeebotGridMap is passed over, and null means no shown map was
        // found.
        if (v instanceof DeebotGridMap && v.isShown()) return (DeebotGridMap) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DeebotGridMap m = find(((ViewGroup) v).getChildAt(i));
            if (m != null) return m;
        }
        return null;
    }

    /** one finger on the view: down at the first point, through the others, up at the last */
    private static void touch(View v, float... xy) {
        // One downTime for the whole gesture, so the view treats every event as a single touch.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // i counts coordinates, so points are 40 ms apart: three points give events at +0, +40
            // and +80 ms, and the up comes at +120.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20L, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            // Recycled after dispatch because obtain takes events from a shared pool.
            e.recycle();
        }
        // The up repeats the last point, so a single x,y pair makes a tap: down, then up.
        MotionEvent up = MotionEvent.obtain(t, t + xy.length * 20L, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
        v.dispatchTouchEvent(up);
        up.recycle();
    }
}
