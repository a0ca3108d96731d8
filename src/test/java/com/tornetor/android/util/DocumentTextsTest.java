package com.tornetor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.tornetor.android.model.Document;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The texts of DocumentUtils (sync toasts, unread counts, action labels) and TimeGenerator (list dates). */
@RunWith(RobolectricTestRunner.class)
public class DocumentTextsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources r = context.getResources();

	@Test
	public void newAndUnreadCounts() {
		assertEquals("1 new news item", DocumentUtils.getDocumentNewResultsText(1, 0, r).toString());
		assertEquals("3 new news items", DocumentUtils.getDocumentNewResultsText(3, 0, r).toString());
		assertEquals("2 new and 1 updated/similar news item", DocumentUtils.getDocumentNewResultsText(2, 1, r).toString());
		assertEquals("2 updated/similar news items", DocumentUtils.getDocumentNewResultsText(0, 2, r).toString());

		assertEquals("1 unread news item", DocumentUtils.getDocumentUnreadResultsText(1, 0, r).toString());
		assertEquals("3 unread news items", DocumentUtils.getDocumentUnreadResultsText(3, 0, r).toString());
		assertEquals("2 unread updated/similar news items", DocumentUtils.getDocumentUnreadResultsText(0, 2, r).toString());
		assertEquals("2 unread news items (1 updated/similar)", DocumentUtils.getDocumentUnreadResultsText(2, 1, r).toString());
	}

	@Test
	public void actionLabels() throws Exception {
		View.OnClickListener listener = v -> { };
		Document print = document("9", MediaType.PRINT);
		print.setFacsimileReference("ref-9");
		print.setPdf_filesize_kb(350);
		assertEquals("View PDF (350kb)", DocumentUtils.getActionLabel(print, context, listener));
		assertEquals("PDF (350kb) (unavailable)", DocumentUtils.getActionLabel(print, context, null));
		assertTrue(FileUtils.getPdfFile(context, "9").createNewFile());
		assertEquals("View PDF", DocumentUtils.getActionLabel(print, context, listener));

		assertEquals("View web page", DocumentUtils.getActionLabel(document("1", MediaType.WEB), context, listener));
		assertEquals("blog post (unavailable)", DocumentUtils.getActionLabel(document("2", MediaType.BLOG), context, null));
		assertEquals("View broadcast", DocumentUtils.getActionLabel(document("3", MediaType.BROADCAST), context, listener));
		assertThrows(IllegalArgumentException.class, () -> DocumentUtils.getActionLabel(new Document(), context, listener));
	}

	@Test
	public void datesAndTimeAgo() {
		assertEquals("", TimeGenerator.createDateOrTimeAgo(null, MediaType.WEB, r, false));
		// older than the day before yesterday: the date formats, -day- and -month- named
		Date old = new GregorianCalendar(2020, Calendar.MARCH, 4, 6, 0).getTime();
		assertEquals("2020-03-04", TimeGenerator.createDateOrTimeAgo(old, MediaType.PRINT, r, false));
		assertEquals("Wednesday 4 March 2020", TimeGenerator.createDateOrTimeAgo(old, MediaType.PRINT, r, true));
		assertEquals("Wednesday 4 March 2020, 06:00", TimeGenerator.createDateOrTimeAgo(old, MediaType.BLOG, r, true));

		// print: only the day
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		assertEquals("Today", TimeGenerator.createDateOrTimeAgo(new Date(now), MediaType.PRINT, r, false));
		Date lastEvening = new Date(midnight.getTimeInMillis() - 6 * 3600000L);
		assertEquals("Yest.", TimeGenerator.createDateOrTimeAgo(lastEvening, MediaType.PRINT, r, false));
		assertEquals("Yesterday", TimeGenerator.createDateOrTimeAgo(lastEvening, MediaType.PRINT, r, true));

		// the others: time ago below 3 hours, else yesterday with the time
		assertEquals("1h 30min ago", TimeGenerator.createDateOrTimeAgo(new Date(now - 5405000L), MediaType.WEB, r, false));
		assertEquals("10min ago", TimeGenerator.createDateOrTimeAgo(new Date(now - 605000L), MediaType.BROADCAST, r, false));
		assertEquals("Yest. 18:00", TimeGenerator.createDateOrTimeAgo(lastEvening, MediaType.WEB, r, false));
		assertEquals("Yesterday 18:00", TimeGenerator.createDateOrTimeAgo(lastEvening, MediaType.WEB, r, true));
	}

	private static Document document(String id, MediaType mediaType) {
		Source source = new Source();
		source.setMediaType(mediaType);
		Document document = new Document();
		document.setId(id);
		document.setSource(source);
		return document;
	}
}
