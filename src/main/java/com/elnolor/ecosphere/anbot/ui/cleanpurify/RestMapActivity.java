package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.view.View;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.intl.R;

import org.w3c.dom.Document;

/**
 * Shows the reset map layout; its button clears the robot's map. Incoming messages and cast
 * exceptions are ignored, and the back button only closes the screen.
 */
public class RestMapActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onReceiveMessage(Document document) {

    }

    @Override
    protected void onAfterActivityCreate() {
        mActionBar.setTitle(getString(R.string.reset_map));
        mActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        findViewById(R.id.reset_consumables).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.example.ecosphere.R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.reset_consumables) {
            sendCommand(new com.elnolor.ecosphere.manager.DeviceInfoDocument("", 28, "all").doc);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reset_map_fragment;
    }

}
