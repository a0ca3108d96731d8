package com.tornetor.android.util;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class server as a container class for messages that need to 
 * be sent to all the registered activities or notification. 
 */
public class SynchronizerServerMessenger {

	/**
	 * There is one entry per client class name. Registering the same name again replaces the
	 * earlier messenger and visibility. ConcurrentHashMap lets broadcast() remove entries while it
	 * iterates.
	 */
	private ConcurrentHashMap<String, ActivityStatus> classNameToOutgoingMessenger;
	private Messenger incomingMessenger;
	
	public SynchronizerServerMessenger(Messenger incomingMessenger) {
		this.incomingMessenger = incomingMessenger;
		classNameToOutgoingMessenger = new ConcurrentHashMap<String, ActivityStatus>();
	}

	/**
	 * @return Messenger which is meant for incoming messages. It can be send to the activities/notification  
	 * which can use it to send messages to the service 
	 */
	public Messenger getIncomingMessenger() {
		return incomingMessenger;
	}

	/**
	 * 
	 * @param className
	 * @return - true if activity/notification <code>className</code> has been already registered in the map, otherwise false is returned
	 */
	public boolean hasClient(String className) {
		return classNameToOutgoingMessenger.containsKey(className);
	}

	/**
	 * 
	 * @return true if there is any activity/notification which is registered in the map
	 */
	public boolean hasClients() {
		return !classNameToOutgoingMessenger.isEmpty();
	}

	/**
	 * Will put {className: client} in the map. This method should be used to register a new activity/notification 
	 * to the map when the activity/notification created new <code>Messenger</code> object meant for incoming messages.
	 * Synchronizing service will send it the messages which should be displayed by an activity/notification  
	 * 
	 * @param className
	 * @param client
	 * @param visible
	 */
	public void registerClient(String className, Messenger client, boolean visible) {
		// put() overwrites any existing entry for className.
		classNameToOutgoingMessenger.put(className, new ActivityStatus(client, visible));
	}

	/**
	 * Will remove <code>className</code> from the map of registered activities/notifications 
	 * 
	 * @param className
	 */
	public void unregisterClient(String className) {
		classNameToOutgoingMessenger.remove(className);
	}

	/**
	 * Updates the visibility of a registered client.
	 * 
	 * @param className 
	 * @param isVisible
	 * @return true if the client exist and the update was successfull
	 */
	public boolean updateClient(String className, boolean isVisible) {
		boolean success = false;
		if(classNameToOutgoingMessenger.containsKey(className)) {
			// A concurrent remove can happen between containsKey and get, so the null check covers
			// a client that has just gone.
			ActivityStatus activityStatus = classNameToOutgoingMessenger.get(className);
			if(activityStatus != null) {
				activityStatus.setVisible(isVisible);
				success = true;
			}			
		}
		return success;
	}

	/**
	 * This function sources <code>Messenger</code> object(s) associated the activities (which are stored in the map 
	 * by <code>registerClient</code>) given by <code>classNames</code> 
	 * and broadcasts the message to them   
	 * 
	 * @param msg Message to be sent
	 * @param classNames Fully qualified class names of the activities/notifications which should receive the message 
	 * @return true if messages were sent successfully to all parties
	 */
	public boolean send(Message msg, String[] classNames) {
		boolean success = true;
		for(String className : classNames) {
			// send() is called before the && so every client still gets the message after an
			// earlier failure. An empty array returns true. Each client gets its own copy, as a
			// Message can be queued only once.
			success = send(Message.obtain(msg), className) && success; 
		}
		return success;
	}

	/**
	 * This function sources the <code>Messenger</code> associated with the activity/notification registered under <code>className</code> from  
	 * the map where the activities/notifications are stored (by <code>registerClient</code>) and sends the message to the client    
	 * 
	 * @param msg Message to be sent
	 * @return true if the message was sent successfully, otherwise false is returned
	 */
	public boolean send(Message msg, String className) {
		boolean success = false;
		if (classNameToOutgoingMessenger.containsKey(className)) {
			try {
				ActivityStatus activityStatus = classNameToOutgoingMessenger.get(className);
				if(activityStatus != null) {
					activityStatus.getMessenger().send(msg);
					success = true;
				}
			} catch (RemoteException e) {
				// A client whose messenger throws is dropped. Later sends to that name return
				// false until it registers again.
				classNameToOutgoingMessenger.remove(className);
			} 
		} 
		return success;
	}
	
	/**
	 * This function sources all <code>Messenger</code> associated with the activities/notifications (which are stored in the map 
	 * by <code>registerClient</code>) and broadcasts the message to them   
	 * 
	 * @param msg Message to be sent
	 * @return true if the message was sent successfully to all parties, otherwise false is returned
	 */
	public boolean broadcast(Message msg) {
		boolean allSuccessfull = true;
		Set<Map.Entry<String, ActivityStatus>> activitiesStatuses = classNameToOutgoingMessenger.entrySet();
		// The iterator of a ConcurrentHashMap is weakly consistent. Removing the failed entry
		// inside the loop does not throw ConcurrentModificationException. An empty map returns
		// true.
		for (Map.Entry<String, ActivityStatus> client : activitiesStatuses) {
			try {
				client.getValue().getMessenger().send(Message.obtain(msg));
			} catch (RemoteException e) {
				classNameToOutgoingMessenger.remove(client.getKey());
				allSuccessfull = false;
			}
		}
		return allSuccessfull;
	}

	/**
	 * Checks if at least one activity/notification which is registered in the map is currently visible.
	 * 
	 * @return true if visible activity/notification has been found and false otherwise
	 */
	public boolean anyActivitiesVisible() {
		Collection<ActivityStatus> activitiesStatuses = classNameToOutgoingMessenger.values();
		// An empty map returns false.
		for (ActivityStatus activityStatus : activitiesStatuses) {
			if(activityStatus.isVisible())
				return true;
		}
		return false;
	}
	
	/**
	 * The messenger is fixed at registration. Only the visibility changes, through updateClient.
	 */
	private class ActivityStatus {
		private Messenger messenger; 
		private boolean visible;

		public ActivityStatus(Messenger messenger, boolean visible) {
			this.messenger = messenger;
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public Messenger getMessenger() {
			return messenger;
		}
	}
}
