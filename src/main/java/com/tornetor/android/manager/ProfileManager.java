/*
 * Keeps locally stored profiles and profile groups in step with the app server. updateProfiles
 * applies the change set from a document sync: it deletes deactivated profiles with their
 * documents, then fetches new and updated profiles and their groups and stores them.
 * updateProfilesInDB instead fetches the full profile list, deletes any local profile missing from
 * it, and stores the rest. Missing server data for requested profiles or groups is raised as an
 * AppException. The other methods are thin reads and writes over ProfileDao.
 */
package com.tornetor.android.manager;

import android.content.Context;

import com.tornetor.android.R;
import com.tornetor.android.dao.AppServerDao;
import com.tornetor.android.dao.DocumentDao;
import com.tornetor.android.dao.DocumentResults;
import com.tornetor.android.dao.ProfileDao;
import com.tornetor.android.exception.AppException;
import com.tornetor.android.model.AppError;
import com.tornetor.android.model.AppServerQuery;
import com.tornetor.android.model.DocumentQuery;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.ProfileGroup;
import com.tornetor.android.model.ProfileList;
import com.tornetor.android.model.ProfileQuery;
import com.tornetor.android.model.ProfileUpdatedResults;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ProfileManager extends AbstractManager {
	private static final String TAG = "ProfileManager";
	
	public ProfileManager(Context context) {
		super(context);
	}
	
	/**
	 * Retrieves new and updated profiles if any, and deletes deactivated profiles together with their documents.
	 * 
	 * @param documentResults
	 * @param appServerQuery
	 * @param messageHandler
	 */
	public void updateProfiles(DocumentResults documentResults, AppServerQuery appServerQuery, AbstractThreadMessageHandler messageHandler) {
		if (!documentResults.hasProfilesChanged()) {
			return;
		}
		
		final ProfileDao profileDao = new ProfileDao(context);
		
		if (documentResults.getDeactivatedProfiles().length > 0) {
			// Deletion runs only if at least one deactivated id is stored locally. Ids the device
			// never had cause no document or profile deletes.
			boolean deleteOk = profileDao.countProfiles(new ProfileQuery(documentResults.getDeactivatedProfiles()))>0;
			if (deleteOk) {
				if (messageHandler != null) {
					messageHandler.setProgressSpinner(R.string.deleting_profile_data);
				}
				DocumentQuery dq = new DocumentQuery();
				dq.setProfileIds(documentResults.getDeactivatedProfiles());
				// Documents of deactivated profiles are deleted before the profiles themselves.
				new DocumentDao(context).deleteDocuments(dq);
								
				profileDao.deleteProfiles(new ProfileQuery(documentResults.getDeactivatedProfiles()));	
			}
		}
		
		if (messageHandler != null) {
			messageHandler.setProgressSpinner(R.string.updating_profiles_wait);
		}
		
		if (documentResults.getNewProfiles().length + documentResults.getUpdatedProfiles().length > 0) {			
			final Profile[] profileArray = fetchNewAndUpdatedProfilesFromAppServer(documentResults, appServerQuery, messageHandler); 
			
			// Requesting at least one id and getting no profiles back is treated as an error, and
			// nothing is stored.
			if (profileArray.length == 0) {
				throw new AppException(AppError.REQUESTED_PROFILES);
			}
			
			final HashSet<Long> profileGroupIdSet = new HashSet<Long>();
			
			for (Profile p : profileArray) {
				if (p.getProfileGroup() != null) {
					profileGroupIdSet.add(p.getProfileGroup());
				} 
			}
			
			// Groups are requested only for profiles that carry a group id. They are stored before
			// the profiles that refer to them.
			if (!profileGroupIdSet.isEmpty()) {
				final ProfileGroup[] profileGroupArray = new AppServerDao(context).retrieveProfileGroups(profileGroupIdSet, appServerQuery);
				
				if (profileGroupArray.length == 0) {
					throw new AppException(AppError.REQUESTED_PROFILE_GROUPS);
				}
				profileDao.storeProfileGroups(profileGroupArray);		
			}
			profileDao.storeProfiles(profileArray, false);
		}
	}

	/**
	 * Joins new ids then updated ids into one array for a single server request. For example, new
	 * [3, 5] and updated [8] give [3, 5, 8].
	 */
	private Profile[] fetchNewAndUpdatedProfilesFromAppServer(DocumentResults result, AppServerQuery appServerQuery, AbstractThreadMessageHandler handler) {
		final AppServerDao appServerDao = new AppServerDao(context);
		
		// Collect the ids of new and updated profiles
		long[] profileIds = new long[result.getNewProfiles().length + result.getUpdatedProfiles().length];
		int i = 0;
		for (int j = 0; j < result.getNewProfiles().length; j++) {
			profileIds[i] = result.getNewProfiles()[j];
			i++;
		}
		for (int j = 0; j < result.getUpdatedProfiles().length; j++) {
			profileIds[i] = result.getUpdatedProfiles()[j];
			i++;
		}
		return appServerDao.retrieveProfiles(profileIds, appServerQuery, handler);
	}	
	
	public ProfileList getProfileList(ProfileQuery profileQuery) {
		HashSet<Long> profileGroupIdSet = new HashSet<Long>();
		final ProfileDao profileDao = new ProfileDao(context);
		ArrayList<Profile> profiles = profileDao.getProfiles(profileQuery);
		for (Profile profile : profiles) {
			if (profile.getProfileGroup() != null) {		
				profileGroupIdSet.add(profile.getProfileGroup());
			}
		}
		
		// The set of group ids is deduplicated from the profiles, so each group is loaded once
		// even when several profiles share it.
		HashMap<Long, ProfileGroup> profileGroups = profileDao.getProfileGroups(ArrayUtils.toPrimitive(profileGroupIdSet));		
		
		return new ProfileList(profileGroups, profiles);
	}
	
	public int countProfiles(ProfileQuery pq) {
		return new ProfileDao(context).countProfiles(pq);
	}
	
	public ProfileUpdatedResults updateProfilesInDB(AppServerQuery appServerQuery, AbstractThreadMessageHandler messageHandler ) {
		final AppServerDao appServerDao = new AppServerDao(context);
		final ProfileUpdatedResults result = new ProfileUpdatedResults(appServerDao.retrieveProfiles(appServerQuery, messageHandler), false);
		
		// An empty server list returns at once, before the deactivation step. Stored profiles are
		// then left unchanged.
		if (result.countProfiles() == 0) {
			return result;
		}
		
		final HashSet<Long> profileGroupIdSet = new HashSet<Long>();				
		for (Profile profile : result.getProfiles()) {
			if (profile.getProfileGroup() != null) {		
				profileGroupIdSet.add(profile.getProfileGroup());
			}
		}
		
		final ProfileGroup[] profileGroups = appServerDao.retrieveProfileGroups(profileGroupIdSet, appServerQuery);
		
		// Every distinct group id must come back from the server. For example, 3 ids with only 2
		// groups returned throws before anything is deleted or stored.
		if (profileGroups.length != profileGroupIdSet.size()) {
			throw new AppException(AppError.REQUESTED_PROFILE_GROUPS);
		}
		
		// Deactivated profiles are removed before the fetched ones are stored, so the comparison
		// uses the local profiles as they were before this refresh. The returned flag tells the
		// caller whether the document list needs refreshing.
		result.setRefreshDocumentList(deleteDocsAndProfilesDeactivated(result.getProfiles(), messageHandler));
		
		final ProfileDao profileDao = new ProfileDao(context);
		
		profileDao.storeProfileGroups(profileGroups);
		profileDao.storeProfiles(result.getProfiles(), false);
		
		return result;
	}	

	// If any profiles currently stored are not present in the fetched array, delete them (together with documents)
	private boolean deleteDocsAndProfilesDeactivated(Profile[] profileFromAppServer, AbstractThreadMessageHandler messageHandler) {
		boolean deletionActionHasOccured = false;
		
		final ProfileDao profileDao = new ProfileDao(context);		
		// ArrayList.remove matches by Profile.equals, so what counts as deactivated depends on how
		// that equality is defined.
		ArrayList<Profile> listOfDeactivated = new ArrayList<Profile>(profileDao.getProfiles(new ProfileQuery()));
					
		for (Profile fromAppServer : profileFromAppServer) {
			listOfDeactivated.remove(fromAppServer);
		}
		
		if (!listOfDeactivated.isEmpty()) {
			if (messageHandler != null) {
				messageHandler.setProgressSpinner(R.string.deleting_profile_data);
			}
			long[] deactivatedProfileIds = ArrayUtils.getLongArrayFromIdentifiable(listOfDeactivated);		
			DocumentQuery dq = new DocumentQuery();
			dq.setProfileIds(deactivatedProfileIds);
			new DocumentDao(context).deleteDocuments(dq);
			profileDao.deleteProfiles(new ProfileQuery(deactivatedProfileIds));
			
			Log.i(TAG, "Document deleted, update list needed");
			deletionActionHasOccured = true;
		}
		
		return deletionActionHasOccured;
	}
	
	public ArrayList<Profile> getProfiles(ProfileQuery query) {
		return new ProfileDao(context).getProfiles(query);
	}

	/**
	 * All profiles are deselected first, so after the call only the given profiles are selected.
	 */
	public void setOnlyTheseSelected(ArrayList<Profile> selected) {
		final ProfileDao profileDao = new ProfileDao(context);
		profileDao.deselectAllProfiles();
		profileDao.setSelectedProfiles(selected);
	}
	
	public void deleteAllProfiles() {
		final ProfileDao profileDao = new ProfileDao(context);
		profileDao.deleteProfiles(null);
	}
}
