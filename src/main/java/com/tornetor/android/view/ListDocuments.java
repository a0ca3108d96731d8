/*
 * Shows a list of document summaries drawn from a SummaryCursor built for a DocumentQuery. The
 * user can narrow the list to one profile or profile group, reset it, mark documents read, and
 * start or stop a synchronization. Most events flow through the handler: the adapter, status bar,
 * dialogs and synchronizer messenger post messages to it, and codes without a case of their own go
 * to the status bar and then to the messenger. currentQuery is the shared state that requery, the
 * drilldown paths, the menu checks and MarkAllAsRead read or reset. onCreate builds the adapter
 * and status bar that the later lifecycle and menu callbacks use.
 */
package com.tornetor.android.view;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.dialog.DrilldownDialog;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.exception.TopExceptionHandler;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.CustomStatusBar;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.SynchronizeQuery;
import com.tornetor.android.util.DocumentUtils;
import com.tornetor.android.util.IntentCreator;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.NotificationUtils;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.util.SynchronizerClientMessenger;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.util.ViewUtils;

public class ListDocuments extends ListActivity {
  private static final String TAG = "ListDocuments";

  /**
   * Item ids are consecutive from Menu.FIRST and are matched both when an item is selected and
   * when the menu is prepared.
   */
  private static final int MENU_ITEM_EXIT = Menu.FIRST;
  private static final int MENU_ITEM_SETTINGS = Menu.FIRST+1;
  private static final int MENU_ITEM_MARK_AS_READ = Menu.FIRST+2;
  private static final int MENU_ITEM_SYNC_NOW = Menu.FIRST+3;

  /**
   * The filter behind the visible list. It gets an empty mother at creation and after every reset,
   * while the unread check and mark-all work on copies with mother set to null.
   */
  private DocumentQuery currentQuery;
  private ListDocumentAdapter listDocumentAdapter;
  private CustomStatusBar statusBar;
  /**
   * Set by onResume and onPause. It decides whether new-item counts show as a toast or become a
   * system notification.
   */
  private boolean activityVisible;

  private SynchronizerClientMessenger syncClientMsg;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The default handler is process-wide and static, so it covers every thread that lacks its own
    // handler, and it is installed again on each creation.
    Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(getApplicationContext()));

    // init synchronizer client messenger
    this.syncClientMsg = SynchronizerClientMessenger.getInstance(handler, getApplicationContext(), this.getClass().getName());

    // The view has to exist before firstTimeSetup runs. The login request that setup may post is
    // only queued, so it runs after onCreate returns.
    prepareView();
    firstTimeSetup();
    // remove the notification
    handler.sendEmptyMessage(MsgBuilder.MSG_REMOVE_NOTIFICATIONS);
  }

  @SuppressWarnings("null")
  private void firstTimeSetup() {
    int setupLevel = PrefCtrl.getSetupLevel(getApplicationContext());
    // A level below the mandatory mark opens the login screen, and exactly the mandatory level is
    // promoted to SETUP_DONE. Higher levels change nothing.
    if (setupLevel < PrefCtrl.MANDATORY_SETUP_LEVEL_DONE) {
      handler.sendMessage(MsgBuilder.createDisplayActivity(DisplayLogin.class));
    } else if (setupLevel == PrefCtrl.MANDATORY_SETUP_LEVEL_DONE){
      PrefCtrl.writeSetupLevel(PrefCtrl.SETUP_DONE, getApplicationContext());
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent lets getIntent return the new extras instead of the ones the activity
    // was first started with.
    setIntent(intent);
    Bundle extras = getIntent().getExtras();
    // Only a RESET_QUERY extra set to true clears the drilldown. An intent without extras keeps
    // the current filter.
    if (extras != null && extras.getBoolean(IKeys.RESET_QUERY)) {
      handleDrillback();
    }
  }

  /**
   *  Prepare and initialise the view
   */
  @SuppressWarnings("null")
  private void prepareView() {
    Context context = getApplicationContext();
    setContentView(R.layout.list_documents);
    try {
      // Add a ListAdapter to the Listview
      currentQuery = new DocumentQuery();
      currentQuery.setMother("");
      SummaryCursor sc = new DocumentController(context).getSummaries(currentQuery, handler);
      listDocumentAdapter = new ListDocumentAdapter(context, sc, handler);
      this.setListAdapter(listDocumentAdapter);
    } catch(AppException ae) {
      Log.e(TAG, ae.getError().getText() + " - " + getResources().getString(ae.getError().getRefId()), ae);
      Toast.makeText(this, ae.getError().getRefId(), Toast.LENGTH_SHORT).show();
    }
    // initialize the status bar from the layout
    this.statusBar = CustomStatusBar.prepareStatusBar(this, null, handler);
    // The navigator text is a readable form of currentQuery, and requery refreshes it in the same
    // way after each filter change.
    this.statusBar.getNavigatorBox().setNavigatorText(new DocumentController(context).visualize(currentQuery, getResources()));
    // configure the list view of the document summary objects
    configureListView(getListView());
  }

  private void configureListView(ListView listView) {
    ViewUtils.setupListView(listView, this, true);
    listView.setSmoothScrollbarEnabled(true);
    listView.setFastScrollEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Items are added after the superclass builds its part, and the superclass result decides
    // whether the menu is shown.
    boolean response = super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, MENU_ITEM_EXIT, Menu.NONE, R.string.exit)
      .setIcon(R.drawable.ic_menu_close_clear_cancel);
    menu.add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, R.string.settings)
      .setIcon(R.drawable.ic_menu_preferences);
    menu.add(Menu.NONE, MENU_ITEM_MARK_AS_READ, Menu.NONE, R.string.mark_all_as_read)
      .setIcon(R.drawable.ic_menu_agenda);
    menu.add(Menu.NONE, MENU_ITEM_SYNC_NOW, Menu.NONE, R.string.sync_now)
      .setIcon(R.drawable.ic_menu_refresh);
    return response;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // It stays true for the four known ids and becomes false only in the default branch, which
    // leaves unknown items to the framework.
    boolean result = true;
    Intent intent;
    switch (item.getItemId()) {
      case MENU_ITEM_EXIT:
        finish();
        break;
      case MENU_ITEM_SETTINGS:
        intent = new Intent(this, DisplaySettings.class);
        // The current progress state is passed along so the settings screen can show it.
        intent.putExtra(IKeys.CUSTOM_STATUS_BAR, statusBar.getProgressBox().toBundle());
        startActivity(intent);
        break;
      case MENU_ITEM_MARK_AS_READ:
        new MarkAllAsRead().execute();
        break;
      case MENU_ITEM_SYNC_NOW:
        // The title is the only sync-state signal here. onPrepareOptionsMenu sets it to stop_sync
        // while the progress box is in progress, so any title other than sync_now means the
        // request is to stop.
        if (!item.getTitle().toString().equals(getString(R.string.sync_now))) {
          Toast.makeText(this, R.string.interrupting_thread, Toast.LENGTH_SHORT).show();
          // interrupt the running synchronization
          syncClientMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_STOP_THREAD));
        } else {
          // request a synchronization
          syncClientMsg.send(MsgBuilder.createMessage(MsgBuilder.MSG_SYNCHRONIZE, new SynchronizeQuery(SynchronizeQuery.SYNC_MANUAL_REQUEST).toBundle()));
        }
        break;
      default:
        result = false;
        break;
    }
    return result;
  }

  @Override
  public void invalidateOptionsMenu() {
    // The framework method exists only from Honeycomb on. On older systems the menu is rebuilt by
    // onPrepareOptionsMenu each time it opens. Closing the menu first keeps a stale one from
    // staying on screen, and failures from super are logged and swallowed.
    if (SystemUtils.supportHoneycomb()) {
      closeOptionsMenu();
      try {
        super.invalidateOptionsMenu();
      } catch(Exception ex) {
        Log.e(TAG, "invalidateOptionMenu() failed", ex);
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(MENU_ITEM_SYNC_NOW);
    // The text set here is the one onOptionsItemSelected compares to decide between stopping and
    // starting a sync.
    item.setTitle((statusBar.getProgressBox().isInProgress()) ? R.string.stop_sync : R.string.sync_now);
    MenuItem markAsReadMenu = menu.findItem(MENU_ITEM_MARK_AS_READ);
    // only works on list
    if (!statusBar.getProgressBox().isInProgress() && hasListUnreadNews()) {
        markAsReadMenu.setEnabled(true);
    } else {
        markAsReadMenu.setEnabled(false);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  private boolean hasListUnreadNews() {
    DocumentController documentController = new DocumentController(getApplicationContext());
    // The copy leaves currentQuery untouched. No handler is passed, and the cursor is closed as
    // soon as hasUnread has been read.
    DocumentQuery cloneQuery = new DocumentQuery(currentQuery);
    cloneQuery.setMother(null);
    SummaryCursor sc = documentController.getSummaries(cloneQuery, null);
    boolean hasUnread = sc.hasUnread();
    sc.close();
    return hasUnread;
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    super.onPause();
    this.activityVisible = false;
    listDocumentAdapter.onPause();
    // Posted through the handler rather than run directly, so it is processed after onPause
    // returns.
    handler.sendEmptyMessage(MsgBuilder.MSG_SHOW_TOAST_AND_DISMISS_BAR);
    // Tells the sync service that this client, identified by class name, is no longer visible.
    // onResume sends true for the same name.
    syncClientMsg.send(MsgBuilder.createUpdateClient(this.getClass().getName(), false));
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    this.activityVisible = true;
    listDocumentAdapter.onResume();
    syncClientMsg.send(MsgBuilder.createUpdateClient(this.getClass().getName(), true));
  }

  /**
   * Mark the document as read or unread
   *
   * @param docId document id
   * @param markAsRead true to mark as read, false to mark as unread
   * @return always true
   */
  private boolean markDocumentRead(String docId, boolean markAsRead) {
    // After the change, the adapter requeries and the menu is invalidated, so the mark-all item's
    // enabled state follows the new unread count.
    if (markAsRead) { // mark as read
      new DocumentController(getApplicationContext()).markAsRead(new DocumentQuery(docId));
    } else {  // mark as unread
      new DocumentController(getApplicationContext()).markAsUnread(new DocumentQuery(docId));
    }
    Log.i(TAG, "Document " + docId + " marked as " + (markAsRead ? "read" : "unread"));
    listDocumentAdapter.requery();
    // invalidate the menu options
    handler.sendEmptyMessage(MsgBuilder.MSG_INVALIDATE_OPTIONS_MENU);
    return true;
  }

  private void handleProfileDrilldown(Message msg) {
    // The dialog is dismissed first. A null message or the all-profiles element falls through to a
    // plain drillback, which shows the unfiltered list.
    this.dismissDialog(DialogFactory.DIALOG_USER_DRILLDOWN);
    // arg1 == 4: drilldown cancelled
    if (msg != null && msg.arg1 != DrilldownDialog.ELEMENT_ALL_PROFILES) {
      // Resetting before a single id is applied means profile and group filters never pile up
      // across drilldowns.
      currentQuery.reset();
      currentQuery.setMother(""); // reset mother as well

      // The kind of filter comes from arg1 and its id from the data bundle under IKeys.ID. Any
      // other arg1 still requeries with the query left reset.
      switch(msg.arg1) {
        case DrilldownDialog.ELEMENT_UNGROUPED_PROFILE:
        case DrilldownDialog.ELEMENT_GROUPED_PROFILE:
          currentQuery.setProfileIds(new long[]{msg.getData().getLong(IKeys.ID)});
          break;
        case DrilldownDialog.ELEMENT_PROFILE_GROUP:
          currentQuery.setProfileGroupIds(new long[]{msg.getData().getLong(IKeys.ID)});
          break;
      }
      this.requery();
    } else {
      handleDrillback();
    }
  }

  /**
   * Shared by the reset intent, the all-profiles drilldown and the back key.
   */
  private void handleDrillback() {
    currentQuery.reset();
    currentQuery.setMother(""); // reset mother
    this.requery();
  }

  /**
   * The navigator text and the cursor are both rebuilt from currentQuery, and the list scrolls
   * back to its first row.
   */
  private void requery() {
    statusBar.getNavigatorBox().setNavigatorText(new DocumentController(getApplicationContext()).visualize(currentQuery, getResources()));
    SummaryCursor sc = new DocumentController(getApplicationContext()).getSummaries(currentQuery, handler);
    listDocumentAdapter.changeCursor(sc);
    getListView().setSelection(0);
  }

  /**
   *    Create dialog windows
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DialogFactory.DIALOG_USER_DRILLDOWN:
        // A managed dialog is created once for each id, and its profile content is refilled in
        // onPrepareDialog each time it is shown.
        dialog = new DrilldownDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    Context context = getApplicationContext();
    super.onPrepareDialog(id, dialog);
    switch(id) {
      case DialogFactory.DIALOG_USER_DRILLDOWN:
        // The drilldown offers only selected profiles, each with its document count.
        ProfileQuery profileQuery = new ProfileQuery();
        profileQuery.setOnlySelected(true);
        profileQuery.setIncludeDocumentCount(true);
        DrilldownDialog drilldownDialog = (DrilldownDialog) dialog;
        drilldownDialog.prepare(new ProfileController(context).getProfileList(profileQuery));
        break;
    }
  }

  /**
   * Handle the status bar and data update messages.
   *
   * @param msg the Message object to be handled.
   */
  private void handleMessageUpdateList(Message msg) {
    try {
      Context context = getApplicationContext();
      // The list is requeried whether or not any counts came with the message.
      listDocumentAdapter.requery();
      // arg1 and arg2 carry counts of new items. For example, 2 and 0 gives a long toast, and 0
      // and 0 only refreshes: the sync toasts its counts or "no news" itself.
      if (msg.arg1+msg.arg2 == 0) {
        // no counts handed on
      } else if (activityVisible) {
        // has new items
        Toast.makeText(context, DocumentUtils.getDocumentNewResultsText(msg.arg1, msg.arg2, getResources()), Toast.LENGTH_LONG).show();
      } else {
        // When the activity is hidden, a notification is built from the unread summaries instead
        // of showing a toast.
        NotificationUtils.sendNotification(new DocumentController(context).getUnreadSummaries(), context);
      }
    } catch(AppException ae) {
      Log.e(TAG, ae.getError().getText() + " - " + getResources().getString(ae.getError().getRefId()), ae);
      // When hidden, failures are only logged, because no toast is shown to a user who is not
      // looking.
      if (activityVisible) {
        Toast.makeText(getApplicationContext(), ae.getError().getRefId(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Handler for key pressed
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // While a filter is active, back clears it. Only on the default query does back behave
        // normally and leave the activity.
        if (!currentQuery.isDefault(getClass())) {
          // We're rather using back to drillback, instead of returning to the original parent activity or task.
          this.handleDrillback();
          result = true;
        } else {
          result = super.onKeyDown(keyCode, event);
        }
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  /**
   * Created along with the activity on the main thread, so messages run on the UI thread even when
   * they are posted from MarkAllAsRead's worker. Codes without a case go to both the status bar
   * and the sync messenger.
   */
  public final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MsgBuilder.MSG_DISPLAY_ACTIVITY: // start activity by class name
          // The target class name comes from the data bundle, as posted by firstTimeSetup.
          SystemUtils.startActivity(ListDocuments.this, msg.getData().getString(IKeys.CLASS_NAME));
          break;
        case MsgBuilder.MSG_SHOW_TOAST:
          Toast.makeText(getApplicationContext(), msg.getData().getString(IKeys.TEXT_STRING), Toast.LENGTH_LONG).show();
          break;
        case MsgBuilder.MSG_STATUSBAR_UPDATED:
        case MsgBuilder.MSG_INVALIDATE_OPTIONS_MENU:
          ListDocuments.this.invalidateOptionsMenu();
          break;
        case MsgBuilder.MSG_FINISH_ALL_ACTIVITIES: // exit
          ListDocuments.this.finish();
          break;
        case MsgBuilder.MSG_UPDATE_LIST:
          handleMessageUpdateList(msg);
          break;
        case MsgBuilder.MSG_DISPLAY_DOCUMENT:
          startActivity(IntentCreator.createDisplayDocument(
              ListDocuments.this.getApplicationContext(),
              msg.getData().getString(IKeys.ID),
              statusBar.getProgressBox().toBundle()));
          break;
        case MsgBuilder.MSG_DISPLAY_DIALOG:
          // arg1 carries the dialog id, which onCreateDialog and onPrepareDialog switch on.
          showDialog(msg.arg1);
          break;
        case MsgBuilder.MSG_DISMISS_DIALOG:
          dismissDialog(msg.arg1);
          break;
        case MsgBuilder.MSG_SYSTEM_UPDATE_LIST: // requery
          listDocumentAdapter.requery();
          break;
        case MsgBuilder.MSG_REMOVE_NOTIFICATIONS:
          NotificationUtils.removeNotification(getApplicationContext());
          break;
        case MsgBuilder.MSG_PROFILE_DRILLDOWN:
          ListDocuments.this.handleProfileDrilldown(msg);
          break;
        case MsgBuilder.MSG_MARK_DOCUMENT_AS_READ: // mark document as read/unread
          // The document id and the read flag both come from the message's data bundle.
          markDocumentRead(msg.getData().getString(IKeys.DOCUMENT_ID), msg.getData().getBoolean(IKeys.MARK_AS_READ));
          break;
        default:
          ListDocuments.this.statusBar.handleMessage(msg);
          ListDocuments.this.syncClientMsg.handleMessage(msg);
          break;
      }
    }
  };

  @Override
  protected void onDestroy() {
    // Releases the service binding and the adapter's resources when the activity is destroyed.
    super.onDestroy();
    this.syncClientMsg.unbindFromService();
    this.listDocumentAdapter.close();
  }

  /**
   * Marks read every document matched by a copy of currentQuery with mother set to null, the same
   * scope hasListUnreadNews checks, on a background thread. The list refresh is posted to the
   * handler so that it runs on the UI thread.
   */
  private class MarkAllAsRead extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      DocumentQuery cloneQuery = new DocumentQuery(currentQuery);
      cloneQuery.setMother(null);
      Context context = getApplicationContext();
      new DocumentController(context).markAsRead(cloneQuery);
      handler.sendEmptyMessage(MsgBuilder.MSG_SYSTEM_UPDATE_LIST);
      return null;
    }
  }
}
