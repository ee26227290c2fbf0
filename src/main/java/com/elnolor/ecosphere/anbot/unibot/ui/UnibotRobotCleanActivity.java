/*
 * Hosts the robot cleaning-map screen. On creation it builds the shared MovingCleanMapData, shows
 * UnibotRobotCleanFragment, sends a set of one-off device queries and starts a status poll that
 * re-posts itself every 70 seconds. Each incoming XML reply is wrapped in ResponseXmlData and
 * offered to the map data first. If the map data does not take it, the reply is dispatched on its
 * "td" attribute to update cleaning mode, manager status, battery, schedule count or warning
 * dialogs. Every reply is then forwarded to the current GroupBaseFragment. Fragments get the one
 * reusable EcoCleanMap view through onGetView and the model through getMapData.
 */
package com.elnolor.ecosphere.anbot.unibot.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;

import java.util.List;

import org.w3c.dom.Document;

public class UnibotRobotCleanActivity extends UnibotBaseMapActivity implements OnGetViewImpl {
    private String LOG_TAG = "UnibotCleanActivity";
    private EcoCleanMap mDeebotMap;
    /**
     * Number of schedule entries from the last Sched2 reply, lowered by one on each DelSchedResult
     * without a re-query; it is public so fragments can read it.
     */
    public int schedSize;
    /**
     * Last "power" value from a BatteryInfo reply; stays null until the first such reply arrives.
     */
    private String battery;
    /**
     * Created in onAfterActivityCreate; sendAutoReport does nothing while this is null, so polling
     * cannot start before then.
     */
    private Handler handler;
    String pathNum;

    /**
     * The same object is also stored in the inherited mapdata field, so base-class and subclass
     * code share one model.
     */
    public MovingCleanMapData mapData;

    /**
     * Poll step; once the activity is finishing it neither sends nor reschedules, which ends the
     * chain.
     */
    private Runnable autoReport = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            sendAutoReport();

        }
    };

    /**
     * Sends two status queries and schedules the next poll 70000 ms later. Calling removeCallbacks
     * first keeps at most one pending poll, even when this is called directly as well as from the
     * runnable.
     */
    private void sendAutoReport() {
        if (handler != null) {
            DeviceInfoDocument doc = new DeviceInfoDocument(jid, 56, "90");
            sendCommand(doc.doc);
            doc = new DeviceInfoDocument("", DeviceInfoDocument.GET_BATTERY_LEVEL);
            sendCommand(doc.doc);
            handler.removeCallbacks(autoReport);
            handler.postDelayed(autoReport, 70000);
        }
    }

    @Override
    public void onContextCastException(Exception e) {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapdata = mapData = new MovingCleanMapData(this);
        // The handler must exist before sendAutoReport below, or that first call would skip both
        // the queries and the scheduling.
        handler = new Handler();
        UnibotRobotCleanFragment gFragment = new UnibotRobotCleanFragment();
        commitFragment(gFragment);
        sendAutoReport();
        atombotManager.initData();
        // One-off startup queries, sent once after polling begins; their replies come back through
        // onReceiveMessage(Document).
        DeviceInfoDocument doc = new DeviceInfoDocument("", 13);
        sendCommand(doc.doc);
        doc = new DeviceInfoDocument();
        // Requests the map data for the "VWall" layer.
        sendCommand(doc.getMap("VWall"));
        doc = new DeviceInfoDocument("", 40);
        sendCommand(doc.doc);
    }

    /**
     * When the requested orientation is not landscape and the top fragment reports isLandscape(),
     * it is popped through onBackPressed so that fragment does not stay on screen in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            if (f != null) {
                if (f instanceof UnibotRobotCleanFragment) {

                }
            }
        } else {
            if (f != null) {
                if (f instanceof GroupBaseFragment && ((GroupBaseFragment) f).isLandscape()) {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onReceiveMessage(String from, Document doc) {
    }

    /**
     * Central reply dispatcher; the map data gets first refusal, then the td-based branches run,
     * and the fragment forwarding at the end runs for every reply.
     */
    @Override
    public void onReceiveMessage(Document doc) {
        ResponseXmlData data = new ResponseXmlData(doc);
        // Position reports are left out of the log; every other reply is logged as text.
        if (!data.isMatching("td", "Pos")) {

            Logger.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));
        }
        // A failed reply that carries a non-empty "admin" attribute and errno 103 shows a dialog
        // whose dismissal closes the activity.
        if (data.isMatching("ret", "fail")) {
            if (!data.getAttrString("admin").isEmpty()) {
                if (data.isMatching("errno", "103")) {
                    showDialogTip(getString(R.string.admin_errno), getString(R.string.back_list), null,
                            null, null, new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }
            }
        }
        // When onReceive returns true the reply is treated as map data: listeners are refreshed
        // and none of the td branches below run.
        if (mapData.onReceive(data)) {
            mapData.notifyDataChanged();
        } else if (data.isMatching("td", "CleanReport")) {
            String type = data.getChildAttrString("clean", "type");
            //如果有 清扫报告
            atombotManager.resetStatus(type);
        } else if (data.isMatching("td", "ChargeState")) {
            //充电状态
            String charge = data.getChildAttrString("charge", "type");
            // Of the charge states, only "SlotCharging" is passed on to the manager.
            if ("SlotCharging".equals(charge)) {
                atombotManager.resetStatus(charge);
            }
        } else if (data.isMatching("td", "PushRobotNotify")) {

            String type = data.getAttrString("type");
            String act = data.getAttrString("act");

            // Notifications are keyed by type followed by act. For example, type "Clean" and act
            // "Auto" give "CleanAuto", which sets clean type 1.
            if ("CleanAuto".equals(type + act)) {
                //自动清扫正在进行
                mapData.setCleanType(1);
            } else if ("AreaCleanAuto".equals(type + act)) {
                //全局区域清扫
                String mid = data.getAttrString("mid");
                // Area cleaning carries the "mid" attribute along with clean type 2.
                mapData.setCleanType(2, mid);
            } else if ("SpotCleanauto".equals(type + act) || "SpotCleanAuto".equals(type + act)) {
                //定点清扫
                mapData.setCleanType(3, data.getContentValue());

            } else if ("CoPNoTouch".equals(type + act)) {
                // The dialog closes the whole activity when it is dismissed.
                showDialogTip(getString(R.string.clean_notouch), getString(R.string.back_list), null, null,
                        null, new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            } else if ("BlockTimeGoBackCharge".equals(type + act)) {
                showToast(getString(R.string.unibot_blocktime_hint));
            } else if ("ScheClean".equals(type + act)) {
                mapData.clearTrack();
            } else if ("CleanComplete".equals(type + act)) {
                // The manager status read here is still the previous one, because resetStatus runs
                // only at the end of this branch; the fixed point is cleared only if spot cleaning
                // was in progress.
                if (atombotManager.getCurrentStatus() == AtombotManager.Status.SPOTCLEAN) {
                    mapData.clearFixedPoint();
                }
                mapData.setCleanType(0);
            } else if ("GoBackChargeGo".equals(type + act)) {
                mapData.clearFixedPoint();
                mapData.setCleanType(0);
            } else {
                // Any other type/act pair, warnings included, resets the clean type to 0.
                mapData.setCleanType(0);

            }

            if ("Clean".equals(type) || "AreaClean".equals(type) || "Warning".equals(type)
                    || "SpotClean".equals(type)) {

            } else if ("GoBackCharge".equals(type)) {

            }
            if ("Skipergodic".equals(type + act)) {
                showToast(R.string.unibot_clean_cancle);
            }

            // Each known warning act maps to a message string. "Bump" and unknown acts leave
            // response null, so no dialog is shown for them.
            if ("Warning".equals(type)) {
                String response = null;
                if ("Hang".equals(act)) {
                    response = getString(R.string.unibot_clean_warning01);
                } else if ("Bump".equals(act)) {

                } else if ("Wheel".equals(act)) {
                    response = getString(R.string.unibot_clean_warning02);
                } else if ("Gun".equals(act)) {
                    response = getString(R.string.unibot_clean_warning03);
                } else if ("Bianshua".equals(act)) {
                    response = getString(R.string.unibot_clean_warning04);
                } else if ("Down".equals(act)) {
                    response = getString(R.string.unibot_clean_warning05);
                } else if ("LDS".equals(act)) {
                    response = getString(R.string.unibot_clean_warning06);
                } else if ("NoPailIn".equals(act)) {
                    response = getString(R.string.unibot_clean_warning07);
                } else if ("LowBattery".equals(act)) {
                    response = getString(R.string.unibot_clean_warning08);
                }
                if (response != null) {
                    showDialogTip(response, getString(R.string.i_see), null, null, null);
                }
            }

            // Every notification updates the manager with the combined type+act key, after all the
            // checks above have read the old status.
            atombotManager.resetStatus(type + act);
        } else if (data.isMatching("td", "BatteryInfo")) {
            //电量
            battery = data.getChildAttrString("battery", "power");
        } else if (data.isMatching("td", "Sched2")) {
            // A missing "s" list leaves schedSize unchanged; an empty list sets it to 0.
            List<ResponseXmlData> list = data.getElementList("s");
            if (list != null) {
                schedSize = list.size();
            }
        } else if (data.isMatching("td", "DelSchedResult")) {
            schedSize--;
        } else if (data.isMatching("td", "DelCleanSpot")) {
            // The spot and the track are cleared only when the deletion reply reports "ok".
            if (data.isMatching("ret", "ok")) {
                mapData.clearFixedPoint();
                mapData.clearTrack();
            }
        }

        // Forwarding happens whichever branch matched, including replies already taken by the map
        // data.
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f != null) {
            if (f instanceof GroupBaseFragment) {
                ((GroupBaseFragment) f).onReceiveData(data);
            }
        }
    }

    /**
     * Returns null until a BatteryInfo reply has been received.
     */
    public String getBattery() {
        return battery;
    }

    /**
     * The single-argument form always clears the map view before handing it out.
     */
    @Override
    public <T extends View> T onGetView(int viewId) {
        return onGetView(viewId, true);
    }

    /**
     * Sends the command built by locationAndBarrierOff before finishing. Dialog dismissals and the
     * back paths all end here, so each exit through finish sends it.
     */
    @Override
    public void finish() {
        DeviceInfoDocument info = new DeviceInfoDocument();
        sendCommand(info.locationAndBarrierOff());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // With one or no back-stack entries the activity is finished (which also sends the finish
        // command); otherwise the top entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in every case. A fragment whose isQuitNeedTip() is true blocks
        // it, landscape first returns to portrait, and only portrait goes on to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (f != null && f instanceof BaseFragment) {
                if (((BaseFragment) f).isQuitNeedTip()) {
                    return true;
                }
            }
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                onBackPressed();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T onGetView(int viewId, boolean isClearData) {
        T ret = null;
        switch (viewId) {
            case TYPE_MAP:
                if (mDeebotMap == null) {
                    mDeebotMap = new EcoCleanMap(this);
                }
                // A View can have only one parent, so it is detached from its old container before
                // being reset and added elsewhere.
                if (isClearData) {
                    ViewParent viewparent = mDeebotMap.getParent();
                    if (viewparent != null) {
                        ((ViewGroup) viewparent).removeView(mDeebotMap);
                    }
                    mDeebotMap.reset();
                }

                ret = (T) mDeebotMap;
                break;
            default:
                break;
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseMapData> T getMapData() {
        return (T) mapData;
    }
}
