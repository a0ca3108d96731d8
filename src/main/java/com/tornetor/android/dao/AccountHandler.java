/*
 * Reads the text of the role element of an account reply. getParsedData returns null when the
 * reply holds no role element.
 */
package com.tornetor.android.dao;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for an account reply, <account><role>customer</role></account>: the account's role.
 */
public class AccountHandler extends AbstractHandler {

	private String role;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A fresh buffer for every element keeps only the role's own text, without the text read
		// before it.
		characters = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("role")) {
			role = characters.toString();
		}
	}

	@Override
	public String getParsedData() {
		return role;
	}
}
