/*
 * Stores news documents and their per-profile search results in SQLite, and reads, counts, marks
 * as read, recounts and prunes them. A document spans four tables: result_lookup and result hold
 * one row per document and profile, while document and document_text hold one row per document.
 * The query methods build SQL by hand and share appendWhere, which adds one AND clause per filter
 * set on a DocumentQuery. Writes in store and deleteDocuments run inside a single transaction, and
 * getSummaries hands its open database to the returned SummaryCursor. The other public methods
 * open and close their own connection.
 */
package com.tornetor.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.SingleDocumentQuery;
import com.tornetor.android.model.Source;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SqliteUtils;
import com.tornetor.android.util.StringUtils;
import com.tornetor.android.util.SummaryCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DocumentDao extends AbstractSqlDao {

	/**
	 * Log tag used for timing and diagnostic messages from every method.
	 */
	private static final String TAG = "DocumentDao";

	public DocumentDao(final Context context) {
		super(context);
	}

	/**
	 * Opens a writable connection and begins a transaction, which the caller must finish through
	 * closeStoreSession or by ending the transaction itself. If opening or beginning fails, any
	 * opened connection is ended and closed before the AppException is thrown.
	 */
	private SQLiteDatabase startStoreSession() {
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
		} catch (Exception e) {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			throw new AppException(AppError.GENERAL_DB, e);
		}
		return db;
	}

	/**
	 * Writes the four table rows of one document in one transaction, in the order result_lookup,
	 * result, document, document_text. onlyUpdate is passed on inverted as newDocument: true
	 * selects the update path of putInDb and also stores read state ORIGINAL_READ instead of
	 * UNREAD.
	 */
	public void store(final Document doc, boolean onlyUpdate) {
		SQLiteDatabase db = startStoreSession();
		try {
			if (onlyUpdate) {
				insertOrUpdateResultLookup(db, doc , false);
				insertOrUpdateResult(db, doc, false);
				insertOrUpdateDocument(db, doc, false);
				insertOrUpdateDocumentText(db, doc, false);
			} else {
				insertOrUpdateResultLookup(db, doc , true);
				insertOrUpdateResult(db, doc, true);
				insertOrUpdateDocument(db, doc, true);
				insertOrUpdateDocumentText(db, doc, true);
			}
		} catch (RuntimeException e) {
			// A failed write rolls the transaction back and closes the connection.
			db.endTransaction();
			db.close();
			throw new AppException(AppError.GENERAL_DB, e);
		}
		// Reached only when every write succeeded; it commits the transaction.
		closeStoreSession(db);
	}

	private void closeStoreSession(SQLiteDatabase db) {
		// Without setTransactionSuccessful, endTransaction would roll back every write made since
		// startStoreSession.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Writes the single document_text row keyed by doc_id, which holds the text fields shown when
	 * a document is opened.
	 */
	private void insertOrUpdateDocumentText(SQLiteDatabase db, Document doc, boolean newDocument) {
		ContentValues values = new ContentValues();
		values.put("doc_id", doc.getId());
		values.put("byline", doc.getByline());
		values.put("headline", doc.getTitle());
		values.put("subheadline", doc.getSubTitle());
		values.put("preintro", doc.getPreIntro());
		values.put("intro", doc.getIntro());
		values.put("imgtext", doc.getImageText());
		values.put("story", doc.getStory());
		
		putInDb(DBTBL_DOCUMENT_TEXT, values, "doc_id=?", new String[]{doc.getId()}, db, newDocument);
	}

	/**
	 * Writes the single document row, with dates stored in the seconds form that appendWhere and
	 * getDocument also use. getPublishingDate must not be null, and cordate is added only when the
	 * document reports itself as updated. Otherwise this call gives that column no value.
	 */
	private void insertOrUpdateDocument(final SQLiteDatabase db, final Document doc, final boolean newDocument) {
		ContentValues values = new ContentValues();
		values.put("doc_id", doc.getId());
		values.put("source", doc.getSource().getId());
		values.put("url", doc.getUrl());
		values.put("facsimile_ref", doc.getFacsimileReference());
		values.put("wc", doc.getWordCount());
		values.put("pdf_filesize", doc.getPdf_filesize_kb());
		values.put("docdate", SqliteUtils.convertMsToSec(doc.getPublishingDate().getTime()));
		if (doc.isUpdated()) {
			values.put("cordate", SqliteUtils.convertMsToSec(doc.getCorrectionDate().getTime()));
		}
		values.put("edition", doc.getEdition());
		values.put("page", doc.getPage());
		values.put("purepdf", SqliteUtils.convert(doc.isPurepdf()));
		putInDb(DBTBL_DOCUMENT, values, "doc_id=?", new String[]{doc.getId()}, db, newDocument);
	}

	/**
	 * Writes one result_lookup row per profile of the document, keyed by doc_id and profile. The
	 * same ContentValues is reused, so only the profile value changes between rows. A document
	 * with an empty profile array writes no lookup rows.
	 */
	private void insertOrUpdateResultLookup(final SQLiteDatabase db, final Document doc, final boolean newDocument) {
		ContentValues values = new ContentValues();
		values.put("doc_id", doc.getId());
		values.put("source", doc.getSource().getId());
		values.put("mediatype", doc.getSource().getMediaType().getName());
		values.put("docdate", SqliteUtils.convertMsToSec(doc.getPublishingDate().getTime()));
		values.put("mother", doc.getMother());
		values.put("read", (newDocument ? Document.ReadState.UNREAD : Document.ReadState.ORIGINAL_READ));
		for (Profile p : doc.getProfiles()) {
			values.put("profile", p.getId());
			putInDb(DBTBL_RESULT_LOOKUP, values, "doc_id=? AND profile=?", new String[]{doc.getId(), String.valueOf(p.getId())}, db, newDocument);
		}
	}

	/**
	 * Writes one result row per profile, keyed like the lookup rows, holding the source name and
	 * the number of child documents. The ContentValues is reused for each profile with only
	 * profile changed.
	 */
	private void insertOrUpdateResult(final SQLiteDatabase db, final Document doc, final boolean newDocument) {
		ContentValues values = new ContentValues();
		values.put("doc_id", doc.getId());
		values.put("source_name", doc.getSource().getName());
		values.put("children", doc.getNumberOfChildren());
		for (Profile p : doc.getProfiles()) {
			values.put("profile", p.getId());
			putInDb(DBTBL_RESULT, values, "doc_id=? AND profile=?", new String[]{doc.getId(), String.valueOf(p.getId())}, db, newDocument);
		}
	}

	/**
	 * Counts the documents that match the query. It counts distinct doc ids because a document has
	 * one result_lookup row per profile: a document found by profiles 3 and 5 has two rows but is
	 * counted once. An empty result leaves the count at 0.
	 */
	public int countDocuments(final DocumentQuery query) {
		long start = System.currentTimeMillis();

		SQLiteDatabase db = null;
		int size = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT count(distinct(result_lookup.doc_id)) ");
			// Joined for appendWhere's only-unread (document) and profile group (profile) clauses
			sql.append("FROM result_lookup LEFT JOIN document ON document.doc_id = result_lookup.doc_id");
			sql.append(" LEFT JOIN profile ON profile.id = result_lookup.profile ");
			// The always-true condition lets appendWhere start each clause with AND, even when it
			// adds nothing.
			sql.append("WHERE 1=1 ");
			appendWhere(query, sql);
			Cursor cursor = rawQuery(db , sql.toString() , null);
			if (cursor.moveToFirst()) {
				size = cursor.getInt(0);
			}
			cursor.close();

			Log.i(TAG, size + " documents counted in " + (System.currentTimeMillis()-start) + "ms");
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return size;
	}

	/**
	 * Adds one AND clause for each filter that is set. A null query adds nothing, so every
	 * caller's SQL must already end in a condition. The clauses use the result_lookup, profile and
	 * document table names, so a caller using profile groups or only-unread must have those tables
	 * in its FROM.
	 */
	private void appendWhere(final DocumentQuery query, final StringBuilder sql) {
		if (query != null) {
			if (query.getMother() != null) {
				// An empty mother string selects top-level documents whose mother column is null.
				// A non-empty string selects the children of that mother.
				if (query.getMother().length() == 0) {
					sql.append(" AND result_lookup.mother IS null");
				} else {
					sql.append(" AND result_lookup.mother = '");
					// quotes are doubled so the value stays inside the SQL literal
					sql.append(query.getMother().replace("'", "''"));
					sql.append("'");
				}
			}
			if (query.getDocumentIds() != null) {
				sql.append(" AND result_lookup.doc_id IN (");
				sql.append(StringUtils.createCommaStringQuoted(query.getDocumentIds()));
				sql.append(")");
			}
			if (query.getProfileIds() != null) {
				sql.append(" AND result_lookup.profile IN (");
				sql.append(StringUtils.getCommaSeparatedString(query.getProfileIds()));
				sql.append(")");
			}
			if (query.getProfileGroupIds() != null) {
				sql.append(" AND profile.profile_group IN (");
				sql.append(StringUtils.getCommaSeparatedString(query.getProfileGroupIds()));
				sql.append(")");
			}
			if (query.isOnlyUnread()) {
				// Unread means read state 0, or read state 1 on a document that has since received
				// a correction date. A corrected document shows again until it is marked read at
				// the higher state.
				sql.append(" AND (result_lookup.read=0 OR (result_lookup.read=1 AND document.cordate IS NOT NULL))");
			}
			if (query.getDateOlderThan() != null) {
				// The bound is inclusive and in seconds, so documents dated exactly at the given
				// date also match.
				sql.append(" AND result_lookup.docdate<=");
				sql.append(SqliteUtils.convertToSec(query.getDateOlderThan()));
			}
		}
	}

	/**
	 * Builds the list cursor of matching documents that have been marked complete, newest first.
	 * The inner joins produce one row per document and profile. GROUP BY collapses them to one row
	 * per document, and GROUP_CONCAT joins the profile ids, for example "3,5". The id is aliased
	 * to _id because Android cursor adapters need that column. The database is not closed here,
	 * because the returned SummaryCursor keeps both it and the cursor.
	 */
	public SummaryCursor getSummaries(final DocumentQuery query) {
		long start = System.currentTimeMillis();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT result.doc_id AS _id, result.source_name AS org_source_name, source.id, source.name AS source_name, source.mediatype, source.logo_filename, ");
			sql.append("document.edition, document_text.headline, document_text.subheadline, document.page, document.docdate, document.cordate, result.children, ");
			sql.append("GROUP_CONCAT(result.profile) AS profiles, result_lookup.read, result_lookup.mother ");
			sql.append("FROM source, result, document, document_text, result_lookup, profile ");
			sql.append("WHERE document.doc_id = result.doc_id");
			sql.append(" AND result.doc_id = result_lookup.doc_id");
			sql.append(" AND document.doc_id = document_text.doc_id");
			sql.append(" AND document.source = source.id");
			sql.append(" AND result_lookup.profile = profile.id");
			sql.append(" AND result_lookup.complete = 1 ");
			appendWhere(query, sql);
			sql.append(" GROUP BY result.doc_id ORDER BY result_lookup.docdate DESC");
			cursor = rawQuery(db , sql.toString() , null);
			Log.i(TAG, "Cursor for document summaries created in " + (System.currentTimeMillis()-start) + "ms.  Total elements: " + cursor.getCount());
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		}
		return new SummaryCursor(db, cursor);
	}

	/**
	 * Loads one full document, or returns null when no row matches the id. The cursor column
	 * indexes below follow the SELECT order exactly, so any change to the column list must shift
	 * them too. Any failure is logged with the doc id and rethrown as AppException, and the
	 * connection is always closed.
	 */
	public Document getDocument(final SingleDocumentQuery query) {
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		Document doc = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT d.doc_id, s.id, s.name AS source_name, s.mediatype, s.logo_filename, s.country, s.copyright, ");
			sql.append("d.url, d.facsimile_ref, d.wc, d.docdate, d.cordate, d.edition, d.page, ");
			sql.append("dt.byline, dt.headline, dt.subheadline, dt.preintro, dt.intro, dt.imgtext, dt.story, ");
			sql.append("rl.read, r.children, GROUP_CONCAT(r.profile) AS profiles, d.purepdf, d.wc, d.pdf_filesize");
			sql.append(" FROM document d, document_text dt, result_lookup rl, result r, source s");
			sql.append(" WHERE d.source = s.id");
			sql.append(" AND d.doc_id = dt.doc_id");
			sql.append(" AND rl.doc_id = d.doc_id");
			sql.append(" AND r.doc_id = rl.doc_id");
			sql.append(" AND d.doc_id = ?");
			// Grouped, so an unknown id gives no row rather than one row of nulls from GROUP_CONCAT
			sql.append(" GROUP BY d.doc_id");
			Cursor cursor = rawQuery(
					db,
					sql.toString(), 
					new String[]{query.getDocId()}
			);
			if (cursor == null) {
				Log.w(TAG, "Searching for known sources did not return any data");
			} else {
				if (cursor.moveToFirst()) {
					doc = new Document();
					doc.setId(cursor.getString(0));
					Source source = new Source();
					source.setId(cursor.getLong(1));
					source.setName(cursor.getString(2));
					source.setMediaType(MediaType.getInstance(cursor.getString(3)));
					source.setLogoFilename(cursor.getString(4));
					source.setCountryIso(cursor.getString(5));
					source.setCopyright(cursor.getString(6));
					doc.setSource(source);
					doc.setUrl(cursor.getString(7));
					doc.setFacsimileReference(cursor.getString(8));
					doc.setWordCount(cursor.getInt(9));
					doc.setPublishingDate(SqliteUtils.convertToDate(cursor.getLong(10)));
					// A NULL cordate is read as 0 by getLong, so the correction date stays null
					// for documents that were never corrected.
					if (cursor.getLong(11) != 0) {
						doc.setCorrectionDate(SqliteUtils.convertToDate(cursor.getLong(11)));
					}
					doc.setEdition(cursor.getString(12));
					doc.setPage(cursor.getString(13));
					doc.setByline(cursor.getString(14));
					doc.setTitle(cursor.getString(15));
					doc.setSubTitle(cursor.getString(16));
					doc.setPreIntro(cursor.getString(17));
					doc.setIntro(cursor.getString(18));
					doc.setImageText(cursor.getString(19));
					doc.setStory(cursor.getString(20));
					doc.setRead(cursor.getInt(21));
					doc.setNumberOfChildren(cursor.getInt(22));
					// The concatenated profile ids, for example "3,5", are split into a long array
					// and resolved through ProfileDao. This needs a second database access, so it
					// is done only when the query asks for profiles.
					if (query.isFetchProfiles()) {
						ProfileDao profileDao = new ProfileDao(context);
						ArrayList<Profile> profiles = profileDao.getProfiles(
								new ProfileQuery(
										ArrayUtils.getLongArrayFromCommaSeparatedString(cursor.getString(23))
								)
						);
						doc.setProfiles(profiles.toArray(new Profile[profiles.size()]));
					}
					doc.setPurepdf(SqliteUtils.convert(cursor.getInt(24)));
					doc.setWordCount(cursor.getInt(25));
					doc.setPdf_filesize_kb(cursor.getInt(26));
					Log.i(TAG, "Doc " + query.getDocId() + " read in " + (System.currentTimeMillis()-start) + "ms");
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getDocument() failed on docid: " + query.getDocId(), e);
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return doc;
	}

	/**
	 * Sets the read state of the lookup rows matching the query. Marking unread is a single UPDATE
	 * filtered through appendWhere. Marking read runs two UPDATEs, because the state stored
	 * depends on whether the document has a correction date. The two statements are not wrapped in
	 * a transaction.
	 */
	public void updateRead(final DocumentQuery query, final boolean markAsRead) {
		final long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		final DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();

			if (!markAsRead) {
				StringBuilder sql = new StringBuilder();
				sql.append("UPDATE ");
				sql.append(DBTBL_RESULT_LOOKUP);
				sql.append(" SET read = ");
				sql.append(Document.ReadState.UNREAD);
				sql.append(" WHERE 1=1");
				appendWhere(query, sql);
				execSQL(db ,  sql.toString());
			} else {
				// documents with a correction date get read state 2
				execSQL(db ,  createMarkAsReadSql(query, true).toString());
				// documents without a correction date get read state 1
				execSQL(db ,  createMarkAsReadSql(query, false).toString());
			}

			Log.i(TAG, "Documents marked as " + (markAsRead?"read":"unread") + " in " + (System.currentTimeMillis()-start) + "ms");
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Builds an UPDATE that sets every result_lookup row of the selected documents to
	 * ORIGINAL_READ or UPDATE_READ. The subquery joins profile and document so the cordate test
	 * and appendWhere's profile group and unread clauses can be resolved. The outer match is by
	 * doc_id alone, so a selected document's rows in every profile are updated, not only those of
	 * the queried profiles.
	 */
	private StringBuilder createMarkAsReadSql(final DocumentQuery query, boolean hasCorrectionDate) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(DBTBL_RESULT_LOOKUP);
		sql.append(" SET read = ");
		sql.append((!hasCorrectionDate?Document.ReadState.ORIGINAL_READ:Document.ReadState.UPDATE_READ));
		sql.append(" WHERE doc_id IN (SELECT result_lookup.doc_id FROM result_lookup, profile, document");
		sql.append(" WHERE result_lookup.profile = profile.id");
		sql.append(" AND result_lookup.doc_id = document.doc_id");
		// The trailing AND joins the cordate test that follows; appendWhere then adds its own AND
		// clauses after it.
		sql.append(" AND");
		
		// restrict to documents without (false) or with (true) a correction date
		if (!hasCorrectionDate) {
			sql.append(" document.cordate IS NULL");
		} else {
			sql.append(" document.cordate IS NOT NULL");
		}
		
		appendWhere(query, sql);
		sql.append(")");
		return sql;
	}

	/**
	 * Flips every result_lookup row from incomplete to complete. getSummaries lists only complete
	 * rows, so stored documents stay hidden from it until this runs.
	 */
	public void updateDocumentsAsCompleted() {
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			execSQL(
					db , 
					"UPDATE result_lookup SET complete=" + SqliteUtils.convert(true) + " WHERE complete=" + SqliteUtils.convert(false)
			);
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Recounts the children of each given mother and writes the count into result.children for
	 * every profile row of that mother. A mother that has no child rows is missing from the
	 * counts, so its stored value is left unchanged. When no mother has children, nothing is
	 * written.
	 */
	public void updateNumberOfChildren(final HashSet<String> mothers) {
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			HashMap<String, Integer> childUpdates = readNumberOfChildren(
					mothers,
					db);
			if (childUpdates != null && !childUpdates.isEmpty()) {
				for (Map.Entry<String, Integer> childUpdate : childUpdates.entrySet()) {
					ContentValues values = new ContentValues();
					values.put("children", childUpdate.getValue());
					db.update(
							DBTBL_RESULT,
							values,
							"doc_id=?",
							new String[]{childUpdate.getKey()}
					);
				}
				Log.i(TAG , childUpdates.size() + " mothers updated with new number of children in " + (System.currentTimeMillis()-start) + "ms");
			}
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns a map from mother id to its number of distinct child documents, or null when the
	 * query gives no rows. For example, children c1 in profiles 1 and 2 and c2 in profile 1 under
	 * mother A yield A → 2.
	 */
	private HashMap<String, Integer> readNumberOfChildren(HashSet<String> mothers, SQLiteDatabase db) {
		HashMap<String, Integer> childUpdates = null;
		Cursor cursor = rawQuery(
				db,
				"SELECT rl.mother, count(distinct(rl.doc_id)) FROM result_lookup rl WHERE rl.mother IN ("
						+ StringUtils.createCommaStringQuoted(mothers) + ") GROUP BY rl.mother",
				null
		);
		if (cursor == null) {
			Log.e(TAG, "Reading mothers for children update returned null");
		} else if (!cursor.moveToFirst()) {
			Log.e(TAG, "Reading mothers for children update returned zero rows");
			cursor.close();
		} else {
			childUpdates = new HashMap<String, Integer>();
			do {
				childUpdates.put(
						cursor.getString(0),
						cursor.getInt(1)
				);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return childUpdates;
	}
	
	/**
	 * Keeps the newest top-level entries and deletes everything dated at or before a cut-off. The
	 * read connection is closed before deleteDocuments opens its own writable one.
	 */
	public void limitDocuments() {
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Date limitDate = null;
		try {
			db = dbHelper.getReadableDatabase();
			
			//get the max-limiting date (the cut-off instace)
			Cursor cursor = rawQuery(
					db,
					"SELECT docdate FROM result_lookup rl WHERE mother IS NULL ORDER BY docdate DESC LIMIT 1000,1",
					null
			);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					limitDate = SqliteUtils.convertToDate(cursor.getLong(0));
				}
				cursor.close();
			}
			if (limitDate == null) {
				Log.w(TAG, "Could not docdate to delete older than (limitDocuments)");
			}
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		if (limitDate != null) {
			//we got the date, delete from this date backwards
			DocumentQuery docQuery = new DocumentQuery();
			docQuery.setDateOlderThan(limitDate);
			// The date filter is inclusive and ignores mother, so child documents at or before the
			// cut-off are deleted as well.
			deleteDocuments(docQuery);
			Log.i(TAG, "Document cleanup done after: " + (System.currentTimeMillis()-start) + "ms");
		}
	}

	
	/**
	 * Deletes the thumbnail, preview and PDF files of documents that match the query and have a
	 * facsimile reference. This must run before deleteDocuments removes result_lookup rows,
	 * because the query depends on them. The inner query picks the matching documents, and the
	 * outer query collects every profile each one belongs to, not only the queried profiles.
	 */
	private void deleteFiles(final DocumentQuery query) {
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			//get documents to delete
			db = dbHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT document.doc_id, GROUP_CONCAT(result_lookup.profile) FROM ");
			sql.append(DBTBL_DOCUMENT);
			sql.append(", ");
			sql.append(DBTBL_RESULT_LOOKUP);
			sql.append(" WHERE document.doc_id = result_lookup.doc_id");
			sql.append(" AND result_lookup.doc_id IN (");
			sql.append("SELECT document.doc_id FROM ");
			sql.append(DBTBL_DOCUMENT);
			sql.append(", ");
			sql.append(DBTBL_RESULT_LOOKUP);
			sql.append(" WHERE document.doc_id = result_lookup.doc_id");
			appendWhere(query, sql);
			sql.append(" AND document.facsimile_ref IS NOT NULL");
			sql.append(") GROUP BY result_lookup.doc_id");
			Cursor cursor = rawQuery(
					db,
					sql.toString(),
					null
			);
			if (cursor == null || !cursor.moveToFirst()) {
				Log.i(TAG, "SQL for locating files to delete returned in 0 rows");
				if (cursor != null) {
					cursor.close();
				}
			} else {
				int numFilesDeleted = 0;
				do {
					String docid = cursor.getString(0);
					long [] profileIds = ArrayUtils.getLongArrayFromCommaSeparatedString(cursor.getString(1));
					
					// only delete files of documents that belong to no other profiles than the queried ones
					if (containsAllOrLess(query.getProfileIds(), profileIds)) {
						File f = FileUtils.getThumbnailFile(context, docid);
						if (f.exists()) {
							if (f.delete()) {
								numFilesDeleted++;
							}
						}

						f = FileUtils.getPreviewFile(context, docid);
						if (f.exists()) {
							if (f.delete()) {
								numFilesDeleted++;
							}
						}

						f = FileUtils.getPdfFile(context, docid);
						if (f.exists()) {
							if (f.delete()) {
								numFilesDeleted++;
							}
						}
					}
				} while (cursor.moveToNext());
				cursor.close();
				Log.i(TAG, numFilesDeleted + " files where deleted in " + (System.currentTimeMillis()-start) + "ms");
			}
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns true when every value of array2 also appears in array1. For example, array1 {3,5}
	 * with array2 {3} gives true, and with {3,7} gives false. An empty array2 gives true, and an
	 * array2 longer than array1 gives false without comparing values.
	 */
	private boolean containsAllOrLess(long[] array1, long[] array2) {
		boolean allOrLess = true;

		// no profile restriction in the query matches every document
		if (array1 != null) {
			if (array2.length > array1.length) {
				allOrLess = false;
			} else {

				for (long matchA : array2) {
					boolean thisMatch = false;
					for (long value: array1) {
						if (matchA == value) {
							thisMatch = true;
							break;
						}
					}
					// Once a value is unmatched the flag stays false, but the loop still checks
					// the remaining values.
					allOrLess = (thisMatch && allOrLess);
				}
			}
		}

		return allOrLess;
	}
	
	/**
	 * Deletes the files and the result_lookup rows of the documents matching
	 * the query. Rows in result, document and document_text are then removed
	 * when no longer referenced from result_lookup, or all of them when the
	 * query restricts neither by profile nor by date.
	 * 
	 * @param query contains profileIds and date to match
	 */
	public void deleteDocuments(final DocumentQuery query) {
		//first delete files
		deleteFiles(query);
		

		//now delete database items
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			// All four deletes share this transaction. endTransaction in the finally block rolls
			// them back unless setTransactionSuccessful was reached.
			db.beginTransaction();

			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM ");
			sql.append(DBTBL_RESULT_LOOKUP);
			sql.append(" WHERE 1=1");
			// The lookup delete filters only by profile and date, unlike deleteFiles, which
			// applies every filter of appendWhere.
			if (query.getProfileIds() != null) {
				sql.append(" AND profile IN (");
				sql.append(StringUtils.getCommaSeparatedString(query.getProfileIds()));
				sql.append(")");
			}
			if (query.getDateOlderThan() != null) {
				sql.append(" AND docdate<=");
				sql.append(SqliteUtils.convertToSec(query.getDateOlderThan()));
			}
			execSQL(db , sql.toString());

			sql = new StringBuilder();
			sql.append("DELETE FROM ");
			sql.append(DBTBL_RESULT);
			sql.append(" WHERE 1=1");
			// With neither a profile nor a date filter, this condition is skipped and the whole
			// result table is emptied.
			if (!(query.getProfileIds() == null && query.getDateOlderThan() == null)) {
				// A result row stays while the lookup row of the same document and profile stays
				sql.append(" AND NOT EXISTS");
				sql.append("(SELECT 1 FROM ");
				sql.append(DBTBL_RESULT_LOOKUP);
				sql.append(" WHERE result_lookup.doc_id = result.doc_id AND result_lookup.profile = result.profile)");
			}
			execSQL(db , sql.toString());

			sql = new StringBuilder();
			sql.append("DELETE FROM ");
			sql.append(DBTBL_DOCUMENT);
			sql.append(" WHERE 1=1");
			// Document rows are removed once no lookup row of any profile refers to them. A
			// document still listed under another profile stays.
			if (!(query.getProfileIds() == null && query.getDateOlderThan() == null)) {
				sql.append(" AND doc_id NOT IN");
				sql.append("(SELECT doc_id FROM ");
				sql.append(DBTBL_RESULT_LOOKUP);
				sql.append(")");
			}
			execSQL(db , sql.toString());

			sql = new StringBuilder();
			sql.append("DELETE FROM ");
			sql.append(DBTBL_DOCUMENT_TEXT);
			sql.append(" WHERE 1=1");
			// Same rule as for document, so a document's text row is removed together with its
			// document row.
			if (!(query.getProfileIds() == null && query.getDateOlderThan() == null)) {
				sql.append(" AND doc_id NOT IN");
				sql.append("(SELECT doc_id FROM ");
				sql.append(DBTBL_RESULT_LOOKUP);
				sql.append(")");
			}
			execSQL(db , sql.toString());

			db.setTransactionSuccessful();
			
			Log.i(TAG, "Documents from 4 result-tables deleted in " + (System.currentTimeMillis()-start) + "ms");
		} catch (Exception e) {
			throw new AppException(AppError.GENERAL_DB, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
}
