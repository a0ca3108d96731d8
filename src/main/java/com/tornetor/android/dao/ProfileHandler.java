/*
 * Builds an array of Profile objects from SAX-parsed XML and reports progress to an optional UI
 * message handler. A "profiles" tag reads the total count, each "profile" tag starts a Profile
 * from its id attribute, and each child end tag writes its text into that profile. Closed profiles
 * are time-stamped and appended to a doubling array, which endDocument trims to the count stored.
 */
package com.tornetor.android.dao;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.model.Profile;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.Arrays;

public class ProfileHandler extends AbstractHandler {

	private static final String TAG = "ProfileHandler";
	
	private Profile currentProfile;
	/**
	 * Only the first currentPart slots are filled until endDocument trims it; stays null if no
	 * "profiles" element was seen.
	 */
	private Profile[] profiles;
	
	/**
	 * Default constructor.
	 * @param context the application context.
	 * @param messageHandler the handler which informs the UI (optional).
	 */
	public ProfileHandler(Context context,	AbstractThreadMessageHandler messageHandler) {
		super(context, messageHandler);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Example: three profiles leave capacity four (0, 1, 2, 4), so the array is cut to three.
		if(profiles != null && currentPart < profiles.length) {
			profiles = Arrays.copyOf(profiles, currentPart);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equals("profiles")) {
			// A missing or non-numeric totalhits makes parseInt throw.
			totalPartsToFetch = Integer.parseInt(attributes.getValue("totalhits"));
			profiles = new Profile[0];
			prepProgress(totalPartsToFetch);
		} else if (localName.equals("profile")) {
			currentProfile = new Profile(Long.parseLong(attributes.getValue("id")));
		} else {
			tag = localName;
		}
		// Restarted at every start tag, so each field gets only its own element's text.
		characters = new StringBuilder();
	}
		
	private void prepProgress(int profileCount) {
		if(messageHandler != null) {
			// The resource's "-xyz1-" marker is replaced by the profile count.
			messageHandlerText = context.getResources().getString(R.string.fetching_profiles).replace("-xyz1-", String.valueOf(profileCount));
			totalPartsToFetch = profileCount;
			setProgressBar(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if(tag.equals("name")) 		currentProfile.setName(characters.toString());
		else if(tag.equals("query")) 	currentProfile.setFastqs(characters.toString());
		else if(tag.equals("group")) 	{
			// An empty group element leaves the profile without a group.
			if(characters.length() > 0)
				currentProfile.setProfileGroup(Long.parseLong(characters.toString()));
		}
		else if(tag.equals("sortkey")) 	currentProfile.setSortkey(Integer.parseInt(characters.toString()));
		else if(tag.length() > 0)
			Log.w(TAG, "Unknown tag: " + tag);
		// A field is set at its own end tag only; the enclosing end tags find no tag.
		tag = "";
		
		if(localName.equals("profile")) {
			currentProfile.setUpdated(System.currentTimeMillis());
			if(currentPart >= profiles.length) {
				// The floor of one lets the first append grow the zero-length array.
				profiles = Arrays.copyOf(profiles, Math.max(1, profiles.length * 2));
			}
			profiles[currentPart++] = currentProfile;
			setProgressBar(currentPart);
		}
	}
	
	@Override
	public Profile[] getParsedData() {
		return profiles;
	}
}
