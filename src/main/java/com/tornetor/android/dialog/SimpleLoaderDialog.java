package com.tornetor.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

/**
 * Shows a progress dialog from a separate thread that has its own Looper.
 */
public class SimpleLoaderDialog extends Thread {
	private Activity activity;
	private String text;
	private ProgressDialog progressDialog;
	
	public SimpleLoaderDialog(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		progressDialog = ProgressDialog.show(activity, "", text, true, false);
		Looper.loop();
	}
	
	public void show() {
		this.start();
	}
	
	public void dismiss() {
		// Does nothing if the thread has not created the dialog yet.
		if(progressDialog != null)
			progressDialog.dismiss();
	}
}
