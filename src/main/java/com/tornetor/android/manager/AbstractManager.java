package com.tornetor.android.manager;

import android.content.Context;

/**
 * Common contract and fields for Manager classes. 
 * 
 */
public abstract class AbstractManager {	
	/**
	 * Every subclass shown builds a new DAO from this context on each call.
	 */
	protected Context context;
	
	public AbstractManager(Context context) {
		this.context = context;
	}
}
