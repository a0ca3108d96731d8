/*
 * Wraps the matches of a document's search profiles in its HTML with span tags for display in a
 * WebView. The constructor turns each profile's query string into one case-insensitive regex.
 * addHighlightSpanForWebView applies these in profile order, wrapping each hit in a span.
 * PrefCtrl.isMarkHits decides whether the spans carry the hl class; either way each span keeps
 * name="hl".
 */
package com.tornetor.android.model;

import android.content.Context;

import com.tornetor.android.controller.PrefCtrl;

public class DocumentHighligher {

	private static final String START_TAG_ENABLED = "<span name=\"hl\" class=\"hl\">";
	private static final String START_TAG_DISABLED = "<span name=\"hl\" class=\"\">";
	private static final String END_TAG = "</span>";

	private QueryRegexp[] queryRegexs;
	private Document document;
	private Context context;

	public DocumentHighligher(Context context, Document document) {
		this.context = context;
		this.document = document;
		setupQueryRegexs();
	}

	private void setupQueryRegexs() {
		Profile profiles[] = document.getProfiles();
		// Holds one expression per profile, index-aligned with document.getProfiles().
		queryRegexs = new QueryRegexp[profiles.length];
		for (int i = 0; i < queryRegexs.length; i++) {
			queryRegexs[i] = createRegx(profiles[i].getFastqs());
		}
	}

	private QueryRegexp createRegx(String queryString) {
		// Parentheses become spaces, so grouping is dropped and only the terms and operators
		// remain.
		String query = queryString.toLowerCase().replaceAll("\\(|\\)", " ");
		
		// Everything from the first andnot onward is cut off, so the terms after it are not
		// highlighted. If nothing in the a-å or digit ranges is left, an empty expression is
		// returned and later skipped.
		if (query.indexOf("andnot") != -1) {
			query = query.substring(0, query.indexOf("andnot"));
			if (query.replaceAll("(?u)(?i)[^a-å0-9]", "").trim().length() == 0) {
				return new QueryRegexp("", false);
			}
		}

		// Drops operators that are surrounded by spaces, removes field prefixes such as
		// headlines:, escapes ?, then splits on single spaces. Double spaces give empty terms,
		// which the loop skips.
		String searchTerms[] = query.replaceAll(" (and|or|andnot) ", " ")
				.replaceAll("(upper:|headlines:|intros:|allupper:)", "").replaceAll("\\?", "\\\\?").split(" ");
		StringBuffer regex = new StringBuffer("(?i)(?u)");

		regex.append("(");

		boolean inPhrase = false;
		boolean wildCard = false;
		
		// If not in phrase - will look between |'s

		for (int pos = 0; pos < searchTerms.length; pos++) {
			if (searchTerms[pos].trim().equals("")) {
				continue;
			}

			if (inPhrase) {
				regex.append(" ");
			}
			if (searchTerms[pos].startsWith("\"")) {
				inPhrase = true;
				regex.append(searchTerms[pos].substring(1));
				// A lone quoted word such as "\"car\"" keeps its closing quote after substring(1),
				// so that quote is trimmed from the regex here.
				if (searchTerms.length == 1 && regex.toString().endsWith("\"")) {
					regex = new StringBuffer(regex.substring(0, regex.length()-1));
				}
			} else if (searchTerms[pos].endsWith("\"")) {
				inPhrase = false;
				regex.append(searchTerms[pos].substring(0, searchTerms[pos]
						.length() - 1));
			} else if (searchTerms[pos].endsWith("*")) {
				// "foo*" becomes (^foo[a-å]*|[^a-å<>]foo[a-å]*), a prefix at the start or after a
				// non-letter other than a tag bracket, so the match may include that preceding
				// character.
				regex.append("("
						+ "^"
						+ searchTerms[pos].substring(0, searchTerms[pos]
								.length() - 1) + "[a-å]*|" + "[^a-å<>]"
						+ searchTerms[pos].substring(0, searchTerms[pos]
								.length() - 1) + "[a-å]*" + ")");
				wildCard = true;
			} else if (searchTerms[pos].startsWith("*")) {
				// "*foo" becomes ([a-å]*foo$|[a-å]*foo)([^a-å<>]|$), a suffix at the end or before a
				// non-letter other than a tag bracket.
				regex.append("("
						+ "[a-å]*"
						+ searchTerms[pos].substring(1, searchTerms[pos]
								.length()) + "$|" + "[a-å]*"
						+ searchTerms[pos].substring(1, searchTerms[pos]
								.length()) + ")([^a-å<>]|$)");
				wildCard = true;
			} else {
				regex.append("(" + searchTerms[pos] + "$|" + searchTerms[pos] + ")");
			}
			if (pos < searchTerms.length - 1 && !inPhrase) {
				regex.append("|");
			}
		}
		// No hit inside a tag, such as a span that an earlier profile added
		regex.append(")(?![^<>]*>)");
		return new QueryRegexp(regex.toString(), wildCard);
	}

	public String addHighlightSpanForWebView(String input) {
		String startTag = PrefCtrl.isMarkHits(context) ? START_TAG_ENABLED
				: START_TAG_DISABLED;
		for (QueryRegexp q : queryRegexs) {
			// An empty expression has nothing to highlight
			if (q.getRegexp().length() == 0) {
				continue;
			}
			// $1 is the outer group opened in createRegx, so the whole hit is wrapped, including
			// any neighbouring character that a wildcard pulled in.
			input = input.replaceAll(q.getRegexp(), new StringBuilder(
					startTag).append("$1").append(END_TAG).toString());
			// Wildcard patterns can capture an adjacent space into the hit, and these replacements
			// move that space outside the span, for example "<span…> foo" becomes " <span…>foo".
			if (q.hasWildcard()) {

				input = input.replaceAll(startTag + " ", " " + startTag)
					.replaceAll(" " + END_TAG, END_TAG + " ");
				
			}
		}

		return input;
	}
}
