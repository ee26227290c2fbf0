/*
 * Shows a progress dialog that can't be cancelled by the user and closes itself when a countdown
 * of the given length runs out. A registered TaskDialogListener is told before the dialog closes.
 * start shows the dialog and arms the timer; cancel closes the dialog and stops the timer, so no
 * timeout fires afterwards.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

public class TaskDialog {
  private ProgressDialog progressDialog;
  private CountDownTimer countDownTimer;
  private TaskDialogListener taskDialogListener;

  public TaskDialog(Context context, String title, String message, int time) {
    progressDialog =new ProgressDialog(context);
    progressDialog.setTitle(title);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(message);

    // time is in milliseconds. The one-second ticks do nothing; only onFinish acts.
    countDownTimer=new CountDownTimer(time,1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        // A registered listener, if any, is notified before the dialog closes.
        if (taskDialogListener != null) {
          taskDialogListener.onTimeOut();
        }
        progressDialog.cancel();
      }
    };
  }

  public void start(){
    progressDialog.show();

    countDownTimer.start();
  }

  public void cancel(){
    progressDialog.cancel();

    countDownTimer.cancel();
  }

  public void registerTaskDialogListener(TaskDialogListener taskDialogListener){
    this.taskDialogListener=taskDialogListener;
  }
  public void unregisterTaskDialogListener(){
    taskDialogListener=null;
  }
}
