/*
 * A panel over the shared large map whose behaviour depends on the type given at construction.
 * onActivityCreated takes the DeebotGridMap from the host activity, finds and wires the buttons,
 * and then calls init(), which sets up visibility and map modes for that type. In type 0, the
 * robot's AREACLEAN status from atombotManager decides whether selection is locked and a reset
 * button is offered, and device pushes re-apply that rule. Results go to an OnAreaSelectListener
 * set by the caller. The global flag GlobalVariables.is_quyu_updata_name tracks the rename state.
 * onDestroy undoes the map changes made here.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.view.DeebotGridMap;

import java.util.List;

public class GroupAreaSelecterFragment extends GroupBaseFragment implements View.OnClickListener {
    private DeebotGridMap map;
    private String tag = "GroupAreaSelecterFragment";
    private RelativeLayout rll_bianJi;
    private ImageView cancle_select, confirm_select, reset_select;
    private TextView tip;
    // 0-区域选择 1-虚拟墙 2-路线编辑 3-定点清扫
    private int type;


    @SuppressLint("ValidFragment")
    public GroupAreaSelecterFragment(int type) {
        super();
        this.type =type;
    }

    public GroupAreaSelecterFragment() {
        super();
    }

    /**
     * Callbacks to the host: this fragment only decides when to fire them, and the host acts on
     * the map.
     */
    public interface OnAreaSelectListener {
        /**
         * 区域选择结束(也可在map.getAreaSelected();中获取选定的区域)<br>
         *
         * @param type 类型:0-区域选择 1-虚拟墙 2-路线编辑 3-定点清扫
         */
        void onAreaSelectListener(int type);

        /**
         * 区域选择取消<br>
         *
         * @param type 类型:0-区域选择 1-虚拟墙 2-路线编辑 3-定点清扫
         */
        void onAreaSelectCancle(int type);

        /**
         * 虚拟墙选择:线 矩形
         *
         * @param type 0 矩形 1 线
         * @param open true 开启 false 关闭
         */
        void onVirtualType(int type, boolean open);

    }

    /**
     * Assigned directly or through the fluent setter; each call site checks it for null before
     * firing.
     */
    public OnAreaSelectListener onAreaSelectListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取地图
        map = (DeebotGridMap) ((OnGetViewImpl) getBaseActivity()).onGetView(OnGetViewImpl.TYPE_MAP, false);
        // 兼容处理
        if (Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL && Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
            // 使用软件绘制层
            map.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
        // 地图区域编辑布局
        rll_bianJi = (RelativeLayout) findViewById(R.id.rll_bianJi);
        // img_bianji and vwall_guide must be found here because init, onClick and
        // img_bianji_Background_update use them without null checks.
        img_bianji = (ImageView) findViewById(R.id.imgEdit);
        vwall_guide = (RelativeLayout) findViewById(R.id.vwall_guide);

        // The edit row gets its own listener that branches on type, separate from this fragment's
        // onClick.
        rll_bianJi.setOnClickListener(new rll_bianJi_Listener());

        cancle_select = (ImageView) findViewById(R.id.cancle_select);
        cancle_select.setOnClickListener(this);

        reset_select = (ImageView) findViewById(R.id.reset_select);
        reset_select.setOnClickListener(this);

        confirm_select = (ImageView) findViewById(R.id.confirm_select);
        confirm_select.setOnClickListener(this);
        // 提示文字
        tip = (TextView) findViewById(R.id.map_tip);
        // 虚拟墙显示
        editVwall = (ImageView) findViewById(R.id.virtualwall_edit);
        editVwall.setOnClickListener(this);
        // Runs after every view is found, because init dereferences them directly.
        init();
    }

    private void init() {
        if (type == 0) {// 默认的区域选择 清扫
            confirm_select.setVisibility(View.INVISIBLE);
            if (map != null) {
                // The starting state comes from the map's last selection, and the listener below
                // keeps confirm in step afterwards.
                if (map.getlastAreaSelect() != null && map.getlastAreaSelect().size() > 0) {
                    confirm_select.setVisibility(View.VISIBLE);
                } else {
                    confirm_select.setVisibility(View.INVISIBLE);
                }
                map.addSelectAreaLister(new DeebotGridMap.SelectAreaLister() {

                    @Override
                    public void getCount(List<Integer> selectAreas) {
                        if (selectAreas == null || selectAreas.size() == 0) {
                            confirm_select.setVisibility(View.INVISIBLE);
                        } else {
                            confirm_select.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // During area cleaning, selection is locked and only reset is offered; otherwise the
            // map accepts selection again. Either way, the tip text is set afterwards.
            if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
                reset_select.setVisibility(View.VISIBLE);
                confirm_select.setVisibility(View.GONE);
                tip.setVisibility(View.GONE);
                // 区域编辑选择地图禁用
                map.setCanselectArea(false);
            } else {
                reset_select.setVisibility(View.GONE);
                rll_bianJi.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                map.setCanselectArea(true);
            }
            tip.setText(getActivity().getString(R.string.select_quYu_qingSao));
        } else if (type == 1) {// 虚拟墙
            tip.setText(getActivity().getString(R.string.select_xuNiQiang));
            findViewById(R.id.virtualwall_set).setVisibility(View.VISIBLE);
            View view_rect = findViewById(R.id.virtualwall_rect);
            View view_line = findViewById(R.id.virtualwall_line);
            view_rect.setOnClickListener(this);
            view_line.setOnClickListener(this);
            showEditVWall();
            rll_bianJi.setVisibility(View.GONE);
            confirm_select.setVisibility(View.GONE);
            cancle_select.setImageResource(R.drawable.selctor_map_btn_back);
            // The guide shows until it is closed once; the stored flag defaults to true.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseActivity());
            boolean vweall_show = preferences.getBoolean(SP_VWALL_SHOW, true);
            if (vweall_show) {
                vwall_guide.setVisibility(View.VISIBLE);
                findViewById(R.id.vwall_guide_close).setOnClickListener(this);
            }
        } else if (type == 2) {// 路线编辑
            tip.setText(getActivity().getString(R.string.gongzuo_luXian_bianJi));
        } else if (type == 3) {// 定点编辑
            // Saves the current map type so onDestroy can restore it after the switch to
            // AREACHOOSE.
            mLastMapType = map.getMapType();
            map.canSpotClean = true;
            map.setMapType(DeebotGridMap.MAPTYPE.AREACHOOSE);
            map.postInvalidate();
            // Confirm is offered only when the map data already has a spot point; after that, the
            // spot listener drives it.
            if (map.getMapData().existSpotPoint()) {
                confirm_select.setVisibility(View.VISIBLE);
            } else {
                confirm_select.setVisibility(View.INVISIBLE);
            }
            rll_bianJi.setVisibility(View.GONE);
            tip.setText(getActivity().getString(R.string.dingDian_qingSao));
            map.addSelectSelect_DingDian(new DeebotGridMap.Select_DingDian() {

                @Override
                public void is_XianShi(boolean status) {
                    if (status) {
                        confirm_select.setVisibility(View.VISIBLE);
                    } else {
                        confirm_select.setVisibility(View.INVISIBLE);
                    }

                }
            });
        }

    }

    private DeebotGridMap.MAPTYPE mLastMapType;
    private final String SP_VWALL_SHOW = "vweall_show";
    private ImageView editVwall;
    private RelativeLayout vwall_guide;

    /**
     * show/hide
     */
    private void showEditVWall() {
        // Any missing piece leaves the button's visibility unchanged.
        if (editVwall == null || map == null || map.getMapData() == null) {
            return;
        }
        if (map.getMapData().hasVWall()) {
            editVwall.setVisibility(View.VISIBLE);
        } else {
            editVwall.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button routed here clears the rename flag. The edit row uses rll_bianJi_Listener
        // instead, so it can toggle the flag.
        GlobalVariables.is_quyu_updata_name = false;
        switch (v.getId()) {
            case R.id.cancle_select:
                // Leaving with an unsaved wall only shows a tip; the listener is not told.
                if (map != null && map.hasUnAddVWall()) {
                    showDialogTip(getString(R.string.vwall_not_save), getString(R.string.I_KONW));
                    return;
                }
                if (onAreaSelectListener != null) {
                    onAreaSelectListener.onAreaSelectCancle(type);
                }
                break;
            case R.id.confirm_select:
                if (onAreaSelectListener != null) {
                    onAreaSelectListener.onAreaSelectListener(type);
                }
                break;
            case R.id.reset_select:
                // The reset path first locks the UI if the robot is area cleaning, then asks for
                // confirmation. Confirming sends the stop command, clears the selection and track,
                // switches to type 0, and re-runs init.
                img_bianji.setImageResource(R.drawable.bianji);
                if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
                    reset_select.setVisibility(View.VISIBLE);
                    confirm_select.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                    // 区域编辑选择地图禁用
                    map.setCanselectArea(false);
                }
                showDialogTip(getString(R.string.reset_area_clean_tip), getString(R.string.determine), getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendCommand(new DeviceInfoDocument("", 6, "stop").doc);
                        map.setCanselectArea(true);
                        map.resetSelectArea(null);
                        map.getMapData().clearTrack();
                        type = 0;
                        init();
                    }
                }, null);
                break;
            case R.id.virtualwall_edit:
                if (map != null && map.hasUnAddVWall()) {
                    showDialogTip(getString(R.string.vwall_not_save), getString(R.string.I_KONW));
                    return;
                }
                // The tool buttons act as one toggle group: a different button becomes the only
                // selected one, and tapping the selected button clears it. Delete mode follows the
                // resulting selection.
                if (lastSelect != v) {
                    changeLastSelect(v);
                } else {
                    lastSelect = null;
                    v.setSelected(false);
                }
                map.setDelVWall(v.isSelected());

                break;
            case R.id.virtualwall_line:
                if (map.hasUnAddVWall()) {
                    showDialogTip(getString(R.string.vwall_not_save), getString(R.string.I_KONW));
                    return;
                }
                if (lastSelect != v) {
                    changeLastSelect(v);
                } else {
                    v.setSelected(false);
                    lastSelect = null;
                }
                if (onAreaSelectListener != null) {
                    // Line walls report 1 and rectangle walls report 0, together with whether the
                    // button is now selected.
                    onAreaSelectListener.onVirtualType(1, v.isSelected());
                }

                break;
            case R.id.virtualwall_rect:
                if (map.hasUnAddVWall()) {
                    showDialogTip(getString(R.string.vwall_not_save), getString(R.string.I_KONW));
                    return;
                }
                if (lastSelect != v) {
                    changeLastSelect(v);
                } else {
                    lastSelect = null;
                    v.setSelected(false);
                }
                if (onAreaSelectListener != null) {
                    onAreaSelectListener.onVirtualType(0, v.isSelected());
                }
                break;
            case R.id.vwall_guide_close:
                vwall_guide.setVisibility(View.GONE);
                // commit writes the preference synchronously, so the guide stays hidden on later
                // openings.
                PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean(SP_VWALL_SHOW, false).commit();
                break;

            default:
                break;
        }
    }

    /**
     * At most one tool view is selected at a time; null means none is.
     */
    private View lastSelect;

    /**
     * Deselects the previous view only when it is a different one, then selects v.
     */
    private void changeLastSelect(View v) {
        if (lastSelect != null && lastSelect != v) {
            lastSelect.setSelected(false);
        }
        lastSelect = v;
        lastSelect.setSelected(true);
    }

    /**
     * 清除上次编辑的状态
     */
    public void resetLastSelect() {
        if (lastSelect != null) {
            lastSelect.setSelected(false);
            lastSelect = null;
        }
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public GroupAreaSelecterFragment setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
        this.onAreaSelectListener = onAreaSelectListener;
        return this;
    }

    public ImageView img_bianji;


    /**
     * Toggles rename mode, in type 0 only. With the flag false, it enables selection, sets the
     * flag, and shows the rename tip and icon. With the flag true, it clears the flag and
     * re-applies the normal area-clean state.
     */
    public void img_bianji_Background_update() {
        if (type != 0) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (GlobalVariables.is_quyu_updata_name) {
            GlobalVariables.is_quyu_updata_name = false;
            img_bianji.setImageResource(R.drawable.bianji);
            tip.setText(getActivity().getString(R.string.select_quYu_qingSao));
            if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
                reset_select.setVisibility(View.VISIBLE);
                confirm_select.setVisibility(View.GONE);
                tip.setVisibility(View.GONE);
                // 区域选择地图禁用
                map.setCanselectArea(false);
            } else {
                reset_select.setVisibility(View.GONE);
                rll_bianJi.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                map.setCanselectArea(true);
            }
        } else {
            map.setCanselectArea(true);
            GlobalVariables.is_quyu_updata_name = true;
            map.postInvalidate();
            img_bianji.setImageResource(R.drawable.bianji_dianjihou);
            tip.setText(getActivity().getString(R.string.map_quYu_rename));
        }
    }

    // 区域编辑按钮 响应 处理事件（区域编辑，虚拟墙编辑）
    class rll_bianJi_Listener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // In type 1 this toggles delete mode exactly like virtualwall_edit; types 2 and 3
            // ignore the tap.
            switch (type) {
                case 0://区域编辑
                    img_bianji_Background_update();
                    break;
                case 1:
                    if (lastSelect != arg0) {
                        changeLastSelect(arg0);
                    } else {
                        lastSelect = null;
                        arg0.setSelected(false);
                    }
                    map.setDelVWall(arg0.isSelected());
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
                    break;
            }
        }
    }

    // 处理设备推送
    @Override
    public void onReceiveData(ResponseXmlData responseData) {
        super.onReceiveData(responseData);
        // A robot push can change AREACLEAN status, so type 0 re-applies the lock-or-select rule.
        if (responseData.isMatching("td", "PushRobotNotify")) {
            if (type == 0) {
                // 正在区域清扫 设置中
                if (atombotManager.getCurrentStatus() == AtombotManager.Status.AREACLEAN) {
                    reset_select.setVisibility(View.VISIBLE);
                    confirm_select.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                    // 区域编辑选择地图禁用
                    map.setCanselectArea(false);
                } else {
                    reset_select.setVisibility(View.GONE);
                    rll_bianJi.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.VISIBLE);
                    map.setCanselectArea(true);
                }
            }

        } else if (responseData.isMatching("td", "Map")) {
            // A new wall list or a save result can change whether walls exist, so the edit button
            // is re-shown or hidden.
            if (responseData.isMatching("type", "VWall")) {
                showEditVWall();
            } else if (responseData.isMatching("type", "MVWallResult")) {
                //保存完成后
                showEditVWall();
            }

        }
    }

    /**
     * 判断是否提示退出
     */
    @Override
    public boolean isQuitNeedTip() {
        // Sets the inherited quitNeedTip before super computes the answer, and shows a tip while a
        // wall is unsaved.
        if (map != null && map.hasUnAddVWall()) {
            quitNeedTip = true;
            showDialogTip(getString(R.string.vwall_not_save), getString(R.string.I_KONW));
        } else {
            quitNeedTip = false;
        }
        return super.isQuitNeedTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVariables.is_quyu_updata_name = false;
        if (map != null) {
            // 结束后 关闭定点清扫
            map.canSpotClean = false;
            // Delete mode is switched on only in type 1, so only that type switches it off.
            if (type == 1) {
                map.setDelVWall(false);
            }
            // 区域编辑选择地图禁用
            map.setCanselectArea(false);
            // Type 3 clears the temporary spot and puts back the map type saved in init.
            if (type == 3) {
                map.getMapData().setSpotTempPoint(null);
                map.setMapType(mLastMapType);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deebot_largemap_select_area;
    }

}
