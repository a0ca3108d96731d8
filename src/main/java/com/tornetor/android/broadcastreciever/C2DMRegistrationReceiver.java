/*
 * Handles C2DM REGISTRATION broadcasts. An error shows a toast. A new registration ID is stored
 * and an UpdateDeliveryThread is started. An "unregistered" value equal to this package's name
 * stops auto-update and starts the same thread. Every handled case ends by asking the sync service
 * for MSG_SETTINGS_REFRESH. The handler receives messages through BackgroundMessageHandler and
 * uses the context saved by onReceive, so onReceive must run before it can act.
 */
package com.tornetor.android.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.thread.BackgroundMessageHandler;
import com.tornetor.android.thread.UpdateDeliveryThread;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SystemUtils;

/**
 * C2DMRegistrationReceiver registers for C2DM support to Newsriever.
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver {

    private static final String TAG = "C2DMRegistrationReceiver";

    /**
     * Replaced on every broadcast and null until the first one. Both handleError and the handler
     * read it.
     */
    private Context context;

    /**
     * Public so that it can be wrapped by BackgroundMessageHandler. Because it is built with the
     * no-argument Handler constructor, it delivers on the looper of the thread that created this
     * receiver.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_DISPLAY_ACTIVITY and MSG_SHOW_TOAST are acted on; any other message is
            // ignored.
            switch (msg.what) {

            // Start the activity named in the message
            case MsgBuilder.MSG_DISPLAY_ACTIVITY:
                String className = msg.getData().getString(IKeys.CLASS_NAME);
                SystemUtils.startActivity(context, className);
                break;

            // Show the message text as a toast
            case MsgBuilder.MSG_SHOW_TOAST:
                String toastText = msg.getData().getString(IKeys.TEXT_STRING);
                Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
                break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // Saved before any thread starts or any toast is shown, because both of those read the
        // field.
        this.context = context;
        String action = intent.getAction();

        // Any other action is ignored without a settings refresh.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {

            String deviceRegistrationID = null;

            // An "error" extra is checked before "registration_id". After the toast, the same
            // msgSync(MSG_SETTINGS_REFRESH) as the success path is still sent, then the method
            // returns early.
            if (intent.getStringExtra("error") != null) {
                handleError(intent);
                Intent msgIntent = IntentCreator.msgSync(context, MsgBuilder.MSG_SETTINGS_REFRESH);
                context.startService(msgIntent);
                return;
            }

            if (intent.getStringExtra("registration_id") != null) {
                deviceRegistrationID = intent.getStringExtra("registration_id");
                // Stored before the thread starts; DeliveryController.setupDelivery reads it back
                // through getAutoUpdateRegDevice.
                PrefCtrl.writeAutoUpdateRegDevice(context, deviceRegistrationID);

                UpdateDeliveryThread deliveryThread = new UpdateDeliveryThread(context, new BackgroundMessageHandler(context, handler));
                deliveryThread.setPriority(Thread.MIN_PRIORITY);
                deliveryThread.start();

                Log.i(TAG, "Handling registration: " + deviceRegistrationID);
            }
            else {
                // Reached when there is neither an error nor a registration ID.
                String status = intent.getStringExtra("unregistered");

                if (status.equals(context.getPackageName())) {
                    // Auto-update is turned off in preferences before the thread informs the
                    // server.
                    PrefCtrl.stopAutoUpdate(context);

                    UpdateDeliveryThread deliveryThread = new UpdateDeliveryThread(context, new BackgroundMessageHandler(context, handler));
                    deliveryThread.setPriority(Thread.MIN_PRIORITY);
                    deliveryThread.start();

                    Log.i(TAG, "Handling unregistration");
                }
                else {
                    // Unlike the handled cases, this one returns without a settings refresh.
                    Log.e(TAG, "Unknown com.google.android.c2dm.intent.REGISTRATION intent");
                    return;
                }
            }
            
            // Shared by the registration and unregistration paths.
            Intent msgIntent = IntentCreator.msgSync(context, MsgBuilder.MSG_SETTINGS_REFRESH);
            context.startService(msgIntent);
        }
    }

    /**
     * Three known error codes map to localized strings. Any other code is shown as its raw text.
     * The method relies on the context field set by onReceive.
     */
    private void handleError(Intent intent) {
        String errorText = intent.getStringExtra("error");

        Log.i(TAG, "Handling error: " + errorText);
        if (errorText.equals("ACCOUNT_MISSING"))
            Toast.makeText(context, R.string.push_error_account_missing, Toast.LENGTH_LONG).show();
        else if (errorText.equals("SERVICE_NOT_AVAILABLE"))
            Toast.makeText(context, R.string.push_error_service_not_available, Toast.LENGTH_LONG).show();
        else if (errorText.equals("TOO_MANY_REGISTRATIONS"))
            Toast.makeText(context, R.string.push_error_too_many_registrations, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
    }
}
