/*
 * Checks a username and password on a worker thread. On success it stores them, sets setup level 1
 * and opens the profile synchronize dialog. Otherwise it shows a wrong-credentials toast and
 * dismisses the spinner.
 */
package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.controller.AccountController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.factory.DialogFactory;

public class VerifyAccountThread extends AbstractAppQueryThread {

	private ProcessMessageHandler processMessageHandler;
	private String username;
	private String password;
	
	public VerifyAccountThread(
			Context context, 
			ProcessMessageHandler processMessageHandler,
			String username,
			String password) {
		super(context, processMessageHandler);
		this.processMessageHandler = processMessageHandler;
		if(processMessageHandler != null) {
			processMessageHandler.setProgressSpinner(R.string.verifying_wait);
		}
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void threaded() {
		
		// An empty username or password fails without calling verify, so no remote check is made.
		if((username.length() == 0 || password.length() == 0) || 
				(!(new AccountController(context).verify(username, password)))) {
			processMessageHandler.showToastAndDismiss(R.string.error_wrong_userpass);
			return;
		}
		
		// The spinner is dismissed before the credentials are saved and the dialog is shown.
		processMessageHandler.dismiss();

		// Credentials reach preferences only after a successful verify.
		PrefCtrl.writeUserPass(username, password, context);
		
		// We are now stored at the first setup level.
		PrefCtrl.writeSetupLevel(1, context);
		processMessageHandler.showDialog(DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES);
	}
}
