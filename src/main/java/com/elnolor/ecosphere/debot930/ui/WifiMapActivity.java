/*
 * Loads one map of type MapType.ST from the robot and draws it in a grid map view that fills the
 * deebot_map_layout frame. A progress dialog shows from the start of the request until the map
 * data has been processed or the request has failed. The result goes into the shared cleanMapData
 * object, and MapDataTask then works on that object together with the map view. onDestroy empties
 * the wiFiMaps collection held by the same object.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.MapDataTask;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.MapType;

public class WifiMapActivity  extends Deebot930BaseActivity implements View.OnClickListener {

    FrameLayout deebotLayout ;
    Clean930MapData cleanMapData;
    protected EcoCleanGridMap deebotMap;
    private ECOActionBar mECOActionBar;
    
    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        
        mECOActionBar = (ECOActionBar) super.findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.wifi_map_name));
        
        cleanMapData =new Clean930MapData(this);
        deebotMap = new EcoCleanGridMap(this);
        // The view is bound to the same cleanMapData instance that the refresh callback fills
        // later, so the data set here reaches the drawing.
        deebotMap.setMapData(cleanMapData);
        deebotMap.canChange = false;
        deebotLayout  =(FrameLayout) this.findViewById(R.id.deebot_map_layout);
        deebotLayout.addView(deebotMap, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      
        mECOActionBar.setLeftImage(R.drawable.back_dark2,this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);
        // The progress dialog is dismissed from the MapDataTask callback, after the map data
        // has been processed, or when the refresh request fails.
        AnimationDialog.getInstance().showProgress(this);
        // The request is asynchronous and both callbacks dismiss the dialog. A path that skipped
        // cancle would leave the progress dialog on screen.
        dr930DeviceManager.robot.RefreshMap(MapType.ST, new EcoRobotResponseListener<MapInfo>() {

            @Override
            public void onResult(MapInfo result) {
                cleanMapData.setMapInfo(result);
                // The dialog closes only in dataCallback, once MapDataTask has finished with
                // cleanMapData and deebotMap, not as soon as the raw MapInfo arrives.
                new MapDataTask(cleanMapData,deebotMap,new MapDataTask.DadaProcuceListener() {
                    
                    @Override
                    public void dataCallback() {
                        AnimationDialog.getInstance().cancle(WifiMapActivity.this);
                    }
                }).execute();
            }

            @Override
            public void onErr(int err, String errStr) {
                AnimationDialog.getInstance().cancle(WifiMapActivity.this);
                // Every error code and message gets the same timeout toast.
                Toast.makeText(WifiMapActivity.this, getString(R.string.get_data_timeout), Toast.LENGTH_SHORT).show();
            }
        });
    
    
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // This id comes from com.example.ecosphere.R, not the intl R used elsewhere. The back
        // image is wired to this listener through setLeftImage.
        case com.example.ecosphere.R.id.back:
            finish();
            break;
        
        }
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and assumes cleanMapData was created in
        // onAfterActivityCreate.
        cleanMapData.wiFiMaps.clear();
    }

    @Override
    protected int getLayoutId() {
       
        return R.layout.wifi_map;
    }
    
}
