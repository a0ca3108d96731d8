/*
 * Plain holder for a key and a value with getters and setters. Both are null until set.
 */
package com.tornetor.android.model;

/**
 * One settings row: the key is its label and the value its subline, which may be null.
 */
public class KeyValue {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
