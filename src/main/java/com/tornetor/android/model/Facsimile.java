/*
 * Pairs an image with one of three facsimile kinds and maps each kind code to a lower-case name,
 * returning an empty string for any unknown code.
 */
package com.tornetor.android.model;

public class Facsimile {

	public static final int THUMBNAIL = 1;
	public static final int PREVIEW = 2;
	public static final int PDF = 3;

	private Image image;
	private int type;

	public Facsimile(Image image, int type) {
		this.image = image;
		this.type = type;
	}

	public static String getType(int type) {
		switch (type) {
		case THUMBNAIL:
			return "thumbnail";
		case PREVIEW:
			return "preview";
		case PDF:
			return "pdf";
		default:
			return "";
		}
	}

	public Image getImage() {
		return image;
	}

	public int getType() {
		return type;
	}

}
