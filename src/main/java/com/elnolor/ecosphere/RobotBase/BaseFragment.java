/*
 * Base fragment for screens hosted by a BaseActivity. It inflates the subclass layout, copies the
 * host's jid when attached, and forwards commands, toasts and tip dialogs to the host activity.
 * The host reference is cached and cleared on detach.
 */
package com.elnolor.ecosphere.RobotBase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import org.w3c.dom.Document;

public abstract class BaseFragment extends Fragment {
    /**
     * Cached by getBaseActivity and cleared in onDetach, so it never outlives the attachment.
     */
    private BaseActivity baseActivity;
    protected View mMainView;
    protected String deviceJid;

    /**
     * true: show a dialog when quit this fragment
     */
    protected boolean quitNeedTip = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the root are not applied against the
        // container.
        mMainView = inflater.inflate(getLayoutId(), null);
        return mMainView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or the cast fails. deviceJid is a copy, so a later
        // setJid on the activity is not reflected here.
        deviceJid = getBaseActivity().jid;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActivity = null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Returns null before onCreateView has run.
        if (mMainView != null)
            return (T) mMainView.findViewById(id);
        return null;
    }

    protected abstract int getLayoutId();

    protected BaseActivity getBaseActivity() {
        if (baseActivity == null)
            baseActivity = (BaseActivity) getActivity();
        return baseActivity;
    }

    protected void sendCommand(Document doc) {
        if (getBaseActivity() != null)
            getBaseActivity().sendCommand(doc);
    }

    protected void sendCommand(String jid, Document doc) {
        if (getBaseActivity() != null)
            getBaseActivity().sendCommand(jid, doc);
    }

    protected void sendCommands(String format, Object... args) {
        if (getBaseActivity() != null)
            getBaseActivity().sendCommands(format, args);
    }

    /**
     * Requires an attached host, since the result of getBaseActivity is used without a null check.
     */
    protected void showToast(int resID) {
        getBaseActivity().showToast(resID);
    }

    protected void showToast(String msg) {
        getBaseActivity().showToast(msg);
    }

    public void showDialogTip(String msg, String okBtnTxt, String cancelBtnTxt, final OnClickListener okCilcker, final OnClickListener cancelclickrer) {
        getBaseActivity().showDialogTip(msg, okBtnTxt, cancelBtnTxt, okCilcker, cancelclickrer);
    }

    public void showDialogTip(String msg, String okBtnTxt) {
        showDialogTip(msg, okBtnTxt, null, null, null);
    }

    public boolean isQuitNeedTip() {
        return quitNeedTip;
    }
}
