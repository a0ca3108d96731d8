/*
 * Checks an account by passing the given app server query to a new AppServerDao and returning its
 * verification result.
 */
package com.tornetor.android.manager;

import android.content.Context;

import com.tornetor.android.dao.AppServerDao;
import com.tornetor.android.model.AppServerQuery;

public class AccountManager extends AbstractManager {
	
	public AccountManager(Context context) {
		super(context);
	}
	
	public boolean verify(AppServerQuery appServerQuery) {		
		AppServerDao appServerDao = new AppServerDao(context);		
		return appServerDao.verifyAccount(appServerQuery);
	}
}
