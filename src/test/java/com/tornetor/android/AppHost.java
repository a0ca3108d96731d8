/*
 * Base class for the Robolectric job tests. Before each test, startHost copies the sample data
 * into a temp folder, starts the stub server on the port from the system property and binds the
 * Synchronize service. After each test, stopHost lets a running sync finish before stopping the
 * stub. Tests drive the app through logIn, nextActivity and waitForDialog, and all waiting goes
 * through waitFor, which calls runHost so that started services and main-looper messages are
 * delivered between polls. The two shadow classes change how Activity.showDialog and service
 * intent checks behave for every test that extends this class.
 */
package com.tornetor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tornetor.android.dialog.ProfileDialog;
import com.tornetor.android.model.ProfileBox;
import com.tornetor.android.service.Synchronize;
import com.tornetor.android.view.DisplayLogin;
import com.tornetor.android.view.ListDocuments;
import com.tornetor.stub.AppServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Plays the host's part for the job tests: a stub app server with a fresh copy of the sample data on
 * the port that tornetor.appserver.url names (fixed for the JVM, as ISettings reads it once), the
 * Synchronize service created and bound when a client binds, started when a client starts it, and
 * the main looper run while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.PreparingShowDialog.class, AppHost.ImplicitServiceIntents.class })
public abstract class AppHost {

	/** The host's part as Android plays it: showDialog prepares a dialog on every show, not only its first. */
	@Implements(Activity.class)
	public static class PreparingShowDialog extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			// Only a dialog created by an earlier show is prepared here. The first show is left to
			// super, which creates the dialog.
			if (getDialogById(id) != null) {
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, getDialogById(id)),
						ClassParameter.from(Bundle.class, args));
			}
			return super.showDialog(id, args);
		}
	}

	/** The host's part as Android plays it: implicit service intents (C2DM's) are refused only from target SDK 21 on. */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// For lower target SDKs the check is skipped, so implicit intents reach bindService
			// and startService without being refused.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	protected static final String USERNAME = "demo";
	protected static final String PASSWORD = "demo123";

	protected Application app;
	protected File data;
	protected AppServerStub stub;
	protected ServiceController<Synchronize> service;
	// Counts onStart calls so that each delivered start gets a new id, 1 for the first.
	private int startId;

	@Before
	public void startHost() throws IOException {
		app = RuntimeEnvironment.getApplication();
		data = Files.createTempDirectory("stubdata").toFile();
		// Each test gets its own copy, so no test sees files that another test left behind.
		copy(new File("stubs/data").toPath(), data.toPath());
		stub = AppServerStub.start(port(), data);
		service = Robolectric.buildService(Synchronize.class).create();
		// Binding to Synchronize then hands clients the binder of this one service instance, the
		// same instance that runHost starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Synchronize.class),
				service.get().onBind(new Intent(app, Synchronize.class)));
	}

	@After
	public void stopHost() {
		waitUntilSyncIdle();
		stub.stop();
	}

	private static synchronized int port() throws IOException {
		String url = System.getProperty("tornetor.appserver.url");
		// The first call picks a free port by opening and closing a socket on port 0, then records
		// it in the property. Later calls reuse that port, since the app reads the URL once per
		// JVM.
		if (url == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
			}
			System.setProperty("tornetor.appserver.url", url);
		}
		return Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Resolved by string, so the relative path fits the target file system even if it
				// differs from the source's.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Runs the main looper and the services that clients started until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Polls about every 20 ms for at most 20 seconds. Each round first runs the host, so the
		// condition can see the work that round delivered.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			runHost();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("Timed out waiting for: " + what);
	}

	/** The host's part: delivers the services that were started and runs the main looper. */
	protected void runHost() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// Only Synchronize starts are delivered. Other started services are taken off the
			// queue and dropped.
			if (started.getComponent() != null && started.getComponent().getClassName().equals(Synchronize.class.getName())) {
				service.get().onStart(started, ++startId);
			}
		}
		// Runs the main-looper messages that are due now, such as results posted by the app's
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a running background sync finish, so that the service's single process slot is free. */
	protected void waitUntilSyncIdle() {
		// Ten rounds of about 20 ms give the sync thread time to post its end. There is no
		// condition, so this returns even if the sync is still busy.
		for (int i = 0; i < 10; i++) {
			runHost();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected String latestToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	protected <T extends Activity> T nextActivity(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + next,
				next != null && next.getComponent().getClassName().equals(type.getName()));
		// setup runs the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Logs in through the login form and ticks the profiles whose names are given (all when none). */
	protected ListDocuments logIn(String... profileNames) {
		DisplayLogin login = Robolectric.buildActivity(DisplayLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txt_username)).setText(USERNAME);
		((EditText) login.findViewById(R.id.txt_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		ProfileDialog dialog = waitForDialog(ProfileDialog.class);
		for (ProfileBox box : profileBoxes(dialog)) {
			box.setChecked(profileNames.length == 0 || java.util.Arrays.asList(profileNames).contains(box.getProfile().getName()));
		}
		dialog.findViewById(R.id.profileOkButton).performClick();
		// The start of ListDocuments comes asynchronously after OK, so it is polled with peekNext,
		// which leaves the intent for nextActivity to take.
		waitFor("the document list", () -> peekNext(login, ListDocuments.class));
		return nextActivity(login, ListDocuments.class);
	}

	protected boolean peekNext(Activity from, Class<?> type) {
		// Peeking leaves the intent on the queue, unlike getNextStartedActivity.
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(type.getName());
	}

	/** The last shown dialog of that type once it shows (a loader dialog shown by another thread may come after it). */
	protected <T extends Dialog> T waitForDialog(Class<T> type) {
		waitFor(type.getSimpleName(), () -> shownDialog(type) != null);
		return shownDialog(type);
	}

	private static <T extends Dialog> T shownDialog(Class<T> type) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, and only showing dialogs count, so an earlier dismissed dialog of
		// the type is never returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
				return type.cast(shown.get(i));
			}
		}
		return null;
	}

	protected static java.util.List<ProfileBox> profileBoxes(Dialog dialog) {
		java.util.List<ProfileBox> boxes = new java.util.ArrayList<>();
		collect(dialog.findViewById(R.id.profile_list), boxes);
		return boxes;
	}

	// Walks the view tree depth first, keeping the boxes in layout order. A box's own children are
	// not searched.
	private static void collect(View view, java.util.List<ProfileBox> boxes) {
		if (view instanceof ProfileBox) {
			boxes.add((ProfileBox) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}
}
