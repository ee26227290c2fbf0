/*
 * Drives the About screen. It shows a version label, opens the user agreement and privacy pages in
 * CommonWebViewActivity, and runs a version check when the version row is tapped. onCreate builds
 * the views, reads installed package info and stores the package name. checkVersion asks the
 * server and, based on the result code r, either shows a toast or shows an update dialog. That
 * dialog sends the user to the Play Store app or to the store web page built from packageName.
 */
package com.elnolor.ecosphere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.common.CheckVersion;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.AndroidUtil;
import com.elnolor.utils.ToolDateTime;

import java.util.HashMap;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The canonical class name serves as the log tag.
     */
    private static final String TAG = AboutActivity.class.getCanonicalName();
    private TextView the_current_version_number_fill_out, user_agreement,privacyText;
    private TextView app_version;
    private Context mContext;
    private RequestQueue mQueue;
    private String urlUpgrade;
    private int curVersionCode;
    private String curVersionName;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Runs before packageName is set. Nothing here reads packageName, which is only used later
        // by the update dialog's click handlers.
        initializes_Ccomponent();

        packageName = getApplication().getPackageName();
        LogUtil.e(TAG, "packageName=" + packageName);

    }

    /**
     * mContext is assigned first because the dialog handlers pass it to the Play Store check.
     */
    void initializes_Ccomponent() {
        mContext = this;

        // The cast needs the application object to be a GlobalApplication; otherwise it throws
        // ClassCastException.
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        getCurrentVersion();

        user_agreement = (TextView) findViewById(R.id.user_agreement);
        privacyText = (TextView) findViewById(R.id.privacy);

        user_agreement.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        the_current_version_number_fill_out = (TextView) findViewById(R.id.The_current_version_number_fill_out);
        // The label is formatted with a fixed literal, not with the versionName read by
        // getCurrentVersion.
        the_current_version_number_fill_out.setText(
                String.format(getResources().getString(R.string.The_current_version_number_fill_out),
                "1.4.9.190315.1"));
        app_version = (TextView) findViewById(R.id.app_version);
        // The whole version row is the click target that leads to checkVersion.
        this.findViewById(R.id.lly_version).setOnClickListener(this);

    }


    /**
     * Finishes the activity with a slide-out-right exit animation and no enter animation. The
     * transition override is called after finish so it applies to this exit.
     */
    public void back(View v) {
        this.finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }


    /**
     * The timestamp is formatted as yyyyMMddHHmmss. The third argument is 1 here, while
     * CommonLoginActivity sends 0. The subscriber is built with true here, while the login check
     * passes false.
     */
    private void checkVersion(){
        String currentTime = ToolDateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
        Network.getApiService("v1").checkVersion(
                GlobalInfo.getInstance().getLoginUserId(),
                GlobalInfo.getInstance().getToken(),
                1,
                currentTime,
                new HashMap<>()).map(new HttpResultFunc<CheckVersion>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<CheckVersion>(this,true) {
                    @Override
                    public void success(CheckVersion checkVersion) {
                        LogUtil.i("version", "checkVersion ===> " + checkVersion);
                        // r == 0 means there is nothing newer: a long toast is shown and the
                        // app_version view is disabled.
                        if(checkVersion.getR() == 0){
                            Toast.makeText(AboutActivity.this, R.string.meiYou_xin_banBen, Toast.LENGTH_LONG).show();
                            app_version.setEnabled(false);
                        }else{
                            // r == 2 gets a dialog with only a confirm button and
                            // setCancelable(false), so back and outside taps cannot close it. Any
                            // other nonzero r gets the same message plus a Back button that
                            // dismisses it.
                            if(2 == checkVersion.getR()){
                                new AlertDialog.Builder(AboutActivity.this).setTitle(AboutActivity.this.getString(R.string.system_prompt))
                                        .setMessage(AboutActivity.this.getString(R.string.new_version)
                                                + "\n" + checkVersion.getV() + "\n" + checkVersion.getC())
                                        .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // When the Play Store is installed, the code tries
                                                // goToMarket and falls back to the web URL on any
                                                // exception. Without the Play Store it opens the web
                                                // URL directly.
                                                if (AndroidUtil.isPlayStoreInstalled(mContext)) {
                                                    try {
                                                        AndroidUtil.goToMarket(AboutActivity.this);
                                                    } catch (Exception anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id="
                                                                        + packageName)));
                                                    }
                                                } else {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                                    + packageName)));
                                                }
                                            }
                                        }).setCancelable(false)
                                .show();
                            }else{
                                new AlertDialog.Builder(AboutActivity.this)
                                        .setTitle(AboutActivity.this.getString(R.string.system_prompt))
                                        .setMessage(AboutActivity.this.getString(R.string.new_version)
                                                + "\n" + checkVersion.getV() + "\n" + checkVersion.getC())
                                        .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (AndroidUtil.isPlayStoreInstalled(mContext)) {
                                                    try {
                                                        AndroidUtil.goToMarket(AboutActivity.this);
                                                    } catch (Exception anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id="
                                                                        + packageName)));
                                                    }
                                                } else {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                                    + packageName)));
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    }
                });
    }


    private void getCurrentVersion() {

        try {
            // Flags 0 asks only for basic package info, which is enough for versionName and
            // versionCode.
            PackageInfo info = GlobalApplication.instance().getPackageManager()
                    .getPackageInfo(GlobalApplication.instance().getPackageName(),
                            0);
            curVersionName = info.versionName;
            curVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, curVersionName stays null and curVersionCode stays 0.
            e.printStackTrace(System.err);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. app_version opens urlUpgrade only when it is non-empty. The two
        // web pages differ only by their title and the "type" extra, 1 for the agreement and 4 for
        // privacy.
        switch (v.getId()) {
            case R.id.app_version:
                if (!StringUtils.isEmpty(urlUpgrade)) {

                    Uri uri = Uri.parse(urlUpgrade);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;

            case R.id.user_agreement:
                Intent intent = new Intent(this,CommonWebViewActivity.class);
                intent.putExtra("title",getString(R.string.User_agreement));
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.privacy:
                Intent privacyIntent = new Intent(this,CommonWebViewActivity.class);
                privacyIntent.putExtra("title",getString(R.string.privacy));
                privacyIntent.putExtra("type",4);
                startActivity(privacyIntent);
                break;
            case R.id.lly_version:
                checkVersion();
                break;
        }
    }
}
