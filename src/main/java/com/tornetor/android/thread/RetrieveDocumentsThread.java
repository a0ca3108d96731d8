package com.tornetor.android.thread;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.dao.DocumentResults;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.BackLog;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.SynchronizeQuery;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.DocumentUtils;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.NotificationUtils;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.view.ListDocuments;

import java.util.ArrayList;

/**
 * Thread to retrieve documents.
 * Uses BackLog to handle any new news related to latest added profiles.
 */
public class RetrieveDocumentsThread extends AbstractAppQueryThread {

	/**
	 * Log tag for every message this thread writes.
	 */
	private static final String TAG = "RetrieveDocumentsThread";
	
	private BackLog backlog;
	private SynchronizeQuery synchronizeQuery;
	/**
	 * Static, so each retry alarm gets its own request code across thread instances. An equal
	 * intent with a reused code would return the existing PendingIntent instead of a new one.
	 */
	private static int requestCode;
	
	/**
	 * @see BackLog BackLog: ProcessMessageHandler will not support backlog.
	 * @see SynchronizeQuery Indicates if this sync was invoked automatically or manually.
	 * @param context Systems context. No references.
	 * @param messageHandler Handling to communication with GUI.
	 * @param execLogin Signals wether this thread was invoked from login screen.
	 * @param synchronizeQuery Indicates if this sync was invoked automatically or manually.
	 */
	public RetrieveDocumentsThread(Context context,
			AbstractThreadMessageHandler messageHandler, 
			boolean execLogin,
			SynchronizeQuery synchronizeQuery) {
		// Starts with a fresh BackLog. Profile IDs left in preferences by an earlier failed run
		// are merged later, in threaded().
		this(context, messageHandler, new BackLog(), execLogin, synchronizeQuery);
	}
	
	/**
	 * @see BackLog BackLog: ProcessMessageHandler will not support backlog.
	 * @see SynchronizeQuery Indicates if this sync was invoked automatically or manually.
	 * @param context Systems context. No references.
	 * @param messageHandler Handling to communication with GUI.
	 */
	public RetrieveDocumentsThread(Context context,
			AbstractThreadMessageHandler messageHandler,
			BackLog backlog, 
			boolean execLogin,
			SynchronizeQuery synchronizeQuery) {
		super(context, messageHandler);
		// When offline, no spinner is shown and the backlog IDs are written to preferences so a
		// later run picks them up. The synchronizeQuery and backlog fields are assigned only in
		// the online branch.
		if(!SystemUtils.isOnline(context)) {
			// Sync source 3 is also flagged as rescheduled, as the catch in threaded() does on
			// network errors.
			if (synchronizeQuery.getSyncSource() == SynchronizeQuery.SYNC_DELIVERY) {
				PrefCtrl.writeDeliveryRescheduled(true, context);
			}
			PrefCtrl.writeBacklogProfileIds(backlog.getNewlySelectedProfileIds() , context);			
		} else {
			this.synchronizeQuery = synchronizeQuery;
			if(messageHandler != null) {
				int refTextId;
				// Any non-null ID array, even an empty one, selects the new-profiles text. The
				// login text is used only when there are no backlog IDs.
				if (backlog.getNewlySelectedProfileIds() != null) {
					refTextId = R.string.searching_new_news_new_profiles;
				} else {
					if (execLogin) {
						refTextId = R.string.searching_news;
					} else {
						refTextId = R.string.searching_new_news;
					}
				}
				messageHandler.setProgressSpinner(refTextId);
			}
			
			this.backlog = backlog;
		}
	}
	
	/**
	 * A sync can be invoked from different places within the application. When user synchs manually
	 * there could be a sync request failed because of missing network. That sync request must be redone
	 * or user must manually resubmit the request. This method will pick up such failed sync requests and 
	 * add profile IDs to the list of newly added profiles which requires a backlog-sync in the app.
	 */
	private void addFailedBacklogProfileIds(Context context, BackLog backlog) {
		// Dropping the IDs means each stored request is taken up once. If the backlog retrieval
		// throws, they are written back.
		final long[] failedBacklogProfileIds = PrefCtrl.dropBacklogProfileIds(context);
		if(failedBacklogProfileIds.length != 0) {									
			ProfileQuery query = new ProfileQuery(failedBacklogProfileIds);
			// Only profiles still selected are merged; IDs of deselected profiles are discarded
			// here.
			query.setOnlySelected(true);
			ArrayList<Profile> selectedBacklogProfiles = new ProfileController(context).getProfiles(query);
			if(!selectedBacklogProfiles.isEmpty()) {					
				backlog.addNewlySelectedProfileIds(ArrayUtils.getLongArrayFromIdentifiable(selectedBacklogProfiles));
			}
		}
	}
	
	/**
	 * @exception AppException Fetch new documents failed, the application might have a problem communicating.
	 * @see RetrieveDocumentsThread#RetrieveDocumentsThread(Context, AbstractThreadMessageHandler, boolean, SynchronizeQuery)
	 */
	@Override
	protected void threaded() {
		try {
			
			// ProcessMessageHandler will not support backlog, so a login leaves them for the service
			if(abstractMessageHandler instanceof ServiceMessageHandler) {
				addFailedBacklogProfileIds(context, backlog);
			}
			
			final DocumentController documentController = new DocumentController(context);
			DocumentResults documentResults;
			// Backlog retrieval runs only while no backlog results are stored. Once
			// setLwDocResults has run, a later run takes the normal branch and appends those
			// results.
			if(backlog != null && 
					backlog.getNewlySelectedProfileIds() != null && 
					backlog.getNewlySelectedProfileIds().length > 0 && 
					backlog.getLwDocResults() == null) {		
	
				final ArrayList<Profile> profiles = new ProfileController(context).getProfiles(backlog.getNewlySelectedProfileIds());
				
				try {
					documentResults = documentController.retrieveBacklogDocuments(abstractMessageHandler, profiles);
				} catch(RuntimeException e) {
					// Save the profiles we tried to update using backlog
					PrefCtrl.writeBacklogProfileIds(backlog.getNewlySelectedProfileIds(), context);
					// Rethrown so the caller still sees the failure after the IDs were saved.
					throw e;
				}
				
				backlog.setLwDocResults(documentResults);
				Log.i(TAG, "Backlog on " + profiles.size() + " profiles completed successfully");
				
				// If not every selected profile is new, the results travel back through
				// requestBackLog so a following run fetches regular news and merges them. This
				// path needs a ServiceMessageHandler.
				if(backlog.isAllSelectedNew()) {
					finish(documentResults);
				} else {
					abstractMessageHandler.dismiss();
					((ServiceMessageHandler)abstractMessageHandler).requestBackLog(backlog);
				}
				
			} else {
				
				documentResults = documentController.retrieveNewDocuments(abstractMessageHandler);				
				if(backlog != null && 
						backlog.getLwDocResults() != null && 
						backlog.getLwDocResults().size() > 0) {
					documentResults.appendDocuments(backlog.getLwDocResults());
				}
				finish(documentResults);
			}
		} catch (AppException e) {
			// Always rethrown below, whether or not a retry was scheduled.
			if (synchronizeQuery.getSyncSource() == SynchronizeQuery.SYNC_DELIVERY && 
					AppError.isInstance(e.getError(), AppError.NETWORK_RELATED)) {
				// Delivery sync failed on network: retry once online, or later via alarm if already online
				if (!SystemUtils.isOnline(context)) {
					Log.i(TAG, "Sync requested from delivery was aborted due to network issues, will retry when network is back online.");
					PrefCtrl.writeDeliveryRescheduled(true, context);
				} else {
					// Five minutes: 300 s, so the alarm fires at now + 300000 ms.
					long seconds = 60 * ISettings.DELIVERY_DELAY_UNSTABLE_NETWORK_MINUTES;
					Log.i(TAG, "Sync requested from delivery was aborted due to network issues, but network is availble now, will retry in minutes: " + (seconds/60));
					PendingIntent pendingIntent = 
						PendingIntent.getService(context, requestCode++, IntentCreator.startSync(context), 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, pendingIntent);
				}
			}
			throw e;
		}
	}
	
	private void finish(final DocumentResults documentResults) {	
		// We have either started or completed a backlog sync
		boolean backlogExecuted;
		// Read before reset() clears the IDs; this flag decides whether
		// MSG_UPDATE_APPSERVER_DELIVERY is sent to the service.
		if (backlog.getNewlySelectedProfileIds() != null || 
				backlog.getNewlyDeselectedProfileIds() != null) {
			backlogExecuted = true;
		} else {
			backlogExecuted = false;
		}
		
		// Reset the backlog
		backlog.reset();
	
		// We are now at the last setup level
		PrefCtrl.writeSetupLevel(PrefCtrl.MANDATORY_SETUP_LEVEL_DONE, context);
		
		// A ProcessMessageHandler opens the document list. Any other handler is cast to
		// ServiceMessageHandler in handleServiceUpdateComplete.
		if(abstractMessageHandler instanceof ProcessMessageHandler) {
			abstractMessageHandler.dismiss();
			((ProcessMessageHandler)abstractMessageHandler).showActivity(ListDocuments.class);
		} else {
			// Service sync method complete
			handleServiceUpdateComplete(documentResults);
			
			// If backlog executed, return the result to processing server -- if it is still active.
			if(backlogExecuted && abstractMessageHandler instanceof ServiceMessageHandler) {
				((ServiceMessageHandler)abstractMessageHandler).sendToService(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_UPDATE_APPSERVER_DELIVERY));
			}
		}
	}
	
	/**
	 * Casts unconditionally, so only call it with a ServiceMessageHandler. It chooses between a
	 * status bar notification and a toast, and asks for a list refresh when needed.
	 */
	private void handleServiceUpdateComplete(final DocumentResults documentResults) {
		final ServiceMessageHandler serviceMessageHandler = (ServiceMessageHandler)abstractMessageHandler;
		// Unlock the background thread. Start processing any important and new information.
		enableBackgroundThread();
		
		boolean updateNeeded = false;
		
		// Deactivated profiles force a list refresh even when no documents arrived.
		if(documentResults.getDeactivatedProfiles().length > 0) {
			updateNeeded = true;
		}
		
		// With no activity visible and sync source 3, the user gets a notification, not a toast.
		// The list is told to update only when a client is connected.
		if (!serviceMessageHandler.anyActivitiesVisible() && synchronizeQuery.getSyncSource() == SynchronizeQuery.SYNC_DELIVERY) {
			if (serviceMessageHandler.isConnected()) { 
				// A status bar client is connected to this service. This scenario is a bit more tricky. Dismiss
				// the spinner.
				serviceMessageHandler.dismiss();
				
				if (documentResults.size() != 0) {
					updateNeeded = true;				
					
					// Send the notification to status bar.
					NotificationUtils.sendNotification(new DocumentController(context).getUnreadSummaries(), context);
				} 
			} else {
				if (documentResults.size() != 0) {
					NotificationUtils.sendNotification(new DocumentController(context).getUnreadSummaries(), context);
				}
			}
		} else {
			// With no results only deactivated profiles refresh the list. Otherwise the toast shows
			// new unique documents, then the sum of the other three counts: 4, 2, 1, 0 gives 4 and 3.
			if (documentResults.size() == 0) {
				// No new results, display toast
				serviceMessageHandler.showToastAndDismiss(R.string.no_news);
			} else {
				// New news have been downloaded, display results in toast and update list.
				serviceMessageHandler.showToastAndDismiss(DocumentUtils.getDocumentNewResultsText(
						documentResults.getNewUnique(), 
						documentResults.getNewSimilar() + documentResults.getUpdatedUnique() + 
						documentResults.getUpdatedSimilar(),
						context.getResources()).toString());
				updateNeeded = true;
			}
		}
		
		// If update needed, ask the document list to update
		if(updateNeeded) {
			serviceMessageHandler.updateDocumentList();
		}
	}
}
