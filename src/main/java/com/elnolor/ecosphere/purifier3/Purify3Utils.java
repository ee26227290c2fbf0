/*
 * Builds and shows two kinds of modal tip dialog from one layout: a plain one with a confirm
 * button and an optional cancel button, and one that can also show a check box row. Each show
 * method returns early while its own static dialog is showing, so repeated calls yield a single
 * dialog. Button handlers dismiss the dialog, then forward the click to the caller's listener.
 * releaseOnDetach nulls the matching static field once the dialog's content view leaves the
 * window.
 */
package com.elnolor.ecosphere.purifier3;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

/**
 * Tip dialogs for the purifier screens. Each kind keeps its dialog in a static field while it is
 * on screen so that a repeat call can be detected.
 */
public class Purify3Utils {

    /**
     * Set when a plain tip is created and cleared when its view detaches; the click handlers read
     * it at click time.
     */
    public static Dialog tip;
    public static Dialog tipCheck;

    public static void showDialogTip(Context mContext,String content,String str_sure,String str_cancel,final OnClickListener listener_sure,final OnClickListener listener_cancel){
        // A dialog that exists but is no longer showing does not block; a new one replaces it in
        // the field.
        if(tip!=null&&tip.isShowing()){
            return;
        }
        tip = new Dialog(mContext, R.style.UnibotDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.purify3_dialog_tips, null);
        ((TextView)view.findViewById(R.id.content)).setText(content);
        tip.setContentView(view);
        // Registered after setContentView so that detaching this view later clears the field that
        // holds this dialog.
        releaseOnDetach(view, tip);
        final TextView sure = view.findViewById(R.id.sure);
        final TextView cancel = view.findViewById(R.id.cancel);
        // A null or empty label keeps the button text from the layout.
        if(!TextUtils.isEmpty(str_sure)){
            sure.setText(str_sure);
        }
        // Cancel's visibility is changed only when a label is given.
        if(!TextUtils.isEmpty(str_cancel)){
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(str_cancel);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before the listener runs, so a listener that opens another tip
                // is not blocked by this one still showing.
                if(tip != null && tip.isShowing()){
                    tip.dismiss();
                }

                if(listener_cancel != null){
                    listener_cancel.onClick(cancel);
                }
            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tip != null && tip.isShowing()){
                    tip.dismiss();
                }
                if(listener_sure != null){
                    listener_sure.onClick(sure);
                }
            }
        });
        tip.setCancelable(true);
        // The back key cancels the dialog but touches outside it do not; cancelling this way calls
        // neither listener.
        tip.setCanceledOnTouchOutside(false);
        tip.show();
    }

    public static void showCheckBoxDialogTip(Context mContext,String content,String str_sure,String str_cancel,String checkTip,final OnClickListener listener_sure,final OnClickListener listener_cancel,final OnClickListener listener_checkBox){
        // Guarded by its own field, so this dialog can be shown while a plain tip is also showing.
        if(tipCheck!=null&&tipCheck.isShowing()){
            return;
        }
        tipCheck = new Dialog(mContext, R.style.UnibotDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.purify3_dialog_tips, null);
        ((TextView)view.findViewById(R.id.content)).setText(content);
        tipCheck.setContentView(view);
        releaseOnDetach(view, tipCheck);
        final TextView sure = view.findViewById(R.id.sure);
        final TextView cancel = view.findViewById(R.id.cancel);
        final CheckBox checkBox = view.findViewById(R.id.check_box);
        if(!TextUtils.isEmpty(str_sure)){
            sure.setText(str_sure);
        }
        if(!TextUtils.isEmpty(str_cancel)){
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(str_cancel);
        }
        // The check box row is made visible only when a non-empty tip text is given.
        if (!TextUtils.isEmpty(checkTip)) {
            view.findViewById(R.id.linear_check_box).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.check_box_tip)).setText(checkTip);
            cancel.setText(str_cancel);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipCheck != null && tipCheck.isShowing()){
                    tipCheck.dismiss();
                }

                if(listener_cancel != null){
                    listener_cancel.onClick(cancel);
                }
            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipCheck != null && tipCheck.isShowing()){
                    tipCheck.dismiss();
                }
                if(listener_sure != null){
                    listener_sure.onClick(sure);
                }
            }
        });
        // Unlike the buttons, a check box click leaves the dialog open and passes the CheckBox to
        // the listener.
        view.findViewById(R.id.check_box).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener_checkBox != null){
                    listener_checkBox.onClick(checkBox);
                }
            }
        });
        tipCheck.setCancelable(true);
        tipCheck.setCanceledOnTouchOutside(false);
        tipCheck.show();
    }

    private static void releaseOnDetach(View view, final Dialog dialog) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Compares by identity, so a detaching older dialog never clears a newer one
                // already stored in the field.
                if (tip == dialog) {
                    tip = null;
                }
                if (tipCheck == dialog) {
                    tipCheck = null;
                }
            }
        });
    }
}
