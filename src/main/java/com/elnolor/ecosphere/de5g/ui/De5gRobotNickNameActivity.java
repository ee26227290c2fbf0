/*
 * Rename screen for this robot model. It changes the field hint to the model's default name and
 * replaces the save handling. A name must not be blank and must be at most 32 characters. It is
 * then sent with SetDeviceNick, using the client and device info found by the robot's sn. On
 * success it updates the local device, broadcasts ACTION_FROM_NICKNAMECHANGE with the device, and
 * finishes. Missing data or a failed request only closes the progress dialog.
 */
package com.elnolor.ecosphere.de5g.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.ui.RobotNickNameActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class De5gRobotNickNameActivity extends RobotNickNameActivity{

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        ((ClearEditText) findViewById(R.id.edit_nickname)).setHint(R.string.deebot_de5g);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {

            ClearEditText editText = (ClearEditText) findViewById(R.id.edit_nickname);
            String editStr = editText.getText().toString();
            // Names made only of whitespace are rejected, but the name saved later is the
            // untrimmed text.
            if(editStr.trim().length() == 0){
                Toast.makeText(this,R.string.hint_empty_name,Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit counts the untrimmed text, so 30 letters plus 3 spaces (33 characters) is
            // rejected.
            if (editStr.length()>32) {
                Toast.makeText(this,R.string.hint_modify_nickname,Toast.LENGTH_SHORT).show();
                return;
            }

            // The progress dialog opens before the lookups, so each early return below must cancel
            // it.
            AnimationDialog.getInstance().showProgress(this);

            if (device==null || device.getPrivateData()==null) {
                Log.d(TAG, "There is no invalid jid!!!");
                AnimationDialog.getInstance().cancle(this);
                return;
            }

            // The sn used for the lookups comes from the private data's name.
            String sn = device.getPrivateData().getName();
            if (TextUtils.isEmpty(sn)) {
                Log.d(TAG, "sn is not parsed from jid!!! ");
                AnimationDialog.getInstance().cancle(this);
                return;
            }

            IOTClient client = dr930DeviceManager.getClient(sn);
            IOTDeviceInfo iotDeviceInfo = dr930DeviceManager.getDeviceInfo(sn);
            // The request is aborted only when no client is found for this sn.
            if (client == null) {
                AnimationDialog.getInstance().cancle(this);
                return;
            }
            // The text is read again into a final variable so the callback can store the same
            // value.
            final String newNickname = editText.getText().toString();
            client.SetDeviceNick(iotDeviceInfo.sn, iotDeviceInfo.iotDeviceType.getCls(), newNickname, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object result) {
                    BigdataManager.getInstance().sendOperate("ROBOT_RENAME");
                    AnimationDialog.getInstance().cancle(De5gRobotNickNameActivity.this);
                    Toast.makeText(
                            De5gRobotNickNameActivity.this,
                            De5gRobotNickNameActivity.this.getString(R.string.dr930_rename_success),
                            Toast.LENGTH_LONG).show();
                    // The local device is updated before the broadcast so receivers get the new
                    // nickname in the device they are sent.
                    device.getPrivateData().setNickName(newNickname);
                    Intent intent=new Intent("ACTION_FROM_NICKNAMECHANGE");
                    intent.putExtra("device", device);
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onErr(int what, String reason) {
                    // On failure only the dialog closes, with no message, and the screen stays
                    // open for another try.
                    AnimationDialog.getInstance().cancle(De5gRobotNickNameActivity.this);
                }
            });
        } else if(v.getId() == com.example.ecosphere.R.id.back){
            finish();
        }
    }
}
