/*
 * Builds the settings screen for a cleaning robot. onCreate reads the firmware version and map
 * type from the fragment arguments, onActivityCreated wires the menu rows, and onClick opens the
 * matching activity or fragment for each row, passing the device jid. The firmware version comes
 * from the arguments or from a device reply in onReceiveData, and is posted with country and
 * language to a version service whose reply sets mCurrentState and mVersion. A voice switch, shown
 * only for map type 2 on three device types, sends a setVoice command and stays disabled until a
 * SilentModeState reply arrives, which also stores the state in the FIRMVOICE preference.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.CleanMapData;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.AppointmentActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.DuoLanguageActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.FirmwareVersionsActivity;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.ResetMapFragment;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.WorkLogActivity;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.VersionList;
import com.elnolor.ecosphere.xianbot.ui.DuanDianXuSaoActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UnibotCleanSettingFragment extends GroupBaseFragment implements View.OnClickListener
{

    public static final String TAG = "UnibotCleanSettingFragment";
    /**
     * Values of mCurrentState: INIT_UPDATE before the version check succeeds or after it fails,
     * NO_UPDATE when the server version is not newer, and NORMAL_UPDATE or FORCE_UPDATE when it
     * is, chosen by the server's IsUpdate flag.
     */
    protected static final int NORMAL_UPDATE = 1;
    protected static final int FORCE_UPDATE = 2;
    protected static final int NO_UPDATE = 0;
    protected static final int INIT_UPDATE = -1;
    private MyDialog myDislog;
    /**
     * Read from the "mapType" argument; when it is absent Bundle.getInt gives 0, which hides the
     * voice row.
     */
    private int mapType;

    protected int mCurrentState = INIT_UPDATE;
    /**
     * Newest server version, set only when it is newer than currentVerName; otherwise it keeps its
     * previous value.
     */
    protected VersionList.Version mVersion;
    protected String currentVerName;
    /**
     * Taken from the host UnibotCleanActivity; it stays null in any other host, and the
     * appointment row then sends no map extras.
     */
    private CleanMapData cleanMapData;
    private TextView verName;
    private TextView tv_fangDaRao, tv_zhuJiDuoYuYan;

    @Override
    protected int getLayoutId() {
        return R.layout.clean_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            currentVerName = args.getString("ver");
            mapType = args.getInt("mapType");
            // With no version argument the device is queried with a DeviceInfoDocument command
            // instead; onReceiveData's version branch later fills currentVerName and runs
            // checkVersion.
            if (TextUtils.isEmpty(currentVerName))
                sendCommand(new DeviceInfoDocument(deviceJid, 40).doc);
            else
                checkVersion(currentVerName);
        }
        // The same map-type and device-type test gates the voice row in onActivityCreated; here it
        // sends a second query only for those devices.
        if(mapType==2&&(MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR98||MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.Deepo9||MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR96))
        {
            sendCommand(new DeviceInfoDocument(deviceJid, 67).doc);
        }

    }

    private Switch voiceSwitch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mActionBar.setTitle(R.string.setting);
        mActionBar.setTitleColor(getResources().getColor(R.color.titlecolor));
        mActionBar.setLeftImage(R.drawable.button_back_selector, this);
        mActionBar.setTitleStyleBold(true);
        mActionBar.setLeftBtnBackColor(android.R.color.transparent);

		if (getActivity() instanceof UnibotCleanActivity)
			cleanMapData = ((UnibotCleanActivity) getActivity()).getCleanMapData();

        findViewById(R.id.appointment_time).setOnClickListener(this);
        findViewById(R.id.Job_log).setOnClickListener(this);
        findViewById(R.id.Consumable_timing).setOnClickListener(this);
        findViewById(R.id.homeSetText).setOnClickListener(this);
        findViewById(R.id.resetMapText).setOnClickListener(this);
        findViewById(R.id.host_Settings).setOnClickListener(this);
        verName = (TextView) findViewById(R.id.verName);
        tv_fangDaRao=(TextView) findViewById(R.id.tv_fangDaRao);
        tv_zhuJiDuoYuYan=(TextView) findViewById(R.id.tv_zhuJiDuoYuYan);

        voiceSwitch=(Switch) findViewById(R.id.voiceSwitch);
        voiceSwitch.setEnabled(true);

        voiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The switch has already toggled when onClick runs, so isChecked gives the new
                // state: checked sends "1", unchecked sends "0".
                if(((Switch)v).isChecked())
                    sendCommand(DeviceInfoDocument.setVoice("1"));
                else
                    sendCommand(DeviceInfoDocument.setVoice("0"));
                // Disabled to block repeat taps until a SilentModeState reply re-enables it in
                // onReceiveData.
                voiceSwitch.setEnabled(false);


            }
        });

        tv_fangDaRao.setOnClickListener(new tv_fangDaRao_Listener());
        tv_zhuJiDuoYuYan.setOnClickListener(new tv_zhuJiDuoYuYan_Listener());

        // Shows the version passed in the arguments; if that was empty, the text is set later when
        // the device reply arrives.
        if (!TextUtils.isEmpty(currentVerName))
            verName.setText(currentVerName);

        if(mapType==2&&(MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR98||MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.Deepo9||MyDeebotManager.getInstance().getDeviceType()==MyDeebotManager.DeviceType.DR96))
        {
            findViewById(R.id.rlVoice).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.rlVoice).setVisibility(View.GONE);
        }

        // The initial switch state comes from the stored FIRMVOICE preference: only "1" checks it,
        // while an empty, missing or any other value leaves it off. A later SilentModeState reply
        // overrides it.
        String firmVoice= GlobalApplication.instance().getPreference(GlobalVariables.FIRMVOICE);
        if(TextUtils.isEmpty(firmVoice)||!"1".equals(firmVoice))
        {
            voiceSwitch.setChecked(false);
        }
        else
        {
            voiceSwitch.setChecked(true);
        }

    }


    @Override
    public void onClick(View v)
    {

        // Handles the rows registered in onActivityCreated and the action bar's left image, which
        // was given this same listener.
        switch (v.getId())
        {
            case R.id.Job_log:
                Intent jobLog = new Intent(getActivity(), WorkLogActivity.class);
                jobLog.putExtra("jid", deviceJid);
                startActivity(jobLog);
                break;

            case R.id.appointment_time:
                Intent appointment = new Intent(getActivity(), AppointmentActivity.class);
                // getBaseActivity().device is passed as "data"; the map extras follow only when
                // cleanMapData is known.
                appointment.putExtra("data", getBaseActivity().device);
                appointment.putExtra("jid", deviceJid);
                if (cleanMapData != null)
                {
                    appointment.putExtra("mapInfoType", cleanMapData.getMapInfoType());
                    appointment.putExtra("hasData", cleanMapData.isHasData());
                    appointment.putExtra("pathNum", cleanMapData.getPathNum());
                    appointment.putExtra("cleanTypeNum", cleanMapData.getCleanTypeNum());
                }

                startActivity(appointment);
                break;

            case R.id.back:
                getBaseActivity().onBackPressed();
                break;
            case R.id.host_Settings:
                Intent mIntent = new Intent(getActivity(), FirmwareVersionsActivity.class);
                mIntent.putExtra("jid", deviceJid);
                // curVer can be null if no version argument was given and no device reply has
                // arrived yet.
                mIntent.putExtra("curVer", currentVerName);
                startActivity(mIntent);
                break;

            case R.id.Consumable_timing:
                startActivity(new Intent(getActivity(), com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.ConsumablesActivity.class).putExtra("jid", deviceJid));
                break;
            case R.id.homeSetText:
                startActivity(new Intent(getActivity(), com.elnolor.ecosphere.anbot.unibot.cleansinglesetting.HomeEnvironmentActivity.class).putExtra("jid", deviceJid));
                break;
            case R.id.resetMapText:
                ResetMapFragment resetMapFragment = new ResetMapFragment();
                // Shown over the whole activity content rather than started as a separate
                // activity.
                getBaseActivity().commitFragment(android.R.id.content, resetMapFragment, true);

                break;

        }
    }

    /**
     * Posts the version, app type, country and language to the firmware_version endpoint and
     * parses the reply into a VersionList, comparing only the first entry of ds. It returns at
     * once on an empty name, so no request is made.
     */
    private void checkVersion(final String curVersionName)
    {
        if (TextUtils.isEmpty(curVersionName))
            return;

        JSONObject params = new JSONObject();
        try
        {
            params.put(GlobalVariables.KEY_APPTYPE, "1");
            params.put("VersionName", curVersionName);
            String country = CountrySelectHelper.getCountrySelectedCode(); // 当前
            if (TextUtils.isEmpty(country))
            {
                // Falls back to US when no country is selected, so the language code is also
                // looked up for US.
                country = "US";
            }
            String mLanguageCode = LanguageSelectHelper.getLanguageCode(getResources(), country);
            params.put(GlobalVariables.KEY_COUNTRY, country);
            params.put(GlobalVariables.KEY_LANGUAGE, mLanguageCode);
        } catch (JSONException e)
        {
            // A JSON error here is only printed; the request still goes out with whatever fields
            // were already put.
            e.printStackTrace();
        }


        NetworkThread.getInstance()
                .commitjsonObject(getActivity(), ((GlobalApplication) getActivity().getApplication()).getmQueue(), 1,
                        GlobalVariables.firnware_version,
                        params.toString(),
                        false, new NetworkThread.ReqCallBack()
                        {
                            @Override
                            public void success(String data)
                            {
                                try
                                {
                                    VersionList lists = new Gson().fromJson(data, VersionList.class);
                                    LogUtil.e(TAG, " " + lists);
                                    // An empty or missing ds list leaves mCurrentState unchanged.
                                    if (!ListUtils.isEmpty(lists.ds))
                                    {
                                        VersionList.Version mVer = lists.ds.get(0);
                                        String[] versions = getResources().getStringArray(R.array.appVersionCheck);

                                        // Versions are compared part by part as numbers, so
                                        // "1.10.0" against "1.9.0" counts as an update. Equal
                                        // versions give NO_UPDATE.
                                        if (StringUtils.compareVersion(mVer.VersionName, curVersionName) > 0)
                                        {
                                            mVersion = mVer;
                                            // Example: a server version of 1.10.0 with IsUpdate
                                            // "1" against a current 1.9.0 gives FORCE_UPDATE; any
                                            // other IsUpdate value gives NORMAL_UPDATE.
                                            if ("1".equals(mVer.IsUpdate))
                                            {
                                                mCurrentState = FORCE_UPDATE;
                                            } else
                                            {
                                                mCurrentState = NORMAL_UPDATE;
                                            }
                                            LogUtil.e(TAG, "mCurrentState = " + mCurrentState);

                                        } else
                                        {
                                            mCurrentState = NO_UPDATE;
                                        }
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void fail(String data)
                            {
                                LogUtil.e(TAG, "data=" + data);
                                // A failed request resets the state so that no update decision is
                                // held.
                                mCurrentState = INIT_UPDATE;
                            }
                        });
    }

    @Override
    public void onReceiveData(ResponseXmlData xmlData) {
        super.onReceiveData(xmlData);

        /** 固件版本 */
        if ( xmlData.isMatching("td", "version")){
            // Only the first ver element is read, and only when its name attribute is FW does it
            // update the version text and start a check.
            ResponseXmlData mData = xmlData.getElementList("ver").get(0);
            String name = mData.getAttrString("name");
            if("FW".equals(name)){
                currentVerName = mData.getContentValue();
                verName.setText(currentVerName);
                checkVersion(currentVerName);
            }
        }else if ( xmlData.isMatching("td", "SilentModeState")) {

            // Any on value other than "1" counts as off. The switch and the stored preference are
            // updated together, so the next opening of the screen starts from the device's
            // reported state.
            String on = xmlData.getAttrString("on");
            if("1".equals(on))
            {
                voiceSwitch.setChecked(true);
                GlobalApplication.instance().setPreference(GlobalVariables.FIRMVOICE,"1");
            }
            else
            {
                voiceSwitch.setChecked(false);
                GlobalApplication.instance().setPreference(GlobalVariables.FIRMVOICE,"0");
            }

            // Re-enables the switch that the voice click disabled, which completes one toggle
            // round trip.
            voiceSwitch.setEnabled(true);
        }

    }

    /**
     * Opens DuanDianXuSaoActivity with no extras, unlike the rows in onClick that pass the jid.
     */
    class tv_fangDaRao_Listener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            startActivity(new Intent(getActivity(), DuanDianXuSaoActivity.class));
        }
    }

    /**
     * Opens DuoLanguageActivity, also without the device jid.
     */
    class tv_zhuJiDuoYuYan_Listener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            startActivity(new Intent(getActivity(), DuoLanguageActivity.class));
        }
    }

    /**
     * Shows a one-button tip dialog. It does nothing if the context is null, is not an Activity,
     * is finishing, or if a dialog from an earlier call is still showing. The title row is made
     * visible only for a non-empty title.
     */
    private void errTip(String title, String content, String sure,
                        Context mContext, final View.OnClickListener sureClick) {
        if (null == mContext)
            return;
        if (mContext instanceof Activity) {
            Activity act = (Activity) mContext;
            if (act.isFinishing()) {
                return;
            }
        } else {
            return;
        }
        if (null != myDislog && null != myDislog.getDialog()
                && myDislog.getDialog().isShowing()) {
            return;
        }
        myDislog = new MyDialog(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_tips, null);
        if(!StringUtils.isEmpty(title)) {
            rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.title)).setText(title);
        }
        ((TextView) rootView.findViewById(R.id.content)).setText(content);
        ((TextView) rootView.findViewById(R.id.sure)).setText(sure);
        rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sureClick runs, and sureClick may be null.
                if (null != myDislog)
                    myDislog.getDialog().dismiss();
                if (null != sureClick)
                    sureClick.onClick(v);
            }
        });
        // Back can cancel the dialog, but a touch outside it does not.
        myDislog.builderDialog(rootView, true).setCancelable(true)
                .setCanceledOnTouchOutside(false).show();
    }
}
