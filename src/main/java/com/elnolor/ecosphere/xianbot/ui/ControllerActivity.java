/*
 * Drives the remote-control screen for a cleaning robot. It shows status, battery, schedule and
 * warnings, sends movement and cleaning commands, and draws a coverage map built from 16 tiles.
 * Each onResume clears the "answer received" flags and obtains a DeebotManager bound to
 * absListener. It then fires one-shot queries and polls every 3 s for answers still missing. Taps
 * go through onClick to operDirection, clickOrder or toogleWind, which all end in controllerOrder,
 * and each tap is recorded with setOperLog. Robot callbacks in absListener update the views and
 * the shared lastCmd, curStartStatue, windPowerCmd, currentNeedOrder and currentStatueStr. Map
 * parts are decoded into the ColorBean singleton, and onPause halts polling and any manual drive.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnolor.ecosphere.cleanpicture.ColorBean;
import com.elnolor.ecosphere.cleanpicture.DrawGridding;
import com.elnolor.ecosphere.common.AnimationUtil;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.dbdao.OperationLog;
import com.elnolor.ecosphere.dbdao.OperationLogDao;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LocationUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.ecosphere.xianbot.entity.OperationLogList;
import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every button and label registers this activity as its click listener, so all taps meet in one
 * switch on the view id inside onClick.
 */
public class ControllerActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = "ControllerActivity";
    private TextView current_statue_tv;//当前状态
    private TextView battery_tv;//当前电量
    private TextView warm_tip;//提醒
    private ImageView alarm_tip;//预约
    /**
     * stand_electricity and low_electricity are toggled as a pair by onGetBattery, so at any time
     * one is visible and the other is GONE.
     */
    private TextView stand_electricity;
    private TextView low_electricity;
    private ViewPager mPager;
    /**
     * Pages of the pager. Index 0 is always the cleaning-mode tab, and index 1 (the wind tab)
     * exists only when the device is neither TUOJI nor DM87.
     */
    private List<View> listViews;
    private LinearLayout checkedLL;
    /**
     * Maps each movement command to its arrow button. Callers use directionMap.get(lastCmd) !=
     * null to test whether the last command was a manual drive.
     */
    private Map<Command, RadioButton> directionMap = new HashMap<Command, RadioButton>();
    /**
     * Maps the five cleaning/charging commands to buttons on page 0. A non-null
     * actionMap.get(lastCmd) means lastCmd is one of these modes rather than PAUSE or a direction.
     */
    private Map<Command, RadioButton> actionMap = new HashMap<Command, RadioButton>();
    /**
     * Holds the two wind buttons only when page 1 exists. For TUOJI and DM87 it stays empty, so
     * every loop over it does nothing.
     */
    private Map<Command, RadioButton> modelMap = new HashMap<Command, RadioButton>();
    /**
     * Start/pause toggle. Its background switches between pause_selector (setStartBtn) and
     * start_selector (setStartStatue, stop).
     */
    private TextView pauseRD = null;
    private Context mContext;
    /**
     * When true, the next tap on the toggle starts AUTO cleaning. When false, the next tap calls
     * stop().
     */
    private boolean curStartStatue = true;//当前开始状态
    /**
     * Last command sent by controllerOrder or taken from a robot report; PAUSE stands for idle.
     * Almost every branch in the click and callback code reads this value.
     */
    private Command lastCmd = Command.PAUSE;//上次命令
    /**
     * Wind level that controllerOrder uses only while currentNeedOrder is true; it is updated by
     * toogleWind and by currentOrderStatue.
     */
    private Command windPowerCmd = Command.STANDARD;//风力大小命令
    /**
     * Filled by onGetFirmwareVersion and stays null until then. It feeds the DM88 version check in
     * controllerOrder and is passed on to SettingActivity.
     */
    private String firmwareVersion;
    private Timer timer;
    private TimerTask getInfoTask;
    /**
     * Counts polling runs since the last onResume; MyTimeTask stops the poll once it reaches 3.
     */
    private int count_getStatue = 0;//获取状态次数
    /**
     * batteryed, onGetCleanReported, chargerStatused and cleanScheduleInfosed are each set true by
     * their callback and cleared in onResume. Polling ends when all four are true.
     */
    private boolean batteryed;
    private boolean onGetCleanReported;
    private boolean chargerStatused;
    /**
     * An empty string means no state is known yet. The charger and clean-report callbacks test for
     * this to decide when to fall back to STOP.
     */
    private String currentStatueStr;//当前状态
    private boolean cleanScheduleInfosed;//预约
    /**
     * The three device-type flags are computed once in onCreate, before the layout is built, and
     * decide which pages, buttons and command variants are used.
     */
    boolean isTuoji = false;
    private boolean isDM87 = false;
    private boolean isDM88 = false;
    private OperationLog operationLog;
    /**
     * setOperLog stores and uploads records only when this DAO is non-null.
     */
    private OperationLogDao operationDao;
    /**
     * Set by toogleWind when a wind change should re-send the running cleaning mode.
     * controllerOrder consumes it for exactly one command and flips it back to false.
     */
    private boolean currentNeedOrder;


    /**
     * Obtained again on every onResume through initXmppControl and may be null. Commands sent
     * through controllerOrder are skipped when it is null.
     */
    private DeebotManager deebotManager;


    /**
     * The device type must be known before initializes_Ccomponent runs, because the flags decide
     * whether one or two pager pages are built and whether the wind buttons are looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyDeebotManager.DeviceType.TUOJI == MyDeebotManager.getInstance().getDeviceType()) {
            isTuoji = true;

        } else {
            isTuoji = false;
        }

        if (MyDeebotManager.DeviceType.DM87 == MyDeebotManager.getInstance().getDeviceType()) {
            isDM87 = true;

        } else {
            isDM87 = false;
        }

        if (MyDeebotManager.DeviceType.DM88 == MyDeebotManager.getInstance().getDeviceType()) {
            isDM88 = true;

        } else {
            isDM88 = false;
        }

        // The layout must be inflated before initializes_Ccomponent, which looks up every view by
        // id.
        setContentView(R.layout.controller_intl);
        initializes_Ccomponent();
        // Registered here and removed in onDestroy, so network-loss tips are shown for the whole
        // life of the activity, including while it is paused.
        registerNetReceiver();
    }

    private ConnectionChangeReceiver myReceiver_net;

    /**
     * Listens for the connectivity-change broadcast; ConnectionChangeReceiver decides what to
     * show.
     */
    private void registerNetReceiver() {

        IntentFilter filter_net = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver_net = new ConnectionChangeReceiver();
        registerReceiver(myReceiver_net, filter_net);
    }

    /**
     * Clearing the field makes a second call do nothing. Unregistering a receiver that is not
     * registered throws IllegalArgumentException on Android.
     */
    private void unregisterNetReceiver() {
        if (myReceiver_net != null) {
            unregisterReceiver(myReceiver_net);
            myReceiver_net = null;
        }
    }


    /**
     * Only reacts to losing the connection. Regaining it shows nothing.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mContext is assigned in initializes_Ccomponent; until then a broadcast is ignored.
            if (mContext == null) {
                return;
            }
            boolean curr_net = IfNetworkConnection.ifNetworkConnection(mContext);
            if (!curr_net) {
                InteractivePrompt.tip(mContext, getString(R.string.net_not_conned));
            }
        }
    }


    /**
     * timer_picture and getTask_picture drive map polling. A non-null timer_picture means polling
     * is running, which onPause saves into picPaused.
     */
    private Timer timer_picture;
    private TimerTask getTask_picture;
    /**
     * Saved by onPause so that onResume restarts map polling only if the map popup was being
     * refreshed when the activity left the foreground.
     */
    private boolean picPaused;


    /**
     * Runs on the Timer's background thread and asks the robot for a fresh map each period.
     */
    class PicTimeTask extends TimerTask {
        @Override
        public void run() {
            if (deebotManager != null) {
                deebotManager.getCleanPicture();
            }
        }
    }

    /**
     * stopGetPic nulls both fields, so a new task and a new Timer are always created here. A
     * cancelled TimerTask cannot be scheduled again, because Timer throws IllegalStateException.
     * The direct call below and the first timer run (delay 0) both request a picture at once, and
     * later requests follow every 70,000 ms.
     */
    private void startGetPic() {
        stopGetPic();
        if (getTask_picture == null) {
            getTask_picture = new PicTimeTask();
        } else {
            getTask_picture.cancel();
        }

        if (deebotManager != null) {
            deebotManager.getCleanPicture();
        }
        if (timer_picture != null) {
            timer_picture.schedule(getTask_picture, 0, 70 * 1000);
        } else {
            timer_picture = new Timer();
            timer_picture.schedule(getTask_picture, 0, 70 * 1000);
        }
    }

    /**
     * Cancelling the Timer ends its thread. Nulling both fields lets startGetPic and onPause tell
     * whether polling is running, and calling this when nothing runs does nothing.
     */
    private void stopGetPic() {
        if (timer_picture != null) {
            timer_picture.cancel();
            timer_picture = null;
        }
        if (getTask_picture != null) {
            getTask_picture.cancel();
            getTask_picture = null;
        }
    }

    /**
     * Binds the manager to absListener and sends one query each for firmware, charger state, clean
     * state, battery and schedules, plus a time sync. The answers come back only through
     * absListener. If no manager is returned, nothing is queried and no polling starts.
     */
    public void initXmppControl() {
        deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
        if (deebotManager != null) {
            deebotManager.getFirmwareVersion();

            deebotManager.getChargeStatus();
            deebotManager.getCleanStatus();

            deebotManager.getBattery();

            deebotManager.getCleanSchdule();

            deebotManager.syncTime();
            startGetStatue();
        }



    }


    /**
     * Same restart pattern as startGetPic: the first run is 3000 ms after the call and later runs
     * follow every 3000 ms. Any earlier poll is cancelled first.
     */
    private void startGetStatue() {

        stopGet();
        if (getInfoTask == null) {
            getInfoTask = new MyTimeTask();
        } else {
            getInfoTask.cancel();
        }

        if (timer != null) {
            timer.schedule(getInfoTask, 3000, 3000);
        } else {
            timer = new Timer();
            timer.schedule(getInfoTask, 3000, 3000);
        }
    }

    // 未收到的状态每 3 秒重新查询一次，全部收到或查询 3 次后停止
    class MyTimeTask extends TimerTask {
        /**
         * The condition groups as (all four flags) || count >= 3. stopGet cancels the timer, but
         * the current run still continues below. Worked case with no answers: runs at about 3, 6
         * and 9 s raise the count to 3, and the run at about 12 s cancels the timer yet still
         * re-sends the missing queries once more.
         */
        @Override
        public void run() {

            if (batteryed && chargerStatused && cleanScheduleInfosed && onGetCleanReported || count_getStatue >= 3) {
                stopGet();
            }
            // Only answers still missing are asked for again; each flag is set by its callback in
            // absListener and cleared in onResume. This runs on the Timer's own thread, not the UI
            // thread.
            if (!batteryed) {
                // deebotManager is not checked here; polling is only started by initXmppControl
                // after it returned non-null.
                deebotManager.getBattery();
            }

            if (!onGetCleanReported) {
                deebotManager.getCleanStatus();
            }

            if (!chargerStatused) {
                deebotManager.getChargeStatus();
            }

            if (!cleanScheduleInfosed) {
                deebotManager.getCleanSchdule();
            }
            count_getStatue++;
        }
    }

    /**
     * Also called by controllerOrder, so sending any command ends status polling until the next
     * onResume.
     */
    private void stopGet() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getInfoTask != null) {
            getInfoTask.cancel();
            getInfoTask = null;
        }

    }

    /**
     * Shows the "not received" placeholder. clickOrder compares the status text against this
     * placeholder string.
     */
    private void initValue() {
        if (current_statue_tv != null)
            current_statue_tv.setText(getString(R.string.Did_not_get_to_the_value));

        if (battery_tv != null)
            battery_tv.setText(getString(R.string.Did_not_get_to_the_value));
    }

    /**
     * Every flag and currentStatueStr are cleared before initXmppControl so the fresh queries and
     * the 3 s poll ask for everything again. The callbacks then treat the empty status string as
     * "unknown".
     */
    @Override
    protected void onResume() {
        super.onResume();

        count_getStatue = 0;
        currentStatueStr = "";
        batteryed = false;
        cleanScheduleInfosed = false;
        chargerStatused = false;
        onGetCleanReported = false;
        initValue();
        // Clears any arrow animation left running from a manual drive before the activity was
        // paused.
        stopDirectionAnim();
        initXmppControl();
        // picPaused was recorded in onPause, so the map keeps refreshing only if it was refreshing
        // before.
        if (picPaused) {
            startGetPic();
        }

        // continue_pic is wired only for non-TUOJI devices. Setting the listener again on each
        // resume just replaces it.
        if(!isTuoji){
            findViewById(R.id.continue_pic).setOnClickListener(this);
        }
    }

    /**
     * picPaused must be read before stopGetPic, which nulls timer_picture and would make the saved
     * value always false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopGet();
        picPaused = timer_picture != null;
        stopGetPic();
        // A robot driven by an arrow keeps moving until told to stop, so a manual drive is halted
        // and the UI reset to idle before leaving the screen.
        if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                || lastCmd == Command.RIGHT) {

            if (deebotManager != null) {
                deebotManager.moveStopStraight();

                stopDirectionAnim();
                setStartBtn();
            }
        }
        // Closed after the stop command is sent; onResume obtains a fresh manager through
        // initXmppControl.
        if (MyDeebotManager.getInstance() != null)
            MyDeebotManager.getInstance().close();
    }

    /**
     * 操作日志
     * 插入本地缓存，达到三十条或跨天时向服务器提交
     *
     * @param operCode
     */
    private void setOperLog(String operCode) {
        // 判断是否有网络
        if (!IfNetworkConnection.ifNetworkConnection(mContext)) {
            return;
        }
        // 是否是本地登录
        if (islocalAccount()) {
            return;
        }
        // If the package lookup fails, the record is built with an empty version string.
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int deviceNameId = MyDeebotManager.getInstance().getRobotType();
        // getRobotType returns a string resource id, and 0 means none, which gives an empty device
        // name.
        String deviceName = (deviceNameId == 0) ? "" : getString(deviceNameId);
        operationLog = new OperationLog(GlobalInfo.getInstance().getIOTUserId(), deviceName, MyDeebotManager.getInstance()
                .getJid(), operCode, LocationUtil.getInstance().getProvince(), LocationUtil.getInstance().getCity(), LocationUtil.getInstance().getAREA(), "1", version,
                StringUtils.toDate(new Date()), "");
        // Flow: insert the new record, then query rows dated before StringUtils.getLastDay(now),
        // and treat any such row as a change of day. Reload every stored row, and upload them all
        // if there are at least 30 or a day changed. Example: 29 stored rows plus this one gives
        // 30 and triggers an upload.
        if (operationDao != null) {
            operationDao.insert(operationLog);
            QueryBuilder<OperationLog> qb = operationDao.queryBuilder();
            qb.where(OperationLogDao.Properties.OperationDate.lt(StringUtils.getLastDay(new Date())));
            List<OperationLog> list = qb.list();
            // The list field is reused between calls, so it is cleared to hold only what the
            // database contains right now.
            OperationLogList_toHandle.clear();
            OperationLogList_toHandle.addAll(operationDao.loadAll());
            if (OperationLogList_toHandle.size() >= 30 || !ListUtils.isEmpty(list)) {
                // 达到30条或跨天 向服务器提交
                operationDao.deleteAll();
                OperationLogList logList = new OperationLogList(OperationLogList_toHandle);
                NetworkThread.getInstance().commitjsonObject(mContext, ((GlobalApplication) getApplication()).getmQueue(),
                        1, "http://operation-log.example:8082/ESTCloud/Cloud_OperationLog", new Gson().toJson(logList), false, new NetworkThread.ReqCallBack() {
                            @Override
                            public void success(String response) {

                            }

                            @Override
                            public void fail(String error) {

                            }
                        });
            }
        }
    }

    /**
     * Reused buffer for setOperLog; it holds the records of the batch being checked or uploaded.
     */
    private List<OperationLog> OperationLogList_toHandle = new ArrayList<OperationLog>();

    /**
     * Returns the controls to idle: no mode checked, no arrow animating, toggle on pause_selector
     * and lastCmd = PAUSE.
     */
    private void setInitial() {
        setActionUnChecked();
        stopDirectionAnim();
        setStartBtn();
    }

    /**
     * Shows pause_selector and sets curStartStatue so that the next tap on the toggle starts AUTO
     * cleaning.
     */
    private void setStartBtn() {
        pauseRD.setBackgroundResource(R.drawable.pause_selector);
        curStartStatue = true;
        lastCmd = Command.PAUSE;
    }

    /**
     * Unregisters the receiver registered in onCreate before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        unregisterNetReceiver();
        super.onDestroy();
    }

    /**
     * mContext is assigned first because the listeners, dialogs and tips created later all use it.
     */
    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mPager = (ViewPager) findViewById(R.id.vPager);
        checkedLL = (LinearLayout) findViewById(R.id.checkedLL);
        listViews = new ArrayList<View>();
        tab1 = LayoutInflater.from(this).inflate(R.layout.controller_tab1_intl, null);
        tab2 = LayoutInflater.from(this).inflate(R.layout.controller_tab2_intl, null);
        // TUOJI and DM87 get only the mode page and the page indicator is hidden. Other devices
        // also get the wind page at index 1.
        if (isTuoji || isDM87) {
            listViews.add(tab1);
            checkedLL.setVisibility(View.INVISIBLE);
        } else {
            listViews.add(tab1);
            listViews.add(tab2);
        }
        // CEN555 隐藏单房间清扫按钮
        if (MyDeebotManager.getInstance().getDeviceType() == MyDeebotManager.DeviceType.CEN555) {
            ((RadioButton) listViews.get(0).findViewById(R.id.singleroom)).setVisibility(View.GONE);
        }
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        directionMap.put(Command.LEFT, ((RadioButton) findViewById(R.id.left)));
        directionMap.put(Command.RIGHT, ((RadioButton) findViewById(R.id.to_right)));
        directionMap.put(Command.FORWARD, ((RadioButton) findViewById(R.id.top)));
        directionMap.put(Command.BACKWARD, ((RadioButton) findViewById(R.id.bottom)));
        for (Map.Entry<Command, RadioButton> entry : directionMap.entrySet()) {
            RadioButton radioBtn = entry.getValue();
            // Arrows react only to clicks. Their checked state is driven by animDirection, not by
            // a checked-change listener.
            radioBtn.setOnCheckedChangeListener(null);
            radioBtn.setOnClickListener(this);
        }
        pauseRD = (TextView) findViewById(R.id.pause);
        pauseRD.setOnClickListener(this);
        // All mode buttons are looked up on page 0, so every key in actionMap has a button, even
        // the hidden singleroom one.
        actionMap.put(Command.AUTO, ((RadioButton) listViews.get(0).findViewById(R.id.auto)));
        actionMap.put(Command.BORDER, ((RadioButton) listViews.get(0).findViewById(R.id.border)));
        actionMap.put(Command.FIXED, ((RadioButton) listViews.get(0).findViewById(R.id.fixed)));
        actionMap.put(Command.CHARGE, ((RadioButton) listViews.get(0).findViewById(R.id.charge)));
        actionMap.put(Command.SINGLEROOM, ((RadioButton) listViews.get(0).findViewById(R.id.singleroom)));
        for (Map.Entry<Command, RadioButton> entry : actionMap.entrySet()) {
            RadioButton radioBtn = entry.getValue();
            radioBtn.setOnClickListener(this);
        }

        // The wind buttons exist only on page 1, so radioWindStand and radioWindStrong stay null
        // for TUOJI and DM87.
        if (!isTuoji && !isDM87) {
            radioWindStand = ((RadioButton) listViews.get(1).findViewById(R.id.standard));
            radioWindStrong = ((RadioButton) listViews.get(1).findViewById(R.id.strong));
            modelMap.put(Command.STANDARD, radioWindStand);
            modelMap.put(Command.STRONG, radioWindStrong);

            for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                RadioButton radioBtn = entry.getValue();
                radioBtn.setOnClickListener(this);
            }

        }

        current_statue_tv = (TextView) findViewById(R.id.current_statue);
        battery_tv = (TextView) findViewById(R.id.battery);
        stand_electricity = (TextView) findViewById(R.id.stand_electricity);
        low_electricity = (TextView) findViewById(R.id.low_electricity);
        warm_tip = (TextView) findViewById(R.id.warm_tip);
        alarm_tip = (ImageView) findViewById(R.id.alarm_tip);
        alarm_tip.setVisibility(View.INVISIBLE);
        alarm_tip.setOnClickListener(this);
        // The text labels under the mode buttons share the same click cases as the buttons, so
        // tapping either one sends the same command.
        tab1.findViewById(R.id.tvauto).setOnClickListener(this);
        tab1.findViewById(R.id.tvsingleroom).setOnClickListener(this);
        tab1.findViewById(R.id.tvfixed).setOnClickListener(this);
        tab1.findViewById(R.id.tvborder).setOnClickListener(this);
        tab1.findViewById(R.id.tvcharge).setOnClickListener(this);
        // Only for the built-in local account: tapping the title offers a dialog that, on confirm,
        // points the manager at a fixed host address with setDeviceIp.
        if (islocalAccount()) {
            findViewById(R.id.titleContent).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new DialogHelper(mContext).show_Dialog_choice("切到主机通信的服务器地址", "203.0.113.10", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (deebotManager != null) {
                                deebotManager.setDeviceIp("203.0.113.10");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * True only when a stored account matches one fixed username and password pair; a missing
     * account gives false. It turns off operation logging and turns on the address switch in the
     * title.
     */
    private boolean islocalAccount() {
        AccountInfo account = GlobalInfo.getInstance().getAccountInfo();
        if (account == null) {
            return false;
        }
        return "test".equals(account.getUserName()) && "123456".equals(account.getPassword());
    }

    private RadioButton radioWindStand;
    private RadioButton radioWindStrong;
    private View tab1;
    private View tab2;

    /**
     * Finishes with no enter animation and the system slide-out-right exit animation.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * A first back press closes the map popup and stops map polling. Back with no popup showing
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.pop_cleanpicture).getVisibility() == View.VISIBLE) {
            stopGetPic();
            findViewById(R.id.pop_cleanpicture).setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * firmwareVersion is passed as is, so it is null if onGetFirmwareVersion has not arrived yet.
     */
    public void title_right(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("firmwareVersion", firmwareVersion);
        startActivity(intent);
    }

    /**
     * The name extra is the DM87 string only for DM87; every other device type gets the DM88
     * string.
     */
    public void distribution_network_nextstep(View view) {
        startActivity(new Intent(this, DistributionNetwork2Activity.class).putExtra("DeviceName", getString(MyDeebotManager.DeviceType.DM87 == MyDeebotManager.getInstance().getDeviceType() ? R.string.DM87 : R.string.DM88)));
    }

    /**
     * Keeps the indicator in step with the pager. Page position is compared with child index, so
     * the indicator radio buttons must sit at child positions that match page numbers.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) checkedLL.getChildAt(i)).setChecked(position == i);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }
    }

    /**
     * Each case sends or changes a command and then records the operation code through setOperLog;
     * the codes are passed on without being read here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.pause:
                // When curStartStatue is false, the toggle calls stop(). stop() runs only when a
                // manager exists, but curStartStatue is set true either way.
                if (!curStartStatue) {// 暂停
                    if (deebotManager != null)
                        stop();
                    curStartStatue = true;
                    setOperLog("06");
                } else if (curStartStatue) {// 开启
                    curStartStatue = false;
                    // The static type is RadioButton, so the RadioButton overload of clickOrder
                    // runs. If the status already shows auto cleaning, this tap stops it instead
                    // of starting it.
                    clickOrder(actionMap.get(Command.AUTO), Command.AUTO);
                    setOperLog("08");
                }

                break;

            case R.id.left:// 左
                // The arrows pass through operDirection, which ignores a repeat tap on the arrow
                // already in use.
                operDirection((RadioButton) view, Command.LEFT);
                setOperLog("04");
                break;

            case R.id.to_right:// 右
                operDirection((RadioButton) view, Command.RIGHT);
                setOperLog("05");
                break;

            case R.id.top:// 上
                operDirection((RadioButton) view, Command.FORWARD);
                setOperLog("01");
                break;

            case R.id.bottom:// 下
                operDirection((RadioButton) view, Command.BACKWARD);
                setOperLog("03");
                break;

            case R.id.auto:// 自动
            case R.id.tvauto:// 自动
                clickOrder(view, Command.AUTO);
                setOperLog("08");
                break;
            case R.id.border:// 边刷
            case R.id.tvborder:// 边刷
                clickOrder(view, Command.BORDER);
                setOperLog("14");
                break;
            case R.id.fixed:// 定点
            case R.id.tvfixed:// 定点
                clickOrder(view, Command.FIXED);
                setOperLog("10");
                break;
            case R.id.charge:// 充电
            case R.id.tvcharge:// 充电
                clickOrder(view, Command.CHARGE);
                setOperLog("07");
                break;
            // 风力
            case R.id.standard:
            case R.id.strong:
                // The button is selected and, when a cleaning mode is active, the mode is re-sent
                // with the new speed. The log code depends on which of the two buttons was tapped.
                toogleWind((RadioButton) view);
                if (view.getId() == R.id.standard) {
                    setOperLog("15");
                } else {
                    setOperLog("16");
                }
                break;
            // Registering this listener makes the overlay clickable, so taps on it are consumed
            // here instead of reaching views underneath.
            case R.id.pop_cleanpicture:// 全屏
                LogUtil.i(TAG, "");
                break;
            case R.id.tvsingleroom:// 单房间
            case R.id.singleroom:// 单房间
                clickOrder(view, Command.SINGLEROOM);
                setOperLog("09");
                break;
            // Ends map polling and tells the DrawGridding view to finish its drawing.
            case R.id.continue_pic:
                stopGetPic();
                ((DrawGridding) findViewById(R.id.griddingDraw)).setEnd(true);
                break;
            case R.id.picture:
                // In both branches the popup opens and map polling starts. They differ only in the
                // heading. While auto or single-room cleaning is both sent and reported, the
                // heading shows the live status; otherwise it shows the finished text.
                boolean currentCommonStatue = (lastCmd == Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr));
                boolean currentSetStatue = lastCmd == Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
                if (currentCommonStatue || currentSetStatue) {
                    findViewById(R.id.pop_cleanpicture).setVisibility(View.VISIBLE);
                    AnimationUtil.showPicture(mContext, view, findViewById(R.id.pop_cleanpicture));
                    findViewById(R.id.pop_cleanpicture).setOnClickListener(this);
                    ((TextView) findViewById(R.id.finish_clean)).setText(getString(R.string.cleanStatue) + currentStatueStr);
                    startGetPic();
                }else{
                    findViewById(R.id.pop_cleanpicture).setVisibility(View.VISIBLE);
                    AnimationUtil.showPicture(mContext, view, findViewById(R.id.pop_cleanpicture));
                    findViewById(R.id.pop_cleanpicture).setOnClickListener(this);
                    ((TextView) findViewById(R.id.finish_clean)).setText(getString(R.string.finishcleanStatue) + getString(R.string.clean));
                    startGetPic();
                }


                break;
            case R.id.alarm_tip://预约
                startActivity(new Intent(this, AppointmentActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * The two wind buttons are handled as a manual radio group: all are cleared, then the tapped
     * one is checked.
     */
    private void toogleWind(RadioButton radio) {
        for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
            RadioButton radioBtn = entry.getValue();
            radioBtn.setChecked(false);
        }
        radio.setChecked(true);

        // Example: lastCmd AUTO and a tap on strong sets windPowerCmd STRONG.
        // controllerOrder(AUTO) then sends doAutoClean with STRONG and clears currentNeedOrder.
        // When idle, only the choice is remembered; the next start uses controllerOrder's default
        // speeds and resets the buttons.
        currentNeedOrder = lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.SINGLEROOM
                || lastCmd == Command.FIXED;
        if (radio.getId() == R.id.standard) {
            windPowerCmd = Command.STANDARD;
            if (currentNeedOrder) {
                controllerOrder(lastCmd);
            }
        } else if (radio.getId() == R.id.strong) {
            windPowerCmd = Command.STRONG;
            if (currentNeedOrder) {
                controllerOrder(lastCmd);
            }
        }
    }

    /**
     * Running a mode or returning to the charger is stopped before driving. FORWARD shows the
     * manual-clean status and other arrows show STOP.
     */
    private void operDirection(RadioButton radio, Command dItem) {
        if (lastCmd != dItem) {
            if (actionMap.get(lastCmd) != null) {
                if (lastCmd == Command.CHARGE) {
                    if (deebotManager != null)
                        deebotManager.doStopReturnCharge();
                } else if (lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED
                        || lastCmd == Command.SINGLEROOM) {
                    if (deebotManager != null)
                        deebotManager.doStopClean();
                }

            }

            if (current_statue_tv != null) {
                if (dItem == Command.FORWARD) {
                    currentStatueStr = getString(R.string.MANUAL_CLEAN);
                    current_statue_tv.setText(R.string.MANUAL_CLEAN);
                } else {
                    currentStatueStr = getString(R.string.STOP);
                    current_statue_tv.setText(R.string.STOP);
                }
            }
            // animDirection(true) also clears mode buttons and other arrows. Any argument to
            // setStartStatue keeps lastCmd, which controllerOrder then sets to dItem.
            animDirection(radio, true);
            setStartStatue(false);
            controllerOrder(dItem);
        }
    }

    /**
     * Gives the status text the robot reports for the mode behind a button or label, so clickOrder
     * can tell when that mode is already running. Ids not listed, including the left, right and
     * back arrows, give STOP.
     */
    private String getCommandStr(int id) {
        switch (id) {
            case R.id.auto:// 自动
            case R.id.tvauto:// 自动
                return getString(R.string.AUTO_CLEAN);
            case R.id.border:// 边刷
            case R.id.tvborder:// 边刷
                return getString(R.string.BORDER);
            case R.id.fixed:// 定点
            case R.id.tvfixed:// 定点
                return getString(R.string.SPOT_CLEAN);
            case R.id.charge:// 充电
            case R.id.tvcharge:// 充电
                return getString(R.string.GO_CHARGING);
            case R.id.singleroom:
            case R.id.tvsingleroom:
                return getString(R.string.SINGLE_ROOM);
            case R.id.top:
                return getString(R.string.MANUAL_CLEAN);
            default:
                return getString(R.string.STOP);
        }
    }

    /**
     * Chosen by overload resolution only when the argument's static type is RadioButton, as in the
     * pause branch of onClick.
     */
    private void clickOrder(RadioButton radio, Command what) {// 停止命令

        // Return-to-charger is refused while the status already reads charging: the button is
        // unchecked and a tip shown.
        if (getResources().getString(R.string.CHARGING).equals(current_statue_tv.getText().toString())
                && radio.getId() == R.id.charge) {
            radio.setChecked(false);
            InteractivePrompt.tip(mContext, getString(R.string.ERR_NO_GO_CHARGING));
            return;
        }
        radio.setEnabled(false);

        String current_statue_str = current_statue_tv.getText().toString();
        // Same mode as the status text means the tap acts as a toggle and stops the robot.
        // Example: status shows auto cleaning, and tapping auto calls stop(), while tapping border
        // sends BORDER.
        if (current_statue_str.equals(getCommandStr(radio.getId()))) {

            if (current_statue_str.equals(getString(R.string.STOP))
                    || current_statue_str.equals(getString(R.string.Did_not_get_to_the_value))
                    || !current_statue_str.equals(getCommandStr(radio.getId()))) {
                if (radio.isChecked())
                    radio.setChecked(false);
            }
            stop();

        } else {
            if (radio.isChecked())
                radio.setChecked(false);

            // A manual drive is halted and its arrow reset before the new mode is sent. The tapped
            // button stays unchecked until a clean report checks it through currentOrderStatue.
            if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                    || lastCmd == Command.RIGHT) {
                if (deebotManager == null) {
                    return;
                }
                deebotManager.moveStopStraight();

                animDirection(directionMap.get(lastCmd), false);
            }

            controllerOrder(what);
        }
        radio.setEnabled(true);
    }

    /**
     * Same toggle rules as the RadioButton overload, but also serves the text labels.
     * RadioButton-only calls are guarded by instanceof, and the charge refusal matches both the
     * button id and the label id.
     */
    private void clickOrder(View view, Command what) {// 停止命令

        if (getResources().getString(R.string.CHARGING).equals(current_statue_tv.getText().toString())
                && (view.getId() == R.id.charge || view.getId() == R.id.tvcharge)) {
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(false);
            }
            InteractivePrompt.tip(mContext, getString(R.string.ERR_NO_GO_CHARGING));
            return;
        }
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(false);
        }

        String current_statue_str = current_statue_tv.getText().toString();
        // If the status already equals this mode's text, the robot is told to stop. Otherwise the
        // new mode is sent after any manual drive is halted.
        if (current_statue_str.equals(getCommandStr(view.getId()))) {

            if (current_statue_str.equals(getString(R.string.STOP))
                    || current_statue_str.equals(getString(R.string.Did_not_get_to_the_value))
                    || !current_statue_str.equals(getCommandStr(view.getId()))) {
                if (view instanceof RadioButton) {
                    if (((RadioButton) view).isChecked())
                        ((RadioButton) view).setChecked(false);
                }
            }
            stop();

        } else {
            if (view instanceof RadioButton) {
                if (((RadioButton) view).isChecked())
                    ((RadioButton) view).setChecked(false);
            }
            if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                    || lastCmd == Command.RIGHT) {

                deebotManager.moveStopStraight();

                animDirection(directionMap.get(lastCmd), false);
            }

            controllerOrder(what);
        }
        view.setEnabled(true);
    }


    /**
     * Reflects a reported mode in the controls. setStartStatue() with no argument first sets
     * lastCmd to PAUSE. Only a cmd found in actionMap then sets lastCmd and its checked button. A
     * null wind, as for charging, leaves the wind buttons and windPowerCmd unchanged.
     */
    private void currentOrderStatue(Command cmd, Command wind) {
        if (cmd == null)
            return;
        setActionUnChecked();
        stopDirectionAnim();

        setStartStatue();
        if (deebotManager != null) {
            deebotManager.moveStopStraightTimer();
        }

        if (actionMap.get(cmd) != null) {
            actionMap.get(cmd).setChecked(true);
            lastCmd = cmd;
            if (wind == null) {
                return;
            }


            // The wind buttons are touched only when the level changed and modelMap has them. For
            // TUOJI and DM87 modelMap is empty, so only windPowerCmd is updated.
            if (windPowerCmd != wind && modelMap.get(wind) != null) {
                modelMap.get(wind).setChecked(true);
                if (wind == Command.STANDARD) {
                    modelMap.get(Command.STRONG).setChecked(false);

                } else if (wind == Command.STRONG) {
                    modelMap.get(Command.STANDARD).setChecked(false);

                }
            }
            windPowerCmd = wind;
        }
    }

    /**
     * Only the argument count matters: with no argument lastCmd becomes PAUSE, and with any
     * argument, even false, lastCmd is kept. Either way the toggle shows start_selector and the
     * next tap on it calls stop().
     */
    private void setStartStatue(boolean... noChangeCmd) {
        pauseRD.setBackgroundResource(R.drawable.start_selector);
        curStartStatue = false;
        if (noChangeCmd == null || noChangeCmd.length == 0)
            lastCmd = Command.PAUSE;
    }

    /**
     * Unchecks every mode button without sending anything to the robot.
     */
    private void setActionUnChecked() {
        for (Map.Entry<Command, RadioButton> entry : actionMap.entrySet()) {
            RadioButton radioBtn = entry.getValue();
            radioBtn.setChecked(false);
        }
    }

    /**
     * Resets each arrow to its static selector and unchecked state through animDirection(false).
     */
    private void stopDirectionAnim() {
        for (Map.Entry<Command, RadioButton> entry : directionMap.entrySet()) {
            RadioButton radioBtn = entry.getValue();
            animDirection(radioBtn, false);
        }
    }

    /**
     * The true branch calls stopDirectionAnim, which calls back here with false; the false branch
     * does not recurse, so this ends after one level. The cast to AnimationDrawable depends on
     * direction_anim being an animation-list drawable.
     */
    private void animDirection(CompoundButton radio, boolean isChecked) {
        if (radio == null)
            return;
        if (isChecked) {
            setActionUnChecked();
            stopDirectionAnim();
            radio.setBackgroundResource(R.drawable.direction_anim);
            AnimationDrawable anim = (AnimationDrawable) radio.getBackground();
            anim.start();
        } else {
            radio.setBackgroundResource(R.drawable.direction_choice_selector);
            radio.setChecked(isChecked);
        }
    }

    /**
     * Picks the stop call that matches lastCmd and always leaves lastCmd = PAUSE. When already
     * PAUSE, only the toggle changes, showing start_selector with curStartStatue false; the pause
     * branch of onClick then sets it back to true.
     */
    private void stop() {
        if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                || lastCmd == Command.RIGHT) {

            deebotManager.moveStopStraight();

            stopDirectionAnim();
            setStartBtn();
            if (current_statue_tv != null)
                current_statue_tv.setText(R.string.STOP);
        } else if (lastCmd == Command.PAUSE) {
            pauseRD.setBackgroundResource(R.drawable.start_selector);

            curStartStatue = false;
        } else if (lastCmd == Command.CHARGE) {
            deebotManager.doStopReturnCharge();
        } else if (lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED
                || lastCmd == Command.SINGLEROOM) {
            deebotManager.doStopClean();
        }

        lastCmd = Command.PAUSE;
    }

    /**
     * Central sender. Without a manager it returns before lastCmd changes. The cleanSet preference
     * defaults to "1", and "2" selects the "random" and "singleauto" variants. Status polling is
     * stopped and lastCmd updated before the command goes out.
     */
    private void controllerOrder(Command cmd) {
        if (deebotManager == null) {
            return;
        }
        String cleanSet = GlobalApplication.instance().getPreference("cleanSet", "1");
        stopGet();
        lastCmd = cmd;

        if (cmd == Command.LEFT) {
            stopForWakeup();
            deebotManager.moveLeftStraight();
        } else if (cmd == Command.RIGHT) {
            stopForWakeup();
            deebotManager.moveRightStraight();
        } else if (cmd == Command.FORWARD) {
            stopForWakeup();
            deebotManager.moveUpStraight();
        } else if (cmd == Command.BACKWARD) {
            stopForWakeup();
            deebotManager.moveDownStraight();
        } else if (cmd == Command.AUTO) { // AUTO

            // TUOJI gets doAutoClean with no speed or mode. Other devices pick the speed as
            // follows: windPowerCmd when currentNeedOrder is set, otherwise STANDARD with the
            // standard button re-checked.
            if (isTuoji) {
                deebotManager.doAutoClean(null, null);
            } else {
                stopForWakeup();

                // DM88 firmware that compareVersion ranks above "0.0.14" always uses the "auto"
                // variant, whatever cleanSet holds.
                if (isDM88 && StringUtils.compareVersion(firmwareVersion, "0.0.14") == 1) {

                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "auto");
                        } else {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STRONG, "auto");
                        }
                        // Setting currentNeedOrder back to false makes the chosen wind level apply
                        // to this one command only.
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "auto");
                        for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                            RadioButton radioBtn = entry.getValue();
                            radioBtn.setChecked(false);
                        }
                        radioWindStand.setChecked(true);

                    }
                } else if ("2".equals(cleanSet)) {
                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "random");
                        } else {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STRONG, "random");
                        }
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        // DM87 has no wind page and radioWindStand is null, so this branch sends
                        // the command without touching the buttons.
                        if (isDM87) {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "random");
                        } else {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "random");
                            for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                                RadioButton radioBtn = entry.getValue();
                                radioBtn.setChecked(false);
                            }
                            radioWindStand.setChecked(true);
                        }
                    }
                } else {
                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "auto");
                        } else {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STRONG, "auto");
                        }
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        if (isDM87) {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "auto");
                        } else {
                            deebotManager.doAutoClean(DeebotManager.CleanSpeed.STANDARD, "auto");
                            for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                                RadioButton radioBtn = entry.getValue();
                                radioBtn.setChecked(false);
                            }
                            radioWindStand.setChecked(true);
                        }
                    }
                }

            }
        } else if (cmd == Command.BORDER) {// BORDER
            // Border cleaning defaults to STRONG with the strong button re-checked, unlike AUTO
            // and SINGLEROOM, which default to STANDARD.
            if (isTuoji) {
                deebotManager.doBorderClean(null);
            } else {
                stopForWakeup();
                if (currentNeedOrder) {
                    if (windPowerCmd == Command.STANDARD) {
                        deebotManager.doBorderClean(DeebotManager.CleanSpeed.STANDARD);
                    } else {
                        deebotManager.doBorderClean(DeebotManager.CleanSpeed.STRONG);
                    }
                    currentNeedOrder = !currentNeedOrder;
                } else {
                    if (isDM87) {
                        deebotManager.doBorderClean(DeebotManager.CleanSpeed.STANDARD);
                    } else {
                        deebotManager.doBorderClean(DeebotManager.CleanSpeed.STRONG);
                        for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                            RadioButton radioBtn = entry.getValue();
                            radioBtn.setChecked(false);
                        }
                        radioWindStrong.setChecked(true);
                    }
                }

            }
        } else if (cmd == Command.FIXED) {// FIXED
            // TUOJI and DM87 send doSpotClean with a null speed. Other devices follow the border
            // rules: windPowerCmd when currentNeedOrder is set, otherwise STRONG.
            if (!isTuoji && !isDM87) {
                stopForWakeup();
                if (currentNeedOrder) {
                    if (windPowerCmd == Command.STANDARD) {
                        deebotManager.doSpotClean(DeebotManager.CleanSpeed.STANDARD);
                    } else {
                        deebotManager.doSpotClean(DeebotManager.CleanSpeed.STRONG);
                    }
                    currentNeedOrder = !currentNeedOrder;
                } else {
                    if (isDM87) {
                        deebotManager.doSpotClean(DeebotManager.CleanSpeed.STANDARD);
                    } else {
                        deebotManager.doSpotClean(DeebotManager.CleanSpeed.STRONG);
                        for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                            RadioButton radioBtn = entry.getValue();
                            radioBtn.setChecked(false);
                        }
                        radioWindStrong.setChecked(true);
                    }
                }

            } else {
                deebotManager.doSpotClean(null);
            }
        } else if (cmd == Command.CHARGE) {// CHARGE
            // Return-to-charger takes no speed, so currentNeedOrder is left as it is.
            stopForWakeup();
            deebotManager.doReturnCharge();
        } else if (cmd == Command.SINGLEROOM) {// SINGLEROOM
            // Single-room cleaning uses the same speed rules and firmware check as AUTO. TUOJI and
            // DM87 send no speed or mode.
            if (isTuoji || isDM87) {
                deebotManager.doSingleRoomClean(null, null);
            } else {
                stopForWakeup();
                if (isDM88 && StringUtils.compareVersion(firmwareVersion, "0.0.14") == 1) {
                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleRoom");
                        } else {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STRONG, "singleRoom");
                        }
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleRoom");
                        for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                            RadioButton radioBtn = entry.getValue();
                            radioBtn.setChecked(false);
                        }
                        radioWindStand.setChecked(true);

                    }
                } else if ("2".equals(cleanSet)) {
                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleauto");
                        } else {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STRONG, "singleauto");
                        }
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        if (isDM87) {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleauto");
                        } else {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleauto");
                            for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                                RadioButton radioBtn = entry.getValue();
                                radioBtn.setChecked(false);
                            }
                            radioWindStand.setChecked(true);
                        }
                    }
                } else {
                    if (currentNeedOrder) {
                        if (windPowerCmd == Command.STANDARD) {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleRoom");
                        } else {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STRONG, "singleRoom");
                        }
                        currentNeedOrder = !currentNeedOrder;
                    } else {
                        if (isDM87) {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleRoom");
                        } else {
                            deebotManager.doSingleRoomClean(DeebotManager.CleanSpeed.STANDARD, "singleRoom");
                            for (Map.Entry<Command, RadioButton> entry : modelMap.entrySet()) {
                                RadioButton radioBtn = entry.getValue();
                                radioBtn.setChecked(false);
                            }
                            radioWindStand.setChecked(true);
                        }
                    }
                }

            }
        }


    }

    /**
     * Shared singleton holding the 16 decoded 60x60 tiles, the 240x240 map assembled from them and
     * a 150x150 window of that map.
     */
    private ColorBean colorBean = ColorBean.getInstantiation();


    /**
     * Copies a 150x150 window of the 240x240 map, starting at (pointX1, pointY1), into the small
     * array. Source coordinates are clamped to 0..239; for example, x1 = 200 fills columns 0..39
     * from 200..239 and repeats column 239 after that. Non-numeric input throws before the loop,
     * so nothing changes.
     */
    public void setCleanPoint(String pointX1, String pointY1, String pointX2, String pointY2) {

        try {
            int x1_point = Integer.parseInt(pointX1);
            int y1_point = Integer.parseInt(pointY1);
            for (int x = 0; x < 150; x++) {
                for (int y = 0; y < 150; y++) {
                    int x1 = x1_point + x;
                    int y1 = y1_point + y;
                    if (x1 < 0) {
                        x1 = 0;
                    }
                    if (y1 < 0) {
                        y1 = 0;
                    }
                    if (x1 >= 240) {
                        x1 = 240 - 1;
                    }
                    if (y1 >= 240) {
                        y1 = 240 - 1;
                    }

                    colorBean.getResultMinArray()[x][y] = colorBean.getresultMaxArray()[x1][y1];
                }
            }
        } catch (NumberFormatException e) {
        }
    }


    /**
     * Repeats the tile decoding of onGetCleanPicture. A part with indxe "01" starts the buffer,
     * and any other part is appended and decoded at once, so one tile is the "01" part plus the
     * next part. A non-numeric seq throws NumberFormatException, which is not caught.
     */
    public void setCleanPicture(String seq, String m, String indxe) {
        int[] resultArray = new int[60 * 60];
        if ("01".equals(indxe)) {
            stringSumLen = m;
        } else {
            stringSumLen += m;
            String string2Byte = stringTo2String(stringSumLen);
            String[] stringToArray = StringToArray(string2Byte);
            for (int i = 0; i < stringToArray.length && i < resultArray.length; i++) {
                // Cells are 2-bit groups parsed as decimal text. For example, hex "1B" becomes
                // bits "00011011", then "00", "01", "10", "11", stored as 0, 1, 10, 11. Bits
                // beyond 3600 cells are ignored, and missing cells stay 0.
                resultArray[i] = Integer.parseInt(stringToArray[i]);
            }
            stringSumLen = "";
            int seqCount = Integer.parseInt(seq);
            // Values 0..15 choose a tile in row-major order. Any other value stores nothing, but
            // the map is still rebuilt below.
            switch (seqCount) {
                case 0:
                    colorBean.setArea1(resultArray);
                    break;
                case 1:
                    colorBean.setArea2(resultArray);
                    break;
                case 2:
                    colorBean.setArea3(resultArray);
                    break;
                case 3:
                    colorBean.setArea4(resultArray);
                    break;
                case 4:
                    colorBean.setArea5(resultArray);
                    break;
                case 5:
                    colorBean.setArea6(resultArray);
                    break;
                case 6:
                    colorBean.setArea7(resultArray);
                    break;
                case 7:
                    colorBean.setArea8(resultArray);
                    break;
                case 8:
                    colorBean.setArea9(resultArray);
                    break;
                case 9:
                    colorBean.setArea10(resultArray);
                    break;
                case 10:
                    colorBean.setArea11(resultArray);
                    break;
                case 11:
                    colorBean.setArea12(resultArray);
                    break;
                case 12:
                    colorBean.setArea13(resultArray);
                    break;
                case 13:
                    colorBean.setArea14(resultArray);
                    break;
                case 14:
                    colorBean.setArea15(resultArray);
                    break;
                case 15:
                    colorBean.setArea16(resultArray);
                    break;

            }

            minArrayToMaxArray();

        }
    }

    // 16进制转2进制
    public String stringTo2String(String str) {
        // Works in character pairs, so an odd trailing character is dropped. Example: "A5" becomes
        // "10100101".
        int len = str.length() / 2;
        String[] strTemp = new String[len];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String str1 = "" + str.charAt(2 * i) + str.charAt(2 * i + 1);

            sb.append(hexString2binaryString(str1));
        }
        return sb.toString();
    }

    /**
     * Each hex digit becomes exactly four bits. Example: "5" gives "0000" + "101" = "0000101", and
     * the last four characters are "0101". A character that is not a hex digit throws
     * NumberFormatException.
     */
    public String hexString2binaryString(String hexString) {
        if (hexString == null)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Holds the "01" part of the tile being assembled. It is shared by setCleanPicture and
     * onGetCleanPicture and emptied after each decode.
     */
    private String stringSumLen = "";

    // 每两个字符拆为一个数组元素
    private String[] StringToArray(String str) {
        // An odd trailing character is dropped, so a 7-character input yields three elements.
        int len = str.length() / 2;
        String[] strTemp = new String[len];
        for (int i = 0; i < len; i++) {
            strTemp[i] = "" + str.charAt(2 * i) + str.charAt(2 * i + 1);
        }
        return strTemp;
    }

    // 将 16 块 60x60 的区域拼成 240x240 的地图
    public void minArrayToMaxArray() {
        // Tile number = (i / 60) * 4 + j / 60 + 1, and index inside the tile = (i % 60) * 60 + j %
        // 60. Example: i = 75, j = 130 gives area7, index 15 * 60 + 10 = 910.
        int[][] resultMaxArray = colorBean.getresultMaxArray();
        for (int i = 0; i < 240; i++) {
            for (int j = 0; j < 240; j++) {
                if (i >= 0 && i < 60) {
                    if (j >= 0 && j < 60) {
                        int num = i * 60 + j;
                        resultMaxArray[i][j] = colorBean.getArea1()[num];
                    } else if (j >= 60 && j < 60 * 2) {
                        int num = i * 60 + j - 60;
                        resultMaxArray[i][j] = colorBean.getArea2()[num];
                    } else if (j >= 60 * 2 && j < 60 * 3) {
                        int num = i * 60 + j - 60 * 2;
                        resultMaxArray[i][j] = colorBean.getArea3()[num];
                    } else if (j >= 60 * 3 && j < 60 * 4) {
                        int num = i * 60 + j - 60 * 3;
                        resultMaxArray[i][j] = colorBean.getArea4()[num];
                    }
                } else if (i >= 60 && i < 60 * 2) {
                    if (j >= 0 && j < 60) {
                        int num = (i - 60) * 60 + j;
                        resultMaxArray[i][j] = colorBean.getArea5()[num];
                    } else if (j >= 60 && j < 60 * 2) {
                        int num = (i - 60) * 60 + j - 60;
                        resultMaxArray[i][j] = colorBean.getArea6()[num];
                    } else if (j >= 60 * 2 && j < 60 * 3) {
                        int num = (i - 60) * 60 + j - 60 * 2;
                        resultMaxArray[i][j] = colorBean.getArea7()[num];
                    } else if (j >= 60 * 3 && j < 60 * 4) {
                        int num = (i - 60) * 60 + j - 60 * 3;
                        resultMaxArray[i][j] = colorBean.getArea8()[num];
                    }
                } else if (i >= 60 * 2 && i < 60 * 3) {
                    if (j >= 0 && j < 60) {
                        int num = (i - 60 * 2) * 60 + j;
                        resultMaxArray[i][j] = colorBean.getArea9()[num];
                    } else if (j >= 60 && j < 60 * 2) {
                        int num = (i - 60 * 2) * 60 + j - 60;
                        resultMaxArray[i][j] = colorBean.getArea10()[num];
                    } else if (j >= 60 * 2 && j < 60 * 3) {
                        int num = (i - 60 * 2) * 60 + j - 60 * 2;
                        resultMaxArray[i][j] = colorBean.getArea11()[num];
                    } else if (j >= 60 * 3 && j < 60 * 4) {
                        int num = (i - 60 * 2) * 60 + j - 60 * 3;
                        resultMaxArray[i][j] = colorBean.getArea12()[num];
                    }
                } else if (i >= 60 * 3 && i < 240) {
                    if (j >= 0 && j < 60) {
                        int num = (i - 60 * 3) * 60 + j;
                        resultMaxArray[i][j] = colorBean.getArea13()[num];
                    } else if (j >= 60 && j < 60 * 2) {
                        int num = (i - 60 * 3) * 60 + j - 60;
                        resultMaxArray[i][j] = colorBean.getArea14()[num];
                    } else if (j >= 60 * 2 && j < 60 * 3) {
                        int num = (i - 60 * 3) * 60 + j - 60 * 2;
                        resultMaxArray[i][j] = colorBean.getArea15()[num];
                    } else if (j >= 60 * 3 && j < 240) {
                        int num = (i - 60 * 3) * 60 + j - 60 * 3;
                        resultMaxArray[i][j] = colorBean.getArea16()[num];
                    }
                }
            }
        }
        colorBean.setresultMaxArray(resultMaxArray);
    }

    private void stopForWakeup() {

    }

    public MyDialog myDislog;

    /**
     * Shows one modal dialog at a time. It does nothing when the context is not an Activity, the
     * activity is finishing or a dialog is already showing. The parameter mContext shadows the
     * field of the same name.
     */
    public void errTip(String title, String str, String btnTxt, final Context mContext,
                       final View.OnClickListener listener) {
        if (mContext == null || !(mContext instanceof Activity)) {
            return;
        }
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (myDislog != null && myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
            return;
        }
        myDislog = new MyDialog(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        if (!StringUtils.isEmpty(title)) {
            v.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.title)).setText(title);
        }
        ((TextView) v.findViewById(R.id.content)).setText(str);
        ((TextView) v.findViewById(R.id.sure)).setText(btnTxt);
        // Back and outside taps cannot close the dialog, so this button is the only exit; it
        // dismisses first and then runs the caller's listener.
        v.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        myDislog.builderDialog(v, true).setCancelable(false).setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Robot answers arrive here. Each callback that sets one of the four flags stops the poll from
     * asking for that item again, and the clean and charger callbacks share lastCmd and
     * currentStatueStr with the click code.
     */
    AbstractDeebotListener absListener = new AbstractDeebotListener() {

        @Override
        public void onGetBattery(int battery) {
            // Threshold example: 10 shows the low indicator and 11 shows the standard one. Above
            // the threshold, warm_tip is hidden only if it currently shows the low-battery text,
            // so other warnings stay.
            batteryed = true;
            LogUtil.i(TAG, "电量battery----->" + battery);
            battery_tv.setText(battery + "%");
            if (battery <= 10) {
                stand_electricity.setVisibility(View.GONE);
                low_electricity.setVisibility(View.VISIBLE);
            } else {
                if (warm_tip.getVisibility() == View.VISIBLE && getString(R.string.low_electricity).equals(warm_tip.getText().toString())) {
                    warm_tip.setVisibility(View.INVISIBLE);
                }
                stand_electricity.setVisibility(View.VISIBLE);
                low_electricity.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetWorkMode(String workMode) {


        }

        @Override
        public void onGetCleanReport(DeebotManager.CleanType type, DeebotManager.CleanSpeed speed) {

            // AUTO and RANDOM reports both map to the AUTO command. Each reported mode sets the
            // status text and then checks its button through setOrderStatue.
            if (type == DeebotManager.CleanType.AUTO || type == DeebotManager.CleanType.RANDOM) {
                currentStatueStr = getString(R.string.AUTO_CLEAN);
                current_statue_tv.setText(R.string.AUTO_CLEAN);
                setOrderStatue(Command.AUTO, speed);
            } else if (type == DeebotManager.CleanType.BORDER) {
                currentStatueStr = getString(R.string.BORDER);
                current_statue_tv.setText(R.string.BORDER);
                setOrderStatue(Command.BORDER, speed);
            } else if (type == DeebotManager.CleanType.LEFT) {
            } else if (type == DeebotManager.CleanType.SINGLE_ROOM) {
                currentStatueStr = getString(R.string.SINGLE_ROOM);
                String cleanSet = GlobalApplication.instance().getPreference("cleanSet", "1");
                if ("2".equals(cleanSet)) {
                    current_statue_tv.setText(R.string.SINGLE_ROOM);
                } else {
                    current_statue_tv.setText(R.string.SINGLE_ROOM);
                }
                setOrderStatue(Command.SINGLEROOM, speed);
            } else if (type == DeebotManager.CleanType.SPOT || type == DeebotManager.CleanType.SOPT_AREA) {
                currentStatueStr = getString(R.string.SPOT_CLEAN);
                current_statue_tv.setText(R.string.SPOT_CLEAN);
                setOrderStatue(Command.FIXED, speed);
            } else if (type == DeebotManager.CleanType.STOP) {
                // Stop and pause reports change the controls only after an earlier report since
                // onResume, so the first answer after a resume does not reset them. The charging
                // text is kept. During a manual drive the arrow keeps animating, and forward
                // restores the manual-clean text.
                if (onGetCleanReported) {
                    if (!TextUtils.isEmpty(currentStatueStr) && !getString(R.string.CHARGING).equals(currentStatueStr)) {
                        LogUtil.d(TAG, "onGetCleanReported stop 1");
                        current_statue_tv.setText(R.string.STOP);
                    }
                    stopGetPic();
                    if (directionMap.get(lastCmd) != null) {
                        if (lastCmd == Command.FORWARD) {
                            current_statue_tv.setText(R.string.MANUAL_CLEAN);
                        }
                        animDirection(directionMap.get(lastCmd), true);
                        setStartStatue(false);
                    } else {
                        setInitial();
                    }
                }

                // If the map popup is open, its heading switches to the finished text for the last
                // reported mode.
                if (findViewById(R.id.pop_cleanpicture).getVisibility() == View.VISIBLE)
                    ((TextView) findViewById(R.id.finish_clean)).setText(currentStatueStr + getString(R.string.finishcleanStatue));
            } else if (type == DeebotManager.CleanType.PAUSE) {
                if (onGetCleanReported) {
                    current_statue_tv.setText(R.string.PAUSE);
                    setInitial();
                }
            } else if (type == DeebotManager.CleanType.BUILDING) {

            } else if (type == DeebotManager.CleanType.UNKNOWN) {

            }
            // The fallback to STOP needs both first reports. Example: after a resume the charger
            // reports IDLE first (no change), then the clean report is STOP; currentStatueStr is
            // still empty, so STOP is shown.
            onGetCleanReported = true;
            if (onGetCleanReported && chargerStatused && TextUtils.isEmpty(currentStatueStr)) {
                LogUtil.d(TAG, "onGetCleanReported stop 2");
                currentStatueStr = getString(R.string.STOP);
                current_statue_tv.setText(R.string.STOP);
                setInitial();
            }
        }

        // Any speed other than STRONG, null included, is shown as STANDARD.
        private void setOrderStatue(Command autoCmd, DeebotManager.CleanSpeed speed) {
            if (speed == DeebotManager.CleanSpeed.STRONG) {
                currentOrderStatue(autoCmd, Command.STRONG);
            } else {
                currentOrderStatue(autoCmd, Command.STANDARD);
            }
        }


        // 100=正常，101=电量不足，102=悬空异常，103=轮子异常，104=下方红外异常
        // 106: 边刷耗尽，107：尘盒或滤网耗尽，108：边刷异常，109：滚刷异常，110/111：尘盒或滤网未安装
        @Override
        public void onGetErrMessage(String whatErr, String errMess) {
            // An empty code hides the warning. Each listed code shows its own text and "100" hides
            // the warning; codes not listed leave it unchanged.
            if (!StringUtils.isEmpty(whatErr)) {
                if ("100".equals(whatErr)) {
                    warm_tip.setVisibility(View.INVISIBLE);
                } else {
                    if ("101".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.low_electricity));
                    } else if ("102".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.xuan_kong));
                    } else if ("103".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.wheelabnormal));
                    } else if ("104".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.warning_downSensorAbnormal));
                    } else if ("105".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.warning_host_traped));
                    } else if ("106".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.sidebrushexhausted));
                    } else if ("107".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.DustCaseHeapExhausted));
                    } else if ("108".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.bianShua_yiChang));
                    } else if ("109".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.gunShua_yiChang));
                    } else if ("110".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.nodustbox));
                    } else if ("111".equals(whatErr)) {
                        warm_tip.setVisibility(View.VISIBLE);
                        warm_tip.setText(getString(R.string.nodustbox));
                    } else if ("5".equals(whatErr) && !permissionTiped) {
                        permissionTiped = true;

                        // Device types not matched below leave the name empty in the formatted
                        // message.
                        String deviceName = "";
                        if (MyDeebotManager.DeviceType.TUOJI == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DW700);

                        } else if (MyDeebotManager.DeviceType.XIANBOT == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DG710);

                        } else if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
                                || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DA611);

                        } else if (MyDeebotManager.DeviceType.DG711 == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DG711);

                        } else if (MyDeebotManager.DeviceType.DM88 == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DM88);

                        } else if (MyDeebotManager.DeviceType.DM86G == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DM86G);

                        } else if (MyDeebotManager.DeviceType.DM87 == MyDeebotManager.getInstance().getDeviceType()) {
                            deviceName = getString(R.string.DM87);
                        }
                        errTip(getString(R.string.tips), String.format(getString(R.string.tips_permission), deviceName), getString(R.string.I_KONW),
                                mContext, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mContext instanceof Activity) {
                                            ((Activity) mContext).finish();
                                        }
                                    }
                                });
                    }
                }
            } else {
                warm_tip.setVisibility(View.INVISIBLE);
            }
        }

        // Enums are compared through ordinal(), which gives the same result as comparing the
        // constants directly.
        @Override
        public void onGetChargerStatus(DeebotInfo.ChargerStatus status) {

            if (status.ordinal() == DeebotInfo.ChargerStatus.UNKOWN.ordinal()) {
                if (!StringUtils.isEmpty(currentStatueStr)) {

                }
            }

            // IDLE changes the display only after an earlier charger report and when a status is
            // already known. It is ignored while a cleaning mode is lastCmd, because the clean
            // report drives that state.
            if (status.ordinal() == DeebotInfo.ChargerStatus.IDLE.ordinal() && !StringUtils.isEmpty(currentStatueStr)
                    && chargerStatused) {
                if (lastCmd == Command.AUTO || lastCmd == Command.SINGLEROOM || lastCmd == Command.BORDER
                        || lastCmd == Command.FIXED) {
                    return;
                }
                if (directionMap.get(lastCmd) != null) {
                    if (lastCmd == Command.FORWARD) {
                        current_statue_tv.setText(R.string.MANUAL_CLEAN);
                    } else {
                        LogUtil.d(TAG, "onGetChargerStatus stop 4");
                        current_statue_tv.setText(R.string.STOP);
                    }
                } else {
                    LogUtil.d(TAG, "onGetChargerStatus stop 3");
                    current_statue_tv.setText(R.string.STOP);
                    setInitial();
                }
            }
            // Charging resets the controls to idle. Going to the charger stops map polling, checks
            // the charge button and sets lastCmd to CHARGE without touching the wind buttons.
            if (status.ordinal() == DeebotInfo.ChargerStatus.CHARGING.ordinal()) {
                currentStatueStr = getString(R.string.CHARGING);
                current_statue_tv.setText(R.string.CHARGING);
                setInitial();
            }
            if (status.ordinal() == DeebotInfo.ChargerStatus.GO_CHARGING.ordinal()) {
                stopGetPic();
                currentStatueStr = getString(R.string.GO_CHARGING);
                current_statue_tv.setText(R.string.GO_CHARGING);
                currentOrderStatue(Command.CHARGE, null);
            }
            chargerStatused = true;

            // Same fallback as in onGetCleanReport, so whichever of the two first reports arrives
            // second sets STOP when the status is still empty.
            if (onGetCleanReported && chargerStatused && TextUtils.isEmpty(currentStatueStr)) {
                LogUtil.d(TAG, "onGetChargerStatus stop 5");
                currentStatueStr = getString(R.string.STOP);
                current_statue_tv.setText(R.string.STOP);
                setInitial();
            }


        }

        // After the tip, setStartStatue() sets lastCmd to PAUSE and puts the toggle on
        // start_selector.
        @Override
        public void onFailToFindChargeSlot() {
            InteractivePrompt.tip(mContext, getString(R.string.Looking_for_charging_failure));
            setStartStatue();
        }

        @Override
        public void onFailBackCharegeForBorderClean() {

            InteractivePrompt.tip(mContext, getString(R.string.FailBackCharegeForBorderClean));
            setStartStatue();
        }

        // Statistics are shown only while auto or single-room cleaning is both sent and reported
        // and the popup is open. One leading zero is stripped: "05" becomes "5", and "005" becomes
        // "05".
        @Override
        public void onGetCleanMiddlePictrue(String pointX1, String pointY1, String pointX2, String pointY2,
                                            String time, String area) {
            LogUtil.i(TAG, "onGetCleanMiddlePictrue");
            boolean currentCommonStatue = (lastCmd == Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr));
            boolean currentSetStatue = lastCmd == Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
            if (currentCommonStatue || currentSetStatue) {
                if (findViewById(R.id.pop_cleanpicture).getVisibility() == View.VISIBLE) {
                    if (!StringUtils.isEmpty(time) && time.length() >= 1 && time.startsWith("0")) {
                        time = time.substring(1);
                    }
                    if (!StringUtils.isEmpty(area) && area.length() >= 1 && area.startsWith("0")) {
                        area = area.substring(1);
                    }
                    if (!StringUtils.isEmpty(time))
                        ((TextView) findViewById(R.id.cleanFinishTotalTime)).setText(String.format(getString(R.string.cleanFinishTotalTime),
                                time));
                    if (!StringUtils.isEmpty(area))
                        ((TextView) findViewById(R.id.cleanFamilyArea)).setText(String.format(getString(R.string.cleanFamilyArea),
                                area));
                }
            }
        }

        // Map polling stops whatever the state. The heading and statistics update only under the
        // same mode and popup conditions as the mid-clean update.
        @Override
        public void onGetCleanFinishPictrue(String pointX1, String pointY1, String pointX2, String pointY2,
                                            String time, String area) {
            stopGetPic();
            LogUtil.i(TAG, "onGetCleanFinishPictrue");
            boolean currentCommonStatue = (lastCmd == Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr));
            boolean currentSetStatue = lastCmd == Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
            if (currentCommonStatue || currentSetStatue) {
                if (findViewById(R.id.pop_cleanpicture).getVisibility() == View.VISIBLE) {
                    ((TextView) findViewById(R.id.finish_clean)).setText(currentStatueStr + getString(R.string.finishcleanStatue));
                    if (!StringUtils.isEmpty(time) && time.length() >= 1 && time.startsWith("0")) {
                        time = time.substring(1);
                    }
                    if (!StringUtils.isEmpty(area) && area.length() >= 1 && area.startsWith("0")) {
                        area = area.substring(1);
                    }

                    ((TextView) findViewById(R.id.cleanFinishTotalTime)).setText(String.format(getString(R.string.cleanFinishTotalTime), time));
                    ((TextView) findViewById(R.id.cleanFamilyArea)).setText(String.format(getString(R.string.cleanFamilyArea), area));
                }
            }
        }

        // Runs setCleanPoint and then the same clamped 150x150 copy again, this time logging the
        // parsed origin; non-numeric points are ignored.
        @Override
        public void onGetCleanPoint(String pointX1, String pointY1, String pointX2, String pointY2) {
            setCleanPoint(pointX1, pointY1, pointX2, pointY2);
            LogUtil.i(TAG, "onGetCleanPoint");
            try {
                int x1_point = Integer.parseInt(pointX1);
                int y1_point = Integer.parseInt(pointY1);
                LogUtil.i(TAG, "x1_point = " + x1_point + "\t y1_point = " + y1_point);
                for (int x = 0; x < 150; x++) {
                    for (int y = 0; y < 150; y++) {
                        int x1 = x1_point + x;
                        int y1 = y1_point + y;
                        if (x1 < 0) {
                            x1 = 0;
                        }
                        if (y1 < 0) {
                            y1 = 0;
                        }
                        if (x1 >= 240) {
                            x1 = 240 - 1;
                        }
                        if (y1 >= 240) {
                            y1 = 240 - 1;
                        }

                        colorBean.getResultMinArray()[x][y] = colorBean.getresultMaxArray()[x1][y1];
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        // Decodes map tiles exactly like setCleanPicture, logging each part as it arrives.
        @Override
        public void onGetCleanPicture(String seq, String m, String indxe) {
            LogUtil.e(TAG, "seq====" + seq + ",m=" + m + ",indxe=" + indxe);
            int[] resultArray = new int[60 * 60];
            if ("01".equals(indxe)) {
                stringSumLen = m;
            } else {
                stringSumLen += m;
                String string2Byte = stringTo2String(stringSumLen);
                String[] stringToArray = StringToArray(string2Byte);
                for (int i = 0; i < stringToArray.length && i < resultArray.length; i++) {
                    resultArray[i] = Integer.parseInt(stringToArray[i]);
                }
                stringSumLen = "";
                int seqCount = Integer.parseInt(seq);
                switch (seqCount) {
                    case 0:
                        colorBean.setArea1(resultArray);
                        break;
                    case 1:
                        colorBean.setArea2(resultArray);
                        break;
                    case 2:
                        colorBean.setArea3(resultArray);
                        break;
                    case 3:
                        colorBean.setArea4(resultArray);
                        break;
                    case 4:
                        colorBean.setArea5(resultArray);
                        break;
                    case 5:
                        colorBean.setArea6(resultArray);
                        break;
                    case 6:
                        colorBean.setArea7(resultArray);
                        break;
                    case 7:
                        colorBean.setArea8(resultArray);
                        break;
                    case 8:
                        colorBean.setArea9(resultArray);
                        break;
                    case 9:
                        colorBean.setArea10(resultArray);
                        break;
                    case 10:
                        colorBean.setArea11(resultArray);
                        break;
                    case 11:
                        colorBean.setArea12(resultArray);
                        break;
                    case 12:
                        colorBean.setArea13(resultArray);
                        break;
                    case 13:
                        colorBean.setArea14(resultArray);
                        break;
                    case 14:
                        colorBean.setArea15(resultArray);
                        break;
                    case 15:
                        colorBean.setArea16(resultArray);
                        break;

                }
                minArrayToMaxArray();
            }

        }

        // Kept for the DM88 firmware check in controllerOrder and for the settings screen.
        @Override
        public void onGetFirmwareVersion(String firmwareVersion) {
            ControllerActivity.this.firmwareVersion = firmwareVersion;
        }


        // The schedule icon is shown only when ListUtils.getPointList with "isOn" and true returns
        // a non-empty list; an empty schedule list hides it.
        @Override
        public void onGetSchdules(ArrayList<CleanScheduleInfo> list) {
            cleanScheduleInfosed = true;
            if (ListUtils.isEmpty(list) || ListUtils.isEmpty(ListUtils.getPointList("isOn", true, list))) {
                alarm_tip.setVisibility(View.INVISIBLE);
            } else {
                alarm_tip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNoUsePermission() {


        }
    };
    /**
     * Set once "5" has been handled, so later reports of that code show no further dialog.
     */
    private boolean permissionTiped = false;

    /**
     * Serves both as the command sent to the robot and as the keys of the three button maps.
     * STRONG and STANDARD appear only as wind levels, and PAUSE marks the idle state.
     */
    private enum Command {
        LEFT, RIGHT, FORWARD, BACKWARD, PAUSE, AUTO, BORDER, SINGLEROOM, FIXED, CHARGE, STRONG, STANDARD, CHARGEING;
    }
}
