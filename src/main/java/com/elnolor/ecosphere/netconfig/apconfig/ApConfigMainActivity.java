/*
 * Runs a device's Wi-Fi setup as a chain of full-screen fragments. The current step lives in
 * fragmentNow, and a Stack of step classes in fragmentList shadows the support back stack. next()
 * and back() branch on fragmentNow to move forward or rewind. From the guide pages, setupHandler()
 * starts a Wi-Fi scan; its broadcast, or a 6-second timeout, picks the scan page or the
 * manual-connect page and calls startApConfig(). The IOTClient listener then joins the device
 * access point, restores the home network and, on the scan page, ends in next() to show success or
 * failure. Those outcomes are appended as JSON to shared preferences and uploaded as one array.
 */
package com.elnolor.ecosphere.netconfig.apconfig;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.MainNetConfigActivity;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.netconfig.NetworkConfigurationFragment;
import com.elnolor.ecosphere.netconfig.SwitchWifiFragment;
import com.elnolor.ecosphere.netconfig.WifiFailFragment;
import com.elnolor.ecosphere.netconfig.WifiSuccessFragment;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.SmartConfigListener;
import com.elnolor.lib_iot_client.SmartConfigerCtx;
import com.elnolor.lib_iot_client.WifiConfigStep;
import com.elnolor.lib_iot_client.WifiConfigType;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.smartconfigv2.wificonnecter.ConnectWifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫地机联网设置
 */

public class ApConfigMainActivity extends MainNetConfigActivity {

    private static final String TAG = ApConfigMainActivity.class.getSimpleName();
    /**
     * Looked up from the "DeviceClass" extra in onCreate. Its deviceType decides whether the
     * second guide page is skipped and is the type handed to startApConfig.
     */
    private NetConfigDeviceInfo deviceInfo;
    /**
     * Set through setWifiname and passed, with passwd, to StartSmartConfig when startApConfig
     * runs, so both must be set before the guide pages finish.
     */
    private String wifiname;
    private String passwd;
    private boolean rememberPasswd = true;
    /**
     * Set true by either success callback and false by the failure callback. next() reads it only
     * on the scan page to choose the success or the failure page.
     */
    private boolean isConfigureSucceed = false;
    /**
     * Set by WifiReceiver when a scan broadcast arrives. The 6-second timer in setupHandler reads
     * it so that the receiver and the timer don't both advance the flow.
     */
    private boolean hasReceiveBroadcast = false;
    private WifiManager wifiManager;
    /**
     * Replaced with a fresh instance on each setupHandler call. Whichever instance is current is
     * unregistered in onDestroy.
     */
    private WifiReceiver wifiReceiver;
    private String deviceName;
    /**
     * Holds the live scan-page instance so back() can hand it confirm and stay listeners. It is
     * set to null when another page is committed through the receiver or onActivityResult paths.
     */
    private ApNetworkDeviceScanFragment deviceScanFragment;
    /**
     * History of step classes. back() pops it and peeks to restore fragmentNow. Every reset path
     * clears it and re-adds NetworkConfigurationFragment, keeping it in line with a back stack
     * popped to that page.
     */
    private Stack<Class> fragmentList = new Stack<Class>();
    /**
     * The class of the page on screen. Every branch in next(), back() and the config callbacks
     * compares against it by identity, so it must be updated whenever a page is committed.
     */
    private Class fragmentNow;
    /**
     * Connection captured just before the scan in setupHandler. checkConnectHomeWifi later
     * re-enables its network id after the phone has been moved to the device access point.
     */
    private WifiInfo homeWifiInfo;



    /**
     * Reset to false by startApConfig and set true on APM_DEVICE_CONFIG_OK. It gates next() on the
     * manual page, onActivityResult, and the fallback in startConnDeviceWifi's onFail.
     */
    private boolean wifiConStepAPTransSuccess;
    /**
     * Device id from the success callbacks. The part before '@' goes to analytics and the whole
     * string becomes RobotNo in the upload log.
     */
    private String jid;
    @Override
    public SmartConfigerCtx getConfigerCtx() {
        return configerCtx;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public  NetConfigDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String getWifiname() {
        return wifiname;
    }

    @Override
    public void setWifiname(String wifiname) {
        this.wifiname = wifiname;
    }

    @Override
    public String getPasswd() {
        return passwd;
    }

    @Override
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    @Override
    public boolean isRememberPasswd() {
        return rememberPasswd;
    }

    @Override
    public void setRememberPasswd(boolean rememberPasswd) {
        this.rememberPasswd = rememberPasswd;
    }

    @Override
    public void setConfigureSucceed(boolean configureSucceed) {
        this.isConfigureSucceed = configureSucceed;
    }

    private int configFailCode;

    @Override
    public int getConfigFailCode() {
        return configFailCode;
    }

    @Override
    public void setConfigFailCode(int configFailCode) {
        this.configFailCode = configFailCode;
    }

    /**
     * Static, so one serial number is shared by every instance of this activity. It stays null
     * until setFinalmOperateSeriaNo stamps it with the current epoch milliseconds, and it is sent
     * as OperateSeriaNo in each log.
     */
    private static String finalmOperateSeriaNo;
    public static String getFinalmOperateSeriaNo() {
        return finalmOperateSeriaNo;
    }
    @Override
    public  void setFinalmOperateSeriaNo() {
        finalmOperateSeriaNo = String.valueOf(System.currentTimeMillis());
    }
    private String deviceClass;

    /**
     * True when deviceInfo's type needs only one guide page. next() then starts scanning straight
     * from ApNetworkGuide1Fragment instead of showing ApNetworkGuide2Fragment.
     */
    private boolean isSingleGuildePage = false;

    public boolean isSingleGuildePage() {
        return isSingleGuildePage;
    }

    public void setSingleGuildePage(boolean singleGuildePage) {
        isSingleGuildePage = singleGuildePage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netconfig_activity_main);

        // Without a launching intent the activity finishes at once. Otherwise the extras configure
        // the whole flow.
        Intent intent = getIntent();
        if (intent != null) {
            deviceName = intent.getStringExtra("DeviceName");
            deviceClass = intent.getStringExtra("DeviceClass");
            deviceInfo = NetConfigDeviceInfo.getDeviceConfigInfo(deviceClass);
            // deviceInfo is dereferenced directly here, so the flow relies on getDeviceConfigInfo
            // returning an entry for the passed class.
            isSingleGuildePage = NetConfigDeviceInfo.isSingleGuidePage(deviceInfo.deviceType);
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_ENTER",deviceClass);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiReceiver = new WifiReceiver();
            // When Wi-Fi is unavailable the switch page is shown without a back-stack entry and
            // without a fragmentList push. next() then moves from it to
            // NetworkConfigurationFragment.
            if(!WifiStatueManager.getInstance().isWifiAvailable(getApplicationContext())) {
                // 打开局域网配置
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONNECTWIFI_ENTER",deviceClass);
                fragmentNow = SwitchWifiFragment.class;
                try {
                    commitFragment(android.R.id.content, ((Fragment)fragmentNow.newInstance()),false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                // The config page is pushed onto both stacks. Its back-stack entry is named by its
                // simple class name, which is the name every reset path pops back to.
                fragmentNow = NetworkConfigurationFragment.class;
                fragmentList.push(NetworkConfigurationFragment.class);
                try {
                    commitFragment(((Fragment)fragmentNow.newInstance()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Toasts from InteractivePrompt are suppressed while this activity is alive, and
            // onDestroy restores them.
            InteractivePrompt.isShowToast = false;
        }
        else{
            finish();
            LogUtil.e(TAG,"intent param is null!!!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver(wifiReceiver);
        InteractivePrompt.isShowToast = true;
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered. The exception is swallowed
     * so this can run after the receiver has already unregistered itself.
     */
    private void unregisterWifiReceiver(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void back(View v) {
        back();
    }

    @Override
    public void distribution_network_nextstep(View v) {
        next();
    }

    /**
     * Each branch sets fragmentNow and pushes it onto fragmentList, and then the shared block at
     * the end commits a new instance. Branches that start scanning, leave, or pop to the config
     * page return early and commit nothing. For example, with isSingleGuildePage false, the path
     * is config page, guide 1, guide 2, then setupHandler.
     */
    @Override
    public void next() {
        if(fragmentNow == NetworkConfigurationFragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_ENTER",deviceClass);
            fragmentNow = ApNetworkGuide1Fragment.class;
            fragmentList.push(ApNetworkGuide1Fragment.class);
        }
        else if(fragmentNow == SwitchWifiFragment.class){
            fragmentNow = NetworkConfigurationFragment.class;
            fragmentList.push(NetworkConfigurationFragment.class);
        }
        else if(fragmentNow == ApNetworkGuide1Fragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_NEXT",deviceClass);
            // For single-guide devices, scanning starts here and the second guide page is never
            // created.
            if (isSingleGuildePage) {
                setupHandler();
                return;
            }
            fragmentNow = ApNetworkGuide2Fragment.class;
            fragmentList.push(ApNetworkGuide2Fragment.class);
        }
        else if(fragmentNow == ApNetworkGuide2Fragment.class) {
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_RESET_NEXT",deviceClass);
            setupHandler();
            return;
        }
        else if(fragmentNow == ApNetworkDeviceScanFragment.class){
            // isConfigureSucceed is set by the config callbacks before they call next(), so this
            // choice reflects the latest outcome.
            if(isConfigureSucceed){
                fragmentNow = WifiSuccessFragment.class;
                fragmentList.push(WifiSuccessFragment.class);
            }
            else{
                fragmentNow = WifiFailFragment.class;
                fragmentList.push(WifiFailFragment.class);
            }
        }
        else if(fragmentNow == WifiSuccessFragment.class){
            // On success the main page is brought forward with CLEAR_TOP and a "setupNet" extra,
            // and this activity closes.
            setResult(Activity.RESULT_OK);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("setupNet", true);
            intent.setClass(ApConfigMainActivity.this, MainPageActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        else if(fragmentNow == WifiFailFragment.class){
            // A failed attempt restarts from the config page. popBackStack with flag 0 removes
            // entries above the named config entry but keeps that entry itself.
            fragmentNow = NetworkConfigurationFragment.class;
            fragmentList.clear();
            fragmentList.add(fragmentNow);
            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
            return;
        }

        else if(fragmentNow == ApNetworkDeebotWifiFragment.class){
            // From the manual-connect page the flow moves to the scan page only once the device
            // has taken the credentials. Otherwise the system Wi-Fi settings open under request
            // code 1111 so the user can join the device network, and onActivityResult handles the
            // return.
            if (wifiConStepAPTransSuccess) {
                fragmentNow = ApNetworkDeviceScanFragment.class;
                fragmentList.push(ApNetworkDeviceScanFragment.class);
            }
            else{
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_TWO_CONNECT",deviceClass);
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 1111);
            }
        }
        // Keeps a reference when the new page is the scan page so back() can reach its onBack.
        try {
            Fragment fragment = (Fragment) fragmentNow.newInstance();
            if (fragment instanceof ApNetworkDeviceScanFragment) deviceScanFragment = (ApNetworkDeviceScanFragment) fragment;
            commitFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG,"=== next"+fragmentNow.getSimpleName());
    }

    /**
     * Starts scanning for nearby networks and decides how to reach the device. A scan broadcast
     * within 6 seconds lets WifiReceiver choose the page; otherwise the timer shows the
     * manual-connect page. Either path calls startApConfig.
     */
    private void setupHandler()
    {
        AnimationDialog.getInstance().showProgress(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The previous receiver is dropped before a new one is registered, so repeated calls leave
        // only one receiver listening.
        unregisterWifiReceiver(wifiReceiver);
        hasReceiveBroadcast = false;
        wifiReceiver = new WifiReceiver();
        // The timer unregisters the instance captured here, even if a later call has already
        // replaced the wifiReceiver field.
        final WifiReceiver receiver = wifiReceiver;
        registerReceiver(wifiReceiver, intentFilter);
        // Recorded before the phone can be moved to the device access point, so
        // checkConnectHomeWifi has the network to return to.
        homeWifiInfo = wifiManager.getConnectionInfo();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // No scan result arrived within 6 seconds, so the user must join the device
                // network by hand.
                if(!hasReceiveBroadcast) {
                    unregisterWifiReceiver(receiver);
                    AnimationDialog.getInstance().cancle(ApConfigMainActivity.this);
                    LogUtil.i(TAG, "AP AUTO handler run called");
                    commitFragment(ApNetworkDeebotWifiFragment.class);
                    startApConfig(deviceInfo.deviceType);
                }
                // Cleared on every run so the next setupHandler call starts without a stale flag.
                hasReceiveBroadcast = false;
            }
        }, 6000);
        // The scan is requested only after the receiver is registered, so its result broadcast
        // can't be missed.
        wifiManager.startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the system Wi-Fi settings opened by next(). It is ignored once
        // the device has already received the credentials.
        if (requestCode == 1111 && !wifiConStepAPTransSuccess) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            LogUtil.d("wifiInfo", wifiInfo.toString());
            LogUtil.d("SSID", wifiInfo.getSSID());
            // The progress dialog is shown only on the manual page. The 8-second timer always
            // tries to hide it unless the activity is finishing.
            if(fragmentNow == ApNetworkDeebotWifiFragment.class) {
                AnimationDialog.getInstance().showProgress(ApConfigMainActivity.this);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        AnimationDialog.getInstance().cancle(ApConfigMainActivity.this);
                    }
                }
            },8000);
            // getSSID returns the name wrapped in double quotes when it is readable text. So
            // "\"ELNOLOR_A1\"" passes here, while an empty value or "<unknown ssid>" fails and the
            // user stays on the manual page.
            if (TextUtils.isEmpty(ssid) || !ssid.startsWith("\"ELNOLOR_")) {
                return;
            }
            else{
                // The phone is on the device network, so the scan page is shown and the running
                // config continues from there.
                AnimationDialog.getInstance().cancle(ApConfigMainActivity.this);
                fragmentNow = ApNetworkDeviceScanFragment.class;
                fragmentList.push(ApNetworkDeviceScanFragment.class);
                try {
                    Fragment fragment = ((Fragment) fragmentNow.newInstance());
                    if (fragmentNow == ApNetworkDeviceScanFragment.class)
                        deviceScanFragment = (ApNetworkDeviceScanFragment) fragment;
                    else
                        deviceScanFragment = null;
                    commitFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStopConfig() {
        // configerCtx stays null until startApConfig has run, so calling this earlier does
        // nothing.
        if (configerCtx != null) {
            IOTClient.getInstance(GlobalApplication.instance()).StopSmartConfig(configerCtx);
        }
    }

    @Override
    public void back() {
        if(fragmentNow == NetworkConfigurationFragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_BACK",deviceClass);
        }
        else if(fragmentNow == WifiFailFragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIG_FAILED_CANNEL",deviceClass);
        }
        else if(fragmentNow == ApNetworkDeebotWifiFragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_TWO_BACK",deviceClass);
        }
        else if(fragmentNow == ApNetworkGuide1Fragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_BACK",deviceClass);
        }
        else if(fragmentNow == ApNetworkGuide2Fragment.class){
            BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_RESET_BACK",deviceClass);
        }
        if(fragmentNow == ApNetworkDeviceScanFragment.class){
            // The fragment shows its own confirmation. Only the first listener cancels config and
            // leaves. The second does nothing, so the user stays.
            if(deviceScanFragment != null){
                deviceScanFragment.onBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onStopConfig();
                        ApConfigMainActivity.this.fragmentNow = NetworkConfigurationFragment.class;
                        fragmentList.clear();
                        fragmentList.add(fragmentNow);
                        getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_CANCEL",deviceClass);
                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            return;
        }
        // Leaving the manual page stops the running config and resets to the config page, like the
        // scan-page confirm listener.
        if(fragmentNow == ApNetworkDeebotWifiFragment.class){
            onStopConfig();
            fragmentNow = NetworkConfigurationFragment.class;
            fragmentList.clear();
            fragmentList.add(fragmentNow);
            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
            return;
        }
        if(fragmentNow == WifiFailFragment.class){
            fragmentNow = NetworkConfigurationFragment.class;
            fragmentList.clear();
            fragmentList.add(fragmentNow);
            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
            return;
        }
        // Backing out of the success page closes with RESULT_OK but, unlike next(), doesn't open
        // the main page.
        if(fragmentNow == WifiSuccessFragment.class){
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Otherwise one step is rewound: fragmentList is popped and fragmentNow becomes its new
        // top, then the parent class's superBackPressed pops the back stack. On the config page,
        // or with at most one back-stack entry, the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1 && fragmentNow != NetworkConfigurationFragment.class) {
            fragmentList.pop();
            if(fragmentList.size() != 0){
                fragmentNow = fragmentList.peek();
            }
            LogUtil.i(TAG,"=== back"+fragmentNow.getSimpleName());
            super.superBackPressed();
        } else {
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void goConnWifi(View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONNECTWIFI_TO_CONNECT",deviceClass);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. For a field at left 40, top 300, sized 200×50, a touch at (100, 400) is
     * outside and returns true. The edges themselves count as outside because the comparisons are
     * strict.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left
                    && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, event)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   //获取输入法管理对象
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0 );       //隐藏输入法、
                    v.clearFocus();        //软键盘隐藏后，清除当前焦点
                }
            }
            return super.dispatchTouchEvent(event );
        }
        if (getWindow().superDispatchTouchEvent(event )) {
            return true ;
        }
        return false ;
    }


    @Override
    public void setEditTextCursorLast(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Sets fragmentNow, pushes it and commits a new instance onto the back stack. It doesn't
     * update deviceScanFragment.
     */
    private void commitFragment(Class fragmentNow) {
        this.fragmentNow = fragmentNow;
        fragmentList.push(fragmentNow);
        try {
            commitFragment(((Fragment) this.fragmentNow.newInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles the scan broadcast requested by setupHandler. It picks the scan page or the manual
     * page, starts the config and then unregisters itself.
     */
    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "AP AUTO receive msg=" + action);
            // Tells the pending 6-second timer that the scan arrived, so it won't show the manual
            // page or start a second config.
            hasReceiveBroadcast = true;
            AnimationDialog.getInstance().cancle(ApConfigMainActivity.this);
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> results = wifiManager.getScanResults();
                // An empty result list means scans yield nothing, so canScanWifi stays false and
                // the user joins the device network by hand. Any results enable the automatic join
                // at APM_PLEASE_CONNECT_TO_DEVICE_AP.
                if (results == null || results.size() == 0) {
                    canScanWifi = false;
                    fragmentNow = ApNetworkDeebotWifiFragment.class;
                    fragmentList.push(ApNetworkDeebotWifiFragment.class);
                } else {
                    canScanWifi = true;
                    fragmentNow = ApNetworkDeviceScanFragment.class;
                    fragmentList.push(ApNetworkDeviceScanFragment.class);
                }
                LogUtil.i(TAG, "canScanWifi=" + canScanWifi);
                try {
                    Fragment fragment = ((Fragment) fragmentNow.newInstance());
                    if (fragmentNow == ApNetworkDeviceScanFragment.class)
                        deviceScanFragment = (ApNetworkDeviceScanFragment) fragment;
                    else
                        deviceScanFragment = null;
                    commitFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startApConfig(deviceInfo.deviceType);
            }
            try {
                // This unregisters the current wifiReceiver field, which is this instance unless
                // setupHandler has replaced it since.
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
            }

        }
    }
    /**
     * Set by WifiReceiver. When true, the config listener tries to join the device access point
     * automatically.
     */
    private boolean canScanWifi = false;
    /**
     * Handle for the running smart config, returned by StartSmartConfig and used by onStopConfig
     * to stop it.
     */
    private SmartConfigerCtx configerCtx;

    /**
     * 开始AP配网
     * @param Type
     */
    public void startApConfig(IOTDeviceType Type) {
        wifiConStepAPTransSuccess = false;
        mStepStartTime = StringUtils.toDate(new Date());
        configerCtx = IOTClient.getInstance(getApplicationContext()).StartSmartConfig(null, getWifiname(), getPasswd(), Type,
                new SmartConfigListener() {

                    @Override
                    public void onWIFI_CONFIGING(WifiConfigStep Step) {
                        // Steps are acted on only while the scan or manual page is showing, so a
                        // cancelled flow ignores late callbacks.
                        if (fragmentNow != ApNetworkDeviceScanFragment.class
                                && fragmentNow != ApNetworkDeebotWifiFragment.class) {
                            return;
                        }
                        LogUtil.d("apconfig","onWIFI_CONFIGING "+Step.name()+" Step.getValue()="+Step.getValue());
                        // Final OK and FAIL steps return here because the dedicated
                        // onWIFI_CONFIG_OK and onWIFI_CONFIG_FAIL callbacks handle them.
                        if (Step == WifiConfigStep.WIFI_CONFIG_OK) {
                            return;
                        } else if (Step == WifiConfigStep.WIFI_CONFIG_FAIL) {
                            return;
                        }
                        // The device has taken the credentials. Further attempts to join its
                        // access point are stopped, the manual page advances to the scan page, and
                        // the current network is disabled so the phone can return home.
                        if(Step == WifiConfigStep.APM_DEVICE_CONFIG_OK){
                            ConnectWifiManager.getInstance(ApConfigMainActivity.this).stopConnWifi();
                            wifiConStepAPTransSuccess = true;
                            if(fragmentNow == ApNetworkDeebotWifiFragment.class) {
                                next();
                            }
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if(wifiInfo != null) {
                                boolean disconnectResult = wifiManager.disableNetwork(wifiInfo.getNetworkId());
                                // The home network is re-enabled only after 10 seconds, and only
                                // if the phone isn't already on it.
                                checkConnectHomeWifi();
                                LogUtil.i("apconfig", "AP AUTO disable network=" + wifiInfo.getSSID() + "::" + disconnectResult);
                            }
                        }
                        // Automatic joining runs only when the scan found networks. Otherwise the
                        // user is already on the manual page.
                        if(Step == WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP && canScanWifi){
                            startConnDeviceWifi();
                        }
                    }

                    @Override
                    public void onWIFI_CONFIG_OK(WifiConfigType WifiConfigType, String deviceJid,String productKey) {
                        jid = deviceJid;
                        LogUtil.i("apconfig", "onWIFI_CONFIG_OK");
                        String deviceNo = "";
                        if(TextUtils.isEmpty(jid)) {
                            deviceNo = "";
                        } else {
                            int index = jid.indexOf("@");
                            if (index > 0) {
                                deviceNo = jid.substring(0, index);
                            } else {
                                deviceNo = jid;
                            }
                        }
                        BigdataManager.getInstance().send("NETWORK_OPERATION_SUCCESS",productKey,deviceNo);
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_RESULT",productKey,deviceNo,"","成功");
                        if(fragmentNow != ApNetworkDeviceScanFragment.class)
                            return;
                        isConfigureSucceed = true;
                        String endTime = StringUtils.toDate(new Date());
                        // The log's State is the step name, and "10002" fills its Step field.
                        pushNetConfigLog(WifiConfigStep.WIFI_CONFIG_OK.name(),mStepStartTime,endTime,"10002",WifiConfigType.name());
                        next();
                    }

                    @Override
                    public void onWIFI_CONFIG_OK(WifiConfigType WifiConfigType, String deviceJid,IOTDeviceType deviceType) {
                        jid = deviceJid;
                        String deviceNo = "";
                        if(TextUtils.isEmpty(jid)) {
                            deviceNo = "";
                        } else {
                            int index = jid.indexOf("@");
                            if (index > 0) {
                                deviceNo = jid.substring(0, index);
                            } else {
                                deviceNo = jid;
                            }
                        }
                        BigdataManager.getInstance().send("NETWORK_OPERATION_SUCCESS",deviceType.getCls(),deviceNo);
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_RESULT",deviceType.getCls(),deviceNo,"","成功");
                        if(fragmentNow != ApNetworkDeviceScanFragment.class)
                            return;
                        LogUtil.i("apconfig", "onWIFI_CONFIG_OK");
                        isConfigureSucceed = true;
                        String endTime = StringUtils.toDate(new Date());
                        pushNetConfigLog(WifiConfigStep.WIFI_CONFIG_OK.name(),mStepStartTime,endTime,"10002",WifiConfigType.name());
                        next();
                    }

                    @Override
                    public void onWIFI_CONFIG_FAIL(int FailedCode, String Msg, WifiConfigType WifiConfigType, WifiConfigStep Step, String remark,IOTDeviceType deviceType) {
                        if(fragmentNow != ApNetworkDeviceScanFragment.class)
                            return;
                        isConfigureSucceed = false;
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_RESULT",deviceType.getCls(),"",String.valueOf(FailedCode),"失败");
                        LogUtil.i("apconfig", "onWIFI_CONFIG_failedcode =" + FailedCode + "s=" + Msg);
                        String endTime = StringUtils.toDate(new Date());
                        // With no step supplied, "10001" fills the Step field. Otherwise it comes
                        // from the step's own value.
                        String step = "10001";
                        if(Step == null){
                            step = "10001";
                        }
                        else{
                            step = Step.getValue();
                        }
                        pushNetConfigLog(""+FailedCode,mStepStartTime,endTime,step,WifiConfigType==null?"":WifiConfigType.name());
                        // Codes 5 and 401 show a one-button dialog whose button resets to the
                        // config page instead of showing the failure page. Dismissing the dialog
                        // another way leaves the scan page on screen. Any other code goes through
                        // next() to WifiFailFragment.
                        if(FailedCode == 5 || FailedCode == 401){
                            showDialogMsg("", getString(R.string.robot_by_other), getString(R.string.i_know_tips),
                                    null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fragmentNow = NetworkConfigurationFragment.class;
                                            fragmentList.clear();
                                            fragmentList.add(fragmentNow);
                                            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
                                        }
                                    }, null);
                        }
                        else {
                            next();
                        }
                    }
                });
    }

    /**
     * Runs 10 seconds later on the main thread. If homeWifiInfo was never captured it does
     * nothing. If the phone isn't on the home network id, enableNetwork with true asks the system
     * to connect to it.
     */
    private void checkConnectHomeWifi() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("apconfig", "AP AUTO checkConnectHomeWifi called");
                if(homeWifiInfo == null){
                    return;
                }
                if(wifiManager.getConnectionInfo() == null || wifiManager.getConnectionInfo().getNetworkId() != homeWifiInfo.getNetworkId()){
                    wifiManager.enableNetwork(homeWifiInfo.getNetworkId(),true);
                    LogUtil.i("apconfig", "AP AUTO enable home wifi");
                }
            }
        },10*1000);
    }

    /**
     * Tries to join the device's access point automatically. Success is only reported. On failure
     * the manual page is shown, but only if the scan page is still up and the device hasn't yet
     * taken the credentials.
     */
    public void startConnDeviceWifi() {
        LogUtil.i("apconfig", "start to try to conncect ap wifi");
        new ConnectWifiManager(this).startConnWifi(20000, "ELNOLOR_", 12, "", new IOTCommonListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                LogUtil.i("apconfig", "onSuccess: 连接成功");
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_CONNECTWIFI_RESULT", deviceClass, "成功");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_CONNECTWIFI_RESULT", deviceClass, "失败");
                LogUtil.i("apconfig", "连接ap失败，需手动连接");
                if(fragmentNow == ApNetworkDeviceScanFragment.class && !wifiConStepAPTransSuccess)
                    commitFragment(ApNetworkDeebotWifiFragment.class);
            }
        });
    }

    @Override
    public void commitFragment(Fragment fragment) {
        commitFragment(android.R.id.content, fragment, true);
    }

    @Override
    public void commitFragment(int containerViewId, Fragment fragment, boolean addToBackStack) {
        commitFragment(containerViewId, fragment, fragment.getClass().getSimpleName(), addToBackStack);
    }

    @Override
    public void commitFragment(int containerViewId, Fragment fragment, String backStackStateName, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStackStateName);
        } else {
            fragmentTransaction.disallowAddToBackStack();
        }
        fragmentTransaction.commitAllowingStateLoss();

    }
    /**
     * 弹框提示
     *  @param title
     *            不需要可传null
     * @param content
     * @param leftBtn
     *            不需要可传null
     * @param rightBtn
     * @param confirmClickListener
     * @param cancelClickListener
     */
    @Override
    public void showDialogMsg(String title, String content, String leftBtn,
                              String rightBtn, View.OnClickListener confirmClickListener,
                              View.OnClickListener cancelClickListener) {
        MyDialog myDialog = new MyDialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);

        TextView tvOK = dialogView.findViewById(R.id.sure);
        TextView tvCancel = dialogView.findViewById(R.id.cancel);
        TextView tvContent = dialogView.findViewById(R.id.content);
        TextView tvTitle = dialogView.findViewById(R.id.title);
        View lineView = dialogView.findViewById(R.id.divider);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (!TextUtils.isEmpty(leftBtn)) {
            tvOK.setText(leftBtn);
        }

        if (!TextUtils.isEmpty(rightBtn)) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(rightBtn);
        }

        if (!TextUtils.isEmpty(leftBtn) && !TextUtils.isEmpty(rightBtn)) {
            lineView.setVisibility(View.VISIBLE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if (cancelClickListener != null)
                    cancelClickListener.onClick(tvCancel);
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if (confirmClickListener != null)
                    confirmClickListener.onClick(tvOK);
            }
        });
        // The back key can cancel the dialog, but touches outside it can't.
        myDialog.builderDialog(dialogView, true).setCancelable(true).setCanceledOnTouchOutside(false).show();

    }
    @Override
    public String getWifiConfigType(WifiConfigStep step) {
        String type = "";
        switch (step) {
            case SCM_ROUTER_CONNECT_OK:
            case SCM_CLOUD_CONFIG_OK:
            case SCM_DEVICE_CONFIG_OK:
                type = WifiConfigType.SCM.name();
                break;
            case APM_CONFIGURING:
            case APM_CONFIGURING1:
            case APM_CONFIGURING2:
            case APM_DEVICE_CONFIG_OK:
            case APM_PLEASE_CONNECT_TO_DEVICE_AP:
                type = WifiConfigType.APM.name();
                break;
            case SCM0_CLOUD_CONFIG_OK:
            case SCM0_DEVICE_CONFIG_OK:
            case SCM0_ROUTER_CONNECT_OK:
            case SCM0_SERVER_CONNECT_OK:
                type = WifiConfigType.SCM0.name();
                break;
        }
        return type;
    }

    //----------------------------------------------日志记录--------------------------------------------------

    @Override
    public JSONArray saveNetConfigLog(JSONObject object){
        if(object == null)
            return new JSONArray();
        SharedPreferences sp = GlobalApplication.instance().getSharedPreferences(BigDataConstants.BIGDATA_SHAREDP_FILE, Context.MODE_PRIVATE);
        String logsItor = sp.getString("net_config_logs","");
        JSONArray objects = null;
        try {
            objects = new JSONArray(logsItor);
            if(objects.length() == 0){
                objects = new JSONArray();
            }
        }
        catch (Exception e){
            objects = new JSONArray();
        }
        objects.put(object);
        sp.edit().putString("net_config_logs",objects.toString()).apply();
        return objects;
    }
    /**
     * Builds one log record for the current attempt and uploads it with every pending record.
     * RobotNo holds the full jid, and RobotTypeNo falls back to "" when deviceInfo is null.
     */
    private void pushNetConfigLog(String state, String StartDate, String EndDate, String Step, String ConfigType){
        JSONObject objOfLog = new JSONObject();
        String deviceNo = "";
        if(!TextUtils.isEmpty(jid)){
            deviceNo = jid;
        }
        try {
            objOfLog.put("Account", GlobalInfo.getInstance().getIOTUserId());
            objOfLog.put("AppType","1");
            objOfLog.put("AppVersion", getCurrentVersion());
            objOfLog.put("PhoneType",Build.MANUFACTURER+" "+Build.MODEL);
            objOfLog.put("PhoneVersion", Build.VERSION.RELEASE);
            objOfLog.put("RobotNo", deviceNo);
            objOfLog.put("RobotType", deviceName);
            objOfLog.put("AppDate",getCurrentTime());
            objOfLog.put("Remark","");

            objOfLog.put("StartDate",  StartDate);
            objOfLog.put("EndDate",    EndDate);
            objOfLog.put("RobotTypeNo",getDeviceInfo()==null?"":getDeviceInfo().deviceType.getCls());
            objOfLog.put("Step",       Step);
            objOfLog.put("State",      state);
            objOfLog.put("OperateSeriaNo", getFinalmOperateSeriaNo());
            objOfLog.put("FirmwareVersionNO", "");
            objOfLog.put("Country", CountrySelectHelper.getCountrySelectedCode());
            objOfLog.put("Lang",    LanguageSelectHelper.getLangueType());
            objOfLog.put("ConfigType", ConfigType);
            objOfLog.put("IP","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG,"net config single object = " + objOfLog);
        // The whole accumulated array is uploaded each time. Its entries are removed only on
        // success, so entries from failed uploads go out again with the next one.
        final JSONArray objects = saveNetConfigLog(objOfLog);
        LogUtil.i(TAG,"net config objects = " + objects);
        LogUtil.i(TAG,"net config url = " + BigDataConstants.getIntEdCloud_ActivateAndConfigNetList());
        NetworkThread.getInstance().commitjsonObject(ApConfigMainActivity.this, GlobalApplication.instance().getmQueue(), 1, BigDataConstants.getIntEdCloud_ActivateAndConfigNetList(), objects.toString(), false, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String responseStr) {
                removeSentNetConfigLogs(objects);
                LogUtil.i(TAG,"pushNetConfigLog success");
            }

            @Override
            public void fail(String errorString) {
                LogUtil.i(TAG,"pushNetConfigLog fail");
            }
        });
    }

    @Override
    public void clearNetConfigLog(){
        GlobalApplication.instance().getSharedPreferences(BigDataConstants.BIGDATA_SHAREDP_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
    /**
     * Returns an empty string if the package can't be found.
     */
    private String getCurrentVersion(){
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return versionName;
    }
    /**
     * Set by startApConfig and sent as StartDate in every log, so a log records time since the
     * latest config start.
     */
    private String mStepStartTime;
    @Override
    public String getCurrentTime(){
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = new Date();
        return formatter.format(date);
    }
}
