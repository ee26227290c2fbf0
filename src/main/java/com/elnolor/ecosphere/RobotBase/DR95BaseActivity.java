/*
 * Base activity for screens with no layout of their own. After the normal BaseActivity setup it
 * calls initIOTClient, and its sendMessage forwards into the send queue. All other hooks are left
 * empty.
 */
package com.elnolor.ecosphere.RobotBase;

import android.os.Bundle;

import com.elnolor.ecosphere.anbot.model.OnMessageSendImp;

import org.w3c.dom.Document;

/**
 * Activity 基类
 */
public abstract class DR95BaseActivity extends BaseActivity implements OnMessageSendImp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so jid, the manager and the send thread already exist.
        initIOTClient();
    }

    @Override
    public void onReceiveMessage(Document doc) {

    }

    //子页面需要init IOT client
    protected abstract void initIOTClient();

    @Override
    protected int getLayoutId() {
        // 0 skips setContentView in BaseActivity.
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void sendMessage(String format, Object... args) {
        // Goes through sendCommands, so it uses the activity's own jid and the paced queue.
        sendCommands(format, args);
    }

}
