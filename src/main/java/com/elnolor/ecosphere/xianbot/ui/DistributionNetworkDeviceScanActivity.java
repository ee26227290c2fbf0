/*
 * Runs the Wi-Fi provisioning screen for one device: it starts smart configuration with the
 * network name and password from the launching intent and shows a circular progress bar that a
 * timer advances, then opens a success or failure screen. The SmartConfigerManager callbacks drive
 * the flow. After a remote add succeeds, a DevicePermissionManager is built with the jid saved on
 * network-config success, and its reply ends in success. Every outcome goes through getResult,
 * which is synchronized and guarded by resultHandled so that only the first outcome opens a result
 * screen; if nothing arrives, the timer reaching 99 reports failure.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DevicePermissionManager;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.manager.wifi.SmartConfigerManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.RoundProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The HandlerLeak warning is suppressed because the handler field is an anonymous inner Handler
 * that holds a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class DistributionNetworkDeviceScanActivity extends BaseFragmentActivity {

    private static final String TAG = "DistributionNetworkScan";

    private Context mContext;
    private TextView titleLeft;
    private TextView titleContent;
    private TextView text_tips;
    /**
     * The one countdown task; it is null when no countdown exists, and startCicleProgress creates
     * it.
     */
    private MyTimeTask mytask = null;
    /**
     * cancleCicleProgress sets this to null because a cancelled Timer cannot schedule again, and
     * startCicleProgress then builds a new one.
     */
    private Timer timer = new Timer();
    private RoundProgressBar roundProgressBar;
    /**
     * Shared between the timer thread and the callbacks; MyTimeTask and getResult change it only
     * while holding the activity monitor.
     */
    int progress = 0;
    public String wifiname;
    public String password;
    private static final int TIME = 3000;

    private SmartConfigerManager smartConfigerManager;

    private DevicePermissionManager devicePermissionManager;

    /**
     * Set only in onNetworkConfigSuccess and read by initXmppControl when it builds the permission
     * manager.
     */
    private String jid;

    //新增厂商标识用于区分顶部背景色
    private String deviceName;

    /**
     * When this equals "zhen", the entered Wi-Fi name and password are saved as preferences after
     * configuration succeeds; any other value, null included, clears them.
     */
    public String sp_wifi_select;

    private RelativeLayout title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribution_network_device_scan);
        text_tips = (TextView) findViewById(R.id.text_tips);
        text_tips.setText(text_tips.getText() + " ...");
        // DeviceName must be present, because initializes_Ccomponent calls equals on it.
        deviceName = getIntent().getStringExtra("DeviceName");
        sp_wifi_select = getIntent().getStringExtra("wifi_select");
        wifiname = getIntent().getStringExtra("wifiname");
        password = getIntent().getStringExtra("password");
        // Must run before initXmppSmartConfiger because it sets mContext, which getResult and
        // initXmppControl use.
        initializes_Ccomponent();
        initXmppSmartConfiger();
    }

    public void initXmppControl() {

        LogUtil.i(TAG, ".......initXmppControl");

        // Called from onAddOrRemoveRemoteSuccess, and it uses the jid stored by
        // onNetworkConfigSuccess.
        devicePermissionManager = new DevicePermissionManager(mContext, jid, GlobalInfo.getInstance().getIOTUserId());
        devicePermissionManager.registerDevicePermissionListener(devicePermissionListener);
        if (devicePermissionManager != null) {
            devicePermissionManager.setPing(false);
            LogUtil.i(TAG, ".......setPing()");
        }
    }

    /**
     * Both onSuccess and onFail close the manager and report success with data true, so a
     * permission failure still leads to the success screen.
     */
    DevicePermissionManager.DevicePermissionListener devicePermissionListener = new DevicePermissionManager.DevicePermissionListener() {
        @Override
        public void onSuccess() {
            if (devicePermissionManager != null) {
                devicePermissionManager.close();
            }
            getResult(true, true);
        }

        @Override
        public void onFail() {
            if (devicePermissionManager != null) {
                devicePermissionManager.close();
            }
            getResult(true, true);
        }

        /**
         * 添加设备用户失败
         **/
        @Override
        public void onFailAddUser() {
        }
    };

    private void initXmppSmartConfiger() {
        AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
        // Without account info no configuration starts, and only the timer timeout can end the
        // screen, with failure.
        if (accountInfo == null)
            return;
        smartConfigerManager = new SmartConfigerManager(DistributionNetworkDeviceScanActivity.this, accountInfo);
        smartConfigerManager.registerSmartConfigManagerListener(new SmartConfigerManager.SmartConfigManagerListener() {

            @Override
            public void onNetworkConfigFailed() {
                LogUtil.w(TAG, "^^^^^^onNetworkConfigFailed");
                getResult(false, false);
            }

            @Override
            public void onAddOrRemoveRemoteSuccess() {
                LogUtil.i(TAG, ".......onAddOrRemoveRemoteSuccess");
                initXmppControl();
            }

            @Override
            public void onAddOrRemoveRemoteFailed() {
                LogUtil.w(TAG, "^^^^^^onAddOrRemoveRemoteFailed");
                getResult(false, false);
            }

            @Override
            public void onNetworkConfigSuccess(DeviceInfo deviceInfo) {
                LogUtil.i(TAG, ".......onNetworkConfigSuccess");
                // The thread only posts message 1, so the handler shows the toast on the thread it
                // was created on.
                thread.start();
                if (sp_wifi_select != null && sp_wifi_select.equals("zhen")) {
                    GlobalApplication.instance().setPreference("SP_WIFI_PASS", password);
                    GlobalApplication.instance().setPreference("SP_WIFI_NAME", wifiname);
                } else {
                    GlobalApplication.instance().setPreference("SP_WIFI_PASS", "");
                    GlobalApplication.instance().setPreference("SP_WIFI_NAME", "");
                }
                // Kept for initXmppControl, which runs when onAddOrRemoveRemoteSuccess fires.
                jid = deviceInfo.getJid();
                stopSendFlag = true;
            }

            @Override
            public void onDevicehasExist() {

                LogUtil.i(TAG, ".......onDevicehasExist");
                // A device that is already registered counts as success.
                getResult(true, true);
            }
        });
        // An empty name skips configuration entirely, and a null or empty password is sent as "".
        if (!StringUtils.isEmpty(wifiname)) {
            if (!StringUtils.isEmpty(password)) {
                smartConfigerManager.startSmartConfig(wifiname, password);
            } else {
                smartConfigerManager.startSmartConfig(wifiname, "");
            }
        }
    }

    /**
     * 处理页面逻辑
     *
     * @param isSuccess 是否成功
     * @param isWiFi 作为 data 传给结果页
     */
    private synchronized void getResult(boolean isSuccess, boolean isWiFi) {
        // Callbacks and the timer can both report; this flag keeps only the first report, so later
        // calls neither start another screen nor finish again.
        if (resultHandled) {
            return;
        }
        resultHandled = true;
        stopSendFlag = true;
        if (isSuccess) {
            // Fills the bar before leaving: starting from progress 40, the loop runs 60 times and
            // ends at 100.
            while (progress < 100) {
                progress++;
                roundProgressBar.setProgress(100);
            }
            // The timer is cancelled here so that a pending tick cannot reach 99 and report
            // failure afterwards.
            cancleCicleProgress();
            Intent intent = new Intent(mContext, WifiSuccessActivity.class);
            intent.putExtra("data", isWiFi);
            intent.putExtra("DeviceName", deviceName);
            startActivity(intent);
            // mContext is this activity, set in initializes_Ccomponent, so the screen closes after
            // it starts the result screen.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else {
            cancleCicleProgress();
            Intent intent = new Intent(DistributionNetworkDeviceScanActivity.this, WifiFailActivity.class);
            intent.putExtra("data", isWiFi);
            intent.putExtra("DeviceName", deviceName);
            startActivity(intent);
            finish();
        }
    }

    TimeoutTimer timeoutTimer = new TimeoutTimer();

    void initializes_Ccomponent() {
        mContext = this;
        titleContent = (TextView) findViewById(R.id.titleContent);
        titleLeft = (TextView) findViewById(R.id.title_back);
        titleLeft.setCompoundDrawables(null, null, null, null);
        titleLeft.setText(getResources().getString(R.string.cancel));
        title = (RelativeLayout) findViewById(R.id.title);
        // DG710 and DW700 keep the default title bar, DA611 and DM86G get a white bar with dark
        // title text, and any other name changes nothing.
        if (deviceName.equals(getResources().getString(R.string.DG710)) || deviceName.equals(getResources().getString(R.string.DW700))) {
            // 这两种型号保持默认标题栏样式
        } else if (deviceName.equals(getResources().getString(R.string.DA611))) {
            title.setBackgroundResource(R.color.white_common);
            titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));
        } else if (deviceName.equals(getResources().getString(R.string.DM86G))) {
            title.setBackgroundResource(R.color.white_common);
            titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));
        }
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // The bar starts at 1 before the first tick.
        progress++;
        roundProgressBar.setProgress(progress);
        // 获取圆形进度条并设置其进度,并启动定时器
        startCicleProgress();

    }

    /**
     * 返回
     */
    public void back(View v) {
        // Cancels the timer so that no tick reports failure after the screen closes.
        cancleCicleProgress();
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public boolean stopSendFlag = false;

    private boolean resultHandled = false;


    /**
     * 程序关闭，断开xmpp连接
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the timer and both managers when the screen goes away, whatever outcome was
        // reached.
        stopSendFlag = true;
        cancleCicleProgress();
        if (smartConfigerManager != null) {
            smartConfigerManager.stopSmartConfig();
            smartConfigerManager.close();
        }
        if (devicePermissionManager != null) {
            devicePermissionManager.close();
        }
    }

    /**
     * Each tick adds 1 under the same monitor that getResult uses. Progress starts at 1, the first
     * tick comes after 3 s and one follows every 3 s after that, so progress reaches 99 on tick
     * 98, about 294 s in, and reports failure.
     */
    class MyTimeTask extends TimerTask {

        @Override
        public void run() {
            synchronized (DistributionNetworkDeviceScanActivity.this) {
                progress = progress + 1;
                roundProgressBar.setProgress(progress);
                if (progress == 99) {
                    getResult(false, false);
                }
            }
        }

    }

    /**
     * Created during field initialization, so it uses the looper of the thread that builds the
     * activity; message 1 shows the luYouQi toast, and other messages are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(mContext, R.string.luYouQi, Toast.LENGTH_LONG).show();
            }
        }
    };

    final Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    });

    /**
     * The first call creates the task, which runs with a 3000 ms delay and a 3000 ms period; if
     * the timer was cancelled and set to null, a new Timer is made.
     */
    private synchronized void startCicleProgress() {
        if (mytask == null) {
            mytask = new MyTimeTask();
        } else {
            mytask.cancel();
        }
        if (timer != null) {
            timer.schedule(mytask, 3000, 3000);
        } else {
            timer = new Timer();
            timer.schedule(mytask, 3000, 3000);
        }
    }

    /**
     * Both fields are set to null so that a later start builds fresh objects.
     */
    private synchronized void cancleCicleProgress() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mytask != null) {
            mytask.cancel();
            mytask = null;
        }
    }

    /**
     * Math.random()*127 lies in [0,127), so the cast gives 0 to 126 and the +1 gives 1 to 127; one
     * such character is appended, so "abc" may become "abcA", and null returns null.
     */
    private String getPassword(String password) {
        if (password == null)
            return null;
        int random = (int) (Math.random() * 127) + 1;
        password += String.valueOf((char) random);
        return password;
    }

}
