/*
 * Drives the launcher activity DisplayLogin through start and login against the server stub of the
 * AppHost base: the support links, the startup screen, the login form's checks, the profile dialog
 * and the loader dialog's thread. Each test builds a fresh DisplayLogin with Robolectric. Results
 * come back as toasts, dialogs or started activities, so the test then waits with the base's
 * waitFor, waitForDialog and peekNext helpers. The setup level kept by PrefCtrl links the steps:
 * it is 0 before login, 1 once the password is accepted and 3 after the first sync, and a launch
 * that finds 2 wipes the username and the stored documents.
 */
package com.tornetor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.dialog.SimpleLoaderDialog;
import com.tornetor.android.model.ProfileBox;
import com.tornetor.android.view.DisplayLogin;
import com.tornetor.android.view.ListDocuments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 (start) and 2 (log in), run from the launcher activity. */
public class StartAndLoginJobsTest extends AppHost {

	/**
	 * The support links are checked through the intents they start. The dial intent's number is
	 * contact_phone with its spaces removed, so "01 23" would become tel:0123. The mail intent
	 * arrives wrapped in a chooser, and the mailto address is in its EXTRA_INTENT.
	 */
	@Test
	public void startShowsLoginFormThenStartupScreenAndWipesAnUnfinishedSetup() {
		DisplayLogin login = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		login.findViewById(R.id.call_support).performClick();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.contact_phone).replace(" ", ""), dial.getDataString());
		login.findViewById(R.id.email_support).performClick();
		Intent chooser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + app.getString(R.string.contact_email), mail.getDataString());

		// After logIn() the setup is complete, so a new launch shows the startup screen, which has
		// no login button, instead of the form.
		logIn();
		DisplayLogin startup = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		assertNull(startup.findViewById(R.id.login_button));
		assertEquals(app.getString(R.string.version) + " 1.0", ((TextView) startup.findViewById(R.id.version)).getText().toString());
		// The startup screen moves on by itself: advancing the main looper's clock by 2000 ms runs
		// its delayed step, which starts ListDocuments and finishes the startup activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(peekNext(startup, ListDocuments.class));
		assertTrue(startup.isFinishing());

		// A setup left below level 3 with a stored username: the old data goes before a new login.
		shadowOf(app).clearNextStartedActivities();
		// The started intents were cleared just before, so peekNext below sees only what the
		// relaunch starts and not the ListDocuments intent from above.
		PrefCtrl.writeSetupLevel(2, app);
		DisplayLogin relaunched = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		// The username and document table are checked only after the relaunch has started
		// DisplayLogin again.
		waitFor("the login form again", () -> peekNext(relaunched, DisplayLogin.class));
		assertEquals("", PrefCtrl.getUsername(app));
		assertEquals(0, count("document"));
	}

	@Test
	public void loginChecksTheFieldsAndThePasswordThenProfilesAndFirstSyncOpenTheList() {
		DisplayLogin login = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		EditText username = login.findViewById(R.id.txt_username);
		EditText password = login.findViewById(R.id.txt_password);
		// An empty form is refused at once with the enterLogin toast, so it can be read without
		// waiting.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(app.getString(R.string.enterLogin), latestToast());

		username.setText(USERNAME);
		password.setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		// A wrong password leaves the setup level at 0 and stores no username.
		waitFor("the wrong password toast", () -> app.getString(R.string.error_wrong_userpass).equals(latestToast()));
		assertEquals(0, PrefCtrl.getSetupLevel(app));
		assertEquals("", PrefCtrl.getUsername(app));

		// Robolectric prepares a managed dialog (here 9, which starts the check) only when it first
		// creates it, so the second try runs from a new start of the launcher.
		DisplayLogin retry = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		((EditText) retry.findViewById(R.id.txt_username)).setText(USERNAME);
		((EditText) retry.findViewById(R.id.txt_password)).setText(PASSWORD);
		retry.findViewById(R.id.login_button).performClick();
		// With the right password the username is stored and the level is 1 by the time the
		// profile dialog shows.
		ProfileDialog dialog = waitForDialog(ProfileDialog.class);
		assertEquals(USERNAME, PrefCtrl.getUsername(app));
		assertEquals(1, PrefCtrl.getSetupLevel(app));
		ViewGroup rows = dialog.findViewById(R.id.profile_list);
		List<String> texts = new ArrayList<>();
		// Rows are either ProfileBox check boxes or group headers. Headers are recorded with a
		// leading "# ", so the expected list shows the grouping: ungrouped profiles first, then
		// each group followed by its profiles.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			texts.add(row instanceof ProfileBox ? ((ProfileBox) row).getText().toString()
					: "# " + ((TextView) row.findViewById(R.id.text)).getText());
		}
		assertEquals(List.of("# " + app.getString(R.string.ungroupedProfiles), "Competitors", "# Energy", "Wind power", "Electric cars",
				"# Local politics", "City council", "Harbour"), texts);

		List<ProfileBox> boxes = profileBoxes(dialog);
		// Every box is cleared first so that the group toggle below starts from a known state.
		for (ProfileBox box : boxes) {
			box.setChecked(false);
		}
		// Child 2 is the Energy header. Tapping its text checks that group's two profiles, boxes 1
		// and 2, and leaves boxes 0 and 3 alone; a second tap unchecks both again.
		rows.getChildAt(2).findViewById(R.id.text).performClick();
		assertTrue(boxes.get(1).isChecked() && boxes.get(2).isChecked());
		assertFalse(boxes.get(0).isChecked() || boxes.get(3).isChecked());
		rows.getChildAt(2).findViewById(R.id.text).performClick();
		assertFalse(boxes.get(1).isChecked() || boxes.get(2).isChecked());

		dialog.findViewById(R.id.profileOkButton).performClick();
		// With nothing checked, OK shows the no_profiles_selected toast and keeps the dialog open.
		assertEquals(app.getString(R.string.no_profiles_selected), latestToast());
		assertTrue(dialog.isShowing());

		// A backlog that an earlier sync left for the service stays there; the login syncs all
		long backlogProfile = boxes.get(1).getProfile().getId();
		PrefCtrl.writeBacklogProfileIds(new long[] {backlogProfile}, app);
		// Two boxes are checked, one of them the backlog profile, so OK passes the selection check
		// and the first sync starts.
		boxes.get(0).setChecked(true);
		boxes.get(1).setChecked(true);
		dialog.findViewById(R.id.profileOkButton).performClick();
		waitFor("the document list", () -> peekNext(retry, ListDocuments.class));
		// Level 3 marks the finished first sync, and the backlog still holds exactly its one id.
		assertEquals(3, PrefCtrl.getSetupLevel(app));
		assertArrayEquals(new long[] {backlogProfile}, PrefCtrl.dropBacklogProfileIds(app));
		ListDocuments list = nextActivity(retry, ListDocuments.class);
		// The list opened after the sync already has rows from the stub's documents.
		assertNotNull(list.getListAdapter());
		assertTrue(list.getListAdapter().getCount() > 0);
	}

	@Test
	public void aSecondLoginOnTheSameScreenShowsTheProfilesTheServerHasNow() throws IOException {
		DisplayLogin login = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txt_username)).setText(USERNAME);
		((EditText) login.findViewById(R.id.txt_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		ProfileDialog dialog = waitForDialog(ProfileDialog.class);
		assertEquals(5, profileBoxes(dialog).size());

		// the server deactivated Competitors meanwhile, so the stored profiles change the list
		Files.writeString(new File(data, "profiles/5.properties").toPath(), "name=Competitors\nsortkey=1\nactive=false\n");
		// Profile 5 is now inactive on the stub. The same dialog object is checked afterwards, so
		// the second login must refill its rows in place, going from five boxes to four.
		login.findViewById(R.id.login_button).performClick();
		waitFor("the profile list without Competitors", () -> profileBoxes(dialog).size() == 4);
	}

	/**
	 * SimpleLoaderDialog runs as a thread, as its join and isAlive show. The first case dismisses
	 * it before any ProgressDialog can appear, and the second waits until the ProgressDialog is
	 * showing. In both cases dismiss must end the thread within the 5000 ms join, and in the
	 * second it must also close the shown dialog.
	 */
	@Test
	public void profileLoaderEndsItsThreadWhenDismissedBeforeOrAfterItShows() throws InterruptedException {
		DisplayLogin login = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		SimpleLoaderDialog early = new SimpleLoaderDialog(login, "Loading");
		early.show();
		early.dismiss();
		early.join(5000);
		assertFalse(early.isAlive());

		SimpleLoaderDialog loader = new SimpleLoaderDialog(login, "Loading");
		loader.show();
		waitFor("the loader", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		loader.dismiss();
		loader.join(5000);
		assertFalse(loader.isAlive());
		assertFalse(shown.isShowing());
	}

	/**
	 * Counts the rows of one table in RetrieverDB, opened directly. The table name is joined into
	 * the SQL as is. Try-with-resources closes both the cursor and the database.
	 */
	private int count(String table) {
		try (SQLiteDatabase db = app.openOrCreateDatabase("RetrieverDB", 0, null);
				Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
