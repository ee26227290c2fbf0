/*
 * Runs the full-screen landscape map screen: it edits virtual walls, starts cleaning of selected
 * or hand-drawn areas, sends area names and resets the map. onActivityCreated takes the map view,
 * map data and device manager from the hosting activity, so it must run before any click handler
 * or map callback here. Taps on the toolbar, and callbacks from the map view (clickMapConform,
 * deleteWall, renameArea and others), become robot calls such as AddVWall, DelVWall,
 * RenameSpotAreas, Clean and ClearMap; each call shows a progress dialog that its result and error
 * callbacks both close. Editing state is shared through cleanMapData flags and public fields of
 * the map view, and backScreen puts them back to their defaults before returning to portrait.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.bean.IOTAreaPoint;
import com.elnolor.ecosphere.debot930.bean.IOTVirtualWall;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.purifier3.AnimationDialog;
import com.elnolor.ecosphere.purifier3.StatusBarCompat;
import com.elnolor.ecosphere.tool.MapDataTask;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.PopWindowView;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanCommond;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapDetails;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图拓展
 */
public class Deebot930LandFragment extends Deebot930BaseFragment implements View.OnClickListener,
        EcoCleanGridMap.OnMapChangeListener {
    private static final String TAG = "Deebot930LandFragment";
    /**
     * Preference key for whether the virtual wall guide may open on its own; it reads true until
     * the guide's close button stores false.
     */
    private static final String SP_VWALL_930SHOW = "SP_VWALL_930SHOW";
    /**
     * The hosting activity, set in onActivityCreated; almost every method below dereferences it.
     */
    private Deebot930CleanActivity mActivity;
    private ImageView backImage;
    private LinearLayout virtualwallLayout, ereaNamingLayout;
    private ImageView virtualImageView, namingImageView;
    private ImageView cleanTimesBtn, startDrawBtn, rectPaintSettingView,
            deleteImageView, linePaintSettingView, vitrualHelpImage;
    private ImageView selectEreaHelpImage;
    private ImageView saveRightBtn;
    private FrameLayout mapLayout, fullScrenBg;
    private LinearLayout resetMapLayout, wallSettingLayout;
    private RelativeLayout vwall_guide, selectEreaGuide;
    private DR930Manager dr930DeviceManager;
    private Clean930MapData cleanMapData;
    private TextView tipsText;
    /**
     * Toolbar icon most recently toggled through changeLastSelect; leaving wall mode deselects it.
     */
    private View lastSelect;
    /**
     * True while area naming is active; namingClickEvent flips it on each tap of the naming
     * button.
     */
    private boolean isEditNamingErea = false;
    //预计清扫的次数，1次（默认），2次
    private int cleanTime = 1;

    /**
     * Binds every view, shares the activity's map view and data, loads map data in the background,
     * and picks the toolbar layout from the mode flags in cleanMapData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a Deebot930CleanActivity; any other activity makes this cast throw.
        mActivity = (Deebot930CleanActivity) getActivity();
        mapLayout = (FrameLayout) findViewById(R.id.deebot_map_layout);

        // The activity's map view is placed into this fragment's container, so the same view
        // object is drawn here and in portrait.
        mActivity.addMapView(mapLayout);

        // These are the activity's own objects, not copies, so flags changed here are seen by the
        // activity and by the map view.
        cleanMapData = mActivity.cleanMapData;
        dr930DeviceManager = mActivity.dr930DeviceManager;
        backImage = (ImageView) findViewById(R.id.back_to_small);
        backImage.setOnClickListener(this);
        virtualwallLayout = (LinearLayout) findViewById(R.id.deebot_virtualwall_layout);
        virtualImageView = (ImageView) findViewById(R.id.deebot_virtualwall_image);
        ereaNamingLayout = (LinearLayout) findViewById(R.id.erea_naming_layout);
        namingImageView = (ImageView) findViewById(R.id.deebot_edit_erea_img);

        resetMapLayout = (LinearLayout) findViewById(R.id.reset_map_layout);
        cleanTimesBtn = (ImageView) findViewById(R.id.clean_times);
        startDrawBtn = (ImageView) findViewById(R.id.start_draw_btn);
        wallSettingLayout = (LinearLayout) findViewById(R.id.virtualwall_set);
        rectPaintSettingView = (ImageView) findViewById(R.id.virtualwall_rect);
        deleteImageView = (ImageView) findViewById(R.id.virtualwall_delbtn);
        linePaintSettingView = (ImageView) findViewById(R.id.virtualwall_line);
        vitrualHelpImage = (ImageView) findViewById(R.id.vitrual_wall_help);
        selectEreaHelpImage = (ImageView) findViewById(R.id.select_erea_help);

        saveRightBtn = (ImageView) findViewById(R.id.save_right_ok);
        fullScrenBg = (FrameLayout) findViewById(R.id.full_screen_bg);
        // The dimming layer is half transparent and shows only while the clean-times popup is
        // open.
        fullScrenBg.setAlpha(0.5f);
        tipsText = (TextView) findViewById(R.id.deebot_statues_large);

        vitrualHelpImage.setOnClickListener(this);
        selectEreaHelpImage.setOnClickListener(this);
        virtualwallLayout.setOnClickListener(this);
        ereaNamingLayout.setOnClickListener(this);
        resetMapLayout.setOnClickListener(this);
        startDrawBtn.setOnClickListener(this);
        cleanTimesBtn.setOnClickListener(this);
        rectPaintSettingView.setOnClickListener(this);
        saveRightBtn.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        linePaintSettingView.setOnClickListener(this);
        // From here on, map view callbacks such as clickMapConform and deleteWall arrive in this
        // fragment.
        mActivity.mDeebotMap.setOnMapChangeListener(this);
        // Until a map has been built, the wall and naming entries stay disabled.
        // updateUIAfterCommitVWallSuccess and the naming and wall exit paths enable them again
        // later.
        if (!mActivity.cleanMapData.hasBuildMapDone) {
            virtualwallLayout.setEnabled(false);
            ereaNamingLayout.setEnabled(false);
        }

        vwall_guide = (RelativeLayout) findViewById(R.id.vwall_guide);
        selectEreaGuide = (RelativeLayout) findViewById(R.id.select_erea_guide);
        // The map stays hidden behind a progress dialog until MapDataTask calls back with the map
        // data loaded into the view.
        mapLayout.setVisibility(View.INVISIBLE);
        AnimationDialog.getInstance().showProgress(mActivity);
        new MapDataTask(mActivity.cleanMapData, mActivity.mDeebotMap, () ->{
            Log.i("EcoClean930Map", "land map callback()");
            AnimationDialog.getInstance().cancle(mActivity);
            mapLayout.setVisibility(View.VISIBLE);
            // In select-area mode, the map turns on area selection 300 ms after it becomes
            // visible, and isEreaUpdateName is cleared before the redraw; backScreen sets it back
            // to true.
            if (cleanMapData.isSelectErea() ) {
                mapLayout.postDelayed(() -> {
                    mActivity.mDeebotMap.isSelectArea = true;
                    cleanMapData.isEreaUpdateName = false;
                    mActivity.mDeebotMap.postInvalidate();
                }, 300);
            }
        } ).execute();
        // The naming entry is hidden before the mode-specific setup below.
        ereaNamingLayout.setVisibility(View.GONE);
        // Only outside the map-management page does a mode change the toolbar. Select mode shows
        // the confirm button, help and tips. Custom mode shows the draw and times buttons and
        // locks rotation.
        if (!cleanMapData.isMapManagePage()) {
            if (cleanMapData.isSelectErea()) {
                virtualwallLayout.setVisibility(View.GONE);
                resetMapLayout.setVisibility(View.GONE);
                ereaNamingLayout.setVisibility(View.GONE);
                saveRightBtn.setVisibility(View.VISIBLE);
                selectEreaHelpImage.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(getString(R.string.erea_select_tips));
                // Naming starts as off, so the first tap on the naming button turns it on.
                isEditNamingErea = false;
            } else if (cleanMapData.isCustomErea()) {
                virtualwallLayout.setVisibility(View.GONE);
                resetMapLayout.setVisibility(View.GONE);
                ereaNamingLayout.setVisibility(View.GONE);
                startDrawBtn.setVisibility(View.VISIBLE);
                cleanTimesBtn.setVisibility(View.VISIBLE);
                saveRightBtn.setVisibility(View.VISIBLE);
                // Rotation stays off while a custom area is drawn; backScreen turns it back on.
                mActivity.mDeebotMap.canRotate = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status bar colour is set to white on every resume, not only the first.
        StatusBarCompat.initSystemBar(mActivity, Color.WHITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deebot_landscape_layout;
    }

    /**
     * 虚拟墙提示蒙版
     *
     * @param isShow 是否强制显示
     */
    private void showTipsPage(boolean isShow) {
        // With isShow false, the stored preference decides, and it defaults to true, so the guide
        // opens automatically until the user closes it once. With isShow true, the guide is forced
        // open from the help icon.
        boolean show = !isShow ? PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean(
                SP_VWALL_930SHOW, true) : isShow;
        findViewById(R.id.vwall_guide_close).setOnClickListener(this);

        if (show) {
            // Posting defers the measuring until the toolbar is laid out, so getLocationOnScreen
            // and getWidth return real values rather than zeros.
            rectPaintSettingView.post(new Runnable() {
                @Override
                public void run() {
                    int rectAndLength[] = new int[2];
                    // The icon's on-screen x and y become the left and top margins of its
                    // highlight copy in the guide, so the copy sits over the real rectangle icon.
                    rectPaintSettingView.getLocationOnScreen(rectAndLength);
                    RelativeLayout.LayoutParams linelp = null;
                    // 前面部分是调整虚拟墙画墙的位置
                    View rectLine = findViewById(R.id.vwall_guid_rect);
                    linelp = (RelativeLayout.LayoutParams) rectLine.getLayoutParams();
                    linelp.width = rectPaintSettingView.getWidth();
                    linelp.height = rectPaintSettingView.getHeight();
                    linelp.leftMargin = rectAndLength[0];
                    linelp.topMargin = rectAndLength[1];
                    vwall_guide.updateViewLayout(rectLine, linelp);

                    View rectTipView = findViewById(R.id.vwall_guid_rect_tip);
                    linelp = (RelativeLayout.LayoutParams) rectTipView.getLayoutParams();
                    // Tip offsets scale with the icon. For a 90 by 90 icon, leftMargin is 45 and
                    // bottomMargin is 90/1.8 = 50.
                    linelp.leftMargin = rectPaintSettingView.getWidth() / 2;
                    linelp.bottomMargin = (int) (rectPaintSettingView.getHeight() / 1.8f);
                    vwall_guide.updateViewLayout(rectTipView, linelp);

                    // The same array is reused, now holding the line icon's screen position.
                    linePaintSettingView.getLocationOnScreen(rectAndLength);
                    View lineView = findViewById(R.id.vwall_guid_line);
                    linelp = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                    linelp.width = linePaintSettingView.getWidth();
                    linelp.height = linePaintSettingView.getHeight();
                    linelp.leftMargin = rectAndLength[0];
                    linelp.topMargin = rectAndLength[1];
                    vwall_guide.updateViewLayout(lineView, linelp);

                    View lineTipView = findViewById(R.id.vwall_guid_line_tip);
                    linelp = (RelativeLayout.LayoutParams) lineTipView.getLayoutParams();
                    // For an 84 by 84 line icon, leftMargin is 84/1.4 = 60 and topMargin is 84/3 =
                    // 28.
                    linelp.leftMargin = (int) (linePaintSettingView.getWidth() / 1.4f);
                    linelp.topMargin = (linePaintSettingView.getHeight() / 3);
                    vwall_guide.updateViewLayout(lineTipView, linelp);
                }
            });
            // The guide appears at once, and the posted runnable moves its highlights into place
            // after layout.
            vwall_guide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图标选中样式和选择事件的改变
     *
     * @param showView
     */
    private void changeLastSelect(View showView) {
        // Tapping the same icon, or the first icon tapped, toggles it; tapping a different icon
        // deselects the old one and selects the new one. Example: rect selected, tap line gives
        // rect off and line on; tap line again gives line off, and lastSelect still points to
        // line.
        if (lastSelect == null || lastSelect == showView) {
            lastSelect = showView;
            lastSelect.setSelected(!lastSelect.isSelected());
        } else {
            lastSelect.setSelected(false);
            lastSelect = showView;
            lastSelect.setSelected(true);
        }
    }

    /**
     * 将map坐标转换为iot服务器的坐标
     *
     * @param list 同一个虚拟墙的数据点集
     * @return
     */
    private ArrayList<MapDetails> convertVitrualWall(List<IOTVirtualWall> list) {
        // Each wall becomes one MapDetails whose pointSet holds that wall's points mapped through
        // getOrdinalX and getOrdinalY. Output order follows input order, and an empty list gives
        // an empty result.
        ArrayList<MapDetails> details = new ArrayList<>();
        List<Position> ds = null;
        for (IOTVirtualWall wall : list) {
            ds = new ArrayList<>();
            for (Position position : wall.getPoints()) {
                Position ps = new Position();
                ps.x = mActivity.cleanMapData.getOrdinalX(position.x);
                ps.y = mActivity.cleanMapData.getOrdinalY(position.y);

                ds.add(ps);
            }
            MapDetails mDetails = new MapDetails();
            mDetails.pointSet = ds;
            details.add(mDetails);
        }
        return details;
    }

    /**
     * 将map坐标转换为iot服务器的坐标
     *
     * @param wall 同一个虚拟墙的数据点集
     * @return
     */
    private List<Position> convertVitrualWall(IOTVirtualWall wall) {
        // Builds new Position objects, so the wall's own points keep their map coordinates while
        // the copies carry server coordinates.
        List<Position> list = new ArrayList<>();
        for (Position position : wall.getPoints()) {
            Position ps = new Position();
            ps.x = mActivity.cleanMapData.getOrdinalX(position.x);
            ps.y = mActivity.cleanMapData.getOrdinalY(position.y);
            list.add(ps);
        }
        return list;
    }

    private void addVitualWallToHost(final IOTVirtualWall vPendingWall) {
        // Without a map set there is no msid to send, so the method returns without a progress
        // dialog or any server call.
        if (null == mActivity.cleanMapData.vituralWallmapSet)
            return;
        AnimationDialog.getInstance().showProgress(mActivity);
        // The wall is sent under the map set's msid with an empty string as the second argument,
        // and its points are converted to server coordinates.
        dr930DeviceManager.robot.AddVWall(mActivity.cleanMapData.vituralWallmapSet.msid, "",
                convertVitrualWall(vPendingWall),
                new EcoRobotResponseListener<String>() {
                    @Override
                    public void onResult(String id) {
                        AnimationDialog.getInstance().cancle(mActivity);
                        // The returned id becomes the wall's vid. deleteWall uses it to decide
                        // between a local delete (vid -1) and a server delete.
                        if (!TextUtils.isEmpty(id)) {
                            vPendingWall.setVid(Integer.valueOf(id));
                        }
                        //执行中，仅作提示，非报错
                        if (cleanMapData.getAppWorkMode() == AppWorkMode.CLEANING ||
                                cleanMapData.getAppWorkMode() == AppWorkMode.CLEAN_PAUSE) {
                            // While the robot is cleaning or paused, success first shows an
                            // information dialog, and the toolbar is restored only when the user
                            // confirms it.
                            showConformTips(getString(R.string.wall_commit_tips), false);
                        } else {
                            updateUIAfterCommitVWallSuccess(false);
                        }
                        LogUtil.i(TAG, "AddVWalllist success=" + id);
                    }

                    @Override
                    public void onErr(int errorno, String error) {
                        AnimationDialog.getInstance().cancle(mActivity);
                        LogUtil.i(TAG, "AddVWalllist failed=" + error);
                        // On failure the user can retry, which sends the same wall object again
                        // through this method.
                        showWallTiemOutDialog(vPendingWall);
                    }
                });
    }

    /**
     * Does nothing if the fragment is detached. Confirming calls updateUIAfterCommitVWallSuccess
     * with the same isdelete flag, so add and delete can share this dialog.
     */
    private void showConformTips(String message, final boolean isdelete) {
        if (this.getActivity() != null) {
            BaseActivity activity = ((BaseActivity) (this.getActivity()));

            activity.showDialogTip(message, getString(R.string.i_know_tips), null,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            updateUIAfterCommitVWallSuccess(isdelete);
                        }
                    }, null);
        }
    }

    /**
     * 结束虚拟墙编辑后的UI更新
     */
    private void updateUIAfterEditVWall() {
        // Restores the toolbar after wall mode ends: help and tips hidden, back shown, icon
        // swapped back, wall drawing and delete mode off, reset and naming enabled, rotation
        // allowed.
        if (null != lastSelect)
            lastSelect.setSelected(false);

        vitrualHelpImage.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);

        tipsText.setVisibility(View.GONE);
        virtualImageView.setImageResource(R.drawable.selctor_map_930virtualwall);
        wallSettingLayout.setVisibility(View.GONE);
        mActivity.mDeebotMap.setObstacleEnable(false);
        mActivity.mDeebotMap.setObstacleLineEnable(false);
        resetMapLayout.setEnabled(true);
        ereaNamingLayout.setEnabled(true);
        mActivity.mDeebotMap.canRotate = true;
        mActivity.mDeebotMap.setDelVWall(false);
    }

    /**
     * 提交虚拟数据后的UI更新
     */
    private void updateUIAfterCommitVWallSuccess(boolean isdelete) {
        // Delete stays enabled only while at least one wall exists in vWallAdd.
        if (mActivity.cleanMapData.vWallAdd.size() != 0) {
            deleteImageView.setEnabled(true);
        } else {
            deleteImageView.setEnabled(false);
        }
        rectPaintSettingView.setEnabled(true);
        linePaintSettingView.setEnabled(true);

        // After an add, both drawing tools are deselected and drawing is turned off, so the next
        // wall needs a fresh tool choice. After a delete, the current tool selection stays.
        if (!isdelete) {
            rectPaintSettingView.setSelected(false);
            linePaintSettingView.setSelected(false);

            mActivity.mDeebotMap.setObstacleEnable(false);
            mActivity.mDeebotMap.setObstacleLineEnable(false);
        }

        virtualwallLayout.setEnabled(true);
        // Clears the waiting flag so the map accepts the next edit.
        mActivity.cleanMapData.isWaitingConfirm = false;
        // Delete mode stays on only for a delete with no drawing tool selected. Example: delete
        // button active and rect and line unselected gives setDelVWall(true); rect still selected
        // gives false.
        if ((rectPaintSettingView.isSelected() || linePaintSettingView.isSelected()) && isdelete) {
            mActivity.mDeebotMap.setDelVWall(false);
        } else {
            mActivity.mDeebotMap.setDelVWall(isdelete);
        }
    }

    /**
     * 编辑区域名字结束的UI更新
     */
    private void existedNamingEdit() {
        // Reverses the setup in namingClickEvent. It leaves isEditNamingErea alone, because the
        // caller has already flipped it.
        mActivity.mDeebotMap.isSelectArea = false;
        resetMapLayout.setEnabled(true);
        tipsText.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);
        virtualwallLayout.setEnabled(true);
        mActivity.mDeebotMap.canRotate = true;
        cleanMapData.setSelectErea(false);
        mActivity.mDeebotMap.postInvalidate();
        namingImageView.setBackgroundResource(R.drawable.selector_edit_vwall_930);
    }

    /**
     * Confirm retries the same wall through addVitualWallToHost; cancel only closes the dialog.
     */
    private void showWallTiemOutDialog(final IOTVirtualWall vPendingWall) {
        mActivity.showDialogTip(getString(R.string.data_commit_error), getString(R.string.determine),
                getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addVitualWallToHost(vPendingWall);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * 区域命名提交失败后的重试提示
     */
    private void showNamingDialog() {
        // Confirm sends the full set of area names again; cancel only closes the dialog.
        mActivity.showDialogTip(getString(R.string.data_commit_error), getString(R.string.determine),
                getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addEreaNamingToHost();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    private void addEreaNamingToHost() {
        AnimationDialog.getInstance().showProgress(mActivity);
        // vituralWallmapSet must be non-null when this runs, since its msid is read without a
        // check.
        String mapsetId = mActivity.cleanMapData.vituralWallmapSet.msid;
        // Every area's name goes out, keyed by map id, not only the edited ones. If two areas
        // share an id, the later one's name wins, because HashMap keeps the last put.
        Map<Integer, String> eMap = new HashMap<>();
        for (IOTAreaPoint iotAreaPoint : mActivity.cleanMapData.vAreaList) {
            eMap.put(iotAreaPoint.getMapId(), iotAreaPoint.getName());
        }

        dr930DeviceManager.robot.RenameSpotAreas(mapsetId, eMap, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                AnimationDialog.getInstance().cancle(mActivity);
                LogUtil.i(TAG, "naming success=" + result.toString());
            }

            @Override
            public void onErr(int i, String msg) {
                AnimationDialog.getInstance().cancle(mActivity);
                LogUtil.i(TAG, "naming error=" + msg);
                // After an error the naming flag is flipped before the retry dialog opens.
                isEditNamingErea = !isEditNamingErea;
                showNamingDialog();
            }
        });
    }

    /**
     * 返回竖屏小地图，并重置地图的编辑状态
     */
    public void backScreen() {
        // Returns to the portrait small map and clears every editing flag in the map view and in
        // cleanMapData, so the next landscape opening starts from the default toolbar.
        mActivity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.mDeebotMap.setVisibility(View.GONE);
        mActivity.mDeebotMap.isSelectArea = false;
        mActivity.mDeebotMap.isDrawingCustomArea = false;
        mActivity.mDeebotMap.canRotate = true;
        cleanMapData.isEditWall = false;
        cleanMapData.setMapManagePage(false);
        cleanMapData.setSelectErea(false);
        cleanMapData.setCustomErea(false);
        cleanMapData.setEreaUpdateName(true);
        cleanMapData.setSpotPosition(null);
    }

    @Override
    public void onClick(View v) {
        // Handles every toolbar tap by view id. Ids not listed fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.back_to_small:
                backScreen();
                break;
            case R.id.vitrual_wall_help:
                showTipsPage(true);
                break;
            // Closing the guide shows both tool icons and stores false, so later entries into wall
            // mode skip the guide unless help is tapped.
            case R.id.vwall_guide_close: {
                vwall_guide.setVisibility(View.GONE);
                rectPaintSettingView.setVisibility(View.VISIBLE);
                linePaintSettingView.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean(SP_VWALL_930SHOW, false)
                        .apply();
                break;
            }

            // The selection guide opens only in select-area mode, and its close listener is
            // attached each time it opens.
            case R.id.select_erea_help: {
                if (cleanMapData.isSelectErea()) {
                    selectEreaGuide.setVisibility(View.VISIBLE);
                    findViewById(R.id.select_erea_guide_close).setOnClickListener(this);
                }
                break;
            }

            case R.id.select_erea_guide_close: {
                selectEreaGuide.setVisibility(View.GONE);
                break;
            }

            case R.id.deebot_virtualwall_layout:
                vitualWallClickEvent();
                break;
            case R.id.erea_naming_layout:
                namingClickEvent();
                break;
            case R.id.reset_map_layout:
                clearMap();
                break;
            // A new popup is built on every tap. Its two options act as a pair: tapping the option
            // already selected does nothing, and picking the other one sets the icon and cleanTime
            // (1 or 2), which okClickEvent sends as the clean depth.
            case R.id.clean_times: {
                final PopWindowView timesDialog = new PopWindowView(mActivity);
                timesDialog.getTimeText1().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {// 1次 
                        if (v.isSelected()) {
                            return;
                        }
                        v.setSelected(!v.isSelected());
                        // The other option takes the opposite of this one's new state, so it
                        // becomes deselected.
                        timesDialog.getTimeText2().setSelected(!v.isSelected());
                        cleanTimesBtn.setImageResource(R.drawable.clean_time1_bg);
                        cleanTime = 1;
                    }
                });
                timesDialog.getTimeText2().setOnClickListener(new View.OnClickListener() {
                    // 2次
                    @Override
                    public void onClick(View v) {
                        if (v.isSelected()) {
                            return;
                        }
                        v.setSelected(!v.isSelected());
                        timesDialog.getTimeText1().setSelected(!v.isSelected());
                        cleanTimesBtn.setImageResource(R.drawable.clean_times2_bg);
                        cleanTime = 2;
                    }
                });
                timesDialog.showUp2(cleanTimesBtn);
                // The dimming layer shows with the popup, and the dismiss listener below hides it
                // again.
                fullScrenBg.setVisibility(View.VISIBLE);
                timesDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        fullScrenBg.setVisibility(View.GONE);
                    }
                });
                break;
            }

            case R.id.start_draw_btn:
                // custom clean 
                v.setSelected(!v.isSelected());
                // The tip toggles on whether it is currently on screen, not on the button's
                // selected state.
                if (tipsText.isShown()) {
                    tipsText.setVisibility(View.GONE);
                } else {
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText(getString(R.string.customs_tips));
                }
                // The map view lets the user draw a custom area only while this button is
                // selected.
                mActivity.mDeebotMap.isDrawingCustomArea = v.isSelected();
                break;
            case R.id.save_right_ok:
                okClickEvent();
                break;
            // Rectangle tool. The last wall in vWallAdd with addTime 0 has not passed through
            // clickMapConform, so switching tools stamps it now and clears isWaitingConfirm.
            case R.id.virtualwall_rect:
                BigdataManager.getInstance().sendOperate("ROBOT_VIRTUAL_WALL_RECTANGLE");
                //矩形墙
                changeLastSelect(v);
                if (cleanMapData.vWallAdd.size() != 0) {
                    IOTVirtualWall wall = cleanMapData.vWallAdd
                            .get(cleanMapData.vWallAdd.size() - 1);
                    if (wall.getAddTime() == 0) {
                        mActivity.cleanMapData.isWaitingConfirm = false;
                        wall.setAddTime(System.currentTimeMillis());
                    }
                    deleteImageView.setEnabled(true);
                } else {
                    deleteImageView.setEnabled(false);
                }
                // Selected turns on rectangle drawing and turns off line drawing; deselected turns
                // both off.
                if (v.isSelected()) {
                    mActivity.mDeebotMap.setObstacleEnable(true);
                    mActivity.mDeebotMap.setObstacleLineEnable(false);
                } else {
                    mActivity.mDeebotMap.setObstacleEnable(false);
                    mActivity.mDeebotMap.setObstacleLineEnable(false);
                }
                break;
            // Delete tool: while it is selected, the map view is in delete mode and reports taps
            // through deleteWall. An empty wall list does not disable the button here.
            case R.id.virtualwall_delbtn:
                BigdataManager.getInstance().sendOperate("ROBOT_VIRTUAL_WALL_DELETE");
                //删除一个墙
                changeLastSelect(v);
                if (cleanMapData.vWallAdd.size() != 0) {
                    IOTVirtualWall wall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1);
                    if (wall.getAddTime() == 0) {
                        mActivity.cleanMapData.isWaitingConfirm = false;
                        wall.setAddTime(System.currentTimeMillis());
                    }
                    deleteImageView.setEnabled(true);
                }
                if (v.isSelected()) {
                    mActivity.mDeebotMap.setDelVWall(true);
                } else {
                    mActivity.mDeebotMap.setDelVWall(false);
                }
                break;
            // Line tool: the same stamping as the rectangle tool, then line drawing is on only
            // while the icon is selected.
            case R.id.virtualwall_line:
                BigdataManager.getInstance().sendOperate("ROBOT_VIRTUAL_WALL_LINE");
                //线墙
                changeLastSelect(v);
                if (cleanMapData.vWallAdd.size() != 0) {
                    IOTVirtualWall wall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1);
                    if (wall.getAddTime() == 0) {
                        mActivity.cleanMapData.isWaitingConfirm = false;
                        wall.setAddTime(System.currentTimeMillis());
                    }
                    deleteImageView.setEnabled(true);
                } else {
                    deleteImageView.setEnabled(false);
                }
                if (v.isSelected()) {
                    mActivity.mDeebotMap.setObstacleEnable(false);
                    mActivity.mDeebotMap.setObstacleLineEnable(true);
                } else {
                    mActivity.mDeebotMap.setObstacleEnable(false);
                    mActivity.mDeebotMap.setObstacleLineEnable(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirm button: sends an area clean in select mode or a custom-rectangle clean in custom
     * mode; in any other mode it does nothing.
     */
    private void okClickEvent() {

        if (cleanMapData.isSelectErea()) {
            // area clean
            List<Integer> list = new ArrayList<>();
            // Collects the map ids of the selected areas. With none selected, the method returns
            // without any message.
            for (IOTAreaPoint point : cleanMapData.vAreaList) {
                if (point.isSelect()) {
                    list.add(point.getMapId());
                }
            }
            if (list.size() == 0) {
                return;
            }
            // Unboxes through an Integer array into int[]. Selected areas 3 and 7 give result {3,
            // 7}.
            Integer[] integers = new Integer[list.size()];
            int[] result = new int[list.size()];
            list.toArray(integers);
            for (int i = 0; i < integers.length; i++) {
                result[i] = integers[i];
            }

            // The ids are stored before the request, so they stay in cleanMapData even when the
            // clean fails.
            cleanMapData.setMids(result);
            AnimationDialog.getInstance().showProgress(mActivity);
            dr930DeviceManager.robot.Clean(CleanType.SPOT_AREA, CleanSpeed.STANDARD, CleanAction.START,
                    result, null, new EcoRobotResponseListener<Object>() {
                        @Override
                        public void onResult(Object result) {
                            AnimationDialog.getInstance().cancle(mActivity);
                            LogUtil.i(TAG, "celan erea success=" + result.toString());

                            mActivity.mDeebotMap.isSelectArea = false;

                            mActivity.clearError();// 操作成功清除提示
                            // Clicking the back button runs backScreen, returning to portrait
                            // after a successful start.
                            backImage.performClick();
                        }

                        @Override
                        public void onErr(final int code, final String error) {
                            AnimationDialog.getInstance().cancle(mActivity);
                            LogUtil.i(TAG, "celan erea failed=" + error);
                            // The error code goes to the activity's parseError, and the screen
                            // stays in landscape for another try.
                            mActivity.parseError(code);
                        }
                    });
        } else if (cleanMapData.isCustomErea()) {
            BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_CUSTOM_COMFIRM");
            // custom erea clean
            if (null != cleanMapData.customEreaPhonePoints) {
                CleanCommond cleanCommond = new CleanCommond();
                cleanCommond.cleanType = CleanType.SPOT_AREA;
                cleanCommond.cleanAction = CleanAction.START;
                cleanCommond.cleanSpeed = CleanSpeed.STANDARD;
                Position[] p = new Position[2];
                // Phone-space corner points are converted to robot coordinates and kept in
                // customEreaOriginalPoints.
                cleanMapData.customEreaOriginalPoints = cleanMapData.getCustomCleanOrdinalPositon();

                // With four corners, the first and third become the command's two points. With any
                // other count, p stays {null, null} and is sent that way.
                if (cleanMapData.customEreaOriginalPoints.length == 4) {
                    p[0] = cleanMapData.customEreaOriginalPoints[0];
                    p[1] = cleanMapData.customEreaOriginalPoints[2];
                }
                cleanCommond.p = p;
                // The depth is the times choice, 1 by default or 2.
                cleanCommond.deep = cleanTime;
                AnimationDialog.getInstance().showProgress(mActivity);
                dr930DeviceManager.robot.Clean(cleanCommond, new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object result) {
                        AnimationDialog.getInstance().cancle(mActivity);
                        // The work status is recorded as a custom area clean before returning to
                        // the small map.
                        cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.CUSTOM_EREA;
                        LogUtil.i(TAG, "customed clean successfullly");
                        mActivity.clearError();
                        //返回小地图
                        backImage.performClick();
                    }

                    @Override
                    public void onErr(final int code, final String error) {
                        AnimationDialog.getInstance().cancle(mActivity);
                        LogUtil.i(TAG, "customed clean failed " + error);
                        mActivity.parseError(code);
                    }
                });
            }
        }
    }

    /**
     * The wall button both enters and leaves wall mode, because isEditWall is flipped on every
     * tap.
     */
    private void vitualWallClickEvent() {
        BigdataManager.getInstance().sendOperate("ROBOT_VIRTUAL_WALL");

        cleanMapData.isEditWall = !cleanMapData.isEditWall;
        List<IOTVirtualWall> vWallAdd = mActivity.cleanMapData.vWallAdd;
        // vituraiwall编辑

        if (cleanMapData.isEditWall) {
            vitrualHelpImage.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string.virtualwall_tips));
            backImage.setVisibility(View.GONE);
            // On entry the guide opens only if it has not been closed before.
            showTipsPage(false);
            if (vWallAdd.isEmpty()) {
                deleteImageView.setEnabled(false);
            } else {
                deleteImageView.setEnabled(true);
            }
            // The zoom resets and the button icon becomes a confirm mark, which marks that the
            // next tap will leave wall mode.
            mActivity.mDeebotMap.resetScale();
            virtualImageView.setImageResource(R.drawable.selctor_confirm_ok);
            wallSettingLayout.setVisibility(View.VISIBLE);

            mActivity.mDeebotMap.setObstacleEnable(false);
            mActivity.mDeebotMap.canRotate = false;
            // Reset and naming stay disabled until wall mode ends through updateUIAfterEditVWall.
            resetMapLayout.setEnabled(false);
            ereaNamingLayout.setEnabled(false);
        } else {
            // On exit both tools are deselected before the shared restore runs.
            rectPaintSettingView.setSelected(false);
            linePaintSettingView.setSelected(false);
            this.updateUIAfterEditVWall();
        }
    }

    /**
     * Toggles area naming. Entering it enables area taps in the map view and locks the other
     * tools; names are sent through the renameArea callback, not on exit.
     */
    private void namingClickEvent() {
        isEditNamingErea = !isEditNamingErea;
        if (isEditNamingErea) {
            // 编辑 区域命名
            backImage.setVisibility(View.GONE);
            // isSelectArea in the map view and setSelectErea in the data are both set, because the
            // view and okClickEvent each read their own flag.
            mActivity.mDeebotMap.isSelectArea = true;
            mActivity.mDeebotMap.resetScale();
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string.map_erea_rename));
            resetMapLayout.setEnabled(false);
            virtualwallLayout.setEnabled(false);
            mActivity.mDeebotMap.canRotate = false;
            cleanMapData.setSelectErea(true);
            isEditNamingErea = true;
            namingImageView.setBackgroundResource(R.drawable.selctor_confirm_ok);
        } else {
            // On exit the shared restore runs, and the redraw below clears the area selection
            // highlight.
            existedNamingEdit();
        }
        mActivity.mDeebotMap.postInvalidate();
    }

    /**
     * Asks for confirmation, with a different message while cleaning or paused, then clears the
     * map on the robot.
     */
    private void clearMap() {
        BigdataManager.getInstance().sendOperate("ROBOT_MAP_RESET");
        String message = getString(R.string.reset_mapdata);
        if (cleanMapData.getAppWorkMode() == AppWorkMode.CLEANING ||
                cleanMapData.getAppWorkMode() == AppWorkMode.CLEAN_PAUSE) {
            message = getString(R.string.working_reset_mapdata);
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(message)
                .setPositiveButton(R.string.reset_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnimationDialog.getInstance().showProgress(mActivity);
                                // On success the map is marked as not built, so the next landscape
                                // opening disables wall and naming. A refresh is requested, and
                                // the screen returns to portrait without waiting for it.
                                dr930DeviceManager.robot.ClearMap(new EcoRobotResponseListener<Object>() {
                                    @Override
                                    public void onResult(Object result) {
                                        AnimationDialog.getInstance().cancle(mActivity);
                                        Toast.makeText(mActivity, getString(R.string.clear_maps_tips), Toast.LENGTH_LONG).show();
                                        mActivity.cleanMapData.hasBuildMapDone = false;
                                        // When the refresh returns, the map data is marked empty
                                        // and the sleep animation is removed; a refresh error is
                                        // ignored.
                                        dr930DeviceManager.robot.RefreshMap(new EcoRobotResponseListener<MapInfo>() {
                                            @Override
                                            public void onResult(MapInfo mapInfo) {
                                                mActivity.cleanMapData.setHasData(false);
                                                mActivity.getmDeebotMap().removeSleepAnimationView();
                                            }

                                            @Override
                                            public void onErr(int i, String msg) {
                                            }
                                        });
                                        mActivity
                                                .setRequestedOrientation(
                                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        cleanMapData.setMapManagePage(false);
                                        mActivity.mDeebotMap.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onErr(int errorCode, String errorMsg) {
                                        // A clear failure only closes the progress dialog, with no
                                        // message shown.
                                        AnimationDialog.getInstance().cancle(mActivity);
                                    }
                                });
                                // The dialog closes right after the request is sent, not after its
                                // result.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Called when the user starts drawing on the map. Tools, the wall button and delete stay
     * disabled until a commit or its rejection runs updateUIAfterCommitVWallSuccess.
     */
    @Override
    public void startDrawMap() {
        if (null != tipsText)
            tipsText.setVisibility(View.GONE);

        rectPaintSettingView.setEnabled(false);
        linePaintSettingView.setEnabled(false);
        virtualwallLayout.setEnabled(false);
        deleteImageView.setEnabled(false);
    }

    /**
     * Called when a drawn wall is confirmed. A size above MAX_WALL_NUM means the new wall already
     * went over the limit, so the last entry is removed and a toast shown. Example: with a limit
     * of N, wall N+1 is dropped and no request is sent.
     */
    @Override
    public void clickMapConform(IOTVirtualWall wall) {
        if (cleanMapData.vWallAdd.size() > Clean930MapData.MAX_WALL_NUM) {
            cleanMapData.vWallAdd.remove(cleanMapData.vWallAdd.size() - 1);
            Toast.makeText(mActivity, getString(R.string.max_wall_count), Toast.LENGTH_LONG)
                    .show();
            updateUIAfterCommitVWallSuccess(false);
        } else {
            // The time stamp marks the wall as confirmed, which the tool handlers check through
            // addTime 0.
            wall.setAddTime(System.currentTimeMillis());
            addVitualWallToHost(wall);
        }
    }

    /**
     * Called for a wall tapped in delete mode. A vid of -1 means the wall never reached the
     * server, so only the toolbar updates; otherwise the wall is deleted by vid under the map
     * set's msid.
     */
    @Override
    public void deleteWall(IOTVirtualWall vPendingWall) {
        // Once the count is back within the limit, any tip on screen is hidden.
        if (mActivity.cleanMapData.vWallAdd.size() <= Clean930MapData.MAX_WALL_NUM) {
            tipsText.setVisibility(View.GONE);
        }
        if (vPendingWall.getVid() == -1) {
            updateUIAfterCommitVWallSuccess(true);  // 还没有提交到服务器
        } else {
            AnimationDialog.getInstance().showProgress(mActivity);
            dr930DeviceManager.robot.DelVWall(mActivity.cleanMapData.vituralWallmapSet.msid,
                    vPendingWall.getVid() + "", new EcoRobotResponseListener<Object>() {

                        @Override
                        public void onResult(Object obj) {
                            AnimationDialog.getInstance().cancle(mActivity);
                            // While cleaning or paused, success shows the information dialog
                            // first, as with adding.
                            if (cleanMapData.getAppWorkMode() == AppWorkMode.CLEANING ||
                                    cleanMapData.getAppWorkMode() == AppWorkMode.CLEAN_PAUSE) {
                                showConformTips(getString(R.string.wall_commit_tips), true);
                            } else {
                                updateUIAfterCommitVWallSuccess(true);
                            }
                            LogUtil.i(TAG, "Delete Wall successfully");
                        }

                        @Override
                        public void onErr(int i, String msg) {
                            // A failed delete is only logged and the progress dialog closed.
                            AnimationDialog.getInstance().cancle(mActivity);
                            LogUtil.i(TAG, "Delete Wall failed" + msg);
                        }
                    });
        }
    }

    /**
     * Shows an information dialog only; its confirm action is empty.
     */
    @Override
    public void showChargingTipsDialog() {
        if (this.getActivity() != null) {
            BaseActivity activity = ((BaseActivity) (this.getActivity()));

            activity.showDialogTip(getString(R.string.charing_wall_tips),
                    getString(R.string.i_know_tips), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, null);
        }
    }

    /**
     * No action here; names are sent together from renameArea.
     */
    @Override
    public void changingEreaName(IOTAreaPoint area, String name) {
    }

    /**
     * Hides the on-screen tip once an area is tapped.
     */
    @Override
    public void selectArea() {
        if (null != tipsText) {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends all area names each time the map view reports a rename.
     */
    @Override
    public void renameArea() {
        addEreaNamingToHost();
    }

    /**
     * Hides the on-screen tip once a spot is set.
     */
    @Override
    public void setSpotPoint() {
        if (null != tipsText) {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the draw button's click handler, so its selected state, the tip and
     * isDrawingCustomArea all flip together.
     */
    @Override
    public void deleteCustomedErea() {
        startDrawBtn.performClick();
    }
}
