/*
 * Shows a map-editing control panel over a map view that the host passes in, and sets its buttons
 * and hint from the mode number given at construction. It reads the host activity's map data,
 * wires click handlers and reports confirm, cancel and virtual-wall tool choices to a listener
 * that the host sets. The virtual-wall tools act as exclusive toggles tracked in lastSelect. While
 * an unsaved wall exists, each tool click shows a warning dialog instead. Incoming robot messages
 * refresh the wall-edit icon and, in mode 5, the spot-delete button.
 */
package com.elnolor.ecosphere.anbot.unibot.ui.anbotgroup;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;
import com.elnolor.ecosphere.anbot.unibot.view.EcoUnibotMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;

public class GroupRobotAreaSelecterFragment extends GroupBaseFragment implements View.OnClickListener {
	private Dialog progressDialog;
	private EcoUnibotMap map;
	private ImageView cancle, confim,editVwall, fixed_delete;
	private ImageView backIv;
	private TextView tip;
	/**
	 * Mode that picks the branch in init and is passed back to the listener. The code uses 0, 1,
	 * 2, 4 and 5, and a confirmed mode-4 reselect switches it to 0.
	 */
	private int type;
	BaseMapData mapData;
	/**
	 * Host callback. While it is null, clicks still change local view state but nothing is
	 * reported.
	 */
	public OnAreaSelectListener onAreaSelectListener;
	/**
	 * Key in the default shared preferences. Reads default to true, so the guide keeps appearing
	 * until its close button stores false.
	 */
	private final String SP_VWALL_SHOW = "vweall_show";

	public GroupRobotAreaSelecterFragment() {
		super();
	}

	// type:0 range select type:1 virtualwall select type:2 path_compile
	public GroupRobotAreaSelecterFragment(int type, EcoUnibotMap map) {
		super();
		this.type = type;
		this.map = map;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the host activity to be a UnibotBaseMapActivity. The passed map and this
		// fragment then work on the same data object.
		mapData = ((UnibotBaseMapActivity) getBaseActivity()).getMapData();
		cancle = (ImageView) findViewById(R.id.cancle_select);
		cancle.setOnClickListener(this);
		confim = (ImageView) findViewById(R.id.confirm_select);
		confim.setOnClickListener(this);
		tip = (TextView) findViewById(R.id.map_tip);
		map.setMapData(mapData);
        backIv = (ImageView) findViewById(R.id.back_select);
        backIv.setOnClickListener(this);
        fixed_delete = (ImageView) findViewById(R.id.fixed_delete);
        fixed_delete.setOnClickListener(this);
		// init runs last because it reads every view field assigned above.
		init();
	}

	@Override
	public void onReceiveData(ResponseXmlData data) {
		super.onReceiveData(data);
		// Map messages of type VWall or MVWallResult re-check whether any wall exists, so the edit
		// icon follows walls added or removed on the robot.
		if (data.isMatching("td", "Map")) {
			if (data.isMatching("type", "VWall")) {
				showEditVWall();
			} else if (data.isMatching("type", "MVWallResult")) {
				showEditVWall();
			}
		}

		// Runs on every message, so in mode 5 the delete button and hint follow status changes
		// made after init. In any other mode the delete button is just kept hidden.
		if (atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN
				&& type == 5) {
			fixed_delete.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}else if(atombotManager.getCurrentStatus() != AtombotManager.Status.SPOTCLEAN
				&& type == 5){
			fixed_delete.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText(R.string.fixed_clean_hint);
		} else {
			fixed_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Views a branch does not touch keep their layout defaults. For example, mode 4 only changes
	 * the hint text and the confirm image.
	 */
	private void init() {
		if (type == 0) {
			tip.setText(R.string.area_select_hint);
			confim.setImageResource(R.drawable.map_set_confirm);
			confim.setVisibility(View.VISIBLE);
            backIv.setVisibility(View.GONE);
            cancle.setVisibility(View.VISIBLE);
            fixed_delete.setVisibility(View.GONE);
		} else if (type == 1) {
			tip.setText(R.string.virtual_select_hint);
			fixed_delete.setVisibility(View.GONE);
			confim.setVisibility(View.GONE);
			cancle.setImageResource(R.drawable.selctor_map_btn_back);
			findViewById(R.id.virtualwall_set).setVisibility(View.VISIBLE);
			// editVwall is assigned only in mode 1, so showEditVWall returns at once in every
			// other mode.
			editVwall = (ImageView) findViewById(R.id.virtualwall_edit);
			showEditVWall();
			editVwall.setOnClickListener(this);
			View view1 = findViewById(R.id.virtualwall_rect);
			View view2 = findViewById(R.id.virtualwall_line);
			view1.setOnClickListener(this);
			view2.setOnClickListener(this);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseActivity());
			if (preferences.getBoolean(SP_VWALL_SHOW, true)) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.vwall_guide);
				layout.setVisibility(View.VISIBLE);
				findViewById(R.id.vwall_guide_close).setOnClickListener(this);
			}
		} else if (type == 2) {
			tip.setText(R.string.path_compile);
		} else if (type == 4) {
			tip.setText(R.string.area_clean);
			confim.setImageResource(R.drawable.re_areaselect_button);
		}  else if(type == 5){
			// While spot cleaning, the hint is hidden and the delete button offers to remove the
			// current spot. Otherwise the hint asks the user to pick a point.
			if(atombotManager.getCurrentStatus()==AtombotManager.Status.SPOTCLEAN) {
				tip.setVisibility(View.GONE);
				tip.setText(R.string.SPOT_CLEAN);
				fixed_delete.setVisibility(View.VISIBLE);
			}else{
				tip.setText(R.string.fixed_clean_hint);
				fixed_delete.setVisibility(View.GONE);
			}
			// INVISIBLE rather than GONE, so the confirm button still takes up its place in the
			// layout.
			confim.setVisibility(View.INVISIBLE);
			cancle.setVisibility(View.VISIBLE);
			cancle.setImageResource(R.drawable.selctor_map_btn_back);
		}
	}

	private void showEditVWall() {
		if (editVwall == null || map == null) {
			return;
		}else {
			//有虚拟墙时才显示编辑状态图标
			if(((MovingCleanMapData) mapData).hasVWall()){
				editVwall.setVisibility(View.VISIBLE);
			}else {
				editVwall.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Fixed-point mode and its marker are cleared before the unsaved-wall check. When a wall
		// is unsaved, only the dialog appears and the listener is not told.
		if (v.getId() == R.id.cancle_select) {
			((EcoCleanMap)map).setFixedPoint(false);
			((EcoCleanMap)map).deleteFixedWorkNode();
			if (map != null && ((MovingCleanMapData) mapData).hasUnAddVWall()) {
				showVWallDialog();
			} else if (onAreaSelectListener != null) {
				onAreaSelectListener.onAreaSelectCancle(type);
			}
		} else if (v.getId() == R.id.confirm_select) {
			// In mode 4 confirming asks before reselecting. On agree it sends a pause document,
			// turns selection back on, clears the old areas and track, then reruns init as mode 0
			// so the panel becomes a fresh area picker.
			if (type == 4) {
				showDialogTip(getString(R.string.anew_select_area),
						getString(R.string.unibot_affirm),
						getString(R.string.cancel), new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								sendCommand(new DeviceInfoDocument("", 6,
										"pause").doc);
								((EcoCleanMap) map)
										.setCanselectArea(true);
								((EcoCleanMap) map).resetSelectArea(null);
								mapData.clearTrack();
								type = 0;
								init();
							}
						}, null);
			} else {
				// The track is cleared before the host hears of the confirm, so the host works
				// with an empty track.
				mapData.clearTrack();
				if (onAreaSelectListener != null) {
					onAreaSelectListener.onAreaSelectListener(type);
				}
			}
		} else if (v.getId() == R.id.vwall_guide_close) {
			findViewById(R.id.vwall_guide).setVisibility(View.GONE);
			// Storing false keeps the guide hidden on later openings in mode 1.
			PreferenceManager.getDefaultSharedPreferences(getBaseActivity())
					.edit().putBoolean(SP_VWALL_SHOW, false).commit();
		} else if (v.getId() == R.id.virtualwall_edit) {
			if (map != null && ((MovingCleanMapData) mapData).hasUnAddVWall()) {
				showVWallDialog();
			} else {
				// Clicking the selected tool again deselects it, and clicking another tool moves
				// the selection. setDelVWall receives the resulting state, so delete mode is on
				// only while this icon is selected.
				if (lastSelect != v) {
					changeLastSelect(v);
				} else {
					lastSelect = null;
					v.setSelected(false);
				}
				((EcoCleanMap) map).setDelVWall(v.isSelected());
			}
		} else if (v.getId() == R.id.virtualwall_rect) {
			if (map != null && ((MovingCleanMapData) mapData).hasUnAddVWall()) {
				showVWallDialog();
			} else {
				if (lastSelect != v) {
					changeLastSelect(v);
				} else {
					lastSelect = null;
					v.setSelected(false);
				}
				if (onAreaSelectListener != null) {
					// 0 marks the rectangle tool and 1 marks the line tool. The flag tells the
					// host whether that drawing mode is now on.
					onAreaSelectListener.onVirtualType(0, v.isSelected());
				}
			}
		} else if (v.getId() == R.id.virtualwall_line) {
			if (map != null && ((MovingCleanMapData) mapData).hasUnAddVWall()) {
				showVWallDialog();
			} else {
				if (lastSelect != v) {
					changeLastSelect(v);
				} else {
					lastSelect = null;
					v.setSelected(false);
				}
				if (onAreaSelectListener != null) {
					onAreaSelectListener.onVirtualType(1, v.isSelected());
				}
			}
		}else if(v.getId()==R.id.back_select){
			if (onAreaSelectListener != null) {
				onAreaSelectListener.onAreaSelectCancle(type);
			}
		}else if (v.getId() == R.id.fixed_delete){
			showDialogTip(getString(R.string.fixed_point_delete_dialot), getString(R.string.delete),
					getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Runs only after the user agrees. It sends a raw DelCleanSpot control
							// with a fresh request id.
							sendCommands("<ctl id='%s' td='DelCleanSpot'></ctl>",UnibotApi.getRequestId());
						}
					},null);
		}
	}

	private void showVWallDialog() {
		showDialogTip(getString(R.string.unsaved_virtual),
				getString(R.string.i_see));
	}

	private View lastSelect;

	/**
	 * Selects v and deselects the previous view if it differs. For example, with the rectangle
	 * selected, a line click leaves the rectangle false and the line true.
	 */
	private void changeLastSelect(View v) {
		if (lastSelect != null) {
			if (lastSelect != v) {
				lastSelect.setSelected(false);
			}
		}
		lastSelect = v;
		lastSelect.setSelected(true);
	}

	public interface OnAreaSelectListener {
		public void onAreaSelectListener(int type);

		public void onAreaSelectCancle(int type);

		public void onVirtualType(int type, boolean isSelect);
	}

	public GroupRobotAreaSelecterFragment setOnAreaSelectListener(
			OnAreaSelectListener onAreaSelectListener) {
		this.onAreaSelectListener = onAreaSelectListener;
		return this;
	}

	/**
	 * Lets the host drop the tool selection, for example after a wall is added.
	 */
	public void clearSelect() {
		if (lastSelect == null) {
			return;
		}
		lastSelect.setSelected(false);
		lastSelect = null;
	}

	@Override
	public boolean isQuitNeedTip() {
		// Sets the inherited flag, showing the unsaved-wall dialog as a side effect, and leaves
		// the return value to the base class.
		if (mapData != null && ((MovingCleanMapData) mapData).hasUnAddVWall()) {
			quitNeedTip = true;
			showDialogTip(getString(R.string.unsaved_virtual),
					getString(R.string.i_see));
		} else {
			quitNeedTip = false;
		}
		return super.isQuitNeedTip();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.deebot_robot_largemap_select_area;
	}
}
