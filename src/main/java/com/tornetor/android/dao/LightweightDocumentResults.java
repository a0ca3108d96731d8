/*
 * Holds four document counts, new and updated, each split into unique and similar, and is
 * Serializable so the totals can be passed on. appendDocuments adds another result's counts into
 * this one, and size returns their sum.
 */
package com.tornetor.android.dao;

import java.io.Serializable;

/**
 * Serializable counts of new and updated documents.
 * 
 *
 */
public class LightweightDocumentResults implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected int newUnique;
	protected int newSimilar;
	protected int updatedUnique;
	protected int updatedSimilar;
	
	public LightweightDocumentResults(int newUnique, int newSimilar, int updatedUnique, int updatedSimilar) {
		this.newUnique = newUnique;
		this.newSimilar = newSimilar;
		this.updatedUnique = updatedUnique;
		this.updatedSimilar = updatedSimilar;
	}
	
	/**
	 * Example: counts 0, 81, 0 and 13 give 94.
	 */
	public int size() {
		return this.newUnique + this.newSimilar + this.updatedUnique + this.updatedSimilar;
	}
	
	/**
	 * Add all document types in document results to this object type.
	 * @param lwDocResults
	 */
	public void appendDocuments(LightweightDocumentResults lwDocResults) {
		// Reads through the getters, so a subclass that overrides them decides the values that are
		// added.
		this.newUnique += lwDocResults.getNewUnique();
		this.newSimilar += lwDocResults.getNewSimilar();
		this.updatedUnique += lwDocResults.getUpdatedUnique();
		this.updatedSimilar += lwDocResults.getUpdatedSimilar();
	}

	public int getNewUnique() {
		return newUnique;
	}

	public void setNewUnique(int newUnique) {
		this.newUnique = newUnique;
	}

	public int getNewSimilar() {
		return newSimilar;
	}

	public void setNewSimilar(int newSimilar) {
		this.newSimilar = newSimilar;
	}

	public int getUpdatedUnique() {
		return updatedUnique;
	}

	public void setUpdatedUnique(int updatedUnique) {
		this.updatedUnique = updatedUnique;
	}

	public int getUpdatedSimilar() {
		return updatedSimilar;
	}

	public void setUpdatedSimilar(int updatedSimilar) {
		this.updatedSimilar = updatedSimilar;
	}
}
