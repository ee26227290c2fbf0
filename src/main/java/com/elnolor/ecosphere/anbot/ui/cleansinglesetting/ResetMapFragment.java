/*
 * Screen that rebuilds the robot's map after the user confirms. The button is enabled from the
 * local map data when the map info type is 2; otherwise it is enabled from the NOMAP preference
 * and the robot's current work type. Confirming sends a command document built with code 28 and
 * "all", clears the local map data if the host activity supplied it, and returns past the
 * "cleanMap" back-stack entry.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.ui.UnibotCleanActivity;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

public class ResetMapFragment extends GroupBaseFragment implements View.OnClickListener {

    private Button reset_consumables;
    private AlertDialog.Builder aBuilder;
    private CleanMapData cleanMapData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only when hosted by UnibotCleanActivity; in any other host it stays null and every
        // later use is skipped.
        if (getActivity() instanceof UnibotCleanActivity)
            cleanMapData = ((UnibotCleanActivity) getActivity()).getCleanMapData();
        mActionBar.setTitle(R.string.reset_map);
        mActionBar.setTitleColor(getResources().getColor(R.color.titlecolor));
        mActionBar.setLeftImage(R.drawable.button_back_selector, this);
        mActionBar.setTitleStyleBold(true);
        reset_consumables = (Button) findViewById(R.id.reset_consumables);
        reset_consumables.setOnClickListener(this);
        aBuilder = new AlertDialog.Builder(getBaseActivity());
        aBuilder.setTitle(getResources().getString(R.string.tips));
        aBuilder.setMessage(getResources().getString(R.string.rebuild_map));
        // Order on confirm: the device command goes out first, then the local map is cleared, then
        // the fragment stack is popped.
        aBuilder.setPositiveButton(getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceInfoDocument deviceInfoDocument = new DeviceInfoDocument("", 28, "all");
                sendCommand(deviceInfoDocument.doc);
                if (cleanMapData != null)
                    cleanMapData.resetMap();
                // 1: pop inclusive of the "cleanMap" entry
                getBaseActivity().getSupportFragmentManager().popBackStack("cleanMap", 1);
            }
        });
        // A null listener makes "no" simply close the dialog. aBuilder.show() in onClick builds a
        // new dialog from this builder on each tap.
        aBuilder.setNegativeButton(getResources().getString(R.string.str_no), null).create();
        // For map type 2, the button follows whether local map data exists.
        if (cleanMapData != null && cleanMapData.getMapInfoType() == 2) {
            if (!cleanMapData.isHasData()) {
                reset_consumables.setEnabled(false);
            } else {
                reset_consumables.setEnabled(true);
            }
        } else {
            String workRunname = atombotManager.getCurrentType();
            String noMap = GlobalApplication.instance().getPreference("NOMAP");
            // Each contains call is against a one-character string, so "1" or "2" for NOMAP
            // disables the button. An exploring work type disables it whatever NOMAP holds; e.g.
            // NOMAP "0" with "ExploreAuto" stays disabled. Needs a non-null preference value,
            // because contains rejects null.
            if ("1".contains(noMap) || "2".contains(noMap) || "ExploreAuto".equals(workRunname) || "ExplorePause".equals(workRunname)) {
                reset_consumables.setEnabled(false);
            } else {
                reset_consumables.setEnabled(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow set as the action bar's left image delegates to the activity's back
            // handling.
            case com.example.ecosphere.R.id.back:
                getBaseActivity().onBackPressed();
                break;
            case R.id.reset_consumables:
                aBuilder.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_map;
    }

}
