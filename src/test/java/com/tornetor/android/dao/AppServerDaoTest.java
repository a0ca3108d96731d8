/*
 * Tests how AppServerDao turns HTTP statuses into AppError codes, what a 401 inside a background
 * thread does to the setup, the progress a profile fetch reports, and ProfileHandler's parse of
 * indented XML. Requests normally go to the stub of the AppHost base. For 503 and 500 the stub is
 * stopped, and a bare HttpServer on its port answers every request with the status held in a
 * one-element array. The test changes that status between calls, and a finally block restarts the
 * stub on the same port.
 */
package com.tornetor.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import com.sun.net.httpserver.HttpServer;
import com.tornetor.android.AppHost;
import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.Source;
import com.tornetor.android.thread.AbstractThread;
import com.tornetor.android.thread.BackgroundMessageHandler;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.view.DisplayLogin;
import com.tornetor.android.view.ListDocuments;
import com.tornetor.stub.AppServerStub;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * AppServerDao's answers to 401, 404 and 503, what the app does with a 401 in a thread, and the
 * progress and parse of a profile fetch.
 */
public class AppServerDaoTest extends AppHost {

	/**
	 * Right credentials, built once and reused by every request in this class.
	 */
	private final AppServerQuery right = new AppServerQuery(USERNAME, PASSWORD, "test");

	@Test
	public void statusCodesBecomeTheirAppErrors() throws Exception {
		AppServerDao dao = new AppServerDao(app);
		// 401: verifyAccount answers false, any other request throws.
		AppServerQuery wrong = new AppServerQuery(USERNAME, "wrong", "test");
		// verifyAccount turns a 401 into false, while retrieveProfiles throws WRONG_USERPASS for
		// the same credentials.
		assertFalse(dao.verifyAccount(wrong));
		assertError(AppError.WRONG_USERPASS, () -> dao.retrieveProfiles(wrong, null));
		// 404: thrown, except for a facsimile, which is skipped.
		assertError(AppError.NOT_FOUND_ON_SERVER, () -> dao.downloadLogo("none.png", right));
		// The missing facsimile gets a 404 that is skipped: nothing is thrown and no thumbnail is
		// written for document 9.
		assertError(AppError.NOT_FOUND_ON_SERVER, () -> dao.stopDelivery(right, 99));
		Document document = facsimileDocument();
		dao.downloadFacsimile(document, right, null, 1);
		File thumbnail = FileUtils.getThumbnailFile(app, "9");
		assertFalse(thumbnail.exists());

		// 503 and other statuses, from a server that answers with nothing else.
		int port = stub.getPort();
		// A one-element array lets the handler lambda read the current status on every request
		// while the test changes it.
		int[] status = { 503 };
		stub.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(status[0], -1);
			ex.close();
		});
		server.start();
		try {
			assertError(AppError.SERVICE_UNAVAILABLE, () -> dao.verifyAccount(right));
			assertError(AppError.SERVICE_UNAVAILABLE, () -> dao.downloadFacsimile(document, right, null, 1));
			assertFalse(thumbnail.exists());
			// postStacktrace returns without throwing under 503.
			dao.postStacktrace(right, "report");
			status[0] = 500;
			// 500 maps to no special error and ends as APPSERVER_RESPONSE.
			assertError(AppError.APPSERVER_RESPONSE, () -> dao.retrieveProfiles(right, null));
		} finally {
			server.stop(0);
			// The stub restarts on the port it had, so later requests find it at the same address.
			stub = AppServerStub.start(port, data);
		}
	}

	@Test
	public void wrongPasswordInAThreadResetsTheSetupAndShowsTheLoginForm() throws Exception {
		ListDocuments list = logIn();
		// Changing the stub's account password makes the next sync's request get a 401.
		Files.writeString(new File(data, "account.properties").toPath(), "username=demo\npassword=changed\n");

		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		// Menu.FIRST + 3 is the sync item. Its 401 sends the app back to the login form with setup
		// level 0 and the wrong password toast, and it finishes the list.
		list.onOptionsItemSelected(menu.findItem(Menu.FIRST + 3));
		waitFor("the login form", () -> peekNext(list, DisplayLogin.class));
		assertEquals(0, PrefCtrl.getSetupLevel(app));
		assertEquals(app.getString(R.string.error_wrong_userpass), latestToast());
		assertTrue(list.isFinishing());

		// A thread without a message handler only resets the setup level.
		AppServerDao dao = new AppServerDao(app);
		PrefCtrl.writeSetupLevel(3, app);
		// run() is called directly rather than start(), so threaded() runs on the test thread and
		// the level can be read right after. With a null handler the 401 still resets the level
		// from 3 to 0, and nothing is thrown out of run().
		new AbstractThread(app, null) {
			@Override
			protected void threaded() {
				dao.retrieveProfiles(right, null);
			}
		}.run();
		assertEquals(0, PrefCtrl.getSetupLevel(app));
	}

	@Test
	public void profileFetchCountsUpToTheProfilesTheServerAnnounces() {
		List<String> progress = new ArrayList<>();
		// The handler subclass records each progress call as text instead of drawing a bar.
		new AppServerDao(app).retrieveProfiles(right, new BackgroundMessageHandler(app, new Handler(Looper.getMainLooper())) {
			@Override
			public void setProgressBar(String text, int startPos, int endPos) {
				progress.add(text + " " + startPos + "/" + endPos);
			}
		});
		// The -xyz1- placeholder is replaced by the announced total, 5. Progress starts at 0/5 and
		// rises by one per profile to 5/5, six calls in all.
		String text = app.getString(R.string.fetching_profiles).replace("-xyz1-", "5");
		assertEquals(List.of(text + " 0/5", text + " 1/5", text + " 2/5", text + " 3/5", text + " 4/5", text + " 5/5"), progress);
	}

	@Test
	public void indentedProfileReplySetsEachFieldAtItsOwnEndTag() throws Exception {
		// The handler gets a null message handler because only the parse result is checked.
		// Indentation puts whitespace text between the tags, and name and sortkey come in a
		// different order in the two profiles; values must still be right, so each field is set
		// when its own end tag closes.
		ProfileHandler handler = new ProfileHandler(app, null);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader("<profiles totalhits=\"2\">\n"
				+ "  <profile id=\"4\">\n    <name>Harbour</name>\n    <sortkey>2</sortkey>\n  </profile>\n"
				+ "  <profile id=\"5\">\n    <sortkey>3</sortkey>\n    <name>Shipping</name>\n  </profile>\n</profiles>\n")), handler);
		Profile[] profiles = handler.getParsedData();
		assertEquals("Harbour", profiles[0].getName());
		assertEquals(2, profiles[0].getSortkey());
		assertEquals("Shipping", profiles[1].getName());
	}

	/**
	 * A PRINT document, id 9, with a facsimile reference the stub does not have, so its download
	 * gets a 404.
	 */
	private static Document facsimileDocument() {
		Source source = new Source();
		source.setMediaType(MediaType.PRINT);
		Document document = new Document();
		document.setId("9");
		document.setSource(source);
		document.setFacsimileReference("none");
		return document;
	}

	/**
	 * Passes only if the request throws an AppException with the expected error's code. A normal
	 * return fails with that error's text, and any other exception passes through uncaught.
	 */
	private static void assertError(AppError expected, Runnable request) {
		try {
			request.run();
			fail("expected " + expected.getText());
		} catch (AppException e) {
			assertEquals(expected.getText(), expected.getCode(), e.getError().getCode());
		}
	}
}
