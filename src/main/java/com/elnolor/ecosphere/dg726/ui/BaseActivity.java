/*
 * Supplies shared UI helpers for the screens in this package: a reused short toast, a progress
 * indicator shown and hidden through the AnimationDialog singleton, and a two-button message
 * dialog built from a layout. showProgressDialog and dismissProcessDialog work as a pair, and both
 * pass this activity to the same singleton.
 */
package com.elnolor.ecosphere.dg726.ui;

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
     * The toast is created on first use and then kept, so each later call changes the text of this
     * one toast instead of stacking new toasts.
     */
    private Toast mToast;

    public void showToast(int msg) {
        // The int is a string resource id, which is resolved here before the String overload runs.
        showToast(getString(msg));
    }

    public void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }

    public void showProgressDialog() {
        AnimationDialog.getInstance().showProgress(this);
    }

    public void dismissProcessDialog() {
        AnimationDialog.getInstance().cancle(this);
    }

    public MyDialog showDialogMsg(String title, String msg, String sure, String cancel,
                                  final View.OnClickListener sureListener, final View.OnClickListener cancelListener) {
        final MyDialog myDialog = new MyDialog(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_tips_dg726, null);
        final TextView btnSure = mView.findViewById(R.id.sure);//确定按钮
        final TextView btnCancel = mView.findViewById(R.id.cancel);//取消按钮
        TextView tvContent = mView.findViewById(R.id.content);
        TextView tvTitle = mView.findViewById(R.id.title);
        View divider = mView.findViewById(R.id.divider);
        // The title, the cancel button and the divider are only ever made visible here. An empty
        // title or cancel text leaves them as the layout sets them, and an empty msg or sure keeps
        // the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            tvContent.setText(msg);
        }
        if (!TextUtils.isEmpty(sure)) {
            btnSure.setText(sure);
        }
        if (!TextUtils.isEmpty(cancel)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(sure) && !TextUtils.isEmpty(cancel)) {
            divider.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button first dismisses the dialog if it is showing, then calls the caller's
                // listener with the button itself. A null listener just closes the dialog.
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(btnCancel);
                }
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myDialog.getDialog() != null && myDialog.getDialog().isShowing()) {
                    myDialog.getDialog().dismiss();
                }
                if (sureListener != null) {
                    sureListener.onClick(btnSure);
                }
            }
        });
        // The back key closes the dialog but an outside touch does not, and closing it that way
        // calls neither listener. The MyDialog is returned so the caller can dismiss it later.
        myDialog.builderDialog(mView, true).setCancelable(true)
                .setCanceledOnTouchOutside(false).show();
        return myDialog;
    }
}
