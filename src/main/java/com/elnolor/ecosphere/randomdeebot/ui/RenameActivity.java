/*
 * Lets the user rename one robot and saves the new name to the cloud. onCreate fills the field
 * with the stored nickname and sets a hint from the device type's default name. It keeps the
 * title's right-hand button dimmed until the text is non-empty and differs from the current name.
 * title_right takes the part of the jid before '@' and the realm, checks DN622 names against
 * cached devices, and calls UpdateOrAddDeviceToCloud; on success it stores the nickname locally
 * and closes the screen.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.lib_iot_client.DevicesDiscoveryListener;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class RenameActivity extends BaseFragmentActivity {
    private static final String TAG = "RenameActivity";
    private CommonDevice mDevice;
    private ClearEditText editText;
    /**
     * Nickname shown at creation. It stays null when the stored one is empty or the text "null",
     * which makes any non-empty input count as a change.
     */
    private String currentName;
    private int defaultNameRes;
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_rename);
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        initGetAllDeviceNicknames();
        editText = (ClearEditText) findViewById(R.id.edit_nickname);
        tvRight = (TextView) findViewById(com.example.ecosphere.R.id.right);
        // The alpha only dims the button; title_right makes its own empty and unchanged checks and
        // never reads it.
        tvRight.setAlpha(0.5f);
        try {
            String nickname = mDevice.getmDeviceInfo().getPrivateData().getNickName();
            // A stored nickname that is empty or the word "null" in any letter case counts as
            // absent, so the field stays empty and shows the hint.
            if (!TextUtils.isEmpty(nickname) && !"null".equalsIgnoreCase(nickname)) {
                editText.setText(nickname);
                currentName = nickname;
            }
            // The realm is the text between '@' and the first '/' of the jid; for example,
            // "sn@realm/res" gives "realm". Any exception in this block is logged and leaves
            // whatever hint was already set.
            defaultNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getIntent().getStringExtra("jid").split("@")[1].split("/")[0]).getCls()).deviceName;
            editText.setHint(getString(defaultNameRes));
            // DN79S and DN79T get a fixed hint in place of the default-name one; if the lookup
            // above throws, this line is skipped as well.
            if (mDevice.getmDeviceType() == IOTDeviceType.ECO_DEVICE_DN79S || mDevice.getmDeviceType() == IOTDeviceType.ECO_DEVICE_DN79T) {
                editText.setHint("DEEBOT");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to load nickname or default name: " + e);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setTextColor(getResources().getColor(R.color.title_color));
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    String newContent = EdittextHelper.stringFilter(content);
                    // setText re-enters this callback with the filtered text; the following
                    // setSelection keeps the cursor at the end after a replacement.
                    if (!content.equals(newContent)) {
                        editText.setText(newContent);
                    }
                    editText.setSelection(editText.length());
                }
                // Full alpha when the text is non-empty and either there is no current name or the
                // text differs from it; with currentName "Robot", typing "Robot" keeps the button
                // dim, while "Robot2" brightens it.
                if (!TextUtils.isEmpty(s.toString()) && (TextUtils.isEmpty(currentName) && !TextUtils.isEmpty(s.toString())
                        || (!TextUtils.isEmpty(currentName) && !currentName.equals(s.toString())))) {
                    tvRight.setAlpha(1.0f);
                } else {
                    tvRight.setAlpha(0.5f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.requestFocus();
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void title_right(View v) {
        // The part before '@' (ss[0]) is passed as the device id, and the text between '@' and the
        // first '/' selects the IOTDeviceType. A jid without '@' stops here with only a log line.
        final String jid = getIntent().getStringExtra("jid");
        String[] ss = jid.split("@");
        if (ss == null || ss.length < 2) {
            LogUtil.d(TAG, "sn is not parsed from jid!!! ");
            return;
        }
        String realM = ss[1].split("/")[0];
        final String newNickname = editText.getText().toString();
        if (TextUtils.isEmpty(newNickname))
            return;
        if (newNickname.equals(currentName))
            return;
        // Only DN622 devices are checked for a duplicate nickname; other types can be saved under
        // a name another device already uses.
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())) {
            //判断名字是否和其它设备重复
            if (!checkoutDeviceNameConflict(newNickname)) {
                Toast.makeText(this, R.string.dn622_name_chongFu, Toast.LENGTH_LONG).show();
                return;
            }
        }
        IOTClient.getInstance(this).UpdateOrAddDeviceToCloud(ss[0], IOTDeviceType.getEnumFromRealm(realM), newNickname, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                // The local nickname changes only after the cloud accepts the name, so a failed
                // call leaves the stored name unchanged and this screen open.
                mDevice.getmDeviceInfo().getPrivateData().setNickName(newNickname);
                finish();
                // The success toast is shown only for DN622, DN79S and DN79T; other types close
                // without a message.
                if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls()) || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
                    Toast.makeText(RenameActivity.this, GlobalApplication.instance().getResources().getString(R.string.dn622_rename_Success), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, s);
                Toast.makeText(RenameActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initGetAllDeviceNicknames() {
        //客户端刷新
        IOTClient.getInstance(this).DiscoveryDevices(new DevicesDiscoveryListener() {
            @Override
            public void onDeviceDiscoveried(IOTDeviceInfo iotDeviceInfo) {
            }

            @Override
            public void onErr(int i, String s) {

            }
        });
    }

    /**
     * Returns true when the name is free: it returns false as soon as a cached device's nickName
     * equals the name exactly (case-sensitive), and true after checking every device, including
     * when the list is empty.
     */
    public boolean checkoutDeviceNameConflict(String editNickName) {
        ArrayList<IOTDeviceInfo> iotdeivces = (ArrayList<IOTDeviceInfo>) IOTClient.getInstance(this).GetCachedDevices();
        LogUtil.i(TAG, "=== iotdeivces" + iotdeivces.size() + iotdeivces);
        for (int i = 0; i < iotdeivces.size(); i++) {
            if (iotdeivces.get(i).nickName.equals(editNickName)) {
                return false;
            }
        }
        return true;
    }
}
