/*
 * Rounds input to the nearest multiple of roundTo, so round(17, 5) gives 15.
 */
package com.tornetor.android.util;

public class NumberUtils {
	public static int round(int input, int roundTo) {
		double result = Math.round((double) input / roundTo) * roundTo;
		return (int) result;
	}
}
