/*
 * Tests the sync started from the document list's menu and the facsimile quality setting. The stub
 * server of the AppHost base takes its documents and profiles from properties files under data. A
 * test changes those files, taps the sync item through a RoboMenu that is created and prepared
 * like the real menu, and then waits for the list, a toast or a file to change. To look at the app
 * while a sync is still running, holdRetrievenew puts a gate server on the stub's port that blocks
 * retrievenew on two latches.
 */
package com.tornetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.controller.ProfileController;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.view.DisplaySettings;
import com.tornetor.android.view.ListDocuments;
import com.tornetor.stub.AppServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Jobs 6 (sync now, stop sync, profile changes) and 12 (facsimile sync setting). */
public class SyncJobsTest extends AppHost {

	/**
	 * Item ids as the list's menu assigns them, counted from Menu.FIRST: settings is FIRST + 1 and
	 * sync is FIRST + 3.
	 */
	private static final int MENU_ITEM_SETTINGS = Menu.FIRST + 1;
	private static final int MENU_ITEM_SYNC_NOW = Menu.FIRST + 3;
	private static final String NEW_DOCUMENT = "source=2\nprofiles=1\ndate=2026-12-15-09:00:00\ntitle=Turbine order confirmed\n";

	/**
	 * Counted down by the gate when the sync's retrievenew reaches it, which tells the test that
	 * the sync is under way.
	 */
	private final CountDownLatch asked = new CountDownLatch(1);
	/**
	 * Counted down by the test to let the held retrievenew go on to the stub. The finally blocks
	 * count it down again so that a failed assertion never leaves the gate's handler blocked; a
	 * second countDown on zero does nothing.
	 */
	private final CountDownLatch answer = new CountDownLatch(1);

	@Test
	public void syncNowFetchesNewsShowsTheCountsAndRefreshesTheList() throws IOException {
		ListDocuments list = logIn();
		int rows = list.getListAdapter().getCount();
		addDocument("2001", NEW_DOCUMENT);

		// The item reads sync_now before the tap. The sync adds exactly one row and gives the
		// one-new-item toast, and a second sync with nothing new gives no_news.
		assertEquals(app.getString(R.string.sync_now), tapSyncMenu(list));
		waitFor("the new row", () -> list.getListAdapter().getCount() == rows + 1);
		waitUntilSyncIdle();
		assertEquals(oneNewNewsItem(), latestToast());

		tapSyncMenu(list);
		waitFor("no news", () -> app.getString(R.string.no_news).equals(latestToast()));
	}

	@Test
	public void settingsOpenedDuringASyncShowItsProgressUntilTheCounts() throws IOException {
		ListDocuments list = logIn();
		addDocument("2001", NEW_DOCUMENT);
		HttpServer gate = holdRetrievenew();
		try {
			tapSyncMenu(list);
			waitFor("the sync to ask the server", () -> asked.getCount() == 0);
			// Settings are opened while retrievenew is held. Their first row is disabled during
			// the sync and enabled again once the answer is let through and the sync ends.
			list.onOptionsItemSelected(new RoboMenu(list).add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, R.string.settings));
			DisplaySettings settings = nextActivity(list, DisplaySettings.class);
			assertFalse(settings.getListAdapter().isEnabled(0));
			runHost();
			answer.countDown();
			waitFor("the progress to end in the settings", () -> settings.getListAdapter().isEnabled(0));
		} finally {
			answer.countDown();
			gate.stop(0);
		}
		waitUntilSyncIdle();
		assertEquals(oneNewNewsItem(), latestToast());
	}

	@Test
	public void stopSyncInterruptsTheRunningSync() throws IOException {
		ListDocuments list = logIn();
		int stored = countDocuments();
		addDocument("2001", NEW_DOCUMENT);
		HttpServer gate = holdRetrievenew();
		try {
			tapSyncMenu(list);
			waitFor("the sync to ask the server", () -> asked.getCount() == 0);
			// While the sync runs, the same item reads stop_sync, and tapping it stops the sync.
			// The item goes back to sync_now, the toast is interrupting_thread, and the document
			// count is unchanged, so the new document was not stored.
			assertEquals(app.getString(R.string.stop_sync), tapSyncMenu(list));
			runHost();
			answer.countDown();
			waitFor("the progress to end", () -> syncMenuItem(list).getTitle().toString().equals(app.getString(R.string.sync_now)));
		} finally {
			answer.countDown();
			gate.stop(0);
		}
		waitUntilSyncIdle();
		assertEquals(app.getString(R.string.interrupting_thread), latestToast());
		assertEquals(stored, countDocuments());
	}

	@Test
	public void profilesReportedNewUpdatedOrDeactivatedAreFetchedOrDeleted() throws IOException {
		ListDocuments list = logIn();
		int rows = list.getListAdapter().getCount();
		// Profile 4 is made inactive, profile 1 is renamed, and profile 6 is new. The sync must
		// delete Harbour, together with the one list row it had, and fetch the other two.
		Files.writeString(new File(data, "profiles/4.properties").toPath(), "name=Harbour\nquery=harbour\ngroup=20\nsortkey=2\nactive=false\n");
		Files.writeString(new File(data, "profiles/1.properties").toPath(), "name=Wind and sun\nquery=wind or sun\ngroup=10\nsortkey=1\n");
		Files.writeString(new File(data, "profiles/6.properties").toPath(), "name=Ferries\nquery=ferry\ngroup=20\nsortkey=3\n");

		tapSyncMenu(list);
		waitFor("the list without the Harbour row", () -> list.getListAdapter().getCount() == rows - 1);
		StringBuilder names = new StringBuilder();
		for (Profile p : new ProfileController(app).getProfiles(new ProfileQuery())) {
			names.append(p.getName()).append(';');
		}
		// The ';' joined after each name makes every check match a whole name.
		assertTrue(names.toString(), names.indexOf("Wind and sun;") >= 0 && names.indexOf("Ferries;") >= 0 && names.indexOf("Harbour;") < 0);
	}

	@Test
	public void facsimileSettingHighQualityAsksFirstThenSyncsDownloadPreviews() throws IOException {
		ListDocuments list = logIn();
		// Low quality, value 1, is the default and gives thumbnails. The test then switches to
		// high quality, item 2 of the choice, in the settings.
		assertTrue("low quality (the default) brings thumbnails", FileUtils.getThumbnailFile(app, "1001").exists());
		list.onOptionsItemSelected(new RoboMenu(list).add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, R.string.settings));
		ActivityController<DisplaySettings> settings = Robolectric.buildActivity(DisplaySettings.class,
				shadowOf(list).getNextStartedActivity()).setup();
		ListView rows = settings.get().getListView();
		// Row 1 of the settings list is the facsimile setting. Clicking it opens a choice dialog,
		// and choosing item 2 asks for confirmation first.
		rows.performItemClick(null, 1, 1);
		AlertDialog choice = waitForDialog(AlertDialog.class);
		shadowOf(choice).clickOnItem(2);
		AlertDialog confirm = waitForDialog(AlertDialog.class);
		assertEquals(app.getString(R.string.confirm_high_quality), shadowOf(confirm).getMessage().toString());
		// Declining the confirmation leaves the stored value at 1. The second attempt confirms
		// with the positive button, and the row's subline then reads high_quality.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runHost();
		assertEquals(1, PrefCtrl.getReqSyncFacsimile(app));
		shadowOf(choice).clickOnItem(2);
		waitForDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runHost();
		assertEquals(app.getString(R.string.high_quality),
				((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.subline)).getText().toString());
		settings.pause().stop().destroy();

		// After the switch, a new document with a facsimile reference must get a preview file and
		// no thumbnail.
		addDocument("2001", "source=1\nprofiles=1\ndate=2026-12-15-06:00:00\npage=7\nfacsimile=ledger-20261214-p6\ntitle=Ferry fares rise\n");
		tapSyncMenu(list);
		waitFor("the preview of the new document", () -> FileUtils.getPreviewFile(app, "2001").exists());
		assertFalse(FileUtils.getThumbnailFile(app, "2001").exists());
	}

	private String oneNewNewsItem() {
		// Builds the toast for one new item from the app's own strings: "1", new_singular and
		// news_singular joined by spaces.
		return "1 " + app.getString(R.string.new_singular) + " " + app.getString(R.string.news_singular);
	}

	/** Opens the options menu of the list and taps its sync item; returns the title the item had. */
	private String tapSyncMenu(ListDocuments list) {
		runHost();
		MenuItem item = syncMenuItem(list);
		String title = item.getTitle().toString();
		list.onOptionsItemSelected(item);
		return title;
	}

	private MenuItem syncMenuItem(ListDocuments list) {
		// A fresh RoboMenu is created and then prepared, as Android does before showing a menu, so
		// the item's title shows whether a sync is running.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		return menu.findItem(MENU_ITEM_SYNC_NOW);
	}

	private int countDocuments() {
		// Counts the summaries of an empty DocumentQuery through DocumentController and closes the
		// cursor.
		SummaryCursor sc = new DocumentController(app).getSummaries(new DocumentQuery(), null);
		int count = sc.getCount();
		sc.close();
		return count;
	}

	private void addDocument(String id, String properties) throws IOException {
		Files.writeString(new File(data, "documents/" + id + ".properties").toPath(), properties);
	}

	/**
	 * Puts a gate on the server's port in front of a fresh stub. It holds each retrievenew until
	 * answer is counted down, as a slow server would.
	 */
	private HttpServer holdRetrievenew() throws IOException {
		// The stub restarts on a free port (0) and the gate takes its old port, so requests sent
		// to that port now reach the gate.
		int port = stub.getPort();
		stub.stop();
		stub = AppServerStub.start(0, data);
		String behind = stub.getUrl();
		HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// A cached pool lets other requests pass while one retrievenew waits on answer.
		gate.setExecutor(Executors.newCachedThreadPool());
		gate.createContext("/", ex -> {
			// Only retrievenew is held; every other path goes straight through to the stub.
			if (ex.getRequestURI().getPath().equals("/retrievenew")) {
				asked.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					// An interrupt while waiting becomes an IOException, the exception the handler
					// may throw.
					throw new IOException(e);
				}
			}
			// The request URI, minus its leading slash but with any query string, is appended to
			// the stub's URL, so the stub sees the same path.
			HttpURLConnection c = (HttpURLConnection) new URL(behind + ex.getRequestURI().toString().substring(1)).openConnection();
			// Statuses of 400 and above have their body on the error stream. Status, content type
			// and body are copied back to the client, with -1 as the length when the body is
			// empty, which tells HttpServer that no body follows.
			byte[] body = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
			ex.getResponseHeaders().set("Content-Type", c.getContentType());
			ex.sendResponseHeaders(c.getResponseCode(), body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		gate.start();
		return gate;
	}
}
