/*
 * Serves as the abstract base for login screens, adding a background version check on top of
 * CommonActivity. checkVersion calls the server, keeps any non-null result in mVersion, and calls
 * showUpdateTip only when r is 2. In that case the dialog offers just an update button and cannot
 * be cancelled. Pressing back on it dismisses it and calls exitApp, which finishes when
 * WelcomeActivity is current and otherwise returns to WelcomeActivity with CLEAR_TOP. onResume
 * resets inputErrTimes each time the screen comes back.
 */
package com.elnolor.ecosphere.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.common.CheckVersion;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.AndroidUtil;
import com.elnolor.utils.ToolDateTime;

import java.util.HashMap;

public abstract class CommonLoginActivity extends CommonActivity {

    private static final String TAG = CommonLoginActivity.class.getCanonicalName();
    private Context mContext;
    /**
     * Reset to 0 on every onResume.
     */
    private int inputErrTimes;
    /**
     * Keeps the last update dialog so the key listener can tell whether it is still showing.
     */
    protected Dialog mDialog;
    protected boolean isLoginFinish = false;
    private AccountInfo accountInfo;
    private EditText msgText;
    private String[] VENDER = {"QQ", "WEIBO", "WEIXIN"};
    private String[] APP_ID_KEY = {"QQ_APP_ID_PLACEHOLDER", "WEIBO_APP_ID_PLACEHOLDER", "WEIXIN_APP_ID_PLACEHOLDER"};
    /**
     * Holds the latest non-null check result for subclasses to read.
     */
    protected CheckVersion mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before showUpdateTip runs, because it builds the dialog and checks for the
        // Play Store.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputErrTimes = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Same request as the About screen, but with 0 as the third argument and a subscriber built
     * with false.
     */
    protected void checkVersion() {
        String currentTime = ToolDateTime.formatDateTime(System.currentTimeMillis(), "yyyyMMddHHmmss");

        Network.getApiService("v1").checkVersion(
                        GlobalInfo.getInstance().getLoginUserId(),
                        GlobalInfo.getInstance().getToken(),
                        0,
                        currentTime,
                        new HashMap<>())
                .map(new HttpResultFunc<CheckVersion>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<CheckVersion>(this,false) {
                    @Override
                    public void success(CheckVersion checkVersion) {
                        if(checkVersion == null){
                            return;
                        }
                        mVersion = checkVersion;
                        LogUtil.i("version", "checkVersion ===> " + checkVersion);
                        LogUtil.e(TAG, "mCurrentState = " + checkVersion.getR());
                        // Results other than 2 are stored but produce no dialog from here.
                        if(2 == checkVersion.getR()){
                            showUpdateTip(checkVersion);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    protected void showUpdateTip(CheckVersion checkVersion) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder
                .setTitle(getString(R.string.system_prompt))
                .setMessage(getString(R.string.new_version)
                        + "\n" + checkVersion.getV() + "\n" + checkVersion.getC())
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getApplication().getPackageName();
                        if (AndroidUtil.isPlayStoreInstalled(mContext)) {
                            try {
                                AndroidUtil.goToMarket(mContext);
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
        // With r == 2 there is no cancel button, the dialog is not cancelable, and back goes to
        // keylistener. The cancel branch is reached only when a subclass calls showUpdateTip with
        // another r.
        if(2 == checkVersion.getR()){
           dialogBuilder.setOnKeyListener(keylistener);
            dialogBuilder.setCancelable(false);
        }else {
            dialogBuilder
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
        }
        // The dialog is created and stored before show so keylistener can query it.
        mDialog = dialogBuilder.create();
        mDialog.show();
    }

    /**
     * Repeat count 0 reacts only to the first back press and ignores auto-repeat. The event is
     * consumed after dismissing the dialog and exiting. Other keys return false so normal handling
     * continues.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0 ){
                if(mDialog.isShowing()){
                    dialog.dismiss();
                }
                exitApp();
                return true;
            }
            return false;
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing WelcomeActivity in the
     * task. This screen then finishes as well.
     */
    private void exitApp() {
        if (GlobalApplication.isCurrentActivity().contains("WelcomeActivity")) {
            finish();
        } else {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(mContext, WelcomeActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Empty default, so subclasses do not have to override it.
     */
    @Override
    public void initializes_Ccomponent() {}
}
