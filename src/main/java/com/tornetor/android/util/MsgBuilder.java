/*
 * Builds android.os.Message objects for handler messaging. Every factory takes a pooled Message
 * from Message.obtain() and sets what to a MSG_ code. The payload goes either in arg1 and arg2 for
 * small ints or in a Bundle under IKeys keys. Senders and handlers must agree on where each value
 * lives: a document id goes under IKeys.DOCUMENT_ID in createMarkDocumentAsRead and
 * createDownloadMessage, but under IKeys.ID in createDisplayDocument.
 */
package com.tornetor.android.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.tornetor.android.model.IKeys;

/**
 * The MSG_ codes are distinct across all constants here, which matters because a receiver tells
 * messages apart only by what. They fall into the blocks 1–8, 20–32, 40–47 and 60–63.
 */
public class MsgBuilder {

	/*******************************************************
	 * Identifiers and constant values 
	 *******************************************************/
	public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_UPDATE_CLIENT = 3;
    public static final int MSG_DISPLAY_DIALOG = 4;
    public static final int MSG_DISMISS_DIALOG = 5;
	public static final int MSG_DISPLAY_ACTIVITY = 6;
	public static final int MSG_SETTINGS_REFRESH = 7;
	public static final int MSG_SHOW_TOAST = 8;
	
	public static final int MSG_UPDATE_LIST = 20;
    public static final int MSG_SYSTEM_UPDATE_LIST = 21;
	public static final int MSG_SYNCHRONIZE = 22;
    public static final int MSG_SYNCHRONIZE_DONE = 23;
    public static final int MSG_RUN_BACKLOG = 24;
	public static final int MSG_DATA_INCLUDED = 25;
	public static final int MSG_SET_PROGRESS = 26;
	public static final int MSG_SHOW_TOAST_AND_DISMISS_BAR = 27;
	public static final int MSG_BROADCAST_FINISH_ALL_ACTIVITIES = 28;
	public static final int MSG_FINISH_ALL_ACTIVITIES = 29;
	public static final int MSG_STATUSBAR_UPDATED = 30;
	public static final int MSG_STOP_THREAD = 31;
	public static final int MSG_UPDATE_APPSERVER_DELIVERY = 32;
	
	public static final int MSG_REMOVE_NOTIFICATIONS = 60;

	public static final int MSG_PROFILE_DRILLDOWN = 61;

	public static final int MSG_INVALIDATE_OPTIONS_MENU = 62;

	public static final int MSG_MARK_DOCUMENT_AS_READ = 63;
	
	public static final int MSG_DISPLAY_PDF = 40;

	public static final int MSG_DISPLAY_WEBPAGE = 42;
    
	public static final int MSG_DOWNLOAD_PDF = 43;
    public static final int MSG_DOWNLOAD_PDF_COMPLETE = 45;
    public static final int MSG_DISPLAY_DOCUMENT = 47;
    
    
    /*******************************************************
	 * Messages  
	 *******************************************************/
    public static Message createMarkDocumentAsRead(String documentId, boolean markAsRead) {
    	// Message.obtain() reuses an instance from Android's shared pool, so a message should not
    	// be read or changed after it has been sent.
    	final Message msg = Message.obtain();
    	msg.what = MsgBuilder.MSG_MARK_DOCUMENT_AS_READ;
    	Bundle data = new Bundle();
    	data.putString(IKeys.DOCUMENT_ID, documentId);
    	data.putBoolean(IKeys.MARK_AS_READ, markAsRead);
    	msg.setData(data);
    	return msg;
    }
    
	/**
	 * The dialog id travels in arg1 with no Bundle, so getData() on the receiving side yields an
	 * empty Bundle.
	 */
	public static Message createShowDialog(int dialogId){
		final Message msg = Message.obtain();
		msg.what = MsgBuilder.MSG_DISPLAY_DIALOG;
		msg.arg1 = dialogId;
	    return msg;
	}
	
	public static Message createDismissDialog(int dialogId){
		final Message msg = Message.obtain();
		msg.what = MsgBuilder.MSG_DISMISS_DIALOG;
		msg.arg1 = dialogId;
	    return msg;
	}
	
	/**
	 * Only the fully qualified name string travels, for example
	 * com.tornetor.android.view.ListDocuments, so the receiver resolves the class itself. A null
	 * className throws here.
	 */
	public static Message createDisplayActivity(Class<? extends Activity> className) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_DISPLAY_ACTIVITY;
	    Bundle data = new Bundle();
	    data.putString(IKeys.CLASS_NAME, className.getName());
	    msg.setData(data);
	    return msg;
	}
	/**
	 * The flag is stored in arg1 as 1 for true and 0 for false, and SqliteUtils.convert(int) turns
	 * it back, reading any nonzero value as true.
	 */
	public static Message createStatusBarUpdate(boolean result) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_STATUSBAR_UPDATED;
		msg.arg1 = SqliteUtils.convert(result);
	    return msg;
	}
	
	/**
	 * Sends 0 in both counts, which a receiver cannot tell apart from an update with no new or
	 * changed documents.
	 */
	public static Message createUpdateList(){
		return createUpdateList(0, 0);
	}
	
	/**
	 * New results go in arg1 and updated results in arg2, so createUpdateList(3, 1) gives arg1 = 3
	 * and arg2 = 1.
	 */
	public static Message createUpdateList(int newResults, int updatedResults){
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_UPDATE_LIST;
	    msg.arg1 = newResults;
	    msg.arg2 = updatedResults;
	    return msg;
	}
	
	
	/**
	 * This is the only factory that sets replyTo, which gives the receiver a Messenger for
	 * answering this client. The register, update and unregister messages share the
	 * IKeys.CLASS_NAME key, so one client should pass the same className string to all three.
	 */
	public static Message createRegisterClient(String className, Messenger replyTo, boolean isVisible) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_REGISTER_CLIENT;
	    Bundle data = new Bundle();
	    data.putString(IKeys.CLASS_NAME, className);
	    data.putBoolean(IKeys.VISIBLE, isVisible);
	    msg.setData(data);
	    msg.replyTo = replyTo;
	    return msg;
	}
	
	public static Message createUnregisterClient(String className) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_UNREGISTER_CLIENT;
	    Bundle data = new Bundle();
	    data.putString(IKeys.CLASS_NAME, className);
	    msg.setData(data);
	    return msg;
	}
	
	public static Message createUpdateClient(String className, boolean isVisible) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_UPDATE_CLIENT;
	    Bundle data = new Bundle();
	    data.putString(IKeys.CLASS_NAME, className);
	    data.putBoolean(IKeys.VISIBLE, isVisible);
	    msg.setData(data);
	    return msg;
	}
	
	public static Message createEmptyMessage(int what) {
		Message msg = Message.obtain();
	    msg.what = what;
	    return msg;
	}

	public static Message createMessage(int what, Bundle data) {
		Message msg = Message.obtain();
	    msg.what = what;
	    msg.setData(data);
	    return msg;
	}

	/**
	 * The caller picks what, so this one id-only payload can serve any code.
	 */
	public static Message createDownloadMessage(int what, String documentId) {
		Message msg = Message.obtain();
	    msg.what = what;
	    Bundle data = new Bundle();
	    data.putString(IKeys.DOCUMENT_ID, documentId);
	    msg.setData(data);
	    return msg;
	}

	public static Message createShowToastMessage(String text) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_SHOW_TOAST;
	    Bundle data = new Bundle();
	    data.putString(IKeys.TEXT_STRING, text);
	    msg.setData(data);
	    return msg;
	}
	
	/**
	 * A null id leaves IKeys.ID out of the Bundle, and Bundle.getLong then returns 0 for the
	 * missing key, so receivers should check containsKey. The type goes in arg1.
	 */
	public static Message createProfileDrilldown(Long id, int type) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_PROFILE_DRILLDOWN;
	    msg.arg1 = type;
	    Bundle data = new Bundle();
	    if (id != null){
	    	data.putLong(IKeys.ID, id);
	    }
	    msg.setData(data);
	    return msg;
	}
	
	public static Message createDisplayDocument(String id, boolean markedAsRead) {
		Message msg = Message.obtain();
	    msg.what = MsgBuilder.MSG_DISPLAY_DOCUMENT;
	    Bundle data = new Bundle();
	    data.putString(IKeys.ID, id);
	    data.putBoolean(IKeys.MARKED_AS_READ, markedAsRead);
	    msg.setData(data);
	    return msg;
	}


}
