/*
 * Clean-screen fragment for this model. The title shows the robot's nickname or the default model
 * name. The introduction guide opens once, and the more button opens De5gMoreActivity with the
 * device. Other clicks are handled by the parent fragment.
 */
package com.elnolor.ecosphere.de5g.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.elnolor.ecosphere.debot930.ui.Deebot930CleanActivity;
import com.elnolor.ecosphere.debot930.ui.Deebot930CleanFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.StringUtil;

public class DeebotDe5gCleanFragment extends Deebot930CleanFragment {

    public static DeebotDe5gCleanFragment newInstance() {
        return new DeebotDe5gCleanFragment();
    }

    @Override
    public void initBarTitle() {
        Deebot930CleanActivity deebot930CleanActivity = (Deebot930CleanActivity) getActivity();
        // The default model name is used when the device, its private data or its nickname is
        // missing or empty.
        if(deebot930CleanActivity.device == null || deebot930CleanActivity.device.getPrivateData() ==null || StringUtil.isEmpty(deebot930CleanActivity.device.getPrivateData().getNickName())){
            mActionBar.setTitle(getString(R.string.deebot_de5g));
        }else{
            mActionBar.setTitle(deebot930CleanActivity.device.getPrivateData().getNickName());
        }
    }

    @Override
    protected void showIntroduceDialog() {
        // A SHOW_INTRODUCE flag in the app's default shared preferences is set right after the
        // guide starts, so the guide opens only while that flag is unset.
        if (!PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).getBoolean("SHOW_INTRODUCE", false)) {
            Intent intent = new Intent(mActivity, De5gIntroduceDialogActivity.class);
            startActivity(intent);
            PreferenceManager.getDefaultSharedPreferences(getBaseActivity()).edit().putBoolean("SHOW_INTRODUCE", true).apply();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eco_action_more) {
            BigdataManager.getInstance().sendOperate("ROBOT_MORE");
            Intent i = new Intent();
            // The device is passed under "data", the key De5gMoreActivity's own screens also use
            // for it.
            i.putExtra("data", ((Deebot930CleanActivity)getActivity()).device);
            i.putExtra("goto_filmware", false);
            i.setClass(getActivity(), De5gMoreActivity.class);
            // 进入机器设置界面
            startActivity(i);
        } else {
            super.onClick(v);
        }
    }


}
