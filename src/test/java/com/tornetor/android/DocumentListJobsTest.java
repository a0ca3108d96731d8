/*
 * Robolectric tests that log in and then use the document list as a user would: they read its
 * rows, open the drilldown dialog from the navigator text, swipe or long-press rows and pick the
 * mark-all-as-read menu item. The helpers walk the list's child views directly, and every row
 * lookup goes through rows(), which first runs the host's queued work. A row's second line is read
 * cell by cell along a fixed TableLayout/TableRow path. Read state is judged only by the row's
 * background colour, compared with two colour resources. The drilldown test edits the document
 * files under data before it logs in.
 */
package com.tornetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tornetor.android.dialog.DrilldownDialog;
import com.tornetor.android.view.DocumentSummaryView;
import com.tornetor.android.view.ListDocuments;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 5: the document list, drilling down by profile or group, and read states. */
public class DocumentListJobsTest extends AppHost {

	@Test
	public void listShowsTopLevelDocumentsNewestFirstWithMetadataAndFilter() {
		// Five top-level rows, newest first; 1002 and 1005 get no row of their own.
		ListDocuments list = logIn();
		assertEquals("[1001, 1003, 1004, 1006, 1007]", docIds(list).toString());
		DocumentSummaryView row = row(list, "1001");
		assertEquals("Council approves wind turbine park off the harbour", row.getTitle());
		assertEquals(R.drawable.ic_list_mediatype_print, icon(row));
		// The metadata text ends with a space after the similar count, so the comparison includes
		// it.
		assertEquals("The Daily Ledger Morning - page 6 (1 similar) ", text(row, 1));
		assertFalse(text(row, 2).isEmpty());
		assertEquals(R.drawable.ic_list_mediatype_broadcast, icon(row(list, "1004")));
		assertEquals("Radio Coastline (1 similar) ", text(row(list, "1004"), 1));
		// Only 1007's date cell is pinned to start with " upd. "; 1001's date is only checked to
		// be non-empty.
		assertTrue(text(row(list, "1007"), 2).startsWith(" upd. "));
		// Right after login, every row still has the unread colour.
		for (DocumentSummaryView r : rows(list)) {
			assertEquals(unreadColor(), bgColor(r));
		}
		assertEquals("All profiles", navigator(list).getText().toString());
	}

	@Test
	public void drilldownFiltersByProfileOrGroupAndBackClearsIt() throws Exception {
		// no documents for Harbour (4) and none for City council (3), so their group is empty too
		new File(data, "documents/1004.properties").delete();
		new File(data, "documents/1005.properties").delete();
		// replace only matches the exact text profiles=1,3, so a file with any other wording is
		// written back unchanged.
		for (String id : new String[] {"1001", "1002"}) {
			File f = new File(data, "documents/" + id + ".properties");
			Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("profiles=1,3", "profiles=1"));
		}
		// Login comes after the file edits so that the data read at login already has them.
		ListDocuments list = logIn();
		DrilldownDialog dialog = openDrilldown(list);
		// Each group is listed before its member profiles, e.g. Energy before Wind power and
		// Electric cars.
		assertEquals("[All profiles, Competitors, Energy, Wind power, Electric cars, Local politics, City council, Harbour]",
				entries(dialog).toString());
		// An entry with no documents only shows a toast and leaves the dialog open, so the same
		// dialog takes the next clicks.
		entry(dialog, "Harbour").performClick();
		assertEquals(app.getString(R.string.no_documents_in_profile), latestToast());
		entry(dialog, "Local politics").performClick();
		assertEquals(app.getString(R.string.no_documents_in_profile_group), latestToast());

		entry(dialog, "Energy").performClick();
		// Lets the dialog close and the list requery before the checks.
		runHost();
		assertFalse(dialog.isShowing());
		assertEquals("Energy", navigator(list).getText().toString());
		assertEquals("[1001, 1003, 1006, 1007]", docIds(list).toString());

		// Every drilldown opens a new dialog from the navigator.
		entry(openDrilldown(list), "Electric cars").performClick();
		runHost();
		assertEquals("Electric cars", navigator(list).getText().toString());
		assertEquals("[1003, 1007]", docIds(list).toString());

		// Back first clears the filter: onKeyDown returns true and the activity does not finish.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		runHost();
		assertEquals("All profiles", navigator(list).getText().toString());
		// 1004 stays missing here because its file was deleted at the start.
		assertEquals("[1001, 1003, 1006, 1007]", docIds(list).toString());
		assertFalse(list.isFinishing());
	}

	@Test
	public void swipeLongPressAndMarkAllChangeReadStates() throws InterruptedException {
		ListDocuments list = logIn();
		// A swipe from x=10 to x=300, made of only a down and an up event, marks 1003 as read.
		swipe(row(list, "1003"), 10, 300);
		// The colour does not change at once after the swipe, so it is polled.
		waitFor("1003 read", () -> bgColor(row(list, "1003")) == readColor());

		// A press without moving: the popup appears while the finger is still down, before the up
		// event.
		touch(row(list, "1003"), MotionEvent.ACTION_DOWN, 10);
		waitFor("the quick action popup", () -> popup() != null);
		touch(row(list, "1003"), MotionEvent.ACTION_UP, 10);
		View popup = popup();
		// Because 1003 is read, the popup's second action is Mark as unread.
		assertEquals("[View article, Mark as unread]", texts(popup, new ArrayList<>()).toString());
		// The children of R.id.tracks are the popup's actions; index 1 matches the text order
		// checked above.
		View markUnread = ((ViewGroup) popup.findViewById(R.id.tracks)).getChildAt(1);
		// The click is posted through the popup view instead of being called directly, so it runs
		// on that view's queue.
		popup.post(markUnread::performClick);
		waitFor("1003 unread", () -> bgColor(row(list, "1003")) == unreadColor());

		// a slow swipe, held past the long-press timeout, is still only a swipe
		touch(row(list, "1003"), MotionEvent.ACTION_DOWN, 10);
		// The move to x=300 comes before the wait, so the gesture is already a swipe when the
		// long-press time runs out.
		touch(row(list, "1003"), MotionEvent.ACTION_MOVE, 300);
		// The sleep runs 300 ms past the long-press timeout, which gives the timer time to fire if
		// it were still armed.
		Thread.sleep(ViewConfiguration.getLongPressTimeout() + 300);
		runHost();
		assertNull(popup());
		// The up event at x=300 ends the swipe, which turns 1003 back to read.
		touch(row(list, "1003"), MotionEvent.ACTION_UP, 300);
		waitFor("1003 read again", () -> bgColor(row(list, "1003")) == readColor());

		entry(openDrilldown(list), "Competitors").performClick();
		runHost();
		assertEquals("[1006, 1007]", docIds(list).toString());
		// The item stays enabled only while some listed row is unread, as the checks before and
		// after the click show.
		assertTrue(markAllAsRead(list).isEnabled());
		list.onOptionsItemSelected(markAllAsRead(list));
		waitFor("the filtered list read", () -> bgColor(row(list, "1006")) == readColor() && bgColor(row(list, "1007")) == readColor());
		assertFalse(markAllAsRead(list).isEnabled());

		// After back, 1001 is still unread, so mark all as read only touched the filtered rows.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runHost();
		assertEquals(unreadColor(), bgColor(row(list, "1001")));
		assertTrue(markAllAsRead(list).isEnabled());
	}

	private MenuItem markAllAsRead(ListDocuments list) {
		// A new RoboMenu is built and both create and prepare run on every call, so the enabled
		// state matches the list's current rows.
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++) {
			// If no item has the title this returns null; if several do, the last one wins.
			if (menu.getItem(i).getTitle().equals(app.getString(R.string.mark_all_as_read))) {
				found = menu.getItem(i);
			}
		}
		return found;
	}

	private void swipe(View row, float fromX, float toX) {
		// Only down and up are sent, both at y=10; runHost then lets the row handle them.
		touch(row, MotionEvent.ACTION_DOWN, fromX);
		touch(row, MotionEvent.ACTION_UP, toX);
		runHost();
	}

	private static void touch(View row, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Each event gets the current uptime as both its down time and its event time, with y
		// fixed at 10 and meta state 0.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/** The root view of the QuickAction popup, shown by the long-press timer's thread. */
	private static View popup() {
		// The popup is its own window, outside the activity's views, so WindowManagerGlobal's
		// private root list is read by reflection.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		List<View> roots = ReflectionHelpers.getField(windows, "mViews");
		// The list is walked under the window manager's own mLock, because the popup window can be
		// added from another thread while the loop runs.
		synchronized (ReflectionHelpers.getField(windows, "mLock")) {
			for (View root : roots) {
				// A root counts only while it is still attached, so a dismissed popup gives null.
				if (root.findViewById(R.id.tracks) != null && root.isAttachedToWindow()) {
					return root;
				}
			}
		}
		return null;
	}

	private DrilldownDialog openDrilldown(ListDocuments list) {
		// Clicking the navigator text is what opens the dialog.
		navigator(list).performClick();
		return waitForDialog(DrilldownDialog.class);
	}

	private static TextView navigator(ListDocuments list) {
		return (TextView) list.findViewById(R.id.navigator_text);
	}

	private static List<String> entries(DrilldownDialog dialog) {
		return texts(dialog.findViewById(R.id.profile_list), new ArrayList<>());
	}

	private static View entry(DrilldownDialog dialog, String name) {
		// Returns the first child whose collected texts include the exact name, and fails the test
		// when none does.
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.profile_list);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (texts(items.getChildAt(i), new ArrayList<>()).contains(name)) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError("no entry " + name);
	}

	private static List<String> texts(View view, List<String> texts) {
		// Collects depth first into the given list: a TextView adds its text, a group recurses
		// into its children in order, and any other view adds nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	private List<DocumentSummaryView> rows(ListDocuments list) {
		// runHost runs first so that pending list changes are laid out before the children are
		// read.
		runHost();
		List<DocumentSummaryView> rows = new ArrayList<>();
		// Only the attached children are returned, not every adapter item, and each one must be a
		// DocumentSummaryView or the cast fails.
		for (int i = 0; i < list.getListView().getChildCount(); i++) {
			rows.add((DocumentSummaryView) list.getListView().getChildAt(i));
		}
		return rows;
	}

	private List<String> docIds(ListDocuments list) {
		List<String> ids = new ArrayList<>();
		for (DocumentSummaryView row : rows(list)) {
			ids.add(row.getDocId());
		}
		return ids;
	}

	private DocumentSummaryView row(ListDocuments list, String docId) {
		for (DocumentSummaryView row : rows(list)) {
			if (row.getDocId().equals(docId)) {
				return row;
			}
		}
		throw new AssertionError("no row " + docId);
	}

	/** Cell i of the row's second line: the media type icon, the metadata, the date. */
	private static View cell(DocumentSummaryView row, int i) {
		// Any change to the row layout breaks this cast chain: child 1 must be a TableLayout whose
		// first child is a TableRow.
		return ((TableRow) ((TableLayout) row.getChildAt(1)).getChildAt(0)).getChildAt(i);
	}

	private static int icon(DocumentSummaryView row) {
		// Robolectric's drawable shadow keeps the resource id the image was created from, which
		// the tests compare with R.drawable ids.
		return shadowOf(((ImageView) cell(row, 0)).getDrawable()).getCreatedFromResId();
	}

	private static String text(DocumentSummaryView row, int i) {
		return ((TextView) cell(row, i)).getText().toString();
	}

	private static int bgColor(View row) {
		Drawable bg = row.getBackground();
		// A background can be a plain ColorDrawable or a ColorStateListDrawable, for which the
		// default colour is used; any other type fails the cast.
		return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : ((ColorStateListDrawable) bg).getColorStateList().getDefaultColor();
	}

	private int readColor() {
		// A read row uses the general background colour.
		return app.getResources().getColor(R.color.background_color);
	}

	private int unreadColor() {
		return app.getResources().getColor(R.color.unread_bgcolor);
	}
}
