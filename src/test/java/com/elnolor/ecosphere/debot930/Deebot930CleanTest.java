package com.elnolor.ecosphere.debot930;

import static com.elnolor.ecosphere.dg726.StandInSession.next;
import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.concurrent.atomic.AtomicReference;

/** Issue 10 for the DR930 (class 115): the map home screen and its settings against the stand-in's DR930. */
@RunWith(RobolectricTestRunner.class)
public class Deebot930CleanTest {
    private Application app;
    private Device device;
    private Deebot930CleanActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000115000001", "115", "DEEBOT DR930");
        home = StandInSession.open(Deebot930CleanActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(15000, () -> !text(home, R.id.deebot_statues).isEmpty()));
        if (!"h".equals(get(robot()::GetCleanState).status.getValue())) robot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
    }

    private EcoAllRobot robot() {
        return DR930Manager.getDR930(app, device).robot;
    }

    private interface Call<T> {
        void send(EcoRobotResponseListener<T> listener);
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
        assertTrue(waitFor(8000, () -> result.get() != null));
        return result.get();
    }

    /** job 1: the home screen loads the robot's map (floor cells of its flat), battery and status */
    @Test
    public void homeShowsTheRobotsMap() throws Exception {
        assertTrue(waitFor(15000, () -> {
            MapInfo map = home.getCleanMapData().getMapInfo();
            return map != null && map.buffer != null && map.buffer[400][400] == 1;
        }));
        assertTrue(home.findViewById(R.id.deebot_battery_statues).getLayoutParams().width > 0);
    }

    /** job 2: auto clean starts and pauses from the bottom button; return to dock sends the robot home */
    @Test
    public void autoCleanAndReturnToDock() throws Exception {
        home.findViewById(R.id.deebot_auto).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                CleanState s = get(robot()::GetCleanState);
                return s.type == CleanType.AUTO && "s".equals(s.status.getValue());
            } catch (InterruptedException e) {
                return false;
            }
        }));
        home.findViewById(R.id.deebot_return).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                return "h".equals(get(robot()::GetCleanState).status.getValue());
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    /** jobs 6 and 11: the settings show do-not-disturb and the firmware; the firmware screen shows the version */
    @Test
    public void settingsAndFirmwareVersion() throws Exception {
        home.findViewById(R.id.eco_action_more).performClick();
        MoreActivity more = next(home);
        assertTrue(waitFor(8000, () -> "1.0.0".equals(text(more, R.id.app_version))));
        assertEquals(app.getString(get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.BLOCK, l))
                ? R.string.switch_on : R.string.dr930_closed), text(more, R.id.tv_is_disturb));
        more.findViewById(R.id.rly_FirmwareVersion).performClick();
        FirmwareVersionActivity firmware = next(more);
        assertTrue(waitFor(8000, () -> text(firmware, R.id.version_number).contains("1.0.0")));
    }

    /** job 9: the clean log shows the robot's totals */
    @Test
    public void cleanLogShowsTotals() throws Exception {
        CleanLogActivity log = StandInSession.open(CleanLogActivity.class, new Intent().putExtra("data", device));
        String count = String.valueOf(get(robot()::GetCleanSum).count);
        assertTrue(waitFor(8000, () -> count.equals(text(log, R.id.tv_ciShu))));
    }

    /** job 10: the voice switch turns the robot's silent mode over */
    @Test
    public void voiceSwitchTogglesSilentMode() throws Exception {
        boolean silent = get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.SILENT, l));
        Deebot930VoiceActivity voice = StandInSession.open(Deebot930VoiceActivity.class, new Intent().putExtra("data", device));
        waitFor(3000, () -> false);
        voice.findViewById(R.id.img_switch).performClick();
        assertTrue(waitFor(8000, () -> {
            try {
                return get((EcoRobotResponseListener<Boolean> l) -> robot().GetOnOff(SwitchType.SILENT, l)) != silent;
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }
}
