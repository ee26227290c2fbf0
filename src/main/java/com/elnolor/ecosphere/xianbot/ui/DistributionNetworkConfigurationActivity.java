/*
 * Collects the Wi-Fi name and password the device should join and hands them to
 * DistributionNetworkDeviceScanActivity. Each time the screen resumes, it fills the name from the
 * phone's current Wi-Fi connection. It fills the password from a saved JSON list kept in shared
 * preferences under "wifiinfo". Submitting through configure_button validates the name, then adds,
 * updates or removes that network's saved entry depending on the che_wifi_select checkbox, and
 * starts the scan screen with the name, password, wifi_select and device model. The "wifiinfo"
 * preference is shared state: onResume reads it and configure_button writes it.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DistributionNetworkConfigurationActivity extends CommonActivity {

	private RelativeLayout title;
	private Button nextStep;
	private CheckBox passwordvisible, che_wifi_select;
	private EditText edt_wifiname, edt_password;
	private TextView titleContent, titleLeft, tv_wlan_tips;
	private TextView wrongTipsTV;
	private Context mContext;
	private String deviceName;
	private static final String TAG = DistributionNetworkConfigurationActivity.class.getName();
	/**
	 * Forwarded unchanged as the "wifi_select" extra; within this class it is only read.
	 */
	public String wifi_select = "zhen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribution_network_configuration);
		Intent intent = getIntent();
		if (intent != null) {
			String name = intent.getStringExtra("DeviceName");
			LogUtil.i("NetWork", "1000px---->>" + name);
			// The model name is only forwarded to the scan screen here, so a null name is passed
			// on as is.
			deviceName = intent.getStringExtra("DeviceName");
		} else {
			LogUtil.i("NetWork", "1000px---->> bundle is null");
		}
		initializes_Ccomponent();
	}

	/**
	 * Runs from onCreate after setContentView. Both checkboxes share onChangeListener, which tells
	 * them apart by view id.
	 */
	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);

		Drawable drawables = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		drawables.setBounds(0, 0, drawables.getMinimumWidth(), drawables.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawables, null, null, null);

		nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);
		title = (RelativeLayout) findViewById(R.id.title);

		edt_wifiname = (EditText) findViewById(R.id.edt_wifiname);
		edt_password = (EditText) findViewById(R.id.edt_password);
		passwordvisible = (CheckBox) findViewById(R.id.passwordvisible);
		passwordvisible.setOnCheckedChangeListener(onChangeListener);
		che_wifi_select = (CheckBox) findViewById(R.id.che_wifi_select);
		che_wifi_select.setOnCheckedChangeListener(onChangeListener);
		tv_wlan_tips = (TextView) findViewById(R.id.tv_wlan_tips);
		tv_wlan_tips.setText(getSpannableString());
		// LinkMovementMethod routes taps to the ClickableSpan in the tip text; without it the link
		// would not react.
		tv_wlan_tips.setMovementMethod(LinkMovementMethod.getInstance());
		wrongTipsTV = (TextView) findViewById(R.id.wrongTipsTV);
	}

	/**
	 * Refilling in onResume rather than onCreate picks up a network change made in the Wi-Fi
	 * settings that the tip link opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String wifiName = WifiStatueManager.getInstance().getWifiName(getApplicationContext());
		if (wifiName != null) {
			// the system reports the SSID wrapped in quotes
			if (wifiName.startsWith("\"")) {
				wifiName = wifiName.substring(1, wifiName.length());
			}

			// Each end is checked separately, so a value such as Home wrapped in quotes becomes
			// Home, and a name with a quote on only one side loses just that one.
			if (wifiName.endsWith("\"")) {
				wifiName = wifiName.substring(0, wifiName.length() - 1);
			}

			edt_wifiname.setText(wifiName);
		}

		String tmp = SharedPrefManager.getInstance(getApplicationContext()).getSharedInfo("wifiinfo");
		if (!StringUtils.isEmpty(tmp)) {
			Gson gson = new Gson();
			WifiInfo wifiInfo = gson.fromJson(tmp, WifiInfo.class);
			// The password box is filled from the first entry that ListUtils.getPointList returns
			// for field "wifiname" and this SSID.
			List<WifiInfo.WIFI> wifiList1 = ListUtils.getPointList("wifiname", wifiName, wifiInfo.list);
			if(!ListUtils.isEmpty(wifiList1)){
				String password = wifiList1.get(0).password;
				edt_password.setText(password);
				// Moves the cursor after the filled password, so typing continues at its end.
				setEditTextCursorLast(edt_password);
			}else{
				// Clearing here stops a password shown for an earlier network from staying after a
				// switch to an unsaved one.
				edt_password.setText("");
			}
		}

	}

	public void distribution_network_nextstep(View v) {
		Intent intent = new Intent(this, DistributionNetworkConfigurationActivity.class);
		startActivity(intent);
		finish();
	};

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	private void setWlanTipsText() {
		StringBuffer tipsBuffer = new StringBuffer();
		tipsBuffer.append("<font color='#DDE0E2'>" + getString(R.string.SMARTCONFIG_WIFI_HINT02) + "</font>").append(getSpannableString());

		tv_wlan_tips.setText(Html.fromHtml(tipsBuffer.toString()));
	}

	private SpannableString getSpannableString() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This action string opens the system Wi-Fi settings screen.
				Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(wifiSettingsIntent);
			}
		};
		SpannableString spannStr = new SpannableString(getResources().getString(R.string.SMARTCONFIG_WIFI_HINT03));

		// The span covers the whole hint, so tapping anywhere on it opens the settings.
		spannStr.setSpan(new Clickable(clickListener), 0, spannStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannStr;
	}

	/**
	 * Adapts a plain View.OnClickListener to ClickableSpan; this one onClick(View) method serves
	 * both types.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	/**
	 * Model for the JSON stored under "wifiinfo". Gson maps field names, so the stored text is an
	 * object with a "list" array of entries holding "wifiname" and "password".
	 */
	class WifiInfo {
		private List<WIFI> list = new ArrayList<>();
		class WIFI {

			private String wifiname;
			private String password = "";

			public WIFI(String wifiname, String password) {
				this.wifiname = wifiname;
				this.password = password;
			}

			public String getWifiname() {
				return wifiname;
			}

			public void setWifiname(String wifiname) {
				this.wifiname = wifiname;
			}

			public String getPassword() {
				return password;
			}

			public void setPassword(String password) {
				this.password = password;
			}

		}
	}

	/**
	 * 判断输入合法性
	 * 
	 * @param wifiname
	 * @param password
	 * @return
	 */
	private boolean checkInputRight(String wifiname, String password) {
		boolean ret = false;
		// Only the name decides the result; the password is not checked, so an empty one passes.
		if (wifiname == null || "".equals(wifiname)) {
			wrongTipsTV.setVisibility(View.VISIBLE);
			wrongTipsTV.setText(getString(R.string.wlanname_cannot_be_empty));
		} else {
			ret = true;
		}
		return ret;
	}

	CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			// Nothing happens on toggle; this checkbox is read only when configure_button runs.
			case R.id.che_wifi_select:
				break;
			case R.id.passwordvisible:
				// Checked shows the password as plain text, and unchecked masks it again.
				if (isChecked) {
					edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				setEditTextCursorLast(edt_password);
				break;
			}
		}
	};

	/**
	 * 下一步 提交输入信息
	 * 
	 * @param v
	 */
	public void configure_button(View v) {

		String wifiname = edt_wifiname.getText().toString();
		String password = edt_password.getText().toString();
		// On false, the error is already shown, and nothing is saved or started.
		boolean result = checkInputRight(wifiname, password);
		if (result) {
			Gson gson = new Gson();
			String wifiInfoStr = SharedPrefManager.getInstance(getApplicationContext()).getSharedInfo("wifiinfo");
			// Checked means remember this network: the entry for the name is created or its
			// password replaced. Unchecked means forget it: a saved entry with that name is
			// removed.
			if (che_wifi_select.isChecked()) {
				// With nothing saved yet, a new list holding only this network is written.
				if (StringUtils.isEmpty(wifiInfoStr)) {
					WifiInfo wInfo = new WifiInfo();
					WifiInfo.WIFI wifiObj = wInfo.new WIFI(wifiname, password);
					wInfo.list.add(wifiObj);
					SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(wInfo));
				} else {

					WifiInfo wifiInfo = gson.fromJson(wifiInfoStr, WifiInfo.class);
					// Example: with saved [Home/a], submitting Home with b gives [Home/b], while
					// submitting Office with c gives [Home/a, Office/c]. Only the first entry with
					// the name is updated, and the whole list is written back.
					List<WifiInfo.WIFI> wifiList = ListUtils.getPointList("wifiname", wifiname, wifiInfo.list);
					if (!ListUtils.isEmpty(wifiList)) {

						wifiList.get(0).password = password;
						SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(wifiInfo));

					} else {
						WifiInfo.WIFI wifiObj = wifiInfo.new WIFI(wifiname, password);
						wifiInfo.list.add(wifiObj);
						SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(wifiInfo));
					}
				}

			} else {
				if (!StringUtils.isEmpty(wifiInfoStr)) {
					WifiInfo wifiInfo = gson.fromJson(wifiInfoStr, WifiInfo.class);
					List<WifiInfo.WIFI> wifiList = ListUtils.getPointList("wifiname", wifiname, wifiInfo.list);
					if (!ListUtils.isEmpty(wifiList)) {

						// Only the first matching entry is removed; if the name was never saved,
						// nothing is written.
						wifiInfo.list.remove(wifiList.get(0));
						SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(wifiInfo));

					}
				}

			}

			LogUtil.i(TAG, "edt_wifiname.getText().toString()---------------------->" + edt_wifiname.getText().toString());

			Intent intent = new Intent(this, DistributionNetworkDeviceScanActivity.class);
			// The extras are read again from the fields, which still hold the same text that was
			// validated above.
			intent.putExtra("wifiname", edt_wifiname.getText().toString());
			intent.putExtra("password", edt_password.getText().toString());
			intent.putExtra("wifi_select", wifi_select);
			intent.putExtra("DeviceName", deviceName);
			startActivity(intent);

		}
	}

}
