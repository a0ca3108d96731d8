/*
 * Joins values into StringBuilders: comma lists from a Set of Longs, a long array or Identifiable
 * ids, single-quoted comma lists, and lists with any separator. It also capitalizes a word and
 * formats a Throwable. Each join writes the separator only between elements, checked with hasNext
 * or the index, so a result never ends in a separator.
 */
package com.tornetor.android.util;

import com.tornetor.android.model.Identifiable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class StringUtils {

	/**
	 * A null or empty set gives an empty builder. Elements appear in the set's iteration order,
	 * and a null element is written as "null" by String.valueOf.
	 */
	public static StringBuilder getCommaSeparatedString(final Set<Long> collection) {
		final StringBuilder string;
		if (collection == null || collection.isEmpty()) {
			string = new StringBuilder();
		} else {
			string = new StringBuilder();
			final Iterator<Long> iterator = collection.iterator();
			while (iterator.hasNext()) {
				final Long documentId = iterator.next();
				string.append(String.valueOf(documentId));
				if (iterator.hasNext()){
					string.append(",");
				}
			}
		}
		return string;
	}

	public static StringBuilder getCommaSeparatedString(final long[] array) {
		final StringBuilder string;
		if (array == null || array.length == 0){
			string = new StringBuilder();
		} else {
			string = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				string.append(array[i]);
				if (i < array.length -1){
					string.append(",");
				}
			}
		}
		return string;
	}

	/**
	 * Unlike the Set and array overloads, this one needs a non-null collection. It appends each
	 * element's getId() value.
	 */
	public static StringBuilder getCommaSeparatedString(Collection<? extends Identifiable> identifiable) {
		final StringBuilder string;
		if (identifiable.size() == 0) {
			string = new StringBuilder();
		} else {
			string = new StringBuilder();
			final Iterator<? extends Identifiable> iterator = identifiable.iterator();
			while (iterator.hasNext()) {
				final Identifiable id = iterator.next();
				string.append(id.getId());
				if (iterator.hasNext()){
					string.append(",");
				}
			}
		}
		return string;
	}
	
	/**
	 * strings must not be null; ["a", "b"] with " | " gives "a | b".
	 */
	public static StringBuilder getSeparatedString(String[] strings, CharSequence separator) {
		final StringBuilder string;
		final int length = strings.length;
		if (length == 0) {
			string = new StringBuilder();
		} else {
			string = new StringBuilder();
			for (int i = 0; i < strings.length; i++) {
				final String s = strings[i];
				string.append(s);
				if (i < length -1){
					string.append(separator);
				}
			}
		}
		return string;
	}
	
	/**
	 * Each value is wrapped in single quotes, so ["x", "y"] gives 'x','y' and an empty array gives
	 * an empty builder.
	 */
	public static StringBuilder createCommaStringQuoted(String[] values) {
		final StringBuilder result = new StringBuilder();
		for (int i=0; i < values.length; i++) {
			String value = values[i];
			result.append("'");
			result.append(value);
			result.append("'");
			if (i < values.length -1){
				result.append(",");
			}
		}
		return result;
	}
	
	public static StringBuilder createCommaStringQuoted(Collection<String> values) {
		final StringBuilder result = new StringBuilder();
		Iterator<String> iterator = values.iterator();
		while (iterator.hasNext()) {
			String value = iterator.next();
			result.append("'");
			result.append(value);
			result.append("'");
			if (iterator.hasNext()){
				result.append(",");
			}
		}
		return result;
	}
	
	/**
	 * Both null and "" give "". Otherwise the first character is upper-cased and the rest
	 * lower-cased, so "hELLO" becomes "Hello".
	 */
	public static String capitalizeFirstLetter(String  string) {
	    if (string == null){
	    	return "";
	    }
	    else if (string.length() == 0){
	    	return "";
	    }
	    else if (string.length() == 1){
	        return string.toUpperCase();
	    }
	    else{
	        return Character.toUpperCase(string.charAt(0)) + string.substring(1, string.length()).toLowerCase();
	    }
	}
	
	/**
	 * Writes the message, which may print as "null", then one stack frame per line; causes are not
	 * followed.
	 */
	public static StringBuilder toString(Throwable t) {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(t.getMessage());
		builder.append('\n');
		
		for (StackTraceElement element : t.getStackTrace()) {
			builder.append(element);
			builder.append('\n');
		}
		return builder;
	}
}
