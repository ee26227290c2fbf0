/*
 * Shows one cleaning robot's state on a control screen and sends clean, pause, resume and dock
 * commands from a single-page bottom button bar. Startup is a chain: onActivityCreated checks for
 * a running firmware update, then the firmware version, and only then getDeviceData loads the map,
 * work mode, battery, water box and area data. The first map load also pulls trace, positions,
 * clock, low-battery threshold and consumable lifespans. The public on... methods apply reports
 * handed in from outside. Clean930MapData and the activity's map view hold the shared map and
 * selection state, and appWorkMode with currentWorkStatus decides what each button does.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.MapDataTask;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.util.SPUtils;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.OnceRippleView;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanCommond;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DR930;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.DeviceTime;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildInfo;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapBuildStatus;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.MapSet;
import com.elnolor.lib_iot_client.robot.MapType;
import com.elnolor.lib_iot_client.robot.NewVersionInfo;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;
import com.elnolor.lib_iot_client.robot.TraceChangeListener;
import com.elnolor.lib_iot_client.robot.TraceInfo;
import com.elnolor.lib_iot_client.robot.TracePoint;
import com.elnolor.lib_iot_client.robot.UpdateStatus;
import com.elnolor.ecosphere.debot930.ui.WaterDialogActivity.MyPagerAdapter;
import com.elnolor.lib_iot_client.robot.UpgradeStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Deebot930CleanFragment extends Deebot930BaseFragment implements OnClickListener {
  public static final int codeClearMap = 10002;
  private static final String TAG = Deebot930CleanFragment.class.getName();
  protected static final String SHOW_INTRODUCE = "SHOW_INTRODUCE";
  View welcomeText;
  TextView status;
  View autoClean;
  View goCharge;
  View ereaView;
  View spotView;
  protected ECOActionBar mActionBar;
  FrameLayout mapLayout;
  protected Deebot930CleanActivity mActivity;
  private DR930Manager dr930DeviceManager;
  /**
   * Open error dialogs keyed by the error's value. getErrorSuccess dismisses every showing one
   * before it applies a new list, and acknowledging a dialog removes its own entry. A second
   * dialog for the same error replaces the first one's entry.
   */
  private HashMap<String, Dialog> dialogMap = new HashMap<>();

  private CleanState cleanState;
  /**
   * Work mode as this screen sees it, built from the robot's clean state and charge state. It
   * stays STANDBY until the first reply arrives. It selects the branch taken in every button
   * handler and the status text in initWorkStateUI.
   */
  protected AppWorkMode appWorkMode = AppWorkMode.STANDBY;
  EcoCleanGridMap deebotMap;
  /**
   * Last battery level, kept as the robot's text, such as "75". It is kept so a rebuilt view or a
   * newly arrived low-battery threshold can redraw the gauge. It is compared with "100" to skip
   * the charging blink.
   */
  protected String battery;
  private TextView deebot_battery_statues; // 电池电量信息
  private ImageView deebot_low_battery;
  private int lowBatteryValue = 16;
  /**
   * Written only by initBattery. The start and resume paths read it and show a toast or dialog
   * instead of sending the command.
   */
  private boolean isLowBattery = false;
  /**
   * Busy flag for a clean, pause or resume request still waiting for its reply. autoBtnClick and
   * chargingBtnClick return at once while it is set. Each reply clears it, and onCleanReport
   * clears it too; that matters when startAutoClean leaves it set because the mode was CHARGING.
   */
  private boolean isGetingData = false;
  private ViewPager mPager;// 页卡内容
  /**
   * Pages of mPager. initView fills it with the bottom button layout and nothing else.
   */
  private List<View> viewList = new ArrayList<View>();// Tab页面列表
  private MyPagerAdapter myPagerAdapter;
  Clean930MapData cleanMapData;
  private TextView warnText;
  private View topView;
  private View botomView;
  private OnceRippleView autoRippleView;
  private OnceRippleView chargeRippleView;
  private OnceRippleView ereaRippleView;
  private OnceRippleView pointRippleView;
  private ImageView autoImageView;
  private ImageView chargeImageView;
  protected ImageView timing;
  protected ImageView undisturbImage;
  private TextView cleanEreaText;
  private TextView cleanTimeText;

  protected TextView autoTextView;
  protected TextView ereaTextView;
  private TextView mapBuildTips;
  private TextView manageBtn;

  protected ImageView autoCleanImg;
  protected ImageView spotCleanImg;
  protected ImageView ereaCleanImg;
  private ChargeState chargeState;
  protected TextView spotTextView;

  private ImageView batteryChargingView;

  /**
   * Water levels as GetWaterPermeability reports them, matched in updateWaterTextView. Any other
   * value gets the low-water icon and keeps the previous text.
   */
  private static final int LOW_WATER = 1;

  /**
   * Preference flags that let each near-worn lifespan tip appear once. The main-brush branch of
   * getUnImportantData writes SHOW_DIALOG_BS, the side-brush branch SHOW_DIALOG_GS and the
   * dust-case branch SHOW_DIALOG_FILTER, all in the default shared preferences.
   */
  private static final String SHOW_DIALOG_FILTER = "SHOW_DIALOG_FILTER";
  private static final String SHOW_DIALOG_BS = "SHOW_DIALOG_BS";
  private static final String SHOW_DIALOG_GS = "SHOW_DIALOG_GS";
  private static final String FIRST_WATER_TIPS = "FIRST_WATER_TIPS";
  protected ImageView duandianImg;

  private TextView waterInfoText;
  private int waterLevel;
  private int batteryValue;
  private TextView versionError;
  private static final int MID_WATER = 2;
  private static final int HIGH_WATER = 3;
  private static final int SUPER_HIGH_WATER = 4;
  /**
   * Prefix of a per-version preference key. For newest version "1.2.3" the key is
   * SHOW_UPDATE_TIPS1.2.3, so ignoring one optional update does not hide the prompt for a later
   * version.
   */
  private static final String SHOW_UPDATE_TIPS = "SHOW_UPDATE_TIPS";

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.deebot930_main_layout;

  }

  @Override
  public void onResume() {
    super.onResume();
    // On each resume three settings are read again, so the header icons follow changes made on
    // other screens. The schedule icon shows when at least one schedule is on, and the other two
    // icons follow the BLOCK and BREAKPOINT_CONTINUE switches. A failed query only logs, and the
    // icon keeps its last visibility.
    dr930DeviceManager.robot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
      @Override
      public void onResult(ArrayList<Schedule> scheduleArray) {
        LogUtil.i(TAG, "GetSched success=" + scheduleArray.size());
        // An empty list and a list whose schedules are all off both hide the icon. For example,
        // schedules with on = false, true show it, because the loop stops at the first schedule
        // that is on.
        if (scheduleArray.size() > 0) {
          boolean hasSchedule = false;
          for (Schedule s : scheduleArray) {
            if (s.on) {
              hasSchedule = true;
              break;

            }
          }
          if (hasSchedule) {
            timing.setVisibility(View.VISIBLE);
          } else {
            timing.setVisibility(View.GONE);
          }
        } else {
          timing.setVisibility(View.GONE);
        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetSched error=" + s);
      }
    });

    dr930DeviceManager.robot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {

      @Override
      public void onResult(Boolean enable) {
        LogUtil.i(TAG, "GetBlockTimeState success=");
        if (enable) {
          undisturbImage.setVisibility(View.VISIBLE);
        } else {
          undisturbImage.setVisibility(View.GONE);

        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetBlockTimeState failed=");
      }
    });

    dr930DeviceManager.robot.GetOnOff(SwitchType.BREAKPOINT_CONTINUE, new EcoRobotResponseListener<Boolean>() {

      @Override
      public void onResult(Boolean enable) {
        LogUtil.i(TAG, "GetBlockTimeState success=");
        if (enable) {
          duandianImg.setVisibility(View.VISIBLE);
        } else {
          duandianImg.setVisibility(View.GONE);

        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetBlockTimeState failed=");
      }
    });
    // Virtual walls are reloaded on every resume, and the title is set again from the device
    // nickname.
    refreshVWall();
    initBarTitle();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LogUtil.i(TAG, "onActivityCreated called");
    // The hosting activity owns the robot manager, the shared map data and the map view. This
    // fragment registers itself there and puts that map view into its own container. initView must
    // run before initBtnAnimate, which looks up the ripple views in the inflated bottom layout.
    mActivity = (Deebot930CleanActivity) getActivity();
    dr930DeviceManager = mActivity.getDr930DeviceManager();
    initView();
    mActivity.setDeebot930CleanFragment(this);
    deebotMap = mActivity.getmDeebotMap();
    cleanMapData = mActivity.getCleanMapData();
    mapLayout = (FrameLayout) findViewById(R.id.deebot_map_layout);
    mActivity.addMapView(mapLayout);
    initBtnAnimate();
    // Views rebuilt on the return from the land page show at once the state and battery the robot
    // reported meanwhile; the load below refreshes them.
    if (cleanState != null) {
      cleanEreaText.setText(String.format(getString(R.string.top_clean_erea), cleanState.areaSize));
      initWorkStateUI();
    }
    if (battery != null) {
      initBattery(battery);
    }
    // The spinner stays up through the version checks. refreshMap's reply or
    // updateUiAfterDataChange cancels it later, once the map load answers.
    AnimationDialog.getInstance().showProgress(mActivity);
    showIntroduceDialog();
    // Starts the startup chain: getUpdateStatus, then getVersion, then getNewVerison, which
    // finally calls getDeviceData.
    getUpdateStatus();

  }

  private void initView() {
    // The action bar's back and more buttons send their clicks to onClick, which tells them apart
    // by view id.
    mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
    mActionBar.setLeftImage(R.drawable.group_back_selector, this);
    mActionBar.setTitleColor(getResources().getColorStateList(R.color.group_actionbar_color));
    mActionBar.addRightButton(R.drawable.group_more_selector, R.id.eco_action_more, this);

    timing = (ImageView) findViewById(R.id.timing);
    undisturbImage = (ImageView) findViewById(R.id.undisturb_image);
    duandianImg = (ImageView) findViewById(R.id.duandian_status);
    mapBuildTips = (TextView) findViewById(R.id.clean_buildmap_tips);
    mapBuildTips.setOnClickListener(this);

    topView = findViewById(R.id.top_view);
    topView.setSelected(true);

    warnText = (TextView) findViewById(R.id.warn);
    warnText.setVisibility(View.GONE);
    warnText.setText("");
    welcomeText = findViewById(R.id.welcome_text);
    welcomeText.setVisibility(View.GONE);
    cleanEreaText = (TextView) findViewById(R.id.clean_area);
    cleanTimeText = (TextView) findViewById(R.id.clean_time);
    // The clean time reads 0 until a clean state or clean statistics arrive.
    cleanTimeText.setText(String.format(getString(R.string.top_clean_time), 0));

    // The bottom bar is inflated on its own, with no parent, and becomes the pager's only page.
    // Its buttons therefore come from botomView, not from the fragment's layout.
    botomView = LayoutInflater.from(mActivity).inflate(R.layout.deebot930_bottom_layout, null);

    autoClean = botomView.findViewById(R.id.deebot_auto);
    goCharge = botomView.findViewById(R.id.deebot_return);
    ereaView = botomView.findViewById(R.id.deebot_erea);
    spotView = botomView.findViewById(R.id.deebot_point);

    autoCleanImg = (ImageView) botomView.findViewById(R.id.deebot_auto_image);
    autoTextView = (TextView) botomView.findViewById(R.id.deebot_auto_text);

    ereaTextView = (TextView) botomView.findViewById(R.id.deebot_area_text);
    ereaCleanImg = (ImageView) botomView.findViewById(R.id.deebot_area_image);

    spotCleanImg = (ImageView) botomView.findViewById(R.id.deebot_point_image);
    spotTextView = (TextView) botomView.findViewById(R.id.deebot_point_text);

    mPager = (ViewPager) findViewById(R.id.vPager);

    deebot_battery_statues = (TextView) findViewById(R.id.deebot_battery_statues);

    deebot_low_battery = (ImageView) findViewById(R.id.deebot_low_battery);

    // Cleared first so that running this again on the same instance does not add the layout twice.
    if (viewList.size() != 0) {
      viewList.clear();
    }
    viewList.add(botomView);
    myPagerAdapter = new MyPagerAdapter(viewList);
    mPager.setAdapter(myPagerAdapter);
    mPager.setCurrentItem(0);
    // ViewPager raises an offscreen limit below 1 to its default of 1. With a single page this has
    // no visible effect.
    mPager.setOffscreenPageLimit(0);
    status = (TextView) findViewById(R.id.deebot_statues);
    batteryChargingView = (ImageView) findViewById(R.id.battery_charging_icon);
    waterInfoText = (TextView) findViewById(R.id.water_info);
    manageBtn = (TextView) findViewById(R.id.manage_map_btn);
    manageBtn.setOnClickListener(this);
    autoClean.setOnClickListener(this);
    goCharge.setOnClickListener(this);
    ereaView.setOnClickListener(this);
    spotView.setOnClickListener(this);

    // The warning line is clickable. onClick sends it to the consumables page or to the error
    // list.
    warnText.setOnClickListener(this);

  }

  private void initBtnAnimate() {

    autoRippleView = (OnceRippleView) botomView.findViewById(R.id.autoripple_view);
    chargeRippleView = (OnceRippleView) botomView.findViewById(R.id.returnripple_view);
    ereaRippleView = (OnceRippleView) botomView.findViewById(R.id.arearipple_view);
    pointRippleView = (OnceRippleView) botomView.findViewById(R.id.pointripple_view);

    autoImageView = (ImageView) botomView.findViewById(R.id.deebot_auto_image);
    chargeImageView = (ImageView) botomView.findViewById(R.id.deebot_return_image);

    // All four ripples take their size from autoImageView, once that view has been laid out.
    initRippleView(chargeRippleView, autoImageView);
    initRippleView(ereaRippleView, autoImageView);
    initRippleView(pointRippleView, autoImageView);
    initRippleView(autoRippleView, autoImageView);// 水滴动画
  }

  protected void showIntroduceDialog() {
    // The introduction screen opens only while the flag is unset. The flag is written right after
    // the screen starts, so leaving during the introduction still counts it as shown.
    if (!PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean(SHOW_INTRODUCE, false)) {
      startActivity(new Intent(mActivity, IntroduceDialogActivity.class));
      PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit()
          .putBoolean(SHOW_INTRODUCE, true).apply();
    }
  }

  public void initBarTitle() {

    // The fixed model string is used whenever the device, its private data or its nickname is
    // missing or empty.
    if (mActivity.device != null) {
      if (mActivity.device.getPrivateData() != null) {
        if (!StringUtil.isEmpty(mActivity.device.getPrivateData().getNickName())) {
          mActionBar.setTitle(mActivity.device.getPrivateData().getNickName());
        } else {
          mActionBar.setTitle(getString(R.string.dr930));
        }
      } else {
        mActionBar.setTitle(getString(R.string.dr930));
      }
    } else {
      mActionBar.setTitle(getString(R.string.dr930));
    }

  }

  private void initRippleView(final OnceRippleView rippleView, final View image) {
    // Posted to the image's queue so it runs after layout, when getWidth and getHeight are no
    // longer 0. For a 120 by 100 px image the first two arguments are 120/2-10 = 50 and
    // min(120,100)/2+10 = 60. The remaining arguments are fixed.
    image.post(new Runnable() {
      @Override
      public void run() {
        rippleView.init(image.getWidth() / 2 - 10, Math.min(image.getWidth(), image.getHeight()) / 2 + 10,
            mActivity.getResources().getColor(R.color.blue_4491d8), 2, 1000,
            new DecelerateInterpolator());// 水滴动画
      }
    });
  }

  private void getUpdateStatus() {
    // While firmware is downloading or being installed, the firmware screen opens with
    // isupdating=true and the chain stops here. Any other status, or a failed query, goes on to
    // getVersion.
    dr930DeviceManager.robot.GetUpdateStatus(new EcoRobotResponseListener<UpdateStatus>() {
      @Override
      public void onResult(UpdateStatus updateStatus) {

        if (updateStatus.upgradeStatus == UpgradeStatus.DOWNLOADING
            || updateStatus.upgradeStatus == UpgradeStatus.UPGRADING) {
          Intent intent = new Intent();
          intent.putExtra("data", mActivity.device);
          intent.putExtra("isupdating", true);
          intent.setClass(mActivity, FirmwareVersionActivity.class);
          startActivity(intent);
        } else {
          getVersion();
        }

      }

      @Override
      public void onErr(int i, String s) {
        getVersion();
      }
    });
  }

  private void getDeviceData() {
    // Shows the spinner again and starts separate queries whose replies can arrive in any order:
    // map, work mode, map build state, battery, water box, water level and area set. Each reply
    // writes only its own part of cleanMapData or of the views.
    AnimationDialog.getInstance().showProgress(mActivity);
    refreshMap();
    getAppWorkMode();

    dr930DeviceManager.robot.GetMapSt(new EcoRobotResponseListener<MapBuildState>() {
      @Override
      public void onResult(MapBuildState mapBuildState) {
        LogUtil.i(TAG, "GetMapSt success=" + mapBuildState.mapStatus.getValue());
        // The area and custom buttons work only once a map is BUILT. Any other build state
        // disables both and shows the build-map tip, which opens an explanation dialog when
        // tapped. A failed query leaves the buttons as they are.
        if (mapBuildState.mapStatus == MapBuildStatus.BUILT) {
          cleanMapData.hasBuildMapDone = true;
          setEnabled(ereaView, true);
          setEnabled(spotView, true);
          mapBuildTips.setVisibility(View.GONE);
        } else {
          setEnabled(ereaView, false);
          setEnabled(spotView, false);
          mapBuildTips.setVisibility(View.VISIBLE);
        }

      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetMapSt error=" + s);
      }
    });
    getBatteryInfo();
    dr930DeviceManager.robot.GetWaterBoxInfo(new EcoRobotResponseListener<Boolean>() {
      @Override
      public void onResult(Boolean b) {
        LogUtil.i(TAG, "GetWaterBoxInfo success=" + b);
        // The water box answer switches mopping mode on or off. It sets the header background and
        // the water text, and picks the status text used while CLEANING.
        hasCleaningCloth = b;
        cleanMapData.setTuodi(hasCleaningCloth);
        updateWaterView();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetWaterBoxInfo failed=" + s);
      }
    });
    getWaterLevel();
    dr930DeviceManager.robot.RefreshSpotArea(new EcoRobotResponseListener<MapSet>() {
      @Override
      public void onResult(MapSet mapSet) {
        // The area set is stored before the change check. The check then saves this set's id, so
        // the next set is compared against it.
        mActivity.cleanMapData.setEreaMapSet(mapSet);
        shouldShowMapChangedDialog(mapSet);
        mActivity.mDeebotMap.postInvalidate();
      }

      @Override
      public void onErr(int i, String s) {

      }
    });
  }

  /**
   * Warns about new areas when the same map now carries a different area set. Example: saved map
   * id 7 and area id "a", current map id 7 and new msid "b" shows the dialog. A different map id,
   * no map data, or msid "a" shows nothing. The dialog is also skipped when isDE5G is true, and
   * the new msid is saved in every case.
   */
  private void shouldShowMapChangedDialog(MapSet mapSet) {
    int mapId = (int) SPUtils.get(mActivity, "930mapid", -1);
    String ereaid = (String) SPUtils.get(mActivity, "930map_erea_id", "-1");
    if (cleanMapData.isHasData() && cleanMapData.getMapInfo().mapId == mapId && !ereaid.equals(mapSet.msid)) {
      // 切图.弹出框
      if (!cleanMapData.isDE5G()){
        showMapHasChangedDialog();
      }
    }
    SPUtils.put(mActivity, "930map_erea_id", mapSet.msid);
  }

  /**
   * True while the robot reports a water box. It is set from GetWaterBoxInfo and onWaterBoxInfo
   * and read by updateWaterView and by the CLEANING status text.
   */
  public boolean hasCleaningCloth = false;
  /**
   * Set by updateErrorUI when a multi-error list contains an error other than STUCK, HOST_HANG or
   * a worn consumable. That result switches appWorkMode to ERROR.
   */
  boolean hasError = false;
  /**
   * Makes trace threads run one after another, so two batches never rebuild the paths or the map's
   * last point type at the same time.
   */
  private final Object traceLock = new Object();
  /**
   * Runs on the looper of the thread that created the fragment, so a trace thread can ask for a
   * map redraw. Any message just triggers postInvalidate.
   */
  private Handler UIHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      deebotMap.postInvalidate();
    }
  };

  /**
   * Switches the header between normal and mopping looks. notifyDataSetChanged followed by
   * setCurrentItem(0) makes the pager redraw its single page.
   */
  private void updateWaterView() {
    if (!hasCleaningCloth) {
      topView.setBackgroundResource(R.drawable.deebot930_bg);
      waterInfoText.setVisibility(View.GONE);
    } else {
      topView.setBackgroundResource(R.drawable.tuodi_top_bg);
      waterInfoText.setVisibility(View.VISIBLE);
    }
    myPagerAdapter.notifyDataSetChanged();
    mPager.setCurrentItem(0);
  }

  /**
   * Acknowledging the tip writes FIRST_WATER_TIPS as false.
   */
  private void showFirstWaterDialog() {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.tuodi_first_tips),
          getString(R.string.i_know_tips), null, new OnClickListener() {
            @Override
            public void onClick(View view) {
              PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit()
                  .putBoolean(FIRST_WATER_TIPS, false).apply();
            }
          }, null);
    }
  }

  private void showMapHasChangedDialog() {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.find_new_erea),
          getString(R.string.i_know_tips), null, new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
          }, null);
    }
  }

  /**
   * Firmware update dialog that cannot be cancelled by back or by an outside touch. Cancel closes
   * the whole activity; update runs updateCheck. Literal backslash-n pairs in the change log
   * become real line breaks.
   */
  private void showForceUpdateDialog(NewVersionInfo newverisonInfo) {
    BigdataManager.getInstance().send("UPDATE_ROBOT_PROMPT");
    final Dialog myDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View myDialogView = LayoutInflater.from(mActivity).inflate(R.layout.force_dialog_layout, null);
    TextView versionNumber = (TextView) myDialogView.findViewById(R.id.version_number);
    versionNumber.setText(getString(R.string.current_firebare_version) + cleanMapData.currentVersion + "\n"
        + getString(R.string.last_firebare_version) + newverisonInfo.version);
    TextView versionContent = (TextView) myDialogView.findViewById(R.id.version_content);
    TextView cancelText = (TextView) myDialogView.findViewById(R.id.cancel_text);
    versionContent.setText(
        !TextUtils.isEmpty(newverisonInfo.changeLog) ? newverisonInfo.changeLog.replace("\\n", "\n") : "");
    // Kept in a field so updateCheck can show this dialog's error line when its checks fail.
    versionError = (TextView) myDialogView.findViewById(R.id.error_tips);
    TextView okText = (TextView) myDialogView.findViewById(R.id.update_text);
    cancelText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        BigdataManager.getInstance().send("UPDATE_ROBOT_CANCEL");
        mActivity.finish();
      }

    });

    okText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BigdataManager.getInstance().send("UPDATE_ROBOT_UPDATE");
        updateCheck(myDialog, newverisonInfo);
      }

    });

    myDialog.setContentView(myDialogView);
    myDialog.show();
    myDialog.setCanceledOnTouchOutside(false);
    myDialog.setCancelable(false);

  }

  /**
   * The update may start only when the battery reads at least 40 and the robot is charging by slot
   * or by wire. Example: "55" with SLOT_CHARGING dismisses the dialog and opens the firmware
   * screen with isforceupdate and the new version. "35", or "55" while not charging, plays robot
   * sound "64" and shows the error line. The spinner stays up across both queries and is cancelled
   * on every path.
   */
  private void updateCheck(final Dialog myDialog, final NewVersionInfo newverisonInfo) {
    if (versionError != null) {
      versionError.setVisibility(View.GONE);
    }
    // 升级前电池的校验
    AnimationDialog.getInstance().showProgress(mActivity);
    dr930DeviceManager.robot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
      @Override
      public void onResult(String s) {
        try {
          batteryValue = Integer.parseInt(s);
        } catch (Exception e) {
          Toast.makeText(mActivity, getString(R.string.get_data_timeout), Toast.LENGTH_LONG).show();
          AnimationDialog.getInstance().cancle(mActivity);
        }
        if (batteryValue >= 40) {
          dr930DeviceManager.robot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState state) {
              AnimationDialog.getInstance().cancle(mActivity);
              if (state == ChargeState.SLOT_CHARGING || state == ChargeState.WIRE_CHARGING) {
                myDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("data", mActivity.device);
                intent.putExtra("isforceupdate", true);
                intent.putExtra("new_version", newverisonInfo.version);
                intent.setClass(mActivity, FirmwareVersionActivity.class);
                mActivity.startActivity(intent);
              } else {
                // 状态错误
                dr930DeviceManager.robot.PlaySound("64", new EcoRobotResponseListener<Object>() {
                  public void onResult(Object errMsg) {

                  }

                  @Override
                  public void onErr(int i, String s) {

                  }
                });
                if (versionError != null) {
                  versionError.setVisibility(View.VISIBLE);
                }
              }
            }

            @Override
            public void onErr(int i, String s) {
              LogUtil.i(TAG, "GetChargeState failed=" + s);
              AnimationDialog.getInstance().cancle(mActivity);
              Toast.makeText(mActivity, getString(R.string.get_data_timeout), Toast.LENGTH_LONG).show();
            }
          });
        } else {
          AnimationDialog.getInstance().cancle(mActivity);
          // 电量错误
          dr930DeviceManager.robot.PlaySound("64", new EcoRobotResponseListener<Object>() {
            public void onResult(Object errMsg) {
            }

            @Override
            public void onErr(int i, String s) {

            }
          });
          if (versionError != null) {
            versionError.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onErr(int i, String s) {
        AnimationDialog.getInstance().cancle(mActivity);
        Toast.makeText(mActivity, getString(R.string.get_data_timeout), Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Optional update prompt. Open goes to the firmware screen. Ignore stores false under the
   * version-specific key, so getNewVerison does not prompt again for that version.
   */
  private void showFirmwareUpdateDialog(final String dialogKey, NewVersionInfo newverisonInfo) {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.update_dialog_title),
          getString(R.string.update_dialog_content), getString(R.string.dialog_tips_open),
          getString(R.string.dialog_tips_ignore), new OnClickListener() {
            @Override
            public void onClick(View view) {
              PublicMethodUtil.startIntentActivity(mActivity, FirmwareVersionActivity.class);
            }
          }, new OnClickListener() {
            @Override
            public void onClick(View view) {
              PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit()
                  .putBoolean(dialogKey, false).apply();
            }
          });
    }
  }

  /**
   * Only stores the level. Call updateWaterTextView afterwards to show it.
   */
  public void setWaterLevel(int waterLevel) {
    this.waterLevel = waterLevel;
  }

  public void updateWaterTextView() {
    Drawable waterDrawable;
    switch (waterLevel) {
      case LOW_WATER:
        waterInfoText.setText(getString(R.string.water_low));
        waterDrawable = getResources().getDrawable(R.drawable.water_low);
        break;
      case MID_WATER:
        waterInfoText.setText(getString(R.string.water_middle));
        waterDrawable = getResources().getDrawable(R.drawable.water_middle);
        break;
      case HIGH_WATER:
        waterDrawable = getResources().getDrawable(R.drawable.water_big);
        waterInfoText.setText(getString(R.string.water_high));
        break;
      case SUPER_HIGH_WATER:
        waterDrawable = getResources().getDrawable(R.drawable.water_super_high);
        waterInfoText.setText(getString(R.string.water_super_high));
        break;
      default:
        waterDrawable = getResources().getDrawable(R.drawable.water_low);
        break;
    }
    // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds it
    // already has.
    waterDrawable.setBounds(0, 0, waterDrawable.getMinimumWidth(), waterDrawable
        .getMinimumHeight());
    waterInfoText.setCompoundDrawables(waterDrawable, null, null, null);
  }

  /**
   * Keeps consumable errors that are already in the activity's list across every refresh. Example:
   * current [MAIN_BRUSH_EXHAUSTED, X] and report [Y] give [MAIN_BRUSH_EXHAUSTED, Y]. The same
   * current list with an empty or null report gives [MAIN_BRUSH_EXHAUSTED]. With no consumable
   * errors, an empty report clears the list and hides the warning. The method is synchronized on
   * the fragment because it rewrites a list shared with the activity.
   */
  public synchronized void getErrorSuccess(boolean isShowDialog, ArrayList<DeviceErr> deebotError) {
    // Every showing error dialog is dismissed first, so only dialogs for the new list remain on
    // screen. Dismissed dialogs stay in dialogMap until acknowledged.
    if (dialogMap.size() > 0) {
      for (Dialog errDialog : dialogMap.values()) {
        if (errDialog.isShowing()) {
          errDialog.dismiss();
        }
      }
    }
    ArrayList<DeviceErr> tmpMaterialErrs = new ArrayList<DeviceErr>();
    for (DeviceErr err : mActivity.deviceErrList) {
      if (isMaterralError(err)) {
        tmpMaterialErrs.add(err);
      }
    }
    if (deebotError != null && deebotError.size() != 0) {
      mActivity.deviceErrList.clear();
      for (DeviceErr error : deebotError) {
        mActivity.deviceErrList.add(error);
      }
      // Consumable errors go to the front. The last element, which updateErrorUI may show in a
      // dialog, therefore comes from the report.
      mActivity.deviceErrList.addAll(0, tmpMaterialErrs);
      updateErrorUI(isShowDialog);
    } else {
      boolean isHaveMaterralError = false;
      for (DeviceErr err : mActivity.deviceErrList) {
        if (isMaterralError(err)) {
          isHaveMaterralError = true;
        }
      }
      if (!isHaveMaterralError) {
        warnText.setVisibility(View.GONE);
        mActivity.deviceErrList.clear();
      } else {
        // The activity's list is replaced by the new consumable-only list object rather than
        // emptied in place.
        mActivity.deviceErrList = tmpMaterialErrs;
        updateErrorUI(false);
      }
      // The error work mode flag is cleared here, when the device reports no errors.
      // updateErrorUI also works it out again for each list of two or more errors.
      hasError = false;
    }
  }

  /**
   * With exactly one error, shows its title, plus its detail dialog when asked, unless it is null
   * or NO_ERROR. Any other count shows twomore_warn_tips with the count and may show a dialog for
   * the last error. Example: [SIDE_BRUSH_EXHAUSTED, STUCK] keeps the mode, while
   * [SIDE_BRUSH_EXHAUSTED, Y] switches to ERROR for any other Y and redraws the buttons.
   */
  public void updateErrorUI(boolean isShowDialog) {
    DeviceErr deebotErr;
    if (mActivity.deviceErrList.size() != 1) {
      hasError = false;
      for (DeviceErr err : mActivity.deviceErrList) {
        if (err != DeviceErr.STUCK && err != DeviceErr.HOST_HANG) {
          if (!isMaterralError(err)) {
            hasError = true;
            break;
          }
        }
      }
      if (hasError) {
        appWorkMode = AppWorkMode.ERROR;
        initWorkStateUI();
      }
      warnText.setVisibility(View.VISIBLE);
      warnText.setText(String.format(
          getString(R.string.twomore_warn_tips), mActivity.deviceErrList.size()));
      if (isShowDialog) {
        showDeviceErrorDialog(mActivity.deviceErrList.get(mActivity.deviceErrList.size() - 1));
      }

    } else {
      deebotErr = mActivity.deviceErrList.get(0);
      if (deebotErr != null && deebotErr != DeviceErr.NO_ERROR) {
        warnText.setVisibility(View.VISIBLE);
        warnText.setText(PublicMethodUtil.getErrorTitleString(mActivity, mActivity.deviceErrList.get(0)));
        if (isShowDialog) {
          showDeviceErrorDialog(mActivity.deviceErrList.get(0));
        }
      }
    }
  }

  /**
   * Second-stage load, started by refreshMap's success while the activity's isFirstOpen is set. It
   * registers the trace push callback, loads the trace and the robot and charger positions, syncs
   * the clock, reads the low-battery threshold and checks three consumable lifespans. The flag is
   * cleared at the end, once all these requests are sent, so later map refreshes skip this.
   */
  private void getUnImportantData() {
    getAppWorkMode();
    dr930DeviceManager.robot.SetTraceChangeCb(new TraceChangeListener() {
      @Override
      public void onTraceChange(TraceInfo traceInfo) {
        // Push batches with no point list are dropped. Every other batch gets its own thread, and
        // traceLock makes those threads run one at a time.
        if (traceInfo.points == null) {
          return;
        }

        LogUtil.i("traceinfo", "traceinfo size=" + traceInfo.points.size());
        new TraceProcessThread(traceInfo).start();
      }
    });

    refreshTrace();

    dr930DeviceManager.robot.GetDevicePosition(new EcoRobotResponseListener<DevicePosition>() {
      @Override
      public void onResult(DevicePosition devicePosition) {
        LogUtil.i("traceinfo", "GetChargerPos success=" + devicePosition.toString());
        // A valid position moves the robot icon; an invalid one hides it. The sleep status is read
        // after either kind of reply.
        if (devicePosition.isValid) {
          cleanMapData.setDevicePosition(devicePosition);
          deebotMap.postInvalidate();
        } else {
          cleanMapData.setDeeBotVisible(false);
        }
        getSleepStatus();
        deebotMap.postInvalidate();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetChargerPos failed=" + s);
      }
    });

    dr930DeviceManager.robot.GetChargerPos(new EcoRobotResponseListener<Position>() {
      @Override
      public void onResult(Position position) {
        LogUtil.i(TAG, "getCharge angle=" + position.angle);
        cleanMapData.setChargePosition(position);
        deebotMap.invalidate();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetChargerPos failed=" + s);
      }
    });
    Calendar calendar = Calendar.getInstance();
    // The clock is sent as seconds since the epoch plus the offset in whole hours, daylight saving
    // included, using integer division. For UTC+8 with no daylight saving: 28,800,000 ms /
    // 3,600,000 = 8. The GetTime that follows only logs the robot's time.
    long timestamp = calendar.getTimeInMillis() / 1000;
    LogUtil.i("settime", "set time=" + new Date(calendar.getTimeInMillis()).toString());
    int timeZone = (calendar.getTimeZone().getRawOffset() + calendar.get(Calendar.DST_OFFSET)) / (60 * 60 * 1000);
    dr930DeviceManager.robot.SetTime(timestamp, timeZone, new EcoRobotResponseListener<Object>() {
      public void onResult(Object obj) {
        LogUtil.i(TAG, "=== SetTime success");
        dr930DeviceManager.robot.GetTime(new EcoRobotResponseListener<DeviceTime>() {
          @Override
          public void onResult(DeviceTime deviceTime) {
            LogUtil.i("settime", "get time=" + new Date(deviceTime.time * 1000).toString());
          }

          @Override
          public void onErr(int i, String s) {

          }
        });
      }

      public void onErr(int i, String s) {
        LogUtil.e(TAG, "=== SetTime  onErr  i=" + i + ",s=" + s);
      }
    });

    ((DR930) dr930DeviceManager.robot).GetLowBatteryValue(new EcoRobotResponseListener<Integer>() {
      @Override
      public void onResult(Integer integer) {
        // The gauge is redrawn with the stored level, so isLowBattery follows the new threshold at
        // once instead of waiting for the next battery report.
        lowBatteryValue = integer;
        if (battery != null) {
          initBattery(battery);
        }
        LogUtil.i(TAG, "GetLowBatteryValue =" + lowBatteryValue);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetLowBatteryValue onErr=" + s);
      }
    });
    // 获取物料寿命的信息
    dr930DeviceManager.robot.GetLifeSpan(ComponentType.BRUSH, new EcoRobotResponseListener<ComponentLifespan>() {
      @Override
      public void onResult(ComponentLifespan brush) {
        // Each lifespan reply has three outcomes. With total 100: left 3 gives percent 3, which is
        // within 1..5, so a one-time tip shows. Left 0, or a negative value clamped to 0, gives 0;
        // MAIN_BRUSH_EXHAUSTED is added to the error list and an open-or-ignore dialog shows. Left
        // 50 returns with nothing shown. A total of 0 returns before the division.
        if (brush.total == 0) {
          return;
        }
        if (brush.left <= 0) {
          brush.left = 0;
        }
        int percent = Math.round((brush.left * 100) / brush.total);
        if (percent >= 100) {
          percent = 100;
        }
        if (!(percent <= 5 && percent > 0)) {
          if (brush.left == 0) {
            mActivity.deviceErrList.add(DeviceErr.MAIN_BRUSH_EXHAUSTED);
            updateErrorUI(false);
            mActivity.showDialogTip(getResources().getString(R.string.dialog_tips_span_gs_0),
                getString(R.string.dialog_tips_open), getString(R.string.dialog_tips_ignore), view -> {
                  // Page 1 of the consumables screen is used for the main brush, 0 for the side
                  // brush and 2 for the dust case. receiveMaterialResetMsg and the warning click
                  // use the same indices.
                  gotoMaterialPage(1);
                  BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE",
                      DeviceErr.MAIN_BRUSH_EXHAUSTED.getValue());
                }, null);
          }
          return;
        }
        // 弹窗提示
        if (!PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean(SHOW_DIALOG_BS, false)) {
          // Shows only while the flag is unset. The flag is written as soon as the tip is shown,
          // whatever the user then taps.
          mActivity.showDialogTip(getString(R.string.dialog_tips_span_gs), getString(R.string.dialog_tips_open),
              getString(R.string.dialog_tips_ignore), view -> {
                gotoMaterialPage(1);
                BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE",
                    DeviceErr.MAIN_BRUSH_EXHAUSTED.getValue());
              }, null);
          PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean(SHOW_DIALOG_BS, true)
              .apply();
        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetLifeSpan error=" + s);
      }
    });
    dr930DeviceManager.robot.GetLifeSpan(ComponentType.SIDEBRUSH, new EcoRobotResponseListener<ComponentLifespan>() {
      @Override
      public void onResult(ComponentLifespan sideBrush) {
        // Same rules as the main-brush check, with SIDE_BRUSH_EXHAUSTED, page 0 and the
        // SHOW_DIALOG_GS flag.
        if (sideBrush.total == 0) {
          return;
        }
        if (sideBrush.left <= 0) {
          sideBrush.left = 0;
        }
        int percent = Math.round(sideBrush.left * 100 / sideBrush.total);
        if (percent >= 100) {
          percent = 100;
        }
        if (!(percent <= 5 && percent > 0)) {
          if (sideBrush.left == 0) {
            mActivity.deviceErrList.add(DeviceErr.SIDE_BRUSH_EXHAUSTED);
            updateErrorUI(false);
            mActivity.showDialogTip(getResources().getString(R.string.dialog_tips_span_bs_0),
                getString(R.string.dialog_tips_open), getString(R.string.dialog_tips_ignore), view -> {
                  gotoMaterialPage(0);
                  BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE",
                      DeviceErr.SIDE_BRUSH_EXHAUSTED.getValue());
                }, null);
          }
          return;
        }
        if (!PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean(SHOW_DIALOG_GS, false)) {
          mActivity.showDialogTip(getString(R.string.dialog_tips_span_bs), getString(R.string.dialog_tips_open),
              getString(R.string.dialog_tips_ignore), view -> {
                gotoMaterialPage(0);
                BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE",
                    DeviceErr.SIDE_BRUSH_EXHAUSTED.getValue());
              }, null);
          PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean(SHOW_DIALOG_GS, true)
              .apply();
        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetLifeSpan error=" + s);
      }
    });
    dr930DeviceManager.robot.GetLifeSpan(ComponentType.DUSTCASEHEAP, new EcoRobotResponseListener<ComponentLifespan>() {
      @Override
      public void onResult(ComponentLifespan dustCase) {
        // Same rules again for the dust case, with DUST_CASE_EXHAUSTED, page 2 and the
        // SHOW_DIALOG_FILTER flag.
        if (dustCase.total == 0) {
          return;
        }
        if (dustCase.left <= 0) {
          dustCase.left = 0;
        }
        int percent = Math.round(dustCase.left * 100 / dustCase.total);
        if (percent >= 100) {
          percent = 100;
        }
        if (!(percent <= 5 && percent > 0)) {
          if (dustCase.left == 0) {
            mActivity.deviceErrList.add(DeviceErr.DUST_CASE_EXHAUSTED);
            updateErrorUI(false);
            mActivity.showDialogTip(getResources().getString(R.string.dialog_tips_span_hepa_0),
                getString(R.string.dialog_tips_open), getString(R.string.dialog_tips_ignore), view -> {
                  gotoMaterialPage(2);
                  BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE",
                      DeviceErr.DUST_CASE_EXHAUSTED.getValue());
                }, null);
          }
          return;
        }
        if (!PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean(SHOW_DIALOG_FILTER, false)) {
          mActivity.showDialogTip(getString(R.string.dialog_tips_span_hepa), getString(R.string.dialog_tips_open),
              getString(R.string.dialog_tips_ignore), view -> {
                gotoMaterialPage(2);
                BigdataManager.getInstance()
                    .sendOperate("ROBOT_ERROR_IGNORE",
                        DeviceErr.DUST_CASE_EXHAUSTED.getValue());
              }, null);
          PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean(SHOW_DIALOG_FILTER, true)
              .apply();
        }
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetLifeSpan error=" + s);
      }
    });
    // Cleared before any of the replies above arrive, because those requests have only been
    // started at this point.
    mActivity.isFirstOpen = false;
  }

  /**
   * Redraws the status text and the buttons from appWorkMode and currentWorkStatus. It returns
   * early while the fragment is detached or the activity is finishing, because getString needs an
   * attached fragment. clearBtnSelect first resets everything, so each branch only turns on what
   * applies. ERROR keeps the previous status text.
   */
  private void initWorkStateUI() {
    if (mActivity.isFinishing() || !isAdded()) {
      return;
    }
    clearBtnSelect();
    if (appWorkMode == AppWorkMode.CHARGING) {
      status.setText(getString(R.string.STOP));
      setChargingAnimation();
    } else if (appWorkMode == AppWorkMode.CLEANING) {
      if (!hasCleaningCloth) {
        status.setText(getString(R.string.clean));
      } else {
        status.setText(getString(R.string.tuodi));
      }
    } else if (appWorkMode == AppWorkMode.ERROR) {

    } else if (appWorkMode == AppWorkMode.GOING_CHARGE) {
      status.setText(getString(R.string.go_charge_updated));
    } else if (appWorkMode == AppWorkMode.IR) {
      status.setText(getString(R.string.deebot_control_status));
    } else if (appWorkMode == AppWorkMode.STANDBY) {
      status.setText(getString(R.string.STOP));
    } else if (appWorkMode == AppWorkMode.UNKNOW) {
      status.setText(getString(R.string.STOP));
    } else if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
      status.setText(getString(R.string.deebot_pause));
    }
    updateBottomUI();
  }

  /**
   * Leaving a mode drops its saved selection. Area ids survive only in EREA_CLEAN and custom
   * points only in CUSTOM_EREA, and both selection modes end here. The button for the current kind
   * of clean is then shown selected while cleaning, with a pause image while paused, and reset
   * otherwise. Spot clean keeps and draws its position only while CLEANING.
   */
  private void updateBottomUI() {
    cleanMapData.setCustomErea(false);
    cleanMapData.setSelectErea(false);
    if (cleanMapData.currentWorkStatus != Clean930MapData.WorkStatus.EREA_CLEAN) {
      cleanMapData.setMids(null);
    }
    if (cleanMapData.currentWorkStatus != Clean930MapData.WorkStatus.CUSTOM_EREA) {
      cleanMapData.setCustomEreaPhonePoints(null);
      LogUtil.i("custom_point", "cleanMapData.setCustomEreaPhonePoints(null)");
    }
    deebotMap.isDrawPoint = false;
    if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.EREA_CLEAN) {
      // erea按钮选中
      if (appWorkMode.equals(AppWorkMode.CLEANING)) {
        // erea选中
        ereaView.setSelected(true);
      } else if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
        ereaCleanImg.setBackgroundResource(R.drawable.erea_clean_pause);
        ereaView.setSelected(true);
      } else {
        // erea都不选中
        ereaView.setSelected(false);
        ereaCleanImg.setBackgroundResource(R.drawable.select_erea_930);
      }
    } else if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.SPOT_CLEAN) {
      // 自定义清扫按钮选中
      if (appWorkMode.equals(AppWorkMode.CLEANING)) {
        spotView.setSelected(true);
        deebotMap.isDrawPoint = true;
      } else {
        cleanMapData.setSpotPosition(null);
        spotView.setSelected(false);
      }
    } else if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.CUSTOM_EREA) {
      if (appWorkMode.equals(AppWorkMode.CLEANING)) {
        spotView.setSelected(true);
      } else if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
        spotCleanImg.setBackgroundResource(R.drawable.auto_area_pause);
        spotView.setSelected(true);
      } else {
        spotView.setSelected(false);
        spotCleanImg.setBackgroundResource(R.drawable.custom_btn_buttom);
      }
    } else if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.AUTO_CLEAN) {
      // 智能清扫按钮选中
      if (appWorkMode.equals(AppWorkMode.CLEANING)) {
        autoClean.setSelected(true);
      } else if (appWorkMode.equals(AppWorkMode.CLEAN_PAUSE)) {
        autoCleanImg.setBackgroundResource(R.drawable.auto_pause);
        autoTextView.setSelected(true);
      } else {
        autoClean.setSelected(false);
        autoCleanImg.setBackgroundResource(R.drawable.select_auto_930);
      }
    } else if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.NONE
        || cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.GO_CHARGE) {
      // 都为空
    }
    // The return button shows as selected only while going to the dock and only when enabled.
    // updateUiAfterDataChange enables it only when map data exists.
    if (appWorkMode.equals(AppWorkMode.GOING_CHARGE) && goCharge.isEnabled()) {
      goCharge.setSelected(true);
    } else {
      goCharge.setSelected(false);
    }
  }

  /**
   * Applies the queried clean state, then reads errors 300 ms later through getError. A failed
   * query leaves the mode unchanged.
   */
  private void getAppWorkMode() {
    dr930DeviceManager.robot.GetCleanState(new EcoRobotResponseListener<CleanState>() {
      @Override
      public void onResult(CleanState cleanSt) {
        setCleanStateData(cleanSt, false);
        getError();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetCleanState failed=" + s);
      }
    });

  }

  /**
   * Folds the charge state into appWorkMode. GOING sets GO_CHARGE and GOING_CHARGE; slot or wire
   * charging sets CHARGING. IDLE uses the last clean state: HALTED gives STANDBY, PAUSED gives
   * CLEAN_PAUSE, CLEANNING changes nothing, and anything else clears the clean kind. Any other
   * charge state, or IDLE before a clean state is known, clears the clean kind and keeps
   * appWorkMode.
   */
  private void setChargingData(ChargeState state) {
    this.chargeState = state;
    if (this.chargeState == ChargeState.GOING) {
      cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.GO_CHARGE;
      appWorkMode = AppWorkMode.GOING_CHARGE;
    } else if (this.chargeState == ChargeState.SLOT_CHARGING
        || this.chargeState == ChargeState.WIRE_CHARGING) {
      appWorkMode = AppWorkMode.CHARGING;
    } else if (this.chargeState == ChargeState.IDLE && cleanState != null) {
      if (cleanState.status == CleanStatus.HALTED) {
        appWorkMode = AppWorkMode.STANDBY;
      } else if (cleanState.status == CleanStatus.PAUSED) {
        appWorkMode = AppWorkMode.CLEAN_PAUSE;
      } else if (cleanState.status == CleanStatus.CLEANNING) {
        ;
      } else {
        cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.NONE;
      }
    } else {
      cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.NONE;
    }
    initWorkStateUI();
  }

  /**
   * Applies a clean state from a query (isFormReport false) or from a report (true). Reports skip
   * the area and time text, which onCleanStatistics updates, and skip the charge query when
   * paused. The type picks currentWorkStatus: SPOT_AREA with points is a custom area, SPOT_AREA
   * without points is a room selection with its ids, plus SPOT and AUTO. HALTED clears the kind
   * and leaves the mode to the charge-state reply.
   */
  private void setCleanStateData(CleanState cleanSt, boolean isFormReport) {
    cleanState = cleanSt;
    if (isAdded()) {
      if (!isFormReport) {
        cleanEreaText.setText(String.format(getString(R.string.top_clean_erea), cleanState.areaSize));
        // Divided by 60 and truncated, so 150 shows as 2.
        int cleanTime = (int) (cleanState.time / 60);
        cleanTimeText.setText(String.format(getString(R.string.top_clean_time), cleanTime));
      }
    }
    if (CleanType.SPOT_AREA == cleanState.type) {
      if (cleanState.point != null) {
        // 自定义清扫
        cleanMapData.setCustomErea(true);
        for (int i = 0; i < cleanState.point.length; i++) {
          LogUtil.i("custom_point ", "i=" + i + " x=" + cleanState.point[i].x + " y=" + cleanState.point[i].y);
        }
        // The points are stored as a fixed-size list backed by the state's array, and the map
        // redraws them as the custom area outline.
        cleanMapData.setCustomEreaPhonePoints(Arrays.asList(cleanState.point));
        deebotMap.postInvalidate();
        cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.CUSTOM_EREA;
      } else {// 区域清扫
        cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.EREA_CLEAN;
        if (cleanState.mids != null && cleanState.mids.length != 0) {
          cleanMapData.setMids(cleanState.mids);
        }
      }

    } else if (CleanType.SPOT == cleanState.type) {
      cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.SPOT_CLEAN;
    } else if (CleanType.AUTO == cleanState.type) {
      cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.AUTO_CLEAN;
    }
    if (cleanState.status == CleanStatus.CLEANNING) {
      appWorkMode = AppWorkMode.CLEANING;
    } else if (cleanState.status == CleanStatus.PAUSED) {
      if (!isFormReport) {
        getChargeState();
      }
      appWorkMode = AppWorkMode.CLEAN_PAUSE;
    } else if (cleanState.status == CleanStatus.HALTED) {
      cleanMapData.currentWorkStatus = Clean930MapData.WorkStatus.NONE;
      getChargeState();
    }
    initWorkStateUI();
    // The final mode is copied into the shared map data after the redraw. In the HALTED case,
    // getChargeState's reply can still change it.
    cleanMapData.setAppWorkMode(appWorkMode);
    LogUtil.i(TAG, "GetCleanState success=" + cleanState.type + "cleanState.status=" + cleanState.status);
  }

  /**
   * Receives a consumables page index after that part was reset: 0 side brush, 1 main brush, 2
   * dust case. It removes the first matching error and rewrites the warning; any other index
   * matches no error. With one error left the line shows that error's title, and with more it
   * shows the count.
   */
  public void receiveMaterialResetMsg(int type) {
    DeviceErr deviceErr = null;
    if (type == 0) {
      deviceErr = DeviceErr.SIDE_BRUSH_EXHAUSTED;
    } else if (type == 1) {
      deviceErr = DeviceErr.MAIN_BRUSH_EXHAUSTED;
    } else if (type == 2) {
      deviceErr = DeviceErr.DUST_CASE_EXHAUSTED;
    }
    if (mActivity.deviceErrList.size() != 0) {
      mActivity.deviceErrList.remove(deviceErr);
    }
    if (mActivity.deviceErrList.size() == 0) {
      warnText.setVisibility(View.GONE);
    } else if (mActivity.deviceErrList.size() == 1) {
      warnText.setText((PublicMethodUtil.getErrorTitleString(mActivity, mActivity.deviceErrList.get(0))));
    } else {
      warnText.setText(String.format(
          getString(R.string.twomore_warn_tips), mActivity.deviceErrList.size()));
    }

  }

  /**
   * Runs 300 ms later on the map view's queue. The result goes through getErrorSuccess without
   * opening dialogs, unlike errors passed to onErr.
   */
  private void getError() {
    mActivity.mDeebotMap.postDelayed(new Runnable() {
      @Override
      public void run() {
        dr930DeviceManager.robot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
          @Override
          public void onResult(ArrayList<DeviceErr> deviceErr) {
            LogUtil.i(TAG, "GetError successed=");
            getErrorSuccess(false, deviceErr);
          }

          @Override
          public void onErr(int i, String s) {
            LogUtil.i(TAG, "GetError failed=" + s);
          }
        });
      }
    }, 300);
  }

  /**
   * 初始化电池
   */
  public void initBattery(String battery) {
    this.battery = battery;
    // Example: "75" gives 22 * 75 / 100 = 16 dp of the 22 dp gauge, using integer division, which
    // is then converted to pixels for the fill width.
    int fillDp = 22 * Integer.parseInt(battery) / 100;
    int fillPx = DensityUtil.dip2px(getActivity(), fillDp);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deebot_battery_statues.getLayoutParams();
    params.width = fillPx;
    deebot_battery_statues.setLayoutParams(params);
    // Low battery means the value is at or below lowBatteryValue, which starts at 16 and then takes
    // the value the robot reports. That flag is what the start buttons check.
    if (Integer.parseInt(battery) <= lowBatteryValue) {
      isLowBattery = true;
      deebot_battery_statues.setBackgroundResource(R.drawable.de5g_textview_red_style);
    } else {
      isLowBattery = false;
      deebot_battery_statues.setBackgroundResource(R.drawable.de5g_textview_style);
    }

  }

  /**
   * Sets the map-management flag in the shared map data and requests landscape unless it is
   * already set.
   */
  protected void mapClickEvent() {
    BigdataManager.getInstance().sendOperate("ROBOT_MAP_MANAGE");
    cleanMapData.setMapManagePage(true);
    if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  @Override
  public void onClick(View view) {
    // Tells clicks apart by view id: action bar buttons, the four bottom buttons, the warning
    // line, the map button and the build-map tip. The back id comes from a different R class than
    // the others.
    int i = view.getId();
    if (i == com.example.ecosphere.R.id.back) {
      mActivity.finish();

    } else if (i == R.id.manage_map_btn) {
      mapClickEvent();

    } else if (i == R.id.eco_action_more) {
      BigdataManager.getInstance().sendOperate("ROBOT_MORE");
      Intent intent = new Intent();
      intent.putExtra("data", mActivity.device);
      intent.putExtra("goto_filmware", false);
      intent.setClass(getActivity(), MoreActivity.class);
      startActivity(intent);

    } else if (i == R.id.deebot_auto) {
      autoBtnClick();

    } else if (i == R.id.deebot_return) {
      chargingBtnClick();

    } else if (i == R.id.warn) {
      // A single consumable error opens the consumables page for that part. Several errors, or one
      // error of another kind, open the error list screen with the whole list.
      if (mActivity.deviceErrList.size() == 1 && isMaterralError(mActivity.deviceErrList.get(0))) {
        DeviceErr deviceErr = mActivity.deviceErrList.get(0);
        if (deviceErr == DeviceErr.DUST_CASE_EXHAUSTED) {
          gotoMaterialPage(2);
        } else if (deviceErr == DeviceErr.MAIN_BRUSH_EXHAUSTED) {
          gotoMaterialPage(1);
        } else if (deviceErr == DeviceErr.SIDE_BRUSH_EXHAUSTED) {
          gotoMaterialPage(0);
        }

      } else {

        BigdataManager.getInstance().sendOperate("ROBOT_ERROR_CENTER");
        Intent it = new Intent();
        it.putExtra("data", mActivity.device);
        it.setClass(mActivity, DeebotWarnActivity.class);
        it.putExtra("devicelist", mActivity.deviceErrList);
        mActivity.startActivity(it);

      }
    } else if (i == R.id.deebot_erea) {
      ereaClickEvent();

    } else if (i == R.id.deebot_point) {
      customClickEvent();
    } else if (i == R.id.clean_buildmap_tips) {
      showBuildMapTipsDialog();
    }
  }

  /**
   * Reuses the introduction dialog layout with its image hidden and its texts and button replaced.
   * It closes on the button, on back or on an outside touch.
   */
  private void showBuildMapTipsDialog() {
    Dialog introduceDialog = new Dialog(mActivity, R.style.UnibotDialogStyle);
    View myDialogView = LayoutInflater.from(mActivity).inflate(R.layout.introduce_dialog_layout, null);
    ImageView imageView;
    imageView = (ImageView) myDialogView.findViewById(R.id.introduce_img);
    imageView.setImageResource(R.drawable.build_map_img);
    imageView.setVisibility(View.GONE);
    TextView textView = (TextView) myDialogView.findViewById(R.id.introduce_tips_title);
    textView.setText(R.string.map_build_tips_title);
    TextView textView2 = (TextView) myDialogView.findViewById(R.id.introduce_tips);
    textView2.setText(R.string.map_build_tips_content);
    introduceDialog.setContentView(myDialogView);
    TextView button = (TextView) myDialogView.findViewById(R.id.update_btn);
    button.setText(R.string.i_know_tips);
    (myDialogView.findViewById(R.id.update_layout)).setOnClickListener(view -> {
      if (introduceDialog != null && introduceDialog.isShowing()) {
        introduceDialog.dismiss();
      }
    });
    introduceDialog.setCancelable(true);
    introduceDialog.setCanceledOnTouchOutside(true);
    introduceDialog.show();
  }

  /**
   * The auto button's action depends on the mode. While going to the dock, charging or STANDBY,
   * low battery shows a message and otherwise auto cleaning starts. While cleaning, an auto clean
   * is paused and any other kind is replaced by auto. While paused, an auto clean resumes and any
   * other kind restarts as auto; both are refused on low battery. ERROR, IR and UNKNOW start auto
   * without a battery check.
   */
  protected void autoBtnClick() {
    if (isGetingData)
      return;
    BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_AUTO");
    if (appWorkMode == AppWorkMode.GOING_CHARGE) {
      if (isLowBattery) {
        Toast.makeText(mActivity, getString(R.string.low_battery_return_tips), Toast.LENGTH_LONG).show();
      } else {
        startAutoClean();
      }
    } else if (appWorkMode == AppWorkMode.CHARGING) {
      if (isLowBattery) {
        Toast.makeText(mActivity, getString(R.string.low_battery_going_tips), Toast.LENGTH_LONG).show();
      } else {
        startAutoClean();
      }
    } else if (appWorkMode == AppWorkMode.STANDBY) {
      if (isLowBattery) {
        mActivity.showDialogTip(getString(R.string.low_battery_tips), getString(R.string.i_know_tips), null, null, null);
      } else {
        startAutoClean();
      }
    } else if (appWorkMode == AppWorkMode.CLEANING) {
      isGetingData = true;
      if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.AUTO_CLEAN) {
        dr930DeviceManager.robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD,
            CleanAction.PAUSE, new EcoRobotResponseListener<Object>() {
          @Override
          public void onResult(Object cleanS) {
            isGetingData = false;
            LogUtil.i(TAG, "clean pause succuss=");
          }

          @Override
          public void onErr(int i, String s) {
            isGetingData = false;
            // A failed pause leaves the button shown as cleaning.
            autoClean.setSelected(true);
            if (isAdded()) {
              mActivity.parseError(i);
            }
            LogUtil.i(TAG, "clean pause failed=");
          }
        });
      } else {
        startAutoClean();
      }

    } else if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
      if (isLowBattery) {
        mActivity.showDialogTip(getString(R.string.low_battery_tips), getString(R.string.i_know_tips), null, null, null);
      } else {
        isGetingData = true;
        if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.AUTO_CLEAN) {
          autoRippleView.start();
          dr930DeviceManager.robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD,
              CleanAction.RESUME, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object cleanS) {
              isGetingData = false;
              autoRippleView.stop();
              // mActivity.clearError runs after each successful start or resume.
              mActivity.clearError();
            }

            @Override
            public void onErr(int i, String s) {
              autoClean.setSelected(false);
              isGetingData = false;
              autoRippleView.stop();
              if (isAdded()) {
                mActivity.parseError(i);
              }
            }
          });
        } else {
          startAutoClean();
        }
      }

    } else {
      startAutoClean();
    }
  }

  /**
   * While cleaning or paused, the robot is sent to the dock. While charging, only a message shows.
   * While going to the dock, the return is cancelled, after a confirmation when the battery is
   * low. In every other mode the robot is sent to the dock.
   */
  protected void chargingBtnClick() {
    if (isGetingData)
      return;
    BigdataManager.getInstance().sendOperate("ROBOT_CHARGE");
    if (appWorkMode == AppWorkMode.CLEANING || appWorkMode == AppWorkMode.CLEAN_PAUSE) {
      startGoChargeClean();
    } else if (appWorkMode == AppWorkMode.CHARGING) {
      Toast.makeText(mActivity, getString(R.string.random_deebot_already_incharge), Toast.LENGTH_LONG).show();
    } else if (appWorkMode == AppWorkMode.GOING_CHARGE) {
      if (isLowBattery) {
        new AlertDialog.Builder(getBaseActivity()).setMessage(getString(R.string.low_battery_charger))
            .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.determine),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    stopGoChargeClean();

                  }
                })
            .create().show();
      } else {
        stopGoChargeClean();
      }

    } else {
      startGoChargeClean();
    }

  }

  /**
   * During a room-selection clean, the button resumes when paused (refused on low battery) and
   * pauses otherwise, both with the stored area ids. In any other state it enters room selection
   * and requests landscape. When the current clean is a running auto, spot or custom clean, it
   * also ends custom mode and shows a different low-battery message.
   */
  protected void ereaClickEvent() {
    BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_AREA");
    if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.EREA_CLEAN) {
      if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
        if (isLowBattery) {
          lowBatteryToast();
        } else {
          isGetingData = true;
          dr930DeviceManager.robot.Clean(CleanType.SPOT_AREA, CleanSpeed.STANDARD,
              CleanAction.RESUME, cleanMapData.getMids(), null,
              new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object cleanS) {
                  isGetingData = false;
                  LogUtil.i(TAG, "clean erea pause succuss=");
                  mActivity.clearError();
                }

                @Override
                public void onErr(int i, String s) {
                  isGetingData = false;
                  ereaView.setSelected(true);
                  if (isAdded()) {
                    mActivity.parseError(i);
                  }
                  LogUtil.i(TAG, "clean pause failed=");
                }
              });
        }
      } else {
        isGetingData = true;
        dr930DeviceManager.robot.Clean(CleanType.SPOT_AREA, CleanSpeed.STANDARD,
            CleanAction.PAUSE, cleanMapData.getMids(), null,
            new EcoRobotResponseListener<Object>() {
              @Override
              public void onResult(Object cleanS) {
                isGetingData = false;
                LogUtil.i(TAG, "clean erea pause succuss=");
              }

              @Override
              public void onErr(int i, String s) {
                isGetingData = false;
                ereaView.setSelected(true);
                LogUtil.i(TAG, "clean pause failed=");
              }
            });
      }
    } else {
      if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.NONE
          || cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.GO_CHARGE) {
        if (isLowBattery) {
          lowBatteryToast();
        } else {
          cleanMapData.setSelectErea(true);
          if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        }
      } else {
        if (isLowBattery) {
          mActivity.showDialogTip(getString(R.string.low_battery_tips), getString(R.string.i_know_tips), null, null, null);
        } else {
          cleanMapData.setSelectErea(true);
          cleanMapData.setCustomErea(false);
          if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        }
      }
    }
  }

  /**
   * Mirrors ereaClickEvent for custom areas. During a custom clean it resumes or pauses with the
   * original custom points. Otherwise both branches of the inner check call startCustomEreaClean.
   */
  protected void customClickEvent() {
    BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_CUSTOM");
    if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.CUSTOM_EREA) {
      CleanCommond commond = new CleanCommond();
      commond.cleanType = CleanType.SPOT_AREA;
      commond.cleanSpeed = CleanSpeed.STANDARD;
      commond.p = cleanMapData.customEreaOriginalPoints;
      if (appWorkMode == AppWorkMode.CLEAN_PAUSE) {
        if (isLowBattery) {
          lowBatteryToast();
        } else {
          isGetingData = true;
          commond.cleanAction = CleanAction.RESUME;
          dr930DeviceManager.robot.Clean(commond,
              new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object cleanS) {
                  isGetingData = false;
                  LogUtil.i(TAG, "clean erea pause succuss=");
                  mActivity.clearError();
                }

                @Override
                public void onErr(int i, String s) {
                  isGetingData = false;
                  spotView.setSelected(true);
                  LogUtil.i(TAG, "clean pause failed=");
                  if (isAdded()) {
                    mActivity.parseError(i);
                  }
                }
              });
        }

      } else {
        isGetingData = true;
        commond.cleanAction = CleanAction.PAUSE;
        dr930DeviceManager.robot.Clean(commond, new EcoRobotResponseListener<Object>() {
          @Override
          public void onResult(Object cleanS) {
            isGetingData = false;
            LogUtil.i(TAG, "clean erea pause succuss=");
          }

          @Override
          public void onErr(int i, String s) {
            isGetingData = false;
            spotView.setSelected(true);
            LogUtil.i(TAG, "clean pause failed=");

          }
        });
      }

    } else {
      if (cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.NONE
          || cleanMapData.currentWorkStatus == Clean930MapData.WorkStatus.GO_CHARGE) {
        startCustomEreaClean();
      } else {
        startCustomEreaClean();
      }
    }

  }

  /**
   * Unless the battery is low, enters custom-area drawing mode and requests landscape.
   */
  private void startCustomEreaClean() {
    if (isLowBattery) {
      lowBatteryToast();
    } else {
      cleanMapData.setCustomErea(true);
      if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

    }
  }

  /**
   * The refusal depends on the mode: one toast while charging, another while going to the dock,
   * and a dialog otherwise.
   */
  private void lowBatteryToast() {
    if (appWorkMode == AppWorkMode.CHARGING) {
      Toast.makeText(mActivity, getString(R.string.low_battery_going_tips), Toast.LENGTH_LONG).show();
    } else if (appWorkMode == AppWorkMode.GOING_CHARGE) {
      Toast.makeText(mActivity, getString(R.string.low_battery_return_tips), Toast.LENGTH_LONG).show();
    } else {
      mActivity.showDialogTip(getString(R.string.low_battery_tips), getString(R.string.i_know_tips), null, null, null);
    }
  }

  /**
   * 充电动画
   */
  private AlphaAnimation alphaAnimation;

  /**
   * Shows the charging icon and, unless the level is exactly "100", blinks it. One reused
   * animation fades alpha from 0.2 to 1 over 1000 ms and reverses forever. clearBtnSelect and
   * startAutoClean hide the icon and clear the animation.
   */
  public void setChargingAnimation() {
    batteryChargingView.setVisibility(View.VISIBLE);
    if (!"100".equals(battery)) {// 满电不需要闪图标
      if (alphaAnimation == null) {
        alphaAnimation =
            new AlphaAnimation(0.2f, 1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
      }
      batteryChargingView.setAnimation(alphaAnimation);
    }
  }

  /**
   * Enables or disables a layout and every descendant, recursing into nested groups and using
   * setEnabled for leaf views. A null layout is ignored.
   */
  public void setEnable(ViewGroup layout, boolean enable) {
    if (layout == null) {
      return;
    }
    layout.setEnabled(enable);
    int size = layout.getChildCount();
    for (int i = 0; i < size; i++) {
      View tmpView = layout.getChildAt(i);
      if (tmpView != null) {
        if (tmpView instanceof ViewGroup) {
          setEnable((ViewGroup) tmpView, enable);
        } else {
          setEnabled(tmpView, enable);
        }
      }
    }

  }

  /**
   * Starts a fresh auto clean with the ripple running and the busy flag set. On success, if the
   * mode is still CHARGING, both stay on until onCleanReport stops them; otherwise they stop here.
   * On failure the button is reset, and the activity reports the error code only while the
   * fragment is attached.
   */
  private void startAutoClean() {
    goCharge.setSelected(false);
    autoRippleView.start();
    isGetingData = true;
    dr930DeviceManager.robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START,
        new EcoRobotResponseListener<Object>() {
          @Override
          public void onResult(Object cleanS) {
            if (appWorkMode != AppWorkMode.CHARGING) {
              isGetingData = false;
              autoRippleView.stop();
            }
            batteryChargingView.clearAnimation();
            batteryChargingView.setVisibility(View.GONE);
            mActivity.clearError();
          }

          @Override
          public void onErr(int i, String s) {
            isGetingData = false;
            autoRippleView.stop();
            autoClean.setSelected(false);
            if (isAdded()) {
              mActivity.parseError(i);
            }
          }
        });
  }

  /**
   * Sends the robot to its dock while the return ripple runs. The busy flag is not touched.
   */
  private void startGoChargeClean() {
    chargeRippleView.start();
    dr930DeviceManager.robot.Charge(true, new EcoRobotResponseListener<Object>() {
      @Override
      public void onResult(Object o) {
        chargeRippleView.stop();
        LogUtil.i(TAG, "回冲 success return o=" + o);
        mActivity.clearError();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "回冲 failed return s=" + s);
        chargeRippleView.stop();
        goCharge.setSelected(false);
        if (isAdded()) {
          mActivity.parseError(i);
        }
      }
    });

  }

  /**
   * 检查版本更新
   *
   */
  private void getVersion() {

    // The robot's firmware version is stored and compared as text, character by character. "2.0.0"
    // or "2.1.3" opens the blocking dialog whose only button opens a store page, and getDeviceData
    // is not reached. "1.9.9" goes on to the newest-version check. A failure shows the network
    // dialog, which closes the screen.
    dr930DeviceManager.robot.GetVersion("", new EcoRobotResponseListener<String>() {
      public void onResult(String newver) {
        cleanMapData.currentVersion = newver;
        if (cleanMapData.currentVersion.compareTo("2.0.0") >= 0) {
          showMustGotoGlAppDialog();
        } else {
          getNewVerison();
        }
      }

      public void onErr(int i, String s) {
        showTimeoutErrorDialog();
      }

    });
  }

  /**
   * Checks the newest firmware for the app's language against the robot's version. A newest
   * version at or above "2.0.0" offers the other app, and data loads only if the user ignores that
   * offer. Otherwise a differing version shows the optional prompt (unless ignored for that
   * version) or the forced one, and getDeviceData runs in both cases. A missing version or a
   * failed query just loads data.
   */
  private void getNewVerison() {
    dr930DeviceManager.robot.GetNewestFwVersion(LanguageSelectHelper.getIOTLanguage(),
        new EcoRobotResponseListener<NewVersionInfo>() {
          public void onResult(NewVersionInfo newver) {

            if (newver != null && !TextUtils.isEmpty(newver.version)) {
              if (newver.version.compareTo("2.0.0") >= 0) {
                showGotoGlobalAPPDialog();
              } else {
                String SHOW_UPDATE_KEY = SHOW_UPDATE_TIPS + newver.version;
                // 非强制升级
                if (!newver.force) {
                  boolean isShowTips = PreferenceManager
                      .getDefaultSharedPreferences(getBaseActivity()).getBoolean(SHOW_UPDATE_KEY, true);
                  if (!TextUtils.isEmpty(cleanMapData.currentVersion)
                      && !cleanMapData.currentVersion.equals(newver.version) && isShowTips) {
                    showFirmwareUpdateDialog(SHOW_UPDATE_KEY, newver);
                  }
                } else {
                  // 强制升级
                  if (!TextUtils.isEmpty(cleanMapData.currentVersion)
                      && !cleanMapData.currentVersion.equals(newver.version)) {
                    showForceUpdateDialog(newver);
                  }
                }
                getDeviceData();
              }

            } else {
              getDeviceData();
            }

          }

          public void onErr(int errno, String err) {
            getDeviceData();
          }

        });

  }

  /**
   * Cannot be dismissed. Its only button opens a store page in a new task.
   */
  private void showMustGotoGlAppDialog() {
    final Dialog myDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View myDialogView = LayoutInflater.from(mActivity).inflate(R.layout.force_upgrade_app_layout, null);
    Button btn = (Button) myDialogView.findViewById(R.id.go_to_global);
    btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obrinex.global.app"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        mActivity.startActivity(intent);
      }
    });
    myDialog.setContentView(myDialogView);
    myDialog.show();
    myDialog.setCanceledOnTouchOutside(false);
    myDialog.setCancelable(false);
  }

  /**
   * Like showMustGotoGlAppDialog, but the ignore button closes it and continues with
   * getDeviceData.
   */
  private void showGotoGlobalAPPDialog() {
    final Dialog myDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View myDialogView = LayoutInflater.from(mActivity).inflate(R.layout.global_app_download_layout, null);
    Button btn = (Button) myDialogView.findViewById(R.id.go_to_global);
    TextView btnBack = (TextView) myDialogView.findViewById(R.id.ignore_global);
    btn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obrinex.global.app"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        mActivity.startActivity(intent);
      }
    });
    btnBack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        myDialog.dismiss();
        getDeviceData();
      }
    });
    myDialog.setContentView(myDialogView);

    myDialog.show();
    myDialog.setCanceledOnTouchOutside(false);
    myDialog.setCancelable(false);
  }

  /**
   * Called after a HALTED clean state and after a queried PAUSED one. The reply goes through
   * setChargingData, which redraws the buttons.
   */
  private void getChargeState() {
    dr930DeviceManager.robot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
      @Override
      public void onResult(ChargeState state) {
        LogUtil.i(TAG, "GetChargeState success=" + state);
        setChargingData(state);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetChargeState failed=" + s);
      }
    });
  }

  /**
   * Cancels the return to the dock. A failure restarts the return ripple and shows the timeout
   * message, the message only while attached.
   */
  private void stopGoChargeClean() {
    autoRippleView.stop();
    chargeRippleView.stop();
    dr930DeviceManager.robot.Charge(false, new EcoRobotResponseListener<Object>() {
      @Override
      public void onResult(Object o) {
        goCharge.setSelected(false);
        LogUtil.i(TAG, "回冲 success return o=" + o);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "回冲 failed return s=" + s);
        chargeRippleView.start();
        if (isAdded()) {
          mActivity.responseTimeoutToast();
        }
      }
    });
  }

  /**
   * Enables one view. setEnable uses it for leaf views.
   */
  protected void setEnabled(View btn, boolean enable) {
    btn.setEnabled(enable);
  }

  /**
   * Resets every bottom button to unselected with its default image and hides the charging icon,
   * so initWorkStateUI then only marks the current state.
   */
  private void clearBtnSelect() {
    batteryChargingView.clearAnimation();
    batteryChargingView.setVisibility(View.GONE);
    autoClean.setSelected(false);
    goCharge.setSelected(false);

    ereaView.setSelected(false);
    spotView.setSelected(false);
    ereaCleanImg.setBackgroundResource(R.drawable.select_erea_930);
    autoCleanImg.setBackgroundResource(R.drawable.select_auto_930);
    spotCleanImg.setBackgroundResource(R.drawable.custom_btn_buttom);
    spotCleanImg.setSelected(false);
    autoTextView.setSelected(false);
    ereaTextView.setSelected(false);
  }

  private void getBatteryInfo() {
    // On success the level goes to initBattery, which redraws the gauge and the low-battery flag.
    // A failure only logs.
    dr930DeviceManager.robot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
      @Override
      public void onResult(String battery) {
        initBattery(battery);
        LogUtil.i(TAG, "GetBatteryInfo success=" + battery);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetBatteryInfo failed=" + s);
      }
    });
  }

  /**
   * Turns one trace batch into two drawing paths off the main thread and hands them to the map.
   */
  private class TraceProcessThread extends Thread {
    TraceInfo traceIfo;

    public TraceProcessThread(TraceInfo traceInfo) {
      this.traceIfo = traceInfo;
    }

    @Override
    public void run() {
      synchronized (traceLock) {
        processTrace();
      }
    }

    private void processTrace() {
      // An empty batch clears both drawn paths; callers already drop batches with no point list.
      // The redraw is requested 2000 ms later through UIHandler, here and at the end.
      if (traceIfo == null || traceIfo.points.size() == 0) {
        LogUtil.i("drawtrace1", "traceInfo=null");
        deebotMap.getTraceMopPath().reset();
        deebotMap.getTraceCleanPath().reset();
        UIHandler.sendEmptyMessageDelayed(0, 2000);
        return;
      }
      // The batch is stored in the shared map data and read back, so the paths are built from what
      // the map data holds.
      cleanMapData.setTraceInfo(traceIfo);
      final TraceInfo traceInfo = cleanMapData.getTraceInfo();

      TracePoint tracePoint;

      Path mopPath = new Path();
      Path cleanPath = new Path();
      for (int i = 0; i < traceInfo.points.size(); i++) {
        tracePoint = traceInfo.points.get(i);
        if (tracePoint != null) {
          // Robot coordinates become screen pixels around the view centre, with the robot's y on
          // screen x and its x on screen y. Screen y is negated because it grows downward.
          // Example: viewWidth 1000, getXY(point.y) 120, x_ 100, scale 2 gives 500 + 20 * 2 = 540.
          float x = cleanMapData.viewWidth / 2.0F + (EcoCleanGridMap.getXY(tracePoint.y) - cleanMapData.x_)
              * cleanMapData.scale;
          float y = cleanMapData.viewHeight / 2.0F - (EcoCleanGridMap.getXY(tracePoint.x) - cleanMapData.y_)
              * cleanMapData.scale;
          // The first point also moves its own path's pen, so a following lineTo starts there
          // instead of at the path's origin.
          if (i == 0) {
            if (tracePoint.type == 1) {
              mopPath.moveTo(x, y);
            } else {
              cleanPath.moveTo(x, y);
            }
          }
          LogUtil.i("drawtrace1", "tracei=" + i + "cleanMapData.viewWidth=" + cleanMapData.viewWidth +
              " cleanMapData.x_=" + cleanMapData.x_ + "cleanMapData.scale=" + cleanMapData.scale);
          // Type 1 points go to the mop path and type 0 points to the clean path. A point of the
          // same type as the last one extends the line; a change of type starts a new segment. The
          // last type is stored on the map, so it carries over between batches. Other types draw
          // nothing but still become the last type.
          if (tracePoint.type == 1 && tracePoint.type == deebotMap.getLastPointType()) {
            mopPath.lineTo(x, y);
          } else if (tracePoint.type == 1 && tracePoint.type != deebotMap.getLastPointType()) {
            mopPath.moveTo(x, y);
          } else if (tracePoint.type == 0 && tracePoint.type == deebotMap.getLastPointType()) {
            cleanPath.lineTo(x, y);
          } else if (tracePoint.type == 0 && tracePoint.type != deebotMap.getLastPointType()) {
            cleanPath.moveTo(x, y);
          }
          deebotMap.setLastPointType(tracePoint.type);
        } else {
          LogUtil.i("drawtrace1", "tracePoint==null i=" + i);
        }
      }
      // Both new paths replace the map's previous ones.
      deebotMap.setTraceMopPath(mopPath);
      deebotMap.setTraceCleanPath(cleanPath);
      UIHandler.sendEmptyMessageDelayed(0, 2000);
    }
  }

  /**
   * Its only button closes the activity.
   */
  private void showTimeoutErrorDialog() {
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.network_error),
          getString(R.string.determine), null, view -> mActivity.finish(), null);
    }
  }

  /**
   * Shows one error's detail text, unselects the auto and return buttons, and stores the dialog in
   * dialogMap under the error's value. Acknowledging it sends the ignore event and removes that
   * entry.
   */
  private void showDeviceErrorDialog(final DeviceErr deviceErr) {
    autoClean.setSelected(false);
    goCharge.setSelected(false);
    if (getActivity() != null) {
      Dialog dialog = mActivity.showDialogTip(PublicMethodUtil.getErrorBobyString(mActivity, deviceErr),
          getString(R.string.i_know_tips), null, view -> {
            BigdataManager.getInstance().sendOperate("ROBOT_ERROR_IGNORE", deviceErr.getValue());
            dialogMap.remove(deviceErr.getValue());
          }, null);
      dialogMap.put(deviceErr.getValue(), dialog);
    }

  }

  /**
   * Only BUILT changes anything here: it enables the area and custom buttons and hides the build
   * tip. onMapSt handles all other states after this call.
   */
  private void updateBtnState(MapBuildState state) {
    if (state.mapStatus == MapBuildStatus.BUILT) {
      cleanMapData.hasBuildMapDone = true;
      mapBuildTips.setVisibility(View.GONE);
      setEnabled(ereaView, true);
      setEnabled(spotView, true);
    }
  }

  /**
   * Fetches the current trace and processes it on its own thread, the same way as a pushed batch.
   */
  public void refreshTrace() {
    dr930DeviceManager.robot.RefreshTrace(new EcoRobotResponseListener<TraceInfo>() {
      @Override
      public void onResult(TraceInfo traceInfo) {
        if (traceInfo.points == null) {
          return;
        }
        LogUtil.i("traceinfo", "traceinfo size=" + traceInfo.points.size() + "traceid=" + traceInfo.traceID);
        new TraceProcessThread(traceInfo).start();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "RefreshTrace failed=" + s);
      }
    });

  }

  /**
   * Adds the virtual-wall set to the shared map data and redraws. A failure only logs.
   */
  public void refreshVWall() {
    dr930DeviceManager.robot.RefreshVWall(new EcoRobotResponseListener<MapSet>() {
      @Override
      public void onResult(MapSet mapSet) {
        LogUtil.i("mapSet", "refreshVWall successful");
        cleanMapData.addMapSet(mapSet);
        deebotMap.postInvalidate();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i("mapSet", "refreshVWall onerr=" + s);
      }
    });
  }

  /**
   * Saves the map's id for shouldShowMapChangedDialog, starts watching for map changes, and runs
   * getUnImportantData on the first success while isFirstOpen is set. MapDataTask then processes
   * the map into the shared data and the view. updateUiAfterDataChange afterwards toggles the
   * welcome text and the buttons.
   */
  public void refreshMap() {
    dr930DeviceManager.robot.RefreshMap(new EcoRobotResponseListener<MapInfo>() {
      @Override
      public void onResult(MapInfo mapInfo) {
        cleanMapData.setMapInfo(mapInfo);
        SPUtils.put(mActivity, "930mapid", mapInfo.mapId);
        dr930DeviceManager.robot.StartMonitorMapChange();
        if (mActivity.isFirstOpen) {
          getUnImportantData();
        }
        AnimationDialog.getInstance().cancle(mActivity);
        new MapDataTask(cleanMapData, deebotMap, new MapDataTask.DadaProcuceListener() {
          @Override
          public void dataCallback() {
            updateUiAfterDataChange();
          }
        }).execute();
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "refresh map error" + i);
        AnimationDialog.getInstance().cancle(mActivity);
        // Error code 103 gets its own dialog. That dialog and the generic network dialog both
        // close the screen when acknowledged.
        if (i == 103) {
          mActivity.showDialogTip(getString(R.string.robot_by_other),
              getString(R.string.i_know_tips), null, new OnClickListener() {
                @Override
                public void onClick(View view) {
                  mActivity.finish();
                }
              }, null);
        } else {
          showTimeoutErrorDialog();
        }
      }
    });

  }

  /**
   * Maps of type ST are ignored. The count of cells with value 2 is only logged. Other maps go
   * through the same processing as refreshMap, without saving the id or starting monitoring again.
   */
  public void onMapChange(MapInfo map) {
    if (map.mapType != null && map.mapType == MapType.ST) {
      return;
    }
    int ii = 0;
    for (int j = 0; j < map.width; j++) {
      for (int k = 0; k < map.height; k++) {
        if (map.buffer[j][k] == 2) {
          ii++;
        }
      }
    }
    LogUtil.i("refreshmap", "buffer=2 path3.size=" + ii);

    LogUtil.i("EcoClean930Map", "receive onMapChange called");
    cleanMapData.setMapInfo(map);
    new MapDataTask(cleanMapData, deebotMap, new MapDataTask.DadaProcuceListener() {
      @Override
      public void dataCallback() {
        updateUiAfterDataChange();
      }
    }).execute();
  }

  /**
   * Stores the level and redraws the water text only while the fragment is attached.
   */
  private void getWaterLevel() {
    dr930DeviceManager.robot.GetWaterPermeability(new EcoRobotResponseListener<Integer>() {
      @Override
      public void onResult(Integer level) {
        waterLevel = level;
        if (isAdded()) {
          updateWaterTextView();
        }
        LogUtil.i(TAG, "GetWaterPermeability success=" + waterLevel);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetWaterPermeability failed=" + s);
      }
    });
  }

  /**
   * Without map data, the welcome text shows, map management and the return button are disabled,
   * and the return ripple stops. With data, the map view appears and both are enabled.
   */
  private void updateUiAfterDataChange() {
    AnimationDialog.getInstance().cancle(mActivity);
    if (!cleanMapData.isHasData()) {
      welcomeText.setVisibility(View.VISIBLE);
      setEnabled(manageBtn, false);
      setEnable((ViewGroup) goCharge, false);
      chargeRippleView.stop();
    } else {
      mActivity.mDeebotMap.setVisibility(View.VISIBLE);
      welcomeText.setVisibility(View.GONE);
      setEnabled(manageBtn, true);
      setEnable((ViewGroup) goCharge, true);
    }
  }

  /**
   * Handled like the initial GetDevicePosition reply, but without the sleep check.
   */
  public void onRobotPosionChange(DevicePosition devicePosition) {
    if (devicePosition.isValid) {
      cleanMapData.setDevicePosition(devicePosition);
      deebotMap.postInvalidate();
    } else {
      cleanMapData.setDeeBotVisible(false);
    }
  }

  /**
   * Stores the charger position in the shared map data and redraws.
   */
  public void onRobotChargePosionChange(Position position) {
    LogUtil.i(TAG, "getCharge angle received=" + position.angle);
    cleanMapData.setChargePosition(position);
    deebotMap.postInvalidate();
  }

  /**
   * Stops any pending start ripple and clears the busy flag first, then applies the state as a
   * report.
   */
  public void onCleanReport(CleanState cleanReport) {
    LogUtil.i(TAG, "oncleanReport received" + cleanReport.type + "cleanState.stopReason=" + cleanReport.stopReason);
    autoRippleView.stop();
    isGetingData = false;
    setCleanStateData(cleanReport, true);
    // Three stop reasons get a dialog that only closes: virtual wall, not in map and no path. Any
    // other reason shows nothing.
    if (CleanStopReason.STOPPED_BY_VIRTUAL_WALL.equals(cleanReport.stopReason)) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.customs_clean_tips2),
          getString(R.string.i_know_tips), null, new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
          }, null);
    } else if (CleanStopReason.STOPPED_BY_NOT_IN_MAP.equals(cleanReport.stopReason)) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.customs_clean_tips1),
          getString(R.string.i_know_tips), null, new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
          }, null);
    } else if (CleanStopReason.STOPPED_BY_NO_PATH.equals(cleanReport.stopReason)) {
      ((BaseActivity) getActivity()).showDialogTip(getString(R.string.customs_clean_tips3),
          getString(R.string.i_know_tips), null, new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
          }, null);
    }
  }

  /**
   * Shows the current clean's area and time. The time is divided by 60 and truncated, so 150 shows
   * as 2.
   */
  public void onCleanStatistics(CleanStatistics cleanStatistics) {
    cleanEreaText.setText(String.format(getString(R.string.top_clean_erea), cleanStatistics.cleanedArea));
    int cleanTime = (int) (cleanStatistics.lastTime / 60);
    cleanTimeText.setText(String.format(getString(R.string.top_clean_time), cleanTime));
  }

  /**
   * Follows map build and relocation states. NONE clears the map and the selection buttons and
   * reloads map and trace. Recovery shows progress, reloads on success and clears the map on
   * failure. Relocation start, success and failure show progress or messages, and failures clear
   * the map. BUILDING clears map data, and BUILT reloads the area set and the map.
   */
  public void onMapSt(MapBuildState mapBuildState) {
    updateBtnState(mapBuildState);
    LogUtil.i("onMapSt", "mapBuildState=" + mapBuildState.mapStatus);
    if (mapBuildState.mapStatus == MapBuildStatus.NONE) {
      cleanMapData.hasBuildMapDone = false;
      cleanMapData.setHasData(false);
      updateUiAfterDataChange();
      cleanMapData.vWallAdd.clear();
      mActivity.getmDeebotMap().removeSleepAnimationView();
      setEnabled(ereaView, false);
      setEnabled(spotView, false);
      refreshMap();
      refreshTrace();
    } else if (mapBuildState.mapStatus == MapBuildStatus.RECOVERING) {
      status.setText(getString(R.string.recovering_map));
      getBaseActivity().showProgress(getActivity().getString(R.string.recovering_map_tips));
    } else if (mapBuildState.mapStatus == MapBuildStatus.RECOVEROK) {
      getBaseActivity().dismissProgress();
      refreshMapAndTrace();
    } else if (mapBuildState.mapStatus == MapBuildStatus.RECOVERFAIL) {
      getBaseActivity().dismissProgress();
      cleanMapData.resetMapData();
      cleanMapData.setHasData(false);
      AnimationDialog.getInstance().cancle(mActivity);
      Toast.makeText(mActivity, getString(R.string.reload_map_failed), Toast.LENGTH_LONG).show();
    } else if (mapBuildState.mapStatus == MapBuildStatus.RELOCLIFTSTART
        || mapBuildState.mapStatus == MapBuildStatus.RELOCGOCHGSTART) {
      getBaseActivity().showProgress(getActivity().getString(R.string.locating_start));
    } else if (mapBuildState.mapStatus == MapBuildStatus.RELOCLIFTOK) {
      getBaseActivity().dismissProgress();
      Toast.makeText(mActivity, getString(R.string.location_success), Toast.LENGTH_LONG).show();
    } else if (mapBuildState.mapStatus == MapBuildStatus.RELOCGOCHGOK) {
      getBaseActivity().dismissProgress();
      Toast.makeText(mActivity, getString(R.string.locating_return_success), Toast.LENGTH_LONG).show();
    } else if (mapBuildState.mapStatus == MapBuildStatus.BUILDING) {
      AnimationDialog.getInstance().cancle(mActivity);
      cleanMapData.resetMapData();
    } else if (mapBuildState.mapStatus == MapBuildStatus.BUILT) {
      AnimationDialog.getInstance().cancle(mActivity);
      dr930DeviceManager.robot.RefreshSpotArea(new EcoRobotResponseListener<MapSet>() {
        @Override
        public void onResult(MapSet mapSet) {
          mActivity.cleanMapData.setEreaMapSet(mapSet);
          mActivity.mDeebotMap.postInvalidate();
        }

        @Override
        public void onErr(int i, String s) {

        }
      });
      refreshMap();
    } else if (mapBuildState.mapStatus == MapBuildStatus.RELOCLIFTFAIL) {
      getBaseActivity().dismissProgress();
      AnimationDialog.getInstance().cancle(mActivity);
      cleanMapData.resetMapData();
      cleanMapData.setChargePosition(null);
      cleanMapData.hasBuildMapDone = false;
      setEnabled(ereaView, false);
      setEnabled(spotView, false);
      mapBuildTips.setVisibility(View.VISIBLE);
      // After a failed relocation, a dialog shows when mapBuildInfo is WITHMAP and a toast shows
      // otherwise.
      if (mapBuildState.mapBuildInfo == MapBuildInfo.WITHMAP) {
        ((BaseActivity) getActivity()).showDialogTip(getString(R.string.locating_debot_failed_content),
            getString(R.string.i_know_tips), "", new OnClickListener() {
              @Override
              public void onClick(View view) {

              }
            }, null);
      } else {
        Toast.makeText(mActivity, getString(R.string.location_failed), Toast.LENGTH_LONG).show();
      }
    } else if (mapBuildState.mapStatus == MapBuildStatus.RELOCGOCHGFAIL) {
      getBaseActivity().dismissProgress();
      cleanMapData.resetMapData();
      cleanMapData.hasBuildMapDone = false;
      setEnabled(ereaView, false);
      setEnabled(spotView, false);
      Toast.makeText(mActivity, getString(R.string.locating_return_failed), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Reloads the map, the trace and the virtual walls together.
   */
  public void refreshMapAndTrace() {
    refreshMap();
    refreshTrace();
    refreshVWall();

  }

  /**
   * Shows the reboot tips layout; it closes on its button, on back or on an outside touch.
   */
  private void showRebootDialog() {
    Dialog introduceDialog = new Dialog(mActivity, R.style.UnibotDialogStyle);
    View myDialogView = LayoutInflater.from(mActivity).inflate(R.layout.deebot_reboot_tips_layout, null);
    introduceDialog.setContentView(myDialogView);
    myDialogView.findViewById(R.id.update_btn).setOnClickListener(view -> {
      if (introduceDialog != null && introduceDialog.isShowing()) {
        introduceDialog.dismiss();
      }
    });
    introduceDialog.setCancelable(true);
    introduceDialog.setCanceledOnTouchOutside(true);
    introduceDialog.show();
  }

  /**
   * Applies the charge state first, then explains why the robot is heading to the dock.
   * LOW_BATTERY, AUTO_FINISH or SCHED_OVER, and BLOCK_START each have a toast; other reasons show
   * nothing.
   */
  public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
    LogUtil.i(TAG, "onChargeState success=" + chargeState + " ChargeGoingReason=" + reason);
    setChargingData(chargeState);

    if (reason == ChargeGoingReason.LOW_BATTERY) {
      Toast.makeText(mActivity, getString(R.string.low_battery_return_tips), Toast.LENGTH_LONG).show();
    } else if (reason == ChargeGoingReason.AUTO_FINISH || reason == ChargeGoingReason.SCHED_OVER) {
      Toast.makeText(mActivity, getString(R.string.clean_finish), Toast.LENGTH_LONG).show();
    } else if (ChargeGoingReason.BLOCK_START == reason) {
      Toast.makeText(mActivity, getString(R.string.disturb_timeup), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Shows the same message whatever the remaining time and reason.
   */
  public void onPowerOff(String remainTimeMin, PowerOffReason powerOffReason) {
    Toast.makeText(mActivity, getString(R.string.battery_power_off), Toast.LENGTH_LONG).show();

  }

  /**
   * Three schedule events get a toast; any other event shows nothing.
   */
  public void onEvent(EventType type) {
    if (type == EventType.SCHED_START_IN_CLEANING) {
      Toast.makeText(mActivity, getString(R.string.schel_task_join), Toast.LENGTH_LONG).show();
    } else if (type == EventType.SCHED_START_LOW_BATTERY) {
      Toast.makeText(mActivity, getString(R.string.schel_task_cancel_low), Toast.LENGTH_LONG).show();
    } else if (type == EventType.SCHED_START_IN_IR) {
      Toast.makeText(mActivity, getString(R.string.schel_task_cancel_ir), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * The three consumable errors that this screen adds itself and keeps across error refreshes.
   */
  private boolean isMaterralError(DeviceErr error) {
    return error == DeviceErr.DUST_CASE_EXHAUSTED ||
        error == DeviceErr.MAIN_BRUSH_EXHAUSTED || error == DeviceErr.SIDE_BRUSH_EXHAUSTED;
  }

  /**
   * "0" clears the water box flag and "1" sets it with a toast; any other value keeps it. In every
   * case the level is read again and the header redrawn.
   */
  public void onWaterBoxInfo(String info) {
    LogUtil.i(TAG, "onWaterBoxInfo push=" + info);
    if (info.equals("0")) {
      hasCleaningCloth = false;
    } else if (info.equals("1")) {
      Toast.makeText(mActivity, getString(R.string.change_tuodi), Toast.LENGTH_LONG).show();
      hasCleaningCloth = true;
    }
    cleanMapData.setTuodi(hasCleaningCloth);
    getWaterLevel();
    updateWaterView();
  }

  /**
   * Shows a dialog that only closes, and only when asked to and the fragment is attached.
   */
  public void onChargeGoingFail(boolean isShowDialog) {
    if (isShowDialog) {
      if (getActivity() != null) {
        ((BaseActivity) getActivity()).showDialogTip(
            getString(R.string.going_charge_failed), getString(R.string.i_know_tips),
            null, new OnClickListener() {
              @Override
              public void onClick(View view) {

              }
            }, null);
      }
    }
  }

  /**
   * Opens the consumables screen for this device at the given tab: 0 side brush, 1 main brush, 2
   * dust case.
   */
  private void gotoMaterialPage(int position) {
    Intent intent = new Intent();
    intent.putExtra("data", mActivity.device);
    intent.putExtra("page", position);
    intent.setClass(mActivity, ConsumableTimeActivity.class);
    startActivity(intent);
  }

  /**
   * Handled like the area-set reply in getDeviceData, including the map-changed check.
   */
  public void onMapSet(MapSet mapSet) {
    mActivity.cleanMapData.setEreaMapSet(mapSet);
    shouldShowMapChangedDialog(mapSet);
    mActivity.mDeebotMap.postInvalidate();
  }

  /**
   * Errors passed in here merge like queried ones, but may open a dialog for the error that is
   * shown.
   */
  public void onErr(ArrayList<DeviceErr> deebotError) {
    LogUtil.i(TAG, "receive GetError ");
    getErrorSuccess(true, deebotError);

  }

  public void onSleepStatus(String sleepStatus) {
    LogUtil.i(TAG, "receive onSleepStatus= " + sleepStatus);
    parseSleepDataAndUpdateUI(sleepStatus);
  }

  /**
   * Requested after each initial position reply. The answer goes through
   * parseSleepDataAndUpdateUI.
   */
  private void getSleepStatus() {
    dr930DeviceManager.robot.GetSleepStatus(new EcoRobotResponseListener<String>() {
      @Override
      public void onResult(String s) {
        LogUtil.i(TAG, "GetSleep status successful=" + s);
        parseSleepDataAndUpdateUI(s);
      }

      @Override
      public void onErr(int i, String s) {
        LogUtil.i(TAG, "GetSleep status error=" + s);
      }
    });
  }
  /**
   * Does nothing without map data. "0" and "1" set the sleep flag and any other value keeps the
   * previous one. The sleep animation view then follows the flag.
   */
  private void parseSleepDataAndUpdateUI(String sleepStatus) {
    if (!cleanMapData.isHasData()){
      return;
    }
    if ("0".equals(sleepStatus)) {
      cleanMapData.setSleep(false);
    } else if ("1".equals(sleepStatus)) {
      cleanMapData.setSleep(true);
    }
    if (cleanMapData.isSleep()) {
      deebotMap.addSleepAnimationView();
    } else {
      deebotMap.removeSleepAnimationView();
    }
  }
}
