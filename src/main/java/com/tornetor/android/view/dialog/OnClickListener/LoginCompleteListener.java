/*
 * After the profile choice made during login, it closes the handler's current display and opens
 * the document synchronization dialog.
 */
package com.tornetor.android.view.dialog.OnClickListener;

import android.content.Context;

import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.thread.ProcessMessageHandler;

public class LoginCompleteListener extends AbstractProfileDialogOnOKClickListener {
	
	private ProcessMessageHandler messageHandler;
	
	public LoginCompleteListener(Context context, ProcessMessageHandler messageHandler) {
		super(context);
		this.messageHandler = messageHandler;
	}

	@Override
	protected void handleClick() {
		// Dismissed before the next dialog is requested.
		messageHandler.dismiss();
		messageHandler.showDialog(DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_DOCUMENTS);
	}

}
