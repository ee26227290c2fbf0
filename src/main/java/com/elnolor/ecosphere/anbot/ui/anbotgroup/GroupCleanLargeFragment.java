/*
 * Drives the full-screen cleaning page. The grid map is the large view, the video feed is the
 * small view only for TYPE_CLEAN_VIDEO, and a CleanControlFragment fills the control container.
 * Control callbacks open a GroupAreaSelecterFragment on the back stack, constructed with 0, 1 or
 * 3. Its confirm and cancel callbacks return here to send commands and then call
 * finishAreaSelectFragment, which clears the map's editing flags and pops that fragment. When the
 * robot is busy with another task, a confirm dialog asks before switching to area or spot
 * cleaning. Virtual-wall edits arrive through changePoint and are sent to the robot while a
 * progress dialog shows.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.ui.UnibotCleanActivity;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.example.ecosphere.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 扫地机全屏主页</p>
 */
public class GroupCleanLargeFragment extends GroupVideoMapFragment implements
        CleanControlFragment.OnCleanControlListener,
        GroupAreaSelecterFragment.OnAreaSelectListener,
        DeebotGridMap.OnMapChangeListener {
    private CleanControlFragment mCleanControlFragment;
    public GroupAreaSelecterFragment groupAreaSelecterFragment;

    /**
     * Guards refreshSelectAreas so that the areas from the launching intent are applied only once.
     */
    public boolean hasRefresh;

    public static final int TYPE_CLEAN_VIDEO = 0;
    public static final int TYPE_CLEAN = 1;
    public static final int TYPE_APPOINTMENT_CLEAN = 2;

    private AlertDialog mAlertDialog;

    /**
     * Stays at TYPE_CLEAN_VIDEO when the no-argument constructor is used, as it is when the system
     * recreates the fragment.
     */
    private int type = TYPE_CLEAN_VIDEO;

    public GroupCleanLargeFragment() {

    }

    @SuppressLint("ValidFragment")
    public GroupCleanLargeFragment(int type) {
        this.type = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.back).setVisibility(View.GONE);
        // Between these two SDK levels the map is drawn in a software layer instead of with
        // hardware acceleration.
        if (Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL && Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
            mDeebotMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void initView() {
        super.initView();
        largerGroup.setBackgroundResource(com.elnolor.ecosphere.intl.R.drawable.bg_deebot_map2);
        mCleanControlFragment = new CleanControlFragment();
        mCleanControlFragment.setOnCleanControlListener(this);
        // Committed without a back-stack entry, so popping a selector in finishAreaSelectFragment
        // returns to this control fragment.
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, mCleanControlFragment);
    }

    @Override
    protected View getLargeView() {
        // The map is reset and set to the CLENA type on every request before it is passed through
        // removeParent.
        mDeebotMap.reset();
        mDeebotMap.setMapType(DeebotGridMap.MAPTYPE.CLENA);
        return removeParent(mDeebotMap);
    }

    @Override
    protected View getSmallView() {
        if (videoView == null) {
            return null;
        }
        return removeParent(videoView);
    }

    @Override
    protected boolean showSmallView() {
        // Only TYPE_CLEAN_VIDEO shows the small view; TYPE_CLEAN and TYPE_APPOINTMENT_CLEAN hide
        // it.
        return type == TYPE_CLEAN_VIDEO ? true : false;
    }


    /**
     * 选区
     */
    @Override
    public void showSelectArea() {
        // While an area clean is running, area picking is turned off; otherwise areas can be
        // picked.
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
            mDeebotMap.setCanselectArea(false);
        } else {
            mDeebotMap.setCanselectArea(true);
        }
        groupAreaSelecterFragment = new GroupAreaSelecterFragment(0);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, groupAreaSelecterFragment.setOnAreaSelectListener(this), true);
    }

    /**
     * 定点清扫
     */
    @Override
    public void dingDian() {
        mDeebotMap.setCanselectArea(false);
        groupAreaSelecterFragment = new GroupAreaSelecterFragment(3);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, groupAreaSelecterFragment.setOnAreaSelectListener(this), true);
    }

    @Override
    public void closeShowArea() {
        mDeebotMap.setCanselectArea(false);
    }

    private void showSwitchDialog(final String oldWoking, final AtombotManager.Status status) {
        // Ignores the request while a previous switch prompt is still visible.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        String wantWorking = "";
        // Only AREACLEAN and SPOTCLEAN get a label; any other status leaves it empty.
        switch (status) {
            case AREACLEAN:
                wantWorking = getActivity().getString(com.elnolor.ecosphere.intl.R.string.quYu_qingSao);
                break;
            case SPOTCLEAN:
                wantWorking = getActivity().getString(com.elnolor.ecosphere.intl.R.string.SPOT_CLEAN);
                break;
        }
        String msg = String.format(getActivity().getString(com.elnolor.ecosphere.intl.R.string.zhuJi_dangQian_zhengZai), oldWoking, wantWorking);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(com.elnolor.ecosphere.intl.R.string.tips)
                .setMessage(msg)
                .setNegativeButton(com.elnolor.ecosphere.intl.R.string.cancel, null)
                .setPositiveButton(com.elnolor.ecosphere.intl.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (status) {
                            case AREACLEAN:
                                doAreaClean();
                                break;
                            case SPOTCLEAN:
                                doSpotClean();
                                break;
                        }
                    }
                }).create();
        mAlertDialog.show();
    }

    private void doSpotClean() {
        // Sends the pending spot point wrapped in brackets, so a temp point P goes out as "[P]".
        // It then moves the point from the temp slot to the stored spot point and clears the drawn
        // track.
        String spotpoint = mDeebotMap.getMapData().getSpotTempPoint();
        LogUtil.e("DeebotGridMap", "GroupLargeClean spot=" + spotpoint);
        String spotpointCmd = "[" + spotpoint + "]";
        sendCommand(new DeviceInfoDocument("", spotpointCmd, 0).doc);
        mDeebotMap.getMapData().setSpotTempPoint(null);
        mDeebotMap.getMapData().setSpotPoint(spotpoint);//暂存到点
        mDeebotMap.getMapData().clearTrack();
        finishAreaSelectFragment();
    }

    private void doAreaClean() {
        // Joins the selected area ids with commas for command 14, so [2, 5, 7] becomes "2,5,7".
        // With nothing selected, no command is sent and the selector just closes.
        List<Integer> CleanAreas = mDeebotMap.getAreaSelect();
        if (CleanAreas.size() > 0) {
            mDeebotMap.setCanselectArea(false);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < CleanAreas.size(); i++) {
                if (0 < i) {
                    sb.append(",");
                }
                sb.append(CleanAreas.get(i));
            }
            sendCommand(new DeviceInfoDocument("", 14, sb.toString()).doc);
            mDeebotMap.getMapData().clearTrack();
            finishAreaSelectFragment();
        } else {
            finishAreaSelectFragment();
        }
    }

    @Override
    public void onAreaSelectListener(int action) {
        if (action == 0) {//开始清扫
            String oldWoking = getCurrentStatusWorking(AtombotManager.Status.AREACLEAN);
            // A GO_CHARGING label counts as no conflict, so a return to the charger is overridden
            // without asking. A null label, meaning the robot is already area cleaning or in an
            // unlisted status, also skips the prompt.
            if (getString(com.elnolor.ecosphere.intl.R.string.GO_CHARGING).equals(oldWoking)) {
                oldWoking = null;
            }
            if (!TextUtils.isEmpty(oldWoking)) {
                showSwitchDialog(oldWoking, AtombotManager.Status.AREACLEAN);
            } else {
                doAreaClean();
            }

        } else if (action == 2) {//预约群清扫
            // Appointment mode hands the selected areas to the host activity, which must be an
            // UnibotCleanActivity for the cast, instead of sending a command.
            mDeebotMap.setAppointMode(false);
            ArrayList<AreaPoint> list = mDeebotMap.getAreaSelected();
            ((UnibotCleanActivity) getActivity()).bundleDataToFrom(list);
            mDeebotMap.setCanselectArea(false);
            finishAreaSelectFragment();
        } else if (action == 3) {//定点清扫
            // Without a pending spot point there is nothing to clean, so the selector just closes.
            if (!TextUtils.isEmpty(mDeebotMap.getMapData().getSpotTempPoint())) {
                String oldWoking = getCurrentStatusWorking(AtombotManager.Status.SPOTCLEAN);
                if (getString(com.elnolor.ecosphere.intl.R.string.GO_CHARGING).equals(oldWoking)) {
                    oldWoking = null;
                }
                if (!TextUtils.isEmpty(oldWoking)) {
                    showSwitchDialog(oldWoking, AtombotManager.Status.SPOTCLEAN);
                } else {
                    doSpotClean();
                }

            } else {
                finishAreaSelectFragment();
            }
        } else {
            // Any other action value only closes the selector.
            finishAreaSelectFragment();
        }
    }

    @Override
    public void onAreaSelectCancle(int action) {
        if (action == 0) {//开始清扫
            // Cancelling area selection drops the picked areas unless an area clean is running, in
            // which case they stay shown.
            if (atombotManager.getCurrentStatus() != AtombotManager.Status.AREACLEAN) {
                mDeebotMap.resetSelectArea(null);
            }
        } else if (action == 3) {//定点清扫
            // Cancelling spot selection discards the pending temp point, so a later confirm finds
            // none.
            mDeebotMap.getMapData().setSpotTempPoint(null);
        }
        finishAreaSelectFragment();
    }

    private void finishAreaSelectFragment() {
        // Turns off every map edit mode and unregisters the change listener before popping, so the
        // map stops reporting changes here once the selector closes.
        mDeebotMap.setOnMapChangeListener(null);
        mDeebotMap.setCanselectArea(false);
        mDeebotMap.setObstacleEnable(false);
        mDeebotMap.setObstacleLineEnable(false);
        mDeebotMap.setDelVWall(false);
        getChildFragmentManager().popBackStack();
    }

    /**
     * 虚拟墙
     */
    @Override
    public void showVirtualWall() {
        // Only virtual-wall mode registers for map changes; finishAreaSelectFragment unregisters
        // it again.
        mDeebotMap.setOnMapChangeListener(this);
        groupAreaSelecterFragment = new GroupAreaSelecterFragment(1);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, groupAreaSelecterFragment.setOnAreaSelectListener(this), true);
    }

    @Override
    public void onVirtualType(int type, boolean open) {
        // Types 0 and 1 exclude each other: setting one drawing mode always turns the other off.
        if (type == 0) {
            mDeebotMap.setObstacleEnable(open);
            mDeebotMap.setObstacleLineEnable(false);
        } else if (type == 1) {
            mDeebotMap.setObstacleEnable(false);
            mDeebotMap.setObstacleLineEnable(open);
        }
    }

    @Override
    public void changePoint(String name, String id, DeebotGridMap.OPT opt, DeebotGridMap.CHANGETYPE type) {
        // Only virtual-wall changes are handled. After an add or a delete, the matching drawing
        // mode is switched off, so the mode must be chosen again for the next wall. The selector's
        // choice is also reset unless the map is in delete mode.
        if (type == DeebotGridMap.CHANGETYPE.RECTANGLEVW || type == DeebotGridMap.CHANGETYPE.LINEARVW) {
            if (opt == DeebotGridMap.OPT.ADD) {
                AnimationDialog.getInstance().showProgress(getActivity());
                sendCommand(new DeviceInfoDocument().setVWall(name));
                if (groupAreaSelecterFragment != null && !mDeebotMap.isDeleteVWall()) {
                    groupAreaSelecterFragment.resetLastSelect();
                }
                if (type == DeebotGridMap.CHANGETYPE.RECTANGLEVW) {
                    mDeebotMap.setObstacleEnable(false);
                } else if (type == DeebotGridMap.CHANGETYPE.LINEARVW) {
                    mDeebotMap.setObstacleLineEnable(false);
                }
            } else if (opt == DeebotGridMap.OPT.DEL) {
                // A delete without an id sends nothing. The id must parse as an integer, or
                // Integer.valueOf throws NumberFormatException.
                if (!TextUtils.isEmpty(id)) {
                    AnimationDialog.getInstance().showProgress(getActivity());
                    sendCommand(new DeviceInfoDocument().deleteVWall(Integer.valueOf(id)));
                }
                if (groupAreaSelecterFragment != null && !mDeebotMap.isDeleteVWall()) {
                    groupAreaSelecterFragment.resetLastSelect();
                }
                if (type == DeebotGridMap.CHANGETYPE.RECTANGLEVW) {
                    mDeebotMap.setObstacleEnable(false);
                } else if (type == DeebotGridMap.CHANGETYPE.LINEARVW) {
                    mDeebotMap.setObstacleLineEnable(false);
                }
            }
        }
    }

    public void refreshSelectAreas() {
        // Runs once per fragment instance and only with a live activity and intent. When the
        // "areas" extra is non-empty, those areas are preselected on the map.
        if (hasRefresh) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getIntent() == null) {
            return;
        }
        // The flag is set before the extra is read, so an intent without areas still counts as the
        // one refresh.
        hasRefresh = !hasRefresh;
        ArrayList<Integer> areas = getActivity().getIntent().getIntegerArrayListExtra("areas");
        if (areas != null && areas.size() > 0) {
            mDeebotMap.resetSelectArea(areas);
            mDeebotMap.postInvalidate();
        }
    }

    public void refrushModifyPic() {
        // No selector has been created yet, so there is nothing to update.
        if (groupAreaSelecterFragment == null) {
            return;
        }
        groupAreaSelecterFragment.img_bianji_Background_update();
    }

    @Override
    public boolean isQuitNeedTip() {
        // Once a selector has been created its answer decides, even after it is popped, because
        // this class never clears the field.
        return groupAreaSelecterFragment != null ? groupAreaSelecterFragment.isQuitNeedTip() : super.isQuitNeedTip();
    }
}
