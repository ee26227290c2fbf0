/*
 * Shows and changes the robot's voice prompt setting and opens the language chooser. On creation
 * it asks the robot for its silent-mode state, treats voice as the inverse of silent, and fetches
 * the active language only while voice is on. The switch image sends the opposite silent state,
 * and only after the robot confirms does it flip the local flag and update the UI. Leaving through
 * the back button hands the final on/off state back to the hosting activity as a result extra.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Language;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class Deebot930VoiceFragment extends Deebot930BaseFragment implements View.OnClickListener {
    private static final String tag = Deebot930VoiceFragment.class.getName();
    private ImageView switchImg; // 开关
    /**
     * Local view of the voice setting, the inverse of the robot's silent switch; it starts false
     * until the first read returns.
     */
    private boolean isOpenDeebotVoice = false;
    private RelativeLayout chooseLanguageLayout;
    private DR930Manager dr930DeviceManager;
    private Deebot930VoiceActivity mActivity;
    private ECOActionBar mECOActionBar;
    private TextView choosedText;
    /**
     * Last language reported by the robot, also copied into the hosting activity.
     */
    private Language currentLanguae;

    /**
     * The manager is borrowed from the hosting activity, so this fragment must be hosted by that
     * activity type or the cast fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (Deebot930VoiceActivity)getActivity();
        dr930DeviceManager = mActivity.dr930DeviceManager;
        mECOActionBar = (ECOActionBar)findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getActivity().getString(R.string.deebot_voice));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        chooseLanguageLayout = (RelativeLayout)findViewById(R.id.choose_language_layout);
        switchImg = (ImageView)findViewById(R.id.img_switch);
        switchImg.setOnClickListener(this);
        chooseLanguageLayout.setOnClickListener(this);
        choosedText = (TextView)findViewById(R.id.choosed_language);
        getDeebotVoice();
    }

    /**
     * The progress dialog shown here is closed on the voice-off branch or on error; on the
     * voice-on branch it stays up until the language request finishes.
     */
    private void getDeebotVoice() {
        AnimationDialog.getInstance().showProgress(mActivity);
        dr930DeviceManager.robot.GetOnOff(SwitchType.SILENT, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The robot reports silent mode, so true (silent) means voice is off and false
                // means voice is on.
                isOpenDeebotVoice = !result; // 本地存值与取反
                if (isOpenDeebotVoice) {
                    getDebootLangvage();
                    switchImg.setImageResource(R.drawable.kai);
                    chooseLanguageLayout.setVisibility(View.VISIBLE);
                } else {
                    AnimationDialog.getInstance().cancle(mActivity);
                    switchImg.setImageResource(R.drawable.guan);
                    chooseLanguageLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErr(int code, String err) {
                AnimationDialog.getInstance().cancle(mActivity);
                // getString needs the fragment attached, so the error dialog is skipped if the
                // fragment has already been removed.
                if (isAdded()) {
                    showDialogTip(getString(R.string.network_error), getString(R.string.determine), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming the network error closes the whole screen rather than
                            // retrying.
                            mActivity.finish();
                        }
                    }, null);
                    LogUtil.i(tag, PublicMethodUtil.server_code(code));
                }
            }
        });
    }

    private void getDebootLangvage () {
        // Uses a raw listener, so the result is cast to Language by hand; a result of another type
        // would throw in the cast.
        dr930DeviceManager.robot.GetActiveLanguage(new EcoRobotResponseListener() {
            @Override
            public void onResult(Object result) {
                currentLanguae = (Language)result;
                // Shared with the hosting activity so the language value is available outside this
                // fragment.
                mActivity.languageString = currentLanguae;
                choosedText.setText(currentLanguae.getLanguageName());
                AnimationDialog.getInstance().cancle(mActivity);
            }

            @Override
            public void onErr(int code, String err) {
                AnimationDialog.getInstance().cancle(mActivity);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.debot930_voice_layout;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back id is taken from a different R class than the other ids.
        if (id == com.example.ecosphere.R.id.back) {
            Intent intent = new Intent();
            intent.putExtra("isOpenVoice", isOpenDeebotVoice);
            // The request-code constant is passed as the result code, so the caller must compare
            // against that same value.
            mActivity.setResult(MoreActivity.VOICE_REQUEST_CODE, intent);
            mActivity.finish();
        } else if (id == R.id.img_switch) {
            AnimationDialog.getInstance().showProgress(mActivity);
            // The analytics label names the action about to happen: when voice is currently on,
            // the tap closes it.
            String operate = isOpenDeebotVoice ? "ROBOT_VOICE_CLOSE" : "ROBOT_VOICE_OPEN";
            BigdataManager.getInstance().sendOperate(operate);
            // Passing the current voice flag as the silent value requests the opposite state; for
            // example, voice on (true) sets silent to true, turning voice off.
            dr930DeviceManager.robot.SetOnOff(SwitchType.SILENT, isOpenDeebotVoice, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object result) {
                    AnimationDialog.getInstance().cancle(mActivity);
                    // The flag is flipped only after the robot confirms; on error the switch and
                    // flag keep their old state.
                    isOpenDeebotVoice = !isOpenDeebotVoice;
                    if (isOpenDeebotVoice) {
                        switchImg.setImageResource(R.drawable.kai);
                        chooseLanguageLayout.setVisibility(View.VISIBLE);
                        // Here the progress dialog is already closed, so the language fetch runs
                        // with no spinner.
                        getDebootLangvage();
                    } else {
                        switchImg.setImageResource(R.drawable.guan);
                        chooseLanguageLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErr(int code, String err) {
                    AnimationDialog.getInstance().cancle(mActivity);
                }
            });
        } else if (id == R.id.choose_language_layout) {
            ChooseLanguageFragment chooseLanguageFragment = new ChooseLanguageFragment();
            FragmentTransferControl.openFragment(mActivity,"ChooseLanguageFragment", chooseLanguageFragment);
        }
    }
}
