package com.tornetor.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Holds a client's link to the Synchronize service. outgoingMessenger stays null until the service
 * connects, after it disconnects, and after a failed register message. While it is null, send()
 * does nothing and unbindFromService() only releases the binding.
 */
public class SynchronizerClientMessenger {
	
	// member fields 
	private Messenger outgoingMessenger;
	private Messenger incomingMessenger;
	private Context context;
	private String clientClassName;
	
	// class name for logging 
	private static String TAG = "SynchronizerClientMessenger";
	
	// creates the client messenger and binds it to the Synchronize service
	public static SynchronizerClientMessenger getInstance(Handler incomingHandler, Context context, String className){
		Messenger incomingMessenger = new Messenger(incomingHandler);
		SynchronizerClientMessenger syncClientMsg = new SynchronizerClientMessenger(context, incomingMessenger, className);
		// Binding is asynchronous, so the returned object may not be connected yet. Messages sent
		// before onServiceConnected runs are dropped, and send() returns false for them.
		syncClientMsg.bindToService();
		return syncClientMsg;
	}
	
	private SynchronizerClientMessenger(Context context, Messenger incomingMessenger, String clientClassName){
		this.incomingMessenger = incomingMessenger;
		this.context = context;
		this.clientClassName = clientClassName;
	}
	
	/** 
	 * Called by Activity/Notification when connection to the service is established. Packages a message (with clientClassName
	 * stored in it) and sends it the Synchronizing service
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The first message over the new binder registers this client, so the service can
			// reply through incomingMessenger. A reconnect runs this again and registers the
			// client again.
			outgoingMessenger = new Messenger(service);
            try {
            	outgoingMessenger.send(MsgBuilder.createRegisterClient(clientClassName, incomingMessenger, true));
            	Log.i(TAG, "Successfully sent instance of messenger to Synchronize service");
            }
            catch (Exception e) {
            	Log.w(TAG, "Sending instance of messenger to Synchronize service failed", e);
            	// Clearing the messenger stops later sends from going through a connection whose
            	// registration failed.
            	outgoingMessenger = null;
            }
        }
        public void onServiceDisconnected(ComponentName className) {
        	outgoingMessenger = null;
        	Log.i(TAG, "Sync service disconnected");
        }
    };
	
	/**
	 * Binds the activity/notification to the Synchronize service and provides it with the Messenger associated with the activity/notification.
	 * Synchronizing service will use this messenger to send messages to the activity/notification
	 * This function should be called inside <code>onCreate</code> method of the activity/notification
	 * 
	 * @return true if binding was successful, false otherwise
	 */
	public boolean bindToService(){
		Intent syncIntent = IntentCreator.bindSync(context);
		// BIND_AUTO_CREATE starts the service if it is not running. A true result only means the
		// bind was requested; the connection callback comes later.
		boolean success = context.bindService(syncIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    	if(!success)
    		Log.w(TAG, "Failed to bind to Syncronizing service.");
    	return success;
	}
	
	/**
	 * Unregisters the activity/notification from the Synchonizing service. This function should be called inside <code>onDestroy</code> method
	 * of the activity/notification
	 */
	public void unbindFromService(){
		// The unregister message is sent only if the client connected; the binding is released
		// either way.
		if(outgoingMessenger != null) { 
            try{
            	outgoingMessenger.send(MsgBuilder.createUnregisterClient(clientClassName));
            } catch (RemoteException e) {
            	// the Unregister message could not be sent; nothing else to do
            }
		}
		context.unbindService(serviceConnection);
	}
	
	/** 
	 * Sends a message to the service 
	 */
	public boolean send(Message msg) {
		// Returns false when not connected or when the remote call fails. The message is not
		// queued or retried.
		if(outgoingMessenger != null) {
			try {
				outgoingMessenger.send(msg);
				return true;
			} catch (RemoteException e) {
			}
		}
		return false;
	}
	
	/**
	 * Will chose the appropriate action for each message type.
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// Only MSG_BROADCAST_FINISH_ALL_ACTIVITIES is handled; all other values of what are
		// ignored. The reply goes through send(), so it is lost while not connected.
		switch (msg.what) { 
			case MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES:
				// answer with an empty message of the same type
				send(MsgBuilder.createEmptyMessage(MsgBuilder.MSG_BROADCAST_FINISH_ALL_ACTIVITIES));
				break;
		}
	}
}
