package com.tornetor.android.model;

import android.content.res.Resources;

import com.tornetor.android.R;
import com.tornetor.android.util.Log;
import com.tornetor.android.util.SummaryCursor;

public class Document extends DocumentSummary {

	private static final String TAG = "DocumentSummary"; 	
	/**
	 * Separates the text parts in markup form. getDocumentText later turns each one into two
	 * newline characters.
	 */
	private static final String NEWLINE = "<br /><br />";
	
	private String preIntro;
	private String intro;
	private String story;
	private String imageText;
	private String facsimileReference;
	private String byline;
	private int wordCount;
	private String url;
	private Facsimile facsimileImage;
	private int pdf_filesize_kb;
	private SummaryCursor children = null;
	
	private boolean purepdf;
	
	public static final class Type {
		public static final int NEW_UNIQUE = 1;
		public static final int NEW_SIMILAR = 2;
		public static final int UPDATED_UNIQUE = 3;
		public static final int UPDATED_SIMILAR = 4;
	}
	
	public static final class ReadState {
		public static final int UNREAD = 0;
		public static final int ORIGINAL_READ = 1;
		public static final int UPDATE_READ = 2;
	}
	
	/**
	 * An empty reference counts as no facsimile, the same as null.
	 */
	public boolean hasFacsimile() {
		return facsimileReference != null && facsimileReference.length() > 0;
	}

	/**
	 * Starts true and is set false when url is null, the media type is PRINT or BROADCAST, or the
	 * source country is "NO". Any exception while checking, such as a null source, is logged and
	 * leaves the result true.
	 */
	public boolean isDisplayExternal() {
		boolean displayExternal = true;
		try {
			MediaType mediaType = getSource().getMediaType();
			if (url == null || mediaType.equals(MediaType.PRINT) || mediaType.equals(MediaType.BROADCAST) || getSource().getCountryIso().equals("NO")) {
				displayExternal = false;
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not check for rights to display document", e);
		}
		return displayExternal;
	}
	
	public String getDocumentText(Resources resources, boolean addBody) {
		
		StringBuilder builder = new StringBuilder();
		
		if (title != null) {
			builder.append(title);
			builder.append(NEWLINE);
		}
		
		if (subTitle != null) {
			builder.append(subTitle);
			builder.append(NEWLINE);
		}
		
		if (preIntro != null) {
			builder.append(preIntro);
			builder.append(NEWLINE);
		}
		
		if (intro != null) {
			builder.append(intro);
			builder.append(NEWLINE);
		}

		// When the body is shown externally, or the caller asked for no body, a note naming the
		// source replaces the story and image text. A source whose id equals Source.MANUAL_INSERT
		// gets no note.
		if (isDisplayExternal() || !addBody) {
			
			if (!getSource().getId().equals(Source.MANUAL_INSERT)) {
				builder.append(NEWLINE);
				builder.append(resources.getString(R.string.displayExternal) + " " + getSource().getName() + ".");
			}
			
		} else {
			
			if (story != null) {
				builder.append(story);
				builder.append(NEWLINE);
			}

			if (imageText != null) {
				builder.append(resources.getString(R.string.image_text));
				// The whitespace step below later collapses this "\n" into a space, so the label
				// and the caption end up on one line.
				builder.append(":\n");
				builder.append(imageText);
				builder.append(NEWLINE);
			}
		}
		
		if ((!isPurepdf()) && getSource().getCopyright() != null) {
			builder.append(getSource().getCopyright());
		}
		
		// Order matters. Whitespace around <p> and <br> is trimmed first, and then all whitespace
		// runs collapse to one space. Only after that are the tags turned into newlines, so those
		// newlines survive. Remaining tags are stripped before entities are decoded, so a decoded
		// "&lt;b&gt;" stays as the literal text "<b>". Example: "a <br /><br /> b" becomes
		// "a<br/><br/>b", then "a\n\nb".
		return builder.toString()
			.replaceAll("\\s*(<[pP][/]{0,1}>)\\s*", "<p>")
			.replaceAll("\\s*(<(br|BR|br |BR )[/]{0,1}>)\\s*", "<br/>")
			.replaceAll("\\s+"," ")
			.replaceAll("<[pP][/]{0,1}>", "\n\n")
			.replaceAll("<(br|BR|br |BR )[/]{0,1}>", "\n")
			.replaceAll("<[/][pP]>", "")
			.replaceAll("<[/](br|BR)>", "")
			.replaceAll("\\<.*?\\>", "")
			.replace("&amp;", "&")
			.replace("&quot;", "\"")
			.replace("&lt;", "<")
			.replace("&gt;", ">")
			.replace("&#169;", "©")
			.replace("&copy;", "©")
			.replace("&nbsp;", " ");
	}
	
	public String getPreIntro() {
		return preIntro;
	}
	
	public void setPreIntro(String preIntro) {
		this.preIntro = preIntro;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	public String getStory() {
		return story;
	}
	
	public void setStory(String story) {
		this.story = story;
	}
	
	public String getImageText() {
		return imageText;
	}
	
	public void setImageText(String imageText) {
		this.imageText = imageText;
	}
	
	public String getFacsimileReference() {
		return facsimileReference;
	}
	public void setFacsimileReference(String facsimileReference) {
		this.facsimileReference = facsimileReference;
	}

	public boolean isPurepdf() {
		return purepdf;
	}

	public void setPurepdf(boolean purepdf) {
		this.purepdf = purepdf;
	}

	public String getByline() {
		return byline;
	}

	public void setByline(String byline) {
		this.byline = byline;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public SummaryCursor getChildren() {
		return children;
	}

	public void setChildren(SummaryCursor children) {
		this.children = children;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Facsimile getFacsimileImage() {
		return facsimileImage;
	}

	public void setFacsimileImage(Facsimile facsimileImage) {
		this.facsimileImage = facsimileImage;
	}

	public int getPdf_filesize_kb() {
		return pdf_filesize_kb;
	}

	public void setPdf_filesize_kb(int pdf_filesize_kb) {
		this.pdf_filesize_kb = pdf_filesize_kb;
	}

}
