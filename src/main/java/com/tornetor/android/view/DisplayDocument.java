/*
 * Shows one document in a list screen: the document body is rendered as HTML in a WebView header,
 * and its child documents fill the list below it. On create or a new intent, prepareView reads the
 * document id from the intent extras, loads the document, and rebuilds the adapter, the click
 * listener and the HTML. The shared handler takes messages from the list adapter, the status bar
 * and the synchronizer service, and acts on them on the UI thread. A child opened unread, and the
 * delayed mark-as-read thread, both lead to a later list requery, so read state shown in the list
 * catches up.
 */
package com.tornetor.android.view;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.exception.TopExceptionHandler;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.CustomStatusBar;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.util.ActionIconCreator;
import com.tornetor.android.util.DocumentWebViewBuilder;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.util.SynchronizerClientMessenger;
import com.tornetor.android.util.ViewUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Purpose: Display a document
 *
 */
public class DisplayDocument extends ListActivity {
	private static final String TAG = "DisplayDocument";	
	private static final String UTF8 = "utf-8";
	private static final String TEXT_HTML = "text/html";
	public static final int MENU_ITEM_VIEW_LIST = Menu.FIRST;
	public static final int MENU_ITEM_MARK_HITS = Menu.FIRST + 1;
	public static final int MENU_ITEM_SHARE = Menu.FIRST + 2;
	private ListDocumentAdapter listDocumentAdapter;
	private WebView docWebView;
	private SummaryCursor childrenCursor;
	private Document document;
	private Long refreshMs;
	private CustomStatusBar statusBar;
	private SynchronizerClientMessenger syncClientMsg;
	private View.OnClickListener defaultListener;
	
    /**
     * Runs on the main thread and handles each message id itself. Ids it does not know fall to the
     * default branch, which passes them on to both the status bar and the synchronizer client.
     */
    public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
		    case MsgBuilder.MSG_DISMISS_DIALOG: {
		    	// arg1 carries the id of the managed dialog to close.
		    	dismissDialog(msg.arg1);
		    	break;
			}
		    case MsgBuilder.MSG_UPDATE_LIST:
		    case MsgBuilder.MSG_SYSTEM_UPDATE_LIST:
		    	listDocumentAdapter.requery();
		    	break;
		    case MsgBuilder.MSG_FINISH_ALL_ACTIVITIES:
		    	finish();
		    	break;
		    case MsgBuilder.MSG_DOWNLOAD_PDF_COMPLETE:
		        // A finished download may belong to another document, so the PDF is opened only
		        // when the id in the message matches the one on screen.
		        if (msg.getData().getString(IKeys.DOCUMENT_ID).equals(document.getId())) {
		            displayPdf();
		        }
			    break;
		    case MsgBuilder.MSG_DISPLAY_DOCUMENT:
		        Bundle b = msg.getData();
		        handleDisplayDocument(b.getString(IKeys.ID), b.getBoolean(IKeys.MARKED_AS_READ));
		        break;
		    case MsgBuilder.MSG_DISPLAY_PDF: {
			    displayPdf();
                break;
            }
	        // Opens the document's own URL in whatever app handles ACTION_VIEW for it.
	        case MsgBuilder.MSG_DISPLAY_WEBPAGE: {
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(document.getUrl()));
	            startActivity(i);
	            break;
	        }
		    default: {
			    statusBar.handleMessage(msg);
			    syncClientMsg.handleMessage(msg);
			    break;
		    }
	      }
	  }
	};

    /**
     * Page scripts reach this object as "callback", registered in setupWebSettings. Both methods
     * forward to the same media-type listener, and do nothing when prepareView found no listener
     * for the document's media type.
     */
    final class JavascriptInterface {
        public void clickOnFacsimile() {
            if (defaultListener != null) {
                defaultListener.onClick(getCurrentFocus());
            }
        }
        
        public void clickOnExternalLink() {
            if (defaultListener != null) {
                defaultListener.onClick(getCurrentFocus());
            }
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed on every create, so the most recent activity's handler is the one in force.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(getApplicationContext()));
        syncClientMsg = SynchronizerClientMessenger.getInstance(handler, getApplicationContext(), getClass().getName());

        setContentView(R.layout.document);
        // The WebView is a non-selectable list header, so the document text scrolls together with
        // the child list under it.
        docWebView = new WebView(getApplicationContext());
        getListView().addHeaderView(docWebView, null, false);
        
        statusBar = CustomStatusBar.prepareStatusBar(this, getIntent(), handler);
        
        // Settings and the script bridge are set before prepareView loads the HTML, so the page
        // can call them from its first load.
        setupWebSettings();
        prepareView(getDocId());
    }
	
	@SuppressWarnings("deprecation")
    private void setupWebSettings() {
	    
	    WebSettings webSettings = docWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(false);
        // Exposes the bridge under the name "callback", which lets page script call
        // callback.clickOnFacsimile().
        docWebView.addJavascriptInterface(new JavascriptInterface(), "callback");
        // hide the built-in zoom buttons
        View zoom = docWebView.getZoomControls();
        if (zoom != null) {
            zoom.setVisibility(View.GONE);
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent first makes getDocId read the new document id rather than the one
        // from the first launch.
        setIntent(intent);
        prepareView(getDocId());
    }
    
    private void prepareView(String docId) {
      // A missing or empty id closes the screen, because there is nothing to show.
      if (docId == null) {
        finish();
        return;
      }   
      
      // Clears any pending refresh from a child opened for the previous document.
      refreshMs = null;
      
      fetchUpdatedDocument(docId);
      if (document != null) {        	
          if (childrenCursor != null) {
              // The old cursor is closed before a new one replaces it, so rebuilding on a new
              // intent does not leave it open.
              childrenCursor.close();
          }
          
          childrenCursor = document.getChildren();              
          listDocumentAdapter = new ListDocumentAdapter(this.getApplicationContext(), childrenCursor, handler);
          setListAdapter(listDocumentAdapter);
          
          defaultListener = createDefaultOnClickListener(document, handler);

          ViewUtils.setupListView(getListView(), this, document.getNumberOfChildren() > 0);
          // The asset base URL lets relative scripts and images in the generated HTML resolve from
          // the app's asset folder.
          docWebView.loadDataWithBaseURL("file:///android_asset/", DocumentWebViewBuilder.createHtml(document, defaultListener, this).toString(), TEXT_HTML, UTF8, null);
          if (!document.isRead()) {
              markDocAsRead();
          }
      }
    }
    
    /**
     * Chooses the click action from the source's media type: WEB, BLOG, PRINT (the PDF listener)
     * or BROADCAST. Any other type returns null, and then the script bridge does nothing.
     */
    private View.OnClickListener createDefaultOnClickListener(Document document, Handler handler) {
        MediaType mediaType = document.getSource().getMediaType();
        
        View.OnClickListener onClickListener = null;
        
        if (mediaType.equals(MediaType.WEB)) {
        	onClickListener = ActionIconCreator.createOnClickListenerWeb(handler, document);
        } else if (mediaType.equals(MediaType.BLOG)) {
        	onClickListener = ActionIconCreator.createOnClickListenerBlog(handler, document);
        } else if (mediaType.equals(MediaType.PRINT)) {
            onClickListener = ActionIconCreator.createOnClickListenerPdf(handler, document);
        } else if (mediaType.equals(MediaType.BROADCAST)) {
        	onClickListener = ActionIconCreator.createOnClickListenerForBroadcast(handler, document);
        }
        
        return onClickListener;
    }
    
    /**
     * Sets the document field to null when the id is unknown, and shows a short toast. An
     * AppException shows its message resource and closes the activity.
     */
    private void fetchUpdatedDocument(String docId) {
        try {
            DocumentController documentController = new DocumentController(this);
        	
	        document = documentController.getDocument(docId, true, true, true);
            if (document == null) {  
                Toast.makeText(this, R.string.error_document_not_found, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Document not found: " + docId);
            }
        } catch (AppException ae) {
            Log.e(TAG, ae.getError().getText() + " - " + getResources().getString(ae.getError().getRefId()), ae);
            Toast.makeText(this, ae.getError().getRefId(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

	@Override
    protected void onResume() {
        super.onResume();
        
        if (listDocumentAdapter != null) {
            listDocumentAdapter.onResume();
        }
        // refreshMs is set only when an unread child was opened. Take D as MARK_DOC_READ_DELAY and
        // t as that open time. Resuming at t+2D means the child is already marked, so the list
        // requeries now. Resuming at t+D/2 means the requery waits D on a background thread.
        // Either way the field is cleared, so the refresh runs once.
        if (refreshMs != null) {
            if (refreshMs < System.currentTimeMillis() - ISettings.MARK_DOC_READ_DELAY) {
                listDocumentAdapter.requery();
            } else if (refreshMs > System.currentTimeMillis() - ISettings.MARK_DOC_READ_DELAY) {
                // Let requery happen slightly after
                new Thread(new Runnable() {
                    @Override
                	public void run() {
                        try {
                            Thread.sleep(ISettings.MARK_DOC_READ_DELAY);
                        } catch (Exception e) {
                            Log.w(TAG, "Tread.sleep() threw exception", e);
                        }
                        // The background thread cannot touch the list itself, so it posts
                        // MSG_UPDATE_LIST to the handler on the main thread.
                        handler.sendEmptyMessage(MsgBuilder.MSG_UPDATE_LIST);
                	}
                }).start();
            }
            refreshMs = null;
        }
        // Tells the synchronizer service this screen is in the foreground; onPause sends the same
        // message with false.
        syncClientMsg.send(MsgBuilder.createUpdateClient(getClass().getName(), true));
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (listDocumentAdapter != null) {
    	    listDocumentAdapter.onPause();
    	}
    	
    	syncClientMsg.send(MsgBuilder.createUpdateClient(getClass().getName(), false));
    }
    
    private String getDocId() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.e(TAG, "Extras not found - exiting");
            return null;
        }
        
        String documentId = extras.getString(IKeys.DOCUMENT_ID);
        
        if (documentId == null || documentId.length() == 0) {
        	Log.e(TAG, "Document ID not found - exiting");
        	return null;
        }
        
       return documentId; 
    }
    
    /**
     * The thread delays executing 100ms before the document is marked as read.
     */
    private void markDocAsRead() {
        // Runs at minimum priority. The id is taken now, so a document shown meanwhile is not the
        // one marked.
        final String docId = document.getId();
        Thread markRead = new Thread(new Runnable() {
        	public void run() {
                try {
                    Thread.sleep(ISettings.MARK_DOC_READ_DELAY);
                } catch (Exception e) {
                    Log.w(TAG, "Tread.sleep() threw exception", e);
                }
                DocumentController documentController = new DocumentController(getApplicationContext());
                // Runs on the background thread after the delay. It uses the application context
                // and the captured id, so it does not depend on which document is on screen by
                // then.
                documentController.markAsRead(new DocumentQuery(docId));
        		Log.i(TAG, "Document " + docId + " marked as read");
        		// Sent through the service rather than the local handler, so other open screens
        		// get the update too.
        		syncClientMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_UPDATE_LIST));
        	}    	
        });
        markRead.setPriority(Thread.MIN_PRIORITY);
        markRead.start();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_ITEM_VIEW_LIST, 0, R.string.all_hits).setIcon(R.drawable.ic_menu_list);
		// The title shows the action the next tap will take: hide when marking is on, mark when it
		// is off.
		menu.add(0, MENU_ITEM_MARK_HITS, 0, PrefCtrl.isMarkHits(this) ? R.string.hide_hit_marking : R.string.mark_hits)
            .setIcon(R.drawable.ic_menu_mark);
		menu.add(0, MENU_ITEM_SHARE, 0, R.string.share_article).setIcon(R.drawable.ic_menu_share);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Context context = this.getApplicationContext();
		
		switch (item.getItemId()) {
		case MENU_ITEM_VIEW_LIST:
			// The document screen closes before the list opens, so back navigation does not return
			// to it.
			finish();
			startActivity(IntentCreator.createListDocuments(context, false));
			break;
		case MENU_ITEM_MARK_HITS:
			// The title is flipped from the old value before the preference is written. Example:
			// marking on gives the title mark_hits and writes false.
			item.setTitle(PrefCtrl.isMarkHits(context) ? R.string.mark_hits : R.string.hide_hit_marking);
			PrefCtrl.writeMarkHits(!PrefCtrl.isMarkHits(context), context);
			// Asks the page script to switch highlighting in place, without reloading the HTML.
			docWebView.loadUrl("javascript:toggleHighlight()");
			break;
		case MENU_ITEM_SHARE:
            this.showDialog(DialogFactory.DIALOG_USER_SHARE_DOCUMENT);
			break;
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	private void handleDisplayDocument(String documentId, boolean markedAsRead) {
        // Opens the child in a new DisplayDocument and passes on the status bar's progress state
        // as a bundle.
        startActivity(IntentCreator.createDisplayDocument(this.getApplicationContext(), documentId, statusBar.getProgressBox().toBundle()));
        if (!markedAsRead) {
            // Store the time so onResume can decide how to refresh the list.
            refreshMs = System.currentTimeMillis();
        }
	}
	
	/**
	 * Picks one of three routes. With a PDF viewer and a local file, it opens the file. With a
	 * viewer but no file, it asks the service to download it, and MSG_DOWNLOAD_PDF_COMPLETE calls
	 * back here. With no viewer, it opens the online facsimile through ISettings.GOOGLE_DOCS_URL.
	 */
	private void displayPdf() {
	    Context context = getApplicationContext();
        
	    Intent searchIntent = new Intent(Intent.ACTION_VIEW);
	    searchIntent.setType("application/pdf");
	    // Asks the package manager whether any installed activity accepts ACTION_VIEW for the PDF
	    // type.
	    boolean hasPdfViewer = !context.getPackageManager().queryIntentActivities(searchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        
	    try {
            if (hasPdfViewer) {
                File pdfFile = FileUtils.getPdfFile(context, document.getId());
                if (!pdfFile.exists()) {
                    Log.i(TAG, "PDF facsimile for document " + document.getId() + " not found. Requesting to download.");
                    syncClientMsg.send(MsgBuilder.createDownloadMessage(MsgBuilder.MSG_DOWNLOAD_PDF, document.getId())); 
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(pdfFile);
                    i.setDataAndType(uri, "application/pdf");
                    Log.i(TAG, "Sending intent to display PDF " + uri.getPath());
                    // Leaves no history entry for the viewer, clears activities above it and
                    // resets its task, so leaving the PDF returns to this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                }
            } else {
	        
	            DocumentController documentController = new DocumentController(context);
                String url = documentController.buildFacsimileUrl(document, Facsimile.PDF);
                try {
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Could not decode URL from UTF-8", e);
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(ISettings.GOOGLE_DOCS_URL + url));
	            startActivity(i);	            	            
	        }
        } catch (Exception e) {
            // An AppException supplies its own message resource; any other failure shows
            // AppError.UNKNOWN.
            int errId;
            if (e instanceof AppException) {
                AppException ae =  ((AppException) e);
                Log.e(TAG, ae.getError().getText() + " - " + context.getResources().getString(ae.getError().getRefId()), ae);
                errId = ae.getError().getRefId();
            } else {
                Log.e(TAG, e.getMessage(), e);
                errId = AppError.UNKNOWN.getRefId();
            }
            Toast.makeText(context, errId, Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
    	case DialogFactory.DIALOG_USER_SHARE_DOCUMENT:
            // Built from the document held at that moment, once the share menu item asks for it.
            dialog = DialogFactory.createShareDocumentDialog(this, document);
            break;
        default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (listDocumentAdapter != null) {
	        // Closes the adapter so its cursor is released.
	        listDocumentAdapter.close();
	    }
	    syncClientMsg.unbindFromService();    
	    // Keeps the WebView's last zoom scale in preferences after the service connection is
	    // dropped.
	    PrefCtrl.writePinchZoomScale(docWebView.getScale(), this);        
	}
}
