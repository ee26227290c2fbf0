package com.elnolor.ecosphere.anbot.ui.singlepurification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.intl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The stand-alone purifier's screen (class 128), opened as MainPageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurrifyMainActivityTest {
    private RobotLink robot;
    private ActivityController<PurrifyMainActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000128000001@128.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        RobotLink.idle();
    }

    private PurrifyMainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurrifyMainActivity.class).putExtra("data", robot.device("128"));
        controller = Robolectric.buildActivity(PurrifyMainActivity.class, intent).setup();
        RobotLink.idle();
        return controller.get();
    }

    @Test
    public void airQualityAndChargeStateAreAsked() {
        PurrifyMainActivity a = open();
        robot.assertSent("td=\"GetAirQuality\"");
        robot.assertSent("td=\"GetChargeState\"");
        robot.reply("<ctl td=\"AirQuality\" ret=\"ok\"><AirQuality val=\"2\" USEPM=\"1\" PM=\"42\"/></ctl>");
        assertEquals("42", ((TextView) a.findViewById(R.id.tv_air_qualityPM)).getText().toString());
    }

    @Test
    public void purifyingStarts() {
        PurrifyMainActivity a = open();
        robot.reply("<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"stop\" power=\"60\"/></ctl>");
        a.findViewById(R.id.ibt_auto).performClick();
        robot.assertSent("td=\"AirClean\"", "type=\"auto\"");
    }
}
