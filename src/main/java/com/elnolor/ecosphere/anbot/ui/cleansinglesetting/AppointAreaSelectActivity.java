/*
 * Landscape, screen-on host for AppointmentAreaSelectFragment: it passes the intent's mapInfoType
 * (default 0) to the fragment and uses it to pick which device requests to send. It fetches the
 * DR95Manager for jid and registers itself for map changes. Type 2 refreshes the map and, on
 * success, sends a document built with 53 and "sa"; any other type sends documents built with 49
 * and 66 at once. Device messages and map changes are both forwarded to the fragment in
 * android.R.id.content when it is a GroupBaseFragment.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.elnolor.ecosphere.RobotBase.DR95BaseActivity;
import com.elnolor.ecosphere.anbot.manager.DR95Manager;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.AppointmentAreaSelectFragment;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapChangeListener;
import com.elnolor.lib_iot_client.robot.MapInfo;

import org.w3c.dom.Document;

/**
 * .扫地机组预约区域选择
 */
public class AppointAreaSelectActivity extends DR95BaseActivity implements MapChangeListener {
    private int mapInfoType;
    private DR95Manager dr95DeviceManager;

    @Override
    protected int getLayoutId() {
        // No layout of its own; the shown content is the fragment looked up in
        // android.R.id.content.
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mapInfoType = getIntent().getIntExtra("mapInfoType", 0);
        //获取种类
        AppointmentAreaSelectFragment fragment = new AppointmentAreaSelectFragment();
        Bundle mbundle = new Bundle();
        mbundle.putInt("mapInfoType", mapInfoType);
        fragment.setArguments(mbundle);
        commitFragment(fragment);
        // Guarded so the manager is fetched and the callback set once per instance. When getDR95
        // returns null, no callback is set and the type-2 refresh is skipped, so nothing is sent
        // for that type.
        if (dr95DeviceManager == null) {
            dr95DeviceManager = DR95Manager.getDR95(this, jid);
            if (dr95DeviceManager != null) {
                dr95DeviceManager.SetMapChangeCb(this);
            }
        }
        if (mapInfoType == 2) {
            if (dr95DeviceManager != null) {
            dr95DeviceManager.RefreshMap(new EcoRobotResponseListener<MapInfo>() {
                @Override
                public void onResult(MapInfo result) {
                    DeviceInfoDocument deviceInfoDocument = new DeviceInfoDocument("", 53, "sa");
                    sendCommand(deviceInfoDocument.doc);
                }

                @Override
                public void onErr(int error, String reason) {

                }
            });
            }

        } else {
            DeviceInfoDocument deviceInfoDocument1 = new DeviceInfoDocument("", 49);
            sendCommand(deviceInfoDocument1.doc);
            DeviceInfoDocument deviceInfoDocument = new DeviceInfoDocument("", 66);
            sendCommand(deviceInfoDocument.doc);
        }
    }

    @Override
    public void onReceiveMessage(Document response) {
        // Wraps the raw document once and hands it on; messages arriving while another kind of
        // fragment is shown are dropped.
        ResponseXmlData data = new ResponseXmlData(response);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment instanceof GroupBaseFragment) {
            ((GroupBaseFragment) fragment).onReceiveData(data);
        }
    }

    @Override
    public void onBackPressed() {
        // With one back stack entry or none the activity finishes instead of popping, so the last
        // fragment is not removed from a screen that stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is the clean screen's (cached by sn): it gets its map callback back there, nothing is cleared here.
    }

    @Override
    protected void initIOTClient() {
    }


    @Override
    public void onMapChange(MapInfo mapInfo) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment instanceof GroupBaseFragment) {
            ((GroupBaseFragment) fragment).onMapChange(mapInfo);
        }

    }

    @Override
    public void onContextCastException(Exception e) {

    }

}
