/*
 * When a connectivity broadcast reports a connected network, this receiver replays work that was
 * deferred while offline. getTasks reads two reschedule flags from preferences and builds a map
 * from each service intent to its delay in milliseconds. executeTasks then sets one AlarmManager
 * alarm per entry. Nothing happens if the network info extra is missing, the network is
 * disconnected, or no flag is set.
 */
package com.tornetor.android.broadcastreciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets notified of when the network comes back after being unstable and attempts to re-execute requests delayed to int
 * that reason.
 */
public class NetworkIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkIntentReceiver"; 
    /**
     * Static, so it counts across every receiver instance in the process. Each PendingIntent gets
     * a new request code, so a call does not reuse one created by an earlier call.
     */
    private static int requestCode = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.i(TAG, "Got network intent; online");

            HashMap<Intent, Long> intentToDelay = getTasks(context);

            executeTasks(context, intentToDelay);
        }
    }

    private void executeTasks(Context context, HashMap<Intent, Long> intentToDelay) {

        if (intentToDelay == null || intentToDelay.isEmpty())
            return;

        Log.i(TAG, "Network is back after unstability, executing " + intentToDelay.size() + " tasks.");
        for (Map.Entry<Intent, Long> task : intentToDelay.entrySet()) {

            PendingIntent pendingIntent = PendingIntent.getService(context, requestCode++, task.getKey(), 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires even if the device sleeps. A delay of 15000 fires about 15 seconds
            // after the current wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + task.getValue(), pendingIntent);
        }
    }

    /**
     * Returns null when neither flag is set. Each flag is cleared as it is read, so a reconnection
     * runs each task once. The sync waits 15 s and msgSync(MSG_UPDATE_APPSERVER_DELIVERY) waits
     * 7 s.
     */
    private HashMap<Intent, Long> getTasks(Context context) {

        HashMap<Intent, Long> intentToDelay = null;
        Intent actionIntent = null;

        if (PrefCtrl.isDeliveryRescheduled(context)) {
            intentToDelay = new HashMap<Intent, Long>();
            PrefCtrl.deleteDeliveryRescheduled(context);

            actionIntent = IntentCreator.startSync(context);
            intentToDelay.put(actionIntent, 15000L);
        }

        if (PrefCtrl.isUpdateDeliveryRescheduled(context)) {

            // The map is created lazily, which is how getTasks returns null when no flag is set.
            if (intentToDelay == null)
                intentToDelay = new HashMap<Intent, Long>();

            PrefCtrl.deleteUpdateDeliveryRescheduled(context);
            actionIntent = IntentCreator.msgSync(context, MsgBuilder.MSG_UPDATE_APPSERVER_DELIVERY);
            intentToDelay.put(actionIntent, 7000L);
        }

        return intentToDelay;
    }

}
