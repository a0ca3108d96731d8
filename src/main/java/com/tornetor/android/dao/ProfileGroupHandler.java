/*
 * Builds one ProfileGroup per pgroup element. The group is created with its id at the start tag,
 * filled from the name and sortkey children as they close, and added to the list when the pgroup
 * tag closes. getParsedData returns the groups in reply order, and an empty array for a reply
 * without groups.
 */
package com.tornetor.android.dao;

import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * SAX handler for a pgroups reply: one ProfileGroup per pgroup element.
 * <pgroups totalhits='2'><pgroup id='10'><name>Energy</name><sortkey>1</sortkey></pgroup>...</pgroups>
 */
public class ProfileGroupHandler extends AbstractHandler {

	private static final String TAG = "ProfileGroupHandler";

	private ArrayList<ProfileGroup> profileGroups = new ArrayList<ProfileGroup>();
	private ProfileGroup currentProfileGroup;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("pgroup")) {
			currentProfileGroup = new ProfileGroup(Long.parseLong(attributes.getValue("id")));
		}
		// Renewed at every start tag, so each end tag reads only the text of its own element.
		characters = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("name")) {
			currentProfileGroup.setName(characters.toString());
		} else if (localName.equals("sortkey")) {
			currentProfileGroup.setSortkey(Integer.parseInt(characters.toString()));
		} else if (localName.equals("pgroup")) {
			// As with profiles, updated is the time of parsing.
			currentProfileGroup.setUpdated(System.currentTimeMillis());
			profileGroups.add(currentProfileGroup);
		} else if (!localName.equals("pgroups")) {
			// Unknown elements are logged and skipped, so extra fields in the reply do not stop
			// the parse.
			Log.w(TAG, "Unknown tag: " + localName);
		}
	}

	@Override
	public ProfileGroup[] getParsedData() {
		return profileGroups.toArray(new ProfileGroup[profileGroups.size()]);
	}
}
