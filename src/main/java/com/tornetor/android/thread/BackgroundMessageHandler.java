/*
 * Reports a worker thread's results without dialogs. Toasts, activity switches and login failures
 * are posted as messages to the given Handler, dismiss does nothing, and the progress methods only
 * check that the thread has not been invalidated.
 */
package com.tornetor.android.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.view.DisplayLogin;

public class BackgroundMessageHandler extends AbstractThreadMessageHandler {
  private Handler activityHandler;

  public BackgroundMessageHandler(Context context, Handler activityHandler) {
    super(context);
    this.activityHandler = activityHandler;
  }

  @Override
  public void showToastAndDismiss(String text) {
    activityHandler.sendMessage(MsgBuilder.createShowToastMessage(text));
  }

  @Override
  public void showToastAndDismiss(int refText) {
    activityHandler.sendMessage(MsgBuilder.createShowToastMessage(context.getString(refText)));
  }

  @Override
  public void showToast(String text) {
    activityHandler.sendMessage(MsgBuilder.createShowToastMessage(text));
  }

  @Override
  public void dismiss() {
  }

  /**
   * There is no UI to update; the call only lets an invalidated thread stop at its next progress
   * step.
   */
  @Override
  public void setProgressSpinner(String text) {
    validate();
  }

  @Override
  public void setProgressSpinner(int refText) {
    validate();
  }

  @Override
  public void setProgressBar(String text, int startPos, int endPos) {
    validate();
  }

  @Override
  public void setProgressBar(int refText, int startPos, int endPos) {
    validate();
  }

  @Override
  public void showActivity(Class<? extends Activity> className) {
    activityHandler.sendMessage(MsgBuilder.createDisplayActivity(className));
  }

  @Override
  void loginInvalid() {
    // Resets the setup level to 0 before asking for all activities to finish and the login screen
    // to open.
    PrefCtrl.writeSetupLevel(0, context);
    // When activityHandler is the Synchronize service handler, MSG_BROADCAST_FINISH_ALL_ACTIVITIES
    // makes it broadcast MSG_FINISH_ALL_ACTIVITIES to all clients.
    activityHandler.sendEmptyMessage(MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES);
    showActivity(DisplayLogin.class);
  }

}
