/*
 * Tests for logging out from the settings screen and for the report of an uncaught exception. For
 * logout, the test logs in, lets a C2DM registration set up delivery 1, then confirms the last
 * settings item. It then checks the server's delivery file, the app's database tables, its private
 * files and its stored preferences. The crash test lets a thread throw and reads the report
 * written under data/stacktraces.
 */
package com.tornetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;

import com.tornetor.android.broadcastreciever.C2DMRegistrationReceiver;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.view.DisplayLogin;
import com.tornetor.android.view.DisplaySettings;
import com.tornetor.android.view.ListDocuments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Jobs 16 (logout from the settings) and 17 (crash report). */
public class LogoutAndCrashReportJobsTest extends AppHost {

	@Test
	public void logoutStopsTheDeliveryDeletesAllDataAndShowsTheLoginForm() throws IOException {
		ListDocuments list = logIn();
		// C2DM's part: the registration that makes the app set up its delivery on the server.
		new C2DMRegistrationReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		File delivery = new File(data, "deliveries/1.properties");
		// Delivery id 1 is expected, which matches the deliveries/1.properties file checked later.
		waitFor("the delivery", () -> PrefCtrl.getDeliveryId(app) == 1);
		// Makes sure there is data to delete before logging out.
		assertTrue(count("document") > 0 && app.fileList().length > 0);

		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		DisplaySettings settings = nextActivity(list, DisplaySettings.class);
		// A click on the last position of the list adapter opens a confirmation dialog, which must
		// be accepted.
		shadowOf(settings.getListView()).performItemClick(settings.getListAdapter().getCount() - 1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the login form", () -> peekNext(settings, DisplayLogin.class));

		// The server keeps the delivery file and only deactivates it.
		assertTrue(Files.readString(delivery.toPath()).contains("active=false"));
		assertEquals(0, PrefCtrl.getDeliveryId(app));
		// The document, profile and source tables must all be empty.
		assertEquals(0, count("document") + count("profile") + count("source"));
		assertEquals(0, app.fileList().length);
		assertEquals("", PrefCtrl.getUsername(app));
		assertEquals("", PrefCtrl.getPassword(app));
		assertEquals(0, PrefCtrl.getSetupLevel(app));
		DisplayLogin login = nextActivity(settings, DisplayLogin.class);
		assertTrue(login.findViewById(R.id.login_button).isShown());
	}

	@Test
	public void anUncaughtExceptionPostsItsReportToTheServer() throws Exception {
		logIn();
		// The exception escapes a plain thread, so it reaches the uncaught-exception handler; join
		// waits for the thread to end before the files are read.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash report test");
		});
		crashing.start();
		crashing.join();
		// listFiles returns null if the directory is missing, which the null check turns into a
		// plain failure; only the first report is read.
		File[] reports = new File(data, "stacktraces").listFiles();
		assertTrue(reports != null && reports.length > 0);
		String report = Files.readString(reports[0].toPath());
		assertTrue(report, report.contains("java.lang.IllegalStateException: crash report test"));
		assertTrue(report, report.contains("Package: com.tornetor.android"));
	}

	private int count(String table) {
		// Opens RetrieverDB in mode 0; the table name is joined into the SQL text, and only fixed
		// table names are ever passed.
		try (SQLiteDatabase db = app.openOrCreateDatabase("RetrieverDB", 0, null);
				Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			// count(*) always returns exactly one row, so moveToFirst is enough.
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
