/*
 * Base for controllers. It holds a Context and builds server query objects from credentials. Each
 * builder throws AppException(MISSING_USERPASS) when the name or password is empty. Each builder
 * tags the query with "android-" plus the OS release, for example "android-4.0.3".
 */
package com.tornetor.android.controller;

import android.content.Context;
import android.os.Build;

import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppDocumentsQuery;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.AppServerQuery;

/**
 * The abstract base class for all Controllers
 */
public abstract class AbstractController {

    /**
     * Subclasses pass this to PrefCtrl and to each manager they create.
     */
    protected Context context;

    public AbstractController(Context context) {
        this.context = context;
    }

    protected AppServerQuery createAppServerQuery() {

        String name = PrefCtrl.getUsername(context);
        String pass = PrefCtrl.getPassword(context);

        if (name.length() == 0 || pass.length() == 0)
            throw new AppException(AppError.MISSING_USERPASS);

        String uniqueString = "android-" + Build.VERSION.RELEASE;
        return new AppServerQuery(name, pass, uniqueString);
    }

    /**
     * Like createAppServerQuery(), but it also carries the facsimile sync preference from
     * PrefCtrl.getReqSyncFacsimile.
     */
    protected AppDocumentsQuery createUpdateDocumentsQuery() {

        String name = PrefCtrl.getUsername(context);
        String pass = PrefCtrl.getPassword(context);

        if (name.length() == 0 || pass.length() == 0)
            throw new AppException(AppError.MISSING_USERPASS);

        String uniqueString = "android-" + Build.VERSION.RELEASE;
        int fetchFacsimile = PrefCtrl.getReqSyncFacsimile(context);

        return new AppDocumentsQuery(name, pass, uniqueString, fetchFacsimile);
    }

    /**
     * Uses credentials given by the caller instead of the stored ones, with the same emptiness
     * check.
     */
    protected AppServerQuery createAppServerQuery(CharSequence name, CharSequence pass) {

        if (name.length() == 0 || pass.length() == 0)
            throw new AppException(AppError.MISSING_USERPASS);

        String uniqueString = "android-" + Build.VERSION.RELEASE;
        return new AppServerQuery(name, pass, uniqueString);
    }

}
