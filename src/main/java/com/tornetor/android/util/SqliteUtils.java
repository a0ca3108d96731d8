package com.tornetor.android.util;

import java.util.Date;

/**
 * Includes all logic used to for handling data objects (not nessessaly strings)
 */
public class SqliteUtils {
	/**
	 * Any nonzero value reads as true.
	 */
	public static boolean convert(int bool){
		return bool != 0;
	}
	public static int convert(boolean bool){
		return bool == true ? 1 : 0;
	}
	
	public static long convertSecToMs(long seconds) {
		return seconds * 1000l;
	}
	
	/**
	 * Integer division truncates: 1999 becomes 1.
	 */
	public static long convertMsToSec(long milliSeconds) {
		return milliSeconds / 1000l;
	}
	
	/**
	 * The argument is in seconds, as stored: 90 becomes a Date 90000 ms after the epoch.
	 */
	public static Date convertToDate(long seconds){
		return new Date(seconds * 1000l);
	}
	
	public static long convertToSec(Date date){
		return date.getTime() / 1000l;
	}
}
