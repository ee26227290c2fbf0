/*
 * Settings screen for a two-device group. It reads a main jid and a group-device subJid from the
 * hosting activity's device, and at creation sends firmware-version requests and a
 * DeviceInfoDocument built with code 59 to both devices. Each onStart puts two status rows into a
 * loading state and queries the GoOnAirClean and AirCleanBlockTime switches. The matching replies
 * in onReceiveData(ResponseXmlData) hide the spinners, show on or off, and store the states that
 * onClick passes on to the editing screens. Firmware replies are sorted per device by jid, and a
 * rapid-tap gesture on the action bar turns on test mode and reveals the host settings entry.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.singlepurification.PurrifyLogTMPActivity;
import com.elnolor.ecosphere.anbot.ui.singlepurification.PurrifySpanLifeActivity;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.view.ECOActionBar;

public class PurifyModeSettingFragment extends BasePurifyModeFragment {

    /**
     * startTime is the last ACTION_DOWN time and endTime the last ACTION_UP time on the action
     * bar, both epoch milliseconds; together with tapCount they drive the hidden test-mode
     * gesture.
     */
    private long startTime;
    private long endTime;
    private int tapCount;
    /**
     * Number of work points last read from data. It stays -1 until data reports a non-null list,
     * and a value of -1 or 0 makes the appointment row show a toast instead of opening the
     * schedule.
     */
    int pointSizes = -1;
    /**
     * Firmware versions of the main and group device, filled from "version" replies whose ver
     * element is named FW; each stays "0" until such a reply arrives.
     */
    private String cleanVer = "0";
    private String cleanWifi = "0";
    private String purifyVer = "0";
    private String purifyWifi = "0";
    /**
     * Set once in onActivityCreated from the device's private data; either stays null when that
     * data or its group device is missing. Incoming firmware replies are matched against these
     * ids.
     */
    private String jid;
    private String subJid;
    /**
     * Serial parts of jid and subJid, the text before the first '@' (e.g. "abc123@host" gives
     * "abc123"); empty when the matching jid is null.
     */
    private String cleanSn = "";
    private String purrSn = "";
    private TextView host_settings;
    private ProgressBar breakpoint_pgb;
    private ProgressBar donotdisturb_pbg;

    private TextView breakpoint_tv;
    private TextView donotdisturb_tv;
    /**
     * Last known switch states handed to BreakPointPurifyActivity and DoNotDisturbModeActivity: 1
     * on, 0 off, and 2 while no "1" or "0" answer has been received.
     */
    private int breakPointIntent = 2;
    private int doNotDisturbMOde = 2;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getBaseActivity().device != null) {
            if (getBaseActivity().device.getPrivateData() != null && getBaseActivity().device.getPrivateData().getGroupDevice() != null) {
                subJid = getBaseActivity().device.getPrivateData().getGroupDevice().getJid();

            }
            if (getBaseActivity().device.getPrivateData() != null) {
                jid = getBaseActivity().device.getPrivateData().getJid();
            }
        }
        ECOActionBar ecoActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        ecoActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        ecoActionBar.setTitle(R.string.groupfragment_clean_setting);
        findViewById(R.id.appointment_time).setOnClickListener(this);
        findViewById(R.id.Job_log).setOnClickListener(this);
        findViewById(R.id.Consumable_timing).setOnClickListener(this);
        findViewById(R.id.resetMapText).setOnClickListener(this);
        host_settings = (TextView) findViewById(R.id.host_Settings);
        // Hidden until the tap gesture below reveals it; it goes back to GONE whenever the view is
        // set up again.
        host_settings.setVisibility(View.GONE);
        host_settings.setOnClickListener(this);
        findViewById(R.id.rl_unbiot_breakpoint).setOnClickListener(this);
        findViewById(R.id.rl_unbiot_donotdisturb).setOnClickListener(this);

        breakpoint_pgb = (ProgressBar) findViewById(R.id.unbiot_breakpoint_progressBar);
        breakpoint_tv = (TextView) findViewById(R.id.unbiot_breakpoint_clean);
        donotdisturb_pbg = (ProgressBar) findViewById(R.id.unbiot_donotdisturb_progressBar);
        donotdisturb_tv = (TextView) findViewById(R.id.unbiot_donotdisturb_clean);


        // Firmware and code-59 requests go out once per creation; the firmware replies are handled
        // by onReceiveData(String, ResponseXmlData), which fills cleanVer or purifyVer.
        sendCommand(new DeviceInfoDocument().getFirmwareVersion());
        DeviceInfoDocument appToMainWifi = new DeviceInfoDocument(jid, 59);
        sendCommand(jid, appToMainWifi.doc);

        sendCommand(subJid, new DeviceInfoDocument().getFirmwareVersion());
        DeviceInfoDocument appToSubWifi = new DeviceInfoDocument(subJid, 59);
        sendCommand(subJid, appToSubWifi.doc);
        // A jid is expected to contain '@'; without one indexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        if (jid != null) {
            cleanSn = jid.substring(0, jid.indexOf("@"));
        }
        if (subJid != null) {
            purrSn = subJid.substring(0, subJid.indexOf("@"));
        }

        // Five quick taps on the action bar enable test mode and show the host settings entry
        ecoActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startTime = System.currentTimeMillis();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts only if it was held under 500 ms and began under 500 ms after
                    // the previous release; anything else restarts the count at 0. Since endTime
                    // starts at 0 and a pause fails the gap test, the first tap of a streak lands
                    // in the else branch, so the count reaches 5 on the sixth quick tap in a row.
                    if (System.currentTimeMillis() - (startTime) < 500L && (startTime) - endTime < 500L) {
                        tapCount++;
                    } else {
                        tapCount = 0;
                    }
                    // On reaching 5 the command is sent, the entry shown and the count cleared, so
                    // a further full streak is needed to send it again.
                    if (tapCount == 5) {
                        sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "TestMode", "1");
                        host_settings.setVisibility(View.VISIBLE);
                        tapCount = 0;
                    }
                    endTime = System.currentTimeMillis();
                }
                // Returning true on ACTION_DOWN keeps this listener receiving the ACTION_UP that
                // completes each tap.
                return true;
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the switch screens, so the rows show a
        // spinner and empty text until fresh GetOnOff replies arrive and the stored states are
        // refreshed.
        breakpoint_pgb.setVisibility(View.VISIBLE);
        donotdisturb_pbg.setVisibility(View.VISIBLE);
        breakpoint_tv.setText("");
        donotdisturb_tv.setText("");


        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "GoOnAirClean");
        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "AirCleanBlockTime");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (id == R.id.appointment_time) {

            // Uses the inherited data; when it has no work point list, pointSizes keeps its
            // previous value, so a click before any list arrives sees -1 and shows the toast.
            if (data.getWorkPoints() != null) {
                pointSizes = data.getWorkPoints().size();
            }
            if (pointSizes <= 0) {
                showToast(getString(R.string.account_not_created));
            } else {
                getBaseActivity().commitFragment(new PurifyAppointmentFragment());
            }

        } else if (id == R.id.Job_log) {
            Intent intent = new Intent(getBaseActivity(), PurrifyLogTMPActivity.class);
            intent.putExtra("data", getBaseActivity().device);
            startActivity(intent);

        } else if (id == R.id.Consumable_timing) {
            Intent consumableTimingIntent = new Intent(getBaseActivity(), PurrifySpanLifeActivity.class);
            consumableTimingIntent.putExtra("data", getBaseActivity().device);
            startActivity(consumableTimingIntent);

        } else if (id == R.id.resetMapText) {
            Intent resetMapIntent = new Intent(getBaseActivity(), RestMapActivity.class);
            resetMapIntent.putExtra("data", getBaseActivity().device);
            startActivity(resetMapIntent);
        } else if (id == R.id.host_Settings) {
            Intent hostSetintent = new Intent(getBaseActivity(), CleanPurifyVersionActivity.class);
            hostSetintent.putExtra("data", getBaseActivity().device);
            startActivity(hostSetintent);

        } else if (id == R.id.rl_unbiot_breakpoint) {
            // Passes the last received state, or 2 if none has arrived, so the next screen can
            // start from it.
            Intent goOnAircleanIntent = new Intent(getBaseActivity(), BreakPointPurifyActivity.class);
            goOnAircleanIntent.putExtra("data", getBaseActivity().device);
            goOnAircleanIntent.putExtra("breakPointIntent", breakPointIntent);
            startActivity(goOnAircleanIntent);

        } else if (id == R.id.rl_unbiot_donotdisturb) {
            Intent airCleanBlockTimeIntent = new Intent(getBaseActivity(), DoNotDisturbModeActivity.class);
            airCleanBlockTimeIntent.putExtra("data", getBaseActivity().device);
            airCleanBlockTimeIntent.putExtra("doNotDisturbMOde", doNotDisturbMOde);
            startActivity(airCleanBlockTimeIntent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_clean_purify_setting;
    }

    @Override
    public void onReceiveData(String deviceid, ResponseXmlData data) {
        super.onReceiveData(deviceid, data);

        // Every reply except td="Pos" is logged as XML.
        if (!data.isMatching("td", "Pos")) {
            Logger.i("PurifyModeSetting", XmlUtil.Xml2String(data.document));
        }
        // jid is tested first, so when both ids are equal only cleanVer is updated; replies from
        // any other device are ignored here.
        if (!TextUtils.isEmpty(jid) && jid.equals(deviceid)) {
            if (data.isMatching("td", "version")) {
                String firmware = data.getChildAttrString("ver", "name");
                // Only a ver element named "FW" counts; its text content becomes the version and
                // other named versions are skipped.
                if ("FW".equals(firmware)) {
                    cleanVer = data.getElementData("ver").getContentValue();
                }
            }
        } else if (!TextUtils.isEmpty(subJid) && subJid.equals(deviceid)) {
            if (data.isMatching("td", "version")) {
                String firmware = data.getChildAttrString("ver", "name");
                if ("FW".equals(firmware)) {
                    purifyVer = data.getElementData("ver").getContentValue();
                }
            }
        }

    }

    @Override
    public void onReceiveData(ResponseXmlData data) {
        super.onReceiveData(data);

        if (!data.isMatching("td", "Pos")) {
            Logger.i("PurifyModeSettingFragment", XmlUtil.Xml2String(data.document));
        }

        // The two GetOnOff replies are told apart by their t attribute. An "on" value other than
        // "1" or "0" hides the spinner but leaves the text empty and the stored state unchanged.
        if (data.isMatching("td", "GetOnOff") && data.isMatching("t", "GoOnAirClean")) {
            breakpoint_pgb.setVisibility(View.GONE);
            String string = data.getAttrString("on");
            if ("1".equals(string)) {
                breakpoint_tv.setText(R.string.onoff_state_on);
                breakPointIntent = 1;
            } else if ("0".equals(string)) {
                breakpoint_tv.setText(R.string.onoff_state_off);
                breakPointIntent = 0;
            }
        } else if (data.isMatching("td", "GetOnOff") && data.isMatching("t", "AirCleanBlockTime")) {
            donotdisturb_pbg.setVisibility(View.GONE);
            String string = data.getAttrString("on");
            if ("1".equals(string)) {
                doNotDisturbMOde = 1;
                donotdisturb_tv.setText(R.string.onoff_state_on);
            } else if ("0".equals(string)) {
                donotdisturb_tv.setText(R.string.onoff_state_off);
                doNotDisturbMOde = 0;
            }
        }

    }
}
