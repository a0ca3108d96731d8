/*
 * Runs as an Android service that serializes synchronization work. Bound clients and start intents
 * deliver message codes to one Handler, which registers clients, starts background document,
 * facsimile and delivery threads, and relays updates to client screens. A static
 * BackgroundDocumentSyncProcess slot lets only one background process id run at a time; it is
 * filled when a sync or download thread starts and cleared by MSG_SYNCHRONIZE_DONE. The latest
 * ServiceMessageHandler is kept in threadHandler so MSG_STOP_THREAD can invalidate it. The service
 * stops itself only after a client unregisters or a start-intent message is handled, and only once
 * no clients remain and no process is running.
 */
package com.tornetor.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.TopExceptionHandler;
import com.tornetor.android.model.BackLog;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.model.SynchronizeQuery;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.thread.BackgroundMessageHandler;
import com.tornetor.android.thread.RetrieveDocumentsThread;
import com.tornetor.android.thread.RetrieveFacsimileThread;
import com.tornetor.android.thread.ServiceMessageHandler;
import com.tornetor.android.thread.UpdateDeliveryThread;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SynchronizerServerMessenger;
import com.tornetor.android.view.DisplaySettings;
import com.tornetor.android.view.ListDocuments;

public class Synchronize extends Service {

  private static final String TAG = "Synchronize";

  private SynchronizerServerMessenger syncServerMsg;
  /**
   * Message handler of the most recently started document or facsimile thread; null until the
   * first such thread starts, and never set by updateAppServerDelivery.
   */
  private AbstractThreadMessageHandler threadHandler;

  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * constructs the service; messages from bound clients, from onStart and from the delivery
   * thread's BackgroundMessageHandler all run here one at a time.
   */
  private final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what){
      case MsgBuilder.MSG_REGISTER_CLIENT:{
        Bundle data = msg.getData();
        // Registers the sender's reply Messenger together with the class name and visible flag
        // read from the message Bundle.
        syncServerMsg.registerClient(data.getString(IKeys.CLASS_NAME), msg.replyTo, data.getBoolean(IKeys.VISIBLE));
        break;
      }
      case MsgBuilder.MSG_UPDATE_CLIENT:{
        Bundle data = msg.getData();
        syncServerMsg.updateClient(data.getString(IKeys.CLASS_NAME), data.getBoolean(IKeys.VISIBLE));
        break;
      }
      case MsgBuilder.MSG_UNREGISTER_CLIENT:{
        syncServerMsg.unregisterClient(msg.getData().getString(IKeys.CLASS_NAME));
        // Tries to stop the service right after the client leaves; stop() keeps it running while
        // other clients remain or a background process holds the slot.
        Synchronize.this.stop();
        break;
      }
      case MsgBuilder.MSG_SYNCHRONIZE:{
        synchronize(SynchronizeQuery.fromBundle(msg.getData()));
        break;
      }
      // This is the only case that reaches handleDownloadFacsimile, so the facsimile type chosen
      // there is always 3.
      case MsgBuilder.MSG_DOWNLOAD_PDF:
        handleDownloadFacsimile(msg);
        break;
      case MsgBuilder.MSG_UPDATE_APPSERVER_DELIVERY:{
        updateAppServerDelivery();
        break;
      }
      case MsgBuilder.MSG_SYNCHRONIZE_DONE:
        // Frees the process slot so the next sync, download or backlog request can start.
        BackgroundDocumentSyncProcess.stopProcess();
        break;
      case MsgBuilder.MSG_UPDATE_LIST:
        // Targets only the ListDocuments client, by class name.
        syncServerMsg.send(MsgBuilder.createUpdateList(), ListDocuments.class.getName());
        break;
      case MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES:
        syncServerMsg.broadcast(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_FINISH_ALL_ACTIVITIES));
        break;
      case MsgBuilder.MSG_RUN_BACKLOG:
        handleBackLog(msg);
        break;
      case MsgBuilder.MSG_STOP_THREAD:
        // Invalidating makes the thread's next validate() call throw THREAD_INTERRUPTED, which
        // AbstractThread.run turns into a plain dismiss; the field is null until a sync or
        // download thread has started.
        if (Synchronize.this.threadHandler != null) {
          Synchronize.this.threadHandler.invalidate();
        }
        break;
      case MsgBuilder.MSG_SETTINGS_REFRESH:
        syncServerMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_SETTINGS_REFRESH), DisplaySettings.class.getName());
      break;
      default:
        super.handleMessage(msg);
      }
    }

  };

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "Creating new Synchronize service");

    // From here on, every thread in the process that has no handler of its own reports uncaught
    // exceptions to TopExceptionHandler.
    Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(getApplicationContext()));

    // onBind hands out this Messenger's binder, so it has to exist before any client binds.
    syncServerMsg = new SynchronizerServerMessenger(new Messenger(handler));
  }

  @Override
  public void onStart(Intent intent, int startId) {
    Log.i(TAG, "Starting service");

    super.onStart(intent, startId);

    if(intent != null){
      String action = intent.getStringExtra(IKeys.ACTION);
      if(action != null && action.length() != 0){
        // A C2DM start intent runs a delivery synchronization with a fresh BackLog.
        if(action.equals(IKeys.ACTION_START_C2DM)){
          synchronize(new SynchronizeQuery(SynchronizeQuery.SYNC_DELIVERY));
        } else if(action.equals(IKeys.ACTION_MESSAGE)){
          // sendEmptyMessage only queues the code, so stop() is queued after it and runs once that
          // message is handled. A missing extra gives 0, which falls to the default case.
          handler.sendEmptyMessage(intent.getIntExtra(IKeys.MESSAGE, 0));
          handler.post(new Runnable() {
            public void run() {
              stop();
            }
          });
        }
      }
    }
  }

  private void synchronize(SynchronizeQuery synchronizeQuery){
    synchronize(new BackLog(), synchronizeQuery);
  }

  /**
   * Starts a low-priority RetrieveDocumentsThread only if the slot is free or already holds this
   * backlog's id. For example, with id 5 running, a request with id 5 starts another thread, while
   * a request with id 7 is dropped with a warning.
   */
  private void synchronize(BackLog backLog, SynchronizeQuery synchronizeQuery){
    if(BackgroundDocumentSyncProcess.startProcess(backLog.getId())){
      final Context context = getApplicationContext();
      // threadHandler is replaced for each new thread, so MSG_STOP_THREAD only invalidates the most
      // recent one.
      threadHandler = new ServiceMessageHandler(context, syncServerMsg);
      final RetrieveDocumentsThread retrieveDocumentsThread = new RetrieveDocumentsThread(context, threadHandler, backLog, false, synchronizeQuery);
      retrieveDocumentsThread.setPriority(Thread.MIN_PRIORITY);
      retrieveDocumentsThread.start();
    }
  }

  /**
   * Stops only when no client is registered and the process slot is empty; otherwise the call does
   * nothing, and a later unregister or start message tries again.
   */
  private void stop(){
    if(!syncServerMsg.hasClients() && !BackgroundDocumentSyncProcess.isRunning()){
      this.stopSelf();
      Log.i(TAG, "No more clients, stopping service");
    }
  }

  /**
   * Runs outside the process slot and does not replace threadHandler, so it can overlap a sync and
   * is not stopped by MSG_STOP_THREAD; its BackgroundMessageHandler posts results back to this
   * service's handler.
   */
  private void updateAppServerDelivery() {
    final UpdateDeliveryThread setupDeliveryThread = new UpdateDeliveryThread(getApplicationContext(),
        new BackgroundMessageHandler(getApplicationContext(), handler));
    setupDeliveryThread.setPriority(Thread.MIN_PRIORITY);
    setupDeliveryThread.start();
  }

  private void handleDownloadFacsimile(Message msg) {
    String docId = msg.getData().getString(IKeys.DOCUMENT_ID);

    // Unlike synchronize, a download needs the slot to be completely empty, so even a process with
    // the same id blocks it; the document id's hash code serves as the process id.
    if (!BackgroundDocumentSyncProcess.isRunning() && BackgroundDocumentSyncProcess.startProcess(docId.hashCode())) {

      Document document = new DocumentController(getApplicationContext()).getDocument(docId, false, false, false);

      threadHandler = new ServiceMessageHandler(getApplicationContext(), syncServerMsg);

      final int facsimileType = msg.what == MsgBuilder.MSG_DOWNLOAD_PDF ? Facsimile.PDF : Facsimile.PREVIEW;
      // The cast holds because threadHandler was just assigned a ServiceMessageHandler.
      final RetrieveFacsimileThread retrievePdfThread = new RetrieveFacsimileThread(getApplicationContext(), (ServiceMessageHandler) threadHandler,
          document, facsimileType);
      retrievePdfThread.setPriority(Thread.MIN_PRIORITY);
      retrievePdfThread.start();
    }
  }

  private void handleBackLog(Message msg){
    final BackLog backLog = BackLog.getInstance(msg.getData());

    // When another process holds the slot, only the newly selected profile ids are saved to
    // preferences and no thread starts.
    if(!BackgroundDocumentSyncProcess.startProcess(backLog.getId())){
      PrefCtrl.writeBacklogProfileIds(backLog.getNewlySelectedProfileIds(), getApplicationContext());
    } else{
      threadHandler = new ServiceMessageHandler(getApplicationContext(), syncServerMsg);

      // Passes the service itself as context, where synchronize passes the application context.
      final RetrieveDocumentsThread retrieveDocumentsThread = new RetrieveDocumentsThread(this, threadHandler, backLog, false, new SynchronizeQuery(SynchronizeQuery.SYNC_PROFILE_CHANGES));
      retrieveDocumentsThread.setPriority(Thread.MIN_PRIORITY);
      retrieveDocumentsThread.start();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "Destroying service");
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Clients bind to reach handler through the Messenger built in onCreate.
    return syncServerMsg.getIncomingMessenger().getBinder();
  }

  /**
   * Static, so the slot is shared by every instance of the service in the process as long as the
   * class stays loaded.
   */
  private static class BackgroundDocumentSyncProcess {
    /**
     * The id of the currently running process, null if no process is running.
     */
    private static volatile Long runningProcessId = null;

    /**
     * Tries to start a background process. A process is only allowed if no other process, or the process with the same id,
     * is running.
     *
     * @param processId
     *          The processId of the new process, used later to identify which process is running.
     * @return True if the process was started, false otherwise.
     */
    public static boolean startProcess(long processId) {
      // Long.valueOf boxes the argument so equals compares values, not references.
      if (runningProcessId == null || runningProcessId.equals(Long.valueOf(processId))) {
        runningProcessId = processId;
        return true;
      }

      Log.w(TAG, "Background process is already running - aborting!");
      return false;
    }

    /**
     * Called on MSG_SYNCHRONIZE_DONE; afterwards isRunning reports false and any id may start.
     */
    public synchronized static void stopProcess() {
      runningProcessId = null;
    }

    /**
     * @return Returns true if any process is running
     */
    public static boolean isRunning() {
      return runningProcessId != null;
    }

  }
}
