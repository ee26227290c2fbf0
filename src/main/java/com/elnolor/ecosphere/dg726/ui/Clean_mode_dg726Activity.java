/*
 * Shows a device's work mode as a switch image and toggles it between CleanMode.RANDOM and
 * CleanMode.PLAN. On creation it finds the device from the "jid" intent extra and asks the robot
 * for its current mode. It then sets the image, the local flag and the static
 * Controller_dg726Activity.suiJi_guiHua to match. Each click requests the opposite mode and
 * updates the same three values only when the robot confirms the change.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.CleanMode;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class Clean_mode_dg726Activity extends BaseFragmentActivity {
    private static final String TAG = "Clean_mode_dg726Activity";
    private Context context;
    private ImageView img_kaiGuan;
    /**
     * The flag starts false, so a click before the mode query answers requests PLAN.
     */
    private boolean is_suiJi_guiHua=false;
    private CommonDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
      setContentView(R.layout.clean_mode_dg726);
        img_kaiGuan= findViewById(R.id.img_kaiGuan);
        img_kaiGuan.setOnClickListener(new img_kaiGuan_Listener());
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        // With no device found, the screen closes before the mode query can run on a null
        // reference.
        if(mDevice==null){
            this.finish();
            return;
        }
         mDevice.getmRobot().GetWorkMode(new EcoRobotResponseListener<CleanMode>() {
            @Override
            public void onResult(CleanMode mCleanMode) {
                // Only RANDOM and PLAN change anything here. Any other mode leaves the image and
                // both flags as they were.
                if (mCleanMode == CleanMode.RANDOM) {
                    Controller_dg726Activity.suiJi_guiHua=0;
                    is_suiJi_guiHua=false;
                    img_kaiGuan.setBackgroundResource(R.drawable.dg726_guanbi);

                } else if (mCleanMode == CleanMode.PLAN) {
                    Controller_dg726Activity.suiJi_guiHua=1;
                    is_suiJi_guiHua=true;
                    img_kaiGuan.setBackgroundResource(R.drawable.dg726_dakai);
                }
            }

            @Override
            public void onErr(int errorCode, String errorMsg) {
                // A failed query sets the shared value to 1000, leaves the local flag and the
                // image unchanged, and shows a long toast.
                Controller_dg726Activity.suiJi_guiHua=1000;
                Toast.makeText(context, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                Log.i(TAG,"i---->"+errorCode+"     s---->"+errorMsg);
            }
        });

    }

    public void back(View v){
        finish();
        // This is called right after finish so it applies to this close: the screen slides out to
        // the right, and 0 gives the incoming screen no animation.
        overridePendingTransition(0,android.R.anim.slide_out_right);
    }






    class img_kaiGuan_Listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The mode requested depends on the local flag, not on the image. The flag, the shared
            // value and the image change only in onResult, so a failed request keeps the old mode
            // on screen and only shows a toast.
            if(!is_suiJi_guiHua){
                mDevice.getmRobot().SetWorkMode(CleanMode.PLAN, new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object s) {
                        Controller_dg726Activity.suiJi_guiHua=1;
                        is_suiJi_guiHua=true;
                        img_kaiGuan.setBackgroundResource(R.drawable.dg726_dakai);

                    }

                    @Override
                    public void onErr(int errorCode, String errorMsg) {
                        Toast.makeText(context, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                mDevice.getmRobot().SetWorkMode(CleanMode.RANDOM, new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object s) {
                        Controller_dg726Activity.suiJi_guiHua=0;
                        is_suiJi_guiHua=false;
                        img_kaiGuan.setBackgroundResource(R.drawable.dg726_guanbi);

                    }

                    @Override
                    public void onErr(int errorCode, String errorMsg) {
                        Toast.makeText(context, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }
}
