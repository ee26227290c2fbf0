/*
 * Main device-list screen. onCreate builds the list view, stores the account from the launching
 * intent, registers a connectivity receiver and an IOT-connection receiver, then checks for an app
 * update and for pending agreements. scanDevice runs on every resume, pull-to-refresh,
 * IOT-connected broadcast, clear-top new intent and successful delete. It fetches the bound
 * devices through IOTClient, turns them into PrivateData, keeps the supported classes in `list`
 * and redraws through refreshData. It then asks each device whether it is online and marks the
 * matching row by JID. A tap on an online row picks a controller screen by device class, and a
 * long press offers deletion. After each list load, ymxRequestServer sends the shown device
 * classes to the server, which may lead to an image popup that blocks touches on the activity
 * while it is visible.
 */
package com.elnolor.ecosphere.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.ui.UnibotCleanActivity;
import com.elnolor.ecosphere.anbot.ui.cleanpurify.CleanPurifyMainActivity;
import com.elnolor.ecosphere.anbot.ui.singlepurification.PurrifyMainActivity;
import com.elnolor.ecosphere.anbot.unibot.ui.UnibotRobotCleanActivity;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.de5g.ui.DeebotDe5gCleanActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930CleanActivity;
import com.elnolor.ecosphere.dg726.ui.Controller_dg726Activity;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DeviceScanner;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.common.AgreementResponse;
import com.elnolor.ecosphere.network.bean.common.CheckVersion;
import com.elnolor.ecosphere.network.bean.user.HomePageAlertResponse;
import com.elnolor.ecosphere.purifier3.Purify3Activity;
import com.elnolor.ecosphere.randomdeebot.ui.DN622ControllerActivity;
import com.elnolor.ecosphere.randomdeebot.ui.DN79SControllerActivity;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.SPUtils;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.BadgeView;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.view.ViewDialog;
import com.elnolor.ecosphere.xianbot.adapter.DeviceAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.ControllerActivity;
import com.elnolor.ecosphere.xianbot.ui.DistributionChoiceActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IsOnLineListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.AndroidUtil;
import com.elnolor.utils.ToolDateTime;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MainPageActivity extends BaseActivity {
    private static final String TAG = "MainPageActivity";
    /**
     * Passed to DeviceAdapter and read by refreshData to choose between building a new adapter and
     * notifying the existing one. refreshData sets it to false whenever it falls back to the
     * placeholder row.
     */
    private boolean hasData = false;
    /**
     * Rows shown by the adapter: ListView position p shows list index p - 1, because position 0 is
     * never a device row. When there are no devices, this holds one placeholder Device with no
     * JID, so every scan over it must tolerate a row without a JID.
     */
    private List<Device> list = new ArrayList<>();
    /**
     * Snapshot filled by copyDeviceList2Temp. It holds the same Device objects as list, not copies
     * of them.
     */
    private List<Device> listTemp = new ArrayList<Device>();
    private LinearLayout checkedLL;// 圆点布局
    private BaseAdapter deviveAdapter;
    private PopupWindow popupWindow;
    private List<View> listViews;
    /**
     * Time in milliseconds of the last back press that showed the quit tip. ExitApp compares the
     * current time against it.
     */
    private long exitTime = 0;
    /**
     * Holds the update dialog so keylistener can check whether it is still showing before
     * dismissing it.
     */
    private Dialog mDialog;
    private BadgeView badge1;

    /**
     * Set to DELETE_ACTION just before a delete request. The delete callbacks act only while it
     * still holds that value, and success resets it to -1.
     */
    private int currentaction = -1;
    private int DELETE_ACTION = 1;
    private int FRESH_ACTION = 2;

    /**
     * Created lazily the first time a class "127" device reports online, and closed in onDestroy.
     */
    private DeviceScanner deviceScanner;
    /**
     * Comma-joined device classes of the current rows, rebuilt from scratch by each
     * ymxRequestServer call.
     */
    private String robotClassIds = "";

    /**
     * Created while the activity is constructed, so its runnables run on the UI thread. It carries
     * the delayed end of pull-to-refresh and the popup setup.
     */
    private Handler handler = new Handler();
    private ConnectionChangeReceiver myReceiver_net;
    /**
     * Static, so one callback is shared by every instance and stays set until replaced.
     * ConnectionChangeReceiver invokes it each time connectivity is lost.
     */
    public static NetworkState networkState;

    private int repeatCnt;
    /**
     * Agreements still awaiting acceptance. Index 0 is the one on screen, and acceptAgreement
     * removes it before checkList shows the next.
     */
    private List<AgreementResponse> mAgreementList;

    /**
     * Public static and consumed by onStart, which clears it before calling recreate so the
     * recreated activity does not recreate itself again.
     */
    public static boolean hasChangeLanguageFlag = false;

    public interface NetworkState {
        public void getNetworkstate();
    }

    /**
     * Registers the single static NetworkState callback; passing null stops the notifications.
     */
    public static void getNetworkStateInterface(NetworkState networkState) {

        MainPageActivity.networkState = networkState;
    }

    /**
     * Whitelist of device classes this screen lists, compared case-insensitively. A null class
     * matches nothing and returns false. iotScanDeviceList drops any device that fails this check.
     * A class added here without a branch in the item-click handler opens ControllerActivity by
     * default.
     */
    private boolean controlDevice(String deviceClass) {
        if ("127".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("128".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("Atmobot3".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("107".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("121".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("113".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("118".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("117".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("123".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("140".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("125".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        if ("142".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("141".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("126".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("155".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("165".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("129".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("130".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("159".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("115".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("ls1ok3".equalsIgnoreCase(deviceClass)) {
            return true;
        }

        if ("152".equalsIgnoreCase(deviceClass)) {
            return true;
        }
        return false;
    }

    private AccountInfo accountInfo;
    private CheckVersion mVersion;
    private RequestQueue mQueue;
    private Context mContext;

    @Override
    protected int getLayoutId() {
        // The layout is set by initializes_Ccomponent through setContentView, not through this
        // value.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the views and sets mContext first, because the receivers and network callbacks
        // registered below use listview and mContext.
        initializes_Ccomponent();

        Intent it = getIntent();
        // Both extras are optional. When "account" is absent, whatever account GlobalInfo already
        // holds is kept.
        if (it != null) {
            accountInfo = (AccountInfo) it.getSerializableExtra("account");
            mVersion = (CheckVersion) it.getSerializableExtra("version");
        }

        if (accountInfo != null) {
            GlobalInfo.getInstance().setAccountInfo(accountInfo);
        }

        registerNetReceiver();
        registerRefreshReceiver();

        // A version result passed from the previous screen is shown directly; otherwise a fresh
        // check is requested. Either path ends in showUpdateTip.
        if (mVersion != null) {
            showUpdateTip(mVersion);
        } else {
            checkVersion();
        }

        // The agreement check runs regardless of the version result, so the update dialog and an
        // agreement dialog can both be on screen.
        cheAgreement();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
        // Only one recreate per language change: the flag is cleared before recreate runs.
        if(hasChangeLanguageFlag){
            hasChangeLanguageFlag = false;
            //语言切换，重新刷新该界面
            recreate();
        }
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    /**
     * 注册网络广播接收器
     */
    private void registerNetReceiver() {
        // The null check prevents a second registration. unregisterNetReceiver clears the field,
        // so the receiver can be registered again afterwards.
        if (myReceiver_net == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            myReceiver_net = new ConnectionChangeReceiver();
            registerReceiver(myReceiver_net, filter);
        }
    }

    private void unregisterNetReceiver() {
        if (myReceiver_net != null) {
            unregisterReceiver(myReceiver_net);
            myReceiver_net = null;
        }
    }

    private ReceiveBroadCast receiveBroadCast;
    public final static String ACTION_IOT_CONNECTED = "ACTION_IOT_CONNECTED";
    public final static String ACTION_IOT_CONNECTING = "ACTION_IOT_CONNECTING";

    private void registerRefreshReceiver() {

        // Unlike the network receiver, there is no guard here. It is registered once from onCreate
        // and released in onDestroy.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_IOT_CONNECTED);
        filter.addAction(ACTION_IOT_CONNECTING);
        registerReceiver(receiveBroadCast, filter);

    }

    private void unregisterRefreshReceiver() {
        // The null check and reset make a repeated call harmless, since unregisterReceiver throws
        // for a receiver that is not registered.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
    }

    /**
     * 将返回的IOT数据格式转成内部数据格式
     */
    private ArrayList<PrivateData> changeIOTDevice2PrivateData(ArrayList<IOTDeviceInfo> arrayList) {

        // Returns an empty list for a null input. Entries lacking a device type or an sn are
        // skipped, so the output can be shorter than the input and its indices need not line up
        // with it.
        ArrayList<PrivateData> privateDataList = new ArrayList<>();

        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                IOTDeviceInfo iotDeviceInfo = arrayList.get(i);

                if (iotDeviceInfo.iotDeviceType != null) {


                    if (iotDeviceInfo.sn != null) {
                        PrivateData privateData = new PrivateData();

                        // 没有 resource 时使用默认值
                        if (TextUtils.isEmpty(iotDeviceInfo.resource)) {
                            // Writes the default back into the input object, so the online-check
                            // loop in iotScanDeviceList later sees the same resource and builds
                            // the same JID. Example: sn "abc" with an empty resource becomes
                            // resource "atom", and the JID comes from GetJid("abc", cls, "atom").
                            iotDeviceInfo.resource = "atom";
                        }

                        // This JID is the key used everywhere else on the screen. The online check
                        // computes it again with the same GetJid call and matches rows by string
                        // equality, so both computations must stay identical.
                        privateData.setJid(IOTClient.getInstance(mContext).GetJid(iotDeviceInfo.sn, iotDeviceInfo.iotDeviceType.getCls(), iotDeviceInfo.resource));
                        privateData.setNickName(iotDeviceInfo.nickName);
                        privateData.setName(iotDeviceInfo.name);
                        privateData.setDeviceClass(iotDeviceInfo.iotDeviceType.getCls());

                        privateDataList.add(privateData);
                    }
                }
            }
        }

        return privateDataList;

    }

    private IOTClient iotClient;

    // a Unibot's MIDs reply lists the robot first and the module it carries after it
    private final DeviceScanner.DeviceScanListener groupScanListener = new DeviceScanner.DeviceScanListener() {
        public void onLocalGetDeviceInfo(DeviceInfo deviceInfo) {}
        public void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList) {}
        public void onReceiveRemoteDeviceOnline(com.elnolor.ecosphere.manager.device.info.DeviceBrief deviceInfo) {}
        public void onDevicehasExist() {}
        public void onAddOrRemoveRemoteSuccess() {}
        public void onAddOrRemoveRemoteFailed() {}
        // The only callback here that does anything. With fewer than two entries nothing changes.
        // Otherwise, every row whose JID equals the first entry's JID gets the second entry as its
        // group device, which the item-click handler reads for class "127" rows.
        public void onCheckIsGroup(List<PrivateData> devices) {
            for (Device d : list)
                if (devices.size() > 1 && d.getPrivateData() != null && devices.get(0).getJid().equals(d.getPrivateData().getJid()))
                    d.getPrivateData().setGroupDevice(devices.get(1));
        }
    };

    /**
     * Fetches the bound devices asynchronously. The result rebuilds list, and then one online
     * check is started per device. The progress spinner is dismissed by the first online answer,
     * or at once when the list is empty or the fetch fails.
     */
    private void iotScanDeviceList() {

        if (iotClient == null) {
            iotClient = IOTClient.getInstance(MainPageActivity.this);
        }
        iotClient.GetDeviceList(new EcoRobotResponseListener<ArrayList<IOTDeviceInfo>>() {
            @Override
            public void onResult(ArrayList<IOTDeviceInfo> arrayList) {
                LogUtil.e(TAG, "getDeviceList------->" + arrayList);
                // With no devices, no online checks will run to dismiss the spinner, so it is
                // dismissed here.
                if (arrayList == null || arrayList.size() == 0) {
                    AnimationDialog.getInstance().cancle(mContext);
                }

                // The list stays invisible from initializes_Ccomponent until the first result or
                // error arrives.
                listview.setVisibility(View.VISIBLE);
                //当设备列表数据正常返回, 填充设备列表视图。
                if (!ListUtils.isEmpty(arrayList)) {
                    //数据处理，把私有数据转成成内部的设备数据
                    ArrayList<PrivateData> privateDataArrayList = changeIOTDevice2PrivateData(arrayList);

                    // The list is rebuilt with new Device objects, so online flags set by an
                    // earlier scan are not carried over. They come back only when the checks below
                    // answer.
                    list.clear();
                    ArrayList<Device> devices = new ArrayList<>();
                    for (PrivateData privateData : privateDataArrayList) {
                        //如果不支持
                        if (StringUtils.isEmpty(privateData.getJid())) {
                            // Rows without a JID are dropped, because clicks, deletes and the
                            // online match all key on the JID.
                            continue;
                        }
                        if (!controlDevice(privateData.getDeviceClass())) {
                            continue;
                        }
                        devices.add(new Device(null, privateData));
                    }
                    list.addAll(devices);
                    // Redraws before the online checks answer, so rows first appear with whatever
                    // online state their new PrivateData holds.
                    refreshData();
                    ymxRequestServer();

                } else {
                    // No devices: refreshData turns the empty list into the single placeholder
                    // row.
                    hasData = false;
                    list.clear();
                    refreshData();
                    // Runs on both branches, so the server request is sent even when the user has
                    // no devices. The class string is then empty.
                    ymxRequestServer();
                }

                //获取在线离线
                for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
                    final IOTDeviceInfo iotInfo = arrayList.get(i);
                    if (iotInfo.sn != null) {
                        if (iotInfo.iotDeviceType != null) {

                            if (TextUtils.isEmpty(iotInfo.resource)) {
                                iotInfo.resource = "atom";
                            }
                            // Computed the same way as in changeIOTDevice2PrivateData, after the
                            // same "atom" default, so it can equal a row's stored JID.
                            final String iotJid = IOTClient.getInstance(mContext).GetJid(iotInfo.sn, iotInfo.iotDeviceType.getCls(), iotInfo.resource);

                            iotClient.CheckDeviceIsOnLine(iotInfo, 8000L, new IsOnLineListener() {
                                @Override
                                public void isOnLine(boolean isOnLine) {

                                    // Any answer, online or not, dismisses the spinner, so the
                                    // first device to respond ends it.
                                    AnimationDialog.getInstance().cancle(mContext);
                                    if (isOnLine) {
                                        // An offline answer changes nothing, so rows are only ever
                                        // switched to online here.
                                        if (ListUtils.isEmpty(list)) {
                                            return;
                                        }

                                        boolean isGroup = false;

                                        // Class "127" devices also trigger a remote list request
                                        // after being marked online. Its reply reaches
                                        // groupScanListener, which attaches the group device.
                                        if ("127".equals(iotInfo.iotDeviceType.getCls())) {
                                            isGroup = true;
                                        }

                                        //设置在线
                                        for (int i = 0; i < list.size(); i++) {
                                            Device device = list.get(i);
                                            // Skips the placeholder row and any row without a JID.
                                            if (device.getPrivateData() == null || StringUtils.isEmpty(device.getPrivateData().getJid())) {
                                                continue;
                                            }
                                            String deviceJid = device.getPrivateData().getJid();
                                            if (deviceJid.equals(iotJid)) {

                                                list.get(i).getPrivateData().setOnline(true);
                                                LogUtil.e(TAG, "iotClient.CheckDeviceIsOnLine------->"+device.getPrivateData().getJid() + " 在线");

                                                // Redraws once per matching row, so a JID that
                                                // appears twice redraws twice.
                                                refreshData();
                                            }
                                        }
                                        if (isGroup) {
                                            // Created lazily with the account held globally. Later
                                            // "127" answers reuse the same scanner.
                                            if (deviceScanner == null) deviceScanner = new DeviceScanner(mContext, GlobalInfo.getInstance().getAccountInfo(), groupScanListener);
                                            deviceScanner.getRemoteDeviceList();
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onErr(int i, String s) {
                AnimationDialog.getInstance().cancle(mContext);
                // On failure, list keeps its previous rows and only the view is shown, so the user
                // sees the last known devices.
                listview.setVisibility(View.VISIBLE);

                LogUtil.e(TAG, "iotClient.GetDeviceList error=" + i + s);


            }
        });
    }

    //备份设备列表
    private void copyDeviceList2Temp() {
        // Clears before copying, so listTemp never keeps devices from an older snapshot.
        if (listTemp == null) {
            listTemp = new ArrayList<>();
        }
        listTemp.clear();

        if (list != null && list.size() > 0) {
            listTemp.addAll(list);
        }
    }

    //启动扫描设备列表
    private void scanDevice(boolean... showProgress) {

        // The varargs flag defaults to showing progress. No argument, or true, shows it; only
        // scanDevice(false) skips it. Example: scanDevice() has length 0, so the test is true and
        // progress is shown. Even then, decideIfShowProgress shows nothing while the popup is up.
        if (showProgress == null || showProgress.length != 1 || showProgress[0]) {
            decideIfShowProgress();
        }

        //获取设备列表（IOT）
        iotScanDeviceList();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Only an intent carrying FLAG_ACTIVITY_CLEAR_TOP causes a rescan. Other new intents are
        // ignored.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            scanDevice();
            intent.getBooleanExtra("setupNet", false);
        }
    }

    /**
     * 实例化控件
     */
    private PullToRefreshListView listview;

    public void initializes_Ccomponent() {
        // Set before anything else, because the adapter, receivers and every network callback read
        // mContext.
        mContext = this;
        // Takes the application-wide request queue, so requests share one queue across screens.
        mQueue = ((GlobalApplication)getApplication()).getmQueue();

        setContentView(R.layout.mainpage);
        listview = (PullToRefreshListView) findViewById(R.id.listView_device);
        // Hidden until iotScanDeviceList gets a result or an error, so the user never sees the
        // placeholder flash before real data.
        listview.setVisibility(View.INVISIBLE);

        // The list starts as a single placeholder Device with no data, shown without dividers and
        // with hasData false. refreshData replaces the adapter once devices arrive.
        list = new ArrayList<>();
        if (list == null || list.size() == 0) {

            list = new ArrayList<>();
            list.add(new Device(null, null));
            listview.setDivider(null);
            deviveAdapter = new DeviceAdapter(MainPageActivity.this, list, hasData);

        } else {
            hasData = true;
            listview.setDivider(getResources().getDrawable(
                    R.drawable.filter_line));
            deviveAdapter = new DeviceAdapter(MainPageActivity.this, list, hasData);
        }
        listview.setAdapter(deviveAdapter);

        // Click handlers are attached after the adapter so they always index into the current
        // list.
        initListViewClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 ignores auto-repeat from a held key. When the popup is open, back closes
        // it instead of counting toward exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                BigdataManager.getInstance().send("CLICK_CLOSE_BUTTON");
            } else {
                ExitApp();
            }
            // Returning true consumes the back key, so the activity is never closed by the default
            // back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 退出程序
     */
    private void ExitApp() {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // Two back presses within 2000 ms exit. Example: a press at 10000 ms shows the tip and
            // records 10000; a press at 11500 gives 1500, which is not above 2000, so the app
            // exits; a press at 12500 instead would give 2500 and show the tip again.
            InteractivePrompt.tip(mContext, getString(R.string.quit_sure));
            exitTime = System.currentTimeMillis();
        } else {
            // Logs out of the IOT client before finishing, so the connection does not outlive the
            // screen.
            IOTLoginManager.getInstance().logoutIOTClient();
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deviceScanner != null) {
            // The scanner exists only if a class "127" device was seen online, hence the null
            // check.
            deviceScanner.close();
        }
        unregisterRefreshReceiver();
        unregisterNetReceiver();

    }

    // -----------监听----------------

    /**
     * 为listview的item设置点击事件监听
     */
    private void initListViewClick() {
        // Position 0 is not a device row; list index is position - 1. Rows without data or JID,
        // such as the placeholder, ignore taps, and offline rows only show a toast. The device
        // class then picks the target screen.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                if (position >= 1) {
                    if (list.get(position - 1) == null
                        || list.get(position - 1).getPrivateData() == null
                        || StringUtils.isEmpty(list.get(position - 1).getPrivateData().getJid())) {
                        return;
                    }
                    Device device = list.get(position - 1);
                    if (device == null || device.getPrivateData() == null) {
                        return;
                    }
                    if(!device.getPrivateData().isOnline()) {
                        showToast(getString(R.string.equipment_no_offLine));
                        return;
                    }
                    String deviceClass = device.getPrivateData().getDeviceClass();
                    String jid = device.getPrivateData().getJid();
                    // The JID must contain "@": the sn is everything before it. Example: a JID
                    // "abc@host/atom" gives sn "abc".
                    String sn = jid.substring(0, jid.indexOf("@"));
                    BigdataManager.getInstance().send("ROBOT_CONTROL", deviceClass, sn);
                    DeviceInfo deviceInfo = device.getDevice();
                    // The manager singleton receives the JID, DeviceInfo and Device before any
                    // screen starts, so the chosen screen can read the selection from it.
                    MyDeebotManager.getInstance().setJid(jid);
                    MyDeebotManager.getInstance().setDeviceInfo(deviceInfo);
                    MyDeebotManager.getInstance().setDevice(device);
                    // Default target. Branches either replace it, or start their own screen and
                    // return early so the common start at the end is skipped.
                    Class<?> clazz = ControllerActivity.class;
                    if ("113".equalsIgnoreCase(deviceClass)) {
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.Deepo9);
                        clazz = UnibotCleanActivity.class;
                    } else if("118".equalsIgnoreCase(deviceClass)) {
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DR96);
                        clazz = UnibotCleanActivity.class;
                    } else if("117".equalsIgnoreCase(deviceClass)) {
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DR98);
                        clazz = UnibotCleanActivity.class;
                    }else if ("107".equalsIgnoreCase(deviceClass)) {
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DM88);
                    } else if ("121".equalsIgnoreCase(deviceClass)) {
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DM87);
                    } else if ("127".equalsIgnoreCase(deviceClass)) {
                        // Class "127": with a recorded group device of class "128", the
                        // clean-purify screen opens. With a group device of any other class,
                        // nothing is started. With no group device, the robot clean screen opens.
                        PrivateData privateData = device.getPrivateData().getGroupDevice();
                        if(!device.getPrivateData().isOnline()) {
                            showToast(getString(R.string.equipment_no_offLine));
                            return;
                        }
                        if (privateData != null) {
                            String childClass = privateData.getDeviceClass();
                            if ("128".equalsIgnoreCase(childClass)) {
                                Intent intent = new Intent(mContext, CleanPurifyMainActivity.class);
                                intent.putExtra("data", device);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(mContext, UnibotRobotCleanActivity.class);
                            intent.putExtra("data", list.get(position - 1));
                            startActivity(intent);
                        }
                        return;
                    } else if ("128".equalsIgnoreCase(deviceClass)) {
                        if(!device.getPrivateData().isOnline()) {
                            showToast(getString(R.string.equipment_no_offLine));
                            return;
                        }
                        clazz = PurrifyMainActivity.class;
                        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.CEN555);
                    } else if ("Atmobot3".equalsIgnoreCase(deviceClass)) {
                        Intent intent = new Intent();
                        intent.setClass(MainPageActivity.this,
                                Purify3Activity.class);
                        intent.putExtra("jid", jid);
                        startActivity(intent);
                        return;
                    } else if ("130".equalsIgnoreCase(deviceClass) || "159".equalsIgnoreCase(deviceClass)) {
                        Intent intent = new Intent();
                        intent.setClass(MainPageActivity.this,
                                Controller_dg726Activity.class);
                        intent.putExtra("data", list.get(position - 1));
                        startActivity(intent);
                        return;
                    } else if ("129".equalsIgnoreCase(deviceClass) || "152".equalsIgnoreCase(deviceClass)) {
                        Intent intent = new Intent();
                        intent.setClass(MainPageActivity.this, com.elnolor.ecosphere.dn720.ui.ControllerActivity.class);
                        intent.putExtra("data", list.get(position - 1));
                        startActivity(intent);
                        return;
                    } else if ("123".equalsIgnoreCase(deviceClass)
                        || "140".equalsIgnoreCase(deviceClass)
                        || "125".equalsIgnoreCase(deviceClass)
                        || "142".equalsIgnoreCase(deviceClass)
                        || "141".equalsIgnoreCase(deviceClass)) {
                        clazz = com.elnolor.ecosphere.randomdeebot.ui.ControllerActivity.class;
                    } else if ("126".equalsIgnoreCase(deviceClass)) {
                        clazz = DN622ControllerActivity.class;
                    } else if ("155".equalsIgnoreCase(deviceClass)) {
                        clazz = DN79SControllerActivity.class;
                    } else if ("165".equalsIgnoreCase(deviceClass)) {
                        clazz = DN79SControllerActivity.class;
                    }

                    // Applied after the class chain, so for any class whose market type is one of
                    // these two cases, this choice replaces the screen picked above.
                    switch (IOTDeviceType.getEnumFromCls(deviceClass).getMarketType()) {
                        case ECO_DEVICE_MARKET_DR930:
                            clazz = Deebot930CleanActivity.class;
                            break;
                        case ECO_DEVICE_MARKET_DE5G_International:
                            clazz = DeebotDe5gCleanActivity.class;
                            break;
                        default:
                            break;
                    }

                    if(mContext == null){
                        return;
                    }

                    // The tapped Device travels as the "data" extra. The target screens started
                    // above use the same key.
                    Intent intent = new Intent(mContext, clazz);
                    intent.putExtra("data", list.get(position - 1));
                    mContext.startActivity(intent);
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {

                // Returning true for every case consumes the long press, so it never also fires a
                // normal click.
                if (position < 1) {
                    return true;
                }
                // Rows without a JID, such as the placeholder, cannot be deleted because the
                // delete call needs the sn parsed from the JID.
                if (list.get(position - 1) == null
                    || list.get(position - 1).getPrivateData() == null
                    || StringUtils.isEmpty(list.get(position - 1).getPrivateData().getJid())) {
                    return true;
                }

                new DialogHelper(mContext).show_Dialog_choice(
                        getString(R.string.delete),
                        getString(R.string.device_delete),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Checked again inside the dialog because a scan may have shrunk
                                // list while the dialog was open.
                                if ((position - 1 >= 0)
                                    && (position - 1 < MainPageActivity.this.list.size())) {
                                    AnimationDialog.getInstance().showProgress(MainPageActivity.this.mContext);
                                    PrivateData privateData = list.get(
                                            position - 1).getPrivateData();

                                    MainPageActivity.this.currentaction = DELETE_ACTION;
                                    if (iotClient == null) {
                                        iotClient = IOTClient.getInstance(MainPageActivity.this);
                                    }

                                    // The stored JID is parsed back into sn, class and resource
                                    // for the delete call.
                                    IOTDeviceInfo iotDeviceInfo = DataParseUtil.parseSN(privateData.getJid());

                                    iotClient.DeleteOneDevice(iotDeviceInfo.sn, iotDeviceInfo.iotDeviceType.getCls(), iotDeviceInfo.resource, new EcoRobotResponseListener<Object>() {
                                        @Override
                                        public void onResult(Object o) {
                                            AnimationDialog.getInstance().cancle(MainPageActivity.this.mContext);

                                            // On success, the list is rescanned without a second
                                            // spinner and the action marker is reset to -1.
                                            if (currentaction == DELETE_ACTION) {
                                                scanDevice(false);
                                                currentaction = -1;
                                            }
                                        }

                                        @Override
                                        public void onErr(int i, String s) {
                                            AnimationDialog.getInstance().cancle(MainPageActivity.this.mContext);

                                            // The error tip is shown only while the delete is
                                            // still the current action.
                                            if (currentaction == DELETE_ACTION) {
                                                AnimationDialog.getInstance().errTip(getString(R.string.delete_fail), MainPageActivity.this.mContext);
                                            }
                                        }
                                    });


                                }
                            }
                        }
                );
                return true;
            }
        });

        // Pulling down runs onRefreshListener, which rescans.
        listview.setOnRefreshListener(onRefreshListener);
        // Scroll events are forwarded to the pull-to-refresh view so it can track the header
        // state.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listview.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Empty list: a single placeholder row with an empty PrivateData rather than null, because
        // ymxRequestServer reads getPrivateData() on every row. A new adapter is set in
        // placeholder mode without dividers.
        if (list == null || list.size() == 0) {

            list = new ArrayList<>();
            list.add(new Device(null, new PrivateData()));
            listview.setDivider(null);
            MainPageActivity.this.hasData = false;

            deviveAdapter = new DeviceAdapter(MainPageActivity.this, list, hasData);
            listview.setAdapter(deviveAdapter);

        } else {

            // With devices and hasData false, a new adapter in data mode and the divider are
            // installed; otherwise the existing adapter is only notified.
            if (!hasData) {
                deviveAdapter = new DeviceAdapter(MainPageActivity.this, list, true);
                listview.setAdapter(deviveAdapter);
                listview.setDivider(getResources().getDrawable(R.drawable.filter_line));

            } else {
                deviveAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Online devices sort first, and two online devices sort by JID. Any pair where either side
     * lacks data, or both are offline, compares equal. Example: online "b@x" versus offline "a@x"
     * gives -1, so "b@x" comes first.
     */
    class ComparatorOnLine implements Comparator<Device> {

        @Override
        public int compare(Device lhs, Device rhs) {

            if (lhs.getPrivateData() != null && rhs.getPrivateData() != null) {
                boolean lhsOnline = lhs.getPrivateData().isOnline();
                boolean rhsOnline = rhs.getPrivateData().isOnline();

                if (lhsOnline && rhsOnline) {
                    return lhs.getPrivateData().getJid().compareTo(rhs.getPrivateData().getJid());
                } else if (lhsOnline) {
                    return -1;
                } else if (rhsOnline) {
                    return 1;
                }
            }
            return 0;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ends the refresh header with a label carrying the current time, then scrolls back to
            // the top.
            listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                    + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
            listview.setSelection(0);
        }
    };

    PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // With no network the user gets a tip, but the scan still runs and its callbacks
            // report the outcome.
            if (!IfNetworkConnection.ifNetworkConnection(mContext)) {

                InteractivePrompt.tip(mContext, getString(R.string.net_not_conned));

            }
            scanDevice();

            // The header closes 2000 ms after the pull on a fixed delay, not when the scan
            // finishes.
            handler.postDelayed(runnable, 2000);

        }
    };




    // ————————————————————————————————————————————————————————

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeated CONNECTED broadcasts rescan only once. Example: CONNECTED, CONNECTED gives
            // one scan; CONNECTED, CONNECTING, CONNECTED gives two.
            if (ACTION_IOT_CONNECTED.equals(intent.getAction())) {
                if (!iotIsConnected) {
                    iotIsConnected = true;
                    scanDevice();
                }
            } else if (ACTION_IOT_CONNECTING.equals(intent.getAction())) {
                iotIsConnected = false;
            }
        }
    }

    /**
     * Starts false, so the first CONNECTED broadcast after creation always rescans.
     */
    private boolean iotIsConnected = false;

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Checks the RadioButton whose child index equals the selected page. Other child types
            // are skipped but still occupy an index. Example: children dot, divider, dot with page
            // 2 checks the second dot only.
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) checkedLL.getChildAt(i))
                            .setChecked((arg0 == i) ? true : false);
                }
            }
        }
    }

    /**
     * 网络状态改变接收
     */

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts may arrive before initializes_Ccomponent sets mContext, so they are
            // ignored until then.
            if (mContext == null) {
                return;
            }
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Only a loss of connectivity is acted on. Regaining it does nothing here.
                if (!IfNetworkConnection.ifNetworkConnection(mContext)) {
                    if (InteractivePrompt.isShowToast) {

                        InteractivePrompt.tiplong(mContext,
                                getString(R.string.net_not_conned));
                        // Clearing the shared flag means later losses skip the long tip until some
                        // other code sets the flag true again. The NetworkState callback still
                        // runs on every loss.
                        InteractivePrompt.isShowToast = false;
                    }

                    if (networkState != null) {
                        networkState.getNetworkstate();
                    }
                }

            }
        }
    }

    /**
     * Opens DistributionChoiceActivity with a slide-out animation, reached through the view passed
     * in.
     */
    public void back(View view) {
        BigdataManager.getInstance().send("ROBOT_WIFI_ADD_IMG");
        Intent intent = new Intent(mContext, DistributionChoiceActivity.class);
        startActivity(intent);
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }


    public void title_right(View view) {
        BigdataManager.getInstance().send("USER_SETTING");
        Intent startAct = new Intent(mContext, PersonalCenterActivity.class);
        // Request code 1001 is matched in onActivityResult.
        startActivityForResult(startAct, 1001);

    }

    public void edit(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A RESULT_OK from the personal-centre screen closes this screen and opens
            // WelcomeActivity with CLEAR_TOP. Other results and codes are ignored.
            if (requestCode == 1001) {
                finish();
                Intent loginIntent = new Intent();
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.setClass(mContext, WelcomeActivity.class);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans every time the screen returns to the foreground, so changes made on a controller
        // or setup screen show up.
        scanDevice();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Dismisses any spinner so it does not stay over the next screen.
        AnimationDialog.getInstance().cancle(this);
    }

    /**
     * Builds robotClassIds from the current rows, sends it with the user's uid and token, and, for
     * a campaign reply, may show the popup through ymx_hd. Example: classes "126", "", "155" give
     * "126,155," and the trailing comma is then cut, leaving "126,155".
     */
    private void ymxRequestServer() {
        robotClassIds = "";
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getPrivateData().getDeviceClass())) {
                robotClassIds += list.get(i).getPrivateData().getDeviceClass() + ",";
            }
        }
        // The string is empty when no row has a class, as with the placeholder, so only a
        // non-empty string has a comma to cut.
        if (!TextUtils.isEmpty(robotClassIds)) {
            robotClassIds = robotClassIds.substring(0, robotClassIds.length() - 1);
        }

        // No logged-in user means no request. The ids are still rebuilt first.
        if (GlobalInfo.getInstance().getUserInfo() == null) {
            return;
        }

        Network.getApiService("v1").campaign_homePageAlert(GlobalInfo.getInstance().getUserInfo().getUid(), GlobalInfo.getInstance().getUserInfo().getAccessToken(), robotClassIds)
                .map(new HttpResultFunc<HomePageAlertResponse>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<HomePageAlertResponse>(this, false) {
                    @Override
                    public void success(HomePageAlertResponse bean) {
                        if (bean == null) {
                            return;
                        }
                        String hasCampaign = bean.getHasCampaign();
                        // Compared case-insensitively, so "true" and "True" both count as a
                        // campaign.
                        if (hasCampaign.toUpperCase().equals("TRUE")) {
                            // Stored per user under the key email + "Time", holding the next-alert
                            // time saved by ymx_hd. Default 0 means none has been saved yet.
                            Long mServerTime = (Long) SPUtils.get(MainPageActivity.this, GlobalInfo.getInstance().getUserInfo().getEmail() + "Time", 0L);
                            if (mServerTime.longValue() == 0) {
                                ymx_hd(bean.getNextAlertTime(), bean.getImageUrl(), bean.getClickSchemeUrl(), bean.getClickWebUrl());
                            } else {
                                // Shows again only once the server time has passed the saved
                                // next-alert time. Example: saved 1000 and server time 1500 shows
                                // the popup; server time 900 only dismisses the spinner.
                                if (bean.getServerTime() > mServerTime) {
                                    ymx_hd(bean.getNextAlertTime(), bean.getImageUrl(), bean.getClickSchemeUrl(), bean.getClickWebUrl());
                                } else {
                                    AnimationDialog.getInstance().cancle(mContext);
                                }
                            }
                        } else {
                            AnimationDialog.getInstance().cancle(mContext);
                        }
                    }

                    @Override
                    public void onStart() {
                        // Shows the spinner when the request starts, unless the popup is already
                        // up.
                        decideIfShowProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request only dismisses the spinner, so no popup appears and the
                        // saved time is unchanged.
                        AnimationDialog.getInstance().cancle(mContext);
                    }
                });

    }

    /**
     * @param nextAlertTime //下次弹出时间
     * @param imageUrl      //图片地址
     * @param clickSchemeUrl
     * @param clickWebUrl
     */
    public void ymx_hd(final Long nextAlertTime, final String imageUrl, final String clickSchemeUrl, final String clickWebUrl) {

        // Posted with 0 delay, so the popup is built after the current UI message finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The next-alert time is saved before the image loads, so even if the image fails,
                // the popup is held back until the server time passes this value.
                SPUtils.put(MainPageActivity.this, GlobalInfo.getInstance().getUserInfo().getEmail() + "Time", nextAlertTime);

                BigdataManager.getInstance().send("LAUNCH_AMAZON_ACTIVITY");
                View view = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.yamaxun, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_yamaxun_bg);
                ImageView imageViewDel = (ImageView) view.findViewById(R.id.img_yamaxun_delete);
                // One PopupWindow is reused across campaigns; only its content view is swapped.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                } else {
                    popupWindow.setContentView(view);
                }
                // With outside touches and focus off, back reaches onKeyDown, which dismisses the
                // popup.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Undoes the dimming applied when the popup was shown, by resetting the window
                // alpha to 1.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;

                        getWindow().setAttributes(lp);
                    }
                });
                // A tap on the image opens the campaign target through tiaoZhuan_Ymx without
                // closing the popup.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigdataManager.getInstance().send("CLICK_PICTURE_BUTTON");
                        //去亚马逊活动页
                        tiaoZhuan_Ymx(clickSchemeUrl, clickWebUrl);
                    }
                });
                imageViewDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigdataManager.getInstance().send("CLICK_CLOSE_BUTTON");
                        popupWindow.dismiss();
                    }
                });
                // The popup is shown only after the image loads. On a load error, only the spinner
                // is dismissed and the popup stays hidden.
                Picasso
                        .with(MainPageActivity.this)
                        .load(imageUrl)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                AnimationDialog.getInstance().cancle(mContext);

                                // Dims the activity window to alpha 0.3 behind the popup.
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 0.3f; //设置透明度
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//设置背景颜色黑色
                                getWindow().setAttributes(lp);


                                // Centred over the decor view of this activity's window.
                                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            }

                            @Override
                            public void onError() {
                                AnimationDialog.getInstance().cancle(mContext);

                            }
                        });
            }
        }, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the popup is showing, every touch on the activity is swallowed by returning false,
        // so only the popup's own views respond.
        if (popupWindow == null || !popupWindow.isShowing()) {

            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Without a scheme URL, the web URL is opened directly with ACTION_VIEW. With one, the scheme
     * URL is tried first, and if startActivity throws, for example because no app handles it, the
     * web URL is opened instead.
     */
    private void tiaoZhuan_Ymx(String clickSchemeUrl, String clickWebUrl) {
        if (TextUtils.isEmpty(clickSchemeUrl)) {
            Intent intent = new Intent();
            Uri mUri = Uri.parse(clickWebUrl);
            intent.putExtra("url", clickWebUrl);
            intent.setData(mUri);
            // NEW_TASK lets the viewer start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else {
            Uri mUri = Uri.parse(clickSchemeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Fallback for a scheme URL that could not be opened: the same web-URL intent as
                // the no-scheme branch.
                Intent intent2 = new Intent();
                Uri mUri2 = Uri.parse(clickWebUrl);
                intent2.putExtra("url", clickWebUrl);
                intent2.setData(mUri2);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction(Intent.ACTION_VIEW);
                startActivity(intent2);
            }
        }
    }

    @Override
    public void onReceiveMessage(Document document) {

    }

    @Override
    public void onContextCastException(Exception e) {

    }


    //==========================版本检查==========================

    protected void showUpdateTip(CheckVersion mVersion) {

        // A null result or an r of 0 shows nothing. Otherwise the dialog offers the store, and r
        // decides whether it can be dismissed.
        if (mVersion == null || mVersion.getR() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.system_prompt))
                .setMessage(getString(R.string.new_version) + "\n" + mVersion.getV() + "\n" + mVersion.getC())
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getApplication().getPackageName(); // getPackageName() from Context or Activity object

                        // Goes to the store app when it is installed. If that throws, or no store
                        // app exists, the store's web page for this package is opened with
                        // ACTION_VIEW instead.
                        if (AndroidUtil.isPlayStoreInstalled(mContext)) {
                            try {
                                AndroidUtil.goToMarket(mContext);
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }
                })
        ;

        // With r equal to 2, the dialog cannot be cancelled and has no cancel button, and back is
        // routed through keylistener. Any other non-zero r adds a cancel button.
        if (2 == mVersion.getR()) {
            builder.setOnKeyListener(keylistener);
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // Kept in mDialog so keylistener can test whether it is still showing.
        mDialog = builder.create();
        mDialog.show();


    }

    /**
     * Back on the non-cancellable update dialog closes it and then counts as a press in ExitApp.
     * The first press shows the quit tip, and a second back within 2000 ms, now handled by
     * onKeyDown, exits.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {


                if (mDialog.isShowing()) {
                    dialog.dismiss();
                }
                ExitApp();
                return true;
            }
            return false;
        }
    };

    private void checkVersion() {

        // Sends the current time formatted as yyyyMMddHHmmss with an empty extra map.
        String mAppInfo = ToolDateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMddHHmmss");

        Network.getApiService("v1").checkVersion(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken(), 0, mAppInfo, new HashMap<>())
                .map(new HttpResultFunc<CheckVersion>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(
                        new IntlProgressSubscriber<CheckVersion>(this, false) {
                            @Override
                            public void success(final CheckVersion bean) {
                                LogUtil.e("version", "checkVersion ===> " + bean);
                                // showUpdateTip itself ignores a null result or r equal to 0, so
                                // it is called without checks.
                                showUpdateTip(bean);

                            }
                        });
    }

//	============================================================================================================
//	@协议更新
//	============================================================================================================

    private void doPush() {
    }


    /**
     * 协议——初始化Dialog
     */
    private void cheAgreement() {

        // Fetches pending agreements once per onCreate and shows them one at a time, oldest index
        // first.
        Network.getApiService("v1").checkAgreement(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<List<AgreementResponse>>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<List<AgreementResponse>>(this, false) {
                    @Override
                    public void success(List<AgreementResponse> bean) {
                        // A null body leaves mAgreementList unset, and checkList is not called, so
                        // it never reads a null list.
                        if (bean == null) {
                            return;
                        }

                        mAgreementList = bean;
                        checkList();


                    }
                });
    }

    /**
     * 刷新 Dialog 中的Item
     */
    private void checkList() {
        // An empty list ends the chain. Otherwise the head entry is shown, and acceptAgreement
        // removes it and calls back here for the next.
        if (mAgreementList.size() == 0) {
            return;
        }
        AgreementResponse agreementResponse = mAgreementList.get(0);

        String column = agreementResponse.getType();
        checkDialog(agreementResponse.getUrl(), agreementResponse.getId(), column);
    }

    private void decideIfShowProgress() {
        // No spinner while the popup is up, so the spinner never sits on top of it.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        AnimationDialog.getInstance().showProgress(mContext);
    }

    private void checkDialog(String url, final String contentId, String str) {
        // The agreement page is loaded into a WebView that becomes the dialog's content.
        WebView webView = new WebView(this);
        webView.loadUrl(url);
        String title = "";
        String negative = "";
        String positive = "";

        // Only the two listed types get a title and button labels. Any other type gets empty
        // strings.
        if (str.equals("PRIVACY_POLICY")) {
            title = getString(R.string.privatePolicy_update_confirm);
            positive = getString(R.string.update_confirm_accept);
            negative = getString(R.string.update_confirm_refuse);
        } else if (str.equals("USER_PROTOCOL")) {
            title = getString(R.string.userAggrement_protocol_update_confirm);
            positive = getString(R.string.update_confirm_accept);
            negative = getString(R.string.update_confirm_refuse);
        }

        final ViewDialog viewDialog = new ViewDialog();
        // Accepting sends the id to the server; the dialog stays open until the server confirms.
        viewDialog.setPositive(positive, new ViewDialog.Callback() {
            @Override
            public void onClick() {
                acceptAgreement(contentId, viewDialog);
            }
        });
        viewDialog.setNegative(negative, new ViewDialog.Callback() {
            @Override
            public void onClick() {
                // 关闭程序
                GlobalApplication globalApplication = (GlobalApplication) getApplication();
                // Refusing ends the whole application through GlobalApplication.exit.
                globalApplication.exit();
            }
        });
        viewDialog.setTitle(title);
        viewDialog.setContentView(webView);
        // Not cancellable, so the dialog can close only through accept or refuse.
        viewDialog.setCancelable(false);
        viewDialog.show(this);
    }

    /**
     * Only the success path dismisses the dialog, removes the accepted head of mAgreementList and
     * moves on. On failure, the same agreement stays on screen.
     */
    private void acceptAgreement(String id, final ViewDialog viewDialog) {
        Network.getApiService("v1").acceptAgreement(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken(), id)
                .map(new HttpResultFunc<Void>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<Void>(MainPageActivity.this, false) {
                    @Override
                    public void success(Void bean) {
                        viewDialog.dismiss();
                        // Removing index 0 makes the next pending agreement the head, which
                        // checkList then shows.
                        mAgreementList.remove(0);
                        checkList();
                    }
                });
    }



}
