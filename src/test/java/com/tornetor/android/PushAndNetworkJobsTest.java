/*
 * Tests how the app answers C2DM broadcasts and the return of the network. Registration and push
 * are sent as broadcasts in the app's package category, and new documents are written as property
 * files under data for the stub server. The results are read from notification id 42, the delivery
 * files, the preferences and the latest toast. The network test stops the stub and clears the
 * active network so that both delivery setup and sync fail. It then restarts the stub on the same
 * port, announces connectivity and fires the alarms that were scheduled.
 */
package com.tornetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.view.DisplayDocument;
import com.tornetor.android.view.ListDocuments;
import com.tornetor.stub.AppServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/** Jobs 14 (push received) and 15 (network back). */
public class PushAndNetworkJobsTest extends AppHost {

	@Test
	public void pushWithNoScreenVisibleSyncsAndNotifiesTheUnreadDocuments() throws IOException {
		ListDocuments list = logIn();
		long deliveryId = registerWithC2dm();
		// Marking every document read first means only pushed documents are unread.
		new DocumentController(app).markAsRead(new DocumentQuery());
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Pausing and stopping the list leaves no screen visible, so the push ends in a
		// notification.
		host.callActivityOnPause(list);
		host.callActivityOnStop(list);

		addDocument("2001");
		push(deliveryId);
		waitFor("a notification", () -> notification() != null);
		Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(DisplayDocument.class.getName(), opens.getComponent().getClassName());
		// With one unread document, the notification opens that document directly.
		assertEquals("2001", String.valueOf(opens.getCharSequenceExtra("documentId")));

		// With the list destroyed and several documents unread, the next notification opens the
		// list with resetQuery set.
		host.callActivityOnDestroy(list);
		addDocument("2002");
		addDocument("2003");
		// Kept so the test can tell when a new notification replaces it under the same id.
		Notification first = notification();
		push(deliveryId);
		waitFor("the next notification", () -> notification() != first);
		opens = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(ListDocuments.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("resetQuery", false));
	}

	@Test
	public void pushForAnotherDeliveryStopsThatDeliveryInsteadOfSyncing() throws IOException {
		logIn();
		long deliveryId = registerWithC2dm();
		// A second active delivery under the next id, which this device did not set up.
		Files.writeString(new File(data, "deliveries/" + (deliveryId + 1) + ".properties").toPath(), "active=true\n");
		addDocument("2001");
		// The check reference is kept to show later that no sync ran.
		String ref = PrefCtrl.getCheckRef(app);

		push(deliveryId + 1);
		waitFor("the other delivery stopped", () -> "false".equals(delivery(deliveryId + 1).getProperty("active")));
		// Waiting for the sync to go idle means any unwanted sync would have changed the reference
		// by now.
		waitUntilSyncIdle();
		assertEquals(ref, PrefCtrl.getCheckRef(app));
		assertEquals("true", delivery(deliveryId).getProperty("active"));
	}

	@Test
	public void networkBackRerunsTheSyncAndTheDeliveryUpdateThatFailedForWantOfNetwork() throws IOException {
		ListDocuments list = logIn();
		int rows = list.getListAdapter().getCount();
		// The port is kept so the stub can restart on the same address.
		int port = stub.getPort();
		stub.stop();
		registration("registration_id", "c2dm-reg-1");
		// With the stub stopped, the delivery setup fails and the app marks it to be rescheduled.
		waitFor("the delivery setup to fail", () -> PrefCtrl.isUpdateDeliveryRescheduled(app));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no network, so the sync for the push ends in the
		// network-unavailable toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		addDocument("2001");
		push(1);
		waitUntilSyncIdle();
		assertEquals(app.getString(R.string.error_network_unavailable), latestToast());

		stub = AppServerStub.start(port, data);
		NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the stub and the shadow network are back before the broadcast, so the work it
		// starts can reach the server.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
		runHost();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly two alarms are expected; firing them by hand must bring both the delivery setup
		// and the new row, as the waits below check.
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		waitFor("the delivery set up", () -> PrefCtrl.getDeliveryId(app) != 0);
		waitFor("the new row", () -> list.getListAdapter().getCount() == rows + 1);
		assertEquals("c2dm-reg-1", delivery(PrefCtrl.getDeliveryId(app)).getProperty("regdevice"));
	}

	/** Plays C2DM's answer to the app's registration; returns the delivery id set up on the server. */
	private long registerWithC2dm() {
		registration("registration_id", "c2dm-reg-1");
		waitFor("the delivery id", () -> PrefCtrl.getDeliveryId(app) != 0);
		return PrefCtrl.getDeliveryId(app);
	}

	private void registration(String key, String value) {
		// The broadcast carries the app's package name as its category.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName()).putExtra(key, value));
		runHost();
	}

	private void push(long deliveryId) {
		// The delivery id is sent as a string extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("deliveryid", String.valueOf(deliveryId)));
		runHost();
	}

	private Notification notification() {
		// Looks up notification id 42 and returns null until one is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
	}

	private Properties delivery(long id) {
		Properties p = new Properties();
		// I/O failures become an AssertionError, so the lambdas passed to waitFor can call this
		// without a checked exception.
		try (java.io.Reader in = Files.newBufferedReader(new File(data, "deliveries/" + id + ".properties").toPath())) {
			p.load(in);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return p;
	}

	private void addDocument(String id) throws IOException {
		// Each added document has source 2, profile 1 and a title built from its id.
		Files.writeString(new File(data, "documents/" + id + ".properties").toPath(),
				"source=2\nprofiles=1\ndate=2026-12-15-09:00:00\ntitle=Turbine order " + id + "\n");
	}
}
