package com.elnolor.ecosphere.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog around a given content view, built fluently:
 * new MyDialog(ctx).builderDialog(view, tip).setCancelable(..).setCanceledOnTouchOutside(..).show().
 */
public class MyDialog {
    private Context context;
    private Dialog dialog;

    public MyDialog(Context context) {
        this.context = context;
    }

    /**
     * @param isTip true for a tip (dimmed background), false for the progress spinner (not dimmed)
     */
    public MyDialog builderDialog(View view, boolean isTip) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            if (!isTip) {
                window.setDimAmount(0f);
            }
        }
        return this;
    }

    public MyDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
