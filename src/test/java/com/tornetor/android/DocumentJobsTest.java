/*
 * End-to-end tests of opening a document from the list and using its page, each starting from a
 * fresh logIn against the stub server. open finds a list row by document id, taps it with real
 * touch events and waits for DisplayDocument to start. html and webView read what the activity put
 * into the header WebView of its list. clickFacsimile calls the page's JavaScript interface the
 * way the page script would, and install registers fake activities so that intents have a target
 * to resolve to.
 */
package com.tornetor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.view.DisplayDocument;
import com.tornetor.android.view.DocumentSummaryView;
import com.tornetor.android.view.ListDocuments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 7-9: open a document from the list, its menu, and its original. */
public class DocumentJobsTest extends AppHost {

	@Test
	public void tappedRowShowsTheDocumentWithHitsAndSimilarAndMarksItRead() {
		DisplayDocument doc = open(logIn(), "1001");
		String html = html(doc);
		// Marked hits are wrapped in this span. The expected strings below show which words of the
		// stub document must be highlighted.
		String hl = "<span name=\"hl\" class=\"hl\">";
		for (String part : new String[] {
				"src=\"" + FileUtils.getLogoFile(app, "ledger.png").getAbsolutePath() + "\"",
				"The Daily Ledger Morning<br />Print ",
				hl + "Council</span> approves wind " + hl + "turbine</span> park",
				"Twelve " + hl + "turbine</span>s to be built by 2029",
				"src=\"" + FileUtils.getThumbnailFile(app, "1001").getAbsolutePath() + "\"",
				"approve a " + hl + "wind power</span> park",
				"the " + hl + "mayor</span> said after the vote",
				"By Anna Berg", "\u00a9 The Daily Ledger 2026", "Similar news item:" }) {
			assertTrue(part + " in " + html, html.contains(part));
		}
		assertFalse("broken <p\" tag in " + html, html.contains("<p\""));
		assertEquals(1, doc.getListAdapter().getCount());
		// Marking the document read happens in the background, so it is polled rather than checked
		// once.
		waitFor("1001 marked read", () -> new DocumentController(app).getDocument("1001", false, false, false).isRead());
	}

	@Test
	public void menuTogglesHitMarkingSharesAndGoesBack() {
		// Two share targets are installed. The assertions below expect the first entry of the body
		// list to start mail and the first entry of the intro list to start notes.
		ComponentName mail = install("com.example.mail", "com.example.mail.ComposeMail", Intent.ACTION_SEND, "text/plain");
		ComponentName notes = install("com.example.notes", "com.example.notes.NoteEditor", Intent.ACTION_SEND, "text/plain");
		DisplayDocument doc = open(logIn(), "1001");
		WebView web = webView(doc);

		shadowOf(doc).clickMenuItem(DisplayDocument.MENU_ITEM_MARK_HITS);
		// The toggle flips the stored preference and tells the page script to switch highlighting
		// without a reload.
		assertFalse(PrefCtrl.isMarkHits(app));
		assertEquals("javascript:toggleHighlight()", shadowOf(web).getLastLoadedUrl());

		shadowOf(doc).clickMenuItem(DisplayDocument.MENU_ITEM_SHARE);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		((ViewGroup) share.findViewById(R.id.body_share_list)).getChildAt(0).performClick();
		Intent sent = shadowOf(doc).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("consortium"));
		((ViewGroup) share.findViewById(R.id.intro_share_list)).getChildAt(0).performClick();
		sent = shadowOf(doc).getNextStartedActivity();
		assertEquals(notes, sent.getComponent());
		// The intro share carries only the intro text, so words from the body must be missing from
		// it.
		assertFalse(sent.getStringExtra(Intent.EXTRA_TEXT).contains("consortium"));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("31 to 12"));

		shadowOf(doc).clickMenuItem(DisplayDocument.MENU_ITEM_VIEW_LIST);
		assertTrue(doc.isFinishing());
		assertTrue(peekNext(doc, ListDocuments.class));
	}

	@Test
	public void facsimileDownloadsThePdfForTheViewer() throws Exception {
		install("com.example.pdf", "com.example.pdf.Viewer", Intent.ACTION_VIEW, "application/pdf");
		DisplayDocument doc = open(logIn(), "1001");
		clickFacsimile(doc);
		// The download runs in the background, so the start of the viewer is polled.
		waitFor("the PDF viewer", () -> shadowOf(doc).peekNextStartedActivity() != null);
		Intent view = shadowOf(doc).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		File pdf = FileUtils.getPdfFile(app, "1001");
		assertEquals(pdf.getPath(), view.getData().getPath());
		// The file at the stored PDF path must equal the stub's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(data, "facsimile/ledger-20261214-p6.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void withoutViewerThePdfOpensInTheDocsViewerAndWebLinksOpenTheirUrl() {
		ListDocuments list = logIn();
		DisplayDocument doc = open(list, "1001");
		clickFacsimile(doc);
		waitFor("the docs viewer", () -> shadowOf(doc).peekNextStartedActivity() != null);
		// With no PDF viewer installed, the intent carries a web viewer URL that holds the
		// facsimile's address.
		String url = shadowOf(doc).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("http://docs.google.com/gview?embedded=true&url=http"));
		assertTrue(url, url.contains("ledger-20261214-p6") && url.contains("pdf"));

		DisplayDocument web = open(list, "1006");
		// Document 1006 is a web item: its page uses the web icon, and tapping it opens the item's
		// own URL.
		assertTrue(html(web).contains("src=\"icons/web_launcher.png\""));
		clickFacsimile(web);
		waitFor("the web page", () -> shadowOf(web).peekNextStartedActivity() != null);
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://harbournews.example/2026/12/11/northwind-energy-wins-turbine-contract", view.getDataString());
	}

	private DisplayDocument open(ListDocuments list, String docId) {
		ListView rows = list.getListView();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Rows are built on demand through the adapter, so no layout pass is needed to reach
			// them.
			View row = list.getListAdapter().getView(i, null, rows);
			if (docId.equals(((DocumentSummaryView) row).getDocId())) {
				long t = SystemClock.uptimeMillis();
				// A down and an up 50 ms later at the same point form a tap that the row's touch
				// handling accepts.
				row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
				waitFor("DisplayDocument", () -> peekNext(list, DisplayDocument.class));
				return nextActivity(list, DisplayDocument.class);
			}
		}
		throw new AssertionError("no row for " + docId);
	}

	private static WebView webView(DisplayDocument doc) {
		ListView list = doc.getListView();
		// The WebView is the list's header, at position 0 of the wrapping HeaderViewListAdapter.
		return (WebView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
	}

	private static String html(DisplayDocument doc) {
		// Returns the last HTML passed to loadDataWithBaseURL, which is the page as the activity
		// built it.
		return shadowOf(webView(doc)).getLastLoadDataWithBaseURL().data;
	}

	/** What the page's script does when the facsimile picture is tapped. */
	private static void clickFacsimile(DisplayDocument doc) {
		Object callback = shadowOf(webView(doc)).getJavascriptInterface("callback");
		try {
			// setAccessible lets the call go through even when the callback's class is not public.
			java.lang.reflect.Method click = callback.getClass().getMethod("clickOnFacsimile");
			click.setAccessible(true);
			click.invoke(callback);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private ComponentName install(String pkg, String activity, String action, String type) {
		ComponentName component = new ComponentName(pkg, activity);
		IntentFilter filter = new IntentFilter(action);
		// The DEFAULT category is needed, since implicit startActivity intents carry it and only
		// match filters that list it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		// Registers the activity and its filter with the shadow package manager, so intent
		// resolution finds it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}
}
