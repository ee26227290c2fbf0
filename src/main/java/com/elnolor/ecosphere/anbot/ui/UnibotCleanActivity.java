/*
 * Runs the robot cleaning screen. It owns one shared map view and one CleanMapData, and drives a
 * start-up handshake with the robot through a Handler. First it sends request type 49 until a
 * MapInfo reply or an errno 1 error arrives, then sends a batch of setup requests and polls
 * schedules with type 13 until a Sched2 reply arrives. Each incoming XML reply goes first to
 * CleanMapData and otherwise is dispatched on its "td" value to update clean type, status,
 * battery, schedule and preferences. Most replies are then forwarded to the GroupBaseFragments.
 * Orientation changes swap in a landscape fragment and rescale the map.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.RobotBase.DR95BaseActivity;
import com.elnolor.ecosphere.anbot.manager.DR95Manager;
import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupCleanLargeFragment;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DR95a;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapChangeListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnibotCleanActivity extends DR95BaseActivity implements OnGetViewImpl, EcoRobotListener, MapChangeListener {
    /**
     * Action of the local broadcast that SchedBroadcastReciver listens for; a "research" extra of
     * true restarts schedule polling.
     */
    public static final String SCHELD_ACTION = "com.elnolor.ecosphere.intl.schdule.size.channge";
    private FragmentManager fragmentManager;
    private UnibotCleanFragment unibotCleanFragment;
    private CleanMapData cleanMapData;
    private DeebotGridMap mDeebotMap;
    /**
     * Set by the first MapInfo reply or errno 1 error and never cleared in this class; it ends the
     * message 2 retry loop.
     */
    private boolean mapInfoDataHasBack;
    /**
     * Holds the "p" attribute of the first "m" element with tp "lm" as a string, so p=3 gives "3".
     */
    public String pathNum;
    private GroupCleanLargeFragment groupCleanLargeFrag;
    private String LOG_TAG = "UnibotCleanActivity";
    private boolean hasExploreMap;
    /**
     * Set by a Sched2 reply and cleared by DelSchedResult or a research broadcast; while true,
     * message 1 stops polling.
     */
    private boolean hasSchedResponse;
    private AtombotManager.Status pauseType;
    private int reLocateType;//1:开始重定位;2:重定位成功;3:失败
    private String battery;
    private SchedBroadcastReciver schduleReceiver;
    private DR95Manager dr95DeviceManager;
    /**
     * 1 when some schedule entry has o="1", 0 when the list is absent or the last non-empty o seen
     * was not "1".
     */
    int schedSize = 0;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity.
     * Message 1 polls schedules every 2 s and message 2 polls map info every 1 s.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Several paths each post their own message 1, so more than one loop can be
                    // queued; removeMessages clears them all once the reply is in.
                    if (hasSchedResponse) {
                        handler.removeMessages(1);
                        return;
                    }
                    // Re-requests type 13 and re-arms itself until a Sched2 reply sets
                    // hasSchedResponse.
                    sendCommand(new DeviceInfoDocument("", 13).doc);
                    handler.sendEmptyMessageDelayed(1, 2000);
                    break;
                case 2:
                    LogUtil.d(LOG_TAG, "mapInfoDataHasBack=" + mapInfoDataHasBack);
                    // Until the flag is set, type 49 is resent each second; the first try comes 3
                    // s after creation.
                    if (!mapInfoDataHasBack) {
                        sendCommand(new DeviceInfoDocument("", 49).doc);
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        // Drops the pending retry so the setup batch below runs only once after
                        // the flag flips.
                        handler.removeMessages(2);
                        sendAutoReport();
                        atombotManager.initData();
                        // Request virtual walls and points once the map info is known
                        sendCommand(new DeviceInfoDocument().getMap("VWall"));
                        sendCommand(new DeviceInfoDocument().getMap("Point"));
                        sendCommand(DeviceInfoDocument.getBlockTimeState());//获取断点续扫
                        sendCommand(new DeviceInfoDocument("", 40).doc);
                        sendCommand(new DeviceInfoDocument("", 13).doc);

                        // Schedule polling starts 3 s later, giving the type 13 request just sent
                        // time to be answered.
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                    break;
            }
        }
    };

    /**
     * Returns the DR95Manager as its DR95a interface; null before initIOTClient or when getDR95
     * found none.
     */
    public DR95a getDr95DeviceManager() {
        return dr95DeviceManager;
    }

    @Override
    protected void initIOTClient() {
        // Registers this activity as both robot listener and map change callback; if getDR95
        // returns null, neither is set and onStart also skips the callback.
        dr95DeviceManager = DR95Manager.getDR95(this, jid);
        if (dr95DeviceManager != null) {
            dr95DeviceManager.setmListener(this);
            dr95DeviceManager.SetMapChangeCb(this);
        }
    }

    public CleanMapData getCleanMapData() {
        return cleanMapData;
    }

    @Override
    protected void onAfterActivityCreate() {
        LogUtil.d(LOG_TAG, "UnibotCleanActivity onAfterActivityCreate");
        // Keeps the display on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragmentManager = getSupportFragmentManager();
        // Map data and the map view are built before the first fragment is committed.
        cleanMapData = new CleanMapData(this);
        mDeebotMap = new DeebotGridMap(this);
        unibotCleanFragment = new UnibotCleanFragment();
        commitFragment(unibotCleanFragment);

        // The first map info request goes out at once, and the retry loop starts after 3 s.
        sendCommand(new DeviceInfoDocument("", 49).doc);
        handler.sendEmptyMessageDelayed(2, 3000);
    }

    @Override
    protected void onStart() {
        LogUtil.d(LOG_TAG, "UnibotCleanActivity onStart");
        super.onStart();
        if (dr95DeviceManager != null) dr95DeviceManager.SetMapChangeCb(this); // back from the area choice, which borrowed it
        // onStart can run many times, so the null check registers the receiver only once per
        // activity.
        if (schduleReceiver == null) {
            LocalBroadcastManager localbro = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SCHELD_ACTION);
            schduleReceiver = new SchedBroadcastReciver();
            localbro.registerReceiver(schduleReceiver, intentFilter);
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns no layout resource; fragments are looked up under android.R.id.content elsewhere
        // in this class.
        return 0;
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(LOG_TAG, "UnibotCleanActivity onDestroy");
        // Tears down in order: the broadcast receiver, the device manager, queued handler messages
        // 1 and 2, then map data.
        if (schduleReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(schduleReceiver);
        if (dr95DeviceManager != null) {
            dr95DeviceManager.clear();
            dr95DeviceManager.Destroy();
        }
        if (handler != null){
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        if (cleanMapData != null)
            cleanMapData.onDestroy();
        super.onDestroy();
    }

    /**
     * Sends a type 56 request with "180" for this jid and a battery level request, then schedules
     * itself again in 70 s.
     */
    private void sendAutoReport() {
        if (handler != null) {
            sendCommand(new DeviceInfoDocument(this.jid, 56, "180").doc);

            sendCommand(new DeviceInfoDocument("", DeviceInfoDocument.GET_BATTERY_LEVEL).doc);

            // Removing first keeps at most one autoReport pending even when this is called again
            // from message 2.
            handler.removeCallbacks(autoReport);
            handler.postDelayed(autoReport, 70 * 1000);
        }
    }

    private Runnable autoReport = new Runnable() {
        @Override
        public void run() {
            // Ends the 70 s cycle once the activity is finishing.
            if (isFinishing()) return;
            sendAutoReport();
        }
    };

    @Override
    public void onEvent(EventType eventType) {

    }

    @Override
    public void onMapChange(MapInfo arg0) {
        // Walks fragments from last added to first and forwards the map only to GroupBaseFragment
        // instances.
        for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentManager.getFragments().get(i);
            if (fragment instanceof GroupBaseFragment) {
                ((GroupBaseFragment) fragment).onMapChange(arg0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the requested orientation is landscape and the portrait clean fragment is shown,
        // pushes GroupCleanLargeFragment(1). Otherwise a landscape GroupBaseFragment is popped
        // through onBackPressed.
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (f != null && f instanceof UnibotCleanFragment) {
                groupCleanLargeFrag = new GroupCleanLargeFragment(1);
                commitFragment(groupCleanLargeFrag);
            }
        } else {
            if (f != null && f instanceof GroupBaseFragment && ((GroupBaseFragment) f).isLandscape()) {
                onBackPressed();
            }
        }
        // Rescaling follows the actual configuration orientation; any value other than landscape
        // or portrait leaves the scale as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDeebotMap.resetScaleMapData(true);
            cleanMapData.reCalculationScale(true);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDeebotMap.resetScaleMapData(false);
            cleanMapData.reCalculationScale(false);
        }
    }

    @Override
    public void onReceiveMessage(org.w3c.dom.Document doc) {
        ResponseXmlData res = new ResponseXmlData(doc);
        // Every reply except td "Pos" is logged.
        if (!res.isMatching("td", "Pos")) {
            LogUtil.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));
        }
        // An errno 1 error also ends the map info wait and sets map info type 2. That type later
        // gates relocation tracking and the clean-complete toast.
        if (res.isMatching("td", "error") && "1".equals(res.getAttrString("errno"))) {
            if (!mapInfoDataHasBack) {
                cleanMapData.setMapInfoType(2);
                mapInfoDataHasBack = true;
                handler.sendEmptyMessage(2);
            }
        }
        // When CleanMapData consumes the reply, the td dispatch is skipped, but the fragments
        // below still receive it.
        if (cleanMapData != null && cleanMapData.onReceive(res)) {
        } else {
            if (res.isMatching("id", GlobalVariables.quyu_updata_name)) {
                GlobalVariables.is_quyu_updata_name = false;
                if ("ok".equals(res.getAttrString("ret"))) {
                    // With no large fragment this returns before the fragments are forwarded the
                    // reply.
                    if (groupCleanLargeFrag == null) return;
                    groupCleanLargeFrag.refrushModifyPic();
                }
            } else if (res.isMatching("td", "MapInfo")) {
                // The first MapInfo reply wakes message 2 at once, so the setup batch runs without
                // waiting for the next retry.
                if (!mapInfoDataHasBack) {
                    mapInfoDataHasBack = true;
                    handler.sendEmptyMessage(2);

                }
                // Only the first "m" element with tp "lm" counts; it sets map info type 1 and
                // pathNum.
                List<ResponseXmlData> recvs = res.getElementList("m");
                if (recvs != null) {
                    if (recvs.size() > 0) {
                        for (ResponseXmlData xmlData : recvs) {
                            if ("lm".equals(xmlData.getAttrString("tp"))) {
                                cleanMapData.setMapInfoType(1);
                                pathNum = xmlData.getAttrInt("p") + "";
                                break;
                            }
                        }
                    }
                }
            } else if (res.isMatching("td", "CleanReport")) {
                // CleanReport, ChargeState and Clean replies each pass their child "type"
                // attribute to atombotManager.resetStatus.
                String type = res.getChildAttrString("clean", "type");
                atombotManager.resetStatus(type);
            } else if (res.isMatching("td", "ChargeState")) {
                String type = res.getChildAttrString("charge", "type");
                atombotManager.resetStatus(type);
            } else if (res.isMatching("td", "Clean")) {
                String type = res.getChildAttrString("clean", "type");
                atombotManager.resetStatus(type);
            } else if (res.isMatching("td", "CleanType")) {
            } else if (res.isMatching("td", "PushRobotNotify")) {
                // Notifies are matched on type and act joined together, so type "Clean" with act
                // "Auto" gives "CleanAuto". Later branches test the two separately, and "Skip"
                // matches on type alone.
                String type = res.getAttrString("type");
                String act = res.getAttrString("act");
                if ("CleanAuto".equals(type + act)) {
                    mDeebotMap.resetSelectArea(null);
                    cleanMapData.setCleanType(1);
                    cleanMapData.cleanSpotPoints();
                } else if ("SpotCleanAuto".equals(type + act)) {
                    cleanMapData.clearTrack();
                    mDeebotMap.resetSelectArea(null);
                    cleanMapData.setCleanType(3);
                    // Brackets are stripped only when both are present, so "[x,y]" becomes "x,y"
                    // and "x,y]" is kept as is.
                    if (res != null && !StringUtil.isEmpty(res.getContentValue())) {
                        String spot = res.getContentValue();
                        if (spot.endsWith("]") && spot.startsWith("[")) {
                            spot = spot.substring(1, spot.length() - 1);
                        }
                        cleanMapData.setSpotPoint(spot);
                    }

                } else if ("AreaCleanAuto".equals(type + act)) {
                    String mid = res.getAttrString("mid");
                    // Clean types set here are 1 for CleanAuto, 2 with the mid for AreaCleanAuto,
                    // 3 for SpotCleanAuto, and 0 on completion, explore and unmatched notifies.
                    cleanMapData.setCleanType(2, mid);
                    cleanMapData.cleanSpotPoints();

                } else if ("ScheClean".equals(type + act)) {//预约自动清扫为表示进入了预约清扫
                    sendCommand(new DeviceInfoDocument("", 66).doc);
                    cleanMapData.clearTrack();
                    cleanMapData.cleanSpotPoints();
                    mDeebotMap.postInvalidate();
                    showToast(getString(R.string.Timed_appointment_start));
                } else if ("Skip".equals(type)) {
                    showToast(getString(R.string.schdule_canceled));
                } else if ("Clean".equals(type) && "Complete".equals(act)) {
                    // The completion toast shows only with map info type 2 and after an Explore
                    // Auto notify set hasExploreMap.
                    if (cleanMapData.getMapInfoType() == 2) {
                        if (this.hasExploreMap) {
                            showToast(getString(R.string.clean_already_complete));
                        }
                    }
                    if (cleanMapData.getCleanType() == 3)
                        cleanMapData.cleanSpotPoints();
                    cleanMapData.notifyDataChanged();
                    sendCommand(new DeviceInfoDocument("", 66).doc);
                    cleanMapData.setCleanType(0);
                    // Returning here skips the warning check, resetStatus and forwarding to
                    // fragments for Clean Complete.
                    return;
                } else if ("Explore".equals(type) && "Auto".equals(act)) {
                    cleanMapData.setCleanType(0);
                    // The NOMAP preference becomes "2" when exploring starts and "0" when it
                    // completes.
                    GlobalApplication.instance().setPreference("NOMAP", "2");
                    cleanMapData.cleanSpotPoints();
                    this.hasExploreMap = true;
                } else if ("Explore".equals(type) && "Complete".equals(act)) {
                    cleanMapData.setCleanType(0);
                    GlobalApplication.instance().setPreference("NOMAP", "0");
                    sendCommand(new DeviceInfoDocument("", 66).doc);
                } else if ("GoBackCharge".equals(type) && "NoFound".equals(act)) {
                    showToast(getString(R.string.charger_not_found));//充电座未找到，请手动放入
                } else if ("GoBackCharge".equals(type) && "StopByVWall".equals(act)) {
                    showToast(getString(R.string.charge_failed_for_virtual_wall));//因虚拟墙影响，无法返回充电座
                } else if ("Wait".equals(type) && "runBackFromCharger".equals(act)) {
                    // Leaving the charger keeps the current clean type
                } else if ("Relocation".equals(type)) {
                    // Relocation is tracked only with map info type 2: start sets 1, ok sets 2 and
                    // fail sets 3, and ok or fail also send type 66.
                    if (cleanMapData.getMapInfoType() == 2) {
                        if ("OnChargeStart".equals(act) || "LiftStart".equals(act)) {
                            reLocateType = 1;
                        } else if ("OnChargeOk".equals(act) || "LiftOk".equals(act)) {
                            reLocateType = 2;
                            sendCommand(new DeviceInfoDocument("", 66).doc);
                        } else if ("OnChargeFail".equals(act) || "LiftFail".equals(act)) {
                            reLocateType = 3;
                            sendCommand(new DeviceInfoDocument("", 66).doc);
                        }
                    }
                } else {
                    // Any other notify, Warning included, resets the clean type to 0; Wait
                    // runBackFromCharger does not reach here.
                    cleanMapData.setCleanType(0);
                }
                String msg = null;
                // Known warning acts, matched without case, open a dialog; an unknown act shows
                // nothing but still reaches resetStatus.
                if ("Warning".equals(type)) {
                    if ("Hang".equalsIgnoreCase(act)) {//悬空传感器被触发
                        msg = getString(R.string.xuan_kong);
                    } else if ("Bump".equalsIgnoreCase(act)) {//碰撞传感器被触发
                        msg = getString(R.string.Host_CanNotWalk);
                    } else if ("Wheel".equalsIgnoreCase(act)) {//机器无法行驶
                        msg = getString(R.string.Driving_Anomaly);
                    } else if ("Gun".equalsIgnoreCase(act)) {
                        msg = getString(R.string.gunShua_yiChang);
                    } else if ("Bianshua".equalsIgnoreCase(act)) {//边刷异常
                        msg = getString(R.string.bianShua_yiChang);
                    } else if ("Down".equalsIgnoreCase(act)) {//地检传感器被触发
                        msg = getString(R.string.sensor_abnormal);
                    } else if ("LDS".equalsIgnoreCase(act)) {//激光异常
                        msg = getString(R.string.Laser_scanning);
                    } else if ("NoPailIn".equalsIgnoreCase(act)) {
                        msg = getString(R.string.chenHe_wei_anZhuang);
                    } else if ("LowBattery".equalsIgnoreCase(act)) {//请放置在充电座继续充电
                        msg = getString(R.string.battery_low_return_to_charger);
                    }
                    if (msg != null)
                        showDialogTip(msg, getString(R.string.I_KONW), null, null, null);
                }
                atombotManager.resetStatus(type + act);
            } else if (res.isMatching("td", "BatteryInfo")) {
                // Kept as the raw "power" string for getBattery.
                battery = res.getChildAttrString("battery", "power");
            } else if (res.isMatching("td", "Sched2")) {
                // Stops polling. Entries are scanned until the first o="1", and entries with an
                // empty o leave schedSize as it was. For o values "0", "", "1", schedSize goes to
                // 0, stays 0, then becomes 1. An empty list leaves it unchanged.
                hasSchedResponse = true;
                List<ResponseXmlData> recvs = res.getElementList("s");
                if (recvs != null) {
                    for (int i = 0; i < recvs.size(); i++) {
                        String nameString = recvs.get(i).getAttrString("o");
                        if (!TextUtils.isEmpty(nameString)) {
                            if ("1".equals(nameString)) {
                                schedSize = 1;//1代表有预约
                                break;
                            } else {
                                schedSize = 0;//0代表预约为空
                            }
                        }
                    }
                } else {
                    schedSize = 0;//0代表预约为空
                }
            } else if (res.isMatching("td", "DelSchedResult")) {
                // After a delete, the flag is cleared and polling restarts so schedSize is
                // refreshed.
                hasSchedResponse = false;
                sendCommand(new DeviceInfoDocument("", 13).doc);
                handler.sendEmptyMessageDelayed(1, 2000);
            } else if (res.isMatching("td", "BlockTimeState")) {
                // An "on" value of "1" stores Open; any other value, missing included, stores
                // Close.
                String onOff = res.getAttrString("on");
                if ("1".equals(onOff)) {
                    GlobalApplication.instance().setPreference("SP_SELECT_DUANDIANXUSAO", "Open");
                } else {
                    GlobalApplication.instance().setPreference("SP_SELECT_DUANDIANXUSAO", "Close");
                }
            }
        }
        // Forwards each reply that did not return early to every GroupBaseFragment, last added
        // first.
        for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentManager.getFragments().get(i);
            if (fragment instanceof GroupBaseFragment) {
                ((GroupBaseFragment) fragment).onReceiveData(res);
            }
        }
    }

    public boolean isMapInfoDataHasBack() {
        return mapInfoDataHasBack;
    }

    public String getBattery() {
        return battery;
    }

    @Override
    public <T extends View> T onGetView(int id) {
        return onGetView(id, true);
    }


    @Override
    public void onBackPressed() {
        // With one entry or none left, the activity finishes instead of popping its base fragment
        // and leaving an empty screen.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Fragment fragmentContainer = this.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Back is consumed with no action while the current BaseFragment asks for a quit tip.
            if (fragmentContainer != null && fragmentContainer instanceof BaseFragment && ((BaseFragment) fragmentContainer).isQuitNeedTip()) {
                return true;
            }

            // In landscape, back only requests portrait; onConfigurationChanged then pops the
            // landscape fragment when the change is delivered there.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public <T extends View> T onGetView(int id, boolean isInit) {
        // Only TYPE_MAP is served, and other ids return null. Every caller gets the same map view,
        // so isInit detaches it from its old parent first, since an Android view can have only one
        // parent, then resets it.
        if (id == TYPE_MAP) {
            if (mDeebotMap == null)
                mDeebotMap = new DeebotGridMap(this);
            if (isInit) {
                ViewParent parent = mDeebotMap.getParent();
                if (parent != null)
                    ((ViewGroup) parent).removeView(mDeebotMap);
                mDeebotMap.reset();
            }
            return (T) mDeebotMap;
        }
        return null;
    }

    /**
     * Hands the chosen points back to the caller under "data" with RESULT_OK, then closes this
     * screen.
     */
    public void bundleDataToFrom(ArrayList<AreaPoint> points) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", points);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public boolean isHasExploreMap() {
        return hasExploreMap;
    }

    public void setHasExploreMap(boolean hasExploreMap) {
        this.hasExploreMap = hasExploreMap;
    }

    public int getSchedSize() {
        return schedSize;
    }

    public void setSchedSize(int schedSize) {
        this.schedSize = schedSize;
    }

    public AtombotManager.Status getPauseType() {
        return pauseType;
    }

    public void setPauseType(AtombotManager.Status pauseType) {
        this.pauseType = pauseType;
    }

    /**
     * These robot listener callbacks do nothing here; replies are handled in the single-argument
     * onReceiveMessage.
     */
    @Override
    public void onRecevieCtl(Element ctl) {

    }

    @Override
    public void onLifeSpan(ComponentLifespan arg0) {

    }

    @Override
    public void offLine() {

    }

    @Override
    public void onLine() {

    }

    @Override
    public void onRobotPosionChange(DevicePosition arg0) {

    }

    @Override
    public void onRobotChargePosionChange(Position arg0) {

    }

    @Override
    public void onSched(ArrayList<Schedule> arg0) {

    }

    @Override
    public void onWaterBoxInfo(String arg0) {

    }

    @Override
    public void onChargeState(ChargeState arg0, ChargeGoingReason arg1) {

    }

    @Override
    public void onCleanReport(CleanState arg0) {

    }

    @Override
    public void onDustCase(String arg0) {

    }

    @Override
    public void onBatteryInfo(String arg0) {

    }

    @Override
    public void onErr(ArrayList<DeviceErr> arg0) {

    }

    @Override
    public void onCleanStatistics(CleanStatistics arg0) {

    }

    @Override
    public void onMapSt(MapBuildState arg0) {

    }

    @Override
    public void onAppWorkMode(AppWorkMode arg0) {

    }

    @Override
    public void onChargeGoingFail(boolean arg0) {

    }

    @Override
    public void onPowerOff(String arg0, PowerOffReason arg1) {

    }

    /**
     * This two-argument overload is empty; only the Document-only overload above processes
     * replies.
     */
    @Override
    public void onReceiveMessage(String from, Document doc) {

    }

    @Override
    public void onActionError(int arg0, String arg1, String arg2) {

    }

    @Override
    public void onContextCastException(Exception arg0) {

    }

    class SchedBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or false "research" extra leaves polling alone; true restarts it the same
            // way DelSchedResult does.
            boolean research = intent.getBooleanExtra("research", false);
            if (research) {
                hasSchedResponse = false;
                sendCommand(new DeviceInfoDocument("", 13).doc);
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    /**
     * 0 until a Relocation notify arrives with map info type 2; otherwise 1, 2 or 3 as set in
     * onReceiveMessage.
     */
    public int getReLocateType() {
        return reLocateType;
    }
}
