/*
 * Two static helpers show a short or a long toast. Both do nothing when the shared isShowToast
 * flag is false or the context is null.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast prompts; isShowToast false silences them.
 */
public class InteractivePrompt {
    /**
     * Static and mutable, so one change silences or restores every later prompt in the whole app.
     */
    public static boolean isShowToast = true;

    public static void tip(Context context, String msg) {
        if (isShowToast && context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void tiplong(Context context, String msg) {
        if (isShowToast && context != null)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
