package com.tornetor.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a progress dialog from a separate thread that has its own Looper.
 */
public class SimpleLoaderDialog extends Thread {
	private Activity activity;
	private String text;
	private ProgressDialog progressDialog;
	private Handler handler;
	private boolean dismissed;
	
	public SimpleLoaderDialog(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			// A dismiss that came first leaves the dialog unshown.
			if (dismissed)
				return;
			handler = new Handler();
			progressDialog = ProgressDialog.show(activity, "", text, true, false);
		}
		Looper.loop();
	}
	
	public void show() {
		this.start();
	}
	
	public synchronized void dismiss() {
		dismissed = true;
		// The dialog is dismissed on its own thread, whose looper then quits and ends the thread.
		if(handler != null) {
			handler.post(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					Looper.myLooper().quit();
				}
			});
			handler = null;
		}
	}
}
