/*
 * Wraps an open SQLite database and a cursor of document-summary rows, and close() releases both.
 * getSummary maps a row to a DocumentSummary by fixed column positions. getOverview, getHeadlines
 * and hasUnread each walk the rows, then move the cursor back to position -1, before the first
 * row, so the next scan starts from a known place.
 */
package com.tornetor.android.util;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Source;

import java.util.ArrayList;
import java.util.Date;

public class SummaryCursor {
	
	private SQLiteDatabase db;
	private Cursor c;
	private static final String TAG = "SummaryCursor";

	public SummaryCursor(SQLiteDatabase db, Cursor c) {
		this.db = db;
		this.c = c;
	}
	
	/**
	 * Columns are read by position and must match the query: 0 id, 1 original source name, 2–5
	 * source id, name, media type and logo file, 6 edition, 7 title, 8 subtitle, 9 page, 10
	 * publishing time in seconds, 11 correction time, 12 child count, 14 read value, 15 mother.
	 * Column 13 is not read.
	 */
	public static DocumentSummary getSummary(Cursor c) {
		DocumentSummary summary = new DocumentSummary();
		summary.setId(c.getString(0));
		summary.setOrgSourceName(c.getString(1));
		Source source = new Source();
		source.setId(c.getLong(2));
		source.setName(c.getString(3));
		source.setMediaType(MediaType.getInstance(c.getString(4)));
		source.setLogoFilename(c.getString(5));
		summary.setSource(source);
		summary.setEdition(c.getString(6));
		summary.setTitle(c.getString(7));
		summary.setSubTitle(c.getString(8));
		summary.setPage(c.getString(9));
		summary.setPublishingDate(SqliteUtils.convertToDate(c.getLong(10)));
		// A stored 0 means no correction, and the correction date is then left unset.
		if (c.getLong(11) != 0) {
			summary.setCorrectionDate(SqliteUtils.convertToDate(c.getLong(11)));
		}
		summary.setNumberOfChildren(c.getInt(12));
		summary.setRead(c.getInt(14));
		summary.setMother(c.getString(15));
		return summary;
	}
	
	/**
	 * Reads only the correction and read columns, with the same 0 sentinel, instead of building a
	 * whole summary.
	 */
	public static boolean isSummaryRead(Cursor c) {
		Date correctionDate = null ; 
		if (c.getLong(11) != 0) {
			correctionDate = SqliteUtils.convertToDate(c.getLong(11));
		}
		return DocumentSummary.isRead(c.getInt(14), correctionDate);
	}

	public void close() {
		long start = System.currentTimeMillis();
		if (c != null){
			c.close();
		}		
		if (db != null){
			db.close();
		}
		Log.i(TAG, "Cursor and database closed in " + (System.currentTimeMillis() - start) +"ms");
	}

	public int getCount() {
		return c.getCount();
	}

	public Cursor getCursor() {
		return c;
	}
	public CharSequence getOverview(Resources res) {
		int unique = 0;
		int similarOrUpdated = 0;
		// NEW_UNIQUE rows count as unique and every other type as similar or updated, so two
		// unique and three other rows give the counts 2 and 3.
		if (c.moveToFirst()){
			do {
				DocumentSummary summary = getSummary(c);
				if (summary.getType() == Document.Type.NEW_UNIQUE) {
					unique++;
				}
				else {
					similarOrUpdated++;
				}
			}
			while (c.moveToNext());
		}
		c.moveToPosition(-1);

		return DocumentUtils.getDocumentUnreadResultsText(unique, similarOrUpdated, res);
	}
	
	public String [] getHeadlines(int max) {
		if (max == 0){
			return new String[0];
		}
		// A max above the row count is clamped, so max 5 over 3 rows gives a 3-element array.
		if (max > getCount()) {
			max = getCount();
		}		
		ArrayList<DocumentSummary> newUniqueDocs = new ArrayList<DocumentSummary>(max);
		ArrayList<DocumentSummary> newSimilarDocs = new ArrayList<DocumentSummary>(max);
		ArrayList<DocumentSummary> updatedUniqueDocs = new ArrayList<DocumentSummary>(max);
		ArrayList<DocumentSummary> updatedSimilarDocs = new ArrayList<DocumentSummary>(max);
		if (c.moveToFirst()){
			do {
				DocumentSummary summary = getSummary(c);
				if (summary.getType() == Document.Type.NEW_UNIQUE) 
				{
					newUniqueDocs.add(summary);
				}else if (summary.getType() == Document.Type.NEW_SIMILAR)
				{
					newSimilarDocs.add(summary);
				}
				else if (summary.getType() == Document.Type.UPDATED_UNIQUE)
				{
					updatedUniqueDocs.add(summary);
				}
				else 
				{
					updatedSimilarDocs.add(summary);
				}
			}
			while (c.moveToNext() && newUniqueDocs.size() < max);
		}
		c.moveToPosition(-1);
	
		// Headlines ordered: new unique, new similar, updated unique, updated similar
		String[] headlines = new String[max];
		// For example, max 3 over rows similar A, unique B, updated-unique C and unique D yields
		// B, D, A.
		int index = 0;
		for(int i = 0; i < newUniqueDocs.size() && index < max; i++) {
			headlines[index] = newUniqueDocs.get(i).getTitle();
			index++;
		}
		for(int i = 0; i < newSimilarDocs.size() && index < max; i++) { 
			headlines[index] = newSimilarDocs.get(i).getTitle(); 
			index++;
		}
		for(int i = 0; i < updatedUniqueDocs.size() && index < max; i++) { 
			headlines[index] = updatedUniqueDocs.get(i).getTitle(); 
			index++; 
		}
		for(int i = 0; i < updatedSimilarDocs.size() && index < max; i++) { 
			headlines[index] = updatedSimilarDocs.get(i).getTitle(); 
			index++; 
		}
		return headlines;
	}

	public boolean hasUnread() {
		long start = System.currentTimeMillis();
		boolean result = false;
		if (c.moveToFirst()){
			do {
				// Stops at the first row that isSummaryRead reports as unread.
				if (!isSummaryRead(c)) {
					result = true;
					break;
				}
			}
			while (c.moveToNext());
		}
		c.moveToPosition(-1);
		Log.i(TAG, "Scan for unread documents done in " 
				+ (System.currentTimeMillis() - start) 
				+ "ms. Unread docs " 
				+ (result? "" : "not ") + "was found");
		return result;
	}
}
