/*
 * Base RxJava subscriber that ties a request's lifecycle to a loading dialog and turns failures
 * into error codes shown to the user. onStart posts a show message to a ProgressDialogHandler,
 * onCompleted and onError post a dismiss, and onNext forwards each item to the abstract success.
 * onError maps network exception types and ApiException to an EcoError and passes it to error,
 * which shows a toast with its description unless the code is "0004". Cancelling the dialog calls
 * onCancelProgress, which unsubscribes and so stops delivery from the observable.
 */
package com.elnolor.network.subscribers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnolor.network.R;
import com.elnolor.network.core.EcoError;
import com.elnolor.network.http.ApiException;
import com.elnolor.network.progress.ProgressCancelListener;
import com.elnolor.network.progress.ProgressDialogHandler;
import com.elnolor.utils.log.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Subscriber基类
 */

public abstract class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {
    private static final String TAG = ProgressSubscriber.class.getSimpleName();

    protected Context context;

    /**
     * Set to null after the first dismiss, so a second terminal callback posts no further message
     * and later show calls do nothing.
     */
    private ProgressDialogHandler mProgressDialogHandler;
    private boolean isNeedDialog;
    private String tag;

    public ProgressSubscriber(Context context, boolean isNeedDialog) {
        this.context = context;
        this.isNeedDialog = isNeedDialog;
        // The handler is cancelable and reports a cancellation back to this subscriber through
        // onCancelProgress.
        mProgressDialogHandler = new ProgressDialogHandler(context, this, true);
    }

    /**
     * 带tag的构造方法
     *
     * @param context
     * @param isNeedDialog
     * @param tag
     */
    public ProgressSubscriber(Context context, boolean isNeedDialog, String tag) {
        this.context = context;
        this.isNeedDialog = isNeedDialog;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, true);//dialog可被cancel
        this.tag = tag;
    }

    /**
     * The call posts a message instead of building the dialog directly, so the dialog is created
     * on the main thread even when onStart runs on a worker thread.
     */
    protected void showProgressDialog() {
        if (mProgressDialogHandler != null && isNeedDialog) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialogHandler != null && isNeedDialog) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    /**
     * 订阅开始
     */
    @Override
    public void onStart() {
        showProgressDialog();
    }

    /**
     * 完成，隐藏ProgressDialog
     */
    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        dismissProgressDialog();

        // Without a context no message string can be resolved, so nothing is reported through
        // error().
        if (context == null) {
            return;
        }


        // Codes 9002 to 9005 mark a timeout, a refused connection, a non-2xx HTTP response and a
        // DNS failure; each message comes from string resources.
        if (e instanceof SocketTimeoutException) {
            error(new EcoError("9002",
                    context.getString(R.string.err_socket_timeout)));
        } else if (e instanceof ConnectException) {
            error(new EcoError("9003",
                    context.getString(R.string.err_connection)));
        } else if (e instanceof HttpException) {
            // HTTP error
            error(new EcoError("9004",
                    context.getString(R.string.err_http_non_2xx)));

        } else if (e instanceof UnknownHostException) {
            // DNS error
            error(new EcoError("9005",
                    context.getString(R.string.err_unknown_host)));
        } else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;

            String code = apiException.getErrorCode();
            String msg = apiException.getErrorMsg();
            // An ApiException with an empty code is reported as the default 9000 error with the
            // generic message; otherwise the code and message pass through unchanged.
            if (TextUtils.isEmpty(code)) {
                code = "9000";
                msg = context.getString(R.string.err_default);
            }

            EcoError ecoError = new EcoError(code, msg);
            // A switch on a null string throws NullPointerException, and the catch only logs it so
            // error() still runs; code "0004" starts the token-timeout flow before the error is
            // reported.
            try {
                switch (apiException.getErrorCode()) {
                    case "0004":
                        onTokenTimeout();
                        break;
                }
            } catch (Exception ext) {
                Logger.e(TAG, "ecoError when handle ApiException =====> " + ext.getMessage());
            }
            error(ecoError);

        } else  {
            // Other throwables are logged, then reported through error() with the default code.
            Logger.e(TAG, "error not handled " + e.getCause());
            e.printStackTrace();
            error(new EcoError("9000",
                    context.getString(R.string.err_default)));
        }
    }

    @Override
    public void onNext(T t) {
        success(t);
    }

    public abstract void success(T t);

    /**
     * The default reporting shows a short toast with the description; code "0004" produces no
     * toast, matching the token-timeout case in onError. Subclasses may override this method.
     */
    public void error(EcoError error) {
        if (!error.getCode().equals("0004")) {
            if (context != null){
                Toast.makeText(context, error.getDesc(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the token-timeout action with login_type 2 unless the top activity's simple class
     * name is LoginActivity; for example, a.b.LoginActivity reduces to LoginActivity and nothing
     * starts. FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and any failure,
     * such as an empty task list, is only printed.
     */
    protected void onTokenTimeout() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
            if (!"LoginActivity".equals(runningActivity.substring(runningActivity.lastIndexOf('.') + 1))) {
                Intent intent = new Intent("com.elnolor.ecoshpere.ACTION_TOKEN_TIMEOUT");
                intent.putExtra("login_type", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取消ProgressDialog时, 取消对observable的订阅，同时也取消了http请求
     */
    @Override
    public void onCancelProgress() {
        // Unsubscribing stops delivery to this subscriber; the check skips the call when it is
        // already unsubscribed.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
