/*
 * Shows progress and tip dialogs through one singleton, most of them tracked in the shared static
 * myDislog. showProgress, errTip(msg, context) and warningTip dismiss the current dialog and
 * replace it. errTip with a listener and showTip do nothing while the tracked dialog is showing.
 * showAloneTip builds a separate dialog and returns it without tracking it. Every method first
 * returns early unless the context is an Activity that is not finishing.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.StringUtils;

public class AnimationDialog {
    /**
     * Shared by all methods. Button handlers read it at click time, so they dismiss whichever
     * dialog is tracked at that moment.
     */
    public static MyDialog myDislog;
    private static AnimationDialog animationDialog;

    private AnimationDialog() {

    }


    /**
     * Created on the first call, with no locking.
     */
    public static AnimationDialog getInstance() {
        if (animationDialog == null) {
            animationDialog = new AnimationDialog();
        }
        return animationDialog;
    }

    public void showProgress(Context context) {

      try {

          // A dialog needs a live Activity window, so non-Activity or finishing contexts are
          // skipped.
          if (context == null || !(context instanceof Activity) ||
                  ((Activity) context).isFinishing()) {
              return;
          }
          // Dismisses the previous dialog before it is replaced, so two do not stack.
          if (myDislog != null && myDislog.getDialog() != null) {
              myDislog.getDialog().dismiss();
          }
          myDislog = new MyDialog(context);
          View view = LayoutInflater.from(context).inflate(R.layout.pop_progress, null);
          // Back can cancel this dialog, but a touch outside it cannot.
          myDislog.builderDialog(view, false).setCancelable(true).setCanceledOnTouchOutside(false).show();
      } catch (Exception e) {
          // Any exception while building or showing is printed and swallowed.
          e.printStackTrace();
      }
    }


    public void errTip(String msg, Context context) {
        if (context == null || !(context instanceof Activity) ||
                ((Activity) context).isFinishing()) {
            return;
        }
        // Unlike showProgress, this does not check getDialog() for null before dismissing.
        if (myDislog != null) {
            myDislog.getDialog().dismiss();
        }
        myDislog = new MyDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        ((TextView) (view.findViewById(R.id.content))).setText(msg);
        // The button only dismisses the dialog and has no callback.
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
            }
        });
        myDislog.builderDialog(view, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
    }

    public void errTip(String title, String msg, String okMessage, Context context, View.OnClickListener btnOkListener) {
        if (context == null || !(context instanceof Activity) ||
                ((Activity) context).isFinishing()) {
            return;
        }
        // If a tracked dialog is already showing, this message is dropped rather than shown.
        if (myDislog != null && myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
            return;
        }
        myDislog = new MyDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        // The title view is shown only for a non-empty title.
        if (!StringUtils.isEmpty(title)) {
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        ((TextView) (view.findViewById(R.id.content))).setText(msg);
        ((TextView) (view.findViewById(R.id.sure))).setText(okMessage);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDislog != null) {
                    // Dismisses before calling the listener, so the listener can open a new
                    // dialog.
                    myDislog.getDialog().dismiss();
                }
                if (btnOkListener != null) {
                    btnOkListener.onClick(view);
                }
            }
        });
        myDislog.builderDialog(view, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Dismisses the tracked dialog but keeps the reference, so later isShowing checks still see
     * it.
     */
    public void cancle(Context context) {
      try {
          if (context == null || !(context instanceof Activity) ||
                  ((Activity) context).isFinishing()) {
              return;
          }
          // Any exception while dismissing is printed and swallowed.
          if (myDislog != null && myDislog.getDialog() != null) {
              myDislog.getDialog().dismiss();
          }
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    public void warningTip(String title,Context context) {
        if (context == null || !(context instanceof Activity) ||
                ((Activity) context).isFinishing()) {
            return;
        }
        if (myDislog != null) {
            myDislog.getDialog().dismiss();
        }
        // The view is inflated before the new MyDialog is stored. The click handler reads myDislog
        // only at click time, when it already points to the dialog made below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        ((TextView) (view.findViewById(R.id.content))).setText(title);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
            }
        });
        myDislog = new MyDialog(context);
        // Not cancelable, so only the sure button closes this warning.
        myDislog.builderDialog(view, true).setCancelable(false).setCanceledOnTouchOutside(false).show();

    }

    public void showTip(String title, int titleStyle, int titleColorResId, String msg, String cancle, int cancleColorResId
            , String ok, int okColorResId, Context context, View.OnClickListener btnOkListener, View.OnClickListener btnCancleListener) {
         // The empty if body means only the else branch acts, giving the same early return as the
         // other methods.
         if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) ;
         else return;
         // As with errTip, a dialog that is already showing blocks this one.
         if (myDislog != null && myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
             return;
         }
         myDislog = new MyDialog(context);
         View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);


         if (!StringUtils.isEmpty(title)) {
             TextView tv = view.findViewById(R.id.title);
             tv.setVisibility(View.VISIBLE);
             tv.setText(title);
             // The text colour is set after setTextAppearance so that the given colour is not
             // overwritten by the appearance style.
             tv.setTextAppearance(context, titleStyle);
             tv.setTextColor(context.getResources().getColor(titleColorResId));
         }

         // The cancel button and its divider appear only when cancel text is given.
         if (!StringUtils.isEmpty(cancle)) {
             view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
             TextView tvCancle = view.findViewById(R.id.cancel);
             tvCancle.setVisibility(View.VISIBLE);
             tvCancle.setText(cancle);
             tvCancle.setTextColor(context.getResources().getColor(cancleColorResId));
             tvCancle.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (myDislog != null) {
                         myDislog.getDialog().dismiss();
                     }
                     if (btnCancleListener != null) {
                         btnCancleListener.onClick(view);
                     }
                 }
             });
         }
         ((TextView) (view.findViewById(R.id.content))).setText(msg);
         ((TextView) (view.findViewById(R.id.sure))).setText(ok);
         ((TextView) (view.findViewById(R.id.sure))).setTextColor(context.getResources().getColor(okColorResId));
         view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if (myDislog != null) {
                     myDislog.getDialog().dismiss();
                 }
                 if (btnOkListener != null) {
                     btnOkListener.onClick(view);
                 }
             }
         });
         myDislog.builderDialog(view, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
    }

    /**
     * The dialog is not stored in myDislog, so it can show alongside the tracked one. The caller
     * gets the handle, or null when the context check fails.
     */
    public MyDialog showAloneTip(String title, int titleStyle, int titleColorResId, String msg, String cancle,
                                 int cancleColorResId, String ok, int okColorResId, Context context,
                                 View.OnClickListener btnOkListener, View.OnClickListener btnCancleListener) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) ;
        else return null;
        MyDialog aloneDislog = new MyDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);


        if (!StringUtils.isEmpty(title)) {
            TextView tv = view.findViewById(R.id.title);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
            tv.setTextAppearance(context, titleStyle);
            tv.setTextColor(context.getResources().getColor(titleColorResId));
        }

        if (!StringUtils.isEmpty(cancle)) {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            TextView tvCancle = view.findViewById(R.id.cancel);
            tvCancle.setVisibility(View.VISIBLE);
            tvCancle.setText(cancle);
            tvCancle.setTextColor(context.getResources().getColor(cancleColorResId));
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler captures the local dialog, so it closes this dialog and not the
                    // tracked one.
                    if (aloneDislog != null) {
                        aloneDislog.getDialog().dismiss();
                    }
                    if (btnCancleListener != null) {
                        btnCancleListener.onClick(view);
                    }
                }
            });
        }
        ((TextView) (view.findViewById(R.id.content))).setText(msg);
        ((TextView) (view.findViewById(R.id.sure))).setText(ok);
        ((TextView) (view.findViewById(R.id.sure))).setTextColor(context.getResources().getColor(okColorResId));
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aloneDislog != null) {
                    aloneDislog.getDialog().dismiss();
                }
                if (btnOkListener != null) {
                    btnOkListener.onClick(view);
                }
            }
        });

        aloneDislog.builderDialog(view, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
        // The returned dialog lets the caller dismiss it later.
        return aloneDislog;
    }

}
