/*
 * Defines a fixed set of four media types as static instances, each with an id, a name, a message
 * key, a drawable and a metadata string resource. The constructor is private, so only these
 * instances exist, and getInstance picks one from a free-form name. Equality and compareTo look
 * only at the id.
 */
package com.tornetor.android.model;

import com.tornetor.android.R;
import com.tornetor.android.util.Log;

public class MediaType {

	private static final String TAG = MediaType.class.getSimpleName();

	public static final MediaType WEB = new MediaType(1L, "web", "ui.mediaType.web",
			R.drawable.ic_list_mediatype_web, R.string.mediatype_web);
	public static final MediaType PRINT = new MediaType(2L, "print", "ui.mediaType.print",
			R.drawable.ic_list_mediatype_print, R.string.mediatype_print);
	public static final MediaType BROADCAST = new MediaType(3L, "broadcast", "ui.mediaType.broadcast",
			R.drawable.ic_list_mediatype_broadcast, R.string.mediatype_broadcast);
	public static final MediaType BLOG = new MediaType(4L, "blog", "ui.mediaType.blog",
			R.drawable.ic_list_mediatype_blog, R.string.mediatype_blog);

	/**
	 * This order (print, broadcast, web, blog) differs from the id order.
	 */
	public static final MediaType[] ALL_MEDIA_TYPES = { PRINT, BROADCAST, WEB, BLOG };

	private String messageKey;
	private Long id;
	private String name;

	private int resourceId;
	private int metadataRef;

	public static MediaType getInstance(String name) {
		try {
			// Any name starting with "web" in any case maps to WEB, for example "webtv". "pdf"
			// maps to PRINT, and "audio" or "video" map to BROADCAST. A null name throws, is
			// caught and logged, and then falls through to return null, as unknown names do.
			if (name.toLowerCase().startsWith("web")) {
				return WEB;
			} else if (name.equalsIgnoreCase("print") || name.equalsIgnoreCase("pdf")) {
				return PRINT;
			} else if (name.equalsIgnoreCase("broadcast") || name.equalsIgnoreCase("audio")
					|| name.equalsIgnoreCase("video")) {
				return BROADCAST;
			} else if (name.equalsIgnoreCase("blog")) {
				return BLOG;
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not create instance from: " + name, e);
		}
		Log.e(TAG, "Could not create instance. Unknown name: " + name);
		return null;
	}

	private MediaType(Long id, String name, String messageKey, int resourceId, int metadataRef) {
		this.id = id;
		this.name = name;
		this.messageKey = messageKey;
		this.resourceId = resourceId;
		this.metadataRef = metadataRef;
	}

	public int compareTo(MediaType other) {
		return id.compareTo(other.getId());
	}

	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof MediaType) {
			return id.equals(((MediaType) object).getId());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Always throws, so instances cannot serve as keys in hash-based collections such as
		// HashMap or HashSet.
		throw new UnsupportedOperationException(
				"Possible equality contract violation: calling hashCode() on such an object makes no sense");
	}

	/**
	 * @return The message key.
	 */
	public String getMessageKey() {
		return messageKey;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getMetadataRef() {
		return metadataRef;
	}
}
