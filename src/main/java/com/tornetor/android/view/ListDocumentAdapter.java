/*
 * Adapts a SummaryCursor to a list of DocumentSummaryView rows. bindView fills each row and
 * attaches one of three shared touch detectors chosen by read state, and swipes, taps and long
 * presses become messages for the activity's handler. A timer refreshes the list about once a
 * minute so relative times stay current, but it skips a tick if the data changed within the last
 * 50 seconds. The hosting activity calls onResume and onPause to start and stop that refresh, and
 * close to release the cursor and the timer.
 */
package com.tornetor.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.PopupWindow;

import com.tornetor.android.R;
import com.tornetor.android.model.Document;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.MsgBuilder;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.view.dialog.OnClickListener.SwipeAndTouchDetector;

import java.util.Timer;
import java.util.TimerTask;

public class ListDocumentAdapter extends CursorAdapter {

    private static final String TAG = "ListDocumentAdapter";
    /**
     * Timer period and minimum age, both in ms. A tick refreshes only when the last refresh is
     * older than 50 s. After a refresh 49 s before a tick, that tick is skipped and the next
     * refresh comes 109 s later, so the gap stays under 110 s.
     */
    private static final int LOOP_TIME = 60000;
    private static final int MIN_AGE = 50000;
    private final Context context;
    private final Handler activityHandler;
    private SummaryCursor sc;
    private Timer timer;
    private TimerTask task;
    private long lastRefresh;
    private SwipeAndTouchDetector unreadSwipe;
    private SwipeAndTouchDetector unreadUpdateSwipe;
    private SwipeAndTouchDetector readSwipe;

    /**
     * Created with the adapter, so its messages run on that thread's looper. The timer thread
     * posts here instead of touching the list itself.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ListDocumentAdapter.this.notifyDataSetChanged();
            Log.i(TAG, "Summaries (time stamp) automaticly updated");
        };
    };

    public ListDocumentAdapter(Context context, SummaryCursor _sc, Handler activityHandler) {
        // A null SummaryCursor gives an empty adapter; sc then stays null, which close allows for.
        super(context, _sc != null ? _sc.getCursor() : null);
        this.context = context;
        this.activityHandler = activityHandler;
        sc = _sc;
        lastRefresh = 0;
        // Autorefresh does not start here; it begins with onResume or changeCursor.
        timer = new Timer();
        setupSwipeDetectors();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, whether from the timer or from a caller, resets the clock the timer
        // compares against.
        lastRefresh = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    public void changeCursor(SummaryCursor _sc) {
        // close cancels the old Timer, and a cancelled Timer cannot schedule again, so a new one
        // is made before autorefresh restarts.
        close();
        sc = _sc;

        super.changeCursor(sc.getCursor());
        timer = new Timer();
        startAutofresh();
    }

    /**
     * Perform a requery on this cursor adapter.
     */
    @Deprecated
    public void requery() {
        long start = System.currentTimeMillis();
        getCursor().requery();
        Log.i(TAG, "Requery done in " + (System.currentTimeMillis() - start)
                + "ms. Total elements: " + getCursor().getCount());
    }

    private void startAutofresh() {
        // The previous task is cancelled so only one runs at a time. A TimerTask cannot be
        // scheduled twice, so a new one is built on each call. With delay 0 the first check runs
        // at once.
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {

            @Override
            public void run() {
                if (lastRefresh < System.currentTimeMillis() - MIN_AGE) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timer.scheduleAtFixedRate(task, 0, LOOP_TIME);
    }

    private void stopAutofresh() {
        task.cancel();
    }

    /**
     * Three detectors are built once and shared by all rows, and each callback reads the document
     * id and state from the view it is given. unreadSwipe serves unread rows, where left-to-right
     * marks read. readSwipe serves read rows, where right-to-left marks unread. unreadUpdateSwipe
     * serves rows read before an update and takes both directions.
     */
    private void setupSwipeDetectors() {
        this.unreadSwipe = new SwipeAndTouchDetector(context, R.color.unread_list_selector, true) {

            @Override
            public boolean onLeftToRightSwipe(View view) {
                DocumentSummaryView summaryView = (DocumentSummaryView) view;
                activityHandler.sendMessage(
                        MsgBuilder.createMarkDocumentAsRead(summaryView.getDocId(), true));
                return true;
            }

            @Override
            public boolean onClick(View view) {
                DocumentSummaryView summaryView = (DocumentSummaryView) view;
                activityHandler.sendMessage(MsgBuilder.createDisplayDocument(
                            summaryView.getDocId(), 
                            summaryView.isMarkedAsRead()));
                return true;
            }

            @Override
            public void onLongPress(View view) {
                showLongPressDialog((DocumentSummaryView) view);
            }
        };

        this.readSwipe = new SwipeAndTouchDetector(context, R.color.read_list_selector, true) {
            @Override
            public boolean onRightToLeftSwipe(View view) {
                DocumentSummaryView summaryView = (DocumentSummaryView) view;
                activityHandler.sendMessage(
                        MsgBuilder.createMarkDocumentAsRead(summaryView.getDocId(), false));
                return true;
            }

            @Override
            public boolean onClick(View view) {
                DocumentSummaryView summaryView = (DocumentSummaryView) view;
                activityHandler.sendMessage(MsgBuilder.createDisplayDocument(
                        summaryView.getDocId(), 
                        summaryView.isMarkedAsRead()));
                return true;
            }

            @Override
            public void onLongPress(View view) {
                showLongPressDialog((DocumentSummaryView) view);
            }
        };

        this.unreadUpdateSwipe = new SwipeAndTouchDetector(context, R.color.read_list_selector, true) {
            @Override
            public boolean onLeftToRightSwipe(View v) {
                DocumentSummaryView summaryView = (DocumentSummaryView) v;
                activityHandler.sendMessage(
                        MsgBuilder.createMarkDocumentAsRead(summaryView.getDocId(), true));
                return true;
            }

            @Override
            public boolean onRightToLeftSwipe(View v) {
                DocumentSummaryView summaryView = (DocumentSummaryView) v;
                activityHandler.sendMessage(
                        MsgBuilder.createMarkDocumentAsRead(summaryView.getDocId(), false));
                return true;
            }

            @Override
            public boolean onClick(View view) {
                DocumentSummaryView summaryView = (DocumentSummaryView) view;
                activityHandler.sendMessage(MsgBuilder.createDisplayDocument(
                        summaryView.getDocId(), 
                        summaryView.isMarkedAsRead()));
                return true;
            }

            @Override
            public void onLongPress(View view) {
                showLongPressDialog((DocumentSummaryView) view);
            }
        };
    }

    /**
     * Builds a popup with a view action and a mark action whose title and effect flip the row's
     * current read state; the id and state are captured when the popup opens. Each action sets a
     * dismiss listener and then dismisses, so the message reaches the activity only after the
     * popup has closed.
     */
    private void showLongPressDialog(DocumentSummaryView view) {
        Context context = view.getContext();
        Resources r = context.getResources();
        final boolean isMarkedAsRead = view.isMarkedAsRead();
        final String docId = view.getDocId();
        final QuickAction quickAction = new QuickAction(view);
        ActionItem viewDocument = new ActionItem();
        viewDocument.setTitle(r.getString(R.string.view_document));
        viewDocument.setIcon(r.getDrawable(R.drawable.ic_menu_view));
        viewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        activityHandler.sendMessage(
                                MsgBuilder.createDisplayDocument(docId, isMarkedAsRead));
                    }
                });
                quickAction.dismiss();
            }
        });
        ActionItem markRead = new ActionItem();
        markRead.setTitle(r.getString(
                isMarkedAsRead ? R.string.mark_as_unread : R.string.mark_as_read));
        markRead.setIcon(r.getDrawable(R.drawable.ic_menu_mark));
        markRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        activityHandler.sendMessage(
                                MsgBuilder.createMarkDocumentAsRead(docId, !isMarkedAsRead));
                    }
                });
                quickAction.dismiss();
            }
        });
        quickAction.addActionItem(viewDocument);
        quickAction.addActionItem(markRead);
        quickAction.setAnimStyle(4);
        // Runs a message loop on this thread while the popup is shown
        Looper.prepare();
        quickAction.show();
        Looper.loop();
    }

    /**
     * Rows are recycled, so the touch listener is set again on every bind. UNREAD gets
     * unreadSwipe, and ORIGINAL_READ with an update gets unreadUpdateSwipe. Any other state,
     * including ORIGINAL_READ without an update, gets readSwipe.
     */
    @Override
    public void bindView(View v, Context context, Cursor c) {
        DocumentSummaryView view = (DocumentSummaryView) v;
        view.update(SummaryCursor.getSummary(c));
        if (view.getRead() == Document.ReadState.UNREAD) 
            v.setOnTouchListener(this.unreadSwipe);
        else if (view.getRead() == Document.ReadState.ORIGINAL_READ) {
            if (view.isUpdated())
                v.setOnTouchListener(this.unreadUpdateSwipe);
            else
                v.setOnTouchListener(this.readSwipe);
        }
        else
            v.setOnTouchListener(this.readSwipe);
    }

    /**
     * New rows start empty; bindView fills them.
     */
    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return new DocumentSummaryView(context);
    }

    /**
     * Closes the current SummaryCursor, if any, and cancels the timer along with its scheduled
     * task.
     */
    public void close() {
        if (sc != null)
            sc.close();
        timer.cancel();
    }

    public void onResume() {
        startAutofresh();
    }

    public void onPause() {
        stopAutofresh();
    }
}
