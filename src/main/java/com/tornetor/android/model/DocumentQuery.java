/*
 * Holds the filter used to load documents: specific document ids, a mother id, profile and profile
 * group ids, an upper date bound and an unread-only flag. reset() sets every field to null or
 * false, and isDefault checks the current values against that baseline. The copy constructor
 * copies field references, and the getters return the fields themselves, so the arrays and the
 * Date are shared between a copy and its source.
 */
package com.tornetor.android.model;

import android.app.Activity;

import com.tornetor.android.view.ListDocuments;

import java.util.Date;

public class DocumentQuery {

	private String documentIds[];

	private String mother;

	private long[] profileIds;
	private long[] profileGroupIds;

	/**
	 * Load documents that is older than this date.
	 */
	private Date dateOlderThan;

	private boolean onlyUnread;

	public DocumentQuery() {
		reset();
	}

	/**
	 * Creates a query for a single document.
	 * 
	 * @param documentId
	 */
	public DocumentQuery(String documentId) {
		// Resets first so that every field except the single id starts at its default value.
		reset();
		this.documentIds = new String[] { documentId };
	}

	/**
	 * Copy constructor.
	 * 
	 * @param query
	 */
	public DocumentQuery(DocumentQuery query) {
		documentIds = query.getDocumentIds();
		mother = query.getMother();
		profileIds = query.getProfileIds();
		profileGroupIds = query.getProfileGroupIds();
		dateOlderThan = query.getDateOlderThan();
		onlyUnread = query.isOnlyUnread();
	}

	/**
	 * Checks if the default query is set.
	 * 
	 * @param activity
	 * @return True if the query has its default values for the activity.
	 */
	public boolean isDefault(Class<? extends Activity> activity) {
		boolean result = true;
		if (activity.equals(ListDocuments.class)) {
			// For ListDocuments the default mother is the empty string, not null. A null mother
			// makes "".equals(null) false, and its negation true, so the query does not count as
			// default.
			if (documentIds != null || !"".equals(mother) || profileIds != null || profileGroupIds != null
					|| dateOlderThan != null || onlyUnread) {
				result = false;
			}
		} else {
			// Other activities expect a null mother, so here an empty string counts as a
			// non-default value.
			if (documentIds != null || mother != null || profileIds != null || profileGroupIds != null
					|| dateOlderThan != null || onlyUnread) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Resets this query to it's default values.
	 */
	public void reset() {
		documentIds = null;
		mother = null;
		profileIds = null;
		profileGroupIds = null;
		dateOlderThan = null;
		onlyUnread = false;
	}

	public String[] getDocumentIds() {
		return documentIds;
	}

	public void setDocumentIds(String[] documentIds) {
		this.documentIds = documentIds;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

	public long[] getProfileIds() {
		return profileIds;
	}

	public void setProfileIds(long[] profileIds) {
		this.profileIds = profileIds;
	}

	public Date getDateOlderThan() {
		return dateOlderThan;
	}

	public void setDateOlderThan(Date dateOlderThan) {
		this.dateOlderThan = dateOlderThan;
	}

	public boolean isOnlyUnread() {
		return onlyUnread;
	}

	public void setOnlyUnread(boolean onlyUnread) {
		this.onlyUnread = onlyUnread;
	}

	public long[] getProfileGroupIds() {
		return profileGroupIds;
	}

	public void setProfileGroupIds(long[] profileGroupIds) {
		this.profileGroupIds = profileGroupIds;
	}
}
