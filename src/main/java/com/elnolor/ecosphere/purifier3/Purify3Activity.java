/*
 * Hosts the purifier screens in the single container R.id.frag and switches between a portrait
 * map, a landscape map and a controller fragment through back-stacked transactions. It gets a
 * Purify3DataManager for the jid from the launching intent and exposes it and the jid to fragments
 * through Purify3Callback. The manager is closed on destroy. A switch to landscape swaps in the
 * landscape map, and an add-point result forces landscape orientation.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;

public class Purify3Activity extends BaseFragmentActivity implements Purify3Callback {
    private final String TAG = getClass().getName();
    public static final String TAG_FRAGMENT_PORTRAIT = "TAG_FRAGMENT_PORTRAIT";
    public static final String TAG_FRAGMENT_LANDSCAPE = "TAG_FRAGMENT_LANDSCAPE";
    public static final String TAG_FRAGMENT_CONTROLLER = "TAG_FRAGMENT_CONTROLLER";
    private Purify3DataManager mDataManager;
    private String jid;
    private Purify3ControllerCallback controllerCallback;

    private Purify3MapFragment_LANDSCAPE fragment;
    private Purify3BigControllerFragment controllerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // This is null if the intent has no "jid" extra, and it is passed on as is.
        jid = getIntent().getStringExtra("jid");
        mDataManager = Purify3DataManager.getInstance(this, jid);
        // These fragments are created once per activity instance and reused, so the later isAdded
        // and isHidden checks refer to these same objects.
        fragment = new Purify3MapFragment_LANDSCAPE();
        controllerFragment = new Purify3BigControllerFragment();

        Purify3MapFragment_PORTRAIT fragment_portrait = new Purify3MapFragment_PORTRAIT();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//获取Fragment管理器并开启事务
        transaction.replace(R.id.frag, fragment_portrait);
        // The tag marks the bottom entry that onBackPressed pops back to.
        transaction.addToBackStack(TAG_FRAGMENT_PORTRAIT);
        // This commit is still allowed after the state has been saved, but the transaction may be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mDataManager.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pops every entry down to and including the portrait one, so one press discards any
        // landscape or controller entries before the default back handling runs. The pop is queued
        // rather than done at once.
        getSupportFragmentManager().popBackStack(TAG_FRAGMENT_PORTRAIT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("Purify3Activity", "orientation==" + newConfig.orientation);
        switch (newConfig.orientation) {
            // Returning to portrait changes nothing here. The landscape fragment stays until the
            // back stack is popped.
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // This prevents adding the same landscape instance twice. If it is already added,
                // the transaction is never committed.
                if (!fragment.isAdded()) {
                    transaction.replace(R.id.frag, fragment);
                    transaction.addToBackStack(TAG_FRAGMENT_LANDSCAPE);
                    transaction.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked, not the request code, so any launched activity returning
        // this code forces landscape.
        if (resultCode == Purify3HelperUtil.ADD_POINT_RESULT_CODE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public Purify3DataManager getDataManager() {
        return mDataManager;
    }

    @Override
    public String getJid() {
        return jid;
    }

    public void setControllerCallback(Purify3ControllerCallback callback) {
        controllerCallback = callback;
    }

    public void showController() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first call adds the controller on top of the current fragment instead of replacing
        // it, and pushes an entry. Later calls only show it.
        if (!controllerFragment.isAdded()) {
            transaction.add(R.id.frag, controllerFragment);
            transaction.addToBackStack(TAG_FRAGMENT_CONTROLLER);
        } else {
            transaction.show(controllerFragment);
        }

        transaction.commitAllowingStateLoss();
    }

    public void hideController() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The controller is removed rather than hidden, so a later showController adds it again.
        // onHide fires after the commit is issued.
        if (!controllerFragment.isHidden()) {
            transaction.remove(controllerFragment);
            transaction.commitAllowingStateLoss();
            if (controllerCallback != null) {
                controllerCallback.onHide();
            }
        }

    }
}
