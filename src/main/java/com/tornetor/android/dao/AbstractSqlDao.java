package com.tornetor.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornetor.android.util.Log;

public abstract class AbstractSqlDao {
	private static final String TAG = "AbstractSqlDao";

	// names of the tables
	protected static final String DBTBL_RESULT = "result";
	protected static final String DBTBL_SOURCE = "source";
	protected static final String DBTBL_PROFILE = "profile";
	protected static final String DBTBL_PROFILE_GROUP = "profile_group";
	protected static final String DBTBL_RESULT_LOOKUP = "result_lookup";
	protected static final String DBTBL_DOCUMENT = "document";
	protected static final String DBTBL_DOCUMENT_TEXT = "document_text";

	// Database name, version and the list of all tables
	private static final String DATABASE_NAME = "RetrieverDB";
	/**
	 * Raising this number makes onUpgrade drop and recreate every table, so all stored data is
	 * lost the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Every table must be listed here because onUpgrade drops only these tables. A table left out
	 * keeps its old schema, since onCreate uses CREATE TABLE IF NOT EXISTS.
	 */
	private static final String[] ALL_DBTBL = new String[] {DBTBL_SOURCE, DBTBL_PROFILE, DBTBL_PROFILE_GROUP, DBTBL_RESULT_LOOKUP, DBTBL_RESULT, DBTBL_DOCUMENT, DBTBL_DOCUMENT_TEXT};

	protected Context context;

	public AbstractSqlDao(Context context) {
        this.context = context;
    }

	/**
	 * Wrapper for db.rawQuery which logs the query before running it.
	 */
	protected Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
		// Only the SQL text is logged, not the bound args.
		Log.i(TAG, sql);
		return db.rawQuery(sql, args);
	}

	protected void execSQL(SQLiteDatabase db, String sql) {
		Log.i(TAG, sql);
		db.execSQL(sql);
	}

	/**
     * Calls the sqlite datbase and makes either an insert or update call depending on the setting of
     * <code>newRow</code>.
     * @param newRow If <code>newRow</code> is <code>true</code> an insert call is execute. Else a update call is made.
     * 		If the insert hits a constraint violation or the update changes no rows, the other call is made.
     */
    protected void putInDb(String table, ContentValues values, String whereClause,
    		String[] whereArgs, SQLiteDatabase db, boolean newRow) {
    	// Any failure is logged and swallowed, including a fallback call that also fails, so
    	// callers get no signal that nothing was written.
    	try {
	        if (newRow) {
	        	try {
	        		db.insertOrThrow(table, null, values);
	        	} catch (SQLiteConstraintException e) {
	        		Log.w(TAG, "SQLiteConstraintException - failed to insert into "+table+". Trying to update. ");
	        		// whereClause must select the row that caused the conflict, for example the
	        		// same doc_id and profile for tables with UNIQUE (doc_id, profile). Otherwise
	        		// the update changes other rows or none.
	        		db.update(table, values, whereClause, whereArgs);
	        	}
	        } else {
	        	int rowsEffected = db.update(table, values, whereClause, whereArgs);
	        	// Zero means no row matched whereClause, so the values are inserted as a new row
	        	// instead.
	        	if (rowsEffected == 0) {
	        		db.insertOrThrow(table, null, values);
	        	}
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Putting data into " + table + " failed. ", e);
    	}
    }

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_PROFILE+" (id INTEGER PRIMARY KEY, profile_group INTEGER KEY, name VARCHAR(100), fast_qs TEXT, sortkey INTEGER DEFAULT 10, updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP, selected BOOLEAN default 0)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_PROFILE_GROUP+" (id INTEGER PRIMARY KEY, name VARCHAR(100), sortkey INTEGER DEFAULT 10, updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_SOURCE+" (id INTEGER PRIMARY KEY, name VARCHAR(100), language CHAR(2) NOT NULL, country CHAR(2) NOT NULL, mediatype VARCHAR(5) NOT NULL, logo_filename VARCHAR(255), copyright VARCHAR(50), updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
	        // result_lookup holds 1 entry per individual result, having a unique key combination of profile + document,
	        // while documents can occur in more than one profile!
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_RESULT_LOOKUP+" (id INTEGER PRIMARY KEY AUTOINCREMENT, doc_id VARCHAR(50) NOT NULL, profile INTEGER KEY NOT NULL, source INTEGER KEY NOT NULL, mediatype VARCHAR(5) NOT NULL, docdate TIMESTAMP KEY NOT NULL, mother VARCHAR(50), read INTEGER default 0, complete BOOLEAN default 0, UNIQUE (doc_id, profile))");
	        // result holds the id of the lookup table + more info for each search result
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_RESULT+" (id INTEGER PRIMARY KEY AUTOINCREMENT, doc_id VARCHAR(50) NOT NULL, profile INTEGER KEY NOT NULL, children INTEGER NOT NULL DEFAULT 0, source_name VARCHAR(100)" + ", UNIQUE (doc_id, profile), FOREIGN KEY(id) REFERENCES "+DBTBL_RESULT_LOOKUP+"(id)"+")");
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_DOCUMENT+" (doc_id VARCHAR(50) PRIMARY KEY, source INTEGER NOT NULL, url TEXT, facsimile_ref TEXT, wc INTEGER, docdate TIMESTAMP NOT NULL, cordate TIMESTAMP, edition VARCHAR(255), page VARCHAR(30), purepdf BOOLEAN default 0, pdf_filesize INTEGER default 0)");
	        // document_text holds the text fields of a document, keyed by doc_id
	        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBTBL_DOCUMENT_TEXT+" (doc_id VARCHAR(50) PRIMARY KEY, byline TEXT, headline TEXT, subheadline TEXT, preintro TEXT, intro TEXT, imgtext TEXT, story TEXT)");

	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        // The drops run before onCreate so that every table is rebuilt with the current schema
	        // rather than kept as it was.
	        for (String tbl : ALL_DBTBL) {
	        	db.execSQL("DROP TABLE IF EXISTS " + tbl);
	        }
	        onCreate(db);
	    }
	}

}
