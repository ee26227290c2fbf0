/*
 * Shows a robot cleaner's map, status text, battery level and the auto-clean and return-to-charge
 * buttons, and sends XML control commands to the device. onAttach builds the loading dialog.
 * onActivityCreated then wires the views, takes the map data from the host activity and asks for
 * the CleanBlockTime on/off setting, once at once and again after five seconds. onReceiveData
 * reads each reply's "td" attribute and either refreshes status, battery and the schedule icon or
 * drives the map flow: MapInfo, then IfHaveMap, then a reset-or-build dialog, then RecoverMap.
 * State is shared through the host activity's pathNum, atombotManager's current status and type,
 * and lastSelect, which tracks the highlighted action button.
 */
package com.elnolor.ecosphere.anbot.unibot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.ui.anbotgroup.GroupRobotCleanLargeFragment;
import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.manager.device.AtombotManager.Status;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.Map;

/**
 * Screen fragment that both renders the robot's state and turns button taps into device commands
 * through sendCommand.
 */
public class UnibotRobotCleanFragment extends GroupBaseFragment implements OnClickListener {
    View timing, autoClean, goCharge;
    TextView createMap, status, resetMap, buildMap;
    private EcoCleanMap ecoCleanMap;
    private TextView mDeebotBatteryStatues;
    private ImageView iv_notDisturbmode, iv_kwh, iv_battery;
    private RelativeLayout map_layout;
    ImageView mGoLargerMap, mStopBuildMap;
    /**
     * Window parameters of progressDialog, kept so the layout listener can set the dialog's
     * vertical offset before it is shown.
     */
    private WindowManager.LayoutParams attributes;
    private View dialogView;
    private Dialog progressDialog;
    /**
     * Set to true by creatDialog and cleared after the first layout change, so the loading dialog
     * is shown automatically only once per attach.
     */
    private boolean isMaidenInto = false;
    /**
     * drawable is a dimmed battery frame (alpha 40) and drawable02 the full frame; together they
     * form the charging blink animation.
     */
    private Drawable drawable02, drawable;
    BaseMapData mapData;
    /**
     * Non-null only while the reset-map dialog exists; showResetMapDialog checks it to avoid
     * opening a second copy, and the dismiss listener sets it back to null.
     */
    Dialog resetMapdialog;
    private AnimationDrawable animation;
    ViewGroup bottomView;
    /**
     * Action button currently shown as selected (autoClean or goCharge), or null when none is.
     */
    private View lastSelect;
    private Drawable warn;
    /**
     * Builds the loading dialog at attach time, so progressDialog and attributes already exist
     * when onActivityCreated and onReceiveData use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        creatDialog();
    }

    @Override
    public void onDetach() {
        // A dialog still showing when its activity goes away leaks its window, so it is closed
        // before detaching.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDetach();
    }

    /**
     * Wires every view and sets the first enabled or visible state from mapData and
     * atombotManager; views must be found before initBattery and initStatus touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof UnibotRobotCleanActivity) {
            mapData = ((UnibotRobotCleanActivity) getActivity()).getMapData();
        }
        // mutate() gives this drawable its own state, so the alpha of 40 does not change other
        // users of the same battery resource.
        drawable = getResources().getDrawable(R.drawable.battery).mutate();
        drawable.setAlpha(40);
        drawable02 = getResources().getDrawable(R.drawable.battery02);
        mActionBar.setLeftImage(R.drawable.group_back_selector, this);
        mActionBar.setTitle(getString(R.string.unbiot_clean_title));
        mActionBar.setTitleColor(getResources().getColorStateList(R.color.group_actionbar_color));
        mActionBar.addRightButton(R.drawable.group_more_selector, R.id.eco_action_more, this);
        timing= findViewById(R.id.timing);
        initSchedStatus();
        findViewById(R.id.top_view).setSelected(true);
        ecoCleanMap = (EcoCleanMap) findViewById(R.id.deebot_map_layout);
        map_layout = (RelativeLayout) findViewById(R.id.map_layout);
        // The first layout pass gives map_layout a real top position, which is needed to place the
        // loading dialog over the map.
        map_layout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                        int oldBottom) {
                if (isMaidenInto) {
                    // Dialog y is half the layout's top minus half of 80dp. Example: top 600px,
                    // 80dp = 160px at density 2, so y = 300 - 80 = 220.
                    attributes.y = top / 2 - ElnolorUtil.dip2px(getBaseActivity(), 80) / 2;
                    progressDialog.show();
                    isMaidenInto = false;
                }
            }
        });
        ecoCleanMap.setMapData(mapData);
        createMap = (TextView) findViewById(R.id.create_map);
        mGoLargerMap = (ImageView) findViewById(R.id.goto_full_screen);
        mGoLargerMap.setOnClickListener(this);
        mStopBuildMap = (ImageView) findViewById(R.id.stop_build_map);
        mStopBuildMap.setOnClickListener(this);
        autoClean = findViewById(R.id.deebot_auto);
        goCharge = findViewById(R.id.deebot_return);
        status = (TextView) findViewById(R.id.deebot_statues);
        mDeebotBatteryStatues = (TextView) findViewById(R.id.deebot_battery_statues);
        iv_notDisturbmode = (ImageView) findViewById(R.id.iv_NotDisturbmode);
        iv_kwh = (ImageView) findViewById(R.id.iv_kwh);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        initBattery();
        bottomView = (ViewGroup) findViewById(R.id.bottom_view);
        autoClean.setOnClickListener(this);
        goCharge.setOnClickListener(this);
        // A path count of zero means no usable map, and building a map is in progress; in both
        // cases the bottom clean controls are disabled recursively.
        if (mapData.getPathNum() == 0 || atombotManager.getCurrentStatus() == AtombotManager.Status.BUILDMAP) {
            setEnable(bottomView, false);
        }
        // The status UI is only refreshed once the manager knows a current type; an empty type
        // leaves the defaults from the layout.
        if (!TextUtils.isEmpty(atombotManager.getCurrentType())) {
            mGoLargerMap.setVisibility(View.VISIBLE);
            initStatus();
        }
        // A non-null pathNum means a MapInfo reply has been stored; with zero paths and no map
        // being built, the user is offered the create-map action and the loading dialog is closed.
        if (((UnibotRobotCleanActivity) getBaseActivity()).pathNum != null && mapData.getPathNum() == 0
                && atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP) {
            mGoLargerMap.setVisibility(View.GONE);
            createMap.setVisibility(View.VISIBLE);
            createMap.setOnClickListener(this);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }


        // Queries the CleanBlockTime on/off state; the reply arrives in onReceiveData's GetOnOff
        // branch and toggles the not-disturb icon.
        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime");

        // Repeats the same query five seconds later on the icon's handler, so a first reply that
        // never arrived is asked for again.
        iv_notDisturbmode.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime");
            }
        }, 5000);
    }

    /**
     * Shows the timing icon only when the host activity reports at least one schedule; called at
     * start and after Sched2 or DelSchedResult replies.
     */
    private void initSchedStatus(){
        if(((UnibotRobotCleanActivity) getBaseActivity()).schedSize>0){
            timing.setVisibility(View.VISIBLE);
        }else{
            timing.setVisibility(View.GONE);
        }
    }

    /**
     * Every device reply passes through here. Map2 is checked on its own, and the other "td"
     * values go through one else-if chain, so at most one of them is handled.
     */
    @Override
    public void onReceiveData(ResponseXmlData responseXmlData) {
        super.onReceiveData(responseXmlData);
        // Logs each reply as XML except Pos replies.
        if(!responseXmlData.isMatching("td", "Pos")){
            Logger.i("UnibotRobotCleanFragment",XmlUtil.Xml2String(responseXmlData.document));
        }

        // Arrival of map data ends the loading dialog.
        if (responseXmlData.isMatching("td", "Map2")) {
                progressDialog.dismiss();
        }
        if (responseXmlData.isMatching("td", "MapInfo")) {
            // Path count is stored as text on the activity, e.g. p=3 becomes "3", which later
            // marks MapInfo as received for the create-map check.
            int pathNum = responseXmlData.getAttrInt("p");
            ((UnibotRobotCleanActivity) getBaseActivity()).pathNum = pathNum + "";
            // Zero paths with no map yet and no build running or paused means the device is asked
            // whether it holds a saved map; otherwise only the local path count is reset to zero.
            if (pathNum == 0) {
                if (mapData.getPathNum() == 0 && atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP && atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAPAUSE) {
                    mGoLargerMap.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    sendCommand(DeviceInfoDocument.createIfHaveMapRequest());
                } else {
                    mapData.setPathNum(0);
                }
            } else {
                getBaseActivity().dismissProgress();
                String type = atombotManager.getCurrentType();
                // Controls are re-enabled unless a map build is in progress. For example, type
                // "ExploreAuto" keeps them disabled, while "ExploreComplete", null or any type not
                // starting with "Explore" enables them.
                if (type == null || "ExploreComplete".equals(type) || !type.startsWith("Explore")) {
                    setEnable(bottomView, true);
                }
                mGoLargerMap.setVisibility(View.VISIBLE);
            }
        } else if (responseXmlData.isMatching("td", "IfHaveMap")) {
            // "ok" means a saved map exists, so the user is asked to restore it or build a new
            // one, except while a build is running, paused or preparing.
            if (responseXmlData.isMatching("ret", "ok")) {
                if (atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP &&
                        atombotManager.getCurrentStatus() != AtombotManager.Status.PREPARE &&
                        atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAPAUSE) {
                    showResetMapDialog();
                }

            } else {
                // Without a saved map, the create-map action is offered unless a build is already
                // running.
                if (atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP) {
                    createMap.setVisibility(View.VISIBLE);
                    createMap.setOnClickListener(this);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } else if (responseXmlData.isMatching("td", "BatteryInfo")) {
            initBattery();
        } else if (responseXmlData.isMatching("td", "PushRobotNotify")) {
            initStatus();
            initBattery();
        } else if (responseXmlData.isMatching("td", "ChargeState")) {
            initStatus();
            initBattery();
        } else if (responseXmlData.isMatching("td", "RecoverMap")) {
            // A failed map recovery falls back to offering a full rebuild.
            if (!responseXmlData.isMatching("ret", "ok")) {
                showResetMapFailed();
            }
        }else if(responseXmlData.isMatching("td", "Sched2")){
            initSchedStatus();
        }else if(responseXmlData.isMatching("td", "DelSchedResult")){
            initSchedStatus();
        }else if(responseXmlData.isMatching("td","GetOnOff")
                &&responseXmlData.isMatching("t","CleanBlockTime")){

            // "1" shows the not-disturb icon and any other value hides it; if "on" is null, the
            // exception from equals is caught and the icon keeps its current visibility.
            String on = responseXmlData.getAttrString("on");
            try {
                if(on.equals("1")){
                    iv_notDisturbmode.setVisibility(View.VISIBLE);
                }else{
                    iv_notDisturbmode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(responseXmlData.isMatching("td","error")){
            progressDialog.dismiss();
        }
    }



    /**
     * Closes both the activity's progress and the loading dialog before showing the tip, so the
     * tip is not covered.
     */
    private void showResetMapFailed() {

        getBaseActivity().dismissProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showDialogTip(getString(R.string.unibot_map_loader_hint), getString(R.string.rebuild_map), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuild sends the same (6, "auto") document as the build-map and create-map
                // actions.
                sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
            }
        }, null);
    }

    /**
     * Offers restoring the saved map or building a new one. Only one instance can exist; the
     * loading dialog is closed first.
     */
    private void showResetMapDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (resetMapdialog != null) {
            return;
        }
        // create-map stays visible behind the dialog so the user can still start a build after the
        // choice.
        createMap.setVisibility(View.VISIBLE);
        createMap.setOnClickListener(this);
        resetMapdialog = new Dialog(getBaseActivity(), R.style.ActionSheetDialogStyle);
        // Clearing the button fields lets the check-box listener detect that the dialog is gone.
        resetMapdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetMapdialog = null;
                resetMap = null;
                buildMap = null;
            }
        });
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.deebot_reset_map_dialog, null);
        CheckBox cb = (CheckBox) view.findViewById(R.id.check_box);
        // Ticking the check box is the only way to enable the reset button, so a restore needs an
        // explicit confirmation.
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resetMap == null) {
                    return;
                }
                if (isChecked) {
                    resetMap.setEnabled(true);
                } else {
                    resetMap.setEnabled(false);
                }
            }
        });
        // Shared by both buttons: it clears the stored path count and the dialog first, then sends
        // the request matching the tapped id.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UnibotRobotCleanActivity) getBaseActivity()).pathNum = null;
                dismissDialog();
                createMap.setVisibility(View.GONE);
                int id = v.getId();
                if (id == R.id.reset_map) {
                    sendCommand(DeviceInfoDocument.createResetMapRequest());
                    // Restoring shows a blocking progress; showResetMapFailed or a MapInfo reply
                    // with paths dismisses it.
                    getBaseActivity().showProgress(getString(R.string.load_map));
                } else if (id == R.id.build_map) {
                    sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                }
            }
        };
        resetMap = (TextView) view.findViewById(R.id.reset_map);
        buildMap = (TextView) view.findViewById(R.id.build_map);
        buildMap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buildMap.getPaint().setAntiAlias(true);
        // Reset starts disabled until the check box is ticked; build is always allowed.
        resetMap.setEnabled(false);
        buildMap.setEnabled(true);
        resetMap.setOnClickListener(l);
        buildMap.setOnClickListener(l);
        resetMapdialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog cannot be cancelled, so the user must pick reset or build.
        resetMapdialog.setCancelable(false);
        resetMapdialog.show();
    }

    /**
     * Dismissal fires the dismiss listener, which nulls resetMapdialog and the button fields.
     */
    private void dismissDialog() {
        if (resetMapdialog != null && resetMapdialog.isShowing()) {
            resetMapdialog.dismiss();
        }
    }


    /**
     * Maps the manager's current type and status onto the stop-build button, create-map, the
     * bottom controls, the highlighted button, the status text, the map's fixed-point mode and the
     * battery icon.
     */
    private void initStatus() {
        String type = atombotManager.getCurrentType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The charging blink is stopped and hidden whenever the robot is not charging; initBattery
        // restarts it when charging resumes.
        if (atombotManager.getCurrentStatus() != AtombotManager.Status.CHARGING) {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                iv_battery.clearAnimation();
            }
            iv_battery.setVisibility(View.GONE);
        }
        if ("ExploreComplete".equals(type)) {
            createMap.setVisibility(View.GONE);
            mGoLargerMap.setVisibility(View.VISIBLE);
            setEnable(bottomView, true);
            mStopBuildMap.setVisibility(View.GONE);
        } else if ("ExploreAuto".equals(type)) {
            mStopBuildMap.setVisibility(View.VISIBLE);
            mStopBuildMap.setSelected(false);
            mGoLargerMap.setVisibility(View.VISIBLE);
            createMap.setVisibility(View.GONE);
            setEnable(bottomView, false);
            mapData.clearTrack();
            ((UnibotRobotCleanActivity) getBaseActivity()).pathNum = null;
            createMap.setVisibility(View.GONE);
        } else if ("ExplorePause".equals(type)) {
            createMap.setVisibility(View.GONE);
            dismissDialog();
            mStopBuildMap.setSelected(true);
            mStopBuildMap.setVisibility(View.VISIBLE);
            setEnable(bottomView, false);
            ((UnibotRobotCleanActivity) getBaseActivity()).pathNum = null;
            createMap.setVisibility(View.GONE);
        } else if ("RecoverMapLoading".equals(type)) {
            mStopBuildMap.setVisibility(View.GONE);
        }
        initStatusText(status);
        // The map is told to draw fixed-point (spot) mode only during SPOTCLEAN.
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN){
            if(ecoCleanMap != null) {
                ecoCleanMap.isFixedPoint(true);
            }
        }else {
            if(ecoCleanMap != null){
                ecoCleanMap.isFixedPoint(false);
            }
        }
        // Highlights the button of the running task. CHARGING un-highlights goCharge, because the
        // return trip is over; other states clear any highlight.
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.AUTOCLEAN) {
            changeLastSelect(autoClean, true);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.GOCHARGING) {
            changeLastSelect(goCharge, true);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING){
            changeLastSelect(goCharge, false);
            initBattery();
        } else {
            if (lastSelect != null) {
                lastSelect.setSelected(false);
                lastSelect = null;
            }
        }
        initBattery();
    }

    /**
     * Moves the highlight to current. When select is false, lastSelect is left null. Example:
     * during GOCHARGING goCharge is selected; on CHARGING it is deselected and nothing stays
     * highlighted.
     */
    private void changeLastSelect(View current, boolean select) {
        if (lastSelect != null && lastSelect != current) {
            lastSelect.setSelected(false);
        }
        lastSelect = current;
        lastSelect.setSelected(select);
        if(!select){
            lastSelect = null;
        }
    }

    /**
     * Reads the activity's battery text. Empty text leaves the views as they are; non-numeric text
     * makes Integer.valueOf throw NumberFormatException.
     */
    private void initBattery() {
        String battery = ((UnibotRobotCleanActivity) getBaseActivity()).getBattery();
        if (!TextUtils.isEmpty(battery)) {
            mDeebotBatteryStatues.setVisibility(View.INVISIBLE);
            int bat = Integer.valueOf(battery);
            iv_kwh.setVisibility(View.VISIBLE);
            // The level icon comes from getKWHImageView's 20-point bands.
            iv_kwh.setImageResource(getKWHImageView(bat) );
            if (atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING) {
                // Below 100 while charging, the two frames alternate every 500 ms in a loop; an
                // existing animation is only restarted if it has stopped.
                if (bat < 100) {
                    if (animation == null) {
                        iv_battery.setVisibility(View.VISIBLE);
                        animation = new AnimationDrawable();
                        animation.addFrame(drawable, 500);
                        animation.addFrame(drawable02, 500);
                        animation.setOneShot(false);
                        iv_battery.setImageDrawable(animation);
                        animation.start();
                    } else {
                        if (!animation.isRunning()) {
                            iv_battery.setVisibility(View.VISIBLE);
                            iv_battery.setImageDrawable(animation);
                            animation.start();
                        }
                    }
                } else {
                    // At 100 or more a static battery icon replaces the blink, and the animation
                    // is dropped, so the next charge below 100 builds a new one.
                    iv_battery.setVisibility(View.VISIBLE);
                    iv_battery.setImageResource(R.drawable.battery);
                    iv_battery.clearAnimation();
                    animation = null;
                }
            }
        }
    }



    /**
     * Dispatches taps by view id; the two action buttons act as toggles based on their selected
     * state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (id == R.id.create_map) {
            ((UnibotRobotCleanActivity) getBaseActivity()).pathNum = null;
            // Clearing pathNum and hiding the button before sending build keeps the create-map
            // offer from reappearing based on the old count.
            v.setVisibility(View.GONE);
            sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
        } else if (id == R.id.goto_full_screen) {
            // Forces landscape before opening the full-screen map fragment.
            if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            getBaseActivity().commitFragment(new GroupRobotCleanLargeFragment(1));
        } else if (id == R.id.stop_build_map) {
            // Selected means the build is paused, so a tap resumes it; otherwise it pauses. The
            // selection is flipped at once, without waiting for the device.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
            } else {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            }
            v.setSelected(!v.isSelected());
        } else if (id == R.id.deebot_auto) {
            // A non-empty result from getCurrentStatusWorking leads to a confirmation dialog
            // instead of a direct command, with that text shown as the current task.
            String status = getCurrentStatusWorking(Status.AUTOCLEAN);
            if (!TextUtils.isEmpty(status)) {
                showSwitchDialog(status, Status.AUTOCLEAN);
                return;
            }
            // A selected auto button means cleaning is running, so a tap pauses; from "CleanPause"
            // it resumes, and otherwise a fresh auto clean starts with the old track cleared.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            } else {
                String type = atombotManager.getCurrentType();
                if("CleanPause".equals(type)){
                    sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                }else{
                    sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                    mapData.clearTrack();
                }
            }
        } else if (id == R.id.deebot_return) {
            String status = getCurrentStatusWorking(Status.GOCHARGING);
            if (!TextUtils.isEmpty(status)) {
                showSwitchDialog(status, Status.GOCHARGING);
                return;
            }
            // Same toggle for returning to the dock: pause when selected, resume from
            // "GoBackChargePause", a toast if already charging, and otherwise the (4) return
            // command.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            } else {
                String type = atombotManager.getCurrentType();
                if("GoBackChargePause".equals(type)){
                    sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                }else{
                    if (atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING) {
                        showToast(R.string.deebot_charging_toast);
                    } else {
                        sendCommand(new DeviceInfoDocument("", 4).doc);
                    }
                }
            }
        } else if (id == R.id.eco_action_more) {
            // Settings open over the whole content area under the tag "cleanMap".
            getBaseActivity().commitFragment(android.R.id.content, new UnibotRobotCleanSettingFragment(), "cleanMap", true);
        }
    }

    /**
     * Asks whether to replace the running task (current) with the chosen one; the message is
     * filled with current and the label chosen for status. Confirming clears the highlight and
     * sends the new command.
     */
    private void showSwitchDialog(final String current, final Status status) {
        String back = "";
        switch (status) {
            case AUTOCLEAN:
                back = getString(R.string.auto_clean);
                break;
            case GOCHARGING:
                back = getString(R.string.go_chargingblock);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle(R.string.tips).setMessage(String.format(getString(R.string.unibot_state_hint), current, back)).setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.unibot_affirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (lastSelect != null) {
                            lastSelect.setSelected(false);
                            lastSelect = null;
                        }
                        switch (status) {
                            case AUTOCLEAN:
                                sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                                mapData.clearTrack();
                                break;
                            case GOCHARGING:
                                // The running task is recognised by comparing current with
                                // localized strings. Spot clean clears the fixed point, and area
                                // clean resets each area point to uncleaned and unselected before
                                // the track is cleared.
                                if(current.equals(getString(R.string.SPOT_CLEAN))){
                                    mapData.clearTrack();
                                    mapData.clearFixedPoint();
                                }else if(current.equals(getString(R.string.quYu_qingSao))){
                                    Map<Integer, AreaPoint> saPoint = ((MovingCleanMapData)mapData).getSaPoint();
                                    if(saPoint!= null && !saPoint.isEmpty()){
                                        for(Integer pos: saPoint.keySet()){
                                            AreaPoint value = saPoint.get(pos);
                                            value.setCleaned(0);
                                            value.setSelect(false);
                                        }
                                        mapData.clearTrack();
                                    }
                                }
                                mapData.clearTrack();
                                sendCommand(new DeviceInfoDocument("", 4).doc);
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * Sets enabled on the group and, recursively, on every nested descendant, so the whole button
     * bar can be switched at once.
     */
    public void setEnable(ViewGroup group, boolean enabled) {
        if (group == null) {
            return;
        }
        group.setEnabled(enabled);
        int child = group.getChildCount();
        for (int i = 0; i < child; i++) {
            View popupItem = group.getChildAt(i);
            if (popupItem != null) {
                if (popupItem instanceof ViewGroup) {
                    setEnable((ViewGroup) popupItem, enabled);
                } else {
                    popupItem.setEnabled(enabled);
                }
            }
        }
    }
    /**
     * Sets the status text from the manager's status. BUILDMAP also sends a (13) command and
     * closes the reset dialog each time it is shown. CHARGING and any unlisted status both show
     * the STOP text.
     */
    public void initStatusText(TextView deebot_statues){
        switch (atombotManager.getCurrentStatus()) {
            case AUTOCLEAN:
                deebot_statues.setText(getString(R.string.deebot_auto));
                break;
            case GOCHARGING:
                deebot_statues.setText(getString(R.string.deeebot_deebot_backing_charge_desc));
                break;
            case AREACLEAN:
                deebot_statues.setText(getString(R.string.quYu_qingSao));
                break;
            case BUILDMAP:
                sendCommand(new DeviceInfoDocument("", 13).doc);
                dismissDialog();
                deebot_statues.setText(getString(R.string.BUILDING));
                break;
            case CHARGING:
                deebot_statues.setText(getString(R.string.STOP));
                break;
            case RESETMAP:
                deebot_statues.setText(getString(R.string.unibot_robot_clean_stater));
                break;
            case NOTIFY:
                deebot_statues.setText(getString(R.string.deebot_reminding));
                break;
            case PATROL:
                deebot_statues.setText(getString(R.string.deebot_patrol));
                break;
            case IR:
                deebot_statues.setText(getString(R.string.deebot_infrared));
                break;
            case WARNCHECKING:
                deebot_statues.setText(getString(R.string.deebot_warning02));
                break;
            case SPOTCLEAN:
                deebot_statues.setText(getString(R.string.SPOT_CLEAN));
                break;
            case PREPARE:
                deebot_statues.setText(getString(R.string.deeebot_prepare_work));
                break;
            default:
                deebot_statues.setText(getString(R.string.STOP));
                break;
        }
    }

    /**
     * Layout inflated by the base fragment; findViewById in onActivityCreated relies on its ids.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.unibot_robot_clean_main_layout;
    }

    /**
     * 创建进度条的Dialog
     */
    private void creatDialog() {
        // The loading view's image starts its spinning animation here, before the dialog is shown.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.unbot_progress_dialog_map, null);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.iv);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.unibot_loading_map);
        iv.startAnimation(loadingAnimation);

        progressDialog = new Dialog(getActivity(), R.style.UnibotDialogStyle01);
        progressDialog.setContentView(dialogView);
        // Window attributes are kept so the layout listener can move the dialog; isMaidenInto arms
        // the one-time automatic show.
        attributes = progressDialog.getWindow().getAttributes();
        isMaidenInto = true;
    }



	/**
	 * Picks the battery icon in 20-point bands: below 20, 20–39, 40–59, 60–79, and 80 or more.
	 * Example: 45 gives kwh_40_60; any negative value gives kwh_0_20.
	 */
	public int getKWHImageView(int battery){
		int id = R.drawable.kwh_80_100;
		if(battery < 20){
			id = R.drawable.kwh_0_20;
		}else if(battery < 40){
			id = R.drawable.kwh_20_40;
		}else if(battery < 60){
			id = R.drawable.kwh_40_60;
		}else if(battery < 80){
			id = R.drawable.kwh_60_80;
		}
		return id;
	}
}
