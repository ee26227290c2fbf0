/*
 * Base activity that keeps layout and setup abstract and ignores every incoming message, including
 * the two-argument callback that BaseActivity otherwise forwards.
 */
package com.elnolor.ecosphere.RobotBase;

import com.elnolor.ecosphere.manager.device.AtombotManager;

import org.w3c.dom.Document;

/**
 * Activity 基类
 */
public abstract class IotBaseActivity extends BaseActivity implements AtombotManager.AtombotListener {
    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void onAfterActivityCreate();

    @Override
    public void onReceiveMessage(Document doc) {

    }

    @Override
    public void onReceiveMessage(String to, Document doc) {

    }

    @Override
    public void onContextCastException(Exception e) {

    }
}
