package com.elnolor.ecosphere.anbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The DR95 family's clean screen, opened as MainPageActivity opens it for class 113 (Deepo9), against the
 * robot's replies as the engine relay hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnibotCleanActivityTest {
    private RobotLink robot;
    private ActivityController<UnibotCleanActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000113000001@113.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        RobotLink.idle();
    }

    private UnibotCleanActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnibotCleanActivity.class).putExtra("data", robot.device("113"));
        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.Deepo9);
        controller = Robolectric.buildActivity(UnibotCleanActivity.class, intent).setup();
        RobotLink.idle();
        return controller.get();
    }

    private void outlineMap() {
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"1\" p=\"2\"/></ctl>");
        robot.reply("<ctl td=\"BatteryInfo\" ret=\"ok\"><battery power=\"55\"/></ctl>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
    }

    @Test
    public void stateAndBatteryAreShown() {
        UnibotCleanActivity a = open();
        robot.assertSent("td=\"GetMapInfo\"");
        outlineMap();
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Clean\" act=\"Auto\"/>");
        assertEquals(a.getString(R.string.deebot_auto), ((TextView) a.findViewById(R.id.deebot_statues)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_kwh).getVisibility());
    }

    @Test
    public void outlineMapIsFetched() {
        open();
        outlineMap();
        robot.assertSent("td=\"PullMap\"", "mid=\"1\"");
        robot.assertSent("td=\"GetMapSet\"", "tp=\"sa\"");
        robot.assertSent("td=\"GetMapAvai\"", "type=\"Point\"");
    }

    @Test
    public void autoCleanStarts() {
        UnibotCleanActivity a = open();
        outlineMap();
        a.findViewById(R.id.deebot_auto).performClick();
        RobotLink.idle();
        robot.assertSent("<clean type=\"auto\"/>");
    }
}
