/*
 * Coordinates documents between the app server and local storage, creating a fresh DAO on each
 * call from the shared context. retrieveNewDocuments runs a sync: it fetches new summaries, lets
 * ProfileManager apply profile changes, fetches and stores unseen sources with their logos,
 * updates child counts, marks documents completed and optionally downloads facsimiles. It reports
 * progress through an optional message handler. Other methods read a document with its optional
 * logo, children and facsimile image, download facsimiles on demand, trim stored documents on a
 * background thread, and build a readable label for a query's profile filter.
 */
package com.tornetor.android.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.tornetor.android.R;
import com.tornetor.android.dao.AppServerDao;
import com.tornetor.android.dao.DocumentDao;
import com.tornetor.android.dao.DocumentResults;
import com.tornetor.android.dao.FacsimileDao;
import com.tornetor.android.dao.ProfileDao;
import com.tornetor.android.dao.SourceDao;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppDocumentsQuery;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.SingleDocumentQuery;
import com.tornetor.android.model.Source;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.thread.ServiceMessageHandler;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SummaryCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Document contract between different manager classes in the client.
 * 
 */
public class DocumentManager extends AbstractManager {	
    private static final String TAG = "DocumentManager";
	
	public DocumentManager(Context context) {
		super(context);
	}

	/**
	 * Executes tasks related to new documents:
	 * 
	 * <ul>
	 * <li>Retrieve new sources / profiles / document summaries</li>
	 * <li>Retrieve and store new source logos, if any</li>
	 * <li>Retrieve facsimiles, if applicable</li>
	 * </ul>
	 * 
	 * @param ref
	 * @param selectedProfiles
	 * @param updateDocumentsQuery
	 * @param messageHandler
	 * @return the documents retrieved from the server
	 */
	public DocumentResults retrieveNewDocuments(String ref, ArrayList<Profile> selectedProfiles,
			AppDocumentsQuery updateDocumentsQuery, AbstractThreadMessageHandler messageHandler) {	

		ProfileManager profileManager = new ProfileManager(context);
		AppServerDao appServerDao = new AppServerDao(context);
		final DocumentResults result = appServerDao.retrieveNewDocuments(ref, selectedProfiles, updateDocumentsQuery, messageHandler);		
		// Profile changes are applied before the size check, so they take effect even when the
		// server returned no documents.
		profileManager.updateProfiles(result, updateDocumentsQuery, messageHandler);		
		// With an empty result, all source, logo, child-count, completion and facsimile steps are
		// skipped and the empty result is returned.
		if (result.size() != 0) {			
			final HashSet<Long> sourceIds = result.getSourceIds();			
			final SourceDao sourceDao = new SourceDao(context);
			// The same set is checked and sent to the server afterwards, so only the ids the DAO
			// leaves in it are fetched as new sources.
			sourceDao.removeKnownAndOldSources(sourceIds);
			
            // An empty default keeps the length check below valid when no source ids remain and
            // nothing is fetched.
            Source[] sources = new Source[0];
			if (!sourceIds.isEmpty()) {
				sources = appServerDao.retrieveNewSources(sourceIds, updateDocumentsQuery, messageHandler);			            
	            downloadAndStoreLogos(sources, updateDocumentsQuery, appServerDao, sourceDao, messageHandler);
			}						
			
			if (messageHandler != null) {
				messageHandler.setProgressSpinner(R.string.storing_data_in_db);
			}


            updateNumberOfChildren(result);
			
			// Logos are written during the download step above, while source rows are stored only
			// after the child counts are updated.
			if (sources.length > 0) {
                sourceDao.storeOrUpdate(sources);
            }

			DocumentDao documentDao = new DocumentDao(context);
			documentDao.updateDocumentsAsCompleted();
			
			// Get facsimiles, if applicable
			if (updateDocumentsQuery.getFetchFacsimileType() != 0 && 
					updateDocumentsQuery.getFetchFacsimileType() != Facsimile.THUMBNAIL && 
					!result.getNewDocIds().isEmpty()) {
				// The list refresh is requested only when more than one new document exists, so
				// the list can update before the slower facsimile loop runs.
				if (messageHandler instanceof ServiceMessageHandler && result.getNewDocIds().size() > 1) {
					((ServiceMessageHandler) messageHandler).updateDocumentList();
				}
				
				fetchFacsimile(updateDocumentsQuery, messageHandler, appServerDao, result, documentDao);
			}
			
			if (messageHandler != null) {
				messageHandler.setProgressSpinner(R.string.preparing_news_list);
			}
		}
		return result;
	}

	/**
	 * Downloads the chosen facsimile type for each new document one after another, pausing after
	 * each download. An interrupted pause is ignored and the loop continues. The progress bar
	 * shows the documents already handled out of the total.
	 */
	private void fetchFacsimile(AppDocumentsQuery updateDocumentsQuery,
			AbstractThreadMessageHandler messageHandler,
			AppServerDao appServerDao, final DocumentResults result,
			DocumentDao documentDao) {
		
		long millis = System.currentTimeMillis();
		int i = 0;
		// One query object is reused for every document, and only its doc id changes. Profiles are
		// not loaded because only the document is needed for the download.
		SingleDocumentQuery query = new SingleDocumentQuery("");
		query.setFetchProfiles(false);
		for (String docId : result.getNewDocIds()) {
			if (messageHandler != null) {
				messageHandler.setProgressBar(R.string.fetching_high_quality_preview_facsimile, i, result.getNewDocIds().size());
			}
			query.setDocId(docId);
			Document doc = documentDao.getDocument(query);
			// No handler is passed here, so progress is reported per document by this loop instead
			// of per file.
			appServerDao.downloadFacsimile(doc, updateDocumentsQuery, null, updateDocumentsQuery.getFetchFacsimileType());
			
			try {
				// The pause follows every download, the last one included. Three new documents
				// give three pauses.
				Thread.sleep(ISettings.SLEEP_BETWEEN_FACSIMILE_DOWNLOAD_MS);
			} catch (InterruptedException e) {}
			
			i++;
		}				
		Log.i(TAG, i + " facsimile (type " + updateDocumentsQuery.getFetchFacsimileType() + " downloaded in " + (System.currentTimeMillis() - millis) + "ms");
	}

	/**
	 * Updates the number of children based on the summary numbers fetched from app server
	 */
	private void updateNumberOfChildren(final DocumentResults documentResults) {
		final HashSet<String> newMothers = documentResults.getNewMothers();
		// The DAO is only created and called when the sync reported at least one new mother
		// document.
		if (newMothers.size() > 0) {
			final DocumentDao docDao = new DocumentDao(context);
			docDao.updateNumberOfChildren(newMothers);
		}
	}
	
	/**
	 * Collects the sources that have a non-empty logo filename and downloads each logo in turn,
	 * writing it through SourceDao. Progress is shown as a spinner for exactly one logo, as a
	 * progress bar for two or more, and not at all for none.
	 */
	private void downloadAndStoreLogos(Source[] sources, AppServerQuery appServerQuery, AppServerDao appServerDao, 
			SourceDao sourceDao, AbstractThreadMessageHandler messageHandler) {
		long millis = System.currentTimeMillis();
		// Sized for all sources, but only the first logoCount entries are filled; the rest stay
		// null and are never read. Example: 5 sources, 3 with logos gives logoCount 3.
		String[] sourcesWithLogos = new String[sources.length];
		int logoCount = 0;
		for (Source s : sources) {
			if (s.getLogoFilename() != null && s.getLogoFilename().length() > 0) {
				sourcesWithLogos[logoCount++] = s.getLogoFilename();
			}
		}
		
		// The plural label's placeholder token is replaced by the logo count. The label is built
		// even when only the spinner or nothing is shown.
		String sourceLogoProgressBarStatus = context.getResources().getString(R.string.fetching_source_logos_plural).replace("-xyz1-", String.valueOf(logoCount)); 
		if (messageHandler != null && logoCount > 0) {
			if (logoCount == 1) {
				messageHandler.setProgressSpinner(R.string.fetching_one_source_logo);
			} else {
				messageHandler.setProgressBar(sourceLogoProgressBarStatus, 0, logoCount);
			}
		}
		
		int sumBytes = 0;
		for (int i = 0; i < logoCount; i++) {
			try {
				final byte[] logoBuffer = appServerDao.downloadLogo(sourcesWithLogos[i], appServerQuery);
				sourceDao.writeLogo(sourcesWithLogos[i], logoBuffer);
				sumBytes += logoBuffer.length;
			} catch (AppException ae) {
				// A logo missing on the server is logged and skipped. Any other AppException
				// propagates and stops the remaining downloads.
				if (ae.getError().getCode() == AppError.NOT_FOUND_ON_SERVER.getCode()) {
					Log.w(TAG, "Error reading source logo and writing to disk - " + ae.getError().getText());
				} else {
					throw ae;
				}
			} finally {
				// Running in finally advances the bar even for a skipped or failed logo. With 4
				// logos where the second is missing, the bar still moves 1, 2, 3, 4.
				if (messageHandler != null && logoCount > 1)
					messageHandler.setProgressBar(sourceLogoProgressBarStatus, i + 1, logoCount);
			}
		}
		// Integer division truncates the size. For example, 3000 bytes is logged as 2kb.
		Log.i(TAG, logoCount + " logos downloaded (" + (sumBytes / 1024) + "kb) and written to internal memory in " + (System.currentTimeMillis() - millis) + "ms");
	}
	
	public SummaryCursor getSummaries(DocumentQuery query) {
		final DocumentDao dao = new DocumentDao(context);		
		return dao.getSummaries(query);
	}
	
	/**
	 * Will not block calling thread, but will be done as soon as possible. 
	 * Send a message to the supplied MessageHandler when done. 
	 * 
	 * @param handler
	 */
	public void limitDocuments(final Handler handler) {
		// Without a handler no cleanup thread is started; only a warning is logged.
		if (handler == null) {
			Log.w(TAG, "Need handler to update list after limitDocuments");
		} else {
			// Runs the cleanup on a low-priority thread after a fixed delay. On any exception the
			// error is logged and no update message is sent.
			Thread limitCache = new Thread(new Runnable() {			
				public void run() {
					try {
						Thread.sleep(ISettings.MS_SLEEP_BEFORE_CLEANUP);
						final DocumentDao dao = new DocumentDao(context);	
						dao.limitDocuments();
						// MSG_UPDATE_LIST is sent only after limitDocuments completes.
						handler.sendEmptyMessage(MsgBuilder.MSG_UPDATE_LIST);
					} catch (Exception e) {
						Log.e(TAG, "Removing old documents failed", e);
					}
				}
			});
			limitCache.setPriority(Thread.MIN_PRIORITY);
			limitCache.start();
		}
	}
	
	/**
	 * Loads the document first, then adds optional parts as the query flags request: the source
	 * logo from local storage, child summaries, and the stored facsimile image.
	 */
	public Document getDocument(SingleDocumentQuery query) {
		final DocumentDao dao = new DocumentDao(context);		
		Document doc = dao.getDocument(query);
				
		if (query.isFetchSourceLogo()) {
			final Source s = doc.getSource();
			if (s.getLogoFilename() != null && s.getLogoFilename().length() != 0) {
				final SourceDao sourceDao = new SourceDao(context);
				s.setLogo(sourceDao.readLogo(s.getLogoFilename()));
			}
		}		
		
		// Children are queried only when the stored count is positive. A result that is null or
		// does not match the count is still set on the document and only logged.
		if (query.isFetchChildren() && doc.getNumberOfChildren() > 0) {
			DocumentQuery docQuery = new DocumentQuery();
			docQuery.setMother(doc.getId());
			SummaryCursor sc = dao.getSummaries(docQuery);
			doc.setChildren(sc);
            if (sc == null || (doc.getNumberOfChildren() != sc.getCount())) {
                Log.w(TAG, "Number of children fetched ("+ (doc.getChildren() != null ? doc.getChildren().getCount() : null) + 
                        ") does not match expected ("+ doc.getNumberOfChildren() +")");
            } else {
                Log.i(TAG, doc.getChildren().getCount() + " children to doc " + doc.getId() + " fetched");
            }
		}
		
		if (query.isFetchFacsimileImage() && doc.getFacsimileReference() != null) {
			try {
				final FacsimileDao facDao = new FacsimileDao(context);
				doc.setFacsimileImage(facDao.readFacsimileImage(doc));
			} catch (AppException ae) {
				// When external media is unavailable, the document is returned without a facsimile
				// image. Any other error is rethrown.
				if (!ae.getError().equals(AppError.EXTERNAL_MEDIA_NOT_AVAILABLE)) {	// Throw the error if not "media not available"
					throw ae;
				}
			}
		}
				
		return doc;
	}
	
	/**
	 * Will block the thread until the file has been retrieved.
	 *  
	 * @param document
	 * @param facsimileType
	 * @param appServerQuery
	 * @param messageHandler
	 */
	public void downloadFacsimile(Document document, int facsimileType, AppServerQuery appServerQuery, ServiceMessageHandler messageHandler) {
		// If the PDF file already exists, the method logs a warning and returns without
		// downloading or throwing.
		File pdfFile = FileUtils.getPdfFile(context, document.getId());
		if (pdfFile.exists()) {
			Log.w(TAG, "Download facsimile requested, but file exist - aborting!");
		} else {
			AppServerDao dao = new AppServerDao(context);
			dao.downloadFacsimile(document, appServerQuery, messageHandler, facsimileType);
			// The cache is trimmed only for facsimile types that use a temporary folder.
			if (FileUtils.hasTempFolder(facsimileType)) {
				FileUtils.restrictCacheUsage(context);	
			}
			
			// After the download the file is resolved again and checked. A missing or unreadable
			// file is reported as APPSERVER_ERROR.
			pdfFile = FileUtils.getPdfFile(context, document.getId());
			if (!pdfFile.exists() || !pdfFile.canRead()) {
				Log.e(TAG, "Facsimile not found or not readable after download");
				throw new AppException(AppError.APPSERVER_ERROR);
			}			
		}
	}
	
	public String buildFacsimileUrl(Document document, int facsimileType, AppServerQuery appServerQuery) {
		AppServerDao appServerDao = new AppServerDao(context);
		return appServerDao.buildFacsimileUrl(document, facsimileType, appServerQuery);
	}
	
	public void updateRead(DocumentQuery query, boolean markAsRead) {
		final DocumentDao documentDao = new DocumentDao(context);
		documentDao.updateRead(query, markAsRead);
	}
	
	/**
	 * @param documentQuery
	 */
	public void deleteDocuments(DocumentQuery documentQuery) {
		final DocumentDao documentDao = new DocumentDao(context);
		documentDao.deleteDocuments(documentQuery);
	}

	/**
	 * Builds a comma-separated label of profile names followed by profile group names. For
	 * example, profiles A and B with group G give "A, B, G". The all-profiles text is used only
	 * when both id arrays are null, so non-null empty arrays give an empty string.
	 */
	public String visualize(DocumentQuery query, Resources r) {
		if (query == null) 
			return "";
		
		long millis = System.currentTimeMillis();
		final StringBuilder filterString = new StringBuilder();
		
		if (query.getProfileIds() != null && query.getProfileIds().length > 0) {
			Iterator<Profile> profiles = new ProfileDao(context).
					getProfiles(new ProfileQuery(query.getProfileIds())).iterator();
			while(profiles.hasNext()) {
				filterString.append(profiles.next().getName());
				if (profiles.hasNext()) {
					filterString.append(", ");
				}
			}
		}
		
		if (query.getProfileGroupIds() != null && query.getProfileGroupIds().length > 0) {
			Iterator<Map.Entry<Long, ProfileGroup>> profileGroups = new ProfileDao(context).
					getProfileGroups(query.getProfileGroupIds()).entrySet().iterator();
			// The separator between the two parts is added only when profile names were written
			// and at least one group follows.
			if (filterString.length() > 0 && profileGroups.hasNext()) {
				filterString.append(", ");
			}
			while (profileGroups.hasNext()) {
				filterString.append(profileGroups.next().getValue().getName());
				if (profileGroups.hasNext()) {
					filterString.append(", ");
				}
			}
		}		
		
		if (query.getProfileGroupIds() == null && query.getProfileIds() == null) {
			filterString.append(r.getString(R.string.all_profiles));
		}
		
		Log.i(TAG, "DocumentQuery visualized in " + (System.currentTimeMillis()- millis) + "ms");
		return filterString.toString();
	}
}
