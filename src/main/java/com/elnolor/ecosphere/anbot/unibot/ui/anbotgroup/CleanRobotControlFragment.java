/*
 * Runs the large robot cleaning control panel: it binds the mode buttons (return to charge, auto,
 * area, spot, virtual wall, stop building the map) and the direction control view, and keeps them
 * in step with the robot state held by the inherited atombotManager. initStatus reads two things:
 * the current type string, which sets button enablement and the pause state of the middle button,
 * and the current Status, which sets the status text and the single highlighted mode button kept
 * in lastSelect. It runs once the views are bound and again on each PushRobotNotify or ChargeState
 * message. Clicks send DeviceInfoDocument commands through the inherited sendCommand. When
 * getCurrentStatusWorking returns text for the requested mode, a confirmation dialog comes first,
 * and its confirm action resets map data and then starts the mode or hands off to the
 * OnCleanControlListener set by the host.
 */
package com.elnolor.ecosphere.anbot.unibot.ui.anbotgroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.model.OnMessageSendImp;
import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;
import com.elnolor.ecosphere.anbot.unibot.view.EcoControlView;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;

import java.util.Iterator;
import java.util.Map;

public class CleanRobotControlFragment extends GroupBaseFragment implements View.OnClickListener{

    /**
     * Tag passed to Logger for every received document except Pos messages.
     */
    private String LOG_TAG = "CleanRobotControlFragment";
    View virtualWall;
    ViewGroup returnCharge;
    View autoClean;
    EcoControlView ecoControlView;
    TextView statusTips;
    View areaClean;
    View mStopBuildMap;
    View controlLayout;
    EcoCleanMap map;
    ViewGroup buttonLayout;
    /**
     * Spot-clean button; it is highlighted through changeLastSelect while the Status is SPOTCLEAN.
     */
    private LinearLayout deebot_cleanfixed_layout;
    private LinearLayout fixedClean;

    /**
     * Every view must be looked up before initStatus runs. initStatus only checks statusTips for
     * null and then uses mStopBuildMap, ecoControlView and the mode buttons directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttonLayout =   (ViewGroup) findViewById(R.id.map_large_layout);
        statusTips   = (TextView) findViewById(R.id.deebot_statues_large);
        returnCharge = (ViewGroup) findViewById(R.id.deebot_return_layout);
        mStopBuildMap = findViewById(R.id.stop_build_map);
        mStopBuildMap.setOnClickListener(this);
        returnCharge.setOnClickListener(this);
        areaClean = findViewById(R.id.deebot_cleanarea_layout);
        areaClean.setOnClickListener(this);
        autoClean = findViewById(R.id.deebot_auto_layout);
        autoClean.setOnClickListener(this);
        virtualWall = findViewById(R.id.deebot_virtualwall_layout);
        virtualWall.setOnClickListener(this);
        ecoControlView   = (EcoControlView) findViewById(R.id.cv_ecoControlView);

        deebot_cleanfixed_layout = (LinearLayout) findViewById(R.id.deebot_cleanfixed_layout);
        deebot_cleanfixed_layout.setOnClickListener(this);
        findViewById(
                R.id.back_to_small).setOnClickListener(this);
        initStatus();
        // map is created only when the host implements OnGetViewImpl, so it can stay null; the
        // later null checks on map decide whether tracks and fixed points are cleared.
        if (getBaseActivity() instanceof OnGetViewImpl) {
                    map = new EcoCleanMap(getBaseActivity());
            map.setMapData(((UnibotBaseMapActivity)getBaseActivity()).getMapData());
        }

        // Direction-control messages are forwarded unchanged, varargs included, to the inherited
        // sendCommands.
        ecoControlView.setmOnMessageSendImp(new OnMessageSendImp() {
            @Override
            public void sendMessage(String content, Object... data) {
                sendCommands(content,data);
            }
        });

        // Middle button handler. When isSelected is false and the robot is area cleaning, auto
        // cleaning, going to charge or spot cleaning, it sends a pause document (code 6, "pause")
        // and calls setMidBtnPause(false). Otherwise, when the type string names one of the four
        // paused variants, it sends "resume". When isSelected is true, it only calls
        // setMidBtnPause(true) and sends nothing.
        ecoControlView.setOnMiddleClickListener(new EcoControlView.OnMiddleClickListener() {
            @Override
            public void onMiddleClickListener(boolean isSelected) {
                String current = atombotManager.getCurrentType();

                if (!isSelected) {
                        if(atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN ||
                            atombotManager.getCurrentStatus() == AtombotManager.Status.AUTOCLEAN ||
                            atombotManager.getCurrentStatus() == AtombotManager.Status.GOCHARGING ||
                            atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN){
                        sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                        ecoControlView.setMidBtnPause(false);
                    }else if (
                            "GoBackChargePause".equals(current) ||
                                    "CleanPause".equals(current) ||
                                    "AreaCleanPause".equals(current) ||
                                    "SpotCleanPause".equals(current)
                            ) {
                        sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    }
                } else {
                        ecoControlView.setMidBtnPause(true);
                }
            }
        });
    }

    @Override
    public void onReceiveData(ResponseXmlData responseXmlData) {
        super.onReceiveData(responseXmlData);
        // Pos documents are skipped here, so only the other messages are converted to a string and
        // logged.
        if(!responseXmlData.isMatching("td","Pos")) {
            Logger.i(LOG_TAG,"receive doc="+ XmlUtil.Xml2String(responseXmlData.document));
        }
        if (responseXmlData.isMatching("td", "PushRobotNotify")) {
            initStatus();
            String type = responseXmlData.getAttrString("type");
            String act = responseXmlData.getAttrString("act");
            // The two attributes are joined before the compare. For example, type "UserCtl" with
            // act "Auto" gives "UserCtlAuto" and clears the track.
            if ("UserCtlAuto".equals(type + act)) {
                ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearTrack();
                    // Fixed points in the map data are cleared when a map exists or the robot is
                    // spot cleaning; the drawn fixed node is deleted only when map is non-null.
                    if(map != null || atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN) {
                        if (map != null) map.deleteFixedWorkNode();
                        ((UnibotBaseMapActivity) getBaseActivity()).getMapData().clearFixedPoint();
                    }

            }
        }else if (responseXmlData.isMatching("td", "ChargeState")){
            initStatus();
        }
    }


    /**
     * The type-string chain and the Status chain are independent. The exploration types call
     * setButtonEnable and do not touch the middle button. RecoverMapLoading changes nothing in the
     * first chain. Any other non-paused type calls setMidBtnPause(true).
     */
    private void initStatus() {
        // Returns without any change until onActivityCreated has bound the views.
        if (statusTips == null) {
            return;
        }
        String current = atombotManager.getCurrentType();
        if ("ExploreComplete".equals(current)) {
            setButtonEnable(true);
        } else if ("ExploreAuto".equals(current)) {
            mStopBuildMap.setSelected(false);
            setButtonEnable(false);
        } else if ("ExplorePause".equals(current)) {
            mStopBuildMap.setSelected(true);
            setButtonEnable(false);
        } else if ("RecoverMapLoading".equals(current)) {
            // buttons are left as they are while the map is loading
        }else if (
                "GoBackChargePause".equals(current) ||
                        "CleanPause".equals(current) ||
                        "AreaCleanPause".equals(current) ||
                        "SpotCleanPause".equals(current)
                ){
            ecoControlView.setMidBtnPause(false);
        }else {
            ecoControlView.setMidBtnPause(true);
        }
        initStatusText(statusTips);
        // Only one mode button stays highlighted. CHARGING deselects returnCharge and clears
        // lastSelect through changeLastSelect(..., false). Any Status not listed clears the
        // current highlight.
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.AUTOCLEAN) {
            changeLastSelect(autoClean, true);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.GOCHARGING) {
            changeLastSelect(returnCharge, true);
        }else if (atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING) {
            changeLastSelect(returnCharge, false);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
            changeLastSelect(areaClean, true);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN) {
            changeLastSelect(deebot_cleanfixed_layout, true);
        } else if (lastSelect != null) {
            lastSelect.setSelected(false);
            lastSelect = null;
        }
    }

    /**
     * Enables or disables the return button and every descendant of buttonLayout. It also swaps
     * the direction control with the stop-build-map button: the control is hidden as INVISIBLE,
     * which keeps its layout space, while the stop button uses GONE.
     */
    public void setButtonEnable(boolean enable) {
        setEnable(returnCharge, enable);
        setEnable(buttonLayout,enable);
        if (enable) {
            ecoControlView.setVisibility(View.VISIBLE);
            mStopBuildMap.setVisibility(View.GONE);
        } else {

            ecoControlView.setVisibility(View.INVISIBLE);

            mStopBuildMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depth-first recursion that sets the group itself and every nested child; null children are
     * skipped, and a null group is a no-op.
     */
    public void setEnable(ViewGroup group, boolean enable) {
        if (group == null) {
            return;
        }
        group.setEnabled(enable);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v != null) {
                if (v instanceof ViewGroup) {
                    setEnable((ViewGroup) v, enable);
                } else {
                    v.setEnabled(enable);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_to_small) {
            // Portrait is requested only when a different orientation is currently requested.
            if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.stop_build_map) {
            // The selected state works as a paused flag. A selected button sends "resume" and an
            // unselected one sends "pause"; the flag is then flipped locally. initStatus later
            // sets it again from ExploreAuto or ExplorePause.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
            } else {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            }
            v.setSelected(!v.isSelected());

        } else if (id == R.id.deebot_virtualwall_layout) {
            if (mOnCleanControlListener != null)
                mOnCleanControlListener.showVirtualWall();
        } else if (id == R.id.deebot_return_layout) {
            // Each mode button first asks getCurrentStatusWorking about the target mode. Non-empty
            // text opens the switch dialog, and the click sends nothing else.
            String current = getCurrentStatusWorking(AtombotManager.Status.GOCHARGING);
            if (!TextUtils.isEmpty(current)) {
                showSwitchDialog(current, AtombotManager.Status.GOCHARGING);
                return;
            }
            // If selected (going to charge), the press pauses. If the type is GoBackChargePause,
            // it resumes. While charging, it only shows a toast. Otherwise it sends the return
            // document built with code 4 and no string argument.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            } else if (
                    "GoBackChargePause".equals(atombotManager.getCurrentType())) {
                sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
            } else {
                if( atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING){
                    showToast(R.string.deebot_charging_toast);
                }else{
                    sendCommand(new DeviceInfoDocument("", 4).doc);
                }

            }


        } else if (id == R.id.deebot_cleanarea_layout) {
            String current = getCurrentStatusWorking(AtombotManager.Status.AREACLEAN);
            if (!TextUtils.isEmpty(current)) {
                showSwitchDialog(current, AtombotManager.Status.AREACLEAN);
                return;
            }
            if (mOnCleanControlListener != null) {
                mOnCleanControlListener.showSelectArea();
            }
        } else if (id == R.id.deebot_auto_layout) {
            String current = getCurrentStatusWorking(AtombotManager.Status.AUTOCLEAN);
            if (!TextUtils.isEmpty(current)) {
                showSwitchDialog(current, AtombotManager.Status.AUTOCLEAN);
                return;
            }
            // Same pause/resume pattern as return to charge, keyed on CleanPause. A fresh start
            // stops the direction control before sending "auto", and clears the track only when a
            // map exists.
            if (v.isSelected()) {
                sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
            } else if (
                    "CleanPause".equals(atombotManager.getCurrentType())) {

                sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
            } else {
                ecoControlView.stopAll();
                sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                if (map != null) {
                    ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearTrack();
                }
            }

        } else if (id == R.id.deebot_cleanfixed_layout) {
            String current = getCurrentStatusWorking(AtombotManager.Status.SPOTCLEAN);
            if (!TextUtils.isEmpty(current)) {
                showSwitchDialog(current, AtombotManager.Status.SPOTCLEAN);
                return;
            }
            if (mOnCleanControlListener != null) {
                    // The previous track is cleared only when spot cleaning is not already running
                    // and a map exists, so an ongoing spot clean keeps its track.
                    if (atombotManager.getCurrentStatus() != AtombotManager.Status.SPOTCLEAN && map!=null) {
                        ((UnibotBaseMapActivity) getBaseActivity()).getMapData().clearTrack();
                    }
                mOnCleanControlListener.showFixedPoint();
            } else {
                map.deleteFixedWorkNode();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the direction control when the fragment pauses; the view can still be null if the
        // fragment pauses before it is bound.
        if(ecoControlView!=null)
            ecoControlView.stopAll();
    }

    private View lastSelect;

    /**
     * Deselects the previous highlight and then applies b to the new view. With b false the view
     * ends up deselected and lastSelect is reset to null. For example, CHARGING passes
     * returnCharge with false, so no button stays highlighted.
     */
    private void changeLastSelect(View view, boolean b) {
        if (view == null)
            return;
        if (lastSelect != null) {
            lastSelect.setSelected(false);
        }
        lastSelect = view;
        lastSelect.setSelected(b);
        if (!b) {
            lastSelect = null;
        }
    }


    private long showControlTimes;
    /**
     * Dims controlLayout to 40% opacity. It returns early when the fragment has no activity or
     * controlLayout is null.
     */
    private Runnable setAlpha = new Runnable() {

        @Override
        public void run() {
            if (getActivity() == null || controlLayout == null)
                return;
            controlLayout.setAlpha(0.4f);
            controlLayout.requestLayout();
        }
    };

    @Override
    public void onDestroy() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.large_robot_clean_control;
    }

    public void setOnCleanControlListener(OnCleanControlListener onCleanControlListener) {
        this.mOnCleanControlListener = onCleanControlListener;
    }

    private OnCleanControlListener mOnCleanControlListener;

    /**
     * Host callbacks that open the virtual wall, area selection and fixed point screens, and close
     * the area view.
     */
    public interface OnCleanControlListener {
        void showVirtualWall();
        void showSelectArea();
        void showFixedPoint();
        void closeShowArea();
    }

    private AlertDialog mAlertDialog;

        /**
         * Builds a confirmation whose message is formatted with the current mode text first and
         * the localized name of the target mode second. Cancel only closes the dialog. Confirm
         * first clears any highlighted mode button and then acts on the target status.
         */
        private void showSwitchDialog(final String current,  final AtombotManager.Status status) {
        String newType = "";
        switch (status) {
            case AUTOCLEAN:
                newType = getString(R.string.auto_clean);
                break;
            case GOCHARGING:
                newType = getString(R.string.go_chargingblock);
                break;

            case AREACLEAN:
                newType = getString(R.string.zone_clean);
                break;

            case SPOTCLEAN:
                newType = getString(R.string.SPOT_CLEAN);
                break;

            default:
                break;
        }
        final String type = newType;
        // Each call replaces mAlertDialog, so onDestroy dismisses only the most recent dialog.
        mAlertDialog = new AlertDialog.Builder(getBaseActivity())
                .setTitle(getString(R.string.tips))
                .setMessage(String.format(getString(R.string.unibot_state_hint), current, type))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.unibot_affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            if (lastSelect != null) {
                                lastSelect.setSelected(false);
                                lastSelect = null;
                            }
                        switch (status) {
                            case AUTOCLEAN:

                                ecoControlView.stopAll();
                                sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                                ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearTrack();
                                break;

                            case GOCHARGING:
                                                // The current text is compared with the localized
                                                // mode names to choose what to reset. Spot clean
                                                // clears fixed points; zone clean marks every area
                                                // point uncleaned and unselected. The track is then
                                                // cleared in every case and the return document
                                                // (code 4) is sent, without the charging check done
                                                // by the direct button.
                                                if (current.equals(getString(R.string.SPOT_CLEAN))) {
                                                    ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearFixedPoint();
                                                } else if (current.equals(getString(R.string.zone_clean))) {
                                                    // The zone-clean reset casts the map data to
                                                    // MovingCleanMapData to reach the area points.
                                                    MovingCleanMapData mapData = (MovingCleanMapData) ((UnibotBaseMapActivity)getBaseActivity()).getMapData();
                                                    Map<Integer, AreaPoint> saPoint = mapData.getSaPoint();
                                                    if (saPoint != null && !saPoint.isEmpty()) {
                                                        // The map values are changed in place and no keys
                                                        // are added or removed, so iterating the key set
                                                        // while updating is consistent.
                                                        Iterator<Integer> keys = saPoint.keySet().iterator();
                                                        while (keys.hasNext()) {
                                                            AreaPoint areaPoint = saPoint.get(keys.next());
                                                            areaPoint.setCleaned(0);
                                                            areaPoint.setSelect(false);
                                                        }
                                                        ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearTrack();
                                                    }
                                                }
                                ((UnibotBaseMapActivity)getBaseActivity()).getMapData().clearTrack();
                                        sendCommand(new DeviceInfoDocument("", 4).doc);
                                break;
                            case AREACLEAN:
                                            if (mOnCleanControlListener != null) {
                                                mOnCleanControlListener.showSelectArea();;
                                            }
                                break;

                            case SPOTCLEAN:
                                            if (mOnCleanControlListener != null) {
                                                mOnCleanControlListener.showFixedPoint();
                                            }
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
    }


    /**
     * Maps the current Status to its status text. CHARGING and any unlisted status share the STOP
     * string.
     */
    public void initStatusText(TextView statusTips)  {

        switch (atombotManager.getCurrentStatus()) {
            case AUTOCLEAN://自动清洁
                statusTips.setText(getString(R.string.deebot_auto));
                break;
            case GOCHARGING://前往充电底座
                statusTips.setText(getString(R.string.deeebot_deebot_backing_charge_desc));
                break;
            case AREACLEAN://区域清洁
                statusTips.setText(getString(R.string.quYu_qingSao));
                break;
            case SPOTCLEAN://定点清洁
                statusTips.setText(getString(R.string.SPOT_CLEAN));
                break;
            case BUILDMAP:
                statusTips.setText(getString(R.string.BUILDING));
                break;
            case CHARGING:
                statusTips.setText(getString(R.string.STOP));
                break;
            case RESETMAP://重新清洁地图
                statusTips.setText(getString(R.string.unibot_robot_clean_stater));
                break;
            case NOTIFY://提醒
                statusTips.setText(getString(R.string.deebot_reminding));
                break;
            case PATROL://巡逻
                statusTips.setText(getString(R.string.deebot_patrol));
                break;
            case IR://红外
                statusTips.setText(getString(R.string.deebot_infrared));
                break;
            case WARNCHECKING://报警监控
                statusTips.setText(getString(R.string.deebot_warning02));
                break;
            case PREPARE:
                statusTips.setText(getString(R.string.deeebot_prepare_work));
                break;
            default:
                statusTips.setText(getString(R.string.STOP));
                break;
        }
    }
}
