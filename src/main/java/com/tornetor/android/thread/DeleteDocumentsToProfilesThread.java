/*
 * Deletes the documents of profiles just deselected in a backlog and marks that part of the
 * backlog done. It then sends a list refresh and hands the backlog back to the activity handler as
 * MSG_RUN_BACKLOG, which Synchronize handles by starting a profile-change sync.
 */
package com.tornetor.android.thread;

import android.content.Context;
import android.os.Handler;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.model.BackLog;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;

public class DeleteDocumentsToProfilesThread extends AbstractThread {
  private static final String TAG = "DeleteDocumentsToProfilesThread";


  private BackLog backlog;
  private ProcessMessageHandler processMessageHandler;
  private Handler activityHandler;

  public DeleteDocumentsToProfilesThread(Context context, ProcessMessageHandler processMessageHandler, BackLog backlog, Handler activityHandler) {
    super(context, processMessageHandler);
    if(processMessageHandler != null){
      processMessageHandler.setProgressSpinner(R.string.deleting_profile_data);
    }

    this.processMessageHandler = processMessageHandler;
    this.backlog = backlog;
    this.activityHandler = activityHandler;
  }

  @Override
  public void threaded() {
    DocumentController docCtrl = new DocumentController(context);
    //Delete the documents of the newly deselected profiles
    docCtrl.deleteDocumentsToProfiles(backlog.getNewlyDeselectedProfileIds());

    Log.i(TAG, "Documents to " + backlog.newlyDeselectedSize() + " profiles deleted successfully");

    //Mark the newly deselected profiles as done
    backlog.setNewlyDeselectedDone(true);

    processMessageHandler.dismiss();

    // The list refresh is queued before the backlog message, so it is handled first.
    activityHandler.sendMessage(MsgBuilder.createUpdateList());
    activityHandler.sendMessage(MsgBuilder.createMessage(MsgBuilder.MSG_RUN_BACKLOG, backlog.getInstance()));
  }

}
