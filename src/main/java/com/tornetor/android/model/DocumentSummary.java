/*
 * Holds the list-level data of one news item and turns it into display text. getType classifies
 * the item from three things: whether it has a mother, its read state and whether it has a
 * correction date. isRead applies the same read-state rules. createMetadata and
 * createExtendedMetadata build strings from the source name, page, number of children, dates and
 * profile names, and the extended form separates its lines with HTML line breaks.
 */
package com.tornetor.android.model;

import android.content.res.Resources;

import com.tornetor.android.R;
import com.tornetor.android.util.TimeGenerator;

import java.util.Date;

public class DocumentSummary {

	protected String id;
	protected Source source;
	// The news title and ingress.
	protected String title;
	protected String subTitle;
	protected Date publishingDate;
	protected Date correctionDate;

	// The profiles that were used to fetch this news item.
	protected Profile[] profiles;

	protected String edition;

	/**
	 * Number of similar items; it drives hasChildren and the singular or plural label.
	 */
	protected int numberOfChildren;

	protected String orgSourceName;

	/**
	 * Holds a Document.ReadState value, which isRead and getType compare against UNREAD and
	 * ORIGINAL_READ.
	 */
	protected int read;

	// 1 New, 2 Similar, 3 updated and 4 updated, similar. Updated means read before and corrected.
	public int getType() {
		// A null mother makes the item unique, otherwise it is similar. Within each branch the
		// item counts as updated only when its read state is not UNREAD and a correction date is
		// set. Example: mother "x", read ORIGINAL_READ and a correction date give UPDATED_SIMILAR.
		if (mother == null) {
			if (read == Document.ReadState.UNREAD || correctionDate == null) {
				return Document.Type.NEW_UNIQUE;
			} else {
				return Document.Type.UPDATED_UNIQUE;
			}
		} else {
			if (read == Document.ReadState.UNREAD || correctionDate == null) {
				return Document.Type.NEW_SIMILAR;
			} else {
				return Document.Type.UPDATED_SIMILAR;
			}
		}
	}

	public String getTypeAsText(Resources resources) {
		int type = getType();
		String typeAsText = "";
		if (type == Document.Type.NEW_UNIQUE) {
			typeAsText = resources.getString(R.string.new_singular);
		} else if (type == Document.Type.NEW_SIMILAR) {
			typeAsText = resources.getString(R.string.similar_singular);
		} else if (type == Document.Type.UPDATED_UNIQUE) {
			typeAsText = resources.getString(R.string.updated_singular);
		} else if (type == Document.Type.UPDATED_SIMILAR) {
			// The updated-similar label joins the two singular strings with a space. A type
			// outside the four cases leaves the text empty.
			typeAsText = resources.getString(R.string.updated_singular) + " "
					+ resources.getString(R.string.similar_singular);
		}
		return typeAsText;
	}

	public boolean hasChildren() {
		return numberOfChildren > 0;
	}

	protected String page;

	public boolean isUpdated() {
		return correctionDate != null;
	}

	public boolean isRead() {
		return isRead(read, correctionDate);
	}

	public static boolean isRead(int read, Date correctionDate) {
		return isRead(read, correctionDate != null);
	}

	/**
	 * UNREAD is never read. ORIGINAL_READ counts as read only while the item is not updated, so a
	 * correction makes the item unread again. Any other value counts as read.
	 */
	public static boolean isRead(int read, boolean isUpdated) {
		if (read == Document.ReadState.UNREAD) {
			return false;
		}
		if (read == Document.ReadState.ORIGINAL_READ) {
			if (isUpdated) {
				// Updated items are always not read.
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * A null mother marks a unique item in getType.
	 */
	protected String mother;

	/**
	 * @return The document's title, or the sub title if there is no title.
	 */
	public String getShortTitle() {
		if (title != null) {
			return title;
		} else {
			return subTitle;
		}
	}

	public StringBuilder createMetadata(Resources resources) {
		// getSourceName returns a new builder, so appending to it changes nothing for other
		// callers.
		StringBuilder builder = getSourceName();
		if (hasPage()) {
			builder.append(" - ");
			appendPage(resources, builder);
		}
		if (hasChildren()) {
			builder.append(" (");
			appendNumberOfChildren(resources, builder);
			builder.append(")");
		}
		return builder;
	}

	public StringBuilder createExtendedMetadata(Resources resources) {
		StringBuilder metadata = new StringBuilder();
		// The source name line is added only when the source has a logo and the edition is
		// non-empty. source is dereferenced here without a null check, so it must be set.
		if (source.getLogo() != null && edition != null && edition.length() > 0) {
			metadata.append(getSourceName());
			metadata.append("<br />");
		}
		metadata.append(resources.getString(getSource().getMediaType().getMetadataRef()));
		metadata.append(' ');
		metadata.append(TimeGenerator.createDateOrTimeAgo(getPublishingDate(), getSource()
				.getMediaType(), resources, true));
		if (hasPage()) {
			metadata.append(", ");
			appendPage(resources, metadata);
		}
		if (isUpdated()) {
			metadata.append(", ");
			metadata.append(resources.getString(R.string.updated_singular));
			metadata.append(' ');
			metadata.append(TimeGenerator.createDateOrTimeAgo(getCorrectionDate(), getSource()
					.getMediaType(), resources, false));
		}
		if (hasChildren()) {
			metadata.append(", ");
			appendNumberOfChildren(resources, metadata);
			metadata.append('.');
		}
		// Append profile names.
		metadata.append("<br />");
		// The line break is added even when there are no profiles, in which case the last line is
		// empty.
		metadata.append(getProfileNames());
		return metadata;
	}

	private StringBuilder getProfileNames() {
		StringBuilder profileNames;
		if (this.profiles == null) {
			profileNames = new StringBuilder();
		} else {
			profileNames = new StringBuilder();
			// Separators go only between names, so profiles A and B give "A, B".
			for (int i = 0; i < this.profiles.length; i++) {
				profileNames.append(this.profiles[i].getName());
				if (i < this.profiles.length - 1) {
					profileNames.append(", ");
				}
			}
		}
		return profileNames;
	}

	private void appendPage(Resources resources, StringBuilder metadata) {
		metadata.append(resources.getString(R.string.page));
		metadata.append(" ");
		metadata.append(getPage());
	}

	private void appendNumberOfChildren(Resources resources, StringBuilder metadata) {
		metadata.append(String.valueOf(numberOfChildren));
		metadata.append(" ");
		// Only called when there is at least one child; exactly 1 takes the singular word, and any
		// higher count takes the plural.
		metadata.append(resources.getString(numberOfChildren == 1 ? R.string.similar_singular
				: R.string.similar_plural));
	}

	private boolean hasPage() {
		// A page that is null or empty is left out of both metadata forms.
		return getPage() != null && getPage().length() != 0;
	}

	public StringBuilder getSourceName() {
		StringBuilder sourceName = new StringBuilder();
		if (source != null) {
			sourceName.append(source.getName());
		}
		if (edition != null && edition.length() > 0) {
			// The edition is appended unless it equals the source name, which avoids repeating it.
			// Source "Daily" with edition "North" gives "Daily North". With edition "Daily" the
			// result stays "Daily". With no source the result is " North", with a leading space.
			if (source == null || !source.getName().equals(edition)) {
				sourceName.append(" ");
				sourceName.append(edition);
			}
		}
		return sourceName;
	}

	@SuppressWarnings("deprecation")
	public int getPublishingYear() {
		// Date.getYear counts years from 1900, so 1900 is added back. This throws if
		// publishingDate is null.
		return publishingDate.getYear() + 1900;
	}

	/**
	 * Id for the article.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public Date getPublishingDate() {
		return publishingDate;
	}

	public void setPublishingDate(Date publishingDate) {
		this.publishingDate = publishingDate;
	}

	public Date getCorrectionDate() {
		return correctionDate;
	}

	public void setCorrectionDate(Date date) {
		this.correctionDate = date;
	}

	public Profile[] getProfiles() {
		return profiles;
	}

	public void setProfiles(Profile[] profiles) {
		this.profiles = profiles;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public int getNumberOfChildren() {
		return numberOfChildren;
	}

	public void setNumberOfChildren(int numberOfChildren) {
		this.numberOfChildren = numberOfChildren;
	}

	public String getOrgSourceName() {
		return orgSourceName;
	}

	public void setOrgSourceName(String orgSourceName) {
		this.orgSourceName = orgSourceName;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

}
