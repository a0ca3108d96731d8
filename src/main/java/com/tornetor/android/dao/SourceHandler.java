/*
 * Parses a SAX stream of sources into a Source array. The sources element sizes the array from its
 * totalhits attribute and sets the progress text. Each source element starts a new Source with its
 * id, and the text of each child element is copied into the matching field when that element ends.
 * Finished sources are stored in document order, and the progress bar advances by one per source;
 * getParsedData returns the array.
 */
package com.tornetor.android.dao;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Source;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SourceHandler extends AbstractHandler {

	private static final String TAG = "SourceHandler";

	private Source[] sources;
	private Source currentSource;

	public SourceHandler(Context context, AbstractThreadMessageHandler messageHandler) {
		super(context, messageHandler);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if(localName.equals("sources")) {
			// Integer.parseInt throws NumberFormatException if totalhits is missing or not
			// numeric. With totalhits="3" the array has three slots, so a fourth source element
			// would fail with ArrayIndexOutOfBoundsException at the store in endElement.
			totalPartsToFetch = Integer.parseInt(attributes.getValue("totalhits"));
			sources = new Source[totalPartsToFetch];
			// The total count replaces the -xyz1- placeholder in the fetching text, so 3 hits
			// yields the string with 3 in that spot.
			messageHandlerText = context.getResources().getString(
					R.string.fetching_sources).replace("-xyz1-", String.valueOf(totalPartsToFetch));
			setProgressBar(currentPart);
		}

		else if (localName.equals("source")) {
			currentSource = new Source();
			// Long.parseLong throws NumberFormatException when the id attribute is absent or not a
			// number.
			currentSource.setId(Long.parseLong(attributes.getValue("id")));
		}

		else {
			tag = localName;
		}

		// The text buffer is replaced at every start tag, so endElement reads only the text
		// gathered since the latest start tag.
		characters = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		if(tag.equals("name"))
			currentSource.setName(characters.toString());
		else if(tag.equals("language"))
			currentSource.setLanguageIso(characters.toString());
		else if(tag.equals("country"))
			currentSource.setCountryIso(characters.toString());
		else if(tag.equals("mediatype"))
			currentSource.setMediaType(MediaType.getInstance(characters.toString()));
		else if(tag.equals("logo"))
			currentSource.setLogoFilename(characters.toString());
		else if(tag.equals("copyright"))
			currentSource.setCopyright(characters.toString());
		else
			Log.w(TAG, "Unknown tag: " + tag);

		if (localName.equals("source"))	{
			// currentPart is both the next free slot and the count shown on the progress bar.
			sources[currentPart++] = currentSource;
			setProgressBar(currentPart);
		}
	}

	@Override
	public Source[] getParsedData() {
		return sources;
	}
}
