package com.tornetor.android.util;

import android.content.res.Resources;

import com.tornetor.android.R;
import com.tornetor.android.model.MediaType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class creates readable date and time strings
 */
public class TimeGenerator {
	
	private static final String TAG = "TimeGenerator";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. The long literal keeps the product in long.
	 */
	private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000l;
	private static SimpleDateFormat HOURFORMAT = null;
	
	private static String TODAY;
	private static String YESTERDAY;
	private static String YESTERDAY_SHORTENED;
	private static String HOUR_SHORT;
	private static String MINUTE_SHORT;
	private static String AGO; 
	private static String[] DAY = null;
	private static String[] MONTH = null;

	/**
	 * It generates the relative time period between now and when the given event was published.<br>
	 * If {@link MediaType#PRINT}: "Today" if published today, "Yesterday" if published yesterday, otherwise the formated date.<br>
	 * Otherwise: "Xhrs Ymin ago" if published less than 3 hours ago, the time if published today,
	 * "Yesterday time" if published yesterday, otherwise the formated date.<br>
	 * 
	 * @param date
	 * @param mediaType
	 * @param r
	 * @param extend
	 * @return
	 */
	public static String createDateOrTimeAgo(Date date, MediaType mediaType, Resources r, boolean extend) {		
		String s;
		if (date == null || r == null){
			s = "";
		} else {	
			//Init the rsource strings if this is the first time this method is called.
			if(YESTERDAY == null){
				TODAY = r.getString(R.string.today);
				YESTERDAY = r.getString(R.string.yesterday);
				YESTERDAY_SHORTENED = r.getString(R.string.yesterday_shortened);
				HOUR_SHORT = r.getString(R.string.hour_short);
				MINUTE_SHORT = r.getString(R.string.minute_short);
				AGO = r.getString(R.string.ago);
				HOURFORMAT = new SimpleDateFormat(r.getString(R.string.timeformat));
			}
			long publishingDate = date.getTime();
			// Anything before midnight two days ago shows the formatted date, whatever the media
			// type.
			if(Time.isTooOld(publishingDate)){	
				s = generateFormattedDate(date, mediaType, r, extend);
			} else {
				if(mediaType.equals(MediaType.PRINT)){
					if(Time.isToday(publishingDate)){
						s = TODAY;
					} else if(Time.isYesterday(publishingDate)) {
						s = extend ? YESTERDAY : YESTERDAY_SHORTENED;
					} else {
						s = generateFormattedDate(date, mediaType, r, extend);
					}				
				} else {
					long hrs;
					long min;
					// For example, 9,000,000 ms elapsed gives hrs = 2 and min = 150 - 120 = 30, so
					// the text reads "2<hour> 30<min> <ago>". The hour part is left out when hrs
					// is 0.
					long ms = System.currentTimeMillis() - date.getTime();
					hrs = ms / (1000 * 60 * 60);
					if (hrs < 3) {
						min = (ms / ( 60 * 1000 ) - (hrs * 60)); 
						s = (hrs != 0 ? hrs + HOUR_SHORT + " " : "") + (hrs < 6 ? min + MINUTE_SHORT + " " : "")	+ AGO;
					} else {
						if(Time.isToday(publishingDate)){
							s = new SimpleDateFormat(r.getString(R.string.timeformat)).format(publishingDate);
						} else if(Time.isYesterday(publishingDate)){
							s = (extend ? YESTERDAY : YESTERDAY_SHORTENED) + " " + new SimpleDateFormat(r.getString(R.string.timeformat)).format(publishingDate);
						} else {
							s = generateFormattedDate(date, mediaType, r, extend);
						}
					}
				}			
			}				
		}
		return s;
	} 
	
	/**
	 * It creates the formated date from given <code>date</code> using the date format resources
	 * <br> e.g. "yyyy-MM-dd" 
	 * 
	 * @param date
	 * @param mediaType
	 * @param r
	 * @param extend
	 * @return  
	 */
	public static String generateFormattedDate(Date date, MediaType mediaType, Resources r, boolean extend){
		Calendar cal;
		
		// The day and month names are loaded once, on the first call, and reused after that.
		if (DAY == null) {
			DAY = new String[] { r.getString(R.string.sunday),
					r.getString(R.string.monday),
					r.getString(R.string.tuesday),
					r.getString(R.string.wednesday),
					r.getString(R.string.thursday),
					r.getString(R.string.friday),
					r.getString(R.string.saturday) };
			
			// Array with month names.
			MONTH = new String[] { r.getString(R.string.january),
					r.getString(R.string.february), r.getString(R.string.march),
					r.getString(R.string.april), r.getString(R.string.may),
					r.getString(R.string.june), r.getString(R.string.july),
					r.getString(R.string.august),
					r.getString(R.string.september),
					r.getString(R.string.october),
					r.getString(R.string.november),
					r.getString(R.string.december) };
		}
		
		int formatRes;
		if (mediaType.equals(MediaType.PRINT)) {
			formatRes = extend ? R.string.dateformat_long_print : R.string.dateformat_short_print;
		} else {
			formatRes = extend ? R.string.dateformat_long : R.string.dateformat_short;
		}
		SimpleDateFormat df = new SimpleDateFormat(r.getString(formatRes));
		String formattedDate = df.format(date.getTime());
		
		// Format resources may contain the placeholders -day- and -month-, which are replaced with
		// the resource names. DAY_OF_WEEK is 1 for Sunday, hence the -1 index into DAY. MONTH is
		// already 0-based.
		if ( formattedDate.contains("-day-") || formattedDate.contains("-month-") ) {
			cal = Calendar.getInstance();			
			cal.setTime(date);
			formattedDate = formattedDate.replace("-day-", DAY[cal.get(Calendar.DAY_OF_WEEK)-1]);
			formattedDate = formattedDate.replace("-month-", MONTH[cal.get(Calendar.MONTH)]);
		}		
		return formattedDate;
	}


	
	/**
	 * This inner class caches the start of the current day in ms. 
	 */
	private static class Time {
		
		//ms to: "yyyy/mm/dd 00:00+-xy" 
		private static long msToday = initializeMsToday();
		
		private static long initializeMsToday(){
			long msStart = System.currentTimeMillis(); 
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Log.i(TAG, "ms today updated in " + (System.currentTimeMillis()-msStart));
			return cal.getTimeInMillis();			
		}
		
		private static void updateMsToday(){
			// The cached midnight is recomputed only once more than 24 hours have passed since it.
			// For example, with cached midnight M, it refreshes at M + 24h + 1 ms.
			if(msToday + ONE_DAY_MS < System.currentTimeMillis()){
				msToday = initializeMsToday();
			}
		}
		
		public static boolean isToday(long ms){
			updateMsToday();
			// The comparison is strict, so a time exactly at midnight is neither today nor
			// yesterday.
			return ms > msToday;
		}
		
		public static boolean isYesterday(long ms){
			updateMsToday();
			return (ms < msToday) && (ms > (msToday - ONE_DAY_MS));//yesterday from 00:00+-xy to 00:00+-xy
			
		}
		
		public static boolean isTooOld(long ms){
			updateMsToday();
			// The cutoff is midnight two days before today. Times between that and midnight of
			// yesterday are neither too old nor yesterday.
			return (ms < (msToday - 2*ONE_DAY_MS));
		}
	}


}
