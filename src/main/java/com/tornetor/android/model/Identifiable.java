package com.tornetor.android.model;

/**
 * Interface for model classes that are saved in the local DB.
 */
public interface Identifiable {

	/**
	 * A boxed Long, so implementations may return null.
	 */
	public Long getId();

	public boolean equals(Object obj);
}
