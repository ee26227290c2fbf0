/*
 * Shows the robot's settings page. Its rows open schedule, work log, consumables and
 * home-environment activities, the two on/off switch activities, or the reset-map fragment. On
 * creation it hides the version and serial rows and asks the robot for two switch states; each
 * onStart it also asks for firmware and Wi-Fi versions. Replies arrive through onReceiveData,
 * which fills the version text and the switch labels. Results from the two switch activities
 * either set the cached state directly or, when the state comes back unknown, query it again. A
 * run of quick taps on the action bar reveals the hidden rows.
 */
package com.elnolor.ecosphere.anbot.unibot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.AppointmentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.BreakPointContentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.ConsumablesActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.HomeEnvironmentActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.NotDisturbModeActivity;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.ResetMapFragment;
import com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.WorkLogActivity;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;

import org.w3c.dom.Document;

public class UnibotRobotCleanSettingFragment extends GroupBaseFragment implements View.OnClickListener {

    /**
     * Both version fields start at "0", so the combined text shows "0" for whichever reply has not
     * arrived yet.
     */
    private String ver = "0";       //固件版本号
    private String wifiVer = "0";   //wifi版本号
    ProgressBar progressBar1;
    TextView tv_versions;
    private TextView tv_notdisturb_mode;
    private ProgressBar breakpoint_continue_progressBar;
    private ProgressBar notdisturb_mode_progressBar;
    private TextView breakpoint_continue_clean;
    /**
     * Switch states: 1 on, 0 off, 2 not yet known. The value is passed to the switch activity as
     * the "OnOff" extra.
     */
    private int breakPointOnOff = 2;
    private int notDisturbModeOnOff = 2;
    /**
     * Request codes that let onActivityResult tell the two switch activities apart.
     */
    private final int breakPointIntent = 1000;
    private final int notDisturbModeInten = 1001;
    /**
     * Press time, last release time and run length used by the hidden action-bar tap gesture.
     */
    private long startTime = 0;
    private long endTime = 0;
    private int tapCount = 0;
    TextView tv_serial;
    private RelativeLayout relativeLayou_serial;
    private RelativeLayout relativeLayou_versions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        mActionBar.setTitle(R.string.setting);
        findViewById(R.id.appointment_time).setOnClickListener(this);
        findViewById(R.id.Job_log).setOnClickListener(this);
        findViewById(R.id.Consumable_timing).setOnClickListener(this);
        findViewById(R.id.homeSetText).setOnClickListener(this);
        findViewById(R.id.resetMapText).setOnClickListener(this);

        findViewById(R.id.rl_breakpoint_continue).setOnClickListener(this);
        findViewById(R.id.rl_notdisturb_mode).setOnClickListener(this);

        breakpoint_continue_progressBar = (ProgressBar) findViewById(R.id.breakpoint_continue_progressBar);
        breakpoint_continue_clean = (TextView) findViewById(R.id.breakpoint_continue_clean);
        notdisturb_mode_progressBar = (ProgressBar) findViewById(R.id.notdisturb_mode_progressBar);
        tv_notdisturb_mode = (TextView) findViewById(R.id.tv_notdisturb_mode);
        tv_versions = (TextView) findViewById(R.id.tv_versions);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        tv_serial = (TextView) findViewById(R.id.tv_serial);

        relativeLayou_versions = (RelativeLayout) findViewById(R.id.relativeLayou_versions);
        relativeLayou_versions.setVisibility(View.GONE);
        relativeLayou_serial = (RelativeLayout) findViewById(R.id.relativeLayou_serial);
        relativeLayou_serial.setVisibility(View.GONE);
        // The serial shown is the part of the jid before "@"; for example "abc123@host" shows
        // "abc123".
        if (deviceJid != null) {
            tv_serial.setText(deviceJid.substring(0, deviceJid.indexOf("@")));
        }
        // Replies to these two queries are matched on their "t" attribute in onReceiveData.
        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "GoOnClean");
        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime");
        // A tap counts only if the press lasts under 500 ms and starts within 500 ms of the
        // previous release; otherwise the run restarts at 0.
        mActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - startTime < 500) {
                        // The first tap of a run always lands in the reset branch because of the
                        // gap before it, so the count reaches 5 on the sixth quick tap.
                        if (startTime - endTime < 500) {
                            tapCount += 1;
                        } else {
                            tapCount = 0;
                        }
                    } else {
                        tapCount = 0;
                    }
                    if (tapCount == 5) {
                        relativeLayou_versions.setVisibility(View.VISIBLE);
                        relativeLayou_serial.setVisibility(View.VISIBLE);
                        // The counter restarts after revealing the rows, so further quick taps
                        // simply show them again.
                        tapCount = 0;
                    }
                    endTime = System.currentTimeMillis();
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clean_robot_setting;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back id is compared against a different R class than the other row ids.
        if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (id == R.id.appointment_time) {
            // Schedules need a map. The casts assume the host is a UnibotBaseMapActivity holding
            // MovingCleanMapData, and a path count of 0 or less stops here with a toast.
            int numPath = ((MovingCleanMapData) ((UnibotBaseMapActivity) getBaseActivity()).getMapData()).getPathNum();
            if (numPath <= 0) {
                showToast(R.string.unibot_has_no_map);
                return;
            }
            Intent intent = new Intent(getActivity(), AppointmentActivity.class);
            intent.putExtra("data", getBaseActivity().device);
            intent.putExtra("jid", deviceJid);
            startActivity(intent);
        } else if (id == R.id.Job_log) {
            Intent intent = new Intent(getActivity(), WorkLogActivity.class);
            intent.putExtra("jid", deviceJid);
            startActivity(intent);
        } else if (id == R.id.Consumable_timing) {
            Intent intent = new Intent(getActivity(), ConsumablesActivity.class);
            intent.putExtra("jid", deviceJid);
            startActivity(intent);
        } else if (id == R.id.homeSetText) {
            Intent intent = new Intent(getActivity(), HomeEnvironmentActivity.class);
            intent.putExtra("jid", deviceJid);
            startActivity(intent);
        } else if (id == R.id.resetMapText) {
            ResetMapFragment fragment = new ResetMapFragment();
            getBaseActivity().commitFragment(android.R.id.content, fragment, true);
        } else if (id == R.id.rl_breakpoint_continue) {
            Intent intent = new Intent(getActivity(), BreakPointContentActivity.class);
            intent.putExtra("jid", deviceJid);
            intent.putExtra("OnOff", breakPointOnOff);
            // The result comes back in onActivityResult under breakPointIntent.
            startActivityForResult(intent, breakPointIntent);
        } else if (id == R.id.rl_notdisturb_mode) {
            Intent intent = new Intent(getActivity(), NotDisturbModeActivity.class);
            intent.putExtra("jid", deviceJid);
            intent.putExtra("OnOff", notDisturbModeOnOff);
            startActivityForResult(intent, notDisturbModeInten);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this page requests the firmware and Wi-Fi
        // versions again.
        Document doc = XmlUtil.String2Doc("<ctl td=\"GetVersion\" name=\"FW\"/>");
        sendCommand(doc);
        sendCommands("<ctl td=\"GetWKVer\" id=\"%s\"/>", UnibotApi.getRequestId());
    }

    /**
     * Receives the replies forwarded by the host activity; each one is matched by its "td" or "t"
     * attribute.
     */
    @Override
    public void onReceiveData(ResponseXmlData data) {
        super.onReceiveData(data);
        if (!data.isMatching("td", "Pos")) {
            Logger.i("qqqqq", XmlUtil.Xml2String(data.document));
        }
        // Either version reply rewrites the combined text. For example, firmware "1.2" before any
        // Wi-Fi reply shows "1.2—0".
        if ("version".equals(data.getAttrString("td"))) {
            if ("FW".equals(data.getChildAttrString("ver", "name"))) {
                ver = data.getElementData("ver").getContentValue();
                tv_versions.setText(ver + "—" + wifiVer);
                progressBar1.setVisibility(View.GONE);
            }
        } else if ("WKVer".equals(data.getAttrString("td"))) {
            // The Wi-Fi version reply is also required to carry a "ver" element named "FW".
            if ("FW".equals(data.getChildAttrString("ver", "name"))) {
                wifiVer = data.getElementData("ver").getContentValue();
                tv_versions.setText(ver + "—" + wifiVer);
                progressBar1.setVisibility(View.GONE);
            }
        } else if (data.isMatching("t", "GoOnClean")) {
            breakpoint_continue_progressBar.setVisibility(View.GONE);
            String status = data.getAttrString("on");
            try {
                // Any "on" value other than "1", including an empty one, counts as off, so after a
                // reply the state is never 2.
                breakPointOnOff = "1".equals(status) ? 1 : 0;
                if (breakPointOnOff == 1) {
                    breakpoint_continue_clean.setText(R.string.onoff_state_on);
                } else if (breakPointOnOff == 0) {
                    breakpoint_continue_clean.setText(R.string.onoff_state_off);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.isMatching("t", "CleanBlockTime")) {
            notdisturb_mode_progressBar.setVisibility(View.GONE);
            String status = data.getAttrString("on");
            try {
                notDisturbModeOnOff = "1".equals(status) ? 1 : 0;
                if (notDisturbModeOnOff == 1) {
                    tv_notdisturb_mode.setText(R.string.onoff_state_on);
                } else if (notDisturbModeOnOff == 0) {
                    tv_notdisturb_mode.setText(R.string.onoff_state_off);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only when it is RESULT_OK. A missing extra defaults to 2, which
        // re-queries the robot and shows the spinner until the reply arrives.
        if (requestCode == notDisturbModeInten) {
            if (resultCode == Activity.RESULT_OK) {
                notDisturbModeOnOff = data.getIntExtra("notDisturbModeOnOff", 2);
                if (notDisturbModeOnOff == 0) {
                    tv_notdisturb_mode.setText(R.string.onoff_state_off);
                    notdisturb_mode_progressBar.setVisibility(View.GONE);
                } else if (notDisturbModeOnOff == 1) {
                    tv_notdisturb_mode.setText(R.string.onoff_state_on);
                    notdisturb_mode_progressBar.setVisibility(View.GONE);
                } else if (notDisturbModeOnOff == 2) {
                    sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime");
                    notdisturb_mode_progressBar.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == breakPointIntent) {
            if (resultCode == Activity.RESULT_OK) {
                // The same rule as above: 0 or 1 is shown at once, while 2 triggers a GoOnClean
                // query and shows the spinner.
                breakPointOnOff = data.getIntExtra("breakPointOnOff", 2);
                if (breakPointOnOff == 0) {
                    breakpoint_continue_clean.setText(R.string.onoff_state_off);
                    breakpoint_continue_progressBar.setVisibility(View.GONE);
                } else if (breakPointOnOff == 1) {
                    breakpoint_continue_clean.setText(R.string.onoff_state_on);
                    breakpoint_continue_progressBar.setVisibility(View.GONE);
                } else if (breakPointOnOff == 2) {
                    sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "GoOnClean");
                    breakpoint_continue_progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
