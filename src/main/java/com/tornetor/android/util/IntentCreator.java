/*
 * Builds the Intents that start or bind the Synchronize service and open the DisplayDocument and
 * ListDocuments activities. Each intent carries extras under IKeys constants that the receivers
 * read back. The service intents differ only in their extras: startSync and msgSync tag the intent
 * with an IKeys.ACTION value, and bindSync carries none. NotificationUtils wraps
 * createDisplayDocument and createListDocuments in pending intents.
 */
package com.tornetor.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tornetor.android.model.IKeys;
import com.tornetor.android.service.Synchronize;
import com.tornetor.android.view.DisplayDocument;
import com.tornetor.android.view.ListDocuments;

/**
 * Factory methods for creating all intents used within Retriever-Android applicaiton
 */
public class IntentCreator {
	
	private static final String TAG = "IntentCreator";
	
	public static Intent startSync(Context context){
		Intent i = new Intent(context, Synchronize.class);
		i.putExtra(IKeys.ACTION, IKeys.ACTION_START_C2DM);
		return i;
	}
	
	public static Intent bindSync(Context context){
		return new Intent(context, Synchronize.class);
	}
	
	/**
	 * ACTION_MESSAGE under IKeys.ACTION is what tells this apart from a startSync intent, and the
	 * int goes under IKeys.MESSAGE.
	 */
	public static Intent msgSync(Context context, int whatMsg){
		Intent i = new Intent(context, Synchronize.class);
		i.putExtra(IKeys.ACTION, IKeys.ACTION_MESSAGE);
		i.putExtra(IKeys.MESSAGE, whatMsg);
		return i;
	}
	
	public static Intent createDisplayDocument(Context context, CharSequence documentId, Bundle customStatusBar){
		return createDisplayDocument(context, documentId, customStatusBar, false);
	}
	
	public static Intent createDisplayDocument(Context context,CharSequence documentId, boolean startedByNotification){
		return createDisplayDocument(context, documentId, null, startedByNotification);
	}
	/**
	 * Both public overloads end here. The status bar Bundle is added only when it is non-null. A
	 * notification launch adds CLEAR_TOP with SINGLE_TOP, so an existing DisplayDocument in the
	 * task is brought forward and reused instead of a new copy being stacked.
	 */
	private static Intent createDisplayDocument(Context context,CharSequence documentId, Bundle customStatusBar, boolean startedByNotification){
		Log.i(TAG, "Creating new intent: docId " + documentId + ", notification: " + startedByNotification);
		Intent intent = new Intent(context, DisplayDocument.class);
		intent.putExtra(IKeys.DOCUMENT_ID, documentId);
		if (customStatusBar != null){
			intent.putExtra(IKeys.CUSTOM_STATUS_BAR, customStatusBar);
		}
		if (startedByNotification){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

	/**
	 * Creates intent to list documents, optionally asking the list to reset its query.
	 */
	public static Intent createListDocuments(Context context, boolean resetQuery) {
		Intent intent = new Intent(context, ListDocuments.class);
		intent.putExtra(IKeys.RESET_QUERY, resetQuery);
		return intent;
	}

}
