/*
 * Extends the base server query with a device registration id under the regdevice key, adding it
 * to both the URL appendix and the POST map.
 */
package com.tornetor.android.model;

import java.util.HashMap;

public class DeliveryRequest extends AppServerQuery {

	private static final String	REG_DEVICE	= "regdevice";

	private String registrationId;

	public DeliveryRequest(CharSequence username, CharSequence password, String unit, String registrationId) {
		super(username, password, unit);
		this.registrationId = registrationId;
	}

	@Override
	public StringBuilder getValuesAsUrlAppendix() {
		// Result ends in "&u=<unit>&regdevice=<id>". A null id appears as "null".
		StringBuilder result = super.getValuesAsUrlAppendix();
		result.append("&");
		result.append(REG_DEVICE);
		result.append("=");
		result.append(registrationId);
		return result;
	}

	@Override
	public HashMap<String, String> getValuesForPost() {
		HashMap<String, String> result = super.getValuesForPost();
		// A null registrationId is stored here as a null map value.
		result.put(REG_DEVICE, registrationId);
		return result;
	}
}
