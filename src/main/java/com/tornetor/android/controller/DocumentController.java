/*
 * Acts as the front for document work. It fetches new or backlog documents from the server, reads
 * summaries and full documents from local storage, and changes read state. It also handles
 * facsimiles and deletion. Every method creates its own DocumentManager. Calls that reach the
 * server build their query from stored credentials through AbstractController, so missing
 * credentials throw AppException before the manager runs.
 */
package com.tornetor.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;

import com.tornetor.android.dao.DocumentResults;
import com.tornetor.android.manager.DocumentManager;
import com.tornetor.android.manager.ProfileManager;
import com.tornetor.android.manager.SourceManager;
import com.tornetor.android.model.AppDocumentsQuery;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.SingleDocumentQuery;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.thread.ServiceMessageHandler;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.SummaryCursor;

import java.util.ArrayList;

/**
 * This controller reponsible for business logic regarding Documents.
 */
public class DocumentController extends AbstractController {

    public DocumentController(Context context) {
        super(context);
    }

    /**
     * Starts from the stored check reference and saves the reference in the results, so the next
     * call continues from there. The save happens only after retrieval returns, so a thrown
     * exception leaves the old reference in place.
     */
    public DocumentResults retrieveNewDocuments(AbstractThreadMessageHandler messageHandler) {

        String checkRef = PrefCtrl.getCheckRef(context);
        ArrayList<Profile> profiles = new ProfileController(context).getSelectedProfiles();

        DocumentResults documentResults = retrieveNewDocuments(messageHandler, checkRef, profiles);

        PrefCtrl.writeCheckRef(documentResults.getRef(), context);
        return documentResults;
    }

    /**
     * Passes an empty reference and never writes one back, so a backlog fetch leaves the stored
     * check reference unchanged.
     */
    public DocumentResults retrieveBacklogDocuments(AbstractThreadMessageHandler messageHandler,
            ArrayList<Profile> profiles) {
        return retrieveNewDocuments(messageHandler, "", profiles);
    }

    private DocumentResults retrieveNewDocuments(AbstractThreadMessageHandler messageHandler, String ref,
            ArrayList<Profile> profiles) {

        AppDocumentsQuery updateDocumentsQuery = createUpdateDocumentsQuery();
        DocumentManager documentManager = new DocumentManager(context);
        return documentManager.retrieveNewDocuments(ref, profiles, updateDocumentsQuery,
                messageHandler);
    }

    /**
     * When the cursor holds more than MAX_DOCUMENTS_IN_DB rows and a handler is given,
     * limitDocuments is asked to trim the store. With a null handler no trimming is asked for. The
     * cursor is returned open.
     */
    public SummaryCursor getSummaries(DocumentQuery query, Handler handler) {

        DocumentManager documentManager = new DocumentManager(context);

        SummaryCursor sc = documentManager.getSummaries(query);

        if (sc.getCount() > ISettings.MAX_DOCUMENTS_IN_DB && handler != null) {
            documentManager.limitDocuments(handler);
        }
        return sc;
    }

    public DocumentSummary getSummary(String docId) {

        DocumentQuery query = new DocumentQuery();
        // The query is restricted to the one ID and only the first row is read. An ID with no
        // stored row gives null.
        query.setDocumentIds(new String[] { docId });
        SummaryCursor sc = getSummaries(query, null);
        Cursor c = sc.getCursor();
        DocumentSummary summary = c.moveToFirst() ? SummaryCursor.getSummary(c) : null;
        sc.close();
        return summary;
    }

    /**
     * Reads only unread summaries and never triggers trimming, since it bypasses getSummaries.
     */
    public SummaryCursor getUnreadSummaries() {
        DocumentManager documentManager = new DocumentManager(context);

        DocumentQuery dq = new DocumentQuery();
        dq.setOnlyUnread(true);

        return documentManager.getSummaries(dq);
    }

    /**
     * The three flags choose which related data the query loads along with the document.
     */
    public Document getDocument(String docId, boolean fetchChildren, boolean fetchFacsimileImage, boolean fetchSourceLogo) {

        SingleDocumentQuery query = new SingleDocumentQuery(docId);
        query.setFetchChildren(fetchChildren);
        query.setFetchFacsimileImage(fetchFacsimileImage);
        query.setFetchSourceLogo(fetchSourceLogo);

        DocumentManager documentManager = new DocumentManager(context);

        return documentManager.getDocument(query);
    }

    /**
     * Both read-state methods call updateRead for the documents matched by the query, with false
     * here and true in markAsRead.
     */
    public void markAsUnread(DocumentQuery query) {
        new DocumentManager(context).updateRead(query, false);
    }

    public void markAsRead(DocumentQuery query) {
        new DocumentManager(context).updateRead(query, true);
    }

    /**
     * Stored credentials are required; progress and results go to the given message handler.
     */
    public void downloadFacsimile(Document document, int facsimileType, ServiceMessageHandler messageHandler) {

        AppServerQuery appServerQuery = createAppServerQuery();
        DocumentManager documentManager = new DocumentManager(context);
        documentManager.downloadFacsimile(document, facsimileType, appServerQuery, messageHandler);
    }

    public String buildFacsimileUrl(Document document, int facsimileType) {

        AppServerQuery appServerQuery = createAppServerQuery();
        DocumentManager documentManager = new DocumentManager(context);
        return documentManager.buildFacsimileUrl(document, facsimileType, appServerQuery);
    }

    /**
     * A DocumentQuery with no criteria set is passed for deletion. Profiles, sources and facsimile
     * files are then removed in that order.
     */
    public void deleteAllDocuments() {

        DocumentManager documentManager = new DocumentManager(context);
        documentManager.deleteDocuments(new DocumentQuery());

        ProfileManager profileManager = new ProfileManager(context);
        profileManager.deleteAllProfiles();

        SourceManager sourceManager = new SourceManager(context);
        sourceManager.deleteAllSources();

        FileUtils.deleteAllFacsimile(context);
    }

    public void deleteDocumentsToProfiles(long[] profileIds) {

        // An empty array returns before any query is built or any deletion is asked for.
        if (profileIds.length == 0)
            return;

        DocumentQuery documentQuery = new DocumentQuery();
        documentQuery.setProfileIds(profileIds);
        DocumentManager manager = new DocumentManager(context);
        manager.deleteDocuments(documentQuery);
    }

    /**
     * Builds a text form of the query using the given resources.
     */
    public String visualize(DocumentQuery query, Resources r) {
        return new DocumentManager(context).visualize(query, r);
    }

}
