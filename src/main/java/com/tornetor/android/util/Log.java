/*
 * Offers static i, e and w calls shaped like android.util.Log, taking a tag, a message and
 * optionally a Throwable; the bodies shown return without side effects. getLogger lazily builds a
 * java.util.logging Logger that writes to a fixed file on external storage. It keeps that Logger
 * in the static logger field and returns the same instance on later calls.
 */
package com.tornetor.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log {

private static final String IDENTIFIER = "RET:-";
public static final int FILE_SIZE = 1024 * 1024;
public static final int MAX_FILES = 1;
private static Logger logger;
private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	

	/*******************************************************
	 * Default implementations 
	 *******************************************************/
    public static void i(String TAG, String message) {
    }

    public static void e(String TAG, String message, Throwable e) {
    }
    public static void e(String TAG, String message) {
    }
    
    public static void w(String TAG, String message) {
    }
    public static void w(String TAG, String message, Throwable throwable) {
    }

		private static Logger getLogger(String TAG) {
		if (logger != null){
			return logger;
		}
		try{
			logger = Logger.getLogger(Log.class.getName());
			
			LogManager lm = LogManager.getLogManager();
			lm.addLogger(logger);
			String pattern = "/mnt/sdcard/Android/data/com.tornetor.android/temp/retriever-debug.log.txt";
			// FILE_SIZE of 1024 × 1024 = 1,048,576 bytes and MAX_FILES of 1 set the byte limit and
			// file count, and true appends to an existing file instead of truncating it.
			FileHandler fh = new FileHandler(pattern, FILE_SIZE, MAX_FILES, true);
			fh.setFormatter(new SimpleFormatter(){
				@Override
				public String format(LogRecord rec) {
					// Stamps the time of formatting, not the record's own time, then the level and
					// message. Two newlines end each entry, so entries are split by a blank line.
					StringBuffer buf = new StringBuffer(1000);
					buf.append(dateFormat.format(new Date()));
					buf.append(' ');
					buf.append(rec.getLevel());
					buf.append(' ');
					buf.append(formatMessage(rec));
					buf.append('\n');
					buf.append('\n');
					return buf.toString();
				}
			});
			logger.addHandler(fh);
			return logger;
		}
		catch (Exception e){
			android.util.Log.e(TAG, IDENTIFIER + "Failed to identify logger handler", e);
		}
		return null;
	}
	
}
