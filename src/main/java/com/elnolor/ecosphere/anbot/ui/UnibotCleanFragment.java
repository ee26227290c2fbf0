/*
 * Runs the cleaning screen for a robot. It shows a grid map view, a status label, battery icons
 * and a bottom bar with auto-clean and return-to-charge buttons, and turns taps into
 * DeviceInfoDocument commands sent through sendCommand. Device replies arrive in onReceiveData and
 * map updates in onMapChange and refreshMap's listener; many of them post message 111 to the
 * handler, whose case 111 refreshes the bar and tips. onActivityCreated must run before anything
 * else, because it fetches the shared CleanMapData and DR95Manager from UnibotCleanActivity and
 * binds most views. The map-info type (0, 1 or 2) held in cleanMapData picks the branch in most
 * methods, and lastSelect records which bottom button is shown selected.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.anbot.manager.DR95Manager;
import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.manager.device.AtombotManager.Status;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.TraceChangeListener;
import com.elnolor.lib_iot_client.robot.TraceInfo;

import java.util.List;

public class UnibotCleanFragment extends GroupBaseFragment implements
		OnClickListener {
	private AnimationDrawable animation;
	/**
	 * Container of the bottom buttons. setEnable walks it recursively, so enabling or disabling it
	 * switches every button inside.
	 */
	ViewGroup bottomView;
	ImageView goto_full_screen;
	TextView buildMap;
	View autoClean;
	TextView status;
	View goCharge;
	TextView resetMap;
	View timing;
	ImageView stop_build_map;
	private View welcomeText;
	/**
	 * Set from UnibotCleanActivity in onActivityCreated. refreshMap and getUnImportantData call
	 * it, so they depend on that having run.
	 */
	private DR95Manager dr95DeviceManager;
	/**
	 * Kept so that refreshMap's error 103 or an errno 5 error reply does not open a second dialog
	 * while one is already showing.
	 */
	private AlertDialog mDeebotOccupyDialog;

	/**
	 * Lives inside the reset/rebuild dialog; its checked state enables both dialog buttons.
	 */
	private CheckBox checkbox;
	/**
	 * Bottom button currently marked selected, or null. changeLastSelect, initStatus and the
	 * confirm button in showSwitchDialog keep it in step with the views' selected state.
	 */
	private View lastSelect;
	/**
	 * Non-null only while the reset/rebuild dialog exists: its dismiss listener sets it back to
	 * null, and case 111, initStatus and the RecoverMap notification close it.
	 */
	Dialog resetMapdialog;
	/**
	 * Task-switch confirmation built by showSwitchDialog; it is checked so that repeated taps do
	 * not stack copies.
	 */
	private AlertDialog mAlertDialog;

	//地图界面
	DeebotGridMap deebotMap;
	/**
	 * Map state shared with the host activity and the map view. Its map-info type selects most UI
	 * branches in this class.
	 */
	private CleanMapData cleanMapData;
	/**
	 * tp value from the last CleanType reply, 0 until one arrives. A value of 2 is what lets case
	 * 111 show the full-screen button.
	 */
	private int cleanTypeNum;

	private String tag = "UnibotCleanFragment";
	/**
	 * Handles three message codes. 111 refreshes the UI once a type-2 map has data, 110 sends
	 * command 68 once, and 112 is a poll that reschedules itself. onDestroy removes pending 111
	 * and 112 messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// Acts only for type 2 with data. For type 1 or an empty map this message changes
				// nothing, so the state set by onActivityCreated or initStatus stays.
				if (cleanMapData.getMapInfoType() == 2
						&& cleanMapData.isHasData()) {
					welcomeText.setVisibility(View.GONE);
					setEnable(bottomView, true);
					// Before any CleanType reply cleanTypeNum is 0, so the full-screen button
					// stays hidden here.
					if (cleanTypeNum == 2) {
						goto_full_screen.setVisibility(View.VISIBLE);
					} else {
						goto_full_screen.setVisibility(View.GONE);
					}
					// Map data has arrived, so an open reset/rebuild dialog and the loading bar
					// are both dismissed.
					if (resetMapdialog != null && resetMapdialog.isShowing()) {
						resetMapdialog.dismiss();
					}
					if (loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
				}
				break;
			case 110: {
				// for sa data
				DeviceInfoDocument doc = new DeviceInfoDocument("", 68);
				sendCommand(doc.doc);
				break;
			}
			case 112:
				// Each pass asks again only for what is still missing. Status text still "--"
				// sends command 66, a hidden battery icon sends a battery-level request, and a
				// type-2 map without a CleanType reply sends command 68. If anything was
				// requested, the poll repeats after 3000 ms; once all three are present it stops.
				// Example: with the status known but the battery icon hidden, only the battery
				// request goes out, and the next pass runs 3 s later.
				boolean loop = false;
				LogUtil.e(tag, "Handler 112 = " + "--".equals(status.getText().toString()) + "-" + iv_kwh.getVisibility() + "-" + mCleanTypeDataBack);
				if ("--".equals(status.getText().toString())) {
					DeviceInfoDocument doc = new DeviceInfoDocument("", 66);
					sendCommand(doc.doc);
					loop = true;
				}
				if (iv_kwh.getVisibility() != View.VISIBLE) {
					DeviceInfoDocument doc = new DeviceInfoDocument("", DeviceInfoDocument.GET_BATTERY_LEVEL);
					sendCommand(doc.doc);
					loop = true;
				}
				if (cleanMapData.getMapInfoType() == 2 &&
						!mCleanTypeDataBack) {
					DeviceInfoDocument doc = new DeviceInfoDocument("", 68);
					sendCommand(doc.doc);
					loop = true;
				}
				if (loop) {
					handler.sendEmptyMessageDelayed(112, 3000);
				} else {
					handler.removeMessages(112);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextView createMap;
	private TextView resident_tip;
	private TextView tv_is_duanDianQingSao;

	@Override
	protected int getLayoutId() {
		return R.layout.unibot_clean_main_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(tag, "UnibotCleanFragment onActivityCreated");
		if (getActivity() instanceof UnibotCleanActivity) {
			dr95DeviceManager = (DR95Manager) ((UnibotCleanActivity) getActivity())
					.getDr95DeviceManager();
			cleanMapData = ((UnibotCleanActivity) getActivity())
					.getCleanMapData();
		}
		mActionBar.setLeftImage(R.drawable.group_back_selector, this);
		mActionBar.setTitle(R.string.deebot);
		mActionBar.setTitleColor(getResources().getColorStateList(R.color.group_actionbar_color));
		mActionBar.addRightButton(R.drawable.group_more_selector,
				R.id.eco_action_more, this);
		timing = findViewById(R.id.timing);
		initSchedStatus();
		findViewById(R.id.top_view).setSelected(true);
		//初始化自定义地图
		deebotMap = (DeebotGridMap) ((OnGetViewImpl) getBaseActivity()).onGetView(OnGetViewImpl.TYPE_MAP);
		// Software layering is forced only for SDK levels strictly between the two GlobalVariables
		// thresholds; other levels keep the default layer type.
		if (Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL && Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
			deebotMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		((FrameLayout) findViewById(R.id.deebot_map_layout)).addView(deebotMap, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		deebotMap.setMapType(DeebotGridMap.MAPTYPE.CLENA);
		// Links cleanMapData and the map view in both directions before any data is pushed to the
		// view.
		cleanMapData.setMapView(deebotMap);
		deebotMap.setMapData(cleanMapData);
		createMap = (TextView) findViewById(R.id.create_map);
		createMap.setOnClickListener(this);
		goto_full_screen = (ImageView) findViewById(R.id.goto_full_screen);
		goto_full_screen.setOnClickListener(this);
		welcomeText = findViewById(R.id.welcome_text);
		welcomeText.setVisibility(View.GONE);
		resident_tip = (TextView) findViewById(R.id.resident_tip);
		loadingProgressBar = ((ProgressBar) findViewById(R.id.loading_bar));
		stop_build_map = (ImageView) findViewById(R.id.stop_build_map);
		stop_build_map.setOnClickListener(this);

		autoClean = findViewById(R.id.deebot_auto);
		goCharge = findViewById(R.id.deebot_return);
		status = (TextView) findViewById(R.id.deebot_statues);
		mDeebotBatteryStatues = (TextView) findViewById(R.id.deebot_battery_statues);
		tvBatterystatus = (TextView) findViewById(R.id.tvBatterystatus);
		iv_kwh = (ImageView) findViewById(R.id.iv_kwh);
		iv_battery = (ImageView) findViewById(R.id.iv_battery);
		tv_is_duanDianQingSao = (TextView) findViewById(R.id.tv_is_duanDianQingSao);
		// This label's visibility persists through the SP_SELECT_DUANDIANXUSAO preference, which
		// the BlockTimeState reply writes as Open or Close.
		if ("Open".equals(GlobalApplication.instance().getPreference(
				"SP_SELECT_DUANDIANXUSAO"))) {
			tv_is_duanDianQingSao.setVisibility(View.VISIBLE);
		} else {
			tv_is_duanDianQingSao.setVisibility(View.GONE);
		}
		// Uses the battery value the activity already holds, so the icon can appear before any
		// BatteryInfo reply.
		initBattery();

		bottomView = (ViewGroup) findViewById(R.id.bottom_view);
		autoClean.setOnClickListener(this);
		goCharge.setOnClickListener(this);
		// Everything starts disabled; the branches below enable parts of the bar according to the
		// map state.
		setEnable(bottomView, false);

		//初始化状态显示 显示地图还是显示空白
		if (cleanMapData.getMapInfoType() == 2) {
			if (!cleanMapData.isHasData()) {
				setEnable((ViewGroup) goCharge, false);
				setEnable((ViewGroup) autoClean, true);
				welcomeText.setVisibility(View.VISIBLE);
				goto_full_screen.setVisibility(View.GONE);
			} else {
				if (cleanTypeNum == 2 || (cleanMapData.saList != null && cleanMapData.saList.size() > 0)) {
					goto_full_screen.setVisibility(View.VISIBLE);
				}
				setEnable(bottomView, true);
			}
			// Status-dependent views are set only after the status manager has reported a current
			// type.
			if (!TextUtils.isEmpty(atombotManager.getCurrentType())) {
				initStatus();
			}
		} else if (cleanMapData.getMapInfoType() == 1) {
			if (cleanMapData.getPathNum() == 0 || atombotManager.getCurrentStatus() == AtombotManager.Status.BUILDMAP) {
				setEnable(bottomView, false);
			} else {
				setEnable(bottomView, true);
			}
			if (!TextUtils.isEmpty(atombotManager.getCurrentType())) {
				goto_full_screen.setVisibility(View.VISIBLE);
				initStatus();
			}
		}
		// A type-1 map with no path and no running build offers the create-map button instead of
		// full screen. This also requires the activity's pathNum to be non-null.
		if (((UnibotCleanActivity) getBaseActivity()).pathNum != null && cleanMapData.getMapInfoType() == 1 &&
				cleanMapData.getPathNum() == 0 && atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP) {
			goto_full_screen.setVisibility(View.GONE);
			LogUtil.e(tag, "goto_full_screen 7");
			createMap.setVisibility(View.VISIBLE);
		}
		// The loading bar stays visible until a MapInfo or IfHaveMap reply, or message 111 with
		// type-2 data, hides it.
		if (!((UnibotCleanActivity) getBaseActivity()).isMapInfoDataHasBack()) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		// 轮询状态、电量和sa数据，直到拿到
		handler.sendEmptyMessageDelayed(112, 1000);

		cleanMapData.notifyDataChanged();
		judgeRelocateType();
	}

	@Override
	public void onDestroy() {
		// Pending poll and refresh messages are removed so they do not run after the fragment is
		// gone, and the charging pulse is cancelled and dropped.
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(111);
			handler.removeMessages(112);
		}
		if (mAnim != null) {
			mAnim.cancel();
			mAnim = null;
		}
	}

	/**
	 * 机器人是否重定位
	 */
	private void judgeRelocateType() {
		// Only type 2 shows the relocation tip. An activity relocate type of 1 shows the locating
		// text, and any other value hides it; types 0 and 1 leave the tip as it is.
		if (cleanMapData.getMapInfoType() == 2){
			//悬浮窗提示重定位
			if (((UnibotCleanActivity) getBaseActivity()).getReLocateType() == 1){
				resident_tip.setText(getString(R.string.locating));
				resident_tip.setVisibility(View.VISIBLE);
			}else {
				resident_tip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 上面显示电池电量图片的View
	 */
	private ImageView iv_kwh;
	/**
	 * Overlay shown only while charging; initBattery pulses its alpha between 80 and 255 through
	 * mAnim.
	 */
	private ImageView iv_battery;
	/**
	 * 下面显示电池电量的TextView
	 */
	private TextView mDeebotBatteryStatues;
	private TextView tvBatterystatus;
	private ProgressBar loadingProgressBar;

	/**
	 * Set by the scan in refreshMap's result when any map cell is non-zero, and cleared again by
	 * an IfHaveMap reply on type 2.
	 */
	private boolean hasMapFlag;
	private boolean loadMapFinishFlag;
	/**
	 * 刷新地图
	 */
	public void refreshMap() {
		// Starts map-change monitoring and then requests the full map. On a result it marks
		// loading finished and scans the buffer for any non-zero cell. If the map is all zero (or
		// null) and cleanMapData has no data, it asks whether a map exists. Every result posts
		// message 111. Trace data is requested straight after the request is issued, without
		// waiting for the map.
		dr95DeviceManager.StartMonitorMapChange();
		dr95DeviceManager.RefreshMap(new EcoRobotResponseListener<MapInfo>() {
			@Override
			public void onResult(MapInfo data) {
				cleanMapData.loadMapFinishFlag = true;
				hasMapFlag = false;
				if (data != null){
					// The buffer is indexed buffer[row][column], with k over height and j over
					// width, and the scan stops at the first non-zero cell. For a 3-wide, 2-high
					// map whose only non-zero cell is buffer[1][2], columns 0 and 1 are read in
					// full, then column 2 down to row 1.
					for (int j = 0;j < data.width;j++){
						for (int k = 0;k < data.height;k++){
							if (data.buffer[k][j] != 0){
								hasMapFlag = true;
								break;
							}
						}
						if (hasMapFlag){
							break;
						}
					}
				}
				// loadMapFinishFlag was set true just above, so this reduces to: no non-zero cell
				// and no stored data.
				if (cleanMapData.loadMapFinishFlag && !hasMapFlag && !cleanMapData.isHasData()){
					sendCommand(DeviceInfoDocument.createIfHaveMapRequest());
				}
				handler.sendEmptyMessage(111);
			}

			@Override
			public void onErr(int error, String msg) {
				AnimationDialog.getInstance().cancle(getActivity());
				if (error == 103) {
					if (mDeebotOccupyDialog != null
							&& mDeebotOccupyDialog.isShowing()) {
						return;
					}
					mDeebotOccupyDialog = new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.error_zhuJiZhanYong)).setPositiveButton(
							getActivity().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}).create();
					mDeebotOccupyDialog.show();
				}
			}
		});
		getUnImportantData();
	}

	/**
	 * 获取不重要的数据
	 */
	private void getUnImportantData(){
		// Requests the current trace once, where the result is only logged. It also registers a
		// callback that stores each later trace in cleanMapData.
		dr95DeviceManager.RefreshTrace(new EcoRobotResponseListener<TraceInfo>() {
			@Override
			public void onResult(TraceInfo data) {
				LogUtil.e(tag, "RefreshTrace success=");
			}

			@Override
			public void onErr(int error, String msg) {
				LogUtil.e(tag, "RefreshTrace failed=" + msg);
			}
		});
		dr95DeviceManager.SetTraceChangeCb(new TraceChangeListener() {
			@Override
			public void onTraceChange(TraceInfo info) {
				LogUtil.e("traceinfo", "traceinfo size=" + info.points.size());
				cleanMapData.setTraceInfo(info);
			}
		});
	}

	private void initSchedStatus() {
		// The timing indicator follows the activity's schedSize. Callers run this again after
		// schedule replies and after map clearing sets schedSize to 0.
		if (((UnibotCleanActivity) getBaseActivity()).schedSize > 0) {
			timing.setVisibility(View.VISIBLE);
		} else {
			timing.setVisibility(View.GONE);
		}
	}

	/**
	 * Counter used only in onMapChange's debug print.
	 */
	int mapChangeCount = 0;
	@Override
	public void onMapChange(MapInfo data) {
		System.out.println("95a onMapChange has data " + mapChangeCount ++);
		LogUtil.d("EcoClean95Map", "receive onMapChange called");
		cleanMapData.setMapInfo(data);
		handler.sendEmptyMessage(111);
	}

	/**
	 * 用于标识当前的版本
	 */
	private String mCurrectVersionsName;
	/**
	 * Set true by the first CleanType reply and never reset in this class. Until then, the 112
	 * poll keeps sending command 68 for type-2 maps.
	 */
	private boolean mCleanTypeDataBack;
	@Override
	public void onReceiveData(ResponseXmlData xmlData) {
		super.onReceiveData(xmlData);

		if (xmlData.isMatching("td", "error")) {
			String errno = xmlData.getAttrString("errno");
			// Same blocking dialog as refreshMap's error 103; confirming it finishes the activity.
			if ("5".equals(errno)) {
				if (mDeebotOccupyDialog != null
						&& mDeebotOccupyDialog.isShowing()) {
					return;
				}
				mDeebotOccupyDialog = new AlertDialog.Builder(
						getActivity())
						.setMessage(
								getActivity().getString(
										R.string.error_zhuJiZhanYong))
						.setPositiveButton(
								getActivity().getString(
										R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										getActivity().finish();
									}
								}).create();
				mDeebotOccupyDialog.show();
			} else if ("1".equals(errno)) {
				// Clears the stored map and forces type 2, then re-requests sa data and the whole
				// map before posting the refresh.
				cleanMapData.resetMapData();
				cleanMapData.setMapInfoType(2);
				cleanMapData.checkMapData();
				DeviceInfoDocument doc = new DeviceInfoDocument("",
						53, "sa");
				sendCommand(doc.doc);
				refreshMap();
				handler.sendEmptyMessage(111);
			}
		} else if (xmlData.isMatching("td", "CleanType")) {
			//判断是否有已经探测好的所有地图 若是则发送命令获取位置信息给机器人
			mCleanTypeDataBack = true;
			// Only type 2 with data and tp 2 asks the robot for point map data. The explore-map
			// toast shows once, because the activity flag is cleared right after it.
			cleanTypeNum = xmlData.getAttrInt("tp");
			cleanMapData.setCleanTypeNum(cleanTypeNum);
			if (cleanMapData != null
					&& cleanMapData.getMapInfoType() == 2
					&& cleanMapData.isHasData() && cleanMapData.getCleanTypeNum() == 2) {
				sendCommand(new DeviceInfoDocument()
						.getMap("Point"));
				cleanMapData.checkMapData();
				if (((UnibotCleanActivity) getBaseActivity()).isHasExploreMap()) {
					showToast(getString(R.string.already_update_map_data));
					((UnibotCleanActivity) getBaseActivity()).setHasExploreMap(false);
				}
			}
			handler.sendEmptyMessage(111);
		} else if (xmlData.isMatching("td", "MapInfo")) {
			// Looks for the first m element with tp lm; finding one switches the map to type 1 and
			// ends the loop. If p is 0 and there is no local path and no running build, it only
			// hides full screen and asks whether a map exists. If p is 0 otherwise, it also clears
			// the local path, map and schedule count. A non-zero p dismisses progress and shows
			// full screen.
			List<ResponseXmlData> MapInfoList = xmlData.getElementList("m");
			if (MapInfoList != null && MapInfoList.size() > 0){
				for (ResponseXmlData mapDataInfo:MapInfoList){
					if ("lm".equals(mapDataInfo.getAttrString("tp"))){
						cleanMapData.setMapInfoType(1);
						if (mapDataInfo.getAttrInt("p") == 0){
							if (cleanMapData.getPathNum() == 0 && atombotManager.getCurrentStatus() != AtombotManager.Status.BUILDMAP){
								goto_full_screen.setVisibility(View.GONE);
								LogUtil.e(tag, "goto_full_screen 2");
								sendCommand(DeviceInfoDocument.createIfHaveMapRequest());
							} else {
								cleanMapData.setPathNum(0);
								cleanMapData.resetMap();
								((UnibotCleanActivity) getBaseActivity()).setSchedSize(
										0);
								initSchedStatus();
								sendCommand(DeviceInfoDocument.createIfHaveMapRequest());
								LogUtil.e(tag, "goto_full_screen 3");
								goto_full_screen.setVisibility(View.GONE);
								// 有做完地图的情况下，完成也可以使用
								String currentType = atombotManager.getCurrentType();
								// A null type, ExploreComplete, or any type not starting with
								// Explore enables the bar. ExploreAuto or ExplorePause leaves it
								// as it is.
								if (currentType == null || "ExploreComplete".equals(currentType)
										|| !currentType.startsWith("Explore")){
									setEnable(bottomView, true);
								}
							}
						} else {
							getBaseActivity().dismissProgress();
							String currentType = atombotManager.getCurrentType();
							if (currentType == null || "ExploreComplete".equals(currentType)
									|| !currentType.startsWith("Explore")){
								setEnable(bottomView, true);
							}
							goto_full_screen.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
			// Any MapInfo reply ends the loading state, whether or not it held an lm element.
			if (loadingProgressBar != null) {
				loadingProgressBar.setVisibility(View.GONE);
			}
		} else if (xmlData.isMatching("td", "MapSet")) {
			System.out.println("95a onReceiveData MapSet");
			handler.sendEmptyMessage(111);
		} else if (xmlData.isMatching("td", "IfHaveMap")) {
			if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE){
				loadingProgressBar.setVisibility(View.GONE);
			}
			// ret ok offers the reset/rebuild dialog. Otherwise, type 1 without a running build
			// shows create map and sends command 66, and type 2 goes back to the welcome state
			// with both scan flags cleared.
			if (xmlData.isMatching("ret", "ok")) {
				createMap.setVisibility(View.GONE);
				showResetMapDialog();
			} else {
				if (cleanMapData.getMapInfoType() == 1 && atombotManager.getCurrentStatus()
						!= AtombotManager.Status.BUILDMAP){
					createMap.setVisibility(View.VISIBLE);
					DeviceInfoDocument doc = new DeviceInfoDocument("",
							66);
					sendCommand(doc.doc);
				}
				if (cleanMapData.getMapInfoType() == 2){
					welcomeText.setVisibility(View.VISIBLE);
					setEnable((ViewGroup) goCharge, false);
					setEnable((ViewGroup) autoClean, true);
					cleanMapData.loadMapFinishFlag = false;
					hasMapFlag = false;
				}
			}
			initStatus();
		} else if (xmlData.isMatching("td", "BatteryInfo")) {
			initBattery();
		} else if (xmlData.isMatching("td", "PushRobotNotify")) {
			// The status is refreshed first, then type and act choose a tip, dialog or follow-up.
			// The CleanAuto check joins type and act, so type Clean with act Auto matches, as
			// would any pair that joins to the same text.
			initStatus();
			String type = xmlData.getAttrString("type");
			String act = xmlData.getAttrString("act");
			if ("RecoverMap".equals(type)) {
				// 回复地图
				if (resetMapdialog != null && resetMapdialog.isShowing()) {
					resetMapdialog.dismiss();
				}
				// sa and VWall data are requested only when type 2 has data and cleanTypeNum is 2;
				// the bar is enabled in every ok case.
				if ("ok".equals(act)) {
					// 清扫区域有地图数据
					if (cleanMapData != null
							&& cleanMapData.getMapInfoType() == 2
							&& cleanMapData.isHasData() && cleanTypeNum == 2) {
						DeviceInfoDocument doc = new DeviceInfoDocument("",
								53, "sa");
						sendCommand(doc.doc);
						sendCommand(new DeviceInfoDocument()
								.getMap("VWall"));
						goto_full_screen.setVisibility(View.VISIBLE);
					}
					getBaseActivity().dismissProgress();
					setEnable(bottomView, true);
				} else if ("fail".equals(act)) {
					getBaseActivity().dismissProgress();
					showResetMapFailed();
				} else if ("Loading".equals(act)) {

				}
			} else if ("Explore".equals(type)
					&& "Auto".equals(act)) {
				if(cleanMapData != null && cleanMapData.getMapInfoType() == 2){
					resident_tip.setText(getString(R.string.map_landscap_tip));
					resident_tip.setVisibility(View.VISIBLE);
				}
			} else if ("Explore".equals(type)
					&& "Complete".equals(act)) {
				if(cleanMapData != null && cleanMapData.getMapInfoType() == 2){
					resident_tip.setVisibility(View.GONE);
				}
			} else if ("GoBackCharge".equals(type)
							&& "GoWithContinue".equals(act)) {
				if(cleanMapData.getMapInfoType() == 2) {
					resident_tip.setText(getString(R.string.charge_to_continue));
					resident_tip.setVisibility(View.VISIBLE);
				}
			} else if ("CleanAuto".equals(type + act)) {
				if(cleanMapData.getMapInfoType() == 2) {
					resident_tip.setVisibility(View.GONE);
				}
			} else if ("GoBackCharge".equals(type)
					&& "Charging".equals(act)) {
				initBattery();
				// Posting 110 after 1 s sends command 68 once. This happens only when the activity
				// flags an explored map and type 2 has data.
				if (((UnibotCleanActivity) getBaseActivity()).isHasExploreMap() && cleanMapData.getMapInfoType() == 2 && cleanMapData.isHasData()) {
					//返回充电后，直接调用getsadata
					handler.sendEmptyMessageDelayed(110, 1000);
				}
			} else if ("Relocation".equals(type)) {
				// OnCharge and Lift events are handled the same way: Start shows the locating tip,
				// Ok hides it, and Fail hides it and shows a toast. Types 0 and 1 ignore
				// relocation.
				if (cleanMapData.getMapInfoType() == 2){
					if ("OnChargeStart".equals(act) || "LiftStart".equals(act)){ //开始重定位 此时提示locating
						resident_tip.setText(getString(R.string.locating));
						resident_tip.setVisibility(View.VISIBLE);
					} else if ("OnChargeOk".equals(act) || "LiftOk".equals(act)){
						resident_tip.setVisibility(View.GONE);
					} else if ("OnChargeFail".equals(act)){ //定位失败
						resident_tip.setVisibility(View.GONE);
						showToast(getString(R.string.locate_failed_clean_restart));
					} else if ("LiftFail".equals(act)){ //定位失败
						resident_tip.setVisibility(View.GONE);
						showToast(getString(R.string.locate_failed_clean_restart));
					}
				}
			}
		} else if (xmlData.isMatching("td", "ChargeState")) {
			// Both status and battery are refreshed, because charging state decides whether the
			// battery overlay pulses.
			initStatus();
			initBattery();
		} else if (xmlData.isMatching("td", "CleanReport")) {
			initStatus();
		} else if (xmlData.isMatching("td", "RecoverMap")) {
			// Mirrors the ok and fail handling of the RecoverMap notification, but without the
			// VWall request and without closing the reset dialog.
			if (xmlData.isMatching("ret", "ok")) {
				if (cleanMapData != null
						&& cleanMapData.getMapInfoType() == 2
						&& cleanMapData.isHasData()
						&& cleanTypeNum == 2) {
					DeviceInfoDocument doc = new DeviceInfoDocument("",
							53, "sa");
					sendCommand(doc.doc);
					goto_full_screen.setVisibility(View.VISIBLE);
				}
				getBaseActivity().dismissProgress();
				setEnable(bottomView, true);
			} else if (xmlData.isMatching("ret", "fail")) {
				getBaseActivity().dismissProgress();
				showResetMapFailed();
			}
		} else if (xmlData.isMatching("td", "Sched2")) {
			initSchedStatus();
		}else if (xmlData.isMatching("td", "DelSchedResult")) {
			initSchedStatus();
		}else if (xmlData.isMatching("td", "BlockTimeState")) {
			// An on value of 1 shows the label and stores Open. Any other value, including a
			// missing one, hides it and stores Close, which onActivityCreated reads next time.
			String on = xmlData.getAttrString("on");
			if ("1".equals(on)) {
				tv_is_duanDianQingSao.setVisibility(View.VISIBLE);
				GlobalApplication
						.instance()
						.setPreference(
								"SP_SELECT_DUANDIANXUSAO",
								"Open");
			} else {
				tv_is_duanDianQingSao.setVisibility(View.GONE);
				GlobalApplication
						.instance()
						.setPreference(
								"SP_SELECT_DUANDIANXUSAO",
								"Close");
			}
		} else if (xmlData.isMatching("td", "version")) {
			// Keeps the content of the first ver element only when its name is FW; it is later
			// passed to the settings fragment as ver.
			List<ResponseXmlData> verList = xmlData.getElementList("ver");
			if (verList != null && verList.size() > 0){
				ResponseXmlData version = verList.get(0);
				if ("FW".equals(version
						.getAttrString("name"))) {
					mCurrectVersionsName = version.getContentValue();
				}
			}
		} else if (xmlData.isMatching("td", "ClearMap")){
			// Command 66 is sent whatever ret is. Only ok clears the local map, the schedule count
			// and the full-screen button.
			String ret = xmlData.getAttrString("ret");
			DeviceInfoDocument doc = new DeviceInfoDocument("",
					66);
			sendCommand(doc.doc);
			if ("ok".equals(ret)){
				cleanMapData.resetMap();
				((UnibotCleanActivity) getBaseActivity()).setSchedSize(
						0);
				initSchedStatus();
				goto_full_screen.setVisibility(View.GONE);
			} else if ("fail".equals(ret)){
			}
		}
	}

	private void showResetMapFailed() {
		// Offers a rebuild after a failed recovery. The confirm action sends command 6 with auto,
		// the same command the create-map button sends.
		showDialogTip(getActivity().getString(R.string.map_shiBai), getActivity().getString(R.string.chongJian_map),
				null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						DeviceInfoDocument doc = new DeviceInfoDocument("",
								6, "auto");
						sendCommand(doc.doc);
					}
				}, null);
	}

	/**
	 * 重建/恢复地图提示框
	 */
	private void showResetMapDialog() {
		
		synchronized (this) {
			// 机器人正在自动建图、恢复地图或从充电座返回时不显示此对话框
			if ("ExploreAuto".equals(atombotManager.getCurrentType())
					|| AtombotManager.Status.RESETMAP == atombotManager
							.getCurrentStatus()
					|| "WaitrunBackFromCharger".equals(atombotManager
							.getCurrentType())) {
				return;
			}
			// At most one dialog exists at a time; if one is showing, this call does nothing.
			if (resetMapdialog != null && resetMapdialog.isShowing()) {
				return;
			}
			resetMapdialog = new Dialog(getBaseActivity(),
					R.style.ActionSheetDialogStyle);
			// Back presses and outside taps do not close it, so the user must use a button.
			resetMapdialog.setCancelable(false);
			resetMapdialog.setCanceledOnTouchOutside(false);
			// Setting the field to null on dismiss makes the next call build a fresh dialog.
			resetMapdialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					resetMapdialog = null;
				}
			});
			View resetdialogView = LayoutInflater.from(getBaseActivity())
					.inflate(R.layout.deebot_reset_map_dialog, null);
			resetMap = (TextView) resetdialogView.findViewById(R.id.reset_map);
			buildMap = (TextView) resetdialogView.findViewById(R.id.build_map);
			checkbox = (CheckBox) resetdialogView
					.findViewById(R.id.check_box);
			TextView content = (TextView) resetdialogView
					.findViewById(R.id.content);
			content.setText(getString(R.string.xhuJi_is_chongDianZuo));
			// Both buttons stay disabled until the checkbox is ticked, and are disabled again when
			// it is cleared.
			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						resetMap.setEnabled(true);
						buildMap.setEnabled(true);
					} else {
						resetMap.setEnabled(false);
						buildMap.setEnabled(false);
					}
				}
			});
			// Every tap first closes the dialog. Build map sends command 6 with auto and stores
			// NOMAP as 1. Reset map sends a reset-map request and shows progress, which a later
			// RecoverMap reply dismisses. The unchecked branches show the checkbox prompt as a
			// toast.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
					switch (v.getId()) {
					case R.id.build_map:
						if (checkbox.isChecked()) {
							DeviceInfoDocument doc = new DeviceInfoDocument("",
									6, "auto");
							sendCommand(doc.doc);
							GlobalApplication.instance().setPreference("NOMAP",
									"1");
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.xhuJi_is_chongDianZuo),
									Toast.LENGTH_LONG).show();
						}
						break;
					case R.id.reset_map:
						if (checkbox.isChecked()) {
							sendCommand(DeviceInfoDocument
									.createResetMapRequest());
							getBaseActivity().showProgress(
									getActivity().getString(
											R.string.chongJian_map_ing));
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.xhuJi_is_chongDianZuo),
									Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}
			};
			resetMap.setEnabled(false);
			buildMap.setEnabled(false);
			resetMap.setOnClickListener(listener);
			buildMap.setOnClickListener(listener);
			resetMapdialog.addContentView(resetdialogView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			resetMapdialog.show();
		}
	}
	
	private void dismissDialog() {
		// Closes the reset/rebuild dialog if it is showing; its dismiss listener then sets the
		// field to null.
		if (resetMapdialog != null && resetMapdialog.isShowing()) {
			resetMapdialog.dismiss();
		}
	}

	/**
	 * 初始化clean类型界面显示
	 */
	private void initStatus() {
		// Rebuilds the status text, button states and tips from atombotManager's current status
		// and type. Type 0 skips everything. An empty type stops right after hiding the battery
		// overlay when not charging. The type branch runs first and the status branch second, so
		// the status branch can re-enable the bar or move the selection after the type branch.
		if (cleanMapData != null && cleanMapData.getMapInfoType() == 0) {
			return;
		}
		if (atombotManager.getCurrentStatus() != Status.CHARGING) {
			iv_battery.setVisibility(View.GONE);
		}
		String type = atombotManager.getCurrentType();
		if (TextUtils.isEmpty(type)) {
			return;
		}
		initStatusText(status);
		// A finished exploration hides the build controls and re-enables the bar; full screen is
		// shown only for type 1.
		if ("ExploreComplete".equals(type)) {
			// 完成
			if (cleanMapData != null && cleanMapData.getMapInfoType() == 1) {
				goto_full_screen.setVisibility(View.VISIBLE);
			}
			createMap.setVisibility(View.GONE);
			stop_build_map.setSelected(false);
			stop_build_map.setVisibility(View.GONE);

			setEnable(bottomView, true);

		} else if ("ExploreAuto".equals(type)) {// 自动建图中
			// On type 2, exploring keeps the bar enabled with the full-screen and stop controls
			// hidden. On other types the stop control shows and the bar is disabled while the
			// build runs.
			if (resetMapdialog != null && resetMapdialog.isShowing()) {
				resetMapdialog.dismiss();
			}
			if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
				welcomeText.setVisibility(View.GONE);
				stop_build_map.setVisibility(View.GONE);
				goto_full_screen.setVisibility(View.GONE);
				LogUtil.e(tag, "goto_full_screen 4");
				setEnable(bottomView, true);
			} else {
				createMap.setVisibility(View.GONE);
				stop_build_map.setVisibility(View.VISIBLE);
				goto_full_screen.setVisibility(View.VISIBLE);
				stop_build_map.setSelected(false);
				setEnable(bottomView, false);
			}
		} else if ("ExplorePause".equals(type)) {
			// 暂停中
			createMap.setVisibility(View.GONE);
			stop_build_map.setVisibility(View.VISIBLE);
			stop_build_map.setSelected(true);
			goto_full_screen.setVisibility(View.VISIBLE);

			setEnable(bottomView, false);
		} else {
			// With no path, type 2 restores the welcome state only if the robot is not waiting to
			// leave the charger, has no data and has no clean type. Other types disable the bar
			// and hide both map buttons.
			if (deebotMap != null && cleanMapData.getPathNum() == 0) {
				if (cleanMapData.getMapInfoType() == 2) {
					// 没有地图数据时显示欢迎提示
					if (!"WaitrunBackFromCharger".equals(type) && !cleanMapData.isHasData() && cleanMapData.getCleanTypeNum() == 0) {
						setEnable((ViewGroup) goCharge, false);
						setEnable((ViewGroup) autoClean, true);
						welcomeText.setVisibility(View.VISIBLE);
						goto_full_screen.setVisibility(View.GONE);
						LogUtil.e(tag, "goto_full_screen 5");
					}
				} else {
					setEnable(bottomView, false);
					stop_build_map.setVisibility(View.GONE);
					goto_full_screen.setVisibility(View.GONE);
					LogUtil.e(tag, "goto_full_screen 6");
				}
			}
		}
		// AUTOCLEAN marks auto clean as selected, so tapping it again takes the pause branch in
		// onClick. For type 1 it also re-enables the bar that a build may have disabled.
		if (atombotManager.getCurrentStatus() == Status.AUTOCLEAN) {
			// 自动
			if (resetMapdialog != null && resetMapdialog.isShowing()) {
				resetMapdialog.dismiss();
			}
			if (cleanMapData.getMapInfoType() == 1) {
				setEnable(bottomView, true);
			}
			stop_build_map.setVisibility(View.GONE);
			changeLastSelect(autoClean, true);
		} else if (atombotManager.getCurrentStatus() == Status.GOCHARGING) {
			stop_build_map.setVisibility(View.GONE);
			changeLastSelect(goCharge, true);
		} else if (atombotManager.getCurrentStatus() == Status.CHARGING) {
			stop_build_map.setVisibility(View.GONE);
			// With value false, changeLastSelect deselects the return button and sets lastSelect
			// to null.
			changeLastSelect(goCharge, false);
		} else if (cleanMapData != null &&
				cleanMapData.getMapInfoType() == 2 &&
				atombotManager.getCurrentStatus() == Status.BUILDMAP) {
			changeLastSelect(autoClean, true);
		} else {
			if (lastSelect != null) {
				lastSelect.setSelected(false);
				lastSelect = null;
			}
		}
	}

	private void changeLastSelect(View v, boolean value) {
		// Deselects the previous view if it differs, then sets v to value; a false value also
		// clears lastSelect. Example: with autoClean selected, changeLastSelect(goCharge, true)
		// leaves only goCharge selected.
		if (lastSelect != null && lastSelect != v) {
			lastSelect.setSelected(false);
		}
		lastSelect = v;
		lastSelect.setSelected(value);
		if (!value) {
			lastSelect = null;
		}
	}

	/**
	 * Charging pulse, created when first needed in initBattery, and set to null when charging
	 * stops, at full charge, or in onDestroy.
	 */
	private ValueAnimator mAnim;

	// 获取电池电量
	private void initBattery() {
		// Reads the activity's battery string; an empty value leaves the views as they are. A
		// numeric value hides the text label and picks an icon through getKWHImageView. While
		// CHARGING, the overlay pulses below 100 and stops at 100 or more. A non-numeric string
		// makes Integer.valueOf throw, which the catch only prints, after the text label has
		// already been hidden.
		try {
			String batteryLeft = ((UnibotCleanActivity) getBaseActivity())
					.getBattery();
			if (!TextUtils.isEmpty(batteryLeft)) {
				mDeebotBatteryStatues.setVisibility(View.GONE);
				int percentage = Integer.valueOf(batteryLeft);
				iv_kwh.setVisibility(View.VISIBLE);
				iv_kwh.setImageResource(getKWHImageView(percentage));
				if (atombotManager.getCurrentStatus() == Status.CHARGING) {
					System.out.println("95aa ======batteryLeft=====" + percentage);
					iv_battery.setVisibility(View.VISIBLE);
					// 充电时电量图标的闪烁动画
					if (mAnim == null) {
						mAnim = new ValueAnimator();
						// Linear integer interpolation. At fraction 0.5 between 80 and 255 it
						// gives 80 + 0.5 × 175 = 167.5, truncated to 167.
						mAnim = ValueAnimator.ofObject(new TypeEvaluator() {
							@Override
							public Object evaluate(float fraction,
									Object startValue, Object endValue) {
								Integer value = (int) (((Integer) startValue)
										.intValue() + fraction
										* (((Integer) endValue).intValue() - ((Integer) startValue)
												.intValue()));
								return value;
							}
						}, 80, 255);

						mAnim.addUpdateListener(new AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								iv_battery.setAlpha((Integer) mAnim.getAnimatedValue());
							}
						});
						mAnim.setDuration(1000);
						// Infinite repeats with REVERSE make the alpha swing 80→255→80, each leg
						// taking 1000 ms.
						mAnim.setRepeatCount(-1);
						mAnim.setRepeatMode(ValueAnimator.REVERSE);
					}
					if (percentage < 100) {
						// Prevents repeated battery updates from restarting a pulse that is
						// already running.
						if (!mAnim.isStarted()){
							mAnim.start();
						}
					} else {
						mAnim.cancel();
						mAnim.end();
						mAnim = null;
					}
				} else {
					iv_battery.setVisibility(View.GONE);
					if (mAnim != null) {
						mAnim.cancel();
						mAnim.end();
						mAnim = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			getBaseActivity().onBackPressed();
			break;
		case R.id.create_map: {
			// The button hides at once, and the build command is sent with NOMAP stored as 1, as
			// the dialog's build-map button does.
			v.setVisibility(View.GONE);
			DeviceInfoDocument doc = new DeviceInfoDocument("",
					6, "auto");
			sendCommand(doc.doc);
			GlobalApplication.instance().setPreference("NOMAP", "1");
			break;
		}
		case R.id.deebot_auto:// 自动清扫
			// A build in progress on a type-2 map, or a return to charge, is treated as idle here,
			// so no switch confirmation appears for them.
			String runingStatus = getCurrentStatusWorking(Status.AUTOCLEAN);
			if (cleanMapData != null &&	cleanMapData.getMapInfoType() == 2 &&
					getString(R.string.BUILDING).equals(runingStatus)) {
				runingStatus = null;
			}
			if (getString(R.string.GO_CHARGING).equals(runingStatus)) {
				runingStatus = null;
			}
			if (!TextUtils.isEmpty(runingStatus)) {
				showSwitchDialog(runingStatus, Status.AUTOCLEAN);
			} else {
				if (!v.isSelected()) {
					// The pause type stored on the activity decides between resume and a fresh
					// start. A paused task resumes only if this button paused it; otherwise auto
					// starts anew, and the trace and selected area are cleared.
					if (!"CleanPause".equals(atombotManager.getCurrentType())
							&& !"PausePause".equals(atombotManager.getCurrentType())
							&& !"ExplorePause".equals(atombotManager.getCurrentType())) {
						// 没有处于暂停状态，发送默认清扫命令
						if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
							welcomeText.setVisibility(View.GONE);
							setEnable(bottomView, true);
						}
						DeviceInfoDocument startCleanDoc = new DeviceInfoDocument(
								"", 6, "auto");
						sendCommand(startCleanDoc.doc);
						((UnibotCleanActivity) getBaseActivity())
								.setPauseType(null);
						cleanMapData.clearTrack();
						deebotMap.resetSelectArea(null);
						deebotMap.postInvalidate();
					} else {
						if (Status.AUTOCLEAN == ((UnibotCleanActivity) getBaseActivity())
								.getPauseType()) {// 取消暂停
							// 设置Pause状态
							((UnibotCleanActivity) getBaseActivity())
									.setPauseType(null);
							DeviceInfoDocument doc2 = new DeviceInfoDocument("", 6, "resume");
							sendCommand(doc2.doc);
						} else {
							DeviceInfoDocument startCleanDoc = new DeviceInfoDocument(
									"", 6, "auto");
							sendCommand(startCleanDoc.doc);
							((UnibotCleanActivity) getBaseActivity())
									.setPauseType(null);
							cleanMapData.clearTrack();
							deebotMap.resetSelectArea(null);
							deebotMap.postInvalidate();
						}
					}
				} else { // 暂停
					// On type 2, pausing is allowed while cleaning or building, and any other
					// status returns without sending. On other types only AUTOCLEAN can be paused.
					if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
						if (atombotManager.getCurrentStatus() == Status.AUTOCLEAN || atombotManager.getCurrentStatus() == Status.BUILDMAP) {
							((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.AUTOCLEAN);
							DeviceInfoDocument doc2 = new DeviceInfoDocument("", 6, "pause");
							sendCommand(doc2.doc);
						} else {
							return;
						}
					} else {
						if (atombotManager.getCurrentStatus() == Status.AUTOCLEAN) {
							((UnibotCleanActivity) getBaseActivity()).setPauseType(atombotManager.getCurrentStatus());
							DeviceInfoDocument doc = new DeviceInfoDocument("", 6, "pause");
							sendCommand(doc.doc);
						}
					}
				}

			}
			break;
		case R.id.deebot_return: // 自动回充
			String runingStatus1 = getCurrentStatusWorking(Status.GOCHARGING);
			if (!TextUtils.isEmpty(runingStatus1)) {
				showSwitchDialog(runingStatus1, Status.GOCHARGING);
			} else {
				if (!v.isSelected()) {
					// As with auto clean, a paused return resumes only if this button paused it;
					// otherwise command 4 is sent again. If the robot is already charging, a toast
					// appears instead of a command.
					if (!"GoBackChargePause".equals(atombotManager.getCurrentType())
							&& !"PausePause".equals(atombotManager.getCurrentType())) {
						if (atombotManager.getCurrentStatus() == Status.CHARGING) {
							showToast(R.string.deebot_charging);
						} else {
							((UnibotCleanActivity) getBaseActivity())
									.setPauseType(null);
							DeviceInfoDocument doc = new DeviceInfoDocument(
									"", 4);
							sendCommand(doc.doc);
						}
					} else {
						if (Status.GOCHARGING == ((UnibotCleanActivity) getBaseActivity())
								.getPauseType()) {// 取消暂停
							// 设置Pause状态
							((UnibotCleanActivity) getBaseActivity())
									.setPauseType(null);
							DeviceInfoDocument doc2 = new DeviceInfoDocument("", 6, "resume");
							sendCommand(doc2.doc);
						} else {
							((UnibotCleanActivity) getBaseActivity())
									.setPauseType(null);
							DeviceInfoDocument doc = new DeviceInfoDocument(
									"", 4);
							sendCommand(doc.doc);
						}
					}
				} else {
					// 电量低于25%时弹出电量过低提示框
					if (cleanMapData.getMapInfoType() == 2) {
						String battery = ((UnibotCleanActivity) getBaseActivity()).getBattery();
						if(!TextUtils.isEmpty(battery)){
							try {
								if(Integer.valueOf(battery) <= 24){
									showTip(getResources().getString(R.string.tips), R.style.tip_title_text_style, R.color.black, getResources().getString(R.string.low_battery_warn),
											getResources().getString(R.string.cancel), R.color.blue_005eb8, getResources().getString(R.string.determine), R.color.blue_005eb8, getActivity(),
											new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(atombotManager.getCurrentStatus() == Status.GOCHARGING){
												((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
												DeviceInfoDocument doc = new DeviceInfoDocument("", 6, "pause");
												sendCommand(doc.doc);
											}
										}
									},
											new OnClickListener() {
										@Override
										public void onClick(View v) {
											changeLastSelect(goCharge, true);
										}
									}
											);
								} else {
									if(atombotManager.getCurrentStatus() == Status.GOCHARGING){
										((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
										DeviceInfoDocument doc = new DeviceInfoDocument("", 6, "pause");
										sendCommand(doc.doc);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						if(atombotManager.getCurrentStatus() == Status.GOCHARGING){
							((UnibotCleanActivity) getBaseActivity()).setPauseType(Status.GOCHARGING);
							DeviceInfoDocument doc = new DeviceInfoDocument("", 6, "pause");
							sendCommand(doc.doc);
						}
					}

				}
			}
			break;
		case R.id.goto_full_screen:
			// Requesting landscape is the whole action here; nothing else changes in this
			// fragment.
			if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.eco_action_more:
			// The firmware name from the version reply and the map type are passed to the settings
			// fragment, which is committed into the content container under the tag cleanMap.
			UnibotCleanSettingFragment settingFragment = new UnibotCleanSettingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("ver", mCurrectVersionsName);
			bundle.putInt("mapType", cleanMapData.getMapInfoType());
			settingFragment.setArguments(bundle);
			getBaseActivity().commitFragment(android.R.id.content, settingFragment, "cleanMap", true);
			break;
		case R.id.stop_build_map:{
			// Selected means paused, so the tap sends resume; the selection is flipped only after
			// the command is sent.
			if (v.isSelected()){//resume
				DeviceInfoDocument doc = new DeviceInfoDocument("",
						6, "resume");
				sendCommand(doc.doc);
			} else { //pause
				DeviceInfoDocument doc = new DeviceInfoDocument("",
						6, "pause");
				sendCommand(doc.doc);
			}
			v.setSelected(!v.isSelected());
			break;
		}
		default:
			break;
		}
	}

	private void showSwitchDialog(String runingStatus,
			final AtombotManager.Status status) {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			return;
		}
		String show = "";
		switch (status) {
		case AUTOCLEAN:
			show = getActivity().getString(R.string.auto_qingSao);
			break;
		case GOCHARGING:
			show = getActivity().getString(R.string.fanHui_chongDianZuo);
			break;
		case AREACLEAN:
			show = getActivity().getString(R.string.quYu_qingSao);
			break;
		case SPOTCLEAN:
			show = getActivity().getString(R.string.SPOT_CLEAN);
			break;
		case WAITING:
			show = getActivity().getString(R.string.Remote_control_host);
			break;
		default:
			break;
		}

		String content = String.format(
				getActivity().getString(R.string.zhuJi_dangQian_zhengZai),
				runingStatus, show);
		if (cleanMapData != null &&	cleanMapData.getMapInfoType() == 2 &&
				getString(R.string.BUILDING).equals(runingStatus) && getString(R.string.fanHui_chongDianZuo).equals(show)) {
			content = getString(R.string.switch_task_tip);
		}
		mAlertDialog = new AlertDialog.Builder(getBaseActivity())
				.setTitle(R.string.tips)
				.setMessage(content)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.determine,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (lastSelect != null) {
									lastSelect.setSelected(false);
									lastSelect = null;
								}
								switch (status) {
								case AUTOCLEAN:
									if ("CleanPause".equals(atombotManager.getCurrentType())) {
										DeviceInfoDocument doc3 = new DeviceInfoDocument(
												"", 6, "resume");
										sendCommand(doc3.doc);
									} else {
										DeviceInfoDocument doc = new DeviceInfoDocument(
												"", 6, "auto");
										sendCommand(doc.doc);
										if (deebotMap != null) {
											cleanMapData.clearTrack();
											deebotMap.resetSelectArea(null);
											deebotMap.postInvalidate();
										}
									}
									break;
								case GOCHARGING:
									if (deebotMap != null) {
										deebotMap.resetSelectArea(null);
										cleanMapData.cleanSpotPoints();
										deebotMap.postInvalidate();
									}
									DeviceInfoDocument doc4 = new DeviceInfoDocument(
											"", 4);
									sendCommand(doc4.doc);
									break;
								default:
									break;
								}
							}
						}).create();
		mAlertDialog.show();
	}

	/**
	 * Enables or disables a view tree: nested groups are walked recursively, leaf views are set
	 * directly, and a null argument is ignored. Callers cast goCharge and autoClean to ViewGroup,
	 * so those views must be layouts.
	 */
	public void setEnable(ViewGroup v, boolean enabled) {
		if (v == null) {
			return;
		}
		v.setEnabled(enabled);
		int childCount = v.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = v.getChildAt(i);
			if (child != null) {
				if (child instanceof ViewGroup) {
					setEnable((ViewGroup) child, enabled);
				} else {
					child.setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * Maps the current status to a label. BUILDMAP reads as auto clean on type-2 maps, and any
	 * status not listed reads as stop.
	 */
	public void initStatusText(TextView status) {
		switch (atombotManager.getCurrentStatus()) {
		case AUTOCLEAN:
			status.setText(getString(R.string.deebot_auto));
			break;
		case GOCHARGING:
			status.setText(getString(R.string.GO_CHARGING));
			break;
		case AREACLEAN:
			status.setText(getString(R.string.quYu_qingSao));
			break;
		case SPOTCLEAN:
			status.setText(getString(R.string.SPOT_CLEAN));
			break;
		case BUILDMAP:
			if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
				status.setText(getString(R.string.deebot_auto));
			} else {
				status.setText(getString(R.string.BUILDING));
			}
			break;
		case CHARGING:
			status.setText(getString(R.string.deebot_charging));
			break;
		case RESETMAP:
			status.setText(getString(R.string.huiFu_Map));
			break;
		case NOTIFY:
			status.setText(getString(R.string.deebot_reminding));
			break;
		case PATROL:
			status.setText(getString(R.string.deebot_patrol));
			break;
		case IR:
			status.setText(getString(R.string.deebot_infrared));
			break;
		case WARNCHECKING:
			status.setText(getString(R.string.deebot_warning));
			break;
		case PREPARE:
			status.setText(getString(R.string.zhunBeiZhong));
			break;
		default:
			status.setText(getString(R.string.STOP));
			break;
		}
	}

	/**
	 * Chooses one of five drawables by band, each upper bound exclusive: 24 gives the 0–20
	 * drawable, 25 the 20–40 one, and 80 the 80–100 one. Negative values fall in the lowest band
	 * and values above 100 in the highest.
	 */
	public int getKWHImageView(int percentage) {
		int rsp = R.drawable.kwh_0_20;
		if (percentage < 25) {
			rsp = R.drawable.kwh_0_20;
		} else if (percentage < 40) {
			rsp = R.drawable.kwh_20_40;
		} else if (percentage < 60) {
			rsp = R.drawable.kwh_40_60;
		} else if (percentage < 80) {
			rsp = R.drawable.kwh_60_80;
		} else {
			rsp = R.drawable.kwh_80_100;
		}
		return rsp;
	}

}
