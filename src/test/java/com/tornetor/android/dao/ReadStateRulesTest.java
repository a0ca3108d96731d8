/*
 * Tests read states in DocumentDao and DocumentSummary on a database filled before each test. It
 * holds one source, two profiles in groups 10 and 20, and four documents: m, s (similar to m), the
 * corrected u, and x, which is in both profiles. readStates turns the summaries of a query into a
 * map from id to read, sorted by id, so expected states can be compared as one string such as
 * {m=true, s=false}. Marking goes through updateRead, by a single id or by a filter query.
 */
package com.tornetor.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.tornetor.android.controller.DocumentController;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.SingleDocumentQuery;
import com.tornetor.android.model.Source;
import com.tornetor.android.util.SummaryCursor;
import com.tornetor.android.view.ListDocuments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Read states: 0 unread, 1 read (unread again when the document has a correction date), 2 a
 * corrected document read; marking by id or by filter in DocumentDao.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStateRulesTest {

	private DocumentDao dao;
	private Source source;
	private Profile wind;
	private Profile harbour;

	@Before
	public void storeDocuments() {
		Context context = RuntimeEnvironment.getApplication();
		dao = new DocumentDao(context);
		source = new Source();
		source.setId(1L);
		source.setName("The Daily Ledger");
		source.setLanguageIso("en");
		source.setCountryIso("GB");
		source.setMediaType(MediaType.PRINT);
		new SourceDao(context).storeOrUpdate(new Source[] {source});
		wind = profile(1L, 10L);
		harbour = profile(2L, 20L);
		new ProfileDao(context).storeProfiles(new Profile[] {wind, harbour}, true);
		// m with its similar s in profile 1, u corrected in profile 2, x in both profiles
		dao.store(document("m", null, false, wind), false);
		// s is stored with m as its mother, which makes it a similar document that top-level
		// listings leave out.
		dao.store(document("s", "m", false, wind), false);
		dao.store(document("u", null, true, harbour), false);
		dao.store(document("x", null, false, wind, harbour), false);
		dao.updateDocumentsAsCompleted();
	}

	/**
	 * isRead(state, corrected): 0 is never read, 1 is read only when there is no correction, and 2
	 * is read for a corrected document.
	 */
	@Test
	public void summaryReadStateAndType() {
		assertFalse(DocumentSummary.isRead(0, false));
		assertFalse(DocumentSummary.isRead(0, true));
		assertTrue(DocumentSummary.isRead(1, false));
		assertFalse(DocumentSummary.isRead(1, true));
		assertTrue(DocumentSummary.isRead(2, true));

		DocumentSummary summary = new DocumentSummary();
		// Traced through the setters: a new summary is type 1 and stays 1 when read without a
		// correction. A correction date makes it 3, a mother then makes it 4, and setting it
		// unread again gives 2.
		assertEquals(1, summary.getType());
		summary.setRead(1);
		// read but never corrected is not an update
		assertEquals(1, summary.getType());
		summary.setCorrectionDate(new Date(1796003600000L));
		assertEquals(3, summary.getType());
		summary.setMother("m");
		assertEquals(4, summary.getType());
		summary.setRead(0);
		assertEquals(2, summary.getType());
	}

	@Test
	public void markingOneDocumentLeavesItsSimilarOnesAndMarkingAFilterTakesThemAndAllProfileRows() {
		// Marking m by its id leaves its similar s unread. x, which has a row for each profile, is
		// marked by its id as well.
		dao.updateRead(new DocumentQuery("m"), true);
		dao.updateRead(new DocumentQuery("x"), true);
		assertEquals("{m=true, s=false, u=false, x=true}", readStates(new DocumentQuery()).toString());
		// the list shows top-level documents only, but its unread check counts similar ones
		assertFalse(hasUnread(groupQuery(10L, "")));
		assertTrue(hasUnread(groupQuery(10L, null)));

		dao.updateRead(new DocumentQuery("x"), false);
		// Marking group 10 by filter reaches s too. It also reaches x's row for profile 2, as the
		// harbour query then shows x read.
		dao.updateRead(groupQuery(10L, null), true);
		assertEquals("{m=true, s=true, u=false, x=true}", readStates(new DocumentQuery()).toString());
		DocumentQuery harbourQuery = new DocumentQuery();
		harbourQuery.setProfileIds(new long[] {2L});
		assertEquals("{u=false, x=true}", readStates(harbourQuery).toString());

		// Unmarking m by id leaves s read.
		dao.updateRead(new DocumentQuery("m"), false);
		assertEquals("{m=false, s=true, u=false, x=true}", readStates(new DocumentQuery()).toString());
	}

	@Test
	public void correctedDocumentIsUnreadAgainWhenStoredAsUpdate() {
		DocumentQuery unread = new DocumentQuery();
		unread.setOnlyUnread(true);
		// At first all four are unread; after everything is marked, the unread filter lists
		// nothing.
		assertEquals("{m=false, s=false, u=false, x=false}", readStates(unread).toString());

		dao.updateRead(new DocumentQuery(), true);
		assertEquals("{}", readStates(unread).toString());
		assertFalse(hasUnread(new DocumentQuery()));

		// Stored again with the update flag true: u, which has a correction date, is unread again,
		// while x, which has none, stays read.
		dao.store(document("u", null, true, harbour), true);
		dao.store(document("x", null, false, wind, harbour), true);
		assertEquals("{u=false}", readStates(unread).toString());
		assertEquals("{m=true, s=true, u=false, x=true}", readStates(new DocumentQuery()).toString());
		assertTrue(hasUnread(new DocumentQuery()));
	}

	@Test
	public void unknownIdsGiveNothingAndCountsTakeTheUnreadAndGroupFilters() {
		// Unknown ids give null rather than an exception, both in the DAO and in the controller.
		assertNull(dao.getDocument(new SingleDocumentQuery("gone")));
		assertNull(new DocumentController(RuntimeEnvironment.getApplication()).getSummary("gone"));

		DocumentQuery unread = new DocumentQuery();
		unread.setOnlyUnread(true);
		// With m read, three are unread: s, u and x. Group 10 with mother null also counts three:
		// m, s and x.
		dao.updateRead(new DocumentQuery("m"), true);
		assertEquals(3, dao.countDocuments(unread));
		assertEquals(3, dao.countDocuments(groupQuery(10L, null)));
	}

	@Test
	public void aFailedStoreLeavesTheDatabaseWritable() {
		// Storing a document without a source throws a RuntimeException. The next store and
		// completion must still work, which shows the failed store left the database writable.
		Document broken = document("b", null, false, wind);
		broken.setSource(null);
		try {
			dao.store(broken, false);
			fail("a document without source is not stored");
		} catch (RuntimeException expected) {
		}
		dao.store(document("n", null, false, wind), false);
		dao.updateDocumentsAsCompleted();
		assertTrue(readStates(new DocumentQuery()).containsKey("n"));
	}

	@Test
	public void theListsDefaultFilterIsKnownByItsValue() {
		// A new query is not the list's default. A new empty String as mother makes it the
		// default, so the check compares values rather than instances, and the unread filter makes
		// it no longer the default.
		DocumentQuery query = new DocumentQuery();
		assertFalse(query.isDefault(ListDocuments.class));
		query.setMother(new String());
		assertTrue(query.isDefault(ListDocuments.class));
		query.setOnlyUnread(true);
		assertFalse(query.isDefault(ListDocuments.class));
	}

	private static DocumentQuery groupQuery(long groupId, String mother) {
		DocumentQuery query = new DocumentQuery();
		query.setProfileGroupIds(new long[] {groupId});
		query.setMother(mother);
		return query;
	}

	/** Document id to whether its summary counts as read, for the summaries the query lists. */
	private Map<String, Boolean> readStates(DocumentQuery query) {
		Map<String, Boolean> states = new TreeMap<>();
		// The cursor is walked from the start and closed at the end; the TreeMap keeps ids sorted,
		// so the map's string form is stable.
		SummaryCursor sc = dao.getSummaries(query);
		Cursor c = sc.getCursor();
		while (c.moveToNext()) {
			DocumentSummary summary = SummaryCursor.getSummary(c);
			states.put(summary.getId(), summary.isRead());
		}
		sc.close();
		return states;
	}

	private boolean hasUnread(DocumentQuery query) {
		// Asks SummaryCursor for its own unread check over the query and closes the cursor
		// afterwards.
		SummaryCursor sc = dao.getSummaries(query);
		boolean hasUnread = sc.hasUnread();
		sc.close();
		return hasUnread;
	}

	private static Profile profile(long id, long group) {
		Profile profile = new Profile(id);
		profile.setName("Profile " + id);
		profile.setProfileGroup(group);
		return profile;
	}

	/**
	 * Every document shares the source and the publishing date. A corrected one gets a correction
	 * date later than that, and the given profiles decide which profile rows it has.
	 */
	private Document document(String id, String mother, boolean corrected, Profile... profiles) {
		Document doc = new Document();
		doc.setId(id);
		doc.setTitle("Title " + id);
		doc.setSource(source);
		doc.setMother(mother);
		doc.setPublishingDate(new Date(1796000000000L));
		if (corrected) {
			doc.setCorrectionDate(new Date(1796003600000L));
		}
		doc.setProfiles(profiles);
		return doc;
	}
}
