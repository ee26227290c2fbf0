/*
 * Lets the user pick the robot's voice language and apply it. On creation it sets up the action
 * bar with back and confirm buttons, then asks the robot for its languages behind a progress
 * dialog; the list adapter is created only when that reply arrives. Tapping a row stores that
 * entry's language in Deebot930VoiceActivity.languageString, and each row shows a check mark when
 * its language name matches that value. Confirm sends the language with SetActiveLanguage, then
 * pops on success or shows a toast on failure. Back pops without sending anything.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.DeviceLanguageConfig;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class ChooseLanguageFragment extends Deebot930BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    ChooseLanguageAdapter chooseLanguageAdapter;
    private ListView listView;
    private Deebot930VoiceActivity mActivity;
    private ArrayList<DeviceLanguageConfig> deviceLanguageList;
    private ECOActionBar mECOActionBar;

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        mActivity = (Deebot930VoiceActivity) getActivity();
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);

        mECOActionBar.setTitle(getActivity().getString(R.string.deebot_voice));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);
        mECOActionBar.addRightButton(R.drawable.fangdarao_queren, R.id.ok_btn, this);
        listView = (ListView) findViewById(R.id.pur_listview);
        listView.setOnItemClickListener(this);
        getLanguageList();
    }

    /**
     * Until onResult runs, deviceLanguageList and the adapter stay null and the list shows no
     * rows. After an error they stay that way, so nothing can be picked.
     */
    private void getLanguageList() {
        AnimationDialog.getInstance().showProgress(mActivity);
        mActivity.dr930DeviceManager.robot.GetLanguages(new EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>>() {

            @Override
            public void onResult(ArrayList<DeviceLanguageConfig> result) {
                AnimationDialog.getInstance().cancle(mActivity);
                deviceLanguageList = result;
                chooseLanguageAdapter = new ChooseLanguageAdapter();
                listView.setAdapter(chooseLanguageAdapter);
                chooseLanguageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErr(int arg0, String arg1) {
                AnimationDialog.getInstance().cancle(mActivity);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is kept on the activity rather than on this fragment, so it outlives a back
        // press even when it was never confirmed.
        mActivity.languageString = deviceLanguageList.get(position).language;
        chooseLanguageAdapter.notifyDataSetChanged();
    }

    public class ChooseLanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceLanguageList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceLanguageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contactView = LayoutInflater.from(mActivity).inflate(R.layout.purify3_item_layout, null);
            TextView itemtext = (TextView) contactView.findViewById(R.id.more_text);
            ImageView chooseImage = (ImageView) contactView.findViewById(R.id.chooseImage);
            String languageName = deviceLanguageList.get(position).language.getLanguageName();
            itemtext.setText(languageName);
            // Rows are matched by language name rather than by object, so a language set on the
            // activity before this list loaded is still marked if its name equals a row's; a null
            // selection marks no row.
            if (mActivity.languageString != null && languageName.equals(mActivity.languageString.getLanguageName())) {
                chooseImage.setVisibility(View.VISIBLE);
            } else {
                chooseImage.setVisibility(View.GONE);
            }
            return contactView;
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.example.ecosphere.R.id.back) {
            mActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        switch (view.getId()) {
        case R.id.ok_btn:
            saveLaugue();
            break;

        default:
            break;
        }
    }

    private void saveLaugue() {
        // The operation event is logged on every confirm tap, including taps made with nothing
        // chosen.
        BigdataManager.getInstance().sendOperate("ROBOT_VOICE_SELECT");
        // With no language chosen, confirm does nothing more: no dialog appears and the fragment
        // stays open.
        if (mActivity.languageString != null) {
            AnimationDialog.getInstance().showProgress(mActivity);
            mActivity.dr930DeviceManager.robot.SetActiveLanguage(mActivity.languageString, new EcoRobotResponseListener<Object>() {

                @Override
                public void onResult(Object arg0) {
                    AnimationDialog.getInstance().cancle(mActivity);
                    // The fragment is popped only after the robot accepts the language, so a
                    // failure leaves the user on this screen to try again.
                    mActivity.getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onErr(int errerCode, String errorMessage) {
                    AnimationDialog.getInstance().cancle(mActivity);
                    Toast.makeText(mActivity, getString(R.string.data_commit_error), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choose_language_layout;
    }
}
