/*
 * Drives a robot cleaner's large control panel: direction buttons, pause/resume, auto clean,
 * return to charge, area, virtual wall, spot clean and map-building pause, each mapped to a
 * command or a host callback. Robot state comes from the inherited atombotManager, and initStatus
 * redraws the pause icon, the selected mode button and the status text whenever onReceiveData gets
 * a push. A direction tap starts a move and a frame animation that stopAnim later ends;
 * lastAnimView marks a running manual move, and lastSelect marks the one mode button shown as
 * active. If the robot is busy with another task, showSwitchDialog asks first and replays the
 * action on confirm. The host activity is cast to UnibotCleanActivity for pause type, relocation
 * type and battery, and area, spot and virtual-wall screens go to the OnCleanControlListener it
 * sets.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.anbot.ui.UnibotCleanActivity;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager.Status;
import com.elnolor.ecosphere.view.DeebotGridMap;

/**
 * Turns off lint's CutPasteId check, which flags the many similar findViewById-and-cast lines in
 * onActivityCreated.
 */
@SuppressLint("CutPasteId")
public class CleanControlFragment extends GroupBaseFragment implements View.OnClickListener {
    private String tag = CleanControlFragment.class.getSimpleName();

    TextView mPauseControl;
    TextView deebot_return_text;
    TextView statusTips;
    /**
     * Mode buttons: changeLastSelect marks at most one of them selected so it matches the robot's
     * current status, and onClick reads isSelected() to choose between pausing and starting.
     */
    View autoClean;
    ViewGroup returnCharge;
    View areaClean;
    View virtualWall;
    /**
     * Shown in place of the control groups while a map is being built (setButtonEnable(false)) and
     * hidden again once building completes.
     */
    View buildMapPauseLayout;
    View controlLayout;
    ViewGroup map_large_layout;
    /**
     * Taken from the map view in onActivityCreated, so it stays null when the host does not
     * implement OnGetViewImpl; checkAreaLoadFinish and the charging branch of initStatus test for
     * that.
     */
    private CleanMapData cleanMapData;
    DeebotGridMap map;
    ImageView imgBuildMapPause;
    View spotClean;
    /**
     * Mode button currently drawn as selected, or null when none is; changeLastSelect deselects
     * the old one before it stores a new one.
     */
    private View lastSelect;
    /**
     * Direction button whose animation is running; non-null means a manual move is in progress,
     * which is how the pause button and stopAnim know there is a move to stop.
     */
    private View lastAnimView;
    /**
     * Posted by stopAnim 10 ms later to dim the direction pad to 0.4; initStatus reads any alpha
     * other than 1.0 as "no manual move running". The activity check skips the work once the
     * fragment is detached.
     */
    private Runnable setAlpha = new Runnable() {
        @Override
        public void run() {
            if(getActivity() != null && controlLayout != null){
                controlLayout.setAlpha(0.4F);
                controlLayout.requestLayout();
            }
        }
    };

    /**
     * Auto-stop for timed moves: startAnimation posts it with a delay (2000 ms for backward), so
     * the move ends through stopAnim without another tap.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            stopAnim();
        }
    };
    /**
     * The one task-switch dialog; showSwitchDialog opens no second one while it is showing, and
     * onDestroy dismisses it.
     */
    private AlertDialog mAlertDialog;

    /** 清扫控制回调 */
    public interface OnCleanControlListener {
        void showVirtualWall();

        void showSelectArea();

        void dingDian();

        void closeShowArea();
    }

    /**
     * Null until the host calls setOnCleanControlListener; every call through it is null-checked,
     * so with no listener those taps only stop a manual move.
     */
    private OnCleanControlListener mOnCleanControlListener;

    @Override
    protected int getLayoutId() {
        return R.layout.large_clean_control;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.back_to_small).setOnClickListener(this);
        findViewById(R.id.top).setOnClickListener(this);
        findViewById(R.id.to_right).setOnClickListener(this);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);
        controlLayout = findViewById(R.id.control_button_layout);
        statusTips = (TextView) findViewById(R.id.deebot_statues_large);
        returnCharge = (ViewGroup) findViewById(R.id.deebot_return_layout);
        returnCharge.setOnClickListener(this);
        areaClean = findViewById(R.id.deebot_cleanarea_layout);
        areaClean.setOnClickListener(this);
        autoClean = findViewById(R.id.deebot_auto_layout);
        spotClean = findViewById(R.id.lly_dingDian_qingSao);
        spotClean.setOnClickListener(this);
        autoClean.setOnClickListener(this);
        mPauseControl = (TextView) findViewById(R.id.pause);
        mPauseControl.setOnClickListener(this);
        virtualWall = findViewById(R.id.deebot_virtualwall_layout);
        virtualWall.setOnClickListener(this);
        buildMapPauseLayout = findViewById(R.id.map_building_layout);
        imgBuildMapPause = (ImageView) findViewById(R.id.imgBuildMapPause);
        imgBuildMapPause.setOnClickListener(this);
        map_large_layout = (ViewGroup) findViewById(R.id.map_large_layout);
        deebot_return_text = (TextView) findViewById(R.id.deebot_return_text);

        // The shared map view comes from the host only if it implements OnGetViewImpl; otherwise
        // map and cleanMapData both stay null.
        if (getBaseActivity() instanceof OnGetViewImpl) {
            map = (DeebotGridMap) ((OnGetViewImpl) getBaseActivity()).onGetView(OnGetViewImpl.TYPE_MAP, false);
            // Software rendering is forced only on SDK levels strictly between the two
            // GlobalVariables limits; other versions keep the default layer type.
            if (android.os.Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL
                    && android.os.Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
                map.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            cleanMapData = map.getMapData();
        }

        // When the activity was opened with the extra from="appointment", area selection opens at
        // once; areaClean reads nothing from its argument, so null is passed.
        if ("appointment".equals(getActivity().getIntent().getStringExtra("from"))) {
            areaClean(null);
        }
        // Runs after every view is bound, because initStatus touches the pause button, the control
        // groups and the status text.
        initStatus();
        // The third int is the new right edge (the listener passes left, top, right, bottom, then
        // the old four). At 200 px or less, e.g. right = 180, the group and its text are centred
        // horizontally; at 320 nothing changes, and nothing here ever undoes the centring.
        returnCharge.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (i2 <= 200) {
                    ((LinearLayout) returnCharge).setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    deebot_return_text.setLayoutParams(lp);
                    returnCharge.postInvalidate();
                }
            }
        });
        // Runs last so its "locating" text replaces the status text initStatus has just written.
        judgeRelocateType();
    }

    /**
     * 判断机器人重定位类型，重定位类型为1时显示定位中
     */
    private void judgeRelocateType() {
        // Only map info type 2 has a relocation type; a value of 1 from the host shows "locating",
        // and any other value leaves the text alone.
        if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
            int reLocateType = ((UnibotCleanActivity) getBaseActivity()).getReLocateType();
            if (reLocateType == 1) {
                statusTips.setText(getString(R.string.locating));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches the shared map to its cleaning type every time this fragment returns to the
        // front.
        map.setMapType(DeebotGridMap.MAPTYPE.CLENA);
    }

    @Override
    public void onReceiveData(ResponseXmlData data) {
        super.onReceiveData(data);
        // A robot push refreshes the panel and then checks its type/act attributes for relocation
        // news; a charge-state push only refreshes. Other data is left to the base class.
        if (data.isMatching("td", "PushRobotNotify")) {
            initStatus();
            locationTips(data.getAttrString("type"), data.getAttrString("act"));
        } else if (data.isMatching("td", "ChargeState")) {
            initStatus();
        }
    }

    /**
     * Works in three passes: the pause button icon, the visibility of the map-building controls,
     * then the selected mode button with the status text.
     */
    private void initStatus() {
        // Data can arrive before onActivityCreated has bound the views; statusTips stands in for
        // all of them.
        if (statusTips == null) {
            return;
        }

        String state = atombotManager.getCurrentType();
        // Alpha is 1.0 only while a manual move runs (startAnimation sets it; stopAnim dims it
        // after 10 ms), and then the icon is always "pause". Otherwise a paused state type shows
        // "start", an active task status shows "pause", and any other state keeps the current
        // icon.
        if (controlLayout.getAlpha() != 1.0) {
            if ("PausePause".equals(state) || "GoBackChargePause".equals(state) || "CleanPause".equals(state)
                    || "AreaCleanPause".equals(state) || "AutoPause".equals(state)) {
                mPauseControl.setBackgroundResource(R.drawable.start_light);
            } else {
                if (atombotManager.getCurrentStatus() == Status.AREACLEAN
                        || atombotManager.getCurrentStatus() == Status.AUTOCLEAN
                        || atombotManager.getCurrentStatus() == Status.GOCHARGING
                        || atombotManager.getCurrentStatus() == Status.SPOTCLEAN) {
                    mPauseControl.setBackgroundResource(R.drawable.pause_light);
                }
            }
        } else {
            mPauseControl.setBackgroundResource(R.drawable.pause_light);
        }

        // During exploration the controls are swapped for the map-building pause button: selected
        // while exploring is paused, unselected while it runs. Completion restores the controls.
        // Passing false to changeLastSelect also clears lastSelect.
        if ("ExploreComplete".equals(state)) {
            setButtonEnable(true);
        } else if ("ExploreAuto".equals(state)) {
            setButtonEnable(false);
            changeLastSelect(imgBuildMapPause, false);

        } else if ("ExplorePause".equals(state)) {
            setButtonEnable(false);
            changeLastSelect(imgBuildMapPause, true);
        }

        initStatusText(statusTips);
        if (atombotManager.getCurrentStatus() == Status.AUTOCLEAN) {
            changeLastSelect(autoClean, true);
        } else if (atombotManager.getCurrentStatus() == Status.GOCHARGING) {
            changeLastSelect(returnCharge, true);
        } else if (atombotManager.getCurrentStatus() == Status.CHARGING) {
            // While charging nothing is selected and the icon is "start"; without a map view the
            // layout checks below are skipped.
            changeLastSelect(returnCharge, false);
            mPauseControl.setBackgroundResource(R.drawable.start_light);
            if (map == null) {
                return;
            }
            // Map info type 2 always shows the controls. Other maps with no recorded path
            // (getPathNum() == 0) hide all control groups, the map-building one included, unless a
            // map is being built.
            if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
                controlLayout.setVisibility(View.VISIBLE);
                returnCharge.setVisibility(View.VISIBLE);
                map_large_layout.setVisibility(View.VISIBLE);
            } else if (cleanMapData != null && cleanMapData.getPathNum() == 0 && atombotManager.getCurrentStatus() != Status.BUILDMAP) {
                controlLayout.setVisibility(View.GONE);
                returnCharge.setVisibility(View.GONE);
                map_large_layout.setVisibility(View.GONE);
                buildMapPauseLayout.setVisibility(View.GONE);
            }
        } else if (atombotManager.getCurrentStatus() == Status.AREACLEAN) {
            changeLastSelect(areaClean, true);
        } else if (atombotManager.getCurrentStatus() == Status.SPOTCLEAN) {
            changeLastSelect(spotClean, true);
        } else {
            // While a map is being built or paused, the selection is left as it is so the
            // map-building pause button keeps its state; any other status clears the selection.
            if (Status.BUILDMAP == atombotManager.getCurrentStatus()
                    || Status.BUILDMAPAUSE == atombotManager.getCurrentStatus()) {
            } else if (lastSelect != null) {
                lastSelect.setSelected(false);
                lastSelect = null;
            }
        }
    }

    /**
     * 重定位提示
     *
     * @param type 重定位的类型
     * @param act 重定位的行为
     */
    private void locationTips(String type, String act) {
        // Reacts only to relocation pushes on map info type 2. A start act shows "locating", a
        // success act changes nothing, and a failure shows a toast and returns the screen to
        // portrait.
        if ("Relocation".equals(type) && cleanMapData.getMapInfoType() == 2) {
            if ("OnChargeStart".equals(act) || "LiftStart".equals(act)) {
                statusTips.setText(getString(R.string.locating));
            } else if ("OnChargeOk".equals(act) || "LiftOk".equals(act)) { // 定位成功时不处理
            } else if ("OnChargeFail".equals(act) || "LiftFail".equals(act)) {// 定位失败
                showToast(getString(R.string.locate_failed_clean_restart));
                if(getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Stops any manual move before handing over to area selection, so the robot is not driving
     * while an area is picked.
     */
    private void areaClean(View view) {
        stopAnim();

        if (mOnCleanControlListener != null) {
            mOnCleanControlListener.showSelectArea();
        }
    }

    /**
     * 设置ViewGroup中View是否可用
     * @param v
     * @param enable
     */
    public void setEnable(ViewGroup v, boolean enable){
        if(v==null){
            return;
        }
        v.setEnabled(enable);
        View childView=null;
        for (int i = 0; i < v.getChildCount(); i++) {
            childView=v.getChildAt(i);
            if(childView!=null){
                if (childView instanceof ViewGroup) {
                    setEnable((ViewGroup)childView, enable);
                }else {
                    childView.setEnabled(enable);
                }
            }
        }
    }

    /**
     * 设置控制按钮可用与不可用,并切换控制按钮与建图暂停按钮的显示
     *
     * @param enable 按钮是否可用
     */
    public void setButtonEnable(boolean enable) {
        // Enabling covers only the return and large map groups; the direction pad is only shown or
        // hidden.
        setEnable(returnCharge,enable);
        setEnable(map_large_layout,enable);
        if (enable) {// 建图完成
            map_large_layout.setVisibility(View.VISIBLE);
            returnCharge.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            buildMapPauseLayout.setVisibility(View.GONE);
        } else {// 建图中
            // INVISIBLE keeps the hidden groups' space in the layout, whereas the charging branch
            // of initStatus uses GONE.
            map_large_layout.setVisibility(View.INVISIBLE);
            returnCharge.setVisibility(View.INVISIBLE);
            controlLayout.setVisibility(View.INVISIBLE);
            buildMapPauseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_to_small:
            // Only requests portrait if another orientation is in effect; no other work is done
            // for this button.
            if(getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            break;
        // A manual move replaces any paused task, so the host's pause type is cleared first. A
        // non-empty result from getCurrentStatusWorking means the robot is busy, and the dialog
        // replays this move if confirmed. Forward, left and right start with no delay and run
        // until stopAnim.
        case R.id.top: {// 前进
            ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
            String workStr = getCurrentStatusWorking(Status.WAITING);
            if (!TextUtils.isEmpty(workStr)) {
                showSwitchDialog(workStr, Status.WAITING, v);
                return;
            }
            atombotManager.moveUpStraight();
        }
            startAnimation(v);
            break;
        case R.id.bottom: {// 后退
            ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
            String workStr = getCurrentStatusWorking(Status.WAITING);
            if (!TextUtils.isEmpty(workStr)) {
                showSwitchDialog(workStr, Status.WAITING, v);
                return;
            }
            atombotManager.moveBack();
        }
        // Backward moves end on their own after 2000 ms through the posted run, which is also why
        // stopAnim sends no stop command for this button.
        startAnimation(v, 2000);
            break;
        case R.id.to_right: {// 右转
            ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
            String workStr = getCurrentStatusWorking(Status.WAITING);
            if (!TextUtils.isEmpty(workStr)) {
                showSwitchDialog(workStr, Status.WAITING, v);
                return;
            }
            atombotManager.moveRightStraight();
        }
            startAnimation(v);
            break;
        case R.id.left: {// 左转
            ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
            String workStr = getCurrentStatusWorking(Status.WAITING);
            if (!TextUtils.isEmpty(workStr)) {
                showSwitchDialog(workStr, Status.WAITING, v);
                return;
            }
            atombotManager.moveLeftStraight();
        }
            startAnimation(v);
            break;
        // If a manual move is running, the tap only stops it. Otherwise an active task is paused,
        // and its status is saved as the host's pause type so the matching mode button can resume
        // it later. A paused type, SpotCleanAuto included, is resumed and the pause type is
        // cleared.
        case R.id.pause: {
            if (!stopAnim()) {
                String state = atombotManager.getCurrentType();
                if (atombotManager.getCurrentStatus() == Status.AREACLEAN
                        || atombotManager.getCurrentStatus() == Status.AUTOCLEAN
                        || atombotManager.getCurrentStatus() == Status.GOCHARGING
                        || atombotManager.getCurrentStatus() == Status.SPOTCLEAN) {
                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(atombotManager.getCurrentStatus());
                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                    mPauseControl.setBackgroundResource(R.drawable.start_light);
                } else if ("PausePause".equals(state) || "GoBackChargePause".equals(state)
                        || "CleanPause".equals(state) || "AreaCleanPause".equals(state)
                        || "AutoPause".equals(state) || "SpotCleanAuto".equals(state)) {
                    sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                    mPauseControl.setBackgroundResource(R.drawable.pause_light);
                    controlLayout.requestLayout();
                }
            }
        }
            break;
        case R.id.deebot_auto_layout: {// 自动清扫
            // A busy result equal to the GO_CHARGING text is cleared, so auto cleaning starts
            // straight from a return trip; any other busy task asks first.
            String workStr = getCurrentStatusWorking(Status.AUTOCLEAN);
            if(getString(R.string.GO_CHARGING).equals(workStr) ){
                workStr = null;
            }
            if (!TextUtils.isEmpty(workStr)) {
                showSwitchDialog(workStr, Status.AUTOCLEAN, v);
                return;
            }
            stopAnim();
            // Selected means auto cleaning is shown as active, and the tap pauses it only if the
            // status really is AUTOCLEAN.
            if (v.isSelected()) {
                if (atombotManager.getCurrentStatus() == Status.AUTOCLEAN) {// 正在清扫，点击发送暂停
                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(atombotManager.getCurrentStatus());
                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                }
            } else {// 未清扫，点击发送自动清扫指令
                // The host's pause type tells which task was paused. Example: paused during a
                // return to the base (pause type GOCHARGING, state PausePause) starts a fresh auto
                // run instead of resuming. A fresh run also clears the old track and the selected
                // area.
                if ("CleanPause".equals(atombotManager.getCurrentType())
                        || "PausePause".equals(atombotManager.getCurrentType())) {// 暂停
                    Status pauseType = ((UnibotCleanActivity) getBaseActivity()).getPauseType();
                    if(Status.AUTOCLEAN == pauseType){
                        sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    }else{
                        sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                        ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                        if(map !=null) {
                            // Guarded by the map check because cleanMapData is only set when the
                            // map view was obtained.
                            cleanMapData.clearTrack();
                            map.resetSelectArea(null);
                        }
                    }

                } else {
                    sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                    if(map !=null) {
                        cleanMapData.clearTrack();
                        map.resetSelectArea(null);
                    }
                }
            }
        }
            break;
        case R.id.deebot_return_layout: {// 返回充电座充电
            String workStr = getCurrentStatusWorking(Status.GOCHARGING);
            if (!TextUtils.isEmpty(workStr)) {
                // The dialog's GOCHARGING branch never reads the view, so null is passed.
                showSwitchDialog(workStr, Status.GOCHARGING, null);
                return;
            }
            stopAnim();
            // Selected means the robot is returning, and a tap pauses the trip. On map info type 2
            // the host's battery string is parsed first: "20" (at most 24) asks for confirmation,
            // "60" pauses at once. An empty string sends nothing, and a non-numeric one is caught
            // and logged without sending.
            if (v.isSelected()) {// 返回充电中,点击发送暂停指令
                if (cleanMapData.getMapInfoType() == 2) {
                    String strBattery = ((UnibotCleanActivity) getBaseActivity()).getBattery();
                    if (!TextUtils.isEmpty(strBattery)) {
                        try{
                            int battery = Integer.valueOf(strBattery);
                            if (battery <= 24) {// 电量不高于24%,显示电量过低的弹窗
                                showTip(getResources().getString(R.string.tips),
                                        R.style.tip_title_text_style, R.color.black,
                                        getResources().getString(R.string.low_battery_warn),
                                        getResources().getString(R.string.cancel), R.color.blue_005eb8,
                                        getResources().getString(R.string.determine), R.color.blue_005eb8,
                                        getActivity(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The status is checked again on confirm, since the
                                                // trip may have ended while the dialog was open.
                                                if (atombotManager.getCurrentStatus() == Status.GOCHARGING) {
                                                    // 返回充电中,点击发送暂停
                                                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
                                                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                                                }
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // Cancel only re-enables the return group's views
                                                // and sends nothing.
                                                setEnable(returnCharge,true);
                                            }
                                        });
                            } else {
                                if (atombotManager.getCurrentStatus() == Status.GOCHARGING) {
                                    // 返回充电中,点击发送暂停
                                    ((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
                                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (atombotManager.getCurrentStatus() == Status.GOCHARGING) {
                        ((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
                        sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                    }
                }
            } else {// 未充电,点击发送充电指令
                // When paused, the trip is resumed only if the host's pause type is GOCHARGING;
                // after any other paused task the code-4 document is sent instead. Both paths
                // clear the pause type.
                if ("GoBackChargePause".equals(atombotManager.getCurrentType())
                        || "PausePause".equals(atombotManager.getCurrentType())) {// 暂停
                    Status pauseType = ((UnibotCleanActivity) getBaseActivity()).getPauseType();
                    if(Status.GOCHARGING == pauseType){
                        ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                        sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    }else{
                        ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                        sendCommand(new DeviceInfoDocument("", 4).doc);
                    }

                } else {
                    // If the robot is already charging, only a toast is shown; otherwise the
                    // code-4 document is sent.
                    if (atombotManager.getCurrentStatus() == Status.CHARGING) {
                        showToast(R.string.deebot_charging);
                    }else{
                        ((UnibotCleanActivity) getBaseActivity()).setPauseType(null);
                        sendCommand(new DeviceInfoDocument("", 4).doc);
                    }
                }
            }
        }
            return;
        case R.id.deebot_cleanarea_layout:// 区域清扫
            areaClean(v);
            return;
        case R.id.deebot_virtualwall_layout:// 虚拟墙
            // The virtual wall editor needs every safe/forbidden area's points. Until
            // checkAreaLoadFinish passes, a toast is shown and checkMapData is called on the map
            // data, and the editor is not opened.
            if(!checkAreaLoadFinish()){
                showToast(getString(R.string.smart_home_tip));
                cleanMapData.checkMapData();
                return;
            }
            stopAnim();
            if (mOnCleanControlListener != null) {
                mOnCleanControlListener.showVirtualWall();
            }
            break;
        case R.id.lly_dingDian_qingSao:// 定点清扫
            if(!checkAreaLoadFinish()){
                showToast(getString(R.string.smart_home_tip));
                cleanMapData.checkMapData();
                return;
            }
            stopAnim();

            if (mOnCleanControlListener != null) {
                mOnCleanControlListener.dingDian();
            }
            break;
        // Selected means map building is paused, so the tap resumes it, otherwise it pauses. The
        // selection flips at once; the next ExploreAuto or ExplorePause push sets it again from
        // the robot's state.
        case R.id.imgBuildMapPause:// 建图暂停/继续
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
            } else {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            }
            v.setSelected(!v.isSelected());
            break;
        }
    }

    /**
     * 判断安全区和禁区是否都已经加载完成
     * @return true-安全和禁区都已加载完成
     *          false-不是所有的分区都加载完成
     */
    private boolean checkAreaLoadFinish(){
        if(cleanMapData == null){
            return true;
        }
        if(cleanMapData.getMapInfoType() != 2){
            return true;
        }
        if(cleanMapData.saPoint == null || cleanMapData.saPoint.isEmpty()){
            return false;
        }
        boolean isFinish = true;
        for(Integer i : cleanMapData.saPoint.keySet()){
            AreaPoint areaPoint = cleanMapData.saPoint.get(i);
            if(areaPoint != null && (areaPoint.getPoints() == null || areaPoint.getPoints().size() == 0)){
                isFinish = false;
                break;
            }
        }
        if(!isFinish){//有没有加载完成的分区
            return false;
        }

        return true;
    }
    /**
     * Keeps at most one button selected: the previous one is deselected, then the new one is set.
     * A false flag deselects the view and clears lastSelect. A null view changes nothing, not even
     * the previous selection.
     */
    private void changeLastSelect(View selectView, boolean isSelect) {
        if (selectView == null) {
            return;
        }
        if (lastSelect != null) {
            lastSelect.setSelected(false);
        }
        lastSelect = selectView;
        lastSelect.setSelected(isSelect);
        if (!isSelect) {
            lastSelect = null;
        }
    }

    /**
     * Returns whether a manual move was running; the pause button uses this to treat the tap as
     * "stop" only. The pad is dimmed 10 ms later through setAlpha, the button gets its static
     * background back, and a stop command is sent except for backward, which ends on its own
     * timer.
     */
    private boolean stopAnim() {
        if (lastAnimView != null) {
            controlLayout.postDelayed(setAlpha, 10);
            lastAnimView.clearAnimation();
            lastAnimView.setBackgroundResource(R.drawable.direction_light);
            if (lastAnimView.getId() != R.id.bottom) {
                atombotManager.moveStopStraight();
            }

            mPauseControl.setBackgroundResource(R.drawable.start_light);
            controlLayout.requestLayout();
            lastAnimView = null;
            return true;
        }
        return false;
    }

    private void startAnimation(View v) {
        startAnimation(v, 0);
    }

    /**
     * Resets any previous direction button and cancels its pending auto-stop before scheduling a
     * new one when delayTime > 0. Alpha 1.0 marks the move as running for initStatus. The cast
     * needs direction_anim_light to be an AnimationDrawable.
     */
    private void startAnimation(View v, long delayTime) {
        if (lastAnimView != null) {
            lastAnimView.clearAnimation();
            lastAnimView.setBackgroundResource(R.drawable.direction_light);
        }
        controlLayout.removeCallbacks(run);
        if (delayTime > 0)
            controlLayout.postDelayed(run, delayTime);
        controlLayout.setAlpha(1.0F);
        lastAnimView = v;
        v.setBackgroundResource(R.drawable.direction_anim_light);
        mPauseControl.setBackgroundResource(R.drawable.pause_light);
        AnimationDrawable anim = (AnimationDrawable) v.getBackground();
        anim.start();

        initStatus();
    }

    @Override
    public void onDestroy() {
        // Stops a running manual move so the robot is not left driving, and dismisses the dialog
        // so its window does not outlive the activity.
        stopAnim();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    public void setOnCleanControlListener(OnCleanControlListener control) {
        this.mOnCleanControlListener = control;
    }

    /**
     * The format string gets the busy task's text first and then the requested task's text; a
     * status outside the five cases leaves taskStr empty. Cancel only closes the dialog. Confirm
     * clears spot points and the selection, then runs the requested action.
     */
    private void showSwitchDialog(String workStr, final Status taskType, final View v) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        String taskStr = "";
        switch (taskType) {
        case AUTOCLEAN:
            taskStr = getActivity().getString(R.string.auto_qingSao);
            break;
        case GOCHARGING:
            taskStr = getActivity().getString(R.string.fanHui_chongDianZuo);
            break;
        case SPOTCLEAN:
            taskStr = getActivity().getString(R.string.SPOT_CLEAN);
            break;
        case AREACLEAN:
            taskStr = getActivity().getString(R.string.quYu_qingSao);
            break;
        case WAITING:
            taskStr = getActivity().getString(R.string.Remote_control_host);
            break;
        }
        String format = getActivity().getString(R.string.zhuJi_dangQian_zhengZai);
        String message = String.format(format, workStr, taskStr);
        mAlertDialog = new AlertDialog.Builder(getBaseActivity()).setTitle(getActivity().getString(R.string.tips))
                .setMessage(message).setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cleanMapData.cleanSpotPoints();
                        cleanMapData.notifyDataChanged();
                        // 清除上一次选择的view
                        if (lastSelect != null) {
                            lastSelect.setSelected(false);
                            lastSelect = null;
                        }
                        switch (taskType) {
                        case AUTOCLEAN: {// 自动清扫
                            stopAnim();
                            // The view is the auto button, so selected means cleaning is shown as
                            // active and confirm pauses. From a paused state confirm resumes;
                            // otherwise a fresh run starts and the old track is cleared.
                            if (v.isSelected()) {// 清扫中,点击发送暂停
                                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                            } else {// 未清扫,点击发送自动清扫指令
                                if ("CleanPause".equals(atombotManager.getCurrentType())
                                        || "PausePause".equals(atombotManager.getCurrentType())) {// 暂停
                                    sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                                } else {
                                    sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                                    if(map !=null) {
                                        cleanMapData.clearTrack();
                                    }
                                }
                            }
                        }
                            break;
                        case GOCHARGING:
                            sendCommand(new DeviceInfoDocument("", 4).doc);
                            if(map !=null) {
                                map.resetSelectArea(null);
                                cleanMapData.cleanSpotPoints();
                                cleanMapData.notifyDataChanged();
                            }
                            break;
                        case AREACLEAN:
                            if (mOnCleanControlListener != null) {
                                mOnCleanControlListener.showSelectArea();
                            }
                            break;
                        // Spot clean opens the same area selection as area clean.
                        case SPOTCLEAN:
                            if (mOnCleanControlListener != null) {
                                mOnCleanControlListener.showSelectArea();
                            }
                            break;
                        case WAITING:
                            // Replays the direction the user tapped before being asked, with the
                            // same timing: 2000 ms for backward, none for the others.
                            switch (v.getId()) {
                            case R.id.top: {
                                atombotManager.moveUpStraight();
                                startAnimation(v);
                            }
                                break;
                            case R.id.left: {
                                atombotManager.moveLeftStraight();
                                startAnimation(v);
                            }
                                break;
                            case R.id.to_right: {
                                atombotManager.moveRightStraight();
                                startAnimation(v);
                            }
                                break;
                            case R.id.bottom: {
                                atombotManager.moveBack();
                                startAnimation(v, 2000);
                            }
                                break;
                            }
                            break;
                        }
                    }
                }).create();
        mAlertDialog.show();
    }

    /**
     * Maps each listed status to its label; any other status, unknown ones included, shows the
     * STOP text.
     */
    public void initStatusText(TextView statusText) {
        switch (atombotManager.getCurrentStatus()) {
        case AUTOCLEAN:// 状态为自动清扫
            statusText.setText(getString(R.string.deebot_auto));
            break;
        case GOCHARGING:// 一键返回充电座
            statusText.setText(getString(R.string.GO_CHARGING));
            break;
        case CHARGING:// 状态为正在充电中
            statusText.setText(getString(R.string.deebot_charging));
            break;
        case SPOTCLEAN:// 状态为定点清扫
            statusText.setText(getString(R.string.SPOT_CLEAN));
            break;
        case AREACLEAN:// 状态为区域清扫
            statusText.setText(getString(R.string.quYu_qingSao));
            break;
        case BUILDMAP:// 状态为建图中
            statusText.setText(getString(R.string.BUILDING));
            break;
        case PATROL:// 状态为巡视中
            statusText.setText(getString(R.string.deebot_patrol));
            break;
        case IR:// 状态为红外中
            statusText.setText(getString(R.string.deebot_infrared));
            break;
        case WARNCHECKING:// 状态为警戒中
            statusText.setText(getString(R.string.deebot_warning));
            break;
        case NOTIFY:// 状态为提醒中
            statusText.setText(getString(R.string.deebot_reminding));
            break;
        case PREPARE:// 状态为准备中
            statusText.setText(getString(R.string.zhunBeiZhong));
            break;
        case RESETMAP:// 状态为重新绘制地图
            statusText.setText(getString(R.string.reset_map));
            break;
        default:// 其他情况都认为停止
            statusText.setText(getString(R.string.STOP));
            break;
        }
    }

}
