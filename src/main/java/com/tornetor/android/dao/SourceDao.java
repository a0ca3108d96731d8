package com.tornetor.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.Image;
import com.tornetor.android.model.Source;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SqliteUtils;
import com.tornetor.android.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * Data access object for the {@link Source} class.
 */
public class SourceDao extends AbstractSqlDao {
	
	private static final String TAG = "SourceDao";
	
	/**
	 * Default constructor.
	 * @param context the application context.
	 */
	public SourceDao(Context context) {
		super(context);
	}
	
	/**
	 * Checks the local data storage for the given {@link Source} IDs. Sources which are stored in the database
	 * and were updated within the last year are removed from the given set. Sources which are unknown or older
	 * remain in the set, so that they can be fetched again.
	 * 
	 * @param sourceIds a {@link HashSet} of {@link Source} IDs.
	 */
	public void removeKnownAndOldSources(HashSet<Long> sourceIds) {
		long start = System.currentTimeMillis();
		// Kept to log how many ids were removed.
		int requested = sourceIds.size();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getReadableDatabase();
			
			// only sources updated within the last year are considered known
			long secEpocMinusYear = SqliteUtils.convertMsToSec(System.currentTimeMillis()) - 60*60*24*365;
			
			// The ids are written into the SQL as literals. Matching ids are removed from the
			// caller's set in place.
			Cursor c = this.rawQuery(db, "SELECT " + "id"  + " FROM " + DBTBL_SOURCE + " WHERE " + "id" + " IN (" + StringUtils.getCommaSeparatedString(sourceIds) + ") AND " + "updated" + " > " + secEpocMinusYear, null);
			if(c!=null && c.moveToFirst()) {
				do {
					// The long is boxed to Long, so HashSet.remove matches the Long elements; an
					// Integer would match nothing.
					sourceIds.remove(c.getLong(0));
				} while(c.moveToNext());
			} else {
				// This is also reached when none of the ids is known yet.
				Log.w(TAG, "Searching for known sources did not return any data");
			}
			if(c!=null) c.close();
			
			Log.i(TAG, (requested-sourceIds.size()) + " sources verified in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * Writes all given {@link Source}s to the local database.
	 * @param sources an arbitrary number of {@link Source}s.
	 */
	public void storeOrUpdate(Source[] sources) {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		
		try {
			db = databaseHelper.getWritableDatabase();
			// All sources are written in one transaction. If any write throws, endTransaction in
			// finally discards every write.
			db.beginTransaction();

			// now write sources data in a transaction
			for(Source s : sources) {
				insertOrUpdateSource(db, s, true);
			}

			db.setTransactionSuccessful();
			Log.i(TAG, sources.length + " sources written to database in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null) {
				db.endTransaction();
				db.close();
			}
		}		
	}
	
	/**
	 * inserts or updates a {@link Source} object represented by the id.
	 * @param db the SQLite database.
	 * @param s the source to store or update.
	 * @param newSource a boolean flag indicating that the entry does not exist and can be written without checking.
	 */
	private void insertOrUpdateSource(SQLiteDatabase db, Source s, boolean newSource) {

		ContentValues values = new ContentValues();
		values.put("id", s.getId());
		values.put("name", s.getName());
		values.put("language", s.getLanguageIso());
		values.put("country", s.getCountryIso());
		values.put("mediatype", s.getMediaType().getName());
		values.put("logo_filename", s.getLogoFilename());
		values.put("copyright", s.getCopyright());
		// updated is the time of storing, not a value from the source. removeKnownAndOldSources
		// compares against it.
		values.put("updated", SqliteUtils.convertMsToSec(System.currentTimeMillis()));

		this.putInDb(DBTBL_SOURCE, values, "id" + "=?", new String[] {String.valueOf(s.getId())}, db, newSource);
	}
	
	/**
	 * Writes the given logo image bytes to the logo file.
	 * @param logoFileName the filename of the logo. The full path will be determined automatically.
	 * @param logoBytes the logo image data bytes
	 */
	public void writeLogo(String logoFileName, byte[] logoBytes) {
		try {
			File file = FileUtils.getLogoFile(context, logoFileName);
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				outputStream.write(logoBytes);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			// missing external media is silently ignored
			if(!(e instanceof AppException && ((AppException)e).getError().equals(AppError.EXTERNAL_MEDIA_NOT_AVAILABLE))) {
				throw new AppException(AppError.LOGO_ERROR, e);
			}
		}
	}
	
	/**
	 * Reads a logo from its logo file.
	 * @param logoFileName the filename of the logo image file
	 * @return an {@link Image} object containing the decoded {@link Bitmap}, or null if the
	 * logo file is missing, empty, unreadable or could not be read.
	 */
	public Image readLogo(String logoFileName) {
		Image image;
		try {
			long start = System.currentTimeMillis();
			
			File file = FileUtils.getLogoFile(context, logoFileName);
			
			// A missing, unreadable or empty file yields null without an exception. decodeStream
			// returns null for data it cannot decode, so the Image may then hold a null bitmap.
			if(file.exists() && file.canRead() && file.length() != 0) {
				FileInputStream inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				image = new Image(bitmap, file);
				Log.i(TAG, "Sourcelogo " + logoFileName + " read successfully in " + (System.currentTimeMillis()-start) + "ms");
			} else {
				image = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Reading logo file failed. ", e);
			image = null;
		}
		
		return image;
	}

	/**
	 * Deletes all files in the application's internal storage.
	 */
	public void deleteAllLogos() {
		try {
			long start = System.currentTimeMillis();
			
			// Every file in internal storage is removed, whatever wrote it. Failures are logged,
			// not thrown.
			String[] files = context.fileList();
			for(String file : files) {
				context.deleteFile(file);
			}
			
			Log.i(TAG, files.length + " logos from internal storage deleted in " + (System.currentTimeMillis()-start) + "ms");
		} catch (Exception e) {
			Log.e(TAG, "Deleting all files failed. ", e);
		}
	}
	
	/**
	 * Deletes all Sources from the database.
	 */
	public void deleteAllSources() {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();
			int rows = 0;
			// A where clause of "1" matches every row and still yields the number of deleted rows.
			rows += db.delete(DBTBL_SOURCE, String.valueOf(1),null);
			Log.i(TAG, rows + " rows from " + DBTBL_SOURCE + "-table deleted in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
	}
}
