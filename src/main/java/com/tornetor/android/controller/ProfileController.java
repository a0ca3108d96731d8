/*
 * Lets callers query, count, select and refresh profiles. Each method builds a new ProfileManager
 * on the inherited context and passes the work to it. Queries are built from id arrays, from the
 * selected flag, or are supplied by the caller. updateProfilesInDB adds the app-server query from
 * the base class to the caller's message handler.
 */
package com.tornetor.android.controller;

import android.content.Context;

import com.tornetor.android.manager.ProfileManager;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileList;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.ProfileUpdatedResults;
import com.tornetor.android.thread.AbstractThreadMessageHandler;

import java.util.ArrayList;

public class ProfileController extends AbstractController {

	public static final String TAG = "ProfileController";
	
	public ProfileController(Context context){
		super(context);
	}
    
	public ProfileList getProfileList(ProfileQuery profileQuery){
		ProfileManager profileManager = new ProfileManager(context);
		return profileManager.getProfileList(profileQuery);
    }
	
	public ArrayList<Profile> getProfiles(ProfileQuery profileQuery){
		return new ProfileManager(context).getProfiles(profileQuery);
    }
	
	public ProfileUpdatedResults updateProfilesInDB(AbstractThreadMessageHandler callback){
		// createAppServerQuery comes from AbstractController, and the handler is passed on to the
		// manager unchanged.
		return new ProfileManager(context).updateProfilesInDB(createAppServerQuery(), callback);
	}
	
	public int countProfiles(long[] profileIds){
		// The count uses the same id-based query that getProfiles(long[]) uses.
		return new ProfileManager(context).countProfiles(new ProfileQuery(profileIds));
	}
	
	public void setOnlyTheseSelected(ArrayList<Profile> profiles){
		ProfileManager profileManager = new ProfileManager(context);
		profileManager.setOnlyTheseSelected(profiles);
	}
	
	public ArrayList<Profile> getSelectedProfiles(){
		ProfileManager profileManager = new ProfileManager(context);
		ProfileQuery profileQuery = new ProfileQuery(); 
		// Only the selected flag is set, so every other field keeps the value ProfileQuery starts
		// with.
		profileQuery.setOnlySelected(true);
		return profileManager.getProfiles(profileQuery);
	}
	
	public ArrayList<Profile> getProfiles(long[] profileIds){
		ProfileManager profileManager = new ProfileManager(context);
		return profileManager.getProfiles(new ProfileQuery(profileIds));
	}
}
