/*
 * Lets the user choose a light or dark floor setting and wall setting for a robot, and sends each
 * choice as a device command. initComponent shows a loading progress and starts a 5-second timer,
 * and onStart clears both rows' highlights and sends a query document. Replies with td
 * 'Sensitivity' carry a group (0 floor, 1 wall) and a value, which is stored in deebotInfo; the
 * first reply per group after each onStart also sets that row's highlight through loadSensivitity.
 * A radio change updates the mode flag and highlight directly and sends one command for the row
 * changed.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.ui.anbotgroupsetting.DeebotInfo;
import com.elnolor.ecosphere.anbot.ui.anbotgroupsetting.TaskDialog;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HomeEnvironmentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    private final String LOG_TAG = HomeEnvironmentActivity.class.getSimpleName();

    private CommonTitleView commonTitleView;

    private boolean waittingForNewSetting;
    RadioGroup group1, group2;
    RadioButton floorLight, floorDark, wallLight, wallDark;
    /**
     * True when the floor row shows light. It is set from device data in loadSensivitity or by a
     * radio change, and setSensivity reads it.
     */
    private boolean isLightGroundMode;

    private boolean isLightWallMode;

    private ProgressDialog progressBar;

    private TaskDialog taskDialog;
    /**
     * isOne (group 0) and isOne1 (group 1) stay true until the first Sensitivity reply for their
     * group has been applied, and onStart resets both.
     */
    private boolean isOne = true;
    private boolean isOne1 = true;

    /**
     * Stays true until any Sensitivity reply arrives; the 5-second timer checks it to decide
     * whether to report a load failure.
     */
    boolean showDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unibot_home_environment02);
        initComponent();
    }

    private DeebotInfo deebotInfo = null;


    /**
     * Turns a stored reading into a highlight: below 50 counts as light, 50 or more as dark. For
     * example, a floor reading of 30 highlights floorLight and sets isLightGroundMode to true,
     * while 50 highlights floorDark. Only the backgrounds change, not the checked state, so
     * onCheckedChanged is not triggered. Groups other than 0 and 1 do nothing.
     */
    private void loadSensivitity(int group) {

        if (group == 0) {

            if(deebotInfo.getDownVisionSensivitity()<50) {
                floorLight.setBackgroundResource(R.drawable.round_blue);
                floorDark.setBackgroundResource(R.drawable.round_white);
                isLightGroundMode = true;
            }else{
                floorLight.setBackgroundResource(R.drawable.round_white);
                floorDark.setBackgroundResource(R.drawable.round_blue);
                isLightGroundMode = false;
            }

        }

        if (group == 1) {

            if(deebotInfo.getSideVisionSensivitity()<50) {
                wallLight.setBackgroundResource(R.drawable.round_blue);
                wallDark.setBackgroundResource(R.drawable.round_white);
                isLightWallMode = true;
            }else{
                wallLight.setBackgroundResource(R.drawable.round_white);
                wallDark.setBackgroundResource(R.drawable.round_blue);
                isLightWallMode = false;
            }
        }
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    private void onNewSettingSuccess() {
        taskDialog.cancel();
        Toast.makeText(this, getString(R.string.enviro_set_success), Toast.LENGTH_SHORT).show();
    }

    private void onNewSettingFailed() {
        Toast.makeText(this, getString(R.string.enviro_set_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds both a floor command and a wall command with code 44 (floor '2' for light or '100'
     * for dark, wall '1' or '99') but sends only one: the floor command when mode is exactly
     * 'Ground', otherwise the wall command. For example, a tap on wall_dark sends the document
     * carrying '99'.
     */
    private void setSensivity(boolean lightGroundMode, boolean lightWallMode, String mode) {
        DeviceInfoDocument setGround;
        DeviceInfoDocument setWall;
        if (lightGroundMode) {
            setGround = new DeviceInfoDocument(jid, 44, "2");
        } else {
            setGround = new DeviceInfoDocument(jid, 44, "100");
        }
        if (lightWallMode) {
            setWall = new DeviceInfoDocument(jid, 44, "1");
        } else {
            setWall = new DeviceInfoDocument(jid, 44, "99");
        }
        if (mode.equals("Ground")) {
            sendCommand(setGround.doc);
        } else {
            sendCommand(setWall.doc);
        }
    }

    private void initComponent() {
        showProgress(getString(R.string.loade_data));

        deebotInfo = new DeebotInfo();
        commonTitleView = (CommonTitleView) this.findViewById(R.id.commomTitleView);

        group1 = (RadioGroup) findViewById(R.id.radiogroup1);
        group2 = (RadioGroup) findViewById(R.id.radiogroup2);
        group1.setOnCheckedChangeListener(this);
        group2.setOnCheckedChangeListener(this);

        floorLight = (RadioButton) this.findViewById(R.id.floor_light);
        floorDark = (RadioButton) this.findViewById(R.id.floor_dark);
        wallLight = (RadioButton) this.findViewById(R.id.wall_light);
        wallDark = (RadioButton) this.findViewById(R.id.wall_dark);

        // After 5 seconds, if no Sensitivity reply has cleared showDialog, hides the progress and
        // shows a load-failed message; the activity stays open.
        group1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showDialog) {
                    dismissProgress();
                    showToast(getString(R.string.loade_data_failed));
                }
            }
        }, 5000);
    }

    private void settingDataGetFailed() {
        finish();
    }

    public void back(View view) {

        waittingForNewSetting = true;
        onBackPressed();
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears both rows before querying, so nothing looks selected until a reply arrives.
        // Resetting isOne and isOne1 lets the next replies set the highlights again.
        floorLight.setBackgroundResource(R.drawable.round_white);
        floorDark.setBackgroundResource(R.drawable.round_white);
        wallLight.setBackgroundResource(R.drawable.round_white);
        wallDark.setBackgroundResource(R.drawable.round_white);
        sendCommand(new DeviceInfoDocument("", 100).doc);
        isOne = true;
        isOne1 = true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch sets the flag and highlight for its own row and then sends only that row's
        // command. The other row's flag is passed along, but its command is not sent.
        if (checkedId == R.id.floor_light) {
            isLightGroundMode = true;
            floorLight.setBackgroundResource(R.drawable.round_blue);
            floorDark.setBackgroundResource(R.drawable.round_white);
            setSensivity(isLightGroundMode, isLightWallMode, "Ground");
        } else if (checkedId == R.id.floor_dark) {
            isLightGroundMode = false;
            floorLight.setBackgroundResource(R.drawable.round_white);
            floorDark.setBackgroundResource(R.drawable.round_blue);
            setSensivity(isLightGroundMode, isLightWallMode, "Ground");
        } else if (checkedId == R.id.wall_light) {
            isLightWallMode = true;
            wallLight.setBackgroundResource(R.drawable.round_blue);
            wallDark.setBackgroundResource(R.drawable.round_white);
            setSensivity(isLightGroundMode, isLightWallMode, "Wall");
        } else if (checkedId == R.id.wall_dark) {
            isLightWallMode = false;
            wallLight.setBackgroundResource(R.drawable.round_white);
            wallDark.setBackgroundResource(R.drawable.round_blue);
            setSensivity(isLightGroundMode, isLightWallMode, "Wall");
        }
    }

    @Override
    public void onReceiveMessage(Document document) {
        Element rootEle = document.getDocumentElement();
        document.getElementsByTagName("ctl");


        // Replies with td 'Pos' are ignored, and any td other than 'Sensitivity' also has no
        // effect.
        if (rootEle.getAttribute("td").equals("Pos")) {

        } else if (rootEle.getAttribute("td").equals("Sensitivity")) {
            // Both attributes must be numeric; otherwise parseInt throws NumberFormatException
            // before the progress is dismissed.
            int group = Integer.parseInt(rootEle.getAttribute("group"));
            int sensivitity = Integer.parseInt(rootEle.getAttribute("v"));
            dismissProgress();
            showDialog = false;
            if (group == 0) {
                // The value is stored on every reply, but the highlight follows it only for the
                // first reply after onStart.
                deebotInfo.setDownVisionSensivitity(sensivitity);
                if (isOne) {
                    loadSensivitity(group);
                    isOne = false;
                }
            } else if (1 == group) {
                deebotInfo.setSideVisionSensivitity(sensivitity);
                if (isOne1) {
                    loadSensivitity(group);
                    isOne1 = false;
                }
            }
        }
    }
}
