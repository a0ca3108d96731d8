/*
 * Posts and cancels two status-bar notifications: an ongoing synchronizing notice under SYNC_ICON,
 * and a results notice under DOC_RESULT_NOTE built from a SummaryCursor. For a single row the
 * results notice describes that document and opens DisplayDocument. For several rows it shows a
 * count overview with headlines and opens ListDocuments with its query reset. Every PendingIntent
 * takes the next value of the shared requestCode counter; with flags 0, getActivity could
 * otherwise return an earlier PendingIntent for the same component with its old extras.
 */
package com.tornetor.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.ISettings;

public class NotificationUtils {
	
	/**
	 * Request code for pending intents, incremented for each one created.
	 */
	private static int requestCode;
	
	/**
	 * Posting again under the same fixed id replaces the shown notification, and the cancel
	 * methods remove it by that id.
	 */
	public static final int SYNC_ICON = 43;
	public static final int DOC_RESULT_NOTE = 42;
	private static final String TAG = "NotificationUtils";
	
	private static void sendNotification(Notification notification, Context context) {
		NotificationManager notificationManager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(DOC_RESULT_NOTE, notification);
	}
	
	public static void removeNotification(Context context){
		NotificationManager notificationManager = (NotificationManager) 
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DOC_RESULT_NOTE);
	}

	public static void showSyncIcon(Context context) {
		NotificationManager notificationManager = (NotificationManager)
								 context.getSystemService(Context.NOTIFICATION_SERVICE);
				
        // A null ticker posts the icon without scrolling text, and the when of 0 is replaced by
        // the current time below.
        final Notification note = new Notification(android.R.drawable.stat_notify_sync, null, 0);

        final CharSequence title = context.getString(R.string.app_name);
        final CharSequence message = context.getString(R.string.synchronizing);
        final Intent notifyIntent = IntentCreator.createListDocuments(context,false);
        final PendingIntent intent = PendingIntent.getActivity(context, requestCode++, notifyIntent, 0);

        note.when = System.currentTimeMillis();
        // FLAG_ONGOING_EVENT keeps the user from clearing the notice, so it stays until
        // cancelSyncIcon runs.
        note.flags |= Notification.FLAG_ONGOING_EVENT;
        note.setLatestEventInfo(context, title, message, intent);

        notificationManager.notify(SYNC_ICON, note);
	}
	

	public static void cancelSyncIcon(Context context) {
		NotificationManager notificationManager = (NotificationManager)
								 context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(SYNC_ICON);
	}
	
	/**
	 * Method used for creating a notification based on a single document.
	 */
	private static Notification createDisplayDocumentNotification(DocumentSummary summary, Context context) {
		Resources r = context.getResources();
		
		final CharSequence ticker = summary.getTitle();
		
		// Builds the text as metadata, then the type in brackets, then the date, and leaves out
		// the bracketed type for NEW_UNIQUE documents.
		final StringBuilder contentext =  summary.createMetadata(r);
		contentext.append(" ");

		if (summary.getType() != Document.Type.NEW_UNIQUE){
			contentext.append("(");
			contentext.append(summary.getTypeAsText(r));
			contentext.append(") ");
		}
		contentext.append(TimeGenerator.generateFormattedDate(
				   summary.getPublishingDate(), summary.getSource().getMediaType(), r, false));
		
		// Passing true makes IntentCreator add CLEAR_TOP and SINGLE_TOP, so tapping reuses a
		// DisplayDocument already in the task.
		final Intent intent = IntentCreator.createDisplayDocument(context,summary.getId(), true);
		return createNotification(ticker, ticker, contentext, intent, context);
	}
	
		
	private static Notification createNotification(CharSequence ticker, CharSequence title,
			CharSequence message, Intent intent, Context context) {
		
		final Notification notification = new Notification(
				R.drawable.ic_notification, ticker, System.currentTimeMillis());
		// AUTO_CANCEL removes the notice when it is tapped. Lights are always on; sound and
		// vibration are added only when PrefCtrl reports notifications as not silent.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		if (!PrefCtrl.isNotificationSilent(context)){
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode++, 
				intent, 0);

		notification.setLatestEventInfo(context, title, message, contentIntent);
		return notification;
	}
	
	public static void sendNotification(SummaryCursor sc, Context context) {
		if (sc == null || sc.getCount() == 0){
			return;
		}
		final Notification n;
		if (sc.getCount() == 1l) {
			Cursor c = sc.getCursor();
			// getSummary reads the current row by column index, so the cursor must first be moved
			// onto the first row.
			c.moveToFirst();
			DocumentSummary summary = SummaryCursor.getSummary(c);
			n = createDisplayDocumentNotification(summary, context);
		} else {
			final CharSequence headline = sc.getOverview(context.getResources());
			// Shows at most ISettings.NOTIFICATION_MAX_DOCS headlines, joined with
			// NOTIFICATION_HEADLINE_SEPARATOR.
			final StringBuilder text = StringUtils.getSeparatedString(sc.getHeadlines(ISettings.NOTIFICATION_MAX_DOCS), ISettings.NOTIFICATION_HEADLINE_SEPARATOR);
			final Intent intent = IntentCreator.createListDocuments(context, true);
			n = createNotification(headline, headline, text, intent, context);
		}
		// Closing releases both the cursor and its database, so it comes only after every value
		// the notification needs has been read.
		sc.close();
		sendNotification(n, context);
		Log.i(TAG, "Notification created from DocumentResults and sent to NotificationManager");
	}

}
