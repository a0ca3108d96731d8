/*
 * Collects shared string key constants. Interface fields are implicitly public, static and final,
 * so the ones declared without final are constants as well.
 */
package com.tornetor.android.model;

public interface IKeys {

	public static String CLASS_NAME = "className";
	public static String ACTION = "action";
	public static String CUSTOM_STATUS_BAR = "customStatusBar";
	public static String MARK_AS_READ = "markAsRead";
	public static String MARKED_AS_READ = "markedAsRead";
	public static String LOGIN_ENTERED = "loginEntered";
	public static String RESET_QUERY = "resetQuery";
	public static String DOCUMENT_ID = "documentId";
	public static String ID = "id";
	public static String TYPE = "type";
	public static String POS_Y = "posY";
	
	/**
	 * These values match the names that Facsimile.getType returns for its three kinds.
	 */
	public static String THUMBNAIL = "thumbnail";
	public static String PREVIEW = "preview";
	public static String PDF = "pdf";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String PROGRESS_BAR = "progressBar";
	public static final String TOTAL = "total";
	public static final String POSITION = "position";

	public static String SYNC_SOURCE = "syncSource";
	public static String ALL_NEW = "allNew";
	/**
	 * The four document id keys mirror the four classifications made by DocumentSummary.getType:
	 * new or updated, crossed with unique or similar.
	 */
	public static String NEW_UNIQUE_DOCUMENT_IDS = "newUniqueDocumentIds";
	public static String UPDATED_UNIQUE_DOCUMENT_IDS = "updatedUniqueDocumentIds";
	public static String NEW_SIMILAR_DOCUMENT_IDS = "newSimilarDocumentIds";
	public static String UPDATED_SIMILAR_DOCUMENT_IDS = "updatedSimilarDocumentIds";
	public static final String NEWLY_SELECTED_PROFILE_IDS = "newlySelectedProfileIds";
	public static final String NEWLY_DESELECTED_PROFILE_IDS = "newlyDeselectedProfileIds";

	public static final String VISIBLE = "visible";
	public static final String ACTION_START_C2DM = "actionStartC2dm";

	public static final String TEXT_STRING = "textString";
	public static final String ACTION_MESSAGE = "actionMessage";
}
