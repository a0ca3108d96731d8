/*
 * Wipes local data on a worker thread. On construction it shows a spinner, asks the service to
 * stop its current thread and removes the notification. threaded() then, if auto update is on and
 * the device is online, updates the delivery and unregisters from C2DM, before deleting all
 * documents and stored credentials and opening the login screen.
 */
package com.tornetor.android.thread;

import android.content.Context;
import android.os.Handler;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.NotificationUtils;
import com.tornetor.android.util.SynchronizerClientMessenger;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.view.DisplayLogin;

public class DeleteAllDataThread extends AbstractThread {
  private static String TAG = "DeleteAllDataThread";

  private ProcessMessageHandler processMessageHandler;
  private Handler activityHandler;

  public DeleteAllDataThread(Context context, ProcessMessageHandler processMessageHandler, SynchronizerClientMessenger syncClientMsg, Handler activityHandler) {
    super(context, processMessageHandler);
    this.activityHandler = activityHandler;
    this.processMessageHandler = processMessageHandler;

    if(processMessageHandler != null){
      processMessageHandler.setProgressSpinner(R.string.deleting_data);
    }

    if(syncClientMsg != null){
      // Synchronize handles MSG_STOP_THREAD by invalidating its latest thread handler, so a
      // running sync aborts at its next progress call.
      syncClientMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_STOP_THREAD));
    }
    // Remove the notification
    NotificationUtils.removeNotification(context);
  }

  @Override
  public void threaded() {
    if(PrefCtrl.isAutoUpdateEnabled(context) && SystemUtils.isOnline(context)){
      // Stop auto update before updating the delivery
      PrefCtrl.stopAutoUpdate(context);

      UpdateDeliveryThread setupDeliveryThread = new UpdateDeliveryThread(context, new BackgroundMessageHandler(context, activityHandler));
      setupDeliveryThread.setPriority(Thread.MIN_PRIORITY);
      setupDeliveryThread.start();
      try {
        // join blocks until the delivery update thread ends, so the update runs before deleteAll
        // removes the stored user name and password.
        setupDeliveryThread.join();
      } catch (InterruptedException e) {
      }
      // Unregister from C2DM
      SystemUtils.unregisterFromC2DM(context);
    }
    // Stop auto update also when the delivery update was skipped
    PrefCtrl.stopAutoUpdate(context);
    deleteAll(context);
    processMessageHandler.dismiss();
    processMessageHandler.showActivity(DisplayLogin.class);

  }

  /**
   * Clears all documents, the check reference, the setup level (set to 0) and the stored user name
   * and password.
   */
  public void deleteAll(Context context) {
    Log.i(TAG, "DELETING EVERYTHING!");
    DocumentController docCtrl = new DocumentController(context);
    docCtrl.deleteAllDocuments();
    PrefCtrl.resetCheckRef(context);
    PrefCtrl.writeSetupLevel(0, context);
    PrefCtrl.removeUserPass(context);
  }
}
