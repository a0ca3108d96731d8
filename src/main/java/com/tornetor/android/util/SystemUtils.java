/*
 * Static helpers for network state, density conversions, launching an activity by class name,
 * push-notification registration and platform version checks. The density scale and SDK level are
 * read on first use and cached in static fields, with zero meaning not yet read.
 */
package com.tornetor.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.view.DisplayLogin;

/**
 * This class contains various system utilities 
 */
public class SystemUtils {

	/**
	 * Zero marks the scale as unread; the first conversion call fills it from that call's context,
	 * and later calls reuse it whatever context they pass.
	 */
	private static float DENSITY_SCALE = 0;
	private static int sdkVersion;
	private static final String TAG = "SystemUtils";
	
	/**
	 * Returns false when there is no connectivity service or no active network, so only a
	 * connected active network gives true.
	 */
	public static boolean isOnline(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isConnected();				
			}
		}
		return false;
	}
	
	public static int convertPxToDip(Context context, int px) {
		if(DENSITY_SCALE == 0){
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
		// With a density of 2.0, 15 px gives 7.5, which rounds to 8.
		return Math.round(px / DENSITY_SCALE);
	}
	
	public static int convertDipToPx(Context context, int dps){
		if(DENSITY_SCALE == 0){
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
		// Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 1.5
		// gives 15.5, truncated to 15.
		return (int)(dps * DENSITY_SCALE + 0.5f);
	}
	
	public static int convertSpToPx(Context context, float sp){
		if(DENSITY_SCALE == 0){
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
		return Math.round(sp/5 / DENSITY_SCALE);
	}


	public static void startActivity(Context context, String className) {
		try{
			Intent intent = new Intent(context, Class.forName(className));
			// The login screen opens without animation, and the new-task flag is added when the
			// context is not an Activity, as Android requires when an activity is started from
			// outside an activity.
			if(className.equals(DisplayLogin.class.getName())){
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if(!(context instanceof Activity)){
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
	        context.startActivity(intent);
    	} catch(ClassNotFoundException cnf){
    		// An unknown class name is only logged, so the caller gets no sign that nothing was
    		// shown.
    		Log.e(TAG, "Cannot display activity: " + className, cnf);     		
    	}
	}
	
	/**
	 * Registers for push notifications with the C2DM service 
	 * 
	 * @param context
	 */
	public static void registerForC2DM(Context context) {	
		// Any failure is logged and rethrown as an AppException, so callers of registration must
		// be ready to handle it.
		try{
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", "sender@mail.example");     	
			context.startService(registrationIntent);
		} catch (Exception e) {
			Log.e(TAG, "Registration for puch notifications failed", e);  
			throw new AppException(AppError.REQUEST_REGISTRATION_ID, e);
		}
	}
	
	/**
	 * Unregisters the phone with C2DM. 
	 * 
	 * @param context
	 */
	public static void unregisterFromC2DM(Context context) {
		// As with registration, a failure surfaces as an AppException carrying the registration
		// error code.
		try{
			Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			context.startService(unregIntent);
		} catch (Exception e) {
			Log.e(TAG, "Unregistering for push notification failed", e);  
			throw new AppException(AppError.REQUEST_REGISTRATION_ID, e);
		}
	}
	
	/**
	 * Gets the android version devide is currently running on. 
	 * 
	 * @return The android version devide is currently running on
	 */
	private static int getSdkVersion() {
		// Zero means not read yet; the SDK string is parsed once and then served from the cache.
		if(sdkVersion == 0)
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		return sdkVersion;
	}
	
	/**
	 * @return true if Android OS version >= 3.0 ; otherwise false.
	 */
	public static boolean supportHoneycomb(){
		return getSdkVersion() >= 11; 
	}
	
	/**
	 * @return true if Android OS version >= 2.2 ; otherwise false.
	 */
	public static boolean supportFroyo(){
		return getSdkVersion() >= 8;
	}
}
