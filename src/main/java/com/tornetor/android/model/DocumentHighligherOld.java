package com.tornetor.android.model;

import android.content.Context;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Highlights positive (non-negative) key word hits of a document.
 */
public class DocumentHighligherOld {

	private static String TAG = "DocumentHighligher";

	private Document document;
	private HashMap<Integer, Integer> titleHitsPos;
	private HashMap<Integer, Integer> subTitleHitsPos;
	private Spannable titleHolder;
	private Spannable subTitleHolder;
	private QueryRegexp[] queryRegexs;
	private Context context;

	private static final String START_TAG_ENABLED = "<span name=\"hl\" class=\"hl\">";
	private static final String START_TAG_DISABLED = "<span name=\"hl\" class=\"\">";
	private static final String END_TAG = "</span>";

	/**
	 * Regexps are built once here, one per profile, so profiles changed on the document afterwards
	 * are not reflected.
	 */
	public DocumentHighligherOld(Context context, Document document) {
		this.context = context;
		this.document = document;
		setupQueryRegexs();
	}

	/**
	 * Creates regular expressions from the queries (fastqs).
	 */
	private void setupQueryRegexs() {
		Profile[] profiles = document.getProfiles();
		queryRegexs = new QueryRegexp[profiles.length];
		for (int i = 0; i < queryRegexs.length; i++) {
			queryRegexs[i] = createRegx(profiles[i].getFastqs());
		}
	}

	/**
	 * Builds a case-insensitive alternation of the positive terms of one query. Quoted phrases
	 * become one alternative, and asterisk terms become letter-run wildcards. Example: "apple or
	 * pear" gives "(?i)(?u)((apple$|apple)|(pear$|pear))".
	 */
	private QueryRegexp createRegx(String fastQs) {
		fastQs = fastQs.toLowerCase();
		fastQs = fastQs.replaceAll("\\(|\\)", " ");

		// Handling exception: It's allowed to have a query that only contains
		// negative terms. In that case we should not highlight anything. For
		// example: andnot amitolbetalanikoth as a user wants to see all the
		// articles except the ones containing "amitolbetalanikoth".
		if (fastQs.indexOf("andnot") != -1) {
			// Only the text before the first "andnot" is kept, so no term after it is ever
			// highlighted.
			fastQs = fastQs.substring(0, fastQs.indexOf("andnot"));
			// Nothing alphanumeric is left, so an empty regexp is returned. scanForHits treats
			// that as no hits.
			if (fastQs.replaceAll("(?u)(?i)[^a-\u00e50-9]", "").trim().length() == 0)
				return new QueryRegexp("", false);
		}

		// Deleting the boolean operators because we don't need them.
		String initialQuery = fastQs.replaceAll(" (and|or|andnot) ", " ");
		// This should not be highlighted
		initialQuery = initialQuery.replaceAll("(upper:|headlines:|intros:|allupper:)", "");
		// The question marks breaks the PATTERN.
		initialQuery = initialQuery.replaceAll("\\?", "\\\\?");
		// Splitting the initialQuery.
		String[] queryhits = initialQuery.split(" ");
		// All the founded hits strings will be inscribed in the StringBuffer
		// "buf".
		StringBuffer buf = new StringBuffer("(?i)(?u)");
		// Set when any term uses an asterisk. addHighlightSpanForWebView then moves spaces
		// captured by the wildcard outside the span.
		boolean hasWildcards = false;
		// Beginning with logical OR.
		buf.append("(");
		// Set while inside a quoted phrase.
		boolean inQuotesOperator = false;

		// Loops the queryhits[] for the query logic and create a regex pattern.
		for (int i = 0; i < queryhits.length; i++) {
			// Empty pieces come from double spaces left after removing parentheses or operators.
			if (queryhits[i].trim().equals("")) {
				continue;
			}
			// Adding space in between.
			if (inQuotesOperator) {
				buf.append(" ");
			}
			// Is the hits part of a phrase search?
			// Begin when found quote
			if (queryhits[i].startsWith("\"")) {
				inQuotesOperator = true;
				buf.append(queryhits[i].substring(1));
				// A query that is one quoted word, such as "\"tax\"", opens and closes its quote
				// in a single piece, so the trailing quote is cut here.
				if (queryhits.length == 1 && buf.toString().endsWith("\"")) {
					buf = new StringBuffer(buf.substring(0, buf.length() - 1));
				}

			} // End when found quote
			else if (queryhits[i].endsWith("\"")) {
				inQuotesOperator = false;
				buf.append(queryhits[i].substring(0, queryhits[i].length() - 1));
			} // If the hits is no phrase
			else {
				// Handling hits with asterisks at the end.
				if (queryhits[i].endsWith("*")) {
					// Trailing asterisk: matches at the start of the text or after any non-letter
					// character, which becomes part of the match. Example: "tax*" gives
					// "(^tax[a-å]*|[^a-å]tax[a-å]*)".
					buf.append("(^" + queryhits[i].substring(0, queryhits[i].length() - 1)
							+ "[a-\u00e5]*|[^a-\u00e5]" + queryhits[i].substring(0, queryhits[i].length() - 1)
							+ "[a-\u00e5]*)");
					hasWildcards = true;
				}
				// And for the ones with asterisks in front of it.
				else if (queryhits[i].startsWith("*")) {
					// Leading asterisk: the following non-letter character is matched too, as a
					// second group.
					buf.append("([a-\u00e5]*" + queryhits[i].substring(1, queryhits[i].length())
							+ "$|[a-\u00e5]*" + queryhits[i].substring(1, queryhits[i].length())
							+ ")([^a-\u00e5])");
					hasWildcards = true;
				}
				// And for the rest of them (hits without asterisks).
				else {
					// A plain term also matches inside longer words.
					buf.append("(" + queryhits[i] + "$|" + queryhits[i] + ")");
				}
			}

			// Appending logical OR if it's a hits and not in the end.
			if (i < queryhits.length - 1 && !inQuotesOperator) {
				buf.append("|");
			}
		}
		// Ending the logical OR.
		buf.append(")");
		return new QueryRegexp(buf.toString(), hasWildcards);
	}

	/**
	 * Finds all positive hits and returns their locations.
	 * 
	 * @param text
	 * @return All the positive key words hits of this article.
	 */
	private HashMap<Integer, Integer> getHitsPositions(CharSequence text) {
		HashMap<Integer, Integer> result;
		if (text == null) {
			result = new HashMap<Integer, Integer>();
		} else {
			String textString = text.toString();
			result = new HashMap<Integer, Integer>();
			for (QueryRegexp queryRegex : queryRegexs) {
				result.putAll(scanForHits(textString, queryRegex.getRegexp()));
			}
		}
		return result;
	}

	/**
	 * Returns start to exclusive end for each match. A pattern that fails to compile is logged and
	 * gives an empty map instead of throwing.
	 */
	private HashMap<Integer, Integer> scanForHits(String text, String queryRegex) {
		HashMap<Integer, Integer> result;
		if (text != null && text.trim().length() != 0 && queryRegex != null
				&& queryRegex.trim().length() != 0) {
			try {
				result = new HashMap<Integer, Integer>();
				Pattern p = Pattern.compile(queryRegex);
				Matcher m = p.matcher(text);
				int lastEnd = -1;
				while (m.find()) {
					// This match starts exactly where the previous one ended, so it is recorded
					// from that point.
					if (m.start() == lastEnd) {
						// We found e.g. sandbox with hits term inside =
						// sandbox-> add sand(on end char)
						add(result, lastEnd, m.end());
					} else if (text.substring(m.end() - 1, m.end()).equals(" ")) {
						// If a hits was found for e.g. "spelhacka" we dont
						// wont to find "spelhacka______" on a trail whitespace
						// so we remove the last char.
						add(result, m.start(), m.end() - 1);
					} else {
						add(result, m.start(), m.end());
					}
					lastEnd = m.end();
				}
			} catch (Exception e) {
				Log.w(TAG, "Could not locate query hits. ", e);
				result = new HashMap<Integer, Integer>();
			}
		} else {
			result = new HashMap<Integer, Integer>();
		}
		return result;
	}

	/**
	 * Inverted ranges are dropped. An empty range (start == end) is still stored.
	 */
	private void add(HashMap<Integer, Integer> map, int start, int end) {
		if (start <= end) {
			map.put(start, end);
		}
	}

	/**
	 * Adds highlight span for web view (document view).
	 * 
	 * @param html
	 * @return The html with highlight spans around the hits.
	 */
	public String addHighlightSpanForWebView(String html) {
		String startTag = null;
		if (PrefCtrl.isMarkHits(context)) {
			startTag = START_TAG_ENABLED;
		} else {
			startTag = START_TAG_DISABLED;
		}
		for (QueryRegexp q : queryRegexs) {
			// An empty expression has nothing to highlight
			if (q.getRegexp().length() == 0) {
				continue;
			}
			html = html.replaceAll(q.getRegexp(), startTag + "$1" + END_TAG);
			if (q.hasWildcard()) {
				// Wildcard matches include a neighbouring space. This swaps that space to the
				// outside of the tags.
				html = html.replaceAll(startTag + " ", " " + startTag).replaceAll(" " + END_TAG,
						END_TAG + " ");
			}
		}
		return html;
	}

	/**
	 * Updates the associated text views to highlight hits. Call after view
	 * holders have been set.
	 */
	public void updateTextViews() {
		if (PrefCtrl.isMarkHits(context)) {
			if (titleHolder != null) {
				// Add spans to all words that hits the pattern.
				for (Map.Entry<Integer, Integer> pos : titleHitsPos.entrySet()) {
					titleHolder.setSpan(createBackgroundColorSpan(), pos.getKey(), pos.getValue(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			if (subTitleHolder != null) {
				// Add spans to all words that hits the pattern.
				for (Map.Entry<Integer, Integer> pos : subTitleHitsPos.entrySet()) {
					subTitleHolder.setSpan(createBackgroundColorSpan(), pos.getKey(),
							pos.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else {
			// Highlight disabled, remove all spans.
			if (titleHolder != null) {
				removeAllSpans(titleHolder);
			}
			if (subTitleHolder != null) {
				removeAllSpans(subTitleHolder);
			}
		}
	}

	private BackgroundColorSpan createBackgroundColorSpan() {
		return new BackgroundColorSpan(context.getResources().getColor(R.color.selector_color));
	}

	private void removeAllSpans(Spannable spannable) {
		BackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(),
				BackgroundColorSpan.class);
		for (BackgroundColorSpan span : spans) {
			spannable.removeSpan(span);
		}
	}

	/**
	 * Hits are computed now, so later edits to the Spannable are not reflected.
	 */
	public void setTitleHolder(Spannable titleHolder) {
		this.titleHolder = titleHolder;
		this.titleHitsPos = getHitsPositions(titleHolder);
	}

	public void setSubTitleHolder(Spannable subTitleHolder) {
		this.subTitleHolder = subTitleHolder;
		this.subTitleHitsPos = getHitsPositions(subTitleHolder);
	}
}
