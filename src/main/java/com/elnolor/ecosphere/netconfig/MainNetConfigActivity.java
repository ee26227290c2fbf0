/*
 * Runs a device's Wi-Fi setup flow as a fixed sequence of pages: an optional switch-Wi-Fi page,
 * the configuration page, two guide pages, a device scan page, then a success or fail page. The
 * current page class is kept in fragmentNow, and the Stack fragmentList mirrors the fragment
 * manager back stack so that back and retry can unwind both together. startSmartCogfig starts
 * smart config through IOTClient with the stored SSID and password. Its progress callbacks post
 * timed log records to the main thread. The final OK or FAIL callback saves or clears the
 * remembered credentials and calls next() to show the result page. Each log record is appended to
 * a JSON queue in SharedPreferences, the whole queue is uploaded, and the records that were sent
 * are removed when the upload succeeds.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.apconfig.ApConfigMainActivity;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNetConfigActivity extends BaseFragmentActivity {

    private final static String TAG = MainNetConfigActivity.class.getSimpleName();

    /**
     * Handle returned by StartSmartConfig; stays null until startSmartCogfig runs, and
     * onStopConfig does nothing while it is null.
     */
    private SmartConfigerCtx configerCtx;/*wifi配网器*/
    private String deviceName;/*设备名称*/
    private NetConfigDeviceInfo deviceInfo;/*设备信息*/
    private String deviceClass;/*device class*/
    /**
     * Set only when next() creates the scan page and cleared for any other page; back() asks this
     * instance before leaving the scan page.
     */
    private NetworkDeviceScanFragment deviceScanFragment;/*扫描设备Fragment*/
    private String wifiname,passwd;/*网络名称，密码*/
    private boolean rememberPasswd = true;/*记住密码*/
    /**
     * Written by getResult; next() reads it on the scan page to choose between the success and
     * fail pages.
     */
    private boolean isConfigureSucceed = false;/*配网是否成功*/
    private boolean hasReceiveBroadcast = false;/*已经收到设备广播*/
    private WifiManager wifiManager;
    private int configFailCode;/*配网失败错误码*/
    private WifiInfo homeWifiInfo;
    /**
     * Device id from the latest OK or FAIL callback; pushNetConfigLog sends it as RobotNo, or an
     * empty string before any callback.
     */
    private String jid;
    /**
     * Created in onCreate on the main thread; the smart-config callbacks post their log work
     * through it.
     */
    private Handler handler;
    /**
     * End time of the previously logged step, reused as StartDate of the next record; reset to ""
     * after an OK or FAIL record so the next attempt starts fresh.
     */
    private String mStepStartTime;
    /**
     * Static, so it is shared by every instance; every log record written after one
     * setFinalmOperateSeriaNo call carries the same OperateSeriaNo.
     */
    private static String finalmOperateSeriaNo;
    private Class fragmentNow;/*当前fragment*/
    /**
     * The top entry is the current page; back() pops it and peeks to find the page now shown.
     */
    private Stack<Class> fragmentList = new Stack<>();/*fragment栈*/

    public SmartConfigerCtx getConfigerCtx() {
        return configerCtx;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public NetConfigDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getWifiname() {
        return wifiname;
    }

    public void setWifiname(String wifiname) {
        this.wifiname = wifiname;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public boolean isRememberPasswd() {
        return rememberPasswd;
    }

    public void setRememberPasswd(boolean rememberPasswd) {
        this.rememberPasswd = rememberPasswd;
    }

    public void setConfigureSucceed(boolean isConfigureSucceed) {
        this.isConfigureSucceed = isConfigureSucceed;
    }

    public int getConfigFailCode() {
        return configFailCode;
    }

    public void setConfigFailCode(int configFailCode) {
        this.configFailCode = configFailCode;
    }

    public static String getFinalmOperateSeriaNo() {
        return finalmOperateSeriaNo;
    }
    /**
     * Stores the current epoch time in milliseconds as a decimal string, overwriting any earlier
     * value.
     */
    public void setFinalmOperateSeriaNo() {
        MainNetConfigActivity.finalmOperateSeriaNo = String.valueOf(System.currentTimeMillis());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof ApConfigMainActivity) return; // it sets up its own first page
        setContentView(R.layout.netconfig_activity_main);
        handler = new Handler();
        Intent intent = getIntent();
        if(intent != null){
            deviceName = intent.getStringExtra("DeviceName");
            deviceClass = intent.getStringExtra("DeviceClass");
            // May yield null; pushNetConfigLog checks for null before reading deviceType.
            deviceInfo = NetConfigDeviceInfo.getDeviceConfigInfo(deviceClass);
            // 配网页面展开
            BigdataManager.getInstance().send("NETWORK_OPERATION", deviceClass, "");

            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // With Wi-Fi unavailable, the switch page is committed without a back stack entry and
            // is not pushed on fragmentList, so both stacks stay empty until next() pushes the
            // configuration page.
            if(!WifiStatueManager.getInstance().isWifiAvailable(getApplicationContext())){
                fragmentNow = SwitchWifiFragment.class;
                try {
                    // newInstance needs a public no-argument constructor; a failure is only
                    // printed and leaves the container empty.
                    commitFragment(android.R.id.content,(Fragment)fragmentNow.newInstance(),false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //跳转说明页
                fragmentNow = NetworkConfigurationFragment.class;
                // The configuration page becomes the bottom of the class stack, which
                // popFragmentListTo later unwinds to on retry or on leaving the scan page.
                fragmentList.push(NetworkConfigurationFragment.class);
                try {
                    commitFragment((Fragment)fragmentNow.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Nothing can be configured without the launch extras, so the activity closes.
            finish();
            LogUtil.e(TAG,"intent param is null!!!");
        }
    }

    public void back(View v){
        back();
    }

    public void distribution_network_nextstep(View v){
        next();
    }

    /**
     * Advances one page: switch to configuration, configuration to guide 1, guide 1 to guide 2,
     * guide 2 to scan, scan to success or fail. Each step pushes the new class and commits a fresh
     * instance under its simple class name. Success leaves for the main page, and fail unwinds to
     * configuration.
     */
    public void next(){
        if(fragmentNow == NetworkConfigurationFragment.class){
            fragmentNow = NetworkGuide1Fragment.class;
            fragmentList.push(NetworkGuide1Fragment.class);
        } else if(fragmentNow == SwitchWifiFragment.class){
            fragmentNow = NetworkConfigurationFragment.class;
            fragmentList.push(NetworkConfigurationFragment.class);
        } else if(fragmentNow == NetworkGuide1Fragment.class){
            fragmentNow = NetworkGuide2Fragment.class;
            fragmentList.push(NetworkGuide2Fragment.class);
        } else if(fragmentNow == NetworkGuide2Fragment.class){
            fragmentNow = NetworkDeviceScanFragment.class;
            fragmentList.push(NetworkDeviceScanFragment.class);
        } else if(fragmentNow == NetworkDeviceScanFragment.class){
            if(isConfigureSucceed){
                fragmentNow = WifiSuccessFragment.class;
                fragmentList.push(WifiSuccessFragment.class);
            } else {
                fragmentNow = WifiFailFragment.class;
                fragmentList.push(WifiFailFragment.class);
            }
        } else if(fragmentNow == WifiSuccessFragment.class){
            // -1 is the value of Activity.RESULT_OK; CLEAR_TOP plus the setupNet extra returns to
            // an existing main page instead of stacking a new one.
            setResult(-1);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("setupNet",true);
            intent.setClass(this, MainPageActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if(fragmentNow == WifiFailFragment.class){
            fragmentNow = NetworkConfigurationFragment.class;
            // popBackStack with the name and flags 0 pops every entry above the configuration
            // page, and popFragmentListTo trims the class stack to match; the return skips
            // creating a new fragment.
            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
            popFragmentListTo(NetworkConfigurationFragment.class);
            return;
        }
        try {
            Fragment fragment = ((Fragment)fragmentNow.newInstance());
            // Keeps a reference so back() can hand the decision to the scan page.
            if(fragmentNow == NetworkDeviceScanFragment.class){
                deviceScanFragment = (NetworkDeviceScanFragment) fragment;
            }else {
                deviceScanFragment = null;
            }
            commitFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "=== next" + fragmentNow.getSimpleName());
    }

    /**
     * Called on leaving the scan page and in onDestroy, so a running configuration is stopped with
     * the page or activity.
     */
    public void onStopConfig(){
        if(configerCtx != null){
            IOTClient.getInstance(GlobalApplication.instance()).StopSmartConfig(configerCtx);
        }
    }

    /**
     * On the scan page the fragment's onBack gets two listeners: the first stops config and
     * unwinds to configuration, and the second does nothing. On the fail page it unwinds directly.
     * Otherwise it either finishes or pops one entry from both stacks.
     */
    public void back() {
        if(fragmentNow == NetworkDeviceScanFragment.class){
            if(deviceScanFragment!=null) {
                deviceScanFragment.onBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStopConfig();
                        fragmentNow = NetworkConfigurationFragment.class;
                        getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName(), 0);
                        popFragmentListTo(NetworkConfigurationFragment.class);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            return;
        } else if(fragmentNow == WifiFailFragment.class){
            fragmentNow = NetworkConfigurationFragment.class;
            getSupportFragmentManager().popBackStack(NetworkConfigurationFragment.class.getSimpleName() , 0);
            popFragmentListTo(NetworkConfigurationFragment.class);
            return;
        } else if(fragmentNow == WifiSuccessFragment.class) {
            setResult(-1);
            finish();
        }
        // With configuration and guide 1 stacked (count 2), back pops guide 1 and fragmentNow
        // becomes configuration. With only configuration (count 1), or the unstacked switch page
        // (count 0), the activity finishes with a slide-out.
        if(getSupportFragmentManager().getBackStackEntryCount()<=1){
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }else {
            try {
                fragmentList.pop();
                fragmentNow = fragmentList.peek();
                LogUtil.i(TAG, "=== back" + fragmentNow.getSimpleName());
                super.onBackPressed();
            }catch (Exception e){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Pops the fragment back stack directly, bypassing back()'s page rules and the class stack.
     */
    public void superBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        onStopConfig();
        super.onDestroy();
    }

    /**
     * Pops until target is on top, or empties the stack if target is absent; for example
     * [configuration, guide 1, guide 2, scan] becomes [configuration].
     */
    private void popFragmentListTo(Class target) {
        while (!fragmentList.isEmpty() && fragmentList.peek() != target) {
            fragmentList.pop();
        }
    }

    public void goConnWifi(View v){
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds.
     * For a field at left 100, top 200, width 300, height 50, inside means 100<x<400 and
     * 200<y<250; the strict comparisons count a touch exactly on an edge as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean isCancelActivity = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            if(isCancelActivity){
                return false;
            }else
                return true;
        } // 如果焦点不是EditText
        return false;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press is checked, so the keyboard hides at the start of a touch outside the
        // field; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//按下屏幕
            View view = getCurrentFocus();//获取当前被上下文获取焦点的View（即当前的EditText）
            if( isShouldHideInput(view , ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {//隐藏键盘
                    // view is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
                    view.clearFocus();//清除焦点
                }
            }
            return super.dispatchTouchEvent( ev );
        }
        // Non-press events go straight to the window, so Activity.onTouchEvent is never tried for
        // them and an unhandled event returns false.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    /**
     * 将光标移到编辑框文本末尾
     */
    public void setEditTextCursorLast(EditText pEditText) {
        CharSequence charSequence = pEditText.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            // Sets the cursor at the text length, so "abc" gets offset 3; text that is not
            // Spannable is left unchanged.
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * 提交fragment
     */
    public void commitFragment(Fragment fragment){
        // Uses the simple class name as the back stack name, which the popBackStack(name, 0) calls
        // in next() and back() depend on.
        commitFragment(android.R.id.content, fragment, true);
    }

    /**
     * 提交fragment
     */
    public void commitFragment(int containerViewId, Fragment fragment, boolean addToBackStack) {
        String backStackName = fragment.getClass().getSimpleName();
        commitFragment(containerViewId, fragment, backStackName, addToBackStack);
    }

    /**
     * 提交fragment
     */
    public void commitFragment(int containerViewId, Fragment fragment, String backStackName, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStackName);
        } else {
            // Makes a later addToBackStack on this transaction throw, so the replaced page cannot
            // be reached by back.
            fragmentTransaction.disallowAddToBackStack();
        }
        // Allows the commit even after state was saved, for example when a configuration result
        // arrives while the activity is in the background; such a transaction can be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The title and cancel button are shown only when their text is non-empty, and the divider
     * only when both button texts are set. Each button dismisses a showing dialog before calling
     * its optional listener. Back closes the dialog, but a touch outside does not.
     */
    public void showDialogMsg(String mTitle,String mContent,String ok,String cancel,final View.OnClickListener btnConfirm,final View.OnClickListener btnCancel){
        final MyDialog myDialog = new MyDialog(this);
        final View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        final TextView sure = (TextView) dialog.findViewById(R.id.sure);
        final TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        View divider = dialog.findViewById(R.id.divider);
        if(!TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        }
        if(!TextUtils.isEmpty(mContent)) {
            content.setText(mContent);
        }
        if(!TextUtils.isEmpty(ok)) {
            sure.setText(ok);
        }
        if(!TextUtils.isEmpty(cancel)) {
            cancel_btn.setVisibility(View.VISIBLE);
            cancel_btn.setText(cancel);
        }
        if(!TextUtils.isEmpty(ok) && !TextUtils.isEmpty(cancel)) {
            divider.setVisibility(View.VISIBLE);
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if(btnCancel != null)
                    btnCancel.onClick(cancel_btn);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if(btnConfirm != null)
                    btnConfirm.onClick(sure);
            }
        });
        myDialog.builderDialog(dialog, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Uses wifiname and passwd as they are when called, so setWifiname and setPasswd must run
     * first. The returned context replaces any earlier one.
     */
    public void startSmartCogfig(IOTDeviceType deviceType) {
        configerCtx = IOTClient.getInstance(GlobalApplication.instance()).StartSmartConfig(null,
                getWifiname(),
                getPasswd(), deviceType, new SmartConfigListener() {

                    @Override
                    public void onWIFI_CONFIGING(final WifiConfigStep step) {
                        // OK and FAIL step values are skipped here because their own callbacks
                        // write those records.
                        if (step != null && (step.getValue().equalsIgnoreCase(WifiConfigStep.WIFI_CONFIG_OK.getValue()) || step.getValue().equalsIgnoreCase(WifiConfigStep.WIFI_CONFIG_FAIL.getValue()))) {
                            return;
                        }
                        final String mConfigType = step == null ? "" : getWifiConfigType(step);
                        // 配网当前阶段统计
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String endTime = StringUtils.toDate(new Date());
                                pushNetConfigLog(step == null ? "" : step.name(), mStepStartTime, endTime, step == null ? "" : step.getValue(), mConfigType);
                                mStepStartTime = endTime;
                            }
                        });
                        // The connect-to-device-AP step also shows a toast on the main thread.
                        if (step != null && step.getValue().equalsIgnoreCase(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP.getValue())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getString(R.string.config_net_timeout_to_ap), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onWIFI_CONFIG_OK(final WifiConfigType configType, String jid, IOTDeviceType deviceType) {
                        MainNetConfigActivity.this.jid = jid;
                        String account = "";
                        // Account is the part before "@": "abc@host" gives "abc"; a jid without
                        // "@" or starting with "@" is used whole.
                        if (TextUtils.isEmpty(MainNetConfigActivity.this.jid)) {
                            account = "";
                        } else {
                            int index = MainNetConfigActivity.this.jid.indexOf("@");
                            if (index > 0) {
                                account = MainNetConfigActivity.this.jid.substring(0, index);
                            } else {
                                account = MainNetConfigActivity.this.jid;
                            }
                        }
                        BigdataManager.getInstance().send("NETWORK_OPERATION_SUCCESS", deviceType.getCls(), account);
                        // 配网当前阶段统计
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Step code 10002 is recorded when the config type is APM, and
                                // 10001 otherwise.
                                String step = "10001";
                                if (configType != null && configType.name().equalsIgnoreCase(WifiConfigType.APM.name())) {
                                    step = "10002";
                                }
                                String endTime = StringUtils.toDate(new Date());
                                pushNetConfigLog(WifiConfigStep.WIFI_CONFIG_OK.name(), mStepStartTime, endTime, step, configType == null ? "" : configType.name());
                                mStepStartTime = "";
                            }
                        });
                        // Runs directly inside the callback rather than through the handler, so
                        // credential storage and the page change happen on the callback's thread.
                        getResult(true);
                    }

                    @Override
                    public void onWIFI_CONFIG_FAIL(final int paramInt, String topic, final WifiConfigType configType, final WifiConfigStep step, String jid, IOTDeviceType deviceType) {
                        MainNetConfigActivity.this.jid = jid;
                        // 配网当前阶段统计
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The failure code becomes State, and Step is the failing step's
                                // value or 10001 when no step is given.
                                String step1 = "10001";
                                if (step != null) {
                                    step1 = step.getValue();
                                }
                                String endTime = StringUtils.toDate(new Date());
                                pushNetConfigLog(paramInt + "", mStepStartTime, endTime, step1, configType == null ? "" : configType.name());
                                mStepStartTime = "";
                            }
                        });
                        // Stored before getResult so the fail page can read it through
                        // getConfigFailCode.
                        setConfigFailCode(paramInt);
                        getResult(false);
                    }
                });
    }

    /**
     * Groups progress steps into SCM0, SCM or APM by name; any other step gives "". A null step
     * would fail in the switch, which is why the caller guards against null.
     */
    public String getWifiConfigType(WifiConfigStep step) {
        switch (step){
            case SCM0_DEVICE_CONFIG_OK:
            case SCM0_CLOUD_CONFIG_OK:
            case SCM0_SERVER_CONNECT_OK:
            case SCM0_ROUTER_CONNECT_OK:return WifiConfigType.SCM0.name();
            case SCM_DEVICE_CONFIG_OK:
            case SCM_CLOUD_CONFIG_OK:
            case SCM_ROUTER_CONNECT_OK:return WifiConfigType.SCM.name();
            case APM_DEVICE_CONFIG_OK:
            case APM_PLEASE_CONNECT_TO_DEVICE_AP:
            case APM_CONFIGURING:
            case APM_CONFIGURING1:
            case APM_CONFIGURING2:return WifiConfigType.APM.name();
        }
        return "";
    }

    /**
     * A success stores the SSID and password, or blanks both when remembering is off; a failure
     * leaves the stored values untouched. next() then moves from the scan page to the matching
     * result page.
     */
    private void getResult(boolean isSuccess) {
        if (isSuccess) {
            if(isRememberPasswd()) {
                GlobalApplication.instance().setPreference("SP_WIFI_PASS", getPasswd());
                GlobalApplication.instance().setPreference("SP_WIFI_NAME", getWifiname());
            }else {
                GlobalApplication.instance().setPreference("SP_WIFI_PASS", "");
                GlobalApplication.instance().setPreference("SP_WIFI_NAME", "");
            }
        }
        setConfigureSucceed(isSuccess);
        next();
    }

    /**
     * 配网结果上报
     */
    private void pushNetConfigLog(String mState, String startDate, String endDate, String step, String configType) {
        JSONObject jsonObject = new JSONObject();
        String robotNo = "";
        // An empty or null jid is sent as "".
        if (!TextUtils.isEmpty(jid)) {
            robotNo = jid;
        }
        try {
            jsonObject.put("Account", GlobalInfo.getInstance().getIOTUserId());
            jsonObject.put("AppType", "1");
            jsonObject.put("AppVersion", getCurrentVersion());
            jsonObject.put("PhoneType", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            jsonObject.put("PhoneVersion", android.os.Build.VERSION.RELEASE);
            jsonObject.put("RobotNo", robotNo);
            jsonObject.put("RobotType", deviceName);

            // Local phone time in the same pattern as getCurrentTime, separate from the step
            // StartDate and EndDate.
            jsonObject.put("AppDate", getCurrentTime());
            jsonObject.put("Remark", "");
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);

            jsonObject.put("RobotTypeNo", getDeviceInfo() == null ? "" : getDeviceInfo().deviceType.getCls());
            jsonObject.put("Step", step);

            jsonObject.put("State", mState);
            jsonObject.put("OperateSeriaNo", getFinalmOperateSeriaNo());
            jsonObject.put("FirmwareVersionNO", "");
            jsonObject.put("Country", CountrySelectHelper.getCountrySelectedCode());
            jsonObject.put("Lang", LanguageSelectHelper.getLangueType());
            jsonObject.put("ConfigType", configType);
            jsonObject.put("IP", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "net config single object = " + jsonObject);
        // The new record is appended to the stored queue, and the whole queue is uploaded, so
        // records from failed earlier uploads are sent again.
        final JSONArray jsonArray = saveNetConfigLog(jsonObject);
        LogUtil.i(TAG, "net config objects = " + jsonArray);
        LogUtil.i(TAG, "net config url = " + BigDataConstants.getIntEdCloud_ActivateAndConfigNetList());
        // A failed upload leaves the queue as it is, so those records go out with the next push.
        NetworkThread.getInstance().commitjsonObject(this, GlobalApplication.instance().getmQueue(), 1, BigDataConstants.getIntEdCloud_ActivateAndConfigNetList(), jsonArray.toString(), false, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String response) {
                // A successful upload removes only the records sent in this request from the queue.
                removeSentNetConfigLogs(jsonArray);
                LogUtil.i(TAG, "pushNetConfigLog success");
            }

            @Override
            public void fail(String error) {
                LogUtil.i(TAG, "pushNetConfigLog fail");
            }
        });
    }

    /**
     * Matches records by their string form, so a stored record equal to any sent one is dropped,
     * duplicates included. Records appended after the request was built are kept. For example,
     * stored [A, B, C] with sent [A, B] leaves [C].
     */
    protected void removeSentNetConfigLogs(JSONArray sent) {
        final SharedPreferences sharedPreferences = GlobalApplication.instance().getSharedPreferences(BigDataConstants.BIGDATA_SHAREDP_FILE,Context.MODE_PRIVATE);
        Set<String> sentLogs = new HashSet<>();
        for (int i = 0; i < sent.length(); i++) {
            sentLogs.add(String.valueOf(sent.opt(i)));
        }
        JSONArray remaining = new JSONArray();
        try {
            JSONArray stored = new JSONArray(sharedPreferences.getString("net_config_logs", ""));
            for (int i = 0; i < stored.length(); i++) {
                Object log = stored.opt(i);
                if (!sentLogs.contains(String.valueOf(log))) {
                    remaining.put(log);
                }
            }
        } catch (JSONException e) {
            // Nothing readable is stored, so nothing is kept.
        }
        // apply() updates memory at once and writes to disk in the background.
        sharedPreferences.edit().putString("net_config_logs", remaining.toString()).apply();
    }

    /**
     * 清除记录配网日志
     */
    public void clearNetConfigLog() {
        // Clears every key in the shared big-data preferences file, not only the log queue.
        final SharedPreferences sharedPreferences = GlobalApplication.instance().getSharedPreferences(BigDataConstants.BIGDATA_SHAREDP_FILE,Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * 保存配网日志
     *
     * @param jsonObject 当次需要保存的配网信息
     */
    public JSONArray saveNetConfigLog(JSONObject jsonObject) {
        // A null record is neither stored nor sent.
        if (jsonObject == null) {
            return new JSONArray();
        }
        final SharedPreferences sharedPreferences = GlobalApplication.instance().getSharedPreferences(BigDataConstants.BIGDATA_SHAREDP_FILE,Context.MODE_PRIVATE);
        // The default "" fails to parse, and so does any damaged text; both start a new empty
        // queue.
        String logJsonString = sharedPreferences.getString("net_config_logs", "");
        JSONArray array = null;
        try {
            array = new JSONArray(logJsonString);
            if (array.length() == 0) {
                array = new JSONArray();
            }
        } catch (Exception e) {
            array = new JSONArray();
        }
        // For example, stored [A, B] plus C becomes [A, B, C], which is both saved and returned.
        array.put(jsonObject);
        sharedPreferences.edit().putString("net_config_logs", array.toString()).apply();
        return array;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    private String getCurrentVersion() {
        // Returns "" if the package lookup fails.
        String version = "";
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return version;
    }

    /**
     * 获取当前时间
     */
    public String getCurrentTime() {
        // Uses the default locale and time zone, with a new formatter on each call.
        SimpleDateFormat context = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return context.format(curDate);
    }

}
