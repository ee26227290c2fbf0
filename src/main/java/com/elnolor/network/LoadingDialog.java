/*
 * A title-less dialog fragment whose only content is an indeterminate ProgressBar; a touch outside
 * it does not dismiss it.
 */
package com.elnolor.network;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs (see ProgressDialogHandler).
 */
public class LoadingDialog extends DialogFragment {

    /**
     * An empty public constructor lets the framework recreate the fragment, for example after
     * rotation.
     */
    public LoadingDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
