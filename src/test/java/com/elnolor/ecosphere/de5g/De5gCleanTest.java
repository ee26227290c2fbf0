/*
 * Drives the screens for one robot. Each test opens an activity with the Device in the "data"
 * extra, acts on its views, and then checks the effect through the robot's own answers or the
 * cloud's device list, not through the screen alone. StandInSession supplies sign-in, activity
 * launch, looper idling and waitFor, which repeats a condition until it holds or the timeout
 * passes. The last test keeps an ActivityController so it can apply the landscape and portrait
 * changes the screen asks for.
 */
package com.elnolor.ecosphere.de5g;

import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;

import com.elnolor.ecosphere.de5g.ui.De5gRobotNickNameActivity;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

import com.elnolor.ecosphere.de5g.ui.CleanSuctionActivity;
import com.elnolor.ecosphere.de5g.ui.DeebotDe5gCleanActivity;
import com.elnolor.ecosphere.debot930.Deebot930CleanTest;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.debot930.ui.EcoCleanGridMap;
import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Tests for the DE5G (class ls1ok3, commands over devmanager.do, reports over MQTT) against the stand-in's DE5G. */
@RunWith(RobolectricTestRunner.class)
public class De5gCleanTest {
    private Application app;
    private Device device;

    /**
     * Each test signs in first, then builds the Device from serial, class and name. The serial is
     * the one the rename test looks for in the device list.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000LS1OK30002", "ls1ok3", "DEEBOT DE5G");
    }

    /** the home screen loads the map over devmanager.do */
    @Test
    public void homeShowsTheMap() throws Exception {
        DeebotDe5gCleanActivity home = StandInSession.open(DeebotDe5gCleanActivity.class, new Intent().putExtra("data", device));
        // The map arrives asynchronously, so the test polls for up to 15 s until the cell at
        // [400][400] holds 1 and the status text is filled.
        assertTrue(waitFor(15000, () -> {
            MapInfo map = home.getCleanMapData().getMapInfo();
            return map != null && map.buffer != null && map.buffer[400][400] == 1 && !text(home, R.id.deebot_statues).isEmpty();
        }));
    }

    /** suction is set to max on its own screen */
    @Test
    public void suctionIsSetToMax() throws Exception {
        CleanSuctionActivity suction = StandInSession.open(CleanSuctionActivity.class, new Intent().putExtra("data", device));
        // The condition never holds, so this just lets 3 s pass with the looper running before the
        // first click.
        waitFor(3000, () -> false);
        suction.findViewById(R.id.suction_max).performClick();
        suction.findViewById(R.id.save).performClick();
        // The finishing screen is taken as the end of the save; the speed is then read back from
        // the robot itself.
        assertTrue(waitFor(8000, suction::isFinishing));
        final AtomicReference<CleanSpeed> speed = new AtomicReference<>();
        DR930Manager.getDR930(app, device).robot.GetCleanSpeed(new EcoRobotResponseListener<CleanSpeed>() {
            @Override
            public void onResult(CleanSpeed s) {
                speed.set(s);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        // onErr leaves the reference null, so an error answer shows up as this wait timing out.
        assertTrue(waitFor(8000, () -> speed.get() == CleanSpeed.STRONG));
    }

    /** a new name is set through the cloud's device nick and shows in its device list */
    @Test
    public void renameReachesTheCloud() throws Exception {
        De5gRobotNickNameActivity rename = StandInSession.open(De5gRobotNickNameActivity.class, new Intent().putExtra("data", device));
        // The last three digits of the clock, for example "Study 456" at a time ending in 123456,
        // make a rerun unlikely to find its name already set.
        String nick = "Study " + System.currentTimeMillis() % 1000;
        ((EditText) rename.findViewById(R.id.edit_nickname)).setText(nick);
        rename.findViewById(R.id.save).performClick();
        assertTrue(waitFor(8000, rename::isFinishing));
        final AtomicReference<ArrayList<IOTDeviceInfo>> list = new AtomicReference<>();
        IOTClient.getInstance(app).GetDeviceList(new EcoRobotResponseListener<ArrayList<IOTDeviceInfo>>() {
            @Override
            public void onResult(ArrayList<IOTDeviceInfo> devices) {
                list.set(devices);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        assertTrue(waitFor(8000, () -> list.get() != null));
        boolean renamed = false;
        // The serial is matched ignoring case and the nickname exactly; one matching entry is
        // enough.
        for (IOTDeviceInfo d : list.get()) renamed |= "E0000LS1OK30002".equalsIgnoreCase(d.sn) && nick.equals(d.nickName);
        assertTrue(renamed);
    }

    /** a room clean started from the landscape map: the home comes back showing it, and its room button pauses it */
    @Test
    public void roomCleanFromTheMapIsPausedFromTheHome() throws Exception {
        EcoAllRobot robot = DR930Manager.getDR930(app, device).robot;
        // Stops any clean left running before the screen is built; the null listener means the
        // answer is not awaited.
        robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        ActivityController<DeebotDe5gCleanActivity> controller = Robolectric.buildActivity(DeebotDe5gCleanActivity.class,
                new Intent(app, DeebotDe5gCleanActivity.class).putExtra("data", device)).setup();
        DeebotDe5gCleanActivity home = controller.get();
        // Two room areas show that the rooms have loaded, and filled status text shows that the
        // robot's state has been read.
        assertTrue(waitFor(15000, () -> home.getCleanMapData().vAreaList.size() == 2 && !text(home, R.id.deebot_statues).isEmpty()));
        home.findViewById(R.id.deebot_erea).performClick();
        // The click only requests landscape, so the test sets the land qualifier and pushes the
        // configuration change itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        EcoCleanGridMap map = home.getmDeebotMap();
        assertTrue(waitFor(8000, () -> map.isShown() && map.getWidth() > 0));
        // One draw into an offscreen bitmap of the view's size runs the map's drawing once before
        // it is touched.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(waitFor(8000, () -> map.isSelectArea));
        float x = 0, y = 0;
        // Adds a quarter of each phone-space point of the second room. For corners (0,0), (100,0),
        // (100,80) and (0,80) this gives (50,40), the point tapped next.
        for (Position p : home.getCleanMapData().convertPhonePosition(home.getCleanMapData().vAreaList.get(1).getPoints())) {
            x += p.x / 4;
            y += p.y / 4;
        }
        Deebot930CleanTest.touch(map, x, y);
        home.findViewById(R.id.save_right_ok).performClick();
        // the robot's report of the clean reaches the home while the map shows
        assertTrue(waitFor(8000, () -> home.getCleanMapData().getAppWorkMode() == AppWorkMode.CLEANING
                && home.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        StandInSession.idle();
        // After the turn back and idling, the status text has to be the tuodi string.
        assertEquals(app.getString(R.string.tuodi), text(home, R.id.deebot_statues));
        // A second press of the room button while the room clean runs; the robot's clean state is
        // then polled for status "p".
        home.findViewById(R.id.deebot_erea).performClick();
        assertTrue(waitFor(8000, () -> {
            // The null check covers a query that got no answer in time.
            CleanState s = StandInSession.ask(8000, robot::GetCleanState);
            return s != null && "p".equals(s.status.getValue());
        }));
    }
}
