/*
 * Checks a name and password against the server by building a query from them and passing it to
 * AccountManager.
 */
package com.tornetor.android.controller;

import android.content.Context;

import com.tornetor.android.manager.AccountManager;
import com.tornetor.android.model.AppServerQuery;

/**
 * The controller reponsible for business logic regarding Account.
 */
public class AccountController extends AbstractController {

    public AccountController(Context context) {
        super(context);
    }

    /**
     * An empty name or password throws AppException before any AccountManager is created.
     */
    public boolean verify(CharSequence name, CharSequence pass) {
        AppServerQuery appServerQuery = createAppServerQuery(name, pass);
        AccountManager accountManager = new AccountManager(context);

        return accountManager.verify(appServerQuery);
    }
}
