/*
 * Base activity that gives screens a reused toast, a progress indicator and a message dialog with
 * up to two buttons. The progress calls go through the AnimationDialog singleton with this
 * activity passed in, so each showProgressDialog is paired with a later dismissProcessDialog from
 * the same activity.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;

public class BaseActivity extends Activity {
    /**
     * One Toast per activity, created lazily and reused, so a new message replaces the current
     * text instead of queueing another toast.
     */
    private Toast mToast;

    public void showToast (int resId){
        showToast(getString(resId));
    }
    public void showToast (String showString){
        if(mToast == null){
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(showString);
        mToast.show();
    }

    public void showProgressDialog() {
        AnimationDialog.getInstance().showProgress(this);
    }

    public void dismissProcessDialog(){
        AnimationDialog.getInstance().cancle(this);
    }

    /**
     * Empty or null strings leave the matching views as the layout defines them. The title and
     * cancel button become visible only when given text, and the divider only when both buttons
     * have labels. Each button dismisses the dialog if it is still showing, then calls its
     * listener, if any, with that button as the view. Back can cancel the dialog, but touching
     * outside cannot.
     */
    public MyDialog showDialogMsg(String title, String msg,String btnP,String btnN,
                                  final View.OnClickListener pClickListener,
                                  final View.OnClickListener nClickListener){
        final MyDialog myDialog = new MyDialog(this);
        View contentView =  LayoutInflater.from(this).inflate(R.layout.dialog_tips,null);
        final TextView btnOk = (TextView) contentView.findViewById(R.id.sure);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.cancel);
        TextView tipsMsg = (TextView) contentView.findViewById(R.id.content);
        TextView textTitle = (TextView) contentView.findViewById(R.id.title);
        View mViewDivider = contentView.findViewById(R.id.divider);
        if(!TextUtils.isEmpty(title)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        }
        if(!TextUtils.isEmpty(msg)) {
            tipsMsg.setText(msg);
        }
        if(!TextUtils.isEmpty(btnP)) {
            btnOk.setText(btnP);
        }
        if(!TextUtils.isEmpty(btnN)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(btnN);
        }
        if(!TextUtils.isEmpty(btnP)&&!TextUtils.isEmpty(btnN)) {
            mViewDivider.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(myDialog!=null&&myDialog.getDialog()!=null&&myDialog.getDialog().isShowing())
                    myDialog.getDialog().dismiss();
                if(nClickListener!=null)
                    nClickListener.onClick(btnCancel);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(myDialog!=null&&myDialog.getDialog()!=null&&myDialog.getDialog().isShowing())
                    myDialog.getDialog().dismiss();
                if(pClickListener!=null)
                    pClickListener.onClick(btnOk);

            }
        });

        myDialog.builderDialog(contentView, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
        return myDialog;
    }

}
