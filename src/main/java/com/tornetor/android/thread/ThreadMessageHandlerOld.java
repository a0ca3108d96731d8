package com.tornetor.android.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tornetor.android.model.IKeys;

/**
 * Handles communication with thread by using Handler and Message.
 * Class can only be instantiated from UI thread.
 */
public class ThreadMessageHandlerOld {

	/**
	 * Message types read by the handler below; any other value is ignored.
	 */
	public static final int MSG_SHOW_TOAST_AND_DISMISS 	= 0x00;
	public static final int MSG_PREP_BAR 				= 0x01;
	public static final int MSG_PREP_SPINNER 			= 0x02;
	public static final int MSG_INCREMENT_BAR 			= 0x03;
	public static final int MSG_DISMISS 				= 0x04;
	
	private Context context;
	private ProgressDialog progressBarDialog;
	private ProgressDialog progressSpinDialog;
	
	/**
	 * Can only be instantiate from within UI thread.
	 * 
	 * @param progressSpinDialog To override standard progress spinner.
	 * @exception RuntimeException
	 */
	public ThreadMessageHandlerOld(Activity activity, ProgressDialog progressSpinDialog) {
		// The application context serves toasts and string lookups. The dialogs are still created
		// with the activity.
		context = activity.getApplicationContext();
		this.progressSpinDialog = progressSpinDialog;
		createProgressBarDialog(activity);
	}
	
	/**
	 * Create a progress bar dialog.
	 */
	private void createProgressBarDialog(Activity owner) {
		progressBarDialog = new ProgressDialog(owner); 
		progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the user cannot close the bar while the thread works.
		progressBarDialog.setCancelable(false);
		progressBarDialog.setOwnerActivity(owner);
	}
	
	/**
	 * @return Handler that can be used with receiving thread.
	 */
	public Handler getMessageHandler() {
		// Messages sent here run on the thread that built this object.
		return handler;
	}
	
	/**
	 * @param progressBarMax if not using progress bar set this to 0.
	 * @param textString If this is null textResId will be used.
	 */
    public void sendMessage(int msgType, int textResId, int progressBarMax, CharSequence textString) {
    	// Prepare message
    	final Message msg = handler.obtainMessage();
    	// A textResId or progressBarMax of 0 leaves arg1 or arg2 at 0. The handler then reads the
    	// text from textString, and the bar gets a max of 0.
    	msg.what = msgType;
    	if(textResId != 0) {
    		msg.arg1 = textResId;
    	}
    	if(progressBarMax != 0) {
    		msg.arg2 = progressBarMax;
    	}
    	if(textString != null) {
    		final Bundle bundle = new Bundle();
    		bundle.putCharSequence(IKeys.TEXT_STRING, textString);
    		msg.setData(bundle);
    	}
    	
    	// Send message
    	handler.sendMessage(msg);		
    }
    
	/**
	 * Handler() binds to the Looper of the constructing thread, which is why the class must be
	 * created on the UI thread. Every dialog call runs there.
	 */
	private final Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PREP_SPINNER:
				
				// Hide the progress bar to ensure the correct dialog will be displayed.
				if(progressBarDialog.isShowing()) {
					progressBarDialog.hide();
				}
				
				// arg1 of 0 means the text comes from the bundle; otherwise arg1 is a string
				// resource ID.
				if(msg.arg1 == 0) {
					progressSpinDialog.setMessage(msg.getData().getCharSequence(IKeys.TEXT_STRING));
				} else {
					progressSpinDialog.setMessage(context.getResources().getString(msg.arg1));
				}
				progressSpinDialog.show();
				break; 
				
			case MSG_PREP_BAR:
				
				CharSequence progressText;
				if(msg.arg1 == 0) {
					progressText = msg.getData().getCharSequence(IKeys.TEXT_STRING);
				} else {
					progressText = context.getResources().getString(msg.arg1);
				}
				progressBarDialog.setMessage(progressText);
				progressBarDialog.setMax(msg.arg2);
				progressBarDialog.setProgress(0);
				
				// Hide the spinner to ensure the correct dialog will be displayed.
				if(progressSpinDialog.isShowing()) {
					progressSpinDialog.hide();
				}
				
				progressBarDialog.show();
				break;
			
			case MSG_INCREMENT_BAR:
				// A non-positive arg1 still advances by 1, so arg1 0 moves the bar one step.
				if(msg.arg1 > 0) {
					progressBarDialog.incrementProgressBy(msg.arg1);
				} else {
					progressBarDialog.incrementProgressBy(1);
				}
				break;
				
			case MSG_DISMISS:
				// Both dialogs are dismissed, whichever one is showing.
				progressSpinDialog.dismiss();
				progressBarDialog.dismiss();
				break;
				
			case MSG_SHOW_TOAST_AND_DISMISS:
				progressSpinDialog.dismiss();
				progressBarDialog.dismiss();
				// arg1 is passed to Toast.makeText as a string resource ID.
				if(msg.arg1 != 0) {
					Toast.makeText(context, msg.arg1, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, msg.getData().getCharSequence(IKeys.TEXT_STRING), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

}
