/*
 * Drives UnibotCleanActivity under Robolectric through a RobotLink that records the commands the
 * screen sends and feeds it scripted XML replies, so each test plays the robot's side and asserts
 * on outgoing commands or on views. Most tests first call outlineMap, so the screen has map info,
 * a battery level and a charging state before any button is tapped. Area, spot and wall features
 * are reached on the large map, so those tests go through landscape, which taps full screen,
 * applies a landscape configuration and idles before reading GroupCleanLargeFragment. open stores
 * its controller in a field so tearDown can close it.
 */
package com.elnolor.ecosphere.anbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.RobotLink;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupCleanLargeFragment;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.ecosphere.xianbot.ui.DuanDianXuSaoActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The DR95 family's clean screen, opened as MainPageActivity opens it for class 113 (Deepo9), against the
 * robot's replies as the engine relay hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnibotCleanActivityTest {
    /**
     * Built anew in setUp, so every test talks to its own link instance.
     */
    private RobotLink robot;
    /**
     * Set only by open; JUnit makes a fresh test instance per test, so this starts null each time.
     */
    private ActivityController<UnibotCleanActivity> controller;

    @Before
    public void setUp() {
        robot = new RobotLink("E0000113000001@113.ecorobot.net/atom");
    }

    @After
    public void tearDown() {
        RobotLink.close(controller);
    }

    private UnibotCleanActivity open() {
        // MyDeebotManager is a singleton, so the device type is set on every open instead of
        // relying on what an earlier test left.
        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.Deepo9);
        controller = RobotLink.start(UnibotCleanActivity.class, robot.device("113"));
        return controller.get();
    }

    /**
     * p="2" announces a two-piece outline for map 1, as anOutlinePieceThatJoinsNoOtherIsKept reads
     * it; the battery reply and the GoBackCharge/Charging push then give the screen a level and a
     * state.
     */
    private void outlineMap() {
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"1\" p=\"2\"/></ctl>");
        robot.reply("<ctl td=\"BatteryInfo\" ret=\"ok\"><battery power=\"55\"/></ctl>");
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"GoBackCharge\" act=\"Charging\"/>");
    }

    @Test
    public void stateAndBatteryAreShown() {
        UnibotCleanActivity a = open();
        // Checked before any reply, so the map-info request must go out while the screen opens.
        robot.assertSent("td=\"GetMapInfo\"");
        outlineMap();
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Clean\" act=\"Auto\"/>");
        // The status text follows the last push (Clean/Auto); the battery icon shows once the
        // BatteryInfo reply has arrived.
        assertEquals(a.getString(R.string.deebot_auto), ((TextView) a.findViewById(R.id.deebot_statues)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_kwh).getVisibility());
    }

    @Test
    public void outlineMapIsFetched() {
        open();
        outlineMap();
        // A MapInfo naming map 1 leads to pulls of that map's pieces, its spot-area set (tp sa)
        // and the point availability.
        robot.assertSent("td=\"PullMap\"", "mid=\"1\"");
        robot.assertSent("td=\"GetMapSet\"", "tp=\"sa\"");
        robot.assertSent("td=\"GetMapAvai\"", "type=\"Point\"");
    }

    @Test
    public void anOutlinePieceThatJoinsNoOtherIsKept() {
        UnibotCleanActivity a = open();
        outlineMap(); // two pieces
        // Piece 0 runs from (-2500,-3000) up to (-2500,3000) and across to (2500,3000).
        robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"0\" m=\"-2500,-3000;-2500,3000;2500,3000\"/>");
        // Piece 1 starts at (2500,2000), 1000 short of where piece 0 ended, so the two cannot be
        // chained and both stay as separate outlines.
        robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"1\" m=\"2500,2000;2500,-3000\"/>"); // a gap to the first piece
        assertEquals(2, a.getCleanMapData().<java.util.List<?>>getMapData(com.elnolor.ecosphere.anbot.model.BaseMapData.TYPE_MAP_OUTLINE_ALL).size());
    }

    @Test
    public void anOutlineRebuiltAsItsLastPieceArrivesIsNotDoubled() {
        UnibotCleanActivity a = open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"1\" p=\"12\"/></ctl>");
        // Corners and edge points of a 6000 by 4000 rectangle, listed in order around it, so
        // consecutive entries form a closed loop.
        int[][] v = {{-3000, -2000}, {-1000, -2000}, {0, -2000}, {1000, -2000}, {3000, -2000}, {3000, 0},
                {3000, 2000}, {1000, 2000}, {0, 2000}, {-1000, 2000}, {-3000, 2000}, {-3000, 0}};
        for (int i = 0; i < 12; i++) { // built at 11 pieces, and again at 12
            // Each piece runs from v[i] to v[(i+1)%12], the wrap closing the loop; the middle
            // point is the integer midpoint, e.g. i=0 sends "-3000,-2000;-2000,-2000;-1000,-2000".
            int[] s = v[i], e = v[(i + 1) % 12];
            robot.reply("<ctl td=\"Map2\" ret=\"ok\" mid=\"1\" seq=\"" + i + "\" m=\"" + s[0] + "," + s[1] + ";"
                    + (s[0] + e[0]) / 2 + "," + (s[1] + e[1]) / 2 + ";" + e[0] + "," + e[1] + "\"/>");
        }
        // Although the outline is assembled at 11 pieces and again at 12, exactly one outline must
        // remain.
        assertEquals(1, a.getCleanMapData().<java.util.List<?>>getMapData(com.elnolor.ecosphere.anbot.model.BaseMapData.TYPE_MAP_OUTLINE_ALL).size());
    }

    @Test
    public void autoCleanStarts() {
        UnibotCleanActivity a = open();
        outlineMap();
        a.findViewById(R.id.deebot_auto).performClick();
        // The command is asserted only after RobotLink.idle has run, since the click alone is not
        // enough here.
        RobotLink.idle();
        robot.assertSent("<clean type=\"auto\"/>");
    }

    @Test
    public void returnToChargeIsSent() {
        UnibotCleanActivity a = open();
        outlineMap();
        // A Stop push first, so return to charge is tapped while the robot is not already
        // charging.
        robot.reply("<ctl td=\"PushRobotNotify\" type=\"Stop\" act=\"Stop\"/>");
        a.findViewById(R.id.deebot_return).performClick();
        robot.assertSent("<charge type=\"go\"/>");
    }

    @Test
    public void withoutMapTheRobotBuildsOne() {
        UnibotCleanActivity a = open();
        // p="0" gives no outline pieces, and the screen then asks whether the robot holds a map.
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"1\" p=\"0\"/></ctl>");
        robot.assertSent("td=\"IfHaveMap\"");
        robot.reply("<ctl td=\"IfHaveMap\" ret=\"fail\"/>");
        assertEquals(View.VISIBLE, a.findViewById(R.id.create_map).getVisibility());
        // Cleared so the next assertion only matches what the create_map tap sends.
        robot.sent.clear();
        a.findViewById(R.id.create_map).performClick();
        robot.assertSent("<clean type=\"auto\"/>");
    }

    @Test
    public void aKeptMapIsRecovered() {
        open();
        robot.reply("<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"1\" p=\"0\"/></ctl>");
        robot.reply("<ctl td=\"IfHaveMap\" ret=\"ok\"/>");
        // A successful IfHaveMap opens a dialog; its check box is ticked before reset_map is
        // tapped.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) d.findViewById(R.id.check_box)).setChecked(true);
        d.findViewById(R.id.reset_map).performClick();
        robot.assertSent("td=\"RecoverMap\"");
    }

    @Test
    public void thePadDrivesTheRobotInLandscape() {
        UnibotCleanActivity a = open();
        outlineMap();
        landscape(a);
        a.findViewById(R.id.top).performClick();
        robot.assertSent("<move action=\"forward\"/>");
    }

    @Test
    public void chosenAreasAreCleaned() {
        UnibotCleanActivity a = open();
        outlineMap();
        // Two spot areas, ids 0 and 1, in map set 1, followed by one area polygon.
        robot.reply("<ctl td=\"MapSet\" ret=\"ok\" tp=\"sa\"><m id=\"0\" n=\"\" msid=\"1\"/><m id=\"1\" n=\"\" msid=\"1\"/></ctl>");
        robot.reply("<ctl td=\"Map3\" ret=\"ok\" tp=\"sa\" mid=\"1\" m=\"-2500,0;-2500,3000;2500,3000;2500,0\"/>");
        landscape(a);
        a.findViewById(R.id.deebot_cleanarea_layout).performClick();
        RobotLink.idle();
        // Marks the second area as chosen directly in the map data instead of by a tap on the map.
        a.getCleanMapData().saPoint.get(1).setSelect(true);
        a.findViewById(R.id.confirm_select).performClick();
        robot.assertSent("type=\"SpotArea\"", "mid=\"1\"");
    }

    @Test
    public void settingsSwitchVoiceAndResetTheMap() {
        UnibotCleanActivity a = open();
        outlineMap();
        // Opening settings fetches the firmware version; the voice switch and the map-reset page
        // are reached from there.
        a.findViewById(R.id.eco_action_more).performClick();
        RobotLink.idle();
        robot.assertSent("td=\"GetVersion\"");
        a.findViewById(R.id.voiceSwitch).performClick();
        robot.assertSent("td=\"SetSilentModeState\"");
        a.findViewById(R.id.resetMapText).performClick();
        RobotLink.idle();
        a.findViewById(R.id.reset_consumables).performClick();
        // The clear is only sent after the confirmation dialog's positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.assertSent("td=\"ClearMap\"", "type=\"all\"");
    }

    /** the large map's area page, with its edit (rename) button tapped */
    private void renameAreas(UnibotCleanActivity a) {
        landscape(a);
        a.findViewById(R.id.deebot_cleanarea_layout).performClick();
        RobotLink.idle();
        a.findViewById(R.id.rll_bianJi).performClick();
    }

    /**
     * Returns whatever fragment sits in the content view once rotated, cast to the large map
     * fragment.
     */
    private GroupCleanLargeFragment landscape(UnibotCleanActivity a) {
        a.findViewById(R.id.goto_full_screen).performClick();
        // Copies the current configuration so only the orientation changes.
        android.content.res.Configuration land = new android.content.res.Configuration(a.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        RobotLink.idle();
        return (GroupCleanLargeFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aTappedPointIsSpotCleaned() {
        UnibotCleanActivity a = open();
        outlineMap();
        landscape(a);
        a.findViewById(R.id.lly_dingDian_qingSao).performClick();
        RobotLink.idle();
        a.getCleanMapData().setSpotTempPoint("300,-200"); // as the map keeps a tap inside the outline
        a.findViewById(R.id.confirm_select).performClick();
        // The chosen point is sent in brackets with the spot clean, and the map data then reports
        // a spot point.
        robot.assertSent("td=\"Clean\"", "<clean type=\"spot\">[300,-200]</clean>");
        assertTrue(a.getCleanMapData().existSpotPoint());
    }

    @Test
    public void virtualWallsAreAddedAndDeleted() {
        UnibotCleanActivity a = open();
        outlineMap();
        GroupCleanLargeFragment large = landscape(a);
        a.findViewById(R.id.deebot_virtualwall_layout).performClick();
        RobotLink.idle();
        // the map's callbacks for a drawn line wall confirmed, then a wall tapped in delete mode
        large.changePoint("[-500,100,500,100]", "", DeebotGridMap.OPT.ADD, DeebotGridMap.CHANGETYPE.LINEARVW);
        // The drawn line's coordinates go out unchanged in the add command.
        robot.assertSent("type=\"MVWall\"", "<MVWall action=\"add\">[-500,100,500,100]</MVWall>");
        // Deletion is by wall id only, so the point string is empty.
        large.changePoint("", "3", DeebotGridMap.OPT.DEL, DeebotGridMap.CHANGETYPE.LINEARVW);
        robot.assertSent("<MVWall action=\"del\" vid=\"3\"/>");
    }

    @Test
    public void anAreaIsRenamed() {
        UnibotCleanActivity a = open();
        outlineMap();
        renameAreas(a);
        assertEquals(a.getString(R.string.map_quYu_rename), ((TextView) a.findViewById(R.id.map_tip)).getText().toString());
        robot.sent.clear();
        // The reply echoes the id the screen keeps in GlobalVariables.quyu_updata_name; success
        // shows a toast and refetches the area set.
        robot.reply("<ctl td=\"RenameMap3\" id=\"" + GlobalVariables.quyu_updata_name + "\" ret=\"ok\"/>");
        assertEquals(a.getString(R.string.map_quYu_update_name_ok), ShadowToast.getTextOfLatestToast());
        robot.assertSent("td=\"GetMapSet\"", "tp=\"sa\"");
    }

    @Test
    public void renameModeEndsWhenTheMapIsLeftByBack() {
        UnibotCleanActivity a = open();
        outlineMap();
        renameAreas(a);
        // back in landscape turns the screen upright, which closes the large map
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.content.res.Configuration port = new android.content.res.Configuration(a.getResources().getConfiguration());
        port.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // The upright configuration is applied explicitly after the back key, then the area page
        // is reopened; the rename tip must show again.
        controller.configurationChange(port);
        RobotLink.idle();
        renameAreas(a);
        assertEquals(a.getString(R.string.map_quYu_rename), ((TextView) a.findViewById(R.id.map_tip)).getText().toString());
    }

    @Test
    public void breakpointContinueIsSwitchedOn() {
        UnibotCleanActivity a = open();
        outlineMap();
        a.findViewById(R.id.eco_action_more).performClick();
        RobotLink.idle();
        a.findViewById(R.id.tv_fangDaRao).performClick();
        // Robolectric records the started intent without launching it, so the breakpoint screen is
        // built here from that intent.
        Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        DuanDianXuSaoActivity d = Robolectric.buildActivity(DuanDianXuSaoActivity.class, next).setup().get();
        robot.assertSent("td=\"GetBlockTime\"");
        d.findViewById(R.id.lly_select).performClick();
        // Tapping the row asks the robot to turn the feature on; the extra options show only after
        // the BlockTimeState reply confirms on="1".
        robot.assertSent("td=\"SetBlockTimeState\"", "on=\"1\"");
        robot.reply("<ctl td=\"BlockTimeState\" ret=\"ok\" on=\"1\"/>");
        assertEquals(View.VISIBLE, d.findViewById(R.id.lly_mianDaRao).getVisibility());
    }
}
