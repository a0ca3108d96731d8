package com.tornetor.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SqliteUtils;
import com.tornetor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access object for the {@link ProfileGroup} and {@link Profile} classes.
 */
public class ProfileDao extends AbstractSqlDao {

	/**
	 * Each public method opens its own DatabaseHelper connection and closes it in finally. Any
	 * failure is rethrown as an AppException with GENERAL_DB.
	 */
	private static final String TAG = "ProfileDao";
	
	/**
	 * Default constructor.
	 * @param context the application context.
	 */
	public ProfileDao(Context context) {
		super(context);
	}
	
	/**
	 * Retrieve the {@link Profile} data matching the given query from the local SQLite database.
	 * @param query the query restricting the profiles to retrieve.
	 * @return an {@link ArrayList} of {@link Profile} objects or an empty list if no profiles could be found.
	 */
	public ArrayList<Profile> getProfiles(ProfileQuery query) {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		ArrayList<Profile> profiles = new ArrayList<Profile>();
		
		try {
			db = databaseHelper.getReadableDatabase();
	
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			// The column order is fixed. The loop below reads columns by index 0 to 6, plus 7 for
			// the count, so adding or moving a column means shifting those indexes.
			sql.append("profile.id");
			sql.append(", ");
			sql.append("profile_group");
			sql.append(", ");
			sql.append("name");
			sql.append(", ");
			sql.append("fast_qs");
			sql.append(", ");
			sql.append("sortkey");
			sql.append(", ");
			sql.append("updated");
			sql.append(", ");
			sql.append("selected");
			// The count column, the join and the GROUP BY further down must all follow this same
			// flag.
			if(query.isIncludeDocumentCount()) {
				sql.append(", ");
				sql.append("count(");
				sql.append("result_lookup.doc_id");
				sql.append(")");
			}
			sql.append(" FROM ");
			sql.append(DBTBL_PROFILE);
			if(query.isIncludeDocumentCount()) {
				// A LEFT OUTER JOIN keeps profiles without result_lookup rows. Counting their NULL
				// doc_id gives 0 for them.
				sql.append(" LEFT OUTER JOIN ");
				sql.append(DBTBL_RESULT_LOOKUP);
				sql.append(" ON ");
				sql.append("result_lookup.profile");
				sql.append(" = ");
				sql.append(DBTBL_PROFILE);
				sql.append(".");
				sql.append("id");
			}
			// This is always true, so appendWhere can start every condition with " AND " whether
			// or not it adds any.
			sql.append(" WHERE 1=1");
			
			appendWhere(query, sql);
			
			if(query.isIncludeDocumentCount()) {
				// This folds the joined rows back to one per profile. Without it, the count
				// aggregate would collapse all profiles into a single row.
				sql.append(" GROUP BY ");
				sql.append(DBTBL_PROFILE);
				sql.append(".");
				sql.append("id");
			}
			
			sql.append(" ORDER BY ");
			sql.append("sortkey");
			sql.append(" ASC");
			
			Cursor c = this.rawQuery(db, sql.toString(), null);
			if(c==null) {
				Log.i(TAG, "Retrieving profiles did not return any rows");
				return profiles;
			}
			if(!c.moveToFirst()) {
				Log.i(TAG, "Retrieving profiles did not return any rows");
				c.close();
				return profiles;
			}
			
			do {
				Profile profile = new Profile(c.getLong(0));
				long profileGroupId = c.getLong(1);
				// A NULL profile_group reads as 0 from the cursor, so 0 means the profile has no
				// group.
				if(profileGroupId != 0) {
					profile.setProfileGroup(profileGroupId);
				}
				profile.setName(c.getString(2));
				profile.setFastqs(c.getString(3));
				profile.setSortkey(c.getInt(4));
				// storeProfiles writes updated through convertMsToSec, and it is converted back
				// here for the model.
				profile.setUpdated(SqliteUtils.convertSecToMs(c.getLong(5)));
				profile.setSelected(SqliteUtils.convert(c.getInt(6)));
				if(query.isIncludeDocumentCount()) {
					profile.setDocumentCount(c.getInt(7));
				}
				profiles.add(profile);
			} while(c.moveToNext());
			c.close();
			Log.i(TAG, profiles.size() + " profiles read in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
		
		return profiles;
	}
	
	/**
	 * Counts profiles matching the same filters as getProfiles, without the join. A null query
	 * counts every profile, since appendWhere then adds nothing.
	 */
	public int countProfiles(ProfileQuery query) {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		int result = 0;
		try {
			db = databaseHelper.getReadableDatabase();
	
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT count(");
			sql.append("id");
			sql.append(") FROM ");
			sql.append(DBTBL_PROFILE);
			sql.append(" WHERE 1=1");
			
			appendWhere(query, sql);

			
			Cursor c = this.rawQuery(db, sql.toString(), null);
			if(c.moveToFirst()) {
				result = c.getInt(0);
			}
			c.close();
			Log.i(TAG, result + " profiles counted in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
		return result;
	}

	private void appendWhere(ProfileQuery query, StringBuilder sql) {
		// A null query, or one with no filters set, adds no condition. Columns are qualified with
		// the profile table because getProfiles may join result_lookup into the same statement.
		if(query != null) {
			if(query.isOnlySelected()) {
				// filter out non selected profiles
				sql.append(" AND ");
				sql.append(DBTBL_PROFILE);
				sql.append(".");
				sql.append("selected");
				sql.append(" = ");
				sql.append(SqliteUtils.convert(true));
			}
			// An empty id array is skipped rather than producing an empty IN list. The ids are
			// written into the SQL as literals.
			if(query.getProfileIds() != null && query.getProfileIds().length > 0) {
				sql.append(" AND ");
				sql.append(DBTBL_PROFILE);
				sql.append(".");
				sql.append("id");
				sql.append(" IN (");
				sql.append(StringUtils.getCommaSeparatedString(query.getProfileIds()));
				sql.append(")");
			}
		}
	}
	
	/**
	 * Returns the {@link ProfileGroup} {@link HashMap} for the given profileGroupIds.
	 * @param profileGroupIds an arbitrary long array of profile group IDs.
	 * @return a map of {@link ProfileGroup}s with the IDs as key. May be empty, never NULL.
	 */
	public HashMap<Long, ProfileGroup> getProfileGroups(long[] profileGroupIds) {
		// Returns before opening the database, so an empty input never builds an IN list.
		if(profileGroupIds == null || profileGroupIds.length == 0) {
			return new HashMap<Long, ProfileGroup>();
		}
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		HashMap<Long, ProfileGroup> profileGroups = new HashMap<Long, ProfileGroup>();
		
		try {
			db = databaseHelper.getReadableDatabase();
			
			StringBuilder sqlStatement = new StringBuilder();
			sqlStatement.append("SELECT ");
			sqlStatement.append("id");
			sqlStatement.append(", ");
			sqlStatement.append("name");
			sqlStatement.append(", ");
			sqlStatement.append("sortkey");
			sqlStatement.append(", ");
			sqlStatement.append("updated");
			sqlStatement.append(" FROM ");
			sqlStatement.append(DBTBL_PROFILE_GROUP);
			sqlStatement.append(" WHERE ");
			sqlStatement.append("id");
			sqlStatement.append(" IN (");
			sqlStatement.append(StringUtils.getCommaSeparatedString(profileGroupIds));
			sqlStatement.append(")");
			
			Cursor c = this.rawQuery(db, sqlStatement.toString(), null);
			if(c==null) {
				Log.i(TAG, "Retrieving profile groups returned null");
				return profileGroups;
			}
			if(!c.moveToFirst()) {
				Log.i(TAG, "Retrieving profile groups did not return any rows");
				c.close();
				return profileGroups;
			}
			
			do {
				ProfileGroup profileGroup = new ProfileGroup(c.getLong(0));
				profileGroup.setName(c.getString(1));
				profileGroup.setSortkey(c.getInt(2));
				profileGroup.setUpdated(SqliteUtils.convertSecToMs(c.getLong(3)));
				// The map is keyed by id, so repeated ids in the input yield one entry.
				profileGroups.put(profileGroup.getId(), profileGroup);
			} while(c.moveToNext());
			c.close();
			Log.i(TAG, profileGroups.size() + " profile groups read in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
		
		return profileGroups;
	}
	
	/**
	 * Writes all given {@link Profile}s to the local database.
	 * @param profiles an arbitrary array of {@link Profile}s.
	 * @param overwriteSelected a boolean indicating whether or not to update the selected state in the database.
	 */
	public void storeProfiles(Profile[] profiles, boolean overwriteSelected) {
		if(profiles.length == 0) return;
		
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		
		try {
			db = databaseHelper.getWritableDatabase();
			// All profiles are written in one transaction. If any write throws,
			// setTransactionSuccessful is never reached and endTransaction in finally rolls back
			// every earlier write.
			db.beginTransaction();
			
			// now write profiles data in a transaction
			for(Profile p : profiles) 
				updateOrInsertProfile(db, p, overwriteSelected);
			
			db.setTransactionSuccessful();
			Log.i(TAG, profiles.length + " profiles written to database in " + (System.currentTimeMillis()-start) + "ms");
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
	 * Method to insert or update a {@link Profile} in the database. Updates the entry of the profile
	 * table with the profile's ID and inserts the object if no such entry exists.
	 * @param db the SQLite database with an open transaction.
	 * @param p the profile to store or update.
	 * @param overwriteSelected a boolean indicating whether or not to update the selected state in the database.
	 */
	private void updateOrInsertProfile(SQLiteDatabase db, Profile p, boolean overwriteSelected) {
		ContentValues values = new ContentValues();
		// Without overwriteSelected the selected column is left out. An update then keeps the
		// stored selection, and an insert gets the column default.
		values.put("profile_group", p.getProfileGroup());
		values.put("name", p.getName());
		values.put("fast_qs", p.getFastqs());
		values.put("sortkey", p.getSortkey());
		values.put("updated", SqliteUtils.convertMsToSec(p.getUpdated()));
		if(overwriteSelected) {
			values.put("selected", SqliteUtils.convert(p.isSelected()));
		}
		
		// Update first and insert only when no row has this id. The id is added to the values only
		// for the insert, so an update never touches the key.
		int rowsUpdated = db.update(DBTBL_PROFILE, values, "id" + "=?", new String[] {String.valueOf(p.getId())});
		
		// insert entry if the update above affected zero rows. 
		if(rowsUpdated == 0) {
			values.put("id", p.getId());
			// This throws on failure, which aborts the caller's transaction.
			db.insertOrThrow(DBTBL_PROFILE, null, values);
		}
	}

	/**
	 * Writes all given {@link ProfileGroup}s to the local database.
	 * @param profileGroups an arbitrary number of {@link ProfileGroup}s.
	 */
	public void storeProfileGroups(ProfileGroup[] profileGroups) {
		if(profileGroups.length == 0) return;
		
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		
		try {
			// There is no transaction here, so each statement commits on its own. A failure part
			// way through leaves the earlier groups written.
			db = databaseHelper.getWritableDatabase();

			// write each profile group
			for(ProfileGroup localProfileGroup : profileGroups) {
				insertOrUpdateProfileGroup(db, localProfileGroup);
			}
			
			Log.i(TAG, profileGroups.length + " profile groups written to database in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
	}

	/**
	 * inserts or updates a {@link ProfileGroup} object represented by the id.
	 * @param db the SQLite database.
	 * @param profileGroup the profile group to compare with the database.
	 */
	private void insertOrUpdateProfileGroup(SQLiteDatabase db, ProfileGroup profileGroup) {
		StringBuilder sql = new StringBuilder();
		// INSERT OR REPLACE deletes any row with the same id and inserts the new one, so every
		// column is rewritten.
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(DBTBL_PROFILE_GROUP);
		sql.append(" (");
		sql.append("id");
		sql.append(", ");
		sql.append("name");
		sql.append(", ");
		sql.append("sortkey");
		sql.append(", ");
		sql.append("updated");
		sql.append(") VALUES (");
		sql.append(profileGroup.getId());
		sql.append(",'");
		// quotes in the name are doubled to keep the SQL literal intact
		sql.append(String.valueOf(profileGroup.getName()).replace("'", "''"));
		sql.append("',");
		sql.append(profileGroup.getSortkey());
		sql.append(",");
		sql.append(SqliteUtils.convertMsToSec(profileGroup.getUpdated()));
		sql.append(")");

		execSQL(db, sql.toString());
	}
	
	/**
	 * Deselects all profiles in the table.
	 */
	public void deselectAllProfiles() {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("selected", SqliteUtils.convert(false));
			
			// An empty where clause updates every row in the table.
			db.update(DBTBL_PROFILE, values, "", new String[0]);

			Log.i(TAG, "All profiles deselected for monitoring in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}		
	}
	
	/**
	 * Only sets the flag on the given profiles. Other profiles keep their state, and clearing them
	 * is left to deselectAllProfiles.
	 */
	public void setSelectedProfiles(ArrayList<Profile> selected) {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		
		try {
			db = databaseHelper.getWritableDatabase();
			
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ");
			sql.append(DBTBL_PROFILE);
			sql.append(" SET ");
			sql.append("selected");
			sql.append("=");
			sql.append(SqliteUtils.convert(true));
			sql.append(" WHERE ");
			sql.append("id");
			sql.append(" IN (");
			sql.append(StringUtils.getCommaSeparatedString(selected));
			sql.append(")");
			
			execSQL(db, sql.toString());
			
			Log.i(TAG, selected.size() + " profile marked as selected for monitoring in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * Deletes profiles from the database.
	 * @param profileQuery the query holding the IDs of the profiles to delete; all profiles are deleted if it has none.
	 */
	public void deleteProfiles(ProfileQuery profileQuery) {
		long start = System.currentTimeMillis();
		
		// to be on the safe side we check that we can safely delete (i.e. no documents exist anymore)
		DocumentQuery dq = new DocumentQuery();
		// The document check runs only when ids are given. With a null query or null ids, every
		// profile is deleted without it. When the check fails, the exception is thrown before the
		// database is opened, so nothing is deleted.
		if(profileQuery != null && profileQuery.getProfileIds() != null) {
			dq.setProfileIds(profileQuery.getProfileIds());
			if(new DocumentDao(context).countDocuments(dq)>0) {
				throw new IllegalArgumentException("Cannot delete profiles that still have documents attached!");
			}
		}
		
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();

			StringBuilder sql = new StringBuilder();
			sql.append("DELETE from ");
			sql.append(DBTBL_PROFILE);
			if(profileQuery != null && profileQuery.getProfileIds() != null) {
				sql.append(" WHERE ");
				sql.append("id");
				sql.append(" in(");
				sql.append(StringUtils.getCommaSeparatedString(profileQuery.getProfileIds()));
				sql.append(")");
			}
			
			execSQL(db, sql.toString());
			Log.i(TAG, "Profile(s) deleted in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
		
		// delete now orphaned profile groups
		deleteProfileGroups();
	}
	
	/**
	 * Deletes all profile groups not referenced by any profile.
	 */
	private void deleteProfileGroups() {
		long start = System.currentTimeMillis();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getWritableDatabase();

			StringBuilder sql = new StringBuilder();
			sql.append("DELETE from ");
			sql.append(DBTBL_PROFILE_GROUP);
			sql.append(" WHERE ");
			sql.append("id");
			// Only groups still referenced by some profile's profile_group survive.
			sql.append(" NOT IN (SELECT ");
			sql.append("profile_group");
			sql.append(" FROM ");
			sql.append(DBTBL_PROFILE);
			// NOT IN is never true against a list holding NULL, so profiles without a group are left out
			sql.append(" WHERE profile_group IS NOT NULL");
			sql.append(")");
			
			execSQL(db, sql.toString());
			Log.i(TAG, "Profile group(s) deleted in " + (System.currentTimeMillis()-start) + "ms");
		} catch(Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if(db != null)
				db.close();
		}
	}
}
