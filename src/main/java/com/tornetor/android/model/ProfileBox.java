/*
 * A CheckBox that carries its Profile, so the dialog can tell from each ticked box which profile
 * it stands for.
 */
package com.tornetor.android.model;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The checkbox of one {@link Profile} in the profile dialog.
 */
public class ProfileBox extends CheckBox {

	private Profile profile;

	public ProfileBox(Context context, Profile profile) {
		super(context);
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}

}
