/*
 * Holds a bitmap together with its source file, so a caller can still reach the file when decoding
 * gave no bitmap.
 */
package com.tornetor.android.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A decoded image and the file it was read from. The bitmap is null when the file could not be
 * decoded.
 */
public class Image {

	private Bitmap bitmap;
	private File file;

	public Image(Bitmap bitmap, File file) {
		this.bitmap = bitmap;
		this.file = file;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public File getFile() {
		return file;
	}

}
