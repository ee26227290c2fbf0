/*
 * Runs the portrait main screen for a purifier robot: it shows device status, a map of purify
 * points and an indoor/outdoor air-quality curve, and sends control commands through the shared
 * data manager. Device data arrives as broadcasts that mReceiver turns into view text, cached t*
 * strings and hasReceived* flags. While flags stay false, GetDataRecycleTask resends the matching
 * requests every 3 seconds, and LoopTask refreshes air quality, location and battery every 60
 * seconds. A progress dialog opened in onCreate closes once the key data arrives or the 30-second
 * ProcessTask fires. The t* strings go into a Bundle when the view is destroyed and are written
 * back when it is rebuilt.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.anbot.ui.singlepurification.airQualityCurvePoint;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Purify3MapFragment_PORTRAIT extends Purify3BaseFragment implements View.OnClickListener {
    private final String TAG = getClass().getName();
    /**
     * String form of the same 60000 that LOOP_DATA_TIME uses as the loop period; LoopTask passes
     * it to locationAndBarrierOn on every run.
     */
    private final String PUSH_LOCATION_AND_BARRIER_TIME = "60000";
    private final int LOOP_DATA_TIME = 60000;
    /**
     * Period in milliseconds of GetDataRecycleTask, which re-requests data that has not arrived
     * yet.
     */
    private final int GET_DATA_RECYCLE_TIME = 3000;
    /**
     * Delay in milliseconds before ProcessTask closes the progress dialog and, if key data is
     * still missing, shows the timeout toast.
     */
    private final int PROCESS_TIME = 30000;
    /**
     * Battery percentage at or below which controls are blocked with a tip and low-battery
     * counting starts; the comparisons use <=, so a reading of exactly 5 counts as low.
     */
    private final int LOW_BATTERY = 5;
    /**
     * Keys under which saveBundle stores the cached t* display strings for restoreBundle.
     */
    private final String BUNDLE_ACTION_STATE = "BUNDLE_ACTION_STATE";
    private final String BUNDLE_ACTION_SUBSTATE = "BUNDLE_ACTION_SUBSTATE";
    private final String BUNDLE_ACTION_BATTERY_POWER = "BUNDLE_ACTION_BATTERY_POWER";
    private final String BUNDLE_ACTION_PM_2_5 = "BUNDLE_ACTION_PM_2_5";
    private final String BUNDLE_ACTION_PM_2_5_LEVEL = "BUNDLE_ACTION_PM_2_5_LEVEL";
    private final String BUNDLE_ACTION_FILTER_LIFE = "BUNDLE_ACTION_FILTER_LIFE";
    private final String BUNDLE_ACTION_BATTERY_TIP = "BUNDLE_ACTION_BATTERY_TIP";
    /**
     * Receipt flags: mReceiver sets them, recycleGetData clears them, and GetDataRecycleTask polls
     * them to decide which requests to resend and when to stop.
     */
    private boolean hasReceivedBattery;
    private boolean hasReceivedFilterLifeSpan;
    private boolean hasReceivedAirCleanState;
    private boolean hasReceivedMapLines;
    private boolean hasReceivedAirCleanPoints;
    private boolean hasReceivedChargeState;
    private boolean hasReceivedCleanTime;
    private boolean hasReceivedDisturbState;
    private boolean hasReceivedAirQualityHistory;
    /**
     * Set once the seven key flags are all true and never cleared; ProcessTask reads it to decide
     * whether to show the timeout toast.
     */
    private boolean hasReceivedKeyData;
    private ECOActionBar mECOActionBar;
    private TextView tvAirFilterLifespan;
    private TextView tvManagerPurifyPoint;
    private TextView tvState;
    private TextView tvSubState;
    private TextView tvPm2_5;
    private TextView tvBattery;
    private TextView tvBatteryTip;
    private TextView tvPm2_5Level;
    private ImageView ivTiming;
    private ImageView ivNoDisturb;
    private ImageView ivAdapter;
    private ImageView ivBottomDot;
    private ImageButton ibControllerSmall;
    private Button btnBuildMap;
    private RequestQueue mQueue;
    private Handler mHandler;
    private AirPurifierCommand air;
    /**
     * Each pool has one thread: LoopPool runs LoopTask, DataPool runs the polling task, and
     * ProcessPool runs the single delayed ProcessTask.
     */
    private ScheduledExecutorService LoopPool;
    private ScheduledExecutorService DataPool;
    private ScheduledExecutorService ProcessPool;
    private AnimationDrawable animation;
    /**
     * Filled with five empty points in onActivityCreated.
     */
    private airQualityCurvePoint[] airQualityCurvePurifyArray = new airQualityCurvePoint[5];
    /**
     * Replaced by the data manager's list on each clean-points broadcast; its size decides which
     * map button is shown and whether the timing icon can appear.
     */
    private ArrayList<Point> purifyPointArray = new ArrayList<Point>();
    private ArrayList<CleanScheduleInfo> schdules = new ArrayList<CleanScheduleInfo>();
    /**
     * Stays null until the first onDestroyView; it is kept only in this field and is never written
     * to the instance-state Bundle.
     */
    private Bundle saveBundle;
    private ImageView ivBatteryChargeState;
    /**
     * Last texts shown for state, sub-state, battery, PM2.5, level, filter life and battery tip,
     * kept so saveBundle can copy them.
     */
    private String tState = "";
    private String tSubState = "";
    private String tBatteryPower = "";
    private String tPm2_5 = "";
    private String tPm2_5_level = "";
    private String tFilterLife = "";
    private String tBatteryTip = "";
    /**
     * One task instance is reused by every DataPool schedule, so its run counter carries over
     * between schedules until it reaches the limit and resets.
     */
    private GetDataRecycleTask mGetDataRecycleTask = new GetDataRecycleTask();
    /**
     * -1 while the battery is above LOW_BATTERY; each low reading adds one, and the delayed tip is
     * scheduled only when the count reaches 0, which is the first low reading.
     */
    private int LowBatteryLimitNum = -1;
    private boolean isChooseResetMap;
    /**
     * Last parsed battery percentage; it starts at 0, so before any battery broadcast arrives
     * every low-battery check treats the robot as low.
     */
    private int BatteryPower;
    private Purify3MapView P3MView;
    private Purify3DataManager mDataManager;
    private Purify3DataManager.PurifyState mPurifyState;
    private Purify3DataManager.ChargeState mChargeState;
    private Purify3ViewPage1Fragment mViewPage1Fragment;
    private CurtainView curtainView;
    private AirQualityCurve curve;
    private RelativeLayout rlTitleContent;

    /**
     * Takes the data manager, its current purify and charge states and the controller callback
     * hookup from the host activity, then starts the loading phase. Everything after the
     * instanceof block uses mDataManager, so the activity must provide it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        air = new AirPurifierCommand();
        if (getActivity() instanceof Purify3Callback) {
            mDataManager = ((Purify3Activity)getActivity()).getDataManager();
            mPurifyState = mDataManager.getPurifyState();
            mChargeState = mDataManager.getChargeState();
            ((Purify3Activity)getActivity()).setControllerCallback(controllerCallback);
        }
        // Stores a default wind power of "80" only when none is saved; the wire-charging dialog
        // later reads this preference for setPointPurify.
        if (TextUtils.isEmpty(GlobalApplication.instance().getPreference("PURIFY3_WIND_POWER"))) {
            GlobalApplication.instance().setPreference("PURIFY3_WIND_POWER", "80");
        }
        // Stops any map building before the screen loads, then shows the progress dialog that
        // GetDataRecycleTask or ProcessTask closes.
        mDataManager.sendCommand(air.stopBuildMap());
        AnimationDialog.getInstance().showProgress(getActivity());
        ProcessPool = Executors.newScheduledThreadPool(1);
        ProcessPool.schedule(new ProcessTask(), PROCESS_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Registers the receiver here and unregisters it in onDestroyView, so broadcasts are handled
     * only while the view exists. Japanese gets its own layout variant; every other language uses
     * the default one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerReceiver();
        View v;
        if (LanguageSelectHelper.getLangueType().equals("jp"))
            v = inflater.inflate(R.layout.fragment_purify3_map_portrait_jp, null);
        else
            v = inflater.inflate(R.layout.fragment_purify3_map_portrait, null);
        return v;
    }

    /**
     * Finds widgets through the activity rather than the fragment view, builds the curve and the
     * two-page pager, sends the phone's time, starts the 60-second loop and finally restores
     * cached texts. Because restoreBundle runs last, saved texts replace the layout defaults until
     * fresh broadcasts arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        P3MView = (Purify3MapView) getActivity().findViewById(R.id.map_view);
        P3MView.setPurify3DataManager(mDataManager);
        mECOActionBar = (ECOActionBar) getActivity().findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getResources().getString(R.string.main_title));
        mECOActionBar.setLeftImage(R.drawable.purify3_liebiao, this);
        mECOActionBar.addRightButton(R.drawable.purify3_genduo, com.airbnb.lottie.R.id.add, this);
        tvManagerPurifyPoint = (TextView) getActivity().findViewById(R.id.manager_purify_point);
        tvManagerPurifyPoint.setOnClickListener(this);
        tvManagerPurifyPoint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvManagerPurifyPoint.getPaint().setAntiAlias(true);
        rlTitleContent = (RelativeLayout) getActivity().findViewById(R.id.title_content);
        curtainView = (CurtainView) getActivity().findViewById(R.id.purify3_curtainview);
        RelativeLayout content_charp = (RelativeLayout) curtainView.findViewById(R.id.purify3_content_charp);
        curve = new AirQualityCurve(getActivity());
        int windowDensity = DensityUtil.getWindowDensity(getActivity());
        // The curve size scales with window density: at density 320 it is 2480 * 320 / 320 = 2480
        // px wide and 240 * 320 / 160 = 480 px high; at 160 it is 1240 by 240.
        RelativeLayout.LayoutParams curveParms =new RelativeLayout.LayoutParams(2480 * windowDensity / 320,
                    240 * windowDensity / 160);
        content_charp.addView(curve, curveParms);
        tvAirFilterLifespan = (TextView) getActivity().findViewById(R.id.airFilterLifespan);
        tvState = (TextView) getActivity().findViewById(R.id.state);
        tvSubState = (TextView) getActivity().findViewById(R.id.sub_state);
        tvPm2_5 = (TextView) getActivity().findViewById(R.id.pm2_5);
        tvBattery = (TextView) getActivity().findViewById(R.id.battery);
        tvBatteryTip = (TextView) getActivity().findViewById(R.id.battery_tip);
        tvPm2_5Level = (TextView) getActivity().findViewById(R.id.pm2_5_level);
        ivTiming = (ImageView) getActivity().findViewById(R.id.timing);
        ivNoDisturb = (ImageView) getActivity().findViewById(R.id.no_disturb);
        ivAdapter = (ImageView) getActivity().findViewById(R.id.adapter);
        ivBottomDot = (ImageView) getActivity().findViewById(R.id.bottom_dot);
        ibControllerSmall = (ImageButton) getActivity().findViewById(R.id.controller_small);
        ibControllerSmall.setOnClickListener(this);
        btnBuildMap = (Button) getActivity().findViewById(R.id.build_map);
        btnBuildMap.setOnClickListener(this);
        ivBatteryChargeState = (ImageView) getActivity().findViewById(R.id.battery_charge);
        ivBatteryChargeState.setBackgroundResource(R.drawable.battery_charge_state_anim);
        animation = (AnimationDrawable) ivBatteryChargeState.getBackground();
        List<Fragment> fragments = new ArrayList<Fragment>();
        mViewPage1Fragment = new Purify3ViewPage1Fragment();
        fragments.add(mViewPage1Fragment);
        fragments.add(new Purify3ViewPage2Fragment());
        FragAdapter adapter = new FragAdapter(getChildFragmentManager(), fragments);

        ViewPager vp = (ViewPager) getActivity().findViewById(R.id.viewpager);
        vp.setOnPageChangeListener(VPListener);
        vp.setAdapter(adapter);
        // Sets the purify-point link colour from the states cached in onCreate, before any
        // broadcast has arrived.
        checkWorkState(mPurifyState, mChargeState);
        for (int i = 0; i < airQualityCurvePurifyArray.length; i++) {
            airQualityCurvePurifyArray[i] = new airQualityCurvePoint();
        }
        setDataAndTime();
        LoopPool = Executors.newScheduledThreadPool(1);
        // The initial delay is 0, so the first air-quality, location and battery requests go out
        // at once and then every 60 seconds.
        LoopPool.scheduleAtFixedRate(new LoopTask(), 0, LOOP_DATA_TIME, TimeUnit.MILLISECONDS);
        restoreBundle();
    }

    /**
     * Every resume clears the receipt flags, restarts polling and re-requests the outdoor PM2.5
     * history, so data is refreshed after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        recycleGetData();
        getPurifyHistory();
    }

    /**
     * Unregisters first so no broadcast changes the t* fields afterwards, stops all three pools,
     * then snapshots the t* fields. DataPool is the one created in onResume.
     */
    @Override
    public void onDestroyView() {
        unregisterReceiver();
        LoopPool.shutdownNow();
        if (!DataPool.isShutdown())
            DataPool.shutdownNow();
        if (!ProcessPool.isShutdown())
            ProcessPool.shutdownNow();
        saveBundle();
        super.onDestroyView();
    }

    /**
     * Drops pending messages, including the delayed low-battery tip, and finishes the host
     * activity, so destroying this fragment closes the whole screen.
     */
    @Override
    public void onDestroy() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        getActivity().finish();
        super.onDestroy();
    }

    /**
     * Copies the cached display strings into a fresh Bundle, replacing any earlier snapshot.
     */
    private void saveBundle() {
        saveBundle = new Bundle();
        saveBundle.putString(BUNDLE_ACTION_STATE, tState);
        saveBundle.putString(BUNDLE_ACTION_SUBSTATE, tSubState);
        saveBundle.putString(BUNDLE_ACTION_BATTERY_POWER, tBatteryPower);
        saveBundle.putString(BUNDLE_ACTION_PM_2_5, tPm2_5);
        saveBundle.putString(BUNDLE_ACTION_PM_2_5_LEVEL, tPm2_5_level);
        saveBundle.putString(BUNDLE_ACTION_FILTER_LIFE, tFilterLife);
        saveBundle.putString(BUNDLE_ACTION_BATTERY_TIP, tBatteryTip);
    }

    /**
     * Writes the snapshot back into the views. The battery value gets a percent sign only when it
     * is non-empty: "45" becomes "45%" and "" stays "".
     */
    private void restoreBundle() {
        if (saveBundle != null) {
            tvSubState.setText(saveBundle.getString(BUNDLE_ACTION_SUBSTATE));
            tvState.setText(saveBundle.getString(BUNDLE_ACTION_STATE));
            tvBattery.setText(TextUtils.isEmpty(saveBundle.getString(BUNDLE_ACTION_BATTERY_POWER)) ? ""
                    : saveBundle.getString(BUNDLE_ACTION_BATTERY_POWER) + "%");
            tvPm2_5.setText(saveBundle.getString(BUNDLE_ACTION_PM_2_5));
            tvPm2_5Level.setText(saveBundle.getString(BUNDLE_ACTION_PM_2_5_LEVEL));
            tvAirFilterLifespan.setText(saveBundle.getString(BUNDLE_ACTION_FILTER_LIFE));
            tvBatteryTip.setText(saveBundle.getString(BUNDLE_ACTION_BATTERY_TIP));
        }
    }

    /**
     * Levels 0, 1 and 2 pick the excellent, good and poor title backgrounds; any other value
     * leaves the background as it is but is still passed to the curtain view.
     */
    private void changeBackground(int level) {
        switch (level) {
            case 0:
                rlTitleContent.setBackgroundResource(R.drawable.purify3_main_bg_excellent);
                break;
            case 1:
                rlTitleContent.setBackgroundResource(R.drawable.purify3_main_bg_good);
                break;
            case 2:
                rlTitleContent.setBackgroundResource(R.drawable.purify3_main_bg_poor);
                break;
        }
        curtainView.UpdateBackgroundColor(level);
    }

    /**
     * Routes clicks: back, the more screen with the robot jid (request code 0), the small
     * controller, the purify-point manager and map building. The last two are also refused while
     * wire charging, after a tip is shown.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getActivity().onBackPressed();
        } else if (id == com.airbnb.lottie.R.id.add) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), Purify3MoreActivity.class);
            intent.putExtra("jid", mDataManager.getJid());
            getActivity().startActivityForResult(intent, 0);
        } else if (id == R.id.controller_small) {
            if (!checkLowBattery())
                return;
            onSmallControllerClicked();
        } else if (id == R.id.manager_purify_point) {
            if (!checkLowBattery())
                return;
            if (checkWireChargingState())
                return;
            onManagerPurifyPointClicked();
        } else if (id == R.id.build_map) {
            if (!checkLowBattery())
                return;
            if (checkWireChargingState())
                return;
            // Marks add-purify-point mode before starting map building, then switches to landscape
            // for the build screen.
            mDataManager.setAddPurifyPointState(true);
            mDataManager.sendCommand(air.startBuildMap());
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The action strings must match mReceiver's checks exactly, including the mixed-case
     * "AIR_ClEAN_REPORT".
     */
    private void registerReceiver() {
        IntentFilter IF = new IntentFilter();
        IF.addAction("BROADCAST_RECEIVE_MAP_LINE");
        IF.addAction("BROADCAST_RECEIVE_POSITION");
        IF.addAction("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");
        IF.addAction("BROADCAST_RECEIVE_AIR_FILTER_LIFE_SPAN");
        IF.addAction("BROADCAST_RECEIVE_BATTERY");
        IF.addAction("BROADCAST_RECEIVE_AIR_QUALITY");
        IF.addAction("BROADCAST_RECEIVE_AIR_CLEAN_POINTS");
        IF.addAction("BROADCAST_RECEIVE_CHARGE_STATE");
        IF.addAction("BROADCAST_RECEIVE_PURIFY_HISTORY");
        IF.addAction("BROADCAST_RECEIVE_SCHEDULE_LIST");
        IF.addAction("BROADCAST_RECEIVE_ISUNDISTURB");
        getActivity().registerReceiver(mReceiver, IF);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Handles device broadcasts on the main thread: each action sets its receipt flag (position
     * and air quality have none), reads values from the intent or the data manager, and updates
     * views and cached texts.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The lines are drawn by the map view from the data manager given to it in
            // onActivityCreated; this branch only marks receipt and forces a redraw.
            if (intent.getAction().equals("BROADCAST_RECEIVE_MAP_LINE")) {
                hasReceivedMapLines = true;
                P3MView.invalidate();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_POSITION")) {
                P3MView.drawRobot();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_ClEAN_REPORT")) {
                hasReceivedAirCleanState = true;
                // Maps fan power to a sub-state label: 0 to 30 is mute, 31 to 60 normal, above 60
                // strong, so "45" gives normal. A non-numeric value makes parseInt throw.
                String power = intent.getStringExtra("EXTRA_AIR_POWER");
                if (!TextUtils.isEmpty(power)) {
                    int i = Integer.parseInt(power);
                    if (i <= 30) {
                        tSubState = getString(R.string.air_level_mute);
                    } else if (i <= 60 && i > 30) {
                        tSubState = getString(R.string.air_level_normal);
                    } else if (i > 60) {
                        tSubState = getString(R.string.air_level_strong);
                    }
                }
                // STOP and CONTROLLING overwrite the power label; SPOT and AUTO_PURIFY keep it.
                // STOP uses the charge state cached from the last charge broadcast, so a stopped
                // robot returning to charge shows the back-charge texts.
                mPurifyState = mDataManager.getPurifyState();
                switch (mPurifyState) {
                    case STOP:
                        if (mChargeState == Purify3DataManager.ChargeState.BACK_CHARGE) {
                            tState = getString(R.string.purify3_charge_state_back_charge);
                            tSubState = getString(R.string.back_charge_ing);
                        }else {
                            tState = getString(R.string.purify3_work_state_stop);
                            tSubState = getString(R.string.work_state);
                        }
                        break;
                    case CONTROLLING:
                        tState = getString(R.string.state_controlling);
                        tSubState = getString(R.string.work_state);
                        break;
                    case SPOT:
                        tState = getString(R.string.purify3_work_state_spot);
                        break;
                    case AUTO_PURIFY:
                        tState = getString(R.string.purify3_work_state_multi_point);
                        break;
                }
                checkWorkState(mPurifyState, mChargeState);
                tvState.setText(tState);
                tvSubState.setText(tSubState);
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_FILTER_LIFE_SPAN")) {
                // The flag is set even for an empty value; in that case the empty value is cached
                // but the view keeps its previous text.
                hasReceivedFilterLifeSpan = true;
                tFilterLife = intent.getStringExtra("EXTRA_FILTER_LIFE");
                if (TextUtils.isEmpty(tFilterLife))
                    return;
                tvAirFilterLifespan.setText(tFilterLife);
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_BATTERY")) {
                hasReceivedBattery = true;
                tBatteryPower = intent.getStringExtra("EXTRA_BATTERY_POWER");
                if (TextUtils.isEmpty(tBatteryPower))
                    return;
                BatteryPower = Integer.parseInt(tBatteryPower);
                tvBattery.setText(tBatteryPower + "%");
                // Count low-battery reports so the tip is shown only on the first one
                if (Integer.parseInt(tBatteryPower) <= LOW_BATTERY)
                    LowBatteryLimitNum++;
                else
                    LowBatteryLimitNum = -1;
                if (LowBatteryLimitNum == 0) {
                    mHandler = new Handler();
                    // After 7 seconds the tip appears only if the robot is not charging by then,
                    // since the charge state is read when the runnable runs.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mChargeState != Purify3DataManager.ChargeState.WIRE_CHARGING
                                    && mChargeState != Purify3DataManager.ChargeState.CHARGING) {

                                Purify3Utils.showDialogTip(getActivity(),
                                        getResources().getString(R.string.tip_auto_back_charge_low_battery),
                                        getResources().getString(R.string.i_know),
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // On confirm, an open controller is hidden and spot
                                                // or multi-point purifying is stopped before the
                                                // return-to-charge command is sent, which happens
                                                // for every state.
                                                if (mPurifyState == Purify3DataManager.PurifyState.CONTROLLING) {
                                                    ((Purify3Activity)getActivity()).hideController();
                                                } else if (mPurifyState == Purify3DataManager.PurifyState.SPOT
                                                        || mPurifyState == Purify3DataManager.PurifyState.AUTO_PURIFY) {
                                                    mDataManager.sendCommand(air.stopAutoPurify());
                                                }
                                                mDataManager.sendCommand(air.controlCharge());
                                            }
                                        },
                                        null);
                            }
                        }
                    }, 7000);
                }
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_QUALITY")) {
                // No receipt flag is set here. The level text is cleared before the empty check,
                // so an empty PM2.5 value also leaves an empty level in the cache.
                tPm2_5 = mDataManager.getPM2_5();
                tPm2_5_level = "";
                if (TextUtils.isEmpty(tPm2_5))
                    return;
                int mPM2_5_level = mDataManager.getPM2_5Level();
                // Each known level joins a fixed prefix with its label; other levels leave the
                // label empty but still reach changeBackground.
                switch (mPM2_5_level) {
                    case 0:
                        tPm2_5_level = getString(R.string.tip_pm_2_5_level) + getString(R.string.pm2_5_level_high);
                        break;
                    case 1:
                        tPm2_5_level = getString(R.string.tip_pm_2_5_level) + getString(R.string.pm2_5_level_normal);
                        break;
                    case 2:
                        tPm2_5_level = getString(R.string.tip_pm_2_5_level) + getString(R.string.pm2_5_level_low);
                        break;
                }
                tvPm2_5.setText(tPm2_5);
                tvPm2_5Level.setText(tPm2_5_level);
                changeBackground(mPM2_5_level);
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_CLEAN_POINTS")) {
                hasReceivedAirCleanPoints = true;
                // Finishes a map reset: once resetMap has run and the next report has no points,
                // the stored path is cleared and map building is offered again.
                purifyPointArray = mDataManager.getPurifyPointArray();
                if (isChooseResetMap && purifyPointArray.size() == 0) {
                    isChooseResetMap = false;
                    mDataManager.setPurifyPath(new ArrayList<>());
                    btnBuildMap.setVisibility(View.VISIBLE);
                    tvManagerPurifyPoint.setVisibility(View.GONE);
                }
                // The map view draws the purify path only with two or more points.
                if (purifyPointArray.size() <= 1)
                    P3MView.setDrawState(false);
                else
                    P3MView.setDrawState(true);
                // Trace: a report with exactly one point makes checkPurifyPointNum call resetMap,
                // and the following empty report is handled by the block above.
                checkPurifyPointNum();
                P3MView.invalidate();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_CHARGE_STATE")) {
                hasReceivedChargeState = true;
                mChargeState = mDataManager.getChargeState();
                // IDLE and CHARGING change the state texts only when purifying is stopped;
                // BACK_CHARGE always does. The adapter icon is shown only for WIRE_CHARGING.
                switch (mChargeState) {
                    case IDLE:
                        if (mPurifyState == Purify3DataManager.PurifyState.STOP) {
                            tState = getString(R.string.purify3_work_state_stop);
                            tSubState = getString(R.string.work_state);
                        }
                        tBatteryTip = getString(R.string.battery_remain);
                        stopBatteryChargeAnim();
                        hideAdapter();
                        break;
                    case BACK_CHARGE:
                        tState = getString(R.string.purify3_charge_state_back_charge);
                        tSubState = getString(R.string.back_charge_ing);
                        tBatteryTip = getString(R.string.battery_remain);
                        stopBatteryChargeAnim();
                        hideAdapter();
                        break;
                    case CHARGING:
                        if (mPurifyState == Purify3DataManager.PurifyState.STOP) {
                            tState = getString(R.string.purify3_work_state_stop);
                            tSubState = getString(R.string.work_state);
                        }
                        tBatteryTip = getString(R.string.purify3_charge_state_charging);
                        startBatteryChargeAnim();
                        hideAdapter();
                        break;
                    case WIRE_CHARGING:
                        // A wire connected during multi-point purifying raises a dialog whose
                        // confirm stops it and starts point purifying with the stored wind power.
                        if (mPurifyState == Purify3DataManager.PurifyState.AUTO_PURIFY) {
                            Purify3Utils.showDialogTip(getActivity(),
                                    getResources().getString(R.string.tip_autoing_adapter),
                                    getResources().getString(R.string.i_know),
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDataManager.sendCommand(air.stopAutoPurify());
                                            mDataManager.sendCommand(air.setPointPurify(GlobalApplication.instance().getPreference("PURIFY3_WIND_POWER"), true));
                                        }
                                    }, null);
                        }
                        tBatteryTip = getString(R.string.purify3_charge_state_charging);
                        startBatteryChargeAnim();
                        showAdapter();
                        break;
                }
                // Re-checks the purify-point link with the new charge state and the purify state
                // cached from the last clean report.
                checkWorkState(mPurifyState, mChargeState);
                tvBatteryTip.setText(tBatteryTip);
                tvState.setText(tState);
                tvSubState.setText(tSubState);
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_PURIFY_HISTORY")) {
                hasReceivedAirQualityHistory = true;
                // Passes the data manager's indoor history to showPM25History.
                showPM25History(mDataManager.getAirQualityCurvePurifyArray());
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_SCHEDULE_LIST")) {
                hasReceivedCleanTime = true;
                schdules = mDataManager.getSchdules();
                // The timing icon is shown only when schedules exist, the map has two or more
                // points, and at least one schedule is on; the loop stops at the first enabled
                // one, so i equal to the size means none are on.
                if (schdules.size() == 0) {
                    ivTiming.setVisibility(View.GONE);
                } else if (purifyPointArray.size() > 1) {
                    int i = 0;
                    while (i < schdules.size() && !schdules.get(i).isOn()) {
                        i++;
                    }
                    if (i == schdules.size()) {
                        ivTiming.setVisibility(View.GONE);
                    } else {
                        ivTiming.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivTiming.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_ISUNDISTURB")) {
                hasReceivedDisturbState = true;
                if (mDataManager.isBlockTimeOn()) {
                    ivNoDisturb.setVisibility(View.VISIBLE);
                } else {
                    ivNoDisturb.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Requests outdoor PM2.5 data for this robot and hands the parsed result to the curve.
     */
    private void getPurifyHistory() {
        mQueue = GlobalApplication.instance().getmQueue();
        JSONObject jsonObject = new JSONObject();
        String robotNo = "";
        // The robot number is the jid text before the first "@", so "abc@host" gives "abc"; an
        // empty jid sends an empty RobotNo.
        if (!TextUtils.isEmpty(mDataManager.getJid())) {
            String[] jidParts = mDataManager.getJid().split("@");
            if (jidParts != null) {
                robotNo = jidParts[0];
            }
        }
        try {
            jsonObject.put("RobotNo", robotNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkThread.getInstance().commitjsonObject(getActivity() ,mQueue , Request.Method.POST, "https://app.example/ESTIntEd/ESTCloud_Weather", jsonObject.toString(),false, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String response) {
                Log.d(TAG, "Receive PM2.5 outside data : " + response.toString());
                // Gson maps the response onto Pm25DataList. The curve redraws only when both the
                // indoor array and the outdoor list are present, so whichever of this callback and
                // showPM25History finishes second triggers the draw.
                Gson mGson = new Gson();
                final Pm25DataList pm25DataList = mGson.fromJson(response.toString(),Pm25DataList.class);
                curve.setPm25DataList(pm25DataList);
                if (curve.getAirQualityCurvePurifyArray() != null && curve.getPm25DataList() != null) {
                    curve.invalidate();
                }
            }

            // Failures are ignored, and the curve keeps whatever list it had.
            @Override
            public void fail(String error) {

            }
        });
    }

    /**
     * Sets each point's horizontalDistance from the window width and gives the array to the curve;
     * a null array changes nothing.
     */
    private void showPM25History(final airQualityCurvePoint[] airQualityCurvePoint) {
        if (airQualityCurvePoint == null)
            return;
        for (int i = 0; i < airQualityCurvePoint.length; i++) {
            int borderWidth = 20;
            int distanceWidth = 120;
            int total = DensityUtil.getWindowWidth(getActivity()) - borderWidth * 5;
            int singleWidth = total / 5;
            // Trace for a 1080 px window: total = 1080 - 100 = 980 and singleWidth = 196, so
            // points 0 to 4 sit at 120, 316, 512, 708 and 904. The formula always splits the width
            // into five, whatever the array length.
            airQualityCurvePoint[i].horizontalDistance = ((i == 0) ? distanceWidth : (i * singleWidth + borderWidth * 6));
        }
        curve.setAirQualityCurvePurifyArray(airQualityCurvePoint);
        if (curve.getAirQualityCurvePurifyArray() != null
                && curve.getPm25DataList() != null) {
            curve.invalidate();
        }
    }

    /**
     * Runs on LoopPool's thread, first at once and then every 60 seconds until onDestroyView stops
     * the pool.
     */
    private class LoopTask implements Runnable {

        @Override
        public void run() {
            mDataManager.sendCommand(air.airQuality());
            mDataManager.sendCommand(air.locationAndBarrierOn(PUSH_LOCATION_AND_BARRIER_TIME));
            mDataManager.sendCommand(air.batteryInfo());
        }
    }

    /**
     * Clears the nine receipt flags, but not hasReceivedKeyData, and replaces any running DataPool
     * with a new one polling every 3 seconds from now.
     */
    private void recycleGetData() {
        hasReceivedBattery = false;
        hasReceivedFilterLifeSpan = false;
        hasReceivedAirCleanState = false;
        hasReceivedMapLines = false;
        hasReceivedAirCleanPoints = false;
        hasReceivedChargeState = false;
        hasReceivedCleanTime = false;
        hasReceivedDisturbState = false;
        hasReceivedAirQualityHistory = false;
        if (DataPool != null && !DataPool.isShutdown())
            DataPool.shutdownNow();
        DataPool = Executors.newScheduledThreadPool(1);
        DataPool.scheduleAtFixedRate(mGetDataRecycleTask, 0, GET_DATA_RECYCLE_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Each run resends one request for every flag still false; it stops the pool once all nine
     * flags are true or the run limit is passed.
     */
    private class GetDataRecycleTask implements Runnable {
        final int RECYCLE_LIMIT_NUM = 20;
        int recentNum = 0;

        @Override
        public void run() {
            // The post-increment lets runs with counts 0 to 20 do work, so the 22nd run resets the
            // counter and stops polling.
            if (recentNum++ > RECYCLE_LIMIT_NUM) {
                Log.i(TAG, "Limit num is reach, Close task");
                recentNum = 0;
                DataPool.shutdownNow();
                return;
            }
            // The seven key flags leave out schedules and do-not-disturb; once they are all true
            // the dialog is closed and ProcessTask is cancelled, so no timeout toast appears.
            if (hasReceivedBattery && hasReceivedFilterLifeSpan && hasReceivedAirCleanState && hasReceivedMapLines
                    && hasReceivedAirCleanPoints && hasReceivedChargeState && hasReceivedAirQualityHistory) {
                Log.i(TAG, "Has received key data");
                hasReceivedKeyData = true;
                AnimationDialog.getInstance().cancle(getActivity());
                if (!ProcessPool.isShutdown())
                    ProcessPool.shutdownNow();
            }
            if (hasReceivedBattery && hasReceivedFilterLifeSpan && hasReceivedAirCleanState && hasReceivedMapLines
                    && hasReceivedAirCleanPoints && hasReceivedChargeState && hasReceivedCleanTime &&
                    hasReceivedDisturbState && hasReceivedAirQualityHistory) {
                Log.i(TAG, "All data has received");
                DataPool.shutdownNow();
                return;
            }
            if (!hasReceivedBattery) {
                Log.i(TAG, "Get Battery");
                mDataManager.sendCommand(air.batteryInfo());
            }
            if (!hasReceivedFilterLifeSpan) {
                Log.i(TAG, "Get Life Span");
                mDataManager.sendCommand(air.filterlifespan());
            }
            if (!hasReceivedAirCleanState) {
                Log.i(TAG, "Get Air Clean State");
                mDataManager.sendCommand(air.getAirCleanStat());
            }
            if (!hasReceivedMapLines) {
                Log.i(TAG, "Get Map Lines");
                mDataManager.sendCommand(air.getMap("Lines"));
            }
            if (!hasReceivedAirCleanPoints) {
                Log.i(TAG, "Get Clean Points");
                mDataManager.sendCommand(air.getairCleanPoints());
            }
            if (!hasReceivedChargeState) {
                Log.i(TAG, "Get Charge State");
                mDataManager.sendCommand(air.getChargeState());
            }
            if (!hasReceivedCleanTime) {
                Log.i(TAG, "Get Charge Time");
                mDataManager.sendCommand(air.getCleanTime());
            }
            if (!hasReceivedDisturbState) {
                Log.i(TAG, "Get Disturb State");
                mDataManager.sendCommand(air.getBlockTimeState());
            }
            if (!hasReceivedAirQualityHistory) {
                mDataManager.sendCommand(air.getAirQualityHistory());
            }
        }
    }

    /**
     * Two or more points show the purify-point manager; exactly one point clears the whole map
     * through resetMap; none shows the build-map button.
     */
    private void checkPurifyPointNum() {
        if (purifyPointArray.size() > 1) {
            btnBuildMap.setVisibility(View.GONE);
            tvManagerPurifyPoint.setVisibility(View.VISIBLE);
        } else if (purifyPointArray.size() == 1) {
            resetMap();
        } else {
            btnBuildMap.setVisibility(View.VISIBLE);
            tvManagerPurifyPoint.setVisibility(View.GONE);
        }
    }

    /**
     * The flag marks the request so the clean-points handler can finish the reset when the empty
     * point list comes back.
     */
    private void resetMap() {
        isChooseResetMap = true;
        mDataManager.sendCommand(air.clearMap("all"));
    }

    /**
     * The parameters shadow the fields of the same names. The manager link is blue and clickable
     * only when stopped and charging, idle or wire charging; back-charging or any running state
     * greys it out, and a null state leaves it unchanged.
     */
    private void checkWorkState(Purify3DataManager.PurifyState mPurifyState, Purify3DataManager.ChargeState mChargeState) {
        if (mPurifyState == null || mChargeState == null)
            return;
        if (mPurifyState == Purify3DataManager.PurifyState.STOP
                && (mChargeState == Purify3DataManager.ChargeState.CHARGING
                || mChargeState == Purify3DataManager.ChargeState.IDLE
                || mChargeState == Purify3DataManager.ChargeState.WIRE_CHARGING)) {
            tvManagerPurifyPoint.setTextColor(getResources().getColor(R.color.blue_005eb8));
            tvManagerPurifyPoint.setClickable(true);
        } else {
            tvManagerPurifyPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
            tvManagerPurifyPoint.setClickable(false);
        }
    }

    /**
     * Unlike the build-map button, this path starts map building without setting add-purify-point
     * mode.
     */
    private void onManagerPurifyPointClicked() {
        if (BatteryPower > LOW_BATTERY) {
            mDataManager.sendCommand(air.startBuildMap());
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Purify3Utils.showDialogTip(getActivity(),
                    getResources().getString(R.string.tip_manager_purify_point_low_battery),
                    getResources().getString(R.string.i_know),
                    null,
                    null,
                    null);
        }
    }

    /**
     * Values are sent without zero padding, so 9:05 on March 7 sends month "3", day "7", hour "9",
     * minute "5"; MONTH is zero-based, hence the +1.
     */
    private void setDataAndTime() {
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH)); // 获取当日期
        String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mMinute = String.valueOf(c.get(Calendar.MINUTE));
        mDataManager.sendCommand(air.setDataAndTime(mYear, mMonth, mDay, mHour, mMinute));
    }

    /**
     * The charge animation and its image visibility change together, and nothing happens if the
     * animation drawable was never obtained.
     */
    private void startBatteryChargeAnim() {
        if (animation != null) {
            ivBatteryChargeState.setVisibility(View.VISIBLE);
            animation.start();
        }
    }

    private void stopBatteryChargeAnim() {
        if (animation != null) {
            ivBatteryChargeState.setVisibility(View.GONE);
            animation.stop();
        }
    }

    private void showAdapter() {
        ivAdapter.setVisibility(View.VISIBLE);
    }

    private void hideAdapter() {
        ivAdapter.setVisibility(View.GONE);
    }

    private void showAdapterTip() {
        Purify3Utils.showDialogTip(getActivity(),
                getResources().getString(R.string.tip_charge_adapter),
                getResources().getString(R.string.i_know),
                null, null, null);
    }

    /**
     * Returns true, after showing the adapter tip, when the action must be blocked because a wire
     * charger is connected.
     */
    private boolean checkWireChargingState() {
        if (mChargeState == Purify3DataManager.ChargeState.WIRE_CHARGING) {
            showAdapterTip();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the action may go on; at or below 5 percent, or before any battery report,
     * it shows a tip and returns false.
     */
    private boolean checkLowBattery() {
        if (BatteryPower <= LOW_BATTERY) {
            Purify3Utils.showDialogTip(getActivity(),
                    getResources().getString(R.string.tip_manager_purify_point_low_battery),
                    getResources().getString(R.string.i_know),
                    null,
                    null,
                    null);
            return false;
        }
        return true;
    }

    /**
     * Opens the full controller unless a low-battery tip blocks it. In multi-point mode a confirm
     * dialog is shown, but this method does not wait for it: confirm stops auto purifying, cancel
     * hides the controller again.
     */
    private void onSmallControllerClicked() {
        if (mPurifyState == null || mChargeState == null)
            return;
        switch (mPurifyState) {
            case AUTO_PURIFY:
                Purify3Utils.showDialogTip(getActivity(),
                        getResources().getString(R.string.tip_controller_auto_switch_to_other),
                        getResources().getString(R.string.purify3_confirm),
                        getResources().getString(R.string.purify3_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDataManager.sendCommand(air.stopAutoPurify());
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Purify3Activity)getActivity()).hideController();
                            }
                        });
                break;
        }
        boolean b = true;
        // Wire charging never blocks; idle, back-charging and charging block at or below 5
        // percent, each with its own tip.
        switch (mChargeState) {
            case WIRE_CHARGING:
                break;
            case IDLE:
                if (BatteryPower <= LOW_BATTERY) {
                    Purify3Utils.showDialogTip(getActivity(),
                            getResources().getString(R.string.tip_manager_purify_point_low_battery),
                            getResources().getString(R.string.i_know),
                            null,
                            null,
                            null);
                    b = false;
                }
                break;
            case BACK_CHARGE:
                if (BatteryPower <= LOW_BATTERY) {
                    Purify3Utils.showDialogTip(getActivity(),
                            getResources().getString(R.string.tip_controller_back_charge_low_battery),
                            getResources().getString(R.string.i_know),
                            null,
                            null,
                            null);
                    b = false;
                }
                break;
            case CHARGING:
                if (BatteryPower <= LOW_BATTERY) {
                    Purify3Utils.showDialogTip(getActivity(),
                            getResources().getString(R.string.tip_controller_charging_low_battery),
                            getResources().getString(R.string.i_know),
                            null,
                            null,
                            null);
                    b = false;
                }
                break;
        }
        // Hides the small button while the full controller is shown; controllerCallback.onHide
        // brings it back.
        if (b) {
            ibControllerSmall.setVisibility(View.GONE);
            ((Purify3Activity)getActivity()).showController();
        }
    }

    /**
     * Runs once on ProcessPool's thread 30 seconds after onCreate unless the pool was shut down
     * first; the toast is posted to the UI thread.
     */
    private class ProcessTask implements Runnable {

        @Override
        public void run() {
            AnimationDialog.getInstance().cancle(getActivity());
            if (!hasReceivedKeyData) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.receive_data_time_out), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Updates the page dot while scrolling; position is the left page of the scroll, so the first
     * dot stays until page 1 is fully in view.
     */
    ViewPager.OnPageChangeListener VPListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            switch (position) {
                case 0:
                    ivBottomDot.setImageDrawable(getResources().getDrawable(R.drawable.purify3_main_bottom_dot1));
                    break;
                case 1:
                    ivBottomDot.setImageDrawable(getResources().getDrawable(R.drawable.purify3_main_bottom_dot2));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Registered with the activity in onCreate; when the full controller hides, the small
     * controller button becomes visible again.
     */
    private Purify3ControllerCallback controllerCallback = new Purify3ControllerCallback() {
        @Override
        public void onHide() {
            if (ibControllerSmall.getVisibility() == View.GONE
                    || ibControllerSmall.getVisibility() == View.INVISIBLE)
                ibControllerSmall.setVisibility(View.VISIBLE);
        }
    };
}
