/*
 * Sends system-level requests to the app server through a new AppServerDao on each call. Currently
 * it can post a formatted stack trace together with the given app server query.
 */
package com.tornetor.android.manager;

import android.content.Context;

import com.tornetor.android.dao.AppServerDao;
import com.tornetor.android.model.AppServerQuery;

/**
 * Handles system-level requests to the app server.
 *  
 * 
 */
public class SystemManager extends AbstractManager {

	public SystemManager(Context context) {
		super(context);
	}
	
	public void postStacktrace(AppServerQuery appServerQuery, String formattedStacktrace) {
		final AppServerDao appServerDao = new AppServerDao(context);
		appServerDao.postStacktrace(appServerQuery, formattedStacktrace);
	}
}
