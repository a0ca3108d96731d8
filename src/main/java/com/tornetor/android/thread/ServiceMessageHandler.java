/*
 * Sends progress, toast and list-update messages from service-side threads to the status bar
 * activities through a SynchronizerServerMessenger. It also forwards requests, such as a backlog
 * run or a sync-done notice, to the service's own incoming messenger. Resource IDs are first
 * turned into strings, then packed into a Message whose Bundle holds the text and numbers. A
 * RemoteException on the service messenger is rethrown as AppException with AppError.UNKNOWN.
 */
package com.tornetor.android.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.BackLog;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SynchronizerServerMessenger;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.view.DisplayDocument;
import com.tornetor.android.view.DisplayLogin;
import com.tornetor.android.view.DisplaySettings;
import com.tornetor.android.view.ListDocuments;

public class ServiceMessageHandler extends AbstractThreadMessageHandler {

	public static final int MSG_DISMISS = 4;
	public static final int MSG_DISPLAY = 0;
	/**
	 * PROGRESS_BAR and PROGRESS_SPINNER are the arg1 values that tell the two kinds of
	 * MSG_SET_PROGRESS apart.
	 */
	public static final int PROGRESS_BAR = 1;
	public static final int PROGRESS_SPINNER = 0;
	
	private SynchronizerServerMessenger syncServerMsg;
	
	/**
	 * Receivers of every progress and toast message. isConnected checks these same names.
	 */
	private static final String[] STATUS_BAR_CLASSES = {
		ListDocuments.class.getName(),
		DisplayDocument.class.getName(),
		DisplaySettings.class.getName()
	};
	
	public ServiceMessageHandler(Context context, SynchronizerServerMessenger syncServerMsg) {
		super(context);
		
		// Null is rejected here, so every method can use syncServerMsg without a check.
		if(syncServerMsg == null) {
			throw new IllegalArgumentException("SynchronizerServerMessenger cannot be null");
		}
		this.syncServerMsg = syncServerMsg;
	}
	
	@Override
	public void setProgressBar(int textRefId, int pos, int progressBarTotal) {
		validate();
		setProgressBar(r.getString(textRefId), pos, progressBarTotal);
	}
	
	@Override
	public void setProgressBar(String progressText, int pos, int progressBarTotal) {
		validate();
		// Accepts only non-empty text, a total of at least 1 and 0 <= pos <= total. For example,
		// pos 3 of total 10 passes, while pos 11 of 10 or a total of 0 throws.
		if(progressText == null || progressText.length() == 0 || 
				pos < 0 || progressBarTotal <= 0 || pos > progressBarTotal) {
			throw new IllegalArgumentException("Cannot set progress bar, text: " + progressText + ", pos: " + pos + ", total: " + progressBarTotal);
		}
		
    	// Prepare message
    	final Message msg = Message.obtain();
    	// Bar and spinner share MSG_SET_PROGRESS and are told apart by arg1.
    	msg.what = MsgBuilder.MSG_SET_PROGRESS;
    	msg.arg1 = PROGRESS_BAR;
    	final Bundle bundle = new Bundle();
    	bundle.putString(IKeys.TEXT_STRING, progressText);
    	bundle.putInt(IKeys.POSITION, pos);
    	bundle.putInt(IKeys.TOTAL, progressBarTotal);
    	msg.setData(bundle);
    	
    	// Send message to target class.
    	syncServerMsg.send(msg, STATUS_BAR_CLASSES);		
	}

	@Override
	public void setProgressSpinner(String progressText) {
		validate();
		if(progressText == null || progressText.length() == 0) {
			throw new IllegalArgumentException("Cannot set progress spinner, text: " + progressText);
		}
    	
    	// Prepare message
    	final Message msg = Message.obtain();
    	msg.what = MsgBuilder.MSG_SET_PROGRESS;
    	msg.arg1 = PROGRESS_SPINNER;
    	
    	final Bundle bundle = new Bundle();
    	bundle.putString(IKeys.TEXT_STRING, progressText);
    	msg.setData(bundle);
    	
    	// Send message to target class.
    	syncServerMsg.send(msg, STATUS_BAR_CLASSES);		
	}
	
	@Override
	public void setProgressSpinner(int textId) {
		validate();
		// Zero is rejected before the lookup.
		if(textId == 0) {
			throw new IllegalArgumentException("Cannot set progress spinner, text ref id: " + textId);
		}
		setProgressSpinner(r.getString(textId));
		
	}
	
	/**
	 * Be aware that this will clear all status texts displayed in the GUI.
	 */
	@Override
	public void dismiss() {
		// A dismiss is sent as a toast-and-dismiss message with no text, so every status text is
		// cleared.
		showToastAndDismiss(null);
	}
	
	@Override
	public void showToastAndDismiss(int textRefId) {
		if(textRefId == 0) {
			throw new IllegalArgumentException("Cannot show toast, text ref id: " + textRefId);
		}
		showToastAndDismiss(r.getString(textRefId));
	}
	
	@Override
	public void showToastAndDismiss(String message) {
    	final Message msg = Message.obtain();
    	msg.what = MsgBuilder.MSG_SHOW_TOAST_AND_DISMISS_BAR;
    	// A null or empty message attaches no Bundle, so the message carries no text at all.
    	if(message != null && message.length() > 0) {
    		final Bundle bundle = new Bundle();
    		bundle.putString(IKeys.TEXT_STRING, message);
    		msg.setData(bundle);
    	}
    	syncServerMsg.send(msg, STATUS_BAR_CLASSES);
	}
	
	@Override
	public void showToast(String toastTxt) {
		final Message msg = Message.obtain();
		msg.what = MsgBuilder.MSG_SHOW_TOAST;
		if(toastTxt != null && toastTxt.length() > 0) {
			final Bundle bundle = new Bundle();
			bundle.putString(IKeys.TEXT_STRING, toastTxt);
			msg.setData(bundle);
		}
		syncServerMsg.send(msg, STATUS_BAR_CLASSES);
	}
	
	public boolean updateDocumentList() {
		// Only the ListDocuments client is addressed; the boolean is the messenger's send result.
		return syncServerMsg.send(MsgBuilder.createUpdateList(), ListDocuments.class.getName());
	}
	
	public boolean updateDocumentList(int onlyNew, int onlyUpdated) {
		return syncServerMsg.send(MsgBuilder.createUpdateList(onlyNew, onlyUpdated), ListDocuments.class.getName());
	}
	
	public void downloadComplete(int what, String id) {
	   	syncServerMsg.send(MsgBuilder.createDownloadMessage(what, id), DisplayDocument.class.getName());		
	}
	
	public void requestBackLog(BackLog backLog) {
		try {
			// Goes to the service itself, not to the activities; the backlog travels as the object
			// from getInstance().
			syncServerMsg.getIncomingMessenger().send(MsgBuilder.createMessage(MsgBuilder.MSG_RUN_BACKLOG, backLog.getInstance()));
		} catch (RemoteException re) {
			throw new AppException(AppError.UNKNOWN, re);
		}		
	}
	
	public void informSynchronizeComplete() {
		try {
			syncServerMsg.getIncomingMessenger().send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_SYNCHRONIZE_DONE));
		} catch (RemoteException re) {
			throw new AppException(AppError.UNKNOWN, re);
		}			
		
	}
	
	/**
	 * Returns true as soon as any one status bar class has a client; the loop stops at the first
	 * match.
	 */
	public boolean isConnected() {
		boolean connected = false;
		
		for(String className : ServiceMessageHandler.STATUS_BAR_CLASSES) {
			if(syncServerMsg.hasClient(className)) {
				connected = true;
				break;
			}
		}
		return connected;
	}

	@Override
	public void showActivity(Class<? extends Activity> classDst) {
		SystemUtils.startActivity(context, classDst.getName());
	}
	
	@Override
	void loginInvalid() {
		// Clear the setup, the user must login first
		PrefCtrl.writeSetupLevel(0, context);		
		// Every client is told to finish by broadcast, not only the status bar classes, and then
		// the login screen starts.
		syncServerMsg.broadcast(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_FINISH_ALL_ACTIVITIES));
		showActivity(DisplayLogin.class);
	}
	
	public boolean anyActivitiesVisible() {
		return syncServerMsg.anyActivitiesVisible();
	}
	
	public void sendToService(Message msg) {
		try {
			// Sends any caller-built message to the service; a RemoteException becomes
			// AppException with AppError.UNKNOWN.
			syncServerMsg.getIncomingMessenger().send(msg);
		} catch(RemoteException re) {
			throw new AppException(AppError.UNKNOWN, re);
		}
	}
}
