/*
 * Sends stack trace text to the app server by passing it, with the base class's server query, to a
 * new SystemManager.
 */
package com.tornetor.android.controller;

import android.content.Context;

import com.tornetor.android.manager.SystemManager;

public class SystemController extends AbstractController {

	public SystemController(Context context){
		super(context);
	}
    
	public void postStacktrace(String data){
		SystemManager sm = new SystemManager(context);
		sm.postStacktrace(createAppServerQuery(), data);
	}
}
