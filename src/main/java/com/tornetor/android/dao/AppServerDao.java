/*
 * Wraps the app server's HTTP interface: it builds GET URLs, parses the XML replies into model
 * objects, downloads logo and facsimile bytes, and posts form data. Most public methods follow one
 * path: build a URL ending in the query's credential/value appendix, call parseData, which fetches
 * through getHttpEntity, unwraps gzip and feeds the body to a SAX handler, then cast the handler's
 * parsed data to the expected type. HTTP statuses and I/O failures become AppException with an
 * AppError code, while post only logs its failures. The only shared state is the Context, which
 * handlers, file paths, preferences and strings all draw on.
 */
package com.tornetor.android.dao;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppDocumentsQuery;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProgressBarUpdater;
import com.tornetor.android.model.Source;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.thread.ServiceMessageHandler;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppServerDao {
	
	private static final String TAG = "AppServerDao";	
	
	/**
	 * Passed to handlers, FileUtils, PrefCtrl and string lookups; every public method relies on it
	 * being non-null.
	 */
	private Context context;
	
	public AppServerDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns whatever the handler's getParsedData yields, so each caller casts to the type its
	 * handler builds. A null handler still performs the request and its status check, but the body
	 * is discarded unread.
	 */
	private Object parseData(String url, AbstractHandler handler) {
		Log.i(TAG, "Accessing: " + url);
		try {
			InputStream inputStream;			
			HttpEntity entity = getHttpEntity(url);
			// The body is unzipped only when the server labels it gzip; any other encoding is
			// passed through buffered as is.
			if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().equals("gzip")) {
				inputStream = new GZIPInputStream(entity.getContent(), ISettings.XML_BUFFER_SIZE);
			} else {
				inputStream = new BufferedInputStream(entity.getContent(), ISettings.XML_BUFFER_SIZE);
			}
			if (handler == null) {
				inputStream.close();
				return null;
			}
			else {
				try {
					XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
					// Do not resolve external entities from server responses
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// The handlers match on localName, which a JVM parser fills only with namespaces on
					xr.setFeature("http://xml.org/sax/features/namespaces", true);
					xr.setContentHandler(handler);
					xr.parse(new InputSource(inputStream));					
					inputStream.close();
					return handler.getParsedData();
				} 
				catch (SAXException se) {
					inputStream.close();
					throw new AppException(AppError.PARSING_ERROR, se);
				}
			}	
		}	
		catch (AppException ae) {
			throw ae;
		}
		catch (SocketTimeoutException ste) {
			throw new AppException(AppError.SOCKET_TIMEOUT, ste);
		}
		catch (Exception ioe) {
			throw new AppException(AppError.APPSERVER_ERROR, ioe);
		}
	}
	
	/**
	 * Only a 200 response returns its entity, and the caller then owns the content stream and must
	 * close it. Every other status aborts the request before throwing, so the connection is not
	 * left holding an unread body. For example, 401 becomes WRONG_USERPASS, which verifyAccount
	 * turns into a false result.
	 */
	private HttpEntity getHttpEntity(String url) throws Exception {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Accept-Encoding", "gzip");
		HttpResponse httpResponse = HttpConnector.getInstance().execute(httpGet);				
		switch (httpResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				httpGet.abort();
				throw new AppException(AppError.WRONG_USERPASS);
			case HttpStatus.SC_NOT_FOUND:
				httpGet.abort();
				throw new AppException(AppError.NOT_FOUND_ON_SERVER);
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				httpGet.abort();
				throw new AppException(AppError.SERVICE_UNAVAILABLE);
			default:
				httpGet.abort();
				throw new AppException(AppError.APPSERVER_RESPONSE);
		}
		return httpResponse.getEntity();
	}
	
	/**
	 * Fire-and-forget form POST: a non-200 status, a timeout or any other failure is only logged
	 * and never reaches the caller.
	 */
	private void post(String url, HashMap<String, String> fields) {
		HttpPost httpPost = new HttpPost(url);		
		try {						
			// With an empty map no entity is attached and the POST goes out with an empty body.
			if (!fields.isEmpty()) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(fields.size());				
				Iterator<Entry<String, String>> it = fields.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> field = it.next();
					nameValuePairs.add(new BasicNameValuePair(field.getKey(), field.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			HttpResponse httpResponse = HttpConnector.getInstance().execute(httpPost);			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The body is consumed even though it is ignored, so the connection can be released
			// before the status is judged.
			httpResponse.getEntity().consumeContent();
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(TAG, "AppServer return status code: " + statusCode);
			} else {
				Log.i(TAG, "Data successfully posted to url: " + url);
			}
		}
		catch (SocketTimeoutException ste) {
			Log.e(TAG, "SocketTimeout - could not post to: " + url +  ". ", ste);
		}
		catch (ClientProtocolException cpe) {
			Log.e(TAG, "ClientProtocolException - could not post to: " + url +  ". ", cpe);
		}
		catch (Exception e) {
			Log.e(TAG, "Exception - could not post to: " + url +  ". ", e);
		}		
	}
	
	
	/**
	 * The DocumentHandler writes through a new DocumentDao while parsing and reports counts via
	 * DocumentResults; the log line assumes the handler always fills the three profile arrays.
	 */
	public DocumentResults retrieveNewDocuments(String ref, ArrayList<Profile> selectedProfiles, AppDocumentsQuery updateDocumentsQuery, AbstractThreadMessageHandler messageHandler) {		
		long start = System.currentTimeMillis();
		String url = buildUrlDocuments(ref, selectedProfiles, updateDocumentsQuery);		
		DocumentResults documentResults = (DocumentResults)parseData(url, new DocumentHandler(context, new DocumentDao(context), messageHandler));			
		Log.i(TAG, documentResults.getNewUnique() + " new unique, " + 
				   documentResults.getNewSimilar() + " new similar, " + 
				   documentResults.getUpdatedUnique() + " updated unique, and " +
				   documentResults.getUpdatedSimilar() + " updated similar documents retrieved and parsed in " + 				
				   (System.currentTimeMillis() - start) + "ms. " +		
				   documentResults.getNewProfiles().length + " profiles reported as new, " +
				   documentResults.getUpdatedProfiles().length + " as updated, and " +
				   documentResults.getDeactivatedProfiles().length + " as deactivated.");
		return documentResults;
	}
	
	/**
	 * A HashSet means duplicate ids collapse before the request, so the count check below compares
	 * against distinct ids.
	 */
	public Source[] retrieveNewSources(HashSet<Long> sourceIds, AppServerQuery appServerQuery, AbstractThreadMessageHandler messageHandler) {		
		long start = System.currentTimeMillis();
		String url = ISettings.APPSERVER_URL + 
						  "sources?" +
						  "sids=" + StringUtils.getCommaSeparatedString(sourceIds) + "&" +
						  appServerQuery.getValuesAsUrlAppendix();	
		Source[] newSources = (Source[]) parseData(url, new SourceHandler(context, messageHandler));
		// Fewer or more sources than requested is treated as a failed request, for example asking
		// for 3 ids and receiving 2 throws REQUESTED_SOURCES.
		if (newSources == null || newSources.length != sourceIds.size()) {
			throw new AppException(AppError.REQUESTED_SOURCES);
		}
		Log.i(TAG, newSources.length + " sources retrieved and parsed in " + 
					(System.currentTimeMillis() - start) + "ms");
		return newSources;
	}
	
	public Profile[] retrieveProfiles(AppServerQuery appServerQuery, AbstractThreadMessageHandler messageHandler) {
		return retrieveProfiles(null, appServerQuery, messageHandler);
	}
	
	/**
	 * A null or empty id array sends no pids parameter, so the request covers all monitor profiles
	 * the query's credentials can see.
	 */
	public Profile[] retrieveProfiles(long[] profileIds, AppServerQuery appServerQuery, AbstractThreadMessageHandler messageHandler) {		
		long start = System.currentTimeMillis();
		StringBuilder url = new StringBuilder();
		url.append(ISettings.APPSERVER_URL);
		url.append("profiles?type=monitor&");
		if (profileIds != null && profileIds.length > 0) {
			url.append("pids=");
			url.append(StringUtils.getCommaSeparatedString(profileIds));
			url.append("&");
		}
		url.append(appServerQuery.getValuesAsUrlAppendix());		
		Profile[] newProfiles = (Profile[]) parseData(url.toString(), new ProfileHandler(context, messageHandler));
		Log.i(TAG, newProfiles.length + " profiles retrieved and parsed in " + 
				   (System.currentTimeMillis() - start) + "ms");
		return newProfiles;
	}
	
	/**
	 * A null or empty id set returns an empty array without any network call; otherwise the reply
	 * must contain exactly one group per distinct requested id.
	 */
	public ProfileGroup[] retrieveProfileGroups(HashSet<Long> groupIds, AppServerQuery appServerQuery) {		
		ProfileGroup[] newProfileGroups = null;
		if (groupIds != null && !groupIds.isEmpty()) {
			long start = System.currentTimeMillis();
			StringBuilder url = new StringBuilder();
			url.append(ISettings.APPSERVER_URL);
			url.append("pgroups?");
			url.append("gids=");
			url.append(StringUtils.getCommaSeparatedString(groupIds));
			url.append("&");
			url.append(appServerQuery.getValuesAsUrlAppendix());
			newProfileGroups = (ProfileGroup[]) parseData(url.toString(), new ProfileGroupHandler());
			if (newProfileGroups == null || 
				newProfileGroups.length == 0 || 
				newProfileGroups.length != groupIds.size()) {
				
				throw new AppException(AppError.REQUESTED_PROFILE_GROUPS);
			}
			Log.i(TAG, newProfileGroups.length + " profile groups retrieved and parsed in " + 
					   (System.currentTimeMillis() - start) + "ms");
			
		} else {
			newProfileGroups = new ProfileGroup[0];
		}		
		return newProfileGroups;
	}
	
	
	/**
	 * The logo name is inserted into the URL as given. The finally block closes the stream on
	 * every path, including when readLogo fails partway.
	 */
	public byte[] downloadLogo(String logo, AppServerQuery appServerQuery) {
		BufferedInputStream inputStream = null;
		try {
			StringBuilder url = new StringBuilder(5);			
			url.append(ISettings.APPSERVER_URL);		
			url.append("sourcelogo?logo=");
			url.append(logo);
			url.append("&");
			url.append(appServerQuery.getValuesAsUrlAppendix());
			Log.i(TAG, "Accessing: " + url.toString());
			inputStream = new BufferedInputStream(getHttpEntity(url.toString()).getContent(), ISettings.SOURCE_LOGO_BUFFER_SIZE);
			return readLogo(inputStream);
		} 
		catch (AppException ae) {
			throw ae;
		}
		catch (SocketTimeoutException ste) {
			throw new AppException(AppError.SOCKET_TIMEOUT, ste);
		}
		catch (Exception e) {
			throw new AppException(AppError.APPSERVER_ERROR, e);
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {}
			}
		}		
	}
	
	/**
	 * Reads until end of stream, growing an in-memory buffer chunk by chunk, so the whole image is
	 * held in memory; the stream is closed here on success.
	 */
	public byte[] readLogo(BufferedInputStream inputStream) throws IOException { 
		int len;
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[ISettings.SOURCE_LOGO_BUFFER_SIZE];
		while((len = inputStream.read(buffer)) != -1) {
		   byteBuffer.write(buffer, 0, len);
		}
		inputStream.close();
		return byteBuffer.toByteArray();
	}
	
	/**
	 * Returns silently when there is nothing to fetch or the target file already exists, so an
	 * existing file acts as a cache and is never refreshed here. Types other than THUMBNAIL and
	 * PREVIEW all map to the PDF file.
	 */
	public void downloadFacsimile(Document document, 
								  AppServerQuery appServerQuery, 
								  ServiceMessageHandler messageHandler, 
								  int facsimileType) {		
		if (document == null || !document.hasFacsimile()) {
			return;
		}
		long start = System.currentTimeMillis();		
		File file;
		if (facsimileType == Facsimile.THUMBNAIL) {
			file = FileUtils.getThumbnailFile(context, document.getId());			
		} else if (facsimileType == Facsimile.PREVIEW) {
			file = FileUtils.getPreviewFile(context, document.getId());
		} else {
			file = FileUtils.getPdfFile(context, document.getId());
		}
		if (!file.exists()) {
			try {				
				String url = buildFacsimileUrl(document, facsimileType, appServerQuery);				
				Log.i(TAG, "Accessing: " + url);
				HttpEntity entity = getHttpEntity(url);
				// An empty body is turned into an exception so no zero-byte file is stored; it
				// ends up reported as APPSERVER_ERROR by the catch below.
				if (entity.getContentLength() == 0) {
					throw new FileNotFoundException("Content length set to 0");
				}
				// Bytes go to a temp file first and are only renamed into place once the copy
				// completes, so an interrupted download never leaves a partial file under the
				// final name.
				File tempFile = FileUtils.getTempFile(context);
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile);		
				// The cast binds before the division, and the step count is at least 1; for
				// example a body of 3 buffers plus 10 bytes gives 3 steps, while an unknown
				// length, reported as a negative value, gives 1.
				copyBytes(new BufferedInputStream(entity.getContent(), ISettings.FACSIMILE_BUFFER_SIZE), 
						  fileOutputStream, 						  
						  messageHandler != null ? 
								  new ProgressBarUpdater(messageHandler, 
									  					 context.getString(R.string.fetching_facsimile), 
									  					 Math.max(1, (int)entity.getContentLength() /ISettings.FACSIMILE_BUFFER_SIZE)) : null);
				if (tempFile.renameTo(file)) {
					// The modification time is reset to now after the rename; a failure here is
					// only logged.
					if (!file.setLastModified(System.currentTimeMillis())) {
						Log.w(TAG, "Failed setting lastModified on file:" + file.getName());
					}
				} else {
					throw new AppException(AppError.ERROR_RENAMING_TEMP_FILE);
				}
				Log.i(TAG, file.getAbsolutePath() + " downloaded and stored (" + (entity.getContentLength() / 1024) + "kb) in " + 
							(System.currentTimeMillis() - start) + "ms");
			} 
			catch (Exception e) {
				// Any failure removes the target file before the error is classified.
				if (!file.delete()) {
					Log.w(TAG, "Failed deleting file:" + file.getName());
				}								
				if (e instanceof AppException) {
					// A missing facsimile is not an error to the caller: it is logged and the
					// method returns normally with no file written.
					if (((AppException)e).getError().equals(AppError.NOT_FOUND_ON_SERVER)) {
						Log.w(TAG, "Facsimile type " + Facsimile.getType(facsimileType) + " not found on server!");
					} else {
						throw (AppException)e;
					}
				}
				else if (e instanceof SocketTimeoutException) {
					throw new AppException(AppError.SOCKET_TIMEOUT, e);					
				}
				else {
					throw new AppException(AppError.APPSERVER_ERROR, e);
				}				
			}
		}
	}
	
	/**
	 * Progress is counted in whole buffer-sized steps: once the running total exceeds one buffer,
	 * one step is reported and one buffer's worth is subtracted, so short reads accumulate across
	 * iterations. Any remainder left after the loop counts as one final step.
	 */
	private void copyBytes(BufferedInputStream inputStream, OutputStream outputStream, ProgressBarUpdater progressUpdater) throws IOException {
		int len;
		int totalBytesRead = 0;
		byte[] buffer = new byte[ISettings.FACSIMILE_BUFFER_SIZE];
		try {
			while((len = inputStream.read(buffer)) != -1) {
			   outputStream.write(buffer, 0, len);
			   totalBytesRead += len;		   
			   // One progress step per 8192 bytes copied
			   if (progressUpdater != null) {
				   // With buffer size B, reads of B/2 bytes each report a step on every third
				   // read, when the total reaches 3B/2, leaving B/2 carried over.
				   if (totalBytesRead > ISettings.FACSIMILE_BUFFER_SIZE) {
					   progressUpdater.update();
					   totalBytesRead -= ISettings.FACSIMILE_BUFFER_SIZE;
				   }		   
			   }			
			}
			if (progressUpdater != null) {
				if (totalBytesRead > 0) {
					progressUpdater.update();
				}
			}
		} finally {
			// Both streams are closed also when the copy fails partway
			outputStream.close();
			inputStream.close();
		}
	}
	
	/**
	 * Produces the URL without fetching it. The facsimile type is sent as its Facsimile.getType
	 * name, not as the int constant.
	 */
	public String buildFacsimileUrl(Document document, int facsimileType, AppServerQuery appServerQuery) {		
		// A WEB source has no PDF, so a PDF is refused before any URL is built.
		if (document.getSource().getMediaType().equals(MediaType.WEB) &&
			facsimileType == Facsimile.PDF) {
			throw new IllegalArgumentException("Document has media type WEB, and PDF is requested");
		}
		StringBuilder url = new StringBuilder();
		url.append(ISettings.APPSERVER_URL);					
		url.append("facsimile?ref=");
		url.append(document.getFacsimileReference());
		url.append("&type=");
		url.append(Facsimile.getType(facsimileType));
		url.append("&");
		url.append(appServerQuery.getValuesAsUrlAppendix());		
		return url.toString();
	}
	
	
	/**
	 * ref must not be null: an empty ref means a first request, sent with a fixed document limit
	 * instead of a ref.
	 */
	private String buildUrlDocuments(String ref, ArrayList<Profile> selectedProfiles, AppDocumentsQuery appServerQuery) {			
		StringBuilder url = new StringBuilder();
		url.append(ISettings.APPSERVER_URL);						
		url.append("retrievenew?type=monitor&");
		url.append("incpdfsize=true&");						
		if (ref.length() != 0) {
			url.append("ref=");							
			url.append(ref);
			url.append("&");
		} 
		else {					
			url.append("limit=");
			url.append(ISettings.LIMIT_DOCS_FIRST_REQUEST);
			url.append("&");
		}				
		// The profile list is sent only when non-empty; otherwise no pids parameter is added.
		if (selectedProfiles != null && selectedProfiles.size() > 0) {
			url.append("pids=");
			url.append(StringUtils.getCommaSeparatedString(selectedProfiles));
			url.append("&");
		}
		// The delivery id is added only when auto update is on and a nonzero id is stored, since
		// both are read from preferences at URL build time.
		if (PrefCtrl.isAutoUpdateEnabled(context) && PrefCtrl.getDeliveryId(context) != 0) {
			url.append("did=");
			url.append(PrefCtrl.getDeliveryId(context));
			url.append("&");
		}
		url.append(appServerQuery.getValuesAsUrlAppendix(true));
		return url.toString();						
	}	
	
	/**
	 * Returns false only for a rejected username or password; every other failure, such as a
	 * timeout, propagates as AppException. The parsed role is used only in the log line.
	 */
	public boolean verifyAccount(AppServerQuery appServerQuery) {
		long start = System.currentTimeMillis();
		boolean verified = false;
		String url = ISettings.APPSERVER_URL + "account?" + appServerQuery.getValuesAsUrlAppendix();
		try {
			String role = (String)parseData(url, new AccountHandler());		
			Log.i(TAG, "Account " + appServerQuery.getUsername() + " (" + role + ") verified in " + (System.currentTimeMillis() - start) + "ms");		
			verified = true;
		} 
		catch (AppException ae) {
			if (ae.getError().equals(AppError.WRONG_USERPASS)) {
				Log.w(TAG, "AppServer returned wrong username or password (" + appServerQuery.getUsername() + ")");
				verified = false;
			} else {
				throw ae;
			}
		} 	
		return verified;
	}	
	
	/**
	 * The query's post values are added after the stacktrace, so a query field of the same name
	 * would replace it.
	 */
	public void postStacktrace(AppServerQuery appServerQuery, String formattedStacktrace) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("stacktrace", formattedStacktrace);
		fields.putAll(appServerQuery.getValuesForPost());
		String url = ISettings.APPSERVER_URL + "newstacktrace";
		post(url, fields);
	}
	
	/**
	 * Returns the delivery id parsed from the server reply; an empty result from the handler would
	 * fail at the unboxing cast rather than return 0.
	 */
	public long createUpdateDelivery(AppServerQuery appServerQuery, 
									 long deliveryId,
			  				  		 String registrationId,
									 ArrayList<Profile> profiles,
									 int hrFrom, 
									 int hrTo,
									 String ref) {
		
		long start = System.currentTimeMillis();
		String url = buildCreateUpdateDeliveryUrl(appServerQuery, 
												  deliveryId, 
												  registrationId, 
										 		  profiles, 
										 		  hrFrom, 
										 		  hrTo, 
										 		  ref);		
		long id = (Long)parseData(url, new DeliveryHandler());
		Log.i(TAG, "Delivery created or updated in " + (System.currentTimeMillis() - start) + "ms. ");		
		return id;
	}
	
	/**
	 * A zero deliveryId leaves out the id parameter, which is appended last with its own leading
	 * separator because the appendix ends the other parameters. A non-empty ref is added the same
	 * way as in buildUrlDocuments.
	 */
	private String buildCreateUpdateDeliveryUrl(AppServerQuery appServerQuery, 
												long deliveryId, 
			 									String registrationId,											
												ArrayList<Profile> profiles,
												int hrFrom, 
												int hrTo,
												String ref) {
		StringBuilder url = new StringBuilder();
		url.append(ISettings.APPSERVER_URL);
		url.append("setupdelivery?os=android&pids=");
		url.append(StringUtils.getCommaSeparatedString(profiles));
		url.append("&hrfrom=");
		url.append(String.valueOf(hrFrom));
		url.append("&hrto=");
		url.append(String.valueOf(hrTo));
		url.append("&regdevice=");
		url.append(registrationId);
		url.append("&");
		if (ref.length() != 0) {
			url.append("ref=");
			url.append(ref);
			url.append("&");
		}
		url.append(appServerQuery.getValuesAsUrlAppendix());
		if (deliveryId != 0) {
			url.append("&id=");
			url.append(deliveryId);
		}
		return url.toString();
	}
	
	/**
	 * Passing a null handler means only the HTTP status matters: a non-200 reply still throws
	 * through getHttpEntity, but the body is never parsed.
	 */
	public void stopDelivery(AppServerQuery appServerQuery, long deliveryId) {
		long start = System.currentTimeMillis();
		StringBuilder url = new StringBuilder();
		url.append(ISettings.APPSERVER_URL);
		url.append("stopdelivery?id=");
		url.append(deliveryId);	
		url.append("&");
		url.append(appServerQuery.getValuesAsUrlAppendix());
		parseData(url.toString(), null);
		Log.i(TAG, "Delivery stopped in " + (System.currentTimeMillis() - start) + "ms. ");
		return;
	}
	
}
