/*
 * Drives an activity's progress spinner, progress bar dialog and toasts from a worker thread. Each
 * public method packs its text and numbers into a Message for internalHandler, which runs on the
 * thread that created this object and is the only place the dialogs are touched. Showing the
 * spinner hides the bar and the reverse, so only one of them is visible at a time; activity
 * switches and dialogs go to the activity's own handler instead. The progress methods first call
 * validate, so an invalidated handler aborts the thread, while toast and dismiss calls still go
 * through.
 */
package com.tornetor.android.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.view.DisplayLogin;

public class ProcessMessageHandler extends AbstractThreadMessageHandler {

  /**
   * Codes understood only by internalHandler; they are not the MsgBuilder codes sent to
   * activityHandler.
   */
  public static final int MSG_SHOW_TOAST_AND_DISMISS = 0;
  public static final int MSG_DISMISS = 1;
  public static final int MSG_SET_SPINNER = 2;
  public static final int MSG_SET_PROGRESS_BAR = 3;
  public static final int MSG_SHOW_TOAST = 4;

  private ProgressDialog progressSpinDialog;
  private Handler activityHandler;

  /**
   * Built here rather than passed in: horizontal, not cancelable, and owned by the activity given
   * to the constructor.
   */
  private ProgressDialog progressBarDialog;

  public ProcessMessageHandler(Activity activity, Handler activityHandler, ProgressDialog progressSpinDialog) {
    // Only the application context is kept, for toasts and strings; the activity itself is used
    // only to build the progress bar dialog.
    super(activity.getApplicationContext());
    this.progressSpinDialog = progressSpinDialog;
    this.activityHandler = activityHandler;

    setupProgressBarDialog(activity);
  }

  private void setupProgressBarDialog(Activity activity) {
    progressBarDialog = new ProgressDialog(activity);
    progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressBarDialog.setCancelable(false);
    progressBarDialog.setOwnerActivity(activity);
  }

  /**
   * Created during construction, so it posts to the Looper of the constructing thread; that thread
   * must have a Looper, or the Handler constructor throws.
   */
  private final Handler internalHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      try{
        Bundle data;
        switch (msg.what) {
        case MSG_SHOW_TOAST_AND_DISMISS:
          progressSpinDialog.dismiss();
          progressBarDialog.dismiss();
          Toast.makeText(context, msg.getData().getCharSequence(IKeys.TEXT_STRING), Toast.LENGTH_LONG).show();
          break;
        case MSG_SHOW_TOAST:
          Toast.makeText(context, msg.getData().getCharSequence(IKeys.TEXT_STRING), Toast.LENGTH_LONG).show();
          break;
        case MSG_DISMISS:
          progressSpinDialog.dismiss();
          progressBarDialog.dismiss();
          break;
        case MSG_SET_SPINNER:
          // hide keeps the bar's dialog so it can be shown again later, unlike dismiss.
          if (progressBarDialog.isShowing()) {
            progressBarDialog.hide();
          }
          data = msg.getData();
          progressSpinDialog.setMessage(data.getCharSequence(IKeys.TEXT_STRING));
          progressSpinDialog.show();
          break;
        case MSG_SET_PROGRESS_BAR:
          data = msg.getData();
          progressBarDialog.setMessage(data.getCharSequence(IKeys.TEXT_STRING));
          // arg2 carries the total and arg1 the current position; for example,
          // setProgressBar(text, 3, 10) shows 3 of 10.
          progressBarDialog.setMax(msg.arg2);
          progressBarDialog.setProgress(msg.arg1);
          if (progressSpinDialog.isShowing()) {
            progressSpinDialog.hide();
          }
          progressBarDialog.show();
          break;
        }
      } catch(WindowManager.BadTokenException e){
        // The window of the dialog may no longer exist; try to dismiss the dialogs
        try{
          progressSpinDialog.dismiss();
          progressBarDialog.dismiss();
        } catch (Exception e2) {
        }
      }
    }

  };

  @Override
  public void showToastAndDismiss(String text) {
    // obtainMessage takes a pooled Message already targeted at internalHandler; sendMessage then
    // queues it for the owner thread.
    Message msg = internalHandler.obtainMessage();
    msg.what = MSG_SHOW_TOAST_AND_DISMISS;
    Bundle data = new Bundle();
    data.putCharSequence(IKeys.TEXT_STRING, text);
    msg.setData(data);
    internalHandler.sendMessage(msg);
  }

  @Override
  public void showToast(String text) {
    Message msg = internalHandler.obtainMessage();
    msg.what = MSG_SHOW_TOAST;
    Bundle data = new Bundle();
    data.putCharSequence(IKeys.TEXT_STRING, text);
    msg.setData(data);
    internalHandler.sendMessage(msg);
  }

  @Override
  public void dismiss() {
    Message msg = internalHandler.obtainMessage();
    msg.what = MSG_DISMISS;
    internalHandler.sendMessage(msg);
  }

  @Override
  public void showToastAndDismiss(int refText) {
    showToastAndDismiss(r.getString(refText));
  }

  @Override
  public void setProgressSpinner(int refText) {
    validate();
    setProgressSpinner(r.getString(refText));
  }

  @Override
  public void setProgressSpinner(String text) {
    validate();
    // Null or empty text is rejected with IllegalArgumentException on the calling thread, before
    // anything is queued.
    if(text == null || text.length() == 0){
      throw new IllegalArgumentException("Cannot set progress spinner, text: " + text);
    }

    Message msg = internalHandler.obtainMessage();
    msg.what = MSG_SET_SPINNER;
    Bundle data = new Bundle();
    data.putCharSequence(IKeys.TEXT_STRING, text);
    msg.setData(data);
    internalHandler.sendMessage(msg);
  }

  @Override
  public void setProgressBar(String text, int currentPosition, int totalCount) {
    validate();
    Message msg = internalHandler.obtainMessage();
    msg.what = MSG_SET_PROGRESS_BAR;
    msg.arg1 = currentPosition;
    msg.arg2 = totalCount;
    Bundle data = new Bundle();
    data.putCharSequence(IKeys.TEXT_STRING, text);
    msg.setData(data);
    internalHandler.sendMessage(msg);
  }

  @Override
  public void setProgressBar(int refText, int currentPosition, int totalCount) {
    validate();
    setProgressBar(r.getString(refText), currentPosition, totalCount);
  }

  /**
   * Goes to the activity's handler, not to internalHandler.
   */
  public void showDialog(int dialogId){
    activityHandler.sendMessage(MsgBuilder.createShowDialog(dialogId));
  }

  @Override
  public void showActivity(Class<? extends Activity> className) {
    activityHandler.sendMessage(MsgBuilder.createDisplayActivity(className));
  }

  @Override
  void loginInvalid() {
    PrefCtrl.writeSetupLevel(0, context);
    activityHandler.sendEmptyMessage(MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES);
    showActivity(DisplayLogin.class);
  }

}
