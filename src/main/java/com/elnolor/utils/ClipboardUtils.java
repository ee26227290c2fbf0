/*
 * Copies plain text to the system clipboard and reads text back from it through ClipboardManager.
 */
package com.elnolor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Android下(剪切板工具类)
 */
public class ClipboardUtils {
    /**
     * 复制文本到剪切板
     * @param text 文本
     * @param context context
     */
    public static void copy(String text, Context context) {
        // Both null and empty text are rejected with IllegalArgumentException before the clipboard
        // is touched.
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("text == null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        ClipboardManager clip = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "text" and replaces the current primary clip.
        ClipData clipData = ClipData.newPlainText("text", text);
        clip.setPrimaryClip(clipData);
    }

    /**
     * 从剪切板中获取内容
     *
     * @param context context
     * @return clip text
     */
    public static String paste(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        ClipboardManager clip = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only item 0 is read; the result is "" when there is no primary clip or when that item
        // has no text form.
        if (!clip.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clip.getPrimaryClip();
        ClipData.Item item = clipData.getItemAt(0);
        CharSequence text = item.getText();
        return text == null ? "" : text.toString();
    }
}
