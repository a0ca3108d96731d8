/*
 * Tests the settings screen opened from the list menu: the rows it shows, the profile dialog, and
 * the automatic-update dialog with its C2DM registration. Each test logs in with chosen profiles,
 * opens settings through the menu and pauses the list, then reads the rows by building each
 * adapter view fresh. C2DM requests show up only as started services, and C2DM's answers are sent
 * as broadcasts. Effects on the server are read from the property files under data.
 */
package com.tornetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.dialog.AutomaticUpdateDialog;
import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.KeyValue;
import com.tornetor.android.model.ProfileBox;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.view.DisplaySettings;
import com.tornetor.android.view.ListDocuments;
import com.tornetor.android.view.SettingsArrayAdapter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** Jobs 10, 11 and 13: the settings screen, changing profiles there, and automatic update. */
public class SettingsJobsTest extends AppHost {

	/**
	 * Prefix of the C2DM intent actions used below.
	 */
	private static final String C2DM = "com.google.android.c2dm.intent.";

	@Test
	public void settingsFromTheListMenuShowProfilesFacsimileAutoUpdateUserAndVersion() {
		DisplaySettings settings = openSettings(logIn("Wind power", "Harbour"));
		assertEquals(Arrays.asList("Profiles: 2 out of 5 selected", "Synchronize facsimile: Low quality",
				"Automatic update: Off", "Log out: demo", "version 1.0"), rows(settings));

		// a recycled row shows no subline of its earlier item
		KeyValue user = new KeyValue();
		user.setKey("Log out");
		user.setValue("demo");
		KeyValue help = new KeyValue();
		help.setKey("Help");
		// An adapter built directly with two items; help has no value.
		SettingsArrayAdapter adapter = new SettingsArrayAdapter(settings, R.layout.settings_item, new KeyValue[] {user, help}, false);
		// The view made for position 0 is passed as the convertView for position 1, so the subline
		// left over from "demo" must be cleared.
		View recycled = adapter.getView(1, adapter.getView(0, null, settings.getListView()), settings.getListView());
		assertEquals("", ((TextView) recycled.findViewById(R.id.subline)).getText().toString());

		// leaving the screen releases its binding to the sync service
		int unbound = shadowOf(app).getUnboundServiceConnections().size();
		// The pause is called by hand through the activity's private mInstrumentation field.
		ReflectionHelpers.<Instrumentation>getField(settings, "mInstrumentation").callActivityOnPause(settings);
		// Exactly one more service connection must be unbound.
		assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void changedProfilesKeepTheirTicksOverARefetchThenDeselectedAreDeletedAndNewBackfilled() throws IOException {
		DisplaySettings settings = openSettings(logIn("Wind power", "Electric cars"));
		// Before any change, documents of Wind power and Electric cars are stored, but not 1004.
		assertTrue(documentIds().containsAll(Arrays.asList("1001", "1003")));
		assertFalse(documentIds().contains("1004"));

		click(settings, 0);
		ProfileDialog dialog = waitForDialog(ProfileDialog.class);
		// Electric cars is unticked and Harbour ticked before the refetch, so the ticks must
		// survive it.
		box(dialog, "Electric cars").setChecked(false);
		box(dialog, "Harbour").setChecked(true);
		// A sixth profile on the server, so the refetched list differs from what the dialog had.
		Files.write(new File(data, "profiles/6.properties").toPath(), "name=Shipping\nquery=ship\nsortkey=2\n".getBytes());
		dialog.findViewById(R.id.profileSyncNowButton).performClick();
		// The dialog stays open after the refetch, and box returns null until Shipping appears.
		waitFor("the re-fetched profile list", () -> dialog.isShowing() && box(dialog, "Shipping") != null);
		assertEquals("[Wind power, Harbour]", ticked(dialog).toString());

		dialog.findViewById(R.id.profileOkButton).performClick();
		// OK drops the deselected profile's documents and back-fills Harbour; the toast reports
		// the counts.
		waitFor("the back-fill's result", () -> "1 new and 1 updated/similar news item".equals(latestToast()));
		List<String> ids = documentIds();
		// 1001 stays, 1005 arrives through Harbour, and 1003 is deleted along with Electric cars.
		assertTrue(ids + "", ids.contains("1001") && ids.contains("1005") && !ids.contains("1003"));
		// The total is now 6, counting Shipping.
		assertEquals("Profiles: 2 out of 6 selected", rows(settings).get(0));
	}

	@Test
	public void automaticUpdateRegistersWithC2dmSetsUpTheDeliveryAndStopsIt() throws IOException {
		DisplaySettings settings = openSettings(logIn("Wind power", "Harbour"));
		click(settings, 2);
		AutomaticUpdateDialog dialog = waitForDialog(AutomaticUpdateDialog.class);
		// One step of the from-hour picker, which the delivery later shows as hrfrom 10.
		dialog.findViewById(R.id.from).findViewById(R.id.increment).performClick();
		((CheckBox) dialog.findViewById(R.id.silent)).setChecked(true);
		dialog.findViewById(R.id.activateButton).performClick();
		// Activation starts a C2DM REGISTER service, and the status waits until the registration
		// answer arrives.
		waitForC2dm(C2DM + "REGISTER");
		assertTrue(PrefCtrl.isNotificationSilent(app));
		assertEquals("Automatic update: Waiting for confirmation…", rows(settings).get(2));

		// Plays C2DM's answer with a registration id.
		app.sendBroadcast(new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-42"));
		waitFor("the delivery id", () -> PrefCtrl.getDeliveryId(app) != 0);
		File delivery = new File(data, "deliveries/" + PrefCtrl.getDeliveryId(app) + ".properties");
		Properties set = load(delivery);
		// The delivery holds the registration id, the two chosen profiles, hours 10 to 16 and
		// active=true.
		assertEquals("reg-42 1,4 10 16 true", set.getProperty("regdevice") + " " + set.getProperty("pids") + " "
				+ set.getProperty("hrfrom") + " " + set.getProperty("hrto") + " " + set.getProperty("active"));
		waitFor("the status row", () -> rows(settings).get(2).equals("Automatic update: Every day between 10:00 and 16:00"));

		click(settings, 2);
		waitForDialog(AutomaticUpdateDialog.class);
		// Once activated, the dialog's button reads Deactivate.
		assertEquals("Deactivate", ((TextView) dialog.findViewById(R.id.deactivateButton)).getText().toString());
		dialog.findViewById(R.id.deactivateButton).performClick();
		// Deactivation starts an UNREGISTER service; the broadcast below plays C2DM's answer.
		waitForC2dm(C2DM + "UNREGISTER");
		app.sendBroadcast(new Intent(C2DM + "REGISTRATION").putExtra("unregistered", app.getPackageName()));
		waitFor("the delivery stopped", () -> PrefCtrl.getDeliveryId(app) == 0);
		// The server keeps the delivery file and marks it inactive.
		assertEquals("false", load(delivery).getProperty("active"));
		waitFor("the status row", () -> rows(settings).get(2).equals("Automatic update: Off"));
	}

	/** Opens the settings from the list's menu; as Android does, the list pauses under them. */
	private DisplaySettings openSettings(ListDocuments list) {
		shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 1);
		// The list is paused by hand through its private mInstrumentation field, before the next
		// activity is taken.
		ReflectionHelpers.<Instrumentation>getField(list, "mInstrumentation").callActivityOnPause(list);
		DisplaySettings settings = nextActivity(list, DisplaySettings.class);
		// Runs queued work so the settings rows are filled in before the tests read them.
		runHost();
		return settings;
	}

	private void click(DisplaySettings settings, int position) {
		ListView listView = settings.getListView();
		// A fresh adapter view is passed as the clicked view, and the position is also used as the
		// row id.
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
	}

	/** Each row as "headline: subline", the footer as its text. */
	private static List<String> rows(DisplaySettings settings) {
		// The ListView's own adapter is walked, so the version footer also comes out as a row.
		ListAdapter adapter = settings.getListView().getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new view is built for every position, with no recycling.
			View row = adapter.getView(i, null, settings.getListView());
			TextView version = row.findViewById(R.id.version);
			rows.add(version != null ? version.getText().toString()
					: ((TextView) row.findViewById(R.id.headline)).getText() + ": " + ((TextView) row.findViewById(R.id.subline)).getText());
		}
		return rows;
	}

	private static ProfileBox box(ProfileDialog dialog, String name) {
		// Returns null when no box has the name, which lets waitFor poll until Shipping appears.
		for (ProfileBox box : profileBoxes(dialog)) {
			if (box.getProfile().getName().equals(name)) {
				return box;
			}
		}
		return null;
	}

	private static List<String> ticked(ProfileDialog dialog) {
		List<String> names = new ArrayList<>();
		for (ProfileBox box : profileBoxes(dialog)) {
			if (box.isChecked()) {
				names.add(box.getProfile().getName());
			}
		}
		return names;
	}

	private List<String> documentIds() {
		// Reads all stored documents through an empty DocumentQuery and closes the SummaryCursor
		// when done.
		SummaryCursor summaries = new DocumentController(app).getSummaries(new DocumentQuery(), null);
		List<String> ids = new ArrayList<>();
		Cursor c = summaries.getCursor();
		while (c.moveToNext()) {
			ids.add(SummaryCursor.getSummary(c).getId());
		}
		summaries.close();
		return ids;
	}

	/** C2DM's intents go to Google's service, which is not here: only their start is recorded. */
	private void waitForC2dm(String action) {
		// A 20-second deadline; the assertTrue inside the loop fails the test once it has passed.
		long end = System.currentTimeMillis() + 20000;
		// The deadline is checked before every pass, and the loop ends once any started service
		// intent has the action.
		do {
			assertTrue("Timed out waiting for " + action, System.currentTimeMillis() < end);
			// Idles the main looper and yields, so work on other threads gets the chance to start
			// the service.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		} while (shadowOf(app).getAllStartedServices().stream().noneMatch(i -> action.equals(i.getAction())));
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		// try-with-resources closes the stream even when load throws.
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
