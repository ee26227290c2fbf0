package com.elnolor.ecosphere.anbot.unibot.ui;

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
 * The Unibot cleaner's screen (class 127 without a group child), opened as MainPageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnibotRobotCleanActivityTest {
    private RobotLink robot;
    private ActivityController<UnibotRobotCleanActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000127000001@127.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        RobotLink.idle();
    }

    private UnibotRobotCleanActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnibotRobotCleanActivity.class).putExtra("data", robot.device("127"));
        controller = Robolectric.buildActivity(UnibotRobotCleanActivity.class, intent).setup();
        RobotLink.idle();
        return controller.get();
    }

    @Test
    public void mapAndStateAreFetched() {
        UnibotRobotCleanActivity a = open();
        robot.assertSent("td=\"GetMapInfo\"");
        robot.assertSent("td=\"SetTime\"");
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.assertSent("td=\"PullMap\"", "mid=\"1\"");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Clean\" act=\"Auto\"/>");
        assertEquals(a.getString(R.string.deebot_auto), ((TextView) a.findViewById(R.id.deebot_statues)).getText().toString());
    }

    @Test
    public void autoCleanAndReturnAreSent() {
        UnibotRobotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\" mid=\"1\" p=\"2\"/>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
        a.findViewById(R.id.deebot_auto).performClick();
        robot.assertSent("<clean type=\"auto\"");
    }
}
