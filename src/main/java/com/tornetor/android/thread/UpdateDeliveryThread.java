/*
 * Sets up or stops the server-side delivery on a worker thread, choosing by the active flag. The
 * constructor reads the auto-update setting and the stored delivery ID from preferences.
 * setToStopDelivery switches the run to stopping a given ID. A network-related AppException marks
 * the delivery update as rescheduled and is rethrown.
 */
package com.tornetor.android.thread;

import android.content.Context;

import com.tornetor.android.controller.DeliveryController;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;

public class UpdateDeliveryThread extends AbstractAppQueryThread {

	private BackgroundMessageHandler backgroundMessageHandler;
	private boolean active;
	private long deliveryId;
	
	
	public UpdateDeliveryThread(
			Context context,
			BackgroundMessageHandler backgroundMessageHandler) {
		super(context, backgroundMessageHandler);
		this.backgroundMessageHandler = backgroundMessageHandler;
		active = PrefCtrl.isAutoUpdateEnabled(context);
		deliveryId = PrefCtrl.getDeliveryId(context);
	}
	
	/**
	 * It only takes effect if called before threaded() runs, since threaded() reads both fields.
	 */
	public void setToStopDelivery(long deliveryId) {
		this.deliveryId = deliveryId;
		active = false;
	}
	

	@Override
	public void threaded() {
		try {
			if(active) {
				new DeliveryController(context).setupDelivery(backgroundMessageHandler, deliveryId);
			} else {
				new DeliveryController(context).stopDelivery(deliveryId);		
				
				// Only delete the delivery id if it is the one set up for this application
				if(deliveryId == PrefCtrl.getDeliveryId(context)) {
					// Stopping another ID leaves the stored one, for example stopping 7 while 9 is
					// stored keeps 9.
					PrefCtrl.deleteDeliveryId(context);
				}
			}
		} catch(AppException e) {
			// Reschedule the update if the failure was network related
			if(AppError.isInstance(e.getError(), AppError.NETWORK_RELATED)) {
				PrefCtrl.writeUpdateDeliveryRescheduled(true, context);
			}
			throw e;
		}
	}
}
