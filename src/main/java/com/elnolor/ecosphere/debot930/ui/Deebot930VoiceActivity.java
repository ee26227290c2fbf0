package com.elnolor.ecosphere.debot930.ui;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.lib_iot_client.robot.Language;

/**
 * Hosts the voice switch (Deebot930VoiceFragment) and the voice language list
 * (ChooseLanguageFragment), which share the chosen language through languageString.
 */
public class Deebot930VoiceActivity extends Deebot930BaseActivity {

    public Language languageString;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        FragmentTransferControl.openFragment(this, "Deebot930VoiceFragment", new Deebot930VoiceFragment());
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }
}
