/*
 * Hosts the clean-and-purify screens and routes device replies to them. Messages from the main
 * device first go through the shared MovingPurifyMapData. Those it does not consume are checked
 * for PushRobotNotify warnings and events, and every message is then passed to the fragment in
 * android.R.id.content. Messages from the grouped sub-device, whose jid is read at creation,
 * update the PurifyController instead. Creation wires the map data and controller together, sends
 * the initial queries and shows PurifyModeFragment, and the map data's delayed callback then
 * repeats the air-quality query.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.MovingPurifyMapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;

import org.w3c.dom.Document;

public class CleanPurifyMainActivity extends UnibotBaseMapActivity implements BaseMapData.OnPostDelayedListener {
    MovingPurifyMapData purifyMapData;

    /**
     * Jid of the grouped sub-device; it stays null when the device has no group data, and then
     * sub-device messages are ignored.
     */
    String subJid;
    PurifyController mPurifyController;

    @Override
    public void onReceiveMessage(Document doc) {

        ResponseXmlData data = new ResponseXmlData(doc);
        if (!data.isMatching("td", "Pos"))
            Logger.i("CleanPurifyMainActivity", "receive doc=" + toStringFromDoc(doc));
        // When the map data consumes a reply, the view is notified and the notify branch is
        // skipped.
        if (mapdata.onReceive(data))
            mapdata.notifyDataChanged();
        else if (data.isMatching("td", "PushRobotNotify")) {
            String act = data.getAttrString("act");
            String type = data.getAttrString("type");
            // Warnings are chosen by act alone; an act not listed leaves text null and shows
            // nothing.
            if ("Warning".equals(type)) {
                String text = null;
                if ("Hang".equals(act)) {
                    text = getString(R.string.unibot_clean_warning01);
                } else if ("Wheel".equals(act)) {
                    text = getString(R.string.unibot_clean_warning02);
                } else if ("Gun".equals(act)) {
                    text = getString(R.string.unibot_clean_warning03);
                } else if ("Bianshua".equals(act)) {
                    text = getString(R.string.unibot_clean_warning04);
                } else if ("Down".equals(act)) {
                    text = getString(R.string.unibot_clean_warning05);
                } else if ("LDS".equals(act)) {
                    text = getString(R.string.unibot_clean_warning06);
                } else if ("NoPailIn".equals(act)) {
                    text = getString(R.string.unibot_clean_warning07);
                } else if ("LowBattery".equals(act)) {
                    text = getString(R.string.unibot_clean_warning08);
                } else if ("WaterBoxOn".equals(act)) {
                    text = getString(R.string.cleanpurify_hint);
                }
                if (text != null)
                    showDialogTip(text, getString(R.string.i_see), null, null, null);
            } else if ("WaterBoxStateYes".equalsIgnoreCase(type + act)) {
                showDialogTip(getString(R.string.dismount_waterbox_tips), getString(R.string.i_see), null, null, null);
            } else if ("DeletePointForbiddenPointInUse".equals(type + act)) {
                showDialogTip(getString(R.string.aircleanpoint_inuse), getString(R.string.i_see), null, null, null);
            } else if ("CoPNoTouch".equalsIgnoreCase(type + act)) {
                // Dismissing this dialog closes the activity.
                showDialogTip(getString(R.string.clean_purify_notouch), getString(R.string.back_list), null, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

            } else if ("BlockTimeGoBackCharge".equals(type + act)) {
                showToast(getString(R.string.unibot_blocktime_hint));
            } else if ("HepaLifeError".equals(type + act)) {
                showDialogTip(getString(R.string.unibot_hepa_lifespan_hint), getString(R.string.i_see));


            } else
                purifyMapData.getPurifyController().resetStatus(type + act);
        }

        // The current fragment receives every reply, tagged with the main jid, including replies
        // the map data already consumed.
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof BasePurifyModeFragment)
            ((BasePurifyModeFragment) f).onReceiveData(jid, data);

    }

    @Override
    public void onReceiveMessage(String fromJid, Document doc) {

        ResponseXmlData data = new ResponseXmlData(doc);
        // Only the sub-device's messages are handled; all others are dropped here.
        if (!TextUtils.isEmpty(subJid) && subJid.equalsIgnoreCase(fromJid)) {
            mPurifyController.onReceiveMessage(data);
            Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (f instanceof BasePurifyModeFragment)
                ((BasePurifyModeFragment) f).onReceiveData(fromJid, data);
        }

    }


    @Override
    protected void onAfterActivityCreate() {
        // subJid is set only when the main jid is non-empty and the private data and group device
        // are both present.
        if (!TextUtils.isEmpty(jid) && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null) {
            subJid = device.getPrivateData().getGroupDevice().getJid();
        }

        // purifyMapData also becomes the inherited mapdata, which onReceiveMessage calls for every
        // main-device reply.
        purifyMapData = new MovingPurifyMapData(this);
        mapdata = purifyMapData;
        mapdata.setOnPostDelayedListener(this);
        mPurifyController = new PurifyController();
        purifyMapData.setPurifyController(mPurifyController);

        // Filter lifespan, air-clean state and air quality are requested from the sub-device; the
        // water box state is sent through sendMessage instead.
        sendCommand(subJid, String.format("<ctl td='GetAirFilterLifespan' id='%s'/>", UnibotApi.getRequestId()));

        sendCommand(subJid, String.format("<ctl td='GetAirCleanStat' id='%s'/>", UnibotApi.getRequestId()));
        sendCommand(subJid, String.format("<ctl td='GetAirQuality' id='%s'/>", UnibotApi.getRequestId()));
        sendMessage("<ctl td='WaterBoxState' id='%s'/>", UnibotApi.getRequestId());

        commitFragment(android.R.id.content, new PurifyModeFragment(), false);
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f != null && f instanceof BaseFragment) {
            // When the fragment reports that quitting needs a tip, back is consumed and the
            // activity stays open.
            if (((BaseFragment) f).isQuitNeedTip())
                return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        // Returns 0; the fragments are committed into android.R.id.content instead.
        return 0;
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 发送心跳
     */
    @Override
    public void onPostDelayedListener() {
        // Each callback from the map data repeats the air-quality query to the sub-device.
        sendCommand(subJid, String.format("<ctl td='GetAirQuality' id='%s'/>", UnibotApi.getRequestId()));
    }
}
