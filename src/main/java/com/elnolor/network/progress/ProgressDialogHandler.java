/*
 * Shows and hides a loading indicator on the main thread in response to two message codes. Because
 * the constructor binds the Handler to the main Looper, callers on any thread can post
 * SHOW_PROGRESS_DIALOG or DISMISS_PROGRESS_DIALOG, and handleMessage then does the dialog work on
 * the UI thread. The indicator is either a platform ProgressDialog or a LoadingDialog fragment
 * tagged "http", chosen by chooseDialog. The created instance is kept in a field, so a repeated
 * show does nothing while that field is set.
 */
package com.elnolor.network.progress;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnolor.network.LoadingDialog;

/**
 * 处理ProgressDialog的显示和隐藏
 */

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog pd;
    private LoadingDialog mLoadingDialog;

    private Context context;
    private ProgressCancelListener mProgressCancelListener;
    private boolean cancelable;



    /**
     * Selects the indicator: 0 builds a ProgressDialog and 1 adds a LoadingDialog fragment; it
     * starts at 1 and nothing in this class reassigns it.
     */
    private int chooseDialog = 1;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener,
                                 boolean cancelable) {
        super(Looper.getMainLooper());
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {

        // An instance is created and shown only when the chosen kind has none yet, so duplicate
        // SHOW messages do not stack dialogs.
        if (pd == null && chooseDialog == 0) {
            pd = new ProgressDialog(context);
            pd.setMessage("加载中...");
            pd.setCancelable(cancelable);

            if (cancelable) {
                // A back press or outside touch cancels the dialog, and the listener can then
                // abort the pending work.
                pd.setOnCancelListener(di -> mProgressCancelListener.onCancelProgress());
            }

            if (!pd.isShowing()) {
                pd.show();
            }
        } else if (mLoadingDialog == null && chooseDialog == 1) {

            mLoadingDialog = new LoadingDialog();
            // The context must be an Activity here; any other Context type makes this cast throw
            // ClassCastException, which the try below does not catch.
            FragmentManager fm = ((Activity)context).getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removing a fragment already held under the "http" tag keeps at most one loading
            // fragment attached.
            Fragment prev = fm.findFragmentByTag("http");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            try{
                ft.add(mLoadingDialog , "http");
                // commitAllowingStateLoss avoids IllegalStateException when the activity state is
                // already saved, and executePendingTransactions attaches the fragment at once so a
                // following dismiss finds it added.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

        // The fragment is dismissed only while it is attached as a dialog; any exception from the
        // dismiss is only printed.
        if (mLoadingDialog != null && mLoadingDialog.getShowsDialog() && mLoadingDialog.isAdded()) {

            try{
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }

}
