/*
 * Shows a reset-map screen with one button, which is enabled only when the host activity's map
 * data reports at least one path. Pressing the button opens a confirmation dialog that is built in
 * onActivityCreated. Confirming sends device command 28 with the argument "all", pops the fragment
 * back stack through the "cleanMap" entry and sets the host activity's schedSize to zero. The
 * action-bar back image and the reset button share one click handler that dispatches on the view
 * id.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.MovingCleanMapData;
import com.elnolor.ecosphere.anbot.unibot.ui.UnibotRobotCleanActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

public class ResetMapFragment extends GroupBaseFragment implements View.OnClickListener {
    private Button button;
    private AlertDialog.Builder aBuilder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar.setTitle(R.string.reset_map);
        mActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        button = (Button) findViewById(R.id.reset_consumables);
        button.setOnClickListener(this);
        // Both casts assume the host is a UnibotBaseMapActivity whose map data is a
        // MovingCleanMapData, or they throw; a path count of zero or less disables the button and
        // dims it to half opacity, so a map with no paths cannot be reset from here.
        MovingCleanMapData movingCleanMapData = (MovingCleanMapData) ((UnibotBaseMapActivity) this.getBaseActivity()).getMapData();
        int pathNum = movingCleanMapData.getPathNum();
        if (pathNum <= 0) {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }else {
            button.setEnabled(true);
        }

        // The builder is made once per activity creation and onClick only calls show(), so every
        // press reuses the same title, message and listeners.
        aBuilder=new AlertDialog.Builder(getBaseActivity());
        aBuilder.setTitle(this.getString(R.string.tips));
        aBuilder.setMessage(R.string.create_map_hint);
        aBuilder.setPositiveButton(this.getString(R.string.unibot_affirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceInfoDocument deviceInfoDocument = new DeviceInfoDocument("", 28, "all");
                sendCommand(deviceInfoDocument.doc);
                // pop back to and including the "cleanMap" entry
                getBaseActivity().getSupportFragmentManager().popBackStack("cleanMap", 1);
                if (((UnibotRobotCleanActivity) getBaseActivity()) != null) {
                    ((UnibotRobotCleanActivity) getBaseActivity()).schedSize = 0;
                }
            }
        });
        // The cancel button has no listener, so it only dismisses the dialog; the Dialog returned
        // by create() is not kept, and later shows come from the builder.
        aBuilder.setNegativeButton(this.getString(R.string.cancel),null).create();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (i == R.id.reset_consumables) {
            aBuilder.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_activity_clean_map;
    }
}
