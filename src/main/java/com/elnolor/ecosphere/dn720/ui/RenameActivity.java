/*
 * A screen for renaming one device, found by the jid extra in the launching intent. onCreate loads
 * the current nickname and a default-name hint. A text watcher then filters the input and raises
 * the save control to full opacity only when the text is non-empty and differs from the current
 * name. title_right sends the new name to the cloud. On success the cached device info is updated
 * and the screen closes; on error the screen stays open and shows a toast.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class RenameActivity extends BaseFragmentActivity {
    private CommonDevice mDevice;
    private ClearEditText editText;
    private static final String TAG = "RenameActivity";
    private TextView tvRight;
    /**
     * Holds the nickname shown when the screen opened. It stays null when the stored nickname is
     * empty or the literal string "null", so any non-empty text then counts as a change.
     */
    private String currentName;
    private int defaultNameRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dn720_activity_rename);
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        // Without a known device nothing can be shown, so the screen closes before any view is
        // touched.
        if (mDevice == null) {
            finish();
            return;
        }
        editText = (ClearEditText) findViewById(R.id.edit_nickname);
        tvRight = (TextView) findViewById(com.example.ecosphere.R.id.right);
        //右上角保持灰色状态
        tvRight.setAlpha(.5f);
        try {
            String rename = mDevice.getmDeviceInfo().getPrivateData().getNickName();
            if (!TextUtils.isEmpty(rename) && !"null".equalsIgnoreCase(rename)) {
                editText.setText(rename);
                currentName = rename;
            }
            CharSequence text;
            // The realm is the part of the jid between '@' and the first '/'. For example,
            // "sn1@realmA/res" gives "realmA". The realm selects the device type, whose config
            // holds the default name resource that becomes the hint.
            defaultNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getIntent().getStringExtra("jid").split("@")[1].split("/")[0]).getCls()).deviceName;
            text = getString(defaultNameRes);
            // Two specific default names are replaced by the common name in the hint.
            if(getString(R.string.dn720_other_name).equals(text)||getString(R.string.dn720_name).equals(text)) {
                text = getString(R.string.dn720_common_name);
            }
            editText.setHint(text);

        } catch (Exception e) {
            // Any failure in this block, such as a jid without '@', is only logged. The field may
            // then lack the nickname or the hint, but the watcher below is still attached.
            LogUtil.e(TAG, "failed to load nickname or default name: " + e);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                editText.setTextColor(getResources().getColor(R.color.title_color));
                String cn = editText.getText().toString();
                if (!TextUtils.isEmpty(cn)) {
                    // If the filter removes characters, setText fires this watcher again with the
                    // filtered text. The cursor is then moved to the end because setText resets
                    // it.
                    String text = EdittextHelper.stringFilter(cn);
                    if (!cn.equals(text))
                        editText.setText(text);
                    editText.setSelection(editText.length());
                }
                // arg0 is non-empty in the else-if, so the left part of its condition is always
                // true there. The control goes to full opacity when there is no current name or
                // the text differs from it, for example current "Kitchen" and text "Kitchen2".
                if (TextUtils.isEmpty(arg0.toString())) {
                    //为空时置灰
                    tvRight.setAlpha(.5f);
                } else if ((!TextUtils.isEmpty(currentName) || !TextUtils.isEmpty(arg0.toString())) && (TextUtils.isEmpty(currentName) || !currentName.equals(arg0.toString()))) {
                    //和当前名字不一致时
                    tvRight.setAlpha(1.0f);
                } else {
                    //一致时置灰
                    tvRight.setAlpha(.5f);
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
        editText.requestFocus();
    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Click handler for the right title control. It does its own checks because the control is
     * only dimmed, not disabled.
     */
    public void title_right(View view) {
        String jid = getIntent().getStringExtra("jid");
        String[] jidSplits = jid.split("@");
        // A jid without '@' splits into one element, so no id or realm can be taken and nothing is
        // sent.
        if (jidSplits == null || jidSplits.length < 2) {
            LogUtil.d(TAG, "sn is not parsed from jid!!! ");
            return;
        }
        String realm = jidSplits[1].split("/")[0];
        final String newNickname = editText.getText().toString();
        if (TextUtils.isEmpty(newNickname))//为空不让保存
            return;
        if (newNickname.equals(currentName))//后一样不让保存
            return;

        // The part before '@' goes to the cloud call together with the type found from the realm
        // and the new nickname.
        IOTClient.getInstance(this).UpdateOrAddDeviceToCloud(jidSplits[0], IOTDeviceType.getEnumFromRealm(realm), newNickname, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {

                // Keeps the in-memory device info in step with the cloud, so code reading it sees
                // the new name without reloading.
                mDevice.getmDeviceInfo().getPrivateData().setNickName(newNickname);
                // The success toast is shown only for these three device types; all other types
                // close without it.
                if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())||mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())|| mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
                    Toast.makeText(RenameActivity.this, GlobalApplication.instance().getResources().getString(R.string.dn622_rename_Success), Toast.LENGTH_LONG).show();

                }
                finish();

            }

            @Override
            public void onErr(int errCode, String msg) {
                LogUtil.e(TAG, msg);
                // The screen stays open after an error, so the name can be saved again.
                Toast.makeText(RenameActivity.this, getString(R.string.random_deebot_set_error), android.widget.Toast.LENGTH_SHORT).show();
            }
        });


    }
}
