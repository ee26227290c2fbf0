package com.elnolor.ecosphere.de5g;

import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnolor.ecosphere.de5g.ui.De5gRobotNickNameActivity;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

import com.elnolor.ecosphere.de5g.ui.CleanSuctionActivity;
import com.elnolor.ecosphere.de5g.ui.DeebotDe5gCleanActivity;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 10 for the DE5G (class ls1ok3, commands over devmanager.do, reports over MQTT) against the stand-in's DE5G. */
@RunWith(RobolectricTestRunner.class)
public class De5gCleanTest {
    private Application app;
    private Device device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000LS1OK30002", "ls1ok3", "DEEBOT DE5G");
    }

    /** job 1 for the DE5G: the home screen loads the map over devmanager.do */
    @Test
    public void homeShowsTheMap() throws Exception {
        DeebotDe5gCleanActivity home = StandInSession.open(DeebotDe5gCleanActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(15000, () -> {
            MapInfo map = home.getCleanMapData().getMapInfo();
            return map != null && map.buffer != null && map.buffer[400][400] == 1 && !text(home, R.id.deebot_statues).isEmpty();
        }));
    }

    /** job 6 for the DE5G: suction is set to max on its own screen */
    @Test
    public void suctionIsSetToMax() throws Exception {
        CleanSuctionActivity suction = StandInSession.open(CleanSuctionActivity.class, new Intent().putExtra("data", device));
        waitFor(3000, () -> false);
        suction.findViewById(R.id.suction_max).performClick();
        suction.findViewById(R.id.save).performClick();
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
        assertTrue(waitFor(8000, () -> speed.get() == CleanSpeed.STRONG));
    }

    /** job 12 for the DE5G: a new name is set through the cloud's device nick and shows in its device list */
    @Test
    public void renameReachesTheCloud() throws Exception {
        De5gRobotNickNameActivity rename = StandInSession.open(De5gRobotNickNameActivity.class, new Intent().putExtra("data", device));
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
        for (IOTDeviceInfo d : list.get()) renamed |= "E0000LS1OK30002".equalsIgnoreCase(d.sn) && nick.equals(d.nickName);
        assertTrue(renamed);
    }
}
