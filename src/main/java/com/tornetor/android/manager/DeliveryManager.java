/*
 * Sends delivery requests to the app server through AppServerDao. Creating or updating a delivery
 * stores the delivery id the server returns in preferences through PrefCtrl, so later calls can
 * read it from there; stopping a delivery only forwards the query and id to the server.
 */
package com.tornetor.android.manager;

import android.content.Context;

import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.dao.AppServerDao;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.Profile;
import com.tornetor.android.thread.AbstractThreadMessageHandler;

import java.util.ArrayList;

public class DeliveryManager extends AbstractManager {
	
	public DeliveryManager(Context context) {
		super(context);
	}
	
	public void createUpdateDelivery(AppServerQuery appServerQuery, long deliveryId, String registrationId, 
			ArrayList<Profile> profiles, int from, int to, String ref, AbstractThreadMessageHandler messageHandler) {		
		AppServerDao daoBean = new AppServerDao(context);
		// The id the DAO returns replaces the stored one, so a new delivery's id is saved for
		// later update or stop calls.
		long newDeliveryId = daoBean.createUpdateDelivery(appServerQuery, deliveryId, registrationId, profiles, from, to, ref);
		PrefCtrl.writeDeliveryId(newDeliveryId, context);
	}
	
	public void stopDelivery(AppServerQuery appServerQuery, long deliveryId) {		
		AppServerDao dao = new AppServerDao(context);		
		dao.stopDelivery(appServerQuery, deliveryId);
	}
}
