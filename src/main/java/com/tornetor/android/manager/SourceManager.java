/*
 * Clears local source data by deleting all source records through SourceDao and then deleting all
 * stored logos.
 */
package com.tornetor.android.manager;

import android.content.Context;

import com.tornetor.android.dao.SourceDao;

public class SourceManager extends AbstractManager {

	public SourceManager(Context context) {
		super(context);
	}

	public void deleteAllSources() {
		SourceDao sourceDao = new SourceDao(context);
		sourceDao.deleteAllSources();
		sourceDao.deleteAllLogos();
	}
}
