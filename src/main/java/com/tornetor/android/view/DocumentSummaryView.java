/*
 * Renders one document summary as a list row: a headline on top and, beneath it, a table row with
 * the media type icon, the source metadata and a right-aligned date. The constructor builds the
 * view tree once with empty values. update fills it from a DocumentSummary and is called again
 * when the row is reused. The read state and updated flag stored by update drive the background
 * colour, isMarkedAsRead and the getters.
 */
package com.tornetor.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tornetor.android.R;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.RoundedSelectableDrawable;
import com.tornetor.android.util.TimeGenerator;
import com.tornetor.android.util.ViewUtils;

public class DocumentSummaryView extends LinearLayout {

    /**
     * Each row has its own, created with the row.
     */
    private StateListDrawable stateContainer = null;
    private String docId;
    private TextView title;
    private TextView source;
    private TextView date;
    private ImageView mediaType;
    private int read;
    private boolean isUpdated;
    private Resources r;

    public DocumentSummaryView(Context context) {
        super(context);
        r = getResources();
        setOrientation(LinearLayout.VERTICAL);
        read = Document.ReadState.UNREAD;
        // Until update runs, the row counts as unread and not updated.
        isUpdated = false;

        if (stateContainer == null) {
            stateContainer = RoundedSelectableDrawable.getInstance(r);
        }
        title = ViewUtils.createOneLineTextView(context, "", R.style.list_headline);
        this.addView(title, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        TableRow row = new TableRow(context);

        mediaType = ViewUtils.setupMediaType(context, null);
        row.addView(mediaType, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        source = ViewUtils.createOneLineTextView(context, "", R.style.light);
        row.addView(source, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        date = ViewUtils.createOneLineTextView(context, "", R.style.light);
        // Align in east of parent
        date.setGravity(Gravity.RIGHT);
         row.addView(date, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TableLayout table = new TableLayout(context);
        // Column 1 is the source text, so it takes the spare width and pushes the date to the
        // right edge.
        table.setColumnStretchable(1, true);
        table.addView(row);

        this.addView(table, new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void update(DocumentSummary summary) {
        docId = summary.getId();
        title.setText(Html.fromHtml(summary.getShortTitle()));
        mediaType.setImageResource(summary.getSource().getMediaType().getResourceId());
        read = summary.getRead();
        isUpdated = summary.isUpdated();

        source.setText(summary.createMetadata(r) + " ");

        // Updated documents show the shortened "updated" label with the correction date, and other
        // documents show the publishing date. The highlight background is used only when the
        // reader saw the document before it was updated (ORIGINAL_READ). It is cleared in every
        // other case, so a reused row does not keep it.
        if (summary.isUpdated()) {
            date.setText(" " + r.getString(R.string.updated_shortened) + " "
                    + TimeGenerator.createDateOrTimeAgo(summary.getCorrectionDate(),
                    summary.getSource().getMediaType(), r, false));

            if (summary.getRead() == Document.ReadState.ORIGINAL_READ) {
                date.setBackgroundDrawable(stateContainer);
            } else {
                date.setBackgroundDrawable(null);
            }
        } else {
            date.setText(TimeGenerator.createDateOrTimeAgo(summary.getPublishingDate(),
                    summary.getSource().getMediaType(), r, false));
            date.setBackgroundDrawable(null);
        }
        updateBgColor(summary.getRead());
    }

    /**
     * Any state other than UNREAD counts as read here. Padding is set again on each call, 8 px at
     * the sides.
     */
    private void updateBgColor(int read) {
        if (read != Document.ReadState.UNREAD) {
            setBackgroundResource(R.color.read_list_selector);
        } else {
            setBackgroundResource(R.color.unread_list_selector);
        }
        setPadding(8, 2, 8, 4);
    }

    /**
     * Combines the stored read state with the updated flag through DocumentSummary.isRead, so the
     * answer reflects the last update call.
     */
    public boolean isMarkedAsRead() {
        return DocumentSummary.isRead(read, isUpdated);
    }

    public int getRead() {
        return read;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public String getDocId() {
        return docId;
    }

    public String getTitle() {
        return title.getText().toString();
    }
}
