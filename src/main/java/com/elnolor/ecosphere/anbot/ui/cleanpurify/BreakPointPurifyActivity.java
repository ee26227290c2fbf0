/*
 * Screen for one on/off device setting named GoOnAirClean. The toggle shows the state the device
 * reports, and a tap asks the device to flip it. The start state comes from the breakPointIntent
 * extra, and the device is queried only when that extra is missing or 2. Later GetOnOff and
 * SetOnOff replies both overwrite the toggle and the field.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.view.View;
import android.widget.ImageView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.view.ECOActionBar;

import org.w3c.dom.Document;

public class BreakPointPurifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView alarmOpenToggle;
    /**
     * 0 means off, 1 means on and 2 means unknown; the default of 2 makes a missing extra trigger
     * a device query.
     */
    private int breakPointIntent = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_break_point_purify;
    }

    @Override
    protected void onAfterActivityCreate() {
        breakPointIntent = getIntent().getIntExtra("breakPointIntent", 2);
        ECOActionBar aeb = (ECOActionBar) findViewById(R.id.eco_action_bar);
        aeb.setLeftImage(R.drawable.caidanfanhui, BreakPointPurifyActivity.this);
        aeb.setTitle(R.string.unibot_breakpoint_text);
        alarmOpenToggle = (ImageView) findViewById(R.id.alarmOpenToggle);
        alarmOpenToggle.setOnClickListener(this);
        // Values other than 0, 1 or 2 leave the toggle untouched and send no query.
        if (breakPointIntent == 2) {
            sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "GoOnAirClean");
        } else if (breakPointIntent == 0) {
            alarmOpenToggle.setSelected(false);
        } else if (breakPointIntent == 1) {
            alarmOpenToggle.setSelected(true);
        }
    }

    @Override
    public void onReceiveMessage(Document doc) {
        ResponseXmlData data = new ResponseXmlData(doc);
        // Every reply except position updates is logged.
        if (!data.isMatching("td", "Pos")) {
            Logger.i("BreakPointPurifyActivity", XmlUtil.Xml2String(data.document));
        }
        if (data.isMatching("td", "GetOnOff")) {
            if (data.isMatching("t", "GoOnAirClean")) {
                String on = data.getAttrString("on");
                // Any on value other than 1 or 0 leaves both the toggle and breakPointIntent
                // unchanged.
                if ("1".equals(on)) {
                    alarmOpenToggle.setSelected(true);
                    breakPointIntent = 1;
                } else if ("0".equals(on)) {
                    alarmOpenToggle.setSelected(false);
                    breakPointIntent = 0;
                }
            }
        } else if (data.isMatching("td", "SetOnOff")) {
            if (data.isMatching("t", "GoOnAirClean")) {
                String on = data.getAttrString("on");
                if ("1".equals(on)) {
                    alarmOpenToggle.setSelected(true);
                    breakPointIntent = 1;
                } else if ("0".equals(on)) {
                    alarmOpenToggle.setSelected(false);
                    breakPointIntent = 0;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            onBackPressed();
        } else if (id == R.id.alarmOpenToggle) {
            // The command requests the opposite of what the toggle shows. The toggle does not
            // change here; it changes only when the SetOnOff reply arrives in onReceiveMessage.
            if (alarmOpenToggle.isSelected()) {
                sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>",
                        UnibotApi.getRequestId(), "GoOnAirClean", "0");
            } else {
                sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>",
                        UnibotApi.getRequestId(), "GoOnAirClean", "1");
            }
        }
    }

    @Override
    public void onContextCastException(Exception e) {

    }
}
