/*
 * Reads and writes the app's settings through static calls on one private SharedPreferences file:
 * setup progress, auto-update registration and status, login name and password, check reference,
 * display and notification flags, sync choice, auto-update hours, delivery id, pending profile id
 * lists and reschedule flags. Every call fetches the file through getPref, and every write uses a
 * fresh editor that is committed before the call returns, so the next getter reads the new value.
 * Auto-update state spans two keys, and the write, stop and status methods update them together.
 * The two profile id lists are stored as comma-separated text and are removed when they are read.
 */
package com.tornetor.android.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornetor.android.model.ISettings;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.StringUtils;

/**
 * 各Threadからユーザーが設定した環境設定を取得
 */
public class PrefCtrl {

	private final static String TAG = "PreferenceController";
	
	/**
	 * Name of the preferences file that every getter and setter here uses; renaming it would leave
	 * earlier stored values unread.
	 */
	private final static String PREFERENCES = "RetrieverPrivatePreferences";
	private final static String PREF_PASSWORD = "PrefPassword";
	private final static String PREF_USERNAME = "PrefUsername";
	public final static String PREF_DELIVERY_ID = "PrefDeliveryId";
	private final static String PREF_CHECK_REF = "PrefCheckRef";
	private final static String PREF_MARK_HITS = "PrefMarkHits";
	private final static String PREF_PINCH_ZOOM_SCALE = "PrefZoomScale";
	/**
	 * Display density, cached by the first writePinchZoomScale call; zero means it has not been
	 * read yet. Being static, it is shared by all callers for the life of the process.
	 */
	private static float DENSITY_SCALE = 0f;
	private final static String PREF_SETUP_LEVEL = "PrefSetupLevel";
	private final static String PREF_AUTO_UPDATE_REG_DEVICE = "PrefAutoUpdateRegDevice";
	private final static String PREF_AUTO_UPDATE_STATUS = "PrefAutoUpdateStatus";
	private final static String PREF_SYNC_FACSIMILE = "PrefSyncFacsimile";
	public static final String PREF_AUTO_UPDATE_FROM = "PrefAutoUpdateFrom";
	public static final String PREF_AUTO_UPDATE_TO = "PrefAutoUpdateTo";
	public static final String PREF_BACKLOG_PROFILE_IDS = "PrefBacklogProfileIds";
	public static final String PREF_UNCONFIRMED_PROFILE_IDS = "PrefUnconfirmedProfileIds";
	public static final String PREF_DELIVERY_RESCHEDULED = "DeliveryRescheduled";
	public static final String PREF_NOTIFICATION_SILENT = "PrefNotificationSilent";
	public static final String PREF_UPDATE_DELIVERY_RESCHEDULED = "UpdateDeliveryRescheduled";

	/**
	 * Setup level constant for callers; 3 sits one step below SETUP_DONE, the highest level
	 * writeSetupLevel stores.
	 */
	public static final int MANDATORY_SETUP_LEVEL_DONE = 3;
	public static final int SETUP_DONE = 4;
	
	//共通
	private static SharedPreferences getPref(Context context){
		// MODE_PRIVATE limits the file to this app. The platform hands back the same instance for
		// the same name within a process, so the separate getPref calls below see each other's
		// writes.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	private static void write(SharedPreferences pref, String key, int value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(key, value);
		// commit writes synchronously, so the value is stored by the time this helper returns.
		prefEditor.commit();		
	}
	private static void write(SharedPreferences pref, String key, long value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putLong(key, value);
		prefEditor.commit();		
	}
	private static void write(SharedPreferences pref, String key, String value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();		
	}
	private static void write(SharedPreferences pref, String key, boolean value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();		
	}
	private static void write(SharedPreferences pref, String key, float value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putFloat(key, value);
		prefEditor.commit();		
	}
	private static void delete(SharedPreferences pref, String key){
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.remove(key);
        prefEditor.commit();		
	}

	//セットアップレベル
	public static int getSetupLevel(Context context){
		// Returns 0 when no level has been written yet, as on a first start.
		int setupLevel = getPref(context).getInt(PREF_SETUP_LEVEL, 0); 
		Log.i(TAG, "Setup level "+setupLevel+" read");
		return setupLevel;
	}
	public static void writeSetupLevel(int setupLevel, Context context) {
		//0-4の値にラウンド
		if (setupLevel<0) setupLevel = 0;
		// Example: 7 is stored as 4 and -2 is stored as 0.
		if (setupLevel>SETUP_DONE) setupLevel = SETUP_DONE;
		write(getPref(context), PREF_SETUP_LEVEL, setupLevel);
		Log.i(TAG, "Setup level "+setupLevel+" written");		
	}
	
	//AutoUpdate関連
	public static void writeAutoUpdateRegDevice(Context context, String regDevice){
		// A null or empty registration counts as unregistering, so stopAutoUpdate clears both keys
		// instead of storing an empty string.
		if (regDevice==null||regDevice.length()==0){
			stopAutoUpdate(context);
			return;
		}
        // Registration and status go into one editor and are committed together.
        SharedPreferences.Editor prefEditor = getPref(context).edit();
        prefEditor.putString(PREF_AUTO_UPDATE_REG_DEVICE, regDevice);
        prefEditor.putInt(PREF_AUTO_UPDATE_STATUS, 2); //We currently are automatically assuming that the device registration is successful
        prefEditor.commit();		
	}
	public static String getAutoUpdateRegDevice(Context context){
		return getPref(context).getString(PREF_AUTO_UPDATE_REG_DEVICE, ""); 
	}
	
	public static boolean isAutoUpdateEnabled(Context context) {
		SharedPreferences pref = getPref(context);
		// Both conditions must hold, so status 1 with a registration still reads as disabled, and
		// so does status 2 without one.
		return pref.getString(PREF_AUTO_UPDATE_REG_DEVICE, "").length() != 0 && pref.getInt(PREF_AUTO_UPDATE_STATUS, 0) == 2;
	}

	public static void stopAutoUpdate(Context context) {
		SharedPreferences pref = getPref(context);
        // Once the key is removed, getAutoUpdateRegDevice returns its empty default. The key
        // removal and the status write are two separate commits.
        delete(pref, PREF_AUTO_UPDATE_REG_DEVICE);		
		write(pref, PREF_AUTO_UPDATE_STATUS, 0);
	}
	
	public static void writeAutoUpdateStatus(Context context, int status){
		// Only 1 and 2 are kept. Any other value, such as 5 or -1, becomes 0 and goes through
		// stopAutoUpdate, which also drops the registration.
		if (status<1||status>2) status = 0;
		if (status==0){
			stopAutoUpdate(context);
		}
        else
            write(getPref(context), PREF_AUTO_UPDATE_STATUS, status);	
	}
	
	public static int getAutoUpdateStatus(Context context){
		return getPref(context).getInt(PREF_AUTO_UPDATE_STATUS, 0);
	}
	
	//ユーザー名、パスワード
	public static String getUsername(Context context){
		return getPref(context).getString(PREF_USERNAME, "");
	}
	public static String getPassword(Context context){
		return getPref(context).getString(PREF_PASSWORD, "");
	}
	/**
	 * Username and password are committed together, as entered, to the app's private preferences,
	 * which the manifest keeps out of backups.
	 */
	public static void writeUserPass(String username, String password, Context context){
		SharedPreferences.Editor prefsPrivateEditor = getPref(context).edit();
		prefsPrivateEditor.putString(PREF_USERNAME, username);
		prefsPrivateEditor.putString(PREF_PASSWORD, password);
		prefsPrivateEditor.commit();
	}
	public static void removeUserPass(Context context){
        SharedPreferences.Editor prefEditor = getPref(context).edit();
        prefEditor.remove(PREF_USERNAME);
        prefEditor.remove(PREF_PASSWORD);
        prefEditor.commit();
        // Removing the credentials also clears the check reference, in a second commit.
        delete(getPref(context), PREF_CHECK_REF);
	}
	
	//CheckRef
	public static String getCheckRef(Context context){
		return getPref(context).getString(PREF_CHECK_REF, "");
	}
	public static void writeCheckRef(String checkRef, Context context){
		// An empty reference is not written, so the stored one stays; resetCheckRef is the call
		// that clears it.
		if (checkRef.length()==0) return;
		write(getPref(context), PREF_CHECK_REF, checkRef);
	}
	public static void resetCheckRef(Context context) {
		delete(getPref(context), PREF_CHECK_REF);
	}
	
	//MarkHits
	public static boolean isMarkHits(Context context){
		// Marking hits counts as on until a value is written.
		return getPref(context).getBoolean(PREF_MARK_HITS, true);
	}
	public static void writeMarkHits(boolean markHits, Context context){
		write(getPref(context), PREF_MARK_HITS, markHits);
	}
	
	//PinchZoom
	/**
	 * @return the pinchZoomScale
	 */
	public static float getPinchZoomScale(Context context) {
		// Returns 1 when no scale has been stored.
		return getPref(context).getFloat(PREF_PINCH_ZOOM_SCALE, 1f);
	}

	/**
	 * @param pinchZoomScale the new scale; its difference to the display density is added to the stored value
	 */
	public static void writePinchZoomScale(float pinchZoomScale, Context context) {
		// Density is read from the display metrics on the first call only and then reused.
		if (DENSITY_SCALE==0) DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		SharedPreferences pref = getPref(context);
		float current = pref.getFloat(PREF_PINCH_ZOOM_SCALE, 1f);
		// The stored value is shifted, not replaced. With stored 1.0, density 2.0 and input 2.5,
		// the result is 1.0 + (2.5 - 2.0) = 1.5, so an input equal to the density leaves it
		// unchanged.
		current = current + (pinchZoomScale-DENSITY_SCALE);
		write(pref, PREF_PINCH_ZOOM_SCALE, current);
	}

	
	//NotificationSilent
	public static void writeNotificationSilent(boolean notificationSilent, Context context) {
		write(getPref(context), PREF_NOTIFICATION_SILENT, notificationSilent);				
	}
	public static boolean isNotificationSilent(Context context) {
		return getPref(context).getBoolean(PREF_NOTIFICATION_SILENT, false); 
	}

	//SyncFacsimile
	public static void writeReqSyncFacsimile(int syncFacsimile, Context context){
		// Only 0, 1 and 2 are accepted. Any other value is ignored without a log line, and the
		// earlier setting stays.
		if (syncFacsimile==0
			||syncFacsimile==1
			||syncFacsimile==2){
			Log.i(TAG, "Sync facsimile writted to "+syncFacsimile);
			write(getPref(context), PREF_SYNC_FACSIMILE, syncFacsimile);
		}
	}
	public static int getReqSyncFacsimile(Context context){
		// Returns the ISettings default until a value is written.
		return getPref(context).getInt(PREF_SYNC_FACSIMILE, ISettings.DEFAULT_DOWNLOAD_FACSIMILE);
	}

	public static int getAutoUpdateFrom(Context context){
		// From and to hours are stored as given, without a range check; their defaults come from
		// ISettings.
		return getPref(context).getInt(PREF_AUTO_UPDATE_FROM, ISettings.AUTO_UPDATE_DATE_FROM_HOUR_DEFAULT);
	}
	public static void writeAutoUpdateFrom(int from, Context context) {
		write(getPref(context), PREF_AUTO_UPDATE_FROM, from);		
	}
	public static int getAutoUpdateTo(Context context){
		return getPref(context).getInt(PREF_AUTO_UPDATE_TO, ISettings.AUTO_UPDATE_DATE_TO_HOUR_DEFAULT);
	}
	public static void writeAutoUpdateTo(int to, Context context) {
		write(getPref(context), PREF_AUTO_UPDATE_TO, to);		
	}
	
	public static long getDeliveryId(Context context) {
		// Returns 0 when no id is stored, including after deleteDeliveryId.
		return getPref(context).getLong(PREF_DELIVERY_ID, 0l);
	}

	public static void writeDeliveryId(long deliveryId, Context context) {
		write(getPref(context), PREF_DELIVERY_ID, deliveryId);
	}

	public static void deleteDeliveryId(Context context) {
		delete(getPref(context), PREF_DELIVERY_ID);
	}

	public static void writeBacklogProfileIds(long[] newlySelectedProfileIds, Context context) {
		// A null or empty array returns without writing, so an earlier list is kept rather than
		// cleared.
		if (newlySelectedProfileIds==null||newlySelectedProfileIds.length==0) return;
		SharedPreferences pref = getPref(context);
		// The ids are saved as one comma-separated string built by StringUtils.
		write(pref, PREF_BACKLOG_PROFILE_IDS, StringUtils.getCommaSeparatedString(newlySelectedProfileIds).toString());
	}	
	public static long[] dropBacklogProfileIds(Context context) {
		SharedPreferences pref = getPref(context);
		// The ids are read and then removed: the stored string, or an empty string when none is
		// stored, is parsed, and the key is deleted so a second call does not return the same ids.
		long[] backlogProfileIds = ArrayUtils.getLongArrayFromCommaSeparatedString(pref.getString(PREF_BACKLOG_PROFILE_IDS, ""));
		delete(pref, PREF_BACKLOG_PROFILE_IDS);
		return backlogProfileIds;
	}	

	public static void writeUnconfirmedProfileIds(long[] unconfirmedProfileIds, Context context) {
		if (unconfirmedProfileIds==null||unconfirmedProfileIds.length==0) return;
		SharedPreferences pref = getPref(context);
		write(pref, PREF_UNCONFIRMED_PROFILE_IDS, StringUtils.getCommaSeparatedString(unconfirmedProfileIds).toString());
	}	
	public static long[] dropUnconfirmedProfileIds(Context context) {
		SharedPreferences pref = getPref(context);
		long[] unconfirmedProfileIds = null;
		// Here a missing key is detected through the null default. The method then returns null
		// and deletes nothing, unlike dropBacklogProfileIds.
		String unconfirmedProfileIdsStr = pref.getString(PREF_UNCONFIRMED_PROFILE_IDS, null);
		if (unconfirmedProfileIdsStr!=null){
			unconfirmedProfileIds = ArrayUtils.getLongArrayFromCommaSeparatedString(unconfirmedProfileIdsStr);
			delete(pref, PREF_UNCONFIRMED_PROFILE_IDS);
		}
		return unconfirmedProfileIds;
	}

	/**
	 * The reschedule flags read as false when absent, so deleting one has the same effect on the
	 * getter as writing false.
	 */
	public static void writeDeliveryRescheduled(boolean rescheduled, Context context) {
		write(getPref(context), PREF_DELIVERY_RESCHEDULED, rescheduled);
	}

	public static void deleteDeliveryRescheduled(Context context) {
		delete(getPref(context), PREF_DELIVERY_RESCHEDULED);
	}

	public static boolean isDeliveryRescheduled(Context context) {
		return getPref(context).getBoolean(PREF_DELIVERY_RESCHEDULED, false);
	}
	public static void writeUpdateDeliveryRescheduled(boolean rescheduled, Context context) {
		write(getPref(context), PREF_UPDATE_DELIVERY_RESCHEDULED, rescheduled);
	}

	public static void deleteUpdateDeliveryRescheduled(Context context) {
		delete(getPref(context), PREF_UPDATE_DELIVERY_RESCHEDULED);
	}

	public static boolean isUpdateDeliveryRescheduled(Context context) {
		return getPref(context).getBoolean(PREF_UPDATE_DELIVERY_RESCHEDULED, false);
	}
}
