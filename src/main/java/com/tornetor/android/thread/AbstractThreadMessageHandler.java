/*
 * Base for the channel a worker thread uses to report progress, toasts and activity switches to
 * the UI or the service.
 */
package com.tornetor.android.thread;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;

public abstract class AbstractThreadMessageHandler {
  protected Context context;
  protected Resources r;
  /**
   * Volatile because invalidate runs on the service's handler thread while validate runs on the
   * worker thread; nothing here sets it back to true after invalidate.
   */
  protected volatile boolean valid;

  public AbstractThreadMessageHandler(Context context) {
    this.context = context;
    r = context.getResources();

    valid = true;
  }

  /**
   * Throws AppException THREAD_INTERRUPTED, which aborts threaded() and is caught in
   * AbstractThread.run.
   */
  public final void validate(){
    if(!valid){
      throw new AppException(AppError.THREAD_INTERRUPTED);
    }
  }

  public void invalidate(){
    valid = false;
  }

  public abstract void showToastAndDismiss(String text);
  public abstract void showToastAndDismiss(int refText);
  public abstract void showToast(String text);
  public abstract void dismiss();
  public abstract void setProgressSpinner(String text);
  public abstract void setProgressSpinner(int refText);
  public abstract void setProgressBar(String text, int startPos, int endPos);
  public abstract void setProgressBar(int refText, int startPos, int endPos);
  public abstract void showActivity(Class<? extends Activity> className);
  abstract void loginInvalid();

}
