/*
 * Maps documents and sources to files. Facsimile files are named by document id in one folder per
 * facsimile type, and PDFs get a .pdf suffix. Every path passes through getFacsimileFolder or
 * getExternalCacheFolder, which throw an AppException when external storage is missing.
 * restrictCacheUsage and deleteAllFacsimile walk the same folders, so a file stored under a
 * getter's path is the one they trim or delete. Both catch every exception and only log it, so
 * callers can run them without handling storage failures.
 */
package com.tornetor.android.util;

import android.content.Context;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.ISettings;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Where the application stores its files. Facsimiles of documents are kept on external storage,
 * one folder per facsimile type: thumbnails and previews in the application's external files,
 * PDFs in its external cache, which is kept within {@link ISettings#FOLDER_CACHE_SIZE_IN_MB}. The
 * download temp file is in the external cache too. Source logos are kept in the application's
 * internal files.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	private static final String TEMP_FILE_NAME = "download.tmp";

	public static File getThumbnailFile(Context context, String docId) {
		return new File(getFacsimileFolder(context, Facsimile.THUMBNAIL), docId);
	}

	public static File getPreviewFile(Context context, String docId) {
		return new File(getFacsimileFolder(context, Facsimile.PREVIEW), docId);
	}

	public static File getPdfFile(Context context, String docId) {
		// Example: document 1001 gives 1001.pdf in the PDF folder of the external cache, while
		// thumbnails and previews keep the bare id as their name.
		return new File(getFacsimileFolder(context, Facsimile.PDF), docId + ".pdf");
	}

	/**
	 * The one file a download is written to before it is renamed to its target.
	 */
	public static File getTempFile(Context context) {
		return new File(getExternalCacheFolder(context), TEMP_FILE_NAME);
	}

	/**
	 * Logos are in the application's internal files, so they need no external storage.
	 * @param logoFileName the file name of the logo, without a path.
	 */
	public static File getLogoFile(Context context, String logoFileName) {
		return context.getFileStreamPath(logoFileName);
	}

	/**
	 * Only PDFs are kept in the external cache; thumbnails and previews stay with their documents.
	 * @param facsimileType 1 = thumbnail, 2 = preview and 3 = pdf.
	 */
	public static boolean hasTempFolder(int facsimileType) {
		return facsimileType == Facsimile.PDF;
	}

	/**
	 * Deletes the least recently modified PDFs until the rest fit within
	 * {@link ISettings#FOLDER_CACHE_SIZE_IN_MB}. Failures are logged, not thrown.
	 */
	public static void restrictCacheUsage(Context context) {
		try {
			long start = System.currentTimeMillis();
			// A null list means the folder could not be read, and there is nothing to trim then.
			File[] files = getFacsimileFolder(context, Facsimile.PDF).listFiles();
			if (files == null) {
				return;
			}
			long size = 0;
			for (File file : files) {
				size += file.length();
			}
			// Compares the longs directly rather than by subtraction, which could overflow an int.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					long m1 = f1.lastModified(), m2 = f2.lastModified();
					return m1 < m2 ? -1 : (m1 == m2 ? 0 : 1);
				}
			});
			// Example: with a limit of 50 this is 52,428,800 bytes. The L suffixes keep the
			// product in long arithmetic.
			long maxSize = ISettings.FOLDER_CACHE_SIZE_IN_MB * 1024L * 1024L;
			int deleted = 0;
			// Stops as soon as the total fits, so newer files survive. A file that fails to delete
			// keeps its size in the total, and the loop moves on to the next file.
			for (int i = 0; i < files.length && size > maxSize; i++) {
				// Length is read before the delete, since a deleted file reports length 0.
				long length = files[i].length();
				if (files[i].delete()) {
					size -= length;
					deleted++;
				}
			}
			Log.i(TAG, deleted + " cached facsimile files deleted in " + (System.currentTimeMillis() - start) + "ms, " + (size / 1024) + "kb left");
		} catch (Exception e) {
			Log.e(TAG, "Restricting cache usage failed. ", e);
		}
	}

	/**
	 * Deletes all stored facsimile files of all types and the download temp file. Failures are
	 * logged, not thrown.
	 */
	public static void deleteAllFacsimile(Context context) {
		try {
			long start = System.currentTimeMillis();
			int deleted = 0;
			for (int type : new int[] { Facsimile.THUMBNAIL, Facsimile.PREVIEW, Facsimile.PDF }) {
				File[] files = getFacsimileFolder(context, type).listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.delete()) {
							deleted++;
						}
					}
				}
			}
			// The temp file lies outside the facsimile folders, so it is deleted on its own.
			getTempFile(context).delete();
			Log.i(TAG, deleted + " facsimile files deleted in " + (System.currentTimeMillis() - start) + "ms");
		} catch (Exception e) {
			Log.e(TAG, "Deleting all facsimile files failed. ", e);
		}
	}

	/**
	 * @throws AppException with {@link AppError#EXTERNAL_MEDIA_NOT_AVAILABLE} if external storage
	 * is not available.
	 */
	private static File getFacsimileFolder(Context context, int facsimileType) {
		File folder;
		if (hasTempFolder(facsimileType)) {
			// mkdirs creates the folder on first use and does nothing when the folder already
			// exists.
			folder = new File(getExternalCacheFolder(context), Facsimile.getType(facsimileType));
			folder.mkdirs();
		} else {
			// Created by the platform; null when external storage is not available.
			folder = context.getExternalFilesDir(Facsimile.getType(facsimileType));
			if (folder == null) {
				throw new AppException(AppError.EXTERNAL_MEDIA_NOT_AVAILABLE);
			}
		}
		return folder;
	}

	/**
	 * @throws AppException with {@link AppError#EXTERNAL_MEDIA_NOT_AVAILABLE} if external storage
	 * is not available.
	 */
	private static File getExternalCacheFolder(Context context) {
		// Null when external storage is not available.
		File folder = context.getExternalCacheDir();
		if (folder == null) {
			throw new AppException(AppError.EXTERNAL_MEDIA_NOT_AVAILABLE);
		}
		return folder;
	}
}
