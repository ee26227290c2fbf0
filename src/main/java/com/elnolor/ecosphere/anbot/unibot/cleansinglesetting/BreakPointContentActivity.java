/*
 * Displays one toggle for the GoOnClean on/off setting and hands the final value back to the
 * screen that launched it. The starting value comes from the OnOff extra: 0 or 1 is shown
 * directly, while 2 shows the toggle off and sends a GetOnOff query. Taps send SetOnOff commands.
 * Only replies tagged GoOnClean, handled in onReceiveMessage, update breakPointOnOff and the
 * toggle. finish returns that field as the breakPointOnOff result extra.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;

import org.w3c.dom.Document;

public class BreakPointContentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView alarmOpenToggle;
    /**
     * Normally 1 (toggle selected) or 0 (cleared), but it keeps whatever OnOff value the screen
     * was launched with until a GoOnClean reply arrives, and finish returns it as is.
     */
    private int breakPointOnOff;

    @Override
    protected void onAfterActivityCreate() {
        alarmOpenToggle = findViewById(R.id.alarmOpenToggle);
        alarmOpenToggle.setOnClickListener(this);
        Intent intent = getIntent();
        breakPointOnOff = intent.getIntExtra("OnOff", 0);
        // Launch values other than 0, 1 and 2 leave the toggle in its layout default state.
        if (breakPointOnOff == 2) {
            alarmOpenToggle.setSelected(false);
            sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "GoOnClean");
        } else if (1 == breakPointOnOff)
            alarmOpenToggle.setSelected(true);
        else if (0 == breakPointOnOff)
            alarmOpenToggle.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_break_point_content;
    }

    public void back(View view) {
        finish();
    }


    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onReceiveMessage(Document doc) {
        ResponseXmlData presult = new ResponseXmlData(doc);
        // Every message except those whose td is Pos is written to the log.
        if (!presult.isMatching("td", "Pos"))
            Logger.i("BreakPointContentActivity", XmlUtil.Xml2String(doc));

        if (presult.isMatching("t", "GoOnClean")) {
            String onOff = presult.getAttrString("on");
            try {
                // Any on value other than the string "1", null included, counts as off.
                if ("1".equals(onOff))
                    breakPointOnOff = 1;
                else
                    breakPointOnOff = 0;
                if (1 == breakPointOnOff) {
                    alarmOpenToggle.setSelected(true);
                } else if (0 == breakPointOnOff) {
                    alarmOpenToggle.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.alarmOpenToggle:
                // The request asks for the opposite of what is shown, but the toggle is not
                // flipped here; it changes only when a GoOnClean reply reaches onReceiveMessage.
                if (alarmOpenToggle.isSelected())
                    sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "GoOnClean", "0");
                else
                    sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "GoOnClean", "1");
                break;
        }
    }

    @Override
    public void finish() {
        // The launching Intent is reused as the result data, so the caller gets its own extras
        // plus breakPointOnOff; for example, launched with OnOff 2 and closed before any reply,
        // the result still carries 2.
        Intent intent = getIntent();
        intent.putExtra("breakPointOnOff", breakPointOnOff);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
