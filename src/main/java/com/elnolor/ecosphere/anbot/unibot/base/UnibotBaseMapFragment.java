/*
 * Base fragment that borrows its host activity's BaseMapData instead of owning one, and forwards
 * sendMessage to sendCommands.
 */
package com.elnolor.ecosphere.anbot.unibot.base;

import android.os.Bundle;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.anbot.unibot.model.OnMessageSendImp;

/** 从UnibotBaseMapActivity获取mapdata */
public abstract class UnibotBaseMapFragment extends BaseFragment implements OnMessageSendImp {

    protected BaseMapData mapdata;


    @Override
    public void sendMessage(String cmd, Object... params) {
        sendCommands(cmd, params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a UnibotBaseMapActivity host supplies map data; under any other host, or before
        // onActivityCreated runs, mapdata stays null.
        if (getActivity() instanceof UnibotBaseMapActivity) {
            mapdata = ((UnibotBaseMapActivity) getActivity()).getMapData();
        }

    }
}
