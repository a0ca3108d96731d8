/*
 * Holds a user's credentials and unit and renders them, together with the request version from
 * ISettings, as either a query-string fragment or a parameter map for POST. Subclasses extend both
 * forms by calling super and then adding their own keys.
 */
package com.tornetor.android.model;

import java.util.HashMap;

public class AppServerQuery {

	private static final String	USERNAME	= "uname";
	private static final String	PASSWORD	= "passwd";
	private static final String	VERSION		= "v";
	private static final String	UNIT		= "u";
	
	private CharSequence username;
	private CharSequence password;
	private String unit;
	
	public AppServerQuery(CharSequence username, CharSequence password, String unit) {
		this.username = username;
		this.password = password;
		this.unit = unit;
	}
	
	/**
	 * Produces "uname=…&passwd=…&v=…&u=…" with no leading separator, so callers add '?' or '&'
	 * before it and subclasses append "&key=value" after it.
	 */
	public StringBuilder getValuesAsUrlAppendix() {
		StringBuilder result = new StringBuilder();
		result.append(USERNAME);
		result.append("=");
		result.append(username);
		result.append("&");
		result.append(PASSWORD);
		result.append("=");
		result.append(password);
		result.append("&");
		result.append(VERSION);
		result.append("=");
		result.append(ISettings.APPSERVER_REQUEST_VERSION);
		result.append("&");
		result.append(UNIT);
		result.append("=");
		result.append(unit);
		return result;
	}

	/**
	 * toString throws NullPointerException here if username or password is null, whereas the URL
	 * appendix writes "null" for them.
	 */
	public HashMap<String, String> getValuesForPost() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put(USERNAME, username.toString());
		result.put(PASSWORD, password.toString());
		result.put(VERSION, ISettings.APPSERVER_REQUEST_VERSION);
		result.put(UNIT, unit);
		return result;
	}

	public CharSequence getUsername() {
		return username;
	}
	
	
}
