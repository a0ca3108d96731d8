/*
 * Shared state and progress reporting for the SAX handlers that turn app server replies into
 * objects. The SAX parser feeds element text through characters, which appends to one shared
 * buffer. Subclasses renew that buffer at each start tag, read it at the matching end tag and hand
 * back their result through getParsedData. Progress reaches the optional message handler only
 * through setProgressBar.
 */
package com.tornetor.android.dao;

import android.content.Context;

import com.tornetor.android.thread.AbstractThreadMessageHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers for app server replies. Subclasses keep the name of the latest element
 * in tag and its text in characters, count parsed parts in currentPart against totalPartsToFetch,
 * and report that progress with messageHandlerText through the optional message handler.
 */
public abstract class AbstractHandler extends DefaultHandler {

	protected Context context;
	protected AbstractThreadMessageHandler messageHandler;

	// Not null before the first element, so an empty reply still closes cleanly.
	protected String tag = "";
	/**
	 * Collects the text of the current element across several characters calls. It is never
	 * cleared here, so a subclass that reads it must renew it at each start tag.
	 */
	protected StringBuilder characters = new StringBuilder();

	protected int currentPart;
	protected int totalPartsToFetch;
	protected String messageHandlerText;

	public AbstractHandler() {
	}

	/**
	 * @param context the application context.
	 * @param messageHandler the handler which informs the UI (optional).
	 */
	public AbstractHandler(Context context, AbstractThreadMessageHandler messageHandler) {
		this.context = context;
		this.messageHandler = messageHandler;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		characters.append(ch, start, length);
	}

	/**
	 * Reports messageHandlerText at position of totalPartsToFetch. Nothing is reported without a
	 * message handler, or when there is nothing to count (a total of 0, as in a sync without news).
	 */
	protected void setProgressBar(int position) {
		if (messageHandler != null && totalPartsToFetch > 0) {
			messageHandler.setProgressBar(messageHandlerText, position, totalPartsToFetch);
		}
	}

	/**
	 * @return what the reply was parsed into.
	 */
	public abstract Object getParsedData();
}
