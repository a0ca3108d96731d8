/*
 * Shows the automatic update settings: a from and a to number picker, a silent checkbox, and
 * buttons to activate or deactivate. Each button first decides from the stored preferences whether
 * the push registration must change. It then stores the pickers and checkbox through PrefCtrl and
 * asks the activity handler to dismiss the dialog. Only when a change is needed does it show a
 * toast, ask for a settings refresh and register or unregister on a new thread. prepare sets the
 * button labels from the current enabled state.
 */
package com.tornetor.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.view.NumberPicker;

public class AutomaticUpdateDialog extends Dialog {
	private Button activateButton;
	private Button deactivateButton;
	private NumberPicker fromNumberPicker;
	private NumberPicker toNumberPicker;
	private CheckBox silentCheckbox;
	private Handler activityHandler;
	/**
	 * When false, the info text is hidden and the deactivate button reads cancel instead of no
	 * thanks while automatic update is disabled.
	 */
	private boolean displaySetup;

	public AutomaticUpdateDialog(Activity activity, Handler handler, boolean displaySetup) {
		super(activity);
		this.activityHandler = handler;
		this.displaySetup = displaySetup;
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setTitle(activity.getString(R.string.automatic_update));
		setContentView(R.layout.automatic_update);

		if(!displaySetup)
			findViewById(R.id.info_text).setVisibility(View.GONE);
		
		// Find buttons, number pickers and checkbox
		activateButton = (Button) findViewById(R.id.activateButton);
		deactivateButton = (Button) findViewById(R.id.deactivateButton);
		fromNumberPicker = (NumberPicker) findViewById(R.id.from);
		toNumberPicker = (NumberPicker) findViewById(R.id.to);
		silentCheckbox = (CheckBox) findViewById(R.id.silent);
		silentCheckbox.setChecked(PrefCtrl.isNotificationSilent(activity));

		setOnClickListenersToButtons();
	}

	private void setOnClickListenersToButtons() {
		activateButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Decided before writeChangesToPref, since that call overwrites the stored from
				// and to values that the comparison reads.
				final boolean pushIntentNeeded = isNeedToNotifySystem(true);
				writeChangesToPref();

				activityHandler.sendMessage(
						MsgBuilder.createDismissDialog(DialogFactory.DIALOG_USER_SELECT_AUTOMATIC_UPDATE));
				
				if (pushIntentNeeded) {
					notifySystemAndUser();

					// Registration runs off the UI thread. An AppException is reported as a toast
					// through the handler, using its error's reference string; any other exception
					// is dropped.
					new Thread(new Runnable() {
						public void run() {
							try {
								SystemUtils.registerForC2DM(getContext());
							} catch (Exception e) {
								if(e instanceof AppException)
									activityHandler.sendMessage(MsgBuilder.createShowToastMessage(
											getContext().getString(((AppException) e).getError().getRefId())));
							}
						}
					}).start();
				}
			}
		});
		
		deactivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deactivation needs a change only when automatic update is currently enabled.
				final boolean pushIntentNeeded = isNeedToNotifySystem(false);
				writeChangesToPref();

				activityHandler.sendMessage(
						MsgBuilder.createDismissDialog(DialogFactory.DIALOG_USER_SELECT_AUTOMATIC_UPDATE));
				
				if (pushIntentNeeded) {
					notifySystemAndUser();

					new Thread(new Runnable() {
						public void run() {
							try {
								// Same error path as registration: only an AppException reaches
								// the user, as a toast.
								SystemUtils.unregisterFromC2DM(getContext());
							} catch (Exception e) {
								if(e instanceof AppException)
									activityHandler.sendMessage(MsgBuilder.createShowToastMessage(
											getContext().getString(((AppException) e).getError().getRefId())));
							}
						}
					}).start();
				}
			}
		});
	}

	// Private method
	private void notifySystemAndUser() {

		// Update auto update status
		PrefCtrl.writeAutoUpdateStatus(getContext(), 1);

		if(!SystemUtils.isOnline(getContext()))
			Toast.makeText(getContext(), R.string.push_unit_offline, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getContext(), R.string.sending_push_request, Toast.LENGTH_SHORT).show();

		// The settings refresh is sent whether or not the device is online.
		activityHandler.sendEmptyMessage(MsgBuilder.MSG_SETTINGS_REFRESH);
	}

	// Public methods
	public void prepare() {
		updateButtonText(PrefCtrl.isAutoUpdateEnabled(getContext()));
	}

	
	// Private help methods
	private boolean isNeedToNotifySystem(boolean autoUpdateRequested) {
		boolean needToNotifySystem = false;
		
		int from = fromNumberPicker.getCurrent();
		int to = toNumberPicker.getCurrent();

		// Example: stored as enabled with from 8 and to 18, pickers at 8 and 20 give true because
		// to differs; the same values while enabled give false.
		if(autoUpdateRequested) {

			// When user presses "Update" if:
			if ((autoUpdateRequested != PrefCtrl.isAutoUpdateEnabled(getContext())) ||
					(from != PrefCtrl.getAutoUpdateFrom(getContext())) ||
					(to != PrefCtrl.getAutoUpdateTo(getContext()))) {

				// * Update and deactivate was not pressed previously
				// * or the time changed from when it was set before.
				needToNotifySystem = true;
			}
		}
		else {
			// With autoUpdateRequested false, this XOR equals the stored enabled flag.
			needToNotifySystem = autoUpdateRequested ^ PrefCtrl.isAutoUpdateEnabled(getContext());
		}
		
		return needToNotifySystem;
	}
	
	private void writeChangesToPref() {
		// Only the window and silent flag are written here; the enabled state is left to the rest
		// of the flow.
		boolean silent = silentCheckbox.isChecked();
		int from = fromNumberPicker.getCurrent();
		int to = toNumberPicker.getCurrent();

		PrefCtrl.writeAutoUpdateFrom(from, getContext());
		PrefCtrl.writeAutoUpdateTo(to, getContext());
		PrefCtrl.writeNotificationSilent(silent, getContext());
	}

	private void updateButtonText(boolean autoUpdateEnabled) {
		// Enabled shows update and deactivate. Otherwise it shows activate, with no thanks during
		// setup or cancel elsewhere.
		if(autoUpdateEnabled) {
			activateButton.setText(R.string.update);
			deactivateButton.setText(R.string.push_deactivate);
		}

		else {
			activateButton.setText(R.string.push_activate);
			if(displaySetup)
				deactivateButton.setText(R.string.no_thanks);
			else
				deactivateButton.setText(R.string.cancel);
		}
	}
}
