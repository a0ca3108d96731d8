package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.ProfileUpdatedResults;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SynchronizerClientMessenger;

/**
 * Thread for fetching new profiles. 
 */
public class RetrieveProfilesThread extends AbstractAppQueryThread {

	private ProcessMessageHandler processMessageHandler;
	private SynchronizerClientMessenger syncClientMsg;
	
	/**
	 * @param context Systems context. No references.
	 * @param processMessageHandler Handling to communication with GUI.
	 * @param syncClientMsg Used for handling communication with DocumentProviderService 
	 */
	public RetrieveProfilesThread(Context context, ProcessMessageHandler processMessageHandler, SynchronizerClientMessenger syncClientMsg) {
		this(context, processMessageHandler);
		// Set only by this constructor. The two-argument one leaves it unset, and then no list
		// refresh is asked for.
		this.syncClientMsg = syncClientMsg;
	}
	
	/**
	 * Can be used if syncMessenger not needed.
	 * 
	 * @param context Systems context. No references.
	 * @param processMessageHandler Handling to communication with GUI.
	 */
	public RetrieveProfilesThread(Context context, ProcessMessageHandler processMessageHandler) {
		super(context, processMessageHandler);
		
		this.processMessageHandler = processMessageHandler;
		if(processMessageHandler != null) {
			processMessageHandler.setProgressSpinner(R.string.searching_profiles);
		}
	}
	
	@Override
	public void threaded() {
		
		final ProfileController profileController = new ProfileController(context);
		ProfileUpdatedResults profileUpdatedResults = profileController.updateProfilesInDB(abstractMessageHandler);
		
		// Setup level 3 is written by RetrieveDocumentsThread.finish after a document sync. From
		// then on an empty profile set raises an AppException instead of returning to login.
		if(profileUpdatedResults.countProfiles() == 0) {
			// No profiles found at synch, however the application was synchronized at setup_level 3 so there is some documents in the application. Report the error.
			if(PrefCtrl.getSetupLevel(context) >= PrefCtrl.MANDATORY_SETUP_LEVEL_DONE) {
				throw new AppException(AppError.NO_PROFILES);
			}
			
			// No profiles found in cache or server. Display error message and redirect user to login screen.
			processMessageHandler.showToastAndDismiss(R.string.error_no_profiles);
			// Shown after the toast so the error text is posted before the login screen takes
			// over.
			processMessageHandler.loginInvalid();
		} else {
			// The fetched profile set has changed. Send message to update.
			if(profileUpdatedResults.isRefreshDocumentList() && syncClientMsg != null) {
				// Used only when the update reports that the document list must refresh.
				syncClientMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_UPDATE_LIST));
			}
			// Profiles fetched.
			abstractMessageHandler.dismiss();
			// The spinner is dismissed first, so the profile dialog is not shown under it.
			processMessageHandler.showDialog(DialogFactory.DIALOG_USER_SELECT_PROFILE);
		}
	}
}
