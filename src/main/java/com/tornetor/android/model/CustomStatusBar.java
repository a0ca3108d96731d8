/*
 * Groups a navigator box and a progress box for an activity and drives them from Handler messages.
 * prepareStatusBar finds the views by id, builds both boxes around the activity's handler and
 * replays any progress state passed in the launching intent's extras. handleMessage then routes
 * later messages to progress updates or toasts. In both cases the message text is read from the
 * data bundle under IKeys.TEXT_STRING.
 */
package com.tornetor.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.util.MsgBuilder;

public class CustomStatusBar {

	private Context context;
	private NavigatorBox navigatorBox;
	private ProgressBox progressBox;
	private View topBarLine;

	public CustomStatusBar(Context context,
			NavigatorBox navigatorBox, ProgressBox progressBox, View topBarLine) {
		this.context = context;
		this.topBarLine = topBarLine;
		this.progressBox = progressBox;
		this.navigatorBox = navigatorBox;
	}

	/**
	 * Hides the progress display before toasting. Null or empty text leaves only the hide.
	 */
	public void showToastAndDismiss(Message msg) {
		progressBox.hideProgress();
		String text = msg.getData().getString(IKeys.TEXT_STRING);
		if (text != null && text.length() != 0) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works like showToastAndDismiss but leaves the progress display as it is.
	 */
	public void showToast(Message msg) {
		String text = msg.getData().getString(IKeys.TEXT_STRING);
		if (text != null && text.length() != 0) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
	
	public NavigatorBox getNavigatorBox() {
		return navigatorBox;
	}

	public ProgressBox getProgressBox() {
		return progressBox;
	}
	public void handleMessage(Message msg) {

		// MSG_SET_PROGRESS updates progress, MSG_SHOW_TOAST_AND_DISMISS_BAR hides progress and
		// toasts, and MSG_SHOW_TOAST only toasts. Any other code is ignored.
		switch (msg.what) {

		case MsgBuilder.MSG_SET_PROGRESS: {
			progressBox.setProgress(msg);
			break;
		}

		case MsgBuilder.MSG_SHOW_TOAST_AND_DISMISS_BAR: {
			showToastAndDismiss(msg);
			break;
		}

		case MsgBuilder.MSG_SHOW_TOAST: {
			showToast(msg);
			break;
		}
		}
	}

	public static CustomStatusBar prepareStatusBar(Activity activity, Intent intent, Handler activityHandler) {
		// The view lookups cast by id, so these layout ids must exist in the activity's current
		// content view with the matching widget types.
		NavigatorBox navigatorBox = new NavigatorBox(
				activity.getApplicationContext(),
				(ViewGroup) activity.findViewById(R.id.navigator_box), 
				(TextView) activity.findViewById(R.id.navigator_text), activityHandler);

		ProgressBox progressBox = new ProgressBox(activity.getApplicationContext(),
				(ProgressBar) activity.findViewById(R.id.progress_bar),
				(ProgressBar) activity.findViewById(R.id.progress_spinner),
				(TextView) activity.findViewById(R.id.progress_text),
				activityHandler);

		CustomStatusBar statusBar = new CustomStatusBar(activity.getApplicationContext(), navigatorBox, progressBox, activity.findViewById(R.id.top_bar_line));

		// Each level is checked for null because the extras, or the status-bar bundle inside them,
		// may be absent; in that case the bar is returned with no progress set.
		if (intent != null) {
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras().getBundle(IKeys.CUSTOM_STATUS_BAR);
				if (bundle != null) {
					Message msg = Message.obtain();
					// arg1 carries the IKeys.PROGRESS_BAR flag as 1 or 0, and the whole bundle
					// becomes the message data for setProgress to read.
					msg.arg1 = bundle.getBoolean(IKeys.PROGRESS_BAR) ? 1 : 0;
					msg.setData(bundle);
					statusBar.getProgressBox().setProgress(msg);
				}
			}
		}
		return statusBar;
	}

}
