/*
 * Shows the device's current firmware version and whether the server offers a newer one. The
 * version comes from the "curVer" intent extra. If that is empty, the delayed message posted in
 * onStart sends the device a query document, and a version reply handled in onReceiveMessage fills
 * curVersionName. checkVersion then posts a JSON request with app type, version, country and
 * language. Its success callback takes the first entry of the returned VersionList, compares it
 * with the current version, records the outcome in mCurrentState, and switches between the
 * loading, no-update and update views.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.VersionList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressLint("HandlerLeak")
public class FirmwareVersionsActivity extends BaseActivity {
    private final String LOG_TAG = "FirmwareVersionsActivity";
    private TextView host_new_versions;

    private LinearLayout ll_new_versions;

    private String curVersionName;

    private TextView host_old_versions;

    private LinearLayout ll_loging;

    private ProgressBar progressBar;

    private LinearLayout ll_old_versions;

    private TextView linkurl;

    private TimerTask getVersionsTask;

    /**
     * Holds INIT_UPDATE until a response is parsed; the fail callback puts it back to INIT_UPDATE.
     */
    protected int mCurrentState = -1;

    protected static final int NO_UPDATE = 0;
    protected static final int NORMAL_UPDATE = 1;
    protected static final int FORCE_UPDATE = 2;
    protected static final int INIT_UPDATE = -1;
    private Timer timer;

    @Override
    public void onReceiveMessage(Document doc) {
        LogUtil.i(LOG_TAG, toStringFromDoc(doc));
        Element root = doc.getDocumentElement();
        if ("version".equals(root.getAttribute("td"))) {
            Element ver = (Element) root.getElementsByTagName("ver").item(0);
            if ("FW".equals(ver.getAttribute("name"))) {
                curVersionName = ver.getFirstChild().getNodeValue();
                checkVersion(curVersionName);
            }
        }
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    private final int GETVERSION = 0;
    /**
     * Created on the main thread as a field, so its messages are handled there. One message type
     * decides the path: without a known version it asks the device, otherwise it goes straight to
     * the server check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Document doc = null;
            if (msg.what == GETVERSION) {
                if (TextUtils.isEmpty(curVersionName)) {
                    // The document built here is sent through sendCommand below. A version reply
                    // then sets curVersionName and starts checkVersion from onReceiveMessage.
                    doc = new DeviceInfoDocument(jid, 40).doc;
                } else {
                    checkVersion(curVersionName);
                }
            }

            if (doc != null) {
                sendCommand(doc);
            }
        }
    };

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onReceiveMessage(String from, Document doc) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_versions);
        // Null when the extra is absent; the handler path then asks the device instead.
        curVersionName = getIntent().getStringExtra("curVer");
        initView();
    }

    private void initView() {
        ll_loging = findViewById(R.id.ll_loging);
        progressBar = findViewById(R.id.progressBar);
        ll_new_versions = findViewById(R.id.ll_new_versions);
        ll_old_versions = findViewById(R.id.ll_old_versions);
        host_old_versions = findViewById(R.id.host_old_versions);
        host_new_versions = findViewById(R.id.host_new_versions);
        linkurl = findViewById(R.id.linkurl);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so the version check repeats on
        // every return. The 100 ms delay moves the work out of onStart onto a later pass of the
        // main loop.
        Message msgCheck = handler.obtainMessage();
        msgCheck.what = GETVERSION;
        handler.sendMessageDelayed(msgCheck, 100);
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any scheduled version task, and purge drops cancelled tasks from the timer's
        // queue.
        if (getVersionsTask != null) {
            getVersionsTask.cancel();
        }
        if (timer != null) {
            timer.purge();
        }
    }

    private void checkVersion(final String crrentVersion) {
        // With no version there is nothing to compare, so no request is sent and the loading views
        // stay as they are.
        if (TextUtils.isEmpty(crrentVersion)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(GlobalVariables.KEY_APPTYPE, "1");
            jsonObject.put("VersionName", crrentVersion);
            String country = CountrySelectHelper.getCountrySelectedCode();
            if (TextUtils.isEmpty(country)) {
                country = "US";
            }
            // A saved language choice wins and is converted to the standard form. Otherwise the
            // language is derived from the resources and the chosen country.
            String language = LanguageSelectHelper.getLanguageCode(getResources(), country);
            String mLanguage = LanguageSelectHelper.getLangueType();
            jsonObject.put(GlobalVariables.KEY_COUNTRY, country);
            if (TextUtils.isEmpty(mLanguage)) {
                jsonObject.put(GlobalVariables.KEY_LANGUAGE, language);
            } else {
                jsonObject.put(GlobalVariables.KEY_LANGUAGE, LanguageSelectHelper.transToStandardLan(mLanguage));
            }


            LogUtil.e("FirmwareVersionsActivity", "send data===" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int connMethod = Request.Method.POST;
        String url = GlobalVariables.firnware_version;
        NetworkThread.getInstance().commitjsonObject(this, ((GlobalApplication) getApplication()).getmQueue(), connMethod, url, jsonObject.toString(), false, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String data) {
                try {
                    VersionList result = new Gson().fromJson(data, VersionList.class);
                    LogUtil.e(LOG_TAG, " " + result);
                    // Only the first entry of ds is considered. An empty or missing list leaves
                    // the screen in its loading state.
                    if (!ListUtils.isEmpty(result.ds)) {
                        VersionList.Version version = result.ds.get(0);
                        // Versions are compared part by part, numerically where both parts are
                        // numbers. For example, "1.10.0" against "1.9.0" counts as newer.
                        if (compareVersions(version.VersionName, crrentVersion) > 0) {
                            if ("1".equals(version.IsUpdate)) {
                                mCurrentState = FORCE_UPDATE;
                            } else {
                                mCurrentState = NORMAL_UPDATE;
                            }
                        } else {
                            mCurrentState = NO_UPDATE;
                        }
                        if (mCurrentState != INIT_UPDATE) {
                            ll_old_versions.setVisibility(View.VISIBLE);
                            host_old_versions.setText(("：" + crrentVersion+"。"));
                            // Both update kinds show the same view, e.g. "(1.9.0->1.10.0)", with
                            // the download address in linkurl. The force flag only changes
                            // mCurrentState.
                            if (mCurrentState == FORCE_UPDATE || mCurrentState == NORMAL_UPDATE) {
                                progressBar.setVisibility(View.GONE);
                                ll_loging.setVisibility(View.GONE);
                                ll_new_versions.setVisibility(View.VISIBLE);
                                host_new_versions.setVisibility(View.VISIBLE);
                                host_new_versions.setText(("(" + crrentVersion + "->" + version.VersionName + ")"));
                                linkurl.setText(version.VersionUrl);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ll_loging.setVisibility(View.GONE);
                                ll_new_versions.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ll_old_versions.setVisibility(View.VISIBLE);
                    host_old_versions.setText(("：" + crrentVersion+"。"));
                    progressBar.setVisibility(View.GONE);
                    ll_loging.setVisibility(View.GONE);
                    ll_new_versions.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_old_versions.setVisibility(View.VISIBLE);
                    host_old_versions.setText(("：" + crrentVersion+"。"));
                    progressBar.setVisibility(View.GONE);
                    ll_loging.setVisibility(View.GONE);
                    ll_new_versions.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String data) {
                LogUtil.e(LOG_TAG, "data=" + data);
                mCurrentState = INIT_UPDATE;
            }
        });
    }

    /**
     * Returns a positive, zero or negative value as a is newer than, equal to or older than b. A
     * missing part counts as "0", so "1.2" equals "1.2.0". A part is compared as a Long when both
     * parse; otherwise the untrimmed strings are compared lexicographically, e.g. "2a" against
     * "2b" is negative.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // If either side fails to parse, the whole pair falls back to string order: "10"
                // against "b" is negative because '1' comes before 'b'.
                c = Long.valueOf(x.trim()).compareTo(Long.valueOf(y.trim()));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void back(View v) {
        // The screen leaves with the platform's slide-out-right animation and no enter animation.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }


}
