/*
 * Builds the request parameters for a document fetch by adding a thumbnail flag to the
 * credentials, version and unit that AppServerQuery supplies. The URL form comes from
 * getValuesAsUrlAppendix(boolean) and the POST form from getValuesForPost, and each starts from
 * the parent's output and then appends or puts the incthumb key.
 */
package com.tornetor.android.model;

import java.util.HashMap;

public class AppDocumentsQuery extends AppServerQuery {

	private static final String	INCLUDE_THUMBNAIL	= "incthumb";
	/**
	 * Compared against Facsimile.THUMBNAIL to decide whether the incthumb parameter is sent with
	 * the request.
	 */
	private int fetchFacsimileType;
	
	public AppDocumentsQuery(CharSequence username, CharSequence password, String unit, int fetchFacsimileType) {
		super(username, password, unit);
		this.fetchFacsimileType = fetchFacsimileType;
	}
	/**
	 * With fetchDocuments true and fetchFacsimileType 1 the appendix gains "&incthumb=true". In
	 * every other case it is the base appendix unchanged.
	 */
	public StringBuilder getValuesAsUrlAppendix(boolean fetchDocuments) {
		
		StringBuilder result;
		if (!fetchDocuments) {
			result = super.getValuesAsUrlAppendix();
		} else {
			result = super.getValuesAsUrlAppendix();
			if (fetchFacsimileType == Facsimile.THUMBNAIL) {
				result.append("&");
				result.append(INCLUDE_THUMBNAIL);
				result.append("=");
				result.append(Boolean.TRUE.toString());
			}
		}
		return result;
		
	}
	public int getFetchFacsimileType() {
		return fetchFacsimileType;
	}

	@Override
	public HashMap<String, String> getValuesForPost() {
		HashMap<String, String> result = super.getValuesForPost();
		if (fetchFacsimileType != Facsimile.THUMBNAIL) {
			result.put(INCLUDE_THUMBNAIL, Boolean.TRUE.toString());
		}
		return result;
	}

}
