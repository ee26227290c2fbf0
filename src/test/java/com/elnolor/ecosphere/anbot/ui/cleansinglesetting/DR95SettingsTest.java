/*
 * Robolectric tests open the DR95 family's schedule, work log, language and firmware screens with
 * the robot's device and JID as extras, then drive each screen through RobotLink. assertSent
 * checks that a command holding every given fragment went out, and reply feeds the robot's answer
 * in as XML. The tests then read the list adapters, text views and latest toast. A fresh RobotLink
 * is made before every test, and open() idles once after setup so work posted while the screen
 * starts has run before the test looks at it.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.intl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The DR95 family's settings screens, opened with the extras the clean screen's settings page passes.
 */
@RunWith(RobolectricTestRunner.class)
public class DR95SettingsTest {
    /**
     * Rebuilt by setUp before every test, so no test sees another test's RobotLink.
     */
    private RobotLink robot;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000113000001@113.ecorobot.net/atom");
    }

    /**
     * The intent gets data and jid first and the caller's extras last, so a matching key in extras
     * would replace them; setup() takes the activity through create, start and resume before
     * RobotLink.idle runs.
     */
    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", robot.device("113"))
                .putExtra("jid", robot.jid).putExtras(extras);
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        RobotLink.idle();
        return a;
    }

    private static Intent mapExtras() {
        return new Intent().putExtra("mapInfoType", 1).putExtra("hasData", true).putExtra("pathNum", 2).putExtra("cleanTypeNum", 2);
    }

    @Test
    public void schedulesAreListedAndARefusalIsTold() {
        AppointmentActivity a = open(AppointmentActivity.class, mapExtras());
        robot.assertSent("td=\"GetSched\"");
        // One schedule, s1, in a Sched2 answer: the list adapter must then hold exactly one row.
        robot.reply("<ctl td=\"Sched2\" ret=\"ok\"><s n=\"s1\" o=\"1\" t=\"08:30\" r=\"0111110\"><ctl td=\"Clean\"><clean type=\"auto\"/></ctl></s></ctl>");
        ListView list = a.findViewById(R.id.listView_share);
        assertEquals(1, list.getAdapter().getCount());
        // An error answer naming AddSched arrives without a request, and the screen must turn it
        // into the schdule_is_more_than2_1day toast.
        robot.reply("<ctl td=\"error\" action=\"AddSched\" errno=\"12\"/>");
        assertEquals(a.getString(R.string.schdule_is_more_than2_1day), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScheduleListThatNeverComesIsToldAfterOneRetry() {
        AppointmentActivity a = open(AppointmentActivity.class, mapExtras());
        robot.assertSent("td=\"GetSched\"");
        // Ten seconds of main-looper time pass with no answer and still no toast shows, so the
        // first timeout does not end the wait; ten more seconds bring the remote_error_hind toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(a.getString(R.string.remote_error_hind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWholeHouseScheduleIsAdded() {
        AppointmentAddActivity a = open(AppointmentAddActivity.class, mapExtras());
        a.findViewById(R.id.tvAreaAll).performClick();
        a.findViewById(R.id.repeatClick).performClick();
        // The repeat picker never runs: its start intent is taken, and a result with data "1,3,"
        // is handed back as if it had finished.
        Intent repeat = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(repeat, Activity.RESULT_OK, new Intent().putExtra("data", "1,3,"));
        a.findViewById(R.id.right).performClick();
        // Day indexes 1 and 3 from the picker become a seven-character mask with one character for
        // each index from 0 to 6: 0101000.
        robot.assertSent("td=\"AddSched\"", "repeat=\"0101000\"", "<clean type=\"auto\"/>");
    }

    @Test
    public void workLogShowsEntriesAndTotalTime() {
        WorkLogActivity a = open(WorkLogActivity.class, new Intent());
        robot.assertSent("td=\"GetRobotWorkTime\"");
        robot.assertSent("td=\"GetLog\"");
        // The total time comes in val, and the test only checks that tv_counttiem ends up
        // non-empty, not what it says.
        robot.reply("<ctl td=\"RobotWorkTime\" ret=\"ok\" val=\"5400\"/>");
        robot.reply("<ctl td=\"Log\" ret=\"ok\" time=\"2026-12-15 09:05\" evt=\"0\"/>");
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) a.findViewById(R.id.tv_counttiem)).getText().length() > 0);
    }

    /** back on the work log after another screen was in front, the list scrolls before the robot's log comes again */
    @Test
    public void workLogShownAgainScrolls() {
        // Built by hand rather than through open(), so the controller stays at hand for the
        // lifecycle steps below.
        ActivityController<WorkLogActivity> c = Robolectric.buildActivity(WorkLogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WorkLogActivity.class).putExtra("data", robot.device("113")).putExtra("jid", robot.jid)).setup();
        // Twenty log answers, one for each day value from 10 to 29.
        for (int day = 10; day < 30; day++) robot.reply("<ctl td=\"Log\" ret=\"ok\" time=\"2026-12-" + day + " 09:05\" evt=\"0\"/>");
        // Pause and stop, then restart through resume, as when another screen was in front and
        // then left.
        c.pause().stop().restart().start().resume();
        RobotLink.idle();
        ListView list = c.get().findViewById(R.id.listView);
        list.scrollListBy(300);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void robotLanguagesAreListedAndChosen() {
        DuoLanguageActivity a = open(DuoLanguageActivity.class, new Intent());
        robot.assertSent("td=\"GetLanguages\"");
        robot.reply("<ctl td=\"Languages\" ret=\"ok\"><l n=\"de\" ac=\"0\"/><l n=\"en\" ac=\"1\"/></ctl>");
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row for position 0, which is de; the click picks it, img_youBian
        // confirms it, and the code goes out upper-cased.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        a.findViewById(R.id.img_youBian).performClick();
        robot.assertSent("td=\"SetActiveLanguage\"", "l=\"DE\"");
    }

    /** needs the stand-in (stubs/cloud) running: the robot's firmware 1.0.1 against the newest the server knows */
    @Test
    public void firmwareCheckOffersTheNewerVersion() throws Exception {
        FirmwareVersionsActivity a = open(FirmwareVersionsActivity.class, new Intent());
        // Lets the main looper run the screen's first 100 ms of queued work before the request is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        robot.assertSent("td=\"GetVersion\"");
        robot.reply("<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.0.1</ver></ctl>");
        TextView newer = a.findViewById(R.id.host_new_versions);
        // Polls up to 200 times at 50 ms, about ten seconds of real time, idling on each turn so
        // the server's answer can reach the text view.
        for (int t = 0; t < 200 && newer.getText().length() == 0; t++) {
            Thread.sleep(50);
            RobotLink.idle();
        }
        assertEquals("(1.0.1->1.1.0)", newer.getText().toString());
    }
}
