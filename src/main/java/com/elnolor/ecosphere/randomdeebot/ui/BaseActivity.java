/*
 * Base activity that adds shared UI helpers: it records whether it is resumed, reuses one Toast,
 * passes progress-dialog calls to the AnimationDialog singleton, and builds a tips dialog with up
 * to two buttons. The isForeground flag is set in onResume and cleared in onPause. showDialogMsg
 * reads that flag, so a dialog requested while the activity is paused is built and returned but
 * not shown.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

public class BaseActivity extends BaseFragmentActivity {

    /**
     * Created on the first showToast call and then reused, so each new message replaces the text
     * of the same Toast instead of queuing another one.
     */
    private Toast mToast;
    /**
     * True only between onResume and onPause; showDialogMsg checks it before showing anything.
     */
    protected Boolean isForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    public void showToast(int resId) {
        // Resolves the string resource and then takes the same single-Toast path as the String
        // overload.
        showToast(getString(resId));
    }


    public  void   showToast(String resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(resId);
        mToast.show();
    }

    public void showProgressDialog() {
        AnimationDialog.getInstance().showProgress(this);
    }

    public void dismissProcessDialog() {
        AnimationDialog.getInstance().cancle(this);
    }

    /**
     * Each text argument is applied only when it is non-empty, so null or empty values keep
     * whatever the dialog_tips layout defines. The title and the no button are made visible only
     * when their text is given, and the divider only when both button labels are given.
     */
    public MyDialog showDialogMsg(String title, String msg, String yesStr, String noStr,
                                  final View.OnClickListener yesClick,
                                  final View.OnClickListener noClick) {
        final MyDialog myDialog = new MyDialog(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        TextView yes = v.findViewById(R.id.sure);
        TextView no = v.findViewById(R.id.cancel);
        TextView content = v.findViewById(R.id.content);
        TextView Ttitle = v.findViewById(com.airbnb.lottie.R.id.title);
        View divider = v.findViewById(R.id.divider);

        if (!TextUtils.isEmpty(title)) {
            Ttitle.setVisibility(View.VISIBLE);
            Ttitle.setText(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            content.setText(msg);
        }

        if (!TextUtils.isEmpty(yesStr)) {
            yes.setText(yesStr);
        }

        if (!TextUtils.isEmpty(noStr)) {
            no.setVisibility(View.VISIBLE);
            no.setText(noStr);
        }
        if (!TextUtils.isEmpty(yesStr) && !TextUtils.isEmpty(noStr)) {
            divider.setVisibility(View.VISIBLE);
        }

        // Both buttons first dismiss the dialog, when it exists and is showing, and then call the
        // caller's listener if one was passed, handing it the button view.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if (noClick != null) {
                    noClick.onClick(no);
                }

            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }

                if (yesClick != null) {
                    yesClick.onClick(yes);
                }

            }
        });

        // When paused, the dialog is skipped but the MyDialog is still returned; once shown, it
        // can be cancelled with back but not by touching outside.
        if (isForeground) {
            myDialog.builderDialog(v, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
        }

        return myDialog;

    }
}
