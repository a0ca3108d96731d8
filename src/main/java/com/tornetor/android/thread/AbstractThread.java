/*
 * Base worker thread that runs threaded() and turns any exception into user feedback: an
 * AppException keeps its own AppError, and anything else becomes UNKNOWN. The error is shown as a
 * toast through the handler, except THREAD_INTERRUPTED, which only dismisses. A wrong
 * user/password also invalidates the login, or resets the setup level when there is no handler.
 * enableBackgroundThread then informs a ServiceMessageHandler that the synchronization is
 * complete.
 */
package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.util.Log;

public abstract class AbstractThread extends Thread {
  private static final String TAG = "AbstractThread";

  protected Context context;
  protected AbstractThreadMessageHandler abstractMessageHandler;

  public AbstractThread(Context context, AbstractThreadMessageHandler abstractMessageHandler) {
    this.context = context;
    this.abstractMessageHandler = abstractMessageHandler;
  }

  @Override
  public void run() {
    try{
      threaded();
    } catch (Exception e){
      AppError error;
      if(e instanceof AppException){
        error = ((AppException) e).getError();
        Log.e(TAG, error.getText() + " - " + context.getResources().getString(error.getRefId()), e);
      } else {
        Log.e(TAG, e.getMessage(), e);
        error = AppError.UNKNOWN;
      }

      if(abstractMessageHandler != null){
        if(error.getCode() == AppError.THREAD_INTERRUPTED.getCode()){
          abstractMessageHandler.dismiss();
        } else{
          abstractMessageHandler.showToastAndDismiss(error.getRefId());
        }
      }

      if(AppError.WRONG_USERPASS.getCode() == error.getCode()){
        if(abstractMessageHandler != null){
          abstractMessageHandler.loginInvalid();
        } else {
          PrefCtrl.writeSetupLevel(0, context);
        }
      }
      enableBackgroundThread();
    }
  }

  protected abstract void threaded();

  protected void enableBackgroundThread(){
    // Only app-query threads driven by the service report completion; other thread and handler
    // types do nothing here.
    if(this instanceof AbstractAppQueryThread && abstractMessageHandler instanceof ServiceMessageHandler){
      ((ServiceMessageHandler)abstractMessageHandler).informSynchronizeComplete();
    }
  }

}
