/*
 * Wraps a worker thread's run with a network check. When offline, it reports NO_NETWORK through
 * the handler if there is one and calls enableBackgroundThread without running threaded(). When
 * online, it shows the sync icon for service-driven threads and cancels the icon once
 * AbstractThread.run returns or throws.
 */
package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.model.AppError;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.NotificationUtils;
import com.tornetor.android.util.SystemUtils;

public abstract class AbstractAppQueryThread extends AbstractThread {

  private static final String TAG = "AbstractAppQueryThread";

  public AbstractAppQueryThread(Context context, AbstractThreadMessageHandler abstractMessageHandler) {
    super(context, abstractMessageHandler);
  }

  @Override
  public final void run() {
    if(!SystemUtils.isOnline(context)){
      if(abstractMessageHandler != null){
        abstractMessageHandler.showToastAndDismiss(AppError.NO_NETWORK.getRefId());
      }
      Log.w(TAG, "No network is available");
      enableBackgroundThread();
    } else{
      try {
        if(abstractMessageHandler instanceof ServiceMessageHandler){
          NotificationUtils.showSyncIcon(context);
        }
        super.run();
      } finally {
      NotificationUtils.cancelSyncIcon(context);
      }
    }
  }

}
