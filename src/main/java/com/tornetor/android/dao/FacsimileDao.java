package com.tornetor.android.dao;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.Image;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;

import java.io.File;

/**
 * Reads stored facsimile images of documents.
 *
 */
public class FacsimileDao {

	private final static String TAG = "FacsimileDao";
	private Context context;
	
	public FacsimileDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the preview image of the document, falling back to its thumbnail.
	 * @param doc
	 * @return the facsimile, or null if no readable image exists
	 */
	public Facsimile readFacsimileImage(DocumentSummary doc) {
		
		Facsimile facsimile = null;
		File file = FileUtils.getPreviewFile(context, doc.getId());
		
		int type;
		// A preview is preferred. The thumbnail is tried only when no preview file exists, so an
		// empty or unreadable preview yields null.
		if(file.exists()) {
			type = Facsimile.PREVIEW;
		} else {
			type = Facsimile.THUMBNAIL;
			file = FileUtils.getThumbnailFile(context, doc.getId());
		}
		
		if (file.exists()) {
			if(file.canRead() && file.length() != 0)
				facsimile = new Facsimile(new Image(BitmapFactory.decodeFile(file.getAbsolutePath()), file), type);
			else
				Log.w(TAG, "Cannot display thumbnail. File not readable or empty.");
		}
		return facsimile;
	}
}
