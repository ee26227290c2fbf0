/*
 * Runs a large cleaning screen with an EcoCleanMap as the big view and, only in TYPE_CLEAN_VIDEO,
 * the video as a small view, below a control fragment. Control callbacks push a
 * GroupRobotAreaSelecterFragment in a chosen mode onto the child back stack and set the map's
 * editing flags to match. The selector's callbacks send commands, and finishAreaSelectFragment
 * then turns every editing flag off and pops the panel. Wall edits on the map are logged and
 * turned into device commands. A point tapped during spot cleaning is confirmed by dialog before a
 * spot-clean command goes out.
 */
package com.elnolor.ecosphere.anbot.unibot.ui.anbotgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;
import com.elnolor.ecosphere.anbot.unibot.view.EcoUnibotMap;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.util.VirtualWallDataCollect;
import com.example.ecosphere.R;

import java.util.List;

public class GroupRobotCleanLargeFragment extends GroupRobotVideoMapsFragment
        implements GroupRobotAreaSelecterFragment.OnAreaSelectListener, CleanRobotControlFragment.OnCleanControlListener,
        EcoCleanMap.OnMapChangeListener, EcoCleanMap.OnFixedPointListener {
    public final static int TYPE_CLEAN_VIDEO = 0;
    public final static int TYPE_CLEAN = 1;
    /**
     * Set only by showVirtualWall and showFixedPoint, and cleared by finishAreaSelectFragment.
     * changePoint and isQuitNeedTip use it while it is set.
     */
    GroupRobotAreaSelecterFragment mGroupAreaSelecterFragment;
    private EcoCleanMap mDeebotMap;
    private int type = TYPE_CLEAN_VIDEO;

    public GroupRobotCleanLargeFragment() {

    }

    public GroupRobotCleanLargeFragment(int type) {
        super();
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The map is created here, before onActivityCreated gives it the host's map data.
        mDeebotMap = new EcoCleanMap(getBaseActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDeebotMap.setMapData(((UnibotBaseMapActivity) getBaseActivity()).getMapData());
        findViewById(R.id.back).setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        super.initView();
        largerGroup.setBackgroundResource(com.elnolor.ecosphere.intl.R.drawable.bg_deebot_map2);
        CleanRobotControlFragment fragment = new CleanRobotControlFragment();
        fragment.setOnCleanControlListener(this);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, fragment);
    }

    @Override
    protected View getLargeView() {

        // The map is reset each time it is handed out as the large view.
        mDeebotMap.reset();
        return removeParent(mDeebotMap);
    }

    @Override
    protected View getSmallView() {
        return removeParent(videoView);
    }

    @Override
    protected boolean showSmallView() {
        // The video appears as a small view only in the TYPE_CLEAN_VIDEO type.
        return type == TYPE_CLEAN_VIDEO;
    }

    @Override
    public void showSelectArea() {
        // During area cleaning the panel opens in mode 4, which offers to reselect. Otherwise
        // selection is turned on first and mode 0 opens directly.
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
            commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, new GroupRobotAreaSelecterFragment(4, mDeebotMap)
                    .setOnAreaSelectListener(this), true);
        } else {
            mDeebotMap.setCanselectArea(true);
            commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, new GroupRobotAreaSelecterFragment(0, mDeebotMap)
                    .setOnAreaSelectListener(this), true);
        }
    }

    @Override
    public void closeShowArea() {
        mDeebotMap.setCanselectArea(false);
    }

    @Override
    public void onAreaSelectListener(int type) {
        if (type == 0) {
            // The picked ids are joined with commas, so [3,5,7] becomes "3,5,7", and sent with
            // code 14. With no pick, a toast appears and the panel stays open.
            List<Integer> selcts = mDeebotMap.getAreaSelect();
            if (selcts.size() > 0) {
                mDeebotMap.setCanselectArea(false);

                StringBuffer s = new StringBuffer();
                for (int i = 0; i < selcts.size(); i++) {
                    if (i > 0) {
                        s.append(",");
                    }
                    s.append(selcts.get(i));
                }
                sendCommand(new DeviceInfoDocument("", 14, s.toString()).doc);
                finishAreaSelectFragment();
            } else {
                showToast(getString(com.elnolor.ecosphere.intl.R.string.usselect_area));
            }
        } else {
            finishAreaSelectFragment();
        }
    }

    @Override
    public void onAreaSelectCancle(int type) {
        // Cancelling a mode-0 pick clears the chosen areas before the panel closes.
        if (type == 0) {
            mDeebotMap.resetSelectArea(null);
        }
        finishAreaSelectFragment();
    }

    private void finishAreaSelectFragment() {
        // Turns off every editing flag and the change listener, so no mode carries over to the
        // next panel or to normal viewing.
        mDeebotMap.setOnMapChangeListener(null);
        mDeebotMap.setCanselectArea(false);
        mDeebotMap.setObstacleEnable(false);
        mDeebotMap.setObstacleLineEnable(false);
        mDeebotMap.setDelVWall(false);
        mGroupAreaSelecterFragment = null;
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void showVirtualWall() {
        // The change listener is attached only for wall editing, which is when changePoint below
        // gets wall events.
        mDeebotMap.setOnMapChangeListener(this);
        mGroupAreaSelecterFragment = new GroupRobotAreaSelecterFragment(1, mDeebotMap).setOnAreaSelectListener(this);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, mGroupAreaSelecterFragment, true);
    }

    @Override
    public void showFixedPoint() {
        mGroupAreaSelecterFragment = new GroupRobotAreaSelecterFragment(5, mDeebotMap)
                .setOnAreaSelectListener(this);
        mDeebotMap.setFixedPoint(true);
        mDeebotMap.setOnFixedPointListener(this);
        commitFragment(com.elnolor.ecosphere.intl.R.id.control_viewgroup, mGroupAreaSelecterFragment, true);
    }

    @Override
    public void onVirtualType(int type, boolean isSelect) {
        // Rectangle and line drawing exclude each other: turning one on or off always leaves the
        // other off.
        if (type == 0) {
            mDeebotMap.setObstacleEnable(isSelect);
            mDeebotMap.setObstacleLineEnable(false);
        } else if (type == 1) {
            mDeebotMap.setObstacleEnable(false);
            mDeebotMap.setObstacleLineEnable(isSelect);
        }
    }

    @Override
    public void changePoint(String point, String wallId, EcoUnibotMap.OPT opt, EcoUnibotMap.CHANGETYPE changetype) {
        // Strips signs, commas and brackets for the log, so "[-12,34]" becomes "1234". A null
        // point gives "".
        String temp = "";
        if(point!=null) {
            temp = point.replaceAll("-", "");
            temp = temp.replaceAll(",", "");
            temp = temp.replaceAll("\\[", "");
            temp = temp.replaceAll("\\]", "");
        }
        if (opt == EcoUnibotMap.OPT.ADD) {
            // The log type is 2 for a rectangle wall and 1 for a line wall. Any other change gets
            // 0 and is not logged. The action argument is "1" here and "0" on delete.
            int type = 1;
            if (changetype == EcoUnibotMap.CHANGETYPE.RECTANGLEVW) {
                type = 2;
            } else if (changetype == EcoUnibotMap.CHANGETYPE.LINEARVW) {
            } else {
                type = 0;
            }
            if (type != 0)
            {
                String userId = "";
                if (getBaseActivity() instanceof UnibotBaseMapActivity) {
                    // The user id for the log is taken from the map data's deviceVersion when the
                    // host is a UnibotBaseMapActivity, and is "" otherwise.
                    userId = ((UnibotBaseMapActivity) getBaseActivity()).getMapData().deviceVersion;
                }
                VirtualWallDataCollect.pushNetConfigLog(getBaseActivity(),
                        getBaseActivity().getJid(), temp, type + "", "1", this.getString(com.elnolor.ecosphere.intl.R.string.unibot_clean), userId);
            }
        } else if (opt == EcoUnibotMap.OPT.DEL) {
            int type = 1;
            if (changetype == EcoUnibotMap.CHANGETYPE.RECTANGLEVW) {
                type = 2;
            } else if (changetype == EcoUnibotMap.CHANGETYPE.LINEARVW) {
            } else {
                type = 0;
            }
            if (type != 0)
            {
                String userId = "";
                if (getBaseActivity() instanceof UnibotBaseMapActivity) {
                    userId = ((UnibotBaseMapActivity) getBaseActivity()).getMapData().deviceVersion;
                }
                VirtualWallDataCollect.pushNetConfigLog(getBaseActivity(),
                        getBaseActivity().getJid(), temp, type + "", "0", this.getString(com.elnolor.ecosphere.intl.R.string.unibot_clean), userId);
            }
        }
        if (changetype == EcoUnibotMap.CHANGETYPE.VWALL || changetype == EcoUnibotMap.CHANGETYPE.RECTANGLEVW || changetype == EcoUnibotMap.CHANGETYPE.LINEARVW) {
            if (opt == EcoUnibotMap.OPT.ADD) {
                // After a wall is added, the selector's tool is deselected and both drawing modes
                // are turned off, so the next touch does not start another wall.
                sendCommand(new DeviceInfoDocument().setVWall(point, wallId));
                mGroupAreaSelecterFragment.clearSelect();
                mDeebotMap.setObstacleLineEnable(false);
                mDeebotMap.setObstacleEnable(false);
            } else if (opt == EcoUnibotMap.OPT.DEL) {
                // The DEL path relies on wallId being a decimal integer string, since
                // Integer.valueOf throws on anything else.
                sendCommand(new DeviceInfoDocument().deleteVWall(Integer
                        .valueOf(wallId)));

            } else if (opt == EcoUnibotMap.OPT.UPDATE) {
                mGroupAreaSelecterFragment.clearSelect();
            }
        }
    }

    @Override
    public boolean isQuitNeedTip() {
        // While a mode-1 or mode-5 panel is open, it decides whether leaving needs a warning.
        if (mGroupAreaSelecterFragment != null) {
            return mGroupAreaSelecterFragment.isQuitNeedTip();
        }
        return super.isQuitNeedTip();
    }

    @Override
    public void changePoint(final Point point) {
        // Taps are ignored unless the robot is spot cleaning.
        if (atombotManager.getCurrentStatus() != AtombotManager.Status.SPOTCLEAN) {
            return;
        }
        showDialogTip(getString(com.elnolor.ecosphere.intl.R.string.fixed_point_selete_dialog_hint),
                getString(com.elnolor.ecosphere.intl.R.string.unibot_affirm),
                getString(com.elnolor.ecosphere.intl.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 切换到定点清扫
                        BaseMapData mapData = ((UnibotBaseMapActivity) getBaseActivity()).getMapData();
                        // The old marker, track and fixed points are cleared first, then the new
                        // point is stored before the command goes out and the map redraws.
                        mDeebotMap.deleteFixedWorkNode();
                        mapData.clearTrack();
                        mapData.clearFixedPoint();
                        ((MovingCleanMapData) mapData).addFixedPoint(point);
                        // The point is sent in y, x order with a trailing 0. For example x=10 and
                        // y=20 gives "[20,10,0]".
                        mapData.sendMessage("<ctl id='%s' td='Clean'><clean type='spot'>%s</clean></ctl> ", UnibotApi.getRequestId(),"[" + point.getY() + "," + point.getX() + ",0]");
                        mapData.notifyDataChanged();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On cancel, the temporary marker is removed and the map redraws without
                        // it.
                        mDeebotMap.deleteFixedWorkNode();
                        ((UnibotBaseMapActivity) getBaseActivity()).getMapData().notifyDataChanged();
                    }
                });
    }

}
