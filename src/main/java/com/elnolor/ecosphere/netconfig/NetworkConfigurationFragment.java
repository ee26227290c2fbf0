/*
 * Collects the Wi-Fi name and password for network setup and passes them to the hosting activity's
 * next step. onViewCreated reads the device type and binds the views. onResume fills the name from
 * the current connection and the password from a Gson-serialized list kept in SharedPrefManager
 * under "wifiinfo". Tapping the next button first checks for a 5 GHz connection and may show a
 * dialog before configure_button runs. configure_button saves, updates or removes the stored entry
 * according to wifi_select, which the che_wifi_select listener sets, and then hands name, password
 * and the remember flag to the activity.
 */
package com.elnolor.ecosphere.netconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 配网 填写wifi名
 */
public class NetworkConfigurationFragment extends NetBaseFragment implements View.OnClickListener {

    private static final String TAG = NetworkConfigurationFragment.class.getName();

    /**
     * Set in onViewCreated from the activity's device info; the button label, the event reports
     * and the listeners all read it, so they rely on onViewCreated having run first.
     */
    private IOTDeviceType type;

    private Context mContext;

    private TextView titleContent, titleLeft;

    private RelativeLayout title;

    private Button nextStep;

    private TextView wrongTipsTV, tv_wlan_tips,gTipsText;

    private EditText edt_wifiname;

    private EditText edt_password;

    private CheckBox passwordvisible;

    private CheckBox che_wifi_select;

    /**
     * Only ever assigned the literals "zhen" (checkbox unchecked, the default) and "jia"
     * (checked). configure_button branches on it both to store the entry and to set the remember
     * flag.
     */
    public String wifi_select = "zhen";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before initializes_Ccomponent, which calls type.getCls() to choose the
        // button label.
        type = getBaseActivity().getDeviceInfo().deviceType;
        initializes_Ccomponent();
    }

    public void initializes_Ccomponent() {
        mContext = getActivity();

        titleContent = (TextView) this.findViewById(R.id.titleContent);

        titleLeft = (TextView) this.findViewById(R.id.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);

        nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);
        nextStep.setOnClickListener(this);

        title = (RelativeLayout) findViewById(R.id.title);

        edt_wifiname = (EditText) findViewById(R.id.edt_wifiname);
        edt_password = (EditText) findViewById(R.id.edt_password);

        passwordvisible = (CheckBox) findViewById(R.id.passwordvisible);
        passwordvisible.setOnCheckedChangeListener(onChangeListener);

        che_wifi_select = (CheckBox) findViewById(R.id.che_wifi_select);
        che_wifi_select.setOnCheckedChangeListener(onChangeListener);

        tv_wlan_tips = (TextView) findViewById(R.id.tv_wlan_tips);
        // The whole text is one clickable span built by getSpannableString; the span only receives
        // taps because LinkMovementMethod is set on the next line.
        tv_wlan_tips.setText(getSpannableString());
        tv_wlan_tips.setMovementMethod(LinkMovementMethod.getInstance());

        wrongTipsTV = (TextView) findViewById(R.id.wrongTipsTV);
        gTipsText = (TextView) findViewById(R.id.tv_wlan_5g_tips);

        // Compares the classes returned by getCls rather than the enum constants, so any type
        // sharing DR930's class gets the "next" label and every other type gets "start".
        if (type.getCls() == IOTDeviceType.ECO_DEVICE_DR930.getCls()) {
            nextStep.setText(getString(R.string.config_net_next));
        } else {
            nextStep.setText(getString(R.string.config_net_start));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so returning from the system Wi-Fi settings refreshes the name.
        // When the name is null the field keeps whatever it already held.
        String wifiName = WifiStatueManager.getInstance().getWifiName(mContext.getApplicationContext());
        if(null != wifiName){
            // Strips one leading and one trailing double quote, for example "\"Home\"" becomes
            // Home.
            if (wifiName.startsWith("\"")) {
                wifiName = wifiName.substring(1, wifiName.length());
            }
            if (wifiName.endsWith("\"")) {
                wifiName = wifiName.substring(0, wifiName.length() - 1);
            }

            edt_wifiname.setText(wifiName);
        }
        // The stored value is the JSON form of WifiInfo; when nothing is stored, the password
        // field is left untouched.
        String list = SharedPrefManager.getInstance(mContext.getApplicationContext()).getSharedInfo("wifiinfo");
        if (!StringUtils.isEmpty(list)) {
            Gson gson = new Gson();
            WifiInfo resultWifi = gson.fromJson(list, WifiInfo.class);
            List<WifiInfo.WIFI> values = ListUtils.getPointList("wifiname", wifiName, resultWifi.list);
            if (!ListUtils.isEmpty(values)) {
                // If the name field equals the SP_WIFI_NAME preference, SP_WIFI_PASS is used
                // unless it is empty, in which case the first saved match is used. For any other
                // name the first saved match is used.
                String sp_wifiname = GlobalApplication.instance().getPreference("SP_WIFI_NAME");
                if (edt_wifiname.getText().toString().trim().equals(sp_wifiname.trim())) {
                    String sp_wifipass = GlobalApplication.instance().getPreference("SP_WIFI_PASS");
                    if ("".equals(sp_wifipass)) {
                        edt_password.setText(values.get(0).password);
                    } else {
                        edt_password.setText(sp_wifipass);
                    }
                } else {
                    edt_password.setText(values.get(0).password);
                }
                getBaseActivity().setEditTextCursorLast(edt_password);
            } else {
                // This network has no saved entry, so any password left over from another network
                // is cleared.
                edt_password.setText("");
            }
        }
    }
    /**
     * 判断当前Wifi是否为5G网络
     *
     * @return true 5G网
     * false 2.4G网
     */
    public boolean isWifi5G() {
        // Stays 0 when no frequency is found; 0 lies outside the tested range, so the method then
        // returns false.
        int freq = 0;
        WifiManager wifiManager = (WifiManager) getBaseActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Above Lollipop the frequency comes straight from the connection info; otherwise it is
        // looked up in the scan results by SSID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            freq = wifiInfo.getFrequency();
        } else {
            String localSSID = wifiInfo.getSSID();

            // Requires at least one character between the first and last characters, which are
            // dropped as the quotes around the connection's SSID.
            if (localSSID != null && localSSID.length() > 2) {
                String ssidNameWithoutQuote = localSSID.substring(1, localSSID.length() - 1);
                List<ScanResult> wifiList;
                wifiList = wifiManager.getScanResults();
                // The first scan result with the same SSID supplies the frequency; if none
                // matches, freq stays 0.
                for (final ScanResult result : wifiList) {
                    if (result.SSID.equals(ssidNameWithoutQuote)) {
                        freq = result.frequency;
                        break;
                    }
                }
            }
        }
        // Frequencies are in MHz: for example, 5180 gives true and 2437 gives false.
        return freq > 4900 && freq < 5900; // 大概5G信号
    }

    /**
     * 可点击的切换wlan提示，点击后打开系统wlan设置
     */
    private SpannableString getSpannableString() {
        // Does the same as the 5 GHz dialog's switch button: it reports the change-Wi-Fi event and
        // opens the system Wi-Fi settings.
        View.OnClickListener goto5gWifi = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_CHANGE_WIFI", type.getCls());
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        };

        SpannableString msp = new SpannableString(getResources().getString(R.string.config_net_switch_wlan));
        msp.setSpan(new Clickable(goto5gWifi), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Wraps a View.OnClickListener in a ClickableSpan; ClickableSpan's abstract onClick(View) has
     * the same signature, so one override serves both types.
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
     * Only the next button is handled. On 5 GHz the dialog takes over, and configure_button runs
     * only if the user taps continue there.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.distribution_network_nextstep1:
                if(isWifi5G()){
                    show5gDialog();
                    return;
                }
                configure_button();
                break;
        }
    }

    private void show5gDialog(){
        // The dialog is a local variable; both button listeners capture it so they can dismiss it
        // before acting.
        Dialog wifi5gDialog =   new Dialog(mContext, R.style.ActionSheetDialogStyle);
        wifi5gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifi5g_dialog_layout, null);
        Button btnSwitchWifi= (Button) view.findViewById(R.id.switch_wifi_btn);
        TextView btnContinueToNet = (TextView) view.findViewById(R.id.continue_to_net);

        btnSwitchWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifi5gDialog.dismiss();
                BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_CHANGE_WIFI", type.getCls());
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        btnContinueToNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifi5gDialog.dismiss();
                configure_button();
            }
        });

        wifi5gDialog.setContentView(view);
        wifi5gDialog.show();
        // With both outside taps and back disabled, the dialog closes only through one of its two
        // buttons.
        wifi5gDialog.setCanceledOnTouchOutside(false);
        wifi5gDialog.setCancelable(false);
    }

    /**
     * One listener serves both checkboxes and dispatches on the view id.
     */
    CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.che_wifi_select: {
                    // Checked sets "jia" with the unchoice drawable, and unchecked sets "zhen"
                    // with the choice drawable.
                    if (che_wifi_select.isChecked()) {
                        che_wifi_select.setBackgroundResource(R.drawable.unchoice);
                        wifi_select = "jia";
                    } else {
                        che_wifi_select.setBackgroundResource(R.drawable.choice);
                        wifi_select = "zhen";
                    }
                    break;
                }
                case R.id.passwordvisible: {
                    // Checked shows the password as plain text through
                    // HideReturnsTransformationMethod; unchecked masks it again. Each change is
                    // reported, and the cursor is then moved to the end.
                    if (isChecked) {
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_PASSWORD_VISIABLE", type.getCls());
                        edt_password.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_PASSWORD_INVISIABLE", type.getCls());
                        edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    getBaseActivity().setEditTextCursorLast(edt_password);
                    break;
                }

                default:
                    break;
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.netconfig_wifi_configuration;
    }

    public void back(View f) {
        getBaseActivity().back();
    }

    /**
     * Only the name is validated, so an empty password passes. A null or empty name shows the
     * error text and returns false.
     */
    private boolean checkInputRight(String wifiname, String password) {
        if (wifiname == null || wifiname.equals("")) {
            wrongTipsTV.setVisibility(View.VISIBLE);
            wrongTipsTV.setText(getString(R.string.config_net_wlan_str_empty));
            return false;
        }
        return true;
    }

    public void configure_button() {
        // The event is reported before validation, so every tap is counted, including taps whose
        // input is rejected.
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_WIFICONFIGE_NEXT", type.getCls());
        String wifiname = edt_wifiname.getText().toString();
        String password = edt_password.getText().toString();

        if (checkInputRight(wifiname, password)) {

            String list = SharedPrefManager.getInstance(mContext.getApplicationContext()).getSharedInfo("wifiinfo");
            // On the "zhen" path, a missing list becomes a new WifiInfo holding one entry. A saved
            // match has its password overwritten. Otherwise the new entry is appended to the
            // existing list.
            if (wifi_select == "zhen") {
                if (StringUtils.isEmpty(list)) {
                    WifiInfo info = new WifiInfo();
                    WifiInfo.WIFI wifiinfo = info.new WIFI(wifiname, password);
                    info.list.add(wifiinfo);
                    Gson gson = new Gson();
                    SharedPrefManager.getInstance(mContext.getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(info, WifiInfo.class));
                } else {
                    Gson gson2 = new Gson();
                    WifiInfo resultWifi = gson2.fromJson(list, WifiInfo.class);
                    List<WifiInfo.WIFI> values = ListUtils.getPointList("wifiname", wifiname, resultWifi.list);
                    if (!ListUtils.isEmpty(values)) {
                        // The first match takes the new password, and the whole resultWifi is then
                        // serialized back under the same key.
                        values.get(0).password = password;
                        Gson gson = new Gson();
                        SharedPrefManager.getInstance(mContext.getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(resultWifi, WifiInfo.class));
                    } else {
                        WifiInfo info = resultWifi;
                        WifiInfo.WIFI wifiinfo = info.new WIFI(wifiname, password);
                        info.list.add(wifiinfo);
                        Gson gson = new Gson();
                        SharedPrefManager.getInstance(mContext.getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(info, WifiInfo.class));
                    }
                }
            } else {
                // On the "jia" path, the first saved entry with this name is removed so onResume
                // no longer prefills it. Nothing is written when there is no list or no match.
                if (!StringUtils.isEmpty(list)) {
                    Gson gson2 = new Gson();
                    WifiInfo resultWifi = gson2.fromJson(list, WifiInfo.class);
                    List<WifiInfo.WIFI> values = ListUtils.getPointList("wifiname", wifiname, resultWifi.list);
                    if (!ListUtils.isEmpty(values)) {
                        resultWifi.list.remove(values.get(0));
                        Gson gson = new Gson();
                        SharedPrefManager.getInstance(mContext.getApplicationContext()).setSharedInfo("wifiinfo", gson.toJson(resultWifi, WifiInfo.class));
                    }
                }
            }
            LogUtil.i(TAG, "edt_wifiname.getText().toString()---------------------->" + edt_wifiname.getText().toString());
            // The password is masked in the log; only the name is written.
            LogUtil.i(TAG, "edt_password.getText().toString()---------------------->" + "******");
            // The remember flag follows wifi_select, while name and password are handed over in
            // both cases before next() advances the flow.
            if (wifi_select == "zhen") {
                getBaseActivity().setRememberPasswd(true);
            } else {
                getBaseActivity().setRememberPasswd(false);
            }
            getBaseActivity().setPasswd(password);
            getBaseActivity().setWifiname(wifiname);
            getBaseActivity().next();
        }
    }

    /**
     * The Gson model for the "wifiinfo" preference: a list of WIFI entries serialized by field
     * name. WIFI is an inner class, so instances are created as info.new WIFI(...).
     */
    public class WifiInfo {
        private List<WIFI> list = new ArrayList();

        class WIFI {
            private String wifiname;
            /**
             * Defaults to an empty string, which the constructor then overwrites with the value it
             * is given.
             */
            private String password = "";

            public WIFI(String wifiname, String password) {
                super();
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
}
