/*
 * Base activity for map screens that owns one shared BaseMapData, hands it to subclasses and
 * fragments through getMapData, forwards sendMessage to sendCommands, and closes the map data when
 * the activity finishes, before the normal finish runs.
 */
package com.elnolor.ecosphere.anbot.unibot.base;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.OnMessageSendImp;

import org.w3c.dom.Document;

public abstract class UnibotBaseMapActivity extends BaseActivity implements OnMessageSendImp {

    public BaseMapData mapdata;

    public <T extends BaseMapData> T getMapData() {
        // Unchecked cast: asking for the wrong subtype fails with a ClassCastException where the
        // caller assigns the result, not here.
        return (T) mapdata;
    }

    @Override
    public void onReceiveMessage(String td, Document doc) {

    }

    @Override
    public void sendMessage(String cmd, Object... params) {
        sendCommands(cmd, params);
    }

    @Override
    public void finish() {
        if (null != mapdata) {
            mapdata.close();
        }
        super.finish();
    }
}
