/*
 * Extends ProgressSubscriber so that every failure closes the progress dialog and reaches error()
 * as an EcoError carrying a code and a localized message. Each listed transport exception maps to
 * a fixed 900x code. An ApiException keeps its server code but takes its text from ErrCodeHints.
 * Code "0004" additionally runs onTokenTimeout, which tears down the session and opens
 * LoginActivity unless it is already on top.
 */
package com.elnolor.ecosphere.network;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.LoginActivity;
import com.elnolor.network.core.EcoError;
import com.elnolor.network.http.ApiException;
import com.elnolor.network.subscribers.ProgressSubscriber;
import com.elnolor.utils.log.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

public abstract class IntlProgressSubscriber<T> extends ProgressSubscriber<T> {
    private static final String TAG = IntlProgressSubscriber.class.getSimpleName();

    public IntlProgressSubscriber(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    public IntlProgressSubscriber(Context context, boolean cancelable, String title) {
        super(context, cancelable, title);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        dismissProgressDialog();
        // A null context ends handling here, after the dialog is dismissed. Because every message
        // needs the context, error() is not called at all in that case.
        if (null == context) return;
        if (e instanceof SocketTimeoutException) {
            // Timeout gives 9002, ConnectException gives 9003, HttpException gives 9004 and
            // UnknownHostException gives 9005. The 9005 case reuses the connection-failed text, so
            // only its code tells it apart from 9003.
            error(new EcoError("9002", context.getString(R.string.netWork_timeout)));
        } else if (e instanceof ConnectException) {
            error(new EcoError("9003", context.getString(R.string.netWork_connection_failed)));
        } else if (e instanceof HttpException) {
            error(new EcoError("9004", context.getString(R.string.netWork_abnormal)));
        } else if (e instanceof UnknownHostException) {
            error(new EcoError("9005", context.getString(R.string.netWork_connection_failed)));
        } else if (e instanceof ApiException){
            ApiException apiException = (ApiException) e;
            String errCode = apiException.getErrorCode();
            String errMsg = apiException.getErrorMsg();
            // The server's own message is replaced in both branches. An empty code becomes 9000
            // with the generic text. A non-empty code looks up its hint, and an unknown one such
            // as "2001" gets "" from ErrCodeHints, which the next check turns into the generic
            // text.
            if (TextUtils.isEmpty(errCode)) {
                errCode = "9000";
                errMsg = context.getString(R.string.netWork_abnormal);
            } else {
                errMsg = ErrCodeHints.getErrorMsg(errCode);
            }
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = context.getString(R.string.netWork_abnormal);
            }
            EcoError ecoError = new EcoError(errCode, errMsg);
            // This switch reads the code from the exception again. A null code passes the isEmpty
            // check above as 9000, but it makes this switch throw NullPointerException. The catch
            // logs that exception, and error() still runs.
            try {
                switch (((ApiException) e).getErrorCode()) {
                    case "0004":
                        onTokenTimeout();
                        break;
                }
            } catch (Exception ex) {
                Logger.e(TAG, "ecoError when handle ApiException =====> " + ex.getMessage());
            }
            // error() is called after any token handling, so subscribers still get the callback
            // even when a redirect to login has started.
            error(ecoError);
        } else {
            // Any other throwable is reported with the connection-failed code 9003.
            error(new EcoError("9003", context.getString(R.string.netWork_connection_failed)));
            Logger.e(TAG, "error not handled " + e.getCause());
            e.printStackTrace();
        }
    }


    @Override
    protected void onTokenTimeout() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
            String className = componentName.getClassName();
            if (!com.elnolor.ecosphere.ui.LoginActivity.class.getName().equals(className)) {
                Intent ibroad = new Intent("ACTION_FROM_STATEFLOW");
                ibroad.putExtra("XMPP_ACTION", BroadcastConst.XMPP_ACTION_CLOSE);
                ibroad.putExtra("CHANNEL_TYPE", BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP);
                context.sendBroadcast(ibroad);

                Intent sIntent = new Intent(context, CommunicationEngineService.class);
                context.stopService(sIntent);
                GlobalInfo.getInstance().reset();
                IOTLoginManager.getInstance().logoutIOTClient();

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
