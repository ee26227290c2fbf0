/*
 * Lets the user rename the robot and sends the new name to the cloud. onAfterActivityCreate fills
 * in the current nickname, keeps the save button disabled while the field is empty and blocks
 * emoji and symbol input; onClick checks the text, looks up the IOT client and device info by the
 * device's name, and sends the update. On success the local device copy takes the new nickname and
 * is broadcast as ACTION_FROM_NICKNAMECHANGE, which MoreActivity's receiver uses to replace its
 * device, and then this screen closes.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class RobotNickNameActivity extends Deebot930BaseActivity implements View.OnClickListener{

    private ClearEditText editText;
    private ECOActionBar mECOActionBar;
    private ImageButton tvSave;


    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        editText = (ClearEditText) findViewById(R.id.edit_nickname);
        editText.setHint(R.string.dr930);
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.random_deebot_rename));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        // The save button gets the id save and this listener, so both its click and the back
        // image's click land in onClick.
        mECOActionBar.addRightButton(R.drawable.fangdarao_queren, R.id.save, this);
        mECOActionBar.setTitleStyleBold(true);
        tvSave = (ImageButton)mECOActionBar.findViewById(R.id.save);
        // Save starts disabled; because the prefill below runs before the watcher is attached, an
        // existing nickname leaves it disabled until the user edits the text.
        disableSave();
        if (device != null && device.getPrivateData() != null && device.getPrivateData().getNickName() != null
                && device.getPrivateData().getNickName().length() > 0) {
            editText.setText(device.getPrivateData().getNickName());
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The enabled state tracks only emptiness, so a name made of spaces enables save
                // and is then refused by the trim check in onClick.
                if(s.length() == 0){
                    disableSave();
                }else {
                    enableSave();
                    editText.setTextColor(getResources().getColor(R.color.title_color));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int index = start; index < end; index++) {
                    int type = Character.getType(source.charAt(index));// 代理字符和其他符号(如表情)不允许输入
                    if (type == Character.SURROGATE
                            || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces the field's filter array, leaving this one as the only filter.
        editText.setFilters(new InputFilter[]{inputFilter});
        editText.requestFocus();// 获得焦点，弹出光标
    }

    private void enableSave(){
        tvSave.setEnabled(true);
        tvSave.setImageResource(R.drawable.marvel_ok);
    }

    private void disableSave(){
        tvSave.setEnabled(false);
        tvSave.setImageResource(R.drawable.marvel_no);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.save) {
            final String string = editText.getText().toString();
            // Whitespace-only names are refused, but a name that passes is sent untrimmed.
            if(string.trim().length() == 0){
                Toast.makeText(this, R.string.hint_empty_name, Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit counts UTF-16 chars of the untrimmed text: 32 passes, 33 is refused with a
            // toast.
            if(string.length() > 32){
                Toast.makeText(this, R.string.hint_modify_nickname, Toast.LENGTH_SHORT).show();
                return;
            }
            // The progress dialog is shown before the lookups, so each early return below has to
            // cancel it.
            AnimationDialog.getInstance().showProgress(this);
            // A device with a non-empty jid is required; otherwise saving stops with only a log
            // line and no message to the user.
            if(device==null || device.getPrivateData() == null || device.getPrivateData().getJid() == null
                    || device.getPrivateData().getJid().length() == 0){
                Log.d(TAG, "There is no invalid jid!!!");
                AnimationDialog.getInstance().cancle(this);
                return;
            }
            String jid = device.getPrivateData().getJid();
            String[] splits = jid.split("@");
            if(splits==null || splits.length==0){
                Log.d(TAG, "sn is not parsed from jid!!! ");
                AnimationDialog.getInstance().cancle(this);
                return ;
            }

            final String sn = splits[0];

            // Client and device info are both looked up by the device's name; without a client the
            // save stops silently.
            final IOTClient client = dr930DeviceManager.getClient(device.getPrivateData().getName());
            IOTDeviceInfo deviceInfo = dr930DeviceManager.getDeviceInfo(device.getPrivateData().getName());

            if (client == null) {
                AnimationDialog.getInstance().cancle(this);
                return ;
            }



            final String newNickname = editText.getText().toString();
            // Sends deviceInfo's sn and device type along with the field text read again at this
            // point.
            client.UpdateOrAddDeviceToCloud(deviceInfo.sn, deviceInfo.iotDeviceType, newNickname, new EcoRobotResponseListener<Object>() {
                @Override
                    public void onResult(Object o) {
                    BigdataManager.getInstance().sendOperate("ROBOT_RENAME");
                    AnimationDialog.getInstance().cancle(RobotNickNameActivity.this);
                    Toast.makeText(RobotNickNameActivity.this, getString(R.string.dr930_rename_success), Toast.LENGTH_LONG).show();
                    // The local copy changes only after the cloud confirms; the whole Device is
                    // then broadcast so MoreActivity can swap in the renamed copy, and finish
                    // closes this screen.
                    device.getPrivateData().setNickName(newNickname);
                    Intent intent = new Intent("ACTION_FROM_NICKNAMECHANGE");
                    intent.putExtra("device",device);
                    RobotNickNameActivity.this.sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onErr(int i, String s) {
                    // On failure the dialog is dismissed and the screen stays open with the typed
                    // name, so the user can try again.
                    AnimationDialog.getInstance().cancle(RobotNickNameActivity.this);
                    Toast.makeText(RobotNickNameActivity.this, getString(R.string.data_commit_error), Toast.LENGTH_LONG).show();
                }
            });

        }else if(v.getId() == com.example.ecosphere.R.id.back){
            // Back closes the screen without saving the typed text.
            finish();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_robot_nickname;
    }
}
