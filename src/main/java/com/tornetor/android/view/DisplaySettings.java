/*
 * Shows the settings screen as a list of rows: profiles, facsimile sync, an optional automatic
 * update row and logout, each with its current value, plus a version footer. Tapping a row opens a
 * dialog, and the system dialogs for syncing profiles or deleting data start a worker thread each
 * time they are shown. The handler field is the hub of the screen: dialogs, worker threads, the
 * status bar and the synchronizer messenger all post to it. It refreshes the list, shows or
 * dismisses dialogs, launches activities or passes unknown codes on. The synchronizer binding is
 * held only between onResume and onPause.
 */
package com.tornetor.android.view;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.dialog.AutomaticUpdateDialog;
import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.factory.DialogFactory;
import com.tornetor.android.model.BackLog;
import com.tornetor.android.model.CustomStatusBar;
import com.tornetor.android.model.IKeys;
import com.tornetor.android.model.KeyValue;
import com.tornetor.android.model.ProfileList;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.thread.DeleteAllDataThread;
import com.tornetor.android.thread.DeleteDocumentsToProfilesThread;
import com.tornetor.android.thread.ProcessMessageHandler;
import com.tornetor.android.thread.RetrieveProfilesThread;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SqliteUtils;
import com.tornetor.android.util.SynchronizerClientMessenger;
import com.tornetor.android.util.SystemUtils;
import com.tornetor.android.util.ViewUtils;
import com.tornetor.android.view.dialog.OnClickListener.UserSelectedProfilesListener;

public class DisplaySettings extends ListActivity {

    private static final String TAG = "DisplaySettings";

    private CustomStatusBar statusBar;
    private SettingsArrayAdapter<String> listAdapter;
    private SynchronizerClientMessenger syncClientMsg;

    /**
     * Holds the backlog from handleBackLog until onPrepareDialog hands it to the deletion thread,
     * so it must be set before that dialog is shown.
     */
    private BackLog backlog;
    
    /**
     * String resource ids of the rows in display order. getNames and onListItemClick both index it
     * by list position, so row i always maps to entry i.
     */
    private int[] SETTINGS_ITEMS;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        // The automatic update row exists only when SystemUtils.supportFroyo() returns true.
        // Otherwise the list has three rows and logout sits at position 2 instead of 3.
        if (SystemUtils.supportFroyo()) {
            SETTINGS_ITEMS = new int[] { R.string.profiles,
                    R.string.synchronize_facsimile, R.string.automatic_update,
                    R.string.logout };
        } else {
            SETTINGS_ITEMS = new int[] { R.string.profiles,
                    R.string.synchronize_facsimile, R.string.logout };
        }
        
        setContentView(R.layout.settings);
        
        // Both helpers get the handler field, which already exists here because field initializers
        // run at construction, before onCreate.
        statusBar = CustomStatusBar.prepareStatusBar(this, getIntent(), handler);
        syncClientMsg = SynchronizerClientMessenger.getInstance(handler,
                getApplicationContext(), getClass().getName());
        
        // setVersion runs before prepareView because on older platform versions a list footer can
        // only be added before an adapter is set.
        setVersion();
        prepareView();
    }

    /**
     * Inflates the footer without attaching it and adds it as not selectable. Any failure, such as
     * the package lookup throwing, is logged and the list is shown without a footer.
     */
    private void setVersion() {
        try {
            ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.settings_footer, getListView(), false);
            ((TextView) footer.findViewById(R.id.version))
                    .setText(getString(R.string.version)
                            + " "
                            + getPackageManager().getPackageInfo(
                                    getPackageName(), 0).versionName);
            getListView().addFooterView(footer, null, false);
        } catch (Exception e) {
            Log.e(TAG, "Could not get version number", e);
        }
    }

    /**
     * Builds a new adapter each time it is called, so a MSG_SETTINGS_REFRESH recomputes every row
     * value from current data; the initial in-progress flag comes from the status bar's progress
     * box.
     */
    private void prepareView() {
        listAdapter = new SettingsArrayAdapter<String>(this,
                R.layout.settings_item, getNames(), statusBar.getProgressBox()
                        .isInProgress());
        setListAdapter(listAdapter);
    }

    private KeyValue[] getNames() {
        Resources r = getResources();
        Context context = getApplicationContext();
        KeyValue[] items = new KeyValue[SETTINGS_ITEMS.length];

        for (int i = 0; i < items.length; i++) {
            KeyValue item = new KeyValue();
            item.setKey(r.getString(SETTINGS_ITEMS[i]));
            switch (SETTINGS_ITEMS[i]) {
            case R.string.logout:
                item.setValue(PrefCtrl.getUsername(context));
                break;
            case R.string.synchronize_facsimile:
                // The stored setting indexes three labels: 0 never, 1 low quality, 2 high quality.
                // Any other value throws ArrayIndexOutOfBoundsException.
                int reqSyncFacsimile = PrefCtrl.getReqSyncFacsimile(context);
                item.setValue(getString(new int[] { R.string.never, R.string.low_quality,
                        R.string.high_quality }[reqSyncFacsimile]));
                break;
            case R.string.profiles:
                ProfileList pl = new ProfileController(context)
                        .getProfileList(new ProfileQuery());
                // Produces text such as "2 out of 5" followed by the plural label. The plural is
                // chosen only when more than one profile is selected, so 0 or 1 take the singular
                // label.
                item.setValue(pl.countSelected()
                        + " "
                        + getString(R.string.out_of)
                        + " "
                        + pl.count()
                        + " "
                        + getString(pl.countSelected() > 1 ? R.string.selected_plural
                                : R.string.selected_singular));
                break;
            case R.string.automatic_update:
                item.setValue(ViewUtils.createAutoUpdateStatusString(context));
            }

            items[i] = item;
        }

        return items;
    }

    /**
     * The position maps straight into SETTINGS_ITEMS, and the footer is not selectable, so its
     * clicks do not arrive here. showDialog creates each dialog through onCreateDialog on first
     * use and runs onPrepareDialog on every showing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch (SETTINGS_ITEMS[position]) {
        case R.string.automatic_update:
            showDialog(DialogFactory.DIALOG_USER_SELECT_AUTOMATIC_UPDATE);
            break;
        case R.string.profiles:
            showDialog(DialogFactory.DIALOG_USER_SELECT_PROFILE);
            break;
        case R.string.synchronize_facsimile:
            showDialog(DialogFactory.DIALOG_USER_SELECT_SYNC_FACSIMILE);
            break;
        case R.string.logout:
            showDialog(DialogFactory.DIALOG_USER_CONFIRM_DELETE_DATA);
            break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding here pairs with the unbind in onPause, so the service connection lives only
        // while the screen is in the foreground.
        if (syncClientMsg != null) {
            syncClientMsg.bindToService();
        }
    }

    /**
     * The platform caches the dialog built for each id, so per-showing work such as starting
     * worker threads lives in onPrepareDialog instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DialogFactory.DIALOG_USER_SELECT_SYNC_FACSIMILE:
            dialog = DialogFactory.createSyncFacsimileDialog(this);
            break;
        case DialogFactory.DIALOG_USER_CONFIRM_DELETE_DATA:
            dialog = DialogFactory.createConfirmDeleteDataDialog(this, handler);
            break;
        case DialogFactory.DIALOG_USER_CONFIRM_SYNC_HIGH_QUALITY:
            dialog = DialogFactory.createConfirmSyncHighQualityFacsimileDialog(this);
            break;
        case DialogFactory.DIALOG_USER_SELECT_AUTOMATIC_UPDATE:
        	dialog = new AutomaticUpdateDialog(this, handler, false);
            break;
        case DialogFactory.DIALOG_USER_SELECT_PROFILE:
            UserSelectedProfilesListener profileListener =
                    new UserSelectedProfilesListener(getApplicationContext(), handler);
            dialog = new ProfileDialog(this, true, profileListener, handler);
            break;
        case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES:
        case DialogFactory.DIALOG_SYSTEM_DELETING_DATA:
        case DialogFactory.DIALOG_SYSTEM_DELETING_DATA_TO_DESELECTED_PROFILES:
            dialog = DialogFactory.createSpinnerDialog(this, false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs on the UI thread.
     * It is public and is given to dialogs, threads and helpers as their way back into this
     * screen.
     */
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MsgBuilder.MSG_SETTINGS_REFRESH:
                DisplaySettings.this.prepareView();
                break;
            case MsgBuilder.MSG_FINISH_ALL_ACTIVITIES:
            	DisplaySettings.this.finish();
                break;
            case MsgBuilder.MSG_DISPLAY_DIALOG:
                showDialog(msg.arg1);
                break;
            case MsgBuilder.MSG_DISMISS_DIALOG:
                DisplaySettings.this.dismissDialog(msg.arg1);
                break;
            case MsgBuilder.MSG_SHOW_TOAST:
                Toast.makeText(getApplicationContext(),
                        msg.getData().getString(IKeys.TEXT_STRING), Toast.LENGTH_LONG)
                        .show();
                break;
            case MsgBuilder.MSG_UPDATE_LIST:
                syncClientMsg.send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_UPDATE_LIST));
                break;
            case MsgBuilder.MSG_RUN_BACKLOG:
                handleBackLog(msg);
                break;
            case MsgBuilder.MSG_DISPLAY_ACTIVITY:
                SystemUtils.startActivity(DisplaySettings.this,
                        msg.getData().getString(IKeys.CLASS_NAME));
                // Going to the login screen also posts MSG_BROADCAST_FINISH_ALL_ACTIVITIES back to
                // this same handler.
                if (msg.getData().getString(IKeys.CLASS_NAME)
                        .equals(DisplayLogin.class.getName()))
                {
                    sendEmptyMessage(MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES);
                }
                break;
            case MsgBuilder.MSG_STATUSBAR_UPDATED:
                listAdapter.setInProgress(SqliteUtils.convert(msg.arg1));
                listAdapter.notifyDataSetChanged();
                break;
            default:
                // Any other code is offered first to the status bar and then to the messenger.
                statusBar.handleMessage(msg);
                syncClientMsg.handleMessage(msg);
                break;
            }
        }

    };

    /**
     * If the newly deselected step is done, the backlog goes back to the synchronizer. Otherwise
     * it is stored first and the deleting dialog is shown afterwards. That dialog's
     * onPrepareDialog reads this field, so swapping these two steps would hand the thread a stale
     * or null backlog.
     */
    private void handleBackLog(Message msg) {
        BackLog b = BackLog.getInstance(msg.getData());
        if (b.isNewlyDeselectedDone()) {
            syncClientMsg.send(MsgBuilder.createMessage(
                    MsgBuilder.MSG_RUN_BACKLOG, b.getInstance()));
        } else {
            this.backlog = b;
            showDialog(DialogFactory.DIALOG_SYSTEM_DELETING_DATA_TO_DESELECTED_PROFILES);
        }
    }

    /**
     * Runs on every showing, so each time a system dialog appears a new worker thread starts at
     * minimum priority. The ProgressDialog is wrapped in a ProcessMessageHandler together with the
     * activity handler.
     */
    protected void onPrepareDialog(int id, final Dialog dialog) {
        Context context = getApplicationContext();

        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DialogFactory.DIALOG_USER_SELECT_PROFILE:
            ((ProfileDialog) dialog).prepare(new ProfileController(context)
                    .getProfileList(new ProfileQuery()));
            break;
        case DialogFactory.DIALOG_SYSTEM_SYNCHRONIZE_PROFILES:
            RetrieveProfilesThread retrieveProfilesThread = new RetrieveProfilesThread(context,
                    new ProcessMessageHandler(DisplaySettings.this, handler, (ProgressDialog) dialog),
                    syncClientMsg);
            retrieveProfilesThread.setPriority(Thread.MIN_PRIORITY);
            retrieveProfilesThread.start();
            break;
        case DialogFactory.DIALOG_SYSTEM_DELETING_DATA:
            DeleteAllDataThread deleteAllDataThread = new DeleteAllDataThread(context,
                    new ProcessMessageHandler(DisplaySettings.this, handler, (ProgressDialog) dialog),
                    syncClientMsg, handler);
            deleteAllDataThread.setPriority(Thread.MIN_PRIORITY);
            deleteAllDataThread.start();
            break;
        case DialogFactory.DIALOG_SYSTEM_DELETING_DATA_TO_DESELECTED_PROFILES:
            DeleteDocumentsToProfilesThread deleteProfilesThread =
                    new DeleteDocumentsToProfilesThread(getApplicationContext(),
                            new ProcessMessageHandler(DisplaySettings.this, handler,
                                    (ProgressDialog) dialog), backlog, handler);
            deleteProfilesThread.setPriority(Thread.MIN_PRIORITY);
            deleteProfilesThread.start();
            break;
        case DialogFactory.DIALOG_USER_SELECT_AUTOMATIC_UPDATE:
            ((AutomaticUpdateDialog) dialog).prepare();
            break;
        }
    }

    protected void onPause() {
        super.onPause();

        syncClientMsg.unbindFromService();
    }
    
}
