package com.tornetor.android.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tornetor.android.controller.PrefCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile queries turned into hit spans (DocumentHighligher.createRegx and addHighlightSpanForWebView). */
@RunWith(RobolectricTestRunner.class)
public class DocumentHighligherTest {

	private static final String HL = "<span name=\"hl\" class=\"hl\">";
	private final Context context = RuntimeEnvironment.getApplication();

	private String mark(String text, String... queries) {
		return new DocumentHighligher(context, document(queries)).addHighlightSpanForWebView(text);
	}

	private static Document document(String... queries) {
		Profile[] profiles = new Profile[queries.length];
		for (int i = 0; i < queries.length; i++) {
			profiles[i] = new Profile(Long.valueOf(i));
			profiles[i].setFastqs(queries[i]);
		}
		Document document = new Document();
		document.setProfiles(profiles);
		return document;
	}

	@Test
	public void termsPhrasesAndOperators() {
		// OR/AND are dropped (every term is marked), case is ignored, a term also hits inside a word
		assertEquals(HL + "Ferry</span> " + HL + "strike</span> halts " + HL + "harbour</span> " + HL + "ferry</span>boats",
				mark("Ferry strike halts harbour ferryboats", "(Harbour OR ferry) AND strike"));
		// a phrase hits as a whole only; a lone quoted word loses its quotes
		assertEquals(HL + "Wind power</span> and wind, " + HL + "turbine</span>s",
				mark("Wind power and wind, turbines", "\"wind power\" or turbine"));
		assertEquals("The " + HL + "mayor</span> spoke", mark("The mayor spoke", "\"mayor\""));
		// field prefixes are dropped, "?" is taken literally
		assertEquals(HL + "Ferry</span> news: " + HL + "why?</span> why", mark("Ferry news: why? why", "headlines:ferry or why?"));
		// every profile adds its own hits
		assertEquals(HL + "council</span> and " + HL + "mayor</span>", mark("council and mayor", "council", "mayor"));
	}

	@Test
	public void onlyTermsBeforeAndnotAreMarked() {
		assertEquals(HL + "harbour</span> ferry", mark("harbour ferry", "harbour andnot ferry"));
		assertEquals("harbour ferry", mark("harbour ferry", "andnot (ferry or harbour)"));
	}

	@Test
	public void wildcardHitsKeepTheirSpaceOutsideTheSpan() {
		assertEquals("the " + HL + "turbines</span> and " + HL + "turbo</span>",
				mark("the turbines and turbo", "turb*"));
		assertEquals(HL + "Turbines</span> turn", mark("Turbines turn", "turb*"));
		assertEquals("a " + HL + "football</span> game", mark("a football game", "*ball"));
	}

	@Test
	public void laterProfilesLeaveTheSpansOfEarlierOnesWhole() {
		// a wildcard hit right after an earlier span, and a term that also occurs in the span tag
		assertEquals(HL + "ferry</span> strike", mark("ferry strike", "ferry", "ferr*"));
		assertEquals(HL + "ferry</span> " + HL + "class</span>", mark("ferry class", "ferry", "class"));
	}

	@Test
	public void wildcardSwapKeepsTheSpaceOutsideAndAnAndnotOnlyQueryMarksNothingInTheOlderHighlighter() {
		String marked = new DocumentHighligherOld(context, document("turb*", "andnot ferry"))
				.addHighlightSpanForWebView("the turbines spin");
		assertEquals("the " + HL + "turbines</span> spin", marked);
	}

	@Test
	public void hitMarkingOffKeepsSpansWithoutTheClass() {
		PrefCtrl.writeMarkHits(false, context);
		assertEquals("the <span name=\"hl\" class=\"\">turbines</span> spin", mark("the turbines spin", "turb*"));
	}
}
