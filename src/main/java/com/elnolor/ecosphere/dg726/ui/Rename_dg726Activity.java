/*
 * A screen for renaming one device, which it finds through DeviceManager from the "jid" intent
 * extra. onCreate fills the input with the stored nickname and shows the device type's default
 * name as the hint. A text watcher filters the input and dims or lights the right-hand title
 * action. title_right sends a changed, non-empty name to the cloud through IOTClient. On success
 * it writes the name into the cached device info and closes the screen.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class Rename_dg726Activity extends BaseFragmentActivity {
	private static final String TAG = Rename_dg726Activity.class.getSimpleName();
	private TextView tvRight;
	private ClearEditText editText;
	/**
	 * The nickname shown when the screen opened, or null when none was stored. It is used to tell
	 * whether the input has changed.
	 */
	private String currentName;

	private CommonDevice mDevice;
	private int defaultNameRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg726_activity_rename);

		// An unknown jid closes the screen before any view is looked up.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if (mDevice==null){
			finish();
			return;
		}

		editText = (ClearEditText) findViewById(R.id.edit_nickname);
		tvRight=(TextView) findViewById(com.example.ecosphere.R.id.right);
		// Half alpha marks the save action as inactive until the text differs from currentName.
		tvRight.setAlpha(0.5f);

		// Any failure here is logged, such as missing private data, a jid without "@", or an
		// unknown realm. The field is then left without a name or hint.
		try {
			String name = mDevice.getmDeviceInfo().getPrivateData().getNickName();
			// A literal "null" string counts as no name, so the field stays empty and currentName
			// stays null.
			if(!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)){
				editText.setText(name);
				currentName = name;
			}

			// The realm is the part between "@" and "/"; for "id@realm/res" it is "realm". The
			// realm is mapped to a device type, and the type to its configured default name
			// resource.
			defaultNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getIntent().getStringExtra("jid").split("@")[1].split("/")[0]).getCls()).deviceName;
			editText.setHint(getString(defaultNameRes));
		} catch (Exception e) {
			LogUtil.e(TAG, "failed to load nickname or default name: " + e);
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//设置输入框文字颜色
				editText.setTextColor(getResources().getColor(R.color.title_color));

				String text = editText.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					// The input is replaced with its filtered form only when the filter changed
					// it, because setText fires this watcher again. The cursor is then moved to
					// the end of the text.
					String tmp = EdittextHelper.stringFilter(text);
					if (!text.equals(tmp)) {
						editText.setText(tmp);
					}
					editText.setSelection(editText.length());
				}

				// The condition reduces to: the text is non-empty and not equal to currentName.
				// With currentName "Kitchen", typing "Kitchen" gives 0.5 and "Kitchen 2" gives 1.
				if(TextUtils.isEmpty(s.toString())){
					tvRight.setAlpha(0.5f);
				}else if((!TextUtils.isEmpty(currentName) || !TextUtils.isEmpty(s.toString())) &&  !(!TextUtils.isEmpty(currentName) && currentName.equals(s.toString()))){
					tvRight.setAlpha(1f);
				}else{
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

	/**
	 * Does nothing on empty input or an unchanged name, which matches the dimmed state set by the
	 * text watcher.
	 */
	public void title_right(View v) {
		final String[] jid = getIntent().getStringExtra("jid").split("@");
		// A jid without "@" gives a one-element array and stops here. For "id@realm/res", jid[0]
		// is "id" and sn is "realm".
		if (jid == null || jid.length < 2) {
			LogUtil.d(TAG, "sn is not parsed from jid!!! ");
			return;
		}
		String sn = jid[1].split("/")[0];

		final String newNickname = editText.getText().toString();
		if (TextUtils.isEmpty(newNickname)){
			return;
		}
		if (newNickname.equals(currentName)) {
			return;
		}
		IOTClient.getInstance(this).UpdateOrAddDeviceToCloud(jid[0], IOTDeviceType.getEnumFromRealm(sn), newNickname, new EcoRobotResponseListener<Object>() {
			@Override
			public void onResult(Object obj) {
				// The cached nickname is updated only after the cloud accepts the change, so later
				// reads of this device info return the new name.
				mDevice.getmDeviceInfo().getPrivateData().setNickName(newNickname);
				finish();
				// The toast is shown only for devices whose type class equals that of
				// ECO_DEVICE_DN622.
				if(mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())){
					Toast.makeText(Rename_dg726Activity.this, GlobalApplication.instance().getResources().getString(R.string.dg726_chongMingMing), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onErr(int err, String errMsg) {
				// On failure the screen stays open with the typed name still in place, so saving
				// can be tried again.
				LogUtil.e(TAG, errMsg);
				Toast.makeText(Rename_dg726Activity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
			}

		});
	}
}
