/*
 * Drives one air purifier from a two-page control screen and keeps the screen in step with the
 * device's XML replies. onCreate builds the views, the filter-life dialog and a popup, and
 * registers a connectivity receiver that updates isNetWorkOK. onStart creates a Timer whose tasks
 * post Message codes to handler; handler turns each code into an AirPurifierCommand for currentJid
 * and sends it. Replies arrive in onReceiveMessage, which updates the UI through onGetAirQuality,
 * onPurrifyStatus, onPurrifySpeed and onSpanLife. Those methods share currentPuffifyStatus,
 * startAoto, blastCapacity and sleepModeState, which also decide what later button clicks send.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.PeriPagerAdapter;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.combinrobot.AirPurifierCommand;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Also acts as the click listener for every button, the popup button and the dialog's OK button;
 * onClick tells them apart by view id.
 */
public class PurrifyMainActivity extends BaseActivity implements View.OnClickListener {


    private final String LOG_TAG = "dev-PurrifyMainActivity";
    /**
     * Message.what values: the timer tasks post them and handler switches on them to pick a
     * command.
     */
    private final int MESSAGE_REQUEST_AIR_QUALITY = 1;
    private final int MESSAGE_REQUEST_SPANLIFE = 2;
    private final int MESSAGE_REQUEST_WORK_STATUS = 3;
    private final int MESSAGE_REQUEST_CHARGE_STATUS = 4;
    private ImageButton ibtDeviceList, ibtSetting, ibtStartOrStop, ibtReturnChargeOrNot, ibtQuiet, ibtMiddle, ibtStrong,ibt_sleep;
    private LinearLayout linearLayoutsleep;
    private ImageView  iv_onff;
    private boolean isBackingToSlot;
    private TextView tvAirQuality, tvSpanLife,tv_air_qualityPM;
    private RelativeLayout rl_round_large, rl_round_middle, rlUp, rl_air_quality,rl_air_qualityPM;
    private ImageView rl_round_small, rl_round_small1, rl_round_small2, rl_round_small3;
    private TextView tv_pm;
    private String currentJid;
    private Timer timer;
    private TimerTask getAirQualityTask, getAirCleanStatusTask, getChargeStatus, getSpanLifeTask;
    /**
     * True once the device reports auto mode or the user starts cleaning from a stopped or
     * sleeping state; setPurrifySpeed only sends a speed command while it is true.
     */
    private boolean startAoto = false;
    private AlertDialog aBuilder;
    private PopupWindow popupWindow;
    private int popupWidth, popupHeight;
    /**
     * Last status reported by the device. It is null until the first AirCleanReport, so
     * doAutoOrStopClean takes the non-stopped branch before any report.
     */
    private PuffifyStatus currentPuffifyStatus;
    private DeviceInfo currentDeviceInfo;
    private Device currentDevice;
    /**
     * Delay in milliseconds between the ripple rings: the first starts at 0, the second at 600 and
     * the third at 1200.
     */
    private final int OFFSET = 600;
    /**
     * Starts true and is rewritten by ConnectionChangeReceiver on each connectivity broadcast; the
     * start/stop and speed clicks check it before sending.
     */
    private boolean isNetWorkOK = true;
    /**
     * Last chosen speed as the power string ("30", "60" or "90"); it is sent with the start
     * command, so the device resumes at that speed.
     */
    private String blastCapacity = "60";
    /**
     * Mirrors the last sleepModeBgSet call, so it follows device reports rather than clicks; the
     * sleep button uses it to choose between entering and leaving sleep mode.
     */
    private boolean sleepModeState = false;//休眠模式状态


    private ViewPager mPager;//页卡内容
    private List<View> listViews; // Tab页面列表
    private RelativeLayout checkedLL;


    /**
     * Returns 0 because this activity sets its own layout with setContentView in onCreate.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.combinerobot_activity_purrify_main);
        setbarTintEnabled(R.color.purrify_good, false);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver();
        Intent intent = getIntent();
        // The launching Intent must carry the Device under "data"; it is passed on unchanged to
        // the settings screen.
        currentDevice = (Device) intent.getExtras().get("data");
        //创建dialog
        View aView = LayoutInflater.from(PurrifyMainActivity.this).inflate(R.layout.purrify_dialog_hint, null);
        aView.findViewById(R.id.button_Ok).setOnClickListener(this);

        aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PurrifyMainActivity.this, R.style.Theme_Transparent)).create();
        aBuilder.setView(aView, 0, 0, 0, 0);
        //view somepopwindow
        View titleView = LayoutInflater.from(PurrifyMainActivity.this).inflate(R.layout.purrify_main_poupow, null);
        titleView.findViewById(R.id.button).setOnClickListener(this);
        // A 0 measure spec is UNSPECIFIED, so the measured width and height are the popup
        // content's natural size.
        titleView.measure(0, 0);
        popupWidth = titleView.getMeasuredWidth();
        popupHeight = titleView.getMeasuredHeight();
        popupWindow = new PopupWindow(titleView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);// 这个很重要
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);

        iv_onff = (ImageView) findViewById(R.id.iv_onff);
        // jid is inherited from the base activity; handler sends nothing while it is null or
        // empty.
        currentJid = jid;



        mPager = (ViewPager) findViewById(R.id.view_pager);
        checkedLL = (RelativeLayout) findViewById(R.id.checkedLL);
        listViews = new ArrayList<View>();
        // Page 0 holds the start/stop, return-to-charge and sleep controls, and page 1 holds the
        // three speed buttons.
        listViews.add(LayoutInflater.from(this).inflate(R.layout.combinerpbot_purrify_controller_tab3, null));
        listViews.add(LayoutInflater.from(this).inflate(R.layout.combinerpbot_controller_tab2, null));
        mPager.setAdapter(new PeriPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Looked up in the inflated page views, not the activity, because the pager pages are not
        // in the activity's view tree when onCreate runs.
        ibtStartOrStop = (ImageButton) listViews.get(0).findViewById(R.id.ibt_auto);
        ibtReturnChargeOrNot = (ImageButton) listViews.get(0).findViewById(R.id.ibt_return_charge);
        linearLayoutsleep = (LinearLayout) listViews.get(0).findViewById(R.id.linearLayout_sleep);
        ibt_sleep = (ImageButton) listViews.get(0).findViewById(R.id.ibt_sleep);
        ibt_sleep.setOnClickListener(this);
        linearLayoutsleep.setOnClickListener(this);

        ibtQuiet = (ImageButton) listViews.get(1).findViewById(R.id.ibt_speed_quiet);
        ibtMiddle = (ImageButton) listViews.get(1).findViewById(R.id.ibt_speed_middle);
        ibtStrong = (ImageButton) listViews.get(1).findViewById(R.id.ibt_speed_strong);

        rl_round_small = (ImageView) findViewById(R.id.rl_round_small);
        rl_round_small1 = (ImageView) findViewById(R.id.rl_round_small2);
        rl_round_small2 = (ImageView) findViewById(R.id.rl_round_small3);
        tv_pm = (TextView) findViewById(R.id.tv_pm);
        rl_round_large = (RelativeLayout) findViewById(R.id.rl_round_large);
        rl_round_middle = (RelativeLayout) findViewById(R.id.rl_round_middle);

        ibtDeviceList = (ImageButton) findViewById(R.id.ibt_list);
        ibtSetting = (ImageButton) findViewById(R.id.ibt_setting);
        rlUp = (RelativeLayout) findViewById(R.id.rl_up);
        tvSpanLife = (TextView) findViewById(R.id.tv_title_filterlifevalue);
        tvAirQuality = (TextView) findViewById(R.id.tv_air_quality);
        tv_air_qualityPM = (TextView) findViewById(R.id.tv_air_qualityPM);
        rl_air_quality = (RelativeLayout) findViewById(R.id.rl_air_quality);
        rl_air_qualityPM = (RelativeLayout) findViewById(R.id.rl_air_qualityPM);
        // Both air-quality panels stay hidden until the first AirQuality element arrives;
        // onReceiveMessage then shows one of them.
        rl_air_quality.setVisibility(View.GONE);
        rl_air_qualityPM.setVisibility(View.GONE);


        ibtDeviceList.setOnClickListener(this);
        ibtSetting.setOnClickListener(this);
        ibtStartOrStop.setOnClickListener(this);
        ibtReturnChargeOrNot.setOnClickListener(this);
        ibtQuiet.setOnClickListener(this);
        ibtMiddle.setOnClickListener(this);
        ibtStrong.setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the manager singleton when the screen loses focus, if one exists.
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new Timer is needed on each start because a cancelled java.util.Timer, and the tasks
        // scheduled on it, cannot be scheduled again.
        timer = new Timer();
        // Timer tasks run on the timer's background thread, so each task only posts a Message and
        // the command is built and sent on the main thread in handler.
        getAirQualityTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGE_REQUEST_AIR_QUALITY;
                handler.sendMessage(message);
            }
        };

        getAirCleanStatusTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGE_REQUEST_WORK_STATUS;
                handler.sendMessage(message);
            }
        };
        getChargeStatus = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGE_REQUEST_CHARGE_STATUS;
                handler.sendMessage(message);
            }
        };
        getSpanLifeTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGE_REQUEST_SPANLIFE;
                handler.sendMessage(message);
            }
        };

        // Only air quality repeats, every 30 seconds after a 100 ms delay; the other three queries
        // run once, staggered at 150, 200 and 250 ms.
        timer.schedule(getAirQualityTask, 100, 30 * 1000);
        timer.schedule(getAirCleanStatusTask, 150);
        timer.schedule(getChargeStatus, 200);
        timer.schedule(getSpanLifeTask, 250);
        // Queries the off-time setting once per start; the reply is handled by the AirCleanOffTime
        // branch of onReceiveMessage.
        sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' />", UnibotApi.getRequestId(), "Get");


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels each task and then the timer, so no message is posted after the screen stops;
        // onStart always runs first, so timer is set here.
        if (getAirQualityTask != null) {
            getAirQualityTask.cancel();
        }
        if (getAirCleanStatusTask != null) {
            getAirCleanStatusTask.cancel();
        }
        if (getChargeStatus != null) {
            getChargeStatus.cancel();
        }
        if (getSpanLifeTask != null) {
            getSpanLifeTask.cancel();
        }
        timer.cancel();

    }



    /**
     * Created with no Looper argument on the main thread, so handleMessage runs on the UI thread
     * and can send commands posted by the timer thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.i(LOG_TAG, ".........handleMessage");
            // Nothing is sent until the base activity has supplied a device jid.
            if (currentJid != null && !"".equals(currentJid)) {
                AirPurifierCommand commandAirQuality = null;
                switch (msg.what) {
                    case MESSAGE_REQUEST_AIR_QUALITY:
                        commandAirQuality = new AirPurifierCommand(currentJid, 4);
                        break;
                    case MESSAGE_REQUEST_WORK_STATUS:
                        commandAirQuality = new AirPurifierCommand(currentJid, 18);
                        break;
                    case MESSAGE_REQUEST_CHARGE_STATUS:
                        Logger.i(LOG_TAG, ".....MESSAGE_REQUEST_CHARGE_STATUS");
                        commandAirQuality = new AirPurifierCommand(); // the command set has no charge-state code
                        // This query is built straight from an XML string rather than from a
                        // numeric command code.
                        commandAirQuality.doc = XmlUtil.String2Doc("<ctl td=\"GetChargeState\"/>");
                        break;
                    case MESSAGE_REQUEST_SPANLIFE:
                        commandAirQuality = new AirPurifierCommand(currentJid, 9);
                        break;
                    default:
                        break;
                }
                sendCommand(commandAirQuality.doc);
                super.handleMessage(msg);
            }
        }

    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // ibt_list closes the screen, and the popup button and the dialog OK button only dismiss
        // their windows.
        if (id == R.id.ibt_list) {
            this.finish();
        } else if (id == R.id.button) {//popuwindow
            PurrifyMainActivity.this.popupWindow.dismiss();
        } else if (id == R.id.button_Ok) {
            PurrifyMainActivity.this.aBuilder.dismiss();
        } else if (id == R.id.ibt_setting) {
            Intent intent = new Intent(this, PurrifySettingActivity.class);
            intent.putExtra("data", currentDevice);
            startActivity(intent);
        } else if (id == R.id.ibt_auto) {
            Logger.i(LOG_TAG, "ibt_auto click...");
            // Network-dependent clicks only show a toast while the receiver reports no mobile or
            // Wi-Fi connection.
            if (isNetWorkOK) {
                doAutoOrStopClean();
            } else {
                showToast(getString(R.string.network_ununited));
            }
        } else if (id == R.id.ibt_return_charge) {
            // The return-to-charge button only shows a hint and sends no command.
            showDialogTip(getString(R.string.purrify_main_hint1) + getString(R.string.purrify_main_hint2), getString(R.string.i_see));
        } else if (id == R.id.ibt_speed_quiet) {
            if (isNetWorkOK) {
                setPurrifySpeed(PuffifySpeed.QUIET);
            } else {
                showToast(getString(R.string.network_ununited));
            }
            Logger.i(LOG_TAG, "ibt_speed_quiet click...");
        } else if (id == R.id.ibt_speed_middle) {
            Logger.i(LOG_TAG, "ibt_speed_middle click...");
            if (isNetWorkOK) {
                setPurrifySpeed(PuffifySpeed.MIDDLE);
            } else {
                showToast(getString(R.string.network_ununited));
            }
        } else if (id == R.id.ibt_speed_strong) {
            Logger.i(LOG_TAG, "ibt_speed_strong click...");
            if (isNetWorkOK) {
                setPurrifySpeed(PuffifySpeed.STRONG);
            } else {
                showToast(getString(R.string.network_ununited));
            }
        } else if (id == R.id.ibt_sleep) {
            if (sleepModeState == false) {//打开休眠模式
                // Entering sleep mode sends SleepMode with power "30". Leaving it sends code 19,
                // the same command doAutoOrStopClean sends while running. The sleep state flips
                // only when the device's next AirCleanReport arrives.
                sendCommands("<ctl td='AirClean'><AirClean type='%s' power='%s'/></ctl>", "SleepMode", "30");
            } else {//关闭休眠模式
                AirPurifierCommand commandAirQuality = new AirPurifierCommand(currentJid, 19);
                sendCommand(commandAirQuality.doc);
            }
        }
    }

    /**
     * Maps the reading to three bands: 0 to 33 is good, 34 to 66 is middle, and everything else is
     * bad, including negatives. For example, 50 gives middle with the normal background and the
     * fine status-bar colour, and 70 or -1 gives bad.
     */
    private void onGetAirQuality(int quality) {
        Logger.i(LOG_TAG, "....onGetAirQuality :" + quality);
        if (quality >= 0 && quality <= 33) {
            tvAirQuality.setText(R.string.purrifylog_air_quality_good);
            tv_pm.setText(getString(R.string.purrifylog_air_quality_good));
            rlUp.setBackgroundResource(R.drawable.combinerobot_main_bg_airgood);
            setbarTintEnabled(R.color.purrify_good, false);
        } else if (33 < quality && quality <= 66) {
            tvAirQuality.setText(R.string.purrifylog_air_quality_middle);
            rlUp.setBackgroundResource(R.drawable.combinerobot_main_bg_airnormal);
            tv_pm.setText(getString(R.string.purrifylog_air_quality_middle));
            setbarTintEnabled(R.color.purrify_fine, false);
        } else {
            tvAirQuality.setText(R.string.purrifylog_air_quality_bad);
            tv_pm.setText(getString(R.string.purrifylog_air_quality_bad));
            rlUp.setBackgroundResource(R.drawable.combinerobot_main_bg_airbad);
            setbarTintEnabled(R.color.purrify_poor, false);
        }

    }
    //停止或睡眠时点击开始，否则点击停止

    private void doAutoOrStopClean() {
        if ((currentPuffifyStatus == PuffifyStatus.STOP) || (currentPuffifyStatus == PuffifyStatus.SLEEP)) {
            startAoto = true;
        } else {
            startAoto = false;
        }
        AirPurifierCommand command = ((currentPuffifyStatus == PuffifyStatus.STOP) || (currentPuffifyStatus == PuffifyStatus.SLEEP)) ? new AirPurifierCommand(currentJid, 10, blastCapacity) : new AirPurifierCommand(currentJid, 19);
        sendCommand(command.doc);
    }

    private void stopAnimaion() {
        // Clears all three ripple rings, so a restart does not stack a second animation on a ring.
        rl_round_small.clearAnimation();
        rl_round_small1.clearAnimation();
        rl_round_small2.clearAnimation();
    }

    private void startAnimation() {
        // Ring 0 starts at once, ring 1 after OFFSET and ring 2 after two OFFSETs. Each delayed
        // runnable checks the status again, so a STOP that arrives within the 1200 ms window keeps
        // the later rings still.
        if (currentPuffifyStatus != PuffifyStatus.STOP) {//如果当前设备状态不为STOP则可以播放动画
            rl_round_small.setAnimation(initAnimationSet());
        }

        rl_round_small1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPuffifyStatus != PuffifyStatus.STOP) {//如果当前设备状态不为STOP则可以播放动画
                    rl_round_small1.setAnimation(initAnimationSet());
                }
            }
        }, OFFSET);
        rl_round_small2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPuffifyStatus != PuffifyStatus.STOP) {//如果当前设备状态不为STOP则可以播放动画
                    rl_round_small2.setAnimation(initAnimationSet());
                }
            }
        }, 2 * OFFSET);
    }

    //更新状态bar的状态
    private void onPurrifyStatus(PuffifyStatus status) {
        Logger.i(LOG_TAG, "....onPurrifyStatus :");
        // The status is stored first, because doAutoOrStopClean and the delayed ripple runnables
        // read it. MULTI, BUILDING and SPOT only record the status and leave the UI unchanged.
        currentPuffifyStatus = status;
        switch (status) {
            case STOP:
                // STOP shows the static large and middle rings, greys the start button and all
                // speed buttons, and releases sleep mode.
                stopAnimaion();
                rl_round_large.setVisibility(View.VISIBLE);
                rl_round_middle.setVisibility(View.VISIBLE);
                rl_round_large.setVisibility(View.VISIBLE);
                rl_round_middle.setVisibility(View.VISIBLE);
                ibtStartOrStop.setBackgroundResource(R.drawable.combinerobot_main_ibt_auto_unpurrifying);
                ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
                ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
                ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
                sleepModeBgSet(false);
                break;
            case MULTI:
                break;
            case BUILDING:
                break;
            case SPOT:

                break;

            case AUTO:
                // AUTO hides the static rings and restarts the ripple. The speed highlight comes
                // from the power attribute that onReceiveMessage handles right after this call.
                rl_round_large.setVisibility(View.INVISIBLE);
                rl_round_middle.setVisibility(View.INVISIBLE);
                stopAnimaion();
                startAnimation();
                ibtStartOrStop.setBackgroundResource(R.drawable.combinerobot_main_ibt_auto_purrifying);
                sleepModeBgSet(false);
                break;
            case SLEEP:
                // SLEEP keeps the start button grey but still plays the ripple, and
                // sleepModeBgSet(true) disables the speed buttons.
                ibtStartOrStop.setBackgroundResource(R.drawable.combinerobot_main_ibt_auto_unpurrifying);
                rl_round_large.setVisibility(View.INVISIBLE);
                rl_round_middle.setVisibility(View.INVISIBLE);
                stopAnimaion();
                startAnimation();
                sleepModeBgSet(true);
                break;
        }
    }

    /**
     * Highlights one speed button by range: 0 to 30 is quiet, 31 to 60 is middle, 61 to 100 is
     * strong. For example, 90 lights strong, while 120 or -5 leaves all three buttons as they
     * were.
     */
    private void onPurrifySpeed(int speed) {
        Logger.i(LOG_TAG, "....onPurrifySpeed :" + speed);
        if (speed >= 0 && speed <= 30) {
            ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_doing);
            ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
            ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
        } else if (30 < speed && speed <= 60) {
            ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
            ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_doing);
            ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
        } else if (60 < speed && speed <= 100) {
            ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
            ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
            ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_doing);
        } else if (speed == 0) {
            ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
            ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
            ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
        }

    }

    @SuppressLint("ResourceAsColor")
    private void onChargeStatus() {
        Logger.i(LOG_TAG, "....onChargeStatus :");
    }

    /**
     * A life of 1 to 10 shows the low-filter dialog. 0 or anything above 10 dismisses it if it is
     * open. For example, 8 shows the dialog and 0 does not. The raw number is always written to
     * tvSpanLife.
     */
    private void onSpanLife(int spanLife) {
        Logger.i(LOG_TAG, "....onSpanLife :" + spanLife);
        if (spanLife <= 10 && spanLife > 0) {
            aBuilder.show();
        } else {
            if (aBuilder != null && aBuilder.isShowing()) {
                aBuilder.dismiss();
            }
        }
        tvSpanLife.setText(String.valueOf(spanLife));
    }

    /**
     * Updates blastCapacity and the highlight at once, then sends code 21 with the same value only
     * while startAoto is true. For example, when stopped, tapping STRONG stores "90" and sends
     * nothing; the next start sends "90" with code 10.
     */
    private void setPurrifySpeed(PuffifySpeed speed) {
        AirPurifierCommand command = null;

        switch (speed) {
            case QUIET:
                blastCapacity = "30";
                ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_doing);
                ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
                ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
                command = new AirPurifierCommand(currentJid, 21, "30");

                break;
            case MIDDLE:
                blastCapacity = "60";
                ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
                ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_doing);
                ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_undoing);
                command = new AirPurifierCommand(currentJid, 21, "60");

                break;
            case STRONG:
                blastCapacity = "90";
                ibtQuiet.setBackgroundResource(R.drawable.combinerobot_quiet_undoing);
                ibtMiddle.setBackgroundResource(R.drawable.combinerobot_middle_undoing);
                ibtStrong.setBackgroundResource(R.drawable.combinerobot_strong_doing);

                command = new AirPurifierCommand(currentJid, 21, "90");

                break;
        }
        if (startAoto) sendCommand(command.doc);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onReceiveMessage(Document doc) {

        Logger.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));

        ResponseXmlData response = new ResponseXmlData(doc);
        // A failed reply with a non-empty admin attribute and errno 103 shows a dialog that closes
        // the screen when dismissed. The rest of the document is still processed below.
        if (response.isMatching("ret", "fail")) {
            String adminStr = response.getAttrString("admin");
            if (!adminStr.isEmpty()){
                if (response.isMatching("errno", "103")){

                    showDialogTip(this.getString(R.string.admin_errno), this.getString(R.string.back_list), null, null, null,new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PurrifyMainActivity.this.finish();
                        }
                    });
                }
            }

        }

        // The checks below are independent, so one document can update several parts of the
        // screen, except where the SleepMode branch returns early.
        if (doc != null) {
            Element root = doc.getDocumentElement();
            NodeList nodeList = root.getElementsByTagName("AirQuality");
            // The val attribute must be an integer string for Integer.parseInt. USEPM "1" shows
            // the PM panel with the PM attribute; any other value shows the plain quality panel
            // instead.
            if (nodeList.getLength() != 0) {
                rl_air_quality.setVisibility(View.GONE);
                rl_air_qualityPM.setVisibility(View.VISIBLE);
                Element e = (Element) nodeList.item(0);
                int airQuality = Integer.parseInt(e.getAttribute("val"));
                if ("1".equals(e.getAttribute("USEPM"))){
                    tv_air_qualityPM.setText(e.getAttribute("PM") + "");
                }else {
                    rl_air_quality.setVisibility(View.VISIBLE);
                    rl_air_qualityPM.setVisibility(View.GONE);
                }
                onGetAirQuality(airQuality);
            }
            // Maps the report type to a status. An unrecognised type leaves the status unchanged
            // but still applies power. For type stop with power 60, the STOP branch first greys
            // every speed button, and then onPurrifySpeed lights middle.
            if (root.getAttribute("td").equals("AirCleanReport")) {
                Element e = (Element) root.getElementsByTagName("AirClean").item(0);

                if (e.getAttribute("type").equals("stop")) {
                    onPurrifyStatus(PuffifyStatus.STOP);
                } else if (e.getAttribute("type").equals("MultiPoint")) {
                    onPurrifyStatus(PuffifyStatus.MULTI);
                } else if (e.getAttribute("type").equals("spot")) {
                    onPurrifyStatus(PuffifyStatus.SPOT);
                } else if (e.getAttribute("type").equals("auto")) {
                    // A device-reported auto state also enables sending speed changes from
                    // setPurrifySpeed.
                    startAoto = true;
                    onPurrifyStatus(PuffifyStatus.AUTO);
                } else if (e.getAttribute("type").equals("SleepMode")) {
                    onPurrifyStatus(PuffifyStatus.SLEEP);
                    // SleepMode returns at once, so its power value and every later check in this
                    // document are skipped.
                    return;
                }

                String powerString = e.getAttribute("power");
                // An empty power attribute is logged and leaves the speed buttons unchanged.
                if (powerString != null && !"".equals(powerString)) {
                    onPurrifySpeed(Integer.parseInt(powerString));
                } else {
                    Logger.e(LOG_TAG, "######receive error powerString:" + powerString);
                }
            }
            if (response.isMatching("td", "AirCleanOffTime")) {

                String on = response.getAttrString("on");
                // "1" shows the off-timer icon and "0" hides it; any other value leaves the icon
                // as it is.
                if ("1".equals(on)) {
                    iv_onff.setVisibility(View.VISIBLE);
                } else if ("0".equals(on)) {
                    iv_onff.setVisibility(View.GONE);
                    
                }
            }
            nodeList = root.getElementsByTagName("charge");
            if (nodeList.getLength() != 0) {
                Element e = (Element) nodeList.item(0);
                e.getAttribute("type");
                onChargeStatus();
            }
            // The filter life val must be an integer string; it is passed to onSpanLife, which
            // decides whether to warn.
            nodeList = root.getElementsByTagName("AirFilterLifespan");
            if (nodeList.getLength() != 0) {
                Logger.i(LOG_TAG, "......get AirFilterLifespan success");
                Element element = (Element) nodeList.item(0);
                String power = element.getAttribute("val");
                int spanLife = Integer.parseInt(power);
                onSpanLife(spanLife);
            }

            // Device push notices: Warning with act Hepa and HepaLife with act Error each show a
            // one-button tip. Other type and act pairs are ignored.
            if ("PushRobotNotify".equals(root.getAttribute("td"))) {
                String type = root.getAttribute("type");
                if ("Warning".equals(type)) {
                    String act = root.getAttribute("act");
                    if ("Hepa".equals(act)) {
                        showDialogTip(this.getString(R.string.hepa_uninstalled), this.getString(R.string.i_see));
                    }
                } else if ("HepaLife".equals(type)) {
                    String act = root.getAttribute("act");
                    if ("Error".equals(act)) {
                        showDialogTip(this.getString(R.string.unibot_hepa_lifespan_hint), this.getString(R.string.i_see));
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Paired with the registration in onCreate, so the receiver lives as long as the activity.
       unregisterReceiver(myReceiver);
    }
    ConnectionChangeReceiver myReceiver;

    private void registerReceiver() {
        // Listens for the system connectivity-change broadcast so the network flag is kept
        // current.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, intentFilter);
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The mobile network info is null-checked because a device may have no mobile radio.
            // The flag is true when either mobile or Wi-Fi reports connected.
            if (!((mMobile != null && mMobile.isConnected()) || mWifi.isConnected())) {
                isNetWorkOK = false;
            } else {
                isNetWorkOK = true;
            }
        }
    }

    /**
     * 缩放动画
     */
    private AnimationSet initAnimationSet() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.8f, 1.0f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1800);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * true presses the sleep button and greys and disables all three speed buttons. false only
     * re-enables the speed buttons; their backgrounds are left for the STOP branch or
     * onPurrifySpeed to set.
     */
    public void sleepModeBgSet(boolean falg) {
        if (falg) {
            sleepModeState = true;

            ibtStartOrStop.setBackgroundResource(R.drawable.combinerobot_main_ibt_auto_unpurrifying);//中间的开关
            ibt_sleep.setBackgroundResource(R.drawable.purrify_sleep_down);//休眠模式
            //风速设置
            ibtQuiet.setBackgroundResource(R.drawable.purrify_jing_cannt);
            ibtQuiet.setEnabled(false);
            ibtMiddle.setBackgroundResource(R.drawable.purrify_biao_cannt);
            ibtMiddle.setEnabled(false);

            ibtStrong.setBackgroundResource(R.drawable.purrify_qiang_cannt);
            ibtStrong.setEnabled(false);
        } else {
            sleepModeState = false;
            //风速设置
            ibt_sleep.setBackgroundResource(R.drawable.purrify_sleep_up);//休眠模式

            ibtQuiet.setEnabled(true);

            ibtMiddle.setEnabled(true);

            ibtStrong.setEnabled(true);

        }

    }


    /*
    *
    * 这个类主要是设置了滑动监听
    *
    * */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        //重写了三个方法
        public MyOnPageChangeListener() {
        }

        /**
         * Child index i is compared with the page position, so the indicator RadioButtons must be
         * the first two children of checkedLL, in page order.
         */
        public void onPageSelected(int position) {
            //功能：此方法是页面跳转完后得到调用
            //参数：arg0是你当前选中的页面的Position（位置编号）
            //这个方法主要是在我们滑动切换页面时设置对应的下一个或者上一个页面高亮显示
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) (checkedLL.getChildAt(i))).setChecked(position == i ? true : false);
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            //功能：当前页面被滑动时调用
            //参数：arg0 ：当前页面选中的Position  arg1:当前页面的偏移量  arg2:当前页面像素偏移量
            //这个方法主要用于滑动中动画的改变等操作

        }

        public void onPageScrollStateChanged(int arg0) {
            //功能：此方法是在状态改变的时候调用。
            //参数：arg0: 有三个状态SCROLL_STATE_IDLE：空闲状态；SCROLL_STATE_DRAGGING：被拖；SCROLL_STATE_SETTLING：滑动中

        }

    }

    /**
     * Set from the AirClean type of an AirCleanReport. The shown code never passes UNKNOWN or
     * BUILDING to onPurrifyStatus.
     */
    public enum PuffifyStatus {
        UNKNOWN,
        AUTO, // 自动
        SPOT, // 定点
        MULTI, // 全屋
        BUILDING,
        STOP, // 暂停
        SLEEP, // 休眠
    }

    /**
     * QUIET, MIDDLE and STRONG map to the power strings "30", "60" and "90" in setPurrifySpeed.
     */
    public enum PuffifySpeed {
        UNKNOWN,
        QUIET, // 安静
        MIDDLE, // 平衡
        STRONG, // 强力
    }

    public enum ChargeStatus {
        UNKNOWN,
        RETURNING, // 归巢中
        STOP, // 已归巢
    }
}
