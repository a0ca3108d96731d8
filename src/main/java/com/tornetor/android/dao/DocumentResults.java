package com.tornetor.android.dao;

import java.util.HashSet;

/**
 * Used to contain the result from a document request.
 */
public class DocumentResults extends LightweightDocumentResults {
	
	private String ref;
	private HashSet<String> newMothers;
	private HashSet<Long> sources;
	private HashSet<String> newDocIds;
	private long[] updatedProfiles;
	private long[] deactivatedProfiles;
	private long[] newProfiles;
	
	/**
	 * The sets and arrays are kept as given, not copied, so they are shared with the handler that
	 * built them.
	 */
	public DocumentResults(String ref, int newUnique, int newSimilar, int updatedUnique, int updatedSimilar, long[] updatedProfiles, long[] deactivatedProfiles, long[] newProfiles, HashSet<String> mothers, HashSet<Long> sources, HashSet<String> newDocIds) {
		super(newUnique, newSimilar, updatedUnique, updatedSimilar);
		this.ref = ref;
		this.updatedProfiles = updatedProfiles;
		this.deactivatedProfiles = deactivatedProfiles;
		this.newProfiles = newProfiles;
		this.newMothers = mothers;
		this.sources = sources;
		this.newDocIds = newDocIds;
	}
	
	/**
	 * Returns if any profiles have been changed with the latest fetch or not.
	 * @return boolean
	 */
	public boolean hasProfilesChanged() {
		// All three arrays must be non-null. The result is true when any of them holds at least
		// one id.
		return this.updatedProfiles.length + this.deactivatedProfiles.length + this.newProfiles.length != 0;
	}
	
	/**
	 * Returns a list with updated profile ids.
	 * @return long[]
	 */
	public long[] getUpdatedProfiles() {
		return updatedProfiles;
	}
	/**
	 * Returns a list with deactivated profile ids.
	 * @return long[]
	 */
	public long[] getDeactivatedProfiles() {
		return deactivatedProfiles;
	}
	/**
	 * Returns a list with only new profile ids.
	 * @return long[]
	 */
	public long[] getNewProfiles() {
		return newProfiles;
	}

	public String getRef() {
		return ref;
	}

	/**
	 * These overrides return the same inherited fields as the base getters.
	 */
	@Override
	public int getNewUnique() {
		return newUnique;
	}

	@Override
	public int getNewSimilar() {
		return newSimilar;
	}

	@Override
	public int getUpdatedUnique() {
		return updatedUnique;
	}

	@Override
	public int getUpdatedSimilar() {
		return updatedSimilar;
	}
	
	/**
	 * Returns a set with unique mothers belonging to similar documents.
	 */
	public HashSet<String> getNewMothers() {
		return newMothers;
	}
	
	/**
	 * Returns a set with unique source ids belonging to the fetched documents (including similar).
	 */
	public HashSet<Long> getSourceIds() {
		return sources;
	}
	
	public HashSet<String> getNewDocIds() {
		return newDocIds;
	}

	/**
	 * This replaces the set reference; it does not merge with the existing set.
	 */
	public void setNewDocIds(HashSet<String> newDocIds) {
		this.newDocIds = newDocIds;
	}

}
