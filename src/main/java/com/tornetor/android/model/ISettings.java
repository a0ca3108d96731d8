package com.tornetor.android.model;

import java.text.SimpleDateFormat;

/**
 * Application settings.
 * 
 */
public interface ISettings {

	public static final boolean DEBUG_MODE = false;

	/**
	 * Milliseconds the startup page should be displayed.
	 */
	public static final int STARTUP_PAGE_MS = 2000;

	/**
	 * Milliseconds to sleep before cleaning up after document deselection.
	 */
	public static final int MS_SLEEP_BEFORE_CLEANUP = 4000;

	/**
	 * 1 = thumbnail, 2 = preview and 3 = pdf.
	 */
	public static final int DEFAULT_DOWNLOAD_FACSIMILE = 1;

	// BOOTSTRAPPING_PROPERTIES
	/**
	 * URL to the appserver. The system property tornetor.appserver.url overrides it (for example
	 * http://127.0.0.1:8099/ for the stub app server in stubs/); it must end with a slash.
	 */
	public static final String APPSERVER_URL = System.getProperty("tornetor.appserver.url", "https://api.newsfeed.example/appserver/");

	/**
	 * Version of the protocol in the xml-message.
	 */
	public static final String APPSERVER_REQUEST_VERSION = "1";

	/**
	 * Both are in milliseconds: 7 s to connect, 30 s waiting for data.
	 */
	public static final int APPSERVER_CONNECTION_TIMEOUT = 7000;
	public static final int APPSERVER_SOCKET_TIMEOUT = 30000;

	public static final int FACSIMILE_BUFFER_SIZE = 8192; // 8 Kb
	public static final int SOURCE_LOGO_BUFFER_SIZE = 2048; // 2 Kb

	// SETTINGS_PROPERTIES
	public static final int SOURCE_LOGO_HEIGHT = 35;

	/**
	 * Bytes.
	 */
	public static final int XML_BUFFER_SIZE = 8192;

	public static final String FONT_NAME_NORMAL = "ITCFranklinGothic1Book";
	public static final String FONT_NAME_BOLD = "ITCFranklinGothic1Med";

	public static final String FONT_TYPE = ".ttf";

	/**
	 * Hours on a 24-hour clock; the default automatic-update window runs from 9 to 16.
	 */
	public static final int AUTO_UPDATE_DATE_FROM_HOUR_DEFAULT = 9;
	public static final int AUTO_UPDATE_DATE_TO_HOUR_DEFAULT = 16;

	public static final int MARK_DOC_READ_DELAY = 100;

	public static final String STACKTRACE_FILENAME = "stack.trace";

	public static final int DELIVERY_DELAY_UNSTABLE_NETWORK_MINUTES = 5;

	/**
	 * The mail that will turn up in the "From"-field in the automatic stack
	 * trace report.
	 */
	public static final String MAIL_OF_SENDER = "crash.reports@mail.example";

	/**
	 * Google Docs viewer URL prefix.
	 */
	public static final String GOOGLE_DOCS_URL = "http://docs.google.com/gview?embedded=true&url=";

	/**
	 * The maximum number of "unique" (not similar) documents to fetch at first
	 * document request.
	 */
	public static final int LIMIT_DOCS_FIRST_REQUEST = 100;

	/**
	 * Megabytes.
	 */
	public static final int FOLDER_CACHE_SIZE_IN_MB = 15;

	/**
	 * Maximum number of documents in the local DB.
	 */
	public static final int MAX_DOCUMENTS_IN_DB = 1000;

	/**
	 * How long to sleep inbetween facsimile download requests.
	 */
	public static final int SLEEP_BETWEEN_FACSIMILE_DOWNLOAD_MS = 50;

	public static final String NOTIFICATION_HEADLINE_SEPARATOR = "  -  ";

	/**
	 * Upper limit on the documents listed in one notification.
	 */
	public static final int NOTIFICATION_MAX_DOCS = 5;

	/**
	 * Activities left out of the share document dialog.
	 */
	public static final String EXCLUDE_SHARE = "(?i).*xmarks.*";

	/**
	 * Activities that get the whole document text when sharing; the others get the intro.
	 */
	public static final String SHARE_DOCUMENT_BODY = "(?i).*mms.*|.*sms.*|.*mail.*|.*bluetooth.*|.*dropbox.*";

	/**
	 * SimpleDateFormat is not thread-safe, so use of this shared instance from several threads
	 * must be synchronized.
	 */
	public static final SimpleDateFormat APPSERVER_DATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd-HH:mm:ss");

}
