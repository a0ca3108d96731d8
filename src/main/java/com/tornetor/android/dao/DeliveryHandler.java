/*
 * Takes the delivery id from the id attribute of the delivery element. The element's text is never
 * read.
 */
package com.tornetor.android.dao;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for a setupdelivery reply, <delivery id='42'/>: the id of the created or updated
 * delivery, or null when the reply holds no delivery element.
 */
public class DeliveryHandler extends AbstractHandler {

	private Long deliveryId;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("delivery")) {
			// If several delivery elements come, the id of the last one is kept.
			deliveryId = Long.valueOf(attributes.getValue("id"));
		}
	}

	@Override
	public Long getParsedData() {
		return deliveryId;
	}
}
