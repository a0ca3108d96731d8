/*
 * Static factory methods that build the app's dialogs for activities; the dialogs mostly act by
 * sending messages to the owning activity's handler and writing preferences, not by doing the work
 * themselves. The integer IDs are the keys in those show and dismiss messages, so the handler
 * decides what actually appears. The facsimile setting uses two dialogs: the choice list asks the
 * handler to show a confirmation for the high-quality option, and that confirmation writes the
 * value and asks the handler to dismiss the list. The share dialog sorts the installed
 * text-sharing activities into a full-text group and an intro-only group.
 */
package com.tornetor.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.view.DisplayDocument;
import com.tornetor.android.view.DisplaySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The DialogFactory provides static methods which create Dialogs for various
 * controllers. It's meant to make the reuse of Dialogs easier and keeps the
 * code concise.
 */
public abstract class DialogFactory {

    /**
     * Keys used with MsgBuilder.createShowDialog and createDismissDialog; the handler tells
     * dialogs apart by these values, so each must stay distinct.
     */
    public static final int DIALOG_USER_CONFIRM_DELETE_DATA        = 0x0002;
    public static final int DIALOG_USER_SELECT_PROFILE             = 0x0003;
    public static final int DIALOG_SYSTEM_SYNCHRONIZE_DOCUMENTS    = 0x0004;
    public static final int DIALOG_SYSTEM_SYNCHRONIZE_PROFILES     = 0x0005;
    public static final int DIALOG_SYSTEM_AUTOSYNC_SETTINGS        = 0x0006;
    public static final int DIALOG_SYSTEM_VERIFYING_ACCOUNT        = 0x0009;
    public static final int DIALOG_SYSTEM_DELETING_DATA            = 0x000A;
    public static final int DIALOG_SYSTEM_DELETING_DATA_TO_DESELECTED_PROFILES = 0x000B;
    public static final int DIALOG_USER_SELECT_SYNC_FACSIMILE      = 0x000C;
    public static final int DIALOG_USER_SELECT_AUTOMATIC_UPDATE    = 0x000D;
    public static final int DIALOG_USER_SHARE_DOCUMENT             = 0x000E;
    public static final int DIALOG_USER_DRILLDOWN                  = 0x000F;
    public static final int DIALOG_USER_CONFIRM_SYNC_HIGH_QUALITY  = 0x0010;

    /**
     * Create a new "spinner" ProgressDialog object.
     * 
     * @param activity owner activity of the dialog
     * @param cancelable whether the dialog is cancelable
     * @return the newly modified ProgressDialog object.
     */
    public static ProgressDialog createSpinnerDialog(final Activity activity, final boolean cancelable) {
        // Spinner style shows activity without a progress value; the caller decides whether back
        // or an outside touch can close it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setOwnerActivity(activity);
        return dialog;
    }

    /**
     * Create a new AlertDialog for confirm to delete local data.
     * 
     * @param activity activity the dialog is shown in
     * @param handler handler notified when deletion is confirmed
     * @return the newly modified AlertDialog object.
     */
    public static AlertDialog createConfirmDeleteDataDialog(final Activity activity, final Handler handler) {
        // build notification dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Yes does not delete anything here; it asks the handler to show
        // DIALOG_SYSTEM_DELETING_DATA, and that dialog does the deleting.
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.confirm_delete_data).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        handler.sendMessage(MsgBuilder.createShowDialog(DIALOG_SYSTEM_DELETING_DATA));
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // This later call overrides the setCancelable(false) above on the same builder, so the
        // built dialog can be cancelled with back.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Create a new AlertDialog for select sync facsimile.
     * 
     * @param activity settings activity the dialog is shown in
     * @return the newly modified AlertDialog object.
     */
    public static AlertDialog createSyncFacsimileDialog(final DisplaySettings activity) {
        final Handler activityHandler = activity.handler;

        // build notification dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final Context context = activity.getApplicationContext();
        // The index of each entry is also its stored value (0 never, 1 low, 2 high), which is why
        // the stored value is used as the checked position and the tapped index is written back as
        // is.
        final CharSequence[] alternatives = { context.getString(R.string.never),
                context.getString(R.string.low_quality), context.getString(R.string.high_quality) };
        builder.setTitle(activity.getString(R.string.synchronize_facsimile));
        builder.setSingleChoiceItems(alternatives, PrefCtrl.getReqSyncFacsimile(context),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int item) {
                        // Tapping the choice already stored only cancels, and the cancel listener
                        // below puts the check back on it.
                        if (item == PrefCtrl.getReqSyncFacsimile(context)) {
                            dialog.cancel();
                        } else {
                            // high quality needs an extra confirmation
                            if (item == 2) {
                                activityHandler.sendMessage(MsgBuilder
                                        .createShowDialog(DIALOG_USER_CONFIRM_SYNC_HIGH_QUALITY));
                            } else {
                                // Index 0 or 1 is saved at once, the handler is told to refresh
                                // the settings view, and a toast shows the chosen label, a space,
                                // and the selected_singular string.
                                PrefCtrl.writeReqSyncFacsimile(item, context);
                                activityHandler.sendEmptyMessage(MsgBuilder.MSG_SETTINGS_REFRESH);
                                Toast.makeText(
                                        context,
                                        new StringBuilder(String.valueOf(alternatives[item])).append(" ")
                                                .append(context.getString(R.string.selected_singular)).toString(),
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // The radio list has already moved its check to whatever was tapped. For example, if 1 is
        // stored and the user taps 2 and then answers No, cancelling the list later moves the
        // check back to 1.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
                ListView listView = ((AlertDialog) dialog).getListView();
                int pos = PrefCtrl.getReqSyncFacsimile(context);
                listView.setItemChecked(pos, true);
                listView.setSelection(pos);
            }
        });
        return dialog;
    }

    /**
     * Confirms high quality. Yes writes 2, sends MSG_SETTINGS_REFRESH, then asks the handler to
     * dismiss the selection dialog as well. No only cancels, so the selection dialog stays open and
     * the stored value is unchanged.
     */
    public static AlertDialog createConfirmSyncHighQualityFacsimileDialog(DisplaySettings activity) {
        final Handler activityHandler = activity.handler;

        final Context context = activity.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.confirm_high_quality);
        // Back acts like No here: the choice list stays open and the stored value stays the same.
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 2 is the index of the high-quality entry in the choice list built above.
                PrefCtrl.writeReqSyncFacsimile(2, context);
                activityHandler.sendEmptyMessage(MsgBuilder.MSG_SETTINGS_REFRESH);
                Toast.makeText(
                        context,
                        new StringBuilder(String.valueOf(context.getString(R.string.high_quality))).append(" ")
                                .append(context.getString(R.string.selected_singular)).toString(), Toast.LENGTH_SHORT)
                        .show();
                dialog.dismiss();
                activityHandler.sendMessage(MsgBuilder.createDismissDialog(DIALOG_USER_SELECT_SYNC_FACSIMILE));
            }
        });
        return builder.create();
    }

    /**
     * Finds every activity that accepts a text/plain ACTION_SEND. Names that match
     * ISettings.EXCLUDE_SHARE are dropped, names that match SHARE_DOCUMENT_BODY get the full
     * document text, and all others get the text without the body. Each group fills its own list
     * in the layout.
     */
    public static AlertDialog createShareDocumentDialog(final DisplayDocument activity, final Document document) {

        final ArrayList<ResolveInfo> shareBody = new ArrayList<ResolveInfo>();
        final ArrayList<ResolveInfo> shareIntro = new ArrayList<ResolveInfo>();

        final Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo r : activityList) {
            // String.matches needs the whole activity class name to fit the pattern. Exclusion is
            // checked first, so a name that matches both patterns is dropped.
            if (r.activityInfo.name.matches(ISettings.EXCLUDE_SHARE))
                continue;
            if (r.activityInfo.name.matches(ISettings.SHARE_DOCUMENT_BODY))
                shareBody.add(r);
            else
                shareIntro.add(r);
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate view from xml
        View layout = inflater.inflate(R.layout.share_document, (ViewGroup) activity.findViewById(R.id.layout_root),
                false);
        // initialize view elements
        TextView bodyHeadline = (TextView) layout.findViewById(R.id.body_headline);
        ViewGroup bodyShareList = (ViewGroup) layout.findViewById(R.id.body_share_list);
        TextView introHeadline = (TextView) layout.findViewById(R.id.intro_headline);
        ViewGroup introShareList = (ViewGroup) layout.findViewById(R.id.intro_share_list);
        // hide headlines and lists if the lists are empty
        if (shareBody.isEmpty()) {
            bodyHeadline.setVisibility(View.GONE);
            bodyShareList.setVisibility(View.GONE);
        }
        if (shareIntro.isEmpty()) {
            introHeadline.setVisibility(View.GONE);
            introShareList.setVisibility(View.GONE);
        }
        // fill share intents
        for (ResolveInfo i : shareBody)
            bodyShareList.addView(inflateShareDocumentItem(activity, pm, inflater, i, document, true));
        for (ResolveInfo i : shareIntro)
            introShareList.addView(inflateShareDocumentItem(activity, pm, inflater, i, document, false));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);

        return builder.create();

    }

    /**
     * Builds one tappable row from the target's icon and its application label. A tap asks the
     * handler to close the share dialog and then starts that exact activity, not a chooser, with
     * the share_title subject and the document text; withBody decides whether that text includes
     * the body.
     */
    private static ViewGroup inflateShareDocumentItem(final DisplayDocument activity, final PackageManager pm,
            LayoutInflater inflater, final ResolveInfo resolveInfo, final Document document, final boolean withBody) {
        // Inflated without a parent; the caller adds it to the correct list.
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.share_document_item, null);
        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        icon.setImageDrawable(resolveInfo.loadIcon(pm));
        TextView text = (TextView) item.findViewById(R.id.text);
        text.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString());

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.handler.sendMessage(MsgBuilder.createDismissDialog(DIALOG_USER_SHARE_DOCUMENT));
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_title));
                i.putExtra(Intent.EXTRA_TEXT, document.getDocumentText(activity.getResources(), withBody));
                i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                activity.startActivity(i);
            }

        });
        return item;
    }

    /**
     * Builds a small menu placed vertically at posY with two rows. The second row's label depends
     * on markedAsRead, and tapping either row currently only hides the dialog.
     */
    public static Dialog createLongPressOnDocumentDialog(final Activity activity, String title, String docId,
            boolean markedAsRead, int posY) {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // inflate view from xml
        final View layout = inflater.inflate(R.layout.longpress_list_documents_dialog, null);
        builder.setView(layout);
        final Dialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(true);
        final LinearLayout list = (LinearLayout) layout.findViewById(R.id.layout_root);
        // With top gravity, wmlp.y counts down from the top edge, so a posY of 300 places the
        // dialog 300 pixels below the top of the window area.
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.y = posY;
        dialog.getWindow().setAttributes(wmlp);

        View item = inflater.inflate(R.layout.longpress_document_item, null);
        TextView itemText = (TextView) item.findViewById(R.id.text);
        itemText.setText("Read");
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hide keeps the dialog object attached so it can be shown again; dismiss would
                // remove it.
                dialog.hide();
            }
        });

        list.addView(item);

        item = inflater.inflate(R.layout.longpress_document_item, null);
        itemText = (TextView) item.findViewById(R.id.text);
        // true gives "Mark as unread", false gives "Mark as read".
        itemText.setText(markedAsRead ? "Mark as unread" : "Mark as read");
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.hide();
            }
        });

        list.addView(item);

        return dialog;
    }
}
