/*
 * Forwards delivery setup and stop requests to a new DeliveryManager, filling the server query
 * from stored credentials and preferences.
 */
package com.tornetor.android.controller;

import android.content.Context;

import com.tornetor.android.manager.DeliveryManager;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Profile;
import com.tornetor.android.thread.AbstractThreadMessageHandler;

import java.util.ArrayList;

/**
 * The controller reponsible for business logic regarding Delivery.
 */
public class DeliveryController extends AbstractController {

    public DeliveryController(Context context) {
        super(context);
    }

    /**
     * Collects the auto-update window (from, to), the check reference, the registration ID stored
     * by C2DMRegistrationReceiver, and the selected profiles. Missing credentials throw before any
     * of these are read.
     */
    public void setupDelivery(AbstractThreadMessageHandler messageHandler, long deliveryId) {

        AppServerQuery appServerQuery = createAppServerQuery();
        int from = PrefCtrl.getAutoUpdateFrom(context);
        int to = PrefCtrl.getAutoUpdateTo(context);
        String ref = PrefCtrl.getCheckRef(context);
        String registrationId = PrefCtrl.getAutoUpdateRegDevice(context);

        ArrayList<Profile> profiles = new ProfileController(context).getSelectedProfiles();

        DeliveryManager manager = new DeliveryManager(context);
        manager.createUpdateDelivery(appServerQuery, deliveryId, registrationId, profiles, from, to, ref, messageHandler);
    }

    /**
     * Only the credentials and the delivery ID are sent. Empty credentials throw AppException.
     */
    public void stopDelivery(long deliveryId) {
        AppServerQuery appServerQuery = createAppServerQuery();
        DeliveryManager manager = new DeliveryManager(context);
        manager.stopDelivery(appServerQuery, deliveryId);
    }

}
