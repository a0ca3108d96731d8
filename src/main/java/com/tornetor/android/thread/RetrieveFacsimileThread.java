/*
 * Downloads one facsimile of a document on a worker thread. A progress spinner shows through the
 * service handler while the download runs. When it finishes, the spinner is dismissed and the
 * background thread is unlocked.
 */
package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.util.MsgBuilder;

public class RetrieveFacsimileThread extends AbstractAppQueryThread {

	private Document document;
	private int facsimileType;
	private ServiceMessageHandler serviceMessageHandler;
	
	/**
	 * The spinner is requested at construction, so it is already showing when threaded() starts
	 * the download.
	 */
	public RetrieveFacsimileThread(
			Context context,
			ServiceMessageHandler messageHandler,
			Document document,
			int facsimileType) {
		super(context, messageHandler);
		if(messageHandler != null) {
			messageHandler.setProgressSpinner(R.string.fetching_facsimile);
		}
		this.serviceMessageHandler = messageHandler;
		this.document = document;
		this.facsimileType = facsimileType;
	}

	@Override
	public void threaded() {

		final DocumentController documentController = new DocumentController(context);
		// The download reports through the same handler. If it throws, the dismiss, the PDF notice
		// and enableBackgroundThread below are all skipped.
		documentController.downloadFacsimile(document, facsimileType, serviceMessageHandler);
		serviceMessageHandler.dismiss();
		// Only a PDF notifies the DisplayDocument client, with MSG_DOWNLOAD_PDF_COMPLETE and the
		// document ID.
		if(facsimileType == Facsimile.PDF) {
			serviceMessageHandler.downloadComplete(MsgBuilder.MSG_DOWNLOAD_PDF_COMPLETE, document.getId());
		}
	
		// Release the background thread and start processing any important and new information.
		enableBackgroundThread();	
	}
}
