/*
 * Shows the robot's map full screen in landscape so the user can tick cleaning areas for an
 * appointment. On creation it builds a new EcoCleanGridMap on the shared CleanAppointmentActivity
 * and binds it to the activity's cleanMapData. It then asks the robot for the map: the reply is
 * stored, area data is fetched if none is known yet, and a MapDataTask prepares the data before
 * area selection is switched on. Saving writes the ticked area ids into cleanMapData and only
 * signals the target fragment, so the ids travel through that shared object and not through the
 * Intent. Leaving by either button restores portrait and clears the window flags set here.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.debot930.bean.IOTAreaPoint;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.purifier3.AnimationDialog;
import com.elnolor.ecosphere.tool.MapDataTask;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.MapSet;

import java.util.ArrayList;

public class AreaSelectFragment extends Deebot930BaseFragment implements View.OnClickListener {
    private CleanAppointmentActivity mActivity;
    private ImageView backImage;
    private ImageView saveImage;
    private FrameLayout deebotLayout;

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        mActivity = (CleanAppointmentActivity) getActivity();
        // Keep-screen-on, fullscreen and landscape are set together here and cleared together in
        // onClick and in the activity's back-key handling, so any flag added here must also be
        // cleared in those places.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        deebotLayout = (FrameLayout) findViewById(R.id.deebot_map_layout);
        // The map view is kept on the activity, so getDeebotErea and the callbacks below redraw
        // this same instance; the -1, -1 in addView are MATCH_PARENT for width and height.
        mActivity.mDeebotMap = new EcoCleanGridMap(mActivity);
        deebotLayout.addView(mActivity.mDeebotMap, -1, -1);

        mActivity.cleanMapData.isEreaUpdateName = false;
        mActivity.cleanMapData.setLandscape(true);
        
        mActivity.mDeebotMap.setMapData(mActivity.cleanMapData);
        backImage = (ImageView) findViewById(R.id.back_to_small);
        backImage.setOnClickListener(this);
        saveImage = (ImageView) findViewById(R.id.save_right_ok);
        saveImage.setOnClickListener(this);
        // The progress dialog is cancelled from the map data callback or on a refresh error below.
        AnimationDialog.getInstance().showProgress(mActivity);
        mActivity.dr930DeviceManager.robot.RefreshMap(new EcoRobotResponseListener<MapInfo>() {

            @Override
            public void onResult(MapInfo result) {
                mActivity.cleanMapData.setMapInfo(result);
                // Areas are fetched separately only when the map reply leaves vAreaList null or
                // empty. That fetch runs alongside the MapDataTask below and redraws the map when
                // its own reply arrives.
                if (mActivity.cleanMapData.vAreaList == null || mActivity.cleanMapData.vAreaList.size() == 0) {
                    getDeebotErea();
                }
                MapDataTask mapDataTask = new MapDataTask(mActivity.cleanMapData, mActivity.mDeebotMap, new MapDataTask.DadaProcuceListener() {
                    
                    @Override
                    public void dataCallback() {
                        Log.i("EcoClean930Map", "land map callback()");
                        AnimationDialog.getInstance().cancle(mActivity);
                        // Area selection is switched on and the global name-update flag cleared
                        // 300 ms after processing finishes. postInvalidate then requests the
                        // redraw, and it may be called from any thread.
                        deebotLayout.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                mActivity.mDeebotMap.isSelectArea = true;
                                GlobalVariables.is_quyu_updata_name = false;
                                mActivity.mDeebotMap.postInvalidate();
                            }
                        }, 300);
                    }
                });
                mapDataTask.execute();
            }

            @Override
            public void onErr(int arg0, String arg1) {
                AnimationDialog.getInstance().cancle(mActivity);
            }
        });
    }

    /**
     * Failures are ignored, and the area data stays as it was.
     */
    private void getDeebotErea() { // 获取deebot的清扫区域
        mActivity.dr930DeviceManager.robot.RefreshSpotArea(new EcoRobotResponseListener<MapSet>() {

            @Override
            public void onResult(MapSet result) {
                mActivity.cleanMapData.setEreaMapSet(result);
                mActivity.mDeebotMap.postInvalidate();
            }

            @Override
            public void onErr(int arg0, String arg1) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_to_small:
            mActivity.getSupportFragmentManager().popBackStack();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            break;
        case R.id.save_right_ok:
            ArrayList<Integer> idList = new ArrayList<Integer>();
            // Ids are collected in vAreaList order from the points flagged selected, so vAreaList
            // must be non-null here. For example, areas with ids 4, 7 and 9 with 4 and 9 ticked
            // give mids [4, 9], and none ticked gives an empty array.
            for (IOTAreaPoint point : mActivity.cleanMapData.vAreaList) {
                if (point.isSelect()) {
                    idList.add(point.getMapId());
                }
            }
            // The boxed list is copied to an Integer array and then unboxed one element at a time
            // into the int array that setMids takes.
            Integer[] ds = new Integer[idList.size()];
            int[] d = new int[idList.size()];
            idList.toArray(ds);
            for (int i = 0; i < ds.length; i++) {
                d[i] = ds[i];
            }
            mActivity.cleanMapData.setMids(d);
            // request code 2: area selection result
            getTargetFragment().onActivityResult(AddAppointmentFrament.RESULTCODE__CHOOSE_EREASELECTED, 0, new Intent());
            getActivity().getSupportFragmentManager().popBackStack();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            break;
        default:
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deebot_erea_select_layout;
    }

}
