/*
 * Handles a push notification by either updating the app server about deliveries or starting a
 * sync. If auto-update is off and the device is online, an UpdateDeliveryThread runs at minimum
 * priority. Otherwise the "deliveryid" extra is compared with the stored delivery ID. On a
 * mismatch, the thread is told to stop the incoming delivery. In all other cases the sync service
 * is started.
 */
package com.tornetor.android.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.thread.BackgroundMessageHandler;
import com.tornetor.android.thread.UpdateDeliveryThread;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SystemUtils;

/**
 * Receives notification of change in the C2DM server and kick-starts the sync service as a result.
 *
 */
public class C2DMNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "C2DMNotificationReceiver";

    /**
     * Ignores every message; it exists only so that BackgroundMessageHandler has a target handler.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // The else branch runs when auto-update is on, and also when it is off but the device is
        // offline.
        if (!PrefCtrl.isAutoUpdateEnabled(context) && SystemUtils.isOnline(context)) {
            Log.w(TAG, "Auto-update/delivery is deactivated. Updating appserver");
            
            UpdateDeliveryThread setupDeliveryThread = new UpdateDeliveryThread(context, new BackgroundMessageHandler(context, handler));
            setupDeliveryThread.setPriority(Thread.MIN_PRIORITY);
            setupDeliveryThread.start();
        }
        else {

            // Both IDs stay 0 unless a non-blank extra arrives, and 0 turns off the mismatch check
            // below.
            long prefDeliveryId = 0;
            long incomingDeliveryId = 0;
            String incomingDeliveryStr = null;

            if (intent.getExtras() != null)
                incomingDeliveryStr = intent.getExtras().getString("deliveryid");

            if (incomingDeliveryStr != null && incomingDeliveryStr.trim().length() != 0) {
                prefDeliveryId = PrefCtrl.getDeliveryId(context);
                // The extra must be a decimal number once trimmed; parseLong throws on any other
                // text.
                incomingDeliveryId = Long.parseLong(incomingDeliveryStr.trim());
            }

            // For example, with a stored ID of 42 and an incoming ID of 57, delivery 57 is
            // stopped. With an incoming 42, or with either ID at 0, a sync starts instead.
            if (prefDeliveryId != 0 && incomingDeliveryId != 0 && prefDeliveryId != incomingDeliveryId) {
                Log.w(TAG, "Incomming deliveryID " + incomingDeliveryId + " doesn't match expected ID " + prefDeliveryId + ". Updating appserver to stop " + incomingDeliveryId + ".");

                UpdateDeliveryThread deliveryThread = new UpdateDeliveryThread(context, new BackgroundMessageHandler(context, handler));
                deliveryThread.setToStopDelivery(incomingDeliveryId);
                deliveryThread.setPriority(Thread.MIN_PRIORITY);
                deliveryThread.start();
            }
            else {

                Intent startSync = IntentCreator.startSync(context);
                context.startService(startSync);
            }
        }
    }
}
