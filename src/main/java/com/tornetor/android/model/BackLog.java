/*
 * Records which profile ids were newly selected and deselected, plus a set of document results, so
 * the pending work can be carried between Android components in a Bundle. The instance
 * getInstance() stores this object under the class name as key, and the static getInstance(Bundle)
 * reads it back. newlyDeselectedProfilesDone tracks whether the deselected ids still need
 * handling.
 */
package com.tornetor.android.model;

import android.os.Bundle;

import com.tornetor.android.dao.LightweightDocumentResults;
import com.tornetor.android.util.ArrayUtils;

import java.io.Serializable;

public class BackLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to System.nanoTime() at creation, so each instance gets a time-based id unless
	 * setId replaces it.
	 */
	private Long id = System.nanoTime();
	private long[] newlySelectedProfileIds;
	private long[] newlyDeselectedProfileIds;
	private boolean allSelectedAreNew;

	// Indicates whether the newly deselected profile ids have been handled.
	private boolean	newlyDeselectedProfilesDone;

	private LightweightDocumentResults lwDocResults;
	
	public BackLog() {
		reset();
	}

	/**
	 * When the current ids are null or empty, the argument array is taken as is. Otherwise
	 * ArrayUtils.merge combines the two arrays.
	 */
	public void addNewlySelectedProfileIds(long[] newSelectedProfileIds) {
		if (this.newlySelectedProfileIds == null || this.newlySelectedProfileIds.length == 0) {
			this.newlySelectedProfileIds = newSelectedProfileIds;
		}
		else {
			this.newlySelectedProfileIds = ArrayUtils.merge(this.newlySelectedProfileIds, newSelectedProfileIds);
		}
		
	}
	public BackLog(long[] newlySelectedProfileIds,
			long[] newlyDeselectedProfileIds, boolean allSelectedAreNew) {
		// The done flag starts true when there is nothing to deselect. A null deselected array
		// throws NullPointerException here.
		this.newlyDeselectedProfilesDone = newlyDeselectedProfileIds.length == 0;
		this.newlySelectedProfileIds = newlySelectedProfileIds;
		this.newlyDeselectedProfileIds = newlyDeselectedProfileIds;
		this.allSelectedAreNew = allSelectedAreNew;
	}

	/**
	 * Clears both id arrays and marks deselection as done, but keeps allSelectedAreNew,
	 * lwDocResults and id. The no-argument constructor relies on it for its starting state.
	 */
	public void reset() {
		this.newlyDeselectedProfileIds = null;
		this.newlySelectedProfileIds = null;
		this.newlyDeselectedProfilesDone = true;
	}

	public int newlyDeselectedSize() {
		return this.newlyDeselectedProfileIds == null ? 0
				: this.newlyDeselectedProfileIds.length;
	}

	public Bundle getInstance() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(BackLog.class.getName(), this);
		return bundle;
	}

	public static BackLog getInstance(Bundle bundle) {
		return (BackLog) bundle.getSerializable(BackLog.class.getName());
	}

	public long[] getNewlySelectedProfileIds() {
		return newlySelectedProfileIds;
	}

	public long[] getNewlyDeselectedProfileIds() {
		return newlyDeselectedProfileIds;
	}

	public boolean isAllSelectedNew() {
		return allSelectedAreNew;
	}

	public boolean isNewlyDeselectedDone() {
		return newlyDeselectedProfilesDone;
	}

	public void setNewlyDeselectedDone(boolean newlyDeselectedDone) {
		this.newlyDeselectedProfilesDone = newlyDeselectedDone;
	}

	public LightweightDocumentResults getLwDocResults() {
		return lwDocResults;
	}

	public void setLwDocResults(LightweightDocumentResults lwDocResults) {
		this.lwDocResults = lwDocResults;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
