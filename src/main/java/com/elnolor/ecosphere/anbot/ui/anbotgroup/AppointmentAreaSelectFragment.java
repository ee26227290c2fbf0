/*
 * Shows a full-size map on which the user picks areas for an appointment, then returns the picked
 * areas to the calling activity. onActivityCreated binds a new CleanMapData to a new EcoDeebotMap
 * and puts the map in the layout. It then starts a handler poll that repeats every 500 ms until
 * the map data is complete, and at that point restores the area ids passed in the activity intent
 * under "areas". While the data loads, device responses and map changes are fed into the same
 * CleanMapData. Confirm returns the map's selected AreaPoints under "data" with RESULT_OK and
 * finishes the activity; back finishes without setting a result.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.ecosphere.view.EcoDeebotMap;
import com.elnolor.lib_iot_client.robot.MapInfo;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAreaSelectFragment extends GroupBaseFragment implements View.OnClickListener {

    private EcoDeebotMap mDeebotMap;
    private RelativeLayout rrMapLayout;
    private CleanMapData cleanMapData;
    private int mapInfoType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When there are no arguments, mapInfoType stays 0, so the handler takes its non-2
            // readiness path.
            mapInfoType = (int) getArguments().get("mapInfoType");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cleanMapData = new CleanMapData(getActivity());

        mDeebotMap = new EcoDeebotMap(getBaseActivity());
        // The data and the view are linked both ways: the data knows its view, and the view reads
        // from the data.
        cleanMapData.setMapView(mDeebotMap);
        cleanMapData.setMapInfoType(mapInfoType);
        mDeebotMap.setCanselectArea(true);
        mDeebotMap.setAppointMode(true);
        mDeebotMap.setMapData(cleanMapData);

        rrMapLayout = (RelativeLayout) findViewById(R.id.rrMapLayout);
        // Index 0 makes the map the first child, so it is drawn beneath the buttons already
        // declared in the layout.
        rrMapLayout.addView(mDeebotMap, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.back_to_small).setOnClickListener(this);
        findViewById(R.id.confirm_select).setOnClickListener(this);

        // Keeps the confirm button in step with the live selection: it is hidden when nothing is
        // selected.
        mDeebotMap.addSelectAreaLister(new DeebotGridMap.SelectAreaLister() {

            @Override
            public void getCount(List<Integer> selectAreas) {
                if (selectAreas == null || selectAreas.size() == 0) {
                    findViewById(R.id.confirm_select).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.confirm_select).setVisibility(View.VISIBLE);
                }
            }
        });

        // The map's own selection is restored only later by the poll, so the initial visibility
        // comes from the preselected ids in the intent.
        findViewById(R.id.confirm_select).setVisibility(View.INVISIBLE);

        selectTempList = getActivity().getIntent().getIntegerArrayListExtra("areas");
        if (selectTempList != null && selectTempList.size() > 0) {
            findViewById(R.id.confirm_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.confirm_select).setVisibility(View.INVISIBLE);
        }

        // Starts the readiness poll; each run either reschedules itself or restores the selection
        // once.
        handler.sendEmptyMessage(1);

        // checkMapData is called only when mapInfoType is 2.
        if (mapInfoType == 2) {
            cleanMapData.checkMapData();
        }
    }

    private ArrayList<Integer> selectTempList;
    /**
     * The handler binds to the looper of the thread that creates the fragment, and it polls
     * through message 1.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // After onDestroyView clears mDeebotMap, a pending message ends the chain instead
                // of rescheduling.
                if (mDeebotMap == null) {
                    return;
                }

                // For type 2, readiness means map3Received only. For other types it needs pathNum
                // > 0, at least pathNum keys in pointMap, and map3Received. Example: pathNum 3
                // with 2 keys, so the poll retries in 500 ms.
                if (mapInfoType == 2) {

                    if (!cleanMapData.map3Received) {
                        System.out.println("sendEmptyMessageDelayed 300 2");
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        // Drops any other queued poll so the selection is restored once.
                        handler.removeMessages(1);
                        System.out.println("removeMessages 300 2");
                        refreshSelectAreas(selectTempList);
                    }

                } else {

                    if (cleanMapData.getPathNum() == 0) {

                        System.out.println("sendEmptyMessageDelayed 300");
                        handler.sendEmptyMessageDelayed(1, 500);

                    } else {

                        if ((cleanMapData.getpointMap().keySet().size() >= cleanMapData.getPathNum()) && cleanMapData.map3Received) {

                            handler.removeMessages(1);
                            System.out.println("removeMessages 300");

                            refreshSelectAreas(selectTempList);

                        } else {
                            System.out.println("sendEmptyMessageDelayed 300");
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the poll before the view goes away.
        handler.removeMessages(1);
        mDeebotMap = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_small:
                getActivity().finish();
                break;

            case R.id.confirm_select:
                bundleDataToFrom();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the selection before leaving appoint and select mode, then hands it back to the
     * caller.
     */
    public void bundleDataToFrom() {

        ArrayList<AreaPoint> areaSelected = mDeebotMap.getAreaSelected();
        mDeebotMap.setAppointMode(false);
        mDeebotMap.setCanselectArea(false);

        Intent intent = new Intent();

        intent.putParcelableArrayListExtra("data", areaSelected);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void refreshSelectAreas(ArrayList<Integer> areas) {

        // A null or empty list leaves the map's selection untouched; postInvalidate asks for a
        // redraw.
        if (areas != null && areas.size() > 0) {
            mDeebotMap.resetSelectArea(areas);
            mDeebotMap.postInvalidate();
        }
    }

    @Override
    public void onMapChange(MapInfo mapInfo) {

        LogUtil.d("EcoClean95Map", "receive onMapChange called");

        cleanMapData.setMapInfo(mapInfo);
    }
    @Override
    public void onReceiveData(ResponseXmlData responseData) {
        super.onReceiveData(responseData);


        // A response can arrive before onActivityCreated has built cleanMapData.
        if (cleanMapData != null) {
            cleanMapData.onReceive(responseData);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appointment_area_select_control;
    }
}
