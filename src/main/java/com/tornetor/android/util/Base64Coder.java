/*
 * Thin wrapper over the platform Base64 decoder with its default flags, so all callers share one
 * decoding setting.
 */
package com.tornetor.android.util;

import android.util.Base64;

/**
 * Decodes the Base64 text the server sends, such as facsimile images inside the document XML.
 */
public class Base64Coder {

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped.
	 * @param s Base64 encoded text.
	 * @return the decoded bytes.
	 * @throws IllegalArgumentException if the text is not valid Base64.
	 */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

}
